/*
 * Lists approval opinions, using ApprovalIdeaItemView as the row view that newItemView creates for
 * BaseListAdapter.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.ApprovalIdeaItemView;
import com.talrolia.ezgc.ui.view.BaseListItemView;

/**
 * 审批意见列表
 */
public class ApprovalIdeaAdapter extends BaseListAdapter {
	public ApprovalIdeaAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new ApprovalIdeaItemView(context);
	}
}
