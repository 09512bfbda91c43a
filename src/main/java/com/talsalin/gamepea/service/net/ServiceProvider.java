/*
 * Static entry points that build an HttpRequestWrapper and queue it on the HttpProviderWrapper
 * singleton. Both methods return as soon as the request is queued. The outcome reaches the caller
 * only through the INetResponse callback, which runs on the worker thread.
 */
package com.talsalin.gamepea.service.net;

import com.talsalin.gamepea.service.net.impl.HttpProviderWrapper;
import com.talsalin.gamepea.service.net.impl.HttpRequestWrapper;
import com.talsalin.gamepea.utils.AttributeKeys;
import com.talsalin.gamepea.utils.NetRequestType;
import com.talsalin.gamepea.utils.RequestParam;

public class ServiceProvider {
	public static INetRequest requestGuideInfo(INetResponse netResponse,String category,int pagesize,int pagestart,boolean batchRun){
		RequestParam param = new RequestParam();
		// pagestart goes under the start key and pagesize under the end key; this request is also
		// typed IMAGE.
		param.addAttribute(AttributeKeys.SERACH_PAGE_START, pagestart);
		param.addAttribute(AttributeKeys.SERACH_PAGE_END, pagesize);
		INetRequest netRequest = createNetRequest(category, NetRequestType.IMAGE, param);
		HttpProviderWrapper.getInstance().addRequest(netRequest, netResponse);
		return null; 
	}
	
	public static INetRequest downloadImage(INetResponse netResponse,String imageUrl,int width,int height,boolean batchRun){
		// No parameters are attached, so only the URL and type reach the request.
		INetRequest netRequest = createNetRequest(imageUrl, NetRequestType.IMAGE, null);
		HttpProviderWrapper.getInstance().addRequest(netRequest, netResponse);
		return null; 
	}
	
	/**
	 * Sets the type, URL and parameters on the new request.
	 */
	private static INetRequest createNetRequest(String url,NetRequestType type, RequestParam param){
		INetRequest httpRequest = new HttpRequestWrapper(type);
		httpRequest.setUrl(url);
		httpRequest.setParam(param);
		return httpRequest;
	}
}
