/*
 * Records one microphone sample at a time, plays it back or deletes it. Starting either recording
 * or playback first calls stop(), so at most one of mRecorder and mPlayer is live. The sample's
 * length is measured from mSampleStart when stopRecording runs.
 */
package com.valtanor.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice sample from the microphone into a new file under <external storage>/MDS/Audio/,
 * and plays it back or deletes it. sampleFile() is null and sampleLength() 0 until a recording has
 * been made; the length is in whole seconds.
 */
public class Recorder implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "Recorder";
	private static final String SAMPLE_PREFIX = "recording";
	private static final String AUDIO_DIR = "/MDS/Audio/";

	private File mSampleFile = null;
	private int mSampleLength = 0;
	private long mSampleStart = 0;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	public void startRecording(int outputFileFormat, String extension, Context context) {
		// Releases any running recorder or player before mSampleFile is replaced.
		stop();
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + AUDIO_DIR);
		dir.mkdirs();
		try {
			mSampleFile = File.createTempFile(SAMPLE_PREFIX, extension, dir);
		} catch (IOException e) {
			Log.e(TAG, "cannot create the sample file in " + dir, e);
			return;
		}
		// The new sample reads 0 seconds until stopRecording measures it.
		mSampleLength = 0;
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(outputFileFormat);
		// AMR_WB output gets the wide-band encoder; any other format gets the narrow-band one.
		mRecorder.setAudioEncoder(outputFileFormat == MediaRecorder.OutputFormat.AMR_WB
				? MediaRecorder.AudioEncoder.AMR_WB : MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "cannot record", e);
			mRecorder.release();
			mRecorder = null;
			// The half-made file is removed, and sampleFile() returns null again.
			mSampleFile.delete();
			mSampleFile = null;
			return;
		}
		// Taken only once recording has started; stopRecording subtracts it.
		mSampleStart = SystemClock.elapsedRealtime();
	}

	/** Stops recording or playback, whichever is running. */
	public void stop() {
		stopRecording();
		stopPlayback();
	}

	public void startPlayback() {
		stop();
		if (mSampleFile == null) {
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mSampleFile.getAbsolutePath());
			// When the sample ends, onCompletion releases the player.
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "cannot play " + mSampleFile, e);
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** Stops whatever runs and deletes the sample. */
	public void delete() {
		stop();
		if (mSampleFile != null) {
			mSampleFile.delete();
		}
		mSampleFile = null;
		mSampleLength = 0;
	}

	public File sampleFile() {
		return mSampleFile;
	}

	public int sampleLength() {
		return mSampleLength;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayback();
	}

	private void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start records nothing
			Log.e(TAG, "stop failed", e);
		}
		// Runs even when stop() threw, so the microphone is still released.
		mRecorder.release();
		mRecorder = null;
		// Whole seconds, truncated: 2,900 ms gives 2.
		mSampleLength = (int) ((SystemClock.elapsedRealtime() - mSampleStart) / 1000);
	}

	private void stopPlayback() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
	}
}
