package com.talrolia.ezgc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.talrolia.ezgc.manager.ClientManager;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.Company;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.LinkmanType;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.ClientBySpellSort;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.EmployeeSort;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;

public class TalkEngine {

	private User mUser;

	protected Context mContext;

	private XMPPManager mXMPPManager;

	private GroupChatManager mGroupMananger;

	private ClientManager mClientManager;

	private DBUtils mDB;
	private PreferencesUtil mPref;
	
	private Map<String, EmployeesInfo> mEmployees;

	private Map<Long, EmployeesInfo> mUserIdKeyEmployeesMap;
	
	private Map<String, EmployeesInfo> mVasIdEmployeesMap;

	/** 部门及部门对应的成员 */
	private Map<Long, List<EmployeesInfo>> mMembers;

	private Map<Long, DepartmentInfo> mDepartmentsMap;

	private HashMap<Long, List<EmployeesInfo>> currentUserFatherDepsAndEmpsMap;

	private int mCompanyCount;
	
	// 客户缓存列表
	private List<ClientInfo> mClients;
	private Map<Long, ClientInfo> mClientMap; // 按id索引的客户
	
	private Map<String, ClientInfo> mSmsClientMap; // 按主号码索引的客户

	private List<ClientCompany> mClientCompanyList;

	/** 全部公司的部门 */
	private List<DepartmentInfo> mDepartments;

	private List<String> mParentByCompany;
	private List<List<ClientInfo>> mChildByCompany;
	private List<ClientInfo> mAuditClient; // 待审核和被拒绝的客户
	
	/**
	 * Groups clients by city into the parallel lists mParentByCompany and mChildByCompany, where
	 * index i of one matches index i of the other. Both lists must already exist, because this
	 * method clears them and does not create them. Every client needs a non-null city.
	 */
	public void setTreeClientByArea() {
		Map<String, List<ClientInfo>> clientMapByCompany = new HashMap<String, List<ClientInfo>>();
		List<ClientInfo> templist = new ArrayList<ClientInfo>();
		templist.addAll(mClients);
		List<ClientInfo> list = null;
		// Removes later clients whose city repeats an earlier one, leaving one representative per
		// city. An empty or single-item list skips the loop.
		for (int i = 0; i < templist.size() - 1; i++) {
			for (int j = templist.size() - 1; j > i; j--) {
				if (templist.get(j).getCity()
						.equals(templist.get(i).getCity())) {
					templist.remove(j);
				}
			}
		}
		for (int i = 0; i < templist.size(); i++) {
			list = new ArrayList<ClientInfo>();
			for (int j = 0; j < mClients.size(); j++) {
				if (templist.get(i).getCity().equals(mClients.get(j).getCity())) {
					list.add(mClients.get(j));
				}
			}
			clientMapByCompany.put(templist.get(i).getCity(), list);
		}

		// Parents come out in HashMap key order, so the city order is not stable between calls.
		Set<String> key = clientMapByCompany.keySet();
		mParentByCompany.clear();
		mChildByCompany.clear();

		for (Iterator<?> it = key.iterator(); it.hasNext();) {
			List<ClientInfo> list2 = new ArrayList<ClientInfo>();
			String companyName = (String) it.next();
			for (ClientInfo entity : clientMapByCompany.get(companyName)) {
				list2.add(entity);
			}
			Collections.sort(list2, new ClientBySpellSort());
			mChildByCompany.add(list2);
			this.mParentByCompany.add(companyName);
		}
	}

	/**
	 * Same parallel-list layout as the area tree, grouped by group name. Parents keep the order in
	 * which each name first appears in mClients.
	 */
	public void setTreeClientByCategary() {
		List<ClientInfo> templist = new ArrayList<ClientInfo>();
		templist.addAll(mClients);
		List<ClientInfo> list = null;
		for (int i = 0; i < templist.size() - 1; i++) {
			for (int j = templist.size() - 1; j > i; j--) {
				if (templist.get(j).getGroupName()
						.equals(templist.get(i).getGroupName())) {
					templist.remove(j);
				}
			}
		}
		mParentByCompany.clear();
		mChildByCompany.clear();
		for (int i = 0; i < templist.size(); i++) {
			list = new ArrayList<ClientInfo>();
			for (int j = 0; j < mClients.size(); j++) {
				if (templist.get(i).getGroupName()
						.equals(mClients.get(j).getGroupName())) {
					list.add(mClients.get(j));
				}
			}
			mChildByCompany.add(list);
			// Sorting after the add still takes effect, because mChildByCompany holds the same
			// list object.
			Collections.sort(list, new ClientBySpellSort());
			this.mParentByCompany.add(templist.get(i).getGroupName());
		}
	}

