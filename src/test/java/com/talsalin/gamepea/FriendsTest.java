/*
 * Drives the friends screens of the launched app against the server that the base class starts for
 * each test. openFriends sets the stored user id, launches MainActivity and clicks the 好友 menu
 * entry; the tests then read the friends and applications ListViews, which sit on a two-page
 * scroll layout. Other tests show FriendsTop directly, or open the search screen from the 好友
 * page's button and check the messages that a search by email returns. Helpers share the activity
 * field, which each open call replaces, and every wait runs the main looper through waitFor.
 */
package com.talsalin.gamepea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalin.gamepea.ui.MainActivity;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.chat.ChatActivity;
import com.talsalin.gamepea.ui.friends.FriendsSeachActivity;
import com.talsalin.gamepea.ui.friends.FriendsTop;
import com.talsalin.gamepea.utils.ViewUtil;
import com.talsalin.gamepea.utils.xlistview.IphoneTreeView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Friends: the 好友 menu's two pages, FriendsTop, the chat screen and adding friends by email or invitation. */
public class FriendsTest extends GamePeaTestBase {
	/**
	 * Text colours of the two page tabs as opaque ARGB values: the selected tab is GREEN and the
	 * other is BLACK.
	 */
	private static final int GREEN = 0xFF228B22, BLACK = 0xFF000000;

	/**
	 * Set by openFriends and showFriendsTop. The helpers below read views from whichever activity
	 * was launched last.
	 */
	private MainActivity activity;

