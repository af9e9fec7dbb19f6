/*
 * Supplies the shared list adapter base with CrmRelatedVisitItemView rows; it adds no data
 * handling of its own.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.CrmRelatedVisitItemView;

public class RelatedVisitAdapter extends BaseListAdapter {
	
	public RelatedVisitAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new CrmRelatedVisitItemView(context);
	}

}
