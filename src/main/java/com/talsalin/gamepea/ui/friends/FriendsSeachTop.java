/*
 * Builds a login panel for the desk-top option menu and sends the entered e-mail and MD5-hashed
 * password to the push-service login call. getInstance keeps one shared instance, rebuilt when a
 * different activity asks. The constructor inflates activity_login, takes the databases,
 * preference helper and service client from BaseApplication, and binds views and listeners;
 * initView then places the inflated view through changeView. The login button runs
 * SearchFriendsTask through SendMsgGamePeaServiceAsyncTask, and the register button asks the
 * listener given at construction to switch to the register view.
 */
package com.talsalin.gamepea.ui.friends;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.db.MessageDB;
import com.talsalin.gamepea.db.RecentDB;
import com.talsalin.gamepea.db.UserDB;
import com.talsalin.gamepea.domain.Member;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.base.AbstractOptionMenu;
import com.talsalin.gamepea.ui.fragment.DeskTopFragment;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.T;
import com.talsalin.gamepea.utils.ViewUtil;
import com.talsalin.gamepea.utils.json.MemberResult;
import com.google.gson.Gson;

public class FriendsSeachTop extends AbstractOptionMenu implements  View.OnClickListener {
	
	/**
	 * Shared instance; it stays tied to the activity that created it until another activity calls
	 * getInstance.
	 */
	private static FriendsSeachTop friendsSeachTop;
	
	private GamePeaServicePush mGamePeaServicePush;
	
	private View mLoginView;

	private EditText mName;
	private EditText mPassword;
	private TextView titleName;

	private UserDB mUserDB;
	private MessageDB mMsgDB;
	private RecentDB mRecentDB;
	private SharePreferenceUtil mSpUtil;

	private Button mLogin;
	private Button mRegister;

	private Activity parent;
	
	private ImageButton closeDialog;
	private LinearLayout mInformation;

	private final DeskTopFragment.OnChangeViewListener onChangeViewListener;
	private final DeskTopFragment.OnChangeViewListener onChangeRightViewListener;
	private DeskTopFragment.OnChangeViewListener changeViewListener;
	
	private BaseApplication mApplication;
	
	@Override
	public int getViewId() {
		return ViewUtil.USER_LOGIN;
	}

	/**
	 * Rebuilds only when the parent differs. For the same parent the listener arguments are
	 * ignored and the first instance's listeners stay in effect.
	 */
	public  static FriendsSeachTop getInstance(Activity parent,
			DeskTopFragment.OnChangeViewListener onChangeViewListener,
			DeskTopFragment.OnChangeViewListener onChangeRightViewListener) {

		if (friendsSeachTop == null || friendsSeachTop.parent != parent) {
			friendsSeachTop = new FriendsSeachTop(parent, onChangeViewListener,
					onChangeRightViewListener);
		}
		return friendsSeachTop;
	}

	private FriendsSeachTop(Activity parent,
			DeskTopFragment.OnChangeViewListener onChangeViewListener,
			DeskTopFragment.OnChangeViewListener onChangeRightViewListener) {
		
		this.onChangeViewListener = onChangeViewListener;
		this.onChangeRightViewListener = onChangeRightViewListener;
		this.parent = parent;

		// Inflated with no root, so the view has no parent until changeView places it.
		mLoginView = LayoutInflater.from(parent).inflate(
				R.layout.activity_login, null);
		mApplication = BaseApplication.getInstance();
		mUserDB = mApplication.getUserDB();
		mMsgDB = mApplication.getMessageDB();
		mRecentDB = mApplication.getRecentDB();
		mSpUtil = mApplication.getSpUtil();
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
		// Views are looked up only after mLoginView is inflated, since findViewById searches
		// inside it.
		refreshInitData();
		
	}
	
	public void refreshInitData() {

		findViewById();
		addListener();

	}

	private void findViewById() {
		
		mName = (EditText) mLoginView.findViewById(R.id.login_user_email);
		mPassword = (EditText) mLoginView.findViewById(R.id.login_user_password);
		titleName = (TextView) mLoginView.findViewById(R.id.ivTitleName);

		mLogin = (Button) mLoginView.findViewById(R.id.btn_login);
		mRegister = (Button) mLoginView.findViewById(R.id.btn_login_regist);
		
		// The title text is set in code, so the panel always reads "user login" whatever the
		// layout holds.
		titleName.setText("用户登录");
		
	}

	private void addListener(){
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			new SendMsgGamePeaServiceAsyncTask(new SearchFriendsTask()).send();
			break;
		case R.id.btn_login_regist:
			// Uses the listener captured at construction, not the one given to
			// setChangeViewListener.
			onChangeViewListener.onChangeView(ViewUtil.USER_REGISTER, false);
			break;
		}
	}

	@Override
	public void initView() {
			changeView(parent, mLoginView);
	}

	public void setChangeViewListener(DeskTopFragment.OnChangeViewListener onChangeViewListener) {
		this.changeViewListener = onChangeViewListener;
	}


	class SearchFriendsTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {

			// The fields are read when the task runs, not at click time.
			String userEmail = mName.getText().toString();
			// Only the MD5 hash of the password leaves the device. The Member built from the
			// e-mail and the hash is serialized by Gson as the login body.
			String password = GamePeaServicePush.toMD5(mPassword.getText().toString());
			
			Gson gson = new Gson();
			Member member = new Member(userEmail,password);
			 String memberJsonString = gson.toJson(member);
			return mGamePeaServicePush.login(memberJsonString);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);

			Gson gson = new Gson();
			// Three outcomes: a null parse (null or empty response) does nothing, error code 0
			// ends the handler without a message, and any other code shows the server's message as
			// a long toast.
			MemberResult ajaxObject = gson .fromJson(result,MemberResult.class);
			if(ajaxObject!=null && ajaxObject.getError() ==0){
				
				return;
			}
			
			if(ajaxObject!=null){
				T.showLong(mApplication, ajaxObject.getMessage());
				return;
			}
		}
	}
}
