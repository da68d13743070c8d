/*
 * Forwards push-click broadcasts and package install or uninstall broadcasts to the
 * PushInfoDriver, but only while the third-SDK switch in Config is 1.
 */
package com.cytavio.adsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavio.adsdk.biz.driver.PushInfoDriver;
import com.cytavio.adsdk.util.Log;
import com.brinorel.market.util.Config;

public class BizReceiver extends BroadcastReceiver {
	private final static String TAG = "BizReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Config.getInstance(context).getIsOpenThreeSDK()==1){
			PushInfoDriver pushInfoDriver = PushInfoDriver.getInstance();
			// Without a driver instance the broadcast is dropped, as are actions other than the
			// four matched below.
			if (pushInfoDriver != null) {
				if ("com.brinorel.market.sendPushDownload".equals(intent.getAction())) {
					Log.w(TAG, "收到请求下载广播");
					// Both push actions go to the same handler, which learns which one fired from
					// the action string.
					pushInfoDriver.onClickPush(context, intent, "com.brinorel.market.sendPushDownload");
				} else if ("com.brinorel.market.sendPushDetail".equals(intent.getAction())) {
					Log.w(TAG, "收到打开详情页广播");
					pushInfoDriver.onClickPush(context, intent, "com.brinorel.market.sendPushDetail");
				} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					Log.w(TAG, "收到应用安装广播：包名是：[" + intent.getDataString() + "]");
					pushInfoDriver.OnInstallCompleted(context, intent);
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					Log.w(TAG, "收到应用卸载广播：包名是：[" + intent.getDataString() + "]");
					pushInfoDriver.OnUninstallCompleted(context, intent);
				}
			}
		}
	}
}
