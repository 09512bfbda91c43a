package com.talsalin.gamepea.domain;

/**
 * A friend application: id is the application's own id, userid the applicant's. dataAvaliable is
 * false when the service holds no such application.
 */
public class ApplyUser {

	private Integer id;
	private String userid;
	private String useremail;
	private String usernick;
	private String userimage;
	private Integer applyStatus;
	private boolean dataAvaliable;

	public Integer getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getUseremail() {
		return useremail;
	}

	public String getUsernick() {
		return usernick;
	}

	public String getUserimage() {
		return userimage;
	}

	public Integer getApplyStatus() {
		return applyStatus;
	}

	public boolean isDataAvaliable() {
		return dataAvaliable;
	}

}
