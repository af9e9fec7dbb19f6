/*
 * Binds one contact row under a client and lets the user dial that contact through the engine. The
 * constructor casts its context to ContactUnderClientActivity, so the view only works inside that
 * activity. updateView reads either a ClientQueryInfo (page type 1) or a ClientInfo (any other
 * page type), fills the text fields and stores the id in callId. Tapping the call button starts a
 * CallClientTask, which shows the activity's progress dialog, calls the engine off the main thread
 * and reports the outcome with a toast.
 */
package com.talrolia.ezgc.ui.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.ClientQueryInfo;
import com.talrolia.ezgc.ui.ContactUnderClientActivity;

public class ContactUnderClientItemView extends BaseListItemView {
	private ContactUnderClientActivity activity;
	private long callId;
	private boolean callFlag;
	private ProgressDialog mProgressDialog;
	private CallClientTask mCallClientIdTask;
	private Dialog mLoadingDialog;
	private View mLoadingDialogContentView;
	// listview items height
	int listHeight = 156;
	private int mPageType;

	public ContactUnderClientItemView(Context context, int pageType) {
		super(context);
		activity = (ContactUnderClientActivity) context;
		mPageType = pageType;
	}

	@Override
	public void updateView(Object info, int pos) {
		TextView name = (TextView) findSubItemViewById(R.id.contact_name);
		TextView contactPosition = (TextView) findSubItemViewById(R.id.contact_position);
		TextView phone = (TextView) findSubItemViewById(R.id.contact_phone);
		TextView coding = (TextView) findSubItemViewById(R.id.contact_coding);
		ImageView callBtn = (ImageView) findSubItemViewById(R.id.call_btn);
		LinearLayout mPhoneLayout,mCodingLayout;
		mPhoneLayout = (LinearLayout)findViewById(R.id.contact_phone_layout);
		mCodingLayout = (LinearLayout)findViewById(R.id.contact_coding_layout);
		// Page type 1 expects ClientQueryInfo data and any other value casts to ClientInfo, so
		// passing the other model type throws ClassCastException.
		if(mPageType == 1){
			TalkEngine mEngine = TalkEngine.getInstance(mContext);
			// When the enterprise query info has relation level 1, the phone and code rows are set
			// to GONE.
			if (mEngine.getmEnterpriseQueryInfo().getRelLevel()==1) {
				mPhoneLayout.setVisibility(View.GONE);
				mCodingLayout.setVisibility(View.GONE);
			}
			ClientQueryInfo info2 = (ClientQueryInfo) info;
			name.setText(info2.getClientName());
			contactPosition.setText(info2.getTitle());
			phone.setText(info2.getMobilePhone());
			coding.setText(info2.getClientCode());
			callId = info2.getClientid();
		} else {
			ClientInfo info2 = (ClientInfo) info;
			name.setText(info2.getName());
			contactPosition.setText(info2.getStation());
			phone.setText(info2.getMainNumber());
			coding.setText(info2.getClientCode());
			callId = info2.getId();
			// Only a check state of exactly 1 shows the call button; any other value hides it.
			if (info2.getCheckState()==1) {
				callBtn.setVisibility(View.VISIBLE);
			} else {
				callBtn.setVisibility(View.GONE);
			}
		}
		// Each bind replaces the listener; a click reports a named event through Mofang and then
		// dials the id held in callId.
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mofang.onEvent(((ContactUnderClientActivity) mContext),
						"call_contact(1-2-1-2)");
				startCall(callId);
			}
		});
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.contact_under_client_item;
	}

	/**
	 * A new task starts only when the activity reports that the previous one is not running, so
	 * taps made while a call request is in flight are ignored.
	 */
	private void startCall(long id) {
		if (!activity.isRunning(mCallClientIdTask)) {
			mCallClientIdTask = new CallClientTask(id);
			mCallClientIdTask.execute();
		}
	}

	@Override
	protected boolean isItemFixedHeight() {
		return false;
	}

	/**
	 * Runs a single call request; the result lands in the outer callFlag field, which
	 * onPostExecute reads back on the main thread.
	 */
	public class CallClientTask extends AsyncTask<Void, Void, Void> {
		private long mId;

		CallClientTask(long id) {
			mId = id;
		}

		@Override
		protected void onPreExecute() {
			// The task itself is passed to the activity's progress dialog before the background
			// work begins.
			activity.showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field on cancel lets the next tap create a fresh task.
			mCallClientIdTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The id is sent as its decimal string, for example 42 becomes "42", and the boolean
			// result later picks the toast.
			callFlag = activity.getEngine().callClient(String.valueOf(mId));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			activity.closeProgressDialog();
			// The toast appears only when the activity's login check passes; otherwise the dialog
			// just closes.
			if (activity.checkLoginState()) {
				if (callFlag) {
					activity.showToast(R.string.dialing_successful, mContext);
				} else {
					activity.showToast(R.string.dialing_fail, mContext);
				}
			}
		}
	}

}
