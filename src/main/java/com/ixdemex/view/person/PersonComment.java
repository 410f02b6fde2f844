package com.ixdemex.view.person;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;

import org.json.JSONObject;

/**
 * Sends user feedback text, and closes only after the server confirms it.
 */
public class PersonComment extends XetBaseActivity {
    EditText mComEdit;
	View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			PersonComment.this.finish();
		}
	};
	View.OnClickListener onCommit = new View.OnClickListener() {
		public void onClick(View v) {
			String content = mComEdit.getText().toString();
			// Empty input is rejected, but whitespace-only text passes.
			if(content == null || content.length()==0)
			{
				Toast.makeText(PersonComment.this, "请填写反馈意见", 1000).show();
				return;
			}
			PersonComment.this.commit(content);
		}
	};
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_comment_layout);
        init();
	}
	
	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.commit).setOnClickListener(onCommit);
		mComEdit = (EditText)findViewById(R.id.comm_edit);
	}
	private void commit(String content) {
		showLoading("正在提交...");
		new AsyHttpReqPackage() {
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				if(msg.getCode()==0){
					updateViewData(msg.getData());
				}
				else{
					Toast.makeText(PersonComment.this, "意见提交失败", 1000).show();
				}
			}

		}.setUrl("/feedBackController.do?saveFeedBack")
				.addParam("content", content)
				.addParam("userName", AccountService.getName())
				.addParam("userId",AccountService.getUserId())
			    .commit();
		
	}
	/**
	 * Every failure path, whether empty data, success false or a parse error, shows the same
	 * message and keeps the screen open.
	 */
	private void updateViewData(String data) {
		if (data == null || data.length() == 0) {
			Toast.makeText(PersonComment.this, "意见提交失败", 1000).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (!json.optBoolean("success")) {
				Toast.makeText(this, "意见提交失败", 1000).show();
				return;
			}
			finish();
		} catch (Exception e) {
			Toast.makeText(this, "意见提交失败", 1000).show();
		}
		
	}
}
