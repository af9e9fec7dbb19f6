/*
 * Supplies the shared list adapter base with SelectVisitRecordItemView rows and adds no data
 * handling.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.SelectVisitRecordItemView;

public class SelectVisitRecordAdapter extends BaseListAdapter {

	public SelectVisitRecordAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new SelectVisitRecordItemView(context);
	}

}
