/*
 * Feeds two dispatch-server messages into LinphoneManager's core and checks that GotaCallManager
 * hands each one to a handler registered for event 307 as a GpsRequest. The LTR message starts a
 * request: the start and stop times, interval and offset come from its XML, while the request id
 * and dispatch name come from the third argument. The LCTR message cancels by REQ_ID and has no
 * third argument. firstRun and logIn must run first so that the manager and the core exist.
 */
package com.valtanor.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtanor.AndroidHost;
import com.valtanor.common.GpsRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;

/**
 * A position request from the dispatch server (event 307). In this build (isForEchat) the GPS
 * manager neither binds the report service nor listens to 307, so what runs is GotaCallManager
 * turning the server's message into the GpsRequest its 307 listeners get.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsRequestTest {

    @After
    public void end() {
        AndroidHost.stopServices();
    }

    @Test
    public void aPositionRequestAndItsCancelReachThe307ListenersAsGpsRequests() throws Exception {
        AndroidHost.firstRun();
        AndroidHost.logIn();

        List<GpsRequest> requests = new CopyOnWriteArrayList<>();
        // The handler runs on the main looper, so requests only arrive while runUntil lets that
        // looper run.
        GotaCallManager.getInstance().registerGotaCallListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The manager's message obj is an AsyncResult, and the GpsRequest is its result.
                requests.add((GpsRequest) ((AsyncResult) msg.obj).result);
            }
        }, 307, null);

        LinphoneManager.getLc().serverMessage("sip:dis01@127.0.0.1",
                "<LOCATION><CMD>LTR</CMD><START_TIME>20240105083000</START_TIME>"
                        + "<STOP_TIME>20240105093000</STOP_TIME><INTERVAL>000030</INTERVAL>"
                        + "<GMT_OFF>+08</GMT_OFF></LOCATION>",
                "sip:127.0.0.1;name=\"dis01\",reqid=42");
        assertTrue(AndroidHost.runUntil(() -> requests.size() == 1));
        GpsRequest start = requests.get(0);
        assertFalse(start.iscancel);
        // req_id comes from reqid=42 and dispatchName from name="dis01" in the third argument, not
        // from the XML body.
        assertEquals("42", start.req_id);
        assertEquals("dis01", start.dispatchName);
        assertEquals("20240105083000", start.startTime);
        assertEquals("20240105093000", start.stopTime);
        assertEquals("000030", start.interval);
        assertEquals("+08", start.timeZone);

        LinphoneManager.getLc().serverMessage("sip:dis01@127.0.0.1",
                "<LOCATION><CMD>LCTR</CMD><REQ_ID>42</REQ_ID></LOCATION>", null);
        assertTrue(AndroidHost.runUntil(() -> requests.size() == 2));
        assertTrue(requests.get(1).iscancel);
        assertEquals("42", requests.get(1).req_id);
    }
}
