/*
 * Shows one of several OA lists, chosen by the byte extra OA_TYPE: notices (36), documents with a
 * search bar (37), process business types (38 and 39) and the started workflows of one business
 * type (40). loadData serves the first load, the footer's load-more click and the scroll-to-bottom
 * load; it starts the AsyncTask for the current type, which fetches on a background thread and
 * then, on the UI thread, shows either a no-data hint or the list. The inherited mStart and mEnd
 * are shared: pageDispose sets the next window, and the paged tasks append when mStart is not 1
 * and replace otherwise. refreshUI hands the list that matches type to one shared OAAdapter. Taps
 * open detail screens, an apply list, or a nested copy of this screen for type 40, whose OK result
 * reloads the business types.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.OAAdapter;
import com.talrolia.ezgc.manager.OAManager;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.DocInfo;
import com.talrolia.ezgc.model.FlowViewInfo;
import com.talrolia.ezgc.model.Notice;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.List;

/**
 * Implements the scroll listener so that onScroll can record whether the bottom is reached, and
 * onScrollStateChanged can load the next page once scrolling stops there.
 */
public class OAListActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private ListView mOA_listView;
	private RelativeLayout mSearchBar;
	private EditText mSerach_et;
	private ImageView mClear_icon;
	private Button mSearch_btn;
	private NoticeQueryTask mNoticeQueryTask;
	private DocQueryTask mDocQueryTask;
	private WorkFlowQueryTask mWorkFlowQueryTask;
	private BusiQueryTask mBusiQueryTask;
	private List<Notice> mNoticeList;
	private List<DocInfo> mDocList;
	private List<FlowViewInfo> mWorkFlowList;
	private List<BaseInfo> mFlowTypeList;
	private List<PendingBiz> mLeavesFlows;
	/**
	 * True only while the last visible row is the last row of the list, footer included; set in
	 * onScroll and read when scrolling stops.
	 */
	private boolean mGetMore;
	/**
	 * Server total reported by mEngine.getTotalCount() after the latest paged query, compared with
	 * the loaded row count to decide whether more pages exist.
	 */
	private int sum = 0;
	private TextView mTitleText;
	private Button mBack_btn;
	private OAAdapter adapter;
	/**
	 * Search option for document queries, taken from the intent, the advanced-search result or a
	 * reset; it is reused for every later page so that paging keeps the same filter.
	 */
	private int docSearchOpt;
	/**
	 * Subject text for document queries; the search box fills it, and it is set to empty when the
	 * search is cleared or a fresh first load starts.
	 */
	private String docSearchSubject;
	/**
	 * Business id from the extra selected_bussid (-1 when absent), passed to every workflow page
	 * query.
	 */
	private long curSelBusiType;
	private TextView mNoDataText;
	private View mHintView;
	/**
	 * Position of the last tapped notice, so the notice at that index can be updated when its
	 * detail screen returns OK.
	 */
	private int curSelectIndex;
	private RelativeLayout headLayout;
	/** 记录当前列表总数 */
	private int mTotalCount = -1;
	/** 起始条数 */
	protected int start = 0;
	/** 获取数据的条数 */
	protected int end = 20;

	/**
	 * Obtained in initData and used only by BusiQueryTask for the business-type lists.
	 */
	private OAManager oaManager = null;
	private String mBusiName = null;

	/**
	 * Drives which query runs, which list the adapter shows and what a tap does; it is -1 when the
	 * extra is missing, and the type-39 click changes it to 40 until the child result sets it
	 * back.
	 */
	private byte type;// 类型
	/**
	 * Title text built for the workflow list and forwarded to the workflow detail screen.
	 */
	private String mWorkFlowTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView must find the list first, and initMoreText must attach the
		// footer before initData sets the adapter and starts the first load that uses the footer.
		super.onCreate(savedInstanceState);
		initView();
		initMoreText();
		initData();
	}

	@Override
	protected void onDestroy() {
		// cancel(true) keeps onPostExecute from running, so a query that finishes after the screen
		// is destroyed does not touch the views.
		cancelTask();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The theme index from setUIType picks the back-button drawable and the text colours;
		// mBack_btn is assigned only for type 40, so the null checks skip every other type, and an
		// index outside 0 to 2 changes nothing.
		setUI(mContext);
		switch (setUIType()) {
		case 0:
			if (mBack_btn != null) {
				mBack_btn.setBackgroundResource(R.drawable.fanhui_btn);
				mBack_btn.setTextColor(getResources().getColor(R.color.white));
				mTitleText.setTextColor(getResources().getColor(R.color.white));
			}
			break;
		case 1:
			if (mBack_btn != null) {
				mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_white);
				mBack_btn.setTextColor(getResources().getColor(R.color.black));
				mTitleText.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case 2:
			if (mBack_btn != null) {
				mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_blue);
				mBack_btn.setTextColor(getResources().getColor(R.color.white));
				mTitleText.setTextColor(getResources().getColor(R.color.white));
			}
			break;
		}

	}

	@Override
	protected void onPause() {
		// Pairs with the Mofang.onResume page calls that loadData makes for each list type.
		Mofang.onPause(this);
		super.onPause();
	}

	private void initView() {
		setContentView(R.layout.oa_list_content);
		mOA_listView = (ListView) findViewById(R.id.oa_list_view);
		mHintView = findViewById(R.id.hint_layout);
		mNoDataText = (TextView) findViewById(R.id.tv_hint);
		mSearchBar = (RelativeLayout) findViewById(R.id.search_bar);
		// Hidden by default; loadData shows it again only for the document list.
		mSearchBar.setVisibility(View.GONE);
	}

	private void initData() {
		// mSelectId defaults to 0 and is later used to build the workflow title for type 40.
		mSelectId = getIntent().getIntExtra("selected_index", 0);
		type = getIntent().getByteExtra("OA_TYPE", (byte) -1);
		// Because of short-circuit evaluation, shieldFunction, and with it its view changes, runs
		// only when mIsMidea is true; a shielded type never gets an adapter or a load.
		if (!mIsMidea || !shieldFunction(type)) {
			// Starting at 1 makes the first task replace its list rather than append to it.
			mStart = 1;
			adapter = new OAAdapter(mContext, type);
			mOA_listView.setAdapter(adapter);
			mOA_listView.setOnScrollListener(this);
			mOA_listView.setOnItemClickListener(onItemClickLis);
			oaManager = mEngine.getOAManagerInst();

			loadData();
		}
	}

	/**
	 * For types 37 to 40 it hides the list and the search bar, shows the closed-function hint and
	 * returns true; any other type returns false and leaves the views alone.
	 */
	private boolean shieldFunction(int type) {
		boolean closed = false;
		switch (type) {
		case 37:
		case 38:
		case 39:
		case 40:
			mOA_listView.setVisibility(View.GONE);
			mHintView.setVisibility(View.VISIBLE);
			mSearchBar.setVisibility(View.GONE);
			String hint = getResources().getString(R.string.fmcg_function_closed);// 功能已关闭
			mNoDataText.setText(hint);
			closed = true;
			break;
		}
		return closed;
	}

	/**
	 * item is the number of rows already loaded and sum is the server total. When rows remain, the
	 * next window starts one past item and spans at most 20 rows: item 20 and sum 45 give 21..40, then
	 * item 40 gives 41..45. Once mStart is no longer 1, the next task appends instead of
	 * replacing. When nothing remains, the footer is removed.
	 */
	private void pageDispose(int item, int sum) {
		// 加载更多Btn
		addMoreBtn();

		// 判断是否还有数据
		// 隐藏loading图片

		if (sum > item) {
			mStart = item + 1;// 开始条数
			int temp = sum - item;
			if (temp > 20) {
				mEnd = item + 20;// 结束条数
			} else {
				mEnd = item + temp;
			}
			mMoreText.setVisibility(View.VISIBLE);
			mMoreText.setText(R.string.clickMore);
			mMoreText.setBackgroundResource(0);

			// 加载更多数据点击事件
			mMoreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is cleared so that the loading animation set as the background
					// shows; loadData then queries the window that pageDispose just stored in
					// mStart and mEnd.
					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					loadData();
				}
			});
		} else {
			removeMoreBtn();// 移除更多Btn
		}
	}
	
	public void initPageData(){
		// Used after the unpaged business-type list loads: it drops the footer and clears the
		// scroll state, so the scroll handler does not act on counts from an earlier list until
		// onScroll reports new ones.
		removeMoreBtn();// 移除Btn
		mTotalCount = -1;
		mGetMore = false;
	}

	/**
	 * 加载更多按钮
	 */
	private void addMoreBtn() {
		// The footer is added only when no view with id moreText is found in the list, so repeated
		// pages do not attach it twice.
		TextView text = (TextView) mOA_listView.findViewById(R.id.moreText);
		if (text == null) {
			mOA_listView.addFooterView(mMoreLayout);
		}
	}

	/**
	 * 去除加载更多按钮
	 */
	private void removeMoreBtn() {
		TextView text = (TextView) mOA_listView.findViewById(R.id.moreText);
		if (text != null) {
			mOA_listView.removeFooterView(mMoreLayout);
		}
	}

	/**
	 * 加载更多文本框初始化
	 */
	private void initMoreText() {
		// Inflated without a parent; mMoreText is the moreLoading view that pageDispose and the
		// scroll handler switch between text and the loading animation.
		mMoreLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.list_more, null);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
		// Added here, before initData calls setAdapter, so the list is built with the footer in
		// place.
		mOA_listView.addFooterView(mMoreLayout);
	}

	private void searchContact() {
		// When the text becomes empty, the clear icon hides and the unfiltered document list
		// reloads; clearing through the icon triggers this as well as its own cleanSearch call,
		// and getDocListData skips the second start while isRunning reports the first task as
		// running.
		mSerach_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					mClear_icon.setVisibility(View.GONE);
					cleanSearch();
				} else {
					mClear_icon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void cleanSearch() {
		// Only the document list has a search to reset; the option returns to the intent's value
		// (-1 when absent), the subject becomes empty, and mStart 1 forces a fresh first page.
		switch (type) {
		case 37:
			docSearchOpt = getIntent().getIntExtra(Constants.DOC_QUERY_PARAM[0], -1);
			docSearchSubject = "";
			mStart = 1;
			getDocListData();
			break;
		default:
			break;
		}
	}

	private void loadData() {

		// The hint is hidden before every load; the task's onPostExecute shows it again if the
		// result is empty.
		mHintView.setVisibility(View.GONE);

		switch (type) {
		case 36:
			Mofang.onResume(this, "\u516c\u544a(1-3-2)");
			mSerach_et = (EditText) findViewById(R.id.serach_edittext);
			mSerach_et.setHint("");
			getNoticeListData();
			break;
		case 37:
			Mofang.onResume(this, "\u53d1\u6587\u67e5\u8be2(1-3-3)");
			mSearchBar.setVisibility(View.VISIBLE);
			mSerach_et = (EditText) findViewById(R.id.serach_edittext);
			mSerach_et.setHint("");
			mClear_icon = (ImageView) findViewById(R.id.client_clear_btn);
			mSearch_btn = (Button) findViewById(R.id.search_btn);
			searchContact();
			mSearch_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Mofang.onEvent(((OAListActivity) mContext), "search(1-3-3)");
					docSearchOpt = getIntent().getIntExtra(Constants.DOC_QUERY_PARAM[0], -1);
					docSearchSubject = mSerach_et.getText().toString();
					mStart = 1;
					getDocListData();
				}
			});

			mClear_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mClear_icon.setVisibility(View.GONE);
					mSerach_et.setText("");
					cleanSearch();
				}
			});
			findViewById(R.id.advanced_search_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(mContext, SearchDocActivity.class), 37);
				}
			});
			// the footer's next page keeps the search that the list shows
			if (mStart == 1) {
				docSearchOpt = getIntent().getIntExtra(Constants.DOC_QUERY_PARAM[0], -1);
				docSearchSubject = "";
			}
			getDocListData();
			break;
		case 38:// 流程申请
			Mofang.onResume(this, "\u6d41\u7a0b\u7533\u8bf7(1-3-4)");
			mSerach_et = (EditText) findViewById(R.id.serach_edittext);
			mSerach_et.setHint("");
			getFlowTypeList();
			break;

		case 39:// 流程查询
			Mofang.onResume(this, "\u6d41\u7a0b\u67e5\u8be2(1-3-5)");
			mSerach_et = (EditText) findViewById(R.id.serach_edittext);
			mSerach_et.setHint("");
			getFlowTypeList();
			break;
		case 40:// 流程申请列表
			// The business id and name come from the type-39 screen that launched this one; -1 and
			// null mean the extras were missing.
			curSelBusiType = getIntent().getLongExtra("selected_bussid", -1);
			mBusiName = getIntent().getStringExtra("selected_name");

			mSerach_et = (EditText) findViewById(R.id.serach_edittext);
			mSerach_et.setHint("");
			headLayout = (RelativeLayout) findViewById(R.id.common_head);
			headLayout.setVisibility(View.VISIBLE);
			mBack_btn = (Button) findViewById(R.id.btn_return);
			mTitleText = (TextView) findViewById(R.id.tv_title);
			// Returning RESULT_OK lets the launching screen handle request 39 and reload its
			// business types.
			mBack_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}

			});

			String[] arrayString = getResources().getStringArray(R.array.wfstatusMenu);
			// CommonUtil sets the header title from mSelectId and the status menu array and
			// returns the same text, which is kept for the detail screen.
			mWorkFlowTitle = CommonUtil.setWorkFlowTitleStr(mSelectId, mTitleText, arrayString);
			getWorkFlowListData();
			break;
		default:
			break;
		}
	}

	private void getFlowTypeList() {
		// An AsyncTask can run only once, so a new instance is created for each load, and none is
		// created while isRunning reports the previous one as running.
		if (!isRunning(mBusiQueryTask)) {
			mBusiQueryTask = new BusiQueryTask();
			mBusiQueryTask.execute();
		}
	}

	private void getDocListData() {
		// Same single-task guard as getFlowTypeList, for the document query.
		if (!isRunning(mDocQueryTask)) {
			mDocQueryTask = new DocQueryTask();
			mDocQueryTask.execute();
		}
	}

	private void getNoticeListData() {
		// Same single-task guard, for the notice query.
		if (!isRunning(mNoticeQueryTask)) {
			mNoticeQueryTask = new NoticeQueryTask();
			mNoticeQueryTask.execute();
		}
	}

	private void getWorkFlowListData() {
		// Same single-task guard, for the workflow query.
		if (!isRunning(mWorkFlowQueryTask)) {
			mWorkFlowQueryTask = new WorkFlowQueryTask();
			mWorkFlowQueryTask.execute();
		}
	}

	private class NoticeQueryTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			show2Loading(this, Constants.oaActivity);
		}

		@Override
		public Void doInBackground(Void... params) {
			// Runs off the UI thread. A later page (mStart not 1) appends rows mStart to mEnd;
			// otherwise rows 1 to 20 replace the list, which matches the 20-row window that
			// pageDispose uses.
			if (mStart != 1) {
				mNoticeList.addAll(mEngine.getNoticeList(mStart, mEnd));
			} else {
				mNoticeList = mEngine.getNoticeList(1, 20);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			// Results are shown only when checkLoginState returns true; otherwise the views keep
			// their previous content.
			if (checkLoginState()) {
				// A null result counts as zero rows and shows the no-notice hint.
				int item = (mNoticeList == null) ? 0 : mNoticeList.size();
				if (item == 0) {
					mHintView.setVisibility(View.VISIBLE);
					mNoDataText.setText(R.string.no_advertisement);
					mOA_listView.setVisibility(View.GONE);
				} else {
					mHintView.setVisibility(View.GONE);
					mOA_listView.setVisibility(View.VISIBLE);
					// The total from the query that just finished; pageDispose compares it with
					// the loaded count to set up the next window or drop the footer.
					sum = mEngine.getTotalCount();

					pageDispose(item, sum);
				}
				refreshUI();
			}
		}
	}

	private class DocQueryTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			show2Loading(this, Constants.oaActivity);
		}

		@Override
		public Void doInBackground(Void... params) {
			// Same append-or-replace rule as the notice task; the current search option and
			// subject go with every page, so a later page stays within the same filter.
			if (mStart != 1) {
				mDocList.addAll(mEngine.getDocList(docSearchOpt, docSearchSubject, "", "", mStart, mEnd));
			} else {
				mDocList = mEngine.getDocList(docSearchOpt, docSearchSubject, "", "", 1, 20);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			if (checkLoginState()) {
				// Null or empty results show the no-documents hint instead of the list.
				int item = (mDocList == null) ? 0 : mDocList.size();
				if (item == 0) {
					mHintView.setVisibility(View.VISIBLE);
					mNoDataText.setText(R.string.no_documents);
					mOA_listView.setVisibility(View.GONE);
				} else {
					mHintView.setVisibility(View.GONE);
					mOA_listView.setVisibility(View.VISIBLE);
					sum = mEngine.getTotalCount();
					pageDispose(item, sum);
				}
				refreshUI();
			}
		}
	}

	private class WorkFlowQueryTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			show2Loading(this, Constants.oaActivity);
		}

		@Override
		public Void doInBackground(Void... params) {
			// Same append-or-replace rule; each page is limited to the business id read from the
			// intent.
			if (mStart != 1) {
				mWorkFlowList.addAll(mEngine.getStartWorkFlowList(curSelBusiType, mStart, mEnd));
			} else {
				mWorkFlowList = mEngine.getStartWorkFlowList(curSelBusiType, 1, 20);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			if (checkLoginState()) {
				// Null or empty results show the no-workflows hint instead of the list.
				int item = (mWorkFlowList == null) ? 0 : mWorkFlowList.size();
				if (item == 0) {
					mHintView.setVisibility(View.VISIBLE);
					mNoDataText.setText(R.string.no_workflows);
					mOA_listView.setVisibility(View.GONE);
				} else {
					mHintView.setVisibility(View.GONE);
					mOA_listView.setVisibility(View.VISIBLE);
					sum = mEngine.getTotalCount();

					pageDispose(item, sum);
				}
				refreshUI();
			}
		}
	}

	private class BusiQueryTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			show2Loading(this, Constants.oaActivity);
		}

		@Override
		public Void doInBackground(Void... params) {
			// One unpaged call; type is passed through, so 38 and 39 can each get their own
			// business list.
			mFlowTypeList = oaManager.getProcessBuss(type);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			if (checkLoginState()) {
				// An empty result shows the same hint text as the notice list and leaves the
				// adapter unchanged.
				if (mFlowTypeList == null || mFlowTypeList.isEmpty()) {
					mHintView.setVisibility(View.VISIBLE);
					mNoDataText.setText(R.string.no_advertisement);
					mOA_listView.setVisibility(View.GONE);
				} else {
					mHintView.setVisibility(View.GONE);
					mOA_listView.setVisibility(View.VISIBLE);
					// There is no paging here, so the footer is removed before the list is shown.
					initPageData();
					refreshUI();
				}
			}
		}
	}

	private void refreshUI() {
		// The type is set on every refresh because the type-39 click can change it to 40.
		adapter.setType(type);
		switch (type) {
		case 36:
			adapter.setData(mNoticeList);
			break;
		case 37:
			adapter.setData(mDocList);
			break;
		case 40:
			adapter.setData(mWorkFlowList);
			break;
		case 41:
			// Type 41 replaces the shared adapter with a new one bound to mLeavesFlows, and later
			// refreshes use that adapter.
			adapter = new OAAdapter(mContext, type);
			adapter.setData(mLeavesFlows);
			mOA_listView.setAdapter(adapter);
			break;
		case 38:
			adapter.setData(mFlowTypeList);
			break;
		case 39:
			adapter.setData(mFlowTypeList);
			break;
		}
		// Runs for every type, including those with no branch, so the list always redraws from the
		// adapter's current data.
		adapter.notifyDataSetChanged();
	}

	public void cancelTask() {
		// Only a task in the RUNNING state is cancelled and released; a pending or finished task
		// reference is left as it is.
		if (mNoticeQueryTask != null) {
			if (mNoticeQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
				mNoticeQueryTask.cancel(true);
				mNoticeQueryTask = null;
			}
		}

		if (mDocQueryTask != null) {
			if (mDocQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
				mDocQueryTask.cancel(true);
				mDocQueryTask = null;
			}
		}
		if (mWorkFlowQueryTask != null) {
			if (mWorkFlowQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
				mWorkFlowQueryTask.cancel(true);
				mWorkFlowQueryTask = null;
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickLis = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			// Positions index the data lists directly, which holds because this list adds no
			// header views.
			switch (type) {
			case 36:
				Mofang.onEvent((OAListActivity) mContext, "list(1-3-2)");
				Intent intent = new Intent(mContext, OANoticeActivity.class);
				// The notice id travels as url_param; request code 36 lets onActivityResult update
				// the tapped notice, whose position is recorded just below.
				intent.putExtra("url_param", mNoticeList.get(position).getId());
				intent.putExtra("title_param", getResources().getString(R.string.advertisement_content_title));
				intent.putExtra("from_param", 36);
				intent.putExtra("title_name", mNoticeList.get(position).getTitle());
				startActivityForResult(intent, 36);
				setCurSelectIndex(position);
				break;
			case 37:
				Mofang.onEvent((OAListActivity) mContext, "list(1-3-3)");
				Intent docIntent = new Intent(mContext, OAFormDetailActivity.class);
				docIntent.putExtra("item_id", mDocList.get(position).getDocId());
				docIntent.putExtra("param_from", OAFormDetailActivity.FROM_DOC_LIST);
				docIntent.putExtra("pid", mDocList.get(position).getpId());
				// The current search option goes with the document, alongside its doc id and pid.
				docIntent.putExtra(Constants.DOC_QUERY_PARAM[0], docSearchOpt);
				startActivity(docIntent);

				break;

			case 39:
				BaseInfo procStateInfo = mFlowTypeList.get(position);
				// The form code plus 40001000 gives the index for the child screen; for example,
				// form code "5" gives 40001005.
				mSelectId = StringUtil.stringToInteger(procStateInfo.getFormCode()) + 40001000;
				mEngine.setmWorkFlowList(null);
				// Because type is a byte field, putExtra stores a byte, which is what getByteExtra
				// in the child's initData reads back.
				type = 40;
				Intent intent0 = new Intent(mContext, OAListActivity.class);
				intent0.putExtra("OA_TYPE", type);
				intent0.putExtra("selected_bussid", procStateInfo.getId());
				intent0.putExtra("selected_name", procStateInfo.getName());
				intent0.putExtra("selected_index", mSelectId);
				startActivityForResult(intent0, 39);
				break;
			case 40:
				Intent intent1 = new Intent(mContext, OAFormDetailActivity.class);
				// The row position, not a record id, goes as item_id, together with the title
				// built for this list.
				intent1.putExtra("item_id", position);
				intent1.putExtra("selected_name", mWorkFlowTitle);
				intent1.putExtra("param_from", OAFormDetailActivity.FROM_WORK_FLOW_LIST);
				startActivity(intent1);
				break;
			case 38:
				BaseInfo procBaseInfo = mFlowTypeList.get(position);
				// The same form-code offset selects the apply list to open; for example, form code
				// "7" gives 40001007. Codes that match no case do nothing.
				mSelectId = StringUtil.stringToInteger(procBaseInfo.getFormCode()) + 40001000;
				switch (mSelectId) {
				case 40001005:// 请假
					Mofang.onResume((OAListActivity) mContext, "请假列表页面(1-3-4-2)");
					Mofang.onEvent((OAListActivity) mContext, "leave(1-3-4)");
					Intent intent4 = new Intent(mContext, OAApplyListActivity.class);
					intent4.putExtra("selected_bussid", procBaseInfo.getId());
					intent4.putExtra("selected_index", mSelectId);
					// Each matched code opens the apply list with type 41 and the business id and
					// code it needs.
					intent4.putExtra("OA_TYPE", (byte) 41);
					startActivity(intent4);
					break;
				case 40001004:// 出差
					Mofang.onResume((OAListActivity) mContext, "出差列表页面(1-3-4-1)");
					Mofang.onEvent((OAListActivity) mContext, "trip(1-3-4)");
					Intent intent5 = new Intent(mContext, OAApplyListActivity.class);
					intent5.putExtra("selected_bussid", procBaseInfo.getId());
					intent5.putExtra("selected_index", mSelectId);
					intent5.putExtra("OA_TYPE", (byte) 41);
					startActivity(intent5);
					break;
				case 40001000:// 费用
					Mofang.onResume((OAListActivity) mContext, "费用列表页面(1-3-4-3)");
					Mofang.onEvent((OAListActivity) mContext, "expence(1-3-4)");
					Intent intent6 = new Intent(mContext, OAApplyListActivity.class);
					intent6.putExtra("selected_bussid", procBaseInfo.getId());
					intent6.putExtra("selected_index", mSelectId);
					intent6.putExtra("OA_TYPE", (byte) 41);
					startActivity(intent6);
					break;
				case 40001011:// 发文
					Mofang.onResume((OAListActivity) mContext, "发文通用列表页面(1-3-4-6)");
					Mofang.onEvent((OAListActivity) mContext, "doc(1-3-4)");
					Intent intent7 = new Intent(mContext, OAApplyListActivity.class);
					intent7.putExtra("selected_bussid", procBaseInfo.getId());
					intent7.putExtra("selected_index", mSelectId);
					intent7.putExtra("OA_TYPE", (byte) 41);
					startActivity(intent7);
					break;
				case 40001003:// 售后
					Mofang.onResume((OAListActivity) mContext, "售后服务列表页面(1-3-4-7)");
					Mofang.onEvent((OAListActivity) mContext, "sale(1-3-4)");
					Intent intent8 = new Intent(mContext, OAApplyListActivity.class);
					intent8.putExtra("selected_bussid", procBaseInfo.getId());
					intent8.putExtra("selected_index", mSelectId);
					intent8.putExtra("OA_TYPE", (byte) 41);
					startActivity(intent8);
					break;
				case 40001002:// 人事
					Mofang.onResume((OAListActivity) mContext, "人事通用列表页面(1-3-4-5)");
					Mofang.onEvent((OAListActivity) mContext, "hr(1-3-4)");
					Intent intent9 = new Intent(mContext, OAApplyListActivity.class);
					intent9.putExtra("selected_bussid", procBaseInfo.getId());
					intent9.putExtra("selected_index", mSelectId);
					intent9.putExtra("OA_TYPE", (byte) 41);
					startActivity(intent9);
					break;
				case 40001007:// 报销
					Mofang.onResume((OAListActivity) mContext, "报销列表页面(1-3-4-4)");
					Mofang.onEvent((OAListActivity) mContext, "reimbursement(1-3-4)");
					Intent intent10 = new Intent(mContext, OAApplyListActivity.class);
					intent10.putExtra("selected_bussid", procBaseInfo.getId());
					intent10.putExtra("selected_index", mSelectId);
					intent10.putExtra("OA_TYPE", (byte) 41);
					startActivity(intent10);
					break;
				}
				break;

			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing happens unless scrolling has stopped while onScroll last saw the bottom of the
		// list.
		if (mGetMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// With 20 rows plus the footer, mTotalCount is 21 and one footer is subtracted, giving
			// 20; a sum of 45 exceeds that, so the next page loads. Otherwise the footer is
			// removed.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& sum > mTotalCount - mOA_listView.getFooterViewsCount()) {
				mMoreText.setText("");
				mMoreText.setBackgroundResource(R.anim.anim_loading);
				loadData();
			} else {
				if (mMoreLayout != null) {

					mOA_listView.removeFooterView(mMoreLayout);

				}

			}

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reset on every scroll so that the flag reflects only the current visible window.
		mGetMore = false;

		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			mGetMore = true;
		}

		// This count includes footer views, which is why the state handler subtracts
		// getFooterViewsCount.
		mTotalCount = totalItemCount;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 36:
				int position = getCurSelectIndex();
				Notice noticeBean = mNoticeList.get(position);
				// Only a notice whose flag is 0 is changed to 1 and redrawn; any other flag is
				// left alone.
				if (noticeBean.getFlag() == 0L) {
					noticeBean.setFlag(1L);
					mNoticeList.set(position, noticeBean);
					refreshUI();
				}
				break;
			case 37:// 发文査询
				// The advanced search screen returns the option and the subject, and the list
				// reloads from the first page with them.
				docSearchOpt = data.getIntExtra(Constants.DOC_QUERY_PARAM[0], -1);
				docSearchSubject = data.getStringExtra(Constants.DOC_QUERY_PARAM[1]);
				mStart = 1;
				getDocListData();
				break;
			case 39:// 流程查询
				// Restores the type that the click changed to 40, then reloads the business types
				// from the start.
				type = 39;
				mStart = 1;
				getFlowTypeList();
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For the workflow list, Back reports RESULT_OK so that the launching screen reloads,
			// then the normal key handling still runs.
			if (type == 40) {
				setResult(RESULT_OK);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public int getCurSelectIndex() {
		return curSelectIndex;
	}

	public void setCurSelectIndex(int curSelectIndex) {
		this.curSelectIndex = curSelectIndex;
	}

}
