package com.talrolia.fmcg.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.ProductItemInfo;
import com.talrolia.fmcg.model.SingleProductInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over the local SQLite store. Each method that opens its own database closes it before
 * returning. Methods that take a SQLiteDatabase argument leave it open, so the caller owns that
 * connection.
 */
public class FmcgDBUtils {

	/**
	 * 是否有已完成未提交的PJP
	 * 
	 * @Title: isUploading
	 * @return boolean
	 */
	public boolean isUploading() {
		SQLiteDatabase db = getReadDataBase();
		// Any row in state 1 returns true. A query exception is reported as false, the same as no
		// rows.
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
		SQLiteDatabase db = getReadDataBase();
		// Same as isUploading, but checks for state 4.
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
		SQLiteDatabase db = getReadDataBase();
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ").append("visitInfo_table");
		builder.append(" where ").append("shop_id");
		// Both ids are longs, so they are appended as bare numbers without quoting.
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
		// An empty list returns false. Once any insert has been attempted, the result stays true
		// unless an exception is thrown.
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
					// sort is what getConditionInfo orders its items by.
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
			// Unlike the other list savers, this returns true for an empty list.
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
		// An empty list returns false, the same as saveProductItem.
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
		// An empty list returns false. The caller's database stays open.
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
		// The read connection is closed in the inner finally before updateCondition or
		// saveCondition opens its own writable one. synchronized keeps the existence check and the
		// write from interleaving with another call on the same instance.
		SQLiteDatabase db = getReadDataBase();
		boolean result = false;
		try {
			boolean upData = false;
			// Rows with save_item_type 3 belong to conditions and rows with type 4 to single
			// products. Every query and write here filters or stores by that type, so the two
			// kinds never match each other.
			String sql_where = "select * from " + "product_dist_table_name"
					+ " where "+ "save_recordId" + " = " + recorId + " and " + "save_condition_id"
					+ " = " + condition.getId() + " and " + "save_item_type" + " = 3";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql_where, null);
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					// A matching row whose save_condition_id is 0 counts as not saved, so a new
					// row is inserted rather than updated.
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
			// Any exception in the check falls through to an insert. Any exception outside it
			// leaves the result false.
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
		SQLiteDatabase db = getWriteDataBase();
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			// A null note is written as SQL NULL here, while saveCondition stores an empty string
			// for the same case.
			cv.put("save_node", condition.getmNote());
			db.update("product_dist_table_name", cv, "save_condition_id = "
					+ condition.getId() + " and " + "save_recordId" + " = " + recorId + " and "
					+ "save_item_type" + " = 3", null);

			// One ContentValues is reused for every item. Only save_value and is_check are ever
			// put, so each update changes just those two columns.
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
		SQLiteDatabase db = getWriteDataBase();
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			// The ids are narrowed to int, so ids outside the int range wrap. For example, (int)
			// 4294967297L is 1.
			cv.put("save_recordId", (int) recorId);
			cv.put("save_condition_id", (int) condition.getId());
			cv.put("save_product_id", (int)0);
			cv.put("save_item_type", (int)3);
			cv.put("save_user_id", Constants.userId);
			cv.put("save_node", condition.getmNote()==null?"":condition.getmNote());
			db.insert("product_dist_table_name", null, cv);

			// The reused ContentValues has every key overwritten on each pass, so no value from
			// the previous item carries over.
			ContentValues mValues = new ContentValues();
			List<ProductItemInfo> mList = condition.getmList();
			for (int i = 0; i < mList.size(); i++) {
				mValues.put("save_record_id", (int) recorId);
				mValues.put("save_condtion_id", (int) condition.getId());
				mValues.put("user_id", Constants.userId);
				mValues.put("save_product_id", (int)0);
				mValues.put("save_item_type", (int)3);
				mValues.put("save_value", mList.get(i).getValue());
				mValues.put("save_item_id", (int) mList.get(i).getItemId());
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
		// Same check-then-write sequence as updateConditionInfo, but keyed by save_product_id with
		// item type 4.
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
					// This tests save_condition_id, not save_product_id. A product row stored with
					// condition id 0 is never updated; each call inserts another row.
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
		SQLiteDatabase db = getWriteDataBase();
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("save_node", Info.getmNote());
			db.update("product_dist_table_name", cv, "save_product_id = "
					+ Info.getId() + " and " + "save_recordId" + " = " + recorId + " and "
					+ "save_condition_id" + " = " + Info.getConditionInfoId() + " and "
					+ "save_item_type" + " = 4", null);

			// The where clause keys on save_product_id and type 4 rather than on the condition id.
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
		SQLiteDatabase db = getWriteDataBase();
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("save_recordId", (int)recorId);
			cv.put("save_product_id", (int)Info.getId());
			cv.put("save_condition_id", (int)Info.getConditionInfoId());
			// The header row goes to product_dist_table_name and one row per item goes to
			// product_save_table. Both carry the same record id and type, which later lookups rely
			// on.
			cv.put("save_item_type", (int)4);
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
				mValues.put("save_item_type", (int)4);
				mValues.put("save_value", mList.get(i).getValue());
				mValues.put("save_item_id", (int)mList.get(i).getItemId());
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
		// Single-item form of the list overload. It opens and closes its own writable connection
		// and inserts without checking for an existing row.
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
	public boolean saveSingleProductInfo(SingleProductInfo conditionInfo) {
		// Single-item form of the list overload. It inserts unconditionally, so repeated calls add
		// duplicate rows.
		SQLiteDatabase db = getWriteDataBase();
		boolean result = false;

		try {
			boolean upData = false;
			ContentValues values_save_shop = new ContentValues();

			if (!upData) {
				values_save_shop.put("condition_id", conditionInfo.getConditionInfoId());
				values_save_shop.put("name", conditionInfo.getName());
				values_save_shop.put("shop_id", conditionInfo.getShopId());
				values_save_shop.put("user_id", Constants.userId);
				values_save_shop.put("product_id", conditionInfo.getId());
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
		// The left outer join keeps conditions that have no saved type-3 row for this record. The
		// comma join with product_to_customer_table keeps only conditions linked there. distinct
		// applies to the whole selected row.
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
						// isSave becomes true only when save_condition_id converts to a nonzero
						// value, meaning a saved header row exists for this record.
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
						// The display name comes from getDictNameById with type 12, not from the
						// selected p.name column.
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
			// The subqueries match on record id and condition id only. If product_save_table holds
			// several rows for one item, the value comes from whichever row SQLite returns first.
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
		// The passed-in object is changed in place and returned. After a query failure its list is
		// replaced with an empty one.
		condition.setmList(mList);
		return condition;
	}

}
