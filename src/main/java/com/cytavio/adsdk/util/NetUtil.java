/*
 * Answers network questions from the ConnectivityManager's active network, using the context
 * stored by init. init must run before any other call, or sContext is still null.
 */
package com.cytavio.adsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private static Context sContext;

    /**
     * Called once at SDK set-up with the application context.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    // 当前网络类型, 无网络时为-1
    public static int getNetState() {
        NetworkInfo info = getActiveNetworkInfo();
        // Otherwise one of ConnectivityManager's type constants, such as TYPE_WIFI.
        return info == null ? -1 : info.getType();
    }

    public static boolean isNetDisconnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // No active network and one that is not yet connected both count as disconnected.
        return info == null || !info.isConnected();
    }
}
