/*
 * Checks the request layer against the stub server. Each request type posts its JSON to its own
 * path and hands the body to its requestor. A status other than success becomes a failure with
 * that code, and an unreachable server is retried and ends in an exception. An ExclusiveRequestor
 * sends one request at a time. Recorder turns every callback into a string and counts down a
 * latch, so a test can block until handleRequestCompleted runs.
 */
package com.cytavio.adsdk.biz.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytavio.adsdk.SdkTestCase;
import com.cytavio.adsdk.api.PushApi;
import com.cytavio.adsdk.log.ActionLog;
import com.cytavio.adsdk.log.PushLogMgr;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestMgrTest extends SdkTestCase {

    /** Records what a listener hears, in order. */
    static class Recorder extends ExclusiveRequestor {
        /**
         * The list is thread safe because callbacks arrive from the request thread while the test
         * reads it; the latch counts once, so one Recorder serves one completion.
         */
        final List<String> heard = new CopyOnWriteArrayList<String>();
        final CountDownLatch completed = new CountDownLatch(1);

        public void onRequestSucceeded(String responseStr) {
            heard.add("succeeded " + responseStr);
        }

        public void onRequestFailed(int errCode) {
            heard.add("failed " + errCode);
        }

        public void onRequestException() {
            heard.add("exception");
        }

        protected void handleRequestCompleted(boolean successed, BaseRequest request) {
            heard.add("completed " + successed);
            completed.countDown();
        }

        List<String> await() throws InterruptedException {
            // Fails the test if no completion arrives within 40 seconds, then returns what was
            // heard.
            assertTrue(completed.await(40, TimeUnit.SECONDS));
            return heard;
        }
    }

    @Test
    public void eachRequestReachesItsUrlWithItsParamsAndHearsTheBody() throws Exception {
        PushApi.getInstance(app);
        // Each row is the request line the stub should log: path, then the form field with its
        // JSON; the field is json on pushservice paths and data on the others.
        String[][] expected = {
                {"/pushservice/fetch.do", "json={\"fetchType\":2,\"clientID\":\"c1\",\"networkType\":0,\"appVercode\":\"1\",\"pushVercode\":\"1\"}"},
                {"/pushservice/getPushConfig.do", "json={\"clientID\":\"c1\",\"networkType\":0,\"appVercode\":\"1\",\"pushVercode\":\"1\"}"},
                {"/pushservice/fetchMsg.do", "json={\"clientID\":\"c1\",\"networkType\":0,\"appVercode\":\"1\",\"pushVercode\":\"1\"}"},
                {"/yt/index.php/clientService/cli_interface/get_user_personal_msg", "data={\"user_id\":\"7\"}"},
                {"/yt/index.php/clientService/cli_interface/submit_action_log",
                        "data={\"clientID\":\"c1\",\"actionType\":1,\"actionVia\":1,\"resID\":10,\"pushID\":5,\"userID\":7,\"pkgName\":\"com.brinorel.market\"}"},
                {"/yt/index.php/clientService/cli_interface/batch_submit_action_log", "data={\"clientID\":\"c1\",\"logStr\":\"1,1,10,5,7|a|\"}"},
        };
        // Only the start of each body is checked, which is why the fetch body is cut off at the
        // push list.
        String[] bodies = {"{\"result\":1,\"pushList\":[", "{\"result\":1}", "{\"result\":1}", "{\"result\":1}",
                "{\"result\":1,\"gold\":5}", "{\"result\":1}"};
        // A new Recorder and array are built on each pass, since a Recorder's latch fires only
        // once; only element i is sent.
        for (int i = 0; i < expected.length; i++) {
            Recorder recorder = new Recorder();
            BaseRequest[] requests = {
                    new FetchPushInfoRequest(2, "c1", recorder),
                    new FetchPushConfigRequest("c1", recorder),
                    new FetchMsgInfoRequest("c1", recorder),
                    new FetchUserMsgInfoRequest(7, recorder),
                    new SubmitLogRequest("c1", new ActionLog(1, PushLogMgr.VIA_MARKET, 10, 5, 7, false, false), recorder),
                    new SubmitBatchLogRequest("c1", "1,1,10,5,7|a|", recorder),
            };
            RequestMgr.getInstance().request(requests[i]);
            List<String> heard = recorder.await();
            assertEquals(2, heard.size());
            assertTrue(heard.get(0), heard.get(0).startsWith("succeeded " + bodies[i]));
            assertEquals("completed true", heard.get(1));
            // getResponse must hold the same body that onRequestSucceeded received.
            assertEquals(heard.get(0).substring("succeeded ".length()), requests[i].getResponse());
            // The stub logs requests in arrival order, so request i is line i.
            assertEquals("POST " + expected[i][0] + " " + expected[i][1], server.requests.get(i));
        }
    }

    @Test
    public void anotherStatusIsAFailureWithThatStatus() throws Exception {
        // With no bodies in the file, the stub answers 404; the requestor hears failed 404 and
        // then an unsuccessful completion.
        writeBodies("{}");
        PushApi.getInstance(app);
        Recorder recorder = new Recorder();
        RequestMgr.getInstance().request(new FetchPushConfigRequest("c1", recorder));
        assertEquals(Arrays.asList("failed 404", "completed false"), recorder.await());
    }

    @Test
    public void aServerThatNeverAnswersIsTriedConnTryTimesThenAnException() throws Exception {
        // This socket accepts each connection and closes it at once, and tries counts the
        // connections.
        final ServerSocket closing = new ServerSocket(0);
        final AtomicInteger tries = new AtomicInteger();
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = closing.accept();
                        tries.incrementAndGet();
                        socket.close();
                    }
                } catch (Exception closed) {
                }
            }
        }.start();
        // Points pushHome at that socket before the SDK is set up, so the config request goes
        // there.
        app.getSharedPreferences("config", 0).edit()
                .putString("pushHome", "http://127.0.0.1:" + closing.getLocalPort() + "/").commit();
        PushApi.getInstance(app);

        Recorder recorder = new Recorder();
        RequestMgr.getInstance().request(new FetchPushConfigRequest("c1", recorder));
        // Three connections and then onRequestException: the request is tried three times before
        // it gives up.
        assertEquals(Arrays.asList("exception", "completed false"), recorder.await());
        assertEquals(3, tries.get());
        closing.close();
    }

    @Test
    public void anExclusiveRequestorDropsARequestWhileItsOwnIsInFlight() throws Exception {
        PushApi.getInstance(app);
        Recorder recorder = new Recorder();
        // The second send comes while the first is in flight and is dropped, not queued: after
        // completion and a pause, the server has seen one request.
        recorder.sendRequest(new FetchPushConfigRequest("c1", recorder));
        recorder.sendRequest(new FetchMsgInfoRequest("c1", recorder));
        recorder.await();
        Thread.sleep(200);
        assertEquals(1, server.requests.size());

        // Once its first request has completed, the same requestor can send again.
        recorder.sendRequest(new FetchMsgInfoRequest("c1", recorder));
        waitFor("the request after completion", () -> server.requests.size() == 2);
        assertTrue(server.requests.get(1).contains("fetchMsg.do"));
    }
}
