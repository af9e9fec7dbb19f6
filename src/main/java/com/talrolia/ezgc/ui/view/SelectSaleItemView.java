/*
 * Fills the single title view of a picker row from whichever model the row's type names. The label
 * is the company name, subject or person name.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.UserInfo;
import com.talrolia.ezgc.model.Visit;

/**
 * One-line picker row. selectType is fixed when the row is built and decides how data is cast: 16
 * ClientCompany, 17 Business, 18 UserInfo, 19 Visit.
 */
public class SelectSaleItemView extends BaseListItemView{

	private int selectType;
	/**
	 * The type cannot change after construction, so each type needs its own row instances.
	 */
	public SelectSaleItemView(Context context,int selectType) {
		super(context);
		this.selectType = selectType;
	}

	@Override
	public void updateView(Object data, int position) {
		TextView title = (TextView) findSubItemViewById(R.id.company_item_name);
		// A type outside 16 to 19 leaves the title untouched, so a reused row keeps its earlier
		// text.
		switch (this.selectType) {
		case 16:
			ClientCompany clientCompany = (ClientCompany)data;
			title.setText(clientCompany.getCusName());
			
			break;
		case 17:
			Business business = (Business) data;
			title.setText(business.getSubject());
			
			break;
		case 18:
			UserInfo linkman = (UserInfo)data;
			title.setText(linkman.getName());
			break;
		case 19:
			Visit plan = (Visit) data;
			title.setText(plan.getSubject());
			break;
		}
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.company_item;
	}

}
