package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.ui.view.CommonChildItemView;

/**
 * Search results: colleagues (search type 69905) or clients (any other search type, shown in
 * the client list mode set by setType). from ("chat", "change", "dial") picks the screen that
 * a tap on the head opens.
 */
public class StaffSearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<?> mData;
	private String mFrom;
	private int mSearchType;
	private int mType;

	public StaffSearchAdapter(Context context, String from) {
		mContext = context;
		mFrom = from;
	}

	public void setSearchType(int searchType) {
		mSearchType = searchType;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setData(List<?> data) {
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
		CommonChildItemView view;
		if (mSearchType == 69905) {
			view = new CommonChildItemView(mContext, 0, mFrom);
			view.updateEmloyeeItemView(mData.get(position));
		} else {
			view = new CommonChildItemView(mContext, mType, mFrom);
			view.updateClientView(mData.get(position));
		}
		return view;
	}
}
