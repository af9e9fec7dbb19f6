/*
 * Builds the JSON request strings sent to the server. pingJson and pingJsonAndroid each start an
 * envelope with fixed fields, a random serialid and the current time. They then pass the caller's
 * params to pinDeepJson, which copies them in. pinDeepJson and pinListDeepJson call each other to
 * any depth: maps become JSONObjects and lists become JSONArrays.
 */
package com.talrolia.ezgc.net;

import com.talrolia.ezgc.utils.DateUtil;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetMethods {
	public static String pingJson(Map<String, Object> params) {
		JSONObject json = new JSONObject();
		Random random = new Random();
		try {
			json.put("serialid", String.valueOf(random.nextInt()));
			json.put("time", DateUtil.getDate());
			json.put("from", "ezgcontactandroid");
			json.put("version", "5.2.7");
			// The params are merged into the same object after the envelope fields, so a param
			// named serialid, time, from or version replaces the envelope value.
			pinDeepJson(params, json);
		} catch (JSONException e1) {
			// On a JSONException the partly filled object is still serialized and returned.
			e1.printStackTrace();
		}
		return json.toString();
	}

	public static String pingJsonAndroid(Map<String, Object> params) {
		JSONObject json = new JSONObject();
		Random random = new Random();
		try {
			json.put("serialid", String.valueOf(random.nextInt()));
			json.put("time", DateUtil.getDate());
			json.put("from", "android");
			json.put("version", "5.2.7");
			json.put("productName", "ezg");
			json.put("updateTimes", "0");
			pinDeepJson(params, json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 递归拼装json字符串
	 * 
	 * @param params
	 * @param parent
	 */
	public static void pinDeepJson(Map<String, Object> params, JSONObject parent) {

		// params must not be null here, unlike pinListDeepJson, which returns early on null.
		for (Map.Entry<String, Object> m : params.entrySet()) {

			if (m.getValue() instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<String, Object> temp = (Map<String, Object>) m.getValue();
				try {
					JSONObject json = new JSONObject();
					// The child is attached before it is filled. It is the same object, so entries
					// added by the recursive call appear in parent.
					parent.put(m.getKey(), json);
					pinDeepJson(temp, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (m.getValue() instanceof List<?>) {
				List<?> data = (List<?>) m.getValue();
				JSONArray array = new JSONArray();
				try {
					parent.put(m.getKey(), array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pinListDeepJson(data, array);
			} else {
				try {
					parent.put(m.getKey(), m.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 递归拼装json数组
	 * 
	 * @param list
	 * @param parent
	 */
	public static void pinListDeepJson(List<?> list, JSONArray parent) {
		if (list == null || parent == null) {
			return;
		}
		for (Object node : list) {
			if (node instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) node;
				JSONObject obj = new JSONObject();
				parent.put(obj);
				pinDeepJson(data, obj);
			} else if (node instanceof List<?>) {
				List<?> data = (List<?>) node;
				JSONArray array = new JSONArray();
				parent.put(array);
				pinListDeepJson(data, array);
			} else {
				// Scalars inside lists become strings, while map values keep their type. For
				// example, [1, {a: 2}] becomes ["1", {"a": 2}], and a null element becomes "null".
				parent.put(String.valueOf(node));
			}
		}
	}

}
