/*
 * Lists the video conferences fetched through TalkEngine and joins a chosen one through the
 * application-wide conference API. VideoConferenceQueryTask loads the list when the screen is
 * created. A tap on a list row, or the number-and-password dialog behind the enter button,
 * produces a VideoConferenceInfo. That info goes to openWifiDialog, which checks connectivity and
 * asks for confirmation off Wi-Fi before calling enterRoom. enterRoom registers a
 * name-to-resource-id map and mConfSink with the conference API, leaves any current conference,
 * and joins with the user's real name from the engine.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.VideoConferenceAdapter;
import com.talrolia.ezgc.model.VideoConferenceInfo;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.dorraria.base.application.CMobileApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视讯会议列表
 * 
 */
public class VideoConferenceListActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Maps names to this app's resource ids for the conference API. It is filled in enterRoom, and
	 * because it is a HashMap, each later join simply overwrites the same keys.
	 */
	private Map<String, Integer> mParmMap;

	private long curVasUserId;

	/** 返回 */
	private ImageButton mBack_btn;
	/** 点击 */
	private Button enterBtn;
	/** 无数据 */
	private TextView mNoData_text;
	/** 视讯会议列表 */
	private ListView mVideoConferenceListView;
	/** 视讯会议数据 */
	private List<VideoConferenceInfo> mVideoConferenceList;
	/** 视讯会议适配器 */
	private VideoConferenceAdapter mVideoConferenceAdapter;
	/** 视讯会议Task */
	private VideoConferenceQueryTask mVideoConferenceQueryTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The engine is fetched before initData, because initData reads the current user and the
		// query task reads the list from the engine.
		mEngine = TalkEngine.getInstance(mContext);
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "视频会议页面(1-13)");
		setUI(mContext);
	}

	private void initView() {
		// The layout is set first so the findViewById calls that follow resolve.
		setContentView(R.layout.video_conference_list);
		mBack_btn = (ImageButton) findViewById(R.id.home_btn);
		enterBtn = (Button) findViewById(R.id.attendance_btn);
		enterBtn.setOnClickListener(click);
		mNoData_text = (TextView) findViewById(R.id.no_data_text);
		mBack_btn.setOnClickListener(click);
		mVideoConferenceListView = (ListView) findViewById(R.id.video_conference_list);
		mVideoConferenceListView.setOnItemClickListener(itemClickListener);
	}

	private void initData() {
		mParmMap = new HashMap<String, Integer>();
		curVasUserId = mEngine.getUser().getVasUserId();
		mVideoConferenceAdapter = new VideoConferenceAdapter(mContext);
		mVideoConferenceListView.setAdapter(mVideoConferenceAdapter);
		// Loads the list once at creation; nothing else in this file triggers a reload.
		getVideoConferenceListQuery();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealt = true;
		switch (keyCode) {

		// Back finishes the screen directly and reports the key as handled; other keys go to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			dealt = super.onKeyDown(keyCode, event);
		}
		return dealt;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			data.getBooleanExtra("result", false);
		}
	}

	/**
	 * 按钮事件
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Two independent checks, since the back button and the enter button share this
			// listener.
			if (v == mBack_btn) {
				finish();
			}

			if (v == enterBtn) {
				enterOpenDialog();
			}
		}
	};

	/**
	 * 列表点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's VideoConferenceInfo comes from the adapter by position and goes through
			// the same network check as a manually entered room.
			VideoConferenceInfo videoConferenceInfo = (VideoConferenceInfo) mVideoConferenceAdapter.getItem(position);
			openWifiDialog(videoConferenceInfo);
		}
	};

	/** 服务器回调 。 */
	private Handler mConfSink = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	private void openWifiDialog(final VideoConferenceInfo info) {

		// With no connection, only a toast is shown and no join is attempted.
		if (!HttpUtil.isNetWorkConnected(mContext)) { // 没有网络
			showToast(R.string.network_disconnected, mContext);
		} else {
			// When connected but not on Wi-Fi, a dialog that cannot be cancelled asks first: the
			// negative button does nothing and the positive one joins. On Wi-Fi the join happens
			// without asking.
			if (HttpUtil.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) { // 没有连接WIFI
				// 提示是否连接WIFI会议
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.video_conference_wifi_title)
						.setMessage(getResources().getString(R.string.video_conference_wifi))
						.setNegativeButton(R.string.video_conference_wifi_refuse, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog1, int which) {
							}
						})

						.setPositiveButton(R.string.video_conference_wifi_enter, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								enterRoom(info);

							}
						}).setCancelable(false).show();
			} else {
				enterRoom(info);
			}

		}

	}

	/**
	 * 进入房间号和密码的Dialog
	 */

	private void enterOpenDialog() {
		// Reuses the conference_password layout and makes name_layout visible. The conference_pswd
		// field becomes the room-number field with a phone keypad, and the name field becomes the
		// password field.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.conference_password, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.name_layout);
		linearLayout.setVisibility(View.VISIBLE);
		final EditText edtNo = (EditText) view.findViewById(R.id.conference_pswd);
		edtNo.setHint(getResources().getString(R.string.video_conference_enter_no));
		edtNo.setInputType(InputType.TYPE_CLASS_PHONE);
		final EditText edtPassword = (EditText) view.findViewById(R.id.name);
		edtPassword.setHint(getResources().getString(R.string.video_conference_enter_psw));
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
		new AlertDialog.Builder(mContext).setTitle(getResources().getString(R.string.video_conference_down_btn)).setView(view)
				.setPositiveButton(R.string.video_conference_enter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// mShowing is declared on the dialog's parent class, so it is looked
							// up through getSuperclass and then written by reflection.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							String id = edtNo.getText().toString().trim();
							String password = edtPassword.getText().toString().trim();
							// Both fields must be non-empty. The number is parsed with
							// Long.valueOf, so input such as "12a" throws NumberFormatException
							// and falls to the catch block's toast.
							if (StringUtil.isNotEmpty(password) && StringUtil.isNotEmpty(id)) {
								VideoConferenceInfo videoConferenceInfo = new VideoConferenceInfo();
								videoConferenceInfo.setId(Long.valueOf(id));
								videoConferenceInfo.setPassword(password);
								// The network check and any Wi-Fi prompt start before this dialog
								// is dismissed.
								openWifiDialog(videoConferenceInfo);
								field.setAccessible(true);
								// 将mShowing变量设为true，使对话框可以关闭
								field.set(dialog, true);
								dialog.dismiss();
							} else {
								showToast(R.string.video_conference_alert, mContext);
								// Leaving mShowing false keeps the dialog on screen after an empty
								// field, so the user can correct the input.
								field.setAccessible(true);
								// 将mShowing变量设为false，使对话框不会关闭
								field.set(dialog, false);
							}
						} catch (Exception e) {
							// This also covers the mShowing field lookup failing, in which case
							// only the toast is shown.
							showToast(R.string.video_conference_alert, mContext);
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// 设置可以关闭对话框
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							// The flag is restored before dismiss so cancel closes the dialog even
							// after an earlier failed submit left mShowing false.
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以关闭
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				}).show();
	}

	/**
	 * 获取视讯会议列表
	 */
	private void getVideoConferenceListQuery() {
		// Skips starting a query while one is already running, so two results never race to fill
		// mVideoConferenceList.
		if (!isRunning(mVideoConferenceQueryTask)) {
			mVideoConferenceQueryTask = new VideoConferenceQueryTask();
			mVideoConferenceQueryTask.execute();
		}
	}

	private class VideoConferenceQueryTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showLoading(this);

		}

		@Override
		protected Void doInBackground(Void... parameters) {
			// The field is written on the background thread and read in onPostExecute on the UI
			// thread once the query returns.
			mVideoConferenceList = mEngine.getVideoConferenceListQuery();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			// A null result is treated as an empty list, so a failed query shows the no-data hint
			// instead of crashing.
			if (mVideoConferenceList == null) {
				mVideoConferenceList = new ArrayList<VideoConferenceInfo>();
			}
			// For an empty list the adapter is not updated, so any rows it already held stay
			// visible under the hint.
			if (mVideoConferenceList != null && mVideoConferenceList.size() == 0) {
				mNoData_text.setVisibility(View.VISIBLE);
				mNoData_text.setHint(R.string.video_conference_no_list);
			} else {
				mNoData_text.setVisibility(View.GONE);
				mVideoConferenceAdapter.setData(mVideoConferenceList);
				mVideoConferenceAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Every key is the same as the name of the resource whose id it holds, so the conference API
	 * receives this app's drawables, view ids, layouts, menu and sound under their own names.
	 */
	private void enterRoom(VideoConferenceInfo videoConferenceInfo) {
		mParmMap.put("avatar", R.drawable.avatar);
		mParmMap.put("ic_launcher_im", R.drawable.ic_launcher_im);
		mParmMap.put("ic_list_state_host", R.drawable.ic_list_state_host);
		mParmMap.put("ic_list_state_microphone", R.drawable.ic_list_state_microphone);
		mParmMap.put("ic_list_state_mv", R.drawable.ic_list_state_mv);
		mParmMap.put("ic_list_state_presenter", R.drawable.ic_list_state_presenter);
		mParmMap.put("ic_list_state_video", R.drawable.ic_list_state_video);
		mParmMap.put("ic_menu_camera", R.drawable.ic_menu_camera);
		mParmMap.put("ic_menu_exit", R.drawable.ic_menu_exit);
		mParmMap.put("ic_menu_hand", R.drawable.ic_menu_hand);
		mParmMap.put("ic_menu_hand_down", R.drawable.ic_menu_hand_down);
		mParmMap.put("ic_menu_mic", R.drawable.ic_menu_mic);
		mParmMap.put("ic_menu_mic_disable", R.drawable.ic_menu_mic_disable);
		mParmMap.put("ic_menu_more", R.drawable.ic_menu_more);
		mParmMap.put("ic_menu_mute", R.drawable.ic_menu_mute);
		mParmMap.put("ic_menu_switch", R.drawable.ic_menu_switch);
		mParmMap.put("ic_menu_video", R.drawable.ic_menu_video);
		mParmMap.put("ic_menu_video_disable", R.drawable.ic_menu_video_disable);
		mParmMap.put("ic_menu_video_mute", R.drawable.ic_menu_video_mute);
		mParmMap.put("ic_tab_info", R.drawable.ic_tab_info);
		mParmMap.put("ic_tab_setting", R.drawable.ic_tab_setting);
		mParmMap.put("ic_tab_userlist", R.drawable.ic_tab_userlist);
		mParmMap.put("meeting_default_bg", R.drawable.meeting_default_bg);
		mParmMap.put("toast_theme", R.drawable.toast_theme);
		mParmMap.put("video_bg", R.drawable.video_bg);
		mParmMap.put("video_hd_bg", R.drawable.video_hd_bg);
		mParmMap.put("blockCameraSelect", R.id.blockCameraSelect);
		mParmMap.put("choose", R.id.choose);
		mParmMap.put("group1", R.id.group1);
		mParmMap.put("groupCameraSelect", R.id.groupCameraSelect);
		mParmMap.put("imgview_conf_data", R.id.imgview_conf_data);
		mParmMap.put("listview_conf_info", R.id.listview_conf_info);
		mParmMap.put("listview_userlist", R.id.listview_userlist);
		mParmMap.put("manstate", R.id.manstate);
		mParmMap.put("mantext", R.id.mantext);
		mParmMap.put("meetinfo", R.id.meetinfo);
		mParmMap.put("meets", R.id.meets);
		mParmMap.put("menuCamera", R.id.menuCamera);
		mParmMap.put("menuExit", R.id.menuExit);
		mParmMap.put("menuHanddown", R.id.menuHanddown);
		mParmMap.put("menuHandup", R.id.menuHandup);
		mParmMap.put("menuMore", R.id.menuMore);
		mParmMap.put("menuSoundOff", R.id.menuSoundOff);
		mParmMap.put("menuSoundOn", R.id.menuSoundOn);
		mParmMap.put("menuVideoOff", R.id.menuVideoOff);
		mParmMap.put("menuVideoOn", R.id.menuVideoOn);
		mParmMap.put("p2pEncoder", R.id.p2pEncoder);
		mParmMap.put("radioCameraBack", R.id.radioCameraBack);
		mParmMap.put("radioCameraFront", R.id.radioCameraFront);
		mParmMap.put("radioHd", R.id.radioHd);
		mParmMap.put("radioMd", R.id.radioMd);
		mParmMap.put("radioSd", R.id.radioSd);
		mParmMap.put("sbEncodeQuality", R.id.sbEncodeQuality);
		mParmMap.put("surface_localvideo", R.id.surface_localvideo);
		mParmMap.put("surface_remotevideo", R.id.surface_remotevideo);
		mParmMap.put("tab1", R.id.tab1);
		mParmMap.put("tb2", R.id.tb2);
		mParmMap.put("conference_conf", R.layout.conference_conf);
		mParmMap.put("conference_conf_dlg_meeting_list_item", R.layout.conference_conf_dlg_meeting_list_item);
		mParmMap.put("conference_conf_dlg_user_list_item", R.layout.conference_conf_dlg_user_list_item);
		mParmMap.put("conference_setup", R.layout.conference_setup);
		mParmMap.put("conference", R.menu.conference);
		mParmMap.put("handclap", R.raw.handclap);

		// Any conference already in progress is exited first. The parameter map and mConfSink are
		// set before JoinConference, which takes the room's uid, the user's real name, the
		// password, the room id turned into a string, the server address passed through
		// Constants.server, the topic and the planned time.
		if (CMobileApplication.getInstance().mApiConference.IsInConference())
			CMobileApplication.getInstance().mApiConference.ExitConference(true, true);
		// 设置参数
		CMobileApplication.getInstance().mApiConference.setParm(mParmMap);
		// 设置服务器反馈句柄
		CMobileApplication.getInstance().mApiConference.setConfSink(mConfSink);
		// 参加会议
		CMobileApplication.getInstance().mApiConference.JoinConference(this, videoConferenceInfo.getUid(), 0,
				mEngine.getUser().getTrueName(), videoConferenceInfo.getPassword(), videoConferenceInfo.getId() + "",
				Constants.server("203.0.113.10"), (short) 444, 10, "sitename", "", videoConferenceInfo.getTopic(), "8",
				videoConferenceInfo.getPlanTimeForParam());
	}

}
