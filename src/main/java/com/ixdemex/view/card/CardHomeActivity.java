/*
 * Shows a paged list of merchants with their discount and voucher cards, first unfiltered and then
 * filtered by card type or by a screening panel. initView wires the views, fetches flavor options
 * for the screening panel and requests page one. Refresh and load-more repeat the plain list
 * request while curPage is 0, and the search request once a type or screening choice sets it to 1.
 * Both requests share pageNo, reqSeq and the cards list: each request takes a new sequence number,
 * only the newest response is applied, and the adapter renders each merchant row with up to two
 * card slots.
 */
package com.ixdemex.view.card;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.PullDownListView.OnLoadMoreListener;
import com.ixdemex.utils.PullDownListView.OnRefreshListener;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.order.OrderScreening;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.search.GolSearchHome;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardHomeActivity extends XetBaseActivity {

	LinearLayout typeList;
	ImageView typeSel;
	ImageView sxSel;
	TextView typeText;
	ImageView typeAllSel;
	ImageView typeYHQSel;
	ImageView typeDJQSel;
	View typeAllPoint;
	View typeYHQPoint;
	View typeDJQPoint;
	TextView typeAllText;
	TextView typeYHQText;
	TextView typeDJQText;
	PullDownListView listView;
	RelativeLayout extra;

	/**
	 * Next page to request; reset to 1 for a fresh list, incremented for load-more, and stepped
	 * back after a failed response so the same page is retried.
	 */
	private int pageNo = 1;
	/**
	 * Incremented by every list request; a response whose captured id no longer matches is
	 * ignored, so a slow earlier request cannot overwrite a newer one.
	 */
	private int reqSeq = 0;
	/**
	 * One JSON object per merchant row, in server order across loaded pages; the adapter reads
	 * this list directly.
	 */
	private ArrayList<JSONObject> cards = new ArrayList<JSONObject>();
	CardHomeAdapter adapter = new CardHomeAdapter();

	/**
	 * Base search parameters, filled once in init; searchCardListRequest copies them first so
	 * later maps can override individual keys.
	 */
	HashMap<String, String> defaultMap = new HashMap<String, String>();
	/**
	 * Screening values handed to the screening panel and layered over defaultMap on each search;
	 * it starts with defaultMap's distance, price, flavor and order values.
	 */
	HashMap<String, String> sxMap = new HashMap<String, String>();
	/**
	 * Flavor options as name/value maps, filled from the server in readFlavor and given to the
	 * screening panel.
	 */
	ArrayList<HashMap<String, String>> flavorDatas = new ArrayList<HashMap<String, String>>();

	/**
	 * 0 while showing the unfiltered list, 1 after a type or screening choice; refresh and
	 * load-more use it to pick which request to repeat.
	 */
	int curPage = 0; // 0,1
	int curType = 0; // 0:all 1:yhq 2:djq

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_card_home);
		// init must come before the requests because they use listView, adapter and defaultMap.
		init();
		loadFlavor();
		getCardList();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CardHomeActivity.this, GolSearchHome.class);
				intent.putExtra("page", 1);
				startActivity(intent);
			}
		});
		typeText = (TextView) findViewById(R.id.card_home_type_text);
		typeSel = (ImageView) findViewById(R.id.card_home_type_sel);
		sxSel = (ImageView) findViewById(R.id.card_home_sx_sel);
		typeList = (LinearLayout) findViewById(R.id.card_home_type_list);
		typeAllSel = (ImageView) findViewById(R.id.card_home_type_all_sel);
		typeYHQSel = (ImageView) findViewById(R.id.card_home_type_yhq_sel);
		typeDJQSel = (ImageView) findViewById(R.id.card_home_type_djq_sel);
		typeAllPoint = findViewById(R.id.card_home_type_all_point);
		typeYHQPoint = findViewById(R.id.card_home_type_yhq_point);
		typeDJQPoint = findViewById(R.id.card_home_type_djq_point);
		typeAllText = (TextView) findViewById(R.id.card_home_type_all_text);
		typeYHQText = (TextView) findViewById(R.id.card_home_type_yhq_text);
		typeDJQText = (TextView) findViewById(R.id.card_home_type_djq_text);
		// Tapping the dropdown's backdrop closes it without changing the type.
		typeList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeList.setVisibility(View.INVISIBLE);
			}
		});
		// Opens the type dropdown with the current type marked by its check, dot and selected
		// text, and moves the header indicator from screening to type.
		findViewById(R.id.card_home_type).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeAllSel.setVisibility(curType == 0 ? View.VISIBLE : View.INVISIBLE);
				typeYHQSel.setVisibility(curType == 1 ? View.VISIBLE : View.INVISIBLE);
				typeDJQSel.setVisibility(curType == 2 ? View.VISIBLE : View.INVISIBLE);
				typeAllPoint.setVisibility(curType == 0 ? View.VISIBLE : View.INVISIBLE);
				typeYHQPoint.setVisibility(curType == 1 ? View.VISIBLE : View.INVISIBLE);
				typeDJQPoint.setVisibility(curType == 2 ? View.VISIBLE : View.INVISIBLE);
				typeAllText.setSelected(curType == 0);
				typeYHQText.setSelected(curType == 1);
				typeDJQText.setSelected(curType == 2);
				typeList.setVisibility(View.VISIBLE);
				typeSel.setVisibility(View.VISIBLE);
				sxSel.setVisibility(View.INVISIBLE);
			}
		});
		findViewById(R.id.card_home_sx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeList.setVisibility(View.INVISIBLE);
				typeSel.setVisibility(View.INVISIBLE);
				sxSel.setVisibility(View.VISIBLE);
				openSxView();
			}
		});
		findViewById(R.id.card_home_type_all).setOnClickListener(typeItemClick);
		findViewById(R.id.card_home_type_yhq).setOnClickListener(typeItemClick);
		findViewById(R.id.card_home_type_djq).setOnClickListener(typeItemClick);
		listView = (PullDownListView) findViewById(R.id.list);
		listView.setOnRefreshListener(onRefresh);
		listView.setOnLoadListener(onLoadMore);
		// Load-more stays off until a response returns a full page of ten.
		listView.setCanLoadMore(false);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		extra = (RelativeLayout) findViewById(R.id.extra);

		// These defaults are read once; longitude and latitude here are the values at startup, and
		// the search request overrides them with the current location or blanks.
		defaultMap.put("needDistince", "1");
		defaultMap.put("longitude", String.valueOf(SystemUtil.getLongitude()));
		defaultMap.put("latitude", String.valueOf(SystemUtil.getLatitude()));
		defaultMap.put("distance", "100000000");
		defaultMap.put("minPrice", "0");
		defaultMap.put("maxPrice", "500");
		defaultMap.put("flavor", "0");
		defaultMap.put("orderType", "2");
		defaultMap.put("pageNo", String.valueOf(pageNo));

		sxMap.put("distance", defaultMap.get("distance"));
		sxMap.put("minPrice", defaultMap.get("minPrice"));
		sxMap.put("maxPrice", defaultMap.get("maxPrice"));
		sxMap.put("flavor", defaultMap.get("flavor"));
		sxMap.put("orderType", defaultMap.get("orderType"));
	}

	/**
	 * Shared by the three type options; each option's tag holds its type number as a string, e.g.
	 * "2" sets curType to 2, copies that option's label into the header and reloads page one of
	 * the search.
	 */
	OnClickListener typeItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			typeList.setVisibility(View.INVISIBLE);
			curPage = 1;
			int type = Integer.valueOf((String) v.getTag());
			curType = type;
			switch (curType) {
			case 0:
				typeText.setText(typeAllText.getText());
				break;
			case 1:
				typeText.setText(typeYHQText.getText());
				break;
			case 2:
				typeText.setText(typeDJQText.getText());
				break;
			}
			searchCardList();
		}
	};

	private void openSxView() {
		// onComplex ignores its map argument and searches with whatever sxMap holds when it is
		// called.
		new OrderScreening(this) {
			@Override
			public void onComplex(HashMap<String, String> map) {
				curPage = 1;
				searchCardList();
			}
		}.setScreen(sxMap).setCuisine(flavorDatas).show(extra);
	}

	OnRefreshListener onRefresh = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (curPage == 0) {
				getCardList();
			} else {
				searchCardList();
			}
		}
	};

	/**
	 * Load-more advances pageNo in the same mode as the list currently shown.
	 */
	OnLoadMoreListener onLoadMore = new OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (curPage == 0) {
				getCardListNext();
			} else {
				searchCardListNext();
			}
		}
	};

	/**
	 * getCardList and searchCardList start from page 1, which clears the list when the response is
	 * applied; the Next variants advance one page and append.
	 */
	private void getCardList() {
		pageNo = 1;
		getCardListRequest();
	}

	private void getCardListNext() {
		pageNo++;
		getCardListRequest();
	}

	private void searchCardList() {
		pageNo = 1;
		searchCardListRequest();
	}

	private void searchCardListNext() {
		pageNo++;
		searchCardListRequest();
	}

	/**
	 * Runs alongside the first list request; a response without data is ignored.
	 */
	private void loadFlavor() {
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if (msg.getData() != null) {
					readFlavor(msg.getData());
				}
			}
		}.setUrl("/homeController.do?getFlavor").commit();
	}

	/**
	 * Rows are appended, so each call adds to earlier flavors; a missing flavor array or a false
	 * success adds nothing, and malformed JSON is logged and ignored.
	 */
	private void readFlavor(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject jData = new JSONObject(data);
			if (jData.optBoolean("success")) {
				JSONArray jArray = jData.optJSONArray("flavor");
				for (int i = 0; jArray != null && i < jArray.length(); i++) {
					JSONObject json = jArray.optJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", json.optString("TYPENAME"));
					map.put("value", json.optString("TYPECODE"));
					flavorDatas.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getCardListRequest() {
		// reqPage and reqId are captured so the callback knows which page and which request it
		// answers even if pageNo or reqSeq change meanwhile.
		final int reqPage = pageNo;
		final int reqId = ++reqSeq;
		// The blocking loading indicator is shown only for page one; load-more relies on the list
		// footer.
		if (pageNo == 1) {
			showLoading("加载中...");
		}
		HashMap<String, String> ps = new HashMap<String, String>();
		// Distance filtering is requested only when both coordinates are non-zero; otherwise
		// needDistince is 0 with blank coordinates and distance 0.
		if (SystemUtil.getLongitude() != 0 && SystemUtil.getLatitude() != 0) {
			ps.put("needDistince", "1");
			ps.put("longitude", String.valueOf(SystemUtil.getLongitude()));
			ps.put("latitude", String.valueOf(SystemUtil.getLatitude()));
			ps.put("distance", defaultMap.get("distance"));
		} else {
			ps.put("needDistince", "0");
			ps.put("longitude", "");
			ps.put("latitude", "");
			ps.put("distance", "0");
		}
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// A superseded response is dropped, but a load-more one still ends the footer
				// spinner.
				if (reqId != reqSeq) {
					if (reqPage != 1) {
						listView.onLoadMoreComplete();
					}
					return;
				}
				hiddenLoading();
				// The page is the one this request was sent for, and a response to a request that
				// has since been replaced is dropped. The list is cleared only then, so old
				// rows stay visible while the first page loads.
				if (reqPage == 1) {
					listView.onRefreshComplete();
					cards.clear();
				} else {
					listView.onLoadMoreComplete();
				}
				if (msg.getData() != null) {
					if (msg.getCode() == 0) {
						try {
							JSONObject jData = new JSONObject(msg.getData());
							if (jData.optBoolean("success")) {
								JSONArray cs = jData.optJSONArray("card");
								for (int i = 0; i < cs.length(); i++) {
									JSONObject c = cs.getJSONObject(i);
									cards.add(c);
								}
								// A page with fewer than ten cards is taken as the last: 7 turns
								// load-more off, 10 keeps it on.
								listView.setCanLoadMore(cs.length() < 10 ? false : true);
							} else {
								showTip(jData.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							showTip(e.getMessage());
						}
					} else {
						showTip(msg.getMsg());
					}
				}
				adapter.notifyDataSetChanged();
				// On a failing code the page counter steps back, e.g. a failed load of page 3
				// leaves pageNo at 2 so the next load-more asks for page 3 again.
				if (msg.getCode() != 0 && pageNo > 1) pageNo--;
			}
		}.setUrl("/v2/client.do?getCardList").addParams(ps).addParam("pageNo", String.valueOf(pageNo)).commit();
	}

	private void searchCardListRequest() {
		final int reqPage = pageNo;
		final int reqId = ++reqSeq;
		if (pageNo == 1) {
			showLoading("加载中...");
		}
		HashMap<String, String> ps = new HashMap<String, String>();
		// Parameter precedence is defaultMap, then sxMap, then the current location values, then
		// cardType, which is curType minus one so the all option sends -1; ps also holds
		// defaultMap's pageNo from init, while the current page is passed separately through
		// addParam.
		ps.putAll(defaultMap);
		if (sxMap.size() > 0) {
			ps.putAll(sxMap);
		}
		if (SystemUtil.getLongitude() != 0 && SystemUtil.getLatitude() != 0) {
			ps.put("needDistince", "1");
			ps.put("longitude", String.valueOf(SystemUtil.getLongitude()));
			ps.put("latitude", String.valueOf(SystemUtil.getLatitude()));
			// Distance comes from sxMap here, so a screening choice of distance applies only when
			// a location is known.
			ps.put("distance", sxMap.get("distance"));
		} else {
			ps.put("needDistince", "0");
			ps.put("longitude", "");
			ps.put("latitude", "");
			ps.put("distance", "0");
		}
		// 卡券类型 （0:优惠券 1:代金券）
		ps.put("cardType", String.valueOf(curType - 1));
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if (reqId != reqSeq) {
					if (reqPage != 1) {
						listView.onLoadMoreComplete();
					}
					return;
				}
				hiddenLoading();
				if (reqPage == 1) {
					listView.onRefreshComplete();
					cards.clear();
				} else {
					listView.onLoadMoreComplete();
				}
				if (msg.getData() != null) {
					if (msg.getCode() == 0) {
						try {
							JSONObject jData = new JSONObject(msg.getData());
							if (jData.optBoolean("success")) {
								JSONArray cs = jData.optJSONArray("card");
								for (int i = 0; i < cs.length(); i++) {
									JSONObject c = cs.getJSONObject(i);
									cards.add(c);
								}
								listView.setCanLoadMore(cs.length() < 10 ? false : true);
							} else {
								showTip(jData.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							showTip(e.getMessage());
						}
					} else {
						showTip(msg.getMsg());
					}
				}
				if (msg.getCode() != 0 && pageNo > 1) pageNo--;
				adapter.notifyDataSetChanged();
			}
		}.setUrl("/v2/client.do?searchCard").addParams(ps).addParam("pageNo", String.valueOf(pageNo)).commit();
	}

	private class CardHomeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Each count query also toggles the empty-state layout, so it follows the list
			// whenever notifyDataSetChanged makes the list redraw.
			showNoneLayout(cards.size() == 0);
			return cards.size();
		}

		@Override
		public Object getItem(int i) {
			return cards.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Holder holder;
			// Rows are inflated once and their child views cached in a Holder stored as the row's
			// tag; recycled rows reuse it and are rebound by fillData.
			if (view == null) {
				holder = new Holder();
				View v = getLayoutInflater().inflate(R.layout.cell_card_home, viewGroup, false);
				holder.business = (LinearLayout) v.findViewById(R.id.card_home_business);
				holder.businessName = (TextView) v.findViewById(R.id.card_home_business_name);
				holder.businessDistance = (TextView) v.findViewById(R.id.card_home_business_distance);
				holder.card1 = (LinearLayout) v.findViewById(R.id.card_home_card1);
				holder.card2 = (LinearLayout) v.findViewById(R.id.card_home_card2);
				holder.more = (RelativeLayout) v.findViewById(R.id.card_home_more);
				v.setTag(holder);
				view = v;
			} else {
				holder = (Holder) view.getTag();
			}
			holder.fillData((JSONObject) getItem(i));
			return view;
		}

		class Holder {
			private LinearLayout business;
			private TextView businessName;
			private TextView businessDistance;
			private LinearLayout card1;
			private LinearLayout card2;
			private RelativeLayout more;

			private void fillData(final JSONObject data) {
				// Listeners are set on every bind so a recycled row opens the merchant it now
				// shows.
				business.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 同商家详情页面
						Intent intent = new Intent(CardHomeActivity.this, ShJiaHome.class);
						intent.putExtra("id", data.optString("businessId"));
						intent.putExtra("name", data.optString("businessName"));
						startActivity(intent);
					}
				});
				businessName.setText(data.optString("businessName"));
				double dis = data.optDouble("distance");
				// Distance is in metres: 0 or less shows nothing, 350.7 shows "350m", and 1234
				// becomes 1.234 and shows "1.2km"; large values are grouped, e.g. 12345678 shows
				// "12,345.7km".
				if (dis <= 0) {
					businessDistance.setText("");
				} else if (dis < 1000) {
					businessDistance.setText(String.valueOf((int) dis) + "m");
				} else {
					DecimalFormat format = new DecimalFormat("###,###.#");
					businessDistance.setText(format.format(dis / 1000) + "km");
				}
				JSONArray cs = data.optJSONArray("cards");
				// Only the first two cards of a merchant appear in the row; unused slots are
				// hidden, and fillCard makes a slot visible again when it is reused.
				if (cs.length() >= 2) {
					fillCard(card1, cs.optJSONObject(0), data);
					fillCard(card2, cs.optJSONObject(1), data);
				} else if (cs.length() >= 1) {
					fillCard(card1, cs.optJSONObject(0), data);
					card2.setVisibility(View.GONE);
				} else {
					card1.setVisibility(View.GONE);
					card2.setVisibility(View.GONE);
				}
				// The more link is shown for every merchant whatever its card count, and opens
				// that merchant's full card list.
				more.setVisibility(View.VISIBLE);
				more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CardHomeActivity.this, CardMerchantActivity.class);
						intent.putExtra("id", data.optString("businessId"));
						intent.putExtra("name", data.optString("businessName"));
						startActivity(intent);
					}
				});
			}

			private void fillCard(LinearLayout v, final JSONObject card, final JSONObject business) {
				// a recycled row may have hidden this card slot
				v.setVisibility(View.VISIBLE);
				ImageView image = (ImageView) v.findViewById(R.id.image);
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView count = (TextView) v.findViewById(R.id.count);
				TextView price = (TextView) v.findViewById(R.id.price);
				TextView oldPrice = (TextView) v.findViewById(R.id.old_price);
				TextView sellCount = (TextView) v.findViewById(R.id.sell_count);
				oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				// Without a picture id the image is cleared so a recycled row does not keep the
				// previous card's picture.
				String picId = card.optString("picId");
				if (picId != null && !picId.isEmpty()) {
					XetApplication.getInstance().loadImageDP(image, picId, 90, 90);
				} else {
					image.setImageDrawable(null);
				}
				title.setText(card.optString("title"));
				count.setText(String.format("仅剩%d张", card.optInt("unSaledAmount")));
				// cardType 0 shows a discount with a claimed count; cardType 1 shows the real
				// price, the struck-through original price and a sold count.
				int type = card.optInt("cardType");
				if (type == 0) {
					int idiscount = card.optInt("discount");
					double fdiscount = card.optDouble("discount");
					// A whole discount prints without decimals: 8 gives "8折", while 8.5 truncates
					// to 8 as an int, differs from 8.5, and prints "8.5折".
					if (idiscount == fdiscount) {
						price.setText(String.format("%d折", idiscount));
					} else {
						price.setText(String.format("%.1f折", fdiscount));
					}
					oldPrice.setText("");
					sellCount.setText(String.format("已领取：%d", card.optInt("saledAmount")));
				} else if (type == 1) {
					price.setText(String.format("%s元", card.optString("realPrice")));
					oldPrice.setText(String.format("原价：%s元", card.optString("price")));
					sellCount.setText(String.format("已售：%d", card.optInt("saledAmount")));
				}
				// The detail screen receives both the merchant and the card as JSON strings.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CardHomeActivity.this, CardDetailActivity.class);
						intent.putExtra("business", business.toString());
						intent.putExtra("card", card.toString());
						startActivity(intent);
					}
				});
			}
		}
	}
}
