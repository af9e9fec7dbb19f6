/*
 * Lets the user choose a workflow step to send a pending item back to, then submits that return.
 * On create, InitDataTask loads the step list for the engine's current pending item off the main
 * thread and fills the adapter, or closes the screen with a toast when there are no steps. Tapping
 * a row writes the chosen step id and its checked employee ids onto the engine's pending item,
 * kept in mPendingBiz, and the done button sends it through OAstepReturn. Result code 1 reports a
 * successful return and 2 a back-button exit.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.BackStepAdapter;
import com.talrolia.ezgc.model.NodeItem;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.StepApply;
import com.talrolia.ezgc.ui.view.BackStepItemView;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BackStepActivity extends BaseActivity {
	private ListView mListView;
	private StepApply mStepApply;
	// 标题的按钮
	private Button downBtn, mBack_btn;
	private List<NodeItem> mNodeItems;
	private BackStepAdapter mBackStepApdater;
	private PendingBiz mPendingBiz;

	/**
	 * Position of the tapped row, or -1 when nothing is chosen; it is static, so it outlives this
	 * instance and is reset on each resume.
	 */
	public static int INDEX = -1;
	public NodeItem mCurNodeItem;
	private InitDataTask mInitDataTask;
	private OAstepReturn mOaStepReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		// 初始化业务
		mNodeItems = new ArrayList<NodeItem>();
		mBackStepApdater = new BackStepAdapter(mContext);
		mListView.setAdapter(mBackStepApdater);
		// A new load starts only when isRunning reports the previous task as not running, so a
		// second load is not stacked on one still in flight.
		if (!isRunning(mInitDataTask)) {
			mInitDataTask = new InitDataTask();
			mInitDataTask.execute();
		}
	}

	@Override
	protected void onResume() {
		// Cleared before the UI is rebuilt so a position picked on an earlier visit does not carry
		// over.
		INDEX = -1;
		super.onResume();
		setUI(mContext);
		// Each of the three title styles gets a matching done-button background and text colour;
		// any other value leaves the button as it is.
		switch (setUIType()) {
		case 0:
			downBtn.setBackgroundResource(R.drawable.title_btn);
			downBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			downBtn.setBackgroundResource(R.drawable.title_btn_white);
			downBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			downBtn.setBackgroundResource(R.drawable.title_btn_blue);
			downBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	private void initView() {
		setContentView(R.layout.back_step);
		downBtn = (Button) findViewById(R.id.attendance_btn);
		ImageButton down_btn = (ImageButton) findViewById(R.id.down_btn);
		TextView mTitle_text = (TextView) findViewById(R.id.chat_name);
		mListView = (ListView) findViewById(R.id.common_list_view);
		mListView.setOnItemClickListener(itemClick);
		mBack_btn = (Button) findViewById(R.id.back_btn);
		downBtn.setVisibility(View.VISIBLE);
		down_btn.setVisibility(View.GONE);
		mTitle_text.setVisibility(View.VISIBLE);
		downBtn.setOnClickListener(click);
		mBack_btn.setOnClickListener(click);
		downBtn.setText(R.string.btn_done);
		mTitle_text.setText(R.string.choose_step);
	}

	public class InitDataTask extends AsyncTask<Void, Void, Void> {
		List<Object> list;

		@Override
		protected void onPreExecute() {
			// 弹出旋转框
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			// 取消任务状态
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This local shadows the field; the step list is fetched for the engine's pending
			// item, while the field stays unset until a row is tapped.
			PendingBiz mPendingBiz = mEngine.getPendingBiz();
			mStepApply = mEngine.getBackStepList(mPendingBiz);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 结束任务，关闭旋转框
			closeProgressDialog();
			// Results are applied only when checkLoginState returns true; otherwise the list stays
			// empty.
			if (checkLoginState()) {
				// A null reply or one without nodes means there is nothing to go back to, so the
				// screen closes right after the toast.
				if (mStepApply == null || mStepApply.isNodeEmpty()) {
					showToast(R.string.back_step_no, mContext);
					finish();
				} else {
					mNodeItems = mStepApply.getNodes();
					refushUI();
				}
			}
		}
	}
	
	public class OAstepReturn extends AsyncTask<Void, Void, Void>{
		boolean isSuccess;
		List<Object> list;

		@Override
		protected void onPreExecute() {
			// 弹出旋转框
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			// 取消任务状态
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			isSuccess = mEngine.getOAstepReturn(mPendingBiz);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 结束任务，关闭旋转框
			closeProgressDialog();
			// Entry 0 of the warning array is the success message and entry 1 the failure message;
			// only success sets result 1 and closes the screen.
			if (isSuccess) {
				showToast(getResources().getStringArray(R.array.warning)[0],
						mContext);
				// 设置返回状态
				setResult(1);
				finish();
			}else{
				showToast(getResources().getStringArray(R.array.warning)[1],
						mContext);
			}
		}
	}
	
	private void getOaStepReturn(){
		if (!isRunning(mOaStepReturn)) {
			mOaStepReturn = new OAstepReturn();
			mOaStepReturn.execute();
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBack_btn) {
				// 返回时结果码为2
				setResult(2);
				finish();
			} else if (v == downBtn) {
				// 判断是否选择驳回的人员等
				if (CommonUtil.isEmpty(mPendingBiz)) {
					showToast(R.string.choose_person, mContext);
				} else {
					if (StringUtil.isEmpty(mPendingBiz.perEmlpId)) {
						showToast(R.string.choose_person, mContext);
					} else {
						getOaStepReturn();// 网络获取
					}
				}
			}
		}
	};
	// 条目的点击事件
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			INDEX = position;
			mCurNodeItem = ((BackStepItemView) view).getCurNodeItem();
			// The engine's pending item is fetched again on each tap and becomes the object
			// OAstepReturn later submits.
			mPendingBiz = mEngine.getPendingBiz();
			mPendingBiz.backActId = mCurNodeItem.id;// 回退节点
			// a step without checked users leaves no person chosen, not the previous step's
			mPendingBiz.perEmlpId = "";
			// 用户
			if (!mCurNodeItem.isUserEmpty()) {
				// Checked employee ids are joined with commas and the trailing comma is cut, so
				// ids 7 and 9 become "7,," then "7,9"; with no ids the empty string set above is
				// kept.
				String id = "";
				for (int j = 0; j < mCurNodeItem.checkedUserNodes.size(); j++) {
					// 人员信息
					id += mCurNodeItem.checkedUserNodes.get(j).employeeId
							+ ",";
				}
				if (id.length() > 0) {
					id = id.substring(0, id.length() - 1);
					mPendingBiz.perEmlpId = id;
				}
				// The list is redrawn only in this branch, that is, when the step has users.
				mBackStepApdater.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Hands the loaded nodes to the adapter; the redraw is needed because setData alone does not
	 * refresh the visible rows.
	 */
	private void refushUI() {
		// 更新适配器并刷新
		mBackStepApdater.setData(mNodeItems);
		mBackStepApdater.notifyDataSetChanged();
	}
}
