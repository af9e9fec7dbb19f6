/*
 * Runs one mobile conference session: JoinConference or ConferenceReconnect starts a connect on a
 * worker thread and arms a ten-second timeout, and CDataManager then calls back into this object
 * for the events and the one PDU type the constructor registers. On join success it opens
 * ConferenceActivity and starts the media threads. Exit, kick-off and error paths stop audio and
 * video and clear per-session state. Three bit masks, mOperation, the local user's permission and
 * the local user's status, are kept in step by sending user-update PDUs to the server and commands
 * to the activity's handler. mActivityConference, set through UpdateActivity, is what
 * IsInConference tests, and mLocalUser must be set by a joining current-user update before any
 * permission or status method runs.
 */
package com.dorraria.conference.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorraria.base.api.TBConfig;
import com.dorraria.base.application.CMobileApplication;
import com.dorraria.base.pdu.CDataManager;
import com.dorraria.base.pdu.IDataHandle;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.conference.activity.ConferenceActivity;
import com.dorraria.conference.client.ConferenceClient;
import com.dorraria.conference.client.QueueManager;
import com.dorraria.conference.client.TBUserManager;
import com.dorraria.conference.macro.TBConfMacro;
import com.dorraria.conference.media.CAudioPlayer;
import com.dorraria.conference.media.CAudioRecorder;
import com.dorraria.conference.media.CVideoPlayer;
import com.dorraria.conference.media.CVideoRecorder;
import com.dorraria.conference.media.audio.TbVoE;
import com.dorraria.conference.pdu.TBPduMobileAudio;
import com.dorraria.conference.pdu.TBPduMobileJoin;
import com.dorraria.conference.pdu.TBPduMobileLeft;
import com.dorraria.conference.pdu.TBPduMobileModifyUserRights;
import com.dorraria.conference.pdu.TBPduMobileSDType;
import com.dorraria.conference.pdu.TBPduMobileUser;
import com.dorraria.conference.pdu.TBPduMobileUserUpdate;

import java.util.Map;

/**
 * Implements IDataHandle so CDataManager can deliver PDUs to handle and events to handleEvent on
 * this instance, which also owns the media objects and session flags.
 */
public class ApiConference implements IDataHandle {

    final static String ApiConferenceTag = "com.dorraria.conference.api.ApiConference";
    /**
     * Set true by a failed confirm and by the dialog's reconnect button; ConferenceReconnect does
     * nothing while it is false.
     */
    public boolean mIsConferenceReconnect = false;
    /**
     * Kept as the caller's own map; UpdateActivity reads its "handclap" entry as a sound resource,
     * so setParm must run before a non-null activity is passed.
     */
    private Map<String, Integer> mParmMap = null;
    /**
     * Set on kick-off and on a failed connect call, where it stops handleEventConferenceError from
     * offering a reconnect and stops join-success handling; only JoinConference resets it.
     */
    private boolean mIsKickOff = false; // 判断是否是被踢下线
    /**
     * 96 is 0x20 | 0x40, the audio and video operation bits that every later test checks; join
     * success restores this value.
     */
    private int mOperation = 96;
    /**
     * Nulled by join success and then set from TBUserManager's current user by the joining update;
     * the permission and status methods dereference it without a check.
     */
    private TBPduMobileUser mLocalUser = null;
    private ConferenceActivity mActivityConference = null;
    /**
     * Bits 1 and 2 mark local and remote video, bits 4, 8 and 0x10 other conference data, as read
     * by the has* and show* methods.
     */
    private int mConferenceData = 0;
    private boolean bShowRemoteVideo = true;

    /**
     * Returns the single client that every join and exit reuses.
     */
    public ConferenceClient getConferenceCleint() {
        return mClient;
    }

