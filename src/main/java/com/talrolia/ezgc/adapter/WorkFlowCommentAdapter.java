/*
 * Plugs WorkflowCommentItemView into BaseListAdapter as the view created for each new row; the
 * class adds nothing else.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.WorkflowCommentItemView;

public class WorkFlowCommentAdapter extends BaseListAdapter {

	public WorkFlowCommentAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected BaseListItemView newItemView(Context context) {
		return new WorkflowCommentItemView(context);
	}

}
