/*
 * Turns a list of ClientCompany into CompanyItemView rows, reusing a recycled row when one is
 * supplied.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.ui.view.CompanyItemView;

/**
 * Client companies to pick one for a linkman.
 */
public class CompanyListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClientCompany> mData;

	public CompanyListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<ClientCompany> data) {
		// Only the reference is replaced; the caller must call notifyDataSetChanged for the list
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
			// Recycled rows are cast to CompanyItemView, so only that row type may come back here.
			convertView = new CompanyItemView(mContext);
		}
		((CompanyItemView) convertView).updateView(mData.get(position));
		return convertView;
	}
}
