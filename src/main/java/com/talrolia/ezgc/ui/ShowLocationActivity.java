/*
 * Shows a Baidu map in one of two modes. In the first, the map is centred on a single point of
 * interest marked with a pin. In the second, used when the intent's is_to_add_interest flag is
 * true, the map follows the device's own position. onCreate removes the title bar, reads the
 * intent, starts the shared BMapManager held by TalkEngine, builds the map and its overlays, and
 * then starts a LocationClient that reports every 3000 ms. Each fix updates the my-location
 * overlay and the static Constants.CURRENT_LAT and CURRENT_LON, and it recentres the map only in
 * add-interest mode. onResume styles the title bar from the setUI_id preference, and onDestroy
 * stops location updates before destroying the map.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.utils.OverItemT;
import com.talrolia.ezgc.utils.PreferencesUtil;

public class ShowLocationActivity extends BaseActivity {
	private static final String TAG = ShowLocationActivity.class.getSimpleName();
	protected Context mContext;
	protected TalkEngine mEngine;
	private MapView mMapView = null;
	private MKMapViewListener mMapListener = null;
	private boolean isToAddInterest;
	private MKPoiInfo curPoiInfo;

	private Button cancelBtn;

	// 加入自己定位相关
	LocationClient mLocClient;

	private MyLocationListenner myListener = new MyLocationListenner();

	MyLocationOverlay myLocationOverlay = null;  
	LocationData locData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// This call has to come before initView, because requestWindowFeature must be called
		// before setContentView.
		setNoTitle();
		// initData comes before initView, because initView needs curPoiInfo and the started map
		// manager in order to add the pin and register its listener.
		initData();
		initView();
		
		//请求定位
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll gives latitude and longitude in degrees; the listener multiplies them by 1e6 to
		// build GeoPoints.
		option.setCoorType("bd09ll");			//坐标类型
		// Asks for a new fix every 3000 ms, so in add-interest mode the map recentres that often.
		option.setScanSpan(3000);				//扫描时间
		option.disableCache(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 保持屏幕常亮并去掉标题栏
	 * 
	 */
	private void setNoTitle() {
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void initData() {
		mEngine = TalkEngine.getInstance(mContext);
		isToAddInterest = getIntent().getBooleanExtra(
				"is_to_add_interest", false);
		// In show mode the point comes from int extras already given in millionths of a degree, as
		// GeoPoint takes them. If the extras are missing, both coordinates default to -1.
		if (!isToAddInterest) {
			curPoiInfo = new MKPoiInfo();
			int lat = getIntent().getIntExtra("interest_lat", -1);
			int lon = getIntent().getIntExtra("interest_lon", -1);
			GeoPoint pt = new GeoPoint(lat, lon);
			String name = getIntent().getStringExtra("interest_name");
			curPoiInfo.name = name;
			curPoiInfo.pt = pt;
		}

		// The manager is created and initialised only once and then kept in TalkEngine for later
		// visits, but start is called on every onCreate.
		if (mEngine.getmBMapManager() == null) {
			mEngine.setmBMapManager(new BMapManager(getApplication()));
			mEngine.getmBMapManager().init("YOUR_BAIDU_MAP_KEY",
					new MyGeneralListener());
		}
		mEngine.getmBMapManager().start();
	}

	private void initView() {
		setContentView(R.layout.show_poi_location);
		mMapView = (MapView) findViewById(R.id.bmapView);
		initMapView();
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				if (mapPoiInfo != null) {
					String title = mapPoiInfo.strText;
					Toast.makeText(ShowLocationActivity.this, title,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onMapAnimationFinish() {
			}
		};
		mMapView.regMapViewListener(mEngine.getmBMapManager(), mMapListener);
		// Clears any existing overlays, so the map holds only the layers added below.
		mMapView.getOverlays().clear();
		
		if (!isToAddInterest) {	//地图显示标记
			Drawable inMark = getResources().getDrawable(R.drawable.ico_pin);
			OverlayItem poiItem = getNewOverlayItem(curPoiInfo.pt.getLatitudeE6(),
					curPoiInfo.pt.getLongitudeE6(), curPoiInfo.name, inMark);
			mMapView.getOverlays().add(new OverItemT(inMark, this, poiItem));
		}
		
		//加入定位图层
		myLocationOverlay = new MyLocationOverlay(mMapView);
		locData = new LocationData();
		// locData is the same object that the location listener later fills in and passes back
		// through setData.
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		
		mMapView.refresh();

		if (!isToAddInterest) {		//更改中点
			mMapView.getController().setCenter(curPoiInfo.pt);
		} else {
			// Scales degrees to millionths of a degree and truncates the result; for example,
			// 39.915 becomes 39915000. Before any fix arrives, this uses whatever values Constants
			// currently holds.
			GeoPoint pt = new GeoPoint((int) (Constants.CURRENT_LAT * 1e6),
					(int) (Constants.CURRENT_LON * 1e6));
			mMapView.getController().setCenter(pt);
		}
		cancelBtn = (Button) this.findViewById(R.id.sign_in_return);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLocationActivity.this.finish();
			}
		});
	}
	
	private void initMapView() {
		mMapView.setLongClickable(false);
		mMapView.getController().setZoom(16);
		// Long clicks and map clicks are turned off, leaving panning and the built-in zoom
		// controls.
		mMapView.getController().enableClick(false);
		mMapView.setBuiltInZoomControls(true);
	}

	/**
	 * The name is used as both the title and the snippet of the item.
	 */
	private OverlayItem getNewOverlayItem(int lat, int lon, String name,
			Drawable marker) {
		GeoPoint p1 = new GeoPoint(lat, lon);
		OverlayItem item = new OverlayItem(p1, name, name);
		item.setMarker(marker);
		return item;
	}

	@Override
	public void onDestroy() {
		// Location is stopped first, because the listener refreshes mMapView and must not reach it
		// after the view is destroyed.
		if (mLocClient != null) {
			mLocClient.stop();			//定位关闭
		}
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The MapView gets its own pause and resume calls, in step with the activity's lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext); 
		preferences.openXML(Constants.markId, "config"); 
		// The values 0, 1 and 2 select the top, top_white and top_blue title styles chosen in
		// SetUIActivity. Any other value leaves the layout's own background and text colors in
		// place.
		long backgroudID = preferences.getLong("setUI_id", Constants.SETUITYPEID); 
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.show_poi_head);
		TextView titleTv = (TextView) findViewById(R.id.sign_in_title);
		titleTv.setText(getResources().getString(R.string.show_location_title));
		switch ((int)backgroudID) {
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn);
			cancelBtn.setTextColor(getResources().getColor(R.color.white));
			titleTv.setTextColor(getResources().getColor(R.color.white));
			
			break;
		case 1:
			titleRl.setBackgroundResource(R.drawable.top_white);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			cancelBtn.setTextColor(getResources().getColor(R.color.black));
			titleTv.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			titleRl.setBackgroundResource(R.drawable.top_blue);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			cancelBtn.setTextColor(getResources().getColor(R.color.white));
			titleTv.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	/**
	 * Only permission error 300 is reported to the user; network state callbacks are ignored.
	 */
	private class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: 百度地图授权失败
			if (iError == 300) {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.baidu_key_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 百度定位
	 *
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is skipped, so the overlay keeps its last values.
			if (location == null)
				return;
			// The fix is also stored in static Constants fields, which initView reads to centre
			// the map in add-interest mode.
			Constants.CURRENT_LAT = location.getLatitude();
			Constants.CURRENT_LON = location.getLongitude();
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			// Only add-interest mode follows the user; in show mode the map stays where initView
			// centred it on the pin.
			if (isToAddInterest) {
				mMapView.getController().setCenter(new GeoPoint((int) (locData.latitude * 1e6),(int) (locData.longitude * 1e6)));
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
