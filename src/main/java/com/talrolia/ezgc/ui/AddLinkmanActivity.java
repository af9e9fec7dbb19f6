/*
 * Lets the user enter a contact's name, phone, position and optional details, choose a customer
 * company and a contact group, and save them through TalkEngine. onCreate reads the intent extras,
 * builds the views and, when page_tag is 1, loads an existing ClientInfo to prefill the form for
 * editing. The save button validates the input in the shared click listener and starts
 * AddLinkmanTask, which posts a map of fields. If that succeeds, SynClientsTask syncs clients,
 * sets the result intent and finishes. Group choice runs LoadPartitionDataTask, which caches the
 * groups in a field that onPause clears; company choice goes through ChangeCompanyActivity and is
 * read back from the engine's client-company data.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.LinkmanType;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 添加联系人页面
 * 
 */
public class AddLinkmanActivity extends BaseActivity {

	public static final String TAG = AddLinkmanActivity.class.getSimpleName();
	// 选择的联系人分组id
	private String partitionId;
	/**
	 * Request code that onActivityResult matches to recognise the return from
	 * ChangeCompanyActivity.
	 */
	private final int REQUESTCODE = 512;
	private TextView mTitle;
	private Button mBackButton;
	private Button mSucceedButton;
	private LinearLayout mInformationBtn;
	private TextView mInformationText;
	private LinearLayout mInformationContent;
	private ImageView mInformationImg;
	private TextView mNameText;
	private TextView mPhoneText;
	private TextView mPositionText;
	private LinearLayout mCompanySelect;
	private TextView mCompanyText;
	private EditText mNameEdit;
	private EditText mPhoneEdit;
	private EditText mPositionEdit;
	private EditText mCodingEdit;
	private EditText mCallEdit;
	private EditText mEmailEdit;
	private EditText mFaxEdit;
	private EditText mDeptEdit;
	private LinearLayout mPartitionSelect;
	private TextView mPartitionText;
	/**
	 * Company name passed by the caller; when it is non-empty, the company row is fixed and cannot
	 * be changed.
	 */
	private String mCustomer;
	/**
	 * Nonzero only in edit mode; AddLinkmanTask sends 0 as an empty clientId.
	 */
	private long clientId;

	private SynClientsTask mSynClientsTask;
	private AddLinkmanTask mAddLinkmanTask;
	private String[] mLevelItems;
	private String[] mItems;
	private int posi = -1;
	/**
	 * Index picked in the group dialog, or -1 for none; it survives between dialog openings, so
	 * the previous pick is preselected.
	 */
	private int position = -1;
	// 加载联系人分组
	private LoadPartitionDataTask mLoadPartitionDataTask;
	/**
	 * Cached contact groups, fetched only when empty and cleared in onPause, so the next selection
	 * after a pause fetches them again.
	 */
	private List<LinkmanType> list;
	/**
	 * Caller mode from the intent; 1 makes SynClientsTask also return the contact name and the
	 * company id.
	 */
	private int type;
	private LoadClientInfoDataTask mLoadClientInfoDataTask;
	/**
	 * Company id as a string, taken from the "clientId" extra or from the company chosen in
	 * ChangeCompanyActivity.
	 */
	private String companyId;

