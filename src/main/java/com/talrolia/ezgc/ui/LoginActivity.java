/*
 * Runs the login screen: on the first start of a process it shows a logo for three seconds, then
 * builds the form, restores saved credentials and status, and either forwards straight to a login
 * task screen or waits for the user. initView must run before initData, and both before the
 * listeners and text watchers are attached, because each step uses views the one before created.
 * Credentials travel from the text fields into the Constants globals and into the
 * "silktalk_file_data" preferences, and then as the extras groupNum, ext and pwd to
 * LoginTasksActivity when there is no network or LoginTasksActivity2 when there is. A status popup
 * lets the user pick one of four status codes, which are persisted at once and shown after a short
 * delayed message.
 */
package com.talrolia.ezgc.ui;

import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

public class LoginActivity extends BaseActivity {
    public static final String TAG = LoginActivity.class.getSimpleName();
	private EditText mGroupView, mExtView, mPwdView;
	private Button mLoginBtn;
	/**
	 * close_btn1, close_btn2 and close_btn3 clear the group, ext and password fields respectively.
	 */
	private ImageView close_btn1, close_btn2, close_btn3, select_btn, mOnLine_view;
	private String mGroup, mExt, mPwd;
	private RelativeLayout mLogin_layout;
	private boolean isAutoLogin = false;
	private CheckBox mCheckBox_autoLogin_btn;
	private Context mContext;
	private TextView mOnlineView, mLoginByPhoneTxt, mRegisterTxt, mForgotPwdBtn;
	private LinearLayout[] states_layout;
	/**
	 * layout_resId, imageButton_resId and drawble_onLine_id are parallel arrays indexed by the
	 * status code 0 to 3, where index 3 is the offline entry.
	 */
	private int[] layout_resId = { R.id.online_layout, R.id.busying_layout, R.id.leave_layout, R.id.offline_layout };
	private int[] imageButton_resId = { R.id.online_btn, R.id.busing_btn, R.id.leave_btn, R.id.offline_btn };
	private ImageButton[] states_imageButton;
	/**
	 * Index 0 is drawn for an unselected status row and index 1 for the selected one.
	 */
	private int[] drawble_resId = { R.drawable.ico_radiobox, R.drawable.ico_radiobox_2 };
	private int[] drawble_onLine_id = { R.drawable.ico_online, R.drawable.ico_busing, R.drawable.ico_leave, R.drawable.btn_offline };
	private PreferencesUtil preferences;

	/**
	 * DELAY_MSG_CODE is sent to handler DELAY_TIME milliseconds after a status is picked, so the
	 * new highlight stays visible that long before the popup closes.
	 */
	private final int DELAY_MSG_CODE = 1;
	private final int DELAY_TIME = 300;
	
	/**
	 * Set from the "callBack_key" intent extra; when true the saved credentials are filled in but
	 * auto-login is skipped.
	 */
	private boolean mIsCallBack = false;  
	/**
	 * Static, so it outlives this instance: once a login or auto-login clears it, later
	 * LoginActivity instances in the same process skip the logo and build the form at once.
	 */
	public static boolean needShowLogo = true;
	private final int FINISH_LOGO = 0;
    /**
     * Request code for AppleTryTypeActivity, whose result is handled in onActivityResult.
     */
    public static final int REQUEST_CODE_APPLE_TRY = 25;
    private Button mTryBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in Constants.activityList lets exitClient finish this screen along with the
		// others.
		Constants.activityList.add(this);
		Constants.activityName = TAG;
		sp = getSharedPreferences("silktalk_file_data", Context.MODE_PRIVATE);
		preferences = PreferencesUtil.getInstance(this);
		// Needs sp already loaded, which is why the preferences are opened first.
		showWelcomeView();

