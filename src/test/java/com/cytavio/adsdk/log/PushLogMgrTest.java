/*
 * Checks PushLogMgr against the test server. A submitted ActionLog is posted and its result
 * reaches the host's listener. A log that fails to send, or finds no network, is kept in
 * PushLogStore unless it is send-once. uploadLog is checked to post every saved log as one logStr
 * batch, empty the store first, and put the batch back if the post fails.
 */
package com.cytavio.adsdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cytavio.adsdk.SdkTestCase;
import com.cytavio.adsdk.api.PushApi;
import com.cytavio.adsdk.api.SubmitLogResult;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushLogMgrTest extends SdkTestCase {
    /**
     * The listener writes here, and waitFor polls it from the test thread, so the list is
     * copy-on-write.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();

    private PushLogMgr startLogging() {
        // PushApi is set up with the app before PushLogMgr is used, as every test here does.
        PushApi.getInstance(app);
        PushLogMgr pushLogMgr = PushLogMgr.getInstance();
        pushLogMgr.setSubmitLogListener((SubmitLogResult result, int type, int resId, int userId) ->
                heard.add(result.isSuccess() + " gold " + result.getGold() + " type " + type + " res " + resId + " user " + userId));
        return pushLogMgr;
    }

    private static ActionLog log(int resId, boolean needNotify, boolean sendOnce) {
        // Every log is an install via the market with push id 5 and user 7, so its saved form is
        // "2,1,<res>,5,7|com.brinorel.market|".
        return new ActionLog(ActionLog.TYPE_INSTALL, PushLogMgr.VIA_MARKET, resId, 5, 7, needNotify, sendOnce);
    }

    @Test
    public void aLogThatAsksForItReachesTheHostListenerWithTheAnswer() throws Exception {
        startLogging().submitLog(log(10, true, false));
        waitFor("the listener", () -> !heard.isEmpty());
        assertEquals("true gold 5 type 2 res 10 user 7", heard.get(0));
        assertTrue(server.requests.get(0).contains("\"actionType\":2,\"actionVia\":1,\"resID\":10,\"pushID\":5,\"userID\":7"));
        // A successful submit leaves nothing saved.
        assertNull(new PushLogStore(app).getLog());
    }

    @Test
    public void failedAndOfflineLogsAreSavedUnlessSendOnce() throws Exception {
        // The server answers with result 0, so the submit fails. A needNotify log still reaches
        // the listener, and a failure the server answered is not saved.
        writeBodies("{\"submit_action_log\":{\"result\":0}}");
        PushLogMgr pushLogMgr = startLogging();
        pushLogMgr.submitLog(log(10, true, false));
        waitFor("the listener", () -> !heard.isEmpty());
        assertEquals("false gold 0 type 2 res 10 user 7", heard.get(0));
        assertNull(new PushLogStore(app).getLog());

        // With no answer for the method, both posts fail. Log 11 is saved and notified, while
        // send-once log 12 is neither saved nor heard.
        writeBodies("{}");
        pushLogMgr.submitLog(log(11, true, false));
        pushLogMgr.submitLog(log(12, false, true));
        waitFor("both answers", () -> server.requests.size() == 3 && heard.size() == 2);
        // waitFor only waits for the requests and the listener, so this pause gives log 11 time to
        // be saved.
        Thread.sleep(200);
        assertEquals("false gold 0 type 2 res 11 user 7", heard.get(1));
        assertEquals("2,1,11,5,7|com.brinorel.market|", new PushLogStore(app).getLog());

        // With no active network nothing is posted: log 13 is saved at once, send-once log 14 is
        // dropped, and the request count stays at 3.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pushLogMgr.submitLog(log(13, false, false));
        pushLogMgr.submitLog(log(14, false, true));
        assertEquals("2,1,11,5,7|com.brinorel.market|2,1,13,5,7|com.brinorel.market|", new PushLogStore(app).getLog());
        assertEquals(3, server.requests.size());
    }

    @Test
    public void uploadLogSendsTheSavedLogsAsOneBatchAndPutsAFailedBatchBack() throws Exception {
        PushLogMgr pushLogMgr = startLogging();
        PushLogStore store = new PushLogStore(app);
        store.saveLog(log(10, false, false));
        store.saveLog(log(11, false, false));
        pushLogMgr.uploadLog();
        // The store is emptied before the batch is posted.
        assertNull(store.getLog());
        waitFor("the batch", () -> server.requests.size() == 1);
        assertTrue(server.requests.get(0).endsWith("\"logStr\":\"2,1,10,5,7|com.brinorel.market|2,1,11,5,7|com.brinorel.market|\"}"));

        // With an empty store, a second upload sends no request.
        pushLogMgr.uploadLog();
        assertEquals(1, server.requests.size());

        // This post fails, so the batch is written back to the store.
        writeBodies("{}");
        store.saveLog(log(12, false, false));
        pushLogMgr.uploadLog();
        waitFor("the failed batch put back", () -> store.getLog() != null);
        assertEquals("2,1,12,5,7|com.brinorel.market|", store.getLog());
        assertEquals(2, server.requests.size());
    }
}
