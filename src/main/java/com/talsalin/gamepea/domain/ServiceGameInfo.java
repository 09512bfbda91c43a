package com.talsalin.gamepea.domain;

/**
 * A game the service knows, matched against the labels of the installed apps.
 */
public class ServiceGameInfo {

	private String gameName;
	private String packageName;

	/**
	 * True when the app label holds this game's name, e.g. "Clash HD" holds "Clash".
	 */
	public boolean contains(String appLabel) {
		return gameName != null && appLabel != null && appLabel.contains(gameName);
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
