/*
 * Runs the field-visit data download screen: one button either opens the upload list, when local
 * records are still waiting to be uploaded, or starts a background download. DownloadTask first
 * backs up the local database and wipes the user's local data. It then fetches data in a fixed
 * sequence of steps, reporting progress from 0 to 100. The shop ids gathered in the plan and
 * my-shop steps feed every later step. The `select` flag is shared with the UI thread, and
 * clearing it stops the remaining steps. When the run fails or is stopped, the backup is restored;
 * when it succeeds, the parent screen closes and the visit screen opens.
 */
package com.talrolia.fmcg.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.Logger;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.model.DailyInfo;
import com.talrolia.fmcg.model.DownLoadProductInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.List;
import java.util.Vector;

public class DownloadActivity extends BaseActivity implements
		View.OnClickListener,VisitTabActivity.iRefreshUI {
	/**
	 * Prefix of the SharedPreferences key that holds the result of the last run; onPostExecute
	 * appends the username and group number from `sp`, so the result is stored per user and group.
	 */
	public final static String DOWNLOAD_SUCCESS_ACTION = "DownloadSuccess";
	public static final String SYSTIME = "sysTime";
	/**
	 * Each step's success flag is set by that step's engine call and then checked to decide
	 * whether the sequence goes on.
	 */
	private boolean downloadSuccessone = false;// 重新下载的标志
	private boolean downloadSuccesstwo = false;// 重新下载的标志
	private boolean downloadSuccessthree = false;// 重新下载的标志
	private boolean downloadSuccessfour = false;// 重新下载的标志
	private boolean downloadSuccessfive = false;// 重新下载的标志
	private boolean downloadSuccessSix = false;
	private boolean downloadSuccessseven;
	private boolean downloadSuccesEight;
	private boolean downloadSuccessNine;
	/**
	 * Cleared by onPause and by the cancel branch of onClick, and set again when a download
	 * starts; doInBackground checks it before each step, so clearing it skips the remaining steps
	 * and makes the run count as failed.
	 */
	private boolean select = true;
	private Button mDownload;
	private ImageView mImgDownload;
	private TalkEngine mEngine;
	private ProgressBar mProgress;
	private DownloadTask mDownloadTask;
	/**
	 * Refreshed by the no-argument initDownloadView on resume and on refreshUI; while it is true,
	 * the button opens the upload list instead of downloading.
	 */
	private boolean isNeedUpload;
	private FmcgEngine mFcmgEngine;
	/**
	 * Comma-terminated id lists such as "12,15,", built in the plan and my-shop steps; both are
	 * reset at the start of every run.
	 */
	private String planShopIds = "";
	private String myShopIds = "";
	private TextView fmcgDownloadText;
	private boolean succeed = false;
	/**
	 * Static, so other screens can read it; it is true from onPreExecute until onPostExecute or
	 * cancelTask.
	 */
	public static boolean isDownloadXundian =false;//是否正在下载巡店数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("执行onCreate方法");
		Logger.e("csy", "走如DownloadActivity");
		super.onCreate(savedInstanceState);
		intiView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing `select` first means that, if the task keeps running, it stops at its next step
		// check.
		select = false;
		cancelTask();
	}
	protected void onResume() {
		super.onResume();
		// Re-reads the pending-upload state so the button label matches the database after
		// returning from the upload screen.
		initDownloadView();
	}
	private void intiView() {
		mEngine = TalkEngine.getInstance(mContext);
		mFcmgEngine = FmcgEngine.getInstance(mContext);
		setContentView(R.layout.fmcg_download);
		mEngine = TalkEngine.getInstance(mContext);
		mDownload = (Button) findViewById(R.id.btn_download);
		fmcgDownloadText = (TextView) findViewById(R.id.textvv);
		mDownload.setOnClickListener(this);
		mDownload.setText(R.string.fmcg_download_immediately_download);
		mImgDownload = (ImageView) findViewById(R.id.iv_download);
		mProgress = (ProgressBar) findViewById(R.id.progressBar);
		// Starts in the idle look: the icon is shown and the progress bar and percentage are
		// hidden.
		initDownloadView(false);
		// `sp` is read in onPostExecute to build the per-user result key.
		sp = getSharedPreferences("silktalk_file_data", MODE_PRIVATE);
	}

	/**
	 * A true argument shows the progress bar and percentage and switches the button to its cancel
	 * styling; false restores the idle icon and the download styling.
	 */
	private void initDownloadView(boolean isDownload) {
		mImgDownload.setVisibility(isDownload ? View.GONE: View.VISIBLE);
		mProgress.setVisibility(isDownload ? View.VISIBLE : View.GONE);
		fmcgDownloadText.setVisibility(isDownload ? View.VISIBLE : View.GONE);
		mDownload.setBackgroundResource(isDownload ? R.drawable.fmcg_btn_undownload : R.drawable.fmcg_btn_download);
		mDownload.setText(isDownload ? R.string.fmcg_text_undownload : R.string.fmcg_text_download);
		mDownload.setTextColor(getResources().getColor(isDownload ? R.color.black : R.color.white));
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download:
			// Pending uploads take precedence; no download can start until they are gone.
			if(isNeedUpload){
				Intent intent = new Intent(this,UploadListActivity.class);
				startActivity(intent);
			}else{
				// The current button label, in either language, decides whether this click starts
				// or cancels a download.
				if (mDownload.getText().toString().equals("立即下载")|| mDownload.getText().toString().equals("Download Now")) {
					select = true;
					if (!HttpUtil.isNetWorkConnected(mContext)) {
						showToast(R.string.offlint_toast, mContext);
						break;
					} else {
						// Guards against starting a second task while one is still running.
						if (!isRunning(mDownloadTask)) {
							mDownloadTask = new DownloadTask();
							mDownloadTask.execute();
						}
					}
				} else if (mDownload.getText().toString().equals("取消下载")|| mDownload.getText().toString().equals("Cancel")) {
					select = false;
					initDownloadView(true);
				}
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Only a running task is cancelled. A cancelled AsyncTask does not reach onPostExecute, so the
	 * static flag is cleared here instead.
	 */
	private void cancelTask() {
		if (mDownloadTask != null
				&& mDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDownloadTask.cancel(true);
			mDownloadTask = null;
			isDownloadXundian = false;//下载标识为 false 
		}
	}

	/**
	 * Callback from the visit tab screen; re-checks pending uploads.
	 */
	public void refreshUI() {
		initDownloadView();
	}

	/**
	 * controller uploadList refresh download
	 */
	private void initDownloadView() {
		// Asks the database whether records for Constants.userId still need uploading, and sets
		// the button and hint text to match.
		FmcgDBUtils dbUtils = FmcgDBUtils.getInstance(mContext);
		isNeedUpload = dbUtils.isNeedUpload(Constants.userId);
		TextView tv = (TextView) findViewById(R.id.tv_download);
		if(isNeedUpload){
			mDownload.setText(R.string.ok_btn);	//去上传文字
			tv.setText(R.string.fmcg_text_upload);
		}else{
			 mDownload.setText(R.string.fmcg_text_download);//去下载文字
			 tv.setText(R.string.fmcg_pro_download);
		}
	}
	
	/**
	 * Progress values are percentages from 0 to 100, published at fixed points between steps.
	 */
	private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
			fmcgDownloadText.setText(values[0]+ "%");
			mProgress.setProgress((values[0]));
		}

		protected void onPreExecute() {
			initDownloadView(true);
			mProgress.setProgress(0);
			mProgress.setMax(100);
			fmcgDownloadText.setText(R.string.fmcg_download_immediately_download);
			isDownloadXundian = true;//下载标识为true
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean goon = true;
			planShopIds = "";
			myShopIds = "";
			FmcgDBUtils utils = FmcgDBUtils.getInstance(mContext);
			// A single writable handle is shared by every step, so all downloads write into the
			// same database.
			SQLiteDatabase curDataBase =utils.getWriteDataBase();
			//下载的时候先将数据库文件copy 出来，以便回滚
			try {	
				// The copy is made before any delete, so recoverDatabase can restore it when the
				// run fails; if the backup throws, the error is only printed and the download
				// still proceeds.
				FmcgDBUtils.getInstance(mContext).backupDatabase();
				SharedPreferences sp = getSharedPreferences("download",MODE_PRIVATE);
				// The "download" preference stays false during the run and is set to true only
				// after full success.
				sp.edit().putBoolean("download", false).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			publishProgress(0);
			System.out.println("进入下载");
			if (!select) {
				goon = false;
			}
			if (select) {
				System.out.println("删除数据开始");
				// Step one wipes local data for this user and company; later steps are skipped if
				// it fails.
				downloadSuccessone = (mFcmgEngine.deleteLocalData(curDataBase,mEngine.getUser().getVasUserId(),mEngine.getUser().getVasCompanyId()));
				System.out.println("删除数据完成了--执行结束");
			}
			if (!(downloadSuccessone) || !(select)) {
				System.out.println("删除失败或者取消的情况，跳出执行downloadsuccessone = "+ downloadSuccessone + " select = " + select);
				goon = false;
			}

			if (select && goon) {
				publishProgress(5);
				System.out.println("我的计划和门店开始下载了");
				// 我的计划和附近门店
				Vector<ShopInfo> vectorList = mFcmgEngine.downLoadPlanAndCustomerList(curDataBase,mEngine.getUser().getVasUserId(),mEngine.getUser().getVasCompanyId());
				// getDownLoadFlag reports the outcome of the engine call just made, so it must be
				// read immediately after that call.
				downloadSuccesstwo = mFcmgEngine.getDownLoadFlag();
				// An empty or null shop list still counts as success when the flag is true; it
				// simply adds no ids.
				if (downloadSuccesstwo && vectorList != null&& vectorList.size() > 0) {
					for (int i = 0; i < vectorList.size(); i++) {
						ShopInfo info = vectorList.get(i);
						planShopIds += info.getShopInfoId() + ",";
					}
					System.out.println("计划下载了");
				} else {
					System.out.println("没有门店信息 ：downloadsuccesstwo = "+ downloadSuccesstwo);
				}
			System.out.println("我的计划和门店开始下载了--执行结束");
				if (!(downloadSuccesstwo) || !(select)) {
					System.out.println("第二步失败或者取消的情况，跳出执行downloadsuccesstwo = "+ downloadSuccesstwo + " select = " + select);
					goon = false;
				}
			}

			if (select && goon) {
				publishProgress(15);
				if (select) {
					System.out.println("第三步 我的门店开始下载");
					Vector<ShopInfo> vector = new Vector<ShopInfo>();
					// 我的门店
					vector = mFcmgEngine.downLoadMyCustomerList(curDataBase,"","","",mEngine.getUser().getVasUserId(),mEngine.getUser().getVasCompanyId());
					downloadSuccessthree = mFcmgEngine.getDownLoadFlag();
					if (downloadSuccessthree && vector != null && vector.size() > 0) {
						for (int i = 0; i < vector.size(); i++) {
							ShopInfo info = vector.get(i);
							myShopIds += info.getShopInfoId() + ",";
							System.out.println("我的门店下载了");
						}
					} else {
						System.out.println("没有门店信息 ：downloadsuccessthree = "+ downloadSuccessthree);
					}
				}
				System.out.println("第三步我的门店开始下载了--执行结束");
				if (!(downloadSuccessthree) || !(select)) {
					System.out.println("第三步失败或者取消的情况，跳出执行downloadsuccessthree = "+ downloadSuccessthree + " select = " + select);
					goon = false;

				}
			}
			if (select && goon) {
				publishProgress(25);
				System.out.println("第四步 促销开始下载");
				// The two lists are joined and the trailing comma is dropped, e.g. "12,15,"
				// becomes "12,15"; with no ids at all, the step succeeds without a request.
				String ids = planShopIds + myShopIds;
				System.out.println("===>" + ids);
				if (StringUtil.isNotEmpty(ids)) {
					ids = ids.substring(0, ids.length() - 1);
					downloadSuccessfour = mFcmgEngine.downQueryPartolSell(curDataBase,ids);
				} else {
					downloadSuccessfour = true;
				}
				System.out.println("第四步 促销开始下载--执行结束");
				if (!(downloadSuccessfour) || !(select)) {
					System.out.println("第四步失败或者取消的情况，跳出执行downloadsuccessfour = "+ downloadSuccessfour + " select = " + select);
					goon = false;
				}
			}
			if (select && goon) {
				publishProgress(35);
				System.out.println("第五步 生动化开始下载");
				String ids = planShopIds + myShopIds;
				if (StringUtil.isNotEmpty(ids)) {
					ids = ids.substring(0, ids.length() - 1);
					downloadSuccessfive = mFcmgEngine.queryPartolLively(curDataBase,mEngine.getUser().getVasUserId(),mEngine.getUser().getVasCompanyId(),ids);
				} else {
					downloadSuccessfive = true;
				}
				System.out.println("第五步 生动化开始下载--执行结束");
				if (!(downloadSuccessfive) || !(select)) {
					System.out.println("第五步失败或者取消的情况，跳出执行downloadsuccessfive = "+ downloadSuccessfive + " select = " + select);
					goon = false;
				}
			}

			// This block tests only `goon`, and `select` is checked inside it, so a cleared
			// `select` leaves downloadSuccessSix unchanged and ends the sequence.
			if (goon) {
				//下载顺序：数据字典-->类似门店-->商品铺货-->在卖竞品-->竞品销售信息 -->今日提报
				publishProgress(45);
				if (select) {
					System.out.println("第六步 数据字典开始下载");
					downloadSuccessSix = mFcmgEngine.queryDictList(curDataBase,mEngine.getUser().getVasUserId(),mEngine.getUser().getVasCompanyId());
					System.out.println("第六步 数据字典开始下载--执行结束");
				}
				if (downloadSuccessSix && select) {
					publishProgress(55);
				} else {
					System.out.println("第六步失败或者取消的情况，跳出执行downloadSuccessSix = "+ downloadSuccessSix + " select = " + select);
					goon = false;
				}
			}

			if (select && goon) {
				publishProgress(65);
				String ids = planShopIds + myShopIds;
				if (StringUtil.isNotEmpty(ids)) {
					ids = ids.substring(0, ids.length() - 1);
					downloadSuccessseven = mFcmgEngine.querySimilarBase(curDataBase,Constants.userId,mEngine.getUser().getVasCompanyId(), ids);
				} else {

					downloadSuccessseven = true;
				}
				if (!(downloadSuccessseven) || !(select)) {
					goon = false;
				}
			}

			Log.v("tag", "产品铺货新接口");
			if (select && goon) {
				publishProgress(70);
				// The product list is kept in the `list` field and passed to every batch of the
				// next step.
				list = mFcmgEngine.getDowmLoadProduct(mEngine.getUser().getVasCompanyId());
			}
			if (select && goon) {
				String ids = planShopIds + myShopIds;
				
				publishProgress(85);
				downloadSuccesEight = true;
				if (StringUtil.isNotEmpty(ids)) {
					ids = ids.substring(0, ids.length() - 1);
					String[] items = ids.split(",");
					int s;
					// Ceiling division gives the number of five-id batches: 12 ids give 12 % 5 =
					// 2, so s = 3 batches covering ids 0–4, 5–9 and 10–11.
					if (items.length % 5 != 0) {
						s = items.length / 5 + 1;
					} else {
						s = items.length / 5;
					}
					String[] ss = new String[s];
					for (int i = 0; i < s; i++) {
						StringBuilder sb = new StringBuilder();
						// Indices past the last id are skipped, so the final batch may hold fewer
						// than five ids.
						for (int j = (i * 5); j <= ((i + 1) * 5 - 1); j++) {
							if (j < items.length) {
								sb.append(items[j]);
								sb.append(",");
							}

						}
						// Removes the trailing comma from the batch, e.g. "3,4,7," becomes
						// "3,4,7".
						ss[i] = sb.substring(0, sb.length() - 1);
						// Each batch's result is combined into this flag, so the check after the
						// loop sees a failure in any batch.
						downloadSuccesEight = mFcmgEngine.queryCompeteMessageDistirbution(
								curDataBase, mEngine.getUser()
								.getVasCompanyId(), ss[i],
								list) && downloadSuccesEight;
					}
				} else {
					downloadSuccesEight = true;
				}

				if (!(downloadSuccesEight) || !(select)) {
					goon = false;
				}
			}

			if (select && goon) {
				String ids = planShopIds + myShopIds;
			
				publishProgress(95);
				downloadSuccessNine = true;
				if (StringUtil.isNotEmpty(ids)) {
					ids = ids.substring(0, ids.length() - 1);
					String[] items = ids.split(",");
					int s;
					if (items.length % 5 != 0) {
						s = items.length / 5 + 1;
					} else {
						s = items.length / 5;
					}
					String[] ss = new String[s];
					for (int i = 0; i < s; i++) {
						StringBuilder sb = new StringBuilder();
						for (int j = (i * 5); j <= ((i + 1) * 5 - 1); j++) {
							if (j < items.length) {
								sb.append(items[j]);
								sb.append(",");
							}

						}
						ss[i] = sb.substring(0, sb.length() - 1);
						// Same five-id batching as the previous step; a failure in any batch
						// leaves the flag false.
						downloadSuccessNine = mFcmgEngine.queryCompeteMessageDistirbutionOne(
								curDataBase, mEngine.getUser()
										.getVasCompanyId(), ss[i]) && downloadSuccessNine;
					}
				} else {
					downloadSuccessNine = true;
				}

				if (!(downloadSuccessNine) || !(select)) {
					goon = false;
				}
			}
			
			
		// The daily-report step runs whenever `select` holds, regardless of `goon`, and its result
		// is not recorded, so it never changes the outcome.
		if (select ) {
			List<DailyInfo> list = mFcmgEngine.getDownLoadDail(curDataBase);
			if (CommonUtil.isNotEmpty(list)) {
				StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i).getTempId()+",");
			}
			// Template ids are joined and then split again so they can be sent in batches of five,
			// counted the same way as the shop ids.
			String[] item = sb.substring(0, sb.length()-1).split(",");
			int s;
			if (item.length % 5 != 0) {
				s = item.length / 5 + 1;
			} else {
				s = item.length / 5;
			}
			String[] ss = new String[s];
			for (int i = 0; i < s; i++) {
			StringBuilder sbs = new StringBuilder();
			for (int j = (i * 5); j <= ((i + 1) * 5 - 1); j++) {
			if (j < item.length) {
			sbs.append(item[j]);
			sbs.append(",");
			}
			}
			 ss[i] = sbs.substring(0, sbs.length() - 1);
			 mFcmgEngine.getDownLoadDailItem(ss[i],list,curDataBase);
			 }
			}

		}				
			
			
			// Success needs both `select` and `goon`; cancelling during the last step still yields
			// false.
			goon = select && goon;
			if (goon) {
				try {
					succeed = true;
					SharedPreferences sp = getSharedPreferences("download",MODE_PRIVATE);
					sp.edit().putBoolean("download", true).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				// On failure or cancel, the database copied at the start is restored.
				FmcgDBUtils.getInstance(mContext).recoverDatabase();
			}
			return goon;
		}

		@Override
		protected void onPostExecute(Boolean result) {	
			isDownloadXundian = false;//执行了 结果标识为false
			// The key has the form "DownloadSuccess.<username>.<groupno>", and it stores whether
			// this run succeeded.
			String key = DOWNLOAD_SUCCESS_ACTION + "."
					+ sp.getString("username", "") + "."
					+ sp.getString("groupno", "");
			sp.edit().putBoolean(key, result).commit();
			//true 表示 下载成功
			if (result) {
			
				// Closes the hosting tab activity before opening the visit screen, so the user
				// does not return to this screen.
				getParent().finish();
				showToast(R.string.down_sucess, mContext);
				Intent intent = new Intent(DownloadActivity.this,XunDianActivity.class);
				startActivity(intent);
			} else {
				//下载失败
				initDownloadView(false);//初始化内容信息
				showToast(R.string.down_fial, mContext);
			}

		}
	}

	protected String mRespBody, mRespCmd;
	protected int mRespCmdId;
	protected String mCause;
	protected boolean mResult;
	public int total, totallen;
	protected String result;
	protected String synTime;
	/**
	 * Product list filled by getDowmLoadProduct and passed to queryCompeteMessageDistirbution for
	 * each id batch.
	 */
	private List<DownLoadProductInfo> list;
}
