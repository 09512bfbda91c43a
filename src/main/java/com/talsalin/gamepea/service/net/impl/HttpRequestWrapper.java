/*
 * Plain holder for INetRequest. The type is fixed at construction, while the URL and parameters
 * are set afterwards.
 */
package com.talsalin.gamepea.service.net.impl;

import com.talsalin.gamepea.service.net.INetRequest;
import com.talsalin.gamepea.utils.NetRequestType;
import com.talsalin.gamepea.utils.RequestParam;

public class HttpRequestWrapper implements INetRequest{
	private NetRequestType netRequestType;
	private String requestUrl;
	private RequestParam param;
	
	/**
	 * Set the URL before passing the request to addRequest, because HttpThread reads it when it is
	 * constructed.
	 */
	public HttpRequestWrapper(NetRequestType netRequestType) {
		this.netRequestType = netRequestType;
	}

	@Override
	public void setUrl(String url) {
		this.requestUrl = url;
	}

	@Override
	public String getUrl() {
		return requestUrl;
	}

	@Override
	public RequestParam getParam() {
		return param;
	}

	@Override
	public void setParam(RequestParam param) {
		this.param = param;
	}

	@Override
	public NetRequestType getRequestType() {
		return this.netRequestType;
	}

}
