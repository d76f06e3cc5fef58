/*
 * Handles a completed picture by taking a file path from the message's AsyncResult. If that file
 * exists, it plays a shutter sound, inserts a PNG record for the file into the external MediaStore
 * images table, and posts a notification that opens the image. A fresh MediaActionSound is created
 * for each message before saving, and the playSound runnable reads it from the shared field.
 */
package com.valtanor.ui.traffic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;

import com.valtanor.R;
import com.valtanor.system.AsyncResult;
import com.valtanor.ui.MDSApplication;

import java.io.File;

@SuppressLint("NewApi")
public class MDSEventHandlerTakePicturesComplete extends Handler {
	/**
	 * Every notification uses this one id, so each new screenshot notice replaces the previous
	 * one.
	 */
	private static final int SCREENSHOT_NOTIFICATION_ID = 789;


	private Notification.Builder mNotificationBuilder;
	private NotificationManager mNotificationManager;
	private int mNotificationId;

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			AsyncResult ar = (AsyncResult) msg.obj;
			
			String fileName = (String)ar.result;
			
			// Creates and loads a new sound for every message; playSound uses whichever instance
			// was set most recently.
			mCameraSound = new MediaActionSound();
			mCameraSound.load(MediaActionSound.SHUTTER_CLICK);
			saveScreenshot(fileName);
		}
	}

	/**
	 * saveScreenshot calls run() directly, so the sound plays on the handler's thread rather than
	 * being posted.
	 */
	Runnable playSound = new Runnable() {
		@Override
		public void run() {
			mCameraSound.play(MediaActionSound.SHUTTER_CLICK);
		}
	};

	private void showNotification(Uri imageUri) {
		Context context = MDSApplication.getContext();
		Resources r = context.getResources();
		Intent launchIntent = new Intent(android.content.Intent.ACTION_VIEW);
		// The viewer intent always declares image/png, whatever the file's extension.
		launchIntent.setDataAndType(imageUri, "image/png");
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mNotificationId = SCREENSHOT_NOTIFICATION_ID;

		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationBuilder = new Notification.Builder(context);
		mNotificationBuilder.setContentTitle(r.getString(R.string.screenshot_saved_title))
		.setContentText(r.getString(R.string.screenshot_saved_text))
		.setContentIntent(
				PendingIntent
				.getActivity(context, 0, launchIntent, 0))
		.setWhen(System.currentTimeMillis())
		.setSmallIcon(R.drawable.stat_notify_image)
		.setAutoCancel(true);

		Notification n = mNotificationBuilder.build();
		// Clearing FLAG_NO_CLEAR keeps the notice dismissible, and setAutoCancel also removes it
		// when tapped.
		n.flags &= ~Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(mNotificationId, n);
	}

	private MediaActionSound mCameraSound;

	private void saveScreenshot(String fileName) {
		if (fileName != null) {
			
			File file = new File(fileName);

			// For a missing file there is no sound, no MediaStore record and no notification.
			if (file.exists()){
				
				String path = file.getAbsolutePath();
				String name = file.getName();
				Context context = MDSApplication.getContext();

				playSound.run();
				long time = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				ContentResolver resolver = context.getContentResolver();

				// The row points at the existing file by path, and the timestamps all use the same
				// current time.
				values.put(Images.Media.DATA, path);
				values.put(Images.Media.TITLE, name);
				values.put(Images.ImageColumns.DISPLAY_NAME, name);
				values.put(Images.ImageColumns.DATE_TAKEN, time);
				values.put(Images.Media.DATE_ADDED, time);
				values.put(Images.Media.DATE_MODIFIED, time);
				values.put(Images.Media.MIME_TYPE, "image/png");
				// Width, height and size are written as 0 instead of being read from the file.
				values.put(Images.ImageColumns.WIDTH, 0);
				values.put(Images.ImageColumns.HEIGHT, 0);
				values.put(Images.ImageColumns.SIZE, 0);

				// The returned content Uri becomes the data of the viewer intent.
				Uri uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI,
						values);
				showNotification(uri);
			}
		}

	}
}
