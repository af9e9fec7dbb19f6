package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.ui.view.RoportContentView;
import com.talrolia.ezgc.ui.view.RoportTitleView;

/**
 * Voice notes of a visit plan, visit record or work report: one group (its title) whose rows
 * are the notes. The type (RoportContentView's constants) tells the rows which screen plays
 * and deletes them.
 */
public class SpeechReportAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private String mParentData;
	private List<SpeechReport> mChildData;
	private int mType;

	public SpeechReportAdapter(Context context) {
		mContext = context;
	}

	public void setParentData(String parentData) {
		mParentData = parentData;
	}

	public void setChildData(List<SpeechReport> childData) {
		mChildData = childData;
	}

	public void setType(int type) {
		mType = type;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mParentData;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildData == null ? 0 : mChildData.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = new RoportTitleView(mContext);
		}
		((RoportTitleView) convertView).updateView(mParentData, isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// The row's listener is fixed by its type, so rows are made anew.
		RoportContentView view = new RoportContentView(mContext, mType);
		view.updateView(mChildData.get(childPosition), childPosition);
		return view;
	}
}
