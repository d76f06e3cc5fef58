/*
 * Drives the chat screens with a fresh ChatHost per test and follows each send until the
 * server_unregister toast appears. Each check then reads one of three things: the messages stored
 * in the sms table (through count), the requests the local server recorded, or the text left in
 * the editor. write fills the editor and taps send. The picture and video cases first run the
 * picker or recorder activity on its own, then hand its result back through answer, which steps
 * the main activity through the lifecycle Android would give it. The order inside each test
 * matters: threads are seeded with ChatHost.text or groupText before host.open can find them by
 * name.
 */
package com.valtanor.ui.sms;

import static com.valtanor.ui.sms.ChatHost.ALICE;
import static com.valtanor.ui.sms.ChatHost.TEAM;
import static com.valtanor.ui.sms.ChatHost.count;
import static com.valtanor.ui.sms.ChatHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.sms.capturevideo.CustomRecordActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Writing and sending. In this build (the eChat flavour,
 * MDSApplication.isForEchat) the terminal never logs in to the messaging server, so every send
 * ends at FragmentEdit's login check with "not logged in" and nothing is stored, handed to the
 * messaging layer or uploaded; these tests go as far as the program goes: the composer and its
 * recipient, the chat's editor and the capability question, the image picker, the video recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private ChatHost host;
    /**
     * Text of R.string.server_unregister, read once in setUp; every send in these tests is judged
     * finished when the latest toast equals it.
     */
    private String notLoggedIn;

    @Before
    public void setUp() throws Exception {
        // A new host for each test, stopped again in tearDown, so every test starts from
        // host.start() or its own activity build.
        host = new ChatHost();
        notLoggedIn = AndroidHost.app().getString(R.string.server_unregister);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Looks the editor up on the current activity on each call, so it also works after the shown
     * fragment has changed.
     */
    private void write(String text) {
        ((EditText) host.main.get().findViewById(R.id.message_content_edt)).setText(text);
        host.main.get().findViewById(R.id.message_sendbt).performClick();
    }

    /**
     * Used after a refused send to show that the typed text stays in the editor.
     */
    private String editorText() {
        return ((EditText) host.main.get().findViewById(R.id.message_content_edt)).getText().toString();
    }

    @Test
    public void aNewMessageShowsItsRecipientAndItsSendStopsAtTheMissingLogin() throws Exception {
        ActivitySmsBase main = host.start();

        // the threads list's "new message": the composer, with the contact button for a recipient
        main.findViewById(R.id.message_newsms_ibt).performClick();
        waitFor(() -> host.content() instanceof FragmentNewMessage);
        assertEquals(main.getString(R.string.compose_msg_title),
                ((TextView) main.findViewById(R.id.titlebar_content)).getText().toString());
        // The composer hides the chat's bottom bar, so only the composer's own fields take input.
        assertEquals(View.GONE, main.findViewById(R.id.message_base_bottom).getVisibility());
        main.findViewById(R.id.smscontact_ibt).performClick();
        // The contact button only starts a picker for a result; no result is returned here, so the
        // recipient field is filled by the intent below instead.
        assertEquals("action.ztegota.person.single", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        main.findViewById(R.id.titlebar_left_button).performClick();
        waitFor(() -> host.content() instanceof FragmentThreadsList);

        // "send message" on a contact's detail screen opens the composer for that contact
        Intent compose = new Intent(ActivitySmsBase.ACTION_NEW_MESSAGE).putExtra("number", ALICE)
                .putExtra("person", "Alice").putExtra("chattype", "chat").putExtra("usertype", "1");
        // newIntent delivers the compose intent to the running activity, the way a contact's
        // detail screen would.
        host.main.newIntent(compose);
        waitFor(() -> host.content() instanceof FragmentNewMessage);
        assertEquals("Alice", ((EditText) main.findViewById(R.id.message_recipient_edt)).getText().toString());

        write("hello Alice");
        waitFor(() -> notLoggedIn.equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one capability query: the send reached the question to the server before the
        // login check stopped it.
        assertEquals(1, host.server.requestsTo("/mdcs/queryAddrBookController/queryCapability").size());
        // Nothing stored: the sms table is still empty, since this thread had no earlier message.
        assertEquals(0, count("sms", null));
        assertEquals("hello Alice", editorText());
        assertTrue(host.content() instanceof FragmentNewMessage);
    }

    @Test
    public void aNewMessageForAContactOpensTheComposerWhenTheMainScreenStartsWithIt() throws Exception {
        // host.start() is not used here: the activity is built with the compose intent as its
        // launch intent, so the saved server settings are committed before the build and the login
        // follows it.
        AndroidHost.savedServer().commit();
        Intent compose = new Intent(AndroidHost.app(), ActivitySmsBase.class).setAction(ActivitySmsBase.ACTION_NEW_MESSAGE)
                .putExtra("number", ALICE).putExtra("person", "Alice").putExtra("chattype", "chat")
                .putExtra("usertype", "1");
        // setup() runs create, start and resume, so the composer here must come from the launch
        // intent, not from newIntent.
        host.main = Robolectric.buildActivity(ActivitySmsBase.class, compose).setup();
        AndroidHost.logIn(host.server);

        waitFor(() -> host.content() instanceof FragmentNewMessage);
        assertEquals("Alice", ((EditText) host.main.get().findViewById(R.id.message_recipient_edt)).getText().toString());
    }

    @Test
    public void aTextToAContactOrAGroupStopsAtTheMissingLogin() throws Exception {
        host.start();
        ChatHost.text(ALICE, "hello");
        // Seeds a group thread named Team, so host.open("Team") below finds it; the sender is
        // given as "Alice(number)".
        ChatHost.groupText(TEAM, "Alice(" + ALICE + ")", "meeting at 5");

        // to a person: the server is asked first whether Alice can be reached
        host.open("Alice");
        write("hi Alice");
        waitFor(() -> notLoggedIn.equals(ShadowToast.getTextOfLatestToast()));
        // The capability query carries the recipient's number in its form field toUid.
        assertEquals(ALICE, host.server.requestsTo("/mdcs/queryAddrBookController/queryCapability").get(0)
                .form().get("toUid"));
        // One row, the seeded "hello": the typed reply was not stored.
        assertEquals(1, count("sms", "number = ?", ALICE));
        assertEquals("hi Alice", editorText());
        host.main.get().findViewById(R.id.titlebar_left_button).performClick();
        waitFor(() -> host.content() instanceof FragmentThreadsList);

        // to a group: no question to the server
        ShadowToast.reset();
        // The toast was reset just before, so the wait below can only pass on the group send's own
        // toast.
        host.open("Team");
        write("hi all");
        waitFor(() -> notLoggedIn.equals(ShadowToast.getTextOfLatestToast()));
        // Still one query in total: the group send asked the server nothing.
        assertEquals(1, host.server.requestsTo("/mdcs/queryAddrBookController/queryCapability").size());
        assertEquals(1, count("sms", "number = ?", TEAM));
    }

    /** Android's media store: the pictures on the device (one here). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query returns this file whatever URI,
         * projection or selection it is given.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are fixed to name, path and size; the requested projection is ignored.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE});
            // One row only, with the size cast to int; a file over 2 GB would wrap to a wrong
            // value.
            c.addRow(new Object[] {picture.getName(), picture.getPath(), (int) picture.length()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, matching the one PNG the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are no-ops: the picker only reads from the media store.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Android's part while another screen is in front: this one pauses, then gets the result and resumes. */
    private void answer(ShadowActivity.IntentForResult request, int code, Intent data) {
        // The main activity is paused and stopped while the other screen is in front, receives the
        // result in that state, then restarts; the final idle runs whatever the result handling
        // posted to the main looper.
        host.main.pause().stop();
        shadowOf(host.main.get()).receiveResult(request.intent, code, data);
        host.main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPicturePickedFromTheGalleryStopsAtTheMissingLogin() throws Exception {
        // A real 40×30 PNG in the external Pictures folder, so the path the provider reports
        // points to an existing file.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        MediaStoreProvider.picture = new File(pictures, "beach.png");
        try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the provider under MediaStore.AUTHORITY, so the picker's media store queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivitySmsBase main = host.start();
        ChatHost.text(ALICE, "send me the photo");
        host.open("Alice");

        // the editor's "+" shows the panel; "picture" asks for several images
        main.findViewById(R.id.ibt_add_content).performClick();
        // Runs pending main-looper work so the "+" panel is shown before its picture button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.ibt_add_picture).isShown());
        main.findViewById(R.id.ibt_add_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityImages.ACTION_IMAGE_MULTIPLE, pick.intent.getAction());

        // the picker: albums with their counts, the album's grid, one picture ticked, send
        ActivityController<ActivityImages> picker = Robolectric.buildActivity(ActivityImages.class, new Intent(pick.intent)).setup();
        // "(1)" is the picture album holding the one file from the provider; the wait covers the
        // picker loading it off the main thread.
        waitFor(() -> "(1)".equals(((TextView) picker.get().findViewById(R.id.tv_images_picture)).getText().toString()));
        assertEquals("(0)", ((TextView) picker.get().findViewById(R.id.tv_images_camera)).getText().toString());
        picker.get().findViewById(R.id.llayout_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView gv = picker.get().findViewById(R.id.gv_images);
        // The cell is built straight from the adapter, so the test can tick it without a laid-out
        // grid.
        View cell = gv.getAdapter().getView(0, null, gv);
        cell.findViewById(R.id.cb_picture_item).performClick();
        // The send counter shows one ticked picture.
        assertEquals("(1)", ((TextView) picker.get().findViewById(R.id.tv_images_send_number)).getText().toString());
        picker.get().findViewById(R.id.ibt_pictrue_send).performClick();
        assertTrue(picker.get().isFinishing());
        Intent picked = shadowOf(picker.get()).getResultIntent();
        // The picker finishes with RESULT_OK; its result intent is passed back to the chat through
        // answer.
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());

        ShadowToast.reset();
        answer(pick, Activity.RESULT_OK, picked);
        waitFor(() -> notLoggedIn.equals(ShadowToast.getTextOfLatestToast()));
        // No picture message (body_type 1) was stored and no upload id was requested, so the send
        // stopped at the login check.
        assertEquals(0, count("sms", "body_type = 1"));
        assertTrue(host.server.requestsTo("/mdcs/fileUploadController/getUniqueFileId").isEmpty());
    }

    @Test
    public void aRecordedVideoStopsAtTheMissingLoginAndACancelledOneIsDropped() throws Exception {
        ActivitySmsBase main = host.start();
        ChatHost.text(ALICE, "show me");
        host.open("Alice");

        main.findViewById(R.id.ibt_add_video).performClick();
        ShadowActivity.IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
        // The video button starts the recorder activity by class rather than by action.
        assertEquals(CustomRecordActivity.class.getName(), record.intent.getComponent().getClassName());

        // record, stop, confirm: the recording's path goes back
        ActivityController<CustomRecordActivity> recorder = Robolectric.buildActivity(CustomRecordActivity.class, record.intent).setup();
        // The first tap starts recording and relabels the control "Stop"; the second tap stops it.
        recorder.get().findViewById(R.id.record_control).performClick();
        assertEquals("Stop", ((TextView) recorder.get().findViewById(R.id.record_control)).getText().toString());
        recorder.get().findViewById(R.id.record_control).performClick();
        recorder.get().findViewById(R.id.record_confirm).performClick();
        assertTrue(recorder.get().isFinishing());
        Intent video = shadowOf(recorder.get()).getResultIntent();
        File path = new File(video.getStringExtra("videoPath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "MDS/Video").getAbsolutePath(), path.getParent());
        // The recording goes to MDS/Video on external storage, named VID_, eight digits, an
        // underscore, six digits and .mp4, e.g. VID_12345678_123456.mp4.
        assertTrue(path.getName(), path.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));

        ShadowToast.reset();
        answer(record, Activity.RESULT_OK, video);
        waitFor(() -> notLoggedIn.equals(ShadowToast.getTextOfLatestToast()));
        // No video message (body_type 5) was stored and no upload id was requested.
        assertEquals(0, count("sms", "body_type = 5"));
        assertTrue(host.server.requestsTo("/mdcs/fileUploadController/getUniqueFileId").isEmpty());

        // a take cancelled while recording gives nothing back and asks nothing
        main.findViewById(R.id.ibt_add_video).performClick();
        record = shadowOf(main).getNextStartedActivityForResult();
        recorder = Robolectric.buildActivity(CustomRecordActivity.class, record.intent).setup();
        recorder.get().findViewById(R.id.record_control).performClick();
        // Cancel is pressed while recording, so the recorder must end the recording itself:
        // isIsRecording is false afterwards and the result is RESULT_CANCELED.
        recorder.get().findViewById(R.id.record_cancel).performClick();
        assertTrue(recorder.get().isFinishing());
        assertFalse(CustomRecordActivity.isIsRecording());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder.get()).getResultCode());
        ShadowToast.reset();
        answer(record, Activity.RESULT_CANCELED, null);
        // A cancelled take produces no toast at all, because the send never starts.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Only the seeded "show me" remains in the sms table.
        assertEquals(1, count("sms", null));
    }
}
