package com.talrolia.fmcg.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ArrivedInfo;
import com.talrolia.fmcg.model.DataDictionaryInfo;
import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.ShopInfoCheck;
import com.talrolia.fmcg.model.TouInStoreInfo;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import java.util.ArrayList;
import java.util.List;

public class FmcgDBUtils {

	/**
	 * 查询客户
	 * @param key 按店铺名或线路名模糊查询的关键字
	 * @param vasUserId vasUserId
	 */
	public List<ShopInfo> queryCustomer(String key, long vasUserId){
		String sql;
		StringBuffer sqlBuffer = new StringBuffer();
		List<String> selectionArgs = new ArrayList<String>();
		sqlBuffer.append("select * from shopInfo_table");
		// Only shops owned by this user are listed, and any shop that already has a visit with a
		// positive plan_id for the same user is left out. belong_person_id is compared as quoted
		// text.
		sqlBuffer.append(" where shop_id not in ( select shop_id from visitInfo_table where plan_id > 0 and user_id = "+vasUserId+" ) and belong_person_id = '" + vasUserId + "'");
		if(key!=null && !"".equals(key)){
			sqlBuffer.append(" and ((");
			sqlBuffer.append("shop_name");
			sqlBuffer.append(" like ?) or (");
			sqlBuffer.append("route_name");
			sqlBuffer.append(" like ?))");
			// The same pattern is added twice because the query has two placeholders, shop name
			// first and then route name. Keep the order and count in step with the SQL. Wrapping
			// the key in % matches it anywhere in either column.
			selectionArgs.add("%" + key + "%");
			selectionArgs.add("%" + key + "%");
		}
		
		sql = sqlBuffer.toString();
		System.out.println("sql=" + sql);
		Cursor cursor = null;
		// This stays null if opening or querying throws, so callers must handle null as well as an
		// empty list.
		List<ShopInfo> shopInfoList = null;
		SQLiteDatabase db = null;
		try {
			db = getReadDataBase();
			// With no key there are no placeholders, so null is passed instead of an argument
			// array.
			cursor = db.rawQuery(sql, selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]));
			if(cursor != null){
				shopInfoList = new ArrayList<ShopInfo>();
				// On an empty result moveToFirst finds no row and isAfterLast is already true, so
				// the loop adds nothing and an empty list is returned.
				cursor.moveToFirst();
				
		         while(!cursor.isAfterLast()){
		        	 ShopInfo shopInfo = new ShopInfo();
		        	 shopInfo.setShopInfoId(cursor.getLong(cursor.getColumnIndex("shop_id")));
		        	 shopInfo.setShopCode(cursor.getString(cursor.getColumnIndex("shop_code")));
		        	 shopInfo.setShopName(cursor.getString(cursor.getColumnIndex("shop_name")));
		        	 shopInfo.setShopType(cursor.getString(cursor.getColumnIndex("shop_type")));
		        	 shopInfo.setShoplevel(cursor.getString(cursor.getColumnIndex("shop_level")));
		        	 shopInfo.setShopAddress(cursor.getString(cursor.getColumnIndex("shop_address")));
		        	 shopInfo.setLinkManName(cursor.getString(cursor.getColumnIndex("linkman_name")));
		        	 shopInfo.setMobileNum(cursor.getString(cursor.getColumnIndex("linkman_mobile")));
		        	 shopInfo.setTelephoneNum(cursor.getString(cursor.getColumnIndex("shop_phone_num")));
		        	 shopInfo.setEmail(cursor.getString(cursor.getColumnIndex("linkman_email")));
		        	 shopInfo.setFax(cursor.getString(cursor.getColumnIndex("shop_fax")));
		        	 shopInfo.setBelongArea(cursor.getString(cursor.getColumnIndex("belong_area")));
		        	 shopInfo.setBelongSuperior(cursor.getString(cursor.getColumnIndex("belong_super")));
		        	 shopInfo.setBelongPersonId(cursor.getLong(cursor.getColumnIndex("belong_person_id")));
		        	 shopInfo.setPhotoPath(cursor.getString(cursor.getColumnIndex("photo_path")));
		        	 shopInfo.setLocateWay(cursor.getString(cursor.getColumnIndex("locate_way")));
		        	 shopInfo.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
		        	 shopInfo.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
		        	 shopInfo.setAddTime(cursor.getString(cursor.getColumnIndex("add_time")));
		        	 shopInfo.setComment(cursor.getString(cursor.getColumnIndex("comment")));
		        	 shopInfo.setLinkManPosition(cursor.getString(cursor.getColumnIndex("linkman_position")));
		        	 shopInfo.setRouteId(cursor.getLong(cursor.getColumnIndex("route_id")));
		        	 shopInfo.setRouteName(cursor.getString(cursor.getColumnIndex("route_name")));
				     shopInfoList.add(shopInfo);
				     cursor.moveToNext();
		         }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return shopInfoList;
	}
	
