package com.talrolia.ezgc;
import android.content.Context;
import android.util.Log;
import com.talrolia.ezgc.manager.ClientManager;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.MEGManager;
import com.talrolia.ezgc.manager.OAManager;
import com.talrolia.ezgc.manager.PhonebookManager;
import com.talrolia.ezgc.manager.SaleManager;
import com.talrolia.ezgc.manager.TaskManager;
import com.talrolia.ezgc.model.CallLogInfo;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.FMTypeInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.PhoneInfo;
import com.talrolia.ezgc.model.SignInCommentInfo;
import com.talrolia.ezgc.model.StepApply;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.model.VCardBean;
import com.talrolia.ezgc.ui.MainActivity;
import com.talrolia.ezgc.utils.CallLogSort;
import com.talrolia.ezgc.utils.CallLogUtil;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.ContactSort;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 通信引擎类，与服务器交互，处理逻辑，返回结果
 */
public class TalkEngine {

	/** 缓存 （可获得通讯录和客户联系人、OA、MEG结果模块、联系人）*/
	private Map<String, EmployeesInfo> mEmployees;
	private List<ClientInfo> mClients;

	/** 联系人 包括通讯录和客户联系人数据集**/
	private List<DialInfo> mDialData;

	
	/** 联系人 通讯录数据集*/
	private List<DialInfo> mDialContacts;
	
	/** 联系人 员工数据集*/
	private List<DialInfo> mDialStaffs;
	/** 联系人 客户联系人数据集*/
	private List<DialInfo> mDialClients;

	/** 通话记录 通话记录数据集*/
	private List<CallLogInfo> mCallLogInfos;

	private User mUser;

	protected Context mContext;

	private DBUtils mDB;
	private String mCause;

	// 现在正从事的挂牌单的客户信息 ClientInfo
	private ClientInfo mClientInfo;
	private MainActivity m;

	// 为了方便处理员工信息
	private EmployeesInfo mCurEmployeesInfo;


	private VCardBean mVCardBean;
	
	// 是否是从名片添加界面传回来的
	private boolean isFromCard = false;
	// 是否是从签到添加名片界面传回来
	private boolean isFromCardForSignIn = false;
	// 是否从销售日志添加签到
	private boolean isFromSaleAdd = false;
	private GroupChatManager mGroupMananger;
	private ClientManager mClientManager;

	private OAManager mOAManager;

	private MEGManager mMEGManager;

	private TaskManager mTaskManager;

	private SaleManager mSaleManager;

	private PhonebookManager mPhonebookManager;

