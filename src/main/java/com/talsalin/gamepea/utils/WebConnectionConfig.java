/*
 * Declares two private server address constants, one of them empty.
 */
package com.talsalin.gamepea.utils;

public class WebConnectionConfig {

	/** 服务器地址 */
	private static final String CONNECTION_URL = "";
	/** 测试服务器地址 */
	private static final String TEST_CONNECT_URL = "http://localhost:8080/";
}
