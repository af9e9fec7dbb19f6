/*
 * Performs an offline login by checking the group number, extension and password from the
 * launching intent against credentials saved in the offline preferences. On a match it rebuilds a
 * User from those preferences, fills the shared Constants fields, hands the user to mEngine and
 * loads the database on a background task. When loading finishes, it sets the login flags, opens
 * MainActivity and finishes itself. On a mismatch it clears engine data, goes back to
 * LoginActivity and shows an error toast. onDestroy cancels a running load so a destroyed screen
 * does not move on to MainActivity.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.PreferencesUtil;

/**
 * 登录多任务页面 1、脱机登录 2、加载数据库
 */
public class LoginTasksActivity extends BaseActivity {
	public static final String TAG = LoginTasksActivity.class.getSimpleName();
	private LoadDBTask mLoadDBTask;
	private String groupNum;
	private String ext;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("login", "-->1onCreate" + TAG);
		super.onCreate(savedInstanceState);
		// Registers this screen in the shared activity list so it can be found and finished
		// elsewhere.
		Constants.activityList.add(this);
		Constants.activityName = TAG;
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(this);
	}

	@Override
	protected void onDestroy() {
		cancelTask();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		setContentView(R.layout.login_tasks);
	}

	private void initData() {
		Intent intent = getIntent();
		groupNum = intent.getStringExtra("groupNum");
		ext = intent.getStringExtra("ext");
		pwd = intent.getStringExtra("pwd");
		// sp is set before login() runs, because login() may finish this activity straight away.
		sp = this.getSharedPreferences("silktalk_file_data",
				Context.MODE_PRIVATE);
		login();
	}

	private void login() {
		SharedPreferences offlineSP = mContext.getSharedPreferences(
				"silktalk_file_data_offline",
				Context.MODE_PRIVATE);
		String offlineGroupno = offlineSP.getString("groupno", "");
		String offlineUsername = offlineSP.getString("username", "");
		String offlinePassword = offlineSP.getString("password", "");
		// Stored values default to an empty string, so a missing intent extra (null) never
		// matches; for example, groupNum null against a stored groupno of "" fails and takes the
		// error branch.
		if (offlineGroupno.equals(groupNum) 
				&& offlineUsername.equals(ext)
				&& offlinePassword.equals(pwd)){
			User user = new User();
			user.setUserId(offlineSP.getLong("userId", 0));
			user.setUserName(offlineSP.getString("userName", ""));
			user.setNickName(offlineSP.getString("nickName", ""));
			user.setTrueName(offlineSP.getString("trueName", ""));
			user.setCompanyId(offlineSP.getLong("companyId", 0));
			user.setTrueName(offlineSP.getString("trueName", ""));
			user.setDepartId(offlineSP.getString("departId", ""));
			user.setCompanyModile(offlineSP.getString("companyMobile", ""));
			user.setMobile(offlineSP.getString("mobile", ""));
			user.setOfficephone(offlineSP.getString("officePhone", ""));
			user.setOtherPhone(offlineSP.getString("otherPhone", ""));
			user.setEmail(offlineSP.getString("email", ""));
			user.setFax(offlineSP.getString("fax", ""));
			user.setHomePhone(offlineSP.getString("homePhone", ""));
			user.setHomeAdress(offlineSP.getString("homeAddress", ""));
			user.setBrithday(offlineSP.getString("birthday", ""));
			user.setTitle(offlineSP.getString("position", ""));
			user.setVasUserId(offlineSP.getLong("vasUserId", 0));
			user.setVasCompanyId(offlineSP.getLong("vasCompanyId", 0));
			user.setDepartName(offlineSP.getString("departName", ""));
			user.setPhoto(offlineSP.getString("photo", ""));
			user.setPhotoBig(offlineSP.getString("bigphoto", ""));
			user.setRemark(offlineSP.getString("remark", ""));
			user.setNote(offlineSP.getString("sign", ""));
			user.setSex(offlineSP.getInt("sex", 0));
			// FeeType comes from a separate config XML whose name is USER_NAME_VALUE + "." +
			// COMPANY_NUMBER, not from the offline preferences.
			PreferencesUtil mPerUtil = PreferencesUtil.getInstance(this);
			mPerUtil.openXML(Constants.USER_NAME_VALUE + "."
					+ Constants.COMPANY_NUMBER, "config");
			Constants.FeeType = mPerUtil.getString("FeeType", "");
			user.setAuthMessage(offlineSP
					.getBoolean("authMessage", false));
			user.setAuthVoice(offlineSP.getBoolean("authVoice", false));
			
			// The global userId takes the VAS user id, not the stored userId.
			Constants.userId = user.getVasUserId();
			Constants.COMPANY_ID    = user.getCompanyId();
			
			Constants.ext = ext;
			Constants.markId = ext + "." + user.getCompanyModile();
			Constants.GroupId = user.getCompanyModile();
			Constants.COMPANY_ID = user.getCompanyId();
			
			String userJid = Constants.markId + "@" + "im.example"
					+ "/" + "ezgcontactandroid";
			user.setUserJid(userJid);
				// The engine must hold the user before loadDatabase runs in LoadDBTask.
				mEngine.setUser(user);
			// 加载数据库
			loadDB();
		}else{
			// Navigation starts before the toast; the toast is shown through mContext.
			returnToLoginPage();
			showToast(getResources().getString(
					R.string.offline_loging_error_prompt_content), mContext);
		}
	}

	/**
	 * 加载数据库
	 */
	private void loadDB() {
		mLoadDBTask = new LoadDBTask();
		mLoadDBTask.execute();
	}

	/**
	 * Shows a progress dialog, runs mEngine.loadDatabase off the UI thread, then sets the login
	 * flags and switches to MainActivity.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.lodown_db_ing, mContext, this, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			mEngine.loadDatabase();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			// The login flags are set only after the database has loaded, and they mark this as a
			// non-phone login.
			Constants.isLogin = true;
			Constants.isLoginByPhone = false;

			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Only a RUNNING task is cancelled. AsyncTask then skips onPostExecute, so MainActivity is not
	 * started after this screen is destroyed.
	 */
	private void cancelTask() {
		if (null != mLoadDBTask
				&& mLoadDBTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadDBTask.cancel(true);
			mLoadDBTask = null;
		}
	}

	/**
	 * 返回登录页面
	 */
	public void returnToLoginPage() {

		mEngine.clearData();
		Intent intent = new Intent(mContext, LoginActivity.class);
		// The callBack_key extra tells LoginActivity it was reached from this failed offline
		// attempt.
		intent.putExtra("callBack_key", true);
		mContext.startActivity(intent);
		finish();
	}
}
