package com.talrolia.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image turned back by the orientation, in degrees, so that it stands
 * upright when the device is turned by that much.
 */
public class RotateImageView extends ImageView implements Rotatable {

	private int mOrientation;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOrientation(int orientation) {
		mOrientation = ((orientation % 360) + 360) % 360;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mOrientation == 0) {
			super.onDraw(canvas);
			return;
		}
		int saveCount = canvas.save();
		canvas.rotate(-mOrientation, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
