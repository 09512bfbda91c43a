/*
 * Backs a list of games with one row per GameDownload. Each row's button either opens the game's
 * page in GameNewOpenWebView or downloads its .apk into /sdcard/gamepea/. Download state lives in
 * DownloadInfoContainer, keyed by list position: the constructor seeds it from saved history,
 * downloadPackage fills it, getView reads it when rows are rebound, and updatePosition flags
 * entries in or out of view. A background thread per download streams the file and posts messages
 * to updateHandler, which runs on the thread that created the adapter and repaints the row, or
 * saves history on completion.
 */
package com.talsalin.gamepea.ui.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.db.DownloadHistoryDB;
import com.talsalin.gamepea.domain.DownloadHistory;
import com.talsalin.gamepea.domain.DownloadInfo;
import com.talsalin.gamepea.domain.GameDownload;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.utils.ConentStrReplace;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint check for newer-API calls such as View.setBackground in updateHandler.
 */
@SuppressLint("NewApi")
public class GameNewItemAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<GameDownload> gameinfos;
	/**
	 * Counts inflated rows; it is incremented only when a new ViewHolder is built, and passed to
	 * L.i in getView.
	 */
	private int viewCount = 1;
	/**
	 * Shared by every download thread of this adapter and checked after each loop pass; when true
	 * the loop exits and a cancel message is posted.
	 */
	private Boolean canceled;
	// Here adds constant definition:
	private static final int UPDATE_DOWNLOAD_COMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_CANCELED = 3;
	private static final int UPDATE_DOWNLOAD_ERROR = 4;
	private static final int CHANGE_BUTTON_TEXT = 5;
	/**
	 * Target directory for packages; files are named by the last URL path segment, so two URLs
	 * ending in the same name write the same file.
	 */
	private static final String savePath = "/sdcard/gamepea/";
	private BaseApplication application;
	private DownloadHistoryDB downloadHistoryDB;
	/**
	 * Holds download state per list position, not per game id, so keys match only while rows keep
	 * their positions; updateData appends, which leaves existing keys valid.
	 */
	private Map<Integer, DownloadInfo> DownloadInfoContainer = new HashMap<Integer, DownloadInfo>();
	private boolean isRunning;

	public GameNewItemAdapter(Context mContext, List<GameDownload> gameinfos) {
		this.mContext = mContext;
		this.gameinfos = gameinfos;
		mInflater = LayoutInflater.from(this.mContext);
		canceled = false;
		application = BaseApplication.getInstance();
		downloadHistoryDB = application.getDownloadHistoryDB();
		// Must run after gameinfos and downloadHistoryDB are set, since it matches saved history
		// against the list.
		initUserDownloadHistory();
		L.i("GameNewItemAdapter " + DownloadInfoContainer);
	}

	/**
	 * Rebuilds DownloadInfo entries for games with saved history by comparing each list aid string
	 * with String.valueOf of the history aid. An entry is keyed by the game's index in gameinfos:
	 * a history aid 42 matching the third game is stored under key 2. If several list items share
	 * that aid, each position gets its own entry, and a later history record for the same position
	 * replaces the earlier one. Restored entries start as in view.
	 */
	private void initUserDownloadHistory() {
		List<DownloadHistory> downloadInfos = downloadHistoryDB.getHistoryList();
		L.i("initUserDownloadHistory " + downloadInfos);
		for (DownloadHistory downloadHistory : downloadInfos) {
			int position = 0;
			for (GameDownload download : gameinfos) {
				if (download.getAid().equals(String.valueOf(downloadHistory.getAid()))) {
					DownloadInfo downloadInfo = new DownloadInfo();
					downloadInfo.setAid(download.getAid());
					downloadInfo.setPosition(position);
					downloadInfo.setApkPath(downloadHistory.getApkPath());
					downloadInfo.setCount(downloadHistory.getCount());
					downloadInfo.setLength(downloadHistory.getLength());
					downloadInfo.setDownloadInView(true);
					DownloadInfoContainer.put(position, downloadInfo);
				}
				position++;
			}
		}
	}

	public int getCount() {
		return gameinfos.size();
	}

	/**
	 * Returns the position itself rather than the GameDownload; callers wanting the data must
	 * index gameinfos.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds the row data, then resets progress, button text, colour and click handler, because
	 * recycled rows carry the previous game's state. If DownloadInfoContainer holds an entry for
	 * this position, the row is then overlaid with its progress, and the button is re-pointed to
	 * install or to toggle pause.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final GameDownload download = gameinfos.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.game_item_new, null);
			holder = new ViewHolder();
			L.i("getView create ViewHolder " + viewCount++);
			holder.mGameIcon = (ImageView) convertView.findViewById(R.id.AppIcon);
			holder.mGameName = (TextView) convertView.findViewById(R.id.TitleId);
			holder.downloadAndSize = (TextView) convertView.findViewById(R.id.giftHasGet);
			holder.gamedianping = (TextView) convertView.findViewById(R.id.gamedianping);
			holder.PickView = (ImageView) convertView.findViewById(R.id.PickView);
			holder.PickView1 = (TextView) convertView.findViewById(R.id.PickView1);
			holder.shoufei = (TextView) convertView.findViewById(R.id.shoufei);
			holder.downloadButton = (Button) convertView.findViewById(R.id.downloadbtn);
			holder.mProgress = (ProgressBar) convertView.findViewById(R.id.gamedownloadprogtessBar);
			holder.progressText = (TextView) convertView.findViewById(R.id.progressText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags record which game's id and image this recycled row currently shows.
		holder.downloadButton.setTag(download.getAid());
		holder.mProgress.setTag(download.getAid());
		holder.mGameIcon.setTag(download.getGameimg());

		// The placeholder is set first so a recycled row does not keep the previous game's icon;
		// the loader is skipped when the image string is empty.
		holder.mGameIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_not_exist));
		if (!"".equals(download.getGameimg())) {
			// The image path goes through ConentStrReplace.getGameImage, then any "/uploads"
			// segment is rewritten to an absolute address on the image host.
			ImageLoader.getInstance().displayImage(ConentStrReplace.getGameImage((download.getGameimg().trim())).replace("/uploads", "http://www.game-images.example/uploads").trim(), holder.mGameIcon);
		}

		holder.mGameName.setText(download.getGameName());
		holder.downloadAndSize.setText(download.getMb() + "M");
		holder.gamedianping.setText(download.getDianping());
		holder.shoufei.setText(download.getShoufei());
		holder.PickView1.setText(download.getPingfen());
		holder.mProgress.setProgress(0);
		holder.progressText.setVisibility(View.GONE);
		// A URL not ending in .apk is treated as a web page: the button reads 打开网页 and the click
		// opens GameNewOpenWebView instead of downloading.
		if (!(download.getDownurl()).endsWith(".apk")) {
			holder.downloadButton.setText("打开网页");
		} else {
			holder.downloadButton.setText("下载");
		}
		holder.downloadButton.setBackgroundResource(R.drawable.button_green);

		holder.downloadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View button) {
				L.i("holder.downloadButton click ", "downloadButton  1 := "+ download.getDownurl());
				if ((download.getDownurl()).endsWith(".apk")) {
					// Creates the save directory before starting; the download thread calls mkFile
					// again before writing.
					mkFile();
					downloadPackage(download.getAid(), position, download.getDownurl(), button);
				} else {
					Intent i = new Intent(mContext, GameNewOpenWebView.class);
					i.putExtra("url", download.getDownurl());
					i.putExtra("gamename", download.getGameName());
					// NEW_TASK lets the start succeed even when mContext is not an Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}

			}
		});

		DownloadInfo downloadInfo;
		if ((downloadInfo = DownloadInfoContainer.get(position)) != null) {
			// Points the entry at this row's current button, so handler messages repaint the
			// widget that now shows this position.
			downloadInfo.setViewHolder(holder.downloadButton);
			holder.progressText.setVisibility(View.VISIBLE);
			holder.progressText.setText(downloadInfo.getProgress() + "%");
			holder.mProgress.setProgress(downloadInfo.getProgress());
			// A progress of 100 means the file is complete, so the row offers 安装 and installs from
			// the stored apk path. Anything less shows the stop-status text, and a click toggles
			// the entry's stop status.
			if (downloadInfo.getProgress() == 100) {
				holder.downloadButton.setBackgroundResource(R.drawable.button_green);
				holder.downloadButton.setText("安装");
				holder.downloadButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
							installNewVersion(position);
					}
				});
			} else {
				holder.downloadButton.setBackgroundResource(R.drawable.button_orgee);
				holder.downloadButton.setText(downloadInfo.getStopStatusText());
				holder.downloadButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						DownloadInfo downloadInfo = DownloadInfoContainer.get(position);
						downloadInfo.taggleStopStatus();
						Button downloadButton = (Button) arg0.findViewById(R.id.downloadbtn);
						downloadButton.setText(downloadInfo.getStopStatusText());
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views on the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private ImageView mGameIcon;
		private TextView mGameName;
		private TextView downloadAndSize;
		private TextView gamedianping;
		private ImageView PickView;
		private TextView PickView1;
		private Button downloadButton;
		private TextView shoufei;
		private ProgressBar mProgress;
		private TextView progressText;
	}

	/**
	 * Repaints the button text after the download thread's click listener toggles stop status;
	 * msg.arg2 carries the list position.
	 */
	Handler changeTextHandler = new Handler() {
		public void handleMessage(Message msg) {
			final int position = msg.arg2;
			DownloadInfo downloadInfo = DownloadInfoContainer.get(position);
			final View holder = downloadInfo.getViewHolder();
			Button downloadButton = (Button) holder.findViewById(R.id.downloadbtn);
			LinearLayout rowLayout = (LinearLayout) holder.getParent().getParent();
			switch (msg.what) {
			case CHANGE_BUTTON_TEXT:
				downloadButton.setText(downloadInfo.getStopStatusText());
				break;
			}

		}
	};

	/**
	 * Each message from a download thread carries the list position in arg2. The stored view is
	 * the row's button, so findViewById with its own id returns the button itself. The code then
	 * climbs two parents to a LinearLayout and looks up the progress bar and percentage text
	 * there.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			final int position = msg.arg2;
			DownloadInfo downloadInfo = DownloadInfoContainer.get(position);
			// cancel messages carry no position, so there may be no entry
			if (downloadInfo == null) {
				return;
			}
			final View holder = downloadInfo.getViewHolder();
			Button downloadButton = (Button) holder.findViewById(R.id.downloadbtn);
			LinearLayout rowLayout = (LinearLayout) holder.getParent().getParent();
			ProgressBar mProgress = (ProgressBar) rowLayout.findViewById(R.id.gamedownloadprogtessBar);
			TextView textView = (TextView) rowLayout.findViewById(R.id.progressText);
			switch (msg.what) {
			case UPDATE_DOWNLOAD_COMPLETED:
				if (DownloadInfoContainer.get(position) != null) {
					L.i("downloadPackage .......... ", "complete start save= ");
					// History is saved whether or not the row is visible, so
					// initUserDownloadHistory can restore the finished download later.
					downloadHistoryDB.saveDownloadHistory(DownloadInfoContainer.get(position));
					// Only entries that updatePosition flags as in view are repainted, since the
					// stored button may now show another game.
					if (DownloadInfoContainer.get(position).isDownloadInView()) {
						Drawable dr = mContext.getResources().getDrawable( R.drawable.button_green_normal);
						downloadButton.setBackground(dr);
						downloadButton.setText(DownloadInfoContainer.get(position).getButtonText());
						mProgress.setProgress(DownloadInfoContainer.get( position).getProgress());
						textView.setText("100%");
						downloadButton.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								installNewVersion(position);

							}
						});
					}
				}
				break;
			// Sent after every 512-byte read, so the button text, orange background and percentage
			// refresh continuously.
			case UPDATE_DOWNLOADING:
				if (DownloadInfoContainer.get(position) != null) {
					if (DownloadInfoContainer.get(position).isDownloadInView()) {
						downloadButton.setText(DownloadInfoContainer.get(position).getButtonText());
						Drawable dr = mContext.getResources().getDrawable( R.drawable.button_orgee);
						downloadButton.setBackground(dr);
						mProgress.setProgress(DownloadInfoContainer.get(position).getProgress());
						textView.setVisibility(View.VISIBLE);
						textView.setText(DownloadInfoContainer.get(position).getProgress() + "%");
					}
				}
				break;
			case UPDATE_DOWNLOAD_CANCELED:

				break;
			case UPDATE_DOWNLOAD_ERROR:
				// the row shows 下载 again, so the download can be tried again
				DownloadInfoContainer.remove(position);
				notifyDataSetChanged();
				T.showShort(mContext, "下载失败");
				break;
			}
		};
	};

	/**
	 * Appends rather than replaces, so positions already used as DownloadInfoContainer keys still
	 * refer to the same games.
	 */
	public void updateData(List<GameDownload> list) {
		gameinfos.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Takes scroll-listener arguments and flags each tracked download as in or out of view, so
	 * updateHandler knows whether its stored button still belongs to it.
	 */
	public void updatePosition(View view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		for (int postion : DownloadInfoContainer.keySet()) {
			DownloadInfo downloadInfo = DownloadInfoContainer.get(postion);
			if (isPositionInMap(firstVisibleItem, visibleItemCount, downloadInfo.getPosition())) {
				downloadInfo.setDownloadInView(true);
				DownloadInfoContainer.put(postion, downloadInfo);
			} else {
				downloadInfo.setDownloadInView(false);
				DownloadInfoContainer.put(postion, downloadInfo);
			}
		}
	}

	private boolean isPositionInMap(int firstVisibleItem, int visibleItemCount, int position) {
		// Accepts positions from firstVisibleItem - 1 through firstVisibleItem + visibleItemCount
		// - 2; for example, first 5 and count 4 accept positions 4 to 7.
		return position >= firstVisibleItem - 1 && position < firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Creates or reuses the entry for this position, then streams the apk on a new thread. An
	 * existing entry, such as one restored from history, keeps its fields and its view link; a new
	 * one starts at count 0 and length 0, in view.
	 */
	public void downloadPackage(final String aid, int position, final String apkPath, final View holder) {
		// 获得package,并创建对应的下载信息
		final String apkName = getApkName(apkPath);
		DownloadInfo downloadInfo = DownloadInfoContainer.get(position);
		if (downloadInfo == null) {
			downloadInfo = new DownloadInfo();
			downloadInfo.setAid(aid);
			downloadInfo.setPosition(position);
			downloadInfo.setCount(0);
			downloadInfo.setLength(0);
			downloadInfo.setDownloadInView(true);
			downloadInfo.setViewHolder(holder);
			downloadInfo.setApkName(apkName);
			DownloadInfoContainer.put(position, downloadInfo);
		}
		// 线程下载
		new Thread(new Runnable() {
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				HttpURLConnection conn = null;
				try {
					// Replaces the button's click handler so later clicks toggle pause through
					// changeTextHandler instead of starting another download.
					holder.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							DownloadInfo downloadInfo = DownloadInfoContainer.get(position);
							downloadInfo.taggleStopStatus();
							Button downloadButton = (Button) holder.findViewById(R.id.downloadbtn);
							Message message = changeTextHandler.obtainMessage(CHANGE_BUTTON_TEXT);
							message.arg2 = position;
							message.obj = downloadButton;
							changeTextHandler.sendMessage(message);
						}
					});

					URL url = new URL(apkPath);
					DownloadInfo downloadInfo = DownloadInfoContainer .get(position);

					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// The length comes from the Content-Length header; getContentLength gives -1
					// when the header is absent.
					downloadInfo.setLength(conn.getContentLength());
					is = conn.getInputStream();

					mkFile();

					File file = new File(savePath + apkName);
					// An earlier file of the same name is deleted, so every download starts
					// writing from byte 0 rather than appending.
					if (file.exists()) {
						file.delete();
					}
					fos = new FileOutputStream(file);

					int count = 0;
					downloadInfo.setCount(count);
					byte buf[] = new byte[512];
					downloadInfo.setApkPath(file.getPath());

					while (true) {
						// While the entry's stop status is set, the loop does no read and only
						// checks canceled, so the transfer continues where it paused once the
						// status is toggled back.
						if (!downloadInfo.getStopStatus()) {
							int numread = is.read(buf);
							count += numread;
							downloadInfo.setCount(count);
							Message message = updateHandler .obtainMessage(UPDATE_DOWNLOADING);
							message.arg2 = position;
							updateHandler.sendMessage(message);

							// A read of 0 or -1 ends the transfer; count is then set to the header
							// length before the completion message is sent.
							if (numread <= 0) {
								Message message2 = updateHandler.obtainMessage(UPDATE_DOWNLOAD_COMPLETED);
								message2.arg2 = position;
								downloadInfo.setCount(downloadInfo.getLength());
								updateHandler.sendMessage(message2);
								break;
							}
							fos.write(buf, 0, numread);
							fos.flush();
						}
						if (canceled) {
							break;
						}
					}
					if (canceled) {
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Errors carry the position in arg2 and the exception text in obj;
					// updateHandler then drops the entry so the row resets.
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, 0, position, e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, 0, position, e.getMessage()));
				} finally {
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
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	private String getApkName(String str) {
		String[] s = str.split("/");
		// Returns the text after the last slash: "files/games/demo.apk" gives "demo.apk", and
		// because split drops trailing empty strings, "a/b/" gives "b".
		return s != null ? s[s.length - 1] : "default.apk";
	}

	/**
	 * Opens the stored file with the package-archive MIME type so the system installer handles it;
	 * an entry with an apk path must exist at this position.
	 */
	public final void installNewVersion(int position) {
		DownloadInfo downloadInfo = DownloadInfoContainer.get(position);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(downloadInfo.getApkPath())), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public void mkFile() {
		File f = new File(savePath);
		// Creates the directory when it is missing or when a plain file occupies the path; mkdir
		// creates only the final level.
		if (!f.exists() || (f.exists() && !f.isDirectory())) {
			f.mkdir();
		}
	}

}
