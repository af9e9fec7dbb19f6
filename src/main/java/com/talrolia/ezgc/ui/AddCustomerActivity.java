/*
 * Provides a screen for adding a customer company, or editing one, with a name, a phone number and
 * up to three addresses. onCreate reads the "type" extra: 0 means add, and any other value loads
 * an existing company from TalkEngine. Location icons open GetLocationActivity, and
 * onActivityResult stores the picked place in that row's AddressInfo. Confirm validates the
 * fields, then AddCustomerTask rebuilds the address list and saves it off the UI thread. On
 * success SynClientsCompanyTask resyncs client companies and then opens the linkman screen,
 * returns to the caller, or finishes, passing mResult back.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.AddressInfo;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddCustomerActivity extends BaseActivity {
	private EditText mNameEdit;
	private EditText mPhoneEdit;
	private EditText mAddressEdit1;
	private EditText mAddressEdit2;
	private EditText mAddressEdit3;
	private Button mBackBtn;
	private Button mAddBtn;
	private ImageView mLocationBtn1;
	private ImageView mLocationBtn2;
	private ImageView mLocationBtn3;
	private AddCustomerTask mAddCustomerTask;
	private SynClientsCompanyTask mSynClientsCompanyTask;
	/**
	 * Each AddressInfo is bound to one address row, so coordinates set by the location picker are
	 * kept when saveAddresses later overwrites only the address text.
	 */
	private AddressInfo mAddressInfo1;
	private AddressInfo mAddressInfo2;
	private AddressInfo mAddressInfo3;
	/**
	 * The list passed to saveCustomer; saveAddresses rebuilds it from the three rows just before
	 * saving.
	 */
	private List<AddressInfo> mCompany_addresses;
	/**
	 * Stays 0 in add mode, so the save sends an empty customer id; initUpdateData sets it when
	 * editing.
	 */
	private long mCusId;
	private String mCompany_name;
	private String mCompany_phone;
	private TextView mTitle;
	/**
	 * 0 for add; onPostExecute treats 1 as the update flow and anything else as the add flow.
	 */
	private int mType;
	/**
	 * Set only by initUpdateData, so an add sends 0 as the employee id.
	 */
	private long mEmployeeId;
	private LinearLayout mAddressLayout2;
	private LinearLayout mAddressLayout3;
	private ImageView mDeleteAddress2;
	private ImageView mDeleteAddress3;
	private LinearLayout mAddCompanyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type", 0);
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		// Cancels a save that is still running; a finished task or the sync task is left alone.
		cancelTask();
		hideSoftKeyWord(mPhoneEdit);
		hideSoftKeyWord(mNameEdit);
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "新增客户页面(1-2-1-1)");
		// setUI restyles the page, then the confirm button gets one of three looks by the theme
		// index; other values keep its current style.
		setUI(mContext);
		switch (setUIType()) {
		case 0:
			mAddBtn.setBackgroundResource(R.drawable.title_btn);
			mAddBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mAddBtn.setBackgroundResource(R.drawable.title_btn_white);
			mAddBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mAddBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mAddBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	private void initView() {
		setContentView(R.layout.add_customer);
		mNameEdit = (EditText) findViewById(R.id.customer_name_edit);
		mPhoneEdit = (EditText) findViewById(R.id.customer_phone_edit);
		mAddressEdit1 = (EditText) findViewById(R.id.customer_address_edit_one);
		mAddressEdit2 = (EditText) findViewById(R.id.customer_address_edit_two);
		mAddressEdit3 = (EditText) findViewById(R.id.customer_address_edit_three);
		mLocationBtn1 = (ImageView) findViewById(R.id.location_btn_one);
		mLocationBtn2 = (ImageView) findViewById(R.id.location_btn_two);
		mLocationBtn3 = (ImageView) findViewById(R.id.location_btn_three);
		mAddressLayout2 = (LinearLayout) findViewById(R.id.crm_company_address_layout2);
		// Rows 2 and 3 and their delete icons start hidden; the add row reveals them one at a
		// time.
		mAddressLayout2.setVisibility(View.GONE);
		mDeleteAddress2 = (ImageView) findViewById(R.id.delete_address_icon2);
		mDeleteAddress2.setVisibility(View.GONE);
		mAddressLayout3 = (LinearLayout) findViewById(R.id.crm_company_address_layout3);
		mAddressLayout3.setVisibility(View.GONE);
		mDeleteAddress3 = (ImageView) findViewById(R.id.delete_address_icon3);
		mDeleteAddress3.setVisibility(View.GONE);
		mAddCompanyLayout = (LinearLayout) findViewById(R.id.crm_add_company_address_layout);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		// The shared title bar's extra controls are hidden, and its attendance button is reused as
		// the confirm button.
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		mAddBtn = (Button) findViewById(R.id.attendance_btn);
		mAddBtn.setVisibility(View.VISIBLE);
		mAddBtn.setText(R.string.linkman_ok_btn);
		mTitle = (TextView) findViewById(R.id.chat_name);
		mBackBtn.setOnClickListener(click);
		mAddBtn.setOnClickListener(click);
		mLocationBtn1.setOnClickListener(mOnClickListener);
		mLocationBtn2.setOnClickListener(mOnClickListener);
		mLocationBtn3.setOnClickListener(mOnClickListener);
		mAddCompanyLayout.setOnClickListener(mOnClickListener);
		mAddressLayout2.setOnLongClickListener(mOnLongClickListener);
		mAddressLayout3.setOnLongClickListener(mOnLongClickListener);
		mDeleteAddress2.setOnClickListener(mDeleteOnClickListener);
		mDeleteAddress3.setOnClickListener(mDeleteOnClickListener);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			if (mType == 0) {
				mTitle.setText(getResources()
						.getString(R.string.add_customer));
			} else {
				mTitle.setText(getResources().getString(
						R.string.crm_update_customer));
				// pageType decides whose customer is being edited, and so which engine object
				// supplies the data.
				int pageType = intent.getIntExtra("pageType", 0);
				initUpdateData(pageType);
			}
		}
	}

	private void initUpdateData(int pageType) {
		// Both branches expect the engine to already hold the selected company; neither checks for
		// null.
		TalkEngine engine = TalkEngine.getInstance(mContext);
		// Own customer: data comes from the engine's current client company, and the owner is the
		// logged-in user.
		if (pageType == 0) {// 我新增的
			ClientCompany clientCompany = engine.getClientCompanyData();
			mCusId = clientCompany.getCusId();
			mCompany_name = clientCompany.getCusName();
			mCompany_phone = clientCompany.getPhone();
			mCompany_addresses = clientCompany.getAddresses();
			mEmployeeId = engine.getUser().getVasUserId();
		} else {// 下属员工新增的
			// A subordinate's customer: data and the owning employee id come from the enterprise
			// query info.
			EnterpriseQueryInfo info = engine.getmEnterpriseQueryInfo();
			mCusId = info.getEnterpriseId();
			mCompany_name = info.getEnterpriseName();
			mCompany_phone = info.getPhoneNo();
			mCompany_addresses = info.getAddressInfoList();
			mEmployeeId = info.getVasUserId();
		}
		mNameEdit.setText(mCompany_name);
		mPhoneEdit.setText(mCompany_phone);
		initAddressList();
	}

	private void initAddressList() {
		if (mCompany_addresses != null) {
			// Only sizes 1 to 3 are handled; an empty list or one with more than three entries
			// leaves the rows as they are.
			switch (mCompany_addresses.size()) {
			case 1:
				mAddressInfo1 = mCompany_addresses.get(0);
				mAddressEdit1.setText(mAddressInfo1.getAddress());
				mAddressEdit2.setText("");
				mAddressEdit3.setText("");
				mAddressLayout2.setVisibility(View.GONE);
				mDeleteAddress2.setVisibility(View.GONE);
				mAddressLayout3.setVisibility(View.GONE);
				mDeleteAddress3.setVisibility(View.GONE);
				mAddCompanyLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				mAddressInfo1 = mCompany_addresses.get(0);
				mAddressInfo2 = mCompany_addresses.get(1);
				mAddressLayout2.setVisibility(View.VISIBLE);
				mAddressLayout3.setVisibility(View.GONE);
				mDeleteAddress3.setVisibility(View.GONE);
				mAddCompanyLayout.setVisibility(View.VISIBLE);
				mAddressEdit1.setText(mAddressInfo1.getAddress());
				mAddressEdit2.setText(mAddressInfo2.getAddress());
				mAddressEdit3.setText("");
				break;
			case 3:
				mAddressInfo1 = mCompany_addresses.get(0);
				mAddressInfo2 = mCompany_addresses.get(1);
				mAddressInfo3 = mCompany_addresses.get(2);
				mAddressLayout2.setVisibility(View.VISIBLE);
				mAddressLayout3.setVisibility(View.VISIBLE);
				// With three addresses the add row is hidden, because three is the most the screen
				// holds.
				mAddCompanyLayout.setVisibility(View.GONE);
				mAddressEdit1.setText(mAddressInfo1.getAddress());
				mAddressEdit2.setText(mAddressInfo2.getAddress());
				mAddressEdit3.setText(mAddressInfo3.getAddress());
				break;
			}
		}
	}

	/**
	 * Rebuilds mCompany_addresses in row order and skips empty rows. For example, rows "A", "" and
	 * "C" give [info1, info3]. An existing AddressInfo is reused, so its latitude and longitude
	 * survive and only the address text changes.
	 */
	private void saveAddresses() {
		// A non-empty list is cleared in place, and a null or empty one is replaced by a new list.
		if (mCompany_addresses != null && mCompany_addresses.size() > 0) {
			mCompany_addresses.clear();
		}else {
			mCompany_addresses = new ArrayList<AddressInfo>();
		}
		if (mAddressEdit1.getText().toString() != null
				&& mAddressEdit1.getText().toString().length() > 0) {
			if (mAddressInfo1 == null) {
				mAddressInfo1 = new AddressInfo();
			}
			mAddressInfo1.setAddress(mAddressEdit1.getText().toString());
			mCompany_addresses.add(mAddressInfo1);
		}
		if (mAddressEdit2.getText().toString() != null
				&& mAddressEdit2.getText().toString().length() > 0) {
			if (mAddressInfo2 == null) {
				mAddressInfo2 = new AddressInfo();
			}
			mAddressInfo2.setAddress(mAddressEdit2.getText().toString());
			mCompany_addresses.add(mAddressInfo2);
		}
		if (mAddressEdit3.getText().toString() != null
				&& mAddressEdit3.getText().toString().length() > 0) {
			if (mAddressInfo3 == null) {
				mAddressInfo3 = new AddressInfo();
			}
			mAddressInfo3.setAddress(mAddressEdit3.getText().toString());
			mCompany_addresses.add(mAddressInfo3);
		}
	}

	private void getLocation(int requestCode) {
		Intent curIntent = new Intent(mContext, GetLocationActivity.class);
		startActivityForResult(curIntent, requestCode);
	}

	private void cancelTask() {
		if (mAddCustomerTask != null
				&& mAddCustomerTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAddCustomerTask.cancel(true);
			mAddCustomerTask = null;
		}
	}

	View.OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Buttons are told apart by identity, since one listener serves both.
			if (v == mBackBtn) {
				((Activity) mContext).finish();
			} else if (v == mAddBtn) {
				Mofang.onEvent(((AddCustomerActivity) mContext), "done(1-2-1-1)");
				// Checks run in a fixed order and stop at the first failure: name present, name
				// pattern, phone present, phone format, first address present.
				if (mNameEdit.getText().toString() == null
						|| mNameEdit.getText().toString().length() < 1) {
					showToast(R.string.add_customer_name_null,
							mContext);
					return;
				}else{
					// The name may hold only CJK ideographs (U+4E00 to U+9FA5), ASCII letters,
					// digits and spaces. "Acme 01" passes and "Acme-01" fails.
					Pattern p = Pattern.compile("^[\u4e00-\u9fa5A-Za-z0-9 ]+$");
					Matcher m = p.matcher(mNameEdit.getText().toString());
					if(!m.matches()){
						showToast(R.string.linkman_proving_name,
								mContext);
						return ;
					}
				}
				if (mPhoneEdit.getText().toString() == null
						|| mPhoneEdit.getText().toString().length() < 1) {
					showToast(R.string.add_customer_phone_null,
							mContext);
					return;
				} else {
					//电话号码验证
					if (!StringUtil.checkMobilePhone(mContext, mPhoneEdit
							.getText().toString())) {
						return;
					}
				}
				if (mAddressEdit1.getText().toString() == null
						|| mAddressEdit1.getText().toString().length() < 1) {
					showToast(R.string.add_customer_address_null,
							mContext);
					return;
				}
				// A new task is made for each confirm, because an AsyncTask can run only once.
				mAddCustomerTask = new AddCustomerTask();
				mAddCustomerTask.execute();
			}
		}
	};

	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mLocationBtn1) {
				// Request codes 1 to 3 name the address row that onActivityResult should fill.
				getLocation(1);
			} else if (v == mLocationBtn2) {
				getLocation(2);
			} else if (v == mLocationBtn3) {
				getLocation(3);
			} else if (v == mAddCompanyLayout) {
				// Reveals row 2 first, then row 3; after row 3 the add row hides, capping the
				// screen at three rows.
				if(View.GONE == mAddressLayout2.getVisibility()){
					mAddressLayout2.setVisibility(View.VISIBLE);
					mAddressEdit2.setText("");
				}else{
					mAddressLayout3.setVisibility(View.VISIBLE);
					mAddressEdit3.setText("");
					mAddCompanyLayout.setVisibility(View.GONE);
				}
			}
		}
	};
	
	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// A long press toggles the row's delete icon.
			if(v == mAddressLayout2){
				if(mDeleteAddress2.getVisibility() == View.VISIBLE){
					mDeleteAddress2.setVisibility(View.GONE);
				}else {
					mDeleteAddress2.setVisibility(View.VISIBLE);
				}
			}else if(v == mAddressLayout3){
				if(mDeleteAddress3.getVisibility() == View.VISIBLE){
					mDeleteAddress3.setVisibility(View.GONE);
				}else {
					mDeleteAddress3.setVisibility(View.VISIBLE);
				}
			}
			// Returning true consumes the long press, so no normal click follows it.
			return true;
		}
	};
	
	private OnClickListener mDeleteOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Copies the current row text into the AddressInfo objects before rows shift, so an
			// edited row keeps its text when it moves up.
			saveAddresses();
			if(v == mDeleteAddress2){
				mDeleteAddress2.setVisibility(View.GONE);
				// Deleting row 2 while row 3 is shown moves row 3 up. For example, rows "A", "B",
				// "C" become "A", "C", with row 3 hidden and the add row shown again.
				if(mAddressLayout3.getVisibility() == View.VISIBLE){
					mAddressLayout3.setVisibility(View.GONE);
					mAddressEdit3.setText("");
					mDeleteAddress3.setVisibility(View.GONE);
					mAddCompanyLayout.setVisibility(View.VISIBLE);
					mAddressInfo2 = mAddressInfo3;
					mAddressInfo3 = null;
					mAddressLayout2.setVisibility(View.VISIBLE);
					if(mAddressInfo2 == null){
						mAddressEdit2.setText("");
					}else{
						mAddressEdit2.setText(mAddressInfo2.getAddress());
					}
				}else{
					// With no row 3, row 2 is simply hidden and its AddressInfo dropped.
					mAddressLayout2.setVisibility(View.GONE);
					mAddressEdit2.setText("");
					mAddressInfo2 = null;
				}
			}else if(v == mDeleteAddress3){
				// Deleting row 3 brings back the add row so it can be used again.
				mAddressLayout3.setVisibility(View.GONE);
				mAddressEdit3.setText("");
				mDeleteAddress3.setVisibility(View.GONE);
				mAddCompanyLayout.setVisibility(View.VISIBLE);
				mAddressInfo3 = null;
			}
		}
	};

	/**
	 * Saves the customer: a progress dialog first, then saveCustomer in the background, then the
	 * success or failure flow on the UI thread.
	 */
	class AddCustomerTask extends AsyncTask<Void, Void, Boolean> {
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.add_customer_ing, mContext,
					this, true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			saveAddresses();
			String cusId = "";
			// A positive id marks an update; otherwise an empty string is sent for a new customer.
			if (mCusId > 0) {
				cusId = new StringBuilder(String.valueOf(mCusId)).toString();
			}
			String cusName = mNameEdit.getText().toString();
			// The phone is changed to its stored form by StringUtil.getNumber2Save before it is
			// sent.
			String phone = StringUtil.getNumber2Save(mPhoneEdit.getText()
					.toString());
			TalkEngine talkEngine = TalkEngine.getInstance(mContext);
			return talkEngine.saveCustomer(cusName, phone, mEmployeeId,
					cusId, mCompany_addresses);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();
			// Kept so the later result intents can report whether the save succeeded.
			mResult = result;
			if (result) {
				// An update resyncs and finishes (sync type 3). An add asks whether to add a
				// linkman next: yes uses sync type 1 and no uses type 2.
				if (mType == 1) {
					showToast(R.string.crm_update_business_succeed,
							mContext);
					mSynClientsCompanyTask = new SynClientsCompanyTask(3);
					mSynClientsCompanyTask.execute();
				} else {
					new AlertDialog.Builder(mContext)
							.setMessage(R.string.add_customer_succeed)
							.setPositiveButton(
									R.string.add_customer_succeed_yes,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Mofang.onEvent(((AddCustomerActivity) mContext), "add_contact(1-2-1-1)");
											mSynClientsCompanyTask = new SynClientsCompanyTask(
													1);
											mSynClientsCompanyTask.execute();
										}
									})
							.setNegativeButton(
									R.string.add_customer_succeed_no,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mSynClientsCompanyTask = new SynClientsCompanyTask(
													2);
											mSynClientsCompanyTask.execute();
										}
									}).show();
				}
			} else {
				PreferencesUtil preferences = PreferencesUtil
						.getInstance(mContext);
				// The failure cause is read from the "config" preferences opened under
				// Constants.markId.
				preferences.openXML(Constants.markId, "config");
				String failed;
				if (mType == 1) {
					failed = getString(R.string.crm_update_business_failed);
				} else {
					failed = getString(R.string.add_customer_failed);
				}
				// With no stored cause, the message is cut at the full-width comma. Otherwise the
				// whole message is shown with the cause appended.
				if (preferences.getString("cause", "").length() < 1) {
					showToast(failed.substring(0, failed.indexOf("，")),
							mContext);
				} else {
					showToast(failed+ preferences.getString("cause", ""), mContext);
				}
			}
		}
	}

	/**
	 * Refreshes client companies from the engine, then acts on type: 1 opens the linkman screen, 2
	 * returns the result and name, and any other value returns only the result.
	 */
	private class SynClientsCompanyTask extends AsyncTask<Void, Void, Void> {
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);

		int type;

		public SynClientsCompanyTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs in the background before any navigation, so the next screen sees the refreshed
			// company list.
			mEngine.synClientCompany(0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (type == 1) {
				Intent i = new Intent(mContext,
						AddLinkmanActivity.class);
				// The client id comes from the engine after the sync, not from mCusId.
				i.putExtra("clientId", mEngine.getCusId());
				i.putExtra("clientName", mNameEdit.getText().toString());
				i.putExtra("type", 1);
				// The linkman screen's answer comes back under REQUESTCODE and is handled in
				// onActivityResult, which then finishes this screen.
				startActivityForResult(i, REQUESTCODE);			
				mEngine.setFromCard(true);
			} else if (type == 2) {
				Intent intent = new Intent();
				intent.putExtra("result", mResult);
				intent.putExtra("CName", mNameEdit.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				((Activity) mContext).finish();
				mEngine.setFromCard(true);
			} else {//更改成功
				Intent it = new Intent();
				it.putExtra("result", mResult);
				setResult(Activity.RESULT_OK,it);
				finish();
			}

		}
	}

	/**
	 * 0x201 (513) differs from the location request codes 1 to 3, so onActivityResult can tell the
	 * two kinds of results apart.
	 */
	private final int REQUESTCODE = 0x201;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data, such as when a picker is left with no choice, is ignored.
		if (data != null) {
			if (requestCode == REQUESTCODE) {
				Intent intent = new Intent();
				// If the linkman screen reports success, its linkman name and id and the client id
				// are passed on with the save result; otherwise only the result and name are.
				if (data.getBooleanExtra("result", false)) {
					intent.putExtra("result", mResult);
					intent.putExtra("CName", mNameEdit.getText().toString());
					intent.putExtra("linkmanName",
							data.getStringExtra("linkmanName"));
					intent.putExtra("linkmanId",
							data.getStringExtra("linkmanId"));
					intent.putExtra("clientId",
							data.getLongExtra("clientId", 0L));
					setResult(Activity.RESULT_OK, intent);
				} else {
					intent.putExtra("result", mResult);
					intent.putExtra("CName", mNameEdit.getText().toString());
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
				return;
			}
			String address = data.getStringExtra("address");
			// A missing coordinate defaults to 0.0.
			double latitude = data.getDoubleExtra("latitude", 0.0);
			double longitude = data.getDoubleExtra("longitude", 0.0);
			// Only makes sure a list exists; saveAddresses fills it later from the rows.
			if(mCompany_addresses == null || mCompany_addresses.size() <= 0){
				mCompany_addresses = new ArrayList<AddressInfo>();
			}
			// The request code picks the row, and its AddressInfo is created if needed before the
			// picked place is stored and shown.
			if (requestCode == 1) {
				if (mAddressInfo1 == null) {
					mAddressInfo1 = new AddressInfo();
				}
				mAddressInfo1.setAddress(address);
				mAddressInfo1.setLat(latitude);
				mAddressInfo1.setLon(longitude);
				mAddressEdit1.setText(address);
			} else if (requestCode == 2) {
				if (mAddressInfo2 == null) {
					mAddressInfo2 = new AddressInfo();
				}
				mAddressInfo2.setAddress(address);
				mAddressInfo2.setLat(latitude);
				mAddressInfo2.setLon(longitude);
				mAddressEdit2.setText(address);
			} else if (requestCode == 3) {
				if (mAddressInfo3 == null) {
					mAddressInfo3 = new AddressInfo();
				}
				mAddressInfo3.setAddress(address);
				mAddressInfo3.setLat(latitude);
				mAddressInfo3.setLon(longitude);
				mAddressEdit3.setText(address);
			}
		}
	}

	/**
	 * Result of the last saveCustomer call, set in AddCustomerTask.onPostExecute and returned as
	 * the "result" extra.
	 */
	private boolean mResult;
}
