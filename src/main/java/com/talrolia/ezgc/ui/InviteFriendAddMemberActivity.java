/*
 * Shows the device contacts in a sorted list. The user can filter the list by typing and tick
 * contacts to build a list of MeetingMember entries with memberType 3. Each edit to the search box
 * starts a background task that filters either the full list or the previous result, then rebinds
 * the adapter and restores ticks from the selected members. Item clicks, long presses and the
 * number context menu share mDialInfo and check, so the menu acts on the contact touched last. The
 * done button returns the selection as the "selectedMembers" extra with RESULT_OK.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.InviteFriendSelectContactAdapter;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.model.PhoneInfo;
import com.talrolia.ezgc.ui.view.InviteFriendAddContactItemView;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.ContactSort;
import com.talrolia.ezgc.utils.SearchUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uses mContext, mEngine, showToast, setUI and closePopWindow from BaseActivity. The search task's
 * background step reads keyType, mKeyWord, mContactList and mSearchChild and writes resultDials
 * and mSearchChild, fields the UI thread also uses.
 */
public class InviteFriendAddMemberActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private FrameLayout allLayout;
	private RelativeLayout searchLayout;
	private ListView mList;
	private Button mReturnBtn;
	private Button mDoneBtn;

	private Button btnSearch;
	private ImageView mCleanBtn;
	private TextView mTitleText;
	private EditText mEdtSearch;

	/**
	 * Members picked so far, in click order. A contact's entry is found by its id with memberType
	 * 3, and a ticked contact's entry is removed or replaced rather than added again.
	 */
	private ArrayList<MeetingMember> selectedData;

	private InviteFriendSelectContactAdapter mResultAdapter;
	private LoadSearchDataTask mLoadSearchDataTask;
	private SearchUtil mSearchUtil;

	/**
	 * Current search text, compared with each task's snapshot to detect edits made while that task
	 * ran.
	 */
	private String mKeyWord = "";
	/**
	 * Latest search result, bound to the adapter when a task finishes.
	 */
	public List<DialInfo> resultDials = new ArrayList<DialInfo>();

	public List<DialInfo> mContactList;
	/**
	 * Previous search result, reused as the source when the user only extends the keyword.
	 */
	private List<DialInfo> mSearchChild;

	private boolean isSearchModel;

	/**
	 * Row, contact and tick state of the last clicked or long-pressed item; the context menu
	 * handlers read these, so they must be set before it opens.
	 */
	private View mItemView;
	private DialInfo mDialInfo;
	private boolean check;

	/**
	 * True when the latest edit appended to the previous keyword; count_temp holds the previous
	 * text length for that test.
	 */
	private boolean keyType;
	private int count_temp;

	/**
	 * Screen height in pixels, left at 800 until onResume measures the display.
	 */
	private int mScreen_h = 800;
	private float mBase_h = 800f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData fills the adapter and attaches the watcher to
		// views created there.
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		closePopWindow();
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		// Refreshes mScreen_h on every resume, before the base class resume and setUI run.
		getScreenH();
		super.onResume();
		setUI(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller gets RESULT_CANCELED and no selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		mContext = this;
		setContentView(R.layout.conference_add_contact);

		mTitleText = (TextView) findViewById(R.id.tv_title);

		mReturnBtn = (Button) findViewById(R.id.btn_return);
		mReturnBtn.setOnClickListener(click);

		mDoneBtn = (Button) findViewById(R.id.members_add_back_btn);
		mDoneBtn.setOnClickListener(click);

		mEdtSearch = (EditText) findViewById(R.id.serach_edittext);
		mEdtSearch.setOnClickListener(click);
		mEdtSearch.setHint(R.string.crm_hint_search_linkman);

		btnSearch = (Button) findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(click);

		mCleanBtn = (ImageView) findViewById(R.id.client_clear_btn);
		mCleanBtn.setOnClickListener(click);

		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.buttom_layout);
		bottomLayout.setVisibility(View.GONE);

		LinearLayout selectedLayout = (LinearLayout) findViewById(R.id.list_layout);
		selectedLayout.setVisibility(View.GONE);

		LinearLayout searchImgLayout = (LinearLayout) findViewById(R.id.lyt_search_img);
		searchImgLayout.setVisibility(View.VISIBLE);

		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.VISIBLE);

		allLayout = (FrameLayout) findViewById(R.id.members_add_view);
		allLayout.setVisibility(View.VISIBLE);

		mList = (ListView) findViewById(R.id.all_list_view);
		registerForContextMenu(mList);
		mResultAdapter = new InviteFriendSelectContactAdapter(mContext);
		mList.setAdapter(mResultAdapter);
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(onItemClick);
		// Returning false leaves the long press unconsumed, so the list, registered for a context
		// menu above, goes on to open the number menu for this contact.
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mItemView = view;
				check = ((InviteFriendAddContactItemView) view).getCheckBox();
				mDialInfo = ((InviteFriendAddContactItemView) view).getDialInfo();
				return false;
			}
		});
	}

	private void initData() {
		selectedData = new ArrayList<MeetingMember>();
		mSearchUtil = new SearchUtil();
		mTitleText.setText(R.string.invite_friend_title);
		// Contacts load before the watcher is attached, so the clearSearch call made during
		// loading starts no search task.
		loadContactDatabySpell();
		showSelectData();
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.client_clear_btn:
				mEdtSearch.setText("");
				break;
			case R.id.btn_return:
				finish();
				break;
			// The one shown path that hands the selection back to the caller.
			case R.id.members_add_back_btn:
				intent = new Intent();
				intent.putParcelableArrayListExtra("selectedMembers",
						selectedData);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void clearSearch() {
		// Resets the keyword along with the field so both agree on an empty search.
		mKeyWord = "";
		mEdtSearch.setText("");
	}

	private void loadContactDatabySpell() {
		clearSearch();
		mContactList = new ArrayList<DialInfo>();
		mList.setVisibility(View.VISIBLE);
		mContactList.clear();
		// Refilled from mEngine and sorted on each load, giving the full list that searches fall
		// back to.
		mContactList.addAll(mEngine.getContacts());
		Collections.sort(mContactList, new ContactSort());
		mResultAdapter.setData(mContactList);
		mResultAdapter.notifyDataSetChanged();
	}

	private void getScreenH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreen_h = dm.heightPixels;
	}

	private void showSelectData() {

		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Compares against the previous length and keyword, so keyType is true only when
				// the text grew and the new keyword extends the old one, and the last result can
				// be narrowed.
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
					// For example, going from "li" to "lin" gives 2 < 3 and starts with "li", so
					// keyType is true; deleting back to "l" or replacing "li" with "ab" makes it
					// false.
					keyType = true;
				} else {
					keyType = false;
				}
				// Emptying the field hides the clear button and forces keyType false, so the next
				// task reads mContactList and, with an empty keyword, shows the whole list.
				if (s.length() > 0) {
					mCleanBtn.setVisibility(View.VISIBLE);
				} else {
					mCleanBtn.setVisibility(View.GONE);
					keyType = false;
				}
				count_temp = s.length();
				mKeyWord = s.toString();
				// Any exception from starting the task is discarded, and typing carries on.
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
		// While a search is still running, further keystrokes start no new task; a change made
		// meanwhile is searched once that task finishes.
		if (mLoadSearchDataTask == null
				|| mLoadSearchDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			// A finished or never-started task is replaced by a new instance, since an AsyncTask
			// can be executed only once.
			mLoadSearchDataTask = new LoadSearchDataTask();
			mLoadSearchDataTask.execute();
		}
	}

	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {
		private String mTaskKeyWord;

		@Override
		protected void onPreExecute() {
			// Snapshots the keyword on the UI thread at start, so onPostExecute can tell whether
			// the text changed in the meantime.
			mTaskKeyWord = mKeyWord;
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<DialInfo> childData = new ArrayList<DialInfo>();
			List<DialInfo> contactSData = new ArrayList<DialInfo>();
			// While typing forward, narrow the previous result instead of the full list
			if (keyType && CommonUtil.isNotEmpty(mSearchChild)) {
				contactSData = mSearchChild;
			} else {
				contactSData = mContactList;
			}
			childData = contactSData;
			// The keyword is lowercased before matching. For example, after "zh" matched five
			// contacts, typing "zha" searches only those five. An empty keyword passes the source
			// list through unchanged.
			if (mKeyWord.toString().length() != 0) {
				resultDials = mSearchUtil.searchDialContact(childData, mKeyWord
						.toString().toLowerCase());
			} else {
				resultDials = childData;
			}
			// Stored as the source for the next narrowing search.
			mSearchChild = resultDials;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mResultAdapter == null) {
				mResultAdapter = new InviteFriendSelectContactAdapter(mContext);
			}
			mResultAdapter.setData(resultDials);
			mList.setAdapter(mResultAdapter);
			// Copies each selected member's tick back into the adapter's isSelected map under its
			// contact id, so ticks carry over to the new result.
			if (mKeyWord.toString().length() != 0) {
				dealContacListCheckBox(true);
			} else {
				dealContacListCheckBox(false);
			}
			mResultAdapter.notifyDataSetChanged();
			// The text changed while this task ran; search again from the full list.
			if (!mKeyWord.equals(mTaskKeyWord)) {
				keyType = false;
				mLoadSearchDataTask = new LoadSearchDataTask();
				mLoadSearchDataTask.execute();
			}
		}
	}

	/**
	 * Toggles the touched contact. A ticked one is unticked, and its first entry with the same id
	 * and memberType 3 is removed. An unticked one with exactly one valid mobile number is added
	 * directly. One with several numbers opens the number menu, and one with none shows a message.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			isSearchModel = false;
			mItemView = view;
			InviteFriendAddContactItemView itemView = (InviteFriendAddContactItemView) mItemView;
			check = itemView.getCheckBox();
			mDialInfo = itemView.getDialInfo();
			List<PhoneInfo> phoneInfos = mDialInfo.getPhones();
			if (check) {
				check = false;
				mResultAdapter.isSelected.put(
						String.valueOf(mDialInfo.getId()), false);
				if (selectedData != null && selectedData.size() > 0) {
					for (int i = 0; i < selectedData.size(); i++) {
						if (selectedData.get(i).id == mDialInfo.getId()
								&& selectedData.get(i).memberType == 3) {
							selectedData.remove(i);
							break;
						}
					}
				}
				mResultAdapter.notifyDataSetChanged();
			} else {
				if (phoneInfos.size() == 0) {
					showToast(R.string.contact_nubmer_not_blank, mContext);
				} else {
					if (phoneInfos.size() == 1) {
						String number = phoneInfos.get(0).getPhoneNumber();
						// The number is normalized before the mobile check, and the member stores
						// the normalized form.
						number = StringUtil.dealPhoneNumber(number);
						if (!StringUtil.doCheckMobilePhone(number)) {
							showToast(
									getResources().getString(
											R.string.invite_error_number),
									mContext);
							return;
						}
						MeetingMember member = new MeetingMember();
						member.id = mDialInfo.getId();
						member.memberType = 3;
						member.name = mDialInfo.getName();
						member.number = number;
						member.mainNumber = number;
						member.isChecked = 1;
						check = true;
						mResultAdapter.isSelected.put(String.valueOf(mDialInfo
								.getId()), true);
						selectedData.add(member);
						mResultAdapter.notifyDataSetChanged();
					}
					// Several numbers: let the user pick one from the context menu
					if (phoneInfos.size() > 1) {
						openContextMenu(mList);
					}
				}
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (mDialInfo != null) {
			List<PhoneInfo> phoneInfos = mDialInfo.getPhones();
			// Menu item ids are phone indexes and the titles are the raw numbers; empty entries
			// are skipped, so ids can have gaps.
			for (int i = 0; i < phoneInfos.size(); i++) {
				if (CommonUtil.isNotEmpty(phoneInfos.get(i))) {
					menu.add(Menu.NONE, i, Menu.NONE, phoneInfos.get(i)
							.getPhoneNumber());
				}
			}
		} else {
			return;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		MeetingMember member;
		// The chosen number is read back from the item title and normalized in the same way as a
		// single-number click.
		String number = item.getTitle().toString();
		number = StringUtil.dealPhoneNumber(number);
		if (!StringUtil.doCheckMobilePhone(number)) {
			showToast(getResources().getString(R.string.invite_error_number),
					mContext);
		} else {
			member = new MeetingMember();
			member.memberType = 3;
			member.name = mDialInfo.getName();
			member.number = number;
			member.id = mDialInfo.getId();
			member.mainNumber = number;
			member.isChecked = 1;

			// check and mDialInfo hold what the last item click or long press set.
			if (check) {
				check = false;
				if (selectedData != null && selectedData.size() > 0) {
					for (int i = 0; i < selectedData.size(); i++) {
						if (selectedData.get(i).id == member.id
								&& selectedData.get(i).memberType == 3) {
							if (member.number.equals(selectedData.get(i).number)) {
								selectedData.remove(i);
								break;
							} else {
								selectedData.remove(i);
								selectedData.add(member);
								check = true;
								break;
							}
						}
					}
				}
				if (isSearchModel) {
					mResultAdapter.isSelected.put(
							String.valueOf(mDialInfo.getId()), check);
				} else {
					mResultAdapter.isSelected.put(
							String.valueOf(mDialInfo.getId()), check);
				}
			} else {
				check = true;
				Log.v("tag", "id:" + mDialInfo.getId());
				if (isSearchModel) {
					mResultAdapter.isSelected.put(
							String.valueOf(mDialInfo.getId()), true);
				} else {
					mResultAdapter.isSelected.put(
							String.valueOf(mDialInfo.getId()), true);
				}
				selectedData.add(member);
			}
			if (isSearchModel) {
				mResultAdapter.notifyDataSetChanged();
			} else {
				mResultAdapter.notifyDataSetChanged();
			}
		}
		// The return value always comes from the base class.
		return super.onContextItemSelected(item);
	}

	/**
	 * Writes true or false for each selected member according to isChecked, keyed by the id as a
	 * string. Ticks for contacts not in selectedData keep their current value, and with no
	 * selection the map is left unchanged.
	 */
	private void dealContacListCheckBox(boolean isSearch) {
		String id = "";
		boolean status = false;
		if (isSearch) {
			if (selectedData != null && selectedData.size() > 0) {
				for (int i = 0; i < selectedData.size(); i++) {
					status = false;
					if (selectedData.get(i).isChecked == 1) {
						status = true;
					}
					id = selectedData.get(i).id + "";
					if (mResultAdapter != null && mResultAdapter.isSelected != null) {
						mResultAdapter.isSelected.put(id, status);
					}
				}
			} else {
				return;
			}
		} else {
			if (selectedData != null && selectedData.size() > 0) {
				for (int i = 0; i < selectedData.size(); i++) {
					status = false;
					if (selectedData.get(i).isChecked == 1) {
						status = true;
					}
					id = selectedData.get(i).id + "";
					if (mResultAdapter != null && mResultAdapter.isSelected != null) {
						mResultAdapter.isSelected.put(id, status);
					}
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Cancels a running search with interrupt and drops the reference, so the next keystroke
	 * starts a fresh task; a task that has finished is left alone.
	 */
	public void cancelTask() {
		if (mLoadSearchDataTask != null
				&& mLoadSearchDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask.cancel(true);
			mLoadSearchDataTask = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Both scroll callbacks do nothing, though initView registers the activity as the list's
	 * scroll listener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
