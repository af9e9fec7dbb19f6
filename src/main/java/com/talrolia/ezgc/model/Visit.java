/*
 * Holds one customer visit, either a plan or a record, and turns it into XML request bodies.
 * getVisitPlanXml, getVisitRecordXml and getEditVisitRecordXml each build a run of sibling
 * elements with no root element. All three append getVoiceStr(), and the two record builders then
 * add getPicaddrStr(). linkIds and linkNames are parallel comma-separated lists, paired by
 * position in getPName and getPidIndex. type is checked against PLAN and RECORD.
 */
package com.talrolia.ezgc.model;

import com.talrolia.ezgc.net.EServerNetMethods;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.List;

public class Visit {
	private long id;
	private long empId;
	/**
	 * Links a record to its plan; the record builders write any value <= 0 as an empty planId
	 * element.
	 */
	private long planId;
	private long bizId;
	/**
	 * 拜访类型 计划0， 记录1
	 */
	private byte type;
	private int status;
	/**
	 * 客户id（企业id）
	 */
	private long cId;
	/**
	 * 联系人id
	 */
	private long pId;
	private String content;
	/**
	 * 电子签到id
	 */
	private long checkInId;
	/**
	 * 拜访方式
	 */
	private int methId;
	private String phaId;
	private String phaName;
	private int staId;
	private String staName;
	
	/**
	 * Written into the rc element of the record builders, where 0 becomes an empty element.
	 */
	private long feasId;
	
	/**
	 * 拜访计划相关联系人id
	 */
	private String linkIds;
	/**
	 * 拜访计划相关联系人名称
	 */
	private String linkNames;
	private String subject;
	private String dateTime;
	private String empName;
	private String bizName;
	private String cName;
	private String different;
	private String interest;
	private int relateCount;
	private int commentCount;
	/**
	 * The vas pair identifies user and company in the plan and new-record XML;
	 * getEditVisitRecordXml uses the oa pair instead.
	 */
	private long vasCompanyId;
	private long vasUserId;
	private long oaCompanyId;
	private long oaUserId;
	/**
	 * Read only by getPicaddrStr, which joins the paths with commas for the record builders; the
	 * plan builder never sends them.
	 */
	private String[] imgFilepaths;
	private boolean isChecked;
	private String pSubject;
	/**
	 * Serialized by getVoiceStr into every XML body this class builds.
	 */
	private List<SpeechReport> voices;
	
	/**
	 * 拜访记录数量
	 */
	private int count;
	
	private String flowTactics;
	private String nextDateTime;
	private String feasName;
	
	
	
	public String getSubject() {
		return subject;
	}
	
	public String[] getImgFilepaths() {
		return imgFilepaths;
	}

