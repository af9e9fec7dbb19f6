/*
 * Turns a list of MeetingMember into ConferenceMemberView rows, reusing recycled rows and passing
 * each member with its position.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.ui.view.ConferenceMemberView;

/**
 * Members of the phone conference being set up.
 */
public class ConferenceAdapter extends BaseAdapter {

	private Context mContext;
	private List<MeetingMember> mData;

	public ConferenceAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<MeetingMember> data) {
		// Only the reference is replaced; the caller must call notifyDataSetChanged for the rows
		// to redraw.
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
		if (convertView == null) {
			convertView = new ConferenceMemberView(mContext);
		}
		((ConferenceMemberView) convertView).updateView(mData.get(position), position);
		return convertView;
	}
}
