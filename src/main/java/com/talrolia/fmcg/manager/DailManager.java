/*
 * Prepares and sends the daily-check results of one visit record. Saved templates and their items
 * are read from the local database through FmcgDBUtils. Local photo paths are looked up per item,
 * and updateImageDB stores an item's image data. getOACheckDailyResponse posts one template per
 * call as an OACheckPatrolDailyItemReq and returns the result flag.
 */
package com.talrolia.fmcg.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.DailItemInfo;
import com.talrolia.fmcg.model.DailyInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 日常检查：本地数据、图片与上传（OACheckPatrolDailyItemReq）。
 */
public class DailManager extends BaseManager {

	private FmcgDBUtils fmcgDBUtils;

	public DailManager(Context context) {
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
	}

	/**
	 * 上传时获取本次拜访保存的日常检查模板及其各项
	 */
	@Override
	public List<DailyInfo> getUpLoadingData(VisitFlowInfo info) {
		return fmcgDBUtils.getUploadDailys(info.getRecordId());
	}

	/**
	 * 检查项待上传的本地图片路径（逗号分隔，不带 file://）
	 */
	public String getImagePath(DailyInfo info, String recordId, String itemId) {
		// The lookup key is the "daily" category, the record id parsed to a long, the current
		// user, the template id and the item id.
		String url = fmcgDBUtils.getImageItemInfo("daily", StringUtil.stringToLong(recordId), Constants.userId,
				info.getTempId(), StringUtil.stringToLong(itemId));
		return url == null ? null : url.replace("file://", "");
	}

	/**
	 * 上传一个模板的检查结果
	 */
	public boolean getOACheckDailyResponse(String recordId, DailyInfo info) throws Exception {
		// A linked map keeps insertion order, so the keys item1, item2 and so on follow the order
		// of the item list. A null list sends an empty items map.
		Map<String, Object> items = new LinkedHashMap<String, Object>();
		if (info.getDailItemList() != null) {
			for (DailItemInfo item : info.getDailItemList()) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("id", item.getItemId());
				row.put("value", StringUtil.dealNull(item.getValue(), ""));
				row.put("check", item.getCheck());
				row.put("photos", StringUtil.dealNull(item.getUrl(), ""));
				// The key index is the current map size plus one, so the first row is item1 and
				// the third is item3.
				items.put("item" + (items.size() + 1), row);
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OACheckPatrolDailyItemReq);
		params.put("patrolId", recordId);
		params.put("tempId", info.getTempId());
		params.put("items", items);
		// mResult is read only after analytic has handled the reply, and that value is returned.
		analytic(getEServerNetwork().callService(params));
		return mResult;
	}

	public boolean updateImageDB(DailItemInfo info, long recordId) {
		return fmcgDBUtils.updateDailyInfoImage(info, recordId);
	}
}
