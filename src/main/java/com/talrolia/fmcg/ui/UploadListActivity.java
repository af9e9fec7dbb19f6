/*
 * Lists finished visit flows and pending visit records that still need uploading, and lets the
 * user start, pause, delete or upload them all. Rows are built in a background task from
 * FmcgDBUtils and FmcgEngine, then merged into mUploadList, which backs the adapter. Upload
 * commands go out as broadcasts built by getUploadIntent, and UploadingService is started if it is
 * not already running. Its results come back to three receivers registered in onCreate. Those
 * receivers remove or fail rows, persist state through updateVisitFlowState, start the next
 * waiting row, and close the screen once the list is empty.
 */
package com.talrolia.fmcg.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.Util;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.adapter.UploadAdapter;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.UploadInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.service.UploadingService;
import com.talrolia.fmcg.ui.view.UploadListItemView;
import com.talrolia.fmcg.util.FmcgDBUtils;
import com.talrolia.fmcg.util.UploadSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the adapter's row-control listener, so each row's start, pause and delete buttons call
 * back with the row's position in mUploadList.
 */
public class UploadListActivity extends BaseActivity implements
		UploadListItemView.OnUploadControlListener, View.OnClickListener {
	public static final String WORKRECIVE = "workrecive";
	private Button mBtnBack;
	private Button mUploadAll;
	private UploadAllAsyncTask mUploadAllAsync;
	private ListView mListView;
	private List<UploadInfo> mUploadList;
	private UploadAdapter mUploadAdapter;
	/**
	 * Size added to every row's displayed size: visit-flow rows show their package size plus this,
	 * and pending visit rows show only this value.
	 */
	public static final double packageSize = 0.01;
	private FmcgDBUtils mFmcgDBUtils;
	private LoadUploadDataTask mLoadUploadData;
	/**
	 * Filled by LoadUploadDataTask off the UI thread, then copied into mUploadList on the UI
	 * thread.
	 */
	private List<UploadInfo> mLoadedList;
	private FmcgEngine mEngine;
	public static boolean isUploadBack = false;

	// 上传提示信息
	public static final String RECORDID_IS_NULL = "recordId_is_null";
	public static final String SYSTEM_ERROR = "system_error";
	public static final String PARMETER_ERROR = "parmeter_error";
	public static final String ISEND = "isEnd";

	// 广播关闭Receiver
	private UnRegisterListener mUnRegisterListener;
	/**
	 * Each registered listener is told to unregister its receiver in onDestroy, after which this
	 * list is set to null.
	 */
	private List<UnRegisterListener> unRegisterListenerList = new ArrayList<UnRegisterListener>();

	public void setUnRegisterListener(UnRegisterListener mUnRegisterListener) {
		unRegisterListenerList.add(mUnRegisterListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fmcg_upload_layout);
		// Receivers are registered before any data loads, so results broadcast by the service are
		// handled as soon as rows exist.
		registerReceiver();
		mUploadList = new ArrayList<UploadInfo>();
		initView();
		initData();

		// Relies on the service's static mIsStart flag to avoid starting UploadingService a second
		// time.
		if (!UploadingService.mIsStart) {
			Intent intent = new Intent();
			intent.setClass(this, UploadingService.class);
			startService(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout ll = (LinearLayout) findViewById(R.id.fmcg_upload);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.fmcg_upload_head);
		TextView titleText = (TextView) findViewById(R.id.fmcg_upload_tv_title);
		// setUIType() picks one of three colour themes for the background, header, back button and
		// title; any other value leaves the layout's own styling.
		switch (setUIType()) {
		case 0:
			ll.setBackgroundResource(R.drawable.main_bg);
			rl.setBackgroundResource(R.drawable.top);
			mBtnBack.setBackgroundResource(R.drawable.fanhui_btn);
			mBtnBack.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			ll.setBackgroundResource(R.drawable.main_bg_white);
			rl.setBackgroundResource(R.drawable.top_white);
			mBtnBack.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBtnBack.setTextColor(getResources().getColor(R.color.black));
			titleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			ll.setBackgroundResource(R.drawable.main_bg_blue);
			rl.setBackgroundResource(R.drawable.top_blue);
			mBtnBack.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBtnBack.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 关闭接收服务状态的Receiver
		if (CommonUtil.isNotEmpty(unRegisterListenerList)) {
			for (UnRegisterListener litener : unRegisterListenerList) {
				if (litener != null) {
					litener.unRegisterReceiver();
				}
			}
		}
		unRegisterListenerList.clear();
		unRegisterListenerList = null;
		unRegisterReceiver();
		super.onDestroy();
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.fmcg_upload_btn_back);
		mBtnBack.setOnClickListener(this);
		mUploadAll = (Button) findViewById(R.id.fmcg_upload_btn_all);
		mUploadAll.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.fmcg_upload_list);
		// The adapter holds mUploadList itself, so later changes to the list show after
		// notifyDataSetChanged.
		mUploadAdapter = new UploadAdapter(this, mUploadList, this);
		mListView.setAdapter(mUploadAdapter);
	}

	private void initData() {
		if (mFmcgDBUtils == null) {
			mFmcgDBUtils = new FmcgDBUtils(this);
		}
		mEngine = FmcgEngine.getInstance(mContext);
		loadUploadData();
	}

	/**
	 * 初始化准备上传的流程状态
	 */
	private void loadVisitFlowInfo() {
		List<VisitFlowInfo> visitlist = mFmcgDBUtils
				.getVisitFlowInfoList(Constants.userId);
		if (visitlist != null) {
			for (int i = 0; i < visitlist.size(); i++) {
				UploadInfo info = new UploadInfo();
				VisitFlowInfo flowInfo = visitlist.get(i);
				// Flows whose completion value is 0 are skipped, so only completed flows are
				// offered for upload.
				int isComplete = flowInfo.isComplete();
				if (isComplete == 0) {
					continue;
				}
				info.setRecordId(flowInfo.getRecordId());
				info.setPlanId(flowInfo.getPlanId());
				info.setPackageCount(mEngine.getPackageCount(flowInfo));
				// For example, a package size of 1.50 gives 1.50 + 0.01 = 1.51, which is passed to
				// Util.getCustomDouble with 2.
				double size = mEngine.getPackageSize(flowInfo.getRecordId())
						+ packageSize;
				info.setSize(Util.getCustomDouble(2, size));
				// The uploaded size already stored for the flow becomes the row's progress, so a
				// paused upload shows how far it got.
				info.setProgress(flowInfo.getUploadedSize());
				ShopInfo shopInfo = mFmcgDBUtils.getShopInfoById(flowInfo
						.getCustomerId());
				if (shopInfo != null) {
					info.setShopName(shopInfo.getShopName());
				} else {
					info.setShopName(getResources().getString(
							R.string.fmcg_unknown_shop));
				}
				info.setUpdateTime(flowInfo.getUpdateTime());
				info.setUploadState(flowInfo.getUploadState());
				mLoadedList.add(info);
			}
		}
	}

	/**
	 * 加载待上传的拜访信息
	 */
	private void loadVisitInfo() {
		List<VisitInfo> visitList = mFmcgDBUtils
				.selectUploadVisitInfos(Constants.userId);
		mEngine.getVisitInfos(Constants.userId);
		if (visitList != null && visitList.size() > 0) {
			for (int i = 0; i < visitList.size(); i++) {
				UploadInfo info = new UploadInfo();
				VisitInfo visitInfo = visitList.get(i);
				// A record id of 0 makes getUploadIntent send this row through the plan-and-shop
				// branch ("fail_catalogs") instead of the record branch.
				info.setRecordId(0);
				info.setPlanId(visitInfo.getPlanId());
				info.setUpdateTime(visitInfo.getExecuteTime());
				info.setShopInfoId(visitInfo.getCustomerId());
				info.setSize(Util.getCustomDouble(2, packageSize));
				if (visitInfo.getShopInfo() != null) {
					info.setShopName(visitInfo.getShopInfo().getShopName());
				} else {
					info.setShopName(getResources().getString(
							R.string.fmcg_unknown_shop));
				}
				mLoadedList.add(info);
			}
		}
	}

	/**
	 * Returns true as soon as one row is paused, not yet uploaded, or failed, the states "upload
	 * all" can act on; it returns false for an empty or null list.
	 */
	private boolean getEnable() {
		boolean result = false;
		if (mUploadList != null) {
			for (int i = 0; i < mUploadList.size(); i++) {
				UploadInfo info = mUploadList.get(i);
				int state = info.getUploadState();
				if (state == UploadListItemView.PAUSE_UPLOAD_STATE
						|| state == UploadListItemView.UN_UPLOAD_STATE
						|| state == UploadListItemView.FAIL_UPLOAD_STATE) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private void registerReceiver() {
		registerReceiver(mUploadRecordCataloge, new IntentFilter(
				"record_catalogs"));
		registerReceiver(mUploadFailCataloge, new IntentFilter(
				"fail_catalogs"));
		registerReceiver(mHasRecordReceiver, new IntentFilter(
				"have_tour"));
		// One receiver serves the four error actions and "have_tour", and tells them apart by
		// intent action.
		registerReceiver(mHasRecordReceiver, new IntentFilter(SYSTEM_ERROR));
		registerReceiver(mHasRecordReceiver, new IntentFilter(PARMETER_ERROR));
		registerReceiver(mHasRecordReceiver, new IntentFilter(RECORDID_IS_NULL));
		registerReceiver(mHasRecordReceiver, new IntentFilter(ISEND));
	}

	private void unRegisterReceiver() {
		unregisterReceiver(mUploadRecordCataloge);
		unregisterReceiver(mUploadFailCataloge);
		unregisterReceiver(mHasRecordReceiver);
	}

	/**
	 * Handles results for rows that have a record id. A reply with "state_key" true removes the
	 * matching row and its saved route time. A false reply marks the row failed and saves that
	 * state.
	 */
	private BroadcastReceiver mUploadRecordCataloge = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent == null) || (mUploadList == null)) {
				return;
			}
			long recordId = intent.getLongExtra("id_key", -1);
			boolean started = false;
			boolean isResult = intent.getBooleanExtra("state_key",
					false);
			for (int i = 0; i < mUploadList.size(); i++) {
				UploadInfo info = mUploadList.get(i);
				if (recordId == info.getRecordId()) {
					if (isResult) {
						mUploadList.remove(i);
						if (WorkActivity.mSystemClock.containsKey(recordId)) {
							WorkActivity.mSystemClock.remove(Long.valueOf(recordId));
						}
					} else {
						info.setUploadState(UploadListItemView.FAIL_UPLOAD_STATE);
						updateVisitFlowState(info);
					}
				} else {
					// While scanning the other rows, only the first waiting row is started, so
					// each finished upload frees one slot for one queued row.
					if (!started && UploadListItemView.WAITING_UPLOAD_STATE == info.getUploadState()) {
						onStartUpload(i);
						started = true;
					}
				}
			}
			mUploadAdapter.notifyDataSetChanged();
			// An empty list means nothing is left to upload, so the screen closes.
			if (mUploadList.size() == 0) {
				finish();
			}
		}
	};
	/**
	 * Handles results for pending visit rows, matching the reply's "id_key" against the row's shop
	 * info id rather than a record id.
	 */
	private BroadcastReceiver mUploadFailCataloge = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent == null) || (mUploadList == null)) {
				return;
			}
			long ptId = intent.getLongExtra("id_key", -1);
			boolean started = false;
			boolean isResult = intent.getBooleanExtra("state_key",
					false);
			for (int i = 0; i < mUploadList.size(); i++) {
				UploadInfo info = mUploadList.get(i);
				if (ptId == info.getShopInfoId()) {
					if (isResult) {
						mUploadList.remove(i);
					} else {
						info.setUploadState(UploadListItemView.FAIL_UPLOAD_STATE);
						updateVisitFlowState(info);
					}
				} else {
					if (!started && UploadListItemView.WAITING_UPLOAD_STATE == info.getUploadState()) {
						onStartUpload(i);
						started = true;
					}
				}
			}
			mUploadAdapter.notifyDataSetChanged();
			if (mUploadList.size() == 0) {
				// After the last row is done, the engine's visit infos are updated before the
				// screen closes.
				mEngine.setVisitInfos();
				finish();
			}
		}
	};

	private void saveUploadData() {

	}

	private class LoadUploadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			show2Loading(this, mContext);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A fresh list each run keeps rows from an earlier load from being added twice.
			mLoadedList = new ArrayList<UploadInfo>();
			loadVisitFlowInfo();
			loadVisitInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			close2Loading();
			if (mUploadList != null) {
				// New rows are appended to whatever mUploadList already holds, and the whole list
				// is reordered with UploadSort.
				mUploadList.addAll(mLoadedList);
				Collections.sort(mUploadList, new UploadSort());
			}
			mUploadAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onPauseUpload(int position) {
		// A position past the end of the list is ignored, because the list can shrink after the
		// adapter reported the position.
		if (mUploadList == null || mUploadList.size() <= position) {
			return;
		}
		UploadInfo info = mUploadList.get(position);
		Intent intent = getUploadIntent(info.getRecordId(), info.getPlanId(),
				info.getShopInfoId());
		intent.setAction("upload_pause");
		sendBroadcast(intent);
		mUploadAdapter.notifyDataSetChanged();
		// Pausing always leaves at least one paused row, so "upload all" is enabled again without
		// calling getEnable.
		mUploadAll.setEnabled(true);
		updateVisitFlowState(info);
	}

	@Override
	public void onDeleteUpload(int position) {
		if (mUploadList == null || mUploadList.size() <= position) {
			return;
		}
		UploadInfo info = mUploadList.get(position);
		Intent intent = getUploadIntent(info.getRecordId(), info.getPlanId(),
				info.getShopInfoId());
		intent.setAction("upload_delete");
		sendBroadcast(intent);
		// 取消上传，去除掉保存的线路执行时间
		if (WorkActivity.mSystemClock.containsKey(info.getRecordId())) {
			WorkActivity.mSystemClock.remove(Long.valueOf(info.getRecordId()));
		}
		mUploadList.remove(position);
		mUploadAdapter.notifyDataSetChanged();
		mUploadAll.setEnabled(getEnable());
	}

	@Override
	public void onStartUpload(int position) {
		if (mUploadList == null || mUploadList.size() <= position) {
			return;
		}
		UploadInfo info = mUploadList.get(position);
		Intent intent = getUploadIntent(info.getRecordId(), info.getPlanId(),
				info.getShopInfoId());
		intent.setAction("upload_start");
		sendBroadcast(intent);
		mUploadAdapter.notifyDataSetChanged();
		mUploadAll.setEnabled(getEnable());
		updateVisitFlowState(info);
	}

	/**
	 * Rows with a positive record id are addressed by record id in "record_catalogs". Other rows
	 * send plan id and shop id in "fail_catalogs", and the result comes back under the same
	 * action.
	 */
	private Intent getUploadIntent(long recordId, long planId, long shopId) {
		Intent intent = new Intent();
		Log.v("tag", "recordId:" + recordId + " planId:" + planId);
		if (recordId > 0) {
			intent.putExtra("id_key", recordId);
			intent.putExtra("cataloge_key", "record_catalogs");
		} else {
			intent.putExtra("id_key", planId);
			intent.putExtra("shop_id_key", shopId);
			intent.putExtra("cataloge_key", "fail_catalogs");
		}
		return intent;
	}
	
	/**
	 * 保存流程状态
	 * 
	 * @param info
	 */
	private void updateVisitFlowState(UploadInfo info) {
		if (mFmcgDBUtils == null) {
			mFmcgDBUtils = new FmcgDBUtils(this);
		}
		mFmcgDBUtils.saveVisitFlowState(info);
	}
		
	@Override
	public void onClick(View v) {
		if (R.id.fmcg_upload_btn_back == v.getId()) {
			Intent intent=new Intent(this, XunDianActivity.class);
			intent.putExtra("isUpload", false);
			startActivity(intent);
		} else if (R.id.fmcg_upload_btn_all == v.getId()) {
			// Without a network connection, only a toast is shown and no row changes state.
			if (!HttpUtil.isNetWorkConnected(mContext)) {
				Toast.makeText(mContext, R.string.network_disconnected,
						Toast.LENGTH_SHORT).show();
			} else {
				uploadAll();
			}
		}
	}

	private void uploadAll() {
		// Ignores the tap while an earlier "upload all" task is still running.
		if (!isRunning(mUploadAllAsync)) {
			mUploadAllAsync = new UploadAllAsyncTask();
			mUploadAllAsync.execute();
		}
	}

	private class UploadAllAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Positions of rows switched to uploading in doInBackground; onPostExecute sends a start
		 * broadcast for each. The array stays null when five or more rows are already uploading.
		 */
		private int position[];

		@Override
		protected Void doInBackground(Void... params) {
			if (mUploadList == null || mUploadList.size() <= 0) {
				return null;
			}
			int count = 0;
			for (int i = 0; i < mUploadList.size(); i++) {
				UploadInfo info = mUploadList.get(i);
				if (info.getUploadState() == UploadListItemView.UPLOADING_STATE) {
					count++;
				}
			}
			// At most five rows upload at once. For example, with 7 rows and 2 uploading, the
			// array gets 5 − 2 = 3 slots. With 3 rows and 1 uploading, it gets 3 − 1 = 2.
			if (count >= mUploadList.size() || count >= 5) {
				//已经都上传
			} else {
				if(mUploadList.size() < 5){
					position = new int[mUploadList.size() - count];
				}else{
					position = new int[5 - count];
				}
			}
			int index = 0;
			for (int i = 0; i < mUploadList.size()
					&& count < mUploadList.size(); i++) {
				UploadInfo info = mUploadList.get(i);
				if (info.getUploadState() == UploadListItemView.UPLOADING_STATE) {
					continue;
				}
				// Once the five-row limit is reached, the remaining rows are marked waiting. The
				// result receivers start them one at a time as earlier uploads finish.
				if (count >= 5) {
					info.setUploadState(UploadListItemView.WAITING_UPLOAD_STATE);
				} else {
					info.setUploadState(UploadListItemView.UPLOADING_STATE);
					position[index] = i;
					count++;
					index++;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (position != null && position.length > 0) {
				for (int i = 0; i < position.length; i++) {
					onStartUpload(position[i]);
				}
				// The button stays disabled until a pause re-enables it, or a delete or start
				// finds a row that can be uploaded.
				mUploadAll.setEnabled(false);
			}
		}

	}

	private void loadUploadData() {
		// A new load starts only if no load task is running, so two tasks never fill mLoadedList
		// at the same time.
		if (mLoadUploadData == null
				|| mLoadUploadData.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadUploadData = new LoadUploadDataTask();
			mLoadUploadData.execute();
		}
	}

	/**
	 * Shows a message for a row that hit a server-side refusal or error, then marks that row
	 * failed. The row is found by comparing "id_key" with its record id, and broadcasts that match
	 * no row are ignored.
	 */
	private BroadcastReceiver mHasRecordReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent == null) || (mUploadList == null)) {
				return;
			}
			String action = intent.getAction();
			long planId = intent.getLongExtra("id_key", -1);

			int i=0;
			UploadInfo uploadInfo=null;
			for ( i= 0; i < mUploadList.size(); i++) {
				if (planId==mUploadList.get(i).getRecordId()) {
					uploadInfo=mUploadList.get(i);
					break;
				}
			}
			
			if (uploadInfo != null) {
				if ("have_tour".equals(action)) {
					String showText = uploadInfo.getShopName() + ": "
							+ getString(R.string.fmcg_have_record_msg);
					showToast(showText, UploadListActivity.this);
				}else if(SYSTEM_ERROR.equals(action)){
					showToast(getString(R.string.system_error), UploadListActivity.this);
				}else if(PARMETER_ERROR.equals(action)){
					showToast(getString(R.string.up_fail), UploadListActivity.this);
				}else if(RECORDID_IS_NULL.equals(action)){
					showToast(getString(R.string.up_fail), UploadListActivity.this);
				}else if(ISEND.equals(action)){
					showToast(getString(R.string.is_end_visited), UploadListActivity.this);
				}
				else {
					showToast(getString(R.string.up_fail), UploadListActivity.this);
				}
				// Every row with the same record id is checked, but it is the first match found
				// above whose state is set to failed and saved.
				for (i = 0; i < mUploadList.size(); i++) {
					UploadInfo info = mUploadList.get(i);
					if (planId == info.getRecordId()) {
						uploadInfo.setUploadState(UploadListItemView.FAIL_UPLOAD_STATE);
						updateVisitFlowState(uploadInfo);
					}
				}
				mUploadAdapter.notifyDataSetChanged();
			}
		}
	};
	
}
