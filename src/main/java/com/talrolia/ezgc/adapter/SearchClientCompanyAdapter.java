/*
 * Builds SearchClientCompanyItem rows for the shared list adapter base, handing every row the one
 * delete callback given to the constructor.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.SearchClientCompanyItem;

public class SearchClientCompanyAdapter extends BaseListAdapter {

	private BaseListItemView.OnDeleteCRMCallback mCallback;

	public SearchClientCompanyAdapter(BaseListItemView.OnDeleteCRMCallback mCallback, Context mContext) {
		super(mContext);
		this.mCallback = mCallback;
	}
	
	@Override
	protected BaseListItemView newItemView(Context context) {
		SearchClientCompanyItem item = new SearchClientCompanyItem(context);
		// Set on each newly created row, so all rows report through the same callback.
		item.setCallback(mCallback);
		return item;
	}

}
