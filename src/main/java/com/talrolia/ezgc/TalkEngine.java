/*
 * Holds one shared engine, built by getInstance(Context), that creates the login, employee,
 * client, sale, sign-in, OA, meeting, task, phonebook, recent and record managers and wraps their
 * server calls. Each wrapper catches what the call throws and hands the screen a plain result.
 * Beside these wrappers it keeps in-memory caches of departments, employees (indexed by markId,
 * user id and vas id), clients, client companies, recent conversations, near contacts and dial-pad
 * entries. loadDatabase fills these caches from the local database, and synDepData, synEmployees,
 * synClients and synClientCompany then merge server deltas into them, write each delta to the
 * database on a background thread and store the server's sync time in preferences. login must run
 * first, because it sets mUser and the ids in Constants that the syncs, preference files and group
 * download read. The builders setDepWithEmp, setTreeData and the setTreeClientBy methods read the
 * filled caches, so they belong after a load or sync.
 */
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
import com.talrolia.ezgc.model.GroupMember;
import com.talrolia.ezgc.utils.ClientBySpellSort;
import com.talrolia.ezgc.utils.CompanySort;
import com.talrolia.ezgc.utils.StringUtil;
import java.util.Collections;
import com.talrolia.ezgc.model.LinkmanType;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.EmployeeSort;
import java.util.Date;
import android.content.Intent;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.service.PacketService;
import com.talrolia.ezgc.service.SilkTalkService;
import com.talrolia.ezgc.utils.ConversationSort;
import com.talrolia.ezgc.utils.DepSort;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.NearSort;
import com.talrolia.ezgc.utils.OnLineSort;
import com.talrolia.ezgc.model.AddressInfo;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.CallRecords;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.utils.SettingUtil;
import java.util.Vector;
import com.talrolia.ezgc.model.AuditOpi;
import com.talrolia.ezgc.model.DocInfo;
import com.talrolia.ezgc.model.Notice;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.model.WorkReportReview;
import com.talrolia.ezgc.model.WorkReportStatus;
import com.talrolia.ezgc.utils.ClientCompanySpellSort;
import com.talrolia.ezgc.utils.ContactSort;
import com.talrolia.ezgc.model.FMTypeInfo;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.model.PhoneInfo;
import com.talrolia.ezgc.model.SignInCommentInfo;
import com.talrolia.ezgc.model.StepApply;
import com.talrolia.ezgc.utils.CallLogSort;
import com.talrolia.ezgc.utils.CallLogUtil;
import com.talrolia.ezgc.model.ApplyAfterInfo;
import com.talrolia.ezgc.model.AttendanceInfo;
import com.talrolia.ezgc.model.ClientQueryInfo;
import com.talrolia.ezgc.model.FeedbackInfo;
import com.talrolia.ezgc.model.LoginInfo;
import com.talrolia.ezgc.model.MessageInfoIQ;
import com.talrolia.ezgc.model.NoticeTypeInfo;
import com.talrolia.ezgc.model.RecentInfoIQ;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.VideoConferenceInfo;
import com.talrolia.fmcg.model.XunDianHistory;

/**
 * 引擎，持有各业务管理器及缓存数据
 * <p/>
 * Keeps in-memory copies of departments, employees, clients and client companies, merged from
 * incremental sync results. Each network wrapper turns a thrown error into a code in
 * Constants.STATE and returns a default value instead.
 * 聊天引擎类，对所有的数据操作进行代理，比如到SQLite，存储在运行内存，XMPP的调用等
 * 用于统一对数据的操作，交互
 * 客户端管理类
 * 通信引擎类，与服务器交互，处理逻辑，返回结果
 * 出错时写入 Constants.STATE 的错误码：1000 其他异常，1001 内存不足，
 * 2002 连接或读取超时，2003 连接失败。
 */
public class TalkEngine {

    private static final String TAG = TalkEngine.class.getSimpleName();

    /**
     * Sync time text the server returned with the last department delta; synDepData hands it to
     * saveDate right after merging, and the next request sends the stored value back as its start
     * point.
     */
    private String mSynDepDate;

    /**
     * Sync time text from the last employee delta, saved by synEmployees through saveDate under
     * the employee key.
     */
    private String mSynEmpDate;

    /**
     * Sync time text from the last client delta, saved under the client key in the per-user config
     * file.
     */
    private String mSynClients;

    /**
     * Sync time text from the last client-company delta; synClientCompany saves it even when the
     * company list in the reply is null.
     */
    private String mSynClientsCompany;

    /**
     * Client list that mClientMap (by id) and mSmsClientMap (by main number) are rebuilt from in
     * saveClients2RAM, so all three must be changed together, as addLinkman and clearData do.
     */
    private List<ClientInfo> mClients;

    private Map<Long, ClientInfo> mClientMap;

    /**
     * When two clients share a main number, the one put last while rebuilding the map is the one
     * found.
     */
    private Map<String, ClientInfo> mSmsClientMap; //按手机号查找客户

    /**
     * All client companies merged from synClientCompany; getMineClientCompany filters it by owner
     * vas id, and getClientCompany sorts it in place.
     */
    private List<ClientCompany> mClientCompanyList;

    private List<ClientCompany> mMineClientCompanyList;

    /**
     * Recent chats; addConversation2List puts new ones at the front, saveConversation writes them
     * with their positions to the per-user conversation file, and loadAllConversation reads them
     * back.
     */
    private LinkedList<Conversation> mConversationList; //recent contact

    /**
     * Department id mapped to the sorted employees whose parentId is that department, built by
     * setDepWithEmp; offline and setEmployeeOnLine write presence into the employee objects held
     * here.
     */
    private Map<Long, List<EmployeesInfo>> mMembers;

    /**
     * Combined dial-pad entries from phone contacts, clients and employees, rebuilt and sorted by
     * dataMerging.
     */
    private List<DialInfo> mDialData;

    /**
     * Client subset of the dial entries, used by getCallerInClient and
     * getFromTypeForIncomingAndMiss to match call numbers.
     */
    private List<DialInfo> mDialClients;

    /**
     * Employee subset of the dial entries, matched by extension number when classifying calls.
     */
    private List<DialInfo> mDialStaffs;

    /**
     * Screen flags kept here so one screen can tell the next where it came from; no method in this
     * class branches on them.
     */
    private boolean isFromCard = false;
    private boolean isFromCardForSignIn = false;
    private boolean isFromSaleAdd = false;
    private boolean isJoinGroup = false;
    private boolean isDownGroup = false;
    private List<InterestInfo> mInterestInfoList;
    private List<DialInfo> mDialContacts;

    /**
     * Per-chat message counts stored for other screens; this class only keeps and returns the
     * list.
     */
    private List<SummaryInfoIQ.MessageCount> mHisMessageCount;
    private boolean isReciveDelayMsg = false;

    private boolean isDialIn = false;
    /**
     * Type, id and mode of the chat on screen, stored here for other components through the
     * accessors below.
     */
    private int crruntChatType;
    private String crruntChater;
    private byte crruntChatMode;

    /**
     * Filled from LoginManager.getLoginCode when login gets no user back, so the screen can tell
     * why login failed.
     */
    private byte loginErrorCode;

    private Company mCompany;
    /**
     * Total number of companies the server reported with the last getCompany page.
     */
    private int mCompanyCount;

    private DBUtils mDB;

    /**
     * The one shared engine; getInstance creates it lazily and clearInstance sets it back to null.
     */
    private static TalkEngine mEngine = null;

    /**
     * Context given to the first getInstance(Context) call; setContext can replace it later.
     */
    protected Context mContext;

    private Network mNetwork;

    /**
     * Employees by markId; loadDatabase and getEmployeeByExtNo build keys as extension number, a
     * dot, then company number. Chats, presence, trees and dial entries all read from this map.
     */
    private Map<String, EmployeesInfo> mEmployees;

    /**
     * Index over the same employees by user id; saveUserIdEmps and loadDatabase rebuild it
     * whenever mEmployees changes.
     */
    private Map<Long, EmployeesInfo> mUserIdKeyEmployeesMap;

    /**
     * Index by vas id as text, rebuilt with the user-id index; getEmployeeByVasId converts its
     * long argument to a string for the lookup.
     */
    private Map<String, EmployeesInfo> mVasIdEmployeesMap;

    /**
     * Rebuilt from mDepartments after every department merge and in loadDatabase; the parent walks
     * in getCurrentUserParentDep and isUserBelongsDepartment use it.
     */
    private Map<Long, DepartmentInfo> mDepartmentsMap; //key:id

    /**
     * managerOnlineList adds or removes entries by presence type, offline clears it, and it is
     * re-sorted with OnLineSort after every change.
     */
    private List<EmployeesInfo> mOnLineList; //在线联系人

    /**
     * Recently contacted employees, newest first; managerNearList keeps at most 20, and
     * saveNearList and loadNearList persist their positions per user.
     */
    private LinkedList<EmployeesInfo> mNearList;

    /**
     * Null until loadDatabase runs; getDepartments creates an empty list on demand, and
     * saveDeps2RAM skips its merge while this is null.
     */
    private List<DepartmentInfo> mDepartments;

    /**
     * Company entry plus the departments directly under it, rebuilt by each setTreeData call.
     */
    private List<DepartmentInfo> mDeepGroup;

    /**
     * Static flags for the two background services; this class declares them but does not set or
     * read them.
     */
    public static boolean isPacketServiceCreated = false;
    public static boolean isSilkTalkServiceCreated = false;

    /**
     * Departments shown in the contact tree; setTreeData fills it in step with mChild so index i
     * of both lists belongs together.
     */
    private List<DepartmentInfo> mParent;

    /**
     * Member lists matching mParent by index, each sorted with EmployeeSort.
     */
    private List<List<EmployeesInfo>> mChild;

    /**
     * For each ancestor department of the current user, every employee under it at any depth;
     * filled by setCurrentUserAndDepartments.
     */
    private HashMap<Long, List<EmployeesInfo>> currentUserFatherDepsAndEmpsMap;

    /**
     * Sync kind codes passed to saveDate and getSynDate to choose which preference key and file
     * hold the sync time.
     */
    public static final int DEPART = 1;

    public static final int EMPLOYEES = 2;

    public static final int CLIENTS = 3;

    public static final int CLIENTSCOMPANY = 4;

    /**
     * Online employees per mParent index, including all descendant departments; offline zeroes it
     * and setTreeData recreates it.
     */
    private int[] mOnLineCountBydep;

    /**
     * Total employees per mParent index including descendants; null until setTreeData sees at
     * least one department.
     */
    private int[] mAllCountBydep;

    /**
     * Refilled by setTreeClientByAudit with every pending and rejected client.
     */
    private List<ClientInfo> mAuditClient; //待审核的客户

    /**
     * Group titles for the client tree; each setTreeClientBy method clears and refills this
     * together with mChildByCompany.
     */
    private List<String> mParentByCompany;

    /**
     * Client lists matching mParentByCompany by index.
     */
    private List<List<ClientInfo>> mChildByCompany;

    /**
     * Map manager kept for the screens; freeBaiDuApiManager destroys it and clears the reference.
     */
    private BMapManager mBMapManager = null;

    private MainActivity mMainActivity;

    /**
     * Task type that getPendingBizList pages through; set it with setCurrTaskModel first.
     */
    private TaskModel currTaskModel;

    /**
     * Client record passed between screens through the accessors.
     */
    private ClientInfo mClientInfo;

    /**
     * Client company passed between screens; getClientCompanyData creates an empty one when none
     * was set.
     */
    private ClientCompany mClientCompany;

    /**
     * XMPP manager singleton; connectionXMPP refetches it and clearData sets this field to null.
     */
    private XMPPManager mXMPPManager;

    /**
     * Group chat manager singleton; the constructor registers the engine with it so it can call
     * back.
     */
    private GroupChatManager mGroupMananger;

    /**
     * Logged-in user from login or setUser; clearData sets it to null. Many wrappers call
     * getUser().getX() directly, so they have to run after login.
     */
    private User mUser;

    private UserInfo mUserInfo;

    private VCardBean mVCardBean;

    /**
     * Merged call log, built on the first getCallLogInfos call and replaced by
     * refreshCallLogInfos.
     */
    private List<CallLogInfo> mCallLogInfos;

    /**
     * Record count from the last sign-in history query.
     */
    private int mCount;

    /**
     * Total from the last pending task page, returned by getTaskTotalCount.
     */
    private int mTotalCount;

    /**
     * Total from the last paged OA, visit relation, call record or patrol history query; several
     * queries share it, so read it right after the call it belongs to.
     */
    private int totalCount;

    private int mNoticeNum;

    /**
     * Created lazily by getEServerNetwork.
     */
    private EServerNetwork mEServerNetwork;

    public static int SERVICE_START_MAX_WAIT_TIME = 5000;//服务最大启动时间

    /**
     * Server time copied from the sign-in manager by getAttendancePlace.
     */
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

    /**
     * Preferences helper shared by every read and write here; openXML switches the file it works
     * on, so each use first opens the file it needs.
     */
    private PreferencesUtil mPref;
    private EnterpriseQueryInfo mEnterpriseQueryInfo;
    private List<SmmPerson> mSmsApplyPersonList;

    /**
     * Leave-type workflow list; getWorkFlows replaces it with each result.
     */
    private List<PendingBiz> mLeavesFlows;
    /**
     * Finance flow list returned by getFinanceList; no method in this class fills it.
     */
    private List<FlowViewInfo> mFinance;
    /**
     * Workflows the user started; getStartWorkFlowList appends each page here.
     */
    private List<FlowViewInfo> mWorkFlowList;
    /**
     * Id of the record created by the last doSignIn, read by getResultId.
     */
    private long mResultId;
    /**
     * Pending item from the last getPendingBiz call or setPendingBiz.
     */
    private PendingBiz mPendingBiz;
    private List<PendingBiz> mPendingBizList;
    private EmployeesInfo mCurEmployeesInfo;

    /**
     * Server message from the last call that reports one, copied from the manager that handled it
     * and read by getCause.
     */
    private String mCause;

    private NotificationManager mNM;

    /**
     * Message sound created once in the constructor, played by playerMessage and released by
     * clearInstance.
     */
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
     * Synchronized so a value set on one thread is visible to another thread reading it.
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
     * Builds the engine on the first call with this context; later calls ignore the argument and
     * return the same instance. Synchronized so two threads cannot both build one.
     */
    public static synchronized TalkEngine getInstance(Context context) {
        if (mEngine == null) {
            mEngine = new TalkEngine(context);
        }
        return mEngine;
    }

    /**
     * Returns null before the first getInstance(Context) and after clearInstance, so callers must
     * handle that.
     */
    public static synchronized TalkEngine getInstance() {
        return mEngine;
    }

    /**
     * The context argument is ignored. This drops the static reference and releases the message
     * player; cached data is not cleared, and the next getInstance(Context) builds a new engine
     * with fresh managers.
     */
    public static synchronized void clearInstance(Context context) {
        // The player is released because the next engine creates its own.
        if (mEngine != null && mEngine.mMessageMP != null) {
            mEngine.mMessageMP.release();
        }

        mEngine = null;
    }

    /**
     * Creates every manager once, hands the engine to those that call back into it and makes the
     * empty caches. Departments, dial lists and the call log stay null until their loaders run.
     */
    private TalkEngine(Context context) {
        mContext = context;
        mLoginManager = new LoginManager(context);
        mXMPPManager = XMPPManager.getInstance();

        // The group manager is a shared singleton, so registering here points its callbacks at
        // whichever engine was built last.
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

        // Shared preferences helper; later calls switch its file with openXML.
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

        // Prepared once here and reused for every message sound.
        mMessageMP = MediaPlayer.create(mContext, R.raw.message);

        // Copies the sound setting into Constants.sPlaySound, treating a missing key as on.
        SharedPreferences mPreferences = mContext.getSharedPreferences("silktalk_file_data", Context.MODE_PRIVATE);
        Constants.sPlaySound = mPreferences.getBoolean(Constants.SHARED_PREFERENCES_SETTING_PLAY_SOUND, true);

        mClientCompanyList = new ArrayList<ClientCompany>();
        mMineClientCompanyList = new ArrayList<ClientCompany>();

    }

