/*
 * Horizontal pager that places each child one full width to the right of the last. A drag follows
 * the finger. On release, a fling faster than SNAP_VELOCITY moves one page; otherwise the layout
 * settles on the nearest page. snapToScreen drives a Scroller stepped once a frame by mScrollStep
 * and notifies the listener only when the page index changes.
 */
package com.talsalin.gamepea.ui.customer.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/** Pages laid side by side, each the full width; a swipe or snapToScreen moves between them. */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Pixels per second, because the tracker is read with a 1000 ms unit.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mLastX, mLastY;
	private boolean mDragging;
	private int mCurScreen;
	private OnViewChangeListener mListener;

	// Steps the scroller once a frame.
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				// Reposts itself each frame until the scroller reports it is done.
				postOnAnimation(this);
			}
		}
	};

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to exactly the layout's width, and the layout takes the tallest
		// child's height.
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidth, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Realigns to the current page after a size change or when no snap is running, so e.g. a
		// rotation keeps the same page.
		if (changed || mScroller.isFinished()) {
			mScroller.abortAnimation();
			scrollTo(mCurScreen * width, 0);
		}
	}

	/** Scrolls to page which (clamped) and tells the listener when the page changes. */
	public void snapToScreen(int which) {
		which = Math.max(0, Math.min(which, getChildCount() - 1));
		int dx = which * getWidth() - getScrollX();
		// Duration in ms equals the pixel distance, e.g. 480 px takes 480 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		postOnAnimation(mScrollStep);
		if (which != mCurScreen) {
			mCurScreen = which;
			if (mListener != null) {
				mListener.OnSrcollViewChange(which);
			}
		}
	}


	private void track(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			// If a snap is still animating, a new touch takes the gesture at once.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastX);
			// A gesture counts as a drag once it passes the touch slop and is more horizontal than
			// vertical; from then on the children get no more events.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mLastY)) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			// Content moves against the finger and stays within the first and last page.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - x))), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, so the previous page is shown.
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Nearest page: width 480 and scrollX 700 give (700 + 240) / 480 = 1; Math.max
				// avoids dividing by zero before layout.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
