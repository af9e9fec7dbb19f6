package com.talrolia.ezgc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.talrolia.ezgc.manager.ClientManager;
import com.talrolia.ezgc.manager.EmployeesManager;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.LoginManager;
import com.talrolia.ezgc.manager.MEGManager;
import com.talrolia.ezgc.manager.OAManager;
import com.talrolia.ezgc.manager.PhonebookManager;
import com.talrolia.ezgc.manager.RecentManager;
import com.talrolia.ezgc.manager.RecordManager;
import com.talrolia.ezgc.manager.SaleManager;
import com.talrolia.ezgc.manager.SignInManager;
import com.talrolia.ezgc.manager.TaskManager;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.CallLogInfo;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.Company;
import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;
import com.talrolia.ezgc.model.FlowViewInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.InterestInfo;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.SmmPerson;
import com.talrolia.ezgc.model.SummaryInfoIQ;
import com.talrolia.ezgc.model.TaskModel;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.model.UserInfo;
import com.talrolia.ezgc.model.VCardBean;
import com.talrolia.ezgc.net.EServerNetwork;
import com.talrolia.ezgc.net.Network;
import com.talrolia.ezgc.ui.MainActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.fmcg.manager.VicdReviewManager;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 引擎，持有各业务管理器及缓存数据
 */
public class TalkEngine {

    private static final String TAG = TalkEngine.class.getSimpleName();

    private String mSynDepDate;

    private String mSynEmpDate;

    private String mSynClients;

    private String mSynClientsCompany;

    private List<ClientInfo> mClients;

    private Map<Long, ClientInfo> mClientMap;

    private Map<String, ClientInfo> mSmsClientMap; //按手机号查找客户

    private List<ClientCompany> mClientCompanyList;

    private List<ClientCompany> mMineClientCompanyList;

    private LinkedList<Conversation> mConversationList; //recent contact

    private Map<Long, List<EmployeesInfo>> mMembers;

    private List<DialInfo> mDialData;

    private List<DialInfo> mDialClients;

    private List<DialInfo> mDialStaffs;

    private boolean isFromCard = false;
    private boolean isFromCardForSignIn = false;
    private boolean isFromSaleAdd = false;
    private boolean isJoinGroup = false;
    private boolean isDownGroup = false;
    private List<InterestInfo> mInterestInfoList;
    private List<DialInfo> mDialContacts;

    private List<SummaryInfoIQ.MessageCount> mHisMessageCount;
    private boolean isReciveDelayMsg = false;

    private boolean isDialIn = false;
    private int crruntChatType;
    private String crruntChater;
    private byte crruntChatMode;

    private byte loginErrorCode;

    private Company mCompany;
    private int mCompanyCount;

    private DBUtils mDB;

    private static TalkEngine mEngine = null;

    protected Context mContext;

    private Network mNetwork;

    private Map<String, EmployeesInfo> mEmployees;

    private Map<Long, EmployeesInfo> mUserIdKeyEmployeesMap;

    private Map<String, EmployeesInfo> mVasIdEmployeesMap;

    private Map<Long, DepartmentInfo> mDepartmentsMap; //key:id

    private List<EmployeesInfo> mOnLineList; //在线联系人

    private LinkedList<EmployeesInfo> mNearList;

    private List<DepartmentInfo> mDepartments;

    private List<DepartmentInfo> mDeepGroup;

    public static boolean isPacketServiceCreated = false;
    public static boolean isSilkTalkServiceCreated = false;

    private List<DepartmentInfo> mParent;

    private List<List<EmployeesInfo>> mChild;

    private HashMap<Long, List<EmployeesInfo>> currentUserFatherDepsAndEmpsMap;

    public static final int DEPART = 1;

    public static final int EMPLOYEES = 2;

    public static final int CLIENTS = 3;

    public static final int CLIENTSCOMPANY = 4;

    private int[] mOnLineCountBydep;

    private int[] mAllCountBydep;

    private List<ClientInfo> mAuditClient; //待审核的客户

    private List<String> mParentByCompany;

