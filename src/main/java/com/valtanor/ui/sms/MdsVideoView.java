/*
 * Plays a video file from a path inside a TextureView. Loading starts only in
 * onSurfaceTextureAvailable: the player is given a Surface wrapping the texture and the data
 * source, then prepares asynchronously. For anything to load, setPath must be called before the
 * surface becomes available. When the surface is destroyed, the player is released and set to
 * null. The next time the surface becomes available, a new player is created and the stored
 * prepared and completion listeners are applied to it again. The playback controls forward to the
 * player and do nothing while it is null.
 */
package com.valtanor.ui.sms;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class MdsVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    public static final String TAG = "MdsVideoView";
    public static final boolean DEBUG = true;
    private MediaPlayer mMediaPlayer;
    private String mVideoPath;
    private boolean mCanStart = false;
    /**
     * The listeners are kept in fields so they can be reapplied to a recreated player.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    public MdsVideoView(Context context) {
        this(context, null);
    }

    public MdsVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MdsVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
        // The player is created at construction so that listeners set before the surface exists go
        // straight onto it.
        mMediaPlayer = new MediaPlayer();
        if (DEBUG) Log.d(TAG, " surface init");
    }

    public void setPath(final String path) {
        mVideoPath = path;
        
        // This only stores the path and attaches an error listener; it does not set the data
        // source, so calling it after the surface is already available starts no loading.
        initMediaPlayer();
        
    }
    
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture textTure, int width,
            int hegith) {
        if (DEBUG) Log.d(TAG, "onSurfaceTextureAvailable " + width + " h " + hegith + " video path" + mVideoPath);
        // The player is recreated here when an earlier surface destroy has released it, and
        // listeners set before that are applied to it again.
        if (mVideoPath != null) {
            if (mMediaPlayer == null) {
                if (DEBUG) Log.d(TAG, "onSurfaceTextureAvailable mMediaPlayer is null now new a object");
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                initMediaPlayer();
            }
            // Wrapping the SurfaceTexture in a Surface lets the MediaPlayer render frames into
            // this view.
            Surface surface = new Surface(textTure);
            mMediaPlayer.setSurface(surface);
            try {
                mMediaPlayer.setDataSource(mVideoPath);
                // prepareAsync returns at once; readiness is reported through the
                // OnPreparedListener, and start() is only valid on a MediaPlayer after preparation
                // completes.
                mMediaPlayer.prepareAsync();

            } catch (IllegalStateException e) {
                // Failures are only printed, leaving the view without playback.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initMediaPlayer() {
        if (mVideoPath != null && mMediaPlayer != null) {
            mMediaPlayer
            .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    if (DEBUG) Log.d(TAG, "some error  xxx " + arg1 + " arg2 " + arg2);
                    // Returning false tells MediaPlayer the error was not handled, which makes it
                    // invoke the OnCompletionListener.
                    return false;
                }
            });
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
        // If the player currently exists, the listener is applied at once; otherwise it is applied
        // when a new player is created.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(listener);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(listener);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (DEBUG) Log.d(TAG, "onSurface Texture Destoryed");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Nulling the field makes the controls no-ops and causes the next surface availability
            // to build a fresh player.
            mMediaPlayer = null;
        }
        // Returning false means the view does not release the SurfaceTexture itself after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width,
            int height) {
        if (DEBUG) Log.d(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (DEBUG) Log.d(TAG, "onSurfaceTextureUpdated");
    }

    public void reset() {
        if (mMediaPlayer != null) {
            // This seeks to 100 ms rather than 0 and does not pause, so a playing video keeps
            // playing from there.
            mMediaPlayer.seekTo(100);
        }
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }
    
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }
    
    /**
     * Like the other controls, this method and pause() check for null, so they do nothing once
     * the surface has been destroyed.
     */
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }
    
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }
}
