package com.talrolia.ezgc;

import android.content.Context;
import android.util.Log;

import com.talrolia.ezgc.manager.ClientManager;
import com.talrolia.ezgc.manager.EmployeesManager;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.SaleManager;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.GroupMember;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.ClientBySpellSort;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.CompanySort;
import com.talrolia.ezgc.utils.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Keeps in-memory copies of departments, employees, clients and client companies, merged from
 * incremental sync results. Each network wrapper turns a thrown error into a code in
 * Constants.STATE and returns a default value instead.
 */
public class TalkEngine {
    private final static String TAG = TalkEngine.class.getSimpleName();
    private User mUser;
    private String mSynEmpDate;
    private String mSynDepDate;
    private String mSynClients;
    private String mSynClientsCompany;
    private List<ClientCompany> mClientCompanyList;
    private GroupChatManager mGroupMananger;
    private EmployeesManager mEmployeesManager;
    private ClientManager mClientManager;
    private SaleManager mSaleManager;
    /**
     * These are three views of the same employees: by key, by getId, and by getVasId as a string.
     * The last two are rebuilt from the first.
     */
    private Map<String, EmployeesInfo> mEmployees;
    private Map<Long, EmployeesInfo> mUserIdKeyEmployeesMap;
    private Map<String, EmployeesInfo> mVasIdEmployeesMap;
    /**
     * 存储部门，部门排序和部门中有员工的情况下使用
     */
    private Map<Long, DepartmentInfo> mDepartmentsMap;
    /**
     * 存储部门,部门排序和部门中有员工的情况下使用
     */
    private List<DepartmentInfo> mDepartments;
    /**
     * 存储客户对象
     */
    private List<ClientInfo> mClients;
    /**
     * mClientMap, keyed by id, and mSmsClientMap, keyed by main number, are rebuilt from mClients.
     */
    private Map<Long, ClientInfo> mClientMap;
    private List<String> mParentByCompany;
    private List<List<ClientInfo>> mChildByCompany;
    private Map<String, ClientInfo> mSmsClientMap;
    private String mCause;

