/*
 * An activity with four buttons that switch the child_layout area among four fragments, each
 * created the first time it is needed. onCreate shows the page given by the "orderType" extra,
 * default 1. Each button then calls changePage with its own number, 1 to 4. changePage marks one
 * button selected, keeps the fragment in a field for reuse and passes it to changeFragment, which
 * replaces the displayed fragment.
 */
package com.ixdemex.view.dd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;

public class DdHome extends XetBaseActivity {

	Fragment currentFragment = null;
	/**
	 * -1 matches no page, so the first changePage call always goes ahead.
	 */
	int currentPage = -1;
	Button scButton;
	Button dcButton;
	Button ydButton;
	Button wmButton;
	DdScHome ddScHome = null;
	DdDcHome ddDcHome = null;
	DdYdHome ddYdHome = null;
	DdWmHome ddWmHome = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dd_home_layout);
		int orderType=getIntent().getIntExtra("orderType", 1);
		// init must run before changePage, which uses the buttons it looks up.
		init();
		changePage(orderType);
	}

	private void init() {
		scButton = (Button) findViewById(R.id.sc);
		dcButton = (Button) findViewById(R.id.dc);
		ydButton = (Button) findViewById(R.id.yd);
		wmButton = (Button) findViewById(R.id.wm);
		scButton.setOnClickListener(onSc);
		dcButton.setOnClickListener(onDc);
		ydButton.setOnClickListener(onYd);
		wmButton.setOnClickListener(onWm);
		findViewById(R.id.back).setOnClickListener(onBack);
	}

	View.OnClickListener onBack=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	View.OnClickListener onSc = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changePage(1);
		}
	};
	View.OnClickListener onDc = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changePage(2);
		}
	};
	View.OnClickListener onYd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changePage(3);
		}
	};
	View.OnClickListener onWm = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changePage(4);
		}
	};

	private void changePage(int page) {
		// A request for the page already shown is ignored.
		if (currentPage != page) {
			currentPage = page;
			// A number outside 1 to 4 still becomes currentPage but matches no case. On the first
			// call nothing is shown; later, the fragment already shown is put back in place of
			// itself.
			switch (currentPage) {
			case 1:
				scButton.setSelected(true);
				dcButton.setSelected(false);
				ydButton.setSelected(false);
				wmButton.setSelected(false);
				if (ddScHome == null) {
					ddScHome = new DdScHome();
				}
				currentFragment = ddScHome;
				break;
			case 2:
				scButton.setSelected(false);
				dcButton.setSelected(true);
				ydButton.setSelected(false);
				wmButton.setSelected(false);
				if (ddDcHome == null) {
					ddDcHome = new DdDcHome();
				}
				currentFragment = ddDcHome;
				break;
			case 3:
				scButton.setSelected(false);
				dcButton.setSelected(false);
				ydButton.setSelected(true);
				wmButton.setSelected(false);
				if (ddYdHome == null) {
					ddYdHome = new DdYdHome();
				}
				currentFragment = ddYdHome;
				break;

			case 4:
				scButton.setSelected(false);
				dcButton.setSelected(false);
				ydButton.setSelected(false);
				wmButton.setSelected(true);
				if (ddWmHome == null) {
					ddWmHome = new DdWmHome();
				}
				currentFragment = ddWmHome;
				break;
			}
			if (currentFragment != null) {
				changeFragment(currentFragment);
			}
		}
	}

	private void changeFragment(Fragment targetFragment) {
		// Skips the transaction once the activity is finishing.
		if (!isFinishing()) {
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.child_layout,
					targetFragment, "fragment")
				.setTransition(
						FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		}
	}

}
