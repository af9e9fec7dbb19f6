/*
 * Shows each searched colleague in a new AddGroupEmployeeItemView. A row is ticked when isSelected
 * maps that colleague's extension number to true.
 */
package com.talrolia.ezgc.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.AddGroupEmployeeItemView;

/**
 * Colleagues found by a search, to tick as group members. isSelected holds the tick of each
 * colleague by extension number; setData takes it from the colleagues' check flags.
 */
public class AddStaffSearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<EmployeesInfo> mData;
	public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public AddStaffSearchAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<EmployeesInfo> data) {
		mData = data;
		// A new map replaces the old one, so ticks set before this call are lost. Each extension
		// number is parsed as an int: a non-numeric one throws NumberFormatException, and two
		// colleagues with the same number share one entry, the later one's flag winning.
		isSelected = new HashMap<Integer, Boolean>();
		if (mData != null) {
			for (EmployeesInfo employee : mData) {
				isSelected.put(Integer.parseInt(employee.getExtNumber()), employee.isCheck());
			}
		}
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
		// convertView is ignored, so each call builds a fresh row.
		AddGroupEmployeeItemView view = new AddGroupEmployeeItemView(mContext);
		EmployeesInfo employee = mData.get(position);
		view.setShowType(true);
		// Boolean.TRUE.equals treats a missing or null entry as unticked.
		view.updateView(employee, Boolean.TRUE.equals(isSelected.get(Integer
				.parseInt(employee.getExtNumber()))));
		return view;
	}
}
