/*
 * Collects an expense claim: a growing list of rows, each pairing an expense type with an amount,
 * plus a date, an optional related object, a description that can be dictated, and up to ten
 * photos, then passes the claim on to a submission screen. Each row is built by getView(String),
 * whose listeners write the row's state into three maps keyed by row index and keep a running
 * total with the string arithmetic of add and sub. Types load off the UI thread in TypeQueryTask
 * and are picked in a dialog. The finish button validates the maps, stores the claim in
 * mPendingBiz through mEngine and starts the next screen; onActivityResult gathers photos, picker
 * choices and the submission outcome.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.FMTypeInfo;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.fmcg.util.DigLengthFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the speech dialog listener so dictated text arrives in onResults.
 */
public class ReimbursementActivity extends BaseActivity implements
		RecognizerDialogListener {
	private Context mContext;
	private View mView;
	private Button mBackBtn, mFinishBtn;
	private ImageButton mProfitBtn, mAddBtn, mUploadImgBtn;
	private RelativeLayout mImgContentLayout;
	private LinearLayout mTimeSelect, mObjectSelect, mContentLayout,
			mImageLayout, mImgBtnLayout;
	private HorizontalScrollView mHScrollView;
	private ScrollView mScrollView;
	/**
	 * The three maps are keyed by row index from 0 and written together: mMap holds
	 * "typeId-amount", mTotalMap "shownTypeName-amount" and mAllContentMap
	 * "fullTypeName-limit-amount". Entries are split at the first dash, and at the last dash for
	 * the limit, so a row of type Hotel with limit 300 and amount 450 reads "Hotel-300-450".
	 */
	private Map<Integer, String> mMap, mTotalMap, mAllContentMap;
	/**
	 * Thumbnails decoded from the attached images, keyed 0 to mNum - 1 in attachment order; the
	 * image strip is rebuilt from this map.
	 */
	private Map<Integer, Bitmap> map;
	private TextView mTitle, mTitleName, mObjectText, mTimeText, mTimeTitle,
			mObjectTitle, mContentTitle, mImageTitle;
	private EditText mSumText, mContentEdit;
	private PendingBiz mPendingBiz;
	private Handler mHandler;
	/**
	 * Uri of the image being attached: the camera's target file, or the picked content Uri. It is
	 * saved in onSaveInstanceState because the activity can be recreated while the camera is in
	 * front.
	 */
	private Uri originalUri;
	private ImageView mRecordBtn;
	private Bitmap bm;
	private final int REQUESTCODE = 512;
	/**
	 * mTotalNum counts the rows shown in mContentLayout and mNum the images attached; initView
	 * adds the first row, so mTotalNum is 1 once the screen is built.
	 */
	private int mTotalNum = 0, isTo, mNum = 0;
	private long mObjectId;
	/**
	 * mSumEdit is the running total as a plain decimal string without commas, mKeyWordOne the
	 * amount last typed into a row, mKeyWordTwo the formatted total shown under the rows, and
	 * mTypeNameContext the untruncated name of the last chosen type.
	 */
	private String title, mNowTime, mSumEdit, sum, mKeyWordOne, mKeyWordTwo,
			mTypeNameContext;
	private ArrayList<String> mImagePath = new ArrayList<String>();
	/**
	 * Row index that the next amount edit (mSelectNum) or type choice (mSelectType) writes to; -1
	 * means the last row, index mTotalNum - 1.
	 */
	private int mSelectNum, mSelectType;
	/**
	 * Id, shown name and limit of the most recently chosen type, used whenever a row's map entries
	 * are written next.
	 */
	private String mTypeId = "", mTypeName = "", mTypeLimit = "";
	private TypeQueryTask mTypeQueryTask;
	/**
	 * Index last chosen in the type dialog, shared by all rows, so the next dialog opens with it
	 * preselected; -1 selects nothing.
	 */
	private int position = -1;
	private byte[] mContent;
	/**
	 * PHOTO and ALBUM serve both as context menu item ids and, through the fields below, as
	 * request codes, so a chosen menu item maps straight to its request.
	 */
	private final int PHOTO = 0, ALBUM = 1;
	/**
	 * Request code 0 for the camera is also the code used for the submission screen started by the
	 * finish button; onActivityResult tells the two apart by result code.
	 */
	private int ACTIVITY_IMAGE_CAPTURE = PHOTO, ACTIVITY_GET_IMAGE = ALBUM,
			ACTIVITY_IMAGE_SEE = 2;
	private String MIME_TYPE_IMAGE = "image/jpeg";

	/**
	 * Reads the variant id and the index of the pending item from the intent; the item at that
	 * index in mEngine.getLeaveFlows() supplies the form title. initView must run before initData,
	 * which writes into the views that initView finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target so a photo taken while the activity was being recreated can
		// still be read.
		if (savedInstanceState != null) {
			originalUri = savedInstanceState.getParcelable("originalUri");
		}
		mSelectId = getIntent().getIntExtra("selected_index", -1);
		int position = getIntent().getIntExtra("position", -1);
		mPendingBiz = mEngine.getLeaveFlows().get(position);
		title = mPendingBiz.processBaseName;
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("originalUri", originalUri);
	}

	/**
	 * Restyles the finish, add and photo buttons for each of the three values setUIType reports
	 * here; any other value leaves the look defined by the layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		switch (setUIType()) {
		case 0:
			mFinishBtn.setBackgroundResource(R.drawable.title_btn);
			mFinishBtn.setTextColor(getResources().getColor(R.color.white));
			mAddBtn.setBackgroundResource(R.drawable.title_btn);
			mAddBtn.setImageResource(R.drawable.sale_add);
			mUploadImgBtn.setBackgroundResource(R.drawable.title_btn);
			mUploadImgBtn.setImageResource(R.drawable.camera_white);
			break;
		case 1:
			mFinishBtn.setBackgroundResource(R.drawable.title_btn_white);
			mFinishBtn.setTextColor(getResources().getColor(R.color.black));
			mAddBtn.setBackgroundResource(R.drawable.title_btn_white);
			mAddBtn.setImageResource(R.drawable.sale_add_white);
			mUploadImgBtn.setBackgroundResource(R.drawable.title_btn_white);
			mUploadImgBtn.setImageResource(R.drawable.camera_white_white);
			break;
		case 2:
			mFinishBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mFinishBtn.setTextColor(getResources().getColor(R.color.white));
			mAddBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mAddBtn.setImageResource(R.drawable.sale_add_blue);
			mUploadImgBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mUploadImgBtn.setImageResource(R.drawable.camera_white_blue);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Cancels a running type query before pausing, so its result dialog is not shown after the
	 * activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		cancelTask();
		super.onPause();
	}

	/**
	 * Passes the thumbnail map to clearBitmapMap once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearBitmapMap(map);
	}

	/**
	 * Binds the views, creates the three row maps and the thumbnail map, shows a zero total and
	 * adds the first empty row.
	 */
	private void initView() {
		setContentView(R.layout.reimbursement);
		mContext = this;
		mMap = new HashMap<Integer, String>();
		map = new HashMap<Integer, Bitmap>();
		mTotalMap = new HashMap<Integer, String>();
		mAllContentMap = new HashMap<Integer, String>();
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mFinishBtn = (Button) findViewById(R.id.attendance_btn);
		mProfitBtn = (ImageButton) findViewById(R.id.down_btn);
		mTitle = (TextView) findViewById(R.id.chat_name);
		mFinishBtn.setText(R.string.user_info_complete);
		mFinishBtn.setVisibility(View.VISIBLE);
		mProfitBtn.setVisibility(View.GONE);

		mTitleName = (TextView) findViewById(R.id.reimbursement_title);
		mTimeTitle = (TextView) findViewById(R.id.reimbursement_time_title);
		mContentTitle = (TextView) findViewById(R.id.reimbursement_content_title);
		mObjectTitle = (TextView) findViewById(R.id.reimbursement_object_title);
		mObjectSelect = (LinearLayout) findViewById(R.id.reimbursement_object_select);
		mTimeSelect = (LinearLayout) findViewById(R.id.reimbursement_time_select);
		mTimeText = (TextView) findViewById(R.id.reimbursement_time_text);
		mObjectText = (TextView) findViewById(R.id.reimbursement_object_text);
		mContentEdit = (EditText) findViewById(R.id.reimbursement_content_edit);
		mAddBtn = (ImageButton) findViewById(R.id.reimbursement_add_btn);
		mUploadImgBtn = (ImageButton) findViewById(R.id.reimbursement_upload_img);
		mImgBtnLayout = (LinearLayout) findViewById(R.id.reimbursement_img_btn_ll);
		mImgContentLayout= (RelativeLayout) findViewById(R.id.reimbursement_img_content_rl);
		mScrollView = (ScrollView) findViewById(R.id.reimbursement_content_scroll);
		mContentLayout = (LinearLayout) findViewById(R.id.reimbursement_content_ll);
		mHScrollView = (HorizontalScrollView) findViewById(R.id.reimbursement_horizontal_scrollview);
		mImageLayout = (LinearLayout) findViewById(R.id.reimbursement_img_layout_view);
		mImageTitle= (TextView) findViewById(R.id.reimbursement_img_title);
		mSumText = (EditText) findViewById(R.id.reimbursement_sum_edit);
		// Totals start at "0.00", the same form that add returns, so the formatting code always
		// finds a decimal point.
		mSumEdit = "0.00";
		mKeyWordOne = "0.00";
		mKeyWordTwo = "0.00";
		sum = getString(R.string.reimbursment_sum_text) + mSumEdit;
		mSumText.setText(sum);
		// getView("") builds a row showing the default type label and an empty amount; a row's
		// position in the layout matches its key in the row maps.
		mView = new View(mContext);
		mView = getView("");
		mContentLayout.addView(mView, mTotalNum);
		mTotalNum++;
		mHandler = new Handler();
		mRecordBtn = (ImageView) findViewById(R.id.record_btn);
		mRecordBtn.setOnClickListener(click);
	}

	/**
	 * Fills the date with today as yyyy-MM-dd and sets titles and the finish handler for the two
	 * variant ids handled, 40001000 and 40001007; any other id leaves the finish button without a
	 * handler. The remaining listeners and the photo context menu are wired for every variant.
	 */
	private void initData() {
		long timeNow = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeNow);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		mNowTime = df.format(c.getTime());
		switch (mSelectId) {
		case 40001000:
			mTitle.setText(R.string.cost_title);
			mTimeText.setText(mNowTime);
			// This variant hides the photo area, and its finish handler puts no image paths into
			// the claim.
			mImgBtnLayout.setVisibility(View.GONE);
			mTitleName.setText(title);
			mFinishBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recomputes the total from the amount part of every row entry: "Taxi-12.5"
					// and "Meals-7" give 12.50 and then 19.50. Entries with an empty amount, such
					// as "Taxi-", are skipped.
					if (mTotalMap == null || mTotalMap.size() > 0) {
						mSumEdit = "0.00";
						for (int i = 0; i < mTotalMap.size(); i++) {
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
					mPendingBiz.title = title;
					mPendingBiz.content = mContentEdit.getText().toString();
					mPendingBiz.useDate = mTimeText.getText().toString();
					// An object label still showing the prompt text means no object was picked, so
					// the claim carries an empty object and id 0.
					if (mObjectText
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.linkman_select))) {
						mPendingBiz.object = "";
						mPendingBiz.objectId = 0;
					} else {
						mPendingBiz.object = mObjectText.getText().toString();
						mPendingBiz.objectId = mObjectId;
					}
					mPendingBiz.sum = mSumEdit;
					mPendingBiz.map = mMap;
					// Checks run in this order and stop at the first failure with a toast:
					// description filled, total not "0.00", every row with a type, every row with
					// an amount, and finally the limit check.
					if (!"".equals(mPendingBiz.content)
							&& mPendingBiz.content.length() >= 1) {
						if (!mSumEdit.equals("0.00")) {
							for (int i = 0; i < mMap.size(); i++) {
								Log.i("add", "-->mMap: " + mMap.get(i));
								if (("").equals(mMap.get(i).substring(0,
										mMap.get(i).indexOf("-")))
										|| mMap.get(i)
												.substring(
														0,
														mMap.get(i)
																.indexOf(
																		"-"))
												.equals(getResources()
														.getString(
																R.string.reimbursment_type))) {
									showToast(
											R.string.reimbursment_type_null,
											ReimbursementActivity.this.mContext);
									return;
								}
							}
							for (int i = 0; i < mTotalMap.size(); i++) {
								Log.i("add", "-->mTotalMap: " + mTotalMap.get(i) + " "
										+ mTotalMap.get(i).substring(0, mTotalMap.get(i).indexOf("-")));
								// Fewer map entries than rows means a row was added but never
								// typed into or given a type.
								if (mTotalMap.size() < mTotalNum) {
									showToast(
											R.string.reimbursment_type_null,
											ReimbursementActivity.this.mContext);
									return;
								}
								if (mTotalMap
										.get(i)
										.substring(
												0,
												mTotalMap.get(i).indexOf(
														"-"))
										.equals(getResources()
												.getString(
														R.string.reimbursment_type))) {
									showToast(
											R.string.reimbursment_type_null,
											ReimbursementActivity.this.mContext);
									return;
								}
								// An amount that is empty or exactly "0" counts as missing; "0.00"
								// passes this check.
								if (mTotalMap
										.get(i)
										.substring(
												mTotalMap.get(i).indexOf(
														"-")
														+ 1)
										.length() < 1
										|| "0".equals(mTotalMap
												.get(i)
												.substring(
														mTotalMap.get(i)
																.indexOf(
																		"-") + 1))) {
									showToast(
											R.string.reimbursment_sum_null,
											ReimbursementActivity.this.mContext);
									return;
								}
							}
							double limit;
							double amount;
							String mPromptText = null;
							// Compares each row's amount with its type limit, both taken from
							// mAllContentMap: "Hotel-300-450" gives limit 300 and amount 450, so
							// Hotel joins the prompt list. Since mPromptText starts as null, the
							// first concatenation yields "null,Hotel", and the dialog text drops
							// everything up to the first comma.
							if (mAllContentMap != null) {
								for (int i = 0; i < mAllContentMap.size(); i++) {
									if (mAllContentMap.get(i) == null) {

									} else {
										limit = Double
												.parseDouble(mAllContentMap
														.get(i)
														.substring(
																mAllContentMap
																		.get(i)
																		.indexOf(
																				"-") + 1,
																mAllContentMap
																		.get(i)
																		.lastIndexOf(
																				"-")));
										amount = Double
												.parseDouble(mAllContentMap
														.get(i)
														.substring(
																mAllContentMap
																		.get(i)
																		.lastIndexOf(
																				"-") + 1));
										if (limit < amount) {
											mPromptText = mPromptText
													+ ","
													+ mAllContentMap
															.get(i)
															.substring(
																	0,
																	mAllContentMap
																			.get(i)
																			.indexOf(
																					"-"));
										}
									}
								}
							}
							// Over-limit rows need confirmation: OK submits the claim exactly as
							// the branch below does, and cancel leaves the form open for editing.
							if(mPromptText!= null){
								new AlertDialog.Builder(mContext)  
					            .setMessage(
					                    mPromptText
					                            .substring(mPromptText.indexOf(",") + 1) + getResources().getString(
					                            R.string.reimbursement_prompt_content_text))  
					            .setPositiveButton(  
					            		R.string.ok_btn, new DialogInterface.OnClickListener() {  
					            			public void onClick(DialogInterface dialog, int which) { 
					            				mEngine.setPendingBiz(mPendingBiz);
												Intent intent = new Intent(
														ReimbursementActivity.this.mContext,
														OAApplicationRegistryauthorityActivity.class);
												intent.putExtra(
														"selected_index",
														mSelectId);
												startActivityForResult(
														intent, 0);
					            			}  
					            		}).setNegativeButton(  
					            				R.string.cancel_btn, new DialogInterface.OnClickListener() {  
					            		           public void onClick(DialogInterface dialog, int which) {
					            		        	   return; 
					            		 }  
					            		 }).show();
							}
							else{
							// Stores the claim in the engine for the next screen, which receives
							// the variant id; its outcome returns with request code 0.
							mEngine.setPendingBiz(mPendingBiz);
							Intent intent = new Intent(
									ReimbursementActivity.this,
									OAApplicationRegistryauthorityActivity.class);
							intent.putExtra("selected_index", mSelectId);
							startActivityForResult(intent, 0);
							}
						} else {
							showToast(R.string.reimbursment_sum_null,
									ReimbursementActivity.this.mContext);
						}
					} else {
						showToast(R.string.reimbursment_content_null,
								ReimbursementActivity.this.mContext);
					}
				}
			});
			break;
		// Same flow as the other variant, except that the photo area stays visible, the claim also
		// carries the attached image paths, and there is no separate pass over mMap before the row
		// checks.
		case 40001007:
			mTitle.setText(R.string.reimbursment_title);
			mTimeText.setText(mNowTime);
			mTitleName.setText(title);
			mFinishBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTotalMap == null || mTotalMap.size() > 0) {
						mSumEdit = "0.00";
						for (int i = 0; i < mTotalMap.size(); i++) {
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
					mPendingBiz.title = title;
					mPendingBiz.content = mContentEdit.getText().toString();
					mPendingBiz.useDate = mTimeText.getText().toString();
					if (mObjectText
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.linkman_select))) {
						mPendingBiz.object = "";
						mPendingBiz.objectId = 0;
					} else {
						mPendingBiz.object = mObjectText.getText().toString();
						mPendingBiz.objectId = mObjectId;
					}
					mPendingBiz.sum = mSumEdit;
					mPendingBiz.map = mMap;
					mPendingBiz.bitmap = mImagePath;
					if (!"".equals(mPendingBiz.content)
							&& mPendingBiz.content.length() >= 1) {
						if (!mSumEdit.equals("0.00")) {
							for (int i = 0; i < mTotalMap.size(); i++) {
								Log.i("add", "-->mTotalMap报销: " + mTotalMap.get(i) + " "
										+ mTotalMap.get(i).substring(0, mTotalMap.get(i).indexOf("-")));
								if (mTotalMap.size() < mTotalNum) {
									showToast(
											R.string.reimbursment_type_null,
											ReimbursementActivity.this.mContext);
									return;
								}
								if (mTotalMap
										.get(i)
										.substring(
												0,
												mTotalMap.get(i).indexOf(
														"-"))
										.equals(getResources()
												.getString(
														R.string.reimbursment_type))) {
									showToast(
											R.string.reimbursment_type_null,
											ReimbursementActivity.this.mContext);
									return;
								}
								if (mTotalMap
										.get(i)
										.substring(
												mTotalMap.get(i).indexOf(
														"-")
														+ 1)
										.length() < 1
										|| "0".equals(mTotalMap
												.get(i)
												.substring(
														mTotalMap.get(i)
																.indexOf(
																		"-") + 1))) {
									showToast(
											R.string.reimbursment_sum_null,
											ReimbursementActivity.this.mContext);
									return;
								}
							}
							double limit;
							double amount;
							String mPromptText = null;
							if (mAllContentMap != null) {
								for (int i = 0; i < mAllContentMap.size(); i++) {
									if (mAllContentMap.get(i) == null) {

									} else {
										limit = Double
												.parseDouble(mAllContentMap
														.get(i)
														.substring(
																mAllContentMap
																		.get(i)
																		.indexOf(
																				"-") + 1,
																mAllContentMap
																		.get(i)
																		.lastIndexOf(
																				"-")));
										amount = Double
												.parseDouble(mAllContentMap
														.get(i)
														.substring(
																mAllContentMap
																		.get(i)
																		.lastIndexOf(
																				"-") + 1));
										if (limit < amount) {
											mPromptText = mPromptText
													+ ","
													+ mAllContentMap
															.get(i)
															.substring(
																	0,
																	mAllContentMap
																			.get(i)
																			.indexOf(
																					"-"));
										}
									}
								}
							}
							if(mPromptText!= null){
								new AlertDialog.Builder(mContext)  
					            .setMessage(
					                    mPromptText
					                            .substring(mPromptText.indexOf(",") + 1) + getResources().getString(
					                            R.string.reimbursement_prompt_content_text))  
					            .setPositiveButton(  
					            		R.string.ok_btn, new DialogInterface.OnClickListener() {  
					            			public void onClick(DialogInterface dialog, int which) { 
					            				mEngine.setPendingBiz(mPendingBiz);
												Intent intent = new Intent(
														ReimbursementActivity.this.mContext,
														OAApplicationRegistryauthorityActivity.class);
												intent.putExtra(
														"selected_index",
														mSelectId);
												startActivityForResult(
														intent, 0);
					            			}  
					            		}).setNegativeButton(  
					            				R.string.cancel_btn, new DialogInterface.OnClickListener() {  
					            		           public void onClick(DialogInterface dialog, int which) {
					            		        	   return; 
					            		 }  
					            		 }).show();  
							}
							else{
							mEngine.setPendingBiz(mPendingBiz);
							Intent intent = new Intent(
									ReimbursementActivity.this,
									OAApplicationRegistryauthorityActivity.class);
							intent.putExtra("selected_index", mSelectId);
							startActivityForResult(intent, 0);
							}
						} else {
							showToast(R.string.reimbursment_sum_null,
									ReimbursementActivity.this.mContext);
						}
					} else {
						showToast(R.string.reimbursment_content_null,
								ReimbursementActivity.this.mContext);
					}
				}
			});
			break;
		default:
			break;
		}
		// Registered for every variant, so a long press on the photo button opens the same camera
		// or album menu that its click shows.
		mBackBtn.setOnClickListener(click);
		mAddBtn.setOnClickListener(click);
		mTimeSelect.setOnClickListener(click);
		mObjectSelect.setOnClickListener(click);
		mUploadImgBtn.setOnClickListener(click);
		registerForContextMenu(mUploadImgBtn);
	}

	/**
	 * Shared click handler for the back, add-row, date, photo, object and dictation controls, told
	 * apart by comparing the clicked view.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				((Activity) mContext).finish();
			} else if (v == mAddBtn) {
				// A new row is allowed only when every existing row has a type other than the
				// default label and a non-empty amount; the first incomplete row stops the add
				// with a toast. A row never typed into has no mTotalMap entry and so counts as
				// incomplete.
				for (int i = 0; i < mTotalNum; i++) {
					if (mTotalMap.get(i) == null
							|| getResources()
									.getString(R.string.reimbursment_type)
									.equals(mTotalMap
											.get(i)
											.substring(
													0,
													mTotalMap.get(i).indexOf(
															"-")))
							|| (""
									.equals(mTotalMap
											.get(i)
											.substring(
													0,
													mTotalMap.get(i).indexOf(
															"-"))))) {
						showToast(R.string.reimbursment_type_null, mContext);
						return;
					} else if (mTotalMap
							.get(i)
							.substring(
									mTotalMap.get(i).indexOf(
											"-") + 1)
							.equals("")) {
						showToast(R.string.reimbursment_sum_null, mContext);
						return;
					}
				}
				// Clearing the remembered type name and amount keeps the new row from inheriting
				// the previous row's values when its amount is first typed.
				mTypeName = "";
				mTotalNum += 1;
				mKeyWordOne = "";
				// All rows are rebuilt from mTotalMap, each restoring its type label and amount,
				// and the extra index mTotalNum - 1 gets an empty row. Each getView call also
				// resets mSelectNum and mSelectType to -1, so the next edit defaults to the new
				// last row.
				mContentLayout.removeAllViews();
				mView = new View(mContext);
				for (int i = 0; i < mTotalNum; i++) {
					if (mTotalMap.get(i) != null
							&& mTotalMap.get(i).length() > 0) {
						mView = getView(mTotalMap.get(i));
						mContentLayout.addView(mView, i);
					} else {
						mView = getView("");
						mContentLayout.addView(mView, i);
					}
				}
				// Scrolls after this handler returns, so the new row comes into view.
				mHandler.post(ScrollRunnable);
			} else if (v == mTimeSelect) {
				DateUtil.showDateTimePicker(mContext, mTimeText, mNowTime,
						"Sepent On");
			} else if (v == mUploadImgBtn) {
				// Attachments stop at ten images; below that, the click opens the camera or album
				// menu.
				if (mNum < 10) {
					mUploadImgBtn.showContextMenu();
				} else {
					showToast(R.string.reimbursment_img_max, mContext);
				}
			} else if (v == mObjectSelect) {
				// The chosen object is read back from TalkEngine in onActivityResult under
				// REQUESTCODE.
				Intent i = new Intent(mContext, ChangeObjectActivity.class);
				i.putExtra("select_type", 16);
				startActivityForResult(i, REQUESTCODE);
			} else if(v == mRecordBtn){
				showIatDialog(mContentEdit); 
			}
		}
	};

	/**
	 * Builds one expense row from an encoded entry such as "Taxi-25": the label shows "Taxi" and
	 * the amount "25", while "" or an entry starting with a dash shows the default label and an
	 * empty amount. Its listeners find their own row by matching label and amount text against
	 * mTotalMap, so rows are located by content, not by view position. Before returning, it
	 * recomputes mSumEdit as the total of all rows.
	 */
	public View getView(String num) {
		mSelectType = -1;
		mSelectNum = -1;
		isTo = 1;
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(inflater);
		LinearLayout mLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.reimbursement_list_item, null);
		final TextView mTypeText = (TextView) mLayout
				.findViewById(R.id.reimbursement_spinner);
		mTypeText.setTextColor(getResources().getColor(R.color.gray));
		// An index greater than zero requires a non-empty type before the dash.
		if (num.indexOf("-") > 0) {
			mTypeText.setText(num.substring(0, num.indexOf("-")));
		} else {
			mTypeText.setText(R.string.reimbursment_type);
		}
		mTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectType = -1;
				// Finds the row whose stored type equals this label, and the last match wins. With
				// no match, for example a row not yet in mTotalMap, mSelectType stays -1 and the
				// dialog writes to the last row.
				if (mTotalMap == null || mTotalMap.size() > 0) {
					mSumEdit = "0.00";
					for (int i = 0; i < mTotalMap.size(); i++) {
						if (mTypeText
								.getText()
								.toString()
								.equals(mTotalMap
										.get(i)
										.substring(
												0,
												mTotalMap.get(i).indexOf(
														"-")))) {
							mSelectType = i;
						}
					}
				}
				getTypeData(mTypeText);
			}
		});
		final EditText mNumEdit = (EditText) mLayout
				.findViewById(R.id.reimbursement_num_edit);
		mNumEdit.setFilters(new InputFilter[] { new DigLengthFilter(2, 8) });
		if (num.indexOf("-") > 0) {
			mNumEdit.setText(num.substring(num.indexOf("-") + 1));
			// Amounts longer than six characters use the smaller text size, as the text watcher
			// below also does.
			if (num.substring(num.indexOf("-") + 1).length() > 6) {
				mNumEdit.setTextSize(15);
			} else {
				mNumEdit.setTextSize(18);
			}
		} else {
			mNumEdit.setText("");
		}
		// On touch down, prepares the row for editing: mSumEdit becomes the total of every other
		// row, and this row's index, type name and type id become current. With rows of 10 and 25,
		// touching the second leaves 10.00, so replacing 25 with 30 shows 40.00. Returning false
		// lets the field take focus and place the cursor as usual.
		mNumEdit.setOnTouchListener(new View.OnTouchListener() {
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
						// The row is found by matching both its amount and its label; when the
						// total is non-zero, the first match is taken and the loop stops.
						for (int i = 0; i < mTotalMap.size(); i++) {
							if (mTotalMap
									.get(i)
									.substring(
											mTotalMap.get(i).indexOf(
													"-") + 1)
									.equals(mNumEdit.getText().toString())
									&& mTypeText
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
								mTypeName = mTotalMap.get(i).substring(
										0,
										mTotalMap.get(i).indexOf(
												"-"));
								mTypeId = mMap.get(i).substring(
										0,
										mMap.get(i).indexOf("-"));
								if (!"0.00".equals(mSumEdit)) {
									mSumEdit = sub(
											mSumEdit,
											mTotalMap.get(mSelectNum).substring(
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
		// Fires on every keystroke: the shown total becomes mSumEdit plus the typed amount, and
		// the row's three map entries are rewritten with the new amount.
		mNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mKeyWordOne = s.toString();
				if (mKeyWordOne.length() > 6) {
					mNumEdit.setTextSize(15);
				} else {
					mNumEdit.setTextSize(18);
				}
				if (mKeyWordOne.length() > 0) {
					mKeyWordTwo = add(mSumEdit, mKeyWordOne);
				} else {
					mKeyWordTwo = add(mSumEdit, "0");
				}
				// Keeps at most two decimals, without rounding, and groups the integer part, so a
				// sum of "12345.678" shows as "12,345.67".
				mKeyWordTwo = commaNumber(mKeyWordTwo.substring(0, mKeyWordTwo
						.indexOf("."))) + mKeyWordTwo.substring(mKeyWordTwo.indexOf("."),
						mKeyWordTwo.indexOf(".") + 3);
				if (mKeyWordTwo.substring(mKeyWordTwo.indexOf(".") + 1)
						.length() > 1) {
					sum = getString(R.string.reimbursment_sum_text)
							+ mKeyWordTwo;
				} else {
					sum = getString(R.string.reimbursment_sum_text)
							+ mKeyWordTwo + "0";
				}
				mSumText.setText(sum);

				// -1 means the field was not matched on touch, as when typing into a freshly added
				// row, so the entry goes to the last row.
				if (mSelectNum == -1) {
					mSelectNum = mTotalNum - 1;
				}
				mMap.put(mSelectNum, mTypeId + "-"
						+ mKeyWordOne);
				// Without a chosen type, the default label is stored as the type, so the add and
				// finish checks still treat the row as incomplete.
				if ("".equals(mTypeName)) {
					Log.v("add", "1-》默认type");
					mTotalMap.put(mSelectNum, getString(R.string.reimbursment_type)
							+ "-" + mKeyWordOne);
					mAllContentMap.put(mSelectNum, getString(R.string.reimbursment_type)
							+ "-" + mTypeLimit + "-" + mKeyWordOne);
				} else {
					Log.v("add", "2-》mTypeName："+ mTypeName);
					mTotalMap.put(mSelectNum, mTypeName + "-"
							+ mKeyWordOne);
					mAllContentMap.put(mSelectNum, mTypeNameContext + "-"
							+ mTypeLimit + "-" + mKeyWordOne);
				}
				isTo = 2;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Sums the amounts of all rows, so the new row's text watcher starts from the full total.
		if (mTotalMap == null || mTotalMap.size() > 0) {
			mSumEdit = "0.00";
			for (int i = 0; i < mTotalMap.size(); i++) {
				if (mTotalMap
						.get(i)
						.substring(
								mTotalMap.get(i).indexOf("-") + 1)
						.length() > 0) {
					mSumEdit = add(
							mSumEdit,
							mTotalMap
									.get(i)
									.substring(
											mTotalMap.get(i).indexOf("-") + 1));
				}
			}
		}
		ImageView mClearBtn = (ImageView) mLayout
				.findViewById(R.id.reimbursement_clear_btn);
		// Deletes this row: it finds the row's entry in mTotalMap by matching label and amount,
		// subtracts the amount from the total, shifts the entries after it down one index in all
		// three maps and removes its view.
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<Integer, String> map = new HashMap<Integer, String>();
				Map<Integer, String> map_content = new HashMap<Integer, String>();
				Map<Integer, String> map_id = new HashMap<Integer, String>();
				if (mTotalMap == null || mTotalMap.size() > 0) {
					mSumEdit = "0.00";
					for (int i = 0; i < mTotalMap.size(); i++) {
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
													mTotalMap.get(i).indexOf(
															"-") + 1));
						}
					}
				}
				if (mTotalMap.size() > 0) {
					for (int i = 0; i < mTotalMap.size(); i++) {
						if (mTotalMap
								.get(i)
								.substring(
										mTotalMap.get(i).indexOf(
												"-") + 1)
								.equals(mNumEdit.getText().toString())
								&& mTypeText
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
							if (mNumEdit.getText().toString().length() < 1) {
								mSumEdit = sub(mSumEdit, "0");
							} else {
								mSumEdit = sub(mSumEdit, mNumEdit.getText()
										.toString());
							}
							// The displayed total is grouped with commas, while mSumEdit keeps the
							// plain form that add and sub parse, which is why the commas are
							// stripped below.
							mSumEdit = commaNumber(mSumEdit.substring(0, mSumEdit
									.indexOf(".")))
									+ mSumEdit.substring(mSumEdit.indexOf("."));
							if (mSumEdit.substring(mSumEdit.indexOf(".") + 1)
									.length() > 1) {
								sum = getString(R.string.reimbursment_sum_text)
										+ mSumEdit;
							} else {
								sum = getString(R.string.reimbursment_sum_text)
										+ mSumEdit + "0";
							}
							mSumEdit = mSumEdit.replace(",", "");
							mTotalNum -= 1;
							// Compacts the map over the removed index i: with entries 0, 1 and 2
							// and i = 1, old entry 2 moves to key 1. Entries after i that are
							// missing or empty are dropped rather than moved.
							for (int j = 0; j < mTotalNum; j++) {
								if (j < i) {
									map.put(j, mTotalMap.get(j));
								} else if (mTotalMap.get(j + 1) != null
										&& mTotalMap.get(j + 1).length() >= 1) {
									map.put(j, mTotalMap.get(j + 1));
								}
							}
							mTotalMap = new HashMap<Integer, String>();
							mTotalMap.clear();
							mTotalMap = map;
							
							// Same compaction for the limit entries, keeping the three maps
							// aligned by row index.
							for (int j = 0; j < mTotalNum; j++) {
								if (j < i) {
									map_content.put(j, mAllContentMap.get(j));
								} else if (mAllContentMap.get(j + 1) != null
										&& mAllContentMap.get(j + 1).length() >= 1) {
									map_content.put(j, mAllContentMap.get(j + 1));
								}
							}
							mAllContentMap = new HashMap<Integer, String>();
							mAllContentMap.clear();
							mAllContentMap = map_content;
							
							for (int j = 0; j < mTotalNum; j++) {
								if (j < i) {
									map_id.put(j, mMap.get(j));
								} else if (mMap.get(j + 1) != null
										&& mMap.get(j + 1).length() >= 1) {
									map_id.put(j, mMap.get(j + 1));
								}
							}
							mMap = new HashMap<Integer, String>();
							mMap.clear();
							mMap = map_id;
							
							// The view at i is this row because rows are laid out in map index
							// order.
							mContentLayout.removeView(mContentLayout
									.getChildAt(i));
							mSumText.setText(sum);
							break;
						} else {
							// A row with no map entry, typically the newest one never typed into,
							// cannot be matched, so when the search reaches the last entry without
							// a match, the trailing row is removed instead.
							if (i == mTotalMap.size() - 1
									&& mTotalMap.size() < mTotalNum) {
								mContentLayout.removeView(mContentLayout
										.getChildAt(mTotalNum - 1));
								mTotalNum -= 1;
							}
						}
					}
				} else {
					// With no entries at all, every row view is removed and the count drops by
					// one.
					mContentLayout.removeAllViews();
					mTotalNum -= 1;
				}
			}
		});
		return mLayout;
	}

	/**
	 * Items PHOTO and ALBUM make up the photo button's menu; onContextItemSelected sends them to
	 * the camera and the album.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, PHOTO, 0, R.string.sign_in_img_take_photo);
		menu.add(0, ALBUM, 0, R.string.sign_in_img_gallery);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case PHOTO:
			takePhoto();
			break;
		case ALBUM:
			pickAlbum();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Launches the camera with a timestamp-named .jpg under the user directory as the output file;
	 * the camera writes there, and onActivityResult reopens the file through originalUri. It needs
	 * mounted external storage with free space, otherwise only a toast appears.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()) {
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File path = new File(DBUtils.getUserDir());
				if (!path.exists()) {
					path.mkdirs();
				}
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

	/**
	 * Asks for an openable image/jpeg item; the chosen Uri comes back as the data of the result
	 * intent.
	 */
	private void pickAlbum() {
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType(MIME_TYPE_IMAGE);
		startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
	}

	/**
	 * Routes results by request and result code. With RESULT_OK, the object picker result updates
	 * the object label, and any other request is decoded as a camera or album image and appended.
	 * Otherwise, the photo viewer's list replaces the attachments, the object picker is read
	 * again, and request code 0 with result code 1 passes that result on and closes this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imgTitleStr = getString(R.string.reimbursment_img);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUESTCODE) {
				TalkEngine talkEngine = TalkEngine.getInstance(mContext);
				if (talkEngine.getmClientInfo().getName() != null
						&& talkEngine.getmClientInfo().getName().length() != 0) {
					mObjectText.setText(talkEngine.getmClientInfo().getName());
					mObjectId = talkEngine.getmClientInfo().getId();
				}
				return;
			}
			ContentResolver resolver = getContentResolver();
			FileInputStream fileInput = null;
			try {
				// An album pick replaces originalUri with the returned Uri; a camera result keeps
				// the file Uri set by takePhoto.
				if (requestCode == ACTIVITY_GET_IMAGE) {
					originalUri = data.getData();
				}
				fileInput = (FileInputStream) resolver
						.openInputStream(Uri.parse(originalUri.toString()));
				// The first pass reads only the image bounds; the stream is then closed and
				// reopened because decoding consumed it. The second pass decodes at inSampleSize
				// 4, a quarter of the width and height.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(fileInput, null, options);
				options.inSampleSize = 4;
				options.inJustDecodeBounds = false;
				fileInput.close();
				fileInput = (FileInputStream) resolver.openInputStream(Uri
						.parse(originalUri.toString()));
				bm = BitmapFactory.decodeStream(fileInput, null, options);
				fileInput.close();
				// The bitmap is keyed by mNum before the increment, so thumbnails follow
				// attachment order alongside the appended path.
				mImagePath.add(originalUri.toString());
				map.put(mNum, bm);
				mNum++;
				mImageLayout.removeAllViews();
				mView = new View(mContext);
				for (int i = 0; i < map.size(); i++) {
					mView = getView(map.get(i));
					mImageLayout.addView(mView, i);
				}
				Message msg = new Message(mEngine.getCurrentUserTrueName(),
						"test", Message.MSG_TYPE_PHOTO_AND_TEXT_SEND);
				msg.setImgToSend(bm);
				msg.setImgSended(false);
				mHandler.post(ScrollRunnable);
				mImgBtnLayout.setBackgroundResource(R.drawable.lcsq_half_bg);
				mImgContentLayout.setVisibility(View.VISIBLE);
				// Replaces the count between "(" and "/" of the title string: a title of the form
				// "Images(0/10)" becomes "Images(3/10)" after the third image.
				mImageTitle.setText(imgTitleStr.substring(0, imgTitleStr.indexOf("(") + 1) + mNum + imgTitleStr.substring(imgTitleStr.indexOf("/")));
				return;
			} catch (Exception e) {
				e.printStackTrace();
				if (fileInput != null) {
					try {
						fileInput.close();
					} catch (IOException ignored) {
					}
				}
				showToast(R.string.sign_in_img_load_fail, mContext);
			}
		}else if(requestCode == ACTIVITY_IMAGE_SEE){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4;
			map=new HashMap<Integer, Bitmap>();
			mImagePath = data.getStringArrayListExtra("photo");
			mNum = data.getIntExtra("sum", 0);
			// With no photos left, the image area is hidden and the title goes back to the
			// resource text.
			if(mImagePath == null || mImagePath.size() == 0){
				mImgBtnLayout.setBackgroundResource(R.drawable.displaybox3_bg);
				mImgContentLayout.setVisibility(View.GONE);
				mImageTitle.setText(imgTitleStr);
				return;
			}
			for (int i = 0; i < mNum; i++) {
				try {
					FileInputStream imageInput = (FileInputStream)getContentResolver().openInputStream(Uri.parse(mImagePath.get(i)));
					map.put(i, BitmapFactory.decodeStream(imageInput, null, options));
					imageInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mImageLayout.removeAllViews();
			mView = new View(mContext);
			for (int i = 0; i < map.size(); i++) {
				mView = getView(map.get(i));
				mImageLayout.addView(mView, i);
			}
			mImageTitle.setText(imgTitleStr.substring(0, imgTitleStr.indexOf("(")+1) + mNum + imgTitleStr.substring(imgTitleStr.indexOf("/")));
		}else if(requestCode == REQUESTCODE){
			TalkEngine talkEngine = TalkEngine.getInstance(mContext);
			if (talkEngine.getmClientInfo() != null
					&& talkEngine.getmClientInfo().getName().length() != 0) {
				mObjectText.setText(talkEngine.getmClientInfo().getName());
				mObjectId = talkEngine.getmClientInfo().getId();
			}
		}else if(requestCode == 0 && resultCode == 1){
			setResult(1);
			finish();
		}
	}

	/**
	 * Builds a thumbnail for the image strip; tapping it opens ReimbursmentPictureActivity at that
	 * thumbnail's position, with the image count and all paths, under ACTIVITY_IMAGE_SEE.
	 */
	public View getView(Bitmap bm) {
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(inflater);
		LinearLayout mLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.reimbursement_img_item, null);
		ImageView mImage = (ImageView) mLayout
				.findViewById(R.id.reimbursement_img_item_view);
		mImage.setImageBitmap(bm);
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped view's index among the strip's children is the page number, which
				// matches its index in mImagePath.
				for (int i = 0; i < mImageLayout.getChildCount(); i++) {
					if (v == mImageLayout.getChildAt(i)) {
						Intent intent = new Intent(mContext,
								ReimbursmentPictureActivity.class);
						intent.putExtra("sum", mNum);
						intent.putExtra("page", i);
						intent.putStringArrayListExtra("photo", mImagePath);
						startActivityForResult(intent, ACTIVITY_IMAGE_SEE);
					}
				}
			}
		});
		return mLayout;
	}

	/**
	 * Back asks for confirmation through openDialog instead of closing at once; returning true
	 * consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openDialog(R.string.quitedit, this, true);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Starts a type query only when isRunning reports the previous one as not running, so repeated
	 * taps do not stack dialogs; the tapped label is passed along so the chosen name lands on that
	 * row.
	 */
	private void getTypeData(TextView view) {
		if (!isRunning(mTypeQueryTask)) {
			mTypeQueryTask = new TypeQueryTask();
			mTypeQueryTask.execute(view);
		}
	}

	/**
	 * Cancels the type query task if it is running
	 */
	private void cancelTask() {
		// Only a RUNNING task is cancelled; clearing the reference lets getTypeData start a fresh
		// one.
		if (mTypeQueryTask != null
				&& mTypeQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTypeQueryTask.cancel(true);
			mTypeQueryTask = null;
			closeLoading();
		}

	}

	/**
	 * Loads the expense types off the UI thread, then shows them in a single-choice dialog whose
	 * OK button writes the chosen type into the target row's map entries.
	 */
	private class TypeQueryTask extends AsyncTask<TextView, Void, Void> {
		private List<FMTypeInfo> mTypeList;
		private TextView view;
		private String[] items;

		@Override
		protected void onPreExecute() {
			// The loading indicator belongs to this task; closeLoading dismisses it in
			// onPostExecute or in cancelTask.
			showLoading(this);
		}

		@Override
		public Void doInBackground(TextView... params) {
			// Runs on a worker thread; the label is kept for onPostExecute, which updates it on
			// the UI thread.
			view = params[0];
			if (mStart != 0) {
				mTypeList.addAll(mEngine.getTypeList());
			} else {
				mTypeList = mEngine.getTypeList();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			// A null or empty list shows a load-failure toast and no dialog.
			if (mTypeList == null || mTypeList.size() < 1) {
				showToast(R.string.reimbursment_loading_failure,
						ReimbursementActivity.this.mContext);
			} else {
				items = new String[mTypeList.size()];
				for (int i = 0; i < mTypeList.size(); i++) {
					items[i] = mTypeList.get(i).getTypeName();
				}
				// The dialog preselects position; tapping an item only records it, and OK applies
				// it.
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.linkman_select)
						.setSingleChoiceItems(items, position,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										position = which;
									}
								})
						.setPositiveButton(R.string.ok_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// OK without any selection resets the label to the default
										// text and writes nothing.
										if (position >= 0) {
											if (mSelectType == -1) {
												mSelectType = mTotalNum - 1;
											}
											// Names over five characters are cut for display, so
											// "Accommodation" becomes "Accom..."; the full name
											// goes to mTypeNameContext and into mAllContentMap, so
											// the over-limit prompt shows it in full.
											if (items[position].length() > 5) {
												mTypeName = items[position].substring(0, 5)
														+ "...";
											} else {
												mTypeName = items[position];
											}
											mTypeNameContext = items[position];
											view.setText(mTypeName);
											view.setTextColor(getResources().getColor(R.color.black));
											// Limit and id are kept as strings; the limit becomes
											// the middle part of the mAllContentMap entry that the
											// finish check parses.
											mTypeLimit = mTypeList.get(position).getTypeLimit() + "";
											mTypeId = mTypeList.get(position).getTypeId() + "";
											mMap.put(mSelectType, mTypeId + "-" + mKeyWordOne);
											// Before any amount is typed, mKeyWordOne still holds
											// "0.00" from initView, so the row is stored as
											// "name-" with no amount, which the add and finish
											// checks flag. An empty mKeyWordOne after an add
											// yields the same string through the other branch.
											if (mKeyWordOne == null || mKeyWordOne.equals("0.00")) {
												mTotalMap.put(mSelectType, mTypeName + "-");
												mAllContentMap.put(mSelectType, 
														mTypeNameContext + "-" + mTypeLimit + "-");
											} else {
												mTotalMap.put(mSelectType, mTypeName + "-" + mKeyWordOne);
												mAllContentMap.put(mSelectType, 
														mTypeNameContext + "-" + mTypeLimit 
														+ "-" + mKeyWordOne);
											}
										} else {
											view.setText(R.string.reimbursment_type);
										}
									}
								})
						.setNegativeButton(R.string.cancel_btn,
								new DialogInterface.OnClickListener() {
									// Cancel restores the default label and clears the remembered
									// selection, but leaves the row's map entries as they were.
									public void onClick(DialogInterface dialog,
											int whichButton) {
										view.setText(getString(R.string.reimbursment_type));
										position = -1;
									}
								}).show();
			}
		}
	}

	/**
	 * Inserts a comma every three digits of an integer string, counting from the right: "1234567"
	 * becomes "1,234,567", and strings of three digits or fewer come back unchanged. Inserting
	 * from the right keeps the smaller insertion indices valid. The callers in this class pass
	 * only the part before the decimal point and append the fraction themselves.
	 */
	public static String commaNumber(String src) {
		boolean minus, syousuu;
		String srcright = null;
		String srcleft;
		minus = false;
		syousuu = false;
		
		if (src.indexOf(". ") > 0) {
			syousuu = true;
			srcleft = src.substring(0, src.indexOf(". "));
			srcright = src.substring(src.indexOf(". "), src.length());
		} else
			srcleft = src;
		if (srcleft.startsWith("- ")) {
			minus = true;
			srcleft = srcleft.substring(1);
		}
		while (srcleft.startsWith("0 ") && 1 < srcleft.length())
			srcleft = srcleft.substring(1);
		int len = srcleft.length();
		for (int i = len - 3; i > 0; i -= 3) {
			srcleft = srcleft.substring(0, i) + "," + srcleft.substring(i);
		}
		if (minus)
			srcleft = "- " + srcleft;
		if (syousuu)
			srcleft = srcleft + srcright;
		return (srcleft);
		
	}
	
	/**
	 * Adds two non-negative decimal strings. Integer parts are summed as long and fraction parts
	 * as exact decimals, and any whole unit in the fraction sum is carried. Empty input and a bare "."
	 * count as zero, and ".5" becomes "0.5". The result always has at least two decimals:
	 * add("1.75", "2.5") sums the fractions to 1.25, carries 1 and returns "4.25"; add("0.00",
	 * "7") returns "7.00".
	 */
	private String add(String a, String b) {
		String sum = null;
		String a1 = null;
		String a2 = null;
		String b1 = null;
		String b2 = null;
		if (a.length() == 0) {
			a = "0";
		}
		if (b.length() == 0) {
			b = "0";
		}
		if (".".equals(b)) {
			b = "0";
		}
		if (b.indexOf(".") == 0) {
			b = "0" + b;
		}
		if (a.indexOf(".") < 0 && b.indexOf(".") < 0) {
			sum = String.valueOf(Long.parseLong(a) + Long.parseLong(b));
		} else if (a.indexOf(".") > 0 && b.indexOf(".") < 0) {
			// Only the integer parts are added, and a's fraction is kept as written, so
			// add("3.456", "2") returns "5.456".
			a1 = a.substring(0, a.indexOf("."));
			a2 = a.substring(a.indexOf("."));
			sum = String.valueOf(Long.parseLong(a1) + Long.parseLong(b));
			sum = sum + a2;
		} else if (a.indexOf(".") < 0 && b.indexOf(".") > 0) {
			b1 = b.substring(0, b.indexOf("."));
			b2 = b.substring(b.indexOf("."));
			sum = String.valueOf(Long.parseLong(a) + Long.parseLong(b1));
			sum = sum + b2;
		} else {
			a1 = a.substring(0, a.indexOf("."));
			a2 = a.substring(a.indexOf("."));
			b1 = b.substring(0, b.indexOf("."));
			b2 = b.substring(b.indexOf("."));
			sum = String.valueOf(Long.parseLong(a1) + Long.parseLong(b1));
			b2 = new BigDecimal("0" + a2).add(new BigDecimal("0" + b2))
					.toPlainString();
			// When the fraction sum reaches 1 or more, its integer part is carried into sum
			// and only the ".xx" tail is kept.
			if (b2.indexOf(".") > 0) {
				sum = String.valueOf(Long.parseLong(sum)
						+ Long.parseLong(b2.substring(0, b2.indexOf("."))));
				b2 = b2.substring(b2.indexOf("."));
			}
			sum = sum + b2;
		}

		if (sum.indexOf(".") < 0) {
			sum = sum + ".00";
		}
		if (sum.substring(sum.indexOf(".")).length() < 3) {
			sum = sum + "0";
		}
		return sum;
	}

	/**
	 * Subtracts decimal string b from a and returns at least two decimals, borrowing a whole unit
	 * when b's fraction is larger: sub("10.25", "2.50") takes 10 - 1 - 2 = 7 and 1.25 - 0.50 =
	 * 0.75, giving "7.75". Fractions are subtracted as doubles, and any result with more than two
	 * decimals is rounded half up to two at the end.
	 */
	private String sub(String a, String b) {
		String sum = null;
		String a1 = null;
		String a2 = null;
		String b1 = null;
		String b2 = null;
		if (a.length() == 0) {
			a = "0";
		}
		if (b.length() == 0) {
			b = "0";
		}
		if (a.indexOf(".") < 0 && b.indexOf(".") < 0) {
			sum = String.valueOf(Long.parseLong(a) - Long.parseLong(b));
		} else if (a.indexOf(".") > 0 && b.indexOf(".") < 0) {
			a1 = a.substring(0, a.indexOf("."));
			a2 = a.substring(a.indexOf("."));
			sum = String.valueOf(Long.parseLong(a1) - Long.parseLong(b));
			// a's fraction is kept as written, so sub("10.50", "3") gives "7.50".
			sum = sum + a2.substring(a2.indexOf("."));
		} else if (a.indexOf(".") < 0 && b.indexOf(".") > 0) {
			b1 = b.substring(0, b.indexOf("."));
			b2 = b.substring(b.indexOf("."));
			// A whole a minus a fractional b borrows one unit: sub("10", "2.25") gives 10 - 1 - 2
			// = 7 and 1 - 0.25 = 0.75, so "7.75".
			sum = String.valueOf(Long.parseLong(a) - 1 - Long.parseLong(b1));
			b2 = String.valueOf(1 - Double.parseDouble("0" + b2));
			sum = sum + b2.substring(b2.indexOf("."));
		} else {
			a1 = a.substring(0, a.indexOf("."));
			a2 = a.substring(a.indexOf("."));
			b1 = b.substring(0, b.indexOf("."));
			b2 = b.substring(b.indexOf("."));
			if (Double.parseDouble("0" + a2) > Double.parseDouble("0" + b2)) {
				// An empty integer part, as in ".5", counts as 0.
				if (b1.length() < 1) {
					b1 = "0";
				}
				sum = String.valueOf(Long.parseLong(a1) - Long.parseLong(b1));
				b2 = String.valueOf(Double.parseDouble("0" + a2)
						- Double.parseDouble("0" + b2));
				if (b2.indexOf(".") > 0) {
					sum = String
							.valueOf(Long.parseLong(sum)
									+ Long.parseLong(b2.substring(0, b2
											.indexOf("."))));
					b2 = b2.substring(b2.indexOf("."));
				}
			} else if (Double.parseDouble("0" + a2) < Double.parseDouble("0" + b2)) {
				if (b1.length() < 1) {
					b1 = "0";
				}
				sum = String
						.valueOf(Long.parseLong(a1) - 1 - Long.parseLong(b1));
				b2 = String.valueOf(Double.parseDouble("1" + a2)
						- Double.parseDouble("0" + b2));
				System.out.println(b2);
				if (b2.indexOf(".") > 0) {
					sum = String
							.valueOf(Long.parseLong(sum)
									+ Long.parseLong(b2.substring(0, b2
											.indexOf("."))));
					b2 = b2.substring(b2.indexOf("."));
				}
			} else {
				if (b1.length() < 1) {
					b1 = "0";
				}
				sum = String.valueOf(Long.parseLong(a1) - Long.parseLong(b1));
				b2 = ".00";
			}
			sum = sum + b2;
		}

		if (sum.indexOf(".") < 0) {
			sum = sum + ".00";
		}
		if (sum.substring(sum.indexOf(".")).length() < 3) {
			sum = sum + "0";
		}
		// Double subtraction can leave tails such as 7.7499999999999996; adding 0.005 and cutting
		// after two decimals rounds half up, giving "7.75".
		if (sum.substring(sum.indexOf(".")).length() > 3) {
			sum = String.valueOf(Double.parseDouble(sum) + 0.005);
			sum = sum.substring(0, sum.indexOf(".") + 3);
		}
		return sum;
	}
	
	@Override
	public void onEnd(SpeechError arg0) {
		
	}
	/**
	 * Joins the text of all recognized fragments in order and hands it to refreshEditAfterRecord
	 * for the description field; the dictation button in click opens the dialog that delivers
	 * these results.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text );
		}
		
		refreshEditAfterRecord(mContentEdit, builder.toString());
	}
	
	
	/**
	 * Posted through mHandler so it runs after the current click or result handling has returned,
	 * rather than inside it.
	 */
	private Runnable ScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Scrolling by the content height and the strip width brings the newest row and
			// thumbnail into view.
			mScrollView.scrollBy(0, mContentLayout.getMeasuredHeight());
			mHScrollView.scrollBy(mImageLayout.getMeasuredWidth(), 0);
		}
	};
}
