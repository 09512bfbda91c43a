/*
 * Checks the installed version name against the version the push service reports, and offers an
 * update when the reported one is newer. On the user's confirmation it downloads the APK on a
 * worker thread to a fixed path, and that thread posts progress, error, cancel and completion
 * messages to updateHandler on the UI thread. Before the system installer is launched, the package
 * is checked for the same package name and signatures as the running app. The progress dialog and
 * bar must be created before the download starts, because the handler uses them. The canceled and
 * progress fields are shared between the download thread and the UI thread.
 */
package com.talsalin.gamepea.ui.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.ApkVersion;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.StringUtils;
import com.talsalin.gamepea.utils.T;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {
	
	// 更新地址
	private static final String UPDATE_DOWNURL = "http://appapi.update.example//apkupdate/downloadapk.html";
	// 新版本号
	private String newVersion;

	private Context ctx;

	private ProgressBar mProgress;
	// 升级内容
	private String updateMsg = "有最新的软件包哦，快来下载吧~";
	// 当前版本号
	private String curVersion;

	/**
	 * Percentage written by the download thread and read by updateHandler when an
	 * UPDATE_DOWNLOADING message arrives.
	 */
	private int progress;
	// 是否取消线程
	private Boolean canceled;
	// 下载成功
	private static final int UPDATE_DOWNLOAD_COMPLETED = 1;
	/**
	 * msg.what codes the download thread sends to updateHandler; each value must stay distinct for
	 * the switch.
	 */
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_CANCELED = 3;
	private static final int UPDATE_DOWNLOAD_ERROR = 4;

	/**
	 * The same file is written by downloadPackage and read by installNewVersion; savefolder is the
	 * directory mkFile creates for it.
	 */
	private static final String saveFileRealPath = "/sdcard/gamepea/GamePea.apk";
	private static final String savePath = "/sdcard/gamepea/";
	private String savefolder = "/sdcard/gamepea/";
	/**
	 * Created in showProgressBar and dismissed by updateHandler, so it must exist before the
	 * download posts any message.
	 */
	private Dialog downloadDialog;
	private GamePeaServicePush mGamePeaServicePush;

	/**
	 * The version name is read here once, and the push client kept here is later used by
	 * VersionCheck on its background thread.
	 */
	public UpdateManager(Context context) {
		this.ctx = context;
		canceled = false;
		setCurVersion();
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush();
	}

	// 设置当前版本号
	private void setCurVersion() {
		// 获取软件版本名，对应AndroidManifest.xml下android:versionName
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			this.curVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			L.e("update", e.getMessage());
			// Fallback keeps curVersion a numeric version, so the comparison in onPostExecute
			// still works when the lookup fails.
			this.curVersion = "1.0";
		}
	}

	// 启动安装
	public void installNewVersion() {

		File apkFile = new File(saveFileRealPath);
		// An APK whose package name or signatures differ from the installed app is deleted and
		// never handed to the installer.
		if (!isSignedAsInstalledApp(apkFile)) {
			L.e("update", "downloaded package does not match the installed application");
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The flag is needed because ctx need not be an Activity, and starting an activity from
		// another context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		this.ctx.startActivity(intent);

	}

	// 校验安装包的包名与签名是否与当前应用一致
	private boolean isSignedAsInstalledApp(File apkFile) {
		PackageManager pm = ctx.getPackageManager();
		// Returns null when the file cannot be parsed as a package; that case, missing signatures
		// or another package name all give false.
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !ctx.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures in the same order, each compared
			// with Signature.equals.
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 开始下载
	public void downloadPackage() {

		// Runs off the UI thread, so every UI change goes through updateHandler messages.
		new Thread() {
			public void run() {
				URL url;
				int length;
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;

				try {
					// 新建URL
					url = new URL(UPDATE_DOWNURL);
					// 建立连接
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					
					// 取得文件大小
					length = conn.getContentLength();
					// 取得输入流
					is = conn.getInputStream();
					// The folder must exist before FileOutputStream can create the APK inside it.
					mkFile();

					// 新建文件
					File ApkFile = new File(saveFileRealPath);
					if(ApkFile.exists()){
						ApkFile.delete();
					}
					fos = new FileOutputStream(ApkFile);
					// 开始读取

					int count = 0;
					// Each 512-byte read posts one progress message.
					byte[] buf = new byte[512];
					int numread;

					while (true) {
						numread = is.read(buf);

						count += numread;
						// The float cast avoids integer division: 51200 of 102400 bytes gives 0.5
						// * 100 = 50, where int division would give 0.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						updateHandler.sendMessage(updateHandler
								.obtainMessage(UPDATE_DOWNLOADING));
						// A read of -1 marks the end of the stream; only this path sends
						// COMPLETED, which triggers the install.
						if (numread <= 0) {
							updateHandler
									.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							break;
						}
						// 写入
						fos.write(buf, 0, numread);
						fos.flush();
						// Cancellation is checked only after a chunk is written, so at most one
						// more chunk is saved after the user cancels.
						if (canceled) {
							break;
						}
					}
					// 将要取消
					if (canceled) {
						updateHandler
								.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// The exception message travels as msg.obj; the handler dismisses the progress
					// dialog and shows a failure toast.
					updateHandler.sendMessage(updateHandler
							.obtainMessage(UPDATE_DOWNLOAD_ERROR,
									e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler
							.obtainMessage(UPDATE_DOWNLOAD_ERROR,
									e.getMessage()));
				} finally {
					// 关闭文件流
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
						is = null;
					} catch (IOException e) {
					}
					
					L.i("downloadPackage................ canceled : = "+canceled);
					L.i("downloadPackage................ fos : = "+fos);
					L.i("downloadPackage................ is : = "+is);
					L.i("downloadPackage................ conn : = "+conn);
				}
			};
		}.start();
	}

	// 建立目录
	public void mkFile() {
		// 建立目录
		File file = new File(savefolder);
		// mkdir creates only the last path segment, so the parent directory must already exist.
		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}
	}

	// 取消下载
	public void cancelDownload() {
		// Clearing isRunning here makes isFinish report true.
		this.canceled = true;
		this.isRunning = false; // 终止执行
	}

	// 显示更新对话框
	public void showUpdateDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this.ctx).create();
		// The dialog is shown before its window content is replaced by the custom layout, and the
		// buttons are looked up in that layout.
		dlg.show();
		Window window = dlg.getWindow();

		window.setContentView(R.layout.alter_update_info);
		// 更新按钮
		ImageButton ok = (ImageButton) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				dlg.dismiss();
				// The progress dialog is built before the download starts, because the handler
				// uses mProgress and downloadDialog.
				showProgressBar();
				downloadPackage();
			}
		});

		// 取消按钮
		ImageButton cancel = (ImageButton) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				dlg.cancel();
			}
		});

	}

	// 显示下载进度对话框
	public void showProgressBar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
		builder.setTitle("软件版本更新");
		final LayoutInflater inflater = LayoutInflater.from(ctx);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only sets the flag; the download thread stops after its current chunk.
				cancelDownload();
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
	}

	/**
	 * Set to true in checkVersion and to false in cancelDownload; isFinish returns the opposite.
	 */
	private boolean isRunning;

	// 检查版本
	public void checkVersion() {
		this.isRunning = true;
		this.canceled = false;
		// The VersionCheck task is handed to SendMsgGamePeaServiceAsyncTask, and its onPostExecute
		// runs the comparison.
		new SendMsgGamePeaServiceAsyncTask(new VersionCheck()).send();
	}
	
	public boolean isFinish(){
		return !isRunning;
	}

	// 升级处理内部类
	public class VersionCheck extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... message) {
			// The reply is a JSON string that onPostExecute parses into ApkVersion.
			return mGamePeaServicePush.checkversion("");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();
			// An empty or blank reply shows nothing at all, neither the update dialog nor the
			// up-to-date toast.
			if(!StringUtils.isEmptyOrBlank(result)){
				ApkVersion version = gson.fromJson(result, ApkVersion.class);
				// Versions compare part by part as numbers, e.g. "1.10" is newer than "1.9" and
				// "1.2.1" newer than "1.2"; a non-numeric part throws here.
				if ( version != null && isNewer(version.getVersion(), curVersion)){
					showUpdateDialog();
				} else {
					// Reached when the JSON parses to null or the reported version is equal to or
					// older than curVersion.
					T.showShort(BaseApplication.getInstance().getApplicationContext(), "当前已是最新版本");
				}
			}
		}
	}

	// 逐段比较版本号
	private static boolean isNewer(String newVersion, String oldVersion) {
		// Splits on a literal dot; a missing part counts as 0, so "1.2.1" against "1.2" compares 1
		// with 0 at index 2 and returns true, while equal versions return false.
		String[] n = newVersion.split("\\."), o = oldVersion.split("\\.");
		for (int i = 0; i < Math.max(n.length, o.length); i++) {
			long a = i < n.length ? Long.parseLong(n[i]) : 0, b = i < o.length ? Long.parseLong(o[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	// 处理下载消息
	Handler updateHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that builds UpdateManager, so
		// the object must be created on the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWNLOADING:
				// 更新进度条
				mProgress.setProgress(progress);
				break;
			case UPDATE_DOWNLOAD_ERROR:
				downloadDialog.dismiss();
				T.showShort(ctx, "下载失败");
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				// Dismisses only if still showing, then starts the signature check and install.
				if (downloadDialog.isShowing()){
					downloadDialog.dismiss();
				}
				// 安装
				installNewVersion();
				break;
			default:
				break;
			}
		};
	};
}
