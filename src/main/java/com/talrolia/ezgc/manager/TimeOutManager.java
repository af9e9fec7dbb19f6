/*
 * Counts seconds on a Timer and, when the count reaches a limit, sends an ordered broadcast with a
 * timeout extra, then stops. The handler runs on the thread that created the manager.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimeOutManager extends BaseManager {
	public static final String TIMEROUT = "timeout";
	Timer timer;
	int tc = 0;
	private Context mContext;
	public TimeOutManager(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * setTimeOut restarts the countdown: setTimeOut(30) fires about 30 seconds later, the first
	 * tick coming after one second.
	 */
	public void setTimeOut(final int maxTime) {
		new Thread() {
			public void run() {
				synchronized (TimeOutManager.this) {
					cancelTimer();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							tc++;
							if (tc == maxTime) {
								handler.sendEmptyMessage(0);

							}
						}
					}, 1000, 1000);
				}
				super.run();
			}
		}.start();

	}

	public synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			tc = 0;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setAction("com.talrolia.silktalk.GROUP_NOTICE");
			intent.putExtra(TIMEROUT, TIMEROUT);
			mContext.sendOrderedBroadcast(intent, null);
			cancelTimer();
			handler.removeMessages(0);
		};
	};
};
