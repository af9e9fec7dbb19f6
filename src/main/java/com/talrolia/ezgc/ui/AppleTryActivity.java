/*
 * Collects a name, phone, company field and optional email for a trial request and submits them in
 * a background task. The OK handler checks the fields in order and starts TryUserTask only when
 * they pass. The task shows a progress dialog, calls TalkEngine.tryUse with the four texts, then
 * on success opens LoginActivity and closes this screen, or on failure shows a message ending with
 * a stored cause.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.utils.PreferencesUtil;

import java.util.regex.Pattern;

public class AppleTryActivity extends BaseActivity {
	private TextView mNameText;
	private TextView mPhoneText;
	private EditText mNameEdit;
	private EditText mPhoneEdit;
	private EditText mBusinessEdit;
	private EditText mEmailEdit;

	private Button mBackBtn;
	private Button mOkBtn;
	private TryUserTask mTryUserTask;
	/**
	 * Set to this activity in initView, which runs before onResume passes it to setUI.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();

		setUI(mContext);

	}

	private void initView() {
		setContentView(R.layout.apple_try);
		mContext = this;

		mBackBtn = (Button) findViewById(R.id.group_members_back);
		mOkBtn = (Button) findViewById(R.id.forgot_password_succes_btn);

		mNameText = (TextView) findViewById(R.id.apple_try_name_text);
		mPhoneText = (TextView) findViewById(R.id.apple_try_phone_text);
		

		mNameEdit = (EditText) findViewById(R.id.apple_try_name_edit);
		mPhoneEdit = (EditText) findViewById(R.id.apple_try_phone_edit);
		mBusinessEdit = (EditText) findViewById(R.id.apple_try_business_edit);
		mEmailEdit = (EditText) findViewById(R.id.apple_try_email_edit);

		/**
		 * 返回
		 */
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((Activity) mContext).finish();

			}
		});

		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Name is checked first, then phone; the first empty one shows its toast and
				// nothing is sent.
				if (mNameEdit.getText().toString() == null
						|| mNameEdit.getText().toString().length() < 1) {
					showToast(R.string.apple_try_name_null, mContext);
				} else {
					if (mPhoneEdit.getText().toString() == null
							|| mPhoneEdit.getText().toString().length() < 1) {
						showToast(R.string.apple_try_phone_null, mContext);
					} else {
						// Email is optional: an empty field submits at once, and only a non-empty
						// one is checked against the pattern.
						if (mEmailEdit.getText().toString() == null
								|| mEmailEdit.getText().toString().length() < 1) {
							mTryUserTask = new TryUserTask();
							mTryUserTask.execute();
						} else {
							Pattern emailPattern = Pattern
									.compile("^\\w{0}$|^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
							if (emailPattern.matcher(
									mEmailEdit.getText().toString()).matches()) {
								mTryUserTask = new TryUserTask();
								mTryUserTask.execute();
							} else {
								showToast(R.string.linkman_proving_email,
										mContext);
							}
						}
					}
				}
			}
		});

	}

	private void initData() {

	}

	/**
	 * 申请试用的异步线程
	 * */
	class TryUserTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Shown before the background call and closed first in onPostExecute, whatever the
			// result.
			showProgressDialog(R.string.apple_try_ing, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			boolean isTry;
			TalkEngine mEngine = TalkEngine.getInstance(mContext);
			// Sends the four field texts, email possibly empty; the boolean result drives
			// onPostExecute.
			isTry = mEngine.tryUse(mNameEdit.getText().toString(), mPhoneEdit
					.getText().toString(), mBusinessEdit.getText().toString(),
					mEmailEdit.getText().toString());

			return isTry;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();
			PreferencesUtil preferences = PreferencesUtil
					.getInstance(mContext);
			if (result) {
				showToast(R.string.apple_try_success, mContext);
				// On success the login screen opens and this one finishes, so back does not return
				// to the form.
				intentNewActivity(mContext, LoginActivity.class);
				finish();
			} else {
				// The failure message appends the "cause" preference, or nothing when none is
				// stored.
				showToast(
						getString(R.string.apple_try_fail)
								+ preferences.getString("cause", ""), mContext);
			}
		}
	}

}
