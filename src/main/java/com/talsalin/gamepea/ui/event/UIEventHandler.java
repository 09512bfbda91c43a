/*
 * Callbacks for screens kept in BaseApplication.UI_UPDATE_HANDLER; executeUIUpdate delivers its
 * messages through onMessage.
 */
package com.talsalin.gamepea.ui.event;

import com.talsalin.gamepea.domain.CustomerMessage;

/**
 * 界面事件: BaseApplication.executeUIUpdate 把消息交给每个注册的处理者
 */
public interface UIEventHandler {
	public void onMessage(CustomerMessage message);

	public void onBind(String method, int errorCode, String content);

	public void onNotify(String title, String content);

	public void onNetChange(boolean isNetConnected);
}
