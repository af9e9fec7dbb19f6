/*
 * Flattens a department tree and the employees of each department into showList, the rows the list
 * shows. groups and childs are parallel lists: childs.get(i) holds the employees of groups.get(i).
 * Call setParentData first, because it resets the count arrays to the size of groups. Then call
 * setChildData, which rebuilds showList and calls the subclass's initData. openChildList and
 * closeChildList insert or remove the rows under a tapped department and refresh the list.
 * Subclasses supply getView.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTreeAdapter extends BaseAdapter {
	protected Context mContext;
	/**
	 * These arrays are indexed like groups; setParentData replaces them with zero-filled arrays,
	 * and the setters replace them with the caller's arrays.
	 */
	protected int[] mTotalCount;
	protected int[] mOnLineCount;
	protected List<DepartmentInfo> groups;
	protected List<List<EmployeesInfo>> childs;
	protected List<DepartmentInfo> showList;
	/**
	 * The left indent per level; it stays 0 unless a subclass sets it.
	 */
	protected int space;
	
	public BaseTreeAdapter(Context context) {
		super();
		mContext = context;
		groups = new ArrayList<DepartmentInfo>();
		childs = new ArrayList<List<EmployeesInfo>>();
		showList = new ArrayList<DepartmentInfo>();
	}
	
	/**
	 * A null list is treated as empty; the caller's items are copied into groups, so later changes
	 * to the caller's list are not seen.
	 */
	public void setParentData(List<DepartmentInfo> data) {
		groups.clear();
		List<DepartmentInfo> infos = data;
		if (data == null) {
			infos = new ArrayList<DepartmentInfo>();
		}
		groups.addAll(infos);
		mTotalCount = new int[groups.size()];
		mOnLineCount = new int[groups.size()];
	}

	public void setChildData(List<List<EmployeesInfo>> data) {
		childs.clear();
		List<List<EmployeesInfo>> infos = data;
		if (data == null) {
			infos = new ArrayList<List<EmployeesInfo>>();
		}
		childs.addAll(infos);
		// showList is rebuilt before initData runs, so the subclass sees the new rows.
		initShowList();
		initData();
	}

	public abstract void initData();

	private void initShowList() {
		showList.clear();
		initList(Constants.OA_COMPANY_ID, 0);
	}

	/**
	 * Walks groups depth-first from the company root. Example: the company has employees,
	 * department A (parent company, expanded, two employees) has sub-department B.
	 * initList(company, 0) adds the company row at level 1, plus its employees at level 2 if it is
	 * expanded. It then adds A at level 1 and A's employees at level 2. Next it recurses with
	 * initList(A, 1), which adds B at level 2.
	 */
	private void initList(long parentId, int level) {
		for (int i = 0; i < groups.size(); i++) {
			DepartmentInfo dep = groups.get(i);
			// Rows already in showList are skipped, because each recursive call rescans all of
			// groups.
			if (showList.indexOf(dep) < 0) {
				if (dep.getId() == Constants.OA_COMPANY_ID) {
					if (level > 0) {
						continue;
					}
					// The company row is shown only at the top level, and only when its employee
					// list at the same index is non-empty.
					if (childs == null || childs.size() < 1 || childs.get(i) == null || childs.get(i).size() < 1) {
						continue;
					}
					setChildsDepartment(dep, level + 1, -1);
					if (dep.isExpend() && childs != null 
							&& childs.size() > 0) {
						setChildsEmployees(childs.get(i), level + 2, -1);
					}
				} else if (dep.getParentId() == parentId) {
					setChildsDepartment(dep, level + 1, -1);
					if (dep.isExpend()) {
						if (childs != null && childs.size() > 0) {
							setChildsEmployees(childs.get(i), level + 2, -1);
						}
						initList(dep.getId(), level + 1);
					}
				} else if (dep.getId() == parentId) {
					if (childs != null && childs.size() > 0) {
						setChildsEmployees(childs.get(i), level + 1, 0);
					}
				}
			}
		}
	}

	/**
	 * A negative index appends the row; otherwise it is inserted at that position. The level is
	 * set either way.
	 */
	protected void setChildsDepartment(DepartmentInfo dep, int level, int index) {
		dep.setLevel(level);
		if (index < 0) {
			showList.add(dep);
		} else {
			showList.add(index, dep);
		}
	}
	
	/**
	 * A null or empty list adds nothing. Every employee's level is set before the whole list is
	 * appended or inserted.
	 */
	protected void setChildsEmployees(List<EmployeesInfo> list, int level, int index) {
		if (list == null || list.size() <= 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			DepartmentInfo info = list.get(i);
			info.setLevel(level);
		}
		if (index < 0) {
			showList.addAll(list);
		} else {
			showList.addAll(index, list);
		}
	}

	public void setTotalCount(int[] totalCount) {
		this.mTotalCount = totalCount;
	}

	public void setOnLineCount(int[] onLineCount) {
		this.mOnLineCount = onLineCount;
	}

	@Override
	public int getCount() {
		// Counts the visible flattened rows, not the departments.
		return showList.size();
	}

	@Override
	public Object getItem(int position) {
		return showList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Inserts the tapped department's direct sub-departments right after it, then inserts its
	 * employees at position + 1, ahead of them. Example: a department at position 3 with two
	 * sub-departments puts them at 4 and 5; its employees then go in at 4 and push the
	 * sub-departments down. For the company only its employees are inserted. If the department is
	 * not found, index stays 0 and the first employee list is used.
	 */
	public void openChildList(DepartmentInfo dep, int position) {
		int temp = 0;
		int index = 0;
		if (dep.getId() == Constants.OA_COMPANY_ID) {
			index = groups.indexOf(dep);
		} else {
			for (int i = 0; i < groups.size(); i++) {
				DepartmentInfo info = groups.get(i);
				if (info.getParentId() == dep.getId()) {
					temp++;
					setChildsDepartment(info, dep.getLevel() + 1, position + temp);
				} else if (info.getId() == dep.getId()) {
					index = i;
				}
			}
		}
		if (childs != null && childs.size() > 0) {
			setChildsEmployees(childs.get(index), dep.getLevel() + 1,  position + 1);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the rows below position whose parentId is the department's id and sets them
	 * collapsed. For any department other than the company, sub-department rows are closed
	 * recursively first, so their own rows go too. For the company, only non-department rows with
	 * the company as parent are removed.
	 */
	public void closeChildList(DepartmentInfo dep, int position) {
		ArrayList<DepartmentInfo> tempList = new ArrayList<DepartmentInfo>();
		for (int i = position + 1; i < showList.size(); i++) {
			if (dep.getId() == Constants.OA_COMPANY_ID) {
				if (!showList.get(i).isParent() && dep.getId() == showList.get(i).getParentId()) {
					showList.get(i).setExpend(false);
					tempList.add(showList.get(i));
				}
			} else if (dep.getId() == showList.get(i).getParentId()) {
				if (showList.get(i).isParent()) {
					closeChildList(showList.get(i), i);
				}
				showList.get(i).setExpend(false);
				tempList.add(showList.get(i));
			}
		}
		// removeAll matches by equals, so every matching row is removed wherever it sits in
		// showList.
		showList.removeAll(tempList);
		notifyDataSetChanged();
	}
}
