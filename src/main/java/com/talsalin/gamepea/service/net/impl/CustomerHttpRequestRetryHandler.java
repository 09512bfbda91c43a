/*
 * Decides, for Apache HttpClient, whether a request that failed with an IOException is sent again.
 * It stops once the attempt count reaches maxTryCount and does not retry timeouts, unknown hosts
 * or SSL errors.
 */
package com.talsalin.gamepea.service.net.impl;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

public class CustomerHttpRequestRetryHandler implements HttpRequestRetryHandler {
	/** 
	* maxTryCount代表重试次数
	*/
	private int maxTryCount;
	//利用构造方法，初始化重试次数
	public CustomerHttpRequestRetryHandler(int maxTryCount) {
		this.maxTryCount = maxTryCount;
	}
	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		// executionCount counts the attempts made so far. With maxTryCount 3, failures on attempts
		// 1 and 2 are retried and the third stops. A value of 1 or less disables retries.
		if(executionCount >= maxTryCount) {
			//超过最大次数则不要重试了
			return false;
		}
		if(exception instanceof InterruptedIOException) {
			return false;	// 超时，不再重试
		}
		if(exception instanceof UnknownHostException) {
			return false;	// 无网络
		}
		if(exception instanceof ConnectTimeoutException) {
			return false;
		}
		if(exception instanceof SSLException) {	// SSL 问题
			return false;
		}
		// Any other IOException, such as a dropped connection, is retried.
		return true;
	}

}
