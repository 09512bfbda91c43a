/*
 * Shows one game review as HTML in a WebView. onCreate reads the id extra, binds the views, takes
 * the shared push service from the application and starts a background request for the article.
 * The reply arrives on the UI thread and is parsed with Gson into GameDetails. Its body is
 * rewritten and loaded into the WebView. The close button only finishes the activity.
 */
package com.talsalin.gamepea.ui.game;

import android.app.Activity;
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

public class NewGameTestDetailsActivity extends Activity {
	
	private WebView webView;
	private TextView titleName;
	private ImageButton closeButton;	
	private String gameId;
	private GamePeaServicePush mGamePeaServicePush;
	private String gameName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guidedetails);
		gameId = this.getIntent().getStringExtra("id");
		findViewById();
		// Must follow findViewById, which binds the title view it writes to. It must also precede
		// refreshUI, whose task uses the service it stores.
		initData(); 		
		addListener();
		refreshUI();
	}
	
	private void initData() { 
		titleName.setText("新游评测");		
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush(); 
	}

	private void findViewById() {
		webView = (WebView) this.findViewById(R.id.web_view_details);
		titleName = (TextView) this.findViewById(R.id.ivTitleName);
		closeButton = (ImageButton) this.findViewById(R.id.closeButton);
	}

	private void addListener() {
		
		closeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 刷新页面
	 */
	public void refreshUI() {			
		new SendMsgGamePeaServiceAsyncTask(
				new GameGuideDetailsTask()).send();		
	}
	
	class GameGuideDetailsTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			//构造发送内容
			String param = "{\"id\": " +gameId +" }";			
			// The id is inserted unquoted, so an id of 42 gives {"id": 42 }.
			return mGamePeaServicePush.getGameGuideDetails(param); 
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();
			
			// An empty or blank reply leaves the WebView untouched.
			if(!StringUtils.isEmptyOrBlank(result)){
				GameDetails ps = gson.fromJson(result, GameDetails.class);	
				
				// The page is loaded with a null base URL, so relative image paths would not
				// resolve; src attributes under /uploads are first rewritten to the absolute image
				// host.
				String temStr = ps.getBody().replace("src=\"/uploads","src=\"http://img.gamesite.example/");
				
				// Three ConentStrReplace passes run innermost first: the #p#...#e# pattern, then
				// the anchor-tag pattern, then the image width value.
				String bodyTemStr = ConentStrReplace.replaceAllImageWidth(
						ConentStrReplace.replaceAllLink(ConentStrReplace.replaceAll(temStr, "#p#(\\w*\\W*)#e#"), "<a([^>]*)"), " 100%");
				
				L.i("body",bodyTemStr);
				webView.loadDataWithBaseURL(null, bodyTemStr, "text/html",
					"UTF-8", null);
			}
		}
	}
}