	/**
	 * 获取来电、未接和去电记录，并按CallLogSort排序
	 */
	public List<CallLogInfo> getCallLogList() {
		List<CallLogInfo> adapterList = new ArrayList<CallLogInfo>();
		// Incoming and missed calls are filtered and classified from scratch. Outgoing calls keep
		// their stored type and only get their linked person resolved, which may also rewrite
		// types 6 and 8 in the database.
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
		
		// Both groups are merged before sorting, so the result is ordered only by CallLogSort and
		// not by direction.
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
		// Types 6 and 8 are checked again because a contact may have been deleted from or added to
		// the phonebook since the log was stored. The new type is written to the database first
		// and copied into callLog only if that write succeeds.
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
		DialInfo caller = null;
		// 先从员工里面查找
		if(!CommonUtil.isEmpty(mDialStaffs)){
			// The first employee whose extension equals the number wins. Returns null when there
			// are no staff loaded.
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
		DialInfo caller = null;
	
		// 再从客户联系人里面查询
		String tmpNumber = StringUtil.dealPhoneNumber(number);
		if(StringUtil.isNotEmpty(tmpNumber)){
			long NumberId=0L;
			try {
				NumberId=Long.parseLong(tmpNumber);
				
				if(!CommonUtil.isEmpty(mDialClients)){
					for (DialInfo client : mDialClients) {
						// The id test uses the cleaned, parsed number, but the three number fields
						// are compared with the raw number that was passed in. If the cleaned
						// number is not a valid long, parseLong throws and no client is matched at
						// all.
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
	
	private DialInfo getCallerInContacts(String number){
		DialInfo caller = null;
		
		if(!CommonUtil.isEmpty(mDialContacts)){
			for (DialInfo dialInfo : mDialContacts) {
				List<PhoneInfo> numbers = dialInfo.getPhones();
				// The inner loop does not stop on a match, but the result is the same contact; the
				// outer loop stops at the first contact with a matching number.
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
		mDialContacts = mPhonebookManager.loadContact(mContext
				.getContentResolver());
		// If loadContact returns null, the size() call throws inside this try, mDialContacts stays
		// null and getContacts loads again on its next call. A failed sort leaves the list
		// unsorted.
		try {
			if (mDialContacts.size() > 0) {
				Collections.sort(mDialContacts, new ContactSort());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<DialInfo> getDialClients() {
		return mDialClients;
	}

	public List<CallLogInfo> getCallLogInfos() {
		// Built once and cached; only refreshCallLogInfos rebuilds it after calls are deleted.
		if (mCallLogInfos == null) {
			mCallLogInfos = getCallLogList();
		}
		return mCallLogInfos;
	}

	/**
	 * 更新mCallLogInfos，删除通话记录操作后刷新
	 */
	public void refreshCallLogInfos() {
		mCallLogInfos = getCallLogList();
	}
	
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
		StepApply mStepApply = null;
		try {
			mStepApply = mTaskManager.getBackStepList(mPendingBiz);
			// mCause is updated only when the call returns; on any failure it keeps its earlier
			// value. Failures are reported solely through Constants.STATE, and the result stays
			// null.
			mCause = mTaskManager.getCause();
		} catch (OutOfMemoryError e) {
			// Each failure kind maps to its own STATE: OutOfMemoryError 1001, connect and socket
			// timeouts both 2002, ConnectException 2003, anything else 1000.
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
			// Run in finally, so the manager's cause is copied even when the call failed.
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
		MeetingMember[] aMembers = null;

		int len = vMembers.size();

		aMembers = new MeetingMember[len];

		for (int i = 0; i < len; i++) {
			// The array holds the same objects as the list, so resetting memberId here also
			// changes the members in vMembers. An empty list gives an empty array.
			aMembers[i] = (MeetingMember) vMembers.get(i);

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

	public void setFromCardForSignIn(boolean isFromCard) {
		this.isFromCardForSignIn = isFromCard;
	}

	/**
	 * 修改名片
	 * @param mNewVCardBean 新的名片数据
	 * @return true 修改成功
	 */
	public boolean saveCard(VCardBean mNewVCardBean) {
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
		// Starts as an empty list, so a failed request returns an empty list rather than null.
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
		try {

			List<Group> list=mGroupMananger.getGroupList();
			// Each group is written as it comes; if one write throws, the groups already written
			// stay updated and the rest are skipped.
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
		boolean result=false;
		try {
			// With no user, no request is made and false is returned without touching STATE.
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
		boolean result = false;
		try {
			mCause = mMEGManager.getCause();
			result = mMEGManager.setCallbackTypeRes(type);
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
		DialInfo mInfo;
		// One DialInfo is made per phone number, all sharing the contact's id, so a contact with
		// three numbers gives three entries. A contact without numbers still gets one entry with
		// no number.
		for (DialInfo info : mDialContacts) {
			List<PhoneInfo> mPhones = info.getPhones();
			if (CommonUtil.isEmpty(mPhones)) {
				mInfo = new DialInfo();
				mInfo.setId(info.getId());
				// A null name becomes "" so the entry always has a name.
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
		DialInfo mInfo;		
		
		// Entries follow the map's iteration order; no sort is applied to mDialStaffs.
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
			// For staff, both the main and the highlighted number are the extension, which is what
			// getCallerInStaff matches on.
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
			mInfo.setClinent_code(clientInfo.getClientCode());
			mInfo.setCursName(clientInfo.getCusName());

			mTelephones = clientInfo.getNumberList();
			index = 0;

			// index counts every entry, empty ones included, so a number's slot follows its list
			// position. For ["", "a", "b"] the main number stays unset, "a" becomes the second and
			// "b" the third. Any number past the third overwrites the third, and highNumber and
			// clientOtherNumber end up reflecting the last non-empty entry.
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
		// Only mDialClients is sorted; the same objects in mDialData keep insertion order.
		Collections.sort(mDialClients, new ContactSort());
	}
	
	public void setMainContext(MainActivity m) {
		this.m = m;
	}

    public MainActivity getMainContext() {
        if (this.m != null)
            return m;
        return null;
    }

	public EmployeesInfo getEmployeeByExtNo(String extNo) {
		
		if (mEmployees != null)
			return mEmployees.get(extNo + "."+ Constants.COMPANY_NUMBER);
		else
			return null;
	}
	
}
