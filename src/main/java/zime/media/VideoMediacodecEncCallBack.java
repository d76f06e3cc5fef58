/*
 * Wraps an Android MediaCodec H.264 encoder that takes raw YUV frames, or frames drawn on its
 * input surface, and returns the encoded output buffers to the caller while also feeding them to a
 * shared muxer. InitEncoder picks the first AVC encoder and a color format, then configures and
 * starts the codec and sets mStartOK. PutFrameToEncode queues one input frame, Encode dequeues at
 * most one output buffer per call, ReleaseEncOutputBuffer gives the last returned buffer back, and
 * StopEncoder tears everything down. A read/write lock guards the codec's lifetime: setup and stop
 * take the write lock, and per-frame calls take the read lock, so frame calls can overlap with
 * each other but never with init or stop. ZIMEFramerateCtrl decides which frames are skipped, and
 * the codec bitrate is rescaled from the real frame rate after skipping.
 */
package zime.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.valtanor.common.DeviceInfo;
import com.valtanor.ui.traffic.MDSVideoCallUtils;
import com.valtanor.ui.traffic.OrientationListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.linphone.mediastream.video.capture.AndroidVideoApi9JniWrapper;

/**
 * Needs API 18 because the surface input path and MediaMuxer use APIs from that level.
 */
@TargetApi(18)
public class VideoMediacodecEncCallBack {

	// mediacodec encode h264
	private MediaCodec mEncoder = null;
	/**
	 * Also used by the static helper methods, which have no instance.
	 */
	private static final String TAG = VideoMediacodecEncCallBack.class.getCanonicalName();
	Vector<byte[]> frameBytes;
	String mimeType = "video/avc"; // h264
	/**
	 * Fetched once after start and indexed by the indices that dequeueInputBuffer returns.
	 */
	public ByteBuffer[] mInputBuffers = null;
	/**
	 * Indexed by dequeueOutputBuffer results and refetched by Encode when the codec reports
	 * INFO_OUTPUT_BUFFERS_CHANGED.
	 */
	public ByteBuffer[] mOutputBuffers = null;
	public byte[] mSPSPPS = null;
	/**
	 * Wait of 10,000 microseconds (10 ms) used for both the input and the output dequeue.
	 */
	public long kTimeOutUs = 10000;
	/**
	 * Derived from nNumEncodeBefore and mInitFramerate, not from the wall clock.
	 */
	public long presentationTimeUs = 0;
	/**
	 * Counts frames queued to the codec; skipped and dropped frames do not advance it.
	 */
	public long nNumEncodeBefore = 0;
	/**
	 * Counts output buffers that are not codec-config buffers.
	 */
	public long nNumEncodeAfter = 0;
	/**
	 * Non-null only when InitEncoder ran in surface mode.
	 */
	private Surface mEncodesurface = null;  // surface
	public long mRtpTs = 0;
	/**
	 * Divisor for input timestamps and multiplier in setBitrate; it stays 0 until InitEncoder gets
	 * past encoder lookup.
	 */
	private int mInitFramerate = 0; // init framerate
	private int mExpectBitrate = 0; // expect bitrate

	/**
	 * Bits per frame last pushed to the codec; setBitrate only sends new parameters when its
	 * result differs from this.
	 */
	private int mBitratePerFrame = 0;
	/**
	 * Codec output index of the buffer most recently returned by Encode, which
	 * ReleaseEncOutputBuffer hands back.
	 */
	private int mOutputBufferIndex = 0;

	/**
	 * True only after configure, start and buffer fetch all succeeded; read and written under
	 * mRWLock.
	 */
	private boolean mStartOK = false;
	private MediaCodec.BufferInfo mBufInfo = null;
	private Object mEncodeBuf = null;   // result Encode buffer
	/**
	 * Frame size used by the snapshot path; ConfigParam overwrites both values.
	 */
	private int mWidth = 1280;			// config frame size width
	private int mHeight = 720;			// config frame size height
	/**
	 * Last bitrate sent to the codec by setBitrate.
	 */
	public int VIDEO_LEVEL_SET_BITRATE = 2000000; // set bitrate to encoder
	// Read Write Lock
	private ReadWriteLock mRWLock = new ReentrantReadWriteLock();
	
	/**
	 * When true, input arrives on mEncodesurface, and PutFrameToEncode byte frames are not the
	 * main input.
	 */
	private boolean mMediacodec44OfSurface = false;
	/**
	 * Static, so a snapshot request is shared by every instance and is consumed by whichever one
	 * next runs PutFrameToEncode.
	 */
	private static Boolean ToScreenShot = false;
	private static String filePath=null;
    /**
     * Process-wide singleton; only fetched on API 18 and above, so it stays null below that.
     */
    private MediaMuxerRunnable mediaMuxerRunnable;

