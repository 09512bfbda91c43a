package com.baidu.push.server.server.api;

import com.google.gson.Gson;
import com.talsalin.gamepea.service.net.impl.HttpPoolClientWrapper;
import com.talsalin.gamepea.utils.AttributeKeys;
import com.talsalin.gamepea.utils.NetRequestType;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Asks the GamePea web service which push channels a user is bound to.
 */
public class NewBaiduPushApi {

	/**
	 * Returns the reply body, or "send_msg_error" when the call fails.
	 */
	public String QueryBindList(String userId) {
		HttpPost post = new HttpPost(System.getProperty("gamepea.service.url",
				AttributeKeys.REAL_URL_SERVICE_PATH) + "QueryBindList");
		post.setEntity(new StringEntity("{\"user_id\": " + new Gson().toJson(userId) + "}",
				ContentType.APPLICATION_JSON));
		try {
			HttpResponse response = HttpPoolClientWrapper.getInstance()
					.getHttpClient(NetRequestType.NORMAL).execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : "send_msg_error";
		} catch (Exception e) {
			return "send_msg_error";
		}
	}

}
