/*
 * Loads one shop verification record in the background, fills an edit form with its basic data,
 * contact fields, thumbnail and repeatable guide and sample rows, then validates the edits and
 * stores them. Control runs from onCreate through initView and initData to LoadShopInfoTask, whose
 * result becomes the shared shopInfo object before initAddr and initUI run. When the record has no
 * stored coordinates, or the map button is pressed, the Baidu map manager and location client
 * start; location callbacks write coordinates into shopInfo and can reverse-geocode an address
 * into the form. One SimpleAlertDialog is reused for the type and level pickers, row deletion and
 * exit confirmation, with selecType, mViewType and the current-row fields telling its listeners
 * which case is active. Saving runs verifyData, which copies valid fields into shopInfo, then
 * SubmitShopInfoTask stores it and returns the check id to the caller.
 */
package com.talrolia.fmcg.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.ui.CheckInShowLocationActivity;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.utils.Util;
import com.talrolia.ezgc.widget.SimpleAlertDialog;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.manager.ShopInfoManager;
import com.talrolia.fmcg.model.GuideInfo;
import com.talrolia.fmcg.model.SampleInfo;
import com.talrolia.fmcg.model.ShopInfoCheck;
import com.talrolia.fmcg.ui.view.ShopInfoGuideView;
import com.talrolia.fmcg.ui.view.ShopInfoSampleView;
import com.talrolia.fmcg.ui.view.ShopInfoViewInterface;
import com.talrolia.fmcg.util.FormVerifyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in fields shared by the UI thread and the two AsyncTasks; shopInfo is null
 * until loading succeeds, and every handler that reads it runs only after that.
 */
public class CheckShopInfoActivity extends BaseActivity {
	private static final String TAG = CheckShopInfoActivity.class
			.getSimpleName();
	/**
	 * Created by initAddr, stopped before being replaced there, and stopped again in onDestroy.
	 */
	LocationClient mLocClient;
	/**
	 * Sets only the initial capacity of the row lists (3 + 1 = 4); this class puts no upper bound
	 * on how many rows are added.
	 */
	private final int NEW_MAX_VIEW = 3;
	/**
	 * Also passed as the select argument of refreshUI, where the value 1 means the shop type
	 * picker.
	 */
	private final int VIEW_TYPE_GUIDE = 1;
	/**
	 * Value 2 doubles as the shop level case in refreshUI and selecType.
	 */
	private final int VIEW_TYPE_SAMPLE = 2;
	private Button backBtn = null;
	private ImageButton downBtn = null;
	private Button finishBtn = null;
	private TextView titleNameText = null;
	private ShopInfoManager shopInfoMge = null;
	private TextView shopNameText = null;
	private TextView shopCodoText = null;
	private TextView shopTypeText = null;
	private TextView shopLevelText = null;
	private LinearLayout shopTypeSelect = null;
	private LinearLayout shopLevelSelect = null;
	private EditText addressText = null;
	private EditText nameText = null;
	private EditText postText = null;
	private EditText mobileText = null;
	private EditText telephoneText = null;
	private EditText emailText = null;
	private EditText faxText = null;
	private TextView superText = null;
	private TextView areaText = null;
	/**
	 * Two parallel rows: index 0 holds display names and index 1 holds codes, matched by column,
	 * as findChioceIndex and verifyData read them.
	 */
	private String[][] shopTypes = null;
	private String[][] shopLevels = null;
	private String[][] productTypes = null;
	/**
	 * Column index into shopTypes, or -1 when nothing is selected or the stored code was not
	 * found.
	 */
	private int currTypeItem = -1;
	private int currLevelItem = -1;
	/**
	 * 0 means no picker, 1 the shop type picker, 2 the shop level picker; refreshUI and
	 * dialogLstnAdp branch on it.
	 */
	private int selecType = 0;
	/**
	 * Set true by the map button so initAddr starts locating even when the record already has
	 * coordinates, provided no map manager is held yet.
	 */
	private boolean initAddr = false;

	private ImageView clickPhotoBtn = null;
	private LinearLayout clickPhotoLay = null;
	private ImageButton clickMapBtn = null;
	private RelativeLayout clickMapRlay = null;
	/**
	 * Written on the loader's worker thread and read in initUI afterwards; recycled in onDestroy.
	 */
	private Bitmap smallBitmap = null; // 压缩图
	/**
	 * Loaded lazily the first time the photo popup opens, and reloaded only if it was recycled.
	 */
	private Bitmap bigBitmap = null; // 大图

	private ImageButton addGuideBtn = null;
	private LinearLayout guideContainLay = null;
	private RelativeLayout guideBtnLay = null;
	/**
	 * Rows still in use come first, followed by deleted rows kept for reuse; delete moves a row to
	 * the end, and add reuses the first deleted row.
	 */
	private List<ShopInfoGuideView> guideViewList = null;
	private ImageButton addSampleBtn = null;
	private LinearLayout sampleContainLay = null;
	private RelativeLayout sampleBtnLay = null;
	private List<ShopInfoSampleView> sampleViewList = null;
	/**
	 * This and the next two ids come from the launching intent and are 0 when the extra is absent.
	 */
	private long shopId;
	private long recordId;
	private long shopCheckId;
	/**
	 * Tells delViewDialogLstnAdp which list the pending delete belongs to.
	 */
	private int mViewType = 0;
	/**
	 * Set when a row's delete is tapped and cleared when the dialog is confirmed or cancelled.
	 */
	private ShopInfoGuideView currGuideView = null;
	private ShopInfoSampleView currSampleView = null;

