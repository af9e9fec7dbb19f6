/*
 * Records a display check for one shop: yes/no items, a poster count, notes typed or dictated, and
 * photos. onCreate reads the shop, review and record ids from the launching intent and loads the
 * stored review from FmcgDBUtils when the review id is neither -1 nor 0. It copies the review's
 * "1"/"0" flags into the checks array, which the check boxes then edit in place. Finish writes the
 * flags, count, notes and comma-joined photo URIs back into the review, then updates or inserts
 * it. Photos come back from CameraActivity through onActivityResult, which also stores the image
 * list against the record and review ids.
 */
package com.talrolia.fmcg.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.camera.CameraActivity;
import com.talrolia.camera.util.ImageUtil;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.VividReview;
import com.talrolia.fmcg.ui.view.CustomCountLayout;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.util.ArrayList;

public class VividCheckActivity extends BaseActivity implements
		RecognizerDialogListener {

	/**
	 * Length of checks; each index matches the same index in arrayMenu and the index given to
	 * createItemLayout.
	 */
	private static final int SIZE = 13;

	/**
	 * Request code for the camera screen; onActivityResult does not compare requestCode, so any
	 * result carrying an intent is handled as photos.
	 */
	private static final int TAKE_PHOTO = 100;

	private long mShopId;

	/**
	 * Stored review id; -1 (extra absent) or 0 means the review has not been saved yet, and
	 * insertVividData replaces it with the id the database returns.
	 */
	private long mVicidId;

	/**
	 * Names the photo folder userDir/recordId/vicd and is saved with the image info.
	 */
	private long mRecordId;

	private Button mBackButton;

	private Button mDone;

	private EditText mVicidNoteEdit;

	private ImageView mRecordBtn;

	private LinearLayout mCheck_layout;

	private CustomCountLayout mCustomCountLayout;

	/**
	 * Labels from R.array.fmcgVividCheck; loadView reads up to index 12, so the array needs at
	 * least 13 entries.
	 */
	private String[] arrayMenu;

	/**
	 * Written by the check box listeners and turned into "1"/"0" strings by dealVividData.
	 */
	private boolean[] checks = new boolean[SIZE];

	/**
	 * True when the review was loaded from the database; loadView then shows an existing photo
	 * from the record's folder.
	 */
	private boolean isQuery = false;

	private VividReview mViviReview;

	private LinearLayout mCostomLinearlayout = null;

	private ArrayList<String> mUriList;

	/**
	 * Comma-joined form of mUriList, saved in the review's decorating-booth field and with the
	 * image info.
	 */
	private String mUriGroup;

	public static final String mBase_url = "vicd";

	private ImageView mPhoto;

	private FmcgDBUtils mDBUtils;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.fmcg_vicid_btn_back:
				openOutDialog();
				break;

			// An existing id is updated in place; otherwise a new row is inserted and its id
			// replaces mVicidId.
			case R.id.fmcg_finish_btn:
				if (mVicidId != -1 && mVicidId != 0) {
					updateVividData();
				} else {
					insertVividData();
				}

				// If the insert returned -1 the screen stays open with only the keyboards hidden;
				// otherwise the id goes back to the caller under "parma_vicid_id".
				if (mVicidId != -1) {

					Intent intent = new Intent();
					intent.putExtra("parma_vicid_id", mVicidId);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				hideSoftInput(mVicidNoteEdit);
				hideSoftInput(mCustomCountLayout.getEditText());
				break;

			case R.id.fmcg_vivid_record_btn:
				showIatDialog(mVicidNoteEdit);
				break;
			case R.id.fmcg_promotion_icon:
				takePhoto(mRecordId);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Asks before leaving; OK hides both keyboards and finishes without saving anything.
	 */
	private void openOutDialog() {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.fmcg_quitedit)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								hideSoftInput(mVicidNoteEdit);
								hideSoftInput(mCustomCountLayout.getEditText());
								dialog.dismiss();
								finish();
							}

						})
				.setNegativeButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						}).show();
	}

	private void hideSoftInput(EditText et) {
		InputMethodManager m = (InputMethodManager) mContext
				.getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * mDBUtils must exist before initData queries it, and initData must run before initView
	 * because loadView reads checks, isQuery and mViviReview.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDBUtils = FmcgDBUtils.getInstance(mContext);

		initData();

		initView();

	}

	/**
	 * Re-applies the colour theme on each resume; setUIType from BaseActivity selects 0, 1 or 2,
	 * and any other value leaves the layout's own backgrounds and colours.
	 */
	protected void onResume() {
		super.onResume();
		LinearLayout rl = (LinearLayout) findViewById(R.id.ll_bg);
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.fmcg_vicid_head);
		TextView title = (TextView) findViewById(R.id.fmcg_vicid_tv_title);
		mDone.setBackgroundResource(R.drawable.fmcg_btn_finish);
		mDone.setPadding(15, -5, 15, -5);
		switch (setUIType()) {
		case 0:

			rl.setBackgroundResource(R.drawable.main_bg);
			ll.setBackgroundResource(R.drawable.top);
			mDone.setTextColor(getResources().getColor(R.color.white));
			mBackButton.setBackgroundResource(R.drawable.fanhui_btn);
			mBackButton.setTextColor(getResources().getColor(R.color.white));
			title.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:

			rl.setBackgroundResource(R.drawable.main_bg_white);
			ll.setBackgroundResource(R.drawable.top_white);
			mDone.setTextColor(getResources().getColor(R.color.black));
			mBackButton.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBackButton.setTextColor(getResources().getColor(R.color.white));
			title.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			rl.setBackgroundResource(R.drawable.main_bg_blue);
			ll.setBackgroundResource(R.drawable.top_blue);
			mDone.setTextColor(getResources().getColor(R.color.white));
			mBackButton.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBackButton.setTextColor(getResources().getColor(R.color.white));
			title.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// mUriList is replaced by the camera's "pictures_uri" list; if that extra is absent
		// mUriList becomes null while mUriGroup keeps its old value.
		if (intent != null ) {

			if (mUriList != null) {
				mUriList.clear();
			}
			mUriList = intent.getStringArrayListExtra("pictures_uri");
			// Example: ["a", "b"] gives mUriGroup "a,b" and a 100x100 thumbnail decoded from "a".
			if(mUriList != null && mUriList.size() > 0){
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < mUriList.size(); i++) {

					if (i != 0) {
						buffer.append(",");
					}
					buffer.append(mUriList.get(i));

				}
				mUriGroup = buffer.toString();
				Bitmap bitmap = ImageUtil.getSmallBitmap(mContext,
						Uri.parse(mUriList.get(0)), 100, 100);
				mPhoto.setImageBitmap(bitmap);
				Log.e("tag", "存储的图片:" + mUriGroup);
				// mVicidId may still be -1 here when photos are taken before the first save.
				mDBUtils.isInsertImageInfo(mRecordId, Constants.userId, "",
						mVicidId, 0, mUriGroup);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so leaving always goes through the confirmation dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			openOutDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {

		Intent intent = getIntent();

		if (intent != null) {
			// Each id falls back to -1 when its extra is missing.
			mShopId = intent.getLongExtra("param_customer_id", -1);
			mVicidId = intent.getLongExtra("parma_vicid_id", -1);
			mRecordId = intent.getLongExtra("param_record_id", -1);

			// no stored review yet: start with an empty one
			if (mVicidId == -1 || mVicidId == 0) {
				mViviReview = new VividReview();
				isQuery = false;
			} else {
				mViviReview = mDBUtils.getVividReview(mVicidId, Constants.userId);
				isQuery = true;
			}

			// Indexes 1 and 12 are the poster-count row and the photo row, which have no stored
			// flag, so they start false.
			checks[0] = getCheckValue(mViviReview.getmPoster());
			checks[1] = false;
			checks[2] = getCheckValue(mViviReview.getmShelf());
			checks[3] = getCheckValue(mViviReview.getmWeiDang());
			checks[4] = getCheckValue(mViviReview.getmChaPai());
			checks[5] = getCheckValue(mViviReview.getmDiaoqi());
			checks[6] = getCheckValue(mViviReview.getmTaiKa());
			checks[7] = getCheckValue(mViviReview.getmBinMen());

			checks[8] = getCheckValue(mViviReview.getmZiyouBinGui());
			checks[9] = getCheckValue(mViviReview.getmKehuBinGui());
			checks[10] = getCheckValue(mViviReview.getmSample());
			checks[11] = getCheckValue(mViviReview.getmShoppingGuide());
			checks[12] = false;
			getUriList();
		}
	}

	/**
	 * Splits the stored comma-joined URIs into mUriList; a null or empty field leaves mUriList
	 * untouched, possibly null.
	 */
	private void getUriList() {
		if (mViviReview != null) {
			mUriGroup = mViviReview.getmDecoratingBooth();
			if (!StringUtil.isEmpty(mUriGroup)) {
				String[] uris = mUriGroup.split(",");

				if (mUriList != null) {
					mUriList.clear();
				} else {
					mUriList = new ArrayList<String>();
				}

				for (int i = 0; i < uris.length; i++) {
					mUriList.add(uris[i]);
				}
			}
		}

	}

	private void initView() {

		// The content view must be set before any findViewById call below.
		setContentView(R.layout.fmcg_vivid_check_layout);

		mBackButton = (Button) findViewById(R.id.fmcg_vicid_btn_back);
		mBackButton.setOnClickListener(mOnClickListener);

		mDone = (Button) findViewById(R.id.fmcg_finish_btn);
		mDone.setOnClickListener(mOnClickListener);

		mCheck_layout = (LinearLayout) findViewById(R.id.fmcg_vivid_info_layout);

		arrayMenu = getResources().getStringArray(R.array.fmcgVividCheck);

		loadView();

		mVicidNoteEdit = (EditText) findViewById(R.id.fmcg_vivid_notes_et);

		if (mViviReview != null) {
			mVicidNoteEdit.setText(mViviReview.getmNodes());
		}

		mRecordBtn = (ImageView) findViewById(R.id.fmcg_vivid_record_btn);
		mRecordBtn.setOnClickListener(mOnClickListener);

	}

	/**
	 * Rows are added in order 0, 1 to 6, 10, 11, 12; indexes 7 to 9 get no row, so their flags
	 * keep the loaded values and are saved back unchanged.
	 */
	private void loadView() {

		// Row 0 is built before mCustomCountLayout is assigned, which is why its check listener
		// tests that field for null.
		LinearLayout mLinearLayout_4 = createItemLayout(this, arrayMenu[0], "",
				1, false, 0);
		mCheck_layout.addView(mLinearLayout_4);
		// Hidden poster-count row; it is enabled only while the poster flag checks[0] is set, and
		// the index-0 listener toggles it later.
		mCostomLinearlayout = createItemLayout(this, arrayMenu[1], "", 0,
				false, 1);
		mCustomCountLayout = (CustomCountLayout) mCostomLinearlayout
				.findViewById(R.id.fmcg_count_layout);
		if (checks[0]) {
			mCustomCountLayout.setIsEnable(true);
			if (mViviReview != null) {
				mCustomCountLayout.setCount(mViviReview.getmPosterNum());
			}
		} else {
			mCustomCountLayout.setIsEnable(false);
		}
		mCostomLinearlayout.setVisibility(View.GONE);
		mCheck_layout.addView(mCostomLinearlayout);

		LinearLayout mLinearLayout_6 = createItemLayout(this, arrayMenu[2], "",
				1, false, 2);
		mCheck_layout.addView(mLinearLayout_6);

		LinearLayout mLinearLayout_7 = createItemLayout(this, arrayMenu[3], "",
				1, false, 3);
		mCheck_layout.addView(mLinearLayout_7);

		LinearLayout mLinearLayout_8 = createItemLayout(this, arrayMenu[4], "",
				1, false, 4);
		mCheck_layout.addView(mLinearLayout_8);

		LinearLayout mLinearLayout_9 = createItemLayout(this, arrayMenu[5], "",
				1, false, 5);
		mCheck_layout.addView(mLinearLayout_9);

		LinearLayout mLinearLayout_10 = createItemLayout(this, arrayMenu[6],
				"", 1, false, 6);
		mCheck_layout.addView(mLinearLayout_10);

		LinearLayout mLinearLayout_14 = createItemLayout(this, arrayMenu[10],
				"", 1, false, 10);
		mCheck_layout.addView(mLinearLayout_14);

		LinearLayout mLinearLayout_15 = createItemLayout(this, arrayMenu[11],
				"", 1, false, 11);
		mCheck_layout.addView(mLinearLayout_15);

		LinearLayout mLinearLayout_16 = createItemLayout(this, arrayMenu[12],
				"", 2, false, 12);
		// Drops the row's last child view before the photo icon is shown.
		mLinearLayout_16.removeViewAt(mLinearLayout_16.getChildCount() - 1);
		mPhoto = (ImageView) mLinearLayout_16
				.findViewById(R.id.fmcg_promotion_icon);
		mPhoto.setVisibility(View.VISIBLE);
		if (isQuery) {

			try {
				// FileUtil.getFiles returns the folder's files as one comma-joined string of
				// paths.
				String url = FileUtil.getFiles(DBUtils.getUserDir() + "/"
						+ mRecordId + "/" + mBase_url);
				if (url != null && !"".equals(url)) {
					String[] urls = url.split(",");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// A sample size of 4 decodes the picture at a quarter of its width and height.
					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					String imgUrl = "";
					// use the first non-empty file
					for (int i = 0; i < urls.length; i++) {
						imgUrl = urls[i];
						if (!StringUtil.isEmpty(imgUrl)) {
							break;
						}
					}
					if (!StringUtil.isEmpty(imgUrl)) {
						Bitmap bitmap = BitmapFactory.decodeFile(imgUrl,
								options);
						mPhoto.setImageBitmap(bitmap);

					} else {
						mPhoto.setImageResource(R.drawable.tack_photo);
					}
				}
			} catch (Exception e) {
				// Any failure while listing or decoding falls back to the placeholder picture.
				mPhoto.setImageResource(R.drawable.tack_photo);
				e.printStackTrace();
			}
		}
		// Replaces the shared click listener set in createItemLayout with a direct call to
		// takePhoto.
		mPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				takePhoto(mRecordId);
			}
		});
		CheckBox mCheck = (CheckBox) mLinearLayout_16
				.findViewById(R.id.fmcg_check);
		mCheck.setVisibility(View.GONE);
		mCheck_layout.addView(mLinearLayout_16);
	}

	/**
	 * Only the exact string "1" counts as checked; null, "0" or anything else is false.
	 */
	private boolean getCheckValue(String value) {

		return "1".equals(value) ? true : false;

	}

	/**
	 * Inverse of getCheckValue, giving the "1"/"0" form stored in the review.
	 */
	private String getStringVaule(boolean checked) {
		return checked ? "1" : "0";
	}

	private void insertVividData() {
		dealVividData();
		// Writing the new id into both the field and the model makes a later finish update this
		// row instead of inserting again.
		mVicidId = mDBUtils.insertVicidCheckInfo(mViviReview);
		mViviReview.setmId(mVicidId);
	}

	private void updateVividData() {

		dealVividData();
		mDBUtils.updateVicidCheckInfo(mViviReview);
	}

	/**
	 * Copies the screen state into mViviReview; the poster count is read even while its row is
	 * disabled.
	 */
	private void dealVividData() {
		mViviReview.setmShopId(mShopId);
		mViviReview.setmPoster(getStringVaule(checks[0]));
		mViviReview.setmPosterNum(mCustomCountLayout.getCount());
		mViviReview.setmShelf(getStringVaule(checks[2]));
		mViviReview.setmWeiDang(getStringVaule(checks[3]));
		mViviReview.setmChaPai(getStringVaule(checks[4]));
		mViviReview.setmDiaoqi(getStringVaule(checks[5]));
		mViviReview.setmTaiKa(getStringVaule(checks[6]));
		mViviReview.setmBinMen(getStringVaule(checks[7]));
		mViviReview.setmZiyouBinGui(getStringVaule(checks[8]));
		mViviReview.setmKehuBinGui(getStringVaule(checks[9]));
		mViviReview.setmSample(getStringVaule(checks[10]));
		mViviReview.setmShoppingGuide(getStringVaule(checks[11]));
		mViviReview.setmDecoratingBooth(mUriGroup);

		// Notes are copied only when the edit field exists, so a missing field leaves the old
		// notes in the model.
		if (mVicidNoteEdit != null && mVicidNoteEdit.getText() != null) {
			String value = mVicidNoteEdit.getText().toString();
			mViviReview.setmNodes(value);
		}
	}

	/**
	 * isType 0 builds a plain row with its content hidden, 1 a check box row bound to
	 * checks[index], and any other value a photo-icon row; label and content are set for all
	 * three.
	 */
	protected LinearLayout createItemLayout(Context context, String label,
			String content, int isType, boolean isBackground, final int index) {
		LinearLayout layout;
		if (isType == 0) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_promotion_single3_item, null);
			layout.findViewById(R.id.fmcg_promotion_content).setVisibility(
					View.GONE);
		} else if (isType == 1) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_promotion_single2_item, null);
			CheckBox check = (CheckBox) layout.findViewById(R.id.fmcg_check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The listener writes straight into checks, so dealVividData sees the latest
					// state without reading the check boxes.
					checks[index] = isChecked;
					if (index == 0) {
						if (mCustomCountLayout != null) {
							mCustomCountLayout.setIsEnable(isChecked);
						}
					}
					Log.d("tag", "is check = " + index + " == " + isChecked);
				}
			});
			// Set after the listener is attached, so a stored true value fires the listener and
			// syncs the count row for index 0.
			check.setChecked(checks[index]);
			ImageView iv = (ImageView) layout
					.findViewById(R.id.fmcg_promotion_icon);
			iv.setVisibility(View.GONE);
		} else {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_promotion_single2_item, null);
			CheckBox check = (CheckBox) layout.findViewById(R.id.fmcg_check);
			check.setVisibility(View.GONE);
			ImageView iv = (ImageView) layout
					.findViewById(R.id.fmcg_promotion_icon);
			iv.setVisibility(View.VISIBLE);
			// Icon clicks go to the shared listener, which opens the camera for mRecordId.
			iv.setOnClickListener(mOnClickListener);
		}
		TextView title = (TextView) layout.findViewById(R.id.fmcg_promotion_theme);
		title.setText(label);

		TextView info = (TextView) layout.findViewById(R.id.fmcg_promotion_content);
		info.setText(StringUtil.dealNull(content, ""));

		return layout;
	}

	/**
	 * Creates the record's photo folder if needed and passes its path, plus any photos already
	 * taken, to CameraActivity.
	 */
	private void takePhoto(long recordId) {

		Intent intent = new Intent();
		intent.setClass(VividCheckActivity.this, CameraActivity.class);
		File path = new File(DBUtils.getUserDir() + "/" + recordId + "/"
				+ mBase_url);
		if (!path.exists()) {
			path.mkdirs();
		}
		Log.v("tag", "path");
		intent.putExtra("img_path", path.getPath());
		if (mUriList != null && mUriList.size() > 0) {
			intent.putStringArrayListExtra("pictures_uri", mUriList);
		}
		startActivityForResult(intent, TAKE_PHOTO);

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		refreshEditAfterRecord(mVicidNoteEdit, builder.toString());
	}

	@Override
	public void onEnd(SpeechError arg0) {

	}

}
