/*
 * Registration screen that validates an email and a twice-typed password, then sends the new
 * member to the push server client off the main thread. Setup mirrors the login screen: a
 * title-less window and the activity_register layout, then the widget, database, preference and
 * push client lookup, followed by the listeners. A valid form runs RegisterTask through
 * SendMsgGamePeaServiceAsyncTask. The reply is read as a MemberResult whose error field decides
 * between storing the new user as logged in and toasting the server's message; on success the
 * screen closes.
 */
package com.talsalin.gamepea.ui.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.db.UserDB;
import com.talsalin.gamepea.domain.CustomerMessage;
import com.talsalin.gamepea.domain.Member;
import com.talsalin.gamepea.domain.User;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.StringUtils;
import com.talsalin.gamepea.utils.T;
import com.talsalin.gamepea.utils.json.MemberResult;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.regex.Pattern;

public class UserRegisterActivity extends Activity implements OnClickListener{
	private TextView titleName;
	private ImageButton closeButton ;
	private GamePeaServicePush mGamePeaServicePush;
	
	private BaseApplication mApplication;
	private UserDB mUserDB;
	private SharePreferenceUtil mSpUtil;
	
	private EditText mName;
	private EditText mPassword;
	private EditText mPasswordAgain;
	private Button mRegister;
	private Button mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android rejects the feature
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		mApplication = BaseApplication.getInstance();
		refreshUI();
	}
	
	public void refreshUI() {
		findViewById();
		addListener();
	}

	private void findViewById() {
		
		mUserDB = BaseApplication.getInstance().getUserDB();
		mSpUtil = BaseApplication.getInstance().getSpUtil();
		mName = (EditText) findViewById(R.id.login_user_email);
		mPassword = (EditText) findViewById(R.id.login_user_password);
		mPasswordAgain =(EditText) findViewById(R.id.login_user_password_again);
		titleName= (TextView) findViewById(R.id.ivTitleName);
		mRegister =(Button) findViewById(R.id.btn_login_regist);
		mBack=(Button) findViewById(R.id.btn_login_regist_back);
		closeButton = (ImageButton) findViewById(R.id.closeButton);
		titleName.setText("用户注册");
		mGamePeaServicePush=BaseApplication.getInstance().getGamepeaPush();
	}
	
	private void addListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRegister.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_regist:
			// The checks run in this order and stop at the first failure, so each click shows one
			// error: empty email, address pattern, empty password, empty confirmation, then
			// mismatch. The pattern uses find(), so it only needs to match somewhere in the text.
			String regex = "[0-9a-zA-Z._-]+@(([0-9a-zA-Z]+)[.])+[a-z]{2,4}";
			if ("".equals(mName.getText().toString())) {
				mName.setError("用户名不能为空");
			} else if (!Pattern.compile(regex).matcher(mName.getText()).find()) {
				mName.setError("请输入邮件地址");
			} else if("".equals(mPassword.getText().toString().trim())){
				mPassword.setError("请输入密码");
			} else if("".equals(mPasswordAgain.getText().toString().trim())){
				mPasswordAgain.setError("请输入一遍密码");
			} else if(!mPassword.getText().toString().trim().equals(mPasswordAgain.getText().toString().trim())){
				mPasswordAgain.setError("两次密码不一致");
			} else {
				new SendMsgGamePeaServiceAsyncTask(new RegisterTask()).send();
			}
			break;
		case R.id.btn_login_regist_back:
			finish();
			break;
		}
	}
	
	/**
	 * 注册请求及结果解析
	 */
	class RegisterTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			String userEmail = mName.getText().toString();
			// Only the MD5 digest from GamePeaServicePush.toMD5 goes into the Member JSON sent to
			// the server.
			String password =GamePeaServicePush.toMD5(mPassword.getText().toString());
			Gson gson = new Gson();
			Member member = new Member(userEmail, password);
			System.out.println("RegisterTask ........... "+ userEmail);
			return mGamePeaServicePush.register(gson.toJson(member));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();
			if (!StringUtils.isEmptyOrBlank(result)) {
				// An error value of 0 is the only success case; any other value shows the
				// server-supplied message as a long toast and leaves the screen open.
				MemberResult ajaxObject = gson.fromJson(result, MemberResult.class);
				if(ajaxObject.getError() ==0){
					Member member =ajaxObject.getResult();
					User user = new User(member);
					mUserDB.addUser(user);
					mSpUtil.setLoginUserId(user.getLogingUserId());
					// Unlike the login task, the saved email is the one typed in this form rather
					// than one read from the returned member.
					mSpUtil.setEmail(mName.getText().toString());
					mSpUtil.setNick(user.getNick());
					mSpUtil.setHeadIconUrl(user.getHeadUrl());
					// It carries the same "1" code, avatar URL and nick that the login task sends,
					// so a completed registration counts as a login.
					CustomerMessage customerMessage = new CustomerMessage(Calendar.getInstance().getTimeInMillis(), 
							"1",
							"");
					customerMessage.setHead_url(user.getHeadUrl());
					customerMessage.setNick(user.getNick());
					BaseApplication.executeUIUpdate(customerMessage);
					UserRegisterActivity.this.finish();
				}else{
					T.showLong(mApplication.getApplicationContext(),ajaxObject.getMessage());
				}
			}
			
		}
	}

}
