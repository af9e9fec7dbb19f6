/*
 * Lets the user pick one of three trial roles and returns that role's login details to the calling
 * screen, or opens AppleTryActivity to request a trial instead. One click listener serves all four
 * controls, telling the three roles and the back button apart by reference and the apply button by
 * id. onResume reports the page to Mofang and restyles the header for the current theme index, and
 * onPause makes the matching Mofang call.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;

public class AppleTryTypeActivity extends BaseActivity {
	private TextView mTitleText;
	private Button mBackBtn;
	private LinearLayout mCEOBtn;
	private LinearLayout mConductorBtn;
	private LinearLayout mStaffBtn;
	private ImageButton mImageBtn;

	/**
	 * Set to this activity in initView so the listener can call setResult and start activities
	 * through it.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

	}

	@Override
	protected void onPause() {

		super.onPause();
		// Paired with the Mofang.onResume call in onResume.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "申请试用页面");
		setUI(mContext);

		// Looked up on every resume; header and back-button colours follow the theme index, and
		// values other than 0 to 2 leave them unchanged.
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.common_head);

		switch (setUIType()) {
		case 0:

			titleRl.setBackgroundResource(R.drawable.top);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			mTitleText.setTextColor(getResources().getColor(R.color.white));

			break;
		case 1:

			titleRl.setBackgroundResource(R.drawable.top_white);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBackBtn.setTextColor(getResources().getColor(R.color.black));
			mTitleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:

			titleRl.setBackgroundResource(R.drawable.top_blue);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			mTitleText.setTextColor(getResources().getColor(R.color.white));

			break;

		default:
			break;
		}
	}

	private void initView() {
		setContentView(R.layout.apple_try_type);
		mContext = this;

		mBackBtn = (Button) findViewById(R.id.back_btn);

		mTitleText = (TextView) findViewById(R.id.chat_name);
		mTitleText.setText(R.string.apple_try_type_title);

		mImageBtn = (ImageButton) findViewById(R.id.down_btn);
		mImageBtn.setVisibility(View.GONE);

		mCEOBtn = (LinearLayout) findViewById(R.id.apple_try_type_ceo_btn);
		mConductorBtn = (LinearLayout) findViewById(R.id.apple_try_type_conductor_btn);
		mStaffBtn = (LinearLayout) findViewById(R.id.apple_try_type_staff_btn);

		mBackBtn.setOnClickListener(click);
		mCEOBtn.setOnClickListener(click);
		mConductorBtn.setOnClickListener(click);
		mStaffBtn.setOnClickListener(click);
		// The apply control is not kept in a field, so the listener matches it by id instead of by
		// reference.
		findViewById(R.id.apple_try_type_apply_btn).setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Every role returns the same groupId; only conpamNo and password differ between the
			// three branches.
			String groupId = "95165418418";
			String conpamNo;
			String password;
			if (v == mBackBtn) {
				finish();
			} else if (v == mCEOBtn) {
				conpamNo = "601";
				password = "<CEO_TRIAL_PASSWORD>";
				intent.putExtra("groupId", groupId);
				intent.putExtra("conpamNo", conpamNo);
				intent.putExtra("password", password);
				intent.putExtra("type", "AppleTry");
				((Activity) mContext).setResult(-1, intent);
				finish();
			} else if (v == mConductorBtn) {
				conpamNo = "606";
				password = "<CONDUCTOR_TRIAL_PASSWORD>";
				intent.putExtra("groupId", groupId);
				intent.putExtra("conpamNo", conpamNo);
				intent.putExtra("password", password);
				intent.putExtra("type", "AppleTry");
				((Activity) mContext).setResult(-1, intent);
				finish();
			} else if (v == mStaffBtn) {
				conpamNo = "609";
				password = "<STAFF_TRIAL_PASSWORD>";
				intent.putExtra("groupId", groupId);
				intent.putExtra("conpamNo", conpamNo);
				intent.putExtra("password", password);
				intent.putExtra("type", "AppleTry");
				((Activity) mContext).setResult(-1, intent);
				finish();
			} else if (v.getId() == R.id.apple_try_type_apply_btn) {
				// Starts the request form without finishing, so back returns to this choice
				// screen; no result is set on this path.
				startActivity(new Intent(mContext, AppleTryActivity.class));
			}

		}
	};
}
