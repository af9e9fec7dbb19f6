/*
 * Gives the managers one way to send IM or ezServer requests and to read ezServer replies.
 * analytic pulls the command, body, result and cause out of a reply by tag and keeps them in
 * protected fields. The getters and subclasses read those fields until the next analytic call
 * overwrites them. validAndWaitRespStr sends a request and checks the reply's command, but leaves
 * parsing to the caller.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.net.EServerNetStatic.ESCommandResp;
import com.talrolia.ezgc.net.EServerNetwork;
import com.talrolia.ezgc.net.Network;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.VisitFlowInfo;

import java.util.Map;

/**
 * 业务管理器基类：发送请求并分析 ezServer 的应答
 * <message><user>…<command>XxxResp</command>…</user><body><result>1</result><cause>…</cause>…</body></message>。
 * 结果保存在字段中，直到下一次分析覆盖。
 */
public class BaseManager {

	protected Context mContext;
	protected TalkEngine mEngine;

	/** 应答命令名 */
	protected String mRespCmd;
	/** 应答 <body> 内的文本 */
	protected String mRespBody;
	/** <result> 的文本，无应答时为 null */
	protected String result;
	/** <cause> 的文本 */
	protected String mCause;
	/** <result> 为 1 时成功 */
	protected boolean mResult;
	protected long resultId;
	protected String synTime;
	protected int totalCount;
	protected int currentReceivedNum;

	public BaseManager(Context context) {
		mContext = context;
		mEngine = TalkEngine.getInstance();
	}

	public void setmEngine(TalkEngine engine) {
		mEngine = engine;
	}

	/** 与引擎共用的 IM 服务器连接 */
	public Network getNetwork() {
		// Looks the engine up with TalkEngine.getInstance(mContext) on every call instead of using
		// mEngine, so setmEngine does not change which connection is returned here or in
		// getEServerNetwork.
		return TalkEngine.getInstance(mContext).getNetwork();
	}

	/** 与引擎共用的 ezServer 连接 */
	public EServerNetwork getEServerNetwork() {
		return TalkEngine.getInstance(mContext).getEServerNetwork();
	}

	/**
	 * 分析应答：设置 mRespCmd、mRespBody、result、mCause、mResult。空应答时 STATE 为 2004。
	 */
	public void analytic(String resp) {
		// Cleared first so the null-reply path below also ends with false; for a non-null reply, a
		// missing result tag or any text other than exactly "1" (for example <result>0</result>)
		// gives false too.
		mResult = false;
		if (resp == null) {
			Constants.STATE = 2004;
			mRespCmd = "";
			mRespBody = "";
			result = null;
			mCause = "";
			return;
		}
		mRespCmd = StringUtil.replace(resp, "<command>", "</command>");
		// A reply without <body> is read whole, so result and cause are then searched for anywhere
		// in it.
		mRespBody = resp.indexOf("<body>") >= 0 ? StringUtil.replace(resp, "<body>", "</body>") : resp;
		result = StringUtil.replace(mRespBody, "<result>", "</result>");
		mCause = StringUtil.replace(mRespBody, "<cause>", "</cause>");
		mResult = "1".equals(result);
	}

	/** 销售管理应答，与 analytic 相同 */
	public void saleAnalytic(String resp) {
		analytic(resp);
	}

	/**
	 * 发送请求，返回命令名为 respCmd 的应答；应答命令不符时返回 null。
	 */
	public String validAndWaitRespStr(Map<String, Object> params, ESCommandResp respCmd) throws Exception {
		String resp = getEServerNetwork().callService(params);
		// A null reply is passed back as null; no field is touched either way, so callers still
		// call analytic on what they get.
		if (resp != null && !respCmd.name().equals(StringUtil.replace(resp, "<command>", "</command>"))) {
			return null;
		}
		return resp;
	}

	public String getResult() {
		return result;
	}

	public String getCause() {
		return mCause;
	}

	public long getResultId() {
		return resultId;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/** 上传巡店数据时由各巡店管理器覆盖 */
	public Object getUpLoadingData(VisitFlowInfo info) {
		return null;
	}

	public int getUpLoadingCount(VisitFlowInfo info) {
		return 0;
	}
}
