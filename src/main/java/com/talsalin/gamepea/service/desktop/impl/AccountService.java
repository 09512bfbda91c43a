/*
 * Implements the login check with an empty body, so calling it does nothing.
 */
package com.talsalin.gamepea.service.desktop.impl;

import com.talsalin.gamepea.service.desktop.IAccountService;

public class AccountService implements IAccountService {

	@Override
	public void isUserLogin() {
	}
}
