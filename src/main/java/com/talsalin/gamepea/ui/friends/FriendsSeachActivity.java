/*
 * Screen where a logged-in user sends a friend request by e-mail address, or invites friends
 * through the WeChat or QQ share SDKs. onCreate binds the views, then initData creates the QQ and
 * WeChat clients and takes the push-service client from the application, before listeners are
 * attached, so every click handler finds those fields set. The find button checks the input and
 * then runs ApplyFriends through SendMsgGamePeaServiceAsyncTask. ApplyFriends reads the same
 * EditText in the background and shows the server's message on the UI thread, while the two share
 * entries build SDK requests from fixed texts.
 */
package com.talsalin.gamepea.ui.friends;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.T;
import com.talsalin.gamepea.utils.json.MemberResult;
import com.google.gson.Gson;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.regex.Pattern;

public class FriendsSeachActivity extends Activity implements View.OnClickListener{
	
	private ImageButton  mCloseButton;
	
	private BaseApplication application;
	
	private Button mBtnfind;
	private EditText friendsNo;
	
	private TextView mTvWeixin;
	private TextView mTvQQ;
	
	private QQShare mQQShare = null;
	private QQAuth mQQAuth = null;
	
	private Tencent tencent;// 腾讯qq
	
	private IWXAPI wxApi;
	
	/**
	 * Sent as the QQ share extra-int parameter; nothing in this class changes it from 0.
	 */
	private int mExtarFlag = 0x00;
	
	/**
	 * Sent as the QQ share request type, so every QQ share uses the SDK's default type.
	 */
	private  int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	
	private GamePeaServicePush mGamePeaServicePush;
	
	@Override
	protected void onCreate(Bundle icicle) {
		 super.onCreate(icicle);
		 setContentView(R.layout.activity_friends_search);
		 
		 findViewById();
		 initData();
		 addListener();
		 refreshUI();
		 // Assigned after the other setup steps; it is only read inside the QQ share callbacks,
		 // which can only run after a click, so it is set by then.
		 application = BaseApplication.getInstance();
		 
	 }
    private void initData(){
    	
    	// The QQAuth token feeds QQShare, which doShareToQQ uses; the Tencent instance is created
    	// with the same app id.
    	mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
    	mQQShare = new QQShare(this, mQQAuth.getQQToken());
    	tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    	L.i("FriendsSeachActivity ...... ",String.valueOf(tencent));
    	mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
    	
    	final String appid = "YOUR_WECHAT_APP_ID"; // APP_ID
    	// registerApp has to run before any sendReq so the WeChat client accepts requests from
    	// this app id; checkSignature is passed as true.
    	wxApi =  WXAPIFactory.createWXAPI(getApplicationContext(), appid, true);
    	wxApi.registerApp(appid);
    }

 	private void findViewById(){
 		
 		mBtnfind = (Button) findViewById(R.id.btnfind);
 		mTvWeixin = (TextView) findViewById(R.id.tvWeixin);
 		mTvQQ = (TextView) findViewById(R.id.tvQQ);
 		
 		friendsNo = (EditText) findViewById(R.id.edtWanyouNo);
 		
 		mCloseButton = (ImageButton) findViewById(R.id.closeButton);
 		
 	}
 	
	private void addListener(){
		
		mBtnfind.setOnClickListener(this);
		mTvWeixin.setOnClickListener(this);
		mTvQQ.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
	}
	
	public  void refreshUI(){
			
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnfind:
			     final String regex ="[0-9a-zA-Z._-]+@(([0-9a-zA-Z]+)[.])+[a-z]{2,4}";
				// The empty check comes first, so an empty field gets the "user name must not be
				// empty" error rather than the e-mail error.
				if ("".equals(friendsNo.getText().toString())) {
					friendsNo.setError("用户名不能为空");
				} else if (!Pattern.compile(regex).matcher(friendsNo.getText()).find()) {
					friendsNo.setError("请输入邮件地址");
				} else {
					
					// An empty stored login id means no one is logged in. The handler shows a
					// toast and returns before hiding the keyboard or starting any request.
					String userId = BaseApplication.getInstance().getSpUtil().getLoginUserId();
					if("".equals(userId)){
						T.showShort(BaseApplication.getInstance().getApplicationContext(), "您还没有登录");
						return;
					}
					
					// Hides the soft keyboard using the window token of the currently focused
					// view.
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			                InputMethodManager.HIDE_NOT_ALWAYS);
		            // The e-mail is not passed here; ApplyFriends reads friendsNo itself when it
		            // runs.
		            new SendMsgGamePeaServiceAsyncTask(new ApplyFriends()).send();
				}
			break;
			
