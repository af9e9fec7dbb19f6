/*
 * Builds request maps for the server's office-automation commands (documents, bulletins, work
 * reports, workflows, feedback, version checks), sends each through
 * getEServerNetwork().callService, and turns the tag-delimited reply text into model objects. Most
 * public methods follow one path: put Constants.cmdId and the current user's ids from mEngine into
 * a map, call the service, pass the reply to analytic, stop when mResult is false, then cut
 * repeated blocks out of mRespBody with indexOf and read fields with StringUtil. The reply buffer,
 * the success flag, totalCount and isNeedCode are instance state that later calls overwrite, so
 * getTotalCount and getNeedUpdate describe only the latest list or version request. Some replies
 * also write wider state: Constants fields, a static flag on WorkReportStatus and flags on the
 * engine.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;
import android.os.Build;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.ApplyAfterInfo;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.DocInfo;
import com.talrolia.ezgc.model.FMTypeInfo;
import com.talrolia.ezgc.model.FeedbackFileInfo;
import com.talrolia.ezgc.model.FeedbackInfo;
import com.talrolia.ezgc.model.FlowViewInfo;
import com.talrolia.ezgc.model.Notice;
import com.talrolia.ezgc.model.NoticeTypeInfo;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.model.WorkReportContent;
import com.talrolia.ezgc.model.WorkReportReview;
import com.talrolia.ezgc.model.WorkReportStatus;
import com.talrolia.ezgc.net.EServerNetStatic.ESCommandReq;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.conn.ConnectTimeoutException;

public class OAManager extends BaseManager
{
	/**
	 * Raw needUpdate text from the last successful isUpdateVersion call. It starts as "0", so
	 * getNeedUpdate returns a value even before any version check has run.
	 */
	private String isNeedCode = "0";
	
	public OAManager(Context context)
	{
		super(context);
	}

	/**
	 * Returns null when the server reports failure and an empty list when the count is zero or
	 * negative. The dateStart and dateEnd arguments are not placed in the request map.
	 */
	public List<DocInfo> getDocList(int opt, String name, String dateStart, String dateEnd, int reqStart, int reqEnd) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAQueryDocReq);
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("companyid", mEngine.getUser().getVasCompanyId());// 公司ID
		map.put("opt", opt);
		map.put("queryEnd", reqEnd);
		map.put("queryStart", reqStart);
		map.put("title", name);
		String resp = this.getEServerNetwork().callService(map);
		analytic(resp);

		if (!mResult)
		{
			return null;
		}
		List<DocInfo> listDoc = new ArrayList<DocInfo>();
		// The count also goes into the shared totalCount, which getTotalCount reports. A count
		// text that is not numeric makes Integer.valueOf throw NumberFormatException out of this
		// method.
		totalCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));

		if (totalCount <= 0)
		{
			return listDoc;
		}

		// lastPos holds the opening "<objs>" and startPos the closing "</objs>". The loop runs
		// only while both tags are found.
		int lastPos = mRespBody.indexOf("<objs>");
		int startPos = mRespBody.indexOf("</objs>");
		while (lastPos >= 0 && startPos > 0)
		{
			DocInfo temp = new DocInfo();
			// The slice stops before the closing tag. For example, with "<objs>" at 10 and
			// "</objs>" at 50, str covers characters 10 to 49, and the next search starts at 51.
			String str = mRespBody.substring(lastPos, startPos);
			long lSaiId = StringUtil.string2Long(str, "<pkgSid>", "</pkgSid>");
			temp.setPkgSid((int) lSaiId);
			temp.setpId((int)StringUtil.string2Long(str, "<PId>", "</PId>"));
			temp.setDocId((int)StringUtil.string2Long(str, "<docId>", "</docId>"));
			temp.setTitle(StringUtil.replace(str, "<title>", "</title>"));

			// urgentType is parsed only when the tag yields non-null text. A present but
			// non-numeric value still makes Integer.parseInt throw.
			if (StringUtil.replace(str, "<urgentType>", "</urgentType>") != null)
			{
				temp.setUrgentType(Integer.parseInt(StringUtil.replace(str, "<urgentType>", "</urgentType>")));
			}
			if (StringUtil.replace(str, "<status>", "</status>") != null)
			{
				temp.setStatus(StringUtil.replace(str, "<status>", "</status>"));
			}
			// The type tag is read only for opt values 2 and 3. For any other opt the DocInfo
			// keeps its default type.
			if (opt == 2 || opt == 3)
			{
				temp.setType(StringUtil.replace(str, "<type>", "</type>"));
			}
			temp.setTime(StringUtil.replace(str, "<time>", "</time>"));

			listDoc.add(temp);
			// Both searches continue from just past the previous closing tag. The next opening tag
			// is therefore looked up after the block that was just parsed, never inside it.
			lastPos = mRespBody.indexOf("<objs>", startPos + 1);
			startPos = mRespBody.indexOf("</objs>", startPos + 1);
		}

		return listDoc;
	}

	/**
	 * Fetches a single document. Its fields are read from the whole reply body with no block loop,
	 * and the method returns null when the server reports failure.
	 */
	public DocInfo getDoc(int opt, int pid, int docId) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAViewDocReq);
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("companyid", mEngine.getUser().getVasCompanyId());// 公司ID
		map.put("opt", opt);
		map.put("PId", pid);
		map.put("docId", docId);

		String resp = this.getEServerNetwork().callService(map);
		analytic(resp);
		if (!mResult)
		{
			return null;
		}

		DocInfo doc = new DocInfo();
		doc.setTitle(StringUtil.replace(mRespBody, "<title>", "</title>"));
		doc.setUrgentType((int)StringUtil.string2Long(mRespBody, "<urgentType>", "</urgentType>"));
		doc.setDesc(StringUtil.replace(mRespBody, "<desc>", "</desc>"));
		doc.setTyped(StringUtil.replace(mRespBody, "<typed>", "</typed>"));
		doc.setAuthor(StringUtil.replace(mRespBody, "<author>", "</author>"));
		return doc;
	}

	/**
	 * Unlike getDocList, the Vector is created before the request. It is still discarded in favour
	 * of null when the reply fails.
	 */
	public Vector<Notice> getNoticeList(int reqStart, int reqEnd) throws Exception
	{
		Vector<Notice> listNotice = new Vector<Notice>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAQueryBulletinReq);
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("companyid", mEngine.getUser().getVasCompanyId());// 公司ID
		map.put("queryStart", reqStart);
		map.put("queryEnd", reqEnd);

		String resp = this.getEServerNetwork().callService(map);
		analytic(resp);

		if (!mResult)
		{
			return null;
		}
		totalCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
		if (totalCount <= 0)
		{
			return listNotice;
		}

		int lastPos = mRespBody.indexOf("<bulletins>");
		int startPos = mRespBody.indexOf("</bulletins>");
		while (lastPos >= 0 && startPos > 0)
		{
			Notice temp = new Notice();
			String str = mRespBody.substring(lastPos, startPos);
			temp.setId(StringUtil.string2Long(str, "<bulletinId>", "</bulletinId>"));
			temp.setTitle(StringUtil.replace(str, "<title>", "</title>"));
			temp.setFlag(StringUtil.string2Long(str, "<flag>", "</flag>"));
			listNotice.addElement(temp);
			lastPos = mRespBody.indexOf("<bulletins>", startPos + 1);
			startPos = mRespBody.indexOf("</bulletins>", startPos + 1);
		}
		// currentReceivedNum is set only on this path. The early return for a zero count leaves
		// the value from the previous call unchanged.
		currentReceivedNum = listNotice.size();
		return listNotice;
	}
	
	/**
	 * Requests one bulletin by id and sends Constants.LANGUAGE_TYPE with it. The content tag of
	 * the reply is stored through setUrl, not as body text.
	 */
	public Notice getNotice(long id) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAViewMessageInfoReq);
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("companyid", mEngine.getUser().getVasCompanyId());// 公司ID
		map.put("bulletinId", id);
		map.put("lang", Constants.LANGUAGE_TYPE);
		String resp = this.getEServerNetwork().callService(map);
		analytic(resp);
		if (!mResult)
		{
			return null;
		}
		Notice doc = new Notice();
		doc.setTitle(StringUtil.replace(mRespBody, "<title>", "</title>"));
		doc.setUrl(StringUtil.replace(mRespBody, "<content>", "</content>"));
		return doc;
	}
	
	/**
	 * Returns the raw reply without calling analytic. The caller must parse it, and mResult and
	 * mRespBody are left as they were.
	 */
	public String getPayRecordListReq(int start, int end) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAListPayRecordReq);
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("companyid", mEngine.getUser().getVasCompanyId());
		map.put("queryStart", start);
		map.put("queryEnd", end);
		return this.getEServerNetwork().callService(map);
	}
	
	/**
	 * Parses the reply string passed in rather than mRespBody, and stamps every item with the
	 * overall totalCount. A status or urgentType text that is not an integer makes
	 * Integer.parseInt throw.
	 */
	private List<FlowViewInfo> getFlowListResp(String resp) throws Exception 
	{
		List<FlowViewInfo> workflowItems = new ArrayList<FlowViewInfo>();
		totalCount = StringUtil.StrtoInt(resp, "<count>", "</count>");
		if (totalCount <= 0) 
		{
			return workflowItems;
		}
		int startPosition = resp.indexOf("<comment>");
		int endPosition = resp.indexOf("</comment>");
		while (startPosition >= 0 && endPosition > 0) 
		{
			FlowViewInfo tempinfo = new FlowViewInfo();
			tempinfo.setCount(totalCount);
			String tempString = resp.substring(startPosition, endPosition);
			tempinfo.title = StringUtil.replace(tempString, "<title>", "</title>");
			tempinfo.status= Integer.parseInt(StringUtil.replace(tempString, "<status>", "</status>"));
			tempinfo.step = StringUtil.replace(tempString, "<step>", "</step>");
			tempinfo.pid = StringUtil.string2Long(tempString, "<processInstId>", "</processInstId>");
			tempinfo.urgentType = Integer.parseInt(StringUtil.replace(tempString, "<urgentType>", "</urgentType>"));
			tempinfo.time = StringUtil.replace(tempString, "<time>", "</time>");
			tempinfo.setDesc(StringUtil.replace(tempString,"<desc>","</desc>"));

			workflowItems.add(tempinfo);

			startPosition = resp.indexOf("<comment>", endPosition + 1);
			endPosition = resp.indexOf("</comment>", endPosition + 1);
		}
		return workflowItems;
	}
	
	/**
	 * Public parser for a detail reply that the caller already holds. analytic serves only as the
	 * success check; all fields are read from resp itself, and Long.parseLong on the pid text
	 * throws if that text is not numeric.
	 */
	public FlowViewInfo getWorkDetailResp(String resp) throws Exception
	{
		FlowViewInfo tempinfo = new FlowViewInfo();
		analytic(resp);
		if (!mResult)
		{
			return null;
		}
		tempinfo.subject = StringUtil.replace(resp, "<subject>", "</subject>");
		tempinfo.title = StringUtil.replace(resp, "<title>", "</title>");
		tempinfo.pid = Long.parseLong(StringUtil.replace(resp, "<pid>", "</pid>"));
		tempinfo.dept = StringUtil.replace(resp, "<dept>", "</dept>");
		tempinfo.urgentType = Integer.parseInt(StringUtil.replace(resp, "<urgentType>", "</urgentType>"));
		tempinfo.conId = StringUtil.replace(resp, "<conId>", "</conId>");
		tempinfo.cus = StringUtil.replace(resp, "<cus>", "</cus>");
		tempinfo.tMoney = StringUtil.replace(resp, "<tMoney>", "</tMoney>");
		tempinfo.payTime = StringUtil.replace(resp, "<payTime>", "</payTime>");
		tempinfo.payMoney = StringUtil.replace(resp, "<payMoney>", "</payMoney>");
		tempinfo.payMethod = StringUtil.replace(resp, "<payMethod>", "</payMethod>");
		tempinfo.receipt = StringUtil.replace(resp, "<receipt>", "</receipt>");
		tempinfo.remark = StringUtil.replace(resp, "<remark>", "</remark>");
		tempinfo.setDesc(StringUtil.replace(resp,"<desc>","</desc>"));
		return tempinfo;
	}
	
	/**
	 * Unlike the OA requests, this sends getCompanyId and getUserId rather than the Vas ids. The
	 * success check runs before getFlowListResp parses the same reply.
	 */
	public List<FlowViewInfo> getStartFlowList(long businessTypeId, int start, int end) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.SFQueryMyPInsReq);
		map.put("companyid", mEngine.getUser().getCompanyId());// 公司ID
		map.put("userId", mEngine.getUser().getUserId());// 用户ID
		map.put("businessTypeId", businessTypeId);
		map.put("queryStart", start);
		map.put("queryEnd", end);
		String resp = this.getEServerNetwork().callService(map);
		analytic(resp);
		if(!mResult)
		{
			return null;
		}
		return getFlowListResp(resp);
	}
	
	/**
	 * Returns the raw comment reply for the given flow's pid. This request uses the key
	 * "companyId", while several other requests use "companyid".
	 */
	public String getCommentReq(FlowViewInfo flow,int start,int end) throws Exception
	{
		Map<String,Object> map=new HashMap<String,Object>();
		map.put(Constants.cmdId, ESCommandReq.OAViewCommentReq);
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("companyId", mEngine.getUser().getVasCompanyId());
		map.put("pId", flow.pid);
		map.put("queryStart", start);
		map.put("queryEnd", end);
		return this.getEServerNetwork().callService(map);
	}
	
	/**
	 * Sends the query and parses the reply in one call. Any network exception from the request
	 * step propagates to the caller.
	 */
	public List<WorkReportStatus> queryWorkReport(String dateBegin,String dateEnd,int start,int end)  throws Exception
	{
		String xml = queryWorkReportReq(dateBegin,dateEnd,start,end);
		return queryWorkReportResp(xml);
	}
	
	private String queryWorkReportReq(String dateBegin,String dateEnd,int start,int end)  throws Exception 
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAQueryWorkReportReq);
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("companyId", mEngine.getUser().getVasCompanyId());// 公司ID
		map.put("dateStart",dateBegin);
		map.put("dateEnd", dateEnd);
		map.put("queryStart", start);
		map.put("queryEnd", end);
		
		return this.getEServerNetwork().callService(map);
	}
	
	/**
	 * Returns an empty list, not null, when the server reports failure. Callers cannot tell
	 * failure apart from an empty result.
	 */
	private List<WorkReportStatus> queryWorkReportResp(String resp) throws Exception 
	{
		List<WorkReportStatus> result = new ArrayList<WorkReportStatus>();
		analytic(resp);
		if(mResult)
		{
			int foo = StringUtil.stringToInteger(StringUtil.replace(mRespBody, "<checkman>", "</checkman>"));
			// hasReviewer is static, so this reply sets it for every WorkReportStatus instance.
			// Only the exact value 1 turns it on.
			WorkReportStatus.hasReviewer = foo==1? true :false;
			int indexStart = mRespBody.indexOf("<report>");
			// The closing tag is searched from the opening tag. A stray "</report>" that sits
			// before the first "<report>" is therefore skipped.
			int indexEnd = mRespBody.indexOf("</report>", indexStart);
			while(indexStart>=0 && indexEnd>=0)
			{
				// This slice keeps the closing tag. For example, with indexStart 0 and indexEnd
				// 40, the slice is substring(0, 49), because "</report>" is 9 characters long.
				String subStr = mRespBody.substring(indexStart, "</report>".length()+indexEnd);
				WorkReportStatus temp = new WorkReportStatus();
				temp.setReportId(StringUtil.stringToLong(StringUtil.replace(subStr, "<reportId>", "</reportId>")));
				temp.setSuject(StringUtil.replace(subStr, "<subject>", "</subject>"));
				temp.setDate(StringUtil.replace(subStr,"<date>","</date>"));
				temp.setWriteMark(StringUtil.stringToInteger(StringUtil.replace(subStr, "<isWrite>", "</isWrite>"),0));
				temp.setLateMark(StringUtil.stringToInteger(StringUtil.replace(subStr, "<isDelay>", "</isDelay>"),1));
				temp.setReviewMark(StringUtil.stringToInteger(StringUtil.replace(subStr, "<isComment>", "</isComment>"),1));
				result.add(temp);
				// The next opening tag is searched from the previous closing tag. The loop exits
				// through break when no further "<report>" exists.
				indexStart = mRespBody.indexOf("<report>", indexEnd);
				if(indexStart>=0)
				{
					indexEnd = mRespBody.indexOf("</report>", indexStart);
				}
				else
				{
					break;
				}
			}
		}
		return result;
	}
	
	public List<WorkReport> getWorkReport(long reportId,String date) throws Exception
	{
		String xml = getWorkReportReq(reportId,date);
		return getWorkReportResp(xml);
	}
	
	private String getWorkReportReq(long reportId,String date) throws Exception 
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAViewWorkReportReq);
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("reportId", reportId);
		map.put("date", date);
		return this.getEServerNetwork().callService(map);
	}
	
	/**
	 * Returns an empty list when the server reports failure. Every parsed WorkReport carries the
	 * reply's count.
	 */
	private List<WorkReport> getWorkReportResp(String resp) throws Exception 
	{
		List<WorkReport> result = new ArrayList<WorkReport>();
		analytic(resp);
		if (mResult)
		{
			String countStr = StringUtil.replace(mRespBody, "<count>", "</count>");
			int count = 0;
			// A count that fails to parse is printed and left at 0. Parsing of the reports goes on
			// anyway.
			try
			{
				count = StringUtil.stringToInteger(countStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			int tempIndexStart = mRespBody.indexOf("<report>");
			int tempIndexEnd = mRespBody.indexOf("</report>");
			while (tempIndexStart >= 0 && tempIndexEnd >= 0)
			{
				// The slice includes "</report>". For example, a block opening at 5 and closing at
				// 60 yields substring(5, 69).
				String tempReportStr = mRespBody.substring(tempIndexStart,"</report>".length() + tempIndexEnd);
				WorkReport temp = analyticWorkReport(tempReportStr);
				temp.setCount(count);
				result.add(temp);

				tempIndexStart = mRespBody.indexOf("<report>", tempIndexEnd);
				if (tempIndexStart >= 0)
				{
					tempIndexEnd = mRespBody.indexOf("</report>",tempIndexStart);
				}
				else
				{
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds one WorkReport from a single report block. It reads the header fields, then the
	 * content items, then the voice attachments.
	 */
	private WorkReport analyticWorkReport(String body)
	{
		WorkReport result = new WorkReport();
		result.setReportId(StringUtil.string2Long(body, "<reportId>","</reportId>"));
		result.setSubject(StringUtil.replace(body, "<subject>", "</subject>"));
		result.setDate(StringUtil.replace(body, "<date>", "</date>"));
		result.setCreateTime(StringUtil.replace(body, "<create>", "</create>"));
		result.setSubmitTime(StringUtil.replace(body, "<submitTime>", "</submitTime>"));
		result.setDelayMark(StringUtil.StrtoInt(body, "<isDelay>", "</isDelay>"));
		
		// itemCount both sizes the list and gates the item loop. When it is 0 or negative, no
		// items are parsed even if "<item>" blocks are present.
		int itemCount = StringUtil.StrtoInt(body, "<itemCount>", "</itemCount>");
		List<WorkReportContent> contents = new ArrayList<WorkReportContent>(itemCount);
		if (itemCount > 0)
		{
			int indexStart = body.indexOf("<item>");
			int indexEnd = body.indexOf("</item>");
			while (indexStart >= 0 && indexEnd >= 0)
			{
				WorkReportContent temp = new WorkReportContent();
				String contentStr = body.substring(indexStart, "</item>".length() + indexEnd);
				temp.setId(StringUtil.StoL(contentStr, "<id>", "</id>"));
				temp.setStartTime(StringUtil.replace(contentStr, "<start>","</start>"));
				temp.setEndTime(StringUtil.replace(contentStr, "<end>", "</end>"));
				temp.setCreateTime(StringUtil.replace(contentStr, "<create>","</create>"));
				temp.setContent(StringUtil.replace(contentStr, "<content>","</content>"));
				temp.setCount(itemCount);
				contents.add(temp);

				indexStart = body.indexOf("<item>", indexEnd);
				if (indexStart >= 0)
				{
					indexEnd = body.indexOf("</item>", indexStart);
				}
				else
					break;
			}
		}
		result.setContents(contents);

		// Voice blocks are parsed whatever the item count, and the voice list is set even when
		// empty. Every voice gets the fixed status byte 2.
		List<SpeechReport> voices = new ArrayList<SpeechReport>();
		int voiceStart = body.indexOf("<voice>");
		int voiceEnd = body.indexOf("</voice>");
		while (voiceStart >= 0 && voiceEnd >= 0) 
		{
			SpeechReport voice = new SpeechReport();
			String voiceStr = body.substring(voiceStart,"</voice>".length() + voiceEnd);
			voice.setPath(StringUtil.replace(voiceStr, "<path>", "</path>"));
			voice.setSize(StringUtil.replace(voiceStr, "<size>", "</size>"));
			voice.setDuringTime(StringUtil.replace(voiceStr, "<length>", "</length>"));
			voice.setCreateTime(StringUtil.replace(voiceStr, "<addDate>","</addDate>"));
			voice.setStatus((byte) 2);
			voices.add(voice);

			voiceStart = body.indexOf("<voice>", voiceEnd);
			if (voiceStart >= 0)
			{
				voiceEnd = body.indexOf("</voice>", voiceStart);
			}
			else
			{
				break;
			}
		}
		result.setVoices(voices);
		return result;
	}

	/**
	 * This command uses the short keys eid, cid, start and end. It returns null on failure and an
	 * empty Vector when the count is not positive.
	 */
	public Vector<WorkReport> getCheckWorkReportList(int reqStart, int reqEnd) throws Exception
	{
		Vector<WorkReport> listWorkReport = new Vector<WorkReport>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAWorkReportCheckReq);
		map.put("eid", mEngine.getUser().getVasUserId());
		map.put("cid", mEngine.getUser().getVasCompanyId());// 公司ID
		map.put("start", reqStart);
		map.put("end", reqEnd);
		String resp = this.getEServerNetwork().callService(map);
		analytic(resp);

		if (!mResult)
		{
			return null;
		}
		totalCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
		if (totalCount <= 0)
		{
			return listWorkReport;
		}

		int lastPos = mRespBody.indexOf("<objs>");
		int startPos = mRespBody.indexOf("</objs>");
		while (lastPos >= 0 && startPos > 0)
		{
			WorkReport temp = new WorkReport();
			// Every report is stamped with the overall totalCount, not with its position in the
			// list.
			temp.setCount(totalCount);
			String str = mRespBody.substring(lastPos, startPos);
			// The wid value is narrowed to int before being stored as the report id. A value
			// beyond the int range would wrap.
			temp.setReportId((int)StringUtil.string2Long(str, "<wid>", "</wid>"));
			temp.setSubject(StringUtil.replace(str, "<subject>", "</subject>"));
			temp.setEmpName(StringUtil.replace(str, "<empname>", "</empname>"));
			temp.setDepName(StringUtil.replace(str, "<dept>", "</dept>"));
			listWorkReport.addElement(temp);
			lastPos = mRespBody.indexOf("<objs>", startPos + 1);
			startPos = mRespBody.indexOf("</objs>", startPos + 1);
		}
		return listWorkReport;
	}

	/**
	 * Parses one checked report from mRespBody. The item and voice steps match analyticWorkReport,
	 * but the submit time comes from the wdate tag.
	 */
	public WorkReport viewWorkReport(long wid) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OACheckWorkReportReq);
		map.put("eid", mEngine.getUser().getVasUserId());
		map.put("wid", wid);
		String resp = this.getEServerNetwork().callService(map);
		analytic(resp);
		if (!mResult)
		{
			return null;
		}
		WorkReport doc = new WorkReport();
		doc.setDate(StringUtil.replace(mRespBody, "<date>", "</date>"));
		doc.setSubject(StringUtil.replace(mRespBody, "<subject>", "</subject>"));
		doc.setEmpName(StringUtil.replace(mRespBody, "<empname>", "</empname>"));
		doc.setDepName(StringUtil.replace(mRespBody, "<dept>", "</dept>"));
		doc.setSubmitTime(StringUtil.replace(mRespBody, "<wdate>", "</wdate>"));
		int contentItemCount = StringUtil.StrtoInt(mRespBody, "<itemCount>", "</itemCount>");
		List<WorkReportContent> contents = new ArrayList<WorkReportContent>(contentItemCount);
		// As in analyticWorkReport, content items are read only when itemCount is positive. Each
		// item records that count.
		if (contentItemCount > 0)
		{
			int indexStart = mRespBody.indexOf("<item>");
			int indexEnd = mRespBody.indexOf("</item>");
			while (indexStart >= 0 && indexEnd >= 0)
			{
				WorkReportContent temp = new WorkReportContent();
				String contentStr = mRespBody.substring(indexStart, "</item>".length() + indexEnd);
				temp.setId(StringUtil.StoL(contentStr, "<id>", "</id>"));
				temp.setStartTime(StringUtil.replace(contentStr, "<start>", "</start>"));
				temp.setEndTime(StringUtil.replace(contentStr, "<end>", "</end>"));
				temp.setCreateTime(StringUtil.replace(contentStr, "<create>","</create>"));
				temp.setContent(StringUtil.replace(contentStr, "<content>","</content>"));
				temp.setCount(contentItemCount);
				contents.add(temp);

				indexStart = mRespBody.indexOf("<item>", indexEnd);
				if (indexStart >= 0)
				{
					indexEnd = mRespBody.indexOf("</item>", indexStart);
				}
				else
					break;
			}
		}
		doc.setContents(contents);

		List<SpeechReport> voices = new ArrayList<SpeechReport>();
		int voiceStart = mRespBody.indexOf("<voice>");
		int voiceEnd = mRespBody.indexOf("</voice>");
		while (voiceStart >= 0 && voiceEnd >= 0)
		{
			SpeechReport voice = new SpeechReport();
			String voiceStr = mRespBody.substring(voiceStart,"</voice>".length() + voiceEnd);
			voice.setPath(StringUtil.replace(voiceStr, "<path>", "</path>"));
			voice.setSize(StringUtil.replace(voiceStr, "<size>", "</size>"));
			voice.setDuringTime(StringUtil.replace(voiceStr, "<length>", "</length>"));
			voice.setCreateTime(StringUtil.replace(voiceStr, "<addDate>","</addDate>"));
			voice.setStatus((byte) 2);
			voices.add(voice);

			voiceStart = mRespBody.indexOf("<voice>", voiceEnd);
			if (voiceStart >= 0)
			{
				voiceEnd = mRespBody.indexOf("</voice>", voiceStart);
			}
			else
			{
				break;
			}
		}
		doc.setVoices(voices);
		return doc;
	}

	/**
	 * Puts the whole WorkReport object into the map and leaves its encoding to callService.
	 * Returns the success flag that analytic sets.
	 */
	public boolean saveWorkReport(WorkReport report) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAOperateWorkReportReq);
		map.put("work_report", report);
		String resp = this.getEServerNetwork().callService(map);
		analytic(resp);
		return mResult;
	}

	/**
	 * The reply is parsed without analytic. mResult and mRespBody therefore keep their previous
	 * values, and a failure reply yields only whatever items it happens to contain.
	 */
	public List<WorkReportReview> loadWorkReportReview(long workReportId) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAViewWorkReportCommentReq);
		map.put("reportId", workReportId);
		String resp = this.getEServerNetwork().callService(map);
		return analyticWorkReportReview(resp);
	}

	/**
	 * Uses the itemCount tag as list capacity and as the gate for parsing. Each review holds that
	 * count, and block slices include the closing "</item>".
	 */
	private List<WorkReportReview> analyticWorkReportReview(String body)
	{
		int itemCount = StringUtil.StrtoInt(body, "<itemCount>", "</itemCount>");
		List<WorkReportReview> workReviewList = new ArrayList<WorkReportReview>(itemCount);
		if (itemCount > 0)
		{
			int indexStart = body.indexOf("<item>");
			int indexEnd = body.indexOf("</item>");
			while (indexStart >= 0 && indexEnd >= 0)
			{
				WorkReportReview workReview = new WorkReportReview();
				String contentStr = body.substring(indexStart, "</item>".length() + indexEnd);
				workReview.setReviewId(StringUtil.StoL(contentStr, "<id>", "</id>"));
				workReview.setAddTime(StringUtil.replace(contentStr, "<addTime>","</addTime>"));
				workReview.setReviewContent(StringUtil.replace(contentStr, "<content>","</content>"));
				workReview.setUserId(StringUtil.StoL(contentStr, "<userId>", "</userId>"));
				workReview.setUserName(StringUtil.replace(contentStr, "<userName>","</userName>"));
				workReview.setItemCount(itemCount);
				workReviewList.add(workReview);

				indexStart = body.indexOf("<item>", indexEnd);
				if (indexStart >= 0)
				{
					indexEnd = body.indexOf("</item>", indexStart);
				}
				else
					break;
			}
		}
		return workReviewList;
	}

	/**
	 * Sends the employee id, report id and comment text. Returns the success flag that analytic
	 * sets.
	 */
	public boolean addWorkReportReview(long reportId, String content) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OASaveWorkReportCommentsReq);
		map.put("employeeId", mEngine.getUser().getVasUserId());
		map.put("reportId", reportId);
		map.put("content", content);
		String resp = this.getEServerNetwork().callService(map);
		analytic(resp);
		return mResult;
	}
	
	/**
	 * Returns null on failure. After analytic, the count and items are read from the raw respBody,
	 * not from mRespBody.
	 */
	public List<PendingBiz> queryWorkFlows(long businessTypeId, int startPage, int endPage) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.SFListProcessDefiReq);
		map.put("userId", mEngine.getUser().getUserId());
		map.put("companyid", mEngine.getUser().getCompanyId());
		map.put("depId", mEngine.getUser().getDepartId());
		map.put("queryStart",startPage);
		map.put("queryEnd",endPage);
		map.put("businessType", businessTypeId);
		String respBody = this.getEServerNetwork().callService(map);

		List<PendingBiz> workflowItems = new ArrayList<PendingBiz>();
		analytic(respBody);
		if (!mResult)
		{
			return null;
		}

		int itemNum = StringUtil.StrtoInt(respBody, "<count>", "</count>");
		// The count is written to the shared totalCount before the empty check, so a zero reply
		// resets getTotalCount to 0.
		totalCount = itemNum;
		if (itemNum <= 0)
		{
			return workflowItems;
		}

		int startPosition = respBody.indexOf("<comment>");
		int endPosition = respBody.indexOf("</comment>");
		while (startPosition >= 0 && endPosition > 0)
		{
			PendingBiz temp = new PendingBiz();
			String tempString = respBody.substring(startPosition, endPosition);
			temp.processBaseId = StringUtil.string2Long(tempString, "<processBaseId>", "</processBaseId>");
			temp.processBaseName = StringUtil.replace(tempString, "<processBaseName>", "</processBaseName>");
			// title repeats processBaseName, so code that reads either field gets the same name.
			temp.title = temp.processBaseName;
			temp.processDefId = StringUtil.string2Long(tempString, "<processDefId>", "</processDefId>");
			temp.proctypeName = StringUtil.replace(tempString, "<proctypeName>", "</proctypeName>");
			temp.proctypeSharelevel = StringUtil.StrtoInt(tempString, "<proctypeSharelevel>", "</proctypeSharelevel>");
			temp.businessName = StringUtil.replace(tempString, "<businessName>", "</businessName>");
			temp.createId = StringUtil.replace(tempString, "<createId>", "</createId>");
			temp.setCount(itemNum);
			// businessId is copied from the argument rather than from the reply, which ties every
			// item to the type that was queried.
			temp.businessId = businessTypeId;
			workflowItems.add(temp);

			startPosition = respBody.indexOf("<comment>", endPosition + 1);
			endPosition = respBody.indexOf("</comment>", endPosition + 1);
		}
		return workflowItems;
	}
	
	public Vector<FMTypeInfo> getTypeList() throws Exception
	{
		String request = getTypeListReq();
		return getTypeListRes(request);
	}
	
	/**
	 * Always asks for entries 1 to 100 in one request. Types beyond the hundredth are not
	 * returned.
	 */
	private String getTypeListReq() throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.WFQueryFMTypeReq);
		map.put("eId", mEngine.getUser().getVasUserId());
		map.put("queryStart", 1);
		map.put("queryEnd", 100);

		return this.getEServerNetwork().callService(map);
	}

	/**
	 * Returns an empty Vector rather than null when the server reports failure.
	 */
	private Vector<FMTypeInfo> getTypeListRes(String resp) throws Exception
	{
		Vector<FMTypeInfo> types = new Vector<FMTypeInfo>();
		analytic(resp);
		if (!mResult)
		{
			return types;
		}
		int lastPos = mRespBody.indexOf("<fmTypes>");
		int startPos = mRespBody.indexOf("</fmTypes>");
		// mRespBody is replaced by the fmTypes section. The indexes that follow are relative to
		// this narrowed text, and any later reader of mRespBody sees only this slice.
		mRespBody = mRespBody.substring(lastPos, startPos);

		lastPos = mRespBody.indexOf("<fmType>");
		startPos = mRespBody.indexOf("</fmType>");
		while (lastPos >= 0 && startPos > 0)
		{
			FMTypeInfo temp = new FMTypeInfo();
			String str = mRespBody.substring(lastPos, startPos);
			temp.setTypeId(StringUtil.StrtoInt(str, "<typeId>", "</typeId>"));
			temp.setTypeName(StringUtil.replace(str, "<typeName>", "</typeName>"));
			temp.setLevel(StringUtil.StrtoInt(str, "<level>", "</level>"));
			temp.setTypeLimit(StringUtil.string2Double(str, "<typeLimit>","</typeLimit>"));
			types.addElement(temp);

			lastPos = mRespBody.indexOf("<fmType>", startPos + 1);
			startPos = mRespBody.indexOf("</fmType>", startPos + 1);
		}
		return types;
	}

	/**
	 * An empty reply returns false before analytic runs. The request carries the OS release, the
	 * device model and a fixed app version string.
	 */
	public boolean addFeedBack(String content) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAAddFeedbackReq);
		map.put("eId", mEngine.getUser().getVasUserId());
		map.put("content", content);
		map.put("sysVersion", Build.VERSION.RELEASE);
		map.put("appVersion", "5.2.7");
		map.put("machine", Build.MODEL);
		String resp = this.getEServerNetwork().callService(map);

		if (StringUtil.isEmpty(resp))
		{
			return false;
		}
		analytic(resp);
		return mResult;
	}
	
	public TalkEngine getEngine()
	{
		return mEngine;
	}

	/**
	 * Replaces the engine whose user supplies the ids for every later request in this manager.
	 */
	public void setEngine(TalkEngine engine)
	{
		this.mEngine = engine;
	}

	/**
	 * Reports the count stored by the most recent list request that set totalCount. Read it right
	 * after that request.
	 */
	@Override
	public int getTotalCount()
	{
		return totalCount;
	}
	
	/**
	 * Returns null on failure. On success it returns the url text when needUpdate is non-empty,
	 * otherwise an empty string.
	 */
	public String isUpdateVersion() throws Exception
	{
		String request = updateVersionReq();
		return updateVersionRes(request);
	}

	private String updateVersionReq() throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.PhoneVersionReq);
		return this.getEServerNetwork().callService(map);
	}

	private String updateVersionRes(String resp) throws Exception
	{
		analytic(resp);
		if (!mResult)
		{
			return null;
		}
		String url = "";
		String code = StringUtil.replace(mRespBody, "<needUpdate>", "</needUpdate>");
		// The raw code is stored before the emptiness check, so getNeedUpdate reflects this reply
		// even when no url is read.
		isNeedCode = code;
		// UPDATECONTENT is a static field on Constants. Each successful check overwrites it for
		// the whole app.
		Constants.UPDATECONTENT = StringUtil.replace(mRespBody, "<content>","</content>");
		if (StringUtil.isNotEmpty(code))
		{
			url = StringUtil.replace(mRespBody, "<url>", "</url>");
		}
		return url;
	}
	
	public String getNeedUpdate()
	{
		return this.isNeedCode;
	}
	
	/**
	 * 获取通知类型列表
	 */
	public List<NoticeTypeInfo> getNoticeTypeList() throws Exception
	{
		String resp = getNoticeTypeListReq();
		return getNoticeTypeListRes(resp);
	}
	
	/**
	 * Sends the fixed key "FKLX" with the non-Vas company id.
	 */
	private String getNoticeTypeListReq() throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAGetCommentTypeReq);
		map.put("key", "FKLX");
		map.put("comId", mEngine.getUser().getCompanyId());
		return this.getEServerNetwork().callService(map);
	}
	
	/**
	 * Returns an empty list on failure. The engine's feedback flag is then left as it was.
	 */
	private List<NoticeTypeInfo> getNoticeTypeListRes(String resp) throws Exception
	{
		List<NoticeTypeInfo> types = new ArrayList<NoticeTypeInfo>();
		analytic(resp);
		if (!mResult)
		{
			return types;
		}
		
		//是否支持通知反馈功能
		if ("1".equals(StringUtil.replace(mRespBody, "<canReply>", "</canReply>"))) {
			mEngine.setFeedback(true);
		} else {
			mEngine.setFeedback(false);
		}
		
		int lastPos = mRespBody.indexOf("<parameters>");
		int startPos = mRespBody.indexOf("</parameters>");
		// Narrows the shared mRespBody to the parameters section, the same way getTypeListRes
		// does. The item indexes below refer to this slice.
		mRespBody = mRespBody.substring(lastPos, startPos);

		lastPos = mRespBody.indexOf("<item>");
		startPos = mRespBody.indexOf("</item>");
		while (lastPos >= 0 && startPos > 0)
		{
			NoticeTypeInfo temp = new NoticeTypeInfo();
			String str = mRespBody.substring(lastPos, startPos);
			temp.setId(StringUtil.StrtoInt(str, "<id>", "</id>"));
			temp.setPmrname(StringUtil.replace(str, "<pmrname>", "</pmrname>"));
			temp.setPmrnote(StringUtil.replace(str, "<pmrnote>", "</pmrnote>"));
			temp.setPmreffect(StringUtil.replace(str, "<pmreffect>", "</pmreffect>"));
			temp.setPmraffiliated(StringUtil.replace(str, "<pmraffiliated>", "</pmraffiliated>"));
			types.add(temp);

			lastPos = mRespBody.indexOf("<item>", startPos + 1);
			startPos = mRespBody.indexOf("</item>", startPos + 1);
		}
		return types;
	}
	
	/**
	 * 通知反馈
	 */
	public boolean addFeedback(long NID, long type,String content,String img, List<SpeechReport> speechs) throws Exception {
		// Sends one feedback entry and reports success. This method is separate from addFeedBack,
		// which takes only free text.
		String request = addFeedbackReq(NID, type,content,img, speechs);
		boolean b = addFeedbackRes(request);
		return b;
	}
	
	private String addFeedbackReq(long NID, long type,String content,String img, List<SpeechReport> speechs) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAAddCommentReq);
		map.put("msgId", NID);
		map.put("comId", mEngine.getUser().getVasCompanyId());
		map.put("userId", mEngine.getUser().getVasUserId());
		map.put("deptId", mEngine.getUser().getDepartId());
		map.put("deptName", mEngine.getUser().getDepartName());
		map.put("type", type);
		map.put("content", content);
		
		// The image is sent only when it is a non-empty string, so the server never receives an
		// empty img value.
		if (null != img && img.length() > 0)
		{
			map.put("img", img);
		}
		
		// Speech attachments are added as a list object only when at least one is present, and
		// callService handles their encoding.
		if (null != speechs && speechs.size() > 0)
		{
			map.put("sound", speechs);
		}
		
		return this.getEServerNetwork().callService(map);
	}

	private boolean addFeedbackRes(String resp) throws Exception
	{
		analytic(resp);
		return mResult;
	}
	
	/**
	 * 获取我的反馈列表
	 */
	public List<FeedbackInfo> getFeecbackList(long NID) throws Exception
	{
		String request = getFeecbackListReq(NID);
		return getFeecbackListRes(request);
	}
	
	private String getFeecbackListReq(long NID) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAGetSelfCommentReq);
		map.put("msgId", NID);
		map.put("userId", mEngine.getUser().getVasUserId());
		return this.getEServerNetwork().callService(map);
	}
	
	/**
	 * Returns an empty list on failure. Otherwise the shared mRespBody is narrowed to the comments
	 * section before the items are read.
	 */
	private List<FeedbackInfo> getFeecbackListRes(String resp) throws Exception
	{
		List<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
		analytic(resp);
		if (!mResult)
		{
			return list;
		}
		
		int lastPos = mRespBody.indexOf("<comments>");
		int startPos = mRespBody.indexOf("</comments>");
		mRespBody = mRespBody.substring(lastPos, startPos);

		lastPos = mRespBody.indexOf("<item>");
		startPos = mRespBody.indexOf("</item>");
		while (lastPos >= 0 && startPos > 0)
		{
			FeedbackInfo temp = new FeedbackInfo();
			String str = mRespBody.substring(lastPos, startPos);
			temp.setId(StringUtil.StrtoInt(str, "<id>", "</id>"));
			temp.setMessageId(StringUtil.StrtoInt(str, "<messageId>", "</messageId>"));
			temp.setCompanyId(StringUtil.StrtoInt(str, "<companyId>", "</companyId>"));
			temp.setCommentType(StringUtil.replace(str, "<commentType>", "</commentType>"));
			temp.setContent(StringUtil.replace(str, "<content>", "</content>"));
			temp.setDeptName(StringUtil.replace(str, "<deptName>", "</deptName>"));
			temp.setCreateTime(StringUtil.replace(str, "<createTime>", "</createTime>"));
			
			// Collects the attachment blocks inside each item into a Vector. An item with no
			// matching markers gets an empty Vector, never null.
			int itemStart =str.indexOf("< file>");
			int itemEnd = str.indexOf("< /file>");
			Vector<FeedbackFileInfo> mList = new Vector<FeedbackFileInfo>();

			while (itemStart >= 0 && itemEnd > 0)
			{
				FeedbackFileInfo mFeedbackFileInfo = new FeedbackFileInfo();
				String content = str.substring(itemStart, itemEnd);
				mFeedbackFileInfo.setAttName(StringUtil.replace(content, "<attName>", "</attName>"));
				mFeedbackFileInfo.setAttPath(StringUtil.replace(content, "<attPath>", "</attPath>"));
				mFeedbackFileInfo.setAttSize(StringUtil.replace(content, "<attSize>", "</attSize>"));
				mFeedbackFileInfo.setAttType(StringUtil.replace(content, "<attType>", "</attType>"));
				mList.addElement(mFeedbackFileInfo);
				
				itemStart = str.indexOf("< file>", itemEnd + 1);
				itemEnd = str.indexOf("< /file>", itemEnd + 1);
			}
			temp.setmList(mList);

			list.add(temp);
			lastPos = mRespBody.indexOf("<item>", startPos + 1);
			startPos = mRespBody.indexOf("</item>", startPos + 1);
		}
		return list;
	}
	
	/**
	 * 获取未读的通知数
	 */
	public int queryNoticeNum(User user) throws Exception
	{
		// Returns 0 without any request when CommonUtil.isEmpty judges the user empty.
		int num = 0;
		if (CommonUtil.isEmpty(user))
		{
			return num;
		}
		
		String request = queryNoticeNumReq(user);
		num = queryNoticeNumRes(request);
		return num;
	}
	
	private String queryNoticeNumReq(User user) throws Exception
	{
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		// The config store must be opened before getString reads the saved begin time.
		preferences.openXML(Constants.markId, "config");
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OACountNewNoticeReq);
		map.put("comId", user.getVasCompanyId());
		map.put("userId", user.getVasUserId());
		map.put("deptId", user.getDepartId());
		
		// When nothing is saved under "oa_beigintime", counting starts at midnight of the current
		// date. The end time is always the present moment.
		String beginTime = preferences.getString("oa_beigintime", DateUtil.getDate()+" 00:00:00");
		
		map.put("beginTime", beginTime);
		map.put("endTime", DateUtil.getDateTime());
		
		return this.getEServerNetwork().callService(map);
	}
	
	private int queryNoticeNumRes(String resp) throws Exception
	{
		int num = 0;
		analytic(resp);
		if (mResult)
		{
			num = StringUtil.StrtoInt(mRespBody, "<count>", "</count>");
			// The count is also pushed into the engine. On failure the engine keeps its previous
			// value and 0 is returned.
			mEngine.setmNoticeNum(num);
		}
		return num;
	}

	/**
	 * 获取流程业务类型列表，失败时记录错误状态并返回null
	 */
	public List<BaseInfo> getProcessBuss(int type)
	{
		// Catches every exception and records a code in the static Constants.STATE. It returns
		// null when no list was created, or the partly filled list when a failure happens
		// mid-parse.
		List<BaseInfo> baseInfos = null;
		Map<String, Object> map = new HashMap<String, Object>();
		// A type of 39 selects the ListProcessBussAll command. Every other value uses
		// ListProcessBuss.
		if(type == 39)
		{
			map.put(Constants.cmdId, ESCommandReq.SFListProcessBussAllReq);
		}
		else 
		{
			map.put(Constants.cmdId, ESCommandReq.SFListProcessBussReq);
		}	
		map.put("companyid", mEngine.getUser().getCompanyId());
		map.put("userId",  mEngine.getUser().getUserId());
		
		try
		{
			String respStr = this.getEServerNetwork().callService(map);
			analytic(respStr);
			if(!mResult)
			{
				return baseInfos;
			}
			int count = StringUtil.StrtoInt(mRespBody,"<count>","</count>");
			// A non-positive count only changes the initial capacity to 8. The loop still parses
			// whatever blocks are present.
			if(count <= 0)
			{
				count = 8;
			}
			baseInfos = new ArrayList<BaseInfo>(count);
			int start = mRespBody.indexOf("<comment>");
			int end = mRespBody.indexOf("</comment>");
			// The loop continues while an opening tag exists and stops through break once no
			// closing tag is found.
			while(start >= 0)
			{
				if(end > 0)
				{
					String baseInfoStr = mRespBody.substring(start,end);
					BaseInfo baseInfo = new BaseInfo();
					baseInfo.setId(StringUtil.StoL(baseInfoStr, "<businessTypeId>", "</businessTypeId>"));
					baseInfo.setName(StringUtil.replace(baseInfoStr, "<businessName>", "</businessName>"));
					baseInfo.setFormCode(StringUtil.replace(baseInfoStr, "<formCode>", "</formCode>"));
					baseInfos.add(baseInfo);
					start = mRespBody.indexOf("<comment>",end+1);
					end = mRespBody.indexOf("</comment>",end+1);
				}
				else
				{
					break;
				}
			}
		}
		catch(ConnectTimeoutException e)
		{
			Constants.STATE = 2002;
		}
		catch(ConnectException e)
		{
			Constants.STATE = 2003;
		}
		catch(SocketTimeoutException e)
		{
			Constants.STATE = 2002;
		}
		catch(Exception e)
		{
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return baseInfos;
	}
	
	/**
	 * 获取售后流程申请前数据
	 */
	public ApplyAfterInfo getQueryFlow(String underpan) throws Exception
	{
		String request = getQueryFlowReq(underpan);
		return getQueryFlowRes(request);
	}
	
	private String getQueryFlowReq(String underpan) throws Exception
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, ESCommandReq.OAJLQueryFlowReq);
		map.put("chassis_no",underpan);
		return this.getEServerNetwork().callService(map);
	}
	
	/**
	 * On failure this returns an empty ApplyAfterInfo rather than null, so callers see unset
	 * fields instead of a missing object.
	 */
	private ApplyAfterInfo getQueryFlowRes(String resp) throws Exception
	{
		ApplyAfterInfo mApplyAfterInfo = new ApplyAfterInfo();
		analytic(resp);
		if (mResult)
		{
			// The server's tag names differ from the setter names. For example, custom_unit fills
			// the customer class, car_type the motorcycle, and security_no and warranty_no the
			// compulsory and guarantee numbers.
			mApplyAfterInfo.setUnderpan(StringUtil.replace(mRespBody, "<chassis_no>", "</chassis_no>"));
			mApplyAfterInfo.setCustomerClass(StringUtil.replace(mRespBody, "<custom_unit>", "</custom_unit>"));
			mApplyAfterInfo.setAddress(StringUtil.replace(mRespBody, "<address>", "</address>"));
			mApplyAfterInfo.setPhone(StringUtil.replace(mRespBody, "<phone>", "</phone>"));
			mApplyAfterInfo.setMotorcycle(StringUtil.replace(mRespBody, "<car_type>", "</car_type>"));
			mApplyAfterInfo.setEngineNum(StringUtil.replace(mRespBody, "<engine_no>", "</engine_no>"));
			mApplyAfterInfo.setReleaseDate(StringUtil.replace(mRespBody, "<produced_date>", "</produced_date>"));
			mApplyAfterInfo.setPlateNum(StringUtil.replace(mRespBody, "<car_no>", "</car_no>"));
			mApplyAfterInfo.setCompulsoryNum(StringUtil.replace(mRespBody, "<security_no>", "</security_no>"));
			mApplyAfterInfo.setGuaranteeNum(StringUtil.replace(mRespBody, "<warranty_no>", "</warranty_no>"));
		}
		return mApplyAfterInfo;
	}
}
