/*
 * Holds a main that only prints a line, plus helpers that build a sample request and response.
 */
package com.talsalin.gamepea.service.net;

import com.talsalin.gamepea.service.net.impl.HttpRequestWrapper;
import com.talsalin.gamepea.utils.NetRequestType;

public class Test {

	public static void main(String[] args) {
		System.out.println("aaa");
	}

	static INetRequest createNetRequest(){
		// NORMAL type with a fixed local URL and no parameters.
		INetRequest netRequest = new HttpRequestWrapper(NetRequestType.NORMAL);
		netRequest.setUrl("http://localhost:8080/user/info/list.html");
		return netRequest;
	}
	static INetResponse createNetResponse(){
		return null;
	}
}
