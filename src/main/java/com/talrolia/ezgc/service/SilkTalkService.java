/*
 * Runs in the background to receive XMPP chat traffic, sort each incoming message by kind and turn
 * it into local records, broadcasts, a sound and a status-bar notification. onStartCommand
 * attaches a connection listener and a chat listener. Each new chat gets a message listener that
 * first reads any delay stamp into the shared mDate, mTime and mSenconds fields, then routes the
 * message to SMS-receipt handling, one-to-one handling (plain text, SMS, picture-and-text or
 * sound) or group handling, all of which read those fields. When the sender is not found locally,
 * the one-to-one and group handlers start SyncService and drop the message. Static string helpers
 * strip the paragraph, span, image and sound markup that message bodies carry.
 */
package com.talrolia.ezgc.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.ui.ChatActivity;
import com.talrolia.ezgc.ui.ConversationActivity;
import com.talrolia.ezgc.ui.MainActivity;
import com.talrolia.ezgc.ui.content.ConversationContent;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;

import static com.talrolia.ezgc.model.Message.MSG_TYPE_GROUP_RECIEVE;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_PHOTO_AND_TEXT_RECEIVE;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_RECIEVE;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_SMS_RECEIVE;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_SOUND_RECEIVE;

public class SilkTalkService extends Service {
	private final String TAG = SilkTalkService.class.getSimpleName();
	private XMPPManager mXMPPManager;
	private TalkEngine mEngine;
	private Context mContext;
	private DBUtils dbUtil;
	
	/**
	 * Rebuilt on every showNotification call; only the latest instance is kept here.
	 */
	private Notification notification;
	
	/**
	 * Obtained once in onCreate from GroupChatManager and read by room id in processGropMsg to
	 * find a group's display name.
	 */
	private Map<String,Group> mGroupsMap;
	private GroupChatManager mGroupChatManager;
	/**
	 * Set by the message listener from a delay stamp and read by every process method, so they
	 * must be filled before the routing step runs.
	 */
	private String mDate;
	private String mTime;
	private long   mSenconds;
	/**
	 * Cleared in onStartCommand and set after the first delayed message plays its sound, so a
	 * burst of delayed messages sounds once while live messages always sound.
	 */
	private boolean Offline_first_sound = false;
	
	
	/**
	 * Returning null means components cannot bind; the service is only driven through startService
	 * and the stop broadcast.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "--> onCreate");
		Log.d("SilkTalkService.onCreate()", "online_state_code = " + Constants.onLine_states_code);
		mContext = this;
		mXMPPManager = XMPPManager.getInstance();
		mEngine = TalkEngine.getInstance(mContext);
		dbUtil = mEngine.getDB();
		
		mGroupChatManager = GroupChatManager.getInstance(mContext);
		mGroupsMap = mGroupChatManager.getGroupMap(); 
		
		// Paired with unregisterReceiver in onDestroy; a broadcast with this action disconnects
		// XMPP and stops the service.
		registerReceiver(mReceiver, new IntentFilter("STOP_SILKTALKSERVICE_ACTION"));//停止服务。
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stays false if listener setup throws, so the flag is true only after both listeners are
		// attached.
		TalkEngine.isSilkTalkServiceCreated = false;
		
		try {
			Offline_first_sound = false;
			// Removing before adding keeps one registration when onStartCommand runs several times
			// for the same connection.
			mXMPPManager.getConnection().removeConnectionListener(connectionListener);
			mXMPPManager.getConnection().addConnectionListener(connectionListener);
			// Removal goes straight through the chat manager while adding goes through
			// mXMPPManager.addChatListener; both use the same listener instance so the removal
			// matches.
			mXMPPManager.getConnection().getChatManager().removeChatListener(chatManagerListener);
			mXMPPManager.addChatListener(chatManagerListener);
			Constants.isChatListener = true;
			TalkEngine.isSilkTalkServiceCreated = true;
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		
		// Returns the default start mode from Service.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must match the registerReceiver call in onCreate, otherwise the framework reports a
		// leaked receiver.
		unregisterReceiver(mReceiver);
		Log.v(TAG, "--> onDestroy");
	}
	
	/********************** Receiver **********************/
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			// onReceive runs on the main thread, so the disconnect is moved to a worker thread;
			// stopSelf below does not wait for it to finish.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 断开其他线程

