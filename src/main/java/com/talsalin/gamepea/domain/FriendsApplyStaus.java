package com.talsalin.gamepea.domain;

/**
 * Status codes of a friend application, as ApplyUser.getApplyStatus() reports them.
 */
public enum FriendsApplyStaus {
	/** 等待对方同意 */
	WAIT(0);

	private final int code;

	private FriendsApplyStaus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
