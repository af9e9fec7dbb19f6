/*
 * Lets the user choose group members from a department tree or a flat search list, keeping the
 * chosen employee ids as strings in userIDs. The constructor copies the starting ids. refulshUI
 * and notifyDataSetChanged then mark each employee whose id matches one of them as checked before
 * handing data to the adapters. A click toggles the row's CheckBox and the adapter's isSelected
 * entry, keyed by extension number; in the tree it also toggles the employee's check flag. The
 * same click adds or removes the id in userIDs. Clicks in either list never uncheck the row whose
 * id equals curUserId.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.AddGroupMembersAdapter;
import com.talrolia.ezgc.adapter.AddStaffSearchAdapter;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.AddGroupMembersActivity;
import com.talrolia.ezgc.ui.layout.ScrollContent;
import com.talrolia.ezgc.ui.view.AddGroupEmployeeItemView;
import com.talrolia.ezgc.utils.EmployeeSort;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// 添加成员的内容
public class AddGroupMembersContent extends ScrollContent {
    protected ListView     mTreeListView;                                            // 树形结构
    private AddGroupMembersAdapter mAddGroupMembersAdapter;
    private AddStaffSearchAdapter  mAddStaffSerachAdapter;

    private Context        mContext;

    /**
     * CheckBox of the most recently clicked row; the handlers set its checked state directly.
     */
    private CheckBox       check;

    private SearchUtil                      mSearchUtil;
    private TalkEngine                      mTalkEngine;

    private List<DepartmentInfo>                mGroups;
    private List<List<EmployeesInfo>>           mChild;

    private List<DepartmentInfo>                mParent;

    private int[]                               mTotalCountByDep;
    private int[]                               mOnlineCountByDep;

    protected ListView              mListView;
    private List<EmployeesInfo>     list;

    private AddGroupMembersActivity mAddGroupMembersActivity;
    
    /**
     * Chosen employee ids in decimal string form, compared against String.valueOf(getId()).
     */
    private ArrayList<String> userIDs = new ArrayList<String>();
    /**
     * Id string of the current user. A checked row with this id stays checked when clicked.
     */
    private String curUserId;

    /**
     * The ids are copied before initData runs, because refulshUI inside initData reads userIDs to
     * mark rows. addAll throws NullPointerException if usersId is null.
     */
    public AddGroupMembersContent(Activity activity, int resourceID, Context context, ArrayList<String> usersId, String curUserId) {
        super(activity, resourceID);
        userIDs.addAll(usersId);
        this.curUserId = curUserId;
        initView();
        initData();
        mAddGroupMembersActivity = (AddGroupMembersActivity) activity;
    }

    private void initView() {
        mTreeListView = (ListView) findViewById(R.id.colleague_list_view);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    private void initData() {
        mContext = context;
        mSearchUtil = new SearchUtil();
        mTalkEngine = TalkEngine.getInstance(mContext);
        mGroups = new ArrayList<DepartmentInfo>();
        mChild = new ArrayList<List<EmployeesInfo>>();
        mParent = new ArrayList<DepartmentInfo>();
        mAddGroupMembersAdapter = new AddGroupMembersAdapter(mContext);

        mAddStaffSerachAdapter = new AddStaffSearchAdapter(mContext);

        mTreeListView.setAdapter(mAddGroupMembersAdapter);
        mListView.setAdapter(mAddStaffSerachAdapter);

        mTreeListView.setOnItemClickListener(listItemClick);
        mListView.setOnItemClickListener(itemClick);

        refulshUI();
    }

    public void refulshUI() {
        mTalkEngine.setTreeData();
        mParent = mTalkEngine.getParentData();
        mChild = mTalkEngine.getChildData();
        mTotalCountByDep = mTalkEngine.getTotalCountBydep();
        mOnlineCountByDep = mTalkEngine.getOnlineCountBydep();

        mAddGroupMembersAdapter.setParentData(mParent);
        
        // Every child is first reset to unchecked, then checked if its id matches any entry. For
        // example, with userIDs ["12","40"], the employee with id 40 ends up checked and the one
        // with id 41 unchecked.
        for (int i = 0; i < mChild.size(); i++) {
            for (int j = 0; j < mChild.get(i).size(); j++) {
                mChild.get(i).get(j).setCheck(false);
                for (int k = 0; k < userIDs.size(); k++) {
                    if(String.valueOf(mChild.get(i).get(j).getId()).equals(userIDs.get(k))) {
                        mChild.get(i).get(j).setCheck(true);
                        break;
                    }
                }
            }
        }
        
        // Child data goes to the adapter only after the check flags are set, so the first draw
        // already shows them.
        mAddGroupMembersAdapter.setChildData(mChild);
        mAddGroupMembersAdapter.setTotalCount(mTotalCountByDep);
        mAddGroupMembersAdapter.setOnLineCount(mOnlineCountByDep);
        mAddGroupMembersAdapter.notifyDataSetChanged();
    }

    public void setExpandableListViewVisibility(boolean isVisibility) {
        if (isVisibility) {
            mTreeListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mTreeListView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike refulshUI, this only sets matching employees to checked and never clears a flag, so
     * an employee object already checked keeps that state.
     */
    public void notifyDataSetChanged(Map<Long, List<EmployeesInfo>> map) {
        Set<Long> key = map.keySet();
        list = new ArrayList<EmployeesInfo>();
        for (long str : key) {
            Iterator<EmployeesInfo> it = map.get(str).iterator();
            while (it != null && it.hasNext()) {
                EmployeesInfo employee = it.next();
                for (int i = 0; i < userIDs.size(); i++) {
                    if(String.valueOf(employee.getId()).equals(userIDs.get(i))) {
                        employee.setCheck(true);
                        break;
                    }
                }
                list.add(employee);
            }

        }
        // Sorted with EmployeeSort so the order does not depend on map iteration; itemClick
        // indexes this sorted list by position.
        Collections.sort(list, new EmployeeSort());
        mAddStaffSerachAdapter.setData(list);
        mAddStaffSerachAdapter.notifyDataSetChanged();
    }

    // 树形结构点击成员列表
    AdapterView.OnItemClickListener  listItemClick = new AdapterView.OnItemClickListener() {

                                                       @Override
                                                       public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                           // The item is fetched through the clicked view's own
                                                           // adapter. Rows whose isParent is false are treated
                                                           // as employees and cast to EmployeesInfo.
                                                           DepartmentInfo company = (DepartmentInfo) ((Adapter) adapterView.getAdapter()).getItem(position);
                                                           if (company.isParent()) {// 如果是父目录
                                                               if (company.isExpend()) {// 如果展开则闭合
                                                                   company.setExpend(false);
                                                                   mAddGroupMembersAdapter.closeChildList(company, position);
                                                               } else {// 如果闭合则展开
                                                                   company.setExpend(true);
                                                                   mAddGroupMembersAdapter.openChildList(company, position);
                                                               }
                                                           } else {
                                                               check = ((AddGroupEmployeeItemView) view).getCheckBox();
                                                               long userId = company.getId();
                                                               String strId = String.valueOf(userId);
                                                               // Unchecking is skipped entirely for the current
                                                               // user, so the CheckBox, the flag and userIDs all
                                                               // stay unchanged for that row.
                                                               if(check.isChecked()) {
                                                                   if(!strId.equals(curUserId)) {
                                                                       check.setChecked(false);
                                                                       ((EmployeesInfo) company).setCheck(false);
                                                                       mAddGroupMembersAdapter.isSelected.put(Integer.parseInt(((EmployeesInfo) company).getExtNumber()), false);
                                                                       // ArrayList.remove(Object) removes only the first
                                                                       // equal string.
                                                                       userIDs.remove(strId);
                                                                   }
                                                               } else {
                                                                   check.setChecked(true);
                                                                   ((EmployeesInfo) company).setCheck(true);
                                                                   mAddGroupMembersAdapter.isSelected.put(Integer.parseInt(((EmployeesInfo) company).getExtNumber()), true);
                                                                   // Appended only if not already present, so ids
                                                                   // never repeat.
                                                                   if (!userIDs.contains(strId)) {
                                                                       userIDs.add(strId);
                                                                   }
                                                               }                                            
                                                           }

                                                       }
                                                   };

    /**
     * Returning false leaves group expansion to ExpandableListView's default behaviour.
     */
    ExpandableListView.OnGroupClickListener groupClick = new ExpandableListView.OnGroupClickListener() {
                                                           @Override
                                                           public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                                               return false;
                                                           }
                                                       };

    AdapterView.OnItemClickListener  itemClick = new AdapterView.OnItemClickListener() {

                                                   @Override
                                                   public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                                                       check = ((AddGroupEmployeeItemView) v).getCheckBox();
                                                       // position indexes list from the last
                                                       // notifyDataSetChanged, so that method must have run
                                                       // before this list gets clicks.
                                                       String strId = String.valueOf(list.get(position).getId());
                                                       if(check.isChecked()) {
                                                           if(!strId.equals(curUserId)) {
                                                               check.setChecked(false);
                                                               // Integer.parseInt throws NumberFormatException for
                                                               // an extension number that is not numeric or is
                                                               // outside the int range.
                                                               mAddStaffSerachAdapter.isSelected.put(Integer.parseInt(list.get(position).getExtNumber()), false);
                                                               userIDs.remove(strId);
                                                           }
                                                       } else {
                                                           check.setChecked(true);
                                                           mAddStaffSerachAdapter.isSelected.put(Integer.parseInt(list.get(position).getExtNumber()), true);
                                                           // Appended without a presence check, so an id
                                                           // already in userIDs is added again.
                                                           userIDs.add(strId);
                                                       }                                            
                                                   }
                                               };

    /**
     * @return 获取成员列表
     */
    public ArrayList<String> getUserIDs() {
        // Returns the live list that the clicks modify, not a copy.
        return userIDs;
    }

    /**
     * @param userIDs 设置成员列表
     */
    public void setUserIDs(ArrayList<String> userIDs) {
        // Replaces the reference. The next refulshUI or notifyDataSetChanged marks rows from this
        // list, and later clicks modify it directly.
        this.userIDs = userIDs;
    }
}
