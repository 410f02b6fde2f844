package com.ixdemex.view.mall.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * One restaurant row (the business fields of the server's lists), drawn into an OrdMakeCelView.
 */
public class OrderMakeData {

	private String id;							//唯一标示
	private String cName;						//名称
	private String cLongitude;					//所在经度
	private String cLatitude;					//所在纬度
	private String distance;					//与当前位置的距离
	private String picId;						//头像id
	private String cAddress;					//店铺地址
	private String nPay;						//人均消费
	private String cookLabel;					//菜肴标签（一句话的描述）
	private int disCount;						//评价数
	private int rowNum;							//行号
	private int nreserve;						//预定功能 1-有预定 0-无预定
	private int norder;							//点餐功能 1-有点餐 0-无点餐
	private int noutorder;						//外卖功能 1-有外卖 0-无外卖
	private int nlaudAmout;						//点赞数
	private String ccookingStyle;				//菜系

	/** The row of one business of the server's lists (ID, CNAME, DISTANCE in metres...). */
	public static OrderMakeData of(JSONObject data) {
		OrderMakeData orderMakeData = new OrderMakeData();
		orderMakeData.setId(data.optString("ID"));
		double dis = data.optDouble("DISTANCE", 0);
		// Metres: nothing for 0 or less, "850m" under 1000, else "2.5km".
		if (dis <= 0.0) {
			orderMakeData.setDistance("");
		} else if (dis < 1000.0) {
			orderMakeData.setDistance(String.valueOf((int) dis) + "m");
		} else {
			DecimalFormat df = new DecimalFormat("###,###.#");
			orderMakeData.setDistance(df.format(dis / 1000.0) + "km");
		}
		orderMakeData.setCookLabel(data.optString("COOK_LABEL"));
		orderMakeData.setcAddress(data.optString("CADDRESS1"));
		orderMakeData.setcLongitude(data.optString("CLONGITUDE"));
		orderMakeData.setcLatitude(data.optString("CLATITUDE"));
		orderMakeData.setNoutorder(data.optInt("NOUTORDER"));
		orderMakeData.setNlaudAmout(data.optInt("NLAUD_AMOUNT"));
		orderMakeData.setCcookingStyle(data.optString("CCOOKING_STYLE"));
		orderMakeData.setPicId(data.optString("PIC_ID"));
		orderMakeData.setcName(data.optString("CNAME"));
		orderMakeData.setRowNum(data.optInt("ROWNUM_"));
		orderMakeData.setNreserve(data.optInt("NRESERVE"));
		orderMakeData.setNorder(data.optInt("NORDER"));
		orderMakeData.setnPay(data.optString("NPAY"));
		orderMakeData.setDisCount(data.optInt("NASSESSMENT_AMOUNT"));
		return orderMakeData;
	}

	/** Inflates one cell_rank_sj row, its OrdMakeCelView as its tag. */
	public static View newCell(Context context) {
		OrdMakeCelView ord = new OrdMakeCelView();
		View view = LayoutInflater.from(context).inflate(R.layout.cell_rank_sj, null);
		ord.head = (ImageView) view.findViewById(R.id.dt);
		ord.dm = (TextView) view.findViewById(R.id.dm);
		ord.ydState = (ImageView) view.findViewById(R.id.yd_state);
		ord.dcState = (ImageView) view.findViewById(R.id.dc_state);
		ord.wmState = (ImageView) view.findViewById(R.id.wm_state);
		ord.ddz = (TextView) view.findViewById(R.id.ddz);
		ord.jl = (TextView) view.findViewById(R.id.jl);
		ord.dlx = (TextView) view.findViewById(R.id.dlx);
		ord.rj = (TextView) view.findViewById(R.id.rj);
		ord.comm_icon = (ImageView) view.findViewById(R.id.comm_icon);
		ord.comm_count = (TextView) view.findViewById(R.id.comm_count);
		ord.like_icon = (ImageView) view.findViewById(R.id.like_icon);
		ord.like_count = (TextView) view.findViewById(R.id.like_count);
		ord.recommend = (TextView) view.findViewById(R.id.recommend);
		view.setTag(ord);
		return view;
	}

	/**
	 * Fills every view of the cell. recommend gets the cook label; RankList writes its own remark
	 * over it afterwards.
	 */
	public void setView(OrdMakeCelView cell) {
		cell.head.setImageResource(R.drawable.an_global_buss_bg_2);
		// Called even for an empty id: loadImage then only records it, so a late download for the
		// row's previous item is dropped.
		XetApplication.getInstance().loadImageDP(cell.head, picId, 60, 60);
		cell.dm.setText(cName);
		// Any nonzero flag shows the feature as enabled, and 0 as disabled.
		cell.ydState.setSelected(nreserve != 0);
		cell.dcState.setSelected(norder != 0);
		cell.wmState.setSelected(noutorder != 0);
		cell.ddz.setText(cAddress);
		cell.jl.setText(distance);
		cell.dlx.setText(ccookingStyle);
		cell.rj.setText("人均:" + nPay + "元");
		cell.comm_count.setText(String.valueOf(disCount));
		cell.like_count.setText(String.valueOf(nlaudAmout));
		cell.recommend.setText(cookLabel);
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCookLabel(String cookLabel) {
		this.cookLabel = cookLabel;
	}

	public void setcAddress(String cAddress) {
		this.cAddress = cAddress;
	}

	public void setcLongitude(String cLongitude) {
		this.cLongitude = cLongitude;
	}

	public void setcLatitude(String cLatitude) {
		this.cLatitude = cLatitude;
	}

	public void setNoutorder(int noutorder) {
		this.noutorder = noutorder;
	}

	public void setNlaudAmout(int nlaudAmout) {
		this.nlaudAmout = nlaudAmout;
	}

	public void setCcookingStyle(String ccookingStyle) {
		this.ccookingStyle = ccookingStyle;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public void setNreserve(int nreserve) {
		this.nreserve = nreserve;
	}

	public void setNorder(int norder) {
		this.norder = norder;
	}

	public void setnPay(String nPay) {
		this.nPay = nPay;
	}

	public void setDisCount(int disCount) {
		this.disCount = disCount;
	}
}
