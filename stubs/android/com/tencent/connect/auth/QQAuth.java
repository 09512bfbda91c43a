/* Stands in for the QQ open SDK: neither the QQ client app nor its SDK can be had here. */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final String appId;

	private QQAuth(String appId) {
		this.appId = appId;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	/** The app id serves as the token: there is no QQ login here. */
	public String getQQToken() {
		return appId;
	}
}
