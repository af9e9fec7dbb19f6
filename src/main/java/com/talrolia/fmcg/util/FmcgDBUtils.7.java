package com.talrolia.fmcg.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.DictionaryInfo;
import com.talrolia.fmcg.model.PromotionsIdInfo;
import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.model.PromtiomsProjectInfo;
import com.talrolia.fmcg.model.TouInStoreInfo;
import com.talrolia.fmcg.model.UploadInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.provider.PersonDBOpenHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Database helpers for store visits, dictionaries and promotions. Methods that open their own
 * database close it before returning. Methods handed a SQLiteDatabase leave it open for the
 * caller.
 */
public class FmcgDBUtils  {
	private static Context mContext;

 /**
  * 根据ID 获取巡店信息
  * @param id
  * @return
  */
	public synchronized  TouInStoreInfo getTouInStoreInfoById(long id){
		TouInStoreInfo info = new TouInStoreInfo();
		// A non-positive id returns null before any database is opened.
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
					// Only the first matching row is used. The finally block still closes the
					// cursor and database after this return.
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
		// Null when no row matches or any read fails, because the exception is swallowed.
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
		// dictIds is appended without quotes, so it is read as a SQL literal. A numeric string
		// such as "12" compares against dict_id 12.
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
		// An empty string means no match or a failed read; callers cannot tell these apart.
		return "";
	}
	
