/*
 * Horizontally scrolling strip of title tabs bound to a ViewPager. setViewPager builds one
 * TextView per page title and installs a page listener. That listener keeps mCurrent and mOffset
 * in step with the pager, restyles the tabs and centres the selected one. onDraw paints an
 * underline, dividers and an indicator that slides between tabs while the pager scrolls. Each
 * setter either restyles the tabs or only redraws, depending on whether the tab views or just the
 * painted lines change.
 */
package com.talsalin.gamepea.ui.customer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of title tabs over a ViewPager: a tap selects the page, a line marks the current one. */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Single child of the scroll view; it holds the tabs, and tab i sits at child index i.
	 */
	private final LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private ViewPager mPager;
	/**
	 * Index of the page the pager reports while scrolling or after selection; onDraw and
	 * updateTabStyles read it.
	 */
	private int mCurrent;
	/**
	 * Fraction from 0 to 1 of the way from mCurrent to the next page.
	 */
	private float mOffset;
	private boolean mShouldExpand;
	private int mDividerColor = 0x1A000000, mUnderlineColor = 0x1A000000, mIndicatorColor = 0xFF666666;
	/**
	 * Sizes are in pixels; mTabBackground is a drawable resource id.
	 */
	private int mUnderlineHeight = 2, mIndicatorHeight = 8, mTextSize = 24, mTabBackground;
	private int mTextColor = 0xFF666666, mSelectedTextColor = 0xFF666666;

	/**
	 * Each tab's tag holds its page index, set when the tab is built.
	 */
	private final OnClickListener mTabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem((Integer) v.getTag());
		}
	};

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; clearing the flag lets the underline and indicator
		// be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Builds one tab per page title and follows the pager's page changes. */
	public void setViewPager(ViewPager pager) {
		// The pager must already have its adapter, since tabs are built from its count and titles.
		mPager = pager;
		mCurrent = pager.getCurrentItem();
		// This replaces any page listener set on the pager before.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				mCurrent = position;
				mOffset = offset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				mCurrent = position;
				mOffset = 0;
				updateTabStyles();
				View tab = mTabs.getChildAt(position);
				// Centres the tab: strip width 400 and a tab at left 500, width 100, give scrollX
				// 500 - 150 = 350.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
		// Calling setViewPager again rebuilds every tab.
		mTabs.removeAllViews();
		// 12 dp of side padding, e.g. 24 px at density 2.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(pad, 0, pad, 0);
			tab.setTag(i);
			tab.setOnClickListener(mTabClick);
			mTabs.addView(tab);
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			// When expanding, every tab gets width 0 and weight 1, so the tabs share the strip
			// equally.
			tab.setLayoutParams(mShouldExpand
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mCurrent ? mSelectedTextColor : mTextColor);
			tab.setBackgroundResource(mTabBackground);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabs.getChildCount();
		if (count == 0) {
			return;
		}
		int h = getHeight();
		mPaint.setColor(mUnderlineColor);
		// The underline spans the whole tab row, which may be wider than the visible strip.
		canvas.drawRect(0, h - mUnderlineHeight, mTabs.getWidth(), h, mPaint);
		mPaint.setColor(mDividerColor);
		for (int i = 0; i < count - 1; i++) {
			int x = mTabs.getChildAt(i).getRight();
			// Dividers cover the middle half of the height, e.g. from 20 to 60 when h is 80.
			canvas.drawRect(x, h / 4, x + 1, h - h / 4, mPaint);
		}
		// The indicator slides from the current tab towards the next while the pager scrolls.
		View tab = mTabs.getChildAt(Math.min(mCurrent, count - 1));
		float left = tab.getLeft(), right = tab.getRight();
		// Example: current tab at 0..100, next at 100..250, offset 0.4 give an indicator at
		// 40..160.
		if (mOffset > 0 && mCurrent < count - 1) {
			View next = mTabs.getChildAt(mCurrent + 1);
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, h - mIndicatorHeight, right, h, mPaint);
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int color) {
		mDividerColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		mUnderlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		mIndicatorHeight = px;
		invalidate();
	}

	public void setTextSize(int px) {
		mTextSize = px;
		updateTabStyles();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	public void setSelectedTextColor(int color) {
		mSelectedTextColor = color;
		updateTabStyles();
	}

	/** resId 0 leaves the tabs without a background. */
	public void setTabBackground(int resId) {
		mTabBackground = resId;
		updateTabStyles();
	}
}
