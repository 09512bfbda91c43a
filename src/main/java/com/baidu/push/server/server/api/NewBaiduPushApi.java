package com.baidu.push.server.server.api;

/**
 * Declares no fields or methods, so it offers nothing to call or configure.
 */
public class NewBaiduPushApi {



}
