/*
 * Holds the server calls of a store visit that the other check types do not cover. Check-in
 * creates the visit record on the server, the vivid-check results go up, and the visit history is
 * fetched page by page. Vivid-check items are read from the local database and their local photo
 * paths are resolved. Their stored photo URLs are read again after upload, and all items of a
 * record then go up in one OACheckPatrolLivelyReq. Replies are plain text, and values are cut out
 * of them by tag with StringUtil.
 */
package com.talrolia.fmcg.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ArrivedInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import com.talrolia.fmcg.model.XunDianHistory;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 生动化检查、到店签到与巡店历史：本地生动化数据的上传，以及 OAAddPatrolRecordReq、
 * OACheckPatrolLivelyReq、OAQueryPatrolHistoryListReq 三个命令。
 */
public class VicdReviewManager extends BaseManager {

	private FmcgDBUtils fmcgDBUtils;

	public VicdReviewManager(Context context) {
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
	}

	/**
	 * 上传时获取本次拜访保存的生动化检查项
	 */
	@Override
	public List<VividCheckItemInfo> getUpLoadingData(VisitFlowInfo info) {
		// Returns the items of this visit for the current user.
		return fmcgDBUtils.getVividCheckInfoList(info, Constants.userId);
	}

	/**
	 * 检查项待上传的本地图片路径（逗号分隔，不带 file://）
	 */
	public String getImagePath(String recordId, long itemId) {
		// Vivid checks have no template, so 0 is passed in the template position.
		String url = fmcgDBUtils.getImageItemInfo("vividCheck", StringUtil.stringToLong(recordId),
				Constants.userId, 0, itemId);
		return url == null ? null : url.replace("file://", "");
	}

	/**
	 * 图片上传后，把库中的服务器地址取回检查项
	 */
	public void setUpdataPhoto(List<VividCheckItemInfo> list, long recordId) {
		for (VividCheckItemInfo info : list) {
			// Each item's URL is looked up by item, shop, record and row id, and it replaces
			// whatever URL the item held.
			info.setUrl(fmcgDBUtils.getUpdateViviCheckPhoto(info.getItemId(), info.getShopId(), recordId,
					info.getId()));
		}
	}

	/**
	 * 上传生动化检查结果
	 */
	public boolean isOACheckPatrlLivelyResponse(String recordId, List<VividCheckItemInfo> list) throws Exception {
		Map<String, Object> items = new LinkedHashMap<String, Object>();
		// list must be non-null. An empty list sends an empty items map.
		for (VividCheckItemInfo info : list) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("id", info.getItemId());
			// A null livelyId is sent as an empty string. Rows are keyed item1, item2 and so on,
			// in list order.
			row.put("livelyId", StringUtil.dealNull(info.getLivelySellId(), ""));
			row.put("check", info.getIsCheck());
			row.put("photos", StringUtil.dealNull(info.getUrl(), ""));
			items.put("item" + (items.size() + 1), row);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OACheckPatrolLivelyReq);
		params.put("patrolId", recordId);
		params.put("items", items);
		analytic(getEServerNetwork().callService(params));
		return mResult;
	}

	/**
	 * 到店签到：服务器生成拜访记录，返回记录号、保存时间和错误类型
	 */
	public ArrivedInfo signIn(ArrivedInfo info) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAAddPatrolRecordReq);
		// The company id comes from the engine's logged-in user, and every other field comes from
		// info.
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("userId", info.getSaveUserId());
		params.put("cusId", info.getCustomerId());
		params.put("planId", info.getPlanId());
		params.put("x", info.getLongitude());
		params.put("y", info.getLatitude());
		params.put("gpsType", StringUtil.dealNull(info.getLocateWay(), ""));
		params.put("address", StringUtil.dealNull(info.getAddress(), ""));
		params.put("photoPath", StringUtil.dealNull(info.getServerPhotoPaths(), ""));
		params.put("synXunZhi", StringUtil.dealNull(info.getSynXunZhi(), ""));
		String response = getEServerNetwork().callService(params);
		analytic(response);
		// On failure the exception carries mCause. On success the fields below are cut from
		// mRespBody.
		if (!mResult) {
			throw new Exception(mCause);
		}
		// A new ArrivedInfo is returned, and the info that was passed in is left unchanged.
		ArrivedInfo result = new ArrivedInfo();
		// patrolId goes into id and recordId into recordId, so the two server ids stay separate.
		result.setId(StringUtil.string2Long(mRespBody, "<patrolId>", "</patrolId>"));
		result.setRecordId(StringUtil.string2Long(mRespBody, "<recordId>", "</recordId>"));
		result.setSaveTime(StringUtil.replace(mRespBody, "<saveTime>", "</saveTime>"));
		result.setErrType(StringUtil.StrtoInt(mRespBody, "<errType>", "</errType>"));
		return result;
	}

	/**
	 * 巡店历史，type：1 最近一周，2 最近十天，3 最近一个月；按日期倒序分页
	 */
	public List<XunDianHistory> getHistoryList(long userId, long companyId, int type, String name, int start,
			int end) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryPatrolHistoryListReq);
		params.put("userId", userId);
		params.put("companyId", companyId);
		params.put("type", type);
		params.put("cusName", StringUtil.dealNull(name, ""));
		params.put("queryStart", start);
		params.put("queryEnd", end);
		analytic(getEServerNetwork().callService(params));
		List<XunDianHistory> list = null;
		if (mResult) {
			// totalCount keeps the server's total for paging, whatever the number of rows on this
			// page.
			totalCount = StringUtil.stringToInteger(StringUtil.replace(mRespBody, "<count>", "</count>"));
			list = new ArrayList<XunDianHistory>();
			int istart = mRespBody.indexOf("<history>");
			int iend = mRespBody.indexOf("</history>");
			// Walks the <history>…</history> pairs in order. The loop ends as soon as either tag
			// is not found after the last close tag.
			while (istart >= 0 && iend > 0) {
				// The slice starts at the open tag and stops just before the close tag, so it
				// holds all the inner tags of one entry.
				String item = mRespBody.substring(istart, iend);
				XunDianHistory history = new XunDianHistory();
				history.setVisitDate(StringUtil.replace(item, "<visitDate>", "</visitDate>"));
				history.setVisitTime(StringUtil.replace(item, "<visitTime>", "</visitTime>"));
				history.setCustomerName(StringUtil.replace(item, "<cusName>", "</cusName>"));
				history.setCustomerAddress(StringUtil.replace(item, "<cusAddress>", "</cusAddress>"));
				history.setStatus(StringUtil.StrtoInt(item, "<status>", "</status>"));
				history.setEnterFlag(StringUtil.StrtoInt(item, "<enterFlag>", "</enterFlag>"));
				list.add(history);
				// Both searches start one character past the previous close tag. For example, if
				// the first close tag is at index 120, the next pair is sought from index 121.
				istart = mRespBody.indexOf("<history>", iend + 1);
				iend = mRespBody.indexOf("</history>", iend + 1);
			}
		}
		// Returns null when the call failed, and an empty list when it succeeded with no history
		// entries.
		return list;
	}
}
