/*
 * Wraps the given Surface for EGL, using a display and context passed in by the caller instead of
 * empty defaults; these have the same types that CodecInputSurface's getters return. The EGL
 * surface starts empty, and eglSetup then runs with true.
 */
package zime.media;

import android.annotation.SuppressLint;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.util.Log;
import android.view.Surface;

@SuppressLint("NewApi")
public class CameraDisplaySurface extends CustomSurface {
    private final static String TAG = "CameraDisplaySurface";

    public CameraDisplaySurface(Surface surface, EGLContext sharecontext, EGLDisplay eglDisplay) {
        super("CameraDisplaySurface", surface);

        mEGLDisplay = eglDisplay;
        mEGLContext = sharecontext;
        mEGLSurface = EGL14.EGL_NO_SURFACE;

        Log.i(TAG, "-------------------------- CameraDisplaySurface: " + this + ", mEGLDisplay "
                + mEGLDisplay);
        eglSetup(true);
    }
}
