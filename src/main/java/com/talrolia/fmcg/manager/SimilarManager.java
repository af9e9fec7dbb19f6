/*
 * Manages the competitor-product checks of a visit. uploadSimilars reads the competitors entered
 * for the customer, user and record, and attaches each one's items. getImagePath resolves local
 * photos, and setUpdataPhoto reads the items again after photos go up. getSimilarResponse posts
 * one competitor with its items as OAEmideaPatrolSimilarSaveReq. The two deletePicture overloads
 * remove either one competitor's whole photo folder or the listed files that are not in a keep
 * list.
 */
package com.talrolia.fmcg.manager;

import android.content.Context;
import android.net.Uri;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.model.SimilarInfo;
import com.talrolia.fmcg.model.SimilarItemInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 竞品检查：本地数据、图片与上传（OAEmideaPatrolSimilarSaveReq）。
 */
public class SimilarManager extends BaseManager {

	private FmcgDBUtils fmcgDBUtils;

	public SimilarManager(Context context) {
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
	}

	/**
	 * 上传时获取本次拜访录入的竞品及其各项
	 */
	public List<SimilarInfo> uploadSimilars(VisitFlowInfo info) {
		// The trailing true is passed through to findAllSimilar as given. Items are fetched
		// separately below, with one query per competitor.
		List<SimilarInfo> list = fmcgDBUtils.findAllSimilar(info.getCustomerId(), Constants.userId,
				info.getRecordId(), true);
		for (SimilarInfo similar : list) {
			// Items are matched by customer, user, record and competitor id, and they replace the
			// competitor's item list.
			similar.setItems(fmcgDBUtils.fingItemByShopId(info.getCustomerId(), Constants.userId,
					info.getRecordId(), similar.getId()));
		}
		return list;
	}

	/**
	 * 竞品项待上传的本地图片路径（逗号分隔，不带 file://）
	 */
	public String getImagePath(SimilarInfo info, String recordId, long itemId) {
		String url = fmcgDBUtils.getImageItemInfo("similar", StringUtil.stringToLong(recordId),
				Constants.userId, info.getId(), itemId);
		return url == null ? null : url.replace("file://", "");
	}

	/**
	 * 图片上传后，重新读取各项（带服务器图片地址）
	 */
	public void setUpdataPhoto(SimilarInfo info, long recordId) {
		// This takes the shop id stored on info, whereas uploadSimilars passes the visit's
		// customer id in the same position.
		info.setItems(fmcgDBUtils.fingItemByShopId(info.getShopId(), Constants.userId, recordId, info.getId()));
	}

	/**
	 * 上传一个竞品
	 */
	public boolean getSimilarResponse(SimilarInfo info, User user) throws Exception {
		Map<String, Object> items = new LinkedHashMap<String, Object>();
		if (info.getItems() != null) {
			for (SimilarItemInfo item : info.getItems()) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("id", item.getItemId());
				row.put("value", StringUtil.dealNull(item.getValue(), ""));
				// Here the check value comes from getIsCheck, while the daily and promotion rows
				// use getCheck.
				row.put("check", item.getIsCheck());
				row.put("photos", StringUtil.dealNull(item.getUrl(), ""));
				items.put("item" + (items.size() + 1), row);
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAEmideaPatrolSimilarSaveReq);
		// patrolId and cusId are read from info, so info must already carry its record and shop
		// ids.
		params.put("patrolId", info.getRecordId());
		params.put("cusId", info.getShopId());
		// The user id sent is the VAS user id of the given User, not Constants.userId.
		params.put("userId", user.getVasUserId());
		params.put("productId", info.getRelatedProductId());
		params.put("productName", StringUtil.dealNull(info.getRelatedProduct(), ""));
		params.put("similarId", info.getSiminlarId());
		params.put("similarName", StringUtil.dealNull(info.getSiminlar(), ""));
		params.put("factory", StringUtil.dealNull(info.getFactory(), ""));
		params.put("price", info.getPrice());
		params.put("promotionPrice", info.getPromotionPrice());
		params.put("startDate", StringUtil.dealNull(info.getStartTime(), ""));
		params.put("endDate", StringUtil.dealNull(info.getEndTime(), ""));
		params.put("remark", StringUtil.dealNull(info.getRemarks(), ""));
		params.put("items", items);
		analytic(getEServerNetwork().callService(params));
		return mResult;
	}

	public boolean updateImageDB(SimilarItemInfo info) {
		return fmcgDBUtils.updateSimilarInfoImage(info);
	}

	public SimilarInfo getInfoById(long id) {
		return fmcgDBUtils.getSimilarInfoById(id);
	}

	/**
	 * 字典项的名称和 id，同 ShopInfoManager.changeDictListToArrays
	 */
	public String[][] changeDictListToArrays(long dictType) {
		// Delegates to the ShopInfoManager that FmcgEngine holds for this context.
		return FmcgEngine.getInstance(mContext).getInstShopInfoManager().changeDictListToArrays(dictType);
	}

	/**
	 * 删除一个竞品拍下的全部图片
	 */
	public void deletePicture(long recordId, long similarId) {
		// The folder path is <userDir>/<recordId>/similar/<similarId>. For example, record 42 and
		// competitor 7 give <userDir>/42/similar/7.
		FileUtil.delAllFile(DBUtils.getUserDir() + "/" + recordId + "/similar/" + similarId);
	}

	/**
	 * 删除 files（逗号分隔）中不在 keep 里的图片文件
	 */
	public void deletePicture(String files, String keep) {
		// files is split on commas, and each entry is checked on its own.
		for (String file : files.split(",")) {
			// The test is a substring match against the whole keep string, not an exact match per
			// entry.
			if (!keep.contains(file)) {
				new File(Uri.parse(file).getPath()).delete();
			}
		}
	}
}
