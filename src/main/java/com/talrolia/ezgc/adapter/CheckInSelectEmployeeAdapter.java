/*
 * Draws a department/employee tree from BaseTreeAdapter for AddCheckInMembersActivity, where only
 * employee rows are selectable. Each employee row shows a display-only checkbox that reflects
 * whether its VAS id equals the activity's mCheckId. Tapping the row sets mCheckId to that id or
 * clears it to 0, then redraws the list, so at most one employee shows as checked. Department rows
 * have no checkbox and only show their expansion state. Non-parent entries that are not
 * EmployeesInfo are marked as parents on first draw and rendered as departments.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.image.AsyncImageView;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.AddCheckInMembersActivity;
import com.talrolia.ezgc.ui.view.DialColleagueColleangueView;
import com.talrolia.ezgc.ui.view.DialColleagueDepartView;

public class CheckInSelectEmployeeAdapter extends BaseTreeAdapter {

	private AddCheckInMembersActivity mActivity;

	public CheckInSelectEmployeeAdapter(Context con) {
		super(con);
		// Requires an AddCheckInMembersActivity context, because the selection is stored on that
		// activity.
		mActivity = (AddCheckInMembersActivity) con;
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
			try {
				view = new DialColleagueColleangueView(mContext);
				// Both row kinds are padded (level - 1) * space, so a level-1 row is flush left
				// and a level-2 row with space 20 sits 20 px in.
				view.setPadding((dep.getLevel() - 1) * space, 0, 0, 0);
				final EmployeesInfo empInfo = (EmployeesInfo) dep;
				((DialColleagueColleangueView) view)
						.updateEmloyeeItemView(empInfo);
				((DialColleagueColleangueView) view).setTag(
						R.drawable.btn_close_hover, position);
				((AsyncImageView)view.findViewById(R.id.contact_photo)).setClickable(false);
				// The photo is non-clickable and the checkbox is neither focusable nor clickable,
				// so every tap lands on the row's listener below.
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				checkBox.setVisibility(View.VISIBLE);
				if(mActivity.mCheckId == empInfo.getVasId()){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}
				checkBox.setFocusable(false);
				checkBox.setClickable(false);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// isChecked reflects mCheckId as of the last bind: an unchecked row
						// selects this employee, and a checked row clears the selection to 0.
						if(!checkBox.isChecked()){
							mActivity.mCheckId = empInfo.getVasId();
						}else{
							mActivity.mCheckId = 0;
						}
						notifyDataSetChanged();

					}
				});
			} catch (ClassCastException e) {
				// The cast failed, so the entry is a department; flagging it as a parent routes
				// later calls straight to getGroupItemView.
				dep.setParent(true);
				view = getGroupItemView(dep);
			}
		}
		return view;
	}

	private View getGroupItemView(final DepartmentInfo dep) {
		View view = new DialColleagueDepartView(mContext);
		// Top-level departments switch between open and closed backgrounds according to isExpend;
		// deeper ones always use the child background.
		if (((DepartmentInfo) dep).getLevel() == 1) {
			if (dep.isExpend()) {
				view.setBackgroundResource(R.drawable.common_list_open_img_bg);
			} else {
				view.setBackgroundResource(R.drawable.common_list_tree_img_bg);
			}
		} else {
			view.setBackgroundResource(R.drawable.common_list_child_img_bg);
		}

		view.setPadding((((DepartmentInfo) dep).getLevel() - 1) * space, 0, 0,
				0);
		((DialColleagueDepartView) view).updateDepartmentView(
				(DepartmentInfo) dep, dep.isExpend());
		return view;
	}
}
