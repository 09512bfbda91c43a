/*
 * Background query of a user's push bindings through NewBaiduPushApi.QueryBindList. An empty
 * userId skips the call and yields "". onPostExecute logs the reply, then parses its
 * response_params object only when the reply is non-blank and carries no "send_msg_error" marker.
 */
package com.talsalin.gamepea.ui.user;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.push.server.server.api.NewBaiduPushApi;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserQueryBindListTask extends AsyncTask<Void, Void, String> {
	private NewBaiduPushApi mBaiduPushNewApi = new NewBaiduPushApi();
	private String userId;



	public UserQueryBindListTask(String userId) {
		this.userId=userId;
	}

	@Override
	protected String doInBackground(Void... message) {
		String result = "";
		if (!TextUtils.isEmpty(userId)) {
			result = mBaiduPushNewApi.QueryBindList(userId);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		L.i("send msg result:" + result);
		if (!StringUtils.isEmptyOrBlank(result) && !"".equals(result) && !result.contains("send_msg_error")) {
			try{
			    // Malformed JSON or a missing response_params key throws JSONException, which is
			    // caught without further action.
			    JSONObject jsonObject =new JSONObject(result);
			    JSONObject response_params=jsonObject.getJSONObject("response_params");
			}catch(JSONException e){
				
			}
		}
	}
	
	
}
