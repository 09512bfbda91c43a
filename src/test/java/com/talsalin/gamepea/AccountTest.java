package com.talsalin.gamepea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalin.gamepea.domain.CustomerMessage;
import com.talsalin.gamepea.domain.Member;
import com.talsalin.gamepea.domain.User;
import com.talsalin.gamepea.ui.MainActivity;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.fragment.DeskTopFragment;
import com.talsalin.gamepea.ui.user.SnapshotActivity;
import com.talsalin.gamepea.ui.user.UserActivity;
import com.talsalin.gamepea.ui.user.UserLoginActivity;
import com.talsalin.gamepea.ui.user.UserRegisterActivity;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.ViewUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, register, the user panel, logout, snapshot upload. */
public class AccountTest extends GamePeaTestBase {

	@Test
	public void loginFromPanelShowsUserDetails() {
		// a first launch with 礼包 open, closed by Back: the login reaches only the live desktop
		MainActivity closed = launch();
		ListView menu = closed.findViewById(R.id.menu_list);
		menu.performItemClick(menu.getChildAt(ViewUtil.GIFT), ViewUtil.GIFT, ViewUtil.GIFT);
		// Waiting for the prompt makes sure the gift page has been built before it is closed.
		waitFor(() -> showsText(closed.findViewById(R.id.content_frame), "您还没有登录"));
		closed.onBackPressed();
		// controller belongs to the most recent launch, so this destroys the first activity before
		// the second starts.
		controller.pause().stop().destroy();
		MainActivity main = launch();
		View panel = main.findViewById(R.id.user_panel);
		assertTrue(showsText(panel, "您还没有登录"));
		panel.findViewById(R.id.btn_login).performClick();
		// started() fails here unless the login button actually launched UserLoginActivity.
		UserLoginActivity login = started(UserLoginActivity.class);
		type(login, R.id.login_user_email, "xiaoming@example.com");
		type(login, R.id.login_user_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// The panel changes only when the login reply arrives, so the nick is awaited before the
		// other checks.
		waitFor(() -> showsText(panel, "小明"));
		assertTrue(showsText(panel, "xiaoming@example.com"));
		assertTrue(panel.findViewById(R.id.user_image).isShown());
		assertTrue(login.isFinishing());
		// Success stores the id "1" and caches the user in UserDB with the reply's nick.
		assertEquals("1", sp().getLoginUserId());
		assertEquals("小明", BaseApplication.getInstance().getUserDB().getUser("1").getNick());
	}

	/**
	 * Login validation runs in a fixed order: empty e-mail, then a value without e-mail form, each
	 * set as the field's error. Only then does the server answer, and it refuses a wrong password
	 * with a toast.
	 */
	@Test
	public void loginRules() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		EditText email = login.findViewById(R.id.login_user_email);
		View ok = login.findViewById(R.id.btn_login);
		ok.performClick();
		assertEquals("用户名不能为空", String.valueOf(email.getError()));
		email.setText("xiaoming");
		ok.performClick();
		assertEquals("请输入邮件地址", String.valueOf(email.getError()));
		email.setText("xiaoming@example.com");
		type(login, R.id.login_user_password, "654321");
		ok.performClick();
		waitFor(() -> "用户名，密码输入错误或者无此账号".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login keeps the screen open and stores no user id.
		assertFalse(login.isFinishing());
		assertEquals("", sp().getLoginUserId());
		// The register button hands over to registration and closes the login screen.
		login.findViewById(R.id.btn_login_regist).performClick();
		started(UserRegisterActivity.class);
		assertTrue(login.isFinishing());
	}

	/**
	 * Registering a new e-mail also logs it in: the panel shows the account and its logout button,
	 * and the new id "4" is saved and cached.
	 */
	@Test
	public void registerFromPanelLogsIn() {
		MainActivity main = launch();
		View panel = main.findViewById(R.id.user_panel);
		panel.findViewById(R.id.btn_login_register).performClick();
		UserRegisterActivity register = started(UserRegisterActivity.class);
		type(register, R.id.login_user_email, "xiaoli@example.com");
		type(register, R.id.login_user_password, "abc123");
		type(register, R.id.login_user_password_again, "abc123");
		register.findViewById(R.id.btn_login_regist).performClick();
		waitFor(() -> showsText(panel, "xiaoli@example.com"));
		assertTrue(showsText(panel, "xiaoli"));
		assertTrue(panel.findViewById(R.id.logout_btn).isShown());
		assertTrue(register.isFinishing());
		assertEquals("4", sp().getLoginUserId());
		assertNotNull(BaseApplication.getInstance().getUserDB().getUser("4"));
	}

	/**
	 * Each click stops at the first failing check, in this order: empty e-mail, e-mail form,
	 * password, repeated password, mismatch. After those pass, the server refuses an already
	 * registered e-mail in a toast.
	 */
	@Test
	public void registerRules() {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		EditText email = register.findViewById(R.id.login_user_email);
		EditText password = register.findViewById(R.id.login_user_password);
		EditText again = register.findViewById(R.id.login_user_password_again);
		View ok = register.findViewById(R.id.btn_login_regist);
		ok.performClick();
		assertEquals("用户名不能为空", String.valueOf(email.getError()));
		email.setText("xiaohong");
		ok.performClick();
		assertEquals("请输入邮件地址", String.valueOf(email.getError()));
		email.setText("xiaohong@example.com");
		ok.performClick();
		assertEquals("请输入密码", String.valueOf(password.getError()));
		password.setText("123456");
		ok.performClick();
		assertEquals("请输入一遍密码", String.valueOf(again.getError()));
		again.setText("1234567");
		ok.performClick();
		assertEquals("两次密码不一致", String.valueOf(again.getError()));
		again.setText("123456");
		ok.performClick();
		waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		assertEquals("", sp().getLoginUserId());
		// The back button closes registration even after a refusal.
		register.findViewById(R.id.btn_login_regist_back).performClick();
		assertTrue(register.isFinishing());
	}

	/**
	 * Logout works both from the panel button and from the menu's LOGIN_OUT item, each clearing
	 * the saved user id.
	 */
	@Test
	public void logoutByButtonAndByMenu() {
		// Seeding the user before launch makes the panel start in its logged-in state.
		loggedIn();
		MainActivity main = launch();
		View panel = main.findViewById(R.id.user_panel);
		assertTrue(showsText(panel, "xiaoming@example.com"));
		panel.findViewById(R.id.logout_btn).performClick();
		waitFor(() -> showsText(panel, "您还没有登录"));
		assertEquals("", sp().getLoginUserId());

		loggedIn();
		// The panel is already running, so after reseeding it gets this update and must show the
		// user again before the menu logout is tried.
		BaseApplication.executeUIUpdate(new CustomerMessage(0, "1", ""));
		waitFor(() -> showsText(panel, "小明"));
		ListView menu = main.findViewById(R.id.menu_list);
		menu.performItemClick(menu.getChildAt(ViewUtil.LOGIN_OUT), ViewUtil.LOGIN_OUT, ViewUtil.LOGIN_OUT);
		waitFor(() -> showsText(panel, "您还没有登录"));
		assertEquals("", sp().getLoginUserId());
	}

	/**
	 * The personalAlarm entry opens UserActivity, which reads the seeded e-mail and nick from the
	 * preferences.
	 */
	@Test
	public void personalAlarmOpensUserActivity() {
		loggedIn();
		launch().findViewById(R.id.user_panel).findViewById(R.id.personalAlarm).performClick();
		UserActivity user = started(UserActivity.class);
		assertEquals("个人闹铃", ((TextView) user.findViewById(R.id.ivTitleName)).getText().toString());
		View root = user.getWindow().getDecorView();
		assertTrue(showsText(root, "xiaoming@example.com"));
		assertTrue(showsText(root, "小明"));
		user.findViewById(R.id.closeButton).performClick();
		assertTrue(user.isFinishing());
	}

	/**
	 * USER_LOGIN can be shown in the desktop content frame. This checks that it still opens after
	 * an earlier desktop was closed, and that a correct login there neither toasts nor leaves the
	 * page.
	 */
	@Test
	public void friendsSeachTopLogsInThroughService() {
		// shown on a first desktop, closed by Back, then on the next one
		((DeskTopFragment) launch().getSupportFragmentManager().findFragmentById(R.id.desktop)).onChangeView(ViewUtil.USER_LOGIN, false);
		controller.pause().stop().destroy();
		MainActivity main = launch();
		DeskTopFragment desk = (DeskTopFragment) main.getSupportFragmentManager().findFragmentById(R.id.desktop);
		desk.onChangeView(ViewUtil.USER_LOGIN, false);
		View content = main.findViewById(R.id.content_frame);
		assertTrue(showsText(content, "用户登录"));
		((EditText) content.findViewById(R.id.login_user_email)).setText("xiaoming@example.com");
		((EditText) content.findViewById(R.id.login_user_password)).setText("123456");
		// The toast count is taken before the click, so any toast the login causes would show as a
		// difference.
		int toasts = ShadowToast.shownToastCount();
		content.findViewById(R.id.btn_login).performClick();
		// a right login is answered silently (its code shows only an error's message)
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(showsText(content, "用户登录"));
		// Its register button starts UserRegisterActivity, as the standalone login does.
		content.findViewById(R.id.btn_login_regist).performClick();
		started(UserRegisterActivity.class);
	}

	/**
	 * Choosing 拍照 sends the camera an output address. The test writes a JPEG there, returns
	 * RESULT_OK with no data, and expects the upload's returned name in edit1 and the fields in
	 * the result.
	 */
	@Test
	public void snapshotUploadsPhotoAndReturnsFields() throws Exception {
		// The camera branch is exercised with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SnapshotActivity snapshot = Robolectric.buildActivity(SnapshotActivity.class,
				new Intent().putExtra("rID", "7")).setup().get();
		snapshot.findViewById(R.id.button1).performClick();
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The chooser lists the gallery first and the camera second; pick() relies on index 0
		// being the gallery.
		assertEquals("从相册选择", choice.getItems()[0].toString());
		assertEquals("拍照", choice.getItems()[1].toString());
		choice.clickOnItem(1);
		// the camera writes its photo where it was asked to
		ShadowActivity.IntentForResult camera = shadowOf(snapshot).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(snapshot).receiveResult(camera.intent, Activity.RESULT_OK, null);
		EditText first = snapshot.findViewById(R.id.edit1);
		waitFor(() -> "snapshot1.jpg".equals(first.getText().toString()));
		assertEquals("上传快照成功!", ShadowToast.getTextOfLatestToast());
		((EditText) snapshot.findViewById(R.id.edit3)).setText("c");
		snapshot.findViewById(R.id.submit_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(snapshot).getResultCode());
		// returnStr joins the fields with semicolons: edit1's upload name first, an empty second
		// field, then "c" from edit3.
		assertEquals("snapshot1.jpg;;c;;;", shadowOf(snapshot).getResultIntent().getStringExtra("returnStr"));
		assertTrue(snapshot.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // images decode as on a phone: a missing file gives none
	public void snapshotFromGalleryUploadsThePickedImage() throws Exception {
		SnapshotActivity snapshot = Robolectric.buildActivity(SnapshotActivity.class,
				new Intent().putExtra("rID", "7")).setup().get();
		EditText first = snapshot.findViewById(R.id.edit1);
		// the gallery answers with a content address only; the picture's file name holds a space
		File picture = File.createTempFile("my photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		// picked has both a DATA row and a stream; pathless has only a stream, so no file path can
		// be found for it.
		Uri picked = Uri.parse("content://gallery.example/images/1"), pathless = Uri.parse("content://gallery.example/images/2");
		RoboCursor row = new RoboCursor();
		// The cursor answers the DATA column query with the temp file's path.
		row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { picture.getPath() } });
		ShadowContentResolver resolver = shadowOf(snapshot.getContentResolver());
		resolver.setCursor(picked, row);
		// Both addresses serve the same JPEG bytes, so pathless differs only in lacking the path.
		resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
		resolver.registerInputStreamSupplier(pathless, () -> new ByteArrayInputStream(jpeg));
		pick(snapshot, picked);
		waitFor(() -> "snapshot1.jpg".equals(first.getText().toString()));
		assertEquals("上传快照成功!", ShadowToast.getTextOfLatestToast());

		// no file path for the address, then a host that refuses the upload: each says it failed
		pick(snapshot, pathless);
		waitFor(() -> "上传快照失败!".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing toasts makes the next wait see a new failure, not the one just shown.
		ShadowToast.reset();
		// The upload address comes from this system property; appending /refused points it at a
		// path the test host refuses.
		System.setProperty("gamepea.snapshot.url", System.getProperty("gamepea.snapshot.url") + "/refused");
		pick(snapshot, picked);
		waitFor(() -> "上传快照失败!".equals(ShadowToast.getTextOfLatestToast()));
		// Failed uploads leave edit1 with the earlier name.
		assertEquals("snapshot1.jpg", first.getText().toString());
	}

	/** 从相册选择 on button1, and the gallery's answer. */
	private static void pick(SnapshotActivity snapshot, Uri image) {
		// Opens the chooser, takes the gallery item and returns the image address as the result's
		// data.
		snapshot.findViewById(R.id.button1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(snapshot).receiveResult(shadowOf(snapshot).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(image));
	}

	/**
	 * The settings instance the app itself uses, so tests read and seed the same store.
	 */
	private static SharePreferenceUtil sp() {
		return BaseApplication.getInstance().getSpUtil();
	}

	/** xiaoming logged in earlier: his row in UserDB and his settings. */
	private static void loggedIn() {
		// Member id 1 and nick 小明 match the account the login tests type in.
		Member member = new Member("xiaoming@example.com", null);
		member.setId(1);
		member.setNick("小明");
		BaseApplication.getInstance().getUserDB().addUser(new User(member));
		// The settings mirror what a login would store, so screens read him as logged in.
		sp().setLoginUserId("1");
		sp().setEmail("xiaoming@example.com");
		sp().setNick("小明");
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The activity the app started last, built with its intent. */
	private static <A extends Activity> A started(Class<A> type) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next
		// started activity; the class check fails the test if another screen opened.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
