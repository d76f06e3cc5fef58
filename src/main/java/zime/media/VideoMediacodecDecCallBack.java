/*
 * Wraps an Android MediaCodec H.264 ("video/avc") decoder behind a push/pull interface:
 * StartDecoder creates, configures and starts the codec, emptyThisBuffer queues one compressed
 * frame, and fillThisBuffer pulls at most one decoded frame. Each pulled frame is either rendered
 * to a SurfaceHolder or copied into a caller array. QueueFrame and GetFrameToDisplay combine those
 * two steps, and GetFrameToDisplay drains output until the last output timestamp passes a target.
 * SetSurfaceHolder must run before StartDecoder for surface output, because the surface choice is
 * read only when the codec is configured. A static flag and path, shared by all instances, request
 * saving the next copied frame as a picture.
 */
package zime.media;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.SurfaceHolder;

import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint("NewApi")
public class VideoMediacodecDecCallBack {
	private static final String TAG = VideoMediacodecDecCallBack.class.getCanonicalName();
	/**
	 * Screenshot request state is static, so a request applies to whichever instance next copies a
	 * frame out; StopDecoder clears filepath, but the flag clears only after a successful save or
	 * ReSetScreenShot.
	 */
	private static Boolean BeScreenShot = false;
	private static String filepath = null;
	private ZIMEFramerateCtrl mFrameCtrl;
	// configure变量
	private MediaFormat mdecoderformat;
	// start变量
	private MediaCodec mDecoder = null;
	/**
	 * Reused for every dequeueOutputBuffer call; fillThisBuffer reads size, offset, flags and
	 * timestamp from it right after each dequeue.
	 */
	private MediaCodec.BufferInfo mBufInfo = null;
	/**
	 * Cached buffer arrays indexed by the indices MediaCodec hands out; the output array is
	 * refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
	 */
	private ByteBuffer[] mInputBuffers = null;
	private ByteBuffer[] mOutputBuffers = null;
	/**
	 * Set once an end-of-stream packet is queued; while it is true, both emptyThisBuffer and
	 * fillThisBuffer return -1 until StartDecoder clears it.
	 */
	boolean mIsEOS = false;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Timestamp of the most recently dequeued output frame, compared against display targets and
	 * against new input timestamps.
	 */
	public long mRtpTs = 0;

	private final int timeoutWaitForStartDecoderInMicroseconds = 300000;
	/**
	 * Waits of 100 ms for a free input slot and 5 ms for decoded output, so fillThisBuffer returns
	 * -1 quickly when nothing is ready.
	 */
	private final int timeoutWaitForDequeueInputBufferInMicroseconds = 100000;
	private final int timeoutWaitForDequeueOutputBufferInMicroseconds = 5000;
	/**
	 * Sentinel meaning no output timestamp has been seen yet; while mRtpTs holds it,
	 * emptyThisBuffer never flags a rewind.
	 */
	private final long InvalidTimeStamp = 0x1FFFFFFFFl;

	// 解码控制变量
	private boolean mStartOK = false;
	/**
	 * True until a codec has been created; StartDecoder builds the codec only while this is set,
	 * and StopDecoder sets it again.
	 */
	private boolean mFirst = true;
	/**
	 * Once SetSurfaceHolder sets this, frames are rendered to the surface and never copied into
	 * caller arrays; nothing in this class clears it.
	 */
	private boolean mbDisplayOfSurface = false;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Counts of frames queued and frames dequeued, logged to compare input and output progress;
	 * StartDecoder zeroes both.
	 */
	private int mNumBeforeDec = 0;
	private int mNumAfterDec = 0;
	/**
	 * The write lock keeps the surface holder and its flag together, so configure sees both from
	 * the same SetSurfaceHolder call.
	 */
	private ReadWriteLock mRWLock = new ReentrantReadWriteLock();
	/**
	 * True when the last queued input timestamp is below the last output timestamp; this flips the
	 * direction of the comparison in GetFrameToDisplay.
	 */
	private boolean mbRewind = false;

	/**
	 * 构造器，没有配置Surface, 没有Start
	 */
	public VideoMediacodecDecCallBack() {
		mRtpTs = InvalidTimeStamp;
		Log.e(TAG, "Decoder VideoMediacodecDecCallBack's mSurfaceHolder=" + mSurfaceHolder);
	}

