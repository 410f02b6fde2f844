/*
 * Base fragment activity that calls initView during creation, then attaches tip and loading
 * overlays to the first child of the content frame. Its getContentView is also used by other
 * classes as the parent for popups, and resume and pause are reported to the analytics agent.
 */
package com.ixdemex.common.ui.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.ixdemex.common.ui.view.LoadingView;
import com.ixdemex.common.ui.view.TipView;

public class CustomFragmentActivity extends FragmentActivity {
	protected RelativeLayout rootView;
	private TipView tipView;
	private LoadingView loadingView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView is public here and has to set the content before the lookup below finds a root.
        initView();
		
        rootView = getContentView();
        // If the content frame has no child, the overlays stay null and every show or hide call is
        // ignored.
        if(rootView!=null) {
			tipView = new TipView(getLayoutInflater(), rootView);
	        loadingView = new LoadingView(getLayoutInflater(), rootView);
        }
    }
	
	/**
	 * The cast throws unless the content's first child is a RelativeLayout; EditorListView relies
	 * on this to host its popups.
	 */
	public RelativeLayout getContentView() { return (RelativeLayout)((FrameLayout)findViewById(android.R.id.content)).getChildAt(0); }
	
	private void initData() {}
	
	public void initView() {}
	
	private void loadData() {}
	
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
