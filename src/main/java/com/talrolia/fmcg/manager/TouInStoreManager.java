/*
 * Reads the in-store visit summary of a visit from the local database, sends it to the server as
 * OAAddPatrolBriefReq, and returns the result flag.
 */
package com.talrolia.fmcg.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.TouInStoreInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进店拜访总结：本地读取与上传（OAAddPatrolBriefReq）。
 */
public class TouInStoreManager extends BaseManager {

	private FmcgDBUtils fmcgDBUtils;

	public TouInStoreManager(Context context) {
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
	}

	@Override
	public TouInStoreInfo getUpLoadingData(VisitFlowInfo info) {
		// Returns a single summary object for the visit, not a list.
		return fmcgDBUtils.getTouInStoreInfo(info);
	}

	/**
	 * 保存拜访总结，总结类型为字典 9 的 id
	 */
	public boolean saveTouInStore(long userId, long recordId, TouInStoreInfo info) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAAddPatrolBriefReq);
		params.put("patrolId", recordId);
		params.put("userId", userId);
		// A null summary id or null content is sent as an empty string, so the request always
		// carries both keys.
		params.put("summaryId", StringUtil.dealNull(info.getSummaryId(), ""));
		params.put("brief", StringUtil.dealNull(info.getSummaryContent(), ""));
		analytic(getEServerNetwork().callService(params));
		return mResult;
	}
}
