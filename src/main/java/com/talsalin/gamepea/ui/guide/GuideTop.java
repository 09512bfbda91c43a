/*
 * Lists games that have guides, one page at a time, and opens a game's guides on tap. The
 * constructor inflates the page, wires pull-to-refresh and clicks, and starts the first load.
 * GuideListTask queries the push service with startPage in the background, then parses the JSON
 * array into GameInfo objects and either builds the adapter or passes the page to it. initView
 * puts this page's view into the parent activity.
 */
package com.talsalin.gamepea.ui.guide;

import android.app.Activity;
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

/**
 * 攻略: 有攻略的游戏, 一次一页; 点一个游戏看它的攻略
 */
public class GuideTop extends AbstractOptionMenu implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * One page object per host activity; getInstance replaces it when called with a different
	 * activity, so views and click targets belong to the current one.
	 */
	private static GuideTop guideTop;
	private View mGuideTop;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private ProgressBar progressBar;
	private Activity parent;
	private List<GameInfo> gameInfos = new ArrayList<GameInfo>();
	private GuideAdapter adapter;
	private GamePeaServicePush mGamePeaServicePush;
	/**
	 * 1-based page number sent to the service; each pull from the end raises it before the next
	 * load.
	 */
	private int startPage;

	private GuideTop(Activity parent) {
		this.parent = parent;
		this.startPage = 1;
		mGuideTop = LayoutInflater.from(parent).inflate(R.layout.activity_news, null);
		((TextView) mGuideTop.findViewById(R.id.ivTitleName)).setText("游戏攻略");
		progressBar = (ProgressBar) mGuideTop.findViewById(R.id.guide_progressbar);
		refreshListView = (PullToRefreshListView) mGuideTop.findViewById(R.id.pull_refresh_list);
		// Only pulling at the bottom of the list triggers onRefresh, which is how further pages
		// are requested.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 下拉列表的头占了第一行
				GameInfo gameInfo = gameInfos.get(position - 1);
				Intent intent = new Intent(GuideTop.this.parent, ChildGameGuideActivity.class);
				// The game id is passed as a string under "gameid", with the title under
				// "gameName".
				intent.putExtra("gameid", gameInfo.getId().toString());
				intent.putExtra("gameName", gameInfo.getTitle());
				GuideTop.this.parent.startActivity(intent);
			}
		});
		// Fetched before refreshUI because the background task calls it.
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
		refreshUI();
	}

	public static GuideTop getInstance(Activity parent) {
		if (guideTop == null || guideTop.parent != parent) {
			guideTop = new GuideTop(parent);
		}
		return guideTop;
	}

	public void refreshUI() {
		new SendMsgGamePeaServiceAsyncTask(new GuideListTask()).send();
	}

	class GuideListTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			// The request is a small JSON object; for page 2 it reads {"pageNum" :2 }.
			return mGamePeaServicePush.searchGameGuide("{\"pageNum\" :" + startPage + " }");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			// An empty or blank reply leaves the list as it is, but the progress bar and pull
			// indicator below are still reset.
			if (!StringUtils.isEmptyOrBlank(result)) {
				List<GameInfo> ps = new Gson().fromJson(result, new TypeToken<List<GameInfo>>() {
				}.getType());
				if (adapter == null) {
					// The first page is copied into gameInfos, the same list the adapter wraps and
					// onItemClick indexes.
					gameInfos.addAll(ps);
					adapter = new GuideAdapter(parent, gameInfos);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(ps);
				}
			}
			progressBar.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public int getViewId() {
		return ViewUtil.GUIDE;
	}

	@Override
	public void initView() {
		changeView(parent, mGuideTop);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number advances before the load, so the first pull asks for page 2.
		startPage++;
		refreshUI();
	}
}
