/*
 * Builds the friends panel of the desk-top option menu: a one-group expandable list filled from
 * the server, a search button that opens FriendsSeachActivity, and a pull-to-refresh scroll view
 * with optional sounds. getInstance caches one instance per parent activity. The constructor only
 * inflates the layout and prepares the sound listener, while initView runs refreshInitData before
 * changeView, so the application, preferences and service client are fetched and listeners rebound
 * each time the panel is shown. refreshUI shows the empty-state views for a logged-out user, or
 * starts UserFriendsList, whose result rebuilds the adapter on the UI thread. Tapping a friend
 * opens ChatActivity with that User.
 */
package com.talsalin.gamepea.ui.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.Member;
import com.talsalin.gamepea.domain.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.base.AbstractOptionMenu;
import com.talsalin.gamepea.ui.chat.ChatActivity;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.T;
import com.talsalin.gamepea.utils.ViewUtil;
import com.talsalin.gamepea.utils.xlistview.IphoneTreeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsTop extends AbstractOptionMenu implements View.OnClickListener {
	
	/**
	 * Group labels ("my friends"). Each index here becomes a key in the map built by
	 * createGroupUserList, so the single entry gives key 0.
	 */
	private static final String[] groups = new String[]{
		"我的好友"
	};
	
	public static int mChooesId = 0;

	private Activity parent;

	private GamePeaServicePush mGamePeaServicePush;

	private LayoutInflater mInflater;

	private SharePreferenceUtil mSpUtil;

	private BaseApplication mApplication;

	private IphoneTreeView friendsListView;

	private CustomerFriendsDataAdapter adapter;
 
	private ImageView noContentImage;
	private TextView noContentText;

	private ImageButton searchButton;
	
	private View mFriends;

	private static FriendsTop friendsTop; 

	private PullToRefreshHorizontalScrollView mPullRefreshScrollView;
	 private SoundPullEventListener mSoundListener;
	 
 	public static FriendsTop getInstance(Activity parent) {
		// A new instance is built whenever a different activity asks, so the cached view always
		// belongs to the current parent.
		if (friendsTop == null || friendsTop.parent!=parent) {
			friendsTop = new FriendsTop(parent);
		}
		return friendsTop;

	} 
	
	@Override
	public int getViewId() {
		return ViewUtil.FIRENDS;
	}

	private FriendsTop(Activity parent) {
		this.parent = parent;
		mFriends = LayoutInflater.from(parent).inflate(
				R.layout.activity_friends_fragmeng, null);
		
		 // Registers a sound for each of three pull states; the listener is attached later only if
		 // the sound preference is on.
		 mSoundListener = new SoundPullEventListener<View>(  parent);
		 mSoundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
         mSoundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
         mSoundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
 
	}
	public void refreshInitData() {
		 // These lookups must come before findViewById and refreshUI, which use mSpUtil and
		 // mGamePeaServicePush.
		 mApplication = BaseApplication.getInstance();
		 mSpUtil = mApplication.getSpUtil();
		 mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
		findViewById();
		initChildFriendsList();
		addListener();
		refreshUI();
	}
	
	public void initChildFriendsList() {
		mInflater = LayoutInflater.from(parent.getApplicationContext());
		
		// getView returns mFriends, so these lookups search the same inflated layout as the lines
		// below.
		noContentImage = (ImageView) getView().findViewById(R.id.no_content_image);
		noContentText = (TextView) getView().findViewById(R.id.no_content_content);
		
		searchButton = (ImageButton) mFriends.findViewById(R.id.showFriendsSearch);

		mPullRefreshScrollView =  (PullToRefreshHorizontalScrollView) mFriends.findViewById(R.id.pull_refresh_horizontalscrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HorizontalScrollView>(){

			@Override
			public void onRefresh(PullToRefreshBase<HorizontalScrollView> refreshView) {
			}
			 
		 });
		 
		 if (mSpUtil.getPullRefreshSound() && mSoundListener != null) {
			 mPullRefreshScrollView.setOnPullEventListener(mSoundListener);
         }
		
		searchButton.setOnClickListener(this);
		
	}

	@Override
	public void initView() {
		refreshInitData();
		changeView(parent, mFriends);
	}
	
	private void refreshUI() {
		
		// An empty stored login id means logged out. Only a logged-in user hides the empty-state
		// views and triggers the friends request.
		if(!"".equals(mSpUtil.getLoginUserId())){
			
			noContentImage.setVisibility(View.GONE);
			noContentText.setVisibility(View.GONE);
			
			 new SendMsgGamePeaServiceAsyncTask(new UserFriendsList()).send();
		}else{
			 
			noContentImage.setVisibility(View.VISIBLE);
			noContentText.setVisibility(View.VISIBLE);
			
		}
	
	}
	
	public View getView() {
		return mFriends;
	}

	private void findViewById() {
		friendsListView = (IphoneTreeView) mFriends.findViewById(R.id.friends_list);
	}

	private void addListener() {
		friendsListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(
							ExpandableListView parent, View v,
							int groupPosition,
							int childPosition, long id) {
						// Children exist only after UserFriendsList has set an adapter, so adapter
						// is set whenever this runs. Returning false reports the click as not
						// consumed.
						User u = adapter.getChild(
								groupPosition,
								childPosition); 
						Intent toChatIntent = new Intent(
								parent.getContext(),
								ChatActivity.class);
						toChatIntent.putExtra("user", u);
						parent.getContext()
								.startActivity(toChatIntent);
						return false;
					}
				});
	}

	private List<String> getGroupList() {
		// Returns a fresh list copied from groups, so the adapter cannot alter the static array.
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < groups.length; i++) {
			result.add(groups[i]);
		}
		return result;
	}

	/**
	 * Every group index maps to the same list instance; with one group the result is {0: list}.
	 */
	private Map<Integer, List<User>> createGroupUserList(List<User> list) {
		Map<Integer, List<User>> result = new HashMap<Integer, List<User>>();
		for (int j = 0; j < groups.length; j++) {
			result.put(j, list);
		}
		return result;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showFriendsSearch:
		
			Intent intent = new Intent(parent,FriendsSeachActivity.class);
			// Adds FLAG_ACTIVITY_NEW_TASK to the intent before starting the search screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parent.startActivity(intent);
			break;

		}
	}

	 class UserFriendsList extends AsyncTask<Object, Void, String> {
		 
			@Override
			protected String doInBackground(Object... message) {
				
				String loginUserId =  mSpUtil.getLoginUserId();
				// The id is inserted without quotes. For id 42 the body is {"id": 42 }.
				String param = "{\"id\": "+loginUserId+" }";
				
				return mGamePeaServicePush.findFriends(param);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				L.i("send msg result:" + result);

				Gson gson = new Gson();
				
				// The anonymous TypeToken subclass keeps the generic List<Member> type so Gson can
				// build Member elements.
				Type typeOfT = new TypeToken<List<Member>>() {
				}.getType();
				List<Member> ps = gson.fromJson(result, typeOfT);
				
				 
				 // A null parse (null or empty response) shows "no friends yet". An empty list
				 // changes nothing, so any earlier adapter stays. A non-empty list wraps each
				 // Member in a User and replaces the adapter.
				 if(ps!=null){
					 
					 if(!ps.isEmpty()){
						 List<User>  list   =  new ArrayList<>();
						 for(Member m: ps ){
							 list.add(new User(m));
						 }
						 adapter = new CustomerFriendsDataAdapter(
									parent, friendsListView,
									getGroupList(),
									createGroupUserList(list));
							friendsListView.setAdapter(adapter);
							friendsListView.setGroupIndicator(null);
							// The pinned header is inflated with friendsListView as layout parent
							// but not attached, so it gets the list's layout params while the list
							// itself shows it.
							friendsListView
									.setHeaderView(mInflater
											.inflate(
													R.layout.contact_buddy_list_group,
													friendsListView,
													false));
						return;
					 }
				 }else{
					T.showLong(mApplication, "暂无好友");
				}
			
				 
			}
		}
	
	
  }
