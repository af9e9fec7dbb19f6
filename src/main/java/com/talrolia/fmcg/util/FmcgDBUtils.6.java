package com.talrolia.fmcg.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.PromotionsFinishInfo;
import com.talrolia.fmcg.model.TouInStoreInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.provider.PersonDBOpenHelper;
import java.util.ArrayList;
import java.util.List;

public class FmcgDBUtils {

	/**
	 * getTouInStoreInfo and the url-first updateImageInfo pass this to PersonDBOpenHelper; it must
	 * be set before either is called.
	 */
	private static Context mContext;
	
    /**
	 * 获取更新的直销检查列表对应的新的图片地址
	 * @param itemId
	 * @param shopId
	 * @param recordId
	 * @param _id
	 * @return
	 */
	public String getUpdateViviCheckPhoto(long itemId, long shopId,
			long recordId, long _id) {
		SQLiteDatabase db = getReadDataBase();
		String _url = "";
		// Numeric ids are spliced into the SQL, and the user is always Constants.userId rather
		// than a parameter.
		String sql ="select photo_url from vividSaveCheck_table where itemId = "+itemId+" and userId = "+String.valueOf(Constants.userId) +" and shopId = "+shopId+" and _id = "+_id +" and record_id = " +recordId;
		Log.v("zwb", "====sql======:"+sql);
		Cursor cursor = null;
		try {
			 cursor = db.rawQuery(sql, null);
			// Returns "" when no row matches or the query throws.
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				_url = cursor.getString(0);
			}
		} catch(Exception e) {
			Log.v("zwb", "error:"+e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return _url;
	}
	
		/**
		 * Writes the image url for the key (userId, recordId, promoinId, itemId, type): updates
		 * the row if one exists, otherwise inserts one. Returns false only when the lookup or the
		 * write throws.
		 */
		public boolean isInsertImageInfo(long recordId, long userId ,String type , long promoinsId,
				int itemId, String url) {
			SQLiteDatabase db = getWriteDataBase();
			String sql = "select itemId from uploadImage_table" +
					" where userId = "+String.valueOf(userId)+" and recordId" +
					" = "+String.valueOf(recordId) +" and promoinId = "+promoinsId+
					" and itemId = "+itemId+" and type = ?";
			Log.v("tag", "存进去的url："+url);
			Cursor c = null;
			try {
				// Only type is bound as an argument; the numeric keys are part of the SQL text.
				c = db.rawQuery(sql.toString(), new String[] { String.valueOf(type) });
				Log.d("tag", "c:"+c.getCount());
				if(c.getCount() > 0) {
					c.moveToFirst();
					int item_Id = c.getInt(0);
					Log.d("tag", "id:"+itemId);
					if(item_Id == 0) {
						// The argument order, type before recordId, selects the overload that
						// takes the url last; the overload that takes the url first would receive
						// these values in the wrong slots.
						updateImageInfo(type, recordId, userId, promoinsId, itemId, url);
						Log.v("tag", "更新图片表");
					}else {
						// Whatever itemId the matched row holds, the url is updated in place; only
						// an empty match leads to an insert.
						updateImageInfo(type, recordId, userId, promoinsId, itemId, url);
						Log.v("tag", "更新图片表");
					}
				}else {
					insertImageInfo(type, recordId, userId, promoinsId, itemId, url);
					Log.v("tag", "插入图片表");
				}
			} catch(Exception e) {
				Log.d("zwb", "error:"+e.getMessage());
				return false;
			}finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return true;
		}
	
	
	/**
     * 插入一条图片记录
     * @param type
     * @param recordId
     * @param userId
     * @param promoinsId
     * @param itemId
     * @param url
     * @return
     */
    public synchronized boolean insertImageInfo(String type ,
    		long recordId, long userId ,long promoinsId , int itemId, String url){
        SQLiteDatabase db = getWriteDataBase();
        ContentValues values = new ContentValues();  
        try {
	 		values.put("userId", String.valueOf(userId));
	 		values.put("recordId", String.valueOf(recordId));
	 		values.put("promoinId",promoinsId);
	 		values.put("itemId",itemId);
	 		values.put("type", type);
	 		values.put("_url", url);
	 		db.insert("uploadImage_table", null, values);
	 		Log.v("tag", "插入图片成功..."+"+"+String.valueOf(userId)+" recordId"+String.valueOf(recordId)+" url:"+url);
        } catch(Exception e) {
        	return false;
        }finally{
        	if (db != null) {
        		db.close();
        	}
        }
        return true;
    }
    
    /**
     * 更新图片地址
     * @param url
     * @param type
     * @param recordId
     * @param userId
     * @param promoinsId
     * @param itemId
     * @return
     */
    public synchronized boolean updateImageInfo(String url, String type ,
    		long recordId, long userId ,long promoinsId , int itemId){
    	Log.v("zwb", "更新后的图片:"+url);
        // Builds its own helper from mContext, so mContext must be set before this runs.
        PersonDBOpenHelper databaseHelper = new PersonDBOpenHelper(mContext);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Stays true when the update matches no row; it becomes false only when update throws.
        boolean mIsDeleted = true;
        ContentValues values = new ContentValues();  
        values.put("_url", url);
        StringBuilder sb = new StringBuilder();
        sb.append("userId");
        sb.append(" = ");
        sb.append(String.valueOf(userId));
        sb.append(" and ");
        sb.append("recordId");
        sb.append(" = ");
        sb.append(String.valueOf(recordId));
        sb.append(" and ");
        sb.append("type");
        sb.append(" = ?");
        sb.append(" and ");
        sb.append("promoinId");
        sb.append(" = ");
        sb.append(promoinsId);
        sb.append(" and ");
        sb.append("itemId");
        sb.append(" = ");
        sb.append(itemId);
        Log.v("zwb", "where:"+sb.toString());
        try {
			db.update("uploadImage_table", values, sb.toString(), new String[] { String.valueOf(type) });
			Log.v("zwb", "更新图片成功");
        }catch(Exception e){
        	mIsDeleted = false;
        	Log.e("zwb", "删除失败:"+e.getMessage());
        }
        finally{
            db.close();
        }
        return mIsDeleted;
    }
    
	/**
     * 删除一张图片
     * @param type
     * @param recordId
     * @param userId
     * @param promoinsId
     * @param itemId
     * @return
     */
    public synchronized boolean deleteImageInfo(String type ,
    		long recordId, long userId ,long promoinsId , int itemId){
        SQLiteDatabase db = getWriteDataBase();
        String sql = "userId = "+String.valueOf(userId)+" and recordId" +
				" = "+String.valueOf(recordId) +" and type = ?"+" and promoinId = "
        +promoinsId+" and itemId = "+itemId;
        try {
        	// Removes every row matching all five keys, so several rows with the same key are all
        	// removed.
        	db.delete("uploadImage_table", sql, new String[] { String.valueOf(type) });
        	Log.v("zwb", "图片停留表删除成功一张图片");
        } catch (Exception e) {
        	return false;
        }finally{
        	if (db != null) {
        		db.close();
        	}
        }
        return true;
    }
    
    
    /**
     * 获取图片停留表的图片地址
     * @param recordId
     * @param userId
     * @return
     */
    public synchronized List<String> getImageInfo(long recordId, long userId){
        SQLiteDatabase db = getReadDataBase(); 
        String sql = "select * from uploadImage_table where recordId = "+String.valueOf(recordId)+" and userId = "+String.valueOf(userId);
        Log.e("tag", "sql:"+sql);
        List<String> list_path= new ArrayList<String>();
        Cursor c = null;
        try {
			c = db.rawQuery(sql, null);
			Log.e("tag", "c:"+c.getCount());
			// Collects every _url for the record and user, across all types and items. Returns an
			// empty list when nothing matches and null when reading fails.
			if(c != null && c.moveToFirst()) {
				do {
					String url = c.getString(c.getColumnIndexOrThrow("_url"));
					Log.e("wll", "====url===:"+url);
					list_path.add(url);
				} while(c.moveToNext());
			}
			
        } catch (Exception e) {
        	Log.e("tag", "Exception"+e.getMessage());
        	return null;
        } finally {
        	if (c != null && !c.isClosed()) {
        		c.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        Log.e("tag", "数据库list_path:"+list_path);
        return list_path;
    }
    
    /**
     * 获取需要加载图片的地址
     * @param type
     * @param recordId
     * @param userId
     * @param promoinsId
     * @param itemId
     * @return
     */
    public synchronized String getImageItemInfo(String type ,
    		long recordId, long userId , long promoinsId  ,long itemId){
        SQLiteDatabase db = getWriteDataBase();
        String sql = "select * from uploadImage_table where recordId = "
        +String.valueOf(recordId)+ " and userId = "+String.valueOf(userId)+ " and type = ?"
        +"  and promoinId = "+promoinsId+" and itemId = "+itemId;
        Log.v("tag", "sql:"+sql);
        // This query also runs outside the try, so a failing query throws to the caller. Only
        // failures while reading rows return null.
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(type) });
        List<String> list_path = new ArrayList<String>();
        try {
            if(c != null && c.moveToFirst()) {
                do {
                		String url = c.getString(c.getColumnIndexOrThrow("_url"));
                		Log.v("tag", "取出来的url："+url);
                		list_path.add(url);
                } while(c.moveToNext());
            }
        } catch (Exception e) {
        	return null;
        } finally {
        	if (c != null && !c.isClosed()) {
        		c.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        // Only the first matching url is returned, and "" when there is none.
        return list_path.size() > 0 ? list_path.get(0) : "";
    }
    
    
    /**
     * 更新图片停留表的图片地址
     * @param type
     * @param recordId
     * @param userId
     * @param promoinsId
     * @param itemId
     * @param url
     * @return
     */
    public synchronized boolean updateImageInfo(String type ,
    		long recordId, long userId , long promoinsId  ,int itemId,String url){
        SQLiteDatabase db = getReadDataBase();
        ContentValues values = new ContentValues();
        try {
        	values.put("_url", url);
			db.update("uploadImage_table", values, "userId = "+String.valueOf(userId)+
					" and recordId = "+String.valueOf(recordId)+" and promoinId"
					+" = "+promoinsId + " and type = ?"+" and itemId = "+itemId, new String[] { String.valueOf(type) });
			Log.v("tag", "更新图片成功...");
        }catch(Exception e){
        	return false;
        }
        finally{
        	if (db != null) {
        		db.close();
        	}
        }
        return true;
    }
    
    
    /**
     * 获取门店小结信息
     * @param visitFlowInfo
     * @return
     */
	public synchronized TouInStoreInfo getTouInStoreInfo (VisitFlowInfo visitFlowInfo) {
		PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        StringBuffer sb = new StringBuffer();
        sb.append("select * from ");
		sb.append("tourInStoreTable_table");
		sb.append(" where mId="+visitFlowInfo.getCommentId());
	    sb.append(" and mUserId="+String.valueOf(visitFlowInfo.getUserId()));
	    Cursor c = null;
	    TouInStoreInfo mTouInStoreInfo = new TouInStoreInfo();
	    Log.v("tag", "sql:"+sb.toString());
		try {
			c = db.rawQuery(sb.toString(), null);
			// Each row overwrites the same object, so the last row wins. With no row or an error,
			// an empty TouInStoreInfo is returned, never null.
			if(null != c && c.moveToFirst()) {
				do {
					mTouInStoreInfo.setmShopId(c.getString(c.getColumnIndexOrThrow("mShopId")));
					mTouInStoreInfo.setSummaryId(c.getString(c.getColumnIndexOrThrow("mSummaryId")));
					Log.v("tag", "c.getString(c.getColumnIndexOrThrow(TourInStoreTable._summaryId):"+c.getString(c.getColumnIndexOrThrow("mSummaryId")));
					mTouInStoreInfo.setSummaryContent(c.getString(c.getColumnIndexOrThrow("summaryContent")));
					mTouInStoreInfo.setUserId(String.valueOf(visitFlowInfo.getUserId()));
				} while(c.moveToNext());
			}
		}catch (Exception e) {
			Log.v("tag", "error:"+e.getMessage());
		}finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	    return mTouInStoreInfo;
	}
	
	public int getPromotionCount(VisitFlowInfo visitFlowInfo) {
		SQLiteDatabase db = getReadDataBase();
        StringBuffer sb = new StringBuffer();
        String[] ids = null;
        sb.append("select * from ");
		sb.append("promotionComplete_table");
		sb.append(" where mId="+visitFlowInfo.getPromotionId());
	    // rawQuery runs outside the try, so a failing query throws to the caller instead of
	    // returning 0.
	    Cursor c = db.rawQuery(sb.toString(), null);
	    PromotionsFinishInfo pf = new PromotionsFinishInfo();
	    try {
		    if(null != c) {
		    	if(c.moveToFirst()) {
			    	do{
						pf.setmId(c.getString(c.getColumnIndexOrThrow("mId")));
						pf.setmIds(c.getString(c.getColumnIndexOrThrow("promotionId")));
						// promotionId holds a comma-separated list, and the count is the number of
						// its parts, so "3,7,9" gives 3. An empty string still splits into one
						// part and counts as 1. Only the last row read decides the result.
						ids = pf.getmIds().split(",");
			    	}while (c.moveToNext());
		    	}
		    }
	    }catch (Exception e) {
			
		}finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	    // Returns 0 when no row matches, or when the first row read throws before ids is set.
	    return ids == null ? 0 : ids.length;
	}
	
	/**
	 * 返回生动化检查表中对应记录的条数
	 * @param vicidId
	 * @return
	 */
	public int getVividReviewCount(long vicidId) {
		SQLiteDatabase db = getReadDataBase();
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ");
		sb.append("vicidReview_table");
		sb.append(" where mId="+vicidId);
		Cursor c = db.rawQuery(sb.toString(), null);
		int count = 0;
		// With no cursor the database is closed here, because the finally below is not reached.
		if (c == null) {
			if (db != null) {
				db.close();
			}
			return 0;
		}
		try {
			// The count covers every vicidReview_table row with this mId.
			count = c.getCount();
		} catch(Exception e) {
			
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
	
	public int getTouInStoreCount() {
		// Always returns 1.
		return 1;
	}
	
	public int getShopCount( VisitFlowInfo visitFlowInfo) {
		// Always returns 1, whatever visitFlowInfo holds.
		return 1;
	}
    
    /**
     * 删除同类表及其条目表的数据
     * @param shopId
     * @param userId
     * @param recordId
     * @param similarId 大于0时按该ID删除，否则按门店、用户和记录删除
     * @return
     */
    public boolean deleteSimilar(long shopId , long userId , long recordId , long similarId) {
        try {
            SQLiteDatabase db = getWriteDataBase();
            StringBuilder sbSimilarTable = new StringBuilder();
            if (similarId > 0) {
                sbSimilarTable.append("_id").append("=");
                sbSimilarTable.append(similarId);
            } else {
                sbSimilarTable.append("shop_id").append("=");
                sbSimilarTable.append(shopId).append(" and ");
                sbSimilarTable.append("user_id").append("=");
                sbSimilarTable.append(userId).append(" and ");
                sbSimilarTable.append("record_id").append("=");
                sbSimilarTable.append(recordId);
            }
            // The two deletes are not in a transaction. If the second fails, the similar_table
            // rows remain deleted and false is returned.
            db.delete("similar_table", sbSimilarTable.toString(), null);
            
            StringBuilder sbSimilarItemSaveTable = new StringBuilder();
            if (similarId > 0) {
                sbSimilarItemSaveTable.append("similarId").append("=");
                sbSimilarItemSaveTable.append(similarId);
            } else {
                sbSimilarItemSaveTable.append("userId").append("=");
                sbSimilarItemSaveTable.append(userId).append(" and ");
                sbSimilarItemSaveTable.append("recordId").append("=");
                sbSimilarItemSaveTable.append(recordId);
            }
            db.delete("similar_item_save_table", sbSimilarItemSaveTable.toString(), null);
            return true;
        } catch (Exception e) {
            e.printStackTrace(); 
        }
        return false;
    }
    
    /**
     * 删除关系表,完成表,直销表,小结
     * @param info
     */
    public boolean deleteVivstFlow(VisitFlowInfo info) {
        SQLiteDatabase db = getWriteDataBase();
        try {
            // Each delete is applied on its own, so a failure partway leaves the earlier tables
            // already cleared and returns false.
            db.delete("visitFlow_table", "mRecordId = " + info.getRecordId(), null);
            Log.v("wll", "删除关系表成功");
            db.delete("promotionComplete_table", "mId = " + info.getPromotionId(), null);
            Log.v("wll", "删除完成表成功");
            db.delete("vicidReview_table", "mId = " + info.getVicidId(), null);
            Log.v("wll", "删除生动化检查表成功");
            db.delete("tourInStoreTable_table", "mId = " + info.getCommentId(), null);
            Log.v("wll", "删除小结表表成功");
            // A similarId of 0 forces the shop, user and record filter, with the comment id used
            // for the shop_id match.
            deleteSimilar(info.getCommentId(), info.getUserId(), info.getRecordId(), 0);
        }catch(Exception e){
            return false;
        }finally{
            if (db != null) {
            	db.close();
            }
        }
        return true;
    }
	
    /**
     * 更新巡店表
     * @param info
     * @param flag
     * @return
     */
    public boolean updateVisvsDian(VisitFlowInfo info,byte flag) {
        String selections = "";
        // UPLOADED sets flow_flag; every other flag value is written to excuse_flag.
        if (flag == VisitInfo.UPLOADED) {
            selections = "flow_flag="+flag;
        } else {
            selections = "excuse_flag="+flag;
        }
        String[] selection = {selections};
        String where1 = "shop_id="+info.getCustomerId();
        String where2 = "plan_id="+info.getPlanId();
        String where3 = "user_id="+Constants.userId;
        String where4 = "record_id="+info.getRecordId();
        // The row must match the customer as shop_id, the plan, the current Constants.userId and
        // the record.
        String[] where = {where1,where2,where3,where4};
        boolean bool = updateTable("visitInfo_table", selection, where);
        Log.v("wll","更新巡店表:"+(bool ?"成功":"失败"));
        return bool;
    }
    
    /**
     * 更新巡店表：无计划时删除临时记录，否则恢复为初始状态
     * @param info
     * @param flag
     */
    public void updateVistInfo(VisitFlowInfo info,byte flag) {
        String where1 = "";
        // A plan id of 0 marks a temporary visit, whose row is deleted. A planned visit is reset
        // to UNDO and UN_UPLOADED with an empty excuse_time.
        if(info.getPlanId() == 0 ){
			where1 = "shop_id="+info.getCustomerId()+" and user_id="+Constants.userId+" and record_id="+info.getRecordId();
   			boolean falg = deleteTable("visitInfo_table", where1);
   			Log.v("zwb", "删除临时:"+(falg ? "成功" : "失败"));
        }else{
	        where1 = "shop_id="+info.getCustomerId()+" and user_id="+Constants.userId+" and record_id="+info.getRecordId()+" and plan_id = "+info.getPlanId();
	        ContentValues values = new ContentValues();
	        values.put("excuse_flag",VisitInfo.UNDO);
	        values.put("flow_flag", VisitInfo.UN_UPLOADED);
	        values.put("excuse_time", "");
	        int falg =  getWriteDataBase().update("visitInfo_table", values, where1, null);
	        // Success is logged only when exactly one row was updated.
	        Log.v("zwb", "更新计划:"+(falg == 1 ? "成功" : "失败"));
        }
    }
    
    /**
     * 返回促销ID
     * @param id
     * @return
     */
    public String getPromotionsIDs(long id) {
        SQLiteDatabase db = getReadDataBase();
        StringBuffer sb = new StringBuffer();
        sb.append("select promotionId");
        sb.append(" from promotionComplete_table");
        sb.append(" where mId = "+id);
        Cursor c = db.rawQuery(sb.toString(), null);
        // Holds the last row's promotionId, or "" when no row matches or reading fails. The value
        // is a comma-separated list as split by deletePromotionsInfo.
        String  ids = "";
        try {
            if(null != c){
                if(c.moveToFirst()){
                    do{
                        ids = c.getString(c.getColumnIndexOrThrow("promotionId"));
                        
                    }while (c.moveToNext());
                }
            }
        }catch (Exception e) {
            
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
            
        }
        return ids ;
    }
    
    
    /**
     * 删除促销table 3个表
     * @param ids
     * @param info
     * @param flag
     * @return
     */
    public boolean deletePromotionsInfo(String ids ,VisitFlowInfo info,byte flag) {
        // Each comma-separated id is deleted from the save and item-save tables.
        String[] splite = ids.split(",");
        SQLiteDatabase db = getWriteDataBase();
        try {
            for(int i=0;i<splite.length;i++ ) {
                db.delete("promotion_save_table", "promotion_id = "+StringUtil.stringToLong(splite[i]), null);
                Log.v("wll", "删除保存表成功");
                db.delete("promotion_item_save_table", "promotion_id = "+StringUtil.stringToLong(splite[i]), null);
                Log.v("wll", "删除保存项目表成功");
                // The promotion-to-customer link is removed only for an uploaded visit and only
                // for this customer.
                if(flag == VisitInfo.UPLOADED) {
                    db.delete("promotion_to_customer_table", "promotion_id = "+StringUtil.stringToLong(splite[i])+
                            " and customer_id = "+info.getCustomerId(), null);
                }
                Log.v("wll", "删除促销门店关系表成功");
            }
        }catch(Exception e){
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 删除促销表数据
     * @param db
     * @param whereClause
     * @param selectionArgs
     * @return
     */
	public synchronized int deletePromotionsInfo(SQLiteDatabase db, String whereClause, String[] selectionArgs) {
		// The caller owns db. It is closed here only when delete throws, and 0 is returned then.
		// Otherwise the count of deleted rows is returned.
		int flag = 0;
		try {
			flag = db.delete("promotion_table", whereClause, selectionArgs);
		} catch (Exception e) {
			db.close();
		}
		return flag;
	}
    
	/**
	 * 拜访条件不满足的时候将巡店表恢复为初始状态
	 * @param plan_id
	 * @param user_id
	 * @param shop_id
	 * @return
	 */
	public boolean updateVisitFail(long plan_id, long user_id, long shop_id) {
		SQLiteDatabase db = getWriteDataBase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("flow_flag", VisitInfo.UN_UPLOADED);
			cv.put("excuse_flag", VisitInfo.UNDO);
			cv.put("excuse_time", "");
			// Only rows currently marked FAILE are reset, so rows in any other state for the same
			// plan, user and shop are left alone.
			db.update("visitInfo_table", cv, 
					"plan_id = "+plan_id+" and user_id" + 
					" = "+user_id + " and excuse_flag = "+VisitInfo.FAILE + " and shop_id = " + shop_id, 
					null);
		} catch (Exception e) {
			Log.v("tag", "===============更新失败================="+e.getMessage());
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return true;
	}
	

	/**
	 * 拜访条件不满足的时候将巡店表标记为失败
	 * @param plan_id
	 * @param user_id
	 * @param shop_id
	 * @return
	 */
	public boolean finishVisitFail(long plan_id, long user_id, long shop_id) {
		SQLiteDatabase db = getWriteDataBase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("flow_flag", VisitInfo.UPLOADED);
			cv.put("excuse_flag", VisitInfo.FAILE);
			// No excuse_flag condition is applied, so every row for the plan, user and shop
			// becomes UPLOADED and FAILE. updateVisitFail undoes this.
			int i =db.update("visitInfo_table", cv, 
					"plan_id = "+plan_id+" and user_id" + 
					" = "+user_id + " and shop_id = " + shop_id, 
					null);
			Log.v("tag", "sql:plan_id = "+plan_id+" and user_id" + 
					" = "+user_id + " and  and shop_id = " + shop_id+" i:"+i);
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return true;
	}
}
