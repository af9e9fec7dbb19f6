/*
 * Searches locally stored chat messages as the user types and hands the chosen message's day and
 * id back to the caller. initData opens a per-user SQLite database and reads the expected per-day
 * message counts from the intent. The text watcher starts SearchRecordTask, whose results fill
 * either the list or the no-result view. When the expected counts exceed what the database holds,
 * a footer or the more button starts LoadMoreRecordTask, which asks TalkEngine to fetch those days
 * again. Replies arrive by broadcast; the receiver tracks progress and reruns the search once
 * replies match the requests sent.
 */
package com.talrolia.ezgc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.SearchRecordAdapter;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.SearchUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private EditText mSearchEdit;

	private ImageView mClearIcon;

	private Button mCancelButton;

	private ListView mSearchListView;

	private SearchRecordAdapter mAdapter;

	private List<SearhRecordInfo> mSearchList;

	private SearchRecordTask mSearchRecordTask;

	private LinearLayout mNoResultView;
	
	private Button mMoreButton;
	
	/**
	 * Read from the group_type extra; the value TYPE_SYSTEM_GROUP makes load-more prefix the user
	 * mark with department_.
	 */
	private String mGroupType;
	
	private LinearLayout mFootView;
	
	/**
	 * Days from the dateList extra, matched by index with mCountList, which holds the expected
	 * message count for each day.
	 */
	private List<String> mDateList;
	
	private List<Integer> mCountList;
	
	/**
	 * Stays null when there is no SD card, or when opening fails with a disk I/O error.
	 */
	private SQLiteDatabase db;
	
	private DBUtils dbUtil;
	
	private LinearLayout mProgressLayout;
	
	private TextView mProgressText;
	
	private ProgressBar mProgressBar;
	
	/**
	 * mSendCount counts the fetch requests LoadMoreRecordTask issues, mRecCount counts the
	 * broadcast replies, and mProgress is their ratio as a percentage that is never lowered.
	 */
	private int mSendCount;

	private int mRecCount;
	
	private int mProgress;
	
	private TextView mNoRecordText;
	
	/**
	 * Trimmed text of the latest search; the watcher and SearchRecordTask compare against it to
	 * detect that the text changed.
	 */
	private String mSearch;
	
	private String markId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy, so replies are handled for the whole life
		// of the activity, including while it is paused.
		registerReceiver(mRecordMsgListReceiver, new IntentFilter("com.talrolia.silktalk.RECORD_MSG"));
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRecordMsgListReceiver);
		// Closes the database opened in initData; the null check covers the cases where it was
		// never opened.
		if(db != null){
			db.close();
		}
		super.onDestroy();
	}
	
	private void initView() {
		setContentView(R.layout.search_record_layout);

		mSearchEdit = (EditText) findViewById(R.id.serach_record_edittext);
		mSearchEdit.addTextChangedListener(mTextWatcher);

		mClearIcon = (ImageView) findViewById(R.id.record_client_clear_btn);
		mClearIcon.setOnClickListener(mOnClickListener);

		mCancelButton = (Button) findViewById(R.id.search_record_btn);
		mCancelButton.setOnClickListener(mOnClickListener);

		mSearchListView = (ListView) findViewById(R.id.search_result_list);
		mSearchListView.setOnItemClickListener(this);
		
		// The footer button is built in code and stays hidden until controlFooterView finds fewer
		// stored messages than expected.
		mFootView = new LinearLayout(this);
		final Button button = new Button(this);
		button.setText(getString(R.string.record_list_search_button));
		button.setTextSize(20);
		button.setTextColor(this.getResources().getColor(R.color.blue));
		button.setOnClickListener(mMoreClickListener);
		mFootView.setPadding(15, 15, 15, 15);
		mFootView.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mSearchListView.addFooterView(mFootView);
		mFootView.setVisibility(View.GONE);
		
		mNoResultView = (LinearLayout) findViewById(R.id.no_result_layout);
		mNoResultView.setVisibility(View.GONE);
		
		mMoreButton = (Button) findViewById(R.id.record_more_button);
		mMoreButton.setOnClickListener(mOnClickListener);
		
		mNoRecordText = (TextView) findViewById(R.id.no_record_txt);
		
		mProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		mProgressLayout.setVisibility(View.GONE);
		mProgressBar = (ProgressBar) findViewById(R.id.load_progress);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressText = (TextView)findViewById(R.id.progress_text);
		// Shows 0% at first, because mProgress starts at zero.
		this.mProgressText.setText(this.getString(R.string.record_loading_more, new StringBuilder(String.valueOf(mProgress)).append("%").toString()));
	}

	private void initData() {
		if (mEngine == null) {
			mEngine = TalkEngine.getInstance(this);
		}

		dbUtil = mEngine.getDB();
		
		if(dbUtil.isSDCardExist()){
			markId = getIntent().getStringExtra("userMark");
			// Each user mark gets its own database file; for example, the mark abc opens abc.db.
			String dbName = markId + ".db";
			try{
			//连接本地数据库
			db = DBUtils.openOrCreateSDDatabase(dbName);
			}catch (SQLiteDiskIOException e) {
				showToast(R.string.sdcard_full, mContext);
			}
		}

		mGroupType = getIntent().getStringExtra("group_type");
		mDateList = getIntent().getStringArrayListExtra("dateList");
		mCountList = getIntent().getIntegerArrayListExtra("countList");
		
		mAdapter = new SearchRecordAdapter(this);
		mSearchList = new ArrayList<SearhRecordInfo>();

		// The adapter gets the empty list first, so the ListView has data before any search runs.
		mAdapter.setData(mSearchList);

		mSearchListView.setAdapter(mAdapter);
	}

	private void cleanSearch() {
		// Resetting mSearch to empty means the next non-blank text always differs from it and
		// starts a new search.
		mSearch = "";
		if (mSearchList != null) {
			mSearchList.clear();
		}

		mAdapter.notifyDataSetChanged();
		
		mNoResultView.setVisibility(View.GONE);
		mFootView.setVisibility(View.GONE);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Blank or whitespace-only text hides the clear icon and empties the results.
			// Otherwise a search runs only when the trimmed text has changed, so typing a trailing
			// space does not search again.
			if (s.length() == 0 || StringUtil.isEmpty(s.toString().trim())) {
				mClearIcon.setVisibility(View.GONE);

				cleanSearch();
			} else {
				mClearIcon.setVisibility(View.VISIBLE);
				
				if (!s.toString().trim().equals(mSearch)) {
					mSearch = s.toString().trim();
					onSearchRecordTask(mSearch);
				}
			}
		}

	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mClearIcon) {
				mSearchEdit.setText("");
				cleanSearch();
			} else if (v == mCancelButton) {
				cleanSearch();
				finish();
			} else if (v == mMoreButton){
				// Starts the fetch and shows the progress bar, which the receiver advances as
				// replies arrive.
				onLoadMoreRecordTask();
				mProgressLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/** 加载更多事件 */
	private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onLoadMoreRecordTask();
			mProgressLayout.setVisibility(View.VISIBLE);
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returns the message's chat day and id as extras and finishes with RESULT_OK.
		SearhRecordInfo info = mSearchList.get(position);
		String date = info.getMessage().getChatday();
		long msgId = info.getMessage().getId();

		Intent intent = new Intent();
		intent.putExtra("date", date);
		intent.putExtra("msgId", msgId);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void onSearchRecordTask(String search) {
		// While a search is running, a keystroke starts no new task here; that search runs again
		// for the newest text when it finishes.
		if (!isRunning(mSearchRecordTask)) {
			mSearchRecordTask = new SearchRecordTask();
			mSearchRecordTask.execute(search);
		}
	}
	
	private void controlFooterView(){
		// Sums the expected counts; for example, [5, 3] gives 8, and if the database holds only 6
		// messages the load-more footer is shown. Without a count list the footer is left as it
		// is.
		int count = 0;
		if(mCountList != null){
			for(int i = 0; i < mCountList.size(); i++){
				count += mCountList.get(i);
			}
			int sum = dbUtil.queryMessageCount(db);
			if(count > sum){
				mFootView.setVisibility(View.VISIBLE);
			}else{
				mFootView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Makes the same comparison as controlFooterView, but for the button in the no-result view,
	 * and it also hides the button when no count list was passed.
	 */
	private void showMoreButton(){
		int count = 0;
		if(mCountList != null){
			for(int i = 0; i < mCountList.size(); i++){
				count += mCountList.get(i);
			}
			int sum = dbUtil.queryMessageCount(db);
			if(count > sum){
				mMoreButton.setVisibility(View.VISIBLE);
			}else{
				mMoreButton.setVisibility(View.GONE);
			}
		}else{
			mMoreButton.setVisibility(View.GONE);
		}
	}

	private class SearchRecordTask extends
			AsyncTask<String, Void, List<SearhRecordInfo>> {
		private String mTaskSearch;

		@Override
		protected void onPreExecute() {
			// Captures the text this run searches for, so onPostExecute can tell whether the user
			// kept typing in the meantime.
			mTaskSearch = mSearch;
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected List<SearhRecordInfo> doInBackground(String... params) {
			// Loads messages from the database for the text, then SearchUtil.searchRecordList
			// turns them into display entries.
			List<Message> mMessageList = DBUtils.queryMessageList(db, params[0]);
			return SearchUtil.searchRecordList(mMessageList, params[0]);
		}

		@Override
		protected void onPostExecute(List<SearhRecordInfo> result) {
			closeProgressDialog();
			mProgressLayout.setVisibility(View.GONE);
			
			// The counters are reset so the next load-more starts its progress from zero.
			mRecCount = 0;
			mSendCount = 0;
			mProgress = 0;
			// The text changed while this search ran, so search again for the newest text (none
			// once it was cleared).
			if (!mTaskSearch.equals(mSearch)) {
				if (StringUtil.isNotEmpty(mSearch)) {
					mSearchRecordTask = new SearchRecordTask();
					mSearchRecordTask.execute(mSearch);
				}
				return;
			}
			
			mSearchList = result;

			// When there are hits, the list is shown and the footer is checked. When there are
			// none, the no-result view names the search text in red and offers the more button if
			// records seem to be missing.
			if (result != null && result.size() > 0) {
				mSearchListView.setVisibility(View.VISIBLE);
				
				controlFooterView();
				
				mNoResultView.setVisibility(View.GONE);
			
				mAdapter.setData(mSearchList);
				mAdapter.notifyDataSetChanged();
			} else {
				mSearchListView.setVisibility(View.GONE);
				mNoResultView.setVisibility(View.VISIBLE);
				
				showMoreButton();
				
				mNoRecordText.setText(Html.fromHtml(getString(R.string.record_no_search_result, "<font color = 'red'>" + mSearch +"</font>")));
				
			}
		}
	}

	/**
	 * Pairs a stored Message with the text shown for it in the result list; onItemClick reads the
	 * message's chat day and id.
	 */
	public static class SearhRecordInfo {

		private Message message;

		/** 显示内容 */
		private String showContent;

		public Message getMessage() {
			return message;
		}

		public void setMessage(Message message) {
			this.message = message;
		}

		public String getShowContent() {
			return showContent;
		}

		public void setShowContent(String showContent) {
			this.showContent = showContent;
		}
	}
	
	/** 加载更多记录任务 */
	private LoadMoreRecordTask mLoadMoreRecordTask;
	
	private void onLoadMoreRecordTask(){
		// Starts a load unless the online state code is 3 and a load is already running; with any
		// other state code, a new task starts even while one is running.
		if(Constants.onLine_states_code != 3 || !isRunning(mLoadMoreRecordTask)){
			mLoadMoreRecordTask = new LoadMoreRecordTask();
			mLoadMoreRecordTask.execute();
		}
	}
	
	private class LoadMoreRecordTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Without both lists there is nothing to compare, so no request is sent, and
			// onPostExecute hides the progress bar if mSendCount is zero.
			if(mDateList == null || mCountList == null){
				return null;
			}
			
			String userMark = "";
			// System groups are addressed as department_ followed by the mark, for example
			// department_abc; other groups use the mark itself.
			if("TYPE_SYSTEM_GROUP".equals(mGroupType)){
				userMark = "department_" + markId;
			}else{
				userMark = markId;
			}
			
			for(int i = 0; i < mDateList.size(); i++){
				String day = mDateList.get(i);
				List<Message> messages = dbUtil.queryMessages(db, day);
				
				// Only days that hold fewer messages than expected are refetched. Their local rows
				// are deleted first, then the engine is asked for the day, with the expected count
				// passed as a string.
				if(mCountList.get(i) > messages.size()){
					dbUtil.deleteMessages(db, day);
					
					// The request window is built from midnight of the day, with offsets 0 and -1
					// given to DateUtil.getSpaceDay and CST appended to both ends.
					String nowTime = day + " 00:00:00";
					String startTime = DateUtil.getSpaceDay(nowTime, "yyyy-MM-dd HH:mm:ss", 0) + " CST";
					String endTime = DateUtil.getSpaceDay(nowTime, "yyyy-MM-dd HH:mm:ss", -1) + " CST";
					// Each request raises mSendCount, the denominator the receiver uses for
					// progress.
					mSendCount++;
					mEngine.getRecordMsgList(userMark, startTime, endTime, 0, "" + mCountList.get(i), 2);
				}
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			// When no day needed refetching, no reply broadcast follows, so the progress bar is
			// hidden here.
			if(mSendCount <= 0){
				mProgressLayout.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
	
	/** 历史消息列表返回广播 */
	private BroadcastReceiver mRecordMsgListReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			closeProgressDialog();
			if(intent != null){
				// Only type 2 replies advance progress; 2 is the same value load-more passes as
				// the last request argument.
				int type = intent.getIntExtra("type", -1);
				switch(type){
					case 2:
						mRecCount ++;
						// Progress is replies over requests; for example, 1 of 4 gives 25 and 3 of
						// 4 gives 75. Float division keeps the ratio from truncating to 0 before
						// the multiply.
						int progress = (int)((float)mRecCount / (float)mSendCount * 100);
						if(mProgress < progress){
							mProgress = progress;
						}
						
						mProgressBar.setProgress(mProgress);
						mProgressText.setText(getString(R.string.record_loading_more, new StringBuilder(String.valueOf(mProgress)).append("%").toString()));
						// At 100% the search reruns with the current text so the refetched
						// messages appear, and the footer is hidden.
						if(mProgress == 100){
							onSearchRecordTask(mSearch);
							mFootView.setVisibility(View.GONE);
							showToast(R.string.record_load_success, SearchRecordActivity.this);
						}
						break;
				}
			}
		}
	};
}
