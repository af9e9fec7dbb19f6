/*
 * Displays a person's head image and decorates it by employee state. The image comes from the
 * application's bitmap cache, from a photo stored in the local database for userId, or from a
 * network ImageRequest. setUrl decides whether anything needs loading, and reload tries those
 * three sources in order; the request callbacks store the downloaded bitmap. setHead draws a state
 * background when there is no bitmap, while setHeadState shows the bitmap with an optional
 * companion stateIcon. A non-null mRequest marks a load in flight, and setPaused holds back
 * network loading until the view is resumed.
 */
package com.talrolia.ezgc.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talrolia.ezgc.BaseApplication;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.FileInfo;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.StringUtil;

/**
 * ImageCache 是图片缓存，此控件支持Stream下载功能，可以将图片下载并缓存到手机中，随后更新UI,imageView显示图片
 */
public class AsyncImageView extends ImageView implements ImageRequest.ImageRequestCallback {
    private static final String LOG_TAG = AsyncImageView.class.getSimpleName();
    /**
     * When model_type equals this value, setHead and setHeadState skip the stateIcon block, so
     * they draw even when no companion icon is attached.
     */
    public static final int MODEL_TYPE=-1;
    private ImageProcessor mImageProcessor;
    private OnImageViewLoadListener mOnImageViewLoadListener;
    private BitmapFactory.Options mOptions;
    private String mUrl;
    //默认背景
    public int mDefaultResId;
    private Bitmap mBitmap;
    /**
     * Non-null while a network load is in flight. reload does nothing while it is set, and the
     * failed, ended and cancelled callbacks each clear it.
     */
    private ImageRequest mRequest;
    private boolean mPaused;
    /**
     * When non-zero, reload and setUrl look up a photo in the local database under
     * Constants.COMPANY_ID before falling back to the network.
     */
    private long userId;
    private EmployeesInfo.EmpState state;
    /**
     * Separate badge view. Unless model_type equals MODEL_TYPE, setHead and setHeadState return
     * early when this is null.
     */
    private ImageView stateIcon;
    private int model_type = 0;
    /**
     * When 1, setHead shows the default head for manAvailable, and setHeadState forces the state
     * to manAvailable.
     */
    public int isDial =0;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Ends with setUrl(null), so the view starts with no URL and no pending request.
     */
    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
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

    /**
     * A bitmap taken from the cache or the database counts as loaded too, not only a network
     * result.
     */
    public boolean isLoaded() {
        return mRequest == null && mBitmap != null;
    }

