/*
 * Covers two kinds of product display check, conditions and single products. They share one
 * request and one item format and differ only by the type code, 3 or 4. Lists for upload come from
 * FmcgDBUtils filtered by that code, photo paths are resolved per item, and after images go up the
 * items are read again from the database. send builds one OACheckDistributionReq for a single
 * condition or product.
 */
package com.talrolia.fmcg.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.ProductItemInfo;
import com.talrolia.fmcg.model.SingleProductInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品管理：条件陈列（品类）和单品陈列的本地数据、图片与上传（OACheckDistributionReq）。
 */
public class ShopGoodsManager extends BaseManager {
	/** 条件陈列，product_dist_table_name / product_save_table 中的 save_item_type */
	public static int CONDITIONTYPE = 3;
	/** 单品陈列 */
	public static int SINGLRPRODUCTTYPE = 4;

	private FmcgDBUtils fmcgDBUtils;

	public ShopGoodsManager(Context context) {
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
	}

	public List<ConditionInfo> uploadConditions(long recordId) {
		// Only rows saved with type 3 for this record are returned.
		return fmcgDBUtils.getUploadConditions(recordId, CONDITIONTYPE);
	}

	public List<SingleProductInfo> uploadSingleProducts(long recordId) {
		return fmcgDBUtils.getUploadSingleProducts(recordId, SINGLRPRODUCTTYPE);
	}

	/**
	 * 品类或单品一项待上传的本地图片路径（逗号分隔，不带 file://）
	 */
	public String getImagePath(long id, String recordId, int itemId, int type) {
		// Any type other than 3 is looked up under "singleproduct". The category string "conditon"
		// is passed as written.
		String url = fmcgDBUtils.getImageItemInfo(type == CONDITIONTYPE ? "conditon" : "singleproduct",
				StringUtil.stringToLong(recordId), Constants.userId, id, itemId);
		return url == null ? null : url.replace("file://", "");
	}

	/**
	 * 图片上传后，重新读取各项（带服务器图片地址）
	 */
	public void setUpdataConditionPhoto(ConditionInfo info, long recordId) {
		// Replaces the whole item list, not only the photos, with what the database holds for this
		// record and condition.
		info.setmList(fmcgDBUtils.getProductItemInfos(recordId, info.getId(), CONDITIONTYPE));
	}

	public void setUpdataSingleProductPhoto(SingleProductInfo info, long recordId) {
		info.setmList(fmcgDBUtils.getProductItemInfos(recordId, info.getId(), SINGLRPRODUCTTYPE));
	}

	public boolean getConditionResponse(ConditionInfo info) throws Exception {
		// The record id comes from the info object itself rather than from a parameter.
		return send(info.getRecordId(), CONDITIONTYPE, info.getId(), info.getmNote(), info.getmList());
	}

	public boolean getSingleProductResponse(SingleProductInfo info) throws Exception {
		return send(info.getRecordId(), SINGLRPRODUCTTYPE, info.getId(), info.getmNote(), info.getmList());
	}

	public boolean updateImageDB(ProductItemInfo info) {
		return fmcgDBUtils.updateConditionImage(info);
	}

	/**
	 * 上传一个品类（type 3）或单品（type 4）的检查结果
	 */
	private boolean send(long recordId, int type, long id, String note, List<ProductItemInfo> list) throws Exception {
		Map<String, Object> items = new LinkedHashMap<String, Object>();
		if (list != null) {
			for (ProductItemInfo item : list) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("id", item.getItemId());
				row.put("value", StringUtil.dealNull(item.getValue(), ""));
				row.put("check", item.getCheck());
				row.put("photos", StringUtil.dealNull(item.getUrl(), ""));
				// Rows are keyed item1, item2 and so on, in list order. A null list sends an empty
				// items map.
				items.put("item" + (items.size() + 1), row);
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OACheckDistributionReq);
		params.put("patrolId", recordId);
		// type tells the server which kind id refers to: 3 means a condition, 4 a single product.
		params.put("type", type);
		params.put("id", id);
		params.put("note", StringUtil.dealNull(note, ""));
		params.put("items", items);
		analytic(getEServerNetwork().callService(params));
		return mResult;
	}
}
