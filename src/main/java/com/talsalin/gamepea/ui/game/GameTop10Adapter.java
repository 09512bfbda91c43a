/*
 * Backs a list view of games: each row shows the icon, title and description of one GameInfo from
 * the list given to the constructor. getView reuses recycled rows through a ViewHolder kept as the
 * row view's tag. It then fills every field on each call, so a recycled row never keeps the
 * previous game's text. Icons are loaded asynchronously by the shared ImageLoader from the game's
 * litpic path, or a default drawable is shown when that path is empty.
 */
package com.talsalin.gamepea.ui.game;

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

public class GameTop10Adapter extends BaseAdapter {
	
	private Context mContext = null;	
	private List<GameInfo> gameInfos;
	private LayoutInflater mInflater = null;
	
	public GameTop10Adapter(Context context,List<GameInfo> list) {
		this.gameInfos = list;
		mContext = context;		
		mInflater = LayoutInflater.from(mContext);		
	}
	
	@Override
	public int getCount() {
		return gameInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return gameInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameInfo gameInfo = gameInfos.get(position);		
		ViewHolder holder;
		if(convertView == null)
		{			
				convertView = mInflater.inflate(R.layout.item_game,null );
				holder = new ViewHolder();				
				holder.mGameImage = (ImageView) convertView.findViewById(R.id.icon);  //游戏icon  
				holder.mGameName = (TextView) convertView.findViewById(R.id.name);    //游戏名称
				holder.mGameDesc = (TextView) convertView.findViewById(R.id.desc);   //游戏简介				
				holder.mGameImage.setTag(gameInfo.getLitpic());
				convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}	
		if("".equals(gameInfo.getLitpic())){
			holder.mGameImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.defaultpic));
		}else{
			// Every /uploads occurrence is replaced with the absolute host prefix, so a relative
			// path becomes a URL the loader can fetch.
			String url = gameInfo.getLitpic().replace("/uploads", "http://www.gamesite.example/uploads");
	    	ImageLoader.getInstance().displayImage(url, holder.mGameImage);
		}				
		
		holder.mGameName.setText(gameInfo.getTitle());
		holder.mGameName.setTextColor(Color.BLUE);
		String temDescription = gameInfo.getDescription();
		// Descriptions longer than 52 characters are cut. A 60-character text shows its first 52
		// characters plus the "more" suffix, and one of exactly 52 characters is shown whole.
		if(gameInfo.getDescription().length() >52){
			temDescription = gameInfo.getDescription().substring(0, 52) + " ... [更多]";			
		}
		holder.mGameDesc.setText(temDescription);
		return convertView;
	}

	private class ViewHolder
	{
		private ImageView mGameImage;
		private TextView mGameName;
		private TextView mGameDesc;
	}
}