	private static final boolean DEBUG = true;
	private static final boolean VERBOSE = true;
	private volatile boolean isMuxerReady = false;

    private volatile boolean isStart = false;
    private volatile boolean isExit = false;
    private final Object lock = new Object();
    /**
     * Makes track registration happen once per start; StopEncoder clears it.
     */
    private boolean isaddSucess = false;

	/**
	 * The single BufferInfo is reused by every dequeueOutputBuffer call, so its fields are only
	 * valid until the next Encode.
	 */
	public VideoMediacodecEncCallBack() {
		Log.e(TAG, " construct mVideoEncodeCallBack " + this);
		mBufInfo = new MediaCodec.BufferInfo();

            if (Build.VERSION.SDK_INT >= 18) {
                if (mediaMuxerRunnable == null) {
                    mediaMuxerRunnable = MediaMuxerRunnable.getInstance();
                }
            }
	}
	
	private Surface getEncodeSurface(){
		Log.e(TAG, "  getEncodeSurface " +mEncodesurface);
		return mEncodesurface;
    }

    /**
     * Builds a new wrapper on each call; the wrapped surface is null unless InitEncoder ran in
     * surface mode.
     */
    public CodecInputSurface getCodecInputSurface(){  // get new codec input surface
    	return new CodecInputSurface(getEncodeSurface());
    }

	/**
	 * Sets up and starts the codec under the write lock, and every early return releases that lock
	 * first. A call while the codec is already running does nothing. On any failure mStartOK stays
	 * false, so later frame calls return at once. On success it releases the lock and then calls
	 * ConfigParam with the sync-frame flag set, so the expected bitrate is applied right away.
	 */
	@SuppressWarnings("unused")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void InitEncoder(int width, int height, int bitRate, int frameRate, boolean bMediacodec44OfSurface) {
		Log.e(TAG, " InitEncoder mVideoEncodeCallBack " + width + " X " + height + "bps/fps = " + bitRate + "/" + frameRate + ", Surface :" + bMediacodec44OfSurface );
		mRWLock.writeLock().lock();
		if (mStartOK) {
			mRWLock.writeLock().unlock();
			return;
		}
		
		mMediacodec44OfSurface = bMediacodec44OfSurface;
		try {
			mEncoder = MediaCodec.createEncoderByType(mimeType);
		} catch (Exception e) {
			mEncoder = null;
			Log.d(TAG, "MediaCodec Encoder createEncoderByType is Fail, Reason:" + e.toString());
			mRWLock.writeLock().unlock();
			return;
		}
	
		// NV12 is the starting choice; it is replaced only on API 21+ when the encoder does not
		// list it, or by the surface format.
		int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;//default to NV12
		
		// A fresh frame-rate controller for each init; ConfigParam and the frame methods use it,
		// so they need InitEncoder to have got this far.
		mFrameCtrl = new ZIMEFramerateCtrl();
		presentationTimeUs = 0;
		nNumEncodeAfter = 0;

		// If no AVC encoder is listed, nothing is configured and mStartOK stays false.
		MediaCodecInfo codecInfo = getAvcEncoderInfo();
		if (codecInfo != null) {
			Log.e(TAG, "GH650 Found " + codecInfo.getName() + " supporting " + mimeType);
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);

			// Color formats are only queried on API 21+; older levels keep NV12.
			if (Build.VERSION.SDK_INT > 20) {
				MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
				boolean bNV12Supported = isEncoderSupportNV12(codecInfo);

				if (!bNV12Supported) {
					// keeps the last supported YUV format the codec lists
					for (int i = 0; i < capabilities.colorFormats.length; i++) {
						// Example: a list of [PackedPlanar, Planar, Surface] ends with Planar,
						// because Surface hits the default branch and later YUV matches overwrite
						// earlier ones.
						int format = capabilities.colorFormats[i];
						switch (format) {
						case android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
						case android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
						case android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
						case android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
						case android.media.MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
							colorFormat = format;
							break;
						default:
							Log.d(TAG, "Skipping unsupported color format " + format);
							break;
						}
					}
				}

				// Surface input overrides whatever YUV format was chosen.
				if (mMediacodec44OfSurface) {
					colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
				}
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
				Log.e(TAG, "GH650 Using color format " + colorFormat + ", NV12Supported " + bNV12Supported);
			} else {
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			}
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);// 关键帧的间隔时间
			// Stride equal to width and slice height equal to height mean the input planes are
			// tightly packed, so a 4:2:0 frame is width*height*3/2 bytes, e.g. 1,382,400 bytes at
			// 1280x720.
			mediaFormat.setInteger(MediaFormat.KEY_STRIDE, width);
			mediaFormat.setInteger(MediaFormat.KEY_SLICE_HEIGHT, height);
			mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
			mInitFramerate = frameRate;
			// frameRate must be non-zero; e.g. 2,000,000 bps at 25 fps gives 80,000 bits per frame
			// as the baseline for setBitrate.
			mBitratePerFrame = bitRate / frameRate;

