/*
 * Shows one guide's content in a WebView for the guide id passed in the "id" extra. onCreate binds
 * the views, sets a fixed title, reads the push service from BaseApplication and starts
 * GameGuideDetailsTask. The task sends the id off the UI thread, parses the reply into GameDetails
 * and rewrites its HTML body before loading it. A blank reply leaves the WebView empty.
 */
package com.talsalin.gamepea.ui.guide;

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

/**
 * 游戏攻略内容
 *
 */
public class GuideDetailsActivity extends Activity {
    private GamePeaServicePush mGamePeaServicePush;
    private String gameId;
    //按钮控制
    private TextView titleName;
    private ImageButton closeButton;
    //webView
    private WebView webView;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guidedetails);
		//获取传过来的参数
		Intent intent = getIntent();
		// This field holds the "id" extra despite its name; ChildGameGuideActivity sets that extra
		// from the tapped guide.
		gameId = intent.getStringExtra("id");
		// The order matches the list screen: views first, then the title and service, then the
		// listeners, then the request, which needs mGamePeaServicePush.
		findViewById();
        initData();
        addListener();
		refreshUI();
	}
	
	private void initData() {
		titleName.setText("攻略内容");
	    mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
	}
	
	private void findViewById() {
		webView= (WebView) findViewById(R.id.web_view_details);
		titleName= (TextView)findViewById(R.id.ivTitleName);
		closeButton = (ImageButton)findViewById(R.id.closeButton);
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
        // 由于不能在UI线程中访问网络，因此要通过AsyncTask异步处理
        new SendMsgGamePeaServiceAsyncTask(
                new GameGuideDetailsTask()).send();
    }
    
    /**
	 * 加载攻略内容
	 * 
	 */
    class GameGuideDetailsTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... message) {
			// The id goes in unquoted, so an id of 42 gives {"id": 42 }.
			String param = "{\"id\": "+gameId+" }";
			return mGamePeaServicePush.getGameGuideDetails(param);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			//gson解析器 
	        Gson gson = new Gson();
	        if(!StringUtils.isEmptyOrBlank(result)){
		        GameDetails gInfo = gson.fromJson(result, GameDetails.class);
		        //截取游戏攻略内容
		        String gameGuideContent=gInfo.getBody();
		        //转化图片路径
		        gameGuideContent=gameGuideContent.replace("src=\"/uploads", "src=\"http://img.gamecenter.example/");
		        //替换分页内容
		        gameGuideContent=ConentStrReplace.replaceAll(gameGuideContent, "#p#(\\w*\\W*)#e#");
		        //替换超链接
		        gameGuideContent=ConentStrReplace.replaceAllLink(gameGuideContent,"<a([^>]*)");
		        //设置图片宽度
		        gameGuideContent=ConentStrReplace.replaceAllImageWidth(gameGuideContent," 100%");
		        L.i("body", gameGuideContent);
			    //webView载入
		        webView.loadDataWithBaseURL(null, gameGuideContent, "text/html", "UTF-8", null);
	        }
		}
	}
    
}
