package com.talsalin.gamepea.utils.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pins the header of the group at the top while its children scroll;
 * the adapter's getGroupView fills the header (it gets the header as convertView).
 */
public class IphoneTreeView extends ExpandableListView {

	private View mHeader;
	private int mHeaderGroup = -1;
	private boolean mHeaderVisible, mHeaderTouched;

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View header) {
		mHeader = header;
		mHeaderGroup = -1;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeader != null) {
			measureChild(mHeader, widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** Fills and places the header for the first visible group; hidden while that group is closed. */
	private void configureHeader() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		mHeaderVisible = false;
		if (mHeader == null || adapter == null || getChildCount() == 0) {
			return;
		}
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (group < 0 || group >= adapter.getGroupCount() || !isGroupExpanded(group)) {
			return;
		}
		if (group != mHeaderGroup) {
			mHeader = adapter.getGroupView(group, true, mHeader, this);
			mHeaderGroup = group;
			measureChild(mHeader, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		}
		// The next group's row pushes the header up as it reaches the top.
		int h = mHeader.getMeasuredHeight(), y = 0;
		if (group + 1 < adapter.getGroupCount()) {
			View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1))
					- getFirstVisiblePosition());
			if (next != null && next.getTop() < h) {
				y = next.getTop() - h;
			}
		}
		mHeader.layout(0, y, getWidth(), y + h);
		mHeaderVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		configureHeader();
		if (mHeaderVisible) {
			drawChild(canvas, mHeader, getDrawingTime());
		}
	}

	/** A tap on the pinned header closes its group, as a tap on the group row does. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mHeaderTouched = mHeaderVisible && ev.getY() < mHeader.getBottom();
		}
		if (!mHeaderTouched) {
			return super.dispatchTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP) {
			collapseGroup(mHeaderGroup);
			setSelectedGroup(mHeaderGroup);
		}
		mHeaderTouched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		return true;
	}
}
