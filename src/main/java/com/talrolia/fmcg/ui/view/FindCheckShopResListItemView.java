/*
 * Fills a shop search-result row with the shop's name and address, looking both TextViews up in
 * the base layout on every bind.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.fmcg.model.ShopInfo;

/**
 * 门店查询结果项视图
 */
public class FindCheckShopResListItemView extends BaseListItemView {

	public FindCheckShopResListItemView(Context context) {
		super(context);
	}

	@Override
	public void updateView(Object data,int position) {
		TextView title = (TextView) findSubItemViewById(R.id.fmcg_find_check_itemtitle);
		TextView contant = (TextView) findSubItemViewById(R.id.fmcg_find_check_itemcontant);
		// The cast assumes each list item is a ShopInfo; any other type throws ClassCastException
		// here.
		ShopInfo shopInfo = (ShopInfo) data;
		title.setText(shopInfo.getShopName());
		contant.setText(shopInfo.getShopAddress());

	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.fmcg_findandcheck_shopitem;
	}

	@Override
	protected boolean isItemFixedHeight() {
		return false;
	}
}
