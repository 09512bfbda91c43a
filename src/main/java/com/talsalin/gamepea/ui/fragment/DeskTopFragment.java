/*
 * Desktop fragment with a menu list on the left, a content area and a user panel. A tapped menu
 * position goes straight to changeViewTo, which initialises the matching singleton view or runs
 * logout or the update check. onChangeView picks what the user panel shows: user details, the
 * login prompt, the friend search, or the register screen. The fragment and the details view join
 * UI_UPDATE_HANDLER when the view is created and leave it when the view is destroyed. Login and
 * logout messages then switch the panel.
 */
package com.talsalin.gamepea.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.CustomerMessage;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.event.UIEventHandler;
import com.talsalin.gamepea.ui.friends.FriendsCombinTop;
import com.talsalin.gamepea.ui.friends.FriendsSeachTop;
import com.talsalin.gamepea.ui.game.GameNewTop;
import com.talsalin.gamepea.ui.gift.GiftTop;
import com.talsalin.gamepea.ui.guide.GuideTop;
import com.talsalin.gamepea.ui.news.NewsTop;
import com.talsalin.gamepea.ui.update.UpdateManager;
import com.talsalin.gamepea.ui.user.UserDetailsTop;
import com.talsalin.gamepea.ui.user.UserLoginMentionTop;
import com.talsalin.gamepea.ui.user.UserRegisterActivity;
import com.talsalin.gamepea.utils.ViewUtil;


/**
 * 桌面: 左边菜单, 中间内容区, 下面用户面板
 */
public class DeskTopFragment extends Fragment implements UIEventHandler {

	/** 菜单, 顺序与 ViewUtil 的菜单 id 0-6 相同 */
	private static final String[] MENU = { "游戏", "好友", "攻略", "资讯", "礼包", "注销", "检查更新" };

	/**
	 * Container of the user panel; showInPanel keeps exactly one view in it.
	 */
	private ViewGroup userPanel;
	private UserDetailsTop userDetailsTop;
	private UserLoginMentionTop userLoginMentionTop;
	/**
	 * Set only once the gift menu has been opened; until then it is null.
	 */
	private GiftTop giftTop;

	public interface OnChangeViewListener {
		public void onChangeView(int viewId, boolean flag);
	}

	/** 用户面板的切换 (Java 不允许类实现自己的内部接口) */
	private final OnChangeViewListener onChangeViewListener = new OnChangeViewListener() {
		@Override
		public void onChangeView(int viewId, boolean flag) {
			DeskTopFragment.this.onChangeView(viewId, flag);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_desktop, container, false);
		userPanel = (ViewGroup) view.findViewById(R.id.user_panel);
		// The same listener fills both listener parameters, so every panel switch ends in
		// onChangeView.
		userDetailsTop = new UserDetailsTop(getActivity(), onChangeViewListener, onChangeViewListener, inflater, userPanel);
		userLoginMentionTop = new UserLoginMentionTop(onChangeViewListener, onChangeViewListener, inflater, userPanel);
		ListView menu = (ListView) view.findViewById(R.id.menu_list);
		menu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, MENU));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				changeViewTo(position);
			}
		});
		// Registered here so login and logout messages reach this fragment and the details view.
		BaseApplication.UI_UPDATE_HANDLER.add(this);
		BaseApplication.UI_UPDATE_HANDLER.add(userDetailsTop);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The panel is filled before the game view, so both exist when the desktop first shows.
		onChangeView(ViewUtil.USER_LOGIN_METION, false);
		changeViewTo(ViewUtil.GAME);
	}

	@Override
	public void onDestroyView() {
		BaseApplication.UI_UPDATE_HANDLER.remove(this);
		BaseApplication.UI_UPDATE_HANDLER.remove(userDetailsTop);
		// giftTop may be null if the gift menu never opened; List.remove(null) then returns false
		// and changes nothing.
		BaseApplication.UI_UPDATE_HANDLER.remove(giftTop);
		super.onDestroyView();
	}

	public void changeViewTo(int id) {
		switch (id) {
		case ViewUtil.GAME:
			// Each menu view comes from getInstance, so reopening a menu reuses the same object.
			GameNewTop.getInstance(getActivity(), this).initView();
			break;
		case ViewUtil.FIRENDS:
			FriendsCombinTop.getInstance(getActivity()).initView();
			break;
		case ViewUtil.GUIDE:
			GuideTop.getInstance(getActivity()).initView();
			break;
		case ViewUtil.NEWS:
			NewsTop.getInstance(getActivity()).initView();
			break;
		case ViewUtil.GIFT:
			giftTop = GiftTop.getInstance(getActivity());
			giftTop.initView();
			break;
		case ViewUtil.LOGIN_OUT:
			// 与 UserDetailsTop 的注销按钮相同
			userDetailsTop.getView().findViewById(R.id.logout_btn).performClick();
			break;
		case ViewUtil.VERSION_CHECK:
			new UpdateManager(getActivity()).checkVersion();
			break;
		}
	}

	public void onChangeView(int viewId, boolean flag) {
		switch (viewId) {
		case ViewUtil.USER_INFO:
		case ViewUtil.USER_REGISTER_SUCCESSFUL:
			showInPanel(userDetailsTop.getView());
			break;
		case ViewUtil.USER_LOGIN:
			FriendsSeachTop.getInstance(getActivity(), onChangeViewListener, onChangeViewListener).initView();
			break;
		case ViewUtil.USER_REGISTER:
			startActivity(new Intent(getActivity(), UserRegisterActivity.class));
			break;
		case ViewUtil.USER_LOGIN_METION:
			// An empty stored login id means nobody is logged in, so the login prompt is shown
			// instead of the details.
			boolean loggedOut = "".equals(BaseApplication.getInstance().getSpUtil().getLoginUserId());
			showInPanel(loggedOut ? userLoginMentionTop.getView() : userDetailsTop.getView());
			break;
		}
	}

	private void showInPanel(View view) {
		userPanel.removeAllViews();
		userPanel.addView(view);
	}

	/**
	 * "1" 登录, "2" 注销
	 */
	@Override
	public void onMessage(CustomerMessage message) {
		// Any other message text leaves the panel unchanged.
		if ("1".equals(message.getMessage())) {
			onChangeView(ViewUtil.USER_INFO, true);
		} else if ("2".equals(message.getMessage())) {
			onChangeView(ViewUtil.USER_LOGIN_METION, true);
		}
	}

	@Override
	public void onBind(String method, int errorCode, String content) {
	}

	@Override
	public void onNotify(String title, String content) {
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
	}
}
