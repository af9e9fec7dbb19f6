package com.talrolia.ezgc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;

/**
 * Bound service that readies a recorded voice message for sending. The clip is sent in the
 * format it was recorded in (AMR, which the app also plays back), so readying means waiting until
 * the recorder has finished writing the file, telling the progress, and handing on its path.
 * The listener is called on the main thread.
 */
public class Converter extends Service {

	/** How long the file must stay the same size to count as finished, in ms. */
	private static final long STEADY_MS = 300;
	private static final long WAIT_LIMIT_MS = 10000;

	public interface ConvertListener {
		void onStart();

		void onProgress(int percent);

		void onComplete(String filePath);
	}

	public class LocalBinder extends Binder {
		public Converter getService() {
			return Converter.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile ConvertListener mListener;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setConvertStatusListener(ConvertListener listener) {
		mListener = listener;
	}

	/**
	 * Readies the clip at path; sampleRate and bitRate are the ones it was asked for, and the
	 * recorder's own are kept.
	 */
	public void startConverting(Context context, final String path, int sampleRate, int bitRate) {
		post(-1, null);
		new Thread() {
			@Override
			public void run() {
				File file = new File(path);
				long start = System.currentTimeMillis();
				long lastLength = -1;
				long steadySince = start;
				while (System.currentTimeMillis() - start < WAIT_LIMIT_MS) {
					long length = file.length();
					if (length != lastLength) {
						lastLength = length;
						steadySince = System.currentTimeMillis();
					} else if (length > 0 && System.currentTimeMillis() - steadySince >= STEADY_MS) {
						break;
					}
					post((int) Math.min(99, (System.currentTimeMillis() - start) * 100 / WAIT_LIMIT_MS), null);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						break;
					}
				}
				post(100, null);
				post(-2, path);
			}
		}.start();
	}

	/** -1 start, -2 complete, else progress. */
	private void post(final int percent, final String path) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ConvertListener listener = mListener;
				if (listener == null) {
					return;
				}
				if (percent == -1) {
					listener.onStart();
				} else if (percent == -2) {
					listener.onComplete(path);
				} else {
					listener.onProgress(percent);
				}
			}
		});
	}
}
