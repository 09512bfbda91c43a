/*
 * Shows the logged-in user's e-mail and nick, read from the shared preferences helper, under the
 * title 个人闹铃; the close button finishes the activity.
 */
package com.talsalin.gamepea.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.utils.SharePreferenceUtil;

/**
 * 个人闹铃
 */
public class UserActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user);
		// With nobody logged in both getters return "", so the fields appear blank rather than
		// failing.
		SharePreferenceUtil spUtil = BaseApplication.getInstance().getSpUtil();
		((TextView) findViewById(R.id.ivTitleName)).setText("个人闹铃");
		((TextView) findViewById(R.id.user_email)).setText(spUtil.getEmail());
		((TextView) findViewById(R.id.user_nike)).setText(spUtil.getNick());
		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
