/*
 * Opens a WebView on the exchange page for one item. The "gid" extra from the launching intent and
 * the current user id are put into the query string, and JavaScript is enabled on the view.
 * back(View) simply finishes the screen.
 */
package com.lorraria.push_dig.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.utils.MessageConstants;

@SuppressLint({"SetJavaScriptEnabled"})
public class ExchangeActivity extends Activity {
    private String gid = "";
    private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        // If the intent has no "gid" extra, this is null, and the concatenation then produces the
        // text "gid=null".
        this.gid = getIntent().getStringExtra("gid");
        String url = "http://api.sample-host.example/svc/exchange.php?gid=" + this.gid + "&uid=" + MessageConstants.UID;
        Log.w("ExchangeActivity", url);
        this.myWebView = (WebView) findViewById(R.id.exchange_webview_info);
        this.myWebView.loadUrl(url);
        this.myWebView.getSettings().setJavaScriptEnabled(true);
    }

    public void back(View v) {
        finish();
    }
}
