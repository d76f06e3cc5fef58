/*
 * Encodes raw frames to H.264 with an Android MediaCodec on two threads and hands each encoded
 * frame to native code through transmit. Callers create it, call configure, then call startEncode,
 * and push frames with enqueueData. The input thread takes frames from mBufferQueue, converts
 * their chroma layout, feeds the codec and records each timestamp in mTimeQueue. The output thread
 * drains the codec, puts the saved codec config in front of key frames, stamps each frame with the
 * next recorded timestamp and transmits it. stopEncode clears mIsRunning and nulls the codec, and
 * both loops check these before each pass.
 */
package org.linphone.mediastream.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

public class MediaEncoder {
    private static final String TAG = "MediaEncoder";
    /**
     * The AVC MIME type is used both to create the encoder and to build its format.
     */
    static private String mMime = MediaFormat.MIMETYPE_VIDEO_AVC;

    /**
     * Codec input is declared as semi-planar YUV 4:2:0, which is why each frame is converted
     * before it is queued.
     */
    static private int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

    /**
     * Implemented in native code. It receives each encoded frame with its presentation time and
     * its length.
     */
    public native void transmit(long time, byte[] data, int datalen);

    public MediaEncoder() {
        log("construct MediaEncoder");
        try {
            // If creation fails, mEncoder stays null. configure then skips the codec, and each
            // worker thread stops once it sees the null.
            mEncoder = MediaCodec.createEncoderByType(mMime);
            showSupportedColorFormat(mEncoder.getCodecInfo().getCapabilitiesForType(
                                         mMime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        openFile();
    }

    /**
     * Converts planar YV12 to interleaved semi-planar and returns output, which must hold
     * width*height*3/2 bytes. The Y plane is copied unchanged. Then, for each of the
     * width*height/4 chroma samples, the sample from the second input plane (U in YV12) goes to
     * the even slot and the sample from the first plane (V) goes to the odd slot. For 640x480,
     * frameSize is 307200 and qFrameSize is 76800, so output[307200] takes input[384000] and
     * output[307201] takes input[307200].
     */
    public static byte[] YV12toYUV420PackedSemiPlanar(byte[] input, byte[] output,
            int width, int height) {
        final int frameSize = width * height;
        final int qFrameSize = frameSize / 4;

        System.arraycopy(input, 0, output, 0, frameSize); // Y

        for (int i = 0; i < qFrameSize; i++) {
            output[frameSize + i * 2] = input[frameSize + i + qFrameSize];
            output[frameSize + i * 2 + 1] = input[frameSize + i];
        }

        return output;
    }

    /**
     * Only logs the color formats the codec reports; mColorFormat is used whatever they are.
     */
    private void showSupportedColorFormat(MediaCodecInfo.CodecCapabilities caps) {
        log("supported color format: ");
        for (int c : caps.colorFormats) {
            log(c + "\t");
        }
    }

    /**
     * Opens two dumps on external storage and deletes older copies first: mBos holds encoded
     * output and mInputBos holds one raw input frame. If an open fails, that stream stays null and
     * its writes are skipped.
     */
    private void openFile() {
        log("openFile");
        File f = new File(Environment.getExternalStorageDirectory(), mFileName);
        if (f.exists()) {
            f.delete();
        }
        try {
            mBos = new BufferedOutputStream(new FileOutputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        File finput = new File(Environment.getExternalStorageDirectory(), mInputFileName);
        if (finput.exists()) {
            finput.delete();
        }
        try {
            mInputBos = new BufferedOutputStream(new FileOutputStream(finput));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the frame size used by the conversion and saves the format in mFormat for
     * restartEncode. It must run before startEncode. The key-frame interval is one second, and
     * errors from configure or start are only printed.
     */
    public void configure(int w, int h, int bitrate, int framerate, int iframes) {
        log("configure() w = " + w + ", h = " + h + ", bitrate = " + bitrate
            + ", framerate = " + framerate);
        mWidth = w;
        mHeight = h;
        MediaFormat format = MediaFormat.createVideoFormat(mMime, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        mFormat = format;
        if (mEncoder != null) {
            try {
                mEncoder.configure(format, null, null,
                                          MediaCodec.CONFIGURE_FLAG_ENCODE);
                mEncoder.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the new bitrate to the running codec through setParameters, without restarting it.
     */
    public void confBitrateOrFps(int framerate, int bitrate) {
        log("confBitrateOrFps()  bitrate = " + bitrate + ", framerate = " + framerate);
        Bundle bundle = new Bundle();
        bundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
        mEncoder.setParameters(bundle);
    }

    /**
     * Copies data, so the caller may reuse its array. When all 10 slots are full, the oldest frame
     * is dropped to make room, so the caller never blocks.
     */
    public void enqueueData(byte[] data, long time) {
        log("enqueueData()");
        DataInfo o = new DataInfo();
        o.data = Arrays.copyOf(data, data.length);
        o.time = time;

        if (!mBufferQueue.offer(o)) {
            log("enqueueData queue is full");
            mBufferQueue.poll();
            mBufferQueue.offer(o);
        }
    }

    public void startEncode() {
        log("startEncode()");
        // Each pass blocks in take until a frame arrives, and then blocks again until the codec
        // frees an input buffer.
        mInputThread = new Thread("Input") {
            int frameCount = 0;

            public void run() {
                while (mIsRunning) {
                    log("startEncode() poll data");
                    try {
                        DataInfo o = mBufferQueue.take();
                        // The codec is read once into a local, so a concurrent stopEncode cannot
                        // change it within a pass. A null codec ends the thread.
                        final MediaCodec encoder = mEncoder;
                        if (encoder == null) {
                            break;
                        }
                        if (o != null) {
                            ByteBuffer[] inputs = encoder.getInputBuffers();
                            int inIndex = encoder.dequeueInputBuffer(-1);
                            log("inIndex = " + inIndex);
                            if (inIndex >= 0) {
                                ByteBuffer input = inputs[inIndex];
                                ((Buffer) input).clear();
                                // The converted frame has the same length as the input, and that
                                // length is the queued size. The input is therefore expected to be
                                // width*height*3/2 bytes.
                                byte[] output = new byte[o.data.length];
                                YV12toYUV420PackedSemiPlanar(o.data, output, mWidth, mHeight);
                                input.put(output);
                                encoder.queueInputBuffer(inIndex, 0, o.data.length,
                                                         o.time, 0);
                                try {
                                    // Only the 100th frame of a run is written to the input dump,
                                    // as one raw sample.
                                    frameCount++;
                                    if (mInputBos != null && (frameCount == 100)) {
                                        mInputBos.write(o.data);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The pixels are dropped once queued, and only the timestamp moves on.
                            o.data = null;

                            log("input time = " + o.time);
                            // The output thread takes timestamps in this same order to stamp
                            // encoded frames. When the queue is full, the oldest timestamp is
                            // dropped.
                            if (!mTimeQueue.offer(o.time)) {
                                log("time queue is full");
                                mTimeQueue.poll();
                                mTimeQueue.offer(o.time);
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (MediaCodec.CryptoException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };

        mOutputThread = new Thread("Output") {
            public void run() {
                // Cleared at each start, so the prefix comes from a config buffer emitted in this
                // run.
                mKeyFrame = null;
                boolean bIsFirstIn = true;
                while (mIsRunning) {
                    final MediaCodec encoder = mEncoder;
                    if (encoder == null) {
                        break;
                    }
                    try {
                        ByteBuffer[] outputs = encoder.getOutputBuffers();
                        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
                        // Blocks until the codec has output. The inner loop then drains any
                        // further ready buffers.
                        int outIndex = encoder.dequeueOutputBuffer(bi, -1);
                        log("outIndex1 = " + outIndex + ", size = " + bi.size
                            + ", flag = " + bi.flags);
                        while (outIndex >= 0) {
                            ByteBuffer output = outputs[outIndex];
                            byte[] outData = null;
                            boolean bIsIframe = false;
                            // A codec-config buffer (SPS and PPS) gives no data to send and is
                            // kept in mKeyFrame. A sync frame is sent with that config in front,
                            // so a receiver can start decoding at any key frame. Other frames are
                            // copied unchanged.
                            if (bi.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                                // codec config: sps, pps
                                bIsIframe = false;
                                mKeyFrame = new byte[bi.size];
                                output.get(mKeyFrame);
                            } else if (bi.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
                                bIsIframe = true;
                                // For example, a 20-byte config and a 5000-byte key frame give a
                                // 5020-byte outData with the config first.
                                outData = new byte[mKeyFrame.length + bi.size];
                                System.arraycopy(mKeyFrame, 0, outData, 0, mKeyFrame.length);
                                output.get(outData, mKeyFrame.length, bi.size);
                            } else {
                                bIsIframe = false;
                                outData = new byte[bi.size];
                                output.get(outData);
                            }

                            int datalen = (outData == null ? 0 : outData.length);
                            log("encoded datalen = " + datalen);
                            // Config buffers have no outData, so they use no timestamp. Each sent
                            // frame takes one and blocks until the input thread has queued it.
                            if (datalen > 0) {
                                Long time = mTimeQueue.take();
                                if (time != null) {
                                    // send the first I frame two extra times
                                    if (bIsFirstIn && bIsIframe) {
                                        bIsFirstIn = false;
                                        log("send more two iframe first in");
                                        for (int i = 0; i < 2; ++i) {
                                            transmit(time, outData, datalen);
                                        }
                                    }

                                    transmit(time, outData, datalen);

                                    try {
                                        if (mBos != null) {
                                            mBos.write(outData);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Each buffer is returned before the next dequeue. The zero timeout
                            // ends the inner loop as soon as no buffer is ready.
                            encoder.releaseOutputBuffer(outIndex, false);
                            outIndex = encoder.dequeueOutputBuffer(bi, 0);
                            log("outIndex2 = " + outIndex + ", size = " + bi.size
                                + ", flag = " + bi.flags);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };

        // Set before either thread starts, because each loop exits when it reads false.
        mIsRunning = true;
        mOutputThread.start();
        mInputThread.start();
    }

    /**
     * Reconfigures the same codec with the format saved by configure and then starts new input and
     * output threads, so configure must have run first. A MediaCodec must be stopped before it can
     * be configured again, hence stop, configure, start.
     */
    public void restartEncode() {
        log("restartEncode()");
        mIsRunning = false;
        try {
            mEncoder.stop();
            mEncoder.configure(mFormat, null, null,
                               MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
            startEncode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the codec and then flushes and closes both dumps. Any exception is only printed,
     * and a failure in stop or release skips the steps after it, including closing the files.
     */
    public void stopEncode() {
        log("stopEncode()");
        mIsRunning = false;
        try {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
            if (mBos != null) {
                mBos.flush();
                mBos.close();
            }
            if (mInputBos != null) {
                mInputBos.flush();
                mInputBos.close();
            }

            log("stopEncode() done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void log(String str) {
        Log.d(TAG, str);
    }

    /**
     * One queued raw frame: its pixels and its presentation time.
     */
    static class DataInfo {
        byte[] data;
        long time;
    };

    /**
     * Capacity shared by the frame queue and the timestamp queue.
     */
    private final int QUEUE_COUNT_MAX = 10;
    private final int WAIT_TIME = 0;
    private String mFileName = "Movies/mediafile.h264";
    private String mInputFileName = "Movies/input.h264";

    private MediaCodec mEncoder = null;
    private MediaFormat mFormat = null;
    /**
     * Default size used by the conversion until configure sets the real one.
     */
    private int mWidth = 640;
    private int mHeight = 480;
    private BufferedOutputStream mBos = null;
    private BufferedOutputStream mInputBos = null;
    private Thread mInputThread = null;
    private Thread mOutputThread = null;

    /**
     * Raw frames waiting for the input thread. enqueueData is the path that applies the
     * drop-oldest rule.
     */
    public ArrayBlockingQueue<DataInfo> mBufferQueue = new ArrayBlockingQueue<DataInfo>(QUEUE_COUNT_MAX);
    private ArrayBlockingQueue<Long> mTimeQueue = new ArrayBlockingQueue<Long>(QUEUE_COUNT_MAX);
    private boolean mIsRunning = false;

    /**
     * Latest codec config buffer, which the output thread puts in front of every key frame.
     */
    private byte[] mKeyFrame = null;

}
