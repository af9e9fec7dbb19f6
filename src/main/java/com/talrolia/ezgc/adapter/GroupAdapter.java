/*
 * Renders a department and employee tree of group rows with counts and employee rows. initData
 * seeds a selection map from childs, keyed by the parsed extension number, and getView picks the
 * row type from the node's parent flag. Every row is tagged under the same key: employee rows with
 * their list position and group rows with -1, so code reading the tag can tell them apart.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.CommonChildItemView;
import com.talrolia.ezgc.ui.view.CommonGroupItemView;

import java.util.HashMap;

public class GroupAdapter extends BaseTreeAdapter {
	private Context mContext;

	public GroupAdapter(Context context) {
		super(context);
		mContext = context;
		space = (int) context.getResources().getDimension(R.dimen.indentation);
	}

	public HashMap<Integer, Boolean> isSelected;

	@Override
	public void initData() {
		isSelected = new HashMap<Integer, Boolean>();

		for (int i = 0; i < childs.size(); i++) {
			for (int j = 0; j < childs.get(i).size(); j++) {
				// parseInt throws for a non-numeric extension, and equal extensions collapse into
				// one entry.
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
			convertView = getGroupItem(dep);
		} else {
			try {
				convertView = new CommonChildItemView(mContext, 0, "chat");
				// Employee rows add 5 pixels to the level indent, so level 2 with space 20 gives
				// 25.
				convertView.setPadding((dep.getLevel() - 1) * space + 5, 0, 0,
						0);
				((CommonChildItemView) convertView)
						.updateEmloyeeItemView((EmployeesInfo) dep);
				convertView.setTag(R.drawable.btn_close_hover, position);
			} catch (ClassCastException e) {
				dep.setParent(true);
				convertView = getGroupItem(dep);
			}
		}
		return convertView;
	}

	private View getGroupItem(DepartmentInfo dep) {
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
		// The counts below are indexed by the node's position in groups, so mTotalCount and
		// mOnLineCount must line up with groups.
		convertView.setPadding((dep.getLevel() - 1) * space, 0, 0, 0);

		((CommonGroupItemView) convertView).updateDepartmentView(dep,
				dep.isExpend(), mTotalCount[groups.indexOf(dep)],
				mOnLineCount[groups.indexOf(dep)]);

		((CommonGroupItemView) convertView).setTag(R.drawable.btn_close_hover,
				-1);

		return convertView;
	}

}
