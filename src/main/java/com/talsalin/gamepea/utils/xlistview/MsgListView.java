package com.talsalin.gamepea.utils.xlistview;

/** Only the pull-refresh callback is used (GameNewTop implements it). */
public class MsgListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
