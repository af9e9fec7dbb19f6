/*
 * Turns a list of CallLogInfo into CallLogItemView rows, reusing a recycled row when the list view
 * supplies one.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.CallLogInfo;
import com.talrolia.ezgc.ui.view.CallLogItemView;

/**
 * Call log of the dial pad.
 */
public class CallLogAdapter extends BaseAdapter {

	private Context mContext;
	private List<CallLogInfo> mData;

	public CallLogAdapter(Context context, List<CallLogInfo> data) {
		mContext = context;
		// The list is kept by reference. Neither this nor setData calls notifyDataSetChanged, so
		// the caller must do so after changing the list.
		mData = data;
	}

	public void setData(List<CallLogInfo> data) {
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
		// A recycled row is cast to CallLogItemView, so this adapter must produce only that row
		// type.
		if (convertView == null) {
			convertView = new CallLogItemView(mContext);
		}
		((CallLogItemView) convertView).updateView(mData.get(position));
		return convertView;
	}
}
