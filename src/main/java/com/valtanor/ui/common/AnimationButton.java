package com.valtanor.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.valtanor.R;

/**
 * Image button that animates the sound frames: while its image is the first frame
 * (R.drawable.sound_animation1) it steps through sound_animation1..4 as long as it is attached to
 * a window; any other image stops the animation.
 */
public class AnimationButton extends ImageButton {
	private static final int[] SOUND_FRAMES = { R.drawable.sound_animation1, R.drawable.sound_animation2,
			R.drawable.sound_animation3, R.drawable.sound_animation4 };
	private static final long FRAME_INTERVAL_MS = 300;

	private boolean mAnimating = false;
	private int mFrame = 0;

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			// Wraps after the fourth frame (3 -> 0), so the frames loop for as long as the loop
			// runs.
			mFrame = (mFrame + 1) % SOUND_FRAMES.length;
			// Goes to super because this class's own setImageResource would stop the loop on every
			// frame.
			AnimationButton.super.setImageResource(SOUND_FRAMES[mFrame]);
			postDelayed(this, FRAME_INTERVAL_MS);
		}
	};

	public AnimationButton(Context context) {
		super(context);
	}

	public AnimationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageResource(int resId) {
		// Any earlier loop is stopped first, so only one loop ever runs.
		removeCallbacks(mNextFrame);
		mAnimating = resId == SOUND_FRAMES[0];
		mFrame = 0;
		super.setImageResource(resId);
		// While detached, mAnimating stays set and onAttachedToWindow starts the loop later.
		if (mAnimating && isAttachedToWindow()) {
			postDelayed(mNextFrame, FRAME_INTERVAL_MS);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAnimating) {
			// Removed first, so a repeated attach never runs two loops at once.
			removeCallbacks(mNextFrame);
			postDelayed(mNextFrame, FRAME_INTERVAL_MS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The loop stops while the view is off the window, but mAnimating is kept so the next
		// attach resumes it.
		removeCallbacks(mNextFrame);
		super.onDetachedFromWindow();
	}
}
