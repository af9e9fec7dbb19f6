package com.talrolia.ezgc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Settings kept in preference files. A new one works on the app's default file; openXML(name,
 * type) switches it to the file of that owner and kind (e.g. the user's markId and "config") and
 * also returns a PreferencesUtil that stays on that file.
 */
public class PreferencesUtil {

	private final Context mContext;
	private SharedPreferences mPrefs;

	private PreferencesUtil(Context context, SharedPreferences prefs) {
		mContext = context;
		mPrefs = prefs;
	}

	public static PreferencesUtil getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return new PreferencesUtil(app, app.getSharedPreferences(app.getPackageName() + "_preferences",
				Context.MODE_PRIVATE));
	}

	public PreferencesUtil openXML(String name, String type) {
		mPrefs = mContext.getSharedPreferences(name + "_" + type, Context.MODE_PRIVATE);
		return new PreferencesUtil(mContext, mPrefs);
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public Map<String, ?> getAll() {
		return mPrefs.getAll();
	}

	public void removeKey(String key) {
		mPrefs.edit().remove(key).commit();
	}

	public void clearAll() {
		mPrefs.edit().clear().commit();
	}
}
