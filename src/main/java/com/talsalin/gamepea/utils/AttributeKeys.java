/*
 * Holds two service base addresses and the two search paging keys "begin" and "end". As interface
 * fields, they are all implicitly public static final.
 */
package com.talsalin.gamepea.utils;

public interface AttributeKeys {

	public static final String TEST_URL_SERVICE_PATH = "http://192.168.1.124:8080/androidweb/";
	public static final String REAL_URL_SERVICE_PATH = "http://appapi.service.example/";
	/**游戏搜索开始长度*/
	public static final String SERACH_PAGE_START = "begin";
	/**游戏搜索结束长度*/
	public static final String SERACH_PAGE_END = "end";
}
