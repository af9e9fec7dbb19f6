/*
 * Loads a colleague head image from the application bitmap cache, from a database photo for
 * userId, or from a network ImageRequest, and otherwise shows a default resource. setUrl decides
 * whether to load, and reload walks the three sources in order. The ImageRequest callbacks store
 * the downloaded bitmap and clear mRequest. No employee state, background or badge is drawn; the
 * placeholder is mDefaultResId, set through setDefaultResId.
 */
package com.talrolia.ezgc.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrolia.ezgc.BaseApplication;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.FileInfo;
import com.talrolia.ezgc.utils.ImageUtil;

/**
 * ImageCache 是图片缓存，此控件支持Stream下载功能，可以将图片下载并缓存到手机中，随后更新UI,imageView显示图片
 */
public class ColleagueHeadAsyncImageView extends ImageView implements ImageRequest.ImageRequestCallback {
    private static final String LOG_TAG = ColleagueHeadAsyncImageView.class.getSimpleName();

    private ImageProcessor mImageProcessor;
    private OnImageViewLoadListener mOnImageViewLoadListener;
    private BitmapFactory.Options mOptions;
    private String mUrl;
    //默认背景
    private int mDefaultResId;
    private Bitmap mBitmap;
    /**
     * Non-null while a network load is in flight; reload does nothing while it is set.
     */
    private ImageRequest mRequest;
    private boolean mPaused;
    private long userId;

    public ColleagueHeadAsyncImageView(Context context) {
        this(context, null);
    }

    public ColleagueHeadAsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColleagueHeadAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeDefaultValues();

        setDefaultImage();
        setUrl(null);
    }

    private void initializeDefaultValues() {
        mPaused = false;
    }

    public boolean isLoading() {
        return mRequest != null;
    }

    public boolean isLoaded() {
        return mRequest == null && mBitmap != null;
    }

    /**
     * Only a change from paused to unpaused calls reload, which starts any network fetch that
     * setUrl held back.
     */
    public void setPaused(boolean paused) {
        if (mPaused != paused) {
            mPaused = paused;
            if (!paused) reload();
        }
    }

    public void setOptions(BitmapFactory.Options options) {
        mOptions = options;
    }

    public void reload() {
        reload(false);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Skipped while a request is pending or no URL is set. Tries the cache unless force is true,
     * then the database photo for userId, which is decoded and cached under mUrl. If neither gives
     * a bitmap, it shows the default image and starts a network request. A database exception is
     * printed and treated as no photo.
     */
    public void reload(boolean force) {
        if (mRequest == null && mUrl != null) {
            mBitmap = null;
            if (!force) {
                mBitmap = ((BaseApplication) getContext().getApplicationContext())
                        .getImageCache().get(mUrl);
            }
            if (mBitmap == null && userId != 0){
                FileInfo file = null;
                try {
                    file = TalkEngine.getInstance().getDB().
                            loadPhoto(Constants.COMPANY_ID,userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty byte array counts as no photo and falls through to the network.
                if (file != null && file.getByteData().length > 0) {
                    mBitmap = ImageUtil.bytes2Bitmap(file.getByteData());
                    ((BaseApplication) getContext().getApplicationContext())
                            .getImageCache().put(mUrl,mBitmap);
                }
            }
            if (mBitmap != null) {
                setImageBitmap(mBitmap);
            } else {
                setDefaultImage();
                mRequest = new ImageRequest(mUrl, this, mImageProcessor, mOptions);
                mRequest.load(getContext());
            }
        }
    }

    public void stopLoading() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
        mOnImageViewLoadListener = listener;
    }

    public void setUrl(String url) {
        // Reloads only when no bitmap is held, the URL is null, or it differs from the current
        // one; repeating the same URL after a load is ignored. A null or empty URL shows the
        // default image. While paused, only the cache and the database are consulted.
        if (mBitmap == null || url == null || !url.equals(mUrl)) {
            // The old URL's pending request is cancelled and dropped before mUrl changes.
            stopLoading();

            mUrl = url;
            if (TextUtils.isEmpty(mUrl)) {
                mBitmap = null;
                setDefaultImage();
            } else if (!mPaused) {
                reload();
            } else {
                mBitmap = ((BaseApplication) getContext().getApplicationContext())
                        .getImageCache().get(mUrl);
                if (mBitmap == null && userId != 0){
                    FileInfo file = null;
                    try {
                        file = TalkEngine.getInstance().getDB().
                                loadPhoto(Constants.COMPANY_ID,userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (file != null && file.getByteData().length > 0) {
                        mBitmap = ImageUtil.bytes2Bitmap(file.getByteData());
                        ((BaseApplication) getContext().getApplicationContext())
                                .getImageCache().put(mUrl,mBitmap);
                    }
                }
                if (mBitmap != null) {
                    setImageBitmap(mBitmap);
                } else {
                    setDefaultImage();
                }
            }
        }
    }

    public void setImageProcessor(ImageProcessor imageProcessor) {
        mImageProcessor = imageProcessor;
    }

    /**
     * Clears the current image, then shows the default resource if mBitmap is null. Every caller
     * here reaches it with mBitmap null, so the default resource is what appears.
     */
    private void setDefaultImage() {
        setImageBitmap(null);
        if (mBitmap == null) {
            setImageResource(mDefaultResId);
        }
    }

    public void setDefaultResId(int defResId) {
        mDefaultResId = defResId;
    }

    @Override
    public void onImageRequestStarted(ImageRequest request) {
        if (mOnImageViewLoadListener != null) {
            mOnImageViewLoadListener.onLoadingStarted(this);
        }
    }

    @Override
    public void onImageRequestFailed(ImageRequest request, Throwable throwable) {
        mRequest = null;
        if (mOnImageViewLoadListener != null) {
            mOnImageViewLoadListener.onLoadingFailed(this, throwable);
        }
    }

    @Override
    public void onImageRequestEnded(ImageRequest request, Bitmap image) {
        // Stores and shows the downloaded bitmap, then clears mRequest after the listener has run.
        mBitmap = image;
        setImageBitmap(image);
        if (mOnImageViewLoadListener != null) {
            mOnImageViewLoadListener.onLoadingEnded(this, image);
        }
        mRequest = null;
    }

    @Override
    public void onImageRequestCancelled(ImageRequest request) {
        mRequest = null;
        if (mOnImageViewLoadListener != null) {
            mOnImageViewLoadListener.onLoadingFailed(this, null);
        }
    }

    public interface OnImageViewLoadListener {
        void onLoadingStarted(ColleagueHeadAsyncImageView imageView);

        void onLoadingFailed(ColleagueHeadAsyncImageView imageView, Throwable throwable);

        void onLoadingEnded(ColleagueHeadAsyncImageView imageView, Bitmap image);
    }
}
