/*
 * Shows the client list page inside a ScrollActivity: clients come from TalkEngine and are shown
 * either grouped in one expandable list or sorted by spelling in a plain list with a letter quick
 * bar beside it, and a third list replaces both while the search box holds text. refreshUI picks
 * the view from a stored preference, and each loader sets mType, which later decides which views
 * are visible, which item view class a tapped row is cast to, and which list a search reads. The
 * text watcher starts LoadSearchDataTask, which filters on a background thread and hands sorted
 * results to the search adapter. Long presses open a pop menu whose chat, call, email and details
 * actions read the saved row, and calls go through CallClientTask or, offline, callClientOffLine.
 * The quick bar is built only after task_list_layout has a height, which a timer polls for.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ClientByCompanyAdapter;
import com.talrolia.ezgc.adapter.ClitenByspellAdapter;
import com.talrolia.ezgc.adapter.StaffSearchAdapter;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.ui.AddLinkmanActivity;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.ui.ChatActivity;
import com.talrolia.ezgc.ui.ClientInfoDetailsActivity;
import com.talrolia.ezgc.ui.CommonOperationPopMenu;
import com.talrolia.ezgc.ui.ScrollActivity;
import com.talrolia.ezgc.ui.layout.ScrollContent;
import com.talrolia.ezgc.ui.view.ClientBySpellItemView;
import com.talrolia.ezgc.ui.view.CommonChildItemView;
import com.talrolia.ezgc.utils.ClientBySpellSort;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.NetUtil;
import com.talrolia.ezgc.utils.OperationPopMenuUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClientContent extends ScrollContent {

	private LinearLayout mAddBtn;
	private ImageView mClose_btn;// 清楚输入字框

	private EditText mSearch_et;

	/**
	 * Replaced in initData by the client_type and client_title string arrays, so the initial size
	 * of 4 only holds until then.
	 */
	private String[] mClient_type = new String[4];
	private String[] mClient_title = new String[4];
	/**
	 * Quick bar entries, "#" first and then A to Z, 27 in all; a touch maps to one of these, which
	 * is then looked up in the spelling adapter's letter tags.
	 */
	private String[] mClient_fristChar = { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Holds the engine's clients as they were when initData ran; it is not refilled elsewhere in
	 * this class, and it is the search source for every view but mType 73.
	 */
	private List<ClientInfo> mAllClientInfo;

	/**
	 * Latest search result; the next search filters this list instead of the full source when
	 * keyType is true and it is not empty. It is written on the background thread in
	 * doInBackground.
	 */
	private List<ClientInfo> mSearchChildList;

	/**
	 * Company groups and their child lists, cleared and refilled by loadDatabyCompany before being
	 * handed to the shared grouped adapter.
	 */
	private List<List<ClientInfo>> mChildByCompanyName;

	private List<String> mParentByCompanyName;

	/**
	 * Category groups and children; loadDatabyCategets fills them from the same engine getters the
	 * company loader uses, after building a different tree.
	 */
	private List<String> mParentByCategreName;

	private List<List<ClientInfo>> mChildByCategreName;

	/**
	 * Sorted copy of the engine's clients backing the spelling list; cleared and refilled on every
	 * loadDatabySpell.
	 */
	private List<ClientInfo> mClientList;

	private StaffSearchAdapter mStaffSerachAdapter;

	private ClientByCompanyAdapter mClinetByCompanyAdapter;

	private ClitenByspellAdapter mClitenByspellAdapter;

	private TalkEngine mEngine;

	private SearchUtil mSearchUtil;

	private ExpandableListView mExpandableListViewByCompanyName; // 按公司分类展示的Group列表

	private FrameLayout mFrameLayout;
	private ListView mClientBySpell_list; // 客户按拼音排序展示的列表
	private ListView mSearchListView; // 搜索展示列表

	/**
	 * Filled only by loadDatabyAudit; while mType is 73 the search reads this list instead of
	 * mAllClientInfo.
	 */
	private List<ClientInfo> mAuditClientInfo; // 待审核联系人

	private List<List<ClientInfo>> mChildByAudit;
	private List<String> mParentByAudit;

	/**
	 * The most recent search task; LoadsearchTask checks its status so only one search runs at a
	 * time.
	 */
	private LoadSearchDataTask mLoadSearchDataTask;

	/**
	 * keyType, count_temp and mKeyWord describe the previous search text so the watcher can tell
	 * whether the new text only extends it.
	 */
	private boolean keyType;
	private int count_temp;
	private String mKeyWord = "";
	private List<String> letters;
	private LinearLayout linearLayout;
	private TextView txtOverlay;
	private WindowManager windowManager;
	/** 临时记录的屏幕滚动状态 */
	private int scrollState;
	/** 滚动条消失线程 */
	private DisapearThread disapearThread;
	/** 滚动条消失所用的handler */
	private Handler handler;
	/**
	 * Written by doInBackground and read by onPostExecute of the same search task.
	 */
	public List<ClientInfo> resultDials = new ArrayList<ClientInfo>();
	private Context mContext;
	/**
	 * Row that was last long-pressed or clicked; the pop menu actions run later and read it, so
	 * the class they cast it to must match the list the row came from.
	 */
	private View mItemView;
	/**
	 * The single pop menu; each long press closes the old one before building a new one.
	 */
	private PopupWindow mpop;
	/**
	 * Set by the loaders to 71, 69, 72 or 73 and 0 until one of them runs; the visibility switches
	 * and the menu actions branch on it.
	 */
	private int mType;
	private LinearLayout task_list_layout;
	/**
	 * Written on the background thread by CallClientTask and read in its onPostExecute.
	 */
	boolean callFlag;
	private long mClientId;
	private CallClientTask mCallClientIdTask; // 呼叫客户任务

	/**
	 * Polls every 10 ms for task_list_layout to get a height; stopped by cancelTimer.
	 */
	private Timer timer;
	/**
	 * Request code used only when starting AddLinkmanActivity.
	 */
	private final int REQUESTCODE = 513;
	/**
	 * initView must run before initData, because initData sets adapters and listeners on the views
	 * that initView finds.
	 */
	public ClientContent(Activity act, int resourceID,
			Context context) {
		super(act, resourceID);
		mContext = context;
		initView();
		initData();
	}

	private void initView() {
		// the page sits under ScrollActivity's own header: the layout's title bar is ClientActivity's
		findViewById(R.id.client_list_head).setVisibility(View.GONE);
		mAddBtn = (LinearLayout) findViewById(R.id.add_client_layout);
		mSearch_et = (EditText) findViewById(R.id.serach_edittext);
		mClose_btn = (ImageView) findViewById(R.id.client_clear_btn);
		mExpandableListViewByCompanyName = (ExpandableListView) findViewById(R.id.client_list_view);
		task_list_layout = (LinearLayout) findViewById(R.id.task_list_layout);
		mClientBySpell_list = (ListView) findViewById(R.id.client_spell_list_view);
		mFrameLayout = (FrameLayout) findViewById(R.id.baselistlayout);
		// The page starts on the spelling list with its quick bar frame, with the search list
		// hidden.
		mFrameLayout.setVisibility(View.VISIBLE);
		mClientBySpell_list.setVisibility(View.VISIBLE);
		mSearchListView = (ListView) findViewById(R.id.search_list_view);
		mSearchListView.setVisibility(View.GONE);
		// 设定清除输入框内容的Listener
		mClose_btn.setOnClickListener(click);
		mAddBtn.setOnClickListener(click);
		// Letter bubble added to the window manager as a translucent window that takes neither
		// focus nor touches; onDestory removes it again, so every page that adds it must be torn
		// down through onDestory.
		txtOverlay = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.popup_char_hint, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		// Bound to the looper of the thread that builds this page; it runs DisapearThread after a
		// delay.
		handler = new Handler();
		disapearThread = new DisapearThread();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);
		searchClient();
	}

	/**
	 * Removes the bubble window, stops the polling timer and drops queued poll messages so
	 * createQuickBar cannot run after teardown.
	 */
	public void onDestory() {
		windowManager.removeView(txtOverlay);
		cancelTimer();
		updateUIhandler.removeMessages(0);
	}

	/**
	 * Starts polling only while task_list_layout has height 0; if it already has a height, no
	 * quick bar is built by this call.
	 */
	public void isCrateQuickBar() {
		if (task_list_layout.getHeight() == 0) {
			startTimer();
		}
	}

	/**
	 * 开始定时器
	 */
	private void startTimer() {
		// Cancelling first keeps at most one timer alive.
		cancelTimer();
		timer = new Timer();
		// The timer thread only posts message 0; all view work happens in updateUIhandler.
		timer.schedule(new TimerTask() {
			public void run() {
				updateUIhandler.sendEmptyMessage(0);
			}
		}, 0, 10);
	}

	/**
	 * 停止定时器
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Each poll checks the layout height; once it is non-zero the bar is built, the timer stops
	 * and messages already queued are removed so the bar is not built again from them.
	 */
	Handler updateUIhandler = new Handler() {
		public void handleMessage(Message message) {
			if (task_list_layout.getHeight() != 0) {
				createQuickBar();
				cancelTimer();
				updateUIhandler.removeMessages(0);
			}
		}
	};

	private void initData() {
		// Resets the search text and keyword before any data is loaded.
		clearSearch();
		mEngine = TalkEngine.getInstance(mContext);
		mEngine.setDialIn(false);
		mSearchUtil = new SearchUtil();
		mClient_type = mContext.getResources().getStringArray(
				R.array.client_type);
		mClient_title = mContext.getResources().getStringArray(
				R.array.client_title);
		// A copy of the engine's list, so later changes to the engine's list are not seen by
		// search.
		mAllClientInfo = new ArrayList<ClientInfo>();
		mAllClientInfo.addAll(mEngine.getClients());
		mSearchChildList = new ArrayList<ClientInfo>();
		mChildByCompanyName = new ArrayList<List<ClientInfo>>();
		mParentByCompanyName = new ArrayList<String>();
		mParentByCategreName = new ArrayList<String>();
		mChildByCategreName = new ArrayList<List<ClientInfo>>();
		mClientList = new ArrayList<ClientInfo>();
		// One adapter serves every grouped view; the loaders swap its parent data, child data and
		// type.
		mClinetByCompanyAdapter = new ClientByCompanyAdapter(mContext,
				"chat");
		// 待审核人员数据初始化
		mParentByAudit = new ArrayList<String>();
		mChildByAudit = new ArrayList<List<ClientInfo>>();
		mAuditClientInfo = new ArrayList<ClientInfo>();
		mExpandableListViewByCompanyName
				.setAdapter(mClinetByCompanyAdapter);
		// itemClick serves both the grouped list and the spelling list, choosing the row class by
		// mType.
		mExpandableListViewByCompanyName.setOnItemLongClickListener(itemClick);
		mExpandableListViewByCompanyName.setOnChildClickListener(childClick);
		// 拼音适配器
		mClitenByspellAdapter = new ClitenByspellAdapter(mContext,
				"chat");
		mClientBySpell_list.setAdapter(mClitenByspellAdapter);
		mClientBySpell_list.setOnItemLongClickListener(itemClick);
		mClientBySpell_list.setOnItemClickListener(onItemClick);
		// 搜索适配器

		mStaffSerachAdapter = new StaffSearchAdapter(mContext,
				"chat");
		mStaffSerachAdapter.setSearchType(69904);
		mSearchListView.setAdapter(mStaffSerachAdapter);
		mSearchListView.setOnItemClickListener(onSearchItemClick);
		mSearchListView.setOnItemLongClickListener(onSearchClick);
	}

	/**
	 * Reads srt_client_type_set from the config preferences opened under Constants.markId,
	 * defaulting to letter; any value other than business, client or letter leaves the current
	 * view as it is.
	 */
	public void refreshUI() {
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		preferences.openXML(Constants.markId, "config");
		String symbol = preferences.getString("srt_client_type_set",
				"letter");
		if (symbol.equals("business")) {
			loadDatabyCompany();
		} else if (symbol.equals("client")) {
			loadDatabyCategets();
		} else if (symbol.equals("letter")) {
			loadDatabySpell();
		}
	}

	/**
	 * 设置QuickBar的字体大小
	 */
	private int getLetterSize() {
		// Picks the letter text size from the screen height in pixels, for example 854 px gives 9
		// and 1280 px gives 11.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		return metric.heightPixels < 800 ? 7 : (metric.heightPixels < 960 ? 9
				: 11);
	}
	/**
	 * 计算QuickBar中每个字母的高度
	 */
	private int getLetterHeight(int size) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// Converts the text size to pixels and adds 4 px of spacing, for example size 9 at density
		// 1.5 gives round(13.5) = 14, plus 4, so 18 px.
		return Math.round(size * metric.density) + 4;
	}
	/**
	 * 创建QuickBar
	 */
	private void createQuickBar() {
		// The letter list is rebuilt from mClient_fristChar on every call.
		letters = new ArrayList<String>();
		for (int i = 0; i < mClient_fristChar.length; i++) {
			letters.add(mClient_fristChar[i]);
		}
		// The bar container is created once, pinned right and vertically centred inside
		// mFrameLayout over the spelling list; later calls reuse it.
		if (linearLayout == null) {
			linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams viewGroupLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			viewGroupLp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			linearLayout.setLayoutParams(viewGroupLp);
			linearLayout.setPadding(10, 0, 10, 0);
			mFrameLayout.addView(linearLayout);
		}
		// Each call appends one TextView per letter to the container.
		for (int i = 0; i < letters.size(); i++) {
			String letter = letters.get(i);
			TextView textView = new TextView(mContext);
			textView.setTextColor(Color.BLACK);
			textView.setText(letter);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(getLetterSize());
			textView.setHeight(getLetterHeight(getLetterSize()));
			linearLayout.addView(textView);
			textView.setTag(i + 1); // 索引+1
		}
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Mofang.onEvent((ScrollActivity) mContext, "letter_search(1-1-3)");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Maps the touch height to a letter by integer slot height, for example a 540
					// px bar with 27 letters gives 20 px slots, so y = 105 gives index 5, which is
					// E; out-of-range indexes are clamped to the first or last letter.
					int letterIndex = (int) (event.getY() / (linearLayout.getHeight() / letters
							.size()));
					if (letterIndex < 0)
						letterIndex = 0;
					if (letterIndex > letters.size() - 1)
						letterIndex = letters.size() - 1;
					// 显示字母气泡
					txtOverlay.setVisibility(View.VISIBLE);
					txtOverlay.setText(letters.get(letterIndex).toString());
					// 颜色改变
					linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.darkgrey));
					// Removing the pending hide first restarts the 200 ms delay on every move, so
					// the bubble stays up while the finger moves.
					handler.removeCallbacks(disapearThread);
					handler.postDelayed(disapearThread, 200);
					// Letters with no clients give -1, and the list does not move.
					int position = getCharAt(letters.get(letterIndex).toString());
					if (position != -1) {
						mClientBySpell_list.requestFocusFromTouch();
						mClientBySpell_list.setSelection(position);
					}
					break;
				}
				// Always consumes the event so MOVE events keep arriving at this listener.
				return true;
			}
		});
	}

	// 获取按照字母排列的某个首字母在数据列表中的位置
	public int getCharAt(String s) {
		Integer i = mClitenByspellAdapter.getLetterTag().get(s);
		return i != null ? i : -1;
	}

	// 消失滚动条线程
	private class DisapearThread implements Runnable {
		@SuppressWarnings("deprecation")
		public void run() {
			if (scrollState == 0) {
				txtOverlay.setVisibility(View.INVISIBLE);
				// 颜色改变
				linearLayout.setBackgroundColor(0);
			}
		}
	}

	private void searchClient() {
		mSearch_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Mofang.onEvent((ScrollActivity) mContext, "search(1-1-3)");
				// The first non-empty text swaps every other list for the search list, and the
				// GONE check keeps this from repeating on each keystroke.
				if (s.length() > 0 && mSearchListView.getVisibility() == View.GONE) {
					mClose_btn.setVisibility(View.VISIBLE);
					mSearchListView.setVisibility(View.VISIBLE);
					mExpandableListViewByCompanyName.setVisibility(View.GONE);
					mClientBySpell_list.setVisibility(View.GONE);
					mFrameLayout.setVisibility(View.GONE);
				}
				// Empty text restores the list for the current mType; with mType 0 no case matches
				// and the search list stays as it is.
				if (s.length() == 0) {
					mClose_btn.setVisibility(View.GONE);
					switch (mType) {
					case 69:
					case 70:
					case 71:
					case 73:
						mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
						mSearchListView.setVisibility(View.GONE);
						break;
					case 72:
						mClientBySpell_list.setVisibility(View.VISIBLE);
						mFrameLayout.setVisibility(View.VISIBLE);
						mSearchListView.setVisibility(View.GONE);
						break;
					}
				}
				// keyType is true when the text got longer and extends the previous keyword. The next
				// search can then filter the previous results instead of the full list. For example,
				// typing "zha" after "zh" searches only the matches for "zh". Deleting a character
				// restarts from the full list.
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
					keyType = true;
				} else {
					keyType = false;
				}
				// Records this text so the next keystroke can be compared with it.
				count_temp = s.length();
				mKeyWord = s.toString();
				// Any exception thrown while starting the search is ignored.
				try {
					LoadsearchTask();
				} catch (Exception e) {

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void LoadsearchTask() {
		// Only one search runs at a time. A keystroke that arrives while a search is running does
		// not start another one; that search runs again for the latest text when it finishes.
		if (mLoadSearchDataTask == null
				|| mLoadSearchDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask = new LoadSearchDataTask();
			mLoadSearchDataTask.execute();
		}
	}

	/**
	 * Takes its keyword and keyType in onPreExecute on the UI thread, so keystrokes during the
	 * background work do not change the running search.
	 */
	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {

		List<ClientInfo> data = new ArrayList<ClientInfo>();
		private String mTaskKeyWord;
		private boolean mTaskKeyType;

		@Override
		protected void onPreExecute() {
			mTaskKeyWord = mKeyWord;
			mTaskKeyType = keyType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Picks the source: the previous results when narrowing, otherwise the audit list for
			// mType 73 or all clients. Example: "zh" then "zha" filters the "zh" results, while
			// "zh" then "z" filters all clients.
			if (mTaskKeyType && CommonUtil.isNotEmpty(mSearchChildList)) {
				data = mSearchChildList;
			} else {
				if (mType == 73) {
					data = mAuditClientInfo;
				} else {
					data = mAllClientInfo;
				}
			}
			// An empty keyword yields the source list itself, unfiltered, so the sort in
			// onPostExecute then reorders that source list.
			if (mTaskKeyWord.length() != 0) {
				resultDials = mSearchUtil.searchClient(data, mTaskKeyWord);
			} else {
				resultDials = data;
			}
			mSearchChildList = resultDials;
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
			// The adapter gets the current view type before the new data.
			mStaffSerachAdapter.setType(mType);
			if (resultDials != null) {
				Collections.sort(resultDials, new ClientBySpellSort());
			}
			mStaffSerachAdapter.setData(resultDials);
			mStaffSerachAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Resets count_temp and mKeyWord before clearing the box, so the watcher sees empty text with
	 * count_temp 0, sets keyType false and starts a search over the full source.
	 */
	private void clearSearch() {
		count_temp = 0;
		mKeyWord = "";
		mSearch_et.setText("");
		mSearchListView.setVisibility(View.GONE);
	}

	/**
	 * Long press handler for the grouped and spelling lists, which builds a four-action pop menu
	 * for the pressed row.
	 */
	AdapterView.OnItemLongClickListener itemClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 分组标题行不弹出菜单
			switch (mType) {
			case 71:
				if ((Integer) view.getTag(R.drawable.btn_close_hover) == -1) {
					return false;
				}
				break;
			case 69:
				if ((Integer) view.getTag(R.drawable.btn_close_hover) == -1) {
					return false;
				}
				break;
			case 73:
				if ((Integer) view.getTag(R.drawable.btn_close_hover) == -1) {
					return false;
				}
				break;
			}
			Mofang.onEvent((ScrollActivity) mContext, "long_press(1-1-3)");
			// Saved so the menu actions, which run after this method returns, can read the pressed
			// row.
			mItemView = view;
			List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
			// In mType 72 the row class depends on whether the search list is showing: spelling
			// rows when it is hidden, common child rows otherwise.
			View.OnClickListener smsInfoLis = new View.OnClickListener() {
				public void onClick(View v) {
					Mofang.onEvent((ScrollActivity) mContext, "LP-sms(1-1-3)");
					((BaseActivity) mContext).closePopWindow(mpop);
					ClientInfo clientInfo = null;
					switch (mType) {
					case 69:
					case 71:
					case 73:
						CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
						clientInfo = mCommonChildItemView.getClientInfo();
						break;
					case 72:
						if (mSearchListView.getVisibility() == View.GONE) {
							ClientBySpellItemView mClientBySpellItemView = (ClientBySpellItemView) mItemView;
							clientInfo = mClientBySpellItemView.getClientInfo();
						} else {
							CommonChildItemView mCommonChildItemViews = (CommonChildItemView) mItemView;
							clientInfo = mCommonChildItemViews.getClientInfo();
						}
						break;
					}
					// A client with no numbers only gets a toast; the chat still opens when the
					// client id is non-zero.
					if ((clientInfo.getMainNumber() == null || clientInfo.getMainNumber().length() < 1)
							&& (clientInfo.getSecondNumber() == null || clientInfo.getSecondNumber().length() < 1)
							&& (clientInfo.getThirdNumber() == null || clientInfo.getThirdNumber().length() < 1)) {
						((BaseActivity) mContext).showToast(R.string.null_phonenum,
								mContext);
					}
					if (clientInfo.getId() != 0) {
						// Opens ChatActivity for this client; the extras chatType 35 and chatMode
						// 1 are passed as they are.
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatType", 35);
						intent.putExtra("chatClient", clientInfo.getId());
						intent.putExtra("chatMode", (byte) 1);
						startActivityForResult(intent, 0);
					} else {
						((BaseActivity) mContext).showToast(R.string.client_id_is_null,
								mContext);
					}
				}
			};
			listeners.add(smsInfoLis);
			View.OnClickListener callLis = new View.OnClickListener() {
				public void onClick(View v) {
					Mofang.onEvent((ScrollActivity) mContext, "LP-call(1-1-3)");
					((BaseActivity) mContext).closePopWindow(mpop);
					ClientInfo clientInfo = null;
					switch (mType) {
					case 69:
					case 71:
					case 73:
						CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
						clientInfo = mCommonChildItemView.getClientInfo();
						break;
					case 72:
						if (mSearchListView.getVisibility() == View.GONE) {
							ClientBySpellItemView mClientBySpellItemView = (ClientBySpellItemView) mItemView;
							clientInfo = mClientBySpellItemView.getClientInfo();
						} else {
							CommonChildItemView mCommonChildItemViews = (CommonChildItemView) mItemView;
							clientInfo = mCommonChildItemViews.getClientInfo();
						}
						break;
					}
					if ((clientInfo.getMainNumber() == null || clientInfo.getMainNumber().length() < 1)
							&& (clientInfo.getSecondNumber() == null || clientInfo.getSecondNumber().length() < 1)
							&& (clientInfo.getThirdNumber() == null || clientInfo.getThirdNumber().length() < 1)) {
						((BaseActivity) mContext).showToast(R.string.null_phonenum,
								mContext);
					}
					if (clientInfo.getId() != 0) {
						mClientId = clientInfo.getId();
						// Captured as final so the dialog's button listener can dial it when there
						// is no network.
						final String clientPhone = clientInfo.getFirstNumber();
						new AlertDialog.Builder(mContext)
								.setMessage(
										mContext.getResources().getString(R.string.sure_call))
								.setPositiveButton(R.string.ok_btn,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												// Without a network the call goes out through
												// callClientOffLine using the first number the
												// client has.
												// Otherwise the server places it through
												// CallClientTask.
												if (!HttpUtil
														.isNetWorkConnected(mContext)) {
													callClientOffLine(clientPhone);
												} else {
													startCall(mClientId);
												}
											}
										})
								.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
											}
										}).show();
					} else {
						((BaseActivity) mContext).showToast(
								R.string.client_id_is_null, mContext);
					}
				}
			};
			listeners.add(callLis);
			View.OnClickListener emailLis = new View.OnClickListener() {
				public void onClick(View v) {
					Mofang.onEvent((ScrollActivity) mContext, "LP-email(1-1-3)");
					((BaseActivity) mContext).closePopWindow(mpop);
					ClientInfo clientInfo = null;
					switch (mType) {
					case 69:
					case 71:
					case 73:
						CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
						clientInfo = mCommonChildItemView.getClientInfo();
						break;
					default:
						ClientBySpellItemView ItemView = (ClientBySpellItemView) mItemView;
						clientInfo = ItemView.getClientInfo();
						break;
					}
					if (clientInfo.getEmail() == null
							|| clientInfo.getEmail().length() < 1) {
						((BaseActivity) mContext).showToast(
								R.string.null_email, mContext);
					} else if (clientInfo.getCheckState() == 1) {
						// Mail is sent only when checkState is 1 and the client has an address.
						CommonUtil.sendMailByIntent(mContext,
								clientInfo.getEmail());
					} else {
						((BaseActivity) mContext).showToast(
								R.string.can_not_email, mContext);
					}
				}
			};
			listeners.add(emailLis);
			View.OnClickListener personInfoLis = new View.OnClickListener() {
				public void onClick(View v) {
					Mofang.onEvent((ScrollActivity) mContext, "LP-info(1-1-3)");
					((BaseActivity) mContext).closePopWindow(mpop);
					ClientInfo clientInfo = null;
					switch (mType) {
					case 69:
					case 71:
					case 73:
						CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
						clientInfo = mCommonChildItemView.getClientInfo();
						break;
					case 72:
						if (mSearchListView.getVisibility() == View.GONE) {
							ClientBySpellItemView mClientBySpellItemView = (ClientBySpellItemView) mItemView;
							clientInfo = mClientBySpellItemView.getClientInfo();
						} else {
							CommonChildItemView mCommonChildItemViews = (CommonChildItemView) mItemView;
							clientInfo = mCommonChildItemViews.getClientInfo();
						}
						break;
					}
					// The details screen receives the client id under the key "id".
					Intent intent = new Intent(mContext,
							ClientInfoDetailsActivity.class);
					intent.putExtra("id", clientInfo.getId());
					startActivityForResult(intent, 0);
				}
			};
			listeners.add(personInfoLis);

			// Icons are added in the same order as listeners: chat, call, email, details.
			List<Integer> iconList = new ArrayList<Integer>();
			iconList.add(new Integer(R.drawable.long_click_sms_icon));
			iconList.add(new Integer(R.drawable.long_click_call_icon));
			iconList.add(new Integer(R.drawable.long_click_email_icon));
			iconList.add(new Integer(R.drawable.long_click_person_info_icon));

			// The menu is anchored under the row's child_name view, offset by the pop_x and pop_y
			// dimensions.
			View groupName = view.findViewById(R.id.child_name);

			View popMenuView = OperationPopMenuUtil.getView(mContext,
					iconList, listeners, 1);
			((BaseActivity) mContext).closePopWindow(mpop);
			mpop = null;
			mpop = new CommonOperationPopMenu(popMenuView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mpop.setFocusable(true);
			mpop.showAsDropDown(groupName,
					(int) mContext.getResources().getDimension(R.dimen.pop_x),
					(int) mContext.getResources().getDimension(R.dimen.pop_y));
			// Consumes the long press, like the search list's handler.
			return true;
		}

	};

	/**
	 * Long press handler for the search list, where every row is cast as a CommonChildItemView and
	 * no row is treated as a header; its call action always goes through startCall, with no
	 * offline branch.
	 */
	AdapterView.OnItemLongClickListener onSearchClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			mItemView = view;
			List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
			Mofang.onEvent((ScrollActivity) mContext, "long_press(1-1-3)");
			View.OnClickListener smsInfoLis = new View.OnClickListener() {
				public void onClick(View v) {
					Mofang.onEvent((ScrollActivity) mContext, "LP-sms(1-1-3)");
					((BaseActivity) mContext).closePopWindow(mpop);
					CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
					ClientInfo clientInfo = mCommonChildItemView.getClientInfo();
					if ((clientInfo.getMainNumber() == null || clientInfo.getMainNumber().length() < 1)
							&& (clientInfo.getSecondNumber() == null || clientInfo.getSecondNumber().length() < 1)
							&& (clientInfo.getThirdNumber() == null || clientInfo.getThirdNumber().length() < 1)) {
						((BaseActivity) mContext).showToast(R.string.null_phonenum,
								mContext);
					}
					if (clientInfo.getId() != 0) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatType", 35);
						intent.putExtra("chatClient", clientInfo.getId());
						intent.putExtra("chatMode", (byte) 1);
						startActivityForResult(intent, 0);
					} else {
						((BaseActivity) mContext).showToast(R.string.client_id_is_null,
								mContext);
					}
				}
			};
			listeners.add(smsInfoLis);
			View.OnClickListener callLis = new View.OnClickListener() {
				public void onClick(View v) {
					Mofang.onEvent((ScrollActivity) mContext, "LP-call(1-1-3)");
					((BaseActivity) mContext).closePopWindow(mpop);
					CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
					ClientInfo clientInfo = mCommonChildItemView.getClientInfo();
					if ((clientInfo.getMainNumber() == null || clientInfo.getMainNumber().length() < 1)
							&& (clientInfo.getSecondNumber() == null || clientInfo.getSecondNumber().length() < 1)
							&& (clientInfo.getThirdNumber() == null || clientInfo.getThirdNumber().length() < 1)) {
						((BaseActivity) mContext).showToast(R.string.null_phonenum,
								mContext);
					}
					if (clientInfo.getId() != 0) {
						mClientId = clientInfo.getId();
						new AlertDialog.Builder(mContext)
								.setMessage(
										mContext.getResources().getString(
												R.string.sure_call))
								.setPositiveButton(R.string.ok_btn,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												startCall(mClientId);
											}
										})
								.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					} else {
						((BaseActivity) mContext).showToast(
								R.string.client_id_is_null, mContext);
					}
				}
			};
			listeners.add(callLis);
			View.OnClickListener emailLis = new View.OnClickListener() {
				public void onClick(View v) {
					Mofang.onEvent((ScrollActivity) mContext, "LP-email(1-1-3)");
					((BaseActivity) mContext).closePopWindow(mpop);
					CommonChildItemView ItemView = (CommonChildItemView) mItemView;
					ClientInfo clientInfo = ItemView.getClientInfo();
					if (clientInfo.getEmail() == null
							|| clientInfo.getEmail().length() < 1) {
						((BaseActivity) mContext).showToast(
								R.string.null_email, mContext);
					} else if (clientInfo.getCheckState() == 1) {
						CommonUtil.sendMailByIntent(mContext,
								clientInfo.getEmail());
					} else {
						((BaseActivity) mContext).showToast(
								R.string.can_not_email, mContext);
					}
				}
			};
			listeners.add(emailLis);
			View.OnClickListener personInfoLis = new View.OnClickListener() {
				public void onClick(View v) {
					Mofang.onEvent((ScrollActivity) mContext, "LP-info(1-1-3)");
					((BaseActivity) mContext).closePopWindow(mpop);
					CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
					ClientInfo clientInfo = mCommonChildItemView.getClientInfo();
					Intent intent = new Intent(mContext, ClientInfoDetailsActivity.class);
					// This details launch passes the id under the key "client_info_id".
					intent.putExtra("client_info_id", clientInfo.getId());
					startActivityForResult(intent, 0);
				}
			};
			listeners.add(personInfoLis);

			List<Integer> iconList = new ArrayList<Integer>();
			iconList.add(new Integer(R.drawable.long_click_sms_icon));
			iconList.add(new Integer(R.drawable.long_click_call_icon));
			iconList.add(new Integer(R.drawable.long_click_email_icon));
			iconList.add(new Integer(R.drawable.long_click_person_info_icon));

			View groupName = view.findViewById(R.id.child_name);

			View popMenuView = OperationPopMenuUtil.getView(mContext,
					iconList, listeners, 1);
			((BaseActivity) mContext).closePopWindow(mpop);
			mpop = null;
			mpop = new CommonOperationPopMenu(popMenuView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mpop.setFocusable(true);
			mpop.showAsDropDown(groupName,
					(int) mContext.getResources().getDimension(R.dimen.pop_x),
					(int) mContext.getResources().getDimension(R.dimen.pop_y));
			return true;
		}
	};

	/**
	 * Tapping a grouped child opens the chat when the client id is non-zero; returning false
	 * leaves the event unconsumed.
	 */
	ExpandableListView.OnChildClickListener childClick = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Mofang.onEvent((ScrollActivity) mContext, "list(1-1-3)");
			((BaseActivity) mContext).closePopWindow(mpop);
			CommonChildItemView ItemView = (CommonChildItemView) v;
			ClientInfo clientInfo = ItemView.getClientInfo();

			if (clientInfo.getId() != 0) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 35);
				intent.putExtra("chatClient", clientInfo.getId());
				intent.putExtra("chatMode", (byte) 1);
				startActivityForResult(intent, 0);
			} else {
				((BaseActivity) mContext).showToast(R.string.client_id_is_null,
						mContext);
			}
			return false;
		}
	};

	/**
	 * 点击事件响应处理器
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mClose_btn) {
				mSearch_et.setText("");
			} else if (v == mAddBtn) {
				Mofang.onEvent((ScrollActivity) mContext, "add_contact(1-1-3)");
				if (!NetUtil.isNetConnected(mContext)) {
					((BaseActivity) mContext).showToast(R.string.offlint_toast,
							mContext);
				} else {
					Intent i = new Intent(mContext, AddLinkmanActivity.class);
					startActivityForResult(i, REQUESTCODE);
				}

			}
		}
	};

	/**
	 * Clears the search, then builds the engine's company tree with the context and copies its
	 * parents and children into this page's lists before giving them to the adapter with type 71.
	 */
	private void loadDatabyCompany() {
		clearSearch();
		mType = 71;
		mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
		mFrameLayout.setVisibility(View.GONE);
		mParentByCompanyName.clear();
		mChildByCompanyName.clear();
		mEngine.setTreeClientByCompany(mContext);
		mParentByCompanyName.addAll(mEngine.getParentByCompany());
		mChildByCompanyName.addAll(mEngine.getChildByCompany());
		mClinetByCompanyAdapter.setParentData(mParentByCompanyName);
		mClinetByCompanyAdapter.setChildData(mChildByCompanyName);
		mClinetByCompanyAdapter.setType(71);
	}

	/**
	 * Same steps as the company loader, but it builds the category tree and sets type 69.
	 */
	private void loadDatabyCategets() {
		clearSearch();
		mType = 69;
		mFrameLayout.setVisibility(View.GONE);
		mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
		mParentByCategreName.clear();
		mChildByCategreName.clear();
		mEngine.setTreeClientByCategary();
		mParentByCategreName.addAll(mEngine.getParentByCompany());
		mChildByCategreName.addAll(mEngine.getChildByCompany());
		mClinetByCompanyAdapter.setParentData(mParentByCategreName);
		mClinetByCompanyAdapter.setChildData(mChildByCategreName);
		mClinetByCompanyAdapter.setType(69);
	}

	/**
	 * Unlike the grouped loaders, this one keeps the current search text; the spelling list is
	 * shown unless the search list covers it.
	 */
	private void loadDatabySpell() {
		mType = 72;
		if (mSearchListView.getVisibility() == View.GONE) {
			mExpandableListViewByCompanyName.setVisibility(View.GONE);
			mClientBySpell_list.setVisibility(View.VISIBLE);
			mFrameLayout.setVisibility(View.VISIBLE);
		}
		mClientList.clear();
		mClientList.addAll(mEngine.getClients());
		Collections.sort(mClientList, new ClientBySpellSort());
		mClitenByspellAdapter.setData(mClientList);
		mClitenByspellAdapter.notifyDataSetChanged();

	}

	/**
	 * Also copies the engine's audit clients into mAuditClientInfo, so searches in mType 73 cover
	 * only those clients.
	 */
	private void loadDatabyAudit() {
		clearSearch();
		mType = 73;
		mFrameLayout.setVisibility(View.GONE);
		mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
		mParentByAudit.clear();
		mChildByAudit.clear();
		mAuditClientInfo.clear();
		mEngine.setTreeClientByAudit(mContext);
		mParentByAudit.addAll(mEngine.getParentByCompany());
		mChildByAudit.addAll(mEngine.getChildByCompany());
		mAuditClientInfo.addAll(mEngine.getAuditClient());
		mClinetByCompanyAdapter.setParentData(mParentByAudit);
		mClinetByCompanyAdapter.setChildData(mChildByAudit);
		mClinetByCompanyAdapter.setType(73);
	}

	/**
	 * Shows a result set supplied by the caller using the same visibility rules as the text
	 * watcher; it leaves mKeyWord and the search task alone and sorts clients in place.
	 */
	public void notifyDataSetChanged(String keyword, List<ClientInfo> clients) {

		if (keyword.length() > 0 && mSearchListView.getVisibility() == View.GONE) {
			mClose_btn.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.VISIBLE);
			mExpandableListViewByCompanyName.setVisibility(View.GONE);
			mClientBySpell_list.setVisibility(View.GONE);
			mFrameLayout.setVisibility(View.GONE);
		}
		if (keyword.length() == 0) {
			mClose_btn.setVisibility(View.GONE);
			switch (mType) {
			case 69:
			case 70:
			case 71:
			case 73:
				mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
				mSearchListView.setVisibility(View.GONE);
				break;
			case 72:
				mClientBySpell_list.setVisibility(View.VISIBLE);
				mFrameLayout.setVisibility(View.VISIBLE);
				mSearchListView.setVisibility(View.GONE);
				break;
			}
		}

		mStaffSerachAdapter.setType(mType);
		if (clients != null) {
			Collections.sort(clients, new ClientBySpellSort());
		}
		mStaffSerachAdapter.setData(clients);
		mStaffSerachAdapter.notifyDataSetChanged();
	}

	/**
	 * Tapping a spelling row opens the chat for that client, after a toast if the client has no
	 * numbers.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Mofang.onEvent((ScrollActivity) mContext, "list(1-1-3)");
			mItemView = view;
			ClientBySpellItemView ItemView = (ClientBySpellItemView) mItemView;
			ClientInfo clientInfo = ItemView.getClientInfo();
			if ((clientInfo.getMainNumber() == null || clientInfo.getMainNumber().length() < 1)
					&& (clientInfo.getSecondNumber() == null || clientInfo.getSecondNumber().length() < 1)
					&& (clientInfo.getThirdNumber() == null || clientInfo.getThirdNumber().length() < 1)) {
				((BaseActivity) mContext).showToast(R.string.null_phonenum,
						mContext);
			}
			if (clientInfo.getId() != 0) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 35);
				intent.putExtra("chatClient", clientInfo.getId());
				intent.putExtra("chatMode", (byte) 1);
				startActivityForResult(intent, 0);
			} else {
				((BaseActivity) mContext).showToast(R.string.client_id_is_null,
						mContext);
			}
		}
	};

	AdapterView.OnItemClickListener onSearchItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Search rows warn with the no_write_client_phone text rather than null_phonenum.
			CommonChildItemView ItemView = (CommonChildItemView) view;
			ClientInfo clientInfo = ItemView.getClientInfo();
			Mofang.onEvent((ScrollActivity) mContext, "list(1-1-3)");
			if ((clientInfo.getMainNumber() == null || clientInfo.getMainNumber().length() < 1)
					&& (clientInfo.getSecondNumber() == null || clientInfo.getSecondNumber().length() < 1)
					&& (clientInfo.getThirdNumber() == null || clientInfo.getThirdNumber().length() < 1)) {
				((BaseActivity) mContext).showToast(
						mContext.getString(R.string.no_write_client_phone), mContext);
			}
			if (clientInfo.getId() != 0) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 35);
				intent.putExtra("chatClient", clientInfo.getId());
				intent.putExtra("chatMode", (byte) 1);
				startActivityForResult(intent, 0);
			} else {
				((BaseActivity) mContext).showToast(R.string.client_id_is_null,
						mContext);
			}
		}
	};

	/**
	 * Cancels only tasks that are running and clears their fields; pending or finished tasks are
	 * left as they are.
	 */
	public void cancelTask() {
		if (mLoadSearchDataTask != null
				&& mLoadSearchDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask.cancel(true);
			mLoadSearchDataTask = null;
		}

		if (mCallClientIdTask != null
				&& mCallClientIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCallClientIdTask.cancel(true);
			mCallClientIdTask = null;
		}
	}

	/**
	 * Starts a call task only when isRunning reports that the previous task is not running.
	 */
	private void startCall(long id) {
		if (!((BaseActivity) mContext).isRunning(mCallClientIdTask)) {
			mCallClientIdTask = new CallClientTask(id);
			mCallClientIdTask.execute();
		}
	}

	/**
	 * Shows a progress dialog, asks the engine to call the client by id on the background thread,
	 * then reports the outcome by toast, but only when checkLoginState returns true.
	 */
	public class CallClientTask extends AsyncTask<Void, Void, Void> {
		private long mId;

		CallClientTask(long id) {
			mId = id;
		}

		@Override
		protected void onPreExecute() {
			((BaseActivity) mContext).showProgressDialog(R.string.loading,
					mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field lets startCall create a new task after a cancel.
			mCallClientIdTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			callFlag = mEngine.callClient(String.valueOf(mId));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			((BaseActivity) mContext).closeProgressDialog();
			if (((BaseActivity) mContext).checkLoginState()) {
				if (callFlag) {
					((BaseActivity) mContext).showToast(
							R.string.dialing_successful, mContext);
				} else {
					((BaseActivity) mContext).showToast(R.string.dialing_fail,
							mContext);
				}
			}
		}
	}

	/**
	 * Ignores requestCode and acts only on RESULT_OK: a true result extra shows the success toast,
	 * otherwise the failure text is followed by the stored cause, or by nothing when no cause is
	 * stored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		BaseActivity mContext = (BaseActivity) this.mContext;
		if (resultCode == Activity.RESULT_OK) {
			boolean isSuccessfull = data.getBooleanExtra("result", false);
			if (isSuccessfull) {
				((BaseActivity) mContext).showToast(R.string.add_linkman_success, mContext);
			} else {
				String failed = mContext.getResources().getString(R.string.add_linkman_failed);
				((BaseActivity) mContext).showToast(failed + preferences.getString("cause","") , mContext);
			}
		}
	}
}
