package com.talrolia.ezgc;

import com.talrolia.ezgc.manager.ClientManager;
import com.talrolia.ezgc.manager.EmployeesManager;
import com.talrolia.ezgc.manager.LoginManager;
import com.talrolia.ezgc.manager.MEGManager;
import com.talrolia.ezgc.manager.OAManager;
import com.talrolia.ezgc.manager.RecentManager;
import com.talrolia.ezgc.manager.RecordManager;
import com.talrolia.ezgc.manager.SaleManager;
import com.talrolia.ezgc.manager.SignInManager;
import com.talrolia.ezgc.model.ApplyAfterInfo;
import com.talrolia.ezgc.model.AttendanceInfo;
import com.talrolia.ezgc.model.CallRecords;
import com.talrolia.ezgc.model.ClientQueryInfo;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;
import com.talrolia.ezgc.model.FeedbackInfo;
import com.talrolia.ezgc.model.LoginInfo;
import com.talrolia.ezgc.model.MessageInfoIQ;
import com.talrolia.ezgc.model.NoticeTypeInfo;
import com.talrolia.ezgc.model.RecentInfoIQ;
import com.talrolia.ezgc.model.SignInCommentInfo;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.VideoConferenceInfo;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.fmcg.manager.VicdReviewManager;
import com.talrolia.fmcg.model.XunDianHistory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 出错时写入 Constants.STATE 的错误码：1000 其他异常，1001 内存不足，
 * 2002 连接或读取超时，2003 连接失败。
 */
public class TalkEngine {

	/**
	 * Each public method wraps one manager call. On failure it writes an error code to the shared
	 * Constants.STATE and returns a default value instead of throwing. STATE is only ever written
	 * on failure, so after a success it still holds whatever an earlier failed call left there.
	 */
	private LoginManager mLoginManager;
	private RecentManager mRecentManager;
	private EmployeesManager mEmployeesManager;
	private ClientManager mClientManager;
	private SaleManager mSaleManager;
	private MEGManager mMEGManager;// 视频会议
	private OAManager mOAManager;
	private SignInManager mSignInManager;
	private RecordManager mRecordManager;
	private VicdReviewManager mVicdReviewManager;

	/**
	 * This holds the total row count reported by the last paged query that succeeded. It is shared
	 * across the visit-history, relate-list and call-record queries.
	 */
	private int totalCount;

	/**
	 * This holds the server time taken from the last successful getAttendancePlace call.
	 */
	private String eServerTime;
	
	private EnterpriseQueryInfo mEnterpriseQueryInfo;

	/**
	 * 获取公告类型
	 * 
	 * @return
	 */
	public List<NoticeTypeInfo> getNoticeType() {
		// The manager's list is copied into a fresh list, so a null or empty reply and any failure
		// all give an empty list. This method never returns null.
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
		// This empty list is returned only when the call throws. On success the manager's list is
		// returned as is, so whether the result can be null depends on the manager.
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
		// Zero is returned both for no notices and for a failed call.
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
		// This starts as null, so on failure this method returns null, not an empty list. Callers
		// must null-check it, as they must for queryVisitComment, queryRelatePlanList,
		// queryRelateRecordList and queryCallRecordList.
		List<XunDianHistory> result = null;
		try {
			result = mVicdReviewManager.getHistoryList(userId, getUser().getVasCompanyId(), type, name,
					start, end);
			// totalCount is read only after the list call returns normally. If that call throws,
			// totalCount keeps the count from the previous paged query, whichever manager served
			// it. The same applies in queryRelatePlanList, queryRelateRecordList and
			// queryCallRecordList.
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

		// A null reply is replaced by the empty list, so this method returns a non-null list on
		// every path shown.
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
		// Only a thrown error leaves this empty list in place. Otherwise the manager's reply is
		// returned as is.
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
		// Only a thrown error leaves this empty list in place. Otherwise the manager's reply is
		// returned as is.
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
		// If the call throws, the caller gets this fresh, unfilled ApplyAfterInfo rather than
		// null. It may look like a valid but empty flow unless STATE is checked.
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
		// False means either that the server rejected the change or that the call failed. Only
		// STATE separates the two cases, and STATE is not cleared first.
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
		// True only means getSynRecent returned without throwing. The recent list itself is not
		// returned here.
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
		// This has no return value, so STATE is the only sign that handling the server reply
		// failed.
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
		// As with the recent list, true only means the request went out without an exception. The
		// records come back through dealRecordMsgList.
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
		// Failures while handling the history reply show up only in STATE, since nothing is
		// returned.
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
		// True only means getRecordCount did not throw. No count is returned from this method.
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
		// False covers both a refused delete and a failed call.
		boolean result = false;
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
		// False covers both a refused delete and a failed call.
		boolean result = false;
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
		// False covers both a refused save and a failed call.
		boolean result = false;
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
		// False covers both a refused unlink and a failed call.
		boolean result = false;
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
		// False covers both a refused link and a failed call.
		boolean result = false;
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
		// The -1 default is what callers see on any failure. Whatever the manager returns on
		// success is passed through unchanged.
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

	public List<AttendanceInfo> getAttendancePlace() {
		// This empty list is returned only when the call throws. On success the manager's list is
		// passed through as is.
		List<AttendanceInfo> list = new ArrayList<AttendanceInfo>();
		try {
			list = mSignInManager.getAttendancePlace(getUser().getCompanyId());
			// The server time is copied only after the place list arrives. On failure eServerTime
			// keeps its earlier value, which may be null if no call has succeeded yet.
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
		Integer flag = 0;
		try {
			String backFlag = mSignInManager.makeAttendance(pram, getUser().getCompanyId(), getUser().getUserId());
			// A reply that is not a plain integer, null included, makes parseInt throw
			// NumberFormatException, which lands in the generic Exception branch (STATE 1000), so
			// the method returns 0. Callers cannot tell that from a server reply of "0" without
			// checking STATE.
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
		// The empty list is returned only on failure. On success the manager's list comes back
		// unchanged.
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
		List<LoginInfo> list;
		try {
			// Unlike every other method, this one catches only Exception and never writes STATE.
			// An OutOfMemoryError propagates to the caller, and any failure returns null rather
			// than an empty list.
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
		// A failure returns 0. Callers cannot tell that apart from a server result of 0 except
		// through STATE.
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