	/**
	 * One listener for all clickable views; it dispatches by comparing view identity.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			// Tapping the image expands the optional-details section and hides the image, so the
			// tap can happen only once.
			if (v == mInformationImg) {
				if (mInformationContent.getVisibility() == View.VISIBLE) {

				} else {
					mInformationContent.setVisibility(View.VISIBLE);
					mInformationImg.setVisibility(View.GONE);
				}
			} else if (v == mCompanySelect) {
				Intent i = new Intent(AddLinkmanActivity.this, ChangeCompanyActivity.class);
				startActivityForResult(i, REQUESTCODE);
			} else if (v == mPartitionSelect) {
				getLinkmanCatages();
			} else if (v == mSucceedButton) {
				// Name, phone and position are required; if any is empty, the else branch focuses
				// and reports the first missing one in that order.
				if (mNameEdit.getText().toString() != null && mNameEdit.getText().toString().length() != 0
						&& mPhoneEdit.getText().toString() != null && mPhoneEdit.getText().toString().length() != 0
						&& mPositionEdit.getText().toString() != null
						&& mPositionEdit.getText().toString().length() != 0) {
					// The name may hold only CJK unified ideographs, ASCII letters, digits and
					// spaces; for example, "Li Ming 2" passes and "O'Neil" fails on the
					// apostrophe.
					if (Pattern.compile("^[\u4e00-\u9fa5A-Za-z0-9 ]+$").matcher(mNameEdit.getText().toString())
							.matches() == false) {
						mNameEdit.requestFocus();
						showToast(R.string.linkman_proving_name, mContext);
					} else if (!StringUtil.checkMobilePhone(mContext, mPhoneEdit.getText().toString())) {
						mPhoneEdit.requestFocus();
					} else if (Pattern
							.compile("^\\w{0}$|^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")
							.matcher(mEmailEdit.getText().toString()).matches() == false) {
						showToast(R.string.linkman_proving_email, mContext);
						mEmailEdit.requestFocus();
					} else if (mCodingEdit.getText().toString() != null
							&& mCodingEdit.getText().toString().length() != 0) {
						if (mCodingEdit.getText().toString().length() < 3) {
							showToast(R.string.linkman_proving_coding, mContext);
							mCodingEdit.requestFocus();
						} else {
							if (mCodingEdit.getText().toString().charAt(0) == '0') {
								mCodingEdit.requestFocus();
								showToast(R.string.add_linkman_coding_type_error, mContext);
							} else if (mCodingEdit.getText().toString().charAt(0) == '1') {
								mCodingEdit.requestFocus();
								showToast(R.string.add_linkman_coding_type_error, mContext);
							} else if (mCodingEdit.getText().toString().charAt(0) == '2') {
								mCodingEdit.requestFocus();
								showToast(R.string.add_linkman_coding_type_error, mContext);
							} else if (mCodingEdit.getText().toString().charAt(0) == '9') {
								mCodingEdit.requestFocus();
								showToast(R.string.add_linkman_coding_type_error, mContext);
							} else {
								mAddLinkmanTask = new AddLinkmanTask();
								mAddLinkmanTask.execute();
							}
						}
					} else {
						// An empty code field skips the code checks and saves directly.
						mAddLinkmanTask = new AddLinkmanTask();
						mAddLinkmanTask.execute();
					}
				} else {
					if (mNameEdit.getText().toString() != null && mNameEdit.getText().toString().length() != 0) {
						if (mPhoneEdit.getText().toString() != null && mPhoneEdit.getText().toString().length() != 0) {
							if (mPositionEdit.getText().toString() != null
									&& mPositionEdit.getText().toString().length() != 0) {

							} else {
								mPositionEdit.requestFocus();
								showToast(R.string.not_linkman_position, mContext);
							}
						} else {
							mPhoneEdit.requestFocus();
							showToast(R.string.not_linkman_phone, mContext);
						}
					} else {
						mNameEdit.requestFocus();
						showToast(R.string.not_linkman_name, mContext);
					}
				}
			} else if (v == mBackButton) {
				finish();
			}
		}
	};

	/**
	 * Extras are read before initView and initData because initData uses mCustomer and the same
	 * intent.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = AddLinkmanActivity.this;
		Intent intent = getIntent();
		mCustomer = intent.getStringExtra("clientName");
		companyId = intent.getStringExtra("clientId");
		type = intent.getIntExtra("type", 0);
		initView();
		initData();
	};

	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "\u65b0\u589e\u8054\u7cfb\u4eba\u9875\u9762(1-1-3-3)");
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.group_members_head);
		// setUIType selects one of three title-bar themes, restyling the bar, title and both
		// buttons; any other value keeps the layout's defaults.
		switch (setUIType()) {
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);
			mTitle.setTextColor(getResources().getColor(R.color.white));
			mBackButton.setBackgroundResource(R.drawable.fanhui_btn);
			mBackButton.setTextColor(getResources().getColor(R.color.white));
			mSucceedButton.setBackgroundResource(R.drawable.title_btn);
			mSucceedButton.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			titleRl.setBackgroundResource(R.drawable.top_white);
			mTitle.setTextColor(getResources().getColor(R.color.black));
			mBackButton.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBackButton.setTextColor(getResources().getColor(R.color.black));
			mSucceedButton.setBackgroundResource(R.drawable.title_btn_white);
			mSucceedButton.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			titleRl.setBackgroundResource(R.drawable.top_blue);
			mTitle.setTextColor(getResources().getColor(R.color.white));
			mBackButton.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBackButton.setTextColor(getResources().getColor(R.color.white));
			mSucceedButton.setBackgroundResource(R.drawable.title_btn_blue);
			mSucceedButton.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	/**
	 * Drops the cached groups, hides the keyboard and cancels a running group load before the page
	 * leaves the foreground.
	 */
	@Override
	protected void onPause() {
		Mofang.onPause(this);
		if (CommonUtil.isNotEmpty(list)) {
			list.clear();
		}
		hideSoft();
		cancelTask();
		super.onPause();
	}

