/*
 * Asks a server-side chat recorder for history counts and pages of history over XMPP, then turns
 * each returned page into local Message rows. getRecordCount and getRecordList only build a GET IQ
 * and send it; the replies arrive later and are passed to dealSummaryResq and dealMsgHistoryList.
 * dealMsgHistoryList treats each history entry as either a one-to-one or a group message, splits
 * rich bodies into several Message objects, and hands the batch to saveDataBase. saveDataBase
 * writes the batch on a background thread into an SD-card database named after the conversation
 * peer. A broadcast carrying the reply's message type is sent after a successful insert, or at
 * once when the reply holds no entries.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.model.MessageInfoIQ;
import com.talrolia.ezgc.model.SummaryInfoIQ;
import com.talrolia.ezgc.service.SilkTalkService;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class RecordManager extends BaseManager {

	/**
	 * Shared instance returned by getInstance; the public constructor can still create other
	 * instances.
	 */
	private static RecordManager instance;
	/**
	 * Set through setTalkEngine, or fetched lazily in the deal methods; the process helpers use it
	 * for name lookups, so it must be set before they run.
	 */
	private TalkEngine mEngine;
	
	/**
	 * Assigned in dealMsgHistoryList before saveDataBase is called; the save thread and
	 * dealDatabase read it afterwards.
	 */
	private DBUtils dbUtil;
	
	public static final String TAG="RecordManager";

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * unchanged.
	 */
	public static RecordManager getInstance(Context mContext) {
		if (instance == null) {
			synchronized (RecordManager.class) {
				instance = new RecordManager(mContext);
			}
		}
		return instance;
	}
	
	public RecordManager(Context mContext) {
		super(mContext);
	}

	public void setTalkEngine(TalkEngine talkEngine) {
		mEngine = talkEngine;
	}

	/**
	 * 获取聊天记录消息总条数的IQ包
	 */
	public void getRecordCount(String mark, String sTime,String eTime) throws Exception {
		// The request is sent only while XMPPManager reports a connection; otherwise it is dropped
		// and no reply reaches dealSummaryResq.
		SummaryInfoIQ summaryInfoIQ = new SummaryInfoIQ();
		// The sender is the current user's mark id qualified with the server domain, and the
		// recipient is the recorder component on that domain.
		summaryInfoIQ.setFrom(Constants.markId+"@" + "im.example");
		summaryInfoIQ.setTo("chatrecorder.im.example");
		summaryInfoIQ.setType(IQ.Type.GET);
		summaryInfoIQ.setMember(mark);
		summaryInfoIQ.setStartTime(sTime);
		summaryInfoIQ.setEndTime(eTime);
		if (XMPPManager.isConnected()) {
			XMPPManager.getInstance().getConnection().sendPacket(summaryInfoIQ);
		}
	}
	
	/**
	 * 处理聊天记录总条数
	 * @param summaryIQ
	 * @throws Exception
	 */
	public void dealSummaryResq(SummaryInfoIQ summaryIQ) throws Exception{
		// Falls back to the engine singleton when setTalkEngine was never called.
		if (mEngine == null) {
			mEngine = TalkEngine.getInstance(mContext);
		}
		List<SummaryInfoIQ.MessageCount> msgCounts = summaryIQ.getMsgCountList();
		SummaryInfoIQ.MessageCount msgCount;
		if(null!=msgCounts&&msgCounts.size()>0){
			for (int i = 0; i < msgCounts.size(); i++) {
				msgCount=msgCounts.get(i);
			}
		}
	}

	/**
	 * 获得IQ【自定义IQ】包含消息记录
	 * @param member
	 * @param starttime
	 */
	public void getRecordList(String member,String starttime,String endtime,int startindex,String resultcount,int type)
			throws Exception {
		
		// startindex is the paging offset and resultcount the page size, passed as a string; type
		// travels in the IQ, and dealMsgHistoryList forwards the reply's message type in its
		// broadcast.
		MessageInfoIQ messageInfoIQ=new MessageInfoIQ();
		messageInfoIQ.setFrom(Constants.markId+"@"+"im.example");
		messageInfoIQ.setTo("chatrecorder.im.example");
		messageInfoIQ.setType(IQ.Type.GET);
		messageInfoIQ.setMember(member);
		messageInfoIQ.setStartTime(starttime);
		messageInfoIQ.setEndTime(endtime);
		messageInfoIQ.setStartIndex(startindex);
		messageInfoIQ.setResultCount(resultcount);
		messageInfoIQ.setMsgType(type);
		if (XMPPManager.isConnected()) {
			XMPPManager.getInstance().getConnection().sendPacket(messageInfoIQ);
		}
		
	}
	
	/**
	 * Converts a history reply into messages and saves them; an empty or null list still produces
	 * the broadcast, so listeners learn that the request finished.
	 */
	public void dealMsgHistoryList(MessageInfoIQ messageInfoIQ) throws Exception{
		if (mEngine == null) {
			mEngine = TalkEngine.getInstance(mContext);
		}
		dbUtil=mEngine.getDB();
		List<MessageInfoIQ.MsgHistory> msgHistoryList=messageInfoIQ.getMsgHistoryList();
		if(null!=msgHistoryList&&msgHistoryList.size()>0){
			MessageInfoIQ.MsgHistory msgHistory=null;
			List<Message> messagetemp=new ArrayList<Message>();
			// Names the database file; it is taken only from the first entry, so the whole page is
			// stored under that entry's peer.
			String markId="";
			for(int i=0;i<msgHistoryList.size();i++){
				msgHistory=msgHistoryList.get(i);
				// The timestamp is parsed once, then formatted into a yyyy-MM-dd day and an
				// HH:mm:ss time; millisecond is parsed separately with the combined pattern.
				Date date=DateUtil.strToDateLong(msgHistory.time);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String chatday=format.format(date);
				//获取时分秒
				format = new SimpleDateFormat("HH:mm:ss");
				String senttime=format.format(date);
				long millisecond=DateUtil.getTime(msgHistory.time, "yyyy-MM-dd HH:mm:ss");
				String from=msgHistory.from;
				String to=msgHistory.to;
				String content=msgHistory.content;
				List<Message> temp=null;
				
				// The peer is the bare part of from, unless the current user sent the entry, in
				// which case it is the bare part of to.
				String [] totals=msgHistory.from.split("/");
				if(Constants.markId.equals(totals[0])){
					totals=msgHistory.to.split("/");
				}
				// A bare id with a dot after its first character is treated as an employee chat;
				// any other id, including one that starts with a dot, is treated as a group room.
				if(totals[0].indexOf(".")>0){
					if(i==0){
						markId=totals[0];
					}
					temp=processEmployeeMsg( from, to, content,chatday,senttime,millisecond);
				}else{
					if(i==0){
						// For rooms, the prefix up to the first underscore is dropped, so g_42
						// gives 42; an underscore at position 0 keeps the whole id.
						if(totals[0].indexOf("_")>0){
							markId=totals[0].substring(totals[0].indexOf("_")+1, totals[0].length());
						}else{
							markId=totals[0];
						}
					}
					temp=processGroupMsg( from, to, content,chatday,senttime,millisecond);
				}
				// One history entry can expand into several messages.
				messagetemp.addAll(temp);
				
			}
			saveDataBase(markId, messagetemp,messageInfoIQ.getMsgType());
		}else{
			Intent intent = new Intent();
			intent.setAction("com.talrolia.silktalk.RECORD_MSG");
			intent.putExtra("type",messageInfoIQ.getMsgType());
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Strips resources and normalises special marks, then chooses picture-and-text, sound or plain
	 * handling from the body; plain text always yields exactly one message.
	 */
	private List<Message> processEmployeeMsg(String from, String to, String body,String chatday,String senttime,long millisecond) {
		
		String f = from.split("/")[0];
		String t = to.split("/")[0];
		List<Message> messages=null;
		String new_body = SilkTalkService.dealSpecalMarks(body);

		if (SilkTalkService.isPictureAndTextMsg(new_body)) {
			messages=processPictureAndTextMsg(f, t, new_body,chatday,senttime,millisecond);
		} else if (SilkTalkService.isSoundMsg(new_body)) {
			messages=processSoundMsg(f, t, new_body,chatday,senttime,millisecond);
		} else {
			messages=new ArrayList<Message>();
			messages.add(processMessage(f, t, new_body,chatday,senttime,millisecond));
		}
		return messages;
	}

	/**
	 * Splits the body into pieces with removePTag and makes one message per piece. Pieces with an
	 * img tag become photo messages carrying the image URL, span pieces keep only their inner
	 * text, and other pieces pass through unchanged. The direction is send when from equals the
	 * current user's mark id.
	 */
	private List<Message> processPictureAndTextMsg(String from, String to, String msgStr,String chatday,String senttime,long millisecond) {
		List<String> msgStrs = SilkTalkService.removePTag(msgStr);
		Message msg;
		List<Message> messages=new ArrayList<Message>();
		for (String temp : msgStrs) {
			if (temp.indexOf("<img ") >= 0) {
				byte msgType = Message.MSG_TYPE_PHOTO_AND_TEXT_RECEIVE;
				if (Constants.markId.equals(from))
					msgType = Message.MSG_TYPE_PHOTO_AND_TEXT_SEND;
				msg = composeMsg(
						mEngine.getEmpTrueNameById(from),
						mEngine.getEmpTrueNameById(to), msgType, temp,chatday,senttime,millisecond);
				String tempUrl = SilkTalkService.getImgUrl(temp);
				msg.setPictureURL(tempUrl);
			} else if (temp.indexOf("<span>") >= 0
					&& temp.indexOf("</span>") >= 0) {
				byte msgType = Message.MSG_TYPE_RECIEVE;
				if (Constants.markId.equals(from))
					msgType = Message.MSG_TYPE_SEND;
				// For <span>hi</span> the start is 0+6=6 and the end is 8, giving hi; only the
				// first span pair is used.
				String tempLast = temp.substring(temp.indexOf("<span>")
						+ "<span>".length(), temp.indexOf("</span>"));

				msg = composeMsg(
						mEngine.getEmpTrueNameById(from),
						mEngine.getEmpTrueNameById(to), msgType,
						tempLast, chatday,senttime,millisecond);
			} else {
				byte msgType = Message.MSG_TYPE_RECIEVE;
				if (Constants.markId.equals(from))
					msgType = Message.MSG_TYPE_SEND;
				msg = composeMsg(
						mEngine.getEmpTrueNameById(from),
						mEngine.getEmpTrueNameById(to), msgType,
						temp, chatday,senttime,millisecond);
			}
			messages.add(msg);
		}
		return messages;
	}

	/**
	 * Works the same way as processPictureAndTextMsg: each piece with a sound tag becomes a sound
	 * message, and any other piece becomes a plain text message.
	 */
	private List<Message> processSoundMsg(String from, String to, String msgStr,String chatday,String senttime,long millisecond) {
		List<String> msgStrs = SilkTalkService.removePTag(msgStr);
		Message msg;
		List<Message> messages=new ArrayList<Message>();
		for (String temp : msgStrs) {
			if (temp.indexOf("<sound>") >= 0) {
				byte msgType = Message.MSG_TYPE_SOUND_RECEIVE;
				if (Constants.markId.equals(from))
					msgType = Message.MSG_TYPE_SOUND_SEND;
				msg = composeMsg(
						mEngine.getEmpTrueNameById(from),
						mEngine.getEmpTrueNameById(to), msgType, temp,chatday,senttime,millisecond);
				// The message content keeps the whole raw piece; only the URL is extracted
				// separately.
				String tempSoundUrl = SilkTalkService.getSoundUrl(temp);
				msg.setSoundURL(tempSoundUrl);
			} else {
				byte msgType = Message.MSG_TYPE_RECIEVE;
				if (Constants.markId.equals(from))
					msgType = Message.MSG_TYPE_SEND;
				msg =composeMsg(
						mEngine.getEmpTrueNameById(from),
						mEngine.getEmpTrueNameById(to), msgType,
						temp, chatday,senttime,millisecond);
			}
			messages.add(msg);
		}
		return messages;
	}

	/**
	 * Resolves both ids to display names and picks send or receive by comparing from with the
	 * current user's mark id.
	 */
	private Message processMessage(String from, String to, String content,String chatday,String senttime,long millisecond) {
		String fromName = mEngine.getEmpTrueNameById(from);
		String toName = mEngine.getEmpTrueNameById(to);
		byte msgType = Message.MSG_TYPE_RECIEVE;
		if (Constants.markId.equals(from))
			msgType = Message.MSG_TYPE_SEND;
		Message msg = composeMsg(fromName, toName, msgType, content,chatday,senttime,millisecond);
		return msg;
	}

	/**
	 * Returns the text between the first underscore (if any) and the first slash, so g_42/me and
	 * 42/me both give 42. to must contain a slash, otherwise substring throws.
	 */
	private String getGroupID(String to) {
		String roomJID = "";
		int index = to.indexOf("_");
		if (index < 0) {
			roomJID = to.substring(0, to.indexOf("/"));
		} else {
			roomJID = to.substring(to.indexOf("_") + 1, to.indexOf("/"));
		}
		return roomJID;
	}

	private List<Message> processGroupMsg(String from, String to, String body,String chatday,String senttime,long millisecond) {
		// In group traffic the resource part of from is the sender's mark id; when the current
		// user sent the entry, the room is named as the recipient.
		String[] sendId = from.split("/");
		boolean isSend = Constants.markId.equals(sendId[0]);
		String fromName = null;
		String toName = null;

		if (isSend) {
			String roomID = getGroupID(to);
			String userMark = Constants.markId;
			fromName = mEngine.getCurrentUserTrueName();
			toName = mEngine.getEmpTrueNameById(roomID);
		} else {
			// For a from value of room/u9 this gives u9; the employee record's name is preferred,
			// with the engine's id lookup as a fallback.
			String userMark = from.substring(from.indexOf("/") + 1,
					from.length());
			toName = mEngine.getCurrentUserTrueName();
			EmployeesInfo empInfo = mEngine.getEmployeeFromMarkId(userMark);
			if (empInfo != null) {
				fromName = empInfo.getName();
			} else {
				fromName = mEngine.getEmpTrueNameById(userMark);
			}
		}
		List<Message> messages=new ArrayList<Message>();
		// An empty body yields an empty list, so the entry adds no message.
		if (StringUtil.isNotEmpty(body)) {
			Message msg;
			// 如果需要加载图片
			if (body.indexOf("<img ") >= 0) {
				List<String> msgStrs = SilkTalkService.removePTag(body);
				for (String temp : msgStrs) {
					if (temp.indexOf("<img ") >= 0) {
						byte msgType = Message.MSG_TYPE_PHOTO_AND_TEXT_RECEIVE;
						if (isSend)
							msgType = Message.MSG_TYPE_PHOTO_AND_TEXT_SEND;
						msg =composeMsg(fromName, toName,
								msgType, temp,chatday,senttime,millisecond);
						String tempUrl = SilkTalkService.getImgUrl(temp);
						msg.setPictureURL(tempUrl);
					} else if (temp.indexOf("<span>") >= 0
							&& temp.indexOf("</span>") >= 0) {
						byte msgType = Message.MSG_TYPE_GROUP_RECIEVE;
						if (isSend)
							msgType = Message.MSG_TYPE_GROUP_SEND;
						String tempLast = temp.substring(temp.indexOf("<span>")
								+ "<span>".length(), temp.indexOf("</span>"));
						msg = composeMsg(fromName, toName, msgType, tempLast,chatday,senttime,millisecond);
					} else {
						byte msgType = Message.MSG_TYPE_GROUP_RECIEVE;
						if (isSend)
							msgType = Message.MSG_TYPE_GROUP_SEND;
						msg = composeMsg(fromName, toName, msgType, temp,chatday,senttime,millisecond);
					}
					messages.add(msg);
				} 
			} else if (body.indexOf("<sound>") >= 0
					&& body.indexOf("</sound>") >= 0) {
				byte msgType = Message.MSG_TYPE_SOUND_RECEIVE;
				if (isSend)
					msgType = Message.MSG_TYPE_SOUND_SEND;
				String tempBody = SilkTalkService.dealMediaMsgBody(body,
						"<sound>", "</sound>");
				msg = composeMsg(fromName, toName, msgType, tempBody,chatday,senttime,millisecond);
				String tempUrl = SilkTalkService.getSoundUrl(tempBody);
				msg.setSoundURL(tempUrl);
				messages.add(msg);
			} else {
				// In the group path, special-mark handling happens only for plain text, followed
				// by dealTxtMsgBody.
				String tempBody = SilkTalkService
						.dealSpecalMarks(body);
				tempBody = SilkTalkService.dealTxtMsgBody(tempBody);
				byte msgType = Message.MSG_TYPE_GROUP_RECIEVE;
				if (isSend)
					msgType = Message.MSG_TYPE_GROUP_SEND;
				msg =composeMsg(fromName, toName,msgType, tempBody,chatday,senttime,millisecond);
				messages.add(msg);
			}
		}
		return messages;
	}

	/**
	 * An empty day or time leaves the Message value unset; millisecond is set in every case.
	 */
	private Message composeMsg(String fromName, String toName,
			byte msgType, String msg,String chatday,String senttime,long millisecond) {
		Message chatmsg = new Message(fromName, toName,msgType, msg);
		if(StringUtil.isNotEmpty(chatday)){
			chatmsg.setChatday(chatday);
		}
		if(StringUtil.isNotEmpty(senttime)){
			chatmsg.setSenttime(senttime);
		}
		chatmsg.setMillisecond(millisecond);
		return chatmsg;
	}
	
	
	/**
	 * Runs the database work on a new thread. Without an SD card nothing is written and no
	 * broadcast is sent.
	 */
	private void saveDataBase(final String dbUserMark,final List<Message> messages,final int type){
		
		final String dbName = dbUserMark + ".db";
		new Thread() {
			public void run() {
				boolean isSDExist = dbUtil.isSDCardExist();

				if (isSDExist) {
					if (DBUtils.isSDCardFull()) {
						// Toast needs a Looper thread, so the warning is posted to the main looper
						// and the save is abandoned.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(mContext, R.string.sdcard_full,
										Toast.LENGTH_SHORT).show();
							}
						});

						return;
					}
					SQLiteDatabase mCopyDB = DBUtils
							.openOrCreateSDDatabase(dbName);
					dealDatabase(mCopyDB,messages,type);
				}
			}
		}.start();
	}
	
	/**
	 * Returns early, without inserting or broadcasting, when there is no database or no messages.
	 */
	private void dealDatabase(SQLiteDatabase mCopyDB, List<Message> msgList,int type) {
		if(mCopyDB==null||msgList==null||msgList.size()<=0)
			return;
			try {
				System.out.println("<><><><><><><" + mCopyDB.getPath());
				// The broadcast follows only a normal return from insertMessages; an exception is
				// printed and suppresses it, and finally closes the database on both paths.
				dbUtil.insertMessages(mCopyDB,msgList);
				Intent intent = new Intent();
				intent.setAction("com.talrolia.silktalk.RECORD_MSG");
				intent.putExtra("type",type);
				mContext.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCopyDB != null) {
					mCopyDB.close();
				}
			}

	}
}
