/*
 * Shows TaskModel entries in a list view as reused TaskListItemView rows.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.TaskModel;
import com.talrolia.ezgc.ui.view.TaskListItemView;

/**
 * To-do items with their counts.
 */
public class TaskListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TaskModel> mData;

	public TaskListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<TaskModel> data) {
		// Only the reference is kept.
		mData = data;
	}

	@Override
	public int getCount() {
		// Zero until a list is set, so getItem is not reached on null.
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
			// A row is created only when none is recycled.
			convertView = new TaskListItemView(mContext);
		}
		((TaskListItemView) convertView).updateView(mData.get(position));
		return convertView;
	}
}