	/**
	 * Only check states 0 (pending) and 2 (rejected) produce groups. Approved clients (1) appear
	 * neither in the tree nor in mAuditClient. The parameter shadows the field of the same name.
	 */
	public void setTreeClientByAudit(Context mContext) {
		List<ClientInfo> templist = new ArrayList<ClientInfo>();
		templist.addAll(mClients);
		List<ClientInfo> list = null;

		for (int i = 0; i < templist.size() - 1; i++) {
			for (int j = templist.size() - 1; j > i; j--) {
				if (templist.get(j).getCheckState() == templist.get(i)
						.getCheckState()) {
					templist.remove(j);
				}
			}
		}
		mParentByCompany.clear();
		mChildByCompany.clear();
		mAuditClient.clear();
		for (int i = 0; i < templist.size(); i++) { // 对客户按照审核状态进行分类(0:未审核(待审核)
													// 1:审核通过 2:审核不通过(被拒绝))
			list = new ArrayList<ClientInfo>();
			for (int j = 0; j < mClients.size(); j++) {
				if (templist.get(i).getCheckState() == mClients.get(j)
						.getCheckState()) {
					list.add(mClients.get(j));
				}
			}
			if (templist.get(i).getCheckState() == 0) { // 待审核
				Collections.sort(list, new ClientBySpellSort()); // 排序
				mChildByCompany.add(list);
				this.mParentByCompany.add(mContext.getResources().getString(
						R.string.unaudited));
				mAuditClient.addAll(list);
			} else if (templist.get(i).getCheckState() == 2) { // 被拒绝
				Collections.sort(list, new ClientBySpellSort()); // 排序
				mChildByCompany.add(list);
				this.mParentByCompany.add(mContext.getResources().getString(
						R.string.deny_audit));
				mAuditClient.addAll(list);
			}
		}
	}

	/**
	 * The list getters create an empty list on first use, so callers never receive null.
	 */
	public List<ClientInfo> getClients() {
		if (mClients == null)
			mClients = new ArrayList<ClientInfo>();
		return mClients;
	}

	public List<String> getParentByCompany() {
		if (mParentByCompany == null)
			mParentByCompany = new ArrayList<String>();
		return mParentByCompany;
	}

	public List<List<ClientInfo>> getChildByCompany() {
		if (mChildByCompany == null)
			mChildByCompany = new ArrayList<List<ClientInfo>>();
		return mChildByCompany;
	}

	public List<ClientInfo> getAuditClient() {
		if (mAuditClient == null)
			mAuditClient = new ArrayList<ClientInfo>();
		return mAuditClient;
	}

	/***************************************** 联系人处理的代码 开始 **********************************************************************/

