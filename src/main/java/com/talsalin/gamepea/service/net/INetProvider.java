/*
 * Accepts a request together with the callback that will receive its result.
 */
package com.talsalin.gamepea.service.net;

public interface INetProvider {
	public void addRequest(INetRequest request,INetResponse netResponse);
}
