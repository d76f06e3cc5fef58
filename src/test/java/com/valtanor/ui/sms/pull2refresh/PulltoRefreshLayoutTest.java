/*
 * Places a PullableListView inside a PulltoRefreshLayout in a bare activity and drives it with
 * synthetic touch drags. Each onRefresh call is counted in refreshes, and the list's top shows
 * whether the layout holds it lowered. The steps share one layout and build on each other's state:
 * the short pull, the long pull, refreshFinish, then the disabled pull.
 */
package com.valtanor.ui.sms.pull2refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pulling the message list down asks for older messages (FragmentMessagesList.onRefresh). */
@RunWith(RobolectricTestRunner.class)
public class PulltoRefreshLayoutTest {
    private int refreshes;

    /**
     * DOWN at fromY, ten MOVE events 10 ms apart in equal steps, then UP at 120 ms. For example,
     * 100→700 moves 60 px per step: 160, 220, …, 700. The closing idle runs any work the layout
     * posted.
     */
    private static void drag(ViewGroup v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullingDownFarEnoughRefreshesOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PulltoRefreshLayout layout = new PulltoRefreshLayout(activity);
        PullableListView list = new PullableListView(activity);
        layout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(layout);
        layout.setOnRefreshListener(new PulltoRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PulltoRefreshLayout l) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PulltoRefreshLayout l) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // a short pull springs back without refreshing
        drag(layout, 100, 120);
        // A 20 px pull stays below the refresh distance, so no refresh fires and the list returns
        // to top 0.
        assertEquals(0, refreshes);
        assertEquals(0, list.getTop());

        // a long pull refreshes and keeps the list lowered until the result comes
        drag(layout, 100, 700);
        assertEquals(1, refreshes);
        assertEquals(true, list.getTop() > 0);

        layout.refreshFinish(PulltoRefreshLayout.SUCCEED);
        // Two seconds of main-looper time let the layout's spring-back after refreshFinish run to
        // the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, list.getTop());

        // with pulling switched off (no older messages left) nothing happens
        list.setCanPullDowntoRefresh(false);
        drag(layout, 100, 700);
        // With pulling switched off, the same 600 px drag neither refreshes nor moves the list.
        assertEquals(1, refreshes);
        assertEquals(0, list.getTop());
    }
}
