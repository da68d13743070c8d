/*
 * Checks the settings layer. PropFile keeps string and int settings in msg.properties under the
 * SDK's context path, and PushConfig builds its URLs from Config's homes and moves its folders
 * with the storage state. Config reads the market's preferences and falls back to built-in
 * defaults.
 */
package com.cytavio.adsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.brinorel.market.util.Config;
import com.cytavio.adsdk.SdkTestCase;
import com.cytavio.adsdk.api.PushApi;
import com.cytavio.adsdk.util.PropFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SettingsTest extends SdkTestCase {

    @Test
    public void propFileKeepsSettingsInMsgPropertiesUnderTheContextPath() {
        PushApi.getInstance(app);
        assertTrue(new File(PushConfig.getContextPath(), "msg.properties").isFile());
        // Setting up the SDK has already stored a clientID of 36 characters.
        assertEquals(36, PropFile.get("clientID", null).length());

        PropFile.set("name", "market");
        PropFile.setInt("count", 3);
        PropFile.set("bad", "x");
        assertEquals("market", PropFile.get("name", "default"));
        assertEquals("default", PropFile.get("missing", "default"));
        // getInt falls back to the default both for a missing key and for a value that does not
        // parse, such as x.
        assertEquals(3, PropFile.getInt("count", 9));
        assertEquals(9, PropFile.getInt("bad", 9));
        assertEquals(9, PropFile.getInt("missing", 9));

        Map<String, String> values = new HashMap<String, String>();
        values.put("a", "1");
        values.put("b", "2");
        PropFile.set(values);
        // Getting a list of keys leaves missing ones out of the map rather than mapping them to
        // null.
        assertEquals(values, PropFile.get(Arrays.asList("a", "b", "missing")));
        Map<String, Integer> defaults = new HashMap<String, Integer>();
        defaults.put("a", 0);
        defaults.put("missing", 5);
        // With a map of defaults, each key gets its stored int or its default: a is 1 from the
        // file, and missing is 5.
        assertEquals("{a=1, missing=5}", new java.util.TreeMap<String, Integer>(PropFile.getInt(defaults)).toString());
        defaults.put("bad", 0);
        // One unparsable value, bad, makes the whole map call return null instead of defaults.
        assertNull(PropFile.getInt(defaults));

        // remove deletes only the named key; a set earlier is still there.
        PropFile.remove("name");
        assertEquals("default", PropFile.get("name", "default"));
        assertEquals("1", PropFile.get("a", null));
    }

    @Test
    public void pushConfigFollowsConfigsHomesAndTheStorageState() {
        PushApi.getInstance(app);
        String home = server.getHome();
        assertEquals(home + "pushservice/fetch.do", PushConfig.FETCHPUSHINFO_URL);
        assertEquals(home + "pushservice/fetchMsg.do", PushConfig.FETCHMSGINFO_URL);
        assertEquals(home + "yt/index.php/clientService/cli_interface/submit_action_log", PushConfig.SUBMITLOG_URL);
        // Without mounted storage, the context path is msg/ inside the app's files dir.
        assertEquals(app.getFilesDir().getAbsolutePath() + "/msg/", PushConfig.getContextPath());
        assertTrue(new File(PushConfig.getApkPath()).isDirectory());
        assertTrue(new File(PushConfig.getIconPath()).isDirectory());

        // After mounting, resetAllPath moves the context path to external storage and creates the
        // apk folder beneath it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PushConfig.resetAllPath();
        assertTrue(PushConfig.getContextPath().endsWith("/.android_msg/update/msg/"));
        assertTrue(new File(PushConfig.getApkPath()).isDirectory());
        assertEquals(PushConfig.getContextPath() + "apk/", PushConfig.getApkPath());
    }

    @Test
    public void configReadsTheMarketsSettingsWithTheSdkHostsAsDefaults() {
        // Cleared preferences show Config's built-in homes and the SDK switch on, as 1.
        app.getSharedPreferences(Config.PREF_NAME, 0).edit().clear().commit();
        Config config = Config.getInstance(app);
        assertEquals("http://res.sdk-host.example/", config.getResHome());
        assertEquals("http://log.sdk-host.example/", config.getLogHome());
        assertEquals("http://push.sdk-host.example/", config.getPushHome());
        assertEquals(1, config.getIsOpenThreeSDK());

        // Values under the same preference keys override each default, including the switch set to
        // 0.
        app.getSharedPreferences("config", 0).edit().putString("resHome", "http://r/").putString("logHome", "http://l/")
                .putString("pushHome", "http://p/").putInt("isOpenThreeSDK", 0).commit();
        config = Config.getInstance(app);
        assertEquals("http://r/", config.getResHome());
        assertEquals("http://l/", config.getLogHome());
        assertEquals("http://p/", config.getPushHome());
        assertEquals(0, config.getIsOpenThreeSDK());
    }
}
