/*
 * Base activity that runs the initData, initView and loadData hooks in that order during creation.
 * It also attaches tip and loading overlays to the first child of the content frame. Resume and
 * pause are reported to the analytics agent.
 */
package com.ixdemex.common.ui.custom;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.ixdemex.common.ui.view.LoadingView;
import com.ixdemex.common.ui.view.TipView;

public class CustomActivity extends Activity {
	protected RelativeLayout rootView;
	private TipView tipView;
	private LoadingView loadingView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        // This must come after initView, which is where a subclass sets the content. The cast
        // throws if that first child is not a RelativeLayout.
        rootView = getContentView();
        if(rootView!=null) {
			tipView = new TipView(getLayoutInflater(), rootView);
	        loadingView = new LoadingView(getLayoutInflater(), rootView);
        }
        // loadData runs after the overlays exist, so it can already call showProgress or showTip.
        loadData();
    }
	
	public RelativeLayout getContentView() { return (RelativeLayout)((FrameLayout)findViewById(android.R.id.content)).getChildAt(0); }
	
	protected void initData() {}
	
	protected void initView() {}
	
	protected void loadData() {}
	
	/**
	 * These calls do nothing when no content root was found and the overlays were never created.
	 */
	public void showTip(String text) { if(tipView!=null) { tipView.showTip(text); } }
	public void showProgress(String text) { if(loadingView!=null) { loadingView.show(text); } }
	public void hideProgress() { if(loadingView!=null) { loadingView.hide(); } }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
