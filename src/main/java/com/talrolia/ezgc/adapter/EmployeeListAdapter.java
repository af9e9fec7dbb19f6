/*
 * Shows colleagues in a list view as CommonChildItemView rows, refilled with the EmployeesInfo at
 * each position.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.CommonChildItemView;

/**
 * Plain list of colleagues (near me, on line).
 */
public class EmployeeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<EmployeesInfo> mData;

	public EmployeeListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<EmployeesInfo> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// Zero rows until setData gives a list.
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
			// Every row is built with type 0 and the "chat" origin, so a recycled row needs no
			// reconfiguring and only its colleague changes.
			convertView = new CommonChildItemView(mContext, 0, "chat");
		}
		((CommonChildItemView) convertView).updateEmloyeeItemView(mData.get(position));
		return convertView;
	}
}
