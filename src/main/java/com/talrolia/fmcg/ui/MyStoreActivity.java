/*
 * Screen that lists the user's stores from the local database and filters them with a search box
 * or voice input. Resume, text edits and the clear button all go through loadDataTask, which
 * cancels a running LoadDataTask and starts one that queries the database off the UI thread with
 * the trimmed search text. When the query finishes, mListType picks the target. TYPE_SEARCH fills
 * mSearchList and shows the search list; otherwise the results are sorted into mShopInfoList, or
 * the no-data panel is shown. Text edits strip listed symbols and set mListType before searching,
 * and voice results are joined and passed back into the search box.
 */
package com.talrolia.fmcg.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.fmcg.adapter.MyStoreAdapter;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;
import com.talrolia.fmcg.util.MyStoreRouteSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyStoreActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		AbsListView.OnScrollListener, RecognizerDialogListener {

	/**
	 * Passed to each adapter's setmType and stored in mListType to choose which list a finished
	 * query fills.
	 */
	public static final int TYPE_SHOW_SHOP = 0;
	public static final int TYPE_SEARCH = 1;

	/**
	 * Used as a plain character set, not as a pattern: onTextChanged drops any character found
	 * anywhere in this string, so the brackets and backslashes of the class syntax are removed
	 * from input too.
	 */
	public static final String DIGITS = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

	// View
	private EditText mSearchEdit;
	private ImageView mClearIcon;
	private ListView mMyStoreListView;
	private ListView mSearchListView;
	private LinearLayout mNoShopDataLinear;
	private ImageView mRecordIcon;

	// Data
	private int mListType;
	/**
	 * Fetched lazily on the background thread by getVisitListData.
	 */
	private FmcgDBUtils mDBUtils;
	/**
	 * These lists are never reassigned; each refresh clears and refills them in place, then
	 * notifies the adapter built on them in initView.
	 */
	private List<ShopInfo> mShopInfoList = new ArrayList<ShopInfo>();
	private List<ShopInfo> mSearchList = new ArrayList<ShopInfo>();
	/**
	 * Latest requested task; cancelTask clears this reference only when the task was still
	 * running.
	 */
	private LoadDataTask mLoadDataTask;

	private MyStoreAdapter mSearchAdapter;
	private MyStoreAdapter mStoreAdapter;

	private int sum = 0;
	/**
	 * Stays -1 until the first onScroll, then holds the total row count including any footer.
	 */
	private int mTotalCount = -1;
	/**
	 * True when the last onScroll had the final row on screen.
	 */
	private boolean mGetMore;

	// 分页开始查询位置
	protected int start = 0;
	// 分页结束位置
	protected int end = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume() {
		// 重新进入页面的时候，刷新
		if (mListType == 0) {
			// On the first resume mListType is still 0 (TYPE_SHOW_SHOP), so the full list loads;
			// after a search, the current box text is queried again instead.
			initData();
		} else {
			loadDataTask();
		}
		super.onResume();
		Mofang.onResume(this, "\u6211\u7684\u95e8\u5e97(1-12-2)");
	}

	@Override
	protected void onPause() {
		// Stops a running query so its result is not delivered while the screen is paused;
		// onResume starts a fresh one.
		cancelTask();
		super.onPause();
        Mofang.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**********************************************************************************************
	 * Init
	 **********************************************************************************************/
	private void initView() {

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.fmcg_my_store_layout);
		mSearchEdit = (EditText) findViewById(R.id.fmcg_serach_edittext);
		mSearchEdit.setHint(getResources().getString(R.string.fmcg_shop_search_hint));
		mSearchEdit.addTextChangedListener(this);

		// 清空按钮
		mClearIcon = (ImageView) findViewById(R.id.fmcg_client_clear_btn);
		mClearIcon.setOnClickListener(this);
		// 录音按钮
		mRecordIcon = (ImageView) findViewById(R.id.fmcg_record_btn);
		mRecordIcon.setVisibility(View.VISIBLE);
		mRecordIcon.setOnClickListener(this);

		mMyStoreListView = (ListView) findViewById(R.id.my_store_list);

		// The store list starts with the empty mShopInfoList, which is filled when the first
		// LoadDataTask completes.
		mStoreAdapter = new MyStoreAdapter(this, mShopInfoList);
		mStoreAdapter.setmType(TYPE_SHOW_SHOP);
		mMyStoreListView.setAdapter(mStoreAdapter);

		// 无数据
		mNoShopDataLinear = (LinearLayout) findViewById(R.id.fmcg_no_shop_linear);
		mNoShopDataLinear.setVisibility(View.GONE);

		// 搜索结果列表
		mSearchListView = (ListView) findViewById(R.id.fmcg_search_store_list);
		// Only one of the two lists is visible at a time; cleanSearch and the refresh methods swap
		// them.
		mSearchListView.setVisibility(View.GONE);
		mSearchAdapter = new MyStoreAdapter(mContext, mSearchList);
		mSearchAdapter.setmType(TYPE_SEARCH);
		mSearchListView.setAdapter(mSearchAdapter);
	}

	private void initMoreText() {

		mMoreLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_more, null);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
		mMyStoreListView.addFooterView(mMoreLayout);
	}

	private void initData() {

		mListType = TYPE_SHOW_SHOP;
		loadDataTask();
	}

	private void pageDispose(int item, int sum) {

		addMoreBtn();

		if (sum > item) {
			mStart = item;
			int temp = sum - item;
			if (temp > 20) {
				mEnd = item + 20;
			} else {
				mEnd = item + temp;
			}
			mMoreText.setVisibility(View.VISIBLE);
			mMoreText.setText(R.string.clickMore);
			mMoreText.setBackgroundResource(0);
			mMoreLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					loadDataTask();
				}
			});

		} else {
			removeMoreBtn();
		}
	}

	private void addMoreBtn() {

		// Adds the footer only when no view with id moreText is found in the list, so repeated
		// calls do not stack footers.
		TextView text = (TextView) mMyStoreListView.findViewById(R.id.moreText);
		if (text == null) {
			mMyStoreListView.addFooterView(mMoreLayout);
		}

	}

	private void removeMoreBtn() {

		TextView text = (TextView) mMyStoreListView.findViewById(R.id.moreText);
		if (text != null) {
			mMyStoreListView.removeFooterView(mMoreLayout);
		}
	}

	/**********************************************************************************************
	 * View click
	 **********************************************************************************************/
	@Override
	public void onClick(View v) {

		if (R.id.fmcg_client_clear_btn == v.getId()) {
			// Emptying the box fires onTextChanged, which already switches back to the store list
			// and reloads it; cleanSearch then hides the search list again.
			mSearchEdit.setText("");
			cleanSearch();
		} else if (R.id.fmcg_record_btn == v.getId()) {
			Mofang.onEvent((MyStoreActivity)mContext, "vioce_1_12_2");
			// Recognition results come back through onResults.
			showIatDialog(mSearchEdit);
		}
	}

	/**********************************************************************************************
	 * EditText
	 **********************************************************************************************/
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// 过滤掉特殊字符
		String str = s.toString().trim();
		// Example: typing "a#b" gives tmp "ab", which differs from str, so the box is reset to
		// "ab". That fires this method again, and the second pass finds nothing to strip and runs
		// the search.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			if (DIGITS.indexOf(str.charAt(i)) < 0) {
				sb.append(str.charAt(i));
			}
		}
		String tmp = sb.toString().trim();

		// Both sides are trimmed, so leading or trailing spaces alone never reset the box.
		if (!str.equals(tmp)) {
			mSearchEdit.setText(tmp);
		} else {
			// 将光标移动至尾部
			mSearchEdit.setSelection(s.length());
			// An empty box returns to the full store list and restores the record button in place
			// of the clear button.
			if (0 == s.length()) {
				mListType = TYPE_SHOW_SHOP;
				mClearIcon.setVisibility(View.GONE);
				mRecordIcon.setVisibility(View.VISIBLE);
				cleanSearch();
				loadDataTask();
			} else {
				// Each non-empty change starts a query, and loadDataTask cancels one that is still
				// running.
				mListType = TYPE_SEARCH;
				if (mSearchList != null) {
					mSearchList.clear();
				}
				mClearIcon.setVisibility(View.VISIBLE);
				mRecordIcon.setVisibility(View.GONE);
				loadDataTask();
			}
		}
	}

	/**********************************************************************************************
	 * OnScrollListener
	 **********************************************************************************************/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Example: with the first visible row at 10, 8 rows visible and 18 in total, 10 + 8 == 18,
		// so the final row is on screen.
		mGetMore = false;
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			mGetMore = true;
		}
		mTotalCount = totalItemCount;
	}

	/**********************************************************************************************
	 * Methods
	 **********************************************************************************************/

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mGetMore && scrollState == SCROLL_STATE_IDLE) {
			// Loads more only after scrolling stops at the last row while sum exceeds the rows
			// counted so far, the footer not counted. Otherwise the footer is removed.
			if ((view.getLastVisiblePosition() == view.getCount() - 1) && sum > mTotalCount - mMyStoreListView.getFooterViewsCount()) {
				mMoreText.setText("");
				mMoreText.setBackgroundResource(R.anim.anim_loading);
				// 加载更多数据
				loadDataTask();
			} else {
				if (mMoreLayout != null) {
					mMyStoreListView.removeFooterView(mMoreLayout);
				}
			}
		}
	}

	private void cleanSearch() {

		if (mSearchList != null) {
			mSearchList.clear();
		}
		mSearchListView.setVisibility(View.GONE);
		mMyStoreListView.setVisibility(View.VISIBLE);
	}

	private void loadDataTask() {

		// Only one task runs at a time. A request made while a query is running cancels that
		// query.
		cancelTask();
		// mSearchEdit is set in onCreate, so the empty-string fallback applies only before that.
		mLoadDataTask = new LoadDataTask();
		mLoadDataTask.execute(mSearchEdit != null ? mSearchEdit.getText().toString().trim() : "");
	}

	private void cancelTask() {

		// A task that is still pending or already finished is left as it is. cancel(true) may
		// interrupt the query thread, and a cancelled AsyncTask skips onPostExecute, so its result
		// never reaches the lists.
		if (mLoadDataTask != null && mLoadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
	}

	/**********************************************************************************************
	 * DataUtils
	 **********************************************************************************************/
	private List<ShopInfo> getVisitListData(String search) {

		// Runs on the background thread from doInBackground; the instance is cached in mDBUtils
		// for later calls.
		if (mDBUtils == null) {
			mDBUtils = FmcgDBUtils.getInstance(this);
		}
		// Passes the search text and the id from mEngine.getUser().getVasUserId() to
		// queryCustomer.
		return mDBUtils.queryCustomer(search, mEngine.getUser().getVasUserId());
	}

	private void clearList(List<ShopInfo> list) {

		if (list != null) {
			list.clear();
		}
	}

	/**********************************************************************************************
	 * LoadDataTask
	 **********************************************************************************************/
	private class LoadDataTask extends AsyncTask<String, Void, List<ShopInfo>> {

		/**
		 * Runs off the UI thread, so it reads only its parameter and the database and leaves all
		 * view work to onPostExecute.
		 */
		@Override
		protected List<ShopInfo> doInBackground(String... params) {

			String search = "";
			if (params.length > 0 && params[0] != null) {
				// The search text is read when the task is requested, not when it executes.
				search = params[0];
			}
			return getVisitListData(search);
		}

		/**
		 * Runs on the UI thread, and only for a task that was not cancelled.
		 */
		@Override
		protected void onPostExecute(List<ShopInfo> result) {
			super.onPostExecute(result);

			// The list type is checked on completion; clearing the box mid-query cancels the
			// query.
			if (mListType == TYPE_SEARCH) {
				refreshSearchList(result);
			} else {
				refreshStoreList(result);
			}
		}
	}

	private void refreshSearchList(List<ShopInfo> result) {

		// A null or empty result still shows the search list, now empty; the no-data panel is used
		// only for the store list.
		mSearchListView.setVisibility(View.VISIBLE);
		mMyStoreListView.setVisibility(View.GONE);
		clearList(mSearchList);
		if (result != null && result.size() > 0) {
			mSearchList.addAll(result);
		}
		mSearchAdapter.notifyDataSetChanged();
	}

	private void refreshStoreList(List<ShopInfo> result) {

		mSearchListView.setVisibility(View.GONE);
		mMyStoreListView.setVisibility(View.VISIBLE);
		clearList(mShopInfoList);
		if (result != null && result.size() > 0) {
			// Sorted with MyStoreRouteSort before copying, so the adapter sees the rows in that
			// order.
			Collections.sort(result, new MyStoreRouteSort(this));
			mShopInfoList.addAll(result);
			if (mShopInfoList != null && mShopInfoList.size() > 0) {
				mNoShopDataLinear.setVisibility(View.GONE);
				mMyStoreListView.setVisibility(View.VISIBLE);
				mStoreAdapter.notifyDataSetChanged();
			} else {
				mNoShopDataLinear.setVisibility(View.VISIBLE);
				mMyStoreListView.setVisibility(View.GONE);
			}
		} else {
			// For a null or empty result, the no-data panel replaces the store list.
			mNoShopDataLinear.setVisibility(View.VISIBLE);
			mMyStoreListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}

	/**
	 * Joins the text of every result in order, strips the punctuation and hands the text to
	 * refreshEditAfterRecord with the search box. isLast is not checked, so each callback does
	 * this.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {

		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		String text = builder.toString();

		// Removes full-width commas and full-width full stops.
		if (text.indexOf("，") > -1) {
			text = text.replace("，", "");
		}
		if (text.indexOf("。") > -1) {
			text = text.replace("。", "");
		}

		refreshEditAfterRecord(mSearchEdit, text);
	}
}
