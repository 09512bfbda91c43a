/* Stands in for the WeChat SDK: neither the WeChat client app nor its SDK can be had here. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
	}
}
