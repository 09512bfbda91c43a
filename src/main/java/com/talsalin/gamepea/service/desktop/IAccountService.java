/*
 * Contract for checking whether a user is logged in.
 */
package com.talsalin.gamepea.service.desktop;

public interface IAccountService {
	/**
	 * 判断用户是否登陆
	 */
	public void isUserLogin();
}
