/*
 * Renders a department tree of colleagues: parent nodes become department rows with their expand
 * state, and other nodes become employee rows. Rows come from showList in the base class. initData
 * does nothing, so no per-row selection state is kept here. Each employee row is tagged with its
 * list position.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.DialColleagueColleangueView;
import com.talrolia.ezgc.ui.view.DialColleagueDepartView;

public class DialColleagueAdapter extends BaseTreeAdapter {

	public DialColleagueAdapter(Context context) {
		super(context);

		space = (int) context.getResources().getDimension(R.dimen.indentation);
	}

	@Override
	public void initData() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DepartmentInfo dep = showList.get(position);
		if (dep.isParent()) {
			convertView = getGroupItemView(dep);
		} else {
			try {
				convertView = new DialColleagueColleangueView(mContext);
				// Employee rows get 5 extra pixels beyond the level indent, so level 2 with space
				// 20 gives a left padding of 25.
				convertView.setPadding((dep.getLevel() - 1) * space + 5, 0, 0, 0);
				((DialColleagueColleangueView) convertView).updateEmloyeeItemView((EmployeesInfo) dep);
				// The drawable resource id serves only as a unique tag key; the value lets code
				// that reads the tag find the row's position.
				convertView.setTag(R.drawable.btn_close_hover, position);
			} catch (ClassCastException e) {
				dep.setParent(true);
				convertView = getGroupItemView(dep);
			}
		}
		return convertView;

	}

	private View getGroupItemView(DepartmentInfo dep) {
		View convertView = new DialColleagueDepartView(mContext);

		if (dep.getLevel() == 1) {
			if (dep.isExpend())
				convertView.setBackgroundResource(R.drawable.common_list_open_img_bg);
			else
				convertView.setBackgroundResource(R.drawable.common_list_tree_img_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.common_list_child_img_bg);
		}
		// Level 1 rows get no indent; each deeper level adds space.
		convertView.setPadding((dep.getLevel() - 1) * space, 0, 0, 0);
		((DialColleagueDepartView) convertView).updateDepartmentView(dep, dep.isExpend());

		return convertView;
	}
}
