/*
 * Displays a client's full profile, looked up by the "client_info_id" intent extra, and places
 * calls to that client through background tasks. onCreate must run initView before initData,
 * because initData attaches the back handler to the button that initView finds. refreshUI then
 * fills each field, and leaves the layout untouched when the extra is missing, 0 or not found.
 * Tapping the client code or a non-empty number asks for confirmation, then starts
 * CallClientIdTask or CallOutTask, each only while no earlier task of its kind is running. Both
 * tasks write their outcome into the shared callFlag, and onPause cancels whichever task is still
 * running.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.StringUtil;

public class ClientInfoDetailActivity extends BaseActivity {

	private final String TAG = ClientInfoDetailActivity.class.getSimpleName();

	private Button back_btn;

	private ClientInfo client;
	
	private CallOutTask mCallOutTask;
	private CallClientIdTask mCallClientIdTask;
	/**
	 * Number handed from callOut to CallOutTask.doInBackground; it is set only when a new task
	 * starts, so a running task keeps its own number.
	 */
	private String callTelNo;
	/**
	 * Result of the last call attempt, written by whichever task's doInBackground ran and read in
	 * that task's onPostExecute.
	 */
	boolean callFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		refreshUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}
	private void initView() {
		setContentView(R.layout.customer_detail_info);
		back_btn = (Button) findViewById(R.id.customer_info_return);

	}

	private void initData() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		// Running call tasks are cancelled whenever the screen pauses; cancelTask only touches
		// tasks in the RUNNING state.
		cancelTask();
		super.onPause();
	}
	private void refreshUI() {
		client = getClient();
		if (client != null) {
			TextView tvName = (TextView) findViewById(R.id.customer_info_name);
			tvName.setText(client.getName());
			TextView shortcutCode = (TextView) findViewById(R.id.customer_info_clientCode);
			// A null or empty code shows nothing and gets no click handler. A code like "A12"
			// shows as " - A12", and tapping it offers to call the client by id.
			if (client.getClientCode() != null && client.getClientCode().length() >= 1) {
				shortcutCode.setText(" - " + client.getClientCode());
				shortcutCode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An id of 0 only shows a toast instead of the confirmation dialog.
						if (client.getId() != 0){
							new AlertDialog.Builder(mContext)
							.setTitle(getResources().getString(R.string.menu_call0))
							.setPositiveButton(R.string.is_call_yes, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callClientId();
								}
							})
							.setNegativeButton(R.string.is_call_no, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).show();
						} else {
							showToast(R.string.client_id_is_null, mContext);
						}
					}
				});
			} else {
				shortcutCode.setText("");
			}
				
			
			TextView tvNickName = (TextView) findViewById(R.id.customer_info_nickName);
			tvNickName.setText(client.getNickName());
			
			TextView tvSex = (TextView) findViewById(R.id.customer_info_sex);
			String[] sex = this.getResources().getStringArray(R.array.sex);
			// The sex value is used directly as an index into the sex array, so it must lie within
			// that array's range.
			tvSex.setText(sex[client.getSex()]);

			TextView tvCompanyName = (TextView) findViewById(R.id.customer_info_companyName);
			tvCompanyName.setText(client.getCusName());

			TextView tvStation = (TextView) findViewById(R.id.customer_info_station);
			tvStation.setText(client.getStation());
			
			TextView tvEmail = (TextView) findViewById(R.id.customer_info_email);
			tvEmail.setText(client.getEmail());

			// A non-empty address is underlined through Html.fromHtml. The click handler below is
			// attached either way and passes the address as it is, even when empty.
			if (StringUtil.isNotEmpty(client.getEmail())) {
				tvEmail.setText(Html.fromHtml("<u>" + client.getEmail() + "</u>"));
			}
			tvEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtil.sendMailByIntent(mContext, client.getEmail());
				}
			});

			TextView tvMainNumber = (TextView) findViewById(R.id.customer_info_first_num);
			tvMainNumber.setText(client.getMainNumber());
			
			tvMainNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps on an empty number are ignored; otherwise the user confirms before
					// callOut runs with this number. The second and third numbers follow the same
					// pattern.
					if (StringUtil.isNotEmpty(client.getMainNumber())) {
						if (client.getId() != 0) {
							new AlertDialog.Builder(mContext)
									.setTitle(
											getResources().getString(
													R.string.menu_call0))
									.setPositiveButton(
											R.string.is_call_yes,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													callOut(client
															.getMainNumber());
												}
											})
									.setNegativeButton(
											R.string.is_call_no,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							showToast(R.string.client_id_is_null, mContext);
						}
					}
				}
			});

			TextView tvSecNumber = (TextView) findViewById(R.id.customer_info_second_num);
			tvSecNumber.setText(client.getSecondNumber());
			tvSecNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtil.isNotEmpty(client.getSecondNumber())) {
						if (client.getId() != 0) {
							new AlertDialog.Builder(mContext)
									.setTitle(
											getResources().getString(
													R.string.menu_call0))
									.setPositiveButton(
											R.string.is_call_yes,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													callOut(client.getSecondNumber());
												}
											})
									.setNegativeButton(
											R.string.is_call_no,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							showToast(R.string.client_id_is_null, mContext);
						}
					}
				}
			});

			TextView tvThiNumber = (TextView) findViewById(R.id.customer_info_third_num);
			tvThiNumber.setText(client.getThirdNumber());
			tvThiNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtil.isNotEmpty(client.getThirdNumber())) {
						if (client.getId() != 0) {
							new AlertDialog.Builder(mContext)
									.setTitle(
											getResources().getString(
													R.string.menu_call0))
									.setPositiveButton(
											R.string.is_call_yes,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													callOut(client.getThirdNumber());
												}
											})
									.setNegativeButton(
											R.string.is_call_no,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							showToast(R.string.client_id_is_null, mContext);
						}
					}
				}
			});

			TextView tvFax = (TextView) findViewById(R.id.customer_info_fax);
			tvFax.setText(client.getFax());

			TextView tvSpecialDate = (TextView) findViewById(R.id.customer_info_special_date);
			tvSpecialDate.setText(client.getSpecialDate());

			TextView tvInterest = (TextView) findViewById(R.id.customer_info_interest);
			tvInterest.setText(client.getInterest());

			TextView tvCategory = (TextView) findViewById(R.id.customer_info_category);
			tvCategory.setText(client.getGroupName());
			
			TextView tvCheckState = (TextView) findViewById(R.id.customer_info_checkstate);
			String[] checkstate = this.getResources().getStringArray(R.array.client_checkstate);
			// Check state, like sex, indexes a string array directly and must be in range.
			tvCheckState.setText(checkstate[client.getCheckState()]);
			
			TextView tvArea = (TextView) findViewById(R.id.customer_info_area);
			tvArea.setText(client.getCity());

		}
	}

	private ClientInfo getClient() {
		ClientInfo result = null;
		// A missing extra defaults to 0, which skips the lookup and returns null.
		long clientId = getIntent().getLongExtra("client_info_id", 0);
		if (clientId != 0) {
			result = mEngine.getClientById(clientId);
		}
		return result;
	}

	private void callOut(String tel) {
		// Empty numbers are dropped here as well as in the click handlers, so every caller gets
		// the same rule.
		if (StringUtil.isEmpty(tel)) {
			return;
		}
		// Calls need the voice flag on the engine's user; without it a toast is shown and no task
		// starts.
		if (!mEngine.getUser().getAuthVoice()) {
			showToast(getResources().getString(R.string.no_auth_voice), mContext);
			return;
		}
		// A second tap while a call task is running is ignored, so there is one CallOutTask at a
		// time.
		if (!isRunning(mCallOutTask)) {
			callTelNo = tel;
			mCallOutTask = new CallOutTask();
			mCallOutTask.execute();
		}
	}
	private void callClientId() {
		if (!mEngine.getUser().getAuthVoice()) {
			showToast(getResources().getString(R.string.no_auth_voice), mContext);
			return;
		}
		if (!isRunning(mCallClientIdTask)) {
			mCallClientIdTask = new CallClientIdTask();
			mCallClientIdTask.execute();
		}
	}
	public class CallOutTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the reference after cancellation means the next callOut creates a fresh
			// task.
			mCallOutTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the main thread; the result goes into callFlag rather than the return
			// value.
			callFlag = mEngine.callOut(callTelNo);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			// Result toasts appear only when checkLoginState returns true; the progress dialog is
			// closed either way.
			if (checkLoginState()) {
				if (callFlag) {
					Log.i(TAG, "CallOutTask success...");
					showToast(R.string.dialing_successful, mContext);

				} else {
					Log.i(TAG, "CallOutTask fail...");
					showToast(R.string.dialing_fail, mContext);
				}
			}
		}
	}
	public class CallClientIdTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCallClientIdTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Dials by the client's id, converted to a string, rather than by a phone number.
			callFlag = mEngine.callClient(String.valueOf(client.getId()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			if (checkLoginState()) {
				if (callFlag) {
					showToast(R.string.dialing_successful, mContext);

				} else {
					Log.i(TAG, "CallClientIdTask fail...");
					showToast(R.string.dialing_fail, mContext);
				}
			}
		}
	}


	public void cancelTask() {
		if (mCallOutTask != null
				&& mCallOutTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCallOutTask.cancel(true);
			mCallOutTask = null;
		}
		if (mCallClientIdTask != null
				&& mCallClientIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCallClientIdTask.cancel(true);
			mCallClientIdTask = null;
		}
	}
}
