/*
 * Loads portraits and general images on a pool of five worker threads and keeps the bitmaps as
 * soft references in two concurrent maps. Full-size images are keyed by employee id or URL hash,
 * and thumbnails by URL hash. A portrait load checks the memory cache, then the engine's photo
 * database, then downloads through ImageUtil, writing new or changed downloads back to the
 * database and cache. A photo counts as changed when the requested name differs from the stored
 * file name. Results are posted to the UI thread through a Handler, which sets the ImageView and
 * the status badge; one shared ImageLoaderCallback hears about loadImg results and id-based cache
 * hits.
 */
package com.talrolia.ezgc.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EmployeesInfo.EmpState;
import com.talrolia.ezgc.model.FileInfo;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	private static AsyncImageLoader asyncImageLoader;
	/**
	 * Static engine set on the first getInstance call; isLoadImageForUrl and loadPortrait read it,
	 * so getInstance must run before them.
	 */
	private static TalkEngine mEngine;
	/**
	 * At most five loads run at once; further submitted tasks wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Keys are the decimal text of an employee id or of a URL hash code. A reference cleared by
	 * the garbage collector reads as null and leads to a reload.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * Holds the compressed thumbnails from loadImg when isScale is true.
	 */
	private Map<String, SoftReference<Bitmap>> smallImageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * Bound to the looper of the thread that first calls getInstance; worker threads post all view
	 * updates through it.
	 */
	private Handler handler = new Handler();
	private Bitmap mBitmap;
	/**
	 * One listener shared by every load; the last setCallBack call replaces any earlier one.
	 */
	private ImageLoaderCallback mCallback;
	
	public static AsyncImageLoader getInstance() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
			mEngine = TalkEngine.getInstance();
		}
		return asyncImageLoader;
	}
	
	/**
	 * Returns the cached portrait for the id, or the default head drawable, copied at 1.5 times
	 * its size; for example, an 80x80 bitmap becomes 120x120. The cached entry itself is not
	 * changed.
	 */
	public Bitmap getImageCache(long id, Resources res) {
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Bitmap>>();
		}
		mBitmap = null;
		SoftReference<Bitmap> cached = imageCache.get(String.valueOf(id));
		if (cached != null) {
			mBitmap = cached.get();
		}
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(res, R.drawable.colleagues_default_head);
		}
		Matrix m = new Matrix();
        m.setScale(1.5f, 1.5f);	// 图片放大系数
		// Filtering is off, so pixels are enlarged without smoothing.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, false);	// 放大
		return mBitmap;
	}
	
	/**
	 * Hides the status icon and picks the head background from the state, ignoring gender:
	 * available gives the online head, away the away head, dnd the busy head, and unavailable or
	 * anything else the default head.
	 */
	private void setHead(EmpState state, ImageView mHead, ImageView mIcon) {
		mIcon.setVisibility(View.GONE);
		switch (state) {
			case manAvailable:
				mHead.setBackgroundResource(R.drawable.colleagus_online_head);
				break;
				
			case manAway:
				mHead.setBackgroundResource(R.drawable.colleagus_away_head);
				break;
				
			case manDnd:
				mHead.setBackgroundResource(R.drawable.colleagus_busy_head);
				break;
				
			case manUnavailable:
				mHead.setBackgroundResource(R.drawable.colleagues_default_head);
				break;
	
			case womanAvailable:
				mHead.setBackgroundResource(R.drawable.colleagus_online_head);
				break;
				
			case womanAway:
				mHead.setBackgroundResource(R.drawable.colleagus_away_head);
				break;
				
			case womanDnd:
				mHead.setBackgroundResource(R.drawable.colleagus_busy_head);
				break;
				
			case womanUnavailable:
				mHead.setBackgroundResource(R.drawable.colleagues_default_head);
				break;

			default:
				mHead.setBackgroundResource(R.drawable.colleagues_default_head);
				break;
		}
	}
	
	/**
	 * Available hides the badge; away and dnd show a leave or busy badge. All three show the
	 * bitmap unchanged. Unavailable shows a greyscale copy with no badge, and any other state
	 * leaves the views untouched.
	 */
	private void setHeadState(Bitmap bitmap, ImageView iv, EmpState state, ImageView mHeadState) {
        switch (state) {
            case manAvailable:
            case womanAvailable:
                mHeadState.setVisibility(View.GONE);
                iv.setImageBitmap(bitmap);
                break;
                
            case manAway:
            case womanAway:		// 离开
                mHeadState.setVisibility(View.VISIBLE);
                mHeadState.setBackgroundResource(R.drawable.colleagues_leave_icon);
                iv.setImageBitmap(bitmap);
                break;
            
            case manDnd:
            case womanDnd:		// 忙碌
                mHeadState.setVisibility(View.VISIBLE);
                mHeadState.setBackgroundResource(R.drawable.colleagues_busy_icon);
                iv.setImageBitmap(bitmap);
                break;
                
            case manUnavailable:
            case womanUnavailable:	// 离线
                mHeadState.setVisibility(View.GONE);
                // A null bitmap is passed through as null, so the view is cleared rather than
                // converted.
                Bitmap grayBitmap = bitmap == null ? null : grayBitmap(bitmap);
                iv.setImageBitmap(grayBitmap);
                break;
                
            default: 
            	break;
        }
	}
	
	/**
	 * An empty name shows the default head at once; a live cache entry is shown on the calling
	 * thread; otherwise the database and network are tried on a worker thread.
	 */
	public void loadPortraitEmp(final ImageView iv, final TalkEngine mEngine, final long id, final long companyId, final String name, final EmpState state, final ImageView imageState) {
		if (name == null || "".equals(name)) {
			iv.setImageBitmap(null);
			setHead(state,iv,imageState);
			return;
		}
		if (loadImageCache(id, iv, state, imageState)) {		// 从缓存中读取数据
			return;
		}
		executorService.submit(new Runnable() {
			// The result is stored as a field of the task so that the UI runnable posted at the
			// end can read it.
			Bitmap bitmap = null;

			@Override
			public void run() {
				try {
					// Stored photos are looked up by company id and employee id together.
					FileInfo file = mEngine.getDB().loadPhoto(companyId, id);
					// 数据库中没有数据
					if (file == null) {
						// No stored photo exists, so the name is used as the download address.
						bitmap = ImageUtil.getBitmapFromUrl(name);
						if (bitmap == null) {	// 在没有网络或未知的情况下
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									iv.setImageBitmap(null);
									setHead(state,iv,imageState);
								}
							});
							
							// Returning here skips the final post, so a failed download leaves the
							// default head instead of calling setHeadState with null.
							return;
						}
						imageCache.put(String.valueOf(id), new SoftReference<Bitmap>(bitmap));	// 缓存图片到内存
						mEngine.getDB().addPhoto(name, ImageUtil.bitmap2Bytes(bitmap), companyId, id);	// 存储数据库到本地
					}
					else {
						// A name different from the stored file name means the photo changed, so
						// it is downloaded again.
						if (!name.equals(file.getName())) {	// 服务器中的图片有修改或用户自己修改了
							bitmap = ImageUtil.getBitmapFromUrl(name);
							if (bitmap == null) {	// 无网络时使用本地数据库的图片
								// Offline fallback: the stored bytes are decoded and shown, but
								// this branch does not add them to the cache.
								bitmap = ImageUtil.bytes2Bitmap(file.getByteData());
							} else {	// 图片有修改并联网
								imageCache.remove(String.valueOf(id));		// 更新缓存
								imageCache.put(String.valueOf(id), new SoftReference<Bitmap>(bitmap));
								mEngine.getDB().updatePhoto(ImageUtil.bitmap2Bytes(bitmap), id, companyId, name); // 更新数据库
							}
						} else {
							bitmap = ImageUtil.bytes2Bitmap(file.getByteData());		// 从本地数据库读取图片
							imageCache.put(String.valueOf(id), new SoftReference<Bitmap>(bitmap));	// 保存到缓存
						}
					}
				} catch (Exception e) {
					// After an exception the task still posts the UI update below, with whatever
					// bitmap was assigned before the throw, possibly null.
					e.printStackTrace();
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						setHeadState(bitmap,iv,state,imageState);
					}
				});
			}
		});
	}
	
	/**
	 * 将彩色图转换为黑白图
	 * @param 位图
	 * @return 返回转换好的位图
	 */
	private Bitmap grayBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Draws the source into a new ARGB_8888 bitmap of the same size through a zero-saturation
		// colour matrix, which keeps brightness and alpha but removes colour.
		Bitmap grayImg = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(grayImg);
		
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);	// 饱和度 0
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);	// 颜色过滤矩阵
		paint.setColorFilter(colorMatrixFilter);	// 画笔应用颜色
		canvas.drawBitmap(bitmap, 0, 0, paint);		// 位图应用画布
		
		return grayImg;
	}
	
	 protected static boolean isLoadImageForUrl() {
        // Downloads happen only when the user setting allows image loading and a network
        // connection is present.
        return SettingUtil.isLoadImage(mEngine.getContext()) && HttpUtil.isNetWorkConnected(mEngine.getContext());
    }
	 
	/**
	 * Same as the six-argument form with isChange false.
	 */
	public void loadPortraits(final ImageView iv, final TalkEngine mEngine, final long id, final long companyId, final String name) {
		loadPortraits(iv, mEngine, id, companyId, name, false);
	}
	
	/**
	 * 加载图片资源
	 * @param iv
	 * @param mEngine
	 * @param id
	 * @param companyId
	 * @param name
	 */
	public void loadPortraits(final ImageView iv, final TalkEngine mEngine, final long id, final long companyId, final String name, final boolean isChange) {
		// With an empty name, isChange picks between two default drawables according to the shared
		// online state code; otherwise the default head is used.
		if (name == null || "".equals(name)) {
			if (isChange) {
				if (Constants.onLine_states_code == 3) {
					iv.setImageResource(R.drawable.ic_default_colleagues);
				} else {
					iv.setImageResource(R.drawable.ic_default_colleagues_online);
				}
			} else {
				iv.setImageResource(R.drawable.colleagues_default_head);
			}
			return;
		}
		executorService.submit(new Runnable() {
			Bitmap bitmap = null;

			@Override
			public void run() {
				try {
					FileInfo file = mEngine.getDB().loadPhoto(companyId, id);
					// Unlike loadPortraitEmp, the memory cache is read on the worker thread, after
					// the database lookup.
					SoftReference<Bitmap> srBitmap = imageCache.get(String.valueOf(id));
					bitmap = srBitmap == null ? null : srBitmap.get();
					// 数据库中没有数据
					if (file == null || bitmap == null || !name.equals(file.getName())){
						// With no stored file, a download is tried only if isLoadImageForUrl
						// allows it, and a success is saved to the database.
						if (file == null && isLoadImageForUrl()) {
							bitmap = ImageUtil.getBitmapFromUrl(name);
							if (bitmap != null) {
								mEngine.getDB().addPhoto(name, ImageUtil.bitmap2Bytes(bitmap), companyId, id);	// 存储数据库到本地
							}
						} else {
							// A renamed photo is downloaded again only when downloads are allowed,
							// and a success updates the stored row.
							if (file != null && !name.equals(file.getName())) {	// 服务器中的图片有修改或用户自己修改了
								if (isLoadImageForUrl()) {
									bitmap = ImageUtil.getBitmapFromUrl(name);
									if (bitmap != null) {
										mEngine.getDB().updatePhoto(ImageUtil.bitmap2Bytes(bitmap), id, companyId, name); // 更新数据库
									}
								}
							}
						}
						
						// Falls back to the stored bytes when no download was tried or it failed;
						// for example, names match but the cache entry was collected.
						if (file != null && bitmap == null) {
							bitmap = ImageUtil.bytes2Bitmap(file.getByteData());		// 从本地数据库读取图片
						}
						
						// Any bitmap obtained is put back in the cache, replacing a cleared
						// reference.
						if (bitmap != null)
							imageCache.put(String.valueOf(id), new SoftReference<Bitmap>(bitmap));	// 保存到缓存
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// With no bitmap, the default head is set; with isChange, it is then
						// replaced by a drawable chosen by the online state code.
						if (bitmap == null) {
							iv.setImageResource(R.drawable.colleagues_default_head);
							if (isChange) {
								if (Constants.onLine_states_code == 3) {
									iv.setImageResource(R.drawable.colleagues_default_head);
								} else {
									iv.setImageResource(R.drawable.colleagus_online_head);
								}
							}
						} else {
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
	
	/**
	 * 加载头像资源
	 * @param iv
	 * @param id
	 * @param companyId
	 * @param name
	 * @param state
	 * @param ivState
	 */
	public void loadPortrait(ImageView iv, long id, long companyId, String name, EmpState state, ImageView ivState) {
		// A null state loads a plain portrait; any other state also drives the status badge. Both
		// use the static engine, not a parameter.
		if (state == null) {
			loadPortraits(iv, mEngine, id, companyId, name);
		} else {
			loadPortraitEmp(iv, mEngine, id, companyId, name, state, ivState);
		}
	}

	/**
	 * 加载图片
	 * @param iv
	 * @param url
	 * @param isScale
	 */
	public void loadImg(final ImageView iv, final String url, final boolean isScale) {
		// A null, empty or literal "null" URL hides the view and loads nothing.
		if (url == null || "".equals(url) || "null".equals(url)) {
			iv.setVisibility(View.GONE);
			return;
		}
		// Keys use url.hashCode(), so two URLs with the same hash share one entry; isScale picks
		// the thumbnail map.
		if (loadImageCache(url.hashCode(), iv, isScale)) {
			return;
		}

		executorService.submit(new Runnable() {
			Bitmap bitmap = null;

			@Override
			public void run() {
				try {
					bitmap = ImageUtil.getBitmap(url);
					if (bitmap == null) {
						// A null download result is reported to the callback as a failure, and the
						// view is left unchanged.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (mCallback != null) {
									mCallback.onImageLoadFailed();
								}
							}
						});
					} else {
						if (isScale) {
							// Thumbnails are compressed by ImageUtil.bitmapCompress with 150
							// before caching.
							bitmap = ImageUtil.bitmapCompress(bitmap, 150);
						}
						// Stored under the same hash key and map that the lookup above uses, so a
						// repeat call becomes a cache hit.
						inseartImageCache(url.hashCode(), bitmap, isScale);
						handler.post(new Runnable() {
							@Override
							public void run() {
								iv.setVisibility(View.VISIBLE);
								iv.setImageBitmap(bitmap);
								if (mCallback != null) {
									mCallback.onImageLoadingEnded(bitmap);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions are reported to the callback as failures too.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mCallback != null) {
								mCallback.onImageLoadFailed();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 加载图片缓存
	 * @param id id
	 * @param iv
	 * @param state 
	 * @param imageState	头像状态
	 * @return
	 */
	private boolean loadImageCache(long id, ImageView iv, EmpState state, ImageView imageState) {
		// Returns true only when the entry exists and its bitmap is still live; it then shows the
		// bitmap, notifies the callback, and applies the status badge when a state is given.
		boolean z = false;
		String key = String.valueOf(id);
		if (imageCache.containsKey(key)) {
			SoftReference<Bitmap> softReference = imageCache.get(key);
			if (softReference != null && softReference.get() != null) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageBitmap(softReference.get());
				if (mCallback != null) {
					mCallback.onImageLoadingEnded(softReference.get());
				}
				if (state != null) {
					setHeadState(softReference.get(),iv,state,imageState);
				}
				z = true;
			}
		}
		return z;
	}
	
	/**
	 * 加载图片缓存
	 * @param id id
	 * @param iv
	 * @param isScale 是否是缩略图
	 * @return
	 */
	private boolean loadImageCache(long id, ImageView iv, boolean isScale) {
		// Thumbnail-aware lookup used by loadImg; unlike the id overload, it neither notifies the
		// callback nor touches a badge.
		boolean z = false;
		Map<String,SoftReference<Bitmap>> cache;
		if (isScale) {
			cache = smallImageCache;
		} else {
			cache = imageCache;
		}
		String key = String.valueOf(id);
		if (cache.containsKey(key)) {
			SoftReference<Bitmap> softReference = cache.get(key);
			if (softReference != null && softReference.get() != null) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageBitmap(softReference.get());
				z = true;
			}
		}
		return z;
	}
	
	/**
	 * 加入到缓存
	 * @param id
	 * @param bitmap 图片资源
	 * @param isScale 是否是缩略图
	 */
	public void inseartImageCache(long id, Bitmap bitmap, boolean isScale) {
		// Stores under the decimal text of the id, matching the keys that both loadImageCache
		// overloads look up.
		Map<String,SoftReference<Bitmap>> cache;
		if (isScale) {
			cache = smallImageCache;
		} else {
			cache = imageCache;
		}
		cache.put(String.valueOf(id), new SoftReference<Bitmap>(bitmap));
	}
	
	/**
	 * 加入到缓存
	 * @param url
	 * @param bitmap 图片资源
	 * @param isScale 是否是缩略图
	 */
	public void inseartImageCache(String url, Bitmap bitmap, boolean isScale) {
		// Keys this entry by the URL text itself, not by the hash-based keys that loadImg looks
		// up.
		Map<String,SoftReference<Bitmap>> cache;
		if (isScale) {
			cache = smallImageCache;
		} else {
			cache = imageCache;
		}
		cache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * Replaces the single shared listener; passing null turns off notifications.
	 */
	public void setCallBack(ImageLoaderCallback callBack) {
		mCallback = callBack;
	}
	
	/**
	 * 图片下载回调接口
	 */
	public interface ImageLoaderCallback {
		void onStart();

		void onProgress(int progress);

		/**
		 * Called on the UI thread with the bitmap from a download or from an id-based cache hit.
		 */
		void onImageLoadingEnded(Bitmap bitmap);

		/**
		 * Called on the UI thread when loadImg's download returns null or throws.
		 */
		void onImageLoadFailed();
	}
}
