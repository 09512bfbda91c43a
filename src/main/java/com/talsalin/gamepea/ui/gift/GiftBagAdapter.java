/*
 * Binds a list of gift bags to giftbag_item rows, showing the game image, title, game name,
 * remaining/total count and a date. The list is the caller's own object, not a copy.
 * updateData(ps) appends to it, so the caller keeps indexing the same rows. Row views are reused
 * through a ViewHolder stored in each view's tag.
 */
package com.talsalin.gamepea.ui.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GiftBagAndroid;
import com.talsalin.gamepea.utils.ConentStrReplace;
import com.talsalin.gamepea.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

//要通过一个类继承BaseAdapter
public class GiftBagAdapter extends BaseAdapter{
  
  private LayoutInflater mInflater = null;
  /**
   * The same list object the fragment passed in. Appends here are visible to the fragment, and
   * edits there are shown after updateData().
   */
  private List<GiftBagAndroid> bagAndroids;
  private Context mContext;
  
  public GiftBagAdapter(Context context, List<GiftBagAndroid> dat) {
	  bagAndroids = dat;
	  mContext = context;
      mInflater = LayoutInflater.from(context);
  }
  @Override
  public int getCount() {
      return bagAndroids.size();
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
     ViewHolder holder = null;
     // position is the adapter index, so this reads the bag directly, with no offset.
     GiftBagAndroid bagAndroid = bagAndroids.get(position);

     //如果缓存convertView为空，则需要创建View
     if(convertView == null)
     {
         // A new row is inflated and its child views looked up once. Later calls with a reused
         // convertView take them from the tag instead.
         convertView = mInflater.inflate(R.layout.giftbag_item, null);
         holder = new ViewHolder();
         holder.mGameImage     = (ImageView)convertView.findViewById(R.id.icon);
         holder.mGameGiftTitle = (TextView) convertView.findViewById(R.id.title); 
         holder.mGameName      = (TextView) convertView.findViewById(R.id.gamename);
         holder.mGiftLeave     = (TextView) convertView.findViewById(R.id.gameGiftLeave);
         holder.mGiftDadeTime  = (TextView) convertView.findViewById(R.id.gameGiftDadeTime);    
         convertView.setTag(holder);
     }
     else
     {
         holder = (ViewHolder)convertView.getTag();
     }
     //设置礼包关联游戏图片
     holder.mGameImage.setTag(bagAndroid.getGameimg());
     L.i("Fragment-------------------" + ConentStrReplace.getGameImage(bagAndroid.getGameimg().trim()).replace("/uploads",  "http://img-server.example/uploads"));
     // The placeholder is set first, so a reused row never shows the previous bag's image while
     // loading or when gameimg is empty.
     holder.mGameImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_not_exist));
     // No load is started for an empty gameimg. Otherwise the path's /uploads part is rewritten to
     // an absolute image host before display.
     if (!"".equals(bagAndroid.getGameimg()))
     ImageLoader.getInstance().displayImage(ConentStrReplace.getGameImage(bagAndroid.getGameimg().trim()).replace("/uploads", "http://img-server.example/uploads").trim(), holder.mGameImage);
    
     //设置礼包描述
     holder.mGameGiftTitle.setText(bagAndroid.getTitle());  
     holder.mGameName.setText(bagAndroid.getGameName());
     // Shown as remaining/total, for example cardlave 3 and cardtotal 10 give 3/10.
     holder.mGiftLeave.setText(bagAndroid.getCardlave()+"/"+bagAndroid.getCardtotal() );
     Calendar dadeTime = Calendar.getInstance();
	 // cardtime is in seconds, so it is scaled to milliseconds; 90 becomes 90000.
	 dadeTime.setTimeInMillis(bagAndroid.getCardtime().longValue() * 1000L);
     // Formatted as year-month-day in the device's default time zone.
     holder.mGiftDadeTime.setText(new SimpleDateFormat( "yyyy-MM-dd" ).format(dadeTime.getTime()));     


     return convertView;
  }
  
  //要对页面上控件声明的类
  private class ViewHolder
  {
	  private ImageView     mGameImage;
	  private TextView      mGameGiftTitle;
      private TextView      mGameName;
      private TextView      mGiftLeave;
      private TextView      mGiftUser;
      private TextView      mGiftDadeTime;
      
     
  }

/**
 * Appends a page and redraws; the fragment's list grows with it.
 */
public void updateData(List<GiftBagAndroid> ps) {
      bagAndroids.addAll(ps);
      notifyDataSetChanged();
  }

/**
 * Redraws without new data, after a bag in the shared list was edited in place.
 */
public void updateData() {
	    notifyDataSetChanged();
}
}
