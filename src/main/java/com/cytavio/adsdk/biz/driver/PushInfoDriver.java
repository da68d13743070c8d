/*
 * Turns a fetch.do answer into notifications, one per push, whose taps send a broadcast to this
 * package with the push's ID, resource ID and url. onClickPush takes such a broadcast and either
 * opens the url or, for a download push, stores a record under the package name and then installs
 * a cached apk or downloads it through ApkCache. The install and uninstall handlers read that
 * record back to clear the cached apk or forget the package, and they report the action through
 * PushLogMgr. getInstance returns null until createInstance has run.
 */
package com.cytavio.adsdk.biz.driver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.brinorel.market.R;
import com.cytavio.adsdk.biz.download.ApkCache;
import com.cytavio.adsdk.log.ActionLog;
import com.cytavio.adsdk.log.PushLogMgr;
import com.cytavio.adsdk.util.FileUtil;
import com.cytavio.adsdk.util.Log;
import com.cytavio.adsdk.util.PropFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Shows the fetched pushes as notifications and handles their taps and the install and uninstall
 * of the apps they brought.
 */
public class PushInfoDriver {
    private static final String TAG = "PushInfoDriver";

    /**
     * The broadcast action tells onClickPush which kind of push was tapped.
     */
    public static final String ACTION_PUSH_DOWNLOAD = "com.brinorel.market.sendPushDownload";
    public static final String ACTION_PUSH_DETAIL = "com.brinorel.market.sendPushDetail";

    // 推送类型: 1下载, 2详情
    private static final int PUSH_TYPE_DOWNLOAD = 1;

    private static PushInfoDriver pushInfoDriver;
    private Context mContext;

    private PushInfoDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushInfoDriver createInstance(Context context) {
        if (pushInfoDriver == null) {
            pushInfoDriver = new PushInfoDriver(context);
        }
        return pushInfoDriver;
    }

    public static PushInfoDriver getInstance() {
        return pushInfoDriver;
    }

    /**
     * Shows each push of a fetch.do answer as a notification.
     */
    public void showPushInfo(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            // Any result other than 1 shows nothing. A malformed answer or a missing field ends in
            // the catch, and pushes already shown stay shown.
            if (answer.getInt("result") != 1) {
                return;
            }
            JSONArray pushList = answer.getJSONArray("pushList");
            for (int i = 0; i < pushList.length(); i++) {
                showPush(pushList.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    private void showPush(JSONObject push) throws JSONException {
        int pushID = push.getInt("pushID");
        // Type 1 is a download push; every other type value is treated as a detail push.
        String action = push.getInt("type") == PUSH_TYPE_DOWNLOAD ? ACTION_PUSH_DOWNLOAD : ACTION_PUSH_DETAIL;
        Intent intent = new Intent(action);
        // Bound to this package, so only this app's receivers get the tap.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("pushID", pushID);
        intent.putExtra("resID", push.getInt("resID"));
        intent.putExtra("url", push.getString("url"));

        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.ps_notify_msg);
        views.setTextViewText(R.id.ps_title, push.getString("title"));
        views.setTextViewText(R.id.ps_context, push.getString("content"));

        // pushID is both the PendingIntent request code and the notification id, so a later push
        // with the same ID replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its
        // extras.
        Notification notification = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.ps_msg_icon)
                .setContent(views)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(mContext, pushID, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(pushID, notification);
        Log.w(TAG, "show push " + pushID + ": " + push.getString("title"));
    }

    public void onClickPush(Context context, Intent intent, String action) {
        int pushID = intent.getIntExtra("pushID", 0);
        int resID = intent.getIntExtra("resID", 0);
        String url = intent.getStringExtra("url");

        if (ACTION_PUSH_DOWNLOAD.equals(action)) {
            // processUrl gives the named values pkgName, verCode and apkUrl that are read below.
            Map<String, String> params = FileUtil.processUrl(url);
            String pkgName = params.get("pkgName");
            // For pushID 7, resID 30 and verCode 12, the record stored next is "7,30,12", and
            // getPushRecord splits it back in that order.
            int verCode = FileUtil.parseInt(params.get("verCode"));
            // 记录包名对应的推送, 安装或卸载时使用
            PropFile.set(pkgName, pushID + "," + resID + "," + verCode);

            ApkCache apkCache = ApkCache.getInstance(context);
            File apkFile = new File(FileUtil.getApkLocalPath(pkgName, verCode));
            // 下载中的文件尚不完整, 不能用来安装
            if (!apkCache.isDownloading(pkgName, verCode) && FileUtil.canBypassDownload(context, pkgName, verCode, apkFile)) {
                // A complete cached apk of that version skips the download.
                apkCache.openInstaller(apkFile);
            } else {
                apkCache.download(params.get("apkUrl"), pkgName, verCode);
            }
        } else {
            // Detail pushes open the url in whatever app handles it. The flag is needed because
            // the context need not be an activity.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(view);
        }

        // Taps of both kinds are reported, without asking for a result notice.
        submitLog(ActionLog.TYPE_CLICK, resID, pushID, false);
    }

    public void OnInstallCompleted(Context context, Intent intent) {
        // The data of a package broadcast is a package: uri, whose scheme-specific part is the
        // package name.
        String pkgName = intent.getData().getSchemeSpecificPart();
        String[] record = getPushRecord(pkgName);
        // Packages that no push brought have no record and are ignored.
        if (record != null) {
            // The record stays after the install, so a later uninstall can still be reported.
            FileUtil.removeCachedPackage(pkgName, FileUtil.parseInt(record[2]));
            // Only the install log sets needNotify to true.
            submitLog(ActionLog.TYPE_INSTALL, FileUtil.parseInt(record[1]), FileUtil.parseInt(record[0]), true);
        }
    }

    public void OnUninstallCompleted(Context context, Intent intent) {
        String pkgName = intent.getData().getSchemeSpecificPart();
        String[] record = getPushRecord(pkgName);
        if (record != null) {
            // Forgetting the record means a later install of the same package from elsewhere is
            // not reported as a push install.
            PropFile.remove(pkgName);
            submitLog(ActionLog.TYPE_UNINSTALL, FileUtil.parseInt(record[1]), FileUtil.parseInt(record[0]), false);
        }
    }

    /**
     * pushID, resID and verCode of the push that brought the package, null for other packages.
     */
    private String[] getPushRecord(String pkgName) {
        String record = PropFile.get(pkgName, null);
        return record == null ? null : record.split(",");
    }

    private void submitLog(int type, int resID, int pushID, boolean needNotify) {
        // userId is 0 and sendOnce is false for these push logs.
        PushLogMgr.getInstance().submitLog(new ActionLog(type, PushLogMgr.VIA_MARKET, resID, pushID, 0, needNotify, false));
    }
}
