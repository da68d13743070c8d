/*
 * Restarts UpdateService after boot, screen unlock or a connectivity change, when the third-SDK
 * switch in Config is 1 and the service is not already running.
 */
package com.cytavio.adsdk.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cytavio.adsdk.service.UpdateService;
import com.cytavio.adsdk.util.Log;
import com.brinorel.market.util.Config;

public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = "BootReceiver";

	/**
	 * Scans the running services, with Integer.MAX_VALUE as the limit on how many are returned,
	 * and reports whether one has UpdateService's class name.
	 */
	private boolean checkServiceExist(Context context) {
		boolean isRun = false;

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			String serviceName = service.service.getClassName();

			if (UpdateService.class.getName().equals(serviceName)) {
				Log.e(TAG, "serviceName=" + serviceName);

				isRun = true;
				break;
			}
		}

		return isRun;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Config.getInstance(context).getIsOpenThreeSDK()==1){
			Log.e(TAG, "OnReceive" + intent.getAction());
			
			//网络变化, 系统启动, 解锁广播
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())|| Intent.ACTION_USER_PRESENT.equals(intent.getAction())|| ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				Log.e(TAG, "before checkServiceExist");
				// Checking first avoids a start request when the service is already listed as
				// running.
				if (!checkServiceExist(context)) {
					Log.e(TAG, "after checkServiceExist");

					// startService can throw, for example when background starts are refused, so a
					// failure is only logged and the receiver returns normally.
					try {
						Intent myIntentPush = new Intent(context, UpdateService.class);
						context.startService(myIntentPush);
					} catch (Exception e) {
						Log.printStackTrace(e);
					}
				}
			}
		}
	}
}
