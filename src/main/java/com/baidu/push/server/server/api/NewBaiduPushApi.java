package com.baidu.push.server.server.api;

import com.baidu.push.server.server.GamePeaServicePush;
import com.google.gson.Gson;

/**
 * Asks the GamePea web service which push channels a user is bound to.
 */
public class NewBaiduPushApi {

	/**
	 * Returns the reply body, or "send_msg_error" when the call fails.
	 */
	public String QueryBindList(String userId) {
		String result = new GamePeaServicePush().post("QueryBindList",
				"{\"user_id\": " + new Gson().toJson(userId) + "}");
		return "".equals(result) ? "send_msg_error" : result;
	}

}