	private ShopInfoCheck shopInfo = null;
	private BMapManager mBMapManager = null;
	private MKSearch mksearch = null;
	private SimpleAlertDialog simpleDialog = null;
	/**
	 * Kept so that save taps are ignored while a submit is still running.
	 */
	private SubmitShopInfoTask shopInfoTask = null;
	private MyLocationListenner mLocationListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopInfoMge = FmcgEngine.getInstance(this).getInstShopInfoManager();
		// initView must run first because initData writes into the title view it binds.
		initView();
		initData();
	}

	private void initData() {
		titleNameText.setText(R.string.fmcg_shopinfo_edit_label);

		shopTypes = shopInfoMge.getShopTypes();
		shopLevels = shopInfoMge.getShopLevels();
		productTypes = shopInfoMge.getProductTypes();
		shopId = getIntent().getLongExtra("param_customer_id", 0);
		recordId = getIntent().getLongExtra("param_record_id", 0);
		shopCheckId = getIntent().getLongExtra("param_customercheck_id", 0);

		// The dialog starts with the picker listener; each later use calls clearParams and sets
		// its own listener before show.
		simpleDialog = new SimpleAlertDialog(this, dialogLstnAdp);
		simpleDialog.setNegativeButton(R.string.cancel_btn);
		simpleDialog.setPositiveButton(R.string.ok_btn);
		guideViewList = new ArrayList<ShopInfoGuideView>(NEW_MAX_VIEW + 1);
		sampleViewList = new ArrayList<ShopInfoSampleView>(NEW_MAX_VIEW + 1);
		initAddr = false;
		// Clearing the manager reference lets initAddr's condition treat this screen as not yet
		// having started map services.
		mBMapManager = null;
		// The form stays empty until this task's onPostExecute sets shopInfo and calls initUI.
		new LoadShopInfoTask().execute(shopId);
	}

	private void initView() {
		setContentView(R.layout.fmcg_shopinfo_edit);
		downBtn = (ImageButton) findViewById(R.id.down_btn);
		downBtn.setVisibility(View.GONE);
		backBtn = (Button) findViewById(R.id.back_btn);
		// The title bar's attendance button is reused as the save button, so its clicks arrive in
		// the attendance_btn case of imgBtnListener.
		finishBtn = (Button) findViewById(R.id.attendance_btn);
		finishBtn.setVisibility(View.VISIBLE);
		titleNameText = (TextView) findViewById(R.id.chat_name);

		finishBtn.setBackgroundResource(R.drawable.fmcg_btn_finish);
		finishBtn.setPadding(15, -5, 15, -5);
		finishBtn.setText(R.string.save_btn);

		shopNameText = (TextView) findViewById(R.id.fmcg_shopinfo_name_text);
		shopCodoText = (TextView) findViewById(R.id.fmcg_shopinfo_code_text);
		shopTypeText = (TextView) findViewById(R.id.fmcg_shopinfo_type_text);
		shopLevelText = (TextView) findViewById(R.id.fmcg_shopinfo_level_text);
		shopTypeSelect = (LinearLayout) findViewById(R.id.fmcg_shopinfo_shoptype_select);
		shopLevelSelect = (LinearLayout) findViewById(R.id.fmcg_shopinfo_level_select);
		addressText = (EditText) findViewById(R.id.fmcg_shopinfo_address_edit);
		nameText = (EditText) findViewById(R.id.fmcg_shopinfo_pname_edit);
		postText = (EditText) findViewById(R.id.fmcg_shopinfo_post_edit);
		mobileText = (EditText) findViewById(R.id.fmcg_shopinfo_mobile_edit);
		telephoneText = (EditText) findViewById(R.id.fmcg_shopinfo_telephone_edit);
		emailText = (EditText) findViewById(R.id.fmcg_shopinfo_email_edit);
		faxText = (EditText) findViewById(R.id.fmcg_shopinfo_fax_edit);
		superText = (TextView) findViewById(R.id.fmcg_shopinfo_super_text);
		areaText = (TextView) findViewById(R.id.fmcg_shopinfo_area_text);

		// 图片相关
		clickPhotoBtn = (ImageView) findViewById(R.id.fmcg_addshop_clickphoto_imgbtn);
		clickPhotoLay = (LinearLayout) findViewById(R.id.fmcg_addshop_clickphoto_contlay);
		clickMapRlay = (RelativeLayout) findViewById(R.id.fmcg_shopinfo_map_laybtn);
		clickMapBtn = (ImageButton) findViewById(R.id.fmcg_addshop_address_imgbtn);
		// 导购员
		addGuideBtn = (ImageButton) findViewById(R.id.fmcg_shopinfo_guide_imgbtn);
		guideContainLay = (LinearLayout) findViewById(R.id.fmcg_shopinfo_guide_contlay);
		guideBtnLay = (RelativeLayout) findViewById(R.id.fmcg_shopinfo_guide_btnlay);
		// 销售点
		addSampleBtn = (ImageButton) findViewById(R.id.fmcg_shopinfo_sample_imgbtn);
		sampleContainLay = (LinearLayout) findViewById(R.id.fmcg_shopinfo_sample_contlay);
		sampleBtnLay = (RelativeLayout) findViewById(R.id.fmcg_shopinfo_sample_btnlay);

		// Picker rows go to selectLayListener; every other clickable widget shares imgBtnListener
		// and is told apart by view id.
		shopTypeSelect.setOnClickListener(selectLayListener);
		shopLevelSelect.setOnClickListener(selectLayListener);
		addGuideBtn.setOnClickListener(imgBtnListener);
		addSampleBtn.setOnClickListener(imgBtnListener);
		finishBtn.setOnClickListener(imgBtnListener);
		clickMapBtn.setOnClickListener(imgBtnListener);
		clickMapRlay.setOnClickListener(imgBtnListener);
		clickPhotoLay.setOnClickListener(imgBtnListener);
		backBtn.setOnClickListener(imgBtnListener);
	}

	/**
	 * Starts map search and location only when the record has no coordinates (both zero to six
	 * decimals) or when the user asked for a location and no map manager is held yet. An
	 * engine-wide manager is reused if one exists; otherwise one is created, stored in the engine
	 * and initialised. A new MKSearch is then bound to mySearchListener, and a fresh location
	 * client using GPS and bd09ll coordinates is started.
	 */
	private void initAddr(ShopInfoCheck shopCheck) {
		if ((Util.isDoubleZero(shopCheck.getLatitude(), 6) && Util
				.isDoubleZero(shopCheck.getLongitude(), 6))// 经纬度为空
				|| (initAddr && mBMapManager == null)) { // 地址初始化标志和临时百度地图管理引擎为空
			mBMapManager = mEngine.getmBMapManager();
			if (mBMapManager == null) {
				mBMapManager = new BMapManager(getApplication());
				mEngine.setmBMapManager(mBMapManager);
				/**
				 * 如果BMapManager没有初始化则初始化BMapManager
				 */
				mEngine.getmBMapManager().init("YOUR_BAIDU_MAP_KEY",
						new MyGeneralListener());
			}
			/**
			 * 初始化地图搜索模块，注册事件监听
			 */
			mksearch = new MKSearch();
			mksearch.init(mBMapManager, mySearchListener);
			mBMapManager.start();
			// 定位初始化
			if (mLocClient != null)
				mLocClient.stop();
			// The previous client is stopped first so that only one client feeds
			// mLocationListener.
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(mLocationListener);
			LocationClientOption option = new LocationClientOption();

			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型

			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(this.mContext);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Each fixed edit field is hidden in turn, then every row view, whether in use or deleted,
		// hides its own inputs.
		InputMethodManager m = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(postText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(mobileText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(telephoneText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
		m.hideSoftInputFromWindow(faxText.getWindowToken(), 0);

		int i = 0;
		for (i = 0; i < guideViewList.size(); i++) {
			guideViewList.get(i).hideSoftInput();
		}

		for (i = 0; i < sampleViewList.size(); i++) {
			sampleViewList.get(i).hideSoftInput();
		}
	}

	/**
	 * Runs the database read and thumbnail decode off the UI thread, then either closes the screen
	 * or hands the record to the form.
	 */
	protected class LoadShopInfoTask extends
			AsyncTask<Long, Void, ShopInfoCheck> {
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected ShopInfoCheck doInBackground(Long... params) {
			// The record is looked up by the check id from the intent together with the shop id
			// passed to execute.
			ShopInfoCheck shopInfoCheck = shopInfoMge.getShopInfoCheckById(
					shopCheckId, params[0]);

			if (shopInfoCheck == null)
				return null;
			// 门店图片
			smallBitmap = ImageUtil.loadSmallBitmap(ImageUtil
					.getShrinkPhotoURL(shopInfoCheck.getPhotoPath()));
			// smallBitmap is left as it was when the photo path yields no image; initUI then keeps
			// the placeholder.
			return shopInfoCheck;
		}

		@Override
		protected void onPostExecute(ShopInfoCheck result) {
			super.onPostExecute(result);
			closeLoading();
			// A missing record cannot be edited, so the screen shows a toast and closes.
			if (result == null) {
				showToast(R.string.fmcg_shopinfo_loadfail_prompt, mContext);
				hideSoftInput();
				finish();
			} else {
				shopInfo = result;
				// The visit record and check ids from the intent are attached here so that the
				// stored check carries them.
				shopInfo.setVisitRocordId(recordId);
				shopInfo.setShopCheckId(shopCheckId);
				// initAddr runs before initUI, so locating may start while the form is being
				// filled.
				initAddr(result);
				initUI();
			}
		}
	}

	/**
	 * The popup's progress bar is hidden at once because the full image is decoded synchronously
	 * on the UI thread before it is shown.
	 */
	private void showPhoto(View v) {
		showPopWindow(R.layout.popup_history_img, v);
		// 获得弹出的窗口里面的组件
		ImageView img = (ImageView) vPopupWindow.findViewById(R.id.history_img);
		ProgressBar pb = (ProgressBar) vPopupWindow
				.findViewById(R.id.history_progress);
		pb.setVisibility(View.GONE);
		if (bigBitmap == null || bigBitmap.isRecycled())
			bigBitmap = ImageUtil.loadSmallBitmap(ImageUtil
					.getPhotoURL(shopInfo.getPhotoPath()));

		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		img.setImageBitmap(bigBitmap);
	}

	private void initUI() {
		if (shopInfo == null)
			return;
		// 基本信息
		shopNameText.setText(shopInfo.getShopName());
		shopCodoText.setText(shopInfo.getShopCode());
		// Passing 1 makes refreshUI treat the code as a shop type; the next call passes 2 for the
		// level.
		refreshUI(VIEW_TYPE_GUIDE, shopInfo.getShopType());
		refreshUI(VIEW_TYPE_SAMPLE, shopInfo.getShoplevel());
		superText.setText(shopInfo.getBelongSuperiorName());
		areaText.setText(shopInfo.getBelongAreaName());
		// 终端联系信息
		addressText.setText(shopInfo.getShopAddress());
		nameText.setText(shopInfo.getLinkManName());
		mobileText.setText(shopInfo.getMobileNum());
		postText.setText(shopInfo.getLinkManPosition());
		telephoneText.setText(shopInfo.getTelephoneNum());
		faxText.setText(shopInfo.getFax());
		emailText.setText(shopInfo.getEmail());
		// With a thumbnail present, the click moves from the placeholder layout to the image view;
		// both reach the same photo case in imgBtnListener.
		if (smallBitmap != null && !smallBitmap.isRecycled()) {
			clickPhotoLay.setBackgroundDrawable(null);
			clickPhotoLay.setBackgroundColor(Color.WHITE);
			clickPhotoLay.setOnClickListener(null);
			clickPhotoBtn.setOnClickListener(imgBtnListener);
			clickPhotoBtn.setVisibility(View.VISIBLE);
			clickPhotoBtn.setImageBitmap(smallBitmap);
		}
		// 导购信息
		int i = 0;
		// typeIndex is the column of the row's product code in productTypes, or -1 when unknown;
		// with codes {"A","B"} and code "B" it is 1, giving the name productTypes[0][1] and the
		// index string "1".
		int typeIndex = 0;
		String prodTypeName = "";
		ShopInfoViewInterface viewInft = null;
		if (shopInfo.getGuideInfoList() != null
				&& shopInfo.getGuideInfoList().size() > 0) {
			for (i = 0; i < shopInfo.getGuideInfoList().size(); i++) {
				GuideInfo info = shopInfo.getGuideInfoList().get(i);
				if (info != null) {
					// Each non-null guide entry gets a row, reusing a deleted row before creating
					// a new one.
					viewInft = addShopInfoView(guideViewList, guideContainLay,
							guideBtnLay, VIEW_TYPE_GUIDE);
					typeIndex = findChioceIndex(info.getGuideProdType(),
							productTypes);
					if (typeIndex == -1)
						prodTypeName = "";
					else
						prodTypeName = productTypes[0][typeIndex];
					viewInft.initView(info.getGuideName(),
							info.getGuideMobile(), prodTypeName,
							String.valueOf(typeIndex));
				}
			}
		}

		// 销售点信息
		if (shopInfo.getSampleInfoList() != null
				&& shopInfo.getSampleInfoList().size() > 0) {
			// Sample rows are filled the same way, with the product name first and the two sums
			// after it.
			for (i = 0; i < shopInfo.getSampleInfoList().size(); i++) {
				SampleInfo info = shopInfo.getSampleInfoList().get(i);
				if (info != null) {
					viewInft = addShopInfoView(sampleViewList,
							sampleContainLay, sampleBtnLay, VIEW_TYPE_SAMPLE);
					typeIndex = findChioceIndex(info.getSampleProdType(),
							productTypes);
					if (typeIndex == -1)
						prodTypeName = "";
					else
						prodTypeName = productTypes[0][typeIndex];
					viewInft.initView(prodTypeName, info.getSampleMycompsum(),
							info.getSampleOthercompsum(),
							String.valueOf(typeIndex));
				}
			}

		}
	}

	/**
	 * 添加动态布局View
	 * 
	 * @param viewList
	 *            布局列表
	 * @param containLay
	 *            添加布局控件
	 * @param addBtnLay
	 *            添加布局按钮
	 * @param viewType
	 *            布局类型
	 */
	private ShopInfoViewInterface addShopInfoView(List<?> viewList,
			LinearLayout containLay, RelativeLayout addBtnLay, int viewType) {
		// Renumbers rows from 1 while looking for the first deleted row to reuse; for [A in use, B
		// deleted], A is titled 1, B is titled 2, re-added and returned. When no row is deleted, i
		// ends equal to the size and a new row is titled i + 1 and appended, so an empty list
		// yields row 1.
		ShopInfoViewInterface shopInfoIntf = null;
		if (containLay.getVisibility() == View.GONE)
			containLay.setVisibility(View.VISIBLE);
		int i = 0;
		for (i = 0; i < viewList.size(); i++) {
			shopInfoIntf = (ShopInfoViewInterface) viewList.get(i);
			shopInfoIntf.setViewTitle(i + 1);
			if (shopInfoIntf.isRemoved()) {
				shopInfoIntf.addView();
				break;
			}
		}
		if (i == viewList.size()) { // 新建控件并添加
			//1-导购布局，2-销售布局
			if (VIEW_TYPE_GUIDE == viewType) {
				// Clicking a row stores it and its type, then opens the shared dialog with the
				// delete listener.
				final ShopInfoGuideView guideView = new ShopInfoGuideView(
						mContext, containLay, simpleDialog, productTypes);
				guideView.setOnClickListener(new OnClickListener() {// 点击删除

							@Override
							public void onClick(View v) {
								mViewType = VIEW_TYPE_GUIDE;
								currGuideView = guideView;
								simpleDialog.clearParams();
								simpleDialog
										.setMessage(R.string.fmcg_shopinfo_delguide_prompt);
								simpleDialog
										.setDialogListenerAdapter(delViewDialogLstnAdp);
								simpleDialog.show();
							}
						});
				guideView.setViewTitle(i + 1);
				guideView.addView();
				// New rows go to the field lists named by viewType, which are the same lists the
				// callers pass in.
				guideViewList.add(guideView);
				shopInfoIntf = guideView;
			} else {
				final ShopInfoSampleView sampleView = new ShopInfoSampleView(
						mContext, containLay, simpleDialog, productTypes);
				sampleView.setOnClickListener(new OnClickListener() {// 点击删除

							@Override
							public void onClick(View v) {
								mViewType = VIEW_TYPE_SAMPLE;
								currSampleView = sampleView;
								simpleDialog.clearParams();
								simpleDialog
										.setMessage(R.string.fmcg_shopinfo_delsample_prompt);
								simpleDialog
										.setDialogListenerAdapter(delViewDialogLstnAdp);
								simpleDialog.show();
							}
						});
				sampleView.setViewTitle(i + 1);
				sampleView.addView();
				sampleViewList.add(sampleView);
				shopInfoIntf = sampleView;
			}
		}
		return shopInfoIntf;
	}

	private class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {

		}

		@Override
		public void onGetPermissionState(int iError) {
			// Code 300 is treated as a key authorization failure and reported with a long toast.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.baidu_key_error), Toast.LENGTH_LONG)
						.show();
			}

		}

	}

	/**
	 * Location results overwrite the coordinates held in shopInfo; shopInfo is set before initAddr
	 * starts the client.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				showToast(R.string.get_location_error, mContext);
			} else {
				String strLog = String.format("您当前的位置:\r\n经度:%f\t纬度:%f",
						location.getLongitude(), location.getLatitude());
				Log.i(TAG, strLog);
				// A fix that reports altitude is recorded as locate way "1", any other fix as "2".
				if (location.hasAltitude()) {// GPS
					shopInfo.setLocateWay("1");
				} else {// 非GPS
					shopInfo.setLocateWay("2");
				}
				// The fix is also written to global fields in Constants, so other screens can read
				// the last position.
				Constants.CURRENT_LAT = location.getLatitude();
				Constants.CURRENT_LON = location.getLongitude();
				shopInfo.setLongitude(location.getLongitude());
				shopInfo.setLatitude(location.getLatitude());
				if (StringUtil.isEmpty(shopInfo.getShopAddress())) {// 地址
					// The address is filled in only when the record has none; coordinates become
					// integer microdegrees, so 31.2304167 becomes 31230416 after truncation.
					GeoPoint pt = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					mksearch.reverseGeocode(pt);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 界面xml回调函数
	 */
	private OnClickListener imgBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before every action, including ones that open dialogs or
			// leave the screen.
			hideSoftInput();
			Intent intent = null;
			switch (v.getId()) {
			case R.id.back_btn:
				// 提示用户是否需要保存
				simpleDialog.clearParams();
				// Leaving asks for confirmation; the positive button in finishDialogLstnAdp closes
				// without saving.
				simpleDialog
						.setMessage(R.string.fmcg_shopinfo_cancel_prompt);
				simpleDialog.setDialogListenerAdapter(finishDialogLstnAdp);
				simpleDialog.show();

				break;
			case R.id.attendance_btn: {
				// verifyData shows its own toast and returns null on the first failing field;
				// otherwise it returns the same object as the shopInfo field, which this local
				// name shadows.
				if (shopInfoTask != null && shopInfoTask.isRunning())
					return;
				ShopInfoCheck shopInfo = verifyData();
				if (shopInfo != null) {
					shopInfoTask = new SubmitShopInfoTask();
					shopInfoTask.execute();
				}
				break;
			}
			case R.id.fmcg_shopinfo_map_laybtn:// 定位路径
				// The map screen needs a network connection, so without one this action stops
				// after a toast.
				if (!HttpUtil.isNetWorkConnected(mContext)) {
					showToast(getResources().getString(
							R.string.offline_login_prompt_content), mContext);
					break;
				}
				// 打开地图查看影像图,Intent就是我们要发送的内容
				intent = new Intent(mContext, CheckInShowLocationActivity.class);
				// Coordinates are sent as microdegree doubles, not truncated to int as in the
				// GeoPoint calls.
				intent.putExtra("interest_lat",
						shopInfo.getLatitude() * 1E6);
				intent.putExtra("interest_lon",
						shopInfo.getLongitude() * 1E6);
				intent.putExtra("interest_name", shopInfo.getShopName());
				// The address currently typed is copied into shopInfo first so the map screen
				// shows the edited text.
				shopInfo.setShopAddress(addressText.getText().toString());
				intent.putExtra("interest_address", shopInfo.getShopAddress());
				startActivity(intent);
				break;
			case R.id.fmcg_addshop_clickphoto_contlay: // 查看门店照片
			case R.id.fmcg_addshop_clickphoto_imgbtn:
				// An empty photo path means there is nothing to show, so no popup opens.
				if (StringUtil.isEmpty(shopInfo.getPhotoPath())) {
					showToast(R.string.fmcg_shopinfo_nophoto_prompt, mContext);
					return;
				}
				showPhoto(v);
				break;
			case R.id.fmcg_addshop_address_imgbtn: // 点击地图
				// Setting the flag lets initAddr start services even when the record already has
				// coordinates.
				initAddr = true;
				initAddr(shopInfo);
				GeoPoint pt = new GeoPoint(
						(int) (shopInfo.getLatitude() * 1E6),
						(int) (shopInfo.getLongitude() * 1E6));
				// The reverse geocode uses the stored coordinates; its result replaces the address
				// text in mySearchListener.
				mksearch.reverseGeocode(pt);
				break;
			case R.id.fmcg_shopinfo_guide_imgbtn: // 增加导购
				addShopInfoView(guideViewList, guideContainLay, guideBtnLay,
						VIEW_TYPE_GUIDE);
				break;
			case R.id.fmcg_shopinfo_sample_imgbtn: // 增加销售点信息
				addShopInfoView(sampleViewList, sampleContainLay, sampleBtnLay,
						VIEW_TYPE_SAMPLE);
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener selectLayListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// selecType is cleared first and set to 1 or 2 only when a picker actually opens, so
			// dialogLstnAdp never applies a choice to the wrong list.
			selecType = 0;
			hideSoftInput();
			switch (v.getId()) {
			case R.id.fmcg_shopinfo_shoptype_select: // 门店类型选择
				if (shopTypes[0] != null) {
					selecType = 1;
					simpleDialog.clearParams();
					simpleDialog.setTitle(R.string.fmcg_check_shoptype_label);
					// The dialog lists display names and pre-selects the current index; -1 selects
					// nothing.
					simpleDialog.setSingleChoiceItems(shopTypes[0],
							currTypeItem);
					simpleDialog.setDialogListenerAdapter(dialogLstnAdp);
					simpleDialog.show();
				} else
					showToast(R.string.fmcg_shopinfo_noselect_prompt, mContext);
				break;
			case R.id.fmcg_shopinfo_level_select: // 门店级别选择
				if (shopLevels[0] != null) {
					selecType = 2;
					simpleDialog.clearParams();
					simpleDialog.setTitle(R.string.fmcg_shopinfo_level_label);
					simpleDialog
							.setSingleChoiceItems(shopLevels[0], currLevelItem);
					simpleDialog.setDialogListenerAdapter(dialogLstnAdp);
					simpleDialog.show();
				} else
					showToast(R.string.fmcg_shopinfo_noselect_prompt, mContext);
				break;
			default:
				showToast(R.string.fmcg_shopinfo_noselect_prompt, mContext);
				break;
			}
		}
	};

	private SimpleAlertDialog.DialogListenerAdapter finishDialogLstnAdp = new SimpleAlertDialog.DialogListenerAdapter() {
		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			hideSoftInput();
			finish();
		}

	};

	/**
	 * Holds the last tapped item until the OK button applies it to the picker that is open.
	 */
	private SimpleAlertDialog.DialogListenerAdapter dialogLstnAdp = new SimpleAlertDialog.DialogListenerAdapter() {
		private int mWhich = -1;
		// The list (selecType value) that mWhich was clicked in.
		private int mWhichType = 0;

		// Records the tapped position together with the picker it came from.
		public void onItemClick(DialogInterface dialog, int which) {
			mWhichType = selecType;
			switch (selecType) {
			case 1: // 门店类型
				mWhich = which;
				break;
			case 2: // 门店级别
				mWhich = which;
				break;
			default:
				break;
			}
		}

		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			// The list check blocks a stale tap: tap item 2 in the type list, cancel, open the
			// level list and press OK without tapping, and mWhichType 1 differs from selecType 2,
			// so the level is unchanged.
			if (mWhich > -1 && mWhichType == selecType) {
				switch (selecType) {
				case 1: // 门店类型
					currTypeItem = mWhich;
					break;
				case 2: // 门店级别
					currLevelItem = mWhich;
					break;
				default:
					break;
				}
			}
			// The pending tap is discarded after OK, whether or not it was applied.
			mWhich = -1;

			// Redraws only the label for the picker in selecType.
			refreshUI();
		}
	};
	/**
	 * 删除模块弹出窗口监听器
	 */
	private SimpleAlertDialog.DialogListenerAdapter delViewDialogLstnAdp = new SimpleAlertDialog.DialogListenerAdapter() {
		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			switch (mViewType) {
			case VIEW_TYPE_GUIDE:
				if (currGuideView != null) {
					int i = 0;
					// The deleted row is cleared and moved to the end so rows in use stay first.
					// For [A, B, C] deleting A gives [B, C, A], titled 1 and 2 until the loop
					// stops at A; if index 0 is already deleted, no rows remain and the container
					// is hidden.
					currGuideView.clearView();
					guideViewList.remove(currGuideView);
					guideViewList.add(currGuideView);
					for (i = 0; i < guideViewList.size(); i++) {
						if (guideViewList.get(i).isRemoved()) {
							if (i == 0) {
								guideContainLay.setVisibility(View.GONE);
							}
							break;
						} else {
							guideViewList.get(i).setViewTitle(i + 1);
						}
					}
					// The add button area is shown again after any delete.
					guideBtnLay.setVisibility(View.VISIBLE);
					currGuideView = null;
				}
				break;
			case VIEW_TYPE_SAMPLE:
				if (currSampleView != null) {
					int i = 0;
					currSampleView.clearView();
					sampleViewList.remove(currSampleView);
					sampleViewList.add(currSampleView);
					for (i = 0; i < sampleViewList.size(); i++) {
						if (sampleViewList.get(i).isRemoved()) {
							if (i == 0) {
								sampleContainLay.setVisibility(View.GONE);
							}
							break;
						} else
							sampleViewList.get(i).setViewTitle(i + 1);
					}
					sampleBtnLay.setVisibility(View.VISIBLE);
					currSampleView = null;
				}
				break;
			default:
				break;
			}
		}

		// Cancelling drops the pending row so a later confirm cannot act on it.
		public void onNegativeBtnClick(DialogInterface dialog, int which) {
			currGuideView = null;
			currSampleView = null;
		}
	};

	/**
	 * Scans the code row choices[1] and returns the first matching column, or -1 for no match or a
	 * null code or table.
	 */
	private int findChioceIndex(String choiceCode, String[][] choices) {
		int index = -1;
		if (choices == null || choiceCode == null)
			return index;
		int i = 0;
		for (i = 0; i < choices[1].length; i++) {
			if (choiceCode.equals(choices[1][i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/*
	 * 刷新UI
	 */
	private void refreshUI(int select, String choiceCode) {
		// Sets selecType as a side effect before looking up the index; any exception here is
		// caught and ignored, leaving the labels as they were.
		try {
			selecType = select;
			switch (selecType) {
			case 1: // 门店类型
				currTypeItem = findChioceIndex(choiceCode, shopTypes);
				break;
			case 2: // 门店级别
				currLevelItem = findChioceIndex(choiceCode, shopLevels);
				break;
			default:
				break;
			}
			refreshUI();
		} catch (Exception e) {
		}
	}

	/*
	 * 刷新UI
	 */
	private void refreshUI() {
		switch (selecType) {
		case 1: // 门店类型
			// The index is checked against the display row's length before use; otherwise the
			// label is cleared.
			if (shopTypes != null && currTypeItem != -1
					&& currTypeItem < shopTypes[0].length)
				shopTypeText.setText(shopTypes[0][currTypeItem]);
			else
				shopTypeText.setText("");
			break;
		case 2: // 门店级别
			if (shopLevels != null && currLevelItem != -1
					&& currLevelItem < shopLevels[0].length)
				shopLevelText.setText(shopLevels[0][currLevelItem]);
			else
				shopLevelText.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Fields are checked in a fixed order and each valid value is written into shopInfo before the
	 * next check, so a failure returns null after a toast and a focus move while earlier fields
	 * are already updated. From the prompts used, verifyIndex 1 means empty, 2 too long and 3 an
	 * illegal format.
	 */
	private ShopInfoCheck verifyData() {
		String value = "";
		ShopInfoCheck check = null;
		// The type label is checked only for emptiness; the limit of 0 is passed but only index 1
		// is handled.
		FormVerifyUtil.VerifyResult rl = FormVerifyUtil.verifyOutSize(shopTypeText.getText()
				.toString(), 0);
		if (rl.verifyIndex == 1) {
			String str = getResources().getString(R.string.fmcg_shopinfo_type_label);
			str += getResources().getString(
					R.string.fmcg_shopinfo_noempty_prompt);
			showToast(str, mContext);
			return check;
		}

		value = addressText.getText().toString();
		rl = FormVerifyUtil.verifyOutSize(value, 128);
		if (rl.verifyIndex == 1) {
			String str = getResources().getString(R.string.fmcg_shopinfo_address_title);
			str += getResources().getString(
					R.string.fmcg_shopinfo_noempty_prompt);
			showToast(str, mContext);
			addressText.requestFocus();
			return check;
		} else if (rl.verifyIndex == 2) {
			String str = getResources().getString(R.string.fmcg_shopinfo_address_title);
			str += getResources().getString(
					R.string.fmcg_shopinfo_outsize_prompt128);
			showToast(str, mContext);
			addressText.requestFocus();
			return check;
		} else {
			shopInfo.setShopAddress(value);
		}

		value = nameText.getText().toString();
		rl = FormVerifyUtil.verifyOutSize(value, 64);
		if (rl.verifyIndex == 1) {
			String str = getResources().getString(R.string.fmcg_shopinfo_pname_label);
			str += getResources().getString(
					R.string.fmcg_shopinfo_noempty_prompt);
			showToast(str, mContext);
			nameText.requestFocus();
			return check;
		} else if (rl.verifyIndex == 2) {
			String str = getResources().getString(R.string.fmcg_shopinfo_pname_label);
			str += getResources().getString(
					R.string.fmcg_shopinfo_outsize_prompt128);
			showToast(str, mContext);
			nameText.requestFocus();
			return check;
		} else {
			shopInfo.setLinkManName(value);
		}

		value = postText.getText().toString();
		rl = FormVerifyUtil.verifyOutSize(value, 64);
		if (rl.verifyIndex == 1) {
			String str = getResources().getString(R.string.fmcg_shopinfo_post_label);
			str += getResources().getString(
					R.string.fmcg_shopinfo_noempty_prompt);
			showToast(str, mContext);
			postText.requestFocus();
			return check;
		} else if (rl.verifyIndex == 2) {
			String str = getResources().getString(R.string.fmcg_shopinfo_post_label);
			str += getResources().getString(
					R.string.fmcg_shopinfo_outsize_prompt64);
			showToast(str, mContext);
			postText.requestFocus();
			return check;
		} else {
			shopInfo.setLinkManPosition(value);
		}

		// Mobile is required; the verifier's newContent is stored instead of the raw text.
		rl = FormVerifyUtil.verifyTelephone(mobileText.getText().toString());
		if (rl.verifyIndex == 1) {
			String str = getResources().getString(R.string.fmcg_shopinfo_mobile_label);
			str += getResources().getString(
					R.string.fmcg_shopinfo_noempty_prompt);
			showToast(str, mContext);
			mobileText.requestFocus();
			return check;
		} else if (rl.verifyIndex == 2) {
			showToast(R.string.fmcg_shopinfo_outsize_prompt7, mContext);
			mobileText.requestFocus();
			return check;
		} else if (rl.verifyIndex == 3) {
			showToast(R.string.fmcg_shopinfo_illegal_prompt, mContext);
			mobileText.requestFocus();
			return check;
		} else {
			shopInfo.setMobileNum(rl.newContent);
		}

		// Telephone is optional: an empty result falls through to the else branch and newContent
		// is stored.
		rl = FormVerifyUtil.verifyTelephone(telephoneText.getText().toString());
		if (rl.verifyIndex == 2) {
			showToast(R.string.fmcg_shopinfo_outsize_prompt7, mContext);
			telephoneText.requestFocus();
			return check;
		} else if (rl.verifyIndex == 3) {
			showToast(R.string.fmcg_shopinfo_illegal_prompt, mContext);
			telephoneText.requestFocus();
			return check;
		} else {
			shopInfo.setTelephoneNum(rl.newContent);
		}

		value = emailText.getText().toString();
		// Email and fax are optional; only too-long and illegal results stop the save.
		rl = FormVerifyUtil.verifyEMail(value, 64);
		if (rl.verifyIndex == 2) {
			String str = getResources().getString(R.string.fmcg_shopinfo_email_label);
			str += getResources().getString(
					R.string.fmcg_shopinfo_outsize_prompt64);
			showToast(str, mContext);
			emailText.requestFocus();
			return check;
		} else if (rl.verifyIndex == 3) {
			showToast(R.string.fmcg_shopinfo_emailille_prompt, mContext);
			emailText.requestFocus();
			return check;
		} else {
			shopInfo.setEmail(value);
		}

		value = faxText.getText().toString();
		rl = FormVerifyUtil.verifyFaxnum(value, 32);
		if (rl.verifyIndex == 2) {
			String str = getResources().getString(R.string.fmcg_shopinfo_fax_label);
			str += getResources().getString(
					R.string.fmcg_shopinfo_outsize_prompt32);
			showToast(str, mContext);
			faxText.requestFocus();
			return check;
		} else if (rl.verifyIndex == 3) {
			showToast(R.string.fmcg_shopinfo_faxillegal_prompt, mContext);
			faxText.requestFocus();
			return check;
		} else {
			shopInfo.setFax(value);
		}

		// The selected columns are turned back into codes through row 1 of the tables; with no
		// selection the stored code is kept.
		if (currTypeItem >= 0)
			shopInfo.setShopType(shopTypes[1][currTypeItem]);
		if (currLevelItem >= 0)
			shopInfo.setShoplevel(shopLevels[1][currLevelItem]);

		int i;

		// 添加导购信息
		List<GuideInfo> guideInfoList = new ArrayList<GuideInfo>(
				NEW_MAX_VIEW + 1);
		// Only rows in use are collected, up to the first deleted one; a row whose own verifyData
		// returns null aborts the whole save.
		for (i = 0; i < guideViewList.size(); i++) {
			if (guideViewList.get(i).isRemoved())
				break;
			String[] values = guideViewList.get(i).verifyData();
			if (values == null)
				return check;
			GuideInfo info = new GuideInfo();
			info.setGuideName(values[0]);
			info.setGuideMobile(values[1]);
			info.setGuideProdType(values[2]);
			guideInfoList.add(info);
		}
		shopInfo.setGuideInfoList(guideInfoList);
		// 添加销售点布局
		List<SampleInfo> sampleInfoList = new ArrayList<SampleInfo>();
		// Sample rows are collected the same way, and the list replaces the one in shopInfo.
		for (i = 0; i < sampleViewList.size(); i++) {
			if (sampleViewList.get(i).isRemoved())
				break;
			String[] values = sampleViewList.get(i).verifyData();
			if (values == null)
				return check;
			SampleInfo info = new SampleInfo();
			info.setSampleProdType(values[0]);
			info.setSampleMycompsum(values[1]);
			info.setSampleOthercompsum(values[2]);
			sampleInfoList.add(info);

		}
		shopInfo.setSampleInfoList(sampleInfoList);

		return shopInfo;
	}

	/**
	 * 百度地图搜素引擎回调接口
	 */
	private MKSearchListener mySearchListener = new MKSearchListener() {

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int iError) {// 得到兴趣点数据
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int iError) {// 得到驾车数据
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int iError) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int iError) {// 得到经纬度地址
			// Any non-zero error shows a location failure toast; on success the reverse-geocoded
			// address replaces the address field.
			if (iError != 0) {
				showToast(R.string.get_location_error, mContext);
			} else {
				if (res != null)
					addressText.setText(res.strAddr);
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult res, int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 提示客户是否确认保存
			simpleDialog.clearParams();
			// The hardware back key gets the same confirmation as the title bar back button, and
			// returning true stops the default finish.
			simpleDialog.setDialogListenerAdapter(finishDialogLstnAdp);
			simpleDialog.setMessage(R.string.fmcg_shopinfo_cancel_prompt);
			simpleDialog.show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交门店信息
	 * 
	 */
	protected class SubmitShopInfoTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (shopInfo == null)
				return false;
			// The check time and checker are set only at submit time, just before the manager
			// stores the record.
			shopInfo.setCheckTime(DateUtil.getDateTime());
			shopInfo.setCheckPerson(String.valueOf(mEngine.getUser()
					.getVasUserId()));
			// The manager's boolean decides which toast onPostExecute shows.
			return shopInfoMge.storeShopInfoCheck(shopInfo);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeLoading();
			if (!result) {
				showToast(R.string.fmcg_shopinfo_checkfail_prompt, mContext);
			} else {
				showToast(R.string.fmcg_shopinfo_checksucc_prompt, mContext);
				// On success the check id is put into the launching intent and returned with
				// RESULT_OK, so the caller can read it back under the same key it passed in.
				Intent intent = CheckShopInfoActivity.this.getIntent();
				intent.putExtra("param_customercheck_id",
						shopInfo.getShopCheckId());// 客户信息核实ID
				CheckShopInfoActivity.this.setResult(RESULT_OK, intent);
				hideSoftInput();
				finish();
			}
		}

		/**
		 * Used by the save button to ignore taps while a submit is in progress.
		 */
		public boolean isRunning() {
			return getStatus() == Status.RUNNING;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location and map services started by initAddr are stopped here, and both bitmaps are
		// recycled unless already recycled.
		if (mLocClient != null)
			mLocClient.stop();
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		if (smallBitmap != null && !smallBitmap.isRecycled())
			smallBitmap.recycle();
		if (bigBitmap != null && !bigBitmap.isRecycled())
			bigBitmap.recycle();
	}

}
