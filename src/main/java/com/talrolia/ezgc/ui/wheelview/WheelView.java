/*
 * Draws the adapter's texts in rows around currentItem, shifted by the unfinished drag in
 * scrollOffset, with a shaded band and the label on the middle row. Touch moves turn each whole
 * item height of drag into a setCurrentItem step, and release snaps by at most one more step;
 * setCurrentItem notifies the listeners and redraws. Its size comes from TEXT_SIZE, the adapter's
 * widest text and the label, so setAdapter and setLabel ask for a new layout. Call setCyclic
 * before setCurrentItem, because an out-of-range index only wraps when cyclic mode is already on.
 */
package com.talrolia.ezgc.ui.wheelview;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Numeric wheel of the date and time pickers: the current item in the middle with its label,
 * two items above and below. Dragging it up or down moves by whole items; in cyclic mode it
 * goes round past the ends.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_COLOR = 0xff888888;
	private static final int CURRENT_COLOR = 0xff000000;
	private static final int CENTER_COLOR = 0x30000000;

	/** Text size in pixels. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The finger's last y, and the drag in pixels not yet turned into whole items; onDraw shifts
	 * every row by scrollOffset.
	 */
	private float lastTouchY;
	private float scrollOffset;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Scaled density, so the text follows the user's font size setting.
		TEXT_SIZE = (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the items wraps round in cyclic mode and is ignored otherwise. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps both ways: with 24 items, -1 becomes 23 and 25 becomes 1.
			index = ((index % count) + count) % count;
		}
		// Listeners hear only a real change, with the old and the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Five rows of twice the text size make the wheel 10 × TEXT_SIZE high.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		int maxLength = adapter != null ? adapter.getMaximumLength() : 2;
		// Room for the widest text plus two spare digit widths, then the label.
		float width = paint.measureText("0") * (maxLength + 2);
		if (label != null) {
			width += paint.measureText(label);
		}
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(CENTER_COLOR);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		float labelWidth = label != null ? paint.measureText(label) : 0;
		// Shifting left by half the label width centres the number and label together.
		float x = (getWidth() - labelWidth) / 2f;
		// A third of the text size below the centre roughly centres the digits on the band.
		float baseline = centerY + TEXT_SIZE / 3f + scrollOffset;
		// half is 3, so seven rows are drawn: one extra on each side slides into view while
		// dragging.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? CURRENT_COLOR : ITEM_COLOR);
				canvas.drawText(text, x, baseline + i * itemHeight, paint);
			}
		}
		if (label != null) {
			paint.setColor(CURRENT_COLOR);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, x + paint.measureText("0") * adapter.getMaximumLength() / 2f + 4,
					centerY + TEXT_SIZE / 3f, paint);
		}
	}

	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Keeps a scrolling parent from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// The cast truncates toward zero: with items 40 high, an offset of 95 gives 2 items,
			// leaves 15 and moves to currentItem - 2, since dragging down shows earlier items.
			int items = (int) (scrollOffset / getItemHeight());
			if (items != 0) {
				scrollOffset -= items * getItemHeight();
				setCurrentItem(currentItem - items);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// More than half an item of drag counts as one more step; less snaps back.
			if (Math.abs(scrollOffset) > getItemHeight() / 2) {
				setCurrentItem(currentItem - (scrollOffset > 0 ? 1 : -1));
			}
			scrollOffset = 0;
			invalidate();
			break;
		}
		// Returning true keeps the move and up events coming.
		return true;
	}
}