			// Configure encoder
			Log.d(TAG, "config encoder before ");
			try {
				// createInputSurface must come after configure and before start, which is why it
				// sits inside the same try block.
				mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				if (mMediacodec44OfSurface) {
					mEncodesurface = mEncoder.createInputSurface(); // surface
				} else {
					mEncodesurface = null;
				}
			} catch (Exception e2) {
				mRWLock.writeLock().unlock();
				Log.d(TAG, "MediaCodec createInputSurface is Fail, Reason:" + e2.toString());
				return;
			}
			Log.d(TAG, "config encoder end ");
			try {
				mEncoder.start();
			} catch (Exception e2) {
				Log.d(TAG, "MediaCodec Encoder start  is Fail, Reason:" + e2.toString());
				mRWLock.writeLock().unlock();
				return;
			}
			Log.d(TAG, "start encoder end ");
			try {
				mInputBuffers = mEncoder.getInputBuffers();
				mOutputBuffers = mEncoder.getOutputBuffers();
			} catch (Exception e2) {
				Log.d(TAG, "MediaCodec getInputBuffers or getOutputBuffers is Fail, Reason:" + e2.toString());
				mRWLock.writeLock().unlock();
				return;
			}
			// Set before the write lock is released so that frame calls can start as soon as they
			// get the read lock.
			mStartOK = true;
			mRWLock.writeLock().unlock();	

