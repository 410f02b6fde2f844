/*
 * Opens the page named by the intent's "url" extra with JavaScript enabled. Setting a plain
 * WebViewClient keeps followed links inside this view instead of handing them to another app, and
 * the back button closes the screen.
 */
package com.ixdemex.view.bulletin;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;

/**
 * Shows the web page of the "url" extra; links open in the same view.
 */
public class WebActivity extends XetBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		findViewById(R.id.back).setOnClickListener(onBack);

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
