/*
 * Holds one gift offer's fields for a game: text fields as strings and numeric ones as Integer,
 * each read and written through a plain accessor pair with no checks.
 */
package com.talsalin.gamepea.domain;

public class GiftBagAndroid {
	private String gameName;
	private String leixing;
	private String yunying;
	private String kaifa;
	private String gameimg;
	/**
	 * Integer fields stay null until set, so unboxing an unset value into an int throws
	 * NullPointerException.
	 */
	private Integer aid;
	private String title;
	/**
	 * senddate and cardtime are kept as raw Integer values; no conversion to a date or duration
	 * happens here.
	 */
	private Integer senddate;
	private Integer cardtotal;
	/**
	 * cardlave and cardtotal are set independently; nothing here keeps one at or below the other.
	 */
	private Integer cardlave;
	private String body;
	private Integer cardtime;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getLeixing() {
		return leixing;
	}

	public void setLeixing(String leixing) {
		this.leixing = leixing;
	}

	public String getYunying() {
		return yunying;
	}

	public void setYunying(String yunying) {
		this.yunying = yunying;
	}

	public String getKaifa() {
		return kaifa;
	}

	public void setKaifa(String kaifa) {
		this.kaifa = kaifa;
	}

	public String getGameimg() {
		return gameimg;
	}

	public void setGameimg(String gameimg) {
		this.gameimg = gameimg;
	}

	public Integer getAid() {
		return aid;
	}

	public void setAid(Integer aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getSenddate() {
		return senddate;
	}

	public void setSenddate(Integer senddate) {
		this.senddate = senddate;
	}

	public Integer getCardtotal() {
		return cardtotal;
	}

	public void setCardtotal(Integer cardtotal) {
		this.cardtotal = cardtotal;
	}

	public Integer getCardlave() {
		return cardlave;
	}

	public void setCardlave(Integer cardlave) {
		this.cardlave = cardlave;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Integer getCardtime() {
		return cardtime;
	}

	public void setCardtime(Integer cardtime) {
		this.cardtime = cardtime;
	}

}
