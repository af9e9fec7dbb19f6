/*
 * Holds the names a local database and content provider use: the authority string plus one nested
 * constants class per table, giving its table name, column names and, for some tables, a content
 * URI, MIME types and a default sort order. Nothing here runs; other code reads these strings to
 * build SQL and URIs, so changing a value renames that table or column for every user of it. Every
 * nested class implements BaseColumns yet redeclares _ID as "id", which hides the inherited "_id"
 * whenever the constant is reached through the nested class.
 */
package com.talrolia.ezgc.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Only static members; callers reach the nested classes, e.g. SilkTalk.Messages.TABLE_NAME, for
 * table and column names.
 */
public class SilkTalk {
	/**
	 * Holds the same string as AUTHORITY; every CONTENT_URI below is built from AUTHORITY, so only
	 * that constant feeds the URIs in this file.
	 */
	public static final String AUTHORITY_SILKTALK = "com.talrolia.ezgc.provider.SilkTalk";
	public static final String AUTHORITY = "com.talrolia.ezgc.provider.SilkTalk";

	/**
	 * 订阅最近列表
	 * 
	 */
	public static final class NearListSQL implements BaseColumns {

		/**
		 * NearListSQL, ConversationSQL and Messages define no CONTENT_URI or MIME type, so they
		 * are addressed only by TABLE_NAME and their column constants.
		 */
		public static final String TABLE_NAME = "nearlist";
		public static final String _ID = "id";
		public static final String USER = "user";
		public static final String MARK = "mark";
	}

	/**
	 * 聊天记录
	 * 
	 */
	public static final class ConversationSQL implements BaseColumns {

		public static final String TABLE_NAME = "conversation";
		public static final String _ID = "id";
		public static final String USER = "user";
		public static final String MARK = "mark";
		public static final String TYPE = "type";
	}

	/**
	 * 消息表
	 * 
	 */
	
	public static final class Messages implements BaseColumns {

	    /** 表名 */
	    public static final String TABLE_NAME = "messages";
	    public static final String _ID = "id";

	 
	    
	    /** 时间戳 */
	    public static final String SENTTIME = "senttime";
	   
	    public static final String MILLISECOND = "millisecond";
	    /** 聊天内容 */
	    public static final String CONTENT = "content";
	    /** 发送者 */
	    public static final String SENDER = "sender";
	    /** 接收者 */
	    public static final String RECIPIENT = "recipient";
	    /** 聊天类型 */
	    public static final String TYPE = "type";
	    /** 聊天时间 */
	    public static final String CHATDAY = "chatday";
	    /** 照片存储地址 */
	    public static final String PICTURE_URL = "picture_url";
	  
	    /** 语音存储地址 */
	    public static final String SOUND_URL = "sound_url";
	    /** 语音时长 */
	    public static final String SOUND_LENGTH = "sound_length";
	}
	
	/**
	 * 部门表
	 * 
	 */
	public static final class Department implements BaseColumns {

		public static final String TABLE_NAME = "Department";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME);

