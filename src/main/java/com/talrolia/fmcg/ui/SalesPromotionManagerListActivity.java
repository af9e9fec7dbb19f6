/*
 * Shows the promotions for one customer and record so the user can open each one and then save
 * them all. onCreate builds the views and starts a background load; LoadDataTask reads the rows
 * with FmcgDBUtils and copies them into mListPromotionsInfo on the main thread. That list is the
 * shared state: the adapter reads it, item clicks pick from it, and Save writes it back through
 * updatePromotionsCompleteTable. Leaving through the Back key or the back button needs a
 * confirmation, and leaving that way sets no result.
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.adapter.PromotionAdapter;
import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销管理
 */
public class SalesPromotionManagerListActivity extends BaseActivity {
	private ListView mListView;
	private Button mBack_btn;
	private Button mCommpent_btn;
	private FmcgEngine mFmcgEngine;
	private PromotionAdapter mPromotionAdapter;
	private FmcgDBUtils mFmcgDBUtils;
	private List<PromotionsInfo> mListPromotionsInfo;
	private TextView mNodata_tv;
	private LinearLayout mList_layout;
	private LinearLayout mNodataLinearLayout;
	private LoadDataTask mLoadDataTask;
	private PromotionsInfo mInfo;
	/**
	 * Plan, record and customer ids from the launching intent, or -1 when an extra is missing; the
	 * item click passes all three on to the details screen.
	 */
	private long mPlanId;
	private long mRecordId;
	private long mCustomerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		cancelTask();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Right after onCreate the first task already exists, so nothing loads twice. The field is
		// null only after onPause cancelled a running load, and then the load is restarted here. A
		// load that finished before the pause is not repeated.
		if (mLoadDataTask == null) {
			loadData();
		}
		setUI(this);
		// 根据界面风格设置返回按钮
		switch (setUIType()) {
			case 0:
				mBack_btn.setBackgroundResource(R.drawable.fanhui_btn);
				mBack_btn.setTextColor(getResources().getColor(R.color.white));
				break;
			case 1:
				mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_white);
				mBack_btn.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_blue);
				mBack_btn.setTextColor(getResources().getColor(R.color.white));
				break;
			default:
				break;
		}
	}

	private void initData() {
		mListPromotionsInfo = new ArrayList<PromotionsInfo>();
		mFmcgEngine = FmcgEngine.getInstance(mContext);
		mFmcgDBUtils = FmcgDBUtils.getInstance(mContext);
		mPlanId = getIntent().getLongExtra("param_plan_id", -1L);
		mRecordId = getIntent().getLongExtra("param_record_id", -1L);
		mCustomerId = getIntent().getLongExtra("param_customer_id", -1L);
		loadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key goes through the same confirmation as the back button, and returning true
		// stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openOutDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void openOutDialog() {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.fmcg_quitedit)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}

						})
				.setNegativeButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}

	private void initView() {
		setContentView(R.layout.fmcg_promotion_listview);
		mListView = (ListView) findViewById(R.id.fmcg_sale_list_view);
		mList_layout = (LinearLayout) findViewById(R.id.fmcg_sale_list_layout);
		mListView.setOnItemClickListener(itemClick);
		mBack_btn = (Button) findViewById(R.id.back_btn);
		ImageButton imgbtn = (ImageButton) findViewById(R.id.down_btn);
		imgbtn.setVisibility(View.GONE);
		mCommpent_btn = (Button) findViewById(R.id.attendance_btn);
		mCommpent_btn.setVisibility(View.VISIBLE);
		mCommpent_btn.setBackgroundResource(R.drawable.fmcg_btn_finish);
		// Negative vertical padding makes the save button shorter than its background normally
		// allows.
		mCommpent_btn.setPadding(15, -5, 15, -5);
		mCommpent_btn.setText(R.string.save_btn);
		TextView tv = (TextView) findViewById(R.id.chat_name);
		tv.setText(R.string.fmcg_sales_promotion);
		mNodataLinearLayout = (LinearLayout) findViewById(R.id.fmcg_nodata_layout);
		mNodata_tv = (TextView) findViewById(R.id.tv_hint);
		mBack_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOutDialog();
			}
		});

		// 保存
		mCommpent_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is created in initData, so the save runs whenever this button can be
				// pressed. The id it returns goes back to the caller as "parma_pormotions_Id" with
				// RESULT_OK.
				long mPromotionId = 0;
				if(mListPromotionsInfo != null){
					mPromotionId = mFmcgDBUtils.updatePromotionsCompleteTable(
							mListPromotionsInfo,mRecordId, String.valueOf(Constants.userId));
				}
				Intent intent = new Intent();
				intent.putExtra("parma_pormotions_Id", mPromotionId);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void loadData() {
		// A new task is started unless one is still RUNNING, so repeated calls during a load start
		// nothing.
		if (mLoadDataTask == null
				|| mLoadDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.execute();
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private List<PromotionsInfo> mResult;

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The rows are only fetched here; the shared list is refilled on the main thread.
			mResult = mFmcgDBUtils
					.getAllPromotionsListByShopId(mCustomerId, mRecordId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is refilled in place rather than replaced, because the adapter and the
			// click listener hold this same list object.
			mListPromotionsInfo.clear();
			mListPromotionsInfo.addAll(mResult);
			closeLoading();
			refushUI();
			// With no rows, the Save button is hidden along with the list, so an empty set cannot
			// be saved.
			if (CommonUtil.isEmpty(mListPromotionsInfo)) {
				mCommpent_btn.setVisibility(View.GONE);
				mNodataLinearLayout.setVisibility(View.VISIBLE);
				mNodata_tv.setText(R.string.fmcg_nodata_promotions);
				mList_layout.setVisibility(View.GONE);
			} else {
				mCommpent_btn.setVisibility(View.VISIBLE);
				mNodataLinearLayout.setVisibility(View.GONE);
				mList_layout.setVisibility(View.VISIBLE);
			}

		}
	}

	private void refushUI() {
		// A fresh adapter is bound on every refresh instead of reusing the old one.
		mPromotionAdapter = new PromotionAdapter(mContext);
		mPromotionAdapter.setData(mListPromotionsInfo);
		mListView.setAdapter(mPromotionAdapter);
		mPromotionAdapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mInfo = mListPromotionsInfo.get(position);
			// The chosen promotion reaches the details screen through FmcgEngine, not through the
			// intent; only the ids go in the intent.
			mFmcgEngine.setPromotionInfo(mInfo);
			Intent intent = new Intent();
			intent.putExtra("param_plan_id", mPlanId);
			intent.putExtra("param_record_id", mRecordId);
			Log.v("wll","mRecordId=======:"+mRecordId);
			intent.putExtra("param_customer_id", mCustomerId);
			intent.setClass(SalesPromotionManagerListActivity.this,
					SalesPromotionDetailsActivity.class);
			startActivityForResult(intent, 1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK. refushUI runs at once
		// with the current rows, and the reload's onPostExecute redraws when it finishes.
		if (requestCode == 1
				&& resultCode == 1) {
			loadData();
			refushUI();
		}
	}

	private void cancelTask() {
		// The reference is cleared only when a running task is cancelled, which lets onResume
		// start a new load.
		if (mLoadDataTask != null && mLoadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadDataTask.cancel(true);
			closeLoading();
			mLoadDataTask = null;
		}
	}

}
