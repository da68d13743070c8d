/*
 * Recomputes the configured storage paths on each broadcast it receives, after logging the action
 * and the data's scheme-specific part.
 */
package com.cytavio.adsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavio.adsdk.config.PushConfig;
import com.cytavio.adsdk.util.Log;

public class SDCardReceiver extends BroadcastReceiver {
	private final static String TAG = "SDCardReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.w(TAG, "Received " + intent.getAction() + ", " + intent.getData().getSchemeSpecificPart());

		// No action is filtered here, so every delivered broadcast triggers the reset.
		PushConfig.resetAllPath();
	}
}
