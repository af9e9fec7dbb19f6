/*
 * Supplies an EnterpriseCustomersItemView for each row of BaseListAdapter, each wired to the
 * delete callback given at construction.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.EnterpriseCustomersItemView;

/**
 * 企业客户自适配器类
 */
public class EnterpriseCustomersAdapter extends BaseListAdapter {
	
	private BaseListItemView.OnDeleteCRMCallback mCallback;

	public EnterpriseCustomersAdapter(BaseListItemView.OnDeleteCRMCallback callback, Context context) {
		super(context);
		mCallback = callback;
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		EnterpriseCustomersItemView itemView = new EnterpriseCustomersItemView(
				context);
		// The callback is set as each row view is created, so every row reports deletions to the
		// same handler.
		itemView.setCallback(mCallback);
		return itemView;
	}
}
