package com.valtanor.gh650;

import static org.junit.Assert.assertTrue;

import com.valtanor.AndroidHost;
import com.valtanor.httpclient.LocalHttpServer;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.LoginStatusID;
import com.valtanor.system.MDSLoginTracker;
import com.valtanor.ui.ContactHelper;

import java.io.IOException;

import org.linphone.LinphoneManager;

/**
 * The dispatch server's HTTP side on 127.0.0.1 for the GH650 tests: its address book (two
 * people, a group sharing Alice's short number, a dispatch desk, a camera) and the contacts'
 * capability answer.
 */
final class DispatchServer {
    static final String BOOK = "/mdcs/queryAddrBookController/";
    static final int CONTACTS = 5;

    final LocalHttpServer http;
    /** When false the address book requests fail (HTTP 500). */
    volatile boolean answers = true;

    DispatchServer() throws IOException {
        http = new LocalHttpServer(0);
        book("ueQueryAllSub", "{\"id\":\"u1001\",\"name\":\"Alice\",\"num\":\"13800001001\",\"snum\":\"1001\",\"fid\":\"f1\",\"status\":1},"
                + "{\"id\":\"u1002\",\"name\":\"Bob\",\"num\":\"13800001002\",\"snum\":\"1002\",\"fid\":\"f1\",\"status\":0}");
        book("ueQueryAllGroup", "{\"id\":\"g2001\",\"name\":\"Team\",\"num\":\"2001\",\"snum\":\"1001\",\"fid\":\"f1\"}");
        book("ueQueryAllDispatcher", "{\"id\":\"d3001\",\"name\":\"Desk\",\"num\":\"3001\",\"snum\":\"3001\",\"fid\":\"f1\",\"status\":1}");
        book("ueQueryAllCamera", "{\"id\":\"c4001\",\"name\":\"Gate\",\"num\":\"4001\",\"snum\":\"4001\",\"fid\":\"f1\",\"ip\":\"\",\"lat\":\"\",\"lng\":\"\",\"status\":1}");
        http.route(BOOK + "queryCapability", (r, ex) -> LocalHttpServer.send(ex, 200,
                "{\"obj\":{\"data\":{\"callIn\":true,\"callOut\":true}}}"));
    }

    private void book(String path, String entries) {
        http.route(BOOK + path, (r, ex) -> {
            if (answers) {
                LocalHttpServer.send(ex, 200, "{\"obj\":{\"data\":[" + entries + "]}}");
            } else {
                LocalHttpServer.send(ex, 500, "down");
            }
        });
    }

    /**
     * Runs the services the start asked for and logs in; the core has the server's HTTP port
     * from its creation on, so the address book the login asks for comes from here.
     */
    void logIn() throws Exception {
        AndroidHost.runServices(service -> {
            if (service instanceof GotaCallService) {
                LinphoneManager.getLc().setHttpPort(http.port());
            }
        });
        assertTrue("logged in", AndroidHost.runUntil(() -> MDSLoginTracker.getInstance() != null
                && MDSLoginTracker.getInstance().getCurrentLoginStatus() == LoginStatusID.MDS_LOGIN_REGISTERED));
    }

    /** Logs in; the address book the login asks for arrives. */
    void logInWithContacts() throws Exception {
        logIn();
        assertTrue("the address book arrived", Handset.runUntil(
                () -> new ContactHelper(AndroidHost.app()).GetAllContacts().size() == CONTACTS));
    }

    void stop() {
        http.stop();
    }
}
