/*
 * Shows friend applications in rows from R.layout.apply_friends_list and lets the user accept one.
 * A row's add button is visible only while its application has data and is in the WAIT status;
 * pressing it shows a spinner dialog and runs AggreUserApplyList, which sends the applicant id and
 * the login user id to the push service in the background. When the reply arrives, onMessage posts
 * message 3 to the owner's handler so the owner reloads its lists, and the dialog is dismissed.
 * The single ProgressDialog is shared by all rows.
 */
package com.talsalin.gamepea.ui.friends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.ApplyUser;
import com.talsalin.gamepea.domain.CustomerMessage;
import com.talsalin.gamepea.domain.FriendsApplyStaus;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.event.UIEventHandler;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * <p>类描述：自定义列表适配器</p>
 */
public class FriendsApplyAdapater extends BaseAdapter implements UIEventHandler {

	private List<ApplyUser> userInfo;
	private Activity context;

	private LayoutInflater mInflater = null;
	/**
	 * Service client taken from the application object; its addFriends call runs on the task's
	 * background thread.
	 */
	private GamePeaServicePush mGamePeaServicePush;
	private ProgressDialog mypDialog;
	/**
	 * Owner's handler; FriendsCombinTop passes one that reloads both lists on message 3.
	 */
	private Handler parentHandle;
	private class ViewHolder {
		private ImageView mFriendsImages;
		private TextView mFriendsName;
		private TextView mLastMsg;
		private TextView mFriendsId;
		private Button applyAddBtn;
		private TextView applyMsg;

	}
	private ProgressBar bar;

	public FriendsApplyAdapater(Activity context, List<ApplyUser> infos,Handler parentHandle) {
		this.context = context;
		this.userInfo = infos;
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
		// One dialog, made against the Activity, reused by every button press.
		mypDialog = new ProgressDialog(context);
		mInflater = LayoutInflater.from(context);
		bar = (ProgressBar) context
				.findViewById(R.id.guide_progressbar);
		this.parentHandle = parentHandle;
	}

	/**
	 * 返回的item的总条数
	 */
	@Override
	public int getCount() {
		return userInfo.size();
	}

	/**
	 * 根据item的位置，获取到集合中的bean对象
	 */
	@Override
	public ApplyUser getItem(int position) {
		return userInfo.get(position);
	}

	/**
	 * 根据item的位置，返回item的id这里用不到
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * 根据View的位置，返回需要显示的View对象，用于显示每个item对象
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Final so the click listener below can read this row's user.
		 final ApplyUser user = userInfo.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.apply_friends_list, parent,false);

			// 获得查找控件。
			holder.mFriendsImages = (ImageView) convertView.findViewById(R.id.l1);
			holder.mFriendsName = (TextView) convertView.findViewById(R.id.name);
			holder.mLastMsg = (TextView) convertView.findViewById(R.id.lastmsg);
			holder.applyAddBtn = (Button) convertView.findViewById(R.id.btnAdd);
			holder.applyMsg = (TextView) convertView.findViewById(R.id.applyMsg);

			holder.mFriendsId = (TextView) convertView.findViewById(R.id.friendsId);
			// 将控件绑定到convertView中。
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(user.getUserimage(), holder.mFriendsImages);
		holder.mFriendsId.setText(user.getUserid());
		holder.mFriendsName.setText(user.getUseremail());
		holder.mLastMsg.setText(user.getUsernick());
		// Captured so the task can update this row's views when its reply comes back.
		final ViewHolder parentHolder = holder;
		// The button is hidden and the message shown when data is not available or the status
		// differs from WAIT's code; getApplyStatus is only read when isDataAvaliable is true, and
		// must then be non-null.
		if(!user.isDataAvaliable() || !user.getApplyStatus().equals(FriendsApplyStaus.WAIT.getCode())){
			holder.applyAddBtn.setVisibility(View.GONE);
			holder.applyMsg.setVisibility(View.VISIBLE);
		}else{
			holder.applyAddBtn.setVisibility(View.VISIBLE);
			holder.applyMsg.setVisibility(View.GONE);
		// The listener is set only in this branch; a recycled row that later takes the first
		// branch keeps its old listener, but its button is GONE.
		holder.applyAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 设置进度条风格，风格为圆形，旋转的
				mypDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				mypDialog.setTitle("好友申请");
				mypDialog.setMessage(FriendsApplyAdapater.this.context.getResources().getString(R.string.friendsApplyWait));
				// 设置ProgressDialog 的进度条是否不明确
				mypDialog.setIndeterminate(false);

				// 设置ProgressDialog 是否可以按退回按键取消
				mypDialog.setCancelable(true);

				// 让ProgressDialog显示
				mypDialog.show();

				// The applicant's record id from getId, not the getUserid value shown in the row,
				// is sent as friendsId.
				new SendMsgGamePeaServiceAsyncTask(
						new AggreUserApplyList(user.getId()
								.toString(),parentHolder)).send();
			}
		});
		}

		return convertView;
	}

	/**
	 * Replaces the list reference and redraws; FriendsCombinTop calls this with each fresh reply.
	 */
	public void setUserFriendsApply(List<ApplyUser> ps) {
		this.userInfo = ps;
		this.notifyDataSetChanged();
	}

	/**
	 * The message argument is ignored, so any call, including onMessage(null) from the task, makes
	 * the owner refresh.
	 */
	@Override
	public void onMessage(CustomerMessage message) {
		Message handlerMsg = parentHandle.obtainMessage(3);
		parentHandle.sendMessage(handlerMsg);
	}


	/**
	 * The other UIEventHandler callbacks do nothing in this adapter.
	 */
	@Override
	public void onBind(String method, int errorCode, String content) {

	}





	@Override
	public void onNotify(String title, String content) {

	}

	@Override
	public void onNetChange(boolean isNetConnected) {

	}


	/**
	 * doInBackground calls the service off the main thread; onPostExecute runs on the UI thread,
	 * parses the reply, triggers the refresh, updates the row and closes the dialog.
	 */
	class AggreUserApplyList extends AsyncTask<Object, Void, String> {
		String friendsId;
		ViewHolder self;
		public AggreUserApplyList(String firendsId,ViewHolder self){
			this.friendsId = firendsId;
			this.self = self;
		}
		@Override
		protected String doInBackground(Object... message) {
			String userId = BaseApplication.getInstance().getSpUtil()
					.getLoginUserId();
			// Builds JSON text by concatenation with both ids unquoted, e.g. ids 12 and 34 give
			// {"friendsId" : 12, "userId":34}.
			String param = "{\"friendsId\" : " + friendsId + ", "
					+ "\"userId\":" + userId + "}";
			return mGamePeaServicePush.addFriends(param);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Gson gson = new Gson();
			L.i("send msg result:" + result);
			// Gson returns null for a null or empty reply, which the check below allows for.
			ApplyUser user = gson.fromJson(result,ApplyUser.class);

			// The refresh is requested before the reply is examined, so the lists reload whether
			// or not the accept succeeded.
			onMessage(null);
			// The button is hidden here only when the reply reports no available data; otherwise,
			// or when no reply came, the row waits for the refresh.
			if(user != null && !user.isDataAvaliable()){
				self.applyAddBtn.setVisibility(View.GONE);
				self.applyMsg.setVisibility(View.VISIBLE);}
			mypDialog.dismiss();
		}
	}
}
