/*
 * Builds the gift screen: a view pager of five gift fragments under a styled tab strip, with a
 * title. The view is inflated once here and swapped into the host activity when initView runs. One
 * instance is cached per activity through getInstance, and the constructor registers it in
 * BaseApplication.UI_UPDATE_HANDLER so it receives UI events. A message whose text parses to 1 or
 * 2 is posted to a Handler, which asks the pager adapter to refresh. The adapter reports only the
 * user's own gift list page as changed, so only that page is rebuilt.
 */
package com.talsalin.gamepea.ui.gift;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.CustomerMessage;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.base.AbstractOptionMenu;
import com.talsalin.gamepea.ui.customer.widget.PagerSlidingTabStrip;
import com.talsalin.gamepea.ui.event.UIEventHandler;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;

public class GiftTop extends AbstractOptionMenu implements UIEventHandler,
		PullToRefreshBase.OnRefreshListener<ListView> {


	private DisplayMetrics dm;

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter myPagerAdapter;

	private ActivationCodeFragment activationCodeFragment;
	private CdKeyFragment cdKeyFragment;
	private MyActivationCodeListFragment activationCodeListFragment;
	private GiftPacksFragment giftPacksFragment;

	private ItemCardFragment itemCardFragment;

	private View mGiftTop;
	private TextView titleName;
	private FragmentActivity parent;

	/**
	 * Cached instance returned by getInstance; it belongs to the activity that built it.
	 */
	private static GiftTop giftTop;

	private Context mContext;

	public static final int ACTIVATION_CODE = 1;
	public static final int CD_CODE = 2;
	public static final int GIFTPACKS_CODE = 3;
	public static final int ITEMCARD_CODE = 4;
	/**
	 * Runs on the looper of the thread that created this object, so refreshes posted from
	 * onMessage reach the pager there; codes 1 and 2 both refresh the adapter and any other code
	 * is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myPagerAdapter.notifyDataSetChanged();
				break;
			case 2:
				myPagerAdapter.notifyDataSetChanged();
				break;
			}

		}
	};

	public GiftTop(FragmentActivity parent) {
		this.mContext = parent;

		this.parent = parent;
		mGiftTop = LayoutInflater.from(parent).inflate(R.layout.activity_gift,
				null);

		titleName = (TextView) mGiftTop.findViewById(R.id.ivTitleName);

		setOverflowShowingAlways();

		dm = mContext.getResources().getDisplayMetrics();

		pager = (ViewPager) mGiftTop.findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) mGiftTop.findViewById(R.id.tabs);

		// The activity's fragment manager holds the page fragments, so they belong to the activity
		// rather than to this object.
		myPagerAdapter = new MyPagerAdapter(parent.getSupportFragmentManager());
		pager.setAdapter(myPagerAdapter);

		// With five pages, a limit of 4 on each side reaches every page from any current page, so
		// all five fragments are created and kept alive while swiping.
		pager.setOffscreenPageLimit(4);

		tabs.setViewPager(pager);
		setTabsValue();
        titleName.setText("礼包");
		BaseApplication.UI_UPDATE_HANDLER.add(this);
	}

	/**
	 * Builds a new screen when none is cached or when the caller is a different activity from the
	 * cached one's; the new instance replaces the cache and registers itself again in the update
	 * list.
	 */
	public static GiftTop getInstance(FragmentActivity parent) {
		if (giftTop == null || giftTop.parent != parent) {
			giftTop = new GiftTop(parent);
		}

		return giftTop;
	}

	/**
	 * 对PagerSlidingTabStrip的各项属性进行赋值。
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#0b93cc"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#0b93cc"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	/**
	 * Clears ViewConfiguration's private sHasPermanentMenuKey flag on this context's configuration
	 * by reflection; if the field is missing or not writable, the exception is only printed and
	 * construction goes on.
	 */
	private void setOverflowShowingAlways() {

		try {
			ViewConfiguration config = ViewConfiguration.get(mContext);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Positions map to fragments as 0 gift packs, 1 CdKeyFragment, 2 ActivationCodeFragment, 3
	 * ItemCardFragment, 4 the user's own list; titles must keep this order and length, since
	 * getCount is titles.length.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "大礼包", "新手卡", "激活码", "道具卡",
				"我的礼包列表" };
		private FragmentManager fm;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			L.i("MyPagerAdapter ..................getItem ............................"
					+ position);
			// FragmentPagerAdapter calls this only when its manager holds no fragment for the
			// position yet; each call builds a new fragment and stores it in the matching GiftTop
			// field, and a position outside 0..4 yields null.
			switch (position) {
			case 0:
				giftPacksFragment = new GiftPacksFragment();
				return giftPacksFragment;
			case 1:
				cdKeyFragment = new CdKeyFragment();
				return cdKeyFragment;
			case 2:
				activationCodeFragment = new ActivationCodeFragment();
				return activationCodeFragment;
			case 3:
				itemCardFragment = new ItemCardFragment();
				return itemCardFragment;
			case 4:
				activationCodeListFragment = new MyActivationCodeListFragment();
				return activationCodeListFragment;
			default:
				return null;

			}
		}

		@Override
		public int getItemPosition(Object object) {

			// Returning POSITION_NONE for the user's own list makes a notifyDataSetChanged from
			// the handler rebuild that page, while the other pages keep their default answer and
			// stay as they are.
			if (object instanceof MyActivationCodeListFragment) {
				new MyActivationCodeListFragment();
				return PagerAdapter.POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}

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

	@Override
	public int getViewId() {
		return ViewUtil.GIFT;
	}

	@Override
	public void initView() {
		// Puts the gift view built in the constructor into the parent activity; the same view
		// object is reused on every call.
		changeView(parent, mGiftTop);
	}

	@Override
	public void onMessage(CustomerMessage message) {
		L.i("MyActivationCodeListFragment ........ onMessage .. ",
				message.getMessage());

		// The message text must be a decimal integer, or Integer.valueOf throws
		// NumberFormatException; for example, text "2" becomes what 2, which the handler turns
		// into an adapter refresh, and the message itself rides along as obj.
		int messageid = Integer.valueOf(message.getMessage());

		Message handlerMsg = handler.obtainMessage(messageid);
		handlerMsg.obj = message;
		handler.sendMessage(handlerMsg);

	}

}
