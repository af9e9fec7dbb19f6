package com.talrolia.fmcg.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.talrolia.ezgc.Constants;
import com.talrolia.fmcg.model.AuctionManageProductInfo;
import com.talrolia.fmcg.model.AuctionSimilar;
import com.talrolia.fmcg.model.DailItemInfo;
import com.talrolia.fmcg.model.DailyInfo;
import com.talrolia.fmcg.model.SimilarInfo;
import com.talrolia.fmcg.provider.PersonDBOpenHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over the local SQLite tables, with rows scoped to Constants.userId. Methods that take a
 * SQLiteDatabase leave it open for the caller. Methods that obtain their own database close it in
 * finally.
 */
public class FmcgDBUtils {


    private static Context mContext;
    private PersonDBOpenHelper helper;



    /**
     * The caller owns db, and it is not closed here. Returns false for a null product. Otherwise
     * it returns true once insert has been called, even if insert reported -1.
     */
    public synchronized boolean insertProductBase(SQLiteDatabase db,
                                                  AuctionManageProductInfo productInfo) {
        boolean result = false;
        try {
            if (productInfo != null) {
                ContentValues values = new ContentValues();
                values.put("product_id", productInfo.getProductid());
                values.put("product_name", productInfo.getProductName());
                values.put("shop_id", productInfo.getShopId());
                values.put("user_id", productInfo.getUserId());

                db.insert("product_relevance_table", null, values);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same contract as insertProductBase: the caller's db stays open, null gives false, and the
     * result does not reflect insert's return value.
     */
    public synchronized boolean insertSimilarBase(SQLiteDatabase db,
                                                  AuctionSimilar similar) {
        boolean result = false;
        try {
            if (similar != null) {
                ContentValues values = new ContentValues();
                values.put("similar_id", similar.getSimilarId());
                values.put("product_id", similar.getProductId());
                values.put("similar_name", similar.getName());
                values.put("shop_id", similar.getShopId());
                values.put("factory", similar.getFactory());
                values.put("user_id", similar.getUserId());
                db.insert("similar_relevance_table", null, values);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据商店获取产品
     *
     * @param shopId
     * @return
     */
    public List<AuctionManageProductInfo> getProductBaseByShopId(long shopId) {
        List<AuctionManageProductInfo> persons = new ArrayList<AuctionManageProductInfo>();
        // A non-positive shopId returns an empty list without opening the database.
        if (shopId > 0) {
            SQLiteDatabase db = getWriteDataBase();
            Cursor cursor = null;
            try {
                if (db.isOpen()) {
                    // Grouping by product_id yields one product per id even when the same product
                    // was inserted more than once for this shop.
                    String where = "shop_id" + "=" + shopId + " and " + "user_id" + "=" + Constants.userId;
                    cursor = db.query("product_relevance_table", null, where, null,
                            "product_id", null, null);

                    while (cursor.moveToNext()) {
                        AuctionManageProductInfo productInfo = new AuctionManageProductInfo();
                        long product_id = cursor.getLong(cursor.getColumnIndex("product_id"));
                        long shop_id = cursor.getLong(cursor.getColumnIndex("shop_id"));
                        String name = cursor.getString(cursor.getColumnIndex("product_name"));
                        productInfo.setProductId(product_id);
                        productInfo.setShopId(shop_id);
                        productInfo.setProductName(name);
                        persons.add(productInfo);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return persons;
    }

    /**
     * 根据产品再次获取近似值和厂家
     *
     * @param productId
     * @return
     */
    public List<AuctionSimilar> getSimilarBaseByProductId(long productId,
                                                          long shopId, long similarId) {
        List<AuctionSimilar> persons = new ArrayList<AuctionSimilar>();
        // Both productId and shopId must be positive, or the list is empty. similarId is not
        // checked.
        if (productId > 0 && shopId > 0) {
            SQLiteDatabase db = getWriteDataBase();
            Cursor cursor = null;
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append("similar_relevance_table");
            sb.append(" where ").append("product_id");
            sb.append("=").append(productId);
            sb.append(" and ").append("shop_id");
            sb.append("=").append(shopId);
            sb.append(" and ").append("user_id");
            sb.append("=").append(Constants.userId);
            // The sub-select drops similar ids already recorded in similar_table for this shop and
            // user, except similarId itself, so the entry being edited stays selectable. If
            // similar_table holds 5 and 7 and similarId is 7, only 5 is excluded.
            sb.append(" and ").append("similar_id");
            sb.append(" not in ").
                    append("( select ").append("similar_id");
            sb.append(" from ").append("similar_table");
            sb.append(" where ").append("shop_id");
            sb.append("=").append(shopId);
            sb.append(" and ").append("user_id");
            sb.append("=").append(Constants.userId);
            sb.append(" and ").append("similar_id");
            sb.append(" <> ").append(similarId);
            sb.append(") group by ").append("similar_id");
            try {
                if (db.isOpen()) {
                    cursor = db.rawQuery(sb.toString(), null);
                    while (cursor.moveToNext()) {
                        AuctionSimilar similar = new AuctionSimilar();
                        long similar_id = cursor.getLong(cursor.getColumnIndex("similar_id"));
                        String name = cursor.getString(cursor.getColumnIndex("similar_name"));
                        String factory = cursor.getString(cursor.getColumnIndex("factory"));
                        similar.setFactory(factory);
                        similar.setName(name);
                        // productId and shopId are taken from the arguments; the where clause
                        // guarantees they match the row.
                        similar.setProductId(productId);
                        similar.setShopId(shopId);
                        similar.setSimilarId(similar_id);
                        persons.add(similar);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }

        return persons;
    }

    /**
     * Never returns null. A non-positive id, a missing row or a read error all yield a SimilarInfo
     * holding whatever was filled in before that point.
     */
    public SimilarInfo getSimilarInfoById(long id) {
        SimilarInfo similarInfo = new SimilarInfo();
        if (id > 0) {
            SQLiteDatabase db = getWriteDataBase();
            Cursor c = null;
            try {
                c = db.query("similar_table", null,
                        "_id" + "=" + id, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    long shopId = c.getLong(c.getColumnIndexOrThrow("shop_id"));
                    long recordId = c.getLong(c.getColumnIndexOrThrow("record_id"));
                    long userid = c.getLong(c.getColumnIndexOrThrow("user_id"));
                    similarInfo.setShopId(shopId);
                    similarInfo.setUserId(userid);
                    similarInfo.setRecordId(recordId);
                    similarInfo.setFactory(c.getString(c.getColumnIndexOrThrow("factory")));
                    similarInfo.setEndTime(c.getString(c.getColumnIndexOrThrow("time_end")));
                    similarInfo.setStartTime(c.getString(c.getColumnIndexOrThrow("time_start")));
                    similarInfo.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                    similarInfo.setPrice(c.getDouble(c.getColumnIndexOrThrow("price")));
                    similarInfo.setPromotionPrice(c.getDouble(
                            c.getColumnIndexOrThrow("promotion_price")));
                    similarInfo.setSiminlar(c.getString(c.getColumnIndexOrThrow("similar_name")));
                    similarInfo.setSiminlarId(c.getLong(c.getColumnIndexOrThrow("similar_id")));
                    similarInfo.setRelatedProduct(c.getString(c.getColumnIndexOrThrow("product_name")));
                    similarInfo.setRelatedProductId(c.getLong(c.getColumnIndexOrThrow("product_id")));
                    similarInfo.setRemarks(c.getString(c.getColumnIndexOrThrow("remark")));
                    // The item list is fetched while this cursor is still open; both are closed
                    // only in finally.
                    similarInfo.setItems(fingItemByShopId(shopId, userid, recordId, similarInfo.getId()));
                }
            } catch (Exception e) {
                // a failed read returns what was filled in so far
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return similarInfo;
    }


    //保存日常工作
    public synchronized boolean saveDaily(List<DailyInfo> dailys, SQLiteDatabase db) {
        boolean result = false;
        try {
            if (dailys != null) {
                for (int i = 0; i < dailys.size(); i++) {

                    DailyInfo dailyInfo = dailys.get(i);
                    if (dailyInfo != null) {
                        ContentValues values = new ContentValues();
                        values.put("user_id", Constants.userId);
                        values.put("temp_id", dailyInfo.getTempId());
                        values.put("name", dailyInfo.getTempName());
                        values.put("temp_no", dailyInfo.getTempNo());
                        values.put("shoptype", dailyInfo.getShopType());
                        values.put("inspectypename", dailyInfo.getInspectTypeName());
                        db.insert("dail_table", null, values);
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //保存日常工作
    public synchronized boolean saveDaiyCousyom(List<DailyInfo> dailys, SQLiteDatabase db) {
        boolean result = false;
        try {
            if (dailys != null) {
                for (int i = 0; i < dailys.size(); i++) {

                    DailyInfo dailyInfo = dailys.get(i);
                    if (dailyInfo != null) {
                        ContentValues values = new ContentValues();
                        values.put("temp_id", dailyInfo.getTempId());
                        values.put("shoptype", dailyInfo.getShopType());
                        db.insert("dial_to_customer_table", null, values);
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * dail_id takes the item's temp id; getDailyInfo matches it against DailyInfo.getTempId.
     */
    public synchronized boolean saveItemDaily(List<DailItemInfo> dailys, SQLiteDatabase db) {
        boolean result = false;
        try {
            if (dailys != null) {
                for (int i = 0; i < dailys.size(); i++) {
                    DailItemInfo dailItemInfo = dailys.get(i);
                    if (dailItemInfo != null) {
                        ContentValues values = new ContentValues();
                        values.put("item_id", dailItemInfo.getItemId());
                        values.put("user_id", Constants.userId);
                        values.put("dail_id", dailItemInfo.getTempId());
                        values.put("name", dailItemInfo.getItemName());
                        values.put("dist_item", dailItemInfo.getDictItem()); // 是否选择
                        values.put("check_type", dailItemInfo.getCheckType()); // 选择类型
                        values.put("sort", dailItemInfo.getOrderIndex()); //排序
                        db.insert("dail_item_table", null, values);
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            Log.d("tag", "e:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }


    //获取所以日常工作
    public List<DailyInfo> getAllDaily(long recordId, int shopType) {
        SQLiteDatabase db = getReadDataBase();
        String sql = "select distinct (p.temp_id), p.inspectypename,p.shoptype,s.save_dail_id from "
                + "dail_table" + " p left outer join dail_save_table_name s " +
                "on s.save_dail_id = p.temp_id and s.save_recordId = " + (int) recordId +
                ",dial_to_customer_table res where res.temp_id = p.temp_id" +
                " and p.shoptype = " + shopType + " and p.user_id = " + Constants.userId;

        Cursor c = null;
        Log.v("tag", "sql:" + sql + " shopType:" + shopType);
        List<DailyInfo> data = new ArrayList<DailyInfo>();
        try {
            c = db.rawQuery(sql.toString(), null);
            if (c != null && c.moveToFirst()) {
                do {
                    DailyInfo p = new DailyInfo();
                    Log.v("tag", "_SAVE_TEMPID：" + c.getString(c.getColumnIndexOrThrow("save_dail_id")));
                    p.setTempId(c.getLong(c.getColumnIndexOrThrow("temp_id")));
                    p.setShopType(shopType);
                    String id = c.getString(c.getColumnIndexOrThrow("save_dail_id"));
                    if (id == null) {
                        p.setSave(0);
                    } else {
                        p.setSave(1);
                    }
                    p.setInspectTypeName(c.getString(c.getColumnIndexOrThrow("inspectypename")));
                    data.add(p);
                } while (c.moveToNext());

            }
        } catch (Exception e) {
            // On an error the rows read so far are returned, not an empty list.
            Log.v("tag", "e:" + e.getMessage());
            return data;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return data;
    }


    public DailyInfo getDailyInfo(long record, DailyInfo info) {
        SQLiteDatabase db = getReadDataBase();
        // The two sub-selects fetch this item's saved check flag and value for the given record.
        // Items with nothing saved still appear, with those columns null. Sorting casts sort to
        // int so "10" comes after "9" rather than before "2".
        String sql = "select distinct t.item_id," +
                "t.name,t.check_type,t.dist_item," +
                "(select is_check from dail_item_save_table st where st.dail_id = t.[dail_id] " +
                "and st.[save_record_id] = " + record + " and st.save_item_id = t.item_id)," +
                "(select save_value from dail_item_save_table st where st.save_item_id = t.[item_id] " +
                "and st.[save_record_id] = " + record + " and st.dail_id = t.dail_id)" +
                " from " + "dail_item_table" + " t where t.[dail_id] = " + info.getTempId() +
                " and user_id = " + Constants.userId + " order by cast (t.sort as int)";
        Log.v("tag", "sql:" + sql);
        Cursor c = null;
        List<DailItemInfo> data = new ArrayList<DailItemInfo>();
        try {
            c = db.rawQuery(sql.toString(), null);
            Log.v("tag", "c.getCount:" + c.getCount());
            if (c != null && c.moveToFirst()) {
                do {

                    DailItemInfo dailItemInfo = new DailItemInfo();
                    dailItemInfo.setItemId(c.getInt(c.getColumnIndexOrThrow("item_id")));
                    dailItemInfo.setItemName(c.getString(c.getColumnIndexOrThrow("name")));
                    dailItemInfo.setCheckType(c.getInt(c.getColumnIndexOrThrow("check_type")));
                    // Columns 3, 4 and 5 are read by position (dist_item, the saved is_check and
                    // the saved save_value) because the two sub-selects have no alias. Reordering
                    // or adding select columns changes these indexes.
                    dailItemInfo.setCheck(c.getInt(4));
                    dailItemInfo.setDictItem(c.getInt(3));
                    Log.v("tag", "dictItem:" + c.getString(5));
                    dailItemInfo.setValue(c.getString(5));
                    data.add(dailItemInfo);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.v("tag", "e.msg:" + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // The passed info is modified and returned; after an error its item list holds the rows
        // read so far.
        info.setDailItemList(data);
        return info;
    }


    /**
     * Decides between update and insert by whether a header row exists in dail_save_table_name for
     * this record and template. A header whose save_dail_id is 0 counts as absent, so it gets a
     * fresh insert.
     */
    public synchronized boolean updateDailInfo(DailyInfo info, long recordId) {
        SQLiteDatabase db = getReadDataBase();
        boolean result = false;
        try {
            String sql = "select * from dail_save_table_name where save_recordId = " + recordId +
                    " and save_dail_id = " + info.getTempId();
            Log.v("tag", "sql:" + sql);
            boolean flag = false;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c != null && c.getCount() != 0) {
                    c.moveToFirst();
                    long intm = c.getLong(c.getColumnIndex("save_dail_id"));
                    if (intm == 0) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else {
                    flag = false;
                }
            } catch (Exception e) {
                Log.v("tag", "error:" + e.getMessage());
            } finally {
                // The read database is closed here, before updateDail or saveDailInfo obtain a
                // database of their own.
                c.close();
                db.close();
            }
            if (flag) { //更新操作
                Log.v("tag", "update...");
                result = updateDail(info, recordId);
            } else { //保存操作
                Log.v("tag","save...");
                result = saveDailInfo(info, recordId);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 更新
     *
     * @param recordId
     * @return
     */
    private boolean updateDail(DailyInfo info, long recordId) {
        boolean flag;
        SQLiteDatabase db = getWriteDataBase();
        try {
            List<DailItemInfo> info_list = info.getDailItemList();
            ContentValues values = new ContentValues();
            for (int i = 0; i < info_list.size(); i++) {
                values.put("save_value", info_list.get(i).getValue());
                values.put("is_check", info_list.get(i).getCheck());
                db.update("dail_item_save_table", values,
                        "save_item_id = " + info_list.get(i).getItemId() +
                                " and save_record_id = " + recordId + " and dail_id = " +
                                info.getTempId(), null);
            }
            return true;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag;
    }

    /**
     * Writes one header row, then one dail_item_save_table row per item. values1 is reused, but
     * every key is put again on each pass, so no value carries over between items. Record and
     * template ids are stored cast to int. The inserts are not grouped in a transaction, so a
     * failure part way leaves the header and earlier items in place, and the next updateDailInfo
     * takes the update path.
     */
    private boolean saveDailInfo(DailyInfo info, long recordId) {
        boolean flag;
        SQLiteDatabase db = getWriteDataBase();
        try {
            ContentValues values = new ContentValues();
            values.put("save_recordId", (int) recordId);
            values.put("save_dail_id", (int) info.getTempId());
            values.put("shoptype", info.getShopType());
            values.put("save_user_id", Constants.userId);
            db.insert("dail_save_table_name", null, values); //只插入一条数据
            List<DailItemInfo> info_list = info.getDailItemList();
            ContentValues values1 = new ContentValues();
            for (int i = 0; i < info_list.size(); i++) {
                values1.put("save_record_id", (int) recordId);
                values1.put("dail_id", (int) info.getTempId());
                values1.put("user_id", Constants.userId);
                values1.put("save_value", info_list.get(i).getValue());
                Log.v("tag", "value:" + info_list.get(i).getValue());
                values1.put("save_item_id", info_list.get(i).getItemId());
                values1.put("is_check", info_list.get(i).getCheck());
                db.insert("dail_item_save_table", null, values1);
            }
            return true;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag;
    }

    /**
     * 日常工作完成
     *
     * @param recordId
     * @param userId
     * @return
     */
    public long insertDailComplete(long recordId, long userId) {
        SQLiteDatabase db = getWriteDataBase();
        long id;
        ContentValues values = new ContentValues();
        values.put("recordId", recordId);
        values.put("userId", userId);
        try {
            id = db.insert("DailComplete_table", null, values);
            return id;
        } catch (Exception e) {
            id = -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return id;
    }

    /**
     * 根据商店ID获取商店类型
     *
     * @param shopId
     * @return
     */
    public int getShopTypeById(long shopId) {
        int shopType = 0;
        if (shopId > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("select ");
            sb.append("shop_type");
            sb.append(" from ").append("shopInfo_table");
            sb.append(" where ").append("shop_id");
            sb.append("=").append(shopId).append(";");
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getReadDataBase();
                c = db.rawQuery(sb.toString(), null);
                if (c != null && c.moveToFirst()) {
                    shopType = Integer.parseInt((c.getString(c.getColumnIndexOrThrow("shop_type"))));
                }
            } catch (Exception e) {
                // unreadable shop type falls back to 0
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return shopType;
    }

    /**
     * 根据记录获取保存的日常工作资料
     *
     * @param recordId
     * @return
     */
    public List<DailyInfo> getUploadDailys(long recordId) {
        List<DailyInfo> dailyInfos = new ArrayList<DailyInfo>();
        if (recordId > 0) {
            PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = null;
            try {

                c = db.query("dail_save_table_name", null,
                        "save_recordId" + "=?", new String[]{recordId + ""}, null, null, null);

                if (c != null && c.moveToFirst()) {
                    do {
                        DailyInfo daiyInfo = new DailyInfo();
                        long infoId = c.getLong(c.getColumnIndexOrThrow("save_dail_id"));
                        daiyInfo.setTempId(infoId);
                        daiyInfo.setDailItemList(getDailyItemInfos(recordId, infoId));
                        daiyInfo.setRecordId(recordId);
                        dailyInfos.add(daiyInfo);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }

        }
        return dailyInfos;
    }

    /**
     * Ids are bound as string arguments. A non-positive recordId or tempId returns an empty list.
     * save_photo carries the url set by updateDailyInfoImage.
     */
    public List<DailItemInfo> getDailyItemInfos(long recordId, long tempId) {
        List<DailItemInfo> dailItemInfos = new ArrayList<DailItemInfo>();
        if (recordId > 0 && tempId > 0) {
            SQLiteDatabase db = getReadDataBase();
            Cursor c = null;
            try {
                String selection = "save_record_id=? and dail_id=? ";
                c = db.query("dail_item_save_table", null,
                        selection, new String[]{recordId + "", tempId + ""}, null, null, null);

                if (c != null && c.moveToFirst()) {
                    do {
                        DailItemInfo itemInfo = new DailItemInfo();
                        itemInfo.setItemId(c.getInt(c.getColumnIndexOrThrow("save_item_id")));
                        itemInfo.setValue(c.getString(c.getColumnIndexOrThrow("save_value")));
                        itemInfo.setUrl(c.getString(c.getColumnIndexOrThrow("save_photo")));
                        itemInfo.setCheck(c.getInt(c.getColumnIndexOrThrow("is_check")));
                        dailItemInfos.add(itemInfo);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }

        }
        return dailItemInfos;
    }


    /**
     * 更新日常工作照片
     *
     * @param info
     * @param recordId
     * @return
     */
    public synchronized boolean updateDailyInfoImage(DailItemInfo info, long recordId) {
        boolean result = false;
        SQLiteDatabase db = getWriteDataBase();
        try {
            ContentValues values = new ContentValues();
            values.put("save_photo", info.getUrl());
            int num = db.update("dail_item_save_table", values,
                    "save_item_id" + " = " + info.getItemId()
                            + " and " + "dail_id" + " = " + info.getTempId() +
                            " and " + "save_record_id" + " = " + recordId, null);

            Log.v("tag", " info.getUrl()：" + info.getUrl() + " update:" + num);
            result = num > 0 ? true : false;
        } catch (Exception e) {
            Log.v("tag", "error:" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

}
