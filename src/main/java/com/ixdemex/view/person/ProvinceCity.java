/*
 * A city picker: init either shows the application's cached city list at once or asks the
 * application to fetch it. The arrival goes through showCities, which refills the adapter's
 * backing list. A tap returns only the city's name, not its id.
 */
package com.ixdemex.view.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.common.OnCallBack;
import com.ixdemex.controll.XetBaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Picks a city from the application's city list ({id, areaName}); returns RESULT_OK with the
 * city's name as "cityname". The list is fetched first when the application has none yet.
 */
public class ProvinceCity extends XetBaseActivity {

	/**
	 * This list is the adapter's backing list, so showCities must change it in place. Assigning a
	 * new list here would leave the adapter showing the old one.
	 */
	ArrayList<String> cityNames = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_city);
		init();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);
		ListView cityListView = (ListView) findViewById(R.id.city_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityNames);
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(onCity);

		XetApplication app = XetApplication.getInstance();
		// When the application already holds cityList, no request is made. Otherwise, until the
		// callback fires, the list stays empty.
		if (app.cityList != null) {
			showCities(app.cityList);
		} else {
			app.getCityList(new OnCallBack() {
				@Override
				public void callback(Object data, Object extra) {
					showCities((JSONArray) data);
				}
			});
		}
	}

	private void showCities(JSONArray cities) {
		// Clearing first means a second delivery replaces the names instead of appending
		// duplicates.
		cityNames.clear();
		for (int i = 0; i < cities.length(); i++) {
			// A city without areaName shows as an empty row, since optString falls back to "".
			cityNames.add(cities.optJSONObject(i).optString("areaName"));
		}
		adapter.notifyDataSetChanged();
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	AdapterView.OnItemClickListener onCity = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent data = new Intent();
			// Positions in the ListView match indexes in cityNames because the adapter is built
			// directly on that list.
			data.putExtra("cityname", cityNames.get(position));
			setResult(RESULT_OK, data);
			finish();
		}
	};
}
