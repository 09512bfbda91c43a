/*
 * Process-wide holder that Android creates before any activity. onCreate stores it in a static
 * field, sets the image loader's default options, and builds one service client, one preference
 * helper and one of each database wrapper; the getters hand these out. getInstance returns null
 * until onCreate has run. UI_UPDATE_HANDLER is a static list of screens that executeUIUpdate calls
 * in list order on the caller's thread.
 */
package com.talsalin.gamepea.ui.app;

import android.app.Application;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.db.DownloadHistoryDB;
import com.talsalin.gamepea.db.MessageDB;
import com.talsalin.gamepea.db.RecentDB;
import com.talsalin.gamepea.db.UserDB;
import com.talsalin.gamepea.domain.CustomerMessage;
import com.talsalin.gamepea.ui.event.UIEventHandler;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

	/** 收到 CustomerMessage 时要刷新的界面 */
	public static final List<UIEventHandler> UI_UPDATE_HANDLER = new ArrayList<UIEventHandler>();

	private static BaseApplication mApplication;

	private GamePeaServicePush mGamePeaServicePush;
	private SharePreferenceUtil mSpUtil;
	private UserDB mUserDB;
	private MessageDB mMessageDB;
	private RecentDB mRecentDB;
	private DownloadHistoryDB mDownloadHistoryDB;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		// 没有图片地址时显示头像占位图, 与布局相同
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
		mGamePeaServicePush = new GamePeaServicePush();
		// All preference reads, such as the login id used by the desktop, go to the file named
		// "gamepea".
		mSpUtil = new SharePreferenceUtil(this, "gamepea");
		mUserDB = new UserDB(this);
		mMessageDB = new MessageDB();
		mRecentDB = new RecentDB();
		mDownloadHistoryDB = new DownloadHistoryDB(this);
	}

	public static BaseApplication getInstance() {
		return mApplication;
	}

	/**
	 * 把消息交给每个注册的界面
	 */
	public static void executeUIUpdate(CustomerMessage message) {
		// Iterating over a copy lets a handler add or remove handlers inside onMessage without a
		// ConcurrentModificationException; such changes apply from the next message.
		for (UIEventHandler handler : new ArrayList<UIEventHandler>(UI_UPDATE_HANDLER)) {
			handler.onMessage(message);
		}
	}

	public GamePeaServicePush getGamepeaPush() {
		return mGamePeaServicePush;
	}

	public SharePreferenceUtil getSpUtil() {
		return mSpUtil;
	}

	public UserDB getUserDB() {
		return mUserDB;
	}

	public MessageDB getMessageDB() {
		return mMessageDB;
	}

	public RecentDB getRecentDB() {
		return mRecentDB;
	}

	public DownloadHistoryDB getDownloadHistoryDB() {
		return mDownloadHistoryDB;
	}
}
