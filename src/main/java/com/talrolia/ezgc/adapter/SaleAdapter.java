/*
 * Supplies SaleListItemView rows to BaseListAdapter for the CRM lists, each built with the current
 * type and the delete callback.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.SaleListItemView;

/**
 * CRM lists: opportunities (17), visit plans (18), visit records (19); long-press deletes
 * through the callback.
 */
public class SaleAdapter extends BaseListAdapter {

	/**
	 * setType changes this later, and getView pushes the new value onto recycled rows.
	 */
	private int mType;
	private BaseListItemView.OnDeleteCRMCallback mCallback;

	public SaleAdapter(Context context, int type, BaseListItemView.OnDeleteCRMCallback callback) {
		super(context);
		mType = type;
		// The same callback goes to every row this adapter creates.
		mCallback = callback;
	}

	public void setType(int type) {
		mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may have been built under an earlier type, so its type is reset before it
		// is refilled; the cast assumes every row is a SaleListItemView, as newItemView makes.
		if (convertView != null) {
			((SaleListItemView) convertView).setType(mType);
		}
		return super.getView(position, convertView, parent);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		// New rows get both the type and the callback; recycled rows get only the type refreshed,
		// since the callback never changes.
		SaleListItemView view = new SaleListItemView(context);
		view.setType(mType);
		view.setCallback(mCallback);
		return view;
	}
}
