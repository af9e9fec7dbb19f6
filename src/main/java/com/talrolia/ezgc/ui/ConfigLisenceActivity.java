/*
 * Static screen showing the user agreement layout, with a back button that closes it. onResume
 * calls setUI each time the screen comes to the front.
 */
package com.talrolia.ezgc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrolia.ezgc.R;

/**
 * The user agreement, opened from the settings.
 */
public class ConfigLisenceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_lisence);
		((TextView) findViewById(R.id.chat_name)).setText(R.string.setting_user_agreement);
		Button back = (Button) findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}
}