	private int indexOfClients(List<ClientInfo> clients, long cusId) {
		// Compares against getVasId, not getId. Returns the first match, or -1 when none is found.
		int index = -1;
		int i = 0;
		for (ClientInfo clientInfo : clients) {
			if (clientInfo.getVasId() == cusId) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}
	
	private int indexOfClientsCompany(List<ClientCompany> clients, long cusId) {
		int index = -1;
		int i = 0;
		for (ClientCompany clientInfo : clients) {
			if (clientInfo.getCusId() == cusId) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}

	
	public List<Company> getCompany(int start, int end, String name) {
		// Returns null instead of an empty list when nothing comes back or the call fails.
		// Failures are reported only through Constants.STATE: 1001 out of memory, 2002 timeout,
		// 2003 connection failed, 1000 anything else. mCompanyCount changes only when the fetch
		// succeeds.
		List<Company> companies = new ArrayList<Company>();
		try {
			companies = mClientManager.getCompanyList(start, end, name);
			mCompanyCount = mClientManager.getCount();
		} catch (OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (ConnectException e) {
			Constants.STATE = 2003; // 服务器连接失败
		} catch (SocketTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		if (CommonUtil.isEmpty(companies)) {
			companies = null;
		}
		return companies;
	}

	private void updateDepart2DB(DepartmentInfo dept) {
		// Action types are 1 add, 2 delete and 3 update; any other value is ignored. Database
		// errors are printed and swallowed, so the caller gets no signal.
		try {
			int operType = dept.getActionType();
			switch (operType) {
			case 1: // 新增
				mDB.addDept(dept, this.mUser.getCompanyId(), true);
				break;
			case 2: // 删除
				mDB.delDept(dept.getId());
				break;
			case 3: // 修改
				mDB.updateDept(dept, this.mUser.getCompanyId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateEmp2DB(EmployeesInfo emp) {
		try {
			int operType = emp.getActionType();
			switch (operType) {
			case 1: // 新增
				mDB.addEmployess(emp, this.mUser.getCompanyId(), true);
				break;
			case 2: // 删除
				mDB.delEmployees(emp.getId());
				break;
			case 3: // 修改
				mDB.updateEmployees(emp, this.mUser.getCompanyId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateClient2DB(ClientInfo client) {
		try {
			int operType = client.getActionType();
			switch (operType) {
			case 1: // 新增
				mDB.addClient(client, this.mUser.getCompanyId(),
						mUser.getUserId());
				break;
			case 2: // 删除
				mDB.delClient(client.getId());
				break;
			case 3: // 修改
				mDB.updateClient(client, this.mUser.getCompanyId(),
						mUser.getUserId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateClientCompany2DB(ClientCompany company) {
		try {
			int operType = company.getOpType();
			switch (operType) {
			case 1: // 新增
				mDB.addClientCompany(company, this.mUser.getCompanyId(),
						mUser.getUserId(), true);
				break;
			case 2: // 删除
				mDB.delClientCompany(company.getCusId());
				break;
			case 3: // 修改
				mDB.updateClientCompany(company, this.mUser.getCompanyId(),
						mUser.getUserId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************************************** 联系人处理的代码 结束 **********************************************************************/

	public String getEmpTrueNameById(String userId) {
		// Keys have the form extNumber + "." + COMPANY_NUMBER, as built in loadDatabase. If the
		// key is not found, the key itself is returned as the name.
		String empTrueName = userId;
		if (mEmployees != null && mEmployees.size() > 0) {
			EmployeesInfo temp = mEmployees.get(userId);
			if (temp != null) {
				empTrueName = temp.getName();
			}
		}
		return empTrueName;
	}

	public long getUserIdByMarkId(String username) {
		// Returns 0 when the employee is not cached.
		long userId = 0l;
		if (mEmployees != null && mEmployees.size() > 0) {
			EmployeesInfo temp = mEmployees.get(username);
			if (temp != null) {
				userId = temp.getId();
			}
		}
		return userId;
	}

	public EmployeesInfo getEmployeeByUserId(long userId) {
		EmployeesInfo employee = null;
		if (mUserIdKeyEmployeesMap != null && mUserIdKeyEmployeesMap.size() > 0) {
			employee = mUserIdKeyEmployeesMap.get(userId);
		}
		return employee;
	}
	
	/**
	 * 根据vasid获取用户信息
	 * @param vasId
	 * @return
	 */
	public EmployeesInfo getEmployeeByVasId(long vasId) {
		EmployeesInfo employee = null;
		if (mVasIdEmployeesMap != null && mVasIdEmployeesMap.size() > 0) {
			// This map is keyed by the string form of the vasId, not by the long.
			employee = mVasIdEmployeesMap.get(String.valueOf(vasId));
		}
		return employee;
	}

	public String getCurrentUserTrueName() {
		// Returns "" rather than null when no user is set.
		String truename = "";
		if (mUser != null) {
			truename = mUser.getTrueName();
		}
		return truename;
	}

	/***************************************** 保存最后一次同步数据的时间 开始 ***************************************************************************************************************/
	/**
	 * 保存最后一次同步的时间
	 * 
	 * @param startTime
	 * @param flag 1 代表部门，2 代表员工，3 代表客户，4 代表客户公司
	 */
	private void saveDate(String startTime, int flag) {
		// An empty startTime saves nothing. Flags 3 and 4 write to the markId file and flags 1 and
		// 2 to the GroupId file. The text is stored as epoch milliseconds.
		if (StringUtil.isNotEmpty(startTime)) {
			if (3 == flag || 4 == flag) {
				mPref.openXML(Constants.markId, "config");
			} else {
				mPref.openXML(Constants.GroupId, "config");
			}
			long time = DateUtil.getTime(startTime, "yyyy-MM-dd HH:mm:ss");
			switch (flag) {
			case 1:
				mPref.putLong("dep_syn_date", time);
				break;
			case 2:
				mPref.putLong("employees_syn_date", time);
				break;
			case 3:
				mPref.putLong("clients_syn_date", time);
				break;
			case 4:
				mPref.putLong("clients_company_syn_date", time);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads only the GroupId file, so only flags 1 and 2 return a value. A stored 0 means never
	 * synced and gives "". Output is 14 digits with no separators (yyyyMMddHHmmss), unlike the
	 * client variants below.
	 */
	private String getSynDate(int flag) {
		String syndate = "";
		long time = 0l;
		if (!CommonUtil.isEmpty(mPref)) {
			mPref.openXML(Constants.GroupId, "config");
			switch (flag) {
			case 2:
				time = mPref.getLong("employees_syn_date", 0);
				break;
			case 1:
				time = mPref.getLong("dep_syn_date", 0);
				break;
			}
			if (time != 0) {
				syndate = DateUtil.formatDate(new Date(time),
						"yyyyMMddHHmmss");
			}
		}
		return syndate;
	}

	/**
	 * Client sync times are read from the markId file and returned as "yyyy-MM-dd HH:mm:ss", the
	 * same pattern saveDate parses. A stored 0 gives "".
	 */
	private String getClientSynDate() {
		String syndate = "";
		if (!CommonUtil.isEmpty(mPref)) {
			mPref.openXML(Constants.markId, "config");
			long time = mPref.getLong("clients_syn_date", 0);
			Log.i("tag", "===time2===:" + time);
			if (time != 0) {
				syndate = DateUtil
						.formatDate(new Date(time), "yyyy-MM-dd HH:mm:ss");
			}
		}
		return syndate;
	}

	private String getClientCompanySynDate() {
		String syndate = "";
		if (!CommonUtil.isEmpty(mPref)) {
			mPref.openXML(Constants.markId, "config");
			long time = mPref.getLong("clients_company_syn_date",
					0);
			Log.i("tag", "time2:" + time + " mPref:" + mPref);
			if (time != 0) {
				syndate = DateUtil
						.formatDate(new Date(time), "yyyy-MM-dd HH:mm:ss");
			}
		}
		return syndate;
	}

	/***************************************** 保存最后一次同步数据的时间 结束 ***************************************************************************************************************/

	public void clearAllPerData() {
		// Clears the GroupId and markId config files, along with files named after the sync keys.
		if (!CommonUtil.isEmpty(mPref)) {
			mPref.openXML(Constants.GroupId, "config");
			mPref.clearAll();
			mPref.openXML("employees_syn_date",
					"config");
			mPref.clearAll();
			mPref.openXML(Constants.markId, "config");
			mPref.clearAll();
			mPref.openXML("clients_company_syn_date",
					"config");
			mPref.clearAll();
			mPref.openXML("clients_company_syn_date",
					"config");
		}
	}

	/**
	 * 加载本地数据库数据到内存
	 */
	public void loadDatabase() {
		// Order matters here. mEmployees and mDepartmentsMap must be replaced before setDepWithEmp
		// and setCurrentUserAndDepartments, since both read them. Any exception stops the load
		// partway and leaves the earlier steps applied.
		try {
			List<EmployeesInfo> temp = mDB.queryEmployees(Constants.COMPANY_ID);

			Map<String, EmployeesInfo> emps = new HashMap<String, EmployeesInfo>();
			
			Map<Long, EmployeesInfo> empsUserId = new HashMap<Long, EmployeesInfo>();
			
			EmployeesInfo info = null;
			
			for (int i = 0; i < temp.size(); i++) {
				info = temp.get(i);
				// Two employees with the same extension number share a key, and the later one
				// wins.
				emps.put(info.getExtNumber() + "." + Constants.COMPANY_NUMBER,
						info);
				empsUserId.put(info.getId(), info);
			}

			mEmployees = emps;
			
			mUserIdKeyEmployeesMap = empsUserId;

			mDepartments = mDB.queryDept(Constants.COMPANY_ID);

			mDepartmentsMap.clear(); // 将有数据的缓存删除
			for (DepartmentInfo dept : mDepartments) {
				mDepartmentsMap.put(dept.getId(), dept);
			}

			setDepWithEmp();
			
			// 加载当前用户归属的父级部门，与父级的人员
			setCurrentUserAndDepartments();

			// 给客户赋值
			mClients = mDB
					.queryClient(Constants.COMPANY_ID, mUser.getUserId());
			for (ClientInfo tempClient : mClients) {
				mClientMap.put(tempClient.getId(), tempClient);
				// When main numbers repeat, the last client loaded wins in mSmsClientMap.
				mSmsClientMap.put(tempClient.getMainNumber(), tempClient);
			}
			// 从本地加载联系人
			mClientCompanyList = mDB.queryClientCompany(
					Constants.COMPANY_ID, mUser.getUserId());

			String markId = "";
			SharedPreferences spf = this.mContext.getSharedPreferences(
					"silktalk_file_data_offline", Context.MODE_PRIVATE);
			markId = spf.getString("username", "");
			// The group owner id is "username.groupno" taken from the offline preferences file. If
			// both values are absent it is just ".".
			markId = markId + "." + spf.getString("groupno", "");
			List<Group> groups = mDB.queryGroup(markId);
			mGroupMananger.setGroups(groups);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDepWithEmp() {
		if (mDepartments != null) {
			List<EmployeesInfo> members;
			long departId = 0;
			EmployeesInfo empInfo;
			
			// Starts from a copy of mMembers and swaps it in at the end, so readers never see a
			// half-built map. Only departments that now have members are replaced; a department
			// left empty keeps its earlier list.
			Map<Long, List<EmployeesInfo>> membersTemp = new HashMap<Long, List<EmployeesInfo>>(
					mMembers);

			for (DepartmentInfo deptInfo : mDepartments) {
				members = new ArrayList<EmployeesInfo>();

				// 如果部门id等于公司id,则为公司根部门
				if (deptInfo.getId() == Constants.OA_COMPANY_ID) {
					departId = deptInfo.getId();
					members.clear();
					Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees.entrySet().iterator();
					Map.Entry<String, EmployeesInfo> entry = null;
					while (it.hasNext()) {
						entry = it.next();
						empInfo = entry.getValue();
						if (departId == empInfo.getParentId()) {
							empInfo.setParentName("");
							members.add(empInfo);
						}
					}
					if (members.size() > 0) {
						Collections.sort(members, new EmployeeSort());
						if (membersTemp.get(departId) == null) {
							membersTemp.put(departId, members);
						} else {
							membersTemp.remove(departId);
							membersTemp.put(departId, members);
						}
					}
				} else {
					departId = deptInfo.getId();
					members.clear();
					getEmpByParentId(departId, members);
					if (members.size() > 0) {
						Collections.sort(members, new EmployeeSort());
						if (membersTemp.get(departId) == null) {
							membersTemp.put(departId, members);
						} else {
							membersTemp.remove(departId);
							membersTemp.put(departId, members);
						}
					}
				}
			}
			mMembers = membersTemp;
		}
	}
	
	/**
	 * Builds a fresh map from the given departments only and returns an empty map for null. It
	 * reads mEmployees, and for the root department it also clears the parent names on the shared
	 * employee objects.
	 */
	public Map<Long, List<EmployeesInfo>> setDepWithEmp(
			List<DepartmentInfo> cusDepartments) {
		Map<Long, List<EmployeesInfo>> membersTemp;

		if (cusDepartments == null) {
			membersTemp = new HashMap<Long, List<EmployeesInfo>>();
		} else {
			membersTemp = new HashMap<Long, List<EmployeesInfo>>();

			List<EmployeesInfo> members;
			long departId = 0;
			EmployeesInfo empInfo;
			for (DepartmentInfo deptInfo : cusDepartments) {
				members = new ArrayList<EmployeesInfo>();

				// 如果部门id等于公司id,则为公司根部门
				if (deptInfo.getId() == Constants.OA_COMPANY_ID) {
					departId = deptInfo.getId();
					members.clear();
					Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees
							.entrySet().iterator();
					Map.Entry<String, EmployeesInfo> entry = null;
					while (it.hasNext()) {
						entry = it.next();
						empInfo = entry.getValue();
						if (departId == empInfo.getParentId()) {
							empInfo.setParentName("");
							members.add(empInfo);
						}
					}
					if (members.size() > 0) {
						Collections.sort(members, new EmployeeSort());
						if (membersTemp.get(departId) == null) {
							membersTemp.put(departId, members);
						} else {
							membersTemp.remove(departId);
							membersTemp.put(departId, members);
						}
					}
				} else {
					departId = deptInfo.getId();
					members.clear();
					getEmpByParentId(departId, members);
					if (members.size() > 0) {
						Collections.sort(members, new EmployeeSort());
						if (membersTemp.get(departId) == null) {
							membersTemp.put(departId, members);
						} else {
							membersTemp.remove(departId);
							membersTemp.put(departId, members);
						}
					}
				}
			}
		}
		return membersTemp;
	}
	
	public void setCurrentUserAndDepartments() {
		// If there are no employees or no parent departments, the previous map is left as it was.
		if (null == mEmployees || mEmployees.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees.entrySet().iterator();
		
		Map.Entry<String, EmployeesInfo> temp = null;
		
		EmployeesInfo emp = null;
		
		int total;
		
		List<Long> depIds = this.getCurrentUserParentDep();
		
		if(null == depIds || depIds.isEmpty()) {
			return;
		}
		
		currentUserFatherDepsAndEmpsMap = new HashMap<Long, List<EmployeesInfo>>();
		
		// Every department gets an empty list first, so the get() calls below never return null.
		for (long depId : depIds) {
			currentUserFatherDepsAndEmpsMap.put(new Long(depId), new ArrayList<EmployeesInfo>());
		}
		
		while (it.hasNext()) {
			temp = it.next();
			emp = temp.getValue();
			if (null != emp) {
				total = depIds.size();
				for (int i = 0; i < total; i++) {
					// An employee is added to every listed department that appears among its
					// ancestors.
					if(isUserBelongsDepartment(emp, depIds.get(i))) {
						currentUserFatherDepsAndEmpsMap.get(depIds.get(i)).add(emp);
					}
				}
			}
		}
	}
	
	private boolean isUserBelongsDepartment(EmployeesInfo emp, long depId) {
		boolean flag = false;
		// Walks up the department chain through mDepartmentsMap. It stops at an id of 0 or less,
		// at an unknown department, or at the company root. The root check comes first, so depId
		// equal to OA_COMPANY_ID never matches. This assumes the parent chain has no cycle.
		long parentId = emp.getParentId();
		DepartmentInfo tempDep;
		while (parentId > 0) {
			if(parentId == Constants.OA_COMPANY_ID) {
				break;
			}
			if(parentId == depId) {
				flag = true;
				break;
			}
			tempDep = mDepartmentsMap.get(parentId);
			if(tempDep == null) {
				break;
			}else {
				parentId = tempDep.getParentId();
			}
		}
		return flag;
	}

	/**
	 * 设置每个部门对应人员
	 * 
	 * @param departId
	 * @param members
	 */
	private void getEmpByParentId(long departId, List<EmployeesInfo> members) {
		// Collects direct members only, not members of sub-departments, and appends to the given
		// list.
		Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees.entrySet()
				.iterator();
		Map.Entry<String, EmployeesInfo> entry;
		EmployeesInfo info;
		while (it.hasNext()) {
			entry = it.next();
			info = entry.getValue();
			if (info.getParentId() == departId) {
				members.add(info);
			}
		}
	}

	/**
	 * 保存/修改联系人信息
	 */
	public boolean saveLinkman(Map<String, String> linkmanInfo) {
		// Returns false on any failure, with the cause reported in Constants.STATE.
		boolean saveLinkman = false;
		try {
			saveLinkman = mClientManager.saveLinkman(linkmanInfo);
		} catch (OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (ConnectException e) {
			Constants.STATE = 2003; // 服务器连接失败
		} catch (SocketTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return saveLinkman;
	}

	/**
	 * 获取联系人类型信息
	 * 
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws ConnectException
	 * @throws SocketTimeoutException
	 */
	public List<LinkmanType> getLinkmanType() throws ConnectTimeoutException,
			ConnectException, SocketTimeoutException {
		// Never throws the declared exceptions, because the Exception clause catches them. On
		// failure it sets STATE and returns an empty list.
		List<LinkmanType> linkmanType = new ArrayList<LinkmanType>();
		try {
			List<LinkmanType> temp = mClientManager.getLinkmanType();
			if (temp != null && !temp.isEmpty()) {
				linkmanType.addAll(temp);
			}
		} catch (OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return linkmanType;
	}

	public ClientInfo getClientInfo(long cusId, long linkman) {
		ClientInfo clientInfo = null;
		try {
			// A linkman of 0 or less falls back to the current user's id.
			long userId = linkman;
			if (linkman <= 0) {
				userId = getUser().getUserId();
			}
			clientInfo = mClientManager.getLinkmanInfo(cusId, userId, getUser()
					.getCompanyId());
		} catch (OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (ConnectException e) {
			Constants.STATE = 2003; // 服务器连接失败
		} catch (SocketTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return clientInfo;
	}

	/***************************************************************************************************************** 
	 * 开始增加根据jID得到markID 
	 */ 
	public String getMarkIdFromJid(String JId)
	{
		return mXMPPManager.parseName(JId);
	}
	
	/*************************************************************************************************************** 
	 * 结束增加根据jID得到markID 
	 */ 

}
