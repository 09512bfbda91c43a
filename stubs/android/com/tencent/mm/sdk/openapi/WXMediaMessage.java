/* Stands in for the WeChat SDK: neither the WeChat client app nor its SDK can be had here. */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXTextObject mediaObject;

	public void setThumbImage(Bitmap thumb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
		thumbData = out.toByteArray();
	}
}
