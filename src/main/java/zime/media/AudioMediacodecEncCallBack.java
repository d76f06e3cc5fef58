/*
 * Wraps an Android MediaCodec AMR-NB encoder, which the constructor creates and starts for 8000 Hz
 * mono PCM at 12200 bps with inputs of at most 10240 bytes. putFrameToEncode queues one PCM frame,
 * then drains every ready output buffer through encodecPcmToAMRNB and releases each with
 * releaseEncOutputBuffer. While the shared MediaMuxerRunnable reports that muxing has started,
 * each encoded buffer is also handed to it. mOutputBufferIndex carries the dequeued index from one
 * encodecPcmToAMRNB call to the release that follows it. The static initialised flag is shared by
 * all instances.
 */
package zime.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @des: 音频mediacodec封装编码类
 * 说明：默认音频数据采样率为8Khz，单声道
 **/
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioMediacodecEncCallBack {

    private final static String TAG = "[AudioMediacodecEncCallBack]";
    private final static boolean DEBUG = true;
    private int mOutputBufferIndex;
    private MediaFormat encoderFormat = null;
    private MediaCodec encoder = null;
    private Object mEncodeOutBuf = null;

    /**
     * Static like the decoder's flag; the constructor clears it so that each new instance builds
     * its own encoder.
     */
    private static boolean initmediacodec = false;
    private MediaCodec.BufferInfo mBufInfo = null;

    private boolean isAdd = false;

    //------default value for mediacodec audio encode---------------------
    private static int PCM_SAMPLE_RATE_DEFAULT = 8000;   //sps
    private static int CHANNEL_COUNT_DEFAULT = 1;    //audio ch, mono
    private static int AMR_NB_BIT_RATE_DEFAULT = 12200;  //audio bps
    /**
     * Upper bound, in bytes, for one input buffer; it is passed as KEY_MAX_INPUT_SIZE.
     */
    private static int MAX_INPUT_BUFFER_SIZE_DEFAULT = 10240;
    private static int TIMEOUT_US_DEFAULT = 5000;   //us

    /**
     * Stays null below API 18, where MediaMuxer is unavailable, and a null value turns off the
     * muxer hand-off in encodecPcmToAMRNB.
     */
    private MediaMuxerRunnable mediaMuxerRunnable;

    public AudioMediacodecEncCallBack() {
        //init default value
        Log.d(TAG, "[AudioMediacodecDecCallBack] start");
        initmediacodec = false;

        // In a new object this field is always null here, so the only real test is the API level.
        if (Build.VERSION.SDK_INT >= 18 && mediaMuxerRunnable == null)
            mediaMuxerRunnable = MediaMuxerRunnable.getInstance();

        initMediacodec(PCM_SAMPLE_RATE_DEFAULT, CHANNEL_COUNT_DEFAULT, AMR_NB_BIT_RATE_DEFAULT, MAX_INPUT_BUFFER_SIZE_DEFAULT);
    }


    /**
     * 初始化编码器
     *
     * @param samperate     采样率
     * @param channelCount  通道数目
     * @param bitRate       码率
     * @param maxBufferSize 最大输入buffer大小
     * @return 0初始化成功 -1初始化失败
     */
    private int initMediacodec(int samperate, int channelCount, int bitRate, int maxBufferSize) {

        Log.d(TAG, "[initMediacodec] " + "samperate=" + samperate + " channelCount=" + channelCount + " bitRate=" + bitRate + " maxBufferSize=" + maxBufferSize);

        // When already initialised, 0 is returned and the new parameters are ignored.
        if (initmediacodec == false) {
            try {
                //create mediaformat
                encoderFormat = MediaFormat.createAudioFormat(
                        MediaFormat.MIMETYPE_AUDIO_AMR_NB, samperate,
                        channelCount);

                //set encoder parameter
                encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                encoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                        maxBufferSize);

                //create mediacodec
                encoder = MediaCodec
                        .createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);

                mBufInfo = new MediaCodec.BufferInfo();

                if (encoder == null) {
                    Log.d(TAG, "[initMediacodec]craete amr-nb encoder wrong");
                    return -1;
                }

                //configure to encoder mode 
                encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                //start mediacodec
                encoder.start();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "[initMediacodec]catch expection initialize amr-nb encoder failed");
                return -1;
            }

            // Reached only if configure and start did not throw; an IOException from
            // createEncoderByType returns -1 and leaves the flag false.
            initmediacodec = true;
            Log.d(TAG, "[initMediacodec]initialize amr-nb encoder success");
        } else {
            Log.d(TAG, "[initMediacodec]AMR-NB encoder has already been initialized");
        }

        return 0;
    }

    public int putFrameToEncode(byte[] frame, int frameLen) {

        if ((frame == null) || (encoder == null)) {
            Log.e(TAG, " [putFrameToEncode] input parameter wrong or encoder has not been initialized");
            return -1;
        }

        if (frame.length < frameLen) {
            //用户输入buffer太小，提示用户
            Log.e(TAG, " [putFrameToEncode] frame.length = " + frame.length + " frameLen + " + frameLen);
            return -1;
        }

        try {

            int inputBufferindex;
            // Makes a single attempt that waits up to 5 ms; if no input buffer is free, the frame
            // is not queued, but draining still runs and 0 is returned.
            inputBufferindex = encoder.dequeueInputBuffer(TIMEOUT_US_DEFAULT);

            if (inputBufferindex >= 0) {
                //fill data
                ByteBuffer byteBuffer = encoder.getInputBuffers()[inputBufferindex];
                byteBuffer.clear();
                byteBuffer.put(frame);

                // Queues frameLen bytes at offset 0, with presentation time 0 and no flags.
                encoder.queueInputBuffer(inputBufferindex, 0, frameLen, 0, 0);
            }

            // Drains until a dequeue times out or returns a status code, releasing each buffer
            // right away so the codec can reuse it; for example, two ready buffers give two
            // releases and then a null that ends the loop.
            while (encodecPcmToAMRNB() != null) {
                releaseEncOutputBuffer();
            }

        } catch (MediaCodec.CryptoException e) {
            e.printStackTrace();
            Log.d(TAG, "[putFrameToEncode] catch expection");
            return -1;
        }

        return 0;
    }

    private Object encodecPcmToAMRNB() {
        Log.d(TAG, "[encodecPcmToAMRNB] start");
        mEncodeOutBuf = null;

        try {
            // Waits up to 5 ms; mBufInfo receives the offset, size, timestamp and flags of the
            // encoded data.
            mOutputBufferIndex = encoder.dequeueOutputBuffer(mBufInfo, TIMEOUT_US_DEFAULT);
            if (mOutputBufferIndex >= 0) {
                Log.d(TAG, "mediaformat--->: " + encoder.getOutputFormat());

                // position(offset) and limit(offset + size) leave exactly the encoded bytes
                // readable; for example, offset 0 and size 32 expose bytes 0 to 31.
                mEncodeOutBuf = encoder.getOutputBuffers()[mOutputBufferIndex];
                ((ByteBuffer) mEncodeOutBuf).position(mBufInfo.offset);
                ((ByteBuffer) mEncodeOutBuf).limit(mBufInfo.offset + mBufInfo.size);

                // hand the encoded audio to the muxer while recording
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mediaMuxerRunnable != null && mediaMuxerRunnable.isMuxStart()) {
                    Log.d(TAG, "encodecPcmToAMRNB;  presentationTimeUs: "
                            + mBufInfo.presentationTimeUs
                            + " ,flags: " + mBufInfo.flags
                            + " ,size: " + mBufInfo.size
                            + " ,offset: " + mBufInfo.offset);
                    // The same mBufInfo object is passed on, and the next dequeueOutputBuffer call
                    // writes over its fields.
                    mediaMuxerRunnable.addMuxerData(new MediaMuxerRunnable.MuxerData(1, (ByteBuffer) mEncodeOutBuf, mBufInfo));
                }
            } else if (mOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d(TAG, "[encodecPcmToAMRNB]output buffers changed ");
            } else if (mOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.d(TAG, "[encodecPcmToAMRNB] output format changed");
                MediaFormat newFormat = encoder.getOutputFormat();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "[encodecPcmToAMRNB] Exception happened.");
        } finally
        {
            // Because this returns from finally, any exception becomes a null result, and that
            // null also ends the draining loop in putFrameToEncode.
            return mEncodeOutBuf;
        }
    }

    /**
     * A queue-and-dequeue variant that uses zero timeouts and so never waits. It fills a free
     * input buffer with the whole array, queues size bytes, and returns at most one output buffer.
     * Unlike the no-argument form, it catches nothing and does not feed the muxer.
     */
    private Object encodecPcmToAMRNB(int size, byte[] buffer) {
        Log.d(TAG, "[encodecPcmToAMRNB] start");
        mEncodeOutBuf = null;
        if ((buffer == null) || (encoder == null)) {
            return mEncodeOutBuf;
        }
        int inputBufferindex;

        inputBufferindex = encoder.dequeueInputBuffer(0);

        if (inputBufferindex >= 0) {
            //fill data
            ByteBuffer byteBuffer = encoder.getInputBuffers()[inputBufferindex];
            byteBuffer.clear();
            byteBuffer.put(buffer);

            encoder.queueInputBuffer(inputBufferindex, 0, size, 0, 0);
        }

        // Kept in mOutputBufferIndex, so releaseEncOutputBuffer releases a buffer dequeued here.
        int index = encoder.dequeueOutputBuffer(mBufInfo, 0);
        mOutputBufferIndex = index;

        if (index >= 0) {
            mEncodeOutBuf = encoder.getOutputBuffers()[index];
            ((ByteBuffer) mEncodeOutBuf).position(mBufInfo.offset);
            ((ByteBuffer) mEncodeOutBuf).limit(mBufInfo.offset + mBufInfo.size);
        }
        return mEncodeOutBuf;
    }


    /**
     * 释放mediacodec内部buffer，让mediacodec外部使用
     *
     * @return 0释放成功，-1释放失败
     */
    private int releaseEncOutputBuffer() {
        // Releases the buffer from the last encodecPcmToAMRNB() call.
        if ((encoder != null) && (mOutputBufferIndex >= 0)) {
            encoder.releaseOutputBuffer(mOutputBufferIndex, false);
            Log.d(TAG, "[releaseEncOutputBuffer]release encoder buffer success");
            return 0;
        } else {
            Log.d(TAG, "[releaseEncOutputBuffer]release encoder buffer failed" + ":mOutputBufferIndex=" + mOutputBufferIndex);
            return -1;
        }
    }


    /**
     * 释放mediacodec
     *
     * @return 0成功 -1失败
     */
    private int releaseMedicacodec() {
        Log.d(TAG, "[releaseMedicacodec]start");

        // A second call finds encoder null and returns -1.
        if (encoder == null) {
            Log.d(TAG, "[ReleaseDecoder]encoder has already been released");
            return -1;
        }

        encoder.stop();
        encoder.release();
        encoder = null;
        encoderFormat = null;
        mBufInfo = null;

        // Clearing the shared flag lets a later initMediacodec build a new encoder.
        initmediacodec = false;
        isAdd = false;

        Log.d(TAG, "[ReleaseDecoder]encoder release success");
        return 0;
    }
}
