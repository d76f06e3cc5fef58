package com.valtanor.sms.capturevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.Button;

import com.valtanor.R;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The video message screen FragmentEdit starts for request 103: record, then hand the path back. */
@RunWith(RobolectricTestRunner.class)
public class CustomRecordActivityTest {

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void recordedVideoPathIsHandedBack() {
        CustomRecordActivity a = Robolectric.buildActivity(CustomRecordActivity.class).setup().get();
        Button control = a.findViewById(R.id.record_control);

        click(a, R.id.record_control);
        assertTrue(CustomRecordActivity.isIsRecording());
        assertEquals("Stop", control.getText().toString());

        click(a, R.id.record_control);
        assertFalse(CustomRecordActivity.isIsRecording());
        click(a, R.id.record_confirm);

        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("videoPath");
        File dir = new File(Environment.getExternalStorageDirectory(), "MDS/Video");
        assertEquals(dir.getAbsolutePath(), new File(path).getParent());
        assertTrue(path, new File(path).getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void cancelDiscardsTheRecording() {
        CustomRecordActivity a = Robolectric.buildActivity(CustomRecordActivity.class).setup().get();
        click(a, R.id.record_control);

        click(a, R.id.record_cancel);

        assertTrue(a.isFinishing());
        assertFalse(CustomRecordActivity.isIsRecording());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(null, shadowOf(a).getResultIntent());
    }
}