    /**
     * Fetches the service again if the cached reference is null.
     */
    public NotificationManager getNM() {
        if (mNM == null) {
            mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNM;
    }

    /**
     * Resets Constants.STATE to -1, fetches the XMPP manager singleton again and opens its
     * connection. Returns true only if getConnection returns without throwing; an XMPPException
     * sets 2003, running out of memory sets 1001 and anything else sets 1000.
     */
    public boolean connectionXMPP() {
        boolean result = false;
        try {

            Log.d("online_state_code = ", Constants.onLine_states_code + "");
            Constants.STATE = -1;
            // The field is cleared first, so if getInstance throws it stays null rather than
            // pointing at the previous manager.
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
     * Logs in with the company number, user name and password from Constants, then sends presence
     * with setPresence. When onLine_states_code is 3 it skips the login and still reports success.
     * Failures are printed and return false without changing Constants.STATE.
     */
    public boolean loginXMPP() {
        boolean isLoginSuccess = false;
        try {
            Log.v("tag", "<<<<loginXMPP:" + Constants.onLine_states_code);
            // For code 3 setPresence would disconnect, so login and presence are skipped together.
            if (Constants.onLine_states_code != 3) {
                mXMPPManager.login(Constants.COMPANY_NUMBER, Constants.USER_NAME_VALUE, Constants.PASSWORD_VALUE);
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
     * Clears the group manager, seeds its system list with the built-in groups, then sends an XMPP
     * request for the full group list. Returns true whenever a user is logged in, even if sending
     * the request threw, and false when there is no user.
     */
    public boolean downloadAllGroups() {

        boolean isDownSuccess;
        Log.v("tag", "开始下载群...");

        // Cleared before the user check, so the groups are gone even when false is returned.
        getGroupChatManager().clear();
        User user = getUser();
        if (user != null) {

            List<Group> currGroupList = new ArrayList<Group>();
            List<Group> mSysGroupList = mGroupMananger.createSysGroupList();

            if (mSysGroupList != null && mSysGroupList.size() > 0) {
                currGroupList.addAll(mSysGroupList);
            }
            getGroupChatManager().setmSystemList(currGroupList);
            try {
                // This only sends the request; nothing here waits for the reply.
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

    /**
     * Exact key match on the main number; null when no client has that number.
     */
    public ClientInfo getClientByPhoneNum(String mobile) {
        return mSmsClientMap.get(mobile);
    }

    /**
     * Lookup by client id in the map rebuilt on each client merge; null when unknown.
     */
    public ClientInfo getClientById(long id) {
        return mClientMap.get(id);
    }

    /**
     * Maps onLine_states_code to presence: 0 available with mode chat, 1 available with mode dnd
     * (do not disturb), 2 available with mode away. Any other code, 3 included, disconnects
     * instead. Does nothing when no XMPP manager exists, and send errors are printed.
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

    /**
     * Marks every member of every cached group as offline; offline calls it last.
     */
    public void setAllGroupMembersOutline() {
        List<Group> currGroupList = getGroupChatManager().getGroupList();
        if (currGroupList != null && !currGroupList.isEmpty()) {
            for (Group group : currGroupList) {
                group.setAllMembersOutline();
            }
        }
    }

    /**
     * Calls the login service. On success it stores user id, company id, extension and markId in
     * Constants, builds the user's JID and saves FeeType in the user's config file. When no user
     * comes back it copies the manager's login code into loginErrorCode. Returns true only on
     * success, and a thrown error also sets a Constants.STATE code.
     */
    public boolean login(String account, String em, String vas_pwd) {
        boolean isLoginSuccess = true;

        try {
            mUser = mLoginManager.loginNew(account, em, vas_pwd);
            if (mUser != null) {
                Constants.userId = mUser.getVasUserId();
                Constants.COMPANY_ID = mUser.getCompanyId();
                Constants.ext = em;
                // markId is the extension, a dot, then the account; extension 801 with account
                // 5566 gives 801.5566, which also names the per-user preference files.
                Constants.markId = em + "." + account;
                Constants.GroupId = account;
                mUser.setUserJid(Constants.markId + "@" + "im.example" + "/" + "ezgcontactandroid");
                // mPref now points at this user's config file; code that writes elsewhere must
                // reopen its own file.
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

    /**
     * Sends through XMPP from the user's bare JID; the catch rethrows the same exception, so the
     * caller gets it unchanged.
     */
    public void sendSMSMessage(boolean isToCustomer, String mobile, String content) throws Exception {
        try {
            // The bare address drops the resource part after the slash that login appended.
            String from = StringUtils.parseBareAddress(getUser().getUserJid());
            mXMPPManager.sendSMS(isToCustomer, from, mobile, content);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns an empty string when the check throws, with the reason code in Constants.STATE.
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
     * Needs mUser from login; without it the null dereference lands in the generic catch and sets
     * 1000.
     */
    public boolean loginRecord() {
        boolean result = false;
        try {
            result = mLoginManager.loginRecord(mUser.getVasUserId(), mUser.getVasCompanyId());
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
        return result;
    }

    /**
     * Returns false when the call throws; the reason code is left in Constants.STATE.
     */
    public boolean saveToken(String token) {
        boolean result = false;
        try {
            result = mLoginManager.saveToken(token);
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
        return result;
    }

    /**
     * Failures here are only printed; Constants.STATE is left as it was and false is returned.
     */
    public boolean getjifen(String cNo , String eNo) {
        boolean isRun = false;
        try {
            Log.i(TAG,"cNo:"+cNo + "  eNo: "+ eNo);
          // Sends the current user's vas ids with the two numbers, so login must have run.
          isRun=  mLoginManager.getPointsRankFromEservice(cNo,eNo, mUser.getVasUserId(), mUser.getVasCompanyId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRun;
    }

    /**
     * Walks up from the current user's department through mDepartmentsMap and collects each id
     * until it reaches 0 or less, the company root id, or an id missing from the map. Example: a
     * user in 12, whose parent is 7, whose parent is the root, gives [12, 7]. Empty when the user
     * is not in mEmployees.
     */
    public List<Long> getCurrentUserParentDep() {
        List<Long> levelList = new ArrayList<Long>();
        EmployeesInfo currentUserEmp = mEmployees.get(getUser().getUserMarkId());
        if (currentUserEmp != null) {
            long currUserDepId = currentUserEmp.getParentId();
            // The root id ends the walk, so the company itself never appears in the list.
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
     * Returns an empty string rather than null for an unknown id, so the result can be shown
     * directly.
     */
    public String getDeptNameById(Long id) {
        DepartmentInfo info = mDepartmentsMap.get(id);
        return info != null ? info.getName() : "";
    }

    /**
     * Looks up the group manager's id map; null when the group is not loaded.
     */
    public Group getGroupByGroupId(long id) {
        return mGroupMananger.getIdGroupMap().get(id);
    }

    public GroupChatManager getGroupChatManager() {
        return mGroupMananger;
    }

    /**
     * Drops presence without clearing data: empties the online list, zeroes the per-department
     * online counts, leaves every group room and sets each employee in mMembers and mEmployees to
     * type 1, the ordinal of Presence.Type.unavailable, then marks all group members offline.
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
        // A failure leaving rooms is printed and the rest of the reset still runs.
        try {
            mGroupMananger.leaveAllRooms();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After setDepWithEmp both maps hold the same employee objects, so most are set twice;
        // both loops run so entries that are only in one map are covered.
        if (CommonUtil.isNotEmpty(mMembers)) {
            Set<Long> key = mMembers.keySet();
            for (Iterator it = key.iterator(); it.hasNext(); ) {
                long s = (Long) it.next();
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
     * Resets the shared layout flag, sets every category flag to false and every category type to
     * 1, the same reset clearData does.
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
     * Reset for logout: sets the user to null, empties the client, company, department, employee,
     * tree, online, near, member and conversation caches and the group manager, resets category
     * flags, drops the XMPP manager reference and resets STATE, the chat listener flag and
     * FeeType. Preferences and database rows stay, as do mDepartmentsMap, the user-id and vas-id
     * employee maps and the dial lists.
     */
    public void clearData() {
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

        // connectionXMPP fetches the manager again before the next session.
        mXMPPManager = null;
        Constants.STATE = -1;
        Constants.isChatListener = false;
        Constants.FeeType = "";
    }

    /**
     * Returns null when the call throws, with the reason in Constants.STATE.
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


    /**
     * Returns the manager's reply text, or null when the call throws.
     */
    public String saveUserExtend(String cookie, String telNumber,
                                 String city, String province) {
        String flag = null;
        try {
            flag = mEmployeesManager.saveUserExtend(cookie, telNumber, city,
                    province);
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
        return flag;
    }

    /**
     * Returns the manager's reply text for the new signature, or null on failure.
     */
    public String savePersonalSign(String cookie, long userId, String sign) {
        String flag = null;
        try {
            flag = mEmployeesManager.saveUserSign(cookie, userId, sign);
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
        return flag;
    }

    /**
     * Same contract as savePersonalSign: reply text, or null when the call throws.
     */
    public String saveBiography(String cookie, String desc, String content) {
        String flag = null;
        try {
            flag = mEmployeesManager.saveBiography(cookie, desc, content);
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
        return flag;
    }

    public boolean getPersonalSignByCom() {


        return false;
    }

    /**
     * Asks the server to call the extension and copies the server's cause text into mCause; if the
     * request throws, mCause keeps the text from an earlier call.
     */
    public boolean callEmployee(String callExtNum) {
        boolean flag = false;
        try {
            flag = mEmployeesManager.callEmployee(callExtNum);
            mCause = mEmployeesManager.getCause();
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
        return flag;
    }

    /**
     * Same flow as callEmployee through the client manager, for a client id.
     */
    public boolean callClient(String callClientId ) {
        boolean flag = false;
        try {
            flag = mClientManager.callClient(callClientId);
            mCause = mClientManager.getCause();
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
        return flag;
    }

    /**
     * Calls an arbitrary number through the client manager, again copying its cause into mCause
     * only on a normal return.
     */
    public boolean callOut(String tel) {
        boolean flag = false;
        try {
            flag = mClientManager.callOut(tel);
            mCause = mClientManager.getCause();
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
        return flag;
    }

    /**
     * Returns false when deletion throws; the server result is returned unchanged otherwise.
     */
    public boolean deleteGroup(String cookie, String xmppGroupId){
        boolean result = false;
        try {
            result = mGroupMananger.deleteGroup(cookie,xmppGroupId);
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
        return result;
    }

    /**
     * Leaves the XMPP room for this group JID; false when the call throws.
     */
    public boolean leaveGroup(String groupJid){
        boolean result = false;
        try {
            result = mGroupMananger.leaveGroup(groupJid);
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
        return result;
    }

    /**
     * Never returns null: an empty list comes back on failure or when the manager returns null or
     * nothing.
     */
    public List<GroupMember> getGroupMembers(long groupId){
        List<GroupMember> result = new ArrayList<>();
            try {
                List<GroupMember> members = mGroupMananger.getGroupMembers(groupId);
                if(members != null && !members.isEmpty()){
                    result.addAll(members);
                }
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
        return result;
    }

    /**
     * Sends both the added and the removed members in one call; false when it throws.
     */
    public boolean saveGroupMembers(long groupId,List<GroupMember> addedMembers,
                                    List<GroupMember> deletedMembers){
        boolean result = false;
        try {
            result = mGroupMananger.saveGroupMembers(groupId,addedMembers,deletedMembers);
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
        return result;
    }

    /**
     * @param userId 本人userId
     * @return 本人的所有群组
     */
    public List<Group> getGroupsByUser(long userId){
        // Starts as an empty list, but the manager's return value replaces it, so null can still
        // come back if the manager returns null.
        List<Group> result = new ArrayList<>();
        try {
            result = mGroupMananger.getGroups(userId, GroupChatManager.GET_GROUPS_BY_USERID);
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
        return result;
    }

    /**
     * Null on failure, unlike getGroupsByUser, which starts from an empty list.
     */
    public List<Group> getGroupsByCommpany(long companyId){
        List<Group> result = null;
        try {
            result = mGroupMananger.getGroups(companyId, GroupChatManager.GET_GROUPS_BY_COMPANYID);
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
        return result;
    }

    /**
     * Returns the manager's long result, or 0 when the call throws.
     */
    public long saveGroup(Group group){
        long result = 0l;
        try {
            result = mGroupMananger.saveGroup(group);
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
        return result;
    }

    /**
     * Requests department changes since the stored sync time. The reply must have at least three
     * entries: new sync time, an error text that is only logged, and the changed departments. The
     * delta is merged into memory, written to the database in the background and its time saved.
     * Returns how many departments changed, or 0 with STATE 1000 when the reply is missing or
     * short.
     */
    public int synDepData() {
        int i = 0;
        List<Object> list = new ArrayList<>();
        // Empty when no time is stored yet; otherwise the stored milliseconds formatted as
        // yyyyMMddHHmmss.
        String synData = getSynDate(DEPART);
        try {
            list = mEmployeesManager.getDeps(mUser.getCompanyId(), synData);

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

        // When the request threw, the list stays empty and this branch overwrites the network code
        // with 1000.
        if (!CommonUtil.isEmpty(list) && list.size() >= 3) {
            mSynDepDate = list.get(0).toString();
            String error = list.get(1).toString();

            if (StringUtil.isNotEmpty(error)) {
                Log.e(TAG, error);
            }

            // Index 2 must hold an ArrayList of DepartmentInfo; the cast is outside the try, so a
            // different type throws out of this method.
            List<DepartmentInfo> temps = (ArrayList<DepartmentInfo>) list.get(2);
            // Memory is updated synchronously before the background thread starts reading the same
            // list for the database writes.
            saveDeps2RAM(temps);
            saveDeps2DB(temps);
            saveDate(mSynDepDate, DEPART);
            i = temps.size();
        } else {
            Constants.STATE = 1000;
        }
        return i;
    }

    /**
     * Requests employee changes since the stored time and merges them into mEmployees. It then
     * rebuilds the user-id and vas-id indexes, writes the delta to the database in the background,
     * saves the time, regroups employees by department and recomputes the current user's ancestor
     * groups. Returns how many employees changed, or 0 with STATE 1000 on a missing or short
     * reply.
     */
    public int synEmployees() {
        int i = 0;
        List<Object> list = new ArrayList<>();
        String synData = getSynDate(EMPLOYEES);
        try {
            list = mEmployeesManager.getEmployees(mUser.getCompanyId(), synData);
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
        if (!CommonUtil.isEmpty(list) && list.size() >= 3) {
            mSynEmpDate = list.get(0).toString();
            String error = list.get(1).toString();

            if (StringUtil.isNotEmpty(error)) {
                Log.e(TAG, error);
            }

            // Index 2 is a map from markId to employee, the same key mEmployees uses.
            HashMap<String, EmployeesInfo> temp = (HashMap<String, EmployeesInfo>) list.get(2);
            saveEmps2RAM(temp);
            // Must follow the merge, because it rebuilds both indexes from the merged map.
            saveUserIdEmps();

            saveEmps2DB(temp);
            saveDate(mSynEmpDate, EMPLOYEES);
            // Both regrouping steps read mEmployees and mDepartmentsMap, so they come after the
            // merge.
            setDepWithEmp();
            setCurrentUserAndDepartments();


            i = temp.size();
        } else {
            Constants.STATE = 1000;
        }

        return i;
    }

    /**
     * Requests client changes for the user's vas id since the stored client time. The reply holds
     * the sync time and then the client list. Merges, writes and saves as the other syncs do, and
     * returns how many clients changed, or 0 when the reply is empty.
     */
    public int synClients() {
        int i = 0;
        // Formatted as yyyy-MM-dd HH:mm:ss, unlike the compact pattern used for departments and
        // employees.
        String sd = getClientSynDate();
        List<Object> list = new ArrayList<>();
        try {
            list = mClientManager.getClients(String.valueOf(mUser.getVasUserId()),sd,"");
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
        if (!CommonUtil.isEmpty(list)) {
            mSynClients = list.get(0).toString();
            ArrayList<ClientInfo> temps = (ArrayList<ClientInfo>) list.get(1);
            saveClients2RAM(temps);
            saveClients2DB(temps);
            saveDate(mSynClients, CLIENTS);
            i = temps.size();
        }
        return i;
    }

    /**
     * Writes list to the database in the background and adds one client straight into the list and
     * both maps, outside the merge; calling it twice for the same id leaves two list entries.
     */
    public void addLinkman(List<ClientInfo> list, ClientInfo temp, long id) {
        saveClients2DB(list);
        mClients.add(temp);
        mClientMap.put(id, temp);
        mSmsClientMap.put(temp.getMainNumber(), temp);
    }


    /**
     * Applies each department's action type to the database on a new thread; the caller gets no
     * result, and a failing row is printed and skipped.
     */
    private void saveDeps2DB(final List<DepartmentInfo> deps) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DepartmentInfo info : deps) {
                    updateDepart2DB(info);
                }
            }
        }).start();

    }

    /**
     * 将员工信息保存到数据库
     *
     * @param emps
     */
    private void saveEmps2DB(final Map<String, EmployeesInfo> emps) {
        // The thread iterates the map it was given, so the caller must not change that map
        // afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Iterator<Map.Entry<String, EmployeesInfo>> it = emps.entrySet().iterator(); it
                        .hasNext(); ) {
                    Map.Entry<String, EmployeesInfo> entry = it.next();
                    updateEmp2DB(entry.getValue());
                }
            }
        }).start();

    }

    /**
     * 将客户信息保存到数据库
     *
     * @param clients
     */
    private void saveClients2DB(final List<ClientInfo> clients) {
        // Runs the client rows on their own thread in list order; updateClient2DB prints and skips
        // a failing row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ClientInfo info : clients) {
                    updateClient2DB(info);
                }
            }
        }).start();

    }

    /**
     * 将增量部门信息保存到内存中
     *
     * @param deps
     */
    private void saveDeps2RAM(final List<DepartmentInfo> deps) {
        // Returns while mDepartments is null, before loadDatabase, so a sync that runs first only
        // reaches the database. Matching uses DepartmentInfo.equals through indexOf, and the id
        // map is rebuilt afterwards.
        if (null == mDepartments || null == deps) {
            return;
        }
        for (DepartmentInfo info : deps) {
            //update info into department list
            int index = mDepartments.indexOf(info);
            // action type: 1 add, 2 delete, 3 update
            switch (info.getActionType()) {
                // An add for a department already present is ignored, keeping the old copy.
                case 1:
                    if (index == -1) {
                        mDepartments.add(info);
                    }
                    break;
                case 2:
                    if (index >= 0) {
                        mDepartments.remove(index);
                    }
                    break;
                // Remove-then-add moves the updated entry to the end; setTreeData sorts it back
                // with DepSort.
                case 3:
                    if (index == -1) {
                        mDepartments.add(info);
                    } else {
                        mDepartments.remove(index);
                        mDepartments.add(info);
                    }
                    break;
                default:
            }
        }

        // Cleared and refilled so that deleted departments also leave the id lookup.
        mDepartmentsMap.clear();
        for (DepartmentInfo info : mDepartments) {
            mDepartmentsMap.put(info.getId(), info);
        }
    }


    /**
     * Requests client companies of the given type changed since the stored time. The reply holds
     * the sync time and then the list, which may be null. The time is saved even for a null list.
     * Returns the number of changed companies, or 0 when the reply is empty.
     */
    public int synClientCompany(int type) {
        int i = 0;

        String lastTime = getClientCompanySynDate();

        List<Object> list = new ArrayList<>();

        try {
            list = mSaleManager.getClientCompany(type, lastTime);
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

        if (CommonUtil.isEmpty(list)) {
            return i;
        }

        mSynClientsCompany = list.get(0).toString();
        // Unchecked cast; index 1 must be an ArrayList of ClientCompany.
        List<ClientCompany> companys = (ArrayList<ClientCompany>) list.get(1);
        saveClientsCompanyRAM(companys);
        if (companys != null) {
            saveClientsCompany2DB(companys);
        }
        saveDate(mSynClientsCompany, CLIENTSCOMPANY);
        if (companys != null) {
            i = companys.size();
        }
        return i;
    }

    /**
     * 将客户公司信息保存到数据库
     *
     * @param list
     */
    private void saveClientsCompany2DB(final List<ClientCompany> list) {
        // Each company row is applied on this thread; updateClientCompany2DB prints and skips a
        // failing row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ClientCompany info : list) {
                    updateClientCompany2DB(info);
                }
            }
        }).start();

    }

    /**
     * Linear search by id; returns the first index or -1.
     */
    public int getIndexOfDeps(List<DepartmentInfo> deps, long id) {
        int i = 0;

        for (DepartmentInfo temp : deps) {
            if (id == temp.getId()) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Applies the action type per map key: 1 adds only when absent, 2 removes, 3 adds or replaces.
     * For a HashMap, remove followed by put has the same effect as put alone.
     */
    private void saveEmps2RAM(Map<String, EmployeesInfo> emps) {
        if (null == emps) {
            return;
        }

        for (Iterator<Map.Entry<String, EmployeesInfo>> it = emps.entrySet().iterator(); it
                .hasNext(); ) {
            Map.Entry<String, EmployeesInfo> entry = it.next();
            switch (entry.getValue().getActionType()) {
                case 1:
                    if (mEmployees.get(entry.getKey()) == null) {
                        mEmployees.put(entry.getKey(), entry.getValue());
                    }
                    break;
                case 2:
                    mEmployees.remove(entry.getKey());
                    break;
                case 3:
                    if (mEmployees.get(entry.getKey()) == null) {
                        mEmployees.put(entry.getKey(), entry.getValue());
                    } else {
                        mEmployees.remove(entry.getKey());
                        mEmployees.put(entry.getKey(), entry.getValue());
                    }
                    break;
                default:
            }

        }

        Log.v("tag", "同事:" + mEmployees.size());
    }

    /**
     * Rebuilds both indexes from mEmployees; when two employees share an id or vas id, the one
     * iterated last wins.
     */
    private void saveUserIdEmps() {
        mUserIdKeyEmployeesMap.clear();
        mVasIdEmployeesMap.clear();
        for (Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees.entrySet().iterator(); it
                .hasNext(); ) {
            Map.Entry<String, EmployeesInfo> entry = it.next();
            mUserIdKeyEmployeesMap.put(entry.getValue().getId(), entry.getValue());
            mVasIdEmployeesMap.put(String.valueOf(entry.getValue().getVasId()), entry.getValue());
        }
    }

    /**
     * 获取员工列表
     *
     * @return
     */
    public Map<Long, EmployeesInfo> getUserIdKeyEmpoyeesMap() {
        // Creates an empty map on demand instead of returning null.
        if (mUserIdKeyEmployeesMap == null) {
            mUserIdKeyEmployeesMap = new HashMap<Long, EmployeesInfo>();
        }
        return mUserIdKeyEmployeesMap;
    }

    /**
     * Applies each change to both mClientCompanyList and a copy, using the index found in the live
     * list. Both start equal and get the same edits, so they stay equal, and the copy replaces the
     * contents when it is not empty. Types 1 and 3 both replace an existing company and append it
     * at the end.
     */
    private void saveClientsCompanyRAM(List<ClientCompany> list) {

        if (list == null || list.isEmpty()) {
            return;
        }
        List<ClientCompany> tempList = new ArrayList<>(mClientCompanyList);
        for (ClientCompany info : list) {
            // The index comes from the live list before this change, which matches the copy
            // because both were edited identically so far.
            int index = indexOfClientsCompany(mClientCompanyList, info.getCusId());
            switch (info.getOpType()) {
                case 1:
                    if (index == -1) {
                        tempList.add(info);
                        mClientCompanyList.add(info);
                    } else {
                        tempList.remove(index);
                        tempList.add(info);
                        mClientCompanyList.remove(index);
                        mClientCompanyList.add(info);
                    }
                    break;
                case 2:
                    if (index >= 0) {
                        tempList.remove(index);
                        mClientCompanyList.remove(index);
                    }
                    break;
                case 3:
                    if (index == -1) {
                        tempList.add(info);
                        mClientCompanyList.add(info);
                    } else {
                        tempList.remove(index);
                        tempList.add(info);
                        mClientCompanyList.remove(index);
                        mClientCompanyList.add(info);
                    }
                    break;
                default:
            }

        }
        // When every company was deleted the copy is empty and the live list is already empty from
        // the direct edits.
        if (tempList != null && !tempList.isEmpty()) {
            mClientCompanyList.clear();

            mClientCompanyList.addAll(tempList);
        }
    }

    /**
     * 将增量客户信息保存到内存中
     *
     * @param clients
     */
    private void saveClients2RAM(List<ClientInfo> clients) {

        if (clients == null || clients.isEmpty()) {
            return;
        }

        // Indexes are looked up in the copy, so two changes for the same id in one batch apply in
        // order.
        List<ClientInfo> tempClients = new ArrayList<>(mClients);
        for (ClientInfo info : clients) {
            int index = indexOfClients(tempClients, info.getId());
            // Types 1 and 3 both replace an existing client and move it to the end.
            switch (info.getActionType()) {
                case 1:
                    if (index == -1) {
                        tempClients.add(info);
                    } else {
                        tempClients.remove(index);
                        tempClients.add(info);
                    }
                    break;
                case 2:
                    if (index >= 0) {
                        tempClients.remove(index);
                    }
                    break;
                case 3:
                    if (index == -1) {
                        tempClients.add(info);
                    } else {
                        tempClients.remove(index);
                        tempClients.add(info);
                    }
                    break;
                default:
            }

        }

        // If every client is deleted, the copy is empty and mClients and both maps are emptied.
        if (tempClients != null) {
            mClients.clear();
            mClients.addAll(tempClients);
            mClientMap.clear();
            mSmsClientMap.clear();
            for (ClientInfo tempClient : tempClients) {
                mClientMap.put(tempClient.getId(), tempClient);
                mSmsClientMap.put(tempClient.getMainNumber(), tempClient);
            }
        }
    }

    /**
     * Linear scan on customer id; clients with -1 never match, so passing -1 returns an empty
     * list.
     */
    public List<ClientInfo> getClientByCompanyId(long companyId) {
        List<ClientInfo> dataList = new ArrayList<>();
        if (mClients == null || mClients.size() <= 0) {
            return dataList;
        }
        for (int j = 0; j < mClients.size(); j++) {
            long tmpId = mClients.get(j).getCustomerId();
            if (tmpId != -1 && tmpId == companyId) {
                dataList.add(mClients.get(j));
            }
        }
        return dataList;
    }

    /**
     * Groups clients by company name. A copy is first reduced to one client per name and sorted
     * with CompanySort. For each representative the method collects every client with exactly that
     * name, sorted by spelling. A client with a null name is never compared, so it stays as its
     * own group, with a null title and an empty child list.
     */
    public void setTreeClientByCompany(Context context) {
        // one representative client per company name
        List<ClientInfo> templist = new ArrayList<>();
        templist.addAll(mClients);
        // The inner loop runs backward so removing j does not shift the positions still to visit.
        for (int i = 0; i < templist.size() - 1; i++) {
            for (int j = templist.size() - 1; j > i; j--) {
                if (templist.get(i).getCusName() != null
                        && templist.get(j).getCusName() != null
                        && templist.get(j).getCusName().equals(
                        templist.get(i).getCusName())) {
                    templist.remove(j);
                }
            }
        }
        mParentByCompany.clear();
        mChildByCompany.clear();
        Collections.sort(templist, new CompanySort());
        for (int i = 0; i < templist.size(); i++) {
            List<ClientInfo> list = new ArrayList<ClientInfo>();
            for (int j = 0; j < mClients.size(); j++) {
                if (templist.get(i).getCusName() != null && mClients.get(j).getCusName() != null && templist.get(i).getCusName().equals(mClients.get(j).getCusName())) {
                    list.add(mClients.get(j));
                }
            }
            mParentByCompany.add(templist.get(i).getCusName());
            Collections.sort(list, new ClientBySpellSort());
            mChildByCompany.add(list);
        }
    } // 待审核和被拒绝的客户
	
	/**
	 * Groups clients by city through a HashMap, so group order follows hash order, not name order.
	 * Every client must have a non-null city, because equals is called on it.
	 */
	public void setTreeClientByArea() {
		Map<String, List<ClientInfo>> clientMapByCity = new HashMap<String, List<ClientInfo>>();
		List<ClientInfo> templist = new ArrayList<ClientInfo>();
		templist.addAll(mClients);
		List<ClientInfo> list = null;
		for (int i = 0; i < templist.size() - 1; i++) {
			for (int j = templist.size() - 1; j > i; j--) {
				if (templist.get(j).getCity()
						.equals(templist.get(i).getCity())) {
					templist.remove(j);
				}
			}
		}
		for (int i = 0; i < templist.size(); i++) {
			list = new ArrayList<ClientInfo>();
			for (int j = 0; j < mClients.size(); j++) {
				if (templist.get(i).getCity().equals(mClients.get(j).getCity())) {
					list.add(mClients.get(j));
				}
			}
			clientMapByCity.put(templist.get(i).getCity(), list);
		}

		// The map's key set fixes the order of both the titles and the child lists.
		Set<String> key = clientMapByCity.keySet();
		mParentByCompany.clear();
		mChildByCompany.clear();

		for (Iterator<?> it = key.iterator(); it.hasNext();) {
			List<ClientInfo> list2 = new ArrayList<ClientInfo>();
			String city = (String) it.next();
			for (ClientInfo entity : clientMapByCity.get(city)) {
				list2.add(entity);
			}
			Collections.sort(list2, new ClientBySpellSort());
			mChildByCompany.add(list2);
			this.mParentByCompany.add(city);
		}
	}

	/**
	 * Groups clients by group name in order of first appearance in mClients; every client needs a
	 * non-null group name for the equals calls.
	 */
	public void setTreeClientByCategary() {
		List<ClientInfo> templist = new ArrayList<ClientInfo>();
		templist.addAll(mClients);
		List<ClientInfo> list = null;
		for (int i = 0; i < templist.size() - 1; i++) {
			for (int j = templist.size() - 1; j > i; j--) {
				if (templist.get(j).getGroupName()
						.equals(templist.get(i).getGroupName())) {
					templist.remove(j);
				}
			}
		}
		mParentByCompany.clear();
		mChildByCompany.clear();
		for (int i = 0; i < templist.size(); i++) {
			list = new ArrayList<ClientInfo>();
			for (int j = 0; j < mClients.size(); j++) {
				if (templist.get(i).getGroupName()
						.equals(mClients.get(j).getGroupName())) {
					list.add(mClients.get(j));
				}
			}
			mChildByCompany.add(list);
			// Sorting after the list was added still sorts the stored list, because it is the same
			// object.
			Collections.sort(list, new ClientBySpellSort());
			this.mParentByCompany.add(templist.get(i).getGroupName());
		}
	}

	/**
	 * Builds only two groups, unaudited and rejected, headed by localized strings and in order of
	 * first appearance. Approved clients appear in neither the tree nor mAuditClient, which ends
	 * with every pending and rejected client.
	 */
	public void setTreeClientByAudit(Context mContext) {
		List<ClientInfo> templist = new ArrayList<ClientInfo>();
		templist.addAll(mClients);
		List<ClientInfo> list = null;

		for (int i = 0; i < templist.size() - 1; i++) {
			for (int j = templist.size() - 1; j > i; j--) {
				if (templist.get(j).getCheckState() == templist.get(i)
						.getCheckState()) {
					templist.remove(j);
				}
			}
		}
		mParentByCompany.clear();
		mChildByCompany.clear();
		mAuditClient.clear();
		for (int i = 0; i < templist.size(); i++) { // 对客户按照审核状态进行分类(0:未审核(待审核)
													// 1:审核通过 2:审核不通过(被拒绝))
			list = new ArrayList<ClientInfo>();
			for (int j = 0; j < mClients.size(); j++) {
				if (templist.get(i).getCheckState() == mClients.get(j)
						.getCheckState()) {
					list.add(mClients.get(j));
				}
			}
			if (templist.get(i).getCheckState() == ClientInfo.CHECK_STATE_NOTCHECKED) { // 待审核
				Collections.sort(list, new ClientBySpellSort()); // 排序
				mChildByCompany.add(list);
				this.mParentByCompany.add(mContext.getResources().getString(
						R.string.unaudited));
				mAuditClient.addAll(list);
			} else if (templist.get(i).getCheckState() == ClientInfo.CHECK_STATE_REJECTED) { // 被拒绝
				Collections.sort(list, new ClientBySpellSort()); // 排序
				mChildByCompany.add(list);
				this.mParentByCompany.add(mContext.getResources().getString(
						R.string.deny_audit));
				mAuditClient.addAll(list);
			}
		}
	}

	/**
	 * Creates an empty list on demand instead of returning null; the returned list is the engine's
	 * own.
	 */
	public List<ClientInfo> getClients() {
		if (mClients == null)
			mClients = new ArrayList<ClientInfo>();
		return mClients;
	}

	public List<String> getParentByCompany() {
		if (mParentByCompany == null)
			mParentByCompany = new ArrayList<String>();
		return mParentByCompany;
	}

	public List<List<ClientInfo>> getChildByCompany() {
		if (mChildByCompany == null)
			mChildByCompany = new ArrayList<List<ClientInfo>>();
		return mChildByCompany;
	}

	public List<ClientInfo> getAuditClient() {
		if (mAuditClient == null)
			mAuditClient = new ArrayList<ClientInfo>();
		return mAuditClient;
	}

	/***************************************** 联系人处理的代码 开始 **********************************************************************/

	private int indexOfClients(List<ClientInfo> clients, long cusId) {
		// Compares against getId. Returns the first match, or -1 when none is found.
		int index = -1;
		int i = 0;
		for (ClientInfo clientInfo : clients) {
			if (clientInfo.getId() == cusId) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}
	
	/**
	 * Same first-match search over cusId; -1 when no company matches.
	 */
	private int indexOfClientsCompany(List<ClientCompany> clients, long cusId) {
		int index = -1;
		int i = 0;
		for (ClientCompany clientInfo : clients) {
			if (clientInfo.getCusId() == cusId) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}

	
	/**
	 * Pages through companies by start, end and name, storing the server total in mCompanyCount.
	 * An empty result becomes null, and a failure returns null too.
	 */
	public List<Company> getCompany(int start, int end, String name) {
		List<Company> companies = new ArrayList<Company>();
		try {
			companies = mClientManager.getCompanyList(start, end, name);
			mCompanyCount = mClientManager.getCount();
		} catch (OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (ConnectException e) {
			Constants.STATE = 2003; // 服务器连接失败
		} catch (SocketTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		if (CommonUtil.isEmpty(companies)) {
			companies = null;
		}
		return companies;
	}

	/**
	 * Runs on the background threads. The company id is read from mUser at write time, and any
	 * exception, including one from a user cleared by logout, is printed and the row skipped.
	 */
	private void updateDepart2DB(DepartmentInfo dept) {
		try {
			int operType = dept.getActionType();
			switch (operType) {
			case 1: // 新增
				mDB.addDept(dept, this.mUser.getCompanyId(), true);
				break;
			case 2: // 删除
				mDB.delDept(dept.getId());
				break;
			case 3: // 修改
				mDB.updateDept(dept, this.mUser.getCompanyId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for employees: add, delete by id or update, choosing by the action type the
	 * server sent.
	 */
	private void updateEmp2DB(EmployeesInfo emp) {
		try {
			int operType = emp.getActionType();
			switch (operType) {
			case 1: // 新增
				mDB.addEmployess(emp, this.mUser.getCompanyId(), true);
				break;
			case 2: // 删除
				mDB.delEmployees(emp.getId());
				break;
			case 3: // 修改
				mDB.updateEmployees(emp, this.mUser.getCompanyId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Client rows also carry the current user's id, so they are stored per user.
	 */
	private void updateClient2DB(ClientInfo client) {
		try {
			int operType = client.getActionType();
			switch (operType) {
			case 1: // 新增
				mDB.addClient(client, this.mUser.getCompanyId(),
						mUser.getUserId());
				break;
			case 2: // 删除
				mDB.delClient(client.getId());
				break;
			case 3: // 修改
				mDB.updateClient(client, this.mUser.getCompanyId(),
						mUser.getUserId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Company rows use getOpType rather than getActionType and are deleted by cusId.
	 */
	private void updateClientCompany2DB(ClientCompany company) {
		try {
			int operType = company.getOpType();
			switch (operType) {
			case 1: // 新增
				mDB.addClientCompany(company, this.mUser.getCompanyId(),
						mUser.getUserId(), true);
				break;
			case 2: // 删除
				mDB.delClientCompany(company.getCusId());
				break;
			case 3: // 修改
				mDB.updateClientCompany(company, this.mUser.getCompanyId(),
						mUser.getUserId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************************************** 联系人处理的代码 结束 **********************************************************************/

	public String getEmpTrueNameById(String markId) {
		// Falls back to the markId itself for an unknown employee, so a sender without a cached
		// record still shows an id.
		String empTrueName = markId;
		if (mEmployees != null && mEmployees.size() > 0) {
			EmployeesInfo temp = mEmployees.get(markId);
			if (temp != null) {
				empTrueName = temp.getName();
			}
		}
		return empTrueName;
	}

	/**
	 * Returns 0 when the markId is not cached.
	 */
	public long getUserIdByMarkId(String markId) {
		long userId = 0l;
		if (mEmployees != null && mEmployees.size() > 0) {
			EmployeesInfo temp = mEmployees.get(markId);
			if (temp != null) {
				userId = temp.getId();
			}
		}
		return userId;
	}

	/**
	 * Null when the index is empty or has no such user id.
	 */
	public EmployeesInfo getEmployeeByUserId(long userId) {
		EmployeesInfo employee = null;
		if (mUserIdKeyEmployeesMap != null && mUserIdKeyEmployeesMap.size() > 0) {
			employee = mUserIdKeyEmployeesMap.get(userId);
		}
		return employee;
	}
	
	/**
	 * 根据vasid获取用户信息
	 * @param vasId
	 * @return
	 */
	public EmployeesInfo getEmployeeByVasId(long vasId) {
		// The index key is the vas id as text, so the long is converted before the lookup.
		EmployeesInfo employee = null;
		if (mVasIdEmployeesMap != null && mVasIdEmployeesMap.size() > 0) {
			employee = mVasIdEmployeesMap.get(String.valueOf(vasId));
		}
		return employee;
	}

	/**
	 * Empty string when nobody is logged in.
	 */
	public String getCurrentUserTrueName() {
		String truename = "";
		if (mUser != null) {
			truename = mUser.getTrueName();
		}
		return truename;
	}

	/***************************************** 保存最后一次同步数据的时间 开始 ***************************************************************************************************************/
	/**
	 * 保存最后一次同步的时间
	 * 
	 * @param startTime
	 * @param flag 1 代表部门，2 代表员工，3 代表客户，4 代表客户公司
	 */
	private synchronized void saveDate(String startTime, int flag) {
		// An empty startTime saves nothing. Flags 3 and 4 write to the markId file and flags 1 and
		// 2 to the GroupId file. The text is stored as epoch milliseconds.
		// Synchronized with the readers below: the four sync tasks run at once and openXML switches the shared mPref.
		if (StringUtil.isNotEmpty(startTime)) {
			// Each reader below opens the same file this branch chooses before reading its key.
			if (CLIENTS == flag || CLIENTSCOMPANY == flag) {
				mPref.openXML(Constants.markId, "config");
			} else {
				mPref.openXML(Constants.GroupId, "config");
			}
			// The readers format this back differently: yyyyMMddHHmmss for departments and
			// employees, yyyy-MM-dd HH:mm:ss for clients and companies.
			long time = DateUtil.getTime(startTime, "yyyy-MM-dd HH:mm:ss");
			switch (flag) {
			case DEPART:
				mPref.putLong("dep_syn_date", time);
				break;
			case EMPLOYEES:
				mPref.putLong("employees_syn_date", time);
				break;
			case CLIENTS:
				mPref.putLong("clients_syn_date", time);
				break;
			case CLIENTSCOMPANY:
				mPref.putLong("clients_company_syn_date", time);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the per-account file and reads the milliseconds for departments or employees; any
	 * other flag leaves time at 0. Returns an empty string when nothing is stored, and synDepData
	 * and synEmployees send that string as it is.
	 */
	private synchronized String getSynDate(int flag) {
		String syndate = "";
		long time = 0l;
		if (!CommonUtil.isEmpty(mPref)) {
			mPref.openXML(Constants.GroupId, "config");
			switch (flag) {
			case EMPLOYEES:
				time = mPref.getLong("employees_syn_date", 0);
				break;
			case DEPART:
				time = mPref.getLong("dep_syn_date", 0);
				break;
			}
			if (time != 0) {
				syndate = DateUtil.formatDate(new Date(time),
						"yyyyMMddHHmmss");
			}
		}
		return syndate;
	}

	/**
	 * Reads the client time from the per-user file; empty when never synced.
	 */
	private synchronized String getClientSynDate() {
		String syndate = "";
		if (!CommonUtil.isEmpty(mPref)) {
			mPref.openXML(Constants.markId, "config");
			long time = mPref.getLong("clients_syn_date", 0);
			Log.i("tag", "===time2===:" + time);
			if (time != 0) {
				syndate = DateUtil
						.formatDate(new Date(time), "yyyy-MM-dd HH:mm:ss");
			}
		}
		return syndate;
	}

	/**
	 * Reads the client-company time from the per-user file; empty when never synced.
	 */
	private synchronized String getClientCompanySynDate() {
		String syndate = "";
		if (!CommonUtil.isEmpty(mPref)) {
			mPref.openXML(Constants.markId, "config");
			long time = mPref.getLong("clients_company_syn_date",
					0);
			Log.i("tag", "time2:" + time + " mPref:" + mPref);
			if (time != 0) {
				syndate = DateUtil
						.formatDate(new Date(time), "yyyy-MM-dd HH:mm:ss");
			}
		}
		return syndate;
	}

	/***************************************** 保存最后一次同步数据的时间 结束 ***************************************************************************************************************/

	public void clearAllPerData() {
		// Among the files cleared are the per-account and per-user config files that hold the four
		// sync times, so every next sync sends an empty start time. mPref is left pointing at the
		// last file opened.
		if (!CommonUtil.isEmpty(mPref)) {
			mPref.openXML(Constants.GroupId, "config");
			mPref.clearAll();
			mPref.openXML("employees_syn_date",
					"config");
			mPref.clearAll();
			mPref.openXML(Constants.markId, "config");
			mPref.clearAll();
			mPref.openXML("clients_company_syn_date",
					"config");
			mPref.clearAll();
			mPref.openXML("clients_company_syn_date",
					"config");
		}
	}

	/**
	 * 加载本地数据库数据到内存
	 */
	public void loadDatabase() {
		// Replaces the three employee maps with new ones built from the database, reloads
		// departments, then rebuilds groups and ancestor data before loading clients, client
		// companies and stored groups. Needs login first, for mUser and Constants.COMPANY_ID. An
		// exception stops the remaining steps and is only printed, leaving later caches as they
		// were.
		try {
			List<EmployeesInfo> temp = mDB.queryEmployees(Constants.COMPANY_ID);

			Map<String, EmployeesInfo> emps = new HashMap<String, EmployeesInfo>();
			
			Map<Long, EmployeesInfo> empsUserId = new HashMap<Long, EmployeesInfo>();
			
			Map<String, EmployeesInfo> empsVasId = new HashMap<String, EmployeesInfo>();
			
			EmployeesInfo info = null;
			
			for (int i = 0; i < temp.size(); i++) {
				info = temp.get(i);
				// Key built as extension, a dot, then company number, matching getEmployeeByExtNo.
				emps.put(info.getExtNumber() + "." + Constants.COMPANY_NUMBER,
						info);
				empsUserId.put(info.getId(), info);
				empsVasId.put(String.valueOf(info.getVasId()), info);
			}

			mEmployees = emps;
			
			mUserIdKeyEmployeesMap = empsUserId;
			
			mVasIdEmployeesMap = empsVasId;

			mDepartments = mDB.queryDept(Constants.COMPANY_ID);

			mDepartmentsMap.clear(); // 将有数据的缓存删除
			for (DepartmentInfo dept : mDepartments) {
				mDepartmentsMap.put(dept.getId(), dept);
			}

			// Needs both the new employees and departments, so it runs after both are loaded.
			setDepWithEmp();
			
			// 加载当前用户归属的父级部门，与父级的人员
			setCurrentUserAndDepartments();

			// 给客户赋值
			mClients = mDB
					.queryClient(Constants.COMPANY_ID, mUser.getUserId());
			// The client maps are added to, not cleared; clearData empties them between users.
			for (ClientInfo tempClient : mClients) {
				mClientMap.put(tempClient.getId(), tempClient);
				mSmsClientMap.put(tempClient.getMainNumber(), tempClient);
			}
			// 从本地加载联系人
			mClientCompanyList = mDB.queryClientCompany(
					Constants.COMPANY_ID, mUser.getUserId());

			// Groups are stored under a markId built from the user name and group number in the
			// offline preference file, not from Constants.markId.
			String markId = "";
			SharedPreferences spf = this.mContext.getSharedPreferences(
					"silktalk_file_data_offline", Context.MODE_PRIVATE);
			markId = spf.getString("username", "");
			markId = markId + "." + spf.getString("groupno", "");
			List<Group> groups = mDB.queryGroup(markId);
			mGroupMananger.setGroups(groups);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds mMembers from a copy of the old map. For each department the entry is replaced with
	 * the sorted employees whose parentId equals it. A department left with no employees keeps its
	 * old entry from the copy. Members of the company root also get their parent name blanked. The
	 * new map is assigned at the end.
	 */
	public void setDepWithEmp() {
		if (mDepartments != null) {
			List<EmployeesInfo> members;
			long departId = 0;
			EmployeesInfo empInfo;
			
			Map<Long, List<EmployeesInfo>> membersTemp = new HashMap<Long, List<EmployeesInfo>>(
					mMembers);

			for (DepartmentInfo deptInfo : mDepartments) {
				members = new ArrayList<EmployeesInfo>();

				// 如果部门id等于公司id,则为公司根部门
				if (deptInfo.getId() == Constants.OA_COMPANY_ID) {
					// The root branch differs only in blanking parentName; its member search
					// matches getEmpByParentId.
					departId = deptInfo.getId();
					members.clear();
					Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees.entrySet().iterator();
					Map.Entry<String, EmployeesInfo> entry = null;
					while (it.hasNext()) {
						entry = it.next();
						empInfo = entry.getValue();
						if (departId == empInfo.getParentId()) {
							empInfo.setParentName("");
							members.add(empInfo);
						}
					}
					if (members.size() > 0) {
						Collections.sort(members, new EmployeeSort());
						// The remove before put has the same effect as put alone on a HashMap.
						if (membersTemp.get(departId) == null) {
							membersTemp.put(departId, members);
						} else {
							membersTemp.remove(departId);
							membersTemp.put(departId, members);
						}
					}
				} else {
					departId = deptInfo.getId();
					members.clear();
					getEmpByParentId(departId, members);
					if (members.size() > 0) {
						Collections.sort(members, new EmployeeSort());
						if (membersTemp.get(departId) == null) {
							membersTemp.put(departId, members);
						} else {
							membersTemp.remove(departId);
							membersTemp.put(departId, members);
						}
					}
				}
			}
			mMembers = membersTemp;
		}
	}
	
	/**
	 * Same grouping for a department list the caller chooses, into a new map that is returned and
	 * not stored, so mMembers is untouched. Departments with no employees get no key. The root
	 * branch still blanks parentName on the shared employee objects.
	 */
	public Map<Long, List<EmployeesInfo>> setDepWithEmp(
			List<DepartmentInfo> cusDepartments) {
		Map<Long, List<EmployeesInfo>> membersTemp;

		if (cusDepartments == null) {
			membersTemp = new HashMap<Long, List<EmployeesInfo>>();
		} else {
			membersTemp = new HashMap<Long, List<EmployeesInfo>>();

			List<EmployeesInfo> members;
			long departId = 0;
			EmployeesInfo empInfo;
			for (DepartmentInfo deptInfo : cusDepartments) {
				members = new ArrayList<EmployeesInfo>();

				// 如果部门id等于公司id,则为公司根部门
				if (deptInfo.getId() == Constants.OA_COMPANY_ID) {
					departId = deptInfo.getId();
					members.clear();
					Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees
							.entrySet().iterator();
					Map.Entry<String, EmployeesInfo> entry = null;
					while (it.hasNext()) {
						entry = it.next();
						empInfo = entry.getValue();
						if (departId == empInfo.getParentId()) {
							empInfo.setParentName("");
							members.add(empInfo);
						}
					}
					if (members.size() > 0) {
						Collections.sort(members, new EmployeeSort());
						if (membersTemp.get(departId) == null) {
							membersTemp.put(departId, members);
						} else {
							membersTemp.remove(departId);
							membersTemp.put(departId, members);
						}
					}
				} else {
					departId = deptInfo.getId();
					members.clear();
					getEmpByParentId(departId, members);
					if (members.size() > 0) {
						Collections.sort(members, new EmployeeSort());
						if (membersTemp.get(departId) == null) {
							membersTemp.put(departId, members);
						} else {
							membersTemp.remove(departId);
							membersTemp.put(departId, members);
						}
					}
				}
			}
		}
		return membersTemp;
	}
	
	/**
	 * For each ancestor department of the current user, collects every employee whose parent chain
	 * reaches it. Returns early and keeps the previous map when there are no employees or no
	 * ancestors. Example: a user in 12 under 7 gives keys 12 and 7, and an employee in 15 whose
	 * parent is 12 lands in both lists.
	 */
	public void setCurrentUserAndDepartments() {
		if (null == mEmployees || mEmployees.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees.entrySet().iterator();
		
		Map.Entry<String, EmployeesInfo> temp = null;
		
		EmployeesInfo emp = null;
		
		int total;
		
		// Computed once before the loop; each employee is then tested against every ancestor.
		List<Long> depIds = this.getCurrentUserParentDep();
		
		if(null == depIds || depIds.isEmpty()) {
			return;
		}
		
		currentUserFatherDepsAndEmpsMap = new HashMap<Long, List<EmployeesInfo>>();
		
		for (long depId : depIds) {
			currentUserFatherDepsAndEmpsMap.put(new Long(depId), new ArrayList<EmployeesInfo>());
		}
		
		while (it.hasNext()) {
			temp = it.next();
			emp = temp.getValue();
			if (null != emp) {
				total = depIds.size();
				for (int i = 0; i < total; i++) {
					if(isUserBelongsDepartment(emp, depIds.get(i))) {
						currentUserFatherDepsAndEmpsMap.get(depIds.get(i)).add(emp);
					}
				}
			}
		}
	}
	
	/**
	 * Walks up from the employee's department. The result is false on reaching the company root,
	 * an id of 0 or less, or a department missing from the map. Example: employee in 15, 15's
	 * parent 12, 12's parent the root: depId 12 gives true, depId 7 gives false.
	 */
	private boolean isUserBelongsDepartment(EmployeesInfo emp, long depId) {
		boolean flag = false;
		long parentId = emp.getParentId();
		DepartmentInfo tempDep;
		while (parentId > 0) {
			// The root check comes before the match, so passing the company id itself always gives
			// false.
			if(parentId == Constants.OA_COMPANY_ID) {
				break;
			}
			if(parentId == depId) {
				flag = true;
				break;
			}
			tempDep = mDepartmentsMap.get(parentId);
			if(tempDep == null) {
				break;
			}else {
				parentId = tempDep.getParentId();
			}
		}
		return flag;
	}

	/**
	 * 设置每个部门对应人员
	 * 
	 * @param departId
	 * @param members
	 */
	private void getEmpByParentId(long departId, List<EmployeesInfo> members) {
		// Appends to the list passed in; only direct members count, not sub-departments.
		Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees.entrySet()
				.iterator();
		Map.Entry<String, EmployeesInfo> entry;
		EmployeesInfo info;
		while (it.hasNext()) {
			entry = it.next();
			info = entry.getValue();
			if (info.getParentId() == departId) {
				members.add(info);
			}
		}
	}

	/**
	 * 保存/修改联系人信息
	 */
	public boolean saveLinkman(Map<String, String> linkmanInfo) {
		// Sends the map of contact fields as given; false when the call throws.
		boolean saveLinkman = false;
		try {
			saveLinkman = mClientManager.saveLinkman(linkmanInfo);
		} catch (OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (ConnectException e) {
			Constants.STATE = 2003; // 服务器连接失败
		} catch (SocketTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return saveLinkman;
	}

	/**
	 * 获取联系人类型信息
	 * 
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws ConnectException
	 * @throws SocketTimeoutException
	 */
	public List<LinkmanType> getLinkmanType() throws ConnectTimeoutException,
			ConnectException, SocketTimeoutException {
		// Declares the timeout exceptions but catches every exception itself, so none of them
		// reaches the caller. Network failures also end as 1000 here, and an empty list comes back
		// on any failure.
		List<LinkmanType> linkmanType = new ArrayList<LinkmanType>();
		try {
			List<LinkmanType> temp = mClientManager.getLinkmanType();
			if (temp != null && !temp.isEmpty()) {
				linkmanType.addAll(temp);
			}
		} catch (OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return linkmanType;
	}

	public ClientInfo getClientInfo(long cusId, long linkman) {
		// A linkman of 0 or less falls back to the current user's id.
		ClientInfo clientInfo = null;
		try {
			long userId = linkman;
			if (linkman <= 0) {
				userId = getUser().getUserId();
			}
			clientInfo = mClientManager.getLinkmanInfo(cusId, userId, getUser()
					.getCompanyId());
		} catch (OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (ConnectException e) {
			Constants.STATE = 2003; // 服务器连接失败
		} catch (SocketTimeoutException e) {
			Constants.STATE = 2002; // 服务器连接超时
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return clientInfo;
	}

	/***************************************************************************************************************** 
	 * 开始增加根据jID得到markID 
	 */ 
	public String getMarkIdFromJid(String JId)
	{
		// Uses mXMPPManager directly, which is null after clearData until connectionXMPP runs.
		return mXMPPManager.parseName(JId);
	}
	
	/*************************************************************************************************************** 
	 * 结束增加根据jID得到markID 
	 */ 

	public EmployeesInfo getEmployeeFromJid(String JId) {
		// Null when the JID's markId is not a cached employee.
		String markId = getMarkIdFromJid(JId);
		return getEmployeeFromMarkId(markId);
	}

	public EmployeesInfo getEmployeeFromMarkId(String markId) {
		return mEmployees.get(markId);
	}

	/**
	 * An unknown markId gives null through the caught exception.
	 */
	public String getEmployeeNameFromMarkId(String markId) {
		String name = null;
		try {
			name = mEmployees.get(markId).getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Writes presence type and mode into the copies of the employee held by the department groups,
	 * the near list and the conversation list, matching by markId. mEmployees and mOnLineList are
	 * handled by setEmployeeOnlineInfo and managerOnlineList.
	 */
	public void setEmployeeOnLine(String markId, int presenceType, int presenceMode) {

		if (CommonUtil.isNotEmpty(mMembers)) {
			Set<Long> key = mMembers.keySet(); // 放的departId
			for (Iterator<?> it = key.iterator(); it.hasNext();) {
				long depId = (Long) it.next(); // 某个部门
				for (int i = 0; i < mMembers.get(depId).size(); i++) {
					if (mMembers.get(depId).get(i).getUserMarkId().equals(markId)) {
						mMembers.get(depId).get(i).setType(presenceType);
						mMembers.get(depId).get(i).setMode(presenceMode);
					}
				}
			}
		}

		if (CommonUtil.isNotEmpty(mNearList)) {
			for (EmployeesInfo info : mNearList) {
				if (info.getUserMarkId().equals(markId)) {
					info.setType(presenceType);
					info.setMode(presenceMode);
				}
			}
		}

		if (CommonUtil.isNotEmpty(mConversationList)) {
			for (Conversation info : mConversationList) {
				if (info.getId().equals(markId)) {
					info.getEmployee().setType(presenceType);
					info.getEmployee().setMode(presenceMode);
				}
			}
		}
	}

	/**
	 * Sorts mDepartments in place with DepSort, gathers the company entry and its direct children
	 * into mDeepGroup, then pairs each department with its sorted members in mParent and mChild.
	 * Finally it fills per-department totals and online counts, adding descendants through
	 * getCountByDep.
	 */
	public void setTreeData() {
		List<DepartmentInfo> deps = mDepartments;
		mDeepGroup = new ArrayList<DepartmentInfo>();
		if (deps != null) {
			Collections.sort(deps, new DepSort());
			mDeepGroup.clear();

			for (DepartmentInfo info : deps) {
				if (info.getParentId() == Constants.OA_COMPANY_ID || info.getId() == Constants.OA_COMPANY_ID) {
					if (info.getId() == Constants.OA_COMPANY_ID) {
						// The root now carries the localized label and is its own parent; the name
						// checks below and getAllSubDept rely on this.
						info.setName(mContext.getResources().getString(R.string.company_under));
						info.setParentId(Constants.OA_COMPANY_ID);
					}
					mDeepGroup.add(info);
				}
			}
		}

		mParent.clear();
		mChild.clear();
		Map<Long, List<EmployeesInfo>> map = mMembers;

		Set<Long> key = map.keySet(); // 放的departId
		if (deps != null) {
			for (DepartmentInfo d : deps) {
				long id = d.getId();
				List<EmployeesInfo> list = new ArrayList<EmployeesInfo>();
				for (Iterator<?> it = key.iterator(); it.hasNext();) {
					long depId = (Long) it.next(); // 某个部门
					if (id == depId) {
						for (EmployeesInfo e : map.get(id)) {
							list.add(e);
						}
					}
				}
				// A department is skipped only when it carries the company label and has no direct
				// members; every other department appears, even with an empty list.
				if (!(d.getName().equals(mContext.getResources().getString(R.string.company_under))) || list.size() != 0) // 未分组
				{
					mParent.add(d);
					Collections.sort(list, new EmployeeSort());
					mChild.add(list);
				}
			}
		}

		if (mChild != null && mChild.size() > 0) {

			// Sized to mChild, which matches mParent because both grow together above.
			mAllCountBydep = new int[mChild.size()];
			mOnLineCountBydep = new int[mChild.size()];
			try {
				for (int i = 0; i < mParent.size(); i++) {
					Collections.sort(mChild.get(i), new EmployeeSort());
					mAllCountBydep[i] = mChild.get(i).size();
					int count = 0;
					for (int k = 0; k < mChild.get(i).size(); k++) {
						// Type 0 is the ordinal of Presence.Type.available, counted as online.
						if (mChild.get(i).get(k).getType() == 0) {
							count++;
							mOnLineCountBydep[i] = count;
						}
					}
					// The company entry is its own parent, so getCountByDep would keep finding it;
					// it therefore counts only its direct members.
					if (!mParent.get(i).getName().equals(mContext.getResources().getString(R.string.company_under))) {
						getCountByDep(mParent.get(i).getId(), i);
					}
				}
			} catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds to slot index the size and online count of every department whose parent is id, then
	 * recurses into each, so the slot ends with the whole subtree. Example: A with 2 direct
	 * members, child B with 3, and B's child C with 1 gives A a total of 6. Parent ids must not
	 * form a cycle.
	 */
	private void getCountByDep(long id, int index) {

		for (int i = 0; i < mParent.size(); i++) {
			if (mParent.get(i).getParentId() == id) {
				Collections.sort(mChild.get(i), new EmployeeSort());
				mAllCountBydep[index] += mChild.get(i).size();
				for (int k = 0; k < mChild.get(i).size(); k++) {
					if (mChild.get(i).get(k).getType() == 0) {
						mOnLineCountBydep[index]++;
					}
				}
				getCountByDep(mParent.get(i).getId(), index);
			}
		}
	}

	/**
	 * Sorts the given list in place and returns member lists in the same order, with the same skip
	 * rule as setTreeData; the caller must skip the same departments to keep indexes aligned.
	 */
	public List<List<EmployeesInfo>> setCheckInAuthorityTreeData(List<DepartmentInfo> deps) {

		Collections.sort(deps, new DepSort());

		List<List<EmployeesInfo>> child = new ArrayList<List<EmployeesInfo>>();
		Map<Long, List<EmployeesInfo>> map = mMembers;
		Set<Long> key = map.keySet(); // 放的departId
		for (DepartmentInfo d : deps) {
			long id = d.getId();
			List<EmployeesInfo> list = new ArrayList<EmployeesInfo>();
			for (Iterator<?> it = key.iterator(); it.hasNext();) {
				long depId = (Long) it.next(); // 某个部门
				if (id == depId) {
					for (EmployeesInfo e : map.get(id)) {
						list.add(e);
					}
				}
			}
			if (!(d.getName().equals(mContext.getResources().getString(R.string.company_under))) || list.size() != 0) {
				Collections.sort(list, new EmployeeSort());
				child.add(list);
			}
		}
		return child;
	}

	/**
	 * 返回DepartmentInfo的所有子部门
	 * 
	 * @param dep
	 * @return
	 */
	public List<DepartmentInfo> getAllSubDept(DepartmentInfo dep) {
		// Each call scans all of mDepartments once, so cost grows with the size of the subtree
		// times the department count.
		List<DepartmentInfo> depts = new ArrayList<DepartmentInfo>();

		// Depth-first: each child is followed by all of its descendants. A department that is its
		// own parent, as the company entry becomes after setTreeData, is skipped so it does not
		// find itself.
		for (DepartmentInfo element : mDepartments) {

			if (element.getParentId() == dep.getId() && element.getId() != dep.getId()) {
				depts.add(element);
				depts.addAll(this.getAllSubDept(element));
			}
		}

		return depts;
	}

	/**
	 * Creates an empty list on demand instead of returning null.
	 */
	public List<DepartmentInfo> getParentData() {
		if (mParent == null)
			mParent = new ArrayList<DepartmentInfo>();
		return mParent;
	}

	public List<List<EmployeesInfo>> getChildData() {
		if (mChild == null)
			mChild = new ArrayList<List<EmployeesInfo>>();
		return mChild;
	}

	/**
	 * Null until setTreeData has run with at least one department.
	 */
	public int[] getTotalCountBydep() {
		return mAllCountBydep;
	}

	public int[] getOnlineCountBydep() {
		return mOnLineCountBydep;
	}

	/**
	 * Updates the cached employee for the JID and returns it, or null if unknown; the result is
	 * meant for managerOnlineList.
	 */
	public EmployeesInfo setEmployeeOnlineInfo(String JId, int presenceType, int presenceMode) {

		EmployeesInfo emp = getEmployeeFromJid(JId);
		if (emp != null) {
			emp.setType(presenceType);
			emp.setMode(presenceMode);
		}
		return emp;
	}

	/**
	 * Adds the employee when its type is available and not yet listed, removes it otherwise, and
	 * re-sorts with OnLineSort even when emp is null.
	 */
	public void managerOnlineList(EmployeesInfo emp) {
		if (emp != null) {
			int type = emp.getType();
			if (type == Presence.Type.available.ordinal()) {
				if (!mOnLineList.contains(emp)) {
					mOnLineList.add(emp);
				}
			} else {
				mOnLineList.remove(emp);
			}
		}
		Collections.sort(mOnLineList, new OnLineSort());
	}

	/**
	 * Moves emp to the front, using equals for the lookup, and drops the oldest when more than 20
	 * remain. Example: 20 entries plus a new one makes 21, so the last is removed and 20 remain.
	 */
	public List<EmployeesInfo> managerNearList(EmployeesInfo emp) {

		if (mNearList.contains(emp)) {
			mNearList.remove(emp);
		}
		mNearList.addFirst(emp);
		if (mNearList.size() > 20) {
			mNearList.removeLast();
		}
		return mNearList;
	}

	/**
	 * Rewrites the per-user conversation file, mapping each markId to its type, a comma, then its
	 * position, which loadAllConversation parses. An empty list writes nothing and leaves the old
	 * file as it is.
	 */
	public synchronized void saveConversation() {
		if (!CommonUtil.isEmpty(mConversationList)) {
			try {
				mPref.openXML(Constants.markId, "conversation");
				mPref.clearAll();
				int i = 0;
				for (Conversation emp : mConversationList) {
					// Example: a group chat, type 34, at the head of the list is stored as 34,0.
					mPref.putString(emp.getId(), emp.getType() + "," + i);
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes each markId with its list position; the file is cleared first, so an empty list
	 * empties it.
	 */
	public synchronized void saveNearList() {
		try {
			mPref.openXML(Constants.markId, "nearlist");
			mPref.clearAll();
			int i = 0;
			for (EmployeesInfo emp : mNearList) {
				mPref.putInt(emp.getUserMarkId(), i);
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves group rooms, stops both services and clears the XMPP manager singleton; this engine's
	 * field still holds the old reference until connectionXMPP replaces it.
	 */
	public synchronized void closeService() {
		try {
			mGroupMananger.leaveAllRooms();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext.stopService(new Intent(mContext, PacketService.class));
		mContext.stopService(new Intent(mContext, SilkTalkService.class));
		XMPPManager.clearInstance();
	}

	/**
	 * Reads markId to position pairs, keeps the ones that are cached employees, stores the
	 * position in the employee's index and sorts with NearSort. A malformed value stops the read,
	 * and mNearList is still replaced with what was collected, unsorted.
	 */
	public void loadNearList() {
		LinkedList<EmployeesInfo> list = new LinkedList<EmployeesInfo>();
		try {
			mPref.openXML(Constants.markId, "nearlist");
			Map<String, ?> keys = mPref.getAll();
			for (Map.Entry<String, ?> m : keys.entrySet()) {
				String key = m.getKey();
				int value = Integer.parseInt(m.getValue().toString());
				if (key == null || key.equals("")) {
					continue;
				}
				EmployeesInfo info = mEmployees.get(m.getKey());
				if (info != null) {
					info.setIndex(value);
					list.add(info);
				}
			}
			Collections.sort(list, new NearSort());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mNearList.clear();
		mNearList.addAll(list);
	}

	// 以下是管理mConversationList

	/**
	 * 根据markId打开相应的会话
	 * 
	 * @param markId
	 * @return
	 */
	public synchronized Conversation openConversation(String markId) {
		// Finds an existing conversation only; returns null instead of creating one.
		Conversation result = null;
		for (Conversation c : mConversationList) {
			if (markId.equals(c.getId())) {
				result = c;
				break;
			}
		}
		return result;
	}

	/**
	 * 更新群会话的群信息
	 * 
	 * @param markId
	 */
	public synchronized void modifyConversation(String markId) {
		// Re-reads the group and attaches it to the conversation, creating the conversation if
		// needed without adding it to mConversationList.
		Conversation c = openOrCreateConversation(markId, 34);
		Group group = GroupChatManager.getInstance(mContext).getGroupMap().get(markId);
		if (group != null)
			c.setGroup(group);
	}

	/**
	 * 根据markId和type打开或者创建相应会话，找不到对应的联系人、群或客户时返回null
	 * 
	 * @param markId
	 * @param type
	 * @return
	 */
	public synchronized Conversation openOrCreateConversation(String markId, int type) {
		// Returns an existing conversation for markId whatever its type; otherwise builds one for
		// type 33 (employee by markId), 34 (group by markId) or 35 (client). A new conversation is
		// not added to the list; addConversation2List does that. Other types, or a target that is
		// not cached, give null.
		Conversation result = null;
		for (Conversation c : mConversationList) {
			if (markId.equals(c.getId())) {
				return c;
			}
		}
		switch (type) {
		case 33:
			EmployeesInfo emp = mEmployees.get(markId);
			if (emp != null) {
				result = new Conversation(emp);
			}
			break;
		case 34:
			Group group = mGroupMananger.getGroupMap().get(markId);
			if (group != null) {
				result = new Conversation(group);
			}
			break;
		case 35:
			// For clients the markId is the client id as text, turned into a long by
			// StringUtil.stringToLong.
			ClientInfo client = mClientMap.get(StringUtil.stringToLong(markId));
			if (client != null) {
				result = new Conversation(client);
			}
			break;
		}
		return result;
	}

	/**
	 * 根据markId打开或者创建相应的会话，并记录传入的message
	 * 
	 * @param markId
	 * @param m
	 * @param isSync
	 * @return
	 */
	public Conversation openOrCreateConversation(String markId, Message m, int type, boolean isSync) {
		// Adds m to the messages unless isSync, sets it as the last message, adds the conversation
		// to the list if new and records markId with its type in the conversation file. Returns
		// null when the contact cannot be found.
		Conversation c = openOrCreateConversation(markId, type);
		if (c == null) {
			c = null;
		} else {
			if (!isSync) {
				c.getMessages().add(m);
			}
			c.setLastMessage(m);
			addConversation2List(c);
			// 更新本地记录
			synchronized (this) {
				mPref.openXML(Constants.markId, "conversation");
				// Stores the bare type; loadAllConversation accepts this as well as the
				// type-comma-position text from saveConversation.
				mPref.putInt(markId, type);
			}
		}
		return c;
	}

	/**
	 * 将创建的会话添加到mConversationList
	 * 
	 * @param c
	 */
	public void addConversation2List(Conversation c) {
		// Puts a new conversation at the front and ignores a duplicate id, which keeps its place.
		// Trimming happens only when more than 50 are held before adding, so the list can reach
		// 51: 50 becomes 51, and 51 drops one and adds one.
		boolean isHave = false;
		for (Conversation con : mConversationList) {
			if (c.getId().equals(con.getId())) {
				isHave = true;
				break;
			}
		}
		if (!isHave) {
			if (mConversationList.size() > 50) {
				mConversationList.removeLast();
			}
			mConversationList.addFirst(c);
		}
	}

	public boolean hasConversation(Conversation c) {
		// Compares by id, so a different object for the same markId counts as present.
		boolean result = false;
		for (Conversation con : mConversationList) {
			if (c.getId().equals(con.getId())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 提交反馈意见
	 * 
	 * @param content
	 * @return
	 */
	public boolean addFeedBack(String content) {
		// Returns false when sending the feedback throws.
		boolean result = false;
		try {
			result = mOAManager.addFeedBack(content);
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
		return result;
	}

	/**
	 * 删除会话
	 * 
	 * @param markId
	 */
	public void deleteConversation(String markId) {
		// Removes through the iterator so deleting during the loop is allowed, then removes the
		// key from the conversation file.
		for (Iterator<Conversation> it = mConversationList.iterator(); it.hasNext();) {
			if (it.next().getId().equals(markId)) {
				it.remove();
			}
		}
		mPref.openXML(Constants.markId, "conversation");
		mPref.removeKey(markId);
	}

	/**
	 * 删除全部会话
	 */
	public void deleteAllConversation() {
		// Clears both the memory list and the per-user conversation file.
		mConversationList.clear();
		mPref.openXML(Constants.markId, "conversation");
		mPref.clearAll();
	}

	/**
	 * 清除本地的会话缓存
	 */
	public void clearConversationCache() {
		// Clears memory only; the file keeps its entries for the next loadAllConversation.
		mConversationList.clear();
	}

	/**
	 * 从本地文件加载会话列表
	 */
	public void loadAllConversation() {
		// Rebuilds the list from the conversation file, whose values are a type or a type, a comma
		// and a position. Entries whose employee, group or client is not cached are dropped; other
		// types are kept with no target. Run it after those caches are loaded. Sorted with
		// ConversationSort; a parse error stops the read and keeps what was collected.
		LinkedList<Conversation> list = new LinkedList<Conversation>();
		try {
			mPref.openXML(Constants.markId, "conversation"); // 一个会话对应本文件里的一条记录
			Map<String, ?> keys = mPref.getAll();
			for (Map.Entry<String, ?> m : keys.entrySet()) {
				Conversation c = new Conversation();
				String value = m.getValue().toString(); // 会话类型及排序序号
				String key = m.getKey(); // 会话的markId
				if (StringUtil.isEmpty(value) || StringUtil.isEmpty(key)) {
					continue;
				} else {
					c.setId(key);

					String str[] = value.split(",");
					if (str.length == 2) {
						c.setType(Integer.parseInt(str[0]));
						c.setIndex(Integer.parseInt(str[1]));
					} else {
						c.setType(Integer.parseInt(str[0]));
					}

					switch (c.getType()) {
					case 33: {

						EmployeesInfo employee = mEmployees.get(c.getId());
						if (employee != null) {
							c.setEmployee(employee);
							break;
						} else {
							// continue here skips to the next file entry, so the conversation is
							// not added.
							continue;
						}
					}
					case 34: {
						Group group = mGroupMananger.getGroupMap().get(c.getId());
						if (group != null) {
							c.setGroup(group);
							break;
						} else {
							continue;
						}
					}
					case 35: {

						ClientInfo client = mClientMap.get(StringUtil.stringToLong(c.getId()));
						if (client != null) {
							c.setClient(client);
							break;
						} else {
							continue;
						}
					}
					default:
						break;
					}
					list.add(c);
				}
			}
			Collections.sort(list, new ConversationSort());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mConversationList.clear();
		mConversationList.addAll(list);
	}

	/**
	 * 发送消息
	 * 
	 * @param jid
	 * @param msg
	 * @param from
	 * @param to
	 * @param type
	 */
	public boolean sendMessage(String jid, String msg, int type, String from, String to) {
		// Returns false without trying when there is no network. Type 33 sends a one-to-one
		// message, type 34 a group message with from and to; other types return false. Any
		// exception also gives false.
		boolean isSended = false;
		if (!HttpUtil.isNetWorkConnected(mContext)) {
			isSended = false;
		} else {
			switch (type) {
			case 33:
				try {
					mXMPPManager.sendMsg(jid, msg);
					isSended = true;
				} catch (XMPPException e) {
					e.printStackTrace();
					isSended = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 34:
				try {
					mGroupMananger.sendMsg(jid, msg, from, to);
					isSended = true;
				} catch (XMPPException e) {
					e.printStackTrace();
					isSended = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return isSended;
	}

	/**
	 * Example: a<b & c becomes a&lt;b &amp; c.
	 */
	private String dealSpecalMarks(String msgStr) {
		// The ampersand must be replaced first; otherwise the "&" inside the "&lt;" and "&gt;"
		// just produced would be escaped again.
		return msgStr.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 发送短信
	 * 
	 * @param phoneNum
	 * @param content
	 * @return
	 */
	public boolean sendSMS(String phoneNum, String content, int conversationType) {
		// Appends a signature in 【】 brackets: for type 33 the user's name and a fixed digit string
		// followed by the user name, for 35 the name and company mobile, and 35 also marks the
		// message as going to a customer. The text is then escaped and sent. The result is
		// Constants.IsSendSMS, not the send call's own outcome.
		boolean result = false;
		boolean isCustomer = false;
		if (!HttpUtil.isNetWorkConnected(mContext)) {
			result = false;
		} else {
			if (conversationType == 33) {

				content = content + "【" + mUser.getTrueName() + ",555000" + mUser.getUserName()
						+ mContext.getResources().getString(R.string.sms_mark) + "】";
			}
			if (conversationType == 35) {

				content = content + "【" + mUser.getTrueName() + "," + mUser.getCompanyModile()
						+ mContext.getResources().getString(R.string.sms_mark) + "】";
				isCustomer = true;
			}
			try {
				// Escaping after the signature is added means the whole body is escaped once.
				content = this.dealSpecalMarks(content);
				sendSMSMessage(isCustomer, phoneNum, content);
				result = Constants.IsSendSMS;
			} catch (XMPPException e) {
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void sendComposing(String jid) {
		try {
			mXMPPManager.sendComposing(jid);
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the stored user has no vas user id (below 1), fills its fields from the database
	 * employee matching the company number and user name before returning it. Null before login
	 * and after clearData.
	 */
	public User getUser() {
		if (mUser != null && mUser.getVasUserId() < 1L) {
			EmployeesInfo ei = mDB.queryEmployByGroupNumUser(Constants.COMPANY_NUMBER, Constants.USER_NAME_VALUE);
			mUser.transfEmployeInfo(ei);
		}
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public DBUtils getDB() {
		return mDB;
	}

	/**
	 * Created lazily on the first request.
	 */
	public Network getNetwork() {
		if (mNetwork == null) {
			mNetwork = new Network();
		}
		return mNetwork;
	}

	public EServerNetwork getEServerNetwork() {
		if (mEServerNetwork == null) {
			mEServerNetwork = new EServerNetwork();
		}
		return mEServerNetwork;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public String getCause() {
		return mCause;
	}

	public byte getLoginErrorCode() {
		return loginErrorCode;
	}

	public void setLoginErrorCode(byte loginErrorCode) {
		this.loginErrorCode = loginErrorCode;
	}

	public List<EmployeesInfo> getOnLineList() {
		return mOnLineList;
	}

	public void setOnLineList(List<EmployeesInfo> mOnLineList) {
		this.mOnLineList = mOnLineList;
	}

	public LinkedList<EmployeesInfo> getNearList() {
		return mNearList;
	}

	public void setNearList(LinkedList<EmployeesInfo> mNearList) {
		this.mNearList = mNearList;
	}

	/**
	 * 返回ConversationList
	 * 
	 * @return
	 */
	public List<Conversation> getConversationList() {
		// Sorts the live list in place on every call and returns it, not a copy.
		if (mConversationList == null) {
			mConversationList = new LinkedList<Conversation>();

		}
		Collections.sort(mConversationList, new ConversationSort());
		return mConversationList;
	}

	/**
	 * 返回所有会话的消息记录总数
	 * 
	 * @return
	 */
	public int getConversationMessageSize() {

		// Goes through getConversationList, so it also re-sorts the list.
		int messageSize = 0;

		List<Conversation> conversationList = this.getConversationList();

		for (Conversation conversation : conversationList) {

			messageSize += conversation.getMessagesSize();

		}

		return messageSize;
	}

	public List<DepartmentInfo> getDepartments() {
		if (mDepartments == null) {
			mDepartments = new ArrayList<DepartmentInfo>();
		}
		return mDepartments;
	}

	/**
	 * Null when the map is empty or the id is unknown.
	 */
	public DepartmentInfo getDepartmentById(long departmentId) {

		if (mDepartmentsMap != null && !mDepartmentsMap.isEmpty()) {
			return mDepartmentsMap.get(departmentId);
		}

		return null;
	}

	public Map<Long, List<EmployeesInfo>> getMembers() {
		if (mMembers == null) {
			mMembers = new HashMap<Long, List<EmployeesInfo>>();
		}
		return mMembers;
	}

	/**
	 * Creates an empty map on demand instead of returning null.
	 */
	public HashMap<Long, List<EmployeesInfo>> getCurrentUserDepartmentMap() {
		if (currentUserFatherDepsAndEmpsMap == null) {
			currentUserFatherDepsAndEmpsMap = new HashMap<Long, List<EmployeesInfo>>();
		}
		return currentUserFatherDepsAndEmpsMap;
	}

	public Map<String, EmployeesInfo> getEmployees() {
		if (mEmployees == null) {
			mEmployees = new HashMap<String, EmployeesInfo>();
		}
		return mEmployees;
	}

	public MediaPlayer getMessageMP() {
		return mMessageMP;
	}

    /**
     * Plays only when the sound setting is on and the player is idle, so a burst of messages does
     * not restart the sound.
     */
    public void playerMessage() {//播放声音
        if (SettingUtil.isMessagePlaySound(mContext)) {
            if (!mMessageMP.isPlaying())
                mMessageMP.start();
        }
    }

    public int getCrruntChatType() {
        return crruntChatType;
    }

    public void setCrruntChatType(int crruntChatType) {
        this.crruntChatType = crruntChatType;
    }

    public byte getCrruntChatMode() {
        return crruntChatMode;
    }

    public void setCrruntChatMode(byte crruntChatMode) {
        this.crruntChatMode = crruntChatMode;
    }

    public String getCrruntChater() {
        return crruntChater;
    }

    public void setCrruntChater(String crruntChater) {
        this.crruntChater = crruntChater;
    }

    /**
     * 跟群、客户相关
     *
     * @return
     */
    public int getCompanyCount() {
        return mCompanyCount;
    }

    public void setCompany(Company company) {
        this.mCompany = company;
    }

    /**
     * 跟群、客户相关
     *
     * @return
     */
    public Company getCompany() {
        // Creates an empty company on demand, which then stays as the current one.
        if (mCompany == null) {
            mCompany = new Company();
        }
        return mCompany;
    }

    public String getCusId() {
        return cusId;
    }

    public void setCusId(String cusId) {
        this.cusId = cusId;
    }

    public boolean getPermission() {
        return true;
    }

    /***********************************************拜访模块方法领域 begin*********************************************/

    /**
     * 获取拜访计划详细信息
     *
     * @param pid
     * @param employeeId 不大于0时使用当前用户ID
     * @return
     */
    public Visit getVisitPlan(long pid, long employeeId) {
        // Null when the request throws.
        Visit visit = null;
        try {
            if (employeeId <= 0) {
                employeeId = getUser().getUserId();
            }
            visit = mSaleManager.getVisitPlan(pid, employeeId);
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
        return visit;
    }

    /**
     * 获取拜访计划列表
     *
     * @param sDate
     * @param eDate
     * @param owner
     * @param opt
     * @param start
     * @param end
     * @return
     */
    public List<Visit> getVisitPlanList(String sDate, String eDate, String owner, String opt, int start, int end) {
        // Copies into a new list, so the result is never null and is separate from the manager's
        // list.
        List<Visit> visitList = new ArrayList<Visit>();
        try {
            List<Visit> vitList = mSaleManager.getVisitPlanList(sDate, eDate, owner, opt, start, end);
            if (vitList != null && vitList.size() > 0) {
                visitList.addAll(vitList);
            }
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
        return visitList;
    }

    /**
     * 获取拜访记录列表（多条）
     *
     * @param sDate
     * @param eDate
     * @param visiter
     * @param opt
     * @param start
     * @param end
     * @return
     */
    public List<Visit> getVisitRecordList(String sDate, String eDate, String visiter, String opt, int start, int end) {
        // Same contract as getVisitPlanList: an empty list on failure or when there are no
        // records.
        List<Visit> visitList = new ArrayList<Visit>();
        List<Visit> vitList;
        try {
            vitList = mSaleManager.getVisitRecordList(sDate, eDate, visiter, opt, start, end);
            if (vitList != null && vitList.size() > 0) {
                visitList.addAll(vitList);
            }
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
        return visitList;
    }

    /**
     * 获取拜访记录详细信息
     *
     * @param pid
     * @return
     */
    public Visit getVisitRecord(long pid) {
        // Null when the request throws.
        Visit visit = null;
        try {
            visit = mSaleManager.getVisitRecord(pid);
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
        return visit;
    }

    /**
     * 新增拜访计划
     *
     * @param visit
     * @return
     */
    public boolean saveVisitPlan(Visit visit) {
        // False when the request throws.
        boolean isOp = false;
        try {
            isOp = mSaleManager.addVisitPlan(visit);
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
        return isOp;
    }

    /**
     * 修改拜访计划
     *
     * @param visit
     * @param employeeId 不大于0时使用当前用户ID
     * @return
     */
    public boolean updateVisitPlan(Visit visit, long employeeId) {
        // A non-positive employeeId is replaced before the call; false on failure.
        boolean isOp = false;
        try {
            if (employeeId <= 0) {
                employeeId = getUser().getUserId();
            }
            isOp = mSaleManager.updateVisitPlan(visit, employeeId);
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
        return isOp;
    }

    /**
     * 保存拜访记录，已有ID时修改，否则新增
     *
     * @param visit
     * @return
     */
    public boolean saveVisitRecord(Visit visit) {
        // Chooses edit or add by the id, so a new record must still have an id of 0 or less.
        boolean isOp = false;
        try {
            if (visit.getId() > 0) {
                isOp = mSaleManager.editVisitRecord(visit);
            } else {
                isOp = mSaleManager.addVisitRecord(visit);
            }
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
        return isOp;
    }
    /***********************************************拜访模块方法领域 end**********************************************/

    /***********************************************电话记录 begin*******************************************/

    /**
     * 获取电话录音数据
     *
     * @param flag
     * @param lp
     * @param fId
     * @return
     */
    public Vector<CallRecords> getCallRecordList(String flag, String lp, String fId) {
        // Null on failure.
        Vector<CallRecords> listCallRecords = null;
        try {
            listCallRecords = mSaleManager.getCallRecordList(flag, lp, fId);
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
        return listCallRecords;
    }
    /***********************************************电话记录 end*********************************************/

    /**
     * 电话录音
     *
     * @param subOrg
     * @param photoType
     * @return
     */
    public boolean startCall(String subOrg, byte photoType) {
        // Checks the recording permission with action 0 first; when the check fails or throws, the
        // call is not started and false is returned.
        boolean startcallTelRes = false;
        try {
            //先校验电话录音权限是否有效
            boolean state;
            state = validDateAction(0);
            if (state) {
                startcallTelRes = mMEGManager.startCall((byte) 1, photoType, subOrg + "");
            } else {
                startcallTelRes = false;
            }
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
        return startcallTelRes;
    }

    /**
     * 电话录音，类型为6
     *
     * @param phoneNumber
     * @return
     */
    public boolean startCall(String phoneNumber) {
        return startCall(phoneNumber + "", (byte) 6);
    }

    /**
     * 校验电话录音权限是否生效
     *
     * @param actionId
     * @return
     */
    public boolean validDateAction(int actionId) {
        // False when the check throws, so startCall treats errors as no permission.
        boolean flag = false;
        try {
            flag = mMEGManager.validDateAction(actionId, "");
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

        return flag;
    }

    /**
     * Null when the list is missing or the index is past its end.
     */
    public InterestInfo getInterestByIndex(Integer index) {
        InterestInfo sel_InterestInfo = null;
        if (mInterestInfoList != null && mInterestInfoList.size() > 0) {
            if (index < mInterestInfoList.size())
                sel_InterestInfo = mInterestInfoList.get(index);
        }
        return sel_InterestInfo;
    }

    public List<InterestInfo> getmInterestInfoList() {
        return mInterestInfoList;
    }

    public void setmInterestInfoList(List<InterestInfo> mInterestInfoList) {
        this.mInterestInfoList = mInterestInfoList;
    }

    /**
     * 保存客户
     *
     * @param employeeId 为0时使用当前用户的VAS用户ID
     * @return
     */
    public boolean saveCustomer(String cusName, String phone, long employeeId, String cusId, List<AddressInfo> addresses) {
        // False when the request throws.
        boolean isSave = false;
        try {
            if (employeeId == 0) {
                employeeId = getUser().getVasUserId();
            }
            isSave = mClientManager.addCustomer(cusName, phone, employeeId, cusId, addresses);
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
        return isSave;
    }

    /**
     * 查询客户信息
     *
     * @param cusId
     * @param employeeId
     * @return
     */
    public EnterpriseQueryInfo getCustomerInfo(long cusId, long employeeId) {
        // Null on failure; the company id comes from the logged-in user.
        EnterpriseQueryInfo enterpriseQueryInfo = null;
        try {
            enterpriseQueryInfo = mClientManager.getCustomerInfo(cusId, employeeId, getUser().getCompanyId());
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
        return enterpriseQueryInfo;
    }

    /********************************************销售模块 begin**********************************************/
    public List<Business> getBusinessList(String subject, String owner, String opt, String state, String level, String cusId, int start, int end) {
        // Sends the user's vas company and user ids with the filters; the result is a new list,
        // empty on failure.
        List<Business> saleList = new ArrayList<Business>();
        try {
            List<Business> saleLt = mSaleManager.getBusinessList(getUser().getVasCompanyId(), getUser().getVasUserId(), subject, owner, opt, state, level, cusId, start, end);
            if (saleLt != null && !saleLt.isEmpty()) {
                saleList.addAll(saleLt);
            }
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
        return saleList;
    }

    /**
     * False when the request throws.
     */
    public boolean saveSale(Business mBusiness) {
        boolean isOp = false;
        try {
            isOp = mSaleManager.addBusiness(mBusiness);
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
        return isOp;
    }

    /**
     * False when the request throws.
     */
    public boolean alterSale(Business mBusiness) {
        boolean isOp = false;
        try {
            isOp = mSaleManager.alterBusiness(mBusiness);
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
        return isOp;
    }

    /**
     * False when the request throws.
     */
    public boolean deleteSale(long bizId, long cusId) {
        boolean result = false;
        try {
            result = mSaleManager.deleteBusiness(bizId, cusId);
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
        return result;
    }
    /********************************************销售模块 end**********************************************/

    /**
     * 获取客户列表，无数据时返回null
     *
     * @param realName
     * @param pageIndex
     * @param pageSize
     * @return
     */
    public List<Business> getClient(String realName, int pageIndex, int pageSize) {
        // Null also when the request throws, since the empty list is turned into null.
        List<Business> bizLisd = new ArrayList<Business>();
        try {
            bizLisd = mSaleManager.getClientsList(realName, pageIndex, pageSize);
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
        return CommonUtil.isEmpty(bizLisd) ? null : bizLisd;
    }
    /************************************************ 客户 end********************************************/

    /**
     * 客户详细信息
     *
     * @param clientCompany 存着上一页传入的客户信息
     */
    public void setClientCompany(ClientCompany clientCompany) {
        Log.v("tag", "set null le:" + clientCompany);
        this.mClientCompany = clientCompany;
    }

    /**
     * Never returns null, because an empty record is created when none was set.
     */
    public ClientCompany getClientCompanyData() {
        Log.v("tag", "get null le:" + mClientCompany);
        if (mClientCompany == null) {
            mClientCompany = new ClientCompany();
        }
        return mClientCompany;
    }

    /**
     * Null on failure.
     */
    public Vector<UserInfo> getLinkManList(long cusId) {
        Vector<UserInfo> linkMans = null;
        try {
            linkMans = mSaleManager.getLinkManList(cusId);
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
        return linkMans;
    }

    /**
     * Null on failure.
     */
    public Vector<BaseInfo> getFabricList(String bizId, String eId) {
        Vector<BaseInfo> fabrics = null;
        try {
            fabrics = mSaleManager.getFabricList(bizId, eId);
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
        return fabrics;
    }

    /**
     * Null on failure.
     */
    public Vector<BaseInfo> getMomentList() {
        Vector<BaseInfo> moments = null;
        try {
            moments = mSaleManager.getMomentList();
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
        return moments;
    }

    /**
     * Null on failure.
     */
    public Vector<BaseInfo> getDictList(int dictType, int dictName) {
        Vector<BaseInfo> dicts = null;
        try {
            dicts = mSaleManager.getDictQueryList(dictType, dictName);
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
        return dicts;
    }

    /********************************************* 当前登录用户信息 begin **************************************/
    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    /**
     * Creates an empty UserInfo on demand, which then stays as the current one.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }

    /**
     * Starts with an empty Business that the manager's result replaces; on failure the empty one
     * comes back.
     */
    public Business getCheckBusiness(int id) {
        Business mBusiness = new Business();
        try {
            mBusiness = mSaleManager.businessView(id);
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
        return mBusiness;
    }

    /**
     * The same server call as deleteSale.
     */
    public boolean deleteBusiness(long bizId, long cusId) {
        boolean result = false;
        try {
            result = mSaleManager.deleteBusiness(bizId, cusId);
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
        return result;
    }

    /********************************************* 签到 begin **************************************/

    /**
     * 获取签到记录列表；type与used都为0时按单日查询全部记录
     *
     * @param userId     员工ID
     * @param type       签到类型
     * @param checkDate  签到日期
     * @param used       使用标示
     * @param start      请求分页开始数
     * @param end        请求分页结束数
     * @param startDate  签到时间段开始时间
     * @param endDate    签到时间段结束时间
     * @param serDeptIds 查询的部门ID
     * @param serEIds    查询的员工ID
     * @return
     */
    public List<SignInHistory> getSignInHistoryList(long userId, int type, String checkDate, int used, int start, int end, String startDate, String endDate, String serDeptIds, String serEIds) {
        // For the single-day query the day is the first ten characters of startDate when it has at
        // least ten, else checkDate; paging and filters are not sent then. mCount takes the
        // manager's count in both cases.
        List<SignInHistory> signInHistoryList = new ArrayList<SignInHistory>();
        try {
            if (type == 0 && used == 0) {
                String day = "";
                if (StringUtil.isNotEmpty(startDate) && startDate.length() >= 10) {
                    day = startDate.substring(0, 10);
                } else {
                    day = checkDate;
                }
                signInHistoryList = mSignInManager.getAllSignInHistoryList(userId, type, day, used);
            } else {
                signInHistoryList = mSignInManager.getSignInHistoryList(userId, type, checkDate, used, start, end, startDate, endDate, serDeptIds, serEIds, getUser().getCompanyId());
            }
            mCount = mSignInManager.getCount();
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
        return signInHistoryList;
    }
    /**
     * 获取有签到查看权限的部门以及其子部门列表
     */
    public List<DepartmentInfo> getCheckInAuthorityDeptList(long userVasId) {
        // For each department id the server grants, adds a clone of the cached department under
        // the company, unless it is the company itself, followed by all its cached
        // sub-departments. Ids not in the cache are skipped, and a non-numeric id stops the loop
        // with STATE 1000.
        List<DepartmentInfo> list = new ArrayList<DepartmentInfo>();
        try {
            //  获取二级权限部门列表数据
            List<String> viewAuthoAdsList = mSignInManager.getCheckAuthorityDept(userVasId);
            for (String id : viewAuthoAdsList) {
                //	二级权限列表部门信息
                Long did = Long.parseLong(id);
                DepartmentInfo dept = getDepartmentById(did);
                if (dept == null) {
                    continue;
                }
                // Cloned so that changing its parent does not alter the cached department that
                // trees and lookups share.
                DepartmentInfo deptInfo = (DepartmentInfo) dept.clone();
                //	设置二级权限部门ParentId为公司ID，防止重复查询子部门数据
                deptInfo.setParentId(Constants.OA_COMPANY_ID);
                if (deptInfo != null) {
                    if (deptInfo.getId() != Constants.OA_COMPANY_ID) {
                        list.add(deptInfo);
                    }
                    //	加载二级权限子部门列表并追加到部门列表
                    list.addAll(getAllSubDept(deptInfo));
                }
            }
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
        return list;
    }

    /********************************************* 签到 end *********************************************/

	@SuppressWarnings("deprecation")
	public boolean getForgotPassword(String mCompany, String mEmployee) {
		// False when the request throws.
		boolean mResult = false;
		try {
			mResult = mEmployeesManager.forgotPwdRecord(mCompany, mEmployee);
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
		return mResult;
	}

	@SuppressWarnings("deprecation")
	public boolean tryUse(String name, String phone, String company, String email) {
		// False when the request throws.
		boolean result = false;
		try {
			result = mLoginManager.tryUseRecord(name, phone, company, email);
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
		return result;
	}

	// 销毁百度地图管理器
	public void freeBaiDuApiManager() {
		if (getmBMapManager() != null) {
			getmBMapManager().destroy();
			setmBMapManager(null);
		}
	}

	public BMapManager getmBMapManager() {
		return mBMapManager;
	}

	public void setmBMapManager(BMapManager mBMapManager) {
		this.mBMapManager = mBMapManager;
	}

	/**
	 * manager 签到、获取签到过程中的一些数据
	 * 
	 */
	public boolean doSignIn(SignInHistory pram){
	    // Signs in with the user's vas ids; the new record id is stored only when signIn returns
	    // without throwing.
	    boolean flag = false;
        try {
            flag = mSignInManager.signIn(pram, getUser().getVasCompanyId(), getUser().getVasUserId());
            mResultId = mSignInManager.getResultId();
        }catch (OutOfMemoryError e) {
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
        return flag;
	}
	
	/**
	 * Sorts the shared list in place by spelling on each call and returns it, not a copy.
	 */
	public synchronized List<ClientCompany> getClientCompany() {
		if(mClientCompanyList == null){
			mClientCompanyList = new ArrayList<ClientCompany>();
		}
		Collections.sort(mClientCompanyList, new ClientCompanySpellSort());
		return mClientCompanyList;
	}
	
	/**
	 * Rebuilds the list of companies whose owner vas id text equals the user's vas id, sorted by
	 * spelling. When mClientCompanyList is null, the mine list comes back cleared.
	 */
	public synchronized List<ClientCompany> getMineClientCompany() {
		List<ClientCompany> tempList = new ArrayList<ClientCompany>();
		if(mMineClientCompanyList != null)
			mMineClientCompanyList.clear();
		if(mClientCompanyList != null){
			for(int i = 0; i < mClientCompanyList.size(); i++){
				if(String.valueOf(getUser().getVasUserId()).equals(mClientCompanyList.get(i).getOwnVasId())){
					tempList.add(mClientCompanyList.get(i));
				}
			}
			if(mMineClientCompanyList == null)
				mMineClientCompanyList = new ArrayList<ClientCompany>();
			mMineClientCompanyList.addAll(tempList);
			Collections.sort(mMineClientCompanyList, new ClientCompanySpellSort());
		}
		return mMineClientCompanyList;
	}

	public synchronized void removeClientCompany(ClientCompany clientCompany) {
		// Memory only, matched by ClientCompany.equals; the database row stays.
		if(mClientCompanyList!=null&&mClientCompanyList.contains(clientCompany)){
			this.mClientCompanyList.remove(clientCompany);
		}
	}

	/**
	 * manager 签到、获取签到详情数据
	 * 
	 */
	public SignInHistory getSignInHistory(long userId, long checkid) {
		// Null on failure.
		SignInHistory history = null;
		try {
			history = mSignInManager.getSignInHistoryDetial(userId, checkid);
		}catch (OutOfMemoryError e) {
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
		return history;
	}

	/**
	 * 
	 * 描述：服务器端返回的当前列表记录数
	 * 
	 */
	public int getTotalCount() {
		// Shared by several paged queries; read it right after the one it belongs to.
		return totalCount;
	}

	public OAManager getOAManagerInst() {
		return mOAManager;
	}

	/**
	 * OA 文档
	 */
	public List<DocInfo> getDocList(int opt,String name, String dateStart, String dateEnd,int reqStart, int reqEnd) {
		// totalCount is updated only when the list request succeeds.
		List<DocInfo> mDocList = null;
		try {
			mDocList = mOAManager.getDocList(opt, name, dateStart, dateEnd,reqStart,reqEnd);
			totalCount = mOAManager.getTotalCount();
		}catch (OutOfMemoryError e) {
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
		return mDocList;
	}

	/**
	 * Null on failure.
	 */
	public DocInfo getDoc(int docOpt, int pId, int docId) {
		DocInfo mDoc = null;
		try {
			mDoc = mOAManager.getDoc(docOpt, pId, docId);
		}catch (OutOfMemoryError e) {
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
		return mDoc;
	}

	/**
	 * OA 通知
	 */
	public List<Notice> getNoticeList(int reqStart, int reqEnd) {
		// Null on failure; totalCount updates only on success.
		List<Notice> mNoticeList = null;
		try {
			mNoticeList = mOAManager.getNoticeList(reqStart, reqEnd);
			totalCount = mOAManager.getTotalCount();
		}catch (OutOfMemoryError e) {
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
		return mNoticeList;
	}

	/**
	 * Null on failure.
	 */
	public Notice getNotice(long noticeId) {
		Notice mNotice = null;
		try {
			mNotice = mOAManager.getNotice(noticeId);
		}catch (OutOfMemoryError e) {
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
		return mNotice;
	}

	/**
	 * OA 审批流
	 */
	public List<FlowViewInfo> getStartWorkFlowList(long workflowType, int start, int end) {
		// Returns only this page but also appends it to mWorkFlowList, which grows across calls
		// until setmWorkFlowList replaces it. On failure the empty list made at the start comes
		// back.
		List<FlowViewInfo> temp = new ArrayList<FlowViewInfo>();
		try {
			if (mWorkFlowList == null) {
				mWorkFlowList = new ArrayList<FlowViewInfo>();
			}
			temp = mOAManager.getStartFlowList(workflowType, start, end);
			if (temp != null) {
				mWorkFlowList.addAll(temp);
				totalCount = mOAManager.getTotalCount();
			}
		}catch (OutOfMemoryError e) {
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
		return temp;
	}

	/**
	 * Null on failure.
	 */
	public List<WorkReportStatus> queryWorkReport(String startDate, String endDate, int start, int end) {
		List<WorkReportStatus> result = null;
		try {
			result = mOAManager.queryWorkReport(startDate, endDate, start, end);
		}catch (OutOfMemoryError e) {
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
		return result;
	}

	/**
	 * Null on failure.
	 */
	public List<WorkReport> getWorkReport(long reportId, String date) {
		List<WorkReport> result = null;
		try {
			result = mOAManager.getWorkReport(reportId, date);
		}catch (OutOfMemoryError e) {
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
		return result;
	}

	/**
	 * Null on failure.
	 */
	public WorkReport viewWorkReport(long reportId) {
		WorkReport result = null;
		try {
			result = mOAManager.viewWorkReport(reportId);
		}catch (OutOfMemoryError e) {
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
		return result;
	}

	/**
	 * False on failure.
	 */
	public boolean saveWorkReport(WorkReport report) {
		boolean result = false;
		try {
			result = mOAManager.saveWorkReport(report);
		}catch (OutOfMemoryError e) {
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
		return result;
	}

	/**
	 * Null on failure.
	 */
	public List<WorkReportReview> loadWorkReportReview(long id) {
		List<WorkReportReview> mWorkReportReview = null;
		try {
			mWorkReportReview = mOAManager.loadWorkReportReview(id);
		}catch (OutOfMemoryError e) {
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
		return mWorkReportReview;
	}

	/**
	 * False on failure.
	 */
	public boolean addWorkReportReview(long id, String content) {
		boolean result = false;
		try {
			result = mOAManager.addWorkReportReview(id, content);
		}catch (OutOfMemoryError e) {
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
		return result;
	}

	/**
	 * A new list, empty on failure or when the manager returns nothing.
	 */
	public List<WorkReport> getCheckWorkReportList(int start, int end) {
		List<WorkReport> result = new ArrayList<WorkReport>();
		try {
			List<WorkReport> temp = mOAManager.getCheckWorkReportList(start, end);
			if (temp != null && !temp.isEmpty()) {
				result.addAll(temp);
			}
		}catch (OutOfMemoryError e) {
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
		return result;
	}
	
	/**
	 * 从签到成功后，对应界面可以获取签到ID
	 * 
	 * @return
	 */
	public long getResultId() {
		return mResultId;
	}

	/**
	 * 设置签到记录ID
	 * 
	 * @param mResultId
	 */
	public void setResultId(long mResultId) {
		this.mResultId = mResultId;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int mCount) {
		this.mCount = mCount;
	}

	public int[] getTaskSkin() {
		return Constants.TASK_ICONS_RED;
	}

	// ---------------------------- 任务模块新封装方法 ---------------------------------
	public List<TaskModel> getTaskCount() {
		// Null on failure.
		List<TaskModel> taskCount = null;
		try {
			taskCount = mTaskManager.getPendingCount();
		}catch (OutOfMemoryError e) {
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
		return taskCount;
	}

	public TaskModel getCurrTaskModel() {
		return currTaskModel;
	}

	public void setCurrTaskModel(TaskModel taskModel) {
		currTaskModel = taskModel;
	}

	/**
	 * Pages the task type in currTaskModel, so setCurrTaskModel comes first. On failure the
	 * previous page in mPendingBizList is returned.
	 */
	public List<PendingBiz> getPendingBizList(int start, int end) {
		try {
			mPendingBizList = mTaskManager.getPendingList(currTaskModel, start, end);
			mTotalCount = mTaskManager.getTotalCount();
		}catch (OutOfMemoryError e) {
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
		return mPendingBizList;
	}

	/**
	 * On failure the previously stored item is returned.
	 */
	public PendingBiz getPendingBiz(int selectId, int pId, PendingBiz biz) {
		try {
			mPendingBiz = mTaskManager.getPendingBiz(selectId, pId, biz);
		}catch (OutOfMemoryError e) {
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
		return mPendingBiz;
	}

	/**
	 * finally copies the task manager's cause even when the call threw; on failure the previous
	 * list is returned.
	 */
	public List<SmmPerson> getSmsApplyPersonList(int taskId, int start, int end) {
		try {
			mSmsApplyPersonList = mTaskManager.getSmsApplyPersonList(taskId, start, end);
		}catch (OutOfMemoryError e) {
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
        }finally {
			setCause(mTaskManager.getCause());
		}
		return mSmsApplyPersonList;
	}

	/**
	 * Returns the server result and copies the cause; returns false when the call throws.
	 */
	public boolean rejectTask(PendingBiz mPendingBiz) {
		try {
			boolean rejectTask = mTaskManager.rejectTask(mPendingBiz);
			mCause = mTaskManager.getCause();
			return rejectTask;
		}catch (OutOfMemoryError e) {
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
		return false;
	}

	public void setPendingBiz(PendingBiz pendingBiz) {
		mPendingBiz = pendingBiz;
	}

	public List<FlowViewInfo> getFinanceList() {
		return mFinance;
	}

	/**
	 * The cause is copied before the request, so getCause reflects the previous task call, not
	 * this one.
	 */
	public List<AuditOpi> getAuditOpinionList(int selectId, long proInsId) {
		setCause(mTaskManager.getCause());
		List<AuditOpi> vector = null;
		try {
			vector = mTaskManager.getAuditOpinionList(selectId, proInsId);
		}catch (OutOfMemoryError e) {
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
		return vector;
	}

	public void setCause(String cause) {
		mCause = cause;
	}

	public PendingBiz getPendingBiz() {
		return mPendingBiz;
	}

	// 该接口是用于返回我所发起的审批流列表
	public List<FlowViewInfo> getmWorkFlowList() {
		return mWorkFlowList;
	}

	public void setmWorkFlowList(List<FlowViewInfo> mWorkFlowList) {
		this.mWorkFlowList = mWorkFlowList;
	}

	public int getTaskTotalCount() {
		return mTotalCount;
	}

	public void setTotalCount(int toatalCount) {
		this.mTotalCount = toatalCount;
	}

	/**
	 * Each result replaces mLeavesFlows; if the call throws, the field keeps the empty list made
	 * first.
	 */
	public List<PendingBiz> getWorkFlows(long bussTypeId, int start, int end) {
		mLeavesFlows = new ArrayList<PendingBiz>();
		try {
			mLeavesFlows = mOAManager.queryWorkFlows(bussTypeId, start, end);
			totalCount = mOAManager.getTotalCount();
		}catch (OutOfMemoryError e) {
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
		return mLeavesFlows;
	}

	public void setLeaveFlows(List<PendingBiz> mLeavesFlows) {
		this.mLeavesFlows = mLeavesFlows;
	}

	public List<PendingBiz> getLeaveFlows() {
		return mLeavesFlows;
	}

	/**
	 * False on failure.
	 */
	public boolean launchWorkFlow(PendingBiz curPendingBiz) {
		boolean isApply = false;
		try {
			isApply = mTaskManager.launchWorkFlow(curPendingBiz);
		}catch (OutOfMemoryError e) {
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
		return isApply;
	}

	/**
	 * False on failure.
	 */
	public boolean askingWorkFlow(PendingBiz curPendingBiz) {
		boolean isApply = false;
		try {
			isApply = mTaskManager.askingWorkFlow(curPendingBiz);
		}catch (OutOfMemoryError e) {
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
		return isApply;
	}

	public List<DialInfo> getData() {
		return this.mDialData;
	}

	/**
	 * Rebuilds dial entries from phone contacts, clients and employees, in that order, then sorts
	 * the combined list with ContactSort. The three lists are created together on first use and
	 * cleared each time. Phone contacts are included only after loadContacts has run.
	 */
	public synchronized void dataMerging() {
		if (mDialData == null) {
			mDialData = new ArrayList<DialInfo>();
			mDialClients = new ArrayList<DialInfo>();
			mDialStaffs = new ArrayList<DialInfo>();
		}
		mDialData.clear();
		mDialClients.clear();
		mDialStaffs.clear();
		if (CommonUtil.isNotEmpty(mDialContacts)) {
			addContacts();
		}
		if (CommonUtil.isNotEmpty(mClients)) {
			addClients();
		}
		if (CommonUtil.isNotEmpty(mEmployees)) {
			addStaffs();
		}
		if (mDialData.size() > 0) {
			Collections.sort(mDialData, new ContactSort());
		}
	}

	/**
	 * 获取来电、未接和去电记录，并按CallLogSort排序
	 */
	public List<CallLogInfo> getCallLogList() {
		// Merges incoming and missed calls, filtered and classified by
		// getFromTypeForIncomingAndMiss, with outgoing calls matched through getCaller, then sorts
		// with CallLogSort. Matching reads the dial lists, so dataMerging and loadContacts come
		// first.
		List<CallLogInfo> adapterList = new ArrayList<CallLogInfo>();
		List<CallLogInfo> incomingAndMissCall = CallLogUtil
				.callLogFilter(mDB.queryIncomingAndMissedCall());
		
		CallLogInfo callLogInfo = null;
		for (Iterator<CallLogInfo> iterator = incomingAndMissCall.iterator(); iterator.hasNext();) {
			callLogInfo = iterator.next();
			getFromTypeForIncomingAndMiss(callLogInfo);
		}
		
		adapterList.addAll(incomingAndMissCall);
		
		List<CallLogInfo> outgoingCall = mDB.queryOutgoingCall();
		
		for (Iterator<CallLogInfo> iterator = outgoingCall.iterator(); iterator
				.hasNext();) {
			callLogInfo = iterator.next();
			callLogInfo.setLinkPerson(getCaller(callLogInfo));
		}
		
		adapterList.addAll(outgoingCall);
		
		Collections.sort(adapterList, new CallLogSort());
		return adapterList;
	}
	
	/**
	 * 通过fromType的类型的不同查询对应的联系人
	 * 
	 * @param callLog
	 * @return
	 */
	public DialInfo getCaller(final CallLogInfo callLog){
		// Looks up the contact by the stored source type: 2 staff by extension, 3 client, 6 or 8
		// phone contacts. For 6 and 8 the type is checked again and saved back, becoming 6 when a
		// contact matches and 8 when none does. Other types return null.
		int fromType = callLog.getCallFromType();
		String number = callLog.getNumber();
		DialInfo caller = null;
		switch (fromType) {
		case 2:
			caller = getCallerInStaff(number);
			break;
		case 3:
			caller = getCallerInClient(number);
			break;
		case 6:
		case 8:
			// 因为如果在电话本上删除联系人之后callFromType不会重新获取，所以再次判断一次
			caller = getCallerInContacts(number);
			if (caller == null) {
				if (mDB.updateCallOutLog(callLog, 8)) {
					callLog.setCallFromType(8);
				}
			}else{
				if (mDB.updateCallOutLog(callLog, 6)) {
					callLog.setCallFromType(6);
				}
			}
			break;
		default:
			break;
		}
		return caller;
	}
	
	/**
	 * 按分机号从员工中查找
	 * 
	 * @param number
	 * @return
	 */
	private DialInfo getCallerInStaff(String number){
		// Exact match on extension number; null when nothing matches.
		DialInfo caller = null;
		// 先从员工里面查找
		if(!CommonUtil.isEmpty(mDialStaffs)){
			for (DialInfo employeesInfo : mDialStaffs) {
					if(employeesInfo.getExtNumber().equals(number)){
						caller = employeesInfo;
						break;
					}
			}
		}

		return caller;
	}
	
	/**
	 * 按ID或号码从客户联系人中查找
	 * 
	 * @param number
	 * @return
	 */
	private DialInfo getCallerInClient(String number){
		// The cleaned number must parse as a long, or the exception is printed and null returned.
		// A client matches by an id equal to it, or by main, second or third number equal to the
		// raw number.
		DialInfo caller = null;
	
		// 再从客户联系人里面查询
		String tmpNumber = StringUtil.dealPhoneNumber(number);
		if(StringUtil.isNotEmpty(tmpNumber)){
			long NumberId=0L;
			try {
				NumberId=Long.parseLong(tmpNumber);
				
				if(!CommonUtil.isEmpty(mDialClients)){
					for (DialInfo client : mDialClients) {
						if(client.getId()==NumberId||client.getMainNumber().equals(number) ){
							caller = client;
							break;
						}else if(client.getSencondNumber().equals(number)){
							caller = client;
							break;
						}else if(client.getThirdNumber().equals(number)){
							caller = client;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return caller;
	}
	
	/**
	 * Returns the first contact that holds the number among any of its phones.
	 */
	private DialInfo getCallerInContacts(String number){
		DialInfo caller = null;
		
		if(!CommonUtil.isEmpty(mDialContacts)){
			for (DialInfo dialInfo : mDialContacts) {
				List<PhoneInfo> numbers = dialInfo.getPhones();
				for (PhoneInfo num : numbers) {
					if(num.getPhoneNumber().equals(number)){
						caller = dialInfo;
					}
				}
				if(caller!=null){
					break;
				}
			}
		}
		
		return caller;
		
	}
	
	/**
	 * 根据来电号码确定来电类型和对应的联系人
	 */
	private void getFromTypeForIncomingAndMiss(CallLogInfo callLog){
		// Checks in priority order: an employee whose extension equals the number without its
		// fixed six-digit prefix (type 2, number rewritten to the extension), then a phone contact
		// whose id the database links to the number (6), then a client holding the number (3), and
		// otherwise 8.
		String number =callLog.getNumber() ;
		// 以951651开头的号码先按分机号从员工中查找
		if(number.startsWith("951651") && !CommonUtil.isEmpty(mDialStaffs)){
			for (DialInfo employee : mDialStaffs) {
				if (employee.getExtNumber().equals(number.substring(6))){
					callLog.setNumber(employee.getExtNumber());
					callLog.setCallFromType(2);
					callLog.setLinkPerson(employee);
					return;
				}
			}
		}
		// 首先取出从通讯录里面的查找
		long linkManId = mDB.getContactIdByNumber(callLog.getNumber());
		
		if(!CommonUtil.isEmpty(mDialContacts)){
			for (DialInfo dialInfo : mDialContacts) {
				if(dialInfo.getId()==linkManId){
					callLog.setCallFromType(6);
					callLog.setLinkPerson(dialInfo);
					return;
				}
			}
		}
		
		// 再从客户联系人里面查询
		
		if(!CommonUtil.isEmpty(mDialClients)){			
			for (DialInfo client : mDialClients) {
				List<PhoneInfo> phones = client.getPhones();
				for(PhoneInfo phone : phones){
					if(phone.getPhoneNumber().equals(number)){
						callLog.setCallFromType(3);
						callLog.setLinkPerson(client);
						return;
					}
				}
			}
		}
		
		callLog.setCallFromType(8);
	}

	/** 
	 * 获取当前通讯录中的联系人
	 */
	public void loadContacts() {
		// Replaces the list from the device contacts provider, then sorts it with ContactSort.
		mDialContacts = mPhonebookManager.loadContact(mContext
				.getContentResolver());
		try {
			if (mDialContacts.size() > 0) {
				Collections.sort(mDialContacts, new ContactSort());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until dataMerging has run.
	 */
	public List<DialInfo> getDialClients() {
		return mDialClients;
	}

	public List<CallLogInfo> getCallLogInfos() {
		// Built once and cached; refreshCallLogInfos rebuilds it when the log changes (the dial pad's
		// call_success and phone state receiver).
		if (mCallLogInfos == null) {
			mCallLogInfos = getCallLogList();
		}
		return mCallLogInfos;
	}

	/**
	 * 更新mCallLogInfos，通话记录变化后刷新
	 */
	public void refreshCallLogInfos() {
		// Assigns a new list rather than refilling the old one, so callers still holding the old
		// list do not see the change.
		mCallLogInfos = getCallLogList();
	}
	
	/**
	 * Loads device contacts once; afterwards the cached list is returned.
	 */
	public List<DialInfo> getContacts() {
		if (mDialContacts == null) {
			loadContacts();
		}
		return mDialContacts;
	}

	/**
	 * 获取回退步骤列表
	 * @param mPendingBiz 当前待办Biz
	 * @return 获取回退步骤列表
	 */
	public StepApply getBackStepList(PendingBiz mPendingBiz) {
		// Null on failure; mCause updates only on a normal return.
		StepApply mStepApply = null;
		try {
			mStepApply = mTaskManager.getBackStepList(mPendingBiz);
			mCause = mTaskManager.getCause();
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
		return mStepApply;
	}
	
	/**
	 * 取得下一批审批人
	 * @return StepApply 下一批审批人列表（如果返回为空则说明是最后一个审批人）
	 */
	public StepApply getNextApproverList(PendingBiz mPendingBiz) {
		// Null on failure; the cause is copied only on a normal return.
		StepApply mStepApply = null;
		try {
			mStepApply = mTaskManager.getNextApproverList(mPendingBiz);
			setCause(mTaskManager.getCause());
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
		return mStepApply;
	}
	
	/**
	 * 办理OA流程(退回操作)
	 * @param mPendingBiz
	 * @return true成功
	 */
	public boolean getOAstepReturn(PendingBiz mPendingBiz) {
		// False on failure; the cause is copied only on a normal return.
		boolean ret = false;
		try {
			ret = mTaskManager.getOAstepReturn(mPendingBiz);
			mCause = mTaskManager.getCause();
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
		return ret;
	}
	
	/**
	 * Meeting添加临时成员
	 * @param phoneStr
	 * @return true 验证通过并添加成功
	 */
	public boolean tempMemberValidate(String phoneStr){
		// finally copies the meeting manager's cause even when the call threw.
		boolean result = false;
		try{
			result = mMEGManager.addTmpMember(phoneStr);					 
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
		}finally{
			setCause(mMEGManager.getCause());
		}
		return result;		
	}
	
	/**
	 * 设置MEG参会人员，获取会议号
	 * @param members
	 * @param mMeetType
	 * @param mDateText
	 * @param password
	 * @return 返回会议号
	 */
	public String getPreId(MeetingMember[] members,
			int mMeetType, String mDateText, String password){
		// Null on failure; the cause is copied in finally either way.
		String meetId = null;
		try{
			 meetId = mMEGManager.getConferenceId(
					members, mMeetType, mDateText, password);					 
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
		}finally{
			setCause(mMEGManager.getCause());
		}
		return meetId;		
	}
	
	/**
	 * 传送参会人员
	 * @param members
	 * @return true成功
	 */
	public boolean sendMembers(MeetingMember[] members, byte toSendMsg, String meetId){
		// False on failure; the cause is copied in finally.
		boolean success = false;
		try{
			success = mMEGManager.sendMembers(
					members, toSendMsg, meetId);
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
		}finally{
			setCause(mMEGManager.getCause());
		}
		return success;		
	}
	
	/**
	 * 快速发起会议
	 * @param meetId
	 * @return true 成功
	 */
	public boolean startConference(String meetId){
		// False on failure; the cause is copied in finally.
		boolean success = false;
		try{
			success = mMEGManager.startConference(meetId);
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
		}finally{
			setCause(mMEGManager.getCause());
		}
		return success;		
	}
	
	/**
	 * 将List装化的MeetingMember装换为array类型
	 * 
	 * @param vMembers
	 *            List装化的MeetingMember
	 * @return array类型的MeetingMember
	 */
	public MeetingMember[] listMembers2Array(List<MeetingMember> vMembers) {
		// Copies references, so resetting the id of a type 3 member also changes the object in the
		// list passed in.
		MeetingMember[] aMembers = null;

		int len = vMembers.size();

		aMembers = new MeetingMember[len];

		for (int i = 0; i < len; i++) {
			aMembers[i] = vMembers.get(i);

			// 添加临时成员时，员工id值为0
			if (aMembers[i].memberType == 3) {
				aMembers[i].memberId = 0L;
			}
		}
		return aMembers;
	}
	
	/**
	 * 获取OA所有流程分类
	 * @return 返回流程分类列表
	 */
	public Vector<FMTypeInfo> getTypeList() {
		// Null on failure.
		Vector<FMTypeInfo> vect = null;
		try{			
			vect = mOAManager.getTypeList();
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
		return vect;
	}
	
	public ClientInfo getmClientInfo() {
		return mClientInfo;
	}

	public void setmClientInfo(ClientInfo mClientInfo) {
		this.mClientInfo = mClientInfo;
	}
	

	public void setEmpl(EmployeesInfo e) {
		mCurEmployeesInfo = e;
	}

	public EmployeesInfo getEmpl() {
		if (mCurEmployeesInfo == null)
			mCurEmployeesInfo = new EmployeesInfo();
		return mCurEmployeesInfo;
	}
	
	public void setVCardBean(VCardBean mVCardBean) {
		this.mVCardBean = mVCardBean;
	}
	
	public VCardBean getVCardBean() {
		return mVCardBean;
	}
	

	
	public boolean isFromCard() {
		return isFromCard;
	}

	public void setFromCard(boolean isFromCard) {
		this.isFromCard = isFromCard;
	}


	public boolean isFromCardForSignIn() {
		return isFromCardForSignIn;
	}

	public void setFromCardForSignIn(boolean isFromCardForSignIn) {
		this.isFromCardForSignIn = isFromCardForSignIn;
	}

	/**
	 * 修改名片
	 * @param mNewVCardBean 新的名片数据
	 * @return true 修改成功
	 */
	public boolean saveCard(VCardBean mNewVCardBean) {
		// Reads mUser directly rather than through getUser, so no database refresh happens first.
		boolean success = false;
		try {
			success = mClientManager.saveCard(String.valueOf(mUser
					.getVasUserId()), mNewVCardBean);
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
		return success;
	}
	
	public boolean isFromSaleAdd() {
		return isFromSaleAdd;
	}

	public void setFromSaleAdd(boolean isFromSaleAdd) {
		this.isFromSaleAdd = isFromSaleAdd;
	}
	
	/**
	 * 查看已签到评论接口
	 * @param checkid
	 * @return
	 */
	public List<SignInCommentInfo> getCheckComment(long checkid) {
		// The manager's result replaces the empty list, so null can come back if the manager
		// returns it.
		List<SignInCommentInfo> result = new ArrayList<SignInCommentInfo>();
		try {
			result = mSaleManager.queryCheckInfoFromEservice(checkid);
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
		return result;
	}
	
	/**
	 * 添加签到评论接口
	 */
	public boolean SignInCommentAdd(SignInCommentInfo cmeId) {
		// False on failure.
		boolean result = false;
		try {
			result = mSaleManager.addComment(cmeId);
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
		return result;
	}
	
	/**
	 * 更新数据库中的用户群
	 */
	public void updateGroupDB()
	{
		// Writes every cached group; the first failure stops the rest and is printed.
		try {

			List<Group> list=mGroupMananger.getGroupList();
			for(Group gp : list){
				mDB.updateGroup(gp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 删除数据库中的用户群
	 * 
	 */
	public void deleteGroupDB()
	{
		
		// Deletes the rows stored under the current Constants.markId.
		try {
			mDB.delGroup(Constants.markId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 获得公司回拨结果
	 * @return 
	 */
	public  boolean getCompanyCallback(){
		// Returns false without a call when nobody is logged in.
		boolean result=false;
		try {
			if(mUser!=null){
				result=mMEGManager.saveCompanyCallbackRes(mUser.getVasCompanyId());
			}
		}  catch (OutOfMemoryError e) {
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
		return result;
	}
	
	/**
	 * 设置回拨方式
	 * @param type 1：公司回拨、0：个人回拨
	 * @return true 表示设置成功，false 表示设置失败
	 */
	public boolean setCallBackType(byte type) {
		// Copies the cause only on a normal return.
		boolean result = false;
		try {
			result = mMEGManager.setCallbackTypeRes(type);
			mCause = mMEGManager.getCause();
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
		return result;
	}

	/**
	 * 添加联系人信息
	 * 
	 */
	private void addContacts() {
		// One entry per phone number, so a contact with three numbers appears three times; a
		// contact with no number still gets one entry so it can be found by name.
		DialInfo mInfo;
		for (DialInfo info : mDialContacts) {
			List<PhoneInfo> mPhones = info.getPhones();
			if (CommonUtil.isEmpty(mPhones)) {
				mInfo = new DialInfo();
				mInfo.setId(info.getId());
				mInfo.setName(StringUtil.dealNull(info.getName(), ""));
				mInfo.setHighName(mInfo.getName());
				mInfo.setAvatar(info.getAvatar());
				mInfo.setType(info.getType());
				mInfo.setSpell(info.getSpell());
				mInfo.setLastNamePy(info.getLastNamePy());
				mDialData.add(mInfo);
			} else {
				for (int i = 0; i < mPhones.size(); i++) {
					mInfo = new DialInfo();
					mInfo.setId(info.getId());
					mInfo.setName(StringUtil.dealNull(info.getName(), ""));
					mInfo.setHighName(mInfo.getName());
					mInfo.setAvatar(info.getAvatar());
					mInfo.setType(info.getType());
					mInfo.setSpell(info.getSpell());
					mInfo.setLastNamePy(info.getLastNamePy());
					mInfo.setMainNumber(mPhones.get(i).getPhoneNumber());
					mInfo.setHighNumber(mPhones.get(i).getPhoneNumber());
					mDialData.add(mInfo);
				}
			}
		}
	}

	/**
	 * 添加员工
	 * 
	 */
	private void addStaffs() {
		// One entry of type 2 per employee; the extension serves as main and highlighted number,
		// which getCallerInStaff and getFromTypeForIncomingAndMiss match against.
		DialInfo mInfo;		
		
		Iterator<Map.Entry<String, EmployeesInfo>> it = mEmployees.entrySet().iterator();

		Map.Entry<String, EmployeesInfo> entry;
		EmployeesInfo mEmployeesInfo;
		while (it.hasNext()) {
			entry = it.next();
			
			mEmployeesInfo = entry.getValue();
			mInfo = new DialInfo();
			mInfo.setId(mEmployeesInfo.getId());
			mInfo.setName(StringUtil.dealNull(mEmployeesInfo.getName(),""));
			mInfo.setHighName(mEmployeesInfo.getName());
			mInfo.setType((byte) 2);
			mInfo.setSpell(mEmployeesInfo.getSpell());
			mInfo.setExtNumber(mEmployeesInfo.getExtNumber());
			mInfo.setSuperId(mEmployeesInfo.getParentId());
			mInfo.setLastNamePy(mEmployeesInfo.getQuanPing());
			mInfo.setMainNumber(mEmployeesInfo.getExtNumber());
			mInfo.setHighNumber(mEmployeesInfo.getExtNumber());
			mInfo.setVasId(mEmployeesInfo.getVasId());
			mInfo.setPhotoURL(mEmployeesInfo.getPhotoUrl());
			
			// 加入mDialStaffs
			mDialData.add(mInfo);
			mDialStaffs.add(mInfo);
		}

	}

	/**
	 * 添加客户
	 * 
	 */
	private void addClients() {
		// One entry of type 3 per client. Numbers go by position: first to main, second to second,
		// and each later one overwrites the third; empty slots still count. The highlighted number
		// ends as the last non-empty one. Example: [A, empty, B, C] gives main A, no second, third
		// C and highlight C.
		DialInfo mInfo;
		List<String> mTelephones;
		int index;
		for (ClientInfo clientInfo : mClients) {
			mInfo = new DialInfo();
			mInfo.setId(clientInfo.getId());
			mInfo.setVasId(clientInfo.getVasId());
			mInfo.setName(StringUtil.dealNull(clientInfo.getName(), ""));
			mInfo.setHighName(mInfo.getName());
			mInfo.setType((byte) 3);
			mInfo.setSpell(clientInfo.getSpell());
			mInfo.setLastNamePy(clientInfo.getQuanPing());
			mInfo.setClinent_code(clientInfo.getClientCode());
			mInfo.setCursName(clientInfo.getCusName());

			mTelephones = clientInfo.getNumberList();
			index = 0;

			for (String phone : mTelephones) {
				index++;
				if (StringUtil.isEmpty(phone)) {
					continue;
				}
				if (index == 1) {
					mInfo.setClientOtherNumber(false);
					mInfo.setMainNumber(phone);
					mInfo.setHighNumber(phone);
				} else if (index == 2) {
					mInfo.setClientOtherNumber(true);
					mInfo.setSencondNumber(phone);
					mInfo.setHighNumber(phone);
					Log.v("tag", "phone:" + phone);
				} else {
					mInfo.setClientOtherNumber(true);
					mInfo.setThirdNumber(phone);
					mInfo.setHighNumber(phone);
				}
			}
			mDialData.add(mInfo);
			mDialClients.add(mInfo);
		}
		Collections.sort(mDialClients, new ContactSort());
	}
	
	public void setMainContext(MainActivity m) {
		this.mMainActivity = m;
	}

    public MainActivity getMainContext() {
        if (this.mMainActivity != null)
            return mMainActivity;
        return null;
    }

	/**
	 * Builds the markId key the same way loadDatabase does.
	 */
	public EmployeesInfo getEmployeeByExtNo(String extNo) {
		
		if (mEmployees != null)
			return mEmployees.get(extNo + "."+ Constants.COMPANY_NUMBER);
		else
			return null;
	}

	/**
	 * 获取公告类型
	 * 
	 * @return
	 */
	public List<NoticeTypeInfo> getNoticeType() {
		// Only out-of-memory and the generic catch exist here, so network errors also end as 1000.
		List<NoticeTypeInfo> result = new ArrayList<NoticeTypeInfo>();
		try {
			List<NoticeTypeInfo> noticeeType = mOAManager.getNoticeTypeList();
			if (noticeeType != null && !noticeeType.isEmpty()) {
				result.addAll(noticeeType);
			}
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 反馈公告
	 * 
	 * @param noticeId
	 * @param feedbackType
	 * @param feedbackContent
	 * @param imgUrl
	 * @param list
	 * @return
	 */
	public boolean saveFeedback(long noticeId, long feedbackType, String feedbackContent, String imgUrl, List<SpeechReport> list) {
		// False on failure.
		boolean result = false;
		try {
			result = mOAManager.addFeedback(noticeId, feedbackType, feedbackContent, imgUrl,list);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 查询反馈
	 * 
	 * @param noticeId
	 * @return
	 */
	public List<FeedbackInfo> queryFeedback(long noticeId) {
		// The manager's result replaces the empty list, so null can come back if the manager
		// returns it.
		List<FeedbackInfo> feedbackList = new ArrayList<FeedbackInfo>();
		try {
			feedbackList = mOAManager.getFeecbackList(noticeId);

		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}

		return feedbackList;
	}

	/**
	 * 获取公告数量
	 * 
	 * @return
	 */
	public int queryNoticeNum() {
		// 0 on failure.
		int num = 0;
		try {
			num = mOAManager.queryNoticeNum(getUser());
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 获取 巡点拍照指定历史记录
	 * 
	 * @param userId
	 * @param type
	 * @param name
	 * @param start
	 * @param end
	 * @return
	 */
	public List<XunDianHistory> getHistoryList(long userId, int type, String name, int start, int end) {
		// totalCount is updated only on success; null on failure.
		List<XunDianHistory> result = null;
		try {
			result = mVicdReviewManager.getHistoryList(userId, getUser().getVasCompanyId(), type, name,
					start, end);
			totalCount = mVicdReviewManager.getTotalCount();
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}


	public EnterpriseQueryInfo getmEnterpriseQueryInfo() {
		return mEnterpriseQueryInfo;
	}

	public void setmEnterpriseQueryInfo(EnterpriseQueryInfo mEnterpriseQueryInfo) {
		this.mEnterpriseQueryInfo = mEnterpriseQueryInfo;
	}

	/**
	 * 获取公海，私海企业
	 * 
	 * @param readonly
	 * @param personal
	 * @param start
	 * @param end
	 * @param clickName
	 * @param searchType
	 * @return
	 */
	public List<EnterpriseQueryInfo> getEnterpriseQuery(String readonly, String personal, int start, int end, String clickName, int searchType) {

		// Keeps the empty list when the manager returns null or throws.
		List<EnterpriseQueryInfo> backList = new ArrayList<EnterpriseQueryInfo>();
		try {
			List<EnterpriseQueryInfo> list = mSaleManager.getEnterpriseQuery(readonly, personal, start, end, clickName, searchType);
			if (list != null)
				backList = list;
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}

		return backList;

	}

	/**
	 * 获取公司联系人列表
	 * 
	 * @param cusId
	 *            企业Id
	 * @param employeeId
	 *            未使用，按当前用户查询
	 * @return
	 */
	public List<ClientQueryInfo> getClientQuery(long cusId, long employeeId) {
		// The employee is always the current user; the employeeId argument is not sent.
		List<ClientQueryInfo> list = new ArrayList<ClientQueryInfo>();
		try {
			list = mSaleManager.getClientQuery(cusId, getUser().getVasUserId(), getUser().getVasCompanyId());
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取与会视频会议列表
	 * 
	 * @return
	 */
	public List<VideoConferenceInfo> getVideoConferenceListQuery() {
		// Sends the user's boss id and vas company id.
		List<VideoConferenceInfo> list = new ArrayList<VideoConferenceInfo>();
		try {
			list = mMEGManager.getVideoConferenceListQuery(getUser().getUserBossId(), getUser().getVasCompanyId());
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询审批流
	 * 
	 * @param underpan
	 * @return
	 */
	public ApplyAfterInfo getQueryFlow(String underpan) {
		// The manager's result replaces the empty object, so null can come back.
		ApplyAfterInfo mApplyAfterInfo = new ApplyAfterInfo();
		try {
			mApplyAfterInfo = mOAManager.getQueryFlow( underpan);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return mApplyAfterInfo;
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPassword
	 * @param firstPwd
	 * @param secondPwd
	 * @return
	 */
	public boolean getChangePassword(String oldPassword, String firstPwd, String secondPwd) {
		// False on failure.
		boolean mResult = false;
		try {
			mResult = mEmployeesManager.getChangePassword(getUser().getVasCompanyId(), getUser().getVasUserId(),
					oldPassword, firstPwd, secondPwd);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return mResult;
	}

	/**
	 * 同步最近会话列表，服务器返回的结果由 dealSynRecentList 处理
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return
	 */
	public boolean getSynRecentList(String startTime, String endTime) {
		// True means only that the request went out without throwing.
		try {
			mRecentManager.getSynRecent(startTime, endTime);
			return true;
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 处理同步最近会话后返回的数据
	 * 
	 * @param info
	 */
	public void dealSynRecentList(RecentInfoIQ info) {
		// Errors while processing the reply set a STATE code and are otherwise dropped.
		try {
			mRecentManager.dealSynRecent(info);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
	}

	/**
	 * 获取与商谈对象的聊天记录
	 * 
	 * @param chater
	 *            商谈对象
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @param index
	 * @param resultCount
	 * @param msgType
	 *            消息类型
	 * @return
	 */
	public boolean getRecordMsgList(String chater, String start, String end, int index, String resultCount, int msgType) {
		// True means only that the request went out; the records arrive through dealRecordMsgList.
		try {
			mRecordManager.getRecordList(chater, start, end, index, resultCount, msgType);
			return true;
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 处理同步聊天记录后返回的数据
	 * 
	 * @param info
	 */
	public void dealRecordMsgList(MessageInfoIQ info) {
		// Errors while processing the records set a STATE code and are otherwise dropped.
		try {
			mRecordManager.dealMsgHistoryList(info);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
	}

	/**
	 * 获取会话消息总数与总页数
	 * 
	 * @param chater
	 * @param start
	 * @param end
	 * @return
	 */
	public boolean getRecordCountList(String chater, String start, String end) {
		// True means only that the count request went out without throwing.
		try {
			mRecordManager.getRecordCount(chater, start, end);
			return true;
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除拜访计划
	 * 
	 * @param planId
	 *            拜访计划 Id
	 * @return
	 */
	public boolean deleteVisitPlan(long planId) {
		boolean result = false;
		// False on failure.
		try {
			result = mSaleManager.deleteVisitPlan(planId);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除拜访记录
	 * 
	 * @param recordId
	 *            拜访记录 Id
	 * @return
	 */
	public boolean deleteVisitRecord(long recordId) {
		boolean result = false;
		// False on failure.
		try {
			result = mSaleManager.deleteVisitRecord(recordId);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询拜访点评
	 * 
	 * @param type
	 *            拜访类型
	 * @param recordId
	 *            拜访ID
	 * @param start
	 *            开始数
	 * @param end
	 *            查询数
	 * @return
	 */
	public List<SignInCommentInfo> queryVisitComment(int type, long recordId, int start, int end) {
		List<SignInCommentInfo> list = null;
		// Null on failure.
		try {
			list = mSaleManager.queryVisitComment(type, recordId, start, end);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 点评
	 * 
	 * @param type
	 *            拜访类型
	 * @param recordId
	 *            拜访ID
	 * @param content
	 *            点评内容
	 * @param ownUserOaId
	 *            用户Id
	 * @return
	 */
	public boolean savaVisitComment(int type, long recordId, String content, long ownUserOaId) {
		boolean result = false;
		// False on failure.
		try {
			result = mSaleManager.savaVisitComment(type, recordId, content, ownUserOaId);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询拜访记录关联拜访计划表
	 * 
	 * @param recordId
	 *            拜访记录Id
	 * @param employeeId
	 *            员工ID
	 * @param cusId
	 *            企业Id
	 * @param bid
	 * @param isRel
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param query
	 * @param queryStart
	 *            开始数
	 * @param queryEnd
	 *            查询数
	 * @return
	 */
	public List<Visit> queryRelatePlanList(long recordId, long employeeId, long cusId, long bid, int isRel,
			String startDate, String endDate, String query, int queryStart, int queryEnd) {
		List<Visit> list = null;
		// totalCount is updated only on success; null on failure.
		try {
			list = mSaleManager.queryRelatePlanList(recordId, employeeId, cusId, bid, isRel, startDate, endDate, query,
					queryStart, queryEnd);
			totalCount = mSaleManager.getTotalCount();
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解除拜访计划与拜访记录的关联
	 * 
	 * @param planId
	 *            拜访计划Id
	 * @param userOAId
	 *            用户Id
	 * @param recordId
	 *            拜访记录Id
	 * @return
	 */
	public boolean offRelateRecord(long planId, long userOAId, String recordId) {
		boolean result = false;
		// False on failure.
		try {
			result = mSaleManager.offRelateRecord(planId, userOAId, recordId);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 关联拜访计划与拜访记录
	 * 
	 * @param planId
	 *            拜访计划Id
	 * @param userOAId
	 * @param userVasId
	 * @param recordId
	 *            拜访记录Id
	 * @return
	 */
	public boolean onRelateRecord(long planId, long userOAId, long userVasId, String recordId) {
		boolean result = false;
		// False on failure.
		try {
			result = mSaleManager.onRelateRecord(planId, userOAId, userVasId, recordId);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除企业
	 * 
	 * @param cusId
	 *            企业id
	 * @param employeeId
	 *            用户id
	 * @return 出错时为 -1
	 */
	public int deleteCustomer(String cusId, String employeeId) {
		int result = -1;
		try {
			result = mSaleManager.deleteCustomer(cusId, employeeId);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据企业查询拜访记录
	 * 
	 * @param customerId
	 *            企业ID
	 * @param customerClientId
	 * @param empId
	 *            员工ID
	 * @param queryStart
	 *            开始数
	 * @param queryEnd
	 *            查询数
	 * @return
	 */
	public List<CallRecords> queryCallRecordList(long customerId, long customerClientId, long empId, int queryStart,
			int queryEnd) {
		// totalCount is updated only on success; null on failure.
		List<CallRecords> list = null;
		try {
			list = mClientManager.queryClientCallRecord(customerId, customerClientId, empId, getUser().getCompanyId(),
					queryStart, queryEnd);
			totalCount = mClientManager.getTotalCount();
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Also stores the server time the sign-in manager captured in this call, read later through
	 * geteServerTime.
	 */
	public List<AttendanceInfo> getAttendancePlace() {
		List<AttendanceInfo> list = new ArrayList<AttendanceInfo>();
		try {
			list = mSignInManager.getAttendancePlace(getUser().getCompanyId());
			seteServerTime(mSignInManager.eServerTime);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return list;
	}

	public String geteServerTime() {
		return eServerTime;
	}

	public void seteServerTime(String eServerTime) {
		this.eServerTime = eServerTime;
	}

	/**
	 * @method 签到 签退
	 * @param pram
	 *            签到信息
	 * @return 服务器返回的结果，出错时为 0
	 */
	public Integer makeAttendance(AttendanceInfo pram) {
		// The reply text must be an integer; anything else lands in the generic catch and returns
		// 0 with STATE 1000.
		Integer flag = 0;
		try {
			String backFlag = mSignInManager.makeAttendance(pram, getUser().getCompanyId(), getUser().getUserId());
			flag = Integer.parseInt(backFlag);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * @method 查看历史考勤
	 * @return
	 */
	public List<AttendanceInfo> getAttendanceHistory() {
		// Returns a new empty list when the request throws.
		List<AttendanceInfo> list = new ArrayList<AttendanceInfo>();
		try {
			list = mSignInManager.getAttendanceHistory(getUser().getCompanyId(), getUser().getUserId());
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询拜访计划关联拜访记录表
	 * 
	 * @param planId
	 *            拜访计划Id
	 * @param employeeId
	 *            员工ID
	 * @param cusId
	 *            企业Id
	 * @param bid
	 * @param isRel
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param query
	 * @param queryStart
	 *            开始数
	 * @param queryEnd
	 *            查询数
	 * @return
	 */
	public List<Visit> queryRelateRecordList(long planId, long employeeId, long cusId, long bid, int isRel,
			String startDate, String endDate, String query, int queryStart, int queryEnd) {
		// totalCount is updated only on success; null on failure.
		List<Visit> list = null;
		try {
			list = mSaleManager.queryRelateRecordList(planId, employeeId, cusId, bid, isRel, startDate, endDate, query,
					queryStart, queryEnd);
			totalCount = mSaleManager.getTotalCount();
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据手机号与密码查询公司
	 * 
	 * @param phoneNum
	 * @param password
	 */
	public List<LoginInfo> loadCompanyByPhoneNum(String phoneNum, String password) {
		// Returns null on any failure and leaves Constants.STATE unchanged.
		List<LoginInfo> list;
		try {
			list = mLoginManager.findCompanyByPhoneNO(phoneNum, password);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 邀请好友进行注册
	 * 
	 */
	public int inviteFriendsRegister(List<String> inviteRepeatList) {
		// Sends the user's company mobile and user name with the numbers; 0 on failure.
		int result = 0;
		try {
			result = mLoginManager.registerHessianPhoneNo(getUser().getCompanyModile(), getUser().getUserName(),
					inviteRepeatList);
		} catch (java.lang.OutOfMemoryError e) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (java.net.ConnectException e) {
			Constants.STATE = 2003;
		} catch (java.net.SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}
}
