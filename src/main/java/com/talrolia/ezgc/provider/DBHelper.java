/*
 * Owns the SQLite schema of the local store: the helper opens one database file at schema version
 * 10, builds seven tables the first time the file is created, and on a version rise drops those
 * tables and rebuilds them empty, so stored rows do not survive an upgrade.
 */
package com.talrolia.ezgc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "SilkTalk.db";
	private Context mContext;
	private final static String TAG = DBHelper.class.getSimpleName();

	public DBHelper(Context context) {
		// Passing 10 as the version makes SQLiteOpenHelper call onCreate for a new file and
		// onUpgrade whenever the file on disk records a lower version; the null factory gives
		// default cursors.
		super(context, DATABASE_NAME,  null, 10);
		mContext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 Log.i(TAG, "onCreate DB...");

		 // SQLite does not enforce VARCHAR lengths, so the sizes here only select text affinity;
		 // an INTEGER PRIMARY KEY column such as id aliases the rowid.
		 db.execSQL("CREATE TABLE Department (id INTEGER PRIMARY KEY, " +
		 		"name VARCHAR(30), spell VARCHAR(20), pinyin VARCHAR(50)," +
		 		" level INTEGER, dep_order INTEGER, vas_id VARCHAR(30)," +
		 		"super_id VARCHAR(30), company_Id VARCHAR(30))");
		 
		 db.execSQL("CREATE TABLE Employees (id INTEGER PRIMARY KEY, " +
		 		"name VARCHAR(50), vas_id VARCHAR(30), parent_id VARCHAR(30)," +
		 		" company_Id VARCHAR(30), companyNumber VARCHAR(20)," +
		 		"pinyin VARCHAR(50), spell VARCHAR(20), ext_num VARCHAR(20)," +
		 		" main_num VARCHAR(20), sex CHAR(1), email VARCHAR(30), photo_url VARCHAR(200)," +
		 		"photo_big_url VARCHAR(200),position VARCHAR(20),emp_order INTEGER,quanping VARCHAR(200))");
		 
		
		 db.execSQL("CREATE TABLE Client (id INTEGER PRIMARY KEY, " +
		 		"name VARCHAR(30), vas_id INTEGER, nickname VARCHAR(30)," +
		 		" station VARCHAR(20), sex CHAR(1)," +
		 		"main_num VARCHAR(20), second_num VARCHAR(20),third_num VARCHAR(20)," +
		 		"fax VARCHAR(20), email VARCHAR(30), special_date VARCHAR(30)," +
		 		" interest VARCHAR(50), pinyin VARCHAR(30), spell VARCHAR(20)," +
		 		" client_code VARCHAR(30), group_id VARRCHAR(20),group_name VARRCHAR(50)," +
		 		"check_state CHAR(1),company_num VARCHAR(20),user_no VARCHAR(20)," +
		 		"cus_id VARCHAR(20),company_name VARCHAR(50),city VARCHAR(60)," +
		 		"first_info VARCHAR(30),user_id VARCHAR(20),company_id VARCHAR(20)," +
		 		"quanping VARCHAR(200))");
		
		 // AUTOINCREMENT stops SQLite from reusing the id of a deleted largest row, which the
		 // plain INTEGER PRIMARY KEY tables above allow.
		 db.execSQL("CREATE TABLE photo (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		 		"name VARCHAR(400), byte_data BINARY, user_company_Id INTEGER, user_Id INTEGER)");
		
		 db.execSQL("CREATE TABLE Clientcompany (id INTEGER PRIMARY KEY AUTOINCREMENT, cur_id INTEGER, " +
		 		"name VARCHAR(400), vas_id VARCHAR(400), short_name VARCHAR(400)," +
		 		"phone VARCHAR(400),pinyin VARCHAR(400),spell VARCHAR(400),company_num VARCHAR(400),user_no VARCHAR(400),user_id VARCHAR(400),company_id VARCHAR(400),ownVas_id VARCHAR(400),own_name VARCHAR(400),quanping VARCHAR(400))");
		
		 db.execSQL("CREATE TABLE calloutlog (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		 		"time INTEGER, number VARCHAR(15), type_Id INTEGER, user_company_Id INTEGER, user_Id INTEGER)");
		 db.execSQL("CREATE TABLE group_table (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			 		"groupId VARCHAR(200), type VARCHAR(200), creatorUserId VARCHAR(200), ownerUserId VARCHAR(200), displayName VARCHAR(200), notice VARCHAR(200), descri VARCHAR(200),owener VARCHAR(200),markId VARCHAR(200))");
			
		 Log.e("tag",  "创建表成功");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		Log.e("tag",  "onUpgrade.......");
		// Every table built in onCreate is dropped here first, because onCreate uses plain CREATE
		// TABLE, which fails on a table that still exists; a table added to onCreate needs a
		// matching drop here.
		db.execSQL("DROP TABLE IF EXISTS Department");
		db.execSQL("DROP TABLE IF EXISTS Employees");
		db.execSQL("DROP TABLE IF EXISTS Client");
		db.execSQL("DROP TABLE IF EXISTS photo");
		db.execSQL("DROP TABLE IF EXISTS Clientcompany");
		db.execSQL("DROP TABLE IF EXISTS calloutlog");
		db.execSQL("DROP TABLE IF EXISTS group_table");

		// Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
		onCreate(db);
		
	}


}
