package com.valtanor.ui.traffic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Round direction pad of the IPC camera control: eight sectors (top, top right, right, lower
 * right, bottom, lower left, left, top left, clockwise) around an optional round core button.
 * <p>
 * Pressing a sector lights it up and reports its direction to the OnRemoteControllerClickListener;
 * lifting (or cancelling) the press reports resetOnClick, so a camera moves while the sector is
 * held. A press on the core goes to the core's touch listener; when that does not take it, lifting
 * reports centerOkClick.
 */
public class RoundMenuView extends View {

	/** Look of one sector; the first eight menus added style the eight sectors. */
	public static class RoundMenu {
		/** Passed to Canvas.drawArc: true draws a wedge to the centre, false only the arc segment. */
		public boolean useCenter = false;
		public int solidColor = 0x44000000;
		public int selectSolidColor = 0xAAFFC107;
		public int strokeColor = 0x00000000;
	}

	public interface OnRemoteControllerClickListener {
		void topClick();

		void topleftClick();

		void toprightClick();

		void bottomClick();

		void centerOkClick();

		void leftClick();

		void rightClick();

		void lowerleftClick();

		void lowerrightClick();

		void resetOnClick();
	}

	private static final int SECTOR_COUNT = 8;
	private static final float SECTOR_SWEEP = 360f / SECTOR_COUNT;
	/** Sector 0 (top) is centred on 270 degrees, the canvas angle pointing up. */
	private static final float FIRST_SECTOR_START = 270f - SECTOR_SWEEP / 2;
	/**
	 * Both markers are negative, so they never collide with sector indices 0..7.
	 */
	private static final int NONE = -2;
	private static final int CORE = -1;
	private static final RoundMenu DEFAULT_MENU = new RoundMenu();

	private final List<RoundMenu> mRoundMenus = new ArrayList<RoundMenu>();
	private OnRemoteControllerClickListener mListener;

	private boolean mHasCore = false;
	private int mCoreMenuColor;
	private int mCoreMenuStrokeColor;
	private int mCoreMenuSelectColor;
	private int mCoreMenuStrokeSize;
	private double mCoreWidthPercent;
	private Bitmap mCoreBitmap;
	private OnTouchListener mCoreTouchListener;

	private int mSelected = NONE;
	private boolean mCoreTouchTaken = false;

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final RectF mCoreRect = new RectF();

	public RoundMenuView(Context context) {
		super(context);
		init();
	}

