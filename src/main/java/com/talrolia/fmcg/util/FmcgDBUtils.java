/*
 * Stores and reads the field-visit app's local SQLite data. This covers shops (customers) with
 * their guides and samples, visit plans and the per-visit flow record, shop-check snapshots,
 * display-check items and reviews, promotions, condition and single-product checks,
 * similar-product entries, daily-work templates and a staging table for image paths. getInstance
 * hands out one shared object wrapping a PersonDBOpenHelper. Most methods open the database
 * through that helper, build SQL by concatenation or ContentValues, map cursor rows onto model
 * objects and close the database in a finally block. The bulk-sync methods take an already open
 * SQLiteDatabase from the caller and leave transactions and closing to it. Many statements filter
 * on the static Constants.userId, so that value must be set before they run. Failures are mostly
 * swallowed and reported as false, -1, 0, null or an empty list rather than thrown.
 */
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
import android.database.Cursor;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ArrivedInfo;
import com.talrolia.fmcg.model.DataDictionaryInfo;
import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.model.ShopInfoCheck;
import com.talrolia.fmcg.model.TouInStoreInfo;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import java.util.ArrayList;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.model.VividReview;
import android.database.SQLException;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.model.PromtiomsProjectInfo;
import java.util.Vector;
import com.talrolia.fmcg.model.PromotionsFinishInfo;
import com.talrolia.fmcg.model.DictionaryInfo;
import com.talrolia.fmcg.model.PromotionsIdInfo;
import com.talrolia.fmcg.model.UploadInfo;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.ProductItemInfo;
import com.talrolia.fmcg.model.SingleProductInfo;
import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.fmcg.manager.ShopGoodsManager;
import com.talrolia.fmcg.model.SimilarInfo;
import com.talrolia.fmcg.model.SimilarItemInfo;
import com.talrolia.fmcg.model.AuctionManageProductInfo;
import com.talrolia.fmcg.model.AuctionSimilar;
import com.talrolia.fmcg.model.DailItemInfo;
import com.talrolia.fmcg.model.DailyInfo;

/**
 * Deprecation warnings are silenced for the whole class. Apart from the helper, all state sits in
 * two static fields shared by every instance.
 */
@SuppressWarnings("deprecation")
public class FmcgDBUtils {

	/**
	 * Only the backup and recovery methods log under this tag; the other methods use their own
	 * literal tags.
	 */
	private static final String TAG = "FmcgDBUtils";

	/**
	 * Every call to getWriteDataBase, getReadDataBase and the transaction helpers goes through
	 * this helper. onCreate replaces it, and recoverDatabase closes it and builds a new one after
	 * swapping files. Several methods build a private PersonDBOpenHelper instead and never touch
	 * this field.
	 */
	private PersonDBOpenHelper helper;

	/**
	 * Inserted before the file extension to name the backup copy: a database at "shop.db" is
	 * backed up as "shop-back.db".
	 */
	private static final String DB_BACK_NAME = "-back";

	/**
	 * Names the temporary file that holds the live database while recoverDatabase swaps it with
	 * the backup, for example "shop-midd.db".
	 */
	private static final String DB_MIDDLE_NAME = "-midd";

	/**
	 * Static, so each constructor call replaces it for all instances. onCreate, the methods that
	 * build their own helper and the pinyin lookup in findAllSimilar all read it.
	 */
	private static Context mContext;

	/**
	 * Filled on the first getInstance call and never cleared, so later calls get this object
	 * whatever context they pass.
	 */
	private static FmcgDBUtils fmcgDBUtils;

	public FmcgDBUtils(Context context) {
		// The context is stored before onCreate runs because onCreate builds the helper from the
		// static field, not from the argument.
		mContext = context;
		onCreate();
	}

	public static FmcgDBUtils getInstance(Context context) {
		// Only the first call's context is used. The constructor is public too, so code that calls
		// it directly gets a separate instance that still overwrites the shared static context.
		if (fmcgDBUtils == null) {
			fmcgDBUtils = new FmcgDBUtils(context);
		}
		return fmcgDBUtils;
	}

