/*
 * Exposes the Employees, Department, Client, photo, Clientcompany, calloutlog and group_table
 * tables of a SQLite database through the Android content provider API. A static UriMatcher turns
 * each incoming URI into an integer code, and query, getType, insert, update and delete each
 * switch on that code to pick a table, a projection map or a row filter. All database access goes
 * through the DBHelper built in onCreate, which Android runs before the other callbacks.
 * Successful writes notify the content resolver, and the single-table query cursors register for
 * those notifications so observers of a URI can refresh.
 */
package com.talrolia.ezgc.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class SilkTalkProvider extends ContentProvider {
	/**
	 * Built once in the static block below and shared by every call; any URI it cannot match
	 * yields UriMatcher.NO_MATCH, which reaches the default branch of each switch and throws
	 * IllegalArgumentException.
	 */
	private static final UriMatcher sUriMatcher;
	/**
	 * Created in onCreate; every CRUD method asks it for a readable or writable database on each
	 * call rather than caching one.
	 */
	private DBHelper mDBHelper;
	
	
	/**
	 * Odd codes address a whole table and even codes a single row, except EMPLOYEES_DEPART, which
	 * is the Employees-Department join. The values only need to be distinct, since they are used
	 * solely as switch labels.
	 */
	private static final int EMPLOYEES = 1;
	private static final int EMPLOYEES_ID = 2;
	private static final int DEPART = 3;
	private static final int EMPLOYEES_DEPART = 4;
	private static final int CLIENT = 5;
	private static final int CLIENT_ID = 6;
	private static final int PHOTO = 7;
	private static final int PHOTO_ID = 8;
	private static final int CLIENTCPMPANY = 9;
	private static final int CLIENTCOMPANY_ID = 10;
	private static final int CALL_OUT_LOG = 11;
	private static final int CALL_OUT_LOG_ID = 12;
	private static final int GROUP = 13;
	private static final int GROUP_ID = 14;
	
	
	static{
		// The root node uses NO_MATCH, so a URI with no registered path returns that code instead
		// of any table code.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "Employees",EMPLOYEES);
		// The "#" wildcard matches one all-digit segment, so Employees/15 maps to EMPLOYEES_ID
		// while Employees/abc matches nothing.
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "Employees/#",EMPLOYEES_ID);
		
		// Department has no "#" form, so a single-row department URI does not match and is
		// rejected by every method.
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "Department",DEPART);
		// Does not collide with Employees/# because "Department" is not numeric, so the matcher
		// picks this code for that exact path.
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "Employees/Department",EMPLOYEES_DEPART);
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "Client",CLIENT);
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "Client/#",CLIENT_ID);
		
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "photo",PHOTO);
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "photo/#",PHOTO_ID);
		
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "Clientcompany",CLIENTCPMPANY);
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "Clientcompany/#",CLIENTCOMPANY_ID);
		
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "calloutlog",CALL_OUT_LOG);
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "calloutlog/#",CALL_OUT_LOG_ID);
		
		// The number after group_table/ is later compared with the groupId column, not with id as
		// for the other tables.
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "group_table",GROUP);
		sUriMatcher.addURI("com.talrolia.ezgc.provider.SilkTalk", "group_table/#",GROUP_ID);
		
	}

	/**
	 * Each map sends a requested column name to itself. SQLiteQueryBuilder uses it to check the
	 * projection a caller asks for: a name that is not a key is rejected, and a null projection
	 * selects every value in the map. A new column only becomes queryable through query after it
	 * is added here.
	 */
	private static HashMap<String, String> sDepartProjectionMap;
	private static HashMap<String,String> sEmployeesProjectionMap;
	private static HashMap<String, String> sClientProjectionMap;
	private static HashMap<String, String> sPhotoProjectionMap;
	private static HashMap<String, String> sClientCompanyProjectinMap;
	private static HashMap<String, String> sCallOutLogProjectionMap;
	private static HashMap<String, String> sGroupProjectionMap;
	static {
		sDepartProjectionMap = new HashMap<String,String>();
		sDepartProjectionMap.put("id",  "id");
		sDepartProjectionMap.put("name",  "name");
		sDepartProjectionMap.put("spell",  "spell");
		sDepartProjectionMap.put("pinyin",  "pinyin");
		sDepartProjectionMap.put("level",  "level");
		sDepartProjectionMap.put("dep_order",  "dep_order");
		sDepartProjectionMap.put("vas_id",  "vas_id");
		sDepartProjectionMap.put("super_id",  "super_id");
		sDepartProjectionMap.put("company_Id",  "company_Id");
		
		// Insert also writes a "position" column for employees, but it is not a key here, so it
		// cannot be named in a projection for the Employees URIs.
		sEmployeesProjectionMap = new HashMap<String,String>();
		sEmployeesProjectionMap.put("id",  "id");
		sEmployeesProjectionMap.put("name",  "name");
		sEmployeesProjectionMap.put("vas_id",  "vas_id");
		sEmployeesProjectionMap.put("parent_id",  "parent_id");
		sEmployeesProjectionMap.put("company_Id",  "company_Id");
		sEmployeesProjectionMap.put("companyNumber",  "companyNumber");
		sEmployeesProjectionMap.put("spell",  "spell");
		sEmployeesProjectionMap.put("ext_num",  "ext_num");
		sEmployeesProjectionMap.put("main_num",  "main_num");
		sEmployeesProjectionMap.put("sex",  "sex");
		sEmployeesProjectionMap.put("email",  "email");
		sEmployeesProjectionMap.put("photo_url",  "photo_url");
		sEmployeesProjectionMap.put("photo_big_url",  "photo_big_url");
		sEmployeesProjectionMap.put("emp_order",  "emp_order");
		sEmployeesProjectionMap.put("quanping",  "quanping");
		
		
		sClientProjectionMap = new HashMap<String,String>();
		sClientProjectionMap.put("id",  "id");
		sClientProjectionMap.put("name",  "name");
		sClientProjectionMap.put("vas_id",  "vas_id");
		sClientProjectionMap.put("nickname",  "nickname");
		sClientProjectionMap.put("station",  "station");
		sClientProjectionMap.put("sex",  "sex");
		sClientProjectionMap.put("main_num",  "main_num");
		sClientProjectionMap.put("second_num",  "second_num");
		sClientProjectionMap.put("third_num",  "third_num");
		
		sClientProjectionMap.put("fax",  "fax");
		sClientProjectionMap.put("email",  "email");
		sClientProjectionMap.put("special_date",  "special_date");
		sClientProjectionMap.put("interest",  "interest");
		sClientProjectionMap.put("pinyin",  "pinyin");
		sClientProjectionMap.put("spell",  "spell");
		sClientProjectionMap.put("client_code",  "client_code");
		sClientProjectionMap.put("group_id",  "group_id");
		sClientProjectionMap.put("group_name",  "group_name");
		sClientProjectionMap.put("check_state",  "check_state");
		
		sClientProjectionMap.put("company_num",  "company_num");
		sClientProjectionMap.put("user_no",  "user_no");
		sClientProjectionMap.put("cus_id",  "cus_id");
		sClientProjectionMap.put("company_name",  "company_name");
		sClientProjectionMap.put("city",  "city");
		sClientProjectionMap.put("first_info",  "first_info");
		sClientProjectionMap.put("user_id",  "user_id");
		sClientProjectionMap.put("company_id", "company_id");
		sClientProjectionMap.put("quanping", "quanping");
		
		sPhotoProjectionMap = new HashMap<String,String>();
		sPhotoProjectionMap.put("id",  "id");
		sPhotoProjectionMap.put("name",  "name");
		sPhotoProjectionMap.put("byte_data",  "byte_data");
		sPhotoProjectionMap.put("user_company_Id",  "user_company_Id");
		sPhotoProjectionMap.put("user_Id",  "user_Id");
		
		sClientCompanyProjectinMap = new HashMap<String,String>();
		sClientCompanyProjectinMap.put("id",  "id");
		sClientCompanyProjectinMap.put("cur_id",  "cur_id");
		sClientCompanyProjectinMap.put("name",  "name");
		sClientCompanyProjectinMap.put("vas_id",  "vas_id");
		sClientCompanyProjectinMap.put("short_name",  "short_name");
		sClientCompanyProjectinMap.put("phone",  "phone");
		sClientCompanyProjectinMap.put("pinyin",  "pinyin");
		sClientCompanyProjectinMap.put("spell",  "spell");
		sClientCompanyProjectinMap.put("company_num",  "company_num");
		sClientCompanyProjectinMap.put("user_no",  "user_no");
		sClientCompanyProjectinMap.put("user_id",  "user_id");
		sClientCompanyProjectinMap.put("company_id",  "company_id");
		sClientCompanyProjectinMap.put("ownVas_id",  "ownVas_id");
		sClientCompanyProjectinMap.put("own_name",  "own_name");
		sClientCompanyProjectinMap.put("quanping",  "quanping");
		
		sCallOutLogProjectionMap = new HashMap<String,String>();
		sCallOutLogProjectionMap.put("id", "id");
		sCallOutLogProjectionMap.put("time", "time");
		sCallOutLogProjectionMap.put("number", "number");
		sCallOutLogProjectionMap.put("type_Id", "type_Id");
		
		sCallOutLogProjectionMap.put("user_company_Id", "user_company_Id");
		sCallOutLogProjectionMap.put("user_Id", "user_Id");
		
		sGroupProjectionMap = new HashMap<String,String>();
		sGroupProjectionMap.put("id", "id");
		sGroupProjectionMap.put("groupId", "groupId");
		sGroupProjectionMap.put("type", "type");
		sGroupProjectionMap.put("creatorUserId", "creatorUserId");
		sGroupProjectionMap.put("ownerUserId", "ownerUserId");
		sGroupProjectionMap.put("displayName", "displayName");
		sGroupProjectionMap.put("notice", "notice");
		sGroupProjectionMap.put("descri", "descri");
		sGroupProjectionMap.put("owener", "owener");
		sGroupProjectionMap.put("markId", "markId");
		
		
		
	}
	@Override
	public boolean onCreate() {
		// Only constructs the helper; returning true tells the framework the provider started.
		mDBHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// A fresh builder per call. Each single-table case sets the table and projection map, and
		// the ID cases also add a fixed WHERE fragment. The shared code after the switch runs the
		// query. The join case returns early without using the builder.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c;
		
		switch (sUriMatcher.match(uri)) {
		case EMPLOYEES:
			qb.setTables("Employees");
			qb.setProjectionMap(sEmployeesProjectionMap);
			break;
		case EMPLOYEES_ID:
			qb.setTables("Employees");
			qb.setProjectionMap(sEmployeesProjectionMap);
			// The builder ANDs this fragment with the caller's selection. For example,
			// Employees/15 with selection "sex=?" ends up as WHERE (id=15) AND (sex=?).
			qb.appendWhere("id=" + uri.getPathSegments().get(1));
			break;
		case DEPART:
			qb.setTables("Department");
			qb.setProjectionMap(sDepartProjectionMap);
			break;
		case EMPLOYEES_DEPART:
			// For the join URI, segment 0 is "Employees" and segment 1 is "Department", and these
			// strings double as the table names in the FROM clause.
			String table1=uri.getPathSegments().get(0);
			String table2=uri.getPathSegments().get(1);
			if(!table1.equalsIgnoreCase("Employees")||!table2.equals("Department")){
				break;
			}
			// joins employees with their departments
			SQLiteDatabase readableDatabase = mDBHelper.getReadableDatabase();
			// Appends the join condition to the caller's filter. For example, "name=?" becomes
			// "name=? AND Employees.parent_id = Department.id". A null or empty selection becomes
			// just the join condition.
			if (selection != null) {
				if (selection.length() > 0) {
					selection += " AND ";
				}
			}
			else {
				selection = "";
			}
			selection += "Employees.parent_id = Department.id";
			// Runs directly on the database, so no projection map checks the columns. Any column
			// that both tables hold, such as id, name, spell, vas_id or company_Id, must be
			// table-qualified by the caller. The sort order is prefixed with "Employees.", so
			// "emp_order ASC" becomes "Employees.emp_order ASC". Unlike the other cases, this
			// cursor gets no notification URI.
			return readableDatabase.query(table1+" cross join "+table2, projection, selection, selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? null : "Employees." + sortOrder);
		case CLIENT:
			qb.setTables("Client");
			qb.setProjectionMap(sClientProjectionMap);
			break;
		case CLIENT_ID:
			qb.setTables("Client");
			qb.setProjectionMap(sClientProjectionMap);
			qb.appendWhere("id=" + uri.getPathSegments().get(1));
			break;
		case PHOTO:
			qb.setTables("photo");
			qb.setProjectionMap(sPhotoProjectionMap);
			break;
		case PHOTO_ID:
			qb.setTables("photo");
			qb.setProjectionMap(sPhotoProjectionMap);
			qb.appendWhere("id=" + uri.getPathSegments().get(1));
			break;
		case CLIENTCPMPANY:
			qb.setTables("Clientcompany");
			qb.setProjectionMap(sClientCompanyProjectinMap);
			break;
		case CLIENTCOMPANY_ID:
			qb.setTables("Clientcompany");
			qb.setProjectionMap(sClientCompanyProjectinMap);
			qb.appendWhere("id=" + uri.getPathSegments().get(1));
			break;
		case CALL_OUT_LOG:
			qb.setTables("calloutlog");
			qb.setProjectionMap(sCallOutLogProjectionMap);
			break;
		case CALL_OUT_LOG_ID:
			qb.setTables("calloutlog");
			qb.setProjectionMap(sCallOutLogProjectionMap);
			qb.appendWhere("id=" + uri.getPathSegments().get(1));
			break;
		case GROUP:
			qb.setTables("group_table");
			qb.setProjectionMap(sGroupProjectionMap);
			break;
		case GROUP_ID:
			qb.setTables("group_table");
			qb.setProjectionMap(sGroupProjectionMap);
			Log.e("tag","小标"+uri.getPathSegments().indexOf("groupId"));
			// Filters on the groupId column. For example, group_table/9 selects rows whose groupId
			// is 9, whatever their id.
			qb.appendWhere("groupId" +"="+ uri.getPathSegments().get(1));
			break;
		default:
			// Thrown before any database is opened, so an unknown URI never touches storage.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		String orderBy;
		// With no sort order, rows come back by ascending id. A caller's sortOrder is passed
		// through verbatim and must name columns of the chosen table.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "id ASC";
		}
		else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// No GROUP BY or HAVING is used. The builder merges the appended ID filter with the
		// caller's selection and checks the projection against the map.
		c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Registers the cursor for change notifications on this URI. An insert notifies the new
		// row's URI, which reaches this cursor only when that URI falls under the one passed here.
		// Update and delete notify the URI they were given.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case EMPLOYEES:
			return "vnd.android.cursor.dir/vnd.srt.employees";
			
		case EMPLOYEES_ID:
			return "vnd.android.cursor.item/vnd.srt.employees";
			
		case DEPART:
			return "vnd.android.cursor.dir/vnd.srt.department";
		case CLIENT:
			return "vnd.android.cursor.dir/vnd.srt.client";
		case CLIENT_ID:
			return "vnd.android.cursor.item/vnd.srt.client";
		case PHOTO:
			return "vnd.android.cursor.dir/vnd.srt.photo";
		case PHOTO_ID:
			return "vnd.android.cursor.item/vnd.srt.photo";
		case CLIENTCPMPANY:
			return "vnd.android.cursor.dir/vnd.srt.clientCompany";
		case CLIENTCOMPANY_ID:
			return "vnd.android.cursor.item/vnd.srt.clientCompany";
		case CALL_OUT_LOG:
			return "vnd.android.cursor.dir/vnd.srt.calloutlog";
		case CALL_OUT_LOG_ID:
			return "vnd.android.cursor.item/vnd.srt.calloutlog";
		case GROUP:
			return "vnd.android.cursor.dir/vnd.srt.group_table";
		case GROUP_ID:
			return "vnd.android.cursor.item/vnd.srt.group_table";
		default:
			throw new IllegalArgumentException("Unknown URI "+uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		// Works on a copy so that the defaults filled in below do not change the caller's
		// ContentValues. A null argument is treated as empty, which inserts a row made entirely of
		// defaults.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		}
		else {
			values = new ContentValues();
		}
		// Opened before the URI is checked. An unmatched URI still throws from the default branch
		// without writing anything.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		long rowId;
		Uri noteUri;
		switch (sUriMatcher.match(uri)) {
		case EMPLOYEES:
			// Each missing column gets a default so the inserted row has no absent values. A key
			// the caller set explicitly, even to null, counts as present and is kept.
			if (!values.containsKey("name")) {
				values.put("name", "");
				
			}
			if (!values.containsKey("vas_id")) {
				values.put("vas_id", "0");
			}
			if (!values.containsKey("company_Id")) {
				values.put("company_Id", "-1");
			}
			if (!values.containsKey("companyNumber")) {
				values.put("companyNumber", "0");
			}
			if (!values.containsKey("parent_id")) {
				values.put("parent_id", "-1");
			}
			if (!values.containsKey("spell")) {
				values.put("spell", "");
			}
			if (!values.containsKey("ext_num")) {
				values.put("ext_num", "");
			}
			if (!values.containsKey("main_num")) {
				values.put("main_num", "");
			}
			if (!values.containsKey("sex")) {
				values.put("sex", "-1");
			}
			if (!values.containsKey("email")) {
				values.put("email", "");
			}
			if (!values.containsKey("photo_url")) {
				values.put("photo_url", "");
			}
			
			if (!values.containsKey("photo_big_url")) {
				values.put("photo_big_url", "");
			}
			
			if (!values.containsKey("emp_order")) {
				// When no order is given, the largest int is used, so in an ascending sort on
				// emp_order the employee comes after every employee with an explicit order.
				values.put("emp_order", Integer.MAX_VALUE);
			}
			// Written on insert even though query cannot project it.
			if (!values.containsKey("position")) {
				values.put("position", "");
			}
			if (!values.containsKey("quanping")) {
				values.put("quanping", "");
			}
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
			// success. The "name" null-column hack only matters for an empty value set, which the
			// defaults above rule out.
			rowId = db.insert("Employees", "name", values);
			if (rowId > 0) {
				// The returned and notified URI is built from the contract's content URI plus the
				// new row id, not from the URI passed in.
				noteUri = ContentUris.withAppendedId(SilkTalk.Employees.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(noteUri,null);
				return noteUri;
			}
			// Falling out of the switch leads to the SQLException at the end of the method.
			break;
		case DEPART:
			if(!values.containsKey("name")){
				values.put("name", "");
			}
			if (!values.containsKey("level")) {
				// Stored as an int, while most defaults in this method are strings.
				values.put("level", -1);
			}
			if (!values.containsKey("dep_order")) {
				values.put("dep_order", Integer.MAX_VALUE);
			}
			if (!values.containsKey("vas_id")) {
				values.put("vas_id", "-1");
			}
			if (!values.containsKey("super_id")) {
				values.put("super_id", "-1");
			}
			if (!values.containsKey("company_Id")) {
				values.put("company_Id", "-1");
			}
			rowId = db.insert("Department", "name", values);
			if (rowId > 0) {
				noteUri = ContentUris.withAppendedId(SilkTalk.Department.CONTENT_URI,rowId);
				getContext().getContentResolver().notifyChange(noteUri,null);
				return noteUri;
			}
			break;
		case CLIENT:
			if(!values.containsKey("name")){
				values.put("name", "");
			}
			if(!values.containsKey("vas_id")){
				values.put("vas_id", "-1");
			}
			
			if(!values.containsKey("nickname")){
				values.put("nickname", "");
			}
			
			if(!values.containsKey("station")){
				values.put("station", "");
			}
			
			if(!values.containsKey("sex")){
				// Clients default sex to "1", whereas employees default it to "-1".
				values.put("sex",String.valueOf(1));
			}
			if(!values.containsKey("main_num")){
				values.put("main_num","");
			}
			if(!values.containsKey("second_num")){
				values.put("second_num","");
			}
			if(!values.containsKey("third_num")){
				values.put("third_num","");
			}
			if(!values.containsKey("fax")){
				values.put("fax","");
			}
			if(!values.containsKey("email")){
				values.put("email","");
			}
			if(!values.containsKey("special_date")){
				values.put("special_date","");
			}
			if(!values.containsKey("interest")){
				values.put("interest","");
			}
			if(!values.containsKey("pinyin")){
				values.put("pinyin","");
			}
			if(!values.containsKey("spell")){
				values.put("spell","");
			}
			if (!values.containsKey("client_code")) {
				values.put("client_code","");
			}
			if (!values.containsKey("group_id")) {
				values.put("group_id", "-1");
			}
			if (!values.containsKey("group_name")) {
				values.put("group_name", "");
			}
			if (!values.containsKey("check_state")) {
				// A new client starts with check_state "0" unless the caller sets it.
				values.put("check_state", String.valueOf(0));
			}
			if (!values.containsKey("company_num")) {
				values.put("company_num", "-1");
			}
			if (!values.containsKey("user_no")) {
				values.put("user_no", "-1");
			}
			if (!values.containsKey("cus_id")) {
				values.put("cus_id", "-1");
			}
			if (!values.containsKey("company_name")) {
				values.put("company_name", "");
			}
			if (!values.containsKey("city")) {
				values.put("city", "");
			}
			if (!values.containsKey("first_info")) {
				values.put("first_info", "");
			}
			if (!values.containsKey("user_id")) {
				values.put("user_id", "-1");
			}
			if (!values.containsKey("company_id")) {
				values.put("company_id", "-1");
			}
			if (!values.containsKey("quanping")) {
				values.put("quanping", "");
			}
			
			
			rowId = db.insert("Client", "name", values);
			if (rowId > 0) {
				noteUri = ContentUris.withAppendedId(SilkTalk.Client.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(noteUri,null);
				return noteUri;
			}
			break;
		case PHOTO:
			if(!values.containsKey("name")){
				values.put("name","");
			}
			if(!values.containsKey("byte_data")){
				// The default for byte_data is an empty string, not a byte array.
				values.put("byte_data","");
			}
			if (!values.containsKey("user_Id")) {
				values.put("user_Id", "-1");
			}
			if (!values.containsKey("user_company_Id")) {
				values.put("user_company_Id", "-1");
			}
			rowId = db.insert("photo", "name", values); 
			if (rowId > 0) {
				noteUri = ContentUris.withAppendedId(SilkTalk.Photo.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(noteUri,null);
				return noteUri;
			}
			break;
		case CLIENTCPMPANY:
			// Apart from cur_id ("-1"), every Clientcompany default is an empty string, including
			// the id-like columns vas_id, user_id and company_id, which default to "-1" for
			// clients.
			if (!values.containsKey("cur_id")) {
				values.put("cur_id", "-1");
				
			}
			if (!values.containsKey("name")) {
				values.put("name", "");
				
			}
			if (!values.containsKey("vas_id")) {
				values.put("vas_id", "");
				
			}
			if (!values.containsKey("short_name")) {
				values.put("short_name", "");
				
			}
			if (!values.containsKey("phone")) {
				values.put("phone", "");
				
			}
			
			if (!values.containsKey("pinyin")) {
				values.put("pinyin", "");
				
			}
			
			if (!values.containsKey("spell")) {
				values.put("spell", "");
				
			}
			if (!values.containsKey("company_num")) {
				values.put("company_num", "");
				
			}
			if (!values.containsKey("user_no")) {
				values.put("user_no", "");
				
			}
			if (!values.containsKey("user_id")) {
				values.put("user_id", "");
				
			}
			if (!values.containsKey("company_id")) {
				values.put("company_id", "");
				
			}
			if (!values.containsKey("ownVas_id")) {
				values.put("ownVas_id", "");
				
			}
			if (!values.containsKey("own_name")) {
				values.put("own_name", "");
				
			}
			if (!values.containsKey("quanping")) {
				values.put("quanping", "");
				
			}
			rowId = db.insert("Clientcompany", "name", values);
			if (rowId > 0) {
				noteUri = ContentUris.withAppendedId(SilkTalk.ClientCompanyData.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(noteUri,null);
				return noteUri;
			}
			break;
		case CALL_OUT_LOG:
			if (!values.containsKey("time")) {
				values.put("time", "");
				
			}
			if (!values.containsKey("number")) {
				values.put("number", "");
				
			}
			if (!values.containsKey("type_Id")) {
				values.put("type_Id", "-1");
				
			}
			if (!values.containsKey("user_Id")) {
				values.put("user_Id", "-1");
				
			}
			if (!values.containsKey("user_company_Id")) {
				values.put("user_company_Id", "-1");
				
			}
			// A null column hack is used here; the value set is never empty because of the
			// defaults.
			rowId = db.insert("calloutlog",null,values);
			if (rowId > 0) {
				noteUri = ContentUris.withAppendedId(SilkTalk.CallOutLog.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(noteUri,null);
				return noteUri;
			}
			break;
			
			case GROUP:
				// groupId and type default to empty strings, while the user ids and the text
				// columns from displayName onward default to "-1".
				if (!values.containsKey("groupId")) {
					values.put("groupId", "");
					
				}
				if (!values.containsKey("type")) {
					values.put("type", "");
					
				}
				if (!values.containsKey("creatorUserId")) {
					values.put("creatorUserId", "-1");
					
				}
				if (!values.containsKey("ownerUserId")) {
					values.put("ownerUserId", "-1");
					
				}
				if (!values.containsKey("displayName")) {
					values.put("displayName", "-1");
					
				}
				if (!values.containsKey("notice")) {
					values.put("notice", "-1");
					
				}
				if (!values.containsKey("descri")) {
					values.put("descri", "-1");
					
				}
				if (!values.containsKey("owener")) {
					values.put("owener", "-1");
					
				}
				if (!values.containsKey("markId")) {
					values.put("markId", "-1");
					
				}
				// The new row's URI uses the row id returned here, not groupId. Single-group URIs,
				// however, filter on groupId in query, update and delete.
				rowId = db.insert("group_table", null, values);
				if (rowId > 0) {
					noteUri=ContentUris.withAppendedId(SilkTalk.GroupTable.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(noteUri, null);
					return noteUri;
				}
				break;
		default:
			// Single-row URIs and the join URI are not accepted for insert.
			throw new IllegalArgumentException("Unknown URI "+uri);
		}
		// Reached only when the insert returned a row id of 0 or less.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// For whole-table codes, the selection goes straight to SQLiteDatabase.update, where a
		// null selection updates every row of the table.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case EMPLOYEES:
			count = db.update("Employees", values, selection, selectionArgs);
			break;
		case EMPLOYEES_ID:
			// The numeric path segment placed after "id=", e.g. "15" for Employees/15.
			String staffid=uri.getPathSegments().get(1);
			// The caller's filter is wrapped in parentheses so that an OR inside it cannot widen
			// the match. Employees/15 with "sex=? OR sex=?" becomes "id=15 AND (sex=? OR sex=?)".
			// The selectionArgs bind only to the caller's placeholders, since the id part has
			// none.
			count = db.update("Employees", values, "id" + "=" + staffid+(!TextUtils.isEmpty(selection)? " AND (" + selection + ')' :""), selectionArgs);
			break;
		case DEPART:
			count = db.update("Department", values, selection, selectionArgs);
			break;
		case CLIENT:
			count = db.update("Client", values, selection, selectionArgs);
			break;
		case CLIENT_ID:
			String clientId=uri.getPathSegments().get(1);
			count = db.update("Client", values, "id" + "=" + clientId+(!TextUtils.isEmpty(selection)? " AND (" + selection + ')' :""), selectionArgs);
			break;
		case PHOTO:
			count = db.update("photo", values, selection, selectionArgs);
			break;
		case PHOTO_ID:
			String photoId=uri.getPathSegments().get(1);
			count = db.update("photo", values, "id" + "=" + photoId+(!TextUtils.isEmpty(selection)? " AND (" + selection + ')' :""), selectionArgs);
			break;
		case CLIENTCPMPANY:
			count = db.update("Clientcompany", values, selection, selectionArgs);
			break;
		case CLIENTCOMPANY_ID:
			String clientCompanyId=uri.getPathSegments().get(1);
			count = db.update("Clientcompany", values, "id" + "=" + clientCompanyId+(!TextUtils.isEmpty(selection)?" AND (" + selection + ')' :""), selectionArgs);
			break;
		case CALL_OUT_LOG:
			count = db.update("calloutlog", values, selection, selectionArgs);
			break;
		case CALL_OUT_LOG_ID:
			String callOutLogId=uri.getPathSegments().get(1);
			count = db.update("calloutlog", values, "id"+"="+callOutLogId+(!TextUtils.isEmpty(selection)?" AND ("+selection +')':""), selectionArgs);
			break;
			
		case GROUP:
			count = db.update("group_table", values, selection, selectionArgs);
			break;
		case GROUP_ID:
			String group_id=uri.getPathSegments().get(1);
			// Matches on groupId rather than id, in line with the single-group query.
			count = db.update("group_table", values, "groupId"+"="+group_id+(!TextUtils.isEmpty(selection)?" AND ("+selection +')':""), selectionArgs);
			break;
		// Department/#, the join URI and unmatched URIs are rejected here.
		default:
			throw new IllegalArgumentException("Unknown URI "+uri);
		}
		// Notifies the URI exactly as passed, even when no row changed, so cursors registered on
		// that URI or on a parent URI that also watches descendants are told to refresh.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case EMPLOYEES:
			// SQLiteDatabase.delete removes every row when where is null, so a bare Employees URI
			// with no filter empties the table.
			count = db.delete("Employees", where, whereArgs);
			break;
		case EMPLOYEES_ID:
			String staffid=uri.getPathSegments().get(1);
			// Same composition as in update: Employees/15 with where "sex=?" deletes with "id=15
			// AND (sex=?)".
			count = db.delete("Employees", "id" + "=" + staffid+(!TextUtils.isEmpty(where)? " AND (" + where +')':""), whereArgs);
			break;
		case DEPART:
			count = db.delete("Department", where, whereArgs);
			break;
		case CLIENT:
			count = db.delete("Client", where, whereArgs);
			break;
		case CLIENT_ID:
			String clientId=uri.getPathSegments().get(1);
			count = db.delete("Client", "id"+"="+clientId+(!TextUtils.isEmpty(where)?" AND ("+where +')':""), whereArgs);
			break;
		case PHOTO:
			count = db.delete("photo", where, whereArgs);
			break;
		case PHOTO_ID:
			String photoid=uri.getPathSegments().get(1);
			count = db.delete("photo", "id"+"="+photoid+(!TextUtils.isEmpty(where)?" AND ("+where +')':""), whereArgs);
			break;
		case CLIENTCPMPANY:
			count = db.delete("Clientcompany", where, whereArgs);
			break;
		case CLIENTCOMPANY_ID:
			String ClientCompanyId=uri.getPathSegments().get(1);
			count = db.delete("Clientcompany", "id"+"="+ClientCompanyId+(!TextUtils.isEmpty(where)?" AND ("+where +')':""), whereArgs);
			break;
		case CALL_OUT_LOG:
			count = db.delete("calloutlog", where, whereArgs);
			break;
		case CALL_OUT_LOG_ID:
			String callOutLogId = uri.getPathSegments().get(1);
			count = db.delete("calloutlog", "id"+"="+callOutLogId+(!TextUtils.isEmpty(where)?" AND ("+where+')':""), whereArgs);
			break;
			
		case GROUP:
			count = db.delete("group_table", where, whereArgs);
			break;
		case GROUP_ID:
			String group_id = uri.getPathSegments().get(1);
			// Deletes by groupId; group_table/9 removes every row whose groupId is 9.
			count =db.delete("group_table", "groupId"+"="+group_id+(!TextUtils.isEmpty(where)?" AND ("+where+')':""),whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI "+uri);
		}
		// Sent after any matched delete, including one that removed nothing. The returned count is
		// the number of rows SQLite deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
