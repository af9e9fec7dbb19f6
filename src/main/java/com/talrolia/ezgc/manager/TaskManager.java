/*
 * Wraps the workflow server's pending-task and approval commands for the signed-in user. Each
 * request method fills a parameter map with a command id and user, company or department ids read
 * through mEngine, sends it with getEServerNetwork().callService, and parses the tagged-text reply
 * by locating tag pairs with indexOf and StringUtil lookups. A typical path is getPendingCount,
 * then getPendingList for one TaskModel, then getPendingBiz to fill one PendingBiz, then
 * getNextApproverList and launchWorkFlow, or the reject, delegate and step-back calls. Success is
 * read from the instance's mResult flag after analytic runs on each reply, so a result must be
 * taken before the next request on the same instance. Numeric task-type codes pick the parse
 * method used when reading a form and the build method used when sending one.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.AccessoryInfo;
import com.talrolia.ezgc.model.AuditOpi;
import com.talrolia.ezgc.model.NodeApplyChoice;
import com.talrolia.ezgc.model.NodeItem;
import com.talrolia.ezgc.model.OperatInfo;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.ProductInfo;
import com.talrolia.ezgc.model.SmmPerson;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.StepApply;
import com.talrolia.ezgc.model.TaskModel;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskManager extends BaseManager {

	public TaskManager(Context context) {
		super(context);
	}
	/**
	 * Every request method dereferences mEngine.getUser(), so mEngine must be non-null before any
	 * of them runs; this setter is one way to supply it.
	 */
	public void setEngine(TalkEngine talkengine){
		this.mEngine = talkengine;
	}
	/**
	 * 返回待办任务统计列表
	 * 
	 * @throws Exception 
	 */
	public List<TaskModel> getPendingCount() throws Exception  {
		// Stays null, not an empty list, when the call fails or doingCount is zero or less, so
		// callers must check for null before iterating.
		List<TaskModel> taskModels = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFQueryDoingCountReq);
		params.put("companyId", mEngine.getUser().getCompanyId());
		params.put("userId", mEngine.getUser().getUserId());
		params.put("deptId", mEngine.getUser().getDepartId());
		String respStr = getEServerNetwork().callService(params);
		analytic(respStr);
		// analytic must run on this reply before mResult is read, otherwise the flag would still
		// describe the previous request made on this manager.
		if (mResult) {
			// doingCount is the overall total across all business types; the same value is copied
			// into every TaskModel through setTotalCount, while each row's own count comes from
			// its <count> tag.
			int totalCount = StringUtil
					.StrtoInt(respStr, "<doingCount>", "</doingCount>");
			if (totalCount > 0) {
				taskModels = new ArrayList<TaskModel>();
				int taskStart = respStr.indexOf("<busiPorCount>");
				int taskEnd = respStr.indexOf("</busiPorCount>");
				String taskStr;
				TaskModel taskModel;
				// Stops when either tag is missing. With
				// "<busiPorCount>A</busiPorCount><busiPorCount>B</busiPorCount>" the first pass
				// takes start 0 and end 15, and the next searches from 16 find 30 and 45.
				while (taskStart >= 0 && taskEnd > 0) {
					// The slice runs from the opening tag up to, but not including, the closing
					// tag, so lookups inside it see only this block's inner tags and cannot pick
					// up values from the next block.
					taskStr = respStr.substring(taskStart, taskEnd);
					taskModel = new TaskModel();
					taskModel.setTotalCount(totalCount);
					String formCode = StringUtil.replace(taskStr,
							"<formCode>", "</formCode>");
					taskModel.setFormCode(formCode);
					taskModel.setCount(StringUtil.StrtoInt(taskStr, "<count>",
							"</count>"));
					taskModel.setProdBussName(StringUtil.replace(taskStr,
							"<busiName>", "</busiName>"));
					taskModel.setProdBussId(StringUtil.string2Long(taskStr,
							"<busiType>", "</busiType>"));
					taskModels.add(taskModel);
					// Both searches resume just past the previous closing tag, so each block is
					// visited once and the loop cannot revisit an earlier block.
					taskStart = respStr.indexOf("<busiPorCount>", taskEnd + 1);
					taskEnd = respStr.indexOf("</busiPorCount>", taskEnd + 1);
				}
			}
		}
		return taskModels;
	}

	/**
	 * 获取单项任务的待办事宜列表
	 * 
	 * @throws Exception 
	 */
	public List<PendingBiz> getPendingList(TaskModel taskModel, int start,
			int end) throws Exception {
		// Always returns a list: it is empty when taskModel is null or the server reports failure,
		// unlike getPendingCount, which returns null in those cases.
		List<PendingBiz> mPends = new ArrayList<PendingBiz>();

		if (taskModel != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFQueryMyExecuteInsReq);
			params.put("companyid", mEngine.getUser().getCompanyId());
			params.put("userId", mEngine.getUser().getUserId());
			// The summary row's prodBussId selects which business type's items the server returns,
			// so taskModel must come from getPendingCount or carry an equivalent id.
			params.put("busiType", taskModel.getProdBussId());
			// queryStart and queryEnd are passed through unchanged as the paging window; no range
			// check is done here.
			params.put("queryStart", start);
			params.put("queryEnd", end);
			String respStr = getEServerNetwork().callService(params);
			analytic(respStr);

			if (mResult) {
				// Assigns the inherited totalCount field, which is overwritten on each successful
				// call; it holds the server's count, not the number of items in this page.
				totalCount = StringUtil.StrtoInt(respStr, "<count>",
						"</count>");
				PendingBiz pend;
				// Scanning only the <objs> block keeps <obj> tags elsewhere in the reply from
				// being read as items.
				String objsStr = StringUtil
						.replace(respStr, "<objs>", "</objs>");
				int objStart = objsStr.indexOf("<obj>");
				int objEnd = objsStr.indexOf("</obj>");
				String objStr;
				while (objStart >= 0 && objEnd > 0) {
					objStr = objsStr.substring(objStart, objEnd);
					pend = new PendingBiz();
					// taskType is copied from the TaskModel id; getNextApproverReq and
					// launchWorkFlow later switch on it to choose the form builder and the
					// entityChildId.
					pend.taskType = taskModel.getId();
					pend.businessId = taskModel.getProdBussId();
					pend.title = StringUtil
							.replace(objStr, "<title>", "</title>");
					pend.proctypeName = StringUtil.replace(objStr,
							"<proctypeName>", "</proctypeName>");
					pend.processBaseId = StringUtil.string2Long(objStr,
							"<processBaseId>", "</processBaseId>");
					pend.processDefId = StringUtil.string2Long(objStr,
							"<proDefId>", "</proDefId>");
					pend.activityDefId = StringUtil.replace(objStr,
							"<activityDefId>", "</activityDefId>");
					pend.eId = StringUtil.string2Long(objStr, "<entityId>",
							"</entityId>");
					pend.workId = StringUtil.replace(objStr, "<workId>",
							"</workId>");
					pend.workType = StringUtil.replace(objStr, "<workType>",
							"</workType>");
					pend.creator = StringUtil.replace(objStr, "<creator>",
							"</creator>");
					pend.creatorId = StringUtil.string2Long(objStr,
							"<creatorId>", "</creatorId>");
					pend.proInsId = StringUtil.string2Long(objStr,
							"<processInstId>", "</processInstId>");
					pend.applyDate = StringUtil.replace(objStr, "<time>",
							"</time>");
					pend.description = StringUtil.replace(objStr, "<desc>",
							"</desc>");
					mPends.add(pend);

					objStart = objsStr.indexOf("<obj>", objEnd + 1);
					objEnd = objsStr.indexOf("</obj>", objEnd + 1);
				}
			}
		}
		return mPends;
	}

	/**
	 * Unlike the other requests, this one identifies the user with the Vas company and user ids
	 * instead of the regular ones.
	 */
	private String getSmsApplyPersonListResp(int taskId, int start,int end) throws Exception  {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQuerySmsApplyPersonListReq);
		map.put("companyId", mEngine.getUser().getVasCompanyId());
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("queryStart", start);
		map.put("queryEnd", end);
		map.put("taskId", taskId);
		return getEServerNetwork().callService(
				map);
	}
	/**
	 * 解析OA合同单的任务消息
	 * 
	 * @param pendingBiz
	 * @param respBody
	 * @throws Exception 
	 */
	private void parseOAContractInfoBody(PendingBiz pendingBiz, String respBody) throws Exception {
		// The tag names match those buildOAContractInfoBody writes back, so a form read here can
		// be resubmitted unchanged. contractId is the exception: launchWorkFlow sends it as
		// entityChildId.
		pendingBiz.priorityLevel = StringUtil.StrtoInt(respBody,
				"<urgentType>", "</urgentType>");
		pendingBiz.subject = StringUtil.replace(respBody,
				"<subject>", "</subject>");
		pendingBiz.contractSubject = StringUtil.replace(respBody,
				"<conSubject>", "</conSubject>");
		pendingBiz.contractNumber = StringUtil.replace(respBody,
				"<serialNumber>", "</serialNumber>");
		pendingBiz.CorrespondingBusiness = StringUtil.replace(
				respBody, "<bizName>", "</bizName>");
		pendingBiz.CorrespondingCustmer = StringUtil.replace(
				respBody, "<customerName>", "</customerName>");
		pendingBiz.chownPerson = StringUtil.replace(
				respBody, "<owner>", "</owner>");
		pendingBiz.executingState = StringUtil.replace(
				respBody, "<status>", "</status>");
		pendingBiz.type = StringUtil
				.replace(respBody, "<type>", "</type>");
		pendingBiz.timeOfcontract = StringUtil.replace(
				respBody, "<signInTime>", "</signInTime>");
		pendingBiz.custmerContractPerson = StringUtil
				.replace(respBody, "<custmerSignatory>",
						"</custmerSignatory>");
		pendingBiz.myContractPerson = StringUtil.replace(
				respBody, "<mySignatory>", "</mySignatory>");
		pendingBiz.contentDescription = StringUtil
				.replace(respBody, "<neironggaishu>",
						"</neironggaishu>");
		pendingBiz.startTime = StringUtil
				.replace(respBody, "<beginTime>",
						"</beginTime>");
		pendingBiz.endTime = StringUtil.replace(
				respBody, "<endTime>", "</endTime>");
		pendingBiz.totalMoney = StringUtil.replace(
				respBody, "<totalMoney>", "</totalMoney>");
		pendingBiz.contractId = StringUtil.replace(
				respBody, "<contractId>", "</contractId>");
	}

	private void parseOAChangeInfoBody(PendingBiz pendingBiz,
			String respBody) throws Exception {
		// prevEmployeeId is read from the whole form body, not from an item, so an <employeeId>
		// inside an item block would also match if none came before it.
		pendingBiz.priorityLevel = StringUtil.StrtoInt(
				respBody, "<urgentType>", "</urgentType>");
		pendingBiz.subject = StringUtil.replace(respBody,
				"<subject>", "</subject>");
		pendingBiz.aboutcontract = StringUtil.replace(
				respBody, "<conSubject>", "</conSubject>");
		pendingBiz.contentDescription = StringUtil
				.replace(respBody, "<neironggaishu>",
						"</neironggaishu>");
		// The product rows sit inside <items>; each <item> in that slice becomes one ProductInfo,
		// in order.
		String product = StringUtil.replace(respBody,
				"<items>", "</items>");
		pendingBiz.prevEmployeeId = StringUtil.StrtoInt(respBody,
				"<employeeId>", "</employeeId>");
		int start = product.indexOf("<item>");
		int end = product.indexOf("</item>");
		List<ProductInfo> list = new ArrayList<ProductInfo>();
		while (start >= 0 && end > 0) {
			ProductInfo temp = new ProductInfo();
			String oneTask = product.substring(start, end);

			temp.setNum(StringUtil.StrtoInt(oneTask, "<num>",
					"</num>"));
			temp.setType(StringUtil.replace(oneTask, "<type>",
					"</type>"));
			temp.setName(StringUtil.replace(oneTask,
					"<products>", "</products>"));
			temp.setDate(StringUtil.replace(oneTask, "<date>",
					"</date>"));
			temp.setMoney(StringUtil.replace(oneTask, "<money>",
					"</money>"));
			list.add(temp);
			start = product.indexOf("<item>", end + 1);
			end = product.indexOf("</item>", end + 1);
		}
		// The list is always replaced, with an empty list when there are no items, so
		// buildOAChangeInfoBody sends an empty products map instead of stale rows.
		pendingBiz.mProductInfoList = list;
	}

	private void parseOAAsaleInfoBody(PendingBiz pendingBiz,
			String respBody) throws Exception {
		String srt;
		pendingBiz.subject = StringUtil.replace(respBody,
				"<subject>", "</subject>");
		// This form carries its priority under <instancy>, not the <urgentType> tag that the other
		// parsers read.
		pendingBiz.priorityLevel = StringUtil.StrtoInt(
				respBody, "<instancy>", "</instancy>");
		pendingBiz.el = StringUtil.replace(respBody,
				"<employee_level>", "</employee_level>");
		pendingBiz.num = StringUtil.replace(respBody,
				"<number>", "</number>");
		pendingBiz.serviceClass = StringUtil.replace(respBody,
				"<service_unit>", "</service_unit>");
		pendingBiz.applyNum = StringUtil.replace(respBody,
				"<claims_no>", "</claims_no>");
		pendingBiz.writeDate = StringUtil.replace(respBody,
				"<write_date>", "</write_date>");
		pendingBiz.underpan = StringUtil.replace(respBody,
				"<chassis_no>", "</chassis_no>");
		pendingBiz.customerClass = StringUtil.replace(respBody,
				"<custom_unit>", "</custom_unit>");
		pendingBiz.address = StringUtil.replace(respBody,
				"<address>", "</address>");
		pendingBiz.phone = StringUtil.replace(respBody,
				"<phone>", "</phone>");
		pendingBiz.motorcycle = StringUtil.replace(respBody,
				"<car_type>", "</car_type>");
		pendingBiz.engineNum = StringUtil.replace(respBody,
				"<engine_no>", "</engine_no>");
		pendingBiz.releaseDate = StringUtil.replace(respBody,
				"<produced_date>", "</produced_date>");
		pendingBiz.plateNum = StringUtil.replace(respBody,
				"<car_no>", "</car_no>");
		pendingBiz.compulsoryNum = StringUtil.replace(respBody,
				"<security_no>", "</security_no>");
		pendingBiz.guaranteeNum = StringUtil.replace(respBody,
				"<warranty_no>", "</warranty_no>");
		pendingBiz.roadHaul = StringUtil.replace(respBody,
				"<mileage>", "</mileage>");
		pendingBiz.faultAddress = StringUtil.replace(respBody,
				"<fault_address>", "</fault_address>");
		pendingBiz.faultDate = StringUtil.replace(respBody,
				"<fault_date>", "</fault_date>");
		pendingBiz.faultDiagnosis = StringUtil.replace(respBody,
				"<fault_remark>", "</fault_remark>");
		pendingBiz.faultCause = StringUtil.replace(respBody,
				"<fault_reason>", "</fault_reason>");
		pendingBiz.workDate = StringUtil.replace(respBody,
				"<work_time>", "</work_time>");
		pendingBiz.afterContent = StringUtil.replace(respBody,
				"<content>", "</content>");
		pendingBiz.showBitmap = StringUtil.replace(respBody,
				"<fault_photo>", "</fault_photo>");
		String path = StringUtil.replace(respBody,
				"<voice_report>", "</voice_report>");
		String voice_time = StringUtil.replace(
				respBody, "<voice_report_time>",
				"</voice_report_time>");
		// A fresh SpeechReport is always attached, and its path and duration are set only when
		// <voice_report> is non-empty, so buildPersonnelAsaleReq sees a non-null report whose
		// fields may be unset.
		pendingBiz.curSpeechReport = new SpeechReport();
		if (path != null && path.length() > 0) {
			pendingBiz.curSpeechReport.setPath(path);
			pendingBiz.curSpeechReport
					.setDuringTime(voice_time);
		}
		srt = StringUtil.replace(respBody, "<items>",
				"</items>");

		int start = srt.indexOf("<item>");
		int end = srt.indexOf("</item>");
		int i = 0;
		// Keys run 0, 1, 2 in item order, because buildPersonnelAsaleReq reads them back by index
		// from 0 to size-1.
		pendingBiz.partsPrice = new HashMap<Integer, String>();
		while (start >= 0 && end > 0) {
			String oneBiz = srt.substring(start, end);
			// Stored as "part-price". A part "filter" at price "35" becomes "filter-35". If either
			// lookup gives null, concatenation writes the text null, which the builder turns back
			// into an empty string.
			pendingBiz.partsPrice.put(i, StringUtil.replace(
					oneBiz, "<replace_part>",
					"</replace_part>")
					+ "-"
					+ StringUtil.replace(oneBiz,
							"<price>", "</price>"));
			i++;
			start = srt.indexOf("<item>", end + 1);
			end = srt.indexOf("</item>", end + 1);
		}
	}

	private void parseDocPendingBiz(PendingBiz pendingBiz, String respBody) throws Exception {
		pendingBiz.subject = StringUtil.replace(respBody,
				"<subject>", "</subject>");
		pendingBiz.content = StringUtil.replace(respBody,
				"<content>", "</content>");
		pendingBiz.recorder = StringUtil.replace(respBody,
				"<writerName>", "</writerName>");
		// rankId is read as an int into clearanceLevel, the same way urgentType feeds
		// priorityLevel.
		pendingBiz.clearanceLevel = StringUtil.StrtoInt(
				respBody, "<rankId>", "</rankId>");
		pendingBiz.priorityLevel = StringUtil.StrtoInt(
				respBody, "<urgentType>", "</urgentType>");
	}

	/**
	 * Returns null when the <atts> block is missing or empty. Otherwise it returns one
	 * AccessoryInfo per <att> block, built from the file path, name and size.
	 */
	private List<AccessoryInfo> getAccessoryList(String respBody) throws Exception {
		List<AccessoryInfo> list = null;
		String atts = StringUtil.replace(respBody, "<atts>",
				"</atts>");
		if (atts != null && !"".equals(atts)) {

			list = new ArrayList<AccessoryInfo>();
			// The scan runs over the whole reply, not the extracted atts text, so any <att> block
			// in the reply is counted once <atts> is non-empty.
			int start = respBody.indexOf("<att>");
			int end = respBody.indexOf("</att>");
			while (start >= 0 && end > 0) {
				String oneTask = respBody.substring(start, end);
				String filePath = StringUtil.replace(oneTask,
						"<filePath>", "</filePath>");
				String fileName = StringUtil.replace(oneTask,
						"<fileName>", "</fileName>");
				String fileSize = StringUtil.replace(oneTask,
						"<fileSize>", "</fileSize>");
				AccessoryInfo accessory = new AccessoryInfo(
						filePath, fileName, fileSize);
				list.add(accessory);
				start = respBody.indexOf("<att>", end + 1);
				end = respBody.indexOf("</att>", end + 1);
			}
		}
		return list;
	}

	private void parseSMMPendingBiz(PendingBiz result, String respBody) throws Exception {
		// 单据标题
		result.subject = StringUtil.replace(respBody,
				"<subject>", "</subject>");
		// 单据日期
		result.applyDate = StringUtil.replace(respBody,
				"<date>", "</date>");
		// The form date comes from <date> into applyDate; buildSMMPendingBiz sends that field back
		// under the key "data".
		result.priorityLevel = StringUtil.StrtoInt(
				respBody, "<urgentType>", "</urgentType>");
		result.msgPlanSendDate = StringUtil.replace(
				respBody, "<msgPlanSendDate>",
				"</msgPlanSendDate>");
		result.content = StringUtil.replace(respBody,
				"<content>", "</content>");
		result.msgContent = StringUtil.replace(respBody,
				"<msgContent>", "</msgContent>");
	}

	/**
	 * Returns null when the server reports failure, and a possibly empty list otherwise.
	 */
	private List<SmmPerson> getSmsApplyPersonListByResp(String respBody) throws Exception {
		List<SmmPerson> result = new ArrayList<SmmPerson>();
		analytic(respBody);
		if (mResult) {
			int totalCount = StringUtil.StrtoInt(respBody,
					"<count>", "</count>");
			// Each person is expected as <msgRelReceiver>, then <msgName>, then <msgType>, in that
			// order. Each search starts where the previous tag ended, so fields are paired by
			// position. Each slice adds the closing tag's length so that it includes the closing
			// tag.
			int start = respBody.indexOf("<msgRelReceiver>");
			int end = respBody.indexOf("</msgRelReceiver>", start);
			SmmPerson temp;
			while (start >= 0 && end >= 0) {
				String tempSubstring = respBody.substring(start,
						"</msgRelReceiver>".length() + end);
				temp = new SmmPerson();
				temp.setPhoneNum(StringUtil.replace(
						tempSubstring, "<msgRelReceiver>",
						"</msgRelReceiver>"));
				start = respBody.indexOf("<msgName>", end);
				end = respBody.indexOf("</msgName>", start);
				temp.setName(StringUtil.replace(respBody
						.substring(start, "</msgName>".length()
								+ end), "<msgName>",
						"</msgName>"));
				// Every person gets the same overall <count> from the reply, not a per-person
				// value.
				temp.setCount(totalCount);
				start = respBody.indexOf("<msgType>", end);
				end = respBody.indexOf("</msgType>", start);
				temp.setPersonType(StringUtil
						.string2Byte(
								respBody.substring(start,
										"</msgType>".length()
												+ end), "<msgType>",
								"</msgType>"));
				result.add(temp);
				// The next receiver is searched from the end of the last <msgType>, which keeps
				// the walk moving forward through the reply.
				start = respBody.indexOf("<msgRelReceiver>",
						end);
				end = respBody.indexOf("</msgRelReceiver>",
						end);
			}
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Request and parsing are split so the response parser can run separately from the network
	 * call; this method runs the two in order.
	 */
	public List<SmmPerson> getSmsApplyPersonList(int taskId, int start,
			int end) throws Exception  {
		String response = getSmsApplyPersonListResp(taskId, start, end);
		return getSmsApplyPersonListByResp(response);
	}
	/**
	 * 解析人事部门的任务列表
	 * 
	 * @param pendingBiz
	 * @param respBody
	 * @param personOpt
	 * @throws Exception 
	 */
	private void parseHrPendingBiz(PendingBiz pendingBiz,
			String respBody, int personOpt) throws Exception {

		// Fields common to every form code are read first; the switch below then adds the fields
		// for specific codes.
		pendingBiz.dateStart = StringUtil.replace(respBody,
				"<dStart>", "</dStart>");
		pendingBiz.dateEnd = StringUtil.replace(respBody,
				"<dEnd>", "</dEnd>");
		pendingBiz.reason = StringUtil.replace(respBody,
				"<reason>", "</reason>");
		pendingBiz.priorityLevel = StringUtil.StrtoInt(
				respBody, "<urgentType>", "</urgentType>");
		pendingBiz.content = StringUtil.replace(respBody,
				"<content>", "</content>");
		pendingBiz.subject = StringUtil.replace(respBody,
				"<subject>", "</subject>");
		// Codes with no case here, including 40001002, keep only the common fields read above.
		switch (personOpt) {
		case 40001005:
			// 请假类型
			pendingBiz.applyType = StringUtil.StrtoInt(
					respBody, "<type>", "</type>");
			// 时长
			pendingBiz.dateDura = StringUtil.replace(respBody,
					"<dDura>", "</dDura>");
			// 剩余天数
			pendingBiz.leaveDay = StringUtil.replace(respBody,
					"<leaveDay>", "</leaveDay>");
			// 剩余小时
			pendingBiz.leaveHour = StringUtil.replace(
					respBody, "<LeaveHour>", "</LeaveHour>");
			break;
		// reason is overwritten with <demCause> for this code, so a <reason> tag in this form is
		// ignored.
		case 40001006:
			// 辞职原因
			pendingBiz.reason = StringUtil.replace(respBody,
					"<demCause>", "</demCause>");
			// 离职类型
			pendingBiz.applyType = StringUtil.StrtoInt(
					respBody, "<type>", "</type>");
			// 员工级别
			pendingBiz.el = StringUtil.replace(respBody,
					"<userLevel>", "</userLevel>");
			// 入司时间
			pendingBiz.st = StringUtil.replace(respBody,
					"<entryDate>", "</entryDate>");
			// 离司时间
			pendingBiz.ls = StringUtil.replace(respBody,
					"<date>", "</date>");
			// 要求离职日期
			pendingBiz.ld = StringUtil.replace(respBody,
					"<ld>", "</ld>");
			// 员工证件领取情况
			pendingBiz.rc = StringUtil.replace(respBody,
					"<notes>", "</notes>");
			// 申请人意见 <cy></cy>
			pendingBiz.cy = StringUtil.replace(respBody,
					"<cy>", "</cy>");

			break;
		case 40001004:
			// 差旅申请
			pendingBiz.vehicleType = StringUtil.StrtoInt(
					respBody, "<type>", "</type>");
			pendingBiz.area = StringUtil.replace(respBody,
					"<area>", "</area>");
			break;
		default:
			break;
		}
	}

	/**
	 * 解析财务部门的任务列表
	 * 
	 * @param pendingBiz
	 * @param respBody
	 * @param procType
	 * @throws Exception 
	 */
	private void parseFinancePendingBiz(PendingBiz pendingBiz,
			String respBody, int procType) throws Exception  {
		// When a <finances> block exists, the money in every numbered finance block is summed.
		// Amounts of 100 and 50.5 give the double 150.5, stored as the text "150.5".
		if (respBody.indexOf("<finances>") >= 0) {
			String fins;

			// The prefix without ">" matches the numbered tags <finance1>, <finance2> and so on,
			// the format buildApplyMoneyReq writes.
			int finStart = respBody.indexOf("<finance");
			int finEnd = respBody.indexOf("</finance");
			double sum = 0;
			while (finStart >= 0 && finEnd > 0) {
				fins = respBody.substring(finStart, finEnd);
				sum += StringUtil.string2Double(fins, "<money>",
						"</money>");
				finStart = respBody.indexOf("<finance", finEnd + 1);
				finEnd = respBody.indexOf("</finance", finEnd + 1);
			}
			pendingBiz.sum = sum + "";
		}

		String sumStr = StringUtil.replace(respBody, "<sum>",
				"</sum>");
		// A non-empty <sum> always wins over the computed total. When there is no <finances>
		// block, sum is set from <sum> even if that is empty.
		if (!StringUtil.isEmpty(sumStr) || respBody.indexOf("<finances>") < 0) {
			pendingBiz.sum = sumStr;
		}
		pendingBiz.subject = StringUtil.replace(respBody,
				"<subject>", "</subject>");
		pendingBiz.content = StringUtil.replace(respBody,
				"<content>", "</content>");
		pendingBiz.useDate = StringUtil.replace(respBody,
				"<useDate>", "</useDate>");
		pendingBiz.applyDate = StringUtil.replace(respBody,
				"<applyDate>", "</applyDate>");
		// objectId is parsed as a long with StoL; buildApplyMoneyReq sends it back as objectId.
		pendingBiz.objectId = StringUtil.StoL(respBody,
				"<objectId>", "</objectId>");
	}

	private void parsePayRecordPendingBiz(PendingBiz pendingBiz,
			String respBody) throws Exception  {
		pendingBiz.content = StringUtil.replace(respBody,
				"<content>", "</content>");
		pendingBiz.subject = StringUtil.replace(respBody,
				"<subject>", "</subject>");
		pendingBiz.priorityLevel = StringUtil.StrtoInt(
				respBody, "<urgentType>", "</urgentType>");
		pendingBiz.contractCode = StringUtil.replace(
				respBody, "<contractCode>",
				"</contractCode>");
		pendingBiz.cusName = StringUtil.replace(respBody,
				"<cusName>", "</cusName>");
		pendingBiz.totalMoney = StringUtil.replace(
				respBody, "<totalMoney>", "</totalMoney>");
		pendingBiz.payTime = StringUtil.replace(respBody,
				"<payTime>", "</payTime>");
		pendingBiz.payMoney = StringUtil.replace(respBody,
				"<payMoney>", "</payMoney>");
		pendingBiz.payRemarks = StringUtil.replace(
				respBody, "<payRemarks>", "</payRemarks>");
		pendingBiz.payMethod = StringUtil.replace(
				respBody, "<payMethod>", "</payMethod>");
		// The invoice flag is read into isInvoticeName, while buildPayRecordPendingBiz sends the
		// separate isInvotice field.
		pendingBiz.isInvoticeName = StringUtil.replace(
				respBody, "<isInvotice>", "</isInvotice>");

		// payRecordId is kept as a string; launchWorkFlow sends it as entityChildId for the
		// 40001012 code.
		pendingBiz.payRecordId = StringUtil.replace(
				respBody, "<payRecordId>", "</payRecordId>");
	}

	/**
	 * 获得出错原因
	 * 
	 * @return
	 */
	@Override
	public String getCause() {
		return mCause;
	}

	/**
	 * 解析意见列表
	 * 
	 * @param respBody
	 * @return
	 * @throws Exception 
	 */
	public List<AuditOpi> getAuditOpinionListResp(String respBody) throws Exception  {
		// Returns null when the server reports failure. Otherwise it returns a list, empty when
		// <count> is zero or less, because the <obj> blocks are scanned only when the count is
		// positive.
		List<AuditOpi> auditList = new ArrayList<AuditOpi>();
		analytic(respBody);
		if (mResult) {
			// 获取解析
			int itemNum = StringUtil.StrtoInt(respBody,
					"<count>", "</count>");
			if (itemNum > 0) {
				int start = respBody.indexOf("<obj>");
				int end = respBody.indexOf("</obj>");
				AuditOpi temp;
				while (start >= 0 && end > 0) {
					temp = new AuditOpi();

					String oneTask = respBody.substring(start,
							end);
					// The audit id is parsed as a long; the other fields stay as the raw tag text.
					temp.id = StringUtil.string2Long(oneTask,
							"<auditId>", "</auditId>");
					temp.title = StringUtil.replace(oneTask,
							"<title>", "</title>");
					temp.time = StringUtil.replace(oneTask,
							"<time>", "</time>");
					temp.content = StringUtil.replace(oneTask,
							"<opinion>", "</opinion>");
					temp.executor = StringUtil.replace(oneTask,
							"<executor>", "</executor>");
					temp.userNum = StringUtil.replace(oneTask,
							"<approvePerson>",
							"</approvePerson>");
					auditList.add(temp);
					start = respBody.indexOf("<obj>", end + 1);
					end = respBody
							.indexOf("</obj>", end + 1);
				}
			}
		} else {
			auditList = null;
		}
		return auditList;
	}

	/**
	 * 获取意见列表
	 * 
	 * @param selected
	 * @param proInsId
	 * @return
	 * @throws Exception 
	 */
	public List<AuditOpi> getAuditOpinionList( int selected, long proInsId) throws Exception  {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFFlowOpinionReq);
		map.put("companyId", mEngine.getUser().getCompanyId());
		map.put("userId", mEngine.getUser().getUserId());
		// Opinions are fetched by process instance id alone, together with the user and company
		// ids.
		map.put("processInstId", proInsId);
		String respStr = getEServerNetwork().callService(
				map);
		return getAuditOpinionListResp(respStr);
	}

	/**
	 * Pull down the detail of the pending biz of the sepcified type of task
	 * 
	 * @param index
	 *            the type of the task, selects how the form data is parsed
	 * @param id
	 * @param piz
	 *            the item whose detail is requested
	 * @return
	 *            the item filled with the detail, or null on failure
	 * @throws Exception 
	 */
	public PendingBiz getPendingBiz( int index, long id,
			PendingBiz piz) throws Exception  {
		// Every flow id sent here comes from the item, so piz should be a row produced by
		// getPendingList, which fills processBaseId, processDefId, activityDefId, eId, businessId,
		// proInsId and workId.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFDailyFlowReq);
		map.put("companyId", mEngine.getUser().getCompanyId());
		map.put("userId", mEngine.getUser().getUserId());
		map.put("proBaseId", piz.processBaseId);
		map.put("proDefId", piz.processDefId);
		map.put("activityDefId", piz.activityDefId);
		map.put("entityId", piz.eId);
		map.put("busiType", piz.businessId);
		map.put("processInstId", piz.proInsId);
		map.put("workId", piz.workId);
		String respStr = getEServerNetwork().callService(map);
		analytic(respStr);

		// On failure the method returns null and leaves the passed item untouched. On success it
		// fills the same object and returns it.
		if (!mResult) {
			piz = null;
		} else {
			String subStr = StringUtil.replace(respStr,
					"<operations>", "</operations>");
			// optList is assigned only when an <operations> block exists, so an item without one
			// keeps whatever optList it already had.
			if (!StringUtil.isEmpty(subStr)) {
				List<OperatInfo> optList = new ArrayList<OperatInfo>();
				OperatInfo optInfo;
				String opts;
				int optStart = subStr.indexOf("<operation>");
				int optEnd = subStr.indexOf("</operation>");
				while (optStart >= 0 && optEnd > 0) {
					optInfo = new OperatInfo();
					opts = subStr.substring(optStart, optEnd);
					optInfo.setCode(StringUtil.replace(opts,
							"<code>", "</code>"));
					optInfo.setName(StringUtil.replace(opts,
							"<name>", "</name>"));
					optList.add(optInfo);
					optStart = subStr.indexOf("<operation>",
							optEnd + 1);
					optEnd = subStr.indexOf("</operation>",
							optEnd + 1);
				}
				piz.optList = optList;
			}
			// These header fields are read from the whole reply before the form block. creator and
			// applyDate replace the values getPendingList put there.
			piz.creator = StringUtil.replace(respStr,
					"<userTruename>", "</userTruename>");
			piz.processBaseName = StringUtil.replace(respStr,
					"<proName>", "</proName>");
			piz.userNum = StringUtil.replace(respStr,
					"<username>", "</username>");
			piz.applyDate = StringUtil.replace(respStr,
					"<createTime>", "</createTime>");
			piz.depart = StringUtil.replace(respStr,
					"<deptName>", "</deptName>");
			piz.showBitmap = StringUtil.replace(respStr,
					"<imgUrl>", "</imgUrl>");
			// accessoryList becomes null when the reply has no attachments.
			piz.accessoryList = getAccessoryList(respStr);
			subStr = StringUtil.replace(respStr,
					"<formData>", "</formData>");
			// The form is parsed only when <formData> is non-empty. index chooses the parser:
			// 40001000 and 40001007 share the finance parser, and the four HR codes share
			// parseHrPendingBiz, which branches on the code again.
			if (!StringUtil.isEmpty(subStr)) {
				switch (index) {
				case 40001000:
				case 40001007:
					parseFinancePendingBiz(piz, subStr, index);
					break;
				case 40001002:
				case 40001004:
				case 40001005:
				case 40001006:
					// 解析人事部门的任务
					parseHrPendingBiz(piz, subStr, index);
					break;

				case 40001011:
					parseDocPendingBiz(piz, subStr);
					break;
				case 40001003:
					parseOAAsaleInfoBody(piz, subStr);
					break;
				case 40001008:
					parseSMMPendingBiz(piz, subStr);
					break;

				case 40001009:
					parseOAChangeInfoBody(piz, subStr);
					break;
				case 40001010:
					parseOAContractInfoBody(piz, subStr);
					break;
				case 40001012:
					parsePayRecordPendingBiz(piz, subStr);
					break;
				default:

					break;
				}
			}
		}
		return piz;
	}

	/**
	 * Asks which earlier activities this work item can be sent back to; only the user, company and
	 * workId are needed.
	 */
	private String getBackStepReq(PendingBiz curPendingBiz) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFQueryFlowBackActivityReq);
		map.put("userId", mEngine.getUser().getUserId());
		map.put("companyId", mEngine.getUser().getCompanyId());
		map.put("workId", curPendingBiz.workId);
		return getEServerNetwork().callService(map);
	}

	/**
	 * 获取可以回退的步骤列表
	 * 
	 * @param mPendingBiz
	 * @return
	 * @throws Exception 
	 */
	public StepApply getBackStepList(PendingBiz mPendingBiz) throws Exception {
		// isNext is false, so the reply's <splitMode> is not read for back steps.
		String resp = getBackStepReq(mPendingBiz);
		return parseActivityListResp(resp, false);
	}

	/**
	 * Reads backActId and mycomment from the item, so both must be set before calling, otherwise
	 * null values are sent.
	 */
	public String getOAstepReturnReq( PendingBiz curPendingBiz) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFDoFlowBackReq);

		map.put("userId", mEngine.getUser().getUserId());
		map.put("companyId", mEngine.getUser().getCompanyId());
		map.put("workId", curPendingBiz.workId);
		map.put("activityId", curPendingBiz.backActId);
		map.put("comment", curPendingBiz.mycomment);
		return getEServerNetwork().callService(map);
	}

	/**
	 * Returns true only when analytic marks this reply as successful.
	 */
	public boolean getOAstepReturnResp(String resp) throws Exception  {
		analytic(resp);
		return mResult;
	}

	/**
	 * 回退任务到指定的步骤
	 * 
	 * @param curPendingBiz
	 * @return
	 * @throws Exception 
	 */
	public boolean getOAstepReturn( PendingBiz curPendingBiz) throws Exception  {
		String resp = getOAstepReturnReq( curPendingBiz);
		return getOAstepReturnResp(resp);
	}

	private String getNextApproverReq(PendingBiz curPendingBiz) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFFlowApplyReq);
		map.put("userId", mEngine.getUser().getUserId());
		map.put("userName", mEngine.getUser().getTrueName());
		map.put("deptId", mEngine.getUser().getDepartId());
		map.put("companyId", mEngine.getUser().getCompanyId());
		map.put("proDefId", curPendingBiz.processDefId);
		map.put("proName", curPendingBiz.processBaseName);
		map.put("busiType", curPendingBiz.businessId);
		map.put("isBegin", curPendingBiz.isBegin);

		Map<String, Object> formData = new HashMap<String, Object>();
		// The grouping differs from getPendingBiz: here 40001002 and 40001011 both use the general
		// subject and content form. A code with no case sends an empty formData map.
		switch (curPendingBiz.taskType) {
		case 40001000:
		case 40001007:
			buildApplyMoneyReq(formData, curPendingBiz);
			break;
		case 40001002:
		case 40001011:
			buildPersonnelGeneralReq(formData, curPendingBiz);
			break;
		case 40001003:
			buildPersonnelAsaleReq(formData, curPendingBiz);
			break;
		case 40001004:
			buildApplyTripReq(formData, curPendingBiz);
			break;
		case 40001005:
			buildApplyDayOffReq(formData, curPendingBiz);
			break;
		case 40001006:
			buildHrLeaveOfficePendingBiz(formData, curPendingBiz);
			break;
		case 40001008:
			buildSMMPendingBiz(formData, curPendingBiz);
			break;
		case 40001009:
			buildOAChangeInfoBody(formData, curPendingBiz);
			break;
		case 40001010:
			buildOAContractInfoBody(formData, curPendingBiz);
			break;
		case 40001012:
			buildPayRecordPendingBiz(formData, curPendingBiz);
			break;
		default:
			break;
		}
		map.put("formData", formData);
		// Only isBegin 2 adds the comment, workId and proInsId of an item already in flow; any
		// other value sends just the start fields above.
		switch (curPendingBiz.isBegin) {
		case 2:
			map.put("comment", curPendingBiz.mycomment);
			map.put("workId", curPendingBiz.workId);
			map.put("proInsId", curPendingBiz.proInsId);
			break;
		}
		return getEServerNetwork().callService(map);
	}

	/**
	 * How to build the req of finance and the biz is about money
	 * 
	 * @param formData
	 * @param curPendingBiz
	 */
	private void buildApplyMoneyReq(Map<String, Object> formData, PendingBiz curPendingBiz) {
		String typeId;
		String s;
		String finances = "";
		// map{finances}--start
		for (int i = 0; i < curPendingBiz.map.size(); i++) {
			if (curPendingBiz.map.get(i).substring(
					0,
					curPendingBiz.map.get(i).indexOf("-")) != null
					|| curPendingBiz.map.get(i)
							.substring(
									0,
									curPendingBiz.map.get(i)
											.indexOf("-")).length() > 0) {
				// Tags are numbered from 1, giving finance1, finance2 and so on, which
				// parseFinancePendingBiz matches by the "<finance" prefix.
				finances += "<finance" + (i + 1) + ">";
				if (curPendingBiz.map
						.get(i)
						.substring(0, curPendingBiz.map.get(i).indexOf("-"))
						.equals("null")) {
					typeId = "";
				} else {
					typeId = curPendingBiz.map.get(i).substring(0,
							curPendingBiz.map.get(i).indexOf("-"));
				}
				finances += "<typeId>" + typeId + "</typeId>";
				if (curPendingBiz.map.get(i)
						.substring(curPendingBiz.map.get(i).indexOf("-") + 1)
						.equals("null")) {
					s = "";
				} else {
					s = curPendingBiz.map.get(i).substring(
							curPendingBiz.map.get(i).indexOf("-") + 1);
				}
				finances += "<money>" + s + "</money>";
				finances += "</finance" + (i + 1) + ">";
			}
		}
		// --map{formData}
		formData.put("objectId", curPendingBiz.objectId);
		formData.put("objectName", curPendingBiz.object);
		// The subject sent here comes from title, not from the subject field that the parsers
		// fill.
		formData.put("subject", curPendingBiz.title);
		formData.put("content", curPendingBiz.content);
		formData.put("useDate", curPendingBiz.useDate);
		// for image
		if (curPendingBiz.showBitmap != null) {
			formData.put("fileUrl", curPendingBiz.showBitmap);
			formData.put("fileName", curPendingBiz.showBitmapName);
		}

		formData.put("finances", finances);
		// map{formData}--end
	}

	/**
	 * How to build the req of personel and the biz is "Apply Day OFF"
	 * 
	 * @param formData
	 * @param curPendingBiz
	 */
	private void buildApplyDayOffReq(Map<String, Object> formData, PendingBiz curPendingBiz) {
		// type is sent as the int applyType that parseHrPendingBiz reads from <type>.
		formData.put("subject", curPendingBiz.title);
		formData.put("type", curPendingBiz.applyType);
		formData.put("dStart", curPendingBiz.dateStart);
		formData.put("dEnd", curPendingBiz.dateEnd);
		formData.put("dDura", curPendingBiz.dateDura);
		formData.put("reason", curPendingBiz.reason);
	}

	/**
	 * How to build the req of personel and the biz is "Apply TRIP"
	 * 
	 * @param formData
	 * @param curPendingBiz
	 */
	private void buildApplyTripReq(Map<String, Object> formData, PendingBiz curPendingBiz) {
		formData.put("subject", curPendingBiz.title);
		// type carries vehicleType, the int that parseHrPendingBiz reads for this code.
		formData.put("type", curPendingBiz.vehicleType);
		formData.put("dStart", curPendingBiz.dateStart);
		formData.put("dEnd", curPendingBiz.dateEnd);
		formData.put("area", curPendingBiz.area);
		formData.put("reason", curPendingBiz.reason);
	}

	/**
	 * 
	 * @param formData
	 * 
	 * @param curPendingBiz
	 */
	private void buildPersonnelGeneralReq(Map<String, Object> formData, PendingBiz curPendingBiz) {
		formData.put("subject", curPendingBiz.title);
		formData.put("content", curPendingBiz.content);
	}

	private void buildSMMPendingBiz(Map<String, Object> formData,
			PendingBiz curPendingBiz) {
		// 标题
		formData.put("subject", curPendingBiz.subject);
		// 优先级
		formData.put("urgentType", curPendingBiz.priorityLevel);
		// 定时发送
		formData.put("msgPlanSendDate",
				curPendingBiz.msgPlanSendDate);
		// 申请日期
		formData.put("data", curPendingBiz.applyDate);
		// 备注
		formData.put("content", curPendingBiz.content);
		// 短信内容
		formData.put("msgContent", curPendingBiz.msgContent);

	}

	/**
	 * How to build the Req of the product change biz */
	private void buildOAChangeInfoBody(Map<String, Object> formData,
			PendingBiz pendingBiz) {
		// The keys match the tags parseOAChangeInfoBody reads, so a parsed form goes back
		// unchanged apart from the product rows.
		formData.put("subject", pendingBiz.subject);
		formData.put("urgentType", pendingBiz.priorityLevel);
		formData.put("conSubject", pendingBiz.aboutcontract);
		formData.put("neironggaishu", pendingBiz.contentDescription);
		// productsMap is placed in formData before it is filled; the same map object is then
		// filled in place, so the rows added below appear in formData.
		Map<String, Object> productsMap = new HashMap<String, Object>();
		formData.put("products", productsMap);
		if (pendingBiz.mProductInfoList != null) {
			for (ProductInfo pi : pendingBiz.mProductInfoList) {
				Map<String, Object> productMap = new HashMap<String, Object>();
				// Keys come from the current size, so two products become "product1" and
				// "product2" in list order.
				productsMap.put("product" + (productsMap.size() + 1), productMap);
				productMap.put("pid", pi.getPid());
				productMap.put("num", pi.getNum());
				productMap.put("type", pi.getType());
				productMap.put("name", pi.getName());
				productMap.put("date", pi.getDate());
				productMap.put("money", pi.getMoney());
			}
		}
	}

	/**
	 * How to build the Req of the contract biz */
	private void buildOAContractInfoBody(Map<String, Object> formData,
			PendingBiz curPendingBiz) {
		formData.put("subject", curPendingBiz.subject);
		formData.put("urgentType", curPendingBiz.priorityLevel);
		formData.put("conSubject", curPendingBiz.contractSubject);
		formData.put("serialNumber", curPendingBiz.contractNumber);
		formData.put("bizName", curPendingBiz.CorrespondingBusiness);
		formData.put("customerName", curPendingBiz.CorrespondingCustmer);
		formData.put("owner", curPendingBiz.chownPerson);
		formData.put("status", curPendingBiz.executingState);
		formData.put("type", curPendingBiz.type);
		formData.put("signInTime", curPendingBiz.timeOfcontract);
		formData.put("custmerSignatory",
				curPendingBiz.custmerContractPerson);
		formData.put("mySignatory", curPendingBiz.myContractPerson);
		formData.put("neironggaishu",
				curPendingBiz.contentDescription);
		formData.put("beginTime", curPendingBiz.startTime);
		formData.put("endTime", curPendingBiz.endTime);
		formData.put("totalMoney", curPendingBiz.totalMoney);
	}

	/**
	 * How to build the Req of the pay record biz */
	private void buildPayRecordPendingBiz(Map<String, Object> formData,
			PendingBiz curPendingBiz) {
		formData.put("subject", curPendingBiz.subject);
		formData.put("content", curPendingBiz.content);
		formData.put("urgentType", curPendingBiz.priorityLevel);
		formData.put("contractCode", curPendingBiz.contractCode);
		formData.put("cusName", curPendingBiz.cusName);
		formData.put("totalMoney", curPendingBiz.totalMoney);
		formData.put("payTime", curPendingBiz.payTime);
		formData.put("payMoney", curPendingBiz.payMoney);
		formData.put("payRemarks", curPendingBiz.payRemarks);
		formData.put("payMethod", curPendingBiz.payMethod);
		// isInvotice is sent here, while parsePayRecordPendingBiz fills isInvoticeName, so the
		// parsed value is not what goes back.
		formData.put("isInvotice", curPendingBiz.isInvotice);
	}

	/**
	 * How to build the Req of personel and the biz is "Leave Office" */
	private void buildHrLeaveOfficePendingBiz(Map<String, Object> formData,
			PendingBiz curPendingBiz) {
		formData.put("subject", curPendingBiz.subject);
		formData.put("content", curPendingBiz.content);
		formData.put("userLevel", curPendingBiz.el);
		formData.put("type", curPendingBiz.applyType);
		formData.put("demCause", curPendingBiz.reason);
		formData.put("entryDate", curPendingBiz.st);
		formData.put("notes", curPendingBiz.rc);
		// date carries ls, which parseHrPendingBiz reads from <date>; the <ld> and <cy> values it
		// reads are not sent back.
		formData.put("date", curPendingBiz.ls);
	}

	/**
	 * "How To Build The Req Of Personel PersonnelAsale" */
	private void buildPersonnelAsaleReq(Map<String, Object> formData,
			PendingBiz curPendingBiz) {
		// Department and employee ids come from the current user, not from the item.
		formData.put("dept_id", mEngine.getUser().getDepartId());
		formData.put("emp_id", mEngine.getUser().getUserId());
		formData.put("subject", curPendingBiz.title);
		formData.put("number", curPendingBiz.num);
		formData.put("service_unit", curPendingBiz.serviceClass);
		formData.put("claims_no", curPendingBiz.applyNum);
		formData.put("write_date", curPendingBiz.writeDate);
		formData.put("chassis_no", curPendingBiz.underpan);
		formData.put("custom_unit", curPendingBiz.customerClass);
		formData.put("address", curPendingBiz.address);
		formData.put("phone", curPendingBiz.phone);
		formData.put("car_type", curPendingBiz.motorcycle);
		formData.put("engine_no", curPendingBiz.engineNum);
		formData.put("produced_date", curPendingBiz.releaseDate);
		formData.put("car_no", curPendingBiz.plateNum);
		formData.put("security_no", curPendingBiz.compulsoryNum);
		formData.put("warranty_no", curPendingBiz.guaranteeNum);
		formData.put("mileage", curPendingBiz.roadHaul);
		formData.put("fault_address", curPendingBiz.faultAddress);
		formData.put("fault_date", curPendingBiz.faultDate);
		// 故障图片
		formData.put("fault_photo", curPendingBiz.showBitmap);
		formData.put("fault_remark", curPendingBiz.faultDiagnosis);
		formData.put("work_time", curPendingBiz.workDate);
		formData.put("content", curPendingBiz.afterContent);
		// 语音报修
		if (curPendingBiz.curSpeechReport == null) {
			formData.put("voice_report", "");
			formData.put("voice_report_time", "");
		} else {
			formData.put("voice_report",
					curPendingBiz.curSpeechReport.getPath());
			formData.put("voice_report_time",
					curPendingBiz.curSpeechReport.getDuringTime());
		}

		formData.put("fault_reason", curPendingBiz.faultCause);
		// items
		String items = "";
		String name;
		String s;
		// Uses the same format as buildApplyMoneyReq: "filter-35" at index 0 becomes
		// <item1><replace_part>filter</replace_part><price>35</price></item1>, and a literal
		// "null" on either side becomes empty.
		for (int i = 0; i < curPendingBiz.partsPrice.size(); i++) {
			if (curPendingBiz.partsPrice.get(i).substring(
					0,
					curPendingBiz.partsPrice
							.get(i).indexOf("-")) != null
					|| curPendingBiz.partsPrice.get(i)
							.substring(
									0,
									curPendingBiz.partsPrice
											.get(i).indexOf(
													"-")).length() > 0) {
				items += "<item" + (i + 1) + ">";
				if (curPendingBiz.partsPrice.get(i)
						.substring(
								0,
								curPendingBiz.partsPrice.get(i)
										.indexOf("-"))
						.equals("null")) {
					name = "";
				} else {
					name = curPendingBiz.partsPrice.get(i)
							.substring(
									0,
									curPendingBiz.partsPrice.get(i)
											.indexOf("-"));
				}
				items += "<replace_part>" + name + "</replace_part>";

				if (curPendingBiz.partsPrice.get(i)
						.substring(
								curPendingBiz.partsPrice.get(i).indexOf("-") + 1)
						.equals("null")) {
					s = "";
				} else {
					s = curPendingBiz.partsPrice.get(i).substring(
							curPendingBiz.partsPrice.get(i).indexOf("-") + 1);
				}
				items += "<price>" + s + "</price>";
				items += "</item" + (i + 1) + ">";
			}
		}
		formData.put("items", items);
	}

	private StepApply parseActivityListResp(String resp, boolean isNext) throws Exception {
		StepApply stepApply;
		// Returns null for a null reply or a failed one. Otherwise it returns a StepApply whose
		// node list is set only when the reply has an <objs> block.
		if (resp == null) {
			stepApply = null;
		} else {
			analytic(resp);

			if (!mResult) {
				stepApply = null;
			} else {
				stepApply = new StepApply();
				List<NodeItem> mNodeItemList = new ArrayList<NodeItem>();

				// Only the next-approver reply carries <splitMode>; back-step lists skip it.
				if (isNext) {
					stepApply.seteStepType(StringUtil.replace(resp,
							"<splitMode>", "</splitMode>"));
				}

				stepApply.setProInsId(StringUtil.string2Long(resp,
						"<proInsId>", "</proInsId>"));
				stepApply.setCount(StringUtil.StrtoInt(resp,
						"<count>", "</count>"));
				int start = resp.indexOf("<objs>");
				int end = resp.indexOf("</objs>");
				NodeItem temp;
				if (start >= 0 && end >= 0) {
					String oneTask = resp.substring(start, end);
					int objStart = oneTask.indexOf("<obj>");
					int objEnd = oneTask.indexOf("</obj>");
					while (objStart >= 0 && objEnd > 0) {
						temp = new NodeItem();
						List<NodeApplyChoice> mNodeApplyList = new ArrayList<NodeApplyChoice>();
						String objTask = oneTask.substring(objStart, objEnd);
						temp.id = StringUtil.replace(objTask, "<id>", "</id>");
						temp.name = StringUtil.replace(objTask, "<title>",
								"</title>");
						temp.setEsConType(StringUtil.replace(objTask, "<type>",
								"</type>"));
						// Every node and user starts unchecked, so the caller has to choose them
						// before launchWorkFlow sends checkedNodes.
						temp.isCheck = false;
						temp.participantType = StringUtil.replace(objTask,
								"<participantType>", "</participantType>");
						// Each <obj> is expected to contain a <users> block, because the slice
						// needs both tags to be present.
						int tempStart = objTask.indexOf("<users>");
						int tempEnd = objTask.indexOf("</users>");
						String usersTask = objTask.substring(tempStart, tempEnd);

						int userStart = usersTask.indexOf("<user>");
						int userEnd = usersTask.indexOf("</user>");
						while (userStart >= 0 && userEnd > 0) {
							String userTask = usersTask.substring(userStart,
									userEnd);
							NodeApplyChoice nodeApplyChoice = new NodeApplyChoice();
							// userId is parsed as a long through StoL; the name is kept as text.
							nodeApplyChoice.employeeId = StringUtil.StoL(
									userTask, "<userId>", "</userId>");
							nodeApplyChoice.employeeName = StringUtil.replace(
									userTask, "<userName>", "</userName>");
							nodeApplyChoice.isCheck = false;
							mNodeApplyList.add(nodeApplyChoice);
							userStart = usersTask.indexOf("<user>", userEnd + 1);
							userEnd = usersTask.indexOf("</user>", userEnd + 1);
						}

						temp.checkedUserNodes = mNodeApplyList;
						objStart = oneTask.indexOf("<obj>", objEnd + 1);
						objEnd = oneTask.indexOf("</obj>", objEnd + 1);
						// Nodes are added after their user lists are attached, in the order the
						// reply lists them.
						mNodeItemList.add(temp);
					}
					stepApply.setNodes(mNodeItemList);
				}
			}
		}
		return stepApply;
	}

	/**
	 * 获取下一审批人的列表
	 * 
	 * @param curPendingBiz
	 * @return
	 * @throws Exception 
	 */
	public StepApply getNextApproverList(PendingBiz curPendingBiz) throws Exception  {
		// isNext is true, so the reply's <splitMode> is stored as the step type.
		String resp = getNextApproverReq(curPendingBiz);
		return parseActivityListResp(resp, true);
	}

	/**
	 * Reject the specified task
	 * 
	 * @param curPendingBiz
	 * @return
	 * @throws Exception 
	 */
	public boolean rejectTask( PendingBiz curPendingBiz) throws Exception  {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFDoFlowRejectReq);

		map.put("userId", mEngine.getUser().getUserId());
		map.put("companyId", mEngine.getUser().getCompanyId());
		map.put("workId", curPendingBiz.workId);
		// mycomment is sent as the rejection comment and should be set on the item first.
		map.put("comment", curPendingBiz.mycomment);

		String respStr = getEServerNetwork().callService(map);
		analytic(respStr);
		return mResult;
	}

	/**
	 * Delegate the specified task to other employee
	 * 
	 * @param curPendingBiz
	 * @return
	 * @throws Exception 
	 */
	public boolean askingWorkFlow( PendingBiz curPendingBiz) throws Exception  {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFFlowAskingReq);
		map.put("userId", mEngine.getUser().getUserId());
		map.put("workId", curPendingBiz.workId);
		// askingUserId must be set on the item before the call. Unlike most requests, no companyId
		// is sent.
		map.put("askingUserId", curPendingBiz.askingUserId);
		map.put("comment", curPendingBiz.mycomment);
		String respStr = getEServerNetwork().callService(map);
		analytic(respStr);
		return mResult;
	}

	/**
	 * Start a work flow
	 * 
	 * @param curPendingBiz
	 * @return
	 * @throws Exception 
	 */
	public boolean launchWorkFlow( PendingBiz curPendingBiz) throws Exception  {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.SFDoFlowExecuteReq);
		map.put("userId", mEngine.getUser().getUserId());
		map.put("companyId", mEngine.getUser().getCompanyId());
		map.put("deptId", mEngine.getUser().getDepartId());
		map.put("isBegin", curPendingBiz.isBegin);
		map.put("proInsId", curPendingBiz.proInsId);
		map.put("optType", curPendingBiz.optType);
		map.put("busiType", curPendingBiz.businessId);
		// For isBegin 2 the existing workId and comment are added. entityChildId is the contract
		// id for 40001010, the pay record id for 40001012, and an empty string for every other
		// code.
		if (curPendingBiz.isBegin == 2) {
			map.put("workId", curPendingBiz.workId);
			map.put("comment", curPendingBiz.mycomment);
			String entityChildId = "";
			if (curPendingBiz.taskType == 40001010) {
				// 合同传合同Id
				entityChildId = curPendingBiz.contractId;
			} else if (curPendingBiz.taskType == 40001012) {
				// 收款记录传收款记录Id
				entityChildId = curPendingBiz.payRecordId;
			}
			map.put("entityChildId", entityChildId);
		}
		// Each checked node becomes
		// <obj><activityId>id</activityId><type>…</type><executorIds>…</executorIds></obj> in list
		// order. With no checked nodes the objs key is left out.
		if (curPendingBiz.checkedNodes != null
				&& !curPendingBiz.checkedNodes.isEmpty()) {
			StringBuilder objs = new StringBuilder(256);

			for (NodeItem node : curPendingBiz.checkedNodes) {
				objs.append("<obj>");

				objs.append("<activityId>" + node.id + "</activityId>");
				objs.append("<type>" + node.getEsConType() + "</type>");
				objs.append("<executorIds>" + node.getCheckUsersToStr()
						+ "</executorIds>");

				objs.append("</obj>");
			}
			map.put("objs", objs.toString());
		}
		String respStr = getEServerNetwork().callService(map);
		// The boolean result reflects only whether analytic accepted the reply; no other part of
		// the reply is read.
		analytic(respStr);
		return mResult;
	}
}
