/*
 * A fragment whose two buttons switch a content area between two child fragments, each created the
 * first time it is needed. changePage records the page, marks the matching button selected and
 * passes the fragment to changeFragment. changeFragment replaces what is in case_child_layout
 * through the activity's fragment manager.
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

public class DdDcHome extends Fragment {
	Fragment currentFragment = null;
	/**
	 * -1 means no page has been shown yet.
	 */
	int currentPage = -1;
	Button ddButton;
	Button dpButton;
	View rootView;
	MyDcDd myDcDd;
	MyDcDp myDcDp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.dd_sub_home_layout, container, false);
		init();
		return rootView;
	}
	
	private void init() {
		ddButton=(Button)rootView.findViewById(R.id.my_dd);
		dpButton=(Button)rootView.findViewById(R.id.my_dp);
		ddButton.setText("我的点菜");
		ddButton.setOnClickListener(onDd);
		dpButton.setOnClickListener(onDp);
		int firstPage=1;
		// If this instance already showed a page when its view is rebuilt, that page is shown
		// again. currentPage is first reset to -1 because changePage ignores a page equal to
		// currentPage.
		if(currentPage>0){
			firstPage=currentPage;
			currentPage=-1;
		}
		changePage(firstPage);
	}
	
	View.OnClickListener onDd=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changePage(1);
		}
	};
	View.OnClickListener onDp=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changePage(2);
		}
	};
	
	private void changePage(int page){
		// A tap on the page already shown does nothing; the fragments stay in fields, so coming
		// back to a page reuses the same instance.
		if(currentPage!=page){
			currentPage=page;
			switch (currentPage) {
			case 1:
				ddButton.setSelected(true);
				dpButton.setSelected(false);
				if (myDcDd==null) {
					myDcDd=new MyDcDd();
				}
				currentFragment=myDcDd;
				break;

			case 2:
				ddButton.setSelected(false);
				dpButton.setSelected(true);
				if (myDcDp==null) {
					myDcDp=new MyDcDp();
				}
				currentFragment=myDcDp;
				break;
			}
			if (currentFragment != null) {
				changeFragment(currentFragment);
			}
		}
	}
	
	private void changeFragment(Fragment targetFragment) {
		// No transaction is started once the activity is finishing.
		if(!getActivity().isFinishing()){
			getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.case_child_layout,
					targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
		}
	}
	
	
}
