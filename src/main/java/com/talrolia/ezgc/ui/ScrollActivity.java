/*
 * Hosts four pages (colleague list, group list, client list and recent conversations) in one
 * ScrollLayout, and keeps the tab icons, title text and search box matched to the page on show.
 * The shared Constants.mLayout_flag holds that page's index, 0 to 3. Tab clicks, swipes reported
 * to doChange and the handler messages all read or set it. Text typed or spoken into the search
 * box goes to one of three AsyncTask searches chosen by the flag; each reruns when the text
 * changed while it worked. Broadcast receivers refresh pages, and other actions start syncs,
 * contact export, calls and group edits. onCreate must run initView, initData, addViewToMain and
 * registerReceiver in that order, since each step uses views or content objects the earlier ones
 * made.
 */
package com.talrolia.ezgc.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.listener.LayoutChangeListener;
import com.talrolia.ezgc.listener.UpdateGroupDataListener;
import com.talrolia.ezgc.manager.ExportManager;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.ui.content.ClientContent;
import com.talrolia.ezgc.ui.content.ColleagueListContent;
import com.talrolia.ezgc.ui.content.ConversationContent;
import com.talrolia.ezgc.ui.content.GroupListContent;
import com.talrolia.ezgc.ui.layout.ScrollLayout;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.NotificationUtil;
import com.talrolia.ezgc.utils.SearchUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScrollActivity extends BaseActivity implements
		LayoutChangeListener, OnClickListener, RecognizerDialogListener,
		UpdateGroupDataListener {

	/**
	 * Written into Constants.activityName by onResume and cleared by onPause, so that field names
	 * this activity only while it is in the foreground.
	 */
	public static final String TAG = ScrollActivity.class.getSimpleName();

	/**
	 * The four content objects each supply one page view; addViewToMain adds them in the order
	 * colleague, group, client, conversation, which fixes page indices 0 to 3 used by mLayout_flag
	 * and the handler.
	 */
	protected GroupListContent groupListContent;

	protected ClientContent clientContent;

	protected ColleagueListContent colleagueListContent;

	protected ConversationContent conversationContent;

	/**
	 * Receives this activity as its change listener in initData, so a finished swipe reaches
	 * doChange with the old and new page index.
	 */
	protected ScrollLayout layout;

	private TextView mListType_text;

	private ImageView mGroup_icon, mColleague_icon, mOnline_icon,
			mChat_icon;

	private ImageView mChatPrompt;

	/**
	 * Set by the text watcher and copied by the colleague and client search tasks in onPreExecute;
	 * true means the task may narrow its previous result instead of the full source.
	 */
	private boolean keyType;

	private LinearLayout mSearch_frame;

	private EditText mSearch_et;

	/**
	 * Length of the search text at the previous change, compared with the new length to tell a
	 * longer edit from a shorter or same-length one.
	 */
	private int count_temp;

	private ImageButton mBack_btn;

	private ImageButton mDerive_btn;

	private ImageView mRecord_btn, mClose_btn;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; add and edit
	 * share one branch there.
	 */
	public static final int REQUEST_CODE_ADD_GROUP = 16;

	public static final int REQUEST_CODE_EDIT_GROUP = 32;

	public static final int REQUEST_UPDATE_GROUP_MEMBERS = 48;

	private RelativeLayout mSearch_rl;

	private ImageView search_add;

	private RelativeLayout mAddGroupTittle;

	/**
	 * Full colleague data keyed by Long; source for a colleague search that is not narrowing,
	 * replaced on a background thread after each department and employee sync.
	 */
	private Map<Long, List<EmployeesInfo>> mAllEmployeesInfoMap;

	/**
	 * Employees keyed by string; read by the export confirmation count and by ExportDirectory.
	 * initData replaces the empty map made there with the engine's map.
	 */
	private Map<String, EmployeesInfo> mEmployees;

	/**
	 * Filled during export with the entries whose lookup returned 4, passed to
	 * ExportManager.InsertIntoContent in one call, then cleared for the next export.
	 */
	private Map<String, EmployeesInfo> mNeedInsertMap;

	/**
	 * Result of the last colleague search; the next search narrows this map when keyType is true
	 * and the map is not empty.
	 */
	private Map<Long, List<EmployeesInfo>> mSearchChildMap;

	/**
	 * Current search text; each search task searches the text that it held when it started.
	 */
	private String mKeyWord = "";

	private SearchUtil mSearchUtil;

	private CallTask mCallTask;

	/**
	 * Set to 72 in initView; the client search reads mAuditClientInfo when this equals 73 and
	 * mAllClientInfo otherwise.
	 */
	private int mType;

	/**
	 * Root view of the popup most recently inflated by showPopWindow; onClick looks up the popup's
	 * rows in it right after showing it.
	 */
	public View vPopupWindow;

	/**
	 * Latest colleague search result, written on the task's background thread and handed to
	 * colleagueListContent in onPostExecute.
	 */
	public Map<Long, List<EmployeesInfo>> resultDials = new HashMap<Long, List<EmployeesInfo>>();

	/**
	 * Latest client search result; it also becomes mSearchClickList for the next narrowing search.
	 */
	public List<ClientInfo> resultClickDials = new ArrayList<ClientInfo>();

	private List<ClientInfo> mSearchClickList = new ArrayList<ClientInfo>();

	private List<ClientInfo> mAuditClientInfo = new ArrayList<ClientInfo>();

	/**
	 * Full client list, loaded in initData, replaced after a client sync and reloaded after a
	 * successful add result in onActivityResult.
	 */
	private List<ClientInfo> mAllClientInfo = new ArrayList<ClientInfo>();

	/**
	 * Source for group search; loaded from the group chat manager in initData and refilled by
	 * updateGroupData.
	 */
	private List<Group> mAllGroups = new ArrayList<Group>();

	/**
	 * The order matters: views must exist before initData wires the layout, content objects must
	 * exist before addViewToMain adds their views, and groupListContent must exist before
	 * registerReceiver asks it to register.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		addViewToMain();
		registerReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constants.activityName = TAG;
		Log.v("tag", "onResume");
		refreshUI();
		// Reports the resume with a fixed page label; the handler reports a label per page number
		// for each refresh.
		Mofang.onResume(this, "沟通(1-1)");
		// Registers the chat-count and group-notice receivers on each resume; unregisterReceiver
		// removes them in onDestroy.
		chatCountRegisterReceiver();
		// The conversation message count decides the new-message dot on resume; afterwards
		// mChatCountReceiver shows it and mGroupUpdateReceiver may hide it.
		int messageSize = mEngine.getConversationMessageSize();
		if (messageSize > 0) {
			mChatPrompt.setVisibility(View.VISIBLE);
		} else {
			mChatPrompt.setVisibility(View.GONE);
		}
		// setUI and SelectUI reapply the theme, and SelectUI picks the export button drawables
		// from the value of setUIType.
		setUI(mContext);
		SelectUI();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("tag", "onPause");
		Constants.activityName = "";
		new Thread(new Runnable() {

			@Override
			public void run() {
			}

		}).start();
		Mofang.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving runs on its own thread so onDestroy does not wait for it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mEngine.saveNearList();
			}

		}).start();

		unregisterReceiver();
		// Contents are told to destroy after the receivers go, so no broadcast reaches a page that
		// has been torn down.
		clientContent.onDestory();
		conversationContent.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MainActivity with NEW_TASK and CLEAR_TOP, so an existing MainActivity
		// instance is brought forward with the activities above it cleared; the key is still
		// passed to super, which handles back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {

		// mContext is set first because the progress dialog, toasts and every later step build on
		// it.
		mContext = this;
		setContentView(R.layout.scroll_view);
		layout = (ScrollLayout) findViewById(R.id.scrolllayout);
		mSearch_frame = (LinearLayout) findViewById(R.id.serach_frame);
		mSearch_rl = (RelativeLayout) findViewById(R.id.search_layout);
		mSearch_et = (EditText) findViewById(R.id.serach_edittext);
		mClose_btn = (ImageView) findViewById(R.id.clear_btn);
		mRecord_btn = (ImageView) findViewById(R.id.record_btn);
		mBack_btn = (ImageButton) findViewById(R.id.home_btn);
		mDerive_btn = (ImageButton) findViewById(R.id.btn_derive_addbook);
		mColleague_icon = (ImageView) findViewById(R.id.colleague_icon);
		mGroup_icon = (ImageView) findViewById(R.id.group_icon);
		mOnline_icon = (ImageView) findViewById(R.id.onLine_icon);
		mChat_icon = (ImageView) findViewById(R.id.near_icon);
		mListType_text = (TextView) findViewById(R.id.listType);

		mAddGroupTittle = (RelativeLayout) findViewById(R.id.group_add_rl);
		search_add = (ImageView) findViewById(R.id.search_add);

		// Colleague icon starts highlighted; changeInitLayout then applies the full tab styling
		// for whatever page mLayout_flag names.
		mColleague_icon.setBackgroundResource(R.drawable.lechange_select);
		mBack_btn.setOnClickListener(this);
		mDerive_btn.setOnClickListener(this);
		mColleague_icon.setOnClickListener(this);
		mGroup_icon.setOnClickListener(this);
		mOnline_icon.setOnClickListener(this);
		mChat_icon.setOnClickListener(ScrollActivity.this);
		mClose_btn.setOnClickListener(this);
		search_add.setOnClickListener(this);
		mAddGroupTittle.setOnClickListener(this);
		mProgressDialog = new ProgressDialog(mContext);
		mRecord_btn.setOnClickListener(this);
		mType = 72;
		// The watcher is attached before initData creates the content objects; this works because
		// its callback runs only on a later text change.
		searchContact();
		mChatPrompt = (ImageView) findViewById(R.id.chat_news_prompt);
		if (Constants.sIsBackgroudSync) {
			Toast.makeText(mContext, R.string.toast_syncing,
					Toast.LENGTH_LONG).show();
		}
		// 消息呼入
		if (getIntent().getBooleanExtra("chat", false)) {
			// Jumps to the conversation page without animation and records it in the flag, so
			// addViewToMain's setToScreen call with the flag keeps this page after the pages are
			// added.
			layout.setToScreen(3);
			Constants.mLayout_flag = 3;
		}

	}

	private void initData() {

		mSearchUtil = new SearchUtil();
		// Colleague map fetched once here; later syncs replace it.
		mAllEmployeesInfoMap = mEngine.getMembers();
		mEmployees = new HashMap<String, EmployeesInfo>();
		mNeedInsertMap = new HashMap<String, EmployeesInfo>();
		mSearchChildMap = new HashMap<Long, List<EmployeesInfo>>();

		mAllClientInfo.clear();
		mAllClientInfo.addAll(mEngine.getClients());

		mAllGroups.clear();
		// With no group chat manager the group list stays empty until updateGroupData fills it.
		if (mEngine.getGroupChatManager() != null) {
			mAllGroups.addAll(mEngine.getGroupChatManager().getGroupList());
		}

		// 设置自定义的布局改变监听器
		layout.addChangeListener(this);

		// Each content page gets this activity both as its context and as its listener.
		colleagueListContent = new ColleagueListContent(this,
				R.layout.colleague, this);
		groupListContent = new GroupListContent(this, R.layout.group, this);
		clientContent = new ClientContent(this, R.layout.client_list, this);
		conversationContent = new ConversationContent(this,
				R.layout.conversation, this);

		groupListContent.setListener(this);

		// 消息呼入
		String type = getIntent().getStringExtra("type");
		// A "type" extra of "chat" has the same effect as the boolean "chat" extra in initView,
		// but scrolls with snapToScreen instead of jumping.
		if (type != null && type.length() > 0 && type.equals("chat")) {
			layout.snapToScreen(3);
			Constants.mLayout_flag = 3;
		}
		mEmployees = mEngine.getEmployees();

	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens and the item's group id carries the page index, 0
		// for colleague sync and 2 for client sync; returning false on pages 1 and 3 shows no menu
		// there.
		menu.clear();
		boolean visible = false;
		switch (Constants.mLayout_flag) {
		case 0:
			menu.add(0, 0, 0,
					R.string.menu_sync_colleague_department);
			visible = true;
			break;
		case 2:
			menu.add(2, 0, 0,
					R.string.menu_sync_client_company);
			visible = true;
			break;
		default:
			break;
		}

		return visible;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Dispatches on the group id set in onPrepareOptionsMenu, not the item id, since both
		// items use item id 0.
		switch (item.getGroupId()) {
		case 0:
			new Thread(new Runnable() {
				@Override
				public void run() {
					NotificationUtil
							.showSyncNotification(getApplicationContext(),
									getString(R.string.toast_syncing));
					// Syncs run on a new thread; the end notice replaces "%" with the sum of both
					// counts, so 3 departments and 12 employees give "15".
					int synDepData = mEngine.synDepData();
					int synEmployees = mEngine.synEmployees();
					mAllEmployeesInfoMap = mEngine.getMembers();
					NotificationUtil.showSyncNotification(
							getApplicationContext(), getString(
									R.string.toast_sync_end).replace("%",
									"" + (synDepData + synEmployees)));
					// The worker thread posts to the handler instead of touching the page, because
					// only the UI thread may update views.
					refreshUI(0);
				}
			}).start();
			break;
		case 1:
			// Reloads the group source list without touching the page.
			mAllGroups.clear();
			if (mEngine.getGroupChatManager() != null) {
				mAllGroups.addAll(mEngine.getGroupChatManager().getGroupList());
			}

			break;
		case 2:
			new Thread(new Runnable() {
				@Override
				public void run() {
					NotificationUtil
							.showSyncNotification(getApplicationContext(),
									getString(R.string.toast_syncing));
					int synClients = mEngine.synClients();
					int synClientCompany = mEngine.synClientCompany(0);
					// A new list replaces the field instead of refilling the old one, so a search
					// task already holding the old list keeps a stable copy.
					mAllClientInfo = new ArrayList<ClientInfo>(mEngine.getClients());
					NotificationUtil.showSyncNotification(
							getApplicationContext(), getString(
									R.string.toast_sync_end).replace("%",
									"" + (synClients + synClientCompany)));
					refreshUI(2);
				}
			}).start();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clearing the search text first resets the filter through the watcher before the page
		// refreshes.
		mSearch_et.setText("");
		switch (requestCode) {
		case REQUEST_CODE_ADD_GROUP:
		case REQUEST_CODE_EDIT_GROUP:
			// 群组刷新
			if (resultCode == RESULT_OK) {
				Log.i("group", "1 groupData reflash");
				// A failed add or edit shows the failure text followed by the "reason" extra.
				boolean isSuccessfull = data.getBooleanExtra("result", false);
				if (isSuccessfull) {
					showToast(R.string.add_group_success, mContext);
				} else {
					String reason = data.getStringExtra("reason");
					String failed = getResources().getString(
							R.string.add_group_failed);
					showToast(new StringBuilder(failed).append(reason)
							.toString(), mContext);
				}
				// The group list is refreshed whether the result was OK or not.
				groupListContent.refreshUI();
			} else {
				Log.i("group", "2 groupData reflash");
				groupListContent.refreshUI();
			}
			break;
		case REQUEST_UPDATE_GROUP_MEMBERS:
			// 修改成员列表刷新
			if (resultCode == RESULT_OK) {
				// Only a successful member update gets a toast; the list refreshes in every case.
				boolean isSuccessfull = data.getBooleanExtra("result", false);
				if (isSuccessfull) {
					showToast(R.string.update_group_members_success,
							mContext);
				}

			}
			groupListContent.refreshUI();
			break;
		default:
			// Any other request code with an OK result and a true "result" extra counts as an
			// added client and reloads the client source list.
			if (resultCode == RESULT_OK) {
				boolean isSuccessfull = data.getBooleanExtra("result", false);
				if (isSuccessfull) {
					showToast(R.string.add_linkman_success, mContext);
					mAllClientInfo.clear();
					mAllClientInfo.addAll(mEngine.getClients());
				}
			}
			break;
		}
	}

	/**
	 * 搜索功能
	 */
	private void searchContact() {
		// On each text change the watcher toggles the clear and voice buttons, records whether the
		// edit extends the last keyword, and starts the search for the current page.
		mSearch_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Non-empty text shows the clear button in place of the voice button and hides the
				// colleague expandable list; empty text reverses all three.
				if (s.length() > 0) {
					mClose_btn.setVisibility(View.VISIBLE);
					mRecord_btn.setVisibility(View.GONE);
					colleagueListContent.setExpandableListViewVisibility(false);
				}
				if (s.length() == 0) {
					mClose_btn.setVisibility(View.GONE);
					mRecord_btn.setVisibility(View.VISIBLE);
					colleagueListContent.setExpandableListViewVisibility(true);
				}
				// keyType is true when this edit made the text longer and it extends the previous
				// keyword. The search tasks then narrow the previous result instead of the full list.
				// For example, "zh" to "zha" searches only the "zh" hits, while "zha" back to "zh"
				// searches everything again.
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
					keyType = true;
				} else {
					keyType = false;
				}
				// Length and keyword are saved after the comparison so the next change compares
				// against this one.
				count_temp = s.length();
				mKeyWord = s.toString();
				try {
					// Page 1 with empty text refreshes the full group list instead of searching;
					// page 3 has no search.
					switch (Constants.mLayout_flag) {
					case 0:
						Mofang.onEvent(
								(ScrollActivity) ScrollActivity.this.mContext,
								"search(1-1-1)");
						LoadsearchTask();
						break;
					case 1:
						if(s.length() == 0){
							groupListContent.refreshUI();
						}else{
							loadSearchGroupTask();
						}
						break;
					case 2:
						Mofang.onEvent(
								(ScrollActivity) ScrollActivity.this.mContext,
								"search(1-1-3)");
						LoadsearchClickTask();
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The running colleague search; its status decides whether a new one may start.
	 */
	private LoadSearchDataTask mLoadSearchDataTask;

	/**
	 * A new search starts only if the previous one is not RUNNING. An edit that arrives during a
	 * search starts nothing here; that search runs again for the latest text when it finishes.
	 */
	private void LoadsearchTask() {
		if (null == mLoadSearchDataTask
				|| mLoadSearchDataTask.getStatus() != AsyncTask.Status.RUNNING) {

			mLoadSearchDataTask = new LoadSearchDataTask();
			mLoadSearchDataTask.execute();
		}
	}

	private LoadSearchGroupTask mLoadSearchGroupTask;

	/**
	 * Same guard as the colleague search; the group task's onPostExecute reruns it for text typed
	 * meanwhile.
	 */
	private void loadSearchGroupTask() {
		if (null == mLoadSearchGroupTask
				|| mLoadSearchGroupTask.getStatus() != AsyncTask.Status.RUNNING) {

			mLoadSearchGroupTask = new LoadSearchGroupTask();
			mLoadSearchGroupTask.execute();
		}
	}

	private LoadSearchClickTask mLoadSearchClickTask;

	// 客户搜索Task
	private void LoadsearchClickTask() {
		// Same guard for client search; an edit during a run is picked up when that run finishes.
		if (null == mLoadSearchClickTask
				|| mLoadSearchClickTask.getStatus() != AsyncTask.Status.RUNNING) {

			mLoadSearchClickTask = new LoadSearchClickTask();
			mLoadSearchClickTask.execute();
		}

	}

	private void addViewToMain() {
		// The order of these calls is the page order, so index 0 is colleagues and 3 is
		// conversations.
		layout.addView(colleagueListContent.getView());
		layout.addView(groupListContent.getView());
		layout.addView(clientContent.getView());
		layout.addView(conversationContent.getView());
		// Restores the page saved in the shared flag, which can survive from an earlier visit or
		// be set to 3 by a chat intent.
		layout.setToScreen(Constants.mLayout_flag);
		changeInitLayout();
		clientContent.isCrateQuickBar();
	}

	private void changeInitLayout() {

		// Applies the tab styling for the saved page; each styling method also writes its own
		// index back into the flag, and a flag outside 0 to 3 changes nothing.
		switch (Constants.mLayout_flag) {
		case 0:
			setColleagueIconBackground();
			mRecord_btn.setVisibility(View.VISIBLE);
			mDerive_btn.setVisibility(View.VISIBLE);
			SelectUI();
			break;
		case 1:
			setGroupIconBackground();
			mRecord_btn.setVisibility(View.VISIBLE);
			break;
		case 2:
			setClientbackground();
			mRecord_btn.setVisibility(View.VISIBLE);
			break;
		case 3:
			setChatIconbackground();
			break;

		default:
			break;
		}

	}

	private void SelectUI() {
		// Themes 0, 1 and 2 from setUIType pick plain, white or blue export button drawables; any
		// other value leaves them unchanged.
		switch (setUIType()) {
		case 0:
			if (mDerive_btn != null) {
				mDerive_btn.setBackgroundResource(R.drawable.title_btn);
				mDerive_btn.setImageResource(R.drawable.btn_derive_break);
			}
			break;
		case 1:
			if (mDerive_btn != null) {
				mDerive_btn.setBackgroundResource(R.drawable.title_btn_white);
				mDerive_btn.setImageResource(R.drawable.btn_derive_white);
			}
			break;
		case 2:
			if (mDerive_btn != null) {
				mDerive_btn.setBackgroundResource(R.drawable.title_btn_blue);
				mDerive_btn.setImageResource(R.drawable.btn_derive_blue);
			}
			break;
		default:
			break;
		}
	}

	private void setColleagueIconBackground() {

		// Each theme highlights the colleague icon and passes 0 to setBackgroundResource on the
		// other three, which removes their backgrounds; title text is black in theme 1 and white
		// otherwise.
		switch (setUIType()) {
		case 0:
			mColleague_icon.setImageResource(R.drawable.chat_select_colleague_icon);
			mGroup_icon.setImageResource(R.drawable.chat_normal_group_icon);
			mOnline_icon.setImageResource(R.drawable.chat_normal_client_icon);
			mChat_icon.setImageResource(R.drawable.chat_normal_chat_icon);
			mColleague_icon.setBackgroundResource(R.drawable.chat_select_bg);
			mOnline_icon.setBackgroundResource(0);
			mGroup_icon.setBackgroundResource(0);	
			mChat_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mColleague_icon.setImageResource(R.drawable.chat_select_colleague_icon_white);
			mGroup_icon.setImageResource(R.drawable.chat_normal_group_icon_white);
			mOnline_icon.setImageResource(R.drawable.chat_normal_client_icon_white);
			mChat_icon.setImageResource(R.drawable.chat_normal_chat_icon_white);
			mColleague_icon.setBackgroundResource(R.drawable.chat_select_bg_white);
			mOnline_icon.setBackgroundResource(0);
			mGroup_icon.setBackgroundResource(0);	
			mChat_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mColleague_icon.setImageResource(R.drawable.chat_select_colleague_icon_blue);
			mGroup_icon.setImageResource(R.drawable.chat_normal_group_icon_blue);
			mOnline_icon.setImageResource(R.drawable.chat_normal_client_icon_blue);
			mChat_icon.setImageResource(R.drawable.chat_normal_chat_icon_blue);
			mColleague_icon.setBackgroundResource(R.drawable.chat_select_bg_blue);
			mOnline_icon.setBackgroundResource(0);
			mGroup_icon.setBackgroundResource(0);	
			mChat_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}

		// Parts shared by all themes: title, visible search row with the colleague hint, and flag
		// 0.
		mListType_text.setText(getString(R.string.my_colleague));
		mSearch_frame.setVisibility(View.VISIBLE);
		mAddGroupTittle.setVisibility(View.GONE);
		search_add.setVisibility(View.GONE);
		mSearch_rl.setVisibility(View.VISIBLE);
		mSearch_et.setHint(R.string.search_hint);
		Constants.mLayout_flag = 0;

	}

	private void setGroupIconBackground() {

		// Same pattern as the colleague tab, with the group icon highlighted.
		switch (setUIType()) {
		case 0:
			mColleague_icon.setImageResource(R.drawable.chat_normal_colleague_icon);
			mGroup_icon.setImageResource(R.drawable.chat_select_group_icon);
			mOnline_icon.setImageResource(R.drawable.chat_normal_client_icon);
			mChat_icon.setImageResource(R.drawable.chat_normal_chat_icon);
			mGroup_icon.setBackgroundResource(R.drawable.chat_select_bg);
			mOnline_icon.setBackgroundResource(0);
			mColleague_icon.setBackgroundResource(0);	
			mChat_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mColleague_icon.setImageResource(R.drawable.chat_normal_colleague_icon_white);
			mGroup_icon.setImageResource(R.drawable.chat_select_group_icon_white);
			mOnline_icon.setImageResource(R.drawable.chat_normal_client_icon_white);
			mChat_icon.setImageResource(R.drawable.chat_normal_chat_icon_white);
			mGroup_icon.setBackgroundResource(R.drawable.chat_select_bg_white);
			mOnline_icon.setBackgroundResource(0);
			mColleague_icon.setBackgroundResource(0);	
			mChat_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mColleague_icon.setImageResource(R.drawable.chat_normal_colleague_icon_blue);
			mGroup_icon.setImageResource(R.drawable.chat_select_group_icon_blue);
			mOnline_icon.setImageResource(R.drawable.chat_normal_client_icon_blue);
			mChat_icon.setImageResource(R.drawable.chat_normal_chat_icon_blue);
			mGroup_icon.setBackgroundResource(R.drawable.chat_select_bg_blue);
			mOnline_icon.setBackgroundResource(0);
			mColleague_icon.setBackgroundResource(0);	
			mChat_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}

		// Shows the search row with the group hint and sets the flag to 1.
		mListType_text.setText(getString(R.string.mygroup));
		mSearch_frame.setVisibility(View.VISIBLE);
		mAddGroupTittle.setVisibility(View.GONE);
		search_add.setVisibility(View.GONE);
		mSearch_rl.setVisibility(View.VISIBLE);
		mSearch_et.setHint(R.string.search_group);
		Constants.mLayout_flag = 1;

	}

	private void setClientbackground() {

		// Same pattern with the client icon highlighted.
		switch (setUIType()) {
		case 0:
			mColleague_icon.setImageResource(R.drawable.chat_normal_colleague_icon);
			mGroup_icon.setImageResource(R.drawable.chat_normal_group_icon);
			mOnline_icon.setImageResource(R.drawable.chat_select_client_icon);
			mChat_icon.setImageResource(R.drawable.chat_normal_chat_icon);
			mOnline_icon.setBackgroundResource(R.drawable.chat_select_bg);
			mGroup_icon.setBackgroundResource(0);
			mColleague_icon.setBackgroundResource(0);	
			mChat_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mColleague_icon.setImageResource(R.drawable.chat_normal_colleague_icon_white);
			mGroup_icon.setImageResource(R.drawable.chat_normal_group_icon_white);
			mOnline_icon.setImageResource(R.drawable.chat_select_client_icon_white);
			mChat_icon.setImageResource(R.drawable.chat_normal_chat_icon_white);
			mOnline_icon.setBackgroundResource(R.drawable.chat_select_bg_white);
			mGroup_icon.setBackgroundResource(0);
			mColleague_icon.setBackgroundResource(0);	
			mChat_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mColleague_icon.setImageResource(R.drawable.chat_normal_colleague_icon_blue);
			mGroup_icon.setImageResource(R.drawable.chat_normal_group_icon_blue);
			mOnline_icon.setImageResource(R.drawable.chat_select_client_icon_blue);
			mChat_icon.setImageResource(R.drawable.chat_normal_chat_icon_blue);
			mOnline_icon.setBackgroundResource(R.drawable.chat_select_bg_blue);
			mGroup_icon.setBackgroundResource(0);
			mColleague_icon.setBackgroundResource(0);	
			mChat_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}

		// Shows the search row with the client hint and sets the flag to 2.
		mListType_text.setText(getString(R.string.myclient));
		search_add.setVisibility(View.GONE);
		mAddGroupTittle.setVisibility(View.GONE);
		mSearch_frame.setVisibility(View.VISIBLE);
		mSearch_rl.setVisibility(View.VISIBLE);
		mSearch_et.setHint(R.string.client_search_hint);
		Constants.mLayout_flag = 2;

	}

	private void setChatIconbackground() {

		// Same pattern with the conversation icon highlighted.
		switch (setUIType()) {
		case 0:
			mColleague_icon.setImageResource(R.drawable.chat_normal_colleague_icon);
			mGroup_icon.setImageResource(R.drawable.chat_normal_group_icon);
			mOnline_icon.setImageResource(R.drawable.chat_normal_client_icon);
			mChat_icon.setImageResource(R.drawable.chat_select_chat_icon);
			mChat_icon.setBackgroundResource(R.drawable.chat_select_bg);
			mGroup_icon.setBackgroundResource(0);
			mColleague_icon.setBackgroundResource(0);	
			mOnline_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mColleague_icon.setImageResource(R.drawable.chat_normal_colleague_icon_white);
			mGroup_icon.setImageResource(R.drawable.chat_normal_group_icon_white);
			mOnline_icon.setImageResource(R.drawable.chat_normal_client_icon_white);
			mChat_icon.setImageResource(R.drawable.chat_select_chat_icon_white);
			mChat_icon.setBackgroundResource(R.drawable.chat_select_bg_white);
			mGroup_icon.setBackgroundResource(0);
			mColleague_icon.setBackgroundResource(0);	
			mOnline_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mColleague_icon.setImageResource(R.drawable.chat_normal_colleague_icon_blue);
			mGroup_icon.setImageResource(R.drawable.chat_normal_group_icon_blue);
			mOnline_icon.setImageResource(R.drawable.chat_normal_client_icon_blue);
			mChat_icon.setImageResource(R.drawable.chat_select_chat_icon_blue);
			mChat_icon.setBackgroundResource(R.drawable.chat_select_bg_blue);
			mGroup_icon.setBackgroundResource(0);
			mColleague_icon.setBackgroundResource(0);	
			mOnline_icon.setBackgroundResource(0);
			mListType_text.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}

		mListType_text.setText(getString(R.string.title_conversation));
		search_add.setVisibility(View.GONE);
		mAddGroupTittle.setVisibility(View.GONE);
		mSearch_frame.setVisibility(View.VISIBLE);
		// The conversation page hides the search row inside the still visible frame, since that
		// page has no search, and sets the flag to 3.
		mSearch_rl.setVisibility(View.GONE);
		Constants.mLayout_flag = 3;

	}

	private void refreshUI(int index) {
		// Posts the page index to mHandler, so callers on worker threads, such as the sync
		// threads, can refresh a page on the UI thread.
		Message msg = new Message();
		msg.what = index;
		mHandler.sendMessage(msg);
	}

	private void refreshUI() {
		Message msg = new Message();
		// Refreshes whichever page the shared flag names at the moment of the call.
		msg.what = Constants.mLayout_flag;
		mHandler.sendMessage(msg);
	}

	private void refreshTotalUI() {
		// Queues all four page refreshes; the handler runs them one after another in order 0 to 3.
		mHandler.sendMessage(Message.obtain(mHandler, 0));
		mHandler.sendMessage(Message.obtain(mHandler, 1));
		mHandler.sendMessage(Message.obtain(mHandler, 2));
		mHandler.sendMessage(Message.obtain(mHandler, 3));
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Mofang.onResume((ScrollActivity) ScrollActivity.this.mContext,
					"沟通(1-1-" + (msg.what + 1) + ")");
			switch (msg.what) {
			case 0:
				Mofang.onEvent((ScrollActivity) ScrollActivity.this.mContext,
						"colleagues(1-1)");
				colleagueListContent.refulshUI();
				break;
			case 1:
				Mofang.onEvent((ScrollActivity) ScrollActivity.this.mContext,
						"group(1-1)");

				groupListContent.refreshUI();
				break;
			case 2:
				Mofang.onEvent((ScrollActivity) ScrollActivity.this.mContext,
						"contact(1-1)");

				clientContent.refreshUI();
				break;
			case 3:
				Log.v("tag", "会话界面");
				Mofang.onEvent((ScrollActivity) ScrollActivity.this.mContext,
						"Recent_contact(1-1)");

				conversationContent.refreshUI();
				break;
			}
		}
	};

	@Override
	public void doChange(int oldIndex, int newIndex) {
		// Fires only when the page actually changed; each case restyles the tabs, sets the export
		// button's visibility and refreshes the new page.
		if (oldIndex != newIndex) {
			Mofang.onResume((ScrollActivity) this.mContext, "沟通(1-1-"
					+ (newIndex + 1) + ")");
			switch (newIndex) {
			case 0:
				// The styling method sets the flag before the text is cleared, so any watcher call
				// that setText causes already searches on the new page.
				setColleagueIconBackground();
				mSearch_et.setText("");
				mRecord_btn.setVisibility(View.VISIBLE);
				mDerive_btn.setVisibility(View.VISIBLE);
				colleagueListContent.refulshUI();
				break;
			case 1:
				setGroupIconBackground();
				mSearch_et.setText("");
				mRecord_btn.setVisibility(View.VISIBLE);
				mDerive_btn.setVisibility(View.GONE);
				groupListContent.refreshUI();
				break;
			case 2:
				setClientbackground();
				mRecord_btn.setVisibility(View.VISIBLE);
				mDerive_btn.setVisibility(View.GONE);
				mSearch_et.setText("");
				clientContent.refreshUI();
				break;
			case 3:
				Mofang.onEvent((ScrollActivity) this.mContext,
						"recent_contact_m(1-1)");

				// The conversation page keeps the search text, because its search row is hidden.
				mDerive_btn.setVisibility(View.GONE);
				setChatIconbackground();
				conversationContent.refreshUI();
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Tab icons scroll to their page and set the flag at once, without waiting for the layout.
		if (v == mColleague_icon) {
			layout.snapToScreen(0);
			Constants.mLayout_flag = 0;
		} else if (v == mGroup_icon) {
			layout.snapToScreen(1);
			Constants.mLayout_flag = 1;
		} else if (v == mOnline_icon) {
			layout.snapToScreen(2);
			Constants.mLayout_flag = 2;
		} else if (v == mChat_icon) {
			layout.snapToScreen(3);
			Constants.mLayout_flag = 3;
		} else if (v == mBack_btn) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		} else if (v == mDerive_btn) {// 导出按钮
			// The popup must be shown before its rows are looked up, since showPopWindow is what
			// inflates vPopupWindow.
			showPopWindow(R.layout.pop_add_book, mDerive_btn, 0, 0, false);
			mRel_Derive_Add_Book = (RelativeLayout) vPopupWindow
					.findViewById(R.id.rel_derive_add_book);
			mRel_Refresh_Add_Book = (RelativeLayout) vPopupWindow
					.findViewById(R.id.rel_refresh_add_book);
			mRel_Derive_Add_Book.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupwindow.dismiss();
					// 显示对话框
					ShowDialog();
				}
			});
			mRel_Refresh_Add_Book.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupwindow.dismiss();
					// Refresh runs the same department and employee sync as menu group 0, on its
					// own thread, and posts a colleague page refresh.
					new Thread(new Runnable() {
						@Override
						public void run() {
							NotificationUtil
									.showSyncNotification(
											getApplicationContext(),
											getString(R.string.toast_syncing));
							int synDepData = mEngine.synDepData();
							int synEmployees = mEngine.synEmployees();
							mAllEmployeesInfoMap = mEngine.getMembers();
							NotificationUtil.showSyncNotification(
									getApplicationContext(),
									getString(R.string.toast_sync_end).replace(
											"%",
											""
													+ (synDepData + synEmployees)));
							refreshUI(0);
						}
					}).start();
				}
			});
		} else if (v == mClose_btn) {// 清除操作
			mSearch_et.setText("");
		} else if (v == search_add || v == mAddGroupTittle) {
			// Opens the group editor in edit mode for mSelectId; the reply returns to
			// onActivityResult under REQUEST_CODE_EDIT_GROUP.
			Intent intent = new Intent(ScrollActivity.this,
					AddGroupActivity.class);
			intent.putExtra("edit_group_flag", true);
			intent.putExtra("selected_index", mSelectId);
			startActivityForResult(intent, REQUEST_CODE_EDIT_GROUP);
		} else if (v == mRecord_btn) {
			// The voice button first runs the current page's search on the present text, then
			// opens the recognizer dialog on the search box; recognized text arrives in onResults.
			switch (Constants.mLayout_flag) {
			case 0:
				Mofang.onEvent((ScrollActivity) this.mContext,
						"voice_search(1-1-1)");

				LoadsearchTask();
				break;
			case 1:
				loadSearchGroupTask();
				break;
			case 2:
				Mofang.onEvent((ScrollActivity) this.mContext,
						"vioce(1-1-3)");

				LoadsearchClickTask();
				break;
			default:
				break;
			}
			showIatDialog(mSearch_et);
		}

	}

	/**
	 *一键导出功能
	 */
	private void ShowDialog() {
		// The loop leaves count equal to the number of keys, or 1 for an empty map: 5 keys run j
		// from 0 to 4 and end with count 5.
		Set<String> set = mEmployees.keySet();
		int count = 1;
		for (int j = 0; j < set.size(); j++) {
			count = j + 1;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String DialogContent = mContext.getString(
				R.string.derive_add_book_makesure, count);
		builder.setTitle(R.string.notice).setMessage(DialogContent);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Constants.IsExporting is true while an ExportDirectory runs, so a second
						// confirm while it is true shows a toast instead of starting another.
						if (!Constants.IsExporting) {
							NotificationUtil.showSyncNotification(
									getApplicationContext(),
									getString(R.string.toast_deriving));
							ExportDirectory ecport = new ExportDirectory();
							ecport.execute();
						} else if (Constants.IsExporting) {
							showToast(R.string.isexporting_add_book, mContext);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 显示对话框
		builder.create().show();
	}

	/**
	 * 拨号检查
	 */
	public void call(String employeeExtNum) {
		// isRunning lets only one call task at a time; onCancelled clears the field so a cancelled
		// call does not block the next.
		if (!isRunning(mCallTask)) {
			mCallTask = new CallTask(employeeExtNum);
			mCallTask.execute();
		}
	}

	private void registerReceiver() {
		// Registers the presence, connection, connectivity change and login status receivers and
		// the group content's own receivers; unregisterReceiver undoes all of them plus the two
		// from chatCountRegisterReceiver.
		registerReceiver(mPresenceReceiver, new IntentFilter(
				"com.talrolia.silktalk.PRESENCE"));

		registerReceiver(mConnectionReceiver, new IntentFilter(
				"com.talrolia.ezgc.CONNECTION"));

		// 群组刷新
		groupListContent.registerReceiver();
		registerReceiver(mConnectionChangeReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		registerReceiver(mRefreshReceiver, new IntentFilter(
				"com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION"));

	}

	private void unregisterReceiver() {
		// Unregisters every receiver this activity or its group content registered, in one pass at
		// destroy time.
		mContext.unregisterReceiver(mPresenceReceiver);
		mContext.unregisterReceiver(mConnectionReceiver);
		unregisterReceiver(mConnectionChangeReceiver);
		groupListContent.unregisterReceiver();
		unregisterReceiver(mChatCountReceiver);
		unregisterReceiver(mRefreshReceiver);
		unregisterReceiver(mGroupUpdateReceiver);
	}

	private BroadcastReceiver mPresenceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A presence broadcast refreshes only the client and colleague pages.
			clientContent.refreshUI();
			colleagueListContent.refulshUI();
		}
	};

	private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A connection broadcast refreshes all four pages.
			refreshTotalUI();
		}
	};

	// 组织刷新按钮
	private RelativeLayout mRel_Derive_Add_Book;
	/**
	 * Both rows are looked up again each time the export popup opens, since each opening inflates
	 * a new view.
	 */
	private RelativeLayout mRel_Refresh_Add_Book;

	/**
	 * 导出任务
	 * 
	 */
	private class ExportDirectory extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Walks mEmployees, asks ExportManager.SearchEmpFormContent about each entry with a name
		 * or number, queues entries that return 4 in mNeedInsertMap, and inserts the queue in one
		 * call; it returns true whether or not anything was exported.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			if (mEmployees.size() != 0 && mEmployees != null) {
				// The flag is raised before the loop and lowered after the insert, which is the
				// window in which ShowDialog refuses a new export.
				Constants.IsExporting = true;
				Set<String> set = mEmployees.keySet();
				long time = System.currentTimeMillis();
				ExportManager mExportManager = new ExportManager();
				Iterator<String> it2 = set.iterator();
				while (it2.hasNext()) {
					String key = it2.next();
					EmployeesInfo mEmployeesInfo = mEmployees.get(key);
					String Name = mEmployeesInfo.getName();
					String ParentName = mEmployeesInfo.getParentName();
					// The extension is prefixed with a fixed digit string before the lookup and
					// the insert.
					String ExtNumber = "951651"
							+ mEmployeesInfo.getExtNumber();
					String Email = mEmployeesInfo.getEmail();
					String Address = mEmployeesInfo.getPosition();
					if (StringUtil.isNotEmpty(Name) || StringUtil.isNotEmpty(ExtNumber)) {
						int returnNum = mExportManager.SearchEmpFormContent(mContext, Name, ExtNumber ,null,ParentName);
						switch (returnNum) {
						// 通讯录中需要新增的同事
						case 4:
							mNeedInsertMap.put(key, mEmployeesInfo);
							break;
						}
					}
				}
				mExportManager.InsertIntoContent(mContext, mNeedInsertMap);
				mNeedInsertMap.clear();
				Constants.IsExporting = false;
				// Elapsed export time in milliseconds is only logged.
				long Time = System.currentTimeMillis() - time;
				Log.i("========time========", Time + "");
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.i("=====导出=", "成功");
			// The result picks the success or failure notice and toast.
			if (result) {
				NotificationUtil.showSyncNotification(getApplicationContext(),
						getString(R.string.toast_deriving_ok));
				showToast(R.string.toast_deriving_ok, mContext);
			} else {
				NotificationUtil.showSyncNotification(getApplicationContext(),
						getString(R.string.toast_deriving_fail));
				showToast(R.string.toast_deriving_fail, mContext);
			}
		}
	}

	/** 监听登录状态变化 **/
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A login status change refreshes all four pages.
			refreshTotalUI();
		}

	};

	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Source map for this run: the previous result when narrowing, otherwise the full
		 * colleague map.
		 */
		Map<Long, List<EmployeesInfo>> data = new HashMap<Long, List<EmployeesInfo>>();
		private String mTaskKeyWord;
		private boolean mTaskKeyType;

		@Override
		protected void onPreExecute() {
			// Keyword and narrowing choice are copied on the UI thread before the background step,
			// so later edits cannot change what this run searches.
			mTaskKeyWord = mKeyWord;
			mTaskKeyType = keyType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Narrows only when the copied keyType is true and there is a previous result; an
			// empty previous result falls back to the full map.
			if (mTaskKeyType && CommonUtil.isNotEmpty(mSearchChildMap)) {
				data = mSearchChildMap;
			} else {
				data = mAllEmployeesInfoMap;
			}
			// Empty text makes the result the source map itself, with no search call.
			if (mTaskKeyWord.length() != 0) {
				resultDials = mSearchUtil.searchContact(data,
						mTaskKeyWord);
			} else {
				resultDials = data;
			}
			// The result is kept for the next narrowing search.
			mSearchChildMap = resultDials;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The text changed while this search ran, so search again from the full list.
			if (!mTaskKeyWord.equals(mKeyWord)) {
				keyType = false;
				mLoadSearchDataTask = new LoadSearchDataTask();
				mLoadSearchDataTask.execute();
				return;
			}
			// Reached only when the text still matches this run, so the colleague page never shows
			// results for stale text.
			colleagueListContent.notifyDataSetChanged(resultDials);

		}
	}

	/** 群组搜索类 **/
	private class LoadSearchGroupTask extends
			AsyncTask<Void, Void, List<Group>> {
		/**
		 * Group search does not narrow; each run searches all of mAllGroups with the keyword
		 * copied in onPreExecute.
		 */
		private String mTaskKeyWord;

		@Override
		protected void onPreExecute() {
			mTaskKeyWord = mKeyWord;
		}

		@Override
		protected List<Group> doInBackground(Void... params) {
			// 搜索
			if (groupListContent == null) {
				// Returns null when the group page has not been created yet; onPostExecute then
				// updates nothing.
				return null;
			}
			if (mTaskKeyWord.length() != 0) {
				return mSearchUtil.searchGroup(mAllGroups, mTaskKeyWord,
						mContext);

			} else {
				// Empty text returns the full group list itself.
				return mAllGroups;
			}
		}

		@Override
		protected void onPostExecute(List<Group> result) {
			// The text changed while this search ran, so search again.
			if (!mTaskKeyWord.equals(mKeyWord)) {
				mLoadSearchGroupTask = new LoadSearchGroupTask();
				mLoadSearchGroupTask.execute();
				return;
			}
			if (groupListContent != null) {
				// With text present the page shows the result list; with empty text it rebuilds
				// its full list instead.
				if (mKeyWord.toString().length() != 0) {
					groupListContent.notifyDataSetChanged(result);
				} else {
					groupListContent.refreshUI();
				}
			}
		}

	}

	/** 搜索类 **/
	private class LoadSearchClickTask extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Source list for this run, replaced in doInBackground by the previous result, the audit
		 * list or the full client list.
		 */
		List<ClientInfo> data = new ArrayList<ClientInfo>();
		private String mTaskKeyWord;
		private boolean mTaskKeyType;

		@Override
		protected void onPreExecute() {
			// Keyword and narrowing choice are copied on the UI thread before the background step
			// runs.
			mTaskKeyWord = mKeyWord;
			mTaskKeyType = keyType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			data.clear();
			// Narrows only when keyType is true and the previous result is not empty; otherwise
			// mType picks the audit or full list.
			if (mTaskKeyType && CommonUtil.isNotEmpty(mSearchClickList)) {
				data = mSearchClickList;
			} else if (mType == 73) {
				data = mAuditClientInfo;
			} else{
				data = mAllClientInfo;
			}
			
			// Empty text makes the result the source list itself.
			if (mTaskKeyWord.length() != 0) {
				resultClickDials = mSearchUtil.searchClient(data,
						mTaskKeyWord);
			} else {
				resultClickDials = data;
			}
			// The result becomes the list the next narrowing search starts from.
			mSearchClickList = resultClickDials;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The text changed while this search ran, so search again from the full list.
			if (!mTaskKeyWord.equals(mKeyWord)) {
				keyType = false;
				mLoadSearchClickTask = new LoadSearchClickTask();
				mLoadSearchClickTask.execute();
				return;
			}
			// The client page receives the keyword along with the result list.
			clientContent.notifyDataSetChanged(mKeyWord,
					resultClickDials);

		}

	}


	/**
	 * 拨打电话
	 * 
	 */
	private class CallTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The extension number this task asks the engine to call.
		 */
		String employeeExtNum;

		public CallTask(String employeeExtNum) {
			this.employeeExtNum = employeeExtNum;
		}

		protected void onPreExecute() {
			// Passing this task to the progress dialog ties the dialog to it; cancelling leads to
			// onCancelled, which clears mCallTask.
			showProgressDialog(R.string.calling, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCallTask = null;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The engine's boolean reply decides the toast in onPostExecute.
			return mEngine.callEmployee(employeeExtNum);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog closes in every case, but the success or failure toast shows only when
			// checkLoginState returns true.
			closeProgressDialog();
			if (checkLoginState()) {
				if (result) {
					showToast(R.string.dialing_successful, mContext);
				} else {
					showToast(R.string.dialing_fail, mContext);
				}
			}
		}
	}

	/** 监听网络变化 **/
	BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any connectivity change refreshes all four pages.
			refreshTotalUI();

		}
	};

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the text of all results in this batch before cleaning it and writing it into the
		// search box.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		String text = builder.toString();
		// Removes full-width commas and full-width full stops. "张三。" becomes "张三".
		if (text.indexOf("，") > -1) {
			text = text.replace("，", "");
		}
		if (text.indexOf("。") > -1) {
			text = text.replace("。", "");
		}
		// refreshEditAfterRecord puts the text in the search box, where the text watcher runs the
		// page's search.
		refreshEditAfterRecord(mSearch_et, text);
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	/** 监听新消息 **/
	BroadcastReceiver mChatCountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any message broadcast this receiver is registered for shows the new-message dot; it
			// never hides it.
			mChatPrompt.setVisibility(View.VISIBLE);
		}
	};

	/** 监听群组 **/
	BroadcastReceiver mGroupUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A group notice only hides the dot, and only when the conversation list is empty.
			if (mEngine.getConversationList().size() == 0) {
				mChatPrompt.setVisibility(View.GONE);
			}

		}
	};



	private void chatCountRegisterReceiver() {
		// The same receiver is registered once per action: message, group message, SMS, picture
		// and text, sound message, and message again; group notices go to mGroupUpdateReceiver.
		registerReceiver(mChatCountReceiver, new IntentFilter(
				"com.talrolia.silktalk.MESSAGE"));
		registerReceiver(mChatCountReceiver, new IntentFilter(
				"com.talrolia.silktalk.GROUPMESSAGE"));

		registerReceiver(mChatCountReceiver, new IntentFilter(
				"com.talrolia.silktalk.SMS"));

		registerReceiver(mChatCountReceiver, new IntentFilter(
				"com.talrolia.silktalk.PICTURE_AND_TEXT"));

		registerReceiver(mChatCountReceiver, new IntentFilter(
				"com.talrolia.silktalk.SOUND_MSG"));
		registerReceiver(mChatCountReceiver, new IntentFilter(
				"com.talrolia.silktalk.MESSAGE"));
		registerReceiver(mGroupUpdateReceiver, new IntentFilter(
				"com.talrolia.silktalk.GROUP_NOTICE"));

	}

	@Override
	public void updateGroupData() {
		// 更新群组列表
		if(CommonUtil.isNotEmpty(mAllGroups)){
			// Called through the listener set on groupListContent in initData; it refills the
			// search source from the page's own group list, so the next group search sees added or
			// removed groups.
			mAllGroups.clear();
		}else{
			mAllGroups = new ArrayList<Group>();
		}
		mAllGroups.addAll(groupListContent.getAllListGroup());
	}

	@Override
	public void showPopWindow(int ResId, View v, int xoff, int yoff,
			boolean isCenter) {
		// Inflates the given layout, keeps its root in vPopupWindow for the caller, and wraps it
		// in a wrap-content PopupWindow stored in mPopupwindow.
		vPopupWindow = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				ResId, null, true);
		mPopupwindow = new PopupWindow(vPopupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable lets a touch outside the popup or the back
		// key dismiss it.
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupwindow.setFocusable(true);
		mPopupwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Drops down below the anchor view with the given offsets, or centers on screen with the
		// offsets ignored when isCenter is true.
		if (!isCenter) {
			mPopupwindow.showAsDropDown(v, xoff, yoff);
		} else {
			mPopupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

}
