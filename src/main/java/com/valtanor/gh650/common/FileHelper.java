package com.valtanor.gh650.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Opens a received file in whatever app views its type, the type being taken from the file's
 * extension (any type when the extension is missing or unknown).
 */
public class FileHelper {
	private static final String TAG = "FileHelper";

	public static void openFile(String path, Context context) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Required when the context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no app opens " + path);
		}
	}

	private static String getMimeType(String name) {
		int dot = name.lastIndexOf('.');
		if (dot != -1) {
			// Lower-cased before the MimeTypeMap lookup, so "a.PDF" is looked up as "pdf".
			String ext = name.substring(dot + 1).toLowerCase(Locale.US);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type != null) {
				return type;
			}
		}
		// A name without a dot, or with an extension MimeTypeMap does not know, lets any viewer be
		// offered.
		return "*/*";
	}
}
