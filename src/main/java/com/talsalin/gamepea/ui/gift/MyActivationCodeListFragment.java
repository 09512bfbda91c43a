/*
 * Shows the logged-in user's own gift bags as a paged list that loads more on pull-up, and copies
 * a tapped row's card to the clipboard. onCreateView picks one of two views by the login user id.
 * One is a tappable prompt that opens the login screen. The other is the list layout wrapped in a
 * FrameLayout, which resets to page 1 and calls refreshUI. refreshUI either queues
 * MyActivationListTask or rebinds rows already held, and the task's onPostExecute adds the parsed
 * page to bagAndroids.
 */
package com.talsalin.gamepea.ui.gift;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.MyGiftBag;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.user.UserLoginActivity;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.StringUtils;
import com.talsalin.gamepea.utils.T;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyActivationCodeListFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private Context mContext;
	private View myActivationView;

	private PullToRefreshListView refreshListView;
	private ListView listView;

	/**
	 * Page sent in the next request: reset to 1 when the list view is built and raised by each
	 * pull-up.
	 */
	private int startPage;
	private BaseApplication mApplication;

	private MyGiftBagAdapter adapter;
	/**
	 * Rows of all pages loaded so far; the adapter wraps this same list, so its updateData appends
	 * here.
	 */
	private List<MyGiftBag> bagAndroids = new ArrayList<MyGiftBag>();

	private SharePreferenceUtil mSpUtil;
	
	private GamePeaServicePush mGamePeaServicePush; 
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		mApplication = BaseApplication.getInstance();
		mSpUtil = mApplication.getSpUtil();
		L.i("MyActivationCodeListFragment ActivationListTask .................. onCreateView"
				+ mSpUtil.getLoginUserId());
		FrameLayout frame = null;

		// An empty login user id means not logged in. In this branch mContext, listView and
		// refreshListView stay unset, and no request is sent; the last user's rows are dropped.
		if ("".equals(mSpUtil.getLoginUserId())) {
			bagAndroids.clear();
			adapter = null;
			frame = new FrameLayout(getActivity());
			frame.setLayoutParams(params);

			DisplayMetrics dm = getResources().getDisplayMetrics();

			// 8 dp in pixels, used as the prompt's margin on all four sides; at a density of 2.0
			// it is 16 px.
			int margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 8, dm);
			TextView v = new TextView(getActivity());

			params.setMargins(margin, margin, margin, margin);

			v.setLayoutParams(params);
			v.setLayoutParams(params);
			v.setGravity(Gravity.CENTER);
			v.setText("您还没有登录");
			v.setTextSize((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 12, dm));

			// Tapping the prompt opens the login screen through the inflater's context, with
			// NEW_TASK so the start works from any kind of context.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(inflater.getContext(),
							UserLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					inflater.getContext().startActivity(intent);
				}
			});
			frame.addView(v);
		} else {

			L.i("MyActivationCodeListFragment ActivationListTask .................. container "
					+ container);
			// The list layout is wrapped in a new FrameLayout, so both branches return the same
			// kind of root.
			frame = new FrameLayout(getActivity());
			myActivationView = inflater.inflate(
					R.layout.activity_activation_list, container, false);
			mContext = inflater.getContext();

			// 查找View
			findViewById();

			// addListener needs listView, so it follows findViewById; initData must come before
			// refreshUI, because the task calls the push service that initData fetches.
			addListener();

			// 初始化数据
			initData();

			// Resetting to 1 makes refreshUI rebind rows already held instead of fetching page 1
			// again; with an empty list, it fetches page 1.
			startPage = 1;
			refreshUI();
			frame.addView(myActivationView);
		}


		return frame;
	}

	@Override
	public void onResume() {
		L.i("onResume -------- >MyActivationCodeListFragment .................. ");
		super.onResume();
	}

	private void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("ServiceCast")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the tapped row's card through the application context's clipboard;
				// positions are shifted by one, so position 1 is bagAndroids index 0.
				ClipboardManager cm = (ClipboardManager) mApplication
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(bagAndroids.get(position-1).getCard());

				T.showShort(mApplication.getApplicationContext(), "内容已被复制到剪贴板");
			}
		});
	}

	private void findViewById() {
		refreshListView = (PullToRefreshListView) myActivationView
				.findViewById(R.id.pull_refresh_list);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(this);

		listView = refreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(false);
		listView.setDividerHeight(0);
		listView.setDivider(null);
	}

	private void initData() {
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-up asks for the next page; with startPage above 1, refreshUI always queues a
		// request.
		startPage++;
		refreshUI();
	}

	/**
	 * A request is sent while bagAndroids is empty, or for a page after the first (a pull-up), whose
	 * rows the task appends. When the first page already holds rows, for example after the pager
	 * rebuilds this view, a new adapter is bound to the existing list instead.
	 */
	public void refreshUI() {
		if (bagAndroids.isEmpty() || startPage > 1) {
			new SendMsgGamePeaServiceAsyncTask(
					new MyActivationListTask()).send();
		} else {
			adapter = new MyGiftBagAdapter(mContext, bagAndroids);
			listView.setAdapter(adapter);
		}

	}

	class MyActivationListTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {

			L.i("MyActivationCodeListFragment ActivationListTask .................. ");

			// Example body for page 2: {"pageNum" :2 , "userId":"…" }, with the login user id read
			// when the task runs in the background.
			String param = "{\"pageNum\" :" + startPage + " , \"userId\":\""
					+ mSpUtil.getLoginUserId() + "\" }";
			return mGamePeaServicePush.searchUserGiftBag(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();
			// A blank reply changes no rows, but onRefreshComplete below still ends the pull
			// indicator.
			if (!StringUtils.isEmptyOrBlank(result)) {
				List<MyGiftBag> ps = gson.fromJson(result,
						new TypeToken<List<MyGiftBag>>() {
						}.getType());

				// With no adapter yet, the rows go into bagAndroids and a new adapter is bound;
				// otherwise updateData appends them to that same list and redraws it.
				if (adapter == null) {
					bagAndroids.addAll(ps);
					adapter = new MyGiftBagAdapter(mContext, bagAndroids);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(ps);
				}

			}
			refreshListView.onRefreshComplete();
		}

	}
}
