/*
 * Reads the market's server homes and the third-party push switch from the private "config"
 * preferences, and falls back to built-in defaults when a key was never written.
 */
package com.brinorel.market.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The market's settings, kept in the SharedPreferences file "config".
 */
public class Config {

	public static final String PREF_NAME = "config";
	public static final String KEY_RES_HOME = "resHome";
	public static final String KEY_LOG_HOME = "logHome";
	public static final String KEY_PUSH_HOME = "pushHome";
	public static final String KEY_IS_OPEN_THREE_SDK = "isOpenThreeSDK";

	private SharedPreferences mPref;

	private Config(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call builds a new Config over the same preferences file, so later getters see values
	 * written there through SharedPreferences elsewhere.
	 */
	public static Config getInstance(Context context) {
		return new Config(context);
	}

	public String getResHome() {
		return mPref.getString(KEY_RES_HOME, "http://res.sdk-host.example/");
	}

	public String getLogHome() {
		return mPref.getString(KEY_LOG_HOME, "http://log.sdk-host.example/");
	}

	public String getPushHome() {
		return mPref.getString(KEY_PUSH_HOME, "http://push.sdk-host.example/");
	}

	// 第三方推送SDK开关, 1为开启
	public int getIsOpenThreeSDK() {
		// Defaults to 1, so the switch counts as on until another int is stored under this key.
		return mPref.getInt(KEY_IS_OPEN_THREE_SDK, 1);
	}
}
