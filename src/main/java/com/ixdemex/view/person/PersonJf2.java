/*
 * Shows a paged points history with pull-to-refresh and load-more. initView sets the layout, init
 * wires the list and adapter, then page 1 is requested with a loading overlay. The refresh and
 * load-more listeners reset or advance the shared pageNo and call requestData. Its callback clears
 * dataList for page 1, and writeData stores the total and appends history rows. The callback then
 * ends the pull gesture and redraws. The adapter puts the total at row 0 and maps each later row i
 * to dataList index i-1.
 */
package com.ixdemex.view.person;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.view.loading.Loading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonJf2 extends XetBaseActivity {

	/**
	 * Holds the page last requested. Load-more increments it before asking, and a bodiless reply
	 * to that request steps it back.
	 */
	private int pageNo = 1;
	
	RelativeLayout extra;
	PullDownListView listView;
	Jf2Adapter adapter;
	Loading loading = null;
	
	ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
	String score;
	
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			pageNo = 1;
			requestData(false, pageNo);
		}
	};
	
	PullDownListView.OnLoadMoreListener onLoadMore = new PullDownListView.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			pageNo++;
			requestData(false, pageNo);
		}
	};
	
	View.OnClickListener onBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_person_me_jf);

		init();

		pageNo = 1;
		requestData(true, pageNo);
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);

		listView = (PullDownListView) findViewById(R.id.list);
		listView.setOnRefreshListener(onRefresh);
		listView.setOnLoadListener(onLoadMore);
		// Load-more stays off until a reply arrives, because every response callback switches it
		// back on.
		listView.setCanLoadMore(false);
		listView.onLoadMoreComplete();
		listView.setDividerHeight(0);

		extra = (RelativeLayout) findViewById(R.id.extra);
		
		adapter = new Jf2Adapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * The final pageNo parameter shadows the field, so the callback sees the page this request was
	 * sent for. It does not see whatever the field holds when the reply arrives.
	 */
	private void requestData(Boolean showLoad, final int pageNo) {

		if (pageNo == 1) {
			// A refresh turns load-more off, so the user cannot start a page-2 request while page
			// 1 is still reloading.
			listView.setCanLoadMore(false);
		}
		
		if (showLoad) {
			if (loading == null) {
				loading = new Loading(this);
			}
			loading.show(extra, "加载中...");
		}

		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				listView.setCanLoadMore(true);
				// Only a response with a body touches the list. A failed refresh keeps the old
				// rows.
				if (msg.getData() != null) {
					
					if (pageNo == 1) {
						dataList.clear();
					}
					
					// The list was already cleared for page 1, so a refresh whose body comes with
					// a nonzero code leaves the list empty apart from the total row. It also shows
					// the server's message as a toast.
					if (msg.getCode() == 0) {
						writeData(msg.getData());
					} else {
						Toast.makeText(PersonJf2.this, msg.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} else if (pageNo > 1 && PersonJf2.this.pageNo == pageNo) {
					PersonJf2.this.pageNo--;
				}
				// The page number picks which gesture to finish, refresh for page 1 and load-more
				// for any other page.
				if (pageNo == 1) {
					listView.onRefreshComplete();
				} else {
					listView.onLoadMoreComplete();
				}
				
				// Redraws after every reply, including failures, so the header row picks up a new
				// score and cleared rows disappear.
				adapter.notifyDataSetChanged();

				if (loading != null) {
					loading.hide();
				}
			}
			
		}.setUrl("/v2/client.do?getScoreByUserId")
		.addParam("userId", AccountService.getUserId())
		.addParam("pageNo", String.valueOf(pageNo))
		.addParam("pageCount", 20)
		.commit();
	}

	private void writeData(String data) {
		try {
			// Parse errors and a missing "basic" or "scoreHistory" are swallowed. If "basic" is
			// absent, neither the score nor any rows change. If only "scoreHistory" is absent, the
			// score updates but no rows are added.
			JSONObject jData = new JSONObject(data);
			boolean success = jData.optBoolean("success");
			if (success) {
				JSONObject basic = jData.optJSONObject("basic");
				score = basic.optString("score");
				JSONArray jsonArray = jData.optJSONArray("scoreHistory");
				for (int i = 0; i < jsonArray.length(); i++) {
					// getJSONObject throws on a non-object entry. Rows appended before it stay in
					// the list.
					JSONObject json = jsonArray.getJSONObject(i);
					dataList.add(json);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	private class Jf2Adapter extends BaseAdapter {

		// row 0 shows the total score, the following rows the score history
		@Override
		public int getCount() {
			return dataList.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			// Indexes dataList directly, so callers must already have subtracted the header row,
			// as getView does with i-1.
			return dataList.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the list from recycling the header view into a history row.
			// getView relies on this because it fills only the holder fields of the layout it
			// inflated.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			}
			return 1;
		}
		
		public View getView(int i, View view, ViewGroup viewGroup) {
			CellHolder cell;
			if (view == null) {
				cell = new CellHolder();
				LayoutInflater inflater = LayoutInflater.from(PersonJf2.this);
				if (i == 0) {
					view = inflater.inflate(R.layout.cell_person_me_jf_score, null);
					cell.score = (TextView) view.findViewById(R.id.cell_person_me_jf_score);
				} else {
					view = inflater.inflate(R.layout.cell_person_me_jf_log, null);
					cell.logTitle = (TextView) view.findViewById(R.id.cell_person_me_jf_log_title);
					cell.logScore = (TextView) view.findViewById(R.id.cell_person_me_jf_log_score);
				}
				
				view.setTag(cell);
			} else {
				cell = (CellHolder) view.getTag();
			}
			
			if (i == 0) {
				// score stays null until a page has parsed with success true.
				cell.score.setText(score);
			} else {
				JSONObject item = (JSONObject)getItem(i-1);
				cell.logTitle.setText(item.optString("createDate") + "  " + item.optString("typeDesc"));
				
				// direction 1 is shown with a leading minus in red. Any other value, including a
				// missing key (optInt gives 0), is shown unsigned in green.
				int direction = item.optInt("direction");
				if (direction == 1) {
					cell.logScore.setText("-" + item.optString("score"));
					cell.logScore.setTextColor(Color.RED);
				} else {
					cell.logScore.setText(item.optString("score"));
					cell.logScore.setTextColor(0xff46bc62);
				}
			}
			
			return view;
		}
	}
	
	/**
	 * Caches the row's text views. Only score is set for the header layout, and only logTitle and
	 * logScore for history rows.
	 */
	private class CellHolder {
		TextView score;
		
		TextView logTitle;
		TextView logScore;
	}
}
