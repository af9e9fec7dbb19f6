/*
 * Shows a paged, searchable list of one kind of CRM item, chosen by the "CRM_TYPE" byte extra:
 * businesses for 17, visit plans for 18 and visit records for 19. Loads run in AsyncTasks that ask
 * mEngine for rows mStart..mEnd; a first page replaces the list and a later page is appended to
 * it. refreshUI then hands that list to the SaleAdapter and switches between the list and a hint
 * view. The tasks, the footer "more" row, the scroll listener and the search handlers all share
 * the paging state (mStart, mEnd, sum), so each new search calls pageClear first. Broadcasts,
 * results from child screens and flags on mEngine start reloads, and a delete removes its row by
 * position once the engine call succeeds.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.SaleAdapter;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.InterestInfo;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;

import java.util.List;

/**
 * Registers as the list's scroll listener and as the adapter's callback, so delete and item taps
 * in rows come back to OnDeleteCallback and OnItemClickCallback.
 */
public class SaleActivity extends BaseActivity implements
		AbsListView.OnScrollListener, BaseListItemView.OnDeleteCRMCallback {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the child screens
	 * apart by them.
	 */
	public static final int REQUEST_CODE_ADD_VISIT = 16;
	public static final int REQUEST_CODE_ADD_BUSINESS = 18;
	public static final int REQUEST_CODE_VISIT_DETAIL = 20;
	public static final int REQUEST_CODE_QUERY_VISIT = 21;
	public static final int REQUEST_CODE_BUSINESS_DETAIL = 22;

	private ListView mSale_listView;
	private EditText mSerach_et;
	private ImageView mClear_icon;
	private Button mSearch_btn;

	/**
	 * Each list stays null until its first load; a page-one load replaces it and later pages are
	 * appended with addAll.
	 */
	private List<Business> mBusiness_list;
	private List<Visit> mVisitPlans;
	private List<Visit> mVisitRecords;
	private List<InterestInfo> mInterestListInfo;

	/**
	 * Kept so that isRunning can refuse a second task of the same kind and cancelTask can stop the
	 * loads.
	 */
	private BusinessLoadTask mBusinessLoadTask;
	private LoadVisitTask mLoadVisitTask;
	private DeleteBusinessTask mDeleteBusinessTask;
	private DeletePlanTask mDeletePlanTask;
	private DeleteRecordTask mDeleteRecordTask;
	private SaleAdapter adapter;

	private View mHintView;
	/**
	 * Selects the branch in every switch; with the default of -1 all switches fall to default, so
	 * nothing is loaded or shown.
	 */
	private byte type;
	/**
	 * Total row count, read from the first row's getCount() when a load returns rows; it keeps its
	 * last value when a load returns none.
	 */
	private int sum = 0;
	/**
	 * Last totalItemCount seen in onScroll, footer row included; -1 until the list first scrolls.
	 */
	private int mTotalCount = -1;
	private boolean mGetMore;
	/**
	 * opType is passed to both kinds of load and "0" sets the matching Constants.catages_flag
	 * entry; the other three feed getBusinessList only.
	 */
	private String opType = "0";
	private String opSuject = "";
	private String opStates = "";
	private String opLevel = "";

	/**
	 * The order matters: initMoreText adds the footer to the list built in initView, and initData
	 * sets the adapter and reads type, which initHintView then needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initMoreText( );
		initData();
		initHintView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A flag set while this screen was away selects how the list reloads before the base class
	 * resumes.
	 */
	@Override
	protected void onResume() {

		// Reloads at the current mStart. Because the flag is cleared here, the normal-path test
		// below then passes as well unless isFromSaleAdd is set.
		if (mEngine.isFromCard()) {
			loadData();
			mEngine.setFromCard(false);
		}

		// 监听本地 新更新到视图
		if (mEngine.isFromSaleAdd()) {
			// The flag is not cleared here; the load task's doInBackground resets to page one and
			// clears it.
			loadData();
		}

		// 正常路线
		if (!mEngine.isFromCard() && !mEngine.isFromSaleAdd()) {
			mStart = 1;
			mEnd = 20;
			loadData();
		}


			
		super.onResume();

		setUI(mContext);
	}

	/**
	 * Only running load tasks are cancelled; delete tasks are left to finish.
	 */
	@Override
	protected void onPause() {
		cancelTask();
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * Unlike removeMoreBtn, this does not check whether the footer is attached.
	 */
	private void removeFooterView() {
		if (mMoreLayout != null) {
			mSale_listView.removeFooterView(mMoreLayout);
		}
	}

	/** 注册广播接收器 */
	private void registerBoradcastReceiver() {

		// Called once, from initData; the receiver reacts only to the action that matches the
		// current type.
		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("001");
		myIntentFilter.addAction("002");
		myIntentFilter.addAction("003");
		myIntentFilter.addAction("004");
		// 注册广播

		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/** 实时更新 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// The footer is taken off for every broadcast, before the type check. A matching action
		// resets to page one, empties the list and reloads it. refreshUI then runs at once on the
		// emptied list and runs again when the task finishes.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = "";

			action = intent.getAction();

			removeFooterView();

			switch (type) {
			case 17:

				action = intent.getAction();
				if (action.equals("002")) {
					mStart = 1;
					mEnd = 20;
					if (mBusiness_list != null) {
						mBusiness_list.clear();
					}

					// The business view also drops any search text and filters, so the reload is
					// unfiltered.
					opType = Constants.catages_type[1] + "";
					opSuject = "";
					opStates = "";
					opLevel = "";

					loadData();
					refreshUI();

				}
				break;
			case 18:
				if (action.equals("003")) {
					mStart = 1;
					mEnd = 20;
					if (mVisitPlans != null) {
						mVisitPlans.clear();
					}

					opType = Constants.catages_type[2] + "";
					loadData();
					refreshUI();
				}
				break;
			case 19:
				// Of the four registered actions, only "004" passes this test.
				if (!action.equals("001") && !action.equals("002")
						&& !action.equals("003")) {
					mStart = 1;
					mEnd = 20;
					if (mVisitPlans != null) {
						mVisitPlans.clear();
					}

					opType = Constants.catages_type[3] + "";

					loadData();
					refreshUI();
				}
				break;
			default:
				break;
			}

		}

	};

	/** 初始化各种数据 */
	private void initData() {
		// A missing extra gives -1, which leaves every later switch on its default branch.
		registerBoradcastReceiver();
		type = getIntent().getByteExtra("CRM_TYPE", (byte) -1);
		// Only plans and records (18, 19) have an owner and date range search.
		if (type == 17) {
			findViewById(R.id.advanced_search_btn).setVisibility(View.GONE);
		}

		// mStart of 1 makes the first load take the replace branch rather than append.
		mStart = 1;

		// Passing this lets rows report deletes and taps back to this activity.
		adapter = new SaleAdapter(mContext, type, this);
		mSale_listView.setAdapter(adapter);
		// The scroll listener drives the automatic next-page load in onScrollStateChanged.
		mSale_listView.setOnScrollListener(this);
		loadData();
	}

	/**
	 * Finds the views and wires the click listener and the text watcher; it must run before
	 * anything that touches mSale_listView.
	 */
	private void initView() {
		setContentView(R.layout.sale_content);

		mSale_listView = (ListView) findViewById(R.id.sale_list_view);
		mSerach_et = (EditText) findViewById(R.id.serach_edittext);
		mClear_icon = (ImageView) findViewById(R.id.client_clear_btn);
		mSearch_btn = (Button) findViewById(R.id.search_btn);

		mHintView = findViewById(R.id.hint_layout);

		mSearch_btn.setOnClickListener(click);
		mClear_icon.setOnClickListener(click);
		findViewById(R.id.advanced_search_btn).setOnClickListener(click);

		searchContact();
	}

	/**
	 * Picks the hint text and icon. The offline branch hides the list, but refreshUI calls this
	 * and then sets visibility again from sum, so the offline layout holds only until the next
	 * refreshUI.
	 */
	private void initHintView() {
		TextView tView = (TextView) findViewById(R.id.tv_hint);
		ImageView imageView = (ImageView) findViewById(R.id.im_hint);

		if (HttpUtil.isNetWorkConnected(mContext)) {
			imageView.setBackgroundResource(R.drawable.icn_nodata);
			// 无数据提示，文字按类型切换
			switch (type) {
			case 18:
				tView.setText(R.string.no_plans);
				break;
			case 19:
				tView.setText(R.string.no_records);
				break;
			default:
				tView.setText(R.string.no_bussniess);
				break;
			}
		} else {
			mHintView.setVisibility(View.VISIBLE);
			mSale_listView.setVisibility(View.GONE);
			// 用于切换icn_offline 提示文字固定为网络未连接
			tView.setText(R.string.offline_hint);
			imageView.setBackgroundResource(R.drawable.icn_offline);
		}
	}

	/** 监听搜索框输入，清空时重置检索 */
	private void searchContact() {
		// Clearing the box, by typing or with the clear icon, reruns the search with empty text.
		mSerach_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The clear icon calls setText("") and then cleanSearch itself, so cleanSearch can
				// be reached twice; the second load is dropped while the first task still runs.
				if (s.length() == 0) {
					mClear_icon.setVisibility(View.GONE);
					cleanSearch();
				} else {
					mClear_icon.setVisibility(View.VISIBLE);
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
	 * Same steps as the search button but without the Mofang event. For 17 the text becomes
	 * opSuject; for 18 and 19 it is sent as the owner. pageClear runs first so the task takes its
	 * page-one branch.
	 */
	private void cleanSearch() {
		switch (type) {
		case 17:
			opSuject = mSerach_et.getText().toString();

			if (opType.equals("0")) {
				// The flag index is type minus 16; here it is true only while opType is "0".
				Constants.catages_flag[1] = true;
			} else {
				Constants.catages_flag[1] = false;
			}
			pageClear();
			loadBusinessData();
			break;
		case 18:
		case 19:
			String owner = mSerach_et.getText().toString();
			if (type == 18) {
				if (opType.equals("0")) {
					Constants.catages_flag[2] = true;
				} else {
					Constants.catages_flag[2] = false;

				}
			} else {
				if (opType.equals("0")) {
					Constants.catages_flag[3] = true;
				} else {
					Constants.catages_flag[3] = false;

				}
			}
			pageClear();
			loadVisits("", "", owner);
			break;
		default:
			break;
		}

	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both branches set the same flag and reset paging as cleanSearch does, then log a
			// Mofang event for the type.
			if (v == mSearch_btn) {

				switch (type) {
				case 17:
					Mofang.onEvent((SaleActivity) mContext, "search(1-2-2)");

					opSuject = mSerach_et.getText().toString();

					if (opType.equals("0")) {
						Constants.catages_flag[1] = true;
					} else {
						Constants.catages_flag[1] = false;
					}
					pageClear();
					loadBusinessData();
					break;
				case 18:
				case 19:
					String owner = mSerach_et.getText().toString();
					if (type == 18) {
						Mofang.onEvent((SaleActivity) mContext, "search(1-2-3)");
						if (opType.equals("0")) {
							Constants.catages_flag[2] = true;
						} else {
							Constants.catages_flag[2] = false;

						}
					} else {
						Mofang.onEvent((SaleActivity) mContext, "search(1-2-4)");
						if (opType.equals("0")) {
							Constants.catages_flag[3] = true;
						} else {
							Constants.catages_flag[3] = false;

						}
					}
					pageClear();
					loadVisits("", "", owner);
					break;
				default:
					break;
				}

			} else if (v == mClear_icon) {
				mSerach_et.setText("");
				cleanSearch();
			} else if (v.getId() == R.id.advanced_search_btn) {
				// SearchActivity receives the type and current opType; its answer comes back under
				// REQUEST_CODE_QUERY_VISIT.
				startActivityForResult(new Intent(mContext, SearchActivity.class).putExtra("type", type)
						.putExtra("optType", opType), REQUEST_CODE_QUERY_VISIT);
			}
		}
	};

	/**
	 * item is the number of rows now loaded and sum the total; the next window is at most 20 rows.
	 * Example: sum 45 and item 20 give mStart 21 and mEnd 40. Then item 40 gives mStart 41 and,
	 * with 5 rows left, mEnd 45. At item 45 the footer is removed.
	 */
	private void pageDispose(int item, int sum) {
		addMoreBtn();
		if (sum > item) {
			mStart = item + 1;
			int temp = sum - item;
			if (temp > 20) {
				mEnd = item + 20;
			} else {
				mEnd = item + temp;
			}
			
			mMoreText.setVisibility(View.VISIBLE);
			mMoreText.setText(R.string.clickMore);
			mMoreText.setBackgroundResource(0);
			// The footer tap shows the loading animation, then calls loadData, which sees mStart
			// above 1 and appends.
			mMoreLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					loadData();
				}
			});
			
		} else {
			removeMoreBtn();
		}
	}

	/**
	 * Resets to the first window of 20 and empties the current type's list in place; a list that
	 * is still null stays null.
	 */
	private void pageClear() {
		sum = 0;
		mStart = 1;
		mEnd = 20;
		removeMoreBtn();
		switch (type) {
		case 17:
			if (mBusiness_list != null) {
				if (!mBusiness_list.isEmpty()) {
					mBusiness_list.clear();
				}
			}
			break;
		case 18:
			if (mVisitPlans != null) {
				if (!mVisitPlans.isEmpty()) {
					mVisitPlans.clear();
				}
			}
			break;
		case 19:
			if (mVisitRecords != null) {
				if (!mVisitRecords.isEmpty()) {
					mVisitRecords.clear();
				}
			}
			break;

		default:
			break;
		}

	}

	
	/**
	 * A view with id moreText inside the list is taken as the sign that the footer is attached, so
	 * the footer is never added twice.
	 */
	private void addMoreBtn() {
		TextView text = (TextView) mSale_listView.findViewById(R.id.moreText);
		if (text == null) {
			mSale_listView.addFooterView(mMoreLayout);
		}
	}

	private void removeMoreBtn() {
		TextView text = (TextView) mSale_listView.findViewById(R.id.moreText);
		if (text != null) {
			mSale_listView.removeFooterView(mMoreLayout);
		}
	}

	/**
	 * Runs before initData calls setAdapter; on older Android versions addFooterView has to come
	 * before setAdapter.
	 */
	private void initMoreText() {
		mMoreLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_more, null);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading)
				;
		mSale_listView.addFooterView(mMoreLayout);
	}
	
	/**
	 * opType is reset from Constants.catages_type on every call, except when the footer and scroll
	 * paths load more visits: a next page of visits is asked with the type, dates and owner of the
	 * last visit load, so it continues the list that a search gave. Other visit loads have empty
	 * dates and owner.
	 */
	private void loadData() {
		// Each branch also sets the search hint for its type.
		switch (type) {
		case 17:
			Mofang.onResume(this, "商机(1-2-2)");
			mSerach_et.setHint(R.string.search_opp_theme);
			opType = Constants.catages_type[1] + "";
			loadBusinessData();
			break;
		case 18:
			Mofang.onResume(this, "拜访计划(1-2-3)");
			mSerach_et.setHint(R.string.search_vis_theme);
			// Copying from the last task applies only to a next page. isFromSaleAdd is excluded
			// because the task will restart at page one anyway.
			if (mStart != 1 && mLoadVisitTask != null && !mEngine.isFromSaleAdd()) {
				opType = mLoadVisitTask.opType;
				loadVisits(mLoadVisitTask.sDate, mLoadVisitTask.eDate, mLoadVisitTask.owner);
				break;
			}
			opType = Constants.catages_type[2] + "";
			loadVisits("", "", "");
			break;
		case 19:
			Mofang.onResume(this, "拜访记录(1-2-4)"); 
			if (mStart != 1 && mLoadVisitTask != null && !mEngine.isFromSaleAdd()) {
				opType = mLoadVisitTask.opType;
				loadVisits(mLoadVisitTask.sDate, mLoadVisitTask.eDate, mLoadVisitTask.owner);
				break;
			}
			opType = Constants.catages_type[3] + "";
			mSerach_et.setHint(R.string.search_vis_theme);
			loadVisits("", "", "");
			break;
		default:
			break;
		}
	}

	/**
	 * If isRunning reports the current task still busy, the request is dropped, not queued.
	 */
	private void loadBusinessData() {
		if (!isRunning(mBusinessLoadTask)) {
			mBusinessLoadTask = new BusinessLoadTask();
			mBusinessLoadTask.execute();
		}
	}

	/**
	 * The dates and owner are stored on the task, where loadData reads them back for the next
	 * page.
	 */
	private void loadVisits(String sDate, String eDate, String owner) {
		if (!isRunning(mLoadVisitTask)) {
			mLoadVisitTask = new LoadVisitTask(sDate, eDate, owner);
			mLoadVisitTask.execute();
		}
	}

	/**
	 * The adapter always gets the list for the current type, which may be null before its first
	 * load.
	 */
	private void refreshUI() {

		adapter.setType(type);

		switch (type) {
		case 17:
			adapter.setData(mBusiness_list);
			break;
		case 18:
			adapter.setData(mVisitPlans);
			break;
		case 19:
			adapter.setData(mVisitRecords);
			break;
		case 20:
			adapter.setData(mInterestListInfo);
			break;
		default:
			break;
		}

		adapter.notifyDataSetChanged();

		initHintView();

		// sum, not the list size, decides between list and hint.
		if (sum > 0) {
			mHintView.setVisibility(View.GONE);
			mSale_listView.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.VISIBLE);
			mSale_listView.setVisibility(View.GONE);
		}
	}

	/** 商机检索 */

	private class BusinessLoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the main thread before the engine call.
		 */
		@Override
		protected void onPreExecute() {
			show2Loading(this, Constants.crmActivity);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A pending "added" flag forces a page-one reload so the new item is fetched, and
			// clears the flag so this happens once.
			if (mEngine.isFromSaleAdd()) {
				mStart = 1;
				mEnd = 20;
				mEngine.setFromSaleAdd(false);
			}

			// A later page is appended; otherwise rows 1 to 20 replace the list.
			if (mStart != 1) {
				mBusiness_list.addAll(mEngine.getBusinessList(opSuject, "",
						opType, opStates, opLevel, "", mStart, mEnd));
			} else {
				mBusiness_list = mEngine.getBusinessList(opSuject, "", opType,
						opStates, opLevel, "", 1, 20);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			// When checkLoginState is false, nothing is paged or refreshed for businesses.
			if (checkLoginState()) {
				int item = mBusiness_list.size();
				if (item > 0) {
					// The total is read from the first row's getCount(), and pageDispose then sets
					// the next window or removes the footer.
					sum = mBusiness_list.get(0).getCount();
					pageDispose(item, sum);
				}
				refreshUI();
			}
		}
	}

	/** 拜访计划、拜访记录检索 */
	private class LoadVisitTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Filters used for this load.
		 */
		String sDate;
		String eDate;
		String owner;
		// The type as the task is made; doInBackground reads this one, so a later change of the
		// activity's field does not change the page asked for.
		String opType = SaleActivity.this.opType;

		public LoadVisitTask(String sDate, String eDate, String owner) {
			this.sDate = sDate;
			this.eDate = eDate;
			this.owner = owner;
		}

		@Override
		protected void onPreExecute() {
			show2Loading(this, Constants.crmActivity);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Same page-one reset as in BusinessLoadTask.
			if (mEngine.isFromSaleAdd()) {
				mStart = 1;
				mEnd = 20;
				mEngine.setFromSaleAdd(false);
			}

			// Type 18 fills plans and 19 fills records; any other type loads nothing.
			if (SaleActivity.this.type == 18) {
				if (mStart != 1) {
					mVisitPlans.addAll(mEngine.getVisitPlanList(sDate, eDate, owner, opType,
							mStart, mEnd));

				} else {
					mVisitPlans = mEngine.getVisitPlanList(sDate, eDate, owner, opType,
							1, 20);
				}
			} else if (SaleActivity.this.type == 19) {
				if (mStart != 1) {
					mVisitRecords.addAll(mEngine.getVisitRecordList(sDate, eDate, owner,
							opType, mStart, mEnd));

				} else {
					mVisitRecords = mEngine.getVisitRecordList(sDate, eDate, owner, opType,
							1, 20);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			// Unlike the business task, the view is refreshed here even when checkLoginState is
			// false, but without paging.
			if (!checkLoginState()) {

				refreshUI();
				return;
			}

			if (SaleActivity.this.type == 18) {
				int item = mVisitPlans.size();
				if (item > 0) {
					sum = mVisitPlans.get(0).getCount();
					pageDispose(item, sum);
				}
			}

			if (SaleActivity.this.type == 19) {
				int item = mVisitRecords.size();
				if (item > 0) {
					sum = mVisitRecords.get(0).getCount();
					pageDispose(item, sum);
				}
			}

			refreshUI();
		}
	}

	/**
	 * Only tasks in the RUNNING state are cancelled and nulled. A cancelled AsyncTask calls
	 * onCancelled instead of onPostExecute, so its list is not refreshed.
	 */
	public void cancelTask() {

		if (mBusinessLoadTask != null
				&& mBusinessLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			mBusinessLoadTask.cancel(true);
			mBusinessLoadTask = null;
		}
		if (mLoadVisitTask != null
				&& mLoadVisitTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadVisitTask.cancel(true);
			mLoadVisitTask = null;
		}
	}

	/**
	 * When scrolling stops at the bottom, a next page loads if the total exceeds the rows shown.
	 * Example: with 40 rows, the footer and sum 40, the test fails and the footer is removed. The
	 * isRunning guard in the load methods stops this from doubling a footer tap.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mGetMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& sum > mTotalCount - mSale_listView.getFooterViewsCount()) {
				mMoreText.setText("");
				mMoreText.setBackgroundResource(R.anim.anim_loading);
				loadData();
			} else {
				if (mMoreLayout != null) {
					mSale_listView.removeFooterView(mMoreLayout);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True only when the last row, which is the footer while it is attached, is on screen.
		mGetMore = false;
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			mGetMore = true;
		}
		// totalItemCount includes the footer row, so with 20 rows loaded it is 21;
		// onScrollStateChanged takes the footer off it before comparing with sum.
		mTotalCount = totalItemCount;
	}

	/**
	 * A result with no Intent, or with a code other than RESULT_OK, changes nothing. Failure text
	 * appends the "cause" preference string to the message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isSuccessfull;
		String failed;
		if (data != null) {
			PreferencesUtil preferences = PreferencesUtil
					.getInstance(mContext);
			if (resultCode == RESULT_OK) {
				switch (requestCode) {

				// A new visit reloads from page one.
				case REQUEST_CODE_ADD_VISIT:
					mStart = 1;
					mEnd = 20;
					loadData();
					break;
				// 商机
				case REQUEST_CODE_ADD_BUSINESS:
					// The child screen reports success in the "result" extra.
					isSuccessfull = data.getBooleanExtra("result", false);
					if (isSuccessfull) {
						showToast(R.string.add_business_success, mContext);
						mStart = 1;
						mEnd = 20;
						mBusinessLoadTask = new BusinessLoadTask();
						mBusinessLoadTask.execute();
					} else {
						failed = getResources().getString(
								R.string.add_business_failed);

						showToast(failed + preferences.getString("cause", ""), mContext);
					}
					break;
				// 计划拜访 - 查询条件更改重新加载数据
				case REQUEST_CODE_QUERY_VISIT:
					// These come from SearchActivity. opType from the result replaces the current
					// one, and pageClear makes the load start at page one with the new filters.
					String owner = data.getStringExtra("owner");
					String startTime = data.getStringExtra("startTime");
					String endTime = data.getStringExtra("endTime");
					opType = data.getStringExtra("optType");
					if (type == 18) {
						if (opType.equals("0")) {
							Constants.catages_flag[2] = true;
						} else {
							Constants.catages_flag[2] = false;

						}
					} else {
						if (opType.equals("0")) {
							Constants.catages_flag[3] = true;
						} else {
							Constants.catages_flag[3] = false;

						}
					}

					pageClear();

					loadVisits(startTime, endTime, owner);

					break;
				// 商机变更
				case REQUEST_CODE_BUSINESS_DETAIL:
					// "isDelete" only chooses the toast; either way success reloads page one.
					isSuccessfull = data.getBooleanExtra("result", false);
					boolean isDelete = data.getBooleanExtra("isDelete", false);
					if (isSuccessfull) {
						if (isDelete) {
							showToast(R.string.alter_delete_business_succeed, mContext);
						} else {
							showToast(R.string.alter_business_succeed, mContext);
						}

						mStart = 1;
						mEnd = 20;
						mBusinessLoadTask = new BusinessLoadTask();
						mBusinessLoadTask.execute();

						// Runs at once on the current list; the task refreshes again when it
						// finishes.
						refreshUI();
					} else {
						if (isDelete) {
							// errorType 1 picks the specific message and any other value the
							// generic one.
							int cause = preferences.getInt("errorType", 0);
							if (cause == 1) {
								showToast(R.string.crm_business_delete_cause,
										 mContext);
							} else {
								showToast(R.string.delete_fail,
										 mContext);
							}
						} else {
							failed = getResources().getString(
									R.string.alter_business_failed);
							showToast(failed + preferences.getString("cause", ""), mContext);
						}
					}
					break;
				// 拜访计划变更 拜访记录变更
				case REQUEST_CODE_VISIT_DETAIL:
					// A change to a plan or record reloads page one through loadData.
					mStart = 1;
					mEnd = 20;
					loadData();
					break;
				}
			}
		}
	}

	/** 删除CRM */
	@Override
	public void OnDeleteCallback(Object object, int position) {
		// The row object is cast by type; the position is kept by the task so that row can be
		// removed after a successful delete.
		switch (type) {
		case 17:
			Business business = (Business) object;
			deleteBusiness(business.getBizId(), business.getCId(), position);
			break;
		case 18:
			Visit plan = (Visit) object;
			deleteVisitPlan(plan.getId(), position);
			break;
		case 19:
			Visit record = (Visit) object;
			deleteVisitRecord(record.getId(), position);
			break;
		default:
			break;
		}
	}

	/** 列项点击事件 */
	@Override
	public void OnItemClickCallback(Object object, int position) {

		// The row is read by position from the current list. Business details return under
		// REQUEST_CODE_BUSINESS_DETAIL and visits under REQUEST_CODE_VISIT_DETAIL; only plans also
		// pass an employee id.
		Intent intent;

		switch (type) {
		case 17:
			Mofang.onEvent((SaleActivity) mContext, "list(1-2-2)");
			intent = new Intent(mContext, AddSaleActivity.class);
			intent.putExtra("bizId", mBusiness_list.get(position).getBizId());
			intent.putExtra("clientId", mBusiness_list.get(position).getCId());
			intent.putExtra("employeeId", mBusiness_list.get(position)
					.getEmployeeId());
			startActivityForResult(intent, REQUEST_CODE_BUSINESS_DETAIL);
			break;
		case 18:
			Mofang.onEvent((SaleActivity) mContext, "list(1-2-3)");
			intent = new Intent(mContext, VisitPlanCheckActivity.class);
			intent.putExtra("type", VisitPlanCheckActivity.TYPE_DETAIL);
			intent.putExtra("visit_id", mVisitPlans.get(position).getId());
			intent.putExtra("employee_id", mVisitPlans.get(position).getEmpId());
			startActivityForResult(intent, REQUEST_CODE_VISIT_DETAIL);
			break;
		case 19:
			Mofang.onEvent((SaleActivity) mContext, "list(1-2-4)");
			intent = new Intent(mContext, VisitRecordCheckActivity.class);
			intent.putExtra("type", VisitRecordCheckActivity.TYPE_DETAIL);
			intent.putExtra("visit_id", mVisitRecords.get(position).getId());
			startActivityForResult(intent, REQUEST_CODE_VISIT_DETAIL);
			break;
		default:
			break;
		}
	}

	/** Task */

	private void deleteBusiness(long bizId, long cusId, int position) {
		// One delete of each kind at a time; a tap while one runs is ignored.
		if (!isRunning(mDeleteBusinessTask)) {
			mDeleteBusinessTask = new DeleteBusinessTask(position);
			mDeleteBusinessTask.execute(bizId, cusId);
		}
	}

	private void deleteVisitPlan(long planId, int position) {
		if (!isRunning(mDeletePlanTask)) {
			mDeletePlanTask = new DeletePlanTask(position);
			mDeletePlanTask.execute(planId);
		}
	}

	private void deleteVisitRecord(long recordId, int position) {
		if (!isRunning(mDeleteRecordTask)) {
			mDeleteRecordTask = new DeleteRecordTask(position);
			mDeleteRecordTask.execute(recordId);
		}
	}

	/**
	 * Shows a dialog titled as a delete message with the given text; OK only dismisses it.
	 */
	private void showResultDialog(int res) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_message_title);
		builder.setMessage(res);
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/** 删除商机 */
	private class DeleteBusinessTask extends AsyncTask<Long, Void, Boolean> {

		/**
		 * Position of the row in mBusiness_list when the delete was asked.
		 */
		int mPosition;

		public DeleteBusinessTask(int position) {
			mPosition = position;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.submitting, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			// params[0] is getBizId and params[1] is getCId, in the order deleteBusiness passes
			// them.
			return mEngine.deleteBusiness(params[0].longValue(),
					params[1].longValue());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the row is removed locally without reloading. On failure the errorType
			// preference picks the dialog, with 1 giving the specific message. Both paths call
			// refreshUI.
			closeProgressDialog();
			if (result) {
				showToast(R.string.delete_success, SaleActivity.this);
				mBusiness_list.remove(mPosition);
			} else {
				PreferencesUtil preferences = PreferencesUtil
						.getInstance(mContext);
				int cause = preferences.getInt("errorType", 0);
				if (cause == 1) {
					showResultDialog(R.string.crm_business_delete_cause);
				} else {
					showResultDialog(R.string.delete_fail);
				}
			}
			refreshUI();
		}
	}

	/** 删除计划拜访 */
	private class DeletePlanTask extends AsyncTask<Long, Void, Boolean> {

		/**
		 * Position of the row in mVisitPlans when the delete was asked.
		 */
		int mPosition;

		public DeletePlanTask(int position) {
			mPosition = position;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.submitting, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			return mEngine.deleteVisitPlan(params[0].longValue());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// errorType 1 to 3 each map to their own message and anything else to the generic one.
			closeProgressDialog();
			if (result) {
				showToast(R.string.delete_success, SaleActivity.this);
				mVisitPlans.remove(mPosition);
			} else {
				int errorType = PreferencesUtil.getInstance(mContext)
						.getInt("errorType", 0);
				switch (errorType) {
				case 1:
					showResultDialog(R.string.crm_plan_delete_cause1);
					break;
				case 2:
					showResultDialog(R.string.crm_plan_delete_cause2);
					break;
				case 3:
					showResultDialog(R.string.crm_plan_delete_cause3);
					break;
				default:
					showResultDialog(R.string.delete_fail);
					break;
				}
			}
			refreshUI();
		}
	}

	/** 删除拜访记录 */
	private class DeleteRecordTask extends AsyncTask<Long, Void, Boolean> {

		/**
		 * Position of the row in mVisitRecords when the delete was asked.
		 */
		int mPosition;

		public DeleteRecordTask(int position) {
			mPosition = position;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.submitting, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			return mEngine.deleteVisitRecord(params[0].longValue());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// errorType 1 has a record-specific message, 2 shows the same text as plan case 3, and
			// any other value the generic one.
			closeProgressDialog();
			if (result) {
				showToast(R.string.delete_success, SaleActivity.this);
				mVisitRecords.remove(mPosition);
			} else {
				int errorType = PreferencesUtil.getInstance(mContext)
						.getInt("errorType", 0);
				if (errorType == 1) {
					showResultDialog(R.string.crm_record_delete_cause);
				} else if (errorType == 2) {
					showResultDialog(R.string.crm_plan_delete_cause3);
				} else {
					showResultDialog(R.string.delete_fail);
				}
			}
			refreshUI();
		}
	}

}
