/*
 * Handles the promotion checks of a visit. Each saved promotion is loaded with its project items
 * for upload, and local photo paths are resolved per item. After images go up, setUpdataPhoto
 * reads each item's photo back from the database. getOACheckPatrolSellResponse then posts one
 * promotion per call as OACheckPatrolSellReq. The request sends whatever photo value each item
 * holds at that moment, so setUpdataPhoto runs first if stored addresses are wanted.
 * DeleteImagePath clears the photo folder of a visit.
 */
package com.talrolia.fmcg.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.model.PromtiomsProjectInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 促销检查：本地保存、图片与上传（OACheckPatrolSellReq）。
 */
public class PromotionsManager extends BaseManager {

	private FmcgDBUtils fmcgDBUtils;

	public PromotionsManager(Context context) {
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
	}

	/**
	 * 上传时获取本次拜访保存的促销及其各项
	 */
	@Override
	public List<PromotionsInfo> getUpLoadingData(VisitFlowInfo info) {
		// Each promotion is passed to getAllUpdatePromtions with the record id. That call's return
		// value is ignored, and the same promotion objects are returned after the loop.
		List<PromotionsInfo> list = fmcgDBUtils.getUpdatePromtion(info);
		for (PromotionsInfo p : list) {
			fmcgDBUtils.getAllUpdatePromtions(p, info.getRecordId());
		}
		return list;
	}

	/**
	 * 促销项待上传的本地图片路径（逗号分隔，不带 file://）
	 */
	public String getImagePath(PromotionsInfo info, String recordId, String itemId) {
		// This uses the "promotion" category and is keyed by the promotion id rather than a
		// template id.
		String url = fmcgDBUtils.getImageItemInfo("promotion", StringUtil.stringToLong(recordId),
				Constants.userId, info.getId(), StringUtil.stringToLong(itemId));
		return url == null ? null : url.replace("file://", "");
	}

	/**
	 * 图片上传后，把库中的服务器地址取回各项
	 */
	public void setUpdataPhoto(PromotionsInfo info, long recordId) {
		if (info.getList() != null) {
			for (PromtiomsProjectInfo p : info.getList()) {
				// Overwrites each item's photo with the value stored for that item, record and
				// promotion. A null item list is skipped.
				p.setPhoto(fmcgDBUtils.getUpdatePromtionsPhoto(p.getId(), recordId, info.getId()));
			}
		}
	}

	/**
	 * 上传一个促销的检查结果
	 */
	public boolean getOACheckPatrolSellResponse(String recordId, PromotionsInfo info) throws Exception {
		Map<String, Object> items = new LinkedHashMap<String, Object>();
		if (info.getList() != null) {
			for (PromtiomsProjectInfo p : info.getList()) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("id", p.getId());
				row.put("value", StringUtil.dealNull(p.getValue(), ""));
				row.put("check", p.getCheck());
				row.put("photos", StringUtil.dealNull(p.getPhoto(), ""));
				// Rows are keyed item1, item2 and so on, in list order, by taking the map size
				// before each put.
				items.put("item" + (items.size() + 1), row);
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OACheckPatrolSellReq);
		params.put("patrolId", recordId);
		params.put("sellId", info.getId());
		// A null note is sent as an empty string, so the key is always present.
		params.put("note", StringUtil.dealNull(info.getmNotes(), ""));
		params.put("items", items);
		analytic(getEServerNetwork().callService(params));
		return mResult;
	}

	public boolean updateImageDB(PromtiomsProjectInfo info, long promotionId, long recordId) {
		return fmcgDBUtils.updatePromtionsInfoImage(info, promotionId, recordId);
	}

	public boolean updateInfoDB(PromotionsInfo info, long recordId) {
		return fmcgDBUtils.updatePromtionInfo(info, recordId);
	}

	/**
	 * 删除一次拜访拍下的全部图片（用户目录/记录号/…）
	 */
	public void DeleteImagePath(String recordId) {
		// Deletes everything under the record's folder in the user directory. For example, record
		// 42 gives <userDir>/42.
		FileUtil.delAllFile(DBUtils.getUserDir() + "/" + recordId);
	}
}
