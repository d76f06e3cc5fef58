/*
 * Robolectric test of the dial pad opened from the dispatchers tab. It logs in as d3001 and checks
 * that a digit on the contacts tab starts nothing. It then types digits on the dispatchers tab to
 * open the pad and drives the pad's two menu items. A plain short number picks a person and "#"
 * before it picks a group, while numbers that match neither are refused with a toast and no
 * intent.
 */
package com.valtanor.gh650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.gh650.ui.DialpadActivity;
import com.valtanor.gh650.ui.GMMDSMainActivity;
import com.valtanor.httpclient.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The GH650 dial pad the dispatchers tab opens on a digit key. */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest {
    private DispatchServer server;

    @Before
    public void start() throws Exception {
        server = Handset.dispatchServer();
    }

    @After
    public void end() {
        AndroidHost.stopServices();
        server.stop();
    }

    /**
     * Presses each key in order through Handset.key, so the pad gets them as keypad input.
     */
    private static void type(Activity a, int... keys) {
        for (int k : keys) {
            Handset.key(a, k);
        }
    }

    /**
     * Picks a menu item and takes the intent it started, which is null when the pad refused the
     * number.
     */
    private static Intent callIntent(Activity pad, int item) {
        Handset.menu(pad, item);
        return shadowOf(pad).getNextStartedActivity();
    }

    @Test
    public void digitsOnTheDispatchersTabOpenTheDialPadWhichCallsTheNumberTypedOrTheGroupAfterHash() throws Exception {
        GMMDSMainActivity main = Handset.firstRun("d3001");
        Handset.logInWithContacts(server);

        Handset.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
        // A digit on the contacts tab opens nothing, and DPAD_RIGHT then returns to the
        // dispatchers tab.
        Handset.key(main, KeyEvent.KEYCODE_5);
        assertNull("not on the contacts tab", shadowOf(main).getNextStartedActivity());
        Handset.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);

        // The first digit opens the pad and is carried into its field as "1".
        Handset.key(main, KeyEvent.KEYCODE_1);
        Intent padIntent = Handset.next(main);
        assertEquals(DialpadActivity.class.getName(), padIntent.getComponent().getClassName());
        Activity pad = Handset.open(padIntent);
        assertEquals("Dial pad", pad.getTitle().toString());
        EditText digits = pad.findViewById(R.id.digits);
        assertEquals("1", digits.getText().toString());
        type(pad, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1);
        assertEquals("1001", digits.getText().toString());
        assertEquals("Push video, Pull video", Handset.menuTexts(pad));

        // Push video on 1001 calls Alice, u1001, with call attribute and use type 1. The field is
        // emptied afterwards, so the next number starts fresh.
        Intent push = callIntent(pad, 0);
        assertEquals("com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED", push.getAction());
        assertEquals("lte:u1001", push.getDataString());
        assertEquals(1, push.getIntExtra("lte call attr", 0));
        assertEquals("Alice", push.getStringExtra("lte call name"));
        assertEquals(1, push.getIntExtra("lte use type", 0));
        assertEquals("", digits.getText().toString());

        // "#1001" picks the group whose short number is 1001, Team g2001, not Alice. Pull video
        // uses attribute and use type 2.
        type(pad, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1);
        assertEquals("#1001", digits.getText().toString());
        Intent pull = callIntent(pad, 1);
        assertEquals("the group with that short number", "lte:g2001", pull.getDataString());
        assertEquals(2, pull.getIntExtra("lte call attr", 0));
        assertEquals("Team", pull.getStringExtra("lte call name"));
        assertEquals(2, pull.getIntExtra("lte use type", 0));

        // 99 matches no contact, so no intent is started and the input_number_error toast shows.
        type(pad, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
        assertNull(callIntent(pad, 0));
        assertEquals(AndroidHost.app().getString(R.string.input_number_error), ShadowToast.getTextOfLatestToast());
        // 3001 is Desk's short number. After "#" only groups count, so it fails with the group
        // error instead.
        type(pad, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1);
        assertNull("a dispatcher's number after # is no group", callIntent(pad, 0));
        assertEquals(AndroidHost.app().getString(R.string.input_number_error_for_group), ShadowToast.getTextOfLatestToast());
    }
}
