/*
 * Activity that fetches one JSON payload from the getTakeOut endpoint for the device's coordinates
 * and turns it into a stack of views. initView sets the layout and calls init, which wires the
 * buttons and the list and starts the first load; pull-to-refresh reruns the same load without the
 * loading overlay. Each response clears mContentLayout, rebuilds it through loadData and then
 * tells the one-row adapter to redraw, so mBodyLayout is the only list row and holds all the
 * content.
 */
package com.ixdemex.view.mall.wm;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.CustomListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.search.GolSearchHome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMIndex extends XetBaseActivity {

	Loading loading = null;

	LinearLayout mContentLayout = null;
	View mBodyLayout = null;
	private RelativeLayout loadLayout;
	private CustomListView scroll;
	WMIndexAdapter adapter;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_wm_index);
		init();
	}

	private void init() {

		loadLayout = (RelativeLayout) this.findViewById(R.id.load_layout);

		this.findViewById(R.id.search).setOnClickListener(onSearch);
		this.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						WMIndex.this.finish();
					}
				});

		// Inflated once without a parent; the adapter returns this same view as its only row, and
		// every rebuild writes into its scroll_layout.
		mBodyLayout = getLayoutInflater().inflate(R.layout.mall_home_cell,
				null);
		mContentLayout = (LinearLayout) mBodyLayout
				.findViewById(R.id.scroll_layout);

		scroll = (CustomListView) this.findViewById(R.id.scroll);
		scroll.setOnRefreshListener(onRefresh);
		scroll.setDividerHeight(0);
		adapter = new WMIndexAdapter();
		scroll.setAdapter(adapter);

		initWMData(false);
	}

	View.OnClickListener onSearch = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(WMIndex.this, GolSearchHome.class);
			it.putExtra("page", 1);
			startActivity(it);

		}
	};

	private void initWMData(Boolean isRefresh) {
		if (!isRefresh) {
			if (loading == null) {
				loading = new Loading(WMIndex.this);
			}
			// Only the first load shows the overlay; a refresh relies on the list's own refresh
			// indicator, which onRefreshComplete ends.
			loading.show(loadLayout, "加载中...");
		}

		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {

				// Clearing first keeps a refresh from stacking a second copy of every section
				// below the first.
				mContentLayout.removeAllViews();

				if (msg.getData() != null) {
					// A body with a nonzero code shows the server message instead, and a null body
					// skips both branches.
					if (msg.getCode() == 0) {
						loadData(msg.getData());
					} else {
						Toast.makeText(WMIndex.this, msg.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				}

				// Fall back to the default advert when nothing was loaded
				if(mContentLayout.getChildCount() == 0)
				{
					// A null array makes AdvertManager show only its default image.
					AdvertManager am = new AdvertManager(
							WMIndex.this, null);
					mContentLayout.addView(am);
					am.adjustImageSize();
				}

				adapter.notifyDataSetChanged();

				scroll.onRefreshComplete();
				if (loading != null) {
					loading.hide();
				}
			}
		}
		.setUrl("/v2/client.do?getTakeOut").addParam("longitude",
				String.valueOf(SystemUtil.getLongitude())).addParam("latitude",
						String.valueOf(SystemUtil.getLatitude())).commit();
	}

	private void loadData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject jData = new JSONObject(data);
			// A body whose success flag is false or missing adds nothing, which leads to the
			// default advert fallback.
			if (jData.optBoolean("success")) {

				JSONArray list = new JSONArray();
				// The single adv object is wrapped in a one-element array so that AdvertManager
				// can page over it.
				list.put(jData.optJSONObject("adv"));
				AdvertManager am = new AdvertManager(
						WMIndex.this, list);
				mContentLayout.addView(am);
				am.adjustImageSize();

				Advert2Manger a2m = new Advert2Manger(this,
						jData.optJSONArray("adv2"));
				mContentLayout.addView(a2m);

				TitleManger tm = new TitleManger(this,
						jData.optString("title"));
				mContentLayout.addView(tm);

				JSONArray sjAdvs = jData.optJSONArray("adv3");
				// Adds one merchant card per adv3 entry in array order; a missing adv3 adds none.
				for (int i = 0; sjAdvs != null && i < sjAdvs.length(); i++) {
					JSONObject adv = sjAdvs.optJSONObject(i);
					SJManger sjm = new SJManger(this, adv);
					mContentLayout.addView(sjm);
				}

				ZBManger zm = new ZBManger(this);
				mContentLayout.addView(zm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private CustomListView.OnRefreshListener onRefresh = new CustomListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			initWMData(true);
		}
	};

	private class WMIndexAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always one row, the prebuilt body view, however much data loaded.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				return mBodyLayout;
			}
			return convertView;
		}

	}

}
