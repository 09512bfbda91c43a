/*
 * Shows a paged list of gift bags fetched from the push service with cardpand "x", and opens a
 * detail screen for the clicked bag once a user is logged in. onCreateView builds the list,
 * empties bagAndroids, drops the adapter, sets the page to 1 and starts ActivationListTask. Each
 * pull past the last row raises startPage and runs the task again. The task's result either
 * creates the adapter or is appended through it. The detail screen is started without a request
 * code, so no result flows back.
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

public class CdKeyFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private int startPage;
	private GamePeaServicePush mGamePeaServicePush;
	private int totalPage;
	private SharePreferenceUtil mSpUtil;
	/**
	 * The adapter holds this same list object, and GiftBagAdapter.updateData(ps) appends to it, so
	 * clicks index into every loaded page.
	 */
	private List<GiftBagAndroid> bagAndroids = new ArrayList<GiftBagAndroid>();
	private Context mContext;
	private GiftBagAdapter adapter;
	private BaseApplication mApplication;
	private View activiationView;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		activiationView = inflater.inflate(R.layout.activity_activation_list,
				container, false);
		mContext = inflater.getContext();
		// addListener needs the listView found by findViewById, and the task started by refreshUI
		// needs the service set by initData.
		findViewById();
		addListener();
		initData();
		// a view built again starts from page 1, in a new adapter for its new list
		bagAndroids.clear();
		adapter = null;
		startPage = 1;
		refreshUI();
		// These are set after the first request starts. That is still before any click can reach
		// the listener, which reads mSpUtil, because clicks are dispatched only after onCreateView
		// returns.
		mApplication = BaseApplication.getInstance();
		L.i("CdKeyFragment ActivationListTask .................. onCreateView");
		mSpUtil = mApplication.getSpUtil();
		return activiationView;
	}

	private void findViewById() {
		refreshListView = (PullToRefreshListView) activiationView
				.findViewById(R.id.pull_refresh_list);
		// Only a pull past the last row fires onRefresh, so pulls load further pages and never
		// reload the first.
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
				// Not logged in: go to the login screen first
				if ("".equals(mSpUtil.getLoginUserId())) {
					Intent intent = new Intent(mContext,
							UserLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					
					Intent intent = new Intent(mContext,
							ActivationCodeDetailsActivity.class);
					// NEW_TASK is added because the activity is started from a Context rather than
					// from the fragment.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Subtracting one maps ListView row 1 to bagAndroids index 0.
					intent.putExtra("aid",
							bagAndroids.get(position - 1).getAid().toString());
					mContext.startActivity(intent);
				}
			}
		});

	}

	/**
	 * Sends one request for the current startPage. The reply is handled in
	 * ActivationListTask.onPostExecute on the UI thread.
	 */
	public void refreshUI() {
		new SendMsgGamePeaServiceAsyncTask(
				new ActivationListTask()).send();
	}

	private void initData() {
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
	}

	class ActivationListTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			L.i("CdKeyFragment ActivationListTask .................. ");
			// For example, startPage 3 gives {"pageNum" :3 , "cardpand":"x" }.
			String param = "{\"pageNum\" :" + startPage + " , \"cardpand\":\"x\" }";
			return mGamePeaServicePush.searchGiftBag(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();
			
			// An empty or blank reply adds nothing, but the refresh is still ended below.
			if (!StringUtils.isEmptyOrBlank(result)) {
				
				List<GiftBagAndroid> ps = gson.fromJson(result,
						new TypeToken<List<GiftBagAndroid>>() {
						}.getType());

				// A null adapter means this is the first reply since onCreateView, so a new
				// adapter is attached. Otherwise the page is appended to bagAndroids through the
				// existing adapter.
				if (adapter == null) {
					bagAndroids.addAll(ps);
					adapter = new GiftBagAdapter(mContext, bagAndroids);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(ps);
				}
			}

			// Always called, so the pull indicator is hidden whether or not rows arrived.
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is raised before the request, so page 1 is followed by 2, then 3, even when a
		// reply was empty.
		startPage++;
		refreshUI();
	}

}
