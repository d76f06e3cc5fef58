/*
 * Robolectric test of the first run on a GH650. The guide screen offers an IMSI and stores the one
 * typed in preferences under key_IMSI, and Enter opens the main screen. DPAD_RIGHT and DPAD_LEFT
 * then move between three tabs, contacts, dispatchers and the tab with Photo and settings.
 * Comparing the screen's text shows that the outer tabs stay put on a further press.
 */
package com.valtanor.gh650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.gh650.ui.GMMDSMainActivity;
import com.valtanor.gh650.ui.MDS650GuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The GH650 first-run guide's IMSI, then the main screen's tabs under the D-pad. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The app's default shared preferences, where the guide stores the IMSI.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidHost.app());

    @After
    public void end() {
        AndroidHost.stopServices();
    }

    @Test
    public void guideSavesTheImsiTypedAndTheDpadSwitchesTheMainScreensTabs() {
        // The model is set before the guide is built, so the guide starts as on a GH650.
        ShadowBuild.setModel("GH650");
        Activity guide = Robolectric.buildActivity(MDS650GuideActivity.class).setup().get();
        EditText imsi = guide.findViewById(R.id.edit_IMSI);
        assertEquals("the handset's IMSI (none stored on the device: the guide's fallback)",
                "460030956060010", imsi.getText().toString());
        imsi.setText("460001234567890");
        ((EditText) guide.findViewById(R.id.editMMIP)).setText("127.0.0.1");
        guide.findViewById(R.id.rlEnterMain).performClick();
        // The IMSI is stored when Enter is clicked.
        assertEquals("460001234567890", prefs.getString("key_IMSI", null));

        // The main screen opens on the dispatchers tab.
        GMMDSMainActivity main = (GMMDSMainActivity) Handset.open(Handset.next(guide));
        String dispatchers = AndroidHost.screen(main);
        assertTrue(dispatchers, dispatchers.contains(main.getString(R.string.dms_contact_dispatcher_name)));

        // The tab right of dispatchers holds Photo and the settings entry.
        Handset.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        String more = AndroidHost.screen(main);
        assertTrue(more, more.contains("Photo") && more.contains(main.getString(R.string.dms_setting)));
        assertFalse(more, more.contains(main.getString(R.string.dms_contact_dispatcher_name)));
        Handset.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("the last tab stays", more, AndroidHost.screen(main));

        // Two presses left pass the dispatchers tab and land on contacts.
        Handset.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
        Handset.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
        String contacts = AndroidHost.screen(main);
        assertTrue(contacts, contacts.contains("People") && contacts.contains("Groups"));
        assertFalse(contacts, contacts.contains("Photo"));
        Handset.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("the first tab stays", contacts, AndroidHost.screen(main));
    }
}
