/* Stands in for the WeChat SDK: neither the WeChat client app nor its SDK can be had here. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
