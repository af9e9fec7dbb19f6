/*
 * Shows contacts as InviteFriendAddContactItemView rows with a tick read from the isSelected map.
 * The map is keyed by each contact's id as text, so getView and any outside code that changes a
 * tick must use String.valueOf of the same id.
 */
package com.talrolia.ezgc.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.ui.view.InviteFriendAddContactItemView;

/**
 * Phone contacts to tick for an invitation. isSelected holds the tick of each contact by its
 * id; setData starts every contact unticked.
 */
public class InviteFriendSelectContactAdapter extends BaseAdapter {

	private Context mContext;
	private List<DialInfo> mData;
	/**
	 * This map is public, so code holding the adapter can change ticks and have them appear when
	 * the rows are next drawn.
	 */
	public HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();

	public InviteFriendSelectContactAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<DialInfo> data) {
		mData = data;
		// A fresh map is made, so ticks from an earlier list are lost whenever setData is called.
		isSelected = new HashMap<String, Boolean>();
		if (mData != null) {
			for (DialInfo dialInfo : mData) {
				// Contacts sharing an id share one key, so ticking one ticks them all.
				isSelected.put(String.valueOf(dialInfo.getId()), false);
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
		if (convertView == null) {
			convertView = new InviteFriendAddContactItemView(mContext);
		}
		DialInfo dialInfo = mData.get(position);
		((InviteFriendAddContactItemView) convertView).updateContactView(dialInfo, position,
				Boolean.TRUE.equals(isSelected.get(String.valueOf(dialInfo.getId()))));
		return convertView;
	}
}
