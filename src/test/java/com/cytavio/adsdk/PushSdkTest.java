/*
 * Drives the push SDK end to end under Robolectric against the stub server set up by SdkTestCase.
 * The launcher activity starts UpdateService, and the service fetches pushes and shows them as
 * notifications. Tapping a notification fires its pending intent into a download or a page, and
 * system or market broadcasts feed the SDK's receivers. Most tests trigger a step and then poll
 * with waitFor while idling the main looper, because downloads and log uploads finish on other
 * threads. Logs are counted by scanning the stub's request lines, so each log assertion depends on
 * the upload having reached the server.
 */
package com.cytavio.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinorel.market.R;
import com.brinorel.market.util.Config;
import com.cytavio.adsdk.api.PushApi;
import com.cytavio.adsdk.biz.ui.ActivityCancelDownload;
import com.cytavio.adsdk.biz.ui.ActivityTest;
import com.cytavio.adsdk.config.PushConfig;
import com.cytavio.adsdk.log.ActionLog;
import com.cytavio.adsdk.log.PushLogMgr;
import com.cytavio.adsdk.log.PushLogStore;
import com.cytavio.adsdk.service.UpdateService;
import com.cytavio.adsdk.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PushSdkTest extends SdkTestCase {
    /**
     * Cached apks are named by package name plus version code plus .apk: com.no at version 3 gives
     * com.no3.apk in the cancel test. This is the sample download push's file under that rule.
     */
    private static final String STAR_RACER_APK = "com.example.starracer12.apk";

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the SDK as its launcher activity does, then runs the service it started. */
    private ServiceController<UpdateService> startAndFetch() throws Exception {
        Robolectric.buildActivity(ActivityTest.class).setup();
        // The activity's start request is only queued on the shadow application, so it is pulled
        // off and checked before the service is built from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // Start id 1 runs the first fetch; the wait for two notifications matches the pushes with
        // ids 5 and 6 that the tests tap.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        waitFor("the pushes", () -> shadowOf(notifications()).size() == 2);
        return service;
    }

    private void tap(int pushID) throws Exception {
        // Sends the notification's content intent as a tap would, then idles the main looper so
        // whatever it targets is handled before the caller checks.
        shadowOf(notifications()).getNotification(pushID).contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Intent nextActivity() throws Exception {
        // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
        // a local; the first non-null started activity ends the wait.
        Intent[] started = new Intent[1];
        waitFor("an activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Delivers a broadcast with data to the receivers whose manifest filters match it, as the
     * system does; Robolectric's own delivery leaves out the filters' data schemes.
     */
    private void deliver(String action, String uri) throws Exception {
        Intent intent = new Intent(action, Uri.parse(uri));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, so this also checks that the manifest filter separates
        // actions by their data scheme; the receiver is then built by reflection and called
        // directly.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void assertInstaller(Intent intent, String apkName) {
        // An installer launch is an ACTION_VIEW with the package-archive MIME type whose data path
        // is the named apk inside PushConfig's apk folder.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(new File(PushConfig.getApkPath(), apkName).getPath(), intent.getData().getPath());
    }

    private long logsOfType(int type) {
        // The comma after the type keeps type 1 from also matching 10 or 12 in the JSON line.
        return server.requests.stream().filter(line -> line.contains("\"actionType\":" + type + ",")).count();
    }

    @Test
    public void theLauncherActivityStartsTheServiceAndStopsItWhenDestroyed() {
        // Setting up the activity starts UpdateService and creates the log manager singleton;
        // destroying the activity stops that same service.
        ActivityController<ActivityTest> activity = Robolectric.buildActivity(ActivityTest.class).setup();
        assertEquals(new ComponentName(app, UpdateService.class), shadowOf(app).getNextStartedService().getComponent());
        assertTrue(PushLogMgr.getInstance() != null);
        activity.destroy();
        assertEquals(new ComponentName(app, UpdateService.class), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void theServiceShowsEachFetchedPushAndDropsASecondFetchInFlight() throws Exception {
        // The first fetch has finished by now; start ids 2 and 3 arrive back to back, and only two
        // fetch.do requests in all means the third command was dropped while the second was in
        // flight.
        startAndFetch().startCommand(0, 2).startCommand(0, 3);
        // The pause gives a would-be third fetch time to reach the server before the count.
        Thread.sleep(300);
        assertEquals(2, requestsTo("fetch.do"));
        // The notifications use custom remote views, so each one is inflated into a scratch
        // FrameLayout to read its title and text views.
        View view = shadowOf(notifications()).getNotification(5).contentView.apply(app, new FrameLayout(app));
        assertEquals("Star Racer", ((TextView) view.findViewById(R.id.ps_title)).getText().toString());
        assertEquals("The new racing game, free to download", ((TextView) view.findViewById(R.id.ps_context)).getText().toString());
        view = shadowOf(notifications()).getNotification(6).contentView.apply(app, new FrameLayout(app));
        assertEquals("Weekend picks", ((TextView) view.findViewById(R.id.ps_title)).getText().toString());
    }

    @Test
    public void tappingADownloadPushDownloadsTheApkThenOpensTheInstaller() throws Exception {
        startAndFetch();
        // Push 5 is a download push: the apk is requested once and saved under its cache name at
        // the size served.
        tap(5);
        assertInstaller(nextActivity(), STAR_RACER_APK);
        assertTrue(requestsTo("starracer.apk") == 1);
        assertEquals(new File(dataDir, "apk/starracer.apk").length(), new File(PushConfig.getApkPath(), STAR_RACER_APK).length());
        waitFor("the tap log", () -> logsOfType(ActionLog.TYPE_CLICK) == 1);
        // The click log carries resID 10 and pushID 5 of the tapped push.
        assertTrue(server.requests.stream().anyMatch(line -> line.contains("\"resID\":10,\"pushID\":5")));
        // The progress notification is keyed by the hash of the cache name without .apk, and it is
        // gone once the installer has opened.
        assertNull(shadowOf(notifications()).getNotification("com.example.starracer12".hashCode()));
    }

    @Test
    public void anApkAlreadyCachedOpensTheInstallerWithoutADownload() throws Exception {
        // Sets up the SDK first so that PushConfig's apk folder exists for the copy below.
        PushApi.getInstance(app);
        Files.copy(new File(dataDir, "apk/market.apk").toPath(), new File(PushConfig.getApkPath(), "com.brinorel.market1.apk").toPath());
        // This broadcast is the market's own download request; the url's pkgName and verCode name
        // a file already cached, so market.apk is never requested.
        app.sendBroadcast(new Intent("com.brinorel.market.sendPushDownload").putExtra("pushID", 8).putExtra("resID", 9)
                .putExtra("url", server.getHome() + "apk/market.apk?pkgName=com.brinorel.market&verCode=1"));
        assertInstaller(nextActivity(), "com.brinorel.market1.apk");
        waitFor("the tap log", () -> logsOfType(ActionLog.TYPE_CLICK) == 1);
        assertEquals(0, requestsTo("market.apk"));
    }

    @Test
    public void tappingADetailPushOpensItsPage() throws Exception {
        startAndFetch();
        // Push 6 is a detail push: tapping it opens its page with ACTION_VIEW and logs a click
        // with resID 11 and pushID 6.
        tap(6);
        Intent page = nextActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(server.getHome() + "detail/picks.html"), page.getData());
        waitFor("the tap log", () -> logsOfType(ActionLog.TYPE_CLICK) == 1);
        assertTrue(server.requests.stream().anyMatch(line -> line.contains("\"resID\":11,\"pushID\":6")));
    }

    @Test
    public void theProgressNotificationLetsTheUserCancelTheDownload() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 takes a free port. The handler announces 100000 bytes but sends 1000 and then
        // holds until the latch is released, so each download stays in progress.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger transfers = new AtomicInteger();
        slow.createContext("/", exchange -> {
            transfers.incrementAndGet();
            exchange.sendResponseHeaders(200, 100000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            try {
                // The 20-second bound stops a handler thread from hanging if the latch is never
                // released.
                release.await(20, TimeUnit.SECONDS);
                out.write(new byte[99000]);
            } catch (Exception stopped) {
            }
            exchange.close();
        });
        // A cached pool lets both transfers block at once; the server's default executor would
        // serve one exchange at a time.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        PushApi.getInstance(app);
        String home = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
        for (String pkgName : new String[] {"com.yes", "com.no"}) {
            app.sendBroadcast(new Intent("com.brinorel.market.sendPushDownload").putExtra("pushID", 1)
                    .putExtra("url", home + "a.apk?pkgName=" + pkgName + "&verCode=3"));
            // Waits until this package's first 1000 bytes are on disk, so both downloads are
            // mid-transfer before going on.
            waitFor("the transfer", () -> new File(FileUtil.getApkLocalPath(pkgName, 3)).length() == 1000);
        }
        // This repeats the request for com.no while its transfer runs; transfers staying at 2
        // below shows that no new connection is opened.
        app.sendBroadcast(new Intent("com.brinorel.market.sendPushDownload").putExtra("url", home + "a.apk?pkgName=com.no&verCode=3"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (String pkgName : new String[] {"com.yes", "com.no"}) {
            // Progress notifications are keyed by the hash of package name plus version code, so
            // com.yes at 3 uses the hash of com.yes3; the content intent opens the cancel dialog.
            Notification progress = shadowOf(notifications()).getNotification((pkgName + 3).hashCode());
            Intent cancel = shadowOf(progress.contentIntent).getSavedIntent();
            assertEquals(ActivityCancelDownload.class.getName(), cancel.getComponent().getClassName());
            ActivityCancelDownload dialog = Robolectric.buildActivity(ActivityCancelDownload.class, cancel).setup().get();
            // com.yes answers yes and com.no answers no; either button finishes the dialog.
            dialog.findViewById(pkgName.equals("com.yes") ? R.id.ps_btn_yes : R.id.ps_btn_no).performClick();
            assertTrue(dialog.isFinishing());
        }
        // Yes deleted the partial file and removed its notification; no left the download running.
        assertFalse(new File(FileUtil.getApkLocalPath("com.yes", 3)).exists());
        assertNull(shadowOf(notifications()).getNotification(("com.yes" + 3).hashCode()));
        assertTrue(new File(FileUtil.getApkLocalPath("com.no", 3)).exists());
        assertEquals(2, transfers.get());

        // Releasing the server lets only com.no finish, so one installer opens and no second
        // activity follows, even after a pause.
        release.countDown();
        assertInstaller(nextActivity(), "com.no3.apk");
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(FileUtil.getApkLocalPath("com.yes", 3)).exists());
        slow.stop(0);
    }

    @Test
    public void installAndUninstallOfAPushedAppAreLogged() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<String>();
        startAndFetch();
        // The listener gets each submitted log's result; an entry reads type, resID and the gold
        // from the response.
        PushLogMgr.getInstance().setSubmitLogListener((result, type, resId, userId) -> heard.add(type + " " + resId + " " + result.getGold()));
        tap(5);
        nextActivity();
        File apk = new File(PushConfig.getApkPath(), STAR_RACER_APK);

        // A package that was not pushed is ignored. Only the tapped push's package yields one
        // install log with resID 10 and gold 5, and its apk is then deleted from the cache.
        deliver(Intent.ACTION_PACKAGE_ADDED, "package:com.other");
        deliver(Intent.ACTION_PACKAGE_ADDED, "package:com.example.starracer");
        waitFor("the install log", () -> heard.size() == 1);
        assertEquals(Collections.singletonList(ActionLog.TYPE_INSTALL + " 10 5"), heard);
        assertFalse(apk.exists());

        deliver(Intent.ACTION_PACKAGE_REMOVED, "package:com.other");
        deliver(Intent.ACTION_PACKAGE_REMOVED, "package:com.example.starracer");
        waitFor("the uninstall log", () -> logsOfType(ActionLog.TYPE_UNINSTALL) == 1);
        // A second removal of the same package must add no uninstall log, and no further install
        // log may appear.
        deliver(Intent.ACTION_PACKAGE_REMOVED, "package:com.example.starracer");
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, logsOfType(ActionLog.TYPE_INSTALL));
        assertEquals(1, logsOfType(ActionLog.TYPE_UNINSTALL));
    }

    @Test
    public void bootUnlockAndConnectivityStartTheServiceWhenItIsNotRunning() {
        // Each of the three actions on its own must start UpdateService while the activity manager
        // lists no running services.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT, ConnectivityManager.CONNECTIVITY_ACTION}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(action, UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // Once the shadow activity manager lists UpdateService as running, a boot broadcast starts
        // nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UpdateService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theNetworkBackUploadsTheSavedLogsOnceTheSdkIsSetUp() throws Exception {
        // This broadcast comes before the SDK is set up; the check below that the first request is
        // the batch shows that nothing was sent here.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PushApi.getInstance(app);
        // Stores one click log (resID 10, pushID 5, userID 0) for the next connectivity broadcast
        // to upload.
        new PushLogStore(app).saveLog(new ActionLog(ActionLog.TYPE_CLICK, PushLogMgr.VIA_MARKET, 10, 5, 0, false, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the batch", () -> requestsTo("batch_submit_action_log") == 1);
        // The saved log is packed as type, via, resID, pushID and userID joined by commas, then
        // the app's package between bars.
        assertTrue(server.requests.get(0).contains("\"logStr\":\"1,1,10,5,0|com.brinorel.market|\""));
        // The store is empty once its logs have been uploaded.
        assertNull(new PushLogStore(app).getLog());
    }

    @Test
    public void mountingStorageMovesTheSdkFoldersToIt() throws Exception {
        PushApi.getInstance(app);
        // With no external storage, the context path lies under the app's files dir; a
        // media-mounted broadcast moves it to .android_msg/update/msg/.
        assertTrue(PushConfig.getContextPath().startsWith(app.getFilesDir().getAbsolutePath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        deliver(Intent.ACTION_MEDIA_MOUNTED, "file:///sdcard");
        assertTrue(PushConfig.getContextPath().endsWith("/.android_msg/update/msg/"));
    }

    @Test
    public void withTheSdkSwitchedOffTheReceiversDoNothing() throws Exception {
        // The market's switch set to 0 turns the SDK off: no broadcast below may start a service,
        // open a page or send a request, even with a saved log pending.
        app.getSharedPreferences(Config.PREF_NAME, 0).edit().putInt(Config.KEY_IS_OPEN_THREE_SDK, 0).commit();
        PushApi.getInstance(app);
        new PushLogStore(app).saveLog(new ActionLog(ActionLog.TYPE_CLICK, PushLogMgr.VIA_MARKET, 10, 5, 0, false, false));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent("com.brinorel.market.sendPushDetail").putExtra("url", "http://example.invalid/"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The pause gives any background upload time to reach the server before the request list
        // is checked as empty.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.requests.isEmpty());
    }
}
