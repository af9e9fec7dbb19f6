/*
 * Carries a group command as a Smack IQ, together with an operation code, a success flag, the
 * group id and name, and the Group it concerns. getChildElementXML builds the payload as an x
 * element in the extension namespace wrapping a command element whose value is name. It asks the
 * attached GroupManager for the command body, so name and groupManager should be set before the
 * XML is built. The byte constants are operation codes for catalogs, and the TYPE_ strings are
 * command names.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.manager.GroupManager;

import org.jivesoftware.smack.packet.IQ;

public class GroupInfoIQ extends IQ {
	/**
	 * 扩展命名空间
	 */
	public static final String CATEGORY = "chatgroup";
	/**
	 * 扩展空间名称(session)
	 */
	public static final String xmlns ="\"http://grouptalk.im.chat.example\"";
	
	public static final byte ADD = 0;
	public static final byte DESTORY = 1;
	public static final byte MODEFY = 2;
	public static final byte LEAVE = 3;
	public static final byte KICKOUT = 4;
	
	/**
	 * 获取群组信息
	 */
	public static final String TYPE_INFO_GROUP = "info";
	/**
	 * 修改群组信息
	 */
	public static final String TYPE_INFO_UPDATE = "modify";
	/**
	 * 群成员变更通知
	 */
	public static final String TYPE_MEMBER_CHANGE = "create";
	/**
	 * 离开群组
	 */
	public static final String TYPE_LEAVE_GROUP = "leave";
	/**
	 * 查询群组名字和成员
	 */
	public static final String TYPE_QUERY_GROUP = "query";
	/**
	 * 删除群组
	 */
	public static final String TYPE_GROUP_DELETE = "destroy";
	/**
	 * 获取群组列表
	 */
	public static final String TYPE_GROUP_LIST = "list";
	/**
	 * 踢人
	 */
	public static final String TYPE_KICK = "kick";
	
	
	private GroupManager groupManager;
	private String name;//IQ标识
	/**
	 * 操作码
	 */
	private byte catalogs;
	/**
	 * 操作成功与否的标识
	 */
	private boolean isSucess = true;
	/**
	 * 群组ID,并同时服务于获取群成员操作
	 */
	private long groupId;
	
	private String groupName;
	
	private Group group;
	
	
	public GroupInfoIQ(){
		super();
		// 0 equals ADD, so a new packet starts with that operation code.
		this.catalogs = 0;
	}
	
	
	public String getGroupName() {
		return groupName;
	}


	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}


	public byte getCatalogs() {
		return catalogs;
	}


	public void setCatalogs(byte catalogs) {
		this.catalogs = catalogs;
	}


	public long getGroupId() {
		return groupId;
	}


	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}


	public boolean isSucess() {
		return isSucess;
	}


	public void setSucess(boolean isSucess) {
		this.isSucess = isSucess;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public Group getGroup() {
		return group;
	}


	public void setGroup(Group group) {
		this.group = group;
	}


	@Override
	public String getFrom() {
		return super.getFrom();
	}

	public GroupManager getGroupManager() {
		return groupManager;
	}

	public void setGroupManager(GroupManager groupManager) {
		this.groupManager = groupManager;
	}
	
	/**
	 * 为该IQ拼接满足解析对方要求的格式的数据
	 */
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();

		sb.append("<x xmlns=").append(xmlns).append(">");
		// A null name produces value="null".
		sb.append("<command value=\"" + name +"\">");
		
		StringBuffer parameterSB = new StringBuffer();
		// Without a GroupManager the command element is written empty.
		if(groupManager != null){
			parameterSB.append(groupManager.toNewXML(name));
		}
		
		String bodyStr = parameterSB.toString();
		sb.append(bodyStr);

		sb.append("</command>");
		sb.append("</x>");

		return sb.toString();
	}
}
