/*
 * Lets the user edit a contact scanned from a business card before it is saved. The form holds a
 * name plus up to three values each for position, phone, email, fax, company name, company address
 * and company URL, shown as editable rows. Each field keeps a row counter, a LinearLayout of rows
 * and an ArrayList of strings, which getView keeps in step with the rows' text. The finish handler
 * validates those lists, copies them into a VCardBean and saves it in the background; a successful
 * save starts a company sync, after which a dialog offers four follow-ups that each run a client
 * sync, open a screen and finish this activity. initView must run before initData, because addDate
 * fills rows that need the lists and the field labels.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.VCardBean;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanLinkmanActivity extends BaseActivity {

	/**
	 * The first four buttons are assigned only when the post-save dialog is built and are null
	 * until then; click compares them to the clicked view by identity.
	 */
	private Button mCloseBtn;
	private Button mContinueBtn;
	private Button mSaleBtn;
	private Button mSignBtn;
	private Button mBackBtn;
	private Button mFinishBtn;
	private ImageButton mImgBtn;
	private TextView mTitle;
	private View mView;
	/**
	 * Index of the list slot that the row being edited maps to. It is shared by every row of every
	 * field and is recomputed from the row's text before each edit.
	 */
	private int mNum;
	private EditText mNameEdit;
	private LinearLayout mPostView;
	private LinearLayout mPhoneView;
	private LinearLayout mEmailView;
	private LinearLayout mFaxView;
	private LinearLayout mBNameView;
	private LinearLayout mBAddressView;
	private LinearLayout mBUrlView;
	private ImageView mPostAddBtn;
	private ImageView mPhoneAddBtn;
	private ImageView mEmailAddBtn;
	private ImageView mFaxAddBtn;
	private ImageView mBNameAddBtn;
	private ImageView mBAddressAddBtn;
	private ImageView mBUrlAddBtn;
	/**
	 * Row counts per field, each capped at 3. Each count is also the insert index for the next row
	 * in both its layout and its list, so it must always equal that list's size.
	 */
	private int mPostNum = 0;
	private int mPhoneNum = 0;
	private int mEmailNum = 0;
	private int mFaxNum = 0;
	private int mBNameNum = 0;
	private int mBAddressNum = 0;
	private int mBUrlNum = 0;
	/**
	 * One list per field, holding the current text of each row in row order; blank rows are kept
	 * as empty strings.
	 */
	private ArrayList<String> mPostList;
	private ArrayList<String> mPhoneList;
	private ArrayList<String> mEmailList;
	private ArrayList<String> mFaxList;
	private ArrayList<String> mBNameList;
	private ArrayList<String> mBAddressList;
	private ArrayList<String> mBUrlList;
	/**
	 * The activity itself, set in initView; several calls cast it back to ScanLinkmanActivity.
	 */
	private Context mContext;
	/**
	 * Starts as the scanned card taken from mEngine and is replaced by a new bean built from the
	 * lists when the user presses finish.
	 */
	private VCardBean mVCardBean;
	/**
	 * Field labels indexed by the type codes used throughout: 0 position, 1 phone, 2 email, 3 fax,
	 * 4 company name, 5 company address, 6 company URL.
	 */
	private String[] mTypeItems;
	/**
	 * Field chosen in a row's change-field dialog; -1 when no choice is pending.
	 */
	private int mTypePosition = -1;
	/**
	 * Created once in initView and reused as the follow-up choice dialog after a successful save.
	 */
	private AlertDialog mDialog;
	private SaveCardTask mSaveCardTask;
	private SynClientsCompanyTask mSynClientsCompanyTask;
	private SynClientsTask mSynClientsTask;
	/**
	 * Read from preferences after a successful save and passed to AddSaleActivity when the
	 * new-sale follow-up is chosen.
	 */
	private String clientId;
	private String linkmanId;

	/**
	 * One listener serves the title buttons, the seven add buttons and the four follow-up buttons
	 * in the post-save dialog.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				finish();
			} else if (v == mFinishBtn) {
				Mofang.onEvent((ScanLinkmanActivity)mContext, "done(1-6-1)");
				if (mNameEdit.getText().toString() == null || mNameEdit.getText().toString().length() < 1) {
					showToast(R.string.scan_edit_linkman_name_null, mContext);
				} else if(!Pattern.compile("^[\u4e00-\u9fa5A-Za-z0-9 ]+$").matcher(mNameEdit.getText().toString()).matches()) {
					showToast(R.string.linkman_proving_name, mContext);
				} else if (mPostList == null || mPostList.size() < 1) {
					showToast(R.string.scan_edit_linkman_post_null, mContext);
				} else if (mPhoneList == null || mPhoneList.size() < 1) {
					showToast(R.string.scan_edit_linkman_phone_null, mContext);
				} else if (mBNameList == null || mBNameList.size() < 1) {
					showToast(R.string.scan_edit_linkman_bussiness_name_null, mContext);
				} else {
					// Phone, email and fax values are checked in row order. The first bad value is
					// named in the toast by replacing every "00" in the message template with it,
					// and nothing is saved.
					for (int i = 0; i < mPhoneList.size(); i++) {
						if (!StringUtil.checkMobilePhone(mPhoneList.get(i))) {
							String content = getResources().getString(R.string.sacn_edit_linkman_phone_not_can);
							showToast(content.replace("00", mPhoneList.get(i)), mContext);
							return;
						}
					}
					for (int i = 0; i < mEmailList.size(); i++) {
						if (!Pattern.compile("^\\w{0}$|^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$").matcher(mEmailList.get(i)).matches()) {
							String content = getResources().getString(R.string.sacn_edit_linkman_email_not_can);
							showToast(content.replace("00", mEmailList.get(i)), mContext);
							return;
						}
					}
					// Fax values go through the same StringUtil.checkMobilePhone check as phone
					// numbers.
					for (int i = 0; i < mFaxList.size(); i++) {
						if (!StringUtil.checkMobilePhone(mFaxList.get(i))) {
							String content = getResources().getString(R.string.sacn_edit_linkman_fax_not_can);
							showToast(content.replace("00", mFaxList.get(i)), mContext);
							return;
						}
					}
					// A new bean replaces the scanned one, so only the values copied here are
					// kept, and scanned values beyond a field's third row are not carried over.
					mVCardBean = new VCardBean();
					mVCardBean.setName(mNameEdit.getText().toString());
					mVCardBean.setPosition(mPostList);
					mVCardBean.setNumber(mPhoneList);
					mVCardBean.setEmail(mEmailList);
					mVCardBean.setFax(mFaxList);
					mVCardBean.setCompanyName(mBNameList);
					mVCardBean.setCompanyAddress(mBAddressList);
					mVCardBean.setCompanyUrl(mBUrlList);
					// The bean is built before this check. With two or more company names, the
					// user sees the one-name message and nothing is saved until extra rows are
					// removed and finish is pressed again.
					if (mBNameList.size() > 1) {
						new AlertDialog.Builder(mContext).setMessage(R.string.sacn_edit_linkman_bussiness_name_only_one)
							.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}
							}).show();
						return;
					} else {
						saveCardTask();
					}
				}
			} else if (v == mPostAddBtn) {
				// getView appends an empty value to the list at index mPostNum, the row goes into
				// the layout at that same index, and only then is the counter raised. With two
				// rows, the new row and its list entry land at index 2 and the count becomes 3, so
				// the next click shows the full toast.
				if (mPostNum < 3) {
					mView = new View(mContext);
					mView = getView(0, "", mPostView);
					mPostView.addView(mView, mPostNum);
					mPostNum++;
				} else {
					String title = getString(R.string.scan_edit_linkman_post);
					String complete = title + getString(R.string.sacn_edit_linkman_three_full);
					showToast(complete, mContext);
				}
			} else if (v == mPhoneAddBtn) {
				// The phone, email, fax, company name, address and URL buttons below repeat this
				// pattern with type codes 1 to 6; each stops at three rows and names its own field
				// in the toast.
				if (mPhoneNum < 3) {
					mView = new View(mContext);
					mView = getView(1, "", mPhoneView);
					mPhoneView.addView(mView, mPhoneNum);
					mPhoneNum++;
				} else {
					String title = getString(R.string.scan_edit_linkman_phone);
					String complete = title + getString(R.string.sacn_edit_linkman_three_full);
					showToast(complete, mContext);
				}
			} else if (v == mEmailAddBtn) {
				if (mEmailNum < 3) {
					mView = new View(mContext);
					mView = getView(2, "", mEmailView);
					mEmailView.addView(mView, mEmailNum);
					mEmailNum++;
				} else {
					String title = getString(R.string.scan_edit_linkman_email);
					String complete = title + getString(R.string.sacn_edit_linkman_three_full);
					showToast(complete, mContext);
				}
			} else if (v == mFaxAddBtn) {
				if (mFaxNum < 3) {
					mView = new View(mContext);
					mView = getView(3, "", mFaxView);
					mFaxView.addView(mView, mFaxNum);
					mFaxNum++;
				} else {
					String title = getString(R.string.scan_edit_linkman_fax);
					String complete = title + getString(R.string.sacn_edit_linkman_three_full);
					showToast(complete, mContext);
				}
			} else if (v == mBNameAddBtn) {
				if (mBNameNum < 3) {
					mView = new View(mContext);
					mView = getView(4, "", mBNameView);
					mBNameView.addView(mView, mBNameNum);
					mBNameNum++;
				} else {
					String title = getString(R.string.scan_edit_linkman_business_name);
					String complete = title + getString(R.string.sacn_edit_linkman_three_full);
					showToast(complete, mContext);
				}
			} else if (v == mBAddressAddBtn) {
				if (mBAddressNum < 3) {
					mView = new View(mContext);
					mView = getView(5, "", mBAddressView);
					mBAddressView.addView(mView, mBAddressNum);
					mBAddressNum++;
				} else {
					String title = getString(R.string.scan_edit_linkman_business_address);
					String complete = title + getString(R.string.sacn_edit_linkman_three_full);
					showToast(complete, mContext);
				}
			} else if (v == mBUrlAddBtn) {
				if (mBUrlNum < 3) {
					mView = new View(mContext);
					mView = getView(6, "", mBUrlView);
					mBUrlView.addView(mView, mBUrlNum);
					mBUrlNum++;
				} else {
					String title = getString(R.string.scan_edit_linkman_business_url);
					String complete = title + getString(R.string.sacn_edit_linkman_three_full);
					showToast(complete, mContext);
				}
			} else if (v == mContinueBtn) {
				// Each follow-up passes a code to synClientsTask that picks the screen opened
				// after the client sync: 1 CRMActivity with the scan flag, 2 AddSaleActivity, 3
				// CRMActivity with the check flag, 4 CRMActivity with no extra. Each then
				// dismisses the dialog.
				Mofang.onEvent((ScanLinkmanActivity)mContext, "Continue_to_scan(1-6-1)");
				synClientsTask(1);
				mDialog.dismiss();
			} else if (v == mSaleBtn) {
				Mofang.onEvent((ScanLinkmanActivity)mContext, "add_opp(1-6-1)");
				// Only the from-card flag is set on mEngine here; the sale screen receives the
				// names and ids through its intent instead.
				mEngine.setFromCard(true);
				synClientsTask(2);
				mDialog.dismiss();
			} else if (v == mSignBtn) {
				Mofang.onEvent((ScanLinkmanActivity)mContext, "check_in(1-6-1)");
				// The check-in and close paths hand the saved bean to mEngine before syncing.
				mEngine.setVCardBean(mVCardBean);
				mEngine.setFromCardForSignIn(true);
				synClientsTask(3);
				mDialog.dismiss();
			} else if (v == mCloseBtn) {
				Mofang.onEvent((ScanLinkmanActivity)mContext, "close(1-6-1)");
				mEngine.setFromCard(true);
				mEngine.setVCardBean(mVCardBean);
				synClientsTask(4);
				mDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initData calls addDate, which reads the bean and fills the lists that initView creates,
		// so the order of these two calls matters.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "名片编辑(1-2)");
		setUI(mContext);
		// setUIType picks one of three title styles; any other value leaves the inflated colours
		// unchanged.
		switch (setUIType()) {
		case 0:
			mTitle.setTextColor(getResources().getColor(R.color.white));
			mFinishBtn.setBackgroundResource(R.drawable.title_btn);
			mFinishBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mTitle.setTextColor(getResources().getColor(R.color.black));
			mFinishBtn.setBackgroundResource(R.drawable.title_btn_white);
			mFinishBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mTitle.setTextColor(getResources().getColor(R.color.white));
			mFinishBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mFinishBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled first, so their onPostExecute does not show dialogs or start
		// screens after the activity is gone.
		cancelTask();
		super.onDestroy();
	}

	private void initView() {
		setContentView(R.layout.scan_edit_linkman);
		mContext = this;
		// The scanned card comes from mEngine; when it is null, addDate leaves the form empty.
		mVCardBean = mEngine.getVCardBean();
		mDialog = new AlertDialog.Builder(mContext).create();
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mImgBtn = (ImageButton) findViewById(R.id.down_btn);
		mTitle = (TextView) findViewById(R.id.chat_name);
		mFinishBtn = (Button) findViewById(R.id.attendance_btn);
		// The shared title bar's right button becomes the finish button, and its image button is
		// hidden.
		mFinishBtn.setVisibility(View.VISIBLE);
		mImgBtn.setVisibility(View.GONE);
		mNameEdit = (EditText) findViewById(R.id.scan_edit_linkman_name_edit);
		mPostAddBtn = (ImageView) findViewById(R.id.scan_edit_linkman_post_add);
		mPhoneAddBtn = (ImageView) findViewById(R.id.scan_edit_linkman_phone_add);
		mEmailAddBtn = (ImageView) findViewById(R.id.scan_edit_linkman_email_add);
		mFaxAddBtn = (ImageView) findViewById(R.id.scan_edit_linkman_fax_add);
		mBNameAddBtn = (ImageView) findViewById(R.id.scan_edit_linkman_business_name_add);
		mBAddressAddBtn = (ImageView) findViewById(R.id.scan_edit_linkman_business_address_add);
		mBUrlAddBtn = (ImageView) findViewById(R.id.scan_edit_linkman_business_url_add);
		mPostView = (LinearLayout) findViewById(R.id.scan_edit_linkman_post_view);
		mPhoneView = (LinearLayout) findViewById(R.id.scan_edit_linkman_phone_view);
		mEmailView = (LinearLayout) findViewById(R.id.scan_edit_linkman_email_view);
		mFaxView = (LinearLayout) findViewById(R.id.scan_edit_linkman_fax_view);
		mBNameView = (LinearLayout) findViewById(R.id.scan_edit_linkman_business_name_view);
		mBAddressView = (LinearLayout) findViewById(R.id.scan_edit_linkman_business_address_view);
		mBUrlView = (LinearLayout) findViewById(R.id.scan_edit_linkman_business_url_view);
		mPostList = new ArrayList<String>();
		mPhoneList = new ArrayList<String>();
		mEmailList = new ArrayList<String>();
		mFaxList = new ArrayList<String>();
		mBNameList = new ArrayList<String>();
		mBAddressList = new ArrayList<String>();
		mBUrlList = new ArrayList<String>();
	}

	private void initData() {
		mTitle.setText(R.string.scan_edit_linkman_title);
		mFinishBtn.setText(R.string.user_info_complete);
		mBackBtn.setOnClickListener(click);
		mFinishBtn.setOnClickListener(click);
		mPostAddBtn.setOnClickListener(click);
		mPhoneAddBtn.setOnClickListener(click);
		mEmailAddBtn.setOnClickListener(click);
		mFaxAddBtn.setOnClickListener(click);
		mBNameAddBtn.setOnClickListener(click);
		mBAddressAddBtn.setOnClickListener(click);
		mBUrlAddBtn.setOnClickListener(click);
		// The order must match the type codes passed to getView, which labels each row from this
		// array. The array must be filled before addDate creates any rows.
		mTypeItems = new String[7];
		mTypeItems[0] = mContext.getResources().getString(R.string.scan_edit_linkman_post);
		mTypeItems[1] = mContext.getResources().getString(R.string.scan_edit_linkman_telephone);
		mTypeItems[2] = mContext.getResources().getString(R.string.scan_edit_linkman_email);
		mTypeItems[3] = mContext.getResources().getString(R.string.scan_edit_linkman_fax);
		mTypeItems[4] = mContext.getResources().getString(R.string.scan_edit_linkman_business_name);
		mTypeItems[5] = mContext.getResources().getString(R.string.scan_edit_linkman_business_address);
		mTypeItems[6] = mContext.getResources().getString(R.string.scan_edit_linkman_business_url);
		addDate();
	}

	private void addDate() {
		if (mVCardBean != null) {
			if (mVCardBean.getName() != null && mVCardBean.getName().length() > 0) {
				// A scanned name that fails the allowed-character check has every character from
				// the class below replaced by a space and is then trimmed, so "Sales*Dept!"
				// becomes "Sales Dept". Characters in neither set, such as an underscore, stay in
				// place, so the finish check can still reject the name.
				if(!Pattern.compile("^[\u4e00-\u9fa5A-Za-z0-9 ]+$").matcher(mVCardBean.getName()).matches()){
					// Replace special characters in the scanned name with spaces
					String  regEx="[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";  
					Pattern p = Pattern.compile(regEx);  
			        Matcher m = p.matcher(mVCardBean.getName());
					mNameEdit.setText(m.replaceAll(" ").trim().toString());
				}else{
					mNameEdit.setText(mVCardBean.getName());
				}
			}
			
			// Scanned values become rows in order until the field holds three, so a card with four
			// positions shows only the first three. Every field below uses the same cap.
			if (mVCardBean.getPosition() != null && mVCardBean.getPosition().size() > 0) {
				for (int i = 0; i < mVCardBean.getPosition().size(); i++) {
					if( mPostNum> 2){
						break;
					}
					mView = new View(mContext);
					mView = getView(0, mVCardBean.getPosition().get(i), mPostView);
					mPostView.addView(mView, mPostNum);
					mPostNum++;
				}
			}
			if (mVCardBean.getNumber() != null && mVCardBean.getNumber().size() > 0) {
				for (int i = 0; i < mVCardBean.getNumber().size(); i++) {
					if(mPhoneNum>2){
						break;
					}
					mView = new View(mContext);
					mView = getView(1, mVCardBean.getNumber().get(i),
									mPhoneView);
					mPhoneView.addView(mView, mPhoneNum);
					mPhoneNum++;
				}
			}
			if (mVCardBean.getEmail() != null && mVCardBean.getEmail().size() > 0) {
				for (int i = 0; i < mVCardBean.getEmail().size(); i++) {
					if(mEmailNum>2){
						break;
					}
					mView = new View(mContext);
					mView = getView(2, mVCardBean.getEmail().get(i),
							mEmailView);
					mEmailView.addView(mView, mEmailNum);
					mEmailNum++;
				}
			}
			if (mVCardBean.getFax() != null && mVCardBean.getFax().size() > 0) {
				for (int i = 0; i < mVCardBean.getFax().size(); i++) {
					if( mFaxNum>2){
						break;
					}
					mView = new View(mContext);
					mView = getView(3, mVCardBean.getFax().get(i), mFaxView);
					mFaxView.addView(mView, mFaxNum);
					mFaxNum++;
				}
			}
			if (mVCardBean.getCompanyName() != null && mVCardBean.getCompanyName().size() > 0) {
				for (int i = 0; i < mVCardBean.getCompanyName().size(); i++) {
					if(mBNameNum>2){
						break;
					}
					mView = new View(mContext);
					mView = getView(4, mVCardBean.getCompanyName().get(i),
									mBNameView);
					mBNameView.addView(mView, mBNameNum);
					mBNameNum++;
				}
			}
			if (mVCardBean.getCompanyAddress() != null && mVCardBean.getCompanyAddress().size() > 0) {
				for (int i = 0; i < mVCardBean.getCompanyAddress().size(); i++) {
					if(mBAddressNum>2){
						break;
					}
					mView = new View(mContext);
					mView = getView(5, mVCardBean.getCompanyAddress().get(i),
							mBAddressView);
					mBAddressView.addView(mView, mBAddressNum);
					mBAddressNum++;
				}
			}
			if (mVCardBean.getCompanyUrl() != null && mVCardBean.getCompanyUrl().size() > 0) {
				for (int i = 0; i < mVCardBean.getCompanyUrl().size(); i++) {
					if(mBUrlNum>2){
						break;
					}
					mView = new View(mContext);
					mView = getView(6, mVCardBean.getCompanyUrl().get(i),
							mBUrlView);
					mBUrlView.addView(mView, mBUrlNum);
					mBUrlNum++;
				}
			}
		}
	}

	/**
	 * Builds one editable row for the given field type and initial text, then wires its focus,
	 * text, change-field and delete handlers. It appends the text to that field's list at the
	 * index given by the field's current row count. The caller must add the returned row to view
	 * at that same index and then raise the counter, or rows and list slots drift apart; view is
	 * also the container the row later removes itself from.
	 */
	public View getView(final int type, String content, final LinearLayout view) {
		final LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scan_edit_linkman_item, null);
		final EditText mContentEdit = (EditText) linearLayout.findViewById(R.id.scan_edit_linkman_content_edit);
		// The 64-character limit applies to rows whose label equals the position label, which is
		// the position field.
		if(getResources().getString(R.string.scan_edit_linkman_post).equals(mTypeItems[type])){
			mContentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
		}
		
		// The text is set before the TextWatcher is attached, so filling in the initial value does
		// not trigger a list update; the list entry is added at the end of this method instead.
		mContentEdit.setText(content);
		// Phone and fax rows get the phone keypad, email rows the email variation and URL rows the
		// URI variation; the other fields keep the layout's input type.
		if (type == 1 || type == 3) {
			mContentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (type == 2) {
			mContentEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (type == 6) {
			mContentEdit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		}
		// On focus, mNum records which list slot this row edits by matching the row's current text
		// against the list. The loop has no break, so with duplicate values the last matching
		// index wins. mNum is shared by all rows and fields; each edit looks it up again.
		mContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					switch (type) {
					case 0:
						for (int i = 0; i < mPostList.size(); i++) {
							if (mPostList.get(i).equals(mContentEdit.getText().toString())) {
								mNum = i;
							}
						}
						break;
					case 1:
						for (int i = 0; i < mPhoneList.size(); i++) {
							if (mPhoneList.get(i).equals(mContentEdit.getText().toString())) {
								mNum = i;
							}
						}
						break;
					case 2:
						for (int i = 0; i < mEmailList.size(); i++) {
							if (mEmailList.get(i).equals(mContentEdit.getText().toString())) {
								mNum = i;
							}
						}
						break;
					case 3:
						for (int i = 0; i < mFaxList.size(); i++) {
							if (mFaxList.get(i).equals(mContentEdit.getText().toString())) {
								mNum = i;
							}
						}
						break;
					case 4:
						for (int i = 0; i < mBNameList.size(); i++) {
							if (mBNameList.get(i).equals(mContentEdit.getText().toString())) {
								mNum = i;
							}
						}
						break;
					case 5:
						for (int i = 0; i < mBAddressList.size(); i++) {
							if (mBAddressList.get(i).equals(mContentEdit.getText().toString())) {
								mNum = i;
							}
						}
						break;
					case 6:
						for (int i = 0; i < mBUrlList.size(); i++) {
							if (mBUrlList.get(i).equals(mContentEdit.getText().toString())) {
								mNum = i;
							}
						}
						break;
					}
				}
			}
		});
		// Every edit overwrites the slot chosen by mNum in this row's own list. mNum is looked up
		// again before each edit, as on focus, since rows may have been deleted or moved since.
		mContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// This runs while the text still holds its old value, so it finds the slot the old
				// value occupies. For example, with the list ["a","b"], editing row "b" to "bc"
				// sets mNum to 1, and afterTextChanged then writes "bc" at index 1. If the old
				// text matches no entry, mNum keeps its previous value.
				mContentEdit.getOnFocusChangeListener().onFocusChange(mContentEdit, true);
			}
			@Override
			public void afterTextChanged(Editable s) {
				switch (type) {
				case 0:
					// Removing and then adding at the same index keeps the list's size and order
					// unchanged.
					mPostList.remove(mNum);
					mPostList.add(mNum, s.toString());
					break;
				case 1:
					String phone = s.toString();
					mPhoneList.remove(mNum);
					mPhoneList.add(mNum, phone);
					break;
				case 2:
					mEmailList.remove(mNum);
					mEmailList.add(mNum, s.toString());
					break;
				case 3:
					String fax = s.toString();
					mFaxList.remove(mNum);
					mFaxList.add(mNum, fax);
					break;
				case 4:
					mBNameList.remove(mNum);
					mBNameList.add(mNum, s.toString());
					break;
				case 5:
					mBAddressList.remove(mNum);
					mBAddressList.add(mNum, s.toString());
					break;
				case 6:
					mBUrlList.remove(mNum);
					mBUrlList.add(mNum, s.toString());
					break;
				}
			}
		});
		final Button mTypeBtn = (Button) linearLayout.findViewById(R.id.scan_edit_linkman_type_btn);
		mTypeBtn.setText(mTypeItems[type]);

		// Lets the user move a row's value to another field. mTypePosition holds the choice made
		// in the list; it starts at the row's own type each time the dialog opens and is reset to
		// -1 on cancel.
		mTypeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view1) {
				// Preselects the row's own field, so pressing OK without choosing changes nothing.
				mTypePosition = type;
				new AlertDialog.Builder(mContext)
					.setTitle(R.string.linkman_select)
					.setSingleChoiceItems(mTypeItems, type,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									mTypePosition = which;
								}
							})
					.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The value is first copied as a new row into the chosen field; if
							// that field already has three rows, a toast is shown and the original
							// row stays. Only after the copy is the first matching entry removed
							// from the old field, its counter lowered and the row dropped. For
							// example, moving phone "123" to fax when there is one fax row gives
							// two fax rows and one fewer phone row.
							if (mTypePosition != type) {
								mView = new View(mContext);
								switch (mTypePosition) {
								case 0:
									if (mPostNum > 2) {
										String info = getString(R.string.scan_edit_linkman_post)+ getString(R.string.sacn_edit_linkman_three_full);
										showToast(info,mContext);
										return;
									}
									// As with the add buttons, getView appends the value to the
									// target list at the current count before the row is added and
									// counted.
									mView = getView(mTypePosition, mContentEdit.getText().toString(),mPostView);
									mPostView.addView(mView, mPostNum);
									mPostNum++;
									break;
								case 1:
									if (mPhoneNum > 2) {
										String info = getString(R.string.scan_edit_linkman_phone)+ getString(R.string.sacn_edit_linkman_three_full);
										showToast(info,mContext);
										return;
									}
									mView = getView(mTypePosition, mContentEdit.getText().toString(),mPhoneView);
									mPhoneView.addView(mView, mPhoneNum);
									mPhoneNum++;
									break;
								case 2:
									if (mEmailNum > 2) {
										String info = getString(R.string.scan_edit_linkman_email)+ getString(R.string.sacn_edit_linkman_three_full);
										showToast(info,mContext);
										return;
									}
									mView = getView(mTypePosition, mContentEdit.getText().toString(),mEmailView);
									mEmailView.addView(mView, mEmailNum);
									mEmailNum++;
									break;
								case 3:
									if (mFaxNum > 2) {
										String info = getString(R.string.scan_edit_linkman_fax)+ getString(R.string.sacn_edit_linkman_three_full);
										showToast(info,mContext);
										return;
									}
									mView = getView(mTypePosition, mContentEdit.getText().toString(),mFaxView);
									mFaxView.addView(mView, mFaxNum);
									mFaxNum++;
									break;
								case 4:
									if (mBNameNum > 2) {
										String info = getString(R.string.scan_edit_linkman_business_name)+ getString(R.string.sacn_edit_linkman_three_full);
										showToast(info,mContext);
										return;
									}
									mView = getView(mTypePosition, mContentEdit.getText().toString(),mBNameView);
									mBNameView.addView(mView, mBNameNum);
									mBNameNum++;
									break;
								case 5:
									if (mBAddressNum > 2) {
										String info = getString(R.string.scan_edit_linkman_business_address)+ getString(R.string.sacn_edit_linkman_three_full);
										showToast(info,mContext);
										return;
									}
									mView = getView(mTypePosition, mContentEdit.getText().toString(),mBAddressView);
									mBAddressView.addView(mView, mBAddressNum);
									mBAddressNum++;
									break;
								case 6:
									if (mBUrlNum > 2) {
										String info = getString(R.string.scan_edit_linkman_business_url)+ getString(R.string.sacn_edit_linkman_three_full);
										showToast(info,mContext);
										return;
									}
									mView = getView(mTypePosition, mContentEdit.getText().toString(),mBUrlView);
									mBUrlView.addView(mView, mBUrlNum);
									mBUrlNum++;
									break;
								}
								switch (type) {
								case 0:
									// Removing the first equal entry is enough, since equal
									// strings are interchangeable in the list.
									for (int i = 0; i < mPostList.size(); i++) {
										if (mPostList.get(i).equals(mContentEdit.getText().toString())) {
											mPostList.remove(i);
											mPostNum--;
											view.removeView(linearLayout);
											break;
										}
									}
									break;
								case 1:
									for (int i = 0; i < mPhoneList.size(); i++) {
										if (mPhoneList.get(i).equals(mContentEdit.getText().toString())) {
											mPhoneList.remove(i);
											mPhoneNum--;
											view.removeView(linearLayout);
											break;
										}
									}
									break;
								case 2:
									for (int i = 0; i < mEmailList.size(); i++) {
										if (mEmailList.get(i).equals(mContentEdit.getText().toString())) {
											mEmailList.remove(i);
											mEmailNum--;
											view.removeView(linearLayout);
											break;
										}
									}
									break;
								case 3:
									for (int i = 0; i < mFaxList.size(); i++) {
										if (mFaxList.get(i).equals(mContentEdit.getText().toString())) {
											mFaxList.remove(i);
											mFaxNum--;
											view.removeView(linearLayout);
											break;
										}
									}
									break;
								case 4:
									for (int i = 0; i < mBNameList.size(); i++) {
										if (mBNameList.get(i).equals(mContentEdit.getText().toString())) {
											mBNameList.remove(i);
											mBNameNum--;
											view.removeView(linearLayout);
											break;
										}
									}
									break;
								case 5:
									for (int i = 0; i < mBAddressList.size(); i++) {
										if (mBAddressList.get(i).equals(mContentEdit.getText().toString())) {
											mBAddressList.remove(i);
											mBAddressNum--;
											view.removeView(linearLayout);
											break;
										}
									}
									break;
								case 6:
									for (int i = 0; i < mBUrlList.size(); i++) {
										if (mBUrlList.get(i).equals(mContentEdit.getText().toString())) {
											mBUrlList.remove(i);
											mBUrlNum--;
											view.removeView(linearLayout);
											break;
										}
									}
									break;
								}
								view.removeView(linearLayout);
							}
						}
					}).setNegativeButton(R.string.cancel_btn,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							// Cancel restores the row's label and clears the pending choice.
							mTypeBtn.setText(mTypeItems[type]);
							mTypePosition = -1;
						}
					}).show();
			}
		});
		ImageView mDelBtn = (ImageView) linearLayout.findViewById(R.id.scan_edit_linkman_del_btn);
		mDelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view1) {
				// Removes the first list entry equal to the row's text, lowers the counter and
				// drops the row. If no entry matches, the list, counter and row stay as they are.
				switch (type) {
				case 0:
					for (int i = 0; i < mPostList.size(); i++) {
						if (mPostList.get(i).equals(mContentEdit.getText().toString())) {
							mPostList.remove(i);
							mPostNum--;
							view.removeView(linearLayout);
							break;
						}
					}
					break;
				case 1:
					for (int i = 0; i < mPhoneList.size(); i++) {
						if (mPhoneList.get(i).equals(mContentEdit.getText().toString())) {
							mPhoneList.remove(i);
							mPhoneNum--;
							view.removeView(linearLayout);
							break;
						}
					}
					break;
				case 2:
					for (int i = 0; i < mEmailList.size(); i++) {
						if (mEmailList.get(i).equals(mContentEdit.getText().toString())) {
							mEmailList.remove(i);
							mEmailNum--;
							view.removeView(linearLayout);
							break;
						}
					}
					break;
				case 3:
					for (int i = 0; i < mFaxList.size(); i++) {
						if (mFaxList.get(i).equals(mContentEdit.getText().toString())) {
							mFaxList.remove(i);
							mFaxNum--;
							view.removeView(linearLayout);
							break;
						}
					}
					break;
				case 4:
					for (int i = 0; i < mBNameList.size(); i++) {
						if (mBNameList.get(i).equals(mContentEdit.getText().toString())) {
							mBNameList.remove(i);
							mBNameNum--;
							view.removeView(linearLayout);
							break;
						}
					}
					break;
				case 5:
					for (int i = 0; i < mBAddressList.size(); i++) {
						if (mBAddressList.get(i).equals(mContentEdit.getText().toString())) {
							mBAddressList.remove(i);
							mBAddressNum--;
							view.removeView(linearLayout);
							break;
						}
					}
					break;
				case 6:
					for (int i = 0; i < mBUrlList.size(); i++) {
						if (mBUrlList.get(i).equals(mContentEdit.getText().toString())) {
							mBUrlList.remove(i);
							mBUrlNum--;
							view.removeView(linearLayout);
							break;
						}
					}
					break;
				}
			}
		});
		// Appending at the current row count puts the new value after the values of the existing
		// rows; this runs before the caller raises the counter.
		switch (type) {
		case 0:
			mPostList.add(mPostNum, mContentEdit.getText().toString());
			break;
		case 1:
			String phone = mContentEdit.getText().toString();
			mPhoneList.add(mPhoneNum, phone);
			break;
		case 2:
			mEmailList.add(mEmailNum, mContentEdit.getText().toString());
			break;
		case 3:
			String fax = mContentEdit.getText().toString();
			mFaxList.add(mFaxNum, fax);
			break;
		case 4:
			mBNameList.add(mBNameNum, mContentEdit.getText().toString());
			break;
		case 5:
			mBAddressList.add(mBAddressNum, mContentEdit.getText().toString());
			break;
		case 6:
			mBUrlList.add(mBUrlNum, mContentEdit.getText().toString());
			break;
		}
		return linearLayout;
	}

	private void saveCardTask() {
		// A new save starts only when isRunning reports that the previous save task is not
		// running.
		if (!isRunning(mSaveCardTask)) {
			mSaveCardTask = new SaveCardTask();
			mSaveCardTask.execute();
		}
	}

	/**
	 * Saves mVCardBean in the background, then either starts the company sync or reports why the
	 * save failed.
	 */
	class SaveCardTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// On success the progress dialog stays up through the company sync and is closed by
			// SynClientsCompanyTask; on failure it is closed in onPostExecute here.
			showProgressDialog(R.string.create_linkman_ing, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread; the Boolean from mEngine.saveCard decides between the sync
			// path and the error toast.
			return mEngine.saveCard(mVCardBean);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
			// Save results are read from the "config" preferences file opened under
			// Constants.markId.
			preferences.openXML(Constants.markId, "config");
			if (result) {
				// The sync starts before the ids are read, but its onPostExecute runs later on the
				// UI thread, so clientId and linkmanId are set before the follow-up dialog
				// appears.
				synClientsCompanyTask();
				clientId = preferences.getString("clientId", "");
				linkmanId = preferences.getString("linkmanId", "");
			} else {
				closeProgressDialog();
				// A stored cause is shown when it is non-blank; a missing or whitespace-only cause
				// falls back to the generic save-failure message.
				String cause = preferences.getString("cause", getString(R.string.save_employee_fail));
				if (cause.trim().length() == 0) {
					showToast(getString(R.string.save_employee_fail), mContext);
				} else {
					showToast(preferences.getString("cause", getString(R.string.save_employee_fail)), mContext);
				}
			}
		}
	}

	private void synClientsCompanyTask() {
		if (!isRunning(mSynClientsCompanyTask)) {
			mSynClientsCompanyTask = new SynClientsCompanyTask();
			mSynClientsCompanyTask.execute();
		}
	}

	/**
	 * Syncs client companies after a successful save and then shows the follow-up dialog.
	 */
	private class SynClientsCompanyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			mEngine.synClientCompany(0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the save progress dialog and turns mDialog into the follow-up choice with a
			// freshly inflated view. The four button fields are looked up after the dialog is
			// shown and all routed to click.
			closeProgressDialog();
			LinearLayout view = (LinearLayout) ((LayoutInflater)mContext.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scan_edit_linkman_dialog_view, null);
			mDialog.setTitle(R.string.scan_edit_linkman_dialog_title);
			mDialog.setView(view);
			mDialog.show();
			mContinueBtn = (Button) view.findViewById(R.id.scan_edit_linkman_dialog_continue_btn);
			mSaleBtn = (Button) view.findViewById(R.id.scan_edit_linkman_dialog_sale_btn);
			mSignBtn = (Button) view.findViewById(R.id.scan_edit_linkman_dialog_sign_btn);
			mCloseBtn = (Button) view.findViewById(R.id.scan_edit_linkman_dialog_close_btn);
			mContinueBtn.setOnClickListener(click);
			mSaleBtn.setOnClickListener(click);
			mSignBtn.setOnClickListener(click);
			mCloseBtn.setOnClickListener(click);
		}
	}

	/**
	 * The follow-up code is stored on the task before it runs so onPostExecute can route by it.
	 */
	private void synClientsTask(int type) {
		if (!isRunning(mSynClientsCompanyTask)) {
			mSynClientsTask = new SynClientsTask();
			mSynClientsTask.setType(type);
			mSynClientsTask.execute();
		}
	}

	/**
	 * Syncs clients, then opens the screen chosen by type and finishes this activity.
	 */
	private class SynClientsTask extends AsyncTask<Void, Void, Void> {
		int type;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			mEngine.synClients();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the client sync and finishes the activity for every
			// code; an unknown code only finishes. Code 2 sends the first company name, which the
			// finish check limited to one, and clientId converted with StringUtil.stringToLong.
			switch (getType()) {
			case 1:
				Intent intent = new Intent(mContext, CRMActivity.class);
				intent.putExtra("scan", true);
				startActivity(intent);
				break;
			case 2:
				Intent intent2 = new Intent(mContext, AddSaleActivity.class);
				intent2.putExtra("type", 1);
				intent2.putExtra("clientName", mVCardBean.getCompanyName().get(0));
				intent2.putExtra("linkmanName", mVCardBean.getName());
				intent2.putExtra("clientId", StringUtil.stringToLong(clientId));
				intent2.putExtra("linkmanId", linkmanId);
				startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(mContext, CRMActivity.class);
				intent3.putExtra("check", true);
				startActivity(intent3);
				break;
			case 4:
				Intent intent4 = new Intent(mContext, CRMActivity.class);
				startActivity(intent4);
				break;
			}
			finish();
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * Only tasks in the RUNNING state are cancelled and have their references cleared; a task not
	 * yet started or already finished is left alone.
	 */
	private void cancelTask() {
		if (mSaveCardTask != null&& mSaveCardTask.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel(true) interrupts the worker thread, and the task then gets onCancelled
			// instead of onPostExecute.
			mSaveCardTask.cancel(true);
			mSaveCardTask = null;
		}
		if (mSynClientsCompanyTask != null && mSynClientsCompanyTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSynClientsCompanyTask.cancel(true);
			mSynClientsCompanyTask = null;
		}
		if (mSynClientsTask != null&& mSynClientsTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSynClientsTask.cancel(true);
			mSynClientsTask = null;
		}
	}
}
