/* Stands in for the WeChat SDK: neither the WeChat client app nor its SDK can be had here. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalWXAPI();
	}

	/** Registers any app; keeps the last request of any instance (lastReq) and reports it unsent: no WeChat here. */
	public static class LocalWXAPI implements IWXAPI {

		public static SendMessageToWX.Req lastReq;

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			lastReq = req;
			return false;
		}
	}
}
