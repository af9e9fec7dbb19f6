/*
 * Groups clients under company names in an ExpandableListView. groups holds the company names and
 * childs holds the client lists, matched by index. So setParentData and setChildData must be given
 * lists of the same length and order before the list draws. Group and child rows are reused
 * through convertView. The int type set by setType is pushed to every child view on each bind,
 * while the string type is passed only when a child view is first created.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.ui.view.CommonChildItemView;
import com.talrolia.ezgc.ui.view.CommonGroupItemView;

import java.util.ArrayList;
import java.util.List;

public class ClientByCompanyAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<String> groups;
	/**
	 * childs.get(i) holds the clients of groups.get(i); a missing entry makes getChildrenCount
	 * throw.
	 */
	private List<List<ClientInfo>> childs;
	private int type;
	/**
	 * Passed only to new CommonChildItemView instances; recycled views keep the value they were
	 * built with.
	 */
	private String mType;

	public ClientByCompanyAdapter(Context con, String type) {
		this.mContext = con;
		this.mType = type;
		this.groups = new ArrayList<String>();
		this.childs = new ArrayList<List<ClientInfo>>();
	}

	public void setParentData(List<String> data) {
		// The contents are copied into the adapter's own list, so a null argument empties the
		// groups and later edits to the argument do not show.
		groups.clear();
		data = data == null ? new ArrayList<String>() : data;
		groups.addAll(data);
	}

	public void setChildData(List<List<ClientInfo>> data) {
		childs.clear();
		// Same copy-in as the parent data; null clears all client lists.
		data = data == null ? new ArrayList<List<ClientInfo>>() : data;
		childs.addAll(data);
	}
	
	public void setType(int type){
		// Takes effect on the next bind, because getChildView applies it to each child view.
		this.type = type;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false; child ids repeat across groups.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		String dep = groups.get(groupPosition);
		if(convertView == null){
			convertView = new CommonGroupItemView(mContext);
		}
		view = convertView;
		// The background is reset on each bind, so a recycled group row never keeps another state.
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.common_list_img_bg);
		// Group rows are tagged -1 under the R.drawable.btn_close_hover key, while child rows
		// carry their child position of 0 or more, so the tag separates the two kinds.
		view.setBackgroundDrawable(drawable);
		((CommonGroupItemView)view).updateClientByCompany(dep, isExpanded);
		((CommonGroupItemView)view).setTag(R.drawable.btn_close_hover, -1);
		
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		ClientInfo emp = childs.get(groupPosition).get(childPosition);
		
		if(convertView == null){
			// A new child view is built with both type values; a recycled one still needs the
			// setType call below, because type may have changed.
			convertView = new CommonChildItemView(mContext, type, mType);
		}
		view = convertView;
		((CommonChildItemView)view).setType(type);
		((CommonChildItemView)view).updateClientView(emp);
		((CommonChildItemView)view).setTag(R.drawable.btn_close_hover, childPosition);
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Every child row accepts clicks.
		return true;
	}

}
