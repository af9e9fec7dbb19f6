/*
 * Turns a list of Message into ChatContentItemView rows, reusing recycled rows. Every row is built
 * with the type passed to the constructor.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.ui.view.ChatContentItemView;

/**
 * Messages of a chat (type 2) or of the chat history (type 1).
 */
public class ChatContentAdapter extends BaseAdapter {

	private Context mContext;
	private List<Message> mData;
	private int mType;

	public ChatContentAdapter(Context context, int type) {
		mContext = context;
		// The type is fixed for the adapter's life, so recycled rows always carry the same type as
		// new ones.
		mType = type;
	}

	public void setData(List<Message> data) {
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
			// A recycled row keeps the type it was built with and is only updated with the new
			// message.
			convertView = new ChatContentItemView(mContext, mType);
		}
		((ChatContentItemView) convertView).updateView(mData.get(position), position);
		return convertView;
	}
}