		// Without the logo the form is built immediately; the same steps run in mHandler after the
		// logo delay otherwise.
		if (!needShowLogo) {
			initView();
			initData();
			mLoginBtn.setOnClickListener(clickListener);
			close_btn1.setOnClickListener(clickListener);
			close_btn2.setOnClickListener(clickListener);
			close_btn3.setOnClickListener(clickListener);
			select_btn.setOnClickListener(clickListener);
			mOnlineView.setOnClickListener(clickListener);
			searchContact(mGroupView, close_btn1);
			searchContact(mExtView, close_btn2);
			searchContact(mPwdView, close_btn3);
			
		} else {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.logo_show);
			setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// After 3000 ms mHandler receives FINISH_LOGO and replaces this full-screen image with
			// the login layout.
			mHandler.sendEmptyMessageDelayed(FINISH_LOGO, 3000);
		}
		// 自定义Notitfication
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(this, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
		cBuilder.statusBarDrawable = R.drawable.ic_launcher;
		cBuilder.layoutIconDrawable = R.drawable.ic_launcher;
		// Pushed notifications then use the custom layout with the launcher icon in both the
		// status bar and the layout.
		JPushInterface.setDefaultPushNotificationBuilder(cBuilder);
	}
	
	private void showWelcomeView() {
		// The flag defaults to true, so WelcomeActivity opens only on the first run; it is cleared
		// before starting the activity so it cannot open twice.
		if (sp.getBoolean(Constants.SHARED_PREFERENCES_FIRST_LOGIN, true)) {
			sp.edit().putBoolean(Constants.SHARED_PREFERENCES_FIRST_LOGIN, false).commit();
			Intent it = new Intent(LoginActivity.this, WelcomeActivity.class);
			startActivity(it);
		}
	}

	@Override
    protected void onPause() {
        // Closing the progress dialog here keeps it from staying on screen after the activity
        // leaves the foreground.
        closeProgressDialog();
        super.onPause();
        Mofang.onPause(this);
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "\u767b\u5f55\u9875\u9762");
		// Called on every resume, so the look chosen via mIsMidea is reapplied when the user
		// returns.
		setUI(this);
    }
	
	private void initData() {
		// An already logged-in user skips the form and goes straight to MainActivity.
		if(mEngine.getUser() != null && Constants.isLogin) {
	        Intent intent = new Intent(mContext,MainActivity.class);
	        startActivity(intent);
	        finish();
		}
		else {
		    mIsCallBack = getIntent().getBooleanExtra("callBack_key", false);
		    sp = getSharedPreferences("silktalk_file_data", Context.MODE_PRIVATE);
	        isAutoLogin = sp.getBoolean("auto_login", false);
	        // A missing value gives status 0; the same code drives the icon, the label and the
	        // reconnect flag below.
	        Constants.onLine_states_code = sp.getInt("onLine_state", 0);
	        Constants.tempStateCode = Constants.onLine_states_code;
			// Status 3 is the offline entry, so reconnecting is turned off only for it; for
			// example a stored 1 sets isReconnected to true.
			if (Constants.onLine_states_code == 3) {
				Constants.isReconnected = false;
			} else {
				Constants.isReconnected = true;
			}
	        mCheckBox_autoLogin_btn.setChecked(isAutoLogin);
	        // The listener is attached after setChecked, so restoring the saved value does not
	        // fire it.
	        mCheckBox_autoLogin_btn.setOnCheckedChangeListener(changeListener);
	        
	        if(mIsCallBack) {
	            fillExt();
	        }
	        // A stored status outside 0 to 3 would throw here, since both the drawable array and
	        // online_status_menu are indexed by it.
	        mOnLine_view.setBackgroundResource(drawble_onLine_id[Constants.onLine_states_code]);
			mOnlineView.setText(getResources().getStringArray(R.array.online_status_menu)[Constants.onLine_states_code]);
	
	        // The text watchers are not attached yet, so the clear buttons are set from whatever
	        // text fillExt put in.
	        isCloseVisibility(mGroupView, close_btn1);
	        isCloseVisibility(mExtView, close_btn2);
	        isCloseVisibility(mPwdView, close_btn3);
	        
	        DisplayMetrics metric = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metric);
	        // The screen metrics are stored in Constants globals where other code can read them.
	        Constants.SCREEN_WIDTH = metric.widthPixels; // 屏幕宽度（像素）
	        Constants.SCREEN_HEIGHT = metric.heightPixels; // 屏幕高度（像素）
	        Constants.SCREEN_DENSITY = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
	        Constants.SCREEN_DENSITYDPI = metric.densityDpi; // 屏幕密度DPI
	        
	        Locale l = getResources().getConfiguration().locale;
	        String country = l.getCountry();
	        // Any country other than CN gets the smaller 12 sp text for the forgot-password link.
	        if(!country.equals("CN")) {
	            mForgotPwdBtn.setTextSize(12);
	        }
	        mForgotPwdBtn.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                Mofang.onEvent((LoginActivity) mContext, "forgot_passsword(0)");
	                intentNewActivity(mContext, ForgotPasswordActivity.class);
	            }
	        });
	        mTryBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Mofang.onEvent((LoginActivity) mContext, "demo(0)");
                    Intent intent = new Intent(mContext, AppleTryTypeActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_APPLE_TRY);
                }
            });
	        // Auto-login runs only when the saved flag is on and this is not a callback launch; it
	        // reloads the saved credentials and forwards without a tap.
	        if(isAutoLogin && !mIsCallBack) {
	            needShowLogo = false;
	            fillExt(); 
	            mGroup = mGroupView.getText().toString();
	            mExt = mExtView.getText().toString();
	            mPwd = mPwdView.getText().toString();
	            // Login needs mounted external storage with free space; otherwise a toast is shown
	            // and the user stays on this screen.
	            if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
	                Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
	            } else {
	                if (DBUtils.isSDCardFull()) {
	                    Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
	                } else {
	                    Intent intent;
	                    // With no network the LoginTasksActivity is used, otherwise
	                    // LoginTasksActivity2; both receive the same three extras.
	                    if(!HttpUtil.isNetWorkConnected(mContext)) {
	                        intent = new Intent(mContext,LoginTasksActivity.class);
	                    }else {
	                        intent = new Intent(mContext,LoginTasksActivity2.class);
	                    }
	                    intent.putExtra("groupNum", mGroup);
	                    intent.putExtra("ext", mExt);
	                    intent.putExtra("pwd", mPwd);
	                    startActivity(intent);
	                    finish();
	                }
	            }   
	        }
		}
	}

    private void initView() {
        // mContext is set here, so code that uses it must run after initView.
        mContext = this;
		setContentView(R.layout.login);
		mLogin_layout = (RelativeLayout) findViewById(R.id.login_layout);
		mCheckBox_autoLogin_btn = (CheckBox) findViewById(R.id.auto_login_chk);
		mGroupView = (EditText) findViewById(R.id.group);
		mExtView = (EditText) findViewById(R.id.ext);
		mPwdView = (EditText) findViewById(R.id.password);
		mOnlineView = (TextView) findViewById(R.id.online_text);
		close_btn1 = (ImageView) findViewById(R.id.close_btn1);
		close_btn2 = (ImageView) findViewById(R.id.close_btn2);
		close_btn3 = (ImageView) findViewById(R.id.close_btn3);
		select_btn = (ImageView) findViewById(R.id.select_btn1);
		mOnLine_view = (ImageView) findViewById(R.id.online_image);
		mLoginBtn = (Button) findViewById(R.id.login);
		mForgotPwdBtn = (TextView)findViewById(R.id.forgot_pwd_btn);
		mTryBtn = (Button)findViewById(R.id.try_out_btn);
		((TextView) findViewById(R.id.login_chat_name)).setText("");
		((Button) findViewById(R.id.login_back_btn)).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.login_down_btn)).setVisibility(View.GONE);
		mLoginByPhoneTxt = (TextView)findViewById(R.id.login_by_phone_btn);
		mLoginByPhoneTxt.setOnClickListener(clickListener);
		mRegisterTxt = (TextView)findViewById(R.id.register_text);
		mRegisterTxt.setOnClickListener(clickListener);
	}
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Only a successful result for REQUEST_CODE_APPLE_TRY whose "type" extra is "AppleTry" is
        // acted on; anything else leaves the screen unchanged.
        if(resultCode == RESULT_OK){  
            switch(requestCode) {  
            case REQUEST_CODE_APPLE_TRY:  
                String type = data.getStringExtra("type");
                if(type!=null&&type.length()>0&&type.equals("AppleTry")){
                    // Auto-login is turned off, and saveSysData is not called on this path, so the
                    // stored credentials stay as they were.
                    isAutoLogin = false;
                    mGroup = data.getStringExtra("groupId");
                    mExt = data.getStringExtra("conpamNo");
                    mPwd = data.getStringExtra("password");
                    Constants.COMPANY_NUMBER = mGroup;
                    Constants.USER_NAME_VALUE = mExt;
                    Constants.PASSWORD_VALUE = mPwd;
                    
                    if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
                    } else {
                        if (DBUtils.isSDCardFull()) {
                            Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
                        } else {
                            // This path always uses LoginTasksActivity2, without checking the
                            // network first.
                            Intent intent = new Intent(mContext,LoginTasksActivity2.class);
                            intent.putExtra("groupNum", mGroup);
                            intent.putExtra("ext", mExt);
                            intent.putExtra("pwd", mPwd);
                            startActivity(intent);
                            finish();
                        }
                    }
                }    
                break;
            }   
        }   

    }
    
	private void hideSoft() {
		hideSoftKeyWord(mGroupView);
		hideSoftKeyWord(mExtView);
		hideSoftKeyWord(mPwdView);
	}

	/**
	 * Copies the stored group, username and password (each "" when missing) into the fields, the
	 * member strings and the Constants globals. Once the text watchers are attached, setting the
	 * text also updates the clear buttons and, for the group field, the look.
	 */
	private void fillExt() {
		mGroup = sp.getString("groupno", "");
		mExt = sp.getString("username", "");
		mPwd = sp.getString("password", "");
		mGroupView.setText(mGroup);
		mExtView.setText(mExt);
		mPwdView.setText(mPwd);
		Constants.COMPANY_NUMBER = mGroup;
		Constants.USER_NAME_VALUE = mExt;
		Constants.PASSWORD_VALUE = mPwd;
	}

	/**
	 * The clear button is shown only when the field holds text.
	 */
	private void isCloseVisibility(EditText et, ImageView iv) {
		if (et.getText() != null && !et.getText().toString().equals("")) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}

	private void searchContact(final EditText et, final ImageView iv) {
		et.addTextChangedListener(new TextWatcher() {
			// Keeps the clear button in step with the text: hidden when empty, shown as soon as a
			// character is typed.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					iv.setVisibility(View.GONE);
				} else {
					if (s.length() > 0 && iv.getVisibility() == View.GONE) {
						iv.setVisibility(View.VISIBLE);
					}
					
					// A specific group number switches the UI to its own look
					if (et == mGroupView) {
						// Only this exact group number sets mIsMidea; any other non-empty value
						// clears it, and setUI is called each time. Emptying the field leaves the
						// flag as it was.
						if("95165588888".equals(s.toString())) {
							mIsMidea = true;
						}
						else {
							mIsMidea = false;
						}
						setUI(mContext);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Only updates isAutoLogin in memory; the choice is written to preferences by saveSysData when
	 * the login button succeeds.
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				isAutoLogin = true;
			} else {
				isAutoLogin = false;
			}

		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
            
			if (v == mLoginBtn) {
				if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
				} else {
					if (DBUtils.isSDCardFull()) {
						Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
					} else {
						// Version 5 is written to the "database_verson" key of the "SD_VERSION"
						// config before any field is checked.
						int temp_version = 5;
						preferences.openXML("SD_VERSION", "config");
						preferences.putInt("database_verson", temp_version);
					    mGroup = mGroupView.getText().toString();
				        mExt = mExtView.getText().toString();
				        mPwd = mPwdView.getText().toString();
					    hideSoft();
			            // The fields are checked in order (group, then ext, then password) and
			            // only the first empty one gets a toast and focus.
			            if(StringUtil.isEmpty(mGroup)) {
			                showToast(R.string.not_blank_account,mContext);
			                mGroupView.setFocusable(true);
			                mGroupView.requestFocus();
			            }
			            else if(StringUtil.isEmpty(mExt)) {
			                showToast(R.string.not_blank_username,mContext);
			                mExtView.setFocusable(true);
			                mExtView.requestFocus();
			            }
			            else if(StringUtil.isEmpty(mPwd)) {
			                showToast(R.string.not_blank_password,mContext);
			                mPwdView.setFocusable(true);
			                mPwdView.requestFocus();
			            }
			            else {
					        // The Constants globals must be set before saveSysData, which writes
					        // them to preferences.
					        Constants.COMPANY_NUMBER = mGroup;
			                Constants.USER_NAME_VALUE = mExt;
			                Constants.PASSWORD_VALUE = mPwd;
			               
			                needShowLogo = false;
			                saveSysData();
			                // This normally reads the value saveSysData has just committed, so the
			                // default of 3 applies only if that value is missing.
			                Constants.onLine_states_code =sp.getInt("onLine_state", 3);
			                Constants.tempStateCode = Constants.onLine_states_code;
							if (Constants.onLine_states_code == 3) {
								Constants.isReconnected = false;
							} else {
								Constants.isReconnected = true;
							}
			                
							Intent intent;
			                if(!HttpUtil.isNetWorkConnected(mContext)) {
			                    intent = new Intent(mContext,LoginTasksActivity.class);
			                }else {
			                    intent = new Intent(mContext,LoginTasksActivity2.class);
			                }
			                intent.putExtra("groupNum", mGroup);
							intent.putExtra("ext", mExt);
							intent.putExtra("pwd", mPwd);
							startActivity(intent);
							finish();
			            } 
					}
				}
			} else if (v == close_btn1) {
				// Each clear button empties its field, which fires the watcher that hides the
				// button, and moves focus there.
				mGroupView.setText("");
				mGroupView.setFocusable(true);
				mGroupView.requestFocus();
			} else if (v == close_btn2) {
				mExtView.setText("");
				mExtView.setFocusable(true);
				mExtView.requestFocus();
			} else if (v == close_btn3) {
				mPwdView.setText("");
				mPwdView.setFocusable(true);
				mPwdView.requestFocus();
			} else if (v == select_btn || v == mOnlineView) {
			    
				// The status icon and the status label open the same popup; mLogin_layout is shown
				// with a shadow color behind it.
				showPopWindow(R.layout.change_status_layout, select_btn,0,0,true);
				mLogin_layout.setVisibility(View.VISIBLE);
				mLogin_layout.setBackgroundColor(getResources().getColor(R.color.bg_main_shadow));
				// The row and button arrays are rebuilt from the popup view each time it opens,
				// and every row gets its own click handler.
				states_layout = new LinearLayout[layout_resId.length];
				states_imageButton = new ImageButton[layout_resId.length];
				for (int i = 0; i < states_layout.length; i++) {
					states_layout[i] = (LinearLayout) vPopupWindow.findViewById(layout_resId[i]);
					states_imageButton[i] = (ImageButton) vPopupWindow.findViewById(imageButton_resId[i]);
					addSelectStateClick(states_layout[i], i);
				}
				// The current status code picks which button is drawn as selected.
				states_imageButton[Constants.onLine_states_code].setBackgroundResource(drawble_resId[1]);
			} else if (v == mLoginByPhoneTxt) {
	            Intent intent = new Intent();
	            intent.setClass(LoginActivity.this, LoginByPhoneActivity.class);
	            startActivity(intent);
	            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	        } else if(v == mRegisterTxt) {
	            
	            if(!HttpUtil.isNetWorkConnected(mContext)) {
	                showToast(R.string.network_disconnected,mContext);
	            }
	            else {
	                Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	            }
	        }
		}
	};

	/**
	 * Gives a status row a click handler that highlights row i, clears the others, and persists i
	 * as "onLine_state" at once, independent of the login button. For example, tapping row 3
	 * stores 3 and turns isReconnected off.
	 */
	private void addSelectStateClick(LinearLayout layout, final int i) {
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int j = 0; j < layout_resId.length; j++) {
					if (i == j) {
						states_imageButton[j].setBackgroundResource(drawble_resId[1]);
					} else {
						states_imageButton[j].setBackgroundResource(drawble_resId[0]);
					}

				}
				sp.edit().putInt("onLine_state", i).commit();
				Constants.onLine_states_code = i;
				Constants.tempStateCode = i;
				if (i == 3) {
					Constants.isReconnected = false;
				} else {
					Constants.isReconnected = true;
				}
				// The popup is dismissed later in handler rather than here, so the new highlight
				// is visible for DELAY_TIME ms first.
				handler.sendEmptyMessageDelayed(DELAY_MSG_CODE, DELAY_TIME);
			}
		});
	}


	/**
	 * Closes the status popup and its shadow, then updates the status icon and label from
	 * Constants.onLine_states_code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_MSG_CODE:
				mPopupwindow.dismiss();
				mLogin_layout.setVisibility(View.GONE);
				mOnLine_view.setBackgroundResource(drawble_onLine_id[Constants.onLine_states_code]);
				mOnlineView.setText(getResources().getStringArray(R.array.online_status_menu)[Constants.onLine_states_code]);
				break;
			}
		}
	};
	
    /**
     * Builds the real login screen once the logo has been shown, the same way onCreate does when
     * the logo is skipped.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_LOGO:
                    initView();
                    initData();
                    mLoginBtn.setOnClickListener(clickListener);
                    close_btn1.setOnClickListener(clickListener);
                    close_btn2.setOnClickListener(clickListener);
                    close_btn3.setOnClickListener(clickListener);
                    select_btn.setOnClickListener(clickListener);
                    mOnlineView.setOnClickListener(clickListener);
                    searchContact(mGroupView, close_btn1);
                    searchContact(mExtView, close_btn2);
                    searchContact(mPwdView, close_btn3);
                    
                    // fillExt runs after the watchers are attached, so the clear buttons and the
                    // group-based look update from the filled text.
                    if(isAutoLogin) {
                        hideSoft();
                        fillExt();
                    }
                    break;
            }
        }
    };
	
	/**
	 * Back closes the status popup when it is open; otherwise it frees the map API manager and
	 * exits the whole app. The method returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupwindow != null && mPopupwindow.isShowing()) {
				mPopupwindow.dismiss();
				mLogin_layout.setVisibility(View.GONE);
			} else {
			    //释放掉百度地图API
			    mEngine.freeBaiDuApiManager();
				exitClient(this);
			}
		}

		return false;
	}
	
	/**
	 * Finishes every registered activity that is not null, then kills the process and exits the
	 * VM, so nothing after these calls runs.
	 */
	public static void exitClient(Context context) {
		for (int i = 0; i < Constants.activityList.size(); i++) {
			if (null != Constants.activityList.get(i)) {
				Constants.activityList.get(i).finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
		System.exit(0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Whenever focus changes and no popup is showing, the shadow layout is hidden so it cannot
		// stay on screen after the popup has closed; the null check covers the logo phase before
		// initView.
		if (mPopupwindow == null || !mPopupwindow.isShowing()) {
			if (mLogin_layout != null)
				mLogin_layout.setVisibility(View.GONE);
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Writes the auto-login flag, credentials, status code and first-login flag to
	 * "silktalk_file_data", and always returns true. The version is read before any deletion, so a
	 * stored version below 7 (or none, read as 0) triggers the cleanup and then stores 7.
	 */
	public boolean saveSysData() {
		int version_code = sp.getInt("version_code", 0);
		// Older stored data is cleared before saving in the current format
		if (version_code < 7) {
			// Deletes every file in the app's shared_prefs directory; a failure is only printed
			// and the save goes on.
			try {
				FileUtil.delAllFile("/data/data/" + getPackageName().toString() + "/shared_prefs");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The editor writes every key again, so the values survive the directory cleanup above.
		SharedPreferences sharedData = mContext.getSharedPreferences("silktalk_file_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedData.edit();
		editor.putBoolean("auto_login", isAutoLogin);
		editor.putString("groupno", Constants.COMPANY_NUMBER);
		editor.putString("username", Constants.USER_NAME_VALUE);
		editor.putString("password", Constants.PASSWORD_VALUE);
		editor.putInt("onLine_state", Constants.onLine_states_code);
		// The version is raised to 7 only when it was below, so the cleanup runs once per install.
		if (version_code < 7) {
			editor.putInt("version_code", 7);
		}
		editor.putBoolean(Constants.SHARED_PREFERENCES_FIRST_LOGIN, false);
		
		editor.commit();
		return true;
	}

}
