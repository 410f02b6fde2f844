/*
 * Holds one shop row of the takeaway shop list and binds it to an OrdMakeCelView cell. The
 * constructor only keeps the source JSON, and the shown fields are filled through setters before
 * setView() runs. setView() writes the name, distance, sales, delivery cost and time, minimum
 * order, free-delivery threshold and three service flags into the cell. It also loads the shop
 * picture from a local cache, fetching it over the network into that cache when it is absent. The
 * picture view is tagged with the row id, so a late download only draws into a cell still showing
 * this row.
 */
package com.ixdemex.view.mall.wm;

import android.view.View;
import android.widget.ImageView;

import com.ixdemex.R;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.order.OrdMakeCelView;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 外卖商铺排序 行
 */
public class WmspRow {
	
	/**
	 * Raw JSON the row was built from, returned unchanged by getJSON().
	 */
	private JSONObject mJson;
	
	private String id;							//唯一标示
	private String cName;						//名称
	private String cLongitude;					//所在经度
	private String cLatitude;					//所在纬度
	private String distance;					//与当前位置的距离
	private String picId;                       // 头像id
	private String cAddress;					//店铺地址
	private String nPay;                        //合约状态
	private String cookLabel;					//菜肴标签（一句话的描述）
	private int disCount; 					//餐厅打折比例
	private int rowNum;                         //行号
	private int nreserve;                       //预定功能 1-有预定 0-无预定
	private int norder;                         //点餐功能 1-有点餐 0-无点餐
	private int noutorder;                      //外卖功能 1-有外卖 0-无外卖
	private int nlaudAmout;                     //点赞数
	private String ccookingStyle;               //菜系
	public String nodeCount;					//订单量
	private double sendCost;					//运费
	private String sendTime;					//送达时间
	private double sendMinPrice;				//起送
	private double sendMaxPrice;				//满额免运费
	
	
	
	public WmspRow(JSONObject obj) {
		mJson = obj;
	}
	

	public JSONObject getJSON() {
		return mJson;
	}

