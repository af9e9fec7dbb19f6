/*
 * Runs the sales-side requests of the app against the e-server: visit plans and visit records,
 * business opportunities, client companies and contacts, products, phases, dictionaries, call
 * records and comments. Each public method builds a parameter map holding a command id plus ids
 * taken from mEngine's current user, sends it through getEServerNetwork().callService and hands
 * the raw reply to a parser. Parsers call analytic (or saleAnalytic), then read the shared fields
 * mResult, mRespBody and mCause, and cut repeated records out of the body by scanning tag pairs
 * with indexOf. Some outcomes are also written to PreferencesUtil under "cause" or "errorType".
 * The paging helpers keep totalCount and currentReceivedNum between requests.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;
import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.CallRecords;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.ClientQueryInfo;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;
import com.talrolia.ezgc.model.SignInCommentInfo;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.UserInfo;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.net.EServerNetStatic.ESCommandReq;
import com.talrolia.ezgc.net.Network;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.JSONUtil;
import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

//销售
public class SaleManager extends BaseManager {	
	public SaleManager(Context context) {
		super(context);
	}
	/**获取拜访计划列表*/
	public List<Visit> getVisitPlanList(String sDate, String eDate,String owner,String opt,int start,int end) throws Exception{
		// Every operation here follows this two-step pattern: the Req helper sends the query and
		// returns the raw reply, and the Res helper turns that text into objects. start and end go
		// out unchanged as queryStart and queryEnd, so the caller decides which page is fetched.
		String response = getVisitPlanListReq(sDate, eDate, owner, opt, start, end);
		return getVisitPlanListRes(response);
	}
	private String getVisitPlanListReq(String sDate, String eDate,String owner,String opt,int start,int end) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// The command id selects the server operation. Company and employee ids are read from
		// mEngine's current user each time the request is built, so they follow whatever engine
		// setEngine last installed.
		params.put(Constants.cmdId, ESCommandReq.OACRMPlanQueryReq);
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("employeeId", mEngine.getUser().getVasUserId());
		params.put("sDate", sDate);
		params.put("eDate", eDate);
		params.put("queryStart", start);
		params.put("queryEnd", end);
		params.put("owner", owner);
		// The opt argument travels under the key "flag"; owner and the two dates are passed
		// through as given.
		params.put("flag", opt);
		return getEServerNetwork().callService(params);
	}
	private List<Visit> getVisitPlanListRes(String response) throws Exception{
		List<Visit> visitPlanList = new ArrayList<Visit>();
		// analytic parses the raw reply. The lines below read the outcome from mResult and the
		// body text from mRespBody, both shared fields that the next request on this manager
		// overwrites.
		analytic(response);
		if(mResult){
			// The count is parsed with no fallback, so a <count> that is not a whole number makes
			// Integer.valueOf throw and the whole call fails; getVisitRecordListRes instead
			// defaults it to 0 with dealNull.
			int itemNum = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")); // 获取数量
			if(itemNum > 0){
				// Each record sits between <objs> and </objs>. The slice keeps the opening tag and
				// stops before the closing one, which is enough for the field lookups. Scanning
				// resumes just past the previous </objs>, so a body like
				// <objs>A</objs><objs>B</objs> yields A then B, and the loop ends as soon as
				// either tag is no longer found.
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				while(start >= 0 && end > 0){
					Visit visitPlan = new Visit();
					String oneBiz = mRespBody.substring(start, end);
					visitPlan.setSubject(StringUtil.replace(oneBiz, "<subject>", "</subject>"));
					visitPlan.setDateTime(StringUtil.replace(oneBiz, "<visDate>", "</visDate>"));
					visitPlan.setId(StringUtil.string2Long(oneBiz, "<planId>", "</planId>"));
					// Type 0 marks every entry built here as a plan; the record list parser sets 1
					// on its entries.
					visitPlan.setType((byte) 0);
					visitPlan.setEmpId(StringUtil.string2Long(oneBiz, "<employeeId>", "</employeeId>"));
					visitPlan.setEmpName(StringUtil.replace(oneBiz, "<employeeName>", "</employeeName>"));
					// Each item gets the same total from <count>, not the number of items on this
					// page.
					visitPlan.setCount(itemNum);
					visitPlanList.add(visitPlan);
					start = mRespBody.indexOf("<objs>", end+1);
					end = mRespBody.indexOf("</objs>", end+1);
				}
			}
		}
		// A failed request and an empty page both return an empty list, so mResult is the only
		// place the difference shows.
		return visitPlanList;
	}
	/**获取拜访计划详情*/
	public Visit getVisitPlan(long visitPlanId,long employeeId) throws Exception{
		String response = getVisitPlanReq(visitPlanId,employeeId);
		return getVisitPlanRes(response);
	}
	private String getVisitPlanReq(long pId,long employeeId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Unlike the list query, the employee id sent here is the argument rather than the current
		// user's id.
		params.put(Constants.cmdId, ESCommandReq.OACRMPlanViewReq);
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("planId", pId);
		params.put("employeeId", employeeId);
		return getEServerNetwork().callService(params);
	}
	private Visit getVisitPlanRes(String response) throws Exception{
		Visit visitPlan = new Visit();
		analytic(response);
		// A failed request returns null rather than an empty Visit, so callers have to test for
		// null.
		if(!mResult){
			visitPlan = null;
		}else{
			// The count string is kept raw and defaulted to 0 further down, but commentCount and
			// relCount are parsed with no default, so a missing or non-numeric value in either tag
			// throws before the count is looked at.
			String itemNumStr = StringUtil.replace(mRespBody, "<count>", "</count>");
			visitPlan.setCommentCount(Integer.valueOf(StringUtil.replace(mRespBody, "<commentCount>", "</commentCount>")));
			visitPlan.setRelateCount(Integer.valueOf(StringUtil.replace(mRespBody, "<relCount>", "</relCount>")));
			int itemNum = Integer.valueOf(StringUtil.dealNull(itemNumStr, "0")); // 获取数量
			if(itemNum > 0){
				// Only the first <objs> block is read, even if the body holds more.
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				String oneBiz = mRespBody.substring(start, end);
				visitPlan.setSubject(StringUtil.replace(oneBiz, "<subject>", "</subject>"));
				visitPlan.setcName(StringUtil.replace(oneBiz, "<CName>", "</CName>"));
				String visitDate = StringUtil.replace(oneBiz, "<visDate>", "</visDate>");
				visitPlan.setDateTime(visitDate);
				visitPlan.setBizName(StringUtil.replace(oneBiz, "<bizName>", "</bizName>"));
				visitPlan.setLinkNames(StringUtil.replace(oneBiz, "<linkNames>", "</linkNames>"));
				visitPlan.setLinkIds(StringUtil.replace(oneBiz, "<linkIds>", "</linkIds>"));
				visitPlan.setMethId(StringUtil.StrtoInt(oneBiz, "<visMethod>", "</visMethod>"));
				visitPlan.setEmpName(StringUtil.replace(oneBiz, "<empName>", "</empName>"));
				visitPlan.setStatus(StringUtil.StrtoInt(oneBiz, "<status>", "</status>"));
				visitPlan.setContent(StringUtil.replace(oneBiz, "<rk>", "</rk>"));
				visitPlan.setcId(StringUtil.string2Long(oneBiz, "<cId>", "</cId>"));
				visitPlan.setBizId(StringUtil.string2Long(oneBiz, "<bId>", "</bId>"));
				// Voice attachments are searched across the whole body, not just inside the first
				// <objs> slice, so any <voice> element in the reply is collected.
				List<SpeechReport> voices = new ArrayList<SpeechReport>();
				int voiceStart = mRespBody.indexOf("<voice>");
				int voiceEnd = mRespBody.indexOf("</voice>");
				while (voiceStart >= 0 && voiceEnd >= 0) {
					SpeechReport voice = new SpeechReport();
					// This slice includes the closing </voice> tag. The next <voice> is searched
					// from voiceEnd, and its closing tag from that new start, so pairs are matched
					// in order; when no further <voice> exists the loop breaks.
					String voiceStr = mRespBody.substring(voiceStart, voiceEnd + "</voice>".length());
					voice.setPath(StringUtil.replace(voiceStr,
							"<path>", "</path>"));
					voice.setSize(StringUtil.replace(voiceStr,
							"<size>", "</size>"));
					voice.setDuringTime(StringUtil
							.replace(voiceStr, "<length>","</length>"));
					voice.setCreateTime(StringUtil
							.replace(voiceStr, "<addDate>", "</addDate>"));
					// Each voice parsed from a server reply is given status 2.
					voice.setStatus((byte) 2);
					voices.add(voice);
					voiceStart = mRespBody.indexOf("<voice>", voiceEnd);
					if(voiceStart>=0)
						voiceEnd = mRespBody.indexOf("</voice>", voiceStart);
					else
						break;
				}
				// The voice list is set even when empty, so a plan with no attachments gets an
				// empty list, not null.
				visitPlan.setVoices(voices);
			}
		}
		// When the count is 0 the result is a Visit carrying only the comment and relation counts.
		return visitPlan;
	}
	/**获取报告列表*/
	public List<Visit> getVisitRecordList(String sDate, String eDate,String visiter,String opt,int start,int end) throws Exception{
		String response = getVisitRecordListReq(sDate, eDate, visiter, opt, start, end);
		return getVisitRecordListRes(response);
	}
	private String getVisitRecordListReq(String sDate, String eDate,String visiter,String opt,int start,int end) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Same shape as the plan query, but with the record command and the filter sent under
		// "visiter" instead of "owner".
		params.put(Constants.cmdId, ESCommandReq.OACRMRecordQueryReq);
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("employeeId", mEngine.getUser().getVasUserId());
		params.put("sDate", sDate);
		params.put("eDate", eDate);
		params.put("queryStart", start);
		params.put("queryEnd", end);
		params.put("visiter", visiter);
		params.put("flag", opt);
		return getEServerNetwork().callService(params);
	}
	private List<Visit> getVisitRecordListRes(String response) throws Exception{
		List<Visit> visitRecordList = new ArrayList<Visit>();
		analytic(response);
		if(mResult){
			// A missing count falls back to "0" through dealNull, so an absent <count> gives an
			// empty list instead of an exception.
			int itemNum = Integer.valueOf(StringUtil.dealNull(StringUtil.replace(mRespBody, "<count>", "</count>"),"0")); // 获取数量
			if(itemNum > 0){
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				while(start >= 0 && end > 0){
					Visit visitRecord = new Visit();
					String oneBiz = mRespBody.substring(start, end);
					visitRecord.setSubject(StringUtil.replace(oneBiz, "<subject>", "</subject>"));
					visitRecord.setDateTime(StringUtil.replace(oneBiz, "<visDate>", "</visDate>"));
					// The id comes from <recordId>, and type 1 marks each entry as a record.
					visitRecord.setId(StringUtil.string2Long(oneBiz, "<recordId>", "</recordId>"));
					visitRecord.setType((byte) 1);
					visitRecord.setEmpName(StringUtil.replace(oneBiz, "<employeeName>", "</employeeName>"));
					visitRecord.setCount(itemNum);
					visitRecordList.add(visitRecord);
					start = mRespBody.indexOf("<objs>", end+1);
					end = mRespBody.indexOf("</objs>", end+1);
				}
			}
		}
		return visitRecordList;
	}
	/**获取报告详情*/
	public Visit getVisitRecord(long recordId) throws Exception{
		String response = getVisitRecordReq(recordId);
		return getVisitRecordRes(response);
	}
	private String getVisitRecordReq(long recordId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.OACRMRecordViewReq);
		// The record view sends only the company id and the record id, with no employee id.
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("recordId", recordId);
		return getEServerNetwork().callService(params);
	}
	private Visit getVisitRecordRes(String response) throws Exception{
		Visit visitRecord = new Visit();
		analytic(response);
		if(!mResult){
			// A failed request returns null, as in getVisitPlanRes.
			visitRecord = null;
		}else{
			// Both the count and commentCount are parsed with no fallback, so either being
			// non-numeric throws.
			int itemNum = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")); // 获取数量
			visitRecord.setCommentCount(Integer.valueOf(StringUtil.replace(mRespBody, "<commentCount>", "</commentCount>")));
			if(itemNum > 0){
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				String oneBiz = mRespBody.substring(start, end);
				visitRecord.setSubject(StringUtil.replace(oneBiz, "<subject>", "</subject>"));
				visitRecord.setcName(StringUtil.replace(oneBiz, "<CName>", "</CName>"));
				String visDate = StringUtil.replace(oneBiz, "<visDate>", "</visDate>");
				visitRecord.setDateTime(visDate);
				visitRecord.setBizName(StringUtil.replace(oneBiz, "<bizName>", "</bizName>"));
				visitRecord.setLinkNames(StringUtil.replace(oneBiz, "<linkNames>", "</linkNames>"));
				visitRecord.setLinkIds(StringUtil.replace(oneBiz, "<linkIds>", "</linkIds>"));
				visitRecord.setMethId(StringUtil.StrtoInt(oneBiz, "<visMethod>", "</visMethod>"));
				visitRecord.setEmpName(StringUtil.replace(oneBiz, "<empName>", "</empName>"));
				// The business phase is kept as a string id with its display name beside it, while
				// the business status goes through StringUtil.StrtoInt.
				visitRecord.setPhaId(StringUtil.replace(oneBiz, "<bizPhase>", "</bizPhase>"));
				visitRecord.setPhaName(StringUtil.replace(oneBiz, "<bizPhaseName>", "</bizPhaseName>"));
				visitRecord.setStaId(StringUtil.StrtoInt(oneBiz, "<bizStatus>", "</bizStatus>"));
				visitRecord.setInterest(StringUtil.replace(oneBiz, "<interest>", "</interest>"));
				visitRecord.setDifferent(StringUtil.replace(oneBiz, "<different>", "</different>"));
				visitRecord.setFlowTactics(StringUtil.replace(oneBiz, "<followTactics>", "</followTactics>"));
				// <followDate> is stored as the next visit time and <checkid> as the check-in id
				// this record is tied to.
				visitRecord.setNextDateTime(StringUtil.replace(oneBiz, "<followDate>", "</followDate>"));
				visitRecord.setCheckInId(StringUtil.StoL(oneBiz, "<checkid>", "</checkid>"));
				visitRecord.setpSubject(StringUtil.replace(oneBiz, "<pSubject>", "</pSubject>"));
				visitRecord.setPlanId(StringUtil.StoL(oneBiz, "<planId>", "</planId>"));
				visitRecord.setcId(StringUtil.StoL(oneBiz, "<cId>", "</cId>"));
				visitRecord.setEmpId(StringUtil.StoL(oneBiz, "<userOaId>", "</userOaId>"));
				visitRecord.setBizId(StringUtil.StoL(oneBiz, "<bizId>", "</bizId>"));
				visitRecord.setFeasId(StringUtil.StoL(oneBiz, "<rc>", "</rc>"));
				visitRecord.setFeasName(StringUtil.replace(oneBiz, "<rcName>", "</rcName>"));
				visitRecord.setContent(StringUtil.replace(oneBiz, "<rk>", "</rk>"));
				// picaddr holds comma-separated image paths: "a.jpg,b.jpg" becomes ["a.jpg",
				// "b.jpg"]. When it is null or empty the image paths are left unset rather than
				// set to an empty array.
				String picaddrStr = StringUtil.replace(oneBiz, "<picaddr>", "</picaddr>");
				if(picaddrStr != null && picaddrStr.length() > 0){
					String picaddrs[] = picaddrStr.split(",");
					visitRecord.setImgFilepaths(picaddrs);
				}
				// Voice parsing repeats the loop in getVisitPlanRes, including the search over the
				// whole body instead of only the record slice.
				List<SpeechReport> voices = new ArrayList<SpeechReport>();
				int voiceStart = mRespBody.indexOf("<voice>");
				int voiceEnd = mRespBody.indexOf("</voice>");
				while (voiceStart >= 0 && voiceEnd >= 0) {
					SpeechReport voice = new SpeechReport();
					String voiceStr = mRespBody.substring(voiceStart, voiceEnd + "</voice>".length());
					voice.setPath(StringUtil.replace(voiceStr,
							"<path>", "</path>"));
					voice.setSize(StringUtil.replace(voiceStr,
							"<size>", "</size>"));
					voice.setDuringTime(StringUtil
							.replace(voiceStr, "<length>","</length>"));
					voice.setCreateTime(StringUtil
							.replace(voiceStr, "<addDate>", "</addDate>"));
					voice.setStatus((byte) 2);
					voices.add(voice);
					voiceStart = mRespBody.indexOf("<voice>", voiceEnd);
					if(voiceStart>=0)
						voiceEnd = mRespBody.indexOf("</voice>", voiceStart);
					else break;
				}
				visitRecord.setVoices(voices);
			}
		}
		return visitRecord;
	}
    /** 销售管理 - 商机列表 */
	public List<Business> getBusinessList(long companyId,long employeeId,
			String subject, String owner, String opt, String state,String level,String cusId,int start, int end) throws Exception{
		// Unlike the visit queries, company and employee ids here come from the arguments rather
		// than from mEngine's user.
		String response = getBusinessListReq(companyId,employeeId, subject, owner, opt, state, level,cusId, start, end);
        return getBusinessListRes(response);
    }	
	private String getBusinessListReq(long companyId,long employeeId,
			String subject, String owner, String opt, String state,String level,String cusId,int start, int end) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.OACRMBizQueryReq);
		params.put("companyId", companyId);
		params.put("employeeId", employeeId);
		params.put("subject", subject);
		params.put("owner", owner);
		params.put("state", state);
		params.put("level", level);
		params.put("flag", opt);
		params.put("queryStart", start);
		params.put("queryEnd", end);
		// cusId is forwarded as given, letting the list be narrowed to one client; opt again goes
		// out as "flag".
		params.put("cusId", cusId);
		return getEServerNetwork().callService(params);
	}
	private List<Business> getBusinessListRes(String response) throws Exception{
		List<Business> business = new ArrayList<Business>();
		analytic(response);
		if(mResult){
			// No fallback on the count: a non-numeric <count> throws and no list is returned.
			int itemNum = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")); // 获取数量
			if(itemNum > 0){
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				while(start >= 0 && end > 0){
					Business temp = new Business();
					String oneBiz = mRespBody.substring(start, end);					
					temp.setBizId(StringUtil.string2Long(oneBiz, "<bizId>", "</bizId>"));
					temp.setSubject(StringUtil.replace(oneBiz, "<subject>", "</subject>"));
					temp.setCName(StringUtil.replace(oneBiz, "<CName>", "</CName>"));
					temp.setCId(StringUtil.string2Long(oneBiz, "<CId>", "</CId>"));
					temp.setCreDate(StringUtil.replace(oneBiz, "<creDate>", "</creDate>"));
					// Phase and status stay as raw strings; the phase display name comes from
					// <bizPhaseStr>.
					temp.setPhaStr(StringUtil.replace(oneBiz, "<bizPhase>", "</bizPhase>"));
					temp.setPhaName(StringUtil.replace(oneBiz, "<bizPhaseStr>", "</bizPhaseStr>"));
					temp.setStaStr(StringUtil.replace(oneBiz, "<bizStatus>", "</bizStatus>"));
					temp.setFeasibility(StringUtil.replace(oneBiz, "<ec>", "</ec>"));
					// editStatus is parsed per item with Integer.valueOf, so one item with a
					// missing or non-numeric value aborts the whole list.
					temp.setEditStatus(Integer.valueOf(StringUtil.replace(oneBiz, "<editStatus>", "</editStatus>")));
					temp.setEmployeeId(StringUtil.string2Long(oneBiz, "<employeeId>", "</employeeId>"));
					temp.setCount(itemNum);
					business.add(temp);
					start = mRespBody.indexOf("<objs>", end+1);
					end = mRespBody.indexOf("</objs>", end+1);
				}
			}
		}
        return business;
	}
	/** 销售管理 - 新增商机 */
	public boolean addBusiness(Business business) throws Exception{
		String response = addBusinessReq(business);
        return addBusinessRes(response);
	}
	private String addBusinessReq(Business business) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Short keys carry the fields: cid and eid get the current user's company and user ids,
		// btc the subject, clid the client id, ep the linked contact ids. state is always sent as
		// 0 and hot as 1 on an add.
		params.put(Constants.cmdId, ESCommandReq.OACRMBizAddReq);
		params.put("cid", mEngine.getUser().getVasCompanyId());
		params.put("eid", mEngine.getUser().getVasUserId());
		params.put("btc", business.getSubject());
		params.put("clid", business.getCId());
		params.put("vme", business.getVolume());
		params.put("bpe", business.getPhaStr());
		params.put("state", 0);
		params.put("bss", business.getStaStr());
		params.put("rek", business.getDescription());
		params.put("ep", business.getLinkIds());
		params.put("es", business.getOffer());
		params.put("ec", business.getFeasibilityId());
		params.put("ea", business.getProgram());
		params.put("hot", 1);
		params.put("bo", business.getSourceId());
		params.put("expSD", business.getExpSD()); 
		params.put("bizProduct", business.getProductIds()); 
		return getEServerNetwork().callService(params);
	}
	private boolean addBusinessRes(String response) throws Exception{
		// saleAnalytic is used here rather than analytic; the lines below read mResult and mCause
		// once it returns.
		saleAnalytic(response);
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		// When the cause has text before a colon, only what follows the first colon is kept, so
		// "E12:subject exists" becomes "subject exists". A colon at position 0 is left in place
		// because the test is > 0. The trimmed cause is stored under "cause" whether the add
		// succeeded or not.
		if(mCause.indexOf(":")>0){
			mCause = mCause.substring(mCause.indexOf(":")+1);
		}
		preferences.putString("cause" , mCause);
		return mResult;
	}
	/** 销售管理 - 遍历商机 */
	public Business businessView(int bid) throws Exception {
		// The view request and its parser sit further down in the class, after deleteBusiness.
		String response = businessViewReq(bid);
		return businessViewRes(response);
	}
	/** 销售管理 - 修改商机 */
	public boolean alterBusiness(Business business) throws Exception{
		String response = alterBusinessReq(business);
        return alterBusinessRes(response);
	}
	private String alterBusinessReq(Business business) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Editing reuses the add command. What sets it apart from addBusinessReq is the bid key
		// carrying the business id, and state is not sent.
		params.put(Constants.cmdId, ESCommandReq.OACRMBizAddReq);
		params.put("bid", business.getBizId());
		params.put("cid", mEngine.getUser().getVasCompanyId());
		params.put("eid", mEngine.getUser().getVasUserId());
		params.put("bid", business.getBizId());
		params.put("btc", business.getSubject());
		params.put("clid", business.getCId());
		params.put("vme", business.getVolume());
		params.put("bpe", business.getPhaStr());
		params.put("bss", business.getStaStr());
		params.put("rek", business.getDescription());
		params.put("ep", business.getLinkIds());
		params.put("es", business.getOffer());
		params.put("ec", business.getFeasibilityId());
		params.put("ea", business.getProgram());
		params.put("hot", 1);
		params.put("bo", business.getSourceId());
		params.put("expSD", business.getExpSD()); 
		params.put("bizProduct", business.getProductIds()); 
		return getEServerNetwork().callService(params);
	}
	private boolean alterBusinessRes(String response) throws Exception{
		// Plain analytic is used here, while the add goes through saleAnalytic; the cause is
		// trimmed and saved to "cause" the same way.
		analytic(response);
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		if(mCause.indexOf(":")>0){
			mCause = mCause.substring(mCause.indexOf(":")+1);
		}
		preferences.putString("cause" , mCause);
		return mResult;
	}
	/** 销售管理 - 查询客户企业列表 */
	public Vector<Business> getClientsList(String name,int start,int end) throws Exception{
		String response = getClientsListReq(name,start,end);
        return getClientsListRes(response);
	}
	private String getClientsListReq(String name,int start,int end) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    // The name filter goes out as "ene" and the paging window as "qst" and "qed".
	    params.put(Constants.cmdId, ESCommandReq.OACRMEnterpriseSelect);
		params.put("cid", mEngine.getUser().getVasCompanyId());
		params.put("eid", mEngine.getUser().getVasUserId());
		params.put("ene", name);
		params.put("qst", start);
		params.put("qed", end);
		return getEServerNetwork().callService(params);
	}
	private Vector<Business> getClientsListRes(String response) throws Exception{
		Vector<Business> clients = new Vector<Business>();
		analytic(response);
		if(mResult){
			int itemNum = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")); // 获取数量
			if(itemNum > 0){
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				while(start >= 0 && end > 0){
					Business temp = new Business();
					String oneBiz = mRespBody.substring(start, end);
					// Client companies are returned as Business objects: the enterprise id fills
					// CId and the enterprise name fills CName, and every entry carries the total
					// count.
					temp.setCId(StringUtil.string2Long(oneBiz, "<enterpriseId>", "</enterpriseId>"));
					temp.setCName(StringUtil.replace(oneBiz, "<enterpriseName>", "</enterpriseName>"));
					temp.setCount(itemNum);
					clients.addElement(temp);
					start = mRespBody.indexOf("<objs>", end+1);
					end = mRespBody.indexOf("</objs>", end+1);
				}
			}
		}
        return clients;
	}
	/** 销售管理 - 查询客户联系人 */
	public Vector<UserInfo> getLinkManList(long clientId) throws Exception{
		String response = getLinkManListReq(clientId);
        return getLinkManListRes(response);
	}
	private String getLinkManListReq(long clientId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OACRMLinkmanQueryReq);
		// Only the current user's id and the client id are sent; no company id is included.
		params.put("employeeId", mEngine.getUser().getVasUserId());
		params.put("cId", clientId);
		return getEServerNetwork().callService(params);
	}
    private Vector<UserInfo> getLinkManListRes(String response) throws Exception {
		Vector<UserInfo> linkMans = new Vector<UserInfo>();
		analytic(response);
		if(mResult){
			int itemNum = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")); // 获取数量
			if(itemNum > 0){
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				while(start >= 0 && end > 0){
					UserInfo temp = new UserInfo();
					String oneBiz = mRespBody.substring(start, end);
					// Each contact becomes a UserInfo holding just an id, a name and the total
					// count.
					temp.setId(StringUtil.string2Long(oneBiz, "<id>", "</id>"));
					temp.setName(StringUtil.replace(oneBiz, "<name>", "</name>"));
					temp.setCount(itemNum);
					linkMans.addElement(temp);
					start = mRespBody.indexOf("<objs>", end+1);
					end = mRespBody.indexOf("</objs>", end+1);
				}
			}
		}
        return linkMans;
	}
    /** 销售管理 - 查询产品信息 */
	public Vector<BaseInfo> getFabricList(String bizId , String eId) throws Exception{
		String response = getFabricListReq(bizId , eId);
        return getFabricListRes(response);
	}
	private String getFabricListReq(String bizId , String eId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.CRMproductQueryReq);
	    params.put("eId", eId);
		params.put("cId", mEngine.getUser().getVasCompanyId());	
		// When bizId converts to 0 through StringUtil.stringToInteger, an empty bId is sent in
		// place of the id; any other value is sent unchanged.
		if(StringUtil.stringToInteger(bizId) == 0){
			params.put("bId", "");
		}else{
			params.put("bId", bizId);
		}
		return getEServerNetwork().callService(params);
	}
    private Vector<BaseInfo> getFabricListRes(String response) throws Exception {
    	Vector<BaseInfo> fabrics = new Vector<BaseInfo>();
		analytic(response);
		if(mResult){
			int itemNum = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")); // 获取数量
			if(itemNum > 0){
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				while(start >= 0 && end > 0){
					BaseInfo temp = new BaseInfo();
					String oneBiz = mRespBody.substring(start, end);
					// Products map <pId> and <pName> into BaseInfo; the total count is checked but
					// not stored on the items.
					temp.setId(StringUtil.string2Long(oneBiz, "<pId>", "</pId>"));
					temp.setName(StringUtil.replace(oneBiz, "<pName>", "</pName>"));
					fabrics.addElement(temp);
					start = mRespBody.indexOf("<objs>", end+1);
					end = mRespBody.indexOf("</objs>", end+1);
				}
			}
		}
        return fabrics;
	}
	/** 销售管理 - 查询商机阶段 * */
	public Vector<BaseInfo> getMomentList() throws Exception{
		String response = getMomentListReq();
        return getMomentListRes(response);
	}
	private String getMomentListReq() throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OACRMBizPhaseReq);
		params.put("companyId", mEngine.getUser().getVasCompanyId());
	    return getEServerNetwork().callService(params);
	}
	private Vector<BaseInfo> getMomentListRes(String response) throws Exception{
		Vector<BaseInfo> moments = new Vector<BaseInfo>();
		analytic(response);
		if(mResult){
				// No <count> is read here: the loop walks the <objs> blocks directly, so a reply
				// with none yields an empty vector.
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				while(start >= 0 && end > 0){
					BaseInfo temp = new BaseInfo();
					String oneBiz = mRespBody.substring(start, end);
					temp.setId(StringUtil.string2Long(oneBiz, "<id>", "</id>"));
					temp.setName(StringUtil.replace(oneBiz, "<phaseName>", "</phaseName>"));
					moments.addElement(temp);
					start = mRespBody.indexOf("<objs>", end+1);
					end = mRespBody.indexOf("</objs>", end+1);
				}
			
		}
        return moments;
	}
	/** 销售管理 - 字典查询 * */
	public Vector<BaseInfo> getDictQueryList(int dictType,int dictName) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.CRMDictQueryReq);
	    params.put("dictType", dictType);
	    params.put("dictName", "");
	    // This request uses getCompanyId, not the getVasCompanyId used by most queries above.
	    params.put("companyId", mEngine.getUser().getCompanyId());
	    String response = getEServerNetwork().callService(params);
	    return getDictQueryListResp(response);
	}
	private Vector<BaseInfo> getDictQueryListResp(String response) throws Exception{
    	Vector<BaseInfo> dicts = new Vector<BaseInfo>();
		analytic(response);
		if(mResult){
			// Entries sit in <dicts> blocks. An entry is marked selected only when <dictDefault>
			// converts to exactly 1, and <encoded> is kept as the form code.
			int start = mRespBody.indexOf("<dicts>");
			int end = mRespBody.indexOf("</dicts>");
			while(start >= 0 && end > 0){
				BaseInfo temp = new BaseInfo();
				String oneBiz = mRespBody.substring(start, end);
				temp.setId(StringUtil.string2Long(oneBiz, "<dictId>", "</dictId>"));
				temp.setName(StringUtil.replace(oneBiz, "<dictName>", "</dictName>"));
				temp.setSelected(StringUtil.string2Long(oneBiz, "<dictDefault>", "</dictDefault>")==1);
				temp.setFormCode(StringUtil.replace(oneBiz, "<encoded>", "</encoded>"));
				dicts.addElement(temp);
				start = mRespBody.indexOf("<dicts>", end+1);
				end = mRespBody.indexOf("</dicts>", end+1);
			}
		}
        return dicts;
	}
	/** 销售管理 - 删除商机 * */
	public boolean deleteBusiness(long bid,long cusId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OACRMBizDelReq);
	    // Deletion identifies the user and company with getUserId and getCompanyId rather than the
	    // Vas ids used by the queries.
	    params.put("employeeId", mEngine.getUser().getUserId());
	    params.put("bizId", bid);
	   	params.put("companyId", mEngine.getUser().getCompanyId());
	   	params.put("cusId", cusId);
	    String response = getEServerNetwork().callService(params);
	    analytic(response);
	    // On failure the server's <type> value is stored under "errorType" in preferences and
	    // false is returned; success leaves the stored value as it was. A missing or non-numeric
	    // <type> makes the failure path throw instead.
	    if(!mResult){
			int type = Integer.valueOf(StringUtil.replace(mRespBody, "<type>", "</type>"));
			PreferencesUtil.getInstance(mContext).putInt("errorType" , type);
		}
	    return mResult;
	}
	/** 销售管理 - 遍历商机 * */
	private Business businessViewRes(String response) throws Exception{
		// Returns an empty Business, never null, when the request fails or the count is 0, so the
		// caller sees the same empty object in both cases.
		Business business = new Business();
		analytic(response);
		if(mResult){
			int itemNum = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")); // 获取数量
			if(itemNum > 0){
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				String oneBiz = mRespBody.substring(start, end);	
				business.setCName(StringUtil.replace(oneBiz, "<CName>", "</CName>"));
				business.setProName(StringUtil.replace(oneBiz, "<proName>", "</proName>"));
				business.setProductIds(StringUtil.replace(oneBiz, "<proId>", "</proId>"));
				business.setLinkNames(StringUtil.replace(oneBiz, "<linkNames>", "</linkNames>"));	
				business.setLinkIds(StringUtil.replace(oneBiz, "<linkIds>", "</linkIds>"));
				business.setSubject(StringUtil.replace(oneBiz, "<subject>", "</subject>"));
				business.setVolume(StringUtil.replace(oneBiz, "<volume>", "</volume>"));
				business.setPhaStr(StringUtil.replace(oneBiz, "<phase>", "</phase>"));
				business.setPhaName(StringUtil.replace(oneBiz, "<phaseName>", "</phaseName>"));				
				business.setStaStr(StringUtil.replace(oneBiz, "<status>", "</status>"));
				business.setDescription(StringUtil.replace(oneBiz, "<bdp>", "</bdp>"));
				business.setOffer(StringUtil.replace(oneBiz, "<es>", "</es>"));
				// Feasibility id, source id and editStatus are parsed with Integer.valueOf and no
				// default, so a blank value in any of these tags throws.
				business.setFeasibilityId(Integer.valueOf(StringUtil.replace(oneBiz, "<ec>", "</ec>")));
				business.setFeasibility(StringUtil.replace(oneBiz, "<ecName>", "</ecName>"));
				business.setProgram(StringUtil.replace(oneBiz, "<ea>", "</ea>"));
				business.setSourceId(Integer.valueOf(StringUtil.replace(oneBiz, "<bo>", "</bo>")));
				business.setSource(StringUtil.replace(oneBiz, "<boName>", "</boName>"));
				business.setHeat(StringUtil.replace(oneBiz, "<hot>", "</hot>"));
				business.setExpSD(StringUtil.replace(oneBiz, "<expSD>", "</expSD>"));	
				business.setEditStatus(Integer.valueOf(StringUtil.replace(oneBiz, "<editStatus>", "</editStatus>")));
			}
		}
        return business;
	}
	private String businessViewReq(int bid) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put(Constants.cmdId, ESCommandReq.OACRMBizViewReq);
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("userId", mEngine.getUser().getVasUserId());
		// Company and user ids come from the current user, and the business id is sent as the int
		// given to businessView.
		params.put("bizId", bid);
	    return getEServerNetwork().callService(params);
	}
	private List<Object> getClientCompanys(String resp) throws Exception{
		List<ClientCompany> clients = null;
		List<Object> list = null;
		// A null reply sets the global Constants.STATE to 2004 and returns null. Otherwise the
		// returned list always holds exactly two entries: the "ed" string first, then the list of
		// parsed clients.
		if (resp == null) {
			Constants.STATE = 2004;
		} else {
			list = new ArrayList<Object>();
			clients = new ArrayList<ClientCompany>();
			// A reply that is not valid JSON makes the JSONObject constructor throw, and the
			// exception reaches the caller.
			JSONObject jsonObj = new JSONObject(resp);
			String sd = JSONUtil.getValue(jsonObj, "ed", "");
			list.add(sd);
			String client = JSONUtil.getValue(jsonObj, "client", "");
			// Both an empty client string and the literal text "null" return the pair with an
			// empty client list.
			if(CommonUtil.isEmpty(client) || client.equals("null")){
				list.add(clients);
				return list;
			}
			// 每条记录以 "|End||" 分隔，字段以 "|" 分隔，字段格式为 key:value
			String strClients[] = client.split("\\|End\\|\\|");
			for(int i = 0; i < strClients.length; i++){
				ClientCompany info = new ClientCompany();
				String field[] = strClients[i].split("\\|");
				// The first field holds the operation as key:code, and split(":")[1] takes the
				// code, so a first field without a colon throws. A maps to 1, D to 2, M to 3, and
				// anything else to 0; "op:D" gives 2.
				String optType = field[0].split(":")[1];
				int actionType = 0;
				if ("A".equals(optType))actionType = 1;
				else if ("D".equals(optType))actionType = 2;
				else if ("M".equals(optType))actionType = 3;
				info.setOpType(actionType);
				// Fields are read by position 1 to 9, so every record needs at least ten
				// "|"-separated fields or the index throws. A record such as
				// "op:A|id:57|v:x|n:Name|..." gives opType 1 and cusId 57.
				info.setCusId(StringUtil.stringToLong(getClientField(field[1])));
				info.setVasId(getClientField(field[2]));
				info.setCusName(getClientField(field[3]));
				// The spell is derived locally from the customer name through PinyinUtil,
				// separately from the pinyin value the server sends in field 5.
				info.setSpell(PinyinUtil.getInstance(mContext).getSpell(getClientField(field[3])));
				info.setShortName(getClientField(field[4]));
				info.setPinyin(getClientField(field[5]));
				info.setPhone(getClientField(field[6]));
				info.setOwnVasId(getClientField(field[7]));
				info.setOwnName(getClientField(field[8]));
				info.setQuanPing(getClientField(field[9]));
				clients.add(info);
			}
			list.add(clients);
		}
		return list;
	}
	private String getClientCompanyReq(int n, String lastTime)throws Exception{
		// Sets the shared Constants.SYNS_TYPE to -1 before the request, as the enterprise, client
		// and delete-customer requests also do.
		Constants.SYNS_TYPE = -1;
		Map<String, Object> params = new HashMap<String, Object>();
		// This sync goes through a new Network with its own command, version and time envelope
		// rather than getEServerNetwork and a cmdId; ei and n are turned into strings first.
		params.put("command", "IMClientCompanySyn");
		params.put("version", "IMServer1.0");
		params.put("time", DateUtil.getDateTime());
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("ei", mEngine.getUser().getVasUserId() + "");
		params.put("lastTime", lastTime);
		params.put("n", n + "");
		return new Network().callService(params);
	}
	/**
	 * Returns the part after the first colon and before any second one: "name:ABC" gives "ABC",
	 * "time:10:30" gives "10", and an empty field or one without a colon gives "".
	 */
	private String getClientField(String fieldStr) {
		String s = null;
		if (StringUtil.isEmpty(fieldStr)) {
			s = "";
		} else {
			String[] temp = fieldStr.split(":");
			if (temp != null && temp.length >= 2)
				s = temp[1];
			else
				s = "";
		}
		return s;
	}
	/**
	 * Parses the client sync from an XML-style reply: <data> holds records, each ending in
	 * "End||", whose "|"-separated fields are read by position as in getClientCompanys, except
	 * that fields 5 and 9 are not read.
	 */
	private List<ClientCompany> getClientCompany(String resp) throws Exception{
		Log.i("SaleManager","客户企业");
		List<ClientCompany> list = new ArrayList<ClientCompany>();
		analytic(resp);
		if (mResult) {
			int itemNum = Integer.valueOf(StringUtil.replace(mRespBody, "<count>","</count>")); // 获取数量
			if (itemNum > 0) {
				String data = StringUtil.replace(mRespBody, "<data>", "</data>");
				String endFlag = "End||";
				// start begins at 0 and moves past each "End||" marker. The loop ends when no
				// further marker is found, so text after the last marker is dropped;
				// "op:A|id:1|...|End||op:D|id:2|...|End||" yields two records.
				int end = data.indexOf(endFlag);
				int start = 0;
				ClientCompany mClientCompany = null;
				while (start >= 0 && end >= 0) {
					mClientCompany = new ClientCompany();
					String item = data.substring(start, end);
					// [|] is a regex character class that matches a literal pipe. The "|" left
					// before each End marker only produces a trailing empty string, which split
					// discards.
					String splite[] = item.split("[|]");
					String optType = getClientField(splite[0]);
					int actionType = 0;
					if ("A".equals(optType))actionType = 1;
					else if ("D".equals(optType))actionType = 2;
					else if ("M".equals(optType))actionType = 3;
					mClientCompany.setOpType(actionType);
					mClientCompany.setCusId(StringUtil.stringToLong(getClientField(splite[1])));
					mClientCompany.setVasId(getClientField(splite[2]));
					mClientCompany.setCusName(getClientField(splite[3]));
					mClientCompany.setSpell(PinyinUtil.getInstance(mContext).getSpell(getClientField(splite[3])));
					mClientCompany.setShortName(getClientField(splite[4]));
					mClientCompany.setPhone(getClientField(splite[6]));
					mClientCompany.setOwnVasId(getClientField(splite[7]));
					mClientCompany.setOwnName(getClientField(splite[8]));
					list.add(mClientCompany);
					start = end + endFlag.length();
					end = data.indexOf(endFlag, start);	
				}
			}
		}
		return list;
	}
	public List<Object> getClientCompany(int n, String lastTime) throws Exception{
		// The public sync entry: the request carries the page size n and lastTime, and the reply
		// goes to the JSON parser getClientCompanys.
		String resp =  getClientCompanyReq(n,lastTime);
		return getClientCompanys(resp);
	}
	/** 销售管理 - 通话记录 * */
	public Vector<CallRecords> getCallRecordList(String flag,String lp,String fId) throws Exception{
		String response = getCallRecordListReq(flag,lp,fId);
        return getCallRecordListRes(response);	
	}
	private String getCallRecordListReq(String flag,String lp,String fId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// The window is fixed at 1 to 50, so the caller cannot request a different range; eid is
		// the Vas user id while cid is the plain company id.
		params.put(Constants.cmdId, ESCommandReq.OACRMPlanBizQueryReq);
		params.put("eid", mEngine.getUser().getVasUserId());
		params.put("cid", mEngine.getUser().getCompanyId());
		params.put("flag", flag);
		params.put("lp", lp);
		params.put("qst", 1);
		params.put("qed", 50);
		params.put("fId", fId);
	    return getEServerNetwork().callService(params);
	}
	private Vector<CallRecords> getCallRecordListRes(String response) throws Exception {
		Vector<CallRecords> callRecordList = new Vector<CallRecords>();
		analytic(response);
		if(mResult){
			int recordsNum = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")); // 获取数量
			if(recordsNum > 0){
				int start = mRespBody.indexOf("<objs>");
				int end = mRespBody.indexOf("</objs>");
				while(start >= 0 && end > 0){
					CallRecords callRecord = new CallRecords();
					String oneBiz = mRespBody.substring(start, end);
					// The tags CN, CP, SD, ED, EC, EP, EN and FId fill name, main number, start
					// and end time, call time, call number, call name and record id. No count is
					// stored on the items.
					callRecord.setName(StringUtil.replace(oneBiz, "<CN>", "</CN>"));	
					callRecord.setMainNum(StringUtil.replace(oneBiz, "<CP>", "</CP>"));	
					callRecord.setStartTime(StringUtil.replace(oneBiz, "<SD>", "</SD>"));	
					callRecord.setEndTime(StringUtil.replace(oneBiz, "<ED>", "</ED>"));	
					callRecord.setCallTime(StringUtil.replace(oneBiz, "<EC>", "</EC>"));	
					callRecord.setCallNum(StringUtil.replace(oneBiz, "<EP>", "</EP>"));	
					callRecord.setCallName(StringUtil.replace(oneBiz, "<EN>", "</EN>"));	
					callRecord.setRecordsId(StringUtil.string2Long(oneBiz, "<FId>", "</FId>"));	
					start = mRespBody.indexOf("<objs>", end+1);
					end = mRespBody.indexOf("</objs>", end+1);
					callRecordList.add(callRecord);
				}
			}}
		return callRecordList;	
	}
	/** 销售管理 - 新增拜访计划 * */
	public boolean addVisitPlan(Visit visitPlan) throws Exception{
		String response = addVisitPlanReq(visitPlan);
        return addVisitPlanRes(response);
	}
	private String addVisitPlanReq(Visit visitPlan) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// The Visit passed in is changed in place: its Vas company and user ids are overwritten
		// with the current user's, and then the object itself is put under "visit", so the
		// caller's object keeps these values afterwards.
		visitPlan.setVasCompanyId(mEngine.getUser().getVasCompanyId());
   		visitPlan.setVasUserId(mEngine.getUser().getVasUserId());
   		params.put(Constants.cmdId, ESCommandReq.OACRMPlanAddReq);
   		params.put("visit", visitPlan);
	    return getEServerNetwork().callService(params);
	}
	private boolean addVisitPlanRes(String response) throws Exception{
		analytic(response);
		return mResult;
	}
	/** 销售管理 - 修改拜访计划 * */
	public boolean updateVisitPlan(Visit visitPlan,long employeeId) throws Exception{	
		String response = updateVisitPlanReq(visitPlan, employeeId);
        // The update reuses addVisitPlanRes, which only reports mResult.
        return addVisitPlanRes(response);
	}
	private String updateVisitPlanReq(Visit visitPlan,long employeeId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		visitPlan.setVasCompanyId(mEngine.getUser().getVasCompanyId());
   		visitPlan.setVasUserId(mEngine.getUser().getVasUserId());
   		params.put(Constants.cmdId, ESCommandReq.OACRMPlanEditReq);
   		// Besides the modified Visit, the edit sends the plain company id, the given employee id
   		// as userOaId and the Visit's own id as planId.
   		params.put("companyId", mEngine.getUser().getCompanyId());
   		params.put("userOaId", employeeId);
   		params.put("planId", visitPlan.getId());
   		params.put("visit", visitPlan);
	    return getEServerNetwork().callService(params);
	}
	/** 销售管理 - 新增拜访记录 * */
	public boolean addVisitRecord(Visit crmRecord) throws Exception{
		String response = addVisitRecordReq(crmRecord);
        return addVisitRecordRes(response);
	}
	private String addVisitRecordReq(Visit crmRecord) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// As with plans, the record passed in is stamped with the current user's Vas company and
		// user ids before being sent whole.
		crmRecord.setVasCompanyId(mEngine.getUser().getVasCompanyId());
		crmRecord.setVasUserId(mEngine.getUser().getVasUserId());
		params.put(Constants.cmdId, ESCommandReq.OACRMRecordAddReq);
		params.put("visit", crmRecord);
	    return getEServerNetwork().callService(params);
	}
	/** 销售管理 - 修改拜访记录 * */
	public boolean editVisitRecord(Visit crmRecord) throws Exception{
		String response = editVisitRecordReq(crmRecord);	
        return addVisitRecordRes(response);
	}
	private String editVisitRecordReq(Visit crmRecord) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Editing stamps the plain company id, the Vas user id and the plain user id, unlike the
		// add, which sets only the two Vas ids.
		crmRecord.setOaCompanyId(mEngine.getUser().getCompanyId());
		crmRecord.setVasUserId(mEngine.getUser().getVasUserId());
		crmRecord.setOaUserId(mEngine.getUser().getUserId());
		params.put(Constants.cmdId, ESCommandReq.OACRMRecordEditReq);
   		params.put("visit", crmRecord);
	    return getEServerNetwork().callService(params);
	}
	/**
	 * Shared by add and edit: the result is just mResult, with no cause or error type saved.
	 */
	private boolean addVisitRecordRes(String response) throws Exception{
		analytic(response);
		return mResult;
	}
	public TalkEngine getEngine(){
		return mEngine;
	}
	public void setEngine(TalkEngine engine) {
		// Every later request reads company and user ids from this engine, so replacing it changes
		// whose data the following calls fetch.
		mEngine = engine;
	}
	public String getSynsTime(){
		// Returns "" instead of null when no sync time has been recorded.
		return synTime == null ? "" : synTime;
	}
	/** 添加签到评论 **/
	public boolean addComment(SignInCommentInfo info) throws Exception{
		String response = addCommentReq(info);
		analytic(response);
		return mResult;
	}
	private String addCommentReq(SignInCommentInfo info) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.GPSreportCommentAddReq);
		// The comment is posted as the current Vas user against the given check-in id.
		params.put("comUserId", mEngine.getUser().getVasUserId());
		params.put("checkid", info.getCheckId());
		params.put("comContent", info.getContent());
		return getEServerNetwork().callService(params);
	}
	/** 获取签到评论 **/
	public List<SignInCommentInfo> queryCheckInfoFromEservice(long sigInId) throws Exception{
		List<SignInCommentInfo> resultlist = new ArrayList<SignInCommentInfo>();
		// totalCount and currentReceivedNum are fields that queryCheckInfoFromEserviceResp
		// overwrites on each page, which is why they are reset to 0 before the loop.
		totalCount = 0;
		currentReceivedNum = 0;
		int totalReceivedNum = 0;
		int queryStart = 1;
		// Pages are three comments wide: 1-3, 4-6, 7-9 and so on. With a total of 7 and full pages
		// the received count runs 3, 6, 7, and the loop stops after the third request.
		int singleCount = 3;	
		int queryEnd = queryStart + singleCount - 1;
		do{
			String response = queryCheckInfoFromEserviceReq(sigInId, queryStart, queryEnd);
			Vector<SignInCommentInfo> items = queryCheckInfoFromEserviceResp(response);
			// A failed page throws away everything gathered so far and returns null for the whole
			// query.
			if(items == null){
				resultlist = null;//请求出错
				break;
			}
			resultlist.addAll(items);
			totalReceivedNum += currentReceivedNum;
			queryStart = queryEnd + 1;
			queryEnd = queryStart + singleCount - 1;
		}while(queryStart == 1 || totalReceivedNum < totalCount);
		return resultlist;
	}
	private String queryCheckInfoFromEserviceReq(long sigInId,int queryStart,int queryEnd) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();	
		params.put(Constants.cmdId, ESCommandReq.OAQueryCommentReq);
		params.put("checkid", sigInId);
		params.put("queryStart", queryStart);
		params.put("queryEnd", queryEnd);
		return getEServerNetwork().callService(params);
	}
	private Vector<SignInCommentInfo> queryCheckInfoFromEserviceResp(String response) throws Exception{
		Vector<SignInCommentInfo> items = null;
		analytic(response);
		// null signals a failed request; an empty vector means the request worked but held no
		// comments.
		if(!mResult){
			return null;//请求出错
		}
		// Unlike the other parsers, this one reads <count>, <currentCnt> and the <comment> blocks
		// from the raw response rather than mRespBody. Both counts are parsed with no fallback.
		totalCount = Integer.valueOf(StringUtil.replace(response, "<count>", "</count>")); // 获取数量
		currentReceivedNum = Integer.valueOf(StringUtil.replace(response, "<currentCnt>", "</currentCnt>")); // 获取数量
		items = new Vector<SignInCommentInfo>();
		// Comments are collected only when both counts are positive; otherwise an empty vector is
		// returned, and the paging loops treat it as a successful page.
		if(totalCount > 0 && currentReceivedNum > 0){
			int start = response.indexOf("<comment>");
			int end = response.indexOf("</comment>");
			while(start >= 0 && end > 0){
				SignInCommentInfo temp = new SignInCommentInfo();
				String oneBiz = response.substring(start, end);
				temp.setContent(StringUtil.replace(oneBiz, "<comContent>", "</comContent>"));
				temp.setComName(StringUtil.replace(oneBiz, "<comUserName>", "</comUserName>"));
				temp.setComUserId(StringUtil.string2Long(oneBiz, "<vasId>", "</vasId>"));
				temp.setTime(StringUtil.replace(oneBiz, "<comAddTime>", "</comAddTime>"));
				items.addElement(temp);
				start = response.indexOf("<comment>", end+1);
				end = response.indexOf("</comment>", end+1);
			}
		}
		return items;
	}
	/** 获取企业信息列表 */
	public List<EnterpriseQueryInfo> getEnterpriseQuery(String readonly,String personal,int start,int end,String clickName,int searchType) throws Exception{
		List<EnterpriseQueryInfo> list=new ArrayList<EnterpriseQueryInfo>();
		// The reply goes straight to getEnterpriseQueryResp, whose list is what the caller
		// receives.
		String resp = getEnterpriseQueryReq(readonly,personal,start,end,clickName,searchType);
		return getEnterpriseQueryResp(resp);
	}
	private String getEnterpriseQueryReq(String readonly,String personal,int start,int end,String clickName,int searchType) throws Exception{
		Constants.SYNS_TYPE = -1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.OAEnterpriseQueryReq);
		// Mode, short name and date filters are always sent empty, so only clickName narrows the
		// query besides the readonly, personal and searchType values.
		params.put("reqMode", "");
		params.put("companyId", mEngine.getUser().getCompanyId());
		params.put("employeeId", mEngine.getUser().getVasUserId());
		params.put("enterpriseName", clickName);
		params.put("enterpriseShortName", "");
		params.put("startDate", "");
		params.put("endDate", "");
		params.put("queryStart", start);
		params.put("queryEnd", end);
		params.put("readonly", readonly);
		params.put("personal", personal);
		params.put("searchType", searchType);
		return getEServerNetwork().callService(params);
	}
	private List<EnterpriseQueryInfo> getEnterpriseQueryResp(String resp) throws Exception{
		List<EnterpriseQueryInfo> list = new ArrayList<EnterpriseQueryInfo>();
		// A null reply sets Constants.STATE to 2004 and returns null; a failed but non-null reply
		// returns an empty list.
		if (resp == null) {
			Constants.STATE = 2004;
			list =null;
		} else {
			analytic(resp);
			if (mResult) {
				// Enterprises sit in <groups> blocks, scanned with the same
				// resume-after-closing-tag loop as the <objs> parsers.
				int start = mRespBody.indexOf("<groups>");
				int end = mRespBody.indexOf("</groups>");
				while (start >= 0 && end > 0) {
					EnterpriseQueryInfo temp = new EnterpriseQueryInfo();
					String oneBiz = mRespBody.substring(start, end);
					temp.setEnterpriseId(StringUtil.string2Long(oneBiz, "<enterpriseId>", "</enterpriseId>"));
					temp.setEnterpriseName(StringUtil.replace(oneBiz, "<enterpriseName>", "</enterpriseName>"));
					temp.setEnterpriseShortName(StringUtil.replace(oneBiz, "<enterpriseShortName>", "</enterpriseShortName>"));
					temp.setAddress(StringUtil.replace(oneBiz, "<address>", "</address>"));
					temp.setAddDate(StringUtil.replace(oneBiz, "<addDate>", "</addDate>"));
					temp.setPhoneNo(StringUtil.replace(oneBiz, "<phoneNo>", "</phoneNo>"));
					temp.setCreaterId(StringUtil.string2Long(oneBiz, "<createrId>", "</createrId>"));
					temp.setEmployeeId(StringUtil.string2Long(oneBiz, "<employeeId>", "</employeeId>"));
					temp.setVasUserId(StringUtil.string2Long(oneBiz, "<vasUserId>", "</vasUserId>"));
					// A relLevel that is the text "null" or empty becomes 3; any other value must
					// be a whole number or Integer.valueOf throws.
					String level = StringUtil.replace(oneBiz, "<relLevel>", "</relLevel>");
					if("null".equals(level)||StringUtil.isEmpty(level)){
						temp.setRelLevel(3);
					}else{
						temp.setRelLevel(Integer.valueOf(level));
					}
					// The total <count> is parsed again from the whole body for each item and
					// stored on each.
					temp.setCount(Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")));
					list.add(temp);
					start = mRespBody.indexOf("<groups>", end+1);
					end = mRespBody.indexOf("</groups>", end+1);
				}	
			}
		}
		return list;
	}
	/** 获取客户查询列表 */
	public List<ClientQueryInfo> getClientQuery(long cusId,long employeeId,long companyId) throws Exception{
		List<ClientQueryInfo> list = new ArrayList<ClientQueryInfo>();
		totalCount = 0;
		// Pages are 20 clients wide. With a totalCount of 45 the windows are 1-20, 21-40 and
		// 41-60, then the next start of 61 exceeds 45 and the loop ends.
		int singleCount = 20;	
		int queryStart = 1;
		int queryEnd = queryStart + singleCount -1;	
		do{
			String resp = getClientQueryReq(cusId,employeeId,companyId,queryStart,queryEnd);
			List<ClientQueryInfo> items = getClientQueryResp(resp);
			// A null page (from a null reply) ends the loop and returns what was gathered, unlike
			// the comment paging, which returns null.
			if(items == null){
				break;
			}
			list.addAll(items);
			// The list only grows, so this stop can only happen when the first page came back
			// empty.
			if(list.size() == 0){
				break;
			}
			queryStart = queryEnd + 1;
			queryEnd = queryStart + singleCount - 1;
		}while(queryStart == 1 || queryStart <= totalCount);
		return list;
	}
	private String getClientQueryReq(long cusId,long employeeId,long companyId,int start,int end)throws Exception{
		Constants.SYNS_TYPE = -1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.OAClientQueryReq);
		params.put("companyId", companyId);
		params.put("employeeId", employeeId);
		params.put("cusId", cusId);
		params.put("queryStart", start);
		params.put("queryEnd", end);
		return getEServerNetwork().callService(params);
	}
	private List<ClientQueryInfo> getClientQueryResp(String resp) throws Exception{
		List<ClientQueryInfo> list = new ArrayList<ClientQueryInfo>();
		if (resp == null) {
			Constants.STATE = 2004;
			list =null;
		} else {
			analytic(resp);
			if (mResult) {
				// totalCount is refreshed from every page, and the paging loop in getClientQuery
				// reads it to decide whether to continue.
				totalCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>")); 
				// Clients sit in <clients> blocks; <clientDeptName> fills the department field.
				int start = mRespBody.indexOf("<clients>");
				int end = mRespBody.indexOf("</clients>");
				while (start >= 0 && end > 0) {
					ClientQueryInfo temp = new ClientQueryInfo();
					String oneBiz = mRespBody.substring(start, end);
					temp.setCompanyId(StringUtil.string2Long(oneBiz, "<companyId>", "</companyId>"));
					temp.setEmployeeId(StringUtil.string2Long(oneBiz, "<employeeId>", "</employeeId>"));
					temp.setClientid(StringUtil.string2Long(oneBiz, "<clientId>", "</clientId>"));
					temp.setClientType(StringUtil.replace(oneBiz, "<clientType>", "</clientType>"));
					temp.setClientName(StringUtil.replace(oneBiz, "<clientName>", "</clientName>"));
					temp.setCompanyName(StringUtil.replace(oneBiz, "<companyName>", "</companyName>"));
					temp.setTitle(StringUtil.replace(oneBiz, "<title>", "</title>"));
					temp.setMobilePhone(StringUtil.replace(oneBiz, "<mobilePhone>", "</mobilePhone>"));
					temp.setOfficePhone(StringUtil.replace(oneBiz, "<officePhone>", "</officePhone>"));
					temp.setHomePhone(StringUtil.replace(oneBiz, "<homePhone>", "</homePhone>"));
					temp.setFax(StringUtil.replace(oneBiz, "<fax>", "</fax>"));
					temp.setEmail(StringUtil.replace(oneBiz, "<email>", "</email>"));
					temp.setClientStatus(StringUtil.replace(oneBiz, "<clientStatus>", "</clientStatus>"));
					temp.setNickName(StringUtil.replace(oneBiz, "<nickName>", "</nickName>"));
					temp.setSpecialTelLine(StringUtil.replace(oneBiz, "<specialTelLine>", "</specialTelLine>"));
					temp.setEnterpriseId(StringUtil.string2Long(oneBiz, "<enterpriseId>", "</enterpriseId>"));
					temp.setClientCode(StringUtil.replace(oneBiz, "<clientCode>", "</clientCode>"));
					temp.setDepartMent(StringUtil.replace(oneBiz, "<clientDeptName>", "</clientDeptName>"));
					list.add(temp);
					start = mRespBody.indexOf("<clients>", end+1);
					end = mRespBody.indexOf("</clients>", end+1);
				}	
			}
		}
		return list;
	}
	/** 删除客户信息 */
	public int deleteCustomer(String cusId,String employeeId) throws Exception{
		String response = getDeleteCustomerResq(cusId,employeeId);
		analytic(response);
		// Returns 0 on success, otherwise the server's <type> value, so a failure whose <type> is
		// 0 looks the same as success to the caller.
		return mResult ? 0 : Integer.valueOf(StringUtil.replace(mRespBody, "<type>", "</type>")).intValue();
	}
	private String getDeleteCustomerResq(String cusId,String employeeId)throws Exception{
		Constants.SYNS_TYPE = -1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.OACRMCustomerDelReq);
		params.put("cusId", cusId);
		params.put("employeeId", employeeId);
		// cusId and employeeId go out as the strings given; only the company id is taken from the
		// current user.
		params.put("companyId", mEngine.getUser().getCompanyId());		
		return getEServerNetwork().callService(params);
	}
	/** 销售管理 - 删除拜访计划 * */
	public boolean deleteVisitPlan(long planId) throws Exception{
		String response = deleteVisitPlanReq(planId);
	    return deleteVisitPlanRes(response);
	}
	private String deleteVisitPlanReq(long planId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OACRMPlanDelReq);
	    params.put("userOaId", mEngine.getUser().getUserId());
	    // The plan is deleted on behalf of the current user's plain user id.
	    params.put("planId", planId);
	    return getEServerNetwork().callService(params);
	}
	private boolean deleteVisitPlanRes(String response) throws Exception{	
		analytic(response);
		if(!mResult){
			// Plan and record deletes read <errType>, while deleteBusiness reads <type>; all three
			// write the same "errorType" key, so it holds the most recent failure of any of them.
			int type = Integer.valueOf(StringUtil.replace(mRespBody, "<errType>", "</errType>"));
			PreferencesUtil.getInstance(mContext).putInt("errorType" , type);
		}
	    return mResult;
	}
	/** 销售管理 - 删除拜访记录 * */
	public boolean deleteVisitRecord(long recordId) throws Exception{
		String response = deleteVisitRecordReq(recordId);
	    return deleteVisitRecordRes(response);
	}
	private String deleteVisitRecordReq(long recordId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OACRMRecordDelReq);
	    params.put("userOaId", mEngine.getUser().getUserId());
	    params.put("companyId", mEngine.getUser().getCompanyId());
	    // Record deletion sends the company id as well as the user id, which the plan delete does
	    // not.
	    params.put("recordId", recordId);
	    return getEServerNetwork().callService(params);
	}
	private boolean deleteVisitRecordRes(String response) throws Exception{	
		analytic(response);
		if(!mResult){
			int type = Integer.valueOf(StringUtil.replace(mRespBody, "<errType>", "</errType>"));
			PreferencesUtil.getInstance(mContext).putInt("errorType" , type);
		}
	    return mResult;
	}
	/** 销售管理 - 保存拜访评论 * */
	public boolean savaVisitComment(int type,long recordId,String content,long ownUserOaId) throws Exception{
		String response = savaVisitCommentReq(type,recordId,content,ownUserOaId);
	    return savaVisitCommentRes(response);
	}
	private String savaVisitCommentReq(int type,long recordId,String content,long ownUserOaId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OACommentsSaveReq);
	    // type is passed through unchanged; the comment is saved as the current plain user, with
	    // ownUserOaId naming the owner of the commented item.
	    params.put("type", type);
	    params.put("userOaId", mEngine.getUser().getUserId());
	    params.put("ownUserOaId", ownUserOaId);
	    params.put("id", recordId);
	    params.put("content", content);
	    return getEServerNetwork().callService(params);
	}
	private boolean savaVisitCommentRes(String response) throws Exception{
		analytic(response);
	    return mResult;
	}
	/**关联拜访计划找拜访记录*/
	public List<Visit> queryRelateRecordList(long planId,long employeeId,long cusId,long bId,int isRel,String startDate,String endDate,String query,int queryStart,int queryEnd) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OAQueryPlanRelRecordListReq);
	    params.put("planId", planId);
	    // userOaId is sent empty and employeeId travels as userVasId; queryRelatePlanList does the
	    // reverse.
	    params.put("userOaId", "");
	    params.put("userVasId", employeeId);
	    params.put("companyId", mEngine.getUser().getCompanyId());
	    params.put("cId", cusId);
	    params.put("bId", bId);
	    params.put("isRel", isRel);
	    params.put("sDate", startDate);
	    params.put("eDate", endDate);
	    params.put("condition", query);
	    params.put("queryStart", queryStart);
	    params.put("queryEnd", queryEnd);
	    String response = getEServerNetwork().callService(params);
	    return queryRelateRecordListResp(response);
	}
	private List<Visit> queryRelateRecordListResp(String response) throws Exception{
		// This parser does not check mResult: it reads <count> and the <obj> blocks at once, so a
		// failed reply must still carry a numeric <count> or Integer.valueOf throws. Blocks are
		// <obj>, which indexOf does not confuse with <objs>.
		analytic(response);
		List<Visit> list = new ArrayList<Visit>();//记录列表
		// totalCount is left set to the server's total so the caller can read it after the call.
		totalCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
		int start = mRespBody.indexOf("<obj>");
		int end = mRespBody.indexOf("</obj>");
		while(start >= 0 && end > 0){
			Visit temp = new Visit();
			String oneBiz = mRespBody.substring(start, end);
			temp.setId(StringUtil.string2Long(oneBiz, "<recordId>", "</recordId>"));
			temp.setSubject(StringUtil.replace(oneBiz, "<subject>", "</subject>"));
			temp.setDateTime(StringUtil.replace(oneBiz, "<visDate>", "</visDate>"));
			temp.setEmpId(StringUtil.string2Long(oneBiz, "<userOaId>", "</userOaId>"));
			temp.setEmpName(StringUtil.replace(oneBiz, "<employeeName>", "</employeeName>"));
			list.add(temp);
			start = mRespBody.indexOf("<obj>", end + 1);
			end = mRespBody.indexOf("</obj>", end + 1);
		}
		return list;
	}
	/**关联拜访计划找拜访记录,关联应答*/
	public boolean onRelateRecord(long planId,long oaUserId,long vasUserId,String recordId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OAPlanRelRecordReq);
	    params.put("planId", planId);
	    params.put("recordIds", recordId);
	    // A zero id is sent as an empty string rather than 0, for both the plain and the Vas user
	    // id.
	    params.put("userOaId", oaUserId == 0 ? "" : oaUserId);
	    params.put("userVasId", vasUserId == 0 ? "" : vasUserId);
	    params.put("companyId", mEngine.getUser().getCompanyId());
	    String response = getEServerNetwork().callService(params);
	    analytic(response);
	    return mResult;
	}
	/**拜访记录取消关联*/
	public boolean offRelateRecord(long planId,long userOAId,String recordId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OAPlanOffRelRecordReq);
	    params.put("planId", planId);
	    params.put("recordIds", recordId);
	    // Unlike onRelateRecord, the user id is sent as given even when it is 0, and no Vas user
	    // id is sent.
	    params.put("userOaId", userOAId);
	    params.put("companyId", mEngine.getUser().getCompanyId());
	    String response = getEServerNetwork().callService(params);
	    analytic(response);
	    return mResult;
	}
	public List<SignInCommentInfo> queryVisitComment (int type,long recordId,int start,int end) throws Exception{
		List<SignInCommentInfo> resultlist = new ArrayList<SignInCommentInfo>();
		// Same three-per-page loop as queryCheckInfoFromEservice, with the same reset of the
		// shared counters and the same null result when any page fails.
		totalCount = 0;
		currentReceivedNum = 0;
		int totalReceivedNum = 0;
		int queryStart = 1;
		int singleCount = 3;	
		int queryEnd = queryStart + singleCount - 1;
		do{
			String response = queryVisitCommentReq(type,recordId,queryStart,queryEnd);
			// Replies are read with the check-in comment parser, so they must use the <count>,
			// <currentCnt> and <comment> tags.
			Vector<SignInCommentInfo> items = queryCheckInfoFromEserviceResp(response);
			if(items == null){
				resultlist = null;//请求出错
				break;
			}
			resultlist.addAll(items);
			totalReceivedNum += currentReceivedNum;
			queryStart = queryEnd + 1;
			queryEnd = queryStart + singleCount - 1;
		}while(queryStart == 1 || totalReceivedNum < totalCount);
		return resultlist;
	}
	private String queryVisitCommentReq(int type,long recordId,int start,int end) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();	
		params.put(Constants.cmdId, ESCommandReq.OAQueryCommentsReq);
		params.put("type", type);
		params.put("recordId", recordId);
		params.put("queryStart", start);
		params.put("queryEnd", end);
		return getEServerNetwork().callService(params);
	}
	/**关联拜访记录找拜访计划*/
	public List<Visit> queryRelatePlanList(long planId,long employeeId,long cusId,long bId,int isRel,String startDate,String endDate,String query,int queryStart,int queryEnd) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put(Constants.cmdId, ESCommandReq.OAQueryRecordRelPlanListReq);
	    // The planId argument goes out as "recordId" and employeeId as "userOaId" with userVasId
	    // empty, mirroring queryRelateRecordList with the roles swapped.
	    params.put("recordId", planId);
	    params.put("userOaId", employeeId);
	    params.put("userVasId", "");
	    params.put("companyId", mEngine.getUser().getCompanyId());
	    params.put("cId", cusId);
	    params.put("bId", bId);
	    params.put("isRel", isRel);
	    params.put("sDate", startDate);
	    params.put("eDate", endDate);
	    params.put("condition", query);
	    params.put("queryStart", queryStart);
	    params.put("queryEnd", queryEnd);
	    String response = getEServerNetwork().callService(params);
	    return queryRelatePlanListResp(response);
	}
	
	/**
	 * Mirrors queryRelateRecordListResp with no mResult check, but reads more fields; note the
	 * lowercase <cname> and <bizname> tags, and staId and feasId converted through
	 * StringUtil.String2Int.
	 */
	private List<Visit> queryRelatePlanListResp(String response) throws Exception{
		analytic(response);
		List<Visit> list = new ArrayList<Visit>();//计划列表
		totalCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
		int start = mRespBody.indexOf("<obj>");
		int end = mRespBody.indexOf("</obj>");
		while(start >= 0 && end > 0){
			Visit temp = new Visit();
			String oneBiz = mRespBody.substring(start, end);
			temp.setId(StringUtil.string2Long(oneBiz, "<planId>", "</planId>"));
			temp.setSubject(StringUtil.replace(oneBiz, "<subject>", "</subject>"));
			temp.setDateTime(StringUtil.replace(oneBiz, "<visDate>", "</visDate>"));
			temp.setEmpId(StringUtil.string2Long(oneBiz, "<userOaId>", "</userOaId>"));
			temp.setEmpName(StringUtil.replace(oneBiz, "<employeeName>", "</employeeName>"));
			temp.setcName(StringUtil.replace(oneBiz, "<cname>", "</cname>"));
			temp.setBizName(StringUtil.replace(oneBiz, "<bizname>", "</bizname>"));
			temp.setLinkIds(StringUtil.replace(oneBiz, "<linkIds>", "</linkIds>"));
			temp.setLinkNames(StringUtil.replace(oneBiz, "<linkNames>", "</linkNames>"));
			temp.setPhaId(StringUtil.replace(oneBiz, "<phaId>", "</phaId>"));
			temp.setPhaName(StringUtil.replace(oneBiz, "<phaName>", "</phaName>"));
			temp.setStaId(StringUtil.String2Int(oneBiz, "<staId>", "</staId>"));
			temp.setFeasId(StringUtil.String2Int(oneBiz, "<feasId>", "</feasId>"));
			temp.setFeasName(StringUtil.replace(oneBiz, "<feasName>", "</feasName>"));
			list.add(temp);
			start = mRespBody.indexOf("<obj>", end + 1);
			end = mRespBody.indexOf("</obj>", end + 1);
		}
		return list;
	}
}
