/*
 * Shows sign-in records in a pull-to-refresh list, in one of two modes chosen by the "activity"
 * intent extra. When that extra equals FROM_ACTIVITY_RECORD, the screen covers the single day in
 * the "date" extra, adds a header with a sign-in button, and a tap returns the chosen record's id
 * as the activity result; in any other case it shows a window of CYCLE_TIME around now, and a tap
 * opens SignInfoCommentActivity. Three AsyncTasks query mEngine.getSignInHistoryList and share the
 * historys list: LoadHistoryTask replaces it, MoreRefreshTask appends older records and
 * PullRefreshTask prepends newer ones. After a successful login check, each then calls refreshUI,
 * which hands historys to the adapter. A broadcast can change the static employee and department
 * filters and trigger a reload.
 */
package com.talrolia.ezgc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.SignInHistoryAdapter;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignInHistoryActivity extends BaseActivity {
	public static final String BROADCASE_CHECK_DATA_UPDATE = "check_data_update";
	public static final String FROM_ACTIVITY_RECORD = "VisitRecordActivity";
	public static final String FROM_ACTIVITY_CRM = "CRMActivity";
	public static final String KEY_DATE = "date";
	public static final int RESULT_ACTIVITY_INTEREST = 1;
	public static final int RESULT_ACTIVITY_VISIT_RECORD = 2;
	/**
	 * Static, so every instance shares these filters; initData resets them, the broadcast receiver
	 * overwrites them, and every query passes them through.
	 */
	public static String mEmployeeId = "";
	public static String mDepartmentId = "";
	/**
	 * 31104000000 ms is 360 days (86,400,000 ms × 360); countEndDate uses it as the width of the
	 * query window.
	 */
	public static long CYCLE_TIME = 31104000000l;
	private String date;
	private Context mContext;
	private SignInHistoryAdapter mAdapter;
	private List<SignInHistory> historys;
	/**
	 * Set to 0 in record mode and 1 otherwise, and passed unchanged into each history query.
	 */
	private int isAll;
	private LoadHistoryTask mTask;
	private String mFrom;
	private Button mAddBtn;
	private PullToRefreshListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			// initData must run first: initView reads mFrom, mAdapter and date. getListData
			// follows initView because its result is drawn into mListView.
			initData();
			initView();
			getListData();
			// Registered here and unregistered in onDestroy, so the two calls must stay paired.
			registerReceiver(refreshReceiver, new IntentFilter(BROADCASE_CHECK_DATA_UPDATE));
			initHintView();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
		if(mAdapter != null){
			mAdapter.clear();
		}
		if(historys != null){
			historys.clear();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "签到历史(1-2-5-2)");
		setUI(mContext);
		// mFrom is never null because initData turns a missing extra into "". mAddBtn is created
		// only by initHeadView in record mode, so this styling must stay behind the same check.
		if (mFrom.equals(FROM_ACTIVITY_RECORD)) {
			switch (setUIType()) {
			case 0:
				mAddBtn.setBackgroundResource(R.drawable.title_btn);
				mAddBtn.setTextColor(getResources().getColor(R.color.white));
				break;
			case 1:
				mAddBtn.setBackgroundResource(R.drawable.title_btn_white);
				mAddBtn.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				mAddBtn.setBackgroundResource(R.drawable.title_btn_blue);
				mAddBtn.setTextColor(getResources().getColor(R.color.white));
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	private void initData() {
		mEmployeeId = "";
		mDepartmentId = "";
		mContext = this;
		String mActivity = getIntent().getStringExtra("activity");
		if (mActivity == null)
			mActivity = "";
		
		mFrom = mActivity;
		if (mFrom.equals(FROM_ACTIVITY_RECORD)) {
			date = getIntent().getStringExtra(KEY_DATE);
			isAll = 0;
			// In record mode the query's employee filter is fixed to the current user's id.
			mEmployeeId = mEngine.getUser().getVasUserId() + "";
			mAdapter = new SignInHistoryAdapter(mContext, true);
		} else {
			date = "";
			isAll = 1;
			mAdapter = new SignInHistoryAdapter(mContext, false);
		}

		historys = new ArrayList<SignInHistory>();

		// CYCLE_TIME is static and public, so it is restored to its initial value each time an
		// instance is created.
		CYCLE_TIME = 31104000000l;

	}

	private void initView() {
		setContentView(R.layout.sign_in_history);

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Each refresh builds a new task because an AsyncTask instance can be executed
				// only once.
				new PullRefreshTask().execute();
			}
		});
		mListView.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener() {

			@Override
			public void OnLoadMore() {

				new MoreRefreshTask().execute();
			}
		});

		// The header, with its back and sign-in buttons, is inserted as the first child of the
		// main layout only in record mode; the other mode relies on its hosting tab.
		if (mFrom.equals(FROM_ACTIVITY_RECORD)) {
			((LinearLayout) findViewById(R.id.main)).addView(initHeadView(), 0);
			mListView.setOnItemClickListener(itemClickListener);
		} else {
			mListView.setOnItemClickListener(itemClickListener2);
		}
	}
	
	private void initHintView(){
		// When offline, the list is hidden and the hint layout shows the offline text and icon
		// instead.
		if(!HttpUtil.isNetWorkConnected(mContext)){
			mListView.setVisibility(View.GONE);
			findViewById(R.id.hint_layout).setVisibility(View.VISIBLE);
			TextView tView = (TextView)findViewById(R.id.tv_hint);
			ImageView imageView = (ImageView)findViewById(R.id.im_hint);
			tView.setText(R.string.offline_hint);
			imageView.setBackgroundResource(R.drawable.icn_offline);
		}
	}

	private View initHeadView() {
		View head = LayoutInflater.from(mContext).inflate(R.layout.head, null);

		ImageView img = (ImageView) head.findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		
		View backBtn = head.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(click);
		TextView name = (TextView) head.findViewById(R.id.chat_name);
		 name.setText(R.string.sign_in_history);
		
		View imgBtn = head.findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		
		mAddBtn = (Button) head.findViewById(R.id.attendance_btn);
		mAddBtn.setOnClickListener(click);
		mAddBtn.setText(R.string.sign_in);

		 String d = DateUtil.getDate();

		// The sign-in button is visible only when the page's date equals today's date string from
		// DateUtil.getDate.
		if (!date.equals(d)) {
			mAddBtn.setVisibility(View.GONE);
		} else {
			mAddBtn.setVisibility(View.VISIBLE);
		}
		
		return head;

	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
					// An explicit RESULT_CANCELED is set only in record mode, where the caller
					// expects a result.
					if (mFrom.equals(FROM_ACTIVITY_RECORD)) {
						setResult(RESULT_CANCELED);
					}
					finish();
				break;
			case R.id.attendance_btn:
				Intent intent = new Intent(SignInHistoryActivity.this,
						InterestListActivity.class);
				intent.putExtra("is_to_show_head_layout",
						true);
				startActivityForResult(intent, RESULT_ACTIVITY_INTEREST);
				break;
			}
		}
	};

	/**
	 * In record mode the footer is always removed. Otherwise it is shown only when the latest
	 * fetch returned more than zero rows. The shared historys list is then handed to the adapter.
	 */
	public void refreshUI(int resultSize) {
		
		if(mFrom.equals(FROM_ACTIVITY_RECORD)){
			mListView.removeFooterView();
		}else{
			if (resultSize > 0) {
				mListView.addFooterView();
			} else {
				mListView.removeFooterView();
			}
		}
		
		
		mAdapter.setData(historys);
		mAdapter.notifyDataSetChanged();
	}

	private void getListData() {
		// Prevents overlapping initial loads, for example when a broadcast arrives while a load is
		// still running.
		if (!isRunning(mTask)) {
			mTask = new LoadHistoryTask();
			mTask.execute();
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// List positions are offset by one from historys, so the row at position 1 maps to
			// historys index 0.
			SignInHistory s = historys.get(position - 1);
			Intent intent = new Intent();
			intent.putExtra("id", s.getId());
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Mofang.onEvent((SignInHistoryActivity)mContext, "Comment_1_2_5_2");
			SignInHistory s = historys.get(position - 1);
			Intent intent = new Intent();
			intent.setClass(SignInHistoryActivity.this,
					SignInfoCommentActivity.class);
			intent.putExtra("id", s.getId());
			
			intent.putExtra("belongsPersonExt", s.getBelongsPersonExt());

			if (s.getBelongsPerson() != null) {
				intent.putExtra("belongsPersonName", s.getBelongsPerson()
						.getName());
				intent.putExtra("belongsPersonImg", s.getBelongsPerson()
						.getPhotoUrl());
				intent.putExtra("belongsPersonId", s.getBelongsPerson()
						.getId());
			}

			intent.putExtra("imgurl", s.getImgUrl());
			intent.putExtra("address", s.getAddress());
			intent.putExtra("content", s.getContent());
			intent.putExtra("time", s.getTime());
			intent.putExtra("lon", s.getLon());
			intent.putExtra("lat", s.getLat());
			intent.putExtra("name", s.getName());
			// recordTag is 1 when the record belongs to the current user and is linked, 0 when it
			// is theirs but unlinked, and -1 when it has no owner or another owner.
			if (s.getBelongsPerson() != null && mEngine.getUser().getVasUserId() == s.getBelongsPerson().getVasId()) {
				if (s.getIsLink()) {
					intent.putExtra("recordTag", 1);
				} else {
					intent.putExtra("recordTag", 0);
				}
			}else{
				intent.putExtra("recordTag", -1);
			}

			intent.putExtra("position", position - 1);
			startActivity(intent);
		}
	};

	private class LoadHistoryTask extends AsyncTask<Void, Void, Integer> {
		private List<SignInHistory> mResult;

		protected void onPreExecute() {
			if (mFrom.equals(FROM_ACTIVITY_RECORD)) {

				showLoadingDialog(R.string.loading, mContext, this);
			} else {

				// Outside record mode the dialog is attached to getParent(), the activity hosting
				// this one.
				showLoadingDialog(R.string.loading, getParent(), this);
			}
		};

		protected Integer doInBackground(Void... params) {
			// Default window: endTime is today at 23:59:59, and startTime is now minus CYCLE_TIME,
			// truncated to midnight of that day. In record mode both bounds are overwritten to
			// span only that day.
			String d = DateUtil.getDate();
			String endTime = d + " 23:59:59";
			String startTime = countEndDate(endTime, false);
			int filter = 1;
			if (mFrom.equals(FROM_ACTIVITY_RECORD)) {
				filter = 0;
				startTime = date + " 00:00:00";
				endTime = date + " 23:59:59";
			} else {
				long endMills = DateUtil.getTime(startTime,
						"yyyy-MM-dd kk:mm:ss");
				startTime = DateUtil.millSecond2String("yyyy-MM-dd", endMills)
						+ " 00:00:00";
			}

			// Arguments include offset 0 and page size 20, so at most one page is requested per
			// call.
			List<SignInHistory> temp = mEngine.getSignInHistoryList(mEngine
					.getUser().getVasUserId(), filter, "", isAll, 0, 20,
					startTime, endTime, mDepartmentId, mEmployeeId);

			mResult = temp;
			return temp.size();
		};

		protected void onCancelled() {
			super.onCancelled();
			closeLoadingDialog();
		};

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeLoadingDialog();
			// historys is replaced before the login check, so a failed check leaves the data
			// updated but the list not redrawn.
			historys.clear();
			historys.addAll(mResult);
			if (!checkLoginState()) {
				return;
			}
			refreshUI(result);
			if (result == 0) {
				Toast.makeText(mContext,
						getString(R.string.refresh_view_foot_over),
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	private class MoreRefreshTask extends AsyncTask<Void, Void, Integer> {
		private List<SignInHistory> mResult;

		protected void onPreExecute() {
			// Cancelling here skips doInBackground and runs onCancelled, which resets the
			// load-more footer.
			if (!HttpUtil.isNetWorkConnected(mContext)) {
				showToast(R.string.network_disconnected, mContext);
				cancel(true);
			}
		}

		protected void onCancelled() {
			super.onCancelled();
			mListView.onLoadMoreComplete(false);
		}

		protected Integer doInBackground(Void... params) {
			String startTime;
			// The anchor is the time of the oldest loaded record (the last in the list), or now
			// when the list is empty. One second is then subtracted so that record is not fetched
			// again.
			if (historys.size() == 0) {
				startTime = DateUtil.getDateTime();
			} else {
				startTime = historys.get(historys.size() - 1).getTime();
			}
			// 给定的日期-1秒
			long standMills = DateUtil.getTime(startTime,
					"yyyy-MM-dd kk:mm:ss") - 1000l;
			startTime = DateUtil.millSecond2String(standMills);
			String endTime = countEndDate(startTime, false);

			int filter = 1;
			if (mFrom.equals(FROM_ACTIVITY_RECORD)) {
				filter = 0;
			}

			// The bounds go in older-first: endTime, which is now minus CYCLE_TIME because
			// countEndDate ignores its argument (or the day's midnight in record mode), then the
			// anchor minus one second.
			List<SignInHistory> temp = mEngine.getSignInHistoryList(mEngine
					.getUser().getVasUserId(), filter, "", isAll, 0, 20,
					endTime, startTime, mDepartmentId, mEmployeeId);

			mResult = temp;
			return temp.size();
		};

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Older records are appended to the end of the shared list.
			historys.addAll(mResult);
			if (!checkLoginState()) {
				mListView.onLoadMoreComplete(false);
				return;
			}
			// An empty page completes load-more with true; a non-empty page redraws the list and
			// reports the count in a toast.
			if (result == 0) {
				mListView.onLoadMoreComplete(true);
			} else {
				refreshUI(result);
				mListView.onLoadMoreComplete(false);
				Toast.makeText(
						mContext,
						getString(R.string.refresh_view_toast).replace("%",
								result + ""), Toast.LENGTH_SHORT).show();
			}
		};
	}

	private class PullRefreshTask extends AsyncTask<Void, Void, Integer> {
		private List<SignInHistory> mResult;

		protected void onPreExecute() {
			if (!HttpUtil.isNetWorkConnected(mContext)) {
				showToast(R.string.network_disconnected, mContext);
				cancel(true);
			}
		}

		protected void onCancelled() {
			super.onCancelled();
			mListView.onRefreshComplete();
		}

		protected Integer doInBackground(Void... params) {
			String standTime;
			// The anchor is the newest record's time (index 0) plus one second, or now when the
			// list is empty. The upper bound is now plus CYCLE_TIME.
			if (historys.size() == 0) {
				standTime = DateUtil.getDateTime();

			} else {

				standTime = DateUtil.millSecond2String(DateUtil.getTime(historys.get(0).getTime(),
						"yyyy-MM-dd kk:mm:ss") + 1000l);
			}
			String endTime = countEndDate(standTime, true);
			int filter = 1;
			if (mFrom.equals(FROM_ACTIVITY_RECORD)) {
				filter = 0;
				// In record mode the start bound is the bare date.
				standTime = date;
			}

			List<SignInHistory> temp = mEngine.getSignInHistoryList(mEngine
					.getUser().getVasUserId(), filter, "", isAll, 0, 20,
					standTime, endTime, mDepartmentId, mEmployeeId);
			mResult = temp;
			return temp.size();
		};

		protected void onPostExecute(Integer result2) {
			super.onPostExecute(result2);
			if (mFrom.equals(FROM_ACTIVITY_RECORD)) {
				// In record mode the list is replaced rather than extended.
				historys = new ArrayList<SignInHistory>();
			}
			// New records are inserted at the front. In record mode this fills the fresh list,
			// which the adapter picks up through refreshUI.
			historys.addAll(0, mResult);
			if (!checkLoginState()) {
				mListView.onRefreshComplete();
				return;
			}
			// Passing 1 makes refreshUI show the footer outside record mode, whatever the fetched
			// count.
			refreshUI(1);
			mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			mListView.setSelection(0);
			Toast.makeText(
					mContext,
					getString(R.string.refresh_view_toast).replace("%",
							result2 + ""), Toast.LENGTH_SHORT).show();
		};
	}

	public String getFrom() {
		return mFrom;
	}

	/**
	 * Ignores startDate and works from the current time. With flag true it returns now plus
	 * CYCLE_TIME; with flag false it returns the page's date at 00:00:00 in record mode, or
	 * otherwise now minus CYCLE_TIME.
	 */
	private String countEndDate(String startDate, boolean flag) {
		long startMils;
		long w = CYCLE_TIME;
		long endMils;

		startMils = System.currentTimeMillis();

		if (flag) {
			endMils = startMils + w;
			return DateUtil.millSecond2String(endMils);
		} else {
			if (mFrom.equals(FROM_ACTIVITY_RECORD)) {
				return date + " 00:00:00";
			}else{
				endMils = startMils - w;
				return DateUtil.millSecond2String(endMils);
			}
		}
	}

	
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// With "target", both filters are replaced from the extras, and a missing extra
			// becomes "". With "cycle", the list is cleared first. The load-more view is then
			// reset and a reload starts, unless one is already running.
			boolean target = intent.getBooleanExtra("target", false);
			boolean cycle = intent.getBooleanExtra("cycle", false);
			if (target) {
				SignInHistoryActivity.mEmployeeId =  intent.getStringExtra("employee_id")==null? "" : intent.getStringExtra("employee_id");
				SignInHistoryActivity.mDepartmentId =  intent.getStringExtra("department_id")==null? "" : intent.getStringExtra("department_id");
			}
			mListView.updateLoadMoreViewState(0);
			if (cycle) {
				historys.clear();
			}
			getListData();
		}
	};
}
