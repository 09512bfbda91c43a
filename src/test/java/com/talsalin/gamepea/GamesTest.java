/*
 * Exercises the game views of the launched app against the per-test server: the games pull list
 * and its turning banner, and apk downloads into /sdcard/gamepea. It also covers the stored
 * download history, the installed-games grid with its top-10 list, and the floating button service
 * started when a local game is launched. Game rows are found by the text of their TitleId view,
 * and touch drags are built from MotionEvents. Every wait goes through waitFor, so the main looper
 * keeps running while background requests finish.
 */
package com.talsalin.gamepea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talsalin.gamepea.db.DownloadHistoryDB;
import com.talsalin.gamepea.domain.DownloadInfo;
import com.talsalin.gamepea.ui.MainActivity;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.floating.FloatingWindowService;
import com.talsalin.gamepea.ui.game.GameNewOpenWebView;
import com.talsalin.gamepea.ui.game.GameTop;
import com.talsalin.gamepea.ui.game.NewGameTestDetailsActivity;
import com.talsalin.gamepea.utils.ViewUtil;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The game views, apk downloads, local games, the top-10 and the floating button. */
@Config(qualifiers = "h2000dp")
public class GamesTest extends GamePeaTestBase {

	private static ListView games(Activity activity) {
		// The ListView inside the pull-to-refresh view, found by the platform's list id.
		return (ListView) activity.findViewById(R.id.game_down_refesh).findViewById(android.R.id.list);
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Counts game rows without the header and footer by unwrapping the HeaderViewListAdapter.
		// Returns 0 while the list has no adapter.
		return adapter == null ? 0 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
	}

