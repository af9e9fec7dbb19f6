/*
 * Talks to the server for the company directory and the user's own profile. Each public method
 * builds a command map in a private request method, sends it through a Network object, and parses
 * the reply. Directory sync returns positional lists holding departments or a map of employees
 * keyed by user mark id. The profile, signature and call methods turn JSON flags into string codes
 * or booleans. Outcomes also land in shared static fields of Constants (mainly STATE, SYNS_TYPE,
 * OA_COMPANY_ID and COMPANY_NUMBER), in the inherited result and mCause fields, and in the
 * preference key "cause".
 */
package com.talrolia.ezgc.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.net.Network;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.JSONUtil;
import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取通信录结构信息 按公司获取
 */
public class EmployeesManager extends BaseManager {

	public EmployeesManager(Context context) {
		super(context);
	}

	/**
	 * 获取部门列表信息。
	 * 
	 * @param companyId
	 *            公司ID
	 * @param date
	 *            同步时间戳
	 * @return 部门信息 <br/>
	 *         返回 List 格式: ed, error, List&lt;DepartmentInfo&gt; 批量部门 <br/>
	 *         请求失败时返回null
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getDeps(long companyId,String date) throws Exception {

		String response = getDepsReq(companyId,date);

		return getDepsRes(response);
	}

	/**
	 * 获取部门请求
	 * 
	 * @param companyId
	 *            公司ID
	 * @return 服务器响应
	 * @throws Exception
	 */
	private String getDepsReq(long companyId,String date) throws Exception {
		// SYNS_TYPE is set to 102 before sending; getEmployeesReq and getSignsReq set the same
		// value.
		Constants.SYNS_TYPE = 102;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMsyncDept");
		// The company id goes out as text, while companyno comes from the shared
		// Constants.COMPANY_NUMBER, which forgotPwdRecordReq can overwrite.
		params.put("companyid", companyId + "");
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("round", 0);
		params.put("timestamp", date);

		Network network = new Network();

		return network.callService(params);
	}

	/**
	 * 获取部门结果
	 * 
	 * @param s
	 *            服务器响应
	 * @return ed, error, List&lt;DepartmentInfo&gt; 批量部门
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private List<Object> getDepsRes(String s) throws Exception {

		// A null reply and an empty "user" object both set STATE 2004 and return null; a reply
		// with no "user" key at all makes getJSONObject throw JSONException instead.
		if (s == null) {
			Constants.STATE = 2004;
			return null;
		}

		List<Object> list = new ArrayList<Object>();

		// 部门集合
		List<DepartmentInfo> deps = new ArrayList<DepartmentInfo>();

		JSONObject jsonObj = new JSONObject(s);

		JSONObject user = jsonObj.getJSONObject("user");
		if (CommonUtil.isEmpty(user)) {
			Constants.STATE = 2004;
			return null;
		}
		String ed = JSONUtil.getValue(user, "ed", "");

		// "departments" arrives as a string holding a JSON array, which is parsed separately
		// below.
		String departmentsText = JSONUtil.getValue(user, "departments", "");

		String error = JSONUtil.getValue(user, "error", "");
		list.add(ed);
		list.add(error);
		// Layout is fixed: index 0 ed, index 1 error, index 2 the department list.
		if (StringUtil.isEmpty(departmentsText)) {
			list.add(deps);
			return list;
		}

		JSONArray jsonArray = new JSONArray(departmentsText);
		for (int i = 0; i < jsonArray.length(); i++) {
			DepartmentInfo item = new DepartmentInfo();
			// The cast throws ClassCastException if an array element is not a JSON object.
			JSONObject node = (JSONObject) jsonArray.opt(i);
			item.setName(JSONUtil.getValue(node, "deptName", ""));
			// Missing fields fall back to -1 for parent, level, id and action type, and to
			// Integer.MAX_VALUE for the order.
			item.setParentId(JSONUtil.getValue(node, "parentId", -1));
			item.setOrder(JSONUtil.getValue(node, "deptOrder", Integer.MAX_VALUE));
			item.setLevel(JSONUtil.getValue(node, "deptLevel", -1));
			item.setId(JSONUtil.getValue(node, "departId", -1));

			item.setActionType(JSONUtil.getValue(node, "actionType", -1));

			// Departments are flagged as parents; employees get false in getEmployeesRes.
			item.setParent(true);
			deps.add(item);

			// A level-0 department's id becomes the shared Constants.OA_COMPANY_ID; if several
			// have level 0, the last one in the array wins.
			if (item.getLevel() == 0) {
				Constants.OA_COMPANY_ID = item.getId();
			}
		}
		// An empty "departments" array gives an empty list as the third entry.
		list.add(deps);

		return list;

	}

	/**
	 * 获取通信录接口。 根据公司ID获取通信录
	 * 
	 * @param companyId
	 *            公司ID
	 * @param date
	 *            同步时间戳
	 * 
	 * @return 人员信息 <br/>
	 *         返回 List 格式: <br/>
	 *         第一个Object: ed,错误信息error<br/>
	 *         第二个Object: Map 批量人员 <br/>
	 *         请求失败时返回null
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getEmployees(long companyId,String date) throws Exception {
		String response = getEmployeesReq(companyId,date);

		return getEmployeesRes(response);
	}

	/**
	 * 获取人员结构请求
	 * 
	 * @param companyId
	 *            公司ID
	 * @param date
	 *            同步时间戳
	 * @return 服务器响应
	 * @throws Exception
	 */
	private String getEmployeesReq(long companyId,String date) throws Exception {
		Constants.SYNS_TYPE = 102;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMsyncUsers");
		params.put("companyid", companyId + "");
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("round", 0);
		params.put("timestamp", date);
		Network network = new Network();

		return network.callService(params);
	}

