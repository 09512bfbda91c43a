/*
 * Reads an image in two passes: the first decodes only its size, the second decodes pixels at a
 * power-of-two sample size.
 */
package com.talsalin.gamepea.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 缩小后读出图片, 长边不超过 MAX_SIZE
 */
public class CompressImage {
	private static final int MAX_SIZE = 800;
	private Context context;
	private String path;

	public CompressImage(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	public Bitmap getBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// A 1600x1200 image gives 1600 > 800, so sampleSize becomes 2, and 1600/2 = 800 stops the
		// loop: 800x600.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