	/** The shown row of the game with this name, or null. */
	private static View row(ListView list, String name) {
		// Searches only laid-out children, and skips rows without a TitleId view, such as the
		// header.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.TitleId);
			if (title != null && name.equals(title.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static View shownRow(Activity activity, String name) {
		ListView list = games(activity);
		// Polls until the row is laid out, then looks it up again, because the wait keeps only a
		// boolean.
		waitFor(() -> row(list, name) != null);
		return row(list, name);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger dragged across the view by (dx, dy) pixels. */
	private static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts at the view's centre and makes ten MOVE steps 20 ms apart, then an UP at 220 ms.
		// For example, a dx of -700 moves by -70 per step.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static void menu(Activity activity, int entry) {
		((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, entry, entry);
	}

	@Test
	public void gameViewListsPagesTurnsBannerAndSwitches() {
		MainActivity activity = launch();
		ListView list = games(activity);
		waitFor(() -> rows(list) == 10);
		View loading = activity.findViewById(R.id.waiting_loading);
		assertEquals(View.GONE, loading.getVisibility());
		// Once the rows are in, the loading view is gone and its frame animation has stopped.
		assertFalse(((AnimationDrawable) loading.getBackground()).isRunning());
		assertTrue(list.isShown());

		// The expected title of each of the five banner pages, indexed by page.
		String[] titles = { "评赞拿大奖", "惊喜大礼包", "唯美游戏画面", "刀锋剑影", " 游戏福利社" };
		ViewPager banner = activity.findViewById(R.id.vp);
		TextView title = activity.findViewById(R.id.tv_title);
		// The banner turns on its own, and the next page wraps modulo 5; for example, page 4 is
		// followed by page 0.
		int next = (banner.getCurrentItem() + 1) % 5;
		waitFor(() -> banner.getCurrentItem() == next);
		assertEquals(titles[next], title.getText().toString());
		int swiped = (next + 1) % 5;
		// A drag of 70% of the banner's width to the left moves one page further, so its title and
		// dot follow.
		drag(banner, -banner.getWidth() * 0.7f, 0);
		waitFor(() -> titles[swiped].equals(title.getText().toString()));
		int[] dots = { R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4 };
		for (int i = 0; i < 5; i++) {
			int colour = ((GradientDrawable) activity.findViewById(dots[i]).getBackground()).getColor().getDefaultColor();
			// Only the dot of the current page is white; the rest are grey.
			assertEquals(i == swiped ? 0xFFFFFFFF : 0xFF808080, colour);
		}

		// Dragging the list up by 600 pixels loads the next page, which takes the count from 10 to
		// 12.
		drag(activity.findViewById(R.id.game_down_refesh), 0, -600);
		waitFor(() -> row(list, "水果消消乐") != null);
		assertEquals(12, rows(list));

		// the content frame's title names the view shown
		ViewGroup content = activity.findViewById(R.id.content_frame);
		activity.findViewById(R.id.main_hot_navigator_zixun).performClick();
		waitFor(() -> "游戏资讯".equals(text(content, R.id.ivTitleName)));
		// Choosing the menu's game entry switches back at once, without a wait.
		menu(activity, ViewUtil.GAME);
		assertEquals("游戏", text(content, R.id.ivTitleName));
		activity.findViewById(R.id.main_hot_navigator_libao).performClick();
		waitFor(() -> "礼包".equals(text(content, R.id.ivTitleName)));
		menu(activity, ViewUtil.GAME);
		activity.findViewById(R.id.main_hot_navigator_gonglue).performClick();
		waitFor(() -> "游戏攻略".equals(text(content, R.id.ivTitleName)));

		// closed by Back and started again: only the new desktop's banner turns
		controller.pause().stop().destroy();
		ViewPager again = (ViewPager) launch().findViewById(R.id.vp);
		// left is the old banner's page after its activity was destroyed. The new banner must move
		// two pages while the old one stays where it was.
		int left = banner.getCurrentItem(), first = again.getCurrentItem();
		waitFor(() -> again.getCurrentItem() == (first + 2) % 5);
		assertEquals(left, banner.getCurrentItem());
	}

	@Test
	public void apkDownloadsInstallsAndIsRemembered() throws Exception {
		// Downloads are written under /sdcard, which must exist in the test's file system.
		new File("/sdcard").mkdirs();
		MainActivity activity = launch();
		View row = shownRow(activity, "三国群英传");
		TextView button = row.findViewById(R.id.downloadbtn);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// The button reads 安装 once the whole apk has arrived, with progress at 100.
		waitFor(() -> "安装".equals(button.getText().toString()));
		assertTrue(row.findViewById(R.id.progressText).isShown());
		assertEquals("100%", text(row, R.id.progressText));
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.gamedownloadprogtessBar)).getProgress());
		// The apk is stored under the game's number; 三国群英传's file is 101.apk.
		File apk = new File("/sdcard/gamepea/101.apk");
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("GamePea apk of 三国群英传\n"));

		// Clicking 安装 starts a VIEW intent for the stored file with the package-archive type.
		button.performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// the app started anew lists the finished download again
		MainActivity restarted = launch();
		View again = shownRow(restarted, "三国群英传");
		assertEquals("安装", text(again, R.id.downloadbtn));
		assertEquals("100%", text(again, R.id.progressText));
		again.findViewById(R.id.downloadbtn).performClick();
		assertEquals(Uri.fromFile(apk), shadowOf(restarted).getNextStartedActivity().getData());
	}

