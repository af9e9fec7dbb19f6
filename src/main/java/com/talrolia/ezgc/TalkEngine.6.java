package com.talrolia.ezgc;

import com.baidu.mapapi.BMapManager;
import com.talrolia.ezgc.manager.EmployeesManager;
import com.talrolia.ezgc.manager.LoginManager;
import com.talrolia.ezgc.manager.OAManager;
import com.talrolia.ezgc.manager.SignInManager;
import com.talrolia.ezgc.manager.TaskManager;
import com.talrolia.ezgc.model.AuditOpi;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.DocInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.FlowViewInfo;
import com.talrolia.ezgc.model.Notice;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.model.SmmPerson;
import com.talrolia.ezgc.model.TaskModel;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.model.WorkReportReview;
import com.talrolia.ezgc.model.WorkReportStatus;
import com.talrolia.ezgc.utils.ClientCompanySpellSort;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.ContactSort;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

// 客户端管理类
public class TalkEngine {

	private LoginManager mLoginManager;
	private SignInManager mSignInManager;
	private OAManager mOAManager;

	// SMM任务模块成员变量
	private TaskManager mTaskManager;

	// 审批流flowView数据列表
	private List<FlowViewInfo> mFinance;

	// 记录当前选择的任务模块名
	private TaskModel currTaskModel;

	// 签到成功后返回的记录ID
	private long mResultId;

	// 记录当前任务模块对应的数目
	private int mCount;

	// 当前网络请求错误的缘由
	private String mCause;

	// 任务列表服务器端返回的总数，用于分页
	private int mTotalCount;

	// 用于记录当前获得到的申请人列表
	private List<SmmPerson> mSmsApplyPersonList;

	// 我发起的审批流List
	private List<FlowViewInfo> mWorkFlowList;

	// 记录审批流记录数目：审批流工单记录数目
	private int totalCount;

	// 当前的PendingBiz数据
	private PendingBiz mPendingBiz;

	// 待办PendingBiz数据列表
	private List<PendingBiz> mPendingBizList;

	// 审批流工单记录数据
	private List<PendingBiz> mLeavesFlows;

	// 封装客户联系人的
	private List<DialInfo> mDialData;
	private List<DialInfo> mDialContacts;
	private List<DialInfo> mDialClients;

	private List<DialInfo> mDialStaffs;

	// 封装公司同事的EmployeesInfo
	private Map<String, EmployeesInfo> mEmployees;

	// 封装客户的ClientInfo
	private List<ClientInfo> mClients;

	// 百度地图管理器，在freeBaiDuApiManager中销毁
	private BMapManager mBMapManager = null;
	private EmployeesManager mEmployeesManager;

	// 封装好当前用户所有客户公司数据
	private List<ClientCompany> mClientCompanyList;
	// 封装好当前用户属于自己的客户公司数据
	private List<ClientCompany> mMineClientCompanyList;

