/*
 * Talks to two backend services on behalf of the contacts and CRM screens: it places calls, syncs
 * the client address book, lists companies and contact groups, saves and views contacts, customers
 * and scanned business cards, and pages through call records. Each public operation pairs a
 * private or public builder, which fills a parameter map and sends it through getNetwork(), new
 * Network() or getEServerNetwork(), with a parser that turns the reply into model objects or a
 * boolean. Parsers share state inherited from BaseManager (result, mCause, mResult, mRespBody,
 * totalCount) and the count field here, so each call overwrites what the previous one left.
 * Failure text for several save operations goes to the "config" preferences under the key "cause"
 * rather than into the return value.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;
import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.AddressInfo;
import com.talrolia.ezgc.model.CallRecords;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.Company;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;
import com.talrolia.ezgc.model.LinkmanType;
import com.talrolia.ezgc.model.VCardBean;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.net.Network;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.GB2Alpha;
import com.talrolia.ezgc.utils.JSONUtil;
import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientManager extends BaseManager {
	
	/**
	 * Total reported by the most recent getCompanyListResp or getLinkmanTypeResq call; both
	 * methods write it, and getCount returns whichever ran last.
	 */
	int count;

	public ClientManager(Context context) {
		super(context);
	}

	/**
	 * Returns true only when the reply's "result" is exactly "1". A null reply sets the global
	 * Constants.STATE to 2004 and returns false; the reply's "cause" is kept in the inherited
	 * mCause for the caller to read.
	 */
	public boolean callClient(String callClientId) throws Exception {
		boolean resp = false;	
		String response = callClientReq(callClientId);
		if (response == null) {
			Constants.STATE = 2004;
		} else {
			JSONObject jsonObj = new JSONObject(response.toString());
			result = JSONUtil.getValue(jsonObj, "result", "");
			mCause = JSONUtil.getValue(jsonObj, "cause", "");
	
			if (StringUtil.isNotEmpty(result)) {
				if ("1".equals(result)) {
					resp = true;
				}
			}
		}
		return resp;
	}

	/**
	 * Reuses reqno for the current user name and sends the request through the plain network
	 * channel, not the EServer one.
	 */
	private String callClientReq(String callClientId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMcallClient");
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("reqno", Constants.USER_NAME_VALUE);
		params.put("clientid", callClientId);

		return getNetwork().callService(params);
	}

	/**
	 * Same result handling as callClient: true only for result "1", and a null reply sets
	 * Constants.STATE to 2004.
	 */
	public boolean callOut(String tel) throws Exception {
		boolean resp = false;
		String response = callOutReq(tel);
		if (response == null) {
			Constants.STATE = 2004;
		} else {
			JSONObject jsonObj = new JSONObject(response.toString());
			result = JSONUtil.getValue(jsonObj, "result", "");
			mCause = JSONUtil.getValue(jsonObj, "cause", "");
	
			if (StringUtil.isNotEmpty(result)) {
				if ("1".equals(result)) {
					resp = true;
				}
			}
		}
		return resp;
	}
	
	private String callOutReq(String tel) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMcallOut");
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("reqno", Constants.USER_NAME_VALUE);
		params.put("tel", tel);

		return getNetwork().callService(params);
	}

	/**
	 * The returned list is positional: element 0 is the server's sync time string and element 1 is
	 * the List<ClientInfo>; see getClientsRes for when the list is shorter.
	 */
	public List<Object> getClients(String vasUserId, String sd, String ed)
			throws Exception {
		String response = getClientsReq(vasUserId, sd, ed);
		return getClientsRes(response);
	}

	private String getClientsReq(String vasUserId, String sd, String ed)
			throws Exception {
		// Sets the global Constants.SYNS_TYPE to 102 as a side effect of every sync request,
		// before anything is sent.
		Constants.SYNS_TYPE = 102;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMclientAddress");
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("ei", vasUserId);
		params.put("n", "0");
		// sd is sent as lastTime so the server can return only what changed since then, and time
		// carries the device's current date-time.
		params.put("lastTime", sd);
		params.put("time", DateUtil.getDateTime());
		// Uses a fresh Network instance instead of the inherited getNetwork().
		return new Network().callService(params);
	}

	/**
	 * Result shapes: a null reply gives an empty list and sets STATE to 2004; a result of "-1"
	 * gives an empty list; otherwise the list is [syncTime, clients], where clients may be empty.
	 */
	private List<Object> getClientsRes(String response) throws Exception {
		List<Object> list = new ArrayList<Object>();
		if (response == null) {
			Constants.STATE = 2004;
		} else {
			analytic(response);
			if (result == null
					|| !result.equals("-1")) {
				List<ClientInfo> clients = new ArrayList<ClientInfo>();
				JSONObject jsonObj = new JSONObject(response);
				GB2Alpha.getInstance();

				// The server's end time "ed" goes first in the returned list so the caller can
				// pass it back as lastTime on the next sync.
				String sd = JSONUtil.getValue(jsonObj, "ed", "");
				Log.d("同步时间：", sd);
				list.add(sd);
				
				 String client = "";
				try {
					client = JSONUtil.getValue(jsonObj, "client", "");
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				Log.d("Clients", client);

				// The else branch below belongs to this check, not to the result check, so an
				// empty, blank or literal "null" client string still yields [syncTime, emptyList].
				if (client != null && !client.equals("")
						&& !client.equals("null")) {
					// Records are separated by "||" and fields within a record by "|"; each field
					// is "key:value" at a fixed position from 0 to 24. A record with fewer than 25
					// fields throws ArrayIndexOutOfBoundsException and aborts the whole sync.
					String[] strClients = client.split("\\|\\|");

				for(int i = 0 ; i < strClients.length ; i++){
					
					ClientInfo info = new ClientInfo();
					String[] field = strClients[i].split("\\|");
					// Takes the text after the first colon; a field with no colon here throws.
					// Operation codes map as A to 1, D to 2 and M to 3; any other code stays 0.
					String oper = field[0].split(":")[1];
					int type = 0; // 0 初始数据||1 添加||2 删除||3 修改
					if ("A".equals(oper)) {
						type = 1;
					} else if ("D".equals(oper)) {
						type = 2;
					} else if ("M".equals(oper)) {
						type = 3;
					}
					info.setActionType(type);

					String[] temp;
					// Numeric fields are read with the same rule as getClientField, but the setter
					// is skipped when there is no value, so the ClientInfo default is kept.
					temp = field[1].split(":");
					if (temp.length > 1) {
						info.setId(StringUtil.stringToLong(temp[1]));
					}
					temp = field[2].split(":");
					if (temp.length > 1) {
						info.setVasId(StringUtil.stringToLong(temp[1]));
					}

					info.setName(getClientField(field[3]));
					
					info.setNickName(getClientField(field[4]));
					
					info.setStation(getClientField(field[5]));
					
					temp = field[6].split(":");
					if(temp.length > 1)
						info.setSex(StringUtil.stringToByte(temp[1]));
					
					info.setMainNumber(getClientField(field[7]));
					
					info.setSecondNumber(getClientField(field[8]));
					
					info.setThirdNumber(getClientField(field[9]));
					
					info.setFax(getClientField(field[10]));
					
					info.setEmail(getClientField(field[11]));
					
					info.setSpecialDate(getClientField(field[12]));
					
					info.setInterest(getClientField(field[13]));
					
					// Field 14 feeds two properties: pinyin keeps the raw value, and spell holds
					// it upper-cased and trimmed, e.g. " wang " becomes "WANG".
					info.setPinyin(getClientField(field[14]));
					
					info.setSpell(getClientField(field[14]).toUpperCase().trim());					
					
					info.setClientCode(getClientField(field[15]));

					temp = field[16].split(":");
					if(temp.length > 1)
						info.setGroupId(StringUtil.stringToLong(temp[1]));
					
					info.setGroupName(getClientField(field[17]));
					
					temp = field[18].split(":");
					if(temp.length > 1)
						info.setCheckState(StringUtil.stringToByte(temp[1]));
					
					temp = field[19].split(":");
					if(temp.length > 1)
						info.setCompanyNum(StringUtil.stringToLong(temp[1]));
					
					temp = field[20].split(":");
					if(temp.length > 1)
						info.setUserNo(StringUtil.stringToLong(temp[1]));
					
					// Unlike the other numeric fields, this one goes through getClientField first,
					// so a missing value reaches stringToLong as "" rather than skipping the
					// setter.
					info.setCustomerId(StringUtil.stringToLong(getClientField(field[21])));
					
					info.setCusName(getClientField(field[22]));

					temp = field[23].split(":");
					String city = "";
					if(temp.length > 1)
						city = temp[1];
					
					// City values that are empty, or equal "null" or "gpcx" ignoring case, are
					// stored as "".
					if(StringUtil.isEmpty(city) || city.toLowerCase().equals("null") || city.toLowerCase().equals("gpcx"))
						city = "";
					
					info.setCity(city);
					info.setQuanPing(getClientField(field[24]).toLowerCase().trim());
					
					PinyinUtil pinyinUtil = PinyinUtil.getInstance(mContext);
					// The first-letter index comes from the customer name (cusName), not the
					// contact name, via PinyinUtil's first result.
					String[] listPinyin = pinyinUtil.getPinyins(info.getCusName());
					info.setFirstInfo(listPinyin[0]);
					clients.add(info);

				}				
				list.add(clients);
			} else {
				list.add(clients);
			}
			}
		}
		return list;
	}

	/**
	 * Returns the text between the first and second colon, or "" when the field is empty or has no
	 * value. For example, "N:Wang" gives "Wang", "N:" splits to ["N"] and gives "", and "T:12:30"
	 * gives only "12".
	 */
	private String getClientField(String str) {
		if (StringUtil.isEmpty(str))
			return "";
		String[] temp = str.split(":");
		if (temp == null || temp.length < 2)
			return "";
		return temp[1];
	}
	
	/**
	 * start and end are forwarded as the paging range; see getCompanyListResp for the result
	 * shapes.
	 */
	public List<Company> getCompanyList(int start,int end, String queryName) throws Exception {
		String response = getCompanyListReq(start, end, queryName);
		return getCompanyListResp(response);
	}
	
	public String getCompanyListReq(int start, int end, String queryName)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMOAEnterpriseQuery");
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("employeeno", Constants.USER_NAME_VALUE);
		// personal is always "1" and name carries the search text; start and end are sent as
		// strings.
		params.put("personal", "1");
		params.put("name", queryName);
		params.put("start", String.valueOf(start));
		params.put("end", String.valueOf(end));
		return getNetwork().callService(params);
	}
	
	/**
	 * Returns null for a null reply (and sets STATE to 2004). It returns an empty list unless
	 * result is 1 and count is positive, and it also updates count, which getCount exposes.
	 */
	public List<Company> getCompanyListResp(String response) throws Exception {
		List<Company> list = null;
		Company company = null;

		if (response == null) {
			Constants.STATE = 2004;
		} else {
			JSONObject jsonObj = new JSONObject(response);
			int result = JSONUtil.getValue(jsonObj, "result", 0);
			count = JSONUtil.getValue(jsonObj, "count", 0);
			list = new ArrayList<Company>();

			if (result == 1 && count > 0) {
				// Here "groups" is read as a string and parsed as a JSON array of enterprise
				// objects; getLinkmanTypeResq instead treats "groups" as an object wrapping a
				// "group" array.
				JSONArray jsonAay = new JSONArray(JSONUtil.getValue(jsonObj,
						"groups", ""));
				for (int i = 0; i < jsonAay.length(); i++) {
					String res = jsonAay.get(i).toString();
					JSONObject companyJson = new JSONObject(res);
					company = new Company();
					company.setCompanyId(JSONUtil.getValue(companyJson,
							"enterpriseid", ""));
					company.setCompanyName(JSONUtil.getValue(companyJson,
							"enterprisename", ""));
					company.setEmployeeId(JSONUtil.getValue(companyJson,
							"employeeid", ""));
					company.setAdddate(JSONUtil.getValue(companyJson, "adddate",
							""));
					company.setAddress(JSONUtil.getValue(companyJson, "address",
							""));
					list.add(company);
				}
			}
		}
		return list;
	}
	
	/**
	 * Reflects only the last company or group query; call it after one of those.
	 */
	public int getCount(){
		return this.count;
	}

	

	/**
	 * 获取分组信息
	 * @return
	 * @throws Exception
	 */
	public List<LinkmanType> getLinkmanType() throws Exception {
		String response = getLinkmanTypeReq();
		return getLinkmanTypeResq(response);
	}

	public String getLinkmanTypeReq() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "IMclientTypeList");
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("employeeno", Constants.USER_NAME_VALUE);

		return getNetwork().callService(params);
	}

	/**
	 * Uses the same null and empty rules as getCompanyListResp: null for a null reply, and an
	 * empty list unless result is 1 and count is positive. It also overwrites count.
	 */
	public List<LinkmanType> getLinkmanTypeResq(String response)
			throws Exception {
		List<LinkmanType> list = null;
		LinkmanType mLinkmanType = null;

		if (response == null) {
			Constants.STATE = 2004;
		} else {
			JSONObject jsonObj = new JSONObject(response);
			int result = JSONUtil.getValue(jsonObj, "result", 0);
			count = JSONUtil.getValue(jsonObj, "count", 0);
			list = new ArrayList<LinkmanType>();

			if (result == 1 && count > 0) {
				// The groups payload is nested: an object under "groups" whose "group" member
				// holds the array of {groupname, groupid} entries.
				JSONObject mJsonObj = new JSONObject(JSONUtil.getValue(jsonObj,
						"groups", ""));
				JSONArray mJSONAry = new JSONArray(JSONUtil.getValue(mJsonObj,
						"group", ""));
				for (int j = 0; j < mJSONAry.length(); j++) {
					String mRes = mJSONAry.get(j).toString();
					JSONObject groupJson = new JSONObject(mRes);
					mLinkmanType = new LinkmanType();
					mLinkmanType.setGroupName(JSONUtil.getValue(groupJson,
							"groupname", ""));
					mLinkmanType.setGroupId(JSONUtil.getValue(groupJson, "groupid",
							""));

					list.add(mLinkmanType);
				}

			}
		}
		return list;
	}
	
	/**
	 * 保存联系人信息
	 * @param mData
	 * @return
	 * @throws Exception
	 */
	public boolean saveLinkman(Map<String, String> mData) throws Exception {
		boolean mFlag = false;

		String res = saveLinkmanReq(mData);
		mFlag = saveLinkmanresq(res);

		return mFlag;
	}

	/**
	 * Missing clientId, cusId and partitionId become "" instead of null. partitionId is sent under
	 * the name groupId, and the second and third numbers, special date, memos and interest are
	 * always blank, with clientIsopen fixed at "0".
	 */
	private String saveLinkmanReq(Map<String, String> mData) throws Exception {
		TalkEngine mEngine = TalkEngine.getInstance(mContext);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId,
				EServerNetStatic.ESCommandReq.OACRMClientSaveReq);
		params.put("companyno", Constants.COMPANY_NUMBER);
		params.put("employeeno", Constants.USER_NAME_VALUE);
		if (mData.get("clientId") == null) {
			params.put("clientId", "");
		} else {
			params.put("clientId", mData.get("clientId"));
		}
		params.put("clientName", mData.get("clientName"));
		params.put("clientNickName", mData.get("clientNickName"));
		params.put("clientStation", mData.get("clientStation"));
		params.put("clientFirstCall", mData.get("clientFirstCall"));
		params.put("clientSecondCall", "");
		params.put("clientThirdCall", "");
		params.put("clientFax", mData.get("clientFax"));
		params.put("clientEmail", mData.get("clientEmail"));
		params.put("clientSpecialdate", "");
		params.put("clientSpecmemo", "");
		params.put("clientInterest", "");
		params.put("clientIsopen", "0");

		if (mData.get("cusId") == null) {
			params.put("cusId", "");
		} else {
			params.put("cusId", mData.get("cusId"));
		}
		params.put("cusName", mData.get("cusName"));
		params.put("clientMemo", "");
		if (mData.get("partitionId") == null) {
			params.put("groupId", "");
		} else {
			params.put("groupId", mData.get("partitionId"));
		}
		params.put("clientCode", mData.get("clientCode"));
		// Requires TalkEngine to have a logged-in user; userName is GroupId followed by ext as
		// plain string concatenation.
		params.put("userId", mEngine.getUser().getVasUserId());
		params.put("userName", String.valueOf(Constants.GroupId) + Constants.ext);
		params.put("clientDeptName", mData.get("clientDeptName"));
		return getEServerNetwork().callService(params);
	}

	/**
	 * Returns the inherited mResult as filled from the reply by analytic. On failure, the cause
	 * text from mRespBody is swapped for a localized resource when it matches one of the known
	 * server messages; otherwise it is stored as sent. On success the stored "cause" is not
	 * touched.
	 */
	private boolean saveLinkmanresq(String res) throws Exception {
		boolean mFlag = false;
		analytic(res);
		PreferencesUtil mSpf = PreferencesUtil.getInstance(mContext);
		mSpf.openXML(Constants.markId, "config");

		if (mResult) {
			mFlag = true;
		} else {
			String cause = StringUtil.replace(mRespBody, "<cause>", "</cause>");
			if ("同一客户下的联系人姓名和第一号码不能同时重复!".equals(cause)) {
				cause = mContext.getResources().getString(
						R.string.add_linkman_fail_content_one);
			} else if ("同一客户下联系人的姓名和第一号码重复!".equals(cause)) {
				cause = mContext.getResources().getString(
						R.string.add_linkman_fail_content_two);
			} else if ("个人联系人在个人范围内，第一号码重复!".equals(cause)) {
				cause = mContext.getResources().getString(
						R.string.add_linkman_fail_content_three);
			} else if ("验证同一客户下联系人的姓名和第一号码时出错!".equals(cause)) {
				cause = mContext.getResources().getString(
						R.string.add_linkman_fail_content_four);
			} else if ("第一号码与用户号码相同".equals(cause)) {
				cause = mContext.getResources().getString(
						R.string.add_linkman_fail_content_five);
			} else if ("第二号码与用户号码相同".equals(cause)) {
				cause = mContext.getResources().getString(
						R.string.add_linkman_fail_content_six);
			} else if ("第三号码与用户号码相同".equals(cause)) {
				cause = mContext.getResources().getString(
						R.string.add_linkman_fail_content_seven);
			} else if ("快捷编码重复!".equals(cause)) {
				cause = mContext.getResources().getString(
						R.string.add_linkman_fail_content_eight);
			}else if ("联系人是只读共享!".equals(cause)) {
				cause = mContext.getResources().getString(
						R.string.scan_edit_linkman_erroyr_type_ten);
			}
			mSpf.putString("cause", cause);
		}
		return mFlag;
	}
	
	/**
	 * 查询联系人详情
	 * 
	 * @return
	 * @throws Exception
	 */
	public ClientInfo getLinkmanInfo(long id, long employeeId, long companyId)
			throws Exception {
		String response = getLinkmanInfoReq(id, employeeId, companyId);
		return getLinkmanInfoResp(response);
	}

	/**
	 * Sent through the EServer channel; the numeric ids go into the map as long values.
	 */
	private String getLinkmanInfoReq(long id, long employeeId, long companyId)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId,
				EServerNetStatic.ESCommandReq.OACRMClientViewReq);
		params.put("clientId", id);
		params.put("employeeId", employeeId);
		params.put("companyId", companyId);

		return getEServerNetwork().callService(params);
	}

	/**
	 * Every property is looked up in the inherited mRespBody by its opening and closing tag pair,
	 * so analytic must run first. The group, company and customer ids go through string2Long and
	 * the rest stay text.
	 */
	private ClientInfo getLinkmanInfoResp(String response) throws Exception {
		ClientInfo mClientInfo = new ClientInfo();

		analytic(response);
		mClientInfo.setId(StringUtil.string2Long(mRespBody, "<clientId>",
				"</clientId>"));
		mClientInfo.setName(StringUtil.replace(mRespBody, "<clientName>",
				"</clientName>"));
		mClientInfo.setNickName(StringUtil.replace(mRespBody,
				"<clientNickName>", "</clientNickName>"));
		mClientInfo.setStation(StringUtil.replace(mRespBody,
				"<clientStation>", "</clientStation>"));
		mClientInfo.setMainNumber(StringUtil.replace(mRespBody,
				"<clientFirstCall>", "</clientFirstCall>"));
		mClientInfo.setSecondNumber(StringUtil.replace(mRespBody,
				"<clientSecondCall>", "</clientSecondCall>"));
		mClientInfo.setThirdNumber(StringUtil.replace(mRespBody,
				"<clientThirdCall>", "</clientThirdCall>"));
		mClientInfo.setFax(StringUtil.replace(mRespBody, "<clientFax>",
				"</clientFax>"));
		mClientInfo.setEmail(StringUtil.replace(mRespBody, "<clientEmail>",
				"</clientEmail>"));
		mClientInfo.setSpecialDate(StringUtil.replace(mRespBody,
				"<clientSpecialdate>", "</clientSpecialdate>"));
		mClientInfo.setInterest(StringUtil.replace(mRespBody,
				"<clientInterest>", "</clientInterest>"));
		mClientInfo.setCustomerId(StringUtil.string2Long(mRespBody, "<cusId>",
				"</cusId>"));
		mClientInfo.setCusName(StringUtil.replace(mRespBody, "<cusName>",
				"</cusName>"));
		mClientInfo.setCompanyNum(StringUtil.string2Long(mRespBody,
				"<companyId>", "</companyId>"));
		mClientInfo.setGroupId(StringUtil.string2Long(mRespBody, "<groupId>",
				"</groupId>"));
		mClientInfo.setGroupName(StringUtil.replace(mRespBody, "<groupName>",
				"</groupName>"));
		mClientInfo.setClientCode(StringUtil.replace(mRespBody,
				"<clientCode>", "</clientCode>"));
		mClientInfo.setDepartMent(StringUtil.replace(mRespBody,
				"<clientDeptName>", "</clientDeptName>"));
		return mClientInfo;
	}
	
	
	/***
	 * 新增客户
	 * 
	 * @param cusName
	 * @param phone
	 * @param employeeId
	 * @param cusId
	 * @param addressInfo
	 * @return
	 * @throws Exception
	 */
	public boolean addCustomer(String cusName, String phone, long employeeId,
			String cusId, List<AddressInfo> addressInfo) throws Exception {
		String res = addCustomerReq(cusName, phone, employeeId, cusId,
				addressInfo);
		return addCustomerRes(res);
	}

	/***
	 * 新增客户请求
	 * 
	 * @param cusName
	 * @param phone
	 * @param employeeId
	 * @param cusId
	 * @param addressInfo
	 * @return
	 * @throws Exception
	 */
	private String addCustomerReq(String cusName, String phone,
			long employeeId, String cusId, List<AddressInfo> addressInfo)
			throws Exception {
		// The address list is put into the map as a List object, not a flattened string.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId,
				EServerNetStatic.ESCommandReq.CRMcustemSaveReq);
		params.put("cusName", cusName);
		params.put("phone", phone);
		params.put("cusId", cusId);
		params.put("employeeId", employeeId);
		params.put("addresses", addressInfo);
		return getEServerNetwork().callService(params);
	}

	/**
	 * Before storing mCause, everything up to and including the first colon is dropped when that
	 * colon is past index 0, e.g. "E1:text" becomes "text". The cause and the <cusId> taken from
	 * the raw reply are stored even on success, and the same id is pushed into TalkEngine.
	 */
	private boolean addCustomerRes(String res) throws Exception {
		boolean mFlag = false;

		analytic(res);
		PreferencesUtil mSpf = PreferencesUtil.getInstance(mContext);
		mSpf.openXML(Constants.markId, "config");
		TalkEngine mEngine = TalkEngine.getInstance(mContext);

		if (mCause.indexOf(":")>0) {
			mCause = mCause.substring(mCause.indexOf(":") + 1);
		}
		if ("客户名称重复，客户已存在。".equals(mCause)) {
			mCause = mContext.getResources().getString(
					R.string.crm_client_add_lose_text);
		}

		mSpf.putString("cause", mCause);
		mSpf.putString("clientId", StringUtil.replace(res, "<cusId>", "</cusId>"));
		mEngine.setCusId(StringUtil.replace(res, "<cusId>", "</cusId>"));

		mFlag = mResult;
		return mFlag;
	}
	
	/**
	 * 获取客户详情
	 * @param cusId
	 * @param employeeId
	 * @param companyId
	 * @return
	 * @throws Exception
	 */
	public EnterpriseQueryInfo getCustomerInfo(long cusId, long employeeId,
			long companyId) throws Exception {
		String response = getCustomerInfoReq(cusId, employeeId, companyId);
		analytic(response);

		EnterpriseQueryInfo info = new EnterpriseQueryInfo();
		info.setEnterpriseId(StringUtil.string2Long(mRespBody, "<cusId>",
				"</cusId>"));
		info.setEnterpriseName(StringUtil.replace(mRespBody, "<cusName>",
				"</cusName>"));
		info.setEmployeeId(StringUtil.string2Long(mRespBody, "<employeeId>",
				"</employeeId>"));
		info.setPhoneNo(StringUtil.replace(mRespBody, "<cusPhone>",
				"</cusPhone>"));
		info.setVasUserId(StringUtil.string2Long(mRespBody, "<vasUserId>",
				"</vasUserId>"));
		// Walks each <address> block in order: the substring runs from the opening tag up to the
		// closing tag. Both searches then resume after the previous closing tag, and the loop ends
		// as soon as either tag is missing.
		int start = mRespBody.indexOf("<address>");
		int end = mRespBody.indexOf("</address>");

		List<AddressInfo> list = new ArrayList<AddressInfo>();
		while (start >= 0 && end > 0) {
			AddressInfo addressInfo = new AddressInfo();
			String oneBiz = mRespBody.substring(start, end);
			addressInfo.setAddress(StringUtil.replace(oneBiz, "<cusAddress>",
					"</cusAddress>"));
			addressInfo.setLocId(StringUtil.replace(oneBiz, "<cusLocId>",
					"</cusLocId>"));
			// The <x> tag is stored as latitude and <y> as longitude.
			addressInfo.setLat(StringUtil.string2Double(oneBiz, "<x>", "</x>"));
			addressInfo.setLon(StringUtil.string2Double(oneBiz, "<y>", "</y>"));
			list.add(addressInfo);
			start = mRespBody.indexOf("<address>", end + 1);
			end = mRespBody.indexOf("</address>", end + 1);
		}
		info.setAddressInfoList(list);
		return info;

	}

	private String getCustomerInfoReq(long cusId, long employeeId,
			long companyId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId,
				EServerNetStatic.ESCommandReq.OACRMCustomerViewReq);
		params.put("cusId", cusId);
		params.put("employeeId", employeeId);
		params.put("companyId", companyId);

		return getEServerNetwork().callService(params);
	}

	/**
	 * 名片保存
	 * @param vasUserId
	 * @param mVCardBean
	 * @return
	 * @throws Exception
	 */
	public boolean saveCard(String vasUserId, VCardBean mVCardBean)
			throws Exception {
		String res = saveCardReq(vasUserId, mVCardBean);
		return saveCardRes(res);
	}

	/**
	 * Multi-valued card fields are joined with "||" after every item, so emails [a, b] give
	 * "a||b||", while a single value is sent bare. Position, number and company name read get(0)
	 * whenever there is at most one value, so an empty list there throws
	 * IndexOutOfBoundsException, whereas empty email, fax, address and URL lists give "".
	 */
	private String saveCardReq(String vasUserId, VCardBean mVCardBean) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId,
				EServerNetStatic.ESCommandReq.CRMNameCardSaveReq);

		String mPosition = "";
		String mNumber = "";
		String mEmail = "";
		String mFax = "";
		String mCompanyName = "";
		String mCompanyAddress = "";
		String mCompanyUrl = "";

		if (mVCardBean.getPosition().size() > 1) {
			for (int i = 0; i < mVCardBean.getPosition().size(); i++) {
				mPosition = mPosition + mVCardBean.getPosition().get(i) + "||";
			}
		} else {
			mPosition = mVCardBean.getPosition().get(0);
		}

		if (mVCardBean.getNumber().size() > 1) {
			for (int i = 0; i < mVCardBean.getNumber().size(); i++) {
				// Each number is passed through StringUtil.getNumber2Save only when there are
				// several; a lone number is sent unchanged.
				mNumber = mNumber + StringUtil.getNumber2Save(mVCardBean.getNumber().get(i)) + "||";
			}
		} else {
			mNumber =  mVCardBean.getNumber().get(0);
		}

		if (mVCardBean.getEmail().size() > 1) {
			for (int i = 0; i < mVCardBean.getEmail().size(); i++) {
				mEmail = mEmail + mVCardBean.getEmail().get(i) + "||";
			}
		} else if (mVCardBean.getEmail().size() == 1) {
			mEmail = mVCardBean.getEmail().get(0);
		}

		if (mVCardBean.getFax().size() > 1) {
			for (int i = 0; i < mVCardBean.getFax().size(); i++) {
				mFax = mFax + mVCardBean.getFax().get(i) + "||";
			}
		} else if (mVCardBean.getFax().size() == 1) {
			mFax = mVCardBean.getFax().get(0);
		}

		mCompanyName = mVCardBean.getCompanyName().get(0);
		if (mVCardBean.getCompanyAddress().size() > 1) {
			for (int i = 0; i < mVCardBean.getCompanyAddress().size(); i++) {
				mCompanyAddress = mCompanyAddress
						+ mVCardBean.getCompanyAddress().get(i) + "||";
			}
		} else if (mVCardBean.getCompanyAddress().size() == 1) {
			mCompanyAddress = mVCardBean.getCompanyAddress().get(0);
		}

		if (mVCardBean.getCompanyUrl().size() > 1) {
			for (int i = 0; i < mVCardBean.getCompanyUrl().size(); i++) {
				mCompanyUrl = mCompanyUrl + mVCardBean.getCompanyUrl().get(i)
						+ "||";
			}
		} else if (mVCardBean.getCompanyUrl().size() == 1) {
			mCompanyUrl = mVCardBean.getCompanyUrl().get(0);
		}

		params.put("eId", vasUserId);
		params.put("clientName", mVCardBean.getName());
		params.put("position", mPosition);
		params.put("clientPhone", mNumber);
		params.put("email", mEmail);
		params.put("fax", mFax);
		params.put("cusName", mCompanyName);
		params.put("cusAddr", mCompanyAddress);
		params.put("cusWebAddr", mCompanyUrl);
		// A null note is sent as "".
		params.put("memo", StringUtil.dealNull(mVCardBean.getNotes(), ""));

		return getEServerNetwork().callService(params);
	}

	/**
	 * mCause first loses its prefix up to the first colon, as in addCustomerRes. errType from the
	 * raw reply, with 0 as the fallback passed in, then picks a localized message. Codes 0 to 6
	 * and 8 to 10 replace the cause, and any other code keeps the server text. The cause, <cusId>
	 * and <clientId> are stored in preferences regardless of success.
	 */
	private boolean saveCardRes(String res) throws Exception {
		boolean mFlag = false;

		analytic(res);
		PreferencesUtil mSpf = PreferencesUtil.getInstance(mContext);
		mSpf.openXML(Constants.markId, "config");

		if (mCause.indexOf(":")>0) {
			mCause = mCause.substring(mCause.indexOf(":") + 1);
		}
		
		int errType = StringUtil.stringToInteger(StringUtil.replace(res, "<errType>", "</errType>"),0);
		
		switch(errType){
		// 0 also covers replies with no errType, so the generic failure text is stored even when
		// the save succeeded; callers should check the returned flag first.
		case 0:
			mCause = mContext.getResources().getString(R.string.save_employee_fail);
			break;
		case 1:
			mCause =mContext.getResources().getString(R.string.scan_edit_linkman_erroyr_type_one);
			break;
		case 2:
			mCause =mContext.getResources().getString(R.string.scan_edit_linkman_erroyr_type_two);
			break;
		case 3:
			mCause =mContext.getResources().getString(R.string.scan_edit_linkman_erroyr_type_three);
			break;
		case 4:
			mCause =mContext.getResources().getString(R.string.scan_edit_linkman_erroyr_type_four);
			break;
		case 5:
			mCause =mContext.getResources().getString(R.string.scan_edit_linkman_erroyr_type_five);
			break;
		case 6:
			mCause =mContext.getResources().getString(R.string.scan_edit_linkman_erroyr_type_six);
			break;
		case 8:
			mCause =mContext.getResources().getString(R.string.scan_edit_linkman_erroyr_type_eight);
			break;
		case 9:
			mCause =mContext.getResources().getString(R.string.scan_edit_linkman_erroyr_type_nine);
			break;
		case 10:
			mCause =mContext.getResources().getString(R.string.scan_edit_linkman_erroyr_type_ten);
			break;
		}
		mSpf.putString("cause", mCause);
		mSpf.putString("clientId", StringUtil.replace(res, "<cusId>", "</cusId>"));
		mSpf.putString("linkmanId",  StringUtil.replace(res, "<clientId>", "</clientId>"));
		mFlag = mResult;
		return mFlag;
	}
	
	/**
	 * 查询客户联系人通话记录
	 * @param cusId
	 * @param clientId
	 * @param employeeId
	 * @param companyId
	 * @param queryStart
	 * @param queryEnd
	 * @return
	 * @throws Exception
	 */
	public List<CallRecords> queryClientCallRecord(long cusId, long clientId, long employeeId,
			long companyId, int queryStart,int queryEnd) throws Exception{
		String response = queryClientCallRecordRes(cusId, clientId, employeeId, companyId, queryStart, queryEnd);
		return queryClientCallRecordResp(response);
	}
	
	private String queryClientCallRecordRes(long cusId, long clientId, long employeeId,long companyId,
			int queryStart,int queryEnd) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId,
				EServerNetStatic.ESCommandReq.OACRMCallRecordReq);
		params.put("cusId", cusId);
		// A non-positive clientId is sent as "", which asks for the customer's records without a
		// contact filter; otherwise the long itself is sent.
		params.put("clientId", clientId<=0?"":clientId);
		params.put("employeeId", employeeId);
		params.put("companyId", companyId);
		// queryStart and queryEnd are the paging bounds, sent as ints.
		params.put("queryStart", queryStart);
		params.put("queryEnd", queryEnd);
		return getEServerNetwork().callService(params);
	}
	
	/**
	 * Sets the inherited totalCount from the raw reply's <count>. Integer.valueOf throws
	 * NumberFormatException if that text is not a decimal integer, so the whole query fails rather
	 * than returning a partial list.
	 */
	private List<CallRecords> queryClientCallRecordResp(String response) throws Exception{
		List<CallRecords> list = new ArrayList<CallRecords>();
		
		analytic(response);
		
		totalCount = Integer.valueOf(StringUtil.replace(response,
				"<count>", "</count>"));
		
		int start = mRespBody.indexOf("<objs>");
		int end = mRespBody.indexOf("</objs>");

		// Each <objs> block becomes one CallRecords object, walked the same way as the addresses
		// in getCustomerInfo; an empty reply body yields an empty list.
		while (start >= 0 && end > 0) {
			CallRecords callRecord = new CallRecords();
			String oneBiz = mRespBody.substring(start, end);
			callRecord.setEmployeeId(StringUtil.replace(oneBiz, "<employeeId>", "</employeeId>"));
			callRecord.setName(StringUtil.replace(oneBiz, "<CN>", "</CN>"));
			callRecord.setStartTime(StringUtil.replace(oneBiz, "<SD>", "</SD>"));
			callRecord.setEndTime(StringUtil.replace(oneBiz, "<ED>", "</ED>"));
			callRecord.setCallId(StringUtil.replace(oneBiz, "<ET>", "</ET>"));
			callRecord.setCallTime(StringUtil.replace(oneBiz, "<EC>", "</EC>"));
			callRecord.setMainNum(StringUtil.replace(oneBiz, "<CP>", "</CP>"));
			callRecord.setCallNum(StringUtil.replace(oneBiz, "<EP>", "</EP>"));
			callRecord.setCallName(StringUtil.replace(oneBiz, "<EN>", "</EN>"));
			callRecord.setRecordsId(StringUtil.string2Long(oneBiz,
					"<TId>", "</TId>"));
			callRecord.setCallNO(StringUtil.replace(oneBiz, "<callerNo>", "</callerNo>"));
			list.add(callRecord);
			start = mRespBody.indexOf("<objs>", end + 1);
			end = mRespBody.indexOf("</objs>", end + 1);
		}
		return list;
	}
	
}
