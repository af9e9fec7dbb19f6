package com.talrolia.ezgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tab indicators (TabItem) of a TabHost. A click on an indicator is handed to the
 * OnTabSelectionChanged listener with the indicator's index.
 */
public class TabWidget extends LinearLayout {

	private OnTabSelectionChanged mSelectionChangedListener;

	public TabWidget(Context context) {
		super(context);
	}

	public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void addIndicator(View indicator) {
		final int index = getChildCount();
		indicator.setClickable(true);
		indicator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectionChangedListener != null) {
					mSelectionChangedListener.onTabSelectionChanged(index, true);
				}
			}
		});
		addView(indicator);
	}

	void setTabSelectionListener(OnTabSelectionChanged listener) {
		mSelectionChangedListener = listener;
	}

	/**
	 * Told when the user picks a tab; clicked is true for a click on its indicator.
	 */
	public interface OnTabSelectionChanged {
		void onTabSelectionChanged(int tabIndex, boolean clicked);
	}
}
