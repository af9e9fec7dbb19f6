package com.talrolia.ezgc.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * 从json中解析字符串内容
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public static String getValue(JSONObject json, String key, String def){
		// Returns def when the key is missing, holds JSON null, or cannot be converted. Conversion
		// errors are swallowed.
		String value = def;
		try{
			if(!json.isNull(key)){
				value = json.getString(key);
			}
		}catch(JSONException e){
		}
		return value;
	}
	
	/**
	 * 从json中解析int型的内容值
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public static int getValue(JSONObject json, String key, int def){
		int value = def;
		try{
			if(!json.isNull(key)){
				value = json.getInt(key);
			}
		}catch(JSONException e){
		}
		return value;
	}
	
	/**
	 * 从json中解析long型的内容值
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public static long getValue(JSONObject json, String key, long def){
		long value = def;
		try{
			if(!json.isNull(key)){
				value = json.getLong(key);
			}
		}catch(JSONException e){
		}
		return value;
	}
	
	/**
	 * 从json中解析bool型的内容值
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public static boolean getValue(JSONObject json, String key, boolean def){
		boolean value = def;
		try{
			if(!json.isNull(key)){
				value = json.getBoolean(key);
			}
		}catch(JSONException e){
		}
		return value;
	}
	
	/**
	 * 从json中解析byte型的内容值
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public static byte getValue(JSONObject json, String key, byte def){
		byte value = def;
		try{
			if(!json.isNull(key)){
				// The value is read as int and narrowed, so 300 becomes 44 and 255 becomes -1.
				value = (byte) json.getInt(key);
			}
		}catch(JSONException e){
		}
		return value;
	}
}
