package com.talrolia.fmcg.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.talrolia.fmcg.model.GuideInfo;
import com.talrolia.fmcg.model.SampleInfo;
import com.talrolia.fmcg.model.ShopInfoCheck;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import com.talrolia.fmcg.model.VividReview;
import com.talrolia.fmcg.provider.PersonDBOpenHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Data-access helper for the vivid-display check and shop tables. Each public method opens its own
 * database and closes it before returning, so no handle outlives a call.
 */
public class FmcgDBUtils {
	private static Context mContext;
	private PersonDBOpenHelper helper;
	/**
	 * Func:生动化查询中生动化信息的保存操作
	 */
	public synchronized long insertVicidCheckInfo(VividReview info){
		// The result stays -1 both when insert reports failure and when an exception is caught.
		long result = -1;// The id of the inserted row, or -1 if an error occurred.
		SQLiteDatabase db = null;
		try {
			db = getWriteDataBase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("_mShopId",info.getmShopId());
			initialValues.put("mPoster",info.getmPoster());
			initialValues.put("mPosterNum",info.getmPosterNum());
			initialValues.put("mShelf",info.getmShelf());
			initialValues.put("mWeiDang",info.getmWeiDang());
			initialValues.put("mChaPai",info.getmChaPai());
			initialValues.put("mDiaoqi",info.getmDiaoqi());
			initialValues.put("mTaiKa",info.getmTaiKa());
			initialValues.put("mBinMen",info.getmBinMen());
			initialValues.put("mZiyouBinGui",info.getmZiyouBinGui());
			initialValues.put("mKehuBinGui",info.getmKehuBinGui());
			initialValues.put("UserCheckId",info.getUserCheckId());
			initialValues.put("mCheck",info.getmCheck());
			initialValues.put("mNodes",info.getmNodes());
			initialValues.put("mExtended_field",info.getmExtended_field());
			initialValues.put("mSample",info.getmSample());
            initialValues.put("mShoppingGuide",info.getmShoppingGuide());
			initialValues.put("mDecoratingBooth",info.getmDecoratingBooth());
			result = db.insert("vicidReview_table", null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	/**
	 * Func:生动化查询中生动化信息的修改
	 */
	public synchronized boolean updateVicidCheckInfo(VividReview info){
		SQLiteDatabase db = null;
		try {
			db = getWriteDataBase();
			ContentValues updateValues = new ContentValues();
			updateValues.put("_mShopId",info.getmShopId());
			updateValues.put("mPoster",info.getmPoster());
			updateValues.put("mPosterNum",info.getmPosterNum());
			updateValues.put("mShelf",info.getmShelf());
			updateValues.put("mWeiDang",info.getmWeiDang());
			updateValues.put("mChaPai",info.getmChaPai());
			updateValues.put("mDiaoqi",info.getmDiaoqi());
			updateValues.put("mTaiKa",info.getmTaiKa());
			updateValues.put("mBinMen",info.getmBinMen());
			updateValues.put("mZiyouBinGui",info.getmZiyouBinGui());
			updateValues.put("mKehuBinGui",info.getmKehuBinGui());
			updateValues.put("UserCheckId",info.getUserCheckId());
			updateValues.put("mCheck",info.getmCheck());
			updateValues.put("mNodes",info.getmNodes());
			updateValues.put("mExtended_field",info.getmExtended_field());
			updateValues.put("mSample",info.getmSample());
            updateValues.put("mShoppingGuide",info.getmShoppingGuide());
			updateValues.put("mDecoratingBooth",info.getmDecoratingBooth());
			// The target row is chosen by info's mId, so mId must hold the id of an existing row.
			String whereClause = "mId=" + info.getmId();
			db.update("vicidReview_table", updateValues, whereClause, null);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			if(db != null){
				db.close();
			}
		}
		return true;
	}
	/**
	 * @param info 需要处理的信息
	 * @param recordId 查询到的id
	 * Func:处理生动化
	 */
	public synchronized long insertOrUpdateVividCheckInfo(List<VividCheckItemInfo> info, long recordId){
		// Returns the complete_vivid row id for recordId. On a first submission it is the id of
		// the newly inserted row, or -1 if that insert fails. On later submissions it is the id
		// found by lookup. It stays 0 if the lookup finds no row or any step throws.
		SQLiteDatabase db = null;
		long result = 0;
		boolean flag = false;
		Cursor cursor = null;
		try {
			// This read pass only decides flag. It must finish and close before the write pass
			// opens its own database.
			db = getReadDataBase();
			String sql = "select * from vividSaveCheck_table where record_id = "+recordId;
			cursor = db.rawQuery(sql, null);
			Log.v("fmcgdb", "c:"+cursor.getCount());
			if (cursor!=null&&cursor.getCount() != 0) {
				cursor.moveToFirst();
				// Column 0 is the first column of vividSaveCheck_table. A value of 0, or no
				// matching row, counts as a first submission.
				long id = cursor.getLong(0);
				if (id == 0) {//表示未唯一记录
					flag = false;					
				}else {
					flag = true;
				}
				
			}else {
				flag = false;
			}
		} catch (Exception e) {
			Log.e("fmcgdb", "e:"+e.getMessage());
		}finally{
			cursor.close();
			cursor = null;
			db.close();
		}
		
		//是否第一次提交生动化，若第一次 false
		Log.e("fmcgdb", "flag:"+flag);
		try {
			db = getWriteDataBase();
			// On the first submission every item gets a row, followed by one complete_vivid row
			// that links recordId to the user.
			if (!flag) {//若第一次提交生动化
				for (int i = 0; i < info.size(); i++) {
					ContentValues initialValues = new ContentValues();
					// The item's own id is written as _id rather than left for the database to
					// assign.
					initialValues.put("_id",info.get(i).getId());
					initialValues.put("isCheck",info.get(i).getIsCheck());
					initialValues.put("itemId",info.get(i).getItemId());
					initialValues.put("record_id",recordId); 
					initialValues.put("shopId",info.get(i).getShopId());
					initialValues.put("sort",info.get(i).getOrder());
					initialValues.put("userId",info.get(i).getVasUserId());
					initialValues.put("vivid_ids",info.get(i).getLivelySellId());
					initialValues.put("zh_name",info.get(i).getItemName());
					db.insert("vividSaveCheck_table", null, initialValues);
				}
				ContentValues initialValues = new ContentValues();
				initialValues.put("recordId",recordId);
				// The user id comes from the first item. An empty list makes this get(0) throw, so
				// nothing is written to complete_vivid and the result stays 0.
				initialValues.put("userId",info.get(0).getVasUserId());
				result = db.insert("complete_vivid", null, initialValues);
			}else {//第n次提交
				// On later submissions only isCheck changes, and rows are matched by itemId.
				for (int i = 0; i < info.size(); i++) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("isCheck",info.get(i).getIsCheck());
					db.update("vividSaveCheck_table", initialValues, "itemId = "+info.get(i).getItemId(),null);
				}
			}
			
		} catch (Exception e) {

		}finally {
			db.close();
		}
		// The insert above already set result on a first submission. Only the repeat path needs
		// the existing complete_vivid id.
		if (flag) {// 获取rowId
			try {
				db = getReadDataBase();
				String sql = "select _id from complete_vivid where recordId = "+recordId;
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					// With no matching row, moveToFirst is false and getLong throws. The catch
					// then returns the current result, which is 0 here.
					cursor.moveToFirst();
					result = cursor.getLong(0);
				}
				
			} catch (Exception e) {
				return result ;
			}finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db!= null) {
					db.close();
			
				}
			}
			
		}
		return result ;
	}
	/**
	 * 判断是否需要上传
	 * @param userId
	 * @return boolean
	 */
	public synchronized boolean isNeedUpload(long userId){
		boolean result = false;
		StringBuffer sBuffer = new StringBuffer();
		SQLiteDatabase db = getReadDataBase();
		sBuffer.append("select * from ").append("visitInfo_table");
		sBuffer.append(" where ").append("user_id").append("=").append(userId);
		sBuffer.append(" and ").append("flow_flag").append("=").append(VisitInfo.UN_UPLOADED);
		sBuffer.append(" and ").append("excuse_flag").append("<>").append(VisitInfo.UNDO);
		Cursor cursor = db.rawQuery(sBuffer.toString(), null);
		try {
			if(cursor != null){
				result = cursor.moveToFirst();
			}
		} catch (Exception e) {
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	///////////////////////////////////////////////////// 生动化 ///////////////////////////////////////////////////////////////////////////
	//通过店铺ID查询店铺信息
	public ShopInfoCheck getShopInfoByIdForCheck(long shopId){
		ShopInfoCheck shopInfo = new ShopInfoCheck();
		if(shopId < 1){
			shopInfo = null;
		}else{
			StringBuffer selectBuffer = new StringBuffer();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			selectBuffer.append("select * from ").append("shopInfo_table");
			selectBuffer.append(" where ").append("shop_id").append("=").append(shopId).append(";");
			try {
				db = getReadDataBase();
				cursor = db.rawQuery(selectBuffer.toString(), null);
				if(cursor != null && cursor.moveToFirst()){
					shopInfo.setShopInfoId(cursor.getLong(cursor.getColumnIndexOrThrow("shop_id")));
					shopInfo.setShopName(cursor.getString(cursor.getColumnIndexOrThrow("shop_name")));
					shopInfo.setShopAddress(cursor.getString(cursor.getColumnIndexOrThrow("shop_address")));
					shopInfo.setAddTime(cursor.getString(cursor.getColumnIndexOrThrow("add_time")));
					shopInfo.setBelongArea(cursor.getString(cursor.getColumnIndexOrThrow("belong_area")));
					shopInfo.setBelongAreaName(cursor.getString(cursor.getColumnIndexOrThrow("belong_area_name")));
					shopInfo.setBelongPersonId(cursor.getLong(cursor.getColumnIndexOrThrow("belong_person_id")));
					shopInfo.setBelongSuperior(cursor.getString(cursor.getColumnIndexOrThrow("belong_super")));
					shopInfo.setBelongSuperiorName(cursor.getString(cursor.getColumnIndexOrThrow("belong_super_name")));
					shopInfo.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
					shopInfo.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("linkman_email")));
					shopInfo.setFax(cursor.getString(cursor.getColumnIndexOrThrow("shop_fax")));
					shopInfo.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
					shopInfo.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
					shopInfo.setLinkManName(cursor.getString(cursor.getColumnIndexOrThrow("linkman_name")));
					shopInfo.setClientId(cursor.getLong(cursor.getColumnIndexOrThrow("linkman_id")));
					shopInfo.setLocateWay(cursor.getString(cursor.getColumnIndexOrThrow("locate_way")));
					shopInfo.setMobileNum(cursor.getString(cursor.getColumnIndexOrThrow("linkman_mobile")));
					shopInfo.setTelephoneNum(cursor.getString(cursor.getColumnIndexOrThrow("shop_phone_num")));
					shopInfo.setPhotoPath(cursor.getString(cursor.getColumnIndexOrThrow("photo_path")));
					shopInfo.setShopCode(cursor.getString(cursor.getColumnIndexOrThrow("shop_code")));
					shopInfo.setShoplevel(cursor.getString(cursor.getColumnIndexOrThrow("shop_level")));
					shopInfo.setShopType(cursor.getString(cursor.getColumnIndexOrThrow("shop_type")));
					shopInfo.setLinkManPosition(cursor.getString(cursor.getColumnIndexOrThrow("linkman_position")));
					shopInfo.setEmployeeId(cursor.getLong(cursor.getColumnIndexOrThrow("user_vas_id")));
					
					// The guide and sample lookups reuse the open db, so they must run before the
					// finally block closes it.
					shopInfo.setGuideInfoList(getGuideInfoByShopId(db, shopId));//导购信息
					shopInfo.setSampleInfoList(getSampleInfoByShopId(db, shopId));//试店信息
				}
			} catch (Exception e) {
			}finally{
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				if(db != null){
					db.close();
				}
			}
		}
		return shopInfo;
	}
	//通过shopId查询guideInfo
	public List<GuideInfo> getGuideInfoByShopId(SQLiteDatabase db, long shopId){
		List<GuideInfo> list = null;
		if(shopId > 0){
			StringBuffer selectBuffer = new StringBuffer();
			Cursor cursor = null;
			selectBuffer.append("select * from ").append("guideInfo_table");
			selectBuffer.append(" where ").append("guide_shop_id").append("=").append(shopId);
			selectBuffer.append(";");
			try {
					
				cursor = db.rawQuery(selectBuffer.toString(), null);
				if(cursor != null){
					list = new ArrayList<GuideInfo>();
					// On an empty result moveToFirst leaves the cursor after the last row, so the
					// loop body never runs.
					cursor.moveToFirst();
					while(!cursor.isAfterLast()){
						GuideInfo guideInfo = new GuideInfo();
						guideInfo.setGuideInfoId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
						guideInfo.setShopInfoId(cursor.getLong(cursor.getColumnIndexOrThrow("guide_shop_id")));
						guideInfo.setGuideName(cursor.getString(cursor.getColumnIndexOrThrow("guide_name")));
						guideInfo.setGuideMobile(cursor.getString(cursor.getColumnIndexOrThrow("guide_mobile")));
						guideInfo.setGuideProdType(cursor.getString(cursor.getColumnIndexOrThrow("guide_prodtype")));
						list.add(guideInfo);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}
		}
		return list;
	}
	//通过店铺ID去查找试店信息
	public List<SampleInfo> getSampleInfoByShopId(SQLiteDatabase db, long shopId){
		List<SampleInfo> list = null;
		if(shopId > 0){
			StringBuffer selectBuffer = new StringBuffer();
			Cursor cursor = null;
			selectBuffer.append("select * from ").append("sampleInfo_table");
			selectBuffer.append(" where ").append("sample_shop_id").append("=").append(shopId);
			selectBuffer.append(";");
			try {
					
				cursor = db.rawQuery(selectBuffer.toString(), null);
				if(cursor != null){
					list = new ArrayList<SampleInfo>();
					cursor.moveToFirst();
					while(!cursor.isAfterLast()){
						SampleInfo sampleInfo = new SampleInfo();
						sampleInfo.setSampleInfoId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
						sampleInfo.setShopInfoId(cursor.getLong(cursor.getColumnIndexOrThrow("sample_shop_id")));
						sampleInfo.setSampleProdType(cursor.getString(cursor.getColumnIndexOrThrow("sample_prodtype")));
						sampleInfo.setSampleMycompsum(cursor.getString(cursor.getColumnIndexOrThrow("sample_mycompsum")));
						sampleInfo.setSampleOthercompsum(cursor.getString(cursor.getColumnIndexOrThrow("sample_othercompsum")));
						list.add(sampleInfo);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}
		}
		return list;
	}
	/**
	 * 返回一个店铺的实体对象
	 * @param shopCheckId
	 */
	public ShopInfoCheck getShopInfoCheckById(long shopCheckId){
		ShopInfoCheck shopInfo = null;
		if(shopCheckId > 0){
			StringBuffer selectBuffer = new StringBuffer();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			selectBuffer.append("select * from ").append("shopInfoCheck_table");
			selectBuffer.append(" where ").append("_id").append("=").append(shopCheckId);
			try {
				PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(selectBuffer.toString(), null);
				if(cursor != null && cursor.moveToFirst()){
					shopInfo = new ShopInfoCheck();
					shopInfo.setShopCheckId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
					shopInfo.setShopInfoId(cursor.getLong(cursor.getColumnIndexOrThrow("shop_id")));
					shopInfo.setShopName(cursor.getString(cursor.getColumnIndexOrThrow("shop_name")));
					shopInfo.setShopAddress(cursor.getString(cursor.getColumnIndexOrThrow("shop_address")));
					shopInfo.setAddTime(cursor.getString(cursor.getColumnIndexOrThrow("add_time")));
					shopInfo.setBelongArea(cursor.getString(cursor.getColumnIndexOrThrow("belong_area")));
					shopInfo.setBelongAreaName(cursor.getString(cursor.getColumnIndexOrThrow("belong_area_name")));
					shopInfo.setBelongPersonId(cursor.getLong(cursor.getColumnIndexOrThrow("belong_person_id")));
					shopInfo.setBelongSuperior(cursor.getString(cursor.getColumnIndexOrThrow("belong_super")));
					shopInfo.setBelongSuperiorName(cursor.getString(cursor.getColumnIndexOrThrow("belong_super_name")));
					shopInfo.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
					shopInfo.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("linkman_email")));
					shopInfo.setFax(cursor.getString(cursor.getColumnIndexOrThrow("shop_fax")));
					shopInfo.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
					shopInfo.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
					shopInfo.setLinkManName(cursor.getString(cursor.getColumnIndexOrThrow("linkman_name")));
					shopInfo.setClientId(cursor.getLong(cursor.getColumnIndexOrThrow("linkman_id")));
					shopInfo.setLocateWay(cursor.getString(cursor.getColumnIndexOrThrow("locate_way")));
					shopInfo.setShopAddress(cursor.getString(cursor.getColumnIndexOrThrow("shop_address")));
					shopInfo.setMobileNum(cursor.getString(cursor.getColumnIndexOrThrow("linkman_mobile")));
					shopInfo.setTelephoneNum(cursor.getString(cursor.getColumnIndexOrThrow("shop_phone_num")));
					shopInfo.setPhotoPath(cursor.getString(cursor.getColumnIndexOrThrow("photo_path")));
					shopInfo.setShopCode(cursor.getString(cursor.getColumnIndexOrThrow("shop_code")));
					shopInfo.setShoplevel(cursor.getString(cursor.getColumnIndexOrThrow("shop_level")));
					shopInfo.setShopType(cursor.getString(cursor.getColumnIndexOrThrow("shop_type")));
					shopInfo.setLinkManPosition(cursor.getString(cursor.getColumnIndexOrThrow("linkman_position")));
					
					// Child rows here are looked up by the check record's _id (shopCheckId), not
					// by shop_id.
					shopInfo.setGuideInfoList(getGuideCheckInfoById(db, shopCheckId));//导购信息check
					shopInfo.setSampleInfoList(getSampleCheckInfoById(db, shopCheckId));//试店信息check
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				if(db != null){
					db.close();
				}
			}
		}
		return shopInfo;
	}
	
}
