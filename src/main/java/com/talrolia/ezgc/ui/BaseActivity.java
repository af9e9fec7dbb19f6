/*
 * Serves as the shared base activity. On creation it hides the title bar, keeps the screen on,
 * records the UI language in Constants, fetches the TalkEngine and caches the screen metrics; on
 * pause it cancels any running call task. Subclasses reuse its helpers for a single reused toast,
 * a static progress dialog, an animated loading dialog, popups, detail rows, themed title bars,
 * voice input and a two-date range picker. The call tasks run in a fixed order: show the progress
 * dialog, run the engine call off the UI thread, then actionBeforeCheck, checkLoginState and
 * actionAfterCheck, and subclasses may override the two hooks. Static Constants fields (STATE,
 * DownCode, LANGUAGE_TYPE, isHome) carry state in and out, and these methods read them and
 * sometimes reset them.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.utils.CallLogUtil;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.ui.wheelview.NumericWheelAdapter;
import com.talrolia.ezgc.ui.wheelview.OnWheelChangedListener;
import com.talrolia.ezgc.ui.wheelview.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * manage all life cycle methods what is not reflect to the xml's control.
 */
public class BaseActivity extends Activity {

	/**
	 * Static, so it is shared by every BaseActivity instance. The latest dialog built by
	 * getProgressDialog in any activity is the one that closeProgressDialog and setMessage act on.
	 */
	protected static ProgressDialog mProgressDialog;
	
	/**
	 * 加载进度框
	 */
	protected Dialog mLoadingDialog;
	/**
	 * Content view of the most recent loading dialog; each getLoadingDialog call replaces it.
	 */
	protected View mLoadingDialogContentView;
	/**
	 * Static flag that setUI reads to pick the alternate login-header drawables in each theme; it
	 * starts false.
	 */
	protected static boolean mIsMidea = false;
	
	/**
	 * Set to the activity itself in onCreate. Toasts, dialogs, popups and the network check all
	 * use it, so those helpers need onCreate to have run first.
	 */
	protected Context mContext;

    protected TalkEngine mEngine;
    
    public PopupWindow mPopupwindow;
    
    protected LinearLayout mMoreLayout;
	
    protected TextView mMoreText;
    
    public View vPopupWindow;
    
    protected SharedPreferences sp;
    
    /**
     * Sent as the "selected_index" extra by intentNewActivity; it stays -1 unless a subclass
     * assigns it.
     */
    protected int mSelectId = -1;

	/**
	 * Outbound-call task; its onCancelled resets this field to null, and cancelTask cancels it and
	 * clears it on pause.
	 */
	protected CallOutDialTask mCallOutDialTask;
	/**
	 * Inclusive bounds of the year wheel. 1990 to 2100 gives 111 items, and a wheel index is the
	 * year minus START_YEAR, so index 34 is 2024.
	 */
	private static int START_YEAR = 1990;
	private static int END_YEAR = 2100;
	/**
	 * begin and over keep the two dates shown when the picker opened, so Cancel can put them back.
	 */
	private String begin;
	private String over;

