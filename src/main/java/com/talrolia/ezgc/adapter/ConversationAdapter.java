/*
 * Shows recent conversations in a list view through reused ConversationItemView rows. getView
 * compares each entry's last-message date with the entry just above it, so the date header depends
 * on list order and is worked out again on every call.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.ui.view.ConversationItemView;

/**
 * Recent conversations; the first one of each day shows the day above it.
 */
public class ConversationAdapter extends BaseAdapter {

	private Context mContext;
	private List<Conversation> mData;

	public ConversationAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<Conversation> data) {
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
			convertView = new ConversationItemView(mContext);
		}
		// The list is read in the order given, so grouping by day only works if entries of one day
		// sit next to each other.
		Conversation conversation = mData.get(position);
		String date = conversation.getLastMessageDate();
		// Example: dates [A, A, B] give position 0 a header (it is first), skip position 1 (same
		// as 0) and give position 2 a header (B differs from A). The check runs each time because
		// a recycled row may have had a header at its previous position.
		if (position == 0 || !date.equals(mData.get(position - 1).getLastMessageDate())) {
			((ConversationItemView) convertView).updateView(conversation, date);
		} else {
			((ConversationItemView) convertView).updateView(conversation);
		}
		return convertView;
	}
}
