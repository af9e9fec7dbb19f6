/*
 * Shows a selectable list whose content depends on the "select_type" extra, and hands the user's
 * choice back to the calling screen through setResult or mEngine. onCreate builds the views, adds
 * a "load more" footer, then starts an AsyncTask that fetches rows from mEngine and feeds them to
 * SelectSaleAdapter. Opportunity and visit-plan lists are paged 20 rows at a time: the fields
 * mStart, mEnd and sum are shared by pageDispose, the scroll listener and loadMore. Picking a
 * customer or opportunity starts a second task that looks up its contacts and finishes the screen
 * with them. The add buttons open creation screens, and their results reload the list.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.SelectSaleAdapter;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.UserInfo;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.utils.AnimUtils;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.SearchUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The activity is also the list's scroll listener, so that reaching the last row can trigger
 * loadMore.
 */
public class ChangeClientActivity extends BaseActivity implements AbsListView.OnScrollListener{
	// 选择类型: 16 客户, 17 商机, 18 商机联系人, 19 拜访计划
	private int selectType;
	/**
	 * When this is true, LoadSearchTask narrows mTempList instead of searching the whole customer
	 * list.
	 */
	private boolean keyType;
	/**
	 * Holds the customer rows from the last ClientQueryTask. LoadSearchTask later points it at
	 * whichever list is being filtered.
	 */
	private List<ClientCompany> mClientCompany;
	/**
	 * Visit plans gathered across pages. The first page replaces this list and later pages are
	 * appended to it.
	 */
	private List<Visit> mVisitPlans;
	/**
	 * Contact list. For selectType 18, the clicked position is taken from this list and stored in
	 * mEngine.
	 */
	private List<UserInfo> mLinkmanList;

	private ListView mCompany_listView;

	private LinearLayout mAddBtn;
	private LinearLayout mSearch_btn;
	private Button mBack_btn;
	private Button mAll_My_btn;
	private Button search_btn;
	private EditText mSearch_et;
	private ImageView mClear_iv;
	private RelativeLayout mSearch_layout;
	private TextView mTitleName;
	private ImageButton mImageButton_bar;
	private ImageButton mDown_btn;
	private ImageView add_img;
	private ImageView search_img;

	private LoadLinkmansByCustomerTask mByCustomerTask;
	private ClientQueryTask mClientQueryTask;
	private LoadSearchTask mLoadSearchTask;

	/**
	 * One adapter is shared by every list type; setData swaps in the list for the current type.
	 */
	private SelectSaleAdapter mAdapter;
	private List<ClientCompany> mResultList;
	/**
	 * Mirrors the customer rows currently shown, so a click position maps to the same row even
	 * after a search has filtered the list.
	 */
	private List<ClientCompany> mSaveList;
	/**
	 * The last customer search result. A longer keyword is searched inside this list next time.
	 */
	private List<ClientCompany> mTempList;
	/**
	 * The unfiltered customer list that searches start from.
	 */
	private List<ClientCompany> mTempAllClientCompany;

	/**
	 * Length of the search text after the previous edit. It is compared with the new length to
	 * tell typing from deleting.
	 */
	private int count_temp;
	private SearchUtil mSearchUtil;
	private LoadLinkmansTask mLoadLinkmansTask;
	private AnimUtils mAnimUtis;

	/**
	 * Sent to the engine as the owner scope for opportunity and visit-plan queries. The two values
	 * are flipped by the title-bar toggle.
	 */
	public static final String BUSINESS_SELECT_ALL="0";
	public static final String BUSINESS_SELECT_MY="1";
	private String businessOpt=BUSINESS_SELECT_ALL;
	/**
	 * True only when the caller passed no "select_opt"; only then may the toggle flip businessOpt
	 * and relabel itself.
	 */
	private boolean canChangeBisinessOpt=false;

	/**
	 * Only REQUEST_CODE_ADD_CUSTOMERS is compared in onActivityResult. The visit-plan add screen
	 * is started with the literal 128 instead.
	 */
	public static final int REQUEST_CODE_ADD_CUSTOMERS = 23;
	public static final int REQUEST_CODE_ADD_BUSINESS = 24;
	/**
	 * Total row count reported by the server in the first row's getCount. It is compared with the
	 * number of rows loaded to decide whether more pages exist.
	 */
	protected int sum = 0;
	/**
	 * Set by onScroll when the last row is on screen, and read when scrolling stops.
	 */
	private boolean mGetMore;
	// 列表当前的项数
	private int mTotalCount = -1;
	/**
	 * Passed unchanged as the state filter to both getBusinessList calls.
	 */
	private String mState = "5";
	private String mLevel = "";
	/**
	 * Latest search text, recorded by the customer and visit text watchers. The opportunity
	 * watcher does not update it.
	 */
	private String mKeyWord = "";
	/**
	 * Selects getMineClientCompany (MY) or getClientCompany (ALL) in ClientQueryTask. It starts at
	 * MY, so the toggle's first label offers "all".
	 */
	private int flag = MY_CUSTOMERS_FLAG;
	private static final int ALL_CUSTOMERS_FLAG = 1;
	private static final int MY_CUSTOMERS_FLAG = 2;