    /**
     * A network fetch that setUrl skipped while paused is started here. Only a change from paused
     * to unpaused triggers reload.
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

    public void setEmpState(EmployeesInfo.EmpState state){
        this.state = state;
    }

    public void setStateIcon(ImageView icon){
        this.stateIcon = icon;
    }

    public void setModeType(int type) {this.model_type = type;}

    /**
     * Runs only when no request is pending and a URL is set. The application image cache is tried
     * first, unless force is true. Next comes the database photo for userId, which is decoded and
     * cached under mUrl. Last, setHead draws the placeholder and a network ImageRequest starts. A
     * database exception is printed and treated as no photo.
     */
    public void reload(boolean force) {
        if (mRequest == null && mUrl != null) {
            // Cleared first so that a forced reload cannot reuse the previous bitmap.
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
                // An empty byte array counts as no photo, so the code falls through to the network
                // request.
                if (file != null && file.getByteData().length > 0) {
                    mBitmap = ImageUtil.bytes2Bitmap(file.getByteData());
                    ((BaseApplication) getContext().getApplicationContext())
                            .getImageCache().put(mUrl,mBitmap);
                }
            }
            if (mBitmap != null) {
                setHeadState(mBitmap, state);
            } else {
                setHead(state);
                // The view passes itself as the callback. The result arrives in
                // onImageRequestEnded, or in the failed or cancelled callback.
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

    /**
     * A URL whose last path segment is the literal text null, such as one ending in /null, is
     * treated as having no picture. In that case the bitmap is dropped and the state placeholder
     * is drawn, and neither mUrl nor a pending request is touched. Otherwise the view reloads when
     * no bitmap is held or the URL changed. For example, setting the same URL again after a
     * successful load does nothing.
     */
    public void setUrl(String url) {
        boolean isNullName;
        //判断用户id是否正确
        if(!StringUtil.isEmpty(url)){
            int endIndex = url.lastIndexOf("/");
            // With no slash, lastIndexOf returns -1, so the whole URL is compared against null.
            String str = url.substring(endIndex + 1,url.length());
            if(str.equals("null")){
                isNullName = true;
            }else{
                isNullName = false;
            }
        }else{
            isNullName = false;
        }
        if(isNullName){
            mBitmap = null;
            setHead(state);
        }else if (mBitmap == null || isNullName || url == null || !url.equals(mUrl)) {
            // The pending request for the old URL is cancelled and dropped before mUrl is
            // replaced.
            stopLoading();
            mUrl = url;
            if (TextUtils.isEmpty(mUrl)) {
                mBitmap = null;
                setHead(state);
            } else if (!mPaused) {
                reload();
            } else {
                // While paused, the cache and the database are still consulted but no network
                // request starts; setPaused(false) later calls reload for that.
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
                    setHeadState(mBitmap, state);
                } else {
                    setHead(state);
                }
            }
        }
    }

    /**
     * Placeholder path: clears the foreground image and picks a background drawable by state, and
     * a null state falls back to the default image. Dnd states use the busy head, away states use
     * the away head, available states use the online head, and unavailable or other states use the
     * default head. manAvailable shows the default head when isDial is 1, while womanAvailable
     * ignores isDial.
     */
    public void setHead(EmployeesInfo.EmpState state){
        setImageBitmap(null);
        // Unless model_type equals MODEL_TYPE, the badge is hidden. With no badge view, the method
        // stops here after only clearing the image.
        if(model_type != MODEL_TYPE){
            if (stateIcon != null) {
                stateIcon.setVisibility(View.GONE);
            }else
                return;
        }
        if(state == null){
            setDefaultImage();
        }else {
            switch (state) {
                case manDnd:
                    setBackgroundResource(R.drawable.colleagus_busy_head);
                    break;
                case manUnavailable:
                    setBackgroundResource(R.drawable.colleagues_default_head);
                    break;
                case manAvailable:
                    switch (isDial) {
                        case 1:
                            setBackgroundResource(R.drawable.colleagues_default_head);
                            break;
                        default:
                            setBackgroundResource(R.drawable.colleagus_online_head);
                            break;
                    }
                    break;
                case manAway:
                    setBackgroundResource(R.drawable.colleagus_away_head);
                    break;
                case womanDnd:
                    setBackgroundResource(R.drawable.colleagus_busy_head);
                    break;
                case womanUnavailable:
                    setBackgroundResource(R.drawable.colleagues_default_head);
                    break;
                case womanAvailable:
                    setBackgroundResource(R.drawable.colleagus_online_head);
                    break;
                case womanAway:
                    setBackgroundResource(R.drawable.colleagus_away_head);
                    break;
                default:
                    setBackgroundResource(R.drawable.colleagues_default_head);
                    break;
            }
        }
    }
    /**
     * Draws the field mBitmap over a cleared background; callers here pass that same bitmap as the
     * argument. A null state defaults to manAvailable, and isDial 1 forces manAvailable. Dnd and
     * away states set a badge drawable, available states hide the badge, and unavailable states
     * hide it and show a gray copy from ImageUtil.grayBitmap.
     */
    public void setHeadState(Bitmap bitmap,EmployeesInfo.EmpState state){
        setBackgroundResource(0);
        if(model_type != MODEL_TYPE) {
            if (stateIcon != null) {
                stateIcon.setVisibility(View.VISIBLE);
            }else return;
        }
        EmployeesInfo.EmpState empState = EmployeesInfo.EmpState.manAvailable;
        if(isDial == 1){
            empState = EmployeesInfo.EmpState.manAvailable;
        }else if (state != null) {
            empState = state;
        }
        switch (empState) {
            case manDnd:
            case womanDnd:
                if (stateIcon != null) {
                    stateIcon.setBackgroundResource(R.drawable.colleagues_busy_icon);
                }
                setImageBitmap(mBitmap);
                break;
            case manUnavailable:
            case womanUnavailable:
                if (stateIcon != null) {
                    stateIcon.setVisibility(View.GONE);
                }
                Bitmap nbitmap = ImageUtil.grayBitmap(mBitmap);
                setImageBitmap(nbitmap);
                break;
            case manAvailable:
            case womanAvailable:
                if (stateIcon != null) {
                    stateIcon.setVisibility(View.GONE);
                }
                setImageBitmap(mBitmap);
                break;
            case manAway:
            case womanAway:
                if (stateIcon != null) {
                    stateIcon.setBackgroundResource(R.drawable.colleagues_leave_icon);
                }
                setImageBitmap(mBitmap);
                break;
            default:
                break;
        }
    }

    public void setImageProcessor(ImageProcessor imageProcessor) {
        mImageProcessor = imageProcessor;
    }

    private void setDefaultImage() {
        if (mBitmap == null) {
            setImageResource(mDefaultResId);
        }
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
        void onLoadingStarted(AsyncImageView imageView);

        void onLoadingFailed(AsyncImageView imageView, Throwable throwable);

        void onLoadingEnded(AsyncImageView imageView, Bitmap image);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
