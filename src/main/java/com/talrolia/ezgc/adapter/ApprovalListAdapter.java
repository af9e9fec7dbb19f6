/*
 * Lists the user's approvals with ApprovalListItemView rows, each of which newItemView sets up
 * with the select value passed to the constructor.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.ApprovalListItemView;
import com.talrolia.ezgc.ui.view.BaseListItemView;

/**
 * 我的审批列表
 */
public class ApprovalListAdapter extends BaseListAdapter {
	private int mSelect;

	public ApprovalListAdapter(Context context, int select) {
		super(context);
		mSelect = select;
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		ApprovalListItemView itemView = new ApprovalListItemView(context);
		itemView.setSelect(mSelect);
		return itemView;
	}
}
