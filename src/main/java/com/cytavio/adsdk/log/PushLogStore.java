/*
 * Keeps pending action logs as one growing string under a single preference key and appends each
 * new record to what is already stored. Every save reads the whole stored string and writes it
 * back, while getLog and removeLog hand the string to the uploader and then clear it.
 */
package com.cytavio.adsdk.log;

import android.content.Context;

import com.cytavio.adsdk.config.PushConfig;
import com.cytavio.adsdk.util.PrefFile;

import java.util.Collection;

public class PushLogStore {
	private static final String PUSHLOG_FILENAME = "log";
	
	private static PushLogStore pushLogStore;
	private PrefFile mPref;
	
	public static PushLogStore createInstance(Context context) {
		if (pushLogStore == null) {
			pushLogStore = new PushLogStore(context);
		}

		return pushLogStore;
	}

	public static PushLogStore getInstance() {
		return pushLogStore;
	}
	
	public PushLogStore(Context context) {
		mPref = new PrefFile(context, PUSHLOG_FILENAME, false);
	}
	
	public void saveLog(ActionLog log) {
		StringBuffer sb = new StringBuffer();
		appendExistingLog(sb);
		buildLogString(sb, log);
	
		mPref.save(PUSHLOG_FILENAME, sb.toString());
	}

	public void saveLog(String logStr) {
		StringBuffer sb = new StringBuffer();
		appendExistingLog(sb);
		
		// The batch string is appended unchanged, with no separator added.
		sb.append(logStr);
		mPref.save(PUSHLOG_FILENAME, sb.toString());
	}
	
	public void saveLogs(Collection<ActionLog> logs) {
		StringBuffer sb = new StringBuffer();
		appendExistingLog(sb);
		for (ActionLog log : logs) {
			buildLogString(sb, log);
		}
		
		mPref.save(PUSHLOG_FILENAME, sb.toString());
	}

	private void appendExistingLog(StringBuffer sb) {
		String existingLog = mPref.get(PUSHLOG_FILENAME);
		// A null or empty stored value adds nothing, so the first save starts the string afresh.
		if (existingLog != null && !existingLog.equals("")) {
			sb.append(existingLog);
		}
	}

	public String getLog() {
		return mPref.get(PUSHLOG_FILENAME);
	}
	
	public void removeLog() {
		mPref.remove(PUSHLOG_FILENAME);
	}
	
	/**
	 * Each record is type,via,resId,pushId,userId followed by |package|. For type 1, via 2, resId
	 * 7, pushId 9, userId u1 and package p, this appends 1,2,7,9,u1|p|.
	 */
	private void buildLogString(StringBuffer sb, ActionLog log) {
		sb.append(log.getType());
		sb.append(",");
		sb.append(log.getVia());
		sb.append(",");
		sb.append(log.getResId());
		sb.append(",");
		sb.append(log.getPushId());
		sb.append(",");
		sb.append(log.getUserId());
		sb.append("|");
		sb.append(PushConfig.SELF_PKGNAME);
		sb.append("|");
	}
	
}
