/*
 * Renders one row of two post cells and sends taps on them to the detail, profile, tag and like
 * actions. updateData fills each cell from a JSON object. It stores that object, or for the tag
 * label the content string, as the tag of the cell's views. Every click listener reads its data
 * back from the tapped view's tag, so a view that was never filled does nothing when tapped. A
 * like tap passes checkLogin, then laudThumb sends a request and changeLaudThumb sets the button's
 * selected state from the reply.
 */
package com.ixdemex.view.circle2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.action.ActionDetail;
import com.ixdemex.view.person.other.PersonOtherHome;
import com.ixdemex.view.thumb.ThumbDetailEdit;

import org.json.JSONObject;

/**
 * The fields ending in 1 belong to the first cell and those ending in 2 to the second; both cells
 * have the same six views.
 */
public class SubjectItem extends LinearLayout {
	ImageView imgSubject1;
	ImageView imgLike1;
	RoundImageView imgUserHead1;
	TextView textTagName1;
	TextView textUserName1;
	RelativeLayout imgContainer1;
	ImageView imgSubject2;
	ImageView imgLike2;
	RoundImageView imgUserHead2;
	TextView textTagName2;
	TextView textUserName2;
	RelativeLayout imgContainer2;

	public SubjectItem(final Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view itself, so the findViewById calls below search
		// this row's own children.
		inflater.inflate(R.layout.cell_circle2_subject_item, this);
		imgContainer1=(RelativeLayout)this.findViewById(R.id.img_container1);
		imgSubject1 = (ImageView) this.findViewById(R.id.img_subject1);
		imgLike1 = (ImageView) this.findViewById(R.id.img_like1);
		imgUserHead1 = (RoundImageView) this.findViewById(R.id.user_head1);
		textUserName1 = (TextView) this.findViewById(R.id.user_name1);
		textTagName1 = (TextView) this.findViewById(R.id.tag_name1);
		imgContainer2=(RelativeLayout)this.findViewById(R.id.img_container2);
		imgSubject2 = (ImageView) this.findViewById(R.id.img_subject2);
		imgLike2 = (ImageView) this.findViewById(R.id.img_like2);
		imgUserHead2 = (RoundImageView) this.findViewById(R.id.user_head2);
		textUserName2 = (TextView) this.findViewById(R.id.user_name2);
		textTagName2 = (TextView) this.findViewById(R.id.tag_name2);

		// The listener fields are set by field initializers, which run before the constructor body
		// calls init, so they are not null here; the first and second cells share each listener
		// because it works only from the tapped view's tag.
		imgSubject1.setOnClickListener(openSubject);
		imgSubject2.setOnClickListener(openSubject);
		imgLike1.setOnClickListener(onLikeFillClick);
		imgLike2.setOnClickListener(onLikeFillClick);
		imgUserHead1.setOnClickListener(openUser);
		imgUserHead2.setOnClickListener(openUser);
		textTagName1.setOnClickListener(openTag);
		textTagName2.setOnClickListener(openTag);
	}

