/*
 * Tests HttpClientUtil's async and sync requests against a LocalHttpServer created fresh for each
 * test on a free port. Async calls report through Result, which releases the waiting test at the
 * first callback. Result records the kind of every callback, joining names with "+", so one
 * assertion proves exactly one kind arrived. The tests cover a form POST and a query GET, failures
 * by status (500, and 404 from an unrouted path) and errors when nothing listens. The sync calls
 * are checked to send headers or form fields, to return an open Response, and to return null when
 * the connection fails.
 */
package com.valtanor.httpclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtanor.httpclient.LocalHttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The requests the contact, group, capability and update screens make through HttpClientUtil,
 * against a local server playing the dispatch server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {

    private LocalHttpServer server;

    /** Records which callback came, with its argument. */
    static class Result implements Callbacks {
        /**
         * A count of one: await returns at the first callback, while later ones are still
         * recorded.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> which = new AtomicReference<>();
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onResponse(Object response) {
            finish("response", response);
        }

        @Override
        public void onFailure(int statuscode) {
            finish("failure", statuscode);
        }

        @Override
        public void onError(IOException e) {
            finish("error", e);
        }

        private void finish(String name, Object v) {
            // a second callback for the same request would overwrite and show in the counts
            which.set(which.get() == null ? name : which.get() + "+" + name);
            value.set(v);
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if no callback comes within 10 seconds.
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws IOException {
        server = new LocalHttpServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postSendsItsParamsAsFormAndGetAsQueryAndTheReplyBodyArrivesAsText() throws Exception {
        String reply = "{\"obj\":{\"data\":[{\"id\":\"4600001\",\"name\":\"Ann\"}]}}";
        server.route("/mdcs/queryAddrBookController/ueQuerySubByNumOrImsi",
                (r, ex) -> LocalHttpServer.send(ex, 200, reply));
        server.route("/mdcs/fileUploadController/getUniqueFileId",
                (r, ex) -> LocalHttpServer.send(ex, 200, "{\"fileId\":\"f-77\"}"));

        RequestParam params = new RequestParam();
        params.put("param", "4600001");
        // A space and an ampersand check the form encoding: the server must decode the value back
        // to me 1&2.
        params.put("uid", "me 1&2");
        Result post = new Result();
        HttpClientUtil.getInstance().asyncHttpPost(
                server.base() + "/mdcs/queryAddrBookController/ueQuerySubByNumOrImsi", params, post);
        post.await();
        assertEquals("response", post.which.get());
        assertEquals(reply, post.value.get());
        LocalHttpServer.Recorded sent = server.requestsTo("/mdcs/queryAddrBookController/ueQuerySubByNumOrImsi").get(0);
        assertEquals("POST", sent.method);
        assertTrue(sent.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("4600001", sent.form().get("param"));
        assertEquals("me 1&2", sent.form().get("uid"));

        RequestParam query = new RequestParam();
        query.put("type", "1");
        Result get = new Result();
        HttpClientUtil.getInstance().asyncHttpGet(server.base() + "/mdcs/fileUploadController/getUniqueFileId",
                query, get);
        get.await();
        assertEquals("{\"fileId\":\"f-77\"}", get.value.get());
        // The GET parameter must arrive at the server, as the test reads it back with form().
        assertEquals("1", server.requestsTo("/mdcs/fileUploadController/getUniqueFileId").get(0).form().get("type"));
        // the replies turn into the callers' beans
        assertEquals("f-77", GsonUtils.jsonToBean2((String) get.value.get(),
                com.valtanor.httpclient.upload.GetFileIdResult.class).getFileId());

        Result getNoParams = new Result();
        // Null parameters must still produce a request and a response callback.
        HttpClientUtil.getInstance().asyncHttpGet(server.base() + "/mdcs/fileUploadController/getUniqueFileId",
                null, getNoParams);
        getNoParams.await();
        assertEquals("response", getNoParams.which.get());
    }

    @Test
    public void aRefusedRequestReachesOnFailureWithItsStatusAndNoAnswerReachesOnError() throws Exception {
        server.route("/mdcs/queryAddrBookController/queryCapability",
                (r, ex) -> LocalHttpServer.send(ex, 500, "server error"));
        RequestParam params = new RequestParam();
        params.put("fromUid", "me");
        Result failed = new Result();
        HttpClientUtil.getInstance().asyncHttpPost(
                server.base() + "/mdcs/queryAddrBookController/queryCapability", params, failed);
        failed.await();
        // The pause gives a late second callback time to show up in which before it is checked.
        Thread.sleep(200); // no second callback follows
        assertEquals("failure", failed.which.get());
        assertEquals(500, failed.value.get());

        Result notFound = new Result();
        // This path has no route, so the local server answers 404.
        HttpClientUtil.getInstance().asyncHttpGet(server.base() + "/mdcs/vitalSignsController/getSMTZData", null,
                notFound);
        notFound.await();
        assertEquals("failure", notFound.which.get());
        assertEquals(404, notFound.value.get());

        int closedPort;
        // The socket takes a free port and closes, so a connection to that port is refused and
        // must end in onError with an IOException.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Result noServer = new Result();
        HttpClientUtil.getInstance().asyncHttpGet("http://127.0.0.1:" + closedPort + "/mdcs/x", null, noServer);
        noServer.await();
        assertEquals("error", noServer.which.get());
        assertTrue(noServer.value.get() instanceof IOException);
    }

    @Test
    public void syncRequestsSendTheirHeadersOrFormAndHandBackTheOpenResponse() throws Exception {
        // The handler echoes the RANGE header so the test can see it was sent.
        server.route("/files/a.jpg", (r, ex) -> LocalHttpServer.send(ex, 200, "range " + r.headers.getFirst("RANGE")));
        server.route("/mdcs/fileUploadController/checkChunk",
                (r, ex) -> LocalHttpServer.send(ex, 200, "{\"isExist\":\"1\",\"chunk\":\"" + r.form().get("chunk") + "\"}"));

        Map<String, String> headers = new HashMap<>();
        headers.put("RANGE", "bytes=51200-");
        // The Response comes back open, so try-with-resources closes it after the body is read.
        try (Response rsp = HttpClientUtil.getInstance().syncHttpGet(server.base() + "/files/a.jpg", headers)) {
            assertNotNull(rsp);
            assertEquals("range bytes=51200-", rsp.body().string());
        }

        RequestParam form = new RequestParam();
        form.put("fileId", "f1");
        form.put("chunk", "3");
        form.put("chunkSize", "1048576");
        try (Response rsp = HttpClientUtil.getInstance().syncHttpPost(
                server.base() + "/mdcs/fileUploadController/checkChunk", form)) {
            assertTrue(rsp.isSuccessful());
            assertEquals("{\"isExist\":\"1\",\"chunk\":\"3\"}", rsp.body().string());
        }
        Map<String, String> sent = server.requestsTo("/mdcs/fileUploadController/checkChunk").get(0).form();
        assertEquals("f1", sent.get("fileId"));
        assertEquals("1048576", sent.get("chunkSize"));

        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // On a refused connection both sync calls return null instead of throwing.
        assertNull(HttpClientUtil.getInstance().syncHttpGet("http://127.0.0.1:" + closedPort + "/files/a.jpg", headers));
        assertNull(HttpClientUtil.getInstance().syncHttpPost("http://127.0.0.1:" + closedPort + "/mdcs/x", form));
    }
}
