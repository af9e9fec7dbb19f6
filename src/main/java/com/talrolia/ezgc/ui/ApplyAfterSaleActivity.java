/*
 * Drives a form for an after-sale service application. The user fills in vehicle, customer and
 * fault fields, attaches photos, dictates or records voice notes, and lists parts with prices
 * whose running total is shown live. initView binds the views and initData sets default state and
 * watchers, after which one shared click listener routes every button. Parts rows are built by
 * getView and tracked in index-keyed maps of "name-price" strings, with mTotalNum counting rows
 * and the add and sub helpers summing prices held as decimal strings. On submit the fields are
 * checked in a fixed order, copied into the shared PendingBiz and handed to the approver screen,
 * while background tasks upload a recording, look up a vehicle by chassis number and load the
 * vehicle-type list.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.listener.RecordTimerOutListener;
import com.talrolia.ezgc.manager.TimerManager;
import com.talrolia.ezgc.model.ApplyAfterInfo;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.util.DigLengthFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 售后申请
 */
public class ApplyAfterSaleActivity extends BaseActivity implements RecognizerDialogListener, RecordTimerOutListener {

	private Context mContext;
	private Button mBackBtn, mFinishBtn;
	private ImageButton mProfitBtn;
	private TextView mTitle;
	private ApplyAfterInfo mApplyAfterInfo;
	private EditText mNumEdit, mServiceEdit, mApplyNumEdit, mCustomerEdit,
			mAddressEdit, mPhoneEdit, mEngineEdit, mPlateEdit,
			mCompulsoryEdit, mGuaranteeEdit, mHaulEdit, mFaultEdit,
			mDiagnosisEdit, mCauseEdit, mWorkDateEdit, mContentEdit;
	private TextView mMotorcycleText, mUnderpanText, mWriteDateText,
			mReleaseDateText, mFaultDateText, mPhotoText, mDiagnosisText,
			mCauseText, mPriceText, mVoiceTimeText, mBtnText;
	private LinearLayout mMotorcycleBtn,mUnderpanLayout, mWriteDateLayout, mReleaseDateLayout,
			mFaultDateLayout, mPhotoLayout, mAddView, mSpeechLayout,
			mAddVoiceBtn;
	private String productId = "";
	private RelativeLayout mAddViewBtn;
	private ImageView mPhotoImg, mDiagnosisBtn, mCauseBtn, mVoicePlayBtn,
			mBtnIcon, mVoiceDelBtn;
	private View mView;

	/**
	 * Index chosen in the vehicle-type dialog, where -1 means nothing is chosen; it persists
	 * between dialog openings so the last choice is preselected, and the dialog's cancel button
	 * resets it to -1. onCreate declares a local of the same name, so this field is not set there.
	 */
	private int position = -1;
	/**
	 * Vehicle-type ids whose entries get flagged in bools when the type list arrives; created
	 * empty in initData.
	 */
	private List<Long> ids;

	/**
	 * Item ids of the photo-source context menu, matched in onContextItemSelected.
	 */
	private final int PHOTO = 0;
	private final int ALBUM = 1;
	/**
	 * Request codes for startActivityForResult: camera capture, gallery pick, and the photo viewer
	 * whose result replaces mUriList.
	 */
	private int ACTIVITY_IMAGE_CAPTURE = 0;
	private int ACTIVITY_GET_IMAGE = 1;
	private int ACTIVITY_IMAGE_SEE = 2;
	private String MIME_TYPE_IMAGE = "image/jpeg";

	private String mNowTime;
	/**
	 * Uri of the photo being added, set before launching the camera or taken from the gallery
	 * result; it is saved and restored through the instance state so a capture result can still
	 * find its file after the activity is recreated.
	 */
	private Uri originalUri;
	private Bitmap bm;
	private int type = 0;
	private PendingBiz mPendingBiz;
	private MediaRecorder mMediaRecorder;
	/**
	 * Photo uris as strings in the order they were added; the first one is shown as the thumbnail,
	 * submit needs at least one, and this same list object is stored on the PendingBiz as both
	 * faultPhoto and bitmap.
	 */
	private ArrayList<String> mUriList;

