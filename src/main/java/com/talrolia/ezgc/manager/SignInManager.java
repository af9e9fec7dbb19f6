/*
 * Builds command maps for the server's GPS check-in, attendance, place-search and department
 * requests, sends each through getEServerNetwork().callService, and turns the text reply into
 * model objects. Each reply goes through the inherited analytic first, and the code then reads the
 * inherited mResult and mRespBody, so parsing depends on analytic having run on that same reply.
 * Lists are cut out of the reply by finding an opening and closing tag pair, reading child tags
 * from the text between them, and searching again past the closing tag. Listing calls leave their
 * count in mCount for getCount, so each call overwrites what the previous one stored.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.model.AttendanceInfo;
import com.talrolia.ezgc.model.CheckInComment;
import com.talrolia.ezgc.model.InterestInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State in mCount and eServerTime reflects only the most recent call on this instance that sets
 * it.
 */
public class SignInManager extends BaseManager {
	
	/**
	 * Server clock text from the <nowTime> tag of the last successful attendance-place reply; it
	 * stays null until getAttendancePlace has succeeded once.
	 */
	public String eServerTime;
	/**
	 * Count read by getCount: the <count> value of the last successful list reply;
	 * getAllSignInHistoryList also writes its running total of gathered records here after each
	 * non-empty page.
	 */
	private int mCount =0;
	public SignInManager(Context context) {
		super(context);
	}


     /**
      * Sends one check-in with the record's coordinates, place name, address, optional photo URL,
      * note, flag and device IMEI, and reports success through mResult once analytic has processed
      * the reply. Latitude goes under key y and longitude under x, the same tags the list parser
      * reads back into setLat and setLon.
      */
     public boolean signIn(SignInHistory pram, long vasCompanyId, long vasUserId) throws Exception{
    	 Map<String, Object> map = new HashMap<String, Object>();
         map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAAddGPSReq);
         map.put("eId",vasUserId);
		 map.put("y", pram.getLat());
		 map.put("x", pram.getLon());
		 map.put("type", 1);
		 map.put("name", pram.getName());
		 map.put("addr", pram.getAddress());
		  
		 // A null or empty photo URL is sent as an empty string, so the photo key is always
		 // present in the request.
		 String url = "";
		 if (pram.getImgUrl()!= null && !"".equals(pram.getImgUrl()))
		  url = pram.getImgUrl();
		  
		 map.put("photo", url);
		 map.put("note",pram.getContent());
		 map.put("flag",pram.getFlag());
		 map.put("deviceImei",pram.getDeviceImei());
		 String resp=getEServerNetwork().callService(map);
		 analytic(resp);
		 // The new record's id is read from the <checkid> tag of the raw reply text and left in
		 // the inherited resultId for the caller.
		 resultId = StringUtil.string2Long(resp, "<checkid>", "</checkid>");
		    
