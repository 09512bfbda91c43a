/*
 * Supplies item_guide rows for a list of GameInfo, binding them the same way as GameChildAdapter.
 * Recycled rows keep their child views in a ViewHolder tag, and each row gets an icon, a blue
 * title and a description cut to 52 characters. updateData appends to the list the adapter was
 * given.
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

public class GuideAdapter extends BaseAdapter{
	// 上下文对象
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<GameInfo> gameInfos;
	
	public GuideAdapter(Context mContext, List<GameInfo> gInfos)
	{
		// The list is held by reference, so the caller's list and this adapter see the same
		// entries.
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
	        if (convertView == null)
	        {
	                convertView =this.mInflater.inflate(R.layout.item_guide, null);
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
	        // The icon is tagged with litpic before an image is chosen, so the tag is reset on
	        // every bind, even when litpic is empty.
	        holder.mGameImage.setTag(gameInfo.getLitpic());
	        //加载图片
	        if("".equals(gameInfo.getLitpic())){
	        	holder.mGameImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.defaultpic));
	        }else{
		        String url=gameInfo.getLitpic().replace("/uploads", "http://www.gamecenter.example/uploads");
		        ImageLoader.getInstance().displayImage(url, holder.mGameImage);
	        }
	        holder.mGameName.setText(gameInfo.getTitle());
	        holder.mGameName.setTextColor(android.graphics.Color.BLUE);
	        String desc = gameInfo.getDescription();
	        // Descriptions are cut at 52 characters: a 53-character description shows 52
	        // characters plus " ... [更多]".
	        if(gameInfo.getDescription().length()>52){
	        	desc =gameInfo.getDescription().substring(0,52)+ " ... [更多]";
	        }
	        holder.mGameDesc.setText(desc);
	        return convertView;
	}
	
	public void updateData(List<GameInfo> gInfos){
		// notifyDataSetChanged makes the list read the new count and rebind the visible rows.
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
