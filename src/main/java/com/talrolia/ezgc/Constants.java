/*
 * Holds process-wide settings and runtime state as public static fields. Most of them are mutable,
 * so any class can read and overwrite them. They last only as long as the process and start again
 * from the initialisers here. server rewrites server addresses according to a system property. The
 * final arrays map fixed indices to drawable ids, permission codes, query keys and call modes.
 */
package com.talrolia.ezgc;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 全局常量及运行时状态（登录用户、网络错误码、界面状态等）
 */
public class Constants {

	/**
	 * 服务器主机设置：系统属性 ezgc.server.host 设置后，代码中的各服务器地址（*.example 主机名、会议地址
	 * 203.0.113.10 及名片识别 bcr2.intsig.net）都换成该主机，端口与路径不变；未设置时保持原名。
	 */
	public static final String SERVER_HOST_PROPERTY = "ezgc.server.host";

	/**
	 * 把地址中的服务器主机换成设置的主机。地址可以是 "主机"、"主机:端口" 或 "http://主机[:端口]/路径"。
	 */
	public static String server(String address) {
		// The property is read on every call, so a change applies to the next address built. When
		// it is unset or empty, or when the address is null, the address comes back unchanged.
		String host = System.getProperty(SERVER_HOST_PROPERTY);
		if (host == null || host.length() == 0 || address == null) {
			return address;
		}
		// Only the first match is replaced, and only a host at the start of the string or right
		// after "//" that is followed by ':', '/' or the end. "$1" writes back that prefix, so a
		// scheme, port and path stay as they were: a matching host followed by ":81" becomes the
		// set host followed by ":81". The set host goes into a replacement string, so any '$' or
		// '\' in it is read as a group reference or escape.
		return address.replaceFirst("(^|//)([\\w.-]+\\.example|203\\.0\\.113\\.10|bcr2\\.intsig\\.net)(?=[:/]|$)", "$1" + host);
	}

	/** 请求参数表中命令的键 */
	public static final String cmdId = "cmdId";

	/**
	 * 最近一次操作的错误码：-1 正常，1000 其他异常，1001 内存不足，2002 超时，2003 连接失败，2004 无返回
	 */
	public static int STATE = -1;
	/**
	 * These codes, like the other plain static fields here, have no synchronisation. A value
	 * written on a background thread may therefore be seen late by another thread.
	 */
	public static int SYNS_TYPE = -1;
	public static int DownCode = 0;
	public static int EMP_PRORESS = 0;

	// 登录用户
	public static String COMPANY_NUMBER = "";
	/**
	 * The login strings start as "" rather than null, so equals and concatenation work on them
	 * before anyone signs in.
	 */
	public static String USER_NAME_VALUE = "";
	public static String PASSWORD_VALUE = "";
	public static String PHONE_NUMBER = "";
	/**
	 * The ids start at 0 and the flags below start at false until assigned.
	 */
	public static long COMPANY_ID;
	public static long OA_COMPANY_ID;
	public static long userId;
	public static String markId = "";
	public static String userMarkId = "";
	public static String ext = "";
	public static String GroupId = "";
	public static String FeeType = "";
	public static String PERM_CODES = "";
	/**
	 * Unlike the fixed keys further down, this holds a fixed text rather than a time and is not
	 * final, so any class can overwrite it.
	 */
	public static String currentLoginTime = "current_login_time";
	public static boolean isLogin;
	public static boolean isLoginByPhone;
	public static boolean isFirstLoginByPhone;
	/**
	 * Starts at -1, a value apart from 0 and 1.
	 */
	public static int isFreeCompany = -1;
	public static boolean isOut;
	public static boolean isHome;
	public static boolean isReconnected;
	public static boolean isChatListener;

	/** 在线状态：0 在线，1 忙碌，2 离开，3 离线 */
	public static int onLine_states_code = 0;
	public static int tempStateCode = 0;
	public static int phoneStateCode;

	// 通知
	public static final int MESSAGE_NOTIFICATION = 1;
	/**
	 * The two notification ids differ, so posting one kind of notification does not replace the
	 * other, which Android does for equal ids.
	 */
	public static final int GROUP_MESSAGE_NOTIFICATION = 2;

