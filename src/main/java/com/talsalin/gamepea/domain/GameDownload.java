/*
 * Holds one game's listing fields as strings, together with a download progress value and the text
 * for its button. Each getter returns exactly what its setter last stored, null for unset strings
 * and 0 for unset progress; nothing is derived or checked.
 */
package com.talsalin.gamepea.domain;

public class GameDownload {

	/**
	 * aid is kept as a string here, while GiftBagAndroid keeps it as an Integer.
	 */
	private String aid;
	private String gameName;
	private String leixing;
	private String kaifa;
	private String yunying;
	private String gameimg;
	private String dianping;
	private String pingfen;
	private String mb;
	private String shoufei;
	private String fx;
	private String downurl;
	/**
	 * Unlike DownloadInfo, progress here is stored as given rather than computed from counts, so
	 * any int, including values above 100, is kept.
	 */
	private int progress;
	/**
	 * Set separately from progress; nothing here keeps the two in step.
	 */
	private String buttonContent;


	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	public String getButtonContent() {
		return buttonContent;
	}

	public void setButtonContent(String buttonContent) {
		this.buttonContent = buttonContent;
	}


	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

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

	public String getKaifa() {
		return kaifa;
	}

	public void setKaifa(String kaifa) {
		this.kaifa = kaifa;
	}

	public String getYunying() {
		return yunying;
	}

	public void setYunying(String yunying) {
		this.yunying = yunying;
	}

	public String getGameimg() {
		return gameimg;
	}

	public void setGameimg(String gameimg) {
		this.gameimg = gameimg;
	}

	public String getDianping() {
		return dianping;
	}

	public void setDianping(String dianping) {
		this.dianping = dianping;
	}

	public String getPingfen() {
		return pingfen;
	}

	public void setPingfen(String pingfen) {
		this.pingfen = pingfen;
	}

	public String getMb() {
		return mb;
	}

	public void setMb(String mb) {
		this.mb = mb;
	}

	public String getShoufei() {
		return shoufei;
	}

	public void setShoufei(String shoufei) {
		this.shoufei = shoufei;
	}

	public String getFx() {
		return fx;
	}

	public void setFx(String fx) {
		this.fx = fx;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}


}
