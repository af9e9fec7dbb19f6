/*
 * Shows the user's pending task categories with their counts. Each onResume starts TaskTodoTask
 * unless it is already running, and onPause cancels it. In the background the task replaces
 * mListTaskModel with the engine's result and assigns icons. On the UI thread it checks the shared
 * Constants.STATE error code, then sorts and shows the list, or toasts and closes when nothing is
 * pending. Tapping a category with a count above 0 stores it in the engine and opens
 * ApprovalListActivity.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.TaskListAdapter;
import com.talrolia.ezgc.model.TaskModel;
import com.talrolia.ezgc.ui.view.TaskListItemView;
import com.talrolia.ezgc.utils.TaskListSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任务列表活动
 */
public class TaskListActivity extends BaseActivity {

	private ListView mListView;// 任务列表
	private TaskListAdapter mTaskListAdapter;// 任务列表适配器
	private List<TaskModel> mListTaskModel;// 任务列表实体集合
	private TaskTodoTask mTaskTodoTask; // 待办下载任务
	/**
	 * Becomes true only after a non-empty load; until then item clicks are ignored.
	 */
	private boolean isTaskTodoTaskExecuted = false;// 待办任务是否执行了
	private Button mBackBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();// 初始化ui
		initData();// 初始化数据对象
	}

	@Override
	protected void onPause() {
		cancelTask();// 销毁任务
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the counts are refetched whenever the screen returns to the
		// front.
		exeuteTask();// 执行任务
		// 统计页面
		Mofang.onResume(this, "待办(1-10)"); 
		LinearLayout ll = (LinearLayout) findViewById(R.id.action_page_bg);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.group_members_head);
		TextView  titleText = (TextView) findViewById(R.id.task_title); 
		switch(setUIType()){
		case 0://白色
			ll.setBackgroundResource(R.drawable.main_bg);
			rl.setBackgroundResource(R.drawable.top);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1://黑色
			ll.setBackgroundResource(R.drawable.main_bg_white);
			rl.setBackgroundResource(R.drawable.top_white);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBackBtn.setTextColor(getResources().getColor(R.color.black));
			titleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2://蓝色
			ll.setBackgroundResource(R.drawable.main_bg_blue);
			rl.setBackgroundResource(R.drawable.top_blue);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}
	private void initView() {
		setContentView(R.layout.ezg_task_layout);
		mListView = (ListView) findViewById(R.id.task_list_view);
		mBackBtn = (Button) findViewById(R.id.group_members_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();	
			}
		});
	}

	/**
	 * 初始化数据对象
	 */
	private void initData() {
		// Starts as an empty placeholder; the background load replaces the field with the engine's
		// list.
		mListTaskModel = new ArrayList<TaskModel>();
		mTaskListAdapter = new TaskListAdapter(mContext);
		mTaskListAdapter.setData(mListTaskModel);
		mListView.setAdapter(mTaskListAdapter);
		mListView.setOnItemClickListener(itemClick);
	}


	/**
	 * 列表item点击事件
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!isTaskTodoTaskExecuted) {
				return;
			}
			// The list has no header view, so the click position indexes mListTaskModel directly.
			TaskModel currTaskModel = mListTaskModel.get(position);
			if (currTaskModel != null && currTaskModel.getCount() > 0) {
				mSelectId = ((TaskListItemView) view).getItemId();// 选中id
				// The chosen task is handed over through the engine rather than through intent
				// extras.
				mEngine.setCurrTaskModel(currTaskModel);// 设置当前任务实体
				intentNewActivity(mContext, ApprovalListActivity.class);// 打开审批活动
			} else {
				showToast(R.string.no_tasks, mContext);
			}
		}
		
	};
	/**
	 * 执行任务
	 */
	private void exeuteTask() {
		if (!isRunning(mTaskTodoTask)) {
			mTaskTodoTask = new TaskTodoTask();
			mTaskTodoTask.execute();
		}
	}

	/**
	 * 待办任务
	 */
	private class TaskTodoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The field itself is reassigned, so the adapter keeps showing the old list until
			// onPostExecute calls setData.
			mListTaskModel = mEngine.getTaskCount();// 获取待办情况
			if (mListTaskModel!=null && mListTaskModel.size()>0) {
				for (TaskModel task : mListTaskModel) {
					// The icon index is the id minus 40001000; for example, id 40001002 gives
					// index 2. Out-of-range indexes leave the task's drawable unset.
					int iconsIndex = task.getId()-40001000;
					if (iconsIndex < Constants.TASK_ICONS_RED.length && iconsIndex>=0) {
						task.setDrawbleId(Constants.TASK_ICONS_RED[iconsIndex]);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeLoading();
			// If the global state reports an error, the list is left unchanged and the screen
			// stays open.
			if (checkState()) {
				if (null != mListTaskModel && !mListTaskModel.isEmpty()) {
					isTaskTodoTaskExecuted = true;
					// 对待办任务列表排序
					Collections.sort(mListTaskModel, new TaskListSort());
					mTaskListAdapter.setData(mListTaskModel);
					mTaskListAdapter.notifyDataSetChanged();
				} else {
					showToast(R.string.no_tasks, mContext);// 提示当前暂无审批
					// Closes the screen when no categories come back, after telling the user.
					finish();
				}
			}
		}
	}

	/**
	 * 状态检查
	 */
	protected boolean checkState() {
		// Codes 1000 and 2002 to 2004 report a network error, 1001 a memory error, and any other
		// code passes. After an error, STATE is reset to -1 so a later check does not report the
		// same code again.
		boolean flag = true;
		switch (Constants.STATE) {
		case 1000:
		case 2002:
		case 2003:
		case 2004:// 网络异常
			flag = false;
			showToast(getResources().getString(R.string.net_response_error)
					+ Constants.STATE, mContext);
			Constants.STATE = -1;
			break;
		case 1001:
			flag = false;
			showToast(getResources().getString(R.string.memory_error)
					+ Constants.STATE, mContext);
			Constants.STATE = -1;
			break;
		}
		return flag;
	}

	/**
	 * 取消任务
	 */
	private void cancelTask() {
		// Only a RUNNING task is cancelled. It is nulled so that the next exeuteTask creates a new
		// instance, since an AsyncTask cannot be executed twice.
		if (mTaskTodoTask != null
				&& mTaskTodoTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTaskTodoTask.cancel(true);
			mTaskTodoTask = null;
			closeLoading();
		}
	}
}
