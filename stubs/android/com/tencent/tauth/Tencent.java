/* Stands in for the QQ open SDK: neither the QQ client app nor its SDK can be had here. */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	@Override
	public String toString() {
		return "Tencent[" + appId + "]";
	}
}
