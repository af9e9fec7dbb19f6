package com.talrolia.ezgc;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import com.talrolia.ezgc.manager.ClientManager;
import com.talrolia.ezgc.manager.MEGManager;
import com.talrolia.ezgc.manager.SaleManager;
import com.talrolia.ezgc.manager.SignInManager;
import com.talrolia.ezgc.model.AddressInfo;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.CallRecords;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.Company;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;
import com.talrolia.ezgc.model.InterestInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.model.UserInfo;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.SettingUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * <p/>
 * 用于统一对数据的操作，交互
 * <p/>
 */
public class TalkEngine {

    protected Context mContext;

    private int crruntChatType;
    private byte crruntChatMode;

    private String crruntChater;

    private int mCompanyCount;

    private Company mCompany;

    private ClientManager mClientManager;

    private SaleManager mSaleManager;

    private SignInManager mSignInManager;

    private MEGManager mMEGManager;

    private List<InterestInfo> mInterestInfoList;

    /**
     * Total reported by the sign-in manager after the last sign-in history query that did not
     * throw.
     */
    private int mCount;

    private UserInfo mUserInfo;

    private ClientCompany mClientCompany;

    private String cusId;

    private MediaPlayer mMessageMP;

    public void playerMessage() {//播放声音
        if (SettingUtil.isMessagePlaySound(mContext)) {
            // Skips start() while the sound is already playing, so a burst of messages does not
            // restart it. The setting is read on every call, so a change takes effect at once.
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
        // Created lazily so callers never get null. Passing null to setCompany makes the next call
        // return a new empty Company.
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
        boolean flag = true;
        return flag;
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
        // Every wrapper in this class uses the same contract. Nothing is thrown to the caller. A
        // failure is recorded in Constants.STATE and a fallback value is returned. Here the
        // fallback is null; the list methods return an empty list and the boolean methods return
        // false. OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
        // caught at all.
        Visit visit = null;
        try {
            // The current user is resolved inside the try, so a failure while doing so gets the
            // same STATE mapping and null result.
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
            // Both timeout kinds map to 2002, and a refused connection maps to 2003. The specific
            // catches must stay above the final catch of Exception, or the compiler rejects them
            // as unreachable.
            Constants.STATE = 2002;
        } catch (Exception e) {
            // STATE is only written on failure. A successful call leaves whatever code an earlier
            // call set, so callers cannot use it alone to judge this call.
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
        // The manager's result is copied into a fresh list. The caller therefore never sees null,
        // even when the manager returns null or the call fails.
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
        boolean isOp = false;
        try {
            // A positive ID means an existing record to edit; 0 or negative means a new one. A
            // null visit throws here, which ends as STATE 1000 and false.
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
        // Unlike the List methods, the Vector methods return null both on failure and when the
        // manager returns null, so callers must null-check.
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
        boolean startcallTelRes = false;
        try {
            //先校验电话录音权限是否有效
            boolean state;
            // validDateAction catches its own exceptions. A network failure during validation
            // therefore sets STATE there and gives false, and the call itself is never attempted.
            state = validDateAction(0);
            if (state) {
                // Concatenating with "" turns a null subOrg into the text "null" rather than
                // failing.
                startcallTelRes = mMEGManager.startCall(subOrg + "", photoType);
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
        // Fixes the type to 6. As above, a null phoneNumber becomes the text "null".
        return startCall(phoneNumber + "", (byte) 6);
    }

    /**
     * 校验电话录音权限是否生效
     *
     * @param actionId
     * @return
     */
    public boolean validDateAction(int actionId) {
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

    public InterestInfo getInterestByIndex(Integer index) {
        InterestInfo sel_InterestInfo = null;
        if (mInterestInfoList != null && mInterestInfoList.size() > 0) {
            // Only the upper bound is checked. The index must be non-null and non-negative, or
            // unboxing or get() throws. An index equal to or past the size gives null.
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
        boolean isSave = false;
        try {
            // Only exactly 0 is replaced; a negative employeeId is passed through unchanged. Note
            // this uses the VAS user ID, while the visit methods use the plain user ID.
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
        EnterpriseQueryInfo enterpriseQueryInfo = null;
        try {
            // The current user's company ID is always added to the query, so results are scoped to
            // that company.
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
        List<Business> saleList = new ArrayList<Business>();
        try {
            // The VAS company and VAS user IDs always come from the current user; only the filters
            // come from the caller.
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

    public boolean deleteSale(long bizId, long cusId) {
        boolean prizeRecord = false;
        try {
            prizeRecord = mSaleManager.deleteBusiness(bizId, cusId);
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
        return prizeRecord;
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
        List<Business> bizLisd = new ArrayList<Business>();
        try {
            // If the manager throws, the initial empty list is still held. The caller then gets
            // the same null as for no data, so null here does not tell an empty result apart from
            // a failure.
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
        // Unlike the other list methods, an empty result is returned as null, not as an empty
        // list.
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

    public ClientCompany getClientCompanyData() {
        Log.v("tag", "get null le:" + mClientCompany);
        // Same lazy rule: after setClientCompany(null), the next read yields a new empty
        // ClientCompany rather than null.
        if (mClientCompany == null) {
            mClientCompany = new ClientCompany();
        }
        return mClientCompany;
    }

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

    public UserInfo getUserInfo() {
        // Never returns null. After setUserInfo(null), a new empty UserInfo is created here and
        // kept.
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }

    public Business getCheckBusiness(int id) {
        Business mBusiness = new Business();
        try {
            // On failure the caller gets a new blank Business rather than null. If businessView
            // itself returns null, that null is returned.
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

    public boolean deleteBusiness(long bizId, long cusId) {
        boolean prizeRecord = false;
        try {
            prizeRecord = mSaleManager.deleteBusiness(bizId, cusId);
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
        return prizeRecord;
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
        List<SignInHistory> signInHistoryList = new ArrayList<SignInHistory>();
        try {
            // With type and used both 0, the paging, date range and department or employee filters
            // are ignored. Only a single day is queried.
            if (type == 0 && used == 0) {
                String day = "";
                // The day is the first 10 characters of startDate when it has at least 10. For
                // example, a 16-character startDate is cut to its first 10. Otherwise checkDate is
                // used as given.
                if (StringUtil.isNotEmpty(startDate) && startDate.length() >= 10) {
                    day = startDate.substring(0, 10);
                } else {
                    day = checkDate;
                }
                signInHistoryList = mSignInManager.getAllSignInHistoryList(userId, type, day, used);
            } else {
                // Only the paged query is scoped to the current user's company ID.
                signInHistoryList = mSignInManager.getSignInHistoryList(userId, type, checkDate, used, start, end, startDate, endDate, serDeptIds, serEIds, getUser().getCompanyId());
            }
            // mCount is refreshed after either query. It is skipped when the query throws, so it
            // can then describe an earlier result.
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
        List<DepartmentInfo> list = new ArrayList<DepartmentInfo>();
        try {
            //  获取二级权限部门列表数据
            List<String> viewAuthoAdsList = mSignInManager.getCheckAuthorityDept(userVasId);
            for (String id : viewAuthoAdsList) {
                //	二级权限列表部门信息
                Long did = Long.parseLong(id);
                DepartmentInfo deptInfo = (DepartmentInfo) getDepartmentById(did).clone();
                //	设置二级权限部门ParentId为公司ID，防止重复查询子部门数据
                deptInfo.setParentId(Constants.OA_COMPANY_ID);
                if (deptInfo != null) {
                    // A department whose ID equals the company ID is not listed itself, but its
                    // subdepartments are still appended.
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
}
