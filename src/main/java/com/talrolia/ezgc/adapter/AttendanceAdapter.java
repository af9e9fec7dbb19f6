/*
 * Lists attendance entries, using AttendanceItemView as the row view that newItemView creates for
 * BaseListAdapter.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.AttendanceItemView;
import com.talrolia.ezgc.ui.view.BaseListItemView;

public class AttendanceAdapter extends BaseListAdapter {
	public AttendanceAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new AttendanceItemView(context);
	}
}
