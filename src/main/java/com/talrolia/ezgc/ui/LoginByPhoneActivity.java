/*
 * Phone-number login screen. onCreate registers the activity in Constants.activityList and opens
 * the silktalk_file_data preferences. initView sends every click to one listener and adds text
 * watchers that toggle each field's clear icon. initData either forwards a user who is already
 * logged in by phone to MainActivity or restores the saved credentials and remember flag. A login
 * click checks storage and input, stores the credentials in Constants and preferences through
 * saveSysData, and passes the phone and password to LoginTasksActivity2, which carries on the
 * login.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

/**
 * 手机登陆界面
 */
public class LoginByPhoneActivity extends BaseActivity {
	public static final String TAG = LoginByPhoneActivity.class
			.getSimpleName();
	private EditText mPhoneEdit, mPasswordEdit;
	private ImageView mClearPhoneIcon, mClearPswIcon;
	private CheckBox mRememberPswCheck;
	private TextView mForgetPswText;
	private Button mRegisterBtn;
	private Button mLoginBtn;
	private LinearLayout mBackExtLoginLayout;
	private String mPassword;
	private String mPhone;
	private PreferencesUtil preferences;
	/**
	 * Mirrors the remember-password checkbox; it is read from auto_login_by_phone at start and
	 * written back by saveSysData.
	 */
	private boolean isAutoLoginByPhone = false;
	/**
	 * True when the callBack_key extra asks for the fields to be prefilled on arrival.
	 */
	private boolean mIsCallBack = false;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.activityList.add(this);
		Constants.activityName = TAG;
		// sp has to be set before initData, which reads the auto-login flag and the saved
		// credentials from it.
		sp = getSharedPreferences("silktalk_file_data", 0);
		preferences = PreferencesUtil.getInstance(mContext);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "手机登录页面");
		setUI(this);
	}

	/** 初始化View */
	private void initView() {
		setContentView(R.layout.login_by_phone);
		mPhoneEdit = (EditText) findViewById(R.id.phone);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		mClearPhoneIcon = (ImageView) findViewById(R.id.clear_phone_btn);
		mClearPswIcon = (ImageView) findViewById(R.id.clear_psw_btn);
		mRememberPswCheck = (CheckBox) findViewById(R.id.remember_psw_check);
		mForgetPswText = (TextView) findViewById(R.id.forget_pwd_txt);
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mLoginBtn = (Button) findViewById(R.id.phone_login);
		// 返回账号登陆按钮
		mBackExtLoginLayout = (LinearLayout) findViewById(R.id.login_by_exd_btn);
		// 设置监听
		mLoginBtn.setOnClickListener(mOnClickListener);
		mRegisterBtn.setOnClickListener(mOnClickListener);
		mClearPhoneIcon.setOnClickListener(mOnClickListener);
		mClearPswIcon.setOnClickListener(mOnClickListener);
		mForgetPswText.setOnClickListener(mOnClickListener);
		mBackExtLoginLayout.setOnClickListener(mOnClickListener);
		searchContact(mPhoneEdit, mClearPhoneIcon);
		searchContact(mPasswordEdit, mClearPswIcon);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		//根据用户是否为空以及是否手机登录判断不在做第二次登陆
		if (mEngine.getUser() != null && Constants.isLoginByPhone) {
			// A user already held by mEngine together with phone login means this screen is
			// skipped: it forwards to MainActivity and finishes without reading any extras or
			// preferences.
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			mIsCallBack = getIntent()
					.getBooleanExtra("callBack_key", false);
			sp = getSharedPreferences("silktalk_file_data", 0);
			isAutoLoginByPhone = sp.getBoolean(
					"auto_login_by_phone", false);
			Constants.onLine_states_code = 0;
			Constants.tempStateCode = Constants.onLine_states_code;
			if (Constants.onLine_states_code == 3) {
				Constants.isReconnected = false;
			} else {
				Constants.isReconnected = true;
			}
			// The saved value is set before the listener is attached, so restoring it does not go
			// through changeListener.
			mRememberPswCheck.setChecked(isAutoLoginByPhone);
			/**
			 * 复选框监听事件
			 */
			mRememberPswCheck
					.setOnCheckedChangeListener(changeListener);
			if (mIsCallBack == true) {
				// 从密码登陆回调为手机登陆需要自动填写
				// 用户名和密码
				fillPhoneEdit();
			}

			// Sets the clear icons for the fields' starting contents, hiding them when the fields
			// start empty.
			isCloseVisibility(mPhoneEdit, mClearPhoneIcon);
			isCloseVisibility(mPasswordEdit, mClearPswIcon);
			if (!getResources().getConfiguration().locale.getCountry().equals(
					"CN")) {//此如果非中国语言则设置字体大小为12sp
				mForgetPswText.setTextSize((float) 12.0);

			}
			// Prefills from saved data when remember was on, unless the callback branch above has
			// already done so.
			if (isAutoLoginByPhone&&!mIsCallBack) {
				fillPhoneEdit();
			}
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		// 判断sdCard状态
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// With no mounted external storage, login stops here with a toast before any input is
			// read.
			Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 判断sdCard空间是否已满
		if (DBUtils.isSDCardFull()) {
			Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		//保存数据库版本信息
		preferences.openXML("SD_VERSION", "config");
		// Records database version 5 in the SD_VERSION config on every attempt that passes the
		// storage checks, before input is validated.
		preferences.putInt("database_verson", 5);
		mPhone = mPhoneEdit.getText().toString();
		mPassword = mPasswordEdit.getText().toString();
		hideSoft();
		// Checks an empty phone, then a phone that fails checkMobilePhone, then an empty password;
		// the first failure shows its message, focuses that field and saves nothing.
		if (StringUtil.isEmpty(mPhone)) {
			showToast(R.string.not_blank_phone, mContext);
			mPhoneEdit.setFocusable(true);
			mPhoneEdit.requestFocus();
		} else if (!StringUtil.checkMobilePhone(mPhone)) {
			// 输入格式错误
			showToast(R.string.invite_error_number, mContext);
			mPhoneEdit.setFocusable(true);
			mPhoneEdit.requestFocus();
		} else if (StringUtil.isEmpty(mPassword)) {
			showToast(R.string.not_blank_password, mContext);
			mPasswordEdit.setFocusable(true);
			mPasswordEdit.requestFocus();
		} else {
			// The credentials go into Constants first because saveSysData reads them from there
			// when it writes preferences.
			Constants.PHONE_NUMBER = mPhone;
			Constants.PASSWORD_VALUE = mPassword;
			saveSysData();
			Constants.onLine_states_code = 0;
			Constants.tempStateCode = Constants.onLine_states_code;
			if (Constants.onLine_states_code == 3) {
				Constants.isReconnected = false;
			} else {
				Constants.isReconnected = true;
			}
			// 判断网络是否已链接
			if (HttpUtil.isNetWorkConnected(mContext)) {
				// 跳到登录任务界面
				Intent intent = new Intent(mContext,
						LoginTasksActivity2.class);
				// LoginTasksActivity2 does the actual login with these extras; finishing keeps
				// back navigation from returning here. With no network, nothing happens at this
				// point.
				intent.putExtra("isLoginByPhone", true);
				intent.putExtra("phone", mPhone);
				intent.putExtra("pwd", mPassword);
				startActivity(intent);
				finish();
			}
		}
	}

	private void autoLogin() {
		fillPhoneEdit();
		mPhone = mPhoneEdit.getText().toString();
		mPassword = mPasswordEdit.getText().toString();
		// 判断sdCard状态
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 判断sdCard空间是否已满
		if (DBUtils.isSDCardFull()) {
			Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 判断网络是否已链接
		if (HttpUtil.isNetWorkConnected(mContext)) {
			// 跳到登录任务界面
			Intent intent = new Intent(mContext, LoginTasksActivity2.class);
			intent.putExtra("isLoginByPhone", true);
			intent.putExtra("phone", mPhone);
			intent.putExtra("pwd", mPassword);
			startActivity(intent);
			finish();
		}
	}


	/**
	 * 填写已保存的用户和密码
	 */
	private void fillPhoneEdit() {
		// Missing keys default to empty strings, so the fields are cleared when nothing was saved;
		// setText also fires the text watchers, which update the clear icons.
		mPhone = sp.getString(
				"phonenum", "");
		mPassword = sp
				.getString(
						"passwordbyphone",
						"");
		
		mPhoneEdit.setText(mPhone);
		mPasswordEdit.setText(mPassword);
		// The restored values are also placed in Constants, which saveSysData later writes back.
		Constants.PHONE_NUMBER = mPhone;
		Constants.PASSWORD_VALUE = mPassword;
	}

	/**
	 * 设置电话号码和密码的清楚按钮状态
	 * 
	 * @param et
	 * @param iv
	 */
	private void isCloseVisibility(EditText et, ImageView iv) {
		// Hides the clear icon for a null or empty field and shows it otherwise.
		if (et.getText() == null || et.getText().toString().equals("")) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 输入框内容变化时切换清除按钮的显示
	 * 
	 * @param et
	 * @param iv
	 */
	private void searchContact(EditText et, final ImageView iv) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Hides the icon when the field becomes empty, and shows it only when text appears
				// while it is hidden.
				if (s.length() == 0) {
					iv.setVisibility(View.GONE);
				} else if (s.length() > 0) {
					if (iv.getVisibility() == View.GONE) {
						iv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoft() {
		hideSoftKeyWord(mPhoneEdit);
		hideSoftKeyWord(mPasswordEdit);
	}

	/**
	 * 复选框监听
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only the in-memory flag changes here; it reaches preferences when saveSysData runs
			// after input passes validation.
			if (isChecked) {
				isAutoLoginByPhone = true;
			} else {
				isAutoLoginByPhone = false;
			}
		}
	};

	/**
	 * 保存用户信息
	 */
	public boolean saveSysData() {
		// A missing version_code reads as 0, so a first run counts as older than 7.
		int version = sp.getInt(
				"version_code", 0);
		// 如果版本小于7就把Share下文件删除
		if (version < 7) {
			try {
				// Deletes every file in the app's shared_prefs directory; an exception is printed
				// and the save continues.
				FileUtil.delAllFile("/data/data/"
						+ getPackageName().toString() + "/shared_prefs");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Written after that deletion: the remember flag, phone, password and online state,
		// version 7 when the stored one was older, and the first-login flag set to false.
		SharedPreferences.Editor data = mContext.getSharedPreferences(
				"silktalk_file_data", Context.MODE_PRIVATE).edit();
		data.putBoolean(
				"auto_login_by_phone",
				isAutoLoginByPhone);
		data.putString(
				"phonenum",
				Constants.PHONE_NUMBER);
		data.putString(
				"passwordbyphone",
				Constants.PASSWORD_VALUE);
		data.putInt("onLine_state",
				Constants.onLine_states_code);
		if (version < 7) {
			data.putInt("version_code",
					7);
		}
		data.putBoolean(Constants.SHARED_PREFERENCES_FIRST_LOGIN,
				false);
		// commit writes synchronously, so the values are stored before login starts the next
		// activity; the method returns true.
		data.commit();
		return true;
	}

	/**
	 * 控件监听事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mLoginBtn) {
				// Login and register both need network connectivity; without it a toast is shown
				// and nothing else happens.
				if (HttpUtil.isNetWorkConnected(mContext)) {
					login();
				} else {
					showToast(R.string.network_disconnected, mContext);
					return;
				}
			} else if (v == mRegisterBtn) {
				if(HttpUtil.isNetWorkConnected(mContext)){
					Intent intent = new Intent();
					intent.setClass(LoginByPhoneActivity.this,
							RegisterActivity.class);
					startActivity(intent);
					// Register opens RegisterActivity with a zoom transition and leaves this
					// screen on the stack.
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}else{
					showToast(R.string.network_disconnected, mContext);
					return;
				}
				
			} else if (v == mClearPhoneIcon) {
				// Clearing the field also hides its clear icon through the text watcher, and focus
				// moves to that field.
				mPhoneEdit.setText("");
				mPhoneEdit.setFocusable(true);
				mPhoneEdit.requestFocus();
			} else if (v == mClearPswIcon) {
				mPasswordEdit.setText("");
				mPasswordEdit.setFocusable(true);
				mPasswordEdit.requestFocus();
			} else if (v == mForgetPswText) {
				// The forgot-password tap is logged with Mofang before ForgotPasswordActivity
				// opens.
				Mofang.onEvent((LoginByPhoneActivity) mContext,"forgot_passsword(0)");
				intentNewActivity(mContext, ForgotPasswordActivity.class);
			} else if (v == mBackExtLoginLayout) {
				// Finishing returns to the activity beneath this one on the stack.
				finish();
			}
		}
	};
}
