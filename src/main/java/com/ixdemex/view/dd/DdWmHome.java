/*
 * Presents the takeout variant of the order sub-navigation: two buttons above
 * R.id.case_child_layout, where the selected page's fragment is shown. init binds the buttons,
 * labels the first one and opens a page via changePage, and both listeners call changePage too.
 * changePage updates the buttons' selected state, builds each fragment on first use and reuses it
 * later, then passes it to changeFragment. currentPage is shared by init and changePage.
 */
package com.ixdemex.view.dd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdemex.R;

/**
 * 我的订单 外卖管理-点单二级导航 我的外卖 我的点评
 */
public class DdWmHome extends Fragment {
	View rootView;
	Fragment currentFragment = null;

	Button ddButton, dpButton;
	MyWmDd myWmDd;
	MyWmDp myWmDp;
	int currentPage = -1;
	View.OnClickListener onDd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changePage(1);
		}

	};

	View.OnClickListener onDp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changePage(2);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dd_sub_home_layout, container,
				false);
		// 加载二级导航
		init();
		return rootView;
	}

	/*
	 * 初始化二级导航
	 */
	private void init() {
		ddButton = (Button) rootView.findViewById(R.id.my_dd);
		dpButton = (Button) rootView.findViewById(R.id.my_dp);
		ddButton.setText("我的外卖");
		ddButton.setOnClickListener(onDd);
		dpButton.setOnClickListener(onDp);
		// A currentPage above zero means this fragment instance outlived its old view. That page
		// is restored, and resetting currentPage to -1 lets changePage run instead of matching it
		// and returning.
		int childPage = 1;
		if (currentPage > 0) {
			childPage = currentPage;
			currentPage = -1;
		}
		changePage(childPage);
	}

	/**
	 * 二级导航切换
	 */
	private void changePage(int page) {
		// An equal page is already on screen, so nothing is replaced.
		if (currentPage != page) {
			currentPage = page;
		} else {
			return;
		}

		switch (page) {
		case 1:
			ddButton.setSelected(true);
			dpButton.setSelected(false);
			if (myWmDd == null) {
				myWmDd = new MyWmDd(); // 我的外卖
			}
			currentFragment = myWmDd;
			break;
		case 2:
			ddButton.setSelected(false);
			dpButton.setSelected(true);
			if (myWmDp == null) {
				myWmDp = new MyWmDp(); // 我的点评
			}
			currentFragment = myWmDp;
			break;
		default:
			break;
		}

		if (currentFragment != null) {
			changeFragment(currentFragment);
		}
	}

	// 页面跳转
	private void changeFragment(Fragment targetFragment) {
		if (!getActivity().isFinishing()) {
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.case_child_layout, targetFragment, "fragment")
					.setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}
	}

}
