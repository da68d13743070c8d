/*
 * Downloads apks on the market's thread pool, with at most one task per package name plus version
 * code. Each apk is written to the path FileUtil gives, with a progress notification whose tap
 * opens the cancel screen. mTasks is shared between callers and worker threads and is touched only
 * under its own lock. A task removes its own entry when it ends, and cancelTask removes it early
 * and marks it cancelled. A finished download is made world-readable and handed to the system
 * installer, and a failed one is deleted.
 */
package com.cytavio.adsdk.biz.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brinorel.market.R;
import com.brinorel.market.util.MarketConstants;
import com.cytavio.adsdk.biz.ui.ActivityCancelDownload;
import com.cytavio.adsdk.util.FileUtil;
import com.cytavio.adsdk.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads pushed apks into the SDK's apk folder, one task per package and version, with a
 * progress notification, then opens the installer on them.
 */
public class ApkCache {
    private static final String TAG = "ApkCache";
    /**
     * Connect and read timeout in milliseconds, 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private static ApkCache apkCache;
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Running tasks by key, the package name followed by the version code; for example "com.a.b"
     * and 12 give "com.a.b12".
     */
    private final Map<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();

    private ApkCache(Context context) {
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized ApkCache getInstance(Context context) {
        if (apkCache == null) {
            apkCache = new ApkCache(context);
        }
        return apkCache;
    }

    /**
     * The task is registered under the lock before it runs, so a second request for the same key
     * while it runs only logs a warning.
     */
    public void download(String apkUrl, String pkgName, int verCode) {
        DownloadTask task = new DownloadTask(apkUrl, pkgName, verCode);
        synchronized (mTasks) {
            if (mTasks.containsKey(task.key)) {
                Log.w(TAG, "already downloading " + task.key);
                return;
            }
            mTasks.put(task.key, task);
        }
        // Submitted outside the lock, so the map is not held while the pool takes the task.
        MarketConstants.threadPool.execute(task);
    }

    public boolean isDownloading(String pkgName, int verCode) {
        synchronized (mTasks) {
            return mTasks.containsKey(pkgName + verCode);
        }
    }

    /**
     * The version arrives as a string. The key is built from it as given, while FileUtil.parseInt
     * turns it into the number used to find the cached file.
     */
    public void cancelTask(String pkgName, String verCode) {
        String key = pkgName + verCode;
        DownloadTask task;
        synchronized (mTasks) {
            // Removing the entry first means the worker's own removal later finds another task or
            // none, and leaves the map alone.
            task = mTasks.remove(key);
        }
        if (task != null) {
            // Setting the flag under the task's lock orders it against showProgress and run's
            // final check, so no progress notification is posted after this and the cancel below
            // stays final.
            synchronized (task) {
                task.cancelled = true;
            }
        }
        FileUtil.removeCachedPackage(pkgName, FileUtil.parseInt(verCode));
        // The id is the key's hash, the same value as the task's notifyId.
        mNotificationManager.cancel(key.hashCode());
    }

    public void openInstaller(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed because the installer is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private class DownloadTask implements Runnable {
        final String key;
        /**
         * Also used as the PendingIntent request code, which keeps each task's cancel intent apart
         * from the others.
         */
        final int notifyId;
        final String apkUrl;
        final String pkgName;
        final int verCode;
        /**
         * Volatile so the download loop sees a cancel made on another thread without taking the
         * lock.
         */
        volatile boolean cancelled;
        private Notification.Builder mBuilder;

        DownloadTask(String apkUrl, String pkgName, int verCode) {
            this.apkUrl = apkUrl;
            this.pkgName = pkgName;
            this.verCode = verCode;
            key = pkgName + verCode;
            notifyId = key.hashCode();

            // 点击进度通知可取消下载
            Intent cancel = new Intent(mContext, ActivityCancelDownload.class);
            // The extras tell the cancel screen which task to stop; verCode goes in as an int.
            cancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cancel.putExtra("pkgName", pkgName);
            cancel.putExtra("verCode", verCode);
            mBuilder = new Notification.Builder(mContext)
                    .setSmallIcon(R.drawable.ps_msg_icon)
                    .setContentTitle(pkgName)
                    .setContentText(mContext.getString(R.string.ps_download))
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(mContext, notifyId, cancel, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        /**
         * Shows the progress unless the task was cancelled.
         */
        synchronized void showProgress(int percent) {
            if (!cancelled) {
                // The bar's maximum is 100, so percent runs from 0 to 100.
                mNotificationManager.notify(notifyId, mBuilder.setProgress(100, percent, false).build());
            }
        }

        public void run() {
            File apkFile = new File(FileUtil.getApkLocalPath(pkgName, verCode));
            boolean done = false;
            try {
                // Any IOException counts as a failed download, and done stays false.
                done = transfer(apkFile);
            } catch (IOException e) {
                Log.w(TAG, "download of " + apkUrl + " failed: " + e);
            }
            synchronized (mTasks) {
                // Removes only its own entry, so a newer task registered under the same key after
                // a cancel is not dropped.
                if (mTasks.get(key) == this) {
                    mTasks.remove(key);
                }
            }
            synchronized (this) {
                // A cancelled task returns without installing or deleting, because cancelTask has
                // already removed the cached package and the notification.
                if (cancelled) {
                    return;
                }
                // Done under the task's lock, so a cancel cannot slip in between the check and
                // this call.
                mNotificationManager.cancel(notifyId);
            }
            if (done) {
                // 系统安装器需要能读取该文件
                apkFile.setReadable(true, false);
                openInstaller(apkFile);
            } else {
                // A partial or rejected download is removed so it is never taken for a complete
                // cached apk.
                apkFile.delete();
            }
        }

        private boolean transfer(File apkFile) throws IOException {
            // Shows a 0% bar before connecting.
            showProgress(0);
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            try {
                // Any status other than 200 returns false before the file is opened for writing.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "download of " + apkUrl + " answered " + conn.getResponseCode());
                    return false;
                }
                // getContentLength gives -1 when the length is unknown, and the percent then stays
                // 0.
                long total = conn.getContentLength();
                long received = 0;
                int shown = 0;
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(apkFile);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        received += count;
                        // For example, 4,096,000 bytes received of 8,192,000 gives 50. The product
                        // is computed as a long, so it does not overflow an int on large files.
                        int percent = total > 0 ? (int) (received * 100 / total) : 0;
                        // Checked after each written buffer. A cancel returns false, and the
                        // finally blocks still close both streams and disconnect.
                        if (cancelled) {
                            return false;
                        }
                        // A notification is posted only when the whole percent changes, so there
                        // are at most 101 updates per download instead of one per buffer.
                        if (percent != shown) {
                            shown = percent;
                            showProgress(percent);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return true;
            } finally {
                conn.disconnect();
            }
        }
    }
}