	/**
	 * 根据数据设定行的view显示数据
	 * 
	 * @param cell
	 */
	public void setView(OrdMakeCelView cell) {
	
		// The tag must be set before loadImage(), which draws only when the tag equals this row's
		// id.
		cell.head.setTag(this.id);
		if(!loadImage(cell.head)){//没有加载起图片从网络再加载一张
			loadImageByNet(cell.head);
		}
		cell.dm.setText(cName);
		// For each service flag, 0 leaves its icon unselected and any other value selects it.
		if(nreserve==0){
			cell.ydState .setSelected(false);
		}else{
			cell.ydState .setSelected(true);
		}
		if(norder==0){
			cell.dcState.setSelected(false);
		}else{
			cell.dcState.setSelected(true);
		}
		if(noutorder==0){
			cell.wmState.setSelected(false);
		}else{
			cell.wmState.setSelected(true);
		}
		cell.jl.setText(getDistance());
		cell.xl.setText("销量:"+nodeCount);
		// Amounts go through dbToString(), so a cost of 5.0 shows as "运费:5元".
		cell.yf.setText("运费:"+dbToString(sendCost)+"元");
		cell.scsj.setText("送餐时间:"+getSendTime());
		cell.rjjg.setText("起送价格:"+dbToString(sendMinPrice)+"元");
		// The free-delivery line is shown only for a positive threshold; zero or a negative value
		// hides the whole layout.
		if(sendMaxPrice>0){
			cell.myf.setText("满"+dbToString(sendMaxPrice)+"元免运费");
			cell.myLayout.setVisibility(View.VISIBLE);
		}else{
			cell.myLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 金额格式化
	 */
	private String dbToString(double db){
		// Groups thousands and keeps at most two decimals with no trailing zeros; for example,
		// 1234.5 gives "1,234.5" and 3.0 gives "3". Separators follow the default locale.
		DecimalFormat   df   =new   DecimalFormat("###,###.##");   
		return df.format(db);
	}

	/**
	 * 从本地缓存加载图片
	 * @param imageView
	 * @return 是否加载成功
	 */
	private Boolean loadImage(ImageView imageView) {
		String id_ = (String) imageView.getTag();
		Boolean res = false;
		// Skips views re-tagged for another row, so a reused cell keeps its current picture. On a
		// cache miss the placeholder is drawn and false is returned, which makes setView() turn to
		// the network.
		if (id.equals(id_)) {
			if(!SystemUtil.loadBitmap(imageView, LocalPath.getLocalDir("/WmspRowCache"), picId)){
				imageView.setImageDrawable(imageView.getResources().getDrawable(R.drawable.an_global_buss_bg_2));
			}
			else {
				res = true;
			}
		}
		return res;
	}


	/**
	 * 根据picId从网络加载图片
	 * @param imageView
	 */
	private void loadImageByNet(final ImageView imageView) {
		// With no picture id there is nothing to fetch, and the placeholder stays.
		if(picId==null||picId.length()==0){
			return;
		}
		final float scale = imageView.getResources().getDisplayMetrics().density;
		// Requests a 60 dp square picture; at density 3.0 the dpi parameter becomes "180*180".
		int height = ((int) (60 * scale));
		int width  = ((int) (60 * scale));
		String pix =String.valueOf(width)	 +"*"+String.valueOf(height);
		FileHttpPackage pack = new FileHttpPackage() {
			@Override
			public void onProgress(FileHttpMessage msg) {
				
			}

			@Override
			public void onResponse(FileHttpMessage msg) {
				// On code 0 the picture is read back from the cache, and loadImage() re-checks the
				// tag before drawing it.
				if(msg.getCode()==0){
					loadImage(imageView);
				}
			}	
		};
		// Saves the download under the picId name in the row cache directory that loadImage()
		// reads from.
		pack.setUrl("/homeController.do?getPicByIdAndDpi")
		.addParam("picId", picId)
		.addParam("dpi",pix)
		.setLocalDir(LocalPath.getLocalDir("/WmspRowCache/"))
		.setLocalName(picId)
		.commit();
	}

	public String getNodeCount() {
		return nodeCount;
	}


	public void setNodeCount(String nodeCount) {
		this.nodeCount = nodeCount;
	}


	public double getSendCost() {
		return sendCost;
	}


	public void setSendCost(double sendCost) {
		this.sendCost = sendCost;
	}


	public String getSendTime() {
		return sendTime;
	}


	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}


	public double getSendMinPrice() {
		return sendMinPrice;
	}


	public void setSendMinPrice(double sendMinPrice) {
		this.sendMinPrice = sendMinPrice;
	}


	public double getSendMaxPrice() {
		return sendMaxPrice;
	}


	public void setSendMaxPrice(double sendMaxPrice) {
		this.sendMaxPrice = sendMaxPrice;
	}





	public String getDistance() {
		return distance;
	}


	public void setDistance(String distance) {
		this.distance = distance;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCookLabel() {
		return cookLabel;
	}

	public void setCookLabel(String cookLabel) {
		this.cookLabel = cookLabel;
	}

	public String getcAddress() {
		return cAddress;
	}

	public void setcAddress(String cAddress) {
		this.cAddress = cAddress;
	}

	public String getcLongitude() {
		return cLongitude;
	}

	public void setcLongitude(String cLongitude) {
		this.cLongitude = cLongitude;
	}

	public String getcLatitude() {
		return cLatitude;
	}

	public void setcLatitude(String cLatitude) {
		this.cLatitude = cLatitude;
	}

	public int getNoutorder() {
		return noutorder;
	}

	public void setNoutorder(int noutorder) {
		this.noutorder = noutorder;
	}

	public int getNlaudAmout() {
		return nlaudAmout;
	}

	public void setNlaudAmout(int nlaudAmout) {
		this.nlaudAmout = nlaudAmout;
	}

	public String getCcookingStyle() {
		return ccookingStyle;
	}

	public void setCcookingStyle(String ccookingStyle) {
		this.ccookingStyle = ccookingStyle;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}


	public String getcName() {
		return cName;
	}


	public void setcName(String cName) {
		this.cName = cName;
	}


	public int getRowNum() {
		return rowNum;
	}


	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}


	public int getNreserve() {
		return nreserve;
	}


	public void setNreserve(int nreserve) {
		this.nreserve = nreserve;
	}


	public int getNorder() {
		return norder;
	}


	public void setNorder(int norder) {
		this.norder = norder;
	}


	public String getnPay() {
		return nPay;
	}


	public void setnPay(String nPay) {
		this.nPay = nPay;
	}


	public int getDisCount() {
		return disCount;
	}


	public void setDisCount(int disCount) {
		this.disCount = disCount;
	}
	
	
	
	
}
