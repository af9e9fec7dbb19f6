/*
 * Lists XunDianHistory records held in BaseListAdapter's mData. A row shows its date header when
 * it is the first row or its visit date differs from the previous record's. Each row view gets the
 * record and a 1-based row number.
 */
package com.talrolia.fmcg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.ezgc.adapter.BaseListAdapter;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.fmcg.model.XunDianHistory;
import com.talrolia.fmcg.ui.view.XunDianHistoryListItemView;

/**
 * 巡店拜访轨迹列表adapter
 */
public class XunDianHistoryAdapter extends BaseListAdapter {

	public XunDianHistoryAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new XunDianHistoryListItemView(
				context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new XunDianHistoryListItemView(mContext);
		}

		if (position == 0) {
			((XunDianHistoryListItemView) convertView).showRowDate();
		} else {
			String previewChar = ((XunDianHistory) mData.get(position - 1))
					.getVisitDate();
			String currentChar = ((XunDianHistory) mData.get(position))
					.getVisitDate();
			// String comparison of the two visit dates; the previous record's date must be
			// non-null.
			if (!previewChar.equals(currentChar)) {
				// 日期不同，显示标题
				((XunDianHistoryListItemView) convertView).showRowDate();
			} else {
				((XunDianHistoryListItemView) convertView).hideRowDate();
			}
		}

		((XunDianHistoryListItemView) convertView).updateView(
				(XunDianHistory) mData.get(position), position + 1);

		return convertView;
	}
}
