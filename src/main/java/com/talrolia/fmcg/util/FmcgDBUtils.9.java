package com.talrolia.fmcg.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.manager.ShopGoodsManager;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.ProductItemInfo;
import com.talrolia.fmcg.model.SimilarInfo;
import com.talrolia.fmcg.model.SimilarItemInfo;
import com.talrolia.fmcg.model.SingleProductInfo;
import com.talrolia.fmcg.provider.PersonDBOpenHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds SQL against the local tables and maps the rows to model objects. Most methods open a
 * handle, close it in finally and catch exceptions, so a failed read returns an empty or partly
 * filled list rather than throwing.
 */
public class FmcgDBUtils {

	private PersonDBOpenHelper helper;
	/**
	 * Static, so every instance shares one context. Methods that build
	 * PersonDBOpenHelper(mContext) need it set first.
	 */
	private static Context mContext;

	//产品 单品
	/**
	 * 从数据库中获取指定门店、指定条件下的单品列表及其保存状态
	 */
	public List<SingleProductInfo> selectSingleProductList(
			long shopId,long recordId,
			 long conditionId) {
		SQLiteDatabase db = getReadDataBase();
		StringBuilder sql = new StringBuilder();
		// DISTINCT applies to the whole selected row, not only to product_id in parentheses. The
		// comma join with product_to_customer_table repeats each product once per matching res
		// row, and DISTINCT folds those copies back together. A product with two different saved
		// notes still appears twice.
		sql.append("select distinct (p.product_id), s.save_product_id, s.save_node, p.condition_id, p.name, p.user_id from single_product_table p ");
				// The record filter sits in the ON clause, so products with no saved row for this
				// record stay in the result with NULL save columns. Ids are cast to int before
				// being written in, so only values up to 2147483647 keep their meaning; 4294967297
				// would be written as 1.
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
						String editId = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
						info.setId(StringUtil.stringToLong(editId));
						String id = cursor.getString(cursor.getColumnIndexOrThrow("condition_id"));
						info.setConditionInfoId(StringUtil.stringToLong(id));
						// A product with no saved row has NULL here, which reads as 0 and marks it
						// unsaved. Any nonzero saved id marks it saved.
						int isCheck = cursor.getInt(cursor.getColumnIndexOrThrow("save_product_id"));
						if (isCheck == 0) {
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
		SQLiteDatabase db = getReadDataBase();
		StringBuilder sql = new StringBuilder();
		// The two correlated subselects have no alias, so they come back as columns 5 (is_check)
		// and 6 (save_value) and are read by position below. Only items with item_type 4 are
		// listed, in t.sort order.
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
                        info.setmConditonId(proInfo.getConditionInfoId());
                        int itemId = cursor
                                .getColumnIndexOrThrow("item_id");
                        info.setItemId(StringUtil.stringToInteger(cursor.getString(itemId)));
                        info.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        String itemType = cursor.getString(cursor
                                .getColumnIndexOrThrow("item_type"));
                        info.setItemType(StringUtil.stringToInteger(itemType));
                        String ctype = cursor.getString(cursor.getColumnIndexOrThrow("check_type"));
                        info.setCheckType(StringUtil.stringToInteger(ctype));
                        info.setDictItem(StringUtil.stringToInteger(cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("dist_item"))));
                        // These positions must follow the select list, from 0 for item_id to 6 for
                        // save_value. An item never saved gives NULL in both, read as a null value
                        // and a check of 0.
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
        // The list is attached to the passed object and that same object is returned. If reading
        // fails partway, the object carries only the rows read so far.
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
		List<SingleProductInfo> data = new ArrayList<SingleProductInfo>();
		SQLiteDatabase db = getReadDataBase();
		// Unlike selectSingleProductList, this query puts no condition on res and no condition_id
		// filter, so it matches across every condition of the shop. DISTINCT collapses the rows
		// repeated by the join.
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
			// The keyword is wrapped in % for a substring match. A % or _ in the keyword still
			// acts as a LIKE wildcard, and a null keyword searches for the text "null".
			cursor = db.rawQuery(sql.toString(), new String[] { "%" + keyword + "%" });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SingleProductInfo info = new SingleProductInfo();
						int id = cursor
								.getColumnIndexOrThrow("product_id");
						info.setId(StringUtil.stringToLong(cursor.getString(id)));
						String conditionId = cursor.getString(cursor
								.getColumnIndexOrThrow("condition_id"));
						info.setConditionInfoId(StringUtil.stringToLong(conditionId));

						int isCheck = cursor
								.getColumnIndexOrThrow("save_product_id");
						if (cursor.getInt(isCheck) == 0) {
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
		List<ConditionInfo> infos = new ArrayList<ConditionInfo>();
		// A record id of 0 or less returns an empty list without opening the database.
		if (recordId > 0) {
			PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				// type filters the saved rows here and is passed on to the item lookup, so a
				// parent and its items share one item type.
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
							// Runs one extra query per condition row.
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
		List<SingleProductInfo> infos = new ArrayList<SingleProductInfo>();
		if (recordId > 0) {
			PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				// Reads the same table as getUploadConditions, but each row is keyed by
				// save_product_id instead of save_condition_id.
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
		List<ProductItemInfo> infos = new ArrayList<ProductItemInfo>();
		// Both ids must be positive; otherwise an empty list is returned without a query.
		if (recordId > 0 && conditionId > 0) {
			SQLiteDatabase db = getReadDataBase();
			Cursor c = null;
			String selection = null;
			// When type is not CONDITIONTYPE, conditionId holds a product id; type picks which
			// column it is matched against and must also equal save_item_type.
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
							// Taken from the parameter, because every returned row already matched
							// save_item_type equal to type.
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
		SQLiteDatabase db = getWriteDataBase();
		try {
			ContentValues values = new ContentValues();

			values.put("save_photo",
					info.getUrl());
			values.put("is_check", info.getCheck());
			// Matches by _id alone and returns true only when at least one row changed, so an
			// unknown id gives false. synchronized locks only this instance.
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
		// Returns the new row id, or -1 when the insert fails or throws.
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
		// Non-positive ids count as absent without a query. An item read with id 0 from an
		// unmatched left join is therefore inserted, not updated.
		if (id <= 0)
			return false;
		SQLiteDatabase db = getReadDataBase();
		Cursor c = null;
		try {
			// tabName and key are written into the SQL as given, so they must be table and column
			// names.
			c = db.query(tabName, null, new StringBuilder().append(key)
					.append("=").append(id).toString(), null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					// Returning here still runs finally, which closes the cursor.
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
		// 0 means nothing was saved; otherwise the similar row id is returned.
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

			// An existing _id is updated only when shop_id and user_id also match. A row with this
			// _id under another shop or user leaves result at 0.
			if (isExist("similar_table", "_id",
					info.getId())) {
				StringBuilder sb = new StringBuilder();
				sb.append("_id").append("=")
						.append(info.getId()).append(" and ")
						.append("shop_id")
						.append(" = ").append(info.getShopId()).append(" and ")
						.append("user_id")
						.append("=").append(info.getUserId());
				// update returns a row count, which is replaced by the id on success.
				result = db.update("similar_table", values,
						sb.toString(), null);
				if (result > 0) {
					result = info.getId();
				}else{
					result = 0;
				}
			} else {
				// A new row keeps the id from info. insert returns the row id, or -1 on failure,
				// which the item step turns into 0.
				values.put("_id",
						info.getId());
				result = db.insert("similar_table", null, values);
			}
			// The parent row counts as saved only if at least one item write succeeded. A similar
			// with an empty item list returns 0 even though its own row was written.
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
	 * @param result
	 *            long
	 * @return boolean
	 */
	private boolean saveSimilarItem(SimilarInfo info, long result) {
		boolean b = false;
		if (info != null && result > 0) {
			SQLiteDatabase db = getWriteDataBase();
			List<SimilarItemInfo> list = info.getItems();
			// getItems() must not be null, because size() is read before the try.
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
					// Every item is tied to the parent row id passed in, replacing whatever
					// similar id the item carried.
					values.put("similarId", result);
					values.put("sort",
							itemInfo.getOrder());
					values.put("value",
							itemInfo.getValue());
					values.put("zh_name",
							itemInfo.getItemName());
					// Items without a positive id are inserted. Existing ones are updated only
					// when shopId and userId also match.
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
						// b turns true on the first successful write and stays true. The writes
						// are not in a transaction, so an exception stops the loop and leaves the
						// earlier items written.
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
	 * @param like
	 *            long
	 * @return  List<SimilarItemInfo>
	 */
	public List<SimilarItemInfo> fingItemByShopId(long shopId, long userid,
			long recordId, long like) {
		Cursor c = null;
		List<SimilarItemInfo> list = new ArrayList<SimilarItemInfo>();
		StringBuilder sBuilder = new StringBuilder();
		// The recordId and similarId filters sit in the ON clause, so every item of the user is
		// listed even when nothing has been saved for it. The saved columns are then NULL and read
		// as 0 or null, giving id 0 for unsaved items. The like parameter is the similar row id.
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
                .append(like)
				.append(" where i. ").append("vas_user_id")
				.append("=").append(userid)
                .append(" order by i.").append("sort")
				;
		try {
			SQLiteDatabase db = getReadDataBase();
			c = db.rawQuery(sBuilder.toString(), null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						SimilarItemInfo info = new SimilarItemInfo();
						// These positions follow the select list, from 0 for item_id through 10
						// for s._id.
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
						// The query does not filter by shop, so shopId is only copied onto each
						// item.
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
		List<SimilarInfo> persons = new ArrayList<SimilarInfo>();
		// All three ids must be positive; otherwise an empty list is returned.
		if (shopId > 0 && userid > 0 && recordId > 0) {
			PersonDBOpenHelper helper = new PersonDBOpenHelper(mContext);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			PinyinUtil pinyinUtil = PinyinUtil.getInstance(mContext);
			try {
				// Results are ordered by product_id.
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
							info.setPinyin(pinyinUtil.getSpell(info
									.getSiminlar()));
							// Prices, dates, remark and items are loaded only when isComplete is
							// true; otherwise they stay unset. The item lookup adds one query per
							// similar.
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
								List<SimilarItemInfo> list = fingItemByShopId(shopId, userid, recordId,info.getId());
								info.setItems(list);
							}
							persons.add(info);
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
		return persons;
	}

}
