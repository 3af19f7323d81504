/*
 * Decodes an image file scaled down to roughly fit 480×800, reading the size first and the pixels
 * second.
 */
package com.sytazo.yunzhidao.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;

	/**
	 * 按比例缩小图片后读出，用于上传
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 先只读图片的大小
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A 1000×1600 image gives max(2.08, 2.0), which truncates to 2, so it decodes at 500×800.
		// An image within 480×800, or an unreadable file reporting -1 bounds, gives 0 or less and
		// falls back to 1.
		int be = (int) Math.max(options.outWidth / MAX_WIDTH, options.outHeight / MAX_HEIGHT);
		options.inSampleSize = be <= 0 ? 1 : be;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
