/*
 * Opens the dial pad popup from the contacts tab, types digits by pressing and releasing its key
 * views, and checks what the push and message buttons and a digits-and-# code do. The server holds
 * one person and a LOOKUP answer for short number 101, so the app can turn the typed number into
 * that person's uid. The push test flips server.capable between the first and second capability
 * request. This follows the order lookup, capability check, then call request. The code test
 * expects exactly one started activity, MDSHideSettingActivity.
 */
package com.valtanor.ui;

import static com.valtanor.httpclient.DispatchServer.CAPABILITY;
import static com.valtanor.httpclient.DispatchServer.LOOKUP;
import static com.valtanor.httpclient.DispatchServer.PEOPLE;
import static com.valtanor.httpclient.DispatchServer.detail;
import static com.valtanor.httpclient.DispatchServer.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The dial pad over the contacts tab: digits from its keys, call or message the number, the secret code. */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest {
    private static final String ANN = "46001710001";
    private DispatchServer server;

    @Before
    public void serve() throws Exception {
        server = new DispatchServer();
        server.lists.get(PEOPLE).add(person(ANN, "Ann Lee", "13800000001", "101", 1));
        // lookups maps a LOOKUP request's param to the details the server returns; 101 is the
        // short number the push test types.
        server.lookups.put("101", List.of(detail(ANN, "Ann Lee", "13800000001", "101", 1, 1)));
    }

    @After
    public void end() {
        AndroidHost.stopServices();
        server.stop();
    }

    /** Opens the dial pad from the contacts tab. */
    private static DialPad openDialPad(ActivitySmsBase main) {
        ContactsHost.bottomTab(main, 2);
        main.findViewById(R.id.diapad_img).performClick();
        AndroidHost.idle();
        // The pad is shown in a PopupWindow; the latest one shown in the app is taken, and its
        // content view is cast to DialPad.
        PopupWindow popup = shadowOf(AndroidHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (DialPad) popup.getContentView();
    }

    /**
     * Key ids indexed by digit value, so KEYS[c - '0'] picks the key for a digit character; '#'
     * and '*' are handled by their own ids.
     */
    private static final int[] KEYS = {R.id.dialpad_num_zero, R.id.dialpad_num_one, R.id.dialpad_num_two,
        R.id.dialpad_num_three, R.id.dialpad_num_four, R.id.dialpad_num_five, R.id.dialpad_num_six,
        R.id.dialpad_num_seven, R.id.dialpad_num_eight, R.id.dialpad_num_nine};

    /** Presses and releases the keys of the digits, as a finger does. */
    private static void type(DialPad pad, String digits) {
        for (char c : digits.toCharArray()) {
            // For example, '7' - '0' is 7, so KEYS[7] is the seven key; the input is expected to
            // hold only digits, '#' and '*'.
            int id = c == '#' ? R.id.dialpad_num_pound : c == '*' ? R.id.dialpad_num_star : KEYS[c - '0'];
            View key = pad.findViewById(id);
            // A press followed by a release, with no performClick, is all the pad gets; the assert
            // on the edit text checks that digits still arrive this way.
            key.setPressed(true);
            key.setPressed(false);
            // the window lays the pad out again (a new text size, a rotation ...)
            pad.requestLayout();
            // 20 ms of main-looper time run after each key, so work the key posted is done before
            // the next press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void digitsTypedOnTheKeysAreCalledOrMessaged() throws Exception {
        // start waits for one stored entry, the single seeded person.
        ActivitySmsBase main = ContactsHost.start(server, 0, 1);
        DialPad pad = openDialPad(main);
        type(pad, "101");
        assertEquals("101", ((EditText) pad.findViewById(R.id.diapad_edt)).getText().toString());

        // push: the number is looked up on the server, then its capability; the call request
        // follows (here the server answers that Ann cannot take it)
        server.capable = true;
        // The first capability request comes after the lookup. Once it is seen, capable is set
        // false, so the second one (the call request) is refused and the app shows
        // no_capability_error.
        pad.findViewById(R.id.diapad_video_push).performClick();
        assertTrue(AndroidHost.runUntil(() -> server.requestsTo(CAPABILITY).size() == 1));
        server.capable = false;
        assertTrue("the call request", AndroidHost.runUntil(() -> server.requestsTo(CAPABILITY).size() == 2));
        // The first LOOKUP request's param is the typed text, and the second capability request's
        // toUid is the uid the lookup returned.
        assertEquals("101", server.requestsTo(LOOKUP).get(0).form().get("param"));
        assertEquals(ANN, server.requestsTo(CAPABILITY).get(1).form().get("toUid"));
        assertTrue(AndroidHost.runUntil(() -> main.getString(R.string.no_capability_error)
                .equals(ShadowToast.getTextOfLatestToast())));

        // message: the messaging screen for the number's contact
        server.capable = true;
        pad.findViewById(R.id.diapad_send_message).performClick();
        // The chat screen starts only after the app has resolved the number, so runUntil waits for
        // the intent before it is popped.
        assertTrue(AndroidHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySmsBase.ACTION_NEW_MESSAGE, chat.getAction());
        assertEquals(ANN, chat.getStringExtra("number"));
    }

    @Test
    public void secretCodeOpensTheHiddenSettingsOnce() throws Exception {
        ActivitySmsBase main = ContactsHost.start(server, 0, 1);
        DialPad pad = openDialPad(main);
        // After the full code has been typed, only one activity has been started: the first get
        // returns the hidden-settings intent, and the next returns null.
        type(pad, "20145510##");
        Intent hidden = shadowOf(main).getNextStartedActivity();
        assertEquals(MDSHideSettingActivity.class.getName(), hidden.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
