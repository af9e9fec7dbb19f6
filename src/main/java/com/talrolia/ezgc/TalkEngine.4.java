package com.talrolia.ezgc;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.OAManager;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.net.EServerNetwork;
import com.talrolia.ezgc.net.Network;
import com.talrolia.ezgc.service.PacketService;
import com.talrolia.ezgc.service.SilkTalkService;
import com.talrolia.ezgc.ui.MainActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.ConversationSort;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DepSort;
import com.talrolia.ezgc.utils.EmployeeSort;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.NearSort;
import com.talrolia.ezgc.utils.OnLineSort;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 聊天引擎类，对所有的数据操作进行代理，比如到SQLite，存储在运行内存，XMPP的调用等
 * 
 */
public class TalkEngine {

	// 用户信息
	private User mUser;
	private EServerNetwork mEServerNetwork;
	private String mCause;
	protected Context mContext;
	private byte loginErrorCode;
	private MainActivity m;

	// 相关管理器
	private OAManager mOAManager;
	private XMPPManager mXMPPManager;
	private GroupChatManager mGroupMananger;
	private DBUtils mDB;

	private Network mNetwork;
	private PreferencesUtil mPref;
	/**
	 * 部门实体的集合
	 */
	private List<DepartmentInfo> mDepartments;
	/**
	 * 人员实体的集合
	 */
	private Map<Long, List<EmployeesInfo>> mMembers;

	/**
	 * 登陆用户的父部门以及部门下的联系人
	 */
	private HashMap<Long, List<EmployeesInfo>> currentUserFatherDepsAndEmpsMap;

	/**
	 * 所有联系人的集合
	 */
	private Map<String, EmployeesInfo> mEmployees;

	/**
	 * 公司及其下一级部门
	 */
	private List<DepartmentInfo> mDeepGroup;
	/**
	 * 联系人的分组列表
	 */
	private List<DepartmentInfo> mParent;
	/**
	 * 联系人的list
	 */
	private List<List<EmployeesInfo>> mChild;

	/**
	 * 每个部门的总人数
	 */
	private int[] mAllCountBydep;
	/**
	 * 每个部门的在线人数
	 */
	private int[] mOnLineCountBydep;
	/**
	 * 部门的map
	 */
	private Map<Long, DepartmentInfo> mDepartmentsMap;

	/**
	 * 在线列表
	 */
	private List<EmployeesInfo> mOnLineList;

	/**
	 * 最近联系人列表
	 */
	private LinkedList<EmployeesInfo> mNearList;

	/**
	 * 移动客户map
	 */
	private Map<Long, ClientInfo> mClientMap;

	/**
	 * 消息会话的List
	 */
	private LinkedList<Conversation> mConversationList;

	/**
	 * 消息声音播放器
	 */
	private MediaPlayer mMessageMP;

	public EmployeesInfo getEmployeeFromJid(String JId) {
		String markId = getMarkIdFromJid(JId);
		return getEmployeeFromMarkId(markId);
	}

	public EmployeesInfo getEmployeeFromMarkId(String markId) {
		return mEmployees.get(markId);
	}

