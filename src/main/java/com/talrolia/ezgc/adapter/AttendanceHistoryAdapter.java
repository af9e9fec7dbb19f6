/*
 * Lists attendance history, reusing a row view when one is passed in. A row shows its point marker
 * only when its date differs from the row above, and rows are numbered from 1.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.ezgc.model.AttendanceInfo;
import com.talrolia.ezgc.ui.view.AttendanceHistoryItemView;
import com.talrolia.ezgc.ui.view.BaseListItemView;

public class AttendanceHistoryAdapter extends BaseListAdapter {

	public AttendanceHistoryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttendanceHistoryItemView view;
		if (convertView == null) {
			view = new AttendanceHistoryItemView(mContext);
		} else {
			view = (AttendanceHistoryItemView) convertView;
		}
		// Example: dates A, A, B give hidden, hidden, shown; the first row never shows the point.
		if (position == 0) {
			view.hidePoint();
		} else {
			String prev = ((AttendanceInfo)mData.get(position - 1)).getDate();
			String curr = ((AttendanceInfo)mData.get(position)).getDate();
			if (prev.equals(curr)) {
				view.hidePoint();
			} else {
				view.showPoint();
			}
		}
		// The row number passed is one-based.
		view.updateView(mData.get(position), position + 1);
		return view;
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new AttendanceHistoryItemView(context);
	}
}
