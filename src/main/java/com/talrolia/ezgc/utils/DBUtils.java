/*
 * Stores and reads the app's data in two places. Chat messages live in per-user SQLite files on
 * external storage: openOrCreateSDDatabase opens a handle, and the message methods take that
 * caller-owned handle as an argument. Everything else goes to the app's content-provider tables
 * (employees, departments, clients, client companies, photos, outgoing calls, groups) or to the
 * helper database (conversations), plus reads of the system call log and contacts. The static
 * fields mContext, sdCardExist and sdDir are shared by every instance and every static method, so
 * a DBUtils must be built before the static helpers can find a card or build paths. Most write
 * methods follow one pattern: an existence query decides between an update and an insert.
 */
package com.talrolia.ezgc.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.CallLogInfo;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.FileInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.provider.DBHelper;
import com.talrolia.ezgc.provider.SilkTalk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DBUtils {
    /**
     * Static so the static helpers, such as the toast in openOrCreateSDDatabase, can reach a
     * context. Each new DBUtils overwrites it with its own context.
     */
    private static Context mContext;
    /**
     * Owns the helper database. It is opened in the constructor and released by closeDataBase.
     */
    private DBHelper helper;
    /**
     * Writable handle from the helper. The conversation methods query and insert through it
     * directly instead of going through the content resolver.
     */
    private SQLiteDatabase database;
    /**
     * Shared gate for all message and file methods. Until isSDCardExist or setSDCardExist sets it,
     * it stays false, so those methods return empty, false or null.
     */
    private static boolean sdCardExist = false;//SD卡是否存在
    /**
     * Base of every external path built below. getSDPath fills it from the external storage
     * directory when a card is mounted and clears it otherwise.
     */
    private static String sdDir;//SD卡路径
    
    /**
     * Schema of each per-user message file. IF NOT EXISTS lets the table step run on every open of
     * an existing file without error. millisecond is the sort and range key for the queries below.
     * type is stored as TEXT but is parsed back with Byte.parseByte on every read.
     */
    private static final String MESSAGE_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY, sender TEXT, recipient TEXT, chatday TEXT, senttime TEXT, millisecond INTEGER, type TEXT, content TEXT, picture_url TEXT, sound_url TEXT, sound_length INTEGER)";

    /**
     * Order matters here. isSDCardExist must set the shared flag before getSDPath reads it, and
     * handleSDVersion needs both the flag and sdDir to locate the config file.
     */
    public DBUtils(Context context) {
        mContext = context;
        helper = new DBHelper(mContext);
        // Opens or creates the helper's database immediately, so a DBUtils is usable for
        // conversation methods as soon as it is built.
        database = helper.getWritableDatabase();
        isSDCardExist();
        getSDPath();
        handleSDVersion();
    }

    /**
     * Closes the raw handle before the helper. After this call the conversation methods, which use
     * the database field, can no longer query or insert.
     */
    public void closeDataBase() {
        database.close();
        helper.close();
    }
    
    /**
     * Returns true only when the provider has a row whose id column equals id. Only the first
     * returned row is compared. addEmployess, updateEmployees, addDept, updateDept and
     * updateCallOutLog use it to choose between insert and update.
     */
    private boolean isExists(Uri uri, long id) {
        boolean flag = false;
        Cursor cur = mContext.getContentResolver().query(uri, new String[]{"id"}, "id = ?", new String[]{Long.toString(id)}, null);
        if (cur != null && cur.moveToFirst()) {
            long curId = cur.getLong(0);
            if (id == curId) {
                flag = true;
            }
        }
        cur.close();
        return flag;
    }
    
    /**
     * Variant that matches on any column. It returns true as soon as at least one row has
     * columnName equal to id; the row values themselves are not compared.
     */
    private boolean isExists(Uri uri, long id, String columnName) {
        boolean flag = false;
        Cursor cur = mContext.getContentResolver().query(uri, new String[]{"id"}, columnName+" = ?", new String[]{Long.toString(id)}, null);
        if (cur != null && cur.moveToFirst()) {
        	int count = cur.getCount();
            if (count > 0) {
                flag = true;
            }
        }
        cur.close();
        return flag;
    }
    
  /**
   * Returns true when any row with columnName equal to vasid also has user_id equal to userid.
   * This scopes client rows per user. Example: two rows share vas_id 9 with user_id 3 and 7; for
   * userid 7 the first row fails and the loop finds the second, giving true.
   */
  private boolean isExists_Level(Uri uri, long vasid, String columnName,long userid) {
        boolean flag = false;
        Cursor cur = mContext.getContentResolver().query(uri, new String[]{"id","user_id"}, columnName+" = ?", new String[]{Long.toString(vasid)}, null);
        if (cur != null && cur.moveToFirst()) {
        	int count = cur.getCount();
            if (count > 0) {
            	Log.v("client", "count: "+count);
            	Log.v("client", "db userID: "+cur.getLong(1));
            	// The first row is checked before the loop because moveToFirst has already placed
            	// the cursor on it, and the loop's moveToNext would skip it.
            	long db_useridid = cur.getLong(1);
					if(db_useridid == userid){
						flag = true;
					}
            	// Starting from the first row, moveToNext visits rows two through n and sets the
            	// flag on any user_id match. Later rows never reset it.
            	while(cur.moveToNext()){
            		db_useridid = cur.getLong(1);
					if(db_useridid == userid){
						flag = true;
					}
            		// The column name is read only for the log line and does not affect the
            		// result.
            		String userIdColumn = cur.getColumnName(1).toString();
            		Log.v("client", "count2: "+userIdColumn);
            	}
            }
        }
        cur.close();
        return flag;
    }
  
  /**
   * Same first-row-then-loop scan as isExists_Level, but keyed on cur_id. It is true when any
   * client-company row with that cur_id belongs to userId. addClientCompany and
   * updateClientCompany use it.
   */
  private boolean isCompanyExists(Uri uri, long id,long userId) {
      boolean flag = false;
      Cursor cur = mContext.getContentResolver().query(uri, new String[]{"cur_id","user_id"}, "cur_id = ?", new String[]{Long.toString(id)}, null);
      if (cur != null && cur.moveToFirst()) {
      	long mUserId = cur.getLong(1);
			if(mUserId == userId){
				flag = true;
			}
      	while(cur.moveToNext()){
		 if(cur.getLong(1)==userId){
			 flag = true;
		 }
      	}
      }
      cur.close();
      return flag;
  }
  
  /**
   * Checks the group table by groupId. Only the first row's groupId is compared with id.
   */
  private boolean isGroupExists(Uri uri, long id) {
      boolean flag = false;
      Cursor cur = mContext.getContentResolver().query(uri, new String[]{"groupId"}, "groupId = ?", new String[]{Long.toString(id)}, null);
      if (cur != null && cur.moveToFirst()) {
          long curId = cur.getLong(0);
          if (id == curId) {
              flag = true;
          }
      }
      cur.close();
      return flag;
  }
    
    /**
     * 打开或创建SD卡上的聊天记录数据库
     * @param fileName 数据库文件名
     * @return
     */
	public synchronized static SQLiteDatabase openOrCreateSDDatabase(String fileName) {
		// Stays null when no card is mounted or when opening fails. Callers must handle null and
		// own closing any handle returned. The method is static synchronized, so concurrent
		// callers serialize on the class lock.
		SQLiteDatabase database = null;
		if (sdCardExist) {
			try {
				// Makes sure the user folder and an empty file exist before SQLite opens the path.
				File file = createSDTable(fileName);
				try{
					// Opening the empty file created above gives a fresh database, and the next
					// step adds the messages table to it.
					database = SQLiteDatabase.openOrCreateDatabase(
							file, null);
					// 创建表结构
					createSDTable(database);
				}catch(SQLiteDiskIOException e){
					// A disk I/O failure while opening or creating the table, for example on a
					// full card, is reported to the user as a toast instead of being rethrown.
					Toast.makeText(mContext, mContext.getText(R.string.sdcard_full),
							1000).show();
				}

			} catch (Exception e) {
				// Any other failure closes whatever handle was opened before printing the stack
				// trace.
				if (database != null) {
					database.close();
				}
				e.printStackTrace();
			}
		}
		return database;
	}

    /**
     * Builds the path sdDir/root/markId/fileName, creating missing folders and the file. If
     * creation throws, it deletes the file and then the folder; File.delete on a folder only
     * succeeds when it is empty. The File is returned either way.
     */
    private static File createSDTable(String fileName) {

        File path = new File(getUserDir());
        File file = new File(getUserFile(fileName));
        try {
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            file.delete();
            path.delete();
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Overload used right after opening a file, so each opened message database has the messages
     * table.
     */
    private static void createSDTable(SQLiteDatabase database) {
        database.execSQL(MESSAGE_TABLE_CREATE);
    }

    /**
     * 数据库文件命名规则 fromMarkId+".db"
     * @param fromMarkId
     * @return
     */
    public static String getRecordDbName(String fromMarkId) {
		// Example: "abc" becomes "abc.db". Passed through getUserFile, the file sits inside the
		// current markId's folder.
		return fromMarkId+".db";
    }

    /**
     * 获取SD卡路径
     */
    private void getSDPath() {
        // Depends on sdCardExist already being set, which is why the constructor and
        // setSDCardExist call this after updating the flag.
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().toString();
        } else {
            sdDir = "";
        }
    }

    private String getRootDir() {
        // Top folder holding the config marker and every user folder. handleSDVersion and
        // deleteRootMessagesDir work on it.
        return sdDir + "/" + "ezguan";
    }
    private String getConfig() {
        // Path of the one-byte version marker read and written by handleSDVersion.
        return sdDir + "/" + "ezguan"+"/config";
    }
    
    public static String getUserDir() {
        // Static and read at call time, so a change to Constants.markId moves where later message
        // files are created and looked up.
        return sdDir+"/"+"ezguan"+"/"+Constants.markId;
    }

    private static String getUserFile(String fileName) {
        // Full path of a message file for the current markId. The file name usually comes from
        // getRecordDbName.
        return sdDir+"/"+"ezguan"+"/"+Constants.markId+"/" + fileName;
    }

    /**
     * 检查config文件中的版本标记，小于5时清空根目录并写入5
     */
    private void handleSDVersion() {
        // The marker is a single byte. If the file is missing, the root folder and file are
        // created and 5 is written. If the first byte is below 5, the root contents are deleted
        // and 5 is written back. Example: a marker byte of 3 triggers the wipe. An empty file also
        // triggers it, because read returns -1 at end of file, which is below 5.
        if (sdCardExist) {
            FileInputStream fin = null;
            FileOutputStream fos = null;
            try {
                File file = new File(getConfig());
                if (!file.exists()) {
                    File path = new File(getRootDir());
                    path.mkdirs();
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    // FileOutputStream.write(int) writes only the low byte, so the file holds
                    // exactly one byte.
                    fos.write(5);
                    fos.flush();
                } else {
                    fin = new FileInputStream(file);
                    // Returns one unsigned byte (0 to 255), or -1 when the file is empty.
                    int mark = fin.read();
                    if (mark < 5) {
                        // The marker is rewritten only when FileUtil.delAllFile reports success.
                        // On failure the old marker stays and the check runs again at the next
                        // construction.
                        boolean result = deleteRootMessagesDir();
                        if (result) {
                            file.createNewFile();
                            // Opening the stream truncates the file, or recreates it if the wipe
                            // removed it, so only the new marker byte remains.
                            fos = new FileOutputStream(file);
                            fos.write(5);
                            fos.flush();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally, so the config file is released on every path
                // through the try block.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (fin != null) {
                        fin.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断SD卡是否存在
     */
    public boolean isSDCardExist() {
        // MEDIA_MOUNTED means the card is mounted with read and write access. Any other state,
        // including read-only, turns every message method into a no-op.
        sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        return sdCardExist;
    }

    public void setSDCardExist(boolean sdCardExist) {
        // The field is static, so this changes the flag for every instance and static method.
        // getSDPath follows so that sdDir matches the new flag.
        this.sdCardExist = sdCardExist;
        getSDPath();
    }
    /**
     * 判断SD空间是否不足10M
     * @return TRUE SD空间不足10M
     */
    public static boolean isSDCardFull(){
    	// Starts as true, so the method reports full when the storage path string is empty.
    	boolean result = true;
    	String path= Environment.getExternalStorageDirectory().toString();
    	if(!"".equals(path)){
    		Log.d("", "path ******** "+path);
    		StatFs statfs = new StatFs(path);
    		long blocValue = statfs.getAvailableBlocks();
    		long blockSize = statfs.getBlockSize();
    		// Free bytes are available blocks times block size, compared with 10 × 1024 × 1024.
    		// Example: 2000 blocks × 4096 bytes = 8,192,000, which is below 10,485,760, so it
    		// returns true. The product is computed in long because both operands are long.
    		result = (blocValue * blockSize<10485760L)?true:false;
    	}
    	return result;
    }

    public synchronized boolean insertMessage(SQLiteDatabase dbSqLiteDatabase,Message message) {
        // True once insert returns without throwing. An exception instead closes the caller's
        // handle, so every later call on that handle fails as well.
        boolean result = false;
        if (sdCardExist) {
            try {
            	Log.v("tag", "插入的时间 message.getSenttime():"+message.getSenttime()+" 日期:"+message.getChatday());
                ContentValues values = new ContentValues();
                values.put("sender", message.getFrom());
                values.put("recipient", message.getTo());
                values.put("chatday", message.getChatday());
                values.put("senttime", message.getSenttime());
                values.put("millisecond", message.getMillisecond());
                values.put("type", message.getType());
                values.put("content", message.getContent());
                values.put("picture_url", message.getPictureURL());
                // Each Message getter fills a column of the same meaning; from and to become
                // sender and recipient.
                values.put("sound_url", message.getSoundURL());
                values.put("sound_length", message.getSoundLength());
                dbSqLiteDatabase.insert("messages", null, values);
                result = true;
            } catch (Exception e) {
            	dbSqLiteDatabase.close();
                e.printStackTrace();
            }
        }
        return result;
    }

    public synchronized boolean insertMessages(SQLiteDatabase dbSqLiteDatabase,List<Message> messages) {
        // Rows are inserted one by one with no transaction. A failure stops the loop and returns
        // false, leaving earlier rows in place. An empty list returns true when a card is present.
        boolean result = false;
        if (sdCardExist) {
            for (Message message : messages) {
                result = this.insertMessage(dbSqLiteDatabase,message);
                if (!result) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    public List<Message> queryMessages(SQLiteDatabase dbSqLiteDatabase, String chatday) {
        List<Message> list = new ArrayList<Message>();
        if (sdCardExist) {
            String[] PROJECTION = {
                    "id", 
                    "sender",
                    "recipient",
                    "chatday",
                    "senttime",
                    "millisecond", 
                    "type",
                    "content",
                    "picture_url",
                    "sound_url",
                    "sound_length", };
            Cursor cur = null;
            try {
            	// Selects one chat day in ascending millisecond order, so the list reads oldest
            	// first.
            	cur = dbSqLiteDatabase.query("messages", PROJECTION, "chatday" + "=?", new String[]{chatday}, null, null, "millisecond" + " ASC");
            	if (cur != null && cur.moveToFirst()) {
            		for (int i = 0; i < cur.getCount(); i++) {
            			cur.moveToPosition(i);
            			// Constructor order: sender, recipient, chatday, senttime, millisecond,
            			// parsed type, content, sound_url, sound_length. picture_url and id are
            			// set afterwards. A null or non-numeric type makes Byte.parseByte throw;
            			// the catch then returns the rows already added.
            			Message m = new Message(
            					cur.getString(1),
            					cur.getString(2),
            					cur.getString(3),
            					cur.getString(4),
            					cur.getLong(5),
            					Byte.parseByte(cur.getString(6)),
            					cur.getString(7),
            					cur.getString(9),
            					cur.getInt(10));
            			m.setPictureURL(cur.getString(8));
            			m.setId(cur.getLong(0));
            			list.add(m);
            		}
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            } finally{
            	if(cur!= null){
            		cur.close();
            	}
            }
        }
        return list;
    }

    /**
     * Fetches the newest limit rows by millisecond descending, then reverses them. Example: stored
     * millis 10, 20, 30, 40 with limit 2 query as 40, 30 and come back as 30, 40.
     */
    public synchronized static List<Message> queryMessages(SQLiteDatabase db, int limit) {
        List<Message> list = new ArrayList<Message>();
        if (sdCardExist) {
            String[] PROJECTION = {
                    "id", 
                    "sender",
                    "recipient",
                    "chatday",
                    "senttime",
                    "millisecond", 
                    "type",
                    "content",
                    "picture_url",
                    "sound_url",
                    "sound_length", };
            Cursor cur = null;
            try {
            	// The limit is passed as a string because SQLiteDatabase.query takes the LIMIT
            	// clause as text.
            	cur = db.query("messages", PROJECTION, null,null, null, null, "millisecond" + " DESC", limit+"");
            	if (cur != null && cur.moveToFirst()) {
            		for (int i = 0; i < cur.getCount(); i++) {
            			cur.moveToPosition(i);
            			Message m = new Message(
            					cur.getString(1),
            					cur.getString(2),
            					cur.getString(3),
            					cur.getString(4),
            					cur.getLong(5),
            					Byte.parseByte(cur.getString(6)),
            					cur.getString(7),
            					cur.getString(9),
            					cur.getInt(10));
            			m.setPictureURL(cur.getString(8));
            			m.setId(cur.getLong(0));
            			list.add(m);
            		}
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            } finally{
            	if(cur!= null){
            		cur.close();
            	}
            }
            // The reverse runs after the cursor is closed. A partial list from a failed parse is
            // reversed as well.
            Collections.reverse(list);
        }
        return list;
    }
    /**
     * Returns the single newest message, optionally only from one sender. It returns null when no
     * card is mounted, no row matches, or parsing fails.
     */
    public synchronized static Message queryLastRecMsg(SQLiteDatabase database, String from) {
        Message m = null;
        if (sdCardExist) {
            String[] PROJECTION = {
                    "id", 
                    "sender",
                    "recipient",
                    "chatday",
                    "senttime",
                    "millisecond", 
                    "type",
                    "content",
                    "picture_url",
                    "sound_url",
                    "sound_length", };
            
            String selection = null;
            String[] selectionArgs = null;
            // An empty or null sender leaves selection null, so the newest message of any sender
            // is returned.
            if (!StringUtil.isEmpty(from)) {
                selection = "sender"+"=?";
                selectionArgs = new String[]{from}; 
            }
            Cursor cur = null;
            try {
            	// Descending millisecond order with LIMIT "1" yields the latest row.
            	cur = database.query("messages", PROJECTION, selection,selectionArgs, null, null, "millisecond" + " DESC", "1");
            	if (cur != null && cur.moveToFirst()) {
            		m = new Message(
            				cur.getString(1),
            				cur.getString(2),
            				cur.getString(3),
            				cur.getString(4),
            				cur.getLong(5),
            				Byte.parseByte(cur.getString(6)),
            				cur.getString(7),
            				cur.getString(9),
            				cur.getInt(10));
            		m.setPictureURL(cur.getString(8));
            		m.setId(cur.getLong(0));
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
            finally{
            	if(cur !=null){
            		cur.close();
            	}
            }
        }
        return m;
    }
    
    /**
     * Full-text-style search: rows whose content contains word and whose type, cast to an integer,
     * is below 8. Results are newest first.
     */
    public synchronized static List<Message> queryMessageList(SQLiteDatabase db, String word) {
        List<Message> list = new ArrayList<Message>();
        if (sdCardExist) {
            String[] PROJECTION = {
                    "id", 
                    "sender",
                    "recipient",
                    "chatday",
                    "senttime",
                    "millisecond", 
                    "type",
                    "content",
                    "picture_url",
                    "sound_url",
                    "sound_length", };
            Cursor cur = null;
            try {
            	String selection = "content"+" like ? and cast("+"type"+" as int) < " + 8;
            	// The word is bound as an argument, so quotes in it are literal. LIKE still treats
            	// % and _ in it as wildcards. A null word becomes the literal text "null" through
            	// string concatenation.
            	String[] selectionArgs = new String[]{"%"+word+"%"};
            	cur = db.query("messages", PROJECTION, selection,selectionArgs, null, null, "millisecond" + " DESC", null);
            	if (cur != null && cur.moveToFirst()) {
            		for (int i = 0; i < cur.getCount(); i++) {
            			cur.moveToPosition(i);
            			Message m = new Message(
            					cur.getString(1),
            					cur.getString(2),
            					cur.getString(3),
            					cur.getString(4),
            					cur.getLong(5),
            					Byte.parseByte(cur.getString(6)),
            					cur.getString(7),
            					cur.getString(9),
            					cur.getInt(10));
            			m.setPictureURL(cur.getString(8));
            			m.setId(cur.getLong(0));
            			list.add(m);
            		}
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
            finally{
            	if(cur != null){
            		cur.close();
            	}
            }
        }
        return list;
    }
    
    /**
     * Counts every message row by fetching all ids and reading getCount. It returns 0 when no card
     * is mounted or the query fails.
     */
    public int queryMessageCount(SQLiteDatabase database){
    	int count = 0;
        if (sdCardExist) {
        	String[] PROJECTION = {"id" };
        	Cursor cur = null;
        	try {
            	cur = database.query("messages", PROJECTION, null, null, null, null, null, null);
            	if (cur != null) {
					count = cur.getCount();
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
            finally{
            	if(cur != null){
            		cur.close();
            	}
            }
        }
        return count;
    }
    
    /**
     * Despite the parameter name, this compares the millisecond column for equality with the
     * argument. It counts rows stamped at exactly that instant.
     */
    public int queryMessageCount(SQLiteDatabase database,long chatday){
    	int count = 0;
        if (sdCardExist) {
        	String[] PROJECTION = {"id" };
        	Cursor cur = null;
        	try {
            	// The long is concatenated into the SQL text rather than bound, so it arrives as a
            	// numeric literal.
            	cur = database.query("messages", PROJECTION, "millisecond" + "="+chatday, null, null, null, null, null);
            	if (cur != null) {
					count = cur.getCount();
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
            finally{
            	if(cur != null){
            		cur.close();
            	}
            }
        }
        return count;
    }
    
    /**
     * Lists each distinct chatday once. No ORDER BY is given, so the order is whatever SQLite
     * returns.
     */
    public List<String> queryDates(SQLiteDatabase dbSqLiteDatabase)  {
    	List<String> list = new ArrayList<String>();
    	if (sdCardExist) {
    		// DISTINCT is placed in the first projection entry, which SQLiteDatabase.query emits
    		// right after SELECT.
    		String[] PROJECTION = {"DISTINCT " + "chatday" };
    		Cursor cur = null;
    		try {
    			cur = dbSqLiteDatabase.query("messages", PROJECTION, null, null, null, null, null);
    			if (cur != null && cur.moveToFirst()) {
    				for (int i = 0; i < cur.getCount(); i++) {
    					cur.moveToPosition(i);
    					list.add(cur.getString(0));
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		finally{
    			if(cur != null){
    				cur.close();
    			}
    		}
    	}
    	return list;
    }
    //删除某时间段内的消息
    public static boolean deleteLocalMessages(SQLiteDatabase dbSqLiteDatabase,String  startTime,String endTime) {
        boolean result = false;
        if (sdCardExist) {
            try {
            	String selection = "millisecond"+">=? and "
            					  +"millisecond"+"<=?";
                // The bounds arrive as text, but SQLite applies the INTEGER column's numeric
                // affinity to them, so the comparison is numeric.
                dbSqLiteDatabase.delete("messages", selection, new String[]{startTime,endTime});
                result = true;
            } catch (Exception e) {
            	// On failure the caller's handle is closed and false is returned.
            	dbSqLiteDatabase.close();
            }
        }
        return result;
    }
    
    /**
     * Removes every message of one chat day. An exception closes the caller's handle and returns
     * false.
     */
    public boolean deleteMessages(SQLiteDatabase db,String chatday) {
        boolean result = false;
        if (sdCardExist) {
            try {
                db.delete("messages", "chatday"+"=?", new String[]{chatday});
                result = true;
            } catch (Exception e) {
            	db.close();
            } 
        }
        return result;
    }

    /**
     * Empties the messages table but keeps the database file and schema.
     */
    public boolean deleteAll2Messages(SQLiteDatabase dbSqLiteDatabase) {
        boolean result = false;
        if (sdCardExist) {
            try {
            	dbSqLiteDatabase.delete("messages",null, null);
                result = true;
            } catch (Exception e) {
            	dbSqLiteDatabase.close();
            }
        }
        return result;
    }

    /**
     * Deletes the whole message file for the current markId instead of its rows. Any open handle
     * on that file belongs to the caller.
     */
    public boolean deleteAllMessages(String fileName) {
        boolean result = false;
        if (sdCardExist) {
            try {
                FileUtil.delFile(getUserFile(fileName));
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Clears the root folder through FileUtil.delAllFile, including every user's files.
     * handleSDVersion relies on its boolean result.
     */
    public boolean deleteRootMessagesDir() {
        boolean result = false;
        if (sdCardExist) {
            try {
                result = FileUtil.delAllFile(getRootDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * 根据用户UserJid获取会话列表 
     * @param userJId 用户Jid
     * @return
     */
    public List<Conversation> queryCoversations(String userJId) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        if (sdCardExist) {
            String[] PROJECTION = {
                    "id", 
                    "user",
                    "type",
                    "mark"};
        
            // The user argument must use the same form that insertCoversation writes, or no rows
            // match.
            Cursor cur = database.query("conversation", PROJECTION, "user" + "=?", new String[]{userJId}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    Conversation conversation = new Conversation();
                    conversation.setType(Byte.parseByte(cur.getString(2)));
                    conversation.setId(cur.getString(3));
                    conversations.add(conversation);
                }
            }
            cur.close();
        }
        return conversations;
    }
    
    
    /**
     * 添加数据到conversation表
     * @param c  Conversation
     * @return
     */
    public boolean insertCoversation(Conversation c) {
        boolean result = false;
        if (sdCardExist) {
            // userJid 等于  用户名+公司号
            ContentValues values = new ContentValues();
            // The user column is always the current login name plus "." plus the company number,
            // not a value taken from c. Example: "u1" and 88 give "u1.88".
            values.put("user", Constants.USER_NAME_VALUE+"."+Constants.COMPANY_NUMBER);
            values.put("type", c.getType());
            values.put("mark", c.getId());
            // No existence check, so inserting the same conversation twice adds two rows.
            database.insert("conversation", null, values);
            result = true;
        }
        return result;
    }
    
    /**
     * 批量添加数据到conversation表
     * @param cList
     * @return 
     */
    public boolean insertCoversations(List<Conversation> cList) {
        boolean result = false;
        if (sdCardExist) {
            for (Conversation c : cList) {
                // Each insert result is overwritten, and true is set after the loop. The method
                // returns true whenever a card is present.
                result = insertCoversation(c);
            }
            result = true;
         }
        return result;
    }
    /**
     * 根据用户UserJid获取附近用户列表 
     * @param userJId 用户Jid
     * @return
     */
    public LinkedList<String> queryNearLists(String userJId) {
        // Reads the mark column of the same conversation table that stores conversations. Rows
        // from insertNearList and insertCoversation both appear if they share a user value.
        LinkedList<String> nearJids = new LinkedList<String>();
        if (sdCardExist) {
            String[] PROJECTION = {
                    "id", 
                    "user",
                    "mark"};
        
            Cursor cur = database.query("conversation", PROJECTION, "user" + "=?", new String[]{userJId}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    String mark = cur.getString(2);
                    nearJids.add(mark);
                }
            }
            cur.close();
        }
        return nearJids;
    }
    
    
    /**
     * 添加附近用户到conversation表
     * @param nList 用户Jid列表
     * @return
     */
    public boolean insertNearList(List<String> nList) {
        boolean result = false;
        if (sdCardExist) {
        	// The engine supplies the current user's jid, which is a different user value from the
        	// one insertCoversation builds.
        	TalkEngine engine = TalkEngine.getInstance(mContext);
            for(String nJid : nList) {
            	ContentValues values = new ContentValues();
            	values.put("user",  engine.getUser().getUserJid());
            	values.put("mark", nJid);
            	// Each jid becomes a new row with no type and no duplicate check, so repeating a
            	// jid adds another row.
            	database.insert("conversation", null, values);
            }
            result = true;
        }
        return result;
    }
    
    /**
     * 根据公司Number和用户ExtNum
     * @param groupNo 公司Number
     * @param extNum 员工编号
     * @return
     */
    public EmployeesInfo queryEmployByGroupNumUser(String groupNo, String extNum) {

        EmployeesInfo employee = null;
        String[] PROJECTION = {
                "id", 
                "name",
                "vas_id",
                "parent_id",
                "company_Id",
                "companyNumber",
                "spell",
                "ext_num",
                "main_num", 
                "sex", 
                "email", 
                "photo_url",
                "photo_big_url",
                "emp_order",
                "quanping"};
        
        String where = "companyNumber" + " = ?"
        + " and " + "ext_num" + "=?";
        
        Cursor cur = null;
        try {
			cur = mContext.getContentResolver().query(
					SilkTalk.Employees.CONTENT_URI, PROJECTION, where,
					new String[]{groupNo, extNum}, null);
				if (cur != null && cur.moveToFirst()) {
					employee = new EmployeesInfo();
					employee.setId(cur.getLong(cur
							.getColumnIndex("id")));
					employee.setName(cur.getString(cur
							.getColumnIndex("name")));
					employee.setVasId(cur.getLong(cur
							.getColumnIndex("vas_id")));
					employee.setParentId(cur.getLong(cur
							.getColumnIndex("parent_id")));
					employee.setCompanyId(cur.getLong(cur
							.getColumnIndex("company_Id")));
					employee.setCompanyNumber(cur.getLong(cur
							.getColumnIndex("companyNumber")));
					employee.setSpell(cur.getString(cur
							.getColumnIndex("spell")));
					employee.setExtNumber(cur.getString(cur
							.getColumnIndex("ext_num")));
					employee.setMainNumber(cur.getString(cur
							.getColumnIndex("main_num")));
					employee.setSex(cur.getString(cur
							.getColumnIndex("sex")));
					employee.setEmail(cur.getString(cur
							.getColumnIndex("email")));
					employee.setPhotoUrl(cur.getString(cur
							.getColumnIndex("photo_url")));
					employee.setPhotoBigUrl(cur.getString(cur
							.getColumnIndex("photo_big_url")));
					employee.setOrder(cur.getInt(cur
							.getColumnIndex("emp_order")));
					employee.setQuanPing(cur.getString(cur
							.getColumnIndex("quanping")));
					// Employees are marked as non-parents, while queryDept marks every department
					// as a parent.
					employee.setParent(false);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        finally{
        	if(cur != null){
        		cur.close();
        	}
        }
        return employee;
    }
    
    
    /**
     * ===============================================================
     * Employees
     * ===============================================================
     */
    /**
     * 根据公司ID获取所有员工列表 
     * @param companyId 公司ID
     * @return
     * @throws Exception
     */
    public List<EmployeesInfo> queryEmployees(long companyId) throws Exception {

        // Failures are not caught here. Provider errors and parse errors propagate through the
        // declared throws.
        List<EmployeesInfo> employees = new ArrayList<EmployeesInfo>();
        String[] PROJECTION = {
                "Employees.id", 
                "Employees.name",
                "Employees.vas_id",
                "Employees.parent_id",
                "Employees.company_Id",
                "Employees.companyNumber",
                "Employees.spell", 
                "Employees.pinyin",
                "Employees.ext_num",
                "Employees.main_num", 
                "Department.name",
                "Employees.sex", 
                "Employees.email", 
                "Employees.photo_url",
                "Employees.photo_big_url",
                "Employees.emp_order",
                "Employees.position",
                "Employees.quanping"};
        
        // Columns are table-qualified because the result also carries Department.name, which
        // becomes each employee's parent name. The company id is concatenated into the SQL as a
        // number.
        String where = "Employees.company_Id" + " = " + companyId;
        
        Uri uri = Uri.withAppendedPath(SilkTalk.Employees.CONTENT_URI, "Department");
        // The extra path segment on the employee URI selects the provider query that returns
        // department data alongside employees. Rows are ordered by name.
        Cursor cur = mContext.getContentResolver().query(uri, PROJECTION, where, null, "name" + " ASC");

        if (cur != null && cur.moveToFirst()) {
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                EmployeesInfo employee = new EmployeesInfo();
                employee.setId(cur.getLong(0));
                employee.setName(cur.getString(1));
                employee.setVasId(cur.getLong(2));
                employee.setParentId(cur.getLong(3));
                employee.setCompanyId(cur.getLong(4));
                employee.setCompanyNumber(cur.getLong(5));
                employee.setSpell(cur.getString(6));
                employee.setPinyin(cur.getString(7));
                employee.setExtNumber(cur.getString(8));
                employee.setMainNumber(cur.getString(9));
                employee.setParentName(cur.getString(10));
                employee.setSex(cur.getString(11));
                employee.setEmail(cur.getString(12));
                employee.setPhotoUrl(cur.getString(13));
                employee.setPhotoBigUrl(cur.getString(14));
                employee.setOrder(cur.getInt(15));
                employee.setPosition(cur.getString(16));
                employee.setQuanPing(cur.getString(17));
                employee.setParent(false);
                employees.add(employee);
            }
        }
        cur.close();
        return employees;
    }
    
    /**
     * 添加数据到Employess表
     * @param employee
     * @param companyId
     * @param isCheck
     * @return 
     * @throws Exception
     */
    public long addEmployess(EmployeesInfo employee, long companyId, boolean isCheck) throws Exception {
        // Returns -1 when isCheck is true and the id already exists. Otherwise it inserts and
        // returns the id parsed from the returned URI. With isCheck false, no lookup is made;
        // updateEmployees uses this after its own check.
        long result = -1;
        boolean flag = false;
        if (isCheck) {
            flag = isExists(SilkTalk.Employees.CONTENT_URI, employee.getId());
        }
        if (!flag) {
            ContentValues values = new ContentValues();
            values.put("id", employee.getId());
            values.put("name", employee.getName());
            values.put("vas_id", employee.getVasId());
            values.put("parent_id", employee.getParentId());
            values.put("company_Id", companyId);
            // The company number comes from Constants, not from the employee, so rows take the
            // number of the company currently in use.
            values.put("companyNumber", Constants.COMPANY_NUMBER);
            values.put("spell", employee.getSpell());
            values.put("pinyin", employee.getPinyin());
            values.put("ext_num", employee.getExtNumber());
            values.put("main_num", employee.getMainNumber());
            values.put("sex", employee.getSex());
            values.put("email", employee.getEmail());
            values.put("emp_order", employee.getOrder());
            values.put("photo_url", employee.getPhotoUrl());
            values.put("photo_big_url", employee.getPhotoBigUrl());
            values.put("position", employee.getPosition());
            values.put("quanping", employee.getQuanPing());
            Uri uri = mContext.getContentResolver().insert(SilkTalk.Employees.CONTENT_URI, values);
            result = ContentUris.parseId(uri);
        }
        return result;
    }
    
    /**
     * 根据员工ID删除相应员工数据
     * @param id 员工ID
     * @return
     * @throws Exception
     */
    public boolean delEmployees(long id) throws Exception {
        boolean result = false;
        // The id is concatenated into the where clause. The method returns true only when at least
        // one row was removed.
        int delId = mContext.getContentResolver().delete(SilkTalk.Employees.CONTENT_URI, "id" + " = " + id, null);
        if (delId > 0) {
            result = true;
        }
        return result;
    }
    
    /**
     * 根据员工ID来检查员工是否存在，存在则更新数据，不存在则插入一条数据
     * @param employee
     * @param companyId
     * @return
     * @throws Exception
     */
    public boolean updateEmployees(EmployeesInfo employee, long companyId) throws Exception {
        boolean result = false;
        // Upsert by employee id. An existing row is updated in place; a missing one is inserted
        // without a second lookup. The method returns true when a row changed or the insert
        // produced an id above 0.
        boolean flag = isExists(SilkTalk.Employees.CONTENT_URI, employee.getId());
        if (flag) {
            ContentValues values = new ContentValues();
            values.put("name", employee.getName());
            values.put("vas_id", employee.getVasId());
            values.put("parent_id", employee.getParentId());
            values.put("company_Id", companyId);
            values.put("companyNumber", Constants.COMPANY_NUMBER);
            values.put("spell", employee.getSpell());
            values.put("pinyin", employee.getPinyin());
            values.put("ext_num", employee.getExtNumber());
            values.put("main_num", employee.getMainNumber());
            values.put("sex", employee.getSex());
            values.put("email", employee.getEmail());
            values.put("emp_order", employee.getOrder());
            values.put("photo_url", employee.getPhotoUrl());
            values.put("photo_big_url", employee.getPhotoBigUrl());
            values.put("position", employee.getPosition());
            values.put("quanping", employee.getQuanPing());
            int count = mContext.getContentResolver().update(SilkTalk.Employees.CONTENT_URI, values, "id" + " = " + employee.getId(), null);
            if (count > 0) {
                result = true;
            }
        } else {
            long id = addEmployess(employee, companyId, false);
            if (id > 0) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * ===============================================================
     * Department
     * ===============================================================
     */
    
    /**
     * 根据CompanyId获取所有的部门
     * @param companyId
     * @return
     * @throws Exception
     */
    public List<DepartmentInfo> queryDept(long companyId) throws Exception {

        // Returns all departments of a company sorted by name. Each is flagged as a parent node.
        List<DepartmentInfo> depts = new ArrayList<DepartmentInfo>();
        String[] PROJECTION = {
                "id", 
                "name",
                "super_id", 
                "level", 
                "dep_order",
                "spell",
                "pinyin",
                "super_id",};
        
        String where = "company_Id" + " = " + companyId;
        Cursor cur = mContext.getContentResolver().query(SilkTalk.Department.CONTENT_URI, PROJECTION, where, null, "name" + " ASC");
        if (cur != null && cur.moveToFirst()) {
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                DepartmentInfo d = new DepartmentInfo();
                d.setId(cur.getLong(0));
                d.setName(cur.getString(1));
                d.setParentId(cur.getLong(2));
                d.setLevel(cur.getInt(3));
                d.setOrder(cur.getInt(4));
                d.setSpell(cur.getString(5));
                d.setPinyin(cur.getString(6));
                // super_id appears twice in the projection, so index 7 sets the same parent id
                // again.
                d.setParentId(cur.getLong(7));
                d.setParent(true);
                if (d.getLevel()==0) {
                	// A department at level 0 also sets Constants.OA_COMPANY_ID as a side effect.
                	// When several level-0 rows exist, the last one in name order wins.
                	Constants.OA_COMPANY_ID = d.getId();
				}
                depts.add(d);
            }
        }
        cur.close();
        return depts;
    }
    
    /**
     * 添加数据到Department表
     * @param department
     * @param companyId
     * @param isCheck
     * @return 
     * @throws Exception
     */
    public long addDept(DepartmentInfo department, long companyId, boolean isCheck) throws Exception {
        // Same contract as addEmployess: -1 when the checked id exists, otherwise the id parsed
        // from the inserted row's URI.
        long result = -1;
        boolean flag = false;
        if (isCheck) {
            flag = isExists(SilkTalk.Department.CONTENT_URI, department.getId());
        }
        if (!flag) {
            ContentValues values = new ContentValues();
            values.put("id", department.getId());
            values.put("name", department.getName());
            values.put("spell", department.getSpell());
            values.put("pinyin", department.getPinyin());
            values.put("super_id", department.getParentId());
            values.put("level", department.getLevel());
            values.put("dep_order", department.getOrder());
            values.put("company_Id", companyId);
            Uri uri = mContext.getContentResolver().insert(SilkTalk.Department.CONTENT_URI, values);
            result = ContentUris.parseId(uri);
        }
        return result;
    }
    
    /**
     * 根据Id来检查部门是否存在，存在则更新数据，不存在则插入一条数据
     * @param department
     * @param companyId
     * @return
     * @throws Exception
     */
    public boolean updateDept(DepartmentInfo department, long companyId) throws Exception {
        boolean result = false;
        // Upsert by department id. The update rewrites id and every other field for the matched
        // row.
        boolean flag = isExists(SilkTalk.Department.CONTENT_URI, department.getId());
        if (flag) {
            ContentValues values = new ContentValues();
            values.put("id", department.getId());
            values.put("name", department.getName());
            values.put("super_id", department.getParentId());
            values.put("level", department.getLevel());
            values.put("dep_order", department.getOrder());
            values.put("company_Id", companyId);
            values.put("pinyin", department.getPinyin());
            values.put("spell", department.getSpell());
            int count = mContext.getContentResolver().update(SilkTalk.Department.CONTENT_URI, values, "id" + " = " + department.getId(), null);
            if (count > 0) {
                result = true;
            }
        } else {
            long id = addDept(department, companyId, false);
            if (id > 0) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 根据部门ID删除相应部门数据
     * @param id 部门ID
     * @return
     * @throws Exception
     */
    public boolean delDept(long id) throws Exception {
        boolean result = false;
        // True only if at least one department row with that id was deleted.
        int delId = mContext.getContentResolver().delete(SilkTalk.Department.CONTENT_URI, "id" + " = " + id, null);
        if (delId > 0) {
            result = true;
        }
        return result;
    }
    
    /**
     * ===============================================================
     * Client
     * ===============================================================
     */
    
    /**
     * 根据公司ID和用户ID获取所有客户
     * @param companyId
     * @param userId
     * @return
     * @throws Exception
     */
    public List<ClientInfo> queryClient(long companyId,long userId) throws Exception {

        // Client rows are scoped by both company and user. user_id and company_id are fetched but
        // only used in the filter, not copied into the ClientInfo.
        List<ClientInfo> clients = new ArrayList<ClientInfo>();
        String[] PROJECTION = {
                "id", 
                "name",
                "vas_id", 
                "nickname", 
                "station",
                "sex",
                "main_num",
                "second_num",
                "third_num", 
                "fax",
                "email",
                "special_date",
                "interest",
                "pinyin",
                "spell",
                "client_code",
                "group_id", 
                "group_name",
                "check_state",
                "company_num",
                "user_no",
                "cus_id",
                "company_name",
                "city",
                "first_info",
                "user_id",
                "company_id",
                "quanping"
                };
        
        String where = "company_id" + " = " + companyId 
        + " AND " + "user_id" + " = " + userId ;
        Cursor cur = mContext.getContentResolver().query(SilkTalk.Client.CONTENT_URI, PROJECTION, where, null, "name" + " ASC");
        if (cur != null && cur.moveToFirst()) {
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                ClientInfo c = new ClientInfo();
                c.setId(cur.getLong(0));
                c.setName(cur.getString(1));
                c.setVasId(cur.getLong(2));
                c.setNickName(cur.getString(3));
                c.setStation(cur.getString(4));
                // sex and check_state are stored as integers and narrowed back to byte here,
                // mirroring the int casts in addClient.
                c.setSex((byte)cur.getInt(5));
                c.setMainNumber(cur.getString(6));
                c.setSecondNumber(cur.getString(7));
                c.setThirdNumber(cur.getString(8));
                c.setFax(cur.getString(9));
                c.setEmail(cur.getString(10));
                c.setSpecialDate(cur.getString(11));
                c.setInterest(cur.getString(12));
                c.setPinyin(cur.getString(13));
                c.setSpell(cur.getString(14));
                c.setClientCode(cur.getString(15));
                c.setGroupId(cur.getLong(16));
                c.setGroupName(cur.getString(17));
                c.setCheckState((byte)cur.getInt(18));
                c.setCompanyNum(cur.getLong(19));
                c.setUserNo(cur.getLong(20));
                c.setCustomerId(cur.getLong(21));
                c.setCusName(cur.getString(22));
                c.setCity(cur.getString(23));
                c.setFirstInfo(cur.getString(24));
                c.setQuanPing(cur.getString(27));
                clients.add(c);
            }
        }
        cur.close();
        return clients;
    }
    
    /**
     * 添加数据到Client表，已存在则更新
     * @param client
     * @param companyId
     * @param userId
     * @return 
     * @throws Exception
     */
    public boolean addClient(ClientInfo client, long companyId, long userId) throws Exception {
        // Existence is keyed on vas_id plus user_id. A new pair is inserted and true is returned.
        // An existing pair goes to updateClient. addClient and updateClient call each other, and
        // each rechecks first, so they recurse only if the row appears or disappears between the
        // two checks.
        boolean result = true;
        boolean flag = isExists_Level(SilkTalk.Client.CONTENT_URI, client.getVasId(), "vas_id",userId);
        if (!flag) {
            ContentValues values = new ContentValues();
            values.put("id", client.getId());
            values.put("name", client.getName());
            values.put("vas_id", client.getVasId());
            values.put("nickname", client.getNickName());
            values.put("station", client.getStation());
            values.put("sex", (int) client.getSex());
            values.put("main_num", client.getMainNumber());
            values.put("second_num", client.getSecondNumber());
            values.put("third_num", client.getThirdNumber());
            values.put("fax", client.getFax());
            values.put("email", client.getEmail());
            values.put("special_date", client.getSpecialDate());
            values.put("interest", client.getInterest());
            values.put("pinyin", client.getPinyin());
            values.put("spell", client.getSpell());
            values.put("client_code", client.getClientCode());
            values.put("group_id", client.getGroupId());
            values.put("group_name", client.getGroupName());
            values.put("check_state", (int) client.getCheckState());
            values.put("company_num", client.getCompanyNum());
            values.put("user_no", client.getUserNo());
            values.put("cus_id", client.getCustomerId());
            values.put("company_name", client.getCusName());
            values.put("city", client.getCity());
            values.put("first_info", client.getFirstInfo());
            values.put("user_id",userId);
            values.put("company_id",companyId);
            values.put("quanping",client.getQuanPing());
            // The insert result is not inspected, so result stays true on this path.
            mContext.getContentResolver().insert(SilkTalk.Client.CONTENT_URI, values);
        }else {
        	result = updateClient(client, companyId,userId);
        }
        return result;
    }
    
    /**
     * 根据客户vas_id删除相应客户数据
     * @param id 客户vas_id
     * @return
     * @throws Exception
     */
    public boolean delClient(long id) throws Exception {
        boolean result = false;
        // Deletes by vas_id across all users, unlike the update, which is limited to one user.
        int delId = mContext.getContentResolver().delete(SilkTalk.Client.CONTENT_URI, "vas_id" + " = " + id, null);
        if (delId > 0) {
            result = true;
        }
        return result;
    }
    
    /**
     * 根据客户vas_id和用户ID来检查客户是否存在，存在则更新数据，不存在则插入一条数据
     * @param client
     * @param companyId
     * @param userId
     * @return
     * @throws Exception
     */
    public boolean updateClient(ClientInfo client, long companyId,long userId) throws Exception {
        boolean result = false;
        // Upsert scoped to one user. The update matches vas_id and user_id, so the same client
        // stored under another user is left untouched. A missing pair falls back to addClient.
        boolean flag = isExists_Level(SilkTalk.Client.CONTENT_URI, client.getVasId(), "vas_id",userId);
        if (flag) {
            ContentValues values = new ContentValues();
            values.put("name", client.getName());
            values.put("vas_id", client.getVasId());
            values.put("nickname", client.getNickName());
            values.put("station", client.getStation());
            values.put("sex", (int) client.getSex());
            values.put("main_num", client.getMainNumber());
            values.put("second_num", client.getSecondNumber());
            values.put("third_num", client.getThirdNumber());
            values.put("fax", client.getFax());
            values.put("email", client.getEmail());
            values.put("special_date", client.getSpecialDate());
            values.put("interest", client.getInterest());
            values.put("pinyin", client.getPinyin());
            values.put("spell", client.getSpell());
            values.put("client_code", client.getClientCode());
            values.put("group_id", client.getGroupId());
            values.put("group_name", client.getGroupName());
            values.put("check_state", (int) client.getCheckState());
            values.put("company_num", client.getCompanyNum());
            values.put("user_no", client.getUserNo());
            values.put("cus_id", client.getCustomerId());
            values.put("company_name", client.getCusName());
            values.put("city", client.getCity());
            values.put("first_info", client.getFirstInfo());
            values.put("user_id",userId);
            values.put("company_id",companyId);
            values.put("quanping",client.getQuanPing());
            // count is the number of rows changed. Zero makes the method return false even though
            // the existence check passed.
            int count = mContext.getContentResolver().update(SilkTalk.Client.CONTENT_URI, values, 
            		"vas_id" + " = " + client.getVasId()
            		+ " AND " 
            		+ "user_id" + " = " + userId, null);
            Log.i("client", "count: "+count);
            if (count > 0) {
                result = true;
            }
        } else {
            result = addClient(client, companyId,userId);
        }
        return result;
    }
    
    /**
     * ===============================================================
     * ClientCompany
     * ===============================================================
     */
    
    /**
     * 根据公司ID和用户ID获取所有客户公司
     * @param companyId
     * @param userId
     * @return
     * @throws Exception
     */
    public List<ClientCompany> queryClientCompany(long companyId,long userId) throws Exception {

        // Reads the client companies of one company and user, sorted by name. pinyin, company_num,
        // user_no, user_id and company_id are fetched but not copied.
        List<ClientCompany> clients = new ArrayList<ClientCompany>();
        String[] PROJECTION = {    		
        		"id",
        		"cur_id",
        		"name",
        		"vas_id", 
        		"short_name",
        		"phone",
        		"pinyin", 
        		"spell",
        		"company_num",
        		"user_no",
        		"user_id",
        		"company_id",
        		"ownVas_id",
        		"own_name",
        		"quanping"
                };
        
        String where = "company_id" + " = " + companyId
        + " AND " + "user_id" + " = " + userId;
        Cursor cur = mContext.getContentResolver().query(SilkTalk.ClientCompanyData.CONTENT_URI, PROJECTION, where, null, "name"+" ASC");
        if (cur != null && cur.moveToFirst()) {
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                ClientCompany c = new ClientCompany();
                c.setId(cur.getLong(0));
                c.setCusId(cur.getLong(1));
                c.setCusName(cur.getString(2));
                c.setVasId(cur.getString(3));
                c.setShortName(cur.getString(4));
                c.setPhone(cur.getString(5));
                c.setSpell(cur.getString(7));
                c.setOwnVasId(cur.getString(12));
                c.setOwnName(cur.getString(13));
                c.setQuanPing(cur.getString(14));
                clients.add(c);
            }
        }
        cur.close();
        return clients;
    }
    
    /**
     * 添加数据到ClientCompanyData表，已存在则按id更新
     * @param client
     * @param companyId
     * @param userId
     * @param isCheck
     * @return 
     * @throws Exception
     */
    public long addClientCompany(ClientCompany client, long companyId,long userId, boolean isCheck) throws Exception {
        // Existence is checked on cur_id plus user_id only when isCheck is true. An insert returns
        // the new row id. The update branch matches the local id column from client.getId() rather
        // than cur_id and returns -1.
        boolean flag = false;
        long result = -1;
        if (isCheck) {
            flag = isCompanyExists(SilkTalk.ClientCompanyData.CONTENT_URI, client.getCusId(), userId);
        }
        if (!flag) {
            ContentValues values = new ContentValues();
            values.put("cur_id", client.getCusId());
            values.put("name", client.getCusName());
            values.put("vas_id", client.getVasId());
            values.put("phone", client.getPhone());
            values.put("short_name", client.getShortName());
            values.put("spell", client.getSpell());
            values.put("user_id",userId);
            // user_no is filled with the company id on insert; the update branches leave it
            // unchanged.
            values.put("user_no",companyId);
            values.put("company_id",companyId);
            values.put("ownVas_id", client.getOwnVasId());
            values.put("own_name", client.getOwnName());
            values.put("quanping", client.getQuanPing());
            Uri uri = mContext.getContentResolver().insert(SilkTalk.ClientCompanyData.CONTENT_URI, values);
            result = ContentUris.parseId(uri);
        } else {
        	ContentValues values = new ContentValues();
        	values.put("id", client.getId());
        	values.put("cur_id", client.getCusId());
        	values.put("name", client.getCusName());
        	values.put("vas_id", client.getVasId());
            values.put("phone", client.getPhone());
            values.put("short_name", client.getShortName());
        	values.put("spell", client.getSpell());
        	values.put("user_id",userId);
        	values.put("company_id",companyId);
        	values.put("ownVas_id", client.getOwnVasId());
        	values.put("own_name", client.getOwnName());
        	values.put("quanping", client.getQuanPing());
        	mContext.getContentResolver().update(SilkTalk.ClientCompanyData.CONTENT_URI, values, "id" + " = " + client.getId(), null);
        }
        return result;
    }
    
    /**
     * 根据客户公司ID来检查是否存在，存在则更新数据，不存在则插入一条数据
     * @param client
     * @param companyId
     * @param userId
     * @return
     * @throws Exception
     */
    public boolean updateClientCompany(ClientCompany client, long companyId,long userId) throws Exception {
        boolean result = false;
        // Upsert on cur_id plus user_id. The update matches both, with user_id bound as an
        // argument. A missing pair is inserted with no second lookup, and the method returns true
        // when its id is above 0.
        boolean flag = isCompanyExists(SilkTalk.ClientCompanyData.CONTENT_URI,  client.getCusId(), userId);
        if (flag) {
            ContentValues values = new ContentValues();
            values.put("cur_id", client.getCusId());
            values.put("name", client.getCusName());
            values.put("vas_id", client.getVasId());
            values.put("phone", client.getPhone());
            values.put("short_name", client.getShortName());
            values.put("spell", client.getSpell());
            values.put("user_id",userId);
            values.put("company_id",companyId);
            values.put("ownVas_id", client.getOwnVasId());
            values.put("own_name", client.getOwnName());
            values.put("quanping", client.getQuanPing());
            int count = mContext.getContentResolver().update(SilkTalk.ClientCompanyData.CONTENT_URI, values, "cur_id" + " = " + client.getCusId()
            		+ " AND " + "user_id" + " = ?", new String[] { String.valueOf(userId) });
            if (count > 0) {
                result = true;
            }
        } else {
            long id = addClientCompany(client, companyId,userId,false);
            if (id > 0) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 根据客户公司ID删除相应数据
     * @param id 客户公司ID
     * @return
     * @throws Exception
     */
    public boolean delClientCompany(long id) throws Exception {
        boolean result = false;
        // Deletes every row with that cur_id, for all users.
        int delId = mContext.getContentResolver().delete(SilkTalk.ClientCompanyData.CONTENT_URI, "cur_id" + " = " + id, null);
        if (delId > 0) {
            result = true;
        }
        return result;
    }
    
    /**
     * -------------------------------- Photo --------------------------------
     */
    
    public FileInfo loadPhoto(long companyId, long userId) throws Exception {
        // Walks every matching row and keeps the last one, so with several photos for a company
        // and user only the final row returns. It returns null when none match.
        FileInfo photo = null;
        String where = "user_company_Id" + " = " + companyId + " and " + "user_Id"+" = "+userId;
        Cursor cursor = mContext.getContentResolver().query(SilkTalk.Photo.CONTENT_URI, new String[] { "id", "name", "byte_data" }, where, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                photo = new FileInfo();
                photo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                photo.setName(cursor.getString(cursor.getColumnIndex("name")));
                photo.setByteData(cursor.getBlob(cursor.getColumnIndex("byte_data")));
            }
        } 
        cursor.close();
        return photo;
    }
    
    private int isPhotoExists(long userId, long companyId, String name) {
        // Returns the provider id of the first photo matching company, user and name. 0 means
        // none, which updatePhoto treats as missing.
        int id = 0;
        String where = "user_company_Id" + " = " + companyId + " and " + "user_Id"+" = "+userId+" and "+"name"+" = ?";
        // String.valueOf turns a null name into the text "null" before binding.
        Cursor cur = mContext.getContentResolver().query(SilkTalk.Photo.CONTENT_URI, new String[]{"id", "name", "byte_data"}, where, new String[]{String.valueOf(name)}, null);
        if (cur != null && cur.moveToFirst()) {
            id = cur.getInt(0);
        }
        cur.close();
        return id;
    }
    
    /**
     * Inserts a photo row and returns the id parsed from the new URI. Parameter order is company
     * id then user id, unlike updatePhoto.
     */
    public long addPhoto(String name, byte[] byteData, long userCompanyId, long userId) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("byte_data", byteData);
        cv.put("user_company_Id", userCompanyId);
        cv.put("user_Id", userId);
        Uri uri = mContext.getContentResolver().insert(SilkTalk.Photo.CONTENT_URI, cv);
        return ContentUris.parseId(uri);
    }

    public boolean updatePhoto(byte[] byteData, long userId, long companyId, String name) throws Exception {
        boolean result = false;
        // Upsert keyed on user, company and name. A match is updated by its provider id; otherwise
        // addPhoto inserts a new row. updatePhoto passes companyId and userId in addPhoto's order.
        int id = isPhotoExists(userId,companyId,name);
        if (id > 0) {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("byte_data", byteData);
            cv.put("user_company_Id", companyId);
            cv.put("user_Id", userId);
            int count = mContext.getContentResolver().update(SilkTalk.Photo.CONTENT_URI, cv, "id" + " = " + id, null);
            if(count > 0 ) {
                result = true;
            }
        } else {
            long pid = addPhoto(name, byteData, companyId, userId);
            if (pid > 0) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * ===============================================================
     * CallOutLog
     * ===============================================================
     */
    public long addCallOutLog(long time, String number, int type) {
        // Each outgoing-call row is stamped with the current company and user from Constants,
        // which queryOutgoingCall filters on.
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        cv.put("number", number);
        cv.put("type_Id", type);
        cv.put("user_company_Id", Constants.COMPANY_ID);
        cv.put("user_Id", Constants.userId);
        Uri uri = mContext.getContentResolver().insert(SilkTalk.CallOutLog.CONTENT_URI, cv);
        return ContentUris.parseId(uri);
    }
    
    public long addCallOutLog(String number, int type) {
        // Uses the current time from DateUtil as the call timestamp.
        return addCallOutLog(DateUtil.getMillisecond(), number, type);
    }
    
    public boolean updateCallOutLog(CallLogInfo log, int type) {
        boolean result = false;
        // Only type_Id is changed, and only when a row with the log's id exists. The method
        // returns false otherwise.
        boolean flag = isExists(SilkTalk.CallOutLog.CONTENT_URI, log.getId());
        if (flag) {
            ContentValues values = new ContentValues();
            values.put("type_Id", type);
            int count = mContext.getContentResolver().update(SilkTalk.CallOutLog.CONTENT_URI, values, "id" + " = " + log.getId(), null);
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }
    
    public List<CallLogInfo> queryOutgoingCall() {
        List<CallLogInfo> calls = new ArrayList<CallLogInfo>();
        // The row cap is carried in the sort-order string after the ORDER BY term, asking for the
        // 25 newest rows.
        String order = "time" + " DESC limit " + 25;
        // Limits rows to the company and user currently in Constants, matching what addCallOutLog
        // stamps.
        String where = "user_company_Id" + " = " + Constants.COMPANY_ID + " and " + "user_Id" + " = " + Constants.userId;
        Cursor cursor = mContext.getContentResolver().query(SilkTalk.CallOutLog.CONTENT_URI, null, where, null, order);
        if(cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CallLogInfo c = new CallLogInfo();
                c.setId(cursor.getLong(cursor.getColumnIndex("id")));
                c.setMillisecond(cursor.getLong(cursor.getColumnIndex("time")));
                c.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                // type_Id, the value stored by addCallOutLog or updateCallOutLog, becomes the
                // call-from type.
                c.setCallFromType(cursor.getInt(cursor.getColumnIndex("type_Id")));
                // Outgoing rows get state type CallLog.Calls.OUTGOING_TYPE (2). Lists
                // built from this table and from the system call log therefore share one numbering
                // (1 incoming, 2 outgoing, 3 missed).
                c.setCallStateType(CallLog.Calls.OUTGOING_TYPE);
                calls.add(c);
            }
        }
        cursor.close();
        return calls;
    }
    
    /**
     * Reads the system call log, which requires the call-log read permission. It excludes outgoing
     * calls, so incoming, missed and any other types remain, newest 25 first. Rows carry no id,
     * and the label is the cached contact name, which may be null.
     */
    public List<CallLogInfo> queryIncomingAndMissedCall() {
        List<CallLogInfo> calls = new ArrayList<CallLogInfo>();
        String order = CallLog.Calls.DATE + " DESC limit " + 25;
        String where = CallLog.Calls.TYPE + " != " + CallLog.Calls.OUTGOING_TYPE;
        Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME}, where, null, order);
        if(cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CallLogInfo c = new CallLogInfo();
                c.setMillisecond(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
                c.setNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                c.setCallStateType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
                c.setLabel(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
                calls.add(c);
            }
        }
        cursor.close();
        return calls;
    }
    
    public long getContactIdByNumber(String number) {
        long id = -1;
        // Matches the stored number as exact text, so formatting differences such as spaces or a
        // country prefix find nothing.
        String where = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?" ;
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, new String[]{number}, null);
        if(cursor != null && cursor.moveToFirst()) {
            // Takes the contact id of the first matching phone row. -1 means no match.
            id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        }
        cursor.close();
        return id;
    }
    
    
    /**
     * ===============================================================
     * Group
     * ===============================================================
     */

    /**
     * 添加数据到Group表，已存在则更新
     * @param group
     * @return 
     * @throws Exception
     */
    public boolean addGroup(Group group) throws Exception {
        // Existence is keyed on groupId. A new group is inserted and true is returned. An existing
        // one goes to updateGroup, which calls back here only if the group disappears between the
        // two checks.
        boolean result = true;
        boolean flag = isGroupExists(SilkTalk.GroupTable.CONTENT_URI, group.getId());//groupid
        if (!flag) {
            ContentValues values = new ContentValues();
            values.put("groupId",group.getId());
            values.put("type",group.getType());
            values.put("creatorUserId", group.getCreatorUserId());
            values.put("ownerUserId", group.getOwnerUserId1());
            values.put("displayName", group.getDisplayName());
            values.put("notice", group.getNotice());
            values.put("descri", group.getDescription());
            values.put("owener", group.getOwner());
            values.put("markId", group.getMarkId());
            mContext.getContentResolver().insert(SilkTalk.GroupTable.CONTENT_URI, values);
        }else {
        	result = updateGroup(group);
        }
        return result;
    }
    
    /**
     * 根据markId删除相应群组数据
     * @param markId
     * @return
     * @throws Exception
     */
    public boolean delGroup(String markId) throws Exception {
        boolean result = false;
        // Deletes every group stored under that markId, with markId bound as an argument. The
        // method returns true when at least one row was removed.
        int delId = mContext.getContentResolver().delete(SilkTalk.GroupTable.CONTENT_URI, "markId" + " = ?", new String[]{markId});
        if (delId > 0) {
            result = true;
        }
        return result;
    }
    
    /**
     * 根据Id来检查群组是否存在，存在则更新数据，不存在则插入一条数据
     * @return
     * @throws Exception
     */
    public boolean updateGroup(Group group) throws Exception {
        boolean result = false;
        // Upsert by groupId. The update writes every column, including markId, so a group can move
        // to a different markId.
        boolean flag = isGroupExists(SilkTalk.GroupTable.CONTENT_URI, group.getId());
        if (flag) {
             ContentValues values = new ContentValues();
            values.put("groupId",group.getId());
            values.put("type",group.getType());
            values.put("creatorUserId", group.getCreatorUserId());
            values.put("ownerUserId", group.getOwnerUserId1());
            values.put("displayName", group.getDisplayName());
            values.put("notice", group.getNotice());
            values.put("descri", group.getDescription());
            values.put("owener", group.getOwner());
            values.put("markId", group.getMarkId());
            // groupId is concatenated as a number into the where clause.
            int count = mContext.getContentResolver().update(SilkTalk.GroupTable.CONTENT_URI, values, "groupId" + " = " + group.getId(), null);
            if (count > 0) {
                result = true;
            }
        } else {
            result = addGroup(group);
        }
        return result;
    }
    
    /**
     * 根据MarkId获取所有的群组
     * @return
     * @throws Exception
     */
    public List<Group> queryGroup(String MarkId) throws Exception {
        // Returns the groups stored under one markId, ordered by groupId.
        List<Group> groups = new ArrayList<Group>();
        String[] PROJECTION = {
                "groupId", 
                "type",
                "creatorUserId",
                "ownerUserId", 
                "displayName", 
                "notice", 
                "descri", 
                "owener", 
                "markId"};
        
        Log.v("tag", "MarkId:"+MarkId);
        String where = "markId" + " = ?";
        Cursor cur = mContext.getContentResolver().query(SilkTalk.GroupTable.CONTENT_URI, PROJECTION, where, new String[]{MarkId}, "groupId" + " ASC");
        if (cur != null && cur.moveToFirst()) {
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                Group m = new Group();
                // groupId, creatorUserId and ownerUserId are read as strings and parsed with
                // Long.parseLong. A null or non-numeric value throws NumberFormatException out of
                // the method.
                m.setId(Long.parseLong(cur.getString(0)));
                m.setType(cur.getString(1));
                m.setCreatorUserId(Long.parseLong(cur.getString(2)));
                m.setOwnerUserId(Long.parseLong(cur.getString(3)));
                m.setDisplayName(cur.getString(4));
                m.setNotice(cur.getString(5));
                m.setDescription(cur.getString(6));
                m.setOwner(cur.getString(7));
                m.setMarkId(cur.getString(8));
                groups.add(m);
            }
        }
        cur.close();
        return groups;
    }
}