		/**
		 * Only the directory MIME type is declared for Department; unlike Employees it has no
		 * CONTENT_ITEM_TYPE constant.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.srt.department";

		/**
		 * Names the column held in _NAME, so renaming that column means editing this string as
		 * well.
		 */
		public static final String DEFAULT_SORT_ORDER = "name ASC";
		public static final String _ID = "id";
		// 部门名称
		public static final String _NAME = "name";
		/**
		 * Mixed-case "company_Id", the same string Employees uses; SQLite compares column names
		 * without regard to case.
		 */
		public static final String COMPANY_ID = "company_Id";
		// 上级部门ID
		public static final String PARENT_ID = "super_id";
		// 部门顺序
		public static final String ORDER = "dep_order";
		// 所属VASID
		public static final String VAS_ID = "vas_id";
		// 部门级别
		public static final String LEVEL = "level";
		public static final String PINYIN = "pinyin";
		public static final String SPELL = "spell";
	}

	/**
	 * 员工表
	 * 
	 */
	public static final class Employees implements BaseColumns {

		/**
		 * Capitalised table name, so CONTENT_URI below ends in /Employees.
		 */
		public static final String TABLE_NAME = "Employees";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.srt.employees";
		/**
		 * Item MIME type for a single row, paired with the directory type above.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.srt.employees";

		public static final String DEFAULT_SORT_ORDER = "name ASC";
		public static final String _ID = "id";
		// 用户姓名
		public static final String _NAME = "name";
		// VAS ID
		public static final String VAS_ID = "vas_id";
		// 用户编号
		public static final String COMPANY_NUMBER = "companyNumber";
		// 公司号码
		public static final String MAIN_NUM = "main_num";
		// 分机号码
		public static final String EXT_NUM = "ext_num";
		// section ID
		public static final String PARENT_ID = "parent_id";
		/**
		 * Employees.PARENT_ID maps to "parent_id" while Department.PARENT_ID maps to "super_id",
		 * so the same constant name stands for different column names in the two tables.
		 */
		public static final String COMPANY_ID = "company_Id";
		// 职位
		public static final String Position = "position";
		public static final String EMAIL = "email";
		// 头像URL
		public static final String PHOTO_URL = "photo_url";
		public static final String PHOTO_BIG_URL = "photo_big_url";
		public static final String ORDER = "emp_order";
		// 性别
		public static final String SEX = "sex";
		public static final String PINYIN = "pinyin";
		public static final String QUANPING = "quanping";
		public static final String SPELL = "spell";
	}

	/**
	 * 照片
	 * 
	 */
	public static final class Photo implements BaseColumns {

		public static final String TABLE_NAME = "photo";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME);

		/**
		 * Concatenation yields vnd.android.cursor.dir/vnd.srt.photo, so the MIME subtype follows
		 * TABLE_NAME and changes if the table is renamed.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.srt."
				+ TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.srt."
				+ TABLE_NAME;

		public static final String DEFAULT_SORT_ORDER = "name ASC";
		public static final String _ID = "id";
		// 用户名
		public static final String _NAME = "name";
		// 用户ID
		public static final String USER_ID = "user_Id";
		public static final String USER_COMPANY_ID = "user_company_Id";
		// 图片
		public static final String BYTE_DATA = "byte_data";
	}
	
	/**
	 * 呼叫表
	 * 
	 */
	public static final class CallOutLog implements BaseColumns {

		public static final String TABLE_NAME = "calloutlog";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.srt."
				+ TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.srt."
				+ TABLE_NAME;

		/**
		 * Descending on the TIME column, so the row with the largest time value comes first.
		 */
		public static final String DEFAULT_SORT_ORDER = "time DESC";
		public static final String _ID = "id";
		
		public static final String USER_ID = "user_Id";
		public static final String USER_COMPANY_ID = "user_company_Id";
		
		public static final String TYPE_ID = "type_Id";
		public static final String NUMBER = "number";
		public static final String TIME = "time";
	}
	
	
	
	/**
	 * 通讯录表
	 * 
	 */
	public static final class Client implements BaseColumns {

		public static final String TABLE_NAME = "Client";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.srt.client";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.srt.client";

		/**
		 * Sorts on "name", the value of NAME in this class; Client has no _NAME constant.
		 */
		public static final String DEFAULT_SORT_ORDER = "name ASC";
		public static final String _ID = "id";
		/**
		 * 用户健
		 */
		public static final String CUS_ID= "cus_id";
		/**
		 * 公司健
		 */
		public static final String COMPANY_ID = "company_id";
		/**
		 * VAS健
		 */
		public static final String VAS_ID = "vas_id";
		public static final String SECOND_NUM = "second_num";
		
		public static final String USER_ID = "user_id";
		
		public static final String NAME = "name";
		public static final String USER_NO = "user_no";
		public static final String CLIENT_CODE = "client_code";
		public static final String MAIN_NUM = "main_num";
		public static final String STATION = "station";
		public static final String COMPANY_NUM = "company_num";
		public static final String CHECK_STATE = "check_state";
		public static final String COMPANY_NAME = "company_name";
		public static final String SEX = "sex";
		public static final String THIRD_NUM = "third_num";
		public static final String FAX = "fax";
		public static final String EMAIL = "email";
		public static final String CITY = "city";
		public static final String NICKNAME = "nickname";
		//兴趣爱好
		public static final String INTEREST = "interest";
		//首字母
		public static final String FIRST_INFO = "first_info";
		public static final String SPECIAL_DATE = "special_date";
		//拼音
		public static final String PINYIN = "pinyin";
		//全拼
		public static final String QUANPING = "quanping";
		//姓名首个字母
		public static final String SPELL = "spell";
		//群组名称
		public static final String GROUP_NAME = "group_name";
		//群组ID
		public static final String GROUP_ID = "group_id";
	}
	
	/**
	 * 通讯录公司表
	 * 
	 */
	public static final class ClientCompanyData implements BaseColumns {

		public static final String TABLE_NAME = "Clientcompany";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME);

		/**
		 * The MIME subtype is written clientCompany while TABLE_NAME is Clientcompany; the two
		 * strings are typed separately, unlike Photo where one is built from the other.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.srt.clientCompany";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.srt.clientCompany";

		public static final String DEFAULT_SORT_ORDER = "name ASC";
		public static final String _ID = "id";
		/**
		 * 公司健
		 */
		public static final String COMPANY_ID = "company_id";
		/**
		 * VAS健
		 */
		public static final String VAS_ID = "vas_id";
		
		public static final String USER_ID = "user_id";
		/**
		 * 名称
		 */
		public static final String NAME = "name";
		/**
		 * 认证ID
		 */
		public static final String OWNVAS_ID = "ownVas_id";
		
		/**
		 * 用户编号
		 */
		public static final String USER_NO = "user_no";
		/**
		 * 公司编号
		 */
		public static final String COMPANY_NUM = "company_num";
		
		/**
		 * 拥有者名字
		 */
		public static final String OWN_NAME = "own_name";
		public static final String PHONE = "phone";
		public static final String PINYIN = "pinyin";
		public static final String QUANPING = "quanping";
		public static final String SPELL = "spell";
		/**
		 * 短名称
		 */
		public static final String SHORT_NAME = "short_name";
		public static final String CUR_ID = "cur_id";
	}
	
	/**
	 * 群组表
	 * 
	 */
	public static final class GroupTable implements BaseColumns{
		
		 //表名
		 public static final String TABLE_NAME = "group_table";
		 //内容URI	 
		 public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);
		 //内容MIME类型
		 public static final String CONTENT_TYPE ="vnd.android.cursor.dir/vnd.srt."+TABLE_NAME;
		 //内容项目MIME类型
		 public static final String CONTENT_ITEM_TYPE ="vnd.android.cursor.item/vnd.srt."+TABLE_NAME;
		 //默认排序
		 public static final String DEFAULT_SORT_ORDER = "groupId ASC";
		 //表主键
		 public static final String _ID = "id";
		 //群组ID
		 public static final String _GROUP_ID = "groupId";
		 public static final String _MARKID = "markId";
		 public static final String _DISPLAY_NAME = "displayName";
		 /**
		  * _OWENER and _OWENER_ID name two different columns, "owener" and "ownerUserId", spelled
		  * exactly as written here.
		  */
		 public static final String _OWENER = "owener";
		 public static final String _OWENER_ID = "ownerUserId";
		 public static final String _CREATORUSERID = "creatorUserId";
		 public static final String _NOTICE = "notice";
		 public static final String _TYPE = "type";
		 /**
		  * The column is "descri", not "desc", which is also an SQL keyword; code should take the
		  * name from this constant.
		  */
		 public static final String _DESC = "descri";  

	}
	
}
