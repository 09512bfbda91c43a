/*
 * Runs a given AsyncTask on a new thread only when NetUtil reports a connection. Otherwise it
 * passes the network error string resource to T.showLong.
 */
package com.talsalin.gamepea.utils;

import android.os.AsyncTask;
import android.os.Handler;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.ui.app.BaseApplication;

/**
 * 网络可用时在新线程中执行给定任务
 * 
 */
public class SendMsgGamePeaServiceAsyncTask {

	private GamePeaServicePush gamePeaPushApi;
	private OnSendScuessListener mListener;
	private AsyncTask mTask;
	private Handler mHandler;
	private BaseApplication application;
	private String mUserId;
	public SendMsgGamePeaServiceAsyncTask(AsyncTask uploadAdLogStatus) {
		mTask = uploadAdLogStatus;
		// new Handler() binds to the looper of the constructing thread, so the constructor must
		// run on a thread that has a Looper.
		mHandler = new Handler();
		application = BaseApplication.getInstance();
	}

	public void send() {
		if(NetUtil.isNetConnected(BaseApplication.getInstance())){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// An AsyncTask instance can execute only once, so a second send() with the
					// same task throws IllegalStateException inside the new thread.
					mTask.execute(); 
				}
			}).start();				
		}else {
			T.showLong(BaseApplication.getInstance(), R.string.net_error_tip);
		}
		
	}
	
	/**
	 * When run, it calls send() again, so the network check is repeated.
	 */
	Runnable reSend  = new Runnable() {
		
		@Override
		public void run() {
			L.i("resend msg..."); 
			send();
		}
	};

	
	/***
	 * 请求成功后的下一步操作
	 * 
	 *
	 */
	public interface OnSendScuessListener{
		
		public void sendScuess(Object obj);
	}

}
