/*
 * Pairs a request with its callback and carries the result wrapper until the callback is invoked.
 */
package com.talsalin.gamepea.service.net.impl;

import com.talsalin.gamepea.service.net.INetRequest;
import com.talsalin.gamepea.service.net.INetResponse;
import com.talsalin.gamepea.utils.JSONWrapper;

public class HttpResponseWrapper{
	private INetRequest netRequest;
	private JSONWrapper jsonWrapper;
	private INetResponse response;
	
	public HttpResponseWrapper(INetRequest netRequest,INetResponse netresponse) {
		this.netRequest = netRequest;
		this.response = netresponse;
	}

	public INetRequest getNetRequest() {
		return netRequest;
	}

	public void setNetRequest(INetRequest netRequest) {
		this.netRequest = netRequest;
	}

	public JSONWrapper getJsonWrapper() {
		return jsonWrapper;
	}

	public void setJsonWrapper(JSONWrapper jsonWrapper) {
		this.jsonWrapper = jsonWrapper;
	}

	/**
	 * setJsonWrapper must be called first, as HttpThread does; otherwise the callback receives a
	 * null result.
	 */
	public void response() {
		response.execute(netRequest, jsonWrapper);
	}
}
