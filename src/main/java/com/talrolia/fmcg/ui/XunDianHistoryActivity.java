/*
 * Shows the current user's history records as a paged, searchable list fetched from
 * mEngine.getHistoryList, filtered by the static time-range type and the search text. QueryTask
 * always reloads the first 20 rows into a fresh mHistoryList, and MoreRefreshTask appends the next
 * window given by mStart and mEnd. The two tasks share mHistoryList, the paging counters and
 * searchSubject, and refreshUI hands the list to the adapter. A first query runs from onCreate,
 * and others run on pull-to-refresh, load-more, the search or clear buttons, or the update
 * broadcast. Speech recognition results are appended to the search box.
 */
package com.talrolia.fmcg.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.widget.PullToRefreshListView;
import com.talrolia.fmcg.adapter.XunDianHistoryAdapter;
import com.talrolia.fmcg.model.XunDianHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XunDianHistoryActivity extends BaseActivity implements
		RecognizerDialogListener {
	private static final String TAG = XunDianHistoryActivity.class
			.getSimpleName();

	private PullToRefreshListView mListView;
	private XunDianHistoryAdapter adapter;
	private TextView mNoDataText, mTitleText;
	private LinearLayout mHintView;
	private Button mBack_btn, mSearch_btn;
	private RelativeLayout headLayout, mSearchBar;
	private ImageView mVoice_icon, mClear_icon;// 输入框后面的清除按钮和语音按钮
	private EditText mSerach_et;

	private int sum = 0;
	private String searchSubject;
	/**
	 * mTotalCount starts at -1 and initPageData sets it back to -1; curSelectIndex is only read
	 * and written through its getter and setter.
	 */
	private int mTotalCount = -1, curSelectIndex;
	private boolean mGetMore;
	private MoreRefreshTask mMoreRefreshTask;
	private QueryTask mQueryTask;
	/**
	 * QueryTask replaces this list and MoreRefreshTask appends to it, both on a background thread;
	 * the adapter only sees the current list after refreshUI.
	 */
	private List<XunDianHistory> mHistoryList;
	/**
	 * Action that refreshReceiver listens for; the receiver is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public final static String BROADCASE_CHECK_DATA_UPDATE_XUNDIAN = "xundian_check_data_update";
	// 1表示本周，2表示近10天，3表示近一个月
	public final static int QUERY_TIME_TYPE_WEEK = 1;
	public final static int QUERY_TIME_TYPE_TEN = 2;
	public final static int QUERY_TIME_TYPE_MONTH = 3;
	/**
	 * Static, so every instance shares it; initData resets it to QUERY_TIME_TYPE_WEEK, and both
	 * tasks pass it to the engine.
	 */
	public static int QUERY_TIME_TYPE;
	/**
	 * These are separate from mStart and mEnd, which are the counters the paging tasks read and
	 * advance.
	 */
	protected int start = 0;
	protected int end = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because initMoreText adds its footer to mListView; that footer
		// is added before initData sets the adapter, which older ListView versions require.
		initView();
		initMoreText();
		initData();

		IntentFilter filter = new IntentFilter(BROADCASE_CHECK_DATA_UPDATE_XUNDIAN);
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Cancels running tasks before teardown so they skip onPostExecute, which would otherwise
		// touch views of a destroyed activity.
		cancelTask();
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "巡店历史(1-12-4)");
		setUI(mContext);
		// Theme index picks the back button drawable and the text colours; any value other than 0,
		// 1 or 2 leaves them as they are, and each branch only acts when mBack_btn is set.
		switch (setUIType()) {
		case 0:
			if (mBack_btn != null) {
				mBack_btn.setBackgroundResource(R.drawable.fanhui_btn);
				mBack_btn.setTextColor(this.getResources().getColor(R.color.white));
				mTitleText.setTextColor(this.getResources().getColor(R.color.white));
			}
			break;
		case 1:
			if (mBack_btn != null) {
				mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_white);
				mBack_btn.setTextColor(this.getResources().getColor(R.color.black));
				mTitleText.setTextColor(this.getResources().getColor(R.color.black));
			}
			break;
		case 2:
			if (mBack_btn != null) {
				mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_blue);
				mBack_btn.setTextColor(this.getResources().getColor(R.color.white));
				mTitleText.setTextColor(this.getResources().getColor(R.color.white));
			}
			break;

		}
	}

	@Override
	protected void onPause() {
		Mofang.onPause(this);
		super.onPause();
	}

	private void initView() {
		setContentView(R.layout.fmcg_history_list);

		mListView = (PullToRefreshListView) findViewById(R.id.oa_list_view);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull always restarts paging at row 1; when offline, the list is emptied and
				// the offline hint replaces it instead of querying.
				mStart = 1;
				if (!HttpUtil.isNetWorkConnected(mContext)) {
					mHistoryList.clear();
					mHistoryList = new ArrayList<XunDianHistory>();
					initHintView(true);
					showToast(R.string.network_disconnected, mContext);
				} else {
					// The isRunning guard keeps two QueryTasks from replacing mHistoryList at the
					// same time.
					if (!isRunning(mQueryTask)) {
						mQueryTask = new QueryTask();
						mQueryTask.execute();
					}
				}
			}
		});
		mListView.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener() {
			@Override
			public void OnLoadMore() {
				// Going offline during load-more is handled like a refresh: paging resets and the
				// offline hint is shown.
				if (!HttpUtil.isNetWorkConnected(mContext)) {
					mStart = 1;
					mHistoryList.clear();
					mHistoryList = new ArrayList<XunDianHistory>();
					initHintView(true);
					showToast(R.string.network_disconnected, mContext);
				} else {
					if (!isRunning(mMoreRefreshTask)) {
						mMoreRefreshTask = new MoreRefreshTask();
						mMoreRefreshTask.execute();
					}
				}
			}
		});
		mHintView = (LinearLayout) findViewById(R.id.hint_layout);
		mHintView.setVisibility(View.GONE);
		mNoDataText = (TextView) findViewById(R.id.tv_hint);

		mSerach_et = (EditText) findViewById(R.id.serach_edittext);
		mSerach_et.setHint(getResources().getString(R.string.fmcg_history_search_input));
		mClear_icon = (ImageView) findViewById(R.id.client_clear_btn);
		mVoice_icon = (ImageView) findViewById(R.id.voice_btn);
		mVoice_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mofang.onEvent(((XunDianHistoryActivity) mContext), "vioce_1_12_4");
				showIatDialog(mSerach_et);
			}
		});

		mSearch_btn = (Button) findViewById(R.id.search_btn);
		searchContact();

		mSearch_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mofang.onEvent((XunDianHistoryActivity) mContext, "search_1_12_4");
				// The box text becomes the engine filter, and only the first page is reloaded.
				searchSubject = mSerach_et.getText().toString();
				getListData();
			}
		});

		mClear_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClear_icon.setVisibility(View.GONE);
				// Emptying the box fires the text watcher, which swaps the clear icon back to the
				// voice icon; the empty searchSubject then reloads the list with no text filter.
				mSerach_et.setText("");
				searchSubject = mSerach_et.getText().toString();
				getListData();
			}
		});

		initHintView(mListView.getCount() == 0);
	}

	private void initData() {
		adapter = new XunDianHistoryAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemClickLis);

		searchSubject = "";
		QUERY_TIME_TYPE = QUERY_TIME_TYPE_WEEK;
		mStart = 1;
		getListData();
	}

	/**
	 * QueryTask calls this after every first-page load, before it decides whether a footer is
	 * needed.
	 */
	public void initPageData() {
		removeMoreBtn();
		mTotalCount = -1;
		mGetMore = false;
	}

	private void removeMoreBtn() {
		// The footer is removed only when a view with the moreText id is found inside the list.
		TextView text = (TextView) mListView.findViewById(R.id.moreText);
		if (text != null) {
			mListView.removeFooterView(mMoreLayout);
		}
	}

	private void initMoreText() {
		mMoreLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_more, null);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
		mListView.addFooterView(mMoreLayout);
	}

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Offline, the current rows are dropped and the offline hint shown; online, paging
			// restarts at 1 and the first page is queried again.
			if (!HttpUtil.isNetWorkConnected(mContext)) {
				mStart = 1;
				if (!CommonUtil.isEmpty(mHistoryList)) {
					mHistoryList.clear();
				}
				initHintView(true);
				showToast(R.string.network_disconnected, mContext);
			} else {
				boolean isCycle = intent.getBooleanExtra("cycle", false);
				mListView.updateLoadMoreViewState(0);
				// When the "cycle" extra is true, rows the adapter already holds are cleared
				// before the reload returns.
				if (isCycle && mHistoryList != null) {
					mHistoryList.clear();
				}
				mListView.updateLoadMoreViewState(0);
				mStart = 1;
				getListData();
			}
		}
	};

	private void searchContact() {
		mSerach_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				// Exactly one of the two icons is visible: the clear icon while the box has text,
				// the voice icon while it is empty.
				if (text != null && text.length() > 0) {
					mVoice_icon.setVisibility(View.GONE);
					mClear_icon.setVisibility(View.VISIBLE);
				} else {
					mVoice_icon.setVisibility(View.VISIBLE);
					mClear_icon.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Taps on rows are ignored.
	 */
	private AdapterView.OnItemClickListener onItemClickLis = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	private void getListData() {
		// Offline, only a toast is shown and the list on screen is kept.
		if (!HttpUtil.isNetWorkConnected(mContext)) {
			showToast(R.string.network_disconnected, mContext);
		} else {
			if (!isRunning(mQueryTask)) {
				mQueryTask = new QueryTask();
				mQueryTask.execute();
			}
		}
	}

	/**
	 * Loads rows mStart..mEnd and appends them. If QueryTask left 21..40 and the engine total is
	 * 35, onPostExecute moves to 41..60; since 41 > 35, load-more ends and the footer is removed.
	 */
	private class MoreRefreshTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			if (!HttpUtil.isNetWorkConnected(mContext)) {
				showToast(R.string.network_disconnected, mContext);
				// Cancelling here skips doInBackground, and onCancelled runs in place of
				// onPostExecute.
				cancel(true);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			List<XunDianHistory> returnList = mEngine.getHistoryList(mEngine.getUser()
					.getVasUserId(), QUERY_TIME_TYPE, searchSubject, mStart, mEnd);
			if (returnList != null) {
				mHistoryList.addAll(returnList);
			}
			// Unlike QueryTask, this returns the engine's total count, which onPostExecute
			// compares with the next start row.
			return mEngine.getTotalCount();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On a failed login check the spinner stops, but the rows are not shown and the window
			// does not advance.
			if (!checkLoginState()) {
				mListView.onLoadMoreComplete(false);
				return;
			}
			refreshUI();
			// The window advances by 20 rows, e.g. 21..40 becomes 41..60.
			mStart += 20;
			mEnd = mStart + 20 - 1;
			if (mStart > result.intValue()) {
				mListView.onLoadMoreComplete(true);
				mListView.removeFooterView();
			} else {
				mListView.onLoadMoreComplete(false);
			}
		}
	}

	/**
	 * Always requests rows 1..20 and returns how many came back, not the total count; a full page
	 * of 20 is taken to mean more rows may exist.
	 */
	private class QueryTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, getParent(), this);
		}

		@Override
		public Integer doInBackground(Void... params) {
			// A new list is built on the background thread, so the adapter keeps showing the old
			// rows until refreshUI runs.
			mHistoryList = new ArrayList<XunDianHistory>();
			List<XunDianHistory> tempList = mEngine.getHistoryList(mEngine.getUser()
					.getVasUserId(), QUERY_TIME_TYPE, searchSubject, 1, 20);
			int cnt = 0;
			if (tempList != null) {
				cnt = tempList.size();
				mHistoryList.addAll(tempList);
			}
			return cnt;
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeLoadingDialog();

			if (!checkLoginState()) {
				mListView.onRefreshComplete();
				return;
			}
			initPageData();

			// With 20 rows, the next window is 21..40 and load-more is enabled; with fewer, this
			// was the last page and the footer goes.
			if (result == 20) {
				mStart = 21;
				mEnd = mStart + 20 - 1;
				mListView.addFooterView();
				mListView.onLoadMoreComplete(false);
			} else {
				mListView.removeFooterView();
			}
			// Zero rows show the no-data hint in place of the list.
			initHintView(result == 0 ? true : false);

			refreshUI();
			// The refresh label is stamped with the local time of this load.
			mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
					+ new Date().toLocaleString());
		}
	}

	private void initHintView(boolean isHint) {
		// The hint view and the list are never visible together; the message and icon depend on
		// connectivity at the moment of the call.
		mHintView.setVisibility(isHint ? View.VISIBLE : View.GONE);
		mListView.setVisibility(isHint ? View.GONE : View.VISIBLE);

		ImageView img = (ImageView) findViewById(R.id.im_hint);

		if (isHint) {
			if (HttpUtil.isNetWorkConnected(mContext)) {
				mNoDataText.setText(getResources().getString(R.string.fmcg_no_histories));
				img.setBackgroundResource(R.drawable.icn_nodata);
			} else {
				mNoDataText.setText(getResources().getString(R.string.offline_hint));
				img.setBackgroundResource(R.drawable.icn_offline);
			}
		}
	}

	/**
	 * Passes the current mHistoryList reference to the adapter; it runs only from onPostExecute,
	 * on the UI thread.
	 */
	private void refreshUI() {
		mListView.onRefreshComplete();
		adapter.setData(mHistoryList);
		adapter.notifyDataSetChanged();
	}

	public void cancelTask() {
		// Only tasks in RUNNING state are cancelled and dropped; a PENDING task is left as it is.
		if (mQueryTask != null && mQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
			mQueryTask.cancel(true);
			mQueryTask = null;
		}
		if (mMoreRefreshTask != null
				&& mMoreRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMoreRefreshTask.cancel(true);
			mMoreRefreshTask = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity explicitly and is still passed on to the superclass.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public int getCurSelectIndex() {
		return curSelectIndex;
	}

	public void setCurSelectIndex(int curSelectIndex) {
		this.curSelectIndex = curSelectIndex;
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		builder.append(mSerach_et.getText().toString());
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		String edtStr = builder.toString();
		// Full-width commas and full-width periods are both stripped.
		if (edtStr.indexOf("，") > -1) {
			edtStr = edtStr.replace("，", "");
		}
		if (edtStr.indexOf("。") > -1) {
			edtStr = edtStr.replace("。", "");
		}
		if (edtStr.length() > 20) {
			edtStr = edtStr.substring(0, 20);
		}
		mSerach_et.setText(edtStr);
		mSerach_et.setSelection(edtStr.length());
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}
}
