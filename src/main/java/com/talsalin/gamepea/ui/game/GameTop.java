/*
 * Builds a game tab with a grid of up to eight installed games and a list of top games from the
 * server, both reloaded by pulling down on the scroll view. The first construction in a process
 * scans installed non-system packages into static fields and joins their labels with commas.
 * AllGameTask sends those labels to the service, keeps the installed apps that the returned games
 * match, saves the returned list to preferences and then starts Top10GameTask. Each task sets its
 * own done flag, and the progress bar and pull-to-refresh are closed only once both flags are
 * true.
 */
package com.talsalin.gamepea.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GameInfo;
import com.talsalin.gamepea.domain.ServiceGameInfo;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.base.AbstractOptionMenu;
import com.talsalin.gamepea.ui.customer.FlipperViewerLayout;
import com.talsalin.gamepea.ui.customer.widget.view.GameListView;
import com.talsalin.gamepea.ui.floating.FloatingWindowService;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.StringCompress;
import com.talsalin.gamepea.utils.StringUtils;
import com.talsalin.gamepea.utils.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only the pull-to-refresh callback is implemented; pulling down at the top reruns the whole
 * chain, starting with AllGameTask.
 */
public class GameTop extends AbstractOptionMenu implements
		PullToRefreshBase.OnRefreshListener<ScrollView>{
	private View mGametop;
	/**
	 * Reused while getInstance receives the same Activity; a different Activity replaces it with a
	 * new instance.
	 */
	private static GameTop gameTop;
	private TextView nomatchGameText;
	private TextView titleName;
	private GridView localGameGridView;
	private ScrollView scrollView;
	private PullToRefreshScrollView localGameApps;
	private Activity parent;
	private FlipperViewerLayout.OnOpenListener mOnOpenListener;
	private GamePeaServicePush mGamePeaServicePush;
	private GameListView shareGameListView;

	private ProgressBar progressBar;

	public static GameTop getInstance(Activity parent) {
		if (gameTop == null || gameTop.parent != parent) {
			gameTop = new GameTop(parent);
		}
		return gameTop;
	}

	private GameTop(Activity parent) {
		this.parent = parent;
		isDataDownComplete = false;
		isAllGameDownComplete = false;
		startPage = 0;
		mGametop = LayoutInflater.from(parent).inflate(
				R.layout.activity_game, null);

		// Both fields are static and filled only once, so apps installed later are not scanned
		// again while the process lives.
		if (appList == null) {
			appList = getAllApps(parent);
			allPackageName = getAllPackageName();
		}
		findViewById();
		addListener();
		initData();
		refreshInitData();
	}

	/**
	 * Joins each app's label with commas and drops the final comma: apps labelled A and B give
	 * "A,B". It expects at least one app, because substring(0, length - 1) needs a non-empty
	 * buffer.
	 */
	private String getAllPackageName(){
		PackageManager pManager = parent.getPackageManager();
		StringBuffer buffer = new StringBuffer();
		for (PackageInfo pa : appList) {
			buffer.append(pManager.getApplicationLabel(pa.applicationInfo)
					.toString())
					.append(",");
		}
		return buffer.substring(0, buffer.length() - 1);
	}
	
	/**
	 * Starts only AllGameTask; Top10GameTask follows from its onPostExecute, so one call reloads
	 * both lists.
	 */
	public void refreshInitData() {
		new SendMsgGamePeaServiceAsyncTask(new AllGameTask()).send();
	}
	@Override
	public void initView() {
		changeView(parent, mGametop);
	}

	private void initData() {
		titleName.setText("游戏");
		// The bar stays visible until both tasks have reported.
		progressBar.setVisibility(View.VISIBLE);
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
	}

	public View getView() {
		return mGametop;
	}

	private void findViewById() {
		nomatchGameText = (TextView) mGametop.findViewById(R.id.nomatch_game);
		titleName = (TextView) mGametop.findViewById(R.id.ivTitleName);

		localGameApps = (PullToRefreshScrollView) mGametop
				.findViewById(R.id.phone_game_display);
		// PULL_FROM_START means pulling down at the top of the scroll view calls onRefresh.
		localGameApps.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		localGameApps.setOnRefreshListener(this);
		scrollView = localGameApps.getRefreshableView();
		// The grid and the list sit inside the refreshable scroll view, so they are looked up from
		// it.
		localGameGridView = (GridView) scrollView
				.findViewById(R.id.localgame_list);

		shareGameListView = (GameListView) scrollView
				.findViewById(R.id.sharegame_list);
		
		progressBar = (ProgressBar) getView().findViewById(R.id.guide_progressbar);
	}

	private void addListener() {

	}

	public void setOnOpenListener(FlipperViewerLayout.OnOpenListener mOnOpenListener) {
		this.mOnOpenListener = mOnOpenListener;
	}

	@Override
	public int getViewId() {
		return ViewUtil.GAME;
	}

	private List<GameInfo> gameInfos;
	/**
	 * Set by Top10GameTask and checked together with isAllGameDownComplete. Neither flag is
	 * cleared on refresh, so after the first round each later task hides the bar and ends the
	 * refresh by itself.
	 */
	private boolean isDataDownComplete;
	private boolean isAllGameDownComplete;
	private int startPage;
	private static List<PackageInfo> appList;
	private static String allPackageName;

	// 获取手机中安装的非系统程序
	public static List<PackageInfo> getAllApps(Context context) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> packlist = pManager.getInstalledPackages(0);
		for (int i = 0; i < packlist.size(); i++) {
			PackageInfo pak = packlist.get(i);

			// The masked value is either 0 or FLAG_SYSTEM, so <= 0 keeps exactly the packages
			// whose system bit is clear.
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				apps.add(pak);
			}
		}
		return apps;
	}

	@SuppressLint("NewApi")
	class AllGameTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			new String(
					StringCompress.compress(allPackageName),
					Charset.forName("ISO-8859-1")).toString();
			// With allPackageName "A,B" this sends {"allname":"A,B"}; gson escapes quotes in labels.
			String param = "{\"allname\":" + new Gson().toJson(allPackageName) + "}";
			L.i("send msg doInBackground.........:" + allPackageName);
			L.i("send msg doInBackground.........:" + param);
			return mGamePeaServicePush.allGameList(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Marked done before parsing, so a blank result still counts as finished.
			isAllGameDownComplete = true;
			L.i("send msg result:" + result);
			Gson gson = new Gson();
			if (!StringUtils.isEmptyOrBlank(result)) {
				List<ServiceGameInfo> ps = gson.fromJson(result,
						new TypeToken<List<ServiceGameInfo>>() {
						}.getType());
				
				SharePreferenceUtil preferenceUtil = BaseApplication.getInstance().getSpUtil();
				// Matched apps keep appList order and are then capped at 8 for the grid.
				List<PackageInfo> infos = filterGameApplication(ps);
				final List<PackageInfo> resourceList = getLimitLocalGame(infos, 8);
				// Saved after filtering, so the stored list includes the package names that
				// filterGameApplication wrote onto matched entries.
				preferenceUtil.setServiceGamePackage(gson.toJson(ps));
				
				// An empty match list shows the no-match text in place of the grid.
				if (resourceList == null || resourceList.isEmpty()) {
					nomatchGameText.setVisibility(View.VISIBLE);
					localGameGridView.setVisibility(View.GONE);
				}else{
					nomatchGameText.setVisibility(View.GONE);
					localGameGridView.setVisibility(View.VISIBLE);
					LocalGameAdapter adapter = new LocalGameAdapter(parent, resourceList);
					localGameGridView.setAdapter(adapter);
					localGameGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int position, long id) {
							// Launches the tapped game and starts the floating window service next
							// to it; position indexes the same final list the adapter was built
							// from.
							Intent intent = parent.getPackageManager()
									.getLaunchIntentForPackage(resourceList.get(position).packageName);
							Intent intent2 = new Intent(
									parent.getApplicationContext(),
									FloatingWindowService.class);
							parent.startActivity(intent);
							parent.startService(intent2);
						}

					});
				}
			}
			// Top10GameTask starts only after this task has finished, including when the result
			// was blank.
			new SendMsgGamePeaServiceAsyncTask(new Top10GameTask()).send();
			// The bar is hidden only once both tasks have reported.
			if (isDataDownComplete && isAllGameDownComplete && progressBar.getVisibility()==View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			if (isDataDownComplete && isAllGameDownComplete){
				localGameApps.onRefreshComplete();
			}
		}
		
		/**
		 * Copies at most size entries in order; with 10 matches and size 8, the first 8 are
		 * returned.
		 */
		private List<PackageInfo> getLimitLocalGame(List<PackageInfo> appList, int size){
			Set<String> localGameName = new HashSet<String>();
			List<PackageInfo> result = new ArrayList<PackageInfo>();
			for (PackageInfo packageInfo : appList) {
				localGameName.add(packageInfo.packageName);
				result.add(packageInfo);
				if(result.size()>=size){
					break;
				}
			}
			return result;
		}
		
		/**
		 * For each installed app, takes the first server game whose contains check accepts the
		 * app's label, writes the app's package name onto that game and adds the app once. A null
		 * server list gives an empty result.
		 */
		private List<PackageInfo> filterGameApplication(List<ServiceGameInfo> ps){
			PackageManager pManager = parent.getPackageManager();
			List<PackageInfo> result = new ArrayList<PackageInfo>();
			for (PackageInfo applicationInfo : appList) {
				if(ps!=null){
					for (ServiceGameInfo serviceGameInfo : ps) {
						boolean isContain = serviceGameInfo.contains(pManager.getApplicationLabel(applicationInfo.applicationInfo).toString());
						if(isContain){
							serviceGameInfo.setPackageName(applicationInfo.packageName);
							result.add(applicationInfo);
							break;
						}
					}
				}
				
			}
			return result;
		}
		

	}

	class Top10GameTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... message) {
			// Asks for the top-games list with an empty parameter.
			return mGamePeaServicePush.top10GameBBS("");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Marked done before parsing, so the bar can close even when the reply was blank.
			isDataDownComplete = true;
			Gson gson = new Gson();
			L.i("send msg result:" + result);
			if (!StringUtils.isEmptyOrBlank(result)) {
				// gameInfos is replaced, so the click listener below indexes the same list the
				// adapter was built from.
				gameInfos = gson.fromJson(result,
						new TypeToken<List<GameInfo>>() {
						}.getType());
				GameTop10Adapter adapter = new GameTop10Adapter(parent,
						gameInfos);
				shareGameListView.setAdapter(adapter);
				shareGameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GameInfo itemGame = gameInfos.get(position);
						Intent intent = new Intent(parent.getContext(),
								NewGameTestDetailsActivity.class);
						// The detail screen receives the tapped game's id as a string under the
						// key "id".
						intent.putExtra("id", itemGame.getId().toString());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						parent.getContext().startActivity(intent);
					}
				});
				// Single-choice mode, with row 0 selected and checked, highlights the first game
				// by default.
				shareGameListView.setChoiceMode(GameListView.CHOICE_MODE_SINGLE);
				shareGameListView.setSelected(true);
				shareGameListView.setSelection(0);// 选中第一行
				shareGameListView.setItemChecked(0, true); // 默认选中第一行

			}
			if (isDataDownComplete && isAllGameDownComplete && progressBar.getVisibility()==View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			if (isDataDownComplete && isAllGameDownComplete){
				localGameApps.onRefreshComplete();
			}
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull-down restarts the chain from AllGameTask, which in turn reloads the top-games
		// list.
		refreshInitData();
	}

}
