/*
 * Screen that takes the old password and the new one twice and checks them locally before anything
 * is sent. Only when the checks pass does it run ChangePasswordTask, which calls mEngine off the
 * main thread. On success the task shows a toast and closes the screen; on failure it shows a
 * toast and leaves the fields as typed.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolia.ezgc.R;

/**
 * Changes the user's password: the old one, and the new one twice (at least six characters);
 * the server checks the old one and that both new ones agree.
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;
	private ChangePasswordTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		((TextView) findViewById(R.id.chat_name)).setText(R.string.change_password);
		mOldPassword = (EditText) findViewById(R.id.old_password_edit);
		mNewPassword = (EditText) findViewById(R.id.new_password_edit);
		mConfirmPassword = (EditText) findViewById(R.id.confirm_password_edit);
		Button back = (Button) findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button sure = (Button) findViewById(R.id.sure_btn);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	/**
	 * The checks run in order and only the first failing one shows its toast. The second new
	 * password is only checked for being non-empty; it is not compared with the first here, only
	 * passed on with it.
	 */
	private void changePassword() {
		String oldPwd = mOldPassword.getText().toString();
		String firstPwd = mNewPassword.getText().toString();
		String secondPwd = mConfirmPassword.getText().toString();
		if (oldPwd.length() == 0) {
			showToast(R.string.not_blank_password, mContext);
		} else if (firstPwd.length() == 0 || secondPwd.length() == 0) {
			showToast(R.string.two_password_null, mContext);
		} else if (firstPwd.length() < 6) {
			showToast(R.string.new_password_lenght_six, mContext);
		} else if (!isRunning(mTask)) {
			mTask = new ChangePasswordTask(oldPwd, firstPwd, secondPwd);
			mTask.execute();
		}
	}

	private class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
		private String oldPwd;
		private String firstPwd;
		private String secondPwd;

		ChangePasswordTask(String oldPwd, String firstPwd, String secondPwd) {
			this.oldPwd = oldPwd;
			this.firstPwd = firstPwd;
			this.secondPwd = secondPwd;
		}

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return mEngine.getChangePassword(oldPwd, firstPwd, secondPwd);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading view is closed before the login check, so it goes away even when the
			// result is then dropped.
			closeLoading();
			if (!checkLoginState()) {
				return;
			}
			// Success finishes the activity; failure keeps it open so the user can correct the
			// input and tap again.
			if (result) {
				showToast(R.string.change_password_succes, mContext);
				finish();
			} else {
				showToast(R.string.change_password_fail, mContext);
			}
		}
	}
}
