package com.talsalin.gamepea.domain;

/**
 * A message handed to the UI event handlers. message "1" means logged in, "2" logged out.
 */
public class CustomerMessage {

	private long time;
	private String message;
	private String tag;
	private String head_url;
	private String nick;

	public CustomerMessage(long time, String message, String tag) {
		this.time = time;
		this.message = message;
		this.tag = tag;
	}

	public String getMessage() {
		return message;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

}
