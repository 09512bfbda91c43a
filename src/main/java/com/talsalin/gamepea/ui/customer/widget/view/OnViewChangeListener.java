package com.talsalin.gamepea.ui.customer.widget.view;

/** Told by MyScrollLayout when another page becomes current. */
public interface OnViewChangeListener {
	void OnSrcollViewChange(int view);
}
