package com.talrolia.ezgc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrolia.ezgc.R;

/**
 * Tells what works in offline mode, opened from the offline bar of the home screen.
 */
public class ExplainOfflineActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explain_offline_mode);
		((TextView) findViewById(R.id.chat_name)).setText(R.string.offline_title);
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
