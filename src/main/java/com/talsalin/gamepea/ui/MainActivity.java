/*
 * Launch screen: sets activity_main and adds the desktop fragment to the desktop container, but
 * only on a fresh start.
 */
package com.talsalin.gamepea.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.ui.fragment.DeskTopFragment;

/**
 * 启动界面, 显示桌面
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// After recreation the fragment manager restores the existing fragment, so adding again
		// would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.desktop, new DeskTopFragment()).commit();
		}
	}
}
