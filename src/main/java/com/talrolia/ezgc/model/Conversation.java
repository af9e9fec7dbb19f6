/*
 * Represents one chat conversation with an employee, a group or a client, holding its loaded
 * messages and the latest message used for the recent list. Each typed constructor sets the
 * matching party, derives the id from it and fixes the type code. getLastMessage reads the newest
 * message from the conversation's record database once and caches it; the other last-message
 * getters call it first and fall back to the current time, an empty string or today's date when
 * there is none. The cached last message is separate from the in-memory messages list, so changing
 * one does not update the other.
 */
package com.talrolia.ezgc.model;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话：群组，员工，客户
 */
public class Conversation {
	private EmployeesInfo employee;
	private ClientInfo client;
    private Group group;
    private String id;//GroupJID，MarkId，client.getId()
    /**
     * Set by the constructors as 33, 34 or 35; the no-argument constructor leaves it at 0.
     */
    private int type;//员工=33;群组=34;客户=35
    /**
     * Starts as an empty list; setMessages swaps in the caller's list, so clearMessages or
     * addMessagesAtHead then change that caller's list.
     */
    private List<Message> messages = new ArrayList<Message>();
    private String lastMessageText;
    private int index;
    private Message lastMessage;
    /**
     * Boxed Long that getLastMillisecond overwrites on every call, so it only holds a value after
     * that getter has run.
     */
    private Long lastMillisecond;//最新消息毫秒数
    
    public Conversation() {
    }
    public Conversation(EmployeesInfo employee) {
    	this.employee = employee;
    	this.id = employee.getUserMarkId();
    	type = 33;
	}
    public Conversation(Group group){
        this.group = group;
        this.id = group.getGroupJID();
        type = 34;
    }
    public Conversation(ClientInfo client){
        setClient(client);
        // Converts the client id to text so all three conversation kinds share a String id.
        id = String.valueOf(client.getId());
        type = 35;
    }
    
    public void clearMessages(){
        Log.v("tag", "clearMessages");
    	messages.clear();
    }

    public List<Message> getMessages() {
		return messages;
	}
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
	public void addMessagesAtHead(List<Message> messages){
    	// Inserts the batch at index 0 keeping its own order, so earlier messages go in front of
    	// those already loaded.
    	this.messages.addAll(0, messages);
    }
    public int getMessagesSize(){
    	return messages.size();
    }
	public EmployeesInfo getEmployee() {
		return employee;
	}
	public void setEmployee(EmployeesInfo employee) {
		this.employee = employee;
	}
	public Group getGroup() {
		return group;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setLastMessageText(String lastMessageText) {
		this.lastMessageText = lastMessageText;
	}
	private Message getLastMessageFromList(){
    	// Takes the tail of the in-memory list, or null when the list is null or empty.
    	return (messages == null || messages.isEmpty()) ? null:messages.get(messages.size()-1);
    }
	
	/**
	 * 用于显示recent
	 * 如果没有消息就返回当前时间
	 * @return
	 */
	public long getLastMillisecond(){
        // Called for its side effect of loading lastMessage; with no message, the current time is
        // returned, so an empty conversation sorts as newest.
        getLastMessage();
        if(lastMessage != null){
        	lastMillisecond = lastMessage.getMillisecond();
        }else
        	lastMillisecond = DateUtil.getMillisecond();
        return lastMillisecond;
    }
	/**
	 * 用于显示recent
	 * @return
	 */
	public String getLastMessageContent(){
        getLastMessage();
        if(lastMessage != null){
        	lastMessageText = lastMessage.getContent();
        }else
        	lastMessageText = "";
        return lastMessageText;
    }
	/**
	 * 用于显示recent，首次调用时从记录数据库读取最新一条消息
	 * @return
	 */
	public Message getLastMessage() {
    	// Only a null cache triggers a query; when the database holds no message the field stays
    	// null and every later call queries again.
    	if(lastMessage == null){
    		try{
    			// The database name is derived from the conversation id, so the id must be set
    			// before the first call.
    			String recordDbName = DBUtils.getRecordDbName(id);
    			SQLiteDatabase database = DBUtils.openOrCreateSDDatabase(recordDbName);
    			if(database == null)
    				return null;
    			try{
	    			// Passes 1 to queryMessages and keeps only the first returned entry as the
	    			// latest message.
	    			List<Message> queryMessages = DBUtils.queryMessages(database, 1);
	    			if(queryMessages != null && queryMessages.size() > 0){
		            	lastMessage = queryMessages.get(0);
		            }
    			}finally{
		            database.close();
    			}
    		}catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return lastMessage;
	}
	/**
	 * Replaces the cache directly, so getLastMessage stops querying the database once this holds a
	 * message.
	 */
	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}
	/**
	 * 用于显示recent
	 * @return
	 */
	public String getLastMessageTime(){
		getLastMessage();
		return lastMessage!=null ? DateUtil.getHourMinuteFromSentTime(lastMessage.getSenttime()) : "";
	}
	/**
	 * 用于显示recent
	 * @return
	 */
	public String getLastMessageDate(){
		getLastMessage();
		// Falls back to DateUtil.getDate() when there is no message, matching the current-time
		// fallback in getLastMillisecond.
		return lastMessage!=null ? lastMessage.getChatday() : DateUtil.getDate();
	}
	

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public ClientInfo getClient() {
		return client;
	}
	public void setClient(ClientInfo client) {
		this.client = client;
	}
}
