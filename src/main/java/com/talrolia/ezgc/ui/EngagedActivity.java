/*
 * Stops the packet service as soon as it opens, then shows a custom dialog with re-login and
 * cancel buttons. Re-login dismisses the dialog, broadcasts "XMPP_RECONNECTION_ACTION" and
 * finishes. Cancel, or any key pressed on the dialog, just dismisses and finishes.
 * ConnectionXMPPTask resets the XMPP manager, reconnects and, unless Constants.STATE reports an
 * error, calls startService, which waits for both services, logs in and posts the outcome to
 * mHandler. JoinAllGroupsTask rejoins all group chats in the background.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.service.PacketService;

import org.jivesoftware.smack.XMPPException;

public class EngagedActivity extends BaseActivity{
	private Button mReLoginBtn;
	private Button mCancelBtn;
	private ConnectionXMPPTask mConnectionXMPPTask;
	private JoinAllGroupsTask mJoinAllGroupsTask;
	private AlertDialog mAlertDialog;
	/**
	 * Receives what 1 after a successful login and what 2 after a failure from the startService
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is shut down and its created flag cleared before the dialog is built.
		closeService();
		LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.engaged_layout, null);
		mReLoginBtn = (Button) root.findViewById(R.id.engaged_relogin_btn);
		mCancelBtn = (Button) root.findViewById(R.id.engaged_cancel_btn);
		mAlertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before setContentView because the custom layout can only be set
		// after show.
		mAlertDialog.show();
		// 注意：只能在Show之后才能设置布局，否则会被AlertDialog的布局覆盖
		mAlertDialog.setContentView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog.dismiss();
				finish();
			}
		});
		
		mReLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				connectionXMPP();
			}
		});
		
		// Any key event, back included, dismisses the dialog and finishes the activity.
		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				mAlertDialog.dismiss();
				finish();
				return false;
			}
		}); 
	}
	
	private void closeService(){
		mEngine.closeService();
		// Clearing the flag makes the wait loop in startService wait for a newly created service
		// rather than an old one.
		TalkEngine.isPacketServiceCreated = false;
	}
	
	private class ConnectionXMPPTask extends AsyncTask< Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.connection_xmpp_ing, mContext,
					mConnectionXMPPTask,false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Dropping the cached manager makes connectionXMPP build a fresh one.
			XMPPManager.clearInstance();
			// The pending state code becomes the online state, and the pending code is set to 3
			// before connecting.
			Constants.onLine_states_code = Constants.tempStateCode ;
			Constants.tempStateCode = 3;
			mEngine.connectionXMPP();
			return null;
		}

		@Override
		protected void onPostExecute(Void value) {
			closeProgressDialog();
			// Constants.STATE holds the connect result: 1001 gives a memory toast, 1000 and 2003
			// set the online state to 3 with an error toast, and any other value starts the
			// service.
			switch(Constants.STATE) {
				case 1001:
					showToast(R.string.memory_error, mContext);
					break;
				case 1000:
				case 2003:  
					
					Constants.onLine_states_code = 3;
					showToast(R.string.xmpp_conn_error, mContext);
					break;
				default:
					startService();
					break;
			}			
		}
	}
	
	private void connectionXMPP(){
		mAlertDialog.dismiss();
		mContext.sendBroadcast(new Intent("XMPP_RECONNECTION_ACTION"));
		finish();
	}
	private void startService(){
		// Runs on its own thread because it sleeps while polling for the services.
		new Thread(new Runnable() {
			public void run() {
				startService(new Intent(mContext, PacketService.class));
				boolean servicesCreated = false;
				// 等待Service创建完毕
				int curWaitTime = 0;
				// Polls every 500 ms until both service flags are set or the maximum wait passes;
				// for example, a maximum of 5000 allows at most 10 polls. An interrupted sleep
				// does not add to the waited time.
				while(curWaitTime < TalkEngine.SERVICE_START_MAX_WAIT_TIME) {
					if(TalkEngine.isPacketServiceCreated && TalkEngine.isSilkTalkServiceCreated) {
						servicesCreated = true;
						break;
					}
					try {
						Thread.sleep(500);
						curWaitTime += 500;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Message msg = new Message();
				// loginXMPP runs before the services flag is checked, so login is attempted even
				// if the services never came up.
				if(mEngine.loginXMPP() && servicesCreated) {
					if(!MainActivity.mPlayer.isPlaying())
                        MainActivity.mPlayer.start();
					MainActivity.mPlayer.start();
					msg.what = 1;
					mHandler.sendMessage(msg);			
				} 
				else 
				{
					msg.what = 2;
					Constants.onLine_states_code = 3;
					mHandler.sendMessage(msg);
				}
				
				// The activity finishes from this background thread whether or not login
				// succeeded.
				finish();
			}
		}).start();
	}
	
	private void joinAllGroups(){
		// At most one join task runs at a time.
		if (!isRunning(mJoinAllGroupsTask)) {
			mJoinAllGroupsTask = new JoinAllGroupsTask();
			mJoinAllGroupsTask.execute();
		}
	}
	
	private class JoinAllGroupsTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() { }
		
		@Override
		protected Void doInBackground(Void... arg0) {
			User user = mEngine.getUser();
			if (user != null) {
	        	// Join failures are only logged; nothing is reported back to the screen.
	        	try {
	        		// 加入所有的群聊并注册消息监听
	    			mEngine.getGroupChatManager().joinAllRoomsAndAddMsgListeners();
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
			return null;
		}

		@Override
		protected void onPostExecute(Void value) {
		}
	}
}
