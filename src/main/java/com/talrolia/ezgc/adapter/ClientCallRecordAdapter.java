/*
 * Plugs ClientCallRecordItemView in as the row view of BaseListAdapter; newItemView creates one
 * per request with no extra setup.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.ClientCallRecordItemView;

/**
 * 客户通话记录的ListAdapter
 */
public class ClientCallRecordAdapter extends BaseListAdapter {

	public ClientCallRecordAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new ClientCallRecordItemView(context);
	}

}
