/*
 * Shows one workflow audit opinion: the node title in brackets, the executor, the time and the
 * comment. When the entry has a user number, a call button starts an AsyncTask that dials that
 * number through the activity's engine. The task shows a progress dialog before it runs and then
 * reports success or failure with a toast. The constructor requires a WorkFlowCommentActivity
 * context.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.AuditOpi;
import com.talrolia.ezgc.ui.WorkFlowCommentActivity;
import com.talrolia.ezgc.utils.StringUtil;

public class WorkflowCommentItemView extends BaseListItemView {
	
	/**
	 * Holds the current dial task so that startCall can skip starting a second one.
	 */
	private CallClientTask mCallClientIdTask;
	/**
	 * Written by doInBackground and read in onPostExecute to choose the toast.
	 */
	private boolean callFlag;
	private WorkFlowCommentActivity activity;
	
	int listHeight = 156;
	

	public WorkflowCommentItemView(Context context) {
		super(context);
		activity = (WorkFlowCommentActivity)context;
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.work_flow_comment_item;
	}

	@Override
	public void updateView(Object data, final int position) {
		TextView nodeName = (TextView) findSubItemViewById(R.id.node_name_lb);
		TextView auditUser = (TextView) findSubItemViewById(R.id.audit_user);
		TextView auditTime = (TextView) findSubItemViewById(R.id.audit_time);
		TextView auditComment = (TextView) findSubItemViewById(R.id.audit_comment);

		final AuditOpi info = (AuditOpi) data;

		nodeName.setText("【" + info.title + "】");
		auditUser.setText(info.executor);
		auditTime.setText(info.time);
		auditComment.setText(info.content);
		ImageView callBtn = (ImageView) findSubItemViewById(R.id.call_btn);
		
		// With no user number the button is hidden, so a reused row never keeps an earlier entry's
		// call button.
		if(!StringUtil.isEmpty(info.userNum)) {
			callBtn.setVisibility(View.VISIBLE);
			callBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The listener captures this bind's info, so it dials that entry's number.
					startCall(info.userNum);
				}
				
			});
		} else {
			callBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isItemFixedHeight() {
		return false;
	}
	
	private void startCall(String id) {
		// A new task starts only when the activity reports that the stored one is not running.
		if (!activity.isRunning(mCallClientIdTask)) {
			mCallClientIdTask = new CallClientTask(id);
			mCallClientIdTask.execute();
		}
	}

	public class CallClientTask extends
			AsyncTask<Void, Void, Void> {
		
		private String userNum;

		/**
		 * 发起一个异步拨号任务
		 */
		CallClientTask(String id) {
			this.userNum = id;
		}

		@Override
		protected void onPreExecute() {
			// Passes the task itself to the progress dialog.
			activity.showProgressDialog(R.string.loading, mContext, CallClientTask.this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field after a cancel lets the next click start a new task.
			mCallClientIdTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread, and the result goes to the shared callFlag field.
			callFlag = activity.getEngine().startCall(userNum);
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			activity.closeProgressDialog();
			// If the login check fails, only the dialog is closed and no toast appears.
			if (!activity.checkLoginState()) {
			} else {
				if (callFlag) {
					activity.showToast(R.string.dialing_successful, mContext);
				} else {
					activity.showToast(R.string.dialing_fail, mContext);
				}
			}
		}
	}

}
