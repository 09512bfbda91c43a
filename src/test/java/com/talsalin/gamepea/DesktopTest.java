/*
 * Checks the launcher's first screen: the side menu's entries in order, the games list that loads
 * into the content frame with ten rows, and the logged-out notice in the user panel.
 */
package com.talsalin.gamepea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalin.gamepea.ui.MainActivity;

import org.junit.Test;

public class DesktopTest extends GamePeaTestBase {

	@Test
	public void launcherShowsMenuFirstGamesAndLoginMention() {
		MainActivity activity = launch();
		ListView menu = activity.findViewById(R.id.menu_list);
		StringBuilder entries = new StringBuilder();
		// Each adapter item's string form is followed by one space, so the expected string ends in
		// a space too.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			entries.append(menu.getAdapter().getItem(i)).append(' ');
		}
		assertEquals("游戏 好友 攻略 资讯 礼包 注销 检查更新 ", entries.toString());

		View content = activity.findViewById(R.id.content_frame);
		final ListView games = content.findViewById(R.id.game_down_refesh).findViewById(android.R.id.list);
		// The list gets a HeaderViewListAdapter only once its rows are in, and the cast below
		// depends on this wait.
		waitFor(() -> games.getAdapter() instanceof HeaderViewListAdapter);
		ListAdapter rows = ((HeaderViewListAdapter) games.getAdapter()).getWrappedAdapter();
		assertEquals(10, rows.getCount());
		assertEquals("三国群英传", ((TextView) rows.getView(0, null, games).findViewById(R.id.TitleId)).getText().toString());
		assertTrue(showsText(content, "游戏"));
		assertTrue(showsText(activity.findViewById(R.id.user_panel), "您还没有登录"));
	}
}
