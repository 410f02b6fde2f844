/*
 * Shows one goods category as a two-column grid inside a pull-down list. The category id, title
 * and the list and count endpoints come from the launching Intent. The default address is fetched
 * first, and only then are the cart badge and page 1 of the goods loaded. Refresh and filter
 * changes reload page 1 and replace the grid, while load-more asks for the next page and appends
 * to it. Each cell binds one goods JSON object and loads its picture. A cell's button checks login
 * and validity, and for special goods also asks the server, then opens a purchase popup that leads
 * either to the payment screen or to adding the goods to the cart.
 */
package com.ixdemex.view.mall.sc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.NoScrollGridView;
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.domain.AddressData;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.AddressService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.PullDownListView.OnLoadMoreListener;
import com.ixdemex.utils.PullDownListView.OnRefreshListener;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.sc.SpPayPopup.OnSpPayResult;
import com.ixdemex.view.search.GolSearchHome;
import com.ixdemex.view.shopping.ShoppingCart;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpHome extends Activity {
	/**
	 * 商品分类
	 */
	Loading loading=null;
	SpGridView contentView=null;
	/**
	 * Page currently requested, starting at 1: initData and refreshData reset it to 1, loadData
	 * raises it by one, and a load-more that adds no goods steps it back.
	 */
	int pageNo ;
	int pageRow;
	PullDownListView pullList;
	/**
	 * Container over which the loading overlay and the filter panel are shown.
	 */
	RelativeLayout extra;
	ScAdapter scAdapter;
	TextView cartCountText; 
	/**
	 * Values taken from Intent extras; idName is the request parameter name under which mId is
	 * sent with every list, count and checkBuy request.
	 */
	String url,mId,mTitle,idName,countUrl;
	/**
	 * Filter values handed to the filter panel; every list request sends orderBy, minPrice and
	 * maxPrice from this map, and every count request sends the price range.
	 */
	HashMap<String,String> sxMap;
	/**
	 * Set when the address service answers; each SpCaseData built afterwards keeps this reference
	 * for the purchase popup.
	 */
	AddressData defaultAddress;
	OnClickListener onBack =new OnClickListener() {
  		@Override
  		public void onClick(View v) {
			finish();
		}
	};
	OnClickListener onSearch =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i=new Intent(SpHome.this,GolSearchHome.class);
			i.putExtra("page", 2);
			startActivity(i);
		}
	};
	OnClickListener onNavCart =new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			// When the user is not logged in, checkLogin opens the login screen with ShoppingCart
  			// as the next target, so the cart is reached either directly or after login.
  			if(checkLogin(ShoppingCart.class, null)){
  				Intent i=new Intent(SpHome.this,ShoppingCart.class);
				startActivity(i);
  			}
		}
	};
	OnClickListener onSx =new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			// The panel's callback reloads from page 1, ignoring its sort argument, because
  			// requestData reads the filter values from sxMap.
  			new ScSx(SpHome.this){
				@Override
				public void onComplex(HashMap<String, String> sort) {
					initData();
				}
  			}.setScreen(sxMap).show(extra);
		}
	};
	OnRefreshListener onRefresh=new OnRefreshListener() {
		public void onRefresh() {
			refreshData();
		}
	};
	OnLoadMoreListener onLoadMore=new OnLoadMoreListener() {
		public void onLoadMore() {
			loadData();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sp_home_layout);
		Intent i=getIntent();
		mId=i.getStringExtra("id");
		mTitle=i.getStringExtra("title");
		url=i.getStringExtra("url");
		idName=i.getStringExtra("idName");
		countUrl=i.getStringExtra("countUrl");
		pageNo=1;
		pageRow=20;
		// init must run before initAddress, because initAddress shows the loading overlay over
		// extra, which init looks up.
		init();
		// The cart badge and the first list request wait for the address answer, so every
		// SpCaseData is built with the fetched address.
		initAddress();
	}

	@Override  
	protected void onResume(){
		super.onResume(); 
	}
	
	private void initAddress(){
		if(loading==null)loading=new Loading(this);
		loading.show(extra, "加载中...");
  		new AddressService(){
			@Override
			public void onDataResponse(AddressData data) {
				defaultAddress=data;
				if(loading!=null)loading.hide();
				initCartCount();
				initData();
			}
		}.updateAddress();
		
	}
	private void initCartCount(){
		String count=null;
		// The badge shows only for logged-in state "1"; a null, empty or "0" count hides it.
		if(AccountService.getState().equals("1")){
			count=AccountService.getShopCartCount();
		}
		if(count!=null&&count.length()!=0&&!count.equals("0")){
			cartCountText.setVisibility(View.VISIBLE);
			cartCountText.setText(count);
		}else{
			cartCountText.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs after every list response that is not dropped. A missing body, or one that cannot be
	 * parsed, leaves count at 0, so the header reads "0件商品".
	 */
	private void initCountData(){
		AsyHttpReqPackage packg=new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {
				int count=0;
				if(msg.getData()!=null){
					try {
						JSONObject json=new JSONObject(msg.getData());
						count=json.optInt("count");
					} catch (Exception e) {
					}
				}
				TextView t=(TextView) findViewById(R.id.sp_count);
				t.setText(String.valueOf(count)+"件商品");
			}
		};
		packg.setUrl("/"+countUrl)
		.addParam(idName, mId)
		.addParam("minPrice", sxMap.get("minPrice"))
		.addParam("maxPrice", sxMap.get("maxPrice"))
		.commit();
	}
	
	//是否需要登录
	private Boolean checkLogin(Class<?> next,Bundle arg){
		Boolean f=false;
		if("1".equals(AccountService.getState())){//已经登录
			f=true;
		}else{
			SystemUtil.openLogin(this,"0",next,arg);
		}
		
		return f;
	}
	//购买
	private void onceToPay(String data){
		// The string returned by the purchase popup is passed unchanged to the payment screen as
		// extra "data".
		Intent i=new Intent(this,SpPayment.class);
		i.putExtra("data", data);
		startActivity(i);
	}
	//添加购物车
	private void addToCart(final String data){
		if(loading==null)loading=new Loading(this);
		loading.show(extra, "正在加入购物车...");
		AsyHttpReqPackage packg=new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if(loading!=null)loading.hide();
				// Code 0 hands the response body to updateCartCount; any other code only shows the
				// server message.
				if(msg.getCode()==0){
					updateCartCount(msg.getData());
				}else{
					Toast.makeText(SpHome.this,msg.getMsg(),1000).show();
				}
			}
		};
		packg.setUrl("/mallInfoController.do?saveShoppingChart")
		.addParam("shopping", data)
		.commit();
	}
	/**
	 * An empty body shows the failure toast and leaves the badge alone. Otherwise the server msg
	 * is shown, and if success is false the method returns before the badge is refreshed. A
	 * success stores shoppingCount, using an empty string in place of null, and initCartCount then
	 * redraws the badge. A parse failure also ends in a badge refresh.
	 */
	private void updateCartCount(String json){
		if(json==null||json.length()==0){
			Toast.makeText(SpHome.this,"购物车添加失败！",1000).show();
		}else{
			try {
				JSONObject jMsg=new JSONObject(json);
				Toast.makeText(SpHome.this,jMsg.optString("msg"),1000).show();
				if(!jMsg.optBoolean("success"))return;
				String countStr=jMsg.optString("shoppingCount");
				if(countStr==null)countStr="";
				AccountService.setShopCartCount(countStr);
			} catch (Exception e) {
				Toast.makeText(SpHome.this,"购物车添加失败！",1000).show();
			}
			initCartCount();
		}
	}
	private void init(){
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(onBack);
		Button search=(Button)findViewById(R.id.search);
		search.setOnClickListener(onSearch);
		Button navCart=(Button)findViewById(R.id.nav_cart);
		navCart.setOnClickListener(onNavCart);
		Button sx=(Button)findViewById(R.id.sx);
		sx.setOnClickListener(onSx);
		
		
		pullList=(PullDownListView)findViewById(R.id.sc_list);
		extra=(RelativeLayout)findViewById(R.id.extra);
		// Created once; ScAdapter returns this view as the list's only row, so the grid scrolls
		// inside the pull list.
		contentView=new SpGridView(this);
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(mTitle);
		cartCountText=(TextView)findViewById(R.id.cart_count);
		
		pullList.setCanRefresh(true);
		pullList.setCanLoadMore(true);
		scAdapter=new ScAdapter();
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoadMore);
		pullList.setAdapter(scAdapter);
		
		// Default filter: orderBy "1" and a price range from 0 to 500.
		sxMap=new HashMap<String,String>();
        sxMap.put("orderBy", "1");
        sxMap.put("minPrice", "0");
        sxMap.put("maxPrice", "500");
  	}
	private void initData(){
		pageNo=1;
		requestData(true);
	}
	private void refreshData(){
		pageNo=1;
		requestData(true);
	}
	private void loadData(){
		// Only the page number changes here; requestData(false) skips the loading overlay and
		// relies on the list's own load-more state.
		pageNo=pageNo+1;
		requestData(false);
	}
  	private void requestData(Boolean isRefresh){
  		// Only page-1 requests show the full-screen loading overlay.
  		if(isRefresh){
  			if(loading==null)loading=new Loading(this);
  			loading.show(extra, "加载中...");
  		}
  		// Captures the page this request asked for, so the response can compare it with pageNo,
  		// which may have moved on by then.
  		final int reqPage=pageNo;
  		AsyHttpReqPackage packg=new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// A later page answered after a refresh reset pageNo is dropped.
				if(reqPage>pageNo){pullList.onLoadMoreComplete();return;}
				// The grid size before the update tells whether this page added any goods.
				int before=contentView.caseArray.size();
				if(msg.getData()!=null){
					updateViewData(msg.getData());
				}else{
					Toast.makeText(SpHome.this, msg.getMsg(), 1000).show();
				}
				if(loading!=null)loading.hide();
					// The completion call is chosen by the current page: page 1 ends the refresh,
					// and any later page ends the load-more.
					if(pageNo==1){
					pullList.onRefreshComplete();
				}else{
					pullList.onLoadMoreComplete();
				}
				// A load-more that added no goods steps the page number back so that page is asked for again.
				if(pageNo>1&&contentView.caseArray.size()==before)pageNo=pageNo-1;
				initCountData();
			}
		};
		// Sends the category id, user id, page and all three filter values to the list endpoint
		// from the Intent.
		packg.setUrl("/"+url)
		.addParam(idName, mId)
		.addParam("userId", AccountService.getUserId())
		.addParam("pageNo", String.valueOf(pageNo))
		.addParam("orderBy", sxMap.get("orderBy"))
		.addParam("minPrice", sxMap.get("minPrice"))
		.addParam("maxPrice", sxMap.get("maxPrice"))
		.commit();
  	}
  	
  	/**
  	 * Returns without touching the grid on an empty body, on success false or on a missing goods
  	 * array. If an item fails partway through the loop, the items parsed so far are still applied.
  	 * Page 1 replaces the grid and later pages append, so an empty goods array on page 1 clears
  	 * the grid.
  	 */
  	private void updateViewData(String json){
		if(json==null||json.length()==0)return;
		ArrayList<SpCaseData> caseArray=new ArrayList<SpCaseData>();
		try{
			JSONObject jResponse=new JSONObject(json);
			if(!jResponse.optBoolean("success"))return;
			JSONArray jArray=jResponse.optJSONArray("goods");
			if(jArray==null)return;
			for(int i=0;i<jArray.length();i++){
				SpCaseData data=new SpCaseData(defaultAddress);
				data.setJSON(jArray.optJSONObject(i));
				caseArray.add(data);
			}
		}catch(Exception e){}
		if(pageNo==1){
			contentView.addNewThumbCase(caseArray);
		}else{
			contentView.loadThumbCase(caseArray);
		}
  	}
  	//内容列表
  	private class ScAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Exactly one row, which is the whole grid.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return "ddd";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return (convertView==null)?contentView:convertView;
		}
  	}
  //套餐显示控件
  	private class SpCaseView{
  		RoundedImageView picImg;
  		ImageView typeImg,laudImg;
  		TextView contentText,priceText,countText,laudCountText,oldPrice;
  		Button button;
  		SpCaseData mData;
  		public void setData(SpCaseData data){
  			mData=data;
  			mData.view=this;
  		}
  	}
  	/**
  	 * One goods item: its raw JSON, the id and picture id read from it, the cell width, and the
  	 * cell currently bound to it.
  	 */
  	private class SpCaseData{
  		private String id,picId;
  		private JSONObject mJSon;
  		int picWidth;
  		SpCaseView view;
  		AddressData addressData;
	  	OnClickListener onDetail=new OnClickListener() {
	  		@Override
	  		public void onClick(View v) {
				showDetail();
			}
	    };
	    OnClickListener onPay=new OnClickListener() {
	  		@Override
	  		public void onClick(View v) {
				// Opens the login screen with no next target when the user is not logged in.
				checkLogin(v,null,null);
			}
	    };
  		/**
  		 * 构造器
  		 */
  		public SpCaseData(AddressData data){
  			addressData=data;
  		}
  		/**
  		 * optString gives an empty string for a missing key, so id and picId are never null after
  		 * this call.
  		 */
  		public void setJSON(JSONObject json){
  			mJSon=json;
  			id =json.optString("id");
  			picId=json.optString("picId");
  		}
  		public void setWidth(int w){
  			picWidth=w;
  		}
  		/**
  		 * The link and the picture come first; with no JSON the method stops, and the cell's text
  		 * keeps whatever the previous item set.
  		 */
  		public void setView(SpCaseView s){
  			s.setData(this);
  			loadPicImg();
  			
  			if(mJSon==null)return;
			view.contentText.setText(mJSon.optString("name"));
			view.laudCountText.setText(mJSon.optString("laudAmount"));
			view.laudImg.setSelected(mJSon.optInt("lauded", 0)==1);
			// The sold text is "已售", then saleAmount, then cunit.
			view.countText.setText("已售"+String.valueOf(mJSon.optInt("saleAmount"))+mJSon.optString("cunit"));
			
			// Only the first goodSize entry supplies the price, market price and unit; its unit,
			// prefixed with "/", is appended to the special prices below.
			String gui="";
			JSONArray jArray=mJSon.optJSONArray("goodSize");
			if(jArray!=null&&jArray.length()>0){
				JSONObject jUbm=jArray.optJSONObject(0);
				gui="/"+jUbm.optString("cname");
				view.priceText.setText(jUbm.optString("nsalePrice")+"元/"+jUbm.optString("cname"));
				view.oldPrice.setText(jUbm.optString("nmarketPrice"));
			}else{
				view.priceText.setText("无信息");
				view.oldPrice.setText("");
			}
			//商品类型，特价或积分兑换
			int isSpecial=mJSon.optInt("isSpecial");//0：普通，1:特价
			// optDouble yields NaN for a missing key; NaN fails both the > 0 and == 0 tests, so
			// such an item gets no cash part and keeps the "立刻购买" title.
			Double specialPrice=mJSon.optDouble("specialPrice");
			int specialScore=mJSon.optInt("specialScore");
			if(isSpecial==1){//特价
				if(specialPrice>0&&specialScore>0){
					// Example: specialPrice 12.5, specialScore 100 and gui "/box" give "12.5元 +
					// 100积分/box".
					view.priceText.setText(String.format("%.1f元 + %d积分%s",specialPrice,specialScore,gui));
				}else if(specialPrice>0){
					view.priceText.setText(String.format("%.1f元%s",specialPrice,gui));
				}else if(specialScore>0){
					view.priceText.setText(String.format("%d积分%s",specialScore,gui));
				}else{
					view.priceText.setText("");
				}
				String title="立刻购买";
				// Only a special price of exactly 0 switches the button to the exchange title.
				if(specialPrice==0)title="立即兑换";
				view.button.setText(title);
				view.typeImg.setVisibility(View.VISIBLE);
			}else{//普通
				view.button.setText("添加到购物车");
				view.typeImg.setVisibility(View.GONE);
			}
			// Listeners are reset on every bind, so a recycled cell's button and picture act on
			// this item.
			view.button.setOnClickListener(onPay);
			view.picImg.setOnClickListener(onDetail);
  		}
  		/**
		 * 通过Intent调转到相应的查看页面
		 */
		private void showDetail(){
			Intent i=new Intent(SpHome.this,SpDetail.class);
			i.putExtra("goodsId", id);
			startActivity(i);
		}
		//是否需要登录
		private void checkLogin(View v,Class<?> next,Bundle arg){
			if("1".equals(AccountService.getState())){//已经登录
				checkBuy(v);
			}else{
				SystemUtil.openLogin(v.getContext(),"0",next,arg);
			}
		}
		//校验商品可购买性
		private void checkBuy(final View v){
			Boolean valid=mJSon.optBoolean("valid");
			if(valid){
				int isSpecial=mJSon.optInt("isSpecial");//0：普通，1:特价
				Double specialPrice=mJSon.optDouble("specialPrice");
				int specialScore=mJSon.optInt("specialScore");
				String cunit= mJSon.optString("cname");
				if(isSpecial==1){//特价
					if(loading==null)loading=new Loading(v.getContext());
					loading.show(extra, "加载中...");
					AsyHttpReqPackage packg =new AsyHttpReqPackage(){
						@Override
						public void onResponse(AsyHttpMessage msg) {
							if(loading!=null)loading.hide();
							String json=msg.getData();
							if(json!=null){
								try {
									JSONObject jResponse=new JSONObject(json);
									Boolean canBuy=jResponse.optBoolean("canBuy",false);
									if(canBuy){
										paySp(v);
									}else{
										Toast.makeText(SpHome.this,jResponse.optString("msg"), Toast.LENGTH_SHORT).show();
										Boolean showDetail=jResponse.optBoolean("showDetail");
										if(showDetail)showDetail();
									}
								} catch (Exception e) {
									// Shown when the checkBuy body cannot be parsed.
									Toast.makeText(SpHome.this,"商品暂时无法购买", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(SpHome.this,msg.getMsg(),Toast.LENGTH_SHORT).show();
							}
						}
					};
					packg.setUrl("/v2/client.do?checkBuy")
			  		.addParam(idName,mId)
			  		.addParam("goodsId", mJSon.optString("id"))
			  		.addParam("userId", AccountService.getUserId())
					.commit();
				}else{//普通
					paySp(v);
				}
			}else{
				Toast.makeText(v.getContext(),"商品已失效",Toast.LENGTH_SHORT).show();
			}
		}
		//购买弹出窗口
		private void paySp(final View v){
			SpPayPopup.builder(v.getContext())
			.setData(mJSon,addressData,mId,mTitle)
			.setResult(new OnSpPayResult() {
				@Override
				public void onOk(String data) {
					int isSpecial=mJSon.optInt("isSpecial");//0：普通，1:特价
					if(isSpecial==1){//特价
						onceToPay(data);
					}else{//普通
						addToCart(data);
					}
				}
				@Override
				public void onCancel() {}
			})
			.show(v);
		}
  		
	    /**
	     * The height keeps a 296:256 ratio with integer division; for example, a width of 540
	     * gives 540*256/296 = 467. A placeholder is shown first, then the cached file named picId
	     * is tried. On a miss the picture is downloaded at "W*H" into the same cache directory.
	     */
	    private void loadPicImg(){
	    	int imgWidth=picWidth;
	    	int imgHeight=imgWidth*256/296;
			LayoutParams ps=view.picImg.getLayoutParams();
			ps.width=imgWidth;
			ps.height=imgHeight;
			view.picImg.setLayoutParams(ps);
			view.picImg.setImageDrawable(view.picImg.getResources().getDrawable(R.drawable.an_global_bg_1));
			if(picId!=null&&picId.length()!=0){
				if(!SystemUtil.loadBitmap(view.picImg,LocalPath.getLocalDir("/spCaseCache"),picId)){
					String pix=String.valueOf(imgWidth)+"*"+String.valueOf(imgHeight);
					FileHttpPackage packg=new FileHttpPackage(){
						@Override
						public void onProgress(FileHttpMessage msg) {}
						@Override
						public void onResponse(FileHttpMessage msg) {
							// The cell may have been recycled for another item during the
							// download, so the picture is loaded only if the cell still shows an
							// item with this id.
							if(msg.getCode()==0&&view.mData.id.equals(id)){
								SystemUtil.loadBitmap(view.picImg,LocalPath.getLocalDir("/spCaseCache"),picId);
							}
						}
					};
					packg.setUrl("/homeController.do?getPicByIdAndDpi")
					.addParam("picId", picId)
					.addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/spCaseCache/"))
					.setLocalName(picId)
					.commit();
				}
			}
	    }
  	}
  	//双列表格
  	private class SpGridView extends LinearLayout{
	  	ArrayList<SpCaseData> caseArray;
	  	BaseAdapter listAdapter;
		NoScrollGridView gridView;
	  	GridAdapter adapter;
	  	int gridWidth=0;
	  	/**
	  	 * 构造器
	  	 */
	  	public SpGridView(Context context) {
			super(context);
			init();
		}
	  	/**
	  	 * A null array leaves the grid unchanged; otherwise the array replaces the current
	  	 * contents.
	  	 */
	  	public void addNewThumbCase(ArrayList<SpCaseData> newArray){
	  		if(newArray!=null){
	  			caseArray.clear();
	  			caseArray.addAll(newArray);
	  			adapter.notifyDataSetChanged();
	  		}
	  	}
	  	/**
	  	 * Appends a page of goods; a null array changes nothing.
	  	 */
	  	public void loadThumbCase(ArrayList<SpCaseData> newArray){
	  		if(newArray!=null){
	  			caseArray.addAll(newArray);
	  			adapter.notifyDataSetChanged();
	  		}
	  	}
	  	private void init(){
	  		//图片宽度计算
  			DisplayMetrics dm=new DisplayMetrics(); 
		    ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		    // Each column gets half the screen width in pixels; the cast needs the context to be
		    // an Activity.
		    gridWidth=dm.widthPixels/2;
	  		
	  		LayoutInflater.from(getContext()).inflate(R.layout.thumb_grid_layout,this);	
	  		
			gridView=(NoScrollGridView)this.findViewById(R.id.grid);
			gridView.setHorizontalSpacing(0);
			gridView.setVerticalSpacing(0);
			gridView.setNumColumns(2);
			gridView.setColumnWidth(gridWidth);
			caseArray=new ArrayList<SpCaseData>();
			// The adapter is given caseArray itself rather than a copy, which the two update
			// methods rely on.
			adapter=new GridAdapter(caseArray);
			gridView.setAdapter(adapter);
			this.setClickable(true);
	  	}
	  	private class GridAdapter extends BaseAdapter{
	  		ArrayList<SpCaseData> mArray;
	  		public GridAdapter(ArrayList<SpCaseData> array){
	  			mArray=array;
	  		}
	  		@Override
			public int getCount() {
				return mArray.size();
			}
			@Override
			public Object getItem(int p) {
				return mArray.get(p);
			}
			@Override
			public long getItemId(int p) {
				return p;
			}
			/**
			 * A new cell inflates its layout, caches its views in the tag and sets the
			 * strike-through on the old price once. Every call, new or recycled, sets the width
			 * and then rebinds the item at this position.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				SpCaseView cell=null;
				if (convertView == null) {
					convertView=LayoutInflater.from(getContext()).inflate(R.layout.sp_case_view_layout,null);
					cell=new SpCaseView();
					cell.picImg=(RoundedImageView)convertView.findViewById(R.id.thumb_pre);
					cell.typeImg=(ImageView)convertView.findViewById(R.id.type_img);
					cell.contentText=(TextView)convertView.findViewById(R.id.title_text);
					cell.priceText=(TextView)convertView.findViewById(R.id.price_text);
					cell.oldPrice=(TextView)convertView.findViewById(R.id.old_price);
					cell.countText=(TextView)convertView.findViewById(R.id.sale);
					cell.laudCountText=(TextView)convertView.findViewById(R.id.like_count);
					cell.laudImg=(ImageView)convertView.findViewById(R.id.like_icon);
					cell.button=(Button)convertView.findViewById(R.id.bq_button);
					cell.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					convertView.setTag(cell);
				}else{
					cell=(SpCaseView) convertView.getTag();
				}
				mArray.get(position).setWidth(gridWidth);
				mArray.get(position).setView(cell);
				return convertView;
			}
	  		
	  	}
  	}
}
