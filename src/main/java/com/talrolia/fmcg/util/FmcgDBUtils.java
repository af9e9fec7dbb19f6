package com.talrolia.fmcg.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrolia.cache.util.StreamUtil;
import com.talrolia.ezgc.Constants;
import com.talrolia.fmcg.model.GuideInfo;
import com.talrolia.fmcg.model.SampleInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.provider.PersonDBOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class FmcgDBUtils {

	private static final String TAG = "FmcgDBUtils";

	private PersonDBOpenHelper helper;

	private static final String DB_BACK_NAME = "-back";

	private static final String DB_MIDDLE_NAME = "-midd";

	private static Context mContext;

	private static FmcgDBUtils fmcgDBUtils;

	/**
	 * Each new instance overwrites the static context, which onCreate uses for every later helper.
	 */
	public FmcgDBUtils(Context context) {
		mContext = context;
		onCreate();
	}

	/**
	 * Lazily creates one shared instance; the context passed on later calls is ignored.
	 */
	public static FmcgDBUtils getInstance(Context context) {
		if (fmcgDBUtils == null) {
			fmcgDBUtils = new FmcgDBUtils(context);
		}
		return fmcgDBUtils;
	}

	public SQLiteDatabase getWriteDataBase() {
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase getReadDataBase() {
		return helper.getReadableDatabase();
	}

	public void backupDatabase() {
		SQLiteDatabase db = helper.getReadableDatabase();
		FileInputStream fi = null;
		FileOutputStream fo = null;
		try {
			String strPath = db.getPath();
			int nLastIndex = strPath.lastIndexOf(".");
			// The suffix goes before the last dot, so "x/fmcg.db" becomes "x/fmcg-back.db". A path
			// with no dot gives -1 here, the substring call throws, and the error is only logged.
			String newDBPath = strPath.substring(0, nLastIndex) + DB_BACK_NAME
					+ strPath.substring(nLastIndex);
			File backFile = new File(newDBPath);
			if (!backFile.exists()) {
				backFile.createNewFile();
			}
			File dbFile = new File(strPath);
			fi = new FileInputStream(dbFile);
			fo = new FileOutputStream(backFile);
			// This copies the raw file while a readable connection is open; any failure is logged
			// and not rethrown, so callers cannot tell a failed backup from a successful one.
			StreamUtil.copyReadStream(fi, fo, dbFile.length());
		} catch (Exception e) {
			Log.e(TAG, "Back up Database error!", e);
		} finally {
			try {
				if (fi != null) {
					fi.close();
				}
				if (fo != null) {
					fo.close();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	public void recoverDatabase() {
		SQLiteDatabase db = null;
		boolean isRestore = false;
		try {
			db = helper.getReadableDatabase();
			String strPath = db.getPath();
			int nLastIndex = strPath.lastIndexOf(".");
			String backPath = strPath.substring(0, nLastIndex) + DB_BACK_NAME
					+ strPath.substring(nLastIndex);
			String middPath = strPath.substring(0, nLastIndex)
					+ DB_MIDDLE_NAME + strPath.substring(nLastIndex);
			File backFile = new File(backPath);
			File middFile = new File(middPath);
			File currFile = new File(strPath);
			if (!backFile.exists()) {
				Log.i(TAG, "file is not exists ! " + backFile.getPath());
				return;
			} else {
				// The helper is closed first so no open connection holds the database file while
				// it is renamed underneath it.
				helper.close();
				// The three renames swap the live file and the backup, using the -midd file as a
				// temporary slot: live to -midd, backup to live, -midd to backup.
				isRestore = currFile.renameTo(middFile);
				// isRestore reflects only this rename; once true, the backup is already in place
				// as the live file, so the error paths below rebuild the helper to reach it.
				isRestore = backFile.renameTo(currFile);
				// If this last rename fails, the method returns without calling onCreate.
				if (!middFile.renameTo(backFile)) {
					return;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Recover is error! ", e);
			if (isRestore) {
				onCreate();
			}
			return;
		} catch (Error e) {
			if (isRestore) {
				onCreate();
			}
			throw e;
		}
		// 三次重命名均成功，重新建立数据库连接
		onCreate();
	}

	/**
	 * Builds a new helper, so later database calls go through it; recoverDatabase calls this to
	 * reconnect after swapping files.
	 */
	public boolean onCreate() {
		helper = new PersonDBOpenHelper(mContext);
		return true;
	}

	/**
	 * Android SQLite transactions belong to the calling thread, so beginTransaction,
	 * setTransactionSuccessful and endTransaction must run in that order on one thread.
	 */
	public void beginTransaction() {
		helper.getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		helper.getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		helper.getWritableDatabase().endTransaction();
	}

	// 删除所有促销信息
	public synchronized boolean deletAllPartolSell(SQLiteDatabase db,long userId) {
		boolean isSuccess = false;
		try {
			String sql = "delete from promotion_table where promotion_table.user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from promotion_table where promotion_table.user_id = "
				+ Constants.userId;
			db.execSQL(sql);
			// Promotion items are deleted before promotion_to_customer_table rows because their
			// subquery finds promotion ids through that table.
			sql = "delete from promotion_item_table where promotion_item_table.promotion_id in (select promotion_to_customer_table.promotion_id from promotion_to_customer_table where promotion_to_customer_table.customer_id in (select shopInfo_table.shop_id from shopInfo_table where shopInfo_table.shop_id in ( select v.shop_id from visitInfo_table v where v.user_id = "
					+ userId + ")))";
			db.execSQL(sql);
			sql = "delete from promotion_item_table where promotion_item_table.promotion_id in (select promotion_to_customer_table.promotion_id from promotion_to_customer_table where promotion_to_customer_table.customer_id in (select shopInfo_table.shop_id from shopInfo_table where shopInfo_table.belong_person_id="+ userId + "))";
			db.execSQL(sql);
			sql = "delete from promotion_to_customer_table where promotion_to_customer_table.customer_id in (select shopInfo_table.shop_id from shopInfo_table where shopInfo_table.shop_id in ( select v.shop_id from visitInfo_table v where v.user_id = "
					+ userId + "))";
			db.execSQL(sql);
			sql = "delete from promotion_to_customer_table where promotion_to_customer_table.customer_id in (select shopInfo_table.shop_id from shopInfo_table where shopInfo_table.belong_person_id="+ userId + ")";
			db.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	// 删除所有客户及其导购、样品信息
	public synchronized boolean deletAllCustomers(SQLiteDatabase db,long userId) {
		boolean isSuccess = false;
		try {
			String sql = "delete from guideInfo_table where guideInfo_table.guide_shop_id in ( select s.shop_id from shopInfo_table s where s.belong_person_id="+userId+")";
			db.execSQL(sql);
			sql = "delete from sampleInfo_table where sampleInfo_table.sample_shop_id in ( select s.shop_id from shopInfo_table s where s.belong_person_id="+userId+")";
			db.execSQL(sql);
			sql = "delete from guideInfo_table where guideInfo_table.guide_shop_id in ( select v.shop_id from visitInfo_table v where v.user_id = "
									+ userId + ")";
			db.execSQL(sql);
			sql = "delete from sampleInfo_table where sampleInfo_table.sample_shop_id in ( select v.shop_id from visitInfo_table v where v.user_id = "
									+ userId + ")";
			db.execSQL(sql);
			// Guide and sample rows are deleted before shops because their subqueries select shop
			// ids from shopInfo_table; deleting shops first would leave those children behind.
			sql = "delete from shopInfo_table where shopInfo_table.shop_id in ( select v.shop_id from visitInfo_table v where v.user_id = "
									+ userId + ")";
			db.execSQL(sql);
			sql = "delete from shopInfo_table where shopInfo_table.belong_person_id=" + userId;
			db.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	// 删除我的计划
	public synchronized boolean deletMyPlans(SQLiteDatabase db,long userId) {
		boolean isSuccess = false;
		try {
			// Run this after deletAllCustomers and deletAllPartolSell: their subqueries find shops
			// through visitInfo_table, and once visits are gone they match nothing.
			String sql = "delete from visitInfo_table where visitInfo_table.user_id = "
					+ userId;
			db.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	// 删除字典表单
	public synchronized boolean deletDic(SQLiteDatabase db,long companyId) {
		boolean isSuccess = false;
		try {
			String sql = "delete from dictionary_table where dictionary_table.add_company_id = "
					+ companyId;
			db.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	// 删除所有我的记录
	public synchronized boolean deletMyRecords(SQLiteDatabase db,long userId) {
		boolean isSuccess = false;
		try {
			String sql = "delete from visitFlow_table where visitFlow_table.mUserId = "
					+ userId;
			db.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	// 删除所有生动化检查记录
	public synchronized boolean deletLively(SQLiteDatabase db,long userId) {
		boolean isSuccess = false;
		try {
			String sql = "delete from vividCheck_table where vividCheck_table.vas_user_id = "
					+ userId;
			db.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	// 删除相似品表中所有记录
	public synchronized boolean deletSimilarItem(SQLiteDatabase db) {
		boolean isSuccess = false;
		try {
			String sql = "delete from similar_item_table";
			db.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	// 删除当前登陆人所有相似品相关记录
	public synchronized boolean deletAllSimilar(SQLiteDatabase db,long companyId) {
		boolean isSuccess = false;
		try {
			String sql = "delete from similar_item_table where vas_user_id=" + Constants.userId;
			db.execSQL(sql);
			sql = "delete from similar_item_save_table where userId = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from product_relevance_table where user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from similar_relevance_table where user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from similar_table where user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	// 删除所有产品表相关
	public synchronized boolean deletAllProduct(SQLiteDatabase db) {
		boolean isSuccess = false;
		try {
			String sql = "delete from productComplete_table where userId = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from condition_table where user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from single_product_table where user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from product_dist_table_name where save_user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from product_table where user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from product_save_table where user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from product_to_customer_table where user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from product_to_customer_table where user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	// 插入客户
	public synchronized boolean insertCustomer(SQLiteDatabase db, ShopInfo info) {
		boolean flag = false;
		try {
			ContentValues values = new ContentValues();
			if (!flag) {
				values.put("shop_id", info.getShopInfoId());// 客户信息ID（流水号）
				values.put("shop_name", info.getShopName());// 客户名称
				values.put("shop_phone_num", info.getTelephoneNum());// 电话号码
				values.put("shop_fax", info.getFax());// 传真
				values.put("shop_address", info.getShopAddress());// 地址
				values.put("add_time", info.getAddTime());// 建立日期
				values.put("modify_time", info.getModifyDate());// 修改日期
				values.put("company_id", info.getCompanyId());// 所属企业（流水号）
				values.put("user_vas_id", info.getCusVasId());// 维护人GSM（流水号）
				values.put("user_id", info.getCusUserId());// 维护人（流水号）
				values.put("linkman_id", info.getClientId());// 联系人（流水号）
				values.put("linkman_name", info.getLinkManName());// 联系人名称（读取联系人表）
				values.put("linkman_mobile", info.getMobileNum());// 手机
				values.put("linkman_email", info.getEmail());// 邮箱
				values.put("shop_code", info.getShopCode());// 客户编号
				values.put("belong_super", info.getBelongSuperior());// 所属上级（流水号）
				values.put("belong_area", info.getBelongArea());// 所属地区（流水号）
				values.put("belong_super_name", info.getBelongSuperiorName());// 所属上级（名称）（读取相关表）
				values.put("belong_area_name", info.getBelongAreaName());// 所属地区
																		// （名称）（读取相关表）
				values.put("shop_type", info.getShopType());// 客户种类
				values.put("shop_level", info.getShoplevel());// 客户级别
				values.put("belong_person_id", info.getBelongPersonId());// 所属人员
																			// （流水号）
				values.put("comment", info.getComment());// 描述
				values.put("focus_on", info.getFocusOn());// 关注度
				values.put("photo_path", info.getPhotoPath());// 照片路径
				values.put("locate_way", info.getLocateWay());// 定位方式
				values.put("latitude", info.getLatitude());// 纬度
				values.put("longitude", info.getLongitude());// 经度
				values.put("route_id", info.getRouteId());// 路线id
				values.put("route_name", info.getRouteName());// 路线名称
				values.put("user_id", Constants.userId);// 当前登陆人id
				values.put("linkman_position", info.getLinkManPosition());//联系人职位
				
				insertGuideInfo(db, info.getGuideInfoList(),
						info.getShopInfoId());
				insertSampleInfo(db, info.getSampleInfoList(),
						info.getShopInfoId());
				// SQLiteDatabase.insert returns -1 on failure instead of throwing, so a rejected
				// row still leads to a true result.
				db.insert("shopInfo_table", null, values);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public synchronized boolean insertCustomer(ShopInfo info) {
		SQLiteDatabase db = getWriteDataBase();
		try {
			// The transaction makes the shop, guide and sample inserts commit together; any
			// exception skips setTransactionSuccessful, so endTransaction rolls all of them back.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("shop_id", info.getShopInfoId());// 客户信息ID（流水号）
			values.put("shop_name", info.getShopName());// 客户名称
			values.put("shop_phone_num", info.getTelephoneNum());// 电话号码
			values.put("shop_fax", info.getFax());// 传真
			values.put("shop_address", info.getShopAddress());// 地址
			values.put("add_time", info.getAddTime());// 建立日期
			values.put("modify_time", info.getModifyDate());// 修改日期
			values.put("company_id", info.getCompanyId());// 所属企业（流水号）
			values.put("user_vas_id", info.getEmployeeId());// 维护人GSM（流水号）
			values.put("user_id", info.getCusUserId());// 维护人（流水号）
			values.put("linkman_id", info.getClientId());// 联系人（流水号）
			values.put("linkman_name", info.getLinkManName());// 联系人名称（读取联系人表）
			values.put("linkman_mobile", info.getMobileNum());// 手机
			values.put("linkman_email", info.getEmail());// 邮箱
			values.put("shop_code", info.getShopCode());// 客户编号
			values.put("belong_super", info.getBelongSuperior());// 所属上级（流水号）
			values.put("belong_area", info.getBelongArea());// 所属地区（流水号）
			values.put("belong_super_name", info.getBelongSuperiorName());// 所属上级（名称）（读取相关表）
			values.put("belong_area_name", info.getBelongAreaName());// 所属地区
			// （名称）（读取相关表）
			values.put("shop_type", info.getShopType());// 客户种类
			values.put("shop_level", info.getShoplevel());// 客户级别
			values.put("belong_person_id", info.getBelongPersonId());// 所属人员
			// （流水号）
			values.put("comment", info.getComment());// 描述
			values.put("remark", info.getRemark());//备注
			values.put("focus_on", info.getFocusOn());// 关注度
			values.put("photo_path", info.getPhotoPath());// 照片路径
			values.put("locate_way", info.getLocateWay());// 定位方式
			values.put("latitude", info.getLatitude());// 纬度
			values.put("longitude", info.getLongitude());// 经度
			values.put("route_id", info.getRouteId());// 路线id
			values.put("route_name", info.getRouteName());// 路线名称
			values.put("linkman_position", info.getLinkManPosition());// 联系人职位
			
			db.insert("shopInfo_table", null, values);
			insertGuideInfo(db, info.getGuideInfoList(),info.getShopInfoId());
			insertSampleInfo(db, info.getSampleInfoList(),info.getShopInfoId());
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			if(db != null) {
				db.endTransaction();
				// This closes the connection shared through the helper; the next getWriteDataBase
				// or getReadDataBase call opens a new one.
				db.close();
			}
		}
		return true;
	}
	
	/**
	 * Every guide row is tied to shopId, not to a field of the GuideInfo. A null or empty list
	 * writes nothing and returns false, as does an exception, which can leave earlier rows of the
	 * loop written.
	 */
	public boolean insertGuideInfo(SQLiteDatabase db, List<GuideInfo> guideInfoList, long shopId) {
		if (guideInfoList != null && guideInfoList.size() > 0) {
			try {
				for (int i = 0; i < guideInfoList.size(); i++) {
					ContentValues values = new ContentValues();
					GuideInfo info = guideInfoList.get(i);
					values.put("guide_shop_id", shopId);
					values.put("guide_name", info.getGuideName());
					values.put("guide_mobile", info.getGuideMobile());
					values.put("guide_prodtype", info.getGuideProdType());
					db.insert("guideInfo_table", null, values);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return false;
	}
	
	/**
	 * Every sample row is tied to shopId. A null or empty list writes nothing and returns false.
	 */
	public boolean insertSampleInfo(SQLiteDatabase db, List<SampleInfo> sampleInfoList, long shopId) {
		if (sampleInfoList != null && sampleInfoList.size() > 0) {
			try {
				for (int i = 0; i < sampleInfoList.size(); i++) {
					ContentValues values = new ContentValues();
					SampleInfo info = sampleInfoList.get(i);
					values.put("sample_shop_id", shopId);
					values.put("sample_prodtype", info.getSampleProdType());
					values.put("sample_mycompsum", info.getSampleMycompsum());
					values.put("sample_othercompsum", info.getSampleOthercompsum());
					db.insert("sampleInfo_table", null, values);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return false;
	}
	
	/**
	 * Unlike insertGuideInfo, exceptions propagate here so the caller's transaction can roll back.
	 */
	public void insertGuideCheckInfo(SQLiteDatabase db, List<GuideInfo> guideInfoList, long shopCheckId) throws Exception {
		if (guideInfoList != null && guideInfoList.size() > 0) {
			for (int i = 0; i < guideInfoList.size(); i++) {
				ContentValues values = new ContentValues();
				GuideInfo info = guideInfoList.get(i);
				values.put("guide_checkshop_id", shopCheckId);
				values.put("guide_check_name", info.getGuideName());
				values.put("guide_check_mobile", info.getGuideMobile());
				values.put("guide_check_prodtype", info.getGuideProdType());
				db.insert("guideInfoCheck_table", null, values);
			}
		}
	}
	
	/**
	 * Replaces the guide rows for shopCheckId by deleting and then inserting. A null or empty list
	 * leaves the existing rows untouched instead of clearing them.
	 */
	public void updateGuideCheckInfo(SQLiteDatabase db, List<GuideInfo> guideInfoList, long shopCheckId) throws Exception{
		if (guideInfoList != null && guideInfoList.size() > 0) {
			try {
				deleteGuideByCheckId(db, shopCheckId);
				insertGuideCheckInfo(db, guideInfoList, shopCheckId);
			} catch (Exception e) {
				throw e;
			}
		}
	}
 	
	public void insertSampleCheckInfo(SQLiteDatabase db, List<SampleInfo> sampleInfoList, long shopCheckId) throws Exception {
		if (sampleInfoList != null && sampleInfoList.size() > 0) {
			for (int i = 0; i < sampleInfoList.size(); i++) {
				ContentValues values = new ContentValues();
				SampleInfo info = sampleInfoList.get(i);
				values.put("sample_checkshop_id", shopCheckId);
				values.put("sample_check_prodtype", info.getSampleProdType());
				values.put("sample_check_mycompsum", info.getSampleMycompsum());
				values.put("sample_check_othercompsum", info.getSampleOthercompsum());
				db.insert("sampleInfoCheck_table", null, values);
			}
		}
	}

	/**
	 * Replaces the sample rows for shopCheckId in the same way; a null or empty list keeps the
	 * current rows.
	 */
	public void updateSampleCheckInfo(SQLiteDatabase db, List<SampleInfo> sampleInfoList, long shopCheckId)throws Exception {
		if (sampleInfoList != null && sampleInfoList.size() > 0) {
			try {
				deleteSampleByCheckId(db, shopCheckId);
				insertSampleCheckInfo(db, sampleInfoList, shopCheckId);
			} catch (Exception e) {
				throw e;
			}
		}
	}

}
