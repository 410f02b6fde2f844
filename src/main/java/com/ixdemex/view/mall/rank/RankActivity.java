package com.ixdemex.view.mall.rank;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;

/**
 * 排行榜: hosts RankList for the list "id" of the list type "type" (0 shops, 1 goods); RankList
 * sets the list's title here once it is loaded.
 */
public class RankActivity extends XetBaseActivity {

	TextView titleText;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.rank_activity);
		titleText = (TextView) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle args = new Bundle();
		args.putString("id", getIntent().getStringExtra("id"));
		args.putInt("type", getIntent().getIntExtra("type", 0));
		RankList rankList = new RankList();
		rankList.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rank_fragment, rankList)
				.commit();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		titleText.setText(title);
	}
}
