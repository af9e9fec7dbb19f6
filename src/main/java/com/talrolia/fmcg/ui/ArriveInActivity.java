/*
 * Runs a sign-in screen in one of two modes, chosen by the record id passed in the starting
 * intent. When the id is positive, it reloads a saved sign-in from the local database and shows
 * the stored time, photo thumbnail and map marker. Otherwise it starts live location and lets the
 * user take a camera photo. Submitting then runs ImgUploadTask, which uploads the shared bitmap,
 * and on success chains into SignInTask, which posts the record and returns its id and time to the
 * caller through setResult. The location listener, the bitmap field and the global current
 * coordinates are shared state across these steps.
 */
package com.talrolia.fmcg.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.BitmapManager;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.OverItemT;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.model.ArrivedInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * 签到
 */
public class ArriveInActivity extends BaseActivity {

	private static final String TAG = ArriveInActivity.class.getSimpleName();//LOG标示

	protected Context mContext;

	/**
	 * Holds the most recent dialog built by getProgressDialog, so closeProgressDialog can only
	 * close that latest one; building another overwrites the reference.
	 */
	protected ProgressDialog mProgressDialog; //滚动条对话框

	protected Dialog mLoadingDialog;//加载数据对话框　

	protected TalkEngine mEngine;

	protected FmcgEngine mFcmgEngine;

	private RelativeLayout lytBody;

	private RelativeLayout lytTime;

	private TextView tvName;

	private TextView tvTime;

	private TextView tvPhoto;

	//地图
	private MapView mMapView = null; 

	//实例化请求码
	private int ACTIVITY_IMAGE_CAPTURE = 0;

	//图片URI资源
	private Uri originalUri;

	//图片MIME类型
	private String MIME_TYPE_IMAGE = "image/jpeg";

	/**
	 * Kept so startDataSubmit can avoid starting a second submission while one runs, and so
	 * cancelTask and the back key can cancel it.
	 */
	private SignInTask signInTask;

	private ImgUploadTask mImgUploadTask;

	private ImageView loadPhotoImg;

	/**
	 * The record being built or shown; its record id decides the mode throughout the class, with a
	 * value above zero meaning an existing record in view-only mode.
	 */
	private ArrivedInfo mArrivedInfo;

	/**
	 * Created only in existing-record mode; showPhoto uses it and is reached only when the record
	 * id is positive.
	 */
	private BitmapManager mBitmapManager;

	/**
	 * The single decoded photo, shared by the thumbnail view and dataUpload; it is recycled before
	 * being replaced, after a successful sign-in, on a confirmed exit and in onDestroy.
	 */
	private Bitmap bm;

	//返回键
	private Button btnCancel;

	/**
	 * Hidden at start and made visible only in onActivityResult after a photo is taken, so the
	 * upload path cannot start without a bitmap in new-record mode.
	 */
	private Button btnComplete;

	//图片ID
	private String picUrl;

	private MKMapViewListener mMapListener = null;
	/**
	 * Receives location fixes from mLocClient; the client and overlay below are created only in
	 * new-record mode, so mLocClient stays null when a saved record is shown.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private MyLocationOverlay myLocationOverlay  = null; 
	private LocationData locData = null;

	//显示的窗口
	public PopupWindow mPopupwindow;

	//显示的view
	public View vPopupWindow; 

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				// The return button goes through the same exit confirmation as the hardware back
				// key.
				case R.id.sign_in_return:
					openOutDialog();
					break;
				case R.id.sign_in_complete:
					startImgUpload();
					break;
				case R.id.load_photo:
					// With a saved record, tapping the thumbnail opens the stored photo full
					// screen, or warns when there is none; with a new record, every tap launches
					// the camera again and the new shot replaces the old one.
					if(mArrivedInfo.getRecordId()>0){
						if(StringUtil.isEmpty(mArrivedInfo.getLocalPhotoPaths())){
							Toast.makeText(mContext, getResources().getString(R.string.fmcg_arrive_in_no_photo), Toast.LENGTH_LONG).show();
						}else{
							showPhoto(v);
						}
					}else {
						takePhoto();
					}
					break;
				default:
			}
		}
	};

	// 加载数据大对话框取消事件
	class LoadingDialogCancelListener implements DialogInterface.OnCancelListener {

		AsyncTask<?, ?, ?> task;

		/**
		 * When false, cancelling the dialog does nothing at all, neither dismissing it nor
		 * stopping the task.
		 */
		boolean isDismiss = true;

