package com.talrolia.ezgc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch of the settings screen: a track (green when on, grey when off) with a knob at
 * the right or left end. A tap flips it and tells the OnChangedListener.
 */
public class SlipButton extends View implements View.OnClickListener {

	private static final int COLOR_ON = 0xff4caf50;
	private static final int COLOR_OFF = 0xffbdbdbd;

	private boolean mChecked;
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlipButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		mRect.set(0, 0, w, h);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		mPaint.setColor(0xffffffff);
		float r = h / 2 - 2;
		canvas.drawCircle(mChecked ? w - h / 2 : h / 2, h / 2, r, mPaint);
	}

	@Override
	public void onClick(View v) {
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(mChecked);
		}
	}

	/** Sets the state without telling the listener. */
	public void setCheck(boolean isChecked) {
		mChecked = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
