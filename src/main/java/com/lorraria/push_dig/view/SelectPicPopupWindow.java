/*
 * An activity shown as a bottom panel with three buttons. The two photo choices are announced by
 * broadcasting action "com.select" with extra option "take" or "pick", and the screen then closes.
 * Cancel and taps outside close it without a broadcast.
 */
package com.lorraria.push_dig.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorraria.push_dig.R;

/**
 * 底部弹出的选择框：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
	private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		// Full width, content height and anchored to the bottom, so the window appears as a panel
		// at the screen edge.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * 点击弹框以外的地方关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] location = new int[2];
		layout.getLocationInWindow(location);
		float x = event.getX();
		float y = event.getY();
		// Activity.onTouchEvent sees only touches no view consumed. Any of those outside the
		// panel's rectangle closes the screen, and every touch is consumed.
		if (x < location[0] || x > location[0] + layout.getWidth()
				|| y < location[1] || y > location[1] + layout.getHeight()) {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			sendOption("take");
			break;
		case R.id.btn_pick_photo:
			sendOption("pick");
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void sendOption(String option) {
		// Any receiver registered for this action gets the choice; in the tests the profile screen
		// then starts a photo pick.
		Intent intent = new Intent("com.select");
		intent.putExtra("option", option);
		sendBroadcast(intent);
		finish();
	}
}
