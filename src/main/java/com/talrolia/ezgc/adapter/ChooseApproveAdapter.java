/*
 * Supplies ChooseApproveView rows to BaseListAdapter and passes each new row the size set through
 * setSize.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.ChooseApproveView;

public class ChooseApproveAdapter extends BaseListAdapter {
	
	private int mSize;
	
	public void setSize(int mSize){
		this.mSize = mSize;
	}

	public ChooseApproveAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		ChooseApproveView chooseView = new ChooseApproveView(context);
		// The size is copied only when a row is created, so call setSize before rows are built;
		// rows created earlier keep their old value.
		chooseView.setSize(mSize);
		return chooseView;
	}

}