			Log.d(TAG, "before ConfigParam");
			// Runs outside the write lock because ConfigParam takes the read lock itself; with
			// mStartOK now true, it also pushes the bitrate and requests a sync frame.
			ConfigParam(width, height, bitRate, frameRate, 1);
			Log.d(TAG, "Configuring encoder Sucess ");
		} else {
			mRWLock.writeLock().unlock();
		}

	}
	
	/**
	 * Queues one raw frame. It returns -1 if the array is shorter than the given length, the codec
	 * is not started, the controller skips the frame, or a codec call throws. It returns 0 when
	 * the frame is queued and also when no input buffer frees up within kTimeOutUs, in which case
	 * the frame is dropped. The array must not be null, since its length is read before any other
	 * check.
	 */
	public int PutFrameToEncode(byte[] i_pInFrame, int i_s32InFrameLen) {
		int inputBufferIndex = -1; // reset value
		if(i_pInFrame.length < i_s32InFrameLen){
			Log.e(TAG, " i_pInFrame.length = " + i_pInFrame.length + " i_s32InFrameLen + " + i_s32InFrameLen);
			return -1;
		}
		
		mRWLock.readLock().lock();
		ByteBuffer inputBuffer = null;

		if (!mStartOK) {  //make sure start codec first
			mRWLock.readLock().unlock();
			return -1;
		}

		// One-shot snapshot, done on the caller's thread under the read lock before encoding. The
		// frame is converted into a 2 MiB scratch buffer, which fits a 1280x720 frame of 1,382,400
		// bytes, then compressed to JPEG at quality 100, decoded to a Bitmap, rotated and saved.
		if (ToScreenShot && null != i_pInFrame) {
			byte[] nN12buf = new byte[2*1024*1024];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte [] mlastYuvFrame = i_pInFrame;

			byte[] nv12Data = MDSVideoCallUtils.NV21ToNV12(mlastYuvFrame,nN12buf, mWidth,mHeight);
			try {
				// 将图片以质量100压缩成Jpeg，并得到JPEG数据流
				YuvImage yuvimage = new YuvImage(nv12Data, ImageFormat.NV21, mWidth, mHeight, null);
				if (yuvimage != null) {
					yuvimage.compressToJpeg(new Rect(0, 0, mWidth, mHeight), 100, os);
					byte[] jdata = os.toByteArray();
					Bitmap mBitmap = BitmapFactory.decodeByteArray(jdata, 0,
							jdata.length);

					Log.d(TAG, "bitmap--" + mBitmap + "--filePath--" + filePath);
					int Orientation = OrientationListener.mOrientation;
					Log.d(TAG,"mOrientation---"+Orientation);

					int android_cameraId = AndroidVideoApi9JniWrapper.sCameraIdOpened;
					int android_orientation = OrientationListener.mOrientation;

					if (mBitmap != null && filePath != null) {
						// Rotation depends on which camera index is open, the device model and the
						// current orientation; any case not matched below rotates by 90 degrees.
						if (android_cameraId == 1 && Build.MODEL.startsWith("e700")) {
							if (OrientationListener.mOrientation == 270) {
								mBitmap = MDSVideoCallUtils.rotateBitmap(mBitmap, 270);
							} else if (OrientationListener.mOrientation == 90 || OrientationListener.mOrientation == 180) {
								mBitmap = MDSVideoCallUtils.rotateBitmap(mBitmap, 180);
							}

						} else  if(android_cameraId == 1 && DeviceInfo.isGH900Devices() && ((android_orientation == 180) || (android_orientation == 270))){

							mBitmap = MDSVideoCallUtils.rotateBitmap(mBitmap, 270);

						}else if(android_cameraId == 1 && Build.MODEL.equals("GH880")){
							if(android_orientation== 0 || android_orientation== 180){
								mBitmap = MDSVideoCallUtils.rotateBitmap(mBitmap, 90);
							}else{
								mBitmap = MDSVideoCallUtils.rotateBitmap(mBitmap, 270);
							}
						}else{
							mBitmap = MDSVideoCallUtils.rotateBitmap(mBitmap, 90);
						}
						MDSVideoCallUtils.savepicture(filePath, mBitmap);
					}

				}
			} catch (Exception eBitmap) {
				eBitmap.printStackTrace();
			} finally {
				// Cleared in finally, so each request gets one attempt even when conversion or
				// saving throws.
				ToScreenShot = false;
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		
		// Skipped frames return before the timestamp counter moves, so queued frames keep evenly
		// spaced timestamps.
		if(IsCurFrameSkip()){
			mRWLock.readLock().unlock();
			if (VERBOSE) Log.d(TAG, "Skip One Frame ");
			return -1;
		}

		// Encode Start =====================
		long s64CurTime = System.currentTimeMillis();
		// Feeds the controller the wall-clock time and rescales the bitrate for every frame;
		// setBitrate only calls the codec when the bits per frame change.
		mFrameCtrl.UpdateRealFramerate_gota_afterskip(s64CurTime);
		int RealFramerateAfterSkip = GetRealFramerateAfterSkip();
		setBitrate(mExpectBitrate, RealFramerateAfterSkip, 0);
		try {
			inputBufferIndex = mEncoder.dequeueInputBuffer(kTimeOutUs);
		} catch (Exception e) {
			Log.e(TAG, "MediaCodec dequeueInputBuffer is Fail, Reason:" + e.toString());
			mRWLock.readLock().unlock();
			return -1;
		}
		// A negative index means no free input buffer within the timeout, and the frame is not
		// encoded.
		if (inputBufferIndex >= 0) {
			inputBuffer = mInputBuffers[inputBufferIndex];
			int sampleSize = i_s32InFrameLen;
			((Buffer) inputBuffer).clear();
			inputBuffer.put(i_pInFrame, 0, i_s32InFrameLen);
			
			// Timestamps come from the frame count at the initial rate; e.g. at 25 fps, frame 3
			// gets 3,000,000/25 = 120,000 us. The long counter keeps the product from overflowing
			// int.
			presentationTimeUs = (1000000*nNumEncodeBefore)/mInitFramerate;
			nNumEncodeBefore++;
			try {
				mEncoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, 0);
			} catch (Exception e) {
				mRWLock.readLock().unlock();
				Log.d(TAG, "MediaCodec queueInputBuffer is Fail, Reason:" + e.toString());
				return -1;
			}
			//======================Encode End============================
		}
		mRWLock.readLock().unlock();
		if (VERBOSE) Log.e(TAG, " Encode PutFrameToEncode Time= " + System.nanoTime() / 1000000 + ", FrameLen = " + i_s32InFrameLen + " inputBufferIndex"
				+ inputBufferIndex + ",nNumEncodeBefore " + nNumEncodeBefore);

		return 0;

    }

	/**
	 * Converts YV12 (Y plane, then the V plane, then the U plane, each chroma plane a quarter of
	 * the Y size) into Y followed by interleaved U,V pairs, writing into and returning the given
	 * output array. The output must hold width*height*3/2 bytes. Example 4x2: frameSize 8,
	 * qFrameSize 2, so output[8] = input[10] (first U) and output[9] = input[8] (first V).
	 */
	public static byte[] YV12toYUV420PackedSemiPlanar(final byte[] input, final byte[] output, final int width, final int height) {
		final int frameSize = width * height;
		final int qFrameSize = frameSize / 4;

		System.arraycopy(input, 0, output, 0, frameSize); // Y

		for (int i = 0; i < qFrameSize; i++) {
			output[frameSize + i * 2] = input[frameSize + i + qFrameSize]; // Cb (U)
			output[frameSize + i * 2 + 1] = input[frameSize + i]; // Cr (V)
		}
		return output;
	}
    
    /**
     * Drains at most one output buffer. It returns the codec's own ByteBuffer, with position and
     * limit set to the data when size is above 0, or null for status codes, timeouts, errors and
     * end-of-stream calls. Only the latest index is remembered in mOutputBufferIndex, so each
     * returned buffer should be released with ReleaseEncOutputBuffer before calling Encode again.
     */
    @SuppressWarnings({ "null", "unused" })
    public Object Encode(int bEos) {
	    	mRWLock.readLock().lock();
	    	mEncodeBuf = null;
			ByteBuffer outputBuffer = null;

	    	if(!mStartOK) {  //make sure start codec first
	    		mRWLock.readLock().unlock();
	            return null;
	    	}

			// A non-zero bEos only signals end of input in surface mode; in byte-buffer mode
			// nothing is queued. Either way it returns null without draining.
			if (bEos != 0)
			{
				Log.d(TAG, "sending EOS to encoder");
				if (mMediacodec44OfSurface) {
					try {
						mEncoder.signalEndOfInputStream();
					} catch (Exception e) {
						Log.d(TAG, "MediaCodec signalEndOfInputStream is Fail, Reason:" + e.toString());
						mRWLock.readLock().unlock();
						return null;
					}
				}
				mRWLock.readLock().unlock();
				return null;
			}
			
			int outputBufferIndex;
			try {
				outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufInfo, kTimeOutUs);
			} catch (Exception e) {
				Log.d(TAG, "sxjframerate MediaCodec dequeueOutputBuffer is Fail, Reason:" + e.toString());
				mRWLock.readLock().unlock();
				return null;
			}
			if (outputBufferIndex >= 0) {
				outputBuffer = mOutputBuffers[outputBufferIndex];
				if (outputBuffer != null) {
					mEncodeBuf = outputBuffer;
				}
				if (mBufInfo.size > 0) {
					if (Build.VERSION.SDK_INT >= 18) {
						// Tracks are registered once, on the first non-empty output: a fixed audio
						// track as 1, then the video track as 0 using the codec's current output
						// format.
						if (mediaMuxerRunnable != null && !isaddSucess) {
							addAudioTrackIndex();
							addVideoTrackIndex();
							isaddSucess = true;
						}
					}
					((ByteBuffer) mEncodeBuf).position(mBufInfo.offset);
					((ByteBuffer) mEncodeBuf).limit(mBufInfo.offset + mBufInfo.size);
					// The flags must equal CODEC_CONFIG exactly to take this branch; header_sps
					// then keeps a copy of the config data to resend before key frames.
					if((mBufInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG)){
						header_sps = new byte[mBufInfo.size];
						((ByteBuffer) mEncodeBuf).get(header_sps, mBufInfo.offset, mBufInfo.size);
						sendOneTime = true;
					} else if ((Build.VERSION.SDK_INT >= 18) && (mediaMuxerRunnable != null) && (mediaMuxerRunnable.isMuxStart())) {
						// Reads the first five bytes; after a four-byte start code, byte 4 holds
						// the NAL header, and its low five bits give the unit type, e.g. 0x65 &
						// 0x1F = 5, which is IDR.
						byte[] temp = new byte[5];
						((ByteBuffer) mEncodeBuf).get(temp, mBufInfo.offset, 5);
						// IDR frame: hand the stored SPS/PPS to the muxer first
                        if ((header_sps != null) && ((temp[4] & 0x1F) == 5)) {
                            // The stored config data goes to the muxer on the video track, flagged
                            // as a key frame and using the IDR frame's timestamp, so it is queued
                            // just ahead of that frame.
                            MediaCodec.BufferInfo littleBufferInfo = new MediaCodec.BufferInfo();
                            littleBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                            littleBufferInfo.offset = 0;
                            littleBufferInfo.size = ByteBuffer.wrap(header_sps, littleBufferInfo.offset, littleBufferInfo.size).array().length;
                            Log.d(TAG, "littleBufferInfo.size: " + littleBufferInfo.size);
                            littleBufferInfo.presentationTimeUs = mBufInfo.presentationTimeUs;
                            mediaMuxerRunnable.addMuxerData(new MediaMuxerRunnable.MuxerData(0, ByteBuffer.wrap(header_sps, littleBufferInfo.offset, littleBufferInfo.size), littleBufferInfo));
                            sendOneTime = false;
                        }
                    }
					// Every non-empty output, config buffers included, goes to the muxer while
					// muxing has started.
					if (Build.VERSION.SDK_INT >= 18 && mediaMuxerRunnable != null && mediaMuxerRunnable.isMuxStart()) {
						mediaMuxerRunnable.addMuxerData(new MediaMuxerRunnable.MuxerData(0, (ByteBuffer) mEncodeBuf, mBufInfo));
					}
					if((mBufInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
					{
                        Log.e(TAG,"encode sps BUFFER_FLAG_CODEC_CONFIG length = " + mBufInfo.size);
					}
					else
					{
						// Only media frames are counted, so nNumEncodeAfter excludes SPS/PPS
						// output.
						nNumEncodeAfter++;
						int nFrameLen = mBufInfo.size;
					}

					if (VERBOSE)Log.e(TAG,"sxjframerateok Encode after;  info.size: " + mBufInfo.size + " ,offset: " + mBufInfo.offset
							+ " ,flags: " + mBufInfo.flags + " ,presentationTimeUs: " + mBufInfo.presentationTimeUs + " ,nNumEncodeAfter = " + nNumEncodeAfter + " ,Index=" + outputBufferIndex);
				}
				// Stored even when size is 0, since that buffer still has to be released.
				mOutputBufferIndex = outputBufferIndex;
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                try {
                    mOutputBuffers = mEncoder.getOutputBuffers();
                    if (VERBOSE)Log.d(TAG, "sxjframerate 1. encoder output buffers have changed.");
                } catch (Exception e) {
                    Log.d(TAG, "sxjframerate MediaCodec getOutputBuffers is Fail, Reason:" + e.toString());
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                try {
                    MediaFormat encformat2 = mEncoder.getOutputFormat();
                    if (VERBOSE)Log.d(TAG, "sxjframerate 2. encoder output format has changed to " + encformat2);
                } catch (Exception e) {
                    Log.d(TAG, "sxjframerate MediaCodec getOutputFormat is Fail, Reason:" + e.toString());
                }
            }
	    mRWLock.readLock().unlock();
	    return mEncodeBuf;   
    }
    
    /**
     * Holds the write lock for the whole teardown; Encode(1) inside takes the read lock, which
     * ReentrantReadWriteLock grants to the thread that holds the write lock. Stop and release are
     * tried separately, so release still runs if stop throws. The reset covers the controller,
     * counters, the pending snapshot path and the muxer track flag. Calling it when the codec is
     * not started only takes and drops the lock, and it returns 0 in both cases.
     */
    public int StopEncoder() {
    	Log.d(TAG, " StopEncoder");
    	mRWLock.writeLock().lock();
    	if(mStartOK) {
    		Encode(1);
			try {
				mEncoder.stop();

				Log.d(TAG, " Stop ");
			} catch (Exception e) {
				Log.e(TAG, "MediaCodec encoder stop is Fail, Reason:" + e.toString());
			}

			try {
				mEncoder.release();
				Log.d(TAG, " release ");
			} catch (Exception e) {
				Log.e(TAG, "MediaCodec encoder stop is Fail, Reason:" + e.toString());
			}
	    	mFrameCtrl.Reset();
	    	mEncodesurface = null;
		 	mEncodeBuf = null;
		 	mStartOK = false;
		 	filePath = null;
			isaddSucess = false;
			nNumEncodeBefore = 0;
			nNumEncodeAfter = 0;
    	}
		mRWLock.writeLock().unlock();
		Log.d(TAG, "encoder stop success ");
       	return 0;
    }

	/**
	 * Works only on API 21+. It clamps the real post-skip rate to 30 and computes bits per frame
	 * from it, then scales that by the initial rate and rounds down to a multiple of 1000.
	 * Example: expect 1,000,000, real 20, init 25 gives 50,000 bits per frame and a new bitrate of
	 * 1,250,000. curre_framerate is only logged. It relies on the real rate being positive.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setBitrate(int expectBitrate,int curre_framerate,int iFrameFlag){
		if (Build.VERSION.SDK_INT > 20) {
			int realFrameRateAfterSkip = GetRealFramerateAfterSkip();
			if (VERBOSE)Log.d(TAG," setBitrate realFrameRateAfterSkip: " + realFrameRateAfterSkip);
			if(realFrameRateAfterSkip > 30){
				realFrameRateAfterSkip = 30;
			}

			int nBitPerFrame = expectBitrate / (realFrameRateAfterSkip);
			int newBitrate = nBitPerFrame * mInitFramerate/1000*1000;
			if (VERBOSE)Log.d(TAG," setBitrate nBitPerFrame: " + nBitPerFrame + " newBitrate: " + newBitrate);

			// In surface mode the expected bitrate is sent unchanged, but change detection still
			// uses the per-frame value.
			if (mMediacodec44OfSurface) {
				newBitrate = expectBitrate;
			}

			Log.d(TAG,"--nBitPerFrame--"+nBitPerFrame+"---mBitratePerFrame--"+mBitratePerFrame);

			// The codec is only told when bits per frame change, so repeated calls with the same
			// rate and bitrate cost nothing; a non-zero iFrameFlag adds a sync-frame request to
			// the same update.
			if (nBitPerFrame != mBitratePerFrame) {   // change
				Log.d(TAG,"setBitrate:expect: fps/bps" + curre_framerate + "/" + expectBitrate + " newBitrate: " + newBitrate);
				final Bundle params = new Bundle();
				params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, newBitrate);
				if (iFrameFlag != 0) {
					if (VERBOSE)Log.d(TAG," nBitPerFrame != mBitratePerFrame--PARAMETER_KEY_REQUEST_SYNC_FRAME--");
					params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
				}
				mBitratePerFrame = nBitPerFrame;
				VIDEO_LEVEL_SET_BITRATE = newBitrate;
				try {
					mEncoder.setParameters(params);
				} catch (Exception e) {
					Log.e(TAG, "MediaCodec encoder setParameters Fail, Reason:" + e.toString());
				}
			} else if (iFrameFlag != 0) {
				final Bundle params = new Bundle();
				if (VERBOSE)Log.d(TAG," nBitPerFrame == mBitratePerFrame--PARAMETER_KEY_REQUEST_SYNC_FRAME--");
				params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
				mEncoder.setParameters(params);

			}
		}
	}
    
    /**
     * Records the expected size and bitrate, publishes the width to the controller's static field,
     * and sets the target frame rate. The bitrate is applied only when the codec is running;
     * otherwise it waits in mExpectBitrate for the next PutFrameToEncode. It needs mFrameCtrl,
     * which InitEncoder creates.
     */
    public void ConfigParam(int nImgWidth, int nImgHeight, 
			int nExpectBitrate, int nExpectFramerate, int nIFrameFlag) {
    	Log.d(TAG, "Expect Config:" +nImgWidth+"X"+nImgHeight+",fps "+nExpectFramerate+",bps "+nExpectBitrate+",IFrame "+nIFrameFlag );
    	mExpectBitrate = nExpectBitrate;
    	
    	mWidth = nImgWidth;
        ZIMEFramerateCtrl.s_CurrentResWidth =  mWidth;
    	mHeight = nImgHeight;
    	mRWLock.readLock().lock();
    	mFrameCtrl.SetExpectFramerate(nExpectFramerate);
    	if(mStartOK) {
    		setBitrate(nExpectBitrate, nExpectFramerate, nIFrameFlag);
    	}
    	mRWLock.readLock().unlock();
    }
    
	/**
	 * Writes the bandwidth figures into static fields of the controller, so they apply to every
	 * instance.
	 */
	public void ConfigParamSendRecvBw(float sendBw,float recvBw,int tcpbufferIndex){

		Log.d(TAG,"ConfigParamSendRecvBw  sendBw: " +sendBw + " RecvBw: "+recvBw + " tcpbufferIndex:"+ tcpbufferIndex);

		ZIMEFramerateCtrl.s_sendBytes = sendBw;
		ZIMEFramerateCtrl.s_recvBytes = recvBw;
		ZIMEFramerateCtrl.s_TcpBufferIndex = tcpbufferIndex;
		ZIMEFramerateCtrl.s_sendrecv = 1;
	}
    
    public int GetRealFramerate() {
    	return mFrameCtrl.GetRealFramerate();
    }
    
    public int GetRealFramerateAfterSkip() {
    	return mFrameCtrl.GetRealFramerateAfterSkip();
    }
    
    public boolean IsCurFrameSkip() {
    	return mFrameCtrl.IsCurFrameSkip();
    }
    
    /**
     * Returns the buffer from the latest Encode to the codec without rendering; it takes no lock,
     * so it must not run while StopEncoder is releasing the codec.
     */
    public int ReleaseEncOutputBuffer() {
    	mEncoder.releaseOutputBuffer(mOutputBufferIndex, false);
    	return 0;
    }
    	
	/**
	 * Arms a single snapshot of the next frame that is not skipped, saved to path; StopEncoder
	 * clears the path.
	 */
	public static void ToScreenShot(String path) {
		ToScreenShot = true;
		filePath = path;
	}
	private ZIMEFramerateCtrl mFrameCtrl;

	/**
	 * Returns the first encoder, in codec-list order, that lists video/avc, or null if there is
	 * none or the listing throws.
	 */
	public static MediaCodecInfo getAvcEncoderInfo() {
			String mimeType = "video/avc"; // h264
			int numCodecs = MediaCodecList.getCodecCount();
			MediaCodecInfo codecInfo = null;
			try {
				for (int i = 0; i < numCodecs && codecInfo == null; i++) {
					MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
					if (!info.isEncoder())
						continue;
					if (!info.isEncoder())
						continue;
					String[] types = info.getSupportedTypes();
					boolean found = false;
					for (int j = 0; j < types.length && !found; j++) {
						if (types[j].equals(mimeType)) {
							found = true;
						}
					}
					if (found)
						codecInfo = info;
				}
			} catch (Exception e) {
				Log.d(TAG, "MediaCodec MediaCodecList getCodecInfoAt is Fail, Reason:" + e.toString());
				codecInfo = null;
			}
			return codecInfo;
	}

	/**
	 * True when the AVC capabilities list COLOR_FormatYUV420SemiPlanar; a null codec gives false,
	 * and every listed format is logged first.
	 */
	public static boolean isEncoderSupportNV12(MediaCodecInfo codecInfo) {
		boolean bNV12Supported = false;
		if (codecInfo == null) {
			return false;
		}
		String mimeType = "video/avc"; // h264
		int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;//default to NV12
		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);

		for (int nFormat : capabilities.colorFormats) {
			if (VERBOSE)Log.d(TAG,"sxjuvcframe format= "+nFormat);
		}
		for (int i = 0; i < capabilities.colorFormats.length; i++) {
			if (colorFormat == (capabilities.colorFormats[i])) {
				bNV12Supported = true;
				Log.d(TAG,"GH650 COLOR_FormatYUV420SemiPlanar NV12Supported  "+bNV12Supported);
				break;
			}
		}
		return bNV12Supported;
	}

	/**
	 * Uses the same first-match search as getAvcEncoderInfo, but returns the codec name, or an
	 * empty name on failure or when nothing is found.
	 */
	public static String getEncoderName() {
		String mimeType = "video/avc"; // h264
		int numCodecs = MediaCodecList.getCodecCount();
		MediaCodecInfo codecInfo = null;
		try {
			for (int i = 0; i < numCodecs && codecInfo == null; i++) {
				MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
				if (!info.isEncoder())
					continue;
				String[] types = info.getSupportedTypes();
				boolean found = false;
				for (int j = 0; j < types.length && !found; j++) {
					if (types[j].equals(mimeType)) {
						found = true;
					}
				}
				if (found)
					codecInfo = info;
			}
		} catch (Exception e) {
			Log.d(TAG, "MediaCodec MediaCodecList getCodecInfoAt is Fail, Reason:" + e.toString());
			return "";
		}
		if (codecInfo == null) {
			return "";
		}
		Log.e(TAG, " getEncoderName Found " + codecInfo.getName() + " supporting " + mimeType);
		return codecInfo.getName();
	}

	/**
	 * Copy of the last config-only output buffer, resent to the muxer ahead of each IDR frame.
	 */
	private byte[] header_sps = null;
	private boolean sendOneTime = false;
	/**
	 * Registers the encoder's current output format as muxer track 0.
	 */
	private void addVideoTrackIndex() {
		MediaFormat encformat = mEncoder.getOutputFormat();
		Log.d(TAG, "add video track index-->,addTrackIndex:  " + encformat.toString());
		mediaMuxerRunnable.addTrackIndex(0, encformat);
	}

	//	 创建音频轨道
	private void addAudioTrackIndex() {
		// The audio track is fixed at AMR-NB, 8000 Hz, mono, and registered as track 1; none of
		// these values comes from an audio encoder in this class.
		MediaFormat encoderFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
		Log.d(TAG, "add audio track index--> ,addTrackIndex: " + encoderFormat.toString());
		mediaMuxerRunnable.addTrackIndex(1, encoderFormat);
	}

}