		LoadingDialogCancelListener(AsyncTask<?, ?, ?> task, boolean isDismiss) {
			this.task = task;
			this.isDismiss = isDismiss;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (isDismiss) {
				dialog.dismiss();
				// Only a task still running is cancelled; a finished or pending task is left
				// alone, and any exception from cancel is swallowed.
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					try {
						task.cancel(true);
					} catch (Exception e) {
					}
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Restores the camera output URI so that onActivityResult can still find the photo file if
		// the activity was recreated while the camera app was in front.
		if (savedInstanceState != null) {
			originalUri = savedInstanceState.getParcelable("original_uri");
		}
		// Must run before initView, because requestWindowFeature has to be called before
		// setContentView.
		setNoTitle();
		initData();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera target URI; without it a recreated activity would get RESULT_OK with a
		// null originalUri.
		outState.putParcelable("original_uri", originalUri);
	}

	/**
	 * 设置无标题
	 */
	private void setNoTitle(){
		// Keeps the screen on while the user waits for a location fix or an upload.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 数据初始化
	 */
	private void initData(){
		// Fills mArrivedInfo from intent extras and the logged-in user, loads saved fields from
		// the local database for an existing record, and ensures the shared map manager exists and
		// is started before initView builds the MapView.
		mEngine = TalkEngine.getInstance(mContext);
		mFcmgEngine = FmcgEngine.getInstance(mContext);
		long customerId = getIntent().getLongExtra("param_customer_id", 0);
		long planId = getIntent().getLongExtra("param_plan_id", 0);
		// A missing extra defaults to -1, which selects new-record mode everywhere the id is
		// tested.
		long recordId = getIntent().getLongExtra("param_record_id", -1);
		mArrivedInfo = new ArrivedInfo();
		mArrivedInfo.setPlanId(planId);
		mArrivedInfo.setCustomerId(customerId);
		mArrivedInfo.setSaveUserId(mEngine.getUser().getVasUserId());
		mArrivedInfo.setRecordId(recordId);
		if(recordId>0){
			mBitmapManager = new BitmapManager();
			FmcgDBUtils db = FmcgDBUtils.getInstance(mContext);
			// If the query returns null, the record keeps its id but has no coordinates, photo
			// path or time, so initMapApi will show empty time and place the marker at zero
			// coordinates.
			ArrivedInfo returnInfo = db.queryArriveIn(db.getWriteDataBase(), recordId);
			if(returnInfo!=null){
				mArrivedInfo.setLatitude(returnInfo.getLatitude());
				mArrivedInfo.setLongitude(returnInfo.getLongitude());
				mArrivedInfo.setLocalPhotoPaths(returnInfo.getLocalPhotoPaths());
				mArrivedInfo.setSaveTime(returnInfo.getSaveTime());
			}
		}
		//百度地图
		if(mEngine.getmBMapManager()==null){
			mEngine.setmBMapManager(new BMapManager(getApplication()));
			mEngine.getmBMapManager().init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());
		}
		// The map manager lives on the shared engine, so it is created and initialised only once,
		// but start is called each time this screen opens.
		mEngine.getmBMapManager().start();
	}

	/**
	 * 页面初始化
	 */
	private void initView(){
		setContentView(R.layout.fmcg_arrive);
		mMapView = (MapView)findViewById(R.id.bmapView);
		// The map stays hidden until it has a point to show, either from drawMapPoint or from the
		// first location fix.
		mMapView.setVisibility(View.INVISIBLE);
		lytBody = (RelativeLayout)findViewById(R.id.lyt_body);
		tvName = (TextView)findViewById(R.id.tv_from_name);
		tvName.setText(mEngine.getUser().getTrueName());
		lytTime = (RelativeLayout)findViewById(R.id.lyt_mention_time);
		tvPhoto = (TextView)findViewById(R.id.tv_status_photo);
		tvTime = (TextView)findViewById(R.id.tv_status_time);
		loadPhotoImg = (ImageView)findViewById(R.id.load_photo);
		loadPhotoImg.setOnClickListener(click);
		btnComplete = (Button)findViewById(R.id.sign_in_complete);
		btnComplete.setVisibility(View.GONE);
		btnComplete.setOnClickListener(click);
		btnComplete.setPadding(15, -5, 15, -5);
		btnCancel = (Button)findViewById(R.id.sign_in_return);
		btnCancel.setOnClickListener(click);

		mMapListener = new MKMapViewListener(){ 

			//地图移动完成回调函数 
			@Override 
			public void onMapMoveFinish() { 
			}          

			//地图Poi点击事件回调函数 
			@Override 
			public void onClickMapPoi(MapPoi mapPoiInfo) { 
				//在此处理Poi点击事件
				if (mapPoiInfo == null){
					return;
				}
				Toast.makeText(ArriveInActivity.this, mapPoiInfo.strText,Toast.LENGTH_SHORT).show(); 
			}

			//地图截图回调
			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			//地图完成带动画的操作（如 animationTo()）后，此回调被触发
			@Override 
			public void onMapAnimationFinish() { 
			}  
		}; 		
		// Must come after mMapListener is assigned, because initMapApi registers that listener
		// with the map view.
		initMapApi();
	}

	/**
	 * 初始化地图
	 */
	private void initMapApi(){
		// Sets a fixed zoom and disables clicks, long press and zoom controls, so the map only
		// displays the marker or the live location.
		mMapView.regMapViewListener(mEngine.getmBMapManager(), mMapListener);
		mMapView.setLongClickable(false);
		mMapView.getController().setZoom(17);
		mMapView.getController().enableClick(false); 
		mMapView.setBuiltInZoomControls(false);
		// View-only mode: shows the stored time and photo and draws the stored position; the else
		// branch starts live positioning instead.
		if(mArrivedInfo.getRecordId()>0){
			lytTime.setVisibility(View.VISIBLE);
			tvTime.setText(mArrivedInfo.getSaveTime());
			tvTime.setTextColor(getResources().getColor(R.color.black));
			tvPhoto.setText(getResources().getString(R.string.fmcg_arrive_in_photo_success));
			tvPhoto.setTextColor(getResources().getColor(R.color.black));
			if(StringUtil.isNotEmpty(mArrivedInfo.getLocalPhotoPaths())){
				try {
					ContentResolver cr = this.getContentResolver();
					// The photo is decoded in two passes; this first pass only reads the bounds
					// into opts so that calculateInSampleSize can pick a downscale factor for a
					// target width of 320.
					FileInputStream fis = (FileInputStream)cr.openInputStream(Uri.parse(mArrivedInfo.getLocalPhotoPaths()));
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fis, null, opts);
					opts.inSampleSize = calculateInSampleSize(opts, 320);
					opts.inJustDecodeBounds = false;
					fis.close();
					// The first decode consumed the stream, so it is opened again for the real
					// decode.
					fis = (FileInputStream)cr.openInputStream(Uri.parse(mArrivedInfo.getLocalPhotoPaths()));
					// Any earlier bitmap is recycled before bm is reassigned; a decode that runs
					// out of memory leaves the thumbnail empty rather than crashing.
					if (null != bm && !bm.isRecycled()) {
						bm.recycle();
					}
					try {
						bm = BitmapFactory.decodeStream(fis, null, opts);
						loadPhotoImg.setImageBitmap(bm);
					} catch (OutOfMemoryError oof) {
						oof.printStackTrace();
					} finally {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			drawMapPoint(mArrivedInfo.getLatitude(), mArrivedInfo.getLongitude());
		}else{
			// 添加定位图层  
			myLocationOverlay = new MyLocationOverlay(mMapView);  
			//设定定位数据
			locData = new LocationData();

			// The overlay starts with an empty LocationData; MyLocationListenner mutates this same
			// object on each fix and sets it again.
			myLocationOverlay.setData(locData);
			//添加定位图层
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			mLocClient = new LocationClient( this );  
			mLocClient.registerLocationListener( myListener );   
			LocationClientOption option = new LocationClientOption();  
			option.setOpenGps(true);         //打开gps  
			option.setCoorType("bd09ll");    //设置坐标类型  
			// Uses the bd09ll coordinate type with GPS enabled; fixes arrive asynchronously in
			// MyLocationListenner.onReceiveLocation.
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	/**
	 * 绘制地图上的坐标点
	 * @param lat
	 * @param lng
	 */
	private void drawMapPoint(double lat,double lng){
		try {
			// Removing all overlays first keeps exactly one marker on the map even if this is
			// called more than once.
			mMapView.getOverlays().clear();
			Drawable markerr = getResources().getDrawable(R.drawable.ico_location); 
			// Degrees are scaled by one million and truncated to int, so a latitude of 39.915
			// becomes 39915000; the same conversion is used for the map centre below.
			OverlayItem pointItem = getNewOverlayItem((int)(lat*1E6), (int)(lng*1E6), getResources().getString(R.string.fmcg_location_toast), markerr);
			OverItemT overlay = new OverItemT(markerr,this,pointItem); 
			//给View添加事件 
			mMapView.getOverlays().add(overlay); 
			GeoPoint geo = new GeoPoint((int)(lat*1E6), (int)(lng*1E6));
			mMapView.getController().setCenter(geo);
			mMapView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			System.out.println("drawMapPoint 出错！！");
			e.printStackTrace();
		}
	}
	/**
	 * 自定义图标在地图上显示
	 * @param y
	 * @param x
	 * @param title
	 * @param marker
	 * @return
	 */
	private OverlayItem getNewOverlayItem(int y, int x, String title,Drawable marker) { 
		// y carries the latitude and x the longitude, both in the scaled integer form built by
		// drawMapPoint; the title is used for both text fields of the item.
		GeoPoint p1 = new GeoPoint(y, x); 
		OverlayItem mOverlayItem=null; 
		mOverlayItem=new OverlayItem(p1, title, title); 
		mOverlayItem.setMarker(marker); 
		return mOverlayItem; 
	}

	/**
	 * 弹框打开
	 */
	private void openOutDialog() {
		// Asks for confirmation only when a new, unsubmitted photo exists; a saved record or a
		// screen with no photo closes at once.
		if (StringUtil.isNotEmpty(mArrivedInfo.getLocalPhotoPaths()) && mArrivedInfo.getRecordId()<=0) {
			new AlertDialog.Builder(mContext).setMessage(R.string.fmcg_quitedit)
			.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Recycles the photo on confirmed exit; onDestroy then recycles bm again.
					if (null != bm && !bm.isRecycled()) {
						bm.recycle();
					}
					dialog.dismiss();
					finish();
				}
			})
			.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} else {
			finish();
		}
	}

	/**
	 * 开启照相机
	 */
	private void takePhoto(){
		// 如果当前有SDcard
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 如果当前的空间已满
			if (DBUtils.isSDCardFull()) {
				// The camera is launched only when external storage is mounted and not full; each
				// case gets its own toast.
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
			} else { // 否则
				// The photo is written to a new file in the user directory named by the current
				// time in milliseconds, and its URI is kept in originalUri for onActivityResult.
				Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 存放照相的地址
				File path = new File(DBUtils.getUserDir());
				// 如果照片文件夹不存在
				if (!path.exists()) {
					// Creates the directory tree on first use so the camera has somewhere to write
					// the file.
					path.mkdirs();
				}

				// 照片文件的路径信息
				File tmpFile = new File(path, System.currentTimeMillis() + ".jpg");
				// 照片文件的URI信息
				originalUri = Uri.fromFile(tmpFile);

				// 把照片文件的路径信息发给照相机
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
				// 把请求码发给照相机
				startActivityForResult(mIntent, ACTIVITY_IMAGE_CAPTURE);
			}
		} else {
			Toast.makeText(mContext, R.string.sign_in_img_no_sdcard,
					Toast.LENGTH_LONG).show();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy(){
		// mLocClient exists only in new-record mode, so it is null-checked; the map view and
		// bitmap are released in every mode.
		if (mLocClient != null) mLocClient.stop();
		mMapView.destroy();
		if(bm!=null){
			bm.recycle();
			bm = null;
		}
		super.onDestroy();
	}  

	@Override
	protected void onPause(){
		super.onPause();
		mMapView.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume(){
		// mMapView is resumed before the superclass, mirroring onPause, where the superclass runs
		// first.
		mMapView.onResume();
		super.onResume();
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		preferences.openXML(Constants.markId, "config");
		RelativeLayout titleRl = (RelativeLayout)findViewById(R.id.lyt_head);
		TextView titleTv = (TextView)findViewById(R.id.sign_in_title);
		// Applies the header theme stored in preferences: 0 is the default style, 1 white and 2
		// blue; any other value leaves the layout's own styling.
		switch((int)preferences.getLong("setUI_id", Constants.SETUITYPEID)){
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);
			btnCancel.setBackgroundResource(R.drawable.fanhui_btn);
			btnCancel.setTextColor(getResources().getColor(R.color.white));
			titleTv.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1: //白色
			titleRl.setBackgroundResource(R.drawable.top_white);
			btnCancel.setBackgroundResource(R.drawable.fanhui_btn_white);
			btnCancel.setTextColor(getResources().getColor(R.color.black));
			titleTv.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2: //蓝色
			titleRl.setBackgroundResource(R.drawable.top_blue);
			btnCancel.setBackgroundResource(R.drawable.fanhui_btn_blue);
			btnCancel.setTextColor(getResources().getColor(R.color.white));
			titleTv.setTextColor(getResources().getColor(R.color.white));
			break;
		}  	
	}

	/**
	 * 上传图片
	 */
	private void startImgUpload() {
		// Upload needs a network, no upload already running, and a locate way set; the locate way
		// is set only by the location listener, so submission waits for the first location fix.
		if(!HttpUtil.isNetWorkConnected(mContext)) {
			showToast(R.string.network_disconnected, mContext);
		} else {
			if(!isRunning(mImgUploadTask)) {
				//判断位置
				if(StringUtil.isEmpty(mArrivedInfo.getLocateWay())){
					showToast(R.string.get_location_error, mContext);
				}else{
					// A new task is created for every attempt, since an AsyncTask instance can
					// execute only once.
					mImgUploadTask = new ImgUploadTask();
					mImgUploadTask.execute();
				}
			}
		}
	}

	//图片上传
	private boolean dataUpload(){
		// Runs on the background thread: converts bm to bytes, uploads them and records the
		// returned id as the server photo path. It returns true only when that id is non-null; any
		// exception is logged and yields false.
		boolean flag = false;
		try {
			byte[] data = ImageUtil.bitmap2Bytes2(bm);
			if(data!=null){
				picUrl = MediaPlayUtil.fileUpload(data, "a.jpg", mEngine.getUser().getCompanyModile(), mEngine.getUser().getUserName());
				// A null id counts as failure, and ImgUploadTask then shows the upload failure
				// toast instead of submitting.
				if(picUrl!=null){
					mArrivedInfo.setServerPhotoPaths(picUrl);
					flag = true;
				}
			}
		} catch (Exception e){
			Log.e(TAG, "upload image file is failure!",e);
		}
		return flag;
	}

	/* 
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back cancels a running submission, then goes through the same exit check as the return
		// button; returning true keeps the default back handling from also closing the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			cancelTask();
			openOutDialog();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	/**
	 * 开启线程 递交数据
	 */
	private void startDataSubmit(){
		// Guarded so repeated upload successes cannot start a second submission while one is in
		// flight.
		if (!isRunning(signInTask)) {
			signInTask = new SignInTask();
			signInTask.execute();
		}
	}

	/* 
	 * 监听返回值
	 */ 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed capture changes nothing; the request code is not inspected.
		if (resultCode == Activity.RESULT_OK) {
			//处理照片
			ContentResolver cr = this.getContentResolver();
			try {
				// The stream is opened first, so a missing photo file throws here and the old
				// bitmap stays on screen untouched.
				FileInputStream fis = (FileInputStream)cr.openInputStream(Uri.parse(originalUri.toString()));
				// The view is cleared before the old bitmap is recycled so it never draws a
				// recycled bitmap.
				if (null != bm && !bm.isRecycled()) {
					loadPhotoImg.setImageBitmap(null);
					bm.recycle();
				}
				try {
					// The image is loaded scaled to the 800 by 480 bounds passed here; this bitmap
					// is the one dataUpload later sends.
					bm = com.talrolia.camera.util.ImageUtil.getBigBitmap(mContext, Uri.parse(originalUri.toString()),  800, 480);
					loadPhotoImg.setImageBitmap(bm);
					tvPhoto.setText(getResources().getString(R.string.fmcg_arrive_in_photo_success));
					tvPhoto.setTextColor(getResources().getColor(R.color.black));
					btnComplete.setVisibility(View.VISIBLE);
					// Setting the local path is what makes openOutDialog ask for confirmation, and
					// the button made visible just above is the only way to submit.
					mArrivedInfo.setLocalPhotoPaths(originalUri.toString());
				} catch (OutOfMemoryError oof) {
					oof.printStackTrace();
				} finally {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//取得页面图片的大小
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth) {
		// Raw width of image
		final int width = options.outWidth;
		// Only the width is considered; for example an outWidth of 1280 with reqWidth 320 gives
		// round(4.0) = 4, a width of 480 gives round(1.5) = 2, and any width up to 320 keeps 1.
		int inSampleSize = 1;

		if (width > reqWidth) {
			inSampleSize = Math.round((float)width / (float)reqWidth);
		}
		return inSampleSize;
	}

	// boolean 线程名实例   是否运行中
	@Override
	public boolean isRunning(AsyncTask<?, ?, ?> asyncTask) {
		// 无网络时视为运行中
		if (!HttpUtil.isNetWorkConnected(mContext)) {
			// Without a network any task counts as running, so callers that test this before
			// starting a task also refuse to start offline.
			return true;
		}

		if (asyncTask != null
				&& asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			return true;
		}
		return false;
	}

	/*显示滚动加载框*/
	@Override
	public void showProgressDialog(int ResId, Context mContext, AsyncTask<?, ?, ?> asyncTask, boolean isCancel) {
		ProgressDialog dialog = getProgressDialog(ResId, mContext, asyncTask, isCancel);
		dialog.show();  
	}

	/*显示滚动加载框*/
	@Override
	public ProgressDialog getProgressDialog(int ResId, Context mContext, AsyncTask<?, ?, ?> asyncTask, boolean isCancel) {
		// Resolves the string resource and delegates to the String overload, which builds and
		// stores the dialog.
		return getProgressDialog(getString(ResId), mContext, asyncTask, isCancel);
	}

	/* 显示滚动加载框*/
	@Override
	public ProgressDialog getProgressDialog(String msg, Context mContext, AsyncTask<?, ?, ?> asyncTask, boolean isCancel) {
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		// The same flag makes the dialog cancelable and makes its cancel listener dismiss it and
		// stop the running task.
		dialog.setCancelable(isCancel);
		dialog.setOnCancelListener( new LoadingDialogCancelListener(asyncTask, isCancel));
		mProgressDialog = dialog;
		return mProgressDialog;
	}

	/* 关闭指定页面滚动加载框 */
	@Override
	public void closeProgressDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch(Exception e) {
		}
	}

	/**
	 * 显示历史轨迹中上传的图片
	 * @param v
	 */
	private void showPhoto(View v){
		// Inflates the full-screen popup into vPopupWindow first, because the lookups below read
		// from that view.
		showPopWindow(R.layout.popup_history_img,v);
		ImageView loadBigImg = (ImageView)vPopupWindow.findViewById(R.id.history_img);
		((ProgressBar)vPopupWindow.findViewById(R.id.history_progress)).setVisibility(View.GONE);
		// Loads the stored local photo path into the enlarged image; the popup's progress bar is
		// hidden beforehand.
		mBitmapManager.loadBitmap(mArrivedInfo.getLocalPhotoPaths(), loadBigImg);
	}

	// 该对象可以充当一个View对象的容器，并在该view上显示弹出窗口。   
	// @param ResId layout.xml
	@Override
	public void showPopWindow(int ResId,View v){
		//获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		//这里定义的是一个所以不用ViewGroup
		vPopupWindow  = inflater.inflate(  
				ResId, null, true);  
		vPopupWindow.setBackgroundColor(Color.parseColor("#b0000000"));
		// Tapping anywhere on the popup content closes it.
		vPopupWindow.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View view) { 
				closePopWindow();
			}  
		});     
		// The popup fills the screen and is focusable so it takes key events; it is centred over
		// the tapped view.
		mPopupwindow =  new PopupWindow(vPopupWindow,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());  
		//使其聚集 
		mPopupwindow.setFocusable(true);
		//设置弹出窗体动画效果 
		mPopupwindow.setAnimationStyle(android.R.style.Animation_Dialog);  
		//居中显示
		mPopupwindow.showAtLocation(v,   
				Gravity.CENTER, 0, 0);
	}

	//关闭显示图片
	@Override
	protected void closePopWindow() {
		// Safe to call when no popup has been created yet or it is already closed.
		if(mPopupwindow != null && mPopupwindow.isShowing()){
			mPopupwindow.dismiss();
		}
	}

	/*关闭页面加载对话框 */
	@Override
	public void closeLoadingDialog() {
		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Only the submission task is cancelled here; a running image upload is left alone, and the
	 * reference is cleared so a later submission can start.
	 */
	public void cancelTask() {
		if (signInTask != null && signInTask.getStatus() == AsyncTask.Status.RUNNING) {    	
			signInTask.cancel(true);
			signInTask = null;
		}
	}

	/**
	 * 图片上传
	 *
	 */
	private class ImgUploadTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Cleared in onCancelled so a cancelled upload never goes on to submit the sign-in.
		 */
		private boolean mNotInterrupt = true;

		@Override
		protected void onPreExecute() {
			// The dialog is cancelable, and cancelling it cancels this task through
			// LoadingDialogCancelListener.
			showProgressDialog(R.string.is_uploading, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return dataUpload();
		}

		@Override
		protected void onPostExecute( final Boolean result ) {
			closeProgressDialog();
			// Submission is chained here only after the photo upload succeeded, so the record
			// always carries the server photo path set in dataUpload.
			if(result && mNotInterrupt) {
				startDataSubmit();
			} else {
				Toast.makeText(mContext, R.string.sign_in_img_load_fail, Toast.LENGTH_LONG).show();
			}    	
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mNotInterrupt = false;
		}

	}

	/**
	 * 提交签到数据
	 *
	 */
	class SignInTask extends AsyncTask<Void, Void, ArrivedInfo>{

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.in_sign_in, mContext, this, true);
		}

		@Override
		protected ArrivedInfo doInBackground(Void... params) {
			// Coordinates come from the global values last written by the location listener, not
			// from the locData shown on the map.
			mArrivedInfo.setLatitude(Constants.CURRENT_LAT);
			mArrivedInfo.setLongitude(Constants.CURRENT_LON);
			mArrivedInfo.setSaveUserId(mEngine.getUser().getVasUserId());
			mArrivedInfo.setSynXunZhi("0");
			// Errors are reported through the returned object: null or a non-zero error type both
			// show the sign-in failure toast.
			return mFcmgEngine.doArriveIn(mArrivedInfo);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelTask();
		}

		@Override
		protected void onPostExecute(ArrivedInfo result) {
			closeProgressDialog();
			if (result!=null) {
				// An error type of 0 is the success case: the server's time, id and record id are
				// copied in and handed back to the caller before the screen closes.
				if(result.getErrType()==0) {
					// Releases the photo now that it has been uploaded and the screen is about to
					// close.
					if(null!=bm && !bm.isRecycled()) {
						bm.recycle();
					}
					mArrivedInfo.setSaveTime(result.getSaveTime());
					mArrivedInfo.setId(result.getId());
					mArrivedInfo.setRecordId(result.getRecordId());
					Intent intent = new Intent();
					// The caller receives the new record id and arrival time under the same extra
					// name that this screen reads its record id from.
					intent.putExtra("param_record_id", mArrivedInfo.getRecordId());
					intent.putExtra("param_record_arrive_time", mArrivedInfo.getSaveTime());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(mContext,  getResources().getString(R.string.sign_in_failed), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext,  getResources().getString(R.string.sign_in_failed), Toast.LENGTH_LONG).show();
			}

		}

	}


	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: 授权Key错误
			if (iError == 300) {
				// Only the one code named above is reported to the user; other permission codes
				// and all network state callbacks are ignored.
				Toast.makeText(ArriveInActivity.this.mContext, 
						ArriveInActivity.this.mContext.getResources().getString(R.string.baidu_key_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 实现实位回调监听
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes are used only in new-record mode, so a saved record's map marker is never
			// moved.
			if(mArrivedInfo.getRecordId()<=0){
				if (location == null){
					Toast.makeText(ArriveInActivity.this.mContext, 
							ArriveInActivity.this.getResources().getString(R.string.get_location_error),
							Toast.LENGTH_LONG).show();
					return;
				}
				// The longitude and latitude are only printed to standard output for tracing.
				String strLog = String.format("您当前的位置:\r\n经度:%f\t纬度:%f",
						location.getLongitude(), location.getLatitude());
				System.out.println(strLog);
				// The locate way becomes "1" when the fix includes an altitude and "2" otherwise;
				// any fix sets it, which is what lets startImgUpload proceed.
				if(location.hasAltitude()){ // *****如果有海拔高度****** 
					mArrivedInfo.setLocateWay("1");
				}else{ 
					mArrivedInfo.setLocateWay("2");
				}
				// These global values are what SignInTask sends; each new fix overwrites them, so
				// the last fix before submission wins.
				Constants.CURRENT_LAT = location.getLatitude();
				Constants.CURRENT_LON = location.getLongitude();
				// The same locData object given to the overlay in initMapApi is updated in place,
				// then set again and refreshed so the overlay redraws.
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius(); 
				locData.direction = location.getDerect();  
				//更新定位数据
				myLocationOverlay.setData(locData);  
				//更新图层数据执行刷新后生效
				mMapView.refresh();
				// Centres the map on the fix, scaled to integer form as in drawMapPoint, and shows
				// the map, which stays hidden until the first fix.
				mMapView.getController().setCenter(new GeoPoint((int)(locData.latitude* 1e6), (int)(locData.longitude *  1e6)));
				mMapView.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}
}
