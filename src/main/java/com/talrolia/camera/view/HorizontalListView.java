/*
 * Lays out the adapter's rows side by side from x = 0, each measured at its own width and at most
 * the list's height, and scrolls them sideways with the finger. A gesture first passes through
 * onInterceptTouchEvent, which takes it from the rows only after the finger moves farther than the
 * touch slop from where it went down. onTouchEvent then scrolls on each move, clamped to the rows'
 * extent. A gesture that never passes the slop counts as a tap, and ACTION_UP finds the row under
 * the finger, allowing for the scroll offset.
 */
package com.talrolia.camera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right that scrolls sideways. Every row is built anew from the
 * adapter when the data change (no recycled views), and a tap on a row reports an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	/**
	 * Any change or invalidation of the adapter's data throws away all rows and builds them again.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter stops its later changes from rebuilding this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	private void rebuild() {
		// removeAllViewsInLayout and addViewInLayout do not request a layout themselves, which is
		// why requestLayout and invalidate are called at the end.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// A row without its own params gets its natural width and the list's full
					// height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The list's measured height caps each row's height, while an UNSPECIFIED width lets each
		// row take its natural width even when the rows together are wider than the list.
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		int childWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Keeps the scroll within the rows: with rows 500 wide in a list 300 wide, x - getWidth()
		// is 200, so the scroll stays between 0 and 200. When the rows are narrower than the list,
		// the difference is negative and the scroll becomes 0.
		scrollTo(Math.max(0, Math.min(getScrollX(), x - getWidth())), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		// Returning true takes the rest of the gesture from the touched row, so later moves arrive
		// in onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once a drag starts it stays a drag until ACTION_UP. The content moves with the
			// finger: a finger moving 30 px to the left adds 30 to the scroll.
			if (mDragging || Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				// end is the right edge of the last row, which is the total width of the rows laid
				// out from 0.
				int end = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
				int x = (int) (getScrollX() + mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, end - getWidth())), 0);
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				// Adding the scroll turns the touch x into content coordinates, the same frame as
				// the rows' left and right edges.
				int x = (int) ev.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Rows were added in adapter order, so child index i is also the adapter
						// position.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
			}
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
