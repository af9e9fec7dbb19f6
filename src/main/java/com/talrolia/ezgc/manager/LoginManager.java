/*
 * Sends the login and account requests over three paths and turns each reply into results. Login,
 * user lookup and token saving go to the IM network as JSON, read directly into result and mCause.
 * The login-record, points and trial requests go to ezServer and are read by the inherited
 * analytic. Company lookup and invitation go over the HTTP data bus through GsonMethods, with an
 * SrtDataHead naming the command. Points results and login settings go into static fields of User
 * and Constants, so each successful call replaces what earlier calls left there.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;

import com.talrolia.bus.common.SrtDataHead;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.model.IntegralQueryInfo;
import com.talrolia.ezgc.model.IntegralQueryItemInfo;
import com.talrolia.ezgc.model.LoginInfo;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.net.EServerNetStatic.ESCommandReq;
import com.talrolia.ezgc.net.GsonMethods;
import com.talrolia.ezgc.net.NetStatic;
import com.talrolia.ezgc.utils.JSONUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录及账号相关命令：登录、查询用户、保存推送token、登录流水、积分、试用申请、按手机号查公司、邀请注册
 */
public class LoginManager extends BaseManager {

	/** 登录失败码，-1 表示无应答或未知 */
	private byte mLoginCode = -1;

	public LoginManager(Context context) {
		super(context);
	}

	public byte getLoginCode() {
		return mLoginCode;
	}