	public SQLiteDatabase getWriteDataBase() {
		// Most methods in this class close the database this returns in their own finally block,
		// so callers should expect a fresh open through the helper on each use.
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase getReadDataBase() {
		return helper.getReadableDatabase();
	}

	/**
	 * Copies the live database file byte for byte to a sibling file whose name carries the back
	 * suffix. recoverDatabase later reads that file.
	 */
	public void backupDatabase() {
		SQLiteDatabase db = helper.getReadableDatabase();
		FileInputStream fi = null;
		FileOutputStream fo = null;
		try {
			// The path comes from an open connection, so the helper creates the database file here
			// if it does not exist yet.
			String strPath = db.getPath();
			// The last dot splits name from extension, for example "/data/app/shop.db" gives index
			// 15 and the copy "/data/app/shop-back.db". A path without a dot gives -1; substring
			// then throws, and the catch below logs it.
			int nLastIndex = strPath.lastIndexOf(".");
			String newDBPath = strPath.substring(0, nLastIndex) + DB_BACK_NAME
					+ strPath.substring(nLastIndex);
			File backFile = new File(newDBPath);
			// FileOutputStream truncates an existing file, so each backup overwrites the previous
			// one instead of appending.
			if (!backFile.exists()) {
				backFile.createNewFile();
			}
			File dbFile = new File(strPath);
			fi = new FileInputStream(dbFile);
			fo = new FileOutputStream(backFile);
			// The byte count handed to StreamUtil is the database file's length taken at this
			// moment.
			StreamUtil.copyReadStream(fi, fo, dbFile.length());
		} catch (Exception e) {
			Log.e(TAG, "Back up Database error!", e);
		} finally {
			// Close failures are only logged; the backup result is not reported to the caller in
			// any case.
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
		// Swaps the live database and its backup: the backup becomes the live file and the former
		// live file becomes the new backup, so calling this twice returns to the starting state.
		SQLiteDatabase db = null;
		boolean isRestore = false;
		try {
			// The connection is opened only to learn the file path; the helper is closed before
			// any file is moved.
			db = helper.getReadableDatabase();
			String strPath = db.getPath();
			// Backup and middle names follow the same rule as backupDatabase, so both methods must
			// keep the same suffix placement.
			int nLastIndex = strPath.lastIndexOf(".");
			String backPath = strPath.substring(0, nLastIndex) + DB_BACK_NAME
					+ strPath.substring(nLastIndex);
			String middPath = strPath.substring(0, nLastIndex)
					+ DB_MIDDLE_NAME + strPath.substring(nLastIndex);
			File backFile = new File(backPath);
			File middFile = new File(middPath);
			File currFile = new File(strPath);
			// With no backup file nothing is closed or renamed, and the current helper stays in
			// use.
			if (!backFile.exists()) {
				Log.i(TAG, "file is not exists ! " + backFile.getPath());
				return;
			} else {
				// The helper is closed first so that the files are not renamed under an open
				// connection from this class.
				helper.close();
				// This value is overwritten by the next line, so from there on it only tells
				// whether the backup was moved into the live name.
				isRestore = currFile.renameTo(middFile);
				isRestore = backFile.renameTo(currFile);
				// When the last rename fails, the method returns without the final onCreate,
				// leaving the closed helper in the field.
				if (!middFile.renameTo(backFile)) {
					return;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Recover is error! ", e);
			// The helper is rebuilt only if the backup already sits under the live name; otherwise
			// the field keeps the closed helper.
			if (isRestore) {
				onCreate();
			}
			return;
		} catch (Error e) {
			// Errors get the same helper rebuild as exceptions, then propagate to the caller.
			if (isRestore) {
				onCreate();
			}
			throw e;
		}
		// 三次重命名均成功，重新建立数据库连接
		onCreate();
	}

	public boolean onCreate() {
		// Despite the name, this is not an Android lifecycle callback. It only swaps in a new
		// helper for the stored context and always returns true.
		helper = new PersonDBOpenHelper(mContext);
		return true;
	}

	public void beginTransaction() {
		// Pair this with setTransactionSuccessful and endTransaction. The work in between must use
		// the database from getWriteDataBase and must not close it before endTransaction. The end
		// call commits only when the transaction was marked successful and rolls back otherwise.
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
		// promotion_table rows are chosen by Constants.userId, while item and customer-link rows
		// are chosen by the userId argument. Those are found through shops the user either has
		// visit rows for or owns. This method reads visitInfo_table and shopInfo_table, so it must
		// run before deletAllCustomers and deletMyPlans for the same user or its subqueries match
		// nothing.
		boolean isSuccess = false;
		try {
			String sql = "delete from promotion_table where promotion_table.user_id = "
					+ Constants.userId;
			db.execSQL(sql);
			sql = "delete from promotion_table where promotion_table.user_id = "
				+ Constants.userId;
			db.execSQL(sql);
			// Promotion items are found through promotion_to_customer_table, so they are deleted
			// before the link rows below; removing the links first would leave these statements
			// nothing to match.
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
			// true means every statement ran. A failure part way leaves the earlier deletes in
			// place unless the caller's transaction rolls them back.
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	// 删除所有客户及其导购、样品信息
	public synchronized boolean deletAllCustomers(SQLiteDatabase db,long userId) {
		// Guide and sample rows are found through shopInfo_table and visitInfo_table. They are
		// deleted before the shop rows, and this whole method must run before deletMyPlans for the
		// same user.
		boolean isSuccess = false;
		try {
			// The first two statements look shops up by owner in shopInfo_table, so they must
			// precede the shop deletes at the end.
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
			// Shops are removed in two passes: those referenced by the user's visit rows and those
			// the user owns. The visit rows themselves are left for deletMyPlans.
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
		// Deletes every plan and visit row of the user. Customer and promotion cleanup reads these
		// rows, so run it after those methods.
		boolean isSuccess = false;
		try {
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
		// Removes only dictionary rows added for the given company; rows for other companies stay.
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
		// Removes the user's flow records, which link a visit record to its arrival, check,
		// promotion, review and summary ids. The rows those ids point to are not touched here.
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
		// Removes the configured display-check items that insertLivelyData saved for this user.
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
		// Unlike the other cleanup methods, this has no user filter and empties the whole table.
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
		// The companyId argument plays no part; every statement filters on the current
		// Constants.userId. Item, save, relevance and main similar rows are removed in turn, all
		// through the caller's database.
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
		// Clears the product and condition data saved for Constants.userId. Note that
		// product_dist_table_name keys the user as save_user_id, unlike the other tables.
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
		// flag is never set before the check, so the block always runs. Guides and samples are
		// written before the shop row. Everything goes through the caller's database, which this
		// method neither commits nor closes.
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
				// ContentValues keeps one value per key, so user_id ends up as Constants.userId,
				// replacing the maintainer id put under the same key above.
				values.put("user_id", Constants.userId);// 当前登陆人id
				values.put("linkman_position", info.getLinkManPosition());//联系人职位
				
				// The results of the guide and sample inserts are ignored, and empty lists are
				// skipped without error.
				insertGuideInfo(db, info.getGuideInfoList(),
						info.getShopInfoId());
				insertSampleInfo(db, info.getSampleInfoList(),
						info.getShopInfoId());
				db.insert("shopInfo_table", null, values);
				// true only means nothing threw; SQLiteDatabase.insert reports a rejected row by
				// returning -1 rather than throwing.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public synchronized boolean insertCustomer(ShopInfo info) {
		// Writes the shop, its guides and its samples in one transaction on the shared writable
		// database, then closes it. Unlike the overload above, user_id keeps the maintainer id
		// from the model, user_vas_id comes from getEmployeeId, and remark is stored.
		SQLiteDatabase db = getWriteDataBase();
		try {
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
			// This column is what getShopInfoByIdForCheck reads back into setEmployeeId.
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
			// Reached only if every insert ran without throwing; the finally block then commits. A
			// thrown exception skips this line, so endTransaction rolls back all three tables
			// together.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs before this false is returned, so the rollback and
			// close happen first.
			return false;
		}finally {
			if(db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}
	
	public boolean insertGuideInfo(SQLiteDatabase db, List<GuideInfo> guideInfoList, long shopId) {
		// Null and empty lists return false as well, so false does not always mean a failed
		// insert. Each row takes the shopId argument, not any id stored on the guide.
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
				// true after the loop even if some inserts returned -1, since only exceptions are
				// treated as failure.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return false;
	}
	
	public boolean insertSampleInfo(SQLiteDatabase db, List<SampleInfo> sampleInfoList, long shopId) {
		// Same contract as insertGuideInfo: false for a null or empty list, and each sample row is
		// tied to the shopId argument.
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
	
	public void insertGuideCheckInfo(SQLiteDatabase db, List<GuideInfo> guideInfoList, long shopCheckId) throws Exception {
		// Exceptions propagate, so a failure inside insertCheckShopInfo reaches its catch, the
		// transaction is never marked successful and endTransaction rolls it back.
		if (guideInfoList != null && guideInfoList.size() > 0) {
			for (int i = 0; i < guideInfoList.size(); i++) {
				ContentValues values = new ContentValues();
				GuideInfo info = guideInfoList.get(i);
				// The parent key is the shop-check row id, not the shop id, which keeps check
				// snapshots separate from the live guideInfo_table.
				values.put("guide_checkshop_id", shopCheckId);
				values.put("guide_check_name", info.getGuideName());
				values.put("guide_check_mobile", info.getGuideMobile());
				values.put("guide_check_prodtype", info.getGuideProdType());
				db.insert("guideInfoCheck_table", null, values);
			}
		}
	}
	
	public void updateGuideCheckInfo(SQLiteDatabase db, List<GuideInfo> guideInfoList, long shopCheckId) throws Exception{
		// Replaces the check's guides by deleting them all and inserting the new list. A null or
		// empty list skips both steps, so the existing guide rows stay and the list cannot be
		// cleared through this method.
		if (guideInfoList != null && guideInfoList.size() > 0) {
			try {
				deleteGuideByCheckId(db, shopCheckId);
				insertGuideCheckInfo(db, guideInfoList, shopCheckId);
			} catch (Exception e) {
				// Rethrowing lets updateCheckShopInfo's transaction roll back both the delete and
				// the partial insert.
				throw e;
			}
		}
	}
 	
	public void insertSampleCheckInfo(SQLiteDatabase db, List<SampleInfo> sampleInfoList, long shopCheckId) throws Exception {
		// Mirrors insertGuideCheckInfo for samples: rows are keyed by the shop-check id, and
		// exceptions propagate to the caller's transaction.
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

	public void updateSampleCheckInfo(SQLiteDatabase db, List<SampleInfo> sampleInfoList, long shopCheckId)throws Exception {
		// Same delete-then-insert replacement as for guides; a null or empty list leaves the
		// existing sample rows untouched.
		if (sampleInfoList != null && sampleInfoList.size() > 0) {
			try {
				deleteSampleByCheckId(db, shopCheckId);
				insertSampleCheckInfo(db, sampleInfoList, shopCheckId);
			} catch (Exception e) {
				throw e;
			}
		}
	}


	/**
	 * 查询客户
	 * @param key 按店铺名或线路名模糊查询的关键字
	 * @param vasUserId vasUserId
	 */
	public List<ShopInfo> queryCustomer(String key, long vasUserId){
		// Lists the shops owned by the user that have no planned visit yet. Shops with a
		// visitInfo_table row where plan_id is above 0 for this user are left out, and rows with
		// plan_id 0 do not exclude a shop.
		String sql;
		StringBuffer sqlBuffer = new StringBuffer();
		List<String> selectionArgs = new ArrayList<String>();
		sqlBuffer.append("select * from shopInfo_table");
		sqlBuffer.append(" where shop_id not in ( select shop_id from visitInfo_table where plan_id > 0 and user_id = "+vasUserId+" ) and belong_person_id = '" + vasUserId + "'");
		// The keyword is bound as two parameters, not concatenated. For key "mart" both become
		// "%mart%", matching shop or route names that contain it anywhere. A null or empty key
		// adds no filter.
		if(key!=null && !"".equals(key)){
			sqlBuffer.append(" and ((");
			sqlBuffer.append("shop_name");
			sqlBuffer.append(" like ?) or (");
			sqlBuffer.append("route_name");
			sqlBuffer.append(" like ?))");
			selectionArgs.add("%" + key + "%");
			selectionArgs.add("%" + key + "%");
		}
		
		sql = sqlBuffer.toString();
		System.out.println("sql=" + sql);
		Cursor cursor = null;
		List<ShopInfo> shopInfoList = null;
		SQLiteDatabase db = null;
		try {
			db = getReadDataBase();
			// With no keyword the argument array is null, since the SQL then has no placeholders.
			cursor = db.rawQuery(sql, selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]));
			if(cursor != null){
				// The list is created only once a cursor exists, so an exception while opening or
				// querying returns null. An exception inside the loop returns the rows read so
				// far.
				shopInfoList = new ArrayList<ShopInfo>();
				// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
				// loop is skipped and an empty list is returned.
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
		return true;
	} 
	
	/**
	 * 在线处理字典数据
	 * @param db
	 * @param dicInfo
	 */
	public synchronized boolean insertDictData(SQLiteDatabase db, DataDictionaryInfo dicInfo){
		// result starts false, so the block always runs. The row goes into the caller's database,
		// which is left open.
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			if(!result){
				values.put("dict_id", dicInfo.getDictId());
				values.put("name", dicInfo.getName());
				values.put("grade", dicInfo.getGrade());
				values.put("company_id", dicInfo.getCompanyId());
				values.put("type", dicInfo.getType());
				values.put("sort", dicInfo.getSort());
				values.put("add_company_id", dicInfo.getAddCompanyId());
				db.insert("dictionary_table", null, values);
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
		// These rows are the configured check items per shop and user that
		// getShowVividCheckItemInfo joins with saved answers, so vas_user_id must match
		// Constants.userId at read time.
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
		// Records arrival at a shop. It inserts an arrival row, then one visitFlow_table row for
		// the record that links customer, arrival and plan. All per-step ids start at "0" and are
		// filled in later by updateVistFlowData, which skips zero values.
		SQLiteDatabase db = getWriteDataBase();
		Cursor cursor = null;
		
		boolean result = false;
		String sql = "";
		try {
			// 插入店铺到达表
			ContentValues values = new ContentValues();
			if(!result){
				// Ids are stored as text here; getVisitFlowInfoList therefore parses these columns
				// with StringUtil instead of reading them as longs.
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
				// The local is switched back to the writable connection before the flow-row
				// insert.
				db = getWriteDataBase();
			}
			
			// 插入拓展附属表
			
			if(!result){
				// A new ContentValues is needed because the arrival columns must not leak into the
				// flow row.
				values = new ContentValues();
				values.put("mRecordId", info.getRecordId() + "");
				values.put("mCustomerId", info.getCustomerId() + "");
				values.put("mArrivedId", info.getId() + "");
				values.put("mPlanId", info.getPlanId() + "");
				// Zero in every step id means the step has not been done. updateVistFlowData
				// writes only non-zero ids, so these zeros persist until a step saves its own id.
				values.put("mCustomerCheckId", "0");
				values.put("mVicidId", "0");
				values.put("mPromotionId", "0");
				values.put("mCommentId", "0");
				// Some step ids are put as integers and others as strings. Readers use getLong on
				// the integer ones and StringUtil parsing on the string ones.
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
			// true once both inserts ran without throwing, whatever the diagnostic queries found.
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
		// Finds the arrival of a visit record through the flow row's mArrivedId. The db argument
		// is replaced by the shared read connection, which is closed at the end.
		Cursor cursor = null;
		ArrivedInfo info = null; // 记录实体类
		String sql = "";
		try {
			sql = "select a.* from arrived_table a, visitFlow_table v where a.mId = v.mArrivedId and v.mRecordId = " + recordId;
			db = getReadDataBase();
			cursor = db.rawQuery(sql, null);
			if(cursor!=null && cursor.moveToFirst()){
				System.out.println("测试用。。。。查询店铺到达表 -- 成功, 数据如下：");

				info = new ArrivedInfo();
				// Coordinates are read as strings and parsed, with -1.0 as the fallback for text
				// that does not parse.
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
			// Exceptions yield null, and so does a record with no linked arrival row, since info
			// is created only inside the success branch.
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
		// Writes a summary row through the caller's database. A thrown exception closes that
		// caller-supplied database before false is returned.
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
			db.close();
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public long insertCheckShopInfo(ShopInfoCheck info){
		// Saves a snapshot of the shop, its guides and its samples to the check tables in one
		// transaction, and copies the address back to the live shop row. Returns the new check row
		// id, or -1 when the insert threw first.
		long shopCheckId = -1;
		ContentValues values = new ContentValues();
		SQLiteDatabase dataBase = null;
		try {
			dataBase = getWriteDataBase();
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
			
			// The new row id becomes the parent key for the guide and sample check rows inserted
			// next.
			shopCheckId = dataBase.insert("shopInfoCheck_table", null, values);
			insertGuideCheckInfo(dataBase, info.getGuideInfoList(), shopCheckId);
			insertSampleCheckInfo(dataBase, info.getSampleInfoList(), shopCheckId);
			// This runs inside the same transaction, so the address copy is rolled back together
			// with the snapshot on failure.
			updateShopInfoTable(dataBase, info);
			// Skipped when any step above throws, which makes the finally block's endTransaction
			// roll back every change.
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
	
	public long updateCheckShopInfo(ShopInfoCheck info){
		// Replaces the guides and samples of an existing check, then updates the check row matched
		// by _id, all in one transaction. Shop name, code, add time and remark are not updated.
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
			// An empty guide or sample list leaves the stored rows as they were, because the
			// update helpers skip both delete and insert.
			updateGuideCheckInfo(dataBase, info.getGuideInfoList(), info.getShopCheckId());
			updateSampleCheckInfo(dataBase, info.getSampleInfoList(), info.getShopCheckId());
			
			// update returns the count of rows changed, so the value returned is 1 for a matched
			// check and 0 for none, not a row id.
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
	
	private void updateShopInfoTable(SQLiteDatabase dataBase, ShopInfoCheck info){
		// Only the address is carried back to the live shop table. The user_id condition limits
		// the change to rows stored for Constants.userId, so other users' copies of the shop stay
		// as they were.
		ContentValues values = new ContentValues();
		values.put("shop_address", info.getShopAddress());
		dataBase.update("shopInfo_table", values, "shop_id=" + info.getShopInfoId() + " and user_id = " + Constants.userId, null);
	}

	/**
	 * Func:生动化查询中生动化信息的保存操作
	 */
	public synchronized long insertVicidCheckInfo(VividReview info){
		// Inserts one review row on the shared writable database and returns the row id from
		// insert, -1 on a rejected row, or the initial -1 if an exception occurred.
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
		// Rows are matched by mId. Returns true whenever no exception occurred, including when no
		// row matched.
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
	 * @param items 需要处理的信息
	 * @param recordId 查询到的id
	 * Func:处理生动化
	 */
	public synchronized long insertOrUpdateVividCheckInfo(List<VividCheckItemInfo> items, long recordId){
		// Saves display-check answers for a visit record in three phases. It first checks whether
		// rows already exist for the record. On the first save it inserts every item plus one
		// complete_vivid row and returns that row's id. On later saves it only updates each item's
		// isCheck, then looks up the complete_vivid id saved the first time.
		SQLiteDatabase db = null;
		long result = 0;
		boolean flag = false;
		Cursor cursor = null;
		try {
			db = getReadDataBase();
			String sql = "select * from vividSaveCheck_table where record_id = "+recordId;
			cursor = db.rawQuery(sql, null);
			Log.v("fmcgdb", "c:"+cursor.getCount());
			if (cursor!=null&&cursor.getCount() != 0) {
				cursor.moveToFirst();
				// Column 0 of select * is the table's first declared column. A zero there is
				// treated like no saved rows at all.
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
			db.beginTransaction();
			// The first submission stores all item fields; later ones touch isCheck only, per the
			// comment on the update branch.
			if (!flag) {//若第一次提交生动化
				for (int i = 0; i < items.size(); i++) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("_id",items.get(i).getId());
					initialValues.put("isCheck",items.get(i).getIsCheck());
					initialValues.put("itemId",items.get(i).getItemId());
					initialValues.put("record_id",recordId); 
					initialValues.put("shopId",items.get(i).getShopId());
					initialValues.put("sort",items.get(i).getOrder());
					initialValues.put("userId",items.get(i).getVasUserId());
					initialValues.put("vivid_ids",items.get(i).getLivelySellId());
					initialValues.put("zh_name",items.get(i).getItemName());
					db.insert("vividSaveCheck_table", null, initialValues);
				}
				ContentValues initialValues = new ContentValues();
				initialValues.put("recordId",recordId);
				// The completion row takes the user from the first item, so an empty list makes
				// get(0) throw. The catch then returns 0, and the uncommitted transaction is
				// rolled back.
				initialValues.put("userId",items.get(0).getVasUserId());
				result = db.insert("complete_vivid", null, initialValues);
			}else {//第n次提交
				// On later submissions only isCheck changes, and rows are matched by itemId and recordId.
				for (int i = 0; i < items.size(); i++) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("isCheck",items.get(i).getIsCheck());
					db.update("vividSaveCheck_table", initialValues, "itemId = "+items.get(i).getItemId()+" and record_id = ?", new String[] { String.valueOf(recordId) });
				}
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("fmcgdb", "e:"+e.getMessage());
			// The finally block still runs before this return, ending the transaction without the
			// success mark, which rolls back every insert or update of this call.
			return 0;
		}finally {
			// endTransaction is called only while a transaction is open on an open database.
			if (db.isOpen() && db.inTransaction()) {
				db.endTransaction();
			}
			db.close();
		}
		// On the update path result is still 0 here, so the id recorded at the first submission is
		// read back and returned instead.
		if (flag) {// 获取rowId
			try {
				db = getReadDataBase();
				String sql = "select _id from complete_vivid where recordId = "+recordId;
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					// moveToFirst on an empty result leaves no row, so getLong throws and the
					// catch returns the current 0.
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
		// true when the user has at least one visit row that is not yet uploaded and whose excuse
		// flag differs from UNDO.
		boolean result = false;
		StringBuffer sBuffer = new StringBuffer();
		SQLiteDatabase db = getReadDataBase();
		sBuffer.append("select * from ").append("visitInfo_table");
		sBuffer.append(" where ").append("user_id").append("=").append(userId);
		sBuffer.append(" and ").append("flow_flag").append("=").append(VisitInfo.UN_UPLOADED);
		sBuffer.append(" and ").append("excuse_flag").append("<>").append(VisitInfo.UNDO);
		// The query runs outside the try, so an exception here propagates and the database opened
		// above is not closed by this method.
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
		// Shop ids below 1 return null. A valid id with no matching row returns an empty
		// ShopInfoCheck rather than null, so callers must check its fields.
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
					// The stored user_vas_id is read back as the employee id, matching what
					// insertCustomer(ShopInfo) writes from getEmployeeId.
					shopInfo.setEmployeeId(cursor.getLong(cursor.getColumnIndexOrThrow("user_vas_id")));
					
					// Guides and samples are read through the same open database before the
					// finally block closes it; these helpers close only their cursors.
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
		// Uses the caller's database and closes only its cursor. A shopId of 0 or less returns
		// null, a shop with no guides returns an empty list, and _id is copied to the guide's own
		// id.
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
		// Same contract as getGuideInfoByShopId: null for a shopId of 0 or less, an empty list
		// when no rows exist, and the caller's database left open.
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
		// Builds its own PersonDBOpenHelper instead of the shared one and closes that connection
		// when done. Returns null for ids of 0 or less and when no row matches.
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
					// The check row's own _id goes into shopCheckId, which updateCheckShopInfo
					// later uses to target this row.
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
					
					// Guides and samples come from the check tables, keyed by the check id, not
					// the live per-shop tables.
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

    /**
     * 上下文
     */

    public List<GuideInfo> getGuideCheckInfoById(SQLiteDatabase db, long checkshopId)
    {
        // Returns the check's guide rows in _id order, which is insertion order. The list is never
        // null and stays empty on failure or when there are no rows.
        List<GuideInfo> guideInfos = new ArrayList<GuideInfo>();
        Cursor c = null;
        try
        {
            String where = "guide_checkshop_id=?";
            String[] selectionArgs = {
                checkshopId + ""
            };
            // The check id is bound as a string parameter; SQLite's column affinity decides the
            // comparison with the stored number.
            c = db.query("guideInfoCheck_table", null, where, selectionArgs,
                    null, null, "_id");
            if (c != null)
            {
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    GuideInfo info = new GuideInfo();
                    info.setGuideInfoId(c.getLong(c.getColumnIndex("_id")));
                    info.setGuideMobile(c.getString(c.getColumnIndex("guide_check_mobile")));
                    info.setGuideName(c.getString(c.getColumnIndex("guide_check_name")));
                    info.setGuideProdType(c.getString(c.getColumnIndex("guide_check_prodtype")));
                    // The shop-id field of each returned guide carries the check id here, not a
                    // shop id.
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

    public void deleteGuideByCheckId(SQLiteDatabase db, long checkshopId)
            throws Exception
    {
        // The catch only rethrows, so failures reach the caller unchanged; updateGuideCheckInfo
        // relies on that to roll back.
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

    public List<SampleInfo> getSampleCheckInfoById(SQLiteDatabase db, long checkshopId)
    {
        // Mirror of getGuideCheckInfoById for samples: ordered by _id, never null, and the shop-id
        // field carries the check id.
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

    public void deleteSampleByCheckId(SQLiteDatabase db, long checkshopId)
            throws Exception
    {

        // The delete error is rethrown for the caller's transaction, as in deleteGuideByCheckId.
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
        // Fills only id, name and address. A shopId of 0 or less, or no matching row, returns an
        // empty ShopInfo, never null.
        ShopInfo shopInfo = new ShopInfo();
        Cursor c = null;
        SQLiteDatabase db = null;
        if (shopId > 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append("shopInfo_table").append(" where ").append(
                    "shop_id").append("=").append(shopId);
            db = getReadDataBase();
            // The query runs before the try, so a failure here propagates and the database is left
            // open.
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
        // Lists flow rows of a shop for one user. A shopId or userId of 0 or less returns null,
        // not an empty list.
        List<VisitFlowInfo> visitFlowInfos = null;
        Cursor c = null;
        SQLiteDatabase db = null;
        if (shopId > 0 && userId > 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append("visitFlow_table").append(
                    " where ").append("mCustomerId").append("=").append(
                    shopId);

            // A negative planId drops the plan filter. For example planId -1 returns every flow
            // row of shop and user, while planId 0 returns only the unplanned ones.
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
                        // Unlike the other columns this uses getColumnIndex, so a table without
                        // mUpdateTime yields index -1 rather than the usual exception from
                        // getColumnIndexOrThrow.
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
        // Returns null when either id is 0 or less, and an empty VisitFlowInfo when ids are valid
        // but no row matches.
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
        // Returns {focus, summary} from the shop row stored for the current user's user_vas_id.
        // Absent rows or values StringUtil treats as empty become "". The array is null only when
        // an exception occurs.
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
            String focus = ""; // 重点关注
            String summary = ""; // 问题汇总

            // The array is created before reading, so an absent row still yields two empty strings
            // instead of null.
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
        // The where clause is passed as written, with no arguments. SQLiteDatabase.delete with a
        // null clause empties the table, and true is returned whether or not any row matched.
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
        // Each rowNames entry is a complete "column=value" fragment and each whereValues entry a
        // complete condition. For example {"flow_flag=1"} with {"shop_id=5","plan_id=7"} on
        // visitInfo_table gives "UPDATE visitInfo_table SET flow_flag=1 where shop_id=5 and
        // plan_id=7".
        boolean status = false;
        // An empty table name or empty rowNames returns false before any database is opened.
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
            // A null whereValues throws and an empty one leaves a bare " where ". Either way
            // execution fails and false is returned.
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
        boolean status = false;
        // Marks a visit as ended with a failure excuse, sets the upload flag from isSuccess,
        // stamps the current time and stores the leave cause. Only shopId must be positive. With
        // planId 0 every visit row of the shop is updated, and no user filter applies.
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
                // String.valueOf turns a null cause into the text "null", which is what gets
                // stored.
                db.execSQL(sb.toString(), new Object[] {
                    String.valueOf(cause)
                });
                status = true;
            }
            catch (SQLException e)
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
        // The where clause is built from the positive ids only. For example recordId 0, shopId 12
        // and userId 3 give "where shop_id=12 and user_id=3". With both ids 0 it filters on the
        // user alone.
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
            // Only the first matching row is mapped; callers get null when nothing matches or when
            // an exception occurs.
            if (c != null && c.moveToFirst())
            {
                visitInfo = new VisitInfo();
                visitInfo.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                visitInfo.setCause(c.getString(c.getColumnIndexOrThrow("leave_cause")));
                visitInfo.setCustomerId(c.getLong(c.getColumnIndexOrThrow("shop_id")));
                visitInfo.setEndTime(c.getString(c.getColumnIndexOrThrow("end_date")));
                visitInfo.setFlowFlag((byte) c.getInt(c.getColumnIndexOrThrow("flow_flag")));
                visitInfo.setPlanId(c.getLong(c.getColumnIndexOrThrow("plan_id")));
                visitInfo.setStartTime(c.getString(c.getColumnIndexOrThrow("begin_date")));
                // Status here comes from plan_status, whereas selectUploadVisitInfos fills the
                // same field from excuse_flag.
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

    public List<VisitInfo> selectUploadVisitInfos(long userId)
    {
        // Lists the user's failed visits that are not yet uploaded, each with its shop attached.
        // It uses a private helper, so the shared helper's connection is not involved in this
        // cursor.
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
                    // Status is taken from excuse_flag in this list, unlike selectVisitInfoById.
                    visitInfo.setStatus((byte) c.getInt(c.getColumnIndexOrThrow("excuse_flag")));
                    visitInfo.setInspected(c.getLong(c.getColumnIndexOrThrow("inspected")));
                    // 拜访执行时间
                    visitInfo.setExecuteTime(c.getString(c.getColumnIndexOrThrow("excuse_time")));
                    // Each row opens and closes a separate connection through getShopInfoById
                    // while this cursor stays open on the private helper.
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





	public synchronized int getCountDoneVisit(long mUserId) {
		int result = 0;
		// Counts planned visits (plan_id above 0) whose excuse flag is not UNDO. The flag is cast
		// to int so the SQL contains a plain number.
		String sql = "select count(*) as count from visitInfo_table where user_id=" + mUserId + " and excuse_flag<>" + (int) VisitInfo.UNDO + " and plan_id> 0";
		SQLiteDatabase db = getReadDataBase();
		// If the database is not open, 0 is returned at once without running the query.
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
		// Inserts through the caller's database and leaves it open. Unlike the overload below,
		// record_id is not written, so later lookups by record will not find this row.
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
			db.insert("visitInfo_table", null, initialValues);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public synchronized boolean insertVisitInfo(VisitInfo visitInfo) {
		// Same columns as the overload above plus record_id, on the shared writable database,
		// which is closed afterwards.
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
		// Returns all of the user's visits, newest execute time first, each with its shop loaded
		// through getShopInfoById.
		SQLiteDatabase db = null;
		String sql = "select * from visitInfo_table where user_id = " + userId + " order by excuse_time DESC ";
		Cursor cursor = null;
		VisitInfo visitInfo;
		List<VisitInfo> lstVisit = new ArrayList<VisitInfo>();
		db = getReadDataBase();
		// A database that is not open returns the empty list without querying.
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
						visitInfo.setInspected(cursor.getLong(cursor.getColumnIndexOrThrow("inspected")));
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
		return lstVisit;
	}





	public synchronized Vector<TouInStoreInfo> getToUploadTouInStoreInfo() {
		// Always returns null, so callers must handle a null vector.
		return null;
	}



	/**
	 * 获取生动化检查任务
	 */
	public synchronized List<VisitFlowInfo> getVisitFlowInfoList(long userId) {
		// Returns every flow record of the user. An exception part way returns the rows read so
		// far, since the catch is empty.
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

					// Id columns written as text by doArriveIn are parsed with StringUtil here,
					// while the integer-valued ones are read with getLong.
					vividinfo.setRecordId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mRecordId"))));
					vividinfo.setArrivedId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mArrivedId"))));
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
					// The user id comes from the argument, not from the row, which is safe only
					// because the query already filters on it.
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
		return lst;
	}

	public VividReview getVividReview(long vicidId,long userId) {
		// Reads the review row by mId; userId is not used. An absent row returns an empty
		// VividReview, and a row whose mId reads as 0 returns null.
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
				// With several rows the loop overwrites the same object, so the last row's values
				// win.
				do {
					long id = StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("mId")));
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
					vivid.setmChaPai(cursor.getString(cursor.getColumnIndexOrThrow("mChaPai")));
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
		// Returns the saved answers of one visit record for its user and shop, ordered by sort. A
		// private helper supplies the connection.
		SQLiteDatabase db= null;
		Cursor cursor = null;
		List<VividCheckItemInfo> vividList = null;
		try {
			PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
			db = helper.getReadableDatabase();
			String sql = "select * from vividSaveCheck_table where record_id = " + visitFlowInfo.getRecordId()
					+ " and userId = " + visitFlowInfo.getUserId() + " and shopId = " + visitFlowInfo.getCustomerId()
					+ " order by sort";
			Log.e("zwb", "生动化检查:" + sql);
			cursor = db.rawQuery(sql, null);
			Log.e("zwb", "count:" + cursor.getCount());
			vividList = new ArrayList<VividCheckItemInfo>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					VividCheckItemInfo item = new VividCheckItemInfo();
					item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
					item.setIsCheck(cursor.getInt(cursor.getColumnIndexOrThrow("isCheck")));
					item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("photo_url")));
					item.setItemId(cursor.getInt(cursor.getColumnIndexOrThrow("itemId")));
					// Long.parseLong throws on text that is not a number; the catch then returns
					// the items read so far.
					item.setRecordId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("record_id"))));
					item.setShopId(cursor.getLong(cursor.getColumnIndexOrThrow("shopId")));
					item.setLivelySellId(cursor.getString(cursor.getColumnIndexOrThrow("vivid_ids")));

					vividList.add(item);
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



		// The left join lists every configured check item of the shop for the current user, with
		// the saved answer and photo for this record when one exists. Both ids are cast to int, so
		// they must fit in 32 bits to match.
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
					// Columns are read by position in select-list order, from item_id at 0 to
					// vc._id at 7. For items with no saved answer, isCheck is NULL and getInt
					// returns 0.
					info.setItemId(cursor.getLong(0));
					info.setItemName(cursor.getString(1));
					info.setIsCheck(cursor.getInt(2));
					info.setIsPhoto(cursor.getInt(3));
					info.setUrl(cursor.getString(4));
					// The user id is filled from Constants.userId, matching the filter above
					// rather than any column.
					info.setVasUserId(Constants.userId);
					info.setShopId(cursor.getLong(5));
					info.setLivelySellId(cursor.getString(6));
					info.setId(cursor.getLong(7));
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
		// Sets the photo of one saved promotion item, matched by item id, promotion and record.
		// Returns true even when no row matched.
		SQLiteDatabase db = getWriteDataBase();
		try{
			ContentValues values = new ContentValues();
			values.put("photos", p.getPhoto());
			Log.v("wll", "修改促销保存表数据里的图片路径成功:"+p.getPhoto());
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
		
		// Returns "" when no saved item matches, or whatever the photos column holds, possibly
		// null, when one does.
		SQLiteDatabase db = getReadDataBase();
		String url = "";
		String sql = "select photos from promotion_item_save_table where id = "+itemId+" and promotion_id = "+promotionId+" and record_id = "+recordId;
		Log.v("wll", "=====sql:==="+sql);
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sql, null);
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
		// Saves a promotion's note and item answers for a visit record. A saved row whose first
		// column is non-zero switches this to update mode; otherwise a new save row and one item
		// row per entry are inserted.
		SQLiteDatabase db = getReadDataBase();
		try{
			boolean flag = false;
			String sql = "select * from promotion_save_table where record_id = "+recordId+" and promotion_id = "+p.getId();
			Cursor cursor = null;
			try{
				cursor = db.rawQuery(sql, null);
				if(cursor!=null&&cursor.getCount()!=0){
					cursor.moveToFirst();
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
				// The read connection is closed here before the writable one is fetched below.
				cursor.close();
				db.close();
			}
			
			db = getWriteDataBase();
			
			Log.v("tag", "flag:"+flag);
			
			if(flag){
					// Update mode writes the note as given, null included, while insert mode
					// stores "" for a null note.
					ContentValues values = new ContentValues();
					values.put("note", p.getmNotes());
					int rows = db.update("promotion_save_table", values, "promotion_id = "+p.getId()+" and record_id = "+recordId, null);
					Log.v("zwb", "更新成功1: mNodes:"+p.getmNotes()+" where:id = "+p.getId()+" and record_id = "+recordId+" bool:"+rows);
					
					ContentValues values1 = new ContentValues();
					List<PromtiomsProjectInfo> info_list = p.getList();	
					// Item rows are matched by item id, record and promotion. One ContentValues is
					// reused and both keys are overwritten on every pass, so no earlier value
					// leaks.
					for(int i= 0 ;i<info_list.size();i++){
						values1.put("is_checked", info_list.get(i).getCheck());
						values1.put("item_value", info_list.get(i).getValue());
						db.update("promotion_item_save_table", values1, "id = "+((int)info_list.get(i).getId())+" and record_id = "+recordId+" and promotion_id = "+p.getId(), null);
						
						Log.v("zwb", "更新成功2:");
					}
					
				}else{
					ContentValues values = new ContentValues();
					// Ids are cast to int before storage, matching the int casts used when these
					// tables are joined elsewhere.
					values.put("record_id", ((int)recordId));
					values.put("promotion_id", ((int)p.getId()));
					values.put("note", p.getmNotes()==null?"":p.getmNotes());
					db.insert("promotion_save_table", null, values);
					Log.v("zwb", "插入成功1:");
					
					ContentValues values1 = new ContentValues();
					List<PromtiomsProjectInfo> info_list = p.getList();	
					// Every key is rewritten each pass, so reusing values1 gives each inserted row
					// its own item id and answer.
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
			return false;
		}finally{
			if(db!= null){
				db.close();
			}
		}
		
		return true;
	}

	public synchronized boolean updateViviCheckInfoImage(VividCheckItemInfo vividCheckItemInfo){
		// Sets the photo of one saved check row matched on item, current user, shop, record and
		// row id together. Returns true without checking that a row was changed.
		SQLiteDatabase db = getWriteDataBase();
		try{
			ContentValues values = new ContentValues();
			values.put("photo_url", vividCheckItemInfo.getUrl());

			String where = "itemId = "+vividCheckItemInfo.getItemId()+" and userId = "+Constants.userId+" and shopId = "+vividCheckItemInfo.getShopId()+" and record_id = "+vividCheckItemInfo.getRecordId()+" and _id = "+vividCheckItemInfo.getId();

			db.update("vividSaveCheck_table", values, where, null);
			return true;
		}catch(Exception e){
		}finally{
			if(db!= null){
				db.close();
			}
		}
		return false;
	}


	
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
		// Returns "" when no row matches the five keys, otherwise the stored URL, which may be
		// null.
		SQLiteDatabase db = getReadDataBase();
		String _url = "";
		String sql ="select photo_url from vividSaveCheck_table where itemId = "+itemId+" and userId = "+String.valueOf(Constants.userId) +" and shopId = "+shopId+" and _id = "+_id +" and record_id = " +recordId;
		Log.v("zwb", "====sql======:"+sql);
		Cursor cursor = null;
		try {
			 cursor = db.rawQuery(sql, null);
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
				// type is bound as a parameter because it is text; the numeric keys are
				// concatenated.
				c = db.rawQuery(sql.toString(), new String[] { String.valueOf(type) });
				Log.d("tag", "c:"+c.getCount());
				if(c.getCount() > 0) {
					c.moveToFirst();
					int item_Id = c.getInt(0);
					Log.d("tag", "id:"+itemId);
					// Both branches run the same update, so any existing row gets its URL replaced
					// whatever itemId value it holds.
					if(item_Id == 0) {
						// The argument order (String, long, long, long, int, String) selects the
						// updateImageInfo overload whose first parameter is the type.
						updateImageInfo(type, recordId, userId, promoinsId, itemId, url);
						Log.v("tag", "更新图片表");
					}else {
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
        // userId and recordId are stored as text; the lookups compare them with unquoted numbers
        // and rely on SQLite column affinity.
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
        // This overload takes the URL first. It uses a private helper rather than the shared one,
        // and its failure log says delete although it runs an update.
        PersonDBOpenHelper databaseHelper = new PersonDBOpenHelper(mContext);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Returns true whenever no exception occurred, even if no row matched.
        boolean updated = true;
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
        	updated = false;
        	Log.e("zwb", "删除失败:"+e.getMessage());
        }
        finally{
            db.close();
        }
        return updated;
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
        // type is bound as a parameter; the other keys are concatenated. Returns true when no
        // exception occurred, even if nothing was deleted.
        SQLiteDatabase db = getWriteDataBase();
        String sql = "userId = "+String.valueOf(userId)+" and recordId" +
				" = "+String.valueOf(recordId) +" and type = ?"+" and promoinId = "
        +promoinsId+" and itemId = "+itemId;
        try {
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
        // Returns every staged URL of the record and user in table order. The result is null on an
        // exception and empty when nothing is staged.
        SQLiteDatabase db = getReadDataBase(); 
        String sql = "select * from uploadImage_table where recordId = "+String.valueOf(recordId)+" and userId = "+String.valueOf(userId);
        Log.e("tag", "sql:"+sql);
        List<String> list_path= new ArrayList<String>();
        Cursor c = null;
        try {
			c = db.rawQuery(sql, null);
			Log.e("tag", "c:"+c.getCount());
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
        // Reads through the writable connection. Only the first matching URL is returned, "" when
        // none matches and null on an exception.
        SQLiteDatabase db = getWriteDataBase();
        String sql = "select * from uploadImage_table where recordId = "
        +String.valueOf(recordId)+ " and userId = "+String.valueOf(userId)+ " and type = ?"
        +"  and promoinId = "+promoinsId+" and itemId = "+itemId;
        Log.v("tag", "sql:"+sql);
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
        // Same update as the overload taking the URL first, run through the shared helper's read
        // connection. Returns true unless the update threw.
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
		// Loads the summary row referenced by the flow record's comment id for its user, using a
		// private helper. An absent row returns an empty TouInStoreInfo.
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
			if(null != c && c.moveToFirst()) {
				// Several matching rows overwrite the same object, so the last one wins.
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
		// Counts the comma-separated ids in the promotionId text of the completion row. "12,15,20"
		// gives 3, no row gives 0, and an empty string splits into one empty element and gives 1.
		SQLiteDatabase db = getReadDataBase();
        StringBuffer sb = new StringBuffer();
        String[] ids = null;
        sb.append("select * from ");
		sb.append("promotionComplete_table");
		sb.append(" where mId="+visitFlowInfo.getPromotionId());
	    Cursor c = db.rawQuery(sb.toString(), null);
	    PromotionsFinishInfo pf = new PromotionsFinishInfo();
	    try {
		    if(null != c) {
		    	if(c.moveToFirst()) {
			    	do{
						pf.setmId(c.getString(c.getColumnIndexOrThrow("mId")));
						pf.setmIds(c.getString(c.getColumnIndexOrThrow("promotionId")));
						// A null promotionId throws here; the catch leaves ids unset, so the count
						// falls back to 0.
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
	    return ids == null ? 0 : ids.length;
	}
	
	/**
	 * 返回生动化检查表中对应记录的条数
	 * @param vicidId
	 * @return
	 */
	public int getVividReviewCount(long vicidId) {
		// Returns how many review rows carry this mId, 0 when the cursor is null.
		SQLiteDatabase db = getReadDataBase();
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ");
		sb.append("vicidReview_table");
		sb.append(" where mId="+vicidId);
		Cursor c = db.rawQuery(sb.toString(), null);
		int count = 0;
		if (c == null) {
			if (db != null) {
				db.close();
			}
			return 0;
		}
		try {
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
		// Always 1, whatever is stored.
		return 1;
	}
	
	public int getShopCount( VisitFlowInfo visitFlowInfo) {
		// Always 1; the flow record argument is not read.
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
        // The item save table is filtered differently from the main table. In record mode it uses
        // user and record without shop, so items of every shop for that user and record are
        // removed. The write connection fetched here is not closed by this method.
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
            db.delete("similar_table", sbSimilarTable.toString(), null);
            
            // With a positive similarId only items pointing at that main row are deleted.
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
        // Deletes the flow row first; the promotion, review, summary and similar ids all come from
        // the argument, so they stay usable after the flow row is gone.
        SQLiteDatabase db = getWriteDataBase();
        try {
            db.delete("visitFlow_table", "mRecordId = " + info.getRecordId(), null);
            Log.v("wll", "删除关系表成功");
            // Only the completion row goes here. deletePromotionsInfo removes the saved promotion
            // answers themselves.
            db.delete("promotionComplete_table", "mId = " + info.getPromotionId(), null);
            Log.v("wll", "删除完成表成功");
            db.delete("vicidReview_table", "mId = " + info.getVicidId(), null);
            Log.v("wll", "删除生动化检查表成功");
            db.delete("tourInStoreTable_table", "mId = " + info.getCommentId(), null);
            Log.v("wll", "删除小结表表成功");
            // A similarId of 0 forces the shop, user and record filter, with the customer id used
            // for the shop_id match.
            deleteSimilar(info.getCustomerId(), info.getUserId(), info.getRecordId(), 0);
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
        // The flag decides which column is set. UPLOADED goes to flow_flag, for example
        // "flow_flag=" followed by that value, and any other value is written to excuse_flag.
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
        String[] where = {where1,where2,where3,where4};
        // All four conditions are joined with "and", so only the row for this shop, plan, current
        // user and record is updated.
        boolean updated = updateTable("visitInfo_table", selection, where);
        Log.v("wll","更新巡店表:"+(updated ?"成功":"失败"));
        return updated;
    }
    
    /**
     * 更新巡店表：无计划时删除临时记录，否则恢复为初始状态
     * @param info
     * @param flag
     */
    public void updateVistInfo(VisitFlowInfo info,byte flag) {
        // Plan id 0 marks an unplanned visit, whose row is deleted. Planned rows are reset to
        // UNDO, not uploaded, with an empty execute time. The connection used for the update is
        // not closed here.
        String where1 = "";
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
	        // The update count matters only for the log: exactly one changed row is reported as
	        // success.
	        Log.v("zwb", "更新计划:"+(falg == 1 ? "成功" : "失败"));
        }
    }
    
    /**
     * 返回促销ID
     * @param id
     * @return
     */
    public String getPromotionsIDs(long id) {
        // Returns the promotionId text of the completion row, the last one if several match, or ""
        // when none does. deletePromotionsInfo splits this text.
        SQLiteDatabase db = getReadDataBase();
        StringBuffer sb = new StringBuffer();
        sb.append("select promotionId");
        sb.append(" from promotionComplete_table");
        sb.append(" where mId = "+id);
        Cursor c = db.rawQuery(sb.toString(), null);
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
        // ids must not be null; split runs before the try, so a null throws to the caller. For
        // "3,8" the loop runs twice.
        String[] splite = ids.split(",");
        SQLiteDatabase db = getWriteDataBase();
        try {
            for(int i=0;i<splite.length;i++ ) {
                // The save and save-item deletes have no record filter, so a promotion's saved
                // answers from every record are removed.
                db.delete("promotion_save_table", "promotion_id = "+StringUtil.stringToLong(splite[i]), null);
                Log.v("wll", "删除保存表成功");
                db.delete("promotion_item_save_table", "promotion_id = "+StringUtil.stringToLong(splite[i]), null);
                Log.v("wll", "删除保存项目表成功");
                // The shop link is removed only for uploaded visits, and only for this visit's
                // customer.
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
		// Deletes from promotion_table through the caller's database and returns the number of
		// rows removed. On an exception the caller's database is closed and 0 returned.
		int rows = 0;
		try {
			rows = db.delete("promotion_table", whereClause, selectionArgs);
		} catch (Exception e) {
			db.close();
		}
		return rows;
	}
    
	/**
	 * 拜访条件不满足的时候将巡店表恢复为初始状态
	 * @param plan_id
	 * @param user_id
	 * @param shop_id
	 * @return
	 */
	public boolean updateVisitFail(long plan_id, long user_id, long shop_id) {
		// Resets only rows that are currently FAILE for this plan, user and shop back to not
		// uploaded and UNDO with an empty time. Other rows stay as they are.
		SQLiteDatabase db = getWriteDataBase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("flow_flag", VisitInfo.UN_UPLOADED);
			cv.put("excuse_flag", VisitInfo.UNDO);
			cv.put("excuse_time", "");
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
		// Marks every row for this plan, user and shop as failed and uploaded, whatever its
		// current state. Returns true unless the update threw.
		SQLiteDatabase db = getWriteDataBase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("flow_flag", VisitInfo.UPLOADED);
			cv.put("excuse_flag", VisitInfo.FAILE);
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


 /**
  * 根据ID 获取巡店信息
  * @param id
  * @return
  */
	public synchronized  TouInStoreInfo getTouInStoreInfoById(long id){
		// Returns null for ids of 0 or less, when no row matches, and on any exception; only a
		// found row returns the object.
		TouInStoreInfo info = new TouInStoreInfo();
		if (id <= 0) {
			return null;
		}
		SQLiteDatabase db = getReadDataBase();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("select * from ");
		sBuffer.append("tourInStoreTable_table");
		sBuffer.append(" where ");
		sBuffer.append("mId");
		sBuffer.append("=");
		sBuffer.append(id);
		Cursor cursor = db.rawQuery(sBuffer.toString(), null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					info.setmId(cursor.getString(cursor
							.getColumnIndexOrThrow("mId")));
					info.setmShopId(cursor
							.getString(cursor
									.getColumnIndexOrThrow("mShopId")));
					info.setSumbitDate(cursor.getString(cursor
							.getColumnIndexOrThrow("mSumbitDate")));
					info.setSummaryContent(cursor.getString(cursor.getColumnIndexOrThrow("summaryContent")));
					info.setSummaryId(cursor.getString(cursor.getColumnIndexOrThrow("mSummaryId")));
					info.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("mUserId")));
					return info;
				}
			}
		} catch (Exception e) {
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * 根据ID获取字典的内容
	 * @param dictIds
	 * @param type
	 * @return
	 */
	public synchronized String getDictNameById( String dictIds,long type)
	{
		// dictIds is concatenated unquoted, so it must be numeric text. Returns the name of the
		// first match or "" otherwise.
		SQLiteDatabase db = getReadDataBase();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("select * from ");
		sBuffer.append("dictionary_table");
		sBuffer.append(" where ");
		sBuffer.append("type");
		sBuffer.append("=");
		sBuffer.append(type);
		sBuffer.append(" and ");
		sBuffer.append("dict_id");
		sBuffer.append("=");
		sBuffer.append(dictIds);
		Log.v("tag", "sql:"+sBuffer.toString());
		Cursor cursor = db.rawQuery(sBuffer.toString(), null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor
							.getColumnIndexOrThrow("name"));	
				}
			}
		} catch (Exception e) {
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return "";
	}
	
	/**
	 * 根据字典到类型获取字典信息
	 * @param type
	 * @return
	 */
	public synchronized List<DictionaryInfo>  getDictionaryByType(long type,long vasCompanyId)
	{
		// Entries of one type for the company, ascending by sort. The result is empty when none
		// exist and null on an exception.
		SQLiteDatabase db = getReadDataBase();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("select * from ");
		sBuffer.append("dictionary_table");
		sBuffer.append(" where ");
		sBuffer.append("type");
		sBuffer.append("=");
		sBuffer.append(type);
		sBuffer.append(" and ");
		sBuffer.append("add_company_id");
		sBuffer.append("=");
		sBuffer.append(vasCompanyId);
		sBuffer.append(" order by ");
		sBuffer.append("sort");
		sBuffer.append(" asc ");
		Log.v("tag", "sql:"+sBuffer.toString());
		Cursor cursor = db.rawQuery(sBuffer.toString(), null);
		List<DictionaryInfo> list = new ArrayList<DictionaryInfo>();
		try {
				if (cursor != null) {
				if (cursor.moveToFirst()) {
					do
					{
						DictionaryInfo dictionaryInfo = new DictionaryInfo();
						dictionaryInfo.setDataName(cursor.getString(cursor
								.getColumnIndexOrThrow("name")));
						dictionaryInfo.setDataId(cursor.getLong(cursor
								.getColumnIndexOrThrow("dict_id")));
						list.add(dictionaryInfo);
					} while (cursor.moveToNext());
				}
			}
			// The finally block still closes cursor and database before this list is returned.
			return list;	
		} catch (Exception e) {
		e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
	
	
	
	/**
	 * 保存巡店信息
	 * @param info
	 * @return
	 */

	public synchronized long saveTouInStoreInfo(boolean isInsert,TouInStoreInfo info)
	{
		// Insert mode returns the new row id and stamps the current time as submission date.
		// Update mode returns 0 on success and -1 on an SQLException. Only the update path closes
		// the database.
		SQLiteDatabase db = getWriteDataBase();
		long id = 0;
		if(isInsert)
		{
			ContentValues values = new ContentValues();
			values.put("mShopId", info.getmShopId());
			values.put("summaryContent", info.getSummaryContent());
			values.put("mSummaryId", info.getSummaryId());
			values.put("mUserId", info.getUserId());

			values.put("mSumbitDate", DateUtil.getDateTime());
			id = db.insert("tourInStoreTable_table", null, values);

		}
		else {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("UPDATE ");
			sBuffer.append("tourInStoreTable_table");
			sBuffer.append(" SET ");
			sBuffer.append("summaryContent");
			sBuffer.append("=?,");
			sBuffer.append("mSummaryId");
			sBuffer.append("=? where ");
			sBuffer.append("mId");
			sBuffer.append("=");
			sBuffer.append(info.getmId());
			try {
				// 文本内容以绑定参数传入，避免引号破坏语句
				db.execSQL(sBuffer.toString(), new Object[] {
						String.valueOf(info.getSummaryContent()),
						String.valueOf(info.getSummaryId()) });
				return 0;
			} catch (SQLException sqle) {
				sqle.printStackTrace();			
				id = -1;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return id;
	}
	//添加促销与客户的对应关系
	public synchronized boolean getPartolSell(SQLiteDatabase db, PromotionsIdInfo mPromotionsInfo) {
		
		// Despite the get prefix, this inserts rows: each non-empty entry of the comma-separated
		// mStoreIds goes in as promotion_id, with the info's own id as customer_id. For "5,,9" two
		// rows are inserted, (5, id) and (9, id).
		boolean flag=false;
		try {
			// One ContentValues is reused; both keys are overwritten on each pass, so no value
			// from an earlier row remains.
			ContentValues values = new ContentValues();

			if (!StringUtil.isEmpty(mPromotionsInfo.getmStoreIds()))
			{
				String[] storeId = mPromotionsInfo.getmStoreIds().split(",");
				for (String cell : storeId) {
					if (StringUtil.isEmpty(cell)) {
						continue;
					}
					values.put("promotion_id", cell);
					values.put("customer_id", mPromotionsInfo.getId());
					db.insert("promotion_to_customer_table", null, values);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	    
	/*
	 * 创建促销主题
	 * */
	public synchronized boolean insertPromotionTable(SQLiteDatabase db, PromotionsInfo mPromotionsInfo)
	{
		// Inserts the promotion header under Constants.userId, then its items, all through the
		// caller's database. flag starts false, so the block always runs and true is returned
		// unless something throws.
		boolean flag = false;
		try {
			ContentValues values = new ContentValues();

			if (!flag)
			{
				values.put("id", mPromotionsInfo.getId());
				values.put("title", mPromotionsInfo.getmTheme());
				values.put("catalogs", mPromotionsInfo.getmCatalogs());
				values.put("start_date", mPromotionsInfo.getStartDate());
				values.put("end_date", mPromotionsInfo.getEndDate());
				values.put("check_type", mPromotionsInfo.getCheckType());
				values.put("user_id", Constants.userId);
				db.insert("promotion_table", null, values);	
				insertPromotionItemTable(db, mPromotionsInfo);
			}			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	
	//创建 促销主题 对应的 详情
	private synchronized boolean insertPromotionItemTable(SQLiteDatabase db,PromotionsInfo mPromotionsInfo)
	{
		// Inserts each item of the promotion, then re-queries the items of that promotion only to
		// print a diagnostic line.
		boolean flag = false;
		Cursor cursor = null;
		try {
			// The same ContentValues serves every item; all seven keys are rewritten each pass.
			ContentValues values = new ContentValues();

			if(!flag)
			{
				for(int i=0;i<mPromotionsInfo.getList().size();i++)
				{
					values.put("item_id",  mPromotionsInfo.getList().get(i).getId());
					values.put("promotion_id",  mPromotionsInfo.getId());
					values.put("name",  mPromotionsInfo.getList().get(i).getZh_name());
					values.put("show_value",  mPromotionsInfo.getList().get(i).getShowValue());
					values.put("item_order", mPromotionsInfo.getList().get(i).getSort());
					values.put("_check_type", mPromotionsInfo.getList().get(i).getCheckType());
					values.put("dist_item", mPromotionsInfo.getList().get(i).getDictItem());
					db.insert("promotion_item_table", null, values);
				
				String sql = "select * from promotion_item_table where promotion_id = "+mPromotionsInfo.getId();
				
				// From the first item on, db refers to the connection from getReadDataBase, so the
				// later inserts and the close in the catch use it rather than the caller's
				// database.
				db = getReadDataBase();
				
				// Closes the previous iteration's diagnostic cursor before a new one replaces it.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				cursor = db.rawQuery(sql, null);
				
				if (cursor != null && cursor.moveToFirst()) {
					System.out.println("插入促销项目表 -- 成功");
					System.out.println(cursor.getString(cursor.getColumnIndexOrThrow("item_id")));
				}else {
					System.out.println("插入促销项目表 -- 失败");
				}
				}
			}
			return true;
		} catch (Exception e) {
			db.close();
			e.printStackTrace();
			flag = false;
		} 
		finally{
			if(cursor != null)
			{
				if(!cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		
		return flag;
	}
	
	//获取 所有  促销信息列表
	public List<PromotionsInfo> getAllPromotionsListByShopId(long shopId,long recordId)
	{
		// Lists the promotions linked to the shop through promotion_to_customer_table, with the
		// note saved for this record when one exists. Both ids are cast to int in the SQL.
		SQLiteDatabase db = getReadDataBase();
	
		StringBuffer	sql = new StringBuffer();
		
		sql.append(""
				+ "select distinct (p.id), p.title, s.note, s.promotion_id, p.catalogs, p.start_date, p.end_date from promotion_table p "
				+ "left outer join promotion_save_table s on s.promotion_id = p.id and s.record_id = "+(int) recordId+","
				+ "promotion_to_customer_table res where res.promotion_id = p.id and res.customer_id = "+(int) shopId);
		
		Cursor cursor = null;
		
		List<PromotionsInfo> list = new ArrayList<PromotionsInfo>();
		try {
			cursor = db.rawQuery(sql.toString(),null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PromotionsInfo p = new PromotionsInfo();
					p.setId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("id"))));
					Log.v("zwb", "p.getId:"+StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("promotion_id"))));
					// The left join leaves s.promotion_id NULL for promotions with no saved row
					// for this record. Save becomes 0 when that column parses to 0 and 1
					// otherwise.
					if(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("promotion_id"))) == 0)
					{
						p.setSave(0);
					}else {
						p.setSave(1);
					}
					p.setmTheme(cursor.getString(cursor.getColumnIndexOrThrow("title")));
					p.setmNotes(cursor.getString(cursor.getColumnIndexOrThrow("note")));
					Log.v("zwb", "Notes:"+p.getmNotes());
					// The date shown is built as "start - end" from the two stored columns.
					p.setDate(cursor.getString(cursor.getColumnIndexOrThrow("start_date"))+" - "+
							cursor.getString(cursor.getColumnIndexOrThrow("end_date")));
					p.setmCatalogs(cursor.getString(cursor.getColumnIndexOrThrow("catalogs")));
					list.add(p);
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

		return list;
	}
	
	//一进页面获取 促销详情
	public PromotionsInfo getPromtionsById (long record,PromotionsInfo proInfo){
		// Loads the promotion's items ordered by item_order. Two correlated subqueries bring in
		// the saved check state and value for this record, and the result replaces proInfo's item
		// list on the same object that is returned.
		SQLiteDatabase db = getReadDataBase();
		StringBuffer sql = new StringBuffer();
		// 查询 促销详情  并且查出 促销详情的 选中状态值
		sql.append("select distinct t.item_id,t.name,t.show_value,t._check_type,t.dist_item," +
				"(select is_checked from promotion_item_save_table st where st.promotion_id = t.[promotion_id] and st.[record_id] = "+record+" and st.id = t.item_id)," +
				"(select item_value from promotion_item_save_table st where st.promotion_id = t.[promotion_id] and st.[record_id] = "+record+" and st.id = t.item_id) " +
				"from promotion_item_table t where t.[promotion_id] = "+proInfo.getId()+" order by t.item_order");
		
		Cursor cur = null ;
		List<PromtiomsProjectInfo> data = new ArrayList<PromtiomsProjectInfo>();
		
		try {
			cur = db.rawQuery(sql.toString(), null);
			
			if(cur != null && cur.moveToFirst()){
				
				do{
					PromtiomsProjectInfo p = new PromtiomsProjectInfo();
					// Columns are read by position. Items never saved for the record have NULL in
					// 5 and 6, which read as 0 and null.
					p.setId(cur.getLong(0));
					p.setZh_name(cur.getString(1));
					p.setShowValue(cur.getString(2));
					p.setCheckType(cur.getInt(3));
					p.setDictItem((cur.getInt(4)));
					p.setCheck(cur.getInt(5));  // 对应项目的 选中状态值
					p.setValue(cur.getString(6));  // 对应项目的 填写值
					
					data.add(p);
				}while(cur.moveToNext());
			}
			
		} catch (Exception e) {
			Log.v("tag", "e.msg:"+e.getMessage());
		} finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		Log.v("tag", "data.length:"+data.size());

		proInfo.setList(data);
		
		return proInfo;
	}
	
	/**
	 * 更新各个的ID
	 * @param visitFlowInfo
	 */
	public void updateVistFlowData(VisitFlowInfo visitFlowInfo) {
		if (visitFlowInfo != null) {
			// Copies the step ids onto the flow row for the record. Zero ids are skipped, so a
			// later call never clears an id written earlier; for example promotionId 42 with all
			// others 0 updates mPromotionId alone.
			SQLiteDatabase db = getWriteDataBase();
			try {
				ContentValues values = new ContentValues();
				if (visitFlowInfo.getPromotionId() != 0) {
					values.put("mPromotionId",
							visitFlowInfo.getPromotionId());
				}
				if (visitFlowInfo.getVicidId() != 0) {
					values.put("mVicidId",
							visitFlowInfo.getVicidId());
				}

				if (visitFlowInfo.getCustomerId() != 0) {
					values.put("mCustomerId",
							visitFlowInfo.getCustomerId());
				}
				if (visitFlowInfo.getCommentId() != 0) {
					values.put("mCommentId",
							visitFlowInfo.getCommentId());
				}
				if (visitFlowInfo.getCustomerCheckId() != 0) {
					values.put("mCustomerCheckId",
							visitFlowInfo.getCustomerCheckId());
				}
				if(visitFlowInfo.getmAuctionId() != 0)
				{
					values.put("mAuctionId", visitFlowInfo.getmAuctionId());
				}
				if(visitFlowInfo.getmProductId() != 0)
				{
					values.put("mProductId", visitFlowInfo.getmProductId());
				}
				if(visitFlowInfo.getmDailId() != 0)
				{
					values.put("mDailId", visitFlowInfo.getmDailId());
				} 
				// When every id is zero no update is issued.
				if (values.size() > 0) {
					db.update("visitFlow_table", values, "mRecordId"
							+ " = " + visitFlowInfo.getRecordId(), null);
				}
			} catch (Exception e) {
				Log.v("tag", "error:"+e.getMessage());			

			} finally {

				if (db != null) {
					db.close();
				}
			}
		}
	}
	
	
	
	/**
	 * 保存更新状态
	 * @param uploadInfo
	 */
	public void saveVisitFlowState(UploadInfo uploadInfo)
	{
		if (uploadInfo != null) {
			// Both values are always put, so the size check always passes and the row for the
			// record is always updated.
			SQLiteDatabase db = getWriteDataBase();
			ContentValues values = new ContentValues();
			values.put("mUploadedSize", uploadInfo.getProgress());
			values.put("mUploadState", uploadInfo.getUploadState());
			try {
			if (values.size() > 0) {
				db.update("visitFlow_table", values, "mRecordId"
						+ " = " + uploadInfo.getRecordId(), null);
			}
			} catch (Exception e) {
				e.printStackTrace();	

			} finally {
				if (db != null) {
					db.close();
				}
		}

	}
	}
	/**
	 * 保存促销历史记录
	 * @param list
	 * */
	public long updatePromotionsCompleteTable(List<PromotionsInfo> list,long recordId,String userId) {
		// Collects the ids of promotions marked saved into comma-separated text, then writes it to
		// a completion row for the record. Returns that row's id, or -1 when nothing is saved.
		SQLiteDatabase db;
		db = getWriteDataBase();
		StringBuffer str = new StringBuffer();
		for(int i=0; i<list.size(); i++)
		{
			if(list.get(i).getSave() == 1)
			{
				str.append(list.get(i).getId()+",");
			}
		}
		if(!StringUtil.isEmpty(str.toString()))
		{
			// The trailing comma is dropped: saved ids 4 and 9 give "4,9".
			String ids = str.substring(0, str.length()-1);
			long id = -1;
			String sql = "select "+"mPromotionId"+" from "+"visitFlow_table"+" where "+"mRecordId"+" = "+String.valueOf(recordId);
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql.toString(), null);
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					id = cursor.getInt(cursor.getColumnIndexOrThrow("mPromotionId"));
					// A flow row whose mPromotionId is 0 or -1, or no flow row at all, gets a new
					// completion row; otherwise the existing one is overwritten.
					if (id == 0 || id == -1) {
						 id = insertPromotionsCompleteTable(ids, userId);
					}else {
						updatePromotionsCompleteTable(ids, id);
					}
				}else {
					 id = insertPromotionsCompleteTable(ids, userId);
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
			// Also -1 when the lookup threw before id was set.
			return id;
		}
		return -1;
		
	}
	
	
	/**
	 * 更改促销完成记录
	 * @param ids
	 * @param promotionId
	 */
	public void updatePromotionsCompleteTable(String ids,long promotionId)
	{

			// Replaces the id list of an existing completion row; this update runs through the
			// read connection from the shared helper.
			SQLiteDatabase rdb = getReadDataBase();
			ContentValues values = new ContentValues();
			values.put("promotionId", ids);
			try {
				rdb.update("promotionComplete_table", values, "mId" + " = " + promotionId,null);
				Log.v("tag", "更新");
			} catch (Exception e) {

			} finally {
				if (rdb != null) {
					rdb.close();
				}
			}

	}
	
	 /** 
	  *  	
	  * @param ids  promotionId
	*/
	public long insertPromotionsCompleteTable(String ids,String userId)
	{
		// Returns the new completion row id, -1 from a rejected insert, or -1 when an exception
		// occurred.
		SQLiteDatabase wdb = getWriteDataBase();
		ContentValues values = new ContentValues();
		values.put("promotionId", ids);
		values.put("userId", userId);
		try {
				Log.v("tag", "插入");

				return wdb.insert("promotionComplete_table", null, values);
			
		} catch (Exception e) {
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}
		return -1;
	}
	
	/**
	 * Empty body; calling it changes nothing.
	 */
	public void deletePromotionsTable() {
	}
	
	//获取 要上传的 促销信息列表
		public List<PromotionsInfo> getUpdatePromtion(VisitFlowInfo f)
		{
			// Returns the promotions saved for the flow's record, each with only id and note
			// filled, through a private helper.
			PersonDBOpenHelper dbOpenHelper= new PersonDBOpenHelper(mContext);
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			
			StringBuffer sql = new StringBuffer();
			
			sql.append(" select * from promotion_save_table where record_id = "+f.getRecordId());
			
			Log.e("zwb", "待上传:"+sql.toString());
			Cursor cursor = null;
			
			List<PromotionsInfo> list = new ArrayList<PromotionsInfo>();
			try {
				cursor = db.rawQuery(sql.toString(),null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						PromotionsInfo p = new PromotionsInfo();
						p.setmNotes(cursor.getString(cursor.getColumnIndex("note")));
						p.setId(cursor.getLong(cursor.getColumnIndexOrThrow("promotion_id")));
						list.add(p);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				} 
			
				if (db != null) {
					db.close();
				}
			}

			return list;
		}
		
		//获取这个 促销中所有不为空的项目值
		public PromotionsInfo getAllUpdatePromtions(PromotionsInfo pInfo,long recordId){
			// Collects every saved item row of the promotion for the record. pInfo's list is
			// replaced only when at least one row exists, so otherwise any list it already held is
			// kept.
			SQLiteDatabase db = getReadDataBase();
			
			StringBuffer sql = new StringBuffer();
			sql.append("select * from promotion_item_save_table where promotion_id = "+pInfo.getId()+" and record_id = "+recordId);
			
			Cursor cur = null;
			
			List<PromtiomsProjectInfo> list = new ArrayList<PromtiomsProjectInfo>();
			
			try {
				cur = db.rawQuery(sql.toString(),null);
				
				if (cur != null && cur.moveToFirst()) {
					do{
						PromtiomsProjectInfo p = new PromtiomsProjectInfo();
						
						p.setId(cur.getInt(cur.getColumnIndexOrThrow("id")));
						p.setCheck(cur.getInt(cur.getColumnIndexOrThrow("is_checked")));
						p.setPhoto(cur.getString(cur.getColumnIndexOrThrow("photos")));
						p.setValue(cur.getString(cur.getColumnIndexOrThrow("item_value")));
						list.add(p);
					}while (cur.moveToNext());
					
					pInfo.setList(list);
				}
				
			} catch (Exception e) {
				Log.v("zwb", "数据库粗错:"+e.getMessage());
			} finally {
				if(cur != null)
				{
					cur.close();
				}
				if(db != null)
				{
					db.close();
				}
			}
			
			return pInfo;
		}


	/**
	 * 是否有已完成未提交的PJP
	 * 
	 * @Title: isUploading
	 * @return boolean
	 */
	public boolean isUploading() {
		// true when at least one flow row, for any user, has mUploadState 1. Exceptions count as
		// false.
		SQLiteDatabase db = getReadDataBase();
		String sql = " select * from visitFlow_table where mUploadState = 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * 是否存在提交失败的PJP
	 * 
	 * @Title: isUploadFail
	 * @return boolean
	 */
	public boolean isUploadFail() {
		// Same check as isUploading with state 4; rows of all users are considered.
		SQLiteDatabase db = getReadDataBase();
		String sql = " select * from visitFlow_table where mUploadState = 4";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * 判断shop是否在visitinfo中
	 * 
	 * @Title: isStoreVisited
	 * @param shop_id
	 * @param userId
	 * @return boolean
	 */
	public boolean isStoreVisited(long shop_id, long userId) {
		// true when the user has any visit row for the shop, planned or not.
		SQLiteDatabase db = getReadDataBase();
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ").append("visitInfo_table");
		builder.append(" where ").append("shop_id");
		builder.append("=").append(shop_id);
		builder.append(" and ").append("user_id");
		builder.append("=").append(userId);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(builder.toString(), null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * 保存产品/竞品信息
	 * 
	 * @Title: saveProductItem
	 * @param db
	 * @param list
	 * @return boolean
	 */
	public boolean saveProductItem(SQLiteDatabase db,
			List<ProductItemInfo> list) {
		// result is never set, so every item is inserted. The method returns true once at least
		// one insert ran and false for an empty list. User is always Constants.userId.
		boolean isSuccess = false;
		try {
			boolean result = false;
			for (int i = 0; i < list.size(); i++) {
				ContentValues values_save_shop = new ContentValues();
				if (!result) {
					values_save_shop.put("item_id", list.get(i)
							.getItemId());
					values_save_shop.put("name", list.get(i).getName());
					values_save_shop
							.put("item_type", list.get(i).getItemType());
					values_save_shop.put("user_id", Constants.userId);
					values_save_shop.put("check_type", list.get(i)
							.getCheckType());
					values_save_shop.put("condtion_id", list.get(i)
							.getmConditonId());
					values_save_shop.put("shopId", list.get(i)
							.getShopId());
					values_save_shop.put("dist_item", list.get(i)
							.getDictItem());
					values_save_shop.put("sort", list.get(i)
							.getOrderIndex());
					db.insert("product_table", null, values_save_shop);
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 保存 Category Condition信息
	 * 
	 * @Title: saveContidionByCumstom
	 * @param db
	 * @param list
	 * @return boolean
	 */
	public boolean saveContidionByCumstom(SQLiteDatabase db,
			List<ConditionInfo> list) {
		// Links each condition to its shop for the current user. Unlike the sibling savers, an
		// empty list still returns true.
		boolean isSuccess = false;
		try {
			for (int i = 0; i < list.size(); i++) {
				ContentValues values_save_shop = new ContentValues();
				values_save_shop.put("c_condition_id", list.get(i)
						.getId());
				values_save_shop.put("user_id", Constants.userId);
				values_save_shop.put("c_customer_id", list.get(i).getShopId());
				db.insert("product_to_customer_table", null, values_save_shop);
			}
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 保存 Category Condition信息
	 * 
	 * @Title: saveContditionInfo
	 * @param list
	 * @return boolean
	 */
	public boolean saveContditionInfo(SQLiteDatabase db,
			List<ConditionInfo> list) {
		// One row per condition under Constants.userId; categoryExpand is stored as 1 or 0. An
		// empty list returns false.
		boolean isSuccess = false;
		try {
			boolean result = false;
			for (int i = 0; i < list.size(); i++) {
				ContentValues values_save_shop = new ContentValues();
				if (!result) {
					values_save_shop.put("condition_id", list.get(i)
							.getId());
					values_save_shop.put("name", list.get(i).getName());
					values_save_shop.put("shop_id", list.get(i)
							.getShopId());
					values_save_shop.put("user_id", Constants.userId);
					values_save_shop.put("categoryExpand", list.get(i)
							.isCategoryExpand() ? 1 : 0);
					db.insert("condition_table", null, values_save_shop);
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 保存product信息
	 * 
	 * @Title: saveSingleProductInfo
	 * @return boolean
	 */
	public boolean saveSingleProductInfo(SQLiteDatabase db,
			List<SingleProductInfo> list) {
		// One row per single product under Constants.userId. Returns false for an empty list and
		// true once any insert ran.
		boolean isSuccess = false;
		try {
			boolean result = false;
			for (int i = 0; i < list.size(); i++) {
				ContentValues values_save_shop = new ContentValues();
				if (!result) {
					values_save_shop.put("condition_id", list.get(i)
							.getConditionInfoId());
					values_save_shop.put("name", list.get(i).getName());
					values_save_shop.put("shop_id", list.get(i)
							.getShopId());
					values_save_shop.put("user_id", Constants.userId);
					values_save_shop.put("product_id", list.get(i).getId());
					db.insert("single_product_table", null, values_save_shop);
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 保存condition信息
	 * 
	 * @Title: updateConditionInfo
	 * @return boolean
	 */
	public synchronized boolean updateConditionInfo(ConditionInfo condition, long recorId) {
		// Looks up the condition's header row for the record with item type 3. A match with a
		// non-zero save_condition_id updates; otherwise a new header and item rows are saved.
		// saveCondition writes ShopGoodsManager.CONDITIONTYPE as the type, so that constant must
		// equal the literal 3 used here.
		SQLiteDatabase db = getReadDataBase();
		boolean result = false;
		try {
			boolean upData = false;
			String sql_where = "select * from " + "product_dist_table_name"
					+ " where "+ "save_recordId" + " = " + recorId + " and " + "save_condition_id"
					+ " = " + condition.getId() + " and " + "save_item_type" + " = 3";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql_where, null);
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					// getColumnIndex returns -1 when the column is absent, which makes getLong
					// throw and the catch treat the condition as not yet saved.
					if (cursor.getLong(cursor.getColumnIndex("save_condition_id")) == 0) {
						upData = false;
					} else {
						upData = true;
					}
				} else {
					upData = false;
				}
			} catch (Exception e) {
				upData = false;
			} finally {
				cursor.close();
				db.close();
			}
			// The read connection is closed above before either branch opens a writable one.
			if (upData) {
				Log.v("tag", "update...");
				result = updateCondition(condition, recorId);
			} else {
				Log.v("tag", "save...");
				result = saveCondition(condition, recorId);
			}
		} catch (Exception e) {
			
		}

		return result;
	}

	/**
	 * 更新已保存的condition备注及其各项的值
	 */
	private boolean updateCondition(ConditionInfo condition, long recorId) {
		// Overwrites the header note, then each item's value and check state, matched by item,
		// record, condition and type 3. Returns false on any exception, possibly after some rows
		// were already changed.
		SQLiteDatabase db = getWriteDataBase();
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("save_node", condition.getmNote());
			db.update("product_dist_table_name", cv, "save_condition_id = "
					+ condition.getId() + " and " + "save_recordId" + " = " + recorId + " and "
					+ "save_item_type" + " = 3", null);

			// One ContentValues is reused; both keys are rewritten on each pass.
			ContentValues mValues = new ContentValues();
			List<ProductItemInfo> mList = condition.getmList();
			for (int i = 0; i < mList.size(); i++) {
				mValues.put("save_value", mList.get(i).getValue());
				mValues.put("is_check", mList.get(i).getCheck());
				Log.v("tag", "info_list.get(i).getCheck():" + mList.get(i).getCheck());
				db.update(
						"product_save_table",
						mValues,
						"save_item_id = " + mList.get(i).getItemId() + " and "
								+ "save_record_id" + " = " + recorId + " and " + "save_condtion_id"
								+ " = " + condition.getId() + " and "
								+ "save_item_type" + " = 3", null);
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 新增condition记录及其各项的值
	 */
	private boolean saveCondition(ConditionInfo condition, long recorId) {
		// Inserts one header with product id 0 and the condition type, then one row per item. Ids
		// are stored as int, and a null note is stored as "".
		SQLiteDatabase db = getWriteDataBase();
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("save_recordId", (int) recorId);
			cv.put("save_condition_id", (int) condition.getId());
			cv.put("save_product_id", 0);
			cv.put("save_item_type", ShopGoodsManager.CONDITIONTYPE);
			cv.put("save_user_id", Constants.userId);
			cv.put("save_node", condition.getmNote()==null?"":condition.getmNote());
			db.insert("product_dist_table_name", null, cv);

			ContentValues mValues = new ContentValues();
			List<ProductItemInfo> mList = condition.getmList();
			for (int i = 0; i < mList.size(); i++) {
				// All keys are rewritten per pass, so the reused values hold only the current
				// item.
				mValues.put("save_record_id", (int) recorId);
				mValues.put("save_condtion_id", (int) condition.getId());
				mValues.put("user_id", Constants.userId);
				mValues.put("save_product_id", 0);
				mValues.put("save_item_type", ShopGoodsManager.CONDITIONTYPE);
				mValues.put("save_value", mList.get(i).getValue());
				mValues.put("save_item_id", mList.get(i).getItemId());
				mValues.put("is_check", mList.get(i).getCheck());
				Log.v("tag", "info_list.get(i).getCheck():" + mList.get(i).getCheck());
				db.insert("product_save_table", null, mValues);
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 保存product信息
	 * 
	 * @Title: updateProductInfo
	 * @return boolean
	 */
	public synchronized boolean updateProductInfo(SingleProductInfo Info, long recorId) {
		// Looks up the product header for the record with item type 4. The choice between update
		// and save reads the row's save_condition_id, so a header stored with condition 0 counts
		// as not saved. saveProduct writes ShopGoodsManager.SINGLRPRODUCTTYPE, which must equal 4
		// for the lookup to match.
		SQLiteDatabase db = getReadDataBase();
		boolean result = false;
		try {
			boolean upData = false;
			String sql_where = "select * from " + "product_dist_table_name"
					+ " where " + "save_recordId" + " = " + recorId + " and " + "save_product_id"
					+ " = " + Info.getId() + " and " + "save_item_type" + " = 4";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql_where, null);
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					if (cursor.getLong(cursor.getColumnIndex("save_condition_id")) == 0) {
						upData = false;
					} else {
						upData = true;
					}
				} else {
					upData = false;
				}
			} catch (Exception e) {
				upData = false;
			} finally {
				cursor.close();
				db.close();
			}
			if (upData) {
				result = updateProduct(Info, recorId);
			} else {
				result = saveProduct(Info, recorId);
			}
		} catch (Exception e) {
			
		}

		return result;
	}

	/**
	 * 更新数据
	 * 
	 * @Title: updateProduct
	 * @param Info
	 * @param recorId
	 * @return boolean
	 */
	private boolean updateProduct(SingleProductInfo Info, long recorId) {
		// Updates the header, matched on product, record, condition and type 4, then each item row
		// matched on item, record, product and type 4.
		SQLiteDatabase db = getWriteDataBase();
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("save_node", Info.getmNote());
			db.update("product_dist_table_name", cv, "save_product_id = "
					+ Info.getId() + " and " + "save_recordId" + " = " + recorId + " and "
					+ "save_condition_id" + " = " + Info.getConditionInfoId() + " and "
					+ "save_item_type" + " = 4", null);

			ContentValues mValues = new ContentValues();
			List<ProductItemInfo> mList = Info.getmList();
			for (int i = 0; i < mList.size(); i++) {
				mValues.put("save_value", mList.get(i).getValue());
				mValues.put("is_check", mList.get(i).getCheck());
				db.update(
						"product_save_table",
						mValues,
						"save_item_id = " + mList.get(i).getItemId() + " and "
								+ "save_record_id" + " = " + recorId + " and "
								+ "save_product_id" + " = " + Info.getId() + " and "
								+ "save_item_type" + " = 4", null);
				Log.v("tag", "更新成功" + mList.get(i).getValue());
			}
		} catch (Exception e) {
			Log.v("tag", "error:" + e.getMessage());
			result =  false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	/**
	 * 保存数据
	 * @Title: saveProduct
	 * @param Info
	 * @param recorId
	 * @return boolean
	 */
	private boolean saveProduct(SingleProductInfo Info, long recorId){
		// Inserts one header tying product and condition to the record, then one item row per
		// entry, with a null note stored as "".
		SQLiteDatabase db = getWriteDataBase();
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("save_recordId", (int)recorId);
			cv.put("save_product_id", (int)Info.getId());
			cv.put("save_condition_id", (int)Info.getConditionInfoId());
			cv.put("save_item_type", ShopGoodsManager.SINGLRPRODUCTTYPE);
			cv.put("save_user_id", Constants.userId);
			cv.put("save_node", Info.getmNote()==null?"":Info.getmNote());
			db.insert("product_dist_table_name", null, cv);

			ContentValues mValues = new ContentValues();
			List<ProductItemInfo> mList = Info.getmList();
			for (int i = 0; i < mList.size(); i++) {
				mValues.put("save_record_id", (int)recorId);
				mValues.put("save_condtion_id", (int)Info.getConditionInfoId());
				mValues.put("save_product_id", (int)Info.getId());
				mValues.put("user_id", Constants.userId);
				mValues.put("save_item_type", ShopGoodsManager.SINGLRPRODUCTTYPE);
				mValues.put("save_value", mList.get(i).getValue());
				mValues.put("save_item_id", mList.get(i).getItemId());
				mValues.put("is_check", mList.get(i).getCheck());
				db.insert("product_save_table", null, mValues);
			}
			Log.v("tag", "保存成功");
		} catch (Exception e) {
			Log.v("tag", "error:" + e.getMessage());
			result =  false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
    
	/**
	 * 保存condition信息
	 * 
	 * @Title: saveContditionInfo
	 * @return boolean
	 */
	public boolean saveContditionInfo(ConditionInfo conditionInfo) {
		// upData is never set, so this always inserts one condition row through the shared
		// connection and closes it.
		SQLiteDatabase db = getWriteDataBase();
		boolean result = false;
		try {
			boolean upData = false;
			ContentValues values_save_shop = new ContentValues();
			if (!upData) {
				values_save_shop.put("condition_id", conditionInfo.getId());
				values_save_shop.put("name", conditionInfo.getName());
				values_save_shop.put("shop_id", conditionInfo.getShopId());
				values_save_shop.put("user_id", Constants.userId);
				values_save_shop.put("categoryExpand", conditionInfo.isCategoryExpand() ? 1 : 0);
				db.insert("condition_table", null, values_save_shop);
				result = true;
			}

		} catch (Exception e) {
			result = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 保存product信息
	 * 
	 * @Title: saveSingleProductInfo
	 * @return boolean
	 */
	public boolean saveSingleProductInfo(SingleProductInfo productInfo) {
		// Always inserts one product row; the upData flag never changes.
		SQLiteDatabase db = getWriteDataBase();
		boolean result = false;

		try {
			boolean upData = false;
			ContentValues values_save_shop = new ContentValues();

			if (!upData) {
				values_save_shop.put("condition_id", productInfo.getConditionInfoId());
				values_save_shop.put("name", productInfo.getName());
				values_save_shop.put("shop_id", productInfo.getShopId());
				values_save_shop.put("user_id", Constants.userId);
				values_save_shop.put("product_id", productInfo.getId());
				db.insert("single_product_table", null, values_save_shop);
				result = true;
			}

		} catch (Exception e) {
			result = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 获取当前门店，当前shop下的所有conditionList信息
	 * 
	 * @param shopId
	 * @param recordId
	 * @return List<ConditionInfo>
	 */
	public List<ConditionInfo> selectConditionList(long shopId, long recordId) {
		// Lists the shop's conditions for the current user that have a customer link, with the
		// header saved for this record joined in when present. distinct applies to the whole
		// selected row.
		SQLiteDatabase db = getReadDataBase();
		// 查询sql
		String sql = "select distinct (p.condition_id), s.save_condition_id, s.save_node, p.categoryExpand,"
				+ " p.name, p.user_id from condition_table p left outer join product_dist_table_name s on s.save_condition_id"
				+ " = p.condition_id and s.save_recordId = " + (int)recordId + " and s.save_item_type = 3,"
				+ "product_to_customer_table res where res.c_condition_id = p.condition_id and p.shop_id = "
				+ (int)shopId + " and p.user_id = " + Constants.userId;

		Cursor cursor = null;
		List<ConditionInfo> mList = new ArrayList<ConditionInfo>();
		Log.v("tag", "sql2:" + sql);
		try {
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						ConditionInfo mInfo = new ConditionInfo();
						mInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow("condition_id")));
						// A NULL save_condition_id from the left join marks the condition as not
						// saved when it parses to 0.
						if(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("save_condition_id"))) == 0){
							mInfo.setSave(false);
						} else {
							mInfo.setSave(true);
						}
						
						if((cursor.getInt(cursor.getColumnIndexOrThrow("categoryExpand")))==0){
							mInfo.setCategoryExpand(false);
						} else {
							mInfo.setCategoryExpand(true);
						}
						// The name column from the query is not used. The displayed name is looked
						// up in the dictionary by condition id under type 12, opening a separate
						// connection for each row.
						mInfo.setName(getDictNameById(mInfo.getId() + "", 12));
						mInfo.setmNote(cursor.getString(cursor.getColumnIndexOrThrow("save_node")));
						mInfo.setUserId(StringUtil.stringToLong(cursor.getString(cursor.getColumnIndexOrThrow("user_id"))));
						mInfo.setShopId(shopId);
						mList.add(mInfo);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.v("tag", "e:" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return mList;
	}

	public ConditionInfo getConditionInfo(long recorId, ConditionInfo condition) {
		// Loads the condition's items of type 3 for its shop ordered by sort, with saved check
		// state and value for the record taken from correlated subqueries. The filled list
		// replaces condition's list.
		SQLiteDatabase db = getReadDataBase();
		// 查询sql
		String sql = "select distinct t.item_id,t.name,t.check_type,t.item_type,t.dist_item,"
				+ "(select is_check from product_save_table st"
				+ " where st.save_item_id = t.[item_id] and st.[save_record_id] = "
				+ recorId + " and st.save_condtion_id = t.condtion_id),"
				+ "(select save_value from product_save_table st"
				+ " where st.save_item_id = t.[item_id] and st.[save_record_id] = "
				+ recorId
				+ " and st.save_condtion_id = t.condtion_id)"
				+ " from product_table t where t.[condtion_id] = "
				+ condition.getId()
				+ " and t.item_type = 3 and t.shopId = "
				+ condition.getShopId() + " order by t.sort";
		Log.v("tag", sql);
		Cursor cursor = null;
		List<ProductItemInfo> mList = new ArrayList<ProductItemInfo>();

		try {
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						ProductItemInfo mInfo = new ProductItemInfo();
						mInfo.setItemId(StringUtil.stringToInteger(cursor.getString(cursor.getColumnIndexOrThrow("item_id"))));
						mInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
						mInfo.setItemType(StringUtil.stringToInteger(cursor.getString(cursor.getColumnIndexOrThrow("item_type"))));
						mInfo.setCheckType(StringUtil.stringToInteger(cursor.getString(cursor.getColumnIndexOrThrow("check_type"))));
						mInfo.setDictItem(StringUtil.stringToInteger(cursor.getString(cursor.getColumnIndexOrThrow("dist_item"))));
						// 第5、6列为子查询得到的is_check和save_value
						mInfo.setCheck(cursor.getInt(5));
						mInfo.setValue(cursor.getString(6));
						mList.add(mInfo);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.v("tag", "e.msg:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// The list is set even when the query failed, so the condition then carries an empty list.
		condition.setmList(mList);
		return condition;
	}



	//产品 单品
	/**
	 * 从数据库中获取指定门店、指定条件下的单品列表及其保存状态
	 */
	public List<SingleProductInfo> selectSingleProductList(
			long shopId,long recordId,
			 long conditionId) {
		// Lists the single products of one condition and shop for the current user that have a
		// customer link, with any header saved for this record joined in. Ids are cast to int.
		SQLiteDatabase db = getReadDataBase();
		StringBuilder sql = new StringBuilder();
		sql.append("select distinct (p.product_id), s.save_product_id, s.save_node, p.condition_id, p.name, p.user_id from single_product_table p ");
				sql.append(" left outer join product_dist_table_name s on s.save_product_id = p.product_id ")
				.append("and s.save_condition_id = p.condition_id ")
				.append("and s.save_recordId = ").append((int) recordId).append(",")
				.append("product_to_customer_table res ")
				.append("where res.c_condition_id = p.condition_id ")
				.append("and p.shop_id = ").append((int) shopId).append(" ")
				.append("and p.condition_id = ").append((int) conditionId).append(" ")
				.append("and p.user_id = ").append(Constants.userId);
		List<SingleProductInfo> data = new ArrayList<SingleProductInfo>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SingleProductInfo info = new SingleProductInfo();
						String productId = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
						info.setId(StringUtil.stringToLong(productId));
						String id = cursor.getString(cursor.getColumnIndexOrThrow("condition_id"));
						info.setConditionInfoId(StringUtil.stringToLong(id));
						int savedProductId = cursor.getInt(cursor.getColumnIndexOrThrow("save_product_id"));
						// A NULL save_product_id from the left join reads as 0 and marks the
						// product as not saved.
						if (savedProductId == 0) {
							info.setSave(false);
						} else {
							info.setSave(true);
						}
						String name = cursor.getString(cursor
								.getColumnIndexOrThrow("name"));
						info.setName(name);
						info.setmNote(cursor.getString(cursor
								.getColumnIndexOrThrow("save_node")));
						info.setShopId(shopId);
						data.add(info);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}

	public SingleProductInfo getSingleProductInfo(long shopId,
			long record, SingleProductInfo proInfo) {
		// Loads the product's type-4 items for the shop ordered by sort. The saved check state and
		// value come from subqueries keyed by record and product id, and the list replaces
		// proInfo's list.
		SQLiteDatabase db = getReadDataBase();
		StringBuilder sql = new StringBuilder();
		sql.append("select distinct t.item_id,t.name,t.check_type,t.item_type,t.dist_item,(select is_check from product_save_table st ")
				.append("where st.save_item_id = t.[item_id] and st.[save_record_id] = ").append(record)
				.append(" and st.save_product_id = ").append(proInfo.getId())
				.append(" and st.save_item_id = t.item_id),(select save_value from product_save_table st ")
				.append("where st.save_item_id = t.[item_id] and st.[save_record_id] = ").append(record)
				.append(" and st.save_product_id = ").append(proInfo.getId())
				.append(" and st.save_item_id = t.item_id)")
				.append(" from product_table t ")
				.append("where t.[condtion_id] = ").append(proInfo.getConditionInfoId())
				.append(" and t.item_type = 4")
				.append(" and t.[shopId] = ").append(shopId).append(" order by t.sort")
				;
        Log.v("tag", sql.toString());
		List<ProductItemInfo> data = new ArrayList<ProductItemInfo>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ProductItemInfo info = new ProductItemInfo();
                        // The item's condition id is copied from the product, not read from the
                        // row.
                        info.setmConditonId(proInfo.getConditionInfoId());
                        int itemIdColumn = cursor
                                .getColumnIndexOrThrow("item_id");
                        info.setItemId(StringUtil.stringToInteger(cursor.getString(itemIdColumn)));
                        info.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        String itemType = cursor.getString(cursor
                                .getColumnIndexOrThrow("item_type"));
                        info.setItemType(StringUtil.stringToInteger(itemType));
                        String ctype = cursor.getString(cursor.getColumnIndexOrThrow("check_type"));
                        info.setCheckType(StringUtil.stringToInteger(ctype));
                        info.setDictItem(StringUtil.stringToInteger(cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("dist_item"))));
                        info.setValue(cursor.getString(6));
                        info.setCheck(cursor.getInt(5));
                        Log.v("tag", "value:" + cursor.getInt(5));
                        data.add(info);
                    } while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
        proInfo.setmList(data);
        return proInfo;
	}

	/**
	 * 获取指定名字的所有产品列表
	 * 
	 * 
	 * @param keyword
	 *            String
	 * @return List<SingleProductInfo>
	 */
	public List<SingleProductInfo> selectSingleListBySearch(
			long shopId,long recordId, String keyword) {
		// Searches single products by name within the shop for the current user. The keyword is
		// bound with wildcards, so "tea" becomes "%tea%", and a null keyword becomes "%null%".
		List<SingleProductInfo> data = new ArrayList<SingleProductInfo>();
		SQLiteDatabase db = getReadDataBase();
		StringBuilder sql = new StringBuilder();
		// 关键字以参数绑定方式传入
		sql.append("select distinct (p.product_id), s.save_product_id, s.save_node, p.condition_id, p.name, p.user_id from single_product_table p "
				+ "left outer join product_dist_table_name s on s.save_condition_id = p.condition_id " +
                "and s.save_product_id = p.product_id and s.save_recordId = ").append((int) recordId)
				.append(",product_to_customer_table res where p.shop_id = ")
                .append((int) shopId).append(" and p.name like ? and p.user_id = ").append(Constants.userId);
        Log.v("tag", sql.toString());
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql.toString(), new String[] { "%" + keyword + "%" });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SingleProductInfo info = new SingleProductInfo();
						int productIdColumn = cursor
								.getColumnIndexOrThrow("product_id");
						info.setId(StringUtil.stringToLong(cursor.getString(productIdColumn)));
						String conditionId = cursor.getString(cursor
								.getColumnIndexOrThrow("condition_id"));
						info.setConditionInfoId(StringUtil.stringToLong(conditionId));

						int savedProductIdColumn = cursor
								.getColumnIndexOrThrow("save_product_id");
						// A NULL save_product_id means no header was saved for this record, and
						// the product is reported as unsaved.
						if (cursor.getInt(savedProductIdColumn) == 0) {
							info.setSave(false);
						} else {
							info.setSave(true);
						}
						String name = cursor.getString(cursor
								.getColumnIndexOrThrow("name"));
						info.setName(name);
						info.setShopId(shopId);
						info.setmNote(cursor.getString(cursor
								.getColumnIndexOrThrow("save_node")));
						data.add(info);
					} while (cursor.moveToNext());
				}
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
		return data;
	}

	/**
	 * 获取指定记录数的所有终端陈列对象
	 * 
	 * @param recordId
	 *            long 记录ID
	 * @return List<ConditionInfo >
	 */
	public List<ConditionInfo> getUploadConditions(long recordId,int type) {
		// Returns one ConditionInfo per saved header of the given type for the record, each with
		// its saved items. A recordId of 0 or less returns an empty list. The headers are read
		// through a private helper.
		List<ConditionInfo> infos = new ArrayList<ConditionInfo>();
		if (recordId > 0) {
			PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.query("product_dist_table_name",
						null,
						"save_recordId=? and save_item_type=?",
						new String[] { new StringBuilder()
								.append(recordId).toString() ,
							    new StringBuilder()
								.append(type).toString()
						},
						null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							ConditionInfo info = new ConditionInfo();
							info.setmNote(c.getString(c.getColumnIndexOrThrow("save_node")));
							long infoId = c.getLong(c.getColumnIndexOrThrow("save_condition_id"));
							info.setId(infoId);
							// The item query runs through the shared helper, opening and closing
							// another connection for each header.
							info.setmList(getProductItemInfos(recordId,
									infoId,type));
							info.setRecordId(recordId);
							infos.add(info);
						} while (c.moveToNext());
					}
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
		return infos;
	}

	/**
	 * 获取指定记录数的所有陈列单品对象
	 * 
	 * @param recordId
	 *            long 记录ID
	 * @return List<SigleProductInfo >
	 */
	public List<SingleProductInfo> getUploadSingleProducts(long recordId,int type) {
		// Same as getUploadConditions but keyed by product: save_product_id becomes both the id
		// and the key for the items.
		List<SingleProductInfo> infos = new ArrayList<SingleProductInfo>();
		if (recordId > 0) {
			PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.query("product_dist_table_name",
						null,
						"save_recordId=? and save_item_type=?" ,
						new String[] { new StringBuilder()
								.append(recordId).toString() ,
							    new StringBuilder()
								.append(type).toString()
						},
						null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							SingleProductInfo info = new SingleProductInfo();
							info.setmNote(c
									.getString(c.getColumnIndexOrThrow("save_node")));
							long productId = c
									.getLong(c.getColumnIndexOrThrow("save_product_id"));
							// The header's product id is passed on as the item key, matching the
							// product branch of getProductItemInfos.
							info.setId(productId);
							info.setmList(getProductItemInfos(recordId,
									productId, type));
							info.setRecordId(recordId);
							infos.add(info);
						} while (c.moveToNext());
					}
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
		return infos;
	}

	/**
	 * 获取指定记录下某一陈列或单品的所有已保存条目
	 * 
	 * @param recordId
	 *            long 记录ID
	 * @return List<ProductItemInfo>
	 */
	public List<ProductItemInfo> getProductItemInfos(long recordId,
			long conditionId,int type) {
		// Returns the saved items of one header. Both ids must be positive, otherwise the result
		// is an empty list.
		List<ProductItemInfo> infos = new ArrayList<ProductItemInfo>();
		if (recordId > 0 && conditionId > 0) {
			SQLiteDatabase db = getReadDataBase();
			Cursor c = null;
			String selection = null;
			// The type picks the key column: CONDITIONTYPE filters save_condtion_id and any other
			// type filters save_product_id. The second bound argument is whichever id the caller
			// supplies.
			if(type == ShopGoodsManager.CONDITIONTYPE){
				selection = "save_record_id=? and save_condtion_id=? and save_item_type=?" ;
			}else{
				selection = "save_record_id=? and save_product_id=? and save_item_type=?" ;
			}
			try {
				c = db.query("product_save_table",
						null,
						selection,
						new String[] { new StringBuilder()
								.append(recordId).toString(),
								new StringBuilder().append(conditionId)
										.toString() ,
								new StringBuilder().append(type)
										.toString()
								},
						null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							ProductItemInfo info = new ProductItemInfo();
							info.setItemType(type);
							long id = c.getLong(c
									.getColumnIndexOrThrow("_id"));
							info.setId(id);
							int itemId = c
									.getInt(c
											.getColumnIndexOrThrow("save_item_id"));
							info.setItemId(itemId);
							String value = c
									.getString(c
											.getColumnIndexOrThrow("save_value"));
							info.setValue(value);
							String photo = c
									.getString(c
											.getColumnIndexOrThrow("save_photo"));
							info.setUrl(photo);
							int check = c
									.getInt(c
											.getColumnIndexOrThrow("is_check"));
                            info.setCheck(check);
							infos.add(info);
						} while (c.moveToNext());
					}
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
		return infos;
	}

	/**
	 * 根据ID，更新对象条目属性值，标记是否被选中
	 * 
	 * @param info
	 * @return boolean 更新成功，则返回true，反之为false
	 */
	public synchronized boolean updateConditionImage(ProductItemInfo info) {
		boolean result = false;
		// Sets the photo and check state of one saved item by its _id. Returns true only when at
		// least one row changed.
		SQLiteDatabase db = getWriteDataBase();
		try {
			ContentValues values = new ContentValues();

			values.put("save_photo",
					info.getUrl());
			values.put("is_check", info.getCheck());
			int a = db.update("product_save_table",
					values, "_id = " + info.getId(), null);
			if (a > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 订堪或产品完成
	 * 
	 * 
	 * @param shopId
	 *            long
	 * @param userId
	 *            long
	 * @return long 主记录表_id
	 */
	public long insertProductComplete(long shopId, long userId) {
		// Inserts one completion row for shop and user and returns its row id, or -1 when the
		// insert was rejected or threw.
		SQLiteDatabase db = getWriteDataBase();
		ContentValues values = null;
		long result = -1;
		try {
			values = new ContentValues();
			values.put("shopId", shopId);
			values.put("userId", userId);
			result = db.insert("productComplete_table", null,
					values);
		} catch (Exception e) {
			result = -1;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 根据Id,键值在表名中判断是否存在相关数据
	 * 
	 * 
	 * @param tabName
	 *            String
	 * @param key
	 *            String
	 * @param id
	 *            long
	 * @return boolean
	 */

	public boolean isExist(String tabName, String key, long id) {
		// Table and key are concatenated unquoted, so both must be plain identifiers. Ids of 0 or
		// less return false without a query. The cursor is closed, but the database from the
		// shared helper is left open.
		if (id <= 0)
			return false;
		SQLiteDatabase db = getReadDataBase();
		Cursor c = null;
		try {
			c = db.query(tabName, null, new StringBuilder().append(key)
					.append("=").append(id).toString(), null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	//竞品相关

	/**
	 * 根据ID，更新竞品条目的照片路径
	 * 
	 * @param info
	 * @return boolean 更新成功，则返回true，反之为false
	 */
	public synchronized boolean updateSimilarInfoImage(SimilarItemInfo info) {
		boolean result = false;
		// Sets the photo of one saved similar item by _id through a private helper. Returns true
		// only when a row changed.
		PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();

			values.put("photo_url",
					info.getUrl());
			int a = db.update("similar_item_save_table",
					values, "_id = " + info.getId(), null);
			if (a > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			Log.v("tag", "error:" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 新增或更新竞品数据
	 * 
	 * @param info
	 *            SimilarInfo
	 * @return long 竞品表主键_id
	 */
	public long editSimilar(SimilarInfo info) {
		// Updates the main similar row when one with this _id exists, matching shop and user too,
		// and returns the id on success. Otherwise it inserts with the given _id and returns the
		// new row id. The items are then saved, and a false from saveSimilarItem turns the result
		// into 0.
		long result = 0;
		if (info == null)
			return result;
		SQLiteDatabase db = getWriteDataBase();
		ContentValues values = new ContentValues();
		if (db.isOpen()) {
			values.put("factory",
					info.getFactory());
			values.put("price", info.getPrice());
			values.put("product_id",
					info.getRelatedProductId());
			values.put("product_name",
					info.getRelatedProduct());
			values.put("promotion_price",
					info.getPromotionPrice());
			values.put("record_id",
					info.getRecordId());
			values.put("remark",
					info.getRemarks());
			values.put("shop_id",
					info.getShopId());
			values.put("similar_id",
					info.getSiminlarId());
			values.put("similar_name",
					info.getSiminlar());
			values.put("time_end",
					info.getEndTime());
			values.put("time_start",
					info.getStartTime());
			values.put("user_id",
					info.getUserId());

			// Ids of 0 or less are never found by isExist, so such entries always take the insert
			// branch.
			if (isExist("similar_table", "_id",
					info.getId())) {
				StringBuilder sb = new StringBuilder();
				sb.append("_id").append("=")
						.append(info.getId()).append(" and ")
						.append("shop_id")
						.append(" = ").append(info.getShopId()).append(" and ")
						.append("user_id")
						.append("=").append(info.getUserId());
				result = db.update("similar_table", values,
						sb.toString(), null);
				if (result > 0) {
					result = info.getId();
				}else{
					result = 0;
				}
			} else {
				values.put("_id",
						info.getId());
				result = db.insert("similar_table", null, values);
			}
			// saveSimilarItem returns false when the list is empty or no row was written, so a
			// main row saved without items still yields 0.
			if (!saveSimilarItem(info, result)) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * 保存竞品条目数据
	 * 
	 * @param info
	 *            SimilarInfo
	 * @param similarId
	 *            long
	 * @return boolean
	 */
	private boolean saveSimilarItem(SimilarInfo info, long similarId) {
		boolean b = false;
		// Updates or inserts each item under the given main row id. Returns true when at least one
		// update or insert touched a row, false for a similarId of 0 or less or an empty list.
		if (info != null && similarId > 0) {
			SQLiteDatabase db = getWriteDataBase();
			List<SimilarItemInfo> list = info.getItems();
			int count = list.size();
			try {
				for (int i = 0; i < count; i++) {
					SimilarItemInfo itemInfo = list.get(i);
					ContentValues values = new ContentValues();
					values.put("recordId",
							itemInfo.getRecordId());
					values.put("isCheck",
							itemInfo.getIsCheck());
					values.put("itemId",
							itemInfo.getItemId());
					values.put("photo_url",
							itemInfo.getUrl());
					values.put("shopId",
							itemInfo.getShopId());
					values.put("userId",
							itemInfo.getVasUserId());
					values.put("similarId", similarId);
					values.put("sort",
							itemInfo.getOrder());
					values.put("value",
							itemInfo.getValue());
					values.put("zh_name",
							itemInfo.getItemName());
					// An item updates only when its _id exists and shop and user match too;
					// otherwise it is inserted as a new row.
					if (isExist(
							"similar_item_save_table",
							"_id",
							itemInfo.getId())) {
						StringBuilder sbBuilder = new StringBuilder();
						sbBuilder.append(
								"_id")
								.append("=").append(itemInfo.getId())
								.append(" and ")
								.append("shopId")
								.append("=").append(itemInfo.getShopId())
								.append(" and ")
								.append("userId")
								.append("=").append(itemInfo.getVasUserId());
						long a = db
								.update("similar_item_save_table",
										values,
                                        sbBuilder.toString(),
										null);
						if (!b && a > 0) {
							b = true;
						}
					} else {
						long a = db
								.insert("similar_item_save_table",
										null, values);
						if (!b && a > 0) {
							b = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return b;
	}
	
	/**
	 * 通过竞品主记录ID获取具体条目信息列表
	 * 
	 * 
	 * @param shopId
	 *            long
	 * @param userid
	 *            long
	 * @param recordId
	 *            long
	 * @param similarId
	 *            long
	 * @return  List<SimilarItemInfo>
	 */
	public List<SimilarItemInfo> fingItemByShopId(long shopId, long userid,
			long recordId, long similarId) {
		// Lists all item definitions of the user, ordered by sort, each with any answer saved for
		// the record and similar id. shopId is only copied onto each item and is not part of the
		// query.
		Cursor c = null;
		List<SimilarItemInfo> list = new ArrayList<SimilarItemInfo>();
		StringBuilder sBuilder = new StringBuilder();
		// The recordId and similarId filters sit in the ON clause, so every item of the user is
		// listed even when nothing has been saved for it. The saved columns are then NULL and read
		// as 0 or null, giving id 0 for unsaved items.
		sBuilder.append("select ")
				.append("i.").append("item_id").append(",")
				.append("i.").append("zh_name").append(",")
				.append("i.").append("type").append(",")
				.append("i.").append("item_value").append(",")
				.append("s.").append("isCheck").append(",")
				.append("s.").append("photo_url").append(",")
				.append("s.").append("recordId").append(",")
				.append("s.").append("similarId").append(",")
				.append("i.").append("vas_user_id").append(",").append("s.")
				.append("value").append(",").append("s.")
				.append("_id")
				.append(" from ").append("similar_item_table")
				.append(" i left join ")
                .append("similar_item_save_table").append(" s on i.")
                .append("item_id").append("=")
                .append("s.").append("itemId").append(" and s.")
				.append("recordId").append("=").append(recordId)
                .append(" and s. ").append("similarId").append("=")
                .append(similarId)
				.append(" where i. ").append("vas_user_id")
				.append("=").append(userid)
                .append(" order by i.").append("sort")
				;
		try {
			// The database is opened inside the try and not closed here; only the cursor is
			// closed.
			SQLiteDatabase db = getReadDataBase();
			c = db.rawQuery(sBuilder.toString(), null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						SimilarItemInfo info = new SimilarItemInfo();
						// Columns are read by position in select-list order: 0 item_id, 1 zh_name,
						// 2 type, 3 item_value, 4 isCheck, 5 photo_url, 6 recordId, 7 similarId, 8
						// vas_user_id, 9 value, 10 the save row _id.
						info.setItemId(c.getLong(0));
						info.setItemName(c.getString(1));
						info.setType(c.getInt(2));
						info.setItemValue(c.getString(3));
						info.setIsCheck(c.getInt(4));
						info.setUrl(c.getString(5));
						info.setRecordId(c.getLong(6));
						info.setSimilarId(c.getLong(7));
						info.setVasUserId(c.getLong(8));
						info.setValue(c.getString(9));
						info.setId(c.getLong(10));
						info.setShopId(shopId);
						list.add(info);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}


	/**
	 * 通过门店id获取所有竞品列表
	 * 
	 * @param shopId
	 *            long
	 * @param userid
	 *            long
	 * @param recordId
	 *            long
	 * @return List<SimilarInfo>
	 * @DESC false 竞品列表使用 true 竞品完成时 列表
	 */
	public List<SimilarInfo> findAllSimilar(long shopId, long userid,
			long recordId, boolean isComplete) {
		// Lists the entries for shop, user and record ordered by product_id. The list is empty
		// when any of the three ids is 0 or less. Prices, dates, remarks and items are loaded only
		// when isComplete is true.
		List<SimilarInfo> similars = new ArrayList<SimilarInfo>();
		if (shopId > 0 && userid > 0 && recordId > 0) {
			PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			PinyinUtil pinyinUtil = PinyinUtil.getInstance(mContext);
			try {
				c = db.query("similar_table",
						null,
						"shop_id" + "=? and "
								+ "user_id"
								+ "=? and "
								+ "record_id"
								+ "=?",
						new String[] {
								new StringBuilder().append(shopId).toString(),
								new StringBuilder().append(userid).toString(),
								new StringBuilder().append(recordId)
										.toString(), }, null, null,
						"product_id");
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							SimilarInfo info = new SimilarInfo();
							info.setShopId(shopId);
							info.setUserId(userid);
							info.setRecordId(recordId);

							info.setFactory(c
									.getString(c
											.getColumnIndexOrThrow("factory")));
							info.setId(c.getLong(c
									.getColumnIndexOrThrow("_id")));
							info.setRelatedProduct(c
									.getString(c
											.getColumnIndexOrThrow("product_name")));
							info.setSiminlar(c
									.getString(c
											.getColumnIndexOrThrow("similar_name")));
							info.setSiminlarId(c.getLong(c
									.getColumnIndexOrThrow("similar_id")));
							info.setRelatedProductId(c
									.getLong(c
											.getColumnIndexOrThrow("product_id")));
							// The pinyin spelling of the similar name is filled for every row, so
							// the list can be grouped or sorted by it.
							info.setPinyin(pinyinUtil.getSpell(info
									.getSiminlar()));
							if (isComplete) {
								info.setPrice(c.getDouble(c
										.getColumnIndexOrThrow("price")));
								info.setPromotionPrice(c
										.getDouble(c
												.getColumnIndexOrThrow("promotion_price")));
								info.setEndTime(c
										.getString(c
												.getColumnIndexOrThrow("time_end")));
								info.setStartTime(c
										.getString(c
												.getColumnIndexOrThrow("time_start")));
								info.setRemarks(c
										.getString(c
												.getColumnIndexOrThrow("remark")));
								// Each item load runs on the shared helper while this cursor stays
								// open on the private one.
								List<SimilarItemInfo> list = fingItemByShopId(shopId, userid, recordId,info.getId());
								info.setItems(list);
							}
							similars.add(info);
						} while (c.moveToNext());
					}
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
		return similars;
	}






    public synchronized boolean insertProductBase(SQLiteDatabase db,
                                                  AuctionManageProductInfo productInfo) {
        // Inserts one product relevance row through the caller's database. A null product returns
        // false without writing.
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

    public synchronized boolean insertSimilarBase(SQLiteDatabase db,
                                                  AuctionSimilar similar) {
        // Inserts one similar relevance row; false for a null argument, true after an insert that
        // did not throw.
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
        // Returns one entry per product linked to the shop for the current user; grouping by
        // product_id collapses duplicate rows. There is no catch, so exceptions propagate after
        // the finally block closes the cursor and database.
        List<AuctionManageProductInfo> products = new ArrayList<AuctionManageProductInfo>();
        if (shopId > 0) {
            SQLiteDatabase db = getWriteDataBase();
            Cursor cursor = null;
            try {
                if (db.isOpen()) {
                    String where = "shop_id" + "=" + shopId + " and " + "user_id" + "=" + Constants.userId;
                    cursor = db.query("product_relevance_table", null, where, null,
                            "product_id", null, null);

                    // A fresh cursor sits before the first row, so moveToNext alone walks every
                    // row.
                    while (cursor.moveToNext()) {
                        AuctionManageProductInfo productInfo = new AuctionManageProductInfo();
                        long product_id = cursor.getLong(cursor.getColumnIndex("product_id"));
                        long shop_id = cursor.getLong(cursor.getColumnIndex("shop_id"));
                        String name = cursor.getString(cursor.getColumnIndex("product_name"));
                        productInfo.setProductId(product_id);
                        productInfo.setShopId(shop_id);
                        productInfo.setProductName(name);
                        products.add(productInfo);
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
        return products;
    }

    /**
     * 根据产品再次获取近似值和厂家
     *
     * @param productId
     * @return
     */
    public List<AuctionSimilar> getSimilarBaseByProductId(long productId,
                                                          long shopId, long similarId) {
        // Lists the similar products of a product in the shop for the current user, leaving out
        // those already recorded in similar_table for that shop. The entry with similarId is kept,
        // so editing entry 7 still offers 7. Grouping by similar_id yields one row each.
        List<AuctionSimilar> similars = new ArrayList<AuctionSimilar>();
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
            sb.append(" and ").append("similar_id");
            sb.append(" not in ").
                    append("( select ").append("similar_id");
            sb.append(" from ").append("similar_table");
            sb.append(" where ").append("shop_id");
            sb.append("=").append(shopId);
            sb.append(" and ").append("user_id");
            sb.append("=").append(Constants.userId);
            sb.append(" and ").append("similar_id");
            // With similarId 0 every recorded similar id except 0 is excluded, which leaves only
            // unused ones.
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
                        similar.setProductId(productId);
                        similar.setShopId(shopId);
                        similar.setSimilarId(similar_id);
                        similars.add(similar);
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

        return similars;
    }

    public SimilarInfo getSimilarInfoById(long id) {
        // Loads one similar entry with its items. An id of 0 or less, or no matching row, returns
        // an empty SimilarInfo rather than null.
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
                    // Shop, user and record come from the stored row and are used to load the
                    // items saved under this entry.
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
        // Inserts each non-null template under Constants.userId through the caller's database. A
        // null list returns false; an empty list returns true.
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
        // Links each template id to a shop type. Null entries are skipped, and the database stays
        // with the caller.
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


    public synchronized boolean saveItemDaily(List<DailItemInfo> dailys, SQLiteDatabase db) {
        // Inserts each item of the templates under Constants.userId; dail_id carries the template
        // id.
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
        // Lists the templates for the shop type and current user that have a customer link, each
        // marked saved when a save row for this record exists.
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
                    // The left join leaves save_dail_id NULL for templates without a save row, so
                    // only null marks a template unsaved.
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
            Log.v("tag", "e:" + e.getMessage());
            // On an exception the rows read so far are returned, after the finally block closes
            // cursor and database.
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
        // Loads the template's items for the current user, ordered by sort as a number, so "10"
        // follows "9" instead of "1". The saved check state and value come from correlated
        // subqueries.
        SQLiteDatabase db = getReadDataBase();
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
                    // Column 4 is the saved check subquery and column 3 is dist_item, both by
                    // position in the select list.
                    dailItemInfo.setCheck(c.getInt(4));
                    dailItemInfo.setDictItem(c.getInt(3));
                    Log.v("tag", "dictItem:" + c.getString(5));
                    // Column 5 is the saved value; items never saved for the record read null
                    // here.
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
        // The list is replaced even when the query failed, leaving the template with an empty
        // list.
        info.setDailItemList(data);
        return info;
    }


    public synchronized boolean updateDailInfo(DailyInfo info, long recordId) {
        // Looks up the template's save row for the record. A non-zero save_dail_id switches to
        // update, otherwise save inserts a new one. The read connection is closed before either
        // branch.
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
                    long savedDailId = c.getLong(c.getColumnIndex("save_dail_id"));
                    if (savedDailId == 0) {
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
        // Overwrites value and check state of each item matched by item, record and template.
        // Returns true after the loop or false on an exception.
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

    private boolean saveDailInfo(DailyInfo info, long recordId) {
        // Inserts one save row for the template and record, then one item row per entry, all under
        // Constants.userId with ids stored as int.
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
            // Every key is rewritten each pass, so the reused values hold only the current item.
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
        // Returns the new completion row id, -1 for a rejected insert, or -1 on an exception.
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
        // shop_type is text parsed as an int. An unknown id, null or non-numeric value leaves the
        // result at 0.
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
        // Returns one DailyInfo per save row of the record, each with its saved items, read
        // through a private helper. A recordId of 0 or less returns an empty list.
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

    public List<DailItemInfo> getDailyItemInfos(long recordId, long tempId) {
        // Returns the saved items of one template and record. Both ids must be positive, otherwise
        // the result is an empty list.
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
        // Sets the photo of one saved item matched by item, template and record. Returns true only
        // when at least one row changed.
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
