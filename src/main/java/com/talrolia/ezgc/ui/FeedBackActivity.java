/*
 * Lets the user type feedback text and submit it in the background, then closes the screen when
 * the submit succeeds. onCreate builds the views and attaches the click handlers. The Done handler
 * checks for a network connection and for non-blank text, then starts a SubmitTask. That task
 * hands the captured text to mEngine and reports the result through a toast. onResume colours the
 * title bar for the current UI type, and onPause cancels a submit that is still running.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.HttpUtil;

public class FeedBackActivity extends BaseActivity{
	/**反馈内容*/
	private EditText mContent_et;
	/**反馈内容*/
	private String mContent;
	/**反馈异步*/
	private SubmitTask mSubmitTask;
	
	/**标题*/
	private TextView mTitle_txt;
	/**完成按钮*/
	private Button mDone_btn;
	/**返回按钮*/
	private Button mBack_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so a UI type changed while the screen was hidden is applied
		// when the user returns.
		RelativeLayout rv_title = (RelativeLayout)findViewById(R.id.add_group_head);
		// Type 1 uses the _white drawables with black text, and types 0 and 2 use white text. Any
		// other value leaves the colours from the layout.
		switch (setUIType()) {
		case 0:
			rv_title.setBackgroundResource(R.drawable.top);
			mTitle_txt.setTextColor(getResources().getColor(R.color.white));
			mBack_btn.setBackgroundResource(R.drawable.fanhui_btn);
			mBack_btn.setTextColor(getResources().getColor(R.color.white));
			mDone_btn.setBackgroundResource(R.drawable.title_btn);
			mDone_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			rv_title.setBackgroundResource(R.drawable.top_white);
			mTitle_txt.setTextColor(getResources().getColor(R.color.black));
			mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBack_btn.setTextColor(getResources().getColor(R.color.black));
			mDone_btn.setBackgroundResource(R.drawable.title_btn_white);
			mDone_btn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			rv_title.setBackgroundResource(R.drawable.top_blue);
			mTitle_txt.setTextColor(getResources().getColor(R.color.white));
			mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBack_btn.setTextColor(getResources().getColor(R.color.white));
			mDone_btn.setBackgroundResource(R.drawable.title_btn_blue);
			mDone_btn.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		// Cancelling before leaving the screen means an interrupted submit never reaches
		// onPostExecute, so it shows no toast and does not call finish.
		cancelTask();
		super.onPause();
	}

	/**
	 * 初始化view
	 */
	private void initView(){
		setContentView(R.layout.single_input_text);
		mBack_btn = (Button)findViewById(R.id.add_group_return);
		mDone_btn = (Button)findViewById(R.id.add_group_complete);
		mTitle_txt = (TextView)findViewById(R.id.title);
		mTitle_txt.setText(R.string.feedback);
		mContent_et = (EditText)findViewById(R.id.input_content);
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		mBack_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		mDone_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is stored in a field because doInBackground reads mContent on another
				// thread rather than reading the EditText.
				mContent = mContent_et.getText().toString();
				if(!HttpUtil.isNetWorkConnected(mContext)){ // 无网络连接
					showToast(R.string.offlint_toast, mContext);
				}else{
					// The network check comes first, so an offline user sees the offline toast
					// even with empty text. Whitespace-only input such as "   " trims to length 0
					// and is rejected.
					if (mContent == null || mContent.trim().length() == 0) {
						showToast(R.string.input_feedback, mContext);
						return;
					}else{
						execSubmit();
					}
				}
			}
		});
	}
	/**
	 * 反馈
	 */
	private void execSubmit(){
		// A second tap while isRunning reports the current task active is ignored, so the same
		// feedback is not sent twice.
		if (!isRunning(mSubmitTask)) {
			mSubmitTask = new SubmitTask();
			mSubmitTask.execute();
		}
	}
	/**
	 * 取消异步
	 */
	private void cancelTask(){
		// Only a task in the RUNNING state is cancelled. A pending or finished task is left in the
		// field, where execSubmit's isRunning check decides what happens.
		if (mSubmitTask != null && mSubmitTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSubmitTask.cancel(true);
			mSubmitTask = null;
		}
	}
	
	private class SubmitTask extends AsyncTask<Void, Void, Void>{
		/**
		 * This stays false unless addFeedBack returns true. It is written on the background thread
		 * and read in onPostExecute, and AsyncTask orders those two steps.
		 */
		boolean success = false;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.submitting, mContext, this, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			success = mEngine.addFeedBack(mContent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			// When checkLoginState returns false, neither toast is shown and the screen stays
			// open.
			if (checkLoginState()) {
				if (success) {
					showToast(R.string.success_feedback, mContext);
					finish();
				}else {
					showToast(R.string.fail_feedback, mContext);
				}
			}
		}
	}
}
