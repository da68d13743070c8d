/*
 * Holds the SDK's server URLs, storage directories and fixed settings as static state. init must
 * run first. It replaces the default host roots with those from Config and builds each request URL
 * from a root, a path and a method name. It then records the package name and internal files
 * directory and calls resetAllPath. resetAllPath picks SD card storage when available, otherwise
 * internal storage, and creates the apk and image directories. The synchronized getters return the
 * paths it last chose.
 */
package com.cytavio.adsdk.config;

import android.content.Context;

import com.cytavio.adsdk.util.Log;
import com.cytavio.adsdk.util.SysUtil;
import com.brinorel.market.util.Config;

/**
 * 业务定制信息
 * 
 * 
 */
public class PushConfig {

    private static final String TAG = "PushConfig";

    public static final boolean PS_BIZ = true;

    public static final String CONFIG_PREF_FILENAME = "msg";

    public static final String REQUEST_ENCODING = "UTF-8";

    public static String SELF_PKGNAME;

    public static final int CONN_TRY_TIMES = 3;
    /**
     * Connection attempt count and the wait between retries in milliseconds, here ten seconds.
     */
    public static final int CONN_RETRY_INTERVAL = 10000;

    /**
     * Defaults only; init overwrites all four hosts, and every URL field below stays null until
     * init builds it.
     */
    private static String RES_HOME = "http://res.sdk-host.example/";
    private static String LOG_HOME = "http://log.sdk-host.example/";
    private static String PUSH_HOME = "http://push.sdk-host.example/";
    /**
     * Message requests share the push host; init reassigns this after PUSH_HOME so the two stay
     * equal.
     */
    private static String MSG_HOME = PUSH_HOME;
    /*
     * 请求根目录统一为:LOG_HOME或PUSH_HOME + yt/index.php/clientService/cli_interface/
     */
    private static final String CTRLER_PATH_1 = "yt/index.php/clientService/cli_interface/";
    private static final String CTRLER_PATH_2 = "cli_2/";

    //当前版本所使用的PATH
    private static final String CTRLER_PATH = CTRLER_PATH_1;

    private static final String REGISTER_METHOD_1 = "client_register";
    private static final String FETCHUSERMSG_METHOD = "get_user_personal_msg";
    private static final String GETRESBYID_METHOD = "get_res_by_id";
    private static final String SUBMITLOG_METHOD_1 = "submit_action_log";
    private static final String SUBMITBATCHLOG_METHOD_1 = "batch_submit_action_log";

    private static final String REGISTER_METHOD_2 = "registerClient";
    private static final String SUBMITLOG_METHOD_2 = "submitUserEvent";
    private static final String SUBMITBATCHLOG_METHOD_2 = "submitBatchUserEvent";

    //当前版本所使用的METHOD
    private static final String REGISTER_METHOD = REGISTER_METHOD_1;
    private static final String SUBMITLOG_METHOD = SUBMITLOG_METHOD_1;
    private static final String SUBMITBATCHLOG_METHOD = SUBMITBATCHLOG_METHOD_1;

    // 请求地址在init()中按Config给出的根目录生成
    public static String REGISTER_URL;
    public static String SUBMITLOG_URL;
    public static String SUBMITBATCHLOG_URL;

    public static String FETCHUSERMSGINFO_URL;
    public static String GETRESBYID_URL;

    private static final String PUSH_PATH = "pushservice/";
    private static final String FETCHPUSHINFO_METHOD = "fetch.do";
    private static final String FETCHPUSHCONFIG_METHOD = "getPushConfig.do";
    private static final String FETCHMSGINFO_METHOD = "fetchMsg.do";
    
    public static String FETCHPUSHINFO_URL;
    public static String FETCHPUSHCONFIG_URL;
    public static String FETCHMSGINFO_URL;

