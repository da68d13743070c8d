/*
 * Holds one reported action, unchanged after construction: its type (a click on a push, or the
 * install or uninstall of a pushed app), the channel it came through, the resource and push IDs, a
 * user ID, and two flags for how it is sent.
 */
package com.cytavio.adsdk.log;

/**
 * One user action reported to the log server.
 */
public class ActionLog {
	// 点击推送
	public static final int TYPE_CLICK = 1;
	// 安装推送的应用
	public static final int TYPE_INSTALL = 2;
	// 卸载推送的应用
	public static final int TYPE_UNINSTALL = 3;

	private int type;
	private int via;
	private int resId;
	private int pushId;
	private int userId;
	private boolean needNotify;
	private boolean sendOnce;

	public ActionLog(int type, int via, int resId, int pushId, int userId, boolean needNotify, boolean sendOnce) {
		this.type = type;
		this.via = via;
		this.resId = resId;
		this.pushId = pushId;
		this.userId = userId;
		this.needNotify = needNotify;
		this.sendOnce = sendOnce;
	}

	public int getType() {
		return type;
	}

	public int getVia() {
		return via;
	}

	public int getResId() {
		return resId;
	}

	public int getPushId() {
		return pushId;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isNeedNotify() {
		return needNotify;
	}

	public boolean isSendOnce() {
		return sendOnce;
	}
}
