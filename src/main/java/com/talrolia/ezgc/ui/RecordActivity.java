/*
 * Shows a chat's history one day at a time for a person (type 33), group (34) or client (35),
 * reading messages from a per-chat SQLite database. onCreate registers two broadcast receivers,
 * then initData opens the database and either starts SyncRecordCountTask when online or reads the
 * stored dates locally. The count broadcast fills the parallel lists mDatesList and mCountsList
 * and jumps to the last date. When a day has fewer local messages than the server count,
 * SyncRecordMsgListTask refetches that day, and the message broadcast reloads the list.
 * Navigation, the date picker, search results and deletes all move mLocation and mNowDate, then
 * call refreshUI.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ChatContentAdapter;
import com.talrolia.ezgc.listener.ShowCopyListener;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.model.SummaryInfoIQ;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateTimePickerFactory;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.GuidePopView;
import com.talrolia.ezgc.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录表
 *
 */
public class RecordActivity extends BaseActivity implements ShowCopyListener {

	// 聊天记录
	public static final int RECORDTYPE = 1;		
	public static final int RECORDMSGRESULT = 18;
	// 删除记录后返回时的结果码
	public static final int DELETERESULT = 19;

	private ImageButton mPreButton;
	private ImageButton mNextButton;
	private TextView mRecordDay;
	private ImageButton mDeleteButton;
	private TextView mTitle; //标题
	private Button mBackButton; // 后退
	private ImageButton mSearchButton; // 搜索按钮
	private ListView mRecordListView;
	private ChatContentAdapter mChatContentAdapter;
	SQLiteDatabase db;
	DBUtils dbUtil;
	/**
	 * Index into mDatesList and, when it is filled, into mCountsList at the same position; the two
	 * lists must be changed together or counts stop matching their dates.
	 */
	private int mLocation; // 当前位置
	private List<Message> mRecordList;
	/**
	 * Date string currently shown; it is the key passed to queryMessages and deleteMessages.
	 */
	private String mNowDate;
	private List<String> mDatesList;

	/**
	 * Chat kind read from the intent extra "chatType"; 33, 34 and 35 decide which of markId,
	 * groupId or clientId is set and used by getMarkId, the search intent and the database name.
	 */
	private int type; // 类型
	private String markId;
	private String groupId;
	private String groupType;
	private String clientId;
	private String dbName;

	private Dialog mTimeDialog;
	private List<Integer> mCountsList;
	private SyncRecordCountTask mSyncRecordCountTask;
	private SyncRecordMsgListTask mSyncRecordMsgListTask;
	private GuidePopView mGuidePopView;

	/**
	 * Set once any delete is confirmed; the back button and the back key then return DELETERESULT
	 * to the caller.
	 */
	private boolean isDelete = false;
	
	// 删除对话框类型
	private static final int DIALOG_DELETE = 0;
	private static final int DIALOG_DELETE_ALL = 1;
	private static final int DIALOG_DELETE_CUR = 2;
	
