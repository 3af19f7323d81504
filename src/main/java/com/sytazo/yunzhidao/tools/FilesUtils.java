/*
 * Resolves a file name inside the app's cache directory, preferring the external cache while
 * storage is mounted.
 */
package com.sytazo.yunzhidao.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FilesUtils {
	/**
	 * 应用缓存目录下的文件，有外部存储时用外部的缓存目录
	 */
	public static File getDiskCacheDir(Context context, String name) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even when storage is mounted, so this falls back to
		// the internal cache. Only a path is built here; no file is created.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, name);
	}
}