	/**
	 * Runs only after a successful save: it syncs clients in the background, then sets RESULT_OK
	 * with the save result and finishes the page.
	 */
	private class SynClientsTask extends AsyncTask<Void, Void, Void>
	{
		Boolean mBackResult;
		public SynClientsTask(Boolean backResult)
		{
			mBackResult=backResult;
		}

		protected void onPreExecute()
		{

		}

		protected Void doInBackground(Void... params)
		{
			// 同步联系人
			mEngine.synClients();
			return null;
		}

		protected void onPostExecute(Void result)
		{
			Intent intent = new Intent();
			// Type 1 callers also get the entered name, an empty linkmanId and the company id;
			// Long.parseLong requires companyId to hold a numeric string at this point.
			if (type == 1)
			{
				intent.putExtra("result", mBackResult.booleanValue());
				intent.putExtra("linkmanName", mNameEdit.getText().toString());
				intent.putExtra("linkmanId", "");
				intent.putExtra("clientId", Long.parseLong(companyId));
				setResult(RESULT_OK, intent);
			}
			else
			{
				intent.putExtra("result", mBackResult.booleanValue());
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	/**
	 * The company row gets its listener in initData, because whether it is clickable depends on
	 * mCustomer.
	 */
	private void initView() {
		setContentView(R.layout.add_linkman);
		mContext = AddLinkmanActivity.this;
		mBackButton = (Button) findViewById(R.id.group_members_back);
		mSucceedButton = (Button) findViewById(R.id.group_members_add);
		mInformationText = (TextView) findViewById(R.id.linkman_inofrmation_text);
		mNameText = (TextView) findViewById(R.id.linkman_name);
		mPhoneText = (TextView) findViewById(R.id.linkman_phone);
		mPositionText = (TextView) findViewById(R.id.linkman_position);
		mInformationBtn = (LinearLayout) findViewById(R.id.linkman_information_btn);
		mInformationContent = (LinearLayout) findViewById(R.id.linkman_information_content);
		mInformationImg = (ImageView) findViewById(R.id.linkman_img);
		mCompanySelect = (LinearLayout) findViewById(R.id.linkman_company_select);
		mPartitionSelect = (LinearLayout) findViewById(R.id.linkman_people_partition_select);
		mCompanyText = (TextView) findViewById(R.id.linkman_company_text);
		mPartitionText = (TextView) findViewById(R.id.linkman_people_partition_text);
		mNameEdit = (EditText) findViewById(R.id.linkman_name_edit);
		mPhoneEdit = (EditText) findViewById(R.id.linkman_phone_edit);
		mPositionEdit = (EditText) findViewById(R.id.linkman_position_edit);
		mCodingEdit = (EditText) findViewById(R.id.linkman_coding_edit);
		mCallEdit = (EditText) findViewById(R.id.linkman_call_edit);
		mEmailEdit = (EditText) findViewById(R.id.linkman_email_edit);
		mFaxEdit = (EditText) findViewById(R.id.linkman_fax_edit);
		mDeptEdit = (EditText) findViewById(R.id.linkman_dept_edit);
		mTitle = (TextView) findViewById(R.id.group_members_title_name);
		mInformationImg.setOnClickListener(click);

		mBackButton.setOnClickListener(click);
		mSucceedButton.setOnClickListener(click);
		mPartitionSelect.setOnClickListener(click);
	}

	private void initData() {
		// Prefixes the section label with a red asterisk rendered by Html.fromHtml.
		String str = "(<font color='red'>*</font>" + getString(R.string.linkman_information_two);
		mInformationText.setText(Html.fromHtml(str));
		// A company name from the caller is shown and its row's listener is removed; without one,
		// the row opens ChangeCompanyActivity.
		if (mCustomer != null && mCustomer.length() > 0) {
			mCompanyText.setText(mCustomer);
			mCompanySelect.setOnClickListener(null);
		} else {
			mCompanySelect.setOnClickListener(click);
		}

		Intent intent = getIntent();
		// page_tag 1 means edit mode: the title changes, clientId is kept so the save sends it,
		// and the stored data is loaded into the form.
		if (intent.getIntExtra("page_tag", 0) == 1) {
			mTitle.setText(R.string.crm_update_linkman_title);
			clientId = intent.getLongExtra("client_id", 0);
			long employeeId = intent.getLongExtra("employeeId", 0);
			loadClientInfoData(clientId, employeeId);
		}
	}

	/**
	 * The isRunning guard stops repeated taps from starting a second concurrent group load.
	 */
	private void getLinkmanCatages() {
		if (!isRunning(mLoadPartitionDataTask)) {
			mLoadPartitionDataTask = new LoadPartitionDataTask();
			mLoadPartitionDataTask.execute();
		}
	}

	// 隐藏键盘
	private void hideSoft() {
		hideSoftKeyWord(mNameEdit);
		hideSoftKeyWord(mPhoneEdit);
		hideSoftKeyWord(mPositionEdit);
		hideSoftKeyWord(mCodingEdit);
		hideSoftKeyWord(mCallEdit);
		hideSoftKeyWord(mEmailEdit);
		hideSoftKeyWord(mFaxEdit);
		hideSoftKeyWord(mDeptEdit);
	}

	// 选择客户公司回传
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The choice is read from the engine's shared client-company data, not from the returned
		// intent, and resultCode is ignored; the text and id change only when the stored name is
		// non-empty.
		if (requestCode == REQUESTCODE) {
			if (mEngine.getClientCompanyData() != null) {
				if (mEngine.getClientCompanyData().getCusName() != null
						&& mEngine.getClientCompanyData().getCusName().length() != 0) {
					mCompanyText.setText(mEngine.getClientCompanyData().getCusName());
					companyId = mEngine.getClientCompanyData().getCusId() + "";
				}
			}
		}
	};

	// 获取联系人分组列表
	private class LoadPartitionDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The progress dialog appears only when the groups must actually be fetched, not when the
		 * cache is used.
		 */
		@Override
		protected void onPreExecute() {
			if (CommonUtil.isEmpty(list)) {
				showProgressDialog(R.string.loading, mContext, mLoadPartitionDataTask, false);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			TalkEngine talkEngine = TalkEngine.getInstance(mContext);
			try {
				// Network timeouts and connection failures are printed and swallowed, leaving the
				// list empty or null, which onPostExecute reports as no groups.
				if (CommonUtil.isEmpty(list)) {
					list = talkEngine.getLinkmanType();
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			super.onPostExecute(result);
			// Neither the dialog nor the empty-groups message is shown unless checkLoginState
			// returns true.
			if (checkLoginState()) {
				if (list == null || list.size() == 0) {
					new AlertDialog.Builder(mContext).setTitle(getString(R.string.nolinkman_catages))
							.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					return;
				}

				// A copy keeps group ids available to the OK handler even if onPause clears list
				// while the dialog is open.
				final List<LinkmanType> groups = new ArrayList<LinkmanType>(list);
				mItems = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					mItems[i] = list.get(i).getGroupName();
				}
				if (mItems == null || mItems.length == 0) {
					new AlertDialog.Builder(mContext).setTitle(getString(R.string.nolinkman_catages))
							.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					// Row taps only update position; OK shows the name and stores that group's id,
					// while Cancel restores the placeholder and resets position to -1.
					new AlertDialog.Builder(mContext).setTitle(R.string.linkman_select)
							.setSingleChoiceItems(mItems, position, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									position = which;
								}
							}).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									if (position >= 0) {
										mPartitionText.setText(mItems[position]);
										partitionId = groups.get(position).getGroupId();
									} else {
										mPartitionText.setText(R.string.linkman_select);
									}
								}
							}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											mPartitionText.setText(getString(R.string.linkman_select));
											position = -1;
										}
									}).show();
				}
			}
		}
	}

	// 关闭页面时 关闭访问数据的AsyncTask
	private void cancelTask() {
		// Only the group load is cancelled; a running save, sync or client-info load continues.
		if (mLoadPartitionDataTask != null && mLoadPartitionDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadPartitionDataTask.cancel(true);
			mLoadPartitionDataTask = null;
		}
	}

	private void loadClientInfoData(long clientId, long employeeId) {
		if (!isRunning(mLoadClientInfoDataTask)) {
			mLoadClientInfoDataTask = new LoadClientInfoDataTask();
			mLoadClientInfoDataTask.execute(clientId, employeeId);
		}
	}

	/**
	 * Takes clientId then employeeId as parameters; a null result leaves the form empty.
	 */
	private class LoadClientInfoDataTask extends AsyncTask<Long, Void, ClientInfo> {
		@Override
		protected ClientInfo doInBackground(Long... params) {
			return mEngine.getClientInfo(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ClientInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				initUpdateData(result);
			}
		}
	}

	/**
	 * Shows the details section and fills every field from the stored record; the group is applied
	 * only when its id is positive, otherwise the placeholder stays and the save sends an empty
	 * partitionId.
	 */
	private void initUpdateData(ClientInfo clientInfo) {
		mInformationContent.setVisibility(View.VISIBLE);
		mInformationImg.setVisibility(View.GONE);
		mNameEdit.setText(clientInfo.getName());
		mPhoneEdit.setText(clientInfo.getMainNumber());
		mPositionEdit.setText(clientInfo.getStation());
		mCompanyText.setText(clientInfo.getCusName());
		mCodingEdit.setText(clientInfo.getClientCode());
		mCallEdit.setText(clientInfo.getNickName());
		mEmailEdit.setText(clientInfo.getEmail());
		mFaxEdit.setText(clientInfo.getFax());
		mDeptEdit.setText(clientInfo.getDepartMent());
		if (clientInfo.getGroupId() > 0) {
			mPartitionText.setText(clientInfo.getGroupName());
			partitionId = String.valueOf(clientInfo.getGroupId());
		}
	}

	/**
	 * 添加联系人保存信息
	 */
	class AddLinkmanTask extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {
			showProgressDialog(R.string.create_linkman_ing, mContext, this, true);
		}

		protected Boolean doInBackground(Void... params) {
			// The phone is normalised with StringUtil.getNumber2Save before it is sent as
			// clientFirstCall.
			String phone = StringUtil.getNumber2Save(mPhoneEdit.getText().toString());
			Map<String, String> mData = new HashMap<String, String>();
			mData.put("clientId", clientId == 0 ? "" : clientId + "");
			mData.put("clientName", mNameEdit.getText().toString());
			mData.put("clientFirstCall", phone);
			mData.put("clientStation", mPositionEdit.getText().toString());
			mData.put("clientCode", mCodingEdit.getText().toString());
			// Placeholder text means no company was chosen, so both cusName and cusId are sent as
			// empty strings.
			if (mCompanyText.getText().toString().equals(getString(R.string.linkman_select))) {
				mData.put("cusName", "");
				mData.put("cusId", "");
			} else {
				mData.put("cusName", mCompanyText.getText().toString());
				mData.put("cusId", companyId);
			}

			mData.put("clientNickName", mCallEdit.getText().toString());
			mData.put("clientEmail", mEmailEdit.getText().toString());
			mData.put("clientFax", mFaxEdit.getText().toString());
			mData.put("clientDeptName", mDeptEdit.getText().toString());
			// The decision rests on the displayed text, so after Cancel an empty partitionId is
			// sent even if the field still holds an earlier id.
			if (mPartitionText.getText().toString().equals(getString(R.string.linkman_select))) {
				mData.put("partitionId", "");
			} else {
				mData.put("partitionId", partitionId);
			}
			TalkEngine mEngine = TalkEngine.getInstance(mContext);
			return mEngine.saveLinkman(mData);
		}

		/**
		 * On success the page finishes through SynClientsTask; on failure it sets RESULT_OK with a
		 * false result, stays open and reports the "cause" value read from preferences opened with
		 * Constants.markId and "config".
		 */
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();
			if (result) {
				mSynClientsTask = new SynClientsTask(result);
				mSynClientsTask.execute();
			} else {
				Intent intent = new Intent();
				PreferencesUtil mPreferences = PreferencesUtil.getInstance(mContext);
				mPreferences.openXML(Constants.markId, "config");
				if (type == 1) {
					intent.putExtra("result", result.booleanValue());
					setResult(RESULT_OK, intent);
					if (result) {
						finish();
					} else {
						String strONG = getString(R.string.add_linkman_failed);
						// With no stored cause, the toast shows the failure text up to its first
						// full-width comma; otherwise it shows the whole text followed by the
						// cause.
						if (mPreferences.getString("cause", "").length() < 1) {
							showToast(strONG.substring(0, strONG.indexOf("，")), mContext);
						} else {
							showToast(
									strONG
											+ mPreferences.getString("cause",
													getString(R.string.save_work_report_failed)), mContext);
						}
					}
				} else {
					intent.putExtra("result", result.booleanValue());
					setResult(RESULT_OK, intent);
					if (result) {
						finish();
					} else {
						String strONG = getString(R.string.add_linkman_failed);
						if (mPreferences.getString("cause", "").length() < 1) {
							showToast(strONG.substring(0, strONG.indexOf("，")), mContext);
						} else {
							showToast(
									strONG
											+ mPreferences.getString("cause",
													getString(R.string.save_work_report_failed)), mContext);
						}
					}
				}
			}
		}
	}
}
