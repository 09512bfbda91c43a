/*
 * Shows one news article in a web view. onCreate reads the article id and title from the launching
 * intent, binds the views and the close button, and gets the shared push service from the
 * application object. It then starts GameGuideDetailsTask through SendMsgGamePeaServiceAsyncTask.
 * The task requests the article body in the background, then rewrites its HTML on the UI thread
 * and loads it along with the title.
 */
package com.talsalin.gamepea.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GameDetails;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.utils.ConentStrReplace;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.StringUtils;
import com.google.gson.Gson;

public class NewsInfoDetailsActivity extends Activity {


	private WebView webView;
	private ImageButton closeButton;
	private TextView titleName;
	private String newsName;
	private String gameId;
	private GamePeaServicePush mGamePeaServicePush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guidedetails);

		
		Intent intent = getIntent();
		gameId = intent.getStringExtra("id");
		newsName = intent.getStringExtra("gameName");
		// findViewById must run before addListener, and initData before refreshUI, because the
		// listener needs closeButton and the background request needs mGamePeaServicePush.
		findViewById();
		initData();
		addListener();
		refreshUI();
	}

	private void initData() {
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
	}

	private void findViewById() {
		webView = (WebView) findViewById(R.id.web_view_details);
		titleName = (TextView) findViewById(R.id.ivTitleName);
		closeButton = (ImageButton) findViewById(R.id.closeButton);
	}

	private void addListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void refreshUI() {
		new SendMsgGamePeaServiceAsyncTask(new GameGuideDetailsTask()).send();
	}

	class GameGuideDetailsTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			// The id is spliced in without quotes, so an id of 42 produces {"id": 42 }, a JSON
			// number.
			String param = "{\"id\": " + gameId + " }";
			return mGamePeaServicePush.findNewsDetails(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			L.i("send msg result:" + result);
			Gson gson = new Gson();

			// A null, empty or blank reply leaves the title and web view unchanged.
			if (!StringUtils.isEmptyOrBlank(result)) {
				GameDetails ps = gson.fromJson(result, GameDetails.class);
				// Make image sources absolute, strip page markers and links, and fit images to the screen width
				String gameGuideContent = ConentStrReplace.replaceAllImageWidth(ConentStrReplace.replaceAllLink(ConentStrReplace.replaceAll(ps.getBody().
						replace("src=\"/uploads", "src=\"http://img.gamenews.example/"), "#p#(\\w*\\W*)#e#"),"<a([^>]*)"), " 100%");

				L.i("send msg result  gameGuideContent:" + gameGuideContent);
				titleName.setText(newsName);
				// The body is loaded as a UTF-8 HTML string with no base URL, so relative image
				// sources would have no page to resolve against.
				webView.loadDataWithBaseURL(null, gameGuideContent, "text/html", "UTF-8", null);
			}
		}
	}

}
