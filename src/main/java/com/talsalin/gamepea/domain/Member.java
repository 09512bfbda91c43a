package com.talsalin.gamepea.domain;

/**
 * A GamePea account as the web service sends it. The password travels as its md5 hex string.
 */
public class Member {

	private Integer id;
	private String useremail;
	private String password;
	private String nick;
	private String userimage;

	public Member(String useremail, String password) {
		this.useremail = useremail;
		this.password = password;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUseremail() {
		return useremail;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUserimage() {
		return userimage;
	}

	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}

}