	private AlertDialog.Builder builder;
	/**
	 * 是否是第一次进入
	 */
	protected int mStart = 0;
	protected int mEnd = 20;
	/**
	 * Footer animation started by showLoading or show2Loading; it is kept in a field so the
	 * matching close method stops the same drawable.
	 */
	protected AnimationDrawable anim = null;
	/**
	 * When non-empty, closeLoading and close2Loading also close the loading dialog in paging mode.
	 */
	protected String mKeyword = "";
	/**
	 * nowDensity, nowWidth and nowHeigth are filled in pixels and density by getHWScreen during
	 * onCreate.
	 */
	protected float nowDensity;
	protected int  nowWidth;
	protected int nowHeigth;
	/**
	 * tvone and tvtwo are the picker's start and end date labels; the wheel listeners write into
	 * one of them, chosen by judgeClick.
	 */
	private TextView tvone;
	private TextView tvtwo;
	private LinearLayout lLyoutone;
	private LinearLayout lLyouttwo;
	/**
	 * The date-range picker dialog currently open; its Confirm and Cancel buttons dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Employee-call task; like mCallOutDialTask, it is cleared in onCancelled and cancelled by
	 * cancelTask.
	 */
	protected CallEmployeeTask mCallEmployeeTask ;
    /**
     * setNoTitle runs before any subclass calls setContentView, because requestWindowFeature is
     * only accepted before content is set. Subclasses must therefore call super.onCreate first.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("login", "-->2onCreate BaseActivity");
		setNoTitle();
		mContext = this;
		 // Any language other than English maps to 0; for example "zh" gives LANGUAGE_TYPE 0 and
		 // "en" gives 1.
		 if(Locale.getDefault().getLanguage().equals("en")){
			 Constants.LANGUAGE_TYPE = 1;
          }else{
        	  Constants.LANGUAGE_TYPE = 0;
          }

        // The engine fetched here serves both call tasks and the failure text in actionAfterCheck.
        mEngine = TalkEngine.getInstance(mContext);       
        getHWScreen();
    }

	
	/**
	 * Keeps the screen on while the window is visible and removes the title bar; onCreate calls it
	 * before content is set.
	 */
	private void setNoTitle(){
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
    /**
     * get the screen of width & height.
     */
    private void getHWScreen() {
    	// Reads the default display once in onCreate; later rotation does not refresh these
    	// values.
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	nowWidth = dm.widthPixels;
    	nowHeigth = dm.heightPixels;
    	nowDensity = dm.density;		
	}
    
	/**
	 * Cancels running call tasks before the activity leaves the foreground, then refreshes
	 * Constants.isHome. onResume refreshes it again, so the flag is updated on both transitions.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		cancelTask();
		Constants.isHome = CommonUtil.isHome(mContext);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Constants.isHome = CommonUtil.isHome(mContext);
	}

	/**
	 * start a activity provide a context,this context need the page of activity
	 * want to start.
	 * @param context
	 * @param classes
	 */
	protected void intentNewActivity(Context context,Class<?> classes){
		// Every activity started this way receives this activity's mSelectId as "selected_index".
		Intent intent = new Intent(context, classes);
		intent.putExtra("selected_index", mSelectId);
		startActivity(intent);
	}

	/**
	 * A single Toast is reused: a new message replaces the text of the toast on screen instead of
	 * queueing. Three quick calls therefore show only the last text.
	 */
	private Toast mToast = null;
	/**
	 * True while the start label is selected in the picker, so wheel changes write tvone; false
	 * sends them to tvtwo.
	 */
	private boolean judgeClick = true;
	/**
	 * On the first call the toast is built from the given context; later calls only swap the text,
	 * so that context is ignored.
	 */
	public void showToast(CharSequence text,Context context) {
		if(mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		
		mToast.show();
    }
	/**
	 * Same reuse as the CharSequence overload; it is kept so String arguments resolve here.
	 */
	protected void showToast(String text,Context context) {
		if(mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		
		mToast.show();
    }
    /**
     * The first creation uses the application context, while the string is always looked up
     * through the given context.
     */
    public void showToast(int resId,Context context) {
		if(mToast == null) {
			mToast = Toast.makeText(getApplicationContext(),context.getResources().getString(resId), Toast.LENGTH_SHORT);
		} else {
			mToast.setText(context.getResources().getString(resId));
		}
		
		mToast.show();
    }
    /**
     * On reuse the duration is reset too, so a LENGTH_LONG request is honoured even if the toast
     * was first made short.
     */
    protected void showToast(int resId,Context context,int length) {
		if(mToast == null) {
			mToast = Toast.makeText(context,context.getResources().getString(resId), length);
		} else {
			mToast.setText(context.getResources().getString(resId));
			mToast.setDuration(length);
		}
		
		mToast.show();
    }
    
	/**
	 * Builds an indeterminate dialog that the user can cancel only when isDismiss is true;
	 * cancelling also cancels the task. The new dialog replaces the static reference without
	 * dismissing any earlier one.
	 */
	public ProgressDialog getProgressDialog(String message, Context context,
			AsyncTask<?, ?, ?> task, boolean isDismiss) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(isDismiss);
		// 取消后是否任务也一起停止
		progressDialog.setOnCancelListener(new LoadingDialogCancelListener(
				task, isDismiss));
		mProgressDialog = progressDialog;
		return mProgressDialog;
	}
	
	/**
	 * Points the current dialog at a new task and message; it does nothing when no dialog has been
	 * built or the last one was closed.
	 */
	public void setMessage(String message, AsyncTask<?, ?, ?> task,
			boolean isDismiss){
		if (mProgressDialog != null) {
			mProgressDialog.setOnCancelListener(new LoadingDialogCancelListener(
					task, isDismiss));
			mProgressDialog.setMessage(message);
		}
	}
	
	public void setMessage(int message, AsyncTask<?, ?, ?> task,
			boolean isDismiss){
		if (mProgressDialog != null) {
			mProgressDialog.setOnCancelListener(new LoadingDialogCancelListener(
					task, isDismiss));
			mProgressDialog.setMessage(getString(message));
		}
	}
	
	public void showProgressDialog(String message, Context context,
			AsyncTask<?, ?, ?> task, boolean isDismiss) {
		getProgressDialog(message, context, task, isDismiss).show();
	}
	
	public void showLoadingDialog(int messageId, Context context,
			AsyncTask<?, ?, ?> task) {
		getLoadingDialog(messageId, context, task).show();
	}
	
	public Dialog getLoadingDialog(int messageId, Context context,
			AsyncTask<?, ?, ?> task) {
		return getLoadingDialog(getString(messageId), context, task);
	}

	/**
	 * Inflates a fresh loading view each time. The frame animation is started from a pre-draw
	 * listener, once the image is attached and about to draw. This dialog can always be cancelled,
	 * and cancelling it cancels the task.
	 */
	public Dialog getLoadingDialog(String message, Context context,
			AsyncTask<?, ?, ?> task) {
		mLoadingDialogContentView = LayoutInflater.from(this).inflate(
				R.layout.loading_dialog, null);
		ImageView loading_anim = (ImageView) mLoadingDialogContentView
				.findViewById(R.id.loading_anim);
		loading_anim.setBackgroundResource(R.anim.anim_loading);
		AnimationDrawable anim = (AnimationDrawable) loading_anim
				.getBackground();
		loading_anim.getViewTreeObserver().addOnPreDrawListener(
				new LoadingDialogAnimImgPreDrawListener(anim));

		TextView msg = ((TextView) mLoadingDialogContentView
				.findViewById(R.id.loading_dialog_msg));
		msg.setText(message);
		mLoadingDialog = new Dialog(context, R.style.loading_trans);
		mLoadingDialog.setOnCancelListener(new LoadingDialogCancelListener(
				task, true));
		mLoadingDialog.setContentView(mLoadingDialogContentView);
		// Entry and exit animation for the dialog window, taken from the app's style.
		mLoadingDialog.getWindow().getAttributes().windowAnimations = R.style.loading_dialog_animation;
		return mLoadingDialog;
	}

	/**
	 * Shows the dialog and, 15000 ms later, closes whatever mProgressDialog refers to at that
	 * moment, which can be a dialog created after this one.
	 */
	public void showProgressDialog(int messageId, Context context,
			AsyncTask<?, ?, ?> task, boolean isDismiss) {
		getProgressDialog(messageId, context, task, isDismiss).show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				closeProgressDialog();

			}
		}, 15000);
	}
	
	
	
	public ProgressDialog getProgressDialog(int messageId, Context context,
			AsyncTask<?, ?, ?> task, boolean isDismiss) {
		return getProgressDialog(getString(messageId), context, task, isDismiss);
	}

	/**
	 * Nulls the field after dismissing, so a second call does nothing; any exception from
	 * dismissing, such as a window already gone, is swallowed.
	 */
	public void closeProgressDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Returns false only when the network is up and the task is null or not RUNNING. With no
	 * network it returns true and shows a disconnect toast, whatever the task's state.
	 */
	public boolean isRunning(AsyncTask<?, ?, ?> asyncTask) {
		boolean running = true;
		if (HttpUtil.isNetWorkConnected(mContext)) {

			if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {

				running = false;
			}
		} else {
			showToast(R.string.network_disconnected, mContext);
		}
		return running;
	}
	
	/**
	 * The id is also the request code, so onActivityResult can tell which field the input screen
	 * is returning for.
	 */
	protected void editInput(int id, String title, int maxLength, String content) {
		Intent intent = new Intent(mContext, InputTextActivity.class);
		intent.putExtra("common_input_id", id);
		intent.putExtra("common_input_length", maxLength);
		intent.putExtra("common_input_name", title);
		intent.putExtra("common_input_content", content);
		startActivityForResult(intent, id);
	}

	
	/**
	 * Inflates ResId into a wrap-content popup and either drops it below v at the given offset or
	 * centres it on v's window; isCenter ignores xoff and yoff.
	 */
	public void showPopWindow(int ResId, View v, int xoff, int yoff,
			boolean isCenter) {
		vPopupWindow = ((LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(ResId, null,
				true);
		mPopupwindow = new PopupWindow(vPopupWindow,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is needed for a focusable PopupWindow to be dismissed by outside
		// touches and the back key.
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupwindow.setFocusable(true);
		mPopupwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		if (!isCenter) {
			mPopupwindow
					.showAsDropDown(v, xoff, yoff);
		} else {
			mPopupwindow
					.showAtLocation(v, Gravity.CENTER, 0, 0);

		}

	}
	/**
	 * Same as the first variant, except the last argument is an animation style resource, while
	 * ResId is still the layout.
	 */
	public void showPopWindow(int ResId, View v, int xoff, int yoff,
			boolean isCenter,int resId) {
		vPopupWindow = ((LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(ResId, null,
				true);
		mPopupwindow = new PopupWindow(vPopupWindow,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupwindow.setFocusable(true);
		mPopupwindow.setAnimationStyle(resId);
		if (!isCenter) {
			mPopupwindow
					.showAsDropDown(v, xoff, yoff);
		} else {
			mPopupwindow
					.showAtLocation(v, Gravity.CENTER, 0, 0);

		}

	}

	/**
	 * Full-screen popup: the content view fills the window, and a tap anywhere on it that no child
	 * consumes closes the popup.
	 */
	public void showPopWindow(int ResId, View v) {
		vPopupWindow = ((LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(ResId, null,
				true);
		// The parsed color fills the whole backdrop behind the inflated layout.
		vPopupWindow.setBackgroundColor(Color.parseColor("#b0000000"));
		vPopupWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closePopWindow();

			}
		});
		mPopupwindow = new PopupWindow(vPopupWindow,
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.FILL_PARENT);
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupwindow.setFocusable(true);
		mPopupwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupwindow
				.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	/**
	 * Closes only the most recent popup, because every showPopWindow call overwrites mPopupwindow.
	 */
	protected void closePopWindow() {
		if (mPopupwindow != null && mPopupwindow.isShowing())
			mPopupwindow.dismiss();
	}

	public void closePopWindow(PopupWindow pop) {
		if (pop != null && pop.isShowing())
			pop.dismiss();
	}

	/**
	 * Same pattern as closeProgressDialog: dismiss if showing, clear the field, ignore failures.
	 */
	public void closeLoadingDialog() {
		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
		} catch (Exception e) {
			
		}

	}

	/**
	 * Returns false for STATE 1001 and 2002 to 2004 and shows an error toast with the code
	 * appended. Any other value, including -1, passes.
	 */
	public boolean checkLoginState() {
		boolean flag = true;
		switch (Constants.STATE) {
		case 1001:
			flag = false;
			// For STATE 1001 the toast reads the memory_error text followed by "1001".
			showToast(getString(R.string.memory_error)+Constants.STATE, mContext);
			// Resetting to -1 makes later checks pass until something sets a new error code.
			Constants.STATE = -1;
			break;

		case 2002:
		case 2003:
		case 2004:
			flag = false;
			showToast(getString(R.string.net_response_error)+Constants.STATE, mContext);
			Constants.STATE = -1;
			break;
		default:
			break;

		}
		return flag;
	}
	/**
	 * Same decision as checkLoginState but silent; it also resets STATE to -1 on failure.
	 */
	public boolean checkLoginState2() {
		boolean flag = true;
		switch (Constants.STATE) {
		case 1001:
			flag = false;
			Constants.STATE = -1;
			break;

		case 2002:
		case 2003:
		case 2004:
			flag = false;
			Constants.STATE = -1;
			break;
		default:
			break;

		}
		return flag;
	}
	/**
	 * DownCode 3 or 4 returns true; 1 and 2 show their failure toasts; any other value returns
	 * false with no toast.
	 */
	public boolean checkDownLoad()
	{
		boolean flag = false;
		 switch(Constants.DownCode)
		   {
		   case 3:
			   flag = true;
			   break;
		   case 1: 
				   showToast(getString(R.string.req_fial), mContext);
				   flag = false;
				   break;
		   case 2: 
			   showToast(getString(R.string.down_fial), mContext);
			   flag = false;
			   break;
		   case 4:
			   flag = true;
			   break;
		   }
		return flag;
	}
	/**
	 * 检查登录状态之前执行的操作
	 * 
	 * @param asyncTask
	 * @param result
	 */
	protected void actionBeforeCheck(AsyncTask<Void,Void,Boolean> asyncTask,Boolean result)
	{
		// Default hook closes the progress dialog. An override that skips this leaves the dialog
		// open until the 15-second timer in showProgressDialog closes it.
		closeProgressDialog();
	}
	/**
	 * 检查登录状态之后执行的操作
	 * 
	 * @param asyncTask
	 * @param result
	 */
	protected void actionAfterCheck(AsyncTask<Void,Void,Boolean> asyncTask,Boolean result)
	{
		// On failure, the message comes from mEngine.getCause(), as set by the engine call that
		// just ran.
		if (result) 
		{
			showToast(R.string.dialing_successful, mContext);
		}
		else 
		{
			showToast(mEngine.getCause(), mContext);
		}

	}
	/**
	 * Calls an internal extension on a background thread and reports the result through the shared
	 * check-and-toast path.
	 */
	protected class CallEmployeeTask extends AsyncTask<Void,Void,Boolean> {
		String employeeExtNum ;
		public CallEmployeeTask(String employeeExtNum) {
			this.employeeExtNum = employeeExtNum;
		}
		@Override
		protected void onPreExecute() {
			// Passing this task lets a cancel of the progress dialog cancel the call as well.
			showProgressDialog(R.string.calling, mContext, this, true);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field lets cancelTask and callers see that no employee call is active.
			mCallEmployeeTask = null;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread; the engine call may block until the call attempt completes.
			return mEngine.callEmployee( employeeExtNum);
		}
		@Override
		protected void onPostExecute(final Boolean result) {
			// Order matters: the dialog is closed first, then STATE is checked, and the success or
			// failure toast appears only if no login error was reported.
			actionBeforeCheck(this, result);
			if(checkLoginState())
			{
				actionAfterCheck(this, result);
			}
		}
	}

	/**
	 * mStart 0 means a first load and shows the full loading dialog; any other value means a later
	 * page and animates the footer text's background instead.
	 */
	public void showLoading(AsyncTask<?, ?, ?> asyncTask)
	{
		if (mStart != 0) 
		{
			if (mMoreLayout != null) 
			{
				// When mMoreLayout is set, mMoreText must be set too, and its background must be
				// an AnimationDrawable or the cast fails.
				Drawable ob = mMoreText.getBackground();
				anim = (AnimationDrawable) ob;
				if (anim != null) 
				{
					anim.start();
				}
			}
		}
		else
		{
			showLoadingDialog(R.string.loading, mContext, asyncTask);
		}
	}
	/**
	 * Places an outbound call to callNumber through the engine and reports it the same way as
	 * CallEmployeeTask.
	 */
	protected class CallOutDialTask extends AsyncTask<Void,Void,Boolean>
	{
		private String callNumber;

		public CallOutDialTask(String callNumber) {
			this.callNumber = callNumber;
		}

		@Override
		protected void onPreExecute() {
			// The cancelable dialog is tied to this task, so cancelling the dialog cancels the
			// call.
			showProgressDialog(R.string.calling, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cleared on cancel so cancelTask finds no task to stop.
			mCallOutDialTask = null;
		}

		@Override
		public Boolean doInBackground(Void... params) 
		{
			return mEngine.callOut(callNumber);
		}

		@Override
		public void onPostExecute(final Boolean result) 
		{
			// Same order as in CallEmployeeTask: close the dialog, check STATE, then report the
			// result.
			actionBeforeCheck(this, result);
			if(checkLoginState())
			{
				actionAfterCheck(this, result);
			}
		}

	}
	
	/**
	 * Mirror of showLoading with the test flipped to mStart != 1: mStart 1 shows the dialog and
	 * every other value animates the footer. The mContext parameter shadows the field.
	 */
	protected void show2Loading(AsyncTask<?, ?, ?> asyncTask,Context mContext) 
	{
		if (mStart != 1) 
		{
			if (mMoreLayout != null) 
			{
				Drawable ob = mMoreText.getBackground();
				anim = (AnimationDrawable) ob;
				if (anim != null) 
				{
					anim.start();
				}
			}
		}
		else
		{
			showLoadingDialog(R.string.loading, mContext, asyncTask);
		}
	}
	
	/**
	 * Undoes showLoading using the same mStart test. In paging mode the dialog is closed only when
	 * a keyword search is active, and the footer animation is stopped.
	 */
	public void closeLoading() 
	{
		if (mStart != 0) 
		{
			if(StringUtil.isNotEmpty(mKeyword))
			{
				closeLoadingDialog();
			}
			if (mMoreLayout != null && anim != null)
			{
				anim.stop();
			}
		}
		else
		{
			closeLoadingDialog();
		}
	}
	
	/**
	 * Undoes show2Loading, using the same mStart != 1 test.
	 */
	protected void close2Loading() 
	{
		if (mStart != 1) 
		{
			if(StringUtil.isNotEmpty(mKeyword))
			{
				closeLoadingDialog();
			}
			if (mMoreLayout != null && anim != null)
			{
				anim.stop();
			}
		}
		else
		{
			closeLoadingDialog();
		}
	}
    
	/**
	 *隐藏软键盘问题
	 *
	 * @param edit
	 */
	public void hideSoftKeyWord(EditText edit)
	{
		// A null field is ignored; otherwise the keyboard attached to that field's window is
		// hidden.
		if(edit != null)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}
	/**
	 * onPause 时关闭一些有可能正在运行的task
	 */
    private void cancelTask() {
		
    	// A call-out task is checked only when it exists. isRunning reports true with no network,
    	// so on pause while offline both existing tasks are cancelled and the disconnect toast
    	// appears.
    	if (mCallOutDialTask != null && isRunning(mCallOutDialTask)) 
    	{
    		if (mCallOutDialTask == null) 
    		{
				return;
			}
    		mCallOutDialTask.cancel(true);
    		mCallOutDialTask = null;
    	}
    	// If the network is down and mCallEmployeeTask is null, isRunning still returns true and
    	// the null check returns early.
    	if (isRunning(mCallEmployeeTask)) 
    	{
			if (mCallEmployeeTask == null)
			{
				return;
			}
			mCallEmployeeTask.cancel(true);
			mCallEmployeeTask = null;
		}
	}
	/**
	 * return the engine held by BaseActivity
	 * @return
	 */
	public TalkEngine getEngine() {
		return mEngine;
	}
	
	/**
	 * create detailLayout
	 * 
	 * @return
	 */
	protected LinearLayout createInfoLayout(Context context, String label,
			String content, int layoutType, boolean isBackground) {
		// layoutType picks the row: 0 is a read-only label and value, 1 is a call row, 2 is an
		// editable field, 3 is label only, and 4 is an option box. Any other value returns null.
		LinearLayout layout = null;
		if (layoutType == 0) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.details_info_item, null);
			TextView title = (TextView) layout.findViewById(R.id.info_text);
			title.setText(label);
			TextView info = (TextView) layout.findViewById(R.id.info_content);
			// A null content is shown as empty text instead of "null".
			info.setText(StringUtil.dealNull(content, ""));

			if (isBackground) {
				// isBackground hides the separator view in the type 0 row.
				layout.findViewById(R.id.fenge).setVisibility(View.GONE);
			}
		} else if (layoutType == 1) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.details_info_call_item, null);
			TextView title = (TextView) layout.findViewById(R.id.info_text);
			title.setText(label);
			TextView info = (TextView) layout.findViewById(R.id.info_content);
			info.setText(content);
		} else if (layoutType == 2) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.details_info_edit_item, null);
			TextView title = (TextView) layout.findViewById(R.id.info_text);
			title.setText(label);
			EditText editText = (EditText) layout
					.findViewById(R.id.info_content);
            editText.setText(content);
		} else if (layoutType == 3) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.details_info_spinner_item, null);
			TextView title = (TextView) layout.findViewById(R.id.info_text);
			title.setText(label);

		}else if (layoutType == 4) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.approval_option, null);
			TextView title = (TextView) layout.findViewById(R.id.my_option);
			EditText editText = (EditText) layout.findViewById(R.id.info_content);
			editText.setText(content);
			// Caps the option text at 500 characters; longer input or content is cut by the
			// filter.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
			title.setText(label);
		}
		return layout;
	}

	/**
	 * Builds a bold-labelled row whose button opens ApprovalListActivity for taskId, with a fixed
	 * selected_index value.
	 */
	protected LinearLayout createSmmPersonListLayout(Context context, final int taskId, String label,
			boolean isBackground) {
		LinearLayout layout = null;
		layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.detail_info_list_item, null);
		TextView title = (TextView) layout.findViewById(R.id.list_info_text);
		title.setText(label);
		setTextStyle(title);
		Button btn = (Button)layout.findViewById(R.id.sms_list_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ApprovalListActivity.class);
				intent.putExtra("taskId", taskId);
				intent.putExtra("selected_index", 400040035);
				startActivity(intent);
			}
		});

		return layout;
	}

	/**
	 * Returns a fresh, unbound inflation of the product item layout; the caller fills it.
	 */
	protected LinearLayout createChangingLayout(Context context) {
		LinearLayout layout = null;
		layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.ezg_product_item_layout, null);
		return layout;
	}

	
	public void setTextStyle(TextView tv) {
		
		// Fake bold thickens glyph strokes on the paint, so no bold font is needed.
		tv.getPaint().setFakeBoldText(true);
	}
	
	/**
	 * Plain alert with the launcher icon; OK only dismisses it.
	 */
	protected void openDialog(String alertStr, Context mContext) {
		new AlertDialog.Builder(mContext).setMessage(alertStr)
				.setIcon(R.drawable.ic_launcher).setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
    }
	
	/**
	 * If flag is true, pressing OK also finishes the calling activity after dismissing the alert.
	 */
	protected void openDialog(int resId, Context context, final boolean flag) 
	{
		new AlertDialog.Builder(context).setMessage(resId)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if(flag)
								{
									finish();
								}
							}
						}).show();
	}

	/**
	 *增加语音识别的接口
	 *
	 * @param context
	 * @param editText
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Speech recognizer dialog; each showIatDialog call creates a new one.
	 */
	private RecognizerDialog iatDialog;
	/**
	 * Builds the recognizer with the app id from resources and registers mContext as its listener,
	 * so the activity must implement RecognizerDialogListener or the cast fails. The engine and
	 * sample rate come from preferences stored under the package name.
	 */
	public void showIatDialog(Context context, EditText editText){
        // 初始化识别对象
        iatDialog = new RecognizerDialog(context,"appid=" + getString(R.string.app_id));
        
        // 获得弹出
        iatDialog.setListener((RecognizerDialogListener) mContext);
         
        //读取识别引擎和采样率
        mSharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
        // Reads the chosen engine, falling back to the default engine string from resources.
        String engine = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_engine),
				getString(R.string.preference_default_iat_engine));
		// The area stays null whatever engine is chosen, including "poi".
		String area = null;
		if("poi".equals(engine)){
			// 地区参数保持为空
		}
		//参数一：识别引擎 参数二：地区支持 参数三：识别类型 
		iatDialog.setEngine(engine, area, null );
        
        // Maps the stored rate string to a sample rate. An unrecognised value leaves the
        // recognizer's own default unchanged.
        String rate = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_rate),
				getString(R.string.preference_default_iat_rate));
        if (rate.equals("rate8k")){
        	iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
        }else if (rate.equals("rate11k")){
        	iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
        }else if (rate.equals("rate16k")){
        	iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        }else if (rate.equals("rate22k")){
        	iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
        }

        
        iatDialog.show();        
    }
	
	public void showIatDialog(EditText editText){
		showIatDialog(mContext, editText);
	}
           
    /**
     * 	录音结束后数据填充显示
     *
     * @param editText
     * @param builder
     */
    public void refreshEditAfterRecord(EditText editText, String builder){  	
  		//当前光标位置
  		int index = editText.getSelectionStart();

		try {
			// Inserts the recognised text at the cursor and moves the cursor to its end. If a
			// length filter keeps only part of the insert, index plus builder.length() runs past
			// the text, setSelection throws, and the limit toast is shown.
			editText.getText().insert(index, builder);
			editText.setSelection(builder.length() + index);
	    	
		}catch(IndexOutOfBoundsException ex){
			ex.printStackTrace();
			showToast(getResources().getString(R.string.voice_max_input_text), mContext);
		}
    	
    }
    
    /**
     * 	录音结束后数据填充显示,定制
     *
     * @param editText
     * @param builder
     * @param length
     */
    public void refreshEditAfterRecord2(EditText editText, String builder, int length){  	
    	// Replaces the whole field, truncating first. With length 5, "abcdefg" becomes "abcde" and
    	// the cursor lands at 5.
    	if(builder.length() > length){
    		builder = builder.substring(0, length);
    	}
    	editText.setText(builder);
		editText.setSelection(builder.length());
    	
    }
	
	
		/**
		 * Looks up the record_image drawables by name in the context's package and builds a
		 * looping 15-frame animation at 100 ms per frame, about 1.5 s per cycle. A missing name
		 * gives id 0, and getDrawable would throw.
		 */
		public AnimationDrawable getAnimationDrawable(Context mContext) {

			AnimationDrawable animationDrawable = new AnimationDrawable();

			int id01 = this.getResources().getIdentifier("record_image1", "drawable",
					mContext.getPackageName());
			int id03 = this.getResources().getIdentifier("record_image3", "drawable",
					mContext.getPackageName());
			int id04 = this.getResources().getIdentifier("record_image4", "drawable",
					mContext.getPackageName());
			int id05 = this.getResources().getIdentifier("record_image5", "drawable",
					mContext.getPackageName());
			int id06 = this.getResources().getIdentifier("record_image6", "drawable",
					mContext.getPackageName());
			int id07 = this.getResources().getIdentifier("record_image7", "drawable",
					mContext.getPackageName());
			int id09 = this.getResources().getIdentifier("record_image9", "drawable",
					mContext.getPackageName());
			int id10 = this.getResources().getIdentifier("record_image10", "drawable",
					mContext.getPackageName());
			int id11 = this.getResources().getIdentifier("record_image11", "drawable",
					mContext.getPackageName());

			// The frame order deliberately repeats some images; changing the sequence changes the
			// visible motion.
			animationDrawable.addFrame(this.getResources().getDrawable(id01), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id03), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id04), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id03), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id05), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id06), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id04), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id05), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id06), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id07), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id09), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id10), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id11), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id07), 100);
			animationDrawable.addFrame(this.getResources().getDrawable(id03), 100);
			// false keeps the animation looping until stop() is called.
			animationDrawable.setOneShot(false);

			return animationDrawable;
		}
		/**
		 * Reads the theme id stored as a long under "setUI_id" in the "config" preferences opened
		 * for Constants.markId, falling back to Constants.SETUITYPEID, and narrows it to int.
		 */
		public int setUIType() {
			
			PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
			preferences.openXML(Constants.markId, "config");
			return (int) preferences.getLong("setUI_id", Constants.SETUITYPEID);
		}
		/**
		 * Restyles whatever title-bar and page views exist in the given activity for theme 0, 1 or
		 * 2; views that are absent come back null and are skipped. Any other theme id leaves the
		 * views unchanged.
		 */
		public void setUI(Context context){

			RelativeLayout mLoginPageToprl = (RelativeLayout) ((Activity) context).findViewById(R.id.login_page_common_head);
			RelativeLayout mLoginTopRl = (RelativeLayout) ((Activity) context).findViewById(R.id.login_common_head);
			TextView mLoginTitle = (TextView) ((Activity) context).findViewById(R.id.login_chat_name);
			ImageButton mLoginHomeButton = (ImageButton) ((Activity) context).findViewById(R.id.login_home_btn);
			Button mLoginBackButton = (Button) ((Activity) context).findViewById(R.id.login_back_btn);
			ImageButton mLoginDownButton = (ImageButton) ((Activity) context).findViewById(R.id.login_down_btn);
			RelativeLayout mTopRl = (RelativeLayout) ((Activity) context).findViewById(R.id.common_head);
			TextView mTitle =(TextView)((Activity)context).findViewById(R.id.chat_name);//标题
			ImageButton mHomeButton = (ImageButton) ((Activity) context).findViewById(R.id.home_btn);
			Button mBackButton = (Button) ((Activity) context).findViewById(R.id.back_btn);
			Button mDeleteAllButton = (Button) ((Activity) context).findViewById(R.id.down_text_btn);
			Button mAttendanceButton = (Button) ((Activity) context).findViewById(R.id.attendance_btn);
			ViewPager mViewPager = (ViewPager) ((Activity) context).findViewById(R.id.vp_grid);//主界面gridview部分
			LinearLayout mContractLayout = (LinearLayout) ((Activity) context).findViewById(R.id.contract_layout);
			LinearLayout mExpandLayout = (LinearLayout) ((Activity) context).findViewById(R.id.expand_layout);
			LinearLayout mBubbleView = (LinearLayout) ((Activity) context).findViewById(R.id.bubble_layout);//会话气泡
			LinearLayout mChatControlLayout = (LinearLayout) ((Activity) context).findViewById(R.id.chat_control_layout);//会话页面下方按键
			Button mMemeberReturnBtn  = (Button) ((Activity) context).findViewById(R.id.btn_return);//团队成员界面
			Button mMemeberAddBtn  = (Button) ((Activity) context).findViewById(R.id.members_add_back_btn);
			TextView mMemberTitle = (TextView) ((Activity) context).findViewById(R.id.tv_title);//标题
			// These two buttons are looked up in this activity, not in the context passed in.
			Button mHistoryBtn = (Button)findViewById(R.id.btn_history);
			Button mResponseSaveBtn = (Button)findViewById(R.id.btn_save);
			switch(setUIType()){
				case 0:
					// The login page header uses one of two drawable sets, chosen by mIsMidea.
					if(mLoginPageToprl != null )
					{
						if(mIsMidea){
							mLoginPageToprl.setBackgroundResource(R.drawable.fmcg_midea_title);
						}else
						mLoginPageToprl.setBackgroundResource(R.drawable.login_title_logo);
					}
					// This block assumes that when the login head exists, its title, its three
					// buttons and the attendance button exist too.
					if(mLoginTopRl != null )
					{
						mLoginTopRl.setBackgroundResource(R.drawable.top);
						mLoginTitle.setTextColor(getResources().getColor(R.color.white));
						mLoginHomeButton.setBackgroundResource(R.drawable.title_btn);
						mLoginHomeButton.setImageResource(R.drawable.ico_home);
						mLoginBackButton.setBackgroundResource(R.drawable.fanhui_btn);
						mLoginBackButton.setTextColor(getResources().getColor(R.color.white));
						mLoginDownButton.setBackgroundResource(R.drawable.title_btn);
						mLoginDownButton.setImageResource(R.drawable.setting_direct_icon);
						mAttendanceButton.setBackgroundResource(R.drawable.title_btn);
						mAttendanceButton.setTextColor(getResources().getColor(R.color.white));
					}
					// The attendance button is styled again on its own so that pages without the
					// login head still get it.
					if(mAttendanceButton != null ){
						mAttendanceButton.setBackgroundResource(R.drawable.title_btn);
						mAttendanceButton.setTextColor(getResources().getColor(R.color.white));
					}
					if(mTopRl != null )
					{
						mTopRl.setBackgroundResource(R.drawable.top);
					}	
					if(mTitle != null )
					{
						mTitle.setTextColor(getResources().getColor(R.color.white));
					}
					if(mHomeButton != null)
					{
						mHomeButton.setBackgroundResource(R.drawable.ic_home_bg);
						mHomeButton.setImageResource(R.drawable.ico_home);
					}
					if(mBackButton != null)
					{
						mBackButton.setBackgroundResource(R.drawable.fanhui_btn);
						mBackButton.setTextColor(getResources().getColor(R.color.white));
					}
					if(mDeleteAllButton != null)
					{
						mDeleteAllButton.setBackgroundResource(R.drawable.title_btn);
						mDeleteAllButton.setTextColor(getResources().getColor(R.color.white));
					}
					// The ViewPager block assumes the contract and expand layouts exist alongside
					// it.
					if(mViewPager != null )
					{
						mViewPager.setBackgroundResource(R.drawable.main_bg);
						mContractLayout.setBackgroundResource(R.drawable.bg_main_contract);
						mExpandLayout.setBackgroundResource(R.drawable.bg_main_expand);
					}
					if(mBubbleView != null)
					{
						mBubbleView.setBackgroundResource(R.drawable.chat_normal_bg);
					}
					if(mChatControlLayout != null)
					{
						mChatControlLayout.setBackgroundResource(R.drawable.chat_control_bg);
					}
					if(mMemeberReturnBtn != null)
					{
						mMemeberReturnBtn.setBackgroundResource(R.drawable.fanhui_btn);
						mMemeberReturnBtn.setTextColor(getResources().getColor(R.color.white));
					}
					if(mMemeberAddBtn != null)
					{
						mMemeberAddBtn.setBackgroundResource(R.drawable.title_btn);
						mMemeberAddBtn.setTextColor(getResources().getColor(R.color.white));
						mMemberTitle.setTextColor(getResources().getColor(R.color.white));
					}
					if(mHistoryBtn != null)
					{
						mHistoryBtn.setBackgroundResource(R.drawable.title_btn);
						mHistoryBtn.setTextColor(getResources().getColor(R.color.white));
					}
					if(mResponseSaveBtn != null)
					{
						mResponseSaveBtn.setBackgroundResource(R.drawable.title_btn);
						mResponseSaveBtn.setTextColor(getResources().getColor(R.color.white));
					}
					break;
				// Theme 1 uses the _white drawables with black text; the chat control bar reuses
				// the white bubble background.
				case 1:
					if(mLoginPageToprl != null )
					{
						if(mIsMidea){
							mLoginPageToprl.setBackgroundResource(R.drawable.fmcg_midea_title_white);
						}else
						mLoginPageToprl.setBackgroundResource(R.drawable.login_title_logo_white);
					}
					if(mLoginTopRl != null )
					{
						mLoginTopRl.setBackgroundResource(R.drawable.top_white);
						mLoginTitle.setTextColor(getResources().getColor(R.color.black));
						mLoginHomeButton.setBackgroundResource(R.drawable.title_btn_white);
						mLoginHomeButton.setImageResource(R.drawable.ico_home_white);
						mLoginBackButton.setBackgroundResource(R.drawable.fanhui_btn_white);
						mLoginBackButton.setTextColor(getResources().getColor(R.color.black));
						mLoginDownButton.setBackgroundResource(R.drawable.title_btn_white);
						mLoginDownButton.setImageResource(R.drawable.setting_direct_icon_white);
						mAttendanceButton.setBackgroundResource(R.drawable.title_btn_white);
						mAttendanceButton.setTextColor(getResources().getColor(R.color.black));
					}
					if(mAttendanceButton != null ){
						mAttendanceButton.setBackgroundResource(R.drawable.title_btn_white);
						mAttendanceButton.setTextColor(getResources().getColor(R.color.black));
					}
					if(mTopRl != null )
					{
						mTopRl.setBackgroundResource(R.drawable.top_white);
					}	
					if(mTitle != null )
					{
						mTitle.setTextColor(getResources().getColor(R.color.black));
					}
					if(mHomeButton != null)
					{
						mHomeButton.setBackgroundResource(R.drawable.ic_home_bg);
						mHomeButton.setImageResource(R.drawable.ico_home_white);
					}
					if(mBackButton != null)
					{
						mBackButton.setBackgroundResource(R.drawable.fanhui_btn_white);
						mBackButton.setTextColor(getResources().getColor(R.color.black));
					}
					if(mDeleteAllButton != null)
					{
						mDeleteAllButton.setBackgroundResource(R.drawable.title_btn_white);
						mDeleteAllButton.setTextColor(getResources().getColor(R.color.black));
					}
					if(mViewPager != null )
					{
						mViewPager.setBackgroundResource(R.drawable.main_bg_white);
						mContractLayout.setBackgroundResource(R.drawable.bg_main_contract_white);
						mExpandLayout.setBackgroundResource(R.drawable.bg_main_expand_white);
					}
					if(mBubbleView != null)
					{
						mBubbleView.setBackgroundResource(R.drawable.chat_normal_bg_white);
					}
					if(mChatControlLayout != null)
					{
						mChatControlLayout.setBackgroundResource(R.drawable.chat_normal_bg_white);
					}
					if(mMemeberReturnBtn != null)
					{
						mMemeberReturnBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
						mMemeberReturnBtn.setTextColor(getResources().getColor(R.color.black));
					}
					if(mMemeberAddBtn != null)
					{
						mMemeberAddBtn.setBackgroundResource(R.drawable.title_btn_white);
						mMemeberAddBtn.setTextColor(getResources().getColor(R.color.black));
						mMemberTitle.setTextColor(getResources().getColor(R.color.black));
					}
					if(mHistoryBtn != null)
					{
						mHistoryBtn.setBackgroundResource(R.drawable.title_btn_white);
						mHistoryBtn.setTextColor(getResources().getColor(R.color.black));
					}
					if(mResponseSaveBtn != null)
					{
						mResponseSaveBtn.setBackgroundResource(R.drawable.title_btn_white);
						mResponseSaveBtn.setTextColor(getResources().getColor(R.color.black));
					}
					break;
				// Theme 2 uses the _blue drawables with white text.
				case 2:
					if(mLoginPageToprl != null )
					{
						if(mIsMidea){
							mLoginPageToprl.setBackgroundResource(R.drawable.fmcg_midea_title_blue);
						}else
						mLoginPageToprl.setBackgroundResource(R.drawable.login_title_logo_blue);
					}
					if(mLoginTopRl != null )
					{
						mLoginTopRl.setBackgroundResource(R.drawable.top_blue);
						mLoginTitle.setTextColor(getResources().getColor(R.color.white));
						mLoginHomeButton.setBackgroundResource(R.drawable.title_btn_blue);
						mLoginHomeButton.setImageResource(R.drawable.ico_home_blue);
						mLoginBackButton.setBackgroundResource(R.drawable.fanhui_btn_blue);
						mLoginBackButton.setTextColor(getResources().getColor(R.color.white));
						mLoginDownButton.setBackgroundResource(R.drawable.title_btn_blue);
						mLoginDownButton.setImageResource(R.drawable.setting_direct_icon_blue);
						mAttendanceButton.setBackgroundResource(R.drawable.title_btn_blue);
						mAttendanceButton.setTextColor(getResources().getColor(R.color.white));
					}
					if(mAttendanceButton != null ){
						mAttendanceButton.setBackgroundResource(R.drawable.title_btn_blue);
						mAttendanceButton.setTextColor(getResources().getColor(R.color.white));
					}
					if(mTopRl != null)
					{
						mTopRl.setBackgroundResource(R.drawable.top_blue);
					}
					if(mTitle != null)
					{
						mTitle.setTextColor(getResources().getColor(R.color.white));
					}
					if(mHomeButton != null)
					{
						mHomeButton.setBackgroundResource(R.drawable.ic_home_bg);
						mHomeButton.setImageResource(R.drawable.ico_home_blue);
					}
					if(mBackButton != null)
					{
						mBackButton.setBackgroundResource(R.drawable.fanhui_btn_blue);
						mBackButton.setTextColor(getResources().getColor(R.color.white));
					}
					if(mDeleteAllButton != null)
					{
						mDeleteAllButton.setBackgroundResource(R.drawable.title_btn_blue);
						mDeleteAllButton.setTextColor(getResources().getColor(R.color.white));
					}
					if(mViewPager != null)
					{
						mViewPager.setBackgroundResource(R.drawable.main_bg_blue);
						mContractLayout.setBackgroundResource(R.drawable.bg_main_contract_blue);
						mExpandLayout.setBackgroundResource(R.drawable.bg_main_expand_blue);
					}
					if(mBubbleView != null)
					{
						mBubbleView.setBackgroundResource(R.drawable.chat_normal_bg_blue);
					}
					if(mChatControlLayout != null)
					{
						mChatControlLayout.setBackgroundResource(R.drawable.chat_control_bg_blue);
					}
					if(mMemeberReturnBtn != null)
					{
						mMemeberReturnBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
						mMemeberReturnBtn.setTextColor(getResources().getColor(R.color.white));
					}
					if(mMemeberAddBtn != null)
					{
						mMemeberAddBtn.setBackgroundResource(R.drawable.title_btn_blue);
						mMemeberAddBtn.setTextColor(getResources().getColor(R.color.white));
						mMemberTitle.setTextColor(getResources().getColor(R.color.white));
					}
					if(mHistoryBtn != null)
					{
						mHistoryBtn.setBackgroundResource(R.drawable.title_btn_blue);
						mHistoryBtn.setTextColor(getResources().getColor(R.color.white));
					}
					if(mResponseSaveBtn != null)
					{
						mResponseSaveBtn.setBackgroundResource(R.drawable.title_btn_blue);
						mResponseSaveBtn.setTextColor(getResources().getColor(R.color.white));
					}
					break;
			}

		}
	     /**
	     * 海外坐席离线语音呼叫分机
	     * @param num
	     */
		private void callColleagueOffLine(String num){
			// ACTION_CALL dials immediately, without the dialer confirmation step, and needs the
			// CALL_PHONE permission.
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_CALL);
	        intent.setData(Uri.parse("tel:"+num));
	        startActivity(intent);
		}
		
	     /**
	     * 海外坐席离线VOIP呼叫分机
	     * @param context
	     * @param number
	     */
		public void callAdd95(Context context, String number){

			
			// Refuses to call the logged-in user's own name or numeric id and shows a toast
			// instead; the toast goes through the passed context, so it must be a BaseActivity.
			if(number.equals(Constants.USER_NAME_VALUE) || number.equals(String.valueOf(Constants.userId))){
				//提示"不能呼叫自己"
				((BaseActivity) context).showToast(
						R.string.call_yourself,
						context);
				return;
			}
			
			// The fixed prefix is prepended before dialing; for number 8001 the dialed string is
			// the prefix followed by 8001.
			callColleagueOffLine("951651" + number);
		}
		/**
	     * 海外坐席离线语音呼叫外线
	     * @param num
	     */
		public void callClientOffLine(String num){
			// Dials num as given, with no prefix and no call-log entry.
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_CALL);
	        intent.setData(Uri.parse("tel:"+num));
	        startActivity(intent);	
		}
		/**
	     * 海外坐席离线语音呼叫外线
	     * 参数oldNum和mDials用来获得本次拨号的来源
	     * @param num
	     */
		public void callClientOffLine(Context mContext, byte callFrom, String num, String oldNum, List<DialInfo> mDials){
			// When a dial list is given, the callFrom argument is replaced by the value derived
			// from the entry that matches num.
			if(mDials != null){
				DialInfo matchInfo = CallLogUtil.getMatchInfoByDial(mDials, num);
				callFrom = CallLogUtil.getCallFromByDial(matchInfo);
			}
			
			// Only callFrom 1 or 2 gets the fixed prefix; every other value dials num unchanged.
			switch (callFrom) {
			case 1:
			case 2:
				//外呼时需要拨叫95号码，改为：951651被呼号码 callFrom不变
				num = "951651" + num;			
				break;

			default:
				break;
			}
			
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_CALL);
	        intent.setData(Uri.parse("tel:"+num));
	        startActivity(intent);	
	        
	     	Log.v("tag","存储的号码oldNum:" +oldNum);
	        // The log stores oldNum with callFrom, not the dialed and possibly prefixed num, and
	        // it is written right after the call intent starts.
	        CallLogUtil.addCallLog2Db(mContext, oldNum, callFrom);
		}
		
		/**
	     * 海外坐席离线发送短信
	     * @param num
	     * @param content
	     */
		public void smsOffLine(String num, String content) {
			// divideMessage splits long text into SMS-sized parts, and each part is sent
			// separately to the prefixed number with no send or delivery callbacks.
			SmsManager smsManager = SmsManager.getDefault();
			List<String> parts = smsManager.divideMessage(content);
			for (String part : parts) {
				smsManager.sendTextMessage("106901911"
						+ num, null, part, null, null);
			}
		}
		
       
        /**
         * Recycles every bitmap and removes each entry through the iterator, which avoids a
         * ConcurrentModificationException, so the map ends empty. A null or empty map returns at
         * once.
         */
        protected void clearBitmapMap(Map<?, Bitmap> bmMap) {
			 if(bmMap == null || bmMap.isEmpty())
				 return;
			 Iterator<Bitmap> iterator = bmMap.values().iterator();
			 while (iterator.hasNext()) {
			  Bitmap bm = iterator.next();
			  if (bm != null){
				 bm.recycle();
			   }
			  iterator.remove();
			 }
			}
       
        /**
         * Opens a two-date range picker. The wheels start on today's date, and the labels start
         * from times[0] and times[1]. On a valid Confirm, times is updated in place and tv shows
         * "start - end".
         */
        public void showDateTimePicker(String title, final TextView tv,final String[] times) 
        {
        	   
    		Calendar calendar = Calendar.getInstance();
    		int year = calendar.get(Calendar.YEAR);
    		int month = calendar.get(Calendar.MONTH);
    		int day = calendar.get(Calendar.DATE);
    		calendar.get(Calendar.MINUTE);
    		
			// The day count comes from these lists: months with 31 days, then months with 30 days,
			// and February otherwise.
			final String[] months_big = new String[] { "1", "3", "5", "7", "8",
					"10", "12" };
			final String[] months_little = new String[] { "4", "6", "9", "11" };
			final List<String> list_big = Arrays.asList(months_big);
			final List<String> list_little = Arrays.asList(months_little);
			
		
			// Each call builds a new dialog and overwrites the shared label and layout fields.
			dialog = new Dialog(this);
			// 设置标题
			dialog.setTitle(title);
			// 设置显示内容		

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			final View view = inflater.inflate(R.layout.fmcg_time_layout, null);
			tvone = (TextView) view.findViewById(R.id.tvDatetime);
			tvtwo = (TextView) view.findViewById(R.id.tvDatetimetwo);
			lLyoutone = (LinearLayout) view.findViewById(R.id.lLyoutone);
			lLyouttwo = (LinearLayout) view.findViewById(R.id.lLyouttwo);
			// The start box begins highlighted, matching judgeClick's initial true.
			lLyoutone.setBackgroundResource(R.drawable.fmcg_llyouttwo);
			lLyouttwo.setBackgroundResource(R.drawable.fmcg_llyoutone);
			lLyoutone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selecting the start box sends later wheel changes to tvone and swaps the
					// highlight drawables.
					judgeClick = true;
					lLyoutone.setBackgroundResource(R.drawable.fmcg_llyouttwo);
					lLyouttwo.setBackgroundResource(R.drawable.fmcg_llyoutone);
					
				
				}
			});

			lLyouttwo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selecting the end box sends later wheel changes to tvtwo.
					judgeClick = false;
					lLyouttwo.setBackgroundResource(R.drawable.fmcg_llyouttwo);
					lLyoutone.setBackgroundResource(R.drawable.fmcg_llyoutone);
				}
			});
			
			final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
			// Cyclic, so scrolling past 2100 wraps back to 1990.
			wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
			wv_year.setCyclic(true);// 可循环滚动
			wv_year.setLabel(getResources().getString(R.string.time_year));
			wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

			final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
			wv_month.setAdapter(new NumericWheelAdapter(1, 12));
			wv_month.setCyclic(true);
			wv_month.setLabel(getResources().getString(R.string.time_month));
			// Calendar months are 0-based, which matches the wheel index of a 1 to 12 adapter.
			wv_month.setCurrentItem(month);

			// The day adapter is set from the starting month and year below, before the current
			// day item is applied.
			final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
			wv_day.setCyclic(true);
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(month + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(month + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				// 闰年
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
			wv_day.setLabel(getResources().getString(R.string.time_day));
			// Days are 1-based, so day 5 is wheel item 4.
			wv_day.setCurrentItem(day - 1);

			// 添加"年"监听
			OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// Converts the wheel index back to a year; index 10 gives 2000.
					int year_num = newValue + START_YEAR;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(wv_month
							.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(wv_month
							.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						// Gregorian leap rule: 2000 gets 29 days in February, while 2100 is
						// divisible by 100 but not 400 and gets 28.
						if ((year_num % 4 == 0 && year_num % 100 != 0)
								|| year_num % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}

					// The "00" pattern pads month and day to two digits; month item 8 and day item
					// 4 produce "-09-05".
					String parten = "00";
					DecimalFormat decimal = new DecimalFormat(parten);
					String kk = wv_year.getCurrentItem() + START_YEAR + "-"
							+ decimal.format(wv_month.getCurrentItem() + 1)
							+ "-"
							+ decimal.format(wv_day.getCurrentItem() + 1);

					// The date text goes to whichever label judgeClick currently selects.
					if(judgeClick)
					{

						tvone.setText(kk);
					}
					else
					{
						tvtwo.setText(kk);
					}
				}
			};
			// 添加"月"监听
			OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// The new index plus one is the month number; index 1 gives 2, the February
					// branch.
					int month_num = newValue + 1;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(month_num))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(month_num))) {

						wv_day.setAdapter(new NumericWheelAdapter(1, 30));

					} else {

						// The year comes from the year wheel, because only the month changed here.
						if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
								.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)

							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
					String parten = "00";
					DecimalFormat decimal = new DecimalFormat(parten);
					String kk = wv_year.getCurrentItem() + START_YEAR + "-"
							+ decimal.format(wv_month.getCurrentItem() + 1)
							+ "-"
							+ decimal.format(wv_day.getCurrentItem() + 1);


					
					if(judgeClick)
					{

						tvone.setText(kk);
					}
					else
					{
						tvtwo.setText(kk);
					}
					 
				 }
			 };

			// Year and month listeners rebuild the day adapter so its length matches the selected
			// month.
			wv_year.addChangingListener(wheelListener_year);
			wv_month.addChangingListener(wheelListener_month);

			// 添加"日"监听
			OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					String parten = "00";
					DecimalFormat decimal = new DecimalFormat(parten);
					String kk = wv_year.getCurrentItem() + START_YEAR + "-"
							+ decimal.format(wv_month.getCurrentItem() + 1)
							+ "-"
							+ decimal.format(wv_day.getCurrentItem() + 1);


					
					if(judgeClick)
					{

						tvone.setText(kk);
					}
					else
					{
						tvtwo.setText(kk);
					}
				}
			};

			// The day listener only reformats the text, because the day count cannot change here.
			wv_day.addChangingListener(wheelListener);

			int textSize = 18;


			// The same text size is applied to all three wheels through their public TEXT_SIZE
			// field.
			wv_day.TEXT_SIZE = textSize;
			wv_month.TEXT_SIZE = textSize;
			wv_year.TEXT_SIZE = textSize;

			Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
			Button btn_cancel = (Button) view
					.findViewById(R.id.btn_datetime_cancel);

		    // The labels show the caller's range; the begin and over fields keep it for Cancel.
		    tvone.setText(times[0]);
			tvtwo.setText(times[1]);
			begin = times[0];
			over = times[1];

			// 确定
			btn_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// These locals shadow the begin and over fields, so Confirm reads what the
					// labels show now.
					String begin = tvone.getText().toString().trim();
					String over = tvtwo.getText().toString().trim();

					// Both labels are parsed as "yyyy-MM-dd"; equal dates pass, because only start
					// after end is rejected.
					long start = DateUtil.getTime(begin, "yyyy-MM-dd");
					long end = DateUtil.getTime(over, "yyyy-MM-dd");
				
					// A reversed range only shows a toast and keeps the dialog open for
					// correction.
					if(start>end)
					{
						showToast(R.string.fmcg_time_toast, mContext);
					}else
					{
						judgeClick = true;
						// Writes back into the caller's array, so the caller sees the new range
						// without a return value.
						times[0] = begin;
						times[1] =over;
						tv.setText(begin + " - " + over);
						dialog.dismiss();

					}

				}
			});
			// 取消
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Cancel resets the selection to the start box and restores both labels to the
					// range shown on open.
					judgeClick = true;
					tvone.setText(begin);
					tvtwo.setText(over);

					dialog.dismiss();

				}
			});

			dialog.setContentView(view);
			dialog.show();

		}

        int mSingleChoiceID = -1;
    					
		/**
		 * Cancel handler shared by the progress and loading dialogs; it ties closing the dialog to
		 * stopping its task.
		 */
		class LoadingDialogCancelListener implements DialogInterface.OnCancelListener {

		AsyncTask<?, ?, ?> task;

		boolean isDismiss = true;

		LoadingDialogCancelListener(AsyncTask<?, ?, ?> task, boolean isDismiss) {
			this.task = task;
			this.isDismiss = isDismiss;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// When isDismiss is false the progress dialog cannot be cancelled, so this branch is
			// the only one that acts.
			if (isDismiss) {
				dialog.dismiss();
				// Only a RUNNING task is cancelled, with interruption allowed; a finished or
				// pending task is left alone, and errors from cancel are ignored.
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					try {
						task.cancel(true);
					} catch (Exception e) {

					}
				}

			}
		}

	}

	/**
	 * Starts a loading animation on the first pre-draw, once its view is attached and about to be
	 * drawn.
	 */
	class LoadingDialogAnimImgPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

		boolean isFirstDraw = true;

		AnimationDrawable animDrawable;

		LoadingDialogAnimImgPreDrawListener(AnimationDrawable animDrawable) {
			this.animDrawable = animDrawable;
		}

		@Override
		public boolean onPreDraw() {
			// isFirstDraw makes the start happen once, even though this listener runs before every
			// frame.
			if (isFirstDraw && animDrawable != null) {
				animDrawable.start();
				isFirstDraw = false;
			}
			// Returning true lets each draw pass go ahead.
			return true;
		}

	}

}
