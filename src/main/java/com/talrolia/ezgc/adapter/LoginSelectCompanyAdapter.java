package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.LoginSelectCompanyView;

/**
 * Companies that a phone number belongs to, to pick one at login.
 */
public class LoginSelectCompanyAdapter extends BaseListAdapter {

	public LoginSelectCompanyAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new LoginSelectCompanyView(context);
	}
}
