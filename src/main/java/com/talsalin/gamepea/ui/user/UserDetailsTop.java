/*
 * Builds the personal settings panel from the customer_user_info layout and keeps it in step with
 * login state. The constructor inflates the view, looks up its widgets and wires the logout and
 * personal alarm clicks. It then fills email, nick and avatar from the stored preferences if a
 * user row exists for the saved login id. Later login changes arrive through onMessage as a
 * CustomerMessage whose text is a numeric code, which is forwarded to a Handler so the widgets are
 * updated on that Handler's thread. Logout clears the saved login data, asks the right-view
 * listener to show the login mention view and sends out a "2" message.
 */
package com.talsalin.gamepea.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.db.UserDB;
import com.talsalin.gamepea.domain.CustomerMessage;
import com.talsalin.gamepea.domain.User;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.event.UIEventHandler;
import com.talsalin.gamepea.ui.fragment.DeskTopFragment;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *         个人设置
 * 
 */
public class UserDetailsTop implements OnClickListener, UIEventHandler {
	
	/**
	 * Not final, unlike changeViewListener, because setOnRightViewChangeListener can replace it;
	 * the logout click uses whichever listener is current at click time.
	 */
	private DeskTopFragment.OnChangeViewListener onRightViewChangeListener;
	private final DeskTopFragment.OnChangeViewListener changeViewListener;
	private View mUserDetailsView;
	private BaseApplication mApplication;
	private UserDB mUserDB;
	private SharePreferenceUtil mSpUtil;
	private Button logout_btn;
	private TextView user_email;
	private TextView user_nick;
	/**
	 * Full path of the file the camera is told to write to; takeFromCamera sets it each time it
	 * runs, so it outlives that call.
	 */
	private String photo_path;
	/**
	 * Request codes handed to startActivityForResult so the parent activity's result callback can
	 * tell a camera shot from a gallery pick.
	 */
	private static final int PHOTO = 1919;// 拍照
	private static final int GALLERY = 2929;// 从相册获取
	private ImageView userImage,userImagemodify;
	private RelativeLayout personalAlarmbtn;
	private Activity parent;

	/**
	 * The three setup calls must stay in this order: the listener wiring and initData use the
	 * widget fields that findViewById fills, so calling either earlier would throw
	 * NullPointerException.
	 */
	public UserDetailsTop(Activity paretnActivity, final DeskTopFragment.OnChangeViewListener onChangeRightViewListener, final DeskTopFragment.OnChangeViewListener changeViewListener,LayoutInflater inflater,ViewGroup container) {
		this.parent=paretnActivity;
		this.onRightViewChangeListener = onChangeRightViewListener;
		this.changeViewListener = changeViewListener;
		mUserDetailsView = inflater.inflate(R.layout.customer_user_info, container,false); 
		mApplication = BaseApplication.getInstance();
		mUserDB = mApplication.getUserDB();
		mSpUtil=mApplication.getSpUtil();
		findViewById();
		addButtonClickListener();
		initData();
	}

	

	/**
	 * Display depends on a User row existing for the stored login id, but the values shown come
	 * from the preferences, not from that row; if no row matches, the widgets keep their layout
	 * defaults.
	 */
	private void initData() {
		User user=mUserDB.getUser(mSpUtil.getLoginUserId());
		SharePreferenceUtil mSpUtil=BaseApplication.getInstance().getSpUtil();
		if(user!=null){
				user_email.setText(mSpUtil.getEmail());
				// An empty nick is skipped so the layout's default nick text stays visible instead
				// of being blanked.
				if(!"".equals(mSpUtil.getNick())){
					user_nick.setText(mSpUtil.getNick());
				}
				ImageLoader.getInstance().displayImage(mSpUtil.getHeadIconUrl(), userImage);
				ImageLoader.getInstance().displayImage(mSpUtil.getHeadIconUrl(), userImagemodify);
		}
		
	}



	public View getView() {
		return mUserDetailsView; 
	}
	


	private void findViewById() {
		user_email=(TextView) mUserDetailsView.findViewById(R.id.user_email);
		logout_btn=(Button) mUserDetailsView.findViewById(R.id.logout_btn);
		userImage=(ImageView) mUserDetailsView.findViewById(R.id.user_image);
		userImagemodify=(ImageView) mUserDetailsView.findViewById(R.id.userImagemodify);
		personalAlarmbtn=(RelativeLayout) mUserDetailsView.findViewById(R.id.personalAlarm);
		user_nick=(TextView) mUserDetailsView.findViewById(R.id.user_nike);
	}