	/**
	 * The previous and next branches fall through to the shared reload at the bottom, while every
	 * other branch returns early. With three dates and mLocation at 2, next does nothing, and
	 * previous moves to 1 and loads the second date.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(v == mPreButton) {
				if(mLocation == 0) {
					return;
				}
				mLocation--;
			}
			// 点击下一页
			else if(v == mNextButton){
				if(mLocation == mDatesList.size()-1) {
					return;
				}
				mLocation++;
			}
			else if(v == mRecordDay) {
				showDateTimePicker(mNowDate, getString(R.string.date_select));
				return;
			}
			
			//点击清空当天或者所有的记录
			else if(v == mDeleteButton) {
				// 离线时不能删除
				if(!HttpUtil.isNetWorkConnected(mContext)) {
					showToast(R.string.offline_delete_group_record, mContext);
					return;
				}
				showAlertDialog(DIALOG_DELETE);
				return;
			}
			// 点击back键
			else if(v == mBackButton) { 
				if(isDelete) {
					setResult(DELETERESULT);
				}
				RecordActivity.this.finish();
				return;
			}
			// 搜索聊天记录
			else if(v == mSearchButton) {
				Intent intent = new Intent();
				switch (type) {
				case 33:
					intent.putExtra("userMark", markId);
					break;
				case 34:
					intent.putExtra("userMark", groupId);
					intent.putExtra("group_type", groupType);
					break;
				case 35:
					intent.putExtra("userMark", clientId);
					break;
				}
				intent.putStringArrayListExtra("dateList", (ArrayList<String>) mDatesList);
				intent.putIntegerArrayListExtra("countList", (ArrayList<Integer>) mCountsList);
				// 跳转到搜索聊天记录页面SearchRecordActivity
				intent.setClass(RecordActivity.this, SearchRecordActivity.class);
				// Request code 1 is the case handled in onActivityResult, which reads "date" and
				// "msgId" back from the result.
				startActivityForResult(intent, 1);
				return;
			}
			
			// Shared reload: reads the day's local messages and, if the server count for this
			// index is already reached, shows them; otherwise it starts the per-day sync. For
			// example, a count of 40 against 25 local rows triggers the sync, and its broadcast
			// reloads the list later.
			mNowDate = mDatesList.get(mLocation);
			mRecordDay.setText(mNowDate);
			mRecordList = dbUtil.queryMessages(db, mNowDate);
			// An empty or null mCountsList, as on the offline path, means no server counts are
			// known, so the local rows are shown as they are.
			if(mCountsList != null && mCountsList.size() > 0) {
				if(mCountsList.size() > mLocation && mCountsList.get(mLocation) <= mRecordList.size()) {
					closeLoadingDialog();
					refreshUI();
				} else {
					onSyncRecordMsgListTask();
				}
			} else {
				refreshUI();
			}
		}
	};
	
	/**
	 * deleteAll and deleteCurrent are the choices of the first delete dialog; each opens a second
	 * confirmation before anything is deleted.
	 */
	DialogInterface.OnClickListener deleteAll = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	//数据库时间轴上删除所有
        	showAlertDialog(DIALOG_DELETE_ALL);
        }
    };
	DialogInterface.OnClickListener deleteCurrent = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	// 数据库时间轴上删除当前所在页数据
        	showAlertDialog(DIALOG_DELETE_CUR);
        }
    };
    /**
     * Deletes the rows for mNowDate and removes the same index from both lists so they stay
     * parallel. queryDates re-reads dates from the database only if the list is now empty; it then
     * shows either the empty state or the last remaining date.
     */
    DialogInterface.OnClickListener deleteCurrentListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
        				dbUtil.deleteMessages(db, mNowDate);
        				if(mDatesList != null && mDatesList.size() > mLocation) {
        					mDatesList.remove(mLocation);
        				}
        				if(mCountsList != null && mCountsList.size() > mLocation) {
        					mCountsList.remove(mLocation);
        				}
        				//查询一下数据库中是否还有其他消息
        				queryDates();
        				refreshUI();
        				isDelete = true;
        }
    };
    /**
     * Clears both lists, deletes every message in the open database, and resets to the empty
     * state, which disables navigation and delete.
     */
    DialogInterface.OnClickListener deleteAllListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	Log.v("tag", "删除的数据库名:" + dbName);
    		
    		if(mDatesList != null) {
    			mDatesList.clear();
    		}
    		if(mCountsList != null) {
    			mCountsList.clear();
    		}
    		dbUtil.deleteAll2Messages(db);
    		noRecordShow();
    		refreshUI();
    		isDelete = true;
        }
    };
	
	/**
	 * Runs on the RECORD_COUNT broadcast. It reads the counts from the engine rather than from the
	 * intent, rebuilds both lists and shows the last date. If the server reports nothing, it falls
	 * back to the dates stored locally.
	 */
	private BroadcastReceiver mRecordCountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mEngine == null) {
				mEngine = TalkEngine.getInstance(mContext);
			}
			List<SummaryInfoIQ.MessageCount> msgCountList = mEngine.getHisMessageCount();
			Log.d("RecordActivity", "msgCountList>>>>" + msgCountList);
			if (msgCountList != null && msgCountList.size() > 0) {
				//先初始化，在赋值 防止上面有值
				if(mDatesList != null) {
					mDatesList.clear();
				}
				if(mCountsList != null) {
					mCountsList.clear();
				}
				mDatesList = new ArrayList<String>();
				mCountsList = new ArrayList<Integer>();
				// Each server entry adds one date, normalised by getSpaceDay with offset 0 to
				// yyyy-MM-dd, and its count at the same index; Integer.parseInt throws on a
				// non-numeric count.
				for (int i = 0; i < msgCountList.size(); i++) {
					SummaryInfoIQ.MessageCount msgCount = msgCountList.get(i);
					String date = DateUtil.getSpaceDay(msgCount.date, "yyyy-MM-dd", 0);
					mDatesList.add(date);
					mCountsList.add(Integer.parseInt(msgCount.count));
				}
				hasRecordShow();
			} else {
				closeProgressDialog();
				queryDates();
				refreshUI();
			}
		}
	};

	/**
	 * Any RECORD_MSG broadcast closes the progress dialog, but the list is reloaded only for type
	 * 2, the value SyncRecordMsgListTask passes to getRecordMsgList. The reload uses the current
	 * mNowDate, so if the user has moved to another day meanwhile, that day is shown.
	 */
	private BroadcastReceiver mRecordMsgListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			closeProgressDialog();
			if (intent != null && intent.getIntExtra("type", -1) == 2) {
				// 更新当前展示消息列表
				mRecordList = dbUtil.queryMessages(db, mNowDate);
				//更新消息
				refreshUI();
			}
		}
	};
	
	/**
	 * Receivers are registered before initData starts the count sync, so its broadcast can be
	 * received; onDestroy unregisters them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mRecordCountReceiver, new IntentFilter("com.talrolia.silktalk.RECORD_COUNT"));
		registerReceiver(mRecordMsgListReceiver, new IntentFilter("com.talrolia.silktalk.RECORD_MSG"));

		mGuidePopView = new GuidePopView(mContext); //聊天记录引导
		mGuidePopView.setShared("record_first");
		initView();
		initData();
	}
	
	/**
	 * The guide popup is anchored to the list only on a focus gain. onKeyDown nulls mGuidePopView
	 * after dismissing it, so later focus changes skip this.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus && mGuidePopView != null && mRecordListView != null) {
			mGuidePopView.initMentionPop(mRecordListView);
		}
	}
	
	/**
	 * setUIType selects one of three title styles (0, 1 or 2) for the title colour and the search
	 * button background; any other value keeps the current look.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);	//设置背景

		/*设置Title*/
		switch (setUIType()) {
		case 0:
			mTitle.setTextColor(getResources().getColor(R.color.white));
			mSearchButton.setBackgroundResource(R.drawable.title_btn);
			break;
		case 1:
			mTitle.setTextColor(getResources().getColor(R.color.black));
			mSearchButton.setBackgroundResource(R.drawable.title_btn_white);
			break;
		case 2:
			mTitle.setTextColor(getResources().getColor(R.color.white));
			mSearchButton.setBackgroundResource(R.drawable.title_btn_blue);
			break;
		}
	}

	/**
	 * Both sync tasks are cancelled before the database they use is closed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRecordCountReceiver);
		unregisterReceiver(mRecordMsgListReceiver);
		if(mSyncRecordCountTask != null) {
			mSyncRecordCountTask.cancel(true);
		}
		if(mSyncRecordMsgListTask != null) {
			mSyncRecordMsgListTask.cancel(true);
		}
		if(db != null) {
			db.close();
		}
	}
	
	@Override
	public void showCopyDialog(String text, int type) {
		
	}
	
	/**
	 * Only request 1, from the search screen, is handled. If the returned date is not in
	 * mDatesList, mNowDate and mLocation stay unchanged and the current day is re-queried instead.
	 * If msgId matches no row, position stays 0 and the list scrolls to the top.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 1:
			String date = data.getStringExtra("date");
			long msgId = data.getLongExtra("msgId", -1);
			int index = mDatesList.indexOf(date);
			if (index != -1) {
				mNowDate = date;
				mRecordDay.setText(mNowDate);
				mLocation = index;
			}
			mRecordList = dbUtil.queryMessages(db, mNowDate);
			int position = 0;
			Message msg;
			for (int i = 0; i < mRecordList.size(); i++) {
				msg = mRecordList.get(i);
				if (msg.getId() == msgId) {
					position = i;
					break;
				}
			}
			refreshUI();
			mRecordListView.smoothScrollToPosition(position);
			break;
		}
	}
	
	/**
	 * The adapter is created in RECORDTYPE mode. The database name is
	 * DBUtils.getRecordDbName(markId) for type 33 and the id plus ".db" for 34 and 35. Without an
	 * SD card, no database is opened and the empty state is shown.
	 */
	private void initData() {
		mRecordList = new ArrayList<Message>();
		mChatContentAdapter = new ChatContentAdapter(this, RECORDTYPE);
		mRecordListView.setAdapter(mChatContentAdapter);
		// 设置title
		mTitle.setText(R.string.title_record);
		// 拿到intent
		Intent intent = getIntent();
		// 初始化数据库，连接上
		dbUtil = mEngine.getDB();
		if (dbUtil.isSDCardExist()) {
			type = intent.getIntExtra("chatType", -1);
			String name = intent.getStringExtra("chatName");
			switch (type) {
			case 33:
				markId = intent.getStringExtra("chatPerson");
				dbName = DBUtils.getRecordDbName(markId);
				break;
			case 34:
				groupId = intent.getStringExtra("chatGroup");
				dbName = groupId + ".db";
				groupType = intent.getStringExtra("groupType");
				break;
			case 35:
				clientId = intent.getStringExtra("chatClient");
				dbName = clientId + ".db";
				break;
			}
			try {
				db = DBUtils.openOrCreateSDDatabase(dbName);
			} catch(SQLiteDiskIOException e) {
				// On a disk I/O error only a toast is shown, and db stays null for the later
				// queries.
				showToast(R.string.sdcard_full, mContext);
			}

			// The server count sync runs only when the network is up and
			// Constants.onLine_states_code is not 3; otherwise local dates are used.
			if(HttpUtil.isNetWorkConnected(mContext) && Constants.onLine_states_code != 3) {
				// 从网络同步记录数量
				onSyncRecordCountTask(name);
			} else {
				queryDates();
			}
		} else {
			noRecordShow();
		}
		// Shows whatever mRecordList holds now, which is empty until a sync broadcast or the local
		// query fills it.
		refreshUI();
		
	}

	/**
	 * 查询时间列表
	 */
	private void queryDates() {
		// The database is read only when no dates exist yet, so dates already received from the
		// server are kept; mCountsList is left untouched here.
		if(mDatesList == null || mDatesList.size() <= 0) {
			mDatesList = dbUtil.queryDates(db);
		}
		if(mDatesList.isEmpty()) {	// 没有记录
			 noRecordShow();
		} else{
			hasRecordShow();
		}
	}

	/**
	 * 没有聊天记录显示
	 */
	private void noRecordShow() {
		// Resets to today's date with empty lists. setClickable(false) takes effect because
		// initView already set the listeners, which would otherwise make the views clickable.
		mLocation = 0;
		mNowDate = DateUtil.getDate();
		mRecordDay.setText(mNowDate);
		mDatesList = new ArrayList<String>();
		mCountsList = new ArrayList<Integer>();
		mRecordList = new ArrayList<Message>();
		mPreButton.setClickable(false);		//无记录时前后键和清空键设置为不能点击
		mNextButton.setClickable(false);
		mDeleteButton.setClickable(false);
	}

	/**
	 * 有记录显示
	 */
	private void hasRecordShow() {
		// Selects the last entry of mDatesList and applies the same count check as the click
		// handler. It closes the progress dialog opened by SyncRecordCountTask rather than the
		// loading dialog.
		mLocation = mDatesList.size() - 1;
		mNowDate = mDatesList.get(mLocation);
		mRecordDay.setText(mNowDate);
		mRecordList = dbUtil.queryMessages(db, mNowDate);
		if(mCountsList != null && mCountsList.size() > 0) {
			if(mCountsList.size() > mLocation && mCountsList.get(mLocation) <= mRecordList.size()) {
				closeProgressDialog();
				refreshUI();
			} else {
				onSyncRecordMsgListTask();
			}
		} else {
			closeProgressDialog();
			refreshUI();
		}
	}

	private void initView() {
		setContentView(R.layout.record);
		mTitle = (TextView) findViewById(R.id.listType); 		//Title
		mRecordDay = (TextView) findViewById(R.id.record_day); 	//日期
		mPreButton = (ImageButton) findViewById(R.id.previous_day); //往前按钮
		mNextButton = (ImageButton) findViewById(R.id.next_day);	//往后按钮
		mDeleteButton = (ImageButton) findViewById(R.id.record_delete); //主题删除按钮
		mBackButton = (Button) findViewById(R.id.back_btn); //返回按钮
		mSearchButton = (ImageButton) findViewById(R.id.down_img_btn);
		mSearchButton.setBackgroundResource(R.drawable.title_btn);
		mRecordListView = (ListView) findViewById(R.id.record_list); //记录展示列表

		// 注册监听器
		mPreButton.setOnClickListener(onClickListener);
		mNextButton.setOnClickListener(onClickListener);
		mRecordDay.setOnClickListener(onClickListener);
		mDeleteButton.setOnClickListener(onClickListener);
		mBackButton.setOnClickListener(onClickListener);
		mSearchButton.setOnClickListener(onClickListener);
		mSearchButton.setImageResource(R.drawable.btn_search);
	}

	/**
	 * Hands the current mRecordList to the adapter and redraws the list.
	 */
	private void refreshUI() {
		mChatContentAdapter.setData(mRecordList);
		mChatContentAdapter.notifyDataSetChanged();
	}

	/**
	 *  响应Back键
	 *  这个是返回键被按下的时候进行处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the guide popup is showing, the first back press only dismisses it and returns false;
		// otherwise back behaves like the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mGuidePopView != null && mGuidePopView.isShowing()) {
				mGuidePopView.dismissPopWin();
				mGuidePopView = null;
				return false;
			}
			if(isDelete) {
				setResult(DELETERESULT);
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The hour and minute wheels are hidden, so only a date is chosen.
	 */
	private void showDateTimePicker(String dateTime, String title) {
		final DateTimePickerFactory factory = new DateTimePickerFactory(mContext);
		factory.getWvHours().setVisibility(View.GONE);
		factory.getWvMins().setVisibility(View.GONE);
		
		mTimeDialog = factory.showDateTimePicker(title,  new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any picked date is loaded, even one absent from mDatesList; mLocation changes
				// only when the date is found there.
				mNowDate = factory.getSelectDateString();
				mRecordDay.setText(mNowDate);
				mRecordList = dbUtil.queryMessages(db, mNowDate);
				int index = mDatesList.indexOf(mNowDate);
				if(index != -1) {
					mLocation = index;
				}
				if(index != -1 && mCountsList != null && mCountsList.size() > 0) {
					// Here the sync is skipped only on an exact match: a server count of 40 with
					// 41 local rows still refetches, unlike the <= checks elsewhere.
					if(mCountsList.size() > mLocation && mCountsList.get(mLocation) == mRecordList.size()) {
						closeLoadingDialog();
						refreshUI();
					} else {
						onSyncRecordMsgListTask();
					}
				} else {
					refreshUI();
				}
				mTimeDialog.dismiss();
			}
		});
	}
	/**
	 * Managed-dialog path for DIALOG_DELETE and DIALOG_DELETE_ALL. Here DIALOG_DELETE is a single
	 * confirmation for the current day, whereas showAlertDialog builds and shows its own dialogs
	 * directly.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DELETE:
			//清空当前表记录
			dialog = new AlertDialog.Builder(RecordActivity.this)
				.setTitle(R.string.dialog_delete_message_title)
				.setMessage(R.string.dialog_delete_message_content)
				.setPositiveButton(R.string.ok_btn, deleteCurrentListener)
				.setNegativeButton(R.string.cancel_btn, null)
				.create();
			break;
		case DIALOG_DELETE_ALL: 
			//清空数据库提示
			dialog = new AlertDialog.Builder(RecordActivity.this)
				.setTitle(R.string.dialog_delete_message_title)
				.setMessage(R.string.dialog_delete_all_message_content)
				.setPositiveButton(R.string.ok_btn, deleteAllListener)
				.setNegativeButton(R.string.cancel_btn, null)
				.create();
			break;
		default :
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
	
	/**
	 * Builds a new dialog on each call. DIALOG_DELETE offers delete all, delete current or cancel,
	 * and the other two ids are confirmations wired to the delete listeners; an unknown id shows
	 * nothing.
	 */
	private void showAlertDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DELETE:
			// 选择删除全部或当前记录
			dialog = new AlertDialog.Builder(RecordActivity.this)
				.setTitle(R.string.dialog_delete_message_title)
				.setPositiveButton(R.string.dialog_delete_all, deleteAll)
				.setNeutralButton(R.string.dialog_delete_current, deleteCurrent)
				.setNegativeButton(R.string.cancel_btn, null)
				.create();
			break;
		case DIALOG_DELETE_ALL: 
			//点击清空数据库提示
			dialog = new AlertDialog.Builder(RecordActivity.this)
				.setTitle(R.string.dialog_delete_message_title)
				.setMessage(R.string.dialog_delete_all_message_content)
				.setPositiveButton(R.string.ok_btn, deleteAllListener)
				.setNegativeButton(R.string.cancel_btn, null)
				.create();
			break;
		case DIALOG_DELETE_CUR:
			// 清空当前表记录
			dialog = new AlertDialog.Builder(RecordActivity.this)
				.setTitle(R.string.dialog_delete_message_title)
				.setMessage(R.string.dialog_delete_message_content)
				.setPositiveButton(R.string.ok_btn, deleteCurrentListener)
				.setNegativeButton(R.string.cancel_btn, null)
				.create();
			break;
		default :
			break;
		}
		if (dialog != null) {
			dialog.show();
		}
	}
	
	@Override
	public void showGalleryActivity(String url) {
		
	}
	
	/**
	 * 同步聊天记录数量
	 *
	 */
	private void onSyncRecordCountTask(String from) {
		// isRunning prevents a second count sync from starting while one is still active.
		if(!isRunning(mSyncRecordCountTask)) {
			mSyncRecordCountTask = new SyncRecordCountTask();
			mSyncRecordCountTask.execute(from);
		}
	}
	
	/**
	 * The result is not returned from this task: the engine's reply arrives later as the
	 * RECORD_COUNT broadcast handled by mRecordCountReceiver.
	 */
	private class SyncRecordCountTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is given this task and stays open until a receiver or
			// hasRecordShow closes it.
			showProgressDialog(R.string.loading, mContext, this, true);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			if (mEngine == null) {
				mEngine = TalkEngine.getInstance(mContext);
			}
			try {
				// 结束时间
				String end ;
				// While Constants.currentLoginTime still holds the text "current_login_time",
				// today's date is used. Otherwise the date part of the login time is used, so "D
				// hh:mm:ss" gives the end "D 23:59:59 CST".
				if (!"current_login_time".equals(Constants.currentLoginTime)) {
					end = Constants.currentLoginTime.split(" ")[0] + " 23:59:59 CST";
				} else {
					end = DateUtil.getDate() + " 23:59:59 CST"; 
				}
				// 开始时间为结束时间前30天
				String start = DateUtil.getSpaceDay(end, "yyyy-MM-dd HH:mm:ss", 30) + " CST"; 
				mEngine.getRecordCountList(getMarkId(), start, end);
			} catch (Exception e) {
				closeProgressDialog();
			}
			return null;
		}
	}

	private void onSyncRecordMsgListTask() {
		if(!isRunning(mSyncRecordMsgListTask)) {
			mSyncRecordMsgListTask = new SyncRecordMsgListTask();
			mSyncRecordMsgListTask.execute();
		}
	}
	
	/**
	 * Requires mCountsList to have an entry at mLocation, because that count is sent as the number
	 * of messages to fetch.
	 */
	private class SyncRecordMsgListTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Local rows for the day are removed first, so that the refetched messages replace
			// them instead of being added beside them.
			dbUtil.deleteMessages(db, mNowDate); // 同步记录之前删除该时间的数据
			if (mEngine == null) {
				mEngine = TalkEngine.getInstance(mContext);
			}
			
			// 当天零点
			String nowTime = mNowDate + " 00:00:00";
			// 开始时间
			String start = DateUtil.getSpaceDay(nowTime, "yyyy-MM-dd HH:mm:ss", 0) + " CST"; 
			// 结束时间
			String end = DateUtil.getSpaceDay(nowTime, "yyyy-MM-dd HH:mm:ss", -1) + " CST"; 
			// The start is the day's midnight at offset 0 and the end is getSpaceDay with offset
			// -1 from the same midnight. The final 2 is the type that mRecordMsgListReceiver
			// checks before it reloads.
			mEngine.getRecordMsgList(getMarkId(), start, end, 0, mCountsList.get(mLocation) + "", 2);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * System groups get the prefix "department_"; an unknown type yields the empty string.
	 */
	private String getMarkId() {
		String userMark = "";
		switch (type) {
		case 33:
			userMark = markId;
			break;
		case 34:
			if ("TYPE_SYSTEM_GROUP".equals(groupType)) {
				userMark = "department_" + groupId;
			} else {
				userMark = groupId;
			}
			break;
		case 35:
			userMark = clientId;
			break;
		}
		return userMark;
	}
	
}
