package com.valtanor.ui.sms.pull2refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtanor.R;

/**
 * Pull-down-to-refresh container. It holds a Pullable content view and, above it, the refresh
 * head (R.layout.refresh_head, root head_view). Dragging down while the content can be pulled
 * moves both down; letting go past the head's height starts a refresh (OnRefreshListener.onRefresh)
 * and keeps the head shown until refreshFinish reports the result, after which it slides away.
 * Letting go earlier slides everything back.
 */
public class PulltoRefreshLayout extends RelativeLayout {
	/**
	 * Result codes for refreshFinish. Anything other than SUCCEED shows the failed icon and text.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * INIT is below the threshold and RELEASE_TO_REFRESH past it. REFRESHING lasts until
	 * refreshFinish, and DONE while the result shows and the head slides away.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** Finger travel per pixel of pull, so the pull feels stiff. */
	private static final float RESISTANCE = 2f;
	private static final long SLIDE_MILLIS = 200;
	/**
	 * How long the result stays in view before the head slides back.
	 */
	private static final long RESULT_SHOWN_MILLIS = 800;

	public interface OnRefreshListener {
		void onRefresh(PulltoRefreshLayout pullToRefreshLayout);

		/**
		 * This class never calls onLoadMore; it only pulls down.
		 */
		void onLoadMore(PulltoRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private int mState = INIT;
	private float mPullDownY = 0;
	private float mLastY;
	private boolean mPulling = false;
	private ValueAnimator mSlide;

	private View mHeadView;
	private View mPullableView;

	public PulltoRefreshLayout(Context context) {
		super(context);
	}

	public PulltoRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PulltoRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a refresh: the head shows the result (SUCCEED, or FAIL for a failure or nothing more
	 * to load) for a moment, then slides away. Does nothing when no refresh is running.
	 */
	public void refreshFinish(int refreshResult) {
		// This also ignores a second call while the result is still shown (DONE).
		if (mState != REFRESHING) {
			return;
		}
		ImageView refreshing = (ImageView) findViewById(R.id.refreshing_icon);
		if (refreshing != null) {
			refreshing.clearAnimation();
			refreshing.setVisibility(View.GONE);
		}
		ImageView result = (ImageView) findViewById(R.id.state_iv);
		TextView text = (TextView) findViewById(R.id.state_tv);
		if (result != null) {
			result.setVisibility(View.VISIBLE);
			result.setImageResource(refreshResult == SUCCEED ? R.drawable.refresh_succeed
					: R.drawable.refresh_failed);
		}
		if (text != null) {
			text.setText(refreshResult == SUCCEED ? R.string.refresh_succeed_text
					: R.string.refresh_failed_text);
		}
		// DONE is set before the delayed slide, so no new pull can start while the result is
		// shown.
		mState = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				slideTo(0);
			}
		}, RESULT_SHOWN_MILLIS);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each press starts a new gesture, and dy is measured from here.
			mLastY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			Pullable pullable = findPullable();
			// Once the head is out (mPullDownY > 0), the drag follows the finger both ways. A
			// fresh pull needs a downward move with the content at its top.
			if (mState != REFRESHING && mState != DONE && pullable != null
					&& (mPullDownY > 0 || (dy > 0 && pullable.canPullDown()))) {
				if (!mPulling) {
					// the content stops scrolling and forgets the press once the pull starts
					mPulling = true;
					// The event is copied so the original is left unchanged for the rest of this
					// dispatch.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				// Half the finger travel: a 100px drag moves 50px. It never goes below 0, so
				// pushing back up stops at rest.
				mPullDownY = Math.max(0, mPullDownY + dy / RESISTANCE);
				setState(mPullDownY >= refreshDistance() ? RELEASE_TO_REFRESH : INIT);
				// onLayout places the head and the content from mPullDownY.
				requestLayout();
				return true;
			}
			// The rest of a pull gesture is swallowed even when it no longer moves anything, so
			// the cancelled content does not get stray moves.
			if (mPulling) {
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture that pulled ends here. Any other up or cancel goes to the children as
			// usual.
			if (mPulling) {
				mPulling = false;
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					// The head stays fully in view while the refresh runs.
					slideTo(refreshDistance());
					if (mListener != null) {
						// Called after the state is set, so a listener that calls refreshFinish at
						// once still finds REFRESHING.
						mListener.onRefresh(this);
					}
				} else {
					slideTo(0);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The base layout runs first. The head and the content are then moved by the pull offset,
		// replacing the positions RelativeLayout gave them.
		super.onLayout(changed, l, t, r, b);
		findParts();
		int offset = (int) mPullDownY;
		int width = r - l;
		if (mHeadView != null) {
			// The head sits just above the content, so at offset 0 it lies wholly above the top
			// edge, out of view.
			mHeadView.layout(0, offset - mHeadView.getMeasuredHeight(),
					mHeadView.getMeasuredWidth(), offset);
		}
		if (mPullableView != null) {
			// The content takes this layout's full width but its own measured height.
			mPullableView.layout(0, offset, width, offset + mPullableView.getMeasuredHeight());
		}
	}

	private void findParts() {
		mHeadView = findViewById(R.id.head_view);
		// Cleared before the search, so a Pullable child that was removed is not kept.
		mPullableView = null;
		for (int i = 0; i < getChildCount(); i++) {
			// The first Pullable child wins. Any later one is laid out by RelativeLayout only.
			if (getChildAt(i) instanceof Pullable) {
				mPullableView = getChildAt(i);
				break;
			}
		}
	}

	private Pullable findPullable() {
		findParts();
		// Null when no child is Pullable; the layout then never pulls.
		return (Pullable) mPullableView;
	}

	/** The pull that starts a refresh: the head's height, or 60dp without a head. */
	private float refreshDistance() {
		if (mHeadView != null && mHeadView.getMeasuredHeight() > 0) {
			return mHeadView.getMeasuredHeight();
		}
		// Fallback while the head is unmeasured: 60dp, for example 180px at density 3.
		return 60 * getResources().getDisplayMetrics().density;
	}

	private void slideTo(final float target) {
		// A running slide is stopped, so two animators never write mPullDownY at the same time.
		if (mSlide != null) {
			mSlide.cancel();
		}
		mSlide = ValueAnimator.ofFloat(mPullDownY, target);
		mSlide.setDuration(SLIDE_MILLIS);
		mSlide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPullDownY = (Float) animation.getAnimatedValue();
				requestLayout();
			}
		});
		mSlide.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Back at rest the head shows the pull hint again, except while a refresh runs.
				if (target == 0 && mState != REFRESHING) {
					setState(INIT);
				}
			}
		});
		mSlide.start();
	}

	/** Shows the state in the head's arrow, spinner, result icon and text, when there is a head. */
	private void setState(int state) {
		// An unchanged state is skipped, so a drag does not reset the head's text and spinner on
		// every move.
		if (mState == state) {
			return;
		}
		// The state is stored even when the head lacks its parts, so the touch handling still
		// works without them.
		mState = state;
		View pullIcon = findViewById(R.id.pull_icon);
		View refreshing = findViewById(R.id.refreshing_icon);
		View result = findViewById(R.id.state_iv);
		TextView text = (TextView) findViewById(R.id.state_tv);
		if (pullIcon == null || refreshing == null || result == null || text == null) {
			return;
		}
		switch (state) {
		case INIT:
			result.setVisibility(View.GONE);
			refreshing.clearAnimation();
			refreshing.setVisibility(View.GONE);
			pullIcon.setVisibility(View.VISIBLE);
			// The arrow points down again after being flipped for release.
			pullIcon.setRotation(0);
			text.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			pullIcon.setRotation(180);
			text.setText(R.string.release_to_load);
			break;
		case REFRESHING:
			pullIcon.setVisibility(View.GONE);
			refreshing.setVisibility(View.VISIBLE);
			refreshing.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			text.setText(R.string.refreshing_text);
			break;
		default:
			break;
		}
	}
}
