/*
 * Models a chat group: its ids, display texts, type and member list, plus two lookup maps from
 * member keys to GroupMember. setMembers is the only method that puts entries into those maps and
 * counts the list, and removeMember takes entries out again. The member list should therefore be
 * replaced through setMembers rather than edited through getMembers. toXML writes the fields as
 * escaped XML fragments and parseFromXML reads the same tags back. Groups are equal by id and sort
 * by display name.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Group extends BaseInfo  implements Comparable<Group>{
	public static final String TYPE_SYSTEM_GROUP = "TYPE_SYSTEM_GROUP";
	public static final String TYPE_NORMAL_GROUP = "TYPE_NORMAL_GROUP";
	public final static String SYSTEM_GROUP_MARK = "department_";
	public final static String NORMAL_GROUP_MARK = "chatgroup_";
	private long companyId; //公司id
	private String markId;
	private int sort;

	private String owner; //名片账号
	private String createTime; // 创建时间

	private long creatorUserId;
	/**
	 * Compared with TYPE_SYSTEM_GROUP and TYPE_NORMAL_GROUP by isSystemGroup and isNormalGroup.
	 */
	private String type; //客户的群还是系统创建的群

	private String displayName; //显示的名字
	private String notice; //通知
	private String description; //描述

	/**
	 * Set by setOwnerUserId and parseFromXML and read by getOwnerUserId1. toXML writes
	 * creatorUserId under the ownerUserId tag instead.
	 */
	private long ownerUserId;
	// 该群所有成员
	private List<GroupMember> members;
	// UserId
	private Map<String, GroupMember> userIdKeyMembersMap;
	// MarkId
	private Map<String, GroupMember> markIdKeyMemberMap;

	/**
	 * Set from the list size by setMembers only when the list is non-empty, or directly by
	 * setMembersCount. removeMember leaves it unchanged.
	 */
	private int membersCount;

	public String getMarkId() {
		return markId;
	}

	public void setMarkId(String markId) {
		this.markId = markId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public List<GroupMember> getMembers() {
		return members;
	}

	/**
	 * The list reference is kept as given, not copied. Existing maps are cleared and reused, so
	 * map references handed out earlier see the new contents. Members whose employee is null stay
	 * in the list but get no map entries, and when two members share a key the later one wins. A
	 * null or empty list leaves membersCount at its previous value.
	 */
	public void setMembers(List<GroupMember> members) {
		this.members = members;
		if (userIdKeyMembersMap != null) {
			userIdKeyMembersMap.clear();
		} else {
			userIdKeyMembersMap = new HashMap<String, GroupMember>();
		}
		if (markIdKeyMemberMap != null) {
			markIdKeyMemberMap.clear();
		} else {
			markIdKeyMemberMap = new HashMap<String, GroupMember>();
		}
		// 添加到map集合里
		if (members != null && members.size() > 0) {
			this.membersCount = members.size();
			for (GroupMember member : members) {
				EmployeesInfo employeesInfo = member.getEmployee();
				if (employeesInfo != null) {
					// Both keys are strings: the employee id through String.valueOf, and the
					// userMarkId, which EmployeesInfo builds from extNumber on first use.
					userIdKeyMembersMap.put(String.valueOf(employeesInfo.getId()), member);
					markIdKeyMemberMap.put(String.valueOf(employeesInfo.getUserMarkId()), member);
				}
			}
		}
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * 获取在线人数
	 * 
	 * @return
	 */
	public int getOnlineMemberCount() {
		int onlineCount = 0;
		if (members != null && members.size() > 0) {
			for (GroupMember member : members) {
				EmployeesInfo employeesInfo = member.getEmployee();
				// Uses the same test as EmployeesInfo.isOnLine, type equal to 0. Members with no
				// employee are not counted.
				if (employeesInfo != null && employeesInfo.getType() == EmployeesInfo.CHAT) {
					onlineCount++;
				}
			}
		}
		return onlineCount;
	}

	/**
	 * The id as a decimal string, e.g. id 42 gives "42".
	 */
	public String getGroupJID() {
		 return String.valueOf(id);
	}

	public long getCompanyId() {
		return companyId;
	}

	/**
	 * @param companyId
	 *            the companyId to set
	 */
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public long getCreatorUserId() {
		return creatorUserId;
	}

	/**
	 * @param creatorUserId
	 *            the creatorUserId to set
	 */
	public void setCreatorUserId(long creatorUserId) {
		this.creatorUserId = creatorUserId;
	}
	
	/**
	 * @return the ownerUserId
	 */
	public long getOwnerUserId1() {
		return ownerUserId;
	}

	/**
	 * @param ownerUserId
	 *            the ownerUserId to set
	 */
	public void setOwnerUserId(long ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the notice
	 */
	public String getNotice() {
		return notice;
	}

	/**
	 * @param notice
	 *            the notice to set
	 */
	public void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, GroupMember> getUserIdKeyMembersMap() {
		return userIdKeyMembersMap;
	}

	public Map<String, GroupMember> getMarkIdKeyMemberMap() {
		return markIdKeyMemberMap;
	}

	/**
	 * 判断群内是否有该markId的成员
	 * 
	 * @return
	 */
	public boolean containsUser(String userMarkId) {
		// False before setMembers has ever run, since the map is still null then.
		return !(markIdKeyMemberMap == null) && markIdKeyMemberMap.containsKey(userMarkId);
	}

	public int getMembersCount() {
		return membersCount;
	}

	/**
	 * @param membersCount
	 *            the membersCount to set
	 */
	public void setMembersCount(int membersCount) {
		this.membersCount = membersCount;
	}

	/**
	 * 转换成XML的格式的字符串，用于发送
	 * @return
	 */
	public String toXML() {
		// name is entity-escaped, while the three free texts go inside CDATA sections with
		// escapeCData applied. A null text is written as "null", because both escapers return null
		// and StringBuffer appends a null String as that word.
		StringBuffer sb = new StringBuffer();
		sb.append("<id>").append(id).append("</id>");
		sb.append("<name>").append(escapeText(name)).append("</name>");
		sb.append("<ownerUserId>").append(creatorUserId).append("</ownerUserId>");
		sb.append("<displayName><![CDATA[").append(escapeCData(displayName)).append("]]></displayName>");
		sb.append("<notice><![CDATA[").append(escapeCData(notice)).append("]]></notice>");
		sb.append("<description><![CDATA[").append(escapeCData(description)).append("]]></description>");

		return sb.toString();
	}

	private static String escapeText(String value) {
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String escapeCData(String value) {
		if (value == null)
			return null;
		// Splits any "]]>" across two CDATA sections. For example, "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which parses as the sections "a]]" and ">b" and so gives back
		// "a]]>b".
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	// 从XML解析
	public void parseFromXML(String res) {
		String idStr = StringUtil.getTagValue("id", res);
		id = StringUtil.stringToLong(idStr);
		name = StringUtil.getTagValue("name", res);

		String ownerUserIdStr = StringUtil.getTagValue("ownerUserId", res);
		ownerUserId = StringUtil.stringToLong(ownerUserIdStr);
		String tempStr;
		int index1, index2;

		// Takes the text after "![CDATA[" up to the last "]]", then joins sections split by
		// escapeCData back into "]]>".
		tempStr = StringUtil.getTagValue("displayName", res);
		index1 = tempStr.indexOf("![CDATA[");
		index2 = tempStr.lastIndexOf("]]");
		displayName = tempStr.substring(index1 + "![CDATA[".length(), index2).replace("]]]]><![CDATA[>", "]]>");

		// Unwrapped the same way as displayName, expecting a CDATA section inside the tag value
		// and rejoining any split "]]>".
		tempStr = StringUtil.getTagValue("notice", res);
		index1 = tempStr.indexOf("![CDATA[");
		index2 = tempStr.lastIndexOf("]]");
		notice = tempStr.substring(index1 + "![CDATA[".length(), index2).replace("]]]]><![CDATA[>", "]]>");
		
		tempStr = StringUtil.getTagValue("description", res);
		index1 = tempStr.indexOf("![CDATA[");
		index2 = tempStr.lastIndexOf("]]");
		description = tempStr.substring(index1 + "![CDATA[".length(), index2).replace("]]]]><![CDATA[>", "]]>");
	}

	/**
	 * 从目标对象中copy数据
	 */
	public void copy(Group otherGroup) {
		// Copies the ids, name, creation time and texts. type, markId, sort, owner, ownerUserId
		// and membersCount are not copied, though setMembers recomputes the count for a non-empty
		// list. Both groups then hold the same member list object.
		this.id = otherGroup.getId();
		this.companyId = otherGroup.getCompanyId();
		this.creatorUserId = otherGroup.getCreatorUserId();
		this.name = otherGroup.getName();
		this.createTime = otherGroup.getCreateTime();
		this.description = otherGroup.getDescription();
		this.displayName = otherGroup.getDisplayName();
		this.notice = otherGroup.getNotice();
		this.setMembers(otherGroup.getMembers());
	}

	/**
	 * 根据用户的markId，对群节点的成员进行删除操作
	 * @param markId
	 */
	public void removeMember(String markId) {
		// Removes only the first member whose userMarkId equals markId, together with its two map
		// entries, and leaves membersCount unchanged. Members without an employee are skipped.
		if(members == null || members.isEmpty()) return;
		int total = members.size();
		for(int i=0;i<total;i++) {
			GroupMember member = members.get(i);
			EmployeesInfo temp = member.getEmployee();
			if(temp!=null && temp.getUserMarkId().equals(markId)) {
				members.remove(i);
				markIdKeyMemberMap.remove(markId);
				userIdKeyMembersMap.remove(String.valueOf(temp.getId()));
				return;
			}
		}
	}
	
	/**
	 * 群内所有成员离线
	 */
	public void setAllMembersOutline() {
		// Calls setOutline on each member's employee, which sets type to 1 and leaves mode as it
		// was.
		if(members == null || members.isEmpty()) return;
		int total = members.size();
		for(int i=0;i<total;i++) {
			GroupMember member = members.get(i);
			EmployeesInfo temp = member.getEmployee();
			if(temp!=null) {
				temp.setOutline();
			}
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// Equal by id only; every other field is ignored.
		if(o == null || !(o instanceof Group))
			return false;
		Group temp = (Group)o;
		if(id == temp.id)
			return true;
		
		return false;
	}

	@Override
	public int compareTo(Group group) {
		// Orders by displayName, which must be non-null on both groups. A null argument compares
		// as equal.
		if(group != null) {
			return this.getDisplayName().compareTo(group.getDisplayName());
		}
		return 0;
	}
	
	/**
	 * 标明该组是属于系统建立好的根据部门划分的群组
	 * @return
	 */
	public boolean isSystemGroup() {
		// A type that StringUtil.isEmpty accepts is not a system group, while isNormalGroup treats
		// it as a normal group. Any other unrecognised type is neither.
		if(StringUtil.isEmpty(type))
			return false;
		return type.equals(TYPE_SYSTEM_GROUP);
	}
	
	/**
	 * 标明该组是属于用户自己新建的群组
	 * @return
	 */
	public boolean isNormalGroup() {
		if(StringUtil.isEmpty(type))
			return true;
		return type.equals(TYPE_NORMAL_GROUP);
	}
	
	/**
	 * 返回该组，对应显示的icon的资源id
	 * @return
	 */
	public int getIconDrawable() {
		// Any group that is not a system group, including one with an unrecognised type, gets the
		// join icon.
		if(isSystemGroup()) {
			return R.drawable.group_icon_default;
		}else{
			return R.drawable.group_icon_join;
		}
	}
	
	
	
}