	// 设置
	public static final String SHARED_PREFERENCES_FIRST_LOGIN = "first_login";
	/**
	 * These values are key names for stored settings. Renaming one leaves values saved under the
	 * old key unread.
	 */
	public static final String SHARED_PREFERENCES_FIRST_SYNC = "first_sync";
	public static final String SHARED_PREFERENCES_SETTING_DOWNLOAD_IMG = "setting_download_img";
	public static final String SHARED_PREFERENCES_SETTING_PLAY_SOUND = "setting_play_sound";
	public static final String SHARED_PREFERENCES_SYNC_CYCLE = "sync_cycle";
	/**
	 * Playing sounds defaults to on; the other flags here default to off.
	 */
	public static boolean sPlaySound = true;
	public static boolean sIsBackgroudSync;
	public static boolean IsExporting;
	public static boolean IsSendSMS;
	public static String sSrtDirectNumber = "9516519,";
	public static String sSrtClientType = "business";
	public static int sServerIsUpdate;
	public static String sServerDownloadUrl = "";
	public static String UPDATECONTENT = "";
	/** 界面主题：0 默认，1 白色，2 蓝色 */
	public static Long SETUITYPEID = 0L;
	public static int LANGUAGE_TYPE;
	public static byte TFHB;
	public static byte SETCALLBACK_PERMISSION;

	// 拨号
	public static final byte CALL_DIRECT = 0;
	/**
	 * The three call modes are the distinct bytes 0, 1 and 2.
	 */
	public static final byte CALL_95_BACK = 1;
	public static final byte CALL_95_DIRECT = 2;
	/** 不走回拨的特殊号码 */
	public static final String[] NUMBERS = { "110", "119", "120", "122", "112", "10086", "10010", "10000" };
	/**
	 * These are two action strings prefixed with the app's package name; sender and receiver must
	 * use the same constant.
	 */
	public static final String GONE = "com.talrolia.ezgc.DIAL_GONE";
	public static final String VISLIB = "com.talrolia.ezgc.DIAL_VISIBLE";

	// MEG 权限校验
	/** 功能代码：0 电话录音，1 电话会议 */
	public static final String[] EMPLOYEE_FUNC = { "meg_0018", "meg_0019" };
	/**
	 * Index i holds String.valueOf(i), from "0" to "3".
	 */
	public static final String[] CONTROL_TYPE = { "0", "1", "2", "3" };

	/** 每次从本地库读出的聊天记录条数 */
	public static final int CHAT_STORE_COUNT = 20;
	/**
	 * Seven ids, 1001 to 1007 in order.
	 */
	public static final int[] COMMON_INPUT_ID_LIST = { 1001, 1002, 1003, 1004, 1005, 1006, 1007 };
	public static final String[] DOC_QUERY_PARAM = { "doc_query_opt", "doc_query_subject" };
	/** 权限表：每行 { 功能代码, "1" 有权限 / "0" 无权限 } */
	public static String[][] NEW_PERMISSIONS = new String[16][];
	static {
		// Runs once at class load. It fills all 16 rows with the row index as the code and "1", so
		// every code from "0" to "15" counts as granted until a row is replaced. Each row is its
		// own array, so changing one leaves the others alone.
		for (int i = 0; i < NEW_PERMISSIONS.length; i++) {
			NEW_PERMISSIONS[i] = new String[] { String.valueOf(i), "1" };
		}
	}

	// 位置、屏幕
	public static double CURRENT_LAT;
	/**
	 * The location starts at 0.0 until set.
	 */
	public static double CURRENT_LON;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	/**
	 * Starts at 1 rather than 0, so scaling by it before the real density is stored leaves sizes
	 * unchanged instead of zeroing them or giving infinity.
	 */
	public static float SCREEN_DENSITY = 1;
	public static int SCREEN_DENSITYDPI;
	/**
	 * SHEIGHT starts at 800 and is separate from SCREEN_HEIGHT, which starts at 0.
	 */
	public static int SHEIGHT = 800;

	// 日期选择
	public static final int START_YEAR = 1990;
	public static final int END_YEAR = 2100;
	/**
	 * Both are computed once at class load and do not follow later date changes unless reassigned.
	 * The month is 1-based because Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
	 */
	public static int mYear = Calendar.getInstance().get(Calendar.YEAR);
	public static int mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

	// 界面状态
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static String activityName = "";
	/**
	 * activityList and these Context fields keep strong references for as long as they stay set.
	 */
	public static Context crmActivity;
	public static Context oaActivity;
	public static int mLayout_flag;
	/** CRM 各页的筛选状态 */
	public static boolean[] catages_flag = new boolean[5];
	/**
	 * Five entries all starting at 1, the same length as catages_flag, whose entries all start
	 * false.
	 */
	public static int[] catages_type = { 1, 1, 1, 1, 1 };

