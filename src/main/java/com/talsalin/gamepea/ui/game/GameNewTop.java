/*
 * Builds the game tab screen: a banner carousel that advances every five seconds, three shortcut
 * tiles that ask the desktop fragment to switch views, and a paged game list fetched from the push
 * service. The constructor inflates the layout, wires views and listeners, shows a loading
 * animation and starts the first fetch. AndroidGame requests page startPage in the background. On
 * the UI thread it then either creates the list adapter or passes it the new page, hides the
 * loading animation and ends any pull-to-refresh. Pulling past the bottom of the list increments
 * startPage and fetches again, so pages are requested as 1, 2, 3 and so on.
 */
package com.talsalin.gamepea.ui.game;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GameDownload;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.base.AbstractOptionMenu;
import com.talsalin.gamepea.ui.customer.FlipperViewerLayout;
import com.talsalin.gamepea.ui.fragment.DeskTopFragment;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.StringUtils;
import com.talsalin.gamepea.utils.ViewUtil;
import com.talsalin.gamepea.utils.xlistview.MsgListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as a menu page, a list scroll listener and a pull-to-refresh listener for its own list; of
 * the callbacks, only onScroll and onRefresh(PullToRefreshBase) do any work.
 */
public class GameNewTop extends AbstractOptionMenu implements
		AbsListView.OnScrollListener, MsgListView.IXListViewListener,  PullToRefreshBase.OnRefreshListener<ListView>{
	private View mGametop;
	/**
	 * Cached instance reused by getInstance; being static, it keeps its Activity referenced
	 * through parent until it is replaced.
	 */
	private static GameNewTop gameTop;
	private TextView nomatchGameText;
	private TextView titleName;
	private RelativeLayout main_hot_navigator_zixun;
	private RelativeLayout main_hot_navigator_libao;
	private RelativeLayout main_hot_navigator_gonglue;
	private PullToRefreshScrollView localGameApps;
	private Activity parent;
	private DeskTopFragment deskTopFragment;
	private GamePeaServicePush mGamePeaServicePush;
	private PullToRefreshListView mPullRefreshListView;
	private ImageView waitingLoad;
	
	/**
	 * Keeps one instance per Activity. A different Activity replaces the cached one, whose banner
	 * timer is stopped. For the same Activity the existing instance is returned and the
	 * deskTopFragment argument is ignored.
	 */
	public static GameNewTop getInstance(Activity parent, DeskTopFragment deskTopFragment) {
		if (gameTop == null || gameTop.parent != parent) {
			if (gameTop != null) {
				gameTop.scheduledExecutorService.shutdown();
			}
			gameTop = new GameNewTop(parent, deskTopFragment);
		}
		return gameTop;
	}

	private ListView listView;

	private boolean isDataDownComplete;
	private boolean isAllGameDownComplete;
	/**
	 * Page number sent to the server; it starts at 1 in the constructor and only grows, once per
	 * bottom pull.
	 */
	private int startPage;
	/**
	 * Filled only on the first non-empty result and then handed to the adapter; later pages go
	 * through adapter.updateData rather than being added here.
	 */
	private List<GameDownload> gameInfos = new ArrayList<GameDownload>();;

	private static List<PackageInfo> appList;
	private static String allPackageName;

	private GameNewItemAdapter adapter;

	// 循环播放的viewpager
	private ViewPager viewPager;// 用来放置图片的ViewPager
	private int[] imageResId;// 图片ID
	private List<ImageView> imageViews;// 滑动的图片集合
	private String[] titles;// 图片标题
	private List<View> dots; // 图片标题正文的那些点
	private TextView tv_title;
	/**
	 * Written by both the timer thread (ScrollTask) and the UI thread (onPageSelected), so the
	 * auto-advance continues from whatever page the user last swiped to.
	 */
	private int currentItem = 0; // 当前图片的索引号
	// An ExecutorService that can schedule commands to run after a given delay,
	// or to execute periodically
	private ScheduledExecutorService scheduledExecutorService;

	// 切换当前显示的图片
	private Handler handler = new Handler() {// android 系统机制
		// Runs on the thread whose Looper the Handler was bound to when this object was built, so
		// the ViewPager is changed there and not on the timer thread; the message carries no data
		// and only the shared currentItem is read.
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		};
	};
	
	/**
	 * Order matters: findViewById must run before addListener and initData, which use the views it
	 * finds, and initData must set mGamePeaServicePush before refreshInitData starts the task that
	 * calls it.
	 */
	private GameNewTop(Activity parent, DeskTopFragment deskTopFragment) {
		this.parent = parent;
		this.deskTopFragment = deskTopFragment;
		isDataDownComplete = false;
		isAllGameDownComplete = false;
		startPage = 1;
		mGametop = LayoutInflater.from(parent).inflate(
				R.layout.activity_game_new, null);
		findViewById();
		addListener();
		initData();
		// The list stays hidden behind the loading animation until the first AndroidGame result
		// arrives.
		showloading(true);
		refreshInitData();
	}
	
	/**
	 * Each call starts a fresh AndroidGame task that reads startPage when it runs, so callers must
	 * update startPage before calling.
	 */
	public void refreshInitData(){
		new SendMsgGamePeaServiceAsyncTask(new AndroidGame()).send();
	}
	
	@Override
	public void initView() {
		changeView(parent, mGametop);
	}
	
	private void initData(){
		titleName.setText("游戏");
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
	}
	

	public View getView() {
		return mGametop;
	}
	
	private void findViewById() {
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.game_down_refesh);
		// PULL_FROM_END means only pulling past the bottom of the list triggers
		// onRefresh(PullToRefreshBase), which loads the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(this);;
		mPullRefreshListView.setOnScrollListener(this);
		// The inner ListView is what receives the adapter and item clicks; the pull-to-refresh
		// wrapper only handles the gesture.
		listView = mPullRefreshListView.getRefreshableView();
		
		
		nomatchGameText = (TextView) mGametop.findViewById(R.id.nomatch_game);
		titleName = (TextView) mGametop.findViewById(R.id.ivTitleName);

		// 广告条显示所用
		imageResId = new int[] { R.drawable.g1, R.drawable.g2, R.drawable.g3,
				R.drawable.g4, R.drawable.g5 };
		// Indexed by page position, so there must be one title per image; onPageSelected reads
		// titles[position].
		titles = new String[imageResId.length]; // 每个图片对应这一个标题
		titles[0] = "评赞拿大奖";
		titles[1] = "惊喜大礼包";
		titles[2] = "唯美游戏画面";
		titles[3] = "刀锋剑影";
		titles[4] = " 游戏福利社";
		imageViews = new ArrayList<ImageView>();
		// 将图片装载到数组中
		for (int i = 0; i < imageResId.length; i++) {
			// One ImageView per drawable is built up front; the pager adapter adds and removes
			// these same views instead of creating new ones.
			ImageView imageView = new ImageView(parent);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
		// 广告条正文那些点
		dots = new ArrayList<View>();
		// The five dots in page order; onPageSelected indexes this list by position, so its size
		// must match imageResId.
		dots.add(getView().findViewById(R.id.v_dot0));
		dots.add(getView().findViewById(R.id.v_dot1));
		dots.add(getView().findViewById(R.id.v_dot2));
		dots.add(getView().findViewById(R.id.v_dot3));
		dots.add(getView().findViewById(R.id.v_dot4));

		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		tv_title.setText(titles[0]);// 默认情况显示第一页

		viewPager = (ViewPager) getView().findViewById(R.id.vp);
		viewPager.setAdapter(new ViewPageAdapter());// 设置填充ViewPager页面的适配器
		/**
		 * * scheduleAtFixedRate(Runnable command, long initialDelay, long
		 * period, TimeUnit unit) 创建并执行一个在给定初始延迟后首先启用的定期操作，
		 */
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes after 1 second, then one every 5 seconds on a single background
		// thread; from page 4 of 5 the next tick wraps to page 0.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
		// Keeps the title, the dots and currentItem in step for both timer ticks and user swipes.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		main_hot_navigator_zixun = (RelativeLayout) mGametop
				.findViewById(R.id.main_hot_navigator_zixun);
		main_hot_navigator_libao = (RelativeLayout) mGametop
				.findViewById(R.id.main_hot_navigator_libao);
		main_hot_navigator_gonglue = (RelativeLayout) mGametop
				.findViewById(R.id.main_hot_navigator_gonglue);
		
		waitingLoad = (ImageView) mGametop.findViewById(R.id.waiting_loading);
	}
	
	private void showloading(boolean isShowLoading) {
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) waitingLoad.getBackground();
		// The animation and the list are always shown in turn: showing one hides the other.
		if(isShowLoading){
			waitingLoad.setVisibility(View.VISIBLE);
			mAnimationDrawable.start();
			mPullRefreshListView.setVisibility(View.GONE);
		}else{
			waitingLoad.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			mPullRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	private void addListener() {
		// Each tile asks the desktop fragment given to the constructor to switch to another view
		// id.
		main_hot_navigator_zixun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deskTopFragment.changeViewTo(ViewUtil.NEWS);
			}
		});
		main_hot_navigator_libao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deskTopFragment.changeViewTo(ViewUtil.GIFT);
			}
		});
		main_hot_navigator_gonglue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deskTopFragment.changeViewTo(ViewUtil.GUIDE);
			}
		});

	}
	
	public void setOnOpenListener(FlipperViewerLayout.OnOpenListener mOnOpenListener) {
		
	}
	
	@Override
	public int getViewId() {
		return ViewUtil.GAME;
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps modulo the image count: with 5 images, index 4 becomes 0, and the Handler
				// then applies the new index on its own thread.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();// 通过Handler切换图片
			}
		}
	}

	// 广告图所用的ViewPager适配器
	private class ViewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Counts ids rather than views; the two match because findViewById builds exactly one
			// ImageView per id.
			return imageResId.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself, because instantiateItem returns the
			// view it added.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		/**
		 * Detaches the view but keeps it in imageViews, so instantiateItem can add the same view
		 * again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the carousel starts over from its defaults when it is
			// rebuilt.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The last highlighted dot; it starts at 0 to match the default title and first page.
		 */
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected. position:
		 * Position index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			// Storing the position here lets the next timer tick continue from the page the user
			// swiped to.
			currentItem = position;
			tv_title.setText(titles[position]);
			// The previous dot is reset before the new one is focused; when both are the same
			// position, the focused style wins.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		/**
		 * This method will be invoked when the current page is scrolled
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	/**
	 * Makes the page request off the UI thread; onPostExecute then runs on the UI thread, where
	 * the list views can be changed.
	 */
	class AndroidGame extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... message) {
			// For startPage 2 the request body is {"pageNum" :2 }.
			String param ="{\"pageNum\" :"+startPage +" }";
			return mGamePeaServicePush.androidGame(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			Gson gson = new Gson();
			L.i("send msg result:" + result);
			// An empty or blank result skips the list update but still falls through to hide the
			// loading view and end the refresh.
			if (!StringUtils.isEmptyOrBlank(result)) {
				List<GameDownload> ps = gson.fromJson(result, new TypeToken<List<GameDownload>>() {}.getType());
				
				// The first non-empty result creates the adapter around gameInfos; every later
				// page goes to updateData instead.
				if(adapter==null){
					gameInfos.addAll(ps);
					adapter = new GameNewItemAdapter(parent, gameInfos);
					listView.setAdapter(adapter);
				}else{
					adapter.updateData(ps);
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GameDownload gameInfo = gameInfos.get(position);
					}
				});
			}
			// Also reached for blank results, so an empty page still stops the animation and
			// releases the pull gesture.
			showloading(false);
			mPullRefreshListView.onRefreshComplete();
			
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// The adapter is null until the first page arrives, so scroll events before then are
		// ignored.
		if(adapter!=null){
			adapter.updatePosition(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is advanced before fetching, so each bottom pull asks for the next page;
		// it still advances when that fetch returns nothing.
		startPage++;
		refreshInitData();
	}

}
