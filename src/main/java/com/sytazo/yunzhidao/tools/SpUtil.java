/*
 * Reads and writes strings in the private preferences file yunzhidao. Every getStance call returns
 * a new wrapper over that same file, so all instances see each other's values.
 */
package com.sytazo.yunzhidao.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值
 */
public class SpUtil {
	private SharedPreferences sp;

	private SpUtil(Context context) {
		sp = context.getSharedPreferences("yunzhidao", Context.MODE_PRIVATE);
	}

	public static SpUtil getStance(Context context) {
		return new SpUtil(context);
	}

	/** 没有保存时返回 null */
	public String get(String key) {
		return sp.getString(key, null);
	}

	/** value 为 null 时删除 */
	public void put(String key, String value) {
		if (value == null) {
			// commit writes synchronously, so a get right after a put already sees the change.
			sp.edit().remove(key).commit();
		} else {
			sp.edit().putString(key, value).commit();
		}
	}
}
