/*
 * Runs the chat screen for one conversation: a colleague (type 33), a group (34) or a client (35),
 * chosen by the "chatType" intent extra. onCreate loads the partner and opens a per-conversation
 * SQLite database. It then fills mMsgList, which ChatContentAdapter shows, either from a server
 * sync or from stored rows. initView builds the title bar and input watcher for the type, and
 * registerReceiver subscribes to that type's broadcasts. Outgoing text goes through addSelfMessage
 * as chat or SMS according to chatMode; photos and voice recordings are uploaded by AsyncTasks and
 * sent as markup holding the file URL. Incoming broadcasts move new messages from the shared
 * Conversation into mMsgList, and the top menu starts calls, e-mail, history and a chain of
 * conference tasks.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.camera.GalleryActivity;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ChatContentAdapter;
import com.talrolia.ezgc.listener.ShowCopyListener;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.GroupMember;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.receiver.ConnectionChangeReceiver;
import com.talrolia.ezgc.service.Converter;
import com.talrolia.ezgc.service.PlayMusicService;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.CopyUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.GuidePopView;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.ImeUtil;
import com.talrolia.ezgc.utils.LookUpAddress;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.MyAudioRecorder;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 聊天界面 
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,ShowCopyListener{
	public static final String TAG = ChatActivity.class.getSimpleName();

	/**
	 * Set to the newest instance in onCreate and not cleared anywhere in this class, so it can
	 * refer to a finished screen after onDestroy.
	 */
	public static ChatActivity mIntance = null;
	private Button mBackBtn;
	private ListView mChatListView;
	private ImageButton mShowTopMenuBtn;
	private TextView mChatSendBtn;
	private TextView mHeadTitle;
	private ImageView mChatModeImg;
	private ImageView mChatModeImgIcon;
	private EditText mChatEditText;
	private TextView mChatStatus;
	private Timer mTimer;
	private LinearLayout normal_chat_layout;//文字/短信聊天
	private LinearLayout send_img_layout;//发送图片
	private LinearLayout chat_control_layout;
	private LinearLayout chat_status_layout;
	/**
	 * Only assigned inside refreshChatMode, which looks the button up again on every mode change;
	 * onResume styles it, so refreshChatMode must have run first (initView calls it).
	 */
	private Button voice_chat_layout;//语音聊天
	// 界面msg列表
	private List<Message> mMsgList;

	// 普通列表聊天内容适配器
	private ChatContentAdapter mChatContentAdapter;

	/**
	 * Input mode: 0 online chat, 1 SMS, 2 voice recording. It indexes the three chatModes icon
	 * arrays directly, so it must stay in the range 0 to 2.
	 */
	private int chatMode = 0;

	private Group mCurGroup;
	public EmployeesInfo mChater;// 当前聊天对象
	private Group conferceceGoup;
	private GroupChatManager groupChatManager;
	/**
	 * True from the release of a voice recording that will be converted until
	 * SoundUploadTask.onPostExecute; while set, the voice button refuses new recordings with a
	 * toast.
	 */
	private boolean isUploading=false;//语音是否上传中
	
	private final int PHOTO=0;
	private final int ALBUM=1;
	/**
	 * Request code for the camera intent; ACTIVITY_GET_IMAGE is 1, the same value as
	 * ADDGROUPREQUEST, and onActivityResult tells them apart only by result code.
	 */
	private int ACTIVITY_IMAGE_CAPTURE=0;
	private int ACTIVITY_GET_IMAGE=1;
	private String MIME_TYPE_IMAGE="image/jpeg";
	private String FORM_CONTENT_TYPE="multipart/form-data";
	private String url=Constants.server("http://files.example/upload.do");
	private ClientInfo mClient;// 当前聊天对象
	private Conversation mConversation;
	/**
	 * 33 personal, 34 group, 35 client; read once from the intent in initData and used everywhere
	 * to pick init, receivers, menus and send paths.
	 */
	private int mChatType;// 聊天类型

	private Handler mHandler;
	private MediaRecorder mMediaRecorder;
	private MyAudioRecorder audioRecorder;
	private AnimationDrawable animationDrawable;
	
	public static final int MENU_GROUP_ID_CONTENT_COPY = 0;
	public static final int MENU_GROUP_ID_SEND_PHOTO=1;
	
	private File myRecAudioDir;
	/**
	 * Path of the current voice recording; set to null when there is no storage card or the
	 * recorder fails, which stops conversion on release.
	 */
	private String myRecAudioFilePath;
	private boolean sdCardExit;
	// 数据库操作类
	DBUtils dbUtil;
	/**
	 * One icon per chatMode for each theme returned by setUIType (0 black, 1 white, 2 blue); entry
	 * order must match the chatMode values.
	 */
	private int[] chatModes={R.drawable.chat_icon,R.drawable.sms_icon,
			R.drawable.voice_icon};
	private int[] chatModes_white={R.drawable.chat_icon_white,R.drawable.sms_icon_white,
			R.drawable.voice_icon_white};
	private int[] chatModes_blue={R.drawable.chat_icon_blue,R.drawable.sms_icon_blue,
			R.drawable.voice_icon_blue};
	
	
	/**
	 * Order matches the online_status_menu string array that refrushState reads with the same
	 * index: 0 available, 1 do-not-disturb, 2 away, 3 offline.
	 */
	private int[] chater_state_id = { R.drawable.ico_online, R.drawable.ico_busing,
			R.drawable.ico_leave, R.drawable.btn_offline };
	/**
	 * The two modes other than the current one, filled by refreshChatMode and offered by
	 * showBottomMenu; for example chatMode 1 gives {0, 2}.
	 */
	private int[] changeModes=new int[2];
	private boolean isPlaying = false;
	// 当前对话数据库
	SQLiteDatabase db;
	/**
	 * Group id from the "chatGroup" extra; only set for type 34, and group addresses, database
	 * name and draft key are all built from it.
	 */
	String groupJID, groupDisplayName;
	private static final int REFRESHUI = 1;
	private static final int REFRESHCOMPOSING = 2;

	private ClipboardManager cmb;

	private PlayMusicService playMusicService;

	private static final int ADDGROUPREQUEST = 1;
	/**
	 * SMS mode input is capped at 140 characters and online chat at 5000; changeChatMode asks
	 * before switching to SMS when the draft is longer than 140.
	 */
	private final int MAX_SMS_LENGTH = 140;
	private final int MAX_CHAT_LENGTH = 5000;

	private String pictureViewUrl;
	private String picUrl;
	private String soundUrl;
	/**
	 * Reset to true in onResume; cancelTask sets it false when it cancels an upload, so an upload
	 * that still finishes stores its file without sending the message.
	 */
	private boolean isUpFile=true;//上传后是否发送消息
	/**
	 * Draft restored into the input box by initView; read from mShared under the same key that
	 * saveChatEditContent writes.
	 */
	private String mOldText;//上一次重新编辑的文本
	/**
	 * Root layout reused as a dimmed backdrop behind the paste preview; several handlers hide it
	 * again when it is visible.
	 */
	private RelativeLayout mBig_bg;
	private String mDateText="";
	private String password="";
	/** 会议成员列表 */
	private List<MeetingMember> mMeetingMemberList;
	/** 会议类型 */
	private int mMeetType;
	/**
	 * Each task field holds at most one running task: the start methods check isRunning first, and
	 * cancelTask cancels and clears them in onPause.
	 */
	private ValidDateTask mValidDateTask;
	private String preId;
	private byte toSendMsg;
	private CreateConferenceIdTask mCreateConferenceIdTask;
	/**
	 * Filled by GetConferenceIdTask and read by CreateConferenceIdTask, which only runs after the
	 * former succeeds.
	 */
	private MeetingMember[] members;
	private GetConferenceIdTask mGetConferenceIdTask;	
	private StartConferenceIdTask mStartConferenceIdTask;
	private CallTask mCallTask;
	private QueryInfoTask mQueryInfoTask;
	private ImgUploadTask mImgUploadTask;
	private SoundUploadTask mSoundUploadTask;
	private String picturePath;
	private TextView textView;
	private int copyType;//复制类型(33：复制文本，其他：复制图片url)
	private CopyUtil copyUtil;
	private String tempPhotoName;
	/**
	 * Camera output file and URI; both go into the saved instance state so a capture result still
	 * finds its file if the activity was recreated while the camera was open.
	 */
	private Uri originalUri;
	/**
	 * Preview of a pasted image, recycled when either preview button closes the popup.
	 */
	private Bitmap mShowPopBitmap;
	
	private LinearLayout mChaterState;
	private ImageView mImageState;
	private TextView mTextState;
	private SharedPreferences mShared;
	/**
	 * True while addSelfMessage is sending; the text watchers skip composing and paste handling so
	 * clearing the input does not trigger them.
	 */
	private boolean isSend;
	private GuidePopView mGuidePopView;
	/**
	 * Chosen by initGroupData from the found group; the initial system-group value stays in place
	 * for personal and client chats.
	 */
	private String mGroup_type="TYPE_SYSTEM_GROUP";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated, so the pending camera file
		// names are restored before any result arrives.
		if (savedInstanceState != null) {
			originalUri = savedInstanceState.getParcelable("originalUri");
			tempPhotoName = savedInstanceState.getString("tempPhotoName");
		}
		Constants.activityList.add(this);
		sp = getSharedPreferences("silktalk_file_data", 0);
		
		mIntance = this;
		mShared= getSharedPreferences(Constants.userMarkId, 0);
		mGuidePopView=new GuidePopView(mContext);
		mGuidePopView.setShared("chat_first");
		// initData must run before initView: the views read mChatType, mChater or mClient,
		// mOldText and the filled adapter. registerReceiver comes last because it picks receivers
		// by mChatType.
		initData();
		initView();
		refrushUI();
		registerReceiver();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("originalUri", originalUri);
		outState.putString("tempPhotoName", tempPhotoName);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Any focus change hides the paste-preview backdrop. On gaining focus the window is
		// attached, so the guide popup can be anchored to the list view.
		if(mBig_bg!=null && mBig_bg.getVisibility()==View.VISIBLE){
			mBig_bg.setVisibility(View.GONE);
		}
	
		 if(hasFocus && mGuidePopView!=null&&mChatListView!=null){
			mGuidePopView.initMentionPop(mChatListView);
		}
		 
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Marks this screen as the foreground one until onPause clears it, and cancels both
		// message notifications because the user is now reading the chat.
		Constants.activityName = TAG;
		isUpFile=true;
		// 取消消息通知
		mEngine.getNM().cancel(Constants.MESSAGE_NOTIFICATION);
		mEngine.getNM().cancel(Constants.GROUP_MESSAGE_NOTIFICATION);
		setUI(mContext);
		// Restyles the title button, image button, voice button and state text for the theme from
		// setUIType; mTextState is checked because it may be missing when initView returned early.
		switch(setUIType()){
		case 0:
			mShowTopMenuBtn.setBackgroundResource(R.drawable.title_btn);
			mShowTopMenuBtn.setImageResource(R.drawable.down_icon_btn);
			mChatModeImgIcon.setImageResource(R.drawable.send_img_icon);
			voice_chat_layout.setTextColor(getResources().getColor(R.color.white));
			voice_chat_layout.setBackgroundResource(R.drawable.btn_voice);
			if (mTextState!=null) {
				mTextState.setTextColor(getResources().getColor(R.color.white));
			}
			
			break;//黑
		case 1:
			mShowTopMenuBtn.setBackgroundResource(R.drawable.title_btn_white);
			mShowTopMenuBtn.setImageResource(R.drawable.down_icon_btn_white);
			mChatModeImgIcon.setImageResource(R.drawable.send_img_icon_white);
			voice_chat_layout.setTextColor(getResources().getColor(R.color.black));
			voice_chat_layout.setBackgroundResource(R.drawable.btn_voice_white);
			if (mTextState!=null) {
				mTextState.setTextColor(getResources().getColor(R.color.black));
			}
			break;//白
		case 2:
			mShowTopMenuBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mShowTopMenuBtn.setImageResource(R.drawable.down_icon_btn);
			mChatModeImgIcon.setImageResource(R.drawable.send_img_icon_blue);
			voice_chat_layout.setTextColor(getResources().getColor(R.color.white));
			voice_chat_layout.setBackgroundResource(R.drawable.btn_voice);
			if (mTextState!=null) {
				mTextState.setTextColor(getResources().getColor(R.color.white));
			}
			break;//蓝
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Must remove exactly the receivers registered in onCreate for this chat type;
		// unregistering one that was never registered throws IllegalArgumentException.
		unregisterReceiver();
		Constants.activityList.remove(this);
		// Closing the conversation database here pairs with the open in the init*Data methods;
		// background inserts started earlier may still be using it.
		if (db != null) {
			db.close();
		}
		mEngine.setCrruntChater(null);
		// Only personal and group chats bind the audio Converter. A null connection means nothing
		// was bound, so unbinding is skipped; the service is also stopped, since it was started as
		// well as bound.
		if (mChatType == 33 && mConvertConnection!=null) {
			unbindService(mConvertConnection);
			mBoundConvService.stopSelf();
			mBoundConvService = null;
			mConvertConnection = null;
		}
		if(mChatType == 34 && mConvertConnection!=null){
			unbindService(mConvertConnection);
			mBoundConvService.stopSelf();
			mBoundConvService = null;
			mConvertConnection = null;
		}
		
		// Each message is released before the list is cleared, so messages holding bitmaps or
		// files drop them with the screen.
		if (mMsgList != null && !mMsgList.isEmpty()) {
			for (Message msg : mMsgList) {
				msg.release();
			}
			mMsgList.clear();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The draft is saved first so the input text is written before the keyboard is hidden.
		// Running tasks are cancelled so none posts results to a paused screen.
		saveChatEditContent();
		ImeUtil.canselIme(mContext);//隐藏键盘
		cancelTask();
		Constants.activityName = "";
		Mofang.onPause(this);
	}
	
	/**
	 * 处理硬件返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A showing guide popup consumes Back: it is dismissed and dropped without calling super,
		// so the screen stays open. Otherwise the activity finishes and the event still goes to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mGuidePopView!=null&&mGuidePopView.isShowing()){
				    mGuidePopView.dismissPopWin();
				    mGuidePopView=null;
				    return false;
			}else{
				finish();
				if(mBig_bg!=null && mBig_bg.getVisibility()==View.VISIBLE){
					mBig_bg.setVisibility(View.GONE);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 添加广播监听 */
	private void registerReceiver() {
		// The resend and record-sync receivers apply to every type. Personal chats also listen for
		// pictures, sound, SMS, presence and login status; client chats only get text, composing
		// and SMS; group chats get group messages, media, group presence and group notices.
		registerReceiver(mResendReceiver, new IntentFilter(
				"com.talrolia.silktalk.RESEND_MSG"));// 重发
		registerReceiver(mRecordMsgReceiver, new IntentFilter(
				"com.talrolia.silktalk.RECORD_MSG"));// 同步离线消息

		// 个人或者客户对话
		if (mChatType == 33
				|| mChatType == 35) {
			if (mChatType == 33) {
				registerReceiver(mMessageReceiver, new IntentFilter(
						"com.talrolia.silktalk.MESSAGE"));// 点对点聊天
				registerReceiver(mPictureAndTextMsgReceiver, new IntentFilter(
						"com.talrolia.silktalk.PICTURE_AND_TEXT"));// 带图片和文本的消息
				registerReceiver(mSoundMsgReceiver, new IntentFilter(
						"com.talrolia.silktalk.SOUND_MSG"));// 语音消息
				registerReceiver(mComposingReveicer, new IntentFilter(
						"com.talrolia.silktalk.COMPOSING"));// 收到对方输入消息
				registerReceiver(mSMSReceiver, new IntentFilter("com.talrolia.silktalk.SMS"));// 短信聊天
				registerReceiver(presenceListener, new IntentFilter("com.talrolia.silktalk.PRESENCE"));
                registerReceiver(mRefreshReceiver, new IntentFilter("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION"));
				registerReceiver(mSendSMSBack,new IntentFilter("send_sms_back"));
			} else {
				registerReceiver(mMessageReceiver, new IntentFilter(
						"com.talrolia.silktalk.MESSAGE"));// 客户聊天消息
				registerReceiver(mComposingReveicer, new IntentFilter(
						"com.talrolia.silktalk.COMPOSING"));// 收到对方输入消息
				registerReceiver(mSMSReceiver, new IntentFilter("com.talrolia.silktalk.SMS"));// 客户聊天
				registerReceiver(mSendSMSBack,new IntentFilter("send_sms_back"));
			}
		} else if (mChatType == 34) {// 群组对话
			registerReceiver(mGroupMsgReceiver, new IntentFilter(
					"com.talrolia.silktalk.GROUPMESSAGE"));// 群组聊天
			registerReceiver(mPictureAndTextMsgReceiver, new IntentFilter(
					"com.talrolia.silktalk.PICTURE_AND_TEXT"));// 群聊图片和文本消息
			registerReceiver(mSoundMsgReceiver, new IntentFilter(
					"com.talrolia.silktalk.SOUND_MSG"));// 群聊语音消息
			registerReceiver(mGroupPresenceReceiver,new IntentFilter("com.talrolia.silktalk.GROUP_PRESENCE"));
			registerReceiver(mGroupUpdateReceiver, new IntentFilter(
					"com.talrolia.silktalk.GROUP_NOTICE"));
			registerReceiver(mSendSMSBack,new IntentFilter("send_sms_back"));
		}
	}

	/** 取消广播监听 */
	private void unregisterReceiver() {
		// Mirrors registerReceiver branch by branch; adding a receiver in one method without the
		// other either leaks it or throws on unregister.
		unregisterReceiver(mResendReceiver);
		unregisterReceiver(mRecordMsgReceiver);
		// 个人或者客户对话
		if (mChatType == 33
				|| mChatType == 35) {
			// 个人对话
			
			if (mChatType == 33) {
				unregisterReceiver(mMessageReceiver);
				unregisterReceiver(mPictureAndTextMsgReceiver);
				unregisterReceiver(mSoundMsgReceiver);
				unregisterReceiver(mComposingReveicer);
				unregisterReceiver(mSMSReceiver);
				unregisterReceiver(presenceListener);
		       	unregisterReceiver(mRefreshReceiver);
		       	unregisterReceiver(mSendSMSBack);

			} else {
				// 客户对话
				unregisterReceiver(mMessageReceiver);
				unregisterReceiver(mComposingReveicer);
				unregisterReceiver(mSMSReceiver);
				unregisterReceiver(mSendSMSBack);
			}
		} else if (mChatType == 34) {
			// 群组对话
			unregisterReceiver(mGroupMsgReceiver);
			unregisterReceiver(mPictureAndTextMsgReceiver);
			unregisterReceiver(mSoundMsgReceiver);
			unregisterReceiver(mGroupPresenceReceiver);
			unregisterReceiver(mGroupUpdateReceiver);
			unregisterReceiver(mSendSMSBack);
		}
	}

	/** 判断群聊是否存在 */
	private boolean isRoomExist() {
		// A group missing from the manager's map is treated as deleted: its message database and
		// conversation are removed and the screen finishes, returning false so callers skip
		// sending.
		boolean isExist = false;
		Group group = groupChatManager.getGroupMap().get(groupJID);
		if (group == null) {
			Toast.makeText(mContext, R.string.group_was_chat_deleted,
					Toast.LENGTH_SHORT).show();
			mEngine.getDB().deleteAllMessages(groupJID + ".db");
			mEngine.deleteConversation(groupJID + "");
			finish();
		} else {
			isExist = true;
		}
		return isExist;
	}

	/** 呼叫用户 */
	private void call() {
		// Starts CallTask unless one is already running, so repeated taps do not place several
		// calls.
		if (!isRunning(mCallTask)) {
			mCallTask = new CallTask();
			mCallTask.execute();
		}
	}

	/** 初始化聊天窗口视图 */
	private void initView() {
		// Sets the layout and wires the shared controls first, then branches on mChatType for
		// title, presence row and text watcher; refreshChatMode at the end shows the panel for the
		// current mode.
		setContentView(R.layout.chat);
		mBig_bg=(RelativeLayout) findViewById(R.id.chat_layout);
		mChatEditText = (EditText) findViewById(R.id.chat_input);
		// Restores the draft saved for this conversation before the length filter is applied;
		// refreshChatMode replaces the filter with the mode's limit.
		mChatEditText.setText(mOldText);
		mChatEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_CHAT_LENGTH) });
		mChatSendBtn = (TextView) findViewById(R.id.chat_send);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mChatListView = (ListView) findViewById(R.id.chat_list);
		// The adapter was created and filled by initData, so the list shows messages as soon as it
		// is attached.
		mChatListView.setAdapter(mChatContentAdapter);

		mShowTopMenuBtn = (ImageButton) findViewById(R.id.down_btn);
		mHeadTitle = (TextView) findViewById(R.id.chat_name);
		mChaterState = (LinearLayout) findViewById(R.id.chater_state);
		mImageState = (ImageView) findViewById(R.id.image_state);
		mTextState = (TextView) findViewById(R.id.text_state);

		mChatSendBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mShowTopMenuBtn.setOnClickListener(this);
		
		chat_control_layout=(LinearLayout) findViewById(R.id.chat_control_layout);
		chat_status_layout=(LinearLayout) findViewById(R.id.chat_status_layout);
		mChatModeImg = (ImageView) findViewById(R.id.chat_mode);
		mChatModeImgIcon = (ImageView) findViewById(R.id.chat_mode_image);
		chat_status_layout.setOnClickListener(this);
		send_img_layout=(LinearLayout) findViewById(R.id.send_img_layout);
		send_img_layout.setOnClickListener(this);
		// The send-image button opens a context menu (camera or gallery) instead of acting
		// directly; onCreateContextMenu recognises it by identity.
		registerForContextMenu(send_img_layout);
		
		mChatStatus=(TextView) findViewById(R.id.input_status);
		
		// Tapping the input box closes any open popup and the paste-preview backdrop so the
		// keyboard is not covered.
		mChatEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
               if(mPopupwindow!=null){
            	   mPopupwindow.dismiss();
            	   mPopupwindow=null;
               }
               
               
               if(mBig_bg!=null && mBig_bg.getVisibility()==View.VISIBLE){
   				mBig_bg.setVisibility(View.GONE);
   			}
				
			}
		});
		
		
		// 根据聊天类型，设置标题栏
		switch (mChatType) {
		case 33:
			// a colleague no longer in the list: say so and close, as the menu does
			if (mChater == null) {
				showToast(R.string.unknown_excetion, mContext);
				finish();
				return;
			}
			chat_status_layout.setOnClickListener(this);
			// 个人聊天窗口标题栏
			mHeadTitle.setText(mChater.getName());
			mChaterState.setVisibility(View.VISIBLE);
			refrushState(mChater.getState());
			// On every non-empty change while sending is allowed, this sends a typing notice to
			// the colleague and checks whether a copied image path was pasted; the status code 3
			// blocks both.
			mChatEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// 判断客户端登录状态
					if (Constants.onLine_states_code != 3) {
						if(!isSend){
							if(!StringUtil.isEmpty(s.toString())){
								sendComposing();
								Log.e("tag", "s:"+s.length());
								 sendPasteImg(s.toString());
							}
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			break;
		case 34:
			// A group missing from the manager returns early, which skips the watcher and
			// refreshChatMode; the title is cut to 10 characters by StringUtil.getSubString.
			if(groupChatManager.getGroupMap().get(groupJID)!=null){
				groupDisplayName = groupChatManager.getGroupMap().get(groupJID).getDisplayName();
				                  // 群聊窗口标题栏
				                  String title = StringUtil.getSubString(groupDisplayName, 10);
				              	mHeadTitle.setText(title);
				              	mChaterState.setVisibility(View.GONE);
				              	// Group chats send no typing notice; the watcher only checks for
				              	// pasted image paths.
				              	mChatEditText.addTextChangedListener(new TextWatcher() {
				              	
				              		@Override
				              		public void onTextChanged(CharSequence s, int start,
				              				int before, int count) {
				              			// 判断客户端登录状态
				              			if (Constants.onLine_states_code != 3) {
				              				if(!isSend){
				              					if(!StringUtil.isEmpty(s.toString())){
				              						 sendPasteImg(s.toString());
				              					}
				              				}
				              			}
				              		}
				              	
				              		@Override
				              		public void beforeTextChanged(CharSequence s, int start,
				              				int count, int after) {
				              		}
				              	
				              		@Override
				              		public void afterTextChanged(Editable s) {
				              		}
				              	});
			}else{
				return;
			}

			break;
		case 35:// 客户对话
			// a client no longer in the list: say so and close
			if (mClient == null) {
				showToast(R.string.unknown_excetion, mContext);
				finish();
				return;
			}
			// 客户聊天窗口标题栏
			mChatEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// 判断客户端登录状态
					if (Constants.onLine_states_code != 3) {
						if(!isSend){
							if(!StringUtil.isEmpty(s.toString())){
								sendComposing();
								 sendPasteImg(s.toString());
							}
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			mHeadTitle.setText(mClient.getName());
			mChaterState.setVisibility(View.GONE);
			break;
		}
        
		refreshChatMode();
		
	}

	/** 初始化数据 */
	private void initData() {
		// Reads the chat type, creates the message list and adapter, then loads the partner and
		// database through the type's init method before choosing between a server sync and local
		// rows.
		copyUtil = CopyUtil.getInstance(this);
		// 聊天类型
		mChatType = getIntent().getIntExtra("chatType", 0);

		dbUtil = mEngine.getDB();
		// Handler bound to the main looper so background threads can post UI updates such as SMS
		// results and voice conversion starts.
		mHandler = new Handler(mContext.getMainLooper());
		mMsgList = new ArrayList<Message>();
		mChatContentAdapter = new ChatContentAdapter(this,2);
		mChatContentAdapter.setData(mMsgList);
		mEngine.setCrruntChatType(mChatType);
		
		// 根据对话类型初始化对话数据
		switch (mChatType) {
		case 33:// 个人对话
			Mofang.onResume(this, "聊天(1-1-1-2)");
			initEmployeesData();
			break;
		case 34:// 群组对话
			Mofang.onResume(this, "群聊天(1-1-2-1)");
			chatMode = 0;
			initGroupData();
			break;
		case 35:// 客户中心对话
			Mofang.onResume(this, "联系人聊天(1-1-3-2)");
			initClientData();
			break;
		}

		// With network, a logged-in state and an existing conversation, the server sync runs and
		// mRecordMsgReceiver reloads the list when it completes; otherwise up to CHAT_STORE_COUNT
		// stored messages are shown at once.
		if (HttpUtil.isNetWorkConnected(mContext)
				&& Constants.onLine_states_code != 3
				&& mEngine.hasConversation(mConversation)) {
			// 同步消息记录
			onSyncRecordListTask();
		} else {
			// 读取聊天消息
			mMsgList.addAll(DBUtils.queryMessages(db, Constants.CHAT_STORE_COUNT));
			mChatContentAdapter.setData(mMsgList);
		}
		
		// Tells the engine the starting mode; later mode changes through changeChatMode do not
		// update it here.
		mEngine.setCrruntChatMode((byte) chatMode);

		// 语音录制--start----------
		sdCardExit = dbUtil.isSDCardExist(); // 判断是否存在外部存储卡可以读/写
		if (sdCardExit) {
			if (DBUtils.isSDCardFull()){
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
			} else {
				String userDir = DBUtils.getUserDir();
				myRecAudioDir = new File(userDir + "/SRTRecouder/");
				// 创建SRTRecouder文件夹[存放录音文件]
				if (!myRecAudioDir.exists()) {
					myRecAudioDir.mkdirs();
				}
			}
		}
		// 语音录制--end------------
		// 录音动画
		animationDrawable = (AnimationDrawable) getResources().getDrawable(
				R.anim.record_anim);
	}

	/** 刷新状态 */
	private void refrushState(EmployeesInfo.EmpState empState) {

		// Chooses icon and label from one index: no network always shows offline (3); available,
		// do-not-disturb and away map to 0, 1 and 2 for both genders; any other state also shows
		// offline.
		String[] states = getResources().getStringArray(R.array.online_status_menu);

		if (!HttpUtil.isNetWorkConnected(mContext)) {
			mImageState.setImageResource(chater_state_id[3]);
			mTextState.setText(states[3]);

		} else if (empState == EmployeesInfo.EmpState.manAvailable || empState == EmployeesInfo.EmpState.womanAvailable) {
			mImageState.setImageResource(chater_state_id[0]);
			mTextState.setText(states[0]);

		} else if (empState == EmployeesInfo.EmpState.manDnd || empState == EmployeesInfo.EmpState.womanDnd) {
			mImageState.setImageResource(chater_state_id[1]);
			mTextState.setText(states[1]);

		} else if (empState == EmployeesInfo.EmpState.manAway || empState == EmployeesInfo.EmpState.womanAway) {
			mImageState.setImageResource(chater_state_id[2]);
			mTextState.setText(states[2]);

		} else {
			mImageState.setImageResource(chater_state_id[3]);
			mTextState.setText(states[3]);
		}

	}

	/** 获取个人信息(EmployeesInfo) */
	private void initEmployeesData() {
		// The colleague is looked up by the "chatPerson" mark id, which also keys the draft and
		// names the record database.
		String chaterMarkId = getIntent().getStringExtra("chatPerson");
		mChater = mEngine.getEmployeeFromMarkId(chaterMarkId);
		chatMode = getIntent().getByteExtra("chatMode", (byte) 0);
		mOldText=mShared.getString(chaterMarkId,"");
		try {
			// A disk I/O failure only shows the storage-full toast and leaves db null.
			db = DBUtils.openOrCreateSDDatabase(DBUtils.getRecordDbName(chaterMarkId));
		} catch (SQLiteDiskIOException e) {
			showToast(R.string.sdcard_full, mContext);
		}

		mConversation = mEngine.openOrCreateConversation(chaterMarkId,
				33);
		// Pending messages are cleared because the screen loads its own copy from the database or
		// the sync.
		mConversation.clearMessages();
		
		if (mChater != null) {
			// set currChat person jabber id
			mEngine.setCrruntChater(mChater.getUserJId());
		} else {
			// no such colleague: initView closes the chat, so no converter is bound or unbound
			mConvertConnection = null;
			return;
		}
        
		// The Converter is started and bound so voice recordings can be converted;
		// mBoundConvService is set once the connection reports back.
		Intent convIntent = new Intent(this, Converter.class);
		startService(convIntent);
		bindService(convIntent, mConvertConnection, Context.BIND_AUTO_CREATE);
	}
   
	/** 获取群聊信息(Group) */
	private void initGroupData() {
		// Groups always start in online chat mode; the draft key is "department_" plus groupJID,
		// matching saveChatEditContent.
		chatMode = 0;// 在线聊天
		groupChatManager = GroupChatManager.getInstance(mContext);
		groupJID = getIntent().getStringExtra("chatGroup");
		mOldText=mShared.getString("department_"+groupJID,"");
		mCurGroup = groupChatManager.getGroupMap().get(groupJID);
		// Type, current chater, group query, database and conversation are only set up when the
		// group is known; otherwise mConversation stays null and the converter is not bound.
		if(mCurGroup!=null){
			mGroup_type=mCurGroup.getType();
			
			mEngine.setCrruntChater(groupJID);
			queryGroupInfo();// 发送查询群组信息
			String dbName = groupJID + ".db";
			try {
				db = DBUtils.openOrCreateSDDatabase(dbName);
			} catch (SQLiteDiskIOException e) {
				showToast(R.string.sdcard_full, mContext);
			}
			mConversation = mEngine.openOrCreateConversation(groupJID,
					34);
		}
		if (mConversation != null) {
			mConversation.clearMessages();
			Intent convIntent = new Intent(this, Converter.class);
			startService(convIntent);
			bindService(convIntent, mConvertConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/** 获取客户信息(ClientInfo) */
	private void initClientData() {
		// Client chats start in SMS mode; a missing "chatClient" extra gives id -1, for which
		// getClientById is asked like any other id.
		chatMode = 1;// 短信聊天
		long clientId = getIntent().getLongExtra("chatClient", -1L);
		mClient = mEngine.getClientById(clientId);
		String userMark = String.valueOf(clientId);
		
		
		mOldText=mShared.getString("chatClient_"+clientId,"");
		// Client databases are named from the numeric client id, for example id 42 gives "42.db".
		String dbName = userMark + ".db";
		try {
			db = DBUtils.openOrCreateSDDatabase(dbName);
		} catch (SQLiteDiskIOException e) {
			showToast(R.string.sdcard_full, mContext);
		}
		mEngine.setCrruntChater(String.valueOf(clientId));
		mConversation = mEngine.openOrCreateConversation(String.valueOf(clientId),
				35);
		mConversation.clearMessages();
	}

	/** 发送文字 */
	private void addSelfMessage() {
		// Trimmed input is sent along the path for the chat type; an empty result only shows a
		// toast. Success and failure both end in dealAfterSend, except where a branch returns
		// early.
		String msgContent = mChatEditText.getText().toString().trim();
		if (!msgContent.equals("")) {
			isSend=true;
			// 聊天模式
			switch (mChatType) {
			case 33:// 个人对话
				// Personal messages name the colleague from the conversation as recipient;
				// sendEmployeeMsg decides between chat and SMS.
				Message msg = new Message(mEngine.getCurrentUserTrueName(),
						mConversation.getEmployee().getName(), Message.MSG_TYPE_SEND, msgContent);
				sendEmployeeMsg(msg);
				break;
			case 34:// 群组对话
				// Group sends need the group to still exist, a non-offline state and a network;
				// each failing check shows the same no-send toast.
				if (isRoomExist()){
					if (Constants.onLine_states_code == 3) {
						showToast(R.string.no_send_message, mContext);
					} else if (!HttpUtil.isNetWorkConnected(mContext)) {
						showToast(R.string.no_send_message, mContext);
					} else {
						// 群组对话聊天
						if (chatMode == 0) {
							// Custom groups are addressed by groupJID on the group-talk domain,
							// while system groups prefix "department_". A custom-group message is
							// sent only when the user's own employee record is found, since its
							// sender name comes from that record.
							if(!"TYPE_SYSTEM_GROUP".equals(mGroup_type)){
								Message msgCustomGroup = new Message(Constants.markId + "@"
										+ "im.example" + "/android",
										groupJID + "@" + "grouptalk" + "."
												+ "im.example", Message.MSG_TYPE_GROUP_SEND,
										msgContent, "");
									if (mEngine.getEmployeeFromMarkId(Constants.markId) != null) {
										msgCustomGroup.setFrom(mEngine
												.getEmployeeFromMarkId(Constants.markId).getName());
										sendGroupChat(msgCustomGroup);
										dealAfterSend(msgCustomGroup);
									}
							}else{
								Message msgSystemGroup = new Message(Constants.markId + "@"
										+ "im.example" + "/android",
										"department_" + groupJID + "@grouptalk.im.example", Message.MSG_TYPE_GROUP_SEND,
										msgContent, "");
				                msgSystemGroup.setFrom(mEngine.getEmployeeFromMarkId(Constants.markId).getName());
				                sendGroupChat(msgSystemGroup);
				                dealAfterSend(msgSystemGroup);

							}
							
						} else if (chatMode == 1) {
							// 群组对话短信
							Message msg2 = new Message(mEngine.getCurrentUserTrueName(),
									mConversation.getGroup().getName(), Message.MSG_TYPE_GROUP_SEND,
									msgContent);
							// Group SMS goes through SendSMSTask, which fans the text out to
							// member phone numbers in the background.
							sendGroupSMS(msg2);
							dealAfterSend(msg2);
						}
					}
				}
				break;
			case 35:// 客户中心对话
				// Client messages are always SMS; without a network nothing is sent and a toast is
				// shown.
				if (HttpUtil.isNetWorkConnected(mContext)) {
					Message msg3 = new Message(mEngine.getCurrentUserTrueName(),
							mClient.getName(), Message.MSG_TYPE_SMS_SEND, msgContent);
					sendClientMsg(msg3);

				} else {
					showToast(R.string.no_send_message, mContext);
				}
				break;
			}

		} else {
			showToast(R.string.not_empty, this);
		}
	}

	/** 对于发送后的消息进行处理 */
	private void dealAfterSend(Message msg) {
		// The message is always listed. When it succeeded, it is recorded in the engine's
		// conversation, removed again from that conversation's pending messages so
		// sendCode2Handler does not list it twice, and written to the database on a background
		// thread with errors ignored.
		mMsgList.add(msg);
		if (msg.isSuccess()) {
			Conversation c = mEngine.openOrCreateConversation(mConversation.getId(), msg,
					mChatType, false);
			c.getMessages().remove(msg);
			// insert message
			new Thread() {
				public void run() {

					try {
						dbUtil.insertMessage(db, msg);
					} catch (Exception e) {
						
					}
				};

			}.start();
		}
		

		// Sync update chat item
		refrushUI();
		// Clearing the input fires the text watcher, which skips the empty string; isSend is reset
		// only afterwards.
		mChatEditText.setText("");
	    isSend=false;
	}

	/** 执行个人聊天 */
	private void sendEmployeeMsg(Message msg) {
		// Online mode needs a non-offline state and a network, otherwise the message is dropped
		// with a toast. SMS mode stops only when there is no number. Then the colleague moves up
		// the recent list and the message is listed.
		if (chatMode == 0) {
			if (Constants.onLine_states_code == 3) {
				showToast(R.string.no_send_message, mContext);
				return;
			} else if (!HttpUtil.isNetWorkConnected(mContext)) {
				showToast(R.string.no_send_message, mContext);
				return;
			} else {
				sendEmployeeChat(msg);//发送点对点聊天消息
			}

		} else if (chatMode == 1) {
			if (!sendEmployeeSMS(msg)) {
				return;
			}
		}
		mEngine.managerNearList(mChater);
		dealAfterSend(msg);
	}

	/** 执行个人聊天 */
	private void sendEmployeeChat(Message msg) {
		// Content is escaped and wrapped by dealSpecalMarks before going to the colleague's JID;
		// the engine's boolean result becomes the message's success flag.
		String chaterId = mChater.getUserJId();
		Log.v("tag", "msg:"+dealSpecalMarks(msg.getContent()));
		msg.setSuccess(mEngine.sendMessage(chaterId, dealSpecalMarks(msg.getContent()), 33,
				"", ""));
	}

	/**
	 * 执行个人聊天发短信. Returns false when there is no number to send to. A message sent through
	 * the server is listed at once as an SMS, and shown as failed if the send fails.
	 */
	private boolean sendEmployeeSMS(Message msg) {
		// Without a network the text goes through smsOffLine to the extension number. With a
		// network the main number is required; the send runs on a thread and its result is posted
		// to the main thread so the list is refreshed there.
		final String phoneNum = mChater.getMainNumber();
		if (!HttpUtil.isNetWorkConnected(mContext)) {
			smsOffLine(mChater.getExtNumber(), msg.getContent());
			msg.setType(Message.MSG_TYPE_SMS_SEND);
		} else {
			if (StringUtil.isEmpty(phoneNum)) {
				showToast(R.string.employee_main_num_empty, mContext);
				return false;
			} else {
				msg.setType(Message.MSG_TYPE_SMS_SEND);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean sent = mEngine.sendSMS(phoneNum, msg.getContent(), 33);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								msg.setSuccess(sent);
								refrushUI();
							}
						});
					}
				}).start();
			}
		}
		return true;
	}


	/** 执行群聊 */
	private void sendGroupMsg(Message msg) {
		// Used by resendMessage; chooses chat or SMS by the current chatMode, not by the original
		// message type.
		if (chatMode == 0) {
			sendGroupChat(msg);
		} else if (chatMode == 1) {
			sendGroupSMS(msg);
		}
		dealAfterSend(msg);
	}

	/** 执行群聊发送消息 */
	private void sendGroupChat(Message msg) {
		// The message's sender URL and recipient address go with the escaped text, so group chat
		// depends on addSelfMessage having set both.
		msg.setSuccess(mEngine.sendMessage(groupJID, dealSpecalMarks(msg.getContent()), 34,
				msg.getFromUrl(), msg.getTo()));
	}

	/** 执行群聊发送短信 */
	private void sendGroupSMS(Message msg) {
		// The message is marked as SMS before the task runs; the task receives the conversation's
		// group to find its members.
		if (!StringUtil.isEmpty(groupJID)) {
			msg.setType(Message.MSG_TYPE_SMS_SEND);
			SendSMSTask sendSMSTask = new SendSMSTask(msg.getContent(), msg);
			sendSMSTask.execute(mConversation.getGroup());
		}
	}

	/** 执行客户短信 */
	private void sendClientMsg(Message msg) {
		// With no main number only a toast is shown, but the message is still listed by
		// dealAfterSend. Otherwise the SMS goes out on a thread, offline through smsOffLine and
		// online through the engine.
		final String clientPhone = mClient.getMainNumber();
		if (StringUtil.isEmpty(clientPhone)) {
			showToast(R.string.customer_main_num_empty, mContext);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!HttpUtil.isNetWorkConnected(mContext)) {
						smsOffLine(clientPhone, msg.getContent());

					} else {
						mEngine.sendSMS(clientPhone, msg.getContent(), 35);
					}
				}
			}).start();
		}
		dealAfterSend(msg);
	}


	
	/**
	 * Updates the mode icon and rebinds the adapter to mMsgList; callers must already be on the
	 * main thread.
	 */
	private void refrushUI() {
		refreshChatMode();
		mChatContentAdapter.setData(mMsgList);
		mChatListView.setVisibility(View.GONE);
		mChatContentAdapter.notifyDataSetChanged();
		mChatListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新正在输入标志
	 */
	private void updateComposing() {
		// Shows the typing label and clears it 2 seconds later through viewRunnable; each new
		// notice posts another delayed clear.
		mChatStatus.setText(R.string.chat_status);
		mHandler.postDelayed(viewRunnable, 2000);
	}

	/**
	 * 发送正在输入状态
	 */
	private void sendComposing() {
		// The network send runs off the main thread; only personal chats send typing notices, so
		// client chats calling this do nothing.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (mChatType == 33) {
					mEngine.sendComposing(mChater.getUserJId());
					mHandler.removeCallbacks(sendRunnable);
				}
			}
		}).start();
	}

	/** 获取群信息 */
	private void queryGroupInfo() {
		// Sends a query for the group's information, guarded so only one QueryInfoTask runs at a
		// time.
		if (!isRunning(mQueryInfoTask)) {
			mQueryInfoTask = new QueryInfoTask();
			mQueryInfoTask.execute();
		}
	}

	/** 头部菜单 */
	private void showTopMenu() {
		// Personal and client chats share one menu with call, e-mail, history and details, the
		// details label changed for clients; groups get conference, history and details. All items
		// go to menuClickListener.
		switch (mChatType) {
		case 33:
		case 35:
			showPopWindow(R.layout.change_msg_status_pop, mShowTopMenuBtn, 0, 0, false);
			TextView callLayout = (TextView) vPopupWindow.findViewById(R.id.call_layout);
			TextView sendEmailLayout = (TextView) vPopupWindow.findViewById(R.id.send_email_layout);
			TextView chatLogsLayout = (TextView) vPopupWindow.findViewById(R.id.chat_logs_layout);
			TextView detailsLayout = (TextView) vPopupWindow.findViewById(R.id.personal_details_layout);
			if (mChatType == 35) {
				detailsLayout.setText(R.string.client_details_label);
			}
			callLayout.setOnClickListener(menuClickListener);
			sendEmailLayout.setOnClickListener(menuClickListener);
			chatLogsLayout.setOnClickListener(menuClickListener);
			detailsLayout.setOnClickListener(menuClickListener);
			break;
		case 34:
			showPopWindow(R.layout.change_group_chat_pop, mShowTopMenuBtn, 0, 0, false);
			TextView groupConference = (TextView) vPopupWindow
					.findViewById(R.id.groupConferenceLabel);
			TextView groupChatRecordLabel = (TextView) vPopupWindow
					.findViewById(R.id.groupChatRecordLabel);
			TextView group_detail_info = (TextView) vPopupWindow.findViewById(R.id.group_detail_info);
			groupConference.setOnClickListener(menuClickListener);
			groupChatRecordLabel.setOnClickListener(menuClickListener);
			group_detail_info.setOnClickListener(menuClickListener);
			break;
		default:
			break;
		}

	}


	/**
	 * 功能：根据群成员返回会议成员<br>
	 * 线程操作：无
	 * @param groupList
	 * @return
	 */
	private ArrayList<MeetingMember> groupMember2ConferenceMember(List<GroupMember> groupList) {
		// Converts group members to conference members, skipping the current user by id. The loop
		// stops at the first member with no employee record and returns what it has, so
		// startMeeting sees a short list; for example, 10 members with the fourth unknown give 3
		// entries.
		ArrayList<MeetingMember> tempList = new ArrayList<MeetingMember>();
		if (groupList != null && groupList.size() > 0) {
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i) != null && StringUtil.isNotEmpty(groupList.get(i).getUserMark())) {
					EmployeesInfo info = mEngine.getEmployeeFromMarkId(groupList.get(i).getUserMark());
					if (info == null) {
						return tempList;
					} else if (info.getId() == mEngine.getUser().getUserId()) {
						continue;
					}
					MeetingMember tempMember = new MeetingMember();
					tempMember.memberType = 1;
					tempMember.name = info.getName();
					tempMember.number = info.getMainNumber();
					// The extension number must parse as a long, otherwise Long.valueOf throws
					// NumberFormatException.
					tempMember.memberId = Long.valueOf(info.getExtNumber());
					tempMember.photoUrl = info.getPhotoUrl();
					tempMember.memberCompanyId = info.getCompanyId();
					tempMember.memberVasId = info.getVasId();
					tempMember.id = info.getId();
					tempMember.isChecked = 1;
					tempList.add(tempMember);
				}
			}
			return tempList;
		} else {
			return tempList;
		}
	}
	
	/**
	 * 功能：根据群成员返回会议成员(包含本人)<br>
	 *      (用于系统群)<br>
	 * 线程操作：无
	 * @param groupList
	 * @return
	 */
	private ArrayList<MeetingMember> groupMember2ConferenceMemberWithMe(List<GroupMember> groupList) {
		// System-group variant: uses the employee attached to each member, keeps the current user
		// and skips members without an employee instead of stopping.
		ArrayList<MeetingMember> tempList = new ArrayList<MeetingMember>();
		if (groupList != null && groupList.size() > 0) {
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i) != null && groupList.get(i).getEmployee() != null) {
					MeetingMember tempMember = new MeetingMember();
					tempMember.memberType = 1;
					tempMember.name = groupList.get(i).getEmployee().getName();
					tempMember.number = groupList.get(i).getEmployee().getMainNumber();
					tempMember.memberId = Long.valueOf(groupList.get(i).getEmployee().getExtNumber());
					tempMember.photoUrl = groupList.get(i).getEmployee().getPhotoUrl();
					tempMember.memberCompanyId = groupList.get(i).getEmployee().getCompanyId();
					tempMember.memberVasId = groupList.get(i).getEmployee().getVasId();
					tempMember.id = groupList.get(i).getEmployee().getId();
					tempMember.isChecked = 1;
					tempList.add(tempMember);
				}
			}
			return tempList;
		} else {
			return tempList;
		}
	}

	/**
	 * Builds a two-item popup offering the modes in changeModes; tapping one switches through
	 * changeChatMode and closes the popup.
	 */
	private void showBottomMenu() {
		vPopupWindow = ((LayoutInflater) mContext
				.getSystemService("layout_inflater")).inflate(R.layout.change_chat_mode,
				null, true);
		LinearLayout top=(LinearLayout) vPopupWindow.findViewById(R.id.chat_mode_change_top);
		LinearLayout bottom=(LinearLayout) vPopupWindow.findViewById(R.id.chat_mode_change_bottom);
		switch(setUIType()){
		case 0:
			top.setBackgroundResource(R.drawable.chat_mode_change_top);
			bottom.setBackgroundResource(R.drawable.chat_mode_change_bottom);
			break;//黑
		case 1:
			top.setBackgroundResource(R.drawable.chat_mode_change_top_white);
			bottom.setBackgroundResource(R.drawable.chat_mode_change_bottom_white);
			break;//白
		case 2:
			top.setBackgroundResource(R.drawable.chat_mode_change_top_blue);
			bottom.setBackgroundResource(R.drawable.chat_mode_change_bottom_blue);
			break;//蓝
		}
		
		
		ImageView img1=(ImageView) top.findViewById(R.id.mode_icon);
		ImageView img2=(ImageView) bottom.findViewById(R.id.mode_icon);
		
		switch(setUIType()){
		case 0:
			img1.setImageResource(chatModes[changeModes[0]]);
			img2.setImageResource(chatModes[changeModes[1]]);
			break;//黑
		case 1:
			img1.setImageResource(chatModes_white[changeModes[0]]);
			img2.setImageResource(chatModes_white[changeModes[1]]);
			break;//白
		case 2:
			img1.setImageResource(chatModes_blue[changeModes[0]]);
			img2.setImageResource(chatModes_blue[changeModes[1]]);
			break;//蓝
		}
		
		top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeChatMode(changeModes[0]);
				if(mPopupwindow!=null && mPopupwindow.isShowing()){
					mPopupwindow.dismiss();
					mPopupwindow=null;
				}
			}
		});
		
		bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeChatMode(changeModes[1]);
				if(mPopupwindow!=null && mPopupwindow.isShowing()){
					mPopupwindow.dismiss();
					mPopupwindow=null;
				}
			}
		});
		
		mPopupwindow = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupwindow.setFocusable(true);
		mPopupwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Anchored bottom-left and lifted by the control bar's height so the popup sits just above
		// the input row.
		mPopupwindow.showAtLocation(chat_control_layout, Gravity.LEFT|Gravity.BOTTOM, 0, chat_control_layout.getHeight());
		
	}

	// 处理相应的点击单击时间
	@Override
	public void onClick(View v) {
		// Single click handler for the activity's own buttons, matched by identity; the mode
		// button only opens the mode menu in personal and group chats.
		if (v == mChatSendBtn) {
			addSelfMessage();
		} else if (v == mShowTopMenuBtn) {
			showTopMenu();
		} else if (v == chat_status_layout) {
			ImeUtil.canselIme(mContext);
			// 设置聊天模式
			switch (mChatType){
			case 33:
				showBottomMenu();
				break;
			case 34:
				showBottomMenu();
				break;	
			}

		} else if (v == mBackBtn) {
			if (mConversation != null){
				mConversation.clearMessages();
			}
			finish();
		} else if(v==send_img_layout){
			Mofang.onEvent((ChatActivity)mContext, "pictures(1-1-1-2)");
			send_img_layout.showContextMenu();
		}
	}

	/** 一秒后恢复语音按钮的点击 */
	Handler mTimerOnClickHandler = new Handler() {

		// Runs on the main thread because the handler was created there; it re-enables the voice
		// button that the touch listener disabled on release.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			voice_chat_layout.setEnabled(true);
		};
	};

	/**
	 * Schedules a one-shot re-enable of the voice button after 1000 ms; the timer task posts to
	 * mTimerOnClickHandler because views must not be touched from the timer thread.
	 */
	private void onTimeOnClick() {
		final Timer timer = new Timer();
		mTimer = timer;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				android.os.Message msg = new android.os.Message();
				mTimerOnClickHandler.sendMessage(msg);
				timer.cancel();
			}
		};
		mTimer.schedule(timerTask, 1000);
	}

	/**
	 * Switching to SMS with more than MAX_SMS_LENGTH characters asks for confirmation first; for
	 * example a 200-character draft opens the dialog, while 100 characters switch at once.
	 */
	private void changeChatMode(int tempChatMode) {
		if (tempChatMode == 1) {
			if (mChatEditText.getText() != null) {
				if (mChatEditText.getText().toString().length() > MAX_SMS_LENGTH ) {
					showChangeSmsDialog(tempChatMode);
				} else {
					chatMode = tempChatMode;
					refreshChatMode();
				}
			}
		} else {
			chatMode = tempChatMode;
			refreshChatMode();
		}
	}

	/** 显示修改聊天模式(短信)窗口 */
	private void showChangeSmsDialog(final int type) {
		new AlertDialog.Builder(mContext).setMessage(R.string.change_sms_alert)
				.setIcon(R.drawable.ic_launcher).setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								chatMode = type;
								refreshChatMode();
								dialog.dismiss();
								// The draft is cut to its first 140 characters so it fits the SMS
								// filter set by refreshChatMode.
								mChatEditText.setText(mChatEditText.getText().toString().substring(0, MAX_SMS_LENGTH));
							}
						}).setNegativeButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

	}
	
	
	/**
	 * Shows the mode icon, stores the two other modes for the mode menu and shows the text or
	 * voice panel with the matching length filter. The image button stays visible only in personal
	 * and group chats.
	 */
	private void refreshChatMode() {
		switch (setUIType()){
		case 0:
			mChatModeImg.setImageResource(chatModes[chatMode]);
			break;//黑
		case 1:
			mChatModeImg.setImageResource(chatModes_white[chatMode]);
			break;//白
		case 2:
			mChatModeImg.setImageResource(chatModes_blue[chatMode]);
			break;//蓝
		}
		
		switch (chatMode) {
		case 0:
			// 在线聊天
		
			changeModes[0]=1;
			changeModes[1]=2;
			normal_chat_layout = (LinearLayout) findViewById(R.id.normal_chat_layout);
			send_img_layout.setVisibility(View.VISIBLE);
			normal_chat_layout.setVisibility(View.VISIBLE);
			mChatEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					MAX_CHAT_LENGTH) });
			voice_chat_layout = (Button) findViewById(R.id.voice_chat_layout);
			voice_chat_layout.setVisibility(View.GONE);
			// Client chats hide the image button even in online mode because only types 33 and 34
			// can send pictures.
			if(mChatType != 33 && mChatType != 34){
				send_img_layout.setVisibility(View.GONE);
			}
			break;
		case 1:
			Mofang.onEvent((ChatActivity)mContext, "sms(1-1-1-2)");
			// 短信聊天
			changeModes[0]=0;
			changeModes[1]=2;
			normal_chat_layout = (LinearLayout) findViewById(R.id.normal_chat_layout);
			normal_chat_layout.setVisibility(View.VISIBLE);
			mChatEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					MAX_SMS_LENGTH) });		// Sms max length;
			voice_chat_layout = (Button) findViewById(R.id.voice_chat_layout);
			voice_chat_layout.setVisibility(View.GONE);
			if(mChatType != 33 && mChatType != 34){
				send_img_layout.setVisibility(View.GONE);
			}
			break;
		case 2:
			Mofang.onEvent((ChatActivity)mContext, "voice(1-1-1-2)");
			changeModes[0]=0;
			changeModes[1]=1;
			// 语音
			normal_chat_layout = (LinearLayout) findViewById(R.id.normal_chat_layout);
			normal_chat_layout.setVisibility(View.GONE);
			voice_chat_layout = (Button) findViewById(R.id.voice_chat_layout);
			voice_chat_layout.setVisibility(View.VISIBLE);
			
			switch(setUIType()){
			case 0:
				voice_chat_layout.setTextColor(getResources().getColor(R.color.black));
				break;
			case 1:
				voice_chat_layout.setTextColor(getResources().getColor(R.color.white));
				break;
			case 2:
				voice_chat_layout.setTextColor(getResources().getColor(R.color.black));
				break;
			}
			

			// Push-to-talk: press starts an AMR recording, release stops it and converts it when
			// long enough, and a 60-second timer stops and sends it automatically. A new listener
			// is attached each time voice mode is entered.
			voice_chat_layout.setOnTouchListener(new View.OnTouchListener() {
				private long mills=0;
				// Timer-driven stop after the maximum length. It resets the button, stops the
				// recorder on a separate thread and starts conversion, mirroring the release path
				// but without the short-recording check.
				Handler mTimerHandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						isUpload=false;
						try {
							if (mPopupwindow.isShowing())
								mPopupwindow.dismiss();
							if (animationDrawable.isRunning())
								animationDrawable.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						voice_chat_layout.setText(R.string.sound_send_btn_start);
						switch(setUIType()){
						case 0:
							voice_chat_layout.setTextColor(getResources().getColor(R.color.black));
							voice_chat_layout.setBackgroundResource(R.drawable.chat_voice_normal);	
							break;
						case 1:
							voice_chat_layout.setTextColor(getResources().getColor(R.color.white));
							voice_chat_layout.setBackgroundResource(R.drawable.chat_voice_normal_white);
							break;
						case 2:
							voice_chat_layout.setTextColor(getResources().getColor(R.color.black));
							voice_chat_layout.setBackgroundResource(R.drawable.chat_voice_normal);
							break;
						}
						new Thread() {
							@Override
							public void run() {
								mMediaRecorder.stop();
								mMediaRecorder.release();
								mMediaRecorder = null;
							}
						}.start();
						convertMP3();
					};
				};

				// Lists a placeholder sound message with sending pending, then asks the bound
				// Converter to convert the recording at 44100 and 128. On completion the listener
				// detaches itself and uploads the file at myRecAudioFilePath.
				private void convertMP3() {
					File file = new File(myRecAudioFilePath);
					String to;
					if (mChatType == 33) {
						to = mConversation.getEmployee().getName();
					} else {
						// Anything other than a personal chat takes the recipient name from the
						// conversation's group.
						to = mConversation.getGroup().getName();
					}
					final Message msg = new Message(mEngine
							.getCurrentUserTrueName(), to, Message.MSG_TYPE_SOUND_SEND);
					msg.setSoundToSend(file);
					mMsgList.add(msg);
					msg.setSoundSended(false);
					refrushUI();
					Converter.ConvertListener listener = new Converter.ConvertListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onProgress(final int percent) {
							Log.d("转换进度 = ", percent + "%");
							msg.setConvertStatus(percent);
							refrushUI();
						}

						@Override
						public void onComplete(String mp3FilePath) {
							if (mBoundConvService != null) {
								mBoundConvService.setConvertStatusListener(null);
								final File mp3File = new File(myRecAudioFilePath);
								startSoundUpload(msg, mp3File);
							}
						}
					};
					mBoundConvService.setConvertStatusListener(listener);
					mBoundConvService.startConverting(ChatActivity.this,
							myRecAudioFilePath, 44100, 128);
				}

				// Schedules the automatic stop 60 seconds after recording starts; the release path
				// cancels this timer.
				private void onTimer() {
					mTimer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							android.os.Message msg = new android.os.Message();
							mTimerHandler.sendMessage(msg);
						}
					};
					// 录音最长1分钟，到时自动停止并发送
					mTimer.schedule(timerTask, 1000 * 60);
				}

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Status 3 and an upload in progress both reject the touch and clear isUpload,
					// so the release that follows only re-disables the button.
					if (Constants.onLine_states_code == 3) {
						showToast(R.string.no_send_message, mContext);
						isUpload=false;
					}else if(isUploading){
						showToast(R.string.is_uploading, mContext);
						isUpload=false;
					}else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isUpload=true;
						mills=System.currentTimeMillis();
						showPopWindow(R.layout.chat_record_mic, voice_chat_layout, true);
						voice_chat_layout.setText(R.string.sound_send_btn_end);
						voice_chat_layout.setTextColor(getResources().getColor(R.color.white));
						voice_chat_layout.setBackgroundResource(R.drawable.chat_send);
						if (!sdCardExit) { // 无外部存储卡
							Toast.makeText(ChatActivity.this,
									R.string.sound_record_no_sd_card, Toast.LENGTH_LONG).show();
							myRecAudioFilePath = null;
						} else { // 录音处理
							// Each recording gets a new file named by the current time in
							// milliseconds, in msg_sounds under the user directory, created if
							// missing.
							myRecAudioFilePath = DBUtils.getUserDir()
									+ "/"
									+ "msg_sounds"
									+ "/"
									+ String.valueOf(System.currentTimeMillis())
									+ ".amr";
							String soundPath = DBUtils.getUserDir() + "/"
									+ "msg_sounds";
							File file = new File(soundPath);
							if (!file.exists()) {
								file.mkdirs();
							}
							try {
								if (mMediaRecorder != null) {
									mMediaRecorder.release();
									mMediaRecorder = null;
								}
								// Any earlier recorder is released first so only one holds the
								// microphone. A failed prepare clears the path, so release skips
								// conversion.
								mMediaRecorder = new MediaRecorder();
								mMediaRecorder
										.setAudioSource(MediaRecorder.AudioSource.MIC);
								mMediaRecorder
										.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
								mMediaRecorder
										.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
								mMediaRecorder.setOutputFile(myRecAudioFilePath);
								mMediaRecorder.prepare();
								mMediaRecorder.start();
								onTimer();
							} catch (IOException e) {
								e.printStackTrace();
								mMediaRecorder.release();
								mMediaRecorder = null;
								myRecAudioFilePath = null;
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// The recording animation starts on the first finger movement, not on
						// press.
						animationDrawable.start();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Release only finishes recordings started by a press that passed the
						// checks.
						if(isUpload){
							if (mTimer != null)
								mTimer.cancel();
							try {
								if (mPopupwindow.isShowing())
									mPopupwindow.dismiss();
								if (animationDrawable.isRunning())
									animationDrawable.stop();
							} catch (Exception e) {
								e.printStackTrace();
							}
							voice_chat_layout.setText(R.string.sound_send_btn_start);
							switch(setUIType()){
							case 0:
								voice_chat_layout.setTextColor(getResources().getColor(R.color.black));
								voice_chat_layout.setBackgroundResource(R.drawable.chat_voice_normal);	
								break;
							case 1:
								voice_chat_layout.setTextColor(getResources().getColor(R.color.white));
								voice_chat_layout.setBackgroundResource(R.drawable.chat_voice_normal_white);
								break;
							case 2:
								voice_chat_layout.setTextColor(getResources().getColor(R.color.black));
								voice_chat_layout.setBackgroundResource(R.drawable.chat_voice_normal);
								break;
							}
							// Recordings under 1500 ms are dropped with a toast; for example a
							// press at t=0 released at t=1200 gives tooShort true and no
							// conversion. The recorder is always stopped on a worker thread and
							// conversion is posted back to the main thread.
							final boolean tooShort = System.currentTimeMillis()-mills<1500;
							final boolean toConvert = !tooShort && myRecAudioFilePath != null;
							new Thread() {
								@Override
								public void run() {
									if (mMediaRecorder!=null){
										mMediaRecorder.stop();
										mMediaRecorder.release();
										mMediaRecorder = null;
									}
									if (toConvert) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												convertMP3();
											}
										});
									}
								}
							}.start();
							if(tooShort){
								showToast(getString(R.string.time_too_short),ChatActivity.this);
							}else if(toConvert){
								// Marked as uploading on the main thread right away, so a new
								// press during conversion is refused before the worker thread
								// posts convertMP3.
								isUploading=true;
							}
						}
								mills=0;
						// Every release disables the button for one second through onTimeOnClick,
						// which limits rapid repeated presses.
						voice_chat_layout.setEnabled(false);
						onTimeOnClick();
					}
					return true;
				}
			});
			break;
		}

	}

	/** 播放音频 */
	public void openFile(File file) {

		// Toggles playback: when a sound is playing it calls pauseMusic, otherwise it starts
		// PlayMusicService with the file path in the "file" extra.
		playMusicService = new PlayMusicService();

		if (isPlaying) {
			playMusicService.pauseMusic();
			isPlaying = false;
		} else {
			Intent serviceIntent = new Intent(mContext, PlayMusicService.class);
			Bundle b = new Bundle();
			b.putString("file", file + "");
			serviceIntent.putExtras(b);
			startService(serviceIntent);
			isPlaying = true;
		}
	}

	/**
	 * 在View上显示一个弹出框
	 */
	public void showPopWindow(int ResId, View v, boolean isCenter) {
		// Inflates the layout into the popup fields shared with showBottomMenu and attaches the
		// recording animation. Only a centered call shows the popup; otherwise it is dismissed
		// right after creation.
		vPopupWindow = ((LayoutInflater) mContext
				.getSystemService("layout_inflater")).inflate(ResId, null, true);
		ImageView img = (ImageView) vPopupWindow.findViewById(R.id.chat_record_mic_img);
		img.setImageDrawable(animationDrawable);
		mPopupwindow = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		if (!isCenter) {
			mPopupwindow.dismiss();
		} else {
			mPopupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

	/** 读取会话中的新消息并刷新UI */
	private void sendCode2Handler() {
		// Reopens the conversation by the partner's id, moves its pending messages into mMsgList
		// and clears them so each is listed once. The refresh itself goes through mRefreshUI.
		switch (mChatType) {
		case 33:
			mConversation = mEngine.openConversation(mChater.getUserMarkId());
			break;
		case 34:
			Log.v("tag", "群组聊天");
			mConversation = mEngine.openConversation(groupJID);
			break;
		case 35:
			mConversation = mEngine.openConversation(String.valueOf(mClient.getId()));
			break;
		}

		mMsgList.addAll(mConversation.getMessages());
		mConversation.clearMessages();

		android.os.Message msg = new android.os.Message();
		msg.what = REFRESHUI;
		mRefreshUI.sendMessage(msg);
	}
	
	/**
	 * Clears the typing label; it is posted 2 seconds after each typing notice by updateComposing.
	 */
	private Runnable viewRunnable = new Runnable() {
		
		@Override
		public void run() {
			mChatStatus.setText("");
			mHandler.removeCallbacks(viewRunnable);
		}
	};
	
	/**
	 * Sends a typing notice to a personal-chat partner from a worker thread, then removes any
	 * further posts of itself from the main handler.
	 */
	private Runnable sendRunnable = new Runnable() {
		
		@Override
		public void run() {
			 if (mChatType == 33) {
				 new Thread(new Runnable() {
					
					@Override
					public void run() {
						mEngine.sendComposing(mChater.getUserJId());
						mHandler.removeCallbacks(sendRunnable);
					}
				}).start();
			}
		}
	};
	

	/**
	 * 刷新UI 
	 */
	Handler mRefreshUI = new Handler() {
		// Only REFRESHUI is acted on; other codes pass through to the default handling.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESHUI:
				// 刷新UI
				refrushUI();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Marks the original message successful, then sends a fresh copy by its type. Text and SMS
	 * reuse the normal send paths, which list the copy again; pictures and sound are listed again
	 * and re-uploaded from the kept bitmap or file.
	 */
	private void resendMessage(Message msg) {
		if (Constants.onLine_states_code == 3) {
			showToast(R.string.no_send_message, mContext);
		} else {
			msg.setSuccess(true);
			byte type = msg.getType();
			switch (type) {
			case Message.MSG_TYPE_SEND:
				// this case is personal chat
				Message p_msg = new Message(msg.getFrom(), msg.getTo(),
						type, msg.getContent());
				sendEmployeeMsg(p_msg);
				break;

			case Message.MSG_TYPE_GROUP_SEND:
				// this case is group chat
				Message gp_msg = new Message(msg.getFromUrl(),
						msg.getTo(), type, msg.getContent(), "");
				gp_msg.setFrom(msg.getFrom());
				sendGroupMsg(gp_msg);
				break;

			case Message.MSG_TYPE_SMS_SEND:
				// this case is SMS
				Message g_msg = new Message(msg.getFrom(), msg.getTo(),
						type, msg.getContent());
				switch (mChatType) {
				case 33:
					sendEmployeeMsg(g_msg);
					break;
				case 35:
					sendClientMsg(g_msg);
					break;
				case 34:
					sendGroupMsg(g_msg);
					break;
				}
				break;
			case Message.MSG_TYPE_PHOTO_AND_TEXT_SEND:
				Message i_msg = new Message(msg.getFrom(), msg.getTo(),
						type);
				i_msg.setImgToSend(msg.getImgToSend());
				mMsgList.add(i_msg);
				i_msg.setImgSended(false);
				refrushUI();
				startImgUpload(i_msg, i_msg.getImgToSend());
				break;
			case Message.MSG_TYPE_SOUND_SEND:
				Message s_msg = new Message(msg.getFrom(), msg.getTo(),
						type);
				s_msg.setSoundToSend(msg.getSoundToSend());
				mMsgList.add(s_msg);
				s_msg.setSoundSended(false);
				refrushUI();
				startSoundUpload(s_msg, s_msg.getSoundToSend());
				break;
			default:
				break;
			}
		}
	}

	/** 停止上一个正在执行的任务 */
	public void cancelTask() {
		// Called from onPause: each running task is cancelled with interruption and its field
		// cleared so the start methods can create a new one. A cancelled upload also clears
		// isUpFile.
		if (isRunning(mCallTask)) {
			// 如果该任务不为空并且状态属于运行状态
			if (mCallTask != null) {
				// 取消当前任务
				mCallTask.cancel(true);
				mCallTask = null;
			}
		}
		if (mValidDateTask != null && mValidDateTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 取消当前任务
			mValidDateTask.cancel(true);
			mValidDateTask = null;
		}
		if (mGetConferenceIdTask != null && mGetConferenceIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 取消当前任务
			mGetConferenceIdTask.cancel(true);
			mGetConferenceIdTask = null;
		}
		if (mCreateConferenceIdTask != null && mCreateConferenceIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 取消当前任务
			mCreateConferenceIdTask.cancel(true);
			mCreateConferenceIdTask = null;
		}
		if (mStartConferenceIdTask != null && mStartConferenceIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 取消当前任务
			mStartConferenceIdTask.cancel(true);
			mStartConferenceIdTask = null;
		}
		if (mImgUploadTask != null && mImgUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 取消当前任务
			mImgUploadTask.cancel(true);
			mImgUploadTask = null;
			isUpFile=false;
		}
		if (mSoundUploadTask != null && mSoundUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 取消当前任务
			mSoundUploadTask.cancel(true);
			mSoundUploadTask = null;
			isUpFile=false;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The send-image button gets menu group 1 with camera (0) and gallery (1); any other view
		// gets a copy item in group 0 for the TextView tagged with that view.
		super.onCreateContextMenu(menu, v, menuInfo);
	    if(v==send_img_layout){
	    	menu.add(1, 0, 0, R.string.sign_in_img_take_photo);
			menu.add(1, 1, 0, R.string.sign_in_img_gallery);
	    }else{
			textView = (TextView) v.findViewWithTag(v);
			menu.setHeaderTitle(R.string.menu_edit_text);
			menu.add(0, MENU_GROUP_ID_CONTENT_COPY, 0, R.string.copy).setChecked(true);
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 0 copies the remembered TextView's text and then still falls through to super;
		// group 1 starts the camera or the gallery and returns true.
		boolean overrideFlag = true;
		int groupId = item.getGroupId();
		int itemId = item.getItemId();
		
		if (groupId == MENU_GROUP_ID_CONTENT_COPY) {
			switch (itemId) {
				case MENU_GROUP_ID_CONTENT_COPY : {
					android.text.ClipboardManager clipBoard = (android.text.ClipboardManager) mContext
							.getSystemService("clipboard");
					clipBoard.setText(textView.getText());
					break;
				}
			}
		}else if(groupId==MENU_GROUP_ID_SEND_PHOTO){
			switch (itemId) {
			case 0:
				takePhoto();
				return overrideFlag = true;
			case 1:
				pickAlbum();
				return overrideFlag = true;
			}	
		}
		
		overrideFlag = super.onContextItemSelected(item);
		
		return overrideFlag;
	}
	
	/**
	 * 调用系统相机获得图片
	 */
	private void takePhoto() {
		// Needs mounted, non-full external storage; the photo is written to a timestamped .jpg in
		// the user directory whose path and URI are kept for onActivityResult.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()){
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_LONG).show();
			} else {
				// 利用系统自带的相机应用:拍照
				final Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 照片临时存储目录
				File path = new File(DBUtils.getUserDir());
				if (!path.exists()) {
					path.mkdirs();
				}
				File tmpFile = new File(path, System.currentTimeMillis() + ".jpg");
				tempPhotoName=tmpFile.getAbsolutePath();
				originalUri = Uri.fromFile(tmpFile);
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT,originalUri);
				startActivityForResult(mIntent, ACTIVITY_IMAGE_CAPTURE);
			}
		} else {
			Toast.makeText(mContext, R.string.sign_in_img_no_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册中获得图片
	 */
	private void pickAlbum() {
		// 从系统相册中获取数据
		final Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		// Only JPEG images are requested from the chooser; onActivityResult then checks the real
		// file type again.
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType(MIME_TYPE_IMAGE);
		startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
	}
	
	
	
	/**
	 * Resolves a content URI to a file path from the media store's DATA column of the first row; a
	 * URI without that column throws from getColumnIndexOrThrow.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.v("tag", "onActivityResult");
		// Request 18 with result 19 comes back from RecordActivity and empties the list. Result
		// code 1 on request 1 is the group-details screen asking to close. A successful camera or
		// gallery result is decoded, downscaled, listed and uploaded.
		if(requestCode == 18 && resultCode == 19) {
			if (CommonUtil.isNotEmpty(mMsgList)) {
				mMsgList.clear();
			}
			refrushUI();
	    }
		if (requestCode == ADDGROUPREQUEST && resultCode == ADDGROUPREQUEST) {
			// 如果是删除群组操作删除当前界面的聊天记录列表
			finish();
		} else {
			if (resultCode == RESULT_OK) {
				ContentResolver resolver = getContentResolver();
				try {
					String filePath="";
					if (Constants.onLine_states_code == 3) {
						showToast(R.string.no_send_message, mContext);
					}else{
						if(requestCode==ACTIVITY_GET_IMAGE){
							originalUri = data.getData();
							picturePath = originalUri.toString();
							// Gallery picks must resolve to a JPEG, BMP or PNG path, checked on
							// the lower-cased path; other types stop with a toast.
							filePath=getRealPathFromURI(originalUri).toLowerCase();
							if(ImageUtil.isJPEG(filePath) || ImageUtil.isBMP(filePath) || ImageUtil.isPNG(filePath)){
								
							}else{
								showToast(R.string.img_send_type_require, mContext);
								return;
							}
							Log.d("Image_path", picturePath);
						} 
						FileInputStream fileInput = (FileInputStream) resolver
								.openInputStream(Uri.parse(originalUri.toString()));
						
						Log.v("tag", "originalUri" + originalUri.toString());
						BitmapFactory.Options options = new BitmapFactory.Options();
						// First pass reads only the image size, then the stream is reopened for a
						// second pass that decodes with the sample size from
						// calculateInSampleSize.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(fileInput, null, options);
						int inSampleSize = calculateInSampleSize(options, 480);
						options.inSampleSize = inSampleSize;
						options.inJustDecodeBounds = false;
						fileInput.close();
						fileInput = (FileInputStream) resolver
								.openInputStream(Uri.parse(originalUri.toString()));
						Bitmap tempBM = BitmapFactory.decodeStream(fileInput, null,
								options);
						fileInput.close();
						if(requestCode==ACTIVITY_GET_IMAGE){
							filePath=getRealPathFromURI(originalUri).toLowerCase();
						}else if(requestCode==ACTIVITY_IMAGE_CAPTURE){
							filePath=tempPhotoName;
						}
						
						// Images that are not JPEG files are re-encoded as JPEG at quality 60 and
						// decoded again at the same size, so uploads are always JPEG data.
						if(!filePath.endsWith(".jpg") && !filePath.endsWith(".jpeg")){
							 ByteArrayOutputStream bos=new ByteArrayOutputStream();
							 tempBM.compress(Bitmap.CompressFormat.JPEG, 60, bos);
							 byte[] imgData=bos.toByteArray();
							 Log.d("ImageLength = ", "" + imgData.length);
							 tempBM=ImageUtil.bytes2Bitmap2(imgData, tempBM.getWidth(), tempBM.getHeight());
						 }
						String to;
						if (mChatType == 33) {
							to = mConversation.getEmployee().getName();
						} else {
							to = mConversation.getGroup().getName();
						}
						final Message msg = new Message(mEngine
								.getCurrentUserTrueName(), to,
								Message.MSG_TYPE_PHOTO_AND_TEXT_SEND);
						msg.setImgToSend(tempBM);
						mMsgList.add(msg);
						msg.setImgSended(false);
						startImgUpload(msg, tempBM);
						refrushUI();
					}
				} catch (FileNotFoundException e) {
					showToast(getString(R.string.not_found_file), this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Picks a power-free sampling factor from width alone: the width over reqWidth rounded, or 1
	 * when it already fits. For example width 1920 with 480 gives 4, width 1000 gives
	 * round(2.08)=2, width 400 gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth) {
		// Raw width of image
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (width > reqWidth) {
			inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		return inSampleSize;
	}
	
	/**
	 * Starts the image upload unless one is running; in that case the new message stays listed
	 * with its upload pending.
	 */
	private void startImgUpload(Message msg, Bitmap tempBM) {
		if (!isRunning(mImgUploadTask)) {
			mImgUploadTask = new ImgUploadTask();
			mImgUploadTask.setBitmap(tempBM);
			mImgUploadTask.setMsg(msg);
			mImgUploadTask.execute();
		}
	}

	/**
	 * Same guard as startImgUpload; a recording converted while another upload runs is not
	 * uploaded.
	 */
	private void startSoundUpload(Message msg, File soundFile) {
		if (!isRunning(mSoundUploadTask)) {
			mSoundUploadTask = new SoundUploadTask();
			mSoundUploadTask.setSoundFile(soundFile);
			mSoundUploadTask.setMsg(msg);
			mSoundUploadTask.execute();
		}
	}
	

	/**
	 * Runs on the upload thread. Sends the picture markup to the colleague's or the group's JID
	 * with sender and group addresses chosen by mGroup_type. On success it also updates the
	 * conversation's last message and writes the message to the database.
	 */
	private boolean sendImgMessage(Message msg) {
		boolean result = true;
		String jid = "";
		switch (mChatType) {
		case 33:
			jid = mChater.getUserJId();
			break;
		case 34:
			jid = groupJID;
			break;
		}
		if("TYPE_SYSTEM_GROUP".equals(mGroup_type)){
			Log.v("tag", "系统群发图片");
			result = mEngine.sendMessage(jid, msg.getContent(),
					mChatType, Constants.markId + "@" + "im.example" + "/android",
					"department_" + groupJID + "@grouptalk.im.example");
		}else{
			result = mEngine.sendMessage(jid, msg.getContent(),
					mChatType, Constants.markId + "@" + "im.example" + "/android",
					groupJID + "@" + "grouptalk" + "."
							+ "im.example");
		}
		msg.setSuccess(result);
		if (result) {
			// Sent message is saved to DB
			mConversation.setLastMessage(msg);
			mEngine.addConversation2List(mConversation);
			dbUtil.insertMessage(db, msg);
		}
		return result;
	}


	/**
	 * Same sending and storing steps as sendImgMessage, used for uploaded voice messages.
	 */
	private boolean sendSoundMessage(Message msg) {
		boolean result = true;
		String jid = "";
		switch (mChatType) {
		case 33:
			jid = mChater.getUserJId();
			break;
		case 34:
			jid = groupJID;
			break;
		}
		if("TYPE_SYSTEM_GROUP".equals(mGroup_type)){
			Log.v("tag", "系统群发图片");
			result = mEngine.sendMessage(jid, msg.getContent(),
					mChatType, Constants.markId + "@" + "im.example" + "/android",
					"department_" + groupJID + "@grouptalk.im.example");
		}else{
			result = mEngine.sendMessage(jid, msg.getContent(),
					mChatType, Constants.markId + "@" + "im.example" + "/android",
					groupJID + "@" + "grouptalk" + "."
							+ "im.example");
		}
		msg.setSuccess(result);
		if (result) {
			// Sent message is saved to DB
			mConversation.setLastMessage(msg);
			mEngine.addConversation2List(mConversation);
			dbUtil.insertMessage(db, msg);
		}
		return result;
	}
	
	
	/**
	 * Stores the decoded picture as msg_pictures/<fileName>.jpg, the path showGalleryActivity
	 * rebuilds from a picture URL.
	 */
	private void writePictureToSD(Bitmap bitmap, String fileName)
			throws Exception {
		File path = new File(DBUtils.getUserDir() + "/" + "msg_pictures"
				+ "/");
		if (!path.exists()) {
			path.mkdirs();
		}
		File tmpFile = new File(path, fileName + ".jpg");
		Uri originalUri = Uri.fromFile(tmpFile);
		ContentResolver resolver = mContext.getContentResolver();
		FileOutputStream fos = (FileOutputStream) resolver
				.openOutputStream(Uri.parse(originalUri.toString()));
        byte[] data=ImageUtil.bitmap2Bytes2(bitmap);
		fos.write(data);
		fos.close();
	}
	
	
	public interface PostCallBack {
		void callBack(int result);
	}

	private class ParamNode {
		String key;
		Object value;

		public ParamNode(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * Places a call through the engine: colleagues by extension number, clients by id; other chat
	 * types return false. The progress dialog is closed in onPostExecute, and the outcome toast
	 * only appears when checkLoginState() passes.
	 */
	private class CallTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.calling, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCallTask = null;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = false;

			switch (mChatType) {
			case 33:
				result = mEngine.callEmployee(mChater.getExtNumber());
				break;
			case 35:
				result = mEngine.callClient(String.valueOf(mClient.getId()));
				break;
			}

		    return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();
			if (checkLoginState()) {
				if (result) {
					Log.i(TAG, "CallEmployeeTask success...");
					showToast(R.string.dialing_successful, mContext);
				} else {
					Log.i(TAG, "CallEmployeeTask fail...");
					showToast(R.string.dialing_fail, mContext);
				}
			}
		}
	}
	
	/**
	 * Confirmation for an immediate conference; OK starts the chain with meeting type 1.
	 */
	private void showValidDialog() {
	     new AlertDialog.Builder(mContext)
	      .setTitle(getResources().getString(R.string.conference_comfirm))
	      .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener(){
	       @Override
	       public void onClick(DialogInterface dialog, int whichButton) {
	        validDateAction(1);
	       }
	      })
	      .setNegativeButton(android.R.string.cancel,
	            new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int which) {
	                      try {
	                           dialog.dismiss();
	                      } catch (Exception e) {
	                    	  
	                      }
	                 }
	            }).show();
	 }
	
	/**
	 * 功能：预约时间
	 * 线程操作：无
	 * @param pres 类型
	 */
	private void validDateAction(int pres) {
		// Records the meeting type that later tasks read and starts the first task of the chain
		// unless it is already running.
		if (!isRunning(mValidDateTask)) {
			mMeetType = pres;
			mValidDateTask = new ValidDateTask();
			mValidDateTask.execute();
		}
	}
	
	/**
	 * 功能：进行服务器返回会议预占号请求<br>
	 * 线程操作：无
	 */
	private void getConferenceId() {
		if (!isRunning(mGetConferenceIdTask)) {
			mGetConferenceIdTask = new GetConferenceIdTask();
			mGetConferenceIdTask.execute();
		}
	}
	
	/**
	 * 功能：进行服务器创建会议请求<br>
	 * 线程操作：无
	 */
	private void createConferenceIdTask() {
		if (!isRunning(mCreateConferenceIdTask)) {
			mCreateConferenceIdTask = new CreateConferenceIdTask();
			mCreateConferenceIdTask.execute();
		}
	}
	
	/**
	 * 功能：进行服务器开启会议请求<br>
	 * 线程操作：无
	 */
	private void startConferenceIdTask() {
		if (!isRunning(mStartConferenceIdTask)) {
			mStartConferenceIdTask = new StartConferenceIdTask();
			mStartConferenceIdTask.execute();
		}
	}
	
	/**
	 * First conference step: asks the engine to validate with type 1 and, on success, requests a
	 * conference id.
	 */
	private class ValidDateTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
   		protected void onPreExecute() {
			super.onPreExecute();
			try {
				show2Loading(this, mContext);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return mEngine.validDateAction(1);
		}

		@Override
		public void onPostExecute(Boolean result) {
			closeLoadingDialog();
			if (checkLoginState()) {
				if (result) {
					// 获取号码
					getConferenceId();
				} else {
					showToast(getResources().getString(R.string.setting_fail), mContext);
				}
			}
		}
	}
	
	/**
	 * Builds the member array from mMeetingMemberList and asks for a reserved id. An empty result
	 * fails, the literal "true" shows a try-later toast, and any other string becomes preId and
	 * starts creation.
	 */
	private class GetConferenceIdTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				show2Loading(this, mContext);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			members = mEngine.listMembers2Array(mMeetingMemberList);
			return mEngine.getPreId(members, mMeetType, mDateText, password);
		}

		@Override
		public void onPostExecute(String result) {
			closeLoadingDialog();
			if (checkLoginState()) {
				if (StringUtil.isEmpty(result)) {
					showToast(getResources().getString(R.string.setting_fail), mContext);
				} else if (result.equals("true")) {
					showToast(getResources().getString(R.string.teleconfLater), mContext);
				} else {
					preId = result;// 设定preId
					createConferenceIdTask();
				}
			}
		}
	}
	
	/**
	 * Sends the member array with preId to the server and, on success, starts the conference.
	 */
	private class CreateConferenceIdTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				show2Loading(this, mContext);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			return mEngine.sendMembers(members, toSendMsg, preId);
		}

		@Override
		public void onPostExecute(Boolean result) {
			closeLoadingDialog();
			if (checkLoginState()) {
				if (result) {
					// 开启会议
					startConferenceIdTask();
				} else {
					showToast(getResources().getString(R.string.setting_fail), mContext);
				}
			}
		}
	}
	
	/**
	 * Meeting type 2 counts as done without starting; other types start the conference by preId.
	 * The toast text follows the type, 1 created and 2 reserved.
	 */
	private class StartConferenceIdTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				showLoadingDialog(R.string.prepared_conference, mContext, this);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			boolean activate;
			// 预约会议无需立即开启
			if (mMeetType == 2) {
				activate = true;
			} else {
				activate = mEngine.startConference(preId);
			}
			return activate;
		}

		@Override
		public void onPostExecute(Boolean result) {
			closeLoadingDialog();
			if (checkLoginState()) {
				if (result) {
					// 设置成功则需弹出提示框
					int resId = 0;
					if (mMeetType == 1) {
						resId = R.string.conference_created;
					} else if (mMeetType == 2) {
						resId = R.string.conference_reserved;
					}
					showToast(resId, mContext);
				} else {
					showToast(getResources().getString(R.string.setting_fail), mContext);
				}
			}
		}
	}
	
	/**
	 * Sends a query notice for custom groups only; system groups skip it. XMPP errors are printed
	 * and the result is always null.
	 */
	class QueryInfoTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
   		protected void onPreExecute() {

		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if(!"TYPE_SYSTEM_GROUP".equals(mGroup_type)){
					mEngine.getGroupChatManager().sendNoticeCreateGroupMsg("query",
						groupJID + "@" + "grouptalk" + "." + "im.example",
						Constants.markId + "@" + "im.example", mCurGroup);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean data) {

		}
	}

	/**
	 * Encodes the bitmap, uploads it and builds the download URL from the server's response. It
	 * wraps the URL in picture markup, saves a local copy named after the response's file value
	 * and sends the message when isUpFile allows.
	 */
	private class ImgUploadTask extends AsyncTask<Void, Void, Boolean> {

		private Bitmap bitmap;
		private Message msg;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... param) {
			if (bitmap == null) {
				return false;
			}
			// 获取图片数据
			try {
				
				byte[] bs=ImageUtil.bitmap2Bytes2(bitmap);
					
						String resp = MediaPlayUtil.fileUpload(bs,
						           "a.jpg", mEngine.getUser()
								.getCompanyModile(),
						           mEngine.getUser().getUserName());
				if (StringUtil.isEmpty(resp)) {
					return false;
				}

				msg.setImgSended(false);

				pictureViewUrl = Constants.server("http://files.example/download.do?") + resp;
				Log.d("PictureViewURL = ", pictureViewUrl);
				pictureViewUrl = LookUpAddress
						.getNewFileUrl2Send(pictureViewUrl);
				StringBuffer sb = new StringBuffer();
				sb.append("<p>");
			    sb.append("<img source='" + pictureViewUrl + "'" + "/>");
				sb.append("</p>");
				Log.d("PictureAndTextMessage", sb.toString());
				msg.setContent(sb.toString());
				msg.setPictureURL(pictureViewUrl);
				// The file name is everything after "file=" in the response; if that text is
				// missing, indexOf gives -1 and the name starts at index 4.
				int index = resp.indexOf("file=") + "file=".length();
				String fileName = resp.substring(index).trim();
				try {
					writePictureToSD(bitmap, fileName);
					msg.setFileName(fileName);
					if(isUpFile){
					   return sendImgMessage(msg);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
         return true;
		}

		@Override
		protected void onPostExecute(Boolean data) {
			// Runs on the main thread: records the outcome on the message, shows a success or
			// failure toast and refreshes the list.
			msg.setImgSended(true);
			msg.setImgSendSuccess(data);
			msg.setSuccess(data);
			if (data) {
				Toast.makeText(mContext, R.string.img_send_success, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, R.string.img_send_failed, Toast.LENGTH_LONG)
						.show();
			}
			refrushUI();
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void setMsg(Message msg) {
			this.msg = msg;
		}
	}

	/**
	 * Uploads a voice file, builds the sound markup from the download URL, copies the recording to
	 * msg_sounds/<server name>.amr and deletes the original, then sends when isUpFile allows.
	 * onPostExecute sets the status and clears isUploading.
	 */
	private class SoundUploadTask extends AsyncTask<Void, Void, Boolean> {

		private File soundFile;
		private Message msg;

		@Override
		protected void onPreExecute() {
			// The message is marked as sending before the worker starts, so the list shows
			// progress during the upload.
			msg.setMsgStatus(Message.STATUS_SENDING);
			refrushUI();
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			if (soundFile == null) {
				return false;
			}

			try {
				String resp = MediaPlayUtil.soundUpload(soundFile, mEngine
						.getUser().getCompanyModile(), mEngine.getUser()
						.getUserName());
				if (StringUtil.isEmpty(resp)) {
					return false;
				}

				msg.setSoundSended(false);

				soundUrl = Constants.server("http://files.example/download.do?") + resp;
				Log.d("soundUrl = ", soundUrl);
				soundUrl = LookUpAddress.getNewFileUrl2Send(soundUrl);
				StringBuffer sb = new StringBuffer();
				sb.append("<p>");
				sb.append("<sound>" + soundUrl + "</sound>");
				sb.append("</p>");
				Log.d("SoundMessageText = ", sb.toString());
				msg.setContent(sb.toString());
				msg.setSoundURL(soundUrl);

				// 修改音频文件名称(为网络服务器上音频名称)
				try {

					// The local name comes from the rewritten soundUrl, while the picture task
					// reads it from the raw response.
					int fileNameIndex = soundUrl.indexOf("file=")
							+ "file=".length();
					String fileName = soundUrl.substring(fileNameIndex).trim();
					String newFilePath = DBUtils.getUserDir() + "/"
							+ "msg_sounds";
					File path = new File(newFilePath);
					if (!path.exists()) {
						path.mkdirs();
					}
					File newSoundFile = new File(newFilePath, fileName + ".amr");
					newSoundFile.createNewFile();
					FileInputStream fis = new FileInputStream(soundFile);
					FileOutputStream fos = new FileOutputStream(newSoundFile);

					int length;
					byte[] buffer = new byte[1024 * 4];
					while ((length = fis.read(buffer)) > 0) {
						fos.write(buffer, 0, length);
					}
					fos.flush();
					fos.close();
					fis.close();
					msg.setSoundToSend(newSoundFile);
					soundFile.delete();
					soundFile = null;
					if(isUpFile){
						return sendSoundMessage(msg);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean data) {
			msg.setSoundSended(data);
			msg.setSuccess(data);
			if (data) {
				msg.setMsgStatus(Message.STATUS_SEND_SUCCESS);
				refrushUI();
			} else {
				msg.setMsgStatus(Message.STATUS_SEND_FAILED);
				refrushUI();
			}
			isUploading = false;
		}

		public void setMsg(Message msg) {
			this.msg = msg;
		}

		public void setSoundFile(File soundFile) {
			this.soundFile = soundFile;
		}
	} 
	
	
	/**
	 * Collects group member phone numbers on a worker thread and sends one SMS to them all. System
	 * groups use the current user's department members found by the group id; other groups use the
	 * group manager's member list, and any error yields null.
	 */
	private class SendSMSTask extends AsyncTask<Group, Void, List<GroupMember>> {
		private String mPhoneNums = "";
		String msgContent;
		Message msg;

		public SendSMSTask(String content, Message msg) {
			msgContent = content;
			this.msg = msg;
		}

		// 该方法运行在UI线程当中,并且运行在UI线程当中的 可以对UI空间进行设置
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.sms_sending, mContext, this, true);
		}

		// 由调用者将AsyncTask取消的时候调用
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// 这是运行在子线程当中,此方法不能够进行UI空间的修改
		@Override
		protected List<GroupMember> doInBackground(Group... params) {
			// 获取群成员列表
			List<GroupMember> list ;
			try {
				//系统群由部门员工组成成员列表
				if("TYPE_SYSTEM_GROUP".equals(mGroup_type)){
					List<EmployeesInfo>employeesInfos = mEngine.getCurrentUserDepartmentMap().get(params[0].getId());
					list=new ArrayList<GroupMember>();
					// When the department has no entry, the empty list falls through to the
					// return, so sendSms sends nothing.
					if(employeesInfos!=null){
						for(EmployeesInfo emp : employeesInfos) {
							GroupMember m=new GroupMember();
							m.setUserMark(emp.getUserMarkId());
							list.add(m);
						}
					 return list;
					}
				}else
				list = groupChatManager.getGroupMap().get(params[0].getGroupJID()).getMembers();
			} catch (Exception e) {
				list = null;
			}
			return list;
		}

		// 方法在doInBackground执行完成之后被调用
		// 这里返回的参数,是doInBackground的返回值
		@Override
		protected void onPostExecute(List<GroupMember> result) {
			closeProgressDialog();
			sendSms(result);
			super.onPostExecute(result);
		}

		/**
		 * Joins each member's non-empty main number with a trailing comma, skipping members whose
		 * extension equals Constants.USER_NAME_VALUE. For example numbers 111 and 222 give
		 * "111,222,". The send runs on a new thread, and true only means some members were found.
		 */
		private boolean sendSms(List<GroupMember> result) {
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					EmployeesInfo info = mEngine.getEmployeeFromMarkId(result.get(i).getUserMark());
					if (info != null && !Constants.USER_NAME_VALUE.equals(info.getExtNumber())) {
						final String phoneNum = info.getMainNumber();
						if (!StringUtil.isEmpty(phoneNum)) {
							mPhoneNums = mPhoneNums + phoneNum + ",";
						}
					}
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.v("tag", "phoneNum:" + mPhoneNums);
					mEngine.sendSMS(mPhoneNums,
									msgContent, 33);
					}
				}).start();

				return true;
			} 
			return false;
		}
	}
	
	/** 保存当前对话输入内容 */
	private void saveChatEditContent() {
		// Saves the input box under the key each init method reads: the colleague's mark id,
		// "department_" plus groupJID, or "chatClient_" plus the client id.
		SharedPreferences.Editor editor=mShared.edit();
		String value=mChatEditText.getText().toString();
		switch(mChatType){
		case 	33: 
			editor.putString(mChater.getUserMarkId(), value);
			break;
		case 	34:
			editor.putString("department_"+groupJID, value);
			break;
		case 	35:
			editor.putString("chatClient_"+mClient.getId(), value);
			break; 
		}
		editor.commit();
	}
	
	/**
	 * 同步或获取当天消息记录
	 */
	private SyncRecordListTask mSyncRecordListTask;
	/**
	 * Starts the record sync unless it is already running; the task itself only requests the
	 * records.
	 */
	private void onSyncRecordListTask() {
		if (!isRunning(mSyncRecordListTask)) {
			mSyncRecordListTask = new SyncRecordListTask();
			mSyncRecordListTask.execute();
		}
	}
	/**
	 * Builds the creator id and chat name for the chat type. It ends the range at 23:59:59 on the
	 * login date, or today when Constants.currentLoginTime still holds "current_login_time", and
	 * starts it from DateUtil.getSpaceDay with 30. Local messages in that range are deleted before
	 * the records are requested.
	 */
	private class SyncRecordListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(mEngine == null)
				 mEngine = TalkEngine.getInstance(mContext);
				String creator = null;
				String chatName = null;
				if (mChatType == 34) {
					if("TYPE_SYSTEM_GROUP".equals(mGroup_type)){
						creator = "department_" + groupJID;
					}else{
						creator = groupJID;
					}
					chatName = creator + "@" + "grouptalk" + "." + "im.example";
				}else if(mChatType == 35){
					creator = String.valueOf(mClient.getId());
					chatName = mClient.getName();
				} else {
					creator = mChater.getUserMarkId();
					chatName = mConversation.getEmployee().getName();
				}
				String endTime="";
				if(!"current_login_time".equals(Constants.currentLoginTime)){
			     String dateStr=Constants.currentLoginTime;
			     // Only the date part before the first space is kept; for a login time "D
			     // hh:mm:ss" the end becomes "D 23:59:59 CST".
			     endTime=dateStr.split(" ")[0]+" 23:59:59 CST";
				}else{
				 endTime=DateUtil.getDate()+" 23:59:59 CST";
				}
				String startTime=DateUtil.getSpaceDay(endTime, "yyyy-MM-dd HH:mm:ss", 30);
				DBUtils.deleteLocalMessages(db,DateUtil.getTime(startTime, "yyyy-MM-dd HH:mm:ss")+"",DateUtil.getTime(endTime, "yyyy-MM-dd HH:mm:ss")+"");
				startTime=startTime+" CST";
				mEngine.getRecordMsgList(creator, startTime, endTime, 0,"8",1);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 消息记录同步完成后重新读取本地消息
	 */
	private BroadcastReceiver mRecordMsgReceiver = new BroadcastReceiver() {
		// Fires when record sync is done: the list is replaced by up to CHAT_STORE_COUNT rows read
		// from the database, locked on db.
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("Action == "+intent.getAction());
			closeProgressDialog();
			synchronized (db) {
				System.out.println("db.getPath() ====== "+db.getPath());
				mMsgList.clear();
				mMsgList = DBUtils.queryMessages(db,Constants.CHAT_STORE_COUNT);
				mChatContentAdapter.setData(mMsgList);
				mChatContentAdapter.notifyDataSetChanged();
			}
		}
	};

	/** 音频转换服务连接 */
	private ServiceConnection mConvertConnection = new ServiceConnection() {
		// Keeps the Converter instance from the local binder; convertMP3 uses it, so voice sending
		// needs this connection to have completed.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundConvService = ((Converter.LocalBinder) service).getService();
			Log.d("ServiceConnection", "ServiceConected!!!!!!!!!!!!!!!!!");
		}
		public void onServiceDisconnected(ComponentName className) {
			mBoundConvService = null;
		}
	};
	
	Converter mBoundConvService;
	
	/**
	 * 重发消息广播
	 */
	BroadcastReceiver mResendReceiver = new BroadcastReceiver() {
		// The "index" extra is the position in mMsgList of the message to resend; -1 or a missing
		// extra does nothing.
		@Override
		public void onReceive(Context context, Intent intent) {
			int index = -1;
			if (intent != null)
				index = intent.getIntExtra("index", -1);
			if ((index != -1) && (mMsgList != null) && (mMsgList.size() > 0)) {
				Message msg = mMsgList.get(index);
				resendMessage(msg);
			}
		}
	};

	/**
	 * 好友状态广播
	 */
	BroadcastReceiver presenceListener = new BroadcastReceiver() {
		// Only presence for the current colleague is handled. Type 0 maps mode 0, 2 and 4 to
		// available, away and do-not-disturb, and anything else to unavailable. A known mode also
		// switches SMS mode back to online chat.
		public void onReceive(Context context, Intent intent) {
			String userMarkId = intent.getStringExtra("userMarkId");
			int type = intent.getIntExtra("type", -1);
			int mode = intent.getIntExtra("mode", -1);
			if ((mChater != null) 
					&& userMarkId.equals(mChater.getUserMarkId())) {
				if (type == 0) {
					switch (mode) {
					case 0:
						refrushState(EmployeesInfo.EmpState.manAvailable);
						break;
					case 2:
						refrushState(EmployeesInfo.EmpState.manAway);
						break;
					case 4:
						refrushState(EmployeesInfo.EmpState.manDnd);
						break;
					default:
						refrushState(EmployeesInfo.EmpState.manUnavailable);
						break;
					}
					if (chatMode == 1 && mode != -1) {
						chatMode = 0;
						refreshChatMode();
					}
				} else {
					refrushState(EmployeesInfo.EmpState.manUnavailable);
				}
			}
		}
	};
	
	BroadcastReceiver mGroupPresenceReceiver = new BroadcastReceiver() {
		// When the user's own presence in the group turns unavailable, a dialog shows the reason
		// and closes the screen on OK.
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			boolean isSelf = intent.getBooleanExtra("isSelf", false);
			if (type == Presence.Type.unavailable.ordinal() && isSelf) {
				String reason = intent.getStringExtra("reason");
				String msgstr = getResources().getString(R.string.leave_groupchat_msg);
				msgstr = msgstr + reason;
				new AlertDialog.Builder(ChatActivity.this)
					.setTitle(R.string.leave_groupchat_title)
					.setMessage(msgstr)
					.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			}
		}
	};

	/** 刷新广播 */
	ConnectionChangeReceiver mRefreshReceiver = new  ConnectionChangeReceiver(){
		// On a login status change, personal chats show the partner's state again, other types
		// hide the state row.
		public void onReceive(Context context, Intent intent) {
			if (mChatType == 33) {
				mChaterState.setVisibility(View.VISIBLE);
				refrushState(mChater.getState());
			} else {
				mChaterState.setVisibility(View.GONE);
			}
		}
	};
	
	BroadcastReceiver mGroupUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "info" notices close the screen for catalog 1 always and for catalog 4 only on
			// success. "leave" deletes the conversation on success, and both outcomes show the
			// same toast; "modify" does nothing here.
			boolean isSucess = intent.getBooleanExtra("sucess", false);
			byte catalogs = intent.getByteExtra("catalogs", (byte) 0);
			String type = intent.getStringExtra("type");
			Log.v("tag", "catalogs："+catalogs+" type:"+type);
			if ("info".equals(type)) {
				// 修改群组信息
				if(catalogs==1){
					finish();
				}else if(catalogs==4){
					
						if(isSucess){
							finish();
						}
						
				}
			} else if ("leave".equals(type)) {
				// 退出群组
				if (isSucess) {
					if (groupJID != null) {
						mEngine.deleteConversation(groupJID.toString());
					}
					Toast.makeText(mContext, R.string.leave_groupchat_msg, 0).show();
				} else {
					Toast.makeText(mContext, R.string.leave_groupchat_msg, 0).show();
				}
			} else if ("modify".equals(type)) {
				// 修改群组成员
			}
		}
	};
	
	/** 聊天监听广播 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sender = intent.getStringExtra("sender");
			if (mChater != null && mChater.getUserJId().equals(sender)) {
				sendCode2Handler();
			}
		}
	};

	/** 群聊监听广播 */
	BroadcastReceiver mGroupMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String roomJID = intent.getStringExtra("roomJID");
			if ((groupJID != null) && groupJID.equals(roomJID)) {
				sendCode2Handler();
			}
		}
	};

	/** 带图片和文本的消息监听广播 */
	private BroadcastReceiver mPictureAndTextMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sender = intent.getStringExtra("sender");
			if (mChater != null 
					&& StringUtil.isNotEmpty(mChater.getUserJId()) 
					&& mChater.getUserJId().equals(sender)) {
				sendCode2Handler();
			}
		}
	};

	/** 语音消息监听广播 */
	private BroadcastReceiver mSoundMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sender = intent.getStringExtra("sender");
			if (mChater != null 
					&& StringUtil.isNotEmpty(mChater.getUserJId()) 
					&& mChater.getUserJId().equals(sender)) {
				sendCode2Handler();
			}
		}
	};

	/** 接收短信广播 */
	private BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sender = intent.getStringExtra("sender");
			if (mChater !=null && StringUtil.isNotEmpty(mChater.getUserJId()) && mChater.getUserJId().equals(sender)) {
				sendCode2Handler();
			}
		}
	};
	
	/**短信发送的结果*/
	private BroadcastReceiver mSendSMSBack=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag counts as success. On failure only the last listed message is marked
			// failed with the error cause, since the loop acts only at the last index.
			boolean isSendSMS=intent.getBooleanExtra("isSendSMS", true);
			String errorCause=intent.getStringExtra("errorCause");
			if(!isSendSMS){
				for(int i=0;i<mMsgList.size();i++){
					if(i==mMsgList.size()-1){
						mMsgList.get(i).setSuccess(false);
						mMsgList.get(i).setSmsErrorCause(errorCause);
						refrushUI();
					}
				}
			}else{
				showToast(R.string.success_send_sms, mContext);
			}
		}
	};

	/** 监听是否在输入广播 */
	private BroadcastReceiver mComposingReveicer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both sides are interned, so == compares their text here.
			String jid = intent.getStringExtra("jid").intern();
			if (mChater != null && mChater.getUserJId().intern() == jid) {
				updateComposing();
			}
		}
	};
	
	
	/**
	 * Per-press flag: set on a valid press and cleared when a press is rejected, so a release only
	 * finishes recordings that started.
	 */
	private boolean isUpload=true;//是否允许发送语音文件
	
	
    
	public static final int CHATTYPE = 2;
	
	
	
	/** 处理特殊字符 */
	private String dealSpecalMarks(String msgStr) {
		// Escapes & first so the & of entities added afterwards stays intact, then < and >, and
		// wraps the text in paragraph and span tags. For example "a<b" becomes
		// "<p><span>a&lt;b</span></p>"; null or empty input gives "".
		if (!StringUtil.isEmpty(msgStr)) {
			msgStr = msgStr.replace("&", "&amp;");
			msgStr = msgStr.replace("<", "&lt;");
			msgStr = msgStr.replace(">", "&gt;");
			msgStr = "<p><span>" + msgStr + "</span></p>";
		} else {
			msgStr = "";
		}
		return msgStr;
	}
	
	/**
	 * 功能：开始会议<br>
	 * 线程操作：无
	 */
	private void startMeeting(List<GroupMember> groupMemberList, boolean isSystemGroup) {
		// Converts the members and checks the count: an empty list, more than 50 entries, or fewer
		// than the member count minus one each stop with a toast. For example a 10-member group
		// needs at least 9 conference members; otherwise the confirmation dialog opens.
		if (groupMemberList != null && groupMemberList.size() > 0) {
			if (isSystemGroup) {
				mMeetingMemberList = groupMember2ConferenceMemberWithMe(groupMemberList);
			} else {
				mMeetingMemberList = groupMember2ConferenceMember(groupMemberList);
			}
			if (mMeetingMemberList.size() <= 0) {
				showToast(getResources().getString(R.string.conference_password_limit), mContext);
			} else if (mMeetingMemberList.size() > 50) {
				showToast(getResources().getString(R.string.conference_member_limit)
						+ 50, mContext);
			} else if (mMeetingMemberList.size() < groupMemberList.size() - 1) {
				showToast(getResources().getString(R.string.conference_member_error), mContext);
			} else {
				showValidDialog();
			}
		}
	}
	
	/**
	 * Handles every top-menu item after closing the popup; a personal chat whose colleague is gone
	 * shows an error and closes first.
	 */
	View.OnClickListener menuClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			closePopWindow();

			if (mChater == null && 33 == mChatType) {
				showToast(R.string.unknown_excetion, mContext);
				ChatActivity.this.finish();
				return;
			} 
			switch (v.getId()) {
			    case R.id.groupConferenceLabel:
				     groupChatManager = GroupChatManager.getInstance(mContext);
			    	 conferceceGoup = groupChatManager.getGroupMap().get(groupJID);
			    	 startMeeting(conferceceGoup.getMembers(), conferceceGoup.isSystemGroup());
				     break;
			    case R.id.groupChatRecordLabel:
			    	Mofang.onEvent((ChatActivity)mContext, "history(1-1-2-1)");//聊天记录（群聊）
			    	//调转到聊天记录;
			    	final Intent groupChatIntent = new Intent(mContext, RecordActivity.class);
			    	groupChatIntent.putExtra("chatType", 34);
			    	groupChatIntent.putExtra("chatGroup",groupJID);
			    	groupChatIntent.putExtra("groupType",mGroup_type);
			    	groupChatIntent.putExtra("chatName", "department_" + groupJID + "@grouptalk.im.example");
			    	startActivityForResult(groupChatIntent, 18);
			    	break;
			    case R.id.group_detail_info:
			    	Mofang.onEvent((ChatActivity)mContext, "info(1-1-2-1)");//群组详情
			    	//群信息界面
			    	final Intent groupdetailIntent = new Intent(mContext, AddGroupActivity.class);
			    	// groupJID must be numeric here, because Long.parseLong throws on anything
			    	// else.
			    	groupdetailIntent.putExtra("group_GID", Long.parseLong(groupJID));
					startActivityForResult(groupdetailIntent, ADDGROUPREQUEST);
			    	break;
			case R.id.call_layout:
				if(mChatType==33){
					Mofang.onEvent((ChatActivity)mContext, "call(1-1-1-2)");
				}else{
					Mofang.onEvent((ChatActivity)mContext, "call(1-1-3-2)");
				}
				// Without a network calls go through the base class's offline dialling, by
				// extension for colleagues and main number for clients; with a network CallTask
				// places them through the server.
				if (!HttpUtil.isNetWorkConnected(mContext)) {
					if (mChatType == 33) {
						callAdd95(mContext, mChater.getExtNumber());
					} else {
						callClientOffLine(mClient.getMainNumber());
					}
				} else {
					call();
				}
				break;
			case R.id.send_email_layout:
				if(mChatType == 33){
					Mofang.onEvent((ChatActivity)mContext, "email(1-1-1-2)");
					if (mChater.getEmail() != null && mChater.getEmail().length() >= 1) {
						CommonUtil.sendMailByIntent(mContext, mChater.getEmail());
					} else {
						showToast(R.string.null_email, mContext);
					}
				  }else if(mChatType==35){
					    Mofang.onEvent((ChatActivity)mContext, "email(1-1-3-2)");//联系人email
					    if (mClient.getEmail() != null && mClient.getEmail().length() >= 1) {
						   CommonUtil.sendMailByIntent(mContext, mClient.getEmail());
					    } else {
						   showToast(R.string.null_email, mContext);
					    }
				   }
				break;
			case R.id.chat_logs_layout:
				Intent intent = new Intent(mContext, RecordActivity.class);
				if (mChatType == 33) {
					Mofang.onEvent((ChatActivity)mContext, "history(1-1-1-2)");//聊天记录（联系人）
					intent.putExtra("chatType", 33);
					intent.putExtra("chatPerson", mChater.getUserMarkId());
					intent.putExtra("chatName", mConversation.getEmployee().getName());
				} else if(mChatType == 35){
					Mofang.onEvent((ChatActivity)mContext, "history(1-1-3-2)");//商户聊天记录
					intent.putExtra("chatType", 35);
					intent.putExtra("chatClient", mClient.getId()+"");
					intent.putExtra("chatName", mClient.getName());
				}
				startActivityForResult(intent, 18);
				break;
			case R.id.personal_details_layout:
				if (mChatType == 33) {
					Mofang.onEvent((ChatActivity)mContext, "info(1-1-1-2)");//用户详情（联系人）
					Intent intentDetails = new Intent(mContext, ColleagueInfoDetailActivity.class);
					intentDetails.putExtra("user_info_ext", mChater.getExtNumber());
					intentDetails.putExtra("edit_user_info_flag", false);
					startActivity(intentDetails);
				} else if (mChatType == 35) {
					Mofang.onEvent((ChatActivity)mContext, "info(1-1-3-2)");//商户信息
					Intent intentDetails = new Intent(mContext, ClientInfoDetailsActivity.class);
					intentDetails.putExtra("client_info_id", mClient.getId());
					startActivity(intentDetails);
				}
				break;
			default:
				break;
			}

		}
	};
	

	@Override
	public void showCopyDialog(final String text, int copyType) {
		// Type 33 copies the text itself to the clipboard; any other type hands it to CopyUtil as
		// an image URL.
		if(!StringUtil.isEmpty(text)){
			this.copyType=copyType;
			new AlertDialog.Builder(this)
		    	  .setTitle(R.string.sale_content_edit)
		    	  .setItems(new String[]{getResources().getString(R.string.copy)}, new DialogInterface.OnClickListener() {
		    		    @Override
						public void onClick(DialogInterface dialog, int which) {
		    		    	cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		    		    	if(ChatActivity.this.copyType==33){//复制文本
		    		    		cmb.setText(text);
		    		    	}else{
		    		    		copyUtil.copyImageUrl(text);
		    		    	}
						}
					}).show();
		}
	}
	
	/**
	 * 显示要发送的图片
	 */
	private void showPasteImagePop(String url) throws  Exception {
		// Shows a fixed-size preview of the pasted image over the dimmed backdrop. Cancel and OK
		// both dismiss it, recycle the preview bitmap and hide the backdrop; OK sends only in
		// online mode.
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.chat_parent_main);
		View vPopupWindow = ((LayoutInflater) mContext
		.getSystemService("layout_inflater")).inflate(R.layout.paste_image_pop,
				null, true);
		final PopupWindow mPopupwindow = new PopupWindow(vPopupWindow,getResources().getDimensionPixelSize(R.dimen.copy_w) , getResources().getDimensionPixelSize(R.dimen.copy_h));//图片大小
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupwindow.setFocusable(true);
		mPopupwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupwindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
		mBig_bg.setVisibility(View.VISIBLE);
		mBig_bg.setBackgroundColor(getResources().getColor(R.color.bg_main_shadow));
		
		ImageView iv=(ImageView) vPopupWindow.findViewById(R.id.pasteImage);
		 mShowPopBitmap=ImageUtil.loadPictureFromSDPath(url);
		 // The preview is scaled to 250 by 250; sending reloads the full image from the path.
		 mShowPopBitmap=ImageUtil.zoomImage(mShowPopBitmap, 250d, 250d);
		iv.setImageBitmap(mShowPopBitmap);
		
		Button mCancel_btn=(Button) vPopupWindow.findViewById(R.id.cancel_copy_btn);
		Button mOk_btn=(Button) vPopupWindow.findViewById(R.id.ok_copy_btn);
		mCancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupwindow.dismiss();
				if(mShowPopBitmap!=null){
					mShowPopBitmap.recycle();
					mShowPopBitmap=null;
				}
				if(mBig_bg!=null && mBig_bg.getVisibility()==View.VISIBLE){
					mBig_bg.setVisibility(View.GONE);
				}
				
				
			}
		});
		
		mOk_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupwindow.dismiss();
				if(mShowPopBitmap!=null){
					mShowPopBitmap.recycle();
					mShowPopBitmap=null;
				}
				if(mBig_bg!=null &&  mBig_bg.getVisibility()==View.VISIBLE){
					mBig_bg.setVisibility(View.GONE);
				}
				try {
					if(chatMode==0){
						pasteImageToSend(url);
					}else{
						showToast(R.string.sms_model_not_pic, mContext);
					}
				} catch (Exception e) {
					showToast(R.string.sound_send_failed, mContext);
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/***
	 * 把图片转化发送
	 * @throws Exception 
	 */
	private void pasteImageToSend(String url) throws Exception{
		// Loads the file, re-encodes non-JPEG files as JPEG at quality 60, lists a picture message
		// and starts the upload, as a gallery pick does.
		Bitmap tempBitmap =ImageUtil.loadPictureFromSDPath(url);
		
		if(!url.endsWith(".jpg") && !url.endsWith(".jpeg")){
			 ByteArrayOutputStream bos=new ByteArrayOutputStream();
			 tempBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			 byte[] imgData=bos.toByteArray();
			 Log.d("ImageLength = ", "" + imgData.length);
			 tempBitmap=ImageUtil.bytes2Bitmap2(imgData, tempBitmap.getWidth(), tempBitmap.getHeight());
		 }
		String to;
		if (mChatType == 33) {
			to = mConversation.getEmployee().getName();
		} else {
			to = mConversation.getGroup().getName();
		}
		final Message msg = new Message(mEngine
				.getCurrentUserTrueName(), to,
				Message.MSG_TYPE_PHOTO_AND_TEXT_SEND);
		msg.setImgToSend(tempBitmap);
		mMsgList.add(msg);
		msg.setImgSended(false);
		startImgUpload(msg, tempBitmap);
		refrushUI();
	}
	
	/**
	 * 监听复制事件并粘贴
	 * @param s
	 */
	private void sendPasteImg(String s){
		// Treats the clipboard text as a file path. When that file exists and the typed text
		// contains the path, the path is removed from the input: online mode opens the paste
		// preview, SMS mode clears the input with a toast. For example clipboard "/x/a.png" and
		// input "hi/x/a.png" leave "hi".
		cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    	 if(cmb.getText()!=null){
					  String url=cmb.getText().toString();
					  File file=new File(url);
					  if(file.exists()){
						  try {
							  int index=s.toString().indexOf(url);
							  String str=s.toString();
							  if(index!=-1){
								  String s1=str.replaceAll(str.substring(index,url.length()+index),"");
								  Log.e("tag", "chatMode:"+chatMode);
								  if(chatMode==1){
									  s1="";
									  showToast(R.string.sms_model_not_pic, mContext);
								  }else if(chatMode==0){
									  showPasteImagePop(url);
								  }
								  mChatEditText.setText(s1);
								  mChatEditText.setSelection(s1.length());
							  }
							  
						} catch (Exception e) {
							if(chatMode==1){
								showToast(R.string.sms_model_not_pic, mContext);
								mChatEditText.setText("");
						    }
							e.printStackTrace();
						} 
					  }
	    	}
	}

	/**
	 * 启动相册查看图片
	 */
	@Override
	public void showGalleryActivity(String url) {
		// Rebuilds the local copy's path from the text after "file=" in the URL, the same
		// msg_pictures/<name>.jpg that writePictureToSD writes, and opens it in GalleryActivity.
		if(!StringUtil.isEmpty(url)){
			int fileNameIndex = url.indexOf("file=");
			String fileName = url.substring(fileNameIndex+"file=".length()).trim();
			String filePath = DBUtils.getUserDir() + "/"+ "msg_pictures"+"/"+ fileName + ".jpg";
			Intent intent = new Intent();
			intent.setClass(this, GalleryActivity.class);
			intent.putExtra("param_uri", filePath);
			intent.putExtra("param_type", 1);
			startActivity(intent);
		}
	}
	
}
