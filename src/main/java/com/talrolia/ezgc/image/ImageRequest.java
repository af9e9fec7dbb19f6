/*
 * One request runs at most once: load submits a single task, and later calls return early. The
 * task posts a start notice, downloads and decodes the picture, runs the processor and stores the
 * result in the cache, then posts either a failure or the finished bitmap. cancel sets a volatile
 * flag that every posted callback checks on the main thread, so after cancel none of the start,
 * end or failure callbacks fire. The cancel callback itself runs straight away on the calling
 * thread.
 */
package com.talrolia.ezgc.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.talrolia.ezgc.BaseApplication;
import com.talrolia.ezgc.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * Loads one picture from its address on the application's executor: decodes it with the given
 * options, passes it through the processor, keeps it in the application's ImageCache under the
 * address and tells the callback, on the main thread, when it starts, fails, ends or is
 * cancelled.
 */
public class ImageRequest {

	/**
	 * Started, failed and ended arrive on the main thread through post; cancelled is called
	 * directly from cancel.
	 */
	public interface ImageRequestCallback {
		void onImageRequestStarted(ImageRequest request);

		void onImageRequestFailed(ImageRequest request, Throwable throwable);

		void onImageRequestEnded(ImageRequest request, Bitmap image);

		void onImageRequestCancelled(ImageRequest request);
	}

	/**
	 * The handler is bound to the main looper, so results reach the callback on the UI thread
	 * whichever executor thread produced them.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final String mUrl;
	private final ImageRequestCallback mCallback;
	private final ImageProcessor mProcessor;
	private final BitmapFactory.Options mOptions;
	private Future<?> mFuture;
	/**
	 * This is volatile because it is written by cancel and read by callbacks posted from the
	 * executor thread.
	 */
	private volatile boolean mCancelled;

	public ImageRequest(String url, ImageRequestCallback callback, ImageProcessor processor,
			BitmapFactory.Options options) {
		mUrl = url;
		mCallback = callback;
		mProcessor = processor;
		mOptions = options;
	}

	public void load(Context context) {
		// A second load does nothing, even after the first has finished or been cancelled.
		if (mFuture != null) {
			return;
		}
		final BaseApplication app = (BaseApplication) context.getApplicationContext();
		mFuture = app.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// This is posted rather than called here so it runs on the main thread; it is
				// queued before the download starts.
				post(new Runnable() {
					@Override
					public void run() {
						mCallback.onImageRequestStarted(ImageRequest.this);
					}
				});
				Throwable error = null;
				Bitmap bitmap = null;
				try {
					bitmap = fetch();
					// A non-200 reply, or a stream that does not decode, leaves the bitmap null,
					// and that becomes a failure here.
					if (bitmap == null) {
						error = new IOException("No picture at " + mUrl);
					} else {
						if (mProcessor != null) {
							bitmap = mProcessor.processImage(bitmap);
						}
						// The cache key is the address as given, not the one built by
						// Constants.server.
						app.getImageCache().put(mUrl, bitmap);
					}
				} catch (Exception e) {
					// Any exception from fetching, processing or caching is passed to the callback
					// as the failure.
					error = e;
				}
				// These are copied into final locals so the posted Runnable can capture them.
				final Throwable failure = error;
				final Bitmap image = bitmap;
				post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							mCallback.onImageRequestFailed(ImageRequest.this, failure);
						} else {
							mCallback.onImageRequestEnded(ImageRequest.this, image);
						}
					}
				});
			}
		});
	}

	/**
	 * Calling this again does nothing. If it is called before load, mFuture is null, but the flag
	 * still blocks every later posted callback.
	 */
	public void cancel() {
		if (!mCancelled) {
			mCancelled = true;
			if (mFuture != null) {
				// Passing false means a download already in progress is not interrupted; it runs
				// to the end, and only its posted callbacks are dropped.
				mFuture.cancel(false);
			}
			// This runs at once on the caller's thread, not through the handler.
			mCallback.onImageRequestCancelled(this);
		}
	}

	/**
	 * Returns null for any status other than 200, and also when BitmapFactory cannot decode the
	 * stream.
	 */
	private Bitmap fetch() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.server(mUrl)).openConnection();
		// Waits at most 5 seconds to connect and 20 seconds between reads; a timeout throws, and
		// load reports it as a failure.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		try {
			// Reading the response code makes the request, so connection errors surface here as an
			// IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, mOptions);
			} finally {
				in.close();
			}
		} finally {
			// This always runs, even when the status check returns early or decoding throws.
			conn.disconnect();
		}
	}

	/** Runs the callback on the main thread, unless the request was cancelled. */
	private void post(final Runnable runnable) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is read when the Runnable runs, not when it is posted, so a cancel that
				// comes after posting still stops it.
				if (!mCancelled) {
					runnable.run();
				}
			}
		});
	}
}
