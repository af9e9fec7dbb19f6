/*
 * Renders a department/employee tree held by BaseTreeAdapter. getView takes each row from showList
 * and draws it either as a department group row, with total and online counts, or as an employee
 * row. A new row view is built on every call, and convertView is not reused. An entry that is not
 * flagged as a parent but is also not an EmployeesInfo is switched to a parent the first time it
 * is drawn, so later draws take the group path directly.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.ChangeColleagueItemView;
import com.talrolia.ezgc.ui.view.CommonGroupItemView;

public class ChangeColleagueAdapter extends BaseTreeAdapter {

	public ChangeColleagueAdapter(Context context) {
		super(context);
		// Indentation step per tree level, read once from resources and used below as the padding
		// multiplier.
		this.space = (int) context.getResources().getDimension(
				R.dimen.indentation);
	}

	@Override
	public void initData() {

	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartmentInfo dep = showList.get(position);
        View view;
        if (dep.isParent()) {
            view = getGroupItemView(dep);
        } else {
        	try{
        		view = new ChangeColleagueItemView(mContext);
                // Employees sit one step left of a group at the same level: with space 20 and
                // level 2, this row gets 20 px while a group row gets 40 px.
                view.setPadding((dep.getLevel() - 1) * space, 0, 0, 0);
                ((ChangeColleagueItemView)view).updateView((EmployeesInfo)dep);
        	}catch(ClassCastException e){
        		// The cast failed, so this entry is a department; marking it as a parent makes
        		// later calls skip the try block.
        		dep.setParent(true);
        		view = getGroupItemView(dep);
        	}
        }
        return view;
    }

    private View getGroupItemView(final DepartmentInfo dep) {
        View view = new CommonGroupItemView(mContext);
        
        // Only top-level groups switch between open and closed backgrounds; deeper groups always
        // share the child background.
        if (((DepartmentInfo) dep).getLevel() == 1) {
	        if (dep.isExpend()) {
	            view.setBackgroundResource(R.drawable.common_list_open_img_bg);
	        } else {
	            view.setBackgroundResource(R.drawable.common_list_tree_img_bg);
	        }
        } else {
            view.setBackgroundResource(R.drawable.common_list_child_img_bg);
        }

        // The counts are looked up by the department's index in groups, so dep must be in that
        // list: indexOf returns -1 otherwise and the array access throws.
        view.setPadding(((DepartmentInfo) dep).getLevel()
                * space, 0, 0, 0);
        ((CommonGroupItemView)view).updateDepartmentView((DepartmentInfo) dep, dep.isExpend(),
                mTotalCount[groups.indexOf(dep)], mOnLineCount[groups.indexOf(dep)]);
        return view;
    }
}
