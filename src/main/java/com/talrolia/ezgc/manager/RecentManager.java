/*
 * Requests a window of recent chat history from an XMPP chat-recorder service and replays each
 * returned entry into local conversations and per-contact SQLite files. getSynRecent builds and
 * sends a GET RecentInfoIQ. When the reply arrives, dealSynRecent walks its members, and
 * dealRecent splits each timestamp and routes the entry by whether its jid carries a "/" resource.
 * Employee entries are dispatched by body kind to the picture/text, sound or plain handlers, and
 * group entries go to processGroupMsg. Every handler builds Message objects through composeMsg,
 * pushes them to the TalkEngine conversation list, then inserts them into a database named after
 * the contact or room, skipping timestamps already stored.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.model.RecentInfoIQ;
import com.talrolia.ezgc.service.SilkTalkService;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class RecentManager extends BaseManager {

	public static final String TAG = "RecentManager";

	/**
	 * Shared instance handed out by getInstance.
	 */
	private static RecentManager instance;

	/**
	 * 实体
	 */
	private TalkEngine mEngine;

	/**
	 * Returns the shared instance, creating it from the given context on the first call; later
	 * calls ignore their context argument.
	 */
	public static RecentManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RecentManager.class) {
				instance = new RecentManager(context);
			}
		}
		return instance;
	}

	public RecentManager(Context pContext) {
		super(pContext);
	}

	/**
	 * Lets a caller inject the engine; if none is set, dealSynRecent fetches it before any process
	 * method runs.
	 */
	public void setTalkEngine(TalkEngine pEngine) {
		this.mEngine = pEngine;
	}

	/**
	 * 发送同步最近浏览员工的XMPPRequest
	 * 
	 * @throws Exception
	 */
	public void getSynRecent(String startTime, String endTime) throws Exception {
		// The request goes from the current user's markId to the chat recorder service and asks
		// for entries between the two times.
		RecentInfoIQ recent = new RecentInfoIQ();
		recent.setFrom(Constants.markId + "@" + "im.example");
		recent.setTo("chatrecorder.im.example");
		recent.setType(IQ.Type.GET);
		// Appends a " CST" zone suffix unless the value already contains one, so "yyyy-MM-dd
		// HH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss CST"; a null argument throws here.
		if (!startTime.contains("CST")) {
			startTime += " CST";
		}
		if (!endTime.contains("CST")) {
			endTime += " CST";
		}
		recent.setStartTime(startTime);
		recent.setEndTime(endTime);
		// When there is no connection the request is dropped without an exception or retry.
		if (XMPPManager.isConnected()) {
			XMPPManager.getInstance().getConnection().sendPacket(recent);
		}
	}

	/**
	 * 处理同步最近浏览返回的XMPPResponse
	 * 
	 * @param pResponse
	 * @throws Exception
	 */
	public void dealSynRecent(RecentInfoIQ pResponse) throws Exception {
		// The process methods below dereference mEngine, so it must be resolved before any member
		// is handled.
		if (mEngine == null) {
			mEngine = TalkEngine.getInstance(mContext);
		}
		Log.e(TAG, "***time is " + Constants.currentLoginTime);
		List<RecentInfoIQ.MemberInfo> members = pResponse.getMembers();
		Log.d(TAG, "***members is " + members);
		// A null or empty member list does nothing.
		if (members != null && members.size() > 0) {
			Log.d(TAG, "***members size is " + members.size());
			for (int i = 0; i < members.size(); i++) {
				RecentInfoIQ.MemberInfo member = members.get(i);
				dealRecent(member.jid, member.time, member.body);
			}
		}

	}

	/**
	 * Parses the same time string twice: the millisecond value becomes the duplicate-check key,
	 * and the Date is split into a day part and a clock part, so "yyyy-MM-dd 09:05:30" yields the
	 * day string and "09:05:30".
	 */
	private void dealRecent(String from, String time, String body) {
		long millisecond = DateUtil.getTime(time, "yyyy-MM-dd HH:mm:ss");
		Date date = DateUtil.strToDateLong(time);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String mDate = sf.format(date);

		sf = new SimpleDateFormat("HH:mm:ss");
		String mTime = sf.format(date);

		Log.d(TAG, ">>>>>from : " + from + "<<<<<<<<<");

		// A bare jid with no "/" is treated as one employee, while a jid with a resource is
		// treated as a group entry whose resource is the sender's markId.
		String[] markIds = from.split("/");
		if (markIds.length <= 1) {// 处理员工消息
			processEmployeeMsg(from, body, mDate, mTime, millisecond);
		} else {// 处理群消息
			processGroupMsg(from, body, mDate, mTime, millisecond);
		}

	}

	private void processEmployeeMsg(String from, String msg, String date, String time, long millisecond) {

		// Special marks are normalised before the body is classified, so the checks below see the
		// cleaned text.
		String body = SilkTalkService.dealSpecalMarks(msg);
		if (SilkTalkService.isPictureAndTextMsg(body)) {// 图文混排消息
			processPictureAndTextMsg(from, body, date, time, millisecond);

		} else if (SilkTalkService.isSoundMsg(body)) {// 语音消息
			processSoundMsg(from, body, date, time, millisecond);

		} else {
			processMessage(from, body, date, time, millisecond);
		}
	}

	/**
	 * Splits the body into paragraph pieces and turns each piece into its own Message, all sharing
	 * the entry's single timestamp.
	 */
	private void processPictureAndTextMsg(String from, String body, String date, String time, long millisecond) {
		List<String> msgStrs = SilkTalkService.removePTag(body);// 去掉p标签，将一段文字内容解析成个体内容

		String userMark = from;
		mEngine.managerNearList(mEngine.getEmployeeFromMarkId(userMark));
		List<Message> msgs = new ArrayList<Message>(); // 用来存放解析好的消息

		for (String temp : msgStrs) {
			// 判断是图片还是文字 -------> 存消息
			Message m = null;
			// Image pieces become photo messages whose picture URL is derived from the piece by
			// getImgUrl.
			if (temp.indexOf("<img ") >= 0) {// 图片
				m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), Message.MSG_TYPE_PHOTO_AND_TEXT_RECEIVE, temp, date, time, millisecond);

				// 加密串转url
				String tempUrl = SilkTalkService.getImgUrl(temp);
				m.setPictureURL(tempUrl);

			} else {// 文字
				// Only the text between the first "<span>" and the first "</span>" is kept, so
				// "<span>hi</span>" becomes "hi"; pieces without both tags are stored as they are.
				if (temp.indexOf("<span>") >= 0 && temp.indexOf("</span>") >= 0) {
					String tempLast = temp.substring(temp.indexOf("<span>") + "<span>".length(), temp.indexOf("</span>"));
					m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), Message.MSG_TYPE_RECIEVE, tempLast, date, time, millisecond);
				} else {
					m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), Message.MSG_TYPE_RECIEVE, temp, date, time, millisecond);
				}
			}
			// The conversation list is updated once per piece, before anything is written to disk.
			msgs.add(m);

			// 如果有新的消息，就更新chatlist；
			mEngine.openOrCreateConversation(userMark, m, 33, true);

		}
		// 下面来存数据库 先查再存
		DBUtils dbUtil = mEngine.getDB();
		// Without an SD card, messages reach only the conversation list and are not persisted.
		if (dbUtil.isSDCardExist()) {
			SQLiteDatabase db = null;
			String dbName = userMark + ".db";
			try {
				db = DBUtils.openOrCreateSDDatabase(dbName);

				// Duplicates are detected by millisecond timestamp. Because every piece shares one
				// timestamp, any earlier stored row with that time drops the whole batch, while a
				// first sync inserts all pieces together.
				Iterator<Message> iterator = msgs.iterator();
				while (iterator.hasNext()) {
					Message message = iterator.next();
					// 检查是否存在
					int recordCount = dbUtil.queryMessageCount(db, message.getMillisecond());
					if (recordCount > 0) {// 消息已经存就不用再存
						iterator.remove();
					}
				}
				dbUtil.insertMessages(db, msgs);

			} catch (SQLiteDiskIOException e) { // sd卡已满
				// A disk I/O failure shows a toast and skips the batch; other exceptions still
				// propagate after the finally block closes the database.
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
			} finally {
				// Closing in finally releases the per-contact database even when the query or
				// insert fails.
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Same flow as the picture handler, except that pieces containing "<sound>" become sound
	 * messages with a URL from getSoundUrl.
	 */
	private void processSoundMsg(String from, String body, String date, String time, long millisecond) {
		List<String> msgStrs = SilkTalkService.removePTag(body);

		String userMark = from;
		mEngine.managerNearList(mEngine.getEmployeeFromMarkId(userMark));
		List<Message> msgs = new ArrayList<Message>(); // 用来存放解析好的消息
		for (String temp : msgStrs) {
			Message m = null;
			if (temp.indexOf("<sound>") >= 0) {
				m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), Message.MSG_TYPE_SOUND_RECEIVE, temp, date, time, millisecond);

				// 加密串转url
				String tempSoundUrl = SilkTalkService.getSoundUrl(temp);
				m.setSoundURL(tempSoundUrl);

			} else {
				m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), Message.MSG_TYPE_RECIEVE, temp, date, time, millisecond);
			}
			msgs.add(m);

			// 如果有新的消息，就更新chatlist；
			mEngine.openOrCreateConversation(userMark, m, 33, true);

		}

		// 下面来存数据库 先查再存
		DBUtils dbUtil = mEngine.getDB();
		if (dbUtil.isSDCardExist()) {
			SQLiteDatabase db = null;
			String dbName = userMark + ".db";
			try {
				db = DBUtils.openOrCreateSDDatabase(dbName);

				Iterator<Message> iterator = msgs.iterator();
				while (iterator.hasNext()) {
					Message message = iterator.next();
					// 检查是否存在
					int recordCount = dbUtil.queryMessageCount(db, message.getMillisecond());
					if (recordCount > 0) {// 消息已经存就不用再存
						iterator.remove();
					}
				}
				dbUtil.insertMessages(db, msgs);

			} catch (SQLiteDiskIOException e) { // sd卡已满
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
			} finally {
				if (db != null) {
					db.close();
				}

			}
		}

	}

	/**
	 * Handles a plain text entry as one Message and inserts it only when no stored row has its
	 * timestamp.
	 */
	private void processMessage(String from, String body, String date, String time, long millisecond) {
		String fromName = mEngine.getEmpTrueNameById(from);
		// 单用户添加消息
		Message m = composeMsg(fromName, mEngine.getCurrentUserTrueName(), Message.MSG_TYPE_RECIEVE, body, date, time, millisecond);
		String markId = from;
		mEngine.openOrCreateConversation(markId, m, 33, true);
		mEngine.managerNearList(mEngine.getEmployeeFromMarkId(markId));

		// 下面来存数据库 先查再存
		DBUtils dbUtil = mEngine.getDB();
		if (dbUtil.isSDCardExist()) {
			SQLiteDatabase db = null;
			String dbName = markId + ".db";
			try {
				db = DBUtils.openOrCreateSDDatabase(dbName);

				int recordCount = dbUtil.queryMessageCount(db, m.getMillisecond());
				if (recordCount <= 0) {
					dbUtil.insertMessage(db, m);
				}

			} catch (SQLiteDiskIOException e) { // sd卡已满
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

	}

	/**
	 * Parses the jid: "x_room/emp" gives room "room" and sender "emp", while "room/emp" gives room
	 * "room"; only the first underscore is used as the split point.
	 */
	private void processGroupMsg(String from, String body, String date, String time, long millisecond) {
		// 群组消息

		String roomJID = null;
		int index = from.indexOf("_");

		if (index < 0) {
			roomJID = from.substring(0, from.indexOf("/"));
		} else {
			roomJID = from.substring(from.indexOf("_") + 1, from.indexOf("/"));
		}

		String markId = from.substring(from.indexOf("/") + 1, from.length());
		String nickName;
		// Prefers the employee record's name for the display nickname and falls back to the
		// true-name lookup.
		EmployeesInfo employee = mEngine.getEmployeeFromMarkId(markId);
		if(employee!=null){
			nickName = employee.getName();
		}else{
			nickName = mEngine.getEmpTrueNameById(markId);
		}
		
		String groupJID = roomJID;
		// The resource part of the jid, the same value as markId, serves as the sender for the
		// true-name lookups below.
		String userMark = StringUtils.parseResource(from);

		List<Message> msgs = new ArrayList<Message>(); // 用来存放解析好的消息

		String jid = groupJID;
		
		System.out.println("groupJID === " + groupJID);
		// An empty body produces no message and no database write.
		if (StringUtil.isNotEmpty(body)) {
			// 先保存单条消息到会话列表；之后保存消息集合到数据库

			// 先判断是图片还是文字
			Message m = null;
			byte msgType;
			// The image check runs first, so a body containing both an image tag and sound tags is
			// handled as picture and text.
			if (body.indexOf("<img ") >= 0) {
				List<String> msgStrs = SilkTalkService.removePTag(body);// 去掉p标签，将一段文字内容解析成个体内容

				for (String temp : msgStrs) {

					if (temp.indexOf("<img ") >= 0) {// 含有图片的消息

						msgType = Message.MSG_TYPE_PHOTO_AND_TEXT_RECEIVE;
						m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), msgType, temp, date, time, millisecond);

						// 加密串转url
						String tempUrl = SilkTalkService.getImgUrl(temp);
						m.setPictureURL(tempUrl);

					} else {// 群消息是文字加图片的消息
						msgType = Message.MSG_TYPE_GROUP_RECIEVE;
						if (temp.indexOf("<span>") >= 0 && temp.indexOf("</span>") >= 0) {
							String tempLast = temp.substring(temp.indexOf("<span>") + "<span>".length(), temp.indexOf("</span>"));
							m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), msgType, tempLast, date, time, millisecond);
						} else {
							m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), msgType, temp, date, time, millisecond);
						}

					}

					m.setName(nickName);
					msgs.add(m);

					mEngine.openOrCreateConversation(jid, m, 34, true);

				}

			} else if (body.indexOf("<sound>") >= 0 && body.indexOf("</sound>") >= 0) {// 语音压缩串
				// The sound content between the tags is extracted once, and the URL is derived
				// from that content rather than from the raw body.
				msgType = Message.MSG_TYPE_SOUND_RECEIVE;
				String content = SilkTalkService.dealMediaMsgBody(body, "<sound>", "</sound>");
				m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), msgType, content, date, time, millisecond);

				m.setName(nickName);

				// 加密串转url
				String tempUrl = SilkTalkService.getSoundUrl(content);
				m.setSoundURL(tempUrl);
				msgs.add(m);

				mEngine.openOrCreateConversation(jid, m, 34, true);

			} else {

				// Plain group text is cleaned in two passes before it is stored.
				body = SilkTalkService.dealSpecalMarks(body);
				body = SilkTalkService.dealTxtMsgBody(body);

				msgType = Message.MSG_TYPE_GROUP_RECIEVE;

				m = composeMsg(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), msgType, body, date, time, millisecond);

				m.setName(nickName);
				msgs.add(m);

				mEngine.openOrCreateConversation(jid, m, 34, true);

			}

			// 数据库操作
			DBUtils dbUtil = mEngine.getDB();
			// The group database is named after the room jid and shared by all senders, so the
			// duplicate check spans every member's messages.
			if (dbUtil.isSDCardExist()) {
				SQLiteDatabase db = null;
				String dbName = groupJID + ".db";
				try {
					db = DBUtils.openOrCreateSDDatabase(dbName);

					Iterator<Message> iterator = msgs.iterator();
					while (iterator.hasNext()) {
						Message message = iterator.next();
						// 检查是否存在
						int recordCount = dbUtil.queryMessageCount(db, message.getMillisecond());
						if (recordCount > 0) {// 消息已经存就不用再存
							iterator.remove();
						}
					}

					dbUtil.insertMessages(db, msgs);

				} catch (SQLiteDiskIOException e) { // sd卡已满
					Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		}

	}

	/**
	 * Builds a Message stamped with the entry's millisecond time; day and clock strings are set
	 * only when non-empty, and otherwise this method leaves them unset.
	 */
	private Message composeMsg(String from, String to, byte msgType, String msg, String date, String time, long millisecond) {
		Message m2 = new Message(from, to, msgType, msg);
		m2.setMillisecond(millisecond);// 设置毫秒级的时间戳
		if (StringUtil.isNotEmpty(date)) {
			m2.setChatday(date);
		}
		if (StringUtil.isNotEmpty(time)) {
			m2.setSenttime(time);
		}
		return m2;
	}

}
