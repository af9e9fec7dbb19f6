package com.talrolia.fmcg.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.model.PromtiomsProjectInfo;
import com.talrolia.fmcg.model.TouInStoreInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import com.talrolia.fmcg.model.VividReview;
import com.talrolia.fmcg.provider.PersonDBOpenHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Reads and writes visit records, visit flow, vivid reviews, check items and
 * promotion data in the local SQLite store.
 */
public class FmcgDBUtils {

	/**
	 * This context is shared by all instances and is used to build the helper in
	 * getVividCheckInfoList.
	 */
	private static Context mContext;
	private PersonDBOpenHelper helper;



	public synchronized int getCountDoneVisit(long mUserId) {
		int result = 0;
		// Only visits tied to a plan (plan_id above 0) whose excuse_flag differs from
		// VisitInfo.UNDO are counted. The result stays 0 when the database is not open or the
		// query fails.
		String sql = "select count(*) as count from visitInfo_table where user_id=" + mUserId + " and excuse_flag<>" + (int) VisitInfo.UNDO + " and plan_id> 0";
		SQLiteDatabase db = getReadDataBase();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
				}
			} catch (Exception ex) {
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

	/**
	 * 保存已进入的门店
	 * 
	 * @param visitInfo
	 */
	public synchronized boolean insertVisitInfo(SQLiteDatabase db,VisitInfo visitInfo) {
		// This overload writes through the caller's database and leaves it open. It does not set
		// record_id, unlike the overload below.
		boolean result = false;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("plan_id", Long.valueOf(visitInfo.getPlanId()));
			initialValues.put("shop_id", Long.valueOf(visitInfo.getCustomerId()));
			initialValues.put("user_id", Long.valueOf(visitInfo.getUserId()));
			initialValues.put("plan_type", Byte.valueOf(visitInfo.getPlanType()));
			initialValues.put("begin_date", visitInfo.getStartTime());
			initialValues.put("end_date", visitInfo.getEndTime());
			initialValues.put("plan_status", Byte.valueOf(visitInfo.getStatus()));
			initialValues.put("plan_execute_status", Byte.valueOf(visitInfo.getPlanExecuteStatus()));
			initialValues.put("flow_flag", Byte.valueOf(visitInfo.getFlowFlag()));
			initialValues.put("excuse_flag", Byte.valueOf(visitInfo.getExcuseFlag()));
			initialValues.put("plan_no", visitInfo.getNo());
			initialValues.put("excuse_time", visitInfo.getExecuteTime());
			initialValues.put("leave_cause", visitInfo.getCause());
			initialValues.put("inspected", Long.valueOf(visitInfo.getInspected()));
			// The return value of insert is not inspected, so true only means that no exception
			// was thrown.
			db.insert("visitInfo_table", null, initialValues);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * This overload opens and closes its own writable database and also stores record_id.
	 */
	public synchronized boolean insertVisitInfo(VisitInfo visitInfo) {
		boolean result = false;
		SQLiteDatabase db = getWriteDataBase();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("plan_id", Long.valueOf(visitInfo.getPlanId()));
			initialValues.put("shop_id", Long.valueOf(visitInfo.getCustomerId()));
			initialValues.put("user_id", Long.valueOf(visitInfo.getUserId()));
			initialValues.put("plan_type", Byte.valueOf(visitInfo.getPlanType()));
			initialValues.put("begin_date", visitInfo.getStartTime());
			initialValues.put("end_date", visitInfo.getEndTime());
			initialValues.put("plan_status", Byte.valueOf(visitInfo.getStatus()));
			initialValues.put("plan_execute_status", Byte.valueOf(visitInfo.getPlanExecuteStatus()));
			initialValues.put("flow_flag", Byte.valueOf(visitInfo.getFlowFlag()));
			initialValues.put("excuse_flag", Byte.valueOf(visitInfo.getExcuseFlag()));
			initialValues.put("plan_no", visitInfo.getNo());
			initialValues.put("excuse_time", visitInfo.getExecuteTime());
			initialValues.put("leave_cause", visitInfo.getCause());
			initialValues.put("inspected", Long.valueOf(visitInfo.getInspected()));
			initialValues.put("record_id", Long.valueOf(visitInfo.getRecordId()));

			db.insert("visitInfo_table", null, initialValues);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}


	/**
	 * 做返回访店数据
	 */
	public synchronized List<VisitInfo> selectAllVisitInfos(long userId) {
		SQLiteDatabase db = null;
		// The newest execute time comes first.
		String sql = "select * from visitInfo_table where user_id = " + userId + " order by excuse_time DESC ";
		Cursor cursor = null;
		VisitInfo visitInfo;
		List<VisitInfo> lstVisit = new ArrayList<VisitInfo>();
		db = getReadDataBase();
		if (db.isOpen()) {
			cursor = db.rawQuery(sql, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					do {
						visitInfo = new VisitInfo();
						visitInfo.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
						visitInfo.setCause(cursor.getString(cursor.getColumnIndexOrThrow("leave_cause")));
						visitInfo.setCustomerId(cursor.getLong(cursor.getColumnIndexOrThrow("shop_id")));
						visitInfo.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow("end_date")));
						visitInfo.setFlowFlag((byte) cursor.getInt(cursor.getColumnIndexOrThrow("flow_flag")));
						visitInfo.setPlanId(cursor.getLong(cursor.getColumnIndexOrThrow("plan_id")));
						visitInfo.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("begin_date")));
						visitInfo.setStatus((byte) cursor.getInt(cursor.getColumnIndexOrThrow("plan_status")));
						visitInfo.setPlanExecuteStatus((byte) cursor.getInt(cursor.getColumnIndexOrThrow("plan_execute_status")));
						visitInfo.setShopInfo(getShopInfoById(visitInfo.getCustomerId()));
						visitInfo.setExcuseFlag((byte)cursor.getInt(cursor.getColumnIndexOrThrow("excuse_flag")));
						visitInfo.setInspected((long)cursor.getLong(cursor.getColumnIndexOrThrow("inspected")));
						visitInfo.setExecuteTime(cursor.getString(cursor.getColumnIndexOrThrow("excuse_time")));
						lstVisit.add(visitInfo);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		// The list is empty, never null, when no rows match or the database is not open.
		return lstVisit;
	}





	public synchronized Vector<TouInStoreInfo> getToUploadTouInStoreInfo() {
		return null;
	}



	/**
	 * 获取生动化检查任务
	 */
	public synchronized List<VisitFlowInfo> getVisitFlowInfoList(long userId) {
		SQLiteDatabase db = getReadDataBase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("visitFlow_table");
		sql.append(" where mUserId=" + userId);
		Cursor cursor = null;

		VisitFlowInfo vividinfo = null;
		List<VisitFlowInfo> lst = new ArrayList<VisitFlowInfo>();
		try {

			cursor = db.rawQuery(sql.toString(), null);

			if (cursor != null && cursor.moveToFirst()) {

				do {
					vividinfo = new VisitFlowInfo();

					vividinfo.setRecordId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mRecordId"))));
					vividinfo.setArrivedId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mArrivedId"))));
					// mCommentId and mVicidId are read as int and turned back into text before
					// parsing, so a NULL column gives 0.
					vividinfo.setCommentId(StringUtil.stringToLong("" + cursor.getInt(cursor.getColumnIndexOrThrow("mCommentId"))));
					vividinfo.setPlanId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mPlanId"))));
					vividinfo.setCustomerCheckId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mCustomerCheckId"))));
					vividinfo.setmAuctionId(cursor.getLong(cursor.getColumnIndexOrThrow("mAuctionId")));
					vividinfo.setmProductId(cursor.getLong(cursor.getColumnIndexOrThrow("mProductId")));
					vividinfo.setmDailId(cursor.getLong(cursor.getColumnIndexOrThrow("mDailId")));
					vividinfo.setPromotionId(StringUtil.stringToLong("" + cursor.getString(cursor.getColumnIndexOrThrow("mPromotionId"))));
					vividinfo.setIsComplete(StringUtil.stringToInteger(cursor.getString(cursor
							.getColumnIndexOrThrow("mIsComplete"))));
					vividinfo.setUpdateTime(cursor.getString(cursor.getColumnIndexOrThrow("mUpdateTime")));
					// The user id comes from the argument, which equals the filter value, so the
					// column is not read.
					vividinfo.setUserId(userId);
					vividinfo.setCustomerId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mCustomerId"))));
					vividinfo.setVicidId(StringUtil.stringToLong(""+cursor.getInt(cursor.getColumnIndexOrThrow("mVicidId"))));
					vividinfo.setRecordSize(StringUtil.string2Double(cursor.getString(cursor.getColumnIndexOrThrow("mRecordSize")), 0.0));
					vividinfo.setUploadedSize(StringUtil.string2Double(cursor.getString(cursor.getColumnIndexOrThrow("mUploadedSize")), 0.0));
					vividinfo.setUploadState(cursor.getInt(cursor.getColumnIndexOrThrow("mUploadState")));
					
					lst.add(vividinfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Any failure is swallowed, and the rows read so far, or an empty list, are returned.
		return lst;
	}

	public VividReview getVividReview(long vicidId,long userId) {
		Log.v("tag", "getVividReview");
		SQLiteDatabase db = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("vicidReview_table");
		sql.append(" where mId=" + String.valueOf(vicidId));
		Cursor cursor = null;
		VividReview vivid = new VividReview();
		try {
			db = getReadDataBase();
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {
				// The same VividReview is filled on every pass, so if several rows share mId, the
				// last row's values are the ones returned.
				do {
					long id = StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mId")));
					// A stored row whose mId parses to 0 makes the method return null. When no row
					// matches, it returns an empty VividReview instead, so callers must handle
					// both. The finally block still closes the cursor and database on this early
					// return.
					if (id == 0) {
						return null;
					}

					vivid.setmId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mId"))));
					vivid.setmShopId(StringUtil.stringToLong(cursor.getString(cursor
							.getColumnIndexOrThrow("_mShopId"))));
					vivid.setmPoster(cursor.getString(cursor.getColumnIndexOrThrow("mPoster")));
					vivid.setmPosterNum(cursor.getInt(cursor.getColumnIndexOrThrow("mPosterNum")));
					vivid.setmShelf(cursor.getString(cursor.getColumnIndexOrThrow("mShelf")));
					vivid.setmWeiDang(cursor.getString(cursor.getColumnIndexOrThrow("mWeiDang")));
					vivid.setmChaPai(cursor.getString(cursor.getColumnIndexOrThrow("mWeiDang")));
					vivid.setmDiaoqi(cursor.getString(cursor.getColumnIndexOrThrow("mDiaoqi")));
					vivid.setmTaiKa(cursor.getString(cursor.getColumnIndexOrThrow("mTaiKa")));
					vivid.setmSample(cursor.getString(cursor.getColumnIndexOrThrow("mSample")));
					vivid.setmShoppingGuide(cursor.getString(cursor.getColumnIndexOrThrow("mShoppingGuide")));
					vivid.setmDecoratingBooth(cursor.getString(cursor.getColumnIndexOrThrow("mDecoratingBooth")));
					vivid.setmNodes(cursor.getString(cursor.getColumnIndexOrThrow("mNodes")));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("tag", "e:" + e.getMessage());
			e.printStackTrace();
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return vivid;
	}

	/**
	 * 从本地库获取生动化检查项
	 */
	public List<VividCheckItemInfo> getVividCheckInfoList(VisitFlowInfo visitFlowInfo, long userId) {
		SQLiteDatabase db= null;
		Cursor cursor = null;
		List<VividCheckItemInfo> vividList = null;
		try {
			// This opens its own PersonDBOpenHelper on the static mContext, so mContext must
			// already be set when this runs.
			PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
			db = helper.getReadableDatabase();
			// Rows must match the record, user and shop held in visitFlowInfo, and come back
			// ordered by the sort column.
			String sql = "select * from vividSaveCheck_table where record_id = " + visitFlowInfo.getRecordId()
					+ " and userId = " + visitFlowInfo.getUserId() + " and shopId = " + visitFlowInfo.getCustomerId()
					+ " order by sort";
			Log.e("zwb", "生动化检查:" + sql);
			cursor = db.rawQuery(sql, null);
			Log.e("zwb", "count:" + cursor.getCount());
			vividList = new ArrayList<VividCheckItemInfo>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					VividCheckItemInfo map = new VividCheckItemInfo();
					map.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
					map.setIsCheck(cursor.getInt(cursor.getColumnIndexOrThrow("isCheck")));
					map.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("photo_url")));
					map.setItemId(cursor.getInt(cursor.getColumnIndexOrThrow("itemId")));
					// record_id is parsed with Long.parseLong. A non-numeric value throws, which
					// ends the loop, and the rows read so far are returned.
					map.setRecordId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("record_id"))));
					map.setShopId(cursor.getLong(cursor.getColumnIndexOrThrow("shopId")));
					map.setLivelySellId(cursor.getString(cursor.getColumnIndexOrThrow("vivid_ids")));

					vividList.add(map);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e("zwb", "e:" + e.getMessage());
		} finally {
			cursor.close();
			db.close();
			
		}
		return vividList;
	}

	public List<VividCheckItemInfo> getShowVividCheckItemInfo(long recordId,long shopId){



		// The left outer join keeps every check item for this shop and user, even when nothing has
		// been saved for recordId. In that case isCheck and photo_url come back NULL. recordId and
		// shopId are cast to int before going into the SQL, so a value above the int range wraps;
		// for example 4294967297 becomes 1.
		String sql = "select distinct vc.item_id , vc.zh_name , vcs.isCheck , vc.is_has_photo , vcs.photo_url, vc.shop_id, vc.lively_sell_id, vc._id from "
				+"vividCheck_table vc left outer join vividSaveCheck_table vcs on vc.item_id = vcs.itemId and vcs.record_id = "+(int)recordId+" where vc.shop_id = "+(int)shopId+" and vc.vas_user_id = "+Constants.userId
				+" order by vc.sort";
		Log.v("tag", "sql====:" + sql);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<VividCheckItemInfo> list = new ArrayList<VividCheckItemInfo>();
		VividCheckItemInfo info;
		try {
			db = getReadDataBase();
			cursor = db.rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					info = new VividCheckItemInfo();
					// Columns are read by position, so the select list above must keep this order,
					// from item_id at 0 to _id at 7.
					info.setItemId(cursor.getLong(0));
					info.setItemName(cursor.getString(1));
					info.setIsCheck(cursor.getInt(2));
					info.setIsPhoto(cursor.getInt(3));
					info.setUrl(cursor.getString(4));
					info.setVasUserId(Constants.userId);
					info.setShopId(cursor.getLong(5));
					info.setLivelySellId(cursor.getString(6));
					info.setId(cursor.getLong(7));
					// recordId is taken from the argument because the joined saved row may be
					// absent.
					info.setRecordId(recordId);
					list.add(info);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
			db.close();
		}

		return list;
	}
	
	
	public synchronized boolean updatePromtionsInfoImage(PromtiomsProjectInfo p,long promotionid,long recordId){
		SQLiteDatabase db = getWriteDataBase();
		try{
			ContentValues values = new ContentValues();
			values.put("photos", p.getPhoto());
			Log.v("wll", "修改促销保存表数据里的图片路径成功:"+p.getPhoto());
			// The row is found by item id, promotion and record. Matching no row still returns
			// true.
			db.update("promotion_item_save_table", values, "id = "+p.getId()+" and promotion_id = "+promotionid+" and record_id = "+recordId, null);
			
		}catch(Exception e){
			Log.v("wll", "error:"+e.getMessage());
			return false;
		}finally{
			if(db != null){
				db.close();
			}
		}
		
		return true;
	}
	
	public String getUpdatePromtionsPhoto(long itemId,long recordId,long promotionId){
		
		SQLiteDatabase db = getReadDataBase();
		String url = "";
		String sql = "select photos from promotion_item_save_table where id = "+itemId+" and promotion_id = "+promotionId+" and record_id = "+recordId;
		Log.v("wll", "=====sql:==="+sql);
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sql, null);
			// The method returns "" when no row matches. A NULL photos column is returned as null.
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				url = cursor.getString(0);
			}
		}catch(Exception e){
			
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			db.close();
		}
		
		return url;
	}
	
	
	public synchronized boolean updatePromtionInfo(PromotionsInfo p,long recordId){
		// The method first checks for a saved header row for this record and promotion. It then
		// updates the header and its items if one exists, otherwise it inserts them.
		SQLiteDatabase db = getReadDataBase();
		try{
			boolean flag = false;
			String sql = "select * from promotion_save_table where record_id = "+recordId+" and promotion_id = "+p.getId();
			Cursor cursor = null;
			try{
				cursor = db.rawQuery(sql, null);
				if(cursor!=null&&cursor.getCount()!=0){
					cursor.moveToFirst();
					// The first column of the saved row decides. A 0 there counts as no saved row,
					// which sends the work to the insert branch.
					if(cursor.getLong(0) == 0){
						flag = false;
					}else{
						flag = true;
					}
				}else{
					flag = false;
				}
				
			}catch(Exception e){
				Log.v("tag", "error:"+e.getMessage());
			}finally{
				cursor.close();
				db.close();
			}
			
			// The read handle was closed in the inner finally. Reassigning db here means the outer
			// finally closes the writable handle.
			db = getWriteDataBase();
			
			Log.v("tag", "flag:"+flag);
			
			if(flag){
					ContentValues values = new ContentValues();
					values.put("note", p.getmNotes());
					int bool = db.update("promotion_save_table", values, "promotion_id = "+p.getId()+" and record_id = "+recordId, null);
					Log.v("zwb", "更新成功1: mNodes:"+p.getmNotes()+" where:id = "+p.getId()+" and record_id = "+recordId+" bool:"+bool);
					
					// values1 is reused for every item. Each put overwrites the previous item's
					// value, so only the current item's fields are written.
					ContentValues values1 = new ContentValues();
					List<PromtiomsProjectInfo> info_list = p.getList();	
					for(int i= 0 ;i<info_list.size();i++){
						values1.put("is_checked", info_list.get(i).getCheck());
						values1.put("item_value", info_list.get(i).getValue());
						db.update("promotion_item_save_table", values1, "id = "+((int)info_list.get(i).getId())+" and record_id = "+recordId+" and promotion_id = "+p.getId(), null);
						
						Log.v("zwb", "更新成功2:");
					}
					
				}else{
					ContentValues values = new ContentValues();
					// Ids are cast to int before storage, so a record or promotion id above the
					// int range wraps.
					values.put("record_id", ((int)recordId));
					values.put("promotion_id", ((int)p.getId()));
					// A null note becomes "" on insert. The update branch stores the note as it
					// is.
					values.put("note", p.getmNotes()==null?"":p.getmNotes());
					db.insert("promotion_save_table", null, values);
					Log.v("zwb", "插入成功1:");
					
					ContentValues values1 = new ContentValues();
					List<PromtiomsProjectInfo> info_list = p.getList();	
					for(int i= 0 ;i<info_list.size();i++){
						values1.put("is_checked", info_list.get(i).getCheck());
						values1.put("record_id", ((int)recordId));
						values1.put("promotion_id", ((int)p.getId()));
						values1.put("item_value", info_list.get(i).getValue());
						values1.put("id", ((int)info_list.get(i).getId()));
						db.insert("promotion_item_save_table", null, values1);
						Log.v("zwb", "插入成功2:");
					}
					
				}
			Log.v("zwb", "插入成功3:");
			
			
		}catch(Exception e){
			return true;
		}finally{
			if(db!= null){
				db.close();
			}
		}
		
		return true;
	}

	public synchronized boolean updateViviCheckInfoImage(VividCheckItemInfo vividCheckItemInfo){
		SQLiteDatabase db = getWriteDataBase();
		try{
			ContentValues values = new ContentValues();
			values.put("photo_url", vividCheckItemInfo.getUrl());

			// The stored row must match the item, the current Constants.userId, the shop, the
			// record and _id.
			String where = "itemId = "+vividCheckItemInfo.getItemId()+" and userId = "+Constants.userId+" and shopId = "+vividCheckItemInfo.getShopId()+" and record_id = "+vividCheckItemInfo.getRecordId()+" and _id = "+vividCheckItemInfo.getId();

			db.update("vividSaveCheck_table", values, where, null);
			// True once update runs without throwing, even if no row matched. False only when an
			// exception occurs.
			return true;
		}catch(Exception e){
		}finally{
			if(db!= null){
				db.close();
			}
		}
		return false;
	}
	
	
}
