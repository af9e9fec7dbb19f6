/*
 * Shows searched colleagues in a list view as reused SearchChangeColleagueItem rows.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.SearchChangeColleagueItem;

/**
 * Colleagues found by a search, to pick one.
 */
public class SearchChangeColleagueAdapter extends BaseAdapter {

	private Context mContext;
	private List<EmployeesInfo> mData;

	public SearchChangeColleagueAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<EmployeesInfo> data) {
		// Only the list reference is stored.
		mData = data;
	}

	@Override
	public int getCount() {
		// Returns zero before any data is set, so no row is requested.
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
		if (convertView == null) {
			// Created only when no recycled row is given.
			convertView = new SearchChangeColleagueItem(mContext);
		}
		((SearchChangeColleagueItem) convertView).updateView(mData.get(position));
		return convertView;
	}
}
