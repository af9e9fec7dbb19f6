/*
 * Shows a paged, searchable list of added shops fetched through the shop info manager, with
 * pull-to-refresh, load-more and voice input for the search box. Every search, refresh or page
 * request starts a LoadSearchDataTask that queries with the inherited mStart/mEnd range and the
 * current search text. Its onPostExecute merges the page into resultList, and pageDispose then
 * moves the range forward by up to 20 rows and shows or hides the load-more footer. The shared
 * refreshType field tells onPostExecute which list widget state to finish. A broadcast with action
 * "101" resets paging and reloads, and the receiver registered in initData is released in
 * onDestroy.
 */
package com.talrolia.fmcg.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.widget.PullToRefreshListView;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.adapter.AddedShopHistoryAdapter;
import com.talrolia.fmcg.manager.ShopInfoManager;
import com.talrolia.fmcg.model.ShopInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: AddedShopHistoryActivity.java
 * @Description: 已添加门店
 * 
 */
public class AddedShopHistoryActivity extends BaseActivity implements RecognizerDialogListener  {

	/**
	 * A broadcast reloads the list only when its "DefultTab" extra equals this value, ignoring
	 * case.
	 */
	private String TAG_ADDSHOPLIST = "list";
	
	private ShopInfoManager shopInfoMge = null;
	private PullToRefreshListView historyListView = null;
	private AddedShopHistoryAdapter historyAdapter = null;

	/**
	 * Rows shown so far across pages; pageClear empties it but keeps the same list object.
	 */
	private List<ShopInfo> resultList = null;

	private EditText searchEdit = null;
	private ImageView searchClearImg = null;
	private ImageView searchRecordImg = null;
	private Button searchBtn = null;

	private LinearLayout noDataLay = null;
	private TextView noDataText = null;
	private ImageView noDataImage = null;

	/**
	 * Total record count, read from the first row of the latest result.
	 */
	private int recordSum = 0;

	/**
	 * Values for refreshType; any other value, such as 0 for a plain search, leaves the list
	 * widget's refresh state untouched.
	 */
	private final static int REFRESH_TYPE_ONMORE = 1;
	private final static int REFRESH_TYPE_ONPULL = 2;
	// 0，搜索加载,1,更多加载，2，下拉刷新，用于多个线程共用一个ASYNTASK
	private int refreshType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager must be set before initData, because initData can start the first load.
		shopInfoMge = FmcgEngine.getInstance(this).getInstShopInfoManager();
		
