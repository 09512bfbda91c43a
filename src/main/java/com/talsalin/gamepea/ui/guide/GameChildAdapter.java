/*
 * Supplies item_game rows for a list of GameInfo and keeps the caller's list by reference, so
 * entries appended through updateData also appear in the caller's list. getView reuses recycled
 * rows through a ViewHolder tag, then fills in the icon, a blue title and a description cut to 52
 * characters.
 */
package com.talsalin.gamepea.ui.guide;

import android.content.Context;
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

/**
 * 	子游戏攻略列表信息适配器
 * 
 */
public class GameChildAdapter extends BaseAdapter{
	// 上下文对象
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<GameInfo> gameInfos;
	
	public GameChildAdapter(Context mContext, List<GameInfo> gInfos)
	{
		// The list is stored, not copied, so the adapter and its caller share one list.
		this.gameInfos = gInfos;
		mInflater= LayoutInflater.from(mContext);
		this.mContext =  mContext;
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

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
	        GameInfo gameInfo = gameInfos.get(position);
	        ViewHolder holder;
	        // A new row is inflated once and its child views are cached in a ViewHolder on the row
	        // tag; a recycled row reuses that holder without further lookups.
	        if (convertView == null)
	        {
	                convertView =this.mInflater.inflate(R.layout.item_game, null);
	                holder = new ViewHolder();
	                holder.mGameImage = (ImageView) convertView
	                                .findViewById(R.id.icon);
	                holder.mGameName = (TextView) convertView
	                                .findViewById(R.id.name);
	                holder.mGameDesc = (TextView) convertView
	                                .findViewById(R.id.desc);
	                convertView.setTag(holder);
	        }else
	                holder = (ViewHolder) convertView.getTag();
	        
	        // An empty litpic shows the bundled default picture; any other value has its relative
	        // "/uploads" path rewritten to an absolute image address before loading. litpic must
	        // be non-null, because a null value reaches replace.
	        if("".equals(gameInfo.getLitpic())){
	        	holder.mGameImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.defaultpic));
        	}else{
	        	holder.mGameImage.setTag(gameInfo.getLitpic());
	        	//加载图片
	        	ImageLoader.getInstance().displayImage(
	        			gameInfo.getLitpic().replace("/uploads", "http://www.gamecenter.example/uploads"), holder.mGameImage);
        	}
	        holder.mGameName.setText(gameInfo.getTitle());
	        holder.mGameName.setTextColor(android.graphics.Color.BLUE);
	        String desc = gameInfo.getDescription();
	        // Text longer than 52 characters is cut: a 60-character description shows its first 52
	        // characters plus " ... [更多]", while one of exactly 52 shows in full. description must
	        // be non-null.
	        if(gameInfo.getDescription().length()>52){
	        	desc =gameInfo.getDescription().substring(0,52)+ " ... [更多]";
	        }
	        holder.mGameDesc.setText(desc);
	        return convertView;
	}
	
	public void updateData(List<GameInfo> gInfos){
		// New entries are appended rather than replacing the old ones, and notifyDataSetChanged
		// makes the list redraw with the longer count.
		gameInfos.addAll(gInfos);
		notifyDataSetChanged();
	}

	private class ViewHolder
	{
			private ImageView mGameImage;
			private TextView mGameName;
	        private TextView mGameDesc;
	}
}
