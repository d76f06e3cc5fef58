/*
 * Decodes an H.264 stream with an Android MediaCodec, one call at a time, and copies every
 * compressed input to a file on external storage. The constructor creates the codec and opens the
 * file, and startDecoder configures and starts the codec for a given frame size. Each decode call
 * feeds at most one input buffer and then tries to take one decoded frame into the caller's array.
 * All codec calls hold mLock, so stopDecoder and releaseDecoder from another thread cannot run in
 * the middle of a decode step.
 */
package org.linphone.mediastream.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaDecoder {

    private final String TAG = "MediaCodecDecoder";
    private final String mMime = "video/avc";
    public MediaDecoder() {
        log("construct MediaDecoder");
        try {
            // If creation fails, mDecoder stays null and startDecoder then returns -1.
            mDecoder = MediaCodec.createDecoderByType(mMime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        openFile();
    }

    private void openFile() {
        log("openFile");
        // Any earlier dump is deleted, so each decoder starts with an empty file. If opening
        // fails, mBos stays null and the copy is skipped.
        File f = new File(Environment.getExternalStorageDirectory(), mFileName);
        if (f.exists()) {
            f.delete();
        }
        try {
            mBos = new BufferedOutputStream(new FileOutputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns 0 after the codec is configured and started, or -1 if it was never created. w and h
     * also set the frame size that decode expects.
     */
    public int startDecoder(int w, int h) {
        log("startDecoder w = " + w + ", h = " + h);
        int ret = 0;
        mWidth = w;
        mHeight = h;
        MediaFormat format = MediaFormat.createVideoFormat(mMime, w, h);

        if (mDecoder != null) {
            synchronized (mLock) {
                mDecoder.configure(format, null, null, 0);
                mDecoder.start();
            }
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * Returns the number of bytes copied into outbuf. It returns 0 when no full frame was ready
     * and -1 on any exception. An inlen of zero or less queues end of stream, and after that each
     * call only drains output.
     */
    public int decode(byte[] inbuf, int inlen, byte[] outbuf, long time) {
        log("decode mEos = " + mEos);
        int outlen = 0;
        try {
            if (mBos != null) {
                mBos.write(inbuf, 0, inlen);
            }
            synchronized (mLock) {
                if (!mEos) {
                    // dequeueInputBuffer with -1 waits without limit for a free input buffer.
                    ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();

                    //---------------------input--------------------
                    int inIndex  = mDecoder.dequeueInputBuffer(-1);
                    log("input index = " + inIndex);
                    if (inIndex >= 0) {
                        if (inlen <= 0) {
                            mDecoder.queueInputBuffer(inIndex, 0, 0, 0,
                                                      MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            // This flag is never reset, so no input is accepted after end of
                            // stream.
                            mEos = true;
                        } else {
                            ((Buffer) inputBuffers[inIndex]).clear();

                            inputBuffers[inIndex].put(inbuf, 0, inlen);

                            mDecoder.queueInputBuffer(inIndex, 0, inlen, time, 0);
                        }
                    }
                }


                //---------------------output-------------------
                ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Waits at most 1000 microseconds for output, so a decoded frame may come back
                // from a later call than the one that fed its input.
                int outIndex = mDecoder.dequeueOutputBuffer(info, 1000);
                mOutTime = info.presentationTimeUs;

                log("outIndex = " + outIndex + ", outlen = " + info.size
                    + ", outTime = " + mOutTime + ", offset = " + info.offset
                    + ", flag = " + info.flags);
                if (outIndex >= 0) {
                    // Buffers smaller than one YUV 4:2:0 image are released and the call returns
                    // 0. For 640x480 that image is 640*480*3/2 = 460800 bytes.
                    if (info.size < mWidth * mHeight * 3 / 2) {
                        mDecoder.releaseOutputBuffer(outIndex, false);
                        return outlen;
                    }

                    // Only flags exactly equal to end of stream give 0. Otherwise exactly w*h*3/2
                    // bytes are copied from the buffer's offset, so outbuf must hold at least that
                    // many.
                    if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        outlen = 0;
                    } else {
                        info.size = mWidth * mHeight * 3 / 2;
                        ((Buffer) outputBuffers[outIndex]).position(info.offset);
                        ((Buffer) outputBuffers[outIndex]).limit(info.offset + info.size);
                        outlen = info.size;
                        outputBuffers[outIndex].get(outbuf, 0, outlen);
                    }
                    mDecoder.releaseOutputBuffer(outIndex, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            outlen = -1;
        }

        return outlen;
    }

    /**
     * Stops the codec but keeps it and the dump file, so startDecoder can configure and start it
     * again.
     */
    public void stopDecoder() {
        if (mDecoder != null) {
            synchronized (mLock) {
                mDecoder.stop();
            }
        }
        log("stopDecoder");
    }

    /**
     * Frees the codec and closes the dump. Since mDecoder is then null, a later startDecoder
     * returns -1.
     */
    public void releaseDecoder() {
        if (mDecoder != null) {
            synchronized (mLock) {
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
            }
        }
        if (mBos != null) {
            try {
                mBos.flush();
                mBos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        log("releaseDecoder");
    }
    private void log(String str) {
        Log.d(TAG, str);
    }

    private String mFileName = "Movies/decfile.h264";
    private MediaCodec mDecoder = null;
    private boolean mEos = false;
    private long mOutTime = 0;

    private int mWidth = 0;
    private int mHeight = 0;

    private Object mLock = new Object();
    private BufferedOutputStream mBos = null;

}
