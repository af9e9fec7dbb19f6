/*
 * Shows the items of one daily inspection record as editable rows and saves them back to the
 * database. initData loads the record for the id passed in the intent, and loadView builds one row
 * per item, keeping its photo icon, value field and checkbox in three lists indexed like mList.
 * Dictionary rows open a single-choice dialog whose confirmed code goes straight into the item's
 * value, and photo rows launch CameraActivity, whose returned URIs are kept per item id in
 * mSelectIdMap. Saving validates typed values, stores the photo groups, deletes files no longer in
 * a group and updates the record; leaving through the back dialog deletes unsaved photos instead.
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.camera.CameraActivity;
import com.talrolia.camera.util.ImageUtil;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.widget.SimpleAlertDialog;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.manager.SimilarManager;
import com.talrolia.fmcg.model.DailItemInfo;
import com.talrolia.fmcg.model.DailyInfo;
import com.talrolia.fmcg.util.DigLengthFilter;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DailyDetails extends BaseActivity {

	private LinearLayout mBigLinearLayout;
	/**
	 * Used both as the image table key in the mDB calls and as a directory segment in takePhoto
	 * and clearSparePicture, so database rows and folders stay in step.
	 */
	public static final String BASEURL = "daily";

	/**
	 * The three lists get one entry per row in mList order, null when the row's layout lacks that
	 * view, so index i in each refers to mList.get(i).
	 */
	private List<ImageView> lv_list = new ArrayList<ImageView>();
	private List<TextView> et_list = new ArrayList<TextView>();
	private List<CheckBox> ch_list = new ArrayList<CheckBox>();
	/**
	 * Row 0 holds display names and row 1 the matching codes, rebuilt from the current item's
	 * dictionary each time a choice dialog opens; the dialog lists row 0 and a confirmed choice
	 * stores the code from row 1.
	 */
	private String[][] itemName = null;
	/**
	 * Index into itemName of the confirmed choice, or -1 for none.
	 */
	private int currCheckItem = -1;
	private SimilarManager mSimilarManager;
	private TextView mCurItemValue;
	private DailItemInfo mDailItemInfo;
	private int mCurIndex = 0;
	private FmcgDBUtils mDB;
	private DailyInfo mInfo;
	private FmcgEngine mFmcgEngine;
	private LinearLayout mFmcg_nodata_layout;
	private LinearLayout mCheck_layout;
	private long mRecordId;
	/**
	 * Item id to a comma-separated group of photo URIs, filled from the database on load and by
	 * camera results, and read when saving and when deleting unused files.
	 */
	private Map<Integer, String> mSelectIdMap = new HashMap<Integer, String>();
	private long mItemId;
	private ArrayList<String> mUriList;
	private List<DailItemInfo> mList;
	/**
	 * Incremented each time a choice dialog opens, so a selection made in an earlier dialog is not
	 * applied in the current one.
	 */
	private int mDialogSerial = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		setUI(mContext);
		super.onResume();
	}

	private void initView() {
		setContentView(R.layout.fmcg_daily_details_layout);
		mBigLinearLayout = (LinearLayout) findViewById(R.id.fmcg_product_cargo_detail_data_ll_title);
		((ImageButton) findViewById(R.id.down_btn)).setVisibility(View.GONE);
		Button done_btn = (Button) findViewById(R.id.attendance_btn);
		done_btn.setVisibility(View.VISIBLE);
		done_btn.setText(R.string.save_btn);
		done_btn.setBackgroundResource(R.drawable.fmcg_btn_finish);
		done_btn.setPadding(15, -5, 15, -5);
		Button mBackButton = (Button) findViewById(R.id.back_btn);
		mFmcg_nodata_layout = (LinearLayout) findViewById(R.id.fmcg_nodata_layout);
		mCheck_layout = (LinearLayout) findViewById(R.id.fmcg_product_cargo_detail_data_ll_title);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				openOutDialog();
			}
		});

		done_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i;
				// Validation returns at the first bad value, before any photo group or record is
				// written; values already copied into earlier items stay changed in memory.
				for (i = 0; i < mList.size(); i++) {
					if (!CommonUtil.isEmpty(et_list.get(i)) && !(StringUtil.isEmpty(et_list.get(i).getText().toString()))) {
						// A type 5 or 8 row's text shows the dictionary name, but its value holds the
						// code set by the choice dialog. Copying the text back would overwrite
						// that code with the name.
						if (mList.get(i).getCheckType() != 5 && mList.get(i).getCheckType() != 8) {
							mList.get(i).setValue(et_list.get(i).getText().toString());
						}
						if (mList.get(i).getCheckType() == 10
								&& !StringUtil.checkPrice(mList.get(i).getValue().toString().trim())) {
							showToast(getString(R.string.fmcg_price_err_format), mContext);
							return;
						}
						if (mList.get(i).getCheckType() == 6) {
							if (!StringUtil.checkPrice(mList.get(i).getValue().toString().trim())) {
								showToast(getString(R.string.fmcg_price_err_format), mContext);
								et_list.get(i).setHint("\uffe50.00");
								return;
							} else {
								// Dropping the dot turns the price into an integer, so "0.00"
								// becomes 0 and is rejected while "0.50" becomes 50 and passes.
								if (Integer.parseInt((mList.get(i).getValue().toString().trim().replace(".", ""))) == 0) {
									String sInfoFormat = getResources().getString(R.string.fmcg_price_not_zero);
									String sFinalInfo = String.format(sInfoFormat, mList.get(i).getItemName());
									showToast(sFinalInfo, mContext);
									et_list.get(i).setHint("\uffe50.00");
									return;
								}
							}
						}
					}
					// Rows without a checkbox have a null entry and keep their loaded check flag.
					if (ch_list.get(i) != null) {
						mList.get(i).setCheck(ch_list.get(i).isChecked() ? 1 : 0);
					}
				}

				// 保存每个项目的照片记录
				Set<Integer> key = mSelectIdMap.keySet();
				for (Iterator<Integer> it = key.iterator(); it.hasNext();) {
					// Every item with an entry in the map is written, including those mapped to an
					// empty group after the camera returned no pictures.
					int itemId = it.next();
					mDB.isInsertImageInfo(mRecordId, Constants.userId,
							BASEURL, mInfo.getTempId(),
							itemId, mSelectIdMap.get(itemId));
				}

				// 清除垃圾图片
				clearSparePicture();

				for (i = 0; i < mList.size(); i++) {
					Log.v("tag", "v2:" + mList.get(i).getValue());
				}
				mInfo.setDailItemList(mList);
				// Only a successful update closes the activity with RESULT_OK; on failure the
				// screen stays open with the edits, though the photo groups above are already
				// written.
				if (mDB.updateDailInfo(mInfo, mRecordId)) {
					setResult(RESULT_OK);
					finish();
				} else {
					showToast("数据库异常", mContext);
				}

			}
		});
	}

	/**
	 * Back-button confirmation; OK leaves without saving values and removes photos not in the
	 * stored groups, cancel keeps editing.
	 */
	private void openOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.fmcg_quitedit).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The same cleanup runs when leaving without saving. mSelectIdMap is first
				// reloaded from the database, so only photos of this session are removed.
				if (mList != null) {
					for (DailItemInfo info : mList) {
						String url = mDB.getImageItemInfo(BASEURL, mRecordId,
								Constants.userId, mInfo.getTempId(), info.getItemId());
						if (StringUtil.isNotEmpty(url)) {
							mSelectIdMap.put(info.getItemId(), url);
						} else {
							mSelectIdMap.remove(info.getItemId());
						}
					}
				}
				clearSparePicture();
				finish();
			}
		}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void initData() {
		mDB = FmcgDBUtils.getInstance(mContext);
		// -1 when the intent carries no record id.
		mRecordId = getIntent().getLongExtra("param_record_id", -1);
		mFmcgEngine = FmcgEngine.getInstance(mContext);
		mInfo = mFmcgEngine.getDailyInfo();
		// The engine's current DailyInfo is passed as the object that getDailyInfo fills for
		// mRecordId.
		mInfo = mDB.getDailyInfo(mRecordId, mInfo);
		mList = mInfo.getDailItemList();
		TextView title = (TextView) findViewById(R.id.chat_name);
		title.setText(mInfo.getInspectTypeName());
		mSimilarManager = new SimilarManager(mContext);
		loadView();
	}

	private void loadView() {
		// With no items the form, save button and middle section are hidden and a no-data hint is
		// shown instead.
		if (CommonUtil.isEmpty(mList)) {
			mCheck_layout.setVisibility(View.GONE);
			((Button) findViewById(R.id.attendance_btn)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.fmcg_product_cargo_detail_data_ll_zhongjian))
					.setVisibility(View.GONE);
			mFmcg_nodata_layout.setVisibility(View.VISIBLE);
			TextView mNodata_tv = (TextView) findViewById(R.id.tv_hint);
			mNodata_tv.setText(R.string.fmcg_nodata_daily);
		} else {

			for (int i = 0; i < mList.size(); i++) {
				final DailItemInfo info = mList.get(i);

				// createInfoLayout picks the row layout by check type, so the views looked up
				// below may be missing and come back null.
				final LinearLayout mLinearLayout = createInfoLayout(mContext, info.getItemName(),
						info.getValue(), info.getCheckType(), false);
				final ImageView promotion_icon = (ImageView) mLinearLayout.findViewById(R.id.im_photo);

				final TextView mEditText = (TextView) mLinearLayout.findViewById(R.id.tv_value);
				final CheckBox mCheckBox = (CheckBox) mLinearLayout.findViewById(R.id.fmcg_check);

				if (mCheckBox != null) {
					mCheckBox.setChecked(info.getCheck() == 0 ? false : true);
				}

				if (promotion_icon != null) {
					// The stored group also seeds mSelectIdMap, so saving and cleanup know which
					// files are already in use.
					String url = mDB.getImageItemInfo(BASEURL, mRecordId,
							Constants.userId, mInfo.getTempId(),
							info.getItemId());
					if (StringUtil.isNotEmpty(url)) {
						mSelectIdMap.put(info.getItemId(), url);
						// 判断图片否存在的情况下回显照片
						String[] str = url.split(",");
						String imgUrl = "";
						// The first non-empty URI becomes the thumbnail: for ",x,y" it is x; if
						// all are empty the default icon is shown.
						for (int j = 0; j < str.length; j++) {
							imgUrl = str[j];
							if (!StringUtil.isEmpty(imgUrl)) {
								break;
							}
						}
						if (!StringUtil.isEmpty(imgUrl)) {
							Bitmap bitmap = ImageUtil.getBitmap(mContext,
									Uri.parse(imgUrl), 20 * 1024);
							if (!CommonUtil.isEmpty(bitmap)) {
								promotion_icon.setImageBitmap(bitmap);
							} else {
								promotion_icon.setImageResource(R.drawable.tack_photo);
							}
						} else {
							promotion_icon.setImageResource(R.drawable.tack_photo);
						}

					}
				}

				if (mEditText != null) {
					// Types 2, 7 and 10 take digits, at most five characters; type 6 is a price
					// using DigLengthFilter(2, 8). setFilters replaces any filters the layout set.
					switch (info.getCheckType()) {
					case 2:
					case 7:
					case 10:
						mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
						mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
						break;
					case 6:
						mEditText.setFilters(new InputFilter[] {
								new DigLengthFilter(2, 8) });
						mEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
						break;
					}
				}

				// Placeholders only for rows with no stored value, matching the numeric and price
				// formats set above.
				if (StringUtil.isEmpty(info.getValue()) && mEditText != null) {
					switch (info.getCheckType()) {
					case 2:
					case 7:
						mEditText.setHint("0");
						break;
					case 6:
						mEditText.setHint("\uffe50.00");
						break;
					case 10:
						mEditText.setHint(R.string.fmcg_input_numble);
						break;
					}
				}

				// Entries are added even when null, keeping index alignment with mList.
				lv_list.add(promotion_icon);
				et_list.add(mEditText);
				ch_list.add(mCheckBox);
				if (promotion_icon != null) {
					promotion_icon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The row is found by comparing the clicked view with lv_list; its
							// index becomes the camera request code so onActivityResult updates
							// the same icon. The previously focused view is made non-focusable and
							// focus moves to the icon.
							for (int i = 0; i < lv_list.size(); i++) {
								if (v == lv_list.get(i)) {
									View focusView = getCurrentFocus();
									if (focusView != null) {
										focusView.setFocusableInTouchMode(false);
										focusView.setFocusable(false);
									}
									promotion_icon.setFocusable(true);
									promotion_icon.setFocusableInTouchMode(true);
									takePhoto(String.valueOf(mRecordId),
											mList.get(i).getItemId(), i);
								}
							}
						}
					});
				}

				setDynamicOnClick(mLinearLayout, info, i);
				// The last row has its final child view removed before it is added.
				if (i == mList.size() - 1) {
					int idx = mLinearLayout.getChildCount() - 1;
					mLinearLayout.removeViewAt(idx);
				}

				mBigLinearLayout.addView(mLinearLayout);

			}
		}
	}

	/**
	 * Linear search of the display names in choices[0]; returns the first matching index, or -1
	 * when there is no match or an input is null. Callers pass the row's shown text, so a name set
	 * from the dictionary preselects its choice.
	 */
	private int findChioceIndex(String choiceCode, String[][] choices) {
		int index = -1;
		if ((choices != null) && (choiceCode != null) && (choices[0] != null)) {
			for (int j = 0; j < choices[0].length; j++) {
				if (choiceCode.equals(choices[0][j])) {
					index = j;
					break;
				}
			}
		}
		return index;
	}

	private void setDynamicOnClick(View linearLayout, final DailItemInfo info,
			final int index) {
		if ((linearLayout != null) && (info != null)) {
			final TextView tvValue = (TextView) linearLayout.findViewById(R.id.tv_value);
			LinearLayout llLayout = (LinearLayout) linearLayout.findViewById(R.id.ll_value);
			// Only dictionary rows, types 5 and 8, whose layout has both the value text and its
			// container get a choice dialog.
			if ((tvValue != null) && (llLayout != null) && ((info.getCheckType() == 5) || (info.getCheckType() == 8))) {
				llLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.v("tag", "onClick...");
						mCurItemValue = tvValue;
						mDailItemInfo = info;
						mCurIndex = index;
						mDialogSerial++;
						itemName = mSimilarManager.changeDictListToArrays(info
								.getDictItem());
						SimpleAlertDialog simpleDialog = new SimpleAlertDialog(
								DailyDetails.this, dialogAdp);
						currCheckItem = findChioceIndex(mCurItemValue
								.getText().toString(), itemName);
						simpleDialog.setTitle(R.string.fmcg_select);
						simpleDialog.setNegativeButton(R.string.cancel_btn);
						simpleDialog.setPositiveButton(R.string.ok_btn);
						simpleDialog.setSingleChoiceItems(itemName[0],
								currCheckItem);
						simpleDialog.show();
					}
				});
				// 设置字典控件初始默认值
				if (!StringUtil.isEmpty(info.getValue())) {
					String tv_name = mDB.getDictNameById(info.getValue(),
							info.getDictItem());
					tvValue.setText(tv_name);
				}

			}
		}
	}

	/**
	 * The adapter is one instance for all rows, so mWhich only counts in the dialog where it was
	 * chosen. OK with no selection (-1) clears the row's value.
	 */
	private SimpleAlertDialog.DialogListenerAdapter dialogAdp = new SimpleAlertDialog.DialogListenerAdapter() {
		// Serial of the dialog in which mWhich was chosen.
		private int mWhich = -1;
		private int mWhichSerial = -1;

		public void onItemClick(DialogInterface dialog, int which) {
			mWhich = which;
			mWhichSerial = mDialogSerial;
		}

		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			// Example: pick choice 2 in dialog 3, cancel, then open dialog 4 and press OK without
			// picking: 3 differs from 4, so the value is cleared instead of set to choice 2.
			if (mWhich > -1 && mWhichSerial == mDialogSerial) {
				currCheckItem = mWhich;
				mList.get(mCurIndex).setValue(
						itemName[1][mWhich]);
			} else {
				currCheckItem = -1;
				mList.get(mCurIndex).setValue("");

			}
			refreshUI();
		}
	};

	/**
	 * Shows the confirmed name in the row that opened the dialog, or blank when cleared or the
	 * index is beyond the names.
	 */
	private void refreshUI() {
		if ((mDailItemInfo != null) && (currCheckItem != -1)
				&& (currCheckItem < itemName[0].length)) {
			mCurItemValue.setText(itemName[0][currCheckItem]);
		} else {
			mCurItemValue.setText("");
		}
	}

	/**
	 * Returns without starting the camera when external storage is not mounted (silently) or is
	 * full (with a toast). mItemId is stored for onActivityResult, and the row index is the
	 * request code.
	 */
	private void takePhoto(String recordId, int itemId, int index) {

		// 验证sd卡
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return;
		}

		if (DBUtils.isSDCardFull()) {
			showToast(R.string.sdcard_full, mContext);
			return;
		}

		File path = new File(DBUtils.getUserDir() + "/" + mRecordId + "/"
				+ BASEURL + "/" + mInfo.getTempId() + "/" + itemId);
		if (!path.exists()) {
			path.mkdirs();
		}

		mItemId = itemId;
		Intent intent = new Intent();
		intent.putExtra("img_path", path.getPath());

		// The item's current group is passed so the camera starts with its existing pictures.
		getUriList(recordId, itemId);
		if (mUriList != null && mUriList.size() > 0) {
			intent.putStringArrayListExtra("pictures_uri", mUriList);
		}

		intent.setClass(mContext, CameraActivity.class);
		startActivityForResult(intent, index);

	}

	/**
	 * Rebuilds mUriList in place from the item's group, skipping empty entries, so "a,,b" gives
	 * [a, b].
	 */
	private void getUriList(String recordId, int itemId) {
		if (mUriList != null) {
			mUriList.clear();
		} else {
			mUriList = new ArrayList<String>();
		}
		String url = mSelectIdMap.get(itemId);
		if (StringUtil.isNotEmpty(url)) {
			String[] s = url.split(",");
			for (int j = 0; j < s.length; j++) {
				if (StringUtil.isNotEmpty(s[j])) {
					System.out.println("file:  " + s[j]);
					mUriList.add(s[j]);
				}
			}
		}
	}

	/**
	 * For each type 3 row, lists the files in the item's folder and deletes those not in its
	 * group. Items with no group, or an empty one, are skipped, so their files stay on disk.
	 */
	private void clearSparePicture() {
		if (mList == null || mList.size() == 0) {
			return;
		}

		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getCheckType() == 3) {
				String url = FileUtil.getFiles(DBUtils.getUserDir() + "/" +
						mRecordId + "/" +
						BASEURL + "/" +
						mInfo.getTempId() + "/" +
						mList.get(i).getItemId());

				if (StringUtil.isNotEmpty(url)) {
					String urlGroup = mSelectIdMap.get(
							mList.get(i).getItemId());
					if (!StringUtil.isEmpty(urlGroup)) {
						deletePicture(url, urlGroup);
					}
				}
			}
		}
	}

	private void deletePicture(String url, String urlGroup) {
		String[] str = url.split(",");
		if (str == null) {
			return;
		}
		for (int i = 0; i < str.length; i++) {
			// Membership is a substring test on the whole group string, so a file whose URI
			// appears inside any kept entry is also kept. Each entry is parsed as a URI to reach
			// its path, and failures are swallowed so one bad entry does not stop the rest.
			if (!urlGroup.contains(str[i])) {
				try {
					File file = new File(Uri.parse(str[i]).getPath());
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected LinearLayout createInfoLayout(Context context, String label,
			String content, int isType, boolean isBackground) {
		LinearLayout layout = null;
		// Types 1 to 10 each map to a layout; 6 shares the numeric layout of 2.
		if (isType == 4) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_text_two, null);
		} else if (isType == 5) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_select_two, null);
		} else if (isType == 1) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_check_two, null);
		} else if (isType == 2) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_num_two, null);
		} else if (isType == 3) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_photo_two, null);
		} else if (isType == 6) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_num_two, null);
		} else if (isType == 8) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_dicphoto_two, null);
		} else if (isType == 7) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_numphoto_two, null);
		} else if (isType == 9) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_checkphoto_two, null);
		} else if (isType == 10) {
			layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_checknum_two, null);
		}

		TextView title = (TextView) layout.findViewById(R.id.tv_name);
		if (title != null) {
			title.setText(label);
		}

		TextView info = (TextView) layout.findViewById(R.id.tv_value);
		if (info != null) {
			// Null content is shown as empty text.
			content = StringUtil.dealNull(content, "");
			info.setText(content);
		}

		return layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or data-less results leave mSelectIdMap and the icon unchanged.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				if (mUriList != null) {
					mUriList.clear();
				}
				// The camera returns the item's full picture list, which replaces its group; [a,
				// b] is stored as "a,b" and a becomes the thumbnail.
				mUriList = data.getStringArrayListExtra("pictures_uri");
				if (mUriList != null && mUriList.size() > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < mUriList.size(); i++) {
						sb.append(mUriList.get(i));
						if (i != mUriList.size() - 1) {
							sb.append(",");
						}
					}
					String uriGroup = sb.toString();
					// mItemId, set in takePhoto, names the item, while requestCode, the row index,
					// picks the icon.
					mSelectIdMap.put((int) mItemId, uriGroup);

					Bitmap tempBitmap = null;
					try {
						tempBitmap = ImageUtil.getBitmap(mContext, Uri.parse(mUriList.get(0)), 20 * 1024);
						lv_list.get(requestCode).setImageBitmap(tempBitmap);
					} catch (Exception e) {
						if (tempBitmap != null) {
							tempBitmap.recycle();
						}
					}
				} else {
					// An empty list stores an empty group, which saving writes and cleanup skips,
					// and the icon goes back to the default.
					String uriGroup = "";
					mSelectIdMap.put((int) mItemId, uriGroup);

					lv_list.get(requestCode).setImageResource(R.drawable.tack_photo);
				}

			}
		}

	}

}
