/*
 * Shows a paged list of work reports that a background task fetches from the engine. The first
 * load asks for rows from 1; when the list stops scrolling at the footer, or the footer is tapped,
 * the next range is loaded. The task replaces the list when mStart is 1 and appends to it
 * otherwise. After each load, the total carried by the first report drives pageDispose, which sets
 * the next mStart and mEnd and shows or drops the footer. Tapping a row opens its detail screen,
 * and returning from it reloads from the first row.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.BaseListAdapter;
import com.talrolia.ezgc.adapter.WorkReportListAdapter;
import com.talrolia.ezgc.model.WorkReport;

import java.util.List;

public class ViewWorkReportActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	
	public static final byte REQUEST_CODE_CHECK_REPORT = 0x10;
	public static final byte REQUEST_CODE_REPORT_DETAIL = 0x20;
	private Button back_btn;
	private ListView listView;
	private BaseListAdapter adapter;
	private TextView mNoData_text;
	private List<WorkReport> reports;
	private LoadViewWorkReportTask loadReportTask;
	/**
	 * Total row count reported by the server, read from the first loaded report; zero until a load
	 * succeeds.
	 */
	private int sum = 0;
	/**
	 * Set by onScroll when the last adapter row is on screen; it gates the scroll-triggered load.
	 */
	private boolean mGetMore;
	private int mTotalCount = -1;
	private Button change_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// initMoreText runs after initView because it needs listView. It also runs before initData
		// sets the adapter, since older ListView versions only accept a footer before an adapter
		// is set.
		initView();
		initMoreText();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	private void initView() {
		setContentView(R.layout.view_work_report);
		listView = (ListView) findViewById(R.id.common_list);
		mNoData_text = (TextView) findViewById(R.id.no_data_text);
		ImageButton imgBtn = (ImageButton)findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		ImageView img = (ImageView)findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		change_btn = (Button)findViewById(R.id.attendance_btn);
		change_btn.setVisibility(View.VISIBLE);
	}

	private void initData() {
		adapter = new WorkReportListAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(onItemClick);
		mStart = 1;
		loadReport();
	}

	private void initMoreText() {
		mMoreLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_more, null);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
		listView.addFooterView(mMoreLayout);

	}

	/**
	 * 滚动状态改变时调用方法
	 * 
	 * @param view
	 *            滚动的对象
	 * @param scrollState
	 *            滚动状态
	 * 
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling has stopped at the bottom and sum is larger than the loaded
		// row count. For example, 20 reports plus the footer gives mTotalCount 21, and sum 45 > 20
		// starts a load; otherwise the footer is dropped.
		if (mGetMore && scrollState == SCROLL_STATE_IDLE) {
			// mTotalCount comes from onScroll and counts every row of the list, the footer
			// included, so the footer is taken off before comparing with sum.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& sum > mTotalCount - listView.getFooterViewsCount()) {
				// Clearing the text and showing the loading animation marks the footer as busy
				// until pageDispose resets it.
				mMoreText.setText("");
				mMoreText.setBackgroundResource(R.anim.anim_loading);
				loadReport();
			} else {
				if (mMoreLayout != null)
					listView.removeFooterView(mMoreLayout);
			}
		}
	}

	/**
	 * item is the number of rows loaded and sum is the total the server reports. The next page
	 * starts after item and takes at most 20 more rows: item 20 and sum 45 gives 21 to 40, while
	 * item 40 gives 41 to 45.
	 */
	private void pageDispose(int item, int sum) {
		// The footer is put back first, since an earlier pass may have removed it.
		addMoreBtn();
		if(sum > item){
			mStart = item + 1;
			int temp = sum - item;
			if(temp > 20){
				mEnd = item + 20;
			}else{
				mEnd = item + temp;
			}
			mMoreText.setVisibility(View.VISIBLE);
			mMoreText.setText(R.string.clickMore);
			mMoreText.setBackgroundResource(0);
			// The listener is set again on each page. loadReport then reads the mStart and mEnd
			// just computed.
			mMoreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					loadReport();
				}
			});
		}else{
			// All rows are loaded, so no footer is shown.
			removeMoreBtn();
		}
	}

	/**
	 * Resets paging to rows 1 to 20 and empties the report list in place.
	 */
	private void pageClear() {
		sum = 0;
		mStart = 1;
		mEnd = 20;
		removeMoreBtn();
		if (reports != null && !reports.isEmpty())
			reports.clear();
	}

	/**
	 * 添加加载更多按钮
	 * */
	private void addMoreBtn() {
		// A view with id moreText found in the list is taken as the sign that the footer is
		// attached, so it is never added twice.
		TextView text = (TextView) listView.findViewById(R.id.moreText);
		if (text == null) {
			listView.addFooterView(mMoreLayout);
		}
	}

	/**
	 * 隐藏加载更多按钮
	 * */
	private void removeMoreBtn() {
		TextView text = (TextView) listView.findViewById(R.id.moreText);
		if (text != null) {
			listView.removeFooterView(mMoreLayout);
		}
	}

	private void loadReport() {
		// Only one task runs at a time. A call made while one is running is dropped, not queued.
		if (!isRunning(loadReportTask)) {
			loadReportTask = new LoadViewWorkReportTask();
			loadReportTask.execute(mStart, mEnd);
		}
	}

	private void refreshUI() {
		adapter.setData(reports);
		adapter.notifyDataSetChanged();
	}

	private class LoadViewWorkReportTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Void doInBackground(Integer... params) {
			// This reads the live mStart field, not params[0]. Appending needs reports to exist
			// from an earlier first-page load.
			if (mStart != 1) {
				reports.addAll(mEngine.getCheckWorkReportList(params[0], params[1]));
			} else {
				if (reports != null)
					reports.clear();
				reports = mEngine.getCheckWorkReportList(params[0], params[1]);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			if (checkLoginState()) {
				int item = reports.size();
				if (item > 0) {
					// Every report carries the overall total, so the first one is used.
					sum = reports.get(0).getCount();
					pageDispose(item, sum);
					mNoData_text.setVisibility(android.view.View.GONE);
				} else {
					mNoData_text.setVisibility(View.VISIBLE);
					mNoData_text.setHint(R.string.no_view_work_report);
				}
				// The adapter is refreshed even on an empty result, so stale rows are cleared.
				refreshUI();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mGetMore = false;
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			mGetMore = true;
		}
		mTotalCount = totalItemCount;

	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Mofang.onEvent((ViewWorkReportActivity)mContext, "list_1_3_1_2");
			// Taps on the footer have a position equal to reports.size(), so they end here.
			if (reports == null || position >= reports.size())
				return;
			WorkReport report = reports.get(position);
			Intent intent = new Intent(mContext, WorkReportDetailActivity.class);
			intent.putExtra("type", REQUEST_CODE_CHECK_REPORT);
			intent.putExtra("reportId", report.getReportId());
			startActivityForResult(intent, REQUEST_CODE_CHECK_REPORT);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This reloads from the first row after any return from the detail screen, whatever
		// its result code.
		if (requestCode == REQUEST_CODE_CHECK_REPORT) {
			mStart = 1;
			loadReport();
		}
	}
}