    private List<List<ClientInfo>> mChildByCompany;

    private BMapManager mBMapManager = null;

    private MainActivity m;

    private TaskModel currTaskModel;

    private ClientInfo mClientInfo;

    private ClientCompany mClientCompany;

    private XMPPManager mXMPPManager;

    private GroupChatManager mGroupMananger;

    private User mUser;

    private UserInfo mUserInfo;

    private VCardBean mVCardBean;

    private List<CallLogInfo> mCallLogInfos;

    private int mCount;

    private int mTotalCount;

    private int totalCount;

    private int mNoticeNum;

    private EServerNetwork mEServerNetwork;

    public static int SERVICE_START_MAX_WAIT_TIME = 5000;//服务最大启动时间

    private String eServerTime;

    private String cusId;

    private boolean isFeedback;

    private LoginManager mLoginManager;

    private EmployeesManager mEmployeesManager;

    private ClientManager mClientManager;

    private SaleManager mSaleManager;
    private SignInManager mSignInManager;

    private OAManager mOAManager;

    private MEGManager mMEGManager;

    private TaskManager mTaskManager;

    private VicdReviewManager mVicdReviewManager;

    private PhonebookManager mPhonebookManager;

    private RecentManager mRecentManager;

    private RecordManager mRecordManager;

    private PreferencesUtil mPref;
    private EnterpriseQueryInfo mEnterpriseQueryInfo;
    private List<SmmPerson> mSmsApplyPersonList;

    private List<PendingBiz> mLeavesFlows;
    private List<FlowViewInfo> mFinance;
    private List<FlowViewInfo> mWorkFlowList;
    private long mResultId;
    private PendingBiz mPendingBiz;
    private List<PendingBiz> mPendingBizList;
    private EmployeesInfo mCurEmployeesInfo;

    private String mCause;

    private NotificationManager mNM;

    private MediaPlayer mMessageMP;

    public boolean isFeedback() {
        return isFeedback;
    }

    public void setFeedback(boolean isFeedback) {
        this.isFeedback = isFeedback;
    }

    public int getmNoticeNum() {
        return mNoticeNum;
    }

    public void setmNoticeNum(int mNoticeNum) {
        this.mNoticeNum = mNoticeNum;
    }

    public boolean isReciveDelayMsg() {
        return isReciveDelayMsg;
    }

    public void setReciveDelayMsg(boolean isReciveDelayMsg) {
        this.isReciveDelayMsg = isReciveDelayMsg;
    }

    public boolean isDialIn() {
        return isDialIn;
    }

    public void setDialIn(boolean isDialIn) {
        this.isDialIn = isDialIn;
    }

    /**
     * Only this flag's accessors are synchronized. The other flags are read and written without a
     * lock.
     */
    public synchronized boolean isJoinGroup() {
        return isJoinGroup;
    }

    public synchronized void setJoinGroup(boolean isJoinGroup) {
        this.isJoinGroup = isJoinGroup;
    }

    public boolean isDownGroup() {
        return isDownGroup;
    }

    public void setDownGroup(boolean isDownGroup) {
        this.isDownGroup = isDownGroup;
    }

    public List<SummaryInfoIQ.MessageCount> getHisMessageCount() {
        return mHisMessageCount;
    }

    public void setHisMessageCount(List<SummaryInfoIQ.MessageCount> mHisMessageCount) {
        this.mHisMessageCount = mHisMessageCount;
    }

    /**
     * Lazy singleton: only the first caller's Context is kept, and later calls return that engine
     * whatever Context they pass.
     */
    public static synchronized TalkEngine getInstance(Context context) {
        if (mEngine == null) {
            mEngine = new TalkEngine(context);
        }
        return mEngine;
    }

    /**
     * Returns null until getInstance(Context) has run, and again after clearInstance.
     */
    public static synchronized TalkEngine getInstance() {
        return mEngine;
    }

    /**
     * The context argument is ignored. This only drops the static reference; cached data is not
     * cleared, and the next getInstance(Context) builds a new engine with fresh managers.
     */
    public static synchronized void clearInstance(Context context) {

        mEngine = null;
    }

