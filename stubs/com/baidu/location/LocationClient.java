/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real SDK: a plain local
 * replacement with only the members this project calls. The position comes from the system
 * property baidu.location = "latitude,longitude[,radius]" (default 31.230416,121.473701,30).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the set position to its listeners on the main thread after start(), again every
 * scanSpan ms when the option asks for it, until stop().
 */
public class LocationClient {

	public static final String PROPERTY = "baidu.location";
	private static final String DEFAULT = "31.230416,121.473701,30";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = read();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation read() {
		String[] v = System.getProperty(PROPERTY, DEFAULT).split(",");
		float radius = v.length > 2 ? Float.parseFloat(v[2].trim()) : 30f;
		return new BDLocation(Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()), radius,
				option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
	}
}
