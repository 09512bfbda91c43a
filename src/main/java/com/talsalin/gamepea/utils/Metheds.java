/*
 * Copies an input stream to memory in 4096-byte chunks until read returns -1.
 */
package com.talsalin.gamepea.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Metheds {

	/**
	 * 读出流里的全部字节
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		// The stream is not closed here; the caller keeps it.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}
}