	public RoundMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mFillPaint.setStyle(Paint.Style.FILL);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(1);
	}

	public void addRoundMenu(RoundMenu roundMenu) {
		if (roundMenu != null) {
			mRoundMenus.add(roundMenu);
			invalidate();
		}
	}

	public void setRemoteControllerClickListener(OnRemoteControllerClickListener listener) {
		mListener = listener;
	}

	/**
	 * Core button: fill, stroke and pressed colours, stroke width, its diameter as a share of the
	 * pad's (0..1), the picture drawn in it and the listener that gets its touches.
	 */
	public void setCoreMenu(int coreMenuColor, int coreMenuStrokeColor, int coreMenuSelectColor,
			int coreMenuStrokeSize, double coreWidthPercent, Bitmap coreBitmap, OnTouchListener onTouchListener) {
		mHasCore = true;
		mCoreMenuColor = coreMenuColor;
		mCoreMenuStrokeColor = coreMenuStrokeColor;
		mCoreMenuSelectColor = coreMenuSelectColor;
		mCoreMenuStrokeSize = coreMenuStrokeSize;
		mCoreWidthPercent = coreWidthPercent;
		mCoreBitmap = coreBitmap;
		mCoreTouchListener = onTouchListener;
		invalidate();
	}

	/** Clears the pressed sector or core, e.g. when another control takes over. */
	public void UpdateAction() {
		// Clearing here does not notify the listener with resetOnClick.
		mSelected = NONE;
		mCoreTouchTaken = false;
		invalidate();
	}

	private float getRadius() {
		// Using the smaller side keeps the pad round in a non-square view.
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	private float getCoreRadius() {
		return mHasCore ? (float) (getRadius() * mCoreWidthPercent) : 0f;
	}

	private RoundMenu getMenu(int sector) {
		// Sectors without an added menu use the default look, and menus past the eighth are never
		// drawn.
		return sector < mRoundMenus.size() ? mRoundMenus.get(sector) : DEFAULT_MENU;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = getRadius();
		// The view has zero size before layout, and nothing is drawn then.
		if (radius <= 0) {
			return;
		}
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		for (int i = 0; i < SECTOR_COUNT; i++) {
			RoundMenu menu = getMenu(i);
			float start = FIRST_SECTOR_START + i * SECTOR_SWEEP;
			mFillPaint.setColor(mSelected == i ? menu.selectSolidColor : menu.solidColor);
			canvas.drawArc(mOval, start, SECTOR_SWEEP, menu.useCenter, mFillPaint);
			// The core stroke below changes the shared paint's width, so it is reset to 1 for
			// every sector on each draw.
			mStrokePaint.setStrokeWidth(1);
			mStrokePaint.setColor(menu.strokeColor);
			// The stroke is always drawn as a wedge, so divider lines show even when the fill
			// draws only the arc segment.
			canvas.drawArc(mOval, start, SECTOR_SWEEP, true, mStrokePaint);
		}
		if (mHasCore) {
			float coreRadius = getCoreRadius();
			mFillPaint.setColor(mSelected == CORE ? mCoreMenuSelectColor : mCoreMenuColor);
			canvas.drawCircle(cx, cy, coreRadius, mFillPaint);
			mStrokePaint.setStrokeWidth(mCoreMenuStrokeSize);
			mStrokePaint.setColor(mCoreMenuStrokeColor);
			canvas.drawCircle(cx, cy, coreRadius, mStrokePaint);
			if (mCoreBitmap != null) {
				// the picture fills the square inside the core circle
				float half = (float) (coreRadius / Math.sqrt(2));
				mCoreRect.set(cx - half, cy - half, cx + half, cy + half);
				canvas.drawBitmap(mCoreBitmap, null, mCoreRect, null);
			}
		}
	}

	/**
	 * Sector under a point given relative to the centre: 0 top, then clockwise to 7 top left.
	 */
	private static int sectorAt(float dx, float dy) {
		// Screen y grows downward, so these angles run clockwise like Canvas.drawArc's, and
		// sectors hit-test exactly where they are drawn.
		double angle = Math.toDegrees(Math.atan2(dy, dx)); // clockwise from the right, -180..180
		double fromFirst = angle - FIRST_SECTOR_START;
		// Java's % keeps the sign of the dividend, so adding 360 and taking % again brings every
		// angle into 0..360. For a touch straight up, atan2 gives -90, and -90 - 247.5 = -337.5
		// becomes 22.5, which is sector 0.
		fromFirst = ((fromFirst % 360) + 360) % 360;
		// Each sector spans 45 degrees. The final % keeps the index within 0..7 even if rounding
		// lands on the upper edge.
		return (int) (fromFirst / SECTOR_SWEEP) % SECTOR_COUNT;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		double distance = Math.sqrt(dx * dx + dy * dy);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The core lies inside the pad circle, so it is tested first and a press on it never
			// selects a sector.
			if (mHasCore && distance <= getCoreRadius()) {
				mSelected = CORE;
				invalidate();
				// Whether the core listener takes the down press decides whether lifting reports
				// centerOkClick.
				mCoreTouchTaken = mCoreTouchListener != null && mCoreTouchListener.onTouch(this, event);
				return true;
			}
			if (distance <= getRadius()) {
				mSelected = sectorAt(dx, dy);
				invalidate();
				reportDirection(mSelected);
				return true;
			}
			// Touches outside the circle are not consumed, so the rest of that gesture goes
			// elsewhere.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mSelected == CORE && mCoreTouchListener != null) {
				mCoreTouchListener.onTouch(this, event);
			}
			// A move never changes the selection, so a press stays on the sector where it started.
			return mSelected != NONE;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int selected = mSelected;
			mSelected = NONE;
			invalidate();
			if (selected == CORE) {
				boolean taken = mCoreTouchTaken;
				if (mCoreTouchListener != null) {
					taken |= mCoreTouchListener.onTouch(this, event);
				}
				mCoreTouchTaken = false;
				// centerOkClick fires only on a real lift, not on cancel, and only when the core
				// listener took neither the down nor the up.
				if (!taken && event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
					mListener.centerOkClick();
				}
			} else if (selected != NONE && mListener != null) {
				// This fires on both lift and cancel, so a held direction always ends with a
				// reset.
				mListener.resetOnClick();
			}
			if (selected != NONE && event.getActionMasked() == MotionEvent.ACTION_UP) {
				performClick();
			}
			return selected != NONE;

		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void reportDirection(int sector) {
		if (mListener == null) {
			return;
		}
		switch (sector) {
		case 0:
			mListener.topClick();
			break;
		case 1:
			mListener.toprightClick();
			break;
		case 2:
			mListener.rightClick();
			break;
		case 3:
			mListener.lowerrightClick();
			break;
		case 4:
			mListener.bottomClick();
			break;
		case 5:
			mListener.lowerleftClick();
			break;
		case 6:
			mListener.leftClick();
			break;
		case 7:
			mListener.topleftClick();
			break;
		default:
			break;
		}
	}
}
