/*
 * Shows the audit opinions for one workflow. The workflow is picked by the item_id extra, used as
 * an index into the engine's cached workflow list. A background task fetches the opinions by
 * mSelectId and the workflow's pid, then shows the workflow title and either the list or a hint.
 * The scroll callbacks are empty.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.WorkFlowCommentAdapter;
import com.talrolia.ezgc.model.AuditOpi;
import com.talrolia.ezgc.model.DocInfo;
import com.talrolia.ezgc.model.FlowViewInfo;

import java.util.List;

public class WorkFlowCommentActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private WorkFlowCommentAdapter mWorkFlowCommentAdapter;
	private FlowViewInfo mWorkFlow;
	private List<AuditOpi> mAuditOpiList;
	private Button mBack_btn;
	private ListView mListView;
	private View mHintView;
	private TextView mNoDataText;
	private CommentViewTask mCommentViewTask;
	private RelativeLayout titleLayout;
	private TextView flowNameTv;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The engine must be set here before initData, which reads its workflow list.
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	private void initView() {
		setContentView(R.layout.work_flow_comment);
		mBack_btn = (Button) findViewById(R.id.btn_return);
		mHintView = findViewById(R.id.hint_layout);
		mNoDataText = (TextView) findViewById(R.id.tv_hint);
		flowNameTv = (TextView) findViewById(R.id.flow_name);
		mBack_btn.setOnClickListener(click);
		titleLayout = (RelativeLayout)findViewById(R.id.flow_info);
	}

	private void initData() {
		// item_id must be a valid index into the engine's workflow list.
		int index = getIntent().getIntExtra("item_id", -1);
		mWorkFlow = mEngine.getmWorkFlowList().get(index);
		mListView = (ListView) findViewById(R.id.comment_list);
		mWorkFlowCommentAdapter = new WorkFlowCommentAdapter(mContext);
		mListView.setAdapter(mWorkFlowCommentAdapter);
		// The task reads mWorkFlow, so the workflow is looked up first.
		getCommentList();
	}

	private void getCommentList() {
		// The task is started only when no earlier task is still running.
		if (!isRunning(mCommentViewTask)
				&& ((mCommentViewTask == null) || (mCommentViewTask
						.getStatus() != AsyncTask.Status.RUNNING))) {
			mCommentViewTask = new CommentViewTask();
			mCommentViewTask.execute();
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBack_btn) {
				finish();
			}
		}
	};

	private class CommentViewTask extends AsyncTask<Void, Void, DocInfo> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		public DocInfo doInBackground(Void... params) {
			// The result is kept in mAuditOpiList and the task returns null, so onPostExecute
			// reads the field, not its argument.
			mAuditOpiList = mEngine.getAuditOpinionList(mSelectId,
					mWorkFlow.getPid());
			return null;
		}

		@Override
		public void onPostExecute(DocInfo result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// The title is set whether or not any opinions came back.
			flowNameTv.setText(mWorkFlow.getTitle());
			if ((mAuditOpiList == null) || (mAuditOpiList.size() == 0)) {
				mHintView.setVisibility(View.VISIBLE);
				mNoDataText.setHint(R.string.no_workflow_comment);
				mListView.setVisibility(View.GONE);
			} else {
				mHintView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// The title bar is made visible only when there are opinions to show.
				titleLayout.setVisibility(View.VISIBLE);
				mWorkFlowCommentAdapter.setData(mAuditOpiList);
				mWorkFlowCommentAdapter.notifyDataSetChanged();
			}
		}
	}
}
