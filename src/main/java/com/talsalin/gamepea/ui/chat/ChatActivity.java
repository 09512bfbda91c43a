/*
 * Chat screen without a window title bar; it shows the friend's nick as its title, and the close
 * button finishes it.
 */
package com.talsalin.gamepea.ui.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.User;

/**
 * 与好友聊天, 标题为好友的昵称
 */
public class ChatActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		// The starting Intent must carry a User under the key "user"; without it user is null and
		// the next line throws NullPointerException.
		User user = (User) getIntent().getSerializableExtra("user");
		((TextView) findViewById(R.id.ivTitleName)).setText(user.getNick());
		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
