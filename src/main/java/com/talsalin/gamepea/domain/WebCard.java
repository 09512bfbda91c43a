package com.talsalin.gamepea.domain;

/**
 * A request for a code of gift bag cid by user uid from address uip.
 */
public class WebCard {

	private String uip;
	private String uid;
	private Integer cid;

	public void setUip(String uip) {
		this.uip = uip;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

}
