/*
 * Creates a new shop record from a form, a camera photo, optional guide and sample sub-forms, and
 * the device location, and saves it in the background. onCreate restores any pending camera file,
 * finds the views and loads the type, level and product-type tables from the shop manager. It then
 * starts map search and location. Location fixes write coordinates into the shared shopInfo and,
 * while the address box is empty, start a reverse geocode whose result fills that box. One
 * SimpleAlertDialog serves the pick lists, the delete confirmations and the leave prompt, so each
 * use clears it and swaps in its own listener adapter before showing. Saving runs verifyData,
 * which stops at the first bad field; SubmitShopInfoTask then uploads the thumbnail, stores the
 * record and opens WorkActivity with the returned ids.
 */
package com.talrolia.fmcg.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.utils.Util;
import com.talrolia.ezgc.widget.SimpleAlertDialog;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.manager.ShopInfoManager;
import com.talrolia.fmcg.model.GuideInfo;
import com.talrolia.fmcg.model.SampleInfo;
import com.talrolia.fmcg.model.SelectorInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.ui.view.ShopInfoGuideView;
import com.talrolia.fmcg.ui.view.ShopInfoSampleView;
import com.talrolia.fmcg.ui.view.ShopInfoViewInterface;
import com.talrolia.fmcg.util.FormVerifyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides being the screen, the class is the speech recognizer dialog listener that fills the
 * remark box and the TextWatcher that updates the remark character counter.
 */
public class AddShopInfoActivity extends BaseActivity implements RecognizerDialogListener,TextWatcher{

	private static final String TAG = AddShopInfoActivity.class.getSimpleName();
	
	private final int NEW_MAX_VIEW = 3;
	
	/**
	 * 返回
	 */
	private Button backBtn = null;

	private ImageButton downBtn = null;
	/**
	 * 完成
	 */
	private Button finishBtn = null;
	/**
	 * 标题名称
	 */
	private TextView titleNameText = null;
	
	/**
	 * Supplies the code and name tables for the pickers, and persists the finished record in
	 * addShopInfo.
	 */
	private ShopInfoManager shopInfoMge = null;
	/* **********************************************************************/
	private EditText shopNameText = null;
	private TextView shopTypeText = null;
	private TextView shopLevelText = null;
	private LinearLayout shopLevelSelect = null;
	private EditText addressText = null;
	private ImageButton addressBtn = null;
	
	private EditText nameText = null;
	private EditText postText = null;

	private EditText mobileText = null;
	private EditText telephoneText = null;
	private EditText emailText = null;
	private EditText faxText = null;
	
	private TextView superText = null;
	private LinearLayout superSelect = null;
	private TextView areaText = null;
	private LinearLayout areaSelect = null;
	
	private EditText remarkText = null;

	/**
	 * Each table holds two parallel rows: row 0 has the display names shown in a pick list and row
	 * 1 the codes saved on the record, both read at the same index.
	 */
	private String[][] shopTypes = null;
	private String[][] shopLevels = null;
	private String[][] productTypes = null;
	
	/**
	 * Chosen index into the tables, or -1 when nothing is chosen; refreshUI then shows a blank
	 * field and verifyData leaves the code unset.
	 */
	private int currTypeItem = -1;
	private int currLevelItem = -1;
	
	/**
	 * Names the list the shared dialog is showing: 1 shop type, 2 shop level, 0 none. refreshUI
	 * and dialogLstnAdp both switch on it.
	 */
	private int selecType = 0;
	
	/**
	 * Set to true after the first photo decodes, when taps move from the placeholder layout to the
	 * thumbnail image; nothing resets it.
	 */
	private boolean isClickPhoto = false;
	/**
	 * 点击拍照按钮
	 */
	private FrameLayout clickPhotoLay = null;
	/**
	 * 点击拍照文本
	 */
	private TextView clickPhotoText = null;
	private ImageView clickPhotoBtn = null;
	
	private final  int CHOICE_ADDRESS_REQCODE = 1;
	private ImageButton clickMapBtn = null;
	
	private ImageView recordBtn = null;
	private TextView remarkCount = null;
	/**
	 * 拜访指导
	 */
	private ImageButton addGuideBtn = null;
	private LinearLayout guideContainLay = null;
	private RelativeLayout guideBtnLay = null;
	private List<ShopInfoGuideView> guideViewList = null;

	/**
	 * Request codes that onActivityResult switches on, so they must stay distinct from each other
	 * and from CHOICE_ADDRESS_REQCODE.
	 */
	private final int ACTIVITY_IMAGE_CAPTURE = 2;
	private final int CHOICE_SUPER_REQCODE = 10;
	private final int CHOICE_AREA_REQCODE = 11;
	/**
	 * 拜访样陈
	 */
	private ImageButton addSampleBtn = null;
	private LinearLayout sampleContainLay = null;
	private RelativeLayout sampleBtnLay = null;
	private List<ShopInfoSampleView> sampleViewList = null;
	
	/**
	 * Passed to addShopInfoView and kept in mViewType, so the shared delete confirmation knows
	 * whether currGuideView or currSampleView is the target.
	 */
	private final int VIEW_TYPE_GUIDE   =  1;
	private final int VIEW_TYPE_SAMPLE  =  2;
	private int mViewType =0;
	private ShopInfoGuideView currGuideView =null;
	private ShopInfoSampleView currSampleView = null;

	/**
	 * The one record this screen edits; location fixes, selector results and verifyData write into
	 * it, and the submit task saves it.
	 */
	private ShopInfo shopInfo = null;
	private MKSearch mksearch = null;
	private BMapManager mBMapManager = null;
	/**
	 * Limit for the remark box, used both by the live counter in afterTextChanged and by the
	 * length check in verifyData.
	 */
	private final int REMARK_MAX_SIZE = 256;
	/**
	 * Photo of record. verifyData refuses to save without it, and the task stores it as the local
	 * photo path.
	 */
	private Uri originalUri=null;
	/**
	 * File the camera is told to write to. It is saved in the instance state because the activity
	 * can be recreated while the camera app is in front.
	 */
	private Uri captureUri = null;
	/**
	 * Downsampled photo that is shown as the thumbnail and is also the image uploaded on save; it
	 * is recycled when replaced and in onDestroy.
	 */
	private Bitmap shopBitmap = null;
	private SimpleAlertDialog simpleDialog = null;

