/*
 * Row for one approval comment. updateView fills the node title, approver, time and comment from
 * an AuditOpi, and shows a call button only when the entry has a user number. Tapping that button
 * starts a CallClientTask, which shows a progress dialog and asks the activity's engine to start
 * the call off the main thread. It then reports success or failure by toast if the login check
 * passes. The host context must be an ApprovalIdeaActivity.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.AuditOpi;
import com.talrolia.ezgc.ui.ApprovalIdeaActivity;
import com.talrolia.ezgc.utils.StringUtil;

public class ApprovalIdeaItemView extends BaseListItemView {
    
    private TextView title;
    private TextView time;
    private TextView idea;
    int listHeight = 156;
    
    private ApprovalIdeaActivity activity;
    private CallClientTask mCallClientIdTask;
    private boolean callFlag;
    
    public ApprovalIdeaItemView(Context context) {
        super(context);
        this.activity = (ApprovalIdeaActivity)context;
    }

    public void updateView(Object data, int selected) {
        title = (TextView) findSubItemViewById(R.id.node_name_lb);
        TextView name = (TextView) findSubItemViewById(R.id.audit_user);
        time = (TextView) findSubItemViewById(R.id.audit_time);
        idea = (TextView) findSubItemViewById(R.id.audit_comment);
        final AuditOpi info = (AuditOpi) data;
        // The title is cut before its first bracket, so Manager review(2) becomes Manager review;
        // without a bracket the whole title is kept.
        int end = info.title.indexOf("(");
        if(end > -1) {
            title.setText(info.title.substring(0, end));
        } else {
            title.setText(info.title);
        }
        name.setText(info.executor);
        time.setText(info.time);
        idea.setText(info.content);
        // Each row update asks the activity to close its loading dialog.
        activity.closeLoadingDialog();
        // 呼叫手机号
        ImageView callBtn = (ImageView) findSubItemViewById(R.id.call_btn);
        if (!StringUtil.isEmpty(info.userNum)) {
            callBtn.setVisibility(View.VISIBLE);
            callBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    startCall(info.userNum);
                }
            });
        } else {
            callBtn.setVisibility(View.GONE);
        }
    }
    
    private void startCall(String num) {
        // A new task starts only when the previous one is not running, so repeated taps while
        // dialing are ignored.
        if (!activity.isRunning(mCallClientIdTask)) {
            mCallClientIdTask = new CallClientTask(num);
            mCallClientIdTask.execute();
        }
    }

    public class CallClientTask extends AsyncTask<Void, Void, Void> {

        private String userNum;
        
        CallClientTask(String id){
            userNum = id;
        }
        
        @Override
        protected void onPreExecute() {
            activity.showProgressDialog(R.string.loading, mContext, this, true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the reference after a cancel lets the next tap start a fresh task.
            mCallClientIdTask = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the result is kept in the view field for onPostExecute to
            // read.
            callFlag = activity.getEngine().startCall(userNum);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.closeProgressDialog();
            // The toast appears only when the activity reports a valid login state.
            if(activity.checkLoginState()) {
                
                if(callFlag) {
                    activity.showToast(R.string.dialing_successful, mContext);
                } else {
                    activity.showToast(R.string.dialing_fail, mContext);
                }
            }
        }
    }
    
    @Override
    public int getListItemViewLayoutRes() {
        return R.layout.work_flow_comment_item;
    }

    @Override
    protected boolean isItemFixedHeight() {
        return false;
    }
}
