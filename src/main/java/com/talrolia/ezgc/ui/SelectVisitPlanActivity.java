/*
 * Lets the user pick at most one related visit plan from a list loaded in the background and hands
 * it back to the calling screen. onCreate builds the views, then initData copies the ids from the
 * launching Intent into curVisit and starts VisitPlanQueryTask, which fills list off the UI thread
 * and, once done, either shows an empty-state hint or gives list to the adapter. Each row click
 * keeps a single checked Visit and stores it in backPlan. The save button packs backPlan's fields
 * into a result Intent and finishes with RESULT_OK, while the back button and back key finish
 * without setting a result.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

public class SelectVisitPlanActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private ListView mListView;

	private Button mFinishBtn;
	private Button mBack_btn;
	private TextView mNoData_text;
	private TextView mTitletext;
	private long planId = 0;
	private String planName = "";
	private String bizName = "";
	private String cName = "";
	private String visitTime = "";
	private boolean addFlag;
	private SelectVisitRecordAdapter mSelectVisitRecordAdapter;
	private VisitPlanQueryTask mVisitPlanQueryTask;

	private Visit curVisit;

	private List<Visit> list = new ArrayList<Visit>();
	private Visit backPlan;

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
		Mofang.onResume(this, "选择拜访计划页面");
		setUI(mContext);
	}

	private void initView() {
		setContentView(R.layout.select_visit_record);

		mTitletext = ((TextView) findViewById(R.id.chat_name));
		mTitletext.setText(getResources().getString(R.string.crm_related_select_plan));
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
		// Blank placeholder selection: if save is pressed with nothing checked, the result carries
		// id 0, zero numeric ids and empty strings.
		backPlan = new Visit();
		backPlan.setId(0);
		backPlan.setSubject("");
		backPlan.setBizName("");
		backPlan.setcName("");
		backPlan.setDateTime("");
		backPlan.setLinkIds("");
		backPlan.setLinkNames("");
		backPlan.setPhaName("");
		backPlan.setPhaId("");
		backPlan.setStaId(0);
		backPlan.setFeasId(0);
		backPlan.setFeasName("");
		
		
		long oaUserId = getIntent().getLongExtra("oaUserId", 0);
		long recordId = getIntent().getLongExtra("recordId", 0);
		long cId = getIntent().getLongExtra("cId", 0);


		long bId = getIntent().getLongExtra("bizId", 0);
			

		curVisit = new Visit();
		curVisit.setEmpId(oaUserId);
		curVisit.setId(recordId);
		curVisit.setcId(cId);
		curVisit.setBizId(bId);

		// A start of 1 makes the query task replace list instead of appending to it.
		mStart = 1;
		getRecordHistory();
		// The adapter is created after the task is started; this works because onPostExecute is
		// posted to the UI thread and cannot run until initData and onCreate return.
		mSelectVisitRecordAdapter = new SelectVisitRecordAdapter(mContext);
		mListView.setAdapter(mSelectVisitRecordAdapter);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == mBack_btn) {
				SelectVisitPlanActivity.this.finish();
			}
			if (v == mFinishBtn) {

				// The extras reach the caller through setResult, so every field read here comes
				// from whatever backPlan holds at the moment of the click.
				Intent mIntent = new Intent(mContext, VisitRecordActivity.class);
				mIntent.putExtra("planName", backPlan.getSubject());
				mIntent.putExtra("planId", backPlan.getId());
				mIntent.putExtra("cName", backPlan.getcName());
				mIntent.putExtra("bizName", backPlan.getBizName());
				mIntent.putExtra("linkIds", backPlan.getLinkIds());
				mIntent.putExtra("linkNames", backPlan.getLinkNames());
				mIntent.putExtra("phaName", backPlan.getPhaName());
				mIntent.putExtra("phaId", backPlan.getPhaId());
				mIntent.putExtra("staId", backPlan.getStaId());
				mIntent.putExtra("feasId", backPlan.getFeasId());
				mIntent.putExtra("feasName", backPlan.getFeasName());

				SelectVisitPlanActivity.this.setResult(RESULT_OK, mIntent);
				SelectVisitPlanActivity.this.finish();
			}
		}
	};

	private class VisitPlanQueryTask extends AsyncTask<Void, Void, Integer> {

		protected void onPreExecute() {
			show2Loading(this, mContext);
		}

		protected Integer doInBackground(Void... params) {

			// Any start other than 1 appends the returned rows to those already held; start 1
			// swaps in the fresh result list.
			if (mStart != 1) {
				list.addAll(mEngine.queryRelatePlanList(curVisit.getId(),
						curVisit.getEmpId(), curVisit.getcId(),
						curVisit.getBizId(), 0, "", "", "", mStart, mEnd));
			} else {
				list = mEngine.queryRelatePlanList(curVisit.getId(),
						curVisit.getEmpId(), curVisit.getcId(),
						curVisit.getBizId(), 0, "", "", "", mStart, mEnd);
			}

			return null;
		}

		// can use UI thread here
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			close2Loading();

			// An empty result hides the list and shows the no-plans hint; otherwise the hint is
			// hidden and the adapter is given list.
			if (list != null && list.size() == 0) {
				mNoData_text.setVisibility(View.VISIBLE);
				mNoData_text.setHint(R.string.no_plans);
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
		// Back finishes without setResult, so the caller sees the default cancelled result and
		// keeps its previous plan.
		case KeyEvent.KEYCODE_BACK:
			SelectVisitPlanActivity.this.finish();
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

			// Every other row is unchecked as the loop passes it, so at most one row stays checked
			// after a click.
			for (int i = 0; i < list.size(); i++) {
				if (i != position) {
					list.get(i).setChecked(false);
				}
				if (i == position) {
					// Clicking the row that is already checked unchecks it and resets backPlan to
					// the same blank placeholder that initData builds.
					if (list.get(position).isChecked()) {
						list.get(position).setChecked(false);
						backPlan = new Visit();
						backPlan.setId(0);
						backPlan.setSubject("");
						backPlan.setBizName("");
						backPlan.setcName("");
						backPlan.setDateTime("");
						backPlan.setLinkIds("");
						backPlan.setLinkNames("");
						backPlan.setPhaName("");
						backPlan.setPhaId("");
						backPlan.setStaId(0);
						backPlan.setFeasId(0);
						backPlan.setFeasName("");
					} else {
						list.get(position).setChecked(true);
						// backPlan points at the list's own Visit object, not a copy, so save
						// reads that row's current fields.
						backPlan = list.get(position);
					}
				}
			}
			// Setting the data again and notifying redraws the check marks that were changed in
			// the loop.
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
		// A new query starts only when isRunning does not report the previous task as still
		// active, so repeated calls while a load is in flight start nothing new.
		if (!isRunning(mVisitPlanQueryTask)) {
			mVisitPlanQueryTask = new VisitPlanQueryTask();
			mVisitPlanQueryTask.execute();
		}
	}

}
