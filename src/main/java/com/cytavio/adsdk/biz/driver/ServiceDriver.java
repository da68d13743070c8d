/*
 * Serves UpdateService by fetching the pushes through ExclusiveRequestor's sendRequest, and serves
 * the network-change path by uploading saved logs. A successful fetch is passed to the main
 * thread, where PushInfoDriver shows it. Failures and exceptions are only logged.
 */
package com.cytavio.adsdk.biz.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cytavio.adsdk.biz.request.BaseRequest;
import com.cytavio.adsdk.biz.request.ExclusiveRequestor;
import com.cytavio.adsdk.biz.request.FetchPushInfoRequest;
import com.cytavio.adsdk.log.PushLogMgr;
import com.cytavio.adsdk.util.Log;
import com.cytavio.adsdk.util.NetUtil;
import com.cytavio.adsdk.util.PropFile;

/**
 * Fetches the pushes for UpdateService, one fetch at a time, and uploads the saved logs when the
 * network comes back.
 */
public class ServiceDriver extends ExclusiveRequestor {
    private static final String TAG = "ServiceDriver";
    private static final int FETCH_TYPE_SERVICE = 1;

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ServiceDriver serviceDriver = new ServiceDriver();

    /**
     * Bound to the main looper, whatever thread completes the request.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static ServiceDriver getInstance() {
        return serviceDriver;
    }

    public void fetchPushInfo() {
        // The client ID comes from PropFile, where PushApi stores it at set-up.
        sendRequest(new FetchPushInfoRequest(FETCH_TYPE_SERVICE, PropFile.get("clientID", null), this));
    }

    public void onNetworkStatusChanged(Context context, Intent intent) {
        PushLogMgr pushLogMgr = PushLogMgr.getInstance();
        // SDK未初始化时不上传
        if (pushLogMgr != null && !NetUtil.isNetDisconnected()) {
            pushLogMgr.uploadLog();
        }
    }

    @Override
    protected void handleRequestCompleted(boolean successed, final BaseRequest request) {
        // Unsuccessful fetches show nothing; the listener methods below only log them.
        if (successed) {
            // 在主线程中显示推送
            mHandler.post(new Runnable() {
                public void run() {
                    PushInfoDriver.getInstance().showPushInfo(request.getResponse());
                }
            });
        }
    }

    public void onRequestSucceeded(String responseStr) {
        Log.d(TAG, "fetch push succeeded: " + responseStr);
    }

    public void onRequestFailed(int errCode) {
        Log.w(TAG, "fetch push failed: " + errCode);
    }

    public void onRequestException() {
        Log.w(TAG, "fetch push exception");
    }
}
