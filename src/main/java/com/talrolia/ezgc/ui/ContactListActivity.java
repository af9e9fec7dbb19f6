/*
 * Shows the contact list sorted into letter sections, with a search box on top, and places calls
 * from it. Each change to the search text starts a background search whose result replaces the
 * list's adapter. Clearing the box puts the letter adapter back. Tapping a contact dials its only
 * number, or opens a context menu of its numbers. The chosen number then goes through call, which
 * picks an offline, direct or alternative route. A "contact_update" broadcast reloads the list,
 * and voice recognition results are written into the search box.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ContactAdapter;
import com.talrolia.ezgc.adapter.DialLetterSpellAdapter;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.PhoneInfo;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.SearchUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends LetterActivity implements RecognizerDialogListener {

	/**
	 * 搜索结果adapter
	 * */
	private ContactAdapter mSearchAdapter;
	/**
	 * Result of the last finished search, kept as the base for narrowing; set to null whenever a
	 * new search cannot narrow it.
	 */
	private List<DialInfo> mSearchChild;
	public List<DialInfo> mContactList;
	protected ListView mListView;
	private DialLetterSpellAdapter mLetterAdapter;

	// 默认当前显示状态为字母分区列表状态
	private byte mState = 0;

	/**
	 * Passed to the search adapter's constructor in init.
	 */
	private int type = 1;// 用来标记当前Activity是那种显示类型

	private EditText mSearchEdit;
	private ImageView mClearImage;
	private ImageView mRecordImage;

	private SearchUtil mSearchUtil;

	private AsyncTask<ContactListActivity, Void, Void> mSearchTask;

	/**
	 * Text of the most recent search, or "" while the box is empty; item clicks use its length to
	 * tell which adapter is showing.
	 */
	private String keyWord;
	/**
	 * Length of the text at the last search; the empty-text branch does not reset it.
	 */
	private int count_temp;

	/**
	 * Matched in onActivityResult.
	 */
	private final int REQUESTCODE = 2;

	private boolean isSpecialNumber;

	private boolean keyType;

	private String curNumber;

	private static ContactListActivity mInstance;

	private boolean isDetails = false;

	private DialInfo mContant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化视图
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();

		Mofang.onResume(this, "本地电话本(1-4-4)");
		setUI(mContext);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);

	}

	/**
	 * 初始化
	 */
	private void init() {

		// Everything below reads mSearchEdit, mClearImage and mRecordImage, which only
		// initHeadView assigns, so that must already have run during super.onCreate.
		this.mContext = this;
		mSearchUtil = new SearchUtil();

		// 列表展示
		mListView = (ListView) findViewById(R.id.letter_list_view);
		mListView.setOnItemClickListener(callListener);
		mListView.setOnItemLongClickListener(listViewLongItemClickListener);

		// 搜索adapter
		mSearchAdapter = new ContactAdapter(mContext, type);
		// 字母导航的adapter
		mLetterAdapter = new DialLetterSpellAdapter(mContext);
		mListView.setAdapter(mLetterAdapter);

		mContactList = mEngine.getContacts();

		// This activity is registered here as the list's scroll listener.
		mListView.setOnScrollListener(this);

		// The context menu is registered here but opened only from callListener, since the
		// long-click listener consumes long presses.
		registerForContextMenu(mListView);

		this.searchContact();

		mClearImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetView();
			}
		});

		// 注册广播接收者，当通讯录有变化时接收到广播，重新更新联系人列表
		registerReceiver(mBroadcastReceiver, new IntentFilter("contact_update"));

		// setText("") fires the watcher's empty branch, which switches the list back to letter
		// mode before the data is set.
		resetView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	public void resetView() {

		this.keyWord = "";
		mSearchEdit.setText("");

		mLetterAdapter.setData(mContactList);
		mLetterAdapter.notifyDataSetChanged();
	}

	private void searchContact() {
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当长度大于0的时候，对列表者进行搜索，否则还原首页显示
				if (s.length() > 0) {
					mClearImage.setVisibility(View.VISIBLE);
					mRecordImage.setVisibility(View.GONE);
					// Typing a longer text that extends the previous keyword sets keyType so the
					// search narrows the previous result instead of the whole list. For example,
					// going from "zh" to "zha" filters only the "zh" matches, while going back to
					// "z" searches every contact.
					// Clearing the field skips the count_temp update, so the first letter typed
					// afterwards always searches the full list.
					if (count_temp < s.length() && s.toString().startsWith(keyWord)) {
						keyType = true;
					} else {
						keyType = false;
						mSearchChild = null;
					}
					count_temp = s.length();
					keyWord = s.toString();
					try {
						mSearchTask = new DailSearch();
						// Exceptions from starting the task are caught and ignored, so the
						// keystroke then leaves the list unchanged.
						mSearchTask.execute(ContactListActivity.this);
					} catch (Exception e) {
					}
				} else {
					mClearImage.setVisibility(View.GONE);
					mRecordImage.setVisibility(View.VISIBLE);
					keyWord = "";
					// Nulling the current task makes any search still running discard its result
					// in onPostExecute.
					mSearchTask = null;

					changeToLetter();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			class DailSearch extends AsyncTask<ContactListActivity, Void, Void> {

				List<DialInfo> resultDials = new ArrayList<DialInfo>();
				List<DialInfo> data = new ArrayList<DialInfo>();
				/**
				 * These fields are captured on the UI thread when the task is built, so later
				 * keystrokes that change keyWord, keyType or mSearchChild do not alter this task's
				 * inputs.
				 */
				final String word = keyWord;
				final boolean narrow = keyType;
				final List<DialInfo> base = mSearchChild;

				@Override
				public Void doInBackground(ContactListActivity... params) {

					// 输入变长时在上次结果中继续筛选
					if (narrow && CommonUtil.isNotEmpty(base)) {
						data = base;
					} else {
						data = mContactList;
					}

					if (word.length() != 0) {
						// The keyword is lowercased before matching, so "ZH" and "zh" find the
						// same contacts.
						resultDials = mSearchUtil.searchDialContact(data, word
								.toLowerCase());
					} else {
						resultDials = data;
					}
					return null;
				}

				@Override
				public void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Only the newest task publishes. If "z" and then "zh" are typed, the "z" task
					// finds mSearchTask pointing at the "zh" task and drops its result.
					if (mSearchTask != this) {
						return;
					}
					mSearchChild = resultDials;
					changeToSearch();
				}

				@Override
				public void onPreExecute() {
					super.onPreExecute();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/** 切换到搜索状态*/
	private void changeToSearch() {
		Mofang.onEvent((ContactListActivity) mContext, "search(1-4-4)");
		// mState is 1 while search results are shown and 0 for the letter list.
		mState = 1;
		mListView.setAdapter(mSearchAdapter);
		mSearchAdapter.setData(mSearchChild);
		mSearchAdapter.notifyDataSetChanged();
		if (linearLayout != null) {
			// changeToLetter makes this layout visible again.
			linearLayout.setVisibility(View.GONE);
		}
	}

	/**切换到字母搜索框 */
	private void changeToLetter() {
		// When linearLayout is null, nothing changes here, including mState and the adapter.
		if (linearLayout != null) {
			mState = 0;
			mListView.setAdapter(mLetterAdapter);
			mLetterAdapter.setData(mContactList);
			mLetterAdapter.notifyDataSetChanged();
			linearLayout.setVisibility(View.VISIBLE);
		}
	}

	AdapterView.OnItemClickListener callListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 30 ms as feedback on each tap.
			vibrator.vibrate(30L);

			Mofang.onEvent((ContactListActivity) mContext, "list(1-4-4)");

			// An empty keyword means the letter adapter is showing, so the position indexes that
			// adapter; otherwise it indexes the search adapter.
			if (keyWord.length() == 0) {
				mContant = (DialInfo) mLetterAdapter.getItem(position);
			} else {
				mContant = (DialInfo) mSearchAdapter.getItem(position);
			}

			List<PhoneInfo> phoneInfos = mContant.getPhones();

			// 多个号码时弹出菜单供选择
			if (phoneInfos.size() > 1) {
				// mContant is stored first because onCreateContextMenu builds its items from that
				// contact's numbers.
				openContextMenu(mListView);
			} else {
				String phoneNumber = phoneInfos.get(0).getPhoneNumber();
				call(phoneNumber);
			}
		}
	};

	private void call(String phoneNumber) {
		if (!HttpUtil.isNetWorkConnected(mContext)) {
			// Without a network connection the number goes to callClientOffLine, passed both as
			// the number and as the display value.
			callClientOffLine(mContext, (byte) 5, phoneNumber, phoneNumber, null);
		} else {
			if (StringUtil.isNotEmpty(phoneNumber)) {

				// Local or free numbers only get a yes/no confirmation. Any other number offers a
				// choice between direct dialling and the alternative route.
				if ((CommonUtil.isCallThroughLocal(phoneNumber))) {

					// 是本地或是免费电话号码时，直接拨号
					new AlertDialog.Builder(mContext).setTitle(
							getResources().getString(R.string.is_call)).setPositiveButton(
							getResources().getString(R.string.is_call_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									CommonUtil.makeCall(mContext, phoneNumber,
											Constants.CALL_DIRECT, (byte) 5,
											phoneNumber);
								}
							}).setNeutralButton(
							getResources().getString(R.string.is_call_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
				} else {

					// 弹出一个菜单供用户进行选择拨打电话的方式
					new AlertDialog.Builder(mContext).setTitle(
							getResources().getString(R.string.contact_call_title))
							.setPositiveButton(
									getResources().getString(R.string.choiceitems_direct),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int whichButton) {// 直拨
											CommonUtil.makeCall(mContext, phoneNumber,
													Constants.CALL_DIRECT,
													(byte) 5, phoneNumber);
										}
									})
							.setNeutralButton(
									getResources().getString(R.string.choiceitems_95),
									new DialogInterface.OnClickListener() {// 95

										@Override
										public void onClick(DialogInterface dialog, int whichButton) {

											// The alternative route rewrites the number with
											// formatAdd and then dealPhoneNumber, and dials with
											// the mode from getCallSet(). The unchanged number is
											// still passed as the last argument.
											String newphoneNumber = StringUtil
													.formatAdd(phoneNumber);
											newphoneNumber = StringUtil
													.dealPhoneNumber(newphoneNumber);
											CommonUtil.makeCall(mContext, newphoneNumber,
													CommonUtil.getCallSet(),
													(byte) 5, phoneNumber);
										}
									}).show();
				}
			} else {
				// An empty number is not dialled; the user is only shown a toast.
				showToast(R.string.contact_nubmer_not_blank, mContext);
			}
		}
	}

	android.widget.AdapterView.OnItemLongClickListener listViewLongItemClickListener = new android.widget.AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning true consumes the long press, so the list does not open the registered
			// context menu from it.
			return true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUESTCODE:
			// Only this request code is handled, and it only sets isDetails.
			isDetails = true;
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			System.out.println("List的监听字符串");
			break;
		}
		return false;
	}

	public static ContactListActivity getInstance() {
		return mInstance;
	}

	// 广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the letter adapter is refreshed, so results already on screen stay as they are
			// until the next search.
			mContactList = mEngine.getContacts();
			mLetterAdapter.setData(mContactList);
			mLetterAdapter.notifyDataSetChanged();
		}

	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		List<PhoneInfo> phoneInfos = mContant.getPhones();
		for (int i = 0; i < phoneInfos.size(); i++) {
			// Each item is in group 0, with its index as the id and the number as the title;
			// onContextItemSelected reads the number back from that title.
			menu.add(0, i, 0, phoneInfos.get(i).getPhoneNumber());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		String phoneNumber = null;
		if (item.getGroupId() == 0) {
			phoneNumber = item.getTitle().toString();
			Log.v("tag", "phoneNumber:" + phoneNumber);
			call(phoneNumber);
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void moveToSelection(String nameStr) {
		Mofang.onEvent((ContactListActivity) mContext, "letter_search(1-4-4)");
		// The letter is lowercased before lookup; getCharAt returns -1 when no section matches,
		// and then the list is not moved.
		String s = nameStr.toLowerCase();
		// 获取当前字符
		int position = mLetterAdapter.getCharAt(s);
		if (position != -1) {
			spellList.requestFocusFromTouch();
			spellList.setSelection(position);
		}
	}

	@Override
	public View initHeadView() {
		View searchView = LayoutInflater.from(mContext).inflate(R.layout.head_search_record,
				null);
		mSearchEdit = (EditText) searchView.findViewById(R.id.serach_edittext);
		mSearchEdit.setHint(R.string.contact_search_hint);
		mClearImage = (ImageView) searchView.findViewById(R.id.clear_btn);

		mRecordImage = (ImageView) searchView.findViewById(R.id.record_btn);

		mRecordImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recognition results arrive in onResults, which writes the text into this field.
				showIatDialog(mSearchEdit);

			}
		});

		return searchView;
	}

	@Override
	protected String showFirst(int firstVisibleItem) {
		// The first visible position is mapped to a section letter by indexing the full contact
		// list.
		return mContactList.get(firstVisibleItem).getFirstLetter();
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {

		isDetails = true;
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			// The recognizer may return the text in several pieces, so they are joined in order
			// before cleaning.
			builder.append(recognizerResult.text);
		}

		String text = builder.toString();
		// Both kinds of mark are stripped from the recognised text: commas and periods.
		if (text.indexOf("，") > -1) {
			text = text.replace("，", "");
		}
		if (text.indexOf("。") > -1) {
			text = text.replace("。", "");
		}
		// The cleaned text is handed to refreshEditAfterRecord together with the search field.
		refreshEditAfterRecord(mSearchEdit, text);
	}

}
