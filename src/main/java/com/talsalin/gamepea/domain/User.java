package com.talsalin.gamepea.domain;

import java.io.Serializable;

/**
 * The app's view of a member (the logged-in one or a friend). Serializable so it can travel as an
 * Intent extra.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nick;
	private String headUrl;

	/**
	 * The member's numeric id becomes its decimal string, which is also the login id.
	 */
	public User(Member member) {
		this.userId = String.valueOf(member.getId());
		this.nick = member.getNick();
		this.headUrl = member.getUserimage();
	}

	public String getUserId() {
		return userId;
	}

	public String getNick() {
		return nick;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getLogingUserId() {
		return userId;
	}

}
