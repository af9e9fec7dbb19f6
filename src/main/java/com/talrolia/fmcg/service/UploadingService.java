/*
 * Runs uploads of visit records in the background and reports their progress and outcome to the
 * rest of the app by broadcast. In onCreate the service registers one receiver for start, pause
 * and delete commands. Each command carries a catalog that picks between the record path and the
 * fail path. A start command submits a Runnable to the application's shared executor, and that
 * Runnable calls an FmcgEngine upload method. The UploadListener callbacks turn results into
 * broadcasts whose action is a catalog name or a notify action. The static mIsStart flag is true
 * from onCreate until onDestroy.
 */
package com.talrolia.fmcg.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.talrolia.ezgc.BaseApplication;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.listener.UploadListener;
import com.talrolia.ezgc.utils.NetUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.model.VisitInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class UploadingService extends Service implements UploadListener {
	public static final String ACTION_UPLOAD_START = "upload_start";
	public static final String ACTION_UPLOAD_PAUSE = "upload_pause";
	public static final String ACTION_UPLOAD_DELETE = "upload_delete";
	public static final String ID_KEY = "id_key";
	public static final String SHOP_ID_KEY = "shop_id_key";
	public static final String CATALOGE_KEY = "cataloge_key";
	public static final String RECORD_CATALOGE = "record_catalogs";
	public static final String FAIL_CATALOGE = "fail_catalogs";
	public static final String STATE_KEY = "state_key";
	public static final String ISXUNDANACTIVITYTOP = "isXunDanTop";

	public static final String SUCESS = "sucess";
	public static final String FAIL = "fail";

	public static final String RENAININGSIZE = "size";
	public static final String RECORDID_IS_NULL = "recordId_is_null";
	public static final String PARMETER_ERROR = "parmeter_error";
	public static final String SYSTEM_ERROR = "system_error";
	public static final String STOP = "stop";
	public static final String ISEND = "isEnd";
	public static final String NOTIFY = "notify";

	public static final String PLANEID = "planeId";
	public static final String RECORDID = "recordId";
	/**
	 * Set true in onCreate and false in onDestroy, so other code can check whether the service
	 * instance is alive.
	 */
	public static boolean mIsStart = false;
	/**
	 * Action names for progress broadcasts sent by uploadNotifi, one for the record catalog and
	 * one for any other catalog.
	 */
	public static String NOTIFY_RECORD = "notify_record";
	public static String NOTIFY_LOST = "notify_lost";
	public final static String HAVERECORD = "have_tour";
	public final static String HAVELOSS = "loss_tour";

	private Context mContext;
	private FmcgEngine mEngine;
	private TalkEngine mTengine;
	/**
	 * Taken from BaseApplication in onCreate, so upload tasks share that executor with the rest of
	 * the app and run off the main thread.
	 */
	ExecutorService mExecutor;
	/**
	 * These three fields are overwritten by every intent the receiver gets, so they only hold the
	 * values of the latest command.
	 */
	public long id;
	public String catalogs;
	private long shopId;

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing id or shop id extra reads as -1.
			id = intent.getLongExtra(ID_KEY, -1);
			catalogs = intent.getStringExtra(CATALOGE_KEY);
			shopId = intent.getLongExtra(SHOP_ID_KEY, -1);
			Log.v("tag", "action:" + action + " id:" + id + " catalogs:"
					+ catalogs + " shopId:" + shopId);
			// Start and delete need the catalog extra, and a catalog other than the two constants
			// does nothing.
			if (action.equals(ACTION_UPLOAD_START)) {
				if (catalogs.equals(RECORD_CATALOGE)) {
					// Record uploads are keyed by the record id, while fail uploads below are
					// keyed by the shop id.
					mExecutor.submit(new UpLoadingTask(id));
				} else if (catalogs.equals(FAIL_CATALOGE)) {
					mExecutor.submit(new UpLoadingFialTask(shopId));
				}
			} else if (action.equals(ACTION_UPLOAD_PAUSE)) {
				// Pause only hands the id to the engine and does not cancel the task already on
				// the executor.
				mEngine.setStopId(id);
			} else if (action.equals(ACTION_UPLOAD_DELETE)) {
				if (catalogs.equals(RECORD_CATALOGE)) {
					// The record's data is deleted with state UNDO before its images. An
					// image-delete exception is caught and logged, so the data delete still
					// stands.
					mEngine.deleteUploadData(id, Constants.userId,
							VisitInfo.UNDO);
					try {
						/** 删除上传图片相关 **/
						mEngine.deleteUploadImage(id, mTengine.getUser());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (catalogs.equals(FAIL_CATALOGE)) {
					// For the fail catalog, delete updates engine state with both the id and the
					// shop id instead of removing data.
					mEngine.updateUploadFail(id, mTengine.getUser(), shopId);
				}
			}

		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started only and never bound, so binding returns null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mIsStart = true;
		mEngine = FmcgEngine.getInstance(mContext);
		mTengine = TalkEngine.getInstance(mContext);
		mEngine.setContext(mContext);
		mExecutor = ((BaseApplication) getApplication()).getExecutor();
		// Other apps may not start, pause or delete uploads (RECEIVER_NOT_EXPORTED exists from SDK 33).
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, new IntentFilter(ACTION_UPLOAD_START), RECEIVER_NOT_EXPORTED);
			registerReceiver(mReceiver, new IntentFilter(ACTION_UPLOAD_PAUSE), RECEIVER_NOT_EXPORTED);
			registerReceiver(mReceiver, new IntentFilter(ACTION_UPLOAD_DELETE), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter(ACTION_UPLOAD_START));
			registerReceiver(mReceiver, new IntentFilter(ACTION_UPLOAD_PAUSE));
			registerReceiver(mReceiver, new IntentFilter(ACTION_UPLOAD_DELETE));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a network the service stops at once, and onDestroy then unregisters the
		// receiver. START_NOT_STICKY means the system does not recreate it after killing it.
		if (!NetUtil.isNetConnected(mContext)) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mIsStart = false;
	}

	// 任务上传成功
	@Override
	public synchronized void uploadfinish(long id, String category, long shopId) {
		Intent mIntent = new Intent();
		if (category.equals(RECORD_CATALOGE)) {
			try {
				mEngine.deleteUploadData(id, Constants.userId,
						VisitInfo.UPLOADED);
				/** 删除上传图片相关 **/
				mEngine.deleteUploadImage(id, mTengine.getUser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			mIntent.setAction(RECORD_CATALOGE);
			mIntent.putExtra(ID_KEY, id);
		} else {
			mEngine.finishUploadFail(id, mTengine.getUser(), shopId);
			mIntent.setAction(FAIL_CATALOGE);
			mIntent.putExtra(ID_KEY, shopId);
		}
		mIntent.putExtra(STATE_KEY, true);
		// 判断巡店页面是否处于顶层
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task is fetched. The flag is true only when its top activity's short class
		// name equals the full XunDianActivity name, and it is false when the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		mIntent.putExtra(
				ISXUNDANACTIVITYTOP,
				!tasks.isEmpty() && tasks.get(0).topActivity.getShortClassName()
						.equals("com.talrolia.fmcg.ui.XunDianActivity"));
		sendBroadcast(mIntent);
	}

	// 取消任务
	@Override
	public void uploadstop(long id, String category) {
		category.equals(RECORD_CATALOGE);
	}

	// 任务上传失败
	@Override
	public void uploadFail(long id, String category) {
		Intent mIntent = new Intent();
		if (category.equals(RECORD_CATALOGE)) {
			mIntent.setAction(RECORD_CATALOGE);
		} else {
			mIntent.setAction(FAIL_CATALOGE);
		}
		mIntent.putExtra(ID_KEY, id);
		mIntent.putExtra(STATE_KEY, false);
		// 判断巡店页面是否处于顶层
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		mIntent.putExtra(
				ISXUNDANACTIVITYTOP,
				!tasks.isEmpty() && tasks.get(0).topActivity.getShortClassName()
						.equals("com.talrolia.fmcg.ui.XunDianActivity"));
		sendBroadcast(mIntent);
	}

	// Uploading
	@Override
	public void uploadNotifi(long id, String category, double remainingSize) {
		Log.v("tag", "remainingSize:" + remainingSize);
		Intent mIntent = new Intent();
		if (category.equals(RECORD_CATALOGE)) {
			mIntent.setAction(NOTIFY_RECORD);
		} else {
			mIntent.setAction(NOTIFY_LOST);
		}
		mIntent.putExtra(ID_KEY, id);
		mIntent.putExtra(RENAININGSIZE, remainingSize);
		Log.e("wll", "更新UI:" + remainingSize);
		sendBroadcast(mIntent);
	}

	@Override
	public void uploaded(long id, String category) {
		Intent mIntent = new Intent();
		// The category string itself becomes the broadcast action, with no STATE_KEY extra.
		mIntent.setAction(category);
		mIntent.putExtra(ID_KEY, id);
		sendBroadcast(mIntent);
	}

	/**
	 * Runs the record deletion on a background thread, then reports from onPostExecute on the main
	 * thread. isDetele starts true and turns false only if the delete throws. A non-record
	 * category deletes nothing and reports true.
	 */
	public class DeteleTask extends AsyncTask<Void, Void, Void> {
		private long id;
		private String category;
		private boolean isDetele = true;

		public DeteleTask(long id, String category) {
			this.id = id;
			this.category = category;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (category.equals(RECORD_CATALOGE)) {
				try {
					mEngine.deleteUploadData(id, Constants.userId,
							VisitInfo.UPLOADED);
					/** 删除上传图片相关 **/
					mEngine.deleteUploadImage(id, mTengine.getUser());
				} catch (Exception e) {
					isDetele = false;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Intent mIntent = new Intent();
			if (category.equals(RECORD_CATALOGE)) {
				mIntent.setAction(RECORD_CATALOGE);
			} else {
				mIntent.setAction(FAIL_CATALOGE);
			}
			mIntent.putExtra(ID_KEY, id);
			mIntent.putExtra(STATE_KEY, isDetele);
			sendBroadcast(mIntent);
		}
	}

	/**
	 * Uploads one record on the executor thread, using the current TalkEngine user.
	 */
	private class UpLoadingTask implements Runnable {
		private long mId;

		public UpLoadingTask(long id) {
			mId = id;
		}

		@Override
		public void run() {
			mEngine.uploading(mId, mTengine.getUser(), mContext);
		}
	}

	/**
	 * Despite the field name, the stored value is the shop id taken from the start command.
	 */
	private class UpLoadingFialTask implements Runnable {
		private long mId;

		public UpLoadingFialTask(long id) {
			mId = id;
		}

		@Override
		public void run() {
			Log.v("tag", "run...");
			mEngine.uploadVisitFialInfo(mId, mTengine.getUser(), mContext);
		}
	}

}
