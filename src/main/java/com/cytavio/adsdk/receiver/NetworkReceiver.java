/*
 * Passes connectivity-change broadcasts to ServiceDriver when the third-SDK switch in Config is 1,
 * and ignores other actions.
 */
package com.cytavio.adsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cytavio.adsdk.biz.driver.ServiceDriver;
import com.cytavio.adsdk.util.Log;
import com.brinorel.market.util.Config;

public class NetworkReceiver extends BroadcastReceiver {
	private final static String TAG = "NetworkReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Config.getInstance(context).getIsOpenThreeSDK()==1){
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				Log.w(TAG, "收到网络状态改变广播");
				// The received intent is forwarded as it is.
				ServiceDriver.getInstance().onNetworkStatusChanged(context, intent);
			} 
		}
	}
}
