/*
 * Checks under Robolectric that the media folders screen, titled as the file explorer, lists an
 * image, a video and an audio row, each with a text and an icon. It also checks that tapping each
 * row starts the file explorer action on a matching folder under external storage, with a MIME
 * type that fits the row. The rows are clicked in order, and the main looper is drained after each
 * click so the start request can be read before the next one.
 */
package com.valtanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The media folders screen (GH650's "more" menu opens it): image, video and audio folders. */
@RunWith(RobolectricTestRunner.class)
public class MediaFoldersTest {

    /**
     * Runs after every test, whether it passed or failed, so services a test left running cannot
     * reach into the next test.
     */
    @After
    public void end() {
        AndroidHost.stopServices(); // the services the app started while the screen ran
    }

    @Test
    public void theFoldersOpenInTheFileExplorer() throws Exception {
        Activity media = Robolectric.buildActivity(MDSMediaContentActivity.class,
                new Intent(AndroidHost.app(), MDSMediaContentActivity.class)).setup().get();
        ListView list = media.findViewById(R.id.media_type_list_view);
        // The list fills after setup rather than during it, so the test waits; runUntil gives
        // false if the count never reaches three, and the assertion then fails instead of the loop
        // reading a short list.
        assertTrue(AndroidHost.runUntil(() -> list.getChildCount() == 3));

        assertEquals(media.getString(R.string.file_explorer), media.getActionBar().getTitle().toString());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.media_folder_item_text)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.media_folder_item_icon)).getDrawable() != null);
        }
        assertEquals(List.of(media.getString(R.string.type_image), media.getString(R.string.type_video),
                media.getString(R.string.type_audio)), rows);

        // Each pair gives the folder name under "MDS" and the intent type expected for the row at
        // the same index, for example row 0 gives "MDS/Image" with "image/jpeg".
        String[][] opened = {{"Image", "image/jpeg"}, {"Video", "video/mpeg4"}, {"Audio", "audio/amr"}};
        for (int i = 0; i < 3; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // start request made by its own click.
            Intent explorer = shadowOf(media).getNextStartedActivity();
            File folder = new File(Environment.getExternalStorageDirectory(), "MDS/" + opened[i][0]);
            assertEquals("com.valtanor.filemanager.action.FILE_EXPLORER", explorer.getAction());
            assertEquals(folder.getAbsolutePath(), explorer.getStringExtra("PATH"));
            assertEquals(opened[i][1], explorer.getType());
            // The folder has to exist once the click has been handled, so the app creates it when
            // it is missing.
            assertTrue("the folder is made on first use", folder.isDirectory());
        }
    }
}
