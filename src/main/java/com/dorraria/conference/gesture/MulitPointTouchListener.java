/*
 * Lets the user drag and pinch-zoom a shared-data image by driving the ImageView's image matrix.
 * setInitMatrix sets the matrix either to a fit of the activity's window or to the activity's
 * saved mLastMatrix. onTouch measures each move from mSavedMatrix, taken at the gesture's start,
 * rather than from the last event. On finger up it copies the result back into mLastMatrix, so a
 * later setInitMatrix can restore it.
 */
package com.dorraria.conference.gesture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorraria.conference.activity.ConferenceActivity;
import com.dorraria.conference.macro.TBConfMacro;

/**
 * Drag with one finger and pinch-zoom with two on the shared-data image. The image starts fitted
 * to the data window of the activity's layout (1: three-split, else one-split window).
 */
public class MulitPointTouchListener implements View.OnTouchListener
{
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private final ImageView mView;
	private final ConferenceActivity mActivity;
	private Bitmap mBmp;
	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private final PointF mStart = new PointF();
	private final PointF mMid = new PointF();
	private float mOldDist = 1f;
	private int mMode = NONE;

	/**
	 * splitScreenMode is not stored; setInitMatrix reads the mode from the activity each time it
	 * runs.
	 */
	public MulitPointTouchListener(int splitScreenMode, Bitmap bmp, ImageView view,
			ConferenceActivity activity)
	{
		mBmp = bmp;
		mView = view;
		mActivity = activity;
	}

	public void setBmp(Bitmap bmp, boolean changed)
	{
		mBmp = bmp;
		if (changed)
		{
			// An identity mLastMatrix tells setInitMatrix that no position is saved, so a new
			// picture starts fitted.
			mActivity.mLastMatrix.reset();
		}
	}

	/**
	 * Computes the fitted matrix of the current layout; with changed the image goes back to it,
	 * else the last zoom and position stay.
	 */
	public void setInitMatrix(boolean changed)
	{
		if (mBmp == null || mBmp.isRecycled())
		{
			return;
		}
		boolean three = mActivity.m_nSplitScreenMode == TBConfMacro.split_screen_three;
		int width = three ? mActivity.m_threeSplitWindowWidth : mActivity.m_oneSplitWindowWidth;
		int height = three ? mActivity.m_threeSplitWindowHeigth : mActivity.m_oneSplitWindowHeigth;
		Matrix init = three ? mActivity.m_threeInitValues : mActivity.m_oneInitValues;
		init.reset();
		if (width > 0 && height > 0)
		{
			// Each side is scaled separately, so the aspect ratio can change: a 1280x720 image in
			// a 640x480 window gets 0.5 by about 0.667. A window size that is still zero leaves
			// the identity.
			init.setScale((float) width / mBmp.getWidth(), (float) height / mBmp.getHeight());
		}
		if (changed || mActivity.mLastMatrix.isIdentity())
		{
			mMatrix.set(init);
		} else
		{
			mMatrix.set(mActivity.mLastMatrix);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (mBmp == null || !mView.isEnabled())
		{
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				// The first touch switches the view to matrix scaling, which setImageMatrix needs
				// in order to have any effect.
				if (mView.getScaleType() != ImageView.ScaleType.MATRIX)
				{
					mView.setScaleType(ImageView.ScaleType.MATRIX);
					mView.setImageMatrix(mMatrix);
				}
				mSavedMatrix.set(mMatrix);
				mStart.set(event.getX(), event.getY());
				mMode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mOldDist = spacing(event);
				// Fingers closer than 10 pixels don't start a zoom, which also keeps mOldDist away
				// from zero in the scale division.
				if (mOldDist > 10f)
				{
					mSavedMatrix.set(mMatrix);
					mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					mMode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mMode == DRAG)
				{
					mMatrix.set(mSavedMatrix);
					mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
				} else if (mMode == ZOOM && event.getPointerCount() > 1)
				{
					// The current spacing over the spacing at the second touch, applied around the
					// starting midpoint: fingers moving from 100 to 150 pixels apart zoom 1.5x.
					float scale = spacing(event) / mOldDist;
					mMatrix.set(mSavedMatrix);
					mMatrix.postScale(scale, scale, mMid.x, mMid.y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mMode = NONE;
				mActivity.mLastMatrix.set(mMatrix);
				break;
		}
		mView.setImageMatrix(mMatrix);
		return true;
	}

	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
