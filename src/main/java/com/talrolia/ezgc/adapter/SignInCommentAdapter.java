/*
 * Supplies the shared list adapter base with SignCommentItemView rows; its newItemView is public,
 * unlike the protected overrides elsewhere.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.SignCommentItemView;

public class SignInCommentAdapter extends BaseListAdapter {
	
	public SignInCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseListItemView newItemView(Context context) {
		return new SignCommentItemView(context);
	}
}
