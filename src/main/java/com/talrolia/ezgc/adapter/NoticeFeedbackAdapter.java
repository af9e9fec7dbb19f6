/*
 * Serves an expandable list with exactly one group and the SpeechReport entries as its children.
 * The group row gets no data, only whether it is expanded, and each child row is built with the
 * type set through setType, so setType and setChildData must be called before the list draws.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.ui.view.NoticeFeedbackContentView;
import com.talrolia.ezgc.ui.view.NoticeFeedbackTitleView;

/**
 * Voice notes of a notice feedback: one group whose rows are the notes, played and deleted by
 * the screen that the type names.
 */
public class NoticeFeedbackAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<SpeechReport> mChildData;
	/**
	 * This starts at 0 until setType is called and is handed to each child row at creation.
	 */
	private int mType;

	public NoticeFeedbackAdapter(Context context) {
		mContext = context;
	}

	public void setChildData(List<SpeechReport> childData) {
		mChildData = childData;
	}

	public void setType(int type) {
		mType = type;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The single group has no model object, which matches the null passed to the title row.
		return null;
	}

	@Override
	public int getGroupCount() {
		// The count is fixed at one, whatever the notes list holds.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null notes list gives the group no children.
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
		// Ids are plain positions, so they change when the list changes.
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
			convertView = new NoticeFeedbackTitleView(mContext);
		}
		((NoticeFeedbackTitleView) convertView).updateView(null, isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A new row is built on every call and convertView is ignored, so each row gets the
		// current mType even after setType changes it.
		NoticeFeedbackContentView view = new NoticeFeedbackContentView(mContext, mType);
		// The index goes to the row along with its note.
		view.updateView(mChildData.get(childPosition), childPosition);
		return view;
	}
}
