package com.talrolia.fmcg.util;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.GuideInfo;
import com.talrolia.fmcg.model.SampleInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.provider.PersonDBOpenHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over the local SQLite tables for shops, visits and their checks. Methods that take a db
 * argument use the caller's handle and never close it. The others get their own handle and close
 * it in finally.
 */
public class FmcgDBUtils
{
    /**
     * 上下文
     */
    private static Context mContext;

    /**
     * Guide check rows of one check-shop, ordered by _id. Never returns null; on a read error it
     * returns the rows read so far, possibly none.
     */
    public List<GuideInfo> getGuideCheckInfoById(SQLiteDatabase db, long checkshopId)
    {
        List<GuideInfo> guideInfos = new ArrayList<GuideInfo>();
        Cursor c = null;
        try
        {
            String where = "guide_checkshop_id=?";
            String[] selectionArgs = {
                checkshopId + ""
            };
            c = db.query("guideInfoCheck_table", null, where, selectionArgs,
                    null, null, "_id");
            if (c != null)
            {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    GuideInfo info = new GuideInfo();
                    // getColumnIndex gives -1 for a missing column, and the following get call
                    // then throws into the catch below.
                    info.setGuideInfoId(c.getLong(c.getColumnIndex("_id")));
                    info.setGuideMobile(c.getString(c.getColumnIndex("guide_check_mobile")));
                    info.setGuideName(c.getString(c.getColumnIndex("guide_check_name")));
                    info.setGuideProdType(c.getString(c.getColumnIndex("guide_check_prodtype")));
                    info.setShopInfoId(c.getLong(c.getColumnIndex("guide_checkshop_id")));
                    guideInfos.add(info);
                    c.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return guideInfos;

    }

    /**
     * Removes every guide check row for the check-shop. Failures reach the caller unchanged; the
     * db is left open.
     */
    public void deleteGuideByCheckId(SQLiteDatabase db, long checkshopId)
            throws Exception
    {
        try
        {
            String where = "guide_checkshop_id=?";
            String[] selectionArgs = {
                checkshopId + ""
            };
            db.delete("guideInfoCheck_table", where, selectionArgs);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Sample check rows of one check-shop, ordered by _id, with the same empty and error behavior
     * as getGuideCheckInfoById.
     */
    public List<SampleInfo> getSampleCheckInfoById(SQLiteDatabase db, long checkshopId)
    {
        Cursor c = null;
        List<SampleInfo> sampleInfoCheckList = new ArrayList<SampleInfo>();
        try
        {
            String where = "sample_checkshop_id" + "=?";
            String[] selectionArgs = {
                checkshopId + ""
            };
            c = db.query("sampleInfoCheck_table", null, where, selectionArgs,
                    null, null, "_id");
            if (c != null)
            {
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    SampleInfo sampleInfoCheck = new SampleInfo();
                    sampleInfoCheck.setSampleInfoId(c.getLong(c.getColumnIndexOrThrow("_id")));
                    sampleInfoCheck.setSampleProdType(c.getString(c.getColumnIndexOrThrow("sample_check_prodtype")));
                    sampleInfoCheck.setSampleMycompsum(c.getString(c.getColumnIndexOrThrow("sample_check_mycompsum")));
                    sampleInfoCheck.setSampleOthercompsum(c.getString(c.getColumnIndexOrThrow("sample_check_othercompsum")));
                    sampleInfoCheck.setShopInfoId(c.getLong(c.getColumnIndexOrThrow("sample_checkshop_id")));
                    sampleInfoCheckList.add(sampleInfoCheck);
                    c.moveToNext();

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
        return sampleInfoCheckList;

    }

    /**
     * Removes every sample check row for the check-shop. Failures reach the caller; the db is left
     * open.
     */
    public void deleteSampleByCheckId(SQLiteDatabase db, long checkshopId)
            throws Exception
    {

        try
        {
            String where = "sample_checkshop_id" + "=?";
            String[] selectionArgs = {
                checkshopId + ""
            };
            db.delete("sampleInfoCheck_table", where, selectionArgs);

        }
        catch (Exception e)
        {
            throw e;
        }

    }

    /**
     * 根据门店ID查询门店信息
     */
    public synchronized ShopInfo getShopInfoById(long shopId)
    {
        // Never returns null. A shopId <= 0 or no matching row gives a ShopInfo with default
        // fields, and the database is not opened for a non-positive id. Only the first matching
        // row is read.
        ShopInfo shopInfo = new ShopInfo();
        Cursor c = null;
        SQLiteDatabase db = null;
        if (shopId > 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append("shopInfo_table").append(" where ").append(
                    "shop_id").append("=").append(shopId);
            db = getReadDataBase();
            // shopId is a long, so only digits and a sign go into the concatenated query.
            c = db.rawQuery(sb.toString(), null);
            try
            {
                if (c != null && c.moveToFirst())
                {
                    shopInfo.setShopInfoId(c.getLong(c.getColumnIndexOrThrow("shop_id")));
                    shopInfo.setShopName(c.getString(c.getColumnIndexOrThrow("shop_name")));
                    shopInfo.setShopAddress(c.getString(c.getColumnIndexOrThrow("shop_address")));

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (c != null && !c.isClosed()) c.close();
                if (db != null) db.close();
            }
        }
        return shopInfo;
    }

    /**
     * 根据客户ID查询拜访流程信息
     * 
     * @param planId
     * @param shopId
     * @param userId
     * @return
     */
    public synchronized List<VisitFlowInfo> getVisitFlowInfo(long planId, long shopId,
            long userId)
    {
        // Returns null when shopId or userId is not positive, and a list, possibly empty,
        // otherwise. Callers must tell null apart from "no rows".
        List<VisitFlowInfo> visitFlowInfos = null;
        Cursor c = null;
        SQLiteDatabase db = null;
        if (shopId > 0 && userId > 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append("visitFlow_table").append(
                    " where ").append("mCustomerId").append("=").append(
                    shopId);

            // Only a negative planId drops the plan filter. planId 0 still adds "and mPlanId=0",
            // so pass -1 to match any plan.
            if (planId >= 0)
            {
                sb.append(" and ").append("mPlanId").append("=").append(
                        planId);
            }

            sb.append(" and ").append("mUserId").append("=").append(
                    userId);
            db = getReadDataBase();
            c = db.rawQuery(sb.toString(), null);

            try
            {
                if (c != null)
                {
                    visitFlowInfos = new ArrayList<VisitFlowInfo>();
                    c.moveToFirst();
                    while (!c.isAfterLast())
                    {
                        VisitFlowInfo info = new VisitFlowInfo();
                        info.setArrivedId(c.getLong(c.getColumnIndexOrThrow("mArrivedId")));
                        info.setCustomerCheckId(c.getLong(c.getColumnIndexOrThrow("mCustomerCheckId")));
                        info.setCustomerId(c.getLong(c.getColumnIndexOrThrow("mCustomerId")));
                        info.setCommentId(c.getLong(c.getColumnIndexOrThrow("mCommentId")));
                        info.setmAuctionId(c.getLong(c.getColumnIndexOrThrow("mAuctionId")));
                        info.setmProductId(c.getLong(c.getColumnIndexOrThrow("mProductId")));
                        info.setPlanId(c.getLong(c.getColumnIndexOrThrow("mPlanId")));
                        info.setPromotionId(c.getLong(c.getColumnIndexOrThrow("mPromotionId")));
                        info.setmDailId(c.getLong(c.getColumnIndexOrThrow("mDailId")));
                        info.setRecordId(c.getLong(c.getColumnIndexOrThrow("mRecordId")));
                        info.setUserId(c.getLong(c.getColumnIndexOrThrow("mUserId")));
                        info.setVicidId(c.getLong(c.getColumnIndexOrThrow("mVicidId")));
                        info.setUploadFlowId(c.getLong(c.getColumnIndexOrThrow("mUploadFlowId")));
                        info.setIsComplete(c.getInt(c.getColumnIndexOrThrow("mIsComplete")));
                        info.setRecordSize(c.getDouble(c.getColumnIndexOrThrow("mRecordSize")));
                        info.setUploadedSize(c.getDouble(c.getColumnIndexOrThrow("mUploadedSize")));
                        info.setUploadState(c.getInt(c.getColumnIndexOrThrow("mUploadState")));
                        info.setUpdateTime(c.getString(c.getColumnIndex("mUpdateTime")));
                        visitFlowInfos.add(info);
                        c.moveToNext();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (c != null && !c.isClosed()) c.close();
                if (db != null) db.close();
            }
        }
        return visitFlowInfos;
    }

    /**
     * 根据ID查询拜访流程信息
     * 
     * @param recordId
     * @param userId
     * @return
     */
    public synchronized VisitFlowInfo getVisitFlowInfoById(long recordId, long userId)
    {
        // Returns null when recordId or userId is not positive. Returns an empty VisitFlowInfo
        // when no row matches, and the first matching row otherwise.
        VisitFlowInfo info = new VisitFlowInfo();
        Cursor c = null;
        SQLiteDatabase db = null;
        if (recordId > 0 && userId > 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append("visitFlow_table").append(
                    " where ").append("mRecordId").append("=").append(
                    recordId).append(" and ").append("mUserId").append(
                    "=").append(userId);
            db = getReadDataBase();
            c = db.rawQuery(sb.toString(), null);
            try
            {
                if (c != null && c.moveToFirst())
                {
                    info.setArrivedId(c.getLong(c.getColumnIndexOrThrow("mArrivedId")));
                    info.setCustomerCheckId(c.getLong(c.getColumnIndexOrThrow("mCustomerCheckId")));
                    info.setCustomerId(c.getLong(c.getColumnIndexOrThrow("mCustomerId")));
                    info.setCommentId(c.getLong(c.getColumnIndexOrThrow("mCommentId")));
                    info.setPlanId(c.getLong(c.getColumnIndexOrThrow("mPlanId")));
                    info.setPromotionId(c.getLong(c.getColumnIndexOrThrow("mPromotionId")));
                    info.setmAuctionId(c.getLong(c.getColumnIndexOrThrow("mAuctionId")));
                    info.setmProductId(c.getLong(c.getColumnIndexOrThrow("mProductId")));
                    info.setmDailId(c.getLong(c.getColumnIndexOrThrow("mDailId")));
                    info.setRecordId(c.getLong(c.getColumnIndexOrThrow("mRecordId")));
                    info.setUserId(c.getLong(c.getColumnIndexOrThrow("mUserId")));
                    info.setVicidId(c.getLong(c.getColumnIndexOrThrow("mVicidId")));
                    info.setUploadFlowId(c.getLong(c.getColumnIndexOrThrow("mUploadFlowId")));
                    info.setIsComplete(c.getInt(c.getColumnIndexOrThrow("mIsComplete")));
                    info.setRecordSize(c.getDouble(c.getColumnIndexOrThrow("mRecordSize")));
                    info.setUploadedSize(c.getDouble(c.getColumnIndexOrThrow("mUploadedSize")));
                    info.setUploadState(c.getInt(c.getColumnIndexOrThrow("mUploadState")));
                    info.setUpdateTime(c.getString(c.getColumnIndex("mUpdateTime")));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (c != null && !c.isClosed()) c.close();
                if (db != null) db.close();
            }
        }
        else
        {
            info = null;
        }
        return info;
    }

    /**
     * 查询门店的重点关注和问题汇总
     */
    public synchronized String[] getFocusAndSummary(long shopId)
    {
        // The row is scoped to Constants.userId as it is at call time. Returns {focus, summary},
        // with null or empty columns as "". Returns null only when reading inside try fails. A
        // failure in getReadDataBase or rawQuery happens before try and reaches the caller.
        Cursor c = null;
        SQLiteDatabase db = null;
        String[] focusAndSummary = null;
        StringBuffer sb = new StringBuffer();
        sb.append("select * from ").append("shopInfo_table").append(" where ").append(
                "shop_id").append("=").append(shopId).append(" and ").append(
                "user_vas_id").append("=").append(Constants.userId);
        db = getReadDataBase();
        c = db.rawQuery(sb.toString(), null);
        try
        {
            // Starting from "" makes a missing row give {"", ""}.
            String focus = ""; // 重点关注
            String summary = ""; // 问题汇总

            focusAndSummary = new String[2];
            if (c != null && c.moveToFirst())
            {
                focus = c.getString(c.getColumnIndexOrThrow("focus_on"));
                summary = c.getString(c.getColumnIndexOrThrow("comment"));
            }
            if (StringUtil.isNotEmpty(focus))
            {
                focusAndSummary[0] = focus;
            }
            else
            {
                focusAndSummary[0] = "";
            }
            if (StringUtil.isNotEmpty(summary))
            {
                focusAndSummary[1] = summary;
            }
            else
            {
                focusAndSummary[1] = "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            focusAndSummary = null;
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return focusAndSummary;
    }

    /**
     * 删除
     * 
     * @param tableName 表名
     * @param whereClause 删除条件
     * @return 是否成功
     */
    public synchronized boolean deleteTable(String tableName, String whereClause)
    {
        // whereClause is passed with no bind arguments, so it must be a complete condition with
        // literal values. A null clause deletes every row. Returns false and logs on failure; the
        // handle is closed either way.
        boolean flag = true;
        SQLiteDatabase db = getWriteDataBase();
        try
        {
            db.delete(tableName, whereClause, null);
        }
        catch (Exception e)
        {
            Log.e("zwb", "error:" + e.getMessage());
            flag = false;
        }
        finally
        {
            db.close();
        }
        return flag;
    }

    /**
     * 更新表
     * 
     * @param tableName 表名
     * @param rowNames 待更新的列及其值
     * @param whereValues 更新条件
     * @return 是否成功
     */
    public synchronized boolean updateTable(String tableName, String[] rowNames, String[] whereValues)
    {
        // Each rowNames entry must be a whole assignment and each whereValues entry a whole
        // condition, both inserted as-is. For example, {"a=1","b='x'"} and {"id=3"} give "UPDATE t
        // SET a=1,b='x' where id=3". Conditions are joined with AND. An empty or null whereValues
        // makes the statement fail and returns false. An empty tableName or rowNames returns false
        // without opening the database.
        boolean status = false;
        if (StringUtil.isEmpty(tableName) || CommonUtil.isEmpty(rowNames))
        {
            return status;
        }
        SQLiteDatabase db = getWriteDataBase();
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE ").append(tableName);
            sb.append(" SET ");
            for (int i = 0; i < rowNames.length; i++)
            {
                if (i != 0)
                {
                    sb.append(",");
                }
                sb.append(rowNames[i]);
            }
            sb.append(" where ");
            for (int i = 0; i < whereValues.length; i++)
            {
                if (i != 0)
                {
                    sb.append(" and ");
                }
                sb.append(whereValues[i]);
            }
            db.execSQL(sb.toString());
            status = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return status;
    }

    /**
     * 保存拜访回执
     * 
     * @param planId
     * @param shopId
     * @param cause
     * @param isSuccess
     * @return
     */
    public synchronized boolean saveVisitInfo(long planId, long shopId, String cause,
            boolean isSuccess)
    {
        // Always sets excuse_flag to FAILE and stamps excuse_time with the current time. flow_flag
        // becomes UPLOADED or UN_UPLOADED from isSuccess. A planId <= 0 updates every visit row of
        // the shop. A shopId <= 0 returns false without opening the database.
        boolean status = false;
        if (shopId > 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE ");
            sb.append("visitInfo_table");
            sb.append(" SET ");
            sb.append("excuse_flag").append("=");
            sb.append(VisitInfo.FAILE).append(",");
            sb.append("flow_flag").append("=");
            if (isSuccess)
            {
                sb.append(VisitInfo.UPLOADED);
            }
            else
            {
                sb.append(VisitInfo.UN_UPLOADED);
            }
            sb.append(",").append("excuse_time").append("='").append(
                    DateUtil.getDateTime()).append("',");
            // 离开原因以参数绑定，避免引号破坏语句
            sb.append("leave_cause").append("=?");
            sb.append(" where ").append("shop_id").append("=").append(shopId);
            if (planId > 0)
            {
                sb.append(" and ").append("plan_id").append("=").append(planId);
            }
            SQLiteDatabase db = getWriteDataBase();
            try
            {
                // String.valueOf turns a null cause into the text "null", not SQL NULL. Binding it
                // as an argument keeps quotes in the text from ending the literal.
                db.execSQL(sb.toString(), new Object[] {
                    String.valueOf(cause)
                });
                status = true;
            }
            catch (SQLException e)
            {
                // Only SQLException is caught here; other exceptions reach the caller, but finally
                // still closes the handle.
                e.printStackTrace();
            }
            finally
            {
                if (db != null)
                {
                    db.close();
                }
            }
        }
        return status;
    }

    /**
     * 根据拜访列表项ID或客户Id获取一个拜访列表项
     * 
     * @return VisitInfo
     */
    public synchronized VisitInfo selectVisitInfoById(long recordId, long shopId, long userId)
    {
        // Builds the filter from whichever ids are positive, and always adds user_id. For example,
        // recordId 0, shopId 7, userId 3 gives "where shop_id=7 and user_id=3". Only the first row
        // is read. Returns null when nothing matches or reading fails, since exceptions are
        // swallowed.
        String sql = "select * from " + "visitInfo_table" + " where ";
        VisitInfo visitInfo = null;
        if (recordId > 0)
        {
            sql = sql + "record_id=" + recordId;
        }
        if (shopId > 0)
        {
            if (recordId > 0)
            {
                sql = sql + " and ";
            }
            // 获取该客户所下的拜访列表项
            sql = sql + "shop_id=" + shopId;
        }
        if (shopId > 0 || recordId > 0)
        {
            sql = sql + " and ";
        }
        sql = sql + "user_id=" + userId;
        SQLiteDatabase db = getReadDataBase();
        Cursor c = db.rawQuery(sql, null);
        try
        {
            if (c != null && c.moveToFirst())
            {
                visitInfo = new VisitInfo();
                visitInfo.setId(c.getLong(c.getColumnIndexOrThrow("plan_id")));
                visitInfo.setCause(c.getString(c.getColumnIndexOrThrow("leave_cause")));
                visitInfo.setCustomerId(c.getLong(c.getColumnIndexOrThrow("shop_id")));
                visitInfo.setEndTime(c.getString(c.getColumnIndexOrThrow("end_date")));
                visitInfo.setFlowFlag((byte) c.getInt(c.getColumnIndexOrThrow("flow_flag")));
                visitInfo.setPlanId(c.getLong(c.getColumnIndexOrThrow("plan_id")));
                visitInfo.setStartTime(c.getString(c.getColumnIndexOrThrow("begin_date")));
                visitInfo.setStatus((byte) c.getInt(c.getColumnIndexOrThrow("plan_status")));
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return visitInfo;

    }

    /**
     * Picks the visits for userId with excuse_flag FAILE and flow_flag UN_UPLOADED. That is the
     * state saveVisitInfo writes when isSuccess is false. This method is not synchronized and
     * opens its own helper from mContext. Never returns null; on a read error it returns the rows
     * collected so far.
     */
    public List<VisitInfo> selectUploadVisitInfos(long userId)
    {
        List<VisitInfo> visits = new ArrayList<VisitInfo>();
        String sql = "select * from " + "visitInfo_table" + " where "
                + "user_id" + " = " + userId + " and "
                + "excuse_flag" + "=" + VisitInfo.FAILE + " and "
                + "flow_flag" + "=" + VisitInfo.UN_UPLOADED;
        Log.v("tag", "sql:" + sql);
        PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        try
        {
            if (c != null && c.moveToFirst())
            {
                // do-while is entered only after moveToFirst confirmed at least one row.
                do
                {
                    VisitInfo visitInfo = new VisitInfo();
                    visitInfo.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                    visitInfo.setCause(c.getString(c.getColumnIndexOrThrow("leave_cause")));
                    visitInfo.setCustomerId(c.getLong(c.getColumnIndexOrThrow("shop_id")));
                    Log.v("tag", "shopId:" + visitInfo.getCustomerId());
                    visitInfo.setEndTime(c.getString(c.getColumnIndexOrThrow("end_date")));
                    visitInfo.setFlowFlag((byte) c.getInt(c.getColumnIndexOrThrow("flow_flag")));
                    visitInfo.setPlanId(c.getLong(c.getColumnIndexOrThrow("plan_id")));
                    visitInfo.setStartTime(c.getString(c.getColumnIndexOrThrow("begin_date")));
                    // Status comes from excuse_flag here, while selectVisitInfoById takes it from
                    // plan_status.
                    visitInfo.setStatus((byte) c.getInt(c.getColumnIndexOrThrow("excuse_flag")));
                    visitInfo.setInspected(c.getLong(c.getColumnIndexOrThrow("inspected")));
                    // 拜访执行时间
                    visitInfo.setExecuteTime(c.getString(c.getColumnIndexOrThrow("excuse_time")));
                    // Runs one more query, on its own handle, for every visit row.
                    visitInfo.setShopInfo(getShopInfoById(visitInfo.getCustomerId()));
                    visits.add(visitInfo);
                }
                while (c.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.v("tag", "e:" + e.getMessage());
        }
        finally
        {
            if (c != null && !c.isClosed()) c.close();
            if (db != null) db.close();
        }
        return visits;
    }

}
