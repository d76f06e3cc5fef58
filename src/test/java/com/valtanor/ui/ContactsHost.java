package com.valtanor.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.dataprovider.ContactDefine;
import com.valtanor.system.LoginStatusID;
import com.valtanor.system.MDSLoginTracker;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.linphone.LinphoneManager;
import org.robolectric.Robolectric;

/**
 * Starts the app as the start tests do (first-run guide with 127.0.0.1, main screen, the services
 * the app started) with a ContactServer as the dispatch server, and reads what the contact
 * screens show.
 */
final class ContactsHost {
    /** The terminal's own IMSI as the guide stores it. */
    static final String SELF = "46001710065";

    private ContactsHost() {
    }

    /**
     * The guide's Enter opens the main screen; as soon as the core exists the far side hands out
     * its HTTP port and contact-book mode; then the terminal logs in, asks for the contact book
     * and stores it (expected entries).
     */
    static ActivitySmsBase start(ContactServer server, int contactsMode, int expected) throws Exception {
        Activity guide = Robolectric.buildActivity(MDSGuideActivity.class).setup().get();
        ((EditText) guide.findViewById(R.id.editIP)).setText("127.0.0.1");
        ((EditText) guide.findViewById(R.id.edit_port)).setText("5080");
        ((EditText) guide.findViewById(R.id.mm_editIP)).setText("127.0.0.1");
        guide.findViewById(R.id.enter_main).performClick();
        idle();
        Intent next = shadowOf(guide).getNextStartedActivity();
        ActivitySmsBase main = Robolectric.buildActivity(ActivitySmsBase.class, next).setup().get();
        while (!LinphoneManager.isInstanciated() && AndroidHost.runNextService()) {
            // until the SIP/video core is up
        }
        LinphoneManager.getLc().setHttpPort(server.http.port());
        LinphoneManager.getLc().setContactsMode(contactsMode);
        assertTrue(AndroidHost.runUntil(() -> MDSLoginTracker.getInstance() != null
                && MDSLoginTracker.getInstance().getCurrentLoginStatus() == LoginStatusID.MDS_LOGIN_REGISTERED));
        assertTrue("the contact book is stored", waitFor(() -> stored() == expected));
        // the login may have stored the book more than once (one store per answer that found all
        // four lists complete): let every queued store finish
        idle();
        CountDownLatch stores = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(stores::countDown);
        assertTrue(waitFor(() -> stores.getCount() == 0 && stored() == expected));
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run until done (the first contact names take a few seconds: pinyin tables). */
    static boolean waitFor(BooleanSupplier done) throws Exception {
        return AndroidHost.runUntil(done);
    }

    static int stored() {
        try (Cursor c = AndroidHost.app().getContentResolver().query(
                ContactDefine.Contact.ALL_CONTACTS_URI, null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    /** Taps a bottom tab of the main screen (0 messages, 1 cameras, 2 contacts). */
    static void bottomTab(ActivitySmsBase main, int index) {
        ViewGroup bottom = main.findViewById(R.id.message_base_bottom);
        ((ViewGroup) bottom.getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    /** Taps a contact-kind tab of the contacts title (0 dispatchers, 1 people, 2 groups). */
    static void kindTab(ActivitySmsBase main, int index) {
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        tabs.getChildAt(index).performClick();
        idle();
    }

    /** The names the list shows, header rows included. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            TextView name = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.contact_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    static boolean shows(ListView list, List<String> expected) throws Exception {
        return waitFor(() -> rows(list).equals(expected));
    }

    /** Opens the contacts tab and taps a person's row; returns the detail screen it opens. */
    static ContactDetailActivity openDetail(ActivitySmsBase main, String name) throws Exception {
        bottomTab(main, 2);
        ListView list = main.findViewById(R.id.contacts_list);
        assertTrue(waitFor(() -> rows(list).contains(name)));
        int position = rows(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    /** A finger drawn down the list from its top, as a pull-down. */
    static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 350, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 400, 0));
        idle();
    }
}