	private List<Business> mBusinessList;
	private BusinessLoadTask mBusinessQueryTask;
	private LoadVisitTask mLoadVisitTask;
	private SearchBusinessTask mSearchBusinessTask;

	/**
	 * initView must run first because initMoreText adds its footer to the list found there.
	 * initData sets the adapter only after the footer exists; older Android versions require
	 * addFooterView before setAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initMoreText();
		initData();
	}

	/**
	 * The footer is detached from the list before the base class tears the activity down.
	 */
	@Override
	protected void onDestroy() {
		if (mMoreLayout != null) {
			mCompany_listView.removeFooterView(mMoreLayout);
		}
		super.onDestroy();

	}

	/**
	 * setUIType comes from the base screen. Values 0, 1 and 2 each pick a skin and text color for
	 * the toggle button; any other value leaves the button as it is.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.setUI(mContext);
		int setUIType=this.setUIType();
		switch (setUIType) {
		case 0:
		mAll_My_btn.setBackgroundResource(R.drawable.title_btn);
		mAll_My_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mAll_My_btn.setBackgroundResource(R.drawable.title_btn_white);
		mAll_My_btn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mAll_My_btn.setBackgroundResource(R.drawable.title_btn_blue);
		mAll_My_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	/**
	 * Only the customer query task and the customer search task are cancelled here; the other
	 * tasks are left to finish.
	 */
	@Override
	protected void onPause() {
		cancelTask();
		super.onPause();
	}

	/**
	 * Reads the list type and optional owner scope from the Intent. For types 16, 17 and 19 it
	 * inflates a search bar into mSearch_layout and wires the toggle button. All buttons share the
	 * click listener.
	 */
	private void initView() {
		setContentView(R.layout.change_client);
		mTitleName =  (TextView) findViewById(R.id.chat_name);
		mSearch_layout = (RelativeLayout) findViewById(R.id.rl_search_layout);

		Intent intent = getIntent();
		selectType = intent.getIntExtra("select_type", 0);
		String selectOpt=intent.getStringExtra("select_opt");
		// An empty "select_opt" lets the user switch scope. A non-empty value fixes businessOpt to
		// that value.
		if (StringUtil.isEmpty(selectOpt)) {
			this.canChangeBisinessOpt=true;
		}else {
			this.canChangeBisinessOpt=false;
			businessOpt=selectOpt;
		}
		add_img =(ImageView) findViewById(R.id.add_img);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		switch (selectType) {
		case 17:
			add_img.setImageResource(R.drawable.btn_oppor_add_normal);
			View searchBar = inflater.inflate(R.layout.business_search_bar, null);
			this.mSearch_layout.addView(searchBar);
			this.search_btn = (Button) searchBar.findViewById(R.id.search_btn);
			this.search_btn.setOnClickListener(this.click);
			this.search_img =(ImageView) this.mSearch_layout.findViewById(R.id.search_img);
			this.search_img.setVisibility(View.GONE);
			this.mAll_My_btn = (Button) findViewById(R.id.attendance_btn);
			this.mAll_My_btn.setVisibility(View.VISIBLE);
			// A switchable opportunity list opens on "my" opportunities, with the button offering
			// "all". When the scope is fixed, the toggle is hidden.
			if (canChangeBisinessOpt) {
				this.mAll_My_btn.setOnClickListener(this.click);
				this.mAll_My_btn.setText(R.string.tab_btn_all_opport);
				mTitleName.setText(R.string.my_opport_object);
				businessOpt=BUSINESS_SELECT_MY;
			}else {
				this.mAll_My_btn.setVisibility(View.GONE);
			}
			break;
		// Visit plans use literal label strings instead of resources. Unlike type 17, this branch
		// leaves businessOpt at its starting value.
		case 19:
			add_img.setImageResource(R.drawable.sale_add_normal);
			View searchBar1 = inflater.inflate(R.layout.business_search_bar, null);
			this.search_btn = (Button) searchBar1.findViewById(R.id.search_btn);
			this.search_btn.setOnClickListener(this.click);
			this.mSearch_layout.addView(searchBar1);
			this.search_img =(ImageView) this.mSearch_layout.findViewById(R.id.search_img);
			this.search_img.setVisibility(View.VISIBLE);
			this.mAll_My_btn = (Button) findViewById(R.id.attendance_btn);
			this.mAll_My_btn.setVisibility(View.VISIBLE);
			this.mAll_My_btn.setOnClickListener(this.click);
			mAll_My_btn.setText("全部计划");
			mTitleName.setText("我的计划");
			break;
			
		case 16:
			add_img.setImageResource(R.drawable.sale_add_normal);
			View searchBar2 = inflater.inflate(R.layout.business_search_bar, null);
			this.search_btn = (Button) searchBar2.findViewById(R.id.search_btn);
			this.search_btn.setOnClickListener(this.click);
			this.mSearch_layout.addView(searchBar2);
			this.search_img =(ImageView) this.mSearch_layout.findViewById(R.id.search_img);
			this.search_img.setVisibility(View.VISIBLE);
			this.mAll_My_btn = (Button) findViewById(R.id.attendance_btn);
			this.mAll_My_btn.setVisibility(View.VISIBLE);
			this.mAll_My_btn.setOnClickListener(this.click);
			this.mAll_My_btn.setText(R.string.tab_btn_all_client);
			this.mTitleName.setText(R.string.my_client_object);
			break;
		default:
			break;
		}

		mCompany_listView = (ListView) findViewById(R.id.client_list_view);
		mDown_btn =  (ImageButton) findViewById(R.id.down_btn);
		mBack_btn = (Button) findViewById(R.id.back_btn);
		mSearch_btn = (LinearLayout) findViewById(R.id.search_layout_btn);
		mSearch_et = (EditText) findViewById(R.id.serach_edittext);
		mClear_iv =  (ImageView) findViewById(R.id.clear_btn);
		mImageButton_bar =  (ImageButton) findViewById(R.id.ib_bar);
		mDown_btn.setVisibility(View.GONE);
		mAddBtn = (LinearLayout) findViewById(R.id.add_layout_btn);

		mAddBtn.setOnClickListener(click);
		mBack_btn.setOnClickListener(click);
		mSearch_btn.setOnClickListener(click);
		mImageButton_bar.setOnClickListener(click);
		
		mCompany_listView.setOnItemClickListener(onItemClick);
		mClear_iv.setOnClickListener(click);
		// Replaces any earlier contact held by mEngine with an empty UserInfo before a new pick is
		// made.
		UserInfo userInfo = new UserInfo();
		mEngine.setUserInfo(userInfo);
		
	}

