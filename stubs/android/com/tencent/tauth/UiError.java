/* Stands in for the QQ open SDK: neither the QQ client app nor its SDK can be had here. */
package com.tencent.tauth;

public class UiError {

	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
