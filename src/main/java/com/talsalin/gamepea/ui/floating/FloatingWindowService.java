/*
 * Service that shows a "GamePea" button in an overlay window at the top left while it runs.
 * Tapping the button opens MainActivity. The button is added in onCreate and removed in onDestroy;
 * binding is not supported.
 */
package com.talsalin.gamepea.ui.floating;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.talsalin.gamepea.ui.MainActivity;

/**
 * 游戏运行时浮在上面的 GamePea 按钮, 点它回到桌面
 */
public class FloatingWindowService extends Service {
	private WindowManager windowManager;
	private Button floatingButton;

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		floatingButton = new Button(this);
		floatingButton.setText("GamePea");
		floatingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FloatingWindowService.this, MainActivity.class);
				// A Service has no task of its own, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager.addView(floatingButton, params);
	}

	@Override
	public void onDestroy() {
		// The view must leave the window manager before the service dies, or its window outlives
		// the service.
		windowManager.removeView(floatingButton);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}
}
