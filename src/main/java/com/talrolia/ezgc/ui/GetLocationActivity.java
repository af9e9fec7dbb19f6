/*
 * Lets the user pick a place on a Baidu map and returns its address and coordinates to the calling
 * activity. onCreate prepares the window, makes sure the shared map manager exists, builds the map
 * with its markers, overlay and search object, and then starts repeated location fixes. Each fix
 * stores the device position in static fields of Constants and refreshes the location overlay. It
 * then converts the screen pixel under the centred person marker into a GeoPoint and
 * reverse-geocodes it, so the search listener can write the address into addressTv. The submit
 * button sends that address and the GeoPoint back through setResult.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.baidu.platform.comapi.map.Projection;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

/**
 * 用来获取当前定位
 */
public class GetLocationActivity extends BaseActivity {
	private final static String TAG = GetLocationActivity.class.getSimpleName();
	protected Context mContext;
	protected TalkEngine mEngine;

	private MapView mMapView = null;
	private MKMapViewListener mMapListener = null;
	/**
	 * Created in initView and used by each location callback, so it must exist before mLocClient
	 * starts delivering fixes.
	 */
	private MKSearch mksearch = null;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationOverlay myLocationOverlay = null;
	/**
	 * The same object is handed to myLocationOverlay and then updated in place on every fix before
	 * setData is called again.
	 */
	private LocationData locData = null;
	private Button submitBtn, cancelBtn;
	private TextView addressTv, titleTv;
	/**
	 * Stays null until the first fix arrives, so the submit button does nothing before then;
	 * afterwards it holds the map point under the person marker, not the raw fix.
	 */
	private GeoPoint getPoint = null;
	/**
	 * False until the first fix, so only that fix re-centres the map and later fixes leave the
	 * user's panning alone.
	 */
	private boolean isReLocation = false;

	private MKSearchListener mySearchListener = new MKSearchListener() {
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Any non-zero error code shows a toast and leaves the address text as it was.
			if (error != 0) {
				showToast(R.string.get_location_error, mContext);
			} else {
				if (res != null) {
					addressTv.setText(res.strAddr);
					System.out.println("当前位置：" + res.strAddr);
				} else {
					System.out.println("无法取得当前位置信息");
				}

			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must run before setContentView in initView, because Android rejects requestWindowFeature
		// once content has been set.
		setNoTitle();
		initData();
		// initView passes mEngine.getmBMapManager() to both the map listener and MKSearch.init, so
		// the manager must already exist.
		initView();// must be behind initData(),for initView() is base on
					// initData

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A non-zero scan span makes the client keep delivering fixes at this interval, and each
		// fix triggers a new reverse geocode.
		option.setScanSpan(3000);
		option.disableCache(true);// 禁止启用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	 private void setNoTitle() {
	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
	 }
	private void initData() {
		mEngine = TalkEngine.getInstance(mContext);
		// The manager lives in the TalkEngine singleton, so it is created and initialised only
		// once and reused by later launches; start() below still runs every time.
		if (mEngine.getmBMapManager() == null) {
			mEngine.setmBMapManager(new BMapManager(getApplication()));
			mEngine.getmBMapManager().init("YOUR_BAIDU_MAP_KEY",
					new MyGeneralListener());
		}
		mEngine.getmBMapManager().start();
	}

	private void initView() {
		setContentView(R.layout.get_location);
		mMapView = (MapView) findViewById(R.id.bmapView);
		submitBtn = (Button) findViewById(R.id.bt_submit);
		submitBtn.setOnClickListener(click);
		addressTv = (TextView) findViewById(R.id.location_address);
		addressTv.setText("正在定位请稍后...");
		cancelBtn = (Button) findViewById(R.id.sign_in_return);
		cancelBtn.setOnClickListener(click);
		titleTv = (TextView) findViewById(R.id.sign_in_title);
		titleTv.setText("定位");
		initMapView();

		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				// The address only shows a placeholder here; the text is refreshed when the next
				// fix arrives, because every fix reverse-geocodes the point now under the marker.
				addressTv.setText("正在定位请稍后...");
			}

			@Override
			public void onClickMapPoi(MapPoi poiInfo) {
				if (null != poiInfo) {
					String title = poiInfo.strText;
					Toast.makeText(GetLocationActivity.this, title,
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
		// 清除其他图层
		mMapView.getOverlays().clear();

		// 创建 百度地图 搜索 实例
		mksearch = new MKSearch();

		// 初始化MKSearch
		mksearch.init(mEngine.getmBMapManager(), mySearchListener);

		// Floating button that re-centres the map on the last fix stored in Constants; before any
		// fix it uses whatever values those fields already hold.
		ImageView currentLocation = new ImageView(mContext);
		currentLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Baidu GeoPoints take microdegrees, so 39.915 becomes 39915000 after the multiply
				// and int cast.
				mMapView.getController().setCenter(
						new GeoPoint((int) (Constants.CURRENT_LAT * 1e6),
								(int) (Constants.CURRENT_LON * 1e6)));
			}
		});
		currentLocation.setBackgroundResource(R.drawable.location_current);
		RelativeLayout.LayoutParams layParFocus = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is the value of RelativeLayout.TRUE, so the rule is switched on.
		layParFocus.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		MapView.LayoutParams mlFocus = new MapView.LayoutParams(layParFocus);
		// For example, on a 1280-pixel-high screen getRatio(300) is 384000 / 854 = 449 after
		// integer division, so the button sits 449 px above the bottom edge.
		mlFocus.x = Constants.SCREEN_WIDTH - 80;
		mlFocus.y = Constants.SCREEN_HEIGHT - getRatio(300);
		currentLocation.setLayoutParams(mlFocus);
		mMapView.addView(currentLocation);

		ImageView child = new ImageView(mContext);
		child.setBackgroundResource(R.drawable.location_person);
		RelativeLayout.LayoutParams layParPreson = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layParPreson.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		MapView.LayoutParams mlPerson = new MapView.LayoutParams(layParPreson);
		// These pixel offsets must stay equal to those passed to fromPixels in onReceiveLocation,
		// or the returned point will not be the spot the marker shows.
		mlPerson.x = Constants.SCREEN_WIDTH / 2 - 11;
		mlPerson.y = Constants.SCREEN_HEIGHT / 2 - getRatio(120);
		child.setLayoutParams(mlPerson);
		mMapView.addView(child);

		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);

		myLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		mMapView.refresh();
	}

	/**
	 * Long press and map clicks are turned off, so the only way to choose a place is to pan the
	 * map under the fixed marker.
	 */
	private void initMapView() {
		mMapView.setLongClickable(false);
		mMapView.getController().setZoom(15);
		mMapView.getController().enableClick(false);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sign_in_return:
				GetLocationActivity.this.finish();
				break;
			case R.id.bt_submit:
				if (getPoint != null) {
					String address = addressTv.getText().toString();
					// Microdegree integers are stored as double extras, so a caller divides by 1e6
					// to get degrees.
					double latitudeE6 = getPoint.getLatitudeE6();
					double longitudeE6 = getPoint.getLongitudeE6();
					Intent intent = new Intent();
					intent.putExtra("address", address);
					intent.putExtra("latitude", latitudeE6);
					intent.putExtra("longitude", longitudeE6);
					GetLocationActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		}
	};

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListenner implements BDLocationListener {
		/**
		 * A null location is ignored, so nothing below runs, and getPoint keeps its previous
		 * value.
		 */
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Static fields are shared with the re-centre button and with any other code that
			// reads Constants.
			Constants.CURRENT_LAT = location.getLatitude();
			Constants.CURRENT_LON = location.getLongitude();

			Projection projection = mMapView.getProjection();
			// Uses the current projection, so the result follows wherever the user has panned.
			// With a 1280-pixel height the y is 640 - getRatio(120) = 640 - 179 = 461.
			getPoint = projection.fromPixels(Constants.SCREEN_WIDTH / 2
					- 11, Constants.SCREEN_HEIGHT / 2 - getRatio(120));
			System.out.println("我的位置x1:" + Constants.CURRENT_LAT + " y1:"
					+ Constants.CURRENT_LON);
			System.out.println("屏幕位置x2:"
					+ StringUtil.dealIntegerToDouble(getPoint
							.getLatitudeE6())
					+ " y2:"
					+ StringUtil.dealIntegerToDouble(getPoint
							.getLongitudeE6()));

			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// 是否首次定位
			if (!isReLocation) {
				// 移动地图到定位点
				mMapView.getController()
						.setCenter(
								new GeoPoint(
										(int) (Constants.CURRENT_LAT * 1e6),
										(int) (Constants.CURRENT_LON * 1e6)));
				isReLocation = true;
			}
			// Reverse-geocodes the marker point rather than the device fix; the result arrives
			// later through mySearchListener.onGetAddrResult.
			mksearch.reverseGeocode(getPoint);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * The location client is stopped before the map is destroyed, so no further fix calls back
	 * into a destroyed MapView.
	 */
	public void onDestroy() {
		if (mLocClient != null)
			mLocClient.stop();
		if (mMapView != null)
			mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * The MapView lifecycle calls are forwarded here; onPause and onResume assume initView has
	 * already set mMapView.
	 */
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	protected void onResume() {
		mMapView.onResume();
		super.onResume();

		PreferencesUtil pUtil = PreferencesUtil.getInstance(mContext);
		pUtil.openXML(Constants.markId, "config");
		// The stored id is read as a long and cast to int for the switch; ids other than 0, 1 and
		// 2 leave the header as laid out in XML.
		long currentStyleId = pUtil.getLong("setUI_id", Constants.SETUITYPEID);
		int style = (int) currentStyleId;
		RelativeLayout headRl = (RelativeLayout) findViewById(R.id.show_poi_head);
		// This local hides the field titleTv but finds the same view by id.
		TextView titleTv = (TextView)findViewById(R.id.sign_in_title);
		switch (style) {
		case 0:
			headRl.setBackgroundResource(R.drawable.top);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn);
			cancelBtn.setTextColor(getResources().getColor(R.color.white));
			titleTv.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			headRl.setBackgroundResource(R.drawable.top_white);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			cancelBtn.setTextColor(getResources().getColor(R.color.black));
			titleTv.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			headRl.setBackgroundResource(R.drawable.top_blue);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			cancelBtn.setTextColor(getResources().getColor(R.color.white));
			titleTv.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	private class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: 授权Key错误
			if (iError == 300) {
				// Only error code 300 shows a toast; every other permission state is ignored.
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.baidu_key_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 
	 * @param height
	 *            基于屏幕高854的值
	 * @return 按当前屏幕高换算后的值
	 */
	private int getRatio(int height) {
		// Multiplying before dividing keeps precision under integer arithmetic; the result is
		// truncated toward zero.
		return (height * Constants.SCREEN_HEIGHT) / 854;
	}

}
