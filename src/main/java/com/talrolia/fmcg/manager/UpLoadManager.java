/*
 * Supports the final upload of a visit record. getPackageSize totals the sizes of all local photos
 * still recorded for the record. queryAtrolRecord asks the server for the record's status before
 * upload. completeCompleteTourShop tells the server the visit is done and throws on failure.
 */
package com.talrolia.fmcg.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拜访记录上传：待传图片的大小、记录在服务器上的状态（OAQueryPatrolRecordReq）与完成拜访（OADonePatrolReq）。
 */
public class UpLoadManager extends BaseManager {

	private FmcgDBUtils fmcgDBUtils;

	public UpLoadManager(Context context) {
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
	}

	/**
	 * 一条记录待上传图片的大小（MB）
	 */
	public double getPackageSize(long recordId) {
		List<String> urls = new ArrayList<String>();
		// Each entry is one comma-separated group of photo URLs, and all groups are flattened into
		// one list. A null result gives an empty list and a size of 0.
		List<String> groups = fmcgDBUtils.getImageInfo(recordId, Constants.userId);
		if (groups != null) {
			for (String group : groups) {
				for (String url : group.split(",")) {
					urls.add(url);
				}
			}
		}
		return getResiduePackageSize(urls);
	}

	/**
	 * 列表中（file:// 开头的）图片文件的总大小（MB）
	 */
	public double getResiduePackageSize(List<String> urls) {
		long size = 0;
		for (String url : urls) {
			size += new File(url.replace("file://", "")).length();
		}
		// Converts bytes to megabytes. For example, 3,145,728 bytes gives 3.0.
		return size / 1024.0 / 1024.0;
	}

	/**
	 * 记录在服务器上的状态：2 已上传，4 系统错误，5 参数错误，6 无此记录，7 已结束，8 失败；其他可以上传
	 */
	public int queryAtrolRecord(VisitFlowInfo info) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryPatrolRecordReq);
		params.put("patrolId", info.getRecordId());
		params.put("cusId", info.getCustomerId());
		params.put("userId", Constants.userId);
		analytic(getEServerNetwork().callService(params));
		// A failed call is reported as status 8 instead of throwing, so callers handle it like any
		// other server status.
		if (!mResult) {
			return 8;
		}
		// The status is parsed from the <status> element of the reply body.
		return StringUtil.StrtoInt(mRespBody, "<status>", "</status>");
	}

	/**
	 * 全部检查项上传后，结束这次拜访
	 */
	public boolean completeCompleteTourShop(long recordId, String updateTime, String userId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OADonePatrolReq);
		params.put("patrolId", recordId);
		params.put("doneTime", StringUtil.dealNull(updateTime, ""));
		params.put("userId", userId);
		analytic(getEServerNetwork().callService(params));
		if (!mResult) {
			// Unlike queryAtrolRecord, a failure here throws with the cause text, so true is the
			// only value returned.
			throw new Exception(mCause);
		}
		return mResult;
	}
}
