/*
 * Shows dial-pad matches as DialItemView rows in a list view, refilling recycled rows with the
 * DialInfo at each position.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.ui.view.DialItemView;

/**
 * Colleagues, clients and contacts that match the digits typed on the dial pad.
 */
public class DialAdapter extends BaseAdapter {

	private Context mContext;
	private List<DialInfo> mData;

	/**
	 * The list can be given here or later through setData, which replaces the reference.
	 */
	public DialAdapter(Context context, List<DialInfo> data, int type) {
		mContext = context;
		mData = data;
	}

	public void setData(List<DialInfo> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested before data is set.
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
			// Rows are created only when none can be recycled; every row is a DialItemView, so the
			// cast below holds for recycled rows too.
			convertView = new DialItemView(mContext);
		}
		((DialItemView) convertView).updateView(mData.get(position));
		return convertView;
	}
}
