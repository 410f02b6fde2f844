package com.ixdemex.view.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick friends from the full friend list and send each selected friend one fixed
 * chat message. The activity closes only when the server reports success.
 */
public class Notify extends XetBaseActivity {
	PullDownListView pullList;
	NotifyAdapter adapter;
	ArrayList<NotifyInfo>mArray;
	ArrayList<NotifyInfo>mSelArray;
	View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			Notify.this.finish();
		}
	};
	View.OnClickListener onComfirm = new View.OnClickListener() {
		public void onClick(View v) {
			Notify.this.confirm();
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_layout);
        init();
        initData();
	}
	private void init(){
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.update).setOnClickListener(onComfirm);
		mSelArray = new ArrayList<NotifyInfo>();
		mArray = new ArrayList<NotifyInfo>();
		adapter = new NotifyAdapter();
		pullList = (PullDownListView)findViewById(R.id.pull_list);
		pullList.setDividerHeight(0);
		// The whole list arrives in a single request, so pull-to-refresh and load-more are
		// switched off.
		pullList.setCanRefresh(false);
		pullList.setCanLoadMore(false);
		pullList.setAdapter(adapter);
	}
	private void initData(){
		updateFromService();
	}
	private void updateFromService(){
		showLoading("加载中...");
		showNoneLayout(false);
		new AsyHttpReqPackage() {
			public void onResponse(AsyHttpMessage msg) {
				// The list is cleared before the code check. A failed request therefore ends with
				// an empty list and the empty layout shown.
				mArray.clear();
				if(msg.getCode()==0){
					updatePersonInformation(msg.getData());
				}
				hiddenLoading();
				if(mArray.size()==0)showNoneLayout(true);
				adapter.notifyDataSetChanged();
			}
		}.setUrl("/socialContactController.do?getfriends")
				.addParam("userId",AccountService.getUserId())
				.addParam("page", "1")
				.addParam("row", "5000")
				.addParam("myId",AccountService.getUserId())
				.commit();
	}
	private void updatePersonInformation(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			// A missing "success" key reads as false and adds nothing. A parse error is swallowed,
			// and entries added before the error stay in the list.
			if (json.optBoolean("success")) {
				JSONArray jUserArray = json.optJSONArray("users");
				if(jUserArray!=null){
					for(int i=0; i<jUserArray.length(); i++)
					{
						// 协议解析
						convertToPersonInfo(jUserArray.optJSONObject(i));
					}
				}
			}
		} catch (Exception e) {
		}
	}
	private void convertToPersonInfo(JSONObject jUser) {
		// Null elements in "users" are skipped. Missing keys become 0 for optInt and "" for
		// optString.
		if (jUser == null) {
			return ;
		}
		NotifyInfo pi = new NotifyInfo();
		pi.caresCount = jUser.optInt("caresCount");
		pi.cimageUrl = jUser.optString("cimageUrl");
		pi.id = jUser.optString("id");
		pi.cnickname = jUser.optString("cnickname");	
		pi.nfootCount = jUser.optString("nfootCount");
		pi.subjectsCount = jUser.optInt("subjectsCount");
		mArray.add(pi);
	}
	/**
	 * Builds the toUserIds value from the selected entries. For example, ids "7" and "9" give
	 * {"list":["7","9"]}. If building fails, it returns "".
	 */
	private String getUserList(){
		String res = "";
		try{
			JSONObject jsonObject = new JSONObject();
			JSONArray list = new JSONArray();
			jsonObject.put("list", list);
			for(NotifyInfo info : mSelArray){
				list.put(info.id);
			}
			res = jsonObject.toString();
		}catch(Exception e){
			
		}
		return res;
	}
	private void confirm(){
		// At least one selected friend is required before anything is sent.
		if(mSelArray.size()<1){
			Toast.makeText(this, "请选择好友!", 1000).show();
			return ;
		}
		showLoading("正在发送...");
		new AsyHttpReqPackage() {
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				if(msg.getCode()==0){
					updateSend(msg.getData());
				}
				else{
					Toast.makeText(Notify.this, msg.getMsg(), 1000).show();
				}
			}
		}.setUrl("/socialChatController.do?doChats")
				.addParam("fromUserId",AccountService.getUserId())
				.addParam("toUserIds", getUserList())
				.addParam("content","我在伙食团点了下了单,快来看吧。。。。")
				.commit();
	}
	private void updateSend(String data) {
		if (data == null || data.length() == 0) {
			Toast.makeText(this, "发送失败！", 1000).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			// Any answer other than success true leaves the screen open.
			if (json.optBoolean("success")) {
				finish();
			}
		} catch (Exception e) {
			Toast.makeText(this, "发送失败！", 1000).show();
		}
		
	}
	class NotifyAdapter extends BaseAdapter {
		public int getCount() {
			return mArray.size();
		}

		public Object getItem(int i) {
			return mArray.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup group) {
			NotifyView itemWrapper = null;
			// Inflates and looks up the child views only for a new cell. A recycled cell gets its
			// holder back from the tag.
			if (view == null) {
				view = LayoutInflater.from(Notify.this).inflate(R.layout.notify_cell_layout,null);
				itemWrapper = new NotifyView();
				itemWrapper.headImg = (ImageView)view.findViewById(R.id.user_head);
				itemWrapper.userNameText = (TextView)view.findViewById(R.id.user_name);
				itemWrapper.addressLayout = (LinearLayout)view.findViewById(R.id.address_layout);
				itemWrapper.addressText = (TextView)view.findViewById(R.id.address);
				itemWrapper.attendCount = (TextView)view.findViewById(R.id.attendCount);
				itemWrapper.thumbCount = (TextView)view.findViewById(R.id.thumbCount);
				itemWrapper.mSelLayout = view.findViewById(R.id.sel_layout);
				itemWrapper.mSel = view.findViewById(R.id.sel_Image);
				view.setTag(itemWrapper);
			} else {
				itemWrapper = (NotifyView) view.getTag();
			}
			mArray.get(i).setView(itemWrapper);
			return view;
		}
	}

	class NotifyView {
		public ImageView headImg;
		public TextView userNameText;
		public LinearLayout addressLayout;
		public TextView addressText;
		public TextView attendCount;
		public TextView thumbCount;
		public View mSelLayout;
		public View mSel;
		NotifyInfo mData;
		public void setData(NotifyInfo data){
			mData = data;
			// Links the entry back to this holder, so the entry's click handlers and image loader
			// always act on the cell it was last bound to.
			mData.mView = this;
		}
	}
	class NotifyInfo{
		NotifyView mView;
		int caresCount;
		String cimageUrl;
		String id;
		String cnickname;
		String nfootCount;
		int subjectsCount;
		View.OnClickListener onSel = new View.OnClickListener() {
			public void onClick(View v) {
				setSelected(!mSelected);
			}
		};
		View.OnClickListener onImgClick = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),PersonOtherHome.class);
				intent.putExtra("userId", NotifyInfo.this.id);
				intent.putExtra("headId", NotifyInfo.this.cimageUrl);
				v.getContext().startActivity(intent);
			}
		};
		Boolean mSelected = false;
		public NotifyInfo()
		{
			
		}
		public void setView(NotifyView view){
			// This must run first. setSelected and loadImage both reach the cell through mView,
			// which is set here.
			view.setData(this);
			view.userNameText.setText(cnickname);
			view.attendCount.setText(String.valueOf(caresCount)+"个关注");
			view.thumbCount.setText(String.valueOf(subjectsCount)+"个主题");
			view.headImg.setOnClickListener(onImgClick);
			view.mSelLayout.setOnClickListener(onSel);
			// Re-applies this entry's own flag, because a recycled cell still shows the previous
			// entry's state.
			setSelected(mSelected);
			loadImage();
		}
		private void setSelected(Boolean sel){
			mSelected = sel;
			if(sel){
				if(!mSelArray.contains(this)){
					mSelArray.add(this);
				}
			}
			else{
				if(mSelArray.contains(this)){
					mSelArray.remove(this);
				}
			}
			mView.mSel.setSelected(mSelected);
		}
		private void loadImage(){
			// Resets to the default head first, so a recycled cell never keeps the previous
			// entry's picture while a download is pending.
			mView.headImg.setImageDrawable(mView.headImg.getResources()
							.getDrawable(R.drawable.an_user_head));
			if (cimageUrl != null && cimageUrl.length() != 0) {
			// A false return means the picture is not in the local cache yet, so it is downloaded.
			if (!SystemUtil.loadBitmap(mView.headImg,
									LocalPath.getLocalDir("/imgCache"), cimageUrl)) {
			float scale = mView.headImg.getContext()
								.getResources().getDisplayMetrics().density;
						// Requests a 60dp square in pixels. At density 2.0 this gives "120*120".
						int height = (int) (60 * scale);
						int width = (int) (60 * scale);
						String pix = String.valueOf(width) + "*"+ String.valueOf(height);
						new FileHttpPackage() {
							@Override
							public void onProgress(FileHttpMessage message) {
							}
							
							@Override
							public void onResponse(FileHttpMessage message) {
								if (message.getCode() == 0) {
									// the cell may have been reused for another entry meanwhile
									if(NotifyInfo.this.id.equals(mView.mData.id)){
									SystemUtil.loadBitmap(mView.headImg,
										LocalPath.getLocalDir("/imgCache"),cimageUrl);
									}
								}
							}
						}.setUrl("/homeController.do?getPicByIdAndDpi")
								.addParam("picId", cimageUrl)
								.addParam("dpi", pix)
								.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
								.setLocalName(cimageUrl).commit();
					}
			}
		}
	}
}
