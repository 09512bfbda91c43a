/*
 * Lists installed packages in a list view, each row showing the application's icon and label,
 * looked up through the PackageManager when the row is bound. Rows are recycled through a
 * ViewHolder kept in the view's tag, and both fields are set on every getView call. getItem and
 * getItemId both return the position, so a caller that needs the package name reads it with
 * getSelectedItemPackage.
 */
package com.talsalin.gamepea.ui.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalin.gamepea.R;

import java.util.List;

public class LocalGameAdapter extends BaseAdapter {
	
	private Context context;
	private List<PackageInfo> gameInfos;	
	private LayoutInflater mInflater = null;
	private PackageManager pManager;
	
	public LocalGameAdapter(Context context,List<PackageInfo> list) {
		this.context = context;		
		this.gameInfos = list;
		mInflater = LayoutInflater.from(context);
		pManager = context.getPackageManager();
	}
	
	@Override
	public int getCount() {
		return gameInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getSelectedItemPackage(int position){
		// Indexes the same list the rows were built from, so the position must be in
		// 0..getCount()-1.
		return gameInfos.get(position).packageName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null)
		{			
				convertView = mInflater.inflate(R.layout.activity_recommenditem,null );
				holder = new ViewHolder();		
				//图标ImageView
				holder.mGameIcon =(ImageView) convertView.findViewById(R.id.s_recommend_item_head_ImageView);
				holder.mGameName = (TextView) convertView.findViewById(R.id.s_recommend_item_name_TextView);				
				convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}			
		// The icon lookup throws NameNotFoundException if the package is gone. The trace is then
		// logged and the row shows the placeholder.
		try {
			holder.mGameIcon.setImageDrawable(pManager.getApplicationIcon(gameInfos.get(position).packageName));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			holder.mGameIcon.setImageResource(R.drawable.image_not_exist);
		}
		// The label comes from the PackageInfo's stored applicationInfo, so it is still shown when
		// the icon lookup above fell back to the placeholder.
		holder.mGameName.setText(pManager.getApplicationLabel(gameInfos.get(position).applicationInfo));		
		return convertView;
	}

	private class ViewHolder
	{
		private ImageView mGameIcon;
		private TextView mGameName;		
	}
}
