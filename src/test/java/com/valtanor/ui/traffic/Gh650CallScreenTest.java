/*
 * Sets the handset model and two cameras before starting the app, then dials a push and has the
 * far side answer it. The test then steers the call: the D-pad switches to the front camera, and
 * the options menu's third entry ends the call.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import com.valtanor.AndroidHost;
import com.valtanor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * On a GH65X handset: the call screen with the gh650.videotraffic parts, driven by
 * the handset's keys and its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class Gh650CallScreenTest {
    private CallHost host;

    @Before
    public void start() throws Exception {
        // The model is set before start(), so it is already in place when the app opens the call
        // screen.
        ShadowBuild.setModel("GH650");
        // Gives the switch a front camera at index 1, which is the device number checked below.
        CallHost.twoCameras();
        host = CallHost.start();
    }

    @After
    public void end() {
        host.stop();
    }

    @Test
    public void aPushIsSteeredWithTheHandsetsKeysAndMenu() throws Exception {
        CallHost.dial("46000000042", 1, "Ann", 1);
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        assertEquals("  TextView: Ann\n  TextView: Waiting\n", AndroidHost.screen(screen));
        // An outgoing call shows only the hang-up image while it waits.
        assertTrue(CallHost.visible(screen, R.id.image_hangup));
        assertFalse(CallHost.visible(screen, R.id.image_answer));

        LinphoneCall call = host.call();
        host.lc.remoteAnswer(call);
        assertTrue(AndroidHost.runUntil(() -> MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()));
        assertTrue(AndroidHost.screen(screen), AndroidHost.screen(screen).startsWith("  TextView: Ann\n  TextView: 00:00\n"));

        // the D-pad switches the camera of a push and shows the camera image
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // Both the down and up events are sent, as one key press. The camera switch is awaited
        // with runUntil rather than checked at once.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(AndroidHost.runUntil(() -> host.lc.getVideoDevice() == 1));
        assertTrue(CallHost.visible(screen, R.id.image_switch_camera));

        // the menu key opens the call's menu; End call ends it
        screen.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        ListView menu = shadowOf(AndroidHost.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            entries.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        assertEquals("[Switch camera, Take picture, End call]", entries.toString());
        // Position 2 is End call in the list just checked.
        menu.performItemClick(null, 2, 2);
        assertTrue(AndroidHost.runUntil(() -> call.getState() == LinphoneCall.State.CallEnd
                && MDSVideoCallStatusManager.getInstance().getActiveStatus() == null));
        assertNull(MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall());
    }
}
