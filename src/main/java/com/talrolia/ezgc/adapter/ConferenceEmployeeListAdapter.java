/*
 * Renders a department tree in which each employee row carries a selection flag. Group rows show
 * their expand state with total and online counts. initData builds the selection map from childs,
 * keyed by the parsed extension number, and getView reads that map for each employee row. Rows
 * come from showList, while group counts are looked up by the node's index in groups, so
 * mTotalCount and mOnLineCount must line up with groups.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.CommonGroupItemView;
import com.talrolia.ezgc.ui.view.ConferenceSearchItemView;

import java.util.HashMap;

public class ConferenceEmployeeListAdapter extends BaseTreeAdapter {

	public ConferenceEmployeeListAdapter(Context context) {
		super(context);

		// Indent per tree level in pixels; a row at level L is padded left by (L - 1) * space, so
		// level 3 with space 20 gives 40.
		space = (int) context.getResources().getDimension(R.dimen.indentation);
	}

	/**
	 * Rebuilt from scratch on every initData call, so any earlier selections are dropped.
	 */
	public HashMap<Integer, Boolean> isSelected;

	@Override
	public void initData() {
		isSelected = new HashMap<Integer, Boolean>();

		for (int i = 0; i < childs.size(); i++) {
			for (int j = 0; j < childs.get(i).size(); j++) {
				// Integer.parseInt throws NumberFormatException for an extension that is not a
				// plain integer, and two employees with the same extension share one entry.
				isSelected.put(
						Integer.parseInt(childs.get(i).get(j).getExtNumber()),
						false);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DepartmentInfo dep = showList.get(position);
		if (dep.isParent()) {
			convertView = getGroupItemView(dep);
		} else {
			// A node without the parent flag is expected to be an EmployeesInfo; if the cast
			// fails, the node is marked as a parent and drawn as a group row instead.
			try {
				convertView = new ConferenceSearchItemView(
						mContext);
				convertView.setPadding((dep.getLevel() - 1) * space, 0, 0, 0);
				// Null when this extension was not in the map when initData ran; the value is
				// passed to the item view as it is.
				Boolean isSelect = isSelected
						.get(Integer.parseInt(((EmployeesInfo) dep).getExtNumber()));
				((ConferenceSearchItemView) convertView).updateEmloyeeItemView(dep, isSelect);
			} catch (ClassCastException e) {
				dep.setParent(true);
				convertView = getGroupItemView(dep);
			}
		}
		return convertView;

	}

	private View getGroupItemView(DepartmentInfo dep) {
		View convertView = new CommonGroupItemView(mContext);

		if (dep.getLevel() == 1) {
			if (dep.isExpend())
				convertView
						.setBackgroundResource(R.drawable.common_list_open_img_bg);
			else
				convertView
						.setBackgroundResource(R.drawable.common_list_tree_img_bg);
		} else {
			convertView
					.setBackgroundResource(R.drawable.common_list_child_img_bg);
		}
		// The level is clamped at zero, so a level-0 node gets no negative padding.
		convertView.setPadding((dep.getLevel() - 1 < 0 ? 0 : dep.getLevel() - 1)
				* space, 0, 0, 0);

		((CommonGroupItemView) convertView).updateDepartmentView(dep,
				dep.isExpend(), mTotalCount[groups.indexOf(dep)],
				mOnLineCount[groups.indexOf(dep)]);

		return convertView;
	}
}
