package com.talsalin.gamepea.ui.customer;

/** Holds the callback the views take for opening the side menu. */
public class FlipperViewerLayout {

	public interface OnOpenListener {
		void open();
	}
}
