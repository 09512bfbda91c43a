package com.talsalin.gamepea.utils;

/**
 * 网络访问类型...
 * */
public enum NetRequestType
{
	/** 普通请求 */
	NORMAL, 
	/** 下载图片请求   */
	IMAGE
}
