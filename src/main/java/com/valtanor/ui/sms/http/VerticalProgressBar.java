package com.valtanor.ui.sms.http;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transfer progress laid over a picture, file or video bubble: a dark mask covers the part still
 * to go and shrinks from the bottom up as the progress (0 to 100) rises, with the percent written
 * in the middle.
 */
public class VerticalProgressBar extends View {
	private static final int MAX = 100;

	private final Paint mMaskPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress = 0;

	public VerticalProgressBar(Context context) {
		this(context, null);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaskPaint.setColor(Color.argb(0x99, 0, 0, 0));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Gives 14sp in pixels, so the text follows the user's font size setting.
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so the mask and the text stay in range; 150 shows 100% and -5 shows
		// 0%.
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The mask covers the top part. With height 200 and progress 25 it spans 0..150; at 100
		// the mask has no height.
		int maskBottom = height * (MAX - mProgress) / MAX;
		canvas.drawRect(0, 0, width, maskBottom, mMaskPaint);
		// Baseline that centres the text vertically. Ascent is negative, so this moves the
		// baseline down by about half the glyph height.
		float textY = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(mProgress + "%", width / 2f, textY, mTextPaint);
	}
}
