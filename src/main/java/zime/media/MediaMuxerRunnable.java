/*
 * Records encoded video, and optionally audio, samples into MP4 files split into ten-minute
 * segments, through one shared MediaMuxer. Callers register track formats with addTrackIndex, then
 * call StartRecord, which closes any earlier file, opens a muxer and adds the tracks; the muxer
 * starts once every required track is in. Samples passed to addMuxerData are then written with
 * timestamps taken from the wall clock. A main-thread timer closes each segment, works out the
 * next numbered path and reopens the muxer if enough storage is left; otherwise it raises
 * low-space notices.
 */
package zime.media;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.DeviceInfo;
import com.valtanor.common.PubFunction;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.GotaCallService;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Vector;

import org.linphone.mediastream.video.capture.AndroidVideoApi9JniWrapper;

public class MediaMuxerRunnable {

	private static final String AUDIO_INDEX = "audio";

	private static final String VIDEO_INDEX = "video";

	/**
	 * 600,000 ms, so each segment covers ten minutes.
	 */
	private static final int DELAYMILLS = 600000;

	public static final String NEW_MP4 = "_00.MP4";

	public static final String MP4 = ".MP4";

	private static MediaMuxerRunnable INSTANCE;

	private static Handler timerHandler;

	private static String TAG = MediaMuxerRunnable.class.getSimpleName();

	public static boolean DEBUG = true;

	private static String MUXER_NOTIFICATION = "com.valtanor.muxer.notification";

	public static final int TRACK_VIDEO = 0;

	public static final int TRACK_AUDIO = 1;
	
	/**
	 * 500 * 1024 * 1024 = 524,288,000, compared against PubFunction.getAvalibleSpace().
	 */
	private static final long SPACE_THRESHHOLD = 500 * 1024 * 1024;

	/**
	 * Set by StartRecord and cleared by stopRecord; while false, addMuxerData writes nothing even
	 * if the muxer is running.
	 */
	private boolean needsave = false;

	private final Object lock = new Object();

	private String savePath;

	/**
	 * Recording path with the ".MP4" suffix removed; segment names are built from it.
	 */
	private String nextPath;

	private MediaMuxer mediaMuxer;

	private int videoTrackIndex = -1;

	private int audioTrackIndex = -1;

	private int addIndex = -1;

	private int addaudioIndex = -1;

	private int addVideoIndex = -1;

	private MediaFormat mediaFormatAudio;

	private MediaFormat mediaFormatVideo;

	private Vector<MuxerData> muxerDatas;

	private volatile boolean isAudioAdd;

	private volatile boolean isVideoAdd;

	private boolean isStart = false;

	/**
	 * Segment counter used by nextSavePath, reset to 0 when a new recording begins.
	 */
	private int blockSort = 0;

	private String trackIndex;

	/**
	 * Wall-clock base for sample timestamps; reset to 0 when the muxer is released.
	 */
	private long startMuxerTime = 0;

	/**
	 * Runs on the main looper: closes the current segment, then moves to the next path.
	 * checkAvailableSpace either restarts recording, which schedules the timer again, or reports
	 * low space, in which case the runnable reposts itself and checks again one interval later.
	 */
	private Runnable timerRunnable = new Runnable() {
		public void run() {
			stopRecord();
			nextSavePath();
			if (!checkAvailableSpace()) {
				timerHandler.postDelayed(this, DELAYMILLS);
			}
		}
	};


	public static class MuxerData {
		int trackIndex;
		ByteBuffer byteBuf;
		MediaCodec.BufferInfo bufferInfo;

		public MuxerData(int trackIndex, ByteBuffer byteBuf,
				MediaCodec.BufferInfo bufferInfo) {
			this.trackIndex = trackIndex;
			this.byteBuf = byteBuf;
			this.bufferInfo = bufferInfo;
		}
	}

	/**
	 * Builds the instance lazily on first use; the constructor only creates the timer handler.
	 */
	public final static MediaMuxerRunnable getInstance() {
		if (INSTANCE == null) {
			Log.e(TAG, "MediaMuxerRunnable is not be created!");
			INSTANCE = new MediaMuxerRunnable();
		}

		return INSTANCE;
	}