	/**
	 * Walks every codec in MediaCodecList and keeps decoders, filtered by name and supported type,
	 * whose first listed color format is YUV420 planar or semi-planar; only that first entry is
	 * checked.
	 */
	public static ArrayList<MediaCodecInfo> GetSupportDecoders() {
		// Find a decoder to decode the recoded format.
		ArrayList<MediaCodecInfo> supportDecoders = new ArrayList<MediaCodecInfo>();
		String[] Typei_20;
		int[] COLORformat;
		MediaCodecInfo codecInfo;
		int totalCodecCount = MediaCodecList.getCodecCount();
		int codecIndex = 0;
		while (codecIndex < totalCodecCount) {
			codecInfo = MediaCodecList.getCodecInfoAt(codecIndex);

			if (!codecInfo.isEncoder()
					&& (codecInfo.getName().toUpperCase(Locale.getDefault()).contains("") ||codecInfo.getName().toUpperCase(Locale.getDefault()).contains(""))) {
			    Typei_20 = codecInfo.getSupportedTypes();
				for (String j_20 : Typei_20) {
					if (j_20.contains("")) {
						COLORformat = codecInfo.getCapabilitiesForType(j_20).colorFormats;
						if (COLORformat[0] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
								|| COLORformat[0] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
							// a Decoder for the specified recoded format and
							// color format was found
							supportDecoders.add(codecInfo);
							Log.e(TAG, "name=" + codecInfo.getName() + ";colorFormat="
									+ codecInfo.getCapabilitiesForType("video/avc").colorFormats[0]);
						}
					}
				}
			}
			codecIndex++;
		}
		return supportDecoders;
	}

	/**
	 * Casts the argument to SurfaceHolder, so any other type throws ClassCastException. It affects
	 * the codec only at the next configure, which happens in a StartDecoder call that creates the
	 * codec.
	 */
	public void SetSurfaceHolder(Object mSurfaceHolder) {
		mRWLock.writeLock().lock();
		this.mSurfaceHolder = (SurfaceHolder) mSurfaceHolder;
		this.mbDisplayOfSurface = true;
		mRWLock.writeLock().unlock();
		Log.e(TAG, "Decoder SetSurfaceHolder =" + this.mSurfaceHolder);
	}

	/**
	 * On a first call, or after StopDecoder, creates, configures and starts the codec and caches
	 * its buffers; later calls only reset size, counters and the end-of-stream flag. Any failing
	 * step returns -1 and leaves mStartOK false, so pushes and pulls refuse.
	 */
	public int StartDecoder(int width, int height) {
		Log.d(TAG, " StartDecoder  width " + width + " height " + height);
		// Static field, so the width is shared with every other user of ZIMEFramerateCtrl.
		ZIMEFramerateCtrl.s_CurrentResWidth=width;
		if (mFirst) {
			String mimeType = "video/avc";
			try {
				mDecoder = MediaCodec.createDecoderByType(mimeType);
			} catch (Exception ex) {
				mDecoder = null;
				Log.d(TAG, "MediaCodec Decoder createDecoderByType is Fail, Reason:" + ex.toString());
				return -1;
			}
			Log.d(TAG, " StartDecoder createDecoder end");
			mdecoderformat = MediaFormat.createVideoFormat(mimeType, width, height);

			mdecoderformat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

			if (mDecoder == null) {
				Log.e(TAG, "Create Decoder fail!");
				return -1;
			}

			mBufInfo = new MediaCodec.BufferInfo();

			byte[] header_sps;
			byte[] header_pps;
			final boolean UseSPSandPPS = false;
			if (UseSPSandPPS) {
				header_sps = new byte[] {};
				header_pps = new byte[] {};

				mdecoderformat.setByteBuffer("",
						ByteBuffer.wrap(header_sps));
				mdecoderformat.setByteBuffer("",
						ByteBuffer.wrap(header_pps));
			}

			mRWLock.writeLock().lock();
			// With a surface the codec renders frames itself and fillThisBuffer skips copying;
			// without one, decoded bytes stay in output buffers for fillThisBuffer to copy out.
			if (this.mbDisplayOfSurface) {
				try {
					mDecoder.configure(mdecoderformat, mSurfaceHolder.getSurface(), null, 0);
				} catch (Exception ex) {
					Log.d(TAG, "MediaCodec Decoder configure is Fail, Reason:" + ex.toString());
					// The lock must be released on this early return, or later SetSurfaceHolder
					// calls would block.
					mRWLock.writeLock().unlock();
					return -1;
				}
			}else{
				Log.d(TAG, "sxjrmplat startDecoder: configure surface is null ");
				try {
					mDecoder.configure(mdecoderformat, null, null, 0);
				} catch (Exception ex) {
					Log.d(TAG, "MediaCodec Decoder configure is Fail, Reason:" + ex.toString());
					mRWLock.writeLock().unlock();
					return -1;
				}
			}
			mRWLock.writeLock().unlock();

			// start must follow configure, and the buffer arrays are fetched only after start.
			try {
				mDecoder.start();
			} catch (Exception ex) {
				Log.e(TAG, "MediaCodec Decoder start is Fail, Reason:" + ex.toString());
				return -1;
			}
			try {
				mInputBuffers = mDecoder.getInputBuffers();
			} catch (Exception ex) {
				Log.e(TAG, "MediaCodec Decoder getInputBuffers is Fail, Reason:" + ex.toString());
				return -1;
			}
			try {
				mOutputBuffers = mDecoder.getOutputBuffers();
			} catch (Exception ex) {
				Log.e(TAG, "MediaCodec Decoder getOutputBuffers is Fail, Reason:" + ex.toString());
				return -1;
			}
			
			// mFirst is cleared only after every step succeeds, so a failed start attempts
			// creation again on the next call.
			mFrameCtrl = new ZIMEFramerateCtrl();
			mFirst = false;
		}
		Log.e(TAG, "StartDecoder+");
		mStartOK = true;
		mWidth = width;
		mHeight = height;
		mNumBeforeDec = 0;
		mNumAfterDec = 0;
		mIsEOS = false;
		return 0;
	}

