package com.baidu.push.server.server;

import com.talsalin.gamepea.service.net.impl.HttpPoolClientWrapper;
import com.talsalin.gamepea.utils.AttributeKeys;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.NetRequestType;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Client of the GamePea web service: each method POSTs its JSON param to the service path named
 * after it and returns the reply body, or "" when the call fails. Call it off the UI thread.
 */
public class GamePeaServicePush {

	public String login(String param) { return post("login", param); }
	public String register(String param) { return post("register", param); }
	public String findFriends(String param) { return post("findFriends", param); }
	public String findFriendsApply(String param) { return post("findFriendsApply", param); }
	public String addFriends(String param) { return post("addFriends", param); }
	public String applyFriendsByEmail(String param) { return post("applyFriendsByEmail", param); }
	public String androidGame(String param) { return post("androidGame", param); }
	public String allGameList(String param) { return post("allGameList", param); }
	public String top10GameBBS(String param) { return post("top10GameBBS", param); }
	public String getGameGuideDetails(String param) { return post("getGameGuideDetails", param); }
	public String searchGameGuide(String param) { return post("searchGameGuide", param); }
	public String searchChildgameGuide(String param) { return post("searchChildgameGuide", param); }
	public String searchNewsInfo(String param) { return post("searchNewsInfo", param); }
	public String findNewsDetails(String param) { return post("findNewsDetails", param); }
	public String searchGiftBag(String param) { return post("searchGiftBag", param); }
	public String getGiftBagByAid(String param) { return post("getGiftBagByAid", param); }
	public String receiveGiftBag(String param) { return post("receiveGiftBag", param); }
	public String randomGiftBag(String param) { return post("randomGiftBag", param); }
	public String searchUserGiftBag(String param) { return post("searchUserGiftBag", param); }
	public String checkversion(String param) { return post("checkversion", param); }

	/**
	 * POSTs param to the service path named method; "" when the call fails. The service path is
	 * read on each call, so the setting gamepea.service.url may change between calls.
	 */
	public String post(String method, String param) {
		HttpPost post = new HttpPost(System.getProperty("gamepea.service.url",
				AttributeKeys.REAL_URL_SERVICE_PATH) + method);
		post.setEntity(new StringEntity(param, ContentType.APPLICATION_JSON));
		try {
			HttpResponse response = HttpPoolClientWrapper.getInstance()
					.getHttpClient(NetRequestType.NORMAL).execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : "";
		} catch (Exception e) {
			L.e(method, String.valueOf(e));
			return "";
		}
	}

	/**
	 * md5 of the UTF-8 bytes as 32 lowercase hex digits, e.g. "123456" gives
	 * e10adc3949ba59abbe56e057f20f883e.
	 */
	public static String toMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
