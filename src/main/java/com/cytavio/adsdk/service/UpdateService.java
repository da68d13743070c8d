/*
 * A started service that triggers one push fetch per start command and asks to be kept running as
 * sticky.
 */
package com.cytavio.adsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cytavio.adsdk.api.PushApi;
import com.cytavio.adsdk.biz.driver.ServiceDriver;

/**
 * Fetches the pushes each time it is started.
 */
public class UpdateService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // 开机启动时SDK尚未初始化
        PushApi.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceDriver.getInstance().fetchPushInfo();
        // With START_STICKY the system recreates the service after it is killed and may deliver a
        // null intent, which this method does not use.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
