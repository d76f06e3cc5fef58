/*
 * Records a short video while showing the camera preview and returns its path to the caller. The
 * camera is opened once the preview surface exists and released when the surface goes away or the
 * activity is destroyed; startRecording unlocks it and hands it to a MediaRecorder, stopRecording
 * takes it back, saves a first-frame picture and enables confirm. mVideoFile holds the current
 * take: a new take, a failed stop or a cancel deletes it and sets it to null, and confirm returns
 * a path only while it is set. sIsRecording is static so code outside this activity can see that a
 * recording is under way.
 */
package com.valtanor.sms.capturevideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a video message with the camera, shown on a preview, into
 * <external storage>/MDS/Video/VID_<time>.mp4, next to a VID_<time>.jpg of its first frame that the
 * message bubble shows. Confirm hands the path back as RESULT_OK with the extra "videoPath";
 * cancel or Back deletes the recording and returns RESULT_CANCELED. isIsRecording() tells the call
 * code that the camera is in use for a recording.
 */
public class CustomRecordActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback {
	private static final String TAG = "CustomRecordActivity";
	public static final String EXTRA_VIDEO_PATH = "videoPath";
	private static final String VIDEO_DIR = "/MDS/Video/";
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;

	/**
	 * Static and volatile: one flag for the whole process, read by code on other threads through
	 * isIsRecording.
	 */
	private static volatile boolean sIsRecording = false;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private TextView mTimeView;
	private Button mControl;
	private Button mConfirm;
	private Button mSwitchCamera;

	private Camera mCamera;
	/**
	 * Toggled between the back and front facing constants by the switch button and passed to
	 * Camera.open.
	 */
	private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	private MediaRecorder mRecorder;
	private File mVideoFile;
	/**
	 * Taken from elapsedRealtime, so the shown time is not affected by changes to the wall clock.
	 */
	private long mStartTime;
	private final Handler mHandler = new Handler();

