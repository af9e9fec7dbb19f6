package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.WorkReportListItemView;

/**
 * Adapter for the work report list.
 */
public class WorkReportListAdapter extends BaseListAdapter {

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context used to create item views.
	 */
	public WorkReportListAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		// Returns a new WorkReportListItemView on every call and never a shared instance.
		return new WorkReportListItemView(context);
	}
}
