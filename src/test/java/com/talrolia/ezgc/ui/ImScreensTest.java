package com.talrolia.ezgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.Backend;
import backend.State;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.dialog.CrmDialogActivity;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.IntegralQueryInfo;
import com.talrolia.ezgc.model.IntegralQueryItemInfo;
import com.talrolia.ezgc.model.LoginInfo;
import com.talrolia.ezgc.model.MessageInfoIQ;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.widget.TabHost;
import com.talrolia.ezgc.service.Converter;
import com.talrolia.ezgc.service.PacketService;

/**
 * The login, home, chat, contacts, phone and settings screens open as the app reaches them, each
 * showing what its code fills; a picture of each goes to target/screens/im/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ImScreensTest {
	private Backend backend;
	/** The services that the app started, kept as a device keeps them: a start again only calls onStartCommand. */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Before
	public void start() throws Exception {
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		backend = new Backend("stubs/backend/seed.json");
		backend.start(9020, 9091, 0, 0);
		// a loaded machine: the logins wait for the TLS that the server requires
		SmackConfiguration.setPacketReplyTimeout(10000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		TalkEngine.clearInstance(RuntimeEnvironment.getApplication());
		// a fresh start: the home screen waits for the services that this test creates
		TalkEngine.isPacketServiceCreated = false;
		TalkEngine.isSilkTalkServiceCreated = false;
	}

	@After
	public void stop() throws Exception {
		XMPPManager.disconnect();
		backend.stop();
	}

	@Test
	public void loginScreensOpenBeforeLogin() throws Exception {
		LoginInfo company = new LoginInfo();
		company.companyName = "示例科技有限公司";
		company.companyMobile = "888";
		open(LoginSelectCompanyActivity.class, new Intent().putParcelableArrayListExtra("companyList",
				new ArrayList<LoginInfo>(Arrays.asList(company))), "示例科技有限公司");
		open(WelcomeActivity.class, new Intent(), null);
		open(LoginByPhoneActivity.class, new Intent(), null);
		open(AppleTryActivity.class, new Intent(), null);
		Activity demo = open(AppleTryTypeActivity.class, new Intent(), null);
		// the trial application form is reached from the demo chooser
		demo.findViewById(R.id.apple_try_type_apply_btn).performClick();
		next(demo, AppleTryActivity.class);
		open(ForgotPasswordActivity.class, new Intent(), null);
		open(RegisterActivity.class, new Intent(), null);
	}

	@Test
	public void homeAndChatScreensOpenAfterLogin() throws Exception {
		// a colleague writes while the app is offline: the chat server keeps it in the history
		XMPPConnection colleague = loggedIn("8001.888");
		Message earlier = new Message("8002.888@im.example", Message.Type.chat);
		earlier.setBody("下午三点开会");
		colleague.sendPacket(earlier);
		login(true);
		// the chat, its history from the server, and a new group with its members, over the chat
		// server
		bindConverter();
		Activity chat = open(ChatActivity.class, new Intent().putExtra("chatType", 33).putExtra("chatPerson", "8001.888"), "张伟");
		// the typing notice and the state wait for their events, no placeholder shows
		assertFalse(shows(chat.getWindow().getDecorView(), "对方正在输入"));
		assertFalse(shows(chat.getWindow().getDecorView(), "聊天状态"));
		// a reply shows at once in the open chat, which knows its sender by the resource that the colleague asked for
		Message reply = new Message("8002.888@im.example", Message.Type.chat);
		reply.setBody("三点见");
		colleague.sendPacket(reply);
		assertTrue(shows(await(chat, ShadowDialog.getLatestDialog(), "三点见").getDecorView(), "三点见"));
		// the colleague types: the app's typing event shows the notice in the open chat
		Message typing = new Message("8002.888@im.example", Message.Type.chat);
		typing.addExtension(new DefaultPacketExtension("composing", "http://jabber.org/protocol/chatstates"));
		colleague.sendPacket(typing);
		assertTrue(shows(await(chat, ShadowDialog.getLatestDialog(), "对方正在输入").getDecorView(), "对方正在输入"));
		shot(chat, "ChatActivity_typing");
		open(RecordActivity.class, new Intent().putExtra("chatType", 33).putExtra("chatPerson", "8001.888")
				.putExtra("chatName", "张伟"), "下午三点开会");
		colleague.disconnect();
		Activity addGroup = open(AddGroupActivity.class, new Intent().putExtra("selected_index", 16), null);
		((TextView) addGroup.findViewById(R.id.add_group_name)).setText("项目组");
		addGroup.findViewById(R.id.add_group_complete).performClick();
		// on a device the members come back over the network once the screen has resumed and
		// listens; here the server answers at once, so the screen's tasks start when it is idle
		ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper())
				.post(() -> AsyncTask.THREAD_POOL_EXECUTOR.execute(task)));
		Activity members = open(GroupMembersActivity.class, next(addGroup, GroupMembersActivity.class), "李娜");
		ShadowPausedAsyncTask.overrideExecutor(null);
		// a long press on a row offers its delete button, which the owner's own row keeps hidden
		ListView memberList = (ListView) members.findViewById(R.id.group_members_list);
		View ownRow = memberList.getChildAt(0);
		memberList.getOnItemLongClickListener().onItemLongClick(memberList, ownRow, 0, 0);
		assertEquals(View.GONE, ownRow.findViewById(R.id.group_members_list_item_delete).getVisibility());
		members.findViewById(R.id.group_members_add).performClick();
		open(AddGroupMembersActivity.class, next(members, AddGroupMembersActivity.class), "技术部");
		// the offline login compares with the last login and opens the home screen
		next(open(LoginTasksActivity.class, new Intent().putExtra("groupNum", "888").putExtra("ext", "8002")
				.putExtra("pwd", "123456"), null), MainActivity.class);
		open(EngagedActivity.class, new Intent(), "重新登录");
		open(TaskListActivity.class, new Intent(), null);
		open(SearchActivity.class, new Intent(), null);
		Activity scroll = open(ScrollActivity.class, new Intent().putExtra("selected_index", 16), "销售部");
		int[] tabs = { R.id.colleague_icon, R.id.group_icon, R.id.onLine_icon, R.id.near_icon };
		for (int i = 0; i < tabs.length; i++) {
			scroll.findViewById(tabs[i]).performClick();
			// the page slides in: the first drawing after the slide's time moves it into place
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			shot(scroll, "ScrollActivity_" + i);
			shot(scroll, "ScrollActivity_" + i);
		}
		open(ConversationActivity.class, new Intent().putExtra("selected_index", 17), "最近会话");
		open(SearchRecordActivity.class, new Intent().putExtra("userMark", "8001.888")
				.putStringArrayListExtra("dateList", new ArrayList<String>())
				.putIntegerArrayListExtra("countList", new ArrayList<Integer>()), null);
		Activity profile = open(UserInfoDetailActivity.class, new Intent().putExtra("edit_user_info_flag", true), "李娜");
		// the number line's call goes to the extension: the switchboard records it
		profile.findViewById(R.id.user_info_num).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && backend.state.rows("calls").isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("8002", State.str(backend.state.rows("calls").get(0), "from"));
		Activity card = open(ColleagueInfoDetailActivity.class, new Intent().putExtra("user_info_ext", "8001")
				.putExtra("edit_user_info_flag", false), "张伟");
		// its message button opens the chat with that colleague
		card.findViewById(R.id.msg_layout).performClick();
		assertEquals("8001.888", next(card, ChatActivity.class).getStringExtra("chatPerson"));
		open(HeadImageActivity.class, new Intent().putExtra("user_info_ext", "8001")
				.putExtra("edit_user_info_flag", false), null);
		open(InputTextActivity.class, new Intent().putExtra("common_input_id", Constants.COMMON_INPUT_ID_LIST[3])
				.putExtra("common_input_length", 50).putExtra("common_input_name", "个性签名")
				.putExtra("common_input_content", "你好"), "你好");
		// a group's name comes back to the group form with 完成
		Activity name = open(InputTextActivity.class, new Intent().putExtra("common_input_id", Constants.COMMON_INPUT_ID_LIST[0])
				.putExtra("common_input_length", 100).putExtra("common_input_name", "群名称")
				.putExtra("common_input_content", "项目组"), "项目组");
		name.findViewById(R.id.add_group_complete).performClick();
		assertEquals(1, shadowOf(name).getResultCode());
		assertEquals("项目组", shadowOf(name).getResultIntent().getStringExtra("common_input_content"));
	}

	@Test
	public void aSecondLoginAfterTheScreenWasOffAsksToLogInAgain() throws Exception {
		ActivityController<MainActivity> home = login(false);
		// the screen goes off: the app goes offline; on again, it connects anew
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		for (int i = 0; i < 100 && XMPPManager.isConnected(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		home.restart().resume();
		runServicesUntil("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION");
		// a colleague's message comes in on the new connection
		XMPPConnection colleague = loggedIn("8001.888");
		Message hello = new Message("8002.888@im.example", Message.Type.chat);
		hello.setBody("在吗");
		colleague.sendPacket(hello);
		runServicesUntil("com.talrolia.silktalk.MESSAGE");
		colleague.disconnect();
		// the same account logs in elsewhere: the app asks to log in again
		XMPPConnection elsewhere = loggedIn("8002.888");
		open(EngagedActivity.class, next(home.get(), EngagedActivity.class), "重新登录");
		elsewhere.disconnect();
	}

	@Test
	public void phoneAndContactScreensOpenAfterLogin() throws Exception {
		Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Phonebook.class, CallLog.AUTHORITY);
		login(false);
		// the phone screen's four tabs: dialer with the call log, colleagues, clients, phone book
		Activity dial = open(DialMainActivity.class, new Intent().putExtra("selected_index", 19), "13700000001");
		assertEquals("拨号", ((TextView) dial.findViewById(R.id.chat_name)).getText().toString());
		Class<?>[] tabs = { DialerActivity.class, DialColleagueActivity.class, ClientListActivity.class, ContactListActivity.class };
		String[] rows = { "13700000001", "销售部", "赵敏", "王芳" };
		for (int i = 0; i < tabs.length; i++) {
			((TabHost) dial.findViewById(R.id.tabhost)).setCurrentTab(i);
			Window window = await(dial, ShadowDialog.getLatestDialog(), rows[i]);
			shot(window, tabs[i].getSimpleName());
			assertTrue(tabs[i].getSimpleName() + " shows " + rows[i], shows(window.getDecorView(), rows[i]));
			// the lists' "no data" notice shows only when they are empty
			assertFalse(shows(window.getDecorView(), "没有数据"));
		}
		// a number typed on the dial pad and called shows in its call log; the host leaves the sync
		// service that stopped itself undestroyed, whose onDestroy clears the sync flag
		Constants.sIsBackgroudSync = false;
		((TabHost) dial.findViewById(R.id.tabhost)).setCurrentTab(0);
		Activity dialer = ((DialMainActivity) dial).getLocalActivityManager().getCurrentActivity();
		for (int key : new int[] { R.id.dial_1, R.id.dial_3, R.id.dial_9, R.id.dial_1, R.id.dial_2, R.id.dial_3, R.id.dial_4 }) {
			dialer.findViewById(key).performClick();
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		dialer.findViewById(R.id.dial_search).performClick();
		View callLog = dialer.findViewById(R.id.dial_contact_list);
		for (int i = 0; i < 100 && !shows(callLog, "1391234"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(shows(callLog, "1391234"));
		open(DialUserDetailsActivity.class, new Intent().putExtra("user_info_ext", "8001")
				.putExtra("edit_user_info_flag", false), "张伟");
		open(ContactInfoActivity.class, new Intent().putExtra("id", 1L), "13700000001");
		open(ClientActivity.class, new Intent().putExtra("selected_index", 17), "华东贸易公司");
		open(ClientInfoActivity.class, new Intent().putExtra("id", 1L), "赵敏");
		open(ClientInfoDetailActivity.class, new Intent().putExtra("client_info_id", 1L), "赵敏");
		open(ClientInfoDetailsActivity.class, new Intent().putExtra("client_info_id", 1L), "赵敏");
		open(InviteFriendActivity.class, new Intent().putExtra("isFromConfig", true), null);
		open(InviteFriendAddMemberActivity.class, new Intent(), "王芳");
	}

	@Test
	public void settingsScreensOpenAfterLogin() throws Exception {
		login(false);
		Activity config = open(ConfigActivity.class, new Intent(), null);
		// a callback setting that the server refuses says why
		backend.state.find("companies", "companyNumber", "888").addProperty("isCallback", 0);
		config.findViewById(R.id.set_callback).performClick();
		for (int i = 0; i < 100 && !"企业未开通回拨设置".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("企业未开通回拨设置", ShadowToast.getTextOfLatestToast());
		open(ConfigDirectCallActivity.class, new Intent(), null);
		open(ConfigSyncActivity.class, new Intent(), null);
		open(SetUIActivity.class, new Intent(), null);
		open(SetClientTypeActivity.class, new Intent(), null);
		open(FeedBackActivity.class, new Intent(), null);
		Activity html = open(HtmlShowActivity.class, new Intent().putExtra("url_param", "file:///android_asset/version_cn.html")
				.putExtra("title_param", "版本说明").putExtra("from_param", 24), "版本说明");
		assertEquals("file:///android_asset/version_cn.html",
				shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl());
		open(ChangePasswordActivity.class, new Intent(), null);
		open(ConfigLisenceActivity.class, new Intent(), null);
		open(ExplainOfflineActivity.class, new Intent(), null);
		open(VoiceHcentActivity.class, new Intent(), "press and speak");
		open(CrmDialogActivity.class, new Intent(), null);
	}

	@Test
	public void aGroupMadeBesideAGroupWithoutANameIsRenamedAsTyped() throws Exception {
		login(false);
		// the login joins the rooms of the user's groups, once their download has ended
		GroupChatManager groups = TalkEngine.getInstance(RuntimeEnvironment.getApplication()).getGroupChatManager();
		runServicesUntil("com.talrolia.silktalk.GROUP_NOTICE");
		String room = groups.getGroupList().get(0).getGroupJID();
		for (int i = 0; i < 100 && groups.getOnLineUsers(room) == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertNotNull(groups.getOnLineUsers(room));
		// a group of the list that has no name does not stop a new one
		TalkEngine.getInstance(RuntimeEnvironment.getApplication()).getGroupChatManager().getGroupList().add(new Group());
		Activity addGroup = open(AddGroupActivity.class, new Intent().putExtra("selected_index", 16), null);
		((TextView) addGroup.findViewById(R.id.add_group_name)).setText("项目组");
		addGroup.findViewById(R.id.add_group_complete).performClick();
		// its owner saves a new name with "&" on its members screen: the chat server keeps it as typed
		Intent rename = next(addGroup, GroupMembersActivity.class).putExtra("update", true)
				.putExtra("groupName", "研发&测试").putExtra("groupNocice", "").putExtra("groupDesc", "");
		open(GroupMembersActivity.class, rename, null).findViewById(R.id.group_members_back).performClick();
		// only the server's copy is awaited: the host fails when one receiver gets two notices at once
		for (int i = 0; i < 100 && backend.state.find("chatGroups", "displayName", "研发&测试") == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(backend.state.find("chatGroups", "displayName", "研发&测试"));
	}

	@Test
	public void aConversationDeletedAfterANewOneCameInIsTheLongPressedOne() throws Exception {
		login(false);
		XMPPConnection colleague = loggedIn("8001.888");
		Message hello = new Message("8002.888@im.example", Message.Type.chat);
		hello.setBody("在吗");
		colleague.sendPacket(hello);
		Activity conversations = open(ConversationActivity.class, new Intent().putExtra("selected_index", 17), "张伟");
		ListView list = (ListView) conversations.findViewById(R.id.common_list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// the host's showDialog asks only onCreateDialog(int): the screen's dialog is built as Android builds it
		AlertDialog delete = ReflectionHelpers.callInstanceMethod(conversations, "onCreateDialog",
				ClassParameter.from(int.class, 0), ClassParameter.from(Bundle.class, null));
		delete.show();
		// another colleague writes while the dialog is open: his conversation goes on top
		XMPPConnection other = loggedIn("8003.888");
		Message again = new Message("8002.888@im.example", Message.Type.chat);
		again.setBody("在吗");
		other.sendPacket(again);
		await(conversations, delete, "王强");
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		View screen = layout(conversations.getWindow());
		assertTrue(shows(screen, "王强"));
		assertFalse(shows(screen, "张伟"));
		colleague.disconnect();
		other.disconnect();
	}

	@Test
	public void aContactTappedAfterASearchWasClearedIsCalled() throws Exception {
		Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		login(false);
		Activity book = open(ContactListActivity.class, new Intent(), "王芳");
		EditText search = (EditText) book.findViewById(R.id.serach_edittext);
		search.setText("x");
		for (int i = 0; i < 100 && shows(layout(book.getWindow()), "王芳"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		search.setText("");
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) layout(book.getWindow()).findViewById(R.id.letter_list_view);
		int row = list.getHeaderViewsCount();
		Dialog before = ShadowDialog.getLatestDialog();
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
		ShadowLooper.idleMainLooper();
		// the tap dials 王芳's only number, which asks how to call
		assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void textTypedInAClientChatStaysWhileTheClipboardHoldsAFilePath() throws Exception {
		login(false);
		File copied = new File(RuntimeEnvironment.getApplication().getFilesDir(), "copied.png");
		copied.createNewFile();
		((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setText(copied.getPath());
		Activity chat = open(ChatActivity.class, new Intent().putExtra("chatType", 35).putExtra("chatClient", 1L), "赵敏");
		EditText input = (EditText) chat.findViewById(R.id.chat_input);
		input.setText("明天下午见");
		ShadowLooper.idleMainLooper();
		assertEquals("明天下午见", input.getText().toString());
	}

	@Test
	public void aHistoryReplyOnAFullCardSaysSo() throws Exception {
		// the card has 40 KB left; the chat server's history comes back with one message
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
		MessageInfoIQ reply = new MessageInfoIQ();
		reply.setMsgHistoryList(new ArrayList<>(Arrays.asList(
				new MessageInfoIQ.MsgHistory("2025-01-02 10:00:00", "8001.888", "8002.888", "早"))));
		TalkEngine.getInstance(RuntimeEnvironment.getApplication()).dealRecordMsgList(reply);
		for (int i = 0; i < 100 && !"SD卡空间不足".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("SD卡空间不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aColleagueSyncThatTheServerRefusesKeepsTheColleagues() throws Exception {
		login(false);
		Constants.mLayout_flag = 0; // the colleague page, whichever page an earlier case left
		Activity scroll = open(ScrollActivity.class, new Intent().putExtra("selected_index", 16), "公司直属");
		// the menu's colleague sync, which the server refuses: the list stays as it was
		backend.im("IMsyncUsers", r -> JsonParser.parseString("{\"user\":{\"result\":\"0\"}}").getAsJsonObject());
		RoboMenuItem sync = new RoboMenuItem();
		sync.setGroupId(0);
		scroll.onOptionsItemSelected(sync);
		NotificationManager notices = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		for (int i = 0; i < 100 && shadowOf(notices).getAllNotifications().stream()
				.noneMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("同步完成")); i++) {
			Thread.sleep(50);
		}
		// the sync's refresh of the list comes right after its notice
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertTrue(shows(layout(scroll.getWindow()), "公司直属"));
	}

	@Test
	public void aStoppedPacketServiceNoLongerHearsPresences() throws Exception {
		login(false);
		services.get(PacketService.class.getName()).destroy();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// a colleague comes online and writes: the message is heard, the destroyed service hears nothing
		XMPPConnection colleague = loggedIn("8001.888");
		Message hello = new Message("8002.888@im.example", Message.Type.chat);
		hello.setBody("在吗");
		colleague.sendPacket(hello);
		runServicesUntil("com.talrolia.silktalk.MESSAGE");
		assertFalse(sent("com.talrolia.silktalk.PRESENCE"));
		colleague.disconnect();
	}

	@Test
	public void textTypedOnWhileASearchRunsIsWhatTheListShows() throws Exception {
		login(false);
		// the history holds two messages with 早; the search tasks run when the test lets them
		SQLiteDatabase history = com.talrolia.ezgc.utils.DBUtils.openOrCreateSDDatabase("8001.888.db");
		for (String text : new String[] { "早上好", "早点休息" }) {
			TalkEngine.getInstance(RuntimeEnvironment.getApplication()).getDB().insertMessage(history,
					new com.talrolia.ezgc.model.Message("8001.888", "8002.888", (byte) 1, text));
		}
		history.close();
		ArrayList<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			// 上 is typed while the search for 早 runs: the list ends with the one message of 早上
			Activity search = Robolectric.buildActivity(SearchRecordActivity.class, new Intent().putExtra("userMark", "8001.888")).setup().get();
			EditText records = (EditText) search.findViewById(R.id.serach_record_edittext);
			records.setText("早");
			records.setText("早上");
			while (!held.isEmpty()) {
				held.remove(0).run();
				ShadowLooper.idleMainLooper();
			}
			ListView found = (ListView) search.findViewById(R.id.search_result_list);
			assertEquals(1, found.getAdapter().getCount() - found.getFooterViewsCount());
			// on the colleagues' page 1 is typed and taken back while the search for 800 runs: all three show
			Constants.mLayout_flag = 0;
			ScrollActivity scroll = (ScrollActivity) Robolectric.buildActivity(ScrollActivity.class, new Intent().putExtra("selected_index", 16)).setup().get();
			while (!held.isEmpty()) {
				held.remove(0).run();
				ShadowLooper.idleMainLooper();
			}
			EditText colleagues = (EditText) scroll.findViewById(R.id.serach_edittext);
			colleagues.setText("800");
			colleagues.setText("8001");
			held.remove(0).run();
			colleagues.setText("800");
			ShadowLooper.idleMainLooper();
			assertTrue(held.isEmpty());
			layout(scroll.getWindow());
			assertTrue(shows(scroll.colleagueListContent.getView().findViewById(R.id.list_view), "王强"));
			// and on the clients' page: both clients' codes match C00
			EditText clients = (EditText) scroll.clientContent.getView().findViewById(R.id.serach_edittext);
			clients.setText("C00");
			clients.setText("C001");
			held.remove(0).run();
			clients.setText("C00");
			ShadowLooper.idleMainLooper();
			assertTrue(held.isEmpty());
			assertEquals(2, ((ListView) scroll.clientContent.getView().findViewById(R.id.search_list_view)).getAdapter().getCount());
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	@Test
	public void aChatWithAColleagueOrClientNoLongerListedSaysSoAndCloses() throws Exception {
		TalkEngine engine = TalkEngine.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(engine.login("888", "8002", "123456"));
		// the conversations stay listed after a sync has taken their colleague and client off the lists
		Intent[] chats = { new Intent().putExtra("chatType", 33).putExtra("chatPerson", "8009.888"),
				new Intent().putExtra("chatType", 35).putExtra("chatClient", 99L) };
		for (Intent chat : chats) {
			Conversation listed = new Conversation();
			listed.setId(chat.getIntExtra("chatType", 0) == 33 ? "8009.888" : "99");
			engine.addConversation2List(listed);
			ShadowToast.reset();
			Activity gone = Robolectric.buildActivity(ChatActivity.class, chat).create().get();
			assertTrue(gone.isFinishing());
			assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void anSmsToAColleagueIsListedAsAnSmsAndMarkedWhenItFails() throws Exception {
		login(false);
		TalkEngine engine = TalkEngine.getInstance(RuntimeEnvironment.getApplication());
		bindConverter();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", 33)
				.putExtra("chatPerson", "8001.888").putExtra("chatMode", (byte) 1)).setup().get();
		java.util.List<com.talrolia.ezgc.model.Message> listed = ReflectionHelpers.getField(chat, "mMsgList");
		// with no number to send to, nothing is listed as sent
		EmployeesInfo colleague = engine.getEmployeeFromMarkId("8001.888");
		String number = colleague.getMainNumber();
		colleague.setMainNumber("");
		((EditText) chat.findViewById(R.id.chat_input)).setText("三点开会");
		chat.findViewById(R.id.chat_send).performClick();
		assertTrue(listed.isEmpty());
		// the app is no longer logged in to the chat server, so the SMS fails: it is listed as an
		// SMS and then marked, while the send waits on the server
		colleague.setMainNumber(number);
		XMPPManager.disconnect();
		SmackConfiguration.setPacketReplyTimeout(2000);
		synchronized (XMPPManager.getInstance()) {
			chat.findViewById(R.id.chat_send).performClick();
			assertEquals(com.talrolia.ezgc.model.Message.MSG_TYPE_SMS_SEND, listed.get(0).getType());
			layout(chat.getWindow());
		}
		ListView rows = (ListView) chat.findViewById(R.id.chat_list);
		for (int i = 0; i < 300 && rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.resend_layout).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			layout(chat.getWindow());
		}
		assertEquals(View.VISIBLE, rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.resend_layout).getVisibility());
		shot(chat, "ChatActivity_smsFailed");
	}

	@Test
	public void aReleasedVoiceButtonEndsItsThread() throws Exception {
		ActivityController<VoiceHcentActivity> screen = Robolectric.buildActivity(VoiceHcentActivity.class).setup();
		// a rotation recreates the screen and leaves the app running
		screen.recreate();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		VoiceHcentActivity voice = screen.get();
		View button = ((ViewGroup) voice.findViewById(android.R.id.content)).getChildAt(0);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Thread speech = ReflectionHelpers.getField(voice, "vspeech");
		speech.join(5000);
		assertFalse(speech.isAlive());
		ShadowLooper.idleMainLooper();
		assertEquals("AudioSpeech have ended!", ShadowToast.getTextOfLatestToast());
	}

	/** A chat client of the given account, logged in as the app's own client logs in. */
	private static XMPPConnection loggedIn(String account) throws Exception {
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", XMPPManager.PORT, XMPPManager.DOMAIN));
		connection.connect();
		// the login waits for the server's mechanisms, which come after the TLS that it requires
		for (int i = 0; i < 600 && !connection.getSASLAuthentication().hasNonAnonymousAuthentication(); i++) {
			Thread.sleep(50);
		}
		connection.login(account, "123456", XMPPManager.RESOURCE);
		return connection;
	}

	/** Logs in as the launcher does: the form, the login tasks, the home screen, which it gives back stopped. */
	private ActivityController<MainActivity> login(boolean shoot) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		((EditText) login.findViewById(R.id.group)).setText("888");
		((EditText) login.findViewById(R.id.ext)).setText("8002");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		if (shoot) {
			shot(login, "LoginActivity");
		}
		login.findViewById(R.id.login).performClick();
		Intent tasks = next(login, LoginTasksActivity2.class);
		LoginTasksActivity2 loginTasks = Robolectric.buildActivity(LoginTasksActivity2.class, tasks).setup().get();
		if (shoot) {
			shot(loginTasks, "LoginTasksActivity2");
		}
		Intent home = next(loginTasks, MainActivity.class);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
		MainActivity main = controller.get();
		// the first start syncs the colleagues and clients, then logs in to the chat server; the
		// host creates the services that the app starts, as a device does
		runServicesUntil("com.talrolia.silktalk.sync_finish");
		runServicesUntil("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION");
		if (shoot) {
			assertTrue(shows(main.getWindow().getDecorView(), "李娜"));
			shot(main, "MainActivity");
		}
		// the screens below open from the home screen, which goes to the background
		return controller.pause().stop();
	}

	/** The chat screen binds the voice converter service, which the host creates as a device does. */
	private static void bindConverter() {
		Intent convert = new Intent(RuntimeEnvironment.getApplication(), Converter.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(convert,
				convert.getComponent(), Robolectric.buildService(Converter.class, convert).create().get().onBind(convert));
	}

	private void runServicesUntil(String action) throws Exception {
		for (int i = 0; i < 600 && !sent(action); i++) {
			ShadowLooper.idleMainLooper();
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				ServiceController<? extends Service> running = services.get(service.getComponent().getClassName());
				if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
					running = Robolectric.buildService(Class.forName(service.getComponent().getClassName())
							.asSubclass(Service.class), service).create();
					services.put(service.getComponent().getClassName(), running);
				}
				running.withIntent(service).startCommand(0, 1);
			}
			Thread.sleep(50);
		}
		assertTrue(action, sent(action));
		ShadowLooper.idleMainLooper();
	}

	private static boolean sent(String action) {
		// a copy: the services' threads add broadcasts while the loop reads
		for (Intent sent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
			if (action.equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The screen that the activity starts next, once its background tasks are done. */
	private static Intent next(Activity activity, Class<?> expected) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(expected.getName())) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(expected.getSimpleName() + " not started");
	}

	/** Opens the screen, lets its background tasks end, checks the text that it fills and takes its picture. */
	private Activity open(Class<? extends Activity> screen, Intent intent, String text) throws Exception {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		Dialog before = ShadowDialog.getLatestDialog();
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		Window window = await(activity, before, text);
		shot(window, screen.getSimpleName());
		if (text != null) {
			assertTrue(screen.getSimpleName() + " shows " + text, shows(window.getDecorView(), text));
		}
		return activity;
	}

	/** Waits for what the screen fills, and for its loading dialog to close; gives the window to picture. */
	private static Window await(Activity activity, Dialog before, String text) throws InterruptedException {
		Window window = window(activity, before);
		for (int i = 0; i < 100 && (window.getDecorView() != activity.getWindow().getDecorView()
				&& ShadowDialog.getLatestDialog() instanceof ProgressDialog || text != null && !shows(layout(window), text)); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			window = window(activity, before);
		}
		return window;
	}

	/** A screen that shows itself as a dialog, or a dialog while it loads, is pictured by the dialog's window. */
	private static Window window(Activity activity, Dialog before) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != before && dialog.isShowing() ? dialog.getWindow() : activity.getWindow();
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static View layout(Window window) {
		View v = window.getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		return v;
	}

	private static void shot(Activity activity, String name) throws Exception {
		shot(activity.getWindow(), name);
	}

	private static void shot(Window window, String name) throws Exception {
		View v = layout(window);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens/im");
		dir.mkdirs();
		try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/**
	 * The host's part: the device's contacts and call log providers, with one contact that has a
	 * phone number and a mail address and has called once, answering the queries of the phone screens.
	 */
	public static class Phonebook extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table contacts (_id integer primary key, display_name text)");
			db.execSQL("create table data (_id integer primary key, contact_id integer, mimetype text,"
					+ " data1 text, data2 integer, data3 text, data15 blob)");
			db.execSQL("create table calls (_id integer primary key, date integer, number text, type integer, name text)");
			db.execSQL("insert into contacts values (1, '王芳')");
			db.execSQL("insert into calls values (1, 1765000000000, '13700000001', 1, '王芳')");
			db.execSQL("insert into data values (1, 1, ?, '13700000001', 2, null, null)", new Object[] { Phone.CONTENT_ITEM_TYPE });
			db.execSQL("insert into data values (2, 1, ?, 'wangfang@example.com', 1, null, null)", new Object[] { Email.CONTENT_ITEM_TYPE });
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (!uri.getPathSegments().get(0).equals("data")) {
				return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
			}
			String kind = uri.getPathSegments().size() < 2 ? null
					: uri.getLastPathSegment().equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
			String where = kind == null ? selection : "mimetype = '" + kind + "'" + (selection == null ? "" : " and (" + selection + ")");
			return db.query("data", projection, where, args, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A points section of one item (总积分 alone) shows on the own profile. */
	@Test
	public void aPointsSectionOfOneItemShowsOnTheOwnProfile() throws Exception {
		assertTrue(TalkEngine.getInstance(RuntimeEnvironment.getApplication()).login("888", "8002", "123456"));
		IntegralQueryItemInfo points = new IntegralQueryItemInfo();
		points.setKey("总积分");
		points.setValue("12");
		IntegralQueryInfo section = new IntegralQueryInfo();
		section.setTitle("积分");
		section.setList(new ArrayList<>(Arrays.asList(points)));
		User.mList = new ArrayList<>(Arrays.asList(section));
		try {
			Activity profile = Robolectric.buildActivity(UserInfoDetailActivity.class, new Intent().putExtra("edit_user_info_flag", true)).setup().get();
			assertTrue(shows(layout(profile.getWindow()), "总积分"));
		} finally {
			User.mList = null;
		}
	}
}
