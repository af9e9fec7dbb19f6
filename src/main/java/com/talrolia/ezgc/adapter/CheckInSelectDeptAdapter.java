/*
 * Draws a department tree from BaseTreeAdapter for AddCheckInDeptsActivity, where only department
 * rows are selectable. getView sends parent entries to getGroupItemView, which shows a checkbox
 * tied to the activity's mCheckId. Employee entries get a plain row tagged with its position.
 * Checking a department's box sets mCheckId to that department's id, and unchecking clears it to
 * 0; the list is then redrawn. Entries that fail the EmployeesInfo cast are turned into parents
 * and drawn as departments.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.AddCheckInDeptsActivity;
import com.talrolia.ezgc.ui.view.DialColleagueColleangueView;
import com.talrolia.ezgc.ui.view.DialColleagueDepartView;

public class CheckInSelectDeptAdapter extends BaseTreeAdapter{

	private AddCheckInDeptsActivity mActivity;
	public CheckInSelectDeptAdapter(Context con) {
		super(con);
		// Ties the adapter to AddCheckInDeptsActivity; constructing it with any other context
		// throws ClassCastException.
		mActivity = (AddCheckInDeptsActivity)con;
		this.space = (int) con.getResources().getDimension(R.dimen.indentation);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parents) {
		final DepartmentInfo dep = showList.get(position);
        View view;
        if (dep.isParent()) {
            view = getGroupItemView(dep);
        } else {
        	try{
        		view = new DialColleagueColleangueView(mContext);
                // Level 1 gets no padding and each further level adds one step; for example, level
                // 3 with space 20 gives 40 px.
                view.setPadding((dep.getLevel() - 1) * space, 0, 0, 0);
                // The row's list position is stored under the R.drawable.btn_close_hover key so
                // code holding the view can read it back.
                EmployeesInfo empInfo = (EmployeesInfo)dep;
                ((DialColleagueColleangueView)view).updateEmloyeeItemView(empInfo);
                ((DialColleagueColleangueView)view).setTag(R.drawable.btn_close_hover, position);
        	}catch(ClassCastException e){
        		// A non-employee entry is marked as a parent so later calls draw it directly as a
        		// department.
        		dep.setParent(true);
        		view = getGroupItemView(dep);
        	}
        }
        return view;
	}
	
	 private View getGroupItemView(final DepartmentInfo dep) {
	        View view = new DialColleagueDepartView(mContext);
	        if (((DepartmentInfo) dep).getLevel() == 1) {
		        if (dep.isExpend()) {
		            view.setBackgroundResource(R.drawable.common_list_open_img_bg);
		        } else {
		            view.setBackgroundResource(R.drawable.common_list_tree_img_bg);
		        }
	        } else {
	            view.setBackgroundResource(R.drawable.common_list_child_img_bg);
	        }

	        view.setPadding((((DepartmentInfo) dep).getLevel() - 1)
	                * space, 0, 0, 0);
	        ((DialColleagueDepartView)view).updateDepartmentView((DepartmentInfo) dep, dep.isExpend());
	        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			checkBox.setVisibility(View.VISIBLE);
			// Each call builds a new view, so only the matching department is set checked here;
			// every other row keeps the checkbox's initial state.
			if(mActivity.mCheckId == dep.getId()){
				checkBox.setChecked(true);
			}
			// The listener is attached after setChecked, so the initial check above does not fire
			// it and overwrite mCheckId.
			checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
					if(isCheck){
						mActivity.mCheckId = dep.getId();
					}else{
						mActivity.mCheckId = 0;
					}
					// Redrawing rebuilds every department row from mCheckId, so the previously
					// checked department loses its check.
					notifyDataSetChanged();
				}
			});
	        return view;
	    }
}
