/*
 * Drives the gift screens of the launched app against the per-test server. openGifts sets the
 * stored login and picks the 礼包 menu entry. Tests then find bag rows by their shown text in the
 * content frame, open a bag's ActivationCodeDetailsActivity from the intent the tap starts, and
 * press 抢号 or 淘号 to read the code or refusal from the dialog. The activity and content fields are
 * set by openGifts and read by the helpers, so it runs first in each test. Login changes in the
 * middle of a test reach the shown lists through BaseApplication.executeUIUpdate.
 */
package com.talsalin.gamepea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsalin.gamepea.domain.CustomerMessage;
import com.talsalin.gamepea.ui.MainActivity;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.gift.ActivationCodeDetailsActivity;
import com.talsalin.gamepea.ui.user.UserLoginActivity;
import com.talsalin.gamepea.utils.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gift pages (menu 礼包), a bag's page with 抢号/淘号, and 我的礼包列表. */
public class GiftsTest extends GamePeaTestBase {
	/**
	 * The launched activity; set by openGifts.
	 */
	private MainActivity activity;
	/**
	 * The content frame of the launched activity; it is the root of every text lookup.
	 */
	private View content;

	@Test
	public void giftPagesListBagsOfTheirKind() {
		openGifts("");
		ViewPager pager = content.findViewById(R.id.pager);
		// The tab strip holds one inner layout, and the tab titles are that layout's children.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) content.findViewById(R.id.tabs)).getChildAt(0);
		String[] titles = { "大礼包", "新手卡", "激活码", "道具卡", "我的礼包列表" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		View bag = row("三国群英传公测大礼包");
		assertEquals("三国群英传", text(bag, R.id.gamename));
		// The first number drops by one when a code is grabbed; this bag starts at 2/3.
		assertEquals("2/3", text(bag, R.id.gameGiftLeave));
		// The date is formatted in the test's local time zone, as the row formats the same
		// instant.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1412000000000L)), text(bag, R.id.gameGiftDadeTime));
		// With no icon to load, the row shows the image_not_exist placeholder.
		assertEquals(R.drawable.image_not_exist,
				shadowOf(((ImageView) bag.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		// each page lists only its own kind (the pull list adds a header and a footer row)
		ListView packs = list(bag);
		// Bags of the same kind share one ListView, reached as the row's parent.
		assertEquals(packs, list(row("海岛奇兵限量礼包")));
		assertEquals(2, packs.getAdapter().getCount() - 2);
		assertEquals("0/1", text(row("海岛奇兵限量礼包"), R.id.gameGiftLeave));
		assertTrue(packs != list(row("部落守卫战激活码")) && packs != list(row("武侠风云道具卡")));

		// a tap on a tab selects its page, the tab in the selected colour
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.parseColor("#0b93cc"), ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
		assertFalse(Color.parseColor("#0b93cc") == ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

		// 新手卡 holds eleven bags: the first page shows ten, pulling up appends the eleventh
		ListView cards = list(row("梦幻仙侠新手卡"));
		assertEquals(10, cards.getAdapter().getCount() - 2);
		pullUp(cards);
		waitFor(() -> cards.getAdapter().getCount() - 2 == 11);
		// Selecting position 11 scrolls the appended row into view so row() can find it.
		cards.setSelection(11);
		assertEquals("部落守卫战", text(row("部落守卫战新手卡"), R.id.gamename));
	}

	@Test
	public void loggedOutTapsOpenTheLogin() {
		openGifts("");
		// When logged out, tapping a bag starts the login screen instead of the bag page.
		tap(row("梦幻仙侠新手卡"));
		assertStarted(UserLoginActivity.class);
		row("您还没有登录");
		// The 我的礼包列表 page shows the logged-out notice, and clicking it also starts the login.
		find(content, "您还没有登录").performClick();
		assertStarted(UserLoginActivity.class);
	}

	@Test
	public void grabbedCodeIsCopiedAndTheListShowsTheNewCount() {
		openGifts("1");
		tap(row("部落守卫战激活码"));
		// The request intent is kept so the bag's result can be handed back to the gift list.
		Intent request = shadowOf(activity).getNextStartedActivity();
		ActivationCodeDetailsActivity bag = open(request);
		assertEquals("部落守卫战", text(bag.findViewById(R.id.TitleId)));
		assertEquals("2/2", text(bag.findViewById(R.id.giftHasGet)));
		ProgressBar progress = bag.findViewById(R.id.progtessBar);
		assertEquals(2, progress.getMax());
		assertEquals(2, progress.getProgress());
		// The description is loaded as HTML and must hold link text, the image host and a 100%
		// width.
		String desc = shadowOf((android.webkit.WebView) bag.findViewById(R.id.giftdesc)).getLastLoadDataWithBaseURL().data;
		assertTrue(desc, desc.contains("<a>设置</a>") && desc.contains("http://img.gamesite.example/") && desc.contains("100%"));

		bag.findViewById(R.id.qianghaoButton).performClick();
		Dialog dialog = dialog();
		// The grabbed code is shown in the dialog. Copying puts it on the clipboard with a toast,
		// and the bag's count drops from 2/2 to 1/2.
		assertEquals("BL-J-4001", text(dialog.findViewById(R.id.card_info)));
		dialog.findViewById(R.id.btn_copy).performClick();
		assertEquals("BL-J-4001", clipboard());
		assertEquals("内容已被复制到剪贴板", ShadowToast.getTextOfLatestToast());
		assertEquals("1/2", text(bag.findViewById(R.id.giftHasGet)));

		bag.findViewById(R.id.closeButton).performClick();
		assertTrue(bag.isFinishing());
		// Closing sets RESULT_OK with the bag's aid and its old and new remaining counts, all as
		// strings.
		Intent result = shadowOf(bag).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(bag).getResultCode());
		assertEquals("4", result.getStringExtra("aid"));
		assertEquals("2", result.getStringExtra("oldleave"));
		assertEquals("1", result.getStringExtra("newleave"));
		// Handing that result to the main activity makes the list row show the new count.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		waitFor(() -> "1/2".equals(text(row("部落守卫战激活码"), R.id.gameGiftLeave)));
	}

	@Test
	public void grabBeforeTheBagHasLoadedGetsACode() throws Exception {
		openGifts("1");
		tap(row("部落守卫战激活码"));
		Intent request = shadowOf(activity).getNextStartedActivity();
		// a held request keeps the bag's details from coming
		try (Socket held = holdService()) {
			// The bag page is built while the service is held, so its details have not arrived
			// when 抢号 is clicked.
			ActivationCodeDetailsActivity bag = Robolectric.buildActivity(ActivationCodeDetailsActivity.class, request).setup().get();
			bag.findViewById(R.id.qianghaoButton).performClick();
			// Releasing the hold lets the queued requests answer. The grab still yields a code,
			// and the count updates afterwards.
			held.getOutputStream().write(' ');
			assertEquals("BL-J-4001", text(dialog().findViewById(R.id.card_info)));
			waitFor(() -> "1/2".equals(text(bag.findViewById(R.id.giftHasGet))));
		}
	}

	@Test
	public void grabIsRefusedWhenNoneLeftOrAlreadyHeld() {
		openGifts("1");
		ActivationCodeDetailsActivity empty = openBag("海岛奇兵限量礼包");
		assertEquals("0/1", text(empty.findViewById(R.id.giftHasGet)));
		// A bag with none left has 抢号 disabled.
		assertFalse(empty.findViewById(R.id.qianghaoButton).isEnabled());

		ActivationCodeDetailsActivity bag = openBag("梦幻仙侠新手卡");
		bag.findViewById(R.id.qianghaoButton).performClick();
		assertEquals("MH-X-3001", text(dialog().findViewById(R.id.card_info)));
		dialog().findViewById(R.id.btn_ok).performClick();
		// A second grab by the same user is refused in the same dialog view, which then has no
		// copy button, and the count stays at 2/3.
		bag.findViewById(R.id.qianghaoButton).performClick();
		Dialog refusal = dialog();
		assertEquals("您已经领取过该礼包了", text(refusal.findViewById(R.id.card_info)));
		assertNull(refusal.findViewById(R.id.btn_copy));
		assertEquals("2/3", text(bag.findViewById(R.id.giftHasGet)));
	}

	@Test
	public void taoHaoShowsAHandedOutCodeOrTheRefusal() {
		// User 2 is logged in here.
		openGifts("2");
		ActivationCodeDetailsActivity bag = openBag("武侠风云道具卡");
		bag.findViewById(R.id.taohaoButton).performClick();
		assertEquals("WX-D-5000", text(dialog().findViewById(R.id.card_info)));
		dialog().findViewById(R.id.btn_ok).performClick();

		ActivationCodeDetailsActivity none = openBag("梦幻仙侠新手卡");
		none.findViewById(R.id.taohaoButton).performClick();
		assertEquals("暂时没有可淘的号，请稍后再来", text(dialog().findViewById(R.id.card_info)));
	}

	@Test
	public void myGiftListFollowsLoginAndCopiesACode() {
		openGifts("");
		row("您还没有登录");
		// user 1 grabs the ten one-code 新手卡 today: with WX-D-5000 he holds eleven, ten to a page
		for (int aid = 6; aid <= 15; aid++) {
			// Each push message records, for user 1, the bag whose cid is given.
			BaseApplication.getInstance().getGamepeaPush().receiveGiftBag("{\"cid\":\"" + aid + "\",\"uid\":\"1\"}");
		}
		BaseApplication.getInstance().getSpUtil().setLoginUserId("1");
		// A CustomerMessage sent through executeUIUpdate makes the open gift page pick up the new
		// login. The list is then found through a row showing today's date.
		BaseApplication.executeUIUpdate(new CustomerMessage(System.currentTimeMillis(), "1", ""));
		ListView codes = list(row(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertEquals(10, codes.getAdapter().getCount() - 2);
		pullUp(codes);
		waitFor(() -> codes.getAdapter().getCount() - 2 == 11);
		// The pull list must have stopped refreshing by the time the eleventh code is appended.
		assertFalse(((PullToRefreshBase<?>) codes.getParent().getParent()).isRefreshing());
		codes.setSelection(11);
		View mine = row("WX-D-5000");
		assertEquals("武侠风云道具卡", text(mine, R.id.title));
		// The older code keeps its own grant date, formatted in local time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1408100000000L)), text(mine, R.id.gameGiftDadeTime));
		assertNull(find(content, "您还没有登录"));
		tap(mine);
		// Tapping a code row copies its code.
		assertEquals("WX-D-5000", clipboard());

		BaseApplication.getInstance().getSpUtil().setLoginUserId("");
		// After logout the page shows the notice again and none of user 1's codes.
		BaseApplication.executeUIUpdate(new CustomerMessage(System.currentTimeMillis(), "2", ""));
		row("您还没有登录");
		assertNull(find(content, "WX-D-5000"));

		// a second user on the same desktop sees their own codes
		BaseApplication.getInstance().getSpUtil().setLoginUserId("2");
		BaseApplication.executeUIUpdate(new CustomerMessage(System.currentTimeMillis(), "1", ""));
		row("SG-L-1001");
		assertNull(find(content, "WX-D-5000"));
	}

	@Test
	public void homeWithGiftsOpenKeepsThePage() {
		openGifts("");
		row("您还没有登录");
		// Home and back: pause, save state and stop, then restart and resume. The gift page must
		// still show its bags.
		controller.pause().saveInstanceState(new Bundle()).stop();
		controller.restart().resume();
		row("三国群英传公测大礼包");
	}

	/** Launches the app, logged in as userId ("" for nobody), and opens the menu's 礼包. */
	private void openGifts(String userId) {
		BaseApplication.getInstance().getSpUtil().setLoginUserId(userId);
		activity = launch();
		ListView menu = activity.findViewById(R.id.menu_list);
		// Clicks the menu row at the ViewUtil.GIFT position, with that position as both the
		// position and the id.
		menu.performItemClick(menu.getChildAt(ViewUtil.GIFT), ViewUtil.GIFT, ViewUtil.GIFT);
		content = activity.findViewById(R.id.content_frame);
	}

	/** Taps the bag's row and opens the bag page that the tap starts. */
	private ActivationCodeDetailsActivity openBag(String title) {
		tap(row(title));
		return open(shadowOf(activity).getNextStartedActivity());
	}

	private ActivationCodeDetailsActivity open(Intent intent) {
		assertEquals(ActivationCodeDetailsActivity.class.getName(), intent.getComponent().getClassName());
		ActivationCodeDetailsActivity bag = Robolectric.buildActivity(ActivationCodeDetailsActivity.class, intent).setup().get();
		waitFor(() -> text(bag.findViewById(R.id.giftHasGet)).contains("/"));
		return bag;
	}

	/** Scrolls the list to its end and drags it up past its footer, as a user's pull does. */
	private static void pullUp(ListView list) {
		// Position count-2 is the last real row, because the count includes the header and footer;
		// for example, 10 in a list of 12.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
		// The pull view is the list's grandparent. The drags go to it, not to the list.
		View pull = (View) list.getParent().getParent();
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Two short moves start the drag, then a 600-pixel jump carries it well past the footer
		// before the UP releases it.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, x, y - 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	private void assertStarted(Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** The latest dialog, once the stand-in's answer has shown it. */
	private static Dialog dialog() {
		// The latest dialog must also be showing, so a dismissed earlier dialog does not count.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private String clipboard() {
		return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/** Waits until a shown view under the gift view holds this text: a list row, else the view itself. */
	private View row(String text) {
		// A one-element array lets the lambda keep the view it found.
		View[] found = new View[1];
		waitFor(() -> (found[0] = find(content, text)) != null);
		return found[0];
	}

	private static View find(View view, String text) {
		// A leaf view matches only itself.
		if (!(view instanceof ViewGroup)) {
			return showsText(view, text) ? view : null;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Inside a ListView each child row is matched as a whole, so the row itself is
			// returned. Elsewhere the search goes down to the matching leaf and returns the first
			// hit in child order.
			View hit = view instanceof ListView ? (showsText(child, text) ? child : null) : find(child, text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	private static ListView list(View row) {
		// Assumes the row's parent is its ListView, which holds for rows that find returned from a
		// list.
		return (ListView) row.getParent();
	}

	private static void tap(View row) {
		ListView list = list(row);
		// performItemClick needs the row's adapter position, which counts the header, and its item
		// id.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
