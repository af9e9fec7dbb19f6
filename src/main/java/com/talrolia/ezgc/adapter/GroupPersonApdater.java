/*
 * Shows members of a chat group in a list view as reused GroupPersonItemView rows.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.GroupPersonItemView;

/**
 * Members of a chat group.
 */
public class GroupPersonApdater extends BaseAdapter {

	private Context mContext;
	private List<EmployeesInfo> mData;

	public GroupPersonApdater(Context context) {
		mContext = context;
	}

	public void setData(List<EmployeesInfo> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// A null member list is treated as empty.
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
			// Created only when the list view has no row to recycle.
			convertView = new GroupPersonItemView(mContext);
		}
		((GroupPersonItemView) convertView).updateView(mData.get(position), false);
		return convertView;
	}
}
