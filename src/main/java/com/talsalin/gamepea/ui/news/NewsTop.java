/*
 * Builds the news list screen and loads it page by page. The constructor inflates the layout,
 * binds the pull-to-refresh list, sets the row click handler, shows the progress bar and requests
 * page 1. Each pull at the list's end raises startPage and requests the next page. NewsListTask
 * parses each reply into GameInfo items and appends them to newInfos, which the adapter shares, so
 * list positions and newInfos stay in step. Tapping a row opens NewsInfoDetailsActivity for that
 * item, and one instance is kept per host activity.
 */
package com.talsalin.gamepea.ui.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GameInfo;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.base.AbstractOptionMenu;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.StringUtils;
import com.talsalin.gamepea.utils.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsTop extends AbstractOptionMenu implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Holds the single instance, which getInstance replaces whenever a different activity asks for
	 * it.
	 */
	private static NewsTop newsTop;
	private View mNewsTop;
	private TextView titleName;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private Activity parent;
	private Context mContext;
	private ProgressBar progressBar;
	private List<GameInfo> newInfos = new ArrayList<GameInfo>();

	private NewsInfoAdapter adapter;
	private GamePeaServicePush mGamePeaServicePush;

	private GameInfo newsDetails;
	
	private int startPage; 

	/**
	 * The layout is inflated before findViewById because getView returns mNewsTop. initData runs
	 * before refreshUI so the service is set when the first request starts.
	 */
	private NewsTop(Activity parent) {
		this.parent = parent;
		this.mContext = parent.getApplicationContext();
		this.startPage = 1;
		mNewsTop = LayoutInflater.from(parent).inflate(R.layout.activity_news, null);
		findViewById();
		addListener();
		initData();
		refreshUI();
	}

	public static NewsTop getInstance(Activity parent) {

		// A new host activity, for example one that was recreated, gets a fresh instance that
		// starts again at page 1.
		if (newsTop == null || newsTop.parent != parent) {
			newsTop = new NewsTop(parent);
		}
		return newsTop;
	}

	private void findViewById() {
		progressBar = (ProgressBar) getView().findViewById(R.id.guide_progressbar);
		titleName = (TextView) getView().findViewById(R.id.ivTitleName);
		refreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		// With this mode the library fires onRefresh when the user pulls up from the bottom, which
		// makes the gesture a load-more action.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(this);

		listView = refreshListView.getRefreshableView();

	}

	private void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list adds a header row, so positions are shifted by one
				newsDetails = newInfos.get(position-1);

				
				Intent intent = new Intent(mContext, NewsInfoDetailsActivity.class);
				intent.putExtra("id", newsDetails.getId().toString());
				intent.putExtra("gameName", newsDetails.getTitle());
				
				// The intent is started from the application context rather than an activity, and
				// Android requires the new-task flag in that case.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}

		});
	}

	private void initData() {

		titleName.setText("游戏资讯");
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
		progressBar.setVisibility(View.VISIBLE);

	}

	public void refreshUI() {

		new SendMsgGamePeaServiceAsyncTask(new NewsListTask()).send();
	}

	class NewsListTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
		
			// For page 3 this builds {"pageNum" :3 }.
			String str = "{\"pageNum\" :"+startPage+" }";
			return mGamePeaServicePush.searchNewsInfo(str);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			L.i("send msg result:" + result);
			Gson gson = new Gson();

			if (!StringUtils.isEmptyOrBlank(result)) {
				List<GameInfo> ps = gson.fromJson(result, new TypeToken<List<GameInfo>>() {
				}.getType());
				// The first reply creates the adapter over newInfos. Later replies go through
				// updateData, which adds to that same list and redraws.
				if(adapter == null) {
					
					newInfos.addAll(ps);
					adapter = new NewsInfoAdapter(mContext, newInfos);
					listView.setAdapter(adapter);
					
				}else {
					adapter.updateData(ps);
					
				}
			}
			// The progress bar made visible in initData is hidden once any reply arrives, whether
			// or not it was empty.
			if(progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			// Called on every reply so the pull indicator is released even when nothing was
			// loaded.
			refreshListView.onRefreshComplete();

		}
	}

	@Override
	public int getViewId() {
		return ViewUtil.NEWS;
	}

	@Override
	public void initView() {
		// Passes this screen's root view and its host activity to changeView from
		// AbstractOptionMenu.
		changeView( parent,mNewsTop);
	}

	public View getView() {
		return mNewsTop;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is raised before the request, so the first pull asks for page 2.
		startPage++;
		refreshUI();
		L.i("send msg result:onRefresh .....................................................");
		
	}

	
}
