/*
 * Lets the user pick one or more contacts of one customer, then returns their ids and names as
 * comma-joined strings. onCreate reads the customer from the intent, builds both list views and
 * their adapters, then starts a background load of that customer's contacts and attaches a search
 * watcher. Every keystroke starts a filter task that copies matching entries of mLinkmanList into
 * mLinkmanSearchList, and isAllList decides both which list is shown and which one an item click
 * indexes into. Both lists hold the same UserInfo objects, so a selection made while searching
 * stays set in the full list.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ChooseLinkmanListAdapter;
import com.talrolia.ezgc.model.UserInfo;
import com.talrolia.ezgc.utils.ChooseUserSort;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新增销售机会选择联系人
 */
public class AddSaleChooseLinkman extends BaseActivity {
	/**
	 * Keys for the result and input extras; the two linkman keys carry the comma-joined strings
	 * built by the done button.
	 */
	public static String EXT_LINKMAN_ID = "ext_linkman_id";
	public static String EXT_LINKMA_MANE = "ext_linkman_name";
	public static String EXT_CUSTOMER_ID = "ext_customerId";
	public static String EXT_CUSTOMER_NAME = "ext_customerName";
	private LinkmanQueryTask mLinkmanQueryTask;
	/**
	 * Keyword each filter task reads when it starts; empty until the user types.
	 */
	private String mKeyWord = "";

	private List<UserInfo> mLinkmanList;
	private List<UserInfo> mLinkmanSearchList;
	/**
	 * Selected contacts in click order; the done button joins them in this order.
	 */
	private List<UserInfo> mLinkmanSelectedList;

	private TextView mTitleText;
	private Button mReturnBtn;
	private Button mDoneBtn;
	private View mAddLinkman;
	private EditText mEdtSearch;
	private Button btnSearch;
	private ImageView mCleanBtn;
	/**
	 * True while the search box is empty; it picks both the visible list and the list that an item
	 * click position refers to.
	 */
	private boolean isAllList = true;
	private LinearLayout mAllListLayout;
	private ListView mAllListView;
	private ListView mSearchListView;
	private SearchUtil mSearchUtil;
	private LoadSearchDataTask mLoadSearchDataTask;

	private ChooseLinkmanListAdapter mAllAdpter;// 全部列表数据适配器

	private ChooseLinkmanListAdapter mSearchAdpter;// 搜索列表用数据

	/**
	 * Passed to every contact query and to the add-contact screen; 0 when the intent carries no
	 * customer id.
	 */
	private long mCusId;// 客户id
	private String mCusName;// 客户name

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCusId = getIntent().getLongExtra(EXT_CUSTOMER_ID, 0);
		mCusName = getIntent().getStringExtra(EXT_CUSTOMER_NAME);
		// initView must run before initData, since the query result is handed to mAllAdpter and
		// the search watcher is attached to mEdtSearch, both created in initView.
		initView();

