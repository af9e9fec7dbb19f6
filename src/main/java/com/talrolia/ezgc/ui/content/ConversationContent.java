/*
 * Shows the recent conversation list and keeps it current through ten broadcast receivers
 * registered during construction. Nine of them simply call refreshUI. The group notice receiver
 * first updates the matching conversation, and only for modify or info notices. refreshUI reloads
 * the list from TalkEngine, or shows a placeholder when there is nothing to show. A tap opens
 * ChatActivity with extras chosen by the conversation type, except for a group chat that
 * GroupChatManager no longer knows, which is deleted instead. A long press asks for confirmation,
 * and delId carries the conversation's id to deleteListener. onDestroy must be called to
 * unregister the receivers from the same context.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ConversationAdapter;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.ui.ChatActivity;
import com.talrolia.ezgc.ui.layout.ScrollContent;

public class ConversationContent extends ScrollContent {
	public static final String TAG = ConversationContent.class.getSimpleName();

	private ListView mListView;
	private TalkEngine mEngine;

	private Context mContext;
	private ConversationAdapter mAdapter;
	/**
	 * Id of the conversation chosen by the most recent long press; deleteListener deletes whatever
	 * id is stored here when OK is pressed.
	 */
	private String delId;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A null item is ignored, so the tap does nothing.
			Conversation conver = (Conversation) mAdapter.getItem(position);
			if (conver != null) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				int type = conver.getType();
				intent.putExtra("chatType", type);
				Message lastUnreadedMsg = conver.getLastMessage();
				// The conversation type is passed on as chatType and decides the extra that names
				// the peer: chatPerson for 33, chatGroup for 34, and chatClient as a long for 35.
				// Any other type gets chatType only.
				switch (type) {
				case 33:
					intent.putExtra("chatPerson", conver.getId());
					// An id that TalkEngine cannot map to an employee is treated as offline.
					boolean isOnLine = false;
					EmployeesInfo emp = mEngine.getEmployeeFromMarkId(conver
							.getId());
					if (emp != null) {
						isOnLine = emp.isOnLine();
					}
					// 如果用户不在线且其消息是短信息，则传递SMS消息标示，
					// 聊天界面收到参数后则发送短信
					if (lastUnreadedMsg != null && lastUnreadedMsg.isSMS()
							&& !isOnLine) {
						intent.putExtra("chatMode", (byte) 1);
					}
					break;
				case 34:
					intent.putExtra("chatGroup", conver.getId());
					break;
				case 35:
					// Long.parseLong throws NumberFormatException if the id is not a decimal
					// number.
					intent.putExtra("chatClient", Long.parseLong(conver.getId()));
					break;
				}
				// A group conversation whose id is missing from the group map is not opened. The
				// user is told, the conversation is deleted, and the list is refreshed so the row
				// disappears.
				if (type == 34
						&& GroupChatManager.getInstance(mContext).getGroupMap()
								.get(conver.getId()) == null) {
					// doesn't exist
					Toast.makeText(mContext, R.string.group_was_chat_deleted,
							Toast.LENGTH_SHORT).show();
					mEngine.deleteConversation(conver.getId());
					refreshUI();
				} else {
					startActivity(intent);
				}
			}
		}
	};

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The Cancel button has no listener, so it only dismisses the dialog and delId is left
			// unused.
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(R.string.dialog_delete_message_title)
					.setMessage(R.string.dialog_delete_conversation)
					.setPositiveButton(android.R.string.ok, deleteListener)
					.setNegativeButton(android.R.string.cancel, null).create();
			dialog.show();
			// show() does not block, so the conversation id is saved here and read later by
			// deleteListener when OK is pressed. Returning true consumes the long press.
			delId = ((Conversation) mAdapter.getItem(position)).getId();
			return true;
		}
	};

	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Delete the conversation saved by the last long press.
			mEngine.deleteConversation(delId);
			refreshUI();
		}

	};

	/**
	 * Each of these receivers ignores the intent's contents and redraws the whole list from
	 * TalkEngine.
	 */
	BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}

	};

	BroadcastReceiver mGroupMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	BroadcastReceiver mPhotoAndTxtMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	BroadcastReceiver mSoundMsgReceiver = new BroadcastReceiver() {
		@Override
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

	BroadcastReceiver mPresenceReceiver = new BroadcastReceiver() {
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

	BroadcastReceiver mGroupUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// catalogs is only logged; only a type of modify or info leads to any change.
			byte catalogs = intent.getByteExtra("catalogs", (byte) 0x0);
			String type = intent.getStringExtra("type");
			String from = intent.getStringExtra("from");
			Log.i("tag", "会话catalogs:" + catalogs + " type:" + type);
			if ("modify".equals(type) || "info".equals(type)) {
				// The group id is the text before the first '@' in from, so "g42@host" gives
				// "g42". A null from, or one without '@', changes nothing and skips the refresh.
				int atIndex = from != null ? from.indexOf("@") : -1;
				if (atIndex >= 0) {
					String groupId = from.substring(0, atIndex);
					Log.i("tag", "groupId" + groupId);
					mEngine.modifyConversation(groupId);
					refreshUI();
				}
			}
		}
	};
	
	BroadcastReceiver mRecentListUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	/**
	 * mContext is set before initView because initView builds the adapter with it. initData comes
	 * last so that mEngine exists before any receiver can call refreshUI.
	 */
	public ConversationContent(Activity activity, int resourceID, Context context) {
		super(activity, resourceID);
		mContext = context;
		initView();
		initData();
	}

	private void initView() {
		// the page sits under ScrollActivity's own header: the layout's title bar is ConversationActivity's
		findViewById(R.id.conversation_head).setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.common_list);
		mAdapter = new ConversationAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemLongClickListener(itemLongClickListener);
	}

	private void initData() {
		mEngine = TalkEngine.getInstance(mContext);
		registerReceiver();
	}

	/**
	 * With no conversations, the list is hidden and the empty image and text are shown, and the
	 * adapter keeps its old data. Otherwise the placeholders are made INVISIBLE, so they still
	 * take up layout space, and the adapter is given the current list.
	 */
	public void refreshUI() {
		if (mEngine.getConversationList().size() == 0) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.chat_img_no).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_tv_no).setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			findViewById(R.id.chat_img_no).setVisibility(View.INVISIBLE);
			findViewById(R.id.chat_tv_no).setVisibility(View.INVISIBLE);
			mAdapter.setData(mEngine.getConversationList());
			mAdapter.notifyDataSetChanged();
		}
	}

	private void registerReceiver() {
		// 注册各类消息的广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talrolia.silktalk.MESSAGE");
		mContext.registerReceiver(mMessageReceiver, filter);

		filter = new IntentFilter();
		filter.addAction("com.talrolia.silktalk.PRESENCE");
		mContext.registerReceiver(mPresenceReceiver, filter);
		filter = new IntentFilter();
		filter.addAction("com.talrolia.silktalk.GROUPMESSAGE");
		mContext.registerReceiver(mGroupMessageReceiver, filter);
		filter = new IntentFilter();
		filter.addAction("com.talrolia.silktalk.SMS");
		mContext.registerReceiver(mSMSReceiver, filter);

		filter = new IntentFilter();
		filter.addAction("com.talrolia.silktalk.PICTURE_AND_TEXT");
		mContext.registerReceiver(mPhotoAndTxtMsgReceiver, filter);

		filter = new IntentFilter();
		filter.addAction("com.talrolia.silktalk.SOUND_MSG");
		mContext.registerReceiver(mSoundMsgReceiver, filter);

		// The system connectivity broadcast, so network changes also redraw the list.
		mContext.registerReceiver(mConnectionChangeReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));

		filter = new IntentFilter("com.talrolia.ezgc.CONNECTION");
		mContext.registerReceiver(mConnectionReceiver, filter);

		filter = new IntentFilter();
		filter.addAction("com.talrolia.silktalk.GROUP_NOTICE");
		mContext.registerReceiver(mGroupUpdateReceiver, filter);
		
		filter = new IntentFilter();
		filter.addAction("com.talrolia.silktalk.RECENT_SYNC");
		mContext.registerReceiver(mRecentListUpdateReceiver, filter);
	}

	/**
	 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, so this must run only once, after registerReceiver, and on the same context.
	 */
	private void unregisterReceiver() {
		mContext.unregisterReceiver(mMessageReceiver);
		mContext.unregisterReceiver(mPresenceReceiver);
		mContext.unregisterReceiver(mGroupMessageReceiver);
		mContext.unregisterReceiver(mSMSReceiver);
		mContext.unregisterReceiver(mPhotoAndTxtMsgReceiver);
		mContext.unregisterReceiver(mSoundMsgReceiver);
		mContext.unregisterReceiver(mConnectionReceiver);
		mContext.unregisterReceiver(mConnectionChangeReceiver);
		mContext.unregisterReceiver(mGroupUpdateReceiver);
		mContext.unregisterReceiver(mRecentListUpdateReceiver);
	}

	/**
	 * The owner must call this when the page goes away; nothing else in this class unregisters the
	 * receivers.
	 */
	public void onDestroy() {
		unregisterReceiver();
	}
}
