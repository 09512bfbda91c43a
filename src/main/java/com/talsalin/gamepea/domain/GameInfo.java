package com.talsalin.gamepea.domain;

/**
 * One row of a news, guide or review list. litpic is a path under /uploads.
 */
public class GameInfo {

	private Integer id;
	private String title;
	private String litpic;
	private String description;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getDescription() {
		return description;
	}

}
