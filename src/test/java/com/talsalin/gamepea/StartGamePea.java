/*
 * Launches MainActivity and prints, as the game list shows once loaded, the title, the menu
 * entries, the user panel's texts and each game row's title with its download button label. It
 * then draws the window's decor view into a bitmap and saves it as a PNG; the native graphics mode
 * makes that drawing produce real pixels.
 */
package com.talsalin.gamepea;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalin.gamepea.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): the stand-in web service, then GamePea's launcher under Robolectric;
 * prints what the desktop shows and saves a screenshot as target/gamepea-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGamePea extends GamePeaTestBase {

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		final ListView games = activity.findViewById(R.id.game_down_refesh).findViewById(android.R.id.list);
		// The count here comes from the header-wrapping adapter, so rows are read only once it
		// holds more than two entries.
		waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() > 2);

		System.out.println("title: " + ((TextView) activity.findViewById(R.id.ivTitleName)).getText());
		ListView menu = activity.findViewById(R.id.menu_list);
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			entries.append(menu.getAdapter().getItem(i)).append(' ');
		}
		System.out.println("menu: " + entries);
		System.out.println("user panel: " + texts(activity.findViewById(R.id.user_panel)));
		// The wrapped adapter holds only data rows, so the loop below never builds a header or
		// footer view.
		ListAdapter rows = ((HeaderViewListAdapter) games.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, games);
			System.out.println("game: " + ((TextView) row.findViewById(R.id.TitleId)).getText() + "  ["
					+ ((TextView) row.findViewById(R.id.downloadbtn)).getText() + "]");
		}

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; it is zero until the activity has been
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/gamepea-start.png");
		// FileOutputStream throws if the target directory does not exist; try-with-resources
		// closes the stream even when compress fails.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Collects text depth-first: a TextView yields its text plus a space, a ViewGroup the joined
	 * texts of its children, any other view an empty string.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				all.append(texts(group.getChildAt(i)));
			}
		}
		return all.toString();
	}
}