	public String getEmployeeNameFromMarkId(String markId) {
		String name = null;
		try {
			// An unknown markId ends up here and returns null.
			name = mEmployees.get(markId).getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	public void setEmployeeOnLine(String markId, int presenceType, int presenceMode) {

		// One markId can appear in department lists, the recent list and conversations as separate
		// objects, so every match is updated, not only the first.
		if (CommonUtil.isNotEmpty(mMembers)) {
			Set<Long> key = mMembers.keySet(); // 放的departId
			for (Iterator<?> it = key.iterator(); it.hasNext();) {
				long depId = (Long) it.next(); // 某个部门
				for (int i = 0; i < mMembers.get(depId).size(); i++) {
					if (mMembers.get(depId).get(i).getUserMarkId().equals(markId)) {
						mMembers.get(depId).get(i).setType(presenceType);
						mMembers.get(depId).get(i).setMode(presenceMode);
					}
				}
			}
		}

		if (CommonUtil.isNotEmpty(mNearList)) {
			for (EmployeesInfo info : mNearList) {
				if (info.getUserMarkId().equals(markId)) {
					info.setType(presenceType);
					info.setMode(presenceMode);
				}
			}
		}

		if (CommonUtil.isNotEmpty(mConversationList)) {
			for (Conversation info : mConversationList) {
				if (info.getId().equals(markId)) {
					info.getEmployee().setType(presenceType);
					info.getEmployee().setMode(presenceMode);
				}
			}
		}
	}

	public void setTreeData() {
		List<DepartmentInfo> deps = mDepartments;
		mDeepGroup = new ArrayList<DepartmentInfo>();
		if (deps != null) {
			Collections.sort(deps, new DepSort());
			mDeepGroup.clear();

			for (DepartmentInfo info : deps) {
				// mDeepGroup gets the company entry and its direct sub-departments. The company
				// entry is renamed and given itself as parent.
				if (info.getParentId() == Constants.OA_COMPANY_ID || info.getId() == Constants.OA_COMPANY_ID) {
					if (info.getId() == Constants.OA_COMPANY_ID) {
						info.setName(mContext.getResources().getString(R.string.company_under));
						info.setParentId(Constants.OA_COMPANY_ID);
					}
					mDeepGroup.add(info);
				}
			}
		}

		mParent.clear();
		mChild.clear();
		Map<Long, List<EmployeesInfo>> map = mMembers;

		Set<Long> key = map.keySet(); // 放的departId
		if (deps != null) {
			for (DepartmentInfo d : deps) {
				long id = d.getId();
				List<EmployeesInfo> list = new ArrayList<EmployeesInfo>();
				for (Iterator<?> it = key.iterator(); it.hasNext();) {
					long depId = (Long) it.next(); // 某个部门
					if (id == depId) {
						for (EmployeesInfo e : map.get(id)) {
							list.add(e);
						}
					}
				}
				// Departments named like the company entry are kept only when they have members.
				// mParent and mChild are appended together so their indexes match.
				if (!(d.getName().equals(mContext.getResources().getString(R.string.company_under))) || list.size() != 0) // 未分组
				{
					mParent.add(d);
					Collections.sort(list, new EmployeeSort());
					mChild.add(list);
				}
			}
		}

		if (mChild != null && mChild.size() > 0) {

			// The count arrays share indexes with mParent and mChild. Totals include all
			// descendant departments. If A has 3 members (2 of type 0) and its child B has 2 (1 of
			// type 0), A shows 5 total and 3 online.
			mAllCountBydep = new int[mChild.size()];
			mOnLineCountBydep = new int[mChild.size()];
			try {
				for (int i = 0; i < mParent.size(); i++) {
					Collections.sort(mChild.get(i), new EmployeeSort());
					mAllCountBydep[i] = mChild.get(i).size();
					int count = 0;
					for (int k = 0; k < mChild.get(i).size(); k++) {
						if (mChild.get(i).get(k).getType() == 0) {
							count++;
							// An entry stays 0 when nobody in the department has type 0.
							mOnLineCountBydep[i] = count;
						}
					}
					if (!mParent.get(i).getName().equals(mContext.getResources().getString(R.string.company_under))) {
						getCountByDep(mParent.get(i).getId(), i);
					}
				}
			} catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the members of every descendant of department id to the totals at index. The company
	 * entry is never passed in from setTreeData, because its parentId equals its own id and it
	 * would match itself without end.
	 */
	private void getCountByDep(long id, int index) {

		for (int i = 0; i < mParent.size(); i++) {
			if (mParent.get(i).getParentId() == id) {
				Collections.sort(mChild.get(i), new EmployeeSort());
				mAllCountBydep[index] += mChild.get(i).size();
				for (int k = 0; k < mChild.get(i).size(); k++) {
					if (mChild.get(i).get(k).getType() == 0) {
						mOnLineCountBydep[index]++;
					}
				}
				getCountByDep(mParent.get(i).getId(), index);
			}
		}
	}

	public List<List<EmployeesInfo>> setCheckInAuthorityTreeData(List<DepartmentInfo> deps) {

		// Sorts the caller's list in place. Empty entries named like the company entry are
		// skipped, so the result can be shorter than deps and its indexes then no longer match
		// deps.
		Collections.sort(deps, new DepSort());

		List<List<EmployeesInfo>> child = new ArrayList<List<EmployeesInfo>>();
		Map<Long, List<EmployeesInfo>> map = mMembers;
		Set<Long> key = map.keySet(); // 放的departId
		for (DepartmentInfo d : deps) {
			long id = d.getId();
			List<EmployeesInfo> list = new ArrayList<EmployeesInfo>();
			for (Iterator<?> it = key.iterator(); it.hasNext();) {
				long depId = (Long) it.next(); // 某个部门
				if (id == depId) {
					for (EmployeesInfo e : map.get(id)) {
						list.add(e);
					}
				}
			}
			if (!(d.getName().equals(mContext.getResources().getString(R.string.company_under))) || list.size() != 0) {
				Collections.sort(list, new EmployeeSort());
				child.add(list);
			}
		}
		return child;
	}

	/**
	 * 返回DepartmentInfo的所有子部门
	 * 
	 * @param dep
	 * @return
	 */
	public List<DepartmentInfo> getAllSubDept(DepartmentInfo dep) {
		List<DepartmentInfo> depts = new ArrayList<DepartmentInfo>();

		// Depth-first: each child is followed by all of its descendants. A department that is its
		// own parent, as the company entry becomes after setTreeData, would find itself and
		// recurse without end.
		for (DepartmentInfo element : mDepartments) {

			if (element.getParentId() == dep.getId()) {
				depts.add(element);
				depts.addAll(this.getAllSubDept(element));
			}
		}

		return depts;
	}

	public List<DepartmentInfo> getParentData() {
		if (mParent == null)
			mParent = new ArrayList<DepartmentInfo>();
		return mParent;
	}

	public List<List<EmployeesInfo>> getChildData() {
		if (mChild == null)
			mChild = new ArrayList<List<EmployeesInfo>>();
		return mChild;
	}

	public int[] getTotalCountBydep() {
		return mAllCountBydep;
	}

	public int[] getOnlineCountBydep() {
		return mOnLineCountBydep;
	}

	public EmployeesInfo setEmployeeOnlineInfo(String JId, int presenceType, int presenceMode) {

		EmployeesInfo emp = getEmployeeFromJid(JId);
		if (emp != null) {
			emp.setType(presenceType);
			emp.setMode(presenceMode);
		}
		return emp;
	}

	public void managerOnlineList(EmployeesInfo emp) {
		if (emp != null) {
			int type = emp.getType();
			// Compares against the ordinal of Presence.Type.available. Anything else removes the
			// employee, and contains keeps the list free of duplicates.
			if (type == Presence.Type.available.ordinal()) {
				if (!mOnLineList.contains(emp)) {
					mOnLineList.add(emp);
				}
			} else {
				mOnLineList.remove(emp);
			}
		}
		// The list is re-sorted even when emp is null.
		Collections.sort(mOnLineList, new OnLineSort());
	}

	public List<EmployeesInfo> managerNearList(EmployeesInfo emp) {

		// Move-to-front: an existing entry is removed first so it appears once. The list is capped
		// at 20.
		if (mNearList.contains(emp)) {
			mNearList.remove(emp);
		}
		mNearList.addFirst(emp);
		if (mNearList.size() > 20) {
			mNearList.removeLast();
		}
		return mNearList;
	}

	public synchronized void saveConversation() {
		if (!CommonUtil.isEmpty(mConversationList)) {
			try {
				// The whole file is rewritten, so each value records the type and the list
				// position that ConversationSort restores on load. An empty list leaves the
				// previous file untouched.
				mPref.openXML(Constants.markId, "conversation");
				mPref.clearAll();
				int i = 0;
				for (Conversation emp : mConversationList) {
					mPref.putString(emp.getId(), emp.getType() + "," + i);
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void saveNearList() {
		try {
			mPref.openXML(Constants.markId, "nearlist");
			mPref.clearAll();
			int i = 0;
			// The stored value is the position, which loadNearList puts back through setIndex so
			// NearSort restores the order.
			for (EmployeesInfo emp : mNearList) {
				mPref.putInt(emp.getUserMarkId(), i);
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void closeService() {
		try {
			// Leaving rooms is guarded so that a failure there still lets both services stop.
			mGroupMananger.leaveAllRooms();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext.stopService(new Intent(mContext, PacketService.class));
		mContext.stopService(new Intent(mContext, SilkTalkService.class));
		XMPPManager.clearInstance();
	}

	public void loadNearList() {
		LinkedList<EmployeesInfo> list = new LinkedList<EmployeesInfo>();
		try {
			mPref.openXML(Constants.markId, "nearlist");
			Map<String, ?> keys = mPref.getAll();
			for (Map.Entry<String, ?> m : keys.entrySet()) {
				String key = m.getKey();
				int value = Integer.parseInt(m.getValue().toString());
				if (key == null || key.equals("")) {
					continue;
				}
				// Entries whose markId is not in mEmployees are dropped, so employees must be
				// loaded first.
				EmployeesInfo info = mEmployees.get(m.getKey());
				if (info != null) {
					info.setIndex(value);
					list.add(info);
				}
			}
			Collections.sort(list, new NearSort());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mNearList.clear();
		mNearList.addAll(list);
	}

	// 以下是管理mConversationList

	/**
	 * 根据markId打开相应的会话
	 * 
	 * @param markId
	 * @return
	 */
	public synchronized Conversation openConversation(String markId) {
		Conversation result = null;
		for (Conversation c : mConversationList) {
			if (markId.equals(c.getId())) {
				result = c;
				break;
			}
		}
		return result;
	}

	/**
	 * 更新群会话的群信息
	 * 
	 * @param markId
	 */
	public synchronized void modifyConversation(String markId) {
		Conversation c = openOrCreateConversation(markId, 34);
		Group group = (Group) GroupChatManager.getInstance(mContext).getGroupMap().get(markId);
		if (group != null)
			c.setGroup(group);
	}

	/**
	 * 根据markId和type打开或者创建相应会话，找不到对应的联系人、群或客户时返回null
	 * 
	 * @param markId
	 * @param type
	 * @return
	 */
	public synchronized Conversation openOrCreateConversation(String markId, int type) {
		Conversation result = null;
		// An existing conversation is returned whatever type is passed. A new one is not added to
		// mConversationList here.
		for (Conversation c : mConversationList) {
			if (markId.equals(c.getId())) {
				return c;
			}
		}
		// Type 33 looks up an employee, 34 a group and 35 a client. Any other type, or a missing
		// target, gives null.
		switch (type) {
		case 33:
			EmployeesInfo emp = mEmployees.get(markId);
			if (emp != null) {
				result = new Conversation(emp);
			}
			break;
		case 34:
			Group group = (Group) mGroupMananger.getGroupMap().get(markId);
			if (group != null) {
				result = new Conversation(group);
			}
			break;
		case 35:
			ClientInfo client = mClientMap.get(StringUtil.stringToLong(markId));
			if (client != null) {
				result = new Conversation(client);
			}
			break;
		}
		return result;
	}

	/**
	 * 根据markId打开或者创建相应的会话，并记录传入的message
	 * 
	 * @param markId
	 * @param m
	 * @param isSync
	 * @return
	 */
	public Conversation openOrCreateConversation(String markId, Message m, int type, boolean isSync) {
		Conversation c = openOrCreateConversation(markId, type);
		if (c == null) {
			c = null;
		} else {
			if (!isSync) {
				// When isSync is true, the message becomes the last message but is not added to
				// the history.
				c.getMessages().add(m);
			}
			c.setLastMessage(m);
			addConversation2List(c);
			// 更新本地记录
			mPref.openXML(Constants.markId, "conversation");
			// Stores only the type, without a position. loadAllConversation accepts this
			// single-field form.
			mPref.putInt(markId, type);
		}
		return c;
	}

	/**
	 * 将创建的会话添加到mConversationList
	 * 
	 * @param c
	 */
	public void addConversation2List(Conversation c) {
		boolean isHave = false;
		for (Conversation con : mConversationList) {
			if (c.getId().equals(con.getId())) {
				isHave = true;
				break;
			}
		}
		if (!isHave) {
			// The oldest entry is dropped only once the list is over 50, so a list grown through
			// this method holds at most 51. At 51, one is removed and the new one is added,
			// leaving 51.
			if (mConversationList.size() > 50) {
				mConversationList.removeLast();
			}
			// New conversations go to the front. An existing conversation is neither moved nor
			// replaced.
			mConversationList.addFirst(c);
		}
	}

	public boolean hasConversation(Conversation c) {
		boolean result = false;
		for (Conversation con : mConversationList) {
			if (c.getId().equals(con.getId())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 提交反馈意见
	 * 
	 * @param content
	 * @return
	 */
	public boolean addFeedBack(String content) {
		boolean result = false;
		// Every failure returns false, and each kind of exception leaves a different code in
		// Constants.STATE.
		try {
			result = mOAManager.addFeedBack(content);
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
	 * 删除会话
	 * 
	 * @param markId
	 */
	public void deleteConversation(String markId) {
		for (Iterator<Conversation> it = mConversationList.iterator(); it.hasNext();) {
			if (it.next().getId().equals(markId)) {
				it.remove();
			}
		}
		mPref.openXML(Constants.markId, "conversation");
		mPref.removeKey(markId);
	}

	/**
	 * 删除全部会话
	 */
	public void deleteAllConversation() {
		mConversationList.clear();
		mPref.openXML(Constants.markId, "conversation");
		mPref.clearAll();
	}

	/**
	 * 清除本地的会话缓存
	 */
	public void clearConversationCache() {
		mConversationList.clear();
	}

	/**
	 * 从本地文件加载会话列表
	 */
	public void loadAllConversation() {
		// mEmployees, the group map and mClientMap must be filled before this runs, or every entry
		// of that kind is discarded.
		LinkedList<Conversation> list = new LinkedList<Conversation>();
		try {
			mPref.openXML(Constants.markId, "conversation"); // 一个会话对应本文件里的一条记录
			Map<String, ?> keys = mPref.getAll();
			for (Map.Entry<String, ?> m : keys.entrySet()) {
				Conversation c = new Conversation();
				String value = m.getValue().toString(); // 会话类型及排序序号
				String key = m.getKey(); // 会话的markId
				if (StringUtil.isEmpty(value) || StringUtil.isEmpty(key)) {
					continue;
				} else {
					c.setId(key);

					// Values come in two forms. saveConversation writes "type,position", for
					// example "34,1" for the second entry. openOrCreateConversation writes the
					// type alone, which leaves the index unset.
					String str[] = value.split(",");
					if (str.length == 2) {
						c.setType(Integer.parseInt(str[0]));
						c.setIndex(Integer.parseInt(str[1]));
					} else {
						c.setType(Integer.parseInt(str[0]));
					}

					// Inside this switch, "continue" skips to the next stored entry, so a
					// conversation whose employee, group or client is not loaded is dropped.
					// "break" only leaves the switch and keeps it. An unknown type keeps the
					// conversation with no target.
					switch (c.getType()) {
					case 33: {

						EmployeesInfo employee = mEmployees.get(c.getId());
						if (employee != null) {
							c.setEmployee(employee);
							break;
						} else {
							continue;
						}
					}
					case 34: {
						Group group = (Group) mGroupMananger.getGroupMap().get(c.getId());
						if (group != null) {
							c.setGroup(group);
							break;
						} else {
							continue;
						}
					}
					case 35: {

						ClientInfo client = mClientMap.get(StringUtil.stringToLong(c.getId()));
						if (client != null) {
							c.setClient(client);
							break;
						} else {
							continue;
						}
					}
					default:
						break;
					}
					list.add(c);
				}
			}
			Collections.sort(list, new ConversationSort());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Whatever was collected before an exception still replaces the list, unsorted if the
		// failure came before the sort.
		mConversationList.clear();
		mConversationList.addAll(list);
	}

	/**
	 * 发送消息
	 * 
	 * @param jid
	 * @param msg
	 * @param from
	 * @param to
	 * @param type
	 */
	public boolean sendMessage(String jid, String msg, int type, String from, String to) {
		boolean isSended = false;
		if (!HttpUtil.isNetWorkConnected(mContext)) {
			isSended = false;
		} else {
			// Only types 33 and 34 are sent. Other types, no network, or any exception return
			// false.
			switch (type) {
			case 33:
				try {
					mXMPPManager.sendMsg(jid, msg);
					isSended = true;
				} catch (XMPPException e) {
					e.printStackTrace();
					isSended = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 34:
				try {
					mGroupMananger.sendMsg(jid, msg, from, to);
					isSended = true;
				} catch (XMPPException e) {
					e.printStackTrace();
					isSended = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return isSended;
	}

	private String dealSpecalMarks(String msgStr) {
		// The ampersand must be replaced first; otherwise the "&" inside the "&lt;" and "&gt;"
		// just produced would be escaped again.
		String newStr = msgStr.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return newStr;
	}

	/**
	 * 发送短信
	 * 
	 * @param phoneNum
	 * @param content
	 * @return
	 */
	public boolean sendSMS(String phoneNum, String content, int conversationType) {
		boolean result = false;
		boolean isCustomer = false;
		if (!HttpUtil.isNetWorkConnected(mContext)) {
			result = false;
		} else {
			// The signature is appended before escaping, so the user's name is escaped along with
			// the content.
			if (conversationType == 33) {

				content = content + "【" + mUser.getTrueName() + ",555000" + mUser.getUserName()
						+ mContext.getResources().getString(R.string.sms_mark) + "】";
			}
			if (conversationType == 35) {

				content = content + "【" + mUser.getTrueName() + "," + mUser.getCompanyModile()
						+ mContext.getResources().getString(R.string.sms_mark) + "】";
				isCustomer = true;
			}
			try {
				content = this.dealSpecalMarks(content);
				sendSMSMessage(isCustomer, phoneNum, content);
				// The outcome is read from Constants.IsSendSMS after the send call rather than
				// from a return value.
				result = Constants.IsSendSMS;
			} catch (XMPPException e) {
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void sendComposing(String jid) {
		try {
			mXMPPManager.sendComposing(jid);
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public User getUser() {
		// A user id below 1 triggers a refresh from the local database before returning.
		if (mUser != null && mUser.getVasUserId() < 1L) {
			EmployeesInfo ei = mDB.queryEmployByGroupNumUser(Constants.COMPANY_NUMBER, Constants.USER_NAME_VALUE);
			mUser.transfEmployeInfo(ei);
		}
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public DBUtils getDB() {
		return mDB;
	}

	public Network getNetwork() {
		if (mNetwork == null) {
			mNetwork = new Network();
		}
		return mNetwork;
	}

	public EServerNetwork getEServerNetwork() {
		if (mEServerNetwork == null) {
			mEServerNetwork = new EServerNetwork();
		}
		return mEServerNetwork;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public String getCause() {
		return mCause;
	}

	public byte getLoginErrorCode() {
		return loginErrorCode;
	}

	public void setLoginErrorCode(byte loginErrorCode) {
		this.loginErrorCode = loginErrorCode;
	}

	public List<EmployeesInfo> getOnLineList() {
		return mOnLineList;
	}

	public void setOnLineList(List<EmployeesInfo> mOnLineList) {
		this.mOnLineList = mOnLineList;
	}

	public LinkedList<EmployeesInfo> getNearList() {
		return mNearList;
	}

	public void setNearList(LinkedList<EmployeesInfo> mNearList) {
		this.mNearList = mNearList;
	}

	/**
	 * 返回ConversationList
	 * 
	 * @return
	 */
	public List<Conversation> getConversationList() {
		if (mConversationList == null) {
			mConversationList = new LinkedList<Conversation>();

		}
		// Sorts the shared list in place on every call. Callers receive the live list, not a copy.
		Collections.sort(mConversationList, new ConversationSort());
		return mConversationList;
	}

	/**
	 * 返回所有会话的消息记录总数
	 * 
	 * @return
	 */
	public int getConversationMessageSize() {

		int messageSize = 0;

		List<Conversation> conversationList = this.getConversationList();

		for (Conversation conversation : conversationList) {

			messageSize += conversation.getMessagesSize();

		}

		return messageSize;
	}

	public List<DepartmentInfo> getDepartments() {
		if (mDepartments == null) {
			mDepartments = new ArrayList<DepartmentInfo>();
		}
		return mDepartments;
	}

	public DepartmentInfo getDepartmentById(long departmentId) {

		// Returns null both for an unknown id and while the map is empty or null.
		if (mDepartmentsMap != null && !mDepartmentsMap.isEmpty()) {
			return mDepartmentsMap.get(departmentId);
		}

		return null;
	}

	public Map<Long, List<EmployeesInfo>> getMembers() {
		if (mMembers == null) {
			mMembers = new HashMap<Long, List<EmployeesInfo>>();
		}
		return mMembers;
	}

	public HashMap<Long, List<EmployeesInfo>> getCurrentUserDepartmentMap() {
		if (currentUserFatherDepsAndEmpsMap == null) {
			currentUserFatherDepsAndEmpsMap = new HashMap<Long, List<EmployeesInfo>>();
		}
		return currentUserFatherDepsAndEmpsMap;
	}

	public Map<String, EmployeesInfo> getEmployees() {
		if (mEmployees == null) {
			mEmployees = new HashMap<String, EmployeesInfo>();
		}
		return mEmployees;
	}

	public MediaPlayer getMessageMP() {
		return mMessageMP;
	}
}
