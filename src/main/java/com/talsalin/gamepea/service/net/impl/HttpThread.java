/*
 * Performs one HTTP GET on its own thread and reports the outcome through HttpResponseWrapper. The
 * client, the GET and the callback are all fixed in the constructor, which runs inside
 * HttpProviderWrapper.addRequest. run begins when the dispatcher calls start. The outcome is set
 * as a status on a JSONWrapper: 200 keeps the body, 400 means another status or a failed read, 505
 * is a protocol error and 502 any other I/O error.
 */
package com.talsalin.gamepea.service.net.impl;

import com.talsalin.gamepea.service.net.INetRequest;
import com.talsalin.gamepea.service.net.INetResponse;
import com.talsalin.gamepea.utils.JSONWrapper;
import com.talsalin.gamepea.utils.Metheds;
import com.talsalin.gamepea.utils.NetRequestType;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpThread extends Thread {
	
	private final HttpGet httpget;
	private final HttpClient httpClient;
	private final NetRequestType requestType;
	private final HttpResponseWrapper myresponse;
	
	public HttpThread(INetRequest request,INetResponse netresponse) {
		// The client is looked up by request type. The URL is read only here, so later setUrl
		// calls on the request do not change this GET.
		this.httpClient = HttpPoolClientWrapper.getInstance().getHttpClient(request.getRequestType());
		this.httpget = new HttpGet(request.getUrl());
		this.requestType = request.getRequestType();
		this.myresponse = new HttpResponseWrapper(request, netresponse);
	}
	
	@Override
	public void run() {
		HttpResponse response = null;
		
		// Created before the try so that the finally block always has a wrapper to hand back, even
		// when execute throws.
		JSONWrapper jsonWrapper = new JSONWrapper();
		try {
			response = httpClient.execute(httpget);
			// Set only after execute returns, so on the 505 and 502 paths the request type stays
			// unset.
			jsonWrapper.setRequestType(requestType);
			try {
				// Only a 200 keeps the body. Any other status, or a failure while reading it, is
				// reported as 400.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					byte[] responseContent = Metheds.toByteArray(entity.getContent());
					//设置请求的结果内容
					jsonWrapper.setContent(responseContent);
					jsonWrapper.setError(HttpStatus.SC_OK);
				} else {
					jsonWrapper.setError(400);
					// consumed, so the pooled connection is released
					EntityUtils.consume(response.getEntity());
				}
			} catch(Exception ioe) {
				jsonWrapper.setError(400);
			}
		} catch (ClientProtocolException cpe) {
			// http 协议错误
			jsonWrapper.setError(505);
		} catch (IOException e) {
			// I/O 错误
			jsonWrapper.setError(502);
		} finally {
			// 无论成功与否都回调结果
			myresponse.setJsonWrapper(jsonWrapper);
			// The callback runs on this worker thread. A RuntimeException from execute still
			// reaches this point before it propagates.
			myresponse.response();
		}
	}

}