	/**
	 * Shows elapsed time as mm:ss, e.g. 75 s gives 01:15, then posts itself again a second later
	 * until stopRecording removes it.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
			mTimeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			mHandler.postDelayed(this, 1000);
		}
	};

	public static boolean isIsRecording() {
		return sIsRecording;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		mSurfaceView = (SurfaceView) findViewById(R.id.record_surfaceView);
		mTimeView = (TextView) findViewById(R.id.record_time);
		mControl = (Button) findViewById(R.id.record_control);
		mConfirm = (Button) findViewById(R.id.record_confirm);
		mSwitchCamera = (Button) findViewById(R.id.record_switchcamera);
		mControl.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mSwitchCamera.setOnClickListener(this);
		findViewById(R.id.record_cancel).setOnClickListener(this);
		// Stays disabled until a stopped recording has left a file.
		mConfirm.setEnabled(false);
		mHolder = mSurfaceView.getHolder();
		// The camera is opened in surfaceCreated, because the preview needs the holder's surface
		// to exist.
		mHolder.addCallback(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.record_control) {
			if (sIsRecording) {
				stopRecording();
			} else {
				startRecording();
			}
		} else if (id == R.id.record_confirm) {
			// Stopping first finishes the file; if the stop fails the file is deleted and
			// mVideoFile is null, so nothing is returned.
			if (sIsRecording) {
				stopRecording();
			}
			if (mVideoFile != null) {
				Intent data = new Intent();
				data.putExtra(EXTRA_VIDEO_PATH, mVideoFile.getAbsolutePath());
				setResult(RESULT_OK, data);
				finish();
			}
		} else if (id == R.id.record_cancel) {
			cancel();
		} else if (id == R.id.record_switchcamera) {
			// Switching is refused while recording, since the recorder holds the camera; releasing
			// first is needed because openCamera does nothing while mCamera is set.
			if (!sIsRecording && Camera.getNumberOfCameras() > 1) {
				releaseCamera();
				mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
						? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
				openCamera();
			}
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the recording so the file is finished; the camera itself is
		// released later with the surface.
		if (sIsRecording) {
			stopRecording();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder uses the camera, so it is stopped before the camera is released.
		if (sIsRecording) {
			stopRecording();
		}
		releaseCamera();
	}

	private void openCamera() {
		// Already open: keeps the current camera and preview.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open(mCameraId);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "cannot open camera " + mCameraId, e);
			Toast.makeText(this, R.string.video_camera_fail, Toast.LENGTH_SHORT).show();
			// On failure mCamera ends null, which callers such as startRecording check.
			releaseCamera();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startRecording() {
		// Reopens the camera in case an earlier open failed; recording is skipped when it still
		// cannot be opened.
		openCamera();
		if (mCamera == null) {
			return;
		}
		// a new take replaces one not yet confirmed
		deleteVideo();
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + VIDEO_DIR);
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		mVideoFile = new File(dir, "VID_" + stamp + ".mp4");

		// The camera must be unlocked before MediaRecorder can use it; the setters below follow
		// the order MediaRecorder requires, with sources before the output format and the format
		// before encoders, size and output file.
		mCamera.unlock();
		mRecorder = new MediaRecorder();
		mRecorder.setCamera(mCamera);
		mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
		mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
		mRecorder.setPreviewDisplay(mHolder.getSurface());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "cannot record", e);
			Toast.makeText(this, R.string.video_Record_fail, Toast.LENGTH_SHORT).show();
			// On failure the recorder is dropped, the camera is locked back for this activity and
			// the partial file is deleted.
			mRecorder.release();
			mRecorder = null;
			mCamera.lock();
			deleteVideo();
			return;
		}
		// The flag is set only after start succeeded, so a failed start leaves the screen in its
		// idle state.
		sIsRecording = true;
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.post(mTick);
		mControl.setText(R.string.press_stoprecord);
		mConfirm.setEnabled(false);
		mSwitchCamera.setEnabled(false);
	}

	private void stopRecording() {
		mHandler.removeCallbacks(mTick);
		try {
			// Called only while recording, so mRecorder and mCamera are set here.
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped right after starting: nothing was written
			Log.e(TAG, "stop failed", e);
			deleteVideo();
		}
		mRecorder.release();
		mRecorder = null;
		// Takes the camera back from the recorder so preview, switching and release work again.
		mCamera.lock();
		sIsRecording = false;
		mControl.setText(R.string.press_record);
		mSwitchCamera.setEnabled(true);
		// mVideoFile is null when the stop failed, so no picture is made and confirm stays
		// disabled.
		if (mVideoFile != null) {
			saveFirstFrame(mVideoFile);
			mConfirm.setEnabled(true);
		}
	}

	/** Writes the first frame of the video as a .jpg beside it, e.g. VID_1.mp4 -> VID_1.jpg. */
	private void saveFirstFrame(File video) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getAbsolutePath());
			// The frame nearest time 0 microseconds; null when none can be decoded, and then no
			// picture is written.
			Bitmap frame = retriever.getFrameAtTime(0);
			if (frame == null) {
				return;
			}
			FileOutputStream out = new FileOutputStream(firstFrameOf(video));
			try {
				frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "no first frame for " + video, e);
		} finally {
			try {
				// Released in finally so the retriever is freed whether or not a frame was saved;
				// errors here are only logged.
				retriever.release();
			} catch (IOException | RuntimeException e) {
				Log.e(TAG, "release failed", e);
			}
		}
	}

	/** The first frame's picture beside a video: VID_1.mp4 -> VID_1.jpg. */
	private static File firstFrameOf(File video) {
		String path = video.getAbsolutePath();
		// The extension is cut at the last dot, which every name made here has, since they all end
		// in .mp4.
		return new File(path.substring(0, path.lastIndexOf('.')) + ".jpg");
	}

	private void deleteVideo() {
		if (mVideoFile != null) {
			mVideoFile.delete();
			firstFrameOf(mVideoFile).delete();
			// Clearing the field keeps confirm from returning a deleted file.
			mVideoFile = null;
		}
	}

	private void cancel() {
		if (sIsRecording) {
			stopRecording();
		}
		// Removes the video and its picture even after a successful stop, so cancel never leaves
		// files behind.
		deleteVideo();
		setResult(RESULT_CANCELED);
		finish();
	}
}