	@Test
	public void pausedDownloadResumesToTheEnd() throws Exception {
		new File("/sdcard").mkdirs();
		View row = shownRow(launch(), "部落守卫战");
		TextView button = row.findViewById(R.id.downloadbtn);
		// a held request keeps the download's from coming, so 暂停 comes first
		try (Socket held = holdService()) {
			// The click listener is captured so the wait can see the download start, when the
			// button gets a new listener.
			View.OnClickListener start = shadowOf(button).getOnClickListener();
			button.performClick();
			waitFor(() -> shadowOf(button).getOnClickListener() != start);
			// This second click pauses the download while the held request still blocks its data.
			button.performClick();
			// Writing one byte completes the held request's body, so the server answers it and
			// then the requests queued behind it.
			held.getOutputStream().write(' ');
			waitFor(() -> "继续".equals(button.getText().toString()));
		}
		// paused long enough for the download's waiting loop to be compiled, then 继续
		Thread.sleep(1000);
		button.performClick();
		waitFor(() -> "安装".equals(button.getText().toString()));
		// The full file is 200 copies of the line, so resuming must continue without losing or
		// repeating bytes.
		assertEquals("GamePea apk of 部落守卫战\n".repeat(200), new String(Files.readAllBytes(new File("/sdcard/gamepea/104.apk").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void failedDownloadSaysSoAndIsTriedAgain() throws Exception {
		new File("/sdcard").mkdirs();
		MainActivity activity = launch();
		View row = shownRow(activity, "武侠风云");
		// The port is kept so the server can start again at the address the app already uses.
		int port = new URL(System.getProperty("gamepea.service.url")).getPort();
		server.stop();
		row.findViewById(R.id.downloadbtn).performClick();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The row is looked up again after the failure, since the list may have rebuilt its
		// children.
		row = shownRow(activity, "武侠风云");
		assertEquals("下载", text(row, R.id.downloadbtn));
		assertFalse(row.findViewById(R.id.progressText).isShown());
		// the service is back: the same button downloads the game
		server.start(port);
		row.findViewById(R.id.downloadbtn).performClick();
		waitFor(() -> "安装".equals(text(shownRow(activity, "武侠风云"), R.id.downloadbtn)));
		assertEquals("GamePea apk of 武侠风云\n".repeat(200), new String(Files.readAllBytes(new File("/sdcard/gamepea/106.apk").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void webGameOpensItsPage() {
		MainActivity activity = launch();
		// A web game's button reads 打开网页 and starts GameNewOpenWebView instead of a download.
		View row = shownRow(activity, "天天飞车");
		assertEquals("打开网页", text(row, R.id.downloadbtn));
		row.findViewById(R.id.downloadbtn).performClick();
		Activity page = Robolectric.buildActivity(GameNewOpenWebView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("天天飞车", text(page.getWindow().getDecorView(), R.id.ivTitleName));
		WebView web = page.findViewById(R.id.open_newgame_webview);
		assertEquals("http://www.gamesite.example/game/103.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void downloadRulesAndRestoredProgress() {
		// A new DownloadInfo has no length, so its progress is 0 and its button offers 下载.
		DownloadInfo info = new DownloadInfo();
		assertEquals(0, info.getProgress());
		assertEquals("下载", info.getButtonText());
		info.setLength(2048);
		info.setCount(512);
		// Progress is the percentage of count over length: 512 of 2048 gives 25. A download in
		// progress offers 暂停.
		assertEquals(25, info.getProgress());
		assertEquals("暂停", info.getButtonText());
		// taggleStopStatus marks the download stopped, so the button offers 继续. A count equal to
		// the length offers 安装, even while stopped.
		info.taggleStopStatus();
		assertEquals("继续", info.getButtonText());
		info.setCount(2048);
		assertEquals("安装", info.getButtonText());

		// one row per aid: a second save of 102 replaces the first
		DownloadHistoryDB db = BaseApplication.getInstance().getDownloadHistoryDB();
		info.setAid("102");
		info.setApkPath("/sdcard/gamepea/102.apk");
		db.saveDownloadHistory(info);
		info.setCount(1024);
		db.saveDownloadHistory(info);
		assertEquals(1, db.getHistoryList().size());
		// The stored row keeps the count from the latest save. An aid that was never saved gives
		// null.
		assertEquals(1024, db.selectInfo("102").getCount());
		assertNull(db.selectInfo("101"));

		// the list shows the unfinished download at 50 %; its button pauses and resumes
		View row = shownRow(launch(), "梦幻仙侠");
		assertEquals("50%", text(row, R.id.progressText));
		TextView button = row.findViewById(R.id.downloadbtn);
		assertEquals("暂停", button.getText().toString());
		// Pausing and resuming change the button text at once, without a looper run.
		button.performClick();
		assertEquals("继续", button.getText().toString());
		button.performClick();
		assertEquals("暂停", button.getText().toString());
	}

	@Test
	public void localGamesTop10AndFloatingButton() {
		Context context = BaseApplication.getInstance();
		// Registers an installed package with a label, an icon and a main activity that answers
		// the launcher intent filter, so it counts as a launchable local game.
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.sanguo";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.nonLocalizedLabel = "三国群英传HD";
		shadowOf(context.getPackageManager()).installPackage(game);
		shadowOf(context.getPackageManager()).setApplicationIcon(game.packageName, new ColorDrawable(0xFF3366CC));
		ComponentName main = new ComponentName(game.packageName, game.packageName + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);

		MainActivity activity = launch();
		// GameTop is shown directly. The wait ends when its progress bar goes away, once the local
		// games are listed.
		GameTop.getInstance(activity).initView();
		ProgressBar progress = activity.findViewById(R.id.guide_progressbar);
		waitFor(() -> progress.getVisibility() == View.GONE);
		GridView grid = activity.findViewById(R.id.localgame_list);
		ListView top10 = activity.findViewById(R.id.sharegame_list);
		assertFalse(activity.findViewById(R.id.nomatch_game).isShown());
		assertEquals(1, grid.getChildCount());
		assertEquals("三国群英传HD", text(grid.getChildAt(0), R.id.s_recommend_item_name_TextView));
		// The found game is also stored as JSON in the serviceGamePackage preference.
		assertTrue(context.getSharedPreferences("gamepea", 0).getString("serviceGamePackage", "")
				.contains("\"packageName\":\"com.example.sanguo\""));
		assertEquals(10, top10.getChildCount());
		assertEquals("《水果消消乐》评测", text(top10.getChildAt(0), R.id.name));

		// Launching the local game starts its main activity and then FloatingWindowService.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		Intent floating = shadowOf(activity).getNextStartedService();
		assertEquals(FloatingWindowService.class.getName(), floating.getComponent().getClassName());
		ServiceController<FloatingWindowService> service = Robolectric.buildService(FloatingWindowService.class, floating).create();
		ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
		// The floating button is the last view the service added to the window manager.
		View button = windows.getViews().get(windows.getViews().size() - 1);
		assertEquals("GamePea", ((TextView) button).getText().toString());
		button.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(service.get()).getNextStartedActivity().getComponent().getClassName());
		// Destroying the service removes its button from the window manager.
		service.destroy();
		assertFalse(windows.getViews().contains(button));

		top10.performItemClick(top10.getChildAt(0), 0, 0);
		// Tapping the first top-10 row starts the review details activity, which loads its page as
		// HTML data.
		Activity review = Robolectric.buildActivity(NewGameTestDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView web = review.findViewById(R.id.web_view_details);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("水果消消乐：画面精美"));
		// The loaded HTML must hold the image with a host-prefixed source and full-width style,
		// and the link text 原文 with no target.
		assertTrue(page.contains("<img src=\"http://img.gamesite.example//r31.jpg\" style=\"width: 100%;"));
		assertTrue(page.contains("见<a>原文</a>"));

		// The current adapter is kept so the wait can tell when the top-10 list receives a new one
		// after the refresh.
		ListAdapter before = top10.getAdapter();
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) activity.findViewById(R.id.phone_game_display);
		// A downward drag of 600 pixels starts the refresh at once. The wait then needs a new
		// adapter and a finished refresh, and the grid must still hold the one local game.
		drag(pull, 0, 600);
		assertTrue(pull.isRefreshing());
		waitFor(() -> top10.getAdapter() != before && !pull.isRefreshing());
		assertEquals(1, grid.getChildCount());
	}
}