    /**
     * Returns null when the request throws and leaves the failure kind in Constants.STATE.
     * OutOfMemoryError is caught too. Both timeout types share one code, and Exception must stay
     * the last catch so the specific ones are reached.
     */
    public String saveUserExtend(String cookie, String telNumber,
                                 String city, String province) {
        String flag = null;
        try {
            flag = mEmployeesManager.saveUserExtend(cookie, telNumber, city,
                    province);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return flag;
    }

    public String savePersonalSign(String cookie, long userId, String sign) {
        String flag = null;
        try {
            flag = mEmployeesManager.saveUserSign(cookie, userId, sign);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return flag;
    }

    public String saveBiography(String cookie, String desc, String content) {
        String flag = null;
        try {
            flag = mEmployeesManager.saveBiography(cookie, desc, content);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean getPersonalSignByCom() {


        return false;
    }

    public boolean callEmployee(String callExtNum) {
        boolean flag = false;
        try {
            flag = mEmployeesManager.callEmployee(callExtNum);
            // mCause is read only after a call that did not throw. After an exception it keeps the
            // value from the previous call.
            mCause = mEmployeesManager.getCause();
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean callClient(String callClientId ) {
        boolean flag = false;
        try {
            flag = mClientManager.callClient(callClientId);
            mCause = mClientManager.getCause();
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean callOut(String tel) {
        boolean flag = false;
        try {
            flag = mClientManager.callOut(tel);
            mCause = mClientManager.getCause();
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean deleteGroup(String cookie, String xmppGroupId){
        boolean result = false;
        try {
            result = mGroupMananger.deleteGroup(cookie,xmppGroupId);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return result;
    }

    public boolean leaveGroup(String groupJid){
        boolean result = false;
        try {
            result = mGroupMananger.leaveGroup(groupJid);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return result;
    }

    public List<GroupMember> getGroupMembers(long groupId){
        // Copies into a fresh list, so the result is never null and is empty on failure.
        List<GroupMember> result = new ArrayList<>();
            try {
                List<GroupMember> members = mGroupMananger.getGroupMembers(groupId);
                if(members != null && !members.isEmpty()){
                    result.addAll(members);
                }
            } catch (OutOfMemoryError e) {
                Constants.STATE = 1001;
            } catch (ConnectTimeoutException e) {
                Constants.STATE = 2002;
            } catch (ConnectException e) {
                Constants.STATE = 2003;
            } catch (SocketTimeoutException e) {
                Constants.STATE = 2002;
            } catch (Exception e) {
                Constants.STATE = 1000;
                e.printStackTrace();
            }
        return result;
    }

    public boolean saveGroupMembers(long groupId,List<GroupMember> addedMembers,
                                    List<GroupMember> deletedMembers){
        boolean result = false;
        try {
            result = mGroupMananger.saveGroupMembers(groupId,addedMembers,deletedMembers);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param userId 本人userId
     * @return 本人的所有群组
     */
    public List<Group> getGroupsByUser(long userId){
        // A thrown call leaves this empty list in place. A null from the manager is returned as
        // is.
        List<Group> result = new ArrayList<>();
        try {
            result = mGroupMananger.getGroups(userId, (byte) 16);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return result;
    }

    public List<Group> getGroupsByCommpany(long companyId){
        // Starts from null, so a failed request returns null, unlike getGroupsByUser.
        List<Group> result = null;
        try {
            result = mGroupMananger.getGroups(companyId, (byte) 32);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return result;
    }

    public long saveGroup(Group group){
        // Returns 0 when the request throws.
        long result = 0l;
        try {
            result = mGroupMananger.saveGroup(group);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return result;
    }

    public int synDepData() {
        int i = 0;
        List<Object> list = new ArrayList<>();
        // The date stored under slot 1 by saveDate below is what the next call passes to the
        // request.
        String synData = getSynDate(1);
        try {
            list = mEmployeesManager.getDeps(mUser.getCompanyId(), synData);

        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }

        // The manager's list holds the new sync date at 0, an error text at 1 and the department
        // delta at 2. Fewer than three items counts as failure.
        if (!CommonUtil.isEmpty(list) && list.size() >= 3) {
            mSynDepDate = list.get(0).toString();
            String error = list.get(1).toString();

            if (StringUtil.isNotEmpty(error)) {
                Log.e(TAG, error);
            }

            // This cast is outside the try, so a payload of another type is thrown to the caller.
            List<DepartmentInfo> temps = (ArrayList<DepartmentInfo>) list.get(2);
            saveDeps2RAM(temps);
            saveDeps2DB(temps);
            saveDate(mSynDepDate, 1);
            // Counts every delta record, deletions included.
            i = temps.size();
        } else {
            // Sets 1000 even when a catch above already stored a more specific code.
            Constants.STATE = 1000;
        }
        return i;
    }

    public int synEmployees() {
        int i = 0;
        List<Object> list = new ArrayList<>();
        String synData = getSynDate(2);
        try {
            list = mEmployeesManager.getEmployees(mUser.getCompanyId(), synData);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        if (!CommonUtil.isEmpty(list) && list.size() >= 3) {
            mSynEmpDate = list.get(0).toString();
            String error = list.get(1).toString();

            if (StringUtil.isNotEmpty(error)) {
                Log.e(TAG, error);
            }

            HashMap<String, EmployeesInfo> temp = (HashMap<String, EmployeesInfo>) list.get(2);
            // Order matters here: the id maps are derived from mEmployees, and setDepWithEmp and
            // setCurrentUserAndDepartments run only after both are up to date.
            saveEmps2RAM(temp);
            saveUserIdEmps();

            // The database write starts on its own thread and this method does not wait for it, so
            // saveDate below runs at once.
            saveEmps2DB(temp);
            saveDate(mSynEmpDate, 2);
            setDepWithEmp();
            setCurrentUserAndDepartments();


            i = temp.size();
        } else {
            Constants.STATE = 1000;
        }

        return i;
    }

    public int synClients() {
        int i = 0;
        String sd = getClientSynDate();
        List<Object> list = new ArrayList<>();
        try {
            list = mClientManager.getClients(String.valueOf(mUser.getVasUserId()),sd,"");
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        // Only emptiness is checked, with the date expected at 0 and the client list at 1. Unlike
        // the department and employee syncs, an empty result does not set STATE.
        if (!CommonUtil.isEmpty(list)) {
            mSynClients = list.get(0).toString();
            ArrayList<ClientInfo> temps = (ArrayList<ClientInfo>) list.get(1);
            saveClients2RAM(temps);
            saveClients2DB(temps);
            saveDate(mSynClients, 3);
            i = temps.size();
        }
        return i;
    }

    /**
     * Writes the whole list to the database in the background, but adds only temp to memory, under
     * the given id and under its main number.
     */
    public void addLinkman(List<ClientInfo> list, ClientInfo temp, long id) {
        saveClients2DB(list);
        mClients.add(temp);
        mClientMap.put(id, temp);
        mSmsClientMap.put(temp.getMainNumber(), temp);
    }


    /**
     * Each call starts a new thread that walks the given list, so the caller must not change the
     * list while the thread runs.
     */
    private void saveDeps2DB(final List<DepartmentInfo> deps) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DepartmentInfo info : deps) {
                    updateDepart2DB(info);
                }
            }
        }).start();

    }

    /**
     * 将员工信息保存到数据库
     *
     * @param emps
     */
    private void saveEmps2DB(final Map<String, EmployeesInfo> emps) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Iterator<Map.Entry<String, EmployeesInfo>> it = emps.entrySet().iterator(); it
                        .hasNext(); ) {
                    Map.Entry<String, EmployeesInfo> entry = it.next();
                    updateEmp2DB(entry.getValue());
                }
            }
        }).start();

    }

    /**
     * 将客户信息保存到数据库
     *
     * @param clients
     */
    private void saveClients2DB(final List<ClientInfo> clients) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ClientInfo info : clients) {
                    updateClient2DB(info);
                }
            }
        }).start();

    }

    /**
     * 将增量部门信息保存到内存中
     *
     * @param deps
     */
    private void saveDeps2RAM(final List<DepartmentInfo> deps) {
        // A null list or delta leaves both the list and the map untouched.
        if (null == mDepartments || null == deps) {
            return;
        }
        // indexOf matches by DepartmentInfo.equals, so that method decides what counts as the same
        // department. An update removes the old entry and appends the new one, which moves it to
        // the end of the list.
        for (DepartmentInfo info : deps) {
            //update info into department list
            int index = mDepartments.indexOf(info);
            // action type: 1 add, 2 delete, 3 update
            switch (info.getActionType()) {
                case 1:
                    if (index == -1) {
                        mDepartments.add(info);
                    }
                    break;
                case 2:
                    if (index >= 0) {
                        mDepartments.remove(index);
                    }
                    break;
                case 3:
                    if (index == -1) {
                        mDepartments.add(info);
                    } else {
                        mDepartments.remove(index);
                        mDepartments.add(info);
                    }
                    break;
                default:
            }
        }

        // The map is rebuilt from the list after the merge, so it always mirrors mDepartments.
        // When two departments share an id, the later one is kept.
        mDepartmentsMap.clear();
        for (DepartmentInfo info : mDepartments) {
            mDepartmentsMap.put(info.getId(), info);
        }
    }


    public int synClientCompany(int type) {
        int i = 0;

        String lastTime = getClientCompanySynDate();

        List<Object> list = new ArrayList<>();

        try {
            list = mSaleManager.getClientCompany(type, lastTime);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }

        // An empty response returns 0 and leaves the stored date as it was.
        if (CommonUtil.isEmpty(list)) {
            return i;
        }

        mSynClientsCompany = list.get(0).toString();
        List<ClientCompany> companys = (ArrayList<ClientCompany>) list.get(1);
        saveClientsCompanyRAM(companys);
        saveClientsCompany2DB(companys);
        saveDate(mSynClientsCompany, 4);
        // When the company list is null the count stays 0.
        if (companys != null) {
            i = companys.size();
        }
        return i;
    }

    /**
     * 将客户公司信息保存到数据库
     *
     * @param list
     */
    private void saveClientsCompany2DB(final List<ClientCompany> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ClientCompany info : list) {
                    updateClientCompany2DB(info);
                }
            }
        }).start();

    }

