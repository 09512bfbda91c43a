/*
 * Supplies list rows for news items, each showing a thumbnail, a grey title and a description cut
 * to 52 characters. Rows are inflated once and reused through a ViewHolder kept in the row's tag,
 * so recycled rows only need their data rebound. The adapter holds the caller's list by reference,
 * and updateData appends to that same list before asking the list view to redraw.
 */
package com.talsalin.gamepea.ui.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GameInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsInfoAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;  

	private List<GameInfo> newsInfos;
	private Context mContext;
	
	/**
	 * The list is stored without copying, so items appended through updateData also appear in the
	 * caller's list.
	 */
	public NewsInfoAdapter(Context context,List<GameInfo> gameInfo) {
		this.newsInfos = gameInfo;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
	}

	@Override
	public int getCount() {
		return newsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameInfo gameInfo = newsInfos.get(position);
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the three child views are
		// looked up once here and cached in the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_item, null);
			holder = new ViewHolder();
			holder.mNewsImage = (ImageView) convertView.findViewById(R.id.icon);
			holder.mNewsName = (TextView) convertView.findViewById(R.id.name);
			holder.mNewsDesc = (TextView) convertView.findViewById(R.id.desc);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tagging the image view with the picture path ties the view to the item it currently
		// shows.
		holder.mNewsImage.setTag(gameInfo.getLitpic());
		// An empty path gets the bundled default picture. Both branches set an image, so a
		// recycled row never keeps the previous item's picture.
		if("".equals(gameInfo.getLitpic())) {
			holder.mNewsImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.defaultpic));
		} else {
			// Relative upload paths are turned into absolute image URLs
			ImageLoader.getInstance().displayImage(gameInfo.getLitpic().replace("/uploads", "http://www.gamenews.example/uploads"), holder.mNewsImage);
		}
		holder.mNewsName.setText(gameInfo.getTitle());
		holder.mNewsName.setTextColor(Color.GRAY);
		String desc = gameInfo.getDescription();
		// A 60-character description shows characters 0 to 51 plus the suffix, while one of
		// exactly 52 characters is shown unchanged.
		if(gameInfo.getDescription().length() > 52) {
			desc = gameInfo.getDescription().substring(0, 52)+" ... [更多]";
		}
		holder.mNewsDesc.setText(desc);
		return convertView;
	}
	
	/**
	 * Appends rather than replaces, so pages loaded one after another build up in the list.
	 */
	public void updateData(List<GameInfo> ps) {
		newsInfos.addAll(ps);
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder {
		private ImageView mNewsImage; 
		private TextView mNewsName;
		private TextView mNewsDesc;

	}

}
