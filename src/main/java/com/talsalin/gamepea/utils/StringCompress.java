/*
 * Gzips a string's UTF-8 bytes into a byte array.
 */
package com.talsalin.gamepea.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class StringCompress {

	/**
	 * gzip 压缩 UTF-8 文本
	 */
	public static byte[] compress(String str) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes("UTF-8"));
			// close writes the gzip trailer, so it must come before toByteArray.
			gzip.close();
		} catch (IOException e) {
			// On failure the bytes written so far are returned.
			L.e(e.getMessage());
		}
		return out.toByteArray();
	}
}
