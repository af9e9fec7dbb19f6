/*
 * Builds a phone conference member list on screen and drives its creation on the server through a
 * chain of background tasks. Members arrive from picker activities through onActivityResult, from
 * a group intent at start, or from the temporary-number dialog. Each batch goes through
 * dealShowList, which drops duplicates and keeps the current user as a creator entry at index 0.
 * After local checks and a confirmation dialog, the start button runs ValidDateTask, then
 * GetConferenceIdTask, CreateConferenceIdTask and StartConferenceIdTask, each launched from the
 * previous task's onPostExecute only on success. The tasks share members, preId, mMeetType and
 * password through fields, and cancelTask stops any running one when the activity pauses.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ConferenceAdapter;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ConferenceActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private ConferenceAdapter adapter;
	private ListView mOA_listView;
	/**
	 * Ordered member list backing the adapter. Once it holds anyone, dealShowList puts the creator
	 * at index 0, and its size is what tvCnt shows and what the start button checks against its
	 * limits.
	 */
	private List<MeetingMember> mMeetingMemberList;
	private TextView tvTitle;
	private TextView tvCnt;
	private ImageButton btnHome;
	private LinearLayout btnAddMember;
	private LinearLayout btnSetPassword;
	private LinearLayout btnStart;
	private LinearLayout conferenceDefaultLayout;
	private LinearLayout conferenceStatusLayout;
	private LinearLayout conferenceButtomLayout;
	/**
	 * Sent as the date argument of getPreId when the pre-id is requested.
	 */
	private String mDateText = "";
	/**
	 * Conference password set in passwordOpenDialog. Empty means none, and an empty password
	 * blocks starting when the list holds one member or fewer.
	 */
	private String password = "";
	private TempMemberTask mTempMemberTask;
	private ValidDateTask mValidDateTask;
	private GetConferenceIdTask mGetConferenceIdTask;
	private CreateConferenceIdTask mCreateConferenceIdTask;
	private StartConferenceIdTask mStartConferenceIdTask;
	/**
	 * Array form of mMeetingMemberList, filled by GetConferenceIdTask in the background and read
	 * by CreateConferenceIdTask, so that task must run after it.
	 */
	private MeetingMember[] members;
	/**
	 * Id returned by getPreId and consumed by sendMembers and startConference in the later tasks
	 * of the chain.
	 */
	private String preId;
	private byte toSendMsg;
	/**
	 * Meeting type recorded by validDateAction: 1 creates and starts the call, 2 reserves it
	 * without calling startConference.
	 */
	private int mMeetType;
	/**
	 * These values serve at once as context menu item ids, startActivityForResult request codes
	 * and the selectType extra sent to the picker screens.
	 */
	private final int SELECT_EMPLOYEE = 1;
	private final int SELECT_CLIENT = 2;
	private final int SELECT_CONTACT = 3;
	private final int SELECT_TEMP = 4;
	private final int SELECT_CANCEL = 5;
	private ImageView setPasswordView;

	/**
	 * Views must be bound before initData runs, because it writes to tvTitle, the list view and
	 * the layouts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reapplies the base theme each time the screen returns, then colors the title to match: UI
	 * types 0 and 2 get white, 1 gets black, and any other value leaves the color as it was.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		Mofang.onResume(this, "电话会议(1-5)");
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
		}
	}

	/**
	 * Running tasks are cancelled before the activity pauses, so none of them posts results to a
	 * screen that is no longer in front.
	 */
	@Override
	protected void onPause() {
		cancelTask();
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * The add-member button is registered for a context menu, so tapping it while connected opens
	 * the source choices built in onCreateContextMenu.
	 */
	private void initView() {
		setContentView(R.layout.conference);
		btnHome = (ImageButton) findViewById(R.id.home_btn);
		btnHome.setOnClickListener(click);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvCnt = (TextView) findViewById(R.id.tv_cnt);
		conferenceDefaultLayout = (LinearLayout) findViewById(R.id.default_layout);
		conferenceStatusLayout = (LinearLayout) findViewById(R.id.conference_layout);
		conferenceButtomLayout = (LinearLayout) findViewById(R.id.buttom_layout);
		mOA_listView = (ListView) findViewById(R.id.oa_list_view);
		mOA_listView.setOnItemClickListener(onItemClickLis);
		btnAddMember = (LinearLayout) findViewById(R.id.add_member_btn);
		btnAddMember.setOnClickListener(click);
		registerForContextMenu(btnAddMember);
		btnSetPassword = (LinearLayout) findViewById(R.id.add_password_btn);
		btnSetPassword.setOnClickListener(click);
		btnStart = (LinearLayout) findViewById(R.id.start_btn);
		btnStart.setOnClickListener(click);
		setPasswordView = (ImageView) findViewById(R.id.set_password_img);
	}

	private void initData() {
		// The title is the fifth entry of the main_menu array.
		tvTitle.setText(getResources().getStringArray(R.array.main_menu)[4]);
		adapter = new ConferenceAdapter(mContext);
		mOA_listView.setAdapter(adapter);
		mOA_listView.setOnScrollListener(this);
		// When opened from a group, the members passed as groupMembers go through the same dedup
		// and creator logic as picker results. Otherwise the screen starts with an empty list and
		// the default layout.
		boolean isFromGroup = getIntent().getBooleanExtra("is_from_group", false);
		if (isFromGroup) {
			mMeetingMemberList = new ArrayList<MeetingMember>();
			ArrayList<MeetingMember> newSelecedMembers = getIntent().getParcelableArrayListExtra(
					"groupMembers");
			dealShowList(newSelecedMembers);
		} else {
			conferenceStatusLayout.setVisibility(View.GONE);
			conferenceDefaultLayout.setVisibility(View.VISIBLE);
			conferenceButtomLayout.setVisibility(View.VISIBLE);
			mMeetingMemberList = new ArrayList<MeetingMember>();
			adapter.setData(mMeetingMemberList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds five entries in group 0, one per member source plus a cancel entry, keyed by the
	 * SELECT_ constants.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, SELECT_EMPLOYEE, 0, R.string.conference_member_from_employee);
		menu.add(0, SELECT_CLIENT, 0, R.string.conference_member_from_client);
		menu.add(0, SELECT_CONTACT, 0, R.string.conference_member_from_contact);
		menu.add(0, SELECT_TEMP, 0, R.string.conference_member_from_temp);
		menu.add(0, SELECT_CANCEL, 0, R.string.conference_member_cancel);
	}

	/**
	 * Client and contact both open AddConferenceMemberClientActivity and differ only by the
	 * selectType extra, and every picker reports back through onActivityResult. Cancel just closes
	 * the menu and still counts as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isSelect = true;
		switch (item.getItemId()) {
		case SELECT_EMPLOYEE:
			Intent intent = new Intent(mContext,
					AddConferenceMembersActivity.class);
			intent.putExtra("selectType", SELECT_EMPLOYEE);
			startActivityForResult(intent, SELECT_EMPLOYEE);
			break;
		case SELECT_CLIENT:
			Intent intentAddClient = new Intent(mContext,
					AddConferenceMemberClientActivity.class);
			intentAddClient.putExtra("selectType", SELECT_CLIENT);
			startActivityForResult(intentAddClient, SELECT_CLIENT);
			break;
		case SELECT_CONTACT:
			Intent intentAddContack = new Intent(mContext,
					AddConferenceMemberClientActivity.class);
			intentAddContack.putExtra("selectType", SELECT_CONTACT);
			startActivityForResult(intentAddContack, SELECT_CONTACT);
			break;
		case SELECT_TEMP:
			Mofang.onResume(this, "输入临时号码(1-5-4)");
			addNumberOpenDialog();
			break;
		case SELECT_CANCEL:
			break;
		default:
			isSelect = super.onContextItemSelected(item);
		}
		return isSelect;
	}

	/**
	 * Reuses the password layout with its name row shown, so the conference_pswd field takes the
	 * phone number and a second field takes the display name.
	 */
	public void addNumberOpenDialog() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View textEntryView = inflater.inflate(
				R.layout.conference_password, null);
		LinearLayout nameLayout = (LinearLayout) textEntryView
				.findViewById(R.id.name_layout);
		nameLayout.setVisibility(View.VISIBLE);
		final EditText edtNumber = (EditText) textEntryView
				.findViewById(R.id.conference_pswd);
		edtNumber.setHint(getResources().getString(
				R.string.conference_alert_member_hint));
		edtNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		final EditText edtName = (EditText) textEntryView.findViewById(R.id.name);
		new AlertDialog.Builder(mContext)
				.setTitle(
						getResources().getString(
								R.string.conference_alert_member))
				.setView(textEntryView)
				.setPositiveButton(R.string.add_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									// The dialog's private "mShowing" flag is set to false to keep it open on invalid input
									Field field = dialog
											.getClass()
											.getSuperclass()
											.getDeclaredField(
													"mShowing");
									// Checks run in this order: empty number, then a blank name is
									// replaced by the number, then mobile format, then a match
									// with the user's own mobile. Each rejection shows a toast and
									// leaves the dialog open.
									String name = edtName.getText()
											.toString().trim();
									String number = edtNumber.getText()
											.toString().trim();
									if (StringUtil.isNotEmpty(number)) {
										if (StringUtil.isEmpty(name)) {
											name = number;
										}
										if (!StringUtil
												.checkMobilePhone(number)) {
											showToast(
													getResources()
															.getStringArray(
																	R.array.phoneInvalidText)[5],
													mContext);
											field.setAccessible(true);
											field.set(dialog, false);
										} else if (number.equals(mEngine
												.getUser().getMobile())) {
											showToast(R.string.add_yourself,
													mContext);
											field.setAccessible(true);
											field.set(dialog, false);
										} else {
											// Only one temporary lookup runs at a time. The number
											// is kept in the form StringUtil.getNumber2Save
											// returns, and TempMemberTask adds the member later,
											// once the server accepts it.
											if (!isRunning(mTempMemberTask)) {
												mTempMemberTask = new TempMemberTask(
														name,
														StringUtil
																.getNumber2Save(number));
												mTempMemberTask.execute();
												// Restoring the flag to true before dismiss() lets
												// the dismissal go through after earlier rejections
												// had set it to false.
												field.setAccessible(true);
												field.set(dialog, true);
												dialog.dismiss();
											}
										}
									} else {
										showToast(R.string.contact_nubmer_not_blank, mContext);
										field.setAccessible(true);
										field.set(dialog, false);
									}
								} catch (Exception e) {
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									Field field = dialog
											.getClass()
											.getSuperclass()
											.getDeclaredField(
													"mShowing");
									// Restores the flag that a previously rejected attempt may
									// have cleared, so Cancel closes the dialog even after a
									// rejected entry.
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}).show();
	}

	/**
	 * Asks for an optional numeric conference password, updates the lock icon to match, and keeps
	 * the dialog open while the entry is invalid.
	 */
	public void passwordOpenDialog() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View textEntryView = inflater.inflate(
				R.layout.conference_password, null);
		final EditText edtPassword = (EditText) textEntryView
				.findViewById(R.id.conference_pswd);
		new AlertDialog.Builder(mContext).setTitle(
				getResources().getString(R.string.conference_alert_pswd))
				.setView(textEntryView)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									// The field is written before validation, so a rejected entry
									// still replaces the stored password.
									password = edtPassword.getText().toString();
									// An empty entry is accepted and clears the password. A
									// non-empty one must pass msgIsNum and be 3 to 6 characters
									// long, so "12" and "1234567" are rejected while "1234" is
									// accepted.
									if (!StringUtil.isEmpty(password)
											&& (!StringUtil.msgIsNum(password)
													|| 3 > password.length() || password.length() > 6)) {
										showToast(R.string.phonePwd, mContext);
										field.setAccessible(true);
										field.set(dialog, false);
									} else {
										if (StringUtil.isNotEmpty(password)) {
											setPasswordView
													.setBackgroundDrawable(getResources()
															.getDrawable(
																	R.drawable.img_conference_has_password));
											// With a password set and no members yet, the creator
											// alone is put on the list, so a password-only
											// conference passes the start button's rule of one
											// member plus a password.
											if (mMeetingMemberList == null
													|| mMeetingMemberList
															.size() == 0) {
												conferenceStatusLayout
														.setVisibility(View.VISIBLE);
												conferenceDefaultLayout
														.setVisibility(View.GONE);
												MeetingMember creator = new MeetingMember();
												creator.memberId = Long
														.valueOf(mEngine
																.getUser()
																.getUserName());
												creator.memberType = 1;
												creator.name = mEngine
														.getUser().getTrueName();
												creator.photoUrl = mEngine
														.getUser().getPhoto();
												creator.memberVasId = mEngine
														.getUser()
														.getVasUserId();
												creator.memberCompanyId = mEngine
														.getUser()
														.getVasCompanyId();
												creator.isChecked = 1;
												creator.status = 1;
												mMeetingMemberList = new ArrayList<MeetingMember>();
												mMeetingMemberList.add(0,
														creator);
												adapter.setData(mMeetingMemberList);
												adapter.notifyDataSetChanged();
												tvCnt
														.setText(getResources()
																.getString(
																		R.string.conference_member_cnt)
																+ mMeetingMemberList
																		.size());
											}
										} else {
											setPasswordView
													.setBackgroundDrawable(getResources()
															.getDrawable(
																	R.drawable.img_conference_none_password));
										}
										field.setAccessible(true);
										field.set(dialog, true);
										dialog.dismiss();
									}
								} catch (Exception e) {

								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									Field field = dialog
											.getClass()
											.getSuperclass()
											.getDeclaredField(
													"mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}).show();
	}

	/**
	 * Routes the home, add-member, password and start buttons. The last three first require a
	 * network connection and otherwise show the offline toast.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_btn:
				Intent intent = new Intent(mContext, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and removes the screens above it
				// from the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.add_member_btn:
				Mofang.onEvent((ConferenceActivity) mContext, "add_member(1-5)");
				if (!HttpUtil.isNetWorkConnected(mContext)) {
					showToast(R.string.offlint_toast, mContext);
				} else {
					btnAddMember.showContextMenu();
				}
				break;
			case R.id.add_password_btn:
				Mofang.onEvent((ConferenceActivity) mContext, "password(1-5)");
				if (!HttpUtil.isNetWorkConnected(mContext)) {
					showToast(R.string.offlint_toast, mContext);
				} else {
					passwordOpenDialog();
				}
				break;
			case R.id.start_btn:
				Mofang.onEvent((ConferenceActivity) mContext, "start(1-5)");
				if (!HttpUtil.isNetWorkConnected(mContext)) {
					showToast(R.string.offlint_toast, mContext);
				} else {
					// Starting needs at least two members or a password. For example, the creator
					// alone with password "1234" passes, while the creator alone with no password
					// is refused.
					if (mMeetingMemberList.size() <= 1 && StringUtil.isEmpty(password)) {
						showToast(getResources().getString(
								R.string.conference_password_limit), mContext);
					} else {
						if (mMeetingMemberList != null
								&& mMeetingMemberList.size() > 0) {
							// At most 50 members may take part, creator included. With 51, the
							// limit toast is shown with 50 appended.
							if (mMeetingMemberList.size() > 50) {
								showToast(getResources().getString(
										R.string.conference_member_limit)
										+ 50,
										mContext);
							} else {
								if (!HttpUtil.isNetWorkConnected(mContext)) {
									showToast(
											getResources()
													.getString(
															R.string.offline_login_prompt_content),
											mContext);
								} else {
									new AlertDialog.Builder(mContext)
											.setTitle(getResources().getString(R.string.conference_comfirm))
											.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															// Type 1 means an immediate conference, and this
															// call begins the task chain that ends in
															// StartConferenceIdTask.
															validDateAction(1);
														}
													})
											.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															try {
																dialog.dismiss();
															} catch (Exception e){
															}
														}
													}).show();
								}
							}
						}
					}
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickLis = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};

	/**
	 * Third step of the chain: sends the member array and preId to the server and launches the
	 * start task on success. A failure ends the chain with a toast.
	 */
	private class CreateConferenceIdTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			try {
				show2Loading(this, mContext);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			return mEngine.sendMembers(members, toSendMsg, preId);
		}

		@Override
		public void onPostExecute(Boolean result) {
			closeLoadingDialog();
			// Results are acted on only while checkLoginState() returns true, a check every task
			// here shares.
			if (checkLoginState()) {
				if (result) {
					startConferenceIdTask();
				} else {
					showToast(
							getResources().getString(R.string.setting_fail),
							mContext);
				}
			}
		}
	}

	/**
	 * Second step: converts the member list to an array and asks the server for a pre-id. An empty
	 * reply is a failure, the literal "true" shows the teleconfLater message and stops, and any
	 * other string is kept as preId and passed on.
	 */
	private class GetConferenceIdTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			try {
				show2Loading(this, mContext);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// members is assigned here so that CreateConferenceIdTask can reuse it without
			// converting the list again.
			members = mEngine.listMembers2Array(mMeetingMemberList);
			return mEngine.getPreId(members, mMeetType, mDateText,
					password);
		}

		@Override
		public void onPostExecute(String result) {
			closeLoadingDialog();
			if (checkLoginState()) {
				if (StringUtil.isEmpty(result)) {
					showToast(getResources()
							.getString(R.string.setting_fail), mContext);
				} else if (result.equals("true")) {
					showToast(getResources().getString(
							R.string.teleconfLater), mContext);
				} else {
					preId = result;
					createConferenceIdTask();
				}
			}
		}
	}

	/**
	 * Final step: for an immediate meeting it asks the server to start the conference under preId,
	 * then reports created, reserved or failed.
	 */
	private class StartConferenceIdTask extends
			AsyncTask<Void, Void, Boolean> {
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
			boolean canContinue = true;
			// A reserved meeting (type 2) is not started right away
			if (mMeetType != 2) {
				canContinue = mEngine.startConference(preId);
			}
			return canContinue;
		}

		@Override
		public void onPostExecute(Boolean result) {
			closeLoadingDialog();
			if (checkLoginState()) {
				if (result) {
					// Type 1 shows the created message and type 2 the reserved one.
					int resId = 0;
					if (mMeetType == 1) {
						resId = R.string.conference_created;
					} else if (mMeetType == 2) {
						resId = R.string.conference_reserved;
					}
					showToast(resId, mContext);
				} else {
					showToast(getResources().getString(R.string.setting_fail), mContext);
				}
			}
		}
	}

	/**
	 * Validates a temporary phone number with the server and, if the server accepts it, adds it as
	 * a member through dealShowList.
	 */
	private class TempMemberTask extends AsyncTask<Void, Void, String> {
		String nameStr;
		String phoneStr;

		public TempMemberTask(String nameStr, String phoneStr) {
			this.nameStr = nameStr;
			this.phoneStr = phoneStr;
		}

		@Override
		protected void onPreExecute() {
			try {
				showLoadingDialog(R.string.add_temp_member, mContext, this);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The boolean reply is turned into "true" or "false" here and compared back as text in
			// onPostExecute.
			boolean ok = mEngine.tempMemberValidate(phoneStr);
			return String.valueOf(ok);
		}

		@Override
		protected void onPostExecute(String result) {
			closeLoadingDialog();
			if (checkLoginState()) {
				if ("true".equals(result)) {
					// A temporary member has type 3 and id 0, so memberIsExist tells temporary
					// members apart only by their phone number.
					MeetingMember temp = new MeetingMember();
					temp.memberId = 0;
					temp.memberType = 3;
					temp.name = nameStr;
					temp.number = phoneStr;
					temp.isChecked = 1;
					ArrayList<MeetingMember> newSelecedMembers = new ArrayList<MeetingMember>();
					newSelecedMembers.add(temp);
					dealShowList(newSelecedMembers);
				} else {
					showToast(R.string.add_temp_member_error, mContext);
				}
			}
		}
	}

	/**
	 * First step of the chain: checks with the server and, if the reply is true, moves on to
	 * fetching the pre-id.
	 */
	private class ValidDateTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			try {
				show2Loading(this, mContext);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The argument is fixed at 1 and does not follow mMeetType.
			return mEngine.validDateAction(1);
		}

		@Override
		public void onPostExecute(Boolean result) {
			closeLoadingDialog();
			if (checkLoginState()) {
				if (result) {
					getConferenceId();
				} else {
					showToast(
							getResources().getString(R.string.setting_fail),
							mContext);
				}
			}
		}
	}

	/**
	 * Cancels only tasks in the RUNNING state and clears their fields. Tasks that are pending or
	 * finished are left as they are, and isRunning decides whether the launchers may start new
	 * ones.
	 */
	public void cancelTask() {
		if (mTempMemberTask != null && mTempMemberTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTempMemberTask.cancel(true);
			mTempMemberTask = null;
		}
		if (mValidDateTask != null && mValidDateTask.getStatus() == AsyncTask.Status.RUNNING) {
			mValidDateTask.cancel(true);
			mValidDateTask = null;
		}
		if (mGetConferenceIdTask != null && mGetConferenceIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetConferenceIdTask.cancel(true);
			mGetConferenceIdTask = null;
		}
		if (mCreateConferenceIdTask != null && mCreateConferenceIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCreateConferenceIdTask.cancel(true);
			mCreateConferenceIdTask = null;
		}
		if (mStartConferenceIdTask != null && mStartConferenceIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			mStartConferenceIdTask.cancel(true);
			mStartConferenceIdTask = null;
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
		// Every picker returns its choices as selectedMembers. requestCode is not checked, so all
		// three sources are handled alike, and a cancelled picker changes nothing.
		if (resultCode == RESULT_OK) {
			ArrayList<MeetingMember> newSelecedMembers = data.getParcelableArrayListExtra("selectedMembers");
			dealShowList(newSelecedMembers);
		}
	}

	/**
	 * Keeps only entries marked isChecked 1 that are not already on the list, appends them, then
	 * inserts the creator at index 0 if absent and refreshes the adapter and count. For example,
	 * an empty list plus two new checked members A and B gives creator, A, B and a count of 3. A
	 * null or empty batch returns without touching the list or the layouts.
	 */
	private void dealShowList(ArrayList<MeetingMember> newSelecedMembers) {
		ArrayList<MeetingMember> tempList = new ArrayList<MeetingMember>();
		if (newSelecedMembers != null && newSelecedMembers.size() > 0) {
			for (int i = 0; i < newSelecedMembers.size(); i++) {
				if (newSelecedMembers.get(i).isChecked == 1
						&& !memberIsExist(newSelecedMembers.get(i), false)) {
					tempList.add(newSelecedMembers.get(i));
				}
			}
			mMeetingMemberList.addAll(tempList);
			if (mMeetingMemberList.size() > 0) {
				conferenceStatusLayout.setVisibility(View.VISIBLE);
				conferenceDefaultLayout.setVisibility(View.GONE);
				MeetingMember creator = new MeetingMember();
				creator.memberId = Long.valueOf(mEngine.getUser().getUserName());
				creator.memberType = 1;
				creator.name = mEngine.getUser().getTrueName();
				creator.photoUrl = mEngine.getUser().getPhoto();
				creator.memberVasId = mEngine.getUser().getVasUserId();
				creator.memberCompanyId = mEngine.getUser().getVasCompanyId();
				creator.isChecked = 1;
				creator.status = 1;
				creator.number = mEngine.getUser().getMobile();
				// With needToCheckCreator true, memberIsExist compares ids against the list
				// instead of matching the user automatically, so the creator is added only once.
				if (!memberIsExist(creator, true)) {
					mMeetingMemberList.add(0, creator);
				}
				adapter.setData(mMeetingMemberList);
				adapter.notifyDataSetChanged();
				tvCnt.setText(getResources().getString(R.string.conference_member_cnt) + mMeetingMemberList.size());
			} else {
				conferenceStatusLayout.setVisibility(View.GONE);
				conferenceDefaultLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Matches a candidate against the list by kind: type 1 by memberId, type 2 by mainNumber, type
	 * 3 by number. With needToCheckCreator false, the current user as a type 1 entry counts as
	 * present whenever the list is non-empty, which drops the user from picker batches because
	 * dealShowList adds the creator itself. A null or empty list yields false.
	 */
	private boolean memberIsExist(MeetingMember meetingMember, boolean needToCheckCreator) {
		boolean isExist = false;
		if(meetingMember.memberType == 1 && meetingMember.memberId == Long.valueOf(mEngine.getUser().getUserName()) && !needToCheckCreator && mMeetingMemberList != null && mMeetingMemberList.size() > 0){
			isExist = true;
		} else {
			if (mMeetingMemberList != null && mMeetingMemberList.size() > 0) {
				for (int i = 0; i < mMeetingMemberList.size(); i++) {
					if (mMeetingMemberList.get(i).memberType == meetingMember.memberType) {
						MeetingMember oldMember = mMeetingMemberList.get(i);
						switch (meetingMember.memberType) {
						case 1:
							if (oldMember.memberId == meetingMember.memberId) {
								return true;
							}
							break;
						case 2:
							Log.v("tag", "oldMember" + oldMember.mainNumber);
							Log.v("tag",
									"meetingMember:" + meetingMember.mainNumber);
							// Type 2 entries already on the list need a non-null mainNumber, since
							// it is dereferenced here.
							if (oldMember.mainNumber
									.equals(meetingMember.mainNumber)) {
								return true;
							}
							break;
						case 3:
							if (meetingMember.number != null
									&& meetingMember.number.equals(oldMember.number)) {
								return true;
							}
							break;
						}
					}
				}
			}
		}
		return isExist;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes the member at the given index of mMeetingMemberList, where index 0 holds the creator
	 * once anyone is listed, then redraws the list and the count.
	 */
	public void updateView(int location) {
		mMeetingMemberList.remove(location);
		adapter.setData(mMeetingMemberList);
		adapter.notifyDataSetChanged();
		tvCnt.setText(getResources().getString(R.string.conference_member_cnt) + mMeetingMemberList.size());
	}

	/**
	 * Updates one member's status in place and redraws the list. The count is rewritten even
	 * though the size does not change.
	 */
	public void updateView(int location, byte status) {
		MeetingMember temp = mMeetingMemberList.get(location);
		temp.status = status;
		mMeetingMemberList.set(location, temp);
		adapter.setData(mMeetingMemberList);
		adapter.notifyDataSetChanged();
		tvCnt.setText(getResources().getString(R.string.conference_member_cnt) + mMeetingMemberList.size());
	}

	/**
	 * Records the meeting type and starts the chain only when no ValidDateTask is running, so
	 * repeated confirmations do not launch it twice.
	 */
	private void validDateAction(int type) {
		if (!isRunning(mValidDateTask)) {
			mMeetType = type;
			mValidDateTask = new ValidDateTask();
			mValidDateTask.execute();
		}
	}

	private void  getConferenceId() {
		if (!isRunning(mGetConferenceIdTask)) {
			mGetConferenceIdTask = new GetConferenceIdTask();
			mGetConferenceIdTask.execute();
		}
	}

	/**
	 * Like the other launchers, this creates a new task for each run, since an AsyncTask can be
	 * executed only once.
	 */
	private void createConferenceIdTask() {
		if (!isRunning(mCreateConferenceIdTask)) {
			mCreateConferenceIdTask = new CreateConferenceIdTask();
			mCreateConferenceIdTask.execute();
		}
	}

	private void startConferenceIdTask() {
		if (!isRunning(mStartConferenceIdTask)) {
			mStartConferenceIdTask = new StartConferenceIdTask();
			mStartConferenceIdTask.execute();
		}
	}
}