	/**
	 * Queues one compressed frame with i_Timets as its presentation time and returns 0. Returns -1
	 * when not started, after end of stream, when no input slot frees within 100 ms, or on a codec
	 * error; a negative length queues an end-of-stream marker instead.
	 */
	public int emptyThisBuffer(byte[] i_pInFrame, int i_s32InFrameLen, long i_Timets) {

		if (!mStartOK) {
			Log.w(TAG, "mStartOK=" + mStartOK);
			return -1;
		}
		if (mIsEOS) {
			Log.w(TAG, "" + mIsEOS);
			return -1;
		}

		int inputBufferIndex = -1;
		try {
			inputBufferIndex = mDecoder.dequeueInputBuffer(timeoutWaitForDequeueInputBufferInMicroseconds);
		} catch (Exception ex) {
			Log.e(TAG, "MediaCodec Decoder dequeueInputBuffer is Fail, Reason:" + ex.toString());
			return -1;
		}
		if (inputBufferIndex < 0) {
			Log.w(TAG, "inputBufferIndex=" + inputBufferIndex);
			return -1;
		}

		// 输入流文件结束包
		if (i_s32InFrameLen < 0) {
			try {
				mDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			} catch (Exception ex) {
				Log.e(TAG, "MediaCodec Decoder queueInputBuffer is Fail, Reason:" + ex.toString());
				return -1;
			}
			mIsEOS = true;
			Log.w(TAG, "" + i_s32InFrameLen);
			return -1;
		}

		// Counted before the copy, so a frame that later fails to queue still counts.
		mNumBeforeDec++;
		long s64CurTime = System.currentTimeMillis();
		mFrameCtrl.UpdateRealFramerateRecv(s64CurTime);
		Log.d(TAG, "Decode , put h264 len=" + i_s32InFrameLen + "" + i_Timets + ", BeforeDecNum " + mNumBeforeDec);

		// The frame must fit both i_pInFrame and the buffer's capacity; put sits outside the try
		// block, so an oversized frame throws to the caller.
		ByteBuffer inputBuffer = mInputBuffers[inputBufferIndex];
		int samplesize = i_s32InFrameLen;
		inputBuffer.clear();
		inputBuffer.put(i_pInFrame, 0, samplesize);
		try {
			mDecoder.queueInputBuffer(inputBufferIndex, 0, samplesize, i_Timets, 0);
		} catch (Exception ex) {
			Log.e(TAG, "MediaCodec Decoder queueInputBuffer is Fail, Reason:" + ex.toString());
			return -1;
		}

		// Example: if the last output was stamped 9000 and this input carries 100, mbRewind
		// becomes true; a later input at 9100 clears it again.
		if (i_Timets < mRtpTs && mRtpTs != InvalidTimeStamp) {
			mbRewind = true;
		} else {
			mbRewind = false;
		}
		return 0;
	}

