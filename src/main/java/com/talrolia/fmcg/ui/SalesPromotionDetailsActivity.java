/*
 * Shows one sales promotion record for editing: its fixed details, a row per promotion item with
 * checkbox, text, dictionary choice or photos, and a note limited to 200 characters with voice
 * input. onCreate builds the layout, loads the record from the database and starts LoadImageTask,
 * which builds the rows and fills each item's thumbnail from its stored picture group. Tapping a
 * thumbnail opens the camera for that row, and the returned URIs replace that item's group in
 * mSelectIdMap. Save runs DoneTask, which copies the widgets into the record, writes picture
 * groups and record, then deletes files no longer referenced. Back asks first and, on leaving,
 * reloads the stored groups so that only new, unsaved pictures are deleted.
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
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
import com.talrolia.fmcg.manager.PromotionsManager;
import com.talrolia.fmcg.manager.SimilarManager;
import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.model.PromtiomsProjectInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SalesPromotionDetailsActivity extends BaseActivity implements RecognizerDialogListener, TextWatcher {

	private LinearLayout mBasic_layout, mActivities_layout;
	/**
	 * One entry per item row, in mList_data order, null where the row's layout has no checkbox;
	 * DoneTask relies on this order to copy states back by index.
	 */
	private List<CheckBox> mCheckBox_list = new ArrayList<CheckBox>();
	/**
	 * Same indexing as mCheckBox_list, holding each row's text field or null.
	 */
	private List<EditText> mEdit_list = new ArrayList<EditText>();
	/**
	 * Thumbnails decoded by LoadImageTask, one per item in order, null where an item has no
	 * picture; recycled in onDestroy.
	 */
	private List<Bitmap> list_bitmap = new ArrayList<Bitmap>();

	private EditText mContentEdit;
	private TextView mCountText;
	private String[] arrayMenu;
	private PromotionsInfo info;
	private FmcgEngine mFmcgEngine;
	private List<PromtiomsProjectInfo> mList_data;
	private PromtiomsProjectInfo mPromtiomsProjectInfo;
	private PromotionsManager mPm;
	private FmcgDBUtils fmdb;
	private long mRecordId;
	private TextView mCurItemValue;

	private static final int MAX_NOTES_ENTER_NUMBER = 200;
	/**
	 * Thumbnail views in item order, so a view's position is both the item's index and the request
	 * code sent to the camera.
	 */
	private List<ImageView> lv;
	/**
	 * Item whose camera is open; onActivityResult files the returned URIs under it.
	 */
	private int itemId;
	private LoadImageTask mLoadImageTask;
	public static final String mBaseUrl = "promotion";
	private ArrayList<String> mUriList;  //要展示图片的uri列表;
	private SimilarManager mSimilarManager;

	private PromtiomsProjectInfo mTempInfo;  //临时存储的点击Item项;
	/**
	 * Item id (cast to int) mapped to that item's comma-joined picture URIs. An empty string means
	 * the item has no pictures, e.g. the user cleared every one.
	 */
	private Map<Integer,String> mSelectIdMap = new HashMap<Integer,String>();  //已选中的ids;	
	/**
	 * Row tapped in the open choice dialog, -1 when none.
	 */
	private int currCheckItem = -1;

	public static final int SUCESS = 1;
	private DoneTask mDoneTask;
	/**
	 * Dictionary of the open choice dialog: index 0 holds display names, index 1 the stored
	 * values.
	 */
	private String[][] itemName = null;
	/**
	 * Index in mList_data of the row whose choice dialog is open.
	 */
	private int mCurIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lv = new ArrayList<ImageView>();
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		// Only a running save is cancelled; the image loader keeps running.
		cancelTask();
		super.onPause();
	}

	@Override
	protected void onResume() {
		setUI(mContext);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the thumbnails decoded at load time; bitmaps set from camera results are not
		// held in this list.
		for(int i = 0; i < list_bitmap.size();i++){
			if(list_bitmap.get(i) != null){
				list_bitmap.get(i).recycle();
			}
		}
		list_bitmap.clear();
		super.onDestroy();
	}

	private void doTask(){
		// A new save starts only when none is running, so repeated taps on the save button don't
		// save twice.
		if(mDoneTask == null || mDoneTask.getStatus() != AsyncTask.Status.RUNNING){
			mDoneTask = new DoneTask();
			mDoneTask.execute();
		}
	}

	private void openOutDialog(){
		new AlertDialog.Builder(mContext).setMessage(R.string.fmcg_quitedit)
		.setPositiveButton(R.string.ok_btn,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideSoftInput();
				dialog.dismiss();
				// Leaving without saving keeps the groups stored in the database.
				for(int i = 0; mList_data != null && i < mList_data.size(); i++){
					int itemId = (int)mList_data.get(i).getId();
					mSelectIdMap.put(itemId, fmdb.getImageItemInfo(mBaseUrl, mRecordId, Constants.userId, info.getId(), itemId));
				}
				clearSparePicture();   //清除多余图片
				finish();
			}
		}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Only items of check type 7 or 8 have picture directories examined; an item whose group is
	 * empty or missing is skipped, so its files stay.
	 */
	private void clearSparePicture(){
		if(mList_data == null || mList_data.size() == 0){
			return;
		}

		for(int i = 0; i < mList_data.size(); i++){
			if(mList_data.get(i).getCheckType() != 7 && mList_data.get(i).getCheckType() != 8){
				continue;
			}
			
			// The item's directory is the same path takePhoto writes to, and its file listing is
			// treated as comma-separated URIs.
			String url = FileUtil.getFiles(DBUtils.getUserDir() + "/" + mRecordId + "/" + mBaseUrl + "/"
				+ info.getId() + "/" + mList_data.get(i).getId());
			
			if(StringUtil.isNotEmpty(url)){
				String urlGroup = mSelectIdMap.get((int)mList_data.get(i).getId());
				if(StringUtil.isEmpty(urlGroup)){
					continue;
				}
				deletePicture(url,urlGroup);
			}	
		}
	}
	
	private void deletePicture(String url,String urlGroup){
		String[] str = url.split(",");
		if(str != null){
			for(int j = 0; j < str.length; j++){
				if(!urlGroup.contains(str[j])){
					try {
						File file = new File(Uri.parse(str[j]).getPath());				
						if(file.exists()){
							file.delete();
						}
					} catch (Exception e) {

					}
				}
			}	
		}
	}
	
	// 隐藏输入面板
	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mContentEdit.getWindowToken(), 0);
	}

	/**
	 * Needs a record id in the "param_record_id" extra; -1 is used without it. The record comes
	 * from FmcgEngine and is filled from the database before its item list is taken.
	 */
	private void initData() {
		mPm = new PromotionsManager(mContext);
		mFmcgEngine = FmcgEngine.getInstance(mContext);
		mSimilarManager = new SimilarManager(mContext);

		fmdb = FmcgDBUtils.getInstance(mContext);
		info = mFmcgEngine.getPromotionsInfo();
		mRecordId = getIntent().getLongExtra("param_record_id", -1L);

		if (info != null) {
			fmdb.getPromtionsById(mRecordId, info);
			mList_data = info.getList();
		}

		TextView mTitleText = (TextView) findViewById(R.id.chat_name);
		mTitleText.setText(info.getmTheme());

		Button mBackButton = (Button) findViewById(R.id.back_btn);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openOutDialog();
			}
		});

		Button done_btn = (Button) findViewById(R.id.attendance_btn);
		done_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTask();
			}
		});
		done_btn.setVisibility(View.VISIBLE);
		done_btn.setText(R.string.save_btn);
		done_btn.setBackgroundResource(R.drawable.fmcg_btn_finish);
		done_btn.setPadding(15, -5, 15, -5);
		
		ImageButton down_btn = (ImageButton) findViewById(R.id.down_btn);
		down_btn.setVisibility(View.GONE);
		
		// The image task builds the rows in onPreExecute, so row creation happens here on the main
		// thread before any thumbnail loads.
		loadImage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same confirm dialog as the back button, so picture cleanup also
		// runs on this path.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			openOutDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView(){
		setContentView(R.layout.fmcg_promotiondetails); 

		mBasic_layout = (LinearLayout) findViewById(R.id.fmcg_basic_info_layout);
		mActivities_layout = (LinearLayout) findViewById(R.id.fmcg_activities_layout);
		arrayMenu = getResources().getStringArray(R.array.fmcgPromotionDetails);

		mContentEdit = (EditText) findViewById(R.id.fmcg_promotion_manage_new_note);
		// The activity watches its own note field to keep the remaining-character counter current.
		mContentEdit.addTextChangedListener(this);

		ImageView ic_record = (ImageView) findViewById(R.id.fmcg_record_btn);
		mCountText = (TextView)findViewById(R.id.fmcg_auction_manage_new_xiatextwenzi);

		ic_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				showIatDialog(mContentEdit);	
			}
		});
	}

	/**
	 * Nothing happens when external storage is not mounted; a full card shows a toast. Pictures go
	 * to userDir/recordId/promotion/promotionId/itemId, and the item's current URIs are passed so
	 * the camera shows them. The row index becomes the request code that onActivityResult uses to
	 * find the thumbnail.
	 */
	private void takePhoto(String recordId,int itemId,int index){
		this.itemId = itemId;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()) {
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
				return;
			} else {
				File path = new File(DBUtils.getUserDir() + "/"+ mRecordId + "/" + mBaseUrl + "/"
						+ info.getId()+ "/"+itemId);
				if (!path.exists()) {
					path.mkdirs();
				}
				Intent intent = new Intent();
				intent.putExtra("img_path", path.getPath());	
				
				getUriList(recordId,itemId);		
				if(mUriList != null && mUriList.size() > 0){
					intent.putStringArrayListExtra("pictures_uri", mUriList);
				}

				intent.setClass(this, CameraActivity.class);
				startActivityForResult(intent,index);
			}
		}
	}

	private void loadView(){	
		mContentEdit.setText(info.getmNotes());
		LinearLayout mLinearLayout_1 = createInfoLayout(this, arrayMenu[0], info != null ? info.getmTheme() : "",0,false);
		mBasic_layout.addView(mLinearLayout_1);
		LinearLayout mLinearLayout_2 = createInfoLayout(this, arrayMenu[1], info != null ? info.getmCatalogs() : "",0,false);
		mBasic_layout.addView(mLinearLayout_2);
		LinearLayout mLinearLayout_3 = createInfoLayout(this, arrayMenu[2], info != null ? info.getDate() : "",0,false);	

		// The date row, the last of the basic rows, drops its final child view, as the last item
		// row does below.
		mLinearLayout_3.removeViewAt(mLinearLayout_3.getChildCount() - 1);
		mBasic_layout.addView(mLinearLayout_3);

		TextView activitys_tv = (TextView) findViewById(R.id.fmcg_activities_text);
		if (CommonUtil.isEmpty(mList_data)) {
			mActivities_layout.setVisibility(View.GONE);
			activitys_tv.setVisibility(View.GONE);
		} 
		else {
			// Each item gets exactly one entry in lv, mCheckBox_list and mEdit_list, null if the
			// row lacks that view, which keeps all three aligned with mList_data.
			for (int i = 0; i < mList_data.size(); i++) {
				mPromtiomsProjectInfo = mList_data.get(i);

				// The item's check type picks the row layout, and its show value is passed as
				// text, which types 2 and 8 parse as a number.
				LinearLayout linearLayout = createInfoLayout(this,mPromtiomsProjectInfo != null ? mPromtiomsProjectInfo.getZh_name() : "", 
						mPromtiomsProjectInfo.getShowValue()+ "",mPromtiomsProjectInfo.getCheckType(),false);

				final ImageView promotion_icon = (ImageView) linearLayout.findViewById(R.id.im_photo);
				final CheckBox check = (CheckBox) linearLayout.findViewById(R.id.fmcg_check);
				if (check != null) {
					check.setChecked(mPromtiomsProjectInfo.getCheck() == 0 ? false : true);
				}
				mCheckBox_list.add(check);

				final EditText edit = (EditText) linearLayout.findViewById(R.id.fmcg_et);
				if (edit != null) {
					edit.setText(mPromtiomsProjectInfo.getValue());
				}			
				mEdit_list.add(edit);

				if(promotion_icon != null){
					promotion_icon.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The loop index is not final and can't be captured, so the row is
							// found by locating the tapped view in lv.
							for(int i = 0;i < lv.size(); i++){
								if(v == lv.get(i)){
									Log.v("tag","i======" + i);
									takePhoto(String.valueOf(mRecordId),(int)mList_data.get(i).getId(),i);	
								}
							}
						}	
					});
				}
				lv.add(promotion_icon);
				final PromtiomsProjectInfo info = mList_data.get(i);

				if (i == mList_data.size() - 1) {
					linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
				}
				setDynamicOnClick(linearLayout,info,i);
				setDynamicTransferOnClick(linearLayout,info);
				mActivities_layout.addView(linearLayout);
			}
		}
	}

	private int findChioceIndex(String choiceCode, String[][] choices) {
		if(choices == null || choiceCode == null || choices[0] == null)
			return -1;

		// choices[0] holds display names and choices[1] the stored values. A name that is not
		// found yields 0, so the dialog preselects the first entry. A null input or a dictionary
		// without entries yields -1, meaning no preselection.
		for(int i = 0; i < choices[0].length; i++) {
			if(choiceCode.equals(choices[0][i])) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Only type 8 rows get a choice dialog. The tapped view, item and index are stored in fields
	 * because one shared dialog listener serves every row.
	 */
	private void setDynamicOnClick(View linearLayout, final PromtiomsProjectInfo info ,final int index ) {
		if (linearLayout == null || info == null) {
			return;
		}
		final TextView tvValue = (TextView) linearLayout.findViewById(R.id.tv_value);
		if (tvValue != null && info.getCheckType() == 8) {
			tvValue.setOnClickListener(new View.OnClickListener() {
				private void drawDialog() {
							
					mCurItemValue = tvValue;
					mTempInfo = info;		
					mCurIndex = index;
		
					itemName = mSimilarManager.changeDictListToArrays(info.getDictItem());
					
					// The current text is a display name, so it is looked up among the names to
					// preselect the matching row.
					currCheckItem = findChioceIndex(mCurItemValue.getText().toString(),itemName);

					SimpleAlertDialog simpleDialog = new SimpleAlertDialog(SalesPromotionDetailsActivity.this,dialogAdp);
					simpleDialog.setTitle(R.string.fmcg_select);
					simpleDialog.setNegativeButton(R.string.cancel_btn);
					simpleDialog.setPositiveButton(R.string.ok_btn);
					simpleDialog.setSingleChoiceItems(itemName[0],currCheckItem);
					simpleDialog.show();
				}

				@Override
				public void onClick(View v) {
					drawDialog();	
				}
			});
			// A stored value is turned back into its display name for the row.
			if(!StringUtil.isEmpty(info.getValue())){
				String tv_name = fmdb.getDictNameById(info.getValue(),info.getDictItem());
				tvValue.setText(tv_name);	
			}		
		}
	}

	private SimpleAlertDialog.DialogListenerAdapter dialogAdp = new SimpleAlertDialog.DialogListenerAdapter() {
		// A tap is kept in currCheckItem, which is reset each time a dialog opens.
		private int mWhich = -1;
		@Override
		public void onItemClick(DialogInterface dialog, int which) {
			currCheckItem = which;	
		}
		@Override
		public void onPositiveBtnClick(DialogInterface dialog, int which) {	
			mWhich = currCheckItem;
			if(mWhich > -1) {
				currCheckItem = mWhich;
			}
			else {
				// With no row shown or tapped, the first value, if there is one, is stored.
				mWhich = 0;
			}
			// The chosen stored value goes to the item at mCurIndex. The row then shows the
			// matching name, or blank when nothing was tapped even though the first value was
			// stored.
			if(itemName[1] != null) {
				mList_data.get(mCurIndex).setValue(itemName[1][mWhich]);
			}
			refreshUI();		
		}
	};

	private void setDynamicTransferOnClick(View linearLayout, final PromtiomsProjectInfo info) {
		// Type 2 rows only. Checking the box fills an empty text field with the item's show value
		// and moves the cursor to its end; text the user already typed is never replaced.
		if (info.getCheckType() == 2 && linearLayout != null && info != null) {
			final EditText et = (EditText) linearLayout.findViewById(R.id.fmcg_et);
			final CheckBox cb = (CheckBox) linearLayout.findViewById(R.id.fmcg_check);
			/*if this event was checked, let et'text equals to tv's text*/

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
					if (isChecked && StringUtil.isEmpty(et.getText().toString())) 					
					{
						et.setText(info.getShowValue());
						et.setSelection(et.getText().toString().length());
					}
				}
			});
		}
	}

	private void refreshUI() {
		// Example: names {"A","B"} with currCheckItem 1 shows "B"; -1 or 2 clears the text.
		if(mTempInfo == null || currCheckItem == -1 || currCheckItem >= itemName[0].length) {		
			mCurItemValue.setText("");
		}
		else {
			mCurItemValue.setText(itemName[0][currCheckItem]);
		}
	}
	
	private void loadImage() {
		if(mLoadImageTask == null || mLoadImageTask.getStatus() != AsyncTask.Status.RUNNING){
			mLoadImageTask = new LoadImageTask();
			mLoadImageTask.execute();
		}
	}

	@Override
	protected LinearLayout createInfoLayout(Context context, String label,String content,int isType,boolean isBackground) {
		LinearLayout layout = null;

		if(isType == 2){
			layout = (LinearLayout) this.getLayoutInflater().inflate(
					R.layout.promotion_num_layout,
					null);
			TextView title = (TextView) layout.findViewById(R.id.tv_name);
			if (title != null) {
				title.setText(label);
			}
			TextView info = (TextView) layout.findViewById(R.id.tv_value);
			if (info != null) {
				if(Integer.parseInt(content) <= 0){
					info.setText("");
				}
				else{
					info.setText(StringUtil.dealNull(content, ""));
				}	
			}
		}
		else if(isType == 8){
			layout = (LinearLayout) this.getLayoutInflater().inflate(
					R.layout.fmcg_item_similar_dicphoto,
					null);
			TextView title = (TextView) layout.findViewById(R.id.tv_name);
			if (title != null) {
				title.setText(label);
			}
			TextView info = (TextView) layout.findViewById(R.id.tv_value);
			if (info != null) {
				if(Integer.parseInt(content) <= 0){
					info.setText("");
				}
				else{
					info.setText(StringUtil.dealNull(content, ""));
				}
			}
		}
		else{ // type 0, and any type without its own row, shows the label and its text
			layout = (LinearLayout) this.getLayoutInflater().inflate(
					R.layout.fmcg_promotion_single_item, 
					null);

			TextView title = (TextView) layout
					.findViewById(R.id.fmcg_promotion_theme);
			if (title != null) {
				title.setText(label);
			}
			TextView info = (TextView) layout
					.findViewById(R.id.fmcg_promotion_content);
			if (info != null) {
				info.setText(StringUtil.dealNull(content, ""));
			}
		}		
		return layout;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// -1 is Activity.RESULT_OK; cancelling the camera leaves the item's group and thumbnail as
		// they were.
		if (resultCode == -1) {
			ArrayList<String> list_imageUrl = data
					.getStringArrayListExtra("pictures_uri");

			if (list_imageUrl != null && list_imageUrl.size() > 0) {
				// Example: URIs ["u1","u2"] become "u1,u2", the format split by getUriList and
				// LoadImageTask.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < list_imageUrl.size(); i++) {
					sb.append(list_imageUrl.get(i));
					if (i != list_imageUrl.size() - 1) {
						sb.append(",");
					}
				}
				String mImage_url = sb.toString();
				Log.v("tag", "存储的图片:" + mImage_url + " itemId:" + itemId);
				mSelectIdMap.put(itemId, mImage_url);

				Bitmap tempBitmap = null; 
				try {
					// The thumbnail shows the first returned picture, in the row found by request
					// code.
					tempBitmap = ImageUtil.getBitmap(mContext,Uri.parse(list_imageUrl.get(0)), 20480);
					lv.get(requestCode).setImageBitmap(tempBitmap); 
				} catch (Exception e) {
					if (tempBitmap != null) {
						tempBitmap.recycle();     
					}
				}
			}
			else{
				// An empty result is stored as "" rather than removed, so saving writes the item's
				// empty group.
				mSelectIdMap.put(itemId, "");
				lv.get(requestCode).setImageResource(R.drawable.tack_photo); 
			}
		}
	}

	/**
	 * Rebuilds mUriList from the item's stored group, dropping empty pieces: "a,,b" gives [a, b].
	 * The list is reused, so its contents change on each call.
	 */
	private void getUriList(String recordId,int itemId){
		if(mUriList != null){
			mUriList.clear();
		}
		else{
			mUriList = new ArrayList<String>();
		}

		String url = mSelectIdMap.get(itemId); 

		if(StringUtil.isNotEmpty(url)){
			String[] s = url.split(",");
			for(int j = 0; j < s.length;j++){
				if(StringUtil.isNotEmpty(s[j])){
					mUriList.add(s[j]);
				}
			}
		}
	}

	/**
	 * Scales by the rounded width ratio only: width 1000 for 300 gives 3, 450 for 300 gives 2, and
	 * a width at or below the target gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth) {
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (width > reqWidth) {
			inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		return inSampleSize;
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
		StringBuilder builder = new StringBuilder();	
		// Text fragments of one result are joined in order before being handed to the note field.
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		refreshEditAfterRecord(mContentEdit, builder.toString());
	}

	private class LoadImageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			loadView();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// For each item, the first non-empty URI of its stored group is decoded. Stored groups
			// also seed mSelectIdMap, so an unchanged item is saved again with its same group.
			if(mList_data != null){
				for (int i = 0; i < mList_data.size(); i++) {
					Bitmap b = null;
					if(lv.get(i) != null){
						try {
							String url = fmdb.getImageItemInfo(mBaseUrl,mRecordId,Constants.userId,info.getId(),mList_data.get(i).getId());

							if(url != null && !"".equals(url)){
								mSelectIdMap.put((int)mList_data.get(i).getId(), url);
								String[] str = url.split(",");
								String imgUrl = "";
								for(int j = 0; j < str.length; j++){
									imgUrl = str[j];
									if(!StringUtil.isEmpty(imgUrl)){
										break;
									}
								}
								if(!StringUtil.isEmpty(imgUrl)){
									b = ImageUtil.getBitmap(mContext,Uri.parse(imgUrl), 20480);
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// A bitmap, possibly null, is added for every item, even on failure, keeping
					// list_bitmap aligned with lv.
					list_bitmap.add(b);
				}
			}		
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(mList_data != null){
				// Rows without a stored picture show the take-photo placeholder.
				for(int i = 0;i < lv.size(); i++){
					if(lv.get(i)!= null){
						if(list_bitmap.get(i) != null){
							lv.get(i).setImageBitmap(list_bitmap.get(i)); 
						}
						else{
							lv.get(i).setImageResource(R.drawable.tack_photo); 
						}	
					}
				}
			}
		}
	}

	private void cancelTask() {
		if (mDoneTask != null 
				&& mDoneTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDoneTask.cancel(true);
			mDoneTask = null;
		}
	}

	private class DoneTask extends AsyncTask<Void, Void, Void> {
		private int flag = 0;
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Widget lists and info.getList() share indexes, because loadView built one row per
			// item in list order.
			for (int i = 0; i < mCheckBox_list.size(); i++) {
				if (mCheckBox_list.get(i) != null) {
					info.getList().get(i).setCheck(mCheckBox_list.get(i).isChecked() ? 1 : 0);
				}
			}

			for (int j = 0; j < mEdit_list.size(); j++) {
				if (mEdit_list.get(j) != null) {
					info.getList().get(j).setValue(mEdit_list.get(j).getText().toString());
				}	
			}

			if(StringUtil.isNotEmpty(mContentEdit.getText().toString())){
				info.setmNotes(mContentEdit.getText().toString());
			}		
			else{
				info.setmNotes("");
			}

			// Every item in the map is written, including "" for cleared groups, before spare
			// files are removed against the same map.
			Set<Integer> key = mSelectIdMap.keySet();
			Iterator<Integer> it = key.iterator();
			while(it.hasNext()){
				int itemId = it.next();
				fmdb.isInsertImageInfo(mRecordId, Constants.userId, mBaseUrl, info.getId(), itemId, mSelectIdMap.get(itemId));
			}
			clearSparePicture();   //clear spare picture

			boolean updated = mPm.updateInfoDB(info,mRecordId);
			// flag is 1 only when the record update reports success.
			flag = updated ? 1 : 0;

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeLoading();
			// The note limit is checked here, after doInBackground has already stored the data: an
			// over-long note shows a toast and keeps the screen open.
			if(mContentEdit.length() > MAX_NOTES_ENTER_NUMBER){
				showToast(getResources().getString(R.string.fmcg_remake_outsize, MAX_NOTES_ENTER_NUMBER),SalesPromotionDetailsActivity.this);
			}
			else{
				if(flag == 1){
					// The SUCESS result code tells the caller the record was saved.
					setResult(SUCESS);
					hideSoftInput();
					finish();
				}
				else{
					showToast(R.string.system_error, mContext);
				}//if success
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		if (s == null || s.toString() == null) {
			return;
		}
		int length = s.toString().length();
		// Example: 205 characters give -5, shown in red; 200 characters give 0, still shown in
		// black.
		int nubber = MAX_NOTES_ENTER_NUMBER - length;
		mCountText.setText(String.valueOf(nubber));
		if (nubber >= 0) {
			mCountText.setTextColor(Color.BLACK);
		} else {
			mCountText.setTextColor(Color.RED);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {	
	}
}
