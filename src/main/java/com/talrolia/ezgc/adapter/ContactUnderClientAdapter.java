/*
 * Lists rows by handing BaseListAdapter a ContactUnderClientItemView for each row, passing along
 * the page type given at construction.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.ContactUnderClientItemView;

/**
 * 客户下联系人列表适配器类
 */
public class ContactUnderClientAdapter extends BaseListAdapter {
	private int pageType;
	public ContactUnderClientAdapter(Context context, int pageType) {
		super(context);
		this.pageType = pageType;
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		// Every new row view gets the same pageType.
		return new ContactUnderClientItemView(context ,pageType);
	}
}