    /**
     * The managers get this engine through setEngine/setmEngine while the collections assigned
     * further down are still null.
     */
    private TalkEngine(Context context) {
        mContext = context;
        mLoginManager = new LoginManager(context);
        mXMPPManager = XMPPManager.getInstance();

        mGroupMananger = GroupChatManager.getInstance(mContext);
        mGroupMananger.setTalkEngine(this);

        mEmployeesManager = new EmployeesManager(context);

        mClientManager = new ClientManager(context);

        mSaleManager = new SaleManager(context);
        mSaleManager.setEngine(this);

        mSignInManager = new SignInManager(context);
        mOAManager = new OAManager(context);
        mOAManager.setEngine(this);

        mMEGManager = new MEGManager(context);

        mTaskManager = new TaskManager(context);
        mTaskManager.setEngine(this);
        mMEGManager.setmEngine(this);

        mVicdReviewManager = new VicdReviewManager(context);
        mVicdReviewManager.setmEngine(this);
        mPhonebookManager = new PhonebookManager(context);
        mRecentManager = new RecentManager(context);
        mRecentManager.setmEngine(this);
        mRecordManager = new RecordManager(context);
        mRecordManager.setmEngine(this);

        mDB = new DBUtils(mContext);

        mPref = PreferencesUtil.getInstance(mContext);

        mEmployees = new HashMap<String, EmployeesInfo>();
        mUserIdKeyEmployeesMap = new HashMap<Long, EmployeesInfo>();
        mVasIdEmployeesMap = new HashMap<String, EmployeesInfo>();
        mMembers = new HashMap<Long, List<EmployeesInfo>>();
        mOnLineList = new ArrayList<EmployeesInfo>();
        mNearList = new LinkedList<EmployeesInfo>();
        mConversationList = new LinkedList<Conversation>();
        mDepartmentsMap = new HashMap<Long, DepartmentInfo>();

        mParent = new ArrayList<DepartmentInfo>();
        mChild = new ArrayList<List<EmployeesInfo>>();

        mClients = new ArrayList<ClientInfo>();
        mClientMap = new HashMap<Long, ClientInfo>();
        mSmsClientMap = new HashMap<String, ClientInfo>();
        mParentByCompany = new ArrayList<String>();
        mChildByCompany = new ArrayList<List<ClientInfo>>();

        mAuditClient = new ArrayList<ClientInfo>();

        mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // MediaPlayer.create returns null when the player cannot be created, so mMessageMP may be
        // null.
        mMessageMP = MediaPlayer.create(mContext, R.raw.message);

        // The play-sound setting defaults to true when it has never been saved.
        SharedPreferences mPreferences = mContext.getSharedPreferences("silktalk_file_data", Context.MODE_PRIVATE);
        Constants.sPlaySound = mPreferences.getBoolean(Constants.SHARED_PREFERENCES_SETTING_PLAY_SOUND, true);

        mClientCompanyList = new ArrayList<ClientCompany>();
        mMineClientCompanyList = new ArrayList<ClientCompany>();

    }

