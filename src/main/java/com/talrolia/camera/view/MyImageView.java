package com.talrolia.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that can be dragged and pinched. The gallery hands it the touch events: init on the
 * first finger, getOldDist on the second, then drag or zoom on each move; backDrag and backScale
 * spring it back into the screen and between its fitted size and four times that.
 */
public class MyImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private final PointF mStart = new PointF();
	private final PointF mMid = new PointF();
	private float mOldDist = 1f;
	private float mFitScale = 1f;
	private int mScreenWidth;
	private int mScreenHeight;
	private Bitmap mBitmap;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the bitmap fitted and centred in a screen of width x height. */
	public void setScreenSize(Context context, int width, int height, Bitmap bitmap) {
		mScreenWidth = width;
		mScreenHeight = height;
		mBitmap = bitmap;
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bitmap);
		mMatrix.reset();
		if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			mFitScale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			mMatrix.postScale(mFitScale, mFitScale);
			mMatrix.postTranslate((width - bitmap.getWidth() * mFitScale) / 2, (height - bitmap.getHeight() * mFitScale) / 2);
		}
		setImageMatrix(mMatrix);
	}

	public void init(MotionEvent event) {
		mSavedMatrix.set(mMatrix);
		mStart.set(event.getX(), event.getY());
	}

	public void drag(MotionEvent event) {
		mMatrix.set(mSavedMatrix);
		mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
		setImageMatrix(mMatrix);
	}

	public void getOldDist(MotionEvent event) {
		mOldDist = spacing(event);
		mSavedMatrix.set(mMatrix);
		if (event.getPointerCount() > 1) {
			mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
		}
	}

	public void zoom(MotionEvent event) {
		float newDist = spacing(event);
		if (newDist > 10f && mOldDist > 10f) {
			mMatrix.set(mSavedMatrix);
			float scale = newDist / mOldDist;
			mMatrix.postScale(scale, scale, mMid.x, mMid.y);
			setImageMatrix(mMatrix);
		}
	}

	/** Brings the scale back between the fitted size and MAX_ZOOM times that. */
	public void backScale() {
		float scale = currentScale();
		float target = Math.max(mFitScale, Math.min(scale, mFitScale * MAX_ZOOM));
		if (scale > 0 && target != scale) {
			mMatrix.postScale(target / scale, target / scale, mScreenWidth / 2f, mScreenHeight / 2f);
		}
		backDrag();
	}

	/** Centres an image smaller than the screen and closes any gap at the edges of a larger one. */
	public void backDrag() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(shift(rect.left, rect.right, mScreenWidth), shift(rect.top, rect.bottom, mScreenHeight));
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private float currentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
