/*
 * Checks RegistrantList, the list of handlers an event is posted to. Each registrant receives a
 * Message carrying its own what and an AsyncResult that pairs the userObj it registered with the
 * result and exception of the notified AsyncResult. addUnique keeps one entry per handler, and a
 * later what replaces an earlier one. remove stops delivery, and size counts the entries. Messages
 * go through the main looper, so the tests call deliver() before reading the Recorders.
 */
package com.valtanor.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event bus between GotaCallManager, the trackers and MDSVideoCallEventHandler. */
@RunWith(RobolectricTestRunner.class)
public class RegistrantListTest {

    /** A handler that keeps what it was sent (what and a copy of obj). */
    private static class Recorder extends Handler {
        /**
         * Both lists are in arrival order, so index i of results belongs to whats.get(i).
         */
        final List<Integer> whats = new ArrayList<Integer>();
        final List<AsyncResult> results = new ArrayList<AsyncResult>();

        Recorder() {
            // Tied to the main looper, so nothing arrives until deliver() idles it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            whats.add(msg.what);
            results.add((AsyncResult) msg.obj);
        }
    }

    private static void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachRegistrantGetsItsOwnWhatAndUserObjWithTheEventsResult() {
        RegistrantList list = new RegistrantList();
        Recorder tracker = new Recorder();
        Recorder screen = new Recorder();
        Object trackerTag = new Object();
        list.addUnique(tracker, 303, trackerTag);
        list.addUnique(screen, 2001, null);
        Object contacts = new Object();
        Throwable error = new RuntimeException("timeout");

        // The first constructor argument is null, yet each registrant must still receive its own
        // registered userObj. The notified result and exception are passed through unchanged.
        list.notifyRegistrants(new AsyncResult(null, contacts, error));
        deliver();

        assertEquals(List.of(303), tracker.whats);
        assertSame(trackerTag, tracker.results.get(0).userObj);
        assertSame(contacts, tracker.results.get(0).result);
        assertSame(error, tracker.results.get(0).exception);
        assertEquals(List.of(2001), screen.whats);
        assertNull(screen.results.get(0).userObj);
        assertSame(contacts, screen.results.get(0).result);

        // an event without a result (contact status change) still reaches everyone
        list.notifyRegistrants();
        deliver();
        // The no-argument notify still posts the registrant's what, with an AsyncResult whose
        // result and exception are null.
        assertEquals(List.of(2001, 2001), screen.whats);
        assertNull(screen.results.get(1).result);
        assertNull(screen.results.get(1).exception);
    }

    @Test
    public void addUniqueKeepsOneEntryPerHandlerAndRemoveStopsDelivery() {
        RegistrantList list = new RegistrantList();
        Recorder tracker = new Recorder();
        Recorder other = new Recorder();
        list.addUnique(tracker, 100, null);
        list.addUnique(tracker, 101, null);
        list.addUnique(other, 100, null);
        // The tracker was added twice but counts once, so the size is 2, not 3.
        assertEquals(2, list.size());

        list.notifyRegistrants(new AsyncResult(null, "ok", null));
        deliver();
        assertEquals("joined twice, heard once, with the latest what", List.of(101), tracker.whats);

        list.remove(tracker);
        assertEquals(1, list.size());
        list.notifyRegistrants(new AsyncResult(null, "again", null));
        deliver();
        // After remove, the tracker receives nothing more, while the other handler gets the second
        // event with its own what, 100.
        assertEquals(List.of(101), tracker.whats);
        assertEquals(List.of(100, 100), other.whats);

        list.remove(other);
        assertEquals("GotaCallManager drops events nobody listens to", 0, list.size());
    }
}
