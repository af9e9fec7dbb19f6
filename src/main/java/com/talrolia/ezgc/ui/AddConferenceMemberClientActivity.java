/*
 * Lets the user pick conference members from either the client list (selectType 2) or the phone
 * contacts (selectType 3), and returns the picks to the caller. initView builds the screen,
 * including a right-side letter bar and a floating letter overlay added straight to the window
 * manager. initData loads and sorts the chosen source into the main list. Typing in the search box
 * runs LoadSearchDataTask, whose results replace the main list's adapter. Row clicks, long presses
 * and the context menu share mClientInfo, mDialInfo, check and isSearchModel, and toggle entries
 * in selectedData. The done button sends selectedData back under "selectedMembers".
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ConferenceSearchAdapter;
import com.talrolia.ezgc.adapter.ConferenceSelectedAdapter;
import com.talrolia.ezgc.adapter.SelectContactAdapter;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.model.PhoneInfo;
import com.talrolia.ezgc.ui.view.CommonChildItemView;
import com.talrolia.ezgc.ui.view.ConferenceSearchItemView;
import com.talrolia.ezgc.ui.view.SelectContactItemView;
import com.talrolia.ezgc.utils.ClientBySpellSort;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.ContactSort;
import com.talrolia.ezgc.utils.SearchUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnScrollListener so that both the main list and the selected-members list can drive
 * the floating letter overlay while they scroll.
 */
