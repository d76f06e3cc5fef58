/*
 * Each test starts from the same call: two cameras, call audio turned on in the settings, a push
 * to Ann answered by the far side, and the buttons shown by a tap on the video. The tests press
 * buttons through tap(), which idles the main looper so their posted work finishes. Results are
 * read back from the core, Android's AudioManager, the storage card and the media engine's
 * snapshot fields.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.ui.MDSApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import zime.media.VideoMediacodecEncCallBack;

/** During a push call, switch camera, mic, speaker and headset, picture and recording. */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsTest {
    private CallHost host;
    private MDSVideoTrafficActivity screen;
    /**
     * The app's AudioManager, read after each switch for the speaker and voice-call mute state.
     */
    private final AudioManager audio = (AudioManager) AndroidHost.app().getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void start() throws Exception {
        // the phone: two cameras, audio in calls turned on in the settings
        CallHost.twoCameras();
        PreferenceManager.getDefaultSharedPreferences(AndroidHost.app()).edit()
                .putBoolean("key_audio_preference", true).commit();
        host = CallHost.start();
        CallHost.dial("46000000042", 1, "Ann", 1);
        screen = CallHost.callScreen();
        host.lc.remoteAnswer(host.call());
        assertTrue(AndroidHost.runUntil(() -> MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()));
        screen.findViewById(R.id.dms_video_call_view).performClick(); // shows the buttons
    }

    @After
    public void end() {
        host.stop();
    }

    /**
     * Idling after the click runs what the click posted, so the checks after it need no wait. It
     * does not move the clock.
     */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraMicSpeakerAndHeadsetSwitchDuringTheCall() throws Exception {
        for (int id : new int[] {R.id.video_touchui_switchcamera, R.id.video_mic_switch, R.id.video_voice_switch,
                R.id.video_touchui_screenshot, R.id.video_touchui_record, R.id.video_touchui_endbutton}) {
            // The resource entry name is the failure message, so a hidden button is named in the
            // failure.
            assertTrue(screen.getResources().getResourceEntryName(id), CallHost.visible(screen, id));
        }
        assertFalse("no camera control for a person", CallHost.visible(screen, R.id.video_touchui_control));

        // the push sends its voice: the mic is on; turning it off and on tells the peer; a second
        // camera switch within 1.2 s is ignored
        assertEquals(0, host.lc.getVideoDevice());
        tap(R.id.video_touchui_switchcamera);
        // tap() moves no time, so this second tap falls inside the first tap's window and the
        // device stays at 1.
        tap(R.id.video_touchui_switchcamera);
        tap(R.id.video_mic_switch);
        // The camera switches send nothing. So the first message is the mic turned off (flag=0)
        // and the second is the mic turned back on (flag=1).
        assertTrue(AndroidHost.runUntil(() -> host.lc.getSentMessages().size() == 1));
        assertEquals("switched once", 1, host.lc.getVideoDevice());
        tap(R.id.video_mic_switch);
        assertTrue(AndroidHost.runUntil(() -> host.lc.getSentMessages().size() == 2));
        assertEquals(Arrays.asList("46000000042 ptxaudioswitch;flag=0;", "46000000042 ptxaudioswitch;flag=1;"),
                host.sent());

        // the push receives no voice: the speaker starts muted and the voice button unmutes it
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
        tap(R.id.video_voice_switch);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));

        // a headset plugged in takes the call audio; pulled out, the speaker takes it back muted
        AndroidHost.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // The broadcast is delivered only once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
        AndroidHost.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void pictureAndRecordingAreSavedUnderThePeersName() throws Exception {
        // a storage card with 4 GB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        // Registers 2000000 blocks, 1000000 of them free and available, which is enough for the
        // picture and one recording.
        ShadowStatFs.registerStats(card, 2000000, 1000000, 1000000);

        tap(R.id.video_touchui_screenshot);
        String picture = snapshotRequest();
        // The picture is named after the peer Ann, under MDS/Image on the card.
        assertTrue(picture, picture.startsWith(new File(card, "MDS/Image/Ann_").getPath()) && picture.endsWith(".jpg"));

        tap(R.id.video_touchui_record);
        assertTrue(AndroidHost.runUntil(() -> "Recording".equals(AndroidHost.toast())));
        // A recording file shows up under MDS/Record while the recording runs.
        assertTrue(AndroidHost.runUntil(() -> new File(card, "MDS/Record").list().length == 1));
        String record = new File(card, "MDS/Record").list()[0];
        assertTrue(record, record.startsWith("Ann_") && record.endsWith(".MP4"));
        tap(R.id.video_touchui_record);
        assertEquals("Recording saved", AndroidHost.toast());

        // With 1000 available blocks the next recording is refused, and no second file appears.
        ShadowStatFs.registerStats(card, 2000000, 1000, 1000);
        tap(R.id.video_touchui_record);
        assertEquals("Not enough storage space", AndroidHost.toast());
        assertEquals(1, new File(card, "MDS/Record").list().length);
    }

    @Test
    public void theCameraKeyTakesAPictureOfTheCall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(card, 2000000, 1000000, 1000000);

        // The camera key reaches the app only as this broadcast; no button is tapped.
        AndroidHost.app().sendBroadcast(new Intent(MDSApplication.ACTION_CAMERAKEY_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        String picture = snapshotRequest();
        // Only the folder and the extension are checked here.
        assertTrue(picture, picture.startsWith(new File(card, "MDS/Image/").getPath()) && picture.endsWith(".jpg"));
    }

    /** The path the media engine saves its next local video frame to (the engine's snapshot request). */
    private static String snapshotRequest() throws Exception {
        // Both are static fields of the engine class, so get(null) reads them, and setAccessible
        // opens them to the test.
        Field armed = VideoMediacodecEncCallBack.class.getDeclaredField("ToScreenShot");
        Field path = VideoMediacodecEncCallBack.class.getDeclaredField("filePath");
        armed.setAccessible(true);
        path.setAccessible(true);
        // The flag must be set, or the path would not be a pending request.
        assertTrue((Boolean) armed.get(null));
        return (String) path.get(null);
    }
}
