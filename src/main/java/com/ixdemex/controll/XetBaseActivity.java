/*
 * Base activity that wraps every subclass layout in a shared frame holding a root container, an
 * empty-state layout, and a loading overlay with a tip text and a progress bar. initView sets that
 * frame as the real content view and looks up those views. The overridden setContentView then
 * inflates a subclass layout and adds it full-size into the root container, so initView must run
 * before it. The loading helpers toggle the overlay, and finish hides the soft keyboard first.
 */
package com.ixdemex.controll;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.common.ui.custom.CustomFragmentActivity;

public class XetBaseActivity extends CustomFragmentActivity {

	// 加载视图
	RelativeLayout mLoadingLayout;
	// 基础视图
	RelativeLayout mRootLayout;

	LinearLayout mNoneLayout;

	TextView mLoadTip;
	ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {

		// Calls the superclass directly, because the override below adds into mRootLayout, which
		// is still null at this point.
		super.setContentView(R.layout.sina_base_layout);

		init();
	}

	@Override
	public void setContentView(int layoutResID) {
 
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no root, so the MATCH_PARENT params set below decide its size inside the
		// root container.
		View view = inflater.inflate(layoutResID, null);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		view.setLayoutParams(params);

		mRootLayout.addView(view);
	}

	@Override
	public void finish() {
		// The keyboard is hidden while the window still exists, before the activity finishes.
		hiddenSoftInput();
		super.finish();
	}

	public void hiddenSoftInput() {
		// peekDecorView returns null before a decor view exists, and in that case the token lookup
		// is skipped.
		View view = getWindow().peekDecorView();
		if (view != null) {
			final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager.isActive()) {
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	private void init() {
		mRootLayout = (RelativeLayout) this.findViewById(R.id.root);
		mNoneLayout = (LinearLayout) findViewById(R.id.on_recorder_layout);

		mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_base_layout);

		mLoadTip = (TextView) findViewById(R.id.tip);

		mProgressBar = (ProgressBar) findViewById(R.id.pro);

	}

	public void showNoneLayout(Boolean show) {
		if (show) {
			mNoneLayout.setVisibility(View.VISIBLE);
		} else {
			mNoneLayout.setVisibility(View.GONE);
		}
	}

	public void showLoading(String tip) {

		mLoadingLayout.setVisibility(View.VISIBLE);
		// A clickable overlay takes the touches, so views underneath cannot be tapped while
		// loading.
		mLoadingLayout.setClickable(true);

		mLoadTip.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);

		mLoadTip.setText(tip);
	}

	/**
	 * 显示不带提示和进度条的加载遮罩
	 */
	public void showNoLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setClickable(true);

		mLoadTip.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}

	public void hiddenLoading() {
		mLoadingLayout.setVisibility(View.GONE);
		// Clears the tip so that old text does not show when the overlay is shown again.
		mLoadTip.setText("");
	}

	public Boolean isLoading() {
		// Judged by the overlay's visibility alone, so showNoLoading also counts as loading.
		return mLoadingLayout.getVisibility() == View.VISIBLE;
	}
}
