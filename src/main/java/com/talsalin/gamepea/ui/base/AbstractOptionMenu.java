/*
 * Base for the desktop's menu views; changeView replaces whatever the content_frame holds with the
 * given view.
 */
package com.talsalin.gamepea.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.talsalin.gamepea.R;

/**
 * 桌面菜单的一个视图; changeView 把它放进桌面的内容区
 */
public abstract class AbstractOptionMenu {

	public abstract void initView();

	public abstract int getViewId();

	public void changeView(Activity activity, View view) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.content_frame);
		// addView throws IllegalStateException for a view that still has a parent, so it is
		// detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		content.removeAllViews();
		content.addView(view);
	}
}
