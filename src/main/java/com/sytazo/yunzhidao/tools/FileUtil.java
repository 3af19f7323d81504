/*
 * Two helpers: one creates a named file in a yunzhidao folder on external storage, the other
 * converts dp to pixels.
 */
package com.sytazo.yunzhidao.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	private static final String DIR = "yunzhidao";

	/**
	 * 在外部存储的应用目录下新建文件，没有外部存储时返回 null
	 */
	public static File createFile(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), DIR);
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			// createNewFile leaves an existing file untouched and returns false, so a repeated
			// name gives back the old file as it is; only an IOException yields null.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	public static int Dp2Px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5, where a
		// plain cast would give 4.
		return (int) (dp * scale + 0.5f);
	}
}