    // 文件目录
    private static String ROM_CONTEXT_ROOT;
    /**
     * Evaluated once when the class loads, so the SD card root is fixed even when resetAllPath
     * later switches storage.
     */
    private static final String SDCARD_ROOT = SysUtil.getSDCardRoot();
    private static final String SDCARD_CONTEXT_ROOT = SDCARD_ROOT + ".android_msg/update/";

    private static String CONTEXT_PATH;
    private static String ICON_PATH;
    private static String APK_PATH;

    /**
     * must be invoked by first
     * 
     * @param context
     */
    public static void init(Context context) {
        Config config = Config.getInstance(context);
        RES_HOME = config.getResHome();
        LOG_HOME = config.getLogHome();
        PUSH_HOME = config.getPushHome();
        MSG_HOME = PUSH_HOME;

        // With the controller path in use, the register URL is LOG_HOME followed by
        // yt/index.php/clientService/cli_interface/client_register.
        REGISTER_URL = LOG_HOME + CTRLER_PATH + REGISTER_METHOD;
        SUBMITLOG_URL = LOG_HOME + CTRLER_PATH + SUBMITLOG_METHOD;
        SUBMITBATCHLOG_URL = LOG_HOME + CTRLER_PATH + SUBMITBATCHLOG_METHOD;
        // User messages and resource lookups go to the resource host, while registration and log
        // submission use the log host.
        FETCHUSERMSGINFO_URL = RES_HOME + CTRLER_PATH + FETCHUSERMSG_METHOD;
        GETRESBYID_URL = RES_HOME + CTRLER_PATH + GETRESBYID_METHOD;
        // Push URLs use the plain pushservice/ path instead, e.g. PUSH_HOME followed by
        // pushservice/fetch.do.
        FETCHPUSHINFO_URL = PUSH_HOME + PUSH_PATH + FETCHPUSHINFO_METHOD;
        FETCHPUSHCONFIG_URL = PUSH_HOME + PUSH_PATH + FETCHPUSHCONFIG_METHOD;
        FETCHMSGINFO_URL = MSG_HOME + PUSH_PATH + FETCHMSGINFO_METHOD;

        PushConfig.SELF_PKGNAME = context.getPackageName();

        // Must be set before resetAllPath, which falls back to this internal directory when no SD
        // card is available.
        ROM_CONTEXT_ROOT = context.getFilesDir().getAbsolutePath() + "/";
        resetAllPath();
    }

    /**
     * These return null until resetAllPath has run.
     */
    public static synchronized String getContextPath() {
        return CONTEXT_PATH;
    }

    public static synchronized String getIconPath() {
        return ICON_PATH;
    }

    public static synchronized String getApkPath() {
        return APK_PATH;
    }

    // 重新根据sdcard是否可用进行目录获取
    public static synchronized void resetAllPath() {
        // Each call re-checks the card and overwrites all three paths. With a card mounted,
        // CONTEXT_PATH is the SD root plus .android_msg/update/msg/, and APK_PATH adds apk/ to
        // that.
        boolean isSdcard = SysUtil.isSDCardAvailable();
        if (isSdcard) {
            CONTEXT_PATH = SDCARD_CONTEXT_ROOT + "msg/";
        } else {
            // ROM_CONTEXT_ROOT is set only by init.
            CONTEXT_PATH = ROM_CONTEXT_ROOT + "msg/";
        }
        ICON_PATH = CONTEXT_PATH + "image/";
        APK_PATH = CONTEXT_PATH + "apk/";

        Log.w(TAG, "CONTEXT_PATH=" + CONTEXT_PATH);
        Log.w(TAG, "ICON_PATH=" + ICON_PATH);
        Log.w(TAG, "APK_PATH=" + APK_PATH);

        // Both leaf directories are ensured before returning, each call told whether it is on the
        // SD card.
        SysUtil.sureDirExists(APK_PATH, isSdcard);
        SysUtil.sureDirExists(ICON_PATH, isSdcard);
    }

}