	/**
	 * Kept so that a second save tap while this task is running starts nothing.
	 */
	private SubmitShopInfoTask shopInfoTask = null;
	
	private LocationClient mLocClient;
	private MyLocationListenner mLocationListener =new MyLocationListenner(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pending camera target is restored first so that a capture result delivered after
		// recreation can still find its file.
		if (savedInstanceState != null) {
			captureUri = savedInstanceState.getParcelable("capture_uri");
		}
		shopInfoMge = FmcgEngine.getInstance(this).getInstShopInfoManager();
		// initView must come first because initData writes into the views it finds, and initData
		// creates the shopInfo that the location callbacks started by initAddr write into.
		initView();
		initData();
		initAddr();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the read in onCreate under the same key.
		outState.putParcelable("capture_uri", captureUri);
	}
	
	private void initData(){
		titleNameText.setText(R.string.fmcg_addshop_label);
		
		// Shop name and type code come from the launching intent; the name box is disabled in
		// initView, so this name is what gets saved.
		String shopName = getIntent().getStringExtra("shopName");
		String shopType = getIntent().getStringExtra("shopType");
		
		shopTypes = shopInfoMge.getShopTypes();
		shopLevels = shopInfoMge.getShopLevels();
		productTypes = shopInfoMge.getProductTypes();
		
		// Converts the type code into its list position; a missing or unknown code gives -1, so
		// the type field starts blank.
		currTypeItem = findChioceIndex(shopType,shopTypes);
		
		// refreshUI only updates the field that selecType names, so it is set to 1 here to show
		// the preselected type.
		selecType = 1;
		refreshUI();
		
		shopInfo = new ShopInfo();
		shopInfo.setEmployeeId(mEngine.getUser().getVasUserId());
		shopInfo.setCompanyId(mEngine.getUser().getVasCompanyId());
		
		shopNameText.setText(shopName);
		
		// dialogLstnAdp is only the first adapter; every later use of the dialog clears it and
		// sets its own.
		simpleDialog = new SimpleAlertDialog(this, dialogLstnAdp);
		simpleDialog.setNegativeButton(R.string.cancel_btn);
		simpleDialog.setPositiveButton(R.string.ok_btn);
	
		guideViewList = new ArrayList<ShopInfoGuideView>(4);
		sampleViewList = new ArrayList<ShopInfoSampleView>(4);
	}

	/**
	 * 初始化地图搜索与定位
	 */
	private void initAddr() {
		
		// Reuses the engine-wide map manager if one exists; otherwise one is created, stored on
		// the engine and initialised once so later screens share it.
		mBMapManager = mEngine.getmBMapManager();
		
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(getApplication());
			mEngine.setmBMapManager(mBMapManager);
			// 如果BMapManager没有初始化则初始化BMapManager
			mEngine.getmBMapManager().init(
					"YOUR_BAIDU_MAP_KEY",
					new MyGeneralListener());
		}
		// The search object is bound to the manager and to mySearchListener, which receives the
		// reverse geocode results.
		mksearch = new MKSearch();
		mksearch.init(mBMapManager, mySearchListener);
		mBMapManager.start();
		
		// Fixes go to mLocationListener in the bd09ll coordinate type set below, and those same
		// values are later scaled for reverse geocoding.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking call, paired with Mofang.onPause in onPause.
		Mofang.onResume(this, "新增门店页面(1-12-3-1-1)");
		setUI(mContext);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
		
	private void initView(){
		setContentView(R.layout.fmcg_shopinfo_add);
		
		downBtn = (ImageButton)findViewById(R.id.down_btn);
		// The down button is hidden; the listener attached to it later reaches only the default
		// case of imgBtnListener.
		downBtn.setVisibility(View.GONE);
		backBtn = (Button)findViewById(R.id.back_btn);
		// The shared header's attendance button is reused as the save button, and imgBtnListener
		// treats its id as the save action.
		finishBtn = (Button)findViewById(R.id.attendance_btn);
		finishBtn.setVisibility(View.VISIBLE);
		titleNameText =(TextView)findViewById(R.id.chat_name);
		
		finishBtn.setBackgroundResource(R.drawable.check_in_btn);
		finishBtn.setText(R.string.save_btn);
		
		remarkCount = (TextView)findViewById(R.id.tv_conut);
		
		shopNameText = (EditText)findViewById(R.id.fmcg_shopinfo_name_edit);
		shopTypeText = (TextView)findViewById(R.id.fmcg_shopinfo_type_text);
		shopLevelText = (TextView)findViewById(R.id.fmcg_shopinfo_level_text);
		shopLevelSelect = (LinearLayout)findViewById(R.id.fmcg_shopinfo_level_select);
		addressText = (EditText)findViewById(R.id.fmcg_shopinfo_address_edit);
		addressBtn = (ImageButton)findViewById(R.id.fmcg_addshop_address_imgbtn);
		
		nameText = (EditText)findViewById(R.id.fmcg_shopinfo_pname_edit);
		postText = (EditText)findViewById(R.id.fmcg_shopinfo_post_edit);
	
		mobileText = (EditText)findViewById(R.id.fmcg_shopinfo_mobile_edit);
		telephoneText = (EditText)findViewById(R.id.fmcg_shopinfo_telephone_edit);
		emailText = (EditText)findViewById(R.id.fmcg_shopinfo_email_edit);
		faxText = (EditText)findViewById(R.id.fmcg_shopinfo_fax_edit);
		
		superText = (TextView)findViewById(R.id.fmcg_shopinfo_super_text);
		areaText = (TextView)findViewById(R.id.fmcg_shopinfo_area_text);
		superSelect = (LinearLayout)findViewById(R.id.fmcg_shopinfo_super_select);
		areaSelect = (LinearLayout)findViewById(R.id.fmcg_shopinfo_area_select);
		
		remarkText = (EditText)findViewById(R.id.fmcg_shopinfo_remark_edit);
		
		clickPhotoBtn =(ImageView)findViewById(R.id.fmcg_addshop_clickphoto_imgbtn);
		clickPhotoText = (TextView)findViewById(R.id.fmcg_addshop_clickphoto_text);
		clickPhotoLay = (FrameLayout)findViewById(R.id.fmcg_addshop_clickphoto_contlay);
		// clickMapBtn and addressBtn look up the same id, so both refer to one view and one
		// handler case.
		clickMapBtn = (ImageButton)findViewById(R.id.fmcg_addshop_address_imgbtn);

		recordBtn = (ImageView)findViewById(R.id.record_btn);
		
		addGuideBtn = (ImageButton)findViewById(R.id.fmcg_shopinfo_guide_imgbtn);
		guideContainLay = (LinearLayout)findViewById(R.id.fmcg_shopinfo_guide_contlay);
		guideBtnLay = (RelativeLayout)findViewById(R.id.fmcg_shopinfo_guide_btnlay);
	
		addSampleBtn = (ImageButton)findViewById(R.id.fmcg_shopinfo_sample_imgbtn);
		sampleContainLay = (LinearLayout)findViewById(R.id.fmcg_shopinfo_sample_contlay);
		sampleBtnLay = (RelativeLayout)findViewById(R.id.fmcg_shopinfo_sample_btnlay);
		
		shopNameText.setEnabled(false);

		// afterTextChanged in this class keeps remarkCount in step with the remark length.
		remarkText.addTextChangedListener(this);
		
		shopLevelSelect.setOnClickListener(selectLayListener);
		superSelect.setOnClickListener(selectLayListener);
		areaSelect.setOnClickListener(selectLayListener);
		addGuideBtn.setOnClickListener(imgBtnListener);
		addSampleBtn.setOnClickListener(imgBtnListener);
		recordBtn.setOnClickListener(imgBtnListener);
		clickMapBtn.setOnClickListener(imgBtnListener);
		clickPhotoLay.setOnClickListener(imgBtnListener);
		addressBtn.setOnClickListener(imgBtnListener);
		
		downBtn.setOnClickListener(imgBtnListener);
		backBtn.setOnClickListener(imgBtnListener);
		finishBtn.setOnClickListener(imgBtnListener);
	}
	
