/*
 * Lets the user check any number of visit records and link them to one visit with a single
 * background call. initData copies the ids from the launching Intent into curVisit and starts
 * VisitRecordQueryTask, which fills list and then shows an empty-state hint or hands list to the
 * adapter. Each row click toggles that row and rebuilds recordIds from all checked rows. Save with
 * a non-empty recordIds runs VisitRecordResponseTask, which passes curVisit's ids and recordIds to
 * mEngine.onRelateRecord, shows a success or failure toast and finishes with RESULT_OK.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.SelectVisitRecordAdapter;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectVisitRecordActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private ListView mListView;

	private Button mFinishBtn;
	private Button mBack_btn;
	private TextView mNoData_text;
	private String recordIds = "";
	private boolean addFlag;
	private SelectVisitRecordAdapter mSelectVisitRecordAdapter;
	private VisitRecordQueryTask mVisitRecordQueryTask;
	private VisitRecordResponseTask mVisitRecordResponseTask;

	private Visit curVisit;

	private List<Visit> list = new ArrayList<Visit>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mEngine = TalkEngine.getInstance(mContext);

		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "选择拜访记录页面");
		setUI(mContext);
	}

	private void initView() {
		setContentView(R.layout.select_visit_record);

		mBack_btn = (Button) findViewById(R.id.btn_return);
		mFinishBtn = ((Button) findViewById(R.id.btn_save));
		mFinishBtn.setOnClickListener(click);
		mNoData_text = (TextView) findViewById(R.id.no_data_text);
		mBack_btn.setOnClickListener(click);
		mListView = (ListView) findViewById(R.id.history_list);
		mListView.setOnItemClickListener(onItemClick);
	}

	private void initData() {
		list = new ArrayList<Visit>();

		long empId = getIntent().getLongExtra("vasUserId", 0);
		// The "planId" extra becomes curVisit's id, which is sent both to the record query and to
		// the linking call.
		long recordId = getIntent().getLongExtra("planId", 0);
		long cId = getIntent().getLongExtra("cId", 0);

		long bId = getIntent().getLongExtra("bizId", 0);

		curVisit = new Visit();
		curVisit.setVasUserId(empId);
		curVisit.setId(recordId);
		curVisit.setcId(cId);
		curVisit.setBizId(bId);

		// A start of 1 makes the query task replace list rather than append to it.
		mStart = 1;
		getRecordHistory();
		// The adapter can be created after the task starts because onPostExecute runs on the UI
		// thread only after onCreate returns.
		mSelectVisitRecordAdapter = new SelectVisitRecordAdapter(mContext);
		mListView.setAdapter(mSelectVisitRecordAdapter);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == mBack_btn) {
				SelectVisitRecordActivity.this.finish();
			}
			if (v == mFinishBtn) {

				// Save proceeds only when at least one row is checked, since recordIds is empty
				// exactly when no row is checked.
				if (list != null && !StringUtil.isEmpty(recordIds)) {
					responseRecord();
				} else {
					showToast(getResources().getString(
							R.string.crm_related_select_record_select),
							mContext);
				}

			}
		}
	};

	private class VisitRecordQueryTask extends AsyncTask<Void, Void, Integer> {

		protected void onPreExecute() {
			show2Loading(this, mContext);
		}

		protected Integer doInBackground(Void... params) {

			// Any start other than 1 appends the new rows to list; start 1 replaces list with the
			// returned one.
			if (mStart != 1) {
				list.addAll(mEngine.queryRelateRecordList(curVisit.getId(),
						curVisit.getVasUserId(), curVisit.getcId(),
						curVisit.getBizId(), 0, "", "", "", mStart, mEnd));
			} else {
				list = mEngine.queryRelateRecordList(curVisit.getId(),
						curVisit.getVasUserId(), curVisit.getcId(),
						curVisit.getBizId(), 0, "", "", "", mStart, mEnd);
			}

			return null;
		}

		// can use UI thread here
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			close2Loading();

			// An empty result hides the list and shows the no-records hint instead.
			if (list != null && list.size() == 0) {
				mNoData_text.setVisibility(View.VISIBLE);
				mNoData_text.setHint(R.string.no_records);
				mListView.setVisibility(View.GONE);
			} else {
				mNoData_text.setVisibility(View.GONE);
				mSelectVisitRecordAdapter.setData(list);
				mSelectVisitRecordAdapter.notifyDataSetChanged();
			}

		}
	}

	// 重写键盘方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		switch (keyCode) {
		// The back key finishes without setResult, so nothing is linked and the caller gets the
		// default cancelled result.
		case KeyEvent.KEYCODE_BACK:
			SelectVisitRecordActivity.this.finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (list.get(position).isChecked()) {
				list.get(position).setChecked(false);
			} else {
				list.get(position).setChecked(true);
			}

			// recordIds is rebuilt from scratch after each toggle, in list order rather than click
			// order. For example, with rows of ids 12 and 40 checked it becomes "12,40,", and the
			// trailing comma is kept.
			recordIds = "";
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isChecked()) {
					recordIds += list.get(i).getId() + ",";
				}
			}
			mSelectVisitRecordAdapter.setData(list);
			mSelectVisitRecordAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void getRecordHistory() {
		if (!isRunning(mVisitRecordQueryTask)) {
			mVisitRecordQueryTask = new VisitRecordQueryTask();
			mVisitRecordQueryTask.execute();
		}
	}

	private void responseRecord() {
		if (!isRunning(mVisitRecordResponseTask)) {
			mVisitRecordResponseTask = new VisitRecordResponseTask();
			mVisitRecordResponseTask.execute();
		}
	}

	private class VisitRecordResponseTask extends AsyncTask<Void, Void, Integer> {

		protected void onPreExecute() {
			showLoading(this);
		}

		protected Integer doInBackground(Void... params) {

			// addFlag is written here on the background thread and read in onPostExecute to choose
			// the toast.
			addFlag = mEngine.onRelateRecord(curVisit.getId(),
					curVisit.getEmpId(), curVisit.getVasUserId(), recordIds);

			return null;
		}

		// can use UI thread here
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			closeLoading();
			if (addFlag) {
				showToast(getResources().getString(R.string.success), mContext);
			} else {
				showToast(getResources().getString(R.string.faile), mContext);
			}
			// RESULT_OK is set whether or not linking succeeded, so the caller cannot tell the two
			// outcomes apart from the result code.
			SelectVisitRecordActivity.this.setResult(RESULT_OK);
			SelectVisitRecordActivity.this.finish();

		}
	}

}
