/*
 * Builds the settings screen and handles its actions. One click listener compares the tapped view
 * against the row fields and either opens another screen or starts a background task. Four toggles
 * either write flags to the "silktalk_file_data" preferences or send the callback setting through
 * mEngine, which this class uses but does not declare. A version check stores a download URL in
 * mURL, asks the user to confirm, then downloads the file to a temp file and opens it. Logout
 * saves data, shuts down engine, service, network and XMPP in the background, then resets static
 * login flags and opens LoginActivity.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.image.ImageCache;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.LoginInfo;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.widget.SlipButton;
import com.talrolia.fmcg.FmcgEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class ConfigActivity extends BaseActivity {
	public final static String TAG = ConfigActivity.class.getSimpleName();

	private LinearLayout mCopyright;
	private LinearLayout mDirectCall;
	private LinearLayout mSyncUpdate;
	private LinearLayout mUpgradeCheck;
	private LinearLayout mNewFeatures;
	private LinearLayout mLisence;
	private LinearLayout mClearImg, mClearRecord;
	private LinearLayout mFeedBack;
	private LinearLayout mChangePassword;
	private LinearLayout mClientType;
	private LinearLayout mSetUi;
	private LinearLayout mInviteFriend;
	private Button mLogout;
	
	private SlipButton mSetCallbakc;
	private SlipButton mAutoLogin;
	private SlipButton mVoiceRemind;
	private SlipButton mDownloadImg;
	
	private ImageButton mHomeButton;
	private ImageButton mDownButton;
	private Button mBackButton;
	private TextView mTitle;
	
	/**
	 * Opened in initView before the toggles are read, so every listener below can write to it
	 * without a null check.
	 */
	private SharedPreferences mSP;
	/**
	 * Kept so loadCompanyList ignores a tap while a lookup is running; cleared when the task is
	 * cancelled.
	 */
	private LoadCompanyByPhoneNumTask mLoadCompanyListTask;

	private Context mContext;
	/**
	 * A single listener serves every row, and each branch matches v by reference to a field. A
	 * view that is not one of these fields does nothing.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v == mHomeButton) { //返回键
				finish();
			}else if (v == mCopyright) {
				Intent intent = new Intent(mContext,HtmlShowActivity.class);
				String url = "file:///android_asset/version_cn.html";
				// LANGUAGE_TYPE 1 shows the English asset page; any other value keeps the Chinese
				// one.
				if (Constants.LANGUAGE_TYPE == 1){
					url = "file:///android_asset/version_en.html";
				}
				String title = getResources().getString(R.string.copyright);
				intent.putExtra("url_param", url);
				intent.putExtra("title_param", title);
				intent.putExtra("from_param", 24);
				startActivity(intent);
			} else if (v == mLogout) {
				new LogoutTask().execute();
			} else if (v == mDirectCall) {
				Intent i = new Intent(ConfigActivity.this,ConfigDirectCallActivity.class);
				i.putExtra("callBack_key", true);
				startActivity(i);
			} else if (v == mUpgradeCheck) {
				new CheckVersionTask().execute();
			} else if (v == mNewFeatures){
				Intent intent = new Intent(ConfigActivity.this,WelcomeActivity.class);
				startActivity(intent);
			} else if (v == mLisence){
				Intent intent = new Intent(ConfigActivity.this,ConfigLisenceActivity.class);
				startActivity(intent);
			} else if (v == mClearImg){
				 new AlertDialog.Builder(ConfigActivity.this)
					.setTitle(getResources().getString(R.string.setting_clear_img_alert))
					.setPositiveButton(R.string.ok_btn,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									new ClearImageRecordTask().execute();
								}
							}).setNegativeButton(R.string.cancel_btn, null)
					.show();
			} else if (v == mClearRecord){
				 new AlertDialog.Builder(ConfigActivity.this)
				.setTitle(getResources().getString(R.string.setting_clear_record_alert))
				.setPositiveButton(R.string.ok_btn,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						 new ClearChatRecordTask().execute();
					}
						}).setNegativeButton(R.string.cancel_btn, null)
				.show();
			} else if (v == mInviteFriend){
				// mEngine is fetched here if null because the non-phone branch reads the current
				// user's mobile from it.
				if (mEngine == null) {
					mEngine = TalkEngine.getInstance(mContext);
				}
				// With phone login the decision uses the stored isFreeCompany (0 opens the invite
				// screen). Otherwise the company list is fetched by mobile number and
				// LoadCompanyByPhoneNumTask makes the decision.
				if (Constants.isLoginByPhone){
					if (Constants.isFreeCompany == 0){
						Intent intent = new Intent(ConfigActivity.this,InviteFriendActivity.class);
						intent.putExtra("isFromConfig", true);
						startActivity(intent);
					} else {
						showToast(getResources().getString(R.string.crm_no_authority_update),mContext);
					}
					
				} else {
					loadCompanyList(mEngine.getUser().getMobile());
				}
			} else if (v == mFeedBack){
				Intent intent = new Intent(ConfigActivity.this,FeedBackActivity.class);
				startActivity(intent);
			} else if (v == mSyncUpdate){
				Intent intent = new Intent(ConfigActivity.this,ConfigSyncActivity.class);
				startActivity(intent);
			} else if (v == mSetUi) {
				Intent intent = new Intent(ConfigActivity.this,SetUIActivity.class);
				startActivity(intent);
			} else if (v == mClientType){
				Intent intent = new Intent(ConfigActivity.this,SetClientTypeActivity.class);
				startActivity(intent);
			} else if (v == mChangePassword){
				Intent intent = new Intent(ConfigActivity.this,ChangePasswordActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Mirrors Constants.TFHB as 1 or 0. The toggle listener flips it before SetCallbackTask sends
	 * it, and the task sets it again from TFHB afterwards.
	 */
	private byte mCallbackType; // "0"表示取消回呼、“1”表示回呼
	/**
	 * Guards upgrade() against starting a second download; cleared on cancel.
	 */
	private UpgradeTask mUpgradeTask;
	/**
	 * Written by CheckVersionTask on a background thread, then read by upgrade() and UpgradeTask.
	 * Empty means no update.
	 */
	private String mURL;
	/**
	 * Extension and base name taken from mURL in UpgradeTask; used as the temp file's suffix and
	 * prefix.
	 */
	private String fileEx, fileNa;
	private FmcgEngine mFmcgEngine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// initView must run first, because initData sets text on mTitle, which initView looks up.
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.config);

		mSP = getSharedPreferences("silktalk_file_data",MODE_PRIVATE);
		
		mTitle = (TextView) findViewById(R.id.chat_name);
		mBackButton = (Button) findViewById(R.id.back_btn);
		// Only the home button is shown in the header; back and down are hidden.
		mBackButton.setVisibility(View.GONE);
		mHomeButton = (ImageButton) findViewById(R.id.home_btn);
		mHomeButton.setVisibility(View.VISIBLE);
		mDownButton = (ImageButton) findViewById(R.id.down_btn);
		mDownButton.setVisibility(View.GONE);
		
		mLogout = (Button) findViewById(R.id.logout);

		mCopyright = (LinearLayout) findViewById(R.id.copyright);
		mDirectCall = (LinearLayout) findViewById(R.id.direct_call);
		mSyncUpdate = (LinearLayout) findViewById(R.id.sync_update);
		mSetCallbakc = (SlipButton) findViewById(R.id.set_callback);
		mAutoLogin = (SlipButton) findViewById(R.id.auto_login);
		mVoiceRemind = (SlipButton) findViewById(R.id.voice_remind);
		mDownloadImg = (SlipButton) findViewById(R.id.download_img);
		
		mUpgradeCheck = (LinearLayout) findViewById(R.id.upgrade_check);
		mNewFeatures = (LinearLayout) findViewById(R.id.new_features);
		mLisence = (LinearLayout) findViewById(R.id.user_agreement);
		mClearImg = (LinearLayout) findViewById(R.id.clear_img);
		mClearRecord = (LinearLayout) findViewById(R.id.clear_record);
		mFeedBack = (LinearLayout) findViewById(R.id.feedback);
		mSetUi = (LinearLayout) findViewById(R.id.set_ui);
		mClientType = (LinearLayout) findViewById(R.id.set_client_type);
		mChangePassword = (LinearLayout) findViewById(R.id.change_password);
		mInviteFriend = (LinearLayout) findViewById(R.id.invite_friend);

		mHomeButton.setOnClickListener(onClickListener);
		mLogout.setOnClickListener(onClickListener);
		mCopyright.setOnClickListener(onClickListener);
		mDirectCall.setOnClickListener(onClickListener);
		mSyncUpdate.setOnClickListener(onClickListener);
		
		mSetCallbakc.SetOnChangedListener(callbackListener);
		mAutoLogin.SetOnChangedListener(autoLoginListener);
		mVoiceRemind.SetOnChangedListener(voiceRemindListener);
		mDownloadImg.SetOnChangedListener(downloadImgListener);
		
		mUpgradeCheck.setOnClickListener(onClickListener);
		mNewFeatures.setOnClickListener(onClickListener);
		mLisence.setOnClickListener(onClickListener);
		mClearImg.setOnClickListener(onClickListener);
		mClearRecord.setOnClickListener(onClickListener);
		mFeedBack.setOnClickListener(onClickListener);
		mSetUi.setOnClickListener(onClickListener);
		mClientType.setOnClickListener(onClickListener);
		mChangePassword.setOnClickListener(onClickListener);
		mInviteFriend.setOnClickListener(onClickListener);

		// The auto-login key depends on the login mode ("auto_login_by_phone" or "auto_login",
		// default false). autoLoginListener writes to the key chosen the same way.
		if (Constants.isLoginByPhone) {
			mAutoLogin.setCheck(mSP.getBoolean("auto_login_by_phone",false));
		} else {
			mAutoLogin.setCheck(mSP.getBoolean("auto_login",false));
		}
		// Sound and image download default to on when nothing is stored yet.
		mVoiceRemind.setCheck(mSP.getBoolean(Constants.SHARED_PREFERENCES_SETTING_PLAY_SOUND, true));
		mDownloadImg.setCheck(mSP.getBoolean(Constants.SHARED_PREFERENCES_SETTING_DOWNLOAD_IMG, true));

		initCallbackLayout();
	}

	/**
	 * The callback row is visible only when the network is connected and SETCALLBACK_PERMISSION is
	 * 1; otherwise it is gone. The toggle state is set from TFHB either way.
	 */
	private void initCallbackLayout(){
		byte permission = Constants.SETCALLBACK_PERMISSION;
		View view = findViewById(R.id.layout_setcallback);
		if(!HttpUtil.isNetWorkConnected(mContext)){
			view.setVisibility(View.GONE);
		}else{
			if(permission==1){ //有权限
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
		}
		mSetCallbakc.setCheck(Constants.TFHB == 1);
		// TFHB 1 gives checked and type 1; any other value gives unchecked and type 0.
		mCallbackType = Constants.TFHB == 1?(byte)1:(byte)0;
	}
	
	private void initData() {
		mContext = this;
		mFmcgEngine = FmcgEngine.getInstance(mContext);
		mTitle.setText(R.string.title_config);
	}
	
	private void loadCompanyList(String phoneNum) {
		// isRunning comes from the base class; a tap during a running lookup starts nothing.
		if (!isRunning(mLoadCompanyListTask)) {
			mLoadCompanyListTask = new LoadCompanyByPhoneNumTask();
			mLoadCompanyListTask.execute(phoneNum);
		}
	}
	
	/**
	 * Flips mCallbackType instead of reading CheckState, so it depends on mCallbackType matching
	 * the switch. Example: TFHB 1 gives type 1; switching off makes it 0, and 0 is sent.
	 */
	SlipButton.OnChangedListener callbackListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(boolean CheckState) {  //1:开; 0:关
			if(mCallbackType == 1)
				mCallbackType = 0;
			else
				mCallbackType = 1;
			new SetCallbackTask().execute();
		}
	};
	
	SlipButton.OnChangedListener autoLoginListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(boolean CheckState) {
			// Each change is committed at once, so the value persists even if the screen closes
			// right after.
			SharedPreferences.Editor data = mSP.edit();
			if (Constants.isLoginByPhone) {
				data.putBoolean("auto_login_by_phone", CheckState);
			}  else {
				data.putBoolean("auto_login", CheckState);
			}
			data.commit();
		}
	};
	
	SlipButton.OnChangedListener voiceRemindListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(boolean CheckState) { 
			// Also updates the in-memory Constants.sPlaySound, so the new value takes effect
			// without rereading preferences.
			Constants.sPlaySound = CheckState;
			SharedPreferences.Editor data = mSP.edit();
			data.putBoolean(Constants.SHARED_PREFERENCES_SETTING_PLAY_SOUND, CheckState);
			data.commit();
		}
	};
	
	SlipButton.OnChangedListener downloadImgListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(boolean CheckState) { 
			SharedPreferences.Editor data = mSP.edit();
			data.putBoolean(Constants.SHARED_PREFERENCES_SETTING_DOWNLOAD_IMG, CheckState);
			data.commit();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the Mofang.onResume call in onResume, which passes this screen's page label.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "设置(1-8)");
		// Runs on every resume, so it is applied again when returning from the screens opened
		// here.
		setUI(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在后台线程中关闭服务
	 */
	private void closeService() {
		// Runs on its own thread, so the caller does not wait. LogoutTask goes on to closeNetwork
		// before the service has finished closing.
		new Thread(){
			@Override
			public void run() {
				mEngine.closeService();				
			}
		}.start();
	}

	private void closeNetwork() {
		mEngine.getNetwork().close();
	}

	/**
	 * 弹出更新提示
	 */
	private void openUpdateDialog() {
		// Reached only when CheckVersionTask found a non-empty mURL; OK starts upgrade().
		String message = CommonUtil.getUpdatMessage(mContext);
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.title_update)
				.setMessage(message)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								upgrade();
							}
						}).setNegativeButton(R.string.cancel_btn, null)
				.show();
	}

	/**
	 * 升级
	 */
	private void upgrade() {
		// A repeat tap during a download is ignored; an empty mURL shows the download failure
		// toast instead.
		if (isRunning(mUpgradeTask)) {
			return;
		} else {
			if (StringUtil.isEmpty(mURL)) {
				showToast(R.string.download_fail, mContext);
			} else {
				mUpgradeTask = new UpgradeTask();
				mUpgradeTask.execute();
			}
		}
	}

	/**
	 * 
	 * @param strPath
	 *            http地址
	 * @throws Exception
	 */
	private void getDataSource(final String strPath) throws Exception {
		// Called on UpgradeTask's background thread. A URL that is not http or https shows the
		// failure toast and returns without throwing, so mFailed stays false.
		if (!URLUtil.isNetworkUrl(strPath)) {
			showToast(R.string.download_fail, mContext);
		} else {
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			final InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			final File myTempFile;
			try {
				// Example: ".../App.apk" gives prefix "App" and suffix ".apk". File.createTempFile
				// rejects a prefix shorter than three characters with IllegalArgumentException,
				// which UpgradeTask turns into mFailed.
				myTempFile = File.createTempFile(fileNa, "." + fileEx);
				FileOutputStream fos = new FileOutputStream(myTempFile);
				try {
					// Copies in 4 KB chunks until read returns -1. The output stream is closed in
					// the inner finally; the input is closed in the outer one, and a close error
					// is only printed.
					byte buf[] = new byte[4 * 1024];
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
				} finally {
					fos.close();
				}
			} finally {
				try {
					is.close();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
			// Once the file is fully written it is handed to FileUtil.openFile, and this screen
			// closes.
			FileUtil.openFile(myTempFile, mContext);
			finish();
		}
	}

	private class UpgradeTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set when getDataSource throws; onPostExecute turns it into a failure toast.
		 */
		private boolean mFailed;

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.download, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mUpgradeTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			fileEx = mURL
					.substring(mURL.lastIndexOf(".") + 1, mURL.length())
					.toLowerCase();
			fileNa = mURL.substring(mURL.lastIndexOf("/") + 1,
					mURL.lastIndexOf("."));
			try {
				getDataSource(mURL);
			} catch (Exception e) {
				e.printStackTrace();
				mFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			if (mFailed) {
				showToast(R.string.download_fail, mContext);
			}
		}
	}
	
	
	/**
	 * 设置回调
	 * 
	 */
    private class SetCallbackTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			try {
				showLoadingDialog(R.string.setting_callback, mContext, this);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The blocking engine call runs off the UI thread; its Boolean drives onPostExecute.
			return mEngine.setCallBackType(mCallbackType);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeLoadingDialog();
			// Nothing changes unless checkLoginState passes. On success TFHB takes the sent value.
			// On failure the engine's cause is shown. In both cases the switch and mCallbackType
			// are reset from TFHB, so a failed request puts the switch back.
			if (checkLoginState()) {
				if (result) {
					Constants.TFHB = mCallbackType;
					showToast(mContext.getString(R.string.setting_callback_success), mContext);
				} else {
					showToast(mEngine.getCause(), mContext);
				}
				mSetCallbakc.setCheck(Constants.TFHB == 1);
				mCallbackType = Constants.TFHB == 1?(byte)1:(byte)0;
			}
		}
	} 
	    
	/**
	 *  检查升级
	 * 
	 */
    private class CheckVersionTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.check_update, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The engine's answer is stored as is; an empty value is reported as already on the
			// latest version.
			mURL = mEngine.getVerisonUrl();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (checkLoginState()) {
				if (!StringUtil.isEmpty(mURL)) {
					openUpdateDialog();
				} else {
					Toast.makeText(mContext, R.string.update_last_version, Toast.LENGTH_LONG).show();
				}
			}
		}
	} 
    
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
    	
    	/**
    	 * Set to 1 when a background sync or export is running; logout is then skipped entirely
    	 * and only a toast is shown.
    	 */
    	int flag;
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.congigact_logouting,mContext, this,true);
		}
        @Override
		protected Void doInBackground(Void... arg0) {
        	if( Constants.sIsBackgroudSync || Constants.IsExporting ){
        		flag = 1;
        	}else{
				// Order matters. Conversations and the nearby list are saved before clearData
				// wipes the engine's memory. Then the service, network and notification are shut
				// down, and XMPP is disconnected; a disconnect failure is only printed and logout
				// carries on. The online state codes are set to 3 at the end.
				mEngine.getMainContext().unregisterReceiver();
				mEngine.setDownGroup(true);
				mEngine.setJoinGroup(true);
				mEngine.deleteGroupDB();
				mEngine.updateGroupDB();
				InitUserPointInfo();
				Constants.isOut = true;
				mEngine.saveConversation();
				mEngine.saveNearList();
				mEngine.changeCountByInitData();
				mEngine.clearData();
				mFmcgEngine.clearData();
				closeService();
				closeNetwork();
				mEngine.getNM().cancel(Constants.MESSAGE_NOTIFICATION);
				try {
					XMPPManager.disconnect();
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				Constants.isReconnected = false;
				Constants.tempStateCode = 3;
				Constants.onLine_states_code = 3;
        	}
        	return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	closeProgressDialog();
        	if (flag == 1){
        		Toast.makeText(mContext, R.string.toast_syncing, Toast.LENGTH_LONG).show();
        	}else{
				// Static login flags are reset on the UI thread before LoginActivity starts;
				// finish removes this screen from the back stack.
				Constants.isLogin = false;
				Constants.isLoginByPhone = false;
				Constants.isFreeCompany = -1;
				Intent i = new Intent(ConfigActivity.this,LoginActivity.class);
				i.putExtra("callBack_key", true);
				startActivity(i);
				finish();
        	}
        }
    }
    
    /**
     * Clears the static point lists held on User so the next account does not see them.
     */
    private void InitUserPointInfo(){
    	//   清空用户积分信息的内存数据
    	User.list = null;
    	User.mList = null;
    }
    
    private class ClearImageRecordTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			// Only "jpg" files in the user directory are deleted. The image cache is flushed only
			// if that deletion succeeds.
			if (FileUtil.delAllFile(DBUtils.getUserDir(),"jpg")) {
				result = true;
				ImageCache.from(mContext).flush(); //清空二级图片缓存
			}
			return result;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_LONG).show();
			}
		}
	}

    private class ClearChatRecordTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            // Calls delAllFile on the user directory without the "jpg" filter, then drops the
            // engine's conversations. If the file deletion fails, the conversations are left in
            // place.
            if (FileUtil.delAllFile(DBUtils.getUserDir())) {
                result = true;
                mEngine.deleteAllConversation();
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
   	 * 根据手机号码查找公司，验证用户是否属于该企业，然后开启邀请好友功能
   	 * 
   	 */
	private class LoadCompanyByPhoneNumTask extends
			AsyncTask<String, Void, List<LoginInfo>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mLoadCompanyListTask = null;
		}

		@Override
		protected List<LoginInfo> doInBackground(String... params) {
			String phoneNum = params[0];
			// Takes the mobile passed in by loadCompanyList and the stored
			// Constants.PASSWORD_VALUE.
			return mEngine.loadCompanyByPhoneNum(phoneNum,
					Constants.PASSWORD_VALUE);
		}

		@Override
		protected void onPostExecute(List<LoginInfo> result) {
			super.onPostExecute(result);
			// Acts only if the login mode is still not phone.
			if (!Constants.isLoginByPhone) {
				closeProgressDialog();
				// Scans for the entry whose companyMobile equals COMPANY_NUMBER; the first match
				// decides (isFree 0 opens the invite screen, otherwise a toast is shown). If
				// nothing matches, nothing happens. A null or empty list shows the no-authority
				// toast.
				if (result != null && result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						if (Constants.COMPANY_NUMBER
								.equals(result.get(i).companyMobile)) {
							if (result.get(i).isFree == 0) {
								Intent intent = new Intent(
										ConfigActivity.this,
										InviteFriendActivity.class);
								intent.putExtra("isFromConfig", true);
								startActivity(intent);
								break;
							} else {
								showToast(
										getResources()
												.getString(
														R.string.crm_no_authority_update),
										mContext);
								break;
							}
						}
					}

				} else {
					showToast(
							getResources().getString(
									R.string.crm_no_authority_update),
							mContext);
				}
			}
		}
	}   

}
