/*
 * Tracks one download for display: its aid, count received out of length, file name and path, list
 * position, and a pause flag. Progress, and the button label derived from it, are computed from
 * count and length rather than stored, and the pause flag picks the label used between the two
 * ends.
 */
package com.talsalin.gamepea.domain;

import android.view.View;

public class DownloadInfo {

	private String aid;
	private int count;
	private int length;
	private String apkName;
	private String apkPath;
	private int position;
	private int progress;
	private boolean isDownloadInView;
	private View viewHolder;
	/**
	 * Declared volatile so a change made on one thread is seen by reads on another.
	 */
	private volatile boolean stopStatus = false;

	public DownloadInfo() {
		super();
	}

	/**
	 * Copies a stored history row, turning its numeric aid into a string.
	 */
	public DownloadInfo(DownloadHistory downloadHistory) {
		super();
		this.aid = String.valueOf(downloadHistory.getAid());
		this.apkName = downloadHistory.getGameName();
		this.apkPath = downloadHistory.getApkPath();
		this.count = downloadHistory.getCount();
		this.length = downloadHistory.getLength();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getProgress() {
		// Integer percentage, truncated: count 512 and length 2048 give 25, and a zero length
		// gives 0 instead of dividing by zero. The progress field written by setProgress is not
		// read here.
		return length == 0 ? 0 : (int) ((count * 1.0f / length) * 100);
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isDownloadInView() {
		return isDownloadInView;
	}

	public void setDownloadInView(boolean isDownloadInView) {
		this.isDownloadInView = isDownloadInView;
	}

	/**
	 * At 100 and at 0 fixed labels are returned; any other value gives the pause-state label from
	 * getStopStatusText.
	 */
	public String getButtonText() {
		return getProgress() == 100 ? "安装" : (getProgress() == 0 ? "下载"
				: getStopStatusText());
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public View getViewHolder() {
		return viewHolder;
	}

	public void setViewHolder(View viewHolder) {
		this.viewHolder = viewHolder;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}


	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	@Override
	public String toString() {
		return "count := " + count + "  length := " + length + " position := "
				+ position + "  progress: = " + progress
				+ "  isDownloadInView := " + isDownloadInView
				+ "  ButtonText := " + getButtonText() + "  viewHolder := "
				+ viewHolder;
	}

	public boolean getStopStatus() {
		return stopStatus;
	}
	
	public String getStopStatusText() {
		return stopStatus ? "继续" : "暂停";
	}

	public void setStopStatus(boolean stopStatus) {
		this.stopStatus = stopStatus;
	}
	
	public void taggleStopStatus(){
		stopStatus = !stopStatus;
	}
	
	/**
	 * Returns the label opposite to getStopStatusText, which is the label that method gives after
	 * the flag is toggled.
	 */
	public CharSequence taggleButtonText() {
		return stopStatus ?"暂停" : "继续";
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

}
