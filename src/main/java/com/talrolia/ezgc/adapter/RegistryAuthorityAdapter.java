/*
 * Serves an expandable list for a single workflow node: the node is the one group and its
 * NodeApplyChoice entries are the children. Both group and child rows are built anew on every call
 * from the adapter's current fields, so the setters only take effect at the next redraw. The title
 * row receives the whole choice list along with the node, and each child row receives its own
 * choice plus the node.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talrolia.ezgc.model.NodeApplyChoice;
import com.talrolia.ezgc.model.NodeItem;
import com.talrolia.ezgc.ui.view.FormStretchContentView;
import com.talrolia.ezgc.ui.view.FormStretchTitleView;

/**
 * One node of a workflow step: the node (group) and the people to choose under it (rows).
 * The step type and the node's choice type (1 one, 2 several, 3 joint sign) set how they are
 * shown.
 */
public class RegistryAuthorityAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * This is returned as the single group and handed to every row.
	 */
	private NodeItem mParentData;
	private List<NodeApplyChoice> mChildData;
	/**
	 * This starts at 0 until setStepType; it is read only when the title row is built.
	 */
	private int mStepType;
	/**
	 * This starts at 0 until setConType; like the step type it is passed to the title row's
	 * constructor.
	 */
	private int mConType;

	public RegistryAuthorityAdapter(Context context) {
		mContext = context;
	}

	public void setParentData(NodeItem parentData) {
		mParentData = parentData;
	}

	public void setChildData(List<NodeApplyChoice> childData) {
		mChildData = childData;
	}

	public void setStepType(int stepType) {
		mStepType = stepType;
	}

	public void setConType(int conType) {
		mConType = conType;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mParentData;
	}

	@Override
	public int getGroupCount() {
		// There is always one group, the node.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null choice list gives zero children, though the title row still receives that null
		// list.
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
		// Since the step and choice types are constructor arguments, a new title row is built on
		// each call so that setter changes appear; convertView is not reused.
		FormStretchTitleView view = new FormStretchTitleView(mContext, mConType, mStepType);
		// The title row sees every choice, not just one, together with the node and its expanded
		// state.
		view.updateView(mChildData, mParentData, isExpanded);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// The choice is looked up once and given both to the constructor and to updateView.
		NodeApplyChoice choice = mChildData.get(childPosition);
		// A new row is built on each call because the choice itself is a constructor argument.
		FormStretchContentView view = new FormStretchContentView(mContext, choice, mParentData);
		view.updateView(choice, mParentData);
		return view;
	}
}
