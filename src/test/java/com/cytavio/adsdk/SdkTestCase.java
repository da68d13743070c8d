package com.cytavio.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.brinorel.market.util.Config;
import com.cytavio.adsdk.api.PushApi;
import com.cytavio.adsdk.biz.download.ApkCache;
import com.cytavio.adsdk.biz.driver.PushInfoDriver;
import com.cytavio.adsdk.biz.driver.ServiceDriver;
import com.cytavio.adsdk.biz.request.ExclusiveRequestor;
import com.cytavio.adsdk.biz.request.RequestMgr;
import com.cytavio.adsdk.log.PushLogMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.PushServerStub;

/**
 * Each test starts with the SDK not yet set up, against a fresh stand-in server serving a copy
 * of the sample data of stubs/. The app's own resource apk, an installable apk of com.brinorel.market
 * at version 1, is served as apk/market.apk and as the sample push's apk/starracer.apk.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected Application app;
    protected PushServerStub server;
    protected File dataDir;
    private File bodies;

    @Before
    public void setUpSdk() throws Exception {
        // Static instances outlive a test. Clearing every static field of the class's own type
        // makes the next getInstance build afresh with this test's settings.
        for (Class<?> singleton : new Class<?>[] {PushApi.class, PushLogMgr.class, PushInfoDriver.class,
                RequestMgr.class, ApkCache.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // A request still in flight from an earlier test would leave this flag set and make the
        // shared driver drop the next request.
        Field inRequesting = ExclusiveRequestor.class.getDeclaredField("inRequesting");
        inRequesting.setAccessible(true);
        inRequesting.set(ServiceDriver.getInstance(), false);

        app = RuntimeEnvironment.getApplication();
        dataDir = Files.createTempDirectory("stub-data").toFile();
        new File(dataDir, "apk").mkdir();
        // The build's packaged resources form an apk. It is copied once per served name so each
        // has its own file.
        Files.copy(new File("target/resources.ap_").toPath(), new File(dataDir, "apk/market.apk").toPath());
        Files.copy(new File("target/resources.ap_").toPath(), new File(dataDir, "apk/starracer.apk").toPath());
        bodies = new File(dataDir, "bodies.json");
        // Working on a copy keeps writeBodies from changing stubs/data.
        Files.copy(new File("stubs/data/push.json").toPath(), bodies.toPath());
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts a stand-in on the test's data and points Config's homes at it. */
    protected PushServerStub startServer() throws Exception {
        PushServerStub stub = new PushServerStub(bodies, dataDir);
        String home = stub.start();
        // The homes must be written before PushApi.getInstance, which reads them when the SDK is
        // set up.
        app.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Config.KEY_RES_HOME, home).putString(Config.KEY_LOG_HOME, home)
                .putString(Config.KEY_PUSH_HOME, home).commit();
        return stub;
    }

    /** From now on the stand-in answers with these bodies. */
    protected void writeBodies(String json) throws Exception {
        Files.write(bodies.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling on each 20 ms round lets main-thread callbacks run that the condition may
            // depend on.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lines of the requests the stand-in got whose path ends with the method name. */
    protected long requestsTo(String method) {
        // A line reads "POST /pushservice/fetch.do json=…"; word 1 is the path, which matches
        // "fetch.do" after its last slash.
        return server.requests.stream().filter(line -> line.split(" ")[1].endsWith("/" + method)).count();
    }
}
