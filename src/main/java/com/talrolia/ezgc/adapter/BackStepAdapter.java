/*
 * Lists rollback steps, using BackStepItemView as the row view that newItemView creates for
 * BaseListAdapter.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BackStepItemView;
import com.talrolia.ezgc.ui.view.BaseListItemView;

/**
 * 回退步骤列表
 */
public class BackStepAdapter extends BaseListAdapter {
	public BackStepAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new BackStepItemView(context);
	}
}
