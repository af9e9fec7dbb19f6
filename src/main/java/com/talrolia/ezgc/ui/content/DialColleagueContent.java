/*
 * Shows colleagues in two alternative lists and places a call to the one the user taps. The first
 * is a department tree whose parent rows expand and collapse; the second is a flat list of search
 * results, and setExpandableListViewVisibility shows exactly one of them. A tap on an employee row
 * in either list writes that employee's extension into the shared extNumber field and then runs
 * callEmployee. callEmployee asks for confirmation and then dials, choosing the offline or the
 * online call path by checking the network at the moment of confirmation. refreshUI reloads the
 * tree from TalkEngine, and CallEmployeeTask runs TalkEngine.callEmployee behind a progress
 * dialog; cancelTask stops it while it runs.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.DialColleagueAdapter;
import com.talrolia.ezgc.adapter.DialColleagueBySearchAdapter;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.DialColleagueActivity;
import com.talrolia.ezgc.ui.layout.ScrollContent;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.EmployeeSort;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DialColleagueContent extends ScrollContent {
	private Context mContext;
	protected ListView mTreeListView;
	protected ListView mListView;
	private DialColleagueAdapter mGroupAdapter;

	/**
	 * These start as empty lists and are replaced by the engine's lists on every refreshUI,
	 * including the first one at the end of initData.
	 */
	private List<DepartmentInfo> mDeepGroup;
	private List<List<EmployeesInfo>> mChild;
	private List<DepartmentInfo> mParent;
	private TalkEngine mTalkEngine;
	private DialColleagueActivity mDialColleagueActivity;
	/**
	 * Extension of the most recently tapped employee; both click listeners overwrite it, and
	 * callEmployee and CallEmployeeTask read it.
	 */
	private String extNumber;

	/**
	 * Reset to null by cancelTask and onCancelled, so cancelTask acts on a task at most once.
	 */
	private CallEmployeeTask mCallEmployeeTask;

	public DialColleagueContent(Activity activity, int resourceID,
			Context context) {
		super(activity, resourceID);
		// initView has to run first, because initData attaches adapters and listeners to the views
		// it looks up.
		initView();
		initData();
	}

	private void initView() {
		mTreeListView = (ListView) findViewById(R.id.colleague_list_view);
		mListView = (ListView) findViewById(R.id.list_view);
	}

	private DialColleagueBySearchAdapter mDialColleagueBySearchAdapter;

	private void initData() {

		this.mContext = context;
		mDialColleagueActivity = (DialColleagueActivity) mContext;
		mTalkEngine = TalkEngine.getInstance(mContext);
		mDeepGroup = new ArrayList<DepartmentInfo>();
		mChild = new ArrayList<List<EmployeesInfo>>();
		mParent = new ArrayList<DepartmentInfo>();
		mGroupAdapter = new DialColleagueAdapter(mContext);
		mDialColleagueBySearchAdapter = new DialColleagueBySearchAdapter(
				mContext);
		mDialColleagueBySearchAdapter.setSearchType(69905);
		mTreeListView.setAdapter(mGroupAdapter);
		mListView.setAdapter(mDialColleagueBySearchAdapter);

		mTreeListView.setOnItemClickListener(treeItemClick);
		mListView.setOnItemClickListener(onSearchItemClick);

		refreshUI();
	}

	public void refreshUI() {
		// setTreeData runs before the two getters so that they return freshly built tree data.
		mTalkEngine.setTreeData();
		mParent = mTalkEngine.getParentData();
		mChild = mTalkEngine.getChildData();
		mGroupAdapter.setParentData(mParent);
		mGroupAdapter.setChildData(mChild);
		mGroupAdapter.notifyDataSetChanged();

	}

	/**
	 * Does nothing when extNumber is empty; otherwise it only shows the dialog, and the call
	 * itself happens in the positive-button handler.
	 */
	private void callEmployee() {

		if (StringUtil.isNotEmpty(extNumber)) {
			new AlertDialog.Builder(mContext)
					.setTitle(
							mContext.getResources().getString(
									R.string.menu_call0))
					.setPositiveButton(R.string.is_call_yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The network is checked when the user confirms, not when the
									// dialog opens. Offline calls pass the extension both as the
									// number and as the last argument, with type byte 1.
									if (!HttpUtil
											.isNetWorkConnected(mContext)) {
										callClientOffLine(
												mContext,
												(byte) 1,
												extNumber, extNumber);
									} else {
										Mofang.onEvent(
												mDialColleagueActivity,
												"list(1-4-2)");

										CommonUtil
												.makeCall(
														context,
														extNumber,
														CommonUtil.getCallSet(),
														(byte) 1,
														extNumber);
									}

								}

							}).setNegativeButton(R.string.is_call_no,
							new DialogInterface.OnClickListener() {

								// Empty on purpose: choosing No only dismisses the dialog.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}

							}).show();

		}
	}

	AdapterView.OnItemClickListener onSearchItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			EmployeesInfo emp = (EmployeesInfo) mDialColleagueBySearchAdapter
					.getItem(position);
			// toString is called directly on the extension value, so every search row has to carry
			// one.
			extNumber = emp.getExtNumber().toString();
			callEmployee();
		}
	};

	AdapterView.OnItemClickListener treeItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 通讯人call电话
			DepartmentInfo info = (DepartmentInfo) mGroupAdapter.getItem(position);
			// A parent row flips its expanded flag first and then has the adapter insert or remove
			// its child rows at this position. Any other row is cast to EmployeesInfo, so every
			// non-parent tree item has to be an employee.
			if (info.isParent()) {
				if (info.isExpend()) {
					info.setExpend(false);
					mGroupAdapter.closeChildList(info, position);
				}else {
					info.setExpend(true);
					mGroupAdapter.openChildList(info, position);
				}
			}else {
				EmployeesInfo emp = (EmployeesInfo) info;
				extNumber = emp.getExtNumber().toString();
				callEmployee();
			}
			
		}
	};

	/**
	 * true shows the tree and hides the search list; false does the opposite.
	 */
	public void setExpandableListViewVisibility(boolean isVisibility) {
		if (isVisibility) {
			mTreeListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mTreeListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Merges every list in the map into one and sorts it with EmployeeSort. For example, {10: [A,
	 * B], 20: [C]} becomes [A, B, C] before the sort, so the map's key order does not decide the
	 * final order. A null list value would throw in the inner loop.
	 */
	public void notifyDataSetChanged(Map<Long, List<EmployeesInfo>> map) {
		Set<Long> key = map.keySet();
		List<EmployeesInfo> list = new ArrayList<EmployeesInfo>();
		for (Iterator it = key.iterator(); it.hasNext();) {
			long id = (Long) it.next();
			List<EmployeesInfo> l = map.get(id);
			for (EmployeesInfo e : l) {
				list.add(e);
			}
		}

		Collections.sort(list, new EmployeeSort());
		mDialColleagueBySearchAdapter.setData(list);
		mDialColleagueBySearchAdapter.notifyDataSetChanged();
	}

	/**
	 * onPreExecute shows the progress dialog, doInBackground stores the engine's result in
	 * callFlag, and onPostExecute closes the dialog. It shows a success or failure toast only when
	 * checkLoginState is true.
	 */
	public class CallEmployeeTask extends AsyncTask<Void, Void, Void> {

		boolean callFlag = false;

		@Override
		protected void onPreExecute() {
			mDialColleagueActivity.showProgressDialog(R.string.loading,
					mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCallEmployeeTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			callFlag = mTalkEngine.callEmployee(extNumber);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mDialColleagueActivity.closeProgressDialog();
			if (mDialColleagueActivity.checkLoginState()) {
				if (callFlag) {
					mDialColleagueActivity.showToast(
							R.string.dialing_successful, mContext);
				} else {
					mDialColleagueActivity.showToast(R.string.dialing_fail,
							mContext);
				}
			}
		}

	}

	/**
	 * Only a task in the RUNNING state is cancelled and dropped; a pending or finished task keeps
	 * its reference.
	 */
	public void cancelTask() {
		if (mCallEmployeeTask != null
				&& mCallEmployeeTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCallEmployeeTask.cancel(true);
			mCallEmployeeTask = null;
		}
	}

}
