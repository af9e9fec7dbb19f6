/*
 * Sends requests over HTTP as JSON and reads single fields back out of JSON replies.
 * getGsonResponse puts the head and payload on the inherited request object and serialises it with
 * Gson. It posts the result as a form body with one content field and returns the raw reply.
 * parseResponse then decodes that reply into a map and picks out one key.
 */
package com.talrolia.ezgc.net;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.talrolia.bus.common.SrtDataHead;
import com.talrolia.bus.common.utils.GsonUtil;
import com.talrolia.bus.http.webapi.WebApiSrtRequest;
import com.talrolia.bus.http.webapi.client.common.HttpClientForAndroid;
import com.talrolia.ezgc.Constants;

import java.lang.reflect.Type;
import java.util.Map;

public class GsonMethods extends HttpClientForAndroid {
	public static final String TAG = GsonMethods.class.getName();
	/**
	 * HTTP数据总线地址
	 */
	private static final String HTTP_ADDRESS = Constants.server("http://login.service.example:7018/httpDataBus/HttpApiSrtDataBus");
	protected GsonUtil<WebApiSrtRequest, Map<String, Object>> gUtil = new GsonUtil<WebApiSrtRequest, Map<String, Object>>();
	public static final String bossHessianPhoneNORegister = "bossHessianPhoneNORegister";
	public static final String ecpJmsLoginByPhoneNO = "ecpJmsLoginByPhoneNO";
	public static final String ezgJmsFindCompanyByPhoneNO = "ezgJmsFindCompanyByPhoneNO";
	
	public String getGsonResponse(SrtDataHead head,Object obj) throws Exception{
		StringBuffer sb = new StringBuffer();
		// request is an instance field, so each call overwrites the previous head and content, and
		// calls on one instance must not overlap.
		request.setHead(head);
		request.setReqContent(obj);
		String content = gUtil.toJson(request);
		Log.i(TAG, HTTP_ADDRESS);
		Log.i(TAG, "================= Request ========================\n" + content);
		sb.append("content=" + content);
		String resp = super.post(sb.toString(), HTTP_ADDRESS);
		Log.i(TAG, HTTP_ADDRESS);
		Log.i(TAG, "================= Response ========================\n" + resp);
		return resp;
	}
	
	public Object parseResponse(String res,String tag){
		Type type = new TypeToken<Map<String, Object>>() {}.getType();
		Map<String, Object> map = gUtil.fromJson(res, type);
		// Returns null when tag is absent from the top-level object.
		return map.get(tag);
	}
}
