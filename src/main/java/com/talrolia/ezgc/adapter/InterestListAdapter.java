/*
 * Gives BaseListAdapter a new InterestListItemView whenever it asks for a row view, and adds
 * nothing else.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.InterestListItemView;

public class InterestListAdapter extends BaseListAdapter {
	

	public InterestListAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new InterestListItemView(context);
	}
}
