package com.valtanor.httpclient;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The dispatch server's HTTP side on 127.0.0.1 as the terminal asks it at and after the login:
 * the address book's four lists (people, groups, cameras, dispatchers: empty until a test adds
 * entries, JSON objects in the server's field names), the lookup by number or IMSI and the
 * capability query. Other paths a test adds with route().
 */
public class DispatchServer extends LocalHttpServer {
    public static final String BOOK = "/mdcs/queryAddrBookController/";
    public static final String PEOPLE = BOOK + "ueQueryAllSub";
    public static final String GROUPS = BOOK + "ueQueryAllGroup";
    public static final String CAMERAS = BOOK + "ueQueryAllCamera";
    public static final String DISPATCHERS = BOOK + "ueQueryAllDispatcher";
    public static final String LOOKUP = BOOK + "ueQuerySubByNumOrImsi";
    public static final String CAPABILITY = BOOK + "queryCapability";

    public final Map<String, List<String>> lists = new ConcurrentHashMap<>();
    /** Lookup answers by the number or IMSI asked for; anything else finds nobody. */
    public final Map<String, List<String>> lookups = new ConcurrentHashMap<>();
    /** Whether contacts can take calls (both ways). */
    public volatile boolean capable = true;
    /** The four lists answer with a server error. */
    public volatile boolean listsFail;
    /** Until this opens the four lists' answers wait (a test sees what the terminal shows meanwhile). */
    public volatile CountDownLatch listsHeld = new CountDownLatch(0);

    public DispatchServer() throws IOException {
        // Port 0 takes any free port; base() gives the address the terminal is pointed at.
        super(0);
        for (String path : new String[] {PEOPLE, GROUPS, CAMERAS, DISPATCHERS}) {
            // Each list path has its own list from the start, so a test adds to lists.get(PEOPLE)
            // without creating it.
            lists.put(path, new CopyOnWriteArrayList<>());
            route(path, (r, ex) -> {
                try {
                    // The default latch is already open, so answers go straight out; a test holds
                    // them by setting a latch of 1. The 60 s cap ends the wait even if nobody
                    // opens it.
                    listsHeld.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // listsFail is read per request, so a test can switch it between fetches.
                send(ex, listsFail ? 500 : 200, listsFail ? "busy" : data(lists.get(path)));
            });
        }
        route(LOOKUP, (r, ex) -> {
            List<String> found = lookups.get(r.form().get("param"));
            // Nobody found answers with data "" rather than an empty array.
            send(ex, 200, found == null ? "{\"success\":true,\"obj\":{\"data\":\"\"}}" : data(found));
        });
        route(CAPABILITY, (r, ex) -> send(ex, 200,
                "{\"success\":true,\"obj\":{\"data\":{\"callIn\":" + capable + ",\"callOut\":" + capable + "}}}"));
    }

    @Override
    public void stop() {
        // Opens the current latch so handlers still holding list answers finish rather than wait
        // up to 60 s.
        listsHeld.countDown();
        super.stop();
    }

    private static String data(List<String> entries) {
        // Entries are joined as given: two entries give "data":[a,b], none give "data":[].
        return "{\"success\":true,\"obj\":{\"data\":[" + String.join(",", entries) + "]}}";
    }

    /** A person or a dispatcher. */
    public static String person(String id, String name, String num, String snum, int status) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"num\":\"" + num + "\",\"snum\":\"" + snum
                + "\",\"fid\":\"f1\",\"status\":" + status + "}";
    }

    public static String group(String id, String name, String num, String snum) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"num\":\"" + num + "\",\"snum\":\"" + snum
                + "\",\"fid\":\"f1\"}";
    }

    public static String camera(String id, String name, int status) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"num\":\"" + id + "\",\"snum\":\"\",\"fid\":\"f1\","
                + "\"ip\":\"127.0.0.1\",\"lat\":\"\",\"lng\":\"\",\"utype\":\"5\",\"status\":" + status + "}";
    }

    /** A lookup record (it carries its user type). */
    public static String detail(String id, String name, String num, String snum, int utype, int status) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"num\":\"" + num + "\",\"snum\":\"" + snum
                + "\",\"fid\":\"f1\",\"utype\":" + utype + ",\"status\":" + status + "}";
    }
}