	@SuppressWarnings("deprecation")
	public boolean getForgotPassword(String mCompany, String mEmployee) {
		boolean mResult = false;
		try {
			// Every network wrapper below follows this pattern. A failure is swallowed,
			// Constants.STATE records a code and the default value is returned. Codes: 1001 out of
			// memory, 2002 connect or socket timeout, 2003 connection refused, 1000 anything else.
			// Only the last case prints a stack trace. STATE is written only on failure, so a
			// successful call leaves the previous code in place.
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
	    boolean flag = false;
        try {
            flag = mSignInManager.signIn(pram, getUser().getVasCompanyId(), getUser().getVasUserId());
            // The sign-in record id is read only after signIn returns normally. On any failure
            // mResultId keeps the id from the last successful sign-in.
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
	 * Sorts the shared list in place on every call and returns it directly, so callers and later
	 * removals all work on the same instance. A missing list is replaced by an empty one.
	 */
	public synchronized List<ClientCompany> getClientCompany() {
		if(mClientCompanyList == null){
			mClientCompanyList = new ArrayList<ClientCompany>();
		}
		Collections.sort(mClientCompanyList, new ClientCompanySpellSort());
		return mClientCompanyList;
	}
	
	/**
	 * Returns the companies whose owner id equals the current user's VAS user id, compared as
	 * strings. The same list object is cleared and refilled on each call, so earlier references
	 * see the new result.
	 */
	public synchronized List<ClientCompany> getMineClientCompany() {
		List<ClientCompany> tempList = new ArrayList<ClientCompany>();
		if(mMineClientCompanyList != null)
			mMineClientCompanyList.clear();
		// If the full company list is null, nothing is refilled. The result is then the cleared
		// previous list, or null if there was never one.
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
		// Matching uses equals, and only the first equal element is removed.
		if(mClientCompanyList!=null&&mClientCompanyList.contains(clientCompany)){
			this.mClientCompanyList.remove(clientCompany);
		}
	}

	/**
	 * manager 签到、获取签到详情数据
	 * 
	 */
	public SignInHistory getSignInHistory(long userId, long checkid) {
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
		return totalCount;
	}

	public OAManager getOAManagerInst() {
		return mOAManager;
	}

	/**
	 * OA 文档
	 */
	public List<DocInfo> getDocList(int opt,String name, String dateStart, String dateEnd,int reqStart, int reqEnd) {
		List<DocInfo> mDocList = null;
		try {
			mDocList = mOAManager.getDocList(opt, name, dateStart, dateEnd,reqStart,reqEnd);
			// totalCount is shared by documents, notices, started work flows and work flow
			// queries. It holds the total from whichever of these last succeeded.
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
		List<FlowViewInfo> temp = new ArrayList<FlowViewInfo>();
		try {
			if (mWorkFlowList == null) {
				mWorkFlowList = new ArrayList<FlowViewInfo>();
			}
			// If the request throws, temp keeps the empty list created above. If the manager
			// returns null, null is returned and neither the list nor the total changes.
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
	 * The result is never null. A null or empty page and any failure all give an empty list.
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
		// The shared constant array is returned directly, so changing it affects every caller.
		return Constants.TASK_ICONS_RED;
	}

	// ---------------------------- 任务模块新封装方法 ---------------------------------
	public List<TaskModel> getTaskCount() {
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

	public List<PendingBiz> getPendingBizList(int start, int end) {
		try {
			// This uses currTaskModel, so setCurrTaskModel must be called first. On failure the
			// previous page and total are returned unchanged.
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
		// On failure this returns the PendingBiz cached by an earlier call or by setPendingBiz,
		// not null.
		return mPendingBiz;
	}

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
		// On failure this returns the list from the previous successful call.
		return mSmsApplyPersonList;
	}

	public boolean rejectTask(PendingBiz mPendingBiz) {
		try {
			boolean rejectTask = mTaskManager.rejectTask(mPendingBiz);
			// The cause is taken only after a successful call. On an exception it keeps its
			// earlier value and false is returned.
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
	 * The cause is copied before the request runs, so it holds the message left by the previous
	 * TaskManager call, not by this one.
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

	/**
	 * This sets the task total, mTotalCount, not the OA total returned by getTotalCount.
	 */
	public void setTotalCount(int toatalCount) {
		this.mTotalCount = toatalCount;
	}

	public List<PendingBiz> getWorkFlows(long bussTypeId, int start, int end) {
		// The cached list is reset before the request, so a failed request returns an empty list
		// instead of the previous page.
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
	 * Rebuilds the merged dial list from the contact, client and employee sources, then sorts it
	 * with ContactSort. It is synchronized so that one rebuild cannot run while another is
	 * clearing the same lists.
	 */
	public synchronized void dataMerging() {
		// The three output lists are created together, so mDialClients and mDialStaffs are
		// non-null whenever mDialData is. The clear calls below depend on this.
		if (mDialData == null) {
			mDialData = new ArrayList<DialInfo>();
			mDialClients = new ArrayList<DialInfo>();
			mDialStaffs = new ArrayList<DialInfo>();
		}
		// The lists are cleared and refilled rather than replaced, so references already handed
		// out by getData stay valid and show the new contents.
		mDialData.clear();
		mDialClients.clear();
		mDialStaffs.clear();
		// A source is merged only when it is non-empty. An empty or null source adds nothing and
		// does not clear the others.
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
	
}
