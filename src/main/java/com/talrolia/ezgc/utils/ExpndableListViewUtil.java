/*
 * Measures the header row of every group, and the rows of each expanded group, at their natural
 * height, then adds the dividers and sets the sum as the list's layout height. Call it again after
 * a group expands or collapses or the data changes.
 */
package com.talrolia.ezgc.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Gives an expandable list that sits inside a scroll view the height of all its rows, so that it
 * shows them without scrolling itself.
 */
public class ExpndableListViewUtil {

	public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		if (adapter == null) {
			return;
		}
		int rows = 0;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// The view is built for the group's current expanded state; only the children of
			// expanded groups are counted.
			totalHeight += measure(adapter.getGroupView(i, listView.isGroupExpanded(i), null, listView));
			rows++;
			if (listView.isGroupExpanded(i)) {
				for (int j = 0; j < adapter.getChildrenCount(i); j++) {
					totalHeight += measure(adapter.getChildView(i, j, j == adapter.getChildrenCount(i) - 1, null, listView));
					rows++;
				}
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows: three rows take two dividers, and an empty list takes none.
		int height = totalHeight + listView.getDividerHeight() * Math.max(rows - 1, 0);
		if (params == null) {
			// A list without layout params gets full width and the computed height.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}

	private static int measure(View item) {
		// UNSPECIFIED lets each row take its natural height regardless of the list's width.
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}
}
