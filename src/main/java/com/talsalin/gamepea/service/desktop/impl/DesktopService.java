/*
 * Downloads the user's image by queuing an image request through ServiceProvider and handling the
 * outcome in a callback. The callback runs later on the request's own HttpThread, not on the
 * caller's thread. It acts only when the result wrapper reports success.
 */
package com.talsalin.gamepea.service.desktop.impl;

import com.talsalin.gamepea.dao.PictureDao;
import com.talsalin.gamepea.service.desktop.IDesktopService;
import com.talsalin.gamepea.service.net.INetRequest;
import com.talsalin.gamepea.service.net.INetResponse;
import com.talsalin.gamepea.service.net.ServiceProvider;
import com.talsalin.gamepea.utils.JSONWrapper;

public class DesktopService implements IDesktopService {

	@Override
	public void downloadUserImage() {
		// Returns as soon as the request is queued; size 100 by 100 and batchRun false are passed
		// along.
		ServiceProvider.downloadImage(new INetResponse() {
			@Override
			public void execute(INetRequest netRequest,
					JSONWrapper jsonWrapper) {
				if (jsonWrapper.isResponseOK()) {
					new PictureDao();
				}
			}
		}, "http://www.yxzoo.com/uploads/allimg/130806/18-130P6155105163-lp.png",100, 100, false);
	}
}
