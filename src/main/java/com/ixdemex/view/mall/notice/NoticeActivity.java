/*
 * Shows the notice screen: a back button that closes it, and a new NoticeFragment placed in the
 * notice_fragment container each time initView runs.
 */
package com.ixdemex.view.mall.notice;

import android.view.View;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;

/**
 * 通知: a title bar over the NoticeFragment list.
 */
public class NoticeActivity extends XetBaseActivity {

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.notice_activity);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.notice_fragment, new NoticeFragment())
				.commit();
	}
}