	/**
	 * 促销信息不写入本地库，直接返回成功
	 */
	public synchronized boolean insertPromotion(SQLiteDatabase db, PromotionsInfo newPromotion){
		// Nothing is written and db is not touched, so every promotion reports success.
		return true;
	} 
	
	/**
	 * 在线处理字典数据
	 * @param db
	 * @param dicInfo
	 */
	public synchronized boolean insertDictData(SQLiteDatabase db, DataDictionaryInfo dicInfo){
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			// result is still false at this point, so this block always runs.
			if(!result){
				values.put("dict_id", dicInfo.getDictId());
				values.put("name", dicInfo.getName());
				values.put("grade", dicInfo.getGrade());
				values.put("company_id", dicInfo.getCompanyId());
				values.put("type", dicInfo.getType());
				values.put("sort", dicInfo.getSort());
				values.put("add_company_id", dicInfo.getAddCompanyId());
				db.insert("dictionary_table", null, values);
				// true only means nothing threw. SQLiteDatabase.insert returns -1 on failure
				// without throwing, and that value is not checked.
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 保存生动化数据数据
	 * @param db
	 * @param data
	 */
	public synchronized boolean insertLivelyData(SQLiteDatabase db, VividCheckItemInfo data){
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			if(!result){
				values.put("item_id", data.getItemId());
				values.put("zh_name", data.getItemName());
				values.put("item_value", data.getValue());
				values.put("sort", data.getOrder());
				values.put("shop_id", data.getShopId());
				values.put("vas_user_id", data.getVasUserId());
				values.put("is_has_photo", data.getIsPhoto());
				values.put("lively_sell_id", data.getLivelySellId());
				db.insert("vividCheck_table", null, values);
				// As with the dictionary insert, true means no exception, not a confirmed row.
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 插入店铺到达表，并拓展附属表
	 * @param info
	 */
	public synchronized boolean doArriveIn(ArrivedInfo info){
		SQLiteDatabase db = getWriteDataBase();
		Cursor cursor = null;
		
		boolean result = false;
		String sql = "";
		try {
			// 插入店铺到达表
			ContentValues values = new ContentValues();
			if(!result){
				// Ids are stored as text in both tables. mArrivedId in visitFlow_table is later
				// joined against mId.
				values.put("mId", info.getId() + "");
				values.put("saveTime", info.getSaveTime());
				values.put("localPhotoPaths", info.getLocalPhotoPaths());
				values.put("serverPhotoPaths", info.getServerPhotoPaths());
				values.put("locateWay", info.getLocateWay());
				values.put("latitude", info.getLatitude());
				values.put("longitude", info.getLongitude());
				values.put("saveUserId", info.getSaveUserId() + "");
				db.insert("arrived_table", null, values);
				
				// 检测语句
				sql = "select * from arrived_table where mId = " + info.getId();
				db = getReadDataBase();
				cursor = db.rawQuery(sql, null);
				if(cursor!=null && cursor.moveToFirst()){
					System.out.println("测试用。。。。插入店铺到达表 -- 成功");
					System.out.println(cursor.getString(cursor.getColumnIndexOrThrow("mId")));
				}else{
					System.out.println("测试用。。。。插入店铺到达表 -- 失败");
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				db = getWriteDataBase();
			}
			
			// 插入拓展附属表
			
			if(!result){
				// Every per-step id starts at "0" and mIsComplete at "0". The flow row links the
				// record, customer, plan and this arrival through mArrivedId.
				values = new ContentValues();
				values.put("mRecordId", info.getRecordId() + "");
				values.put("mCustomerId", info.getCustomerId() + "");
				values.put("mArrivedId", info.getId() + "");
				values.put("mPlanId", info.getPlanId() + "");
				values.put("mCustomerCheckId", "0");
				values.put("mVicidId", "0");
				values.put("mPromotionId", "0");
				values.put("mCommentId", "0");
				values.put("mAuctionId", 0);
				values.put("mProductId", 0);
				values.put("mDailId", 0);
				values.put("mUploadFlowId", "0");
				values.put("mRecordSize", "0");
				values.put("mIsComplete", "0"); //是否采集完成
				values.put("mUserId", info.getSaveUserId() + "");
				values.put("mUploadedSize", "0");
				values.put("mUploadState", 0);
				values.put("mUpdateTime", info.getSaveTime());
				db.insert("visitFlow_table", null, values);
				
				// 检测语句
				sql = "select * from visitFlow_table where mRecordId = " + info.getRecordId();
				db = getReadDataBase();
				cursor = db.rawQuery(sql, null);
				if(cursor!=null && cursor.moveToFirst()){
					System.out.println("测试用。。。。插入记录表 -- 成功");
					System.out.println(cursor.getString(cursor.getColumnIndexOrThrow("mRecordId")));
				}else{
					System.out.println("测试用。。。。插入记录表 -- 失败");
				}
			}
			// Reached whenever neither insert threw, whatever the read-back checks printed.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 查询一条到达记录
	 * @param recordId
	 */
	public synchronized ArrivedInfo queryArriveIn(SQLiteDatabase db, long recordId){
		Cursor cursor = null;
		ArrivedInfo info = null; // 记录实体类
		String sql = "";
		try {
			// Only the first matching row is read, so one arrival per record is assumed.
			sql = "select a.* from arrived_table a, visitFlow_table v where a.mId = v.mArrivedId and v.mRecordId = " + recordId;
			// The db argument is replaced by a read handle, and that handle is closed in finally.
			db = getReadDataBase();
			cursor = db.rawQuery(sql, null);
			if(cursor!=null && cursor.moveToFirst()){
				System.out.println("测试用。。。。查询店铺到达表 -- 成功, 数据如下：");

				info = new ArrivedInfo();
				info.setLatitude(StringUtil.string2Double(cursor.getString(cursor.getColumnIndexOrThrow("latitude")), -1.0));
				info.setLongitude(StringUtil.string2Double(cursor.getString(cursor.getColumnIndexOrThrow("longitude")), -1.0));
				info.setLocalPhotoPaths(cursor.getString(cursor.getColumnIndexOrThrow("localPhotoPaths")));
				info.setSaveTime(cursor.getString(cursor.getColumnIndexOrThrow("saveTime")));
				
				System.out.println(info.getLatitude() + ", " + info.getLongitude());
				
			}else{
				System.out.println("测试用。。。。查询店铺到达表 -- 失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return info;
	}
	
	/**
	 * 往内部店铺表中插入有意义店铺总结
	 * @param db
	 * @param info
	 */
	public synchronized boolean insertTour(SQLiteDatabase db, TouInStoreInfo info){
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("mId", info.getmId());
			values.put("mSummaryId", info.getSummaryId());
			values.put("mShopId", info.getmShopId());
			values.put("summaryContent", info.getSummaryContent());
			values.put("mUserId", info.getUserId());
			values.put("mSumbitDate", info.getSumbitDate());
			
			db.insert("tourInStoreTable_table", null, values);
			result = true;
		} catch (Exception e) {
			// On failure this closes the caller's handle, so the caller cannot keep using it after
			// a false return.
			db.close();
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public long insertCheckShopInfo(ShopInfoCheck info){
		long shopCheckId = -1;
		ContentValues values = new ContentValues();
		SQLiteDatabase dataBase = null;
		try {
			dataBase = getWriteDataBase();
			// The check row, its guide and sample rows, and the shop address update commit
			// together. An exception before setTransactionSuccessful rolls all of them back when
			// endTransaction runs.
			dataBase.beginTransaction();
			values.put("shop_id", info.getShopInfoId());
			values.put("shop_name", info.getShopName());
			values.put("add_time", info.getAddTime());
			values.put("belong_area", info.getBelongArea());
			values.put("belong_area_name", info.getBelongAreaName());
			values.put("belong_person_id", info.getBelongPersonId());
			values.put("belong_super", info.getBelongSuperior());
			values.put("belong_super_name", info.getBelongSuperiorName());
			values.put("remark", info.getRemark());
			values.put("linkman_email", info.getEmail());
			values.put("shop_fax", info.getFax());
			values.put("latitude", info.getLatitude());
			values.put("locate_way", info.getLocateWay());
			values.put("longitude", info.getLongitude());
			values.put("linkman_mobile", info.getMobileNum());
			values.put("photo_path", info.getPhotoPath());
			values.put("shop_address", info.getShopAddress());
			values.put("shop_code", info.getShopCode());		
			values.put("shop_level", info.getShoplevel());
			values.put("shop_type", info.getShopType());
			values.put("shop_phone_num", info.getTelephoneNum());
			values.put("linkman_position", info.getLinkManPosition());
			values.put("linkman_id", info.getClientId());
			values.put("linkman_name", info.getLinkManName());
			values.put("checkTime", info.getCheckTime());
			values.put("checkPerson", info.getCheckPerson());
			
			// The new row id is needed as the foreign key for the guide and sample rows, so this
			// insert must come first.
			shopCheckId = dataBase.insert("shopInfoCheck_table", null, values);
			insertGuideCheckInfo(dataBase, info.getGuideInfoList(), shopCheckId);
			insertSampleCheckInfo(dataBase, info.getSampleInfoList(), shopCheckId);
			updateShopInfoTable(dataBase, info);
			dataBase.setTransactionSuccessful();
			Log.i(FmcgDBUtils.class.getSimpleName(), "shopInfoCheck_table id=" + shopCheckId);
		} catch (Exception e) {
			Log.i(FmcgDBUtils.class.getSimpleName(), e.getMessage());
		}finally {
			if(dataBase != null){
				// endTransaction must run before close, or the transaction is left open on the
				// handle.
				dataBase.endTransaction();
				dataBase.close();
			}
		}
		// -1 if the handle could not be opened or the insert failed before returning an id.
		return shopCheckId;
	}
	
	/**
	 * Rewrites an existing check identified by info.getShopCheckId(). shop_name, shop_code and
	 * add_time are not updated.
	 */
	public long updateCheckShopInfo(ShopInfoCheck info){
		long shopCheckId = -1;
		ContentValues values = new ContentValues();
		SQLiteDatabase dataBase = null;
		try {
			dataBase = getWriteDataBase();
			dataBase.beginTransaction();
			values.put("shop_id", info.getShopInfoId());
			values.put("belong_area", info.getBelongArea());
			values.put("belong_area_name", info.getBelongAreaName());
			values.put("belong_person_id", info.getBelongPersonId());
			values.put("belong_super", info.getBelongSuperior());
			values.put("belong_super_name", info.getBelongSuperiorName());
			values.put("linkman_email", info.getEmail());
			values.put("shop_fax", info.getFax());
			values.put("latitude", info.getLatitude());
			values.put("locate_way", info.getLocateWay());
			values.put("longitude", info.getLongitude());
			values.put("linkman_mobile", info.getMobileNum());
			values.put("photo_path", info.getPhotoPath());
			values.put("shop_address", info.getShopAddress());
			values.put("shop_level", info.getShoplevel());
			values.put("shop_type", info.getShopType());
			values.put("shop_phone_num", info.getTelephoneNum());
			values.put("linkman_position", info.getLinkManPosition());
			values.put("linkman_id", info.getClientId());
			values.put("linkman_name", info.getLinkManName());
			values.put("checkTime", info.getCheckTime());
			values.put("checkPerson", info.getCheckPerson());
			// Child rows are updated inside the same transaction, so a failure in either rolls
			// back the parent update too.
			updateGuideCheckInfo(dataBase, info.getGuideInfoList(), info.getShopCheckId());
			updateSampleCheckInfo(dataBase, info.getSampleInfoList(), info.getShopCheckId());
			
			// update returns the number of rows changed, so despite its name shopCheckId holds a
			// row count here, normally 1 or 0.
			shopCheckId = dataBase.update("shopInfoCheck_table", values, "_id=" + info.getShopCheckId(), null);
			updateShopInfoTable(dataBase, info);
			dataBase.setTransactionSuccessful();
			Log.i(FmcgDBUtils.class.getSimpleName(), "shopInfoCheck_table id=" + shopCheckId);
		} catch (Exception e) {
			Log.i(FmcgDBUtils.class.getSimpleName(), e.getMessage());
		}finally {
			if(dataBase != null){
				dataBase.endTransaction();
				dataBase.close();
			}
		}
		return shopCheckId;
	}
	
	/**
	 * Only the address is copied back to the shop table, and only for rows of the current
	 * Constants.userId.
	 */
	private void updateShopInfoTable(SQLiteDatabase dataBase, ShopInfoCheck info){
		ContentValues values = new ContentValues();
		values.put("shop_address", info.getShopAddress());
		dataBase.update("shopInfo_table", values, "shop_id=" + info.getShopInfoId() + " and user_id = " + Constants.userId, null);
	}
	
}
