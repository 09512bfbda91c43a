/* Stands in for the WeChat SDK: neither the WeChat client app nor its SDK can be had here. */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
