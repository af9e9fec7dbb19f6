/*
 * Shows search results of one of three kinds, chosen by the search type: employees, clients or
 * contacts, each row with a selection flag. setSearchType must be called before setData, because
 * setData builds the selection map for the current type. getView casts each item the same way and
 * builds the same text key to read it.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.ConferenceSearchItemView;

import java.util.HashMap;
import java.util.List;

public class ConferenceSearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<?> mData;
	private int mSearchType;
	/**
	 * Public so callers can read and toggle selections; rebuilt with every entry false on each
	 * non-empty setData.
	 */
	public HashMap<String, Boolean> isSelected;

	public ConferenceSearchAdapter(Context context) {
		mContext = context;
	}

	public void setSearchType(int searchType) {
		this.mSearchType = searchType;
	}

	public void setData(List<?> data) {
		this.mData = data;
		// Null or empty data skips init, so isSelected keeps the map from the previous data set,
		// or stays null if there was none.
		if (mData != null && mData.size() > 0) {
			init();
		}
	}

	private void init() {
		isSelected = new HashMap<String, Boolean>();

		// employees, keyed by extension number
		if (mSearchType == 69905) {
			for (int i = 0; i < mData.size(); i++) {
				isSelected.put(((EmployeesInfo) mData.get(i)).getExtNumber(),
						false);
			}
		}
		// clients, keyed by VAS id
		if (mSearchType == 72) {
			for (int i = 0; i < mData.size(); i++) {
				String s = String.valueOf(((ClientInfo) mData.get(i))
						.getVasId());
				// A blank id text is stored under "0"; getView applies the same substitution so
				// its lookup key matches.
				if (s == null || "".equals(s.trim())) {
					s = "0";
				}
				isSelected.put(s, false);
			}
		}
		// contacts, keyed by id
		if (mSearchType == 96) {
			for (int i = 0; i < mData.size(); i++) {
				// The id is turned into text to serve as the map key, so an id of 42 is keyed as
				// "42".
				String s = new StringBuilder(String.valueOf(((DialInfo) mData
						.get(i)).getId())).toString();
				if (s == null || "".equals(s.trim())) {
					s = "0";
				}
				isSelected.put(s, false);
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
		// A new item view is built for every row instead of reusing convertView.
		convertView = new ConferenceSearchItemView(mContext);
		// Stays false when the search type matches none of the three branches, and the row view is
		// then returned unfilled.
		Boolean isSelect = false;
		if (mSearchType == 69905) {
			isSelect = isSelected.get(((EmployeesInfo) mData.get(position))
					.getExtNumber());
			((ConferenceSearchItemView) convertView).updateEmloyeeItemView(
					mData.get(position), isSelect);
		}

		if (mSearchType == 72) {
			String s = String.valueOf(((ClientInfo) mData.get(position))
					.getVasId());
			if (s == null || "".equals(s.trim())) {
				s = "0";
			}
			// Null if this key was not present when init ran.
			isSelect = isSelected.get(s);
			((ConferenceSearchItemView) convertView).updateClientView(
					mData.get(position), isSelect);
		}

		if (mSearchType == 96) {
			String s = new StringBuilder(String.valueOf(((DialInfo) mData
					.get(position)).getId())).toString();
			if (s == null || "".equals(s.trim())) {
				s = "0";
			}
			isSelect = isSelected.get(s);
			((ConferenceSearchItemView) convertView).updateContactView(
					mData.get(position), isSelect);

		}

		return convertView;
	}
}
