/*
 * Relative layout that compares its bottom edge on each layout pass with the largest bottom seen
 * so far. A smaller bottom reports KEYBOARD_STATE_SHOW to the single listener, and a later return
 * to that largest bottom reports KEYBOARD_STATE_HIDE.
 */
package com.talrolia.ezgc.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that tells when the soft keyboard opens (it gets shorter than its first height:
 * KEYBOARD_STATE_SHOW) or closes (back to that height: KEYBOARD_STATE_HIDE).
 */
public class KeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	private boolean mHasInit;
	private boolean mHasKeyboard;
	private int mHeight;
	private onKybdsChangeListener mListener;

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b;
		} else {
			// mHeight only ever grows, so a taller size after the first pass becomes the new full
			// height.
			mHeight = mHeight < b ? b : mHeight;
		}
		// Example: first bottom 1200, later 700, gives SHOW. This fires on every pass while the
		// layout stays shorter, so one opening can report SHOW more than once.
		if (mHasInit && mHeight > b) {
			mHasKeyboard = true;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
			}
		}
		// mHasKeyboard makes HIDE fire once after a SHOW, not on every full-height layout.
		if (mHasInit && mHasKeyboard && mHeight == b) {
			mHasKeyboard = false;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
			}
		}
	}

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
