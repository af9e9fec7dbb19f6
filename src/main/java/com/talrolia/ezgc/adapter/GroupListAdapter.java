/*
 * Lists groups with a title row shown at the top and again where groups created by the current
 * user give way to groups created by others. The user id comes from the TalkEngine instance.
 * updateView also receives the previous group, except for the first row, so the row can compare
 * itself with the one above. Titles fall correctly only when the user's own groups come first.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.ui.view.GroupListItemView;

import java.util.List;

/**
 * 设置好的群组列表的Adapter
 */
public class GroupListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Group> data;
	private TalkEngine engine;
	
	public GroupListAdapter(Context context) {
		mContext = context;
		engine = TalkEngine.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return data == null ? 0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused views are reset because showTitle is called with true or false on every bind.
		if (convertView == null) {
			convertView = new GroupListItemView(mContext);
		}
		if (position == 0) {
			((GroupListItemView)convertView).showTitle(true);
		} else {
			// For creators me, me, other, titles appear at positions 0 and 2 only; a change from
			// another creator back to me shows no title.
			if (data.get(position -1).getCreatorUserId() == engine.getUser().getUserId()
					&& data.get(position).getCreatorUserId() != engine.getUser().getUserId()) {
				((GroupListItemView)convertView).showTitle(true);
			} else {
				((GroupListItemView)convertView).showTitle(false);
			}
		}
		if (position == 0) {
			((GroupListItemView)convertView).updateView((Group)getItem(position),engine.getUser().getUserId());
		} else {
			((GroupListItemView)convertView).updateView((Group)getItem(position),(Group)getItem(position - 1),engine.getUser().getUserId());
		}
		return convertView;
	}
	
	/**
	 * The list redraws only after notifyDataSetChanged is called following this.
	 */
	public void setData(List<Group> data) {
		Log.e("tag", "setData....");
		this.data = data;
	}
}
