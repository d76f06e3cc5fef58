/*
 * Wraps an Android MediaCodec AMR-NB decoder. The constructor creates and starts it at 8000 Hz,
 * mono, 12200 bps. PutFrameToDecode queues one encoded frame into a free input buffer.
 * DecodecAMRNBToPcm dequeues decoded PCM and leaves the index in mOutputBufferIndex, so
 * ReleaseDecOutputBuffer must follow before the next dequeue overwrites that index. ReleaseDecoder
 * stops and frees the codec. The initialised flag is static and so shared by every instance.
 */
package zime.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioMediacodecDecCallBack {
    private final static String TAG = "[AudioMediacodecDecCallBack]";

    private MediaFormat decoderFormat = null;
    private MediaCodec decoder = null;
    private int mOutputBufferIndex;
    private Object mDecodeOutBuf = null;
    /**
     * Static, so InitDecoder or ReleaseDecoder on one instance changes it for all instances;
     * InitDecoder skips codec creation while it is true.
     */
    private static boolean initmediacodec = false;
    public ByteBuffer[] mInputBuffers = null;
    public ByteBuffer[] mOutputBuffers = null;
    private MediaCodec.BufferInfo mBufInfo = null;

    //------default value for mediacodec audio decode---------------------
    private static int PCM_SAMPLE_RATE_DEFAULT = 8000;   //sps
    private static int CHANNEL_COUNT_DEFAULT = 1;
    private static int AMR_NB_BIT_RATE_DEFAULT = 12200;  //bps
    /**
     * Wait for each dequeue call: 5000 µs is 5 ms.
     */
    private static int TIMEOUT_US_DEFAULT = 5000;   //us

    public AudioMediacodecDecCallBack() {
        //init default value
        initmediacodec = false;
        Log.d(TAG, "[AudioMediacodecDecCallBack] start");
        // The static flag is cleared just before this call, so a new codec is created even if
        // another instance had already set the flag.
        InitDecoder(PCM_SAMPLE_RATE_DEFAULT, CHANNEL_COUNT_DEFAULT, AMR_NB_BIT_RATE_DEFAULT);
    }

    /**
     * 初始化解码器
     *
     * @param samperate    采样率
     * @param channelCount 通道数目
     * @param bitRate      码率
     * @return 0初始化成功  -1初始化失败
     */
    private int InitDecoder(int samperate, int channelCount, int bitRate) {

        Log.d(TAG, "[initMediacodec] " + "samperate=" + samperate + " channelCount=" + channelCount + " bitRate=" + bitRate);

        // When the decoder is already initialised, 0 is returned without touching the codec, and
        // the parameters passed in are ignored.
        if (initmediacodec == false) {
            try {
                //create mediaformat
                decoderFormat = new MediaFormat();
                decoderFormat.setString(MediaFormat.KEY_MIME,
                        MediaFormat.MIMETYPE_AUDIO_AMR_NB);

                //set decoder parameter
                decoderFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, samperate);
                decoderFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT,
                        channelCount);
                decoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

                //create mediacodec
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
                if (decoder == null) {
                    Log.d(TAG, "[initDecoder]craete amr-nb decoder wrong");
                    return -1;
                }

                // Flags 0 selects decoding, and with no output Surface and no crypto the decoded
                // data arrives in ByteBuffers.
                decoder.configure(decoderFormat, null, null, 0);
                decoder.start();

                mBufInfo = new MediaCodec.BufferInfo();

                //After calling the configure method on a decoder, you can query it for any codec-specific buffers 
                mInputBuffers = decoder.getInputBuffers();
                mOutputBuffers = decoder.getOutputBuffers();
                // Set only after start returns; an IOException from createDecoderByType leaves it
                // false and returns -1.
                initmediacodec = true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "[initDecoder]catch expection");
                return -1;
            }
            Log.d(TAG, "[initMediacodec]initialize amr-nb decoder success");
        } else {
            Log.d(TAG, "[initMediacodec]amr-nb encoder has already been initialized");
        }

        return 0;

    }

    /**
     * 解码数据
     *
     * @param frame
     * @param frameLen
     * @return 0发送成功 -1发送失败
     */
    public int PutFrameToDecode(byte[] frame, int frameLen) {

        if ((frame == null) || (decoder == null)) {
            Log.e(TAG, " [PutFrameToDecode] input parameter wrong or decoder has not been initialized");
            return 0;
        }

        // frameLen may not exceed the array length; for example, a 32-byte array with frameLen 40
        // returns -1.
        if (frame.length < frameLen) {
            //用户输入buffer太小，提示用户
            Log.e(TAG, " [PutFrameToDecode] frame.length = " + frame.length + " frameLen + " + frameLen);
            return -1;
        }


        try {

            int inputBufferindex;
            int k;

            // Makes at most one attempt per input buffer the codec reported, each waiting up to 5
            // ms, so with 4 buffers a busy codec can block for about 20 ms before -1 is returned.
            for (k = 0; k < mInputBuffers.length; k++) {
                inputBufferindex = decoder.dequeueInputBuffer(TIMEOUT_US_DEFAULT);
                if (inputBufferindex < 0) {
                    continue;
                }

                //fill data
                ByteBuffer byteBuffer = decoder.getInputBuffers()[inputBufferindex];
                byteBuffer.clear();
                // The whole array is copied, but only frameLen bytes are queued, at offset 0 with
                // presentation time 0 and no flags.
                byteBuffer.put(frame);
                decoder.queueInputBuffer(inputBufferindex, 0, frameLen, 0, 0);

                break;
            }

            // k reaches the array length only when no attempt reached the break.
            if (k >= mInputBuffers.length) {
                Log.d(TAG, "[PutFrameToDecode] do not found idle Inpu buffer");
                return -1;
            }

        } catch (MediaCodec.CryptoException e) {
            e.printStackTrace();
            Log.d(TAG, "[PutFrameToDecode] catch expection");
            return -1;
        }

        return 0;
    }

    /**
     * @return 解码的结果ByteBuffer
     */
    //解码amr数据，输出到mDecodeOutBuf中
    private Object DecodecAMRNBToPcm() {
        // Cleared first, so a timeout, a status code or an exception all yield null.
        mDecodeOutBuf = null;

        try {

            // On success, mBufInfo holds the offset and size of the decoded data, and these narrow
            // the buffer below.
            mOutputBufferIndex = decoder.dequeueOutputBuffer(mBufInfo, TIMEOUT_US_DEFAULT);
            if (mOutputBufferIndex >= 0) {
                // For example, offset 0 and size 320 give position 0 and limit 320, so the caller
                // can read exactly bytes 0 to 319.
                mDecodeOutBuf = decoder.getOutputBuffers()[mOutputBufferIndex];
                ((ByteBuffer) mDecodeOutBuf).position(mBufInfo.offset);
                ((ByteBuffer) mDecodeOutBuf).limit(mBufInfo.offset + mBufInfo.size);
            } else if (mOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d(TAG, "[DecodecAMRNBToPcm]output buffers changed ");
            } else if (mOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                Log.d(TAG, "[DecodecAMRNBToPcm] output format changed");
                MediaFormat newFormat = decoder.getOutputFormat();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "[DecodecAMRNBToPcm] Exception happened.");
        } finally {
            // Because this returns from finally, any exception is logged and null is returned
            // instead of being thrown.
            return mDecodeOutBuf;
        }
    }

    /**
     * 释放buffer
     *
     * @return 0释放成功  -1 释放失败
     */
    //释放buffer，让mediacodec内部继续使用
    private int ReleaseDecOutputBuffer() {
        // Uses the index stored by the last DecodecAMRNBToPcm; the render flag is false because no
        // output Surface was configured.
        if ((decoder != null) && (mOutputBufferIndex >= 0)) {
            decoder.releaseOutputBuffer(mOutputBufferIndex, false);
            Log.d(TAG, "[ReleaseDecOutputBuffer]release decoder output buffer success");
            return 0;
        } else {
            Log.d(TAG, "[ReleaseDecOutputBuffer]release decoder output buffer failed");
            return -1;
        }
    }

    private int ReleaseDecoder() {

        if (decoder == null) {
            Log.d(TAG, "[ReleaseDecoder]decoder has already been released");
            return -1;
        }

        // After decoder is set to null, PutFrameToDecode returns early and a second ReleaseDecoder
        // call returns -1.
        decoder.stop();
        decoder.release();
        decoder = null;
        decoderFormat = null;
        mBufInfo = null;

        // Clearing the shared flag lets a later InitDecoder create a fresh codec.
        initmediacodec = false;

        Log.d(TAG, "[ReleaseDecoder]decoder release success");
        return 0;
    }

}
