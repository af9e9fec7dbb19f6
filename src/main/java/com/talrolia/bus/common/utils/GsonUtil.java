/*
 * Wraps a single static Gson instance for turning objects into JSON and back. The first
 * constructor call creates it with the date pattern "yyyy-MM-dd HH:mm:ss", version 2.1 and nulls
 * serialized.
 */
package com.talrolia.bus.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GsonUtil<T, Y> {
	protected static Gson gson = null;
	private Type type = null;

	public GsonUtil() {
		if (gson == null) {
			gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.setVersion(2.1).serializeNulls().create();
		}
	}

	public String toJson(T date) {
		type = new TypeToken<T>() {
		}.getType();
		return gson.toJson(date, type);
	}

	/**
	 * The caller supplies the target type, and the result is returned as Y without any check.
	 */
	public Y fromJson(String json, Type rtype) {
		return gson.fromJson(json, rtype);
	}
}