	/**
	 * 根据字典到类型获取字典信息
	 * @param type
	 * @return
	 */
	public synchronized List<DictionaryInfo>  getDictionaryByType(long type,long vasCompanyId)
	{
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
			// An empty list means no rows. Null is returned only when the query or a read throws.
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
		SQLiteDatabase db = getWriteDataBase();
		long id = 0;
		if(isInsert)
		{
			ContentValues values = new ContentValues();
			values.put("mShopId", info.getmShopId());
			values.put("summaryContent", info.getSummaryContent());
			values.put("mSummaryId", info.getSummaryId());
			values.put("mUserId", info.getUserId());

			// The submit time is stamped only on insert; an update keeps the first value.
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
			// mId is placed into the SQL as a literal, while the two text values are bound.
			sBuffer.append(info.getmId());
			try {
				// 文本内容以绑定参数传入，避免引号破坏语句
				db.execSQL(sBuffer.toString(), new Object[] {
						String.valueOf(info.getSummaryContent()),
						String.valueOf(info.getSummaryId()) });
				// An update returns 0 on success and -1 on SQLException. An insert returns the new
				// row id from insert(), or -1.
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
		
		boolean flag=false;
		try {
			ContentValues values = new ContentValues();

			if (!StringUtil.isEmpty(mPromotionsInfo.getmStoreIds()))
			{
				// Empty pieces are skipped, so "4,,9" inserts two rows. The same ContentValues is
				// reused, and both keys are overwritten on every pass.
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
			// Returns true even when no ids were given. The caller owns db and closes it.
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
				// Items are written after the header row and share the caller's handle.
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
		boolean flag = false;
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();

			if(!flag)
			{
				for(int i=0;i<mPromotionsInfo.getList().size();i++)
				{
					values.put("item_id",  ((PromtiomsProjectInfo) mPromotionsInfo.getList().get(i)).getId());
					values.put("promotion_id",  mPromotionsInfo.getId());
					values.put("name",  ((PromtiomsProjectInfo) mPromotionsInfo.getList().get(i)).getZh_name());
					values.put("show_value",  ((PromtiomsProjectInfo) mPromotionsInfo.getList().get(i)).getShowValue());
					values.put("item_order", ((PromtiomsProjectInfo) mPromotionsInfo.getList().get(i)).getSort());
					values.put("_check_type", ((PromtiomsProjectInfo) mPromotionsInfo.getList().get(i)).getCheckType());
					values.put("dist_item", ((PromtiomsProjectInfo) mPromotionsInfo.getList().get(i)).getDictItem());
					db.insert("promotion_item_table", null, values);
				
				// This read-back only prints whether rows for this promotion exist; nothing
				// depends on it.
				String sql = "select * from promotion_item_table where promotion_id = "+mPromotionsInfo.getId();
				
				db = getReadDataBase();
				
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
		SQLiteDatabase db = getReadDataBase();
	
		StringBuffer	sql = new StringBuffer();
		
		// The left outer join keeps promotions that have no saved row for this record. The comma
		// join with promotion_to_customer_table limits the result to promotions linked to shopId.
		// recordId and shopId are cast to int before being put into the SQL.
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
					// s.promotion_id comes from the outer join, so it is empty for promotions not
					// yet saved under this record. save is 0 when it converts to 0, and 1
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
					// The shown date is built as "start - end" from the two columns.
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

		// On an exception the rows read so far are still returned.
		return list;
	}
	
	//一进页面获取 促销详情
	public PromotionsInfo getPromtionsById (long record,PromotionsInfo proInfo){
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

		// proInfo is changed in place. Its list is replaced even when the query failed, leaving it
		// empty or partial.
		proInfo.setList(data);
		
		return proInfo;
	}
	
	/**
	 * 更新各个的ID
	 * @param visitFlowInfo
	 */
	public void updateVistFlowData(VisitFlowInfo visitFlowInfo) {
		if (visitFlowInfo != null) {
			SQLiteDatabase db = getWriteDataBase();
			try {
				ContentValues values = new ContentValues();
				// A zero field counts as unset and is not written, so this method cannot reset a
				// column to 0. If only promotionId is 5, only mPromotionId changes.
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
				// Skips the update when every field was zero.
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
		SQLiteDatabase db;
		db = getWriteDataBase();
		StringBuffer str = new StringBuffer();
		// Only entries with save == 1 are collected. For saved ids 3 and 7 this builds "3,7," and
		// the trailing comma is cut below, giving "3,7".
		for(int i=0; i<list.size(); i++)
		{
			if(list.get(i).getSave() == 1)
			{
				str.append(list.get(i).getId()+",");
			}
		}
		if(!StringUtil.isEmpty(str.toString()))
		{
			String ids = str.substring(0, str.length()-1);
			long id = -1;
			String sql = "select "+"mPromotionId"+" from "+"visitFlow_table"+" where "+"mRecordId"+" = "+String.valueOf(recordId);
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql.toString(), null);
				// No visitFlow row for this record is treated the same as an unset id.
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					id = cursor.getInt(cursor.getColumnIndexOrThrow("mPromotionId"));
					// A stored mPromotionId of 0 or -1 means no completion row exists yet, so a
					// new one is inserted and its id returned. Otherwise the existing row is
					// rewritten and its id returned.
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
			// Stays -1 if the lookup threw before an id was assigned.
			return id;
		}
		// -1 when no entry in the list is marked saved.
		return -1;
		
	}
	
	
	/**
	 * 更改促销完成记录
	 * @param ids
	 * @param promotionId
	 */
	public void updatePromotionsCompleteTable(String ids,long promotionId)
	{

			SQLiteDatabase rdb = getReadDataBase();
			ContentValues values = new ContentValues();
			values.put("promotionId", ids);
			try {
				// The whole comma list replaces promotionId on the row whose mId is promotionId.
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
		SQLiteDatabase wdb = getWriteDataBase();
		ContentValues values = new ContentValues();
		values.put("promotionId", ids);
		values.put("userId", userId);
		try {
				Log.v("tag", "插入");

				// insert() returns the new row id, or -1 if the row was not added.
				return wdb.insert("promotionComplete_table", null, values);
			
		} catch (Exception e) {
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}
		return -1;
	}
	
	public void deletePromotionsTable() {
	}
	
	//获取 要上传的 促销信息列表
		public List<PromotionsInfo> getUpdatePromtion(VisitFlowInfo f)
		{
			// This method builds its own helper from the static mContext, so mContext must be set
			// before it is called.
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
			SQLiteDatabase db = getReadDataBase();
			
			StringBuffer sql = new StringBuffer();
			// Every saved item row for this promotion and record is read, whatever its value.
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
					
					// The list is replaced only when rows exist; otherwise pInfo keeps the list it
					// came with.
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
		
		
}
