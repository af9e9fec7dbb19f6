/*
 * Shows a colleague's profile and offers call, email, chat and SMS actions for it. initData
 * chooses the source. With the edit flag it uses the signed-in user from TalkEngine. Otherwise it
 * looks up the extension number passed in the Intent, building a User from locally stored
 * EmployeesInfo when offline or fetching one through UserInfoTask when online. Each source that
 * yields a user reaches the views through showItemsValue, which reads the shared mUser field. The
 * three AsyncTasks write their results into activity fields, cancelTask stops them in onPause, and
 * onResume reloads the data and restyles the header by theme.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.AsyncImageLoader;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.StringUtil;

public class ColleagueInfoDetailActivity extends BaseActivity{
	private final String TAG = UserInfoDetailActivity.class.getSimpleName(); 

	private ImageView headImg;	
    /**
     * Stays referenced after the lookup finishes; only cancellation clears it, and onResume relies
     * on that to decide whether to look the colleague up again.
     */
    private UserInfoTask mUserInfoTask;
    private User mUser;
    /**
     * Comes from the "user_info_ext" extra and stays null in edit mode, so the call action does
     * nothing there.
     */
    private String queryExtNum;
    private Context mContext;  
    private SaveUserExtendTask mSaveUserExtendTask;
    /**
     * Raw server reply to the save; only the string "1" is treated as success.
     */
    private String mSaveUserExtendFlag;
    /**
     * True when the screen shows the signed-in user, in which case leaving it reports result 1 to
     * the caller.
     */
    boolean editAble;
    /**
     * Set on the background thread by CallEmployeeTask and read in its onPostExecute.
     */
    boolean callFlag;
    private CallEmployeeTask mCallEmployeeTask;
    private RelativeLayout mContent_bg;

	private Button cancelBtn;
	private TextView tvUserName;
	private TextView tvEctNum;
	private TextView tvUserJob;
	private TextView tvUserSex;
	private TextView tvEmail;
	private TextView tvDepartment;
	private TextView tvSign;
	private TextView tvIntroduction;
	private LinearLayout mCallLayout;
	private LinearLayout mEmailLayout;
	private LinearLayout mMsgLauout;
	private LinearLayout mSmsLayout;
	
	/**
	 * Id of the shown user, handed to the portrait loader.
	 */
	private long mId;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();	
		initData();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null task means no online lookup was started (offline path) or onPause cancelled one,
		// so the data is loaded again. A finished task stays referenced and blocks the reload.
		if(!editAble && mUserInfoTask == null){
			initData();
		}
		setUI(mContext);
		RelativeLayout ll=(RelativeLayout)findViewById(R.id.user_info_head);
		TextView nameText = (TextView)findViewById(R.id.user_info_name);
		// Only the values 0, 1 and 2 restyle the header; any other value keeps the layout's own
		// look.
		int type = setUIType();
		switch(type){
		case 0:
			ll.setBackgroundResource(R.drawable.top);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn);
			cancelBtn.setTextColor(getResources().getColor(R.color.white));
			nameText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			ll.setBackgroundResource(R.drawable.top_white);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			cancelBtn.setTextColor(getResources().getColor(R.color.black));
			nameText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			ll.setBackgroundResource(R.drawable.top_blue);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			cancelBtn.setTextColor(getResources().getColor(R.color.white));
			nameText.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}
	
	private void initView() {	
		mContext = this;
		setContentView(R.layout.colleague_details_info);
		mContent_bg = (RelativeLayout) findViewById(R.id.user_detail_bg);
		headImg = (ImageView)findViewById(R.id.user_head);
		tvUserName = (TextView)findViewById(R.id.user_info_name);
		tvEctNum = (TextView)findViewById(R.id.user_info_num);
		tvUserJob = (TextView)findViewById(R.id.user_info_job);
		tvUserSex = (TextView)findViewById(R.id.user_info_sex);
		tvEmail = (TextView)findViewById(R.id.user_info_mail);
		tvDepartment = (TextView)findViewById(R.id.user_info_department);
		tvSign = (TextView)findViewById(R.id.user_info_sign);
		tvIntroduction = (TextView)findViewById(R.id.user_info_self_introduction);
		mCallLayout = (LinearLayout) findViewById(R.id.call_layout);
		mEmailLayout = (LinearLayout) findViewById(R.id.email_layout);
		mMsgLauout = (LinearLayout) findViewById(R.id.msg_layout);
		mSmsLayout = (LinearLayout) findViewById(R.id.sms_layout);
	
		//返回
		cancelBtn = (Button)findViewById(R.id.user_info_return);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result 1 is set only in edit mode so the caller can tell the own profile was
				// open; a colleague view just finishes.
				if(editAble){
					Intent intent = new Intent(mContext, MainActivity.class);
					setResult(1, intent);
				}
				ColleagueInfoDetailActivity.this.finish();
			}
		});
		
		//呼叫同事
		mCallLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Without an extension number no dialog is shown at all.
				if(StringUtil.isNotEmpty(queryExtNum)){
					Mofang.onEvent((ColleagueInfoDetailActivity) mContext,"call(1-1-1-1)");
					new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.menu_call0))
					.setPositiveButton(R.string.is_call_yes, new DialogInterface.OnClickListener(){

						public void onClick(DialogInterface panel, int which) {

							// Offline, the call goes straight to callAdd95. Online, the server
							// places it, and a task still in flight is not started a second time.
							if(!HttpUtil.isNetWorkConnected(mContext)){
								callAdd95(mContext,queryExtNum);
							}else{
								if(!isRunning(mCallEmployeeTask)){
									mCallEmployeeTask = new CallEmployeeTask();
									mCallEmployeeTask.execute();
								}
							}

						}	
					})
					.setNegativeButton(R.string.is_call_no, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show();
				}

			}

		});

		//发送邮件
		mEmailLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Mofang.onEvent((ColleagueInfoDetailActivity) mContext,"email(1-1-1-1)");
				// The check uses the displayed text, but the confirm handler still guards against
				// a missing user or address before sending.
				if(StringUtil.isNotEmpty(tvEmail.getText().toString())){
					new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.dialog_email))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {

							if((mUser == null )|| (mUser.getEmail()==null)){
								return;
							}
							CommonUtil.sendMailByIntent(mContext, mUser.getEmail());		
						}	
					})
					.setNegativeButton(android.R.string.no, null)
					.show();
				}else{		
					Toast.makeText(mContext, R.string.no_set_email, Toast.LENGTH_LONG).show();
				}
							
			}
		
		});

		//聊天
		mMsgLauout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Mofang.onEvent((ColleagueInfoDetailActivity) mContext,"chat(1-1-1-1)");
				if(mUser != null){
					// Any open chat screen is closed first, so only one ChatActivity exists when
					// the new conversation starts.
					if(ChatActivity.mIntance != null){
						ChatActivity.mIntance.finish();
					}
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("chatType", 33);
					intent.putExtra("chatPerson", mUser.getUserMarkId());
					startActivity(intent);
				}
			}
		});
		
		//SMS
		mSmsLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Mofang.onEvent((ColleagueInfoDetailActivity) mContext,"sms(1-1-1-1)");
				if(mUser != null){
					if(ChatActivity.mIntance != null){
						ChatActivity.mIntance.finish();
					}
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("chatType", 33);
					// The extra chatMode of 1 is the only difference from the chat action above.
					intent.putExtra("chatMode", (byte)1);
					intent.putExtra("chatPerson", mUser.getUserMarkId());
					startActivity(intent);
				}
			}		
		});	
	}
	
	private void initData(){
		// Read on every call because onResume may run this again.
		editAble = getIntent().getBooleanExtra(
				"edit_user_info_flag", false);
		if(editAble){
			mUser = TalkEngine.getInstance(mContext).getUser();
			if(mUser != null){
				showItemsValue(mUser);
			}

		}else{
			queryExtNum = getIntent().getStringExtra("user_info_ext");
			// Offline, only the local employee table is consulted; if the extension is unknown
			// there, nothing is shown.
			if(!HttpUtil.isNetWorkConnected(mContext)){
				EmployeesInfo empl = mEngine.getEmployeeByExtNo(queryExtNum);
				if(empl != null){
					mUser = new User();
					mUser.setUserId(empl.getId());
					mUser.setUserName(empl.getExtNumber());
					mUser.setNickName(empl.getName());
					mUser.setTrueName(empl.getName());
					mUser.setCompanyId(empl.getCompanyId());
					// Numeric ids from the local record are stored as strings on the User.
					mUser.setDepartId(String.valueOf(empl.getParentId()));
					mUser.setCompanyModile(String.valueOf(empl.getCompanyNumber()));
					// Sex text "1" or "2" maps to the same index; anything else, null included,
					// stays 0. The result is used as the index into R.array.sex.
					mUser.setSex(0);
					if("1".equals(empl.getSex())){
						mUser.setSex(1);
					}
					if("2".equals(empl.getSex())){
						mUser.setSex(2);
					}
					mUser.setMobile(empl.getMainNumber());
					// Fields the local record lacks are set to empty strings.
					mUser.setOfficephone("");
					mUser.setOtherPhone("");
					mUser.setEmail(empl.getEmail());
					mUser.setFax("");
					mUser.setHomePhone("");
					mUser.setHomeAdress("");
					mUser.setBrithday("");
					mUser.setVasUserId(empl.getVasId());
					mUser.setPosition(empl.getPosition());
					mUser.setDepartName(empl.getParentName());
					mUser.setTitle(empl.getPosition());
					mUser.setPhoto(empl.getPhotoUrl());
					mUser.setPhotoBig(empl.getPhotoBigUrl());
					mUser.setRemark("");
					mUser.setNote("");
					showItemsValue(mUser);
				}
			}else{
				// Only one lookup runs at a time; a second initData while it is running does
				// nothing.
				if(!isRunning(mUserInfoTask)){
					mUserInfoTask = new UserInfoTask();
					mUserInfoTask.execute();
				}
			}
		}
	}
	
	private void showItemsValue(final User user){
		// Names longer than 10 characters are cut to 8 plus "...", so a 12-character name shows as
		// 11 characters. Names of 9 or 10 characters appear whole.
		if(user.getTrueName().length()>10){
			tvUserName.setText(user.getTrueName().substring(0,8)+"...");
		}else{
			tvUserName.setText(user.getTrueName());
		}
		
		// Second line reads like "Name-1234", joining the real name and the user name, which holds
		// the extension number.
		tvEctNum.setText(user.getTrueName() + "-" +user.getUserName());
		// A position of "0" is shown as blank.
		if("0".equals(user.getPosition())){
			tvUserJob.setText("");
		}else{
			tvUserJob.setText(user.getPosition());
		}
		
		// getSex is used directly as an array index, so it must lie within the R.array.sex
		// entries.
		tvUserSex.setText(getResources().getStringArray(R.array.sex)[user.getSex()]);	
		tvEmail.setText(user.getEmail());
		// Replaces the plain text set just above with an underlined version, showing an empty
		// underline when there is no address.
		tvEmail.setText(Html.fromHtml("<u>"+(user.getEmail() == null ? "" : user.getEmail())+"</u>"));
		tvEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!StringUtil.isEmpty(tvEmail.getText().toString())){
				new AlertDialog.Builder(mContext)
				.setTitle(getResources().getString(R.string.dialog_email))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonUtil.sendMailByIntent(mContext, user.getEmail());					
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
				}
				
			}
		});
		tvDepartment.setText(user.getDepartName());
		tvIntroduction.setText(user.getRemark());
		tvSign.setText(user.getNote());
			
		mId = user.getUserId();
		
		// The small photo URL is resolved through ImageUtil; the large one is used only when
		// opening HeadImageActivity.
		AsyncImageLoader.getInstance().loadPortraits(headImg, mEngine, mId, Constants.COMPANY_ID, ImageUtil.getPhotoURL(user.getPhoto()));
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent userIntent = new Intent(ColleagueInfoDetailActivity.this, HeadImageActivity.class);
				// For a colleague, the extension and large photo are passed along; in edit mode
				// only the flag is sent.
				if(!editAble){
					userIntent.putExtra("user_info_ext", queryExtNum);
					userIntent.putExtra("user_info_photo", mUser.getPhotoBig());
				}
				userIntent.putExtra("edit_user_info_flag", editAble);
				startActivity(userIntent);
			}
		});
	}
	

	/**
	 * Fetches the colleague from the server by company number and extension, then shows the result
	 * or a failure toast.
	 */
	public class UserInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mUserInfoTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Overwrites mUser off the UI thread; null signals that the lookup failed.
			mUser = mEngine.getEmployeeInfo(Constants.COMPANY_NUMBER, queryExtNum);
			return null;
		}

		@Override
		protected void onPostExecute(Void variable) {
			// Results are applied only while checkLoginState returns true.
			if(checkLoginState()){
				if(mUser != null){
					Log.i(TAG, "UserInfoTask success...");
					showItemsValue(mUser);
				} else {
					Log.i(TAG, "UserInfoTask fail...");
					showToast(R.string.get_employee_fail, mContext);
				}
			}
		}
	}
	
	/**
	 * Saves the signature and self-introduction to the server, and on success finishes with result
	 * 1.
	 */
	public class SaveUserExtendTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is tied to this task, and closeProgressDialog in onPostExecute
			// dismisses it.
			showProgressDialog(R.string.loading, mContext, SaveUserExtendTask.this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mSaveUserExtendTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the current text of the signature and introduction views under the configured
			// company number and user name.
			mSaveUserExtendFlag = mEngine.saveUserExtend(Constants.COMPANY_NUMBER, Constants.USER_NAME_VALUE
					,tvSign.getText().toString()		
					,tvIntroduction.getText().toString());
			// The engine's cached user is updated whatever the server replies, so the caller sees
			// the new text either way.
			TalkEngine.getInstance(mContext).getUser().setRemark(tvIntroduction.getText().toString());
			TalkEngine.getInstance(mContext).getUser().setNote(tvSign.getText().toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void variable) {
			closeProgressDialog();
			if(checkLoginState()){
				// Any reply other than "1", including null, leaves the screen open and shows a
				// failure toast.
				if((mSaveUserExtendFlag != null) && "1".equals(mSaveUserExtendFlag)){	
					Log.i(TAG, "SaveUserExtendTask success...");
					Intent intent = new Intent(mContext, MainActivity.class);
					setResult(1, intent);
					ColleagueInfoDetailActivity.this.finish();
				} else {
					Log.i(TAG, "SaveUserExtendTask fail...");
					showToast(R.string.save_employee_fail, mContext);
				}
			}
		}
	}
	
	/**
	 * Asks the server to connect a call to the colleague's extension and reports the outcome in a
	 * toast.
	 */
	public class CallEmployeeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, CallEmployeeTask.this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCallEmployeeTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The engine's boolean result is kept in the activity field for onPostExecute.
			callFlag = mEngine.callEmployee(queryExtNum);
			return null;
		}

		@Override
		protected void onPostExecute(Void variable) {
			closeProgressDialog();
			if(checkLoginState()){
				if(callFlag){
					showToast(R.string.dialing_successful, mContext);
				} else {
					showToast(R.string.dialing_fail, mContext);
				}
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1 refreshes a field; the request code decides which one, pulling the new
		// value from the engine's cached user.
		if(resultCode == 1){
			if(requestCode == Constants.COMMON_INPUT_ID_LIST[3]){
				tvSign.setText(TalkEngine.getInstance(mContext).getUser().getNote());
			}
	
			if(requestCode == Constants.COMMON_INPUT_ID_LIST[4]){
				tvIntroduction.setText(TalkEngine.getInstance(mContext).getUser().getRemark());
			}
		}
	}
		
	@Override
	protected void onPause() {
		// Running tasks are cancelled whenever the screen leaves the foreground. A cancelled
		// lookup is started again from onResume.
		cancelTask();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back mirrors the return button, setting result 1 in edit mode before finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(editAble){
				Intent intent = new Intent(mContext, MainActivity.class);
				setResult(1, intent);
			}
			finish();
		}
		// Returns false for every key, including Back after finish has been called.
		return false;
	}
	
	public void cancelTask() {
		// Only tasks in the RUNNING state are cancelled and cleared; pending or finished tasks
		// keep their references.
		if(mUserInfoTask != null && mUserInfoTask.getStatus() == AsyncTask.Status.RUNNING){
			mUserInfoTask.cancel(true);
			mUserInfoTask = null;
		}
		if(mSaveUserExtendTask != null && mSaveUserExtendTask.getStatus() == AsyncTask.Status.RUNNING){
			mSaveUserExtendTask.cancel(true);
			mSaveUserExtendTask = null;
		}
		if(mCallEmployeeTask != null && mCallEmployeeTask.getStatus() == AsyncTask.Status.RUNNING){
			mCallEmployeeTask.cancel(true);
			mCallEmployeeTask = null;
		}
	}

}
