package com.ixdemex.view.firend;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.view.firend.wb.WbHome;

/**
 * Find friends: hosts WbHome, which finds the user's Weibo contacts, in friend_fragment.
 */
public class FriendHome extends XetBaseActivity {

	WbHome wbHome;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.friend_home);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		wbHome = new WbHome();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.friend_fragment, wbHome, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * WbHome's Weibo sign-in button needs the activity results to finish a sign-in.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		wbHome.onActivityResult(requestCode, resultCode, data);
	}
}
