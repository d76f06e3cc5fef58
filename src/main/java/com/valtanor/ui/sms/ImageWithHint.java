/*
 * Draws an integer value as text over the image, optionally on top of a hint bitmap decoded from a
 * resource, placed along an edge chosen by bit flags. On each draw, getStartX and getStartY work
 * out the text baseline origin. As a side effect they also set the bitmap's top-left offsets, so
 * both must run before the bitmap is drawn. Every setter ends with invalidate() so the next draw
 * uses the new state.
 */
package com.valtanor.ui.sms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ImageWithHint extends ImageView {

    private static int TEXT_PADDING = 10;

    public final static boolean DEBUG = false;
    /**
     * Each position is a separate bit, so positions can be OR'ed together; LEFT is tested before
     * RIGHT and TOP before BOTTOM, so when both bits of a pair are set the first one wins.
     */
    public final static int POSITION_LEFT = 1 << 0;
    public final static int POSITION_TOP = 1 << 1;
    public final static int POSITION_RIGHT = 1 << 2;
    public final static int POSITION_BOTTOM = 1 << 3;

    private int mFlag = 272;
    private Paint mPaint = null;
    private Bitmap mHintMap;
    private int mHintResId = 0;
    private int mValue = 0;
    /**
     * mStartX/mStartY are the text baseline origin, while mMapStartX/mMapStartY are the bitmap's
     * top-left corner; all four are recomputed during onDraw.
     */
    private float mStartX = 0;
    private float mMapStartX = 0;
    private float mStartY = 0;
    private float mMapStartY = 0;
    public ImageWithHint(Context context) {
        this(context, null);
    }

    public ImageWithHint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageWithHint(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(android.R.color.white));
    }

    public void setHintsWithText(int flag, final int resId, final int value) {
        // Passing 0 keeps the current flags, so the hint or value can change without changing
        // placement.
        mFlag = flag == 0 ? mFlag : flag;
        mHintResId = resId;
        mValue = value;
        // The bitmap is decoded once here rather than on every draw.
        mHintMap = BitmapFactory.decodeResource(getResources(), mHintResId);
        invalidate();
    }

    public void setPaintStyle(Paint.Style style) {
        mPaint.setStyle(style);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);;
        // A negative value draws nothing at all, not even the hint bitmap.
        if (mValue >= 0) {
            int height = getMeasuredHeight();
            int width = getMeasuredWidth();
            // A bitmap size of 0 when no resource is set sends the position helpers into their
            // text-only branches.
            mStartX = getStartX(width, mHintResId == 0 ? 0 : mHintMap.getWidth());
            mStartY = getStartY(height, mHintResId == 0 ? 0 : mHintMap.getHeight());
            if (mHintResId == 0) {
                canvas.drawText(String.valueOf(mValue), mStartX, mStartY, mPaint);
            } else {
                Log.d("missyou", "the text is " + String.valueOf(mValue));
                canvas.drawBitmap(mHintMap, mMapStartX, mMapStartY, null);
                // With a bitmap, a value of 0 shows only the bitmap, whereas without one the text
                // "0" is drawn.
                if (mValue != 0) {
                    canvas.drawText(String.valueOf(mValue), mStartX, mStartY, mPaint);
                }
            }
        }
    }

    private float getStartY(float height, float mapHeight) {
        float startY = 0;
        // The width of one digit stands in for the text height to centre the baseline on the
        // bitmap; e.g. mapHeight 40 and width 10 give a baseline at 25.
        float textWidth = (int)mPaint.measureText("8");
        if ((mFlag & POSITION_TOP) != 0) {
            if (mapHeight == 0) {
                startY = (float) TEXT_PADDING;
            } else {
                mMapStartY = 0;
                startY = (mapHeight + textWidth) / 2;
            }
        } else if ((mFlag & POSITION_BOTTOM) != 0) {
            if (mapHeight == 0) {
                startY = height - TEXT_PADDING;
            } else {
                mMapStartY = height - mapHeight;
                // The bitmap is bottom-aligned; e.g. height 100, mapHeight 40 and digit width 10
                // give mMapStartY 60 and a baseline at 85.
                startY = height - mapHeight / 2 + textWidth / 2;
            }
        }

        return startY;
    }

    private float getStartX(float width, float mapWidth) {
        float startX = 0;
        float textWidth = mPaint.measureText(String.valueOf(mValue));
        if ((mFlag & POSITION_LEFT) != 0) {
            mMapStartX = 0;
            if (mapWidth != 0) {
                // The text is centred inside the bitmap; with LEFT and no bitmap, startX stays 0.
                startX = (mapWidth - textWidth) / 2;
            }
        } else if ((mFlag & POSITION_RIGHT) != 0) {
            mMapStartX = width - mapWidth;
            // e.g. width 200, mapWidth 40 and text width 20 put the bitmap at 160 and the text at
            // 170, so the text spans 170 to 190 around the bitmap centre at 180.
            startX = mapWidth == 0 ? (width - textWidth) : width - ((textWidth + mapWidth) / 2);
        } else {
            // With neither LEFT nor RIGHT, the text is centred across the whole view and
            // mMapStartX keeps its previous value.
            startX = (width - textWidth) / 2;
        }
        return startX;
    }

    public void setTextColor(final int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setValue(final int value) {
        mValue = value;
        invalidate();
    }
}
