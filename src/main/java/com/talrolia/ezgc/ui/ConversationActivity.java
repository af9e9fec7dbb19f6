/*
 * Shows the conversation list from mEngine. Tapping a row opens ChatActivity, and a long press
 * deletes the row after a confirm dialog. The list is reloaded by refreshUI, which runs on resume,
 * after a delete and from eight broadcast receivers that are registered in onCreate and
 * unregistered in onDestroy. The home button and the back key both return to MainActivity, and the
 * down button opens a popup that leads to the colleague or client screens. While the screen is
 * resumed, Constants.activityName holds TAG; it is cleared on pause.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ConversationAdapter;
import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Message;

public class ConversationActivity extends BaseActivity {

	public static final String TAG = ConversationActivity.class.getSimpleName();

	private static final int DIALOG_DELETE = 0;

	private ListView mListView;
	private ImageButton mBackButton;
	private ImageButton mDown_btn;
	private TextView mTitle;

	private ConversationAdapter mAdapter;
	/**
	 * Id of the conversation picked by the latest long press; deleteListener reads it when OK is
	 * pressed.
	 */
	private String delId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * Both buttons share this listener, and the clicked view is told apart by identity.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == mBackButton) {
				Intent intent = new Intent(mContext, MainActivity.class);
				// With NEW_TASK and CLEAR_TOP, a running MainActivity is brought to the front and
				// the activities above it, this one included, are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			} else if (v == mDown_btn) {
				showPopWindow(R.layout.change_chat_status_pop, mDown_btn, 0, 0, false);
				// These views are looked up in vPopupWindow right after showPopWindow; the first
				// row is set up for colleagues and the second for clients.
				TextView mColleague_layout = (TextView) vPopupWindow.findViewById(R.id.frist_chat_layout);
				mColleague_layout.setText(R.string.mycolleague);

				TextView mClient_layout = (TextView) vPopupWindow.findViewById(R.id.second_chat_layout);
				mClient_layout.setText(R.string.myclient);// 客户
				mClient_layout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_menu_client_icon, 0, 0, 0);// 客户图标

				// Each row dismisses the popup before it starts its screen.
				mColleague_layout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						mPopupwindow.dismiss();

						intentNewActivity(mContext, ScrollActivity.class);
					}
				});

				mClient_layout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						mPopupwindow.dismiss();
						intentNewActivity(mContext, ClientActivity.class);
					}
				});
			}

		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The conversation type picks which extra ChatActivity gets: 33 puts the id under
			// chatPerson, 34 under chatGroup, 35 under chatClient as a long. Any other type sends
			// only chatType.
			Conversation conver = (Conversation) mAdapter.getItem(position);
			if (conver != null) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				int type = conver.getType();
				intent.putExtra("chatType", type);

				// The last message is only looked at in the type 33 branch.
				Message lastUnreadedMsg = conver.getLastMessage();
				switch (type) {
				case 33:

					intent.putExtra("chatPerson", conver.getId());

					// A person counts as online only when an employee is found for the id and
					// reports isOnLine; a failed lookup counts as offline.
					boolean isOnLine = false;
					EmployeesInfo emp = mEngine.getEmployeeFromMarkId(conver.getId());

					if (emp != null && emp.isOnLine()) {
						isOnLine = true;
					}

					// chatMode 1 is set only when the last message is an SMS and the person is
					// offline; in every other case the extra is absent.
					if (lastUnreadedMsg != null && lastUnreadedMsg.isSMS() && (!isOnLine)) {
						intent.putExtra("chatMode", (byte) 1);// 发短信标识
					}

					break;
				case 34:
					intent.putExtra("chatGroup", conver.getId());
					break;
				case 35:
					// The id must be a decimal long here, since parseLong throws
					// NumberFormatException on anything else.
					intent.putExtra("chatClient", Long.parseLong(conver.getId()));
					break;
				}

				startActivity(intent);

			}

		}
	};

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// showDialog returns at once, so delId is set before the user can press OK.
			// Returning true consumes the long press.
			showDialog(DIALOG_DELETE);
			delId = ((Conversation) mAdapter.getItem(position)).getId();
			return true;
		}
	};

	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// The conversation id is taken when the long press happened, not when OK is pressed.
			mEngine.deleteConversation(delId);
			// The list is reloaded from the engine so the deleted row disappears at once.
			refreshUI();
		}
	};

	/**
	 * A managed dialog is built once and then reused. This works because deleteListener reads
	 * delId only when it is clicked.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_DELETE:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_delete_message_title)
					.setMessage(R.string.dialog_delete_conversation).setPositiveButton(android.R.string.ok, deleteListener)
					.setNegativeButton(android.R.string.cancel, null).create();
			break;
		default:
			// Ids other than DIALOG_DELETE are handled by the base class.
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the layout, shows the home button, hides back_btn, and wires the adapter and all
	 * listeners; onCreate runs it before initData, which sets the text of mTitle found here.
	 */
	private void initView() {
		setContentView(R.layout.conversation);
		mTitle = (TextView) findViewById(R.id.chat_name);
		mListView = (ListView) findViewById(R.id.common_list);
		mBackButton = (ImageButton) findViewById(R.id.home_btn);
		mBackButton.setVisibility(View.VISIBLE);

		Button btn = (Button) findViewById(R.id.back_btn);
		btn.setVisibility(View.GONE);

		mDown_btn = (ImageButton) findViewById(R.id.down_btn);

		mAdapter = new ConversationAdapter(mContext);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemLongClickListener(itemLongClickListener);
		mBackButton.setOnClickListener(onClickListener);
		mDown_btn.setOnClickListener(onClickListener);

	}

	private void initData() {
		// registerReceiver below registers through mContext, so mContext is set first.
		mContext = this;
		mTitle.setText(R.string.title_conversation);
		registerReceiver();
	}

	// 消息广播
	BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	BroadcastReceiver mGroupMessageReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	BroadcastReceiver mPhotoAndTxtMsgReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	/**
	 * 接收到语音消息时调用此广播刷新UI
	 */
	BroadcastReceiver mSoundMsgReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	// 获取在线状态广播
	BroadcastReceiver mPresenceReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	/**
	 * Registers eight receivers, each for one action, and every one of them only calls refreshUI.
	 * Each registration here is matched by one unregister call in unregisterReceiver, because
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private void registerReceiver() {
		IntentFilter intentMessage = new IntentFilter();
		intentMessage.addAction("com.talrolia.silktalk.MESSAGE");
		mContext.registerReceiver(mMessageReceiver, intentMessage);

		IntentFilter intentPresence = new IntentFilter();
		intentPresence.addAction("com.talrolia.silktalk.PRESENCE");
		mContext.registerReceiver(mPresenceReceiver, intentPresence);

		IntentFilter intentGroupMessage = new IntentFilter();
		intentGroupMessage.addAction("com.talrolia.silktalk.GROUPMESSAGE");
		mContext.registerReceiver(mGroupMessageReceiver, intentGroupMessage);

		IntentFilter intentSMS = new IntentFilter();
		intentSMS.addAction("com.talrolia.silktalk.SMS");
		mContext.registerReceiver(mSMSReceiver, intentSMS);

		IntentFilter intentPhotoAndTxtMsg = new IntentFilter();
		intentPhotoAndTxtMsg.addAction("com.talrolia.silktalk.PICTURE_AND_TEXT");
		mContext.registerReceiver(mPhotoAndTxtMsgReceiver, intentPhotoAndTxtMsg);

		IntentFilter intentSoundMsg = new IntentFilter();
		intentSoundMsg.addAction("com.talrolia.silktalk.SOUND_MSG");
		mContext.registerReceiver(mSoundMsgReceiver, intentSoundMsg);

		// This is the system broadcast for network connectivity changes.
		IntentFilter intentConnectionChange = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mConnectionChangeReceiver, intentConnectionChange);

		IntentFilter intentConnectting = new IntentFilter("com.talrolia.ezgc.CONNECTION");
		registerReceiver(mConnectionReceiver, intentConnectting);
	}

	/**
	 * Called only from onDestroy, so each receiver is unregistered exactly once.
	 */
	private void unregisterReceiver() {
		mContext.unregisterReceiver(mMessageReceiver);
		mContext.unregisterReceiver(mPresenceReceiver);
		mContext.unregisterReceiver(mGroupMessageReceiver);
		mContext.unregisterReceiver(mSMSReceiver);
		mContext.unregisterReceiver(mPhotoAndTxtMsgReceiver);
		mContext.unregisterReceiver(mSoundMsgReceiver);

		unregisterReceiver(mConnectionReceiver);
		unregisterReceiver(mConnectionChangeReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers stay registered while the screen is paused or stopped, so the list keeps
		// reloading until the activity is destroyed.
		unregisterReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause, so it names this screen only while it is resumed.
		Constants.activityName = "";
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list is reloaded each time the screen comes to the front.
		refreshUI();
		Constants.activityName = TAG;
		// Both the message and the group-message notifications are cancelled each time the screen
		// comes to the front.
		mEngine.getNM().cancel(Constants.MESSAGE_NOTIFICATION);
		mEngine.getNM().cancel(Constants.GROUP_MESSAGE_NOTIFICATION);

		setUI(mContext);
	}

	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// super still runs after MainActivity is started, so the default back-key handling also
		// applies.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces the adapter data with the engine's current list and redraws it. Receivers
	 * registered without a handler run onReceive on the main thread, so this always touches the
	 * views from that thread.
	 */
	public void refreshUI() {
		mAdapter.setData(mEngine.getConversationList());
		mAdapter.notifyDataSetChanged();
	}

}
