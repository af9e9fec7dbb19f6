/*
 * Answers setting questions from stored preferences and system services: whether chat images may
 * load, whether a data sync is due, and whether an incoming message should make a sound. The image
 * and sound flags come from the "silktalk_file_data" preferences. The sync check reads four stored
 * timestamps and a cycle setting through PreferencesUtil. The sound checks also look at the ringer
 * mode and, for chat, whether the app's task is on top.
 */
package com.talrolia.ezgc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;

import com.talrolia.ezgc.Constants;

import java.util.ArrayList;
import java.util.List;

public class SettingUtil {

	/**
	 * 移动网络下是否也加载聊天图片
	 * 
	 * @param context
	 * @return true 移动网络下也加载聊天图片 / false 仅WIFI下加载聊天图片
	 */
	public static boolean getLoadImage(Context context) {
		// Returns the inverse of the stored flag, which defaults to true, so with nothing stored
		// this answers false.
		return !context
				.getSharedPreferences("silktalk_file_data", 0)
				.getBoolean(Constants.SHARED_PREFERENCES_SETTING_DOWNLOAD_IMG,
						true);
	}
	
	/**
	 * 是否为wifi或者配置为2g/3g也能下载原图
	 * <p>Title: isLoadImage</p>
	 * @param context
	 * @return
	 */
	public static boolean isLoadImage(Context context) {
		// Wi-Fi always allows loading; on other networks the stored setting decides.
		return NetUtil.isWIFI(context) || getLoadImage(context); 
	}
	
	/**
	 * 是否需要做数据同步
	 * 
	 */
	public static boolean needToSync(Context context) {
			// A timestamp of 0, the default when nothing is stored, makes the elapsed time exceed
			// any cycle, so sync is reported as due.
			PreferencesUtil pref = PreferencesUtil.getInstance(context);
			PreferencesUtil app = pref.openXML(Constants.GroupId, "config");
			long depTime = app.getLong("dep_syn_date", 0);
			long employeeTime = app.getLong("employees_syn_date", 0);
			PreferencesUtil userConfig = pref.openXML(Constants.markId, "config");
			long clientTime = userConfig.getLong("clients_syn_date", 0);
			long clientCompanyTime = userConfig.getLong("clients_company_syn_date", 0);
			List<Long> times = new ArrayList<Long>();
			times.add(clientTime);
			times.add(clientCompanyTime);
			times.add(depTime);
			times.add(employeeTime);
			// 1: 每天, 2: 每周, 3: 每月
			int symbol = userConfig.getInt(Constants.SHARED_PREFERENCES_SYNC_CYCLE, 1);
			// A day is 86400000 ms. The 30-day value needs a long literal because 2592000000
			// exceeds the int maximum of 2147483647, while 7 days (604800000) still fits. Any
			// other cycle value means no sync.
			if (symbol == 1) {
				return outSyncTime(times, 86400000);
			} else if (symbol == 2) {
				return outSyncTime(times, 86400000 * 7);
			} else if (symbol == 3) {
				return outSyncTime(times, 86400000L * 30);
			}
			return false;
	}
	
	// 判断是否超出可以同步的时间范围
		private static boolean outSyncTime(List<Long> times, long outTime) {
			long nowTime = System.currentTimeMillis();
			for (Long time : times) {
				// 任一数据超过同步周期即需要同步
				if (outTime < nowTime - time) {
					return true;
				}
			}
			return false;
		}
	/**
	 * 接收到聊天内容时是否提示声音
	 * 
	 * @param context
	 * @return true 提示声音 / false 不提示声音
	 */
	public static boolean isPlaySound(Context context) {
		boolean playConfig = context
				.getSharedPreferences("silktalk_file_data", 0)
				.getBoolean(Constants.SHARED_PREFERENCES_SETTING_PLAY_SOUND,
						true);
		
		// Chat sounds also require the app to be in the foreground, unlike isMessagePlaySound.
		return playConfig && isAudioNormal(context) && isFrontRunning(context);
	}
	
	/**
	 * 接收到消息时是否提示声音
	 * @param context
	 * @return
	 */
	public static boolean isMessagePlaySound(Context context) {
		boolean playConfig = context.getSharedPreferences("silktalk_file_data", 0)
				.getBoolean(Constants.SHARED_PREFERENCES_SETTING_PLAY_SOUND, true);
		
		return playConfig && isAudioNormal(context);
	}
	
	/**
	 * 判断系统铃声模式是否为正常模式
	 * @param context
	 * @return
	 */
	public static boolean isAudioNormal(Context context) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 获得当前音频模式
		int ringerMode = mAudioManager.getRingerMode();
		// Vibrate and silent modes both suppress sound.
		return (ringerMode == AudioManager.RINGER_MODE_NORMAL);
	}

	/**
	 * 判断是否是在前台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isFrontRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched. It counts as foreground only when its top activity belongs
		// to the hard-coded package name.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
				.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if ("com.talrolia.ezgc".equals(tasksInfo.get(0).topActivity
					.getPackageName()))
				return true;
		}
		return false;
	}

}
