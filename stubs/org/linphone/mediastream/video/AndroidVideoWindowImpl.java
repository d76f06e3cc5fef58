// Stand-in for org.linphone.mediastream.video.AndroidVideoWindowImpl of the vendor's
// mediastreamer2 Java library: watches the rendering and preview SurfaceViews and tells its
// listener when their surfaces are ready or gone.
package org.linphone.mediastream.video;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl {

    /** Hears when the rendering and preview surfaces come and go. */
    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    public SurfaceView mVideoRenderingView;
    public SurfaceView mVideoPreviewView;
    private VideoWindowListener mListener;
    private SurfaceHolder.Callback mRenderingCallback;
    private SurfaceHolder.Callback mPreviewCallback;

    public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface) {
        mVideoRenderingView = renderingSurface;
        mVideoPreviewView = previewSurface;
    }

    public void setListener(VideoWindowListener l) {
        mListener = l;
    }

    /** Starts watching both views; a surface that already exists is reported at once. */
    public void init() {
        if (mVideoRenderingView != null) {
            mRenderingCallback = watch(mVideoRenderingView, true);
        }
        if (mVideoPreviewView != null) {
            mPreviewCallback = watch(mVideoPreviewView, false);
        }
    }

    private SurfaceHolder.Callback watch(SurfaceView view, boolean rendering) {
        SurfaceHolder.Callback cb = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                ready(view, rendering);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mListener == null) {
                    return;
                }
                if (rendering) {
                    mListener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
                } else {
                    mListener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
                }
            }
        };
        SurfaceHolder holder = view.getHolder();
        holder.addCallback(cb);
        Surface s = holder.getSurface();
        if (s != null && s.isValid()) {
            ready(view, rendering);
        }
        return cb;
    }

    private void ready(SurfaceView view, boolean rendering) {
        if (mListener == null) {
            return;
        }
        if (rendering) {
            mListener.onVideoRenderingSurfaceReady(this, view);
        } else {
            mListener.onVideoPreviewSurfaceReady(this, view);
        }
    }

    /** Stops watching the views. */
    public void release() {
        if (mVideoRenderingView != null && mRenderingCallback != null) {
            mVideoRenderingView.getHolder().removeCallback(mRenderingCallback);
        }
        if (mVideoPreviewView != null && mPreviewCallback != null) {
            mVideoPreviewView.getHolder().removeCallback(mPreviewCallback);
        }
        mRenderingCallback = null;
        mPreviewCallback = null;
    }
}