	/**
	 * 获取人员结构结果
	 * 
	 * @param s
	 *            服务器响应
	 * @return 第一个Object:ed,错误信息error.<br/>
	 *         第二个Object: Map 批量人员.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private List<Object> getEmployeesRes(String s) throws Exception {
		if (s == null) {
			Constants.STATE = 2004;
			return null;
		}
		List<Object> result = new ArrayList<Object>();

		// 人员集合
		Map<String, EmployeesInfo> employees = new HashMap<String, EmployeesInfo>();

		JSONObject jsonObj = new JSONObject(s);

		JSONObject user = jsonObj.getJSONObject("user");
		if (CommonUtil.isEmpty(user)) {
			Constants.STATE = 2004;
			return null;
		}
		// A missing "result" defaults to "0", and "0" sets STATE 1000 and returns an empty list
		// with no ed, error or map, so callers must check the size before reading by index.
		String resultC = JSONUtil.getValue(user, "result", "0");
		if ("0".equals(resultC)) {
			Constants.STATE = 1000;
			return result;
		}
		// Unlike getDepsRes, ed and error are added only after the result check has passed.
		String ed = JSONUtil.getValue(user, "ed", "");
		String error = JSONUtil.getValue(user, "error", "");
		result.add(ed);
		result.add(error);
		
		String employeesText = JSONUtil.getValue(user, "employees", "");

		if (StringUtil.isEmpty(employeesText)) {
			result.add(employees);
			return result;
		}

		JSONArray jsonArray = new JSONArray(employeesText);
		for (int i = 0; i < jsonArray.length(); i++) {
			EmployeesInfo item = new EmployeesInfo();
			JSONObject node = (JSONObject) jsonArray.opt(i);
			// A missing userStatus defaults to 3, and status 3 drops the record entirely.
			int userStatus = JSONUtil.getValue(node, "userStatus", 3);
			if(userStatus==3)
			{
				continue;
			}
			
			item.setUserStatus(userStatus);
			int atype = JSONUtil.getValue(node, "actionType", -1);
			// Status 0 replaces whatever actionType arrived with 2; other statuses keep the sent
			// value or -1.
			if(userStatus==0)
			{
				atype=2;
			}
			item.setActionType(atype);
			item.setId(JSONUtil.getValue(node, "userId", 0L));
			item.setName(JSONUtil.getValue(node, "trueName", ""));
			// The ext number comes from "userName" and the main number from "mobile"; "photo"
			// fills the big photo url and "photoSmall" the regular one.
			item.setExtNumber(JSONUtil.getValue(node, "userName", ""));
			item.setPosition(JSONUtil.getValue(node, "position", ""));
			item.setEmail(JSONUtil.getValue(node, "email", ""));
			item.setMainNumber(JSONUtil.getValue(node, "mobile", ""));
			item.setSex(JSONUtil.getValue(node, "sex", ""));
			item.setParentId(JSONUtil.getValue(node, "departId", -1));
			item.setOrder(JSONUtil.getValue(node, "userOrder", Integer.MAX_VALUE));
			item.setPhotoBigUrl(JSONUtil.getValue(node, "photo", ""));
			item.setPhotoUrl(JSONUtil.getValue(node, "photoSmall", ""));// 小头像
			item.setVasId(JSONUtil.getValue(node, "vasUserId", -1));
			item.setQuanPing(JSONUtil.getValue(node, "spell", ""));
			item.setParent(false);
			PinyinUtil.getInstance(mContext).setNamePinyin(item);
			// The map is keyed by getUserMarkId, so a later record with the same key replaces an
			// earlier one.
			employees.put(item.getUserMarkId(), item);
		}

		result.add(employees);
		return result;
	}

	/**
	 * 用户扩展信息。 修改个人签名,自我介绍
	 * 
	 * @param companyno
	 *            公司三位数
	 * @param employeeno
	 *            扩展号码
	 * @param sign
	 *            签名
	 * @param remark
	 *            自我介绍
	 * 
	 * @return 服务器响应
	 * @throws Exception
	 */
	private String saveUserExtendReq(String companyno, String employeeno,
			String sign, String remark) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("command", "IMsaveUserExtend");
		params.put("companyno", companyno);
		params.put("employeeno", employeeno);
		params.put("sign", sign);
		params.put("biography", remark);