	private MediaMuxerRunnable() {
		initMuxer();
	}

	private void initMuxer() {
		timerHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Creates the muxer only when none exists, so it reuses a muxer that readyStop has not yet
	 * released. The isMuxerStart guard keeps tracks from being added twice; the audio track is
	 * added only when the audio preference is on.
	 */
	private void readyStart(String filePath) throws IOException {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Log.d(TAG,"readyStart: start");
			if (mediaMuxer == null) {
				mediaMuxer = new MediaMuxer(filePath,
						MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				if (GotaCallService.isInVideoOutGoingCall()) {
						Log.d(TAG,"readyStart: start"+MDSApplication.getInstance()
								.getOrientationListener().getLocalRotation());
					mediaMuxer.setOrientationHint(resetMuxerDegree());
				}
			}
			Log.d(TAG,"readyStart: "+mediaMuxer);
		}

		if (DEBUG) {
			Log.e("MediaMuxerRunnable-->", "readyStart(String filePath, boolean restart) 保存至: " + filePath);
		}

		if (!isMuxerStart()) {
			if (GotaCallManager.getInstance().getAudioPreference()) {
				addMediaMuxer(addaudioIndex, mediaFormatAudio);
			}
			addMediaMuxer(addVideoIndex, mediaFormatVideo);
		}
	}
	
	
	
	/**
	 * Returns 90 unless sCameraIdOpened is 1. In that case, a local rotation of 90 or 270 gives
	 * 90, or 270 on GH900 devices, and any other rotation gives the reverse. For example, rotation
	 * 0 on a non-GH900 device gives 270.
	 */
	private int resetMuxerDegree(){		
		int localDegree = MDSApplication.getInstance().getOrientationListener()
		.getLocalRotation();
		int degrees = 90;
		
		if(AndroidVideoApi9JniWrapper.sCameraIdOpened == 1){
			if ((localDegree == 270) || (localDegree == 90)) {
				if(!DeviceInfo.isGH900Devices()){
					degrees = 90;
				}else{
					degrees = 270;
				}
			} else {
				if(!DeviceInfo.isGH900Devices()){
					degrees = 270;
				}else{
					degrees = 90;
				}
			}
			
		}
		
		
		Log.d(TAG, "resetMuxerDegree: "+degrees);
		return degrees;
	}
	

	/**
	 * Only stores the format; the track is added to the muxer later, in readyStart. An index of 1
	 * means audio, and any other value means video.
	 */
	public void addTrackIndex(int index, MediaFormat mediaFormat) {

		Log.d(TAG,"addTrackIndex: index: "+index +" ,mediaFormat: "+mediaFormat.toString() );
		if (index == 1) {
			addaudioIndex = index;
			mediaFormatAudio = mediaFormat;
		} else {
			addVideoIndex = index;
			mediaFormatVideo = mediaFormat;
		}
		Log.d(TAG,"addaudioIndex: "+addaudioIndex +" ,addVideoIndex:"+addVideoIndex );
	}

	/**
	 * Index TRACK_VIDEO maps to the video track, and any other index to audio. requestStart runs
	 * after each added track, but the muxer starts only once isMuxerStart reports every required
	 * track present. If addTrack throws, the method returns without marking the track, so the
	 * muxer stays unstarted.
	 */
	private void addMediaMuxer(int index, MediaFormat mediaFormat) {
		if (mediaMuxer != null) {
			int track = 0;
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					track = mediaMuxer.addTrack(mediaFormat);
				}
			} catch (Exception e) {
				Log.e("MediaMuxerRunnable-->", "addTrack 异常:" + e.toString());
				return;
			}

			Log.d(TAG,"index: "+index +" ,track: "+track );
			if (index == TRACK_VIDEO) {
				videoTrackIndex = track;
				isVideoAdd = true;
				if (DEBUG) {
					Log.e("MediaMuxerRunnable-->", "add video track complete: videoTrackIndex= "
							+ videoTrackIndex);
				}

			} else {
				audioTrackIndex = track;
				isAudioAdd = true;
				if (DEBUG) {
					Log.e("MediaMuxerRunnable-->", "add audio track complete:audioTrackIndex= "
							+ audioTrackIndex);
				}
			}
			requestStart();
		}else{
			Log.d(TAG,"addTrackIndex: mediaMuxer = null");
		}

	}

	/**
	 * 添加数据
	 * 
	 * @param muxerData
	 */
	public void addMuxerData(MuxerData muxerData) {
		// Samples are dropped while a track is still missing, before the muxer has started, or
		// after stopRecord.
		if(isMuxerStart()){
			if (DEBUG) {
				if (muxerData.trackIndex == TRACK_VIDEO) {
					trackIndex = VIDEO_INDEX;
				} else {
					trackIndex = AUDIO_INDEX;
				}
				Log.e("MediaMuxerRunnable-->", "receive " + trackIndex + " data..."
						+ muxerData.bufferInfo.size);
			}

			Log.d(TAG,"isStart: "+isStart);
			if (needsave && mediaMuxer != null && isStart) {
				StartMuxVideoAndAudio(muxerData);
			}
		}
	}

	/**
	 * readyStop runs first so the previous file is finalised and its timer cancelled before the
	 * flags and the time base are reset. With a null filePath, the next segment path is used. When
	 * isOneRecord is true, savePath must contain ".MP4", because nextPath is cut at that suffix;
	 * for example "dir/a.MP4" gives "dir/a".
	 */
	public void StartRecord(String filePath, Boolean isOneRecord) {
		
		Log.d(TAG,"StartRecord: "+filePath+"  isOneRecord: "+isOneRecord );
		readyStop();
		isVideoAdd = false;
		isAudioAdd = false;
		isStart = false;
		startMuxerTime = System.currentTimeMillis();
		needsave = true;

		if (filePath != null) {
			savePath = filePath;
		} else {
			nextSavePath();
			filePath = savePath;
			Log.d(TAG,"filePath: null" );
		}
		
		startTimerHandler();
		
		if(isOneRecord){
			blockSort = 0;
			nextPath = savePath.substring(0, savePath.indexOf(MP4));
		}

		if (GotaCallService.isInVideoOutGoingCall()) {
			    Log.d(TAG,"sendiframe: ");
				GotaCallManager.getInstance().sendIFRAMEMessage();
		}

		try {
			readyStart(filePath);
		} catch (Exception e) {
			if (DEBUG) {
				Log.e("MediaMuxerRunnable-->", "readyStart(filePath, true) 重启混合器失败 尝试再次重启!" + e.toString());
			}
			// On failure the muxer stays unstarted and no samples are written until the next
			// StartRecord.
			return;
		}
		
		if (DEBUG) {
			Log.e("MediaMuxerRunnable-->", "start mediaMuxer success");
		}
		
		
		
	}

	private void StartMuxVideoAndAudio(MuxerData muxerData) {

		int track;
		if (muxerData.trackIndex == TRACK_VIDEO) {
			track = videoTrackIndex;
			trackIndex = VIDEO_INDEX;

		} else {
			track = audioTrackIndex;

			trackIndex = AUDIO_INDEX;
		}

		if (DEBUG) {
			Log.e("MediaMuxerRunnable-->", "write " + trackIndex + " data "
					+ muxerData.bufferInfo.size+" track: "+track);
		}

		// Replaces the encoder timestamp with elapsed time since StartRecord. A sample arriving
		// 2.5 s in gets 2,500,000 µs.
		muxerData.bufferInfo.presentationTimeUs = (System.currentTimeMillis() - startMuxerTime) * 1000;
		
		if(DEBUG){
			Log.d(TAG, "StartMuxVideoAndAudio: " +muxerData.bufferInfo.presentationTimeUs);
		}
		
		
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				
				mediaMuxer.writeSampleData(track, muxerData.byteBuf,
						muxerData.bufferInfo);
			}
		} catch (Exception e) {
			Log.e("MediaMuxerRunnable-->", "write " + trackIndex + " data failed!" + e.toString());
		}
	}

	private void requestStart() {

		if (isMuxerStart()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mediaMuxer.start();
				isStart = true;
			}

			if (DEBUG) {
				Log.e("MediaMuxerRunnable-->",
						"requestStart: MediaMuxer has been started, now start waiting for data input...");
			}
		}
	}

	/**
	 * With the audio preference on, both tracks are required; otherwise the video track alone is
	 * enough.
	 */
	private boolean isMuxerStart() {
		if (GotaCallManager.getInstance().getAudioPreference()) {
			return isAudioAdd && isVideoAdd;
		} else {
			return isVideoAdd;
		}
	}

	/**
	 * True only between a successful muxer start and stopRecord.
	 */
	public boolean isMuxStart() {
		return isStart && needsave;
	}

	/**
	 * stop and release sit in separate try blocks, so release still runs if stop throws. Nulling
	 * the muxer makes the next readyStart build a fresh one.
	 */
	private void readyStop() {

		removeTimerHandler();

		if (mediaMuxer != null) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					mediaMuxer.stop();
				}
			} catch (Exception e) {
				Log.e("MediaMuxerRunnable-->", "mediaMuxer.stop() failed:" + e.toString());
			}

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					mediaMuxer.release();
				}
			} catch (Exception e) {
				Log.e("MediaMuxerRunnable-->", "mediaMuxer.release() failed:" + e.toString());
			}

			mediaMuxer = null;
			startMuxerTime = 0;
		}
		
		
		
		// Passes the just-closed file path to PubFunction.sanFile.
		if(savePath!= null){
			Log.d(TAG, "readyStop sanFile: "+savePath);
			PubFunction.sanFile(MDSApplication.getContext(), savePath);
		}
		
	}
	

	/**
	 * Renames the unnumbered first file "X.MP4" to "X_00.MP4", so the first segment matches the
	 * numbered ones that follow.
	 */
	private void RenameVideo() {
		File f = new File(nextPath + MP4);
		File to = new File(nextPath + NEW_MP4);
		boolean isSuccess = f.renameTo(to);
		Log.d(TAG, "RenameVideo: "+isSuccess);
		if(isSuccess){
			PubFunction.sanFile(MDSApplication.getContext(), nextPath + NEW_MP4);
		}
	}

	public void stopRecord() {
		Log.d(TAG, "stopRecord: " );
		// Flags are cleared before the muxer is stopped so that addMuxerData drops any samples
		// arriving meanwhile.
		needsave = false;
		isVideoAdd = false;
		isAudioAdd = false;
		isStart = false;
		readyStop();
	}

	private void startTimerHandler() {
		if (timerHandler != null) {
			Log.d(TAG, "start timerHandler");
			timerHandler.postDelayed(timerRunnable, DELAYMILLS);
		}
	}

	private void removeTimerHandler() {
		if (timerHandler != null) {
			Log.d(TAG, "remove timerHandler");
			timerHandler.removeCallbacks(timerRunnable);
		}
	}

	/**
	 * Returns true when space is short and recording was not restarted. Restarting reuses
	 * savePath, which nextSavePath has already advanced.
	 */
	private boolean checkAvailableSpace() {
		boolean hasno = false;
		if (PubFunction.getAvalibleSpace() > (SPACE_THRESHHOLD)) {
			StartRecord(savePath, false);
		} else {
			MDSVideoCallUtils.showLowMemoryNotification();
			Log.d(TAG, "showLowMemoryNotification");
			Intent intent = new Intent();
			intent.setAction(MUXER_NOTIFICATION);
			MDSApplication.getContext().sendBroadcast(intent);
			MDSVideoCallUtils.showMessage(R.string.insufficient_space);
			hasno = true;
		}
		return hasno;
	}

	/**
	 * Numbers are padded to two digits below 10. With nextPath "dir/a", counter 1 gives
	 * "dir/a_01.MP4" and also triggers the rename of "dir/a.MP4" to "dir/a_00.MP4"; counter 12
	 * gives "dir/a_12.MP4".
	 */
	private void nextSavePath() {
		
		blockSort++;
		
		if(blockSort > 9){
			savePath = nextPath + "_" + blockSort + MP4;
		}else{
			savePath = nextPath + "_0" + blockSort + MP4;
		}

		Log.d(TAG,"nextSavePath: "+savePath+"  blockSort: "+blockSort);
		
		if (blockSort == 1) {
			RenameVideo();
		}
	}
	
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface TrackIndex {

	}
}
