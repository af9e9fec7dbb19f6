/*
 * Keeps the client's group-chat state and connects a request/response group service with XMPP
 * multi-user chat rooms. Group and member operations build a "command" parameter map, send it
 * through Network.callService, and parse the JSON reply in a paired Req/Resp helper. Local state
 * lives in three parallel views (list, JID map, id map) that setGroups, addGroup, clear and the
 * notice handlers update together. joinRoom creates one MultiUserChat per group and attaches
 * message and presence listeners, all keyed by group JID so leaveRoom and leaveAllRooms can detach
 * them. Incoming GroupInfoIQ notices go to dealGroupNotice or dealGroupNotice2, which rewrite that
 * local state, while GroupMessageListener parses room messages, stores them in a per-group
 * database file and rebroadcasts them. setTalkEngine must be called before any method that reads
 * the engine field.
 */
package com.talrolia.ezgc.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.GroupInfoIQ;
import com.talrolia.ezgc.model.GroupMember;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.net.NetStatic;
import com.talrolia.ezgc.net.Network;
import com.talrolia.ezgc.service.SilkTalkService;
import com.talrolia.ezgc.ui.ChatActivity;
import com.talrolia.ezgc.ui.MainActivity;
import com.talrolia.ezgc.ui.content.ConversationContent;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.JSONUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCUser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatManager extends BaseManager {
    public static final String TAG = "GroupChatManager";

    /**
     * Room service domain used only by createNewReservedGroup; joinRoom and the notice senders
     * build room addresses with a different domain suffix.
     */
    public static final String ROOM_SERVICE = "conference.im.example";

    /**
     * Joined or joining rooms keyed by the group JID without its domain; created lazily by
     * joinAllRoomsAndAddMsgListeners or joinRoom, so it may be null until the first join.
     */
    private Map<String, MultiUserChat> chats;
    /**
     * Message listener attached to each room, under the same key as chats, so that it can be
     * passed back to removeMessageListener on leave.
     */
    private Map<String, PacketListener> listeners = new HashMap<String, PacketListener>();
    /**
     * Participant (presence) listener for each room, keyed like chats, kept for
     * removeParticipantListener on leave.
     */
    private Map<String, PacketListener> groupPresenceListeners = new HashMap<String, PacketListener>();
    /**
     * Last notification built by showNotification; each call replaces it.
     */
    private Notification notification;
    /**
     * Ordered group list; mGroupsMap and mGroupsIdMap index the same Group objects by JID and by
     * server id, and each mutator here updates all three together.
     */
    private List<Group> mGroupList = new ArrayList<Group>();

    private Map<String, Group> mGroupsMap = new HashMap<String, Group>();

    private Map<Long, Group> mGroupsIdMap = new HashMap<Long, Group>();

    /**
     * Injected through setTalkEngine; methods that read this field (createSysGroupList,
     * joinAllRoomsAndAddMsgListeners, addGroupAndJoin, the notice handlers) need it set first,
     * while others fetch TalkEngine.getInstance themselves.
     */
    private TalkEngine engine;

    private static GroupChatManager instance;

    /**
     * Selector values for getGroups: look up groups by user id or by company id.
     */
    public final static byte GET_GROUPS_BY_USERID = 0x10;
    public final static byte GET_GROUPS_BY_COMPANYID = 0x20;


	/**
	 * Plain holder for system groups; nothing in this class fills it, callers set and read it
	 * through the accessors below.
	 */
	private List<Group> mSystemList = new ArrayList<Group>();
    
    public List<Group> getmSystemList() {
		return mSystemList;
	}

	public void setmSystemList(List<Group> mSystemList) {
		this.mSystemList = mSystemList;
	}

	/**
	 * Lazily creates the single shared manager on first call; the context passed on later calls is
	 * ignored because the existing instance is returned.
	 */
	public static GroupChatManager getInstance(Context context) {
        if (instance == null) {
        	synchronized(GroupChatManager.class){
        		instance = new GroupChatManager(context);
        	}
        }
        return instance;
    }
    
    public void setTalkEngine(TalkEngine engine) {
        this.engine = engine;
    }

    private GroupChatManager(Context context) {
        super(context);
    }

    public List<Group> getGroupList() {
        return mGroupList;
    }

    /**
     * 获取 JID-Group 映射关系（全部的群组，包括系统群)
     */
    public Map<String, Group> getGroupMap() {
    	return mGroupsMap;
    }

    public void setGroups(List<Group> groups) {
    	// A null argument leaves all three collections untouched; otherwise they are emptied and
    	// rebuilt from the list, so a later group with the same JID or id overwrites an earlier
    	// one in the maps while both stay in mGroupList.
    	if (groups != null) {
    		//更新mGroupsMap
    		if (mGroupsMap.size() > 0) {
    			mGroupsMap.clear();
    		}

             if (mGroupList.size() > 0) {
                 mGroupList.clear();
             }

             if (mGroupsIdMap.size() > 0) {
                 mGroupsIdMap.clear();
             }

    		for (Group group : groups) {
    			mGroupsMap.put(group.getGroupJID(), group);
                mGroupsIdMap.put(group.getId(), group);
                mGroupList.add(group);
    		}
    	}
    }

    /**
     * Appends without checking for duplicates: adding a group already present leaves two list
     * entries while the maps keep only the newest object.
     */
    public void addGroup(Group group) {
    	if (group != null) {
            mGroupList.add(group);
            mGroupsMap.put(group.getGroupJID(), group);
            mGroupsIdMap.put(group.getId(), group);
        }
    }

    /**
     * 获取 IdGroup Map（除系统群外的 群组)
     */
    public Map<Long, Group> getIdGroupMap() {
        return mGroupsIdMap;
    }
    
    	/**
    	 * Only joins the XMPP room under the current user's mark id as nickname; callers add the
    	 * group to the local collections separately.
    	 */
    	public void addGroupAndJoin(Group group) throws XMPPException,Exception{
    		joinRoom(group, engine.getUser().getUserMarkId());
    	}
    	
    /**
     * Empties all three group views; joined rooms and their listeners are not touched, use
     * leaveAllRooms for that.
     */
    public void clear() {
    	if (CommonUtil.isNotEmpty(mGroupList)) {
    		mGroupList.clear();
    	}
    	if (CommonUtil.isNotEmpty(mGroupsIdMap)) {
    		mGroupsIdMap.clear();
    	}
    	if (CommonUtil.isNotEmpty(mGroupsMap)) {
    		mGroupsMap.clear();
    	}
    }

    /**
     * 创建当前登录用户的“系统群”列表
     * @return 返回“系统群”列表
     */
	public List<Group> createSysGroupList(){
		// Builds one system group per parent department of the current user, marked with type
		// TYPE_SYSTEM_GROUP and the current mark id; returns an empty list when there are no
		// parent departments.
		List<Group> result = new ArrayList<Group>();
		
		List<Long> depIds = engine.getCurrentUserParentDep();
		if (depIds == null || depIds.isEmpty()) {
			return result;
		}
		
		for (long depId : depIds) {
			Group temp = new Group();
			temp.setId(depId);
			temp.setMarkId(Constants.markId);//创建者id为当前登陆用户
			temp.setType("TYPE_SYSTEM_GROUP");
			
			List<EmployeesInfo> employees = engine.getCurrentUserDepartmentMap().get(depId);
			// Departments that cannot be found or have an empty name are skipped entirely; for ids
			// [5, 7] where department 7 has no name, only group 5 is returned.
			if(engine.getDepartmentById(depId)==null||!StringUtil.isNotEmpty((engine.getDepartmentById(depId).getName()))){
				continue;
			}
            String departmentName = (engine.getDepartmentById(depId).getName());
			// A department with no employees is still added, but without members, name or display
			// name, since those are set only inside this branch.
			if(employees != null && !employees.isEmpty()){
				List<GroupMember> groupMembers = new ArrayList<GroupMember>();
				for(EmployeesInfo emp : employees){
					GroupMember tempgroupMember = new GroupMember();
					tempgroupMember.setGroupId(depId);
					tempgroupMember.setRole("member");
					tempgroupMember.setEmployee(emp);
					groupMembers.add(tempgroupMember);
				}
				temp.setMembers(groupMembers);
                temp.setName(departmentName);
                temp.setDisplayName(departmentName);
                Log.v("tag","系统群名称:"+departmentName);
			}
			
			result.add(temp);
		}
		
		return result;
	}
	
	/**
	 * 删除自己创建的群组
	 * @param groupJID
	 * @return
	 * @throws Exception 
	 */
	public boolean deleteGroup(String groupJID, String reason) throws Exception {		
		// Returns false without any request when the JID is empty, the group is not in mGroupsMap,
		// there is no logged-in user, or the user is not the group's creator.
		boolean result = false;
		if (StringUtil.isEmpty(groupJID)) {
			return result;
		}
		
		TalkEngine engine = TalkEngine.getInstance(mContext);
		User user = engine.getUser();
		
		Group group = mGroupsMap.get(groupJID);
		// 删除群组，只有群主才有权限
		if (group != null && user != null) {
			if (group.getCreatorUserId() == user.getUserId()) {
				long groupId = group.getId();
				
			//---------------------------------------------------------------------
	        List<GroupMember> members = getGroupMembers(groupId);
	        for(GroupMember member : members) {
	        	EmployeesInfo temp = member.getEmployee();
	        	if (temp!= null) {
	        		if(temp.getType()==0){//普通的云用户
	        			// One destroy notice to the room address goes out for each member whose
	        			// employee type is 0; sendNoticeMsg itself does nothing if the group is
	        			// missing locally or XMPP is disconnected.
	        			sendNoticeMsg("destroy", groupJID+"@grouptalk.im.example", Constants.markId+"@im.example", groupJID);
	        		}
	              }
	            }
	        //----------------------------------------------------------------------
				
				result = deleteGroupFromServer(groupId);
				// The local conversation is removed whatever the server returned, after the server
				// call; an exception from the call skips this step.
				engine.deleteConversation(groupJID);
				
	    	}
		}
		
		return result;
	}
	
	/**
	 * 从服务器上删除群聊
	 * @param groupId
	 * @return
	 * @throws Exception 
	 */
	private boolean deleteGroupFromServer(long groupId) throws Exception {		
		// Sends IMdeleteChatGroup and reads the boolean "result" field of the reply; a malformed
		// reply throws JSONException to the caller.
		String res = deleteGroupReq(groupId);
		return deleteGroupResp(res);
	}
	
	private String deleteGroupReq(long groupId) throws Exception {		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMdeleteChatGroup");
		params.put("groupId", String.valueOf(groupId));
		return getNetwork().callService(params);
	}
	
	private boolean deleteGroupResp(String resp) throws Exception {
		JSONObject json = new JSONObject(resp);
		boolean result = json.getBoolean("result");
		return result;
	}
	
	/**
	 * 用户离开某个群
	 * @param groupJID
	 * @return
	 * @throws Exception 
	 */
	public boolean leaveGroup(String groupJID) throws Exception {
		
		// Returns false for an empty JID, an unknown group or no user; otherwise the result is the
		// server's answer to removing the user from the group.
		boolean result = false;
		if (StringUtil.isEmpty(groupJID)) {
			return result;
		}
		
		TalkEngine engine = TalkEngine.getInstance(mContext);
		User user = engine.getUser();
		
		Group group = mGroupsMap.get(groupJID);
		if (group != null && user != null) {
				long groupId = group.getId();
				
				//---------------------------------------------------------------------
		        List<GroupMember> members = getGroupMembers(groupId);
		        for(GroupMember member : members) {
		        	EmployeesInfo temp = member.getEmployee();
		        	if (temp!= null) {
		        		if(temp.getType()==0){//普通的云用户
		        			// A leave notice is sent to the room once per member whose employee
		        			// type is 0, before the membership change on the server.
		        			sendNoticeMsg("leave", groupJID+"@grouptalk.im.example", Constants.markId+"@im.example", groupJID);
		        		}
		        	}
				}
		        //----------------------------------------------------------------------

				
				GroupMember member = new GroupMember();
				// A minimal member carrying only the user's id is enough, because
				// saveGroupMembersReq reads only employee ids from the deleted list.
				EmployeesInfo employeesInfo = new EmployeesInfo();
				employeesInfo.setId(user.getUserId());
				member.setEmployee(employeesInfo);
				ArrayList<GroupMember> arrayList = new ArrayList<GroupMember>();
				arrayList.add(member);
				// An empty added list plus this single deleted member makes the request a pure
				// removal of the current user; the local group collections are not changed here.
				result = saveGroupMembers(groupId, new ArrayList<GroupMember>(), arrayList);
			}
		return result;
	}
	
	/**
	 * 获取群组成员列表
	 * @param groupId
	 * @return
	 * @throws Exception 
	 */
	public List<GroupMember> getGroupMembers(long groupId) throws Exception {
		// Fetches the member list for a server group id and converts it through the locally known
		// employees.
		String res = getGroupMembersReq(groupId);
		return getGroupMembersResp(res);
	}
	
	private String getGroupMembersReq(long groupId) throws Exception {		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMchatGroupMemberByGroup");
		params.put("groupId", String.valueOf(groupId));
		
		return getNetwork().callService(params);
	}
	
	private List<GroupMember> getGroupMembersResp(String resp) throws Exception {		
		// A reply that is not JSON or has no "list" array yields an empty list instead of an
		// exception.
		List<GroupMember> result = new ArrayList<GroupMember>();
		JSONArray list = null;
		try {
			JSONObject nj = new JSONObject(resp);
			list = nj.getJSONArray("list");
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		
		if (list == null || list.length() == 0) {
			return result;
		}
		
		TalkEngine engine = TalkEngine.getInstance(mContext);
		
		int size = list.length();
		for (int i = 0; i < size; i++) {
			GroupMember temp = new GroupMember();
			JSONObject json = list.getJSONObject(i);
			// Each row must carry id, userId, groupId, role and blocked as strings; org.json
			// getString throws on a missing key, which aborts the whole parse.
			temp.setId(StringUtil.stringToLong(json.getString("id")));
			
			long userId = StringUtil.stringToLong(json.getString("userId")); // 员工ID
			EmployeesInfo employee = engine.getEmployeeByUserId(userId);
			// Members whose userId is not a known local employee are dropped, so the result can be
			// shorter than the server list.
			if (employee != null) {
				temp.setEmployee(employee);
				temp.setGroupId(StringUtil.stringToLong(json.getString("groupId")));
				temp.setRole(json.getString("role"));
				temp.setBlocked(StringUtil.stringToBoolean(json.getString("blocked")));
				result.add(temp);
			}			
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param type
	 * @param groupJID 
	 * @param members 群成员
	 */
	public void sendMembersNotice(String type, String groupJID, List<GroupMember> members){
		if (members == null || members.isEmpty()) {
			return;
		}
		
		for(GroupMember member : members) {
			EmployeesInfo temp = member.getEmployee();    
			if (temp!= null) {
				if(temp.getType()==0){
				}
			}
		}	
		
	}
	
	/**
	 * 保存群成员信息，群主可以往群里动态加成员或删除群成员
	 * @param groupId
	 * @param addedMembers
	 * @param deletedMembers
	 * @return
	 * @throws Exception 
	 */
	public boolean saveGroupMembers(long groupId, List<GroupMember> addedMembers, List<GroupMember> deletedMembers) throws Exception {
		// Sends additions and removals in one IMsaveChatGroupMembers call and returns the server's
		// boolean "result".
		String res = saveGroupMembersReq(groupId, addedMembers, deletedMembers);
		return saveGroupMembersResp(res);
	}
	
	private String saveGroupMembersReq(long groupId, List<GroupMember> addedMembers, List<GroupMember> deletedMembers) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMsaveChatGroupMembers");
		params.put("groupId", String.valueOf(groupId));
		
		// The member list is always sent, even if empty; leaveGroup relies on that when it has
		// nothing to add.
		List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
		params.put("chatGroupMemberList", members);
		
		// 处理新加的成员
		if (addedMembers != null && !addedMembers.isEmpty()) {
			for (GroupMember temp : addedMembers) {
				EmployeesInfo employee = temp.getEmployee();
				if (employee != null) {
					Map<String, Object> tempParams = new HashMap<String, Object>();
					// New rows carry null id and blocked, and take groupId from each member rather
					// than from the groupId argument, so callers must set it on every added
					// member.
					tempParams.put("id", null);
					tempParams.put("groupId", String.valueOf(temp.getGroupId()));
					tempParams.put("userId", String.valueOf(employee.getId()));
					tempParams.put("role", String.valueOf(temp.getRole()));
					tempParams.put("blocked", null);
					members.add(tempParams);
				}
			}
		}
		
		// 处理删除的成员
		if (deletedMembers != null && !deletedMembers.isEmpty()) {
			// Removals are sent as user id strings under "ids"; the key is omitted entirely when
			// there is nothing to delete.
			List<String> deletedIds = new ArrayList<String>();
			for (GroupMember temp: deletedMembers) {
				EmployeesInfo employee = temp.getEmployee();
				if (employee != null) {
					deletedIds.add(String.valueOf(employee.getId()));
				}
			}
			params.put("ids", deletedIds);
		}
		
		return getNetwork().callService(params);
	}
	
	private boolean saveGroupMembersResp(String resp) throws Exception {		
		JSONObject json = new JSONObject(resp);
		boolean result = json.getBoolean("result");
		return result;
	}
	
	/**
	 * 获取群列表
	 * @param id
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	public List<Group> getGroups(long id, byte type) throws Exception {
		// Any type other than the two selectors sends a map with no command; the reply is still
		// parsed the same way.
		Map<String, Object> params = new HashMap<String, Object>();
		
		switch (type) {
			case GET_GROUPS_BY_USERID:	 
				params.put("command", "IMchatGroupByUser");
				params.put("userId", String.valueOf(id));
				break;
			case GET_GROUPS_BY_COMPANYID:  
				params.put("command", "IMchatGroupByCompany");
				params.put("companyId", String.valueOf(id));
				break;
			default:
				
		}
		
		String resp = getGroupsReq(params);
		return getGroupsResp(resp);
	}
	
	private String getGroupsReq(Map<String, Object> params) throws Exception{		
		Network conn = new Network();
		return conn.callService(params);
	}
	

	
	private List<Group> getGroupsResp(String resp) throws Exception {
		// A reply that cannot be parsed as an object with a "list" array returns an empty list.
		List<Group> result = new ArrayList<Group>();
		
		JSONArray json = null;
		try{
		JSONObject nj = new JSONObject(resp);
		 json = nj.getJSONArray("list");
		}catch(JSONException e){
			return result;
		}
		int size = json.length();
		
		for (int i = 0; i < size; i++) {
			JSONObject temp = json.getJSONObject(i);

			Group group = new Group();
			// Each list entry holds a member "count" and a nested "group" value, which is read as
			// a string and parsed again as its own JSON object.
			group.setMembersCount(JSONUtil.getValue(temp, "count", 0));
			
			JSONObject groupJson = new JSONObject(JSONUtil.getValue(temp, "group", ""));
			group.setId(JSONUtil.getValue(groupJson, "id", 0L));
			group.setCompanyId(JSONUtil.getValue(groupJson, "companyId", 0L));
			group.setName(JSONUtil.getValue(groupJson, "name", ""));
			group.setCreatorUserId(JSONUtil.getValue(groupJson, "creatorUserId", 0L));
			group.setOwnerUserId(JSONUtil.getValue(groupJson, "ownerUserId", 0L));
			group.setCreateTime(JSONUtil.getValue(groupJson, "createTime", ""));
			group.setDisplayName(JSONUtil.getValue(groupJson, "displayName", ""));
			String type =JSONUtil.getValue(groupJson, "type", "");
			// Groups whose type is absent or empty are treated as TYPE_NORMAL_GROUP.
			if(StringUtil.isEmpty(type)){
				type = "TYPE_NORMAL_GROUP";//默认普通群
			}
			group.setType(type);
			group.setNotice(JSONUtil.getValue(groupJson, "notice", ""));
			group.setDescription(JSONUtil.getValue(groupJson, "description", ""));
			
			
			result.add(group);
		}
		
		return result;
	}

	/**
	 * 保存群(如群名,群公开等)
	 * @param group
	 * @return 群ID
	 */
	public long saveGroup(Group group) throws Exception{
		// Returns the group id reported by the server, or 0 when the reply was null; mResult and
		// Constants.STATE are also updated as side effects.
		String res = saveGroupReq(group);
		return saveGroupRes(res);
	}

    /**
     * 请求数据
     * @param group
     * @return
     */
    private String saveGroupReq(Group group) throws Exception{
    	Map<String, Object> params = new HashMap<String, Object>();
     	
    	Map<String, Object> chatGroup  = new HashMap<String, Object>();
    	// id为0时，服务器端会创建
    	if (group.getId() > 0) {
    		// A new group is sent without an id so the server assigns one; an existing id above 0
    		// makes the call an update.
    		chatGroup.put("id", String.valueOf(group.getId()));
    	}
    	chatGroup.put("companyId", String.valueOf(group.getCompanyId()));
    	chatGroup.put("creatorUserId", String.valueOf(group.getCreatorUserId()));  		
    	chatGroup.put("ownerUserId", String.valueOf(group.getCreatorUserId()));  // ownerUserId：创建时，要使用创建者的userId
    	chatGroup.put("name", group.getName());
    	chatGroup.put("displayName", group.getDisplayName());
    	chatGroup.put("notice", group.getNotice());
    	chatGroup.put("description", group.getDescription());
    	chatGroup.put("createTime", group.getCreateTime());
    	
    	params.put("command", "IMsaveChatGroup");
        params.put("chatGroup", chatGroup);
        
        return getNetwork().callService(params);
    }

    /**
     * 解析返回数据
     * @param response
     * @return
     */
    private long saveGroupRes(String response) throws Exception{
    	// mResult starts false and turns true only for a non-zero groupId; Constants.STATE is set
    	// to 2004 for a null reply, 1 for a non-zero id and 1000 for zero.
    	long groupId = 0;
        mResult = false;
        if (response == null) {
            Constants.STATE = 2004;
        } 
        else {
            JSONObject nj = new JSONObject(response);

        	// The reply's "command" is copied into mRespCmd only when NetStatic.READ_STATE is 1.
        	if (NetStatic.READ_STATE == 1) {    	
	            String cmd = nj.getString("command");
	            mRespCmd = cmd;
        	}

            String groupid = nj.getString("groupId");
            // Long.parseLong throws NumberFormatException on a non-numeric groupId, and getString
            // throws if the key is missing.
            groupId = Long.parseLong(groupid);
            
            if (groupId != 0) {
                Constants.STATE = 1;
                mResult = true;
            }else{
            	Constants.STATE = 1000;
            }
        }
        return groupId;
    }
	
    /**
     * 加入所有群并添加消息、出席监听
     * @throws XMPPException
     * @throws Exception
     */
    public void joinAllRoomsAndAddMsgListeners() throws XMPPException, Exception
    {
        // The maps are recreated here if null so joinRoom can store chats and listeners without
        // its own checks for the listener maps.
        if (chats == null) {
            chats = new HashMap<String, MultiUserChat>();
        }

        if (listeners == null) {
            listeners = new HashMap<String, PacketListener>();
        }
        
        if (groupPresenceListeners == null){
        	groupPresenceListeners = new HashMap<String, PacketListener>();
        }
        Log.v("tag", "正在加入群");
        // The engine's join flag stays false while rooms are joined and is set true afterwards; an
        // exception other than XMPPException escapes the loop and leaves it false.
        engine.setJoinGroup(false); //接受群消息之前,设置不允许点击发送按钮
        int total = mGroupList.size();
        // Each group is joined in list order; an XMPPException for one group is logged and the
        // loop moves on to the next.
        for (int i = 0; i < total; i++) {
        	Group group = mGroupList.get(i);
            
            try {
                joinRoom(group, engine.getUser().getUserMarkId());
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
        
        engine.setJoinGroup(true);
        Log.v("tag", "加入群完毕");
    }
    
    
	/**
	 * Idempotent per group: a room already stored and joined returns at once, so repeated calls
	 * never add a second set of listeners.
	 */
	public void joinRoom(Group group, String nickName) throws XMPPException, Exception {
		Log.d(TAG, "join room:" + group.getGroupJID() + "with nickname:"+nickName);
		if (chats != null && chats.get(group.getGroupJID()) != null && chats.get(group.getGroupJID()).isJoined()) {
			return; // 已加入，监听已在
		}
		        
        // The room address is the group JID plus the group-talk domain; chats and the listener
        // maps use the bare group JID as key.
        MultiUserChat chat = new MultiUserChat(XMPPManager.getInstance().getConnection(), group.getGroupJID()+"@grouptalk.im.example");
        
        if(chats==null){
        	chats = new HashMap<String, MultiUserChat>();
        }
        // The chat is stored before join runs, so if join throws the entry stays unjoined and a
        // later call to joinRoom retries the join.
        chats.put(group.getGroupJID(), chat);  
        // 群的历史消息由聊天记录服务器取得，加入时不再重发
        DiscussionHistory history = new DiscussionHistory();
        history.setMaxStanzas(0);
        // Waits up to Smack's configured packet reply timeout for the join to be confirmed,
        // throwing XMPPException on failure.
        chat.join(nickName, null, history, SmackConfiguration.getPacketReplyTimeout());
        PacketListener messageListener = new GroupMessageListener();
        chat.addMessageListener(messageListener);
        listeners.put(group.getGroupJID(), messageListener);
        PacketListener presenceListener = new GroupPresenceListener();
        chat.addParticipantListener(presenceListener);
        groupPresenceListeners.put(group.getGroupJID(), presenceListener);
	}

    /**
     * Detaches both listeners and leaves each joined room, ignoring errors from leave, then clears
     * chats; the listener maps and group collections keep their entries.
     */
    public void leaveAllRooms() throws Exception {
    	Log.d(TAG, "leaveAllRooms");
        if (chats != null && chats.size() > 0) {
            Iterator<String> it = chats.keySet().iterator();
            while (it.hasNext()) {
            	String tempKey = it.next();
            	MultiUserChat chat = chats.get(tempKey);
                if (chat != null && chat.isJoined()) {
                    /* Remove listeners */
                    chat.removeMessageListener(listeners.get(tempKey));
                    chat.removeParticipantListener(groupPresenceListeners.get(tempKey));
                    /* Leaving the room */
                    try{
                    	chat.leave();
                    }catch(Exception e){
                    	e.printStackTrace();
                    }
                }
            }
            chats.clear();
        }
    }
    
    /**
     * Leaves one room and forgets it locally: the chat, its conversation and its entries in
     * mGroupList and mGroupsMap are removed, while mGroupsIdMap keeps its entry.
     */
    public void leaveRoom(String groupGID) throws Exception {
    	Log.d(TAG, "leaveAllRooms="+groupGID);
    	Group group = mGroupsMap.get(groupGID);
        MultiUserChat chat = chats.get(groupGID);
        if (chat != null && chat.isJoined()) {
            /* Remove listeners */
            chat.removeMessageListener(listeners.get(groupGID));
            chat.removeParticipantListener(groupPresenceListeners.get(groupGID));
        	/* Leaving the room */
        	try{
            	chat.leave();
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
        // Removal from chats happens even when the room was not joined, so a later joinRoom starts
        // from a fresh MultiUserChat.
        chats.remove(groupGID);
		engine.deleteConversation(groupGID);
		mGroupList.remove(group);
		mGroupsMap.remove(groupGID);
    }
    
    /**
     * 群聊内发送消息
     * @param groupJID
     * @param msg
     * @param from
     * @param to
     * @throws XMPPException
     */
	public void sendMsg(String groupJID, String msg, String from, String to) throws XMPPException
    {
		// Does nothing when the group has no stored chat; sending requires a prior joinRoom for
		// this JID.
		if (chats == null || chats.size() == 0 || !chats.containsKey(groupJID)) {
			return;
		}
        MultiUserChat temp = chats.get(groupJID);
        // The room's own address is the recipient; to is not used.
        Message message = temp.createMessage();
        message.setBody(msg);
        message.setFrom(from);
        temp.sendMessage(message);
    }
    
    /**
     * 群聊通知方法（如：锁定、销毁、踢人、加人等等)
     * @param type
     * @param to
     * @param from
     * @param groupJID
     * @throws XMPPException
     */
	public void sendNoticeMsg(String type, String to, String from,String groupJID) throws XMPPException 
	{

		// The notice carries the locally stored Group, so nothing is sent for a JID missing from
		// mGroupsMap; the IQ is also dropped silently when XMPP is disconnected.
		Group group = mGroupsMap.get(groupJID);
		if(group!=null){
			GroupInfoIQ groupInfoIQ = new GroupInfoIQ();
			GroupManager groupManager = new GroupManager();
			
			groupInfoIQ.setFrom(from);
			groupInfoIQ.setTo(to);
			groupInfoIQ.setType(IQ.Type.SET);
			groupInfoIQ.setName(type);
			groupManager.setGroup(group);
			groupInfoIQ.setGroupManager(groupManager);
			if (XMPPManager.isConnected()) {
				XMPPManager.getInstance().getConnection().sendPacket(groupInfoIQ);
	        }
		}
    }
	
	/**
	 * 通知其他人你创建了群
	 * @param type
	 * @param to
	 * @param from
	 * @param group
	 * @throws XMPPException
	 */
	public void sendNoticeCreateGroupMsg(String type, String to, String from, Group group) throws XMPPException{
		// Unlike sendNoticeMsg, the Group is passed in directly, so this works for a group not yet
		// in the local maps; a "query" type is sent as an IQ GET and every other type as SET.
		GroupInfoIQ groupInfoIQ = new GroupInfoIQ();
		GroupManager groupManager = new GroupManager();
		
		groupManager.setGroup(group);
		groupInfoIQ.setFrom(from);
		groupInfoIQ.setTo(to);
		if("query".equals(type)){
			groupInfoIQ.setType(IQ.Type.GET);
		}else{
			groupInfoIQ.setType(IQ.Type.SET);
		}
		
		groupInfoIQ.setName(type);
		groupInfoIQ.setGroupManager(groupManager);
		if (XMPPManager.isConnected()) {
			XMPPManager.getInstance().getConnection().sendPacket(groupInfoIQ);
        }
	}
	
	/**
	 * Sends a GET notice with an empty GroupManager, carrying no group, and only when connected.
	 */
	public void sendNoticeGetAllGroupListMsg(String type, String to, String from) throws XMPPException{
		GroupInfoIQ groupInfoIQ = new GroupInfoIQ();
		GroupManager groupManager = new GroupManager();
		
		groupInfoIQ.setFrom(from);
		groupInfoIQ.setTo(to);
		groupInfoIQ.setType(IQ.Type.GET);
		groupInfoIQ.setName(type);
		groupInfoIQ.setGroupManager(groupManager);
		if (XMPPManager.isConnected()) {
			XMPPManager.getInstance().getConnection().sendPacket(groupInfoIQ);
        }
	}
	
    /**
     * Returns the online count cached on the local Group, or 0 for an unknown JID; no XMPP query
     * is made.
     */
    public int getOnLineNum(String groupJID) throws XMPPException
    {
    	int result = 0;
    	
    	if (mGroupsMap == null || !mGroupsMap.containsKey(groupJID)) {
    		return result;
    	}
    	
    	Group group = mGroupsMap.get(groupJID);
    	result = group.getOnlineMemberCount();

        return result;
    }

    /**
     * Returns the room's current occupants only while joined; returns null for an unknown or
     * unjoined room.
     */
    public Iterator<String> getOnLineUsers(String groupGID) throws XMPPException
    {
        if (chats != null && chats.containsKey(groupGID)) {
            MultiUserChat chat = chats.get(groupGID);
            if (chat.isJoined()) {
                return chat.getOccupants();
            }
        }
        return null;
    }
    
    /**
     * Expects config keys groupName, owners (a string list) and groupDesc; the room address is
     * groupName at ROOM_SERVICE.
     */
    public void createNewReservedGroup(Map<String, Object> config) throws XMPPException
    {String groupName = (String) config.get("groupName");
    	List<String> owners = (ArrayList<String>) config.get("owners");
    	String groupDesc = (String) config.get("groupDesc");
    	String groupID = groupName + "@" + ROOM_SERVICE;
    	
        MultiUserChat muc = new MultiUserChat(XMPPManager.getInstance().getConnection(), groupID);
        muc.create("demo0001");
        Form form = muc.getConfigurationForm();
        Form submitForm = form.createAnswerForm();
        
        // Start from the server's default answers for every visible field, then override owners,
        // description and persistence; hidden fields are left out of the answer form.
        for (Iterator<FormField> fields = form.getFields(); fields.hasNext();) {
        	FormField field = fields.next();
            if (!FormField.TYPE_HIDDEN.equals(field.getType()) && 
            		field.getVariable() != null) {
            	submitForm.setDefaultAnswer(field.getVariable());
            }
        }
        
        submitForm.setAnswer("muc#roomconfig_roomowners", owners);
        submitForm.setAnswer("muc#roomconfig_roomdesc", groupDesc);
        submitForm.setAnswer("muc#roomconfig_persistentroom", true);
        
        muc.sendConfigurationForm(submitForm);
    }
    
    /**
     * 通过群的GroupJID来获取该Group对应的数据库服务器中的ID值
     * @param groupJID
     * @return 服务器端ID
     */
    public long getGroupIdByGroupJID(String groupJID) {
    	// Returns -1 when the JID is empty or not in mGroupsMap.
    	long result = -1;
    	if (StringUtil.isNotEmpty(groupJID) && mGroupsMap.containsKey(groupJID)) {
    		Group group = mGroupsMap.get(groupJID);
    		if (group != null) {
    			result = group.getId();
    		}
    	}
		
		return result;
	}

      public void dealGroupNotice2(GroupInfoIQ notice){
          String type = notice.getName();
          // The group id comes from the local part of the sender: "42@host" gives 42; a sender
          // with no "@" leaves id 0, and a non-numeric part throws NumberFormatException.
          long id=0;
          if(notice.getFrom()!=null){
              int index = notice.getFrom().indexOf("@");
              if(index!=-1)
              id = Long.parseLong(notice.getFrom().substring(0,index));
          }

          Group newGroup = null;
          Group group = null; //需要利用到群的信息
          
          group = notice.getGroup();
          byte catalogs = notice.getCatalogs();

          // In this handler groups are keyed in mGroupsMap by their numeric id as a string, so the
          // id doubles as the group JID.
          if("create".equals(type)){//创建群
            // 然后加入这个群
            group.setId(id);
              if(!mGroupsMap.containsKey(id+"")){
                   newGroup = group;
                  try {
                      addGroupAndJoin(newGroup);
                  } catch (XMPPException e) {
                      e.printStackTrace();
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
              // The group is appended and indexed whether or not it was already known.
              mGroupList.add(group);
              mGroupsIdMap.put(id,group);
              mGroupsMap.put(id+"",group);
          }else if("info".equals(type)){//添加群成员//修改群信息
              // Catalogs 0, 2 and 3 go to addOrModifyGroup, which also rewrites the notice's
              // catalogs to 0 (added) or 2 (modified); 1 and 4 both drop the group and its
              // messages locally.
              if(catalogs==0||catalogs==2||catalogs==3){
                  addOrModifyGroup(group, id,notice,newGroup); //包括修改群名称和添加群成员
              }else if(1==catalogs){//删除群成员
                  // The display name is copied into the notice before the group is removed, so the
                  // caller can still show it; this needs the id to be present in mGroupsIdMap.
                  notice.setGroupName(mGroupsIdMap.get(id).getDisplayName());
                  TalkEngine.getInstance(mContext).getDB().deleteAllMessages(id+".db");
                  TalkEngine.getInstance(mContext).deleteConversation(id+"");
                  mGroupsIdMap.remove(id);
                  mGroupsMap.remove(id+"");
                 for(Group gp:mGroupList){
                      if(gp.getId()==id){
                          // Breaking right after the removal keeps the for-each iterator from
                          // advancing over the modified list.
                          mGroupList.remove(gp);
                          break;
                      }
                  }
                  notice.setGroup(group);

                  return;
              }else if(4 ==catalogs ){//解散群
                 notice.setGroupName(mGroupsIdMap.get(id).getDisplayName());
                 TalkEngine.getInstance(mContext).getDB().deleteAllMessages(id+".db");
                 TalkEngine.getInstance(mContext).deleteConversation(id+"");
                 mGroupsIdMap.remove(id);
                 mGroupsMap.remove(id+"");
                 for(Group gp:mGroupList){
                     if(gp.getId()==id){
                         mGroupList.remove(gp);
                         break;
                     }
                 }
                 notice.setGroup(group);

                 return;
              }
          }else if("list".equals(type)){//同步群列表信息
              // Fills in creatorUserId for every local group by matching the group owner's mark id
              // against all known employees.
              Map<Long,EmployeesInfo> map = engine.getUserIdKeyEmpoyeesMap();
              for(Group gb:mGroupList){
                  for(Map.Entry<Long,EmployeesInfo> entry : map.entrySet()){
                      if(entry.getValue().getUserMarkId().equals(gb.getOwner())){
                          gb.setCreatorUserId(entry.getValue().getId());
                      }
                  }
              }
          }else if("leave".equals(type)){//离开群
              // Leaving removes the group's message database, conversation and all three local
              // entries, like catalogs 1 and 4 without the display-name copy.
              TalkEngine.getInstance(mContext).getDB().deleteAllMessages(id+".db");
              TalkEngine.getInstance(mContext).deleteConversation(id+"");
              mGroupsIdMap.remove(id);
              mGroupsMap.remove(id+"");
              for(Group gp:mGroupList){
                  if(gp.getId()==id){
                      mGroupList.remove(gp);
                      break;
                  }
              }
              notice.setGroup(group);

              return;
          }else if("query".equals(type)){//查询群

              //更新群信息：在本机群信息中查找该群，找到后移除，再把新的信息添加进群列表
              Log.v("tag","查询群");
              // count ends at the matched group's index, or at the list size when none matches, so
              // the refreshed group takes the old position or is appended; for [A(1), B(2), C(3)]
              // and id 2, B is replaced at index 1.
              int count = 0;
              for(Group gp:mGroupList){//查找本机中的信息，这里主要是为了拿到群主信息，群成员最好是以服务端的数据为准
                  if(gp.getId()==id){
                      // Owner and creator are kept from the local copy because the incoming
                      // notice's group is used for everything else.
                      group.setOwner(gp.getOwner());
                      group.setCreatorUserId(gp.getCreatorUserId());
                      mGroupList.remove(gp);
                      break;
                  }
                  count+=1;
              }
              mGroupsIdMap.remove(id);
              mGroupsMap.remove(id+"");
              group.setId(id);
              mGroupsIdMap.put(id,group);
              mGroupsMap.put(id+"",group);
              mGroupList.add(count,group);
          }
          // Cases that did not return hand the possibly updated group back on the notice for the
          // caller.
          notice.setGroup(group);
      }

    private void addOrModifyGroup(Group group, long id,GroupInfoIQ noice, Group newGroup) {


        // An unknown id is treated as a newly added group, a known id as an update to that group.
        if(!mGroupsIdMap.containsKey(id)){//添加群
            Log.v("tag", "添加群");
            group.setId(id);
            if(!mGroupsMap.containsKey(id+"")){
                newGroup = group;
                try {
                    addGroupAndJoin(newGroup);
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            List<GroupMember> memers = group.getMembers();
            // The first member with role "owner" decides creatorUserId, taken from the employee
            // whose mark id matches that member's mark; no owner leaves it unchanged.
            for(GroupMember memer : memers ){
                if("owner".equals(memer.getRole())){
                    Map<Long,EmployeesInfo> map = engine.getUserIdKeyEmpoyeesMap();
                    for(Map.Entry<Long,EmployeesInfo> entry : map.entrySet()){
                        if(entry.getValue().getUserMarkId().equals(memer.getUserMark())){
                            group.setCreatorUserId(entry.getValue().getId());
                            break;
                        }
                    }
                    break;
                }
            }
            // The notice's catalogs is rewritten to 0 for an added group so the caller can tell
            // which case ran.
            noice.setCatalogs((byte)0);
            mGroupList.add(group);
            mGroupsMap.put(id+"",group);
            mGroupsIdMap.put(id,group);
        }else{//修改群信息
            Log.v("tag","修改群");
            // Both map entries are dropped before the new group replaces the old one, so the list
            // search below finds the old object by id.
            mGroupsIdMap.remove(id);
            mGroupsMap.remove(id+"");
            int index = 0;
            for(Group gp:mGroupList){
                if(gp.getId()==id){
                    group.setCreatorUserId(gp.getCreatorUserId());
                    mGroupList.remove(gp);
                    break;
                }
                // index ends at the old group's position, or the list size if absent, so the
                // update keeps the group's place in mGroupList.
                index++;
            }
            noice.setCatalogs((byte)2);
            group.setId(id);
            // The JID entry was just removed above, so this check is always true here and
            // addGroupAndJoin always runs; joinRoom returns early if the room is already joined.
            if(!mGroupsMap.containsKey(id+"")){
                newGroup = group;
                try {
                    addGroupAndJoin(newGroup);
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mGroupsIdMap.put(id,group);
            mGroupsMap.put(id+"",group);
            mGroupList.add(index,group);
        }
    }





    /**
     * 处理群通知，接到群通知后，将会在界面上展示相应的信息
     * @param notice
     */
	public void dealGroupNotice(GroupInfoIQ notice) {
		// A notice's group is either new, joined and added, or merged into the existing local
		// object with copy, so later steps always work on the stored instance.
		String type = notice.getName();
		Group noticeGroup = notice.getGroup();
		String groupJID = noticeGroup.getGroupJID();
		String from = notice.getFrom();
		
		//对应mGroupsMap中已存在或不存在两种情况
		Group group;
		if (!mGroupsMap.containsKey(groupJID)) {
			group = noticeGroup;
			
			// 然后加入该群
            try {
                addGroupAndJoin(group);
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            addGroup(group);
        } else {
        	// 从mGroupsMap中获得group对象，并复制group对象的基本信息
        	group = mGroupsMap.get(groupJID);
        	
        	group.copy(noticeGroup);
		}

		TalkEngine engine = getTalkEngine();
        // For create, the member list is fetched from the server when the group has a positive id;
        // a failure is logged and leaves members unchanged.
        if (type.equals("create")) {
        	long groupId = group.getId();
        	if (groupId > 0) {
        		try {
					List<GroupMember> members = getGroupMembers(groupId);
					group.setMembers(members);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}       
        } else if (type.equals("modify")) {       	        	
        } else if (type.equals("kick") || type.equals("destroy")) {
            // Being kicked or the group being destroyed leaves the room and clears its message
            // database, but only when the JID forms a bare file name.
            try {
    			leaveRoom(groupJID);
    			if (isPlainFileName(groupJID+".db")) {
    				engine.getDB().deleteAllMessages(groupJID+".db");
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        } else if (type.equals("leave")) {//离开群
        	try {
        		String markId = engine.getUser().getUserMarkId();
        		// The sender's local part is compared with the user's own mark id: a match means
        		// this user left, otherwise another member is removed from the stored group.
        		String userMarkId = StringUtils.parseName(from);
        		if (userMarkId.equals(markId)) {//自己离开群    删除数据库记录    	
        			leaveRoom(groupJID);
        			if (isPlainFileName(groupJID+".db")) {
        				engine.getDB().deleteAllMessages(groupJID+".db");
        			}
        		} else {//其他群成员离开群
        			group.removeMember(userMarkId);
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	private TalkEngine getTalkEngine() {
		return TalkEngine.getInstance(mContext);
	}

	/**
	 * Accepts only a bare, non-empty file name: "12.db" passes, while "../12.db" fails because
	 * File.getName returns "12.db", and names containing backslashes or equal to "." or ".." are
	 * refused.
	 */
	private static boolean isPlainFileName(String name) {
		return StringUtil.isNotEmpty(name) && name.indexOf('\\') < 0
				&& name.equals(new File(name).getName())
				&& !".".equals(name) && !"..".equals(name);
	}

    /**
     * Builds and posts the notification on a new background thread; the fixed
     * GROUP_MESSAGE_NOTIFICATION id makes each new group notification replace the previous one.
     */
    public void showNotification(final int icon, final String tickerText, final String title, final String content) {
        new Thread() {
            @Override
            public void run() {
                notification = new Notification(icon, tickerText, System.currentTimeMillis());
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("notification", 1);
                // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the
                // same request code instead of creating another.
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, Constants.MESSAGE_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(mContext, title, content, contentIntent);
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
                notification.vibrate = new long[]{100, 100};
                TalkEngine.getInstance(mContext).getNM().notify(Constants.GROUP_MESSAGE_NOTIFICATION, notification);
            }
        }
        .start();
    }
    
    
    /**
     * 群成员出席监听：通知群聊、群成员界面（自己被移出群时群聊界面提示并关闭）
     */
    private class GroupPresenceListener implements PacketListener {

        /**
         * Turns each room presence into a GROUP_PRESENCE broadcast carrying the presence type
         * ordinal, whether it concerns this user and the kick or leave reason.
         */
        @Override
        public void processPacket(Packet packet) {
            Presence presence = (Presence) packet;
            MUCUser user = (MUCUser) presence.getExtension("x", "http://jabber.org/protocol/muc#user");
            Intent intent = new Intent("com.talrolia.silktalk.GROUP_PRESENCE");
            intent.putExtra("type", presence.getType().ordinal());
            // The resource of a room presence is the occupant's nickname, and joinRoom uses the
            // user's mark id as nickname, so comparing it with Constants.markId detects the user's
            // own presence.
            intent.putExtra("isSelf", Constants.markId.equals(StringUtils.parseResource(presence.getFrom())));
            // The MUC user extension or its item may be missing; both cases send an empty reason.
            String reason = user == null || user.getItem() == null ? null : user.getItem().getReason();
            intent.putExtra("reason", reason == null ? "" : reason);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 群聊中消息监听
     */
    private class GroupMessageListener implements PacketListener  {
    	
    	/**
    	 * Resolved once when the listener is created in joinRoom, and reused for every
    	 * notification from that room.
    	 */
    	String newmsg = mContext.getString(R.string.notification_group_new_message);

        @Override
        public void processPacket(Packet packet) {
        	Log.v("tag","群消息接收");
        	TalkEngine engine = TalkEngine.getInstance(mContext);
        	Message msg = (Message) packet;

            String from = msg.getFrom();
            String to = msg.getTo();   
            // The room JID is the sender's local part, matching the keys of chats and mGroupsMap.
            String roomJID = from.substring(0, from.indexOf("@"));
            String nickName = engine.getEmpTrueNameById(StringUtils.parseResource(from));
            // Messages whose resource is the user's own mark id are this client's own echoes and
            // are ignored.
            if(StringUtils.parseResource(from).equals(engine.getUser().getUserMarkId()))
                return;
            String groupName = "";
            Group group = mGroupsMap.get(roomJID);
            if (group != null) {
            	groupName = group.getDisplayName();
            }

            boolean isSysMsg=false;//空天云后台消息在这里暂时设为false
            
			// Only senders that resolve to an employee name are processed; an empty name skips
			// storing, broadcasting and notifying altogether.
			if (!StringUtil.isEmpty(nickName)) {//对于服务器端发送过来的消息nickName为空
				
				TalkEngine.getInstance(mContext).playerMessage();
				
                String userMark = StringUtils.parseResource(from);
                    
                    String body = msg.getBody();
                    List<com.talrolia.ezgc.model.Message> msgs = new ArrayList<com.talrolia.ezgc.model.Message>();
                    String pureGroupJID = roomJID;
                    if (StringUtil.isNotEmpty(body)) {
                    	byte msgType;
                    	
                        // Bodies with an image tag are split by removePTag into fragments, and
                        // each fragment becomes its own message: type 9 with a picture URL for
                        // images, type 4 with the inner span text or the raw fragment otherwise.
                        if (body.indexOf("<img ") >= 0) {        
                        	
                        	List<String> msgStrs = SilkTalkService.removePTag(body);
                        	for (String temp : msgStrs) {
                        		com.talrolia.ezgc.model.Message m ;
                        		if (temp.indexOf("<img ") >= 0) {
									msgType = 9;
									m = new com.talrolia.ezgc.model.Message(engine.getEmpTrueNameById(userMark),to,msgType,temp);
									String tempUrl = getImgUrl(temp);   
		                               m.setPictureURL(tempUrl);
								} else if (temp.indexOf("<span>") >= 0 && temp.indexOf("</span>") >= 0) {
									msgType = 4;
									String tempLast = temp.substring(temp.indexOf("<span>")+"<span>".length(),temp.indexOf("</span>"));
									m = new com.talrolia.ezgc.model.Message(engine.getEmpTrueNameById(userMark),to,msgType,tempLast);
								} else {
									msgType = 4;	
									m = new com.talrolia.ezgc.model.Message(engine.getEmpTrueNameById(userMark),to,msgType,temp);	
								}
                        		msgs.add(m);
                        		engine.openOrCreateConversation(pureGroupJID, m, 34, false);
                        	}                                               
                     
                        } else if (body.indexOf("<sound>") >= 0 && body.indexOf("</sound>") >= 0) {
                    		// Voice bodies keep their sound tags through dealMediaMsgBody so
                    		// getSoundUrl can then pull out the URL between them.
                    		msgType = 11;
							body = dealMediaMsgBody(body, "<sound>", "</sound>");
							
							com.talrolia.ezgc.model.Message m = new com.talrolia.ezgc.model.Message(engine.getEmpTrueNameById(userMark),to,msgType,body);
							String tempUrl = getSoundUrl(body);
							m.setSoundURL(tempUrl);

							msgs.add(m);
							engine.openOrCreateConversation(pureGroupJID, m, 34, false);
                        
                        } else {                                                                                                               
                        	// Entities are decoded first so dealTxtMsgBody can find literal p and
                        	// span tags in bodies that arrived escaped.
                        	body = dealSpecalMarks(body);
							body = dealTxtMsgBody(body);
							msgType = 4;						
							com.talrolia.ezgc.model.Message m = new com.talrolia.ezgc.model.Message(nickName,to,msgType,body);
							msgs.add(m);
							engine.openOrCreateConversation(pureGroupJID, m, 34, false);							
                        }							
                    }
                    
                    // 将收到的消息写入该群的数据库
        			DBUtils dbUtil = engine.getDB();
                    SQLiteDatabase db = null;
                    String dbName = pureGroupJID+".db";
                    // Messages are written only when the SD card is present and the room JID gives
                    // a bare file name; otherwise they are only broadcast.
                    if (dbUtil.isSDCardExist() && isPlainFileName(dbName)) {
				    	try {
        					db = DBUtils.openOrCreateSDDatabase(dbName);
    						dbUtil.insertMessages(db, msgs);

    					} catch (SQLiteDiskIOException e) {
    						// The disk-full toast is posted to the main looper because this
    						// listener runs off the UI thread and a toast needs a looper.
    						new Handler(Looper.getMainLooper()).post(new Runnable() {
    							@Override
    							public void run() {
    								Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
    							}
    						});
    					} finally{
						  if (db != null) {
							  db.close();
						  }
						  }
				    }
	               
                    Intent intent = new Intent();
                    intent.setAction("com.talrolia.silktalk.GROUPMESSAGE");
                    intent.putExtra("roomJID",roomJID);
                    intent.putExtra("groupName",groupName);
                    intent.putExtra("from",msg.getFrom());
                    intent.putExtra("to",msg.getTo());
                    intent.putExtra("body", msg.getBody());
                    
                    intent.putExtra("isSysMsg", isSysMsg);//针对是否为系统消息分别提醒
                    // An ordered broadcast lets receivers handle the message in priority order;
                    // the raw body is sent, not the parsed text.
                    mContext.sendOrderedBroadcast(intent, null);
                    // The notification is suppressed while the conversation list is showing, or
                    // while the chat screen is open on this same room.
                    if(!Constants.activityName.equals(ConversationContent.TAG)){
                    		if(!(Constants.activityName.equals(ChatActivity.TAG)&&roomJID.equals(engine.getCrruntChater()))){
                    			showNotification(R.drawable.ic_notice_launcher, groupName+":"+newmsg, groupName, newmsg);
                    		}
                    }     
			}
        }
        
 		/**
 		 * Joins the span text of every p block with newlines:
 		 * "<p><span>hi</span></p><p><span>yo</span></p>" gives "hi\nyo"; a body without p tags is
 		 * returned unchanged, and a p block without span adds only a newline.
 		 */
 		private String dealTxtMsgBody(String body) {
			if (StringUtil.isEmpty(body)) {
				return "";			
			} else {
				int pIndex = body.indexOf("<p>");
				int p2Index = body.indexOf("</p>", pIndex);
				
				if (pIndex < 0) {
					return body;
				} else {
					StringBuffer sb = new StringBuffer(body.length());
					while (pIndex >= 0 && p2Index >= 0) {
						String tempStr = body.substring(pIndex + "<p>".length(), p2Index);
						
						int spanIndex = tempStr.indexOf("<span>");
						int span2Index = tempStr.indexOf("</span>");
						if (spanIndex >= 0 && span2Index >= 0 ) {
							sb.append(tempStr.substring(spanIndex+"<span>".length(), span2Index));	
						}
						pIndex = body.indexOf("<p>", p2Index);
						if (pIndex < 0) {
							break;
						}
						p2Index = body.indexOf("</p>", pIndex);
						sb.append("\n");
					}
					return sb.toString();
				}				
			}
		}
 		
 		private String dealSpecalMarks(String body) {
			if (StringUtil.isEmpty(body)) {
				return "";			
			} else {
				// "&amp;" is replaced last; replacing it first would turn "&amp;lt;" into "&lt;"
				// after the "&lt;" pass had already run, leaving it undecoded.
				return body.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;lt;", "<").replace("&amp;gt;", ">").replace("&amp;", "&");
			}
		}
 		
        /**
         * Like dealTxtMsgBody but keeps the start and end markers: "<p><sound>a.amr</sound></p>"
         * with the sound tags gives "<sound>a.amr</sound>".
         */
        public String dealMediaMsgBody(String body, String start, String end) {
			if (StringUtil.isEmpty(body)) {
				return "";			
			} else {
				int pIndex = body.indexOf("<p>");
				int p2Index = body.indexOf("</p>", pIndex);
				
				if (pIndex < 0) {
					return body;
				} else {
					StringBuffer sb = new StringBuffer(body.length());
					while (pIndex >= 0 && p2Index >= 0) {
						String tempStr = body.substring(pIndex + "<p>".length(), p2Index);
						
						int spanIndex = tempStr.indexOf(start);
						int span2Index = tempStr.indexOf(end);
						if (spanIndex >= 0 && span2Index >= 0 ) {
							sb.append(tempStr.substring(spanIndex, span2Index + end.length()));	
						}
						pIndex = body.indexOf("<p>", p2Index);
						if (pIndex < 0) {
							break;
						}
						p2Index = body.indexOf("</p>", pIndex);
						sb.append("\n");
					}
					return sb.toString();
				}				
			}
		}
		/**
		 * 获取img标签中的url，如：<img source="url" />，返回url字符串。
		 * @param urlStr
		 * @return
		 */
		private String getImgUrl(String urlStr) {
			// When a double quote occurs after index 0 it is the delimiter, otherwise a single
			// quote; for "<img source=\"a.png\" />" begIndex is 12, endIndex 18 and the result is
			// "a.png".
			String url = "";
			if (StringUtil.isEmpty(urlStr)) {
				return url;
			} else {
				int index1 = urlStr.indexOf("'");
				int index2 = urlStr.indexOf("\"");
				if (index1 < 0 && index2 < 0) {
					return url;
				} else {
					String lineStr = "";
					if (index1 > 0) {
						lineStr = "'";
					} 
					if (index2 > 0) {
						lineStr = "\"";
					}		
													
					int leftIndex = urlStr.indexOf("<img ");
					int sourceIndex = urlStr.indexOf("source", leftIndex+"<img ".length());
					
					int begIndex = urlStr.indexOf(lineStr, sourceIndex+"source".length());
					int endIndex = urlStr.indexOf(lineStr, begIndex+lineStr.length());
					// An unclosed quote after source returns null, while a string with no quotes
					// at all returns an empty string.
					if (begIndex >= 0 && endIndex >= 0) {
						return urlStr.substring(begIndex+lineStr.length(), endIndex).trim();
					} else {
						return null;
					}
				}
			}
		}
		
		/**
		 * Returns the trimmed text between the first sound tags, or null when either tag is
		 * missing or the input is empty.
		 */
		private String getSoundUrl(String urlStr) {
			String url = null;
			if (StringUtil.isEmpty(urlStr)) {
				return url;
			} else {
					int begIndex = urlStr.indexOf("<sound>");
					int endIndex = urlStr.indexOf("</sound>", begIndex+"<sound>".length());
					if (begIndex >= 0 && endIndex >= 0) {
						return urlStr.substring(begIndex+"<sound>".length(), endIndex).trim();
					}
					return url;
				
			}
		}
		
    }
}
