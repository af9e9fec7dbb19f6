/*
 * Fills a list view with colleagues from a search. The row kind depends on the search type held in
 * the adapter, so setSearchType and setData must both be called before the list draws.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.DialColleagueColleangueView;

/**
 * Colleagues found by a search on the dial pad's colleague tab (search type 69905).
 */
public class DialColleagueBySearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<EmployeesInfo> mData;
	/**
	 * This starts at 0 and is read on every getView, so changing it between draws changes how
	 * later rows are built.
	 */
	private int mSearchType;

	public DialColleagueBySearchAdapter(Context context) {
		mContext = context;
	}

	public void setSearchType(int searchType) {
		mSearchType = searchType;
	}

	public void setData(List<EmployeesInfo> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// With a null list the count is zero, which keeps getView from reading the list.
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
		// Only search type 69905 builds and fills a DialColleagueColleangueView row; recycled rows
		// are reused only along this path.
		if (mSearchType == 69905) {
			if (convertView == null) {
				convertView = new DialColleagueColleangueView(mContext);
			}
			((DialColleagueColleangueView) convertView).updateEmloyeeItemView(mData.get(position));
		}
		return convertView;
	}
}
