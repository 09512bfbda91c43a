/*
 * Builds the friends screen: two pages in a MyScrollLayout, the first listing friends and the
 * second listing friend applications. getInstance keeps one instance per Activity; construction
 * inflates the layout, wires the views in findViewById and then marks the first tab selected in
 * initData, which relies on what findViewById built. initView and handler message 3 both call
 * refreshInitData, which starts two requests whose replies are parsed on the UI thread and fed to
 * FriendsAdapter and FriendsApplyAdapater. Tab clicks and scroll changes both go through
 * setCurPoint.
 */
package com.talsalin.gamepea.ui.friends;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.ApplyUser;
import com.talsalin.gamepea.domain.Member;
import com.talsalin.gamepea.domain.User;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.base.AbstractOptionMenu;
import com.talsalin.gamepea.ui.chat.ChatActivity;
import com.talsalin.gamepea.ui.customer.widget.view.MyScrollLayout;
import com.talsalin.gamepea.ui.customer.widget.view.OnViewChangeListener;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.T;
import com.talsalin.gamepea.utils.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FriendsCombinTop extends AbstractOptionMenu implements
		OnViewChangeListener, View.OnClickListener {
	private final String TAG = "MainActivity";

	private ListView listview1, listview2;
	private LinearLayout faxianLayout, liaotianLayout;
	private MyScrollLayout mScrollLayout;
	/**
	 * Tab header layouts, one per page of the scroll layout, each tagged with its index.
	 */
	private LinearLayout[] mImageViews;

	private int mViewCount;
	/**
	 * Index of the selected tab; its header is disabled while the others stay enabled.
	 */
	private int mCurSel;

	private View mFriendCombineView;
	private boolean isOpen = false;
	private ImageButton searchButton;
	private GamePeaServicePush mGamePeaServicePush;
	private BaseApplication mApplication;
	private SharePreferenceUtil mSpUtil;
	private FriendsAdapter friendsAdapter;
	private FriendsApplyAdapater friendsApplyAdapater;
	private TextView liaotian, faxian;
	private Activity parent;
	/**
	 * Cached instance, rebuilt whenever getInstance gets a different Activity.
	 */
	private static FriendsCombinTop friendsCombineTop;
	/**
	 * Created with the no-arg constructor, so it runs on the looper of the thread that builds this
	 * object; message 3 comes from FriendsApplyAdapater.onMessage after an accept and reloads both
	 * lists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 3:
				refreshInitData();
				break;

			}
		}
	};
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Order matters: findViewById fills mImageViews and the list views that initData then uses.
	 */
	private FriendsCombinTop(Activity parent) {
		this.parent = parent;
		mFriendCombineView = LayoutInflater.from(parent).inflate(
				R.layout.activity_friendscombine, null);
		findViewById();
		initData();

	}

	public static FriendsCombinTop getInstance(Activity parent) {
		// A new instance is made when the Activity differs, so each Activity gets views inflated
		// against itself.
		if (friendsCombineTop == null || friendsCombineTop.parent != parent) {
			friendsCombineTop = new FriendsCombinTop(parent);
		}

		return friendsCombineTop;
	}

	public void findViewById() {
		mApplication = BaseApplication.getInstance();
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
		mSpUtil = BaseApplication.getInstance().getSpUtil();
		searchButton = (ImageButton) getView().findViewById(
				R.id.showFriendsSearch);
		liaotian = (TextView) getView().findViewById(R.id.liaotian);
		faxian = (TextView) getView().findViewById(R.id.faxian);
		liaotianLayout = (LinearLayout) getView().findViewById(
				R.id.liaotianLayout);
		faxianLayout = (LinearLayout) getView().findViewById(R.id.faxianLayout);
		listview1 = (ListView) getView().findViewById(R.id.listView1);
		listview2 = (ListView) getView().findViewById(R.id.listView2);
		mScrollLayout = (MyScrollLayout) getView().findViewById(
				R.id.ScrollLayout);
		LinearLayout linearLayout = (LinearLayout) getView().findViewById(
				R.id.lllayout);
		// Headers are the first mViewCount children of lllayout, one per scroll page; lllayout
		// needs at least that many LinearLayout children.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new LinearLayout[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (LinearLayout) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setOnClickListener(this);
			// This tag is the page index that onClick reads back.
			mImageViews[i].setTag(i);
		}
		faxianLayout.setOnClickListener(this);
		liaotianLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);

	}

	public void initData() {
		listview1.setCacheColorHint(Color.TRANSPARENT);
		listview2.setCacheColorHint(Color.TRANSPARENT);
		mCurSel = 0;
		// Disabling header 0 marks the first tab as current at start.
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
	}

	private View getView() {
		return mFriendCombineView;
	}

	public void refreshInitData() {
		// Skips both requests when the stored login user id equals the empty string; the two
		// requests run independently and may reply in either order.
		if (!"".equals(mSpUtil.getLoginUserId())) {

			new SendMsgGamePeaServiceAsyncTask(new UserFriendsList()).send();
			new SendMsgGamePeaServiceAsyncTask(new UserFriendsApplyList())
					.send();

		}
	}

	@Override
	public void initView() {
		// Starts loading before the view is shown; the lists fill in as the replies arrive.
		refreshInitData();
		changeView(parent, getView());

	}

	@Override
	public int getViewId() {
		return ViewUtil.FIRENDS;
	};

	private void setCurPoint(int index) {
		// Ignores out-of-range indexes and the tab already selected; e.g. with two pages, index 2
		// or -1 returns at once.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		// E.g. moving from 0 to 1 enables header 0, disables header 1, colors the "faxian" label
		// 0xFF228B22 and the other opaque black.
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel = index;
		if (index == 0) {// 聊天
			liaotian.setTextColor(0xFF228B22);
			faxian.setTextColor(0xFF000000);
		} else if (index == 1) {// 发现好友
			liaotian.setTextColor(0xFF000000);
			faxian.setTextColor(0xFF228B22);
		}

	}

	@Override
	public void OnSrcollViewChange(int view) {
		// Called by MyScrollLayout when a swipe lands on another page.
		setCurPoint(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showFriendsSearch:
			Intent intent = new Intent(parent, FriendsSeachActivity.class);
			// NEW_TASK is added to the intent started from the parent Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parent.startActivity(intent);
			break;
		// Falls through: both tab layouts share the next branch, which reads an Integer tag from
		// the clicked view; the cast fails if that view has no such tag.
		case R.id.faxianLayout:

		case R.id.liaotianLayout:

			int pos = (Integer) v.getTag();
			setCurPoint(pos);
			// Selection is updated before scrolling, so a matching change callback from the scroll
			// hits the mCurSel == index guard.
			mScrollLayout.snapToScreen(pos);

			break;
		}
	}

	class UserFriendsApplyList extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... message) {
			String loginUserId = mSpUtil.getLoginUserId();
			// The login id is inserted unquoted as the value of "id".
			String param = "{\"id\": " + loginUserId + " }";
			return mGamePeaServicePush.findFriendsApply(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();
			// The TypeToken keeps the List<ApplyUser> element type for Gson; a null or empty reply
			// yields null and the toast below.
			List<ApplyUser> ps = gson.fromJson(result,
					new TypeToken<List<ApplyUser>>() {
					}.getType());

			if (ps != null) {
				// The adapter is made on the first non-null reply; later replies only swap its
				// list.
				if (friendsApplyAdapater == null) {
					friendsApplyAdapater = new FriendsApplyAdapater(parent, ps,
							handler);
					listview2.setAdapter(friendsApplyAdapater);
				} else {
					friendsApplyAdapater.setUserFriendsApply(ps);
				}
			} else {
				T.showLong(mApplication, "暂无好友申请");
			}

		}
	}

	class UserFriendsList extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... message) {
			String loginUserId = mSpUtil.getLoginUserId();
			String param = "{\"id\": " + loginUserId + " }";
			return mGamePeaServicePush.findFriends(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			mFriendCombineView.invalidate();
			Gson gson = new Gson();
			List<Member> ps = gson.fromJson(result, new TypeToken<List<Member>>() {
			}.getType());
			if (ps != null) {
				List<User> list = new ArrayList<User>();
				// Each Member is wrapped as a User so FriendsAdapter can bind it.
				for (Member p : ps) {
					list.add(new User(p));

				}
				if (friendsAdapter == null) {
					friendsAdapter = new FriendsAdapter(parent, list);
					listview1.setAdapter(friendsAdapter);

				} else {
					friendsAdapter.setUserFriends(list);

				}
				final Activity mParent = parent;
				// The listener is set again on each refresh and reads friendsAdapter at click
				// time, so it sees the latest list.
				listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						User u = friendsAdapter.getItem(position);
						Intent toChatIntent = new Intent(mParent, ChatActivity.class);
						// Passes the clicked User to ChatActivity under the key "user".
						toChatIntent.putExtra("user",u);
						mParent.startActivity(toChatIntent);
					}
				});
			} else {
				T.showLong(mApplication, "暂无好友");

			}
		}
	}

}
