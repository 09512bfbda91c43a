/*
 * Builds a player screen from the activity_player layout and exposes its root view through
 * getView. The constructor inflates the layout, looks up the flip image and the hot game list, and
 * attaches a click handler to the flip image. That handler calls open on the
 * FlipperViewerLayout.OnOpenListener registered through setOnOpenListener, and does nothing until
 * one is set.
 */
package com.talsalin.gamepea.ui.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GameInfo;
import com.talsalin.gamepea.ui.customer.FlipperViewerLayout;
import com.talsalin.gamepea.ui.guide.GuideAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerTop {
	
	private LinearLayout mInformation;
	private ExpandableListView mDisplay;
	private TextView mName;
	private List<Map<String, Object>> mGroup = new ArrayList<Map<String, Object>>();
	private List<List<Map<String, Object>>> mChild = new ArrayList<List<Map<String, Object>>>();
	private String[] mGroupName;
	private String[] mChildFavorite;
	private String[] mChildAction;
	private int[] mChildFavoriteIcon;
	private int[] mChildActionIcon;
	private View mGuidetop;
	private FlipperViewerLayout.OnOpenListener mOnOpenListener;
	private ImageView mflip;
	private Context mContext;
	private ListView mhotgame;
	public static int mChooesId = 0;
	
	/**
	 * findViewById must follow inflation, and addListener must follow findViewById, because the
	 * click handler is attached to mflip.
	 */
	public PlayerTop(Context context) {
		this.mContext = context;
		mGuidetop = LayoutInflater.from(mContext).inflate(R.layout.activity_player, null);
		findViewById();
		addListener();
		initData();
	}


	private void initData() {
		List<GameInfo> gameInfos = new ArrayList<GameInfo>();
		
			GuideAdapter adapter = new GuideAdapter(mContext, gameInfos);
			
		
	}

	public View getView() {
		return mGuidetop;
	}

	private void findViewById() {
		mflip = (ImageView) mGuidetop.findViewById(R.id.gameguide_flip);
		mhotgame = (ListView) mGuidetop.findViewById(R.id.hotgame_display);

	}

	private void addListener() {
		mflip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks made before setOnOpenListener is called are ignored instead of failing on
				// a null listener.
				if(mOnOpenListener != null){
                    mOnOpenListener.open();
                }
			}
		});

	}

	public void updateUI() {
		

	}
	
	

	/**
	 * A new listener replaces the previous one, and passing null turns the flip image's click back
	 * into a no-op.
	 */
	public void setOnOpenListener(FlipperViewerLayout.OnOpenListener onOpenListener)
    {
        mOnOpenListener = onOpenListener;
    }
}
