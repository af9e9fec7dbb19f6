/*
 * Shows a colleague's or the logged-in user's profile (name, extension, position, sex, email,
 * department, portrait) and lets the user call that extension or send an email. When the intent
 * extra "edit_user_info_flag" is true, the data comes from the engine's current user. Otherwise an
 * extension arrives as "user_info_ext" and is looked up locally when offline or through
 * UserInfoTask when online. Every path ends in showItemsValue. onPause cancels running tasks and
 * flags a cancelled lookup, which onResume restarts; onResume also restyles the title bar for the
 * current theme type.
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

public class DialUserDetailsActivity extends BaseActivity{
	private final String TAG = UserInfoDetailActivity.class.getSimpleName();
	private RelativeLayout mContent_bg;//整个部分背景
	private ImageView headImg;//头像

	private TextView tvUserName;//用户名
	private TextView tvEctNum;//分机
	private TextView tvUserJob;//职位
	private TextView tvUserSex;//性别
	private TextView tvEmail;//邮箱
	private TextView tvDepartment;//部门
	private Button cancelBtn;
    /**
     * User id of the displayed user, set in showItemsValue and used as the key for loading the
     * portrait.
     */
    private long mId;
	
	/**
	 * True when showing the logged-in user; it decides the result sent back on close and whether
	 * the extension is passed to HeadImageActivity.
	 */
	boolean editAble;
	private Context mContext;

	/**
	 * Written by initData, by UserInfoTask on its background thread and read by the email click
	 * handler at click time.
	 */
	private User mUser;
	
	private LinearLayout mCall_layout;
	private LinearLayout mEmail_layout;
	
	/**
	 * Null or finished means isRunning lets a new lookup start; cancelTask and onCancelled clear
	 * it.
	 */
	private UserInfoTask mUserInfoTask;
    private UserInfoDetailActivity.SaveUserExtendTask mSaveUserExtendTask;
    private CallEmployeeTask mCallEmployeeTask;
    private String mSaveUserExtendFlag;
    /**
     * Set only by cancelTask when a running lookup is cancelled, and consumed once in onResume.
     */
    private boolean mRestartUserInfo;
	
	/**
	 * Extension from the intent; it stays null in edit mode, so the call row does nothing there.
	 */
	private String queryExtNum;
	
	/**
	 * Written by CallEmployeeTask in the background and read in its onPostExecute.
	 */
	boolean callFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Restarts only if a lookup was cut off in onPause and none is in flight; clearing the
		// flag first stops a later resume from starting it again.
		if (mRestartUserInfo && !isRunning(mUserInfoTask)) {
			mRestartUserInfo = false;
			mUserInfoTask = new UserInfoTask();
			mUserInfoTask.execute();
		}
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.user_info_head);
		TextView titleText = (TextView) findViewById(R.id.user_info_name);
		// setUIType picks the header style: 0 dark, 1 white with black text for contrast, 2 blue;
		// any other value leaves the layout defaults.
		switch (setUIType())
        {
        case 0:
        	titleRl.setBackgroundResource(R.drawable.top);
        	cancelBtn.setBackgroundResource(R.drawable.fanhui_btn);
        	cancelBtn.setTextColor(getResources().getColor(R.color.white));
        	titleText.setTextColor(getResources().getColor(R.color.white));
            break;
        case 1:
        	titleRl.setBackgroundResource(R.drawable.top_white);
        	cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
        	cancelBtn.setTextColor(getResources().getColor(R.color.black));
        	titleText.setTextColor(getResources().getColor(R.color.black));
            break;
        case 2:
        	titleRl.setBackgroundResource(R.drawable.top_blue);
        	cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
        	cancelBtn.setTextColor(getResources().getColor(R.color.white));
        	titleText.setTextColor(getResources().getColor(R.color.white));
            break;
        default:
            break;
        }
	}
	
	private void initView() {
		// Must be set before any listener or task below uses mContext.
		mContext = this;
		setContentView(R.layout.dial_details_colleague);
		mContent_bg = (RelativeLayout) findViewById(R.id.user_detail_bg);//整个部分背景
		headImg = (ImageView) findViewById(R.id.user_head);//头像
		tvUserName = (TextView) findViewById(R.id.user_info_name);//用户名
		tvEctNum = (TextView) findViewById(R.id.user_info_num);//电话号码
		tvUserJob = (TextView) findViewById(R.id.user_info_job);//职位
		tvUserSex = (TextView) findViewById(R.id.user_info_sex);//性别
		tvEmail = (TextView) findViewById(R.id.user_info_mail);//邮箱
		tvDepartment = (TextView) findViewById(R.id.user_info_department);
    	
		mCall_layout = (LinearLayout) findViewById(R.id.call_layout);
		mEmail_layout = (LinearLayout) findViewById(R.id.email_layout);
		
		mCall_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extension means no dialog, which is always the case in edit mode.
				if (StringUtil.isNotEmpty(queryExtNum)) {
						new AlertDialog.Builder(mContext)
						.setTitle(getResources().getString(R.string.menu_call0))
						.setPositiveButton(R.string.is_call_yes,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {																
								// Offline the call goes through callAdd95; online
								// CommonUtil.makeCall gets the current call settings, a byte flag
								// of 1 and the extension twice.
								if (!HttpUtil.isNetWorkConnected(mContext)) {
									callAdd95(mContext, queryExtNum);
								} else {
									CommonUtil.makeCall(mContext, queryExtNum,
											CommonUtil.getCallSet(), (byte) 1,
											queryExtNum);
								}
						}
						})
						.setNegativeButton(R.string.is_call_no,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();					
				}
			}
		});

		mEmail_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks the displayed text, which is empty when the user has no email, so the
				// toast is shown instead.
				if (StringUtil.isNotEmpty(tvEmail.getText().toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
							.setTitle(getResources().getString(R.string.dialog_email));
					builder.setPositiveButton(android.R.string.yes, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {						
							CommonUtil.sendMailByIntent(mContext,mUser.getEmail());
						}
					}).setNegativeButton(android.R.string.no, null).show();					
				} else {
					Toast.makeText(mContext, R.string.no_set_email,
							Toast.LENGTH_LONG).show();
				}
			}
		});		
		cancelBtn = (Button) findViewById(R.id.user_info_return);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the caller receives result code 1; otherwise the screen closes
				// without setting a result.
				if (editAble) {
					Intent intent = new Intent(mContext, MainActivity.class);
					setResult(1, intent);
				}
				finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		editAble = getIntent().getBooleanExtra("edit_user_info_flag", false);
		if (editAble) {
			mUser = TalkEngine.getInstance(mContext).getUser();
			if (mUser != null) {
				showItemsValue(mUser);
			}
		} else {
		    queryExtNum = getIntent().getStringExtra("user_info_ext");
		    // Offline, a User is built from the locally stored employee record; if no record
		    // matches the extension, the views stay empty and no message is shown.
		    if (!HttpUtil.isNetWorkConnected(mContext)) {
				EmployeesInfo employee = mEngine
				.getEmployeeByExtNo(queryExtNum);
				if (employee != null) {
					mUser = new User();
				    mUser.setUserId(employee.getId());
				    // The extension goes into userName, which showItemsValue shows after the name.
				    mUser.setUserName(employee.getExtNumber());
				    mUser.setNickName(employee.getName());
				    mUser.setTrueName(employee.getName());
				    mUser.setCompanyId(employee.getCompanyId());
				    mUser.setDepartId(String.valueOf(employee.getParentId()));
				    mUser.setCompanyModile(String.valueOf(employee.getCompanyNumber()));
				    // Sex defaults to 0 and only the strings "1" and "2" map to 1 and 2, so any
				    // other value, null included, shows as entry 0 of R.array.sex.
				    mUser.setSex(0);
				    if ("1".equals(employee.getSex())) {
				    	mUser.setSex(1);
				    }
				    if ("2".equals(employee.getSex())) {
				    	mUser.setSex(2);
				    }			
				    mUser.setMobile(employee.getMainNumber());
				    // Fields the employee record lacks are set to empty strings rather than left
				    // null.
				    mUser.setOfficephone("");
				    mUser.setOtherPhone("");
				    mUser.setEmail(employee.getEmail());
				    mUser.setFax("");
				    mUser.setHomePhone("");
				    mUser.setHomeAdress("");
				    mUser.setBrithday("");
				    mUser.setVasUserId(employee.getVasId());
				    mUser.setPosition(employee.getPosition());
				    mUser.setDepartName(employee.getParentName());
				    mUser.setTitle(employee.getPosition());
				    mUser.setPhoto(employee.getPhotoUrl());
				    mUser.setPhotoBig(employee.getPhotoBigUrl());
				    mUser.setRemark("");
				    mUser.setNote("");
					showItemsValue(mUser);		
				}
		    } else {
			    // Online, the lookup runs on a background thread and fills the views from
			    // onPostExecute.
			    if (!isRunning(mUserInfoTask)) {
				    mUserInfoTask = new UserInfoTask();
				    mUserInfoTask.execute();
		        }
		    }
		}
	}
	
	private void showItemsValue(final User user) {
		tvUserName.setText(user.getTrueName());
		// For example, true name "Li" with user name "8001" displays as "Li - 8001".
		tvEctNum.setText(user.getTrueName()+" - "+user.getUserName());
		tvUserJob.setText(user.getPosition());
		// The sex value is used directly as an array index, so a value outside R.array.sex throws
		// ArrayIndexOutOfBoundsException.
		tvUserSex.setText(getResources().getStringArray(R.array.sex)[user.getSex()]);
		tvEmail.setText(user.getEmail());
		if (StringUtil.isNotEmpty(user.getEmail())) {
			// Underlines a non-empty address through HTML; an empty one stays as plain text.
			String textH = "<u>" + user.getEmail() + "</u>";
			tvEmail.setText(Html.fromHtml(textH));
		}
		// The listener is replaced on every call and captures the user passed in, not the current
		// mUser.
		tvEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!StringUtil.isEmpty(tvEmail.getText().toString())){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
							.setTitle(getResources().getString(R.string.dialog_email));
					builder.setPositiveButton(android.R.string.yes, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {						
							CommonUtil.sendMailByIntent(mContext,user.getEmail());
						}
					}).setNegativeButton(android.R.string.no, null).show();
				}
			}
		});
		tvDepartment.setText(user.getDepartName());	
        mId = user.getUserId();
        // The portrait loads asynchronously, keyed by user id and company id, from the photo URL
        // built by ImageUtil.
        AsyncImageLoader.getInstance().loadPortraits(headImg, mEngine, mId, Constants.COMPANY_ID, ImageUtil.getPhotoURL(user.getPhoto()));
    	headImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent userIntent = new Intent(DialUserDetailsActivity.this,HeadImageActivity.class);
				// HeadImageActivity gets the same edit flag, and the extension only when a
				// colleague is shown.
				if(!editAble){
					userIntent.putExtra("user_info_ext", queryExtNum);
				}
				userIntent.putExtra("edit_user_info_flag", editAble);
				startActivity(userIntent);
            }
        });
	}
	
	/**
	 * Fetches a colleague by company number and extension off the main thread, then shows the
	 * result or a failure toast.
	 */
	public class UserInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the reference lets isRunning allow a new task. A lookup cancelled in
			// onPause is restarted in onResume.
			if (mUserInfoTask == this) {
				mUserInfoTask = null;
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Overwrites mUser; a null result leads to the failure toast.
			mUser = mEngine.getEmployeeInfo(Constants.COMPANY_NUMBER,queryExtNum);
			return null;
		}

		@Override
		protected void onPostExecute(Void value) {
			// Nothing is shown or toasted unless checkLoginState passes.
			if (checkLoginState()) {
				if (mUser != null) {
					Log.i(TAG, "UserInfoTask success...");
					showItemsValue(mUser);
				} else {
					Log.i(TAG, "UserInfoTask fail...");
					showToast(R.string.get_employee_fail, mContext);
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
	}
	
	@Override
	protected void onPause() {
		// Running tasks are cancelled when the screen pauses; only the lookup is flagged for
		// restart on resume.
		cancelTask();
		super.onPause();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK :
            	// Back behaves like the return button: result 1 in edit mode, then finish.
            	if (editAble) {
					Intent intent = new Intent(mContext, MainActivity.class);
					setResult(1, intent);
				}
                finish();
                break;

        }
		return false;
    }
	
	/**
	 * Only tasks in RUNNING state are cancelled; pending or finished tasks are left as they are.
	 */
	public void cancelTask() {
		if ((mUserInfoTask != null)
				&& (mUserInfoTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mUserInfoTask.cancel(true);
			mUserInfoTask = null;
			mRestartUserInfo = true;
		}		
		if ((mSaveUserExtendTask != null)
				&& (mSaveUserExtendTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mSaveUserExtendTask.cancel(true);
			mSaveUserExtendTask = null;
		}
		if ((mCallEmployeeTask != null)
				&& (mCallEmployeeTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mCallEmployeeTask.cancel(true);
			mCallEmployeeTask = null;
		}
	}
	
	/**
	 * 呼叫同事分机的异步任务类
	 */
	public class CallEmployeeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// A loading dialog tied to this task stays up while the call request runs.
			showProgressDialog(R.string.loading, mContext, this,true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCallEmployeeTask = null;
		}

		@Override
		protected Void doInBackground(Void... voids) {			
				// The outcome is kept in callFlag because doInBackground returns nothing.
				callFlag = mEngine
						.callEmployee(queryExtNum);			
			return null;
		}

		@Override
		protected void onPostExecute(Void value) {
			// The dialog is closed before the login check, so it goes away even when
			// checkLoginState fails.
			closeProgressDialog();
			if (checkLoginState()) {
				if (callFlag) {
					Log.i(TAG, "CallEmployeeTask success...");
					showToast(R.string.dialing_successful, mContext);
				} else {
					Log.i(TAG, "CallEmployeeTask fail...");
					showToast(R.string.dialing_fail, mContext);
				}			
			}		
		}
	}


}