	private void addButtonClickListener() {
		logout_btn.setOnClickListener(this);
		personalAlarmbtn.setOnClickListener(this);
	}

	public void setOnRightViewChangeListener(DeskTopFragment.OnChangeViewListener onRightViewChangeListener) {
		this.onRightViewChangeListener = onRightViewChangeListener;
	}

	@Override
	public void onClick(View v) {
		// Only the alarm row and the logout button register this listener in this class, so the
		// default branch is not reached from its own wiring.
		switch (v.getId()) {
		case R.id.personalAlarm:
			//启动个人闹铃
			Intent userIntent=new Intent(parent.getApplicationContext(), UserActivity.class); 
			// The intent is started from the application context, which is not an activity, so
			// Android requires FLAG_ACTIVITY_NEW_TASK here.
			userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			parent.getApplicationContext().startActivity(userIntent);
			break;
		case R.id.logout_btn:
			// The email preference is left in place; only the login id, avatar URL and nick are
			// reset to "".
			mSpUtil.setLoginUserId("");
			mSpUtil.setHeadIconUrl("");
			mSpUtil.setNick("");
			onRightViewChangeListener.onChangeView(ViewUtil.USER_LOGIN_METION, true);
			// Message code "2" is the same code the handler's second case treats as logged out,
			// clearing the email, nick and avatar widgets.
			CustomerMessage customerMessage = new CustomerMessage(
					Calendar.getInstance().getTimeInMillis(), 
					"2",
					"");
			BaseApplication.executeUIUpdate(customerMessage);
			break;	
		default:
			break;
		}
	}
	
	
	/**
	 * Created without an explicit Looper, so it is bound to the looper of the thread that
	 * constructs this object, and handleMessage runs there; msg.what carries the code parsed in
	 * onMessage, and any code other than 1 or 2 is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//登录查询
			case 1:
				// For a login the email and nick are read back from the preferences, which the
				// login and register tasks in this package write just before they build their "1"
				// message; the avatar URL comes from the message itself.
				CustomerMessage member = (CustomerMessage) msg.obj;
				L.i("UserDetailsTop ", " msg member:"+member.getHead_url());
				user_email.setText(
						mApplication.getSpUtil().getEmail());
				user_nick.setText(
						mApplication.getSpUtil().getNick());
				ImageLoader.getInstance().displayImage(member.getHead_url(), userImage);
				break;
			case 2:
				user_email.setText("");
				user_nick.setText("");
				// The launcher icon is shown as the empty avatar after logout.
				userImage.setImageResource(R.drawable.ic_launcher);
				break;
			}
		};
	};

	/**
	 * The content request is wrapped in a chooser so the user picks which app supplies the image;
	 * the pick is delivered to the parent activity under the GALLERY request code.
	 */
	public void takeFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		Intent wrapperIntent = Intent.createChooser(intent, null);
		parent.startActivityForResult(wrapperIntent, GALLERY);

	}

	/**
	 * Only shows a toast when external storage is not mounted, since the photo file is placed
	 * under the external storage directory.
	 */
	private void takeFromCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera");
			if (!file.exists()) {
				file.mkdirs();
			}
			// Names the file by the current local time down to the second, so two shots started
			// within the same second get the same path.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			photo_path = file + "/" + sdf.format(new Date()) + ".jpg";

			File f = new File(photo_path);
			// 从文件中创建uri
			Uri uri = Uri.fromFile(f);
			// EXTRA_OUTPUT makes the camera app write the full image to this file URI rather than
			// returning a thumbnail in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			parent.startActivityForResult(intent, PHOTO);
		} else {
			Toast.makeText(mApplication.getApplicationContext(),
					"SD卡不可用", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * The message text is parsed with Integer.valueOf, so text that is not a decimal integer
	 * throws NumberFormatException before anything is queued; the CustomerMessage itself rides
	 * along as obj so case 1 can read the avatar URL.
	 */
	@Override
	public void onMessage(CustomerMessage message) {
		// "1" logged in, "2" logged out
		Message handlerMsg = handler.obtainMessage(Integer.valueOf(message.getMessage()));
		handlerMsg.obj = message;
		handler.sendMessage(handlerMsg);
	}
	
	/**
	 * Binding, network change and notification callbacks of UIEventHandler are accepted but
	 * ignored by this panel.
	 */
	@Override
	public void onBind(String responseString, int errorCode, String appid) {
		
	}


	@Override
	public void onNetChange(boolean isNetConnected) {
		
	}

	@Override
	public void onNotify(String title, String content) {
		
	}
	
}