					try {
						XMPPManager.disconnect();

					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();
			
			SilkTalkService.this.stopSelf();// 停止服务。
		}
	};

	
	/********************** XMPP Connection Listener **********************/
	
	ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
			Log.v(TAG, "XMPP Connection Closed...");
			
			// The state before the drop is kept in tempStateCode so later reconnect logic can
			// restore it; code 3 is the same value connectionClosedOnError writes.
			Constants.tempStateCode = Constants.onLine_states_code;
			// 设置断线状态
			Log.i("断线重连", "Closed重连状态位"+Constants.tempStateCode);
			Constants.onLine_states_code = 3;
			mEngine.offline();
			
			sendBroadcast(new Intent("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION"));
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.w(TAG, "XMPP Connection Closed Error...\n" + e);
			
			// Captured before the state is overwritten, because only the non-socket branch below
			// hands it on to tempStateCode.
			int tempState = Constants.onLine_states_code;
			// 设置断线状态
			Log.i("断线重连", "OnError重连状态位"+tempState);
			Constants.onLine_states_code = 3;
			mEngine.offline();

			try {
				// Forces a full disconnect so the next login starts from a fresh connection.
				XMPPManager.disconnect();
			} catch (XMPPException e1) {
				e1.printStackTrace();
			}

			// Socket errors only report status and show a toast; other errors trigger the
			// CONNECTION broadcast only while Constants.isHome is false, and when it is true
			// nothing further is sent.
			if (e instanceof SocketException) {
				sendBroadcast(new Intent("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION"));
				showToastOnMain(R.string.xmpp_conn_error);
			}
			
			else if(!Constants.isHome){
				//重新登录状态位
				Constants.tempStateCode = tempState;
				
				sendBroadcast(new Intent("com.talrolia.ezgc.CONNECTION"));
			}

			
		}

		// The reconnect callbacks only log; recovery is driven by the broadcasts sent from the
		// close callbacks.
		@Override
		public void reconnectingIn(int arg0) {
			Log.v(TAG, "reconnectingIn...\n" + arg0);
		}

		@Override
		public void reconnectionFailed(Exception arg0) {
			Log.v(TAG, "XMPP Connection Failed...\n" + arg0);
		}

		@Override
		public void reconnectionSuccessful() {
			Log.v(TAG, "XMPP Connection success...");

		}
	};

	
	/**
	 * Fires for every chat, whether the local or the remote side opened it, and attaches a fresh
	 * message listener each time.
	 */
	ChatManagerListener chatManagerListener = new ChatManagerListener() {
		@Override
		public void chatCreated(Chat chat, boolean arg1) {

			chat.addMessageListener(new MessageListener() {

				@Override
				public void processMessage(Chat chat, Message message) {
					// The routing below cuts the sender at its first "@", so the sender address
					// must contain one.
					String from = message.getFrom();
					
					
					//开始判断添加时间戳的离线消息。
					PacketExtension pe = message.getExtension("x","jabber:x:delay");
					Collection<PacketExtension> packs = message.getExtensions();
					// Reset for each message so a live message never inherits the stamp of the
					// previous delayed one.
					mDate = null;
					mTime = null;
					mSenconds = 0L;
					
					if(CommonUtil.isNotEmpty(pe) && CommonUtil.isNotEmpty(packs)){
						DelayInformation delay = (DelayInformation)pe;
						Date date = delay.getStamp();
						// The kk pattern gives hours 1 to 24, so a stamp at midnight formats its
						// time as 24:00:00.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						mDate = sdf.format(date);
						
						SimpleDateFormat sdf1 = new SimpleDateFormat("kk:mm:ss");
						mTime = sdf1.format(date);
						
						// Formatting and parsing the same pattern drops the sub-second part of the
						// stamp before it is stored.
						mSenconds = DateUtil.getTime(DateUtil.formatDate(date, "yyyy-MM-dd kk:mm:ss"), "yyyy-MM-dd kk:mm:ss");
					}
					
					
					//==============处理短信回执消息-Start-==========================
					String errorCause = "";//报错原因
					// Receipts come from a sender whose address starts with "sms"; only the first
					// extension is read for the result.
					if (isBackSMS(message)) {
						
						DefaultPacketExtension dpe = (DefaultPacketExtension) message
						.getExtensions().toArray()[0];//获取扩展里面的值。
						
						if ("received".equals(dpe.getElementName())) {//存储值
							Constants.IsSendSMS = true;
						}else if ("unreceived".equals(dpe.getElementName())) {
							Constants.IsSendSMS = false;
							
							//判断错误信息。
							int errcode = StringUtil.stringToInteger(dpe.getValue("errcode"), -1);
							switch (errcode) {
							case -1:
								errorCause = getResources().getString(
										R.string.send_sms_error_point_one);
								break;
							case -2:
								errorCause = getResources().getString(
										R.string.send_sms_error_point_two);
								break;
								
							case -3:
								errorCause = getResources().getString(
										R.string.send_sms_error_point_two);
								break;

							default:
								String error = getResources().getString(R.string.send_sms_error_point_three);
								// Every "0" character in the template is replaced, so with errcode
								// 7 a template holding one "0" shows "7" where the "0" was.
								errorCause = error.replace("0", errcode+"");
								break;
							}
							
						}
										
						
						Intent intent = new Intent();
						intent.setAction("send_sms_back");
						intent.putExtra("isSendSMS", Constants.IsSendSMS);
						intent.putExtra("errorCause", errorCause);
						// Sent ordered so receivers run in priority order and can stop it.
						sendOrderedBroadcast(intent, null);
					}
					else if (from.substring(0,from.indexOf("@")).split("\\.").length > 1) {
						// Typing notices are broadcast inside chatstates and otherwise ignored.
						if (!chatstates(message)) {
							if (StringUtil.isEmpty(message.getBody())
									|| StringUtil.isEmpty(message.getFrom())
									|| StringUtil.isEmpty(message.getTo())) {
								return;
							}
							// Entities are decoded first so an escaped "<img " or "<sound>" tag is
							// still recognized by the checks below.
							String body = dealSpecalMarks(message.getBody());

							Log.v("tag", "body:" + body);
							// Order matters: the SMS subject test wins over body content, then
							// images, then sound, and anything else is plain text.
							if (isSMS(message)) {
								processSMS(body);
							} else if (isPictureAndTextMsg(body)) {
								processPictureAndTextMsg(message.getFrom(), body);
							} else if (isSoundMsg(body)) {
								processSoundMsg(message.getFrom(), body);
							} else {
								processMessage(message.getFrom(), message.getTo(), body);
							}
						}
					}else {
						/* 收到群聊消息 */
						  
						int index = from.substring(0, from.indexOf("@")).indexOf("_");
						 

						// Live messages are handled at once. Delayed ones wait for the group join,
						// polling every 500 ms, and an interrupt ends the wait and processes
						// anyway. A delayed message with an empty extension list takes neither
						// branch.
						if (pe == null) {
							processGropMsg(message,index);
						}else if(CommonUtil.isNotEmpty(packs)){
							while(!mEngine.isJoinGroup()){//等待加入群组
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
									break;
								}
							}
							
							processGropMsg(message,index);
						}
					}

				}

				// An unknown sender only triggers SyncService and the message is not stored.
				// Otherwise the message is cached in the conversation keyed by mark id, written to
				// that sender's record database on a worker thread, and announced by broadcast.
				private void processMessage(String from,
						String to, String body) {
					EmployeesInfo fromEmpInfo = mEngine.getEmployeeFromJid(from);
					if (fromEmpInfo == null) {
						Intent intent = new Intent(mContext, SyncService.class);
						startService(intent);
					} else {
						
						final String fromMarkId = mEngine
								.getMarkIdFromJid(from);
						final String fromName = fromEmpInfo.getName();
						if(StringUtil.isNotEmpty(body)){
							body = dealTxtMsgBody(body);
						}
						final com.talrolia.ezgc.model.Message chatMsg = new com.talrolia.ezgc.model.Message(fromName, mEngine
								.getCurrentUserTrueName(), MSG_TYPE_RECIEVE,
								body);
						
						//处理接收消息的时间戳
						if(StringUtil.isNotEmpty(mDate)){
							chatMsg.setChatday(mDate);
						}
						if(StringUtil.isNotEmpty(mTime)){
							chatMsg.setSenttime(mTime);
						}
						if(mSenconds != 0L){
							chatMsg.setMillisecond(mSenconds);
						}
						
						
						
						
						String jid = mEngine.getMarkIdFromJid(from);
						System.out.println("&&&&&from&&&&&&&markId&&&&&&"+from+", "+jid);
						// Passes 33, the same value the SMS, picture and sound paths use for
						// employee conversations.
						mEngine.openOrCreateConversation(jid, chatMsg, 33, false);//接收到的单聊消息，存储到缓存里。
						mEngine.managerNearList(mEngine.getEmployeeFromMarkId(jid));
						// Copied into a final local because mDate is overwritten by the next
						// message while this thread may still be running.
						final String msgDate = mDate;

						new Thread(new Runnable() {
							@Override
							public void run() {
								if(StringUtil.isNotEmpty(msgDate)){//有时间戳表明是离线消息。第一条消息播放提示音
									if(!Offline_first_sound){
										mEngine.playerMessage();
										Offline_first_sound = true;
									}
								}else {
									mEngine.playerMessage();
								}
								
								
								
								// The database is closed in finally even when a disk IO error
								// shows the full-card toast; with no SD card nothing is written.
								SQLiteDatabase db = null;
								if (dbUtil.isSDCardExist()) {
									try {
										db = dbUtil
												.openOrCreateSDDatabase(DBUtils
														.getRecordDbName(fromMarkId));	
										dbUtil.insertMessage(db, chatMsg);//存储到数据库。
										
									} catch (SQLiteDiskIOException e) {
										showToastOnMain(R.string.sdcard_full);
									} finally {
										if (db != null) {
											db.close();
										}
									}
								}
								// A notification is skipped on the conversation list screen, and
								// on the chat screen when the current chat partner equals the full
								// sender address.
								if (!Constants.activityName
										.equals(ConversationActivity.TAG)//在会话页面不需要提示音
										&& (!Constants.activityName//在聊天页面不需要提示音
												.equals(ChatActivity.TAG) || !mEngine//聊天页面的聊天对象不是要发送的对象。需要提示音
												.getCrruntChater().equals(from))) {

									showNotification(
											R.drawable.ic_notice_launcher,
											getString(R.string.notification_new_message),
											fromName,
											getString(R.string.notification_new_message));// 通知栏

								}
								

							}

						}).start();

						// Sent right after the worker thread starts, so a receiver may see it
						// before the database write has finished.
						Intent intent = new Intent("com.talrolia.silktalk.MESSAGE");
						intent.putExtra("sender", from);
						sendBroadcast(intent);

					}
				}

			});
		}
	};
	
	
	
	
	/**
	 * The room id is derived from the sender. With a local part g_r1 the room id is r1, and with
	 * local part r1 it is r1 too. The sender's mark id is the resource after "/", such as u7. The
	 * room-id-dependent work runs after that.
	 */
	private void processGropMsg(Message message,int index) {
		String newmsg = mContext.getString(R.string.notification_group_new_message);
		String roomJID = "";
		
		TalkEngine engine = TalkEngine.getInstance(mContext);
		String from = message.getFrom();
		// The recipient's local part is looked up as an employee and its name becomes the "to"
		// field of every stored message.
		EmployeesInfo employee = mEngine.getEmployeeFromMarkId(message.getTo().substring(0, message.getTo().indexOf("@")));
		
		String to = employee.getName();
		if(index<0){
			roomJID = from.substring(0,from.indexOf("@"));
		}else {
			roomJID = from.substring(from.indexOf("_")+1, from.indexOf("@"));
		}
		// Without a "/" the index is -1 and the whole sender address becomes the mark id.
		String markId = from.substring(from.indexOf("/") + 1, from.length());
		
		//过滤自己发送的消息。
		boolean isSysMsg = false;
		// Messages whose mark id equals the current user's are skipped entirely: no record,
		// broadcast or sound.
		if (!markId.equals(engine.getUser().getUserMarkId())) {
			EmployeesInfo sender = mEngine.getEmployeeFromMarkId(markId);
			if (sender == null) {
				startService(new Intent(mContext, SyncService.class));
				return;
			}
			String nickName = sender.getName();
			String groupName = "";
			// A room missing from the map leaves groupName empty in the broadcast and
			// notification.
			Group group = mGroupsMap.get(roomJID);
			
			if(group != null){
				groupName = group.getDisplayName();
			}
			
			if (!StringUtil.isEmpty(nickName)) {//nickName过滤。
					
				
				if(StringUtil.isNotEmpty(mDate)){//有时间戳表明是离线消息。第一条消息播放提示音
					if(!Offline_first_sound){
						TalkEngine.getInstance(mContext).playerMessage();
						Offline_first_sound = true;
					}
				}else {
					TalkEngine.getInstance(mContext).playerMessage();
				}
				
				// Image and sound fragments take their display name from this resource, while
				// plain text uses nickName directly.
				String fromMarkId = StringUtils.parseResource(message.getFrom());
				
				
				String body = message.getBody();
				
				List<com.talrolia.ezgc.model.Message> msgs = new ArrayList<com.talrolia.ezgc.model.Message>();
				com.talrolia.ezgc.model.Message chatMsg;
				String groupJID = roomJID;
				
				if(StringUtil.isNotEmpty(body)){
					byte type;
					
					// Mixed bodies are split into fragments, and each fragment becomes its own
					// message: image tags keep their markup and record the picture address, span
					// fragments keep only the span text.
					if(body.indexOf("<img ")>=0){
						List<String> msgStrs = removePTag(body);
						
						for (String temp : msgStrs) {
							
							if(temp.indexOf("<img ")>=0){
								   type = MSG_TYPE_PHOTO_AND_TEXT_RECEIVE;
								   chatMsg = new com.talrolia.ezgc.model.Message(engine.getEmpTrueNameById(fromMarkId), to,
											type, temp);
									String tempUrl = getImgUrl(temp);
									chatMsg.setPictureURL(tempUrl);
									
									//处理接收消息的时间戳
									if(StringUtil.isNotEmpty(mDate)){
										chatMsg.setChatday(mDate);
									}
									if(StringUtil.isNotEmpty(mTime)){
										chatMsg.setSenttime(mTime);
									}
									if(mSenconds != 0L){
										chatMsg.setMillisecond(mSenconds);
									}
									
									
							}else if(temp.indexOf("<span>")>=0 && temp.indexOf("</span>")>=0){
								 type = MSG_TYPE_GROUP_RECIEVE;
								 temp = temp.substring(temp.indexOf("<span>")+"<span>".length(), temp.indexOf("</span>"));
								 chatMsg = new com.talrolia.ezgc.model.Message(engine.getEmpTrueNameById(fromMarkId), to,
								type, temp);
								 
								 //处理接收消息的时间戳
									if(StringUtil.isNotEmpty(mDate)){
										chatMsg.setChatday(mDate);
									}
									if(StringUtil.isNotEmpty(mTime)){
										chatMsg.setSenttime(mTime);
									}
									if(mSenconds != 0L){
										chatMsg.setMillisecond(mSenconds);
									}
									
							}else {
								 type = MSG_TYPE_GROUP_RECIEVE;
								 chatMsg = new com.talrolia.ezgc.model.Message(engine.getEmpTrueNameById(fromMarkId), to,
											type, temp);
								 
								 //处理接收消息的时间戳
									if(StringUtil.isNotEmpty(mDate)){
										chatMsg.setChatday(mDate);
									}
									if(StringUtil.isNotEmpty(mTime)){
										chatMsg.setSenttime(mTime);
									}
									if(mSenconds != 0L){
										chatMsg.setMillisecond(mSenconds);
									}
							}
							
							chatMsg.setName(nickName);
							
							msgs.add(chatMsg);
							engine.openOrCreateConversation(groupJID,chatMsg,34, false);							
						}
						
					}else if(body.indexOf("<sound>")>=0 && body.indexOf("</sound>")>=0	){
						type = MSG_TYPE_SOUND_RECEIVE;
						
						// The sound tags are kept so getSoundUrl can find the address in the
						// cleaned body.
						body = dealMediaMsgBody(body, "<sound>", "</sound>");
						chatMsg = new com.talrolia.ezgc.model.Message(engine.getEmpTrueNameById(fromMarkId), to,
								type, body);
						//处理接收消息的时间戳
						if(StringUtil.isNotEmpty(mDate)){
							chatMsg.setChatday(mDate);
						}
						if(StringUtil.isNotEmpty(mTime)){
							chatMsg.setSenttime(mTime);
						}
						if(mSenconds != 0L){
							chatMsg.setMillisecond(mSenconds);
						}
						
						String tempUrl = getSoundUrl(body);
						chatMsg.setSoundURL(tempUrl);
						chatMsg.setName(nickName);
						
						msgs.add(chatMsg);
						engine.openOrCreateConversation(groupJID,chatMsg,34, false);
					}else {
						// Entities are decoded before the paragraph and span markup is stripped.
						body = dealSpecalMarks(body);
						body = dealTxtMsgBody(body);
						
						type = MSG_TYPE_GROUP_RECIEVE;
						chatMsg = new com.talrolia.ezgc.model.Message(nickName, to, type,
								body);
						//处理接收消息的时间戳
						if(StringUtil.isNotEmpty(mDate)){
							chatMsg.setChatday(mDate);
						}
						if(StringUtil.isNotEmpty(mTime)){
							chatMsg.setSenttime(mTime);
						}
						if(mSenconds != 0L){
							chatMsg.setMillisecond(mSenconds);
						}
						
						chatMsg.setName(nickName);
						
						msgs.add(chatMsg);
						engine.openOrCreateConversation(groupJID,chatMsg,34, false);
					}
					
				}
				
				// All fragments are written in one insertMessages call on this listener thread; an
				// empty body still passes an empty list.
				DBUtils dbUtil = engine.getDB();
				if (dbUtil.isSDCardExist()) {
					try {
		
						// Group records live in a database named after the room id, such as r1.db.
						String dbName = groupJID + ".db";
						SQLiteDatabase db = dbUtil
								.openOrCreateSDDatabase(dbName);
						dbUtil.insertMessages(db, msgs);
						db.close();
					} catch (SQLiteDiskIOException e) {
						showToastOnMain(R.string.sdcard_full);
					}
				}
				
				Intent intent = new Intent();
				intent.setAction("com.talrolia.silktalk.GROUPMESSAGE");
				intent.putExtra("roomJID", roomJID);
				intent.putExtra("groupName", groupName);
				intent.putExtra("from", message.getFrom());
				intent.putExtra("to", message.getTo());
				intent.putExtra("body", message.getBody());
				intent.putExtra("isSysMsg", isSysMsg);
								
				// The raw body is sent, not the cleaned fragments, and the broadcast is ordered so
				// receivers can stop it.
				mContext.sendOrderedBroadcast(intent, null);//注册群聊广播
				// Suppressed on the conversation content screen and on the chat screen when the
				// current chat partner is this room.
				if (!Constants.activityName
						.equals(ConversationContent.TAG)//会话页面，不需要提示音
						&& (!Constants.activityName//不是在聊天页面，需要提示音
								.equals(ChatActivity.TAG) || !roomJID//在聊天页面中，roomJID不是当前的对象，要提示音。
								.equals(TalkEngine.getInstance(mContext)
										.getCrruntChater()))) {
					showNotification(R.drawable.ic_notice_launcher, groupName
							+ ":" + newmsg, groupName, newmsg);
				}
			}
		}
	}
	
	/**
	 * Decodes escaped markup: "a &lt;b&gt;" becomes "a <b>", and the double-escaped "&amp;lt;"
	 * also becomes "<". "&amp;" is handled last so it cannot form new entities for the earlier
	 * replacements. Empty input returns "".
	 */
	public static String dealSpecalMarks(String body) {
		return StringUtil.isEmpty(body) ? ""
				: body.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;lt;", "<").replace("&amp;gt;", ">")
				.replace("&amp;", "&");
	}
	
	/**
	 * Keeps only span text from each paragraph and joins paragraphs with newlines:
	 * "<p><span>hi</span></p><p><span>yo</span></p>" gives "hi\nyo". A paragraph without a span
	 * adds nothing but still gets its separator. A body without "<p>" is returned unchanged.
	 */
	public static String dealTxtMsgBody(String body){
		if(StringUtil.isEmpty(body)){
			body = "";
		}else {
			int pIndex = body.indexOf("<p>");
			int p2Index = body.indexOf("</p>",pIndex); 
			if(pIndex>=0){
				
				StringBuffer sb = new StringBuffer(body.length());
				
				while(pIndex >= 0 && p2Index >= 0){
					String tempStr = body.substring(pIndex+"<p>".length(),p2Index);
					int spanIndex = tempStr.indexOf("<span>");
					int span2Index = tempStr.indexOf("</span>");
					
					if(spanIndex >= 0 && span2Index >= 0){
						sb.append(tempStr.substring(spanIndex+"<span>".length(),span2Index));
					}
					
					pIndex = body.indexOf("<p>", p2Index);
					if(pIndex < 0){
						break;
					}
					p2Index = body.indexOf("</p>", pIndex);
					sb.append("\n");
				}
				body = sb.toString();
			}
		}
		return body;
	}
	
	/**
	 * Same paragraph walk as dealTxtMsgBody, but keeps the start and end markers:
	 * "<p><sound>a</sound></p>" with sound tags gives "<sound>a</sound>".
	 */
	public static String dealMediaMsgBody(String body,String start,String end){
		if(StringUtil.isEmpty(body)){
			body = "";
		}else {
			int pIndex = body.indexOf("<p>");
			int p2Index = body.indexOf("</p>",pIndex); 
			if(pIndex>=0){
				
				StringBuffer sb = new StringBuffer(body.length());
				
				while(pIndex >= 0 && p2Index >= 0){
					String tempStr = body.substring(pIndex+"<p>".length(),p2Index);
					int spanIndex = tempStr.indexOf(start);
					int span2Index = tempStr.indexOf(end);
					
					if(spanIndex >= 0 && span2Index >= 0){
						sb.append(tempStr.substring(spanIndex,span2Index+end.length()));
					}
					
					pIndex = body.indexOf("<p>", p2Index);
					if(pIndex < 0){
						break;
					}
					p2Index = body.indexOf("</p>", pIndex);
					sb.append("\n");
				}
				body = sb.toString();
			}
		}
		return body;
	}
	
	/**
	 * 判断接受的消息是否是一条短信
	 * @param msg
	 * @return
	 */
	private boolean isSMS(Message msg){
		// Only a subject equal, after trimming, to the sms properties element counts; the body is
		// not checked.
		String subject = msg.getSubject();
		if(StringUtil.isNotEmpty(subject) && subject.trim().equals("<properties sms=\"true\"/>")){
			Log.d("SmsPacketFilter2", "收到短信");
			return true;
		}
		return false;
	}
	
	/**
	 * 判断收到的消息是否为发送短信成功或失败回执
	 */
	private boolean isBackSMS(Message msg) {
		// Matches senders whose address starts with "sms".
		String from = msg.getFrom();
		if (StringUtil.isNotEmpty(from) && from.indexOf("sms") == 0)
			return true;
		return false;
	}
	
	/**
	 * 判断收到的消息是否是图文消息
	 */
	public static boolean isPictureAndTextMsg(String body){
		// Any "<img " anywhere in the body counts; empty bodies return false.
		boolean result = false;
		if(StringUtil.isEmpty(body)){
			
		}
		else if(body.indexOf("<img ") >= 0){
			result = true;
		}
		return result;
	}
	
	/**
	 * 判断收到的消息是否是语音消息
	 */
	public static boolean isSoundMsg(String body){
		// Both the opening and closing sound tags must be present.
		boolean result = false;
		if(StringUtil.isEmpty(body)){
			
		}
		else if(body.indexOf("<sound>") >= 0 && body.indexOf("</sound>") >= 0){
			result = true;
		}
		return result;
	}
	
 
	/**
	 * Each field is the text between the first pair of its tags; a missing tag leaves "" (or false
	 * for customer). Customer SMS are matched by phone number and stored under the client id;
	 * employee SMS are matched by the sender's local part. Either way the SMS broadcast is sent,
	 * even when the sender was unknown and only a sync was started.
	 */
	private void processSMS(String body){
		int tempIndex1 = body.indexOf("<customer>");
		int tempIndex2 = body.indexOf("</customer>");
		boolean isCustomer = false;
		if(tempIndex1 >= 0 && tempIndex2 >= 0){
			// The customer flag is trimmed before parsing, so surrounding spaces do not matter.
			isCustomer = StringUtil.stringToBoolean(body.substring(tempIndex1 + "<customer>".length(), tempIndex2).trim());
		}
		tempIndex1 = body.indexOf("<sender>");
		tempIndex2 = body.indexOf("</sender>");
		String sender = "";
		if(tempIndex1 >= 0 && tempIndex2 >= 0){
			sender = body.substring(tempIndex1 + "<sender>".length(), tempIndex2);
		}
		tempIndex1 = body.indexOf("<recipient>");
		tempIndex2 = body.indexOf("</recipient>");
		String recipient = "";
		if(tempIndex1 >= 0 && tempIndex2 >= 0){
			recipient = body.substring(tempIndex1 + "<recipient>".length(), tempIndex2);
		}
		tempIndex1 = body.indexOf("<content>");
		tempIndex2 = body.indexOf("</content>");
		String content = "";
		if(tempIndex1 >= 0 && tempIndex2 >= 0){
			content = body.substring(tempIndex1 + "<content>".length(), tempIndex2);
		}	
		
		if(StringUtil.isNotEmpty(mDate)){//有时间戳表明是离线消息。第一条消息播放提示音
			if(!Offline_first_sound){
				mEngine.playerMessage();
				Offline_first_sound = true;
			}
		}else {
			mEngine.playerMessage();
		}
		
		DBUtils dbUtil = mEngine.getDB();
		String fromName = "";
		boolean needSendNotify = true;
		if(isCustomer){//客户短信
			ClientInfo client = mEngine.getClientByPhoneNum(sender);
			if(client != null){
				com.talrolia.ezgc.model.Message chatMsg = new com.talrolia.ezgc.model.Message(client.getName(), mEngine.getCurrentUserTrueName(), MSG_TYPE_SMS_RECEIVE, content);
				if (dbUtil.isSDCardExist()) {
					SQLiteDatabase db = null;
					try {
						// Customer records live in a database named after the numeric client id,
						// such as 42.db.
						String customerJID = String.valueOf(client.getId());
						String dbName = customerJID + ".db";
						db = dbUtil.openOrCreateSDDatabase(dbName);
						dbUtil.insertMessage(db, chatMsg);
					} catch (SQLiteDiskIOException e) {
						showToastOnMain(R.string.sdcard_full);
					} finally {
						if (db != null) {
							db.close();
						}
					}
				}
				mEngine.openOrCreateConversation(String.valueOf(client.getId()), chatMsg, 35, false);
				fromName = client.getName();
				// No notification while the chat screen shows this client.
				if(Constants.activityName.equals(ChatActivity.TAG)){
					if(mEngine.getCrruntChater().equals(String.valueOf(client.getId()))){
						needSendNotify = false;
					}
				}
			}else{//无对应客户联系人数据，去同步
				Intent intent = new Intent(mContext, SyncService.class);
				startService(intent);
			}
		}else{//员工短信
			// parseName keeps the part before "@", which is the employee mark id used for lookup,
			// database name and conversation key.
			String userMark = StringUtils.parseName(sender);
			if(mEngine.getEmployeeFromMarkId(userMark) != null){
				com.talrolia.ezgc.model.Message chatMsg = new com.talrolia.ezgc.model.Message(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), MSG_TYPE_SMS_RECEIVE, content);
				if (dbUtil.isSDCardExist()) {
					SQLiteDatabase db = null;
					// A full card shows the toast without trying to open the database.
					if(DBUtils.isSDCardFull()){
						showToastOnMain(R.string.sdcard_full);
					}else {
						try {
							db = dbUtil.openOrCreateSDDatabase(userMark + ".db");
							dbUtil.insertMessage(db, chatMsg);
						} catch (SQLiteDiskIOException e) {
							showToastOnMain(R.string.sdcard_full);
						} finally {
							if (db != null) {
								db.close();
							}
						}
					}
				}
				mEngine.openOrCreateConversation(userMark, chatMsg, 33, false);
				mEngine.managerNearList(mEngine.getEmployeeFromMarkId(userMark));
				fromName = mEngine.getEmpTrueNameById(userMark);
				if(Constants.activityName.equals(ChatActivity.TAG)){
					String crruntChater = mEngine.getCrruntChater();
					int chatType = mEngine.getCrruntChatType();
					// Only a chat type of 33 is compared, after stripping the current partner down
					// to its local part.
					if(chatType == 33){
						crruntChater = StringUtils.parseName(crruntChater);
						if(crruntChater.equals(userMark)){
							needSendNotify = false;
						}
					}
				}
			}else{//无对应员工联系人数据，去同步
				Intent intent = new Intent(mContext, SyncService.class);
				startService(intent);
			}
		}
		
		Intent intent = new Intent();
		intent.setAction("com.talrolia.silktalk.SMS");
		intent.putExtra("isCustomer", isCustomer);
		intent.putExtra("sender", sender);
		intent.putExtra("senderName", fromName);
		intent.putExtra("recipient", recipient);
		intent.putExtra("content", content);
		sendOrderedBroadcast(intent, null);
		
		// The conversation list screen suppresses the notification for every SMS.
		if(Constants.activityName.equals(ConversationActivity.TAG)){
			needSendNotify = false;
		}
		if(needSendNotify){
			showNotification(R.drawable.ic_notice_launcher,
					getString(R.string.notification_new_message),
					fromName,
					getString(R.string.notification_new_message));//通知栏
		}
	}
	
	/**
	 * 处理文本加图片的消息去除p标签
	 */
	public static List<String> removePTag(String body){
		// Splits a body into text and image fragments. Uppercase <P> paragraphs are used when
		// present, otherwise lowercase, otherwise the whole body. Empty paragraphs are skipped.
		// For example, "<p>hi</p><p>a<img source='x'/>b</p>" gives "hi", "a", the image tag and
		// "b".
		List<String> result = new ArrayList<String>();
		String tempStr = null;
		int indexP1 = body.indexOf("<P>");
		int indexP2 = body.indexOf("<p>");
		if(indexP1 >= 0){
			int indexStart = indexP1;
			int indexEnd = body.indexOf("</P>", indexStart);
			while(indexStart >= 0 && indexEnd >= 0){
				tempStr = body.substring(indexStart + "<P>".length(), indexEnd);
				if(StringUtil.isNotEmpty(tempStr)){
					if(tempStr.indexOf("<img ") >= 0){
						List<String> tempList = dealPictureAndTextBody(tempStr);
						if(tempList != null && !tempList.isEmpty()){
							result.addAll(tempList);
						}
					}
					else{
						result.add(tempStr);
					}
				}
				indexStart = body.indexOf("<P>", indexEnd);
				if(indexStart < 0){
					break;
				}
				indexEnd = body.indexOf("</P>", indexStart);
			}
		}
		else if(indexP2 >= 0){
			int indexStart = indexP2;
			int indexEnd = body.indexOf("</p>", indexStart);
			while(indexStart >= 0 && indexEnd >= 0){
				tempStr = body.substring(indexStart + "<p>".length(), indexEnd);
				if(StringUtil.isNotEmpty(tempStr)){
					if(tempStr.indexOf("<img ") >= 0){
						List<String> tempList = dealPictureAndTextBody(tempStr);
						if(tempList != null && !tempList.isEmpty()){
							result.addAll(tempList);
						}
					}
					else{
						result.add(tempStr);
					}
				}
				indexStart = body.indexOf("<p>", indexEnd);
				if(indexStart < 0){
					break;
				}
				indexEnd = body.indexOf("</p>", indexStart);
			}
		}else {
			if(StringUtil.isNotEmpty(body)){
				if(body.indexOf("<img ") >= 0){
					List<String> tempList = dealPictureAndTextBody(body);
					if(tempList != null && !tempList.isEmpty()){
						result.addAll(tempList);
					}
				}
				else{
					result.add(body);
				}
			}
		}
		return result;
	}
	
	/**
	 * 处理图文消息
	 */
	public static List<String> dealPictureAndTextBody(String body){
		// The body must contain "<img ", otherwise the first substring gets an end index of -1 and
		// throws; every caller checks this first. "a<img source='x'/>b" gives "a", "<img
		// source='x'/>" and "b", with each piece trimmed.
		List<String> msgStrs = new ArrayList<String>();
		String tempStr = null;
		int indexStart = 0;
		int indexEnd = body.indexOf("<img ");
		tempStr = body.substring(indexStart, indexEnd).trim();
		if(StringUtil.isNotEmpty(tempStr)){
			msgStrs.add(tempStr);
		}
		indexStart = indexEnd;
		indexEnd = body.indexOf("/>", indexStart);
		while(indexStart >= 0 && indexEnd >= 0){
			tempStr = body.substring(indexStart, indexEnd + "/>".length()).trim();
			msgStrs.add(tempStr);
			indexStart = body.indexOf("<img ", indexEnd);
			if(indexStart < 0){
				break;
			}
			// Text between two image tags is added only when there is a gap between them.
			if(indexStart > indexEnd + "/>".length()){
				tempStr = body.substring(indexEnd + "/>".length(), indexStart).trim();
				msgStrs.add(tempStr);
			}
			indexEnd = body.indexOf("/>", indexStart);
		}
		// Text after the last "/>" is the trailing piece; it is dropped when empty after trimming.
		indexEnd = body.lastIndexOf("/>");
		tempStr = body.substring(indexEnd + "/>".length()).trim();
		if(StringUtil.isNotEmpty(tempStr)){
			msgStrs.add(tempStr);
		}
		return msgStrs;
	}
	
	/**
	 * 处理图文消息
	 */
	private void processPictureAndTextMsg(String from, String body){
		 // The full sender address goes into the broadcast, while the local part keys the lookup,
		 // database and conversation.
		 String sender = from;
			
		List<String> msgStrs = removePTag(body);
		String userMark = StringUtils.parseName(from);
		final EmployeesInfo employee = mEngine.getEmployeeFromMarkId(userMark);
		if(employee != null){
			mEngine.managerNearList(mEngine.getEmployeeFromMarkId(userMark));
			final String dbName = userMark + ".db";
			final List<com.talrolia.ezgc.model.Message> msgs = new ArrayList<com.talrolia.ezgc.model.Message>();
			com.talrolia.ezgc.model.Message chatMsg;
			for (String temp : msgStrs) {
				if(temp.indexOf("<img ") >= 0){
					chatMsg = new com.talrolia.ezgc.model.Message(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), MSG_TYPE_PHOTO_AND_TEXT_RECEIVE, temp);
					//处理接收消息的时间戳
					if(StringUtil.isNotEmpty(mDate)){
						chatMsg.setChatday(mDate);
					}
					if(StringUtil.isNotEmpty(mTime)){
						chatMsg.setSenttime(mTime);
					}
					if(mSenconds != 0L){
						chatMsg.setMillisecond(mSenconds);
					}
					String tempUrl = getImgUrl(temp);
					chatMsg.setPictureURL(tempUrl);
				}else if(temp.indexOf("<span>")>=0 && temp.indexOf("</span>")>=0){
					 // Span fragments keep only the inner span text.
					 String tempLast = temp.substring(temp.indexOf("<span>")+"<span>".length(), temp.indexOf("</span>"));
					  chatMsg = new com.talrolia.ezgc.model.Message(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), MSG_TYPE_RECIEVE, tempLast);
					 
					//处理接收消息的时间戳
					if(StringUtil.isNotEmpty(mDate)){
						chatMsg.setChatday(mDate);
					}
					if(StringUtil.isNotEmpty(mTime)){
						chatMsg.setSenttime(mTime);
					}
					if(mSenconds != 0L){
						chatMsg.setMillisecond(mSenconds);
					}
					 
				}else {
					 chatMsg = new com.talrolia.ezgc.model.Message(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), MSG_TYPE_RECIEVE, temp);
					 
					 //处理接收消息的时间戳
						if(StringUtil.isNotEmpty(mDate)){
							chatMsg.setChatday(mDate);
						}
						if(StringUtil.isNotEmpty(mTime)){
							chatMsg.setSenttime(mTime);
						}
						if(mSenconds != 0L){
							chatMsg.setMillisecond(mSenconds);
						}
						
				}
				
				msgs.add(chatMsg);
				mEngine.openOrCreateConversation(userMark, chatMsg, 33, false);								
			}
			// Written off the listener thread; any exception during the write is ignored and the
			// database is closed in finally.
			new Thread(){//存储为本地的聊天记录。
				public void  run() {
					boolean isSDExist = dbUtil.isSDCardExist();
					if(!isSDExist){
						
					}else if(DBUtils.isSDCardFull()){
						showToastOnMain(R.string.sdcard_full);
					}else{
						SQLiteDatabase db = null;
						try {
							db = dbUtil.openOrCreateSDDatabase(dbName);
							dbUtil.insertMessages(db, msgs);
						}catch(Exception e){
							
						}finally{
							if (db != null) {
								db.close();
							}
						}
						
					}
				};
			}.start();
			
			boolean needSendNotify = true;
			final String fromName = mEngine.getEmpTrueNameById(userMark);
			if(Constants.activityName.equals(ChatActivity.TAG)){
				String crruntChater = mEngine.getCrruntChater();
				int chatType = mEngine.getCrruntChatType();
				if(chatType == 33){
					crruntChater = StringUtils.parseName(crruntChater);
					if(crruntChater.equals(userMark)){
						needSendNotify = false;
					}
				}
			}
			
			// The sound plays after the fragments are cached, following the same
			// first-delayed-message rule as the other paths.
			if(StringUtil.isNotEmpty(mDate)){//有时间戳表明是离线消息。第一条消息播放提示音
				if(!Offline_first_sound){
					mEngine.playerMessage();
					Offline_first_sound = true;
				}
			}else {
				mEngine.playerMessage();
			}
			Intent intent = new Intent();
			intent.setAction("com.talrolia.silktalk.PICTURE_AND_TEXT");
			intent.putExtra("sender", sender);
			sendOrderedBroadcast(intent, null);
			
			if(Constants.activityName.equals(ConversationActivity.TAG)){
				needSendNotify = false;
			}
			if(needSendNotify){
				showNotification(R.drawable.ic_notice_launcher,
						getString(R.string.notification_new_message),
						fromName,
						getString(R.string.notification_new_message));//通知栏
			}
		}else{//本地无对应元工信息，进行同步
			Intent intent = new Intent(mContext, SyncService.class);
			startService(intent);
		}
	}
	
	/**
	 * 取得图文消息中的图片地址
	 */
	public static String getImgUrl(String urlStr){
		
	// Returns "" for empty input or when no quote appears, and null when the quoted value cannot
	// be found. A double quote at any position past 0 wins over a single quote. For "<img
	// source='pic.jpg'/>" the value between the quotes after "source" is "pic.jpg".
	if(StringUtil.isEmpty(urlStr)){
		return "";
	}

	int index1 = urlStr.indexOf("'");
	int index2 = urlStr.indexOf("\"");
	if(index1 < 0 && index2 < 0){
		return "";
	}
	String flag = "";
	if(index1 > 0){
		flag = "'";
	}
	if(index2 > 0){
		flag = "\"";
	}
	
	String url = null;
	int indexStart = urlStr.indexOf("<img ");
	indexStart = urlStr.indexOf("source", indexStart + "<img ".length());
	indexStart = urlStr.indexOf(flag, indexStart + "source".length());
	int indexEnd = urlStr.indexOf(flag, indexStart + flag.length());
	if(indexStart >= 0 && indexEnd >= 0){
		url = urlStr.substring(indexStart + flag.length(), indexEnd).trim();
	}
	return url;
	}
	
	/**
	 * 取得语音地址
	 */
	public static String getSoundUrl(String urlStr){
	// Returns the trimmed text between the first sound tags: "<sound> a.amr </sound>" gives
	// "a.amr". Returns null for empty input or missing tags.
	if(StringUtil.isEmpty(urlStr)){
		return null;
	}
	String url = null;
	int indexStart = urlStr.indexOf("<sound>");
	int indexEnd = urlStr.indexOf("</sound>", indexStart + "<sound>".length());
	if(indexStart >= 0 && indexEnd >= 0){
		url = urlStr.substring(indexStart + "<sound>".length(), indexEnd).trim();
	}
	return url;
	}
	
	/**
	 * 处理语音消息
	 */
	private void processSoundMsg(String from, String body){
		 // Same flow as processPictureAndTextMsg: fragments with a sound tag store their sound
		 // address, and other fragments are stored as plain received text.
		 String sender = from;
			
		List<String> msgStrs = removePTag(body);
		String userMark = StringUtils.parseName(from);
		final EmployeesInfo employee = mEngine.getEmployeeFromMarkId(userMark);
		if(employee != null){
			mEngine.managerNearList(mEngine.getEmployeeFromMarkId(userMark));
			final String dbName = userMark + ".db";
			final List<com.talrolia.ezgc.model.Message> msgs = new ArrayList<com.talrolia.ezgc.model.Message>();
			com.talrolia.ezgc.model.Message chatMsg;
			for (String temp : msgStrs) {
				if(temp.indexOf("<sound>") >= 0){
					chatMsg = new com.talrolia.ezgc.model.Message(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), MSG_TYPE_SOUND_RECEIVE, temp);
					//处理接收消息的时间戳
					if(StringUtil.isNotEmpty(mDate)){
						chatMsg.setChatday(mDate);
					}
					if(StringUtil.isNotEmpty(mTime)){
						chatMsg.setSenttime(mTime);
					}
					if(mSenconds != 0L){
						chatMsg.setMillisecond(mSenconds);
					}
					
					String tempSoundUrl = getSoundUrl(temp);
					chatMsg.setSoundURL(tempSoundUrl);
				}else {
					chatMsg = new com.talrolia.ezgc.model.Message(mEngine.getEmpTrueNameById(userMark), mEngine.getCurrentUserTrueName(), MSG_TYPE_RECIEVE, temp);
					//处理接收消息的时间戳
					if(StringUtil.isNotEmpty(mDate)){
						chatMsg.setChatday(mDate);
					}
					if(StringUtil.isNotEmpty(mTime)){
						chatMsg.setSenttime(mTime);
					}
					if(mSenconds != 0L){
						chatMsg.setMillisecond(mSenconds);
					}
				}				
				msgs.add(chatMsg);
				mEngine.openOrCreateConversation(userMark, chatMsg, 33,false);								
			}
			// Unlike the picture path, only disk IO errors are caught here, and they show the
			// full-card toast.
			new Thread(){//存储到数据库。
				public void  run() {
					if(dbUtil.isSDCardExist()){
						SQLiteDatabase db = null;
						try {
							db = dbUtil.openOrCreateSDDatabase(dbName);
							dbUtil.insertMessages(db, msgs);
						} catch (SQLiteDiskIOException e) {
							showToastOnMain(R.string.sdcard_full);
						} finally {
							if (db != null) {
								db.close();
							}
						}
					}
				};
			}.start();
			
			boolean needSendNotify = true;
			final String fromName = mEngine.getEmpTrueNameById(userMark);
			if(Constants.activityName.equals(ChatActivity.TAG)){
				String crruntChater = mEngine.getCrruntChater();
				int chatType = mEngine.getCrruntChatType();
				if(chatType == 33){
					crruntChater = StringUtils.parseName(crruntChater);
					if(crruntChater.equals(userMark)){
						needSendNotify = false;
					}
				}
			}
			if(StringUtil.isNotEmpty(mDate)){//有时间戳表明是离线消息。第一条消息播放提示音
				if(!Offline_first_sound){
					mEngine.playerMessage();
					Offline_first_sound = true;
				}
			}else {
				mEngine.playerMessage();
			}
			Intent intent = new Intent();
			intent.setAction("com.talrolia.silktalk.SOUND_MSG");
			intent.putExtra("sender", sender);
			sendOrderedBroadcast(intent, null);
			
			if(Constants.activityName.equals(ConversationActivity.TAG)){
				needSendNotify = false;
			}
			if(needSendNotify){
				showNotification(R.drawable.ic_notice_launcher,
						getString(R.string.notification_new_message),
						fromName,
						getString(R.string.notification_new_message));//通知栏
			}
		}else{//本地无对应元工信息，进行同步
			Intent intent = new Intent(mContext, SyncService.class);
			startService(intent);
		}
	}
		
	//是否是正在输入状态。
	private boolean chatstates(Message message) {
		// Returns true for a composing notice after broadcasting the sender, which makes the
		// caller skip the message.
		PacketExtension pe = message.getExtension(
				"composing", "http://jabber.org/protocol/chatstates");
		if (pe != null) {
			Intent intent = new Intent("com.talrolia.silktalk.COMPOSING");
			intent.putExtra("jid", message.getFrom());
			sendBroadcast(intent);
			return true;
		}
		return false;
	}

	/**
	 * Every notification uses the same id, so a new message replaces the previous one instead of
	 * stacking. FLAG_UPDATE_CURRENT refreshes the extras of the existing pending intent. The
	 * vibrate pattern waits 100 ms, then vibrates for 100 ms.
	 */
	public void showNotification(int drawableId, String tickerStr,
			String title, String content) {
		notification = new Notification(drawableId, tickerStr,
				System.currentTimeMillis());
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("notification", 1);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				Constants.MESSAGE_NOTIFICATION, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, title, content, contentIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE;
		notification.vibrate = new long[] { 100, 100 };
		TalkEngine.getInstance(mContext).getNM()
				.notify(Constants.MESSAGE_NOTIFICATION, notification);
	}
	
	
	/**
	 * Callers run on listener and worker threads, so the toast is posted to the main looper.
	 */
	private void showToastOnMain(final int resId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Reads the saved offline credentials and hands them to the engine. The password key depends
	 * on whether the login is by phone, and missing values are passed as "".
	 */
	public Boolean login(){
		SharedPreferences loginOfflinePreferences = mContext.getSharedPreferences("silktalk_file_data_offline", 0);
		
		
		String password = "";
		
		if(Constants.isLoginByPhone){
			password = loginOfflinePreferences.getString("passwordbyphone", "");
		}else {
			password = loginOfflinePreferences.getString("password", "");
		}
		String event_id = loginOfflinePreferences.getString("groupno", "");
		String user_account = loginOfflinePreferences.getString("username", "");
		
		return mEngine.login(event_id,user_account,password);
	}
}
