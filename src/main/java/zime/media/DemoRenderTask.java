/*
 * Polls decoded video frames from the native engine on a java.util.Timer and pushes them to a
 * ZMCEVideoGLRender. Each tick calls ZIMEVideoClientJNI.GetVideoData with the engine ID, a fresh
 * ZIMEYUVRenderData and the preallocated byte array. When the returned length is nonzero, it sets
 * the render size and strides and the rotation, copies the data, and requests a render. stop
 * cancels the timer only after start has set the running flag.
 */
package zime.media;

import java.util.Timer;
import java.util.TimerTask;

public class DemoRenderTask {
    public class ZIMEYUVRenderData {
        int imgWidth;
        int imgHeight;
        int imgStrideY;
        int imgStrideUV;
        int imgRotateDegree;
    }

    private static final String TAG = "DemoRenderTask";
    private int mInterval = 10;

    private boolean mRunning;
    private ZMCEVideoGLRender mGlRender;
    private TimerTask mTimerTask = null;
    private Timer mTimer = null;

    private int mEngineID;
    private int mRenderLen;
    private byte[] mRenderData = null;
    /**
     * Fixed size of the single frame buffer, which is allocated once in the constructor and reused
     * on every tick.
     */
    private final int mMaxRenderLen = 13271040;

    private int mLocalDegree = 0;

    public DemoRenderTask(int engineID, ZMCEVideoGLRender glRender, int nInterval) {
        mRunning = false;
        mGlRender = glRender;
        mInterval = nInterval;
        mEngineID = engineID;
        mRenderLen = mMaxRenderLen;
        mRenderData = new byte[mRenderLen];
    }

    public int start() {
        mTimerTask = new TimerTask() {
            public void run() {
                taskProc();
            }
        };

        mTimer = new Timer();
        // Delay 0 runs the first tick at once; after that, runs repeat with mInterval milliseconds
        // between them, on the timer's own thread.
        mTimer.schedule(mTimerTask, 0, mInterval);
        mRunning = true;

        return 0;
    }

    public int stop() {
        if (mRunning) {
            mTimer.cancel();
            mTimer = null;

            mTimerTask.cancel();
            mTimerTask = null;

            mRunning = false;
        }

        return 0;
    }

    public int SetRotateDegreeToRender(int nRemoteDegree) {
        if (mGlRender != null) {
            int nLocalDegree = GetLocalDegree();
            // The sum is not wrapped: remote 90 plus local 270 passes 360 to the renderer.
            int nDegreeResult = nRemoteDegree + nLocalDegree;

            mGlRender.SetRotateDegree(nDegreeResult);
        }

        return 0;
    }

    public int taskProc() {
        ZIMEYUVRenderData renderConfig = new ZIMEYUVRenderData();
        int nRenderLen = ZIMEVideoClientJNI.GetVideoData(mEngineID, renderConfig, mRenderData);

        // A returned length of 0 means nothing is rendered on this tick.
        if (nRenderLen != 0) {
            mGlRender.setBuffer(renderConfig.imgWidth, renderConfig.imgHeight, renderConfig.imgStrideY, renderConfig.imgStrideUV);

            SetRotateDegreeToRender(renderConfig.imgRotateDegree);
            mGlRender.CopyTheRenderData(mRenderData, nRenderLen);

            mGlRender.requestRender();
        }

        return 0;
    }

    public void updateLocalDegree(int nDgree) {
        mLocalDegree = nDgree;
    }

    private int GetLocalDegree() {
        return mLocalDegree;
    }
}
