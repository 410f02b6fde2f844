/*
 * Shows one user's profile: a header with counts, nickname, signature, address and avatar, above a
 * pull-down list of that user's posts. onCreate reads the userId and headId extras, and init wires
 * the list, the header and an adapter over mThumbArray. It then calls
 * PersonView.updateFromService, which fetches the base info and, in its callback, starts
 * updateUserThumb. That second request parses each returned subject into a ThumbData appended to
 * mThumbArray and then refreshes the adapter. Both requests share one Loading indicator shown
 * inside loadLayout.
 */
package com.ixdemex.view.person.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PersonPullDownList;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.thumb.ThumbComment;
import com.ixdemex.view.thumb.ThumbData;
import com.ixdemex.view.thumb.ThumbLaudUser;
import com.ixdemex.view.thumb.ThumbListAdapter;
import com.ixdemex.view.thumb.ThumbTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonOtherTest extends Activity{
	PersonPullDownList perList;
	PersonView personView;// 头部view
	ArrayList<ThumbData> mThumbArray;
	ThumbListAdapter thumbAdapter;
	/**
	 * Created lazily by whichever request runs first, then reused by both; the header's request
	 * hides it before the post request shows it again.
	 */
	Loading loading = null;

	/**
	 * May be null if the extra was absent; updateThumbView replaces null with an empty string
	 * before building ThumbData objects.
	 */
	private String userId;// 用户id
	private String headId;// 头像id

	Button attentionButton;

	private RelativeLayout loadLayout;

	int screenWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_other_test_layout);

		// 获取上个页面的调用时传过来的参数
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		headId = intent.getStringExtra("headId");

		init();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		loadLayout = (RelativeLayout) findViewById(R.id.load_layout);
		perList = (PersonPullDownList) findViewById(R.id.person_list);
		personView = new PersonView(this);
		perList.addExterHeadView(personView);
		// Refresh is enabled, but onRefreshListener only ends the refresh state, so pulling down
		// does not reload anything; load-more stays off.
		perList.setCanRefresh(true);
		perList.setOnRefreshListener(onRefreshListener);
		perList.setCanLoadMore(false);

		attentionButton = (Button) findViewById(R.id.attention);
		Button button = (Button) findViewById(R.id.back);
		button.setOnClickListener(onBack);

		mThumbArray = new ArrayList<ThumbData>();
		// The adapter keeps this same list, so items appended later by updateThumbView appear
		// after notifyDataSetChanged without building a new adapter.
		thumbAdapter = new ThumbListAdapter(mThumbArray, this);
		perList.setAdapter(thumbAdapter);

		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// Starts the request chain: the post list is requested only from the base-info callback,
		// never directly from init.
		personView.updateFromService();

	}

	/**
	 * 请求用户的动态
	 * */
	private void updateUserThumb() {
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(loadLayout, "加载中...");

		// Defaults to true, including when userId is null; it is false only when the viewed id
		// equals the logged-in id, and it is sent as the string "true" or "false".
		Boolean isOther = true;
		// 查看的是当前登录用户自己时，不是对方页面
		if (userId != null && userId.equals(AccountService.getUserId())) {
			isOther = false;
		}

		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				// The response code is not checked here; any non-null body is handed to
				// updateThumbView, which looks at its own success flag.
				if (msg.getData() != null) {
					updateThumbView(msg.getData());
				}
				// Runs even when nothing was parsed, so the list redraws and the loading indicator
				// is always dismissed once a response arrives.
				thumbAdapter.notifyDataSetChanged();
				if (loading != null) {
					loading.hide();
				}
			}

		}.setUrl("/socialContactController.do?getSubjectsByUserid")
				.addParam("userId", userId).addParam("isOther", String.valueOf(isOther))
				.addParam("myId", AccountService.getUserId()).commit();
	}

	/**
	 * Appends to mThumbArray without clearing it first, so each call adds its subjects after the
	 * existing ones. Any exception ends parsing silently, and items added before it stay in the
	 * list.
	 */
	private void updateThumbView(String data) {
		if (data == null || data.length() == 0) {
			return;
		}

		try {
			JSONObject json = new JSONObject(data);
			// A response without success true leaves the list unchanged, but updateUserThumb's
			// onResponse still refreshes the adapter and hides loading.
			if (json.optBoolean("success")) {
				JSONArray jArray = json.optJSONArray("subjects");
				if (jArray != null) {

					// Writes the empty string back into the field, so later comparisons and
					// requests see "" rather than null.
					if (userId == null) {
						userId = "";
					}
					for (int i = 0; i < jArray.length(); i++) {
						// optJSONObject returns null for an element that is not an object; the
						// next optString then throws, the outer catch stops the loop, and only
						// earlier subjects are kept.
						JSONObject jThumb = jArray.optJSONObject(i);
						ThumbData thumbData = new ThumbData(this, userId,
								thumbAdapter);
						thumbData.createTime = jThumb.optString("createTime");
						thumbData.laudCount = jThumb.optInt("laudCount");
						thumbData.sort = jThumb.optString("sort");
						thumbData.sharedPicId = jThumb
								.optString("sharedPicId");
						thumbData.myLauded = jThumb.optBoolean("myLauded");
						thumbData.authorHeadPicId = jThumb
								.optString("authorHeadPicId");
						thumbData.authorNickName = jThumb
								.optString("authorNickName");
						thumbData.commentsCount = jThumb
								.optInt("commentsCount");
						thumbData.picId = jThumb.optString("picId");
						thumbData.type = jThumb.optInt("type");
						thumbData.recommendType = jThumb
								.optString("recommendType");
						thumbData.authorId = jThumb.optString("authorId");
						thumbData.thumbId = jThumb.optString("id");
						thumbData.title = jThumb.optString("title");
						thumbData.content = jThumb.optString("content");
						thumbData.linkId = jThumb.optString("linkId");
						thumbData.customerId = jThumb.optString("customerId");
						thumbData.authorV = jThumb.optBoolean("authorV");
						thumbData.address = jThumb.optString("address");
						thumbData.linkName = jThumb.optString("linkName");

						thumbData.followAuthor = jThumb
								.optBoolean("followAuthor");

						// 转换标签
						JSONArray tArray = jThumb.optJSONArray("tags");
						// Each nested array is optional: a missing "tags", "cc" or "laudUsers" key
						// gives null, and the converter leaves the target list untouched.
						convertToThumbTag(tArray, thumbData.mTagArray);

						// 转换评论
						JSONArray cArray = jThumb.optJSONArray("cc");
						convertToThumbComm(cArray, thumbData.mCommArray);

						// 转换点赞头像
						JSONArray hArray = jThumb.optJSONArray("laudUsers");
						convertToLaudUser(hArray, thumbData.mHeadArray);

						mThumbArray.add(thumbData);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 转换点赞用户数据
	 * */
	private void convertToLaudUser(JSONArray jUserArray,
			ArrayList<ThumbLaudUser> userArray) {
		// Returning early keeps whatever the list already holds; only a present JSON array
		// replaces the contents, because clear runs first.
		if (jUserArray == null || userArray == null) {
			return;
		}

		userArray.clear();

		// 转换点赞头像
		for (int i = 0; i < jUserArray.length(); i++) {
			// A non-object element gives null here and the following optString throws, which
			// propagates to updateThumbView's catch.
			JSONObject jUser = jUserArray.optJSONObject(i);
			ThumbLaudUser user = new ThumbLaudUser();
			user.userId = jUser.optString("id");
			user.headId = jUser.optString("headPicId");
			userArray.add(user);
		}
	}

	/**
	 * 转换评论数据
	 * */
	private void convertToThumbComm(JSONArray jCommArray,
			ArrayList<ThumbComment> commArray) {
		if (jCommArray == null || commArray == null) {
			return;
		}

		commArray.clear();

		for (int i = 0; i < jCommArray.length(); i++) {
			JSONObject jComm = jCommArray.optJSONObject(i);
			ThumbComment comm = new ThumbComment();
			comm.id = jComm.optString("id");
			comm.content = jComm.optString("content");
			comm.createTime = jComm.optString("createTime");
			comm.validFlag = jComm.optString("validFlag");
			comm.toCustomerName = jComm.optString("toCustomerName");
			comm.subjectId = jComm.optString("subjectId");
			comm.fromCustomerHeadPicId = jComm
					.optString("fromCustomerHeadPicId");
			comm.type = jComm.optString("type");
			comm.fromCustomerName = jComm.optString("fromCustomerName");
			comm.toCustomerHeadPicId = jComm.optString("toCustomerHeadPicId");
			commArray.add(comm);
		}
	}

	/**
	 * 转换标签数据
	 * */
	private void convertToThumbTag(JSONArray jTagArray,
			ArrayList<ThumbTag> tagArray) {
		if (jTagArray == null || tagArray == null) {
			return;
		}

		tagArray.clear();

		for (int i = 0; i < jTagArray.length(); i++) {
			JSONObject jTag = jTagArray.optJSONObject(i);
			ThumbTag tag = new ThumbTag();
			tag.id = jTag.optString("id");
			tag.createTime = jTag.optString("createTime");
			tag.customerId = jTag.optString("customerId");
			tag.coordinateX = jTag.optInt("coordinateX");
			tag.coordinateY = jTag.optInt("coordinateY");
			tag.subjectId = jTag.optString("subjectId");
			tag.name = jTag.optString("name");
			tag.picId = jTag.optString("picId");
			tag.type = jTag.optString("type");
			tagArray.add(tag);
		}
	}

	/**
	 * Inner class, so it reads the activity's headId, userId, loading and loadLayout directly; it
	 * is used as the list's header view.
	 */
	private class PersonView extends LinearLayout {

		RoundImageView headImg;
		TextView zjCountText;
		TextView hycountText;
		TextView gzCountText;

		LinearLayout addreLayout;

		TextView nikeNameText;
		TextView markText;
		TextView addressText;

		Button sendMsgButton;

		public PersonView(Context context) {
			super(context);
			init();
		}

		/**
		 * 初始化方法
		 */
		private void init() {
			LayoutInflater.from(getContext()).inflate(
					R.layout.person_other_base_layout, this);

			headImg = (RoundImageView) findViewById(R.id.head);
			zjCountText = (TextView) findViewById(R.id.zj_count);
			hycountText = (TextView) findViewById(R.id.py_count);
			gzCountText = (TextView) findViewById(R.id.gzh_count);

			addreLayout = (LinearLayout) findViewById(R.id.addr_layout);

			nikeNameText = (TextView) findViewById(R.id.title);
			markText = (TextView) findViewById(R.id.qianming);
			addressText = (TextView) findViewById(R.id.addre_text);

			// Signature and address rows start hidden and are shown only when updateViewByData
			// finds non-empty values.
			markText.setVisibility(View.GONE);
			addreLayout.setVisibility(View.GONE);

			sendMsgButton = (Button) findViewById(R.id.send_msg);

			loadImage();
		}

		private void loadImage() {
			// Without an avatar id there is nothing to look up or download, so the default image
			// in the layout stays.
			if (headId == null || headId.length() == 0) {
				return;
			}
			// 本地缓存没有头像时从服务器下载
			if (!SystemUtil.loadBitmap(headImg,
					LocalPath.getLocalDir("/imgCache"), headId)) {
				float density = getResources().getDisplayMetrics().density;
				// Requests a 60 dp square in device pixels; for example, density 2.0 gives 120 and
				// pix becomes "120*120".
				int picHeight = (int) (60.0F * density);
				int picWidth = (int) (60.0F * density);
				String pix = String.valueOf(picWidth) + "*"
						+ String.valueOf(picHeight);
				new FileHttpPackage() {
					@Override
					public void onResponse(FileHttpMessage msg) {
						// Code 0 means the file was saved under the same directory and name, so
						// the cache lookup is simply repeated to display it.
						if (msg.getCode() == 0) {
							SystemUtil.loadBitmap(headImg, LocalPath
									.getLocalDir("/imgCache"), headId);
						}
					}

					@Override
					public void onProgress(FileHttpMessage msg) {

					}

				}.setUrl("/homeController.do?getPicByIdAndDpi")
						.addParam("picId", headId).addParam("dpi", pix)
						.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
						.setLocalName(headId).commit();
			}
		}

		/**
		 * The post list request in the callback runs whether or not this request succeeded, so
		 * posts still load when base info fails.
		 */
		private void updateFromService() {

			if (loading == null) {
				loading = new Loading(getContext());
			}
			loading.show(loadLayout, "加载中...");

			new AsyHttpReqPackage() {
				@Override
				public void onResponse(AsyHttpMessage msg) {
					// Unlike the post request, the body is parsed only for code 0; any other code
					// leaves the header as inflated.
					if (msg.getCode() == 0) {
						updateViewByData(msg.getData());
					}
					if (loading != null) {
						loading.hide();
					}
					updateUserThumb();
				}
			}.setUrl("/socialContactController.do?getUserBaseInfoById")
					.addParam("userId", userId).commit();
		}

		private void updateViewByData(String data) {
			if (data == null || data.length() == 0) {
				return;
			}
			try {
				JSONObject json = new JSONObject(data);
				if (json.optBoolean("success")) {

					// optString turns numeric counts into text, for example 12 becomes "12", and a
					// missing key shows as an empty string.
					zjCountText.setText(json.optString("subjectCount")); // 设置作品的数量
					hycountText.setText(json.optString("friendCount"));
					gzCountText.setText(json.optString("followCount"));

					// 属性信息
					JSONObject jUser = json.optJSONObject("user");
					if (jUser != null) {
						nikeNameText.setText(jUser.optString("cnickname"));

						// 个性签名
						String introduction = jUser.optString("signature");
						// An empty signature hides the row again, so a second call with no
						// signature undoes an earlier one.
						if (introduction == null || introduction.length() == 0)
							markText.setVisibility(View.GONE);
						else {
							markText.setVisibility(View.VISIBLE);
							markText.setText(introduction);
						}

						// 地址
						String address = jUser.optString("caddress");
						if (address == null || address.length() == 0)
							addreLayout.setVisibility(View.GONE);
						else {
							addreLayout.setVisibility(View.VISIBLE);
							addressText.setText(address);
						}

					}
				}
			} catch (Exception e) {
			}
		}
	}

	PersonPullDownList.OnRefreshListener onRefreshListener = new PersonPullDownList.OnRefreshListener() {
		public void onRefresh() {
			// Only ends the pull-down animation; mThumbArray and the header are left as they were.
			perList.onRefreshComplete();
		}
	};


	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes this screen and returns to the caller; any request still pending is not
			// cancelled here.
			finish();
		}
	};
}