	/**
	 * Resets paging, then, for each list type, sets the search hint, attaches the adapter and
	 * scroll listener, starts the first load and registers a text watcher. Type 18 only hides the
	 * toggle and sets the title; it starts no load here.
	 */
	private void initData() {
		sum = 0;
		mStart = 1;
		mAnimUtis = AnimUtils.getInstance();
		mSearchUtil = new SearchUtil();
		mResultList = new ArrayList<ClientCompany>();
		mTempList = new ArrayList<ClientCompany>();
		mSaveList = new ArrayList<ClientCompany>();
		mAdapter = new SelectSaleAdapter(mContext,
				selectType);

		switch (selectType) {
		case 16:
			mSearch_et.setHint(R.string.clientname_search_hint);
			mClientCompany = new ArrayList<ClientCompany>();
			mTempAllClientCompany = new ArrayList<ClientCompany>();
			mCompany_listView.setAdapter(mAdapter);
			mCompany_listView.setOnScrollListener(this);
			// Runs ClientQueryTask with the current flag, which starts as MY_CUSTOMERS_FLAG.
			getCompanyData();
			searchCustomers();// 监听搜索框
			break;
		case 19:
			mSearch_et.setHint(R.string.clientname_search_hint);
			mVisitPlans = new ArrayList<Visit>();
			mCompany_listView.setAdapter(mAdapter);
			mCompany_listView.setOnScrollListener(this);
			// Empty dates and owner are passed through to getVisitPlanList as they are.
			getVisitData("", "", "");
			searchVisit();// 监听搜索框
			break;
		case 17:
			mSearch_et.setHint(R.string.hint_search_name);
			mBusinessList = new ArrayList<Business>();
			mCompany_listView.setAdapter(mAdapter);
			mCompany_listView.setOnScrollListener(this);
			getBusinessData();
			searchBusiness();// 监听搜索框
		    break;
		case 18:
			Intent intent = getIntent();
			long cid = intent.getLongExtra("CID", 0);
			mTitleName.setText(R.string.change_bussiness_linkman);
			mAll_My_btn = (Button) findViewById(R.id.attendance_btn);
			mAll_My_btn.setVisibility(View.GONE);
			mLinkmanList = new ArrayList<UserInfo>();
			mCompany_listView.setAdapter(mAdapter);
			mCompany_listView.setOnScrollListener(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The footer is inflated once and reused by pageDispose, addMoreBtn, removeMoreBtn and
	 * onScrollStateChanged.
	 */
	private void initMoreText() {
		mMoreLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_more, null);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
		mCompany_listView.addFooterView(mMoreLayout);
	}
	

	/**
	 * Resetting count_temp and keyType makes the next typed text search the full list again.
	 * setText("") also fires the watcher, which hides the clear icon.
	 */
	private void clearSearchData(){
		count_temp = 0;
		keyType = false;
		mKeyword = "";
		mSearch_et.setText("");
	}

	/**
	 * The watcher only records the search state. The actual customer search runs when search_btn
	 * is pressed.
	 */
	private void searchCustomers(){
		mSearch_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()>0){
					mClear_iv.setVisibility(View.VISIBLE);
				}
				if(s.length() == 0){
					mClear_iv.setVisibility(View.GONE);
				}
				// keyType is true only when the text grew from the previous keyword, for example
				// "ab" to "abc"; LoadSearchTask then filters the previous result instead of the full
				// list.
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
					keyType = true;
				} else {
					keyType = false;
				}
				count_temp=s.length();
				mKeyWord = s.toString();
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
	 * Only the clear icon is toggled here. SearchBusinessTask reads the text box itself when it
	 * runs.
	 */
	private void searchBusiness(){
		mSearch_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()>0){
					mClear_iv.setVisibility(View.VISIBLE);
				}
				if(s.length() == 0){
					mClear_iv.setVisibility(View.GONE); 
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
	 * Same bookkeeping as the customer watcher, but a growing search is judged by length alone.
	 */
	private void searchVisit(){
		mSearch_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()>0){
					mClear_iv.setVisibility(View.VISIBLE);
				}
				if(s.length() == 0){
					mClear_iv.setVisibility(View.GONE);
				}
				// Since there is no prefix check, replacing "ab" with "xyz" still counts as the
				// text growing.
				if (count_temp < s.length()) {
					keyType = true;
				} else {
					keyType = false;
				}
				count_temp=s.length();
				mKeyWord = s.toString();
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
	 * Dispatches on the identity of the clicked view. search_btn is null for list type 18, so it
	 * is compared last.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each list type opens its own creation screen. The outcome arrives in
			// onActivityResult.
			if (view == mAddBtn) {
				switch (selectType) {
				case 16:
					Intent clientintent = new Intent(mContext,
							AddCustomerActivity.class);
					startActivityForResult(clientintent, REQUEST_CODE_ADD_CUSTOMERS);
					break;
				case 19:
					Intent planintent = new Intent(mContext,
							VisitRecordActivity.class);
					planintent.putExtra(VisitRecordActivity.TYPE_TAG, VisitRecordActivity.TYPE_ADD);
					startActivityForResult(planintent, 128);
					break;
				case 17:
					Intent businessintent = new Intent(mContext,
							AddSaleActivity.class);
					
					startActivityForResult(businessintent, REQUEST_CODE_ADD_BUSINESS);
					break;
				default:
					break;
				}
			} else if (view == mBack_btn) {
				((Activity) mContext).finish();
			} else if (view == mAll_My_btn) {
				switch (selectType) {
				case 16:
					// The button's current label decides the direction. If it reads "my
					// customers", the list switches to MY; otherwise it switches to ALL. The label
					// and title then show opposite choices, and the whole customer list is
					// reloaded without paging.
					if (mAll_My_btn.getText().toString().equals(getString(R.string.tab_btn_my_client))) {
						mAll_My_btn.setText(R.string.tab_btn_all_client);
						mTitleName.setText(R.string.my_client_object);
						flag = MY_CUSTOMERS_FLAG;
						getCompanyData();
					} else {
						mAll_My_btn.setText(R.string.tab_btn_my_client);
						mTitleName.setText(R.string.tab_btn_all_client);
						flag = ALL_CUSTOMERS_FLAG;
						getCompanyData();
					}
					break;
				case 19:
					// Flips businessOpt, relabels the toggle and resets paging to the first page.
					changeVisitAllMyText();
					pageClear();
					searchVisitTask();
					break;
				case 17:
					// After the scope is flipped, the first page is reloaded through
					// SearchBusinessTask, so any text already in the search box still applies.
					changeBusinessAllMyText();
					pageClear();
					searchBusinessTask();
					break;
				default:
					break;
				}
			} else if (view == mSearch_btn) {
				// The slide distance scales 70 by nowHeigth/480. For example, a height of 960
				// gives an offset of -140. The search and add buttons stay disabled until
				// mImageButton_bar closes the bar again.
				mAnimUtis.openInsert(mSearch_layout,  mContext,
						0,0,-(float)(nowHeigth/480.0*70),0);
				mSearch_btn.setClickable(false);
				mAddBtn.setClickable(false);
			} else if (view == mImageButton_bar) {
				// Runs the opening animation in reverse, re-enables both buttons and hides the
				// keyboard.
				mAnimUtis.closeInsert(mSearch_layout,  mContext,
						0,0,0,-(float)(nowHeigth/480.0*70));
				mSearch_btn.setClickable(true);
				mAddBtn.setClickable(true);
				hideSoftKeyWord(mSearch_et);
			} else if (view == mClear_iv){
				clearSearchData();
			}else if (view == search_btn){
				// Opportunities are searched on the server from page 1. Customers are filtered
				// locally by LoadSearchTask. Other list types ignore the button.
				if (selectType==17) {
					pageClear();
					searchBusinessTask();
				}else if (selectType==16) {
					loadsearchTask();
				}
			}
		}
	};