	/**
	 * 登录。应答 {"result":"1","FeeType":"","permCodes":"","user":{…}}；失败时 result 不为1，code 为失败码。
	 * 
	 * @param account 公司编号
	 * @param em 扩展号
	 * @param pwd 密码
	 * @return 登录用户，失败返回null
	 */
	public User loginNew(String account, String em, String pwd) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", NetStatic.IMloginNew);
		params.put("companyno", account);
		params.put("employeeno", em);
		params.put("password", pwd);
		String resp = getNetwork().callService(params);
		// Reset before reading each reply so an earlier failure's code is not reported again; it
		// stays -1 on a null reply and on success.
		mLoginCode = -1;
		if (resp == null) {
			// result and mCause keep their earlier values on this path, unlike
			// BaseManager.analytic, which clears them.
			Constants.STATE = 2004;
			return null;
		}
		// The IM login reply is JSON, not the tagged text analytic reads, so result and mCause are
		// filled here so that getResult and getCause still work after login.
		JSONObject json = new JSONObject(resp);
		result = JSONUtil.getValue(json, "result", "");
		mCause = JSONUtil.getValue(json, "cause", "");
		if (!"1".equals(result)) {
			// The code is parsed with -1 as the fallback argument and then cast to a byte, so
			// values outside -128..127 wrap; for example, 300 becomes 44.
			mLoginCode = (byte) StringUtil.stringToInteger(JSONUtil.getValue(json, "code", ""), -1);
			return null;
		}
		// These globals are written only on success, so a failed login leaves the previous FeeType
		// and permission codes in place.
		Constants.FeeType = JSONUtil.getValue(json, "FeeType", "");
		Constants.PERM_CODES = JSONUtil.getValue(json, "permCodes", "");
		// getJSONObject throws a JSONException when "user" is absent, whereas getUserInfo checks
		// it first with optJSONObject and returns null.
		return parseUser(json.getJSONObject("user"));
	}

	/**
	 * 查询同事资料。应答 {"result":"1","user":{…}}
	 * 
	 * @param companyNo 公司编号
	 * @param ext 扩展号
	 */
	public User getUserInfo(String companyNo, String ext) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", NetStatic.IMgetUser);
		params.put("companyno", companyNo);
		params.put("employeeno", ext);
		String resp = getNetwork().callService(params);
		if (resp == null) {
			Constants.STATE = 2004;
			return null;
		}
		JSONObject json = new JSONObject(resp);
		// A missing user object is treated like a failed result: the caller gets null with no
		// state or code set.
		if (!"1".equals(JSONUtil.getValue(json, "result", "")) || json.optJSONObject("user") == null) {
			return null;
		}
		return parseUser(json.getJSONObject("user"));
	}

	/**
	 * Each field is read with an explicit fallback (0, 0L, "" or false) as the third argument to
	 * JSONUtil.getValue.
	 */
	private User parseUser(JSONObject u) {
		User user = new User();
		user.setUserId(JSONUtil.getValue(u, "userId", 0L));
		user.setCompanyId(JSONUtil.getValue(u, "companyId", 0L));
		user.setVasUserId(JSONUtil.getValue(u, "vasUserId", 0L));
		user.setVasCompanyId(JSONUtil.getValue(u, "vasCompanyId", 0L));
		user.setUserName(JSONUtil.getValue(u, "userName", ""));
		user.setTrueName(JSONUtil.getValue(u, "trueName", ""));
		user.setNickName(JSONUtil.getValue(u, "nickName", ""));
		user.setCompanyModile(JSONUtil.getValue(u, "companyModile", ""));
		// Built as userName.companyModile, the same name.company form XMPPManager.login uses; for
		// example, "801" and "12345" give "801.12345".
		user.setUserMarkId(user.getUserName() + "." + user.getCompanyModile());
		user.setDepartId(JSONUtil.getValue(u, "departId", ""));
		user.setDepartName(JSONUtil.getValue(u, "departName", ""));
		user.setMobile(JSONUtil.getValue(u, "mobile", ""));
		user.setOfficephone(JSONUtil.getValue(u, "officephone", ""));
		user.setOtherPhone(JSONUtil.getValue(u, "otherPhone", ""));
		user.setEmail(JSONUtil.getValue(u, "email", ""));
		user.setFax(JSONUtil.getValue(u, "fax", ""));
		user.setHomePhone(JSONUtil.getValue(u, "homePhone", ""));
		user.setHomeAdress(JSONUtil.getValue(u, "homeAdress", ""));
		user.setBrithday(JSONUtil.getValue(u, "brithday", ""));
		user.setTitle(JSONUtil.getValue(u, "title", ""));
		user.setPosition(JSONUtil.getValue(u, "position", ""));
		user.setPhoto(JSONUtil.getValue(u, "photo", ""));
		user.setPhotoBig(JSONUtil.getValue(u, "photoBig", ""));
		user.setRemark(JSONUtil.getValue(u, "remark", ""));
		user.setNote(JSONUtil.getValue(u, "note", ""));
		user.setSex(JSONUtil.getValue(u, "sex", 0));
		user.setUserBossId(JSONUtil.getValue(u, "userBossId", ""));
		user.setAuthMessage(JSONUtil.getValue(u, "authMessage", false));
		user.setAuthVoice(JSONUtil.getValue(u, "authVoice", false));
		return user;
	}

	/**
	 * 保存推送token。应答 {"result":"1"}
	 */
	public boolean saveToken(String token) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", NetStatic.IMsaveToken);
		// Takes the company and extension from Constants, not from parameters, so it only sends
		// meaningful values once those globals have been set.
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("employeeno", Constants.USER_NAME_VALUE);
		params.put("token", token);
		String resp = getNetwork().callService(params);
		if (resp == null) {
			Constants.STATE = 2004;
			return false;
		}
		return "1".equals(JSONUtil.getValue(new JSONObject(resp), "result", ""));
	}

	/**
	 * 插入登录流水记录
	 */
	public boolean loginRecord(long vasUserId, long vasCompanyId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.OALoginRecordReq);
		params.put("userId", vasUserId);
		params.put("companyId", vasCompanyId);
		// A null reply makes analytic set STATE to 2004 and leave mResult false, so this returns
		// false.
		analytic(getEServerNetwork().callService(params));
		return mResult;
	}

	/**
	 * 查询积分排名，结果放入 User.mList（个人资料各栏）和 User.list（主界面各行，"名称 [style]值[/style]"）。
	 * 应答体：<count>n</count><objs><title>…</title><item><key>…</key><value>…</value></item>…</objs>…
	 */
	public boolean getPointsRankFromEservice(String cNo, String eNo, long vasUserId, long vasCompanyId)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.OAIntegralQueryNewReq);
		params.put("companyNo", cNo);
		params.put("employeeNo", eNo);
		params.put("userId", vasUserId);
		params.put("companyId", vasCompanyId);
		analytic(getEServerNetwork().callService(params));
		// On failure, User.list and User.mList keep whatever an earlier successful call stored.
		if (!mResult) {
			return false;
		}
		List<String> rows = new ArrayList<String>();
		List<IntegralQueryInfo> groups = new ArrayList<IntegralQueryInfo>();
		// Each <objs> block becomes one group, and each <item> inside it becomes one key/value
		// entry. For example,
		// <objs><title>T</title><item><key>Rank</key><value>3</value></item></objs> gives a group
		// T with one entry and the row "Rank [style]3[/style]".
		for (String group : blocks(mRespBody, "objs")) {
			IntegralQueryInfo info = new IntegralQueryInfo();
			info.setTitle(StringUtil.replace(group, "<title>", "</title>"));
			List<IntegralQueryItemInfo> items = new ArrayList<IntegralQueryItemInfo>();
			for (String item : blocks(group, "item")) {
				IntegralQueryItemInfo itemInfo = new IntegralQueryItemInfo();
				itemInfo.setKey(StringUtil.replace(item, "<key>", "</key>"));
				itemInfo.setValue(StringUtil.replace(item, "<value>", "</value>"));
				items.add(itemInfo);
				rows.add(itemInfo.getKey() + " [style]" + itemInfo.getValue() + "[/style]");
			}
			info.setList(items);
			groups.add(info);
		}
		// Both static lists are replaced together, only after the whole body has been parsed.
		User.list = rows;
		User.mList = groups;
		return true;
	}

	/** 依次取出 <tag>…</tag> 之间的文本 */
	private List<String> blocks(String body, String tag) {
		List<String> list = new ArrayList<String>();
		String start = "<" + tag + ">";
		String end = "</" + tag + ">";
		int s = body.indexOf(start);
		while (s >= 0) {
			// The block ends at the first closing tag after its opening tag; an opening tag with
			// no closing tag ends the scan, so "<item>a</item><item>b" yields only "a".
			int e = body.indexOf(end, s);
			if (e < 0) {
				break;
			}
			list.add(body.substring(s + start.length(), e));
			// The next search starts at the closing tag just found, so blocks are read without
			// overlap.
			s = body.indexOf(start, e);
		}
		return list;
	}

	/**
	 * 手机版试用申请
	 */
	public boolean tryUseRecord(String name, String phone, String company, String email) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.OATryUseReq);
		params.put("name", name);
		params.put("phone", phone);
		params.put("company", company);
		params.put("email", email);
		analytic(getEServerNetwork().callService(params));
		return mResult;
	}

	/**
	 * 按手机号和密码查询所属公司（HTTP数据总线）。应答 {"respContent":[{phoneNumber,password,companyMobile,extNumber,companyId,companyName,isFree}]}
	 */
	@SuppressWarnings("unchecked")
	public List<LoginInfo> findCompanyByPhoneNO(String phoneNum, String password) throws Exception {
		GsonMethods methods = new GsonMethods();
		SrtDataHead head = new SrtDataHead();
		head.setCommand(GsonMethods.ezgJmsFindCompanyByPhoneNO);
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("phoneNO", phoneNum);
		content.put("password", password);
		String resp = methods.getGsonResponse(head, content);
		List<LoginInfo> list = new ArrayList<LoginInfo>();
		// A null reply or a respContent that is not a list gives an empty list, never null.
		Object companys = resp == null ? null : methods.parseResponse(resp, "respContent");
		if (companys instanceof List) {
			for (Map<String, Object> m : (List<Map<String, Object>>) companys) {
				LoginInfo info = new LoginInfo();
				info.phoneNumber = String.valueOf(m.get("phoneNumber"));
				info.password = String.valueOf(m.get("password"));
				info.companyMobile = String.valueOf(m.get("companyMobile"));
				info.extNumber = String.valueOf(m.get("extNumber"));
				// A missing text field becomes the string "null" through String.valueOf, while a
				// missing companyId or isFree makes the Number cast throw a NullPointerException.
				info.companyId = ((Number) m.get("companyId")).longValue();
				info.companyName = String.valueOf(m.get("companyName"));
				info.isFree = ((Number) m.get("isFree")).byteValue();
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * 邀请好友注册（HTTP数据总线）。应答 {"respContent":n}，n 为结果码（200 已邀请，501 号码均已注册或已邀请）
	 */
	public int registerHessianPhoneNo(String companyModile, String userName, List<String> phones) throws Exception {
		GsonMethods methods = new GsonMethods();
		SrtDataHead head = new SrtDataHead();
		head.setCommand(GsonMethods.bossHessianPhoneNORegister);
		head.setComNo(companyModile);
		head.setEmpNo(userName);
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("companyModile", companyModile);
		content.put("userName", userName);
		content.put("phones", phones);
		String resp = methods.getGsonResponse(head, content);
		Object res = resp == null ? null : methods.parseResponse(resp, "respContent");
		// Returns 0 when there is no reply or respContent is not a number, so 0 cannot be told
		// apart from a server result code of 0.
		return res instanceof Number ? ((Number) res).intValue() : 0;
	}
}
