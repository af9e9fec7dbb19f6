/*
 * Shows one customer company's header (name, phone, up to three addresses) and its contacts,
 * taking the data from one of three sources chosen by intent extras: the engine's enterprise info
 * when pageType is 1, a vCard when type is 1, otherwise the engine's current client company.
 * initData picks the source. For the enterprise and client-company paths it starts
 * GetCustomerInfoTask, whose result fills the header and then starts ClientQueryTask; that task's
 * rows are inflated by getContactLayout. Rel level and employee id decide whether editing, adding
 * and calling are hidden or refused. Results from the add and edit screens set mIsUpdate and
 * re-run initData, and mIsUpdate is handed back to the caller on back. Phone taps ask for
 * confirmation, then dial in CallClientOutTask off the main thread.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ContactUnderClientAdapter;
import com.talrolia.ezgc.model.AddressInfo;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.ClientQueryInfo;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;
import com.talrolia.ezgc.model.VCardBean;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.List;

/**
 * @function 联系人
 */
public class ContactUnderClientActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Request code for adding a contact; onActivityResult shows the success toast only for this
	 * code.
	 */
	private final int REQUESTCODE = 0x201;
	private Button mBack_btn;
	private Button mFinishBtn;
	private LinearLayout mAdd_btn;
	private LinearLayout mCallRecordBtn;
	private ContactUnderClientAdapter mContactUnderClientAdapter;
	private TextView mCompanyName;
	private TextView mCompanyPhone;
	private LinearLayout mCompanyPhoneLayout;
	private TextView mCompanyAddress1;
	private TextView mCompanyAddress2;
	private TextView mCompanyAddress3;
	private LinearLayout mCompanyAddressLayout1;
	private LinearLayout mCompanyAddressLayout2;
	private LinearLayout mCompanyAddressLayout3;
	private ImageView mCompanyEditorBtn;
	private List<ClientInfo> mContactList;
	private VCardBean mVCardBean;
	private ClientCompany curClientCompany;
	/**
	 * Latest dial task; onCancelled sets it back to null.
	 */
	private CallClientOutTask mCallClientIdTask;
	/**
	 * Written by CallClientOutTask.doInBackground on the worker thread and read afterwards in its
	 * onPostExecute on the main thread.
	 */
	boolean callFlag;
	private GetCustomerInfoTask mGetCustomerInfoTask;
	/**
	 * Read from the "cusId" extra with -1 as default; syncCustomerInfoTask refuses only 0, so -1
	 * still reaches the query.
	 */
	private long mCusId;
	/**
	 * A value of 1 selects vCard mode, but only when mPageType is not 1, because initData checks
	 * the page type first.
	 */
	private int type;
	private LinearLayout mContactListLayout;// 联系人展示区域
	/**
	 * Request code for editing the company; its result goes through the generic path in
	 * onActivityResult.
	 */
	private final int ADD_CUSTOMER_REQ = 1; // 添加客户request
	private final int UPDATE_LINKMAN_REQ = 2;
	private ClientInfo mClientInfo;
	/**
	 * Set only on page type 1 in initData. While it is null, the permission checks in the click
	 * handler and in getContactLayout are skipped.
	 */
	private EnterpriseQueryInfo mEnterpriseQueryInfo;
	/**
	 * Becomes true when a child screen reports a change, and is returned as "result" when this
	 * screen closes.
	 */
	private boolean mIsUpdate = false;
	private ClientQueryTask mClientQueryTask;// 联系人任务
	/**
	 * Company id as a string from the "clientId" extra in vCard mode; it is parsed to a long for
	 * the local contact lookup.
	 */
	private String clientIdFromVcard;
	/**
	 * 1 means the enterprise query view. It changes how ids are chosen everywhere in this class.
	 */
	private int mPageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mEngine = TalkEngine.getInstance(mContext);
		// Must be read before initView and initData, since initData branches on it.
		mPageType = getIntent().getIntExtra("pageType", 0);
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "客户查看页面(1-2-1-2)");
		// setUIType gives the title-bar style: 0 default, 1 white with black finish text, 2 blue.
		// Any other value leaves the drawables as they are in the layout. The local type hides the
		// field of the same name.
		setUI(mContext);
		int type = setUIType();
		ImageView mAddImg = (ImageView) findViewById(R.id.btn_add_imgview);
		ImageView callBtn = (ImageView) this
				.findViewById(R.id.btn_call_record);
		switch (type) {
		case 0:
			mAdd_btn.setBackgroundResource(R.drawable.title_btn);
			mCallRecordBtn.setBackgroundResource(R.drawable.title_btn);
			mAddImg.setImageResource(R.drawable.btn_custmoradd);
			mFinishBtn.setBackgroundResource(R.drawable.title_btn);
			mFinishBtn.setTextColor(getResources().getColor(R.color.white));
			callBtn.setImageResource(R.drawable.crm_call_record_icon);
			break;
		case 1:
			mAdd_btn.setBackgroundResource(R.drawable.title_btn_white);
			mCallRecordBtn.setBackgroundResource(R.drawable.title_btn_white);
			mAddImg.setImageResource(R.drawable.btn_custmoradd_white);
			mFinishBtn.setBackgroundResource(R.drawable.title_btn_white);
			mFinishBtn.setTextColor(getResources().getColor(R.color.black));
			callBtn.setImageResource(R.drawable.crm_call_record_icon_white);
			break;
		case 2:
			mAdd_btn.setBackgroundResource(R.drawable.title_btn_blue);
			mCallRecordBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mAddImg.setImageResource(R.drawable.btn_custmoradd);
			mFinishBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mFinishBtn.setTextColor(getResources().getColor(R.color.white));
			callBtn.setImageResource(R.drawable.crm_call_record_icon);
			break;
		}
	}

	private void initView() {
		setContentView(R.layout.contact_under_client);
		mBack_btn = (Button) findViewById(R.id.btn_return);
		mFinishBtn = (Button) findViewById(R.id.attendance_btn);
		mAdd_btn = (LinearLayout) findViewById(R.id.btn_add);
		mCallRecordBtn = (LinearLayout) findViewById(R.id.call_record_layout);
		mCompanyName = (TextView) findViewById(R.id.crm_company_name);
		mCompanyPhoneLayout = (LinearLayout) findViewById(R.id.crm_company_telephone_layout);
		mCompanyPhone = (TextView) findViewById(R.id.crm_company_telephone);
		mCompanyAddressLayout1 = (LinearLayout) findViewById(R.id.crm_company_address_layout1);
		mCompanyAddressLayout2 = (LinearLayout) findViewById(R.id.crm_company_address_layout2);
		mCompanyAddressLayout3 = (LinearLayout) findViewById(R.id.crm_company_address_layout3);
		mCompanyAddress1 = (TextView) findViewById(R.id.crm_company_address1);
		mCompanyAddress2 = (TextView) findViewById(R.id.crm_company_address2);
		mCompanyAddress3 = (TextView) findViewById(R.id.crm_company_address3);
		mCompanyEditorBtn = (ImageView) findViewById(R.id.crm_company_editor_btn);
		mContactListLayout = (LinearLayout) findViewById(R.id.crm_contact_list_layout);// 联系人展示区域
		mBack_btn.setOnClickListener(click);
		mFinishBtn.setOnClickListener(click);
		mAdd_btn.setOnClickListener(click);
		// The company phone gets an empty number, so callPhone looks up the company's current
		// phone at tap time rather than a value fixed here.
		mCompanyPhone.setOnClickListener(new CallPhoneClick(""));// 联系方式
		mCompanyEditorBtn.setOnClickListener(click);
		mCallRecordBtn.setOnClickListener(click);
		// All three address rows share one listener, which turns the tapped row into an index from
		// 0 to 2.
		mCompanyAddressLayout1.setOnClickListener(mGetAddressClick);
		mCompanyAddressLayout2.setOnClickListener(mGetAddressClick);
		mCompanyAddressLayout3.setOnClickListener(mGetAddressClick);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// mIsUpdate is passed back through this button and through the hardware back key in
			// onKeyDown.
			if (v == mBack_btn) {
				if (mIsUpdate) {
					Intent intent = new Intent();
					intent.putExtra("result", mIsUpdate);
					setResult(RESULT_OK, intent);
				}
				finish();
			} else if (v == mAdd_btn) {// 添加联系人；
				Mofang.onEvent((ContactUnderClientActivity) mContext, "add_contact(1-2-1-2)");
				// Adding is refused when the viewer is not the enterprise's VAS user and the rel
				// level is 0 or 1; other levels, or the owner, go on.
				if (mEnterpriseQueryInfo != null) {
					if (mEnterpriseQueryInfo.getVasUserId() != mEngine
							.getUser().getVasUserId()) {
						if (mEnterpriseQueryInfo.getRelLevel() == 0
								|| mEnterpriseQueryInfo.getRelLevel() == 1) {
							showToast(R.string.crm_no_authority_update,
									mContext);
							return;
						}
					}
				}
				Intent i = new Intent(mContext, AddLinkmanActivity.class);
				// In vCard mode the add button is hidden, so this path uses either the engine's
				// enterprise info or curClientCompany.
				if (mPageType == 1) {
					i.putExtra("clientId", mEngine
							.getmEnterpriseQueryInfo().getEnterpriseId() + "");// companyID
					i.putExtra("clientName", mEngine
							.getmEnterpriseQueryInfo().getEnterpriseName());
				} else {
					i.putExtra("clientId",
							curClientCompany.getCusId() + "");// companyID
					i.putExtra("clientName", curClientCompany.getCusName());
				}
				startActivityForResult(i, REQUESTCODE);
			} else if (v == mFinishBtn) {
				finish();
			} else if (v == mCompanyEditorBtn) {
				// Company editing is allowed only at rel level 3 or for the owning employee. For
				// example, level 2 with a different employee id shows the no-authority toast.
				if (mEnterpriseQueryInfo != null) {
					if (mEnterpriseQueryInfo.getRelLevel() != 3
							&& mEnterpriseQueryInfo.getEmployeeId() != mEngine
									.getUser().getUserId()) {
						showToast(R.string.crm_no_authority_update, mContext);
						return;
					}
				}
				Intent intent = new Intent();
				intent.setClass(ContactUnderClientActivity.this,
						AddCustomerActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("pageType", mPageType);
				// In vCard mode the editor gets a flag and the vCard company id, so it edits that
				// record.
				if (type == 1) {
					intent.putExtra("fromVcard", 1);
					intent.putExtra("clientIdFromVcard", clientIdFromVcard);
				}
				startActivityForResult(intent, ADD_CUSTOMER_REQ);
			} else if (v == mCallRecordBtn) {// 跳转到客户通话记录界面
				Intent intent = new Intent();
				intent.setClass(ContactUnderClientActivity.this,
						ClientCallRecordActivity.class);
				intent.putExtra("cusId", mCusId);
				// The call-record screen filters by the enterprise's employee on page type 1,
				// otherwise by the signed-in user.
				if (mPageType == 1) {
					intent.putExtra("employeeId", mEngine
							.getmEnterpriseQueryInfo().getEmployeeId());
				} else {
					intent.putExtra("employeeId", mEngine.getUser()
							.getUserId());
				}
				startActivity(intent);
			}
		}
	};

	/**
	 * Runs from onCreate and again after every activity result, so it re-reads the intent and
	 * fetches the data again each time.
	 */
	private void initData() {
		type = getIntent().getIntExtra("type", 0);
		mCusId = getIntent().getLongExtra("cusId", -1L);
		Log.v("client", "-->type: " + type);
		long employeeId;
		if (mPageType == 1) {
			mEnterpriseQueryInfo = mEngine.getmEnterpriseQueryInfo();
			employeeId = mEnterpriseQueryInfo.getEmployeeId();
			// Rel level 1 hides the call-record button before any network data arrives;
			// initEnterpriseData repeats this for non-owners.
			if (mEnterpriseQueryInfo.getRelLevel() == 1) {
				mCallRecordBtn.setVisibility(View.GONE);
			}
			syncCustomerInfoTask(mCusId, employeeId);
		} else {
			if (type == 1) {
				// The vCard path uses only local engine data and starts no customer query.
				initVardBeanData();
			} else {
				curClientCompany = mEngine.getClientCompanyData();
				employeeId = mEngine.getUser().getUserId();
				syncCustomerInfoTask(mCusId, employeeId);
			}
		}
	}

	/**
	 * Fills the header from freshly fetched enterprise info, then applies permissions. For a
	 * viewer who is not the owner, any level other than 3 hides the editor, and level 1 also hides
	 * add and call record and makes the company phone grey and not clickable.
	 */
	private void initEnterpriseData(EnterpriseQueryInfo info) {
		if (CommonUtil.isEmpty(info)) {
			mCompanyPhoneLayout.setVisibility(View.GONE);
			mCompanyAddressLayout1.setVisibility(View.GONE);
		} else {
			mCompanyName.setText(info.getEnterpriseName());
			if (StringUtil.isEmpty(info.getPhoneNo())) {
				mCompanyPhoneLayout.setVisibility(View.GONE);
			} else {
				mCompanyPhone.setText(info.getPhoneNo());
			}
			List<AddressInfo> addresses = info.getAddressInfoList();
			initAddressView(addresses);
		}
		if (mEngine.getUser().getUserId() != info.getEmployeeId()) {
			if (info.getRelLevel() != 3) {
				mCompanyEditorBtn.setVisibility(View.GONE);
			}
			if (info.getRelLevel() == 1) {
				mAdd_btn.setVisibility(View.GONE);
				mCallRecordBtn.setVisibility(View.GONE);
				mCompanyPhone.setTextColor(getResources().getColor(R.color.gray));
				mCompanyPhone.setClickable(false);
			}
		}
		// The contact query gets the enterprise id and the enterprise's VAS user id, not the
		// viewer's id.
		getClientQuery(info.getEnterpriseId(), info.getVasUserId());
		// Picks up the engine's client company so later taps that fall outside page type 1 have an
		// object to read.
		curClientCompany = mEngine.getClientCompanyData();
	}

	/**
	 * vCard mode: contacts come from the engine's local store by parsed company id, back is
	 * swapped for finish, and adding is hidden. The header shows the first company name and first
	 * number.
	 */
	private void initVardBeanData() {
		mVCardBean = mEngine.getVCardBean();
		clientIdFromVcard = getIntent().getStringExtra("clientId");
		mContactList = mEngine.getClientByCompanyId(StringUtil
				.stringToLong(clientIdFromVcard));
		mBack_btn.setVisibility(View.GONE);
		mFinishBtn.setVisibility(View.VISIBLE);
		mAdd_btn.setVisibility(View.GONE);
		if (CommonUtil.isEmpty(mVCardBean)) {
			mCompanyPhoneLayout.setVisibility(View.GONE);
			mCompanyAddressLayout1.setVisibility(View.GONE);
			mCompanyAddressLayout2.setVisibility(View.GONE);
			mCompanyAddressLayout3.setVisibility(View.GONE);
		} else {
			mCompanyName.setText(mVCardBean.getCompanyName().get(0));
			if (StringUtil.isEmpty(mVCardBean.getNumber().get(0))) {
				mCompanyPhoneLayout.setVisibility(View.GONE);
			} else {
				mCompanyPhone.setText(mVCardBean.getNumber().get(0));
			}
			List<String> addresses = mVCardBean.getCompanyAddress();
			if (addresses == null || addresses.size() == 0) {
				mCompanyAddressLayout1.setVisibility(View.GONE);
				mCompanyAddressLayout2.setVisibility(View.GONE);
				mCompanyAddressLayout3.setVisibility(View.GONE);
			} else {
				// Only lists of 1 to 3 addresses are shown. Unlike initAddressView, rows past the
				// count are not hidden here, and a list of more than three matches no case.
				switch (addresses.size()) {
				case 1:
					mCompanyAddressLayout1.setVisibility(View.VISIBLE);
					mCompanyAddress1.setText(addresses.get(0));
					break;
				case 2:
					mCompanyAddressLayout1.setVisibility(View.VISIBLE);
					mCompanyAddressLayout2.setVisibility(View.VISIBLE);
					mCompanyAddress1.setText(addresses.get(0));
					mCompanyAddress2.setText(addresses.get(1));
					break;
				case 3:
					mCompanyAddressLayout1.setVisibility(View.VISIBLE);
					mCompanyAddressLayout2.setVisibility(View.VISIBLE);
					mCompanyAddressLayout3.setVisibility(View.VISIBLE);
					mCompanyAddress1.setText(addresses.get(0));
					mCompanyAddress2.setText(addresses.get(1));
					mCompanyAddress3.setText(addresses.get(2));
					break;
				}
			}
		}
		// Renders the local ClientInfo list. An empty list returns early and keeps whatever rows
		// are already there.
		getContactListLayout(mContactList);
	}

	private void initClientCompanyData(ClientCompany clientCompany) {
		// Local contacts are loaded, but the rows shown come from the getClientQuery call below.
		mContactList = mEngine.getClientByCompanyId(clientCompany.getCusId());
		if (CommonUtil.isEmpty(clientCompany)) {
			mCompanyPhoneLayout.setVisibility(View.GONE);
			mCompanyAddressLayout1.setVisibility(View.GONE);
		} else {
			mCompanyName.setText(clientCompany.getCusName());
			if (StringUtil.isEmpty(clientCompany.getPhone())) {
				mCompanyPhoneLayout.setVisibility(View.GONE);
			} else {
				mCompanyPhone.setText(clientCompany.getPhone());
			}
			List<AddressInfo> addresses = clientCompany.getAddresses();
			initAddressView(addresses);
		}
		long employeeId = mEngine.getUser().getUserId();
		// Here the second query argument is the signed-in user's id, not a VAS user id.
		getClientQuery(clientCompany.getCusId(), employeeId);
	}
	
	/**
	 * Hides rows past the address count, so a refresh with fewer addresses leaves no old rows. For
	 * example, 2 addresses show rows 1 and 2 and hide row 3. More than three match no case and
	 * leave the rows untouched.
	 */
	private void initAddressView(List<AddressInfo> addresses){
		if (addresses == null || addresses.size() == 0) {
			mCompanyAddressLayout1.setVisibility(View.GONE);
			mCompanyAddressLayout2.setVisibility(View.GONE);
			mCompanyAddressLayout3.setVisibility(View.GONE);
		} else {
			switch (addresses.size()) {
			case 1:
				mCompanyAddressLayout1.setVisibility(View.VISIBLE);
				mCompanyAddress1.setText(addresses.get(0).getAddress());
				mCompanyAddressLayout2.setVisibility(View.GONE);
				mCompanyAddressLayout3.setVisibility(View.GONE);
				break;
			case 2:
				mCompanyAddressLayout1.setVisibility(View.VISIBLE);
				mCompanyAddressLayout2.setVisibility(View.VISIBLE);
				mCompanyAddress1.setText(addresses.get(0).getAddress());
				mCompanyAddress2.setText(addresses.get(1).getAddress());
				mCompanyAddressLayout3.setVisibility(View.GONE);
				break;
			case 3:
				mCompanyAddressLayout1.setVisibility(View.VISIBLE);
				mCompanyAddressLayout2.setVisibility(View.VISIBLE);
				mCompanyAddressLayout3.setVisibility(View.VISIBLE);
				mCompanyAddress1.setText(addresses.get(0).getAddress());
				mCompanyAddress2.setText(addresses.get(1).getAddress());
				mCompanyAddress3.setText(addresses.get(2).getAddress());
				break;
			}
		}
	}

	/**
	 * Maps the tapped row to its index in the address list that filled it.
	 */
	private View.OnClickListener mGetAddressClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mCompanyAddressLayout1) {
				getAddress(0);
			} else if (v == mCompanyAddressLayout2) {
				getAddress(1);
			} else if (v == mCompanyAddressLayout3) {
				getAddress(2);
			}
		}
	};

	/**
	 * Index 0 to 2 matches address rows 1 to 3. Addresses are read from the same source that
	 * filled those rows: the engine's enterprise info on page type 1, otherwise curClientCompany.
	 * vCard rows carry no coordinates, so no route screen opens for them.
	 */
	private void getAddress(int index) {
		int lat = 0;
		int lon = 0;
		String address = "";
		if (mPageType == 1) {
			lat = (int) (mEngine.getmEnterpriseQueryInfo().getAddressInfoList()
					.get(index).getLat() * 1E6);
			lon = (int) (mEngine.getmEnterpriseQueryInfo().getAddressInfoList()
					.get(index).getLon() * 1E6);
			address = mEngine.getmEnterpriseQueryInfo().getAddressInfoList()
					.get(index).getAddress();
		} else if (type == 1) {
			return;
		} else {
			lat = (int) (curClientCompany.getAddresses().get(index).getLat() * 1E6);
			lon = (int) (curClientCompany.getAddresses().get(index).getLon() * 1E6);
			address = curClientCompany.getAddresses().get(index).getAddress();
		}
		// The route screen takes millionths of a degree, so 31.9 becomes 31900000. A location of
		// 0,0 is taken as having no coordinates, and no route screen opens.
		if (lat == 0 && lon == 0) {
			return;
		}
		Intent curIntent;
		curIntent = new Intent(mContext, ShowRouteActivity.class);
		// Coordinates go as int microdegrees. The address text read above is not sent.
		curIntent.putExtra("interest_lat", lat);
		curIntent.putExtra("interest_lon", lon);
		startActivity(curIntent);
	}

	/**
	 * Does the same as the back button: it returns mIsUpdate when it is set, then finishes. It
	 * returns true to consume the key; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (mIsUpdate) {
				Intent intent = new Intent();
				intent.putExtra("result", mIsUpdate);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
			retValue = true;
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		return retValue;
	}

	/**
	 * Empty bodies that satisfy the scroll listener interface.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result replaces mIsUpdate, so a later result without "result" turns an earlier
		// true back to false.
		if (resultCode == RESULT_OK) {
			mIsUpdate = data.getBooleanExtra("result", false);
			if (mIsUpdate) {
				switch (requestCode) {
				case REQUESTCODE:
					showToast(R.string.add_linkman_success, mContext);
					break;
				}
			}
		}
		// Reloads whatever the result code, including after a cancel.
		initData();
	}

	/**
	 * @function 查询客户下的联系人
	 */
	private void getClientQuery(long companyId, long employeeId) {
		// While a query is still running, a new request is dropped rather than queued.
		if (!isRunning(mClientQueryTask)) {
			mClientQueryTask = new ClientQueryTask();
			mClientQueryTask.execute(companyId, employeeId);
		}
	}

	/**
	 * @fucntion 联系人查询
	 * 
	 */
	private class ClientQueryTask extends
			AsyncTask<Long, Void, List<ClientQueryInfo>> {
		@Override
		protected void onPreExecute() {
			// Shows the loading indicator, tied to this task, until onPostExecute closes it.
			showLoading(this);
		}

		@Override
		protected List<ClientQueryInfo> doInBackground(Long... params) {
			return mEngine.getClientQuery(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(List<ClientQueryInfo> result) {
			super.onPostExecute(result);
			closeLoading();
			// Runs on the main thread, so it can rebuild the rows directly.
			getContactQueryListLayout(result);
		}
	}

	/***
	 * @function 展示联系人查询区域
	 */
	private void getContactQueryListLayout(List<ClientQueryInfo> list) {
		// An empty result clears the rows shown earlier and returns.
		if (list == null || list.size() == 0) {
			if (mContactListLayout != null) {
				mContactListLayout.removeAllViews();
			}
			return;
		}
		if (mContactListLayout != null) {
			// Clears earlier rows before adding, so a repeat query does not duplicate contacts.
			mContactListLayout.removeAllViewsInLayout();
		}
		for (int i = 0; i < list.size(); i++) {
			ClientQueryInfo info = list.get(i);
			LinearLayout layout = getContactLayout(info.getClientid(),
					info.getClientName(), info.getDepartMent(),
					info.getTitle(), info.getMobilePhone(),
					info.getClientCode(), info.getEmployeeId());
			if (layout != null) {
				mContactListLayout.addView(layout);
			}
		}
	}

	/***
	 * @function 展示联系人区域
	 * @param list
	 */
	private void getContactListLayout(List<ClientInfo> list) {
		// Unlike getContactQueryListLayout, an empty list keeps the rows already shown.
		if (list == null || list.size() == 0) {
			return;
		}
		if (mContactListLayout != null) {
			mContactListLayout.removeAllViewsInLayout();
		}
		for (int i = 0; i < list.size(); i++) {
			ClientInfo info = list.get(i);
			LinearLayout layout = getContactLayout(info.getId(), info
					.getNickName(), info.getDepartMent(), info.getStation(),
					info.getMainNumber(), info.getClientCode(), info
							.getUserNo());
			if (layout != null) {
				mContactListLayout.addView(layout);
			}
		}
	}

	/*****
	 * @function 联系人布局
	 * @return
	 */
	private LinearLayout getContactLayout(long clientId, String name,
			String depart, String office, String phone, String code,
			long employeeId) {
		// Inflates one contact row. Each field's sub-row is hidden when its value is empty, so
		// only the fields that are present take space.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.crm_contact_info_layout, null);
		ImageView editorImage = (ImageView) layout
				.findViewById(R.id.crm_contact_editor_btn);
		// With enterprise info, the edit icon shows only for the contact's own employee or at rel
		// level 3. Without it, the icon always shows.
		if (!CommonUtil.isEmpty(mEnterpriseQueryInfo)) {
			if ((employeeId == mEngine.getUser().getUserId())
					|| (mEnterpriseQueryInfo.getRelLevel() == 3)) {
				editorImage.setVisibility(View.VISIBLE);
				editorImage.setOnClickListener(new EditContactListener(clientId));
			} else {
				editorImage.setVisibility(View.GONE);
			}
		} else {
			editorImage.setVisibility(View.VISIBLE);
			editorImage.setOnClickListener(new EditContactListener(clientId));
		}
		TextView contactName = (TextView) layout
				.findViewById(R.id.crm_contact_name);
		if (StringUtil.isEmpty(name)) {
			layout.findViewById(R.id.crm_contact_name_layout).setVisibility(
					View.GONE);
		} else {
			contactName.setText(name);
		}
		TextView contactDepart = (TextView) layout
				.findViewById(R.id.crm_contact_department);
		if (StringUtil.isEmpty(depart)) {
			layout.findViewById(R.id.crm_contact_department_layout)
					.setVisibility(View.GONE);
		} else {
			contactDepart.setText(depart);
		}
		TextView contactOffice = (TextView) layout
				.findViewById(R.id.crm_contact_office);
		if (StringUtil.isEmpty(office)) {
			layout.findViewById(R.id.crm_contact_office_layout).setVisibility(
					View.GONE);
		} else {
			contactOffice.setText(office);
		}
		TextView contactPhone = (TextView) layout
				.findViewById(R.id.crm_contact_telephone);
		if (StringUtil.isEmpty(phone)) {
			layout.findViewById(R.id.crm_contact_telephone_layout)
					.setVisibility(View.GONE);
		} else {
			// At rel level 1 the phone row is hidden even when a number exists. Otherwise the
			// number is blue and opens the call dialog.
			if (!CommonUtil.isEmpty(mEnterpriseQueryInfo)) {
				if (mEnterpriseQueryInfo.getRelLevel() == 1) {
					layout.findViewById(R.id.crm_contact_telephone_layout)
							.setVisibility(View.GONE);
				} else {
					contactPhone.setTextColor(getResources().getColor(
							R.color.blue));
					contactPhone.setOnClickListener(new CallPhoneClick(phone));
				}
			} else {
				contactPhone.setTextColor(getResources().getColor(R.color.blue));
				contactPhone.setOnClickListener(new CallPhoneClick(phone));
			}
			contactPhone.setText(phone);
		}
		TextView contactCode = (TextView) layout
				.findViewById(R.id.crm_contact_coding);
		if (StringUtil.isEmpty(code)) {
			layout.findViewById(R.id.crm_contact_coding_layout).setVisibility(
					View.GONE);
		} else {
			contactCode.setText(code);
		}
		return layout;
	}

	/**
	 * @function 编辑联系人
	 */
	private class EditContactListener implements View.OnClickListener {
		/**
		 * The contact id captured for the row this listener is attached to.
		 */
		private long clientId;

		public EditContactListener(long clientId) {
			this.clientId = clientId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ContactUnderClientActivity.this,
					AddLinkmanActivity.class);
			if (mPageType == 1) {
				intent.putExtra("clientId", mEngine
						.getmEnterpriseQueryInfo().getEnterpriseId() + "");
				intent.putExtra("clientName", mEngine
						.getmEnterpriseQueryInfo().getEnterpriseName());
				intent.putExtra("employeeId", mEngine
						.getmEnterpriseQueryInfo().getEmployeeId());
			} else {
				// In vCard mode the company id from the intent is used, and the vCard's company
				// first name, the one the header shows, is sent as the name.
				if (type == 1) {
					intent.putExtra("clientId", clientIdFromVcard);
					intent.putExtra("clientName",
							mVCardBean.getCompanyName().get(0));
				} else {
					intent.putExtra("clientId", curClientCompany.getCusId()
							+ "");
					intent.putExtra("clientName",
							curClientCompany.getCusName());
				}
				intent.putExtra("employeeId", mEngine.getUser().getUserId());
			}
			// client_id picks the contact and page_tag 1 puts the screen in edit mode.
			intent.putExtra("client_id", clientId);
			intent.putExtra("page_tag", 1); // 编辑联系人
			// This result shows no toast, but it still sets mIsUpdate and reloads through
			// initData.
			startActivityForResult(intent, UPDATE_LINKMAN_REQ);
		}
	}

	// 拨打电话
	private class CallPhoneClick implements View.OnClickListener {
		/**
		 * Number to dial. An empty value makes callPhone fall back to the company phone.
		 */
		String tel;

		public CallPhoneClick(String tel) {
			this.tel = tel;
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(mContext)
					.setMessage(
							getResources().getString(R.string.sure_call))
					.setPositiveButton(R.string.ok_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The call starts only after the positive button; cancel just
									// closes the dialog.
									callPhone(tel);
									dialog.dismiss();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * An empty tel comes from the company phone row, which is built with "". In that case the
	 * company's own phone is used: the engine's enterprise info on page type 1, the vCard's first
	 * number in vCard mode, otherwise curClientCompany. If that is empty too, nothing is dialed.
	 */
	private void callPhone(String tel) {
		if (StringUtil.isNotEmpty(tel)) {
			mCallClientIdTask = new CallClientOutTask(tel);
			mCallClientIdTask.execute();
		} else {
			if (mPageType == 1) {
				if (!CommonUtil.isEmpty(mEngine)) {
					EnterpriseQueryInfo info = mEngine
							.getmEnterpriseQueryInfo();
					if (!CommonUtil.isEmpty(info)
							&& !StringUtil.isEmpty(info.getPhoneNo())) {
						mCallClientIdTask = new CallClientOutTask(info
								.getPhoneNo());
						mCallClientIdTask.execute();
					}
				}
			} else if (type == 1) {
				// In vCard mode the first vCard number is dialed, the same one the header shows.
				if (!CommonUtil.isEmpty(mVCardBean)
						&& StringUtil.isNotEmpty(mVCardBean.getNumber().get(0))) {
					mCallClientIdTask = new CallClientOutTask(
							mVCardBean.getNumber().get(0));
					mCallClientIdTask.execute();
				}
			} else {
				if (!CommonUtil.isEmpty(curClientCompany)
						&& curClientCompany.getPhone() != null
						&& !"".equals(curClientCompany.getPhone())) {
					mCallClientIdTask = new CallClientOutTask(curClientCompany
							.getPhone());
					mCallClientIdTask.execute();
				}
			}
		}
	}

	/**
	 * Runs engine.callOut off the main thread and passes its outcome through the callFlag field.
	 */
	public class CallClientOutTask extends AsyncTask<Void, Void, Void> {
		private String tel;

		CallClientOutTask(String tel) {
			this.tel = tel;
		}

		@Override
		protected void onPreExecute() {
			// Shows a progress dialog tied to this task, with the last argument set to true.
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCallClientIdTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			callFlag = mEngine.callOut(tel);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			// The dial outcome toast appears only when checkLoginState returns true.
			if (checkLoginState()) {
				if (callFlag) {
					showToast(R.string.dialing_successful, mContext);
				} else {
					showToast(R.string.dialing_fail, mContext);
				}
			}
		}
	}

	/**
	 * Checks both ids before querying: 0 for the customer or the employee shows a toast and starts
	 * no task. A task already running causes silent skipping.
	 */
	private void syncCustomerInfoTask(long cusId, long employeeId) {
		if (!isRunning(mGetCustomerInfoTask)) {
			if (cusId == 0) {
				showToast(getResources().getString(R.string.client_id_is_null),
						mContext);
			} else if (employeeId == 0) {
				showToast(
						getResources().getString(R.string.crm_customer_employee_id_null),
						mContext);
			} else {
				mGetCustomerInfoTask = new GetCustomerInfoTask();
				mGetCustomerInfoTask.execute(cusId, employeeId);
			}
		}
	}

	/***
	 * @function 查询客户详细资料
	 * 
	 */
	private class GetCustomerInfoTask extends
			AsyncTask<Long, Void, EnterpriseQueryInfo> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected EnterpriseQueryInfo doInBackground(Long... params) {
			return mEngine.getCustomerInfo(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(EnterpriseQueryInfo result) {
			super.onPostExecute(result);
			closeLoading();
			// A null result or an enterprise id of 0 counts as not found, and the screen keeps its
			// current content.
			if (result == null || result.getEnterpriseId() == 0) {
				showToast(
						getResources()
								.getString(R.string.client_id_is_null),
						mContext);
				return;
			}
			if (mPageType == 1) {
				// Copies the rel level of the info loaded at start onto the fetched result before
				// storing it in the engine. The mEnterpriseQueryInfo field still points at the
				// earlier object.
				result.setRelLevel(mEnterpriseQueryInfo.getRelLevel());
				mEngine.setmEnterpriseQueryInfo(result);
				initEnterpriseData(result);
			} else {
				// Merges the fetched name, phone and addresses into curClientCompany and stores it
				// back, so getAddress and callPhone read the updated values.
				curClientCompany.setCusName(result.getEnterpriseName());
				curClientCompany.setPhone(result.getPhoneNo());
				curClientCompany.setAddresses(result.getAddressInfoList());
				mEngine.setClientCompany(curClientCompany);
				initClientCompanyData(curClientCompany);
			}

		}
	}

}
