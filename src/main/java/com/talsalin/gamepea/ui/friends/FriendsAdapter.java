/*
 * Binds a list of User objects to rows built from R.layout.liaotian, showing avatar, nick, login
 * user id and the current clock time. The list can be replaced whole with setUserFriends, grown
 * with addFriends or filtered with removeUser, and each of these calls notifyDataSetChanged so the
 * ListView rebinds. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.talsalin.gamepea.ui.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * <p>类描述：自定义列表适配器</p>
 */
public class FriendsAdapter extends BaseAdapter {

	private List<User> userInfo;
	private Context context;

	private LayoutInflater mInflater = null;

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView mFriendsImages;
		private TextView mFriendsName;
		private TextView mLastMsg;
		private TextView time;


	}



	public FriendsAdapter(Context context, List<User> infos) {
		this.context = context;
		this.userInfo = infos;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 返回的item的总条数
	 */
	@Override
	public int getCount() {
		return userInfo.size();
	}

	/**
	 * Appends to the held list itself, which is the same list object given to the constructor or
	 * to setUserFriends.
	 */
	public void addFriends(User user){
		userInfo.add(user);
		this.notifyDataSetChanged();
	}
	/**
	 * Removes every entry whose user id equals the given user's id, not just the first, through
	 * the iterator so removal during the walk does not throw ConcurrentModificationException; the
	 * given user's id must be non-null.
	 */
	public void removeUser(User user){
		Iterator<User> it = userInfo.iterator();
		while(it.hasNext()){
			if(user.getUserId().equals(it.next().getUserId())){
				it.remove();
			}
		}
		this.notifyDataSetChanged();
	}
	/**
	 * 根据item的位置，获取到集合中的bean对象
	 */
	@Override
	public User getItem(int position) {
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
	 * Returns the nick of the user at that position.
	 */
	public String getSelectedItemPackage(int position) {
		return userInfo.get(position).getNick();
	}

	/**
	 * 根据View的位置，返回需要显示的View对象，用于显示每个item对象
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = userInfo.get(position);
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated without attaching
		// it to the parent and tagged with its holder; otherwise the tag already holds a holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.liaotian, parent,false);

			// 获得查找控件。
			holder.mFriendsImages = (ImageView) convertView.findViewById(R.id.l1);
			holder.mFriendsName = (TextView) convertView.findViewById(R.id.name);
			holder.mLastMsg = (TextView) convertView.findViewById(R.id.lastmsg);
			holder.time = (TextView) convertView.findViewById(R.id.time);


			// 将控件绑定到convertView中。
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(user.getHeadUrl(), holder.mFriendsImages);
		holder.mFriendsName.setText(user.getNick());
		holder.mLastMsg.setText(user.getLogingUserId());
		// Shows the device clock at bind time in 24-hour form, e.g. 14:05:09, so the text changes
		// each time the row is rebound.
		holder.time.setText(new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));

		return convertView;
	}

	/**
	 * Keeps the new list reference rather than a copy; later addFriends and removeUser act on it.
	 */
	public void setUserFriends(List<User> list) {
		this.userInfo = list;
		this.notifyDataSetChanged();

	}
}
