/* Stands in for the QQ open SDK: neither the QQ client app nor its SDK can be had here. */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}
}
