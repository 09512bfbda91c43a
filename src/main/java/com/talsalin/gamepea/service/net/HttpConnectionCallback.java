/*
 * Callback with a single execute method that takes no arguments and returns nothing.
 */
package com.talsalin.gamepea.service.net;

public interface HttpConnectionCallback {
	public void execute();
}
