/*
 * main passes its two arguments through system properties, runs the test with JUnitCore, prints
 * each failure's trace and exits with 0 on success or 1 otherwise. The test polls the notification
 * manager every 50 ms for up to WAIT_MS, idling the main looper each time so posted work runs. It
 * then renders each notification's custom view to read the title and text, tears the activity down
 * and reports whether a service stop was recorded.
 */
package com.brinorel.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinorel.market.util.Config;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import stubs.PushServerStub;

/**
 * The start: runs the stand-in server of stubs/, points Config's homes at it, launches the
 * manifest's launcher activity under Robolectric and does the host's part (creates the service
 * it started, runs the main looper) until the pushes are shown, then prints them.
 * Arguments: the stand-in's data file and its data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Upper bound on the wait for the first notification, 30 seconds.
     */
    private static final long WAIT_MS = 30000;

    public static void main(String[] args) {
        // JUnitCore creates the test instance itself, so the arguments travel through system
        // properties.
        System.setProperty("start.bodies", args[0]);
        System.setProperty("start.data", args[1]);
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Robolectric's log output goes to stdout, so the SDK's Log calls appear beside the
        // [start] lines.
        ShadowLog.stream = System.out;
        PushServerStub server = new PushServerStub(new File(System.getProperty("start.bodies")),
                new File(System.getProperty("start.data")));
        // start returns the base address that all three homes point to.
        String home = server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Written before the activity launches, so code that reads Config afterwards sees the
        // PushServerStub's address; commit writes synchronously.
        app.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Config.KEY_RES_HOME, home)
                .putString(Config.KEY_LOG_HOME, home)
                .putString(Config.KEY_PUSH_HOME, home)
                .commit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves this package's launcher activity, whose class is then loaded by name.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        System.out.println("[start] launching " + launcher.activityInfo.name);
        // setup drives the activity through create, start, resume and visible.
        ActivityController<?> activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class), launch).setup();

        // Robolectric records startService calls instead of running the services, so the first
        // recorded one is taken here and built by hand.
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("[start] creating the started service " + service.getComponent().getClassName());
        // Runs create, then one start command with flags 0 and start id 1.
        Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Requests complete on pool threads, but the main looper only runs when idled here.
        // Without the idle, the showPushInfo posted by ServiceDriver would never run.
        for (long end = System.currentTimeMillis() + WAIT_MS; shown.isEmpty(); shown = shadowOf(manager).getAllNotifications()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no push was shown within " + WAIT_MS + " ms");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("[start] notifications shown: " + shown.size());
        for (Notification notification : shown) {
            // Applying the custom content view inflates it, so the title and text set by
            // PushInfoDriver can be read back.
            View view = notification.contentView.apply(app, new FrameLayout(app));
            System.out.println("[start]   " + ((TextView) view.findViewById(R.id.ps_title)).getText()
                    + " - " + ((TextView) view.findViewById(R.id.ps_context)).getText());
        }
        activity.pause().stop().destroy();
        // Reports whether any stopService call had been recorded by this point.
        System.out.println("[start] service stopped: " + (shadowOf(app).getNextStoppedService() != null));
        // Shut down last, after the SDK's requests have been answered.
        server.stop();
    }
}