    /**
     * Returns the position of the first department with that id, or -1 if there is none.
     */
    public int getIndexOfDeps(List<DepartmentInfo> deps, long id) {
        int i = 0;

        for (DepartmentInfo temp : deps) {
            if (id == temp.getId()) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private void saveEmps2RAM(Map<String, EmployeesInfo> emps) {
        if (null == emps) {
            return;
        }

        for (Iterator<Map.Entry<String, EmployeesInfo>> it = emps.entrySet().iterator(); it
                .hasNext(); ) {
            Map.Entry<String, EmployeesInfo> entry = it.next();
            // Records are matched by map key. An add keeps an entry that already exists under that
            // key, an update replaces it, and deleting an absent key does nothing.
            switch (entry.getValue().getActionType()) {
                case 1:
                    if (mEmployees.get(entry.getKey()) == null) {
                        mEmployees.put(entry.getKey(), entry.getValue());
                    }
                    break;
                case 2:
                    mEmployees.remove(entry.getKey());
                    break;
                case 3:
                    if (mEmployees.get(entry.getKey()) == null) {
                        mEmployees.put(entry.getKey(), entry.getValue());
                    } else {
                        mEmployees.remove(entry.getKey());
                        mEmployees.put(entry.getKey(), entry.getValue());
                    }
                    break;
                default:
            }

        }

        Log.v("tag", "同事:" + mEmployees.size());
    }

    /**
     * Rebuilds both lookup maps from mEmployees, so it must run after saveEmps2RAM. Employees
     * sharing an id or VAS id leave only the last one iterated.
     */
    private void saveUserIdEmps() {
        mUserIdKeyEmployeesMap.clear();
        mVasIdEmployeesMap.clear();
        for (Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees.entrySet().iterator(); it
                .hasNext(); ) {
            Map.Entry<String, EmployeesInfo> entry = it.next();
            mUserIdKeyEmployeesMap.put(entry.getValue().getId(), entry.getValue());
            mVasIdEmployeesMap.put(String.valueOf(entry.getValue().getVasId()), entry.getValue());
        }
    }

    /**
     * 获取员工列表
     *
     * @return
     */
    public Map<Long, EmployeesInfo> getUserIdKeyEmpoyeesMap() {
        // Creates the map on first use. Callers get the live map, which saveUserIdEmps clears and
        // refills.
        if (mUserIdKeyEmployeesMap == null) {
            mUserIdKeyEmployeesMap = new HashMap<Long, EmployeesInfo>();
        }
        return mUserIdKeyEmployeesMap;
    }

    private void saveClientsCompanyRAM(List<ClientCompany> list) {

        if (list == null || list.isEmpty()) {
            return;
        }
        List<ClientCompany> tempList = new ArrayList<>(mClientCompanyList);
        for (ClientCompany info : list) {
            // The index comes from mClientCompanyList but is applied to tempList as well. Both
            // lists get the same edits in the same order, so a position in one stays valid in the
            // other.
            int index = indexOfClientsCompany(mClientCompanyList, info.getCusId());
            switch (info.getOpType()) {
                case 1:
                    if (index == -1) {
                        tempList.add(info);
                        mClientCompanyList.add(info);
                    } else {
                        tempList.remove(index);
                        tempList.add(info);
                        mClientCompanyList.remove(index);
                        mClientCompanyList.add(info);
                    }
                    break;
                case 2:
                    if (index >= 0) {
                        tempList.remove(index);
                        mClientCompanyList.remove(index);
                    }
                    break;
                case 3:
                    if (index == -1) {
                        tempList.add(info);
                        mClientCompanyList.add(info);
                    } else {
                        tempList.remove(index);
                        tempList.add(info);
                        mClientCompanyList.remove(index);
                        mClientCompanyList.add(info);
                    }
                    break;
                default:
            }

        }
        // At this point tempList has the same contents as mClientCompanyList, so copying it back
        // leaves the contents unchanged.
        if (tempList != null && !tempList.isEmpty()) {
            mClientCompanyList.clear();

            mClientCompanyList.addAll(tempList);
        }
    }

    /**
     * 将增量客户信息保存到内存中
     *
     * @param client
     */
    private void saveClients2RAM(List<ClientInfo> client) {

        if (client == null || client.isEmpty()) {
            return;
        }

        List<ClientInfo> tempClients = new ArrayList<>(mClients);
        for (ClientInfo info : client) {
            // The index is looked up in the working copy, so later records in the same batch see
            // the adds and removes made by earlier ones.
            int index = indexOfClients(tempClients, info.getId());
            switch (info.getActionType()) {
                case 1:
                    if (index == -1) {
                        tempClients.add(info);
                    } else {
                        tempClients.remove(index);
                        tempClients.add(info);
                    }
                    break;
                case 2:
                    if (index >= 0) {
                        tempClients.remove(index);
                    }
                    break;
                case 3:
                    if (index == -1) {
                        tempClients.add(info);
                    } else {
                        tempClients.remove(index);
                        tempClients.add(info);
                    }
                    break;
                default:
            }

        }

        // If every client is deleted, the copy is empty and mClients and both maps keep their old
        // contents.
        if (tempClients != null && !tempClients.isEmpty()) {
            mClients.clear();
            mClients.addAll(tempClients);
            mClientMap.clear();
            mSmsClientMap.clear();
            // Both maps are rebuilt from the merged list. A later client with the same id or main
            // number replaces an earlier one.
            for (ClientInfo tempClient : tempClients) {
                mClientMap.put(tempClient.getId(), tempClient);
                mSmsClientMap.put(tempClient.getMainNumber(), tempClient);
            }
        }
    }

    public List<ClientInfo> getClientByCompanyId(long companyId) {
        List<ClientInfo> dataList = new ArrayList<>();
        if (mClients == null || mClients.size() <= 0) {
            return dataList;
        }
        for (int j = 0; j < mClients.size(); j++) {
            long tmpId = mClients.get(j).getCustomerId();
            // A customer id of -1 marks a client without a company and is skipped, even when
            // companyId is -1.
            if (tmpId != -1 && tmpId == companyId) {
                dataList.add(mClients.get(j));
            }
        }
        return dataList;
    }

    public void setTreeClientByCompany(Context context) {
        // one representative client per company name
        List<ClientInfo> templist = new ArrayList<>();
        templist.addAll(mClients);
        // Drops later clients whose company name equals an earlier one, so the first client of
        // each name is kept. j runs from the end, so a removal never shifts an index that is still
        // to be visited. Clients with a null name are never dropped here.
        for (int i = 0; i < templist.size() - 1; i++) {
            for (int j = templist.size() - 1; j > i; j--) {
                if (templist.get(i).getCusName() != null
                        && templist.get(j).getCusName() != null
                        && templist.get(j).getCusName().equals(
                        templist.get(i).getCusName())) {
                    templist.remove(j);
                }
            }
        }
        // The two lists are parallel: the child list at index i belongs to the name at index i, so
        // they are cleared and filled together.
        mParentByCompany.clear();
        mChildByCompany.clear();
        Collections.sort(templist, new CompanySort());
        for (int i = 0; i < templist.size(); i++) {
            List<ClientInfo> list = new ArrayList<ClientInfo>();
            for (int j = 0; j < mClients.size(); j++) {
                // A null company name matches nothing, so a client without one becomes its own
                // parent with an empty child list. Example: A and C named "x" and B named "y" give
                // parents x and y in CompanySort order, with children [A, C] and [B].
                if (templist.get(i).getCusName() != null && mClients.get(j).getCusName() != null && templist.get(i).getCusName().equals(mClients.get(j).getCusName())) {
                    list.add(mClients.get(j));
                }
            }
            mParentByCompany.add(templist.get(i).getCusName());
            Collections.sort(list, new ClientBySpellSort());
            mChildByCompany.add(list);
        }
    }
}
