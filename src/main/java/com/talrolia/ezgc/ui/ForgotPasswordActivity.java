/*
 * Asks the server to reset a password using a company and an employee identifier that the user
 * types in. initView builds the form and wires Back to finish. It wires OK to check that both
 * fields are non-empty and then start a ForgotPasswordTask, which calls mEngine.getForgotPassword
 * off the UI thread. On success the screen closes with a toast. On failure a toast joins the fail
 * message with a reason read from preferences. onResume reports the page to Mofang and themes the
 * title bar, and onPause cancels a running task and then reports the pause.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.utils.PreferencesUtil;

public class ForgotPasswordActivity extends BaseActivity {
	private Button mBackBtn, mOkBtn;
	/**
	 * This is set to the activity itself in initView. The click listeners and the task use it for
	 * toasts, dialogs and finish.
	 */
	private Context mContext;
	private EditText mCompanyText;
	private TextView mCompany;
	private TextView mEmployee;
	private EditText mEmployeeText;
	
	/**
	 * This holds only the most recent task. Each valid OK tap replaces it with a new one.
	 */
	private ForgotPasswordTask mForgotPasswordTask;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		// The task is cancelled before super.onPause, so it cannot post a result to a screen that
		// is being paused.
		cancelTask();
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "忘记密码页面");
		// The mContext used here was assigned in initView, which onCreate runs before any resume.
		setUI(this.mContext);
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.group_members_head);
		TextView titleText = (TextView) findViewById(R.id.group_member_title_name);
		
		// Type 1 uses the _white drawables with black text, types 0 and 2 use white text, and
		// other values keep the layout's look.
		switch (setUIType()) {
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			
			titleText.setTextColor(getResources().getColor(R.color.white));
			mOkBtn.setBackgroundResource(R.drawable.title_btn);
			mOkBtn.setTextColor(getResources().getColor(R.color.white));
			break;
			
		case 1:
			titleRl.setBackgroundResource(R.drawable.top_white);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBackBtn.setTextColor(getResources().getColor(R.color.black));
			
			titleText.setTextColor(getResources().getColor(R.color.black));
			mOkBtn.setBackgroundResource(R.drawable.title_btn_white);
			mOkBtn.setTextColor(getResources().getColor(R.color.black));
			break;
			
		case 2:
			titleRl.setBackgroundResource(R.drawable.top_blue);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			
			titleText.setTextColor(getResources().getColor(R.color.white));
			mOkBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mOkBtn.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
		
		
	}

	private void initView() {
		setContentView(R.layout.forgot_password);
		this.mContext = this;
		mCompany = (TextView) findViewById(R.id.forgot_password_company_text);
		mEmployee = (TextView) findViewById(R.id.forgot_password_employee_text);

		mCompanyText = (EditText) findViewById(R.id.forgot_password_company);
		mEmployeeText = (EditText) findViewById(R.id.forgot_password_employee);

		mBackBtn = (Button) findViewById(R.id.group_members_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((Activity) mContext).finish();
			}

		});

		mOkBtn = (Button) findViewById(R.id.forgot_password_succes_btn);
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected. A value of spaces passes, unlike the trimmed
				// check on the feedback screen. The company field is checked before the employee
				// field, so the user sees one prompt at a time.
				if(mCompanyText.getText().toString() == null 
						|| mCompanyText.getText().toString().length() < 1) {
					showToast(R.string.forgot_password_prompt_company, mContext);
					return;
					
				}
				
				if(mEmployeeText.getText().toString() == null 
						|| mEmployeeText.getText().toString().length() < 1) {
					showToast(R.string.forgot_password_prompt_employee, mContext);
					return;
					
				}
				
				mForgotPasswordTask = new ForgotPasswordTask();
				mForgotPasswordTask.execute();

			}
		});

	}

	private void initData() {
		
	}

	private void cancelTask() {
		// A task that is pending or already done is not cancelled here and stays referenced.
		if (mForgotPasswordTask != null && mForgotPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
			mForgotPasswordTask.cancel(true);
			mForgotPasswordTask = null;
		}
	}

	class ForgotPasswordTask extends AsyncTask<Void, Void, Boolean> {

		Business mBusiness = new Business();

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The field is cleared after a cancel, so it no longer points at a dead task.
			mForgotPasswordTask = null;

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Both EditText values are read when the background work starts, not when OK was
			// tapped.
			return mEngine.getForgotPassword(mCompanyText.getText().toString(), 
														mEmployeeText.getText().toString());

		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();
			// If checkLoginState returns false, neither the success path nor the failure toast
			// runs.
			if (checkLoginState()) {
				if (result) {
					((Activity) mContext).finish();
					showToast(R.string.forgot_password_succeed, mContext);
				} else {
					// The failure text is the fail string followed by the preference stored under
					// "cause", with "" as the default. For example, if "cause" is missing, the
					// toast shows only the fail string.
					PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
					showToast(getString(R.string.forgot_password_fail) 
							+ preferences.getString("cause", ""), mContext);
				}
				
			}

		}

	}
}