	OnClickListener openSubject = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// updateData set this tag to the cell's JSON object; null means the cell was never
			// filled.
			JSONObject sub = (JSONObject) v.getTag();
			if (sub != null) {
				Intent intent = new Intent(v.getContext(),
						ThumbDetailEdit.class);
				intent.putExtra("thumbId", sub.optString("id"));
				intent.putExtra("openInput", false);
				v.getContext().startActivity(intent);
			}
		}
	};

	OnClickListener onLikeFillClick = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			final JSONObject sub = (JSONObject) v.getTag();
			// Login is checked only once a tag is present; a logged-out user is sent to the login
			// screen and no request is made.
			if (sub != null && checkLogin()) {
				// The like button's selected state is not changed here; only the server reply
				// changes it.
				laudThumb(v, sub.optString("id"));
			}
		}
	};

	OnClickListener openUser = new OnClickListener() {
		@Override
		public void onClick(View v) {
			JSONObject sub = (JSONObject) v.getTag();
			if (sub != null) {
				Intent intent = new Intent(getContext(), PersonOtherHome.class);
		    	intent.putExtra("userId", sub.optString("authorId"));
		    	intent.putExtra("headId", sub.optString("authorHeadPicId"));
		    	getContext().startActivity(intent);
			}
		}
	};

	OnClickListener openTag = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// For the tag label, updateData stores the raw content string rather than the JSON
			// object.
			String tagName =(String) v.getTag();
			if (tagName != null) {
				// Trims the ends and removes every "#", e.g. " #food# " becomes "food".
				tagName=tagName.trim().replace("#", "");
				// Only the tag name is known here, so the other fields are set to empty strings
				// and canJoin to false.
				TagIntroduction intro=new TagIntroduction();
				intro.picId="";
				intro.tagName=tagName;
				intro.description="";
				intro.tagCount="";
				intro.id="";
				intro.canJoin=false;
				Intent intent=new Intent(getContext(),
						ActionDetail.class);
				intent.putExtra("action", intro);
				getContext().startActivity(intent);
			}
		}
	};
	/**
	 * Returns true only when AccountService reports state "1"; any other state, null included,
	 * opens the login screen and returns false.
	 */
	private Boolean checkLogin() {
		Boolean res = false;
		if ("1".equals(AccountService.getState())) {
			res = true;
		} else {
			SystemUtil.openLogin(getContext(), "0", null, null);
		}
		return res;
	}

	private void laudThumb(View v, String subjectId) {
		final View view = v;
		AsyHttpReqPackage reqPackage = new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage message) {
				// A reply carrying data is handed to changeLaudThumb; without data the button is
				// deselected and the reply's message is shown as a toast.
				if (message.getData() != null) {
					changeLaudThumb(view, message.getData());
				} else {
					view.setSelected(false);
					Toast.makeText(
							SubjectItem.this.getContext(),
							message.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}

		};
		reqPackage.setUrl("/socialContactController.do?laudSubject")
				.addParam("userId", AccountService.getUserId())
				.addParam("subjectId", subjectId).commit();
	}

	/**
	 * Missing or empty data leaves the button as it is. A reply without success true, or one that
	 * fails to parse, clears the selection. Otherwise siLaud 0 (also the optInt result when the
	 * key is absent) clears it and any other number sets it.
	 */
	private void changeLaudThumb(View v, String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (json.optBoolean("success")) {
				int laudState = json.optInt("siLaud");
				if (laudState == 0) {
					v.setSelected(false);
				} else {
					v.setSelected(true);
				}
			} else {
				v.setSelected(false);
			}
		} catch (Exception e) {
			v.setSelected(false);
		}
	}

	public void updateData(JSONObject data1, JSONObject data2) {
		// Each cell is a square with half the screen width left after a 42dp margin: with
		// screenWidth 1080 and density 3, pad is 126 and width is (1080 - 126) / 2 = 477 px.
		int pad = (int) (42 * XetApplication.getInstance().screenDensity);
		int width = (XetApplication.getInstance().screenWidth - pad) / 2;
		// A null object leaves that cell's views and tags exactly as they were.
		if (data1 != null) {
			imgContainer1.getLayoutParams().width=width;
			imgContainer1.getLayoutParams().height=width;
			XetApplication.getInstance().loadImage(imgSubject1,
					data1.optString("picId"), width, width);
			imgLike1.setSelected(data1.optBoolean("myLauded"));
			XetApplication.getInstance().loadImageDP(imgUserHead1,
					data1.optString("authorHeadPicId"), 30, 30);
			textUserName1.setText(data1.optString("authorNickName"));
			String tag = data1.optString("content");
			// optString yields "" for a missing key, so missing content hides the label.
			if (tag.isEmpty()) {
				textTagName1.setVisibility(View.GONE);
			} else {
				textTagName1.setText(tag);
				textTagName1.setVisibility(View.VISIBLE);
			}
			// These tags are what the click listeners read, so they must match the data just
			// displayed.
			imgSubject1.setTag(data1);
			imgLike1.setTag(data1);
			imgUserHead1.setTag(data1);
			textTagName1.setTag(tag);
		}
		if (data2 != null) {
			imgContainer2.getLayoutParams().width=width;
			imgContainer2.getLayoutParams().height=width;
			XetApplication.getInstance().loadImage(imgSubject2,
					data2.optString("picId"), width, width);
			imgLike2.setSelected(data2.optBoolean("myLauded"));
			XetApplication.getInstance().loadImageDP(imgUserHead2,
					data2.optString("authorHeadPicId"), 30, 30);
			textUserName2.setText(data2.optString("authorNickName"));
			String tag = data2.optString("content");
			if (tag.isEmpty()) {
				textTagName2.setVisibility(View.GONE);
			} else {
				textTagName2.setText(tag);
				textTagName2.setVisibility(View.VISIBLE);
			}
			imgSubject2.setTag(data2);
			imgLike2.setTag(data2);
			imgUserHead2.setTag(data2);
			textTagName2.setTag(tag);
		}
	}

}