		initData();
	}

	private void initView() {
		setContentView(R.layout.add_sale_choose_list);

		mTitleText = (TextView) findViewById(R.id.chat_name);
		mReturnBtn = (Button) findViewById(R.id.back_btn);
		mReturnBtn.setOnClickListener(click);
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		mDoneBtn = (Button) findViewById(R.id.attendance_btn);
		mDoneBtn.setVisibility(View.VISIBLE);
		mDoneBtn.setOnClickListener(click);
		mTitleText.setText(R.string.crm_title_search_linkman);
		mAddLinkman = findViewById(R.id.add_client_layout);
		mAddLinkman.setOnClickListener(click);
		mEdtSearch = (EditText) findViewById(R.id.serach_edittext);
		mEdtSearch.setOnClickListener(click);
		btnSearch = (Button) findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(click);

		mCleanBtn = (ImageView) findViewById(R.id.client_clear_btn);
		mCleanBtn.setOnClickListener(click);
		mAllListLayout = (LinearLayout) findViewById(R.id.list_layout);
		mAllListView = (ListView) findViewById(R.id.list_view);
		mAllListView.setOnItemClickListener(onItemClickListener);
		mSearchListView = (ListView) findViewById(R.id.search_list_view);
		mSearchListView.setOnItemClickListener(onItemClickListener);
		// 全部列表数据适配器
		mAllAdpter = new ChooseLinkmanListAdapter(mContext);
		// mLinkmanList is still null here; LinkmanQueryTask.onPostExecute supplies the loaded list
		// later.
		mAllAdpter.setData(mLinkmanList);
		mAllAdpter.isShowLetter(isAllList);
		mAllListView.setAdapter(mAllAdpter);
		// 搜索列表用数据
		mSearchAdpter = new ChooseLinkmanListAdapter(mContext);
		// isAllList is still true at this point, so both adapters are set to show letters.
		mSearchAdpter.isShowLetter(isAllList);
		mSearchAdpter.setData(mLinkmanSearchList);
		mSearchListView.setAdapter(mSearchAdpter);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			List<UserInfo> listData;
			if(isAllList)
				listData = mLinkmanList;
			else
				listData = mLinkmanSearchList;
			
			// position indexes whichever list is on screen, which matches the adapter the click
			// came from.
			UserInfo info = listData.get(position);
			if (info != null) {
				if (info.isSelected()) {
					info.setSelected(false);
					// Removal finds the entry by the same object that was added, which holds
					// because both lists share the instances from mLinkmanList.
					mLinkmanSelectedList.remove(info);
				} else {
					info.setSelected(true);
					mLinkmanSelectedList.add(info);
				}
				// Refreshes the visible adapter so the changed selection state is drawn.
				initListView();
			}

		}
	};

	/**
	 * 初始化listview
	 */
	private void initListView() {

		// Only the adapter of the visible list is notified; the other one is refreshed when the
		// view switches back through this method.
		if (isAllList) {
			mAllAdpter.notifyDataSetChanged();
		} else {
			mSearchAdpter.notifyDataSetChanged();
		}

		mAllListLayout.setVisibility(isAllList ? View.VISIBLE : View.GONE);
		
		mSearchListView.setVisibility(!isAllList ? View.VISIBLE
				: View.GONE);

	}

	private void initData() {
		// Created before the query starts so item clicks always have a list to add to.
		mLinkmanSelectedList = new ArrayList<UserInfo>();
		mSearchUtil = new SearchUtil();
		linkmanQueryTask(mCusId);

		searchContact();

	}

	@Override
	protected void onResume() {
		super.onResume();

		setUI(mContext);

		mDoneBtn.setText(R.string.save_btn);
		// Restyles the done button for the theme index from setUIType; any other value keeps its
		// current look.
		switch (setUIType()) {
		case 0:

			mDoneBtn.setBackgroundResource(R.drawable.title_btn);
			mDoneBtn.setTextColor(getResources().getColor(R.color.white));

			break;
		case 1:

			mDoneBtn.setBackgroundResource(R.drawable.title_btn_white);
			mDoneBtn.setTextColor(getResources().getColor(R.color.black));

			break;
		case 2:

			mDoneBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mDoneBtn.setTextColor(getResources().getColor(R.color.white));

			break;

		default:
			break;
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.attendance_btn:
				// With nothing selected the screen closes without setResult, so the caller gets
				// the default cancelled result.
				if (mLinkmanSelectedList == null
						|| mLinkmanSelectedList.size() <= 0) {
					finish();
				} else {
					Intent intent = new Intent();
					StringBuffer ids = new StringBuffer();
					StringBuffer names = new StringBuffer();
					for (int i = 0; i < mLinkmanSelectedList.size(); i++) {
						// A comma goes before every entry but the first: ids 3 and 7 give "3,7",
						// and names are joined in the same order so positions line up.
						if (i != 0) {
							ids.append(",");
							names.append(",");
						}
						ids.append(mLinkmanSelectedList.get(i).getId());
						names.append(mLinkmanSelectedList.get(i).getName());
					}
					intent.putExtra(EXT_LINKMAN_ID, ids.toString());
					intent.putExtra(EXT_LINKMA_MANE, names.toString());
					setResult(RESULT_OK, intent);
					finish();
				}

				break;
			case R.id.client_clear_btn:
				mEdtSearch.setText("");
				break;
			case R.id.add_client_layout:// 添加联系人
				Intent i = new Intent(mContext, AddLinkmanActivity.class);
				// The customer id is sent as text, e.g. 42 becomes "42".
				i.putExtra("clientId", mCusId + "");
				i.putExtra("clientName", mCusName);
				startActivityForResult(i, 100);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, reloads the contact list so a contact added on
		// the screen started with code 100 appears.
		if (resultCode == RESULT_OK) {
			linkmanQueryTask(mCusId);
		}
	};

	private void linkmanQueryTask(long customerid) {
		// A new query starts only when isRunning reports the previous one as finished, so repeated
		// calls during a load are dropped.
		if (!isRunning(mLinkmanQueryTask)) {
			mLinkmanQueryTask = new LinkmanQueryTask();
			mLinkmanQueryTask.execute(customerid);
		}
	}

	/**
	 * 搜索联系人
	 */
	private void searchContact() {
		mEdtSearch.addTextChangedListener(new TextWatcher() {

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
				// The clear button shows only while the box has text.
				if (s.length() > 0) {
					mCleanBtn.setVisibility(View.VISIBLE);
				}
				if (s.length() == 0) {
					mCleanBtn.setVisibility(View.GONE);
				}

				// Emptying the box returns to the full list; any text switches to the search list.
				isAllList = s.length() <= 0 ? true : false;
				mKeyWord = s.toString();
				try {
					LoadsearchTask();
				} catch (Exception e) {
				}

			}
		});
	}

	private void LoadsearchTask() {
		// A keystroke during a running search cancels it and starts a new one. Results reflect the
		// keyword read when that search began.
		if (mLoadSearchDataTask != null) {
			// cancel(false) does not interrupt doInBackground, but AsyncTask then skips
			// onPostExecute, so the old task's matches are never published.
			mLoadSearchDataTask.cancel(false);
		}
		mLoadSearchDataTask = new LoadSearchDataTask();
		mLoadSearchDataTask.execute();

	}

	/**
	 * 联系人列表查询异步任务
	 */
	private class LinkmanQueryTask extends
			AsyncTask<Long, Void, List<UserInfo>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		public List<UserInfo> doInBackground(Long... params) {
			List<UserInfo> list = new ArrayList<UserInfo>();
			Long customerId = params[0];
			// When mStart is non-zero the engine's result is copied into a fresh list; otherwise
			// the returned list is used as is and may be null, which the check below allows.
			if (mStart != 0) {
				list.addAll(mEngine.getLinkManList(customerId.longValue()));
			} else {
				list = mEngine.getLinkManList(customerId);
			}

			// Sorted with ChooseUserSort only when there are entries; null or empty lists are
			// returned unchanged.
			if (list != null && list.size() > 0) {
				Collections.sort(list, new ChooseUserSort(
						AddSaleChooseLinkman.this));
			}
			return list;
		}

		@Override
		public void onPostExecute(List<UserInfo> result) {
			super.onPostExecute(result);
			// Runs on the UI thread and replaces the list that item clicks and later filter tasks
			// read.
			mLinkmanList = result;
			mAllAdpter.setData(mLinkmanList);
			initListView();
		}
	}

	private class LoadSearchDataTask extends
			AsyncTask<Void, Void, Boolean> {
		/**
		 * Matches collected for this run; stays empty when the keyword is empty.
		 */
		List<UserInfo> data = new ArrayList<UserInfo>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			String name;
			boolean iscontains;

			name = mKeyWord.toString();

			// Returns false while no contacts are loaded, so onPostExecute keeps the previous
			// search list but still refreshes visibility.
			if (mLinkmanList == null)
				return false;

			int size = mLinkmanList.size();

			if (mKeyWord.toString().length() != 0) {
				for (int i = 0; i < size; i++) {
					UserInfo info = mLinkmanList.get(i);

					// Case-sensitive substring match from String.contains: keyword "ab" matches
					// "cab" but not "AB".
					iscontains = info.getName().contains(name);

					if (iscontains)
						data.add(info);
				}

			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
			{
				// Published on the UI thread; data holds the same UserInfo objects as
				// mLinkmanList, so selection flags are shared between the lists.
				mLinkmanSearchList = data;
				mSearchAdpter.setData(mLinkmanSearchList);
				
			}
			initListView();

		}
	}
}
