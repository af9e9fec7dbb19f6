/*
 * Builds a full-screen tabbed conference dialog. Outside p2p mode it has a meeting-info tab, a
 * participant-list tab and a settings tab; in p2p mode only the settings tab exists. Every layout,
 * view id and drawable is looked up by name through the conference API's getParm map. onCreate
 * must run _initialize first, because it inflates textEntryView, which the list setup reads. The
 * dialog registers for the user-list update event and refreshes at three points: on that event, in
 * onStart and when the "tag2" tab is selected. Each refresh re-reads the application-wide user
 * list, sorts it in place by permission rank and then by name, and tells the adapter.
 */
package com.dorraria.conference.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorraria.base.api.TBConfig;
import com.dorraria.base.application.CMobileApplication;
import com.dorraria.base.pdu.CDataManager;
import com.dorraria.base.pdu.IDataHandle;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.conference.api.MeetingInfoSeries;
import com.dorraria.conference.camera.CameraHolder;

import java.sql.Date;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConfInfoDialog extends Dialog implements IDataHandle
{
	/**
	 * After onCreate this holds the application's shared user list, so the in-place sort reorders
	 * that shared list as well.
	 */
	private ArrayList<HashMap<String, Object>> mArrUerlist = new ArrayList<HashMap<String, Object>>();
	private TabHost m_tabHost;
	private TabWidget mTabWidget;
	public ListView mListParticipant;
	private SimpleAdapter mAdapterUserList;
	private View textEntryView;
	private RadioButton m_btnSD;
	private RadioButton m_btnMD;
	private RadioButton m_btnHD;
	private RadioButton m_btnCameraFront;
	private RadioButton m_btnCameraBack;
	private RadioGroup m_cameraSelect;
	private ToggleButton m_remoteVideo;
	private Context m_context;

	public ConfInfoDialog(Context context)
	{
		super(context);
		m_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration happens before any views exist; _updateUserList guards against a null list
		// view if the event arrives early.
		CDataManager.getInstance().SetEventHandler(IDataHandle.EVENT_CONFERENCE_USERLIST_UPDATE, this);
		// 初始化
		_initialize();
		if (!TBConfig.getInstance().getP2p())
		{
			// 人员列表初始化
			mListParticipant = (ListView) textEntryView
					.findViewById(CMobileApplication
							.getInstance().mApiConference.getParm().get(
							"listview_userlist"));
			// The adapter below is built over this same list object, so sorting it in place and
			// calling notifyDataSetChanged is enough to redraw.
			mArrUerlist = CMobileApplication.getInstance().mArrUserList;
			_sortUserList(mArrUerlist);
			// Each map's "ItemImage" value goes to the view named "manstate" and its "ItemTitle"
			// value to the view named "mantext".
			mAdapterUserList = new SimpleAdapter(
					m_context,
					mArrUerlist,// 数据来源
					CMobileApplication.getInstance().mApiConference
							.getParm().get("conference_conf_dlg_user_list_item"),
					new String[] { "ItemImage", "ItemTitle" }, 
					new int[] {
							CMobileApplication
									.getInstance().mApiConference.getParm()
									.get("manstate"),
							CMobileApplication
									.getInstance().mApiConference.getParm()
									.get("mantext") });
			mListParticipant.setAdapter(mAdapterUserList);
			// 会议信息初始化
			_initializeConfInfo();
		}
		// 参数设置初始化
		_initializeConfParm();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		_updateUserList();
	}

	@Override
	public void handleEvent(int what, int data)
	{
		// All other event codes are ignored.
		if (IDataHandle.EVENT_CONFERENCE_USERLIST_UPDATE == what)
		{
			_updateUserList();
		}
	}

	@Override
	public void handle(TBPduBase pdu)
	{
	}
	
	/**
	 * In p2p mode, or before the list view exists, nothing is redrawn.
	 */
	private void _updateUserList() 
	{
		if (! TBConfig.getInstance().getP2p())
		{
			mArrUerlist = CMobileApplication.getInstance().mArrUserList;
			_sortUserList(mArrUerlist);
			if (mListParticipant != null) 
			{
				((SimpleAdapter) mListParticipant.getAdapter())
						.notifyDataSetChanged();
				mListParticipant.invalidate();
			}
		}
	}
	
	private void _initialize()
	{
		// requestWindowFeature has to be called before setContentView, so _initialize must stay
		// ahead of any other content setup.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 加载窗口布局
		LayoutInflater inflater = LayoutInflater.from(m_context);
		textEntryView = inflater
				.inflate(
						CMobileApplication.getInstance().mApiConference
								.getParm().get("conference_setup"), null);
		m_tabHost = (TabHost) textEntryView.findViewById(android.R.id.tabhost);
		setContentView(textEntryView);

		// A TabHost that does not come from a TabActivity needs setup() before tabs are added.
		m_tabHost.setup();
		// The tabs are added in the order tag1, tag2, tag3, and the coloring loop below indexes
		// them in that order.
		if (!TBConfig.getInstance().getP2p())
		{
			TabHost.TabSpec spec = m_tabHost.newTabSpec("tag1");
			spec.setContent(CMobileApplication
					.getInstance().mApiConference.getParm().get("tab1"));
			spec.setIndicator(
					"会议信息",
					getContext().getResources().getDrawable(
							CMobileApplication.getInstance().mApiConference
									.getParm().get("ic_tab_info")));
			m_tabHost.addTab(spec);
			spec = m_tabHost.newTabSpec("tag2");
			spec.setContent(CMobileApplication
					.getInstance().mApiConference.getParm().get(
					"listview_userlist"));
			spec.setIndicator(
					"人员列表",
					getContext().getResources().getDrawable(
							CMobileApplication.getInstance().mApiConference
									.getParm().get("ic_tab_userlist")));
			m_tabHost.addTab(spec);
		}

		TabHost.TabSpec spec = m_tabHost.newTabSpec("tag3");
		spec.setContent(CMobileApplication.getInstance().mApiConference
				.getParm().get("choose"));
		spec.setIndicator(
				"参数设置",
				getContext().getResources().getDrawable(
						CMobileApplication.getInstance().mApiConference
								.getParm().get("ic_tab_setting")));
		m_tabHost.addTab(spec);

		mTabWidget = m_tabHost.getTabWidget();
		// The selected tab gets a white background and black text; the others are inverted.
		for (int i = 0; i < mTabWidget.getChildCount(); i++)
		{
			TextView tv = (TextView) mTabWidget
					.getChildAt(i).findViewById(android.R.id.title);
			View v = mTabWidget.getChildAt(i);
			if (m_tabHost.getCurrentTab() == i)
			{
				v.setBackgroundColor(Color.WHITE);
				tv.setTextColor(Color.BLACK);
			}
			else
			{
				v.setBackgroundColor(Color.BLACK);
				tv.setTextColor(Color.WHITE);
			}
		}
		// Each tab switch repaints every indicator; switching to the participant tab also reloads
		// the list so it is current when shown.
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				for (int i = 0; i < mTabWidget.getChildCount(); i++)
				{
					TextView tv = (TextView) mTabWidget
							.getChildAt(i).findViewById(android.R.id.title);
					View v = mTabWidget.getChildAt(i);
					if (m_tabHost.getCurrentTab() == i)
					{
						v.setBackgroundColor(Color.WHITE);
						tv.setTextColor(Color.BLACK);
					}
					else
					{
						v.setBackgroundColor(Color.BLACK);
						tv.setTextColor(Color.WHITE);
					}
				}
				if (tabId.equals("tag2"))
				{
					_updateUserList();
				}
			}

		});
	}

	/**
	 * Fills the meeting-info tab with four rows, each pairing a label under "ItemImage" with a
	 * value under "ItemTitle".
	 */
	private void _initializeConfInfo()
	{
		MeetingInfoSeries meetingInfoSeries = CMobileApplication.getInstance().mMeetingInfoSeries;
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> topicRow = new HashMap<String, String>();
		HashMap<String, String> idRow = new HashMap<String, String>();
		HashMap<String, String> dateRow = new HashMap<String, String>();
		HashMap<String, String> timeRow = new HashMap<String, String>();
		topicRow.put("ItemImage", " 会议主题:");
		topicRow.put("ItemTitle", meetingInfoSeries.getMeetingTopic());

		idRow.put("ItemImage", " 会议号码:");
		idRow.put("ItemTitle", meetingInfoSeries.getMeetingId());
		Date date=new Date(0);
		SimpleDateFormat dateFromat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The start time is a string of seconds since the epoch, multiplied by 1000L to give
		// milliseconds; a non-numeric string makes Integer.valueOf throw NumberFormatException.
		date.setTime(Integer.valueOf(meetingInfoSeries.getMeetingReallyStartTime())*1000L);
		String strDate=dateFromat.format(date);

		dateRow.put("ItemImage", " 开始日期:");
		// The pattern always yields 19 characters, so characters 0–9 are the "yyyy-MM-dd" part and
		// the rest is " HH:mm:ss", including its leading space.
		dateRow.put("ItemTitle", strDate.substring(0,10));

		timeRow.put("ItemImage", " 开始时间:");
		timeRow.put("ItemTitle", strDate.substring(10,strDate.length()));

		listItem.add(topicRow);
		listItem.add(idRow);
		listItem.add(dateRow);
		listItem.add(timeRow);
		SimpleAdapter listItemAdapter = new SimpleAdapter(getContext(), listItem,
				CMobileApplication.getInstance().mApiConference
						.getParm().get("conference_conf_dlg_meeting_list_item"),
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemTitle" }, new int[] {
						CMobileApplication.getInstance().mApiConference
								.getParm().get("meetinfo"),
						CMobileApplication.getInstance().mApiConference
								.getParm().get("meets") });
		ListView list = (ListView) textEntryView
				.findViewById(CMobileApplication.getInstance().mApiConference
						.getParm().get("listview_conf_info"));
		list.setAdapter(listItemAdapter);
	}

	private void _initializeConfParm()
	{
		// 初始化分辨率设置
		m_btnSD = (RadioButton) findViewById(CMobileApplication.getInstance().mApiConference
				.getParm().get("radioSd"));
		m_btnMD = (RadioButton) findViewById(CMobileApplication.getInstance().mApiConference
				.getParm().get("radioMd"));
		m_btnHD = (RadioButton) findViewById(CMobileApplication.getInstance().mApiConference
				.getParm().get("radioHd"));
		// Recorder size codes 0, 1 and 2 check SD, MD and HD; any other code leaves no resolution
		// button checked.
		switch (CMobileApplication.getInstance().mApiConference.m_videoRecorder
				.GetCameraSize())
		{
		case 0:
			m_btnSD.setChecked(true);
			break;
		case 1:
			m_btnMD.setChecked(true);
			break;
		case 2:
			m_btnHD.setChecked(true);
			break;
		default:
			break;
		}

		( (RadioGroup) findViewById(CMobileApplication
				.getInstance().mApiConference.getParm().get("group1")))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						// The listener maps the checked button back to the same codes: SD to 0, MD
						// to 1, HD to 2.
						if (checkedId == m_btnSD.getId())
						{
							CMobileApplication.getInstance().mApiConference
									.m_videoRecorder.ChangeCameraSize(0);
						}
						else if (checkedId == m_btnHD.getId())
						{
							CMobileApplication.getInstance().mApiConference
									.m_videoRecorder.ChangeCameraSize(2);
						}
						else if (checkedId == m_btnMD.getId())
						{
							CMobileApplication.getInstance().mApiConference
									.m_videoRecorder.ChangeCameraSize(1);
						}
					}
				});
		m_cameraSelect = (RadioGroup) findViewById(CMobileApplication
				.getInstance().mApiConference.getParm().get(
				"groupCameraSelect"));
		m_btnCameraFront = (RadioButton) findViewById(CMobileApplication
				.getInstance().mApiConference.getParm().get(
				"radioCameraFront"));
		m_btnCameraBack = (RadioButton) findViewById(CMobileApplication
				.getInstance().mApiConference.getParm()
				.get("radioCameraBack"));
		// With fewer than two cameras, the selection block is hidden and no listener is attached.
		if (CameraHolder.instance().getNumberOfCameras() < 2)
		{
			findViewById(
					CMobileApplication.getInstance().mApiConference
							.getParm().get("blockCameraSelect"))
					.setVisibility(View.GONE);
		}
		else
		{
			// Camera id 0 marks the back button; any other id marks the front one. The listener
			// below switches to 1 for front and 0 for back.
			if (CMobileApplication.getInstance().mApiConference.m_videoRecorder
					.GetCameraId() == 0)
			{
				m_btnCameraBack.setChecked(true);
				m_btnCameraFront.setChecked(false);
			}
			else
			{
				m_btnCameraBack.setChecked(false);
				m_btnCameraFront.setChecked(true);
			}
			m_cameraSelect
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId)
						{
							if (checkedId == m_btnCameraFront.getId())
							{
								// 前置摄像头
								CMobileApplication.getInstance().mApiConference.m_videoRecorder
										.switchCameraId(1);
							}
							else if (checkedId == m_btnCameraBack.getId())
							{
								// 后置摄像头
								CMobileApplication.getInstance().mApiConference.m_videoRecorder
										.switchCameraId(0);
							}
						}
					});
		}

		m_remoteVideo = (ToggleButton) findViewById(CMobileApplication
				.getInstance().mApiConference.getParm().get("tb2"));
		m_remoteVideo.setChecked(CMobileApplication.getInstance().mApiConference.m_videoPlayer
				.IsPlay());
		m_remoteVideo
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						// setChecked with the value the button already has does not fire the
						// listener again, so this call does not loop.
						m_remoteVideo.setChecked(isChecked);
						// The event data carries 1 to show remote video and 0 to hide it.
						CDataManager.getInstance().SendEvent(
								IDataHandle.EVENT_CONFERENCE_SHOW_REMOTE_VIDEO,
								isChecked == false ? 0 : 1);
					}
				});
		
		_setupJpegEncoder();
	}
	
	/**
	 * The JPEG quality slider only appears in p2p mode and runs from 0 to 100.
	 */
	private void _setupJpegEncoder()
	{
		LinearLayout layerout= (LinearLayout)findViewById(CMobileApplication
				.getInstance().mApiConference.getParm().get("p2pEncoder"));
		 if (! TBConfig.getInstance().getP2p())
		 {
			 layerout.setVisibility(View.GONE);
		 }
		 else
		 {
			 SeekBar sbEncodeQuality = (SeekBar) findViewById(CMobileApplication
				 	.getInstance().mApiConference.getParm().get("sbEncodeQuality"));
			 sbEncodeQuality.setMax(100);
			 sbEncodeQuality.setProgress(CMobileApplication.getInstance().
					 mApiConference.m_videoRecorder.GetEncoderJpegQuality());
			 sbEncodeQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			 {
	
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
				}
	
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{
				}
	
				// The quality is applied only when the drag ends, so intermediate positions are
				// never sent to the recorder.
				@Override
				public void onStopTrackingTouch(SeekBar sb)
				{
					Toast.makeText( CMobileApplication.getInstance().m_currentActivity,
							"编码质量:" + sb.getProgress(), Toast.LENGTH_SHORT).show();
					CMobileApplication.getInstance().mApiConference.m_videoRecorder.
						SetEncoderJpegQuality(sb.getProgress());
				}
				 
			 });
		 }
		
	}
	
	/**
	 * 权限排序等级，数值越小越靠前
	 */
	private int _permissionRank(String permission)
	{
		// Example: "host" ranks 0, "presenter" 1, and any unlisted permission 4, so users with
		// unlisted permissions sort last.
		return permission.equals("host") ? 0 :
			   permission.equals("presenter") ? 1 :
			   permission.equals("has_audio_and_video") ? 2 :
			   permission.equals("has_audio_or_video") ? 3 : 4;
	}

	/**
	 * 对会议人员列表按权限和姓名排序
	 * @param list
	 */
	private void _sortUserList(ArrayList<HashMap<String, Object>> list) 
	{
		// An empty list is left untouched.
		if(!list.isEmpty())
		{
			try
			{
				// Any exception thrown while comparing, such as a missing permission value, is
				// swallowed, so onCreate and refreshes continue without a guaranteed order.
				Collections.sort(list, new Comparator< Map<String,Object> >()
				{					
					@Override
					public int compare(Map<String, Object> object1, Map<String, Object> object2)
					{	
						int rank1 = _permissionRank((String) object1.get("permission"));
						int rank2 = _permissionRank((String) object2.get("permission"));
						// A host compared with a presenter returns -1. Users with equal ranks are
						// ordered by "ItemTitle" using the Chinese collator.
						return rank1 != rank2 ? (rank1 < rank2 ? -1 : 1) :
								Collator.getInstance(Locale.CHINESE).compare(
										(String) object1.get("ItemTitle"), (String) object2.get("ItemTitle"));
					}
				});
			}
			catch (Exception e)
			{
			}
		}
	}
}