	public void setImgFilepaths(String[] imgFilepaths) {
		this.imgFilepaths = imgFilepaths;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getBizName() {
		return bizName;
	}
	public void setBizName(String bizName) {
		this.bizName = bizName;
	}
	
	
	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getLinkNames() {
		return linkNames;
	}

	public void setLinkNames(String linkNames) {
		this.linkNames = linkNames;
	}

	public String getLinkIds() {
		return linkIds;
	}

	public void setLinkIds(String linkIds) {
		this.linkIds = linkIds;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getDifferent() {
		return different;
	}

	public void setDifferent(String different) {
		this.different = different;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getBizId() {
		return bizId;
	}

	public void setBizId(long bizId) {
		this.bizId = bizId;
	}

	public long getcId() {
		return cId;
	}

	public void setcId(long cId) {
		this.cId = cId;
	}

	public long getpId() {
		return pId;
	}
	
	/**
	 * Finds pId's position in linkIds and returns the linkNames entry at the same index. It
	 * returns "" when pId <= 0, when either list is null, when nothing matches, or when the names
	 * list is shorter than the matched index. The loop does not stop on a match, so a repeated id
	 * yields its last name. Example: linkIds "5,7", linkNames "A,B", pId 7 gives "B".
	 */
	public String getPName(){
		String pName="";
		if(pId>0){
			if(linkIds!=null && linkNames!=null){
				String[] pids=linkIds.split(",");
				String[] pNames=linkNames.split(",");
				String pidStr=String.valueOf(pId);
				for(int i=0,total=pids.length;i<total;i++){
					String temp=pids[i];
					if(temp.equals(pidStr) && i<pNames.length){
						pName=pNames[i];
					}
				}	
			}
		}
		return pName;
	}

	/**
	 * Returns the last index whose text equals pid, or -1 when linkIds is null or nothing matches.
	 * Example: "3,9,3" with pid 3 gives 2. Matching is exact text, so an entry " 9" with a leading
	 * space does not match 9.
	 */
	public int getPidIndex(long pid){
		int pidIndex = -1;
		String[] pids=linkIds==null?null:linkIds.split(",");
		if(pids!=null && pids.length>0){
			String pidStr=String.valueOf(pid);
			for(int i=0,total=pids.length;i<total;i++){
				if(pidStr.equals(pids[i])){
					pidIndex = i;
				}
			}
		}
		return pidIndex;
	}
	
	public void setpId(long pId) {
		this.pId = pId;
	}

	public long getEmpId() {
		return empId;
	}

	public void setEmpId(long empId) {
		this.empId = empId;
	}

	public int getMethId() {
		return methId;
	}

	public void setMethId(int methId) {
		this.methId = methId;
	}

	public String getPhaId() {
		return phaId;
	}

	public void setPhaId(String phaId) {
		this.phaId = phaId;
	}

	public int getStaId() {
		return staId;
	}

	public void setStaId(int staId) {
		this.staId = staId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFeasId() {
		return feasId;
	}

	public void setFeasId(long feasId) {
		this.feasId = feasId;
	}

	public Visit(){
	}
	
	/**
	 * Prepares a fresh entry for the given employee. Text fields start as "" so getters read by
	 * the XML builders return empty text rather than null. dateTime is stamped from
	 * DateUtil.getDateTime(). Ids such as pId, planId and bizId keep their default of 0, and type
	 * stays PLAN.
	 */
	public Visit(String empName){
		subject ="";
		bizName = "";
		cName = "";
		linkNames="";
		this.empName = empName;
		this.dateTime=DateUtil.getDateTime();	
		methId=0;
		staId=0;		
		phaId="";
		interest ="";
		different = "";
		content ="";
		feasId=0;
		phaName="";
		staName="";
		cId=0;
		
	}
	
	/**
	 * Turns a null content into "" on first read and stores it, so every later caller, the XML
	 * builders included, gets empty text.
	 */
	public String getContent() {
		if(content==null){
			content="";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}


	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public final static byte PLAN = 0;
	public final static byte RECORD = 1;

	public boolean isPlan(){
		return type == PLAN;
	}
	public boolean isRecord(){
		return type == RECORD;
	}

	public String getDateTime() {
		return dateTime;
	}

	/**
	 * The value is written unchanged into the time element by all three builders, so it must
	 * already be in the format the server expects.
	 */
	public void setDateTime(String visDateTime) {
		this.dateTime = visDateTime ;
	}

	public long getCheckInId() {
		return checkInId;
	}

	public void setCheckInId(long checkInId) {
		this.checkInId = checkInId;
	}
	
	public List<SpeechReport> getVoices() {
		return voices;
	}

	public void setVoices(List<SpeechReport> voices) {
		this.voices = voices;
	}
	
	/**
	 * Returns 0 for a null or empty list, otherwise the list size. getVoiceStr uses it for
	 * voiceCount and to decide whether a voices block is written.
	 */
	public int getVoicesItemCount() {
		if(this.voices==null || this.voices.isEmpty()){
			return 0;
		}
		return this.voices.size();
	}
	
	public String getPhaName() {
		return phaName;
	}

	public void setPhaName(String phaName) {
		this.phaName = phaName;
	}
	
	public String getStaName() {
		return staName;
	}
	public void setStaName(String staName) {
		this.staName = staName;
	}

	/**
	 * Builds the plan body. Unlike the record builders, a zero bizId, methId or status is written
	 * as 0 rather than left empty. Subject and content are escaped, while dateTime and linkIds are
	 * written raw. No picture element is added.
	 */
	public String getVisitPlanXml(){
		StringBuffer sb = new StringBuffer(512);
		
		sb.append("<eId>");
		sb.append(this.getVasUserId());
		sb.append("</eId>");
		
		sb.append("<comId>");
		sb.append(this.getVasCompanyId());
		sb.append("</comId>");
		
		sb.append("<sub>");
		sb.append(EServerNetMethods.escapeXml(this.getSubject()));
		sb.append("</sub>");

		sb.append("<time>");		
		sb.append(this.getDateTime());
		sb.append("</time>");

		sb.append("<bId>");
		sb.append(this.getBizId());
		sb.append("</bId>");

		sb.append("<cId>");
		sb.append(this.getcId());
		sb.append("</cId>");
		
		sb.append("<lIds>");
		sb.append(this.getLinkIds()==null?"":this.getLinkIds());
		sb.append("</lIds>");
		
		
		sb.append("<visMethod>");
		sb.append(this.getMethId());
		sb.append("</visMethod>");
		
		
		sb.append("<sta>");
		sb.append(this.getStatus());
		sb.append("</sta>");
		
		
		sb.append("<rk>");
		sb.append(EServerNetMethods.escapeXml(this.getContent()));
		sb.append("</rk>");
		
		sb.append(this.getVoiceStr());
		
		return sb.toString();
	}
	
	/**
	 * Builds the new-record body. Unset numbers are sent as empty elements: planId <= 0, and
	 * bizId, methId, staId, feasId or checkInId equal to 0. For example, bizId 0 gives <bId></bId>
	 * and bizId 12 gives <bId>12</bId>. cId is always written as a number, even 0. Voice and
	 * picture fragments come last, in that order.
	 */
	public String getVisitRecordXml(){
		StringBuffer sb = new StringBuffer(512);
		
		sb.append("<planId>");
		if(this.getPlanId()<=0){
			sb.append("");
		}else{
			sb.append(this.getPlanId());
		}
		sb.append("</planId>");
		
		sb.append("<eId>");
		sb.append(this.getVasUserId());
		sb.append("</eId>");
		
		sb.append("<comId>");
		sb.append(this.getVasCompanyId());
		sb.append("</comId>");
		
		sb.append("<sub>");
		sb.append(EServerNetMethods.escapeXml(this.getSubject()));
		sb.append("</sub>");

		sb.append("<time>");		
		sb.append(this.getDateTime());
		sb.append("</time>");

		sb.append("<bId>");
		if(this.getBizId()==0){
			sb.append("");
		}else{
			sb.append(this.getBizId());
		}
		sb.append("</bId>");

		sb.append("<cId>");		
		sb.append(this.getcId());
		sb.append("</cId>");
		
		sb.append("<lIds>");
		sb.append(this.getLinkIds()==null?"":this.getLinkIds());		
		sb.append("</lIds>");				
		
		sb.append("<visMethod>");
		if(this.getMethId()==0){
			sb.append("");
		}else{
			sb.append(this.getMethId());
		}
		sb.append("</visMethod>");
		
		sb.append("<followTactics>");
		// flowTactics is escaped only when present; null becomes an empty element.
		sb.append(this.getFlowTactics()==null?"":EServerNetMethods.escapeXml(this.getFlowTactics()));
		sb.append("</followTactics>");
		
		sb.append("<followDate>");
		// StringUtil.isEmpty is used here, whereas getEditVisitRecordXml blanks followDate only
		// when it is null.
		if(StringUtil.isEmpty(this.getNextDateTime())){
			sb.append("");
		}else{
			sb.append(this.getNextDateTime());
		}
		sb.append("</followDate>");
		
		sb.append("<rk>");
		sb.append(EServerNetMethods.escapeXml(this.getContent()));
		sb.append("</rk>");
		
		sb.append("<ist>");
		sb.append(EServerNetMethods.escapeXml(this.getInterest()));
		sb.append("</ist>");
		
		sb.append("<dif>");
		sb.append(EServerNetMethods.escapeXml(this.getDifferent()));
		sb.append("</dif>");
		
		// phaId is written unescaped, and only null becomes empty.
		sb.append("<pse>");					
		if(this.getPhaId()==null){
			sb.append("");
		}else{
			sb.append(this.getPhaId());
		}
		sb.append("</pse>");
		
		sb.append("<sta>");			
		if(this.getStaId()==0){
			sb.append("");
		}else{
			sb.append(this.getStaId());
		}
		sb.append("</sta>");
		
		sb.append("<rc>");	
		if(this.getFeasId()==0){
			sb.append("");
		}else{
			sb.append(this.getFeasId());
		}
				
		sb.append("</rc>");
		
		sb.append("<checkid>");
		if (this.getCheckInId() == 0) {
			sb.append("");
		} else {
			sb.append(this.getCheckInId());
		}
		sb.append("</checkid>");
		
		sb.append(this.getVoiceStr());
		sb.append(this.getPicaddrStr());
		return sb.toString();

	}
	
	/**
	 * Builds the edit-record body. It starts with recordId taken from id, names the user and
	 * company with the oa ids instead of the vas ids, and orders the elements differently from
	 * getVisitRecordXml. The empty-for-zero rules otherwise match getVisitRecordXml.
	 */
	public String getEditVisitRecordXml(){
		StringBuffer sb = new StringBuffer(512);
		
		sb.append("<recordId>");
		sb.append(this.getId());
		sb.append("</recordId>");
		
		sb.append("<planId>");
		if(this.getPlanId()<=0){
			sb.append("");
		}else{
			sb.append(this.getPlanId());
		}
		sb.append("</planId>");
		
		sb.append("<userOaId>");
		sb.append(this.getOaUserId());
		sb.append("</userOaId>");
		
		sb.append("<companyId>");
		sb.append(this.getOaCompanyId());
		sb.append("</companyId>");
		
		sb.append("<sub>");
		sb.append(EServerNetMethods.escapeXml(this.getSubject()));
		sb.append("</sub>");

		sb.append("<time>");		
		sb.append(this.getDateTime());
		sb.append("</time>");

		sb.append("<bId>");
		if(this.getBizId()==0){
			sb.append("");
		}else{
			sb.append(this.getBizId());
		}
		sb.append("</bId>");		
		
		sb.append("<pse>");					
		if(this.getPhaId()==null){
			sb.append("");
		}else{
			sb.append(this.getPhaId());
		}
		sb.append("</pse>");
		
		sb.append("<sta>");			
		if(this.getStaId()==0){
			sb.append("");
		}else{
			sb.append(this.getStaId());
		}
		sb.append("</sta>");
		
		sb.append("<rc>");	
		if(this.getFeasId()==0){
			sb.append("");
		}else{
			sb.append(this.getFeasId());
		}		
		
		sb.append("</rc>");
		
		sb.append("<cId>");
		sb.append(this.getcId());
		sb.append("</cId>");
		
		sb.append("<lIds>");
		sb.append(this.getLinkIds()==null?"":this.getLinkIds());
		sb.append("</lIds>");
		
		
		sb.append("<visMethod>");
		if(this.getMethId()==0){
			sb.append("");
		}else{
			sb.append(this.getMethId());
		}
		sb.append("</visMethod>");
		
		sb.append("<ist>");
		sb.append(EServerNetMethods.escapeXml(this.getInterest()));
		sb.append("</ist>");
		
		sb.append("<dif>");
		sb.append(EServerNetMethods.escapeXml(this.getDifferent()));
		sb.append("</dif>");
		
		sb.append("<followTactics>");
		sb.append(this.getFlowTactics()==null?"":EServerNetMethods.escapeXml(this.getFlowTactics()));
		sb.append("</followTactics>");
		
		sb.append("<followDate>");
		if(this.getNextDateTime()==null){
			sb.append("");
		}else{
			sb.append(this.getNextDateTime());
		}
		sb.append("</followDate>");
		
		sb.append("<rk>");
		sb.append(EServerNetMethods.escapeXml(this.getContent()));
		sb.append("</rk>");
		
		sb.append("<checkid>");
		if (this.getCheckInId() == 0) {
			sb.append("");
		} else {
			sb.append(this.getCheckInId());
		}
		sb.append("</checkid>");
		
		sb.append(this.getVoiceStr());
		sb.append(this.getPicaddrStr());
		return sb.toString();

	}
	
	/**
	 * Always writes voiceCount. The voices wrapper appears only when the count is positive, with
	 * children numbered from 1. For example, two clips give <voice1>…</voice1><voice2>…</voice2>,
	 * each body coming from SpeechReport.toXML().
	 */
	public String getVoiceStr(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<voiceCount>");
		sb.append(this.getVoicesItemCount());
		sb.append("</voiceCount>");
		
		if(this.getVoicesItemCount()>0){
			sb.append("<voices>");
			if(this.voices!=null && !this.voices.isEmpty()){
				for(int i=0,total=this.voices.size();i<total;i++){
					sb.append("<voice").append(i+1).append(">");
					sb.append(this.voices.get(i).toXML());
					sb.append("</voice").append(i+1).append(">");
				}
			}
			sb.append("</voices>");
		}
		return sb.toString();
	}
	
	/**
	 * Joins the image paths with commas inside a single picaddr element, e.g. {"a.jpg","b.jpg"}
	 * gives <picaddr>a.jpg,b.jpg</picaddr>. A null or empty array yields "" and no element at all.
	 * Paths are not escaped.
	 */
	public String getPicaddrStr(){
		StringBuilder sb=null;
		String[] picaddrs=this.getImgFilepaths();
		if(picaddrs!=null && picaddrs.length>0){
			sb=new StringBuilder(1024);
			sb.append("<picaddr>");
			for(String picaddr:picaddrs){
				sb.append(picaddr).append(",");
			}
			// The non-empty check above guarantees at least one trailing comma here to remove.
			sb.deleteCharAt(sb.length()-1);
			sb.append("</picaddr>");
		}
		return sb==null?"":sb.toString();
	}

	public long getVasUserId() {
		return vasUserId;
	}

	public void setVasUserId(long vasUserId) {
		this.vasUserId = vasUserId;
	}

	public long getVasCompanyId() {
		return vasCompanyId;
	}

	public void setVasCompanyId(long vasCompanyId) {
		this.vasCompanyId = vasCompanyId;
	}

	public long getPlanId() {
		return planId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getpSubject() {
		return pSubject;
	}

	public void setpSubject(String pSubject) {
		this.pSubject = pSubject;
	}

	public long getOaUserId() {
		return oaUserId;
	}

	public void setOaUserId(long oaUserId) {
		this.oaUserId = oaUserId;
	}

	public long getOaCompanyId() {
		return oaCompanyId;
	}

	public void setOaCompanyId(long oaCompanyId) {
		this.oaCompanyId = oaCompanyId;
	}

	public int getRelateCount() {
		return relateCount;
	}

	public void setRelateCount(int relateCount) {
		this.relateCount = relateCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getFlowTactics() {
		return flowTactics;
	}

	public void setFlowTactics(String flowTactics) {
		this.flowTactics = flowTactics;
	}

	public String getNextDateTime() {
		return nextDateTime;
	}

	public void setNextDateTime(String nextDateTime) {
		this.nextDateTime = nextDateTime;
	}

	public String getFeasName() {
		return feasName;
	}

	public void setFeasName(String feasName) {
		this.feasName = feasName;
	}
	
	
}