	/** Logs in as userId ("" = logged out; seed user 1 小明: friend 小红, applications from 小刚 waiting and 小红 agreed), launches, opens 好友. */
	private void openFriends(String userId) {
		// The login comes from the stored user id, so it is set before launch, where the screen
		// picks it up.
		BaseApplication.getInstance().getSpUtil().setLoginUserId(userId);
		activity = launch();
		ListView menu = activity.findViewById(R.id.menu_list);
		// Clicks the menu row at the ViewUtil.FIRENDS position, passing that position as both the
		// position and the id.
		menu.performItemClick(menu.getChildAt(ViewUtil.FIRENDS), ViewUtil.FIRENDS, ViewUtil.FIRENDS);
		// Runs queued main-looper work so the friends view is attached before callers look up its
		// lists.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list(int id) {
		ListView list = activity.findViewById(id);
		// Waits until every adapter item has a laid-out child, so row lookups by child index see
		// all rows.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	/**
	 * Searches only rows that are currently laid out and returns the first whose shown TextView
	 * has exactly this text. Returns null when no row matches.
	 */
	private View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (showsText(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private void swipe(View view, float fromX, float toX) {
		// A swipe is one DOWN, four evenly spaced MOVEs and one UP along the view's vertical
		// middle, all timed from a single start. For example, from 50 to 950 the moves land at
		// 275, 500, 725 and 950.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
		// Idling runs the work that the gesture posted to the main looper before the caller waits
		// on the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int color(int id) {
		// Current text colour of the TextView with this id, compared against GREEN and BLACK.
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void friendsMenuListsFriendsAndApplicationsOnSwitchablePages() {
		openFriends("1");
		ListView friends = list(R.id.listView1), applications = list(R.id.listView2);
		assertEquals(1, friends.getChildCount());
		assertTrue(showsText(friends, "小红") && showsText(friends, "2"));
		// no head image address: the row keeps its placeholder
		assertEquals(R.drawable.ic_launcher, shadowOf(((ImageView) friends.getChildAt(0).findViewById(R.id.l1)).getDrawable()).getCreatedFromResId());
		assertEquals(2, applications.getChildCount());
		assertTrue(showsText(applications, "xiaogang@example.com") && showsText(applications, "小刚"));

		View pages = activity.findViewById(R.id.ScrollLayout);
		activity.findViewById(R.id.faxianLayout).performClick();
		// Tapping the second tab scrolls the layout one page right, so scrollX equals the width
		// once the scroll settles.
		waitFor(() -> pages.getScrollX() == pages.getWidth());
		assertEquals(GREEN, color(R.id.faxian));
		assertEquals(BLACK, color(R.id.liaotian));

		// A left-to-right swipe returns to the first page. The swipe after it, right to left,
		// moves back to the second page.
		swipe(pages, 50, pages.getWidth() - 50);
		waitFor(() -> pages.getScrollX() == 0);
		assertEquals(GREEN, color(R.id.liaotian));
		assertEquals(BLACK, color(R.id.faxian));
		swipe(pages, pages.getWidth() - 50, 50);
		waitFor(() -> pages.getScrollX() == pages.getWidth());
		assertEquals(GREEN, color(R.id.faxian));
	}

	@Test
	public void addButtonOnlyOnWaitingApplicationAndAcceptsIt() throws Exception {
		openFriends("1");
		ListView applications = list(R.id.listView2);
		View agreed = row(applications, "xiaohong@example.com"), waiting = row(applications, "xiaogang@example.com");
		assertFalse(agreed.findViewById(R.id.btnAdd).isShown());
		assertTrue(showsText(agreed, "已添加"));
		assertTrue(waiting.findViewById(R.id.btnAdd).isShown());

		// no answer while the service is gone: the wait ends and the application still waits
		server.stop();
		waiting.findViewById(R.id.btnAdd).performClick();
		// The dialog opened by the click is captured before the wait. The check passes when that
		// dialog closes and the add button is still shown.
		Dialog failed = ShadowDialog.getLatestDialog();
		waitFor(() -> !failed.isShowing());
		assertTrue(waiting.findViewById(R.id.btnAdd).isShown());
		// The server is back before the second click, and that click must succeed.
		server.start();

		waiting.findViewById(R.id.btnAdd).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(showsText(progress.getWindow().getDecorView(), "等待验证"));
		ListView friends = activity.findViewById(R.id.listView1);
		// Waits both for the dialog to close and for the friends adapter to reach two entries.
		// list() then waits for the rows to be laid out.
		waitFor(() -> !progress.isShowing() && friends.getAdapter().getCount() == 2);
		list(R.id.listView1);
		assertTrue(showsText(friends, "小红") && showsText(friends, "小刚"));
		// The applications list is looked up again on each pass, because its rows may be rebuilt
		// after the accept. The row counts as accepted once its add button is hidden and it shows
		// 已添加.
		waitFor(() -> {
			View accepted = row(list(R.id.listView2), "xiaogang@example.com");
			return accepted != null && !accepted.findViewById(R.id.btnAdd).isShown() && showsText(accepted, "已添加");
		});
	}

	@Test
	public void friendOpensChatAndSearchButtonOpensSearch() {
		openFriends("1");
		ListView friends = list(R.id.listView1);
		// Clicking the first friend starts ChatActivity. start() checks that intent and builds the
		// activity from it.
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		Activity chat = start(activity, ChatActivity.class);
		assertEquals("小红", ((TextView) chat.findViewById(R.id.ivTitleName)).getText().toString());
		chat.findViewById(R.id.closeButton).performClick();
		assertTrue(chat.isFinishing());

		activity.findViewById(R.id.showFriendsSearch).performClick();
		start(activity, FriendsSeachActivity.class);
	}

	@Test
	public void loggedOutFriendsMenuRequestsNothing() throws Exception {
		openFriends("");
		// Ten rounds of sleeping and idling, about half a second in all, during which a logged-out
		// screen must set no adapter and show no toast.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(((ListView) activity.findViewById(R.id.listView1)).getAdapter());
		assertNull(((ListView) activity.findViewById(R.id.listView2)).getAdapter());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Takes the next intent started from the given activity, checks that it names the expected
	 * class, and creates that activity fully with the same intent. If nothing was started, the
	 * intent is null and the call throws.
	 */
	private Activity start(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** FriendsTop shown by a host. */
	private View showFriendsTop(String userId) {
		BaseApplication.getInstance().getSpUtil().setLoginUserId(userId);
		activity = launch();
		// FriendsTop is fetched for the launched activity and its initView is called directly,
		// without going through the menu.
		FriendsTop.getInstance(activity).initView();
		shadowOf(Looper.getMainLooper()).idle();
		// This view is the tree that the tests cast to IphoneTreeView.
		return activity.findViewById(R.id.friends_list);
	}

	@Test
	public void friendsTopListsFriendsUnderMyFriendsAndOpensChat() {
		IphoneTreeView tree = (IphoneTreeView) showFriendsTop("1");
		assertFalse(activity.findViewById(R.id.no_content_content).isShown());
		waitFor(() -> showsText(tree, "我的好友 (1)"));
		// The first click expands the group row. After that the friend is the row at position 1,
		// and clicking it starts the chat.
		tree.performItemClick(tree.getChildAt(0), 0, 0);
		waitFor(() -> showsText(tree, "小红"));
		tree.performItemClick(tree.getChildAt(1), 1, 1);
		Activity chat = start(activity, ChatActivity.class);
		assertEquals("小红", ((TextView) chat.findViewById(R.id.ivTitleName)).getText().toString());
	}

	@Test
	public void friendsTopLoggedOutShowsNoContent() {
		IphoneTreeView tree = (IphoneTreeView) showFriendsTop("");
		assertTrue(activity.findViewById(R.id.no_content_image).isShown());
		assertTrue(showsText(activity.findViewById(R.id.no_content_content), "您还没有登录，暂无好友"));
		// When logged out, the tree is never given an adapter.
		assertNull(tree.getExpandableListAdapter());
	}

	@Test
	public void friendsTopPullPlaysSoundsOnlyWhileSoundIsOn() {
		// Records the shadow of every MediaPlayer the app creates. The info provider gives any
		// source a 100 ms duration, so players can prepare.
		List<ShadowMediaPlayer> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		showFriendsTop("1");
		View pull = activity.findViewById(R.id.pull_refresh_horizontalscrollview);
		swipe(pull, 10, 300);
		// The first player created during the pull must load the pull_event sound resource.
		assertEquals(R.raw.pull_event, played.get(0).getSourceResId());

		played.clear();
		// The sound switch lives under pullRefreshSound in the gamepea preferences. commit writes
		// it synchronously, so it is in place before FriendsTop is shown again.
		BaseApplication.getInstance().getSharedPreferences("gamepea", Context.MODE_PRIVATE).edit()
				.putBoolean("pullRefreshSound", false).commit();
		showFriendsTop("1");
		swipe(activity.findViewById(R.id.pull_refresh_horizontalscrollview), 10, 300);
		assertEquals(0, played.size());
	}

	/** Opens the search screen as a user does: 好友, then its search button. */
	private FriendsSeachActivity openSearch(String userId) {
		openFriends(userId);
		activity.findViewById(R.id.showFriendsSearch).performClick();
		FriendsSeachActivity search = (FriendsSeachActivity) start(activity, FriendsSeachActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return search;
	}

	private String find(FriendsSeachActivity search, String text) {
		EditText field = search.findViewById(R.id.edtWanyouNo);
		// the user taps the field; Robolectric's activity keeps its focus only when told
		shadowOf(search).setCurrentFocus(field);
		field.setText(text);
		// Clearing the last toast makes the wait below react only to this search's message.
		ShadowToast.reset();
		search.findViewById(R.id.btnfind).performClick();
		waitFor(() -> field.getError() != null || ShadowToast.getTextOfLatestToast() != null);
		// The wait ends at whichever message appears first. A toast is returned in preference to
		// the field's error text.
		return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : field.getError().toString();
	}

	@Test
	public void searchValidatesInputAndNeedsLogin() {
		FriendsSeachActivity search = openSearch("");
		// Input checks come before the login check: an empty field, then text that is not an email
		// address, and only a well-formed address reaches the login message.
		assertEquals("用户名不能为空", find(search, ""));
		assertEquals("请输入邮件地址", find(search, "xiaogang"));
		assertEquals("您还没有登录", find(search, "xiaogang@example.com"));
		search.findViewById(R.id.closeButton).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchSendsApplicationOnceByEmail() {
		FriendsSeachActivity search = openSearch("1");
		assertEquals("好友申请已发送", find(search, "xiaogang@example.com"));
		// The same address twice: the second request is refused because the first application is
		// still waiting.
		assertEquals("已经申请过了，请等待对方同意", find(search, "xiaogang@example.com"));
	}

	@Test
	public void searchShowsEachRefusal() {
		FriendsSeachActivity search = openSearch("1");
		// Three refusals that follow from the seeded data for user 1: an unknown address, the
		// user's own address, and an existing friend's address.
		assertEquals("该用户不存在", find(search, "nobody@example.com"));
		assertEquals("不能添加自己为好友", find(search, "xiaoming@example.com"));
		assertEquals("你们已经是好友了", find(search, "xiaohong@example.com"));
	}

	@Test
	public void inviteByWeChatAndQq() {
		FriendsSeachActivity search = openSearch("1");
		// lastReq is cleared first, so the assertions read only the request sent by this click.
		WXAPIFactory.LocalWXAPI.lastReq = null;
		search.findViewById(R.id.tvWeixin).performClick();
		SendMessageToWX.Req req = WXAPIFactory.LocalWXAPI.lastReq;
		assertEquals("您的朋友邀请你一起来游戏园逛逛", req.message.title);
		assertEquals("http://www.gamepark.example", req.message.mediaObject.text);
		// The request must also carry thumbnail bytes and a transaction id starting with appdata.
		assertTrue(req.message.thumbData.length > 0 && req.transaction.startsWith("appdata"));

		ShadowToast.reset();
		search.findViewById(R.id.tvQQ).performClick();
		// With no QQ client present, the error reaches the user as a toast that starts with 发生错误.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("发生错误: no QQ client", ShadowToast.getTextOfLatestToast());
	}
}
