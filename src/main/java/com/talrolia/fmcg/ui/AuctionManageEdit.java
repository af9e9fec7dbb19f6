/*
 * Lets the user add or edit a record that ties a product from the shop's product list to a
 * "similar" entry, with a retail price, a promotion price, a date range, a note and one dynamic
 * checklist row per item, some of which carry photos. onCreate builds the views, then initData
 * loads either an existing SimilarInfo through SimilarManager (the auctionId extra is above 0) or
 * a new one whose id is taken in advance from the table's largest _id. The product picker, the
 * similar picker and the per-row choice lists share one SimpleAlertDialog and one listener, told
 * apart by mSelecType. Photos for each item come back from CameraActivity as comma-joined URI
 * lists kept in mSelectIdMap, and saveData writes them to the database only after editSimilar
 * succeeds. Save, back and clear either finish the screen or run initData again to start over.
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.widget.SimpleAlertDialog;
import com.talrolia.fmcg.manager.SimilarManager;
import com.talrolia.fmcg.model.AuctionManageProductInfo;
import com.talrolia.fmcg.model.AuctionSimilar;
import com.talrolia.fmcg.model.SimilarInfo;
import com.talrolia.fmcg.model.SimilarItemInfo;
import com.talrolia.fmcg.util.DigLengthFilter;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuctionManageEdit extends BaseActivity implements OnClickListener, RecognizerDialogListener, TextWatcher{

	/**
	 * Database helper obtained for this activity in initData; it also serves the raw max(_id)
	 * queries below.
	 */
	private FmcgDBUtils mDB;
	private SimilarManager mSimilarManager;
	
	private TextView mTvProduct,mTvSimilar;  
	private EditText mTvPrice;  
	private EditText mTvPromotionPrice;  
	private TextView mTvTime;
	private TextView mTvTitle;
	private EditText mEdtNote;
	private TextView mCount;    
	/**
	 * Item id to comma-joined photo URIs for that item. It is filled from the database in loadData
	 * (edit mode only) and from camera results, and each item's entry is copied into its url on
	 * save.
	 */
	private Map<Integer, String> mSelectIdMap = new HashMap<Integer, String>();
	private SimpleAlertDialog simpleDialog = null;
	
	private Button mBtnBack;
	private Button mBtnComplete;
	private LinearLayout mBottomLayout;
	private LinearLayout mCheckLayout;
	private View mBtnContinue;
	private View mRecord;
	private View mBtnEmpty;
	/**
	 * Limit on note length: the counter shows how many characters remain, and saveData refuses a
	 * longer note.
	 */
	private static final int MAX_NOTES_ENTER_NUMBER = 200;
	
	private long mShopId;
	private List<AuctionManageProductInfo> mProductList;
	private List<AuctionSimilar> mSimilarList = new ArrayList<AuctionSimilar>();
	/**
	 * Row 0 holds product names in mProductList order and row 1 holds each position as a string
	 * ("0", "1", ...).
	 */
	private String[][] mProducts = null;
	/**
	 * Same two-row layout as mProducts, built from mSimilarList for the chosen product.
	 */
	private String[][] mSimilars = null;
	private long mRecordId;
	private SimilarInfo mInfo;
	private double mPrice;
	private double mProPrice;
	
	/**
	 * Photo views in checklist row order, with null for rows without a photo view, so a row index
	 * is both the position here and the camera request code.
	 */
	private List<ImageView> lv_list = new ArrayList<ImageView>();
	private List<SimilarItemInfo> mSimilarItemList;
	/**
	 * Dictionary for the choice row being edited, names in row 0 and value codes in row 1;
	 * setDynamicOnClick overwrites it for each row and again on every tap.
	 */
	private String[][] mItemValues = null;
	private int mCurIndex = 0;
	/**
	 * Index into mProducts of the chosen product, or -1 when none matches.
	 */
	private int mCurrProductItem = -1;
	private int mCurrSimilarsItem = -1;
	private SimilarItemInfo mCurSimilarItem;
	private TextView mCurItemValue;
	/**
	 * Which list the shared dialog shows: 1 products, 2 similars, 3 a checklist row's choices.
	 */
	private int mSelecType = 0;
	/**
	 * Similar id at load time, passed to getSimilarBaseByProductId whenever the similar list is
	 * rebuilt.
	 */
	private long mOldSimilarId;
	
	public static final String BASE_URL = "similar";
	/**
	 * Item whose photos are being taken; onActivityResult reads it because the request code
	 * carries the row index, not the item id.
	 */
	private long mItemId;	
	private ArrayList<String> mUriList;
	
	public static final String AUCTIONID = "auctionId";
	private long mAuctionId;
	
	/**
	 * Start date in slot 0 and end date in slot 1; the date picker gets this array and saveData
	 * copies both slots into mInfo.
	 */
	private String[] mTimes = new String[2];
	/**
	 * Formats a millisecond time as year-month-day digits joined by dashes.
	 */
	public static final SimpleDateFormat longdateformatter = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, since initData writes into the views it looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout ll = (LinearLayout) findViewById(R.id.fmcg_auction_manage_new_top_title);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.fmcg_auction_manage_new_flytop);
		TextView titleText = (TextView) findViewById(R.id.fmcg_auction_manage_new_toptext);

		// The theme index is read again on every resume, so a change made on another screen shows
		// on return; values other than 0 to 2 leave the layout's own backgrounds.
		int background = setUIType();
		switch (background) {
		case 0:
			ll.setBackgroundResource(R.drawable.main_bg_white);
			rl.setBackgroundResource(R.drawable.top);
			mBtnBack.setBackgroundResource(R.drawable.fanhui_btn);
			mBtnBack.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			ll.setBackgroundResource(R.drawable.main_bg_white);
			rl.setBackgroundResource(R.drawable.top_white);
			mBtnBack.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBtnBack.setTextColor(getResources().getColor(R.color.black));
			titleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			ll.setBackgroundResource(R.drawable.main_bg_blue);
			rl.setBackgroundResource(R.drawable.top_blue);
			mBtnBack.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBtnBack.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	private void initView() {
		// The layout has to be set before any findViewById call below returns a view.
		setContentView(R.layout.fmcg_auction_manage_new);
		mBtnBack = (Button) findViewById(R.id.fmcg_auction_manage_new_return);
		mBtnBack.setOnClickListener(this);
		mBtnComplete = (Button) findViewById(R.id.fmcg_auction_manage_new_save);
		mBtnComplete.setOnClickListener(this);
		mTvProduct = (TextView) findViewById(R.id.fmcg_auction_manage_new_relevance_text);
		View product = (View) findViewById(R.id.fmcg_auction_manage_new_relevance);
		product.setOnClickListener(this);
		mTvSimilar = (TextView) findViewById(R.id.fmcg_auction_manage_new_type_text);
		View similar = (View) findViewById(R.id.fmcg_auction_manage_new_type);
		similar.setOnClickListener(this);
		View time = (View)findViewById(R.id.fmcg_auction_manage_new_sales_time_select);
		time.setOnClickListener(this);
		mTvPrice = (EditText) findViewById(R.id.fmcg_auction_manage_new_retail_price);
		mTvPrice.setFilters(new InputFilter[]{ new DigLengthFilter(2,9)});
		mTvPromotionPrice = (EditText) findViewById(R.id.fmcg_auction_manage_new_sales_price);
		mTvPromotionPrice.setFilters(new InputFilter[]{ new DigLengthFilter(2,9)});
		mTvTime = (TextView) findViewById(R.id.fmcg_auction_manage_new_sales_time);
		mTvTitle = (TextView) findViewById(R.id.fmcg_auction_manage_new_toptext);
		mEdtNote = (EditText) findViewById(R.id.fmcg_auction_manage_new_note);
		mCount = (TextView) findViewById(R.id.fmcg_auction_manage_new_xiatextwenzi);
		mEdtNote.addTextChangedListener(this);
		mBottomLayout = (LinearLayout) findViewById(R.id.fmcg_auction_manage_new_llboow);
		mCheckLayout = (LinearLayout) findViewById(R.id.ll_check);
		
		// setRawInputType only changes which keyboard is requested, so the length filters set
		// above stay in force.
		mTvPrice.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		mTvPromotionPrice.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		mRecord = (View) findViewById(R.id.fmcg_record_btn);
		mRecord.setOnClickListener(this);
		mBtnEmpty = (View) findViewById(R.id.fmcg_auction_manage_new_empty);
		mBtnEmpty.setOnClickListener(this);
		mBtnContinue = (View) findViewById(R.id.fmcg_auction_manage_new_save_add);
		mBtnContinue.setOnClickListener(this);
	}

	private void initData() {
		mDB = FmcgDBUtils.getInstance(this);
		mSimilarManager = new SimilarManager(this);
		Intent intent = this.getIntent();
		// A positive auctionId means editing that record; 0, the default when the extra is absent,
		// means adding a new one.
		mAuctionId = intent.getLongExtra(AUCTIONID, 0l);
		mShopId = intent.getLongExtra("param_customer_id", 0);
		mRecordId = intent.getLongExtra("param_record_id", 0);
		long time = System.currentTimeMillis();
		if(mAuctionId > 0){
			mInfo = mSimilarManager.getInfoById(mAuctionId);
			mTvTitle.setText(mInfo.getSiminlar());
			// Edit mode hides the bottom layout and titles the screen with the similar's name.
			mBottomLayout.setVisibility(View.GONE);
		} else {
			mInfo = new SimilarInfo();
			// The id has to be set before the items are fetched, because the query takes
			// mInfo.getId().
			setSimilarId();
			List<SimilarItemInfo> items = mDB.fingItemByShopId(mShopId, Constants.userId, mRecordId,mInfo.getId());
			mInfo.setItems(items); 
			mInfo.setUserId(Constants.userId);
			mInfo.setShopId(mShopId);  
			mInfo.setRecordId(mRecordId);
			mTvTitle.setText(R.string.fmcg_similar_add);
			mBottomLayout.setVisibility(View.VISIBLE);
			// A new record starts with today as both start and end date.
			mInfo.setStartTime(longdateformatter.format(time));
			mInfo.setEndTime(longdateformatter.format(time));
		}
		mOldSimilarId = mInfo.getSiminlarId();
		mSimilarItemList = mInfo.getItems();
		mTimes[0] = mInfo.getStartTime();
		mTimes[1] = mInfo.getEndTime();
		// dialog is the instance field defined below; field initializers run before onCreate, so
		// it is already set here.
		simpleDialog = new SimpleAlertDialog(this, dialog);
		simpleDialog.setTitle(R.string.fmcg_select);
		simpleDialog.setNegativeButton(R.string.cancel_btn);
		simpleDialog.setPositiveButton(R.string.ok_btn);
		
		// The order matters: products first, then the similars of the stored product, then the
		// views and rows, and only then are the stored names looked up in the arrays to get the
		// selected indices.
		initProducts();
		if(mInfo.getRelatedProductId() > 0)
			initSimilars(mInfo.getRelatedProductId());
		initDataToView();
		// A null name becomes the text "null" through concatenation, so it matches no entry and
		// the index stays -1.
		mCurrProductItem =	findChioceIndex(mInfo.getRelatedProduct()+"",mProducts);
		mCurrSimilarsItem = findChioceIndex(mInfo.getSiminlar()+"",mSimilars);
	}

	private void initProducts(){
		try{
			// If the query throws, the exception is printed and mProducts keeps its previous
			// value, which is null on first load.
			mProductList = mDB.getProductBaseByShopId(mShopId);
		    mProducts   = new String[2][mProductList.size()];  
			int i = 0;  
			int count = mProductList.size();
			while (i < count){
				AuctionManageProductInfo info = mProductList.get(i);
				mProducts[0][i] = info.getProductName();
				mProducts[1][i] = i+"";
				i++;
			}  
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initSimilars(long productId){
		try{
			mSimilarList.clear();
			// Replaces both the list and the name array; on an exception the arrays from the
			// previous product remain.
			mSimilarList = mDB.getSimilarBaseByProductId(productId,mShopId,mOldSimilarId);
			mSimilars   = new String[2][mSimilarList.size()];  
			int i = 0;  
			int count = mSimilarList.size();
			while (i < count){
				AuctionSimilar info = mSimilarList.get(i);
				mSimilars[0][i] = info.getName();
				mSimilars[1][i] = i+"";
				i++;
			}  
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the current selections. When no valid similar is selected it also empties the similar
	 * id and name in mInfo, which is how choosing a new product (mCurrSimilarsItem set to -1)
	 * drops the old similar.
	 */
	private void refreshUI(){
		if(mProducts != null && mCurrProductItem != -1 && mCurrProductItem < mProducts[0].length)
			mTvProduct.setText(mProducts[0][mCurrProductItem]);
		else 
			mTvProduct.setText("");
		
		if(mSimilars != null && mCurrSimilarsItem != -1 && mCurrSimilarsItem < mSimilars[0].length){
			mTvSimilar.setText(mSimilars[0][mCurrSimilarsItem]);
			if(mAuctionId > 0)
				mTvTitle.setText(mSimilars[0][mCurrSimilarsItem]);
		}else {
			mTvSimilar.setText("");
			if(mAuctionId > 0)
				mTvTitle.setText("");
			mInfo.setSiminlarId(0);
			mInfo.setSiminlar("");
		} 
		
	}
	
	private void initDataToView() {
		// Fills the fields from mInfo and then builds the checklist rows through loadData.
		mTvProduct.setText(mInfo.getRelatedProduct()); 
		mTvSimilar.setText(mInfo.getSiminlar()); 
		DecimalFormat df = new DecimalFormat("0.00");
		// Prices appear with two decimals (12.5 becomes "12.50"); zero or negative leaves the
		// field empty so its hint shows.
		if(mInfo.getPrice() > 0){
			mTvPrice.setText(df.format(mInfo.getPrice())+"");
		}else{
			mTvPrice.setText(null);
		}
		if(mInfo.getPromotionPrice() > 0){
			mTvPromotionPrice.setText(df.format(mInfo.getPromotionPrice())+"");
		}else{
			mTvPromotionPrice.setText(null);
		}
		mTvTime.setText(mInfo.getStartTime()+" - "+mInfo.getEndTime());  
		mEdtNote.setText(mInfo.getRemarks());
		loadData();
	}
	
	private SimpleAlertDialog.DialogListenerAdapter dialog = new SimpleAlertDialog.DialogListenerAdapter() {
		// One listener serves all three dialogs. mWhich keeps the row tapped since the last OK, or
		// -1, and mWhichType the dialog it was tapped in.
		private int mWhich = -1;
		private int mWhichType = 0;
		@Override
		public void onItemClick(DialogInterface dialog, int which) {
			// Records which dialog the tap came from, so a tap in one list cannot be applied after
			// a different list has been opened.
			mWhichType = mSelecType;
			switch (mSelecType) {
				case 1:
					mWhich = which;
					break;
				case 2:
					mWhich = which;
					break;
				case 3:
					mWhich = which;
					break;
			}
		}

		@Override
		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			
			// Example: tap row 2 of the product list, cancel, open the similar list and press OK
			// without tapping: mWhichType is 1 and mSelecType is 2, so nothing changes.
			if(mWhich > -1 && mWhichType == mSelecType){
				switch (mSelecType) {
					case 1:
						mCurrProductItem = mWhich;
						// A new product reloads its similar list and resets the similar index;
						// refreshUI then clears the old similar from mInfo.
						if(mProductList.size()>0 && mProductList.size() > mWhich){  
							AuctionManageProductInfo info = mProductList.get(mWhich);
							if(info != null)
								initSimilars(info.getProductid());
							mInfo.setRelatedProductId(info.getProductid());
							mInfo.setRelatedProduct(info.getProductName());
						}
						mCurrSimilarsItem = -1;
						break;
					case 2:
						// The chosen similar's id, factory and name are copied into mInfo; an
						// index outside the list clears the id and name instead.
						mCurrSimilarsItem = mWhich;
						if(mSimilarList.size()>0 && mSimilarList.size() > mWhich){  
							AuctionSimilar info = mSimilarList.get(mWhich);
							mInfo.setSiminlarId(info.getSimilarId());
							mInfo.setFactory(info.getFactory());
							mInfo.setSiminlar(info.getName());
						}else{
							mInfo.setSiminlarId(0);  
							mInfo.setSiminlar("");
						}
						break;
					case 3:
						// The chosen name goes into the tapped row's text and object, and the name
						// and value code also go into the list entry at mCurIndex, which saveData
						// reads.
						if(mItemValues != null && 
							 mWhich >= 0 &&
							 mItemValues[0].length > mWhich && mCurItemValue != null ){ 
							 mCurItemValue.setText(mItemValues[0][mWhich]);
							 mCurSimilarItem.setValueName(mItemValues[0][mWhich]);
							 mCurSimilarItem.setValue(mItemValues[1][mWhich]);
						 }
						 if(mSimilarItemList.size() > mCurIndex && mItemValues != null && mItemValues[0].length > mWhich){
							 mSimilarItemList.get(mCurIndex).setValueName(mItemValues[0][mWhich]);
							 mSimilarItemList.get(mCurIndex).setValue(mItemValues[1][mWhich]);
						 }
					break;
				}
			}
			// Forces a new tap before the next OK can change anything.
			mWhich = -1;
			refreshUI();
		}
	};

	/**
	 * Checks product, similar, price, promotion price and note length in that order, and returns
	 * false with a toast at the first failure before writing anything. Then it fills each item,
	 * saves the record and writes the photo groups, returning false if the record or any photo
	 * insert fails.
	 */
	private boolean saveData(){
		boolean bSaveResult;
		if (mInfo == null) {
			bSaveResult = false;
		} else {
			if(StringUtil.isEmpty(mInfo.getRelatedProduct())){
				showToast(getString(R.string.fmcg_product_isnull), this);
				return false;
			}
			if(StringUtil.isEmpty(mInfo.getSiminlar())){
				showToast(getString(R.string.fmcg_similar_isnull), this);
				return false;
			}
			
			String sPric = mTvPrice.getText().toString().trim();
			// An empty price, or one that fails checkPrice, becomes 0, is rejected and the field
			// is cleared.
			if(StringUtil.isEmpty(sPric)){
				mPrice = 0;
			}else{
				if(StringUtil.checkPrice(sPric)){
					mPrice = Double.parseDouble(sPric);
				}else{
					mPrice = 0;
				}
			}
			if( mPrice == 0 ){
				showToast(getString(R.string.fmcg_price_isnull),mContext);
				mTvPrice.setText(null);
				return false;
			}
			mInfo.setPrice(mPrice);
			
			String sProPrice = mTvPromotionPrice.getText().toString().trim();
			// The promotion price is optional: empty saves as 0, but a non-empty value has to be
			// positive and pass checkPrice.
			mProPrice = 0;
			if(!StringUtil.isEmpty(sProPrice)){
				mProPrice = Double.parseDouble(sProPrice);
				if( mProPrice <= 0 ){
					showToast(getString(R.string.fmcg_price_not_zero, getString(R.string.fmcg_similar_promotion_price)),mContext);
					mTvPromotionPrice.setText(null);
					return false;
				}
				if(!StringUtil.checkPrice(sProPrice)){
					showToast(getString(R.string.fmcg_price_err_format),mContext);
					mTvPromotionPrice.setText(null);
					return false;
				}
			}
			
			mInfo.setPromotionPrice(mProPrice);
			mInfo.setStartTime(mTimes[0]);
			mInfo.setEndTime(mTimes[1]);
			// The note is read from mInfo, which afterTextChanged keeps in step with the text
			// field.
			String remarks = mInfo.getRemarks();
			if ((remarks != null) && remarks.length() > MAX_NOTES_ENTER_NUMBER)
			{
				showToast(getString(R.string.fmcg_remake_outsize , MAX_NOTES_ENTER_NUMBER), this);
				return false;
			}
			clearSparePicture();
			// Row i in mCheckLayout belongs to item i, because loadData adds exactly one child per
			// item in list order, and mSimilarItemList is the same list as mInfo.getItems().
			int size = mSimilarItemList.size();
			for(int i = 0 ; i < size ; i++){
				SimilarItemInfo itemInfo = mSimilarItemList.get(i);
				// Types 5 and 8 take their value from the choice dialog, the others as typed in the row.
				if(itemInfo.getType() != 5 && itemInfo.getType() != 8)
					itemInfo.setValue(((TextView) mCheckLayout.getChildAt(i).findViewById(R.id.tv_value)).getText().toString());
				itemInfo.setRecordId(mRecordId);
				itemInfo.setShopId(mShopId);
				itemInfo.setVasUserId(Constants.userId);
				// Null when no photo was taken for this item in this session or, in edit mode,
				// stored earlier.
				itemInfo.setUrl(mSelectIdMap.get((int)itemInfo.getItemId()));   
				// Only items with a value are linked to this record's id.
				if(!StringUtil.isEmpty(itemInfo.getValue()))
					itemInfo.setSimilarId(mInfo.getId());
				// Items without an id get max(_id)+1+i, for example max 40 gives 41, 42 and 43 for
				// rows 0 to 2.
				setSimilarItemSaveId(itemInfo,i);
			}
			long id = mDB.editSimilar(mInfo);
			// editSimilar returns 0 on failure, and the photo groups are then left unwritten.
			if (id == 0) {
				return false;
			}
			bSaveResult = true;

			// Each photo group is stored under the id that editSimilar returned. Once one insert
			// fails, the short-circuit skips the remaining inserts and the result stays false. An
			// empty map leaves it true.
			Set<Integer> key  = mSelectIdMap.keySet();
			for (Iterator it = key.iterator(); it.hasNext();) {
				int itemId = (Integer) it.next();
				if(bSaveResult && mDB.isInsertImageInfo(mRecordId, Constants.userId, BASE_URL,id,itemId,mSelectIdMap.get(itemId))){
					bSaveResult = true;
				}else{
					bSaveResult = false;
				}
			}  
		}
		return bSaveResult;
	}
	
	/**
	 * Leaving does not save: OK hides the keyboard, runs clearSparePicture and finishes with
	 * RESULT_OK.
	 */
	private void openOutDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext).setMessage(R.string.fmcg_quitedit)
				.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideSoftInput();
						clearSparePicture();
						dialog.dismiss();
						setResult(RESULT_OK);
						finish();
					}
				}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		switch (keyCode) {
			// The back key is consumed and routed to the same confirmation as the back button.
			case KeyEvent.KEYCODE_BACK:
				openOutDialog();
				break;
			default:
				returnValue = super.onKeyDown(keyCode, event);
				break;
		}
		return returnValue;
	}

	/** 
	 * Hide all InputMethod.
	 */
	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mEdtNote.getWindowToken(), 0);
		m.hideSoftInputFromWindow(mTvPrice.getWindowToken(), 0);
		m.hideSoftInputFromWindow(mTvPromotionPrice.getWindowToken(), 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s != null && s.toString() != null) {
			int length = s.toString().length();
			// Remaining characters: a 205-character note shows "-5" in red, a 150-character one
			// "50" in black.
			int nubber = MAX_NOTES_ENTER_NUMBER - length;
			mCount.setText(String.valueOf(nubber));
			if (nubber >= 0) {
				mCount.setTextColor(Color.BLACK);
			} else {
				mCount.setTextColor(Color.RED);
			}
			// Runs on every change, including the setText in initDataToView, so mInfo always holds
			// the current note.
			mInfo.setRemarks(s.toString());
		}
	}
	@Override
	public void onEnd(SpeechError error) {
		
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the text of every result in this batch and hands it to refreshEditAfterRecord for
		// the note field.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
				builder.append(recognizerResult.text);
		}
		refreshEditAfterRecord(mEdtNote, builder.toString());
	}
	/** 
	 * find index,return index
	 */
	private int findChioceIndex(String choiceCode,String[][] choices){
		// Compares against the display names in row 0 and returns the first match, or -1 for null
		// input or no match.
		if(null==choices || null==choiceCode)
			return -1;
		for(int i=0;i<choices[0].length;i++){
			if(choiceCode.equals(choices[0][i]))
				return i;
		}
		return -1;
	}
	
	/** 
	 * find value of index,return index
	 */
	private int findChioceIndexByVaule(String choiceCode,String[][] choices){
		// Compares against the value codes in row 1; used to preselect a row's stored value in its
		// choice dialog.
		if(null==choices || null==choiceCode)
			return -1;
		for(int i=0;i<choices[1].length;i++){
			if(choiceCode.equals(choices[1][i]))
				return i;
		}
		return -1;
	}
	
	/** 
	 * find index,return choice of index
	 */
	private String findNameChioceIndex(String choiceCode,String[][] choices){
		// Maps a value code to its name: with "3" in row 1 at column k, returns row 0 at column k;
		// "" when not found.
		if(null==choices || null==choiceCode)
			return "";
		for(int i=0;i<choices[0].length;i++){
			if(choiceCode.equals(choices[1][i]))
				return choices[0][i];
		}
		return "";
	}
	
	private void loadData() {
		// Builds one row per item and appends it to mCheckLayout in list order, keeping rows,
		// lv_list and the item list index-aligned.
		final List<SimilarItemInfo> list = mInfo.getItems();
		for (int i = 0; i < list.size(); i++) {
			SimilarItemInfo v = list.get(i);
			final LinearLayout linearLayout = createInfoLayout(mContext, v.getItemName(), v.getValue(), v.getType(), false);
			final ImageView promotion_icon = (ImageView) linearLayout.findViewById(R.id.im_photo);
			if (promotion_icon != null) {
				String url = mDB.getImageItemInfo(AuctionManageEdit.BASE_URL, mRecordId,
						Constants.userId, mInfo.getId(), v.getItemId());
				// Stored photos are shown only in edit mode; a new record ignores whatever the
				// query returned.
				if (mAuctionId <= 0)
					url = "";
				if (StringUtil.isNotEmpty(url)) {
					mSelectIdMap.put((int)v.getItemId(), url);

					// The first non-empty URI in the comma-joined list becomes the thumbnail, with
					// the placeholder used when it cannot be decoded.
					final String str[] = url.split(",");
					String imgUrl = "";
					for (int j = 0; j < str.length; j++) {
						imgUrl = str[j];
						if (!StringUtil.isEmpty(imgUrl))
							break;
					}
					if (!StringUtil.isEmpty(imgUrl)) {
						Bitmap bitmap = ImageUtil.getBitmap(mContext,
								Uri.parse(imgUrl), 20480);
						if (CommonUtil.isNotEmpty(bitmap))
							promotion_icon.setImageBitmap(bitmap);
						else
							promotion_icon
									.setImageResource(R.drawable.tack_photo);
					} else {
						promotion_icon.setImageResource(R.drawable.tack_photo);
					}
				}
			}
			// Added even when null, so lv_list positions still match row positions.
			lv_list.add(promotion_icon);
			if (promotion_icon != null) {
				promotion_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finds its own row by identity in lv_list and starts the camera for that
						// row's item, with the row index as request code.
						for (int i = 0; i < lv_list.size(); i++) {
							if (v == lv_list.get(i)) {
								takePhoto(String.valueOf(mRecordId),
										(int) list.get(i).getItemId(), i);
							}
						}
					}

				});
			}
			setDynamicOnClick(linearLayout,v,i);
			mCheckLayout.addView(linearLayout);
		}

	}
	
	/**
	 * For item types 5 and 8, tapping the value opens the shared dialog in mode 3 with that item's
	 * dictionary, preselecting its current code, and the stored code is shown as its name.
	 */
	private void setDynamicOnClick(View linearLayout ,final SimilarItemInfo info,final int index){
		if(null==linearLayout || null==info )
			return;
		final TextView tvValue = (TextView)linearLayout.findViewById(R.id.tv_value);
		// Dictionary for this row, used below to turn the stored code into a name; it is rebuilt
		// on tap because later rows overwrite the field.
		mItemValues = mSimilarManager.changeDictListToArrays(StringUtil.stringToLong(info.getItemValue()));
		if(null!=tvValue){
			if(info.getType() == 5 || info.getType() == 8){
				tvValue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mSelecType = 3;
						mCurItemValue = tvValue;
						mCurSimilarItem = info;
						mCurIndex = index;
						mItemValues = mSimilarManager.changeDictListToArrays(StringUtil.stringToLong(info.getItemValue()));
						simpleDialog.setSingleChoiceItems(mItemValues[0], findChioceIndexByVaule(info.getValue(),mItemValues));
						simpleDialog.show();
					 }
				});
				if(!StringUtil.isEmpty(info.getValue()))
					tvValue.setText(findNameChioceIndex(info.getValue(),mItemValues));
			}
		}
	}
	
	/**
	 * For each item with getIsPhoto() equal to 3, lists the files in the item's photo folder (the
	 * same path takePhoto uses) and passes them to deletePicture with the item's current URI
	 * group; items without a group are skipped.
	 */
	private void clearSparePicture(){
		List<SimilarItemInfo> list = mInfo.getItems();
		if(list == null || list.size() == 0)
			return;
		for(int i = 0 ; i < list.size() ; i++){
			if(list.get(i).getIsPhoto() == 3){
				String url = FileUtil.getFiles(DBUtils.getUserDir() + "/"  
						+ mRecordId + "/"  
						+ BASE_URL + "/"  
						+ mInfo.getId() + "/"  
						+ list.get(i).getItemId());
				if(StringUtil.isNotEmpty(url)){
					String urlGroup = mSelectIdMap.get((int)list.get(i).getItemId());
					if(!StringUtil.isEmpty(urlGroup)){
						mSimilarManager.deletePicture(url,urlGroup);
					}
				}
			}
		}	
	}
	
	/**
	 * Does nothing when external storage is not mounted and shows a toast when it is full.
	 * Otherwise it creates the item's folder, remembers the item id and starts CameraActivity with
	 * that folder and any URIs already chosen.
	 */
	private void takePhoto(String recordId, int itemId, int index) {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()) {
				showToast(R.string.sdcard_full, mContext);
			} else {
				File path = new File(DBUtils.getUserDir() + "/"  
						+ mRecordId + "/"  
						+ BASE_URL + "/"  
						+ mInfo.getId() + "/"  
						+ itemId);
				if (!path.exists()) {
					path.mkdirs();
				}
				mItemId = itemId;
				Intent intent = new Intent();
				intent.putExtra("img_path", path.getPath());
				getUriList(recordId, itemId);
				if (mUriList != null && mUriList.size() > 0)
					intent.putStringArrayListExtra("pictures_uri", mUriList);
				intent.setClass(mContext, CameraActivity.class);
				startActivityForResult(intent, index);

			}

		}
	}

	/**
	 * Rebuilds mUriList from the item's comma-joined entry and skips empty parts, so "a,,b" gives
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
	 * On RESULT_OK the returned URIs are joined with commas ([a, b] gives "a,b") and stored under
	 * mItemId, and the first one becomes the thumbnail of row requestCode. An empty result stores
	 * "" and shows the placeholder.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data == null)
				return;
			if (mUriList != null) {
				mUriList.clear();
			}
			mUriList = data.getStringArrayListExtra("pictures_uri");
			if (mUriList != null && mUriList.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mUriList.size(); i++) {
					sb.append(mUriList.get(i));
					if (i != mUriList.size() - 1)
						sb.append(",");
				}
				String uriGroup = sb.toString();
				mSelectIdMap.put((int)mItemId, uriGroup);
				Bitmap tempBitmap = null;
				try {
					tempBitmap = ImageUtil.getBitmap(mContext,
							Uri.parse(mUriList.get(0)), 20480);

					lv_list.get(requestCode).setImageBitmap(tempBitmap);
				} catch (Exception e) {

					// If loading or showing the bitmap throws, a bitmap already decoded is
					// recycled and the thumbnail stays unchanged.
					if (tempBitmap != null)
						tempBitmap.recycle();
				}
			} else {
				mSelectIdMap.put((int)mItemId, "");
				lv_list.get(requestCode).setImageResource(R.drawable.tack_photo);
			}
		}
	}

	@Override
	protected LinearLayout createInfoLayout(Context context, String label, String content, int isType, boolean isBackground) {
		LinearLayout layout = null;
		if (isType == 4) {
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fmcg_item_similar_text, null);
		} else if (isType == 5) {
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fmcg_item_similar_select, null);
		}else if (isType == 1) {
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fmcg_item_similar_check, null);
		} else if (isType == 2) {
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fmcg_item_similar_num, null);
		} else if (isType == 3) {
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fmcg_item_similar_photo, null);
		} else if (isType == 6) {
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fmcg_item_similar_num, null);
		} else if (isType == 8) {
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fmcg_item_similar_dicphoto, null);
		}
		TextView title = (TextView) layout.findViewById(R.id.tv_name);
		if (title != null)
			title.setText(label);
		TextView info = (TextView) layout.findViewById(R.id.tv_value);
		if (info != null)
			info.setText(StringUtil.dealNull(content, ""));

		return layout;
	}
	
	/**
	 * Gives a new record the id max(_id)+1 of similar_table before it is saved (largest 17 gives
	 * 18), so items, queries and photo folders can use it early.
	 */
	private void setSimilarId() {
		if (mInfo.getId() <= 0) {
			SQLiteDatabase db = mDB.getWriteDataBase();
			StringBuilder sb = new StringBuilder();
			sb.append("select max(").append("_id").append(")");
			sb.append(" from ").append("similar_table");
			Cursor c = db.rawQuery(sb.toString(), null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						mInfo.setId(c.getLong(0) + 1);
					}
				} catch (Exception e) {
				} finally {
					if (c != null && !c.isClosed()) {
						c.close();
					}
				}
			}
		}
	}
	/**
	 * Called inside saveData's loop before any item is written, so max(_id) is the same for every
	 * row and adding the index keeps the ids apart.
	 */
	private void setSimilarItemSaveId(SimilarItemInfo item,int index) {
		if (item.getId() <= 0) {
			SQLiteDatabase db = mDB.getWriteDataBase();
			StringBuilder sb = new StringBuilder();
			sb.append("select max(").append("_id").append(")");
			sb.append(" from ").append("similar_item_save_table");
			
			Cursor c = db.rawQuery(sb.toString(), null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						item.setId(c.getLong(0) + 1 + index);
					}
				} catch (Exception e) {
				} finally {
					if (c != null && !c.isClosed()) {
						c.close();
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fmcg_auction_manage_new_return:
			openOutDialog();
			break;
		case R.id.fmcg_auction_manage_new_save:
			// Only a successful save hides the keyboard and finishes with RESULT_OK; a failed one
			// keeps the screen open with its toast.
			if (saveData()) {
				hideSoftInput();
				showToast(R.string.save_work_report_success, mContext);
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.fmcg_auction_manage_new_relevance:
			// The product list has to be non-empty before the picker opens.
			if(mProducts == null || mProducts[0].length <= 0){
				showToast(R.string.hint_data, mContext);
				return;
			}
			mSelecType = 1;
			simpleDialog.setSingleChoiceItems(mProducts[0], mCurrProductItem);
			simpleDialog.show();
			break;
		case R.id.fmcg_auction_manage_new_type:
			// A similar can only be picked once a product is chosen and has similars.
			if(StringUtil.isEmpty(mInfo.getRelatedProduct())){
				showToast(getString(R.string.fmcg_select_product), this);
				return;
			}
			if(mSimilars == null || mSimilars[0].length <= 0){
				showToast(R.string.hint_data, mContext);
				return;
			}
			mSelecType = 2;
			simpleDialog.setSingleChoiceItems(mSimilars[0], mCurrSimilarsItem);
			simpleDialog.show();
			break;
		case R.id.fmcg_auction_manage_new_sales_time_select:
			showDateTimePicker(getString(R.string.fmcg_similar_time_select),mTvTime, mTimes);
			break;
		case R.id.fmcg_record_btn:
			showIatDialog(mEdtNote);
			break;
		case R.id.fmcg_auction_manage_new_empty:
			clearData();
			break;
		case R.id.fmcg_auction_manage_new_save_add:
			// Save-and-add only works for new records. After saving it removes the rows and clears
			// the photo state, then runs initData again to start a fresh record with a new id.
			if(mAuctionId > 0)
				return;
			if (saveData()) {
				showToast(R.string.save_work_report_success, mContext);
				if(mCheckLayout != null)
					mCheckLayout.removeAllViews();
				lv_list.clear();
				mSelectIdMap.clear();
				if(mUriList != null)
					mUriList.clear();
				initData();
			}
			break;
		}
	}

	/**
	 * Add mode only: removes the rows, deletes this record's pictures and resets state. Setting
	 * mInfo to null is safe because initData takes the new-record branch and replaces it before
	 * any use.
	 */
	private void clearData() {
		if(mAuctionId > 0)
			return;
		if(mCheckLayout != null)
			mCheckLayout.removeAllViews();
		
		mSimilarManager.deletePicture(mRecordId,mInfo.getId());
		lv_list.clear();
		mSelectIdMap.clear();
		if(mUriList != null)
			mUriList.clear();
		mInfo = null;
		initData();
	}
}
