package com.valtanor.ui;

import com.valtanor.httpclient.LocalHttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The dispatch server's contact book over HTTP on 127.0.0.1, as the terminal asks for it: the four
 * lists (people, groups, cameras, dispatchers), the lookup by number or IMSI and the capability
 * query. Entries are JSON objects in the server's field names.
 */
class ContactServer {
    static final String PEOPLE = "/mdcs/queryAddrBookController/ueQueryAllSub";
    static final String GROUPS = "/mdcs/queryAddrBookController/ueQueryAllGroup";
    static final String CAMERAS = "/mdcs/queryAddrBookController/ueQueryAllCamera";
    static final String DISPATCHERS = "/mdcs/queryAddrBookController/ueQueryAllDispatcher";
    static final String LOOKUP = "/mdcs/queryAddrBookController/ueQuerySubByNumOrImsi";
    static final String CAPABILITY = "/mdcs/queryAddrBookController/queryCapability";

    final LocalHttpServer http;
    final Map<String, List<String>> lists = new ConcurrentHashMap<>();
    /** Lookup answers by the number or IMSI asked for; anything else finds nobody. */
    final Map<String, List<String>> lookups = new ConcurrentHashMap<>();
    volatile boolean capable = true;
    /** The four lists answer with a server error. */
    volatile boolean listsFail;

    ContactServer() throws IOException {
        http = new LocalHttpServer(0);
        for (String path : new String[] {PEOPLE, GROUPS, CAMERAS, DISPATCHERS}) {
            lists.put(path, new CopyOnWriteArrayList<>());
            http.route(path, (r, ex) -> LocalHttpServer.send(ex, listsFail ? 500 : 200,
                    listsFail ? "busy" : data(lists.get(path))));
        }
        http.route(LOOKUP, (r, ex) -> {
            List<String> found = lookups.get(r.form().get("param"));
            LocalHttpServer.send(ex, 200, found == null
                    ? "{\"success\":true,\"obj\":{\"data\":\"\"}}" : data(found));
        });
        http.route(CAPABILITY, (r, ex) -> LocalHttpServer.send(ex, 200,
                "{\"success\":true,\"obj\":{\"data\":{\"callIn\":" + capable + ",\"callOut\":" + capable + "}}}"));
    }

    private static String data(List<String> entries) {
        return "{\"success\":true,\"obj\":{\"data\":[" + String.join(",", entries) + "]}}";
    }

    static String person(String id, String name, String num, String snum, int status) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"num\":\"" + num + "\",\"snum\":\"" + snum
                + "\",\"fid\":\"f1\",\"status\":" + status + "}";
    }

    static String group(String id, String name, String snum) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"num\":\"" + id + "\",\"snum\":\"" + snum
                + "\",\"fid\":\"f1\"}";
    }

    static String camera(String id, String name, int status) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"num\":\"" + id + "\",\"snum\":\"\",\"fid\":\"f1\","
                + "\"ip\":\"127.0.0.1\",\"lat\":\"\",\"lng\":\"\",\"utype\":\"5\",\"status\":" + status + "}";
    }

    /** A lookup record (it carries its user type). */
    static String detail(String id, String name, String num, String snum, int utype, int status) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"num\":\"" + num + "\",\"snum\":\"" + snum
                + "\",\"fid\":\"f1\",\"utype\":" + utype + ",\"status\":" + status + "}";
    }

    void stop() {
        http.stop();
    }
}
