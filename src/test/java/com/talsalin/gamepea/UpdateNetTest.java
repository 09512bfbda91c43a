package com.talsalin.gamepea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ListView;

import com.talsalin.gamepea.service.net.INetRequest;
import com.talsalin.gamepea.service.net.INetResponse;
import com.talsalin.gamepea.service.net.ServiceProvider;
import com.talsalin.gamepea.service.net.impl.CustomerHttpRequestRetryHandler;
import com.talsalin.gamepea.ui.MainActivity;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.player.PlayerTop;
import com.talsalin.gamepea.ui.update.UpdateManager;
import com.talsalin.gamepea.ui.user.UserQueryBindListTask;
import com.talsalin.gamepea.utils.JSONWrapper;
import com.talsalin.gamepea.utils.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 检查更新, the shared HTTP client and its retry rule, the image queue, the bind list and the player view. */
public class UpdateNetTest extends GamePeaTestBase {

	/**
	 * Clicks the menu row at ViewUtil.VERSION_CHECK, the entry that starts an update check.
	 */
	private static void checkForUpdate(MainActivity activity) {
		((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, ViewUtil.VERSION_CHECK, ViewUtil.VERSION_CHECK);
	}

	/**
	 * Binding to port 0 takes a free port, and closing the socket leaves it with no listener, so
	 * connections to it are refused.
	 */
	private static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void newerVersionOffersTheUpdate() {
		MainActivity activity = launch();
		checkForUpdate(activity);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(showsText(offer.getWindow().getDecorView(), "有最新的软件包哦，快来下载吧~"));
		offer.findViewById(R.id.btn_cancel).performClick(); // 取消
		assertFalse(offer.isShowing());

		// The next test shows 1.0 and 0.9 as current, so 1.0.1 counts as newer and the offer
		// appears again.
		server.setVersion("1.0.1"); // a version name with two dots
		checkForUpdate(activity);
		// The dismissed first dialog stays the latest until a new one is shown, so the wait
		// compares identity rather than checking for null.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		again.findViewById(R.id.btn_ok).performClick(); // 更新: the download host cannot be reached here
		// Clicking update closes the offer and opens a progress dialog, whose negative button
		// cancels the download.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(again.isShowing());
		assertTrue(progress.isShowing());
		assertEquals("软件版本更新", shadowOf(progress).getTitle().toString());
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void sameOrOlderVersionIsCurrent() {
		MainActivity activity = launch();
		for (String version : new String[] { "1.0", "0.9" }) {
			server.setVersion(version);
			// Clearing old toasts makes each round wait for its own toast, not the one from the
			// previous version.
			ShadowToast.reset();
			checkForUpdate(activity);
			waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void foreignPackageIsDeletedAndNotInstalled() throws Exception {
		MainActivity activity = launch();
		File apk = new File("/sdcard/gamepea/GamePea.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "not GamePea".getBytes());
		// The file at the download path is not a package the app accepts: it is deleted and no
		// install activity starts.
		new UpdateManager(activity).installNewVersion();
		assertFalse(apk.exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void otherIoErrorsAreRetriedUpToMaxTryCount() throws Exception {
		CustomerHttpRequestRetryHandler rule = new CustomerHttpRequestRetryHandler(3);
		// With a limit of 3, a plain IOException is retried while the execution count is below 3,
		// so 2 retries and 3 does not.
		assertTrue(rule.retryRequest(new IOException(), 2, null));
		assertFalse(rule.retryRequest(new IOException(), 3, null));
		// Timeouts, unknown hosts and SSL errors are never retried, even on the first execution.
		assertFalse(rule.retryRequest(new SocketTimeoutException(), 1, null));
		assertFalse(rule.retryRequest(new UnknownHostException(), 1, null));
		assertFalse(rule.retryRequest(new SSLException("handshake"), 1, null));
		// through the shared client: a host that drops every connection is asked three times
		try (ServerSocket host = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			AtomicInteger asked = new AtomicInteger();
			new Thread(() -> {
				try {
					// accept throws once try-with-resources closes the host, which ends the loop
					// and the thread.
					while (true) {
						Socket connection = host.accept();
						asked.incrementAndGet();
						connection.close();
					}
				} catch (IOException closed) {
				}
			}).start();
			System.setProperty("gamepea.service.url", "http://127.0.0.1:" + host.getLocalPort() + "/");
			assertEquals("", BaseApplication.getInstance().getGamepeaPush().checkversion(""));
			// Executions 1 and 2 fail and are retried, execution 3 fails and is not, so the host
			// is connected three times and checkversion returns "".
			assertEquals(3, asked.get());
		}
	}

	@Test
	public void imageRequestsAreAnsweredOnceWithTheirResult() throws Exception {
		String base = System.getProperty("gamepea.service.url");
		String png = base + "uploads/g101.jpg", down = "http://127.0.0.1:" + closedPort() + "/g.png";
		Map<String, JSONWrapper> answers = new ConcurrentHashMap<>();
		AtomicInteger calls = new AtomicInteger();
		INetResponse callback = (request, result) -> {
			calls.incrementAndGet();
			answers.put(request.getUrl(), result);
		};
		// eleven missing images, one more than the pool keeps for a host: each refusal frees its connection
		for (int i = 0; i < 11; i++) {
			ServiceProvider.downloadImage(callback, base + "nothing" + i + ".png", 100, 100, false);
		}
		for (String url : new String[] { png, down }) {
			ServiceProvider.downloadImage(callback, url, 100, 100, false);
		}
		// After 13 answers arrive, a 100 ms pause checks that no request is answered a second
		// time.
		waitFor(() -> calls.get() >= 13);
		Thread.sleep(100);
		assertEquals(13, calls.get());
		// The image that exists comes back with code 200 and a 4 by 3 bitmap.
		assertEquals(200, answers.get(png).getError());
		Bitmap image = answers.get(png).getContentImage();
		assertEquals(4, image.getWidth());
		assertEquals(3, image.getHeight());
		for (int i = 0; i < 11; i++) {
			assertEquals(400, answers.get(base + "nothing" + i + ".png").getError());
		}
		// A missing path answers 400, while the refused connection to the closed port is reported
		// as 502.
		assertEquals(502, answers.get(down).getError());

		// a guide page's request carries its paging values
		AtomicReference<INetRequest> guide = new AtomicReference<>();
		// The 10 and 1 are the paging values the request is expected to carry as its parameters.
		ServiceProvider.requestGuideInfo((request, result) -> guide.set(request), png, 10, 1, false);
		waitFor(() -> guide.get() != null);
		assertNotNull(guide.get().getParam());
	}

	@Test
	public void bindListComesFromTheService() throws Exception {
		UserQueryBindListTask task = new UserQueryBindListTask("1");
		task.execute();
		// get returns when the background work is done, but the status becomes FINISHED only after
		// the result is delivered on the main thread, so the test waits for it.
		assertTrue(task.get(10, TimeUnit.SECONDS).contains("xiaoming@example.com"));
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void playerFlipCallsItsOpenListener() {
		PlayerTop player = new PlayerTop(RuntimeEnvironment.getApplication());
		AtomicInteger opened = new AtomicInteger();
		player.getView().findViewById(R.id.gameguide_flip).performClick(); // none set yet: nothing happens
		player.setOnOpenListener(opened::incrementAndGet);
		player.getView().findViewById(R.id.gameguide_flip).performClick();
		// The count is exactly 1 because the first click ran with no listener set.
		assertEquals(1, opened.get());
	}
}