    /**
     * Looks up the service again if the field is null.
     */
    public NotificationManager getNM() {
        if (mNM == null) {
            mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNM;
    }

    /**
     * STATE is reset to -1 first so an error code from an earlier attempt does not survive a
     * success. On failure STATE becomes 1001 for OutOfMemoryError, 2003 for XMPPException and 1000
     * for anything else, and the method returns false.
     */
    public boolean connectionXMPP() {
        boolean result = false;
        try {

            Log.d("online_state_code = ", Constants.onLine_states_code + "");
            Constants.STATE = -1;
            // Drops the held reference and fetches the manager singleton again, because clearData
            // nulls this field.
            mXMPPManager = null;
            mXMPPManager = XMPPManager.getInstance();

            mXMPPManager.getConnection();
            Log.d("online_state_code = ", Constants.onLine_states_code + "");
            result = true;

        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
            e.printStackTrace();
        } catch (XMPPException e) {
            Constants.STATE = 2003;
            e.printStackTrace();
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * When onLine_states_code is 3, login and presence are skipped but success is still reported.
     * Any exception gives false, and STATE is left untouched.
     */
    public boolean loginXMPP() {
        boolean isLoginSuccess = false;
        try {
            Log.v("tag", "<<<<loginXMPP:" + Constants.onLine_states_code);
            if (Constants.onLine_states_code != 3) {
                mXMPPManager.login(Constants.COMPANY_NUMBER, Constants.USER_NAME_VALUE, Constants.PASSWORD_VALUE);
                // Presence is sent only after login succeeds. See setPresence for how the status
                // code picks the mode.
                setPresence();
                isLoginSuccess = true;
            } else {
                isLoginSuccess = true;
            }
        } catch (XMPPException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLoginSuccess;
    }

    /**
     * Cached groups are cleared before the user check, so a null user still empties the group
     * manager. The result depends only on whether a user exists: a failed list request is logged
     * and true is still returned.
     */
    public boolean downloadAllGroups() {

        boolean isDownSuccess;
        Log.v("tag", "开始下载群...");

        getGroupChatManager().clear();
        User user = getUser();
        if (user != null) {

            List<Group> currGroupList = new ArrayList<Group>();
            List<Group> mSysGroupList = mGroupMananger.createSysGroupList();

            if (mSysGroupList != null && mSysGroupList.size() > 0) {
                currGroupList.addAll(mSysGroupList);
            }
            // The system groups are set before the full list is requested. The list is empty
            // rather than null when createSysGroupList returns null or nothing.
            getGroupChatManager().setmSystemList(currGroupList);
            try {
                getGroupChatManager().sendNoticeGetAllGroupListMsg("list", "grouptalk.im.example", Constants.markId +
                        "@" + "im.example");
            } catch (XMPPException e) {
                e.printStackTrace();
            }
            isDownSuccess = true;
        } else {
            isDownSuccess = false;
        }
        return isDownSuccess;
    }

    public ClientInfo getClientByPhoneNum(String mobile) {
        return mSmsClientMap.get(mobile);
    }

    public ClientInfo getClientById(long id) {
        return mClientMap.get(id);
    }

    /**
     * Codes 0, 1 and 2 send available presence with mode chat, dnd and away. Any other code,
     * including 3, disconnects instead. Does nothing when mXMPPManager is null, for example after
     * clearData.
     */
    public void setPresence() {
        if (mXMPPManager != null) {
            try {
                switch (Constants.onLine_states_code) {
                    case 0:
                        mXMPPManager.sendPacket(Presence.Type.available, Presence.Mode.chat);
                        break;
                    case 1:
                        mXMPPManager.sendPacket(Presence.Type.available, Presence.Mode.dnd);
                        break;
                    case 2:
                        mXMPPManager.sendPacket(Presence.Type.available, Presence.Mode.away);
                        break;

                    default:
                        XMPPManager.disconnect();
                        Log.e("tag", "XMPPManager.isConnected()2:=========" + XMPPManager.isConnected());
                        break;
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAllGroupMembersOutline() {
        List<Group> currGroupList = getGroupChatManager().getGroupList();
        if (currGroupList != null && !currGroupList.isEmpty()) {
            for (Group group : currGroupList) {
                group.setAllMembersOutline();
            }
        }
    }

    /**
     * mUser is overwritten even on failure, so a failed login leaves getUser() null. Returns true
     * only when loginNew returns a user without throwing.
     */
    public boolean login(String account, String em, String vas_pwd) {
        boolean isLoginSuccess = true;

        try {
            mUser = mLoginManager.loginNew(account, em, vas_pwd);
            if (mUser != null) {
                Constants.userId = mUser.getVasUserId();
                Constants.COMPANY_ID = mUser.getCompanyId();
                Constants.ext = em;
                Constants.markId = em + "." + account;
                Constants.GroupId = account;
                mUser.setUserJid(Constants.markId + "@" + "im.example" + "/" + "ezgcontactandroid");
                // The per-user preference file has to be opened before FeeType is written, so the
                // value is stored under this user's markId.
                mPref.openXML(Constants.markId, "config");
                mPref.putString("FeeType", Constants.FeeType);
            } else {
                setLoginErrorCode(mLoginManager.getLoginCode());
                isLoginSuccess = false;
            }
        } catch (OutOfMemoryError e) {
            isLoginSuccess = false;
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            isLoginSuccess = false;
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            isLoginSuccess = false;
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            isLoginSuccess = false;
            Constants.STATE = 2002;
        } catch (Exception e) {
            isLoginSuccess = false;
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return isLoginSuccess;
    }

    public void sendSMSMessage(boolean isToCustomer, String mobile, String content) throws Exception {
        try {
            String from = StringUtils.parseBareAddress(getUser().getUserJid());
            mXMPPManager.sendSMS(isToCustomer, from, mobile, content);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns an empty string when the check fails, with STATE set by the same mapping as login.
     */
    public String getVerisonUrl() {
        String url = "";
        try {
            url = mOAManager.isUpdateVersion();
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return url;
    }

    public String getNeedUpdateCode() {
        return mOAManager.getNeedUpdate();
    }

    /**
     * Needs mUser. If it is null, the NullPointerException falls into the generic catch, STATE
     * becomes 1000 and false is returned.
     */
    public boolean loginRecord() {
        boolean mBoln = false;
        try {
            mBoln = mLoginManager.loginRecord(mUser.getVasUserId(), mUser.getVasCompanyId());
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return mBoln;
    }

    public boolean saveToken(String token) {
        boolean mBoln = false;
        try {
            mBoln = mLoginManager.saveToken(token);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return mBoln;
    }

    /**
     * Any failure, including a null mUser, returns false without touching STATE.
     */
    public boolean getjifen(String cNo , String eNo) {
        boolean isRun = false;
        try {
            Log.i(TAG,"cNo:"+cNo + "  eNo: "+ eNo);
          isRun=  mLoginManager.getPointsRankFromEservice(cNo,eNo, mUser.getVasUserId(), mUser.getVasCompanyId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRun;
    }

    /**
     * Walks up from the current user's department, nearest first, and stops at an id of 0 or less,
     * at OA_COMPANY_ID, or at an id missing from mDepartmentsMap. For example, dept 12 with parent
     * 5, whose parent is the company id, gives [12, 5]. The walk assumes the parent chain ends and
     * keeps no visited set. getUser() must be non-null.
     */
    public List<Long> getCurrentUserParentDep() {
        List<Long> levelList = new ArrayList<Long>();
        EmployeesInfo currentUserEmp = mEmployees.get(getUser().getUserMarkId());
        if (currentUserEmp != null) {
            long currUserDepId = currentUserEmp.getParentId();
            while (currUserDepId > 0 &&
                    currUserDepId != Constants.OA_COMPANY_ID) {
                levelList.add(currUserDepId);
                DepartmentInfo currDep = mDepartmentsMap.get(currUserDepId);
                if (currDep != null) {
                    currUserDepId = currDep.getParentId();
                } else {
                    break;
                }
            }
        }
        return levelList;
    }

    /**
     * Unknown or null ids give an empty string, never null.
     */
    public String getDeptNameById(Long id) {
        DepartmentInfo info = mDepartmentsMap.get(id);
        return info != null ? info.getName() : "";
    }

    public Group getGroupByGroupId(long id) {
        return (Group) mGroupMananger.getIdGroupMap().get(id);
    }

    public GroupChatManager getGroupChatManager() {
        return mGroupMananger;
    }

    /**
     * Per-department online counts are zeroed in place, so the array and its length are kept. A
     * failure while leaving rooms is logged and does not stop the reset. Every member and cached
     * employee is then set to type 1, and group members are marked offline last.
     */
    public void offline() {
        if (mOnLineList != null) {
            mOnLineList.clear();
        }
        if (CommonUtil.isNotEmpty(mOnLineCountBydep)) {
            for (int i = 0; i < mOnLineCountBydep.length; i++) {
                mOnLineCountBydep[i] = 0;
            }
        }
        try {
            mGroupMananger.leaveAllRooms();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (CommonUtil.isNotEmpty(mMembers)) {
            Set<Long> key = mMembers.keySet();
            for (Iterator it = key.iterator(); it.hasNext(); ) {
                long s = (Long) it.next();
                // The same EmployeesInfo object may sit in several member lists and in mEmployees,
                // and setting type 1 more than once is harmless.
                for (int i = 0; i < mMembers.get(s).size(); i++) {
                    mMembers.get(s).get(i).setType(1);
                }
            }
        }
        if (CommonUtil.isNotEmpty(mEmployees)) {
            Set<Map.Entry<String, EmployeesInfo>> set = mEmployees.entrySet();
            for (Iterator it = set.iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                ((EmployeesInfo) entry.getValue()).setType(1);
            }

        }
        setAllGroupMembersOutline();
    }

    /**
     * The same category resets are also done in clearData. Keep the two in step if the defaults
     * change.
     */
    public void changeCountByInitData() {
        Constants.mLayout_flag = 0;
        for (int i = 0; i < Constants.catages_flag.length; i++) {
            Constants.catages_flag[i] = false;
        }
        for (int j = 0; j < Constants.catages_type.length; j++) {
            Constants.catages_type[j] = 1;
        }
    }

    /**
     * The collections are emptied but kept as the same objects, so any references held elsewhere
     * see them empty. The id-keyed employee maps, mDepartmentsMap and mAuditClient are left as
     * they are.
     */
    public void clearData() {
        // With mUser null, methods that call getUser() or mUser need a new login first.
        mUser = null;
        if (mClients != null) {
            mClients.clear();
        }
        if (mClientCompanyList != null) {
            mClientCompanyList.clear();
        }
        if (mMineClientCompanyList != null) {
            mMineClientCompanyList.clear();
        }
        if (mClientMap != null) {
            mClientMap.clear();
        }
        if (mSmsClientMap != null) {
            mSmsClientMap.clear();
        }
        if (mDepartments != null) {
            mDepartments.clear();
        }
        if (mEmployees != null) {
            mEmployees.clear();
        }
        if (mParent != null) {
            mParent.clear();
        }
        if (mChild != null) {
            mChild.clear();
        }
        if (mOnLineList != null) {
            mOnLineList.clear();
        }
        if (mNearList != null) {
            mNearList.clear();
        }
        if (mMembers != null) {
            mMembers.clear();
        }
        if (mConversationList != null) {
            mConversationList.clear();
        }
        if (mClientMap != null) {
            mClientMap.clear();
        }
        if (mSmsClientMap != null) {
            mSmsClientMap.clear();
        }
        if (mParentByCompany != null) {
            mParentByCompany.clear();
        }
        if (mChildByCompany != null) {
            mChildByCompany.clear();
        }
        mGroupMananger.clear();
        for (int i = 0; i < Constants.catages_flag.length; i++) {
            Constants.catages_flag[i] = false;
        }
        for (int j = 0; j < Constants.catages_type.length; j++) {
            Constants.catages_type[j] = 1;
        }

        // connectionXMPP fetches the manager again. Until then setPresence does nothing and
        // loginXMPP returns false.
        mXMPPManager = null;
        Constants.STATE = -1;
        Constants.isChatListener = false;
        Constants.FeeType = "";
    }

    /**
     * Returns null on any failure, with STATE set by the same exception mapping as login.
     */
    public User getEmployeeInfo(String type, String value) {
        User user = null;
        try {
            user = mLoginManager.getUserInfo(type, value);
        } catch (OutOfMemoryError e) {
            Constants.STATE = 1001;
        } catch (ConnectTimeoutException e) {
            Constants.STATE = 2002;
        } catch (ConnectException e) {
            Constants.STATE = 2003;
        } catch (SocketTimeoutException e) {
            Constants.STATE = 2002;
        } catch (Exception e) {
            Constants.STATE = 1000;
            e.printStackTrace();
        }
        return user;
    }
}
