/*
 * Horizontal pager that sizes each child to the whole view, lays the visible ones side by side and
 * scrolls so that one fills the view. Touches drag the pages. On release, the fling speed or the
 * nearest page picks the target, and snapToScreen animates there through mScroller while
 * computeScroll moves the view each frame. mCurScreen holds the current page across measuring,
 * dragging and snapping, and every snap is reported to all added listeners.
 */
package com.talrolia.ezgc.ui.layout;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.talrolia.ezgc.listener.LayoutChangeListener;

/**
 * Pages side by side, one screen wide each (the colleague, group, client and conversation
 * pages of ScrollActivity). A swipe, or snapToScreen, moves to the next page and tells the
 * LayoutChangeListeners the old and new index.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second, since velocity is computed per 1000 ms. A release faster
	 * than this moves one page, however short the drag.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mDragging;
	private List<LayoutChangeListener> mChangeListeners = new ArrayList<LayoutChangeListener>();

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		// The scroll is reset to the current page only when no slide is running, so a size change
		// keeps the page aligned without cutting an ongoing animation short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children are skipped, so a page's left edge is its index among visible children
			// times the width.
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	public void addChangeListener(LayoutChangeListener listener) {
		mChangeListeners.add(listener);
	}

	/** Shows page whichScreen at once, without telling the listeners. */
	public void setToScreen(int whichScreen) {
		// Clamped to 0..childCount-1. With no children, min gives -1 and max turns it into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	/** Slides to page whichScreen and tells the listeners. */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// Example: width 480, scrollX 300 and target 1 give a delta of 180 and a 360 ms slide, at
		// 2 ms per pixel.
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// Listeners are told even when delta is 0, so a release that returns to the same page
		// reports equal old and new indexes.
		int old = mCurScreen;
		mCurScreen = whichScreen;
		for (LayoutChangeListener listener : mChangeListeners) {
			listener.doChange(old, whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset turns false once the slide ends, which stops the redraw loop started
		// by invalidate in snapToScreen.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A down during a running slide is intercepted at once, so the touch can catch the
			// moving page. Otherwise children keep the touch until the finger moves more than
			// mTouchSlop.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			// Up, cancel and other actions end interception, leaving plain taps to the children.
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Created lazily and recycled on up or cancel, so each gesture starts with a fresh
		// tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = (getChildCount() - 1) * getWidth();
			// The drag is clamped so the content never scrolls before the first page or past the
			// last one.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a swipe to the right, which goes back one page; a negative
			// one goes forward.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else if (getWidth() > 0) {
				// Without a fling, the page whose centre is nearest wins. Example: width 480 and
				// scrollX 300 give (300 + 240) / 480 = 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Always true, so this view keeps receiving the rest of a gesture once it has the gesture.
		return true;
	}
}
