/*
 * Shows and edits one single-product record. Each item of the product gets a row whose layout
 * depends on its check type, holding text, a number, a checkbox, a dictionary choice or photos.
 * initData loads the product and fills it from the database by record id, then loadView builds the
 * rows and keeps per-row view lists indexed like mList. Photos come back from CameraActivity
 * through onActivityResult and are kept in mSelectIdMap as comma-joined URIs per itemId. Saving
 * writes those groups and the product, and both saving and quitting delete photo files of photo
 * items that are not in the current group.
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.talrolia.fmcg.manager.SimilarManager;
import com.talrolia.fmcg.model.ProductItemInfo;
import com.talrolia.fmcg.model.SingleProductInfo;
import com.talrolia.fmcg.util.DigLengthFilter;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductItemDetailsActivity extends BaseActivity implements TextWatcher,RecognizerDialogListener {

	/**
	 * Longest note that can be saved; afterTextChanged counts down from it.
	 */
	private static final int MAX_NOTES_ENTER_NUMBER = 200;
	/** 单品采集  */
	public static final String BASE_URL = "singleproduct";

	//大的LinearLayout
	private LinearLayout mBigLinearLayout;

	//photo
	private List<ImageView> lv_list = new ArrayList<ImageView>();
	/**
	 * lv_list, et_list and ch_list are filled by loadView with one entry per mList item, in the
	 * same order, null where a row lacks that view, so index i in each list matches mList.get(i).
	 */
	private List<TextView> et_list = new ArrayList<TextView>();
	
	// 用来存储图片地址 对应于单品条目的itemId
    private Map<Integer, String> mSelectIdMap = new HashMap<Integer, String>();
    
    //单品信息
    private SingleProductInfo info;
    
    //小单元信息
    private ProductItemInfo mProductItemInfo;
    
    private List<ProductItemInfo> mList;
     
    /**
     * Item whose camera request is in flight, set in takePhoto; the request code carries only the
     * row index, so onActivityResult reads the itemId from here.
     */
    private long mItemId;
   
    private FmcgEngine mFmcgEngine;
    
    /**
     * Holds the item's current photos before the camera starts, then is replaced by the list the
     * camera returns.
     */
    private ArrayList<String> mUriList;
    
    /**
     * Row picked in the open choice dialog; -1 means no row.
     */
    private int currCheckItem = -1;
    //条目的名字列表
    private String[][] itemName = null;
    private SimilarManager mSimilarManager;
    /**
     * Position in mList of the item whose choice dialog is open, set together with mCurItemValue
     * and mProductItemInfo in setDynamicOnClick.
     */
    private int mCurIndex = 0;

    /**
     * From the intent extra "param_record_id", -1 when absent; part of every database key and
     * photo folder path used here.
     */
    private long mRecordId;
    private TextView mCurItemValue;
    private FmcgDBUtils mDB;
    
    private String mKeyWord = "";
    private EditText mContentEdit;
	private TextView mCountText;
    
    private List<CheckBox> ch_list = new ArrayList<CheckBox>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// initView must run first because loadView, reached from initData, writes into
    	// mContentEdit and mBigLinearLayout.
    	initView();
    	initData();
    }
    
    @Override
    protected void onResume() {
    	 setUI(mContext);
    	super.onResume();
    }
    
    private void initView() {
    	 setContentView(R.layout.fmcg_product_cargo_detail_data);
		 mBigLinearLayout = (LinearLayout) findViewById(R.id.fmcg_product_cargo_detail_data_ll_title);
						
		 Button mBackButton = (Button) findViewById(R.id.back_btn);
		 mContentEdit = (EditText) findViewById(R.id.fmcg_auction_manage_new_note);
		 mCountText = (TextView) findViewById(R.id.fmcg_auction_manage_new_xiatextwenzi);
		 
		 // The activity itself watches the note to keep the remaining-characters counter current.
		 mContentEdit.addTextChangedListener(this);
				
		 mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openOutDialog();
			}
		});
		 
		ImageButton bt = (ImageButton) findViewById(R.id.down_btn);
		bt.setVisibility(View.GONE);
		 
    	Button done_btn = (Button) findViewById(R.id.attendance_btn);
    	done_btn.setText(R.string.save_btn);
    	done_btn.setVisibility(View.VISIBLE);
    	done_btn.setBackgroundResource(R.drawable.fmcg_btn_finish);
    	done_btn.setPadding(15,-5,15,-5);
     	done_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Copies every row's typed text into its item, then validates prices; an empty
				// field leaves the stored value as it was.
				for (int i = 0; i < mList.size(); i++) {
					if(CommonUtil.isNotEmpty(et_list.get(i)) && StringUtil.isNotEmpty(et_list.get(i).getText().toString())){
						
						// Types 5 and 8 show the dictionary name while the value holds the code
						// set by the choice dialog, so copying the text would overwrite the code
						// with the name.
						if(mList.get(i).getCheckType() != 5 && mList.get(i).getCheckType() != 8) {
							mList.get(i).setValue(et_list.get(i).getText().toString());
						}
						
						// A price must pass checkPrice and must not be zero once the dot is
						// removed, e.g. "0.00" becomes "000" and is rejected, while "1.50" becomes
						// 150. The return stops the save, but items earlier in the loop stay
						// updated in memory.
						if(mList.get(i).getCheckType() == 6) {
							if (!StringUtil.checkPrice(mList.get(i).getValue().toString().trim())) {
								showToast(getString(R.string.fmcg_price_err_format), mContext);
								et_list.get(i).setHint("\uffe50.00");
								return;
							}
							//价格不能为0
							if (Integer.parseInt(mList.get(i).getValue().toString().trim().replace(".","")) == 0) {
								String sInfoFormat = getResources().getString(R.string.fmcg_price_not_zero);
								String sFinalInfo = String.format(sInfoFormat, mList.get(i).getName());
								showToast(sFinalInfo, mContext);
								et_list.get(i).setHint("\uffe50.00");
								return;
							}
						}
					}
					// Only rows whose layout has a checkbox store its state, as 1 or 0.
					if(ch_list.get(i) != null) {
						mList.get(i).setCheck(ch_list.get(i).isChecked()?1:0);
					}
				}
				
				// A note over the limit blocks the whole save with a toast; nothing is written.
				if(mContentEdit.length()<=MAX_NOTES_ENTER_NUMBER)
				{
					if (StringUtil.isNotEmpty(mContentEdit.getText().toString())) {
						info.setmNote(mContentEdit.getText().toString());
					} else {
						info.setmNote("");
					}
					
					// Writes an image record for every item in the map, including items whose
					// group became an empty string after all their photos were removed.
					Set<Integer> key = mSelectIdMap.keySet();
					for(Iterator<Integer> it=key.iterator();it.hasNext();){
						int itemId = it.next();
						mDB.isInsertImageInfo(mRecordId, Constants.userId,
								BASE_URL, info.getId(), itemId, mSelectIdMap.get(itemId));
					}
					
					// Files are deleted before the product is written, using the same groups just
					// stored.
					clearSparePicture();
					
					//执行更新操作
					mDB.updateProductInfo(info,mRecordId);
					// RESULT_OK lets the caller know the record changed.
					setResult(RESULT_OK);
					
					hideSoftInput();
					ProductItemDetailsActivity.this.finish();	
				
				}
				else 
				{
					showToast(getResources().getString(R.string.fmcg_remake_outsize,MAX_NOTES_ENTER_NUMBER),ProductItemDetailsActivity.this);
				}
			}
		});

     	View mRecord = (View) findViewById(R.id.fmcg_record_btn);
     	mRecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到语音对话框
				showIatDialog(mContentEdit);
			}
		});
    }
    
    private void openOutDialog(){
		// Quitting drops unsaved values but still deletes photo files that are outside the groups
		// currently in mSelectIdMap.
		new AlertDialog.Builder(mContext)
		.setMessage(R.string.fmcg_quitedit)
		.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideSoftInput();
				dialog.dismiss();
				clearSparePicture();
				finish();
			}
		})
		.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
    
    private void initData() {
    	
    	mDB = FmcgDBUtils.getInstance(mContext);
    	mFmcgEngine = FmcgEngine.getInstance(mContext);
    	mSimilarManager = new SimilarManager(mContext);
    	
    	mRecordId = getIntent().getLongExtra("param_record_id", -1);
    			
    	// The engine supplies the product being edited; the database call fills that object with
    	// what is stored for this shop and record.
    	info = mFmcgEngine.getSingleProductInfo();
    	info = mDB.getSingleProductInfo(info.getShopId(), mRecordId, info);
    	mList = info.getmList();
    	TextView title = (TextView) findViewById(R.id.chat_name);
		title.setText(info.getName());
		
    	loadView();
	}
    
    
    private void loadView() {
    	
    	// Setting the note also runs afterTextChanged, so the counter starts correct.
    	mContentEdit.setText(info.getmNote());
    	for (int i = 0; i < mList.size(); i++) {
    		ProductItemInfo iteminfo = mList.get(i);
			 //将创建好的数据条添加到视图层中
			LinearLayout mLinearLayout = createInfoLayout(mContext,iteminfo.getName(),
					iteminfo.getValue(), 
					iteminfo.getCheckType(),false);
			
			// Any of these three views may be null, depending on which layout the check type
			// chose.
			ImageView promotion_icon = (ImageView) mLinearLayout.findViewById(R.id.im_photo);
			TextView mEditText = (TextView) mLinearLayout.findViewById(R.id.tv_value);
			CheckBox mCheckBox = (CheckBox) mLinearLayout.findViewById(R.id.fmcg_check);
			
			if(mCheckBox != null) {
				mCheckBox.setChecked(iteminfo.getCheck() == 0?false:true);	
			}
			if ( promotion_icon != null) {
				// Stored photo group for this item, a comma-joined list of URIs.
				String url = mDB.getImageItemInfo(
						BASE_URL, mRecordId, Constants.userId,
						info.getId(), iteminfo.getItemId());
				
				if (StringUtil.isNotEmpty(url)) {
					// Seeding the map means unchanged photos are written again on save and are
					// kept by clearSparePicture.
					mSelectIdMap.put(iteminfo.getItemId(), url);
					String[] urlArray = url.split(",");
					String imgUrl = "";
					for (int j = 0; j < urlArray.length; j++) {
						imgUrl = urlArray[j];
						if(!StringUtil.isEmpty(imgUrl)) {
							break;
						}
					}
					// 20K大小
					if(!StringUtil.isEmpty(imgUrl)) {
						Bitmap bitmap = ImageUtil.getBitmap(mContext, Uri.parse(imgUrl), 20 * 1024);
						if (CommonUtil.isNotEmpty(bitmap)) {
							promotion_icon.setImageBitmap(bitmap);
						} else {
							promotion_icon.setImageResource(R.drawable.tack_photo);

						}
					}else {
						promotion_icon.setImageResource(R.drawable.tack_photo);
					}
				}
			}
			
			if(mEditText != null) {
				// Restricts input by type: type 6 uses the decimal filter and types 2 and 7 allow
				// at most 5 digits.
				switch(iteminfo.getCheckType()){
				case 6:
					mEditText.setFilters(new InputFilter[] {new DigLengthFilter(2,8)});//设置保留小数位数
					mEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case 2:
				case 7:
					mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});//设置最高输入位数
					mEditText.setInputType(InputType.TYPE_CLASS_NUMBER); //设置键盘
					break;
				}
			}
			
			// Hints, and the filter for type 10, are applied only when the item has no value yet.
			if (StringUtil.isEmpty(iteminfo.getValue()) && mEditText != null) {
				switch(iteminfo.getCheckType()){
				case 6 : 
					mEditText.setHint("\uffe50.00");
					break;
				case 2:
				case 7:
					mEditText.setHint("0");
					break;
				case 10:
					mEditText.setFilters(new InputFilter[] {new DigLengthFilter(2,8)});//设置保留小数位数
					mEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				}
				
			}
			
			// Entries are added even when null so the three lists stay aligned with mList.
			et_list.add(mEditText);
			lv_list.add(promotion_icon);
			ch_list.add(mCheckBox);
			
			if ( promotion_icon != null) {
				// The listener finds its row by comparing the clicked view against lv_list rather
				// than holding i, and passes that row index on as the request code.
				promotion_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < lv_list.size(); i++) {
							if ( v == lv_list.get(i)) {
								takePhoto(String.valueOf(mRecordId),
										mList.get(i).getItemId(),i);
							}
						}
					}
				});
			}
			
			setDynamicOnClick(mLinearLayout,iteminfo,i);
			
			// The last row loses its final child view before being added.
			if (i == mList.size() - 1) {
				mLinearLayout.removeViewAt(mLinearLayout.getChildCount() - 1);
			}
			mBigLinearLayout.addView(mLinearLayout);
		}
    }
    
    /**
     * Searches the names row choices[0] for the displayed text and returns its index, or -1 when
     * it is absent or any input is null.
     */
    private int findChioceIndex(String choiceCode,String[][] choices) {
    	
    	if (choices == null || choiceCode == null || choices[0] == null) {
			return -1;
		}
    	
    	int len = choices[0].length;
    	for(int i=0;i<len;i++) {
    		if(choiceCode.equals(choices[0][i]))
    			return i;
    	}
    	
    	return -1;
    }

    /**
     * Only types 5 and 8 get a choice dialog; a click stores the row's view, item and index in
     * fields that dialogAdp and refreshUI later read.
     */
    private void setDynamicOnClick(View linearLayout,final ProductItemInfo info,final int index) {
    	
    	if(linearLayout == null || info == null)
    		return;
    	
     	final TextView tvValue = (TextView) linearLayout.findViewById(R.id.tv_value);
		if (tvValue != null) {
			if(info.getCheckType() == 5 || info.getCheckType() == 8){
				tvValue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCurItemValue = tvValue;
						mProductItemInfo = info;
						mCurIndex = index;
						// Builds [names, values] from the item's dictionary, and the dialog
						// preselects the row whose name matches the current text.
						itemName = mSimilarManager.changeDictListToArrays(
								info.getDictItem());
						currCheckItem = findChioceIndex(mCurItemValue.getText().toString(),itemName);
						
						SimpleAlertDialog simpleDialog = new SimpleAlertDialog(
							 ProductItemDetailsActivity.this, dialogAdp);
						simpleDialog.setTitle(R.string.fmcg_select);
						simpleDialog.setNegativeButton(R.string.cancel_btn);
						simpleDialog.setPositiveButton(R.string.ok_btn);
						simpleDialog.setSingleChoiceItems(itemName[0],
								 currCheckItem);
						simpleDialog.show();
					}
				});
			
				// A stored code is turned into its dictionary name for display.
				if (!StringUtil.isEmpty(info.getValue())) {
					String tv_name = mDB.getDictNameById(info.getValue(),info.getDictItem());
					tvValue.setText(tv_name);
				}
			}
		}
	}
    
    /**
     * One adapter serves every choice dialog. A row click is kept in currCheckItem, which is reset
     * each time a dialog opens.
     */
    private SimpleAlertDialog.DialogListenerAdapter dialogAdp = new SimpleAlertDialog.DialogListenerAdapter() {
		private int mWhich = -1;

		@Override
		public void onItemClick(DialogInterface dialog, int which) {
			currCheckItem = which;
		}

		@Override
		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			// With no row clicked, the shown row is kept. With no shown row, the value falls back
			// to row 0.
			mWhich = currCheckItem;
			if (mWhich > -1) {
				currCheckItem = mWhich;
			} else {
				mWhich = 0;
			}
			//itemName[0]为显示的名称，itemName[1]为对应的值
			
			if (itemName != null && mWhich < itemName[1].length) {
				mList.get(mCurIndex).setValue(itemName[1][mWhich]);
			}

			refreshUI();
		}
	};
	
	/**
	 * Shows the name of the row in currCheckItem; when it is -1 or past the end the text is
	 * cleared.
	 */
	private void refreshUI() {

		if (mProductItemInfo != null && currCheckItem != -1 && currCheckItem < itemName[0].length) {
			mCurItemValue.setText(itemName[0][currCheckItem]);
		} else {
			mCurItemValue.setText("");
		}
	}
	
	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mContentEdit.getWindowToken(), 0);
	}
    
    /**
     * 清理作废的图片文件
     */
	private void clearSparePicture() {
		
		// Only photo items (type 3) are cleaned. Their folder is listed, and nothing is deleted
		// when the item has no group in the map.
		if (mList != null && mList.size() != 0) {

			for (int i = 0; i < mList.size(); i++) {
				if(mList.get(i).getCheckType() == 3) {
					String url = FileUtil.getFiles(DBUtils.getUserDir() + "/"
							+ mRecordId + "/" + BASE_URL + "/"
							+ info.getId() + "/" + mList.get(i).getItemId());
					
					if (StringUtil.isNotEmpty(url)) {
						String urlGroup = mSelectIdMap.get(mList.get(i).getItemId());
						if (!StringUtil.isEmpty(urlGroup)) {
							deletePicture(url, urlGroup);
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param url
	 *            表示从文件夹中取得全部的地址
	 * @param urlGroup
	 *            表示已选中保留的图片地址
	 */
	private void deletePicture(String url, String urlGroup) {
		// A file survives when its URI occurs anywhere in the kept group string; this is a
		// substring test, not an exact match per entry. Delete failures are ignored.
		String[] urlArray = url.split(",");
		if (urlArray != null) {
			for (int j = 0; j < urlArray.length; j++) {
				if (!urlGroup.contains(urlArray[j])) {
					try {
						File file = new File(Uri.parse(urlArray[j]).getPath());
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception ex) {
						
					}
				}
			}
		}
	}
    
	/**
	 * 拍照
	 * @param recordId 记录id
	 * @param itemId 条目id
	 * @param index 条目位置，作为请求码
	 */
	private void takePhoto(String recordId,int itemId,int index) {
		// Without mounted external storage nothing happens; a full card only shows a toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if(DBUtils.isSDCardFull()){
				showToast(R.string.sdcard_full,mContext);
			}else{
				// Same folder layout that clearSparePicture lists: user dir, record, BASE_URL,
				// product id, item id.
				File path = new File(DBUtils.getUserDir()+ "/"
						+ mRecordId + "/" +  BASE_URL + "/"
						+ info.getId() + "/" + itemId);
				if (!path.exists()) {
					path.mkdirs();
				}
				mItemId = itemId;
				Intent intent = new Intent();
				intent.putExtra("img_path",path.getPath());
				
				// The camera receives the item's current photos so it can show or edit them.
				getUriList(recordId, itemId);
				
				if (mUriList != null && mUriList.size() > 0) {
					intent.putStringArrayListExtra("pictures_uri", mUriList);
				}
				intent.setClass(mContext, CameraActivity.class);
				// The row index is the request code, and onActivityResult uses it to find the
				// thumbnail in lv_list.
				startActivityForResult(intent, index);
			}
		}
	}
    
	/**
	 * Inflates a layout for each of types 1 to 10; types 2 and 6 share the numeric layout, and the
	 * label and value are filled when the layout has those views.
	 */
	@Override
	protected LinearLayout createInfoLayout(Context context, String label,
			String content, int isType, boolean isBackground) {

		LinearLayout layout = null;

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
		} else if (isType == 8) {//字典拍照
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
			info.setText(StringUtil.dealNull(content, ""));
		}
		return layout;
	}
	
	/**
	 * Rebuilds mUriList from the item's group in mSelectIdMap, skipping empty parts.
	 */
	private void getUriList(String recordId,int itemId) {
		
		if (mUriList != null) {
			mUriList.clear();
		} else {
			mUriList = new ArrayList<String>();
		}
		String url = mSelectIdMap.get(itemId);
		if (StringUtil.isNotEmpty(url)) {
			String[] urlArray = url.split(",");
			for(int j = 0; j < urlArray.length; j++) {
				if (StringUtil.isNotEmpty(urlArray[j])) {
					System.out.println("file:  " + urlArray[j]);
					mUriList.add(urlArray[j]);
				}
			}
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			
			if (mUriList != null) {
				mUriList.clear();
			}
			mUriList = data.getStringArrayListExtra("pictures_uri");

			String uriGroup = "";
			if (mUriList != null && mUriList.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mUriList.size(); i++) {
					sb.append(mUriList.get(i));
					if (i != mUriList.size() - 1) {
						sb.append(",");
					}
				}
				uriGroup = sb.toString();
				
				mSelectIdMap.put((int) mItemId, uriGroup);
				// 将图片显示到界面上
				Bitmap tempBitmap = null;
				try {
					tempBitmap = ImageUtil.getBitmap(mContext, Uri.parse(mUriList.get(0)), 20 * 1024);
					lv_list.get(requestCode).setImageBitmap(tempBitmap);
				} catch (Exception e) {
					// If decoding or the view lookup throws, any decoded bitmap is released.
					if (tempBitmap != null) {
						tempBitmap.recycle();
					}
				}
			} else {
				uriGroup = "";
				
				mSelectIdMap.put((int) mItemId, uriGroup);
				lv_list.get(requestCode).setImageResource(R.drawable.tack_photo);
			}
			
			
		} 
	}
    @Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}

	/**
	 * Remaining count is the limit minus the length, e.g. 205 characters gives -5, shown in red.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null && s.toString() != null) {
			int length = s.toString().length();

			int nubber = MAX_NOTES_ENTER_NUMBER - length;

			mCountText.setText(String.valueOf(nubber));

			// 剩余字数小于0时字体变红
			if (nubber >= 0) {
				mCountText.setTextColor(Color.BLACK);
			} else {
				mCountText.setTextColor(Color.RED);
			}
		}
	}

	@Override
	public void onEnd(SpeechError error) {
		//结束识别的事件
		
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// All result texts of this callback are joined before being added to the note.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		//这个地方就是将识别的录音添加到后面
		refreshEditAfterRecord(mContentEdit, builder.toString());
	}
}
