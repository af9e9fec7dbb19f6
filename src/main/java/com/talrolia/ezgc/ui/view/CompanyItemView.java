/*
 * A list row for one client company: it inflates company_item once, sizes that child in proportion
 * to screen height, shows the name passed to updateView and keeps that object for getCompany.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientCompany;

public class CompanyItemView extends RelativeLayout {

	private View mView;
	private Context mContext;
	private ClientCompany mCompany;
	private TextView mCompanyText;
	/**
	 * Row height measured against an 800-unit reference screen height, then scaled by
	 * Constants.SHEIGHT.
	 */
	private final float itemHeight = 78.0f;

	public CompanyItemView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	private void initialize() {
		mView = LayoutInflater.from(mContext)
				.inflate(R.layout.company_item, null);
		mCompanyText = (TextView) mView.findViewById(R.id.company_item_name);
		// Float division keeps the fraction before the int cast truncates, e.g. SHEIGHT 1280 gives
		// 1280 / 800 * 78 = 124.8, so 124 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (Constants.SHEIGHT / 800f * itemHeight));
		mView.setBackgroundResource(R.drawable.common_list_bg2);
		addView(mView, lp);
	}

	/**
	 * getCompany returns null until this is called; data must be non-null.
	 */
	public void updateView(ClientCompany data) {
		mCompany = data;
		mCompanyText.setText(data.getCusName());
	}

	public ClientCompany getCompany() {
		return mCompany;
	}

}