		case R.id.tvWeixin:
			
			// The WeChat invite carries the site address as a text object, with the launcher icon
			// as thumbnail; the cast requires ic_launcher to resolve to a BitmapDrawable.
			WXTextObject textObj = new WXTextObject();
			
			textObj.text = "http://www.gamepark.example";
			WXMediaMessage msg = new WXMediaMessage();
	
			Drawable d = getResources().getDrawable(R.drawable.ic_launcher);
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			msg.setThumbImage(bitmap);
			msg.title = "您的朋友邀请你一起来游戏园逛逛";
			msg.description = "专注日韩手游， 手机游戏第一发布网站";
			msg.mediaObject = textObj;
			final SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Yields "appdata" followed by the current milliseconds, for example
			// "appdata1400000000000", so requests made in different milliseconds get different
			// tags.
			req.transaction = buildTransaction("appdata");
			req.message = msg;
			
			wxApi.sendReq(req);
			break;
		case R.id.tvQQ:
 			// The app name entry receives whatever getResourceName returns for R.string.app_name.
 			final Bundle params = new Bundle();
 			params.putString(QQShare.SHARE_TO_QQ_TITLE, "您的朋友邀请你一起来游戏园逛逛");// 标题
 			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.gamepark.example"); // 内容地址
 			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "专注日韩手游， 手机游戏第一发布网站");// 摘要
 			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,  "http://img.gamepark.example/140331/24-140331154235326.png"); // 图片地址
 			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, this.getResources().getResourceName(R.string.app_name));// 应用名称
 			params.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, shareType);
 			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag); 
			doShareToQQ(params);
			 
			break;	
		case R.id.closeButton:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	private String buildTransaction(final String type) {
		// With a null type the tag is just the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	 
	 /**
	  * Calls shareToQQ on a new thread. The listener reports cancel, error and completion as long
	  * toasts through the application context.
	  */
	 private void doShareToQQ(final Bundle params) {
			final FriendsSeachActivity activity = this;
	        new Thread(new Runnable() {

	            @Override
	            public void run() {
	                mQQShare.shareToQQ(activity, params, new IUiListener() {

	                    @Override
	                    public void onCancel() {
	                    	T.showLong(
									application.getApplicationContext(),
									"取消分享");
	                    }

	                    @Override
	                    public void onError(UiError e) {
	                    	L.e(e.errorMessage);
	                    	T.showLong(
									application.getApplicationContext(),
									"发生错误: " + e.errorMessage);
	                    }

	                    @Override
	                    public void onComplete(Object response) {
	                    	T.showLong(
									application.getApplicationContext(),
									"完成: " + response.toString());
	                    }

	                });
	            }

	        }).start();
	    }
	 
	 /**
	  * Sends the friend request. doInBackground returns the service response, and onPostExecute
	  * parses it on the UI thread.
	  */
	 class ApplyFriends extends AsyncTask<Object, Void, String> {

			@Override
			protected String doInBackground(Object... message) {
				 String currentUserId =  BaseApplication.getInstance().getSpUtil().getLoginUserId();
				// 好友的 email 
				 String friendsEmail = friendsNo.getText().toString();
				 String queryParem = "{\"friendsEmail\" : "+ new Gson().toJson(friendsEmail) +", \"currentUserId\":"+currentUserId+"}";
				 System.out.println(" queryParem : = " + queryParem);
				return mGamePeaServicePush.applyFriendsByEmail(queryParem);
			}
			 
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				Gson gson = new Gson();
				L.i("game Info ApplyFriends result    " , result);
				// Gson returns null for a null or empty response, so in that case no toast
				// appears; otherwise the server's message is shown whatever its error code.
				MemberResult ajaxObject = gson .fromJson(result,MemberResult.class);
				if(ajaxObject!=null){
					T.showLong(
							BaseApplication.getInstance().getApplicationContext(),
							ajaxObject.getMessage());
					return;
				}
			 }
		 }
}
