/*
 * Checks how FileUtil splits a download URL into its params, and when an apk already on disk may
 * be kept instead of downloading it again.
 */
package com.cytavio.adsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytavio.adsdk.SdkTestCase;
import com.cytavio.adsdk.api.PushApi;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class FileUtilTest extends SdkTestCase {

    @Test
    public void processUrlSplitsTheDownloadUrlFromItsDecodedParams() {
        // The part before "?" becomes apkUrl and overrides the query's own apkUrl=x. The empty
        // pair from "&&" is skipped, values are percent-decoded, and a key with no "=" maps to "".
        Map<String, String> params = FileUtil.processUrl("http://h/a.apk?pkgName=com.a&verCode=12&&name=a%20b&apkUrl=x&flag");
        assertEquals("http://h/a.apk", params.get("apkUrl"));
        assertEquals("com.a", params.get("pkgName"));
        assertEquals("12", params.get("verCode"));
        assertEquals("a b", params.get("name"));
        assertEquals("", params.get("flag"));

        // With no query, only apkUrl is set.
        params = FileUtil.processUrl("http://h/a.apk");
        assertEquals(1, params.size());
        assertEquals("http://h/a.apk", params.get("apkUrl"));
        assertNull(params.get("pkgName"));
    }

    @Test
    public void canBypassDownloadKeepsOnlyAnApkOfThePackageAtTheVersionOrNewer() throws Exception {
        // PushApi is set up first, before the local apk path is asked for.
        PushApi.getInstance(app);
        File apk = new File(FileUtil.getApkLocalPath("com.brinorel.market", 1));
        // No file exists yet, so the download cannot be skipped.
        assertFalse(FileUtil.canBypassDownload(app, "com.brinorel.market", 1, apk));

        File market = new File(dataDir, "apk/market.apk");
        Files.copy(market.toPath(), apk.toPath());
        assertTrue(FileUtil.canBypassDownload(app, "com.brinorel.market", 1, apk));
        assertTrue(apk.exists());

        // The same file is rejected when version 2 is asked for, and a rejected file is deleted.
        assertFalse(FileUtil.canBypassDownload(app, "com.brinorel.market", 2, apk));
        assertFalse(apk.exists());

        Files.copy(market.toPath(), apk.toPath());
        // A package name that does not match is rejected, and the file is deleted too.
        assertFalse(FileUtil.canBypassDownload(app, "com.other", 1, apk));
        assertFalse(apk.exists());

        File broken = new File(FileUtil.getApkLocalPath("com.brinorel.market", 3));
        // Three bytes are not a readable apk, so the file is rejected and removed.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        assertFalse(FileUtil.canBypassDownload(app, "com.brinorel.market", 3, broken));
        assertFalse(broken.exists());
    }
}
