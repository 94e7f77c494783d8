/*
 * Shows one message. Its title depends on MessageConstants.MESSAGE_TYPE, and its body is loaded
 * into a WebView from the URL in the "MessageInfo" intent extra. The back image closes the screen.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.utils.MessageConstants;

public class MessageDetailActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private ImageView backImgView;
	private TextView titleTextView;
	private WebView messageInfoView;
	private String infoUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		context = this;
		backImgView = (ImageView) findViewById(R.id.message_detail_imgbtn_back);
		titleTextView = (TextView) findViewById(R.id.message_detail_textview_title);
		messageInfoView = (WebView) findViewById(R.id.message_detail_webvoew_info);
		// setTitle uses titleTextView and context, so it has to run after both are assigned.
		setTitle();
		addListener();
		infoUrl = getIntent().getStringExtra("MessageInfo");
		Log.i("infoUrl", infoUrl);
		messageInfoView.loadUrl(infoUrl);
	}
	
	/**
	 * Reads a static type set elsewhere, so the title follows whichever type was last stored.
	 * Unknown types get the same system-message title as MESSAGE_TYPE_SYS_MSG.
	 */
	private void setTitle(){
		String titleString = "";
		switch (MessageConstants.MESSAGE_TYPE) {
		case MessageConstants.MESSAGE_TYPE_SYS_MSG:
			titleString = context.getResources().getString(R.string.message_system_msg);
			break;
		case MessageConstants.MESSAGE_TYPE_ACTION:
			titleString = context.getResources().getString(R.string.message_action);
			break;
		case MessageConstants.MESSAGE_TYPE_STILL:
			titleString = context.getResources().getString(R.string.message_still);
			break;
		case MessageConstants.MESSAGE_TYPE_RULE:
			titleString = context.getResources().getString(R.string.message_rule);
			break;
		default:
			titleString = context.getResources().getString(R.string.message_system_msg);
			break;
		}
		titleTextView.setText(titleString);
	}
	
	private void addListener(){
		backImgView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back image has this activity as its listener; any other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.message_detail_imgbtn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
