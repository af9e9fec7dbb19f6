/*
 * Shows one client's details: name, job, company, sex, phone numbers, fax, email and special date.
 * It also offers email, chat and call actions. onCreate resolves the client from the launching
 * intent before building any views, and finishes at once if none is found. Tapping the call row
 * opens a context menu of the client's numbers. The chosen number is dialled directly, offline, or
 * through a background server request, depending on dial-in mode and network state. The listeners
 * and the call task all read the shared mClient and mContext fields.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.List;

// 客户信息类
public class ClientInfoDetailsActivity extends BaseActivity {
	private Button mBack_btn;
	private TextView mJop_text, mName_text, mCompany_text;
	private LinearLayout mCall_layout, mSms_layout, mEmail_layout,
			mPhone_layout, mDefault_layout, mSex_layout;
	/**
	 * Set once in initData and never reassigned afterwards; every listener and the context menu
	 * assume it is non-null.
	 */
	private ClientInfo mClient;
	/**
	 * Read from the "id" extra, defaulting to 0 when the extra is absent.
	 */
	private long mId;
	/**
	 * Kept so startCall can skip launching a second request while one is still running; cleared
	 * only on cancel.
	 */
	private CallClientTask mCallClientTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first, because initView decides whether to inflate the layout or
		// finish based on mClient.
		initData();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "联系人信息(1-1-3-1)");
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.user_info_head);
		TextView titleText = (TextView) findViewById(R.id.user_info_name);
		// Restyles the title bar and back button for the current theme. Values other than 0, 1 and
		// 2 leave the layout's own drawables and colours unchanged.
		switch (setUIType()) {
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);
			mBack_btn.setBackgroundResource(R.drawable.fanhui_btn);
			mBack_btn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			// 白色
			titleRl.setBackgroundResource(R.drawable.top_white);
			mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBack_btn.setTextColor(getResources().getColor(R.color.black));
			titleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			// 蓝色
			titleRl.setBackgroundResource(R.drawable.top_blue);
			mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBack_btn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;

		}
	}

	@Override
	protected void onPause() {
		Mofang.onPause(this);
		super.onPause();
	}

	private void initView() {
		if (mClient == null) {
			finish();
		} else {
			setContentView(R.layout.client_info);
			mBack_btn = (Button) findViewById(R.id.user_info_return);
			mName_text = (TextView) findViewById(R.id.user_info_name);
			mJop_text = (TextView) findViewById(R.id.client_job);
			mCompany_text = (TextView) findViewById(R.id.client_company);
			mSex_layout = (LinearLayout) findViewById(R.id.client_sex);
			mPhone_layout = (LinearLayout) findViewById(R.id.client_phone);
			mDefault_layout = (LinearLayout) findViewById(R.id.client_default);
			mCall_layout = (LinearLayout) findViewById(R.id.call_layout);
			mEmail_layout = (LinearLayout) findViewById(R.id.email_layout);
			mSms_layout = (LinearLayout) findViewById(R.id.msg_layout);
			mEmail_layout.setOnClickListener(emailListener);
			mSms_layout.setOnClickListener(mSmsListener);
			registerForContextMenu(mCall_layout);
			mCall_layout.setOnClickListener(callListener);
			if (mClient != null) {

				// Names longer than five characters are cut to fit the title. For example,
				// "Johnathan" (9 chars) becomes "Johna...".
				if (mClient.getName().length() > 5) {
					mName_text.setText(new StringBuilder(mClient.getName()
							.substring(0, 5)).append("...").toString());
				} else {
					mName_text.setText(mClient.getName());
				}

				mJop_text.setText(mClient.getStation());
				mCompany_text.setText(mClient.getCusName());
				LinearLayout mLinearLayout_sex = createInfoLayout(this,
						getString(R.string.staff_sex),
						mClient.getSex() == 1 ? getString(R.string.staff_male)
								: getString(R.string.staff_female), 0);
				mSex_layout.addView(mLinearLayout_sex);
				mSex_layout.findViewById(R.id.line).setVisibility(View.INVISIBLE);
				// Row labels are taken by position, so the i-th number gets the i-th label in this
				// array.
				String[] number_phone = getResources().getStringArray(
						R.array.number);
				List<String> phoneInfos = mClient.getNumberList();
				// 设置电话号码
				if (phoneInfos != null) {
					for (int i = 0; i < phoneInfos.size(); i++) {
						String phoneNumber = phoneInfos.get(i);
						LinearLayout mLinearLayout_phone = createInfoLayout(
								this, number_phone[i], phoneNumber, 0);
						mPhone_layout.addView(mLinearLayout_phone);
						// 最后一个不显示分割线
						if (i == phoneInfos.size() - 1) {
							View phone_line = (View) mLinearLayout_phone
									.findViewById(R.id.line);
							phone_line.setVisibility(View.INVISIBLE);
						}
					}
				}

				LinearLayout mLinearLayout_fax = createInfoLayout(this,
						getString(R.string.linkman_fax), mClient.getFax(), 0);
				mDefault_layout.addView(mLinearLayout_fax);

				LinearLayout mLinearLayout_email = createInfoLayout(this,
						getString(R.string.user_info_mail),
						mClient.getEmail(), 0);
				mDefault_layout.addView(mLinearLayout_email);
				LinearLayout mLinearLayout_specialDate = createInfoLayout(this,
						getString(R.string.customer_info_special_date_mao),
						mClient.getSpecialDate(), 0);
				mDefault_layout.addView(mLinearLayout_specialDate);
				View default_line = (View) mLinearLayout_specialDate
						.findViewById(R.id.line);
				// Special date is the last fixed row, so its divider is hidden, matching the phone
				// list.
				default_line.setVisibility(View.INVISIBLE);

				mBack_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				mPhone_layout.setVisibility(View.GONE);
				mDefault_layout.setVisibility(View.GONE);

			}
		}
	}

	private void initData() {
		mContext = this;
		mId = getIntent().getLongExtra("id", 0);
		// Linear scan over the cached clients. If ids repeat, the last match wins. An id of 0
		// matches only a client whose id is 0.
		for (ClientInfo info : mEngine.getClients()) {
			if (info.getId() == mId) {
				mClient = info;
			}

		}
		if (mClient == null) {
			// Falls back to a lookup by the "client_info_id" extra when the "id" extra found
			// nothing.
			mClient = getClient();
			if (mClient == null) {
			}
		}
	}

	private ClientInfo getClient() {
		long clientId = getIntent().getLongExtra("client_info_id", 0);
		ClientInfo result = null;
		// 0 is treated as "no id supplied", so the engine is not queried.
		if (clientId != 0) {
			result = mEngine.getClientById(clientId);
		}
		return result;
	}

	// 点击呼叫后弹出号码菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Menu item ids are list indices, and blank numbers are skipped. For example, numbers ["",
		// "123"] yield a single item with id 1.
		List<String> phoneInfos = mClient.getNumberList();
		if (phoneInfos == null) {
			return;
		}
		for (int i = 0; i < phoneInfos.size(); i++) {
			if (StringUtil.isNotEmpty(phoneInfos.get(i))) {
				menu.add(0, i, 0, phoneInfos.get(i));
			}
		}
	}

	// 选择菜单项操作
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu item's title is the phone number text itself, as added in onCreateContextMenu.
		String number = item.getTitle().toString();
		Log.v("tag", "mEngine.isDialIn():" + mEngine.isDialIn());
		if (!mEngine.isDialIn()) {
			if (!HttpUtil.isNetWorkConnected(mContext)) {
				// 离线状态下
				callClientOffLine(number);
			} else {
				// Outside dial-in mode with a network, the server is asked to call the client by
				// id, and the chosen number is not used.
				startCall(mClient.getId());
			}
		} else {
			if (HttpUtil.isNetWorkConnected(mContext)) {
				// 网络正常状态下
				if (number.indexOf("main") > -1) {
					// Text after the "main" marker is the call parameter. For example, "main8001"
					// gives "8001". When the call setting is 1, the client id replaces it.
					String callPram = number.substring(number.indexOf("main") + 4);
					if ( CommonUtil.getCallSet() ==1){
						callPram = new StringBuilder(
								String.valueOf(mClient.getId())).toString();
					}
					 CommonUtil.makeCall(mContext, callPram,
				    		CommonUtil.getCallSet(), (byte) 3, callPram);
				} else {
					String phoneNumber = number;
					// The number is normalised in two passes before dialling. The unformatted
					// original is passed as the last argument.
					String newphoneNumber = StringUtil.formatAdd(number);
					number = StringUtil.dealPhoneNumber(newphoneNumber);
					CommonUtil.makeCall(mContext, number,
				    		CommonUtil.getCallSet(), (byte) 4, phoneNumber);
				}
			} else {
				callClientOffLine(number);
			}
		}
		return super.onContextItemSelected(item);
	}

	// 启动呼叫任务
	private void startCall(long id) {
		// Prevents duplicate server call requests from repeated menu taps.
		if (!((BaseActivity) mContext).isRunning(mCallClientTask)) {
			mCallClientTask = new CallClientTask(id);
			mCallClientTask.execute();
		}
	}

	// 呼叫客户
	public class CallClientTask extends AsyncTask<Void, Void, Void> {
		private long mId;
		boolean callFlag;

		CallClientTask(long id) {
			mId = id;
		}

		@Override
		protected void onPreExecute() {
			((BaseActivity) mContext).showProgressDialog(R.string.loading,
					mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field lets a later tap start a fresh task.
			mCallClientTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread, because the engine call blocks until the server answers;
			// only the boolean outcome is kept.
			callFlag = mEngine.callClient(String.valueOf(mId));
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			((BaseActivity) mContext).closeProgressDialog();
			// The result toast appears only when the login-state check passes.
			if (((BaseActivity) mContext).checkLoginState()) {
				if (callFlag) {
					((BaseActivity) mContext).showToast(
							R.string.dialing_successful, mContext);
				} else {
					((BaseActivity) mContext).showToast(R.string.dialing_fail,
							mContext);
				}
			}
		}
	}

	View.OnClickListener emailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Mofang.onEvent((ClientInfoDetailsActivity) mContext, "email(1-1-3-1)");
			// Mail is composed only when an address exists; otherwise a long toast says none is
			// set.
			if (StringUtil.isNotEmpty(mClient.getEmail())) {
				CommonUtil.sendMailByIntent(mContext, mClient.getEmail());
			} else {
				Toast.makeText(mContext, R.string.no_set_email,
						Toast.LENGTH_LONG).show();
			}
		}
	};
	View.OnClickListener mSmsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Mofang.onEvent((ClientInfoDetailsActivity) mContext, "sms(1-1-3-1)");
			// A client id of 0 cannot open a chat, so a toast is shown instead.
			if (mClient.getId() != 0) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 35);
				intent.putExtra("chatClient", mClient.getId());
				intent.putExtra("chatMode", (byte) 1);
				startActivityForResult(intent, 0);
			} else {
				((BaseActivity) mContext).showToast(
						R.string.client_id_is_null, mContext);
			}
		}
	};
	View.OnClickListener callListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Mofang.onEvent((ClientInfoDetailsActivity) mContext, "call(1-1-3-1)");
			// Tapping behaves like a long press, opening the number menu registered in initView.
			mCall_layout.showContextMenu();
		}
	};

	// 创建信息布局
	protected LinearLayout createInfoLayout(Context context, String label,
			String content, int layoutType) {

		LinearLayout layout;
		// Type 0 uses the plain info row and turns null content into an empty string. Any other
		// type uses the call-row layout and sets the content as given. Every caller in this class
		// passes 0.
		if (layoutType == 0) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.dial_details_info_item, null);
			TextView title = (TextView) layout.findViewById(R.id.info_text);
			title.setText(label);
			TextView info = (TextView) layout.findViewById(R.id.info_content);
			info.setText(StringUtil.dealNull(content, ""));
		} else {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.dial_details_info_call_item, null);
			TextView title = (TextView) layout.findViewById(R.id.info_text);
			title.setText(label);
			TextView info = (TextView) layout.findViewById(R.id.info_content);
			info.setText(content);
		}
		return layout;
	}

}
