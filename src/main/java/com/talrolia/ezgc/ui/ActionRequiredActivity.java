/*
 * Shows a grid of task panels, one per id in panelIds, and fills each with a pending count fetched
 * in the background. Each resume starts TaskTodoTask unless one is already running and applies one
 * of three colour themes, and each pause cancels a running task. The task totals the engine's task
 * counts per panel id into count_list and sum on the worker thread. onPostExecute then, if
 * checkState finds no error code, pushes the counts to the adapter, writes the total into the
 * title and sets isTaskTodoTaskExecuted, which gates grid clicks. A tap on a panel with a non-zero
 * count stores its id in mSelectId and opens ApprovalListActivity.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.PanelGridViewAdapter;
import com.talrolia.ezgc.model.TaskModel;
import com.talrolia.ezgc.ui.view.PanelGridItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This <strong>ActionRequiredActivity</strong> shows the grid of pending task panels.*/
public class ActionRequiredActivity extends BaseActivity {

	protected int mType;
	private Context mContext;

	private Button mBackBtn;
	private GridView mPanelGridView;
	private PanelGridViewAdapter mPanelAdapter;

	/**
	 * Raw per-id counts from the engine; may be null, which the summing loop treats as all zeros.
	 */
	private List<TaskModel> mCounts;
	/**
	 * Written on the worker thread and read on the UI thread by onPostExecute and the click
	 * listener.
	 */
	private List<Integer> count_list = new ArrayList<Integer>();
	/**
	 * Stays false until the first successful load, so taps before then do nothing; once true it is
	 * never reset.
	 */
	private boolean isTaskTodoTaskExecuted = false;
	private int sum;

	private TaskTodoTask mTaskTodoTask;
	/**
	 * Fixes the grid order; titles, icons and count_list entries all use the same index.
	 */
	private int[] panelIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so counts refresh when the user comes back from an approval list.
		exeuteTask();
		Mofang.onResume(this, "待办(1-10)");
		LinearLayout ll = (LinearLayout) findViewById(R.id.action_page_bg);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.group_members_head);
		TextView titleText = (TextView) findViewById(R.id.add_sale_title);

		// Theme 0, 1 or 2 picks matching background, header and text colours; any other value
		// leaves the layout's own styling.
		switch (setUIType()) {
		case 0:

			ll.setBackgroundResource(R.drawable.main_bg);
			rl.setBackgroundResource(R.drawable.top);

			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			ll.setBackgroundResource(R.drawable.main_bg_white);
			rl.setBackgroundResource(R.drawable.top_white);

			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBackBtn.setTextColor(getResources().getColor(R.color.black));
			titleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			ll.setBackgroundResource(R.drawable.main_bg_blue);
			rl.setBackgroundResource(R.drawable.top_blue);

			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
		default:
			break;
		}
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		cancelTask();
		Mofang.onPause(this);
	}

	
	
	private void initView() {
		setContentView(R.layout.action_required);
		mContext = this;
		mBackBtn = (Button) findViewById(R.id.group_members_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});
		mPanelGridView = (GridView) findViewById(R.id.panel_gridview_item);

		panelIds = new int[] {
				40001011,
				40001005,
				40001004,
				40001002,
				40001006,
				40001000,
				40001007,
				40001008,
				40001012};

		// panel i is named by R.array.taskMenu[i], as ApprovalListActivity titles these ids
		int[] icons = new int[panelIds.length];
		int[] permissions = new int[panelIds.length];
		for (int i = 0; i < panelIds.length; i++) {
			// The icon index is the id minus 40001000, so 40001011 takes TASK_ICONS_RED[11]; each
			// id must give an index inside that array.
			icons[i] = Constants.TASK_ICONS_RED[panelIds[i] - 40001000];
			permissions[i] = 1;
		}
		// Arrays.copyOf keeps the first panelIds.length titles (9 here) and pads with nulls if
		// taskMenu is shorter.
		mPanelAdapter = new PanelGridViewAdapter(mContext, Arrays.copyOf(getResources().getStringArray(R.array.taskMenu), panelIds.length),
				null, icons, permissions, panelIds);
		mPanelGridView.setAdapter(mPanelAdapter);
		mPanelGridView.setOnItemClickListener(itemClick);
	}

	
	
	private void exeuteTask() {
		// Starts a fresh task only when isRunning reports the current one as not running, so
		// repeated resumes do not stack fetches.
		if (!isRunning(mTaskTodoTask)) {
			mTaskTodoTask = new TaskTodoTask();
			mTaskTodoTask.execute();
		}
	}

	
	
	/**
	 * Reads the global Constants.STATE; for 1001 or for 1000/2002/2003/2004 it shows an error
	 * toast with the code appended, resets STATE to -1 so the same code is not reported twice, and
	 * returns false; every other value returns true.
	 */
	protected boolean checkState() {
		boolean flag = true;
		switch (Constants.STATE) {
		case 1001:
			flag = false;
			showToast(getResources().getString(R.string.memory_error) + Constants.STATE, mContext);
			Constants.STATE = -1;
			break;
		case 1000:
		case 2002:
		case 2003:
		case 2004:
			flag = false;
			showToast(getResources().getString(R.string.net_response_error) + Constants.STATE, mContext);
			Constants.STATE = -1;
			break;
		default:
			break;
		}
		return flag;
	}

	
	
	private void cancelTask() {
		// Only a RUNNING task is cancelled; AsyncTask then skips onPostExecute, so no stale counts
		// reach the grid.
		if (mTaskTodoTask != null && mTaskTodoTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTaskTodoTask.cancel(true);
			mTaskTodoTask = null;
		}
	}

	
	
	private class TaskTodoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reset on every run so the total reflects only this fetch.
			sum = 0;
			// 待办事项
			mCounts = mEngine.getTaskCount();
			count_list.clear();
			// count_list holds each panel's pending count, in panel order
			for (int id : panelIds) {
				int count = 0;
				// Entries sharing an id are added together: counts 2 and 3 for 40001005 give 5;
				// ids not in panelIds are ignored.
				for (int j = 0; mCounts != null && j < mCounts.size(); j++) {
					if (mCounts.get(j).getId() == id) {
						count += mCounts.get(j).getCount();
					}
				}
				count_list.add(count);
				sum += count;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On an error code, the adapter and title keep their previous values.
			if (checkState()) {
				isTaskTodoTaskExecuted = true;
				int[] counts = new int[count_list.size()];
				for (int i = 0; i < counts.length; i++) {
					counts[i] = count_list.get(i);
				}
				mPanelAdapter.setCount(counts);
				mPanelAdapter.notifyDataSetChanged();
				((TextView) findViewById(R.id.add_sale_title)).setText(getString(R.string.tasksum).replace("0", sum + ""));
			}
		}
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isTaskTodoTaskExecuted) {
				if (count_list != null) {
					// position indexes count_list directly because both follow panelIds order; an
					// empty panel shows a toast instead of opening a list.
					if (count_list.get(position) != 0) {
						// The tapped view's getItemId() is stored before the next activity is
						// started.
						mSelectId = ((PanelGridItemView) view).getItemId();
						intentNewActivity(mContext, ApprovalListActivity.class);
					}else
						showToast(R.string.no_tasks, mContext);
				}else
					showToast(R.string.no_tasks, mContext);
			}
		}
	};
}
