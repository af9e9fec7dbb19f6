/*
 * List row that puts the companyName of a LoginInfo into the name text view of
 * login_select_company_item.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.LoginInfo;

public class LoginSelectCompanyView extends BaseListItemView {
	private View mView;
	private Context mContext;

	public LoginSelectCompanyView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void updateView(Object data, int index) {
		// data has to be a LoginInfo; anything else throws ClassCastException.
		LoginInfo loginInfo = (LoginInfo) data;
		TextView tvName = (TextView) findViewById(R.id.name);
		tvName.setText(loginInfo.companyName);
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.login_select_company_item;
	}
}
