/*
 * Sends two server requests through the inherited network helper: a remark tied to a user,
 * customer and plan, and a query for the server date. Each puts its command under Constants.cmdId
 * in a parameter map, calls callService, and passes any non-empty reply to analytic before reading
 * the inherited mResult flag. Exceptions from the network call reach the caller.
 */
package com.talrolia.fmcg.manager;

import android.content.Context;
import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class VisitFaileManager extends BaseManager {

    public VisitFaileManager(Context context) {
        super(context);
    }

    /**
     * Returns false with no network call when userId, shopId or planId is zero or negative, or
     * when content is null or empty; companyId is not checked. shopId is sent under the key cusId
     * and content under recordRemark, and an empty reply also leaves the result false.
     */
    public boolean visitFaile(long companyId, long userId, long shopId,long planId, String content) throws Exception {
        boolean bResult = false;
        Log.v("tag", "userId:" + userId + " shopId:" + shopId + " planId:" + planId+" content:"+content);
        if (userId > 0 && shopId > 0 && planId > 0 && content!= null && content.length() > 0) {
            Map<String, Object> tParams = new HashMap<String, Object>();
            tParams.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAAddWithdrawReq);
            tParams.put("companyId", companyId);
            tParams.put("userId", userId);
            tParams.put("cusId", shopId);
            tParams.put("planId", planId);
            tParams.put("recordRemark", content);
            String recStr = getEServerNetwork().callService(tParams);
            if (!StringUtil.isEmpty(recStr)) {
                analytic(recStr);
                bResult = mResult;
            }
        }
        return bResult;
    }

    /**
     * 获取系统时间
     */
    public long getSysTime() throws Exception {
        long timeSpan = 0;
        Map<String, Object> tParams = new HashMap<String, Object>();
        tParams.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQuerySysDateReq);
        String recStr = getEServerNetwork().callService(tParams);
        if (!StringUtil.isEmpty(recStr)) {
            analytic(recStr);
            if (mResult) {
                String strTime = StringUtil.replace(recStr, "<oracleDate>", "</oracleDate>");
                String strFormat = "yyyy-MM-dd";
                String temStr = "";
                // Only the first ten characters, the length of yyyy-MM-dd, are parsed, so any time
                // part is dropped. An empty reply, a false mResult, a string shorter than ten
                // characters or a ParseException each leave the result at 0.
                if (strTime.length() >= strFormat.length()) {
                    temStr = (String) strTime.subSequence(0, strFormat.length());
                    //格式化日期
                    SimpleDateFormat formt = new SimpleDateFormat(strFormat);
                    // Parsing in GMT gives midnight GMT, a multiple of 86,400,000 ms, whatever the
                    // device time zone is.
                    formt.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date date;
                    try {
                        date = formt.parse(temStr);
                        timeSpan = date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return timeSpan;
    }
}
