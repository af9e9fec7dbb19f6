package com.dorraria.base.application;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dorraria.base.api.ApiCommon;
import com.dorraria.base.pdu.CDataManager;
import com.dorraria.base.pdu.IDataHandle;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.base.pdu.TBPduImage;
import com.dorraria.conference.activity.ConferenceActivity;
import com.dorraria.conference.api.ApiConference;
import com.dorraria.conference.api.MeetingInfoSeries;
import com.dorraria.conference.client.TBUserManager;
import com.dorraria.conference.pdu.TBPduMobileKickOff;
import com.dorraria.conference.pdu.TBPduMobileSDType;
import com.dorraria.conference.pdu.TBPduMobileUser;
import com.dorraria.conference.userlist.UserListMange;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State of the conference SDK shared by its screens, and the handler of the PDUs and events that
 * no screen registered for. Created on first use, which must be on the main thread (its parts
 * bind Handlers to the creating thread).
 */
public class CMobileApplication implements IDataHandle
{
	private static CMobileApplication m_app = null;

	public ApiConference mApiConference;
	public DialogManager mDialogManager = new DialogManager();
	public ApiCommon mApiCommon = new ApiCommon();
	public Activity m_currentActivity = null;
	public ConferenceActivity mConferenceActivity = null;
	public MeetingInfoSeries mMeetingInfoSeries = new MeetingInfoSeries();
	public boolean mIsConferenceNetConnect = false;
	public boolean mIsP2PCaller = false;
	public boolean mFirstReciveMeetingData = false;
	public Bitmap dataShareBmp = null;
	public Bitmap deskShareBmp = null;
	public Bitmap whiteBoradBmp = null;
	/** Active share: 0 none, 1 application, 2 desktop, 3 whiteboard. */
	public int m_stateShare = 0;
	public UserListMange mUserListMange = new UserListMange(this);
	/** Rows of the participant list; always the same list object, refilled on every change. */
	public ArrayList<HashMap<String, Object>> mArrUserList = mUserListMange
			.getlistitem(new HashMap<String, TBPduMobileUser>());

	public static synchronized CMobileApplication getInstance()
	{
		if (m_app == null)
		{
			m_app = new CMobileApplication();
			m_app.mApiConference = new ApiConference(m_app);
		}
		return m_app;
	}

	/**
	 * Share pictures and share state that arrive while no conference screen is registered are
	 * kept here, so the screen shows them when it opens. A kick-off becomes event 9.
	 */
	@Override
	public void handle(TBPduBase pdu)
	{
		switch (pdu.getType())
		{
			case ITBPduMacro.TB_PDU_MOBILE_KICKOFF:
				CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_KICKOFF, ((TBPduMobileKickOff) pdu).getReason());
				break;
			case ITBPduMacro.TB_PDU_MOBILE_DS_SUMMARY_DATA:
				deskShareBmp = ((TBPduImage) pdu).getDwData();
				break;
			case ITBPduMacro.TB_PDU_MOBILE_AS_SUMMARY_DATA:
				dataShareBmp = ((TBPduImage) pdu).getDwData();
				break;
			case ITBPduMacro.TB_PDU_MOBILE_WB_SUMMARY_DATA:
				whiteBoradBmp = ((TBPduImage) pdu).getDwData();
				break;
			case ITBPduMacro.TB_PDU_MOBILE_SHARE_DATA_TYPE:
				byte sdType = ((TBPduMobileSDType) pdu).getSDType();
				// 1 AS, 2 DS, 3 WB active; their conference data bits are 8, 16 and 4.
				int[] dataBits = { 0, 8, 16, 4 };
				if (sdType >= TBPduMobileSDType.SD_TYPE_AS_ACTIVE && sdType <= TBPduMobileSDType.SD_TYPE_WB_ACTIVE)
				{
					m_stateShare = sdType;
					mApiConference.ModifyConferenceData(dataBits[sdType], 0);
				} else if (sdType >= TBPduMobileSDType.SD_TYPE_AS_STOP && sdType <= TBPduMobileSDType.SD_TYPE_WB_STOP && m_stateShare == sdType - 20)
				{
					m_stateShare = TBPduMobileSDType.SD_TYPE_NULL;
					mApiConference.ModifyConferenceData(0, dataBits[sdType - 20]);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 1: the participant list changed, the rows are rebuilt and event 18 tells the info dialog.
	 * 5: this user was removed from the meeting, so the meeting is left.
	 */
	@Override
	public void handleEvent(int type, int arg)
	{
		switch (type)
		{
			case IDataHandle.EVENT_USERLIST_UPDATE:
				mUserListMange.clearUserList();
				mArrUserList = mUserListMange.getlistitem(TBUserManager.getInstants().getUserList());
				CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_USERLIST_UPDATE);
				break;
			case IDataHandle.EVENT_CONFERENCE_CLOSE:
				mApiConference.ExitConference(true, true);
				break;
			default:
				break;
		}
	}
}
