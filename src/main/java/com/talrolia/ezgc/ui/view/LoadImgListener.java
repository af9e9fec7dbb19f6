/*
 * On a click, downloads a message's picture on a new thread and reports each stage to an
 * ImageLoaderCallback. It reports start, percent progress, and then either the decoded bitmap or a
 * failure. Every callback is posted through the handler, so callbacks run on the handler's thread
 * and not on the download thread. A null msg makes the click do nothing.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.utils.AsyncImageLoader;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class LoadImgListener implements View.OnClickListener {

	Context mContext;
	RelativeLayout img;
	Message msg;
	AsyncImageLoader.ImageLoaderCallback callBack;
	private Handler handler;

	public LoadImgListener(Context mContext, RelativeLayout img,
			Message msg, AsyncImageLoader.ImageLoaderCallback callBack,
			Handler handler) {
		this.mContext = mContext;
		this.img = img;
		this.msg = msg;
		this.callBack = callBack;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {

		// 刷新图片
		if (msg != null) {

			if (callBack != null) {
				// The handler must be non-null whenever a callback is given, since every callback
				// goes through handler.post.
				handler.post(new Runnable() {
					public void run() {
						callBack.onStart();
					}
				});
			}

			final String urlStr = msg.getPictureURL();
			// The download thread starts only for a non-empty picture URL.
			if (StringUtil.isNotEmpty(urlStr)) {

				new Thread() {
					public void run() {
						InputStream is = null;
						try {

							// The content length is fetched before the download; a length of zero
							// skips the download, leaving bitmap null, which then reports
							// onImageLoadFailed.
							long totalLength = ImageUtil
									.getUrlContentLength(urlStr);
							Log.e("tag", "totalLength：" + totalLength);
							// 请求读取数据
							Bitmap bitmap = null;
							if (totalLength != 0) {
								URL url = new URL(urlStr);
								URLConnection conn = url.openConnection();
								is = conn.getInputStream();
								// Reads in 512-byte chunks and posts one progress update per
								// chunk.
								byte[] buffer = new byte[512];
								int length = -1;
								int doneLength = 0;
								// 装图片字节的筐子
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								while ((length = is.read(buffer)) > 0) {
									// 已经读取字节数
									doneLength += length;
									baos.write(buffer, 0, length);
									// Percent of the declared length, so with totalLength 2048,
									// after three chunks of 512 doneLength is 1536 and the percent
									// is 1536 * 100 / 2048 = 75.
									final int percent = (int) (doneLength
											* 100 / totalLength);

									if (callBack != null) {
										handler.post(new Runnable() {
											public void run() {
												callBack.onProgress(percent);
											}
										});
									}

									// Stops as soon as the declared length is reached, without
									// waiting for the stream to end.
									if (doneLength == totalLength) {
										break;
									}
								}
								baos.flush();
								byte[] bt = baos.toByteArray();
								bitmap = ImageUtil
										.bytes2Bitmap2(bt);
								baos.close();
							}
							// A null result, from a failed decode or a zero length, reports
							// failure instead of success.
							if (bitmap != null) {
								final Bitmap bitmap1 = bitmap;
								if (callBack != null) {
									handler.post(new Runnable() {
										public void run() {
											callBack.onImageLoadingEnded(bitmap1);
										}
									});
								}

							} else {
								if (callBack != null) {
									handler.post(new Runnable() {
										public void run() {
											callBack.onImageLoadFailed();
										}
									});
								}
							}

						} catch (MalformedURLException e) {
							e.printStackTrace();
							// Malformed URLs and I/O errors both post onImageLoadFailed after
							// printing the trace.
							postLoadFailed();
						} catch (IOException e) {
							postLoadFailed();
							e.printStackTrace();
						} catch (ArithmeticException e) {
							e.printStackTrace();
						} finally {
							// The stream is closed whether the download ended normally or by an
							// exception.
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}.start();
			}
		}
	}

	private void postLoadFailed() {
		if (callBack != null) {
			handler.post(new Runnable() {
				public void run() {
					callBack.onImageLoadFailed();
				}
			});
		}
	}

	/**
	 * Sampling factor from width alone: raw width divided by the requested width, rounded, so
	 * width 1000 with reqWidth 300 gives 3.33, which rounds to 3, while any width up to reqWidth
	 * gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth) {
		// Raw width of image
		int width = options.outWidth;
		int inSampleSize = 1;
		if (width > reqWidth) {
			// Ratio of the raw width to the requested width
			inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		return inSampleSize;
	}

}
