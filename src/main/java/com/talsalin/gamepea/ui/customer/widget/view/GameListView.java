package com.talsalin.gamepea.ui.customer.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that grows to show all its rows, for use inside a ScrollView. */
public class GameListView extends ListView {

	public GameListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
