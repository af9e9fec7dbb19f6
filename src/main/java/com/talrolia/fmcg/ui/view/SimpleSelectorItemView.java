/*
 * Shows one SelectorInfo's title in a simple selector list row built from the
 * fmcg_simpleselector_item layout.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.fmcg.model.SelectorInfo;

public class SimpleSelectorItemView extends BaseListItemView {

	public SimpleSelectorItemView(Context context) {
		super(context);
	}
	
	@Override
	public void updateView(Object data, int position) {
		// The data passed in must be a SelectorInfo, or the cast throws.
		SelectorInfo info = (SelectorInfo) data;
		TextView title = (TextView)findSubItemViewById(R.id.selector_item_name);
		title.setText(info.getTitle());
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.fmcg_simpleselector_item;
	}

}
