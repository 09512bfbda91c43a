package com.talsalin.gamepea.domain;

/**
 * The HTML body of a news item, guide or review.
 */
public class GameDetails {

	private String body;

	public String getBody() {
		return body;
	}

}
