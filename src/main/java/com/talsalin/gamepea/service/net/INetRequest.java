/*
 * Describes one network request: a settable URL and parameter set, plus a request type that
 * HttpThread uses to pick its HTTP client.
 */
package com.talsalin.gamepea.service.net;

import com.talsalin.gamepea.utils.NetRequestType;
import com.talsalin.gamepea.utils.RequestParam;

public interface INetRequest {
	public void setUrl(String url);
	
	public String getUrl();
	
	public RequestParam getParam();

	public void setParam(RequestParam param);
	
	public NetRequestType getRequestType();
}
