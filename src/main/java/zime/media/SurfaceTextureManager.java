/*
 * Wraps the GL texture created by an STextureRender in a SurfaceTexture, so that a producer can
 * fill it, UpdateImage can latch frames and drawImage can render them rotated.
 */
package zime.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.EGLDisplay;
import android.util.Log;

/**
 * Owns a SurfaceTexture backed by the texture of an STextureRender and draws it.
 */
@SuppressLint("NewApi")
public class SurfaceTextureManager
{
	private static final String TAG = "SurfaceTextureManager";

	private static final boolean VERBOSE = true;

	private SurfaceTexture mSurfaceTexture;

	EGLDisplay display = null;

	Activity mActivity = null;

	private STextureRender mTextureRender = new STextureRender();
	
	public SurfaceTextureManager()
	{
		// Must run first so the texture id passed to the SurfaceTexture exists.
		mTextureRender.surfaceCreated();

		if (VERBOSE)
			Log.d(TAG, "textureID=" + mTextureRender.getTextureId());

		mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());

	}
	
	/**
	 * Afterwards both references are null, so no other method may be called.
	 */
	public void release()
	{

		mSurfaceTexture.release();
		mTextureRender = null;
		mSurfaceTexture = null;
	}
	
	public SurfaceTexture getSurfaceTexture()
	{
		return mSurfaceTexture;
	}
	
	public void changeFragmentShader(String fragmentShader )
	{
		mTextureRender.changeFragmentShader(fragmentShader);
	}
	
	public void awaitNewImage()
	{
	}
	
	public void UpdateImage()
	{
		// Must run on the thread whose GL context owns the texture.
		mSurfaceTexture.updateTexImage();

	}
	
	public void drawImage(int degree)
	{

		// The degree value is passed through to STextureRender.drawFrame unchanged.
		mTextureRender.drawFrame(mSurfaceTexture, degree);
	}
}