	/**
	 * Number of parts rows currently on screen; rows 0 to mTotalNum-1 are the keys used in the
	 * parts maps, and initData builds the first row, so the screen starts with one.
	 */
	private int mTotalNum = 0;
	/**
	 * mSumEdit holds the sum of all other rows while a price is edited, mKeyWordOne the raw price
	 * text last typed, mKeyWordTwo the formatted total, mItemName the name of the row being edited
	 * and sum the full label placed in mPriceText.
	 */
	private String mSumEdit, mKeyWordOne, mKeyWordTwo, mItemName = "", sum;
	private String strTempFile = "tempAudio";
	/**
	 * Row indexes that the price watcher (mSelectNum) and name watcher (mSelectType) write to;
	 * each is picked on touch and falls back to the last row, mTotalNum-1, while still -1.
	 */
	private int mSelectNum, mSelectType, isTo;
	/**
	 * mTotalMap maps row index to "name-price" and is what submit validates and sends;
	 * mAllContentMap mirrors it entry for entry, and mMap is keyed by mSelectNum; the delete
	 * button shifts all three the same way.
	 */
	private Map<Integer, String> mAllContentMap;
	private Map<Integer, String> mTotalMap;
	private Map<Integer, String> mMap;
	private Map<Integer, String> mSelectIdMap = new HashMap<Integer, String>();
	private long mRecordId;
	private Dialog recordDialog;
	/**
	 * Temp file of the current recording; null when none was started or setup failed, and the
	 * record dialogs check it before uploading.
	 */
	private File mRecAudioFile;
	private boolean sdCardExit;
	/**
	 * The single attached voice note; while it is non-null the record button does nothing and
	 * refushNodeList shows the playback strip.
	 */
	private SpeechReport curSpeechReport;
	private DBUtils dbUtil;
	private MediaPlayUtil mpUtil;
	private TimerManager timerManager;
	private AnimationDrawable animationDrawable;
	public static final String mBaseUrl = "vividCheck";
	/**
	 * Message code that starts the record animation; handleMessage treats every other code as end
	 * of playback.
	 */
	private static final int STARTANIM = 629145;
	/**
	 * Time in ms of the last accepted record click; a later click within 1000 ms of it is ignored.
	 */
	private long firstClick; // 第一次点击
	private int mItemId = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Theme styling comes from the base class; setUIType picks one of three title-button
		// looks, and any other value leaves the button as it is.
		setUI(mContext);
		switch (setUIType()) {
		case 0:
			mFinishBtn.setBackgroundResource(R.drawable.title_btn);
			mFinishBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mFinishBtn.setBackgroundResource(R.drawable.title_btn_white);
			mFinishBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mFinishBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mFinishBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	@Override
	protected void onPause() {
		// Stops a recording in progress and its time limit when the screen leaves the foreground,
		// so the recorder is not left running in the background.
		closeMediaRecorder();
		timerManager.cancelTimer();
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending photo uri; without it a camera result arriving after recreation
		// would have no file to read.
		if (savedInstanceState != null) {
			originalUri = savedInstanceState.getParcelable("originalUri");
		}
		// The selected_index extra is kept only to be passed on to the approver screen on submit.
		mSelectId = getIntent().getIntExtra("selected_index", -1);
		int position = getIntent().getIntExtra("position", -1);
		// The flow being applied for is looked up by the position extra in the engine's leave-flow
		// list; its name titles the form and the same object is filled in on submit.
		mPendingBiz = mEngine.getLeaveFlows().get(position);
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("originalUri", originalUri);
	}

	private void initView() {
		setContentView(R.layout.apply_after_sale);

		mContext = this;
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mFinishBtn = (Button) findViewById(R.id.attendance_btn);
		mProfitBtn = (ImageButton) findViewById(R.id.down_btn);
		mTitle = (TextView) findViewById(R.id.chat_name);
		mFinishBtn.setText(R.string.btn_submit);
		mFinishBtn.setVisibility(View.VISIBLE);
		mProfitBtn.setVisibility(View.GONE);

		TextView title_begin = (TextView) findViewById(R.id.reimbursement_title);
		title_begin.setText(mPendingBiz.processBaseName);

		mNumEdit = (EditText) findViewById(R.id.apply_after_sale_number_edit);
		mServiceEdit = (EditText) findViewById(R.id.apply_after_sale_service_unit_edit);
		mApplyNumEdit = (EditText) findViewById(R.id.apply_after_sale_apply_number_edit);
		mCustomerEdit = (EditText) findViewById(R.id.apply_after_sale_customer_unit_edit);
		mAddressEdit = (EditText) findViewById(R.id.apply_after_sale_address_edit);
		mPhoneEdit = (EditText) findViewById(R.id.apply_after_sale_phone_number_edit);
		mEngineEdit = (EditText) findViewById(R.id.apply_after_sale_engine_number_edit);
		mPlateEdit = (EditText) findViewById(R.id.apply_after_sale_plate_number_edit);
		mCompulsoryEdit = (EditText) findViewById(R.id.apply_after_sale_compulsory_insurance_edit);
		mGuaranteeEdit = (EditText) findViewById(R.id.apply_after_sale_guarantee_number_edit);
		mHaulEdit = (EditText) findViewById(R.id.apply_after_sale_road_haul_edit);
		// Mileage, work hours and each part price share the same DigLengthFilter(2, 12) input
		// filter.
		mHaulEdit.setFilters(new InputFilter[] { new DigLengthFilter(2, 12) });
		mFaultEdit = (EditText) findViewById(R.id.apply_after_sale_fault_address_edit);
		mWorkDateEdit = (EditText) findViewById(R.id.apply_after_sale_work_date_edit);
		mWorkDateEdit
				.setFilters(new InputFilter[] { new DigLengthFilter(2, 12) });
		mContentEdit = (EditText) findViewById(R.id.apply_after_sale_content_description_edit);

		mMotorcycleText = (TextView) findViewById(R.id.apply_after_sale_motorcycle_type_text);
		mMotorcycleBtn = (LinearLayout) findViewById(R.id.apply_after_sale_motorcycle_type_select);
		mUnderpanLayout = (LinearLayout) findViewById(R.id.apply_after_sale_underpan_layout);
		mUnderpanText = (TextView) findViewById(R.id.apply_after_sale_underpan_text);

 		mWriteDateLayout = (LinearLayout) findViewById(R.id.apply_after_sale_write_date_layout);
		mReleaseDateLayout = (LinearLayout) findViewById(R.id.apply_after_sale_release_date_layout);
		mFaultDateLayout = (LinearLayout) findViewById(R.id.apply_after_sale_fault_date_layout);
		mWriteDateText = (TextView) findViewById(R.id.apply_after_sale_write_date_text);
		mReleaseDateText = (TextView) findViewById(R.id.apply_after_sale_release_date_text);
		mFaultDateText = (TextView) findViewById(R.id.apply_after_sale_fault_date_text);
		mPhotoLayout = (LinearLayout) findViewById(R.id.apply_after_sale_fault_photo_layout);
		mPhotoText = (TextView) findViewById(R.id.apply_after_sale_fault_photo_text);
		mPhotoImg = (ImageView) findViewById(R.id.apply_after_sale_fault_photo_img);
		mDiagnosisEdit = (EditText) findViewById(R.id.apply_after_sale_fault_diagnosis_edit);
		mDiagnosisBtn = (ImageView) findViewById(R.id.apply_after_sale_fault_diagnosis_record);
		mDiagnosisText = (TextView) findViewById(R.id.apply_after_sale_fault_diagnosis_text);
		mCauseEdit = (EditText) findViewById(R.id.apply_after_sale_fault_cause_edit);
		mCauseBtn = (ImageView) findViewById(R.id.apply_after_sale_fault_cause_record);
		mCauseText = (TextView) findViewById(R.id.apply_after_sale_fault_cause_text);
		mPriceText = (TextView) findViewById(R.id.apply_after_sale_parts_price_text);
		mAddViewBtn = (RelativeLayout) findViewById(R.id.add_apply_after_sale_parts_layout);
		mAddView = (LinearLayout) findViewById(R.id.apply_after_sale_parts_layout);
		mSpeechLayout = (LinearLayout) findViewById(R.id.apply_after_sale_speech_layout);
		mAddVoiceBtn = (LinearLayout) findViewById(R.id.add_voice_layout);
		mBtnIcon = (ImageView) findViewById(R.id.add_voice_icon);
		mBtnText = (TextView) findViewById(R.id.add_voice_text);

		mVoicePlayBtn = (ImageView) findViewById(R.id.apply_after_sale_speech_play_btn);
		mVoiceDelBtn = (ImageView) findViewById(R.id.apply_after_sale_speech_clear_btn);
		mVoiceTimeText = (TextView) findViewById(R.id.apply_after_sale_speech_time_text);
		mBackBtn.setOnClickListener(click);
		mFinishBtn.setOnClickListener(click);
		mUnderpanLayout.setOnClickListener(click);
		mUnderpanText.setOnClickListener(click);
		mWriteDateLayout.setOnClickListener(click);
		mReleaseDateLayout.setOnClickListener(click);
		mFaultDateLayout.setOnClickListener(click);
		mDiagnosisBtn.setOnClickListener(click);
		mCauseBtn.setOnClickListener(click);
		mAddViewBtn.setOnClickListener(click);
		mAddVoiceBtn.setOnClickListener(click);
		mVoicePlayBtn.setOnClickListener(click);
		mVoiceDelBtn.setOnClickListener(click);
		mVoiceTimeText.setOnClickListener(click);
		mMotorcycleBtn.setOnClickListener(click);
		// The photo area both opens a viewer on click and offers camera or gallery through a
		// context menu; onClick shows that menu directly when no photo is attached yet.
		registerForContextMenu(mPhotoLayout);
		mPhotoLayout.setOnClickListener(click);
	}

	private void initData() {
		mTitle.setText(getResources().getString(R.string.apply_after_sale_title_name));
		// This activity is passed as context; timerOut, the RecordTimerOutListener callback below,
		// is what ends a recording when the timer fires.
		timerManager = new TimerManager(mContext, 69910);
		dbUtil = mEngine.getDB();
		mpUtil = new MediaPlayUtil();
		mUriList = new ArrayList<String>();
		// Both the write date and the fault date default to today; the same value seeds every date
		// picker.
		mNowTime = DateUtil.getDate();
		mWriteDateText.setText(mNowTime);
		mFaultDateText.setText(mNowTime);
		ids = new ArrayList<Long>();
		mDiagnosisEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int count) {
				// Shows how many of 512 characters remain, e.g. 12 typed characters give "500";
				// onResults caps dictated text at the same 512.
				int num = 512 - arg0.toString().length();
				mDiagnosisText.setText(num + "");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		mCauseEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int count) {
				int num = 512 - arg0.toString().length();
				mCauseText.setText(num + "");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		mTotalMap = new HashMap<Integer, String>();
		mMap = new HashMap<Integer, String>();
		mAllContentMap = new HashMap<Integer, String>();
		// All price sums start at "0.00" so the add and sub helpers always get a parseable decimal
		// string.
		mSumEdit = "0.00";
		mKeyWordOne = "0.00";
		mKeyWordTwo = "0.00";
		sum = getString(R.string.apply_after_sale_parts_price) + mSumEdit;
		mPriceText.setText(sum);
		// Builds the first, empty parts row at index 0 and counts it, so row indexes and mTotalNum
		// agree from the start.
		mView = new View(mContext);
		mView = getView("");
		mAddView.addView(mView, mTotalNum);
		mTotalNum++;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back asks for confirmation through the base-class dialog instead of closing at once, and
		// the key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openDialog(R.string.quitedit, this, true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * One listener serves every clickable view and tells them apart by identity, so a newly bound
	 * view needs both a setOnClickListener call in initView and a branch here.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				// Finishes only after the user confirms; the dialog has no negative button, so
				// dismissing it keeps the form.
				new AlertDialog.Builder(mContext).setMessage(R.string.quitedit)
						.setPositiveButton(R.string.ok_btn,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}
								}).show();
			} else if (v == mFinishBtn) {
				
				System.out.println("车型========================="+">"+productId);
				// Required fields are checked in a fixed order, and the first failure shows its
				// own toast and skips the rest, so the user meets one problem at a time.
				if (mNumEdit.getText().toString() == null
						|| !(mNumEdit.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_number_null, mContext);
				} else if (mServiceEdit.getText().toString() == null
						|| !(mServiceEdit.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_service_unit_null,
							mContext);
				} else if (getString(R.string.apply_after_sale_please_fill)
						.equals(mUnderpanText.getText().toString())) {
					showToast(R.string.apply_after_sale_underpan_null, mContext);
				} else if (mCustomerEdit.getText().toString() == null
						|| !(mCustomerEdit.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_customer_unit_null,
							mContext);
				} else if (mPhoneEdit.getText().toString() == null
						|| !(mPhoneEdit.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_phone_null, mContext);
				} else if (!StringUtil.checkMobilePhone(mContext, StringUtil
						.getNumber2Save(mPhoneEdit.getText().toString()))) {
					mPhoneEdit.requestFocus();
					showToast(R.string.apply_after_sale_phone_error, mContext);
				} else if (getString(R.string.linkman_select)
						.equals(mMotorcycleText.getText().toString())) {
					showToast(R.string.apply_after_sale_motorcycle_type_null,
							mContext);
				} else if (mEngineEdit.getText().toString() == null
						|| !(mEngineEdit.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_engine_number_null,
							mContext);
				} else if (mReleaseDateText.getText().toString() == null
						|| !(mReleaseDateText.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_release_date_null,
							mContext);
				} else if (mHaulEdit.getText().toString() == null
						|| !(mHaulEdit.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_road_haul_null,
							mContext);
				} else if (mFaultEdit.getText().toString() == null
						|| !(mFaultEdit.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_fault_address_null,
							mContext);
				} else if (mFaultDateText.getText().toString() == null
						|| !(mFaultDateText.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_fault_date_null,
							mContext);
				} else if (mUriList == null || !(mUriList.size() >= 1)) {
					showToast(R.string.apply_after_sale_fault_photo_null,
							mContext);
				} else if (mDiagnosisEdit.getText().toString() == null
						|| !(mDiagnosisEdit.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_fault_diagnosis_null,
							mContext);
				} else if (mCauseEdit.getText().toString() == null
						|| !(mCauseEdit.getText().toString().length() != 0)) {
					showToast(R.string.apply_after_sale_fault_cause_null,
							mContext);
				} else if (mTotalMap == null || !(mTotalMap.size() >= 1)) {
					showToast(
							R.string.apply_after_sale_parts_name_and_price_null,
							mContext);
				} else if (mWorkDateEdit.getText().toString() != null && mWorkDateEdit.getText().toString().length()>0
						&&((".".equals(mWorkDateEdit.getText().toString().substring(0,1)))
								||(".".equals(mWorkDateEdit.getText().toString().substring(mWorkDateEdit.getText().toString().length()-1))
										))) {
					showToast(
							R.string.apply_after_sale_decimal_error,
							mContext);
				}else {
					// Every row index up to mTotalNum must have an entry whose name is not the
					// placeholder and whose price part after "-" is not empty; e.g. "Pump-" or a
					// row never typed into stops submission.
					for (int i = 0; i < mTotalNum; i++) {
						if (mTotalMap.get(i) == null) {
							showToast(
									R.string.apply_after_sale_parts_name_and_price_null,
									mContext);
							return;
						} else if (mTotalMap.get(i)
								.substring(
										0,
										mTotalMap.get(i).indexOf(
												"-"))
								.equals(getResources()
										.getString(
												R.string.apply_after_sale_please_fill))) {
							showToast(
									R.string.apply_after_sale_parts_name_and_price_null,
									mContext);
							return;
						} else if (mTotalMap
								.get(i)
								.substring(
										mTotalMap.get(i).indexOf(
												"-") + 1)
								.length() < 1
								|| "".equals(mTotalMap
										.get(i)
										.substring(
												mTotalMap
														.get(i)
														.indexOf(
																"-") + 1))) {
							showToast(
									R.string.apply_after_sale_parts_name_and_price_null,
									mContext);
							return;
						}
					}
					// The content description is checked last, after all parts rows have passed.
					if (mContentEdit.getText().toString() == null
							|| !(mContentEdit.getText().toString().length() != 0)) {
						showToast(R.string.apply_after_sale_content_null,
								mContext);
					} else {
						// 获取审批人页面
						mPendingBiz.num = mNumEdit.getText().toString();
						mPendingBiz.serviceClass = mServiceEdit.getText()
								.toString();
						mPendingBiz.applyNum = mApplyNumEdit.getText()
								.toString();
						mPendingBiz.writeDate = mWriteDateText.getText()
								.toString();
						mPendingBiz.underpan = mUnderpanText.getText()
								.toString();
						mPendingBiz.customerClass = mCustomerEdit.getText()
								.toString();
						mPendingBiz.address = mAddressEdit.getText().toString();
						mPendingBiz.phone = StringUtil
								.getNumber2Save(mPhoneEdit.getText().toString());
						mPendingBiz.motorcycle = mMotorcycleText.getText().toString();
						mPendingBiz.engineNum = mEngineEdit.getText()
								.toString();
						mPendingBiz.releaseDate = mReleaseDateText.getText()
								.toString();
						mPendingBiz.plateNum = mPlateEdit.getText().toString();
						mPendingBiz.compulsoryNum = mCompulsoryEdit.getText()
								.toString();
						mPendingBiz.guaranteeNum = mGuaranteeEdit.getText()
								.toString();
						mPendingBiz.roadHaul = mHaulEdit.getText().toString();
						mPendingBiz.faultAddress = mFaultEdit.getText()
								.toString();
						mPendingBiz.faultDate = mFaultDateText.getText()
								.toString();
						mPendingBiz.faultPhoto = mUriList;
						mPendingBiz.faultDiagnosis = mDiagnosisEdit.getText()
								.toString();
						mPendingBiz.faultCause = mCauseEdit.getText()
								.toString();
						mPendingBiz.workDate = mWorkDateEdit.getText()
								.toString();
						mPendingBiz.partsPrice = mTotalMap;
						mPendingBiz.afterContent = mContentEdit.getText()
								.toString();
						mPendingBiz.curSpeechReport = curSpeechReport;
						mPendingBiz.bitmap = mUriList;
						mEngine.setPendingBiz(mPendingBiz);
						Intent intent = new Intent(mContext,
								OAApplicationRegistryauthorityActivity.class);
						intent.putExtra("selected_index",
								mSelectId);
						startActivityForResult(intent, 0);
					}
				}
			} else if (v == mUnderpanLayout || v == mUnderpanText) {
				// The placeholder is cleared before opening the common text editor (at most 128
				// characters); the edited text comes back in onActivityResult under request code
				// COMMON_INPUT_ID_LIST[6], which also starts the vehicle lookup.
				String content = mUnderpanText.getText()
						.toString();
				if (getResources().getString(
						R.string.apply_after_sale_please_fill).equals(content)) {
					content = "";
				}
				editInput(
						Constants.COMMON_INPUT_ID_LIST[6],
						getResources().getString(
								R.string.apply_after_sale_underpan),
						128, content);
			} else if (v == mWriteDateLayout) {
				// Each date field opens a picker seeded with today's date that writes straight
				// into its text view.
				DateUtil.showDateTimePicker(mContext, mWriteDateText, mNowTime,
						"Sepent On");
			} else if (v == mReleaseDateLayout) {
				DateUtil.showDateTimePicker(mContext, mReleaseDateText,
						mNowTime, "Sepent On");
			} else if (v == mFaultDateLayout) {
				DateUtil.showDateTimePicker(mContext, mFaultDateText, mNowTime,
						"Sepent On");
			} else if (v == mPhotoLayout) {
				// With photos attached the viewer opens on the first one and may return a
				// shortened list; with none, the camera/gallery menu opens.
				if (mUriList != null && mUriList.size() >= 1) {
					Intent intent = new Intent(mContext,
							ReimbursmentPictureActivity.class);
					intent.putExtra("sum", mUriList.size());
					intent.putExtra("page", 0);
					intent.putStringArrayListExtra("photo",
							mUriList);
					intent.putExtra("titleResId", 2);
					startActivityForResult(intent, ACTIVITY_IMAGE_SEE);
				} else {
					mPhotoLayout.showContextMenu();
				}
			} else if (v == mDiagnosisBtn) {
				// type records which field dictation fills, and onResults reads it to pick the
				// target field and counter.
				type = 0;
				showIatDialog(mDiagnosisEdit);
			} else if (v == mCauseBtn) {
				type = 1;
				showIatDialog(mCauseEdit);
			} else if (v == mAddViewBtn) {
				// A new row may be added only when every existing row has both a real name and a
				// price, otherwise a name or price toast is shown and nothing changes.
				for (int i = 0; i < mTotalNum; i++) {
					if (mTotalMap.get(i) == null
							|| getString(R.string.apply_after_sale_please_fill)
									.equals(mTotalMap.get(i).substring(
											0,
											mTotalMap.get(i).indexOf(
													"-")))) {
						showToast(R.string.apply_after_sale_price_name_null,
								mContext);
						return;
					} else if ("".equals(mTotalMap.get(i).substring(
							mTotalMap.get(i).indexOf("-")
									+ 1))) {
						showToast(R.string.apply_after_sale_price_num_null,
								mContext);
						return;
					}
				}
				// Rather than appending one view, all rows are rebuilt from mTotalMap; indexes
				// without an entry, including the new last one, get an empty row.
				mTotalNum++;
				// Clearing the last typed price keeps a name typed into the new row from being
				// paired with the previous row's price.
				mKeyWordOne = "";
				mAddView.removeAllViews();
				mView = new View(mContext);
				for (int i = 0; i < mTotalNum; i++) {
					if (mTotalMap.get(i) != null && mTotalMap.get(i).length()>0) {
						mView = getView(mTotalMap.get(i));
						mAddView.addView(mView, i);
					} else {
						mView = getView("");
						mAddView.addView(mView, i);
					}
				}
			} else if (v == mAddVoiceBtn) {
				// Recording starts only when no voice note is attached and the last accepted click
				// was more than a second ago, e.g. a second tap after 400 ms is ignored.
				if (curSpeechReport == null) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - firstClick > 1000) { // 判断是否是快速多次点击
						firstClick = System.currentTimeMillis();
						animationDrawable = getAnimationDrawable(ApplyAfterSaleActivity.this);
						showfileDialog(animationDrawable);
						// The animation start is posted to the UI-thread handler 100 ms later
						// instead of starting it here.
						new Thread() {
							@Override
							public void run() {
								handler.sendEmptyMessageDelayed(STARTANIM, 100);
							}
						}.start();
						mRecAudioFile = null;
						try {
							// Recording is refused without external storage or when it is full;
							// the dialog stays open, but mRecAudioFile stays null so its OK button
							// uploads nothing.
							sdCardExit = dbUtil.isSDCardExist();
							if (!sdCardExit) {
								Toast.makeText(ApplyAfterSaleActivity.this,
										R.string.sound_record_no_sd_card,
										Toast.LENGTH_LONG).show();
							} else if (DBUtils.isSDCardFull()) {
								Toast.makeText(mContext, R.string.sdcard_full,
										Toast.LENGTH_SHORT).show();
							} else {
								// 需要保存的录音文件夹
								String targetDir = DBUtils.getUserDir() + "/"
										+ "report_sounds";
								File f = new File(targetDir);
								if (!f.exists()) {
									f.mkdirs();
								}
								// Any earlier recorder is stopped and released before a new one
								// takes the microphone.
								closeMediaRecorder();

								// MediaRecorder requires this order: source, then format, then
								// encoder, then output file, then prepare and start; calling them
								// out of order throws IllegalStateException.
								mMediaRecorder = new MediaRecorder();
								// 设置录音源为麦克风
								mMediaRecorder
										.setAudioSource(MediaRecorder.AudioSource.MIC);
								// 设置输出格式为AMR_NB
								mMediaRecorder
										.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
								// 设置音频编码
								mMediaRecorder
										.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
								try {
									// createTempFile needs a prefix of at least three characters.
									mRecAudioFile = File.createTempFile(
											strTempFile, ".amr", f);
								} catch (Exception e) {
									e.printStackTrace();
									mMediaRecorder.release();
									mMediaRecorder = null;
									return;
								}
								mMediaRecorder.setOutputFile(mRecAudioFile
										.getAbsolutePath());
								// 设置最大录音时间120秒
								mMediaRecorder.setMaxDuration(2 * 60 * 1000);
								// 准备录音
								mMediaRecorder.prepare();
								// 开始录音
								mMediaRecorder.start();
							}
						} catch (IOException e) {
							e.printStackTrace();
							if (mMediaRecorder != null) {
								mMediaRecorder.release();
								mMediaRecorder = null;
							}
							mRecAudioFile = null;
						}
					}
				}
			} else if (v == mVoicePlayBtn || v == mVoiceTimeText) {
				System.out.println("====>播放");
				record();
			} else if (v == mVoiceDelBtn) {
				delete();
			} else if (v == mMotorcycleBtn) {
				getFabricData();
			}
		}
	};

	/**
	 * stop() comes before release(), and the field is nulled so later calls from onPause, the
	 * dialogs or timerOut do nothing.
	 */
	private void closeMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * Runs on the UI thread: STARTANIM starts the record animation, and the delayed message 0
	 * posted by record() marks the end of playback and resets the play icon.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STARTANIM) {
				animationDrawable.start();
			} else {
				// 播放结束
				curSpeechReport.setPlaying(false);
				mVoicePlayBtn.setImageResource(R.drawable.oa_notice_feedback_voice_btn_play);
				refushNodeList();
			}
		}
	};

	/**
	 * Starts the time limit, then shows a modal dialog with the animated microphone image; OK
	 * uploads the recording, while cancel and the back key only stop the recorder and timer,
	 * discarding the take.
	 */
	protected void showfileDialog(final AnimationDrawable animation) {
		timerManager.startTimer();
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.record_pop, null);
		LinearLayout linearLayout = (LinearLayout) textEntryView
				.findViewById(R.id.record_layout);
		linearLayout.setVisibility(View.VISIBLE);
		TextView tv = (TextView) textEntryView.findViewById(R.id.timer_out_tv);
		tv.setVisibility(View.GONE);
		ImageView img = (ImageView) textEntryView
				.findViewById(R.id.chat_record_img);

		img.setImageDrawable(animation);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(mContext.getResources().getString(
				R.string.say_finish), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// An empty SpeechReport is set before uploading so the record button stays
				// inactive during the upload; the upload task replaces it on success or clears it
				// on failure.
				if (mRecAudioFile != null) {
          		    closeMediaRecorder();
					timerManager.cancelTimer();
					if (curSpeechReport == null) {
						curSpeechReport = new SpeechReport();
					}
					recordUp();
				}
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			}
		});
		ad1.setNegativeButton(mContext.getResources().getString(
				R.string.cancel_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (animation.isRunning()) {
					animation.stop();
				}
				closeMediaRecorder();
				timerManager.cancelTimer();
			}
		});

		recordDialog = ad1.show();
		recordDialog.setCanceledOnTouchOutside(false);
		recordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key closes the recorder and the timer. Returning false lets the dialog still
				// handle the key normally.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeMediaRecorder();
					timerManager.cancelTimer();
				}
				return false;
			}

		});

	}

	/**
	 * 播放
	 */
	private void record() {
		// Toggles playback of the attached note; a note without a local file is first downloaded
		// from the file server using its stored path, and a failed download shows a toast.
		if (curSpeechReport.getFile() == null) {
			File tmpFile = mpUtil.getAndOpenAudioFile(mContext, Constants.server("http://fileserver.example/download.do?type=amr&")
					+ curSpeechReport.getPath());
			if (tmpFile == null) {
				showToast(R.string.voice_download_fail, mContext);// 如果下载失败
			}
			curSpeechReport.setFile(tmpFile);
		}
		curSpeechReport.setPlaying(!curSpeechReport.isPlaying());
		if (curSpeechReport.isPlaying()) {
			// 开始播放
			mpUtil.openFile(mContext, curSpeechReport.getFile());
			// Schedules the end-of-playback message after the note's length in seconds, e.g. a
			// duration of "7" posts message 0 after 7000 ms; stopping early removes it.
			handler.sendEmptyMessageDelayed(0, Long.parseLong(curSpeechReport
					.getDuringTime()) * 1000);
			mVoicePlayBtn.setImageResource(R.drawable.oa_notice_feedback_voice_btn_stop);
		} else {
			mpUtil.closeFile(mContext, curSpeechReport.getFile());
			handler.removeMessages(0);
			mVoicePlayBtn.setImageResource(R.drawable.oa_notice_feedback_voice_btn_play);
		}
		refushNodeList();

	}

	/**
	 * 删除
	 */
	private void delete() {
		// 删除语音
		mpUtil.closeFile(mContext, curSpeechReport.getFile());
		// Stops playback and its pending end message before dropping the note, which re-enables
		// recording.
		handler.removeMessages(0);
		curSpeechReport = null;
		refushNodeList();
	}

	/**
	 * 刷新页面
	 */
	private void refushNodeList() {
		// Hides the playback strip and shows an active record button when no note is attached;
		// otherwise greys the button and shows the duration with a trailing second mark.
		if (curSpeechReport == null) {
			mSpeechLayout.setVisibility(View.GONE);
			mBtnIcon.setImageResource(R.drawable.add_report_voice);
			mBtnText.setTextColor(getResources().getColor(R.color.black));
		} else {
			mSpeechLayout.setVisibility(View.VISIBLE);
			mBtnIcon.setImageResource(R.drawable.add_report_voice_gray);
			mBtnText.setTextColor(getResources().getColor(R.color.gray));
			mVoiceTimeText.setText(getResources().getString(
					R.string.voice_length)
					+ curSpeechReport.getDuringTime() + "\"");
		}
	}

	@Override
	public void timerOut() {
		// Called when the recording time runs out: stops the animation and recorder and, if the
		// record dialog is still open, replaces it with the time-out dialog.
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		closeMediaRecorder();
		if (recordDialog.isShowing()) {
			recordDialog.dismiss();
			recordDialog = null;
			showTimerOut();
		}
	}

	/**
	 * Same layout as the record dialog but showing only the time-out text; OK uploads what was
	 * recorded, cancel keeps nothing attached.
	 */
	protected void showTimerOut() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.record_pop, null);
		LinearLayout linearLayout = (LinearLayout) textEntryView
				.findViewById(R.id.record_layout);
		linearLayout.setVisibility(View.GONE);
		TextView tv = (TextView) textEntryView.findViewById(R.id.timer_out_tv);
		tv.setVisibility(View.VISIBLE);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(mContext.getResources().getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						
						// The recording was already stopped by timerOut, so closeMediaRecorder and
						// cancelTimer here find nothing left to stop before the upload.
						if (mRecAudioFile != null) {
							if (curSpeechReport == null) {
								curSpeechReport = new SpeechReport();
							}
							closeMediaRecorder();
							timerManager.cancelTimer();
							recordUp();
						}
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}
				});
		ad1.setNegativeButton(mContext.getResources().getString(
				R.string.cancel_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		recordDialog = ad1.show();
		recordDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Offers camera and gallery; the chosen item is handled in onContextItemSelected.
		menu.add(0, PHOTO, 0, R.string.sign_in_img_take_photo);
		menu.add(0, ALBUM, 0, R.string.sign_in_img_gallery);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Unknown items are passed to the superclass, which decides the returned value.
		boolean result = true;
		switch (item.getItemId()) {
		case PHOTO:
			takePhoto();
			break;
		case ALBUM:
			pickAlbum();
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	private void takePhoto() {
		// The camera is launched only when external storage is mounted and not full, since the
		// photo is written there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()) {
				Toast.makeText(mContext, R.string.sdcard_full,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File path = new File(DBUtils.getUserDir());
				if (!path.exists()) {
					path.mkdirs();
				}
				// The file is named by the current time in ms and the camera is told to write the
				// full image to it; originalUri remembers the location for onActivityResult.
				File tmpFile = new File(path, System.currentTimeMillis() + ".jpg");
				originalUri = Uri.fromFile(tmpFile);
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
				startActivityForResult(mIntent, ACTIVITY_IMAGE_CAPTURE);
			}
		} else {
			Toast.makeText(mContext, R.string.sign_in_img_no_sdcard,
					Toast.LENGTH_LONG).show();
		}
	}

	private void pickAlbum() {
		// Any openable content of type image/jpeg may be picked; the result arrives under
		// ACTIVITY_GET_IMAGE.
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType(MIME_TYPE_IMAGE);
		startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For any OK result the image is read from originalUri; a gallery pick first replaces it
		// with the returned uri, while a camera capture already set it in takePhoto.
		if (resultCode == RESULT_OK) {
			ContentResolver mCR = getContentResolver();
			try {
				if (requestCode == ACTIVITY_GET_IMAGE) {
					originalUri = data.getData();
				}
				// Two passes are made: the first reads only the bounds, then the stream is
				// reopened, because the first pass consumed it, and decoded at a quarter of each
				// dimension (inSampleSize 4) to save memory.
				FileInputStream is = (FileInputStream) mCR.openInputStream(Uri
						.parse(originalUri.toString()));

				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, option);
				option.inSampleSize = 4;
				option.inJustDecodeBounds = false;
				is.close();
				is = (FileInputStream) mCR.openInputStream(Uri.parse(originalUri
						.toString()));
				bm = BitmapFactory.decodeStream(is, null, option);
				is.close();

				// The uri is listed only after decoding succeeded; any exception skips adding the
				// photo and only prints the trace.
				mUriList.add(originalUri.toString());

				com.talrolia.ezgc.model.Message msg = new com.talrolia.ezgc.model.Message(
						mEngine.getCurrentUserTrueName(), "test", (byte) 8);
				msg.setImgToSend(bm);
				msg.setImgSended(false);
				mPhotoImg.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Result code 1 is either the common editor returning the chassis text or the approver
			// screen reporting completion, and the latter closes this form with the same code.
			if (resultCode == 1) {
				if (requestCode == Constants.COMMON_INPUT_ID_LIST[6]) {
					String content = data.getStringExtra("common_input_content");
					// A non-empty chassis is shown in black and triggers the vehicle lookup; an
					// empty one restores the grey placeholder, which submit rejects.
					if (content.length() > 0) {
						mUnderpanText.setTextColor(getResources().getColor(R.color.black));
						mUnderpanText.setText(content);
						getQueryFlow(content);
					} else {
						mUnderpanText.setTextColor(getResources().getColor(R.color.gray));
						mUnderpanText.setText(getResources().getString(R.string.apply_after_sale_please_fill));
					}
				} else {
					setResult(1);
					finish();
				}
			}
			// The viewer returns the possibly reduced photo list, which replaces mUriList; the
			// thumbnail shows the first remaining photo or the placeholder image when none are
			// left.
			if (requestCode == ACTIVITY_IMAGE_SEE) {
				try {
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = false;
					option.inSampleSize = 4;
					mUriList = data.getStringArrayListExtra("photo");
					if (mUriList != null && mUriList.size() >= 1) {
						FileInputStream is = (FileInputStream) getContentResolver()
								.openInputStream(Uri.parse(mUriList.get(0)));
						mPhotoImg.setImageBitmap(BitmapFactory.decodeStream(is, null,
								option));
						is.close();
					} else {
						mPhotoImg.setImageResource(R.drawable.tack_photo);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Inflates one parts row and prefills it from a "name-price" string, e.g. "Bolt-12.50" gives
	 * name "Bolt" and price "12.50"; an empty string gives an empty row. Its touch and text
	 * listeners keep the shared parts maps and running total in step with what is typed.
	 */
	private View getView(final String num) {
		// Each new row resets the selected indexes, so the next edit picks its target row again on
		// touch or falls back to the last row.
		mSelectType = -1;
		mSelectNum = -1;
		isTo = 1;
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) mContext.getSystemService(inflater);
		LinearLayout linearLayout = (LinearLayout) li.inflate(
				R.layout.apply_after_sale_item, null);
		final EditText mNameEdit = (EditText) linearLayout
				.findViewById(R.id.apply_after_sale_item_name);
		final EditText mNumEdit = (EditText) linearLayout
				.findViewById(R.id.apply_after_sale_item_num);
		mNumEdit.setFilters(new InputFilter[] { new DigLengthFilter(2, 12) });
		// Splits at the first "-"; a string without one, or starting with it, leaves both fields
		// empty.
		if (num.indexOf("-") > 0) {
			mNameEdit.setText(num.substring(0, num.indexOf("-")));
			mNumEdit.setText(num.substring(num.indexOf("-") + 1));
		} else {
			mNameEdit.setText("");
			mNumEdit.setText("");
		}
		// Touching the name field picks the row index whose stored name equals this field's text;
		// the last such match wins, and with no match the last row is used.
		mNameEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSelectType = -1;
					if (mTotalMap == null || mTotalMap.size() > 0) {
						mSumEdit = "0.00";
						for (int i = 0; i < mTotalMap.size(); i++) {
							if (mNameEdit
									.getText()
									.toString()
									.equals(mTotalMap
											.get(i)
											.substring(
													0,
													mTotalMap
															.get(i)
															.indexOf(
																	"-")))) {
								mSelectType = i;
							}
						}
					}
					if (mSelectType == -1) {
						mSelectType = mTotalNum - 1;
					}
				}
				return false;
			}
		});
		// Each name change rewrites this row's entry as name plus the most recently typed price
		// text; a price of null or "0.00" leaves the part after "-" empty.
		mNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable name) {
				mItemName = name.toString();
				if (mSelectType == -1) {
					mSelectType = mTotalNum - 1;
				}
				if (mKeyWordOne == null || mKeyWordOne.equals("0.00")) {
					mTotalMap.put(mSelectType, mItemName + "-");
					mAllContentMap.put(mSelectType, mItemName + "-");
				} else {
					mTotalMap.put(mSelectType, mItemName + "-" + mKeyWordOne);
					mAllContentMap.put(mSelectType, mItemName + "-" + mKeyWordOne);
				}

				mMap.put(mSelectNum, mItemName + "-" + mKeyWordOne);
			}
		});
		// Touching a price field prepares the running total: it sums every stored price, then
		// subtracts this row's price, found by matching both name and price. Example: rows
		// "Bolt-10" and "Pump-25.50", touching Pump's price gives 35.50 minus 25.50, so mSumEdit
		// becomes "10.00".
		mNumEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSelectNum = -1;
					if (mTotalMap == null || mTotalMap.size() > 0) {
						mSumEdit = "0.00";
						for (int i = 0; i < mTotalMap.size(); i++) {
							if (mTotalMap
									.get(i)
									.substring(
											mTotalMap.get(i).indexOf(
													"-") + 1).length() > 0) {
								mSumEdit = add(
										mSumEdit,
										mTotalMap
												.get(i)
												.substring(
														mTotalMap
																.get(i)
																.indexOf(
																		"-") + 1));
							}
						}
						System.out.println("总和===================>" + mSumEdit);
						for (int i = 0; i < mTotalMap.size(); i++) {

							if (mTotalMap
									.get(i)
									.substring(
											mTotalMap.get(i).indexOf(
													"-") + 1)
									.equals(mNumEdit.getText().toString())
									&& mNameEdit
											.getText()
											.toString()
											.equals(mTotalMap
													.get(i)
													.substring(
															0,
															mTotalMap
																	.get(i)
																	.indexOf(
																			"-")))) {
								mSelectNum = i;
								isTo = 1;
								mItemName = mTotalMap
										.get(i)
										.substring(
												0,
												mTotalMap
														.get(i)
														.indexOf(
																"-"));
								// The subtraction and break happen only while the sum is not
								// "0.00"; otherwise the loop keeps looking and a later match may
								// replace the selected row.
								if (!"0.00".equals(mSumEdit)) {
									mSumEdit = sub(
											mSumEdit,
											mTotalMap
													.get(mSelectNum)
													.substring(
															mTotalMap
																	.get(mSelectNum)
																	.indexOf(
																			"-") + 1));
									break;
								}
							}
						}

					}
				}
				return false;
			}
		});

		// Each price change shows mSumEdit plus the new value as the total and rewrites this row's
		// entry. Continuing the example, typing "30" gives add("10.00", "30") = "40.00".
		mNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable num) {
				mKeyWordOne = num.toString();
				if (mKeyWordOne.length() > 0) {
					mKeyWordTwo = add(mSumEdit, mKeyWordOne);
				} else {
					mKeyWordTwo = add(mSumEdit, "0");
				}
				// Groups the whole part with commas and keeps two decimals, e.g. "1234.50" is
				// shown as "1,234.50"; add always returns at least two decimals, so the substring
				// end is in range.
				mKeyWordTwo = commaNumber(mKeyWordTwo.substring(0,
						mKeyWordTwo.indexOf(".")))

						+ mKeyWordTwo.substring(
								mKeyWordTwo.indexOf("."),
								mKeyWordTwo.indexOf(".") + 3);

				if (mKeyWordTwo.substring(mKeyWordTwo.indexOf(".") + 1)
						.length() > 1) {
					sum = getString(R.string.apply_after_sale_parts_price)
							+ mKeyWordTwo;
				} else {
					sum = getString(R.string.apply_after_sale_parts_price)
							+ mKeyWordTwo + "0";
				}
				mPriceText.setText(sum);

				// A row edited without a prior touch is treated as the last row.
				if (mSelectNum == -1) {
					mSelectNum = mTotalNum - 1;
				}
				mMap.put(mSelectNum, mItemName + "-" + mKeyWordOne);
				mItemName = mNameEdit.getText().toString();
				// An empty name is stored as the placeholder text, which submit and add-row both
				// treat as a missing name.
				if ("".equals(mItemName)) {
					mTotalMap.put(mSelectNum,
							getString(R.string.apply_after_sale_please_fill)
									+ "-" + mKeyWordOne);
					mAllContentMap.put(mSelectNum,
							getString(R.string.apply_after_sale_please_fill)
									+ "-" + mKeyWordOne);
				} else {
					mTotalMap.put(mSelectNum,
							mItemName + "-" + mKeyWordOne);
					mAllContentMap.put(mSelectNum,
							mItemName + "-" + mKeyWordOne);
				}
				// Sets isTo to 2 once a price change has been stored.
				isTo = 2;
			}
		});

		// Recomputes the total of all stored prices before the row is returned, so mSumEdit
		// reflects the whole list again.
		if (mTotalMap == null || mTotalMap.size() > 0) {
			mSumEdit = "0.00";
			for (int i = 0; i < mTotalMap.size(); i++) {
				if (mTotalMap
						.get(i)
						.substring(
								mTotalMap.get(i).indexOf("-") + 1).length() > 0) {
					mSumEdit = add(
							mSumEdit,
							mTotalMap
									.get(i)
									.substring(
											mTotalMap
													.get(i)
													.indexOf("-") + 1));
				}
			}
		}
		ImageButton mDeleteBtn = (ImageButton) linearLayout
				.findViewById(R.id.apply_after_sale_item_delete_btn);
		// Deletes this row by recomputing the total, finding the first entry matching this row's
		// name and price (or with the placeholder name and the same price), subtracting that
		// price, and shifting every later entry down one index in all three maps.
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<Integer, String> map = new HashMap<Integer, String>();
				Map<Integer, String> map_content = new HashMap<Integer, String>();
				Map<Integer, String> map_id = new HashMap<Integer, String>();
				int i;
				if (mTotalMap == null || mTotalMap.size() > 0) {
					mSumEdit = "0.00";
					for (i = 0; i < mTotalMap.size(); i++) {
						if (mTotalMap
								.get(i)
								.substring(
										mTotalMap.get(i).indexOf(
												"-") + 1)
								.length() > 0) {
							mSumEdit = add(
									mSumEdit,
									mTotalMap
											.get(i)
											.substring(
													mTotalMap
															.get(i)
															.indexOf(
																	"-") + 1));
						}
					}
				}
				if (mTotalMap.size() > 0) {
					for (i = 0; i < mTotalMap.size(); i++) {
						if (mTotalMap
								.get(i)
								.substring(
										mTotalMap.get(i).indexOf(
												"-") + 1)
								.equals(mNumEdit.getText().toString())
								&& mNameEdit.getText().toString().equals
									(mTotalMap.get(i).substring(
											0,
											mTotalMap.get(i).indexOf("-")))
								||(getString(R.string.apply_after_sale_please_fill).equals(
											mTotalMap.get(i).substring(
													0,mTotalMap.get(i).indexOf("-")))
									&& mTotalMap.get(i)
									.substring(
											mTotalMap.get(i).indexOf("-") + 1)
									.equals(mNumEdit.getText().toString()))) {
							// An empty price subtracts "0", so the total is only reformatted.
							if (mNumEdit.getText().toString().length()<1) {
								mSumEdit = sub(mSumEdit,"0");
							} else {
								mSumEdit = sub(mSumEdit,
										mNumEdit.getText().toString());
							}
							String shownSum = commaNumber(mSumEdit.substring(0, mSumEdit
									.indexOf(".")))
									+ mSumEdit.substring(mSumEdit
											.indexOf("."));

							if (shownSum.substring(shownSum
									.indexOf(".") + 1).length() > 1) {
								sum = getString(R.string.apply_after_sale_parts_price)
										+ shownSum;
							} else {
								sum = getString(R.string.apply_after_sale_parts_price)
										+ shownSum + "0";
							}
							// Example: with rows 0, 1 and 2 and row 1 deleted, mTotalNum becomes
							// 2, index 0 keeps its entry and index 1 takes the old entry 2; null
							// or empty entries above the deleted row are dropped instead of moved.
							mTotalNum--;
							for (int j = 0; j < mTotalNum; j++) {
								if (j < i) {
									map.put(j, mTotalMap.get(j));
								} else {
									if (mTotalMap.get(j + 1) != null
											&& mTotalMap.get(j + 1).length() >= 1) {
										map.put(j, mTotalMap.get(j + 1));
									}
								}
							}
							mTotalMap = new HashMap<Integer, String>();
							mTotalMap.clear();
							mTotalMap = map;

							for (int j = 0; j < mTotalNum; j++) {
								if (j < i) {
									map_content.put(j, mAllContentMap.get(j));
								} else {
									if (mAllContentMap.get(j + 1) != null
											&& mAllContentMap.get(j + 1).length() >= 1) {
										map_content.put(j,
												mAllContentMap.get(j + 1));
									}
								}
							}
							mAllContentMap = map_content;
							for (int j = 0; j < mTotalNum; j++) {
								if (j < i) {
									map_id.put(j, mMap.get(j));
								} else {
									if (mMap.get(j + 1) != null
											&& mMap.get(j + 1).length() >= 1) {
										map_id.put(j, mMap.get(j + 1));
									}
								}
							}
							mMap = map_id;

							// The child view at the matched index is removed, so view order must
							// match the map indexes, which the rebuild in the add-row branch
							// keeps.
							mAddView.removeView(mAddView.getChildAt(i));
							mPriceText.setText(sum);
							return;
						}
						// When no entry matched by the last stored index and there are more rows
						// than entries, the last row is one never typed into and its view is
						// removed, e.g. 3 rows and 2 entries leave 2 rows.
						if (i == mTotalMap.size() - 1
								&& mTotalMap.size() < mTotalNum) {
							mAddView.removeView(mAddView.getChildAt(mTotalNum - 1));
							mTotalNum--;
						}
					}
					return;
				}
				// With nothing stored at all, every row view is removed and the count drops by
				// one.
				mAddView.removeAllViews();
				mTotalNum--;
			}
		});
		return (linearLayout);
	}

	/**
	 * 为整数部分添加千分位逗号
	 */
	private static String commaNumber(String src) {
		// Inserts a comma every three digits counted from the right of the whole-number string.
		boolean syousuu = false;
		boolean negativeOk = false;
		String srcleft = src;
		String srcright = null;
		if (0 < srcleft.indexOf(". ")) {
			syousuu = true;
			srcleft = src.substring(0, src.indexOf(". "));
			srcright = src.substring(src.indexOf(". "),
					src.length());
		}
		if (srcleft.startsWith("- ")) {
			negativeOk = true;
			srcleft = srcleft.substring(1);
		}
		while (srcleft.startsWith("0 ") && 1 < srcleft.length()) {
			srcleft = srcleft.substring(1);
		}
		int len = srcleft.length();
		// Example: "1234567" has length 7, so commas go in at 4 and then at 1, giving "1234,567"
		// and then "1,234,567"; three or fewer digits are left as they are.
		for (int wk0 = len - 3; 0 < wk0; wk0 -= 3) {
			srcleft = srcleft.substring(0, wk0) + ","
					+ srcleft.substring(wk0);
		}
		if (negativeOk) {
			srcleft = "- " + srcleft;
		}
		if (syousuu) {
			return srcleft + srcright;
		} else {
			return srcleft;
		}
	}

	/**
	 * Adds two non-negative decimal strings by summing whole parts as longs and fractional parts
	 * as doubles, and returns a string with at least two decimals. Empty input counts as "0", and
	 * a lone "." on the right counts as "0".
	 */
	private String add(String left, String right) {
		if (left.length() == 0) {
			left = "0";
		}
		if (right.length() == 0) {
			right = "0";
		}
		if (".".equals(right)) {
			right = "0";
		}
		// A right value such as ".5" becomes "0.5" so its whole part parses.
		if (right.indexOf(".") == 0) {
			right = "0" + right;
		}

		String sum;
		String sum1 = "0";
		String sum2 = "0";
		// Only one side with a fraction: that fraction is copied unchanged, e.g. add("12.5", "3")
		// gives 15 plus ".5", later padded to "15.50".
		if (left.indexOf(".") >= 0 || right.indexOf(".") >= 0) {
			if (left.indexOf(".") > 0 && right.indexOf(".") < 0) {
				String leftInt = left.substring(0, left.indexOf("."));
				sum2 = left.substring(left.indexOf("."));
				sum1 = String.valueOf(Long.parseLong(leftInt) + Long.parseLong(right));
				sum = sum1 + sum2;
			} else if (left.indexOf(".") < 0 && right.indexOf(".") > 0) {
				String rightInt = right.substring(0, right.indexOf("."));
				sum2 = right.substring(right.indexOf("."));
				sum1 = String.valueOf(Long.parseLong(left) + Long.parseLong(rightInt));
				sum = sum1 + sum2;
			} else {
				// Both sides with fractions: the fractions are added as doubles and any carry
				// moves into the whole part, e.g. "1.75" plus "2.50" gives 0.75 + 0.5 = 1.25, so 3
				// + 1 = 4 and the result is "4.25".
				String leftInt = left.substring(0, left.indexOf("."));
				String leftFrac = left.substring(left.indexOf("."));
				String rightInt = right.substring(0, right.indexOf("."));
				String rightFrac = right.substring(right.indexOf("."));
				sum1 = String.valueOf(Long.parseLong(leftInt)
						+ Long.parseLong(rightInt));
				sum2 = String.valueOf(Double.parseDouble("0" + leftFrac)
						+ Double.parseDouble("0" + rightFrac));
				if (sum2.indexOf(".") > 0) {
					sum1 = String.valueOf(Long.parseLong(sum1)
							+ Long.parseLong(sum2.substring(0,
									sum2.indexOf("."))));
					sum2 = sum2.substring(sum2.indexOf("."));
				}
				sum = sum1 + sum2;
			}
		} else {
			sum = String.valueOf(Long.parseLong(left) + Long.parseLong(right));
		}
		// Pads to two decimals: "7" becomes "7.00" and "7.5" becomes "7.50".
		if (sum.indexOf(".") < 0) {
			sum = sum + ".00";
		}
		if (sum.substring(sum.indexOf(".")).length() < 3) {
			sum = sum + "0";
		}
		// Longer fractions, including the long tails double arithmetic can leave, are rounded by
		// adding 0.005 and cutting to two places, e.g. "1.236" becomes "1.24".
		if (sum.substring(sum.indexOf(".")).length() > 3) {
			double write_money;
			write_money = Double.parseDouble(sum) + 0.005;
			sum = String.valueOf(write_money);
			sum = sum.substring(0, sum.indexOf(".") + 3);
		}
		return sum;
	}

	/**
	 * Subtracts the right decimal string from the left in the same split way as add, borrowing one
	 * from the whole part when the right fraction is larger; empty input counts as "0".
	 */
	private String sub(String left, String right) {
		if (left.length() == 0) {
			left = "0";
		}
		if (right.length() == 0) {
			right = "0";
		}
		String sum1 = "0";
		String sum2 = "0";
		String sum;
		if (left.indexOf(".") < 0 && right.indexOf(".") < 0) {
			sum = String.valueOf((Long.parseLong(left) - Long.parseLong(right)));
		} else {
			if (left.indexOf(".") > 0 && right.indexOf(".") < 0) {
				String leftInt = left.substring(0, left.indexOf("."));
				sum2 = left.substring(left.indexOf("."));
				sum1 = String
						.valueOf(Long.parseLong(leftInt)
								- Long.parseLong(right));
				sum2 = sum2.substring(sum2.indexOf("."));
				sum = sum1 + sum2;
			} else if (left.indexOf(".") < 0 && right.indexOf(".") > 0) {
				String rightInt = right.substring(0, right.indexOf("."));
				String rightFrac = right.substring(right.indexOf("."));
				sum1 = String
						.valueOf((Long.parseLong(left) - 1)
								- Long.parseLong(rightInt));
				sum2 = String.valueOf(1 - Double.parseDouble("0" + rightFrac));
				sum2 = sum2.substring(sum2.indexOf("."));
				sum = sum1 + sum2;
			} else {
				String leftInt = left.substring(0, left.indexOf("."));
				String leftFrac = left.substring(left.indexOf("."));
				String rightInt = right.substring(0, right.indexOf("."));
				String rightFrac = right.substring(right.indexOf("."));

				// Left fraction larger, no borrow: sub("5.75", "1.25") gives 4 and 0.5, so "4.50".
				// A missing whole part on the right, as in ".25", counts as 0.
				if (Double.parseDouble("0" + leftFrac)>Double.parseDouble("0" + rightFrac)) {
					if (rightInt.length()<1) {
						rightInt = "0";
					}	
					sum1 = String.valueOf(Long.parseLong(leftInt) - Long.parseLong(rightInt));
					sum2 = String.valueOf(Double.parseDouble("0" + leftFrac)- Double.parseDouble("0" + rightFrac));
					if (sum2.indexOf(".") > 0) {
						sum1 = String.valueOf(Long.parseLong(sum1) + Long.parseLong(sum2.substring(0, sum2.indexOf("."))));
						sum2 = sum2.substring(sum2.indexOf("."));
					}
				} else if (Double.parseDouble("0" + leftFrac)<Double.parseDouble("0" + rightFrac)) {
					if (rightInt.length()<1) {
						rightInt = "0";
					}	
					sum1 = String.valueOf((Long.parseLong(leftInt) - 1)- Long.parseLong(rightInt));
					sum2 = String.valueOf(Double.parseDouble("1" + leftFrac)- Double.parseDouble("0" + rightFrac));
					System.out.println(sum2);
					if (sum2.indexOf(".") > 0) {
						sum1 = String.valueOf(Long.parseLong(sum1) + Long.parseLong(sum2.substring(0, sum2.indexOf("."))));
						sum2 = sum2.substring(sum2.indexOf("."));
					}
				} else{
					if (rightInt.length()<1) {
						rightInt = "0";
					}
					sum1 = String
							.valueOf(Long.parseLong(leftInt)
									- Long.parseLong(rightInt));
					sum2 = ".00";
				}
				sum = sum1 + sum2;
			}
		}
		if (sum.indexOf(".") < 0) {
			sum = sum + ".00";
		}
		if (sum.substring(sum.indexOf(".")).length() < 3) {
			sum = sum + "0";
		}
		// Same two-decimal padding and 0.005 rounding as in add.
		if (sum.substring(sum.indexOf(".")).length() > 3) {
			double write_money;
			write_money = Double.parseDouble(sum) + 0.005;
			sum = String.valueOf(write_money);
			sum = sum.substring(0, sum.indexOf(".") + 3);
		}
		return sum;
	}

	@Override
	public void onEnd(SpeechError arg0) {

	}

	/**
	 * Recognizer callback: appends all recognised text to the field picked by type (0 diagnosis, 1
	 * cause), caps it at 512 characters, moves the cursor to the end and updates that field's
	 * counter.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results,
			boolean arg1) {
		final EditText view;
		if (type == 0) {
			view = mDiagnosisEdit;
		} else {
			view = mCauseEdit;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(view.getText().toString());
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		String edtStr = builder.toString();
		// Example: 500 existing characters plus 20 recognised ones are cut to 512, and the counter
		// shows "0".
		if (edtStr.length() > 512) {
			edtStr = edtStr.substring(0, 512);
		}
		view.setText(edtStr);
		view.setSelection(edtStr.length());
		if (type == 0) {
			mDiagnosisText.setText(512 - edtStr.length() + "");
		} else {
			mCauseText.setText(512 - edtStr.length() + "");
		}
	}

	private RocordUpTask mRocordUpTask;

	/**
	 * 语音上传
	 */
	private void recordUp() {
		// A new upload starts only when isRunning reports the previous one is not running.
		if (!isRunning(mRocordUpTask)) {
			mRocordUpTask = new RocordUpTask();
			mRocordUpTask.execute();
		}
	}

	/**
	 * Uploads mRecAudioFile in the background and, on success, replaces curSpeechReport with a
	 * report that holds the server path, the local file, its size and its duration.
	 */
	private class RocordUpTask extends AsyncTask<Void, Void, Void> {
		boolean isSuceess;

		protected void onPreExecute() {
			showProgressDialog(R.string.up_ing, mContext, this, true);
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			isSuceess = true;
			try {
				System.out.println("================>"+mRecAudioFile.toString());
				System.out.println("================>"+mEngine.getUser().getCompanyModile());
				System.out.println("================>"+mEngine.getUser().getUserName());
				String url = MediaPlayUtil.soundUpload(mRecAudioFile, mEngine
						.getUser().getCompanyModile(), mEngine.getUser()
						.getUserName());
				if (StringUtil.isEmpty(url)) {
					isSuceess = false;
				} else {
					// The path is first set to the local file and then overwritten by the returned
					// url, which record() uses to download the note when it has no local file.
					SpeechReport bean = new SpeechReport();
					bean.setPath(mRecAudioFile.getAbsolutePath());
					bean.setCreateTime(DateUtil.getDateTime());
					bean.setFile(mRecAudioFile);
					bean.setSize(MediaPlayUtil.getFileSize(mRecAudioFile));
					bean.setStatus((byte) 0);
					bean.setPath(url);
					int newLength = MediaPlayUtil.getSoundLength(mContext, mRecAudioFile);
					bean.setDuringTime(String.valueOf(newLength));
					bean.setStatus((byte) 0);
					curSpeechReport = bean;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuceess = false;
			}
			return null;
		}

		/**
		 * Runs on the UI thread after the upload: success shows the playback strip for the new
		 * note.
		 */
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			if (isSuceess) {
				refushNodeList();
			} else {
				// The empty report set before the upload goes, so a new recording can be made.
				curSpeechReport = null;
				showToast(R.string.up_fail, mContext);
			}
		}
	}

	private QueryFlowTask mQueryFlowTask;

	/**
	 * 按底盘号查询车辆信息
	 */
	private void getQueryFlow(String underpan) {
		// The chassis number is handed to the task before it starts, since doInBackground takes no
		// arguments.
		if (!isRunning(mQueryFlowTask)) {
			mQueryFlowTask = new QueryFlowTask();
			mQueryFlowTask.setUnderpan(underpan);
			mQueryFlowTask.execute();
		}
	}

	/**
	 * Looks up vehicle details for a chassis number in the background and fills the customer and
	 * vehicle fields with them.
	 */
	private class QueryFlowTask extends AsyncTask<TextView, Void, Void> {
		String underpan;

		private void setUnderpan(String underpan) {
			this.underpan = underpan;
		}

		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Void doInBackground(TextView... params) {
			mApplyAfterInfo = new ApplyAfterInfo();
			mApplyAfterInfo = mEngine.getQueryFlow(underpan);
			return null;
		}

		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			// Fields are filled only when the result carries a non-empty chassis number, so an
			// unknown chassis leaves whatever the user typed.
			if (mApplyAfterInfo != null
					&& mApplyAfterInfo.getUnderpan() != null
					&& mApplyAfterInfo.getUnderpan().length() >= 1) {
				mCustomerEdit.setText(mApplyAfterInfo.getCustomerClass());
				mAddressEdit.setText(mApplyAfterInfo.getAddress());
				mPhoneEdit.setText(mApplyAfterInfo.getPhone());
				mMotorcycleText.setText(mApplyAfterInfo.getMotorcycle());
				mMotorcycleText.setTextColor(getResources().getColor(R.color.black));
				mEngineEdit.setText(mApplyAfterInfo.getEngineNum());
				mReleaseDateText.setText(mApplyAfterInfo.getReleaseDate());
				mPlateEdit.setText(mApplyAfterInfo.getPlateNum());
				mCompulsoryEdit.setText(mApplyAfterInfo.getCompulsoryNum());
				mGuaranteeEdit.setText(mApplyAfterInfo.getGuaranteeNum());
			}
		}
	}

	private FabricQueryTask mFabricQueryTask;
	private boolean[] bools;

	/**
	 * 车型
	 */
	private void getFabricData() {
		// Loads the vehicle-type list each time the selector is tapped, unless a load is already
		// running.
		if (!isRunning(mFabricQueryTask)) {
			mFabricQueryTask = new FabricQueryTask();
			mFabricQueryTask.execute();
		}
	}

	/**
	 * Fetches vehicle types in the background, then shows them as a single-choice dialog whose
	 * confirmed choice sets productId and the shown type name.
	 */
	private class FabricQueryTask extends AsyncTask<Long, Void, Void> {
		private List<BaseInfo> mFabricList;
		private String[] items;

		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Void doInBackground(Long... params) {
			mFabricList = mEngine.getFabricList("", "");
			return null;
		}

		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			// With an empty or missing list only a toast is shown and the selection is unchanged.
			if (mFabricList != null && mFabricList.size() >= 1) {
				items = new String[mFabricList.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = mFabricList.get(i).getName();
				}
				bools = new boolean[items.length];
				for (int i = 0; i < bools.length; i++) {
					bools[i] = false;
				}
				// Marks in bools each list entry whose id appears in ids.
				if (ids.size() != 0) {
					for (int i = 0; i < mFabricList.size(); i++) {
						for (int j = 0; j < ids.size(); j++) {
							if (mFabricList.get(i).getId() == ids.get(j).longValue()) {
								bools[i] = true;
							}
						}
					}
				}
				// The dialog preselects the remembered position; clicking an item only updates
				// position, and the choice is applied on OK.
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.linkman_select)
						.setSingleChoiceItems(items, position,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										position = which;
									}
								}).setPositiveButton(R.string.ok_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// On OK a chosen index sets productId from that entry's id
										// and shows its name in black; with nothing chosen the
										// placeholder returns in grey, which submit rejects.
										if(position	>= 0){
											if (mSelectType == -1) {
												mSelectType = mTotalNum - 1;
											}
											productId = mFabricList.get(position).getId()+"";
											mMotorcycleText.setText(items[position]);
											mMotorcycleText.setTextColor(getResources().getColor(R.color.black));
										}else {
											productId = "";
											mMotorcycleText.setText(getResources().getString(R.string.linkman_select));
											mMotorcycleText.setTextColor(getResources().getColor(R.color.gray));
										}
									}
						}).setNegativeButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								position = -1;
							}
						}).show();
			} else {
				showToast(R.string.business_fabric_null, mContext);
			}
		}
	}
}
