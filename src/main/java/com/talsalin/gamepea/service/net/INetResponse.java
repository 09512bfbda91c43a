/*
 * Callback that receives the finished request together with the wrapper holding its result and
 * status.
 */
package com.talsalin.gamepea.service.net;

import com.talsalin.gamepea.utils.JSONWrapper;

public interface INetResponse {
	public void execute(INetRequest netRequest,JSONWrapper jsonWrapper);
}
