/*
 * Read-only holder of one gift code the user holds, with its game image, title and game name;
 * senddate counts seconds, not milliseconds.
 */
package com.talsalin.gamepea.domain;

/**
 * A code the user holds. senddate is in seconds.
 */
public class MyGiftBag {

	private String gameimg;
	private String title;
	private String gameName;
	private String card;
	private Integer senddate;

	public String getGameimg() {
		return gameimg;
	}

	public String getTitle() {
		return title;
	}

	public String getGameName() {
		return gameName;
	}

	public String getCard() {
		return card;
	}

	public Integer getSenddate() {
		return senddate;
	}

}
