/*
 * Lets the user type a subject and pick one of three tabs, then returns both to the calling
 * activity as the result intent. onClick keeps optType and the tab highlighting in step. The
 * search button starts LoadIntentTask, which sets RESULT_OK with the query extras and then
 * finishes the screen. The return button finishes with RESULT_CANCELED instead. onPause cancels a
 * pending task and hides the keyboard, so no task finishes the screen after it has left the
 * foreground.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;

public class SearchDocActivity extends BaseActivity implements View.OnClickListener{
	private EditText subjectEditTxt;
	private Button returnBtn;
	private Button draft;
	private Button waiting;
	private Button all;
	private Button searchBtn;
	/**
	 * Tab chosen for the query: 1 for draft, 2 for waiting, 3 for all. It starts at 1 to match the
	 * draft tab, which initView shows as selected.
	 */
	private int optType = 1;
	
	/**
	 * Kept so loadIntent can refuse a second start and cancelTask can stop a running task.
	 */
	private LoadIntentTask mLoadIntentTask;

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

	@Override
	protected void onPause() {
		cancelTask();
		hideSoft();
		super.onPause();
	}

	private void hideSoft(){
		hideSoftKeyWord(subjectEditTxt);
	}
	
	private void initView() {
		setContentView(R.layout.doc_search);
		subjectEditTxt = (EditText) findViewById(R.id.search_subject_edit);
		returnBtn = (Button) findViewById(R.id.doc_search_return);
		
		draft = (Button) findViewById(R.id.search_draft);
		// Draft starts out selected, with white text, which matches optType's default of 1.
		draft.setTextColor(Color.WHITE);
		waiting = (Button) findViewById(R.id.search_waiting);
		all = (Button) findViewById(R.id.search_all);
		
		searchBtn = (Button) findViewById(R.id.search_btn);
		
		returnBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		draft.setOnClickListener(this);
		waiting.setOnClickListener(this);
		all.setOnClickListener(this);
	}

	private void initData() {

	}

	public void onClick(View v) {
		if (v == returnBtn) {
			setResult(RESULT_CANCELED);
			finish();
		}else if(v == draft){
			// Each tab branch sets optType, gives its own tab the pressed drawable and white text,
			// and resets the other two tabs to their normal drawable and black text.
			optType = 1;
			draft.setBackgroundResource(R.drawable.btn_tab_press_left);
			draft.setTextColor(Color.WHITE);
			waiting.setBackgroundResource(R.drawable.tab_btn_middle_bg);
			waiting.setTextColor(Color.BLACK);
			all.setBackgroundResource(R.drawable.tab_btn_right_bg);
			all.setTextColor(Color.BLACK);
		}else if(v == waiting){
			optType = 2;
			draft.setBackgroundResource(R.drawable.btn_tab_left);
			draft.setTextColor(Color.BLACK);
			waiting.setBackgroundResource(R.drawable.btn_tab_press_middle);
			waiting.setTextColor(Color.WHITE);
			all.setBackgroundResource(R.drawable.tab_btn_right_bg);
			all.setTextColor(Color.BLACK);
		}else if(v == all){
			optType = 3;
			draft.setBackgroundResource(R.drawable.btn_tab_left);
			draft.setTextColor(Color.BLACK);
			waiting.setBackgroundResource(R.drawable.tab_btn_middle_bg);
			waiting.setTextColor(Color.BLACK);
			all.setBackgroundResource(R.drawable.btn_tab_press_right);
			all.setTextColor(Color.WHITE);
		}else if(v == searchBtn){
			loadIntent();
		}
	}
	
	private class LoadIntentTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			showLoading(this);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The subject goes under DOC_QUERY_PARAM[1] and the tab code under DOC_QUERY_PARAM[0].
			// Only the result is set here; onPostExecute finishes the activity, so the caller
			// receives it.
			String subject = subjectEditTxt.getText().toString();
			Intent i = new Intent();
			i.putExtra(Constants.DOC_QUERY_PARAM[1], subject);
			i.putExtra(Constants.DOC_QUERY_PARAM[0], optType);
			setResult(RESULT_OK, i);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeLoading();
			finish();
			super.onPostExecute(result);
		}
		
	}
	
	private void loadIntent(){
		// Keeps repeated taps from starting a second task while one is still running.
		if(!isRunning(mLoadIntentTask)){
			mLoadIntentTask = new LoadIntentTask();
			mLoadIntentTask.execute();
		}
	}
	
	private void cancelTask(){
		if(isRunning(mLoadIntentTask)){
			mLoadIntentTask.cancel(true);
			// Clearing the field lets loadIntent start afresh. Closing the loading view undoes the
			// showLoading from onPreExecute, because a cancelled AsyncTask never reaches
			// onPostExecute.
			mLoadIntentTask = null;
			closeLoading();
		}
	}
}
