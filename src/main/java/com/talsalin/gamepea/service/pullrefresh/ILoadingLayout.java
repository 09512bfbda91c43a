package com.talsalin.gamepea.service.pullrefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 刷新布局
 */
public interface ILoadingLayout {

	/** 设置下拉刷新文本 */
	public void setPullLabel(CharSequence pullLabel);

	/** 设置刷新时显示文本 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/** 设置加载提示 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/** 设置刷新时间 */
	public void setLastUpdatedLabel(CharSequence label);

	/** 加载Drawable */
	public void setLoadingDrawable(Drawable drawable);

	/** 设置TextStyle 字体 */
	public void setTextTypeface(Typeface tf);
}
