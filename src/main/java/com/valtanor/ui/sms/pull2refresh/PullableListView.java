package com.valtanor.ui.sms.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * List inside a PulltoRefreshLayout: it lets the layout pull down only while pulling is switched
 * on and the list shows its first row from the top; it never pulls up.
 */
public class PullableListView extends ListView implements Pullable {
	private boolean mCanPullDowntoRefresh = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCanPullDowntoRefresh(boolean canPull) {
		mCanPullDowntoRefresh = canPull;
	}

	@Override
	public boolean canPullDown() {
		if (!mCanPullDowntoRefresh) {
			return false;
		}
		// An empty list has no rows to scroll, so it can always be pulled.
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// The first row is in place and not cut off at the top, so the list sits at its very
		// start.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		// This list never offers pulling up to load more.
		return false;
	}
}
