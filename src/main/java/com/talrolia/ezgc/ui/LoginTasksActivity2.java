/*
 * Runs the sign-in sequence behind a splash screen, one AsyncTask at a time, with each task's
 * onPostExecute starting the next step. Phone login first resolves the user's companies, then logs
 * in with group number, extension and password. After that it handles any server-requested update
 * dialog, fetches permissions when needed, loads the database, registers a push token and opens
 * MainActivity. Task fields, the credentials and mURL are shared across these steps. A failed
 * login-state check, a cancellation or a lost connection sends the user back to the matching login
 * screen. Two broadcast receivers are registered in initData and removed in onDestroy.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.LoginInfo;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.NetUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginTasksActivity2 extends BaseActivity {

	/**
	 * Used as the log tag and recorded in Constants.activityName so other code can see which
	 * screen is current.
	 */
	public static final String TAG = LoginTasksActivity2.class.getSimpleName();
	
	private boolean mIsLoginByPhone;
	private String groupNum;// 群组代码
	private String ext;// 分机号
	private String pwd;// 密码
	private String deviceImei;// 设备IMEI
	private String phoneNum;// 手机号码
	/**
	 * Stays -1 unless a company entry is chosen, and is copied into Constants.isFreeCompany just
	 * before MainActivity opens.
	 */
	private byte isFree = -1;
	
	private PreferencesUtil preferences;

	/**
	 * Each task field holds at most one instance: the starters check isRunning before creating
	 * one, and cancelTask cancels and nulls all of them except mSaveTokenTask.
	 */
	private LoginTask mLoginTask;
	private CheckVersionTask mCheckVersionTask;
	private UpgradeTask mUpgradeTask;
	private PermissionTask mPermissionTask;
	private LoadDBTask mLoadDBTask;
	private LoadCompanyByPhoneNumTask mLoadCompanyListTask;
	private SaveTokenTask mSaveTokenTask;

	/**
	 * Overwritten by both LoginTask and SaveTokenTask, so it reflects whichever of them finished
	 * last.
	 */
	boolean mIsSuccess;
	/**
	 * Set from PermissionTask's result; once true, getPermission goes straight to loadDB without
	 * fetching again.
	 */
	private boolean permissionIsSuccess;
	/**
	 * Download address for the update dialog, filled either by CheckVersionTask or from
	 * Constants.sServerDownloadUrl in checkVersionNew.
	 */
	String mURL;
	String mNeedCode;
	/**
	 * Extension and base name cut from mURL in UpgradeTask, used to name the temporary download
	 * file.
	 */
	String fileEx;
	String fileNa;

	/**
	 * Request code for the company picker; onActivityResult ignores results carrying any other
	 * code.
	 */
	private static final int SELECT_COMPANY_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("login", "-->1onCreate"+ TAG);
		super.onCreate(savedInstanceState);
		// Adding this activity to the shared list lets exitClient finish it along with the others.
		Constants.activityList.add(this);
		Constants.activityName = TAG;

		preferences = PreferencesUtil.getInstance(mContext);

		initView();
		// initData already starts the first task, but deviceImei is only read in
		// LoadDBTask.onPostExecute, which runs on the main thread after onCreate has returned.
		initData();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// getDeviceId may return null; LoadDBTask checks for that before saving the token.
		deviceImei = tm.getDeviceId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData; both receivers are removed together.
		unregisterReceiver();
	}

	private void initView() {
		setContentView(R.layout.login_tasks);
		ImageView IVLogo = (ImageView) findViewById(R.id.image_welcome);
		// mIsMidea comes from the base class and picks which logo drawable the splash shows.
		if (mIsMidea) {
			IVLogo.setBackgroundResource(R.drawable.fmcg_logo_show);
		} else {
			IVLogo.setBackgroundResource(R.drawable.logo_show);
		}
	}

	private void initData() {
		// Registered before any task starts, so a cancel broadcast or a connection loss during the
		// first task is already handled.
		registerReceiver();

		sp = getSharedPreferences("silktalk_file_data",
				Context.MODE_PRIVATE);

		Intent intent = getIntent();
		mIsLoginByPhone = intent.getBooleanExtra("isLoginByPhone", false);
		if (mIsLoginByPhone) {
			phoneNum = intent.getStringExtra("phone");
			pwd = intent.getStringExtra("pwd");

			// Phone path: groupNum and ext are unknown here and are filled in once the company
			// list arrives.
			loadCompanyList(phoneNum);
		} else {
			groupNum = intent.getStringExtra("groupNum");
			ext = intent.getStringExtra("ext");
			pwd = intent.getStringExtra("pwd");

			login();
		}

	}

	/**
	 * 退出系统
	 * 
	 * @param context
	 */
	public static void exitClient(Context context) {
		// Finishes every non-null activity in the shared list, then kills this process.
		for (int i = 0; i < Constants.activityList.size(); i++) {
			if (Constants.activityList.get(i) != null) {
				Constants.activityList.get(i).finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// 下载并打开文件
	private void getDataSource(String strPath) throws Exception {

		// Only http/https addresses are downloaded; anything else just shows the download-failed
		// toast.
		if (URLUtil.isNetworkUrl(strPath)) {
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			// File.createTempFile throws IllegalArgumentException for a prefix shorter than three
			// characters; UpgradeTask catches and prints it.
			File myTempFile = File.createTempFile(fileNa, "." + fileEx);
			FileOutputStream fos = new FileOutputStream(myTempFile);
			byte[] buf = new byte[4096];
			int numread;
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			while ((numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
			}
			// Hands the finished file to FileUtil.openFile and then closes this screen.
			FileUtil.openFile(myTempFile, mContext);
			finish();
			try {
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			showToast(R.string.download_fail, mContext);
		}
	}

	/**
	 * cancel(true) makes each task's onCancelled run; for the login, permission, company-list and
	 * version tasks that also calls returnToLoginPage.
	 */
	public void cancelTask() {
		if (null != mLoginTask) {
			mLoginTask.cancel(true);
			mLoginTask = null;
		}
		if (null != mCheckVersionTask) {
			mCheckVersionTask.cancel(true);
			mCheckVersionTask = null;
		}
		if (null != mUpgradeTask) {
			mUpgradeTask.cancel(true);
			mUpgradeTask = null;
		}
		if (null != mPermissionTask) {
			mPermissionTask.cancel(true);
			mPermissionTask = null;
		}
		if (null != mLoadDBTask) {
			mLoadDBTask.cancel(true);
			mLoadDBTask = null;
		}
		if (null != mLoadCompanyListTask) {
			mLoadCompanyListTask.cancel(true);
			mLoadCompanyListTask = null;
		}
	}

	public void returnToLoginPage() {
		mEngine.clearData();

		Intent intent;
		// Returns to whichever login screen matches the mode this activity was started in, with
		// callBack_key set to true.
		if (mIsLoginByPhone) {
			intent = new Intent(mContext, LoginByPhoneActivity.class);
		} else {
			intent = new Intent(mContext, LoginActivity.class);
		}
		intent.putExtra("callBack_key", true);
		mContext.startActivity(intent);
		finish();
	}

	private void saveToken() {
		// The isRunning guard keeps a second token task from starting while one is still active.
		if (!isRunning(mSaveTokenTask)) {
			mSaveTokenTask = new SaveTokenTask();
			mSaveTokenTask.execute();
		}
	}

	private void login() {
		// If the engine already holds a user, the login request is skipped and the flow goes
		// straight to the update check.
		if (mEngine.getUser() != null) {
			checkVersionNew();
		} else {
			if (!isRunning(mLoginTask)) {
				mLoginTask = new LoginTask();
				mLoginTask.execute();
			}
		}
	}

	private void loadDB() {
		if (!isRunning(mLoadDBTask)) {
			mLoadDBTask = new LoadDBTask();
			mLoadDBTask.execute();
		}
	}

	private void checkVersionNew() {
		// A flag of 1 or 2 shows the update dialog with the stored server URL. Any other value
		// goes directly to loadDB, bypassing PermissionTask.
		if (Constants.sServerIsUpdate == 1 || Constants.sServerIsUpdate == 2) {
			mURL = Constants.sServerDownloadUrl;
			openUpdateDialog();
		} else {
			loadDB();
		}
	}

	private void getPermission() {
		if (permissionIsSuccess) {
			loadDB();
		} else {
			if (!isRunning(mPermissionTask)) {
				mPermissionTask = new PermissionTask();
				mPermissionTask.execute();
			}
		}
	}

	/**
	 * The dialog cannot be dismissed with back. OK opens mURL in a viewer and exits the app.
	 * Cancel continues only when the update flag is 2; otherwise it exits.
	 */
	void openUpdateDialog() {
		// 用户更新软件对话框
		String message = CommonUtil.getUpdatMessage(mContext);

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.title_update)
				.setMessage(message)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setData(Uri.parse(mURL));
								intent.setAction(Intent.ACTION_VIEW);

								startActivity(intent);

								exitClient(mContext);
								LoginTasksActivity2.this
										.setResult(16777219);

								MainActivity.isLogin = false;
							}
						})
				.setNegativeButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Flag 2 lets the user skip the update and continue to
								// permissions; flag 1 leaves only exit.
								if (2 == Constants.sServerIsUpdate) {
									// 可以继续登录
									getPermission();
								} else {
									exitClient(mContext);
									LoginTasksActivity2.this
											.setResult(16777219);

									MainActivity.isLogin = false;
									finish();
								}
							}
						}).setCancelable(false).show();
	}

	// 注册广播，退出当前界面
	private void registerReceiver() {
		// Listens for the cancel action, stops all tasks and closes this screen; the second
		// receiver watches connectivity changes.
		registerReceiver(cancelTaskListener, new IntentFilter(
				"com.talrolia.silktalk.CANCEL_TASK_ACTION"));
		registerReceiver(mConnectionChangeReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void unregisterReceiver() {
		unregisterReceiver(cancelTaskListener);
		unregisterReceiver(mConnectionChangeReceiver);
	}

	BroadcastReceiver cancelTaskListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			cancelTask();
			finish();
		}
	};

	BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the change leaves no connection; reconnect broadcasts are ignored.
			if (!NetUtil.isNetConnected(mContext)) {
				cancelTask();
				returnToLoginPage();
			}
		}
	};

	/**
	 * Copies the logged-in user's fields and the Constants credentials into the offline
	 * preferences file. It calls getUser without a null check, so it relies on a successful login
	 * having run first, and it always returns true.
	 */
	private boolean saveSysData() {

		// 旧版本有个文件夹读写不好管理，删除这个文件夹
		if (sp.getInt("version_code", 0) < 7) {
			try {
				String path = "/data/data/"
						+ getPackageName().toString()
						+ "/shared_prefs_offline";
				FileUtil.delAllFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		User user = mEngine.getUser();
		SharedPreferences.Editor data = mContext.getSharedPreferences(
				"silktalk_file_data_offline",
				Context.MODE_PRIVATE).edit();
		data.putString("groupno", Constants.COMPANY_NUMBER);
		data.putString("username", Constants.USER_NAME_VALUE);
		Constants.isLoginByPhone = true;
		// The password goes under a different key depending on the login mode, so phone and group
		// logins keep separate saved passwords.
		data.putString(mIsLoginByPhone ? "passwordbyphone" : "password", Constants.PASSWORD_VALUE);

		data.putLong("userId", user.getUserId());
		data.putLong("companyId", user.getCompanyId());

		data.putString("bossCompanyId", user.getBossCompanyId());
		data.putString("departId", user.getDepartId());
		data.putString("companyMobile", user.getCompanyModile());

		data.putString("userName", user.getUserName());
		data.putString("nickName", user.getNickName());
		data.putString("trueName", user.getTrueName());
		data.putInt("sex", user.getSex());
		data.putString("mobile", user.getMobile());
		data.putString("officePhone", user.getOfficephone());
		data.putString("otherPhone", user.getOtherPhone());
		data.putString("email", user.getEmail());
		data.putString("fax", user.getFax());
		data.putString("homePhone", user.getHomePhone());
		data.putString("homeAddress", user.getHomeAdress());
		data.putString("birthday", user.getBrithday());
		data.putString("cardId", user.getCardId());
		data.putString("createUserId", user.getCreateUserId());
		data.putLong("vasUserId", user.getVasUserId());
		data.putLong("vasCompanyId", user.getVasCompanyId());
		data.putString("remark", user.getRemark());
		data.putString("usereLever", user.getUsereLever());
		data.putString("userJid", user.getUserJid());

		data.putString("photo", user.getPhoto());
		data.putString("bigphoto", user.getPhotoBig());

		data.putString("departName", user.getDepartName());
		data.putString("sign", user.getNote());
		data.putBoolean("authMessage", user.getAuthMessage());
		data.putBoolean("authVoice", user.getAuthVoice());
		data.putString("orderPer", user.getOrderPer());
		data.putString("position", user.getPosition());

		// commit writes synchronously here, on the main thread inside LoginTask.onPostExecute.
		data.commit();
		return true;
	}

	private void loadCompanyList(String phoneNum) {
		if (!isRunning(mLoadCompanyListTask)) {
			mLoadCompanyListTask = new LoadCompanyByPhoneNumTask();
			mLoadCompanyListTask.execute(phoneNum);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data from the company picker is handled. For any other result
		// this activity stays on the splash with nothing running.
		if (null != data && resultCode == RESULT_OK
				&& requestCode == SELECT_COMPANY_REQUEST) {
			boolean isSelect = data.getBooleanExtra("isSelect", false);
			if (isSelect) {
				LoginInfo info = data
						.getParcelableExtra("selectCompany");
				// Applies the same assignments as the single-company branch of
				// LoadCompanyByPhoneNumTask, then continues with login.
				groupNum = info.companyMobile;
				ext = info.extNumber;
				isFree = info.isFree;

				Constants.COMPANY_NUMBER = groupNum;
				Constants.USER_NAME_VALUE = ext;
				login();
			} else {
				returnToLoginPage();
			}

		}
	}

	// 检查版本更新
	private class CheckVersionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.check_update, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field lets isRunning allow a new version check before returning to the
			// login page.
			mCheckVersionTask = null;
			returnToLoginPage();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mURL = mEngine.getVerisonUrl();
			mNeedCode = mEngine.getNeedUpdateCode();
			return null;
		}

		// mURL为空说明不更新
		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();

			if (!checkLoginState()) {
				returnToLoginPage();
			} else {
				// An empty URL means no update, so the flow moves on to permissions.
				if (StringUtil.isEmpty(mURL)) {
					getPermission();
				} else {
					try {
						// The required-update code comes back as text. A value that cannot be
						// parsed, such as null or "abc", becomes 2, the skippable case.
						Constants.sServerIsUpdate = Integer
								.parseInt(mNeedCode);
					} catch (Exception ex) {
						Constants.sServerIsUpdate = 2;
						ex.printStackTrace();
					}
					openUpdateDialog();
					// 强制更新，清除本地权限
					if (Constants.sServerIsUpdate == 1) {
						mEngine.clearAllPerData();
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * 获得权限异步任务，完成后加载数据库
	 */
	public class PermissionTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.retriev_permissions, mContext, this,
					true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mPermissionTask = null;
			returnToLoginPage();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return mEngine.getPermission();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();
			// The result is stored for getPermission, but canContinue is never changed, so once
			// the login-state check passes the task always goes on to loadDB.
			permissionIsSuccess = result;
			Boolean canContinue = true;

			if (!checkLoginState()) {
				returnToLoginPage();
			} else {
				if (canContinue) {
					loadDB();
				} else {
					showToast(R.string.error_permissions, mContext);
					returnToLoginPage();
				}
			}
		}

	}

	/**
	 * 加载数据库异步任务，完成后进入主界面
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.lodown_db_ing, mContext, this, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Loading runs off the main thread; the login-state check and navigation wait for
			// onPostExecute.
			mEngine.loadDatabase();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();

			if (!checkLoginState()) {
				returnToLoginPage();
			} else {
				Log.d("LoginTasksActivity2", "IMEI：" + deviceImei);
				// The token is saved only for an IMEI that is non-null and longer than two
				// characters; otherwise push registration is skipped.
				if (null != deviceImei && !"".equals(deviceImei)
						&& deviceImei.length() > 2) {
					saveToken();// 保存Token
				}

				// isLogin is true only for the group-number path, while isLoginByPhone records the
				// opposite case.
				Constants.isLogin = !mIsLoginByPhone;
				Constants.isLoginByPhone = mIsLoginByPhone;
				Constants.isFreeCompany = isFree;

				Intent intent = new Intent(mContext, MainActivity.class);
				if (mIsLoginByPhone) {
					intent.putExtra("phoneNum", phoneNum);
				}
				startActivity(intent);
				// Finishing here keeps back navigation from MainActivity from returning to this
				// splash screen.
				finish();
			}
		}
	}

	/**
	 * 登录异步任务。登录成功后检查版本，失败则显示错误并返回登录界面
	 */
	private class LoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			showProgressDialog(R.string.login_ing, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mLoginTask = null;
			returnToLoginPage();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return mEngine.login(groupNum, ext, pwd);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();

			// A stored database_verson other than 5, including a missing one (0), is set to 5 and
			// the local permission data is cleared. This happens once, until the stored value
			// changes again.
			preferences.openXML("SD_VERSION", "config");
			if (preferences.getInt("database_verson", 0) != 5) {
				preferences.putInt("database_verson", 5);
				mEngine.clearAllPerData();
			}

			mIsSuccess = result;

			if (!checkLoginState()) {
				returnToLoginPage();
			} else {
				// On success, the offline data is saved before the update check so later screens
				// can read it. The phone number is flagged in sp right after the version step has
				// been started.
				if (result) {
					saveSysData();
					checkVersionNew();

					if (mIsLoginByPhone) {
						sp.edit().putBoolean(phoneNum, true).commit();
					}
				} else {
					// The error code is shifted by one into the login_error array: code -1 shows
					// entry 0, and code 2 shows entry 3.
					int errorIndex = mEngine.getLoginErrorCode() + 1;
					showToast(
							getResources().getStringArray(R.array.login_error)[errorIndex],
							mContext);
					returnToLoginPage();
				}
			}
		}
	}

	/**
	 * 保存Token异步任务，成功后设置推送别名和标签
	 */
	private class SaveTokenTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * No progress dialog is shown, so the token is saved in the background while MainActivity
		 * opens.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return mEngine.saveToken(deviceImei);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mIsSuccess = result;
			// Push setup runs only if the login is still valid and the save succeeded. The IMEI
			// becomes the alias, and the tag set holds the company mobile or nothing.
			if (checkLoginState() && result) {
				JPushInterface.setLatestNotifactionNumber(mContext, 100);
				Set<String> s = new HashSet<String>();
				if (mEngine.getUser() != null
						&& mEngine.getUser().getCompanyModile() != null) {
					s.add(mEngine.getUser().getCompanyModile());
				}
				JPushInterface.setAliasAndTags(getApplicationContext(),
						deviceImei, s);
			}
		}
	}

	/**
	 * 更新异步任务。下载更新文件并打开
	 */
	private class UpgradeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			showProgressDialog(R.string.download, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Unlike the other tasks, cancelling the download does not return to the login page.
			mUpgradeTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// For a URL ending in /pkg/client.APK, fileEx becomes "apk" and fileNa becomes
			// "client".
			fileEx = mURL.substring(mURL.lastIndexOf(".") + 1, mURL.length())
					.toLowerCase();
			fileNa = mURL.substring(mURL.lastIndexOf("/") + 1,
					mURL.lastIndexOf("."));
			try {
				// Download errors are only printed; onPostExecute still closes the progress
				// dialog.
				getDataSource(mURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
		}
	}

	private class LoadCompanyByPhoneNumTask extends
			AsyncTask<String, Void, List<LoginInfo>> {

		@Override
		protected void onPreExecute() {

			showProgressDialog(R.string.login_ing, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mLoadCompanyListTask = null;
			returnToLoginPage();
		}

		@Override
		protected List<LoginInfo> doInBackground(String... params) {
			// The phone number comes from the execute argument, while the password is read from
			// the field.
			String phoneNum = params[0];
			return mEngine.loadCompanyByPhoneNum(phoneNum, pwd);
		}

		@Override
		protected void onPostExecute(List<LoginInfo> result) {
			super.onPostExecute(result);

			closeProgressDialog();

			// No companies shows a toast and returns to login. Exactly one company logs in
			// directly. Several companies open the picker, whose choice arrives in
			// onActivityResult.
			if (null == result || result.size() <= 0) {
				showToast(getResources().getString(R.string.no_company_list_data), mContext);
				returnToLoginPage();
			} else if (result.size() == 1) {
				groupNum = result.get(0).companyMobile;
				ext = result.get(0).extNumber;
				isFree = result.get(0).isFree;

				Constants.COMPANY_NUMBER = groupNum;
				Constants.USER_NAME_VALUE = ext;
				login();

			} else {
				Intent intent = new Intent();
				intent.setClass(LoginTasksActivity2.this,
						LoginSelectCompanyActivity.class);
				intent.putParcelableArrayListExtra(
						"companyList",
						(ArrayList<LoginInfo>) result);
				startActivityForResult(intent, SELECT_COMPANY_REQUEST);
			}
		}
	}
}
