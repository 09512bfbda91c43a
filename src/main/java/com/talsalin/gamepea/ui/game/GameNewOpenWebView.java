/*
 * Shows one web page for a game. onCreate reads the url and gamename extras from its Intent, then
 * binds the views, sets the title and loads the page; the close button finishes the activity.
 */
package com.talsalin.gamepea.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.ui.app.BaseApplication;

public class GameNewOpenWebView extends Activity {
	private WebView webView;
	private String gameName;
	private String url;
	private TextView titleName;
	private ImageButton closeButton;
	private GamePeaServicePush mGamePeaServicePush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game_new_openwebview);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		gameName = intent.getStringExtra("gamename");

		findViewById();
		initData();
		addListener();
	}

	private void initData() {
		titleName.setText(gameName);
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
		webView.loadUrl(url);
	}

	/**
	 * Private helper that shares the Activity's findViewById name; it must run before initData and
	 * addListener, which use these fields.
	 */
	private void findViewById() {
		webView = (WebView) this.findViewById(R.id.open_newgame_webview);
		titleName = (TextView) this.findViewById(R.id.ivTitleName);
		closeButton = (ImageButton) this.findViewById(R.id.closeButton);
	}

	private void addListener() {
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameNewOpenWebView.this.finish();
			}
		});
	}
}