    /**
     * Handles only message 1, the join timeout posted ten seconds after a connect call returns 0.
     */
    private class JoinConfHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Join success removes message 1 first, so getting here with mIsConference still true
            // means no JOIN_OK arrived in time.
            if ((msg.what == 1) && mIsConference) {
                mIsConference = false;
                Log.e("com.dorraria.conference.api.ApiConference",
                        "JoinConference----time out");
                // Routes to handleEventConferenceError, which cancels the waiting dialog and
                // offers a reconnect unless a kick-off was recorded.
                CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_ERROR, 0);
                mClient.Close();
            }
        }

    }

    /**
     * A no-argument Handler binds to the Looper of the thread that runs this initializer, so
     * ApiConference must be constructed on a thread that has one.
     */
    private JoinConfHandler mJoinConfHandler = new JoinConfHandler();
    /**
     * Receives rejected joins (message 1 when already joining, 17825798 for a null server IP);
     * JoinConference uses it without a null check, so setConfSink must come first.
     */
    private Handler mConfSinkHandler = null;
    private CMobileApplication mApp = null;
    /**
     * One client for the object's life; each join calls Start and an exit that closes the client
     * calls Close then End.
     */
    private ConferenceClient mClient = new ConferenceClient();
    /**
     * Pool of up to four streams on the music stream, used only for the host's handclap sound.
     */
    private SoundPool mSnd = null;
    /**
     * Zero until UpdateActivity loads the sound, so a handclap before that plays nothing.
     */
    private int mSndIdHandclap = 0;

    /**
     * Audio recorder type 2 creates m_audioPlayer and m_audioRecorder, type 0 creates mVoip, and
     * every audio call below is guarded by the same type check.
     */
    public CAudioPlayer m_audioPlayer = null;
    public TbVoE mVoip = null;
    /**
     * Play channel created by the joining current-user update and used by OnRecvAudioData and
     * ExitConference.
     */
    private int mVoipChanelId = 0;
    public CAudioRecorder m_audioRecorder = null;
    public CVideoPlayer m_videoPlayer = null;
    public CVideoRecorder m_videoRecorder = null;
    /**
     * True from the start of a join until an error, timeout or exit, so it also covers a join
     * still pending; IsInConference tests the activity instead.
     */
    public boolean mIsConference = false;
    /**
     * Join parameters kept so ConferenceReconnect can connect again without the caller.
     */
    public TBPduMobileJoin mConferenceUserInfo = null;

    /**
     * Registers for the rights PDU and six conference events before anything else, picks the audio
     * objects by recorder type and always creates the video player and recorder; a type other than
     * 0 or 2 creates no audio object.
     */
    public ApiConference(CMobileApplication app) {
        CDataManager.getInstance().SetPduHandler(ITBPduMacro.TB_PDU_MOBILE_MODIFY_USER_RIGHTS, this);
        CDataManager.getInstance().SetEventHandler(IDataHandle.EVENT_CONFERENCE_CURRENTUSER_UPDATE, this);
        CDataManager.getInstance().SetEventHandler(IDataHandle.EVENT_CONFERENCE_JOIN_OK, this);
        CDataManager.getInstance().SetEventHandler(IDataHandle.EVENT_CONFERENCE_EXIT, this);
        CDataManager.getInstance().SetEventHandler(IDataHandle.EVENT_CONFERENCE_ERROR, this);
        CDataManager.getInstance().SetEventHandler(IDataHandle.EVENT_CONFERENCE_KICKOFF, this);
        CDataManager.getInstance().SetEventHandler(IDataHandle.EVENT_CONFERENCE_CONFIRM, this);
        mApp = app;
        mSnd = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        if (2 == TBConfig.getInstance().getAudioRecoderType()) {
            m_audioPlayer = new CAudioPlayer();
            m_audioRecorder = new CAudioRecorder();
        } else if (TBConfig.getInstance().getAudioRecoderType() == 0) {
            mVoip = new TbVoE();
        }
        m_videoPlayer = new CVideoPlayer();
        m_videoRecorder = new CVideoRecorder();
    }

    /**
     * 入会失败后，尝试重连
     */
    public void ConferenceReconnect() {
        // Only runs after a failed confirm or the error dialog's reconnect button has set the
        // flag.
        if (mIsConferenceReconnect) {
            Log.e("CONFERENCE", "ConferenceReconnect");
            // The waiting dialog is cancelled below on failure, or later by the join-success or
            // error handler.
            mApp.mDialogManager.ShowWaitting(mApp.m_currentActivity, "登录中……");
            // The server sends every participant again on the new join.
            TBUserManager.getInstants().getUserList().clear();
            // Connects on a new thread so the caller returns at once; the outcome reaches the UI
            // through the dialog manager and the timeout handler.
            new Thread() {
                public void run() {
                    // Set before connect so the timeout handler sees an active join.
                    mIsConference = true;
                    // Reads the join info stored by an earlier JoinConference, which must have
                    // run.
                    Log.d("ApiConference", "JoinConference---"
                            + mConferenceUserInfo.getMeetingId());

                    // A return of 0 only means the connect call succeeded; the join itself is
                    // confirmed later by EVENT_CONFERENCE_JOIN_OK.
                    int result = mClient.connect(mConferenceUserInfo);

                    if (result != 0) {
                        mApp.mDialogManager.CancelWaitting();
                        // With the stored join info cleared, a further reconnect needs a new
                        // JoinConference first.
                        mConferenceUserInfo = null;
                        mApp.mDialogManager.ShowToast(mApp.mApiCommon
                                .GetStringWithErrorCode("加会失败！", result),
                                Toast.LENGTH_LONG);
                        // Called while mIsConference is still true, so if the activity is
                        // registered ExitConference takes its last branch and only finishes the
                        // activity; with false, false no leave PDU is sent and the client stays
                        // open.
                        ExitConference(false, false);
                        mIsConference = false;
                    } else {
                        // Posting from this worker thread still runs JoinConfHandler on the Looper
                        // it was bound to; join success removes the message.
                        mJoinConfHandler.sendEmptyMessageDelayed(1, 10000); // 如果10秒后，还没有加会成功，认为登录失败
                    }
                }
            }.start();
        }
    }

    /**
     * 保存会议界面的一些参数
     */
    public void setParm(Map<String, Integer> parm) {
        // Stores the reference itself, so later changes to the caller's map are seen here.
        mParmMap = parm;
    }

    /**
     * 获取保存的会议界面参数
     */
    public Map<String, Integer> getParm() {
        return mParmMap;
    }

    /**
     * Records meeting details in the app-wide MeetingInfoSeries, starts networking once per app,
     * then either rejects the join through mConfSinkHandler or builds a TBPduMobileJoin and
     * connects on a worker thread.
     */
    public void JoinConference(Activity context, short uid, int userId,
                               String userName, String password, String meetingId, String strServerIP,
                               short serverPort, int siteId, String siteName, String meetingKey,
                               String confTopic, String timeZone, String confStartTime) {

        // Join success starts ConferenceActivity from this activity and the error dialog is shown
        // on it.
        mApp.m_currentActivity = context;
        MeetingInfoSeries meetingInfoSeries = CMobileApplication.getInstance().mMeetingInfoSeries;
        meetingInfoSeries.setMeetingTopic(confTopic);
        // ExitConference later reads this meeting id back for the leave PDU.
        meetingInfoSeries.setMeetingId(meetingId);
        meetingInfoSeries.setMeetingTimeZone(timeZone);
        meetingInfoSeries.setMeetingReallyStartTime(confStartTime);
        // StartConnect runs once per application; this class never resets the app flag.
        if (CMobileApplication.getInstance().mIsConferenceNetConnect == false) {
            getConferenceCleint().StartConnect();
            CMobileApplication.getInstance().mIsConferenceNetConnect = true;
        }

        // Because mIsConference is set as soon as a join starts, a second call while the first is
        // still pending is rejected as well.
        if (mIsConference) {
            Log.d("com.dorraria.conference.api.ApiConference", "JoinConference----已经在会议中");
            mConfSinkHandler.sendEmptyMessage(1);
        } else if (null == strServerIP) {

            Log.d("com.dorraria.conference.api.ApiConference", "JoinConference----ServerIP为空");
            mConfSinkHandler
                    .sendEmptyMessage(17825798);
        } else {
            Log.d("com.dorraria.conference.api.ApiConference", "JoinConference----ServerIP"
                    + strServerIP);
            // Clears any earlier kick-off so this join's success and error events are handled
            // normally.
            mIsKickOff = false;
            mIsConference = true;
            // Start pairs with the End that ExitConference calls when it closes the client.
            mClient.Start();
            QueueManager.getInstants().EnableHandleAV(false);
            m_videoRecorder.EnableP2p(false);
            m_videoPlayer.EnableP2p(false);
            mApp.mDialogManager.ShowWaitting(context, "登录中……");
            mConferenceUserInfo = null;
            mConferenceUserInfo = new TBPduMobileJoin(uid, userId, userName,
                    password, meetingId, 0, siteId,
                    siteName, meetingKey);
            mConferenceUserInfo.setServerIp(strServerIP);
            mConferenceUserInfo.setServerPort(serverPort);
            new Thread() {
                public void run() {
                    // Set again inside the thread, which is the value the timeout handler and the
                    // check below read.
                    mIsConference = true;

                    int result = mClient.connect(mConferenceUserInfo);

                    if (result != 0) {
                        Log.d("com.dorraria.conference.api.ApiConference",
                                "JoinConference----The result of connect conference is "
                                        + result);
                        // Only the path that still sees mIsConference true clears it and sends the
                        // error, so at most one error event comes from this attempt.
                        if (mIsConference) {

                            // Marking kick-off here makes handleEventConferenceError skip the
                            // reconnect dialog, so a failed connect call only cancels the waiting
                            // dialog.
                            mIsKickOff = true;
                            mIsConference = false;
                            CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_ERROR, result);
                        }
                    } else {
                        mJoinConfHandler.sendEmptyMessageDelayed(1, 10000); // 如果10秒后，还没有加会成功，认为登录失败
                    }
                }
            }.start();
        }
    }

    // 判断是否被踢
    public boolean IsKickoff() {
        return mIsKickOff;
    }

    // 离开会议
    public void ExitConference(boolean isSendMsg, boolean isCloseClient) {
        // Stops local capture and playback in every case, then picks one of three branches: no
        // activity registered sends only EXIT; activity registered with mIsConference false sends
        // EXIT and finishes the activity; otherwise it clears the flag, optionally sends the leave
        // PDU and EXIT, optionally closes the client, and finishes the activity.
        m_videoRecorder.StopRecording();
        if (2 == TBConfig.getInstance().getAudioRecoderType()) {
            m_audioRecorder.Stop();
            m_audioPlayer.Stop();

        } else if (TBConfig.getInstance().getAudioRecoderType() == 0) {
            // Stops, destroys the play channel and unloads VoE; join success loads it again.
            mVoip.StopPlay(mVoipChanelId);
            mVoip.DestroyPlayChannel(mVoipChanelId);
            mVoip.UnLoad();
        }
        m_videoPlayer.Stop();
        if (!IsInConference()) {
            CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_EXIT);
        } else if (!mIsConference) {
            CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_EXIT);
            // The activity is non-null here because IsInConference returned true.
            mActivityConference.m_handler
                    .sendEmptyMessage(TBConfMacro.HANDLER_FINISH_CONF_ACTIVITY);
        } else {
            mIsConference = false;
            // When isSendMsg is false in this branch no EXIT event is sent, so
            // handleEventConferenceExit does not run from here.
            if (isSendMsg) {
                TBPduMobileUser pduUser = TBUserManager.getInstants()
                        .getCurrentUser();
                // The leave PDU carries the meeting id that the join set.
                TBPduBase pduLeft = new TBPduMobileLeft(pduUser.getUid(), 0,
                        pduUser.getUsername(), mApp.mMeetingInfoSeries
                        .getMeetingId());
                SendPdu(pduLeft);
                CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_EXIT);
            }
            // Close and End are both needed to end the client; error cancel, kick-off and kickout
            // pass true.
            if (isCloseClient) {
                mClient.Close();
                mClient.End();
            }

            mActivityConference.m_handler
                    .sendEmptyMessage(TBConfMacro.HANDLER_FINISH_CONF_ACTIVITY);
        }
    }

    /**
     * Sends through the server, not P2P.
     */
    public int SendPdu(TBPduBase pdu) {
        return mClient.SendPdu(pdu, false);
    }

    public int SendPdu(TBPduBase pdu, boolean isP2p) {
        return mClient.SendPdu(pdu, isP2p);
    }

    /**
     * Uses mVoip, so it only applies with audio recorder type 0 and after the play channel exists.
     */
    public void OnRecvAudioData(TBPduMobileAudio pdu) {

        mVoip.ReveiceRTPPacket(mVoipChanelId, pdu.getAudioData());
    }

    @Override
    public void handle(TBPduBase pdu) {
        // Only the modify-rights PDU type is registered in the constructor, so only that case does
        // anything.
        switch (pdu.getType()) {
            case ITBPduMacro.TB_PDU_MOBILE_MODIFY_USER_RIGHTS:
                handlePduModifyUserRights((TBPduMobileModifyUserRights) pdu);
                break;
            default:
                break;
        }

    }

    @Override
    public void handleEvent(int type, int arg1) {
        // arg1 carries the confirm result, kick-off reason, error code, or 1 for a joining
        // current-user update, depending on the event.
        switch (type) {
            case IDataHandle.EVENT_CONFERENCE_CONFIRM:
                handleEventConferenceConfirm(arg1);
                break;
            case IDataHandle.EVENT_CONFERENCE_JOIN_OK:

                handleEventJoinConferenceSuccess();
                break;
            case IDataHandle.EVENT_CONFERENCE_KICKOFF:
                handleEventConferenceKickoff(arg1);
                break;
            case IDataHandle.EVENT_CONFERENCE_ERROR:
                handleEventConferenceError(arg1);
                break;
            case IDataHandle.EVENT_CONFERENCE_EXIT:
                handleEventConferenceExit();
                break;
            case IDataHandle.EVENT_CONFERENCE_CURRENTUSER_UPDATE:
                handleEventConferenceCurrentuserUpdate((arg1 == 1));
                break;

            default:
                break;
        }

    }

    /**
     * 处理确认加会的返回事件
     */
    private void handleEventConferenceConfirm(int arg1) {
        // A nonzero result is a failure: the waiting dialog is cancelled and the reconnect flag
        // set so a later ConferenceReconnect runs; a zero result changes nothing.
        if (0 != arg1) // 失败
        {
            mApp.mDialogManager.CancelWaitting();
            mIsConferenceReconnect = true;
            if (mIsConferenceReconnect) {
                Log.e("CONFERENCE_ERROR", "EVENT_CONFERENCE_CONFIRM");
            } else {
                mConferenceUserInfo = null;
                mApp.mDialogManager.ShowToast(mApp.mApiCommon
                                .GetStringWithErrorCode("连接故障！", arg1),
                        Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 处理服务器踢人事件
     */
    private void handleEventConferenceKickoff(int arg1) {
        // Set first so error and join-success handling that follows skips its UI; reasons 1, 2, 3,
        // 10, 11 and 12 each toast a message and code, and any other reason toasts nothing but
        // still exits.
        mIsKickOff = true;
        switch (arg1) {
            case 1: {
                mApp.mDialogManager.ShowToastError(mApp.mApiCommon
                        .GetStringWithErrorCode("授权许可不存在。",
                                android.R.raw.nodomain));
                break;
            }
            case 2: {
                mApp.mDialogManager.ShowToastError(mApp.mApiCommon
                        .GetStringWithErrorCode("授权许可已经过期，请联系客服人员。",
                                17825794));
                break;
            }
            case 3: {
                mApp.mDialogManager.ShowToastError(mApp.mApiCommon
                        .GetStringWithErrorCode("会议最大人数已满。",
                                17825795));
                break;
            }
            case 10: {
                mApp.mDialogManager.ShowToastError(mApp.mApiCommon
                        .GetStringWithErrorCode("会议已关闭！",
                                17825796));
                break;
            }
            case 11: {
                mApp.mDialogManager.ShowToastError(mApp.mApiCommon
                        .GetStringWithErrorCode("服务器连接故障。",
                                17825797));
                break;
            }
            case 12: {
                mApp.mDialogManager.ShowToastError(mApp.mApiCommon
                        .GetStringWithErrorCode("服务器 最大人数已满。",
                                1003));
                break;
            }
        }
        // Leaves only when the conference activity is registered, sending the leave PDU and
        // closing the client.
        if (IsInConference()) {
            ExitConference(true, true);
        }
    }

    /**
     * 处理加会失败的事件
     */
    private void handleEventConferenceError(int arg1) {
        // Clears mIsConference whatever the cause, so the timeout handler no longer acts on this
        // attempt.
        mApp.mDialogManager.CancelWaitting();
        Log.e("kz", "IDataHandle.EVENT_CONFERENCE_ERROR(" + arg1 + ")");
        mIsConference = false;
        if (!mIsKickOff) {
            mApp.mDialogManager.ShowConfirm(mApp.m_currentActivity, mApp.mApiCommon
                            .GetStringWithErrorCode("加会失败！", arg1), "重连",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // The flag must be set before ConferenceReconnect, which returns at
                            // once without it.
                            mIsConferenceReconnect = true;
                            ConferenceReconnect();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            mIsConferenceReconnect = false;
                            // Closes the client without a leave PDU, since the join never
                            // completed.
                            ExitConference(false, true);

                        }
                    }, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            // Returning true consumes the back key, so the dialog closes only
                            // through one of its two buttons.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
        }

    }

    /**
     * Resets per-session state on the EXIT event: user lists, media threads, the three queues,
     * shared bitmaps, share state and the P2P flag.
     */
    private void handleEventConferenceExit() {
        Log.d("com.dorraria.conference.api.ApiConference",
                "handleEventConferenceExit--begin");
        mApp.mIsP2PCaller = false;
        if (TBUserManager.getInstants().getUserList() != null) {
            TBUserManager.getInstants().getUserList().clear();
        }
        // Counterparts of the StartThread calls in join success; VoE starts no thread here, so
        // only type 2 stops audio threads.
        m_videoRecorder.StopThread();
        if (2 == TBConfig.getInstance().getAudioRecoderType()) {
            m_audioRecorder.StopThread();
            m_audioPlayer.StopThread();
        }
        m_videoPlayer.StopThread();
        QueueManager.getInstants().getQueue().clean();
        QueueManager.getInstants().getAudioQueue().clean();
        QueueManager.getInstants().getVideoQueue().clean();
        // Recycled only if not recycled already, then nulled so the next session allocates fresh
        // bitmaps.
        if ((mApp.dataShareBmp != null) && !mApp.dataShareBmp.isRecycled()) {
            mApp.dataShareBmp.recycle();
            mApp.dataShareBmp = null;
        }
        if ((mApp.deskShareBmp != null) && !mApp.deskShareBmp.isRecycled()) {
            mApp.deskShareBmp.recycle();
            mApp.deskShareBmp = null;
        }

        if ((mApp.whiteBoradBmp != null) && !mApp.whiteBoradBmp.isRecycled()) {
            mApp.whiteBoradBmp.recycle();
            mApp.whiteBoradBmp = null;
        }
        System.gc();
        mApp.m_stateShare = TBPduMobileSDType.SD_TYPE_NULL;
        mApp.mUserListMange.clearUserList();
        TBConfig.getInstance().setP2p(false);
        mApp.mFirstReciveMeetingData = false;
        ModifyConferenceData(0, 0);

        Log.d("com.dorraria.conference.api.ApiConference",
                "handleEventConferenceExit---end");
    }

    private void handleEventJoinConferenceSuccess() {
        // Removing the timeout first stops JoinConfHandler from reporting an error after a
        // successful join.
        mJoinConfHandler.removeMessages(1);
        Log.d("ApiConference",
                "ApiConference-----handleEventJoinConferenceSuccess");

        mApp.mDialogManager.CancelWaitting();
        if (!IsKickoff()) {

            // A JOIN_OK that arrives while the activity is registered starts neither the activity
            // nor the media threads again.
            if (!IsInConference()) {
                Log.d("ApiConference",
                        "ApiConference-----handleEventJoinConferenceSuccess--IsInConference");

                Intent linearIntent = new Intent(mApp.m_currentActivity,
                        ConferenceActivity.class);
                mApp.m_currentActivity.startActivity(linearIntent);

                // Restores both operation bits for the new session before the current-user update
                // applies permissions.
                mOperation = 96;
                m_videoPlayer.StartThread();
                if (2 == TBConfig.getInstance().getAudioRecoderType()) {
                    m_audioPlayer.StartThread();
                    m_audioRecorder.StartThread();
                } else {
                    // Load pairs with the UnLoad in ExitConference.
                    mVoip.Load(0);
                }
                m_videoRecorder.StartThread();

            }
            // Cleared so stale state from a previous session is not compared; the joining
            // current-user update sets it again.
            mLocalUser = null;
        }

    }

    public int GetUserOperation() {
        return mOperation;
    }

    /**
     * Clears then adds, so a bit in both masks ends set. Example: from 96, add 0 and remove 0x20
     * gives 0x40; the audio bit changed and is now clear, so status 256 is removed and audio
     * capture stops. Adding 0x20 back gives 0x60 and requests status 256 in P2P or 128 otherwise.
     */
    public void SetUserOperation(int nAddOperation, int nRemoveOperation) {
        mOperation = mOperation & (~nRemoveOperation); // 先对可用操作进行清除
        mOperation = mOperation | nAddOperation; // 对可用操作添加权限
        // A bit present in both masks counts as unchanged even though mOperation ends with it set.
        int nChangeOperation = nAddOperation ^ nRemoveOperation; // 可用操作改变
        if ((nChangeOperation & 0x20) != 0) {
            if ((GetUserOperation() & 0x20) != 0) {
                if (TBConfig.getInstance().getP2p()) {
                    sendModifyRequestStatus(
                            256, 0);
                } else {
                    sendModifyRequestStatus(
                            128, 0);
                }
            } else {
                sendModifyRequestStatus(0, 256);
                _RemoveVideoOrAuidoPermissionOrOperation(nRemoveOperation);
            }
        }
        // Same scheme for the video operation bit 0x40, with 1024 in P2P or 512 otherwise, and
        // 1024 removed when the bit is lost.
        if ((nChangeOperation & 0x40) != 0) {
            if ((GetUserOperation() & 0x40) != 0) {
                if (TBConfig.getInstance().getP2p()) {
                    sendModifyRequestStatus(
                            1024, 0);
                } else {
                    sendModifyRequestStatus(
                            512, 0);
                }
            } else {
                sendModifyRequestStatus(0, 1024);
                _RemoveVideoOrAuidoPermissionOrOperation(nRemoveOperation);
            }
        }
    }

    public boolean hasVideoPermission() {
        return _hasVideoPerssion(mLocalUser);
    }

    /**
     * Permission bit 2 is video; _hasAudioPermission tests bit 1.
     */
    private boolean _hasVideoPerssion(TBPduMobileUser user) {
        return ((user.getPermission() & 2) != 0);
    }

    /**
     * Applies remove then add to the local status; only if the result differs does it update
     * TBUserManager, send the update PDU and run onRecvModifyStatusOrOperation with the same
     * deltas. Example: status 0x84 with add 256 and remove 132 becomes 0x100.
     */
    private void modifyStatus(int nAddStatus, int nRemoveStatus,
                              int nAddOperation, int nRemoveOperation) {
        int oldStatus = mLocalUser.getStatus();
        int newStatus = mLocalUser.getStatus() & (~nRemoveStatus);
        newStatus = newStatus | nAddStatus;
        // When nothing changes no PDU is sent and any operation deltas passed in are dropped as
        // well.
        if (oldStatus != newStatus) {
            mLocalUser.setStatus(newStatus);
            TBUserManager.getInstants().updateUser(mLocalUser);
            TBPduMobileUserUpdate pdu = new TBPduMobileUserUpdate(
                    mLocalUser.getUid(), mLocalUser.getWeight(),
                    mLocalUser.getStatus(), mLocalUser.getPermission(),
                    mLocalUser.getUsername());
            SendPdu(pdu);
            onRecvModifyStatusOrOperation(nAddStatus, nRemoveStatus,
                    nAddOperation, nRemoveOperation);
        }
    }

    /**
     * Reacts to the requested deltas, not to the bits that actually changed, using XOR so a bit
     * both added and removed is ignored.
     */
    private void onRecvModifyStatusOrOperation(int nAddStatus,
                                               int nRemoveStatus, int nAddOperation, int nRemoveOperation) {
        int nChangeOperation = nAddOperation ^ nRemoveOperation; // 操作计算异或值等于0，说明两个值相等没有改变
        if (nChangeOperation != 0) {
            // 操作有改变的
            mOperation = GetUserOperation() & (~nRemoveOperation);
            mOperation = mOperation | nAddOperation;

            // Losing an operation bit sends the activity its matching large-channel command, and
            // only while the activity is registered.
            if (IsInConference()) {
                if ((nRemoveOperation & 0x20) != 0) {
                    _SendCmdToConference(TBConfMacro.HANDLER_AUDIO_OUT_LARGE_CHANEL);
                }
                if ((nRemoveOperation & 0x40) != 0) {
                    _SendCmdToConference(TBConfMacro.HANDLER_VIDEO_OUT_LARGE_CHANEL);
                }
            }
        }
        int nChangeStatus = nAddStatus ^ nRemoveStatus;
        if (nChangeStatus != 0) {
            // 状态改变了
            if ((nChangeStatus & 0x100) != 0) {
                if ((mLocalUser.getPermission() & 1) != 0) {
                    if ((GetUserOperation() & 0x20) != 0) {
                        if (2 == TBConfig.getInstance().getAudioRecoderType()) {
                            boolean rtn = m_audioRecorder.Start();
                            if (!rtn) {
                                Log.w("com.dorraria.conference.api.ApiConference",
                                        "onRecvModifyPerssion---启动音频失败");
                            }
                        } else if (TBConfig.getInstance().getAudioRecoderType() == 0) {
                            mVoip.StartRecord(TBConfig.getInstance()
                                    .getAudioCodeType());
                        }
                    }
                } else {
                    if ((GetUserOperation() & 0x20) != 0) {
                        if (2 == TBConfig.getInstance().getAudioRecoderType()) {
                            m_audioRecorder.Stop();
                        } else if (TBConfig.getInstance().getAudioRecoderType() == 0) {
                            mVoip.StopRecord();
                        }
                    }
                }
                _CloseMenu();
            }
            // Status bit 0x400 drives video capture the same way from permission bit 2 and
            // operation bit 0x40, then refreshes the local video view.
            if ((nChangeStatus & 0x400) != 0) {
                if ((mLocalUser.getPermission() & 2) != 0) {
                    if ((GetUserOperation() & 0x40) != 0) // 有视频操作权限
                    {
                        m_videoRecorder.StartRecording();
                    }
                } else {
                    if ((GetUserOperation() & 0x40) != 0) // 有视频操作权限
                    {
                        m_videoRecorder.StopRecording();
                    }
                }
                if (IsInConference()) {
                    mActivityConference.m_handler
                            .sendEmptyMessage(TBConfMacro.HANDLER_UPDATE_LOCALVIDEO);
                }
            }
            // Bit 4 is the hand-up bit that IsHandup tests.
            if ((nChangeStatus & 4) != 0) {
                _CloseMenu();
            }
        }
    }

    /**
     * In P2P mode capture follows the operation bits alone, without checking permission; each
     * medium is either started or stopped by the two complementary checks.
     */
    private void OnRecvP2PDeafaultVideoAudio() {
        if ((GetUserOperation() & 0x20) != 0) // 有音频操作权限
        {
            if (2 == TBConfig.getInstance().getAudioRecoderType()) {
                boolean rtn = m_audioRecorder.Start();
                if (!rtn) {
                    Log.w("com.dorraria.conference.api.ApiConference",
                            "onRecvModifyPerssion---启动音频失败");
                }
            } else if (TBConfig.getInstance().getAudioRecoderType() == 0) {
                mVoip.StartRecord(TBConfig.getInstance().getAudioCodeType());
            }
        }
        if ((GetUserOperation() & 0x20) == 0) // 没有音频操作权限
        {
            // m_audioRecorder 只在录音类型为 2 时创建
            if (2 == TBConfig.getInstance().getAudioRecoderType()) {
                m_audioRecorder.Stop();
            } else if (TBConfig.getInstance().getAudioRecoderType() == 0) {
                mVoip.StopRecord();
            }
        }
        if ((GetUserOperation() & 0x40) != 0) {
            m_videoRecorder.StartRecording();
        }
        if ((GetUserOperation() & 0x40) == 0) {
            m_videoRecorder.StopRecording();
        }
        // 更新视频界面按钮状态
        _CloseMenu();
        _SendCmdToConference(TBConfMacro.HANDLER_UPDATE_LOCALVIDEO);
    }

    public boolean hasAudioPermission() {
        return _hasAudioPermission(mLocalUser);
    }

    private boolean _hasAudioPermission(TBPduMobileUser user) {
        return ((user.getPermission() & 1) != 0);
    }

    /**
     * Same remove-then-add, compare, send and follow-up pattern as modifyStatus, applied to the
     * permission mask.
     */
    private void modifyPermission(int nAddPermission, int nRemovePermission) {
        int oldPermission = mLocalUser.getPermission();
        int newPermission = mLocalUser.getPermission() & (~nRemovePermission);
        newPermission = newPermission | nAddPermission;
        if (oldPermission != newPermission) {
            mLocalUser.setPermission(newPermission);
            TBUserManager.getInstants().updateUser(mLocalUser);
            TBPduMobileUserUpdate pdu = new TBPduMobileUserUpdate(
                    mLocalUser.getUid(), mLocalUser.getWeight(),
                    mLocalUser.getStatus(), mLocalUser.getPermission(),
                    mLocalUser.getUsername());
            SendPdu(pdu);
            onRecvModifyPerssion(nAddPermission, nRemovePermission);
        }
    }

    /**
     * Gaining audio permission with operation 0x20 requests status 128; losing it stops capture
     * and removes 384, which is 256 | 128. Video works the same with 512 requested and 1536, which
     * is 1024 | 512, removed.
     */
    private void onRecvModifyPerssion(int nAddPermission, int nRemovePermission) {
        int nChangePerssion = nAddPermission ^ nRemovePermission; // 计算异或值等于0，说明两个值相等没有改变
        if (nChangePerssion != 0) {
            // Perssion has changed
            if ((nChangePerssion & 1) != 0) {
                if ((mLocalUser.getPermission() & 1) != 0) // 通过了音频操作授权
                {
                    if ((GetUserOperation() & 0x20) != 0) {
                        sendModifyRequestStatus(
                                128, 0);
                    }
                } else {
                    if ((GetUserOperation() & 0x20) != 0) {
                        if (2 == TBConfig.getInstance().getAudioRecoderType()) {
                            m_audioRecorder.Stop();
                        } else if (TBConfig.getInstance().getAudioRecoderType() == 0) {
                            mVoip.StopRecord();
                        }
                        sendModifyRequestStatus(0,
                                384);
                    }
                }

                _CloseMenu();
            }
            if ((nChangePerssion & 2) != 0) {
                if ((mLocalUser.getPermission() & 2) != 0) // 通过了视频操作授权
                {
                    if ((GetUserOperation() & 0x40) != 0) {
                        sendModifyRequestStatus(
                                512, 0);
                    }
                } else {
                    if ((GetUserOperation() & 0x40) != 0) {
                        sendModifyRequestStatus(0,
                                1536);
                        m_videoRecorder.StopRecording();
                    }
                }
                _SendCmdToConference(TBConfMacro.HANDLER_UPDATE_LOCALVIDEO);// 视频模块发现视频操作权有变化
            }
        }
    }

    /**
     * Unlike modifyStatus it sends the PDU even when the status is unchanged and runs no follow-up
     * handling.
     */
    void sendModifyRequestStatus(int nAddStatus, int nRemoveStatus) {
        int status = mLocalUser.getStatus();
        status = ((~nRemoveStatus) & status);
        status |= nAddStatus;
        mLocalUser.setStatus(status);
        TBUserManager.getInstants().updateUser(mLocalUser);
        TBPduMobileUserUpdate pdu = new TBPduMobileUserUpdate(
                mLocalUser.getUid(), mLocalUser.getWeight(),
                mLocalUser.getStatus(), mLocalUser.getPermission(),
                mLocalUser.getUsername());
        SendPdu(pdu);
    }

    /**
     * Hand-up is offered only to a user without audio permission bit 1.
     */
    public boolean IsHandupAllow() {
        return !_hasAudioPermission(mLocalUser);
    }

    public boolean IsHandup() {
        return (mLocalUser.getStatus() & 4) != 0;
    }

    /**
     * Passes zero operation deltas, so the follow-up only reacts to status bits, closing the menu
     * for bit 4.
     */
    public void Handup(int nAddStatus, int nRemoveStatus) {
        if (IsHandupAllow()) {
            modifyStatus(nAddStatus, nRemoveStatus, 0, 0);
        }
    }

    /**
     * Maps each rights code from the host to permission, status or operation changes on the local
     * user.
     */
    private void handlePduModifyUserRights(TBPduMobileModifyUserRights pdu) {

        int uid = pdu.getUid();
        int rights = pdu.getRight();
        // The remote audio and video grants, video subscribe/unsubscribe and handclap apply to
        // the local user whatever uid the PDU names. All other cases act only when the uid is the current user.
        switch (rights) {
            // 远程权限相关
            case ITBPduMacro.SWSTP_REMOTE_AUDIO_ALLOW: {
                // 开启音频
                Log.d("com.dorraria.conference.api.ApiConference",
                        "apiConference---SWSTP_REMOTE_AUDIO_ALLOW");
                // Adds permission bit 1; onRecvModifyPerssion then requests status 128 if the
                // audio operation bit is set.
                modifyPermission(1, 0);
                break;
            }
            case ITBPduMacro.SWSTP_REMOTE_AUDIO_FORBID: {
                // 强迫关闭音频
                if (uid == TBUserManager.getInstants().getCurrentUser().getUid()) {
                    Log.d("com.dorraria.conference.api.ApiConference",
                            "apiConference---SWSTP_REMOTE_AUDIO_FORBID");
                    modifyPermission(0, 1);
                }
                break;
            }
            case ITBPduMacro.SWSTP_REMOTE_VIDEO_ALLOW: {
                // 开启视频
                Log.d("com.dorraria.conference.api.ApiConference",
                        "apiConference---SWSTP_REMOTE_VIDEO_ALLOW");
                modifyPermission(2, 0);
                break;
            }
            case ITBPduMacro.SWSTP_REMOTE_VIDEO_FORBID: {
                // 强迫关闭视频
                if (uid == TBUserManager.getInstants().getCurrentUser().getUid()) {
                    Log.d("com.dorraria.conference.api.ApiConference",
                            "apiConference---SWSTP_REMOTE_VIDEO_FORBID");
                    modifyPermission(0, 2);
                }
                break;
            }
            case ITBPduMacro.SWSTP_REQ_AUDIO_ALLOW: {
                if (uid == TBUserManager.getInstants().getCurrentUser().getUid()) {
                    Log.d("com.dorraria.conference.api.ApiConference",
                            "apiConference---SWSTP_REQ_AUDIO_ALLOW");
                    if ((GetUserOperation() & 0x20) != 0) {
                        // Removing 132 clears bits 0x80 and 4, the audio request and hand-up; 256
                        // is added only when the audio operation bit is set.
                        modifyStatus(
                                256,
                                132,
                                0, 0);
                    } else {
                        modifyStatus(
                                0,
                                132,
                                0, 0);
                    }
                }
                break;
            }
            case ITBPduMacro.SWSTP_REQ_AUDIO_FORBID: {
                if (uid == TBUserManager.getInstants().getCurrentUser().getUid()) {
                    Log.d("com.dorraria.conference.api.ApiConference",
                            "apiConference---SWSTP_REQ_AUDIO_FORBID");
                    // Removes status 128 and passes operation 0x20 for removal, but if status 128
                    // was not set modifyStatus returns early and the operation bit stays.
                    modifyStatus(0, 128, 0,
                            32);

                }
                break;
            }
            case ITBPduMacro.SWSTP_REQ_VIDEO_ALLOW: {
                if (uid == TBUserManager.getInstants().getCurrentUser().getUid()) {
                    Log.d("com.dorraria.conference.api.ApiConference",
                            "apiConference---SWSTP_REQ_VIDEO_ALLOW");
                    if ((GetUserOperation() & 0x40) != 0) {
                        // Clears video request bit 512 and adds 1024 only when the video operation
                        // bit is set.
                        modifyStatus(
                                1024,
                                512,
                                0, 0);
                    } else {
                        modifyStatus(
                                0,
                                512,
                                0, 0);
                    }
                }
                break;
            }
            case ITBPduMacro.SWSTP_REQ_VIDEO_FORBID: {
                if (uid == TBUserManager.getInstants().getCurrentUser().getUid()) {
                    Log.d("com.dorraria.conference.api.ApiConference",
                            "apiConference---SWSTP_REQ_VIDEO_FORBID");
                    // Removes status 512 and passes video operation 0x40, with the same early
                    // return when 512 was not set.
                    modifyStatus(0, 512, 0,
                            64);
                }
                break;
            }
            case ITBPduMacro.SWSTP_KICKOUT: {
                if (uid == TBUserManager.getInstants().getCurrentUser().getUid()) {
                    mApp.mDialogManager.ShowToast("您已被请出会议！",
                            Toast.LENGTH_LONG);
                    // Sends the leave PDU and closes the client, as for a server kick-off.
                    ExitConference(true, true);
                }
                break;
            }
            case ITBPduMacro.SWSTP_HOSTCTRLVIDEO_SUBSCRIBE: {
                // Sets status bit 0x800 and always sends the update, even if the bit was already
                // set.
                int status = mLocalUser.getStatus();
                status |= 0x800;
                mLocalUser.setStatus(status);
                TBUserManager.getInstants().updateUser(mLocalUser);
                TBPduMobileUserUpdate pduStatus = new TBPduMobileUserUpdate(
                        mLocalUser.getUid(), mLocalUser.getWeight(),
                        mLocalUser.getStatus(), mLocalUser.getPermission(),
                        mLocalUser.getUsername());
                SendPdu(pduStatus);
                break;
            }
            case ITBPduMacro.SWSTP_HOSTCTRLVIDEO_UNSUBSCRIBE: {
                int status = mLocalUser.getStatus();
                // Clears bit 0x800 and always sends the update.
                status = status & (~0x800);

                mLocalUser.setStatus(status);
                TBUserManager.getInstants().updateUser(mLocalUser);
                TBPduMobileUserUpdate pduStatus = new TBPduMobileUserUpdate(
                        mLocalUser.getUid(), mLocalUser.getWeight(),
                        mLocalUser.getStatus(), mLocalUser.getPermission(),
                        mLocalUser.getUsername());
                SendPdu(pduStatus);
                break;
            }
            case ITBPduMacro.SWSTP_HOST_HANDCLAP: {
                // Plays once at full volume and normal rate; with mSndIdHandclap still 0 no sound
                // has been loaded.
                mSnd.play(mSndIdHandclap, 1, 1, 1, 0, 1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * XORs the previous local permission with the current user's to find changed bits, then takes
     * the join path or, once mLocalUser is set, the update path. Example: old 1 and new 2 give 3,
     * so both audio and video branches run.
     */
    private void handleEventConferenceCurrentuserUpdate(boolean isJoin) {
        int nPermisssionChange = 0;
        TBPduMobileUser remoteUser = TBUserManager.getInstants()
                .getCurrentUser();
        if (null != remoteUser) {
            Log.d("com.dorraria.conference.api.ApiConference",
                    "apiConference---permission---" + remoteUser.getPermission()
                            + "--status--" + remoteUser.getStatus());
            if (null != mLocalUser) {
                nPermisssionChange = mLocalUser.getPermission()
                        ^ remoteUser.getPermission(); // 计算异或值等于0，说明两个值相等没有改变
            }
        }
        if (isJoin) { // 加会成功
            // On join, playback starts: type 2 calls Play, type 0 creates the channel whose id
            // OnRecvAudioData and ExitConference use.
            mLocalUser = remoteUser;
            if (2 == TBConfig.getInstance().getAudioRecoderType()) {
                m_audioPlayer.Play();
            } else if (TBConfig.getInstance().getAudioRecoderType() == 0) {
                mVoipChanelId = mVoip.CreatePlayChannel();
                mVoip.StartPlay(mVoipChanelId);
            }
            m_videoPlayer.Play();

            // P2P sessions follow the operation bits; otherwise permission bits 1 and 2 decide
            // whether to request status 128 and 512.
            if (TBConfig.getInstance().getP2p()) {
                OnRecvP2PDeafaultVideoAudio();
            }
            // mLocalUser is null here if TBUserManager has no current user.
            if (!TBConfig.getInstance().getP2p() && (null != mLocalUser)) {
                // 非P2P模式，并且本地用户存在
                if ((mLocalUser.getPermission() & 1) != 0) {
                    sendModifyRequestStatus(
                            128, 0);
                } else { // 重连后没有发言权：停止上次会话留下的录音
                    _RemoveVideoOrAuidoPermissionOrOperation(1);
                }
                if ((mLocalUser.getPermission() & 2) != 0) {
                    sendModifyRequestStatus(
                            512, 0);
                }
            }
        } else if (null != mLocalUser) {
            mLocalUser = remoteUser;
            if (!TBConfig.getInstance().getP2p()) { // 会议模式
                if ((nPermisssionChange & 1) != 0) { // 音频操作权限改变
                    if ((mLocalUser.getPermission() & 1) != 0) // 通过了音频操作授权
                    {
                        sendModifyRequestStatus(
                                128, 0);
                    } else {
                        // Losing audio permission removes status 256 and stops audio capture.
                        sendModifyRequestStatus(
                                0,
                                256);
                        _RemoveVideoOrAuidoPermissionOrOperation(1);
                    }
                }
                if ((nPermisssionChange & 2) != 0) { // 视频操作权限改变
                    if ((mLocalUser.getPermission() & 2) != 0) // 通过了视频操作授权
                    {
                        sendModifyRequestStatus(
                                512, 0);
                    } else {
                        // Losing video permission removes status 1024 and stops video capture.
                        sendModifyRequestStatus(
                                0,
                                1024);
                        _RemoveVideoOrAuidoPermissionOrOperation(2);
                    }
                }
            } else { // P2P模式
                // In P2P mode every update re-applies capture from the operation bits.
                OnRecvP2PDeafaultVideoAudio();
            }
        }
    }

    /**
     * Accepts either permission bits (1 audio, 2 video) or operation bits (0x20 audio, 0x40
     * video), so callers can pass either mask. Example: 0x20 stops audio only.
     */
    private void _RemoveVideoOrAuidoPermissionOrOperation(int nRemove) {
        if (((nRemove & 1) != 0)
                || ((nRemove & 0x20) != 0)) {
            if (2 == TBConfig.getInstance().getAudioRecoderType()) {
                m_audioRecorder.Stop();
            } else if (TBConfig.getInstance().getAudioRecoderType() == 0) {
                mVoip.StopRecord();
            }
        }

        if (((nRemove & 2) != 0)
                || ((nRemove & 0x40) != 0)) {
            m_videoRecorder.StopRecording();
            _SendCmdToConference(TBConfMacro.HANDLER_UPDATE_LOCALVIDEO);
        }
        _CloseMenu();
    }

    private void _CloseMenu() {
        _SendCmdToConference(TBConfMacro.HANDLER_CLOSE_MENU);
    }

    /**
     * Commands are dropped while no conference activity is registered.
     */
    private void _SendCmdToConference(int nCmd) {
        if (IsInConference()) {
            mActivityConference.m_handler.sendEmptyMessage(nCmd);
        }
    }

    /**
     * A non-null activity loads the handclap sound from the resource in the "handclap" parameter,
     * which must be present; null unloads the loaded sound.
     */
    public void UpdateActivity(ConferenceActivity activity) {
        mActivityConference = activity;

        if (null != mActivityConference) {
            mSndIdHandclap = mSnd.load(mActivityConference, getParm()
                    .get("handclap"), 1);
        } else if (0 != mSndIdHandclap) {
            mSnd.unload(mSndIdHandclap);
        }
    }

    /**
     * Tests only whether an activity is registered, not the network or join state.
     */
    public boolean IsInConference() {
        return (null != mActivityConference);
    }

    /**
     * Builds the audio PDU with the current user's uid and sends it with the P2P flag set.
     */
    public void SendPcm(byte[] buffer, int len, int count, long localTime) {
        TBPduMobileAudio pdu = new TBPduMobileAudio(TBUserManager.getInstants()
                .getCurrentUser().getUid(), buffer, count, localTime);
        mClient.SendPdu(pdu, true);
    }

    /**
     * Remove then add, so a bit in both ends set.
     */
    public void ModifyConferenceData(int nAdd, int nReove) {
        mConferenceData = mConferenceData & (~nReove);
        mConferenceData = mConferenceData | nAdd;
    }

    /**
     * Returns mConferenceData with only bits 4, 8 and 0x10 kept. Example: 0x0B gives 8.
     */
    public int hasConferenceData() {
        int nReturn = 0;
        if ((mConferenceData & 8) != 0) {
            nReturn |= 8;
        }
        if ((mConferenceData & 0x10) != 0) {
            nReturn |= 0x10;
        }
        if ((mConferenceData & 4) != 0) {
            nReturn |= 4;
        }
        return nReturn;
    }

    public boolean hasLocalVideoData() {
        return ((mConferenceData & 1) != 0);
    }

    public boolean hasRemoteVideoData() {
        return ((mConferenceData & 2) != 0);
    }

    public boolean hasLocalAndNoRemoteVideoData() {
        return (hasLocalVideoData() && !hasRemoteVideoData());
    }

    public boolean hasRemoteAndNoLocalVideoData() {
        return (hasRemoteVideoData() && !hasLocalVideoData());
    }

    public boolean hasRemoteAndLocalVideoData() {
        return (hasLocalVideoData() && hasRemoteVideoData());
    }

    public boolean hasLocalOrRemoteVideoData() {
        return (hasLocalVideoData() || hasRemoteVideoData());
    }

    /**
     * The four show methods split on whether any video bit and any conference-data bit is set, so
     * exactly one is true. Example: 0x05 makes showConfDataAndVideosData true.
     */
    public boolean showDefaultData() {
        return (!hasLocalOrRemoteVideoData() && (hasConferenceData() == 0));
    }

    public boolean showConfData() {
        return (!hasLocalOrRemoteVideoData() && (hasConferenceData() != 0));
    }

    public boolean showNoConfDataVideosData() {
        return (hasLocalOrRemoteVideoData() && (hasConferenceData() == 0));
    }

    public boolean showConfDataAndVideosData() {
        return (hasLocalOrRemoteVideoData() && (hasConferenceData() != 0));
    }

    public void setRemoteVideoVisibe(boolean bshow) {
        bShowRemoteVideo = bshow;
    }

    public boolean isRemoteVideoVisibe() {
        return bShowRemoteVideo;
    }

    /**
     * Must be set before JoinConference can reject a join.
     */
    public void setConfSink(Handler handler) {
        mConfSinkHandler = handler;
    }
}
