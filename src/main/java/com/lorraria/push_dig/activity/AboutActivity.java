/*
 * Shows a screen whose body is a WebView loading a page from the configured host, with a back
 * image that only finishes the activity.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.utils.MessageConstants;

/**
 * 关于我们
 */
public class AboutActivity extends Activity {
	private ImageView back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting the title-less window has to happen before setContentView, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		back = (ImageView) findViewById(R.id.back_about);
		webView = (WebView) findViewById(R.id.about_us);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The two constants are joined exactly as they are, with no separator added between them.
		webView.loadUrl(MessageConstants.URL_HOST + MessageConstants.ABOUT_US);
	}
}