		// initView must run first, since initData uses the list view and search views it looks up.
		initView();
		initData();
	}

	private void initData() {
		// 初始化分页起始索引
		mStart = 1;

		historyAdapter = new AddedShopHistoryAdapter(mContext);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnRefreshListener(pullRefreshListener);// 下拉刷新
		historyListView.setOnLoadMoreListener(onLoadListener);// 更多加载
		
		registerBoradcastReceiver();//注册广播
		
		// When offline at start, initHintView(true) shows the offline hint and nothing is loaded.
		if (!HttpUtil.isNetWorkConnected(mContext)) {// 无网络连接
			initHintView(true);
		} else {
			loadData("");
		}

	}
	
	/**
	 * Each call runs a new task; shopName is passed to findShopHistoryByName, and "" loads without
	 * a name filter.
	 */
	private void loadData(String shopName) {
		LoadSearchDataTask lsd = new LoadSearchDataTask();
		lsd.execute(shopName);
	}

	private void initView() {

		setContentView(R.layout.fmcg_added_shoplist);

		historyListView = (PullToRefreshListView) findViewById(R.id.fmcg_shophistory_list);

		searchEdit = (EditText) findViewById(R.id.serach_edittext);
		searchEdit.setHint(getResources().getString(R.string.fmcg_check_shopname_label));
		searchClearImg = (ImageView) findViewById(R.id.client_clear_btn);
		searchRecordImg = (ImageView) findViewById(R.id.voice_btn);
		searchBtn = (Button) findViewById(R.id.search_btn);

		noDataLay = (LinearLayout) findViewById(R.id.hint_layout);
		noDataText = (TextView) findViewById(R.id.tv_hint);
		noDataImage = (ImageView) findViewById(R.id.im_hint);

		// 设置监听
		searchBtn.setOnClickListener(btnOnClickListener);
		searchClearImg.setOnClickListener(btnOnClickListener);
		searchRecordImg.setOnClickListener(btnOnClickListener);
		searchEdit.addTextChangedListener(searchEditWatcher);
		
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The receiver listens only for this action and is unregistered in onDestroy.
		myIntentFilter.addAction("101");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}


	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "已添加门店(1-12-3-2)");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * @Description 接收确认处理发送返回的广播
	 * 
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching tab resets paging and reloads as a plain search with the current box
			// text.
			String defultTab = intent.getStringExtra("DefultTab");
			if (TAG_ADDSHOPLIST.equalsIgnoreCase(defultTab)) {
				pageClear();
				if (!HttpUtil.isNetWorkConnected(mContext)) {// 无网络连接
					initHintView(true);
				} else {
					refreshType = 0;
					loadData(searchEdit.getText().toString());
				}
			}
		}
	};

	/**
	 * item is the number of rows shown and sum is the total. Example: sum 45, item 20 gives mStart
	 * 21, mEnd 40; item 40 gives mStart 41, mEnd 45; item 45 removes the footer.
	 */
	private void pageDispose(int item, int sum) {
		historyAdapter.setData(resultList);
		historyAdapter.notifyDataSetChanged();
		if (sum > item) {
			mStart = item + 1;
			mEnd = sum - item > 20 ? item + 20 : sum;
			historyListView.addFooterView();// 加载更多
		} else {
			historyListView.removeFooterView();
		}
	}


		
	
	// 初始化提示信息的显示控件
	private void initHintView(boolean isConnect) {
		// true shows the offline text and icon, false shows the no-results text; either way the
		// list is hidden.
		noDataLay.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		if (!isConnect) {
			noDataText.setText(getResources().getString(R.string.fmcg_shopinfo_findfail_prompt));
			noDataImage.setBackgroundResource(R.drawable.icn_nodata);
		} else {// 没有连接网络
			noDataText.setText(getResources().getString(R.string.offline_hint));
			noDataImage.setBackgroundResource(R.drawable.icn_offline);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver that initData registered when the activity was created.
		pageClear();
		unregisterReceiver(mBroadcastReceiver);
	}

	// 清除全局变量
	private void pageClear() {
		// Restores the first-page range, rows 1 to 20.
		recordSum = 0;
		mStart = 1;
		mEnd = 20;
		if (resultList != null) {
			resultList.clear();
		}
	}

	/**
	 * 监听事件
	 * */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.client_clear_btn:
				// Clears the box and reloads unfiltered, with no network check, and keeps the last
				// refreshType.
				pageClear();
				searchEdit.setText("");
				loadData("");
				break;
			case R.id.search_btn:
				pageClear();
				if (!HttpUtil.isNetWorkConnected(mContext)) {// 无网络连接
					initHintView(true);
				} else {
					refreshType = 0;
					loadData(searchEdit.getText().toString());
				}
				break;
			case R.id.voice_btn:
				// The recognized speech comes back through onResults.
				showIatDialog(getParent(),searchEdit);
				break;
			}
		}
	};

	/** 上拉加载监听 */
	private PullToRefreshListView.IOnLoadMoreListener onLoadListener = new PullToRefreshListView.IOnLoadMoreListener() {
		@Override
		public void OnLoadMore() {
			// Loads the range that pageDispose already moved forward after the previous page.
			refreshType = REFRESH_TYPE_ONMORE;
			loadData(searchEdit.getText().toString());
		}
	};

	/** 下拉刷新监听 */
	private PullToRefreshListView.OnRefreshListener pullRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The header is marked finished with a timestamp before the reload; onPostExecute
			// calls onRefreshComplete again.
			historyListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			refreshType = REFRESH_TYPE_ONPULL;
			// A pull always starts again from the first page.
			pageClear();
			loadData(searchEdit.getText().toString());
		}

	};

	/**
	 * 搜索框 监听
	 * */
	private TextWatcher searchEditWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String beginStr = s.toString();
			// Shows the clear icon while the box has text and the voice icon when it is empty.
			if (beginStr != null && beginStr.length() > 0) {
				searchRecordImg.setVisibility(View.GONE);
				searchClearImg.setVisibility(View.VISIBLE);
			} else {
				searchRecordImg.setVisibility(View.VISIBLE);
				searchClearImg.setVisibility(View.GONE);
			}
		}
	};

	/** 查询任务 */
	private class LoadSearchDataTask extends AsyncTask<String, Void, List<ShopInfo>> {

		@Override
		protected void onPreExecute() {
			// This loading indicator is closed in onPostExecute.
			show2Loading(this, getParent());
		}

		@Override
		protected List<ShopInfo> doInBackground(String... params) {
			// Runs off the UI thread and reads mStart/mEnd when it starts, so the range must be
			// set before execute.
			return shopInfoMge.findShopHistoryByName(params[0], mStart, mEnd);
		}

		@Override
		protected void onPostExecute(List<ShopInfo> result) {
			super.onPostExecute(result);
			close2Loading();
			// 更新界面上的刷新状态
			switch (refreshType) {
			case REFRESH_TYPE_ONMORE:
				historyListView.onLoadMoreComplete(false);
				break;
			case REFRESH_TYPE_ONPULL:
				historyListView.onRefreshComplete();
				break;
			}

			// A failed login check, or a null or empty result, shows a hint: the offline hint when
			// there is no network, otherwise no results.
			if (!checkLoginState() || result == null || result.size() == 0) {
				initHintView(!HttpUtil.isNetWorkConnected(mContext));
			} else {
				recordSum = result.get(0).getRecordSum();
				// Example with recordSum 45: the first page is copied into a new list and later
				// pages are appended to it. With 20 or fewer records, the result replaces the list
				// as the only page.
				if (resultList == null && recordSum > 20) {
					resultList = new ArrayList<ShopInfo>(result);
				} else if (recordSum <= 20) {
					resultList = result;
				} else {
					resultList.addAll(result);
				}
				// 加载数据库信息到View
				noDataLay.setVisibility(View.GONE);
				historyListView.setVisibility(View.VISIBLE);
				// Passes the rows shown and the total so the next range and the footer can be
				// worked out.
				pageDispose(resultList.size(), recordSum);
			}

		}

	}

	/**
	 * 处理搜索语音返回文字
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the recognized fragments and removes the full-width comma and full stop.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		String text = builder.toString();
		if (text.indexOf("，") > -1) {
			text = text.replace("，", "");
		}
		if (text.indexOf("。") > -1) {
			text = text.replace("。", "");
		}
		
		// Only fills the search box; the user still starts the search with the button.
		refreshEditAfterRecord(searchEdit, text);
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}


}
