/*
 * Lets the user choose between two fixed values for the "srt_direct_number" preference, stored in
 * the "silktalk_file_data" SharedPreferences file and shown as a pair of check boxes where only
 * one is ticked. onCreate builds the views and ticks the box matching the stored value, then sets
 * the title. A click on either row or either box writes the chosen value to the preferences file
 * and to Constants.sSrtDirectNumber, so the two stay in step.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;

public class ConfigDirectCallActivity extends BaseActivity {
	
	public final static String TAG = ConfigDirectCallActivity.class.getSimpleName();
	private Button mBackButton;
	private TextView mTitle;
	private ImageButton mDownButton;
	
	private RelativeLayout mCommaLayout;
	private RelativeLayout mPLayout;
	private CheckBox mCommaCheck;
	private CheckBox mPCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.config_direct_call);
		
		mTitle = (TextView) findViewById(R.id.chat_name);
		mBackButton = (Button) findViewById(R.id.back_btn);
		mDownButton = (ImageButton) findViewById(R.id.down_btn);
		mDownButton.setVisibility(View.GONE);
		
		mBackButton.setOnClickListener(onClickListener);
		
		mCommaLayout = (RelativeLayout) findViewById(R.id.comma_layout);
		mPLayout = (RelativeLayout) findViewById(R.id.p_layout);
		mCommaCheck = (CheckBox) findViewById(R.id.comma);
		mPCheck = (CheckBox) findViewById(R.id.p);
		
		mCommaLayout.setOnClickListener(directClickListener);
		mPLayout.setOnClickListener(directClickListener);
		mCommaCheck.setOnClickListener(directClickListener);
		mPCheck.setOnClickListener(directClickListener);
		// A missing key falls back to the comma-suffixed value, so the comma box starts ticked on
		// a fresh install; a stored value equal to neither string leaves both boxes unticked.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("silktalk_file_data",
				Context.MODE_PRIVATE);
		String symbol = sharedPreferences.getString("srt_direct_number", "9516519,");
		if(symbol.equals("9516519,")) {
			mCommaCheck.setChecked(true);
		}
		if(symbol.equals("9516519P")) {
			mPCheck.setChecked(true);
		}
	}

	private void initData() {
		mContext = this;
		mTitle.setText(R.string.menu_direct_call_setting);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			if (v == mBackButton) {
				finish();
			}
		}
	};

	/**
	 * 
	 * 功能：setting listener
	 */
	View.OnClickListener directClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// A new editor is opened on each click, and the commit at the end runs for every id,
			// including the default case, which stages nothing.
			SharedPreferences.Editor data = mContext.getSharedPreferences(
					"silktalk_file_data",
					Context.MODE_PRIVATE).edit();
			switch (v.getId()) {
			case R.id.comma_layout:
			case R.id.comma:
				
				// Both boxes are set explicitly because a CheckBox toggles itself before this
				// listener runs; forcing true keeps a tap on the already ticked box from unticking
				// it.
				mCommaCheck.setChecked(true);
				mPCheck.setChecked(false);
				data.putString("srt_direct_number",
						"9516519,");
				// The static is updated with the preference, so code that reads Constants sees the
				// choice without rereading the file.
				Constants.sSrtDirectNumber = "9516519,";
				break;
			case R.id.p_layout:
			case R.id.p:

				mPCheck.setChecked(true);
				mCommaCheck.setChecked(false);
				data.putString("srt_direct_number",
						"9516519P");
				Constants.sSrtDirectNumber = "9516519P";
				break;
			default:
				break;
			}
			// commit writes synchronously on the UI thread and returns once the value is stored.
			data.commit();
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
