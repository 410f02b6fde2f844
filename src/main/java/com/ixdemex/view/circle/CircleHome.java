/*
 * Hosts three tabbed fragments in case_child_layout and keeps two badge icons in step with message
 * state. init binds the buttons and registers a broadcast receiver that refreshes the self-mail
 * badge. It then sets the notify badge from MsgService and opens tab 1. Each tab click goes
 * through changePage, which marks one button selected and replaces the hosted fragment with a new
 * instance. The new-subject icon opens a PicPopup whose choices start ThumbCreate for a result.
 */
package com.ixdemex.view.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.service.MsgService;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicPopup;
import com.ixdemex.view.search.GolSearchHome;

public class CircleHome extends XetBaseActivity {
	Button attendButton;
	Button selfMailButton;
	Button notifyButton;
	
	ImageView selfIcon;
	ImageView notifyIcon;
	
	/**
	 * Last fragment created by changePage; each tab switch replaces it rather than reusing it.
	 */
	Fragment currentFragment = null;
	
	/**
	 * Tab number 1 to 3, or -1 before the first changePage.
	 */
	int currentPage = -1;
		
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.circle_home_fragment);	
		
		init();
	}
	
	private void init() {
		hiddenLoading();
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView img = (ImageView)findViewById(R.id.found_new_thu_ti);
		img.setOnClickListener(onNewZhuTi);
		
		attendButton = (Button)findViewById(R.id.attend);
		selfMailButton = (Button)findViewById(R.id.self_mail);
		notifyButton = (Button)findViewById(R.id.notify);
		selfIcon = (ImageView)findViewById(R.id.self_notify_icon);
		notifyIcon = (ImageView)findViewById(R.id.notify_notify_icon);	
		
		findViewById(R.id.search).setOnClickListener(onSearch);
		attendButton.setOnClickListener(onAttend);
		selfMailButton.setOnClickListener(onSelfMail);
		notifyButton.setOnClickListener(onNotify);	
		
		// Each broadcast recomputes the badge from the application's push message count.
		XetApplication.getInstance().registerReceiverMessage(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateBadge();	
			}
			
		});	
			
		updateBadge();	
			
		// The notify badge is set only here, from the stored flag, and hides with GONE, while the
		// self-mail badge toggles between VISIBLE and INVISIBLE.
		if( MsgService.getNotifyMail().equals("1") ) {
			notifyIcon.setVisibility(View.VISIBLE);
		} else 
			notifyIcon.setVisibility(View.GONE);	
		
		currentPage = -1;
		// Opening on tab 1 creates a CircleAttend, which then loads its first page.
		changePage(1);	
		
	}	
	
	private void updateBadge() {
		int messageCount = XetApplication.getInstance().getPushMessageCount();	
		// Any count above zero shows the badge; zero or a negative count hides it but keeps its
		// layout space.
		if(  messageCount > 0 ) {
			selfIcon.setVisibility(View.VISIBLE);
		} else 
			selfIcon.setVisibility(View.INVISIBLE);
	}
	
	View.OnClickListener onNewZhuTi = new View.OnClickListener() {
		public void onClick(View v) {	
			openNewZhuTi();
		}		
	};
	
	private void openNewZhuTi() {
		PicPopup.builder(this).setOnResultListener(new PicPopup.OnResult() {
			@Override
			public void onPhotograph() {
				camera();
			}
			
			@Override
			public void onLocal() {
				localCamera();
			}
			
			@Override
			public void onCancel() {}
			
		}).show();
	}
	
	/**
	 * 本地图片
	 */
	private void localCamera() {
		// Differs from camera only in the mode value given to PicAdapter; both pass the adapter as
		// the pic extra and use request code 3.
		Intent intent = new Intent(this, ThumbCreate.class);
		PicAdapter adapter = new PicAdapter();
		adapter.setMode("1");
		intent.putExtra("pic", adapter);
		startActivityForResult(intent, 3);		
	}
	
	private void camera() {
		Intent intent = new Intent(this, ThumbCreate.class);
		PicAdapter adapter = new PicAdapter();
		adapter.setMode("0");
		intent.putExtra("pic", adapter);
		startActivityForResult(intent, 3);
	}
		
	View.OnClickListener onSearch = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(CircleHome.this, GolSearchHome.class);
			intent.putExtra("page", 4);
			
			startActivity(intent);
		}		
	};
	
	View.OnClickListener onAttend = new View.OnClickListener() {
		public void onClick(View v) {
			changePage(1);
		}
	};
	
	View.OnClickListener onSelfMail = new View.OnClickListener() {
		public void onClick(View v) {	
			// The push count is reset before switching, but the badge changes only on the next
			// updateBadge call.
			XetApplication.getInstance().clearPushMessageCount();
			
			changePage(2);
		}		
	};
	
	View.OnClickListener onNotify = new View.OnClickListener() {
		public void onClick(View v) {	
			changePage(3);			
		}		
	};
	
	private void changePage(int page) {
		currentPage = page;
		
		// A value outside 1 to 3 leaves the button selection and currentFragment as they were, and
		// that fragment is passed to changeFragment again.
		switch (page) {
			case 1: 
				attendButton.setSelected(true);
				selfMailButton.setSelected(false);
				notifyButton.setSelected(false);	
				
				// A new instance each time, so coming back to this tab reloads from page 1.
				currentFragment = new CircleAttend();
				break;
			case 2: 
				attendButton.setSelected(false);
				selfMailButton.setSelected(true);
				notifyButton.setSelected(false);	
				
				currentFragment = new CircleSelfMail();
				break;
			case 3: 
				attendButton.setSelected(false);
				selfMailButton.setSelected(false);
				notifyButton.setSelected(true);	
				
				currentFragment = new CircleNotify();
				break;
		}
		
		if(currentFragment != null) {			
			changeFragment(currentFragment);					
		}	
	}	
	
	private void changeFragment(Fragment targetFragment) {
		// Skipped once the activity is finishing, so no transaction is committed then.
		if (!isFinishing()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.case_child_layout, targetFragment, "fragment")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}
	}
	
	private void removeFragment(Fragment targetFragment) {
		if (!isFinishing()) {
			getSupportFragmentManager().beginTransaction().remove(targetFragment).commit();
		}
	}
	
}