		return mResult;
     }

   //签到查询
    public List<SignInHistory> getSignInHistoryList(long userId, int type,String checkDate, int used, int start, int end, String startDate, String endDate,
							   String serDeptIds, String serEIds, long comId ) throws Exception{

    	// Full-filter variant: besides the paging window it sends the date range, department ids,
    	// employee ids and company id; a null checkDate becomes an empty string, while the other
    	// strings go in unchanged, nulls included.
    	Map<String, Object> map = new HashMap<String, Object>();
        map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryGPSListReq);
        map.put("eId", userId);
        map.put("type", type);
        map.put("checkDate", checkDate == null ? "" : checkDate);
        map.put("used", used);
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        map.put("serDeptIds", serDeptIds);
        map.put("serEIds", serEIds);
        map.put("queryStart",start);
        map.put("queryEnd", end);
        map.put("companyId", comId);
        String response=getEServerNetwork().callService(map);
       return  getSignInHistoryListRes(response);
    }
    
    /**
     * Fetches every page by calling the short getSignInHistoryList overload with successive
     * windows of 20 and concatenating the pages in order.
     */
    public List<SignInHistory> getAllSignInHistoryList(long userId, int type,
                                                       String checkDate,  int used) throws Exception{

        List<SignInHistory> signInHistoryList=new ArrayList<SignInHistory>();
        mCount = 0;
        currentReceivedNum = 0;
        // Windows are inclusive at both ends: with singleCount 20 the requests cover 1 to 20, then
        // 21 to 40, then 41 to 60, and so on.
        int queryStart=1;
        int singleCount = 20;
        int queryEnd = queryStart + singleCount - 1;
        // The first pass always runs; currentReceivedNum is only ever set from a non-empty page,
        // so the loop actually ends at the break below. Example: 45 records arrive as pages of 20,
        // 20 and 5, then the window 61 to 80 comes back empty and 45 records are returned.
        while(queryStart == 1 || currentReceivedNum>0){
            List<SignInHistory> tempList = getSignInHistoryList(userId,type,checkDate, used, queryStart, queryEnd);
            if(tempList==null || tempList.size()==0) break;
            currentReceivedNum = tempList.size();
            signInHistoryList.addAll(tempList);
            // Replaces the <count> value the parser just stored with the number of records
            // gathered so far; the final empty page breaks out before this line runs.
            mCount = signInHistoryList.size();

            queryStart = queryEnd + 1;
            queryEnd = queryStart + singleCount - 1;

        }
        return signInHistoryList;
    }

    /**
     * Short variant used by the paging loop: sends only user, type, date, used flag and window,
     * with a null checkDate sent as an empty string.
     */
    public List<SignInHistory> getSignInHistoryList(long userId, int type,String checkDate, int used, int start, int end) throws Exception{
    	Map<String, Object> map = new HashMap<String, Object>();
        map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryGPSListReq);
        map.put("eId", userId);
        map.put("type", type);
        if(checkDate==null){
        	checkDate="";
        }
		map.put("checkDate",checkDate);
        map.put("used", used);
        map.put("queryStart",start);
        map.put("queryEnd", end);
        String response=getEServerNetwork().callService(map);
       return  getSignInHistoryListRes(response);
    }
    /**
     * Turns a check-in list reply into records; when mResult is false or <count> is not positive
     * it returns an empty list, never null.
     */
    private List<SignInHistory> getSignInHistoryListRes(String response) throws Exception{
        List<SignInHistory> signInHistoryList=new ArrayList<SignInHistory>();
        	analytic(response);
   		    if (mResult) {
				mCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
				if (mCount  > 0) {
					// Each record is the text from an opening <check> up to, but not including,
					// its closing tag, so child tags are looked up only inside that slice.
					int start = mRespBody.indexOf("<check>");
					int end = mRespBody.indexOf("</check>");
					// Scanning stops as soon as either tag can no longer be found.
					while (start >= 0 && end > 0) {
						SignInHistory history = new SignInHistory();

						String oneBiz = mRespBody.substring(start, end);
						history.setId(StringUtil.string2Long(oneBiz, "<checkid>", "</checkid>"));
						history.setLon(StringUtil.string2Double(oneBiz, "<x>", "</x>"));
						history.setLat(StringUtil.string2Double(oneBiz, "<y>", "</y>"));
						history.setTime(StringUtil.replace(oneBiz, "<checktime>", "</checktime>"));

						history.setAddress(StringUtil.replace(oneBiz, "<addr>", "</addr>"));
						history.setImgUrl(StringUtil.replace(oneBiz, "<photo>", "</photo>"));
						history.setName(StringUtil.replace(oneBiz, "<name>", "</name>"));
						history.setContent(StringUtil.replace(oneBiz, "<note>", "</note>"));
						history.setBelongsPersonId(StringUtil.string2Long(oneBiz, "<userId>", "</userId>"));
						history.setIsLink(StringUtil.string2Boolean(oneBiz, "1", "<used>", "</used>"));
						history.setBelongsPersonExt(StringUtil.replace(oneBiz, "<employeeno>", "</employeeno>"));
						// Comments are read from this record's slice only, so comment tags
						// belonging to other records are not picked up.
						analyticComment(history, oneBiz);

						signInHistoryList.add(history);
						// Both searches restart just past the previous closing tag: with the first
						// </check> at index 300, the next pair is searched from 301.
						start = mRespBody.indexOf("<check>", end + 1);
						end = mRespBody.indexOf("</check>", end + 1);
					}
				}
			}
        return signInHistoryList;
    }

	/**
	 * Sets one record's comment count from <contentCount> and always replaces its comment list,
	 * with an empty list when that count is zero or negative.
	 */
	private void analyticComment(SignInHistory history, String response) throws Exception{

        // The count passes through the inherited totalCount field, which therefore ends up holding
        // the comment count of the last record parsed.
        totalCount = Integer.valueOf(StringUtil.replace(response, "<contentCount>", "</contentCount>"));
		history.setCommentCount(totalCount);
		List<CheckInComment> items=new ArrayList<CheckInComment>();
		if (totalCount  > 0) {
			int start = response.indexOf("<reportComment>");
			int end = response.indexOf("</reportComment>");
			// Same scan as for records: each <reportComment> slice yields one comment, and the
			// loop stops when either tag is missing.
			while (start >= 0 && end > 0) {
				CheckInComment temp = new CheckInComment();
				String oneBiz = response.substring(start, end);
				temp.setContent(StringUtil.replace(oneBiz, "<comContent>", "</comContent>"));
				temp.setName(StringUtil.replace(oneBiz, "<comUserName>", "</comUserName>"));
				temp.setTime(StringUtil.replace(oneBiz, "<comAddTime>", "</comAddTime>"));
				items.add(temp);
				start = response.indexOf("<reportComment>", end + 1);
				end = response.indexOf("</reportComment>", end + 1);
			}
		}
		history.setComments(items);
	}

	/**
	 * Loads one check-in by id from the first <check> block of the reply; when mResult is false a
	 * freshly constructed record with no fields set is returned instead of null. Comments are not
	 * parsed here, unlike the list parser.
	 */
	public SignInHistory getSignInHistoryDetial(long userId, long checkid)throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAViewGPSReq);
		map.put("eId",userId);
		map.put("checkid",checkid);
		String resp=getEServerNetwork().callService(map);
		analytic(resp);
		SignInHistory history = new SignInHistory();
		if (mResult) {
			int start = mRespBody.indexOf("<check>");
			int end = mRespBody.indexOf("</check>");
			String oneBiz = mRespBody.substring(start, end);
			history.setId(StringUtil.string2Long(oneBiz, "<checkid>", "</checkid>"));
			history.setLon(StringUtil.string2Double(oneBiz, "<x>", "</x>"));
			history.setLat(StringUtil.string2Double(oneBiz, "<y>", "</y>"));
			history.setTime(StringUtil.replace(oneBiz, "<checktime>", "</checktime>"));
			history.setAddress(StringUtil.replace(oneBiz, "<addr>", "</addr>"));
			history.setImgUrl(StringUtil.replace(oneBiz, "<photo>", "</photo>"));
			history.setName(StringUtil.replace(oneBiz, "<name>", "</name>"));
			history.setContent(StringUtil.replace(oneBiz, "<note>", "</note>"));
			history.setBelongsPersonId(StringUtil.string2Long(oneBiz, "<userId>", "</userId>"));
			history.setIsLink(StringUtil.string2Boolean(oneBiz, "1", "<used>", "</used>"));
			history.setBelongsPersonExt(StringUtil.replace(oneBiz, "<employeeno>", "</employeeno>"));
		}
		return history;
	}

	//获取可查看的部门
	public List<String> getCheckAuthorityDept(long vasUserId) throws Exception {
		// Returns the department ids the user may view, taken from the <oaDeptId> of each <dept>
		// block in reply order; the list is empty when the call fails or the count is not
		// positive.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryMangerDeptReq);
		map.put("vasId", vasUserId);
		String resp = getEServerNetwork().callService(map);
		analytic(resp);
		List<String> deptIds = new ArrayList<String>();
		if (mResult) {
			mCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
			if (mCount > 0) {
				int start = mRespBody.indexOf("<dept>");
				int end = mRespBody.indexOf("</dept>");

				while (start >= 0 && end > 0) {
					String deptId = StringUtil.replace(mRespBody.substring(start, end), "<oaDeptId>", "</oaDeptId>");
					deptIds.add(deptId);
					start = mRespBody.indexOf("<dept>", end + 1);
					end = mRespBody.indexOf("</dept>", end + 1);
				}
			}
		}
		return deptIds;
	}

	/**
	 * Returns the count stored by whichever listing call ran last on this instance; only the start
	 * of getAllSignInHistoryList resets it to zero.
	 */
	public int getCount()
	{
		return mCount;
	}

	/**
	 * Searches places around the given coordinates with keyword, query, radius and regison text,
	 * all passed as strings, over the window from start to end.
	 */
	public List<InterestInfo> getInterestList(long userId, String keyword, String lat, String lon, int start, int end, String query, String radius, String regison) throws Exception{

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryMapListReq);
		map.put("eId", userId);
		map.put("keyword", keyword);
		map.put("query", query);
		map.put("radius", radius);
		map.put("regison", regison);
		map.put("lat", lat);
		map.put("lon", lon);
		map.put("queryStart",start);
		map.put("queryEnd", end);
		String response=getEServerNetwork().callService(map);
		return  getInterestListResp(response);
	}

	/**
	 * Each <poi> block becomes a place with name, address, coordinates, distance text and source
	 * text; an empty list comes back on failure or a non-positive count.
	 */
	private List<InterestInfo> getInterestListResp(String response) throws Exception{
		List<InterestInfo> interestList=new ArrayList<InterestInfo>();
		analytic(response);
		if (mResult) {
			mCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
			if (mCount  > 0) {
				int start = mRespBody.indexOf("<poi>");
				int end = mRespBody.indexOf("</poi>");
				while (start >= 0 && end > 0) {
					InterestInfo interest = new InterestInfo();
					String oneBiz = mRespBody.substring(start, end);
					interest.setName(StringUtil.replace(oneBiz, "<name>", "</name>"));
					interest.setAddress(StringUtil.replace(oneBiz, "<address>", "</address>"));
					interest.setLat(StringUtil.string2Double(oneBiz, "<lat>", "</lat>"));
					interest.setLon(StringUtil.string2Double(oneBiz, "<lon>", "</lon>"));
					interest.setDistance(StringUtil.replace(oneBiz, "<distance>", "</distance>"));
					interest.setSource(StringUtil.replace(oneBiz, "<source>", "</source>"));
					interestList.add(interest);
					start = mRespBody.indexOf("<poi>", end + 1);
					end = mRespBody.indexOf("</poi>", end + 1);
				}
			}
		}
		return interestList;
	}
	//获取考勤地点
	public List<AttendanceInfo> getAttendancePlace(long companyId)throws Exception{

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryGPSTypeAddListReq);
		map.put("companyId", companyId);
		// Only the fixed window 1 to 50 is requested and no further page is fetched.
		map.put("queryStart",1);
		map.put("queryEnd", 50);
		String response=getEServerNetwork().callService(map);
		return  getAttendancePlaceResp(response);
	}
	//获取考勤地点
	private List<AttendanceInfo> getAttendancePlaceResp(String response) throws Exception{
		List<AttendanceInfo> interestList=new ArrayList<AttendanceInfo>();
		analytic(response);
		if (mResult) {
			// Set before the count is checked, so a successful reply updates eServerTime even when
			// the company has no places.
			eServerTime=StringUtil.replace(mRespBody, "<nowTime>", "</nowTime>");
			mCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
			if (mCount  > 0) {
				int start = mRespBody.indexOf("<gpsTypeAdd>");
				int end = mRespBody.indexOf("</gpsTypeAdd>");
				while (start >= 0 && end > 0) {
					AttendanceInfo interest = new AttendanceInfo();
					String oneBiz = mRespBody.substring(start, end);
					interest.setId(StringUtil.string2Long(oneBiz, "<id>", "</id>"));
					interest.setName(StringUtil.replace(oneBiz, "<name>", "</name>"));
					interest.setAddress(StringUtil.replace(oneBiz, "<address>", "</address>"));
					interest.setLat(StringUtil.string2Double(oneBiz, "<lat>", "</lat>"));
					interest.setLon(StringUtil.string2Double(oneBiz, "<lon>", "</lon>"));
					interest.setCheckDinstance(StringUtil.string2Double(oneBiz, "<checkDistance>", "</checkDistance>"));

					// The <isCheck> value is stored as a byte through setCanBeOutSpace.
					interest.setCanBeOutSpace(StringUtil.string2Byte(oneBiz, "<isCheck>", "</isCheck>"));
					interestList.add(interest);
					start = mRespBody.indexOf("<gpsTypeAdd>", end + 1);
					end = mRespBody.indexOf("</gpsTypeAdd>", end + 1);
				}
			}
		}
		return interestList;
	}

	/**
	 * Records an attendance check for a place: the position sent is the shared
	 * Constants.CURRENT_LAT and CURRENT_LON, not coordinates from pram, while pram supplies the
	 * check type, source, name, address, place id and distance.
	 */
	public String makeAttendance(AttendanceInfo pram,long companyId, long eId ) throws Exception{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAAddWorkGPSReq);
		map.put("companyId", companyId);
		map.put("eId", eId);
		map.put("lat", Constants.CURRENT_LAT);
		map.put("lon", Constants.CURRENT_LON);
		map.put("checkinType", pram.getType());
		map.put("type",pram.getDataFrom());
		map.put("name",pram.getName());
		map.put("addr",pram.getAddress());
		map.put("addrId",pram.getId());
		map.put("checkDistance",pram.getDistance());

		String resp=getEServerNetwork().callService(map);
		analytic(resp);
		// Returns the inherited result value after analytic, not mResult as signIn does.
		return result;
	}

	/**
	 * Lists the user's own attendance records for a company in one request with no paging window.
	 */
	public List<AttendanceInfo> getAttendanceHistory(long companyId,long eid)throws Exception{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryMyGPSListReq);
		map.put("companyId", companyId);
		map.put("eId", eid);
		String response=getEServerNetwork().callService(map);
		return  getAttendanceHistoryResp(response);
	}

	/**
	 * Each <obj> block becomes a record with id, date text, time text, and integer type and
	 * status; an empty list comes back on failure or a non-positive count.
	 */
	private List<AttendanceInfo> getAttendanceHistoryResp(String response) throws Exception{
		List<AttendanceInfo> interestList=new ArrayList<AttendanceInfo>();
		analytic(response);
		if (mResult) {
			mCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
			if (mCount  > 0) {
				int start = mRespBody.indexOf("<obj>");
				int end = mRespBody.indexOf("</obj>");
				while (start >= 0 && end > 0) {
					AttendanceInfo interest = new AttendanceInfo();
					String oneBiz = mRespBody.substring(start, end);
					interest.setId(StringUtil.string2Long(oneBiz, "<id>", "</id>"));
					interest.setDate(StringUtil.replace(oneBiz, "<date>", "</date>"));
					interest.setTime(StringUtil.replace(oneBiz, "<time>", "</time>"));
					interest.setType(StringUtil.String2Int(oneBiz, "<type>", "</type>"));
					interest.setStatus(StringUtil.String2Int(oneBiz, "<status>", "</status>"));
					interestList.add(interest);
					start = mRespBody.indexOf("<obj>", end + 1);
					end = mRespBody.indexOf("</obj>", end + 1);
				}
			}
		}
		return interestList;
	}

}
