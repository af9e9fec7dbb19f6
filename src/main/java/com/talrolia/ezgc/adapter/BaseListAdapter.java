package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.ui.view.BaseListItemView;

/**
 * Base of the list adapters whose rows are BaseListItemView: each row view comes from
 * newItemView and shows the item at its position through updateView.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<?> mData;

	public BaseListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<?> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseListItemView view;
		if (convertView == null) {
			view = newItemView(mContext);
		} else {
			view = (BaseListItemView) convertView;
		}
		view.updateView(mData.get(position), position);
		return view;
	}

	protected abstract BaseListItemView newItemView(Context context);
}
