package com.talsalin.gamepea.service.net.impl;

import com.talsalin.gamepea.utils.NetRequestType;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Holds the one pooled, thread-safe HTTP client that every request shares; failed requests are
 * retried by CustomerHttpRequestRetryHandler.
 */
public class HttpPoolClientWrapper {

	private static HttpPoolClientWrapper instance;
	private final HttpClient httpClient;

	private HttpPoolClientWrapper() {
		// http only: Android's own org.apache.http classes clash with the library's SSL factory
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(10);
		httpClient = HttpClients.custom().setConnectionManager(manager)
				.setRetryHandler(new CustomerHttpRequestRetryHandler(3)).build();
	}

	public static synchronized HttpPoolClientWrapper getInstance() {
		if (instance == null) {
			instance = new HttpPoolClientWrapper();
		}
		return instance;
	}

	/**
	 * Every request type shares the same client.
	 */
	public HttpClient getHttpClient(NetRequestType requestType) {
		return httpClient;
	}
}
