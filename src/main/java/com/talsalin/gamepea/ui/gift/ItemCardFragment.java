/*
 * Shows a paged list of gift bags fetched from the push service with cardpand set to "d", one page
 * per request. Each view creation clears the list and loads page 1. Pulling up from the end raises
 * startPage and loads the next page. Results arrive in ActivationListTask's onPostExecute, which
 * either binds a new GiftBagAdapter over bagAndroids or hands the page to the existing adapter.
 * Tapping a row opens its details, or the login screen when no user is logged in.
 */
package com.talsalin.gamepea.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GiftBagAndroid;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.user.UserLoginActivity;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ItemCardFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private Context mContext;

	private PullToRefreshListView refreshListView;
	private ListView listView;

	/**
	 * Page number sent in the next request; set to 1 on each view creation and raised by each
	 * pull-up.
	 */
	private int startPage;

	private int totalPage;

	private View activiationView;
	private GiftBagAdapter adapter;
	private List<GiftBagAndroid> bagAndroids = new ArrayList<GiftBagAndroid>();

	private GamePeaServicePush mGamePeaServicePush;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		activiationView = inflater
				.inflate(R.layout.activity_activation_list, container, false);
		mContext = inflater.getContext();

		// 查找View
		findViewById();

		// The listener needs listView, so this must run after findViewById has looked it up.
		addListener();

		// 初始化数据
		initData();

		// The task reads startPage when it runs in the background, not when it is queued.
		// a view built again starts from page 1, in a new adapter for its new list
		bagAndroids.clear();
		adapter = null;
		startPage = 1;
		refreshUI();

		// mSpUtil is set only here, after the first request is queued; the click listener reads it
		// later, when a row is tapped.
		mApplication = BaseApplication.getInstance();
		mSpUtil = mApplication.getSpUtil();
		L.i("ItemCardFragment ActivationListTask .................. onCreateView");
		return activiationView;
	}

	private BaseApplication mApplication;
	private SharePreferenceUtil mSpUtil;

	private void findViewById() {
		refreshListView = (PullToRefreshListView) activiationView
				.findViewById(R.id.pull_refresh_list);
		// Only pulling up from the bottom is enabled, and onRefresh treats it as a request for the
		// next page.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(this);

		listView = refreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(false);
		listView.setDividerHeight(0);
		listView.setDivider(null);

	}

	private void addListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty login user id sends the user to the login screen instead of the
				// details.
				if ("".equals(mSpUtil.getLoginUserId())) {
					Intent intent = new Intent(mContext,
							UserLoginActivity.class);
					// NEW_TASK lets startActivity work even when mContext is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							ActivationCodeDetailsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// List positions are shifted by one, so position 1 maps to bagAndroids index
					// 0.
					intent.putExtra("aid", bagAndroids.get(position-1).getAid()
							.toString());
					mContext.startActivity(intent);
				}
			}
		});
	}

	public void refreshUI() {
		new SendMsgGamePeaServiceAsyncTask(
				new ActivationListTask()).send();
	}

	private void initData() {
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after the first load startPage is 1, so the first pull-up asks for page 2 and
		// the next for page 3; an empty reply does not roll the number back.
		startPage++;
		refreshUI();
	}

	class ActivationListTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			L.i("ItemCardFragment ActivationListTask .................. ");

			// For page 2 the body is {"pageNum" :2 , "cardpand":"d" }.
			String param = "{\"pageNum\" :" + startPage + " , \"cardpand\":\"d\" }";
			return mGamePeaServicePush.searchGiftBag(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();

			// A blank reply leaves the list as it is; either way, onRefreshComplete below ends the
			// pull indicator.
			if (!StringUtils.isEmptyOrBlank(result)) {
				List<GiftBagAndroid> ps = gson.fromJson(result,
						new TypeToken<List<GiftBagAndroid>>() {
						}.getType());
				// The first page after the view is built creates the adapter over bagAndroids
				// itself; later pages go through updateData.
				if (adapter == null) {
					bagAndroids.addAll(ps);
					adapter = new GiftBagAdapter(mContext, bagAndroids);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(ps);
				}
			}
			refreshListView.onRefreshComplete();
		}

	}
}
