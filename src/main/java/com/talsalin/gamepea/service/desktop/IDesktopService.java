/*
 * Contract with one operation that downloads the user's image.
 */
package com.talsalin.gamepea.service.desktop;

public interface IDesktopService {
	/**
	 * 下载用户头像
	 */
	public void downloadUserImage();
}
