/*
 * Sends calling and conference commands to the E-server for the logged-in user and turns each
 * reply into a simple result. Most public operations follow the same pair of steps. A private
 * builder fills a parameter map with a command id plus the current user's ids and sends it. A
 * private handler then calls analytic on the reply and reads the inherited result or mResult
 * fields. Because those fields are shared instance state, a handler must read them right after
 * analytic runs on its own reply. The preId string returned by getConferenceId is the value that
 * sendMembers and startConference take.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.model.VideoConferenceInfo;
import com.talrolia.ezgc.net.EServerNetStatic.ESCommandReq;
import com.talrolia.ezgc.net.EServerNetStatic.ESCommandResp;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MEGManager extends BaseManager {
	public MEGManager(Context context) {
		super(context);
	}

	/***
	 * 拨打电话
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean startCall(byte callerType, byte cType, String cParam)
			throws Exception {
		final String response = startCallReq(callerType, cType, cParam);

		return startCallRes(response);
	}

	// 构造请求
	private String startCallReq(byte callerType, byte cType, String cParam)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.XNEmployeeCallOutReq);
		// callerParamType is fixed at 1, and the caller is always the current user's VAS user id.
		params.put("callerParamType", 1);
		params.put("callerID", mEngine.getUser().getVasUserId());
		params.put("calledType", cType);
		params.put("calledParam", cParam);

		// The request goes through callService directly rather than validAndWaitRespStr, so no
		// expected response command is given.
		return getEServerNetwork().callService(params);
	}

	// 响应结果
	private boolean startCallRes(String response) throws Exception {
		this.analytic(response);
		// Success requires the parsed result to be exactly "1"; a null result gives false without
		// throwing.
		return this.getResult() != null && "1".equals(this.getResult());
	}

	/***
	 * 根据时间检验是否可以预约会议
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean validDateAction(int employeeFunc, String date)
			throws Exception {
		final String response = validDateActionReq(employeeFunc, date);

		return validDateActionRes(response);
	}

	// 构造请求
	private String validDateActionReq(int employeeFunc, String date)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.XNUCValidateActionReq);
		params.put("queryType", (byte) 0);
		params.put("queryParam", String.valueOf(mEngine.getUser().getVasUserId()));
		// employeeFunc indexes Constants.EMPLOYEE_FUNC, so a value outside that array throws
		// ArrayIndexOutOfBoundsException before anything is sent; controlType always uses entry 3
		// of CONTROL_TYPE.
		params.put("queryCode", Constants.EMPLOYEE_FUNC[employeeFunc]);
		params.put("controlType", Constants.CONTROL_TYPE[3]);
		params.put("time", date);

		// validAndWaitRespStr is given XNUCValidateActionResp, the response command that matches
		// this request.
		return validAndWaitRespStr(params, ESCommandResp.XNUCValidateActionResp);
	}

	// 响应结果
	private boolean validDateActionRes(String response) throws Exception {
		this.analytic(response);
		// Results shorter than two characters are rejected up front. After that, only the exact
		// string "11" gives true, so "10", "01" or "111" all give false.
		if (this.result == null || this.result.length() < 2) {
			return false;
		}
		return this.result.equals("11");
	}

	/***
	 * 获取会议ID
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getConferenceId(MeetingMember[] members, int type,
			String date, String meetingPwd) throws Exception {
		final String response = getConferenceIdReq(members, type, date,
				meetingPwd);

		return getConferenceIdRes(response);
	}

	// 构造请求
	private String getConferenceIdReq(MeetingMember[] members, int type,
			String date, String meetingPwd) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.XNMTNewPreReq);
		params.put("companyid", mEngine.getUser().getVasCompanyId());
		params.put("employeeId", mEngine.getUser().getVasUserId());

		params.put("preType", type);
		params.put("preTime", date);
		params.put("acceptType", 1);
		// From members only the length is sent here; the member details themselves go out in
		// sendMembers.
		params.put("totalMember", members.length);
		params.put("meetingPwd", meetingPwd);
		params.put("meetingDesc", "");
		return validAndWaitRespStr(params, ESCommandResp.XNMTNewPreResp);
	}

	// 响应结果
	private String getConferenceIdRes(String respBody) throws Exception {
		this.analytic(respBody);

		// A result of "2" is checked before mResult and returns the literal string "true" instead
		// of an id, so callers must tell that marker apart from a real preId.
		if ("2".equals(this.result)) {
			return "true";
		}

		if (!this.mResult)
			return null;
		// On success the return value is the text that StringUtil.replace yields for the <preId>
		// tag pair of the raw body; a false mResult gives null.
		return StringUtil.replace(respBody, "<preId>",
				"</preId>");
	}

	/***
	 * 发送会议成员
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean sendMembers(MeetingMember[] members, byte sendMsg,
			String preId) throws Exception {
		final String response = sendMembersReq(members, sendMsg, preId);

		return sendMembersRes(response);
	}

	// 构造请求
	private String sendMembersReq(MeetingMember[] members, byte sendMsg,
			String preId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.XNMTNewPreMember1Req);
		params.put("cId", mEngine.getUser().getVasCompanyId());
		params.put("eId", mEngine.getUser().getVasUserId());
		params.put("pId", preId);
		// isLast is always 1, so the whole member list goes out in one request.
		params.put("isLast", 1);
		params.put("sNs", sendMsg);

		// With an empty array, the str parameter is left out of the map entirely rather than sent
		// empty.
		if (members.length > 0) {
			params.put("str", packageMembers(members));
		}
		return validAndWaitRespStr(params, ESCommandResp.XNMTNewPreMember1Resp);
	}

	// 构造成员字符串: 类型,号码,状态,ID;
	private String packageMembers(MeetingMember[] members) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < members.length; i++) {
			if (members[i] != null) {
				String number = StringUtil
						.getNumber2Save(members[i].number);
				// Members of type 1 are identified by memberVasId; every other type uses memberId.
				if (members[i].memberType == 1)
					buffer.append(members[i].memberType + "," + number + ","
							+ members[i].status + "," + members[i].memberVasId
							+ ";");
				else
					buffer.append(members[i].memberType + "," + number + ","
							+ members[i].status + "," + members[i].memberId
							+ ";");
			}
		}
		return buffer.toString();
	}

	// 响应结果
	private boolean sendMembersRes(String respBody) throws Exception {
		this.analytic(respBody);
		// Success depends on the inherited mResult flag alone; the result code is not checked.
		return mResult;
	}

	/***
	 * 开始会议
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean startConference(String preId) throws Exception {
		final String response = startConferenceReq(preId);
		return startConfereneceRes(response);
	}

	// 构造请求
	private String startConferenceReq(String preId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.XNMTStartPreMeetingReq);
		params.put("companyid", mEngine.getUser().getVasCompanyId());
		params.put("employeeId", mEngine.getUser().getVasUserId());
		params.put("preId", preId);

		return validAndWaitRespStr(params, ESCommandResp.XNMTStartPreMeetingResp);
	}

	// 响应结果
	private boolean startConfereneceRes(String respBody) throws Exception {
		this.analytic(respBody);
		return mResult;
	}

	/***
	 * 添加临时成员
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean addTmpMember(String tPhone) throws Exception {
		final String response = addTmpMemberReq(tPhone);

		return addTmpMemberRes(response);
	}

	// 构造请求
	private String addTmpMemberReq(String tPhone) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.XNJudgeCustInfoReq);
		params.put("phone", tPhone);
		// Unlike the other requests, employeeId here carries the user name rather than the VAS
		// user id.
		params.put("employeeId", mEngine.getUser().getUserName());
		return getEServerNetwork().callService(params);
	}

	// 响应结果
	private boolean addTmpMemberRes(String respBody) throws Exception {
		this.analytic(respBody);

		return this.getResult() != null && "1".equals(this.getResult());
	}

	/***
	 * 设置成员回叫方式
	 * 
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public boolean setCallbackTypeRes(byte type) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.XNSetEmployeeCallbackReq);
		params.put("employeeId", mEngine.getUser().getVasUserId());
		params.put("serviceId", mEngine.getUser().getVasUserId());
		// The same callback type is written to both fnCallBackZJ and fnCallBackTF, and employeeId
		// and serviceId both carry the user's VAS user id.
		params.put("fnCallBackZJ", type);
		params.put("fnCallBackTF", type);
		return setCallbackType(validAndWaitRespStr(params,
				ESCommandResp.XNSetEmployeeCallbackResp));
	}

	// 响应结果
	private boolean setCallbackType(String respBody) throws Exception {
		this.analytic(respBody);
		// Requires both mResult and a result of exactly "1"; if either check fails the method
		// returns false.
		return this.mResult && "1".equals(result);
	}

	/***
	 * 获取单位回叫方式
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean saveCompanyCallbackRes(long companyVasId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.XNQueryCompanyCallbackReq);
		params.put("companyId", companyVasId);
		params.put("serviceId", companyVasId);

		final String respBody = validAndWaitRespStr(params,
				ESCommandResp.XNQueryCompanyCallbackResp);

		// analytic still runs on the body, but the returned value does not come from result or
		// mResult. It comes from the <isCallback> field of the raw body, which
		// StringUtil.string2Boolean compares against "1".
		this.analytic(respBody);

		return StringUtil.string2Boolean(respBody, "1", "<isCallback>",
				"</isCallback>");
	}

	/***
	 * 获取视频会议信息
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<VideoConferenceInfo> getVideoConferenceListQuery(
			String userId, long companyId) throws Exception {
		// Pages in windows of 20 (1-20, then 21-40, and so on), adding items until the received
		// total reaches the count the server reports. A null page means failure: the method
		// returns null and drops any pages it already has. An empty page stops the loop.
		// queryMeetingResp sets currentReceivedNum equal to the reported count, so a reply with
		// count 5 makes totalReceivedNum 5. That equals totalCount, and the loop ends after the
		// first request.
		List<VideoConferenceInfo> videoConfercenceList = new ArrayList<VideoConferenceInfo>();
		// totalCount and currentReceivedNum are inherited fields that queryMeetingResp overwrites
		// on each page, so they are reset before paging starts.
		totalCount = 0;
		currentReceivedNum = 0;
		int totalReceivedNum = 0;
		int queryStart = 1;
		int singleCount = 20;
		int queryEnd = singleCount + queryStart - 1;
		boolean continueFlag = true;

		// The queryStart == 1 test forces the first request even though totalCount is still 0 at
		// that point.
		while ((queryStart == 1 || totalReceivedNum < totalCount)
				&& continueFlag) {
			final String response = queryMeetingReq(userId, companyId,
					queryStart, queryEnd);
			final Vector<VideoConferenceInfo> items = queryMeetingResp(response);
			if (null != items) {
				if (items.size() == 0) {
					continueFlag = false;
				}
				videoConfercenceList.addAll(items);
				totalReceivedNum += currentReceivedNum;
				queryStart = queryEnd + 1;
				queryEnd = queryStart + singleCount - 1;
			} else {
				videoConfercenceList = null;
				break;
			}
		}
		return videoConfercenceList;
	}

	// 构造请求
	private String queryMeetingReq(String userBossId, long companyId,
			int queryStart, int queryEnd) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.OAQueryMeetingReq);
		params.put("companyId", companyId);
		params.put("userBossId", userBossId);

		return getEServerNetwork().callService(params);
	}

	// 响应结果
	private Vector<VideoConferenceInfo> queryMeetingResp(String response)
			throws Exception {
		analytic(response);
		if (!mResult) {
			return null;
		}

		String strNum = StringUtil.replace(response, "<count>",
				"</count>");
		// The count falls back to 0 through the default argument. A count of 0 yields the empty
		// vector below, which stops the caller's loop.
		totalCount = StringUtil.stringToInteger(strNum, 0);
		currentReceivedNum = totalCount;

		if (totalCount > 0 && currentReceivedNum > 0) {
			int start = response.indexOf("<item>");
			int end = response.indexOf("</item>");
			Vector<VideoConferenceInfo> vector = new Vector<VideoConferenceInfo>();
			// Walks the <item> blocks in order. Each slice runs from an <item> tag up to, but not
			// including, the next </item>, and the next search starts just past the current
			// </item>. The loop stops as soon as either tag is no longer found.
			while (start >= 0 && end > 0) {
				VideoConferenceInfo temp = new VideoConferenceInfo();
				String oneBiz = response.substring(start, end);
				// 会议主题
				temp.setTopic(StringUtil.replace(oneBiz,
						"<meeting_topic>", "</meeting_topic>"));

				// 主持人名字
				temp.setDisplayName(StringUtil.replace(oneBiz,
						"<host_displayname>", "</host_displayname>"));

				// 会议时间
				temp.setPlanTime(StringUtil.replace(oneBiz,
						"<meeting_plan_time>", "</meeting_plan_time>"));

				// 会议状态
				temp.setStatus(StringUtil.string2Byte(oneBiz,
						"<meeting_status>", "</meeting_status>"));

				// 会议ID
				temp.setId(StringUtil.string2Long(oneBiz, "<meeting_id>",
						"</meeting_id>"));
				// 会议密码
				temp.setPassword(StringUtil.replace(oneBiz,
						"<meeting_pwd>", "</meeting_pwd>"));

				// 站点号码
				temp.setSiteId(StringUtil.replace(oneBiz, "<site_id>",
						"</site_id>"));

				// 站点密码
				temp.setSiteKey(StringUtil.replace(oneBiz, "<site_key>",
						"</site_key>"));

				vector.addElement(temp);

				start = response.indexOf("<item>", end + 1);
				end = response.indexOf("</item>", end + 1);
			}
			return vector;
		}
		// This empty vector is returned when the count is 0 or less; it is distinct from null,
		// which signals failure.
		return new Vector<VideoConferenceInfo>();
	}
}
