/*
 * Shows a list of DialInfo entries in a list view, one ContactItemView per entry. Each row is
 * built with the type given to the constructor. setData only swaps the list reference, so the list
 * view shows the new entries once it is redrawn or notified.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.ui.view.ContactItemView;

/**
 * Clients (type 3) or phone contacts (type 6) found by a search.
 */
public class ContactAdapter extends BaseAdapter {

	private Context mContext;
	private List<DialInfo> mData;
	/**
	 * This is fixed at construction and used only when a row is created, so a recycled row keeps
	 * the type it was built with.
	 */
	private int mType;

	public ContactAdapter(Context context, int type) {
		mContext = context;
		mType = type;
	}

	public void setData(List<DialInfo> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// Returns zero until setData gets a non-null list, so before that the list view asks for
		// no rows and never reaches the null list in getItem or getView.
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
			// A new row is built only when the list view has none to recycle; otherwise the
			// recycled row is refilled below.
			convertView = new ContactItemView(mContext, mType);
		}
		((ContactItemView) convertView).updateView(mData.get(position), position);
		return convertView;
	}
}
