/*
 * Holds shared numeric constants in three groups: short codes from 1 to 11 with the HANDLER_
 * prefix, short split-screen layout codes, and an int menu time of 15 * 1000 = 15000. Groups reuse
 * values (split_screen_three and HANDLER_UPDATE_REMOTEVIDEO are both 1), so a code only has
 * meaning within its own group.
 */
package com.dorraria.conference.macro;

public class TBConfMacro {
	
	public static final short HANDLER_UPDATE_REMOTEVIDEO = 1;
	public static final short HANDLER_UPDATE_LOCALVIDEO = 2;
	public static final short HANDLER_RESET_CAMERA = 3;
	public static final short HANDLER_FINISH_CONF_ACTIVITY = 5;
	public static final short HANDLER_EXIT_CONFERENCE = 6;
	public static final short HANDLER_AUDIO_OUT_LARGE_CHANEL = 7;
	public static final short HANDLER_VIDEO_OUT_LARGE_CHANEL = 8;
	public static final short HANDLER_SHOW_EXIT_DIALOG = 9;
	public static final short HANDLER_CLOSE_MENU = 10;// 关闭菜单
	public static final short HANDLER_START_CAMERA = 11;

	/** 分屏布局 */
	public static final short SPLIT_SCREEN_IN_SCREEN = 4;// 画中画
	public static final short SPLIT_SCREEN_ONE_SHARE_DATA = 3;
	public static final short SPLIT_SCREEN_ONE_LOCAL_VIDEO = 5;// 一大本地视频
	public static final short SPLIT_SCREEN_ONE_REMOTE_VIDEO = 6;// 一大远端视频

	/** 菜单隐藏时间 */
	public static final int DEFAULT_MENU_TIME = 15 * 1000;

	public static final short split_screen_three = 1;// 三分屏
}