public class AddConferenceMemberClientActivity extends BaseActivity implements
		OnScrollListener {

	/**
	 * Filters client or contact lists by a lowercased keyword for LoadSearchDataTask.
	 */
	private SearchUtil mSearchUtil;

	private ListView mClientBySpell_list;

	private TextView mTitleText;
	private EditText mEdtSearch;
	private Button mReturnBtn, mDoneBtn, btnSearch, btnAll, btnSelected;
	/**
	 * True when the last tapped or long-pressed row came from the search adapter.
	 * onContextItemSelected uses it to pick which adapter's isSelected map to write.
	 */
	private boolean isSearchModel;
	private RelativeLayout searchLayout;
	private FrameLayout allLayout;
	private LinearLayout selectedLayout, linearLayout;
	/**
	 * Sorted copy of the clients that backs the client list; onScroll reads it by first visible
	 * position to set the overlay letter.
	 */
	private List<ClientInfo> mClientList;
	private List<String> letters;
	/**
	 * Last scroll state reported by a list; DisapearThread hides the overlay only while this is
	 * idle.
	 */
	private int scrollState;
	private Handler handler;
	private DisapearThread disapearThread;
	private ImageView mCleanBtn;
	private PopupWindow mpop;
	/**
	 * Row picked by the last click or long press; the context menu builds its entries from it and
	 * its selection handler reads it again.
	 */
	private ClientInfo mClientInfo;
	private DialInfo mDialInfo;
	/**
	 * Read from the launching intent: 2 loads clients, 3 loads phone contacts, and any other value
	 * (including the -1 default) loads nothing.
	 */
	private int selectType;
	/**
	 * Results of the previous contact search, reused as the smaller source when the keyword only
	 * grows.
	 */
	private List<DialInfo> mSearchChild;
	/**
	 * Results of the previous client search, reused the same way as mSearchChild.
	 */
	private List<ClientInfo> mSearchChildList;
	private LoadSearchDataTask mLoadSearchDataTask;
	/**
	 * keyType is true when the new text extends the previous keyword; check holds the checkbox
	 * state of the row just tapped and is flipped by the selection handlers.
	 */
	private boolean keyType, check;
	/**
	 * Length of the search text at the previous change, used to tell typing from deleting.
	 */
	private int count_temp;
	/**
	 * Snapshot of all clients in engine order; the client search starts from it whenever it cannot
	 * narrow the last result.
	 */
	private List<ClientInfo> mAllClientInfo;
	public List<DialInfo> mContactList;
	private SelectContactAdapter mForSelectAdapter;
	private ConferenceSearchAdapter mSearchResultAdapter,
			mSelectedResultAdapter;
	private View mItemView;
	/**
	 * Current search text; starts empty so that the first typed character counts as an extension.
	 */
	private String mKeyWord = "";
	/**
	 * selectedData holds the chosen members and is returned on done; the Selected tab assigns the
	 * same list object to selectedList, so edits there change selectedData's entries directly.
	 */
	private ArrayList<MeetingMember> selectedList, selectedData;
	private ConferenceSelectedAdapter adapter;
	private ListView selectedListView, mSearchListView;
	/**
	 * Written on the background thread by LoadSearchDataTask and read in onPostExecute on the UI
	 * thread.
	 */
	public List<ClientInfo> resultClients = new ArrayList<ClientInfo>();
	public List<DialInfo> resultDials = new ArrayList<DialInfo>();
	boolean callFlag;
	/**
	 * Screen height in pixels compared with the 800 base below to scale the letter bar text.
	 */
	private int mScreen_h = 800;
	private float mBase_h = 800;
	private TextView txtOverlay;
	private WindowManager windowManager;
	/**
	 * The 27 quick bar labels: "#" followed by A to Z.
	 */
	private String mClient_fristChar[] = { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData fills views and list fields that
		// initView creates.
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay that initView added to the window manager, so it does not stay
		// attached after the activity is gone.
		txtOverlay.setVisibility(View.INVISIBLE);
		windowManager.removeView(txtOverlay);
	}

	@Override
	protected void onPause() {
		// Closes any popup and stops a running search before the activity leaves the foreground.
		closePopWindow();
		cancelTask();
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		// Refreshes the screen height; the letter bar sizes are set only once in createQuickBar,
		// so letters already built keep their size.
		getScreenH();
		super.onResume();
		setUI(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without calling setResult, so the caller gets no selected members on this
		// path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		// Set first because the adapters created here and in initData take mContext.
		mContext = this;
		setContentView(R.layout.conference_add_contact);
		mTitleText = (TextView) findViewById(R.id.tv_title);
		mReturnBtn = (Button) findViewById(R.id.btn_return);
		mReturnBtn.setOnClickListener(click);

		mDoneBtn = (Button) findViewById(R.id.members_add_back_btn);
		mDoneBtn.setOnClickListener(click);
		mEdtSearch = (EditText) findViewById(R.id.serach_edittext);
		mEdtSearch.setOnClickListener(click);
		btnSearch = (Button) findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(click);
		mCleanBtn = (ImageView) findViewById(R.id.client_clear_btn);
		mCleanBtn.setOnClickListener(click);
		btnAll = (Button) findViewById(R.id.btn_all);
		btnAll.setOnClickListener(click);
		btnSelected = (Button) findViewById(R.id.btn_selected);
		btnSelected.setOnClickListener(click);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		allLayout = (FrameLayout) findViewById(R.id.members_add_view);
		selectedLayout = (LinearLayout) findViewById(R.id.list_layout);

		mClientBySpell_list = (ListView) findViewById(R.id.all_list_view);
		selectedListView = (ListView) findViewById(R.id.list_view);
		mSearchListView = (ListView) findViewById(R.id.search_list_view);

		// Adapter for the Selected tab; its rows are toggled by onItemClickLis.
		adapter = new ConferenceSelectedAdapter(mContext);
		selectedListView.setAdapter(adapter);
		selectedListView.setOnScrollListener(this);
		selectedListView.setOnItemClickListener(onItemClickLis);
		// Inflated with no parent because it becomes its own window below; FLAG_NOT_FOCUSABLE and
		// FLAG_NOT_TOUCHABLE let touches pass through to the list underneath.
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.popup_char_hint, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		handler = new Handler();
		disapearThread = new DisapearThread();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);
		// The height must be known before createQuickBar, which uses it to choose the letter text
		// size.
		getScreenH();
		createQuickBar();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Without the extra the value is -1, neither load branch runs, and the list stays empty.
		selectType = getIntent().getIntExtra("selectType", -1);
		mSearchUtil = new SearchUtil();
		mAllClientInfo = new ArrayList<ClientInfo>();
		// Copied into a new list so searches work on a fixed snapshot.
		mAllClientInfo.addAll(mEngine.getClients());
		mSearchChildList = new ArrayList<ClientInfo>();
		mSearchChild = new ArrayList<DialInfo>();
		mClientList = new ArrayList<ClientInfo>();
		mForSelectAdapter = new SelectContactAdapter(mContext, selectType);
		mClientBySpell_list.setAdapter(mForSelectAdapter);
		mClientBySpell_list.setOnItemClickListener(onItemClick);
		mClientBySpell_list.setOnScrollListener(this);
		// Registering the list lets the long-click listener and openContextMenu show the
		// number-choice menu.
		registerForContextMenu(mClientBySpell_list);
		mClientBySpell_list.setOnItemLongClickListener(onItemLongClick);
		mSelectedResultAdapter = new ConferenceSearchAdapter(this);
		// This adapter serves mSearchListView; finished searches actually put their results into
		// mClientBySpell_list through mSearchResultAdapter.
		mSelectedResultAdapter.setSearchType(69904);
		mSearchListView.setAdapter(mSelectedResultAdapter);
		mSearchListView.setOnItemClickListener(onSearchItemClick);
		selectedData = new ArrayList<MeetingMember>();
		if (selectType == 2) {
			Mofang.onResume(this, "选择客户(1-5-2)");
			mTitleText.setText(R.string.conference_select_client);
			loadClientDatabySpell();
		}
		if (selectType == 3) {
			Mofang.onResume(this, "选择本地电话本(1-5-3)");
			mTitleText.setText(R.string.conference_select_contact);
			loadContactDatabySpell();
		}
		// The text watcher is registered after loading, so the setText("") in clearSearch does not
		// start a search.
		showSelectData();
	}

	/**
	 * 第一次进如添加成员页面要清除所有该页面输入框搜索的信息
	 */
	private void clearSearch() {
		// Resetting the length and keyword makes the next typed character count as an extension of
		// an empty keyword.
		count_temp = 0;
		mKeyWord = "";
		mEdtSearch.setText("");
		mSearchListView.setVisibility(View.GONE);
	}

	/**
	 * 加载所有的客户
	 */
	private void loadClientDatabySpell() {
		clearSearch();
		mClientBySpell_list.setVisibility(View.VISIBLE);
		mClientList.clear();
		mClientList.addAll(mEngine.getClients());
		// Sorting by ClientBySpellSort groups rows by initial, which the letter bar jump and the
		// overlay letter rely on.
		Collections.sort(mClientList, new ClientBySpellSort());
		mForSelectAdapter.setData(mClientList);
		mForSelectAdapter.notifyDataSetChanged();
	}

	/**
	 * 加載所有的电话本联系人
	 */
	private void loadContactDatabySpell() {
		clearSearch();
		// mContactList is also the full source that the contact search falls back to.
		mContactList = new ArrayList<DialInfo>();
		mClientBySpell_list.setVisibility(View.VISIBLE);
		mContactList.clear();
		mContactList.addAll(mEngine.getContacts());
		Collections.sort(mContactList, new ContactSort());
		mForSelectAdapter.setData(mContactList);
		mForSelectAdapter.notifyDataSetChanged();
	}

	private void getScreenH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreen_h = dm.heightPixels;
	}

	private void createQuickBar() {
		letters = new ArrayList<String>();
		// Copies the 27 labels into a list so that the touch handler can index them by position.
		for (int i = 0; i < mClient_fristChar.length; i++) {
			letters.add(mClient_fristChar[i]);
		}

		// The strip is created once and added to the right edge of allLayout, centred vertically
		// over the list.
		if (linearLayout == null) {
			linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams viewGroupLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			viewGroupLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			linearLayout.setLayoutParams(viewGroupLp);
			allLayout.addView(linearLayout);
		}

		for (int i = 0; i < letters.size(); i++) {
			String str = letters.get(i);
			TextView textView = new TextView(this);
			textView.setTextColor(Color.BLACK);
			// Screens shorter than 800 px use the small-letter dimension; taller screens scale up,
			// e.g. 1280 px gives dimension × 1.6 + 1 px; exactly 800 keeps the dimension
			// unchanged.
			if (mBase_h > mScreen_h) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
						R.dimen.quickbar_sletter_size));
			} else if (mBase_h == mScreen_h) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimension(
						R.dimen.quickbar_letter_size) * (mBase_h / mScreen_h)));
			} else {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimension(
						R.dimen.quickbar_letter_size) * (mScreen_h / mBase_h)) + 1);
			}
			textView.setText(str);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(6, 0, 6, 0);
			linearLayout.addView(textView);
			textView.setTag(i + 1);
		}
		linearLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Maps the touch height to a letter by equal slices. For example, with a 540
					// px strip each of the 27 letters gets 20 px, so y = 105 gives index 5, "E".
					// The clamps below cover touches above or below the strip.
					int letterIndex = (int) (event.getY() / (linearLayout.getHeight() / letters
							.size()));
					if (letterIndex < 0)
						letterIndex = 0;
					if (letterIndex > letters.size() - 1)
						letterIndex = letters.size() - 1;
					txtOverlay.setVisibility(View.VISIBLE);
					txtOverlay.setText(letters.get(letterIndex).toString());

					// Restarting the one-second hide timer on each touch keeps the overlay visible
					// while the finger moves.
					handler.removeCallbacks(disapearThread);
					handler.postDelayed(disapearThread, 1000);
					// Returns -1 when no row starts with that letter, and the list then stays
					// where it is.
					int position = getCharAt(letters.get(letterIndex).toString());
					if (position != -1) {
						mClientBySpell_list.requestFocusFromTouch();
						mClientBySpell_list.setSelection(position);
					}
					break;
				default:
					break;
				}
				// Consuming every event keeps ACTION_MOVE events coming to this strip for the
				// whole gesture.
				return true;
			}
		});
	}

	/**
	 * Looks the letter up in the select adapter's letter-to-position map and returns -1 when the
	 * letter is absent.
	 */
	public int getCharAt(String str) {
		Integer position = mForSelectAdapter.getLetterTag().get(str);
		return position != null ? position : -1;
	}

	/**
	 * 过滤输入框输入的信息
	 */
	private void showSelectData() {
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Switches to the search view only on the first change to non-empty text, that is,
				// while the search list is still hidden.
				if (s.length() > 0 && mSearchListView.getVisibility() == View.GONE) {
					mCleanBtn.setVisibility(View.VISIBLE);
					mSearchListView.setVisibility(View.VISIBLE);
					mClientBySpell_list.setVisibility(View.GONE);
					allLayout.setVisibility(View.GONE);
				}
				// Empty text brings back the full list and hides the clear button.
				if (s.length() == 0) {
					mCleanBtn.setVisibility(View.GONE);
					allLayout.setVisibility(View.VISIBLE);
					mClientBySpell_list.setVisibility(View.VISIBLE);
					mSearchListView.setVisibility(View.GONE);
				}
				// Compares the new length and text with the previous ones. A longer text that extends
				// the previous keyword sets keyType, which lets the search narrow the last result set
				// instead of scanning the whole list. For example, after "a", searching "ab" only
				// scans the matches for "a".
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {// 判断是删除还是增加
					keyType = true;// 增加
				} else {
					keyType = false;// 删除
				}
				// Stored after the comparison so that the next change is compared with this text.
				count_temp = s.length();
				mKeyWord = s.toString();
				// Any exception from starting the task is dropped so typing is not interrupted.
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

	/**
	 * 执行搜索操作方法
	 */
	private void LoadsearchTask() {
		// Starts a task only when none is running, so keystrokes during a search are not queued.
		// If the text changes while a search runs, that task starts a new search for the
		// current text when it finishes.
		if (mLoadSearchDataTask == null
				|| mLoadSearchDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			// A fresh task is made each time because an AsyncTask instance can execute only once.
			mLoadSearchDataTask = new LoadSearchDataTask();
			mLoadSearchDataTask.execute();
		}
	}

	/**
	 * 刷新已的成员选择情况
	 * 
	 * @param dataList
	 */
	public void freshSelectedChoice(ArrayList<MeetingMember> dataList) {
		// A null or empty list returns before any adapter is refreshed.
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		for (int i = 0; i < dataList.size(); i++) {
			// Client rows are keyed by memberId as text and contact rows by number; isChecked 1
			// maps to true and anything else to false.
			if (selectType == 2 && dataList.get(i).memberType == 2) {
				boolean status = false;
				if (dataList.get(i).isChecked == 1) {
					status = true;
				}
				long id = dataList.get(i).memberId;
				mForSelectAdapter.isSelected.put(String.valueOf(id), status);

				if (mSearchResultAdapter != null
						&& mSearchResultAdapter.isSelected != null) {
					mSearchResultAdapter.isSelected.put(String.valueOf(id),
							status);
				}
			}

			if (selectType == 3 && dataList.get(i).memberType == 3) {
				boolean status = false;
				if (dataList.get(i).isChecked == 1) {
					status = true;
				}
				mForSelectAdapter.isSelected.put(dataList.get(i).number, status);

				if (mSearchResultAdapter != null
						&& mSearchResultAdapter.isSelected != null) {
					mSearchResultAdapter.isSelected.put(dataList.get(i).number,
							status);
				}
			}
		}
		// Redraws both adapters so rows show the copied states.
		mForSelectAdapter.notifyDataSetChanged();
		if (mSearchResultAdapter != null)
			mSearchResultAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载弹框
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each non-empty number becomes a menu item whose id is its index in the source list, so
		// ids can skip over empty entries; the item title is the number itself, which
		// onContextItemSelected reads back.
		if (selectType == 2) {
			if (mClientInfo != null) {
				List<String> phoneInfos = mClientInfo.getNumberList();
				for (int i = 0; i < phoneInfos.size(); i++) {
					if (StringUtil.isNotEmpty(phoneInfos.get(i))) {
						menu.add(0, i, 0, phoneInfos.get(i));
					}
				}
			}
		} else if (selectType == 3) {
			if (mDialInfo != null) {
				List<PhoneInfo> phoneInfos = mDialInfo.getPhones();
				for (int i = 0; i < phoneInfos.size(); i++) {
					if (CommonUtil.isNotEmpty(phoneInfos.get(i))) {
						menu.add(0, i, 0, phoneInfos.get(i).getPhoneNumber());
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (selectType == 2) {
			// Builds a client member from mClientInfo, using the chosen menu title as its main
			// number.
			MeetingMember member = new MeetingMember();
			member.memberType = 2;
			member.name = mClientInfo.getName();
			member.number = mClientInfo.getCusName();
			member.memberId = mClientInfo.getVasId();
			member.mainNumber = item.getTitle().toString();
			member.isChecked = 1;

			// check true means the row was already selected. Picking the same number again removes
			// the entry; picking a different one replaces it and keeps the row ticked. For
			// example, with 111 selected, choosing 222 leaves one entry with main number 222. If
			// no matching entry is found, check stays false.
			if (check) {
				check = false;
				if (selectedData != null && selectedData.size() > 0) {
					for (int i = 0; i < selectedData.size(); i++) {
						if (selectedData.get(i).memberId == member.memberId
								&& selectedData.get(i).memberType == 2) {
							if (member.mainNumber.equals(selectedData.get(i).mainNumber)) {
								selectedData.remove(i);
							} else {
								selectedData.remove(i);
								selectedData.add(member);
								check = true;
							}
							break;
						}
					}
				}
				if (isSearchModel) {
					mSearchResultAdapter.isSelected.put(
							String.valueOf(mClientInfo.getVasId()), check);
				} else {
					mForSelectAdapter.isSelected.put(
							String.valueOf(mClientInfo.getVasId()), check);
				}
			} else {
				// The row was unticked, so the member is added and the row is marked in whichever
				// adapter the tap came from.
				check = true;
				if (isSearchModel) {
					mSearchResultAdapter.isSelected.put(
							String.valueOf(mClientInfo.getVasId()), true);
				} else {
					mForSelectAdapter.isSelected.put(
							String.valueOf(mClientInfo.getVasId()), true);
				}
				selectedData.add(member);
			}
			// The tab label count always follows the current size of selectedData.
			setSelectedCount(selectedData.size() + "");
		} else if (selectType == 3) {
			// Contact members take the chosen number as both number and mainNumber and keep the
			// contact id for matching.
			MeetingMember member = new MeetingMember();
			member.memberType = 3;
			member.name = mDialInfo.getName();
			member.number = item.getTitle().toString();
			member.id = mDialInfo.getId();
			member.mainNumber = item.getTitle().toString();
			member.isChecked = 1;

			if (check) {
				check = false;
				if (selectedData != null && selectedData.size() > 0) {
					for (int i = 0; i < selectedData.size(); i++) {
						// Contact entries are matched by id, then the chosen number decides
						// between removal and replacement, as for clients.
						if (selectedData.get(i).id == member.id
								&& selectedData.get(i).memberType == 3) {
							if (member.number.equals(selectedData.get(i).number)) {
								selectedData.remove(i);
							} else {
								selectedData.remove(i);
								selectedData.add(member);
								check = true;
							}
							break;
						}
					}
				}
				if (isSearchModel) {
					mSearchResultAdapter.isSelected.put(
							String.valueOf(mDialInfo.getId()), check);
				} else {
					mForSelectAdapter.isSelected.put(
							String.valueOf(mDialInfo.getId()), check);
				}
			} else {
				check = true;
				Log.v("tag", "id:" + mDialInfo.getId());
				if (isSearchModel) {
					mSearchResultAdapter.isSelected.put(
							String.valueOf(mDialInfo.getId()), true);
				} else {
					mForSelectAdapter.isSelected.put(
							String.valueOf(mDialInfo.getId()), true);
				}
				selectedData.add(member);
			}
			setSelectedCount(selectedData.size() + "");
		}
		// Redraws the adapter the tap came from so the changed tick shows.
		if (isSearchModel) {
			mSearchResultAdapter.notifyDataSetChanged();
		} else {
			mForSelectAdapter.notifyDataSetChanged();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;

		if (this.scrollState == SCROLL_STATE_IDLE) {
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1500);
		} else {
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The overlay letter changes only during a touch scroll or a fling, using the first
		// visible row of the sorted client or contact list.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (selectType == 2) {
				if (mClientList.get(firstVisibleItem) != null) {
					txtOverlay.setText(mClientList.get(firstVisibleItem)
							.getFirstLetter());
				}
			}
			if (selectType == 3) {
				if (mContactList.get(firstVisibleItem) != null) {
					if (StringUtil.isNotEmpty(mContactList
							.get(firstVisibleItem).getName())) {
						txtOverlay.setText(mContactList.get(firstVisibleItem)
								.getFirstLetter());
					}
				}
			}
		}
	}

	/**
	 * A Runnable posted to the main-thread handler, not a separate thread. It rechecks the idle
	 * state when it runs, so a hide queued before scrolling resumed has no effect.
	 */
	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			if (scrollState == SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * 判断选择联系人的操作
	 * 
	 * @param isSearch
	 */
	private void dealContacListCheckBox(boolean isSearch) {
		// After an adapter swap, copies the checked state of each entry in selectedData into the
		// new adapter's isSelected map, so rows keep their ticks. Contacts are keyed by number and
		// clients by memberId as text. true targets the search adapter, false the select adapter,
		// and an empty selection does nothing.
		if (isSearch) {
			if (selectedData == null || selectedData.size() <= 0) {
				return;
			}
			for (int i = 0; i < selectedData.size(); i++) {
				if (selectType == 3 && selectedData.get(i).memberType == 3) {
					boolean status = false;
					if (selectedData.get(i).isChecked == 1) {
						status = true;
					}
					String mumber = selectedData.get(i).number;
					if (mSearchResultAdapter != null
							&& mSearchResultAdapter.isSelected != null) {
						mSearchResultAdapter.isSelected.put(mumber, status);
					}
				}
				if (selectType == 2 && selectedData.get(i).memberType == 2) {
					boolean status = false;
					if (selectedData.get(i).isChecked == 1) {
						status = true;
					}
					String clientId = String.valueOf(selectedData.get(i).memberId);
					if (mSearchResultAdapter != null
							&& mSearchResultAdapter.isSelected != null) {
						mSearchResultAdapter.isSelected.put(clientId, status);
					}
				}
			}
		} else {
			if (selectedData == null || selectedData.size() <= 0) {
				return;
			}
			for (int i = 0; i < selectedData.size(); i++) {
				if (selectType == 3 && selectedData.get(i).memberType == 3) {
					boolean status = false;
					if (selectedData.get(i).isChecked == 1) {
						status = true;
					}
					String mumber = selectedData.get(i).number;
					if (mForSelectAdapter != null
							&& mForSelectAdapter.isSelected != null) {
						mForSelectAdapter.isSelected.put(mumber, status);
					}
				}
				if (selectType == 2 && selectedData.get(i).memberType == 2) {
					boolean status = false;
					if (selectedData.get(i).isChecked == 1) {
						status = true;
					}
					String clientId = String.valueOf(selectedData.get(i).memberId);
					if (mForSelectAdapter != null
							&& mForSelectAdapter.isSelected != null) {
						mForSelectAdapter.isSelected.put(clientId, status);
					}
				}
			}
		}
	}

	/**
	 * 输入框搜索
	 */
	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Keyword as it was when the task started; onPostExecute compares it with the live
		 * keyword.
		 */
		private String mTaskKeyWord;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the snapshot matches the text
			// that started the task.
			mTaskKeyWord = mKeyWord;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (selectType == 2) { // 客户搜索
				List<ClientInfo> mSearchDataSource = new ArrayList<ClientInfo>();
				// When the keyword only grew, the last results are searched again instead of all
				// clients; for example, "ab" scans only the clients that matched "a".
				if (keyType && CommonUtil.isNotEmpty(mSearchChildList)) // 增加
				{
					mSearchDataSource = mSearchChildList;
				} else {
					mSearchDataSource = mAllClientInfo;// 删除
				}
				// An empty keyword makes the whole source the result.
				if (mKeyWord.toString().length() != 0) {
					resultClients = mSearchUtil.searchClient(
							mSearchDataSource, mKeyWord.toString().toLowerCase());
				} else {
					resultClients = mSearchDataSource;
				}
				// The result becomes the narrowing source for the next extending keystroke.
				mSearchChildList = resultClients;
			}
			if (selectType == 3) // 电话本搜索
			{
				List<DialInfo> mSearchDataSource = new ArrayList<DialInfo>();
				// Contact search narrows in the same way, falling back to the full mContactList.
				if (keyType && CommonUtil.isNotEmpty(mSearchChild)) {
					mSearchDataSource = mSearchChild;
				} else {
					mSearchDataSource = mContactList;
				}
				if (mKeyWord.toString().length() != 0) {
					resultDials = mSearchUtil.searchDialContact(mSearchDataSource,
							mKeyWord.toString().toLowerCase());
				} else {
					resultDials = mSearchDataSource;
				}
				mSearchChild = resultDials;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The text changed while this search ran, so search again from the full list.
			if (!mTaskKeyWord.equals(mKeyWord)) {
				// Cleared so that the rerun searches the full list, because the text may have
				// shrunk or changed.
				keyType = false;
				mLoadSearchDataTask = new LoadSearchDataTask();
				mLoadSearchDataTask.execute();
				return;
			}

			// A non-empty keyword puts the search adapter on the main list with the search click
			// listener, giving the adapter a different search type for clients and contacts.
			if (mKeyWord.toString().length() != 0) {
				if (mSearchResultAdapter == null) {
					mSearchResultAdapter = new ConferenceSearchAdapter(mContext);
				}

				if (selectType == 2) {
					mSearchResultAdapter.setSearchType(72);
					mSearchResultAdapter.setData(resultClients);
				}
				if (selectType == 3) {
					mSearchResultAdapter.setSearchType(96);
					mSearchResultAdapter.setData(resultDials);
				}
				mClientBySpell_list.setAdapter(mSearchResultAdapter);
				mClientBySpell_list
						.setOnItemClickListener(onSearchItemClick);
				// Restores ticks on the new rows before they are redrawn.
				dealContacListCheckBox(true);
				mSearchResultAdapter.notifyDataSetChanged();
			} else {
				// An empty keyword restores the select adapter. Clients get the sorted
				// mClientList. Contacts get resultDials, which is mContactList itself here,
				// because clearing the text sets keyType false.
				if (mForSelectAdapter == null) {
					mForSelectAdapter = new SelectContactAdapter(mContext,
							selectType);
				}

				if (selectType == 2) {
					mForSelectAdapter.setData(mClientList);
				}
				if (selectType == 3) {
					mForSelectAdapter.setData(resultDials);
				}
				mClientBySpell_list.setAdapter(mForSelectAdapter);
				mClientBySpell_list.setOnItemClickListener(onItemClick);
				dealContacListCheckBox(false);
				mForSelectAdapter.notifyDataSetChanged();
			}
			// Results always show in the main list, so mSearchListView is hidden again at the end
			// of every search.
			allLayout.setVisibility(View.VISIBLE);
			mClientBySpell_list.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a running task is cancelled; once cancelled, AsyncTask skips onPostExecute. Clearing
	 * the field lets the next keystroke start a new task.
	 */
	public void cancelTask() {
		if (mLoadSearchDataTask != null
				&& mLoadSearchDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask.cancel(true);
			mLoadSearchDataTask = null;
		}
	}

	public void setSelectedCount(String txt) {
		// Shows the label followed by the count in brackets, e.g. "(3)".
		btnSelected.setText(getResources().getString(
				R.string.conference_selected_member)
				+ "(" + txt + ")");
	}

	/**
	 * Opens ChatActivity for the tapped client when its id is non-zero; otherwise it shows a
	 * toast.
	 */
	ExpandableListView.OnChildClickListener childClick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			closePopWindow(mpop);
			CommonChildItemView ItemView = (CommonChildItemView) v;
			ClientInfo clientInfo = ItemView.getClientInfo();
			if (clientInfo.getId() != 0) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 35);
				intent.putExtra("chatClient", clientInfo.getId());
				intent.putExtra("chatMode", (byte) 1);
				startActivityForResult(intent, 0);
			} else {
				showToast(R.string.client_id_is_null, mContext);
			}
			return false;
		}
	};

	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_return:
				finish();
				break;
			case R.id.client_clear_btn:
				// Clearing the text goes through the watcher, which restores the full list.
				mEdtSearch.setText("");
				break;
			case R.id.members_add_back_btn:
				// Returns the selection as a parcelable list under "selectedMembers" with
				// RESULT_OK.
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("selectedMembers",
						selectedData);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_all:
				btnAll.setBackgroundResource(R.drawable.btn_tab_press_left);
				btnAll.setTextColor(Color.WHITE);
				btnSelected.setBackgroundResource(R.drawable.btn_tab_right);
				btnSelected.setTextColor(Color.BLACK);
				searchLayout.setVisibility(View.VISIBLE);
				selectedLayout.setVisibility(View.GONE);
				allLayout.setVisibility(View.VISIBLE);
				// Copies check states edited on the Selected tab back to the adapters, then keeps
				// only the checked entries as the new selectedData. For example, with three
				// selected and one unticked there, selectedData becomes a new two-entry list. If
				// the Selected tab was never opened or was empty, selectedData is left as it is.
				freshSelectedChoice(selectedList);
				ArrayList<MeetingMember> newSelectedClients = new ArrayList<MeetingMember>();
				if (selectedList != null && selectedList.size() > 0) {
					for (int i = 0; i < selectedList.size(); i++) {
						MeetingMember bean = selectedList.get(i);
						if (bean.isChecked == 1) {
							newSelectedClients.add(bean);
						}
					}
					selectedData = newSelectedClients;
				}
				break;
			case R.id.btn_selected:
				btnAll.setBackgroundResource(R.drawable.btn_tab_left);
				btnAll.setTextColor(Color.BLACK);
				btnSelected.setBackgroundResource(R.drawable.btn_tab_press_right);
				btnSelected.setTextColor(Color.WHITE);
				searchLayout.setVisibility(View.GONE);
				selectedLayout.setVisibility(View.VISIBLE);
				allLayout.setVisibility(View.GONE);
				// Shares the list object, so unticking on this tab edits the entries of
				// selectedData until the All tab filters them.
				selectedList = selectedData;
				adapter.setData(selectedList);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps on the main list always use the select adapter's map, because isSearchModel is
			// false below.
			isSearchModel = false;
			mItemView = view;
			SelectContactItemView ItemView = (SelectContactItemView) mItemView;
			check = ItemView.getCheckBox();
			if (selectType == 2) {
				mClientInfo = ItemView.getClientInfo();
				// Clients with a vasId of 0 cannot be added; the tap only shows a toast.
				if (mClientInfo.getVasId() == 0) {
					showToast(R.string.client_id_is_null, mContext);
					return;
				}
				List<String> phoneInfos = mClientInfo.getNumberList();
				int count = 0;
				for (int i = 0; i < phoneInfos.size(); i++) {
					if (StringUtil.isNotEmpty(phoneInfos.get(i))) {
						count++;
					}
				}
				// More than one non-empty number needs a choice, so the context menu opens and the
				// selection is finished in onContextItemSelected. With one number or none, the
				// first non-empty number is used directly.
				if (count > 1) {
					openContextMenu(mClientBySpell_list);
				} else {
					MeetingMember member = new MeetingMember();
					member.memberType = 2;
					member.name = mClientInfo.getName();
					member.number = mClientInfo.getCusName();
					member.memberId = mClientInfo.getVasId();
					// Uses the first non-empty number, or an empty string when there is none.
					member.mainNumber = mClientInfo.getFirstNumber();
					member.isChecked = 1;

					if (check) {
						check = false;
						if (isSearchModel) {
							mSearchResultAdapter.isSelected.put(
									String.valueOf(mClientInfo.getVasId()),
									check);
						} else {
							mForSelectAdapter.isSelected.put(String
									.valueOf(mClientInfo.getVasId()), check);
						}

						// Removes the first client entry with the same memberId.
						if (selectedData != null && selectedData.size() > 0) {
							for (int i = 0; i < selectedData.size(); i++) {
								if (selectedData.get(i).memberId == member.memberId
										&& selectedData.get(i).memberType == 2) {
									selectedData.remove(i);
									break;
								}
							}
						}

					} else {
						check = true;
						if (isSearchModel) {
							mSearchResultAdapter.isSelected.put(
									String.valueOf(mClientInfo.getVasId()),
									check);
						} else {
							mForSelectAdapter.isSelected.put(
									String.valueOf(mClientInfo.getVasId()),
									check);
						}
						selectedData.add(member);
					}
					setSelectedCount(selectedData.size() + "");
				}
			}
			if (selectType == 3) {
				mDialInfo = ItemView.getDialInfo();
				List<PhoneInfo> phoneInfos = mDialInfo.getPhones();
				// Contacts with no number or with several numbers go to the menu; only a single
				// number is handled directly.
				if (phoneInfos.size() != 1) {
					openContextMenu(mClientBySpell_list);
				} else {
					MeetingMember member = new MeetingMember();
					member.memberType = 3;
					member.name = mDialInfo.getName();
					member.number = phoneInfos.get(0).getPhoneNumber();
					member.mainNumber = phoneInfos.get(0).getPhoneNumber();
					member.isChecked = 1;

					if (check) {
						check = false;
						if (isSearchModel) {
							mSearchResultAdapter.isSelected.put(
									String.valueOf(mDialInfo.getId()), check);
						} else {
							mForSelectAdapter.isSelected.put(
									String.valueOf(mDialInfo.getId()), check);
						}

						if (selectedData != null && selectedData.size() > 0) {
							for (int i = 0; i < selectedData.size(); i++) {
								// Contact entries are matched by number; TextUtils.equals also
								// handles null numbers.
								if (TextUtils.equals(selectedData.get(i).number, member.number)
										&& selectedData.get(i).memberType == 3) {
									selectedData.remove(i);
									break;
								}
							}
						}
					} else {
						check = true;
						if (isSearchModel) {
							mSearchResultAdapter.isSelected.put(
									String.valueOf(mDialInfo.getId()), check);
						} else {
							mForSelectAdapter.isSelected.put(
									String.valueOf(mDialInfo.getId()), check);
						}
						selectedData.add(member);
					}
					setSelectedCount(selectedData.size() + "");
				}

			}
			// Redraws the main list so the tick change shows.
			mForSelectAdapter.notifyDataSetChanged();
		}
	};

	OnItemClickListener onSearchItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Mirrors onItemClick for search result rows, writing to the search adapter's map
			// instead. This listener is attached both to mSearchListView and, after a search, to
			// mClientBySpell_list.
			isSearchModel = true;
			ConferenceSearchItemView ItemView = (ConferenceSearchItemView) view;
			check = ItemView.getCheckBox();
			if (selectType == 2) {
				mClientInfo = ItemView.getClientInfo();
				if (mClientInfo.getVasId() == 0) {
					showToast(R.string.client_id_is_null, mContext);
					return;
				}
				List<String> phoneInfos = mClientInfo.getNumberList();
				int count = 0;
				for (int i = 0; i < phoneInfos.size(); i++) {
					if (StringUtil.isNotEmpty(phoneInfos.get(i))) {
						count++;
					}
				}
				// Clients with several non-empty numbers finish their selection in
				// onContextItemSelected, as on the main list.
				if (count > 1) {
					openContextMenu(mClientBySpell_list);
				} else {
					MeetingMember member = new MeetingMember();
					member.memberType = 2;
					member.name = mClientInfo.getName();
					member.number = mClientInfo.getCusName();
					member.memberId = mClientInfo.getVasId();
					member.mainNumber = mClientInfo.getFirstNumber();
					member.isChecked = 1;

					if (check) {
						check = false;
						if (isSearchModel) {
							mSearchResultAdapter.isSelected.put(
									String.valueOf(mClientInfo.getVasId()),
									check);
						} else {
							mForSelectAdapter.isSelected.put(String
									.valueOf(mClientInfo.getVasId()), check);
						}

						if (selectedData != null && selectedData.size() > 0) {
							for (int i = 0; i < selectedData.size(); i++) {
								if (selectedData.get(i).memberId == member.memberId
										&& selectedData.get(i).memberType == 2) {
									selectedData.remove(i);
									break;
								}
							}
						}

					} else {
						check = true;
						if (isSearchModel) {
							mSearchResultAdapter.isSelected.put(
									String.valueOf(mClientInfo.getVasId()),
									check);
						} else {
							mForSelectAdapter.isSelected.put(
									String.valueOf(mClientInfo.getVasId()),
									check);
						}
						selectedData.add(member);
					}
					setSelectedCount(selectedData.size() + "");
				}
			}
			if (selectType == 3) {
				mDialInfo = ItemView.getDialInfo();
				List<PhoneInfo> phoneInfos = mDialInfo.getPhones();
				// As on the main list, zero or several numbers open the menu.
				if (phoneInfos.size() != 1) {
					openContextMenu(mClientBySpell_list);
				} else {
					MeetingMember member = new MeetingMember();
					member.memberType = 3;
					member.name = mDialInfo.getName();
					member.number = phoneInfos.get(0).getPhoneNumber();
					member.mainNumber = phoneInfos.get(0).getPhoneNumber();
					member.isChecked = 1;

					if (check) {
						check = false;
						if (isSearchModel) {
							mSearchResultAdapter.isSelected.put(
									String.valueOf(mDialInfo.getId()), check);
						} else {
							mForSelectAdapter.isSelected.put(
									String.valueOf(mDialInfo.getId()), check);
						}

						if (selectedData != null && selectedData.size() > 0) {
							for (int i = 0; i < selectedData.size(); i++) {
								if (TextUtils.equals(selectedData.get(i).number, member.number)
										&& selectedData.get(i).memberType == 3) {
									selectedData.remove(i);
									break;
								}
							}
						}
					} else {
						check = true;
						if (isSearchModel) {
							mSearchResultAdapter.isSelected.put(
									String.valueOf(mDialInfo.getId()), check);
						} else {
							mForSelectAdapter.isSelected.put(
									String.valueOf(mDialInfo.getId()), check);
						}
						selectedData.add(member);
					}
					setSelectedCount(selectedData.size() + "");
				}

			}
			// Redraws the search results so the tick change shows.
			mSearchResultAdapter.notifyDataSetChanged();
		}
	};

	private OnItemLongClickListener onItemLongClick = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Takes the long-pressed row, so the context menu lists its numbers.
			if (view instanceof ConferenceSearchItemView) {
				ConferenceSearchItemView ItemView = (ConferenceSearchItemView) view;
				isSearchModel = true;
				check = ItemView.getCheckBox();
				if (selectType == 2) {
					mClientInfo = ItemView.getClientInfo();
				}
				if (selectType == 3) {
					mDialInfo = ItemView.getDialInfo();
				}
			} else {
				SelectContactItemView ItemView = (SelectContactItemView) view;
				isSearchModel = false;
				check = ItemView.getCheckBox();
				if (selectType == 2) {
					mClientInfo = ItemView.getClientInfo();
				}
				if (selectType == 3) {
					mDialInfo = ItemView.getDialInfo();
				}
			}
			// Returning true consumes the long press, so no menu opens for a client with a vasId
			// of 0; returning false lets the list open the registered context menu.
			if (selectType == 2 && mClientInfo != null
					&& mClientInfo.getVasId() == 0) {
				showToast(R.string.client_id_is_null, mContext);
				return true;
			}
			return false;
		}
	};

	private OnItemClickListener onItemClickLis = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Counts the entries that are checked before this tap.
			int cnt = 0;
			for (int i = 0; i < selectedList.size(); i++) {
				if (selectedList.get(i).isChecked == 1) {
					cnt++;
				}
			}
			// Toggles the tapped entry and moves the count by one; for example, with 3 checked,
			// tapping a checked row shows 2. The entry stays in the list until the All tab filters
			// it out.
			Byte checkStatus = selectedList.get(position).isChecked;
			if (checkStatus == 0) {
				selectedList.get(position).isChecked = 1;
				setSelectedCount(++cnt + "");
			}
			if (checkStatus == 1) {
				selectedList.get(position).isChecked = 0;
				if (--cnt >= 0) {
					setSelectedCount(cnt + "");
				}
			}
			// The same list is passed again and redrawn so the row shows its new state.
			adapter.setData(selectedList);
			adapter.notifyDataSetChanged();
		}
	};

}
