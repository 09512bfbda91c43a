/*
 * Drives GamePea's guide and news screens under Robolectric and checks the lists, the article
 * pages they open, and the body-cleaning helpers. The tests read lists only through rows and text,
 * which skip header and footer views, so row numbers match data positions. pullUp scrolls a list
 * to its end and replays a drag to load the next page, and each test waits for the new row count
 * before reading. body waits until the details page has handed HTML to its WebView and returns
 * that HTML for string checks.
 */
package com.talsalin.gamepea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talsalin.gamepea.ui.MainActivity;
import com.talsalin.gamepea.ui.guide.ChildGameGuideActivity;
import com.talsalin.gamepea.ui.guide.GuideDetailsActivity;
import com.talsalin.gamepea.ui.news.NewsInfoDetailsActivity;
import com.talsalin.gamepea.utils.ConentStrReplace;
import com.talsalin.gamepea.utils.ViewUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Guides (攻略), a game's guides, news (资讯) and the cleaned article pages. */
public class GuidesNewsTest extends GamePeaTestBase {

	/**
	 * Returns 0 while no adapter is set, so waitFor can poll before the list is filled; otherwise
	 * it subtracts headers and footers, so an adapter of 12 with one header and one footer gives
	 * 10.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(ListView list, int row, int id) {
		// The adapter counts header views first, so data row 0 sits at adapter position
		// getHeaderViewsCount(); a fresh view is built with no recycled view each time.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Pulls the list up at its end, as a finger does. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 2); // the last row; the footer cannot be selected
		// The footer becomes the last visible item only after layout, and the drag must start with
		// the list at its end or it scrolls instead of pulling.
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		long time = SystemClock.uptimeMillis();
		// The finger starts mid-width, 10 px above the bottom edge, and moves upward from there.
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
		// Thirteen events: DOWN at i = 0, MOVE for 1 to 11, UP at 12, each 20 ms later and 40 px
		// higher, so the finger travels 480 px up in 240 ms.
		for (int i = 0; i <= 12; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x, y - i * 40, 0));
		}
	}

	/** The page an opened article or guide shows once its body arrives. */
	private static String body(Activity page) {
		WebView web = page.findViewById(R.id.web_view_details);
		// Stays null until the page calls loadDataWithBaseURL, which happens only after the
		// article body has been fetched.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void guideButtonListsGamesPageByPageAndOpensOne() {
		MainActivity activity = launch();
		activity.findViewById(R.id.main_hot_navigator_gonglue).performClick();
		PullToRefreshListView pull = activity.findViewById(R.id.content_frame).findViewById(R.id.pull_refresh_list);
		ListView games = pull.getRefreshableView();
		// The first page holds 10 games; pulling up adds the 11th, read at data row 10.
		waitFor(() -> rows(games) == 10);
		assertTrue(showsText(activity.findViewById(R.id.content_frame), "游戏攻略"));
		assertEquals("三国群英传", text(games, 0, R.id.name));
		pullUp(pull);
		waitFor(() -> rows(games) == 11);
		assertEquals("海岛奇兵", text(games, 10, R.id.name));
		// List position 1 is the first data row because one header precedes it, so the started
		// intent carries row 0's id and name.
		games.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChildGameGuideActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("gameid"));
		assertEquals("三国群英传", intent.getStringExtra("gameName"));
	}

	@Test
	public void gameGuidesOpenTheCleanedGuide() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildGameGuideActivity.class)
				.putExtra("gameid", "101").putExtra("gameName", "三国群英传");
		ChildGameGuideActivity child = Robolectric.buildActivity(ChildGameGuideActivity.class, intent).setup().get();
		assertEquals("三国群英传", ((TextView) child.findViewById(R.id.ivTitleName)).getText().toString());
		ListView guides = ((PullToRefreshListView) child.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The guides list needs no pull-up: all three guides arrive in one page.
		waitFor(() -> rows(guides) == 3);
		assertEquals("三国群英传新手入门", text(guides, 0, R.id.name));
		guides.performItemClick(null, 1, 1);
		Intent started = shadowOf(child).getNextStartedActivity();
		GuideDetailsActivity page = Robolectric.buildActivity(GuideDetailsActivity.class, started).setup().get();
		// The guide's image tag comes out of the cleaning with width " 100%" and height "auto",
		// the same rewrite shown for a width attribute further down.
		assertTrue(body(page).endsWith("<img src=\"http://img.gamecenter.example//s11.jpg\" width=\" 100%\" height=\"auto\" />"));
		page.findViewById(R.id.closeButton).performClick();
		child.findViewById(R.id.closeButton).performClick();
		// Each close button finishes its own activity, so both pages report finishing.
		assertTrue(page.isFinishing() && child.isFinishing());
	}

	@Test
	public void newsMenuListsPageByPageAndOpensAnArticle() {
		MainActivity activity = launch();
		ListView menu = activity.findViewById(R.id.menu_list);
		// The menu position passed is ViewUtil.NEWS, the index of the news entry.
		menu.performItemClick(null, ViewUtil.NEWS, ViewUtil.NEWS);
		View content = activity.findViewById(R.id.content_frame);
		PullToRefreshListView pull = content.findViewById(R.id.pull_refresh_list);
		ListView news = pull.getRefreshableView();
		// The progress bar is shown until the first page arrives and is then set to GONE, not
		// merely hidden.
		assertTrue(content.findViewById(R.id.guide_progressbar).isShown());
		waitFor(() -> rows(news) == 10);
		assertEquals(View.GONE, content.findViewById(R.id.guide_progressbar).getVisibility());
		assertEquals("《海岛奇兵》全新版本预告", text(news, 0, R.id.name));
		pullUp(pull);
		waitFor(() -> rows(news) == 11);
		// a description over 52 characters: its first 52 and " ... [更多]"
		assertEquals("《魔域传说》开发者访谈：从立项到上线的三年里，团队经历了哪些困难，又有哪些有趣的故事？主策划和主美一一道 ... [更多]",
				text(news, 10, R.id.desc));
		news.performItemClick(null, 1, 1);
		NewsInfoDetailsActivity page = Robolectric.buildActivity(NewsInfoDetailsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// A style width is rewritten to 100% while the style's height is kept.
		assertTrue(body(page).contains("<img src=\"http://img.gamenews.example//a4.jpg\" style=\"width: 100%; height: 360px;\" />"));
		assertEquals("《海岛奇兵》全新版本预告", ((TextView) page.findViewById(R.id.ivTitleName)).getText().toString());
	}

	@Test
	public void bodiesLoseMarkersAndLinksAndImagesFitTheWidth() {
		// The second argument is the regex of a page marker; each #p#…#e# span between paragraphs
		// is removed.
		assertEquals("<p>一</p><p>二</p>", ConentStrReplace.replaceAll("<p>一</p>#p#第二页#e#<p>二</p>", "#p#(\\w*\\W*)#e#"));
		// Every attribute of an opening a tag is dropped, leaving a bare link that goes nowhere.
		assertEquals("在<a>设置</a>中", ConentStrReplace.replaceAllLink(
				"在<a href=\"http://www.gamesite.example/help.html\">设置</a>中", "<a([^>]*)"));
		assertEquals("<img src=\"b.jpg\" style=\"width: 100%; height: 300px;\" />", ConentStrReplace.replaceAllImageWidth(
				"<img src=\"b.jpg\" style=\"width: 500px; height: 300px;\" />", " 100%"));
		// For width and height attributes, width becomes the given value and height becomes
		// "auto", so the image keeps its aspect ratio.
		assertEquals("<img src=\"s.jpg\" width=\" 100%\" height=\"auto\" />", ConentStrReplace.replaceAllImageWidth(
				"<img src=\"s.jpg\" width=\"640\" height=\"400\" />", " 100%"));
		// only the attribute or style value itself changes, however often its number stands in the tag
		assertEquals("<img src=\"400.jpg\" width=\" 100%\" height=\"auto\" />", ConentStrReplace.replaceAllImageWidth(
				"<img src=\"400.jpg\" width=\"400\" height=\"400\" />", " 100%"));
		assertEquals("<img src=\"q.jpg\" style=\"width: 100%; height: 300px;\" />", ConentStrReplace.replaceAllImageWidth(
				"<img src=\"q.jpg\" style=\"width: 300px; height: 300px;\" />", " 100%"));
		// tags and links whose text holds ? ( ) or [ ]
		assertEquals("<img src=\"s.jpg?v=(2)\" width=\" 100%\" height=\"auto\" />", ConentStrReplace.replaceAllImageWidth(
				"<img src=\"s.jpg?v=(2)\" width=\"640\" height=\"400\" />", " 100%"));
		// An href holding ?, [ and ] is still removed whole.
		assertEquals("见<a>原文</a>", ConentStrReplace.replaceAllLink("见<a href=\"/view.php?aid=[3]\">原文</a>", "<a([^>]*)"));
		// each image of a game's pictures is a path of its own
		assertEquals("/uploads/a.jpg", ConentStrReplace.getGameImage(
				"{dede:img text=''} /uploads/a.jpg {/dede:img}{dede:img text=''} /uploads/b.jpg {/dede:img}"));
	}
}
