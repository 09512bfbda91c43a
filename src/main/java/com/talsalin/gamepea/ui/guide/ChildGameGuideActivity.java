/*
 * Shows a paged list of guides for one game, using the game id and name taken from the Intent
 * extras "gameid" and "gameName". onCreate binds the views, reads the push service from
 * BaseApplication, wires the listeners and fetches page 1. Each pull from the list's end raises
 * gameChildStartPage and fetches the next page. GameChildGuideTask sends the page request off the
 * UI thread, parses the JSON reply into GameInfo objects and appends them to childGameInfos, which
 * is the same list object the adapter displays. Tapping a row opens GuideDetailsActivity with that
 * guide's id.
 */
package com.talsalin.gamepea.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GameInfo;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 子游戏攻略列表
 *
 */
public class ChildGameGuideActivity extends Activity implements PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private GamePeaServicePush mGamePeaServicePush;
    private String gameId;
    private String gameName;
    //按钮控制
    private TextView titleName;
    private ImageButton closeButton;
    
    private GameChildAdapter adapter;
    /**
     * Handed by reference to GameChildAdapter, so rows that updateData appends also land here, and
     * onItemClick can index this list directly.
     */
    private List<GameInfo> childGameInfos = new ArrayList<>();
    //向服务器传送分页的起始页
    private int gameChildStartPage;
    
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_childgameguidelist);
		//获取传过来的参数
		Intent intent = getIntent();
		gameId = intent.getStringExtra("gameid");
		gameName = intent.getStringExtra("gameName");
		// The views must be found before initData sets the title and addListener attaches to
		// listView, and the push service must be set before refreshUI starts the task.
		findViewById();
        initData();
        addListener();
		refreshUI();
	}

	private void initData() {
		//起始页设为1
		gameChildStartPage = 1;
		titleName.setText(gameName);
        mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
	}
	
	private void findViewById() {
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(this);
		listView = mPullRefreshListView.getRefreshableView();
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//游戏攻略内容
				Intent intent = new Intent(getApplicationContext(),GuideDetailsActivity.class);
				// The row position is mapped to list index position-1, so position 1 opens
				// childGameInfos entry 0.
				intent.putExtra("id", childGameInfos.get(position-1).getId().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}
		});
	}
	
	
    public void refreshUI() {
        // 由于不能在UI线程中访问网络，因此要通过AsyncTask异步处理
        new SendMsgGamePeaServiceAsyncTask(
                new GameChildGuideTask()).send();
    }
    
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Page numbers start at 1, so the first pull asks for page 2, the next for page 3.
		gameChildStartPage+=1;
		refreshUI();
	}

    /**
	 * 更新攻略列表
	 * 
	 */
    class GameChildGuideTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... message) {
			//传递分页参数
			String param = "{\"gameid\": "+gameId+",  \"pageNum\" :"+gameChildStartPage+" }";
			return mGamePeaServicePush.searchChildgameGuide(param);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			//gson解析器 
	        Gson gson = new Gson();
	        if(!StringUtils.isEmptyOrBlank(result)){
		        List<GameInfo> gameList = gson.fromJson(result, new TypeToken<List<GameInfo>>() {}.getType());
		    	// The first non-blank reply creates the adapter over childGameInfos, and later
		    	// replies append through updateData, so both paths grow the same list.
		    	if(adapter==null){//未加载过数据
		    		childGameInfos.addAll(gameList);
		    		adapter = new GameChildAdapter(getApplicationContext(), childGameInfos);
		    		listView.setAdapter(adapter);
		    	}else{
		    		adapter.updateData(gameList);
		    	}
	        }
			//刷新完成后回调
			mPullRefreshListView.onRefreshComplete();
		}
	}

}
