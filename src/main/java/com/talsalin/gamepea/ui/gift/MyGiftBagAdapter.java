/*
 * Renders the user's gift bags as list rows, each showing a game image, title, game name, card
 * code and send date. It wraps the caller's list rather than copying it, so updateData grows the
 * fragment's list as well. Row views are recycled through a ViewHolder kept in each view's tag.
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
import com.talsalin.gamepea.domain.MyGiftBag;
import com.talsalin.gamepea.utils.ConentStrReplace;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MyGiftBagAdapter extends BaseAdapter {

	private List<MyGiftBag> bagAndroids;
	private Context mContext;

	private LayoutInflater mInflater = null;

	public MyGiftBagAdapter(Context mContext, List<MyGiftBag> bagAndroids) {
		this.bagAndroids = bagAndroids;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return bagAndroids.size();
	}

	/**
	 * Returns the position itself, not the row object.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder holder = null;

		MyGiftBag bagAndroid = bagAndroids.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.giftbag_item, null);
			holder = new ViewHolder();

			holder.mGameImage = (ImageView) convertView
					.findViewById(R.id.icon);
			holder.mGameGiftTitle = (TextView) convertView
					.findViewById(R.id.title);
			holder.mGameName = (TextView) convertView
					.findViewById(R.id.gamename);
			holder.mGiftLeave = (TextView) convertView
					.findViewById(R.id.gameGiftLeave);
			holder.mGiftDadeTime = (TextView) convertView
					.findViewById(R.id.gameGiftDadeTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set before any load, so a recycled row never keeps the previous row's
		// image; an empty image path leaves the placeholder in place.
		holder.mGameImage.setTag(bagAndroid.getGameimg());
		holder.mGameImage.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.image_not_exist));
		if (!"".equals(bagAndroid.getGameimg())) {
			// The stored path is first resolved by ConentStrReplace, then its "/uploads" part is
			// replaced with an absolute address before loading.
			ImageLoader.getInstance().displayImage(
					ConentStrReplace.getGameImage(bagAndroid.getGameimg().trim())
							.replace("/uploads", "http://www.gameimages.example/uploads").trim(),
					holder.mGameImage);
		}
		holder.mGameGiftTitle.setText(bagAndroid.getTitle());
		holder.mGameName.setText(bagAndroid.getGameName());
		holder.mGiftLeave.setText(bagAndroid.getCard());

		Calendar dadeTime = Calendar.getInstance();
		// send date is stored in seconds
		dadeTime.setTimeInMillis(bagAndroid.getSenddate() * 1000L);

		// Example: a send date of 86400 becomes 86400000 ms and prints as 1970-01-02 when the
		// device time zone is UTC; the shown day follows the device time zone.
		holder.mGiftDadeTime.setText(new SimpleDateFormat("yyyy-MM-dd")
				.format(dadeTime.getTime()));

		return convertView;
	}

	/**
	 * Appends to the shared list and redraws the rows; earlier rows are kept.
	 */
	public void updateData(List<MyGiftBag> ps) {
		this.bagAndroids.addAll(ps);
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView mGameGiftTitle;
		private TextView mGameName;
		private TextView mGiftLeave;
		private ImageView mGameImage;
		private TextView mGiftDadeTime;

		private TextView mGiftUser;
	}
}
