/*
 * Shows a paged list of gift bags fetched from the push service with cardpand "j", and opens a
 * detail screen for the clicked bag once a user is logged in. onCreateView builds the list,
 * empties bagAndroids, drops the adapter, sets the page to 1 and starts ActivationListTask. Each
 * pull past the last row raises startPage and runs the task again. The task's result either
 * creates the adapter (first page) or is appended through it. When the detail screen returns
 * RESULT_OK, the matching bag's remaining count is changed in place and the rows are redrawn.
 */
package com.talsalin.gamepea.ui.gift;

import android.app.Activity;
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
import java.util.Iterator;
import java.util.List;

public class ActivationCodeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Page number sent as pageNum. It is set to 1 by onCreateView and raised by one on each pull.
	 */
	private int startPage;
	private GamePeaServicePush mGamePeaServicePush;
	private int totalPage;
	private SharePreferenceUtil mSpUtil;
	/**
	 * The adapter holds this same list object, and GiftBagAdapter.updateData(ps) appends to it.
	 * That is why the click handler and resetGiftBagLeaveById see the rows of every loaded page.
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
		L.i("ActivationCodeFragment ActivationListTask .................. onCreateView");
		activiationView = inflater.inflate(R.layout.activity_activation_list,
				container, false);
		mContext = inflater.getContext();
		mApplication = BaseApplication.getInstance();
		// The click listener reads the login state through mSpUtil, so it must be set before the
		// view is returned.
		mSpUtil = mApplication.getSpUtil();
		// Order matters here. addListener needs the listView found by findViewById, and
		// ActivationListTask needs the service set by initData before refreshUI starts it.
		findViewById();
		addListener();
		initData();
		// a view built again starts from page 1, in a new adapter for its new list
		bagAndroids.clear();
		adapter = null;
		startPage = 1;
		refreshUI();
		return activiationView;
	}

	private void findViewById() {
		refreshListView = (PullToRefreshListView) activiationView
				.findViewById(R.id.pull_refresh_list);
		// Only a pull past the last row fires onRefresh, so the list can only load further pages,
		// never reload the first.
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
					// Subtracting one maps ListView row 1 to bagAndroids index 0; the bag's aid
					// travels as a string extra.
					intent.putExtra("aid",
							bagAndroids.get(position - 1).getAid().toString());

					// Started from the fragment with a request code, so the result comes back to
					// onActivityResult below. The two other fragments use plain startActivity and
					// get no result.
					startActivityForResult(intent, GiftTop.ACTIVATION_CODE);
				}
			}
		});
			
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		L.i("onActivityResult ............ requestCode := " + requestCode + "  resultCode := " + resultCode);
		// a cancelled detail screen changes nothing
		if (resultCode != Activity.RESULT_OK) 
			return;
	
		switch (requestCode) {
		
			case GiftTop.ACTIVATION_CODE:

				Bundle  bundle = data.getExtras();
				// The extras hold the counts as strings. A missing or non-numeric value makes
				// Integer.valueOf throw NumberFormatException.
				int oldleave = Integer.valueOf(bundle.getString("oldleave"));
				int newleave = Integer.valueOf(bundle.getString("newleave"));
				String aid   =  bundle.getString("aid");
				L.i("onActivityResult ............ aid := " + aid + "  oldleave := " + oldleave + "  newleave := " + newleave);
				// The list is touched only when the count changed. For example, oldleave 5 and
				// newleave 4 sets that bag's cardlave to 4.
				if (oldleave != newleave) {
					resetGiftBagLeaveById(aid, newleave);
				}

				// The no-argument updateData only redraws, so the edited count shows. A row must
				// have been clicked to get here, so the adapter already exists.
				adapter.updateData();
				break;
		
		}

		
	}
	/**
	 * Linear search comparing each aid's string form with aid; it stops at the first match, and no
	 * match leaves the list unchanged.
	 */
	private void resetGiftBagLeaveById(String aid, int newleave) {
		Iterator<GiftBagAndroid> iterator = bagAndroids.iterator();
		while (iterator.hasNext()) {

			GiftBagAndroid ea = iterator.next();
			if (ea.getAid().toString().equals(aid)) {
				ea.setCardlave(newleave);
				break;
			}
			
		}
	}

	/**
	 * Sends one request for the current startPage. Its result is handled by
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
			L.i("ActivationCodeFragment ActivationListTask .................. ");
			// JSON built by string joining. For example, startPage 2 gives {"pageNum" :2 ,
			// "cardpand":"j" }.
			String param = "{\"pageNum\" :" + startPage + " , \"cardpand\":\"j\" }";
			return mGamePeaServicePush.searchGiftBag(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();
			
			// An empty or blank reply leaves the list as it is, but the refresh is still ended
			// below.
			if (!StringUtils.isEmptyOrBlank(result)) {
				
				List<GiftBagAndroid> ps = gson.fromJson(result,
						new TypeToken<List<GiftBagAndroid>>() {
						}.getType());
				// The adapter is null only right after onCreateView, so the first reply fills
				// bagAndroids and attaches a new adapter. Later pages are appended into the same
				// list through updateData(ps).
				if (adapter == null) {
					bagAndroids.addAll(ps);
					adapter = new GiftBagAdapter(mContext, bagAndroids);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(ps);
				}
			}

			// Runs on every reply, so the pull indicator is hidden even when nothing was added.
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// After page 1, the first pull asks for page 2. The page is raised even if the previous
		// reply was empty.
		startPage++;
		refreshUI();
	}

}
