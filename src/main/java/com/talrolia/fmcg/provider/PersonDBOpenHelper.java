/*
 * Defines and manages the app's single local SQLite database file through Android's
 * SQLiteOpenHelper, which runs these callbacks on its own the first time a caller asks for a
 * readable or writable database. On a fresh install onCreate builds the whole schema of forty
 * tables, covering promotions, shop records, visits, displays, products and similar items. When
 * the stored schema version is lower than the one passed to the constructor, onUpgrade drops each
 * of those forty tables and then runs onCreate again. Every version bump therefore rebuilds an
 * empty schema and discards all rows stored on the device.
 */
package com.talrolia.fmcg.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Holds no state of its own; the framework keeps the open database and passes it into both
 * callbacks.
 */
public class PersonDBOpenHelper extends SQLiteOpenHelper{

	/**
	 * This name is the file created in the app's private databases directory. Changing it makes
	 * the helper open and build a brand-new empty file, and the old file stays on disk untouched.
	 */
	private static final String PERSON_NAME = "FMCG.db";
	//数据库版本 
	private static final int PERSON_VERSION = 1;  
	/**
	 * Passing a null cursor factory gives default cursors. Constructing the helper does not touch
	 * the disk; the file is opened, and created if needed, on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public PersonDBOpenHelper(Context context) {
		super(context, PERSON_NAME, null, PERSON_VERSION);
	}

	//当数据文件第一次创建时执行，实现创建表结构功能
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Logged at error level only so the event stands out in logcat; it runs once per fresh
		// database, because onCreate is not called again while the file exists.
		Log.e("csy", "数据库创建了");
		// AUTOINCREMENT ids are never reused, even after rows are deleted. So if ids 1 to 5 exist
		// and 5 is deleted, the next insert still gets 6.
		db.execSQL("CREATE TABLE promotion_to_customer_table (id INTEGER PRIMARY KEY AUTOINCREMENT, customer_id INTEGER, promotion_id INTEGER)");
		
		// No primary key or unique constraint is declared, so inserting a row with the same id
		// twice keeps both rows. Any caller that refreshes this table has to delete the old rows
		// itself before inserting.
		db.execSQL("CREATE TABLE promotion_table (id INTEGER, title VARCHAR(400), catalogs INTEGER, start_date VARCHAR(400), end_date VARCHAR(400),check_type INTEGER,user_id VARCHAR(400))");
		
		// The column name _check_type keeps its leading underscore. Queries must use that exact
		// spelling, because the promotion and product tables call it check_type.
		db.execSQL("CREATE TABLE promotion_item_table (item_id INTEGER, promotion_id INTEGER, name VARCHAR(400), name_en VARCHAR(400), show_value VARCHAR(400), item_order INTEGER, dist_item INTEGER, _check_type INTEGER)");
		
		// The local id here comes from AUTOINCREMENT, while record_id and promotion_id link the
		// saved row to a visit record and to promotion_table.
		db.execSQL("CREATE TABLE promotion_save_table (id INTEGER PRIMARY KEY AUTOINCREMENT, record_id INTEGER, promotion_id INTEGER, note VARCHAR(400))");
		
		// Like promotion_table, this table has no key, so the same item can be saved more than
		// once for one record unless the caller removes the earlier row.
		db.execSQL("CREATE TABLE promotion_item_save_table (id INTEGER, promotion_id INTEGER, record_id INTEGER, item_value INTEGER, is_checked INTEGER,photos VARCHAR(400))");
		
		// SQLite gives VARCHAR columns TEXT affinity and does not enforce the length. A
		// 40-character phone number fits in VARCHAR(32) without truncation, and latitude and
		// longitude come back as strings that the caller must parse.
		db.execSQL("CREATE TABLE shopInfo_table (shop_id INTEGER, shop_name VARCHAR(192), shop_phone_num VARCHAR(32), shop_fax VARCHAR(32), shop_address VARCHAR(384),add_time VARCHAR(64),modify_time VARCHAR(64),company_id INTEGER,user_vas_id INTEGER,user_id VARCHAR(64),linkman_id INTEGER,linkman_name VARCHAR(192),linkman_mobile VARCHAR(32),linkman_email VARCHAR(192),shop_code VARCHAR(64),belong_super VARCHAR(32),belong_super_name VARCHAR(192),belong_area VARCHAR(32),belong_area_name VARCHAR(192),shop_type VARCHAR(32),shop_level VARCHAR(32),belong_person_id VARCHAR(32),comment VARCHAR(512),focus_on VARCHAR(32),photo_path VARCHAR(256),locate_way VARCHAR(32),latitude VARCHAR(64),longitude VARCHAR(64),route_id INTEGER,route_name VARCHAR(384),remark VARCHAR(512),linkman_position VARCHAR(192))");
		
		// Unlike shopInfo_table, rows here get their own autoincrement _id, so several check rows
		// can exist for one shop_id. The guide_check_ids and sample_check_ids columns hold the ids
		// as a single text value.
		db.execSQL("CREATE TABLE shopInfoCheck_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , shop_id INTEGER, shop_code VARCHAR(64), shop_name VARCHAR(192), shop_type VARCHAR(32), shop_level VARCHAR(32),shop_address VARCHAR(384),linkman_id INTEGER,linkman_name VARCHAR(192),linkman_position VARCHAR(192),shop_phone_num VARCHAR(32),linkman_mobile VARCHAR(32),linkman_email VARCHAR(192),shop_fax VARCHAR(32),belong_super VARCHAR(32),belong_super_name VARCHAR(192),belong_area VARCHAR(32),belong_area_name VARCHAR(192),belong_person_id VARCHAR(32),photo_path VARCHAR(256),locate_way VARCHAR(32),latitude VARCHAR(64),longitude VARCHAR(64),add_time VARCHAR(64),comment VARCHAR(512),checkTime VARCHAR(64),checkPerson VARCHAR(64),remark VARCHAR(512),extendFeild VARCHAR(384),guide_check_ids VARCHAR(512),sample_check_ids VARCHAR(512))");
		
		// The guide and sample tables come in pairs. The plain table and its Check twin have the
		// same columns, with the twin's names prefixed, so a query written for one needs its
		// column names changed to run on the other.
		db.execSQL("CREATE TABLE guideInfo_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , guide_shop_id INTEGER, guide_name VARCHAR(1500),guide_mobile VARCHAR(64),guide_prodtype VARCHAR(64))");
		// guide_checkshop_id is the column that ties a guide row to a shop in the check pair.
		db.execSQL("CREATE TABLE guideInfoCheck_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , guide_checkshop_id INTEGER, guide_check_name VARCHAR(1500),guide_check_mobile VARCHAR(64),guide_check_prodtype VARCHAR(64))");
	
		// The counts are stored as VARCHAR, so they sort and compare as text: "10" sorts before
		// "9" unless the caller casts them.
		db.execSQL("CREATE TABLE sampleInfo_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , sample_shop_id INTEGER, sample_prodtype VARCHAR(64),sample_mycompsum VARCHAR(32),sample_othercompsum VARCHAR(32))");
		db.execSQL("CREATE TABLE sampleInfoCheck_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , sample_checkshop_id INTEGER, sample_check_prodtype VARCHAR(64),sample_check_mycompsum VARCHAR(32),sample_check_othercompsum VARCHAR(32))");
		
		// Every id column before mVicidId is text and the later ids are integers. There is no key,
		// so one record can have several flow rows.
		db.execSQL("CREATE TABLE visitFlow_table (mRecordId VARCHAR(400), mCustomerId VARCHAR(400), mArrivedId VARCHAR(400), mPlanId VARCHAR(400), mCustomerCheckId VARCHAR(400), mVicidId INTEGER , mPromotionId INTEGER , mCommentId INTEGER , mProductId INTEGER , mAuctionId INTEGER , mDailId INTEGER , mUploadFlowId INTEGER , mRecordSize VARCHAR(400), mIsComplete VARCHAR(400), mUserId VARCHAR(400), mUploadedSize VARCHAR(400), mUploadState INTEGER, mUpdateTime VARCHAR(400))");
		
		// plan_status, plan_execute_status, flow_flag and the other flags are plain integers with
		// no CHECK constraint, so SQLite stores whatever value the caller writes.
		db.execSQL("CREATE TABLE visitInfo_table (id INTEGER PRIMARY KEY AUTOINCREMENT , plan_id INTEGER, shop_id INTEGER, user_id INTEGER, plan_type INTEGER, record_id INTEGER, begin_date VARCHAR(400), end_date VARCHAR(400), plan_status INTEGER, plan_execute_status INTEGER,flow_flag INTEGER,excuse_flag INTEGER,plan_no VARCHAR(400),excuse_time VARCHAR(400),inspected INTEGER,leave_cause VARCHAR(800))");
		
		// _mShopId is text here, while tourInStoreTable_table uses an integer mShopId. Joins
		// between the two rely on SQLite's type conversion.
		db.execSQL("CREATE TABLE vicidReview_table (mId INTEGER PRIMARY KEY AUTOINCREMENT , _mShopId VARCHAR(400), mPoster VARCHAR(400), mPosterNum INTEGER, mShelf VARCHAR(400), mWeiDang VARCHAR(400), mChaPai VARCHAR(400), mDiaoqi VARCHAR(400), mTaiKa VARCHAR(400),mBinMen VARCHAR(400),mZiyouBinGui VARCHAR(400),mKehuBinGui VARCHAR(400),UserCheckId VARCHAR(400),mCheck VARCHAR(400),mNodes VARCHAR(400),mSample VARCHAR(400),mShoppingGuide VARCHAR(400),mDecoratingBooth VARCHAR(400),mExtended_field VARCHAR(400))");
		
		// The column mSumbitDate keeps this exact spelling, and queries must match it.
		db.execSQL("CREATE TABLE tourInStoreTable_table (mId INTEGER PRIMARY KEY AUTOINCREMENT, mSummaryId INTEGER, mShopId INTEGER, summaryContent VARCHAR(400), mUserId INTEGER, mSumbitDate VARCHAR(400))");
		
		// With INTEGER affinity on name, a value like "12" is stored as the integer 12, while a
		// non-numeric string is kept as text, so both kinds can sit in this column.
		db.execSQL("CREATE TABLE dictionary_table (dict_id INTEGER, name INTEGER, grade VARCHAR(400), company_id INTEGER, type VARCHAR(400), add_company_id INTEGER, sort INTEGER)");
		
		// The photo path columns each hold a single text value, and there is no key, so re-saving
		// the same mId adds another row.
		db.execSQL("CREATE TABLE arrived_table (mId VARCHAR(400), saveTime VARCHAR(400), localPhotoPaths VARCHAR(400), serverPhotoPaths VARCHAR(400), locateWay VARCHAR(400), latitude VARCHAR(400), longitude VARCHAR(400), saveUserId VARCHAR(400))");
		
		db.execSQL("CREATE TABLE promotionComplete_table (mId INTEGER PRIMARY KEY AUTOINCREMENT, promotionId VARCHAR(400), shopsId VARCHAR(400), userId VARCHAR(400))");
		
		// promoinId keeps this spelling. Rows carry no key or timestamp, so the order of results
		// is not defined without an ORDER BY.
		db.execSQL("CREATE TABLE uploadImage_table (userId VARCHAR(400), recordId VARCHAR(400), promoinId INTEGER, type VARCHAR(400), itemId INTEGER, _url VARCHAR(400))");
		
		//动销首次拜访信息表
		db.execSQL("CREATE TABLE vividCheck_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, shop_id INTEGER, item_id INTEGER, sort INTEGER, item_value VARCHAR(400), is_has_photo INTEGER, zh_name VARCHAR(400), lively_sell_id VARCHAR(800), vas_user_id INTEGER)");
		
		//动销再次拜访信息表
		db.execSQL("CREATE TABLE vividSaveCheck_table (_id INTEGER, shopId INTEGER, itemId INTEGER, sort INTEGER, value VARCHAR(400), isCheck INTEGER, photo_url VARCHAR(600), zh_name VARCHAR(400), userId VARCHAR(400), record_id VARCHAR(400), lively_sell_id VARCHAR(800), vivid_ids VARCHAR(400))");
		
		//完成动销表
		db.execSQL("CREATE TABLE complete_vivid (_id INTEGER PRIMARY KEY AUTOINCREMENT, ids VARCHAR(200), completeTime VARCHAR(200), recordId VARCHAR(400), userId VARCHAR(400))");			
		
		//相似产品表
		db.execSQL("CREATE TABLE similar_item_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, sort INTEGER, item_value VARCHAR(400), is_has_photo INTEGER, vas_user_id INTEGER, type INTEGER, zh_name VARCHAR(400), photos VARCHAR(400), lively_sell_id VARCHAR(800))");			
		
		//相似产品保存表	
		db.execSQL("CREATE TABLE similar_item_save_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, itemId INTEGER, similarId INTEGER, shopId INTEGER, sort INTEGER, value VARCHAR(400), isCheck INTEGER, photo_url VARCHAR(600), zh_name VARCHAR(400), userId INTEGER, recordId INTEGER)");			
		
		//相似详情信息单品表
		db.execSQL("CREATE TABLE similar_table (_id INTEGER, similar_name VARCHAR(400), product_name VARCHAR(400), price DOUBLE, promotion_price DOUBLE, time_start VARCHAR(400), time_end VARCHAR(400), remark VARCHAR(400), shop_id INTEGER, product_id INTEGER, factory VARCHAR(400), similar_id INTEGER, user_id INTEGER, accomplish INTEGER, record_id INTEGER)");			
		
		//用来存放所有单品中的ProductId
		db.execSQL("CREATE TABLE product_relevance_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, product_name VARCHAR(400), user_id INTEGER, shop_id INTEGER)");
		
		//用来存放所有竞品中的SimilarId
		db.execSQL("CREATE TABLE similar_relevance_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, similar_id INTEGER, product_id VARCHAR(400), similar_name VARCHAR(400), factory VARCHAR(400), user_id INTEGER, shop_id INTEGER)");
		
		//完成增加品项表
		db.execSQL("CREATE TABLE productComplete_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, shopId INTEGER)");
		
		//单品条件    表
		db.execSQL("CREATE TABLE condition_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, shop_id INTEGER, condition_id INTEGER, categoryExpand INTEGER, name INTEGER)");
		
		//单品_表
		db.execSQL("CREATE TABLE single_product_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, product_id INTEGER, name VARCHAR(400), brand_id INTEGER, shop_id INTEGER, condition_id INTEGER)");
		
		//分销存名称表
		db.execSQL("CREATE TABLE product_dist_table_name (_id INTEGER, save_condition_id INTEGER, save_product_id INTEGER, save_recordId INTEGER, save_user_id INTEGER, save_item_type INTEGER, save_node TEXT)");
		
		//单品增加品项列表
		db.execSQL("CREATE TABLE product_table (item_id INTEGER, name VARCHAR(400), check_type INTEGER, item_type INTEGER, condtion_id INTEGER,sort INTEGER,user_id INTEGER, dist_item INTEGER,shopId INTEGER)");
				
		//保存表
		db.execSQL("CREATE TABLE product_save_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, save_item_id INTEGER, save_name VARCHAR(400), save_value VARCHAR(400),save_photo VARCHAR(400),is_check INTEGER ,save_sort INTEGER,save_condtion_id INTEGER,save_product_id INTEGER,user_id INTEGER,save_item_type INTEGER,save_check_type INTEGER,save_url VARCHAR(400),save_record_id INTEGER)");
		
		//条件表
		db.execSQL("CREATE TABLE product_to_customer_table (c_id INTEGER PRIMARY KEY AUTOINCREMENT, c_customer_id INTEGER, user_id INTEGER, c_condition_id INTEGER)");
		
		//陈列信息表
		db.execSQL("CREATE TABLE dail_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, temp_id INTEGER, name VARCHAR(400), shop_id INTEGER, temp_no VARCHAR(400),shoptype INTEGER,inspectypename VARCHAR(400))");
					
		//陈列保存信息表
		db.execSQL("CREATE TABLE dail_save_table_name (_id INTEGER PRIMARY KEY AUTOINCREMENT, save_dail_id INTEGER, save_recordId INTEGER, shoptype INTEGER, save_user_id INTEGER)");
			
		//陈列内容列表
		db.execSQL("CREATE TABLE dail_item_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, dail_id INTEGER, name VARCHAR(400), shopId INTEGER, dist_item INTEGER,check_type INTEGER,user_id INTEGER,sort VARCHAR(400))");
		
		//陈列内容保存表
		db.execSQL("CREATE TABLE dail_item_save_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, save_item_id INTEGER, save_name VARCHAR(400), save_value VARCHAR(400),save_photo VARCHAR(400),save_sort INTEGER,dail_id INTEGER,user_id INTEGER,save_check_type INTEGER,save_url VARCHAR(400),is_check INTEGER,save_record_id INTEGER)");
		
		//完成陈列表
		db.execSQL("CREATE TABLE DailComplete_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, recordId INTEGER)");
				
		//陈列条件表
		db.execSQL("CREATE TABLE dial_to_customer_table (id INTEGER PRIMARY KEY AUTOINCREMENT, shoptype INTEGER, temp_id INTEGER)");
	}

	//当数据库需要升级的时候就会使用这个方法来进行升级	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The framework calls this only when the version passed to the constructor is higher than
		// the one stored in the file. oldVersion and newVersion are ignored, so every upgrade path
		// ends in the same empty schema.
		Log.e("csy", "数据库版本变化了");
		// IF EXISTS keeps a drop from failing when a table is absent. No foreign keys are
		// declared, so the order of these drops does not matter.
		db.execSQL("DROP TABLE IF EXISTS promotion_to_customer_table");
		db.execSQL("DROP TABLE IF EXISTS promotion_table");
		db.execSQL("DROP TABLE IF EXISTS promotion_item_table");
		db.execSQL("DROP TABLE IF EXISTS promotion_save_table");
		db.execSQL("DROP TABLE IF EXISTS promotion_item_save_table");
		db.execSQL("DROP TABLE IF EXISTS shopInfo_table");
		db.execSQL("DROP TABLE IF EXISTS shopInfoCheck_table");
		db.execSQL("DROP TABLE IF EXISTS guideInfo_table");
		db.execSQL("DROP TABLE IF EXISTS sampleInfo_table");
		
		// These five drops continue the guide, sample and visit tables. Each table created in
		// onCreate needs a matching drop here; otherwise the CREATE TABLE in the onCreate call
		// below fails with "table already exists".
		db.execSQL("DROP TABLE IF EXISTS guideInfoCheck_table");
		db.execSQL("DROP TABLE IF EXISTS sampleInfoCheck_table");
		db.execSQL("DROP TABLE IF EXISTS visitFlow_table");
		db.execSQL("DROP TABLE IF EXISTS visitInfo_table");
		db.execSQL("DROP TABLE IF EXISTS vicidReview_table");
		
		db.execSQL("DROP TABLE IF EXISTS tourInStoreTable_table");
		db.execSQL("DROP TABLE IF EXISTS dictionary_table");
		db.execSQL("DROP TABLE IF EXISTS arrived_table");
		db.execSQL("DROP TABLE IF EXISTS promotionComplete_table");
		
		db.execSQL("DROP TABLE IF EXISTS uploadImage_table");
		
		// These three drops cover the vivid tables; they are the same names that onCreate creates.
		db.execSQL("DROP TABLE IF EXISTS vividCheck_table");
		db.execSQL("DROP TABLE IF EXISTS vividSaveCheck_table");
		db.execSQL("DROP TABLE IF EXISTS complete_vivid");
		
		// The drops from here on cover the similar, product and dail tables in the order they are
		// created.
		db.execSQL("DROP TABLE IF EXISTS similar_item_table");
		db.execSQL("DROP TABLE IF EXISTS similar_item_save_table");
		db.execSQL("DROP TABLE IF EXISTS similar_table");
		db.execSQL("DROP TABLE IF EXISTS product_relevance_table");
		db.execSQL("DROP TABLE IF EXISTS similar_relevance_table");
		db.execSQL("DROP TABLE IF EXISTS productComplete_table");
		db.execSQL("DROP TABLE IF EXISTS condition_table");
		db.execSQL("DROP TABLE IF EXISTS single_product_table");
		db.execSQL("DROP TABLE IF EXISTS product_dist_table_name");
		db.execSQL("DROP TABLE IF EXISTS product_table");
		db.execSQL("DROP TABLE IF EXISTS product_save_table");
		db.execSQL("DROP TABLE IF EXISTS product_to_customer_table");
		db.execSQL("DROP TABLE IF EXISTS dail_table");
		db.execSQL("DROP TABLE IF EXISTS dail_save_table_name");
		db.execSQL("DROP TABLE IF EXISTS dail_item_table");
		db.execSQL("DROP TABLE IF EXISTS dail_item_save_table");
		db.execSQL("DROP TABLE IF EXISTS DailComplete_table");
		
		
		// The name is spelled dial_to_customer_table, exactly as in onCreate.
		db.execSQL("DROP TABLE IF EXISTS dial_to_customer_table");
		
		// Calling onCreate after the drops rebuilds the schema. SQLiteOpenHelper runs onUpgrade
		// inside one transaction, so if any statement throws, the drops roll back and the stored
		// version stays at the old value.
		onCreate(db);

	}

}
