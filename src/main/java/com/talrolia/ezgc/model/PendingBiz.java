/*
 * Holds one pending workflow item as a mutable record whose public fields other code fills in,
 * covering approval metadata plus leave, repair, payment and contract details. The work-type
 * strings and operation-type constants classify the item. initCurOper reads workType and optList
 * to set curOper and the curOperable bit mask, so set those two fields before calling it. Most
 * long ids start at -1 and curOper at 0 until they are assigned.
 */
package com.talrolia.ezgc.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingBiz {
	/**
	 * optType starts at 1, which equals WORK_OPTYPE_APPR.
	 */
	public static final int WORK_OPTYPE_APPR = 1; // 正常审批
	public static final int WORK_OPTYPE_ASK = 2; // 请求处理
	public static final int WORK_OPTYPE_VALI = 3; // 申请验证

	/**
	 * Values compared against workType; in this class only WORK_TYPE_ASK is tested, by
	 * initCurOper.
	 */
	public static final String WORK_TYPE_COMM = "manual";
	public static final String WORK_TYPE_SUBP = "subProcess";
	public static final String WORK_TYPE_FIRST = "manual-first";
	public static final String WORK_TYPE_ASK = "manual-ask";
	public static final String WORK_TYPE_ENC = "manual-enc";// encashment
	public static final String WORK_TYPE_VALI = "manual-validate";

	// Define the type of activity that would be partitioned
	public static final int PROC_ACTIVITY_TYPE_HEAD = 1;
	public static final int PROC_ACTIVITY_TYPE_NOHEAD = 2;
	public String title;
	public String content;
	public String msgPlanSendDate; // 短信计划发送时间 or the end date of leave
	public String msgContent; // 短信短信消息内容

	public String processname;
	public String flowSubject;
	public String type;
	public String applyDate;
	public String releaseDate; // Start date of voucher post
	public String writeDate;
	public String chownPerson;
	public String object;
	public String motorcycle;
	public String showBitmap;
	public String showBitmapName;
	public String subject;
	public String leaveHour; // 请假小时数
	public String leaveDay; // 开始请假天数
	public String dateStart;
	public String dateEnd;
	public String reason;
	public String phone;
	public String useDate;
	public String cusName;
	public String faultDate;
	public String prodect;
	public String el;
	public String cy;
	public String st;
	public String ld;
	public String ls;
	public String rc;
	public String underpan;
	public String guaranteeNum;
	public String faultAddress;
	public String plateNum;
	public String faultCause;
	public String faultDiagnosis; // 故障描述
	public String address;
	public String startTime;
	public String endTime;
	public String engineNum; // 发动机号码
	public String quantity;
	public String totalMoney;
	public String money;
	public String compulsoryNum; // 交强险号码
	public String sum; // 合计费用
	public String description;
	public String custmerContractPerson; // 客户联系人
	public String contractNumber; // 合同编号
	public String payMoney; // 付款金额
	public String payTime; // 付款时间
	public String payMethod;
	public String payRemarks;
	public String myContractPerson;
	public String contractId;
	public String contractCode;
	public String CorrespondingBusiness;
	public String CorrespondingCustmer;
	public String aboutcontract;
	public String processBaseName = null;
	public String creator = null;
	public String createId = null;
	public String businessName = null;
	public String confidential;
	public int clearanceLevel;
	public SpeechReport curSpeechReport;
	/**
	 * Set by initCurOper to 2 for an ask item and to 1 for any other item; 0 means initCurOper has
	 * not run.
	 */
	public int curOper = 0;
	/**
	 * Both collections start empty rather than null, so callers can add to them without a null
	 * check.
	 */
	public List<String> bitmap = new ArrayList<>();// 拍照
	public Map<Integer, String> map = new HashMap<>();
	public String applyNum; // 编号
	public String instancy; // 紧急程度
	public int priorityLevel; // 紧急程度
	public String recorder; // 记录人
	public String roadHaul;
	public int isBegin = 1; // 1表示可开始，0表示不可开始
	public long eId = -1L; // 在流程中的ID
	public long processBaseId = -1L;
	public long businessId = -1L;
	public String activityDefId = null;
	public long creatorId = -1L;
	public long objectId = -1L;
	public String userNum = null;
	public String mycomment = null;
	public String workId = null;
	public String workType = null;
	public String proctypeName = null;
	public int proctypeSharelevel = -1;
	public long processDefId = -1L;
	public long proInsId = -1L;
	public int optType = 1;
	public String backActId = null;
	public String askingUserId = null;
	/**
	 * These lists start null; initCurOper checks optList for null before reading it.
	 */
	public List<NodeItem> checkedNodes = null;
	public List<String> faultPhoto;
	public String afterContent;
	public List<OperatInfo> optList = null;
	public List<AccessoryInfo> accessoryList;
	public int taskType = 0;
	public String num;
	public String executingState;
	public String contentDescription;
	public String workDate;
	public String dateDura;
	public String customerClass;
	public String serviceClass;
	public String area;
	public String depart;
	/**
	 * Bit mask built by initCurOper, which ORs together the code values of every entry in optList.
	 */
	public int curOperable = 0;
	public List<ProductInfo> mProductInfoList;
	public Map<Integer, String> partsPrice;
	public int isInvotice;
	public String isInvoticeName;
	public String timeOfcontract;
	public String contractSubject;
	public int vehicleType;

	public int applyType;
	public String payRecordId;
	public String changingDate;

	public int employeeId;
	public int prevEmployeeId;
	public String perEmlpId;

	/**
	 * count is private with accessors, unlike the public fields around it.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	private int count;

	public PendingBiz() {
	}

	public boolean moreTimes = false;

	/**
	 * Sets only title and content; every other field keeps its default.
	 */
	public PendingBiz(String t, String c) {
		title = t;
		content = c;
	}

	/**
	 * 初始化当前操作权限
	 */
	public void initCurOper() {
		// 1 is the value for every work type except the ask type.
		curOper = 1;
		// Calling equals on the constant also handles a null workType, which goes to the else
		// branch.
		if (WORK_TYPE_ASK.equals(workType)) {
			curOper = 2;
			// An ask item gets no operation bits.
			curOperable = 0;
		} else {
			if (optList != null && !optList.isEmpty()) {
				for (OperatInfo operatInfo : optList) {
					// For example, code values 1 and 4 give 5. The mask is not cleared first, so
					// bits from an earlier value or call remain.
					curOperable |= operatInfo.getCodeValue();
				}
			}
		}
	}
}
