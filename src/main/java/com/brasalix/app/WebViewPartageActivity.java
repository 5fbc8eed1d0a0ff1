/*
 * Shows the page whose address comes in the launching intent's "url" extra, in a full-screen
 * WebView built in code without a layout file.
 */
package com.brasalix.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewPartageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView wb = new WebView(this);
		setContentView(wb);
		wb.loadUrl(getIntent().getStringExtra("url"));
	}
}
