package com.talsalin.gamepea.utils.json;

import com.talsalin.gamepea.domain.Member;

/**
 * The service's answer to register and friend applications: error 0 is success, message is shown
 * to the user.
 */
public class MemberResult {

	private int error;
	private String message;
	private Member result;

	public int getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public Member getResult() {
		return result;
	}

}
