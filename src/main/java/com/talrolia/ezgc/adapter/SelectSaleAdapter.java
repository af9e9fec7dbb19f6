/*
 * Creates SelectSaleItemView rows for the shared list adapter base, passing each the current
 * selection type. setSelectType reaches only rows created afterwards, because existing rows
 * received the value when they were built.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.SelectSaleItemView;

public class SelectSaleAdapter extends BaseListAdapter {

	private int selectType;

	public SelectSaleAdapter(Context context, int selectType) {
		super(context);
		this.selectType = selectType;
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new SelectSaleItemView(context, selectType);
	}

	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

}
