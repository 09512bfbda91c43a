/*
 * Holds a card reply as six strings, including errorCode, total and leave, which stay text with no
 * parsing; each getter returns what its setter last stored, or null if it was never set.
 */
package com.talsalin.gamepea.domain;

public class WebCardInfo {

	private String errorCode;
	private String cardpwd;
	private String errorMsg;
	private String card;
	private String total;
	private String leave;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getCardpwd() {
		return cardpwd;
	}

	public void setCardpwd(String cardpwd) {
		this.cardpwd = cardpwd;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getLeave() {
		return leave;
	}

	public void setLeave(String leave) {
		this.leave = leave;
	}

}
