/*
 * ImageView whose measured width is a fraction of the width it is offered. setProgress stores the
 * fraction and requests layout, and onMeasure scales the width spec size by it while passing the
 * height spec through. For example, a 200 px width with progress 0.25 measures 50 px wide.
 */
package com.valtanor.ui.sms.service;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ScheProgress extends ImageView
{
	public ScheProgress(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ScheProgress(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ScheProgress(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = (int) (widthSize * progress);
		Log.d("--yhl--", "onMeasure " + heightSize + "width " + widthSize
				+ "progress" + progress);
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, widthMode),
				heightMeasureSpec);
	}

	/**
	 * Starts at 0, so the view measures zero width until setProgress is called; values above 1
	 * exceed the offered width.
	 */
	private float progress = 0;

	public void setProgress(float progress)
	{
		this.progress = progress;
		Log.d("--yhl--", "set progress" + progress + "visible"
				+ this.getVisibility());
		requestLayout();
	}
}
