/*
 * Sets up the push SDK once per process and starts or stops the service that fetches pushes. The
 * constructor initialises the config, the property file, the network helper and the request
 * manager before the log manager and the push driver. The client ID handed to the log manager is
 * read from PropFile. On the first run a random UUID is made and stored there, so the same ID
 * comes back on later starts.
 */
package com.cytavio.adsdk.api;

import android.content.Context;
import android.content.Intent;

import com.cytavio.adsdk.biz.driver.PushInfoDriver;
import com.cytavio.adsdk.biz.request.RequestMgr;
import com.cytavio.adsdk.config.PushConfig;
import com.cytavio.adsdk.log.PushLogMgr;
import com.cytavio.adsdk.service.UpdateService;
import com.cytavio.adsdk.util.NetUtil;
import com.cytavio.adsdk.util.PropFile;

import java.util.UUID;

/**
 * The host app's entry to the push SDK. The first getInstance sets the SDK up.
 */
public class PushApi {
    private static final String KEY_CLIENT_ID = "clientID";

    private static PushApi pushApi;

    private PushApi(Context context) {
        PushConfig.init(context);
        PropFile.init();
        NetUtil.init(context);
        RequestMgr.createInstance(context);

        // PropFile.init has run just above, so the stored ID can be read here.
        String clientID = PropFile.get(KEY_CLIENT_ID, null);
        if (clientID == null) {
            clientID = UUID.randomUUID().toString();
            PropFile.set(KEY_CLIENT_ID, clientID);
        }
        PushLogMgr.createInstance(context, clientID);
        PushInfoDriver.createInstance(context);
    }

    public static synchronized PushApi getInstance(Context context) {
        if (pushApi == null) {
            // The application context is passed on, so no caller's activity is handed to the SDK's
            // singletons.
            pushApi = new PushApi(context.getApplicationContext());
        }
        return pushApi;
    }

    public void start(Context context) {
        context.startService(new Intent(context, UpdateService.class));
    }

    public void stop(Context context) {
        context.stopService(new Intent(context, UpdateService.class));
    }
}