	/**
	 * The click position indexes straight into the backing list for the current type.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			switch (selectType) {
			case 16:
				// mSaveList holds exactly the rows on screen, so a filtered result still maps to
				// the right customer. The contact lookup then finishes the screen.
				mEngine.setClientCompany(mSaveList.get(position));
				long cusId = mSaveList.get(position).getCusId();
				String cusName = mSaveList.get(position).getCusName();
				getLinkmansByCustomer(cusId, cusName);
				break;
			case 17:
				// The opportunity's full record and contacts are fetched before the screen returns
				// it.
				Business bus = mBusinessList.get(position);
				getLinkmans(bus);
				break;
			case 18:
				// The chosen contact is handed over through mEngine; the result Intent carries no
				// extras.
				mEngine.setUserInfo(mLinkmanList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			default:
				break;
			}
		}
	};

	/**
	 * item is the number of rows loaded and sum is the server total. For example, item 20 and sum
	 * 45 set mStart 21 and mEnd 40; the next call, with item 40, sets mStart 41 and mEnd 45. When
	 * sum is not above item, the footer is removed.
	 */
	private void pageDispose(int item,int sum){
		addMoreBtn();
		if (sum > item) {// 判断是否显示加载更多按钮
			mStart = item + 1;
			int temp = sum - item;
			if (temp > 20) {
				mEnd = item + 20;
			} else {
				mEnd = item + temp;
			}
			mMoreText.setVisibility(TextView.VISIBLE);
			mMoreText.setText(R.string.clickMore);
			mMoreText.setBackgroundResource(0);
			// Tapping the footer swaps its text for the loading animation and fetches the next
			// range.
			mMoreLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					loadMore();
				}
			});
		} else if (mMoreLayout != null) {
			mCompany_listView.removeFooterView(mMoreLayout);
		}
	}

	/**
	 * The footer is removed only when a view with id moreText is found inside the list.
	 */
	private void removeMoreBtn(){
		TextView text = (TextView) mCompany_listView
				.findViewById(R.id.moreText);
		if (text!= null) {
			mCompany_listView
					.removeFooterView(mMoreLayout);
		}
	}

	/**
	 * 页面清除
	 */
	private void pageClear(){
		// Returns paging to rows 1 through 20 and drops the footer. For opportunities, it also
		// empties the accumulated list and mTempList, so the next task's first page replaces them.
		sum = 0;
		mStart = 1;
		mEnd = 20;
		removeMoreBtn();
		switch (selectType) {
		case 17:
			if (mBusinessList != null && !mBusinessList.isEmpty()) {
				mBusinessList.clear();
			}
			if (mTempList != null && !mTempList.isEmpty()) {
				mTempList.clear();
			}
			break;
		}
	}

	/**
	 * 添加加载更多按钮
	 */
	private void addMoreBtn(){
		// pageDispose calls this on every page, so the footer is re-added only when it is not
		// already present.
		TextView text = (TextView) mCompany_listView
				.findViewById(R.id.moreText);
		if (CommonUtil.isEmpty(text)) {
			mCompany_listView
					.addFooterView(mMoreLayout);// 防止重复添加
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore(){
		// Customers reload their whole list. Opportunities page through the plain list when the
		// search box is empty, and otherwise through the search, so later pages keep the filter.
		// Visit plans have no branch here.
		switch (selectType) {
		case 16:
			getCompanyData();
			break;
		case 17:
			if (StringUtil.isEmpty(mSearch_et.getText().toString())) {
				getBusinessData();
			} else {
				searchBusinessTask();
			}
		default:
			break;
		}
	}

	/**
	 * A new task is started only when isRunning is false for the stored one. This pattern repeats
	 * in the other get methods.
	 */
	private void getCompanyData(){
		if (!isRunning(mClientQueryTask)) {
			mClientQueryTask = new ClientQueryTask();
			mClientQueryTask.execute();
		}

	}

	private void getBusinessData(){
		if(!isRunning(mBusinessQueryTask)){
			mBusinessQueryTask = new BusinessLoadTask();
			mBusinessQueryTask.execute();
		}
	}	

	private void getVisitData(String sDate, String eDate, String owner){
		if (!isRunning(mLoadVisitTask)) {
			mLoadVisitTask = new LoadVisitTask(sDate, eDate, owner);
			mLoadVisitTask.execute();
		}
	}

	/**
	 * Flips between "0" and "1"; any other value is left unchanged. The labels are then refreshed
	 * to match.
	 */
	private void changeBusinessAllMyText(){
		if (BUSINESS_SELECT_ALL.equals(businessOpt)) {
			businessOpt = BUSINESS_SELECT_MY;
		} else if (BUSINESS_SELECT_MY.equals(businessOpt)) {
			businessOpt = BUSINESS_SELECT_ALL;
		}
		refreshBusinessAllMyText();
	}

	private void changeVisitAllMyText(){
		if (BUSINESS_SELECT_ALL.equals(businessOpt)) {
			businessOpt = BUSINESS_SELECT_MY;
		} else if (BUSINESS_SELECT_MY.equals(businessOpt)) {
			businessOpt = BUSINESS_SELECT_ALL;
		}
		refreshVisitAllMyText();
	}


	/**
	 * Nothing changes when the caller fixed the scope. Otherwise, the button always names the
	 * opposite of the scope shown in the title.
	 */
	private void refreshBusinessAllMyText(){

		if (canChangeBisinessOpt) {
			if (BUSINESS_SELECT_ALL.equals(businessOpt)) {
				mAll_My_btn.setText(R.string.tab_btn_my_opport);
				mTitleName.setText(R.string.all_opport_object);
			} else if (BUSINESS_SELECT_MY.equals(businessOpt)) {
				mAll_My_btn.setText(R.string.tab_btn_all_opport);
				mTitleName.setText(R.string.my_opport_object);
			}
		}

	}

	private void refreshVisitAllMyText(){
		if (canChangeBisinessOpt) {
			if (BUSINESS_SELECT_ALL.equals(businessOpt)) {
				mAll_My_btn.setText("我的计划");
				mTitleName.setText("全部计划");
			} else if (BUSINESS_SELECT_MY.equals(businessOpt)) {
				mAll_My_btn.setText("全部计划");
				mTitleName.setText("我的计划");
			}
		}
	}

	private void getLinkmans(Business bus) {
		if (!isRunning(mLoadLinkmansTask)) {
			mLoadLinkmansTask = new LoadLinkmansTask();
			mLoadLinkmansTask.execute(bus);
		}
	}


	private void getLinkmansByCustomer(long cusId, String cusName) {
		if (!isRunning(mByCustomerTask)) {
			mByCustomerTask = new LoadLinkmansByCustomerTask(cusId, cusName);
			mByCustomerTask.execute();
		}
	}

	/**
	 * Fires when scrolling stops with the last row on screen. mTotalCount includes the footer: for
	 * 20 rows plus 1 footer it is 21, giving 20, so sum 45 loads more. When everything is loaded,
	 * the footer is removed instead.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mGetMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& sum > mTotalCount - mCompany_listView.getFooterViewsCount()) {
				mMoreText.setText("");
				mMoreText.setBackgroundResource(R.anim.anim_loading);
				loadMore();
			} else {
				if (mMoreLayout != null) {
					mCompany_listView
							.removeFooterView(mMoreLayout);
				}
			}
		}
	}

	/**
	 * Records whether the last row is visible and the item count including the footer, for use in
	 * onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mGetMore = false;
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			mGetMore = true;
		}
		mTotalCount = totalItemCount;
	}



	/**
	 * Receives the clicked Business. The background step fetches the full record by its id, cast
	 * to int. It copies the status, contacts and phase into the clicked object and returns that
	 * same object.
	 */
	private class LoadLinkmansTask extends AsyncTask<Business, Void, Business> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Business doInBackground(Business... params) {
			Business bus = params[0];
			Business mBusiness = new Business();
			mBusiness = mEngine.getCheckBusiness((int) bus.getBizId());
			// parseInt throws if the status string is not a number, which fails the task.
			if (StringUtil.isNotEmpty(mBusiness.getStaStr()))
				bus.setStaId(Integer.parseInt(mBusiness.getStaStr()));
			bus.setLinkIds(mBusiness.getLinkIds());
			bus.setLinkNames(mBusiness.getLinkNames());
			bus.setPhaName(mBusiness.getPhaName());
			bus.setPhaStr(mBusiness.getPhaStr());
			return bus;
		}

		/**
		 * The loading dialog closes first. Nothing else happens unless checkLoginState passes. An
		 * opportunity without contacts shows a toast and keeps the screen open; otherwise its
		 * fields go back to the caller under the keys below.
		 */
		@Override
		protected void onPostExecute(Business result) {
			closeLoading();
			if (checkLoginState()) {
				if (StringUtil.isEmpty(result.getLinkIds())) {
					showToast(R.string.no_contact, mContext);
				} else {
					Intent intent = new Intent();
					intent.putExtra("bid", result.getBizId());
					intent.putExtra("subject", result.getSubject());
					intent.putExtra("cid", result.getCId());
					intent.putExtra("cName", result.getCName());
					intent.putExtra("stage", result.getPhaName());
					intent.putExtra("stageId", result.getPhaStr());
					intent.putExtra("status", result.getStaStr());
					intent.putExtra("statusId", result.getStaId());
					intent.putExtra("chance", result.getFeasibilityId());
					intent.putExtra("chanceName", result.getFeasibility());
					intent.putExtra("linkIds", result.getLinkIds());
					intent.putExtra("linkNames", result.getLinkNames());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	/**
	 * Refills mClientCompany in the background with the list chosen by flag. The result is shown
	 * whole, with no paging.
	 */
	private class ClientQueryTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Void doInBackground(Void... params) {
			if(mClientCompany!=null){
				mClientCompany.clear();
			}
			switch (flag) {
			case ALL_CUSTOMERS_FLAG:
				mClientCompany.addAll(mEngine.getClientCompany());
				break;
			case MY_CUSTOMERS_FLAG:
				mClientCompany.addAll(mEngine.getMineClientCompany());
				break;
			}
			// This assigns a reference, not a copy. Both fields then point to one list, so the
			// next query's clear() also empties the search source.
			mTempAllClientCompany = mClientCompany;// 用来搜索的
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			if(checkLoginState()){
				// An empty result returns before the adapter or mSaveList is touched.
				if ((mClientCompany != null && mClientCompany.size() == 0)) {
					return;
				}
				// The footer is removed because the customer list is never paged.
				if (mMoreLayout != null) {
					mCompany_listView.removeFooterView(mMoreLayout);
				}
				mAdapter.setData(mClientCompany);
				mAdapter.notifyDataSetChanged();
				if (mSaveList.size() > 0) {
					mSaveList.clear();
				}
				mSaveList.addAll(mClientCompany);
			}
		}
	}

	/**
	 * Only RESULT_OK is handled. Opportunities reload their first page, and visit plans ignore the
	 * result.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(resultCode == RESULT_OK){
			switch (selectType) {
			case 17:
				pageClear();
				getBusinessData();
				break;
			case 16:
				// A newly added customer, and its contact if a non-empty name came back, are
				// stored in mEngine. stringToLong falls back to 0 when the contact id cannot be
				// parsed. The list is then reloaded from page 1.
				if (requestCode == REQUEST_CODE_ADD_CUSTOMERS) {
					ClientCompany mClientCompany = new ClientCompany();
					mClientCompany.setCusId(data.getLongExtra("clientId", 0));
					mClientCompany.setCusName(data.getStringExtra("CName"));
					mEngine.setClientCompany(mClientCompany);
					if (data.getStringExtra("linkmanName") != null
							&& data.getStringExtra("linkmanName").length() >= 1) {
						UserInfo userInfo = new UserInfo();
						userInfo.setId(StringUtil.stringToLong(data
								.getStringExtra("linkmanId"), 0));
						userInfo.setName(data.getStringExtra("linkmanName"));
						mEngine.setUserInfo(userInfo);
					}
					pageClear();
					getCompanyData();
				}else {
					// Any other request code takes the customer id from the "clientId" preference
					// rather than the Intent. It then closes the screen, leaving the choice in
					// mEngine.
					PreferencesUtil preferences = PreferencesUtil
							.getInstance(mContext);
					ClientCompany mClientCompany = new ClientCompany();
					mClientCompany.setCusId(StringUtil.stringToLong(preferences
							.getString("clientId",
									""), 0));
					mClientCompany.setCusName(data.getStringExtra("CName"));

					mEngine.setClientCompany(mClientCompany);

					if (data.getStringExtra("linkmanName") != null
							&& data.getStringExtra("linkmanName").length() >= 1) {
						UserInfo userInfo = new UserInfo();
						userInfo.setId(StringUtil.stringToLong(data
								.getStringExtra("linkmanId"), 0));
						userInfo.setName(data.getStringExtra("linkmanName"));
						mEngine.setUserInfo(userInfo);
					}
					finish();
				}
				break;
			case 19:
				break;
			}
		}
	}

	/**
	 * 搜索数据
	 */
	private class LoadSearchTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Chooses what to search and produces mTempList, which onPostExecute shows. The task has
		 * no loading dialog and no login check.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// For example, typing "ab" searches the full list. Typing on to "abc" with earlier
			// results searches only those results. Deleting characters goes back to the full list.
			if (keyType && CommonUtil.isNotEmpty(mTempList)) {
				mClientCompany = mTempList;//用来搜索的
			}else {
				mClientCompany = mTempAllClientCompany;
			}
			// An empty keyword shows the whole source list unfiltered.
			if (mKeyWord.toString().length() != 0) {
				mResultList = mSearchUtil.searchClientCompany(mClientCompany, mKeyWord.toString());
			} else {
				mResultList = mClientCompany;
			}
			mTempList = mResultList;//重画数据
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.setData(mTempList);
			mAdapter.notifyDataSetChanged();
			// mSaveList is rebuilt from the result, so item clicks map to the rows now shown.
			if (mSaveList.size() > 0) {
				mSaveList.clear();
			}
			if (CommonUtil.isNotEmpty(mTempList)) {
				mSaveList.addAll(mTempList);
			}
			
			super.onPostExecute(result);
		}
	}

	private void loadsearchTask() {
		// Unlike the other launchers, this one checks the task status directly instead of calling
		// isRunning.
		if (mLoadSearchTask == null || mLoadSearchTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadSearchTask = new LoadSearchTask();
			mLoadSearchTask.execute();
		}
	}

	/**
	 * Loads the contacts of the picked customer, then finishes with the customer and its contacts
	 * as the result.
	 */
	private class LoadLinkmansByCustomerTask extends
	AsyncTask<Void, Void, Vector<UserInfo>> {
		private long cusId;
		private String cusName;
		public LoadLinkmansByCustomerTask(long cusId, String cusName) {
			this.cusId = cusId;
			this.cusName = cusName;
		}
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}
		@Override
		protected Vector<UserInfo> doInBackground(Void... params) {
			return mEngine.getLinkManList(cusId);
		}
		@Override
		protected void onPostExecute(Vector<UserInfo> result) {
			closeLoading();
			if(checkLoginState()){
				Intent intent = new Intent();
				if(result != null && !result.isEmpty()){
					StringBuffer linkmanIds = new StringBuffer();
					StringBuffer linkmanNames = new StringBuffer();
					// Ids and names are joined in the same order, so the nth id matches the nth
					// name. For example, contacts 5 "A" and 9 "B" give "5,9" and "A,B". With no
					// contacts, only "cname" and "cid" are sent.
					for(Iterator<UserInfo> it = result.iterator(); it.hasNext();){
						UserInfo temp = it.next();
						linkmanIds.append(temp.getId());
						linkmanNames.append(temp.getName());
						if(it.hasNext()){
							linkmanIds.append(",");
							linkmanNames.append(",");
						}
					}
					intent.putExtra("linkIds", linkmanIds.toString());
					intent.putExtra("linkNames", linkmanNames.toString());
				}
				intent.putExtra("cname", cusName);
				intent.putExtra("cid", cusId);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}


	/**
	 * 获取商机列表
	 */
	private class BusinessLoadTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			show2Loading(this, mContext);

		}

		@Override
		protected Void doInBackground(Void... params) {
			// A non-zero "cusId" extra limits the list to one customer; 0 is sent as an empty
			// filter.
			Intent intent = getIntent();
			long cid = intent.getLongExtra("cusId", 0);

			// mStart 1 replaces the list with rows 1 through 20. Later pages append the range
			// mStart to mEnd set by pageDispose.
			if (mStart != 1) {
				mBusinessList.addAll(mEngine.getBusinessList("", "", businessOpt, mState, mLevel,
						cid == 0 ? "" : "" + cid, mStart, mEnd));
			} else {
				mBusinessList = mEngine.getBusinessList("", "", businessOpt, mState, mLevel,
						cid == 0 ? "" : "" + cid, 1, 20);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			if(checkLoginState()){
				// An empty result leaves sum and the footer as they were. The labels are refreshed
				// after every successful load.
				int item = mBusinessList.size();
				if (item > 0) {
					sum = mBusinessList.get(0).getCount();
					pageDispose(item,sum);
				}

				mAdapter.setData(mBusinessList);
				mAdapter.notifyDataSetChanged();
				refreshBusinessAllMyText();
			}
		}
	}	

	/**
	 * 获取拜访计划列表
	 */
	private class LoadVisitTask extends AsyncTask<Void, Void, Void>{
		String sDate;
		String eDate;
		String owner;

		public LoadVisitTask(String sDate, String eDate, String owner) {
			super();
			this.sDate = sDate;
			this.eDate = eDate;
			this.owner = owner;
		}
		@Override
		protected void onPreExecute() {
			// The loading dialog is attached to Constants.crmActivity rather than to this screen.
			show2Loading(this, Constants.crmActivity);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// When the engine reports a return from the sale-add screen, paging restarts at page 1
			// and the flag is cleared, so the next load replaces the list.
			if (mEngine.isFromSaleAdd()) {
				mStart = 1;
				mEnd = 20;
				mEngine.setFromSaleAdd(false);
			}
			if (mStart != 1) {
				mVisitPlans.addAll(mEngine.getVisitPlanList(sDate, eDate,
						owner,businessOpt, mStart, mEnd));
			} else {
				mVisitPlans = mEngine.getVisitPlanList(sDate, eDate,
						owner, businessOpt,1, 20);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			// The labels are refreshed even when the login check fails. Rows are only shown when
			// it passes.
			if(!checkLoginState()){
				refreshVisitAllMyText();
			}else {
				int item = mVisitPlans.size();
				if (item > 0) {
					sum = mVisitPlans.get(0).getCount();
					pageDispose(item,sum);
				}
				mAdapter.setData(mVisitPlans);
				mAdapter.notifyDataSetChanged();
				refreshVisitAllMyText();
			}
		}
	}	

	/**
	 * 搜索商机
	 */
	private class SearchBusinessTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			show2Loading(this, ChangeClientActivity.this);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Intent intent = getIntent();
			long cid = intent.getLongExtra("cusId", 0);
			// Pages the same way as BusinessLoadTask, but adds the search text as the keyword and
			// sends an empty level.
			if (mStart != 1) {
				mBusinessList.addAll(mEngine.getBusinessList(mSearch_et.getText().toString(), "", String.valueOf(businessOpt),
						mState, "", cid == 0 ? "" : "" + cid, mStart, mEnd));
			} else {
				mBusinessList = mEngine.getBusinessList(mSearch_et.getText().toString(), "", String.valueOf(businessOpt),
						mState, "", cid == 0 ? "" : "" + cid, 1, 20);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			if(checkLoginState()){
				int item = mBusinessList.size();
				if (item > 0) {
					sum = mBusinessList.get(0).getCount();
					pageDispose(item,sum);
				}
				mAdapter.setData(mBusinessList);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	private void searchVisitTask(){

	}

	private void searchBusinessTask(){
		if(!isRunning(mSearchBusinessTask)){
			mSearchBusinessTask =new SearchBusinessTask();
			mSearchBusinessTask.execute();
		}
	}

	/**
	 * Only tasks in the RUNNING state are cancelled; tasks still pending keep going. The loading
	 * dialog is closed only for the customer query, because the search task never shows one.
	 */
	private void cancelTask(){
		if (mClientQueryTask != null 
				&& mClientQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
			mClientQueryTask.cancel(true);
			mClientQueryTask = null;
			closeLoading();
		}
		if (mLoadSearchTask != null
				&& mLoadSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadSearchTask.cancel(true);
			mLoadSearchTask = null;
		}
	}
}
