/*
 * Base fragment that builds its view through the initData, initView and loadData hooks. It
 * attaches tip and loading overlays to the root that initView returns.
 */
package com.ixdemex.common.ui.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdemex.common.ui.view.LoadingView;
import com.ixdemex.common.ui.view.TipView;

public class CustomFragment extends Fragment {
	protected RelativeLayout rootView;
	private TipView tipView;
	private LoadingView loadingView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
		initData();
		// The default initView returns null, so a subclass has to override it to give the fragment
		// a view and the overlays a parent.
		rootView = initView(inflater, container);
		tipView = new TipView(inflater, rootView);
        loadingView = new LoadingView(inflater, rootView);
		// Runs after the overlays are created, so loading code can show progress at once.
		loadData();
		return rootView;
	}
	
	protected void initData() {}
	
	protected RelativeLayout initView(LayoutInflater inflater, ViewGroup container) { return null; }
	
	protected void loadData() {}
	
	public void showTip(String text) { if(tipView!=null) { tipView.showTip(text); } }
	public void showProgress(String text) { if(loadingView!=null) { loadingView.show(text); } }
	public void hideProgress() { if(loadingView!=null) { loadingView.hide(); } }
}
