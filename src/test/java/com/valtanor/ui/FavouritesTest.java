/*
 * Tests that people called from a contact's detail screen become favourites, shown on
 * MDSMainActivity's grid. Each test fills a local DispatchServer with people, starts the contacts
 * host against it, and places calls that the far side hangs up. After each call it waits until the
 * favourite-person provider holds an expected number of rows, then builds MDSMainActivity and
 * reads the grid tile by tile. The last test subscribes two contacts and cancels both back to
 * back, then checks the Linphone core. Services are stopped before the server after each test.
 */
package com.valtanor.ui;

import static com.valtanor.httpclient.DispatchServer.PEOPLE;
import static com.valtanor.httpclient.DispatchServer.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.contactstatus.MDSSubscribeStatus;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Favourites: the people of finished calls, on MDSMainActivity's grid. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * A fresh server for each test: filled in serve, used by every test, stopped in end.
     */
    private DispatchServer server;

    @Before
    public void serve() throws Exception {
        server = new DispatchServer();
        // The first test expects Ann, added with 1, in the online name colour and Bob, added with
        // 0, in the offline one.
        server.lists.get(PEOPLE).add(person("46001710001", "Ann Lee", "13800000001", "101", 1));
        server.lists.get(PEOPLE).add(person("46001710002", "Bob Wu", "13800000002", "102", 0));
    }

    @After
    public void end() {
        // Stops the app's services first, while the server is still up, then the server.
        AndroidHost.stopServices();
        server.stop();
    }

    /**
     * Counts the rows of the favourite-person provider at this moment; try-with-resources closes
     * the cursor on each poll.
     */
    private static int favourites() {
        try (Cursor c = AndroidHost.app().getContentResolver().query(ContactDetailActivity.FAVORITE_PERSON,
                null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Pushes video to the person from the detail screen; the person hangs up. */
    private static void callAndHangUp(ActivitySmsBase main, String name, int favouritesAfter) throws Exception {
        // Opens the named person's detail screen from the main activity; the video-push button
        // there starts the call.
        ContactDetailActivity detail = ContactsHost.openDetail(main, name);
        detail.findViewById(R.id.detail_video_push).performClick();
        // Waits until the Linphone core holds at least one call, so get(0) below has a call to
        // hang up.
        assertTrue(AndroidHost.runUntil(() -> !LinphoneManager.getLc().getCalls().isEmpty()));
        LinphoneManager.getLc().remoteHangUp(LinphoneManager.getLc().getCalls().get(0));
        // The caller passes the count it expects afterwards, so a repeat call can assert that no
        // row is added (Ann's second call keeps 2).
        assertTrue(AndroidHost.runUntil(() -> favourites() == favouritesAfter));
        // the call screen winds down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /**
     * Builds each tile through the adapter with no recycled view and reads its name; a grid with
     * no adapter yet gives an empty list, so runUntil can keep polling.
     */
    private static List<String> tiles(GridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter a = grid.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            names.add(((TextView) a.getView(i, null, grid).findViewById(R.id.people_name)).getText().toString());
        }
        return names;
    }

    /**
     * Reads the name colour of one tile through the adapter; used only after tiles() has matched,
     * so the adapter exists.
     */
    private static int colour(GridView grid, int tile) {
        return ((TextView) grid.getAdapter().getView(tile, null, grid).findViewById(R.id.people_name))
                .getCurrentTextColor();
    }

    @Test
    public void peopleOfFinishedCallsAreFavouritesLatestFirst() throws Exception {
        server.capable = true;
        // The last argument matches the number of people on the server: 2 here, 11 in the next
        // test.
        ActivitySmsBase main = ContactsHost.start(server, 0, 2);
        callAndHangUp(main, "Ann Lee", 1);
        // After Ann and then Bob, the provider holds two favourites.
        callAndHangUp(main, "Bob Wu", 2);

        ActivityController<MDSMainActivity> controller = Robolectric.buildActivity(MDSMainActivity.class,
                new Intent(main, MDSMainActivity.class)).setup();
        MDSMainActivity favouritesScreen = controller.get();
        GridView grid = favouritesScreen.findViewById(R.id.favorite_people);
        String desk = main.getString(R.string.dms_contact_dispatcher);
        // Expected order: the dispatcher tile first, Bob (called last) before Ann, then a tile
        // with an empty name, which the message calls the add tile.
        assertTrue("the dispatcher, the favourites latest first, the add tile",
                AndroidHost.runUntil(() -> tiles(grid).equals(List.of(desk, "Bob Wu", "Ann Lee", ""))));
        // Tile 1 is Bob, tile 2 is Ann; tile 0 is the dispatcher and is not checked.
        assertEquals(main.getColor(R.color.people_name_text_offline_color), colour(grid, 1));
        assertEquals(main.getColor(R.color.people_name_text_online_color), colour(grid, 2));

        // The screen is paused for Ann's repeat call and resumed after it; the new order is
        // expected once it resumes.
        controller.pause();
        // Ann is already a favourite, so the count stays at 2.
        callAndHangUp(main, "Ann Lee", 2);
        controller.resume();
        assertTrue("a favourite called again comes first",
                AndroidHost.runUntil(() -> tiles(grid).equals(List.of(desk, "Ann Lee", "Bob Wu", ""))));
    }

    @Test
    public void theOldestOfTenFavouritesGivesWayToAnEleventh() throws Exception {
        server.capable = true;
        // Replaces the two default people with eleven made in the loop below.
        server.lists.get(PEOPLE).clear();
        for (int i = 1; i <= 11; i++) {
            // For i = 1 this adds id 46001710011, name P01, phone 13800000011 and short number
            // 111; i = 11 gives 46001710021, P11, 13800000021 and 121.
            server.lists.get(PEOPLE).add(person("460017100" + (10 + i), String.format("P%02d", i), "138000000" + (10 + i),
                    String.valueOf(110 + i), 1));
        }
        ActivitySmsBase main = ContactsHost.start(server, 0, 11);
        for (int i = 1; i <= 11; i++) {
            // The expected count rises 1 to 10, then stays at 10 for the eleventh call: ten
            // favourites at most.
            callAndHangUp(main, String.format("P%02d", i), Math.min(i, 10));
        }

        MDSMainActivity favouritesScreen = Robolectric.buildActivity(MDSMainActivity.class,
                new Intent(main, MDSMainActivity.class)).setup().get();
        GridView grid = favouritesScreen.findViewById(R.id.favorite_people);
        List<String> expected = new ArrayList<>();
        expected.add(main.getString(R.string.dms_contact_dispatcher));
        // The ten names P11 down to P02, newest first; P01, called first, is left out.
        for (int i = 11; i >= 2; i--) {
            expected.add(String.format("P%02d", i));
        }
        // The trailing empty-name tile, as in the first test.
        expected.add("");
        assertTrue("P01 is no favourite any more", AndroidHost.runUntil(() -> tiles(grid).equals(expected)));
    }

    @Test
    public void twoSubscriptionsCancelledOneRightAfterTheOtherBothEnd() throws Exception {
        ContactsHost.start(server, 0, 2);
        // the login's bind came before the service existed, which Robolectric answers without its
        // binder; bound again now, as at the next login, the screens reach the service
        MDSSubscribeStatus.getInstance().initbindSubscribeStatusServce();
        AndroidHost.idle();
        LinphoneCore core = LinphoneManager.getLc();
        // The SIP addresses built from the two people's ids, which the core keeps its friends
        // under.
        String ann = "sip:46001710001@127.0.0.1:5080";
        String bob = "sip:46001710002@127.0.0.1:5080";
        MDSSystem.getInstance().addSubscribeContact("46001710001", PubFunction.PeopleType.PERSONAL);
        MDSSystem.getInstance().addSubscribeContact("46001710002", PubFunction.PeopleType.PERSONAL);
        assertTrue("both are subscribed", AndroidHost.runUntil(
                () -> core.findFriendByAddress(ann) != null && core.findFriendByAddress(bob) != null));

        // The two cancels are sent back to back, without waiting between them.
        MDSSystem.getInstance().cancelSubscribeContact("46001710001");
        MDSSystem.getInstance().cancelSubscribeContact("46001710002");
        // Waits for Bob's friend to go; Ann's cancel came earlier, so hers must already be gone by
        // then.
        assertTrue(AndroidHost.runUntil(() -> core.findFriendByAddress(bob) == null));
        assertNull("the first cancel ends its subscription too", core.findFriendByAddress(ann));
    }
}
