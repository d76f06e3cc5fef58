/*
 * Wraps a Surface with its own EGL setup. The display, context and EGL surface start as the EGL14
 * "no" values, and eglSetup(false) runs. The getters then expose the three handles, whose types
 * match the parameters of CameraDisplaySurface's constructor.
 */
package zime.media;

import android.annotation.SuppressLint;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

@SuppressLint("NewApi")
public class CodecInputSurface extends CustomSurface {

    private final static String TAG = "CodecInputSurface";

    public CodecInputSurface(Surface surface) {
        super("CodecInputSurface", surface);

        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLSurface = EGL14.EGL_NO_SURFACE;

        Log.i(TAG, "-------------------------- CodecInputSurface: " + this);
        eglSetup(false);
    }

    public EGLContext GetEGLContext() {
        return mEGLContext;
    }

    public EGLSurface GetEGLSurface() {
        return mEGLSurface;
    }

    public EGLDisplay GetEGLDisplay() {
        return mEGLDisplay;
    }
}