	/**
	 * Shows one more guide or sample sub-form. Removed views stay in the list after the live ones,
	 * so the loop renumbers each live entry and re-adds the first removed one it meets. A new view
	 * is built only when none is removed. For example, with A live and B removed, A is titled 1
	 * and B is re-added as 2.
	 */
	private void addShopInfoView(List<?> viewList,LinearLayout containLay,final RelativeLayout addBtnLay,int viewType){
		if(containLay.getVisibility() ==View.GONE){
			containLay.setVisibility(View.VISIBLE);
		}
		int index=0;
		for(index=0;index<viewList.size();index++){
			ShopInfoViewInterface shopInfoIntf = (ShopInfoViewInterface)viewList.get(index);
			shopInfoIntf.setViewTitle(index +1);
			if(shopInfoIntf.isRemoved()){
				shopInfoIntf.addView();
				break;
			}
		}
		// Reaching the end of the list means every entry is live, so a new view is built with the
		// next number and its click handler opens the delete prompt.
		if(index ==viewList.size()){
			if(VIEW_TYPE_GUIDE ==viewType){
				final ShopInfoGuideView guideView = new ShopInfoGuideView(mContext,containLay,simpleDialog,productTypes);
				guideView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog's positive handler reads these two fields to know which list
						// and view to remove from.
						mViewType = VIEW_TYPE_GUIDE;
						currGuideView = guideView;
						simpleDialog.clearParams();
						simpleDialog.setMessage(R.string.fmcg_shopinfo_delguide_prompt);
						simpleDialog.setDialogListenerAdapter(delViewDialogLstnAdp);
						simpleDialog.show();
					}
				});
				guideView.setViewTitle(index+1);
				guideView.addView();
				guideViewList.add(guideView);
			}else{
				final ShopInfoSampleView sampleView = new ShopInfoSampleView(mContext,containLay,simpleDialog,productTypes);
				sampleView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewType = VIEW_TYPE_SAMPLE;
						currSampleView = sampleView;
						simpleDialog.clearParams();
						simpleDialog.setMessage(R.string.fmcg_shopinfo_delsample_prompt);
						simpleDialog.setDialogListenerAdapter(delViewDialogLstnAdp);
						simpleDialog.show();
					}
				});
				sampleView.setViewTitle(index+1);
				sampleView.addView();
				sampleViewList.add(sampleView);
			}
		}
	}
	
	private OnClickListener imgBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides the keyboard of the listed fields and of the sub-forms before handling the
			// tap.
			hideSoftInput();
			switch (v.getId()) {
			case R.id.back_btn: {
				// 返回
				simpleDialog.clearParams();
                simpleDialog.setDialogListenerAdapter(finishDialogLstnAdp);
                simpleDialog.setMessage(R.string.fmcg_shopinfo_cancel_prompt);
                simpleDialog.show();
			}
				break;
			case R.id.attendance_btn:{
				// A running task blocks the tap; a finished one is replaced by a new task, because
				// an AsyncTask can execute only once.
				if(shopInfoTask ==null || !shopInfoTask.isRunning()){
					// verifyData returns null after showing its own message, so no task starts
					// then.
					ShopInfo shopInfo = verifyData();
					if(shopInfo != null){
						shopInfoTask = new SubmitShopInfoTask();
						shopInfoTask.execute(shopInfo);
					}
				}
				
			}
				break;
			case R.id.record_btn: //语音录入
			    showIatDialog(AddShopInfoActivity.this, remarkText);
		        
				break;
			case R.id.fmcg_shopinfo_sample_imgbtn:{
				//拜访样陈
				addShopInfoView(sampleViewList, sampleContainLay, sampleBtnLay, VIEW_TYPE_SAMPLE);
			}
				break;
			case R.id.fmcg_addshop_clickphoto_contlay:
			case R.id.fmcg_addshop_clickphoto_imgbtn:
				// 点击拍照	
				takePhoto();
				break;
			case R.id.fmcg_addshop_address_imgbtn:{
				// 根据当前坐标反查地址
				GeoPoint pt = new GeoPoint((int)(shopInfo.getLatitude() * 1e6), (int)(shopInfo.getLongitude() * 1e6));
				mksearch.reverseGeocode(pt);			
				break;
			}
			case R.id.fmcg_shopinfo_guide_imgbtn:{
				//拜访指导
				addShopInfoView(guideViewList, guideContainLay, guideBtnLay, VIEW_TYPE_GUIDE);
			}
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener selectLayListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Reset first so that a confirm can apply a selection only after the type or level
			// case sets it again.
			selecType = 0;
			
			hideSoftInput();
			
			switch (v.getId()) {
			case R.id.fmcg_shopinfo_shoptype_select:
				// A null display row means the table has no names to offer, so only a toast is
				// shown.
				if(shopTypes[0] !=null){
					selecType = 1;
					simpleDialog.clearParams();
					simpleDialog.setTitle(R.string.fmcg_check_shoptype_label);
					simpleDialog.setSingleChoiceItems(shopTypes[0], currTypeItem);
					simpleDialog.setDialogListenerAdapter(dialogLstnAdp);
					simpleDialog.show();
				}else{
					showToast(R.string.fmcg_shopinfo_noselect_prompt, mContext);
				}
				break;
			case R.id.fmcg_shopinfo_level_select:
				if(shopLevels[0] !=null){
					selecType = 2;
					simpleDialog.clearParams();
					simpleDialog.setTitle(R.string.fmcg_shopinfo_level_label);
					simpleDialog.setSingleChoiceItems(shopLevels[0], currLevelItem);
					simpleDialog.setDialogListenerAdapter(dialogLstnAdp);
					simpleDialog.show();
				}else{
					showToast(R.string.fmcg_shopinfo_noselect_prompt, mContext);					
				}
				break;
			case R.id.fmcg_shopinfo_super_select:{
				Intent intent = new Intent(mContext,
						SimpleSelectorListActivity.class);
				// The selector screen returns a name and a packed values string, which
				// onActivityResult splits with SelectorInfo.
				intent.putExtra("ss_paramTypeKey", SimpleSelectorListActivity.SELECTER_SHOPSUPER_TYPE);
				startActivityForResult(intent, CHOICE_SUPER_REQCODE);
			}
				break;
			case R.id.fmcg_shopinfo_area_select:{
				Intent intent = new Intent(mContext,
						SimpleSelectorListActivity.class);
				intent.putExtra("ss_paramTypeKey", SimpleSelectorListActivity.SELECTER_SHOPAREA_TYPE);
				startActivityForResult(intent, CHOICE_AREA_REQCODE);
			}
				break;
			default:
				showToast(R.string.fmcg_shopinfo_noselect_prompt, mContext);
				break;
			}
		}
	};
	
	/**
	 * Copies the chosen display name of the list that selecType names into its field, and clears
	 * that field when the index is -1 or past the end of row 0.
	 */
	private void refreshUI(){
		switch (selecType) {
		case 1:
			if(shopTypes !=null && currTypeItem !=-1 && currTypeItem <shopTypes[0].length){
				shopTypeText.setText(shopTypes[0][currTypeItem]);
			}else{
				shopTypeText.setText("");
			}
			break;
			case 2:
			if(shopLevels !=null && currLevelItem !=-1 && currLevelItem <shopLevels[0].length){
				shopLevelText.setText(shopLevels[0][currLevelItem]);
			}else{
				shopLevelText.setText("");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Searches the code row (row 1) and returns the first matching position, or -1 for a null
	 * code, a null table or no match. For example code B in codes A, B gives 1.
	 */
	private int findChioceIndex(String choiceCode,String[][] choices){
		
		if(choices != null && choiceCode !=null){
			for(int i=0;i<choices[1].length;i++){
				if(choiceCode.equals(choices[1][i])){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Runs the save off the UI thread: onPreExecute calls showLoading, doInBackground uploads the
	 * thumbnail and stores the record, and onPostExecute opens WorkActivity or reports the
	 * failure.
	 */
	protected class SubmitShopInfoTask extends AsyncTask<ShopInfo, Void, ShopInfo>{

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected ShopInfo doInBackground(ShopInfo... params) {
			ShopInfo siShopInfo = params[0];
			if(siShopInfo !=null){
				// Only a thumbnail that has not been recycled is uploaded. An empty returned path
				// ends the task with null, which onPostExecute reports as a failed add.
				if(shopBitmap !=null && !shopBitmap.isRecycled()){
					byte[] bs = ImageUtil.bitmap2Bytes2(shopBitmap);
					String path = MediaPlayUtil.fileUpload(bs, "a.jpg", mEngine.getUser().getCompanyModile(),
							mEngine.getUser().getUserName());
					Log.i(TAG,"Upload is path=" + path);
					siShopInfo .setPhotoPath(path);
					if(StringUtil.isEmpty(path)){
						return null;
					}
				}
				
				// The add time is stamped when the save runs, not when the form opened.
				shopInfo.setAddTime(DateUtil.getDateTime());
				shopInfo.setLocalPhotoPaths(originalUri.toString());
				// The manager's returned record replaces the input; its error type and ids decide
				// what onPostExecute does.
				siShopInfo = shopInfoMge.addShopInfo(shopInfo); 
			}
			return siShopInfo;
		}

		@Override
		protected void onPostExecute(ShopInfo result) {
			super.onPostExecute(result);
			closeLoading();
			// Success needs the login check to pass, a non-null result and an error type of zero
			// or less; WorkActivity then gets the visit record id and new shop id, and this screen
			// closes.
			if(checkLoginState() && result !=null && result.getErrType() <=0){
				Intent intent = new Intent(mContext,WorkActivity.class);
				intent.putExtra("param_record_id", result.getVisitRocordId());
				intent.putExtra("param_customer_id", result.getShopInfoId());
				startActivity(intent);
				finish(); 
			}else{
				String promt = mContext.getResources().getString(R.string.fmcg_shopinfo_addfail_prompt);
				
				// The error type indexes the error text array; when it is past the end, only the
				// generic failure text is shown.
				if(result !=null){
					String errTypeStr = getErroTypePromt(result.getErrType());
					if(errTypeStr != null){
						promt = promt +"," + errTypeStr;
					}
				}
				showToast(promt, mContext);
			}
		}

		/**
		 * PENDING and FINISHED both count as not running, so only a task that has started and not
		 * yet completed blocks a new save.
		 */
		public boolean isRunning(){
			return this.getStatus() == Status.RUNNING;
		}
	}

	/**
	 * Function: 提交前数组校验
	 * @return
	 */
	private ShopInfo verifyData() {
		// Checks the form in a fixed order and stops at the first problem, showing a toast and
		// mostly focusing the bad field; it returns null then, and shopInfo when all checks pass.
		// Values are written into shopInfo as each check passes, so a failed pass can leave
		// earlier fields already updated.
		ShopInfo rlShopInfo=null;
		// Location comes first: a locate way must be set, and latitude and longitude must not both
		// be zero to six decimal places.
		if(!StringUtil.isEmpty(shopInfo.getLocateWay())
				&& !(Util.isDoubleZero(shopInfo.getLatitude(), 6)
				&& Util.isDoubleZero(shopInfo.getLongitude(), 6))){
			
			String value = shopNameText.getText().toString();
			// As the prompts show, verifyIndex 1 is treated as empty and 2 as longer than the
			// given limit; any other value lets the field pass.
			FormVerifyUtil.VerifyResult rl = FormVerifyUtil.verifyOutSize(value, 64);
			if(rl.verifyIndex ==1){
				String str =  getResources().getString(R.string.fmcg_shopinfo_name_label);
				str = str + getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
				showToast(str, mContext);
				shopNameText.requestFocus();
			}else if(rl.verifyIndex ==2){
				String str =  getResources().getString(R.string.fmcg_shopinfo_name_label);
				str = str + getResources().getString(R.string.fmcg_shopinfo_outsize_prompt64);
				showToast(str, mContext);
				shopNameText.requestFocus();
			}else{
				shopInfo.setShopName(value);
				// Only the empty result is acted on for the type text, so any picked name passes.
				if((rl =FormVerifyUtil.verifyOutSize(shopTypeText.getText().toString(), 0)).verifyIndex ==1){
					String str =  getResources().getString(R.string.fmcg_shopinfo_type_label);
					str = str + getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
					showToast(str, mContext);
				} else if(originalUri ==null) {
					showToast(R.string.fmcg_shopinfo_photo_prompt, mContext);
				} else{
					value = addressText.getText().toString();
					rl =FormVerifyUtil.verifyOutSize(value, 128);
					if(rl.verifyIndex == 1){
						String str =  getResources().getString(R.string.fmcg_shopinfo_address_title);
						str = str + getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
						showToast(str, mContext);
						addressText.requestFocus();
					}else if(rl.verifyIndex ==2){
						String str =  getResources().getString(R.string.fmcg_shopinfo_address_title);
						str = str + getResources().getString(R.string.fmcg_shopinfo_outsize_prompt128);
						showToast(str, mContext);
						addressText.requestFocus();
					}else{
						shopInfo.setShopAddress(value);
						value = nameText.getText().toString();
						rl = FormVerifyUtil.verifyOutSize(value, 64);
						if(rl.verifyIndex == 1){
							String str =  getResources().getString(R.string.fmcg_shopinfo_pname_label);
							str = str + getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
							showToast(str, mContext);
							nameText.requestFocus();
						}else if(rl.verifyIndex ==2){
							String str =  getResources().getString(R.string.fmcg_shopinfo_pname_label);
							str = str + getResources().getString(R.string.fmcg_shopinfo_outsize_prompt64);
							showToast(str, mContext);
							nameText.requestFocus();
						}else{
							shopInfo.setLinkManName(value);
							value = postText.getText().toString();
							rl = FormVerifyUtil.verifyOutSize(value, 64);
							if(rl.verifyIndex == 1){
								String str =  getResources().getString(R.string.fmcg_shopinfo_post_label);
								str = str + getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
								showToast(str, mContext);
								postText.requestFocus();
							}else if(rl.verifyIndex ==2){
								String str =  getResources().getString(R.string.fmcg_shopinfo_post_label);
								str = str + getResources().getString(R.string.fmcg_shopinfo_outsize_prompt64);
								showToast(str, mContext);
								postText.requestFocus();
							}else{
								shopInfo.setLinkManPosition(value);
								// Mobile is required: 1 empty, 2 the length prompt, 3 illegal. The
								// value saved is the checker's newContent rather than the raw
								// text.
								rl = FormVerifyUtil.verifyTelephone(mobileText.getText().toString());
								if(rl.verifyIndex ==1){
									String str =  getResources().getString(R.string.fmcg_shopinfo_mobile_label);
									str = str + getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
									showToast(str, mContext);
									mobileText.requestFocus();
								}else if(rl.verifyIndex ==2){
									showToast(R.string.fmcg_shopinfo_outsize_prompt7, mContext);
									mobileText.requestFocus();
								}else if(rl.verifyIndex ==3){
									showToast(R.string.fmcg_shopinfo_illegal_prompt, mContext);
									mobileText.requestFocus();
								}else{
									shopInfo.setMobileNum(rl.newContent);
									
									// Telephone is optional, since only results 2 and 3 are
									// rejected; its saved value is also newContent.
									rl = FormVerifyUtil.verifyTelephone(telephoneText.getText().toString());
									if(rl.verifyIndex ==2){
										showToast(R.string.fmcg_shopinfo_outsize_prompt7, mContext);
										telephoneText.requestFocus();
									}else if(rl.verifyIndex ==3){
										showToast(R.string.fmcg_shopinfo_illegal_prompt, mContext);
										telephoneText.requestFocus();
									}else{
										shopInfo.setTelephoneNum(rl.newContent);
										
										value = emailText.getText().toString();
										// Email and fax below are optional in the same way, with
										// only length (2) and format (3) rejected.
										rl = FormVerifyUtil.verifyEMail(value, 64);
										if(rl.verifyIndex ==2){
											String str =  getResources().getString(R.string.fmcg_shopinfo_email_label);
											str = str + getResources().getString(R.string.fmcg_shopinfo_outsize_prompt64);
											showToast(str, mContext);
											emailText.requestFocus();
										}else if(rl.verifyIndex ==3){
											showToast(R.string.fmcg_shopinfo_emailille_prompt, mContext);
											emailText.requestFocus();
										}else{
											shopInfo.setEmail(value);
											value = faxText.getText().toString();
											rl = FormVerifyUtil.verifyFaxnum(value, 32);
											if(rl.verifyIndex ==2){
												String str =  getResources().getString(R.string.fmcg_shopinfo_fax_label);
												str = str + getResources().getString(R.string.fmcg_shopinfo_outsize_prompt32);
												showToast(str, mContext);
												faxText.requestFocus();
											}else if(rl.verifyIndex ==3){
												showToast(R.string.fmcg_shopinfo_faxillegal_prompt, mContext);
												faxText.requestFocus();
											}else{
												shopInfo.setFax(value);
												
												// Area is required and is filled only through the
												// area selector.
												if((rl =FormVerifyUtil.verifyOutSize(areaText.getText().toString(), 0)).verifyIndex ==1){
													String str =  getResources().getString(R.string.fmcg_shopinfo_area_label);
													str = str + getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
													showToast(str, mContext);
													areaText.requestFocus();
												}else{
													value = remarkText.getText().toString(); 
													// The remark is optional; only the too-long result
													// stops the save, matching the red counter.
													rl = FormVerifyUtil.verifyOutSize(value, REMARK_MAX_SIZE);
													if(rl.verifyIndex ==2){
														String str =  getResources().getString(R.string.fmcg_shopinfo_remark_title);
														str = str + getResources().getString(R.string.fmcg_shopinfo_outsize_prompt256);
														showToast(str, mContext);
														remarkText.requestFocus();
													}else{
														shopInfo.setRemark(value);
														
														// Codes come from row 1 at the chosen index; with no
														// choice, the record's field is left as it was.
														if(currTypeItem >=0){
															shopInfo.setShopType(shopTypes[1][currTypeItem]);
														}
														
														if(currLevelItem >= 0){
															shopInfo.setShoplevel(shopLevels[1][currLevelItem]);
														}
														
														List<GuideInfo> guideInfoList = new ArrayList<GuideInfo>(4);
														int i=0;
														// The loop stops at the first removed view because
														// removed views sit after the live ones. A sub-form
														// that returns null has shown its own error and
														// aborts the whole save.
														for(i=0;i<guideViewList.size()&&!guideViewList.get(i).isRemoved();i++){
															String[] values = guideViewList.get(i).verifyData();
															if(values == null){
																return null;
															}
															GuideInfo info = new GuideInfo();
															info.setGuideName(values[0]);
															info.setGuideMobile(values[1]);
															info.setGuideProdType(values[2]);
															
															guideInfoList.add(info);
														}
														shopInfo.setGuideInfoList(guideInfoList);
														
														List<SampleInfo> sampleInfoList = new ArrayList<SampleInfo>(4);
														for(i=0;i<sampleViewList.size()&&!sampleViewList.get(i).isRemoved();i++){
															String[] values = sampleViewList.get(i).verifyData();
															if(values == null){
																return null;
															}
															SampleInfo info = new SampleInfo();
															info.setSampleProdType(values[0]);
															info.setSampleMycompsum(values[1]);
															info.setSampleOthercompsum(values[2]);
															
															sampleInfoList.add(info);
														}
														shopInfo.setSampleInfoList(sampleInfoList);
														
														rlShopInfo = shopInfo;
													}
												}
												
											}
											
										}
									}
								}
							}
						}
					}
				}
			}
		
		}else{
			showToast(R.string.get_location_error, mContext);
		}
		
		return rlShopInfo;
	}

	/**
	 * Looks up the text for an error type in the fmcgShopinfoAdderrtype array, where type 0 is the
	 * first entry; a type at or past the array length gives null.
	 */
	private String getErroTypePromt(int errtype){
		String[] errTypes = mContext.getResources()
				.getStringArray(R.array.fmcgShopinfoAdderrtype);
		if(errTypes !=null && errTypes.length >errtype){
			return errTypes[errtype];
		}
		return null;
	}
	
	/**
	 * 隐藏系统键盘
	 */
	private void hideSoftInput() {
		// Each call hides the input method for that field's window; the sub-forms hide their own
		// fields in the loops below.
		InputMethodManager m = (InputMethodManager) mContext
				.getSystemService(mContext.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(postText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(mobileText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(telephoneText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(faxText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(remarkText.getWindowToken(), 0);
		
		for (int i = 0; i < guideViewList.size(); i++) {
			guideViewList.get(i).hideSoftInput();
		}
		
		for (int i = 0; i < sampleViewList.size(); i++) {
			sampleViewList.get(i).hideSoftInput();
		}
	}
	
	/**
	 * Receives map manager status; network state is ignored, and only permission code 300 shows
	 * the key error toast.
	 */
	private class MyGeneralListener implements MKGeneralListener {
		@Override			
		public void onGetNetworkState(int iError) {			
			
		}						

		@Override			
		public void onGetPermissionState(int iError) {				
			if (iError == 300) {
				//授权Key错误：			
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.baidu_key_error),
						Toast.LENGTH_LONG).show();		
			}							
		}						
	}

	@Override
	public void onEnd(SpeechError error) {
		
	}

	/**
	 * Joins all recognizer fragments, strips punctuation and hands the text to
	 * refreshEditAfterRecord for the remark box.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		
		StringBuilder builder = new StringBuilder();

		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		String text = builder.toString();
		// Only one kind of mark is stripped: full-width commas if any are present, otherwise
		// full-width full stops, so text with both keeps its stops.
		if (text.indexOf("，") > -1) {
			text = text.replace("，", "");
		} else if (text.indexOf("。") > -1) {
			text = text.replace("。", "");
		}
		refreshEditAfterRecord(remarkText, text);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled camera leaves the earlier photo and its URI in
		// place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CHOICE_ADDRESS_REQCODE: {
					// The address is applied only when non-empty, so an empty result keeps the
					// current text.
					String address = data.getStringExtra("address");
					if(!StringUtil.isEmpty(address)){
						addressText.setText(address);
					}
				} break;
				case ACTIVITY_IMAGE_CAPTURE :
					// 拍照返回
					FileInputStream fileInput = null;
					try {
					if(captureUri != null){
						ContentResolver resolver = getContentResolver();  
	                    fileInput = (FileInputStream) resolver.openInputStream(Uri.parse(captureUri.toString()));  
	                    BitmapFactory.Options options = new BitmapFactory.Options();  
	                    // inSampleSize 4 decodes a quarter of the width and height, a sixteenth of
	                    // the pixels. For example, a 2592x1944 photo becomes 648x486. The camera
	                    // wrote the full-size file to the captureUri chosen in takePhoto.
	                    options.inSampleSize =4;
	                    options.inJustDecodeBounds = false;
	                    options.outWidth = 61;
	                    options.outHeight = 61;
	                    Bitmap bitmap = BitmapFactory.decodeStream(fileInput, null, options); 
	                    // A null decode is turned into an exception so the catch shows the photo
	                    // prompt and the earlier photo stays.
	                    if(bitmap == null){
	                    	throw new IOException("photo decode failed");
	                    }
						// The previous thumbnail is released once the new decode has replaced it.
						if(shopBitmap !=null && !shopBitmap.isRecycled()){
							shopBitmap.recycle();
						}
						shopBitmap = bitmap;
						originalUri = captureUri;
	                    
						// On the first photo, the placeholder layout stops taking taps and the
						// thumbnail view becomes the retake button.
						if(!isClickPhoto){
							isClickPhoto = true;
							clickPhotoLay.setBackgroundResource(R.drawable.fmcg_click_photo);
							clickPhotoLay.setOnClickListener(null);
							clickPhotoBtn .setOnClickListener(imgBtnListener);
							clickPhotoBtn.setVisibility(View.VISIBLE);
							clickPhotoText.setVisibility(View.VISIBLE);
						}
						clickPhotoBtn.setImageBitmap(shopBitmap);
					}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "photo read failed", e);
						showToast(R.string.fmcg_shopinfo_photo_prompt, mContext);
					} finally{
						// The stream is closed whether or not decoding worked.
						if(fileInput !=null){
							try {
								fileInput.close();
							} catch (IOException e) {
								Log.i(TAG, e.getMessage());
							}
						}
					}
					break;
			// SelectorInfo splits the packed values so index 0 is the display name and index 1 the
			// code; null values leave the field unchanged.
			case CHOICE_SUPER_REQCODE: {
				String title = data.getStringExtra("reqcode_name_key");
				String values = data.getStringExtra("reqcode_values_key");
				SelectorInfo selector = new SelectorInfo(title, values);
				if(selector.getValues() !=null){
					superText.setText(selector.getValues()[0]);
					shopInfo.setBelongSuperior(selector.getValues()[1]);
					shopInfo.setBelongSuperiorName(selector.getValues()[0]);
				}
			}
				break;
			case CHOICE_AREA_REQCODE: {
				String title = data.getStringExtra("reqcode_name_key");
				String values = data.getStringExtra("reqcode_values_key");
				SelectorInfo selector = new SelectorInfo(title, values);
				if(selector.getValues() !=null){
					areaText.setText(selector.getValues()[0]);
					shopInfo.setBelongArea(selector.getValues()[1]);
					shopInfo.setBelongAreaName(selector.getValues()[0]);
				}
			}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 点击拍照
	 */
	private void takePhoto() {
		//判断SD卡状态  
        if (!Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {  
            /* SD卡未装入 */   
			Toast.makeText(mContext, R.string.sign_in_img_no_sdcard, Toast.LENGTH_LONG).show();           
        } else if(DBUtils.isSDCardFull()){
        	// Storage must be mounted and not full before a capture starts; each failure only
        	// shows a toast.
        	Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
        } else {
			// With EXTRA_OUTPUT, the camera writes the full photo to captureUri instead of
			// returning it in the result, which is why onActivityResult reads the file.
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// 创建文件
			File path = new File(DBUtils.getUserDir());
			// The user directory is created when absent so the camera has somewhere to write.
			if (!path.exists()) {
				path.mkdirs();
			}
			// A millisecond timestamp gives each capture its own file in the user directory.
			// captureUri is set before the camera starts so onActivityResult can read the file
			// back. It becomes originalUri only once the photo has been read.
			File tmpFile = new File(path, System.currentTimeMillis()
					+ ".jpg");
			captureUri = Uri.fromFile(tmpFile);
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			
			startActivityForResult(mIntent, ACTIVITY_IMAGE_CAPTURE);
		}
	}
	
	/**
	 * The back key opens the same leave prompt as the header back button and consumes the event;
	 * other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // displaying the dialog
            simpleDialog.clearParams();
            simpleDialog.setDialogListenerAdapter(finishDialogLstnAdp);
            simpleDialog.setMessage(R.string.fmcg_shopinfo_cancel_prompt);
            simpleDialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}
	
	/**
	 * Confirms removal of the view held in currGuideView or currSampleView. The cleared view moves
	 * to the end of its list so live views stay first, and live views are then renumbered up to
	 * the first removed one. For example, with A, B, C live and B deleted, the list becomes A, C,
	 * B, and A and C are titled 1 and 2.
	 */
	private SimpleAlertDialog.DialogListenerAdapter delViewDialogLstnAdp = new SimpleAlertDialog.DialogListenerAdapter() {
		@Override
		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			
			switch (mViewType) {
			case VIEW_TYPE_GUIDE:
				if(currGuideView !=null){
					currGuideView.clearView();
					guideViewList.remove(currGuideView);
					guideViewList.add(currGuideView);
					int i=0;
					for(i=0;i<guideViewList.size();i++){
						if(!guideViewList.get(i).isRemoved()){
							guideViewList.get(i).setViewTitle(i+1);
						}else{
							break;
						}
					}
					// i stays 0 only when the first entry is removed, meaning no live views
					// remain, so the container is hidden.
					if(i == 0){
						guideContainLay.setVisibility(View.GONE);
					}
					// The add button row is shown again after any removal.
					guideBtnLay.setVisibility(View.VISIBLE);
					currGuideView = null;
				}
				break;
			case VIEW_TYPE_SAMPLE:
				if(currSampleView !=null){
					currSampleView.clearView();
					sampleViewList.remove(currSampleView);
					sampleViewList.add(currSampleView);
					int i=0;
					for(i=0;i<sampleViewList.size();i++){
						if(!sampleViewList.get(i).isRemoved()){
							sampleViewList.get(i).setViewTitle(i+1);
						}else{
							break;
						}
					}
					if(i == 0){
						sampleContainLay.setVisibility(View.GONE);
					}
					sampleBtnLay.setVisibility(View.VISIBLE);
					currSampleView = null;
				}
				break;
			default:
				break;
			}
		}
		@Override
		public void onNegativeBtnClick(DialogInterface dialog, int which) {
			// Cancel forgets the pending target so that a later confirm cannot remove it.
			currGuideView =null;
			currSampleView = null;
		}
	};
	
	
	private SimpleAlertDialog.DialogListenerAdapter finishDialogLstnAdp =new SimpleAlertDialog.DialogListenerAdapter() {
		@Override
		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			// Closes the screen without saving.
			AddShopInfoActivity.this.finish();
		}
	};
	
	/**
	 * Function: 对话框列表栏监听器
	 */
	private SimpleAlertDialog.DialogListenerAdapter dialogLstnAdp = new SimpleAlertDialog.DialogListenerAdapter() {

		// Set by an item click and cleared by the positive button, which applies it to the field
		// selecType names.
		private int mWhich = -1;
		// The list (selecType value) that mWhich was clicked in.
		private int mWhichType = 0;
		
		@Override
		public void onItemClick(DialogInterface dialog, int which) {
			// Records the list the click came from, so a confirm while a different list is shown
			// is ignored.
			mWhichType = selecType;
			switch (selecType) {
			case 1:
				mWhich = which;
				break;
			case 2:
				mWhich = which;
				break;
			default:
				break;
			}
			
		}
		
		@Override
		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			
			// A pick applies only if it was made in the list still shown. For example, a level
			// click (type 2), a cancel, then OK on the reopened type list (type 1) leaves the type
			// unchanged.
			if(mWhich > -1 && mWhichType == selecType){
				switch (selecType) {
				case 1:
					currTypeItem = mWhich;
					break;
				case 2:
					currLevelItem = mWhich;
					break;
				default:
					break;
				}
			}
			// Cleared after every confirm, so the next dialog needs a fresh click.
			mWhich = -1;
			
			refreshUI();
		}
		
	};

	/**
	 * Only the reverse geocode result is used; the other search callbacks are empty.
	 */
	private MKSearchListener mySearchListener = new MKSearchListener() {
		/**
		 * 根据经纬度搜索地址信息结果
		 * @param res : 搜索结果
		 * @param error : 错误号（0表示正确返回）
		 */
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A non-zero error shows the location error; a result overwrites the address box,
			// including text typed before the address button was tapped.
			if (error != 0) {
				showToast(R.string.get_location_error, mContext);
				
			} else if(res != null){
				addressText.setText(res.strAddr);
			}

		}
		
		/**
		 * 驾车路线搜索结果
		 */
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}
		
		/**
		 * poi搜索结果
		 */
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}
		
		/**
		 * poi详情搜索结果
		 */
		public void onGetPoiDetailSearchResult(int type, int error) {
			
		}
		
		/**
		 * 交通路线搜索结果
		 */
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}
		
		/**
		 * 步行路线搜索结果
		 */
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			
		}
		
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}
		
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the map manager and location client started in initAddr, then frees the thumbnail.
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		
		if(mLocClient != null)
			mLocClient.stop();
		if(shopBitmap !=null && !shopBitmap.isRecycled()){
			shopBitmap.recycle();
			shopBitmap =null;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the characters left out of REMARK_MAX_SIZE; for example 260 characters shows -4 in
		// red, and exactly 256 shows 0 in black.
		if(s != null && s.toString() != null){
			int length = s.toString().length();
			int nubber = REMARK_MAX_SIZE - length ;
			remarkCount.setText(String.valueOf(nubber));
			if(nubber >= 0){
				remarkCount.setTextColor(Color.BLACK);
			}else{
				remarkCount.setTextColor(Color.RED);
			}
			
		}
	}
	
	/**
	 * 定位监听，收到新位置时记录坐标，地址为空时反查地址
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null fix only shows the location error and leaves earlier coordinates on shopInfo.
			if (location == null) {
				showToast(R.string.get_location_error, mContext);
			} else {
				String strLog = String.format("您当前的位置:\r\n经度:%f\t纬度:%f",
						location.getLongitude(), location.getLatitude());
				Log.i(TAG, strLog);
				
				//添加地址信息
				if(location.hasAltitude()){
					shopInfo.setLocateWay("1");
				}else{
					shopInfo.setLocateWay("2");
				}
				
				// The fix is also published in the Constants fields, which the reverse geocode
				// below reads.
				Constants.CURRENT_LAT = location.getLatitude();
				Constants.CURRENT_LON = location.getLongitude();
				shopInfo.setLongitude(location.getLongitude());
				shopInfo.setLatitude(location.getLatitude());
				
				// Reverse geocoding runs only while the address box is empty, so later fixes do
				// not overwrite a typed or already filled address.
				if(StringUtil.isEmpty(addressText.getText().toString())){
					GeoPoint pt = new GeoPoint((int)(Constants.CURRENT_LAT * 1e6), (int)(Constants.CURRENT_LON * 1e6));
					mksearch.reverseGeocode(pt);
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
}