	// 图标：{ 普通, 选中 }
	public static final int[] mReport_icon = { R.drawable.navi_report, R.drawable.navi_report_red };
	/**
	 * In every pair, index 0 is the normal drawable and index 1 the selected one, in the plain,
	 * _white and _blue arrays alike.
	 */
	public static final int[] mReport_icon_white = { R.drawable.navi_report_white, R.drawable.navi_report_red_white };
	public static final int[] mReport_icon_blue = { R.drawable.navi_report_blue, R.drawable.navi_report_red_blue };
	public static final int[] mAnnouncement_icon = { R.drawable.navi_anncum, R.drawable.navi_anncum_red };
	public static final int[] mAnnouncement_icon_white = { R.drawable.navi_anncum_white, R.drawable.navi_anncum_red_white };
	public static final int[] mAnnouncement_icon_blue = { R.drawable.navi_anncum_blue, R.drawable.navi_anncum_red_blue };
	public static final int[] mApplication_icon = { R.drawable.navi_application, R.drawable.navi_application_red };
	public static final int[] mApplication_icon_white = { R.drawable.navi_application_white, R.drawable.navi_application_red_white };
	public static final int[] mApplication_icon_blue = { R.drawable.navi_application_blue, R.drawable.navi_application_red_blue };
	public static final int[] mStates_icon = { R.drawable.navi_states, R.drawable.navi_states_red };
	public static final int[] mStates_icon_white = { R.drawable.navi_states_white, R.drawable.navi_states_red_white };
	public static final int[] mStates_icon_blue = { R.drawable.navi_states_blue, R.drawable.navi_states_red_blue };
	public static final int[] mCustomers_icon = { R.drawable.navi_customer, R.drawable.navi_customer_red };
	public static final int[] mCustomers_icon_white = { R.drawable.navi_customer_white, R.drawable.navi_customer_red_white };
	public static final int[] mCustomers_icon_blue = { R.drawable.navi_customer_blue, R.drawable.navi_customer_red_blue };
	public static final int[] mOpportunities_icon = { R.drawable.navi_opportunities, R.drawable.navi_opportunities_red };
	public static final int[] mOpportunities_icon_white = { R.drawable.navi_opportunities_white, R.drawable.navi_opportunities_red_white };
	public static final int[] mOpportunities_icon_blue = { R.drawable.navi_opportunities_blue, R.drawable.navi_opportunities_red_blue };
	public static final int[] mV_plan_icon = { R.drawable.navi_visitplan, R.drawable.navi_visitplan_red };
	public static final int[] mV_plan_icon_white = { R.drawable.navi_visitplan_white, R.drawable.navi_visitplan_red_white };
	public static final int[] mV_plan_icon_blue = { R.drawable.navi_visitplan_blue, R.drawable.navi_visitplan_red_blue };
	/**
	 * Here the second entry is a hover image rather than a red one, but index 1 still means the
	 * selected state.
	 */
	public static final int[] mV_records_icon = { R.drawable.navi_visitrecords, R.drawable.navi_visitrecords_hover };
	public static final int[] mV_records_icon_white = { R.drawable.navi_visitrecords_white, R.drawable.navi_visitrecords_hover_white };
	public static final int[] mV_records_icon_blue = { R.drawable.navi_visitrecords_blue, R.drawable.navi_visitrecords_hover_blue };
	public static final int[] mCheck_icon = { R.drawable.navi_checkin, R.drawable.navi_checkin_red };
	public static final int[] mCheck_icon_white = { R.drawable.navi_checkin_white, R.drawable.navi_checkin_red_white };
	public static final int[] mCheck_icon_blue = { R.drawable.navi_checkin_blue, R.drawable.navi_checkin_red_blue };
	/** 主界面九宫格图标，与 R.array.main_menu 同序 */
	public static final int[] main_icon_black = { R.drawable.grid_silktalk, R.drawable.grid_colleague,
			R.drawable.grid_client, R.drawable.grid_dialpad, R.drawable.grid_chat, R.drawable.grid_xunzhi,
			R.drawable.grid_crm, R.drawable.grid_oa, R.drawable.grid_conference };
	/** 待办任务图标，下标为表单类型 - 40001000 */
	public static final int[] TASK_ICONS_RED = { R.drawable.panel_cost_icon, R.drawable.panel_cost_icon,
			R.drawable.panel_contract_icon, R.drawable.panel_after_icon, R.drawable.panel_contract_icon,
			R.drawable.panel_contract_icon, R.drawable.panel_contract_icon, R.drawable.panel_cost_icon,
			R.drawable.panel_contract_icon, R.drawable.panel_changing_refunding_icon,
			R.drawable.panel_contract_icon, R.drawable.panel_contract_icon, R.drawable.panel_cost_icon };
}
