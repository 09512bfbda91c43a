/*
 * Feeds an expandable list from two shared collections: the group names give the group count and
 * labels, and the map entry whose key equals a group's position gives that group's friends. Both
 * row kinds inflate a layout only when no recycled view is passed in, and then set every visible
 * field again. That way a reused row never keeps an earlier friend's text or image.
 */
package com.talsalin.gamepea.ui.friends;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.User;
import com.talsalin.gamepea.utils.xlistview.IphoneTreeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Friends by group for FriendsTop's IphoneTreeView: a group row (also its pinned header) shows the
 * group name and count, a child row the friend's head image and nick.
 */
public class CustomerFriendsDataAdapter extends BaseExpandableListAdapter {

	private List<String> groups;
	/**
	 * Keyed by group position, not by group name; a position with no entry counts as an empty
	 * group.
	 */
	private Map<Integer, List<User>> children;
	private LayoutInflater mInflater;

	public CustomerFriendsDataAdapter(Activity context, IphoneTreeView listView,
			List<String> groups, Map<Integer, List<User>> children) {
		this.groups = groups;
		this.children = children;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<User> users = children.get(groupPosition);
		return users == null ? 0 : users.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public User getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions, so they change when groups or friends are reordered; hasStableIds
	 * reports false to match.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The label reads name plus count, e.g. a group "好友" with three friends shows "好友 (3)".
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_buddy_list_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(getGroup(groupPosition)
				+ " (" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.liaotian, parent, false);
		}
		User user = getChild(groupPosition, childPosition);
		// displayImage loads the head URL into the ImageView asynchronously, replacing whatever a
		// recycled row showed.
		ImageLoader.getInstance().displayImage(user.getHeadUrl(),
				(ImageView) convertView.findViewById(R.id.l1));
		((TextView) convertView.findViewById(R.id.name)).setText(user.getNick());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
