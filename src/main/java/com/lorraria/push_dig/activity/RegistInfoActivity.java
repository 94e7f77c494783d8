/*
 * Shows a bare activity window with the title bar removed and no layout set.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class RegistInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
