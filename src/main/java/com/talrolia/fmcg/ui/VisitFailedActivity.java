/*
 * Collects a reason why a shop visit failed, typed or dictated through a speech recognizer dialog,
 * and records it for the plan and customer IDs passed in the intent. The text watcher keeps a
 * remaining-characters counter and shows the Done button only while there is text. On Done,
 * execSubmit validates the text. Offline it stores the reason locally as not submitted. Online it
 * runs SubmitTask to send it through FmcgEngine and, on success, stores it locally as submitted.
 * Both offline saving and a successful submit finish with RESULT_OK. Leaving the screen cancels a
 * running submit.
 */
package com.talrolia.fmcg.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.ArrayList;

/**
 * 拜访失败
 */
public class VisitFailedActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, RecognizerDialogListener {

	private EditText mEditText;
	private String mContent;
	private TextView mCount;
	/**
	 * Limit checked against trimmed length on submit; the counter uses untrimmed length.
	 */
	private final int maxNotesEnterNumber = 256;
	private Button mBtnBack, mDone;
	private TextView mTitle;
	private FmcgDBUtils mFmcgDB;
	private SubmitTask mSubmitTask;
	/**
	 * Both default to 0 when the intent lacks "param_plan_id" or "param_customer_id".
	 */
	private long mPlanId, mShopId;
	private User mUser;
	private View mRecordBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intiView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(this);
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.ll_bg);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.ll_head);
		mDone.setBackgroundResource(R.drawable.fmcg_btn_finish);
		mDone.setTextColor(Color.WHITE);
		// Types 0, 1 and 2 select dark, white and blue themes; any other value leaves the layout's
		// own backgrounds.
		int setUIType = setUIType();
		if (setUIType == 0) {
			ll.setBackgroundResource(R.drawable.main_bg);
			rl.setBackgroundResource(R.drawable.top);
			mTitle.setTextColor(getResources().getColor(R.color.white));
		} else if (setUIType == 1) {
			ll.setBackgroundResource(R.drawable.main_bg_white);
			rl.setBackgroundResource(R.drawable.top_white);
			mTitle.setTextColor(getResources().getColor(R.color.black));
		} else if (setUIType == 2) {
			ll.setBackgroundResource(R.drawable.main_bg_blue);
			rl.setBackgroundResource(R.drawable.top_blue);
			mTitle.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A running submit is cancelled whenever the screen pauses, so its result is never saved
		// or reported.
		cancelTask();
	}

	/** 初始化视图 **/
	private void intiView() {
		setContentView(R.layout.fmcg_visit_faile);
		mCount = (TextView) findViewById(R.id.tv_conut);
		mCount.setText(String.valueOf(maxNotesEnterNumber));
		mEditText = (EditText) findViewById(R.id.et_input_content);
		mEditText.addTextChangedListener(this);

		mBtnBack = (Button) findViewById(R.id.back_btn);
		mBtnBack.setOnClickListener(this);

		mDone = (Button) findViewById(R.id.down_text_btn);
		mDone.setOnClickListener(this);
		// Hidden until onTextChanged sees at least one character.
		mDone.setVisibility(View.GONE);
		mDone.setText(R.string.done);

		View btnView = findViewById(R.id.down_img_btn);
		btnView.setVisibility(View.GONE);

		mTitle = (TextView) findViewById(R.id.listType);
		mTitle.setText(R.string.fmcg_falie_cause);

		mRecordBtn = findViewById(R.id.iv_record);
		mRecordBtn.setOnClickListener(this);
		
		Intent intent = getIntent();
		mPlanId = intent.getLongExtra("param_plan_id", 0);
		mShopId = intent.getLongExtra("param_customer_id", 0);
		
		mFmcgDB = FmcgDBUtils.getInstance(this);
		
		mEngine = TalkEngine.getInstance();
		mUser = mEngine.getUser();
	}
	/**隐藏输入法**/
	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			hideSoftInput();
			finish();
			break;
		case R.id.down_text_btn:
			hideSoftInput();
			execSubmit();
			break;
		case R.id.iv_record:
			showIatDialog(mEditText);
			break;
		default:
			break;
		}
	}
	
	private void execSubmit() {
		mContent = mEditText.getText().toString();
		if (mContent == null || mContent.trim().length() == 0) {
			// 原因不能为空
			showToast(R.string.fmcg_input_cause, this);
		} else if (mContent != null && mContent.trim().length() > 256) {
			// 不能超过256个字
			showToast(R.string.fmcg_input_cause_more, this);
		} else {
			if (!HttpUtil.isNetWorkConnected(mContext)) {
				// Offline, the reason is saved with the submitted flag false; even if saving fails
				// and a toast appears, the screen still returns RESULT_OK.
				if (!mFmcgDB.saveVisitInfo(mPlanId, mShopId, mContent, false)) {
					showToast(R.string.fmcg_save_faile, mContext);
				}
				setResult(RESULT_OK);
				finish();
				
			} else if (!isRunning(mSubmitTask)) {
				mSubmitTask = new SubmitTask();
				mSubmitTask.execute();
			}
		}
	}

	private void cancelTask() {
		if (mSubmitTask != null
				&& mSubmitTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSubmitTask.cancel(true);
			// Cleared only after cancelling a running task; a finished task stays referenced until
			// the next submit replaces it.
			mSubmitTask = null;
		}
	}
	
	/**
	 * Sends the reason on a background thread while a progress dialog is shown, then handles the
	 * outcome on the UI thread.
	 */
	private class SubmitTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.submitting, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			FmcgEngine engine = FmcgEngine.getInstance(mContext);
			return engine.visitFaile(mUser.getVasCompanyId(),
					Constants.userId, mShopId, mPlanId, mContent);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();
			if (result) {
				// 提交成功
				showToast(R.string.setting_callback_success, mContext);
				// Local copy is saved with the submitted flag true only after the server accepted
				// it; on failure nothing is stored and the screen stays open for retry.
				mFmcgDB.saveVisitInfo(mPlanId, mShopId, mContent, result);
				setResult(RESULT_OK);
				finish();
			} else {
				// 提交失败
				showToast(R.string.fail_feedback, mContext);
			}
		}

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.toString() != null) {
			int length = s.toString().length();
			// Remaining characters, e.g. 300 typed gives -44, which turns the counter red.
			int nubber = maxNotesEnterNumber - length;
			mCount.setText(String.valueOf(nubber));
			if (length > 0) {
				mDone.setVisibility(View.VISIBLE);
			} else {
				mDone.setVisibility(View.GONE);
			}
			if (nubber >= 0) {
				mCount.setTextColor(Color.BLACK);
			} else {
				mCount.setTextColor(Color.RED);
			}
		} else {
			// Null input is treated like empty text.
			mDone.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onEnd(SpeechError speechError) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results,
			boolean isLastResult) {

		StringBuilder builder = new StringBuilder();
		// Recognizer fragments are joined in order with no separator before being put into the
		// edit box.
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		refreshEditAfterRecord(mEditText, builder.toString());
	}

}