	@SuppressLint("WrongConstant")
	public int fillThisBuffer(byte[] o_pOutFrame) {
		if (!mStartOK) {
			Log.d(TAG, "mStartOK " + mStartOK);
			return -1;
		}
		if (mIsEOS) {
			Log.w(TAG, "" + mIsEOS);
			return -1;
		}

		int outputBufferIndex = -1;
		int Method_Ret = 0;

		try {
			outputBufferIndex = mDecoder.dequeueOutputBuffer(mBufInfo, timeoutWaitForDequeueOutputBufferInMicroseconds);
		} catch (Exception ex) {
			Log.e(TAG, "MediaCodec Decoder dequeueOutputBuffer is Fail, Reason:" + ex.toString());
			return -1;
		}

		int outputBufIndex = outputBufferIndex;

		if (outputBufferIndex >= 0) {

			// The codec carries each input's i_Timets through to presentationTimeUs, so mRtpTs is
			// in the caller's timestamp units.
			mRtpTs = mBufInfo.presentationTimeUs;
			mNumAfterDec++;

			Log.d(TAG, "Decode , yuv " + mBufInfo.size + "" + mRtpTs + ", AfterDecNum "
					+ mNumAfterDec);

			if (mBufInfo.size > 0) {
				if (!this.mbDisplayOfSurface && o_pOutFrame != null) {
					ByteBuffer outputBuffer = mOutputBuffers[outputBufIndex];

					// Position and limit bound the valid bytes; o_pOutFrame must hold at least
					// size bytes, since get sits outside any try block.
					outputBuffer.position(mBufInfo.offset);
					outputBuffer.limit(mBufInfo.offset + mBufInfo.size);

					outputBuffer.get(o_pOutFrame, 0, mBufInfo.size);
                    Method_Ret = mBufInfo.size;
  
	                // Save the decoded frame as a rotated picture when a screenshot was requested
	                if (BeScreenShot) {
	        			byte[] outdata = new byte[2097152];
	        			byte[] out12data = new byte[2097152];
	        			YuvImage yuvI;
	        			ByteArrayOutputStream Bs = new ByteArrayOutputStream();
	        			 try {	
	        				// Both branches end in a YuvImage tagged NV21 at mWidth by mHeight;
	        				// the first branch runs an extra conversion step first.
	        				if (Build.MODEL.startsWith("")) {
	        					byte[] dataYV12 = MDSVideoCallUtils.YV12toNV21(o_pOutFrame, outdata, mWidth, mHeight);
	        					byte[] data = MDSVideoCallUtils.NV21ToNV12(dataYV12, out12data, mWidth, mHeight);
	        					yuvI =new YuvImage(data, ImageFormat.NV21, mWidth, mHeight, null); 
	        				}else{
	        					byte[] data = MDSVideoCallUtils.NV21ToNV12(o_pOutFrame, out12data, mWidth, mHeight);
	        					yuvI =new YuvImage(data, ImageFormat.NV21, mWidth, mHeight, null); 
	        				}
	        				
	     			        if(yuvI!=null)
	     			        {
	     			             yuvI.compressToJpeg(new Rect(0, 0, mWidth,
	     			                mHeight), 100, Bs);
	     	                    Bitmap zime_Bitmap = BitmapFactory.decodeByteArray(Bs.toByteArray(), 0,  
		     	            			Bs.size());
	     	                    Log.d(TAG, "filepath---"+filepath+"--bitmap--"+zime_Bitmap);
		     	                if(filepath != null && zime_Bitmap != null)
		     	                {
		     	        			zime_Bitmap = MDSVideoCallUtils.rotateBitmap(zime_Bitmap, 90);
		     	                	MDSVideoCallUtils.savepicture(filepath,zime_Bitmap);
		     	                	BeScreenShot = false;
		     	        		}
	     			        }
	     				} catch (Exception e) {
	     					e.printStackTrace();
	     				} finally{
	     					try {
	     						Bs.close();
							} catch (IOException e) {
								e.printStackTrace();
							} 
	     				}
	                }	
					
				}
			}

			try {
				// Every dequeued index must be handed back, or the codec runs out of output
				// buffers; the render flag sends the frame to the surface only in surface mode.
				mDecoder.releaseOutputBuffer(outputBufferIndex, this.mbDisplayOfSurface);
			} catch (Exception ex) {
				Log.e(TAG, "MediaCodec Decoder releaseOutputBuffer is Fail, Reason:" + ex.toString());
				return -1;
			}
			// An end-of-stream buffer reports 0 even if bytes were copied.
			if ((mBufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				Log.d(TAG, "MediaCodec Decoder output get endofstream");
				Method_Ret = 0;
			}
		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			try {
				mOutputBuffers = mDecoder.getOutputBuffers();
				Log.d(TAG, "Decode , outputbuffer change ");
			} catch (Exception ex) {
				Log.d(TAG, "MediaCodec Decoder getOutputBuffers is Fail, Reason:" + ex.toString());
				return -1;
			}
		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			Method_Ret = -2;
			Log.d(TAG, "outputBufferIndex " + outputBufferIndex);
		} else {
			Method_Ret = -1;
			Log.d(TAG, "outputBufferIndex " + outputBufferIndex);
		}
		return Method_Ret;

	}

	/**
	 * Pushes one frame, then pulls one; only the pull result is returned, so a failed push shows
	 * up only in the log.
	 */
	public int QueueFrame(byte[] i_pInFrame, int i_s32InFrameLen, byte[] o_pOutFrame, long i_Timets) {

		int Method_Ret = 0;
		Method_Ret = this.emptyThisBuffer(i_pInFrame, i_s32InFrameLen, i_Timets);
		Method_Ret = this.fillThisBuffer(o_pOutFrame);
		return Method_Ret;
	}

	/**
	 * Pulls frames without copying while output lags the target. Example: with target 3000 and no
	 * rewind, outputs at 1000 and 2000 keep looping, and one at 4000 ends with 0. With mbRewind
	 * set, it drains while mRtpTs stays above the target. A -1 or -2 ends the loop and is
	 * returned.
	 */
	public int GetFrameToDisplay(long i_DisplayTS) {

		Log.d(TAG, "Decode , NeedTo Display RtpTS " + i_DisplayTS + ": " + mRtpTs + ", Num "
				+ mNumBeforeDec + " : " + mNumAfterDec);
		int Method_Ret = 0;
		do {
			Method_Ret = this.fillThisBuffer(null);

			if (Method_Ret == 0) {
				// A 0 after an output-buffers change leaves mRtpTs unchanged, so the same test
				// simply runs again.
				if (!(mRtpTs <= i_DisplayTS && !mbRewind || mRtpTs > i_DisplayTS && mbRewind)) {
					Method_Ret = 0;
					break;
				}
			} else {
				break;
			}
		} while (true);

		return Method_Ret;
	}

	public int StopDecoder(int i_ReleaseRS) {

		Log.d(TAG, " StopDecoder+");
		if (mDecoder != null) {
			try {
				// Flush, stop and release each run in their own try block, so one failure does not
				// skip the others.
				mDecoder.flush();
			} catch (Exception ex) {
				Log.d(TAG, "MediaCodec Decoder flush is Fail, Reason:" + ex.toString());
			}
			try {
				mDecoder.stop();
				Log.d(TAG, " StopDecoder");
			} catch (Exception ex) {
				Log.e(TAG, "MediaCodec Decoder stop is Fail, Reason:" + ex.toString());
			}
			try {
				mDecoder.release();
				Log.d(TAG, " release ");
			} catch (Exception ex) {
				Log.e(TAG, "MediaCodec Decoder release is Fail, Reason:" + ex.toString());
			}
		}
		if(mFrameCtrl != null){
			mFrameCtrl.Reset();
		}
		mStartOK = false;
		mRtpTs = 0;
		mFirst = true;
		mDecoder = null;
		filepath = null;
		Log.d(TAG, " StopDecoder+ end");
		return 0;
	}

	/**
	 * Rebuilds the codec with the last started size; the new holder is stored only when surface
	 * mode was already on.
	 */
	public int ConfigDecoder(Object surfaceHolder) {
		StopDecoder(1);
		if (this.mbDisplayOfSurface) {
			mSurfaceHolder = (SurfaceHolder) surfaceHolder;
		}
		StartDecoder(this.mWidth, this.mHeight);
		return 0;
	}

	/**
	 * Writes the bandwidths and buffer index into ZIMEFramerateCtrl statics shared by all
	 * instances; when both bandwidths equal 1024.0, the index also goes into s_CurrentResWidth.
	 */
	public void ConfigParamSendRecvBw(float sendBw, float recvBw, int tcpbufferIndex) {
		Log.d(TAG, "ConfigParamSendRecvBw  Dec sendBw: " + sendBw+" RecvBw: "+recvBw+" tcpbufferIndex:"+tcpbufferIndex);
		
		ZIMEFramerateCtrl.s_sendBytes = sendBw;
		ZIMEFramerateCtrl.s_recvBytes = recvBw;
		
		ZIMEFramerateCtrl.s_TcpBufferIndex = tcpbufferIndex;
		ZIMEFramerateCtrl.s_sendrecv = 0x02;
		
		if(sendBw == 1024.0&&recvBw == 1024.0){
			ZIMEFramerateCtrl.s_CurrentResWidth=tcpbufferIndex;
		}
	}
	/**
	 * Arms a one-shot capture for whichever instance next copies a frame; surface-mode decoders
	 * never copy, so they never fulfil it.
	 */
	public static void BeScreenShot(String path) {
		BeScreenShot = true;
		filepath = path;
		
	}
	public static void ReSetScreenShot() {
		BeScreenShot = false;
		
	}
}
