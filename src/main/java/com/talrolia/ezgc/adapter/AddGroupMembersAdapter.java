/*
 * Tree list for picking group members, built on BaseTreeAdapter's flattened showList. Department
 * rows get a background for open, closed or nested state and an indent of one space per level
 * below 1. Employee rows get the selection state kept in isSelected, which initData rebuilds from
 * the child lists each time child data is set.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.AddGroupEmployeeItemView;
import com.talrolia.ezgc.ui.view.CommonGroupItemView;

import java.util.HashMap;

public class AddGroupMembersAdapter extends BaseTreeAdapter {
	public HashMap<Integer, Boolean> isSelected;
	
	public AddGroupMembersAdapter(Context context) {
		super(context);
		// The indentation per tree level comes from a dimension resource; it is multiplied by
		// level minus 1 for each row's left padding.
		space = (int) context.getResources().getDimension(R.dimen.indentation);
	}
	
	@Override
	public void initData() {
		// Selection is keyed by the extension number parsed as an int. A non-numeric number is
		// left out. Employees sharing a number share one entry, and the last one
		// wins.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < childs.size(); i++) {
			// 按分机号记录每个员工的选中状态
			for (int j = 0; j < childs.get(i).size(); j++) {
				Integer ext = parseExtNumber(childs.get(i).get(j).getExtNumber());
				if (ext != null) {
					isSelected.put(ext, childs.get(i).get(j).isCheck());
				}
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		DepartmentInfo dep = showList.get(position);
		if (dep.isParent()) {
			view = getGroupItemView(dep);
		} else {
			try {
				view = new AddGroupEmployeeItemView(mContext);
				view.setPadding((dep.getLevel() - 1) * space, 0, 0, 0);
				// An unparsable extension yields a null key, which is never stored, so the lookup
				// returns null and updateView gets null as the selection.
				Boolean isSelect = isSelected.get(parseExtNumber(((EmployeesInfo)dep).getExtNumber()));
				((AddGroupEmployeeItemView)view).setShowType(true);
				((AddGroupEmployeeItemView)view).updateView((EmployeesInfo) dep, isSelect);
			} catch (ClassCastException e) {
				// An item that is not an EmployeesInfo is marked as a parent, so this and later
				// calls draw it as a department row.
				dep.setParent(true);
				view = getGroupItemView(dep);
			}
		}
		return view;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for null as well as for non-digits, so both
	 * give null; "0123" and "123" both give 123.
	 */
	private static Integer parseExtNumber(String ext) {
		try {
			return Integer.valueOf(ext);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private View getGroupItemView(DepartmentInfo dep) {
		View view;
		CommonGroupItemView listItemView = new CommonGroupItemView(mContext);
		view = listItemView;
		if (dep.getLevel() == 1) {
			if (dep.isExpend()) {
				view.setBackgroundResource(R.drawable.common_list_open_img_bg);
			} else {
				view.setBackgroundResource(R.drawable.common_list_tree_img_bg);
			}
		} else {
			view.setBackgroundResource(R.drawable.common_list_child_img_bg);
		}
		// A level below 1 is clamped to zero indentation.
		view.setPadding((dep.getLevel() - 1 < 0 ? 0 : dep.getLevel() - 1) * space, 0, 0, 0);
		((CommonGroupItemView)view).updateDepartmentView(dep, dep.isExpend(), 
				mTotalCount[groups.indexOf(dep)], mOnLineCount[groups.indexOf(dep)]);
		return view;
	}
}
