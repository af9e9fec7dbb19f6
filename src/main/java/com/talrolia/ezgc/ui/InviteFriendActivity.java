/*
 * Builds a list of phone numbers to invite and sends them to the server in one request. Numbers
 * come either from a dialog where one is typed or from InviteFriendAddMemberActivity returning a
 * parcelable list, and both paths go through dealShowList. dealShowList skips numbers already in
 * mMeetingMemberList, then refreshes the adapter and the empty-state text. The save button checks
 * the list size and starts InviteFriendsTask, which calls TalkEngine.inviteFriendsRegister off the
 * main thread and turns the returned code into a toast. Leaving the screen opens MainActivity
 * first unless the screen was started with isFromConfig set.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.InviteFriendAdapter;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.utils.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class InviteFriendActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private Button btnHome, btnSave;

	private LinearLayout btnAddMember, btnFromTelBook;

	private TextView tvTitle;

	private LinearLayout conferenceButtomLayout;

	/**
	 * Read only by InviteFriendTask to pick its success message: 1 gives conference_created, 2
	 * gives conference_reserved, and any other value leaves the resource id at 0.
	 */
	private int mMeetType;

	private InviteFriendAdapter adapter;

	private ListView mlistView;

	private TextView noDataTv;
	
	/**
	 * Conference id passed to mEngine.startConference by InviteFriendTask.
	 */
	private String preId;
	
	/**
	 * The same list instance is handed to the adapter, so dealShowList and updateView change it in
	 * place and then call notifyDataSetChanged.
	 */
	private List<MeetingMember> mMeetingMemberList;

	/**
	 * Request code for the contact picker; onActivityResult does not compare it and accepts any
	 * RESULT_OK result.
	 */
	private final int SELECT_CONTACT = 3;

	/**
	 * Both tasks are kept in fields so isRunning can refuse to start a second copy while one is
	 * still running.
	 */
	private InviteFriendTask mInviteFriendTask;
	private InviteFriendsTask mInviteFriendsTask;

	/**
	 * When true, leaving this screen just finishes it instead of opening MainActivity first.
	 */
	private boolean isFromConfig = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the shared first-login flag as soon as this screen opens.
		Constants.isFirstLoginByPhone = false;
		isFromConfig = getIntent().getBooleanExtra("isFromConfig", false);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		Mofang.onResume(this, "\u9080\u8bf7\u597d\u53cb");// 统计时长
		// Title colour follows the theme index from setUIType: 0 and 2 give white, 1 gives black,
		// and other values leave the colour unchanged.
		switch (setUIType()) {
		case 0:
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			tvTitle.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Only mInviteFriendTask is cancelled here; a running InviteFriendsTask keeps going.
		cancelTask();
		super.onPause();
		Mofang.onPause(this);
	}

	private void initView() {
		setContentView(R.layout.invite_friend);
		btnHome = (Button) findViewById(R.id.btn_return);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(click);
		btnHome.setOnClickListener(click);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		conferenceButtomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mlistView = (ListView) findViewById(R.id.list_view);
		mlistView.setOnItemClickListener(onItemClickLis);
		// The list starts hidden with the empty text shown, and dealShowList swaps them once a
		// member is added.
		mlistView.setVisibility(View.GONE);
		noDataTv = (TextView) findViewById(R.id.no_date_tv);
		noDataTv.setVisibility(View.VISIBLE);
		btnAddMember = (LinearLayout) findViewById(R.id.add_member_btn);
		btnAddMember.setOnClickListener(click);
		btnFromTelBook = (LinearLayout) findViewById(R.id.add_tel_book_btn);
		btnFromTelBook.setOnClickListener(click);

	}

	private void initData() {
		adapter = new InviteFriendAdapter(mContext);
		mlistView.setAdapter(adapter);
		mlistView.setOnScrollListener(this);
		conferenceButtomLayout
				.setVisibility(View.VISIBLE);
		// The list is created empty here, and dealShowList, memberIsExist and updateView rely on
		// it being non-null from then on.
		mMeetingMemberList = new ArrayList<MeetingMember>();
		adapter.setData(mMeetingMemberList);
		adapter.notifyDataSetChanged();
	}
	
	private void inviteFriends(){
		// A second tap on save while the request is still running does nothing.
		if (!isRunning(mInviteFriendsTask)) {
			mInviteFriendsTask = new InviteFriendsTask();
			mInviteFriendsTask.execute();
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnHome) {
				if (!isFromConfig) {
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}

			if (v == btnAddMember) {
				addMemberOpenDialog();
			}

			if (v == btnFromTelBook) {
				Intent intentAddContack = new Intent(mContext,
						InviteFriendAddMemberActivity.class);
				InviteFriendActivity.this.startActivityForResult(
						intentAddContack, SELECT_CONTACT);
			}

			if (v == btnSave) {
				// Example: with 0 members the user is told to add one first, and with 20 or more
				// the limit toast shows, so at most 19 numbers are ever sent.
				if (mMeetingMemberList == null || mMeetingMemberList.size() == 0){
					showToast(R.string.invite_friend_add_first,
							InviteFriendActivity.this.mContext);
				} else if (mMeetingMemberList.size() >= 20) {
					showToast(R.string.invite_friend_add_limit,
							InviteFriendActivity.this.mContext);
				} else {
					inviteFriends();
				}
			}
		}
	};

	public void addMemberOpenDialog() {
		// Reuses the conference password layout and turns its field into a phone-number input.
		LayoutInflater factory = (LayoutInflater) this.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = factory
				.inflate(R.layout.conference_password, null);
		final EditText edtPhoneNumber = (EditText) textEntryView
				.findViewById(R.id.conference_pswd);
		edtPhoneNumber.setHint(InviteFriendActivity.this.getResources()
				.getString(R.string.invite_friend_add_tel_hint));
		edtPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(
						InviteFriendActivity.this.getResources().getString(
								R.string.invite_friend_add_tel_title))
				.setView(textEntryView)
				.setPositiveButton(R.string.add_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Setting the dialog's private mShowing flag to false keeps it open on invalid input
								try {
									// The field is looked up on the superclass of the dialog's
									// runtime class. If that lookup fails, the flag is left as it
									// is and the rest of this handler still runs.
									String number = edtPhoneNumber.getText()
											.toString().trim();
									// Checks run in order: empty input, then the mobile format
									// after dealPhoneNumber normalises it, then a match with the
									// logged-in user's own number.
									if (StringUtil.isNotEmpty(number)) {
										number = StringUtil.dealPhoneNumber(number);
										if(!StringUtil.doCheckMobilePhone(number)){
											showToast(InviteFriendActivity.this
													.getResources().getString(
															R.string.invite_error_number),
													InviteFriendActivity.this.mContext);
											// The dialog stays open so the user can correct the
											// number.
											setDialogShowing(dialog, false);
										}else if(mEngine.getUser() != null && number.equals(mEngine.getUser().getMobile())){
											showToast(R.string.invite_friend_add_yourself,
													InviteFriendActivity.this.mContext);
											setDialogShowing(dialog, false);
										}else {
											MeetingMember temp = new MeetingMember();
											temp.name = "";
											temp.number = number;
											ArrayList<MeetingMember> newSelecedMembers = new ArrayList<MeetingMember>();
											newSelecedMembers.add(temp);
											dealShowList(newSelecedMembers);
											// The flag may have been cleared by an earlier invalid
											// attempt, so it is set back to true before dismiss so
											// the dialog actually closes.
											setDialogShowing(dialog, true);
											dialog.dismiss();
										}
									} else {
										showToast(R.string.contact_nubmer_not_blank,
												InviteFriendActivity.this.mContext);
										setDialogShowing(dialog, false);
									}

								} catch (Exception e) {
								}

							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Restores the showing flag before dismissing, because an earlier
								// invalid entry may have cleared it and the dialog would otherwise
								// stay open.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						});
		builder.show();

	}

	/**
	 * Writes the showing flag found on the superclass of the dialog's runtime class; any
	 * reflection failure is ignored and the flag is left unchanged.
	 */
	private void setDialogShowing(DialogInterface dialog, boolean showing) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception e) {
		}
	}

	public void cancelTask() {
		// Cancels only while the task is RUNNING; a pending or finished task is left in the field.
		if (mInviteFriendTask != null
				&& mInviteFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mInviteFriendTask.cancel(true);
			mInviteFriendTask = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out, leaves the list
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			// The list may be null if the extra is absent, and dealShowList accepts that.
			ArrayList<MeetingMember> newSelecedMembers = data.getParcelableArrayListExtra("selectedMembers");
			dealShowList(newSelecedMembers);
		}
	}
	
	/**
	 * Each incoming member is compared only with the members already listed before this call,
	 * because tempList is merged after the loop. Example: list [A] plus batch [A, B] adds only B.
	 * Views change only when the batch is non-empty.
	 */
	private void dealShowList(ArrayList<MeetingMember> newSelecedMembers) {
		ArrayList<MeetingMember> tempList = new ArrayList<MeetingMember>();
		if (newSelecedMembers != null && newSelecedMembers.size() > 0) {
			for (int i = 0; i < newSelecedMembers.size(); i++) {
				if (!memberIsExist(newSelecedMembers.get(i))) {
					tempList.add(newSelecedMembers.get(i));
				}
			}
			mMeetingMemberList.addAll(tempList);
			if (mMeetingMemberList.size() > 0) {
				adapter.setData(mMeetingMemberList);
				adapter.notifyDataSetChanged();
				mlistView.setVisibility(View.VISIBLE);
				noDataTv.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Matches by number alone; a member whose number is null never counts as already present.
	 */
	private boolean memberIsExist(MeetingMember meetingMember) {
		boolean result = false;
		if (mMeetingMemberList != null && mMeetingMemberList.size() > 0) {
			for (int i = 0; i < mMeetingMemberList.size(); i++) {
				MeetingMember oldMember = mMeetingMemberList.get(i);
				if (meetingMember.number != null
						&& meetingMember.number.equals(oldMember.number)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the return button: it opens MainActivity unless isFromConfig is
		// set, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isFromConfig){
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes the member at the given adapter position, then toggles between the list and the
	 * empty text. The position must be valid for the current list, or ArrayList.remove throws.
	 */
	public void updateView(int location) {
		mMeetingMemberList.remove(location);
		adapter.setData(mMeetingMemberList);
		adapter.notifyDataSetChanged();
		if (mMeetingMemberList.size() > 0) {
			mlistView.setVisibility(View.VISIBLE);
			noDataTv.setVisibility(View.GONE);
		} else {
			mlistView.setVisibility(View.GONE);
			noDataTv.setVisibility(View.VISIBLE);
		}
	}
	
	private void inviteFriend() {
		if (!isRunning(mInviteFriendTask)) {
			mInviteFriendTask = new InviteFriendTask();
			mInviteFriendTask.execute();
		}
	}
	
	/**
	 * Starts the conference identified by preId and reports the outcome with a toast, provided
	 * checkLoginState passes.
	 */
	private class InviteFriendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			try {
				showLoadingDialog(R.string.prepared_conference, mContext, this);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			return mEngine.startConference(preId);
		}

		@Override
		public void onPostExecute(Boolean result) {
			closeLoadingDialog();
			if (checkLoginState()) {
				if (result) {
					int resId = 0;
					if (mMeetType == 1) {
						resId = R.string.conference_created;
					} else if (mMeetType == 2) {
						resId = R.string.conference_reserved;
					}
					showToast(resId, mContext);
				} else {
					showToast(
							InviteFriendActivity.this.getResources().getString(
									R.string.setting_fail), mContext);
				}
			}
		}
	}
	
	
	/**
	 * Sends every listed number in one call and reacts to the integer code the engine returns.
	 */
	private class InviteFriendsTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			show2Loading(this, InviteFriendActivity.this);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			// Gets the engine if it has not been set yet, so the request can still be made.
			if (mEngine == null)
				mEngine = TalkEngine.getInstance(mContext);
			if (mMeetingMemberList != null) {
				List<String> phoneNums = new ArrayList<String>();
				for (int i = 0; i < mMeetingMemberList.size(); i++) {
					phoneNums.add(mMeetingMemberList.get(i).number);
				}
				// Numbers are sent in list order; if the list is null the task returns 0, which
				// falls through to the generic failure message.
				result = mEngine.inviteFriendsRegister(phoneNums);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			close2Loading();
			// Only code 200 counts as success, and then the screen closes using the same
			// MainActivity rule as the back key.
			if (result == 200) {
				showToast(R.string.invite_result_200, InviteFriendActivity.this);
				if (!isFromConfig){
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
				}
				finish();
			} else {
				int res;
				// Codes 500 to 506 each have their own message; any other code, including 0, shows
				// invite_result_000.
				switch (result) {
					case 500:
						res = R.string.invite_result_500;
					break;
					case 501: 
						res = R.string.invite_result_501;
					break;
					case 502: 
						res = R.string.invite_result_502;
					break;
					case 503:
						res = R.string.invite_result_503;
					break;
					case 504: 
						res = R.string.invite_result_504;
					break;
					case 505:
						res = R.string.invite_result_505;
					break;
					case 506:
						res = R.string.invite_result_506;
					break;
					default:
						res = R.string.invite_result_000;
					break;
				}
				showToast(res, InviteFriendActivity.this);
			}

		}

	}

	/**
	 * Tapping a row does nothing.
	 */
	private AdapterView.OnItemClickListener onItemClickLis = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
}
