package com.valtanor.gh650;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the handset's media store ("media") for the camera intents: Android hands a camera app
 * the file the app names (file://) as a content Uri and asks the media store to scan that file
 * first. Records the files scanned.
 */
public class MediaScanner extends ContentProvider {
    /**
     * Static so tests read it directly; a copy-on-write list because call() may arrive on another
     * thread than the test's. Cleared in onCreate, so each provider set up starts empty.
     */
    static final List<String> scanned = new CopyOnWriteArrayList<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only "scan_file" is answered; any other method gets null.
        if (!"scan_file".equals(method)) {
            return null;
        }
        scanned.add(arg);
        Bundle out = new Bundle();
        // The Uri ends in the count after this add: the first scan answers .../file/1, the second
        // .../file/2.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
        return out;
    }

    @Override
    public boolean onCreate() {
        scanned.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