		return getNetwork().callService(params);
	}

	/**
	 * @return 1 签名OK，自我介绍OK；2 签名OK，自我介绍Fail；3, 自我介绍OK；其他为null
	 */
	public String saveUserExtend(String companyno, String employeeno,
			String sign, String remark) throws Exception {
		String string = saveUserExtendReq(companyno, employeeno, sign, remark);
		String flag = null;
		if (StringUtil.isEmpty(string)) {
			return flag;
		}

		JSONObject nj = new JSONObject(string.toString());
		String biographyOpt = JSONUtil.getValue(nj, "biographyOpt", "");
		String signOpt = JSONUtil.getValue(nj, "signOpt", "");
		// Both flags must be exactly "true" for "1". Otherwise the sign check runs first and the
		// biography check second. For example, signOpt "true" with biographyOpt "false" gives "2",
		// and signOpt "false" with biographyOpt "true" gives "3". Any other text counts as
		// failure.
		if (StringUtil.isNotEmpty(biographyOpt)
				&& StringUtil.isNotEmpty(signOpt) && "true".equals(biographyOpt)
				&& "true".equals(signOpt)) {
			flag = "1";
			return flag;
		}
		if (StringUtil.isNotEmpty(signOpt) && "true".equals(signOpt)) {
			flag = "2";
		}
		if (StringUtil.isNotEmpty(biographyOpt) && "true".equals(biographyOpt)) {
			flag = "3";
		}

		return flag;
	}

	/**
	 * OA用户签名。 OA用户修改签名
	 * 
	 * @param companyno
	 *            公司编号
	 * 
	 * @param employeeId
	 *            用户id
	 * 
	 * @param sign
	 *            签名
	 * 
	 * @return 服务器响应
	 * @throws Exception
	 */
	private String saveUserSignReq(String companyno, long employeeId,
			String sign) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("command", "IMsavePersonalSign");
		// The employee id is sent as a string under "employeeid".
		params.put("employeeid", String.valueOf(employeeId));
		params.put("sign", sign);
		return getNetwork().callService(params);
	}

	/**
	 * @return 1 签名成功，否则为null
	 */
	public String saveUserSign(String companyno, long userId, String sign)
			throws Exception {
		String string = saveUserSignReq(companyno, userId, sign);
		String flag = null;
		if (StringUtil.isEmpty(string)) {
			return flag;
		}

		JSONObject nj = new JSONObject(string.toString());
		// Success here is read from the key "SUCCESS", and it must be the exact text "true".
		String signOpt = JSONUtil.getValue(nj, "SUCCESS", "");
		if (StringUtil.isNotEmpty(signOpt) && "true".equals(signOpt)) {
			flag = "1";
			return flag;
		}
		return flag;
	}

	/**
	 * 用户扩展信息。 修改自我介绍
	 * 
	 * @param companyno
	 *            公司三位数
	 * @param employeeno
	 *            扩展号码
	 * 
	 * @param remark
	 *            自我介绍
	 * 
	 * @return 服务器响应
	 * @throws Exception
	 */
	private String saveBiographyReq(String companyno, String employeeno,
			String remark) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("command", "IMsaveBiography");
		params.put("companyno", companyno);
		params.put("employeeno", employeeno);
		params.put("biography", remark);

		return getNetwork().callService(params);
	}

	/**
	 * @return 1 成功；否则为null
	 */
	public String saveBiography(String companyno, String employeeno,
			String remark) throws Exception {
		String string = saveBiographyReq(companyno, employeeno, remark);
		String flag = null;
		if (StringUtil.isEmpty(string)) {
			return flag;
		}

		JSONObject nj = new JSONObject(string.toString());
		String biographyOpt = JSONUtil.getValue(nj, "biographyOpt", "");
		// Only the exact text "true" under "biographyOpt" gives "1"; an empty or other value
		// leaves null.
		if (StringUtil.isNotEmpty(biographyOpt)
				&& "true".equals(biographyOpt)) {
			flag = "1";
			return flag;
		}

		return flag;
	}

	/**
	 * OA公司签名。
	 * 
	 * @param companyId
	 *            公司ID
	 * @return 服务器响应
	 * @throws Exception
	 */
	private String getSignsReq(long companyId) throws Exception {
		Constants.SYNS_TYPE = 102;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMgetPersonalSignByCom");
		params.put("companyid", companyId + "");
		return getNetwork().callService(params);
	}

	/**
	 * 取得个性签名
	 * 
	 * @param companyId
	 *            公司ID
	 * @param muserIdKeyEmployeesMap
	 *            map key:userId value:EmployeesInfo
	 * @param mEmployees
	 *            批量员工, key:userMarkId
	 * @return 请求失败时返回false
	 * @throws Exception
	 */
	public boolean getSigns(long companyId,
			Map<String, EmployeesInfo> muserIdKeyEmployeesMap,
			Map<String, EmployeesInfo> mEmployees) throws Exception {
		String s = getSignsReq(companyId);
		// No reply sets STATE 2004 and returns false.
		if (s == null) {
			Constants.STATE= 2004;
			return false;
		}

		JSONObject jsonObj = new JSONObject(s);
		JSONArray jsonArray;
		try {
			// A reply whose "user" is missing or not an array is treated as success with nothing
			// to apply, returning true.
			jsonArray = jsonObj.getJSONArray("user");
		} catch (JSONException e) {
			return true;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject node = (JSONObject) jsonArray.opt(i);
			// The userId is read as a string and looked up in the first map. The sign is then
			// written to the entry found under that employee's userMarkId in mEmployees. Both maps
			// must therefore hold the same employees, or get returns null and the call throws
			// NullPointerException.
			EmployeesInfo item = muserIdKeyEmployeesMap.get(JSONUtil.getValue(
					node, "userId", ""));
			if (item != null) {
				mEmployees.get(item.getUserMarkId()).setSign(
						JSONUtil.getValue(node, "userSign", ""));
			}
		}
		return true;
	}

	/**
	 * 通过扩展号和公司编号请求呼叫指定员工
	 * 
	 * @param callExtNum
	 * @return
	 * @throws Exception
	 */
	private String callEmployeeReq(String callExtNum) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMcallEmployee");
		params.put("companyno", Constants.COMPANY_NUMBER);
		// The requesting number is the shared Constants.USER_NAME_VALUE; respno is the extension
		// to ring.
		params.put("reqno", Constants.USER_NAME_VALUE);
		params.put("respno", callExtNum);

		return getNetwork().callService(params);
	}

	public boolean callEmployee(String callExtNum) throws Exception {
		String string = callEmployeeReq(callExtNum);
		boolean flag = false;
		if (string == null) {
			Constants.STATE = 2004;
			return flag;
		}

		JSONObject nj = new JSONObject(string.toString());
		// result and mCause are inherited fields, so the caller can read the server's result and
		// cause text afterwards even when false is returned; only the exact text "1" counts as
		// success.
		result = JSONUtil.getValue(nj, "result", "");
		mCause = JSONUtil.getValue(nj, "cause", "");
		if (StringUtil.isNotEmpty(result) && "1".equals(result)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取散客密码
	 * 
	 * @param mCompany
	 *            公司
	 * @param mEmployee
	 *            扩展号码
	 * @return
	 * @throws Exception
	 */
	public boolean forgotPwdRecord(String mCompany, String mEmployee)
			throws Exception {
		// 1、调用Web服务
		String result = forgotPwdRecordReq(mCompany, mEmployee);
		// 2、分析返回结果
		return forgotPwdRecordRes(result);
	}

	private String forgotPwdRecordReq(String mCompany, String mEmployee)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// This and getChangePasswordReq go through getEServerNetwork with a command id under
		// Constants.cmdId, unlike the "command" requests above.
		params.put(
				Constants.cmdId,
				EServerNetStatic.ESCommandReq.XNQueryEmployeePwdReq);
		// The given company number replaces the shared Constants.COMPANY_NUMBER, which the later
		// sync and call requests read.
		Constants.COMPANY_NUMBER = mCompany;
		params.put("queryCondition", mEmployee);
		params.put("queryType", 2);
		return getEServerNetwork().callService(params);
	}

	private boolean forgotPwdRecordRes(String response) throws Exception {
		boolean mBack = true;
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		// The reply is not parsed as JSON: StringUtil.replace is given the result start and end
		// tags, and only an output of exactly "1" means success. Otherwise the text taken with the
		// cause tags is stored in preferences under "cause".
		String result = StringUtil.replace(response, "<result>", "</result>");
		if ("1".equals(result)) {
			mBack = true;
		} else {
			mBack = false;
			String mCause = StringUtil.replace(response, "<cause>", "</cause>");
			preferences.putString("cause", mCause);
		}
		return mBack;
	}

	/**
	 * OA登录修改密码
	 * 
	 * @param companyId
	 *            公司ID
	 * @param userId
	 *            用户ID
	 * @param oldPassword
	 *            旧密码
	 * @param firstPwd
	 *            新密码
	 * @param secondPwd
	 *            确认新密码
	 * @return
	 * @throws Exception
	 */
	public boolean getChangePassword(long companyId, long userId,
			String oldPassword, String firstPwd, String secondPwd)
			throws Exception {
		String result = getChangePasswordReq(companyId, userId, oldPassword,
				firstPwd, secondPwd);
		return getChangePasswordRes(result);
	}

	private String getChangePasswordReq(long companyId, long userId,
			String oldPassword, String firstPwd, String secondPwd)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(
				Constants.cmdId,
				EServerNetStatic.ESCommandReq.OAModifyUserPwdReq);
		// companyId and userId are put as long values rather than strings, unlike the sync
		// requests.
		params.put("companyId", companyId);
		params.put("userId", userId);
		params.put("oldPassword", oldPassword);
		params.put("firstPassword", firstPwd);
		params.put("secondPassword", secondPwd);

		return getEServerNetwork().callService(params);
	}

	private boolean getChangePasswordRes(String response) throws Exception {
		boolean mBack = true;
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		// This parses the reply the same way as forgotPwdRecordRes, so a failure here overwrites
		// the same "cause" preference.
		String result = StringUtil.replace(response, "<result>", "</result>");
		if ("1".equals(result)) {
			mBack = true;
		} else {
			mBack = false;
			String mCause = StringUtil.replace(response, "<cause>", "</cause>");
			preferences.putString("cause", mCause);
		}
		return mBack;
	}
}
