/*
 * Shows a user's profile: the signed-in user's own cached record when launched with the edit flag,
 * or another employee's record fetched in the background by extension number. onCreate builds the
 * views, then initData picks the source, and both paths end in showItemsValue, which fills the
 * fields and loads the portrait. Three AsyncTasks do the network work, writing results into
 * activity fields (mUser, callFlag, mSaveUserExtendFlag) that their onPostExecute reads back on
 * the UI thread. onPause cancels running tasks and flags an interrupted lookup so onResume starts
 * it again. In edit mode, leaving sets result code 1, and sign and introduction edits come back
 * through onActivityResult.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.IntegralQueryInfo;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.AsyncImageLoader;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.StringUtil;

public class UserInfoDetailActivity extends BaseActivity {
	private Context mContext;
	private ImageView headImg;
	private TextView tvUserName;
	private TextView tvEctNum;
	private TextView tvUserJob;
	private TextView tvUserSex;
	private TextView tvEmail;
	private TextView tvDepartment;
	private TextView tvIntroduction, tvSign;
	private RelativeLayout mContent_bg;
	private Button cancelBtn;
	private LinearLayout mIntegralLayout;
	private User mUser;
	private UserInfoTask mUserInfoTask;
	/**
	 * Set by cancelTask when it stops a running lookup, and cleared by onResume when it starts a
	 * new one.
	 */
	private boolean mRestartUserInfo;
	private SaveUserExtendTask mSaveUserExtendTask;
	private CallEmployeeTask mCallEmployeeTask;
	private static final String TAG = UserInfoDetailActivity.class
			.getSimpleName();
	/**
	 * Read from the launching intent and false when absent; true means the shown user is the
	 * signed-in user, whose sign and introduction rows can be edited.
	 */
	boolean editAble;
	private long mId;
	/**
	 * Extension passed in by the caller for another user's profile; sent to getEmployeeInfo and
	 * forwarded to HeadImageActivity.
	 */
	private String queryExtNum;
	boolean callFlag;
	/**
	 * Raw server reply from saveUserExtend; only "1" counts as success in onPostExecute.
	 */
	private String mSaveUserExtendFlag;
	private LinearLayout layoutSign,layoutIntroduction;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "\u4e2a\u4eba\u4fe1\u606f(1-1-1-1)");
		// A lookup cancelled in onPause is started again.
		if (mRestartUserInfo && !isRunning(mUserInfoTask)) {
			mRestartUserInfo = false;
			mUserInfoTask = new UserInfoTask();
			mUserInfoTask.execute();
		}
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout)findViewById(R.id.user_info_head);
		TextView titleText = (TextView)findViewById(R.id.user_info_title);
		// Each known theme index (0, 1, 2) sets a matching title bar drawable, back button
		// drawable and text colour; any other value leaves the layout's own look.
		switch (setUIType()) {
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
		}
	}

	private void initView() {
		mContext = this;
		setContentView(R.layout.user_detail_info);
		mContent_bg = (RelativeLayout) findViewById(R.id.user_detail_bg);
		headImg = (ImageView) findViewById(R.id.user_head);
		// check out detail info
		tvUserName = (TextView) findViewById(R.id.user_info_title);
		tvEctNum = (TextView) findViewById(R.id.user_info_num);
		tvUserJob = (TextView) findViewById(R.id.user_info_position);
		tvUserSex = (TextView) findViewById(R.id.user_info_sex);
		tvEmail = (TextView) findViewById(R.id.user_info_mail);
		tvDepartment = (TextView) findViewById(R.id.user_info_department);
		tvSign = (TextView) findViewById(R.id.user_info_sign);
		tvIntroduction = (TextView) findViewById(R.id.user_info_self_introduction);
		cancelBtn = (Button) findViewById(R.id.user_info_return);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only in edit mode does the return button report result 1, so the caller can tell
				// the own profile was open; for another user it finishes with no result set.
				if (editAble) {
					Intent intent = new Intent(mContext, MainActivity.class);
					setResult(1, intent);
				}
				finish();
			}
		});

		tvEctNum.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (StringUtil.isNotEmpty(tvEctNum.getText().toString())) {
					new AlertDialog.Builder(mContext)
							.setTitle(
									getResources().getString(R.string.menu_call0))
							.setPositiveButton(R.string.is_call_yes,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											// The isRunning check keeps a second confirmation from
											// starting a parallel call while one is in flight.
											if (!isRunning(mCallEmployeeTask)) {
												mCallEmployeeTask = new CallEmployeeTask();
												mCallEmployeeTask.execute();
											}
										}
									}).setNegativeButton(R.string.is_call_no,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();

				}
			}
		});

		layoutSign = (LinearLayout) findViewById(R.id.sign_layout);
		layoutIntroduction = (LinearLayout) findViewById(R.id.introduction_layout);
		layoutSign.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Passes the sign list entry, its label, 50 and the current text; onActivityResult
				// checks the same list entry to refresh this row afterwards.
				editInput(Constants.COMMON_INPUT_ID_LIST[3], getResources().getString(R.string.user_info_sign), 50, tvSign.getText().toString());
			}
			
		});
		
		
		layoutIntroduction.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {

				// Same as the sign row but with the introduction entry and 500; onActivityResult
				// matches COMMON_INPUT_ID_LIST[4] for it.
				editInput(Constants.COMMON_INPUT_ID_LIST[4], getResources().getString(R.string.user_info_self_introduction), 500, tvIntroduction.getText().toString());
			}
			
		});

		mIntegralLayout = (LinearLayout) findViewById(R.id.user_info_integral_layout);
		// Points rows come from the static User.mList, read only here in onCreate; a null or empty
		// list leaves the container as the layout defines it. removeAllViews runs before adding so
		// rows are not doubled.
		if (User.mList != null && User.mList.size() > 0) {
			mIntegralLayout.setVisibility(View.VISIBLE);
			mIntegralLayout.removeAllViews();
			for (int i = 0; i < User.mList.size(); i++) {
				mIntegralLayout.addView(getView(User.mList.get(i)));
			}
		}
	}

	/**
	 * Builds one card per IntegralQueryInfo: its title plus up to four key/value pairs laid out in
	 * two rows of two.
	 */
	private View getView(IntegralQueryInfo content) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.user_detail_integral_item_layout, null);
		LinearLayout mOneLayout, mTwoLayout;
		mOneLayout = (LinearLayout) linearLayout
				.findViewById(R.id.user_detail_integra_one_layout);
		mTwoLayout = (LinearLayout) linearLayout
				.findViewById(R.id.user_detail_integra_two_layout);

		TextView mTitle = (TextView) linearLayout
				.findViewById(R.id.user_detail_integra_title);
		TextView mOneKey = (TextView) linearLayout
				.findViewById(R.id.user_detail_integra_one_key);
		TextView mOneValue = (TextView) linearLayout
				.findViewById(R.id.user_detail_integra_one_value);
		TextView mTwoKey = (TextView) linearLayout
				.findViewById(R.id.user_detail_integra_two_key);
		TextView mTwoValue = (TextView) linearLayout
				.findViewById(R.id.user_detail_integra_two_value);
		TextView mThreeKey = (TextView) linearLayout
				.findViewById(R.id.user_detail_integra_three_key);
		TextView mThreeValue = (TextView) linearLayout
				.findViewById(R.id.user_detail_integra_three_value);
		TextView mFourKey = (TextView) linearLayout
				.findViewById(R.id.user_detail_integra_four_key);
		TextView mFourValue = (TextView) linearLayout
				.findViewById(R.id.user_detail_integra_four_value);

		// Exactly four items fill both rows. Any other non-empty count shows only the first row,
		// filled from item 0 and, when present, item 1, and hides the second.
		if (content.getList().size() == 4) {
			mOneLayout.setVisibility(View.VISIBLE);
			mTwoLayout.setVisibility(View.VISIBLE);
			mTitle.setText(content.getTitle());
			mOneKey.setText(content.getList().get(0).getKey());
			mOneValue.setText(content.getList().get(0).getValue());
			mTwoKey.setText(content.getList().get(1).getKey());
			mTwoValue.setText(content.getList().get(1).getValue());
			mThreeKey.setText(content.getList().get(2).getKey());
			mThreeValue.setText(content.getList().get(2).getValue());
			mFourKey.setText(content.getList().get(3).getKey());
			mFourValue.setText(content.getList().get(3).getValue());
		} else if (content.getList().size() > 0) {
			mOneLayout.setVisibility(View.VISIBLE);
			mTwoLayout.setVisibility(View.GONE);
			mTitle.setText(content.getTitle());
			mOneKey.setText(content.getList().get(0).getKey());
			mOneValue.setText(content.getList().get(0).getValue());
			// For example, a list of three entries shows items 0 and 1 in the first row; item 2 is
			// not displayed anywhere.
			if (content.getList().size() > 1) {
				mTwoKey.setText(content.getList().get(1).getKey());
				mTwoValue.setText(content.getList().get(1).getValue());
			}
		} else {
			mOneLayout.setVisibility(View.GONE);
			mTwoLayout.setVisibility(View.GONE);
			mTitle.setText(content.getTitle());
		}
		return linearLayout;

	}

	private void initData() {

		editAble = getIntent().getBooleanExtra("edit_user_info_flag", false);
		if (editAble) {
			// The own profile uses the engine's cached user with no network call; if it is null,
			// nothing is filled in and the rows stay unclickable as laid out.
			mUser = TalkEngine.getInstance(mContext).getUser();
			if (mUser != null) {
				showItemsValue(mUser);
				layoutSign.setClickable(true);
				layoutIntroduction.setClickable(true);
			}
		} else {// view other's info
			// May be null if the caller sent no extension; it is passed to getEmployeeInfo
			// unchanged.
			queryExtNum = getIntent().getStringExtra("user_info_ext");

			// Get user info from server
			if (!isRunning(mUserInfoTask)) {
				mUserInfoTask = new UserInfoTask();
				mUserInfoTask.execute();
			}
		}

	}

	private void showItemsValue(User user) {

		// Names over 10 characters are cut to the first 8 plus "...": a 12-character name shows as
		// 11 characters, while a 10-character name is shown whole.
		if (user.getTrueName().length() > 10) {
			tvUserName.setText(user.getTrueName().substring(0, 8) + "...");
		} else {
			tvUserName.setText(user.getTrueName());

		}

		// The number line holds true name and user name joined by "-"; the call task sends the
		// user name (the extension) to callEmployee.
		tvEctNum.setText(user.getTrueName() + "-" + user.getUserName());
		// A title of "0" leaves the job line with whatever text it already had.
		if (!"0".equals(user.getTitle())) {
			tvUserJob.setText(user.getTitle());
		}

		// getSex is used directly as an index into the sex string array, so it must lie within
		// that array's bounds.
		tvUserSex.setText(getResources().getStringArray(R.array.sex)[user
				.getSex()]);
		tvEmail.setText(user.getEmail());
		// A non-empty address replaces the plain text with an underlined version built through
		// Html.fromHtml.
		if (StringUtil.isNotEmpty(user.getEmail())) {
			tvEmail.setText(Html.fromHtml("<u>" + user.getEmail() + "</u>"));
		}
		tvDepartment.setText(user.getDepartName());
		tvIntroduction.setText(user.getRemark());
		tvSign.setText(user.getNote());
		// The user id keys the portrait load together with the company id and the photo URL.
		mId = user.getUserId();
		AsyncImageLoader.getInstance().loadPortraits(headImg, mEngine, mId,
				Constants.COMPANY_ID, ImageUtil.getPhotoURL(user.getPhoto()));

		headImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent userIntent = new Intent(UserInfoDetailActivity.this,
						HeadImageActivity.class);
				// The head image screen always gets the edit flag; only for another user does it
				// also get the extension.
				if (!editAble) {
					userIntent.putExtra("user_info_ext", queryExtNum);
				}
				userIntent.putExtra("edit_user_info_flag", editAble);
				startActivity(userIntent);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Hides the background overlay on every focus change unless the base class popup is
		// currently showing.
		if (mPopupwindow == null || mPopupwindow.isShowing() == false) {
			mContent_bg.setVisibility(View.GONE);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Only result 1 refreshes a row, and the new text is read from the engine's cached user,
		// not from the returned intent, so the row shows whatever that cached user now holds.
		if (resultCode == 1) {
			if (requestCode == Constants.COMMON_INPUT_ID_LIST[3]) {
				tvSign.setText(TalkEngine.getInstance(mContext).getUser().getNote());
			}
			if (requestCode == Constants.COMMON_INPUT_ID_LIST[4]) {
				tvIntroduction.setText(TalkEngine.getInstance(mContext).getUser().getRemark());
			}
		}
	}

	/**
	 * Asks the engine to dial the shown user; the outcome travels from the background thread to
	 * onPostExecute through callFlag.
	 */
	public class CallEmployeeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field lets the isRunning check in the dial dialog start a fresh call
			// later.
			mCallEmployeeTask = null;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The user name is the extension shown after "-" on the number line.
			callFlag = mEngine.callEmployee(mUser.getUserName());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			// Results are shown only when checkLoginState passes; otherwise no toast appears.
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

	/**
	 * Sends the current sign and introduction text to the server, then copies them into the
	 * engine's cached user.
	 */
	public class SaveUserExtendTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mSaveUserExtendTask = null;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mSaveUserExtendFlag = mEngine.saveUserExtend(
					Constants.COMPANY_NUMBER, Constants.USER_NAME_VALUE,
					tvSign.getText().toString(), tvIntroduction.getText().toString());
			// The cached user is updated whatever the server replied, before onPostExecute checks
			// the reply.
			TalkEngine.getInstance(mContext).getUser().setRemark(tvIntroduction.getText().toString());
			TalkEngine.getInstance(mContext).getUser().setNote(tvSign.getText().toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			if (checkLoginState()) {
				if (mSaveUserExtendFlag != null
						&& "1".equals(mSaveUserExtendFlag)) {
					Log.i(TAG, "SaveUserExtendTask success...");

					Intent intent = new Intent(mContext, MainActivity.class);
					// A successful save closes the screen with result 1, the same result the
					// return button gives in edit mode.
					setResult(1, intent);
					finish();
				} else {
					Log.i(TAG, "SaveUserExtendTask fail...");
					showToast(R.string.save_employee_fail, mContext);
				}
			}
		}

	}

	// Get user info from server
	public class UserInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The field is cleared only if it still points at this task, so a newer lookup started
			// in onResume is not lost.
			if (mUserInfoTask == this) {
				mUserInfoTask = null;
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The engine's answer replaces mUser; null is treated as failure in onPostExecute.
			mUser = mEngine.getEmployeeInfo(Constants.COMPANY_NUMBER,
					queryExtNum);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			if (checkLoginState()) {
				if (mUser != null) {
					Log.i(TAG, "UserInfoTask success...");

					showItemsValue(mUser);
					// Another user's sign and introduction rows are made unclickable so they
					// cannot be edited.
					layoutSign.setClickable(false);
					layoutIntroduction.setClickable(false);
				} else {
					Log.i(TAG, "UserInfoTask fail...");
					showToast(R.string.get_employee_fail, mContext);
				}
			}
		}
	}

	protected void onPause() {
		// Tasks are cancelled before super.onPause so their progress dialogs and callbacks don't
		// outlive the visible screen.
		cancelTask();
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the return button: result 1 in edit mode, then finish. Every key, back
		// included, returns false from this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editAble) {
				Intent intent = new Intent(mContext, MainActivity.class);
				setResult(1, intent);
			}
			finish();
		}

		return false;
	}

	public void cancelTask() {
		// Cancel the UserInfoTask if it is running
		if (mUserInfoTask != null
				&& mUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			mUserInfoTask.cancel(true);
			mUserInfoTask = null;
			// Only an interrupted lookup is marked for restart in onResume; an interrupted save or
			// call is simply dropped.
			mRestartUserInfo = true;
			closeProgressDialog();
		}

		// Cancel the SaveUserExtendTask if it is running
		if (mSaveUserExtendTask != null
				&& mSaveUserExtendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSaveUserExtendTask.cancel(true);
			mSaveUserExtendTask = null;
		}

		// Cancel the CallEmployeeTask if it is running
		if (mCallEmployeeTask != null
				&& mCallEmployeeTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCallEmployeeTask.cancel(true);
			mCallEmployeeTask = null;
		}
	}

}
