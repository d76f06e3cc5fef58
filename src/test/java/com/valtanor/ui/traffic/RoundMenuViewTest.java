/*
 * Exercises the round direction pad on a 200 by 200 layout by sending synthetic touch events and
 * logging which listener callbacks fire. Each sector of the ring reports its direction on touch
 * down and reset on touch up. A touch outside the circle reports no direction. While a core touch
 * listener is set, touches in the core go to it instead of the centre click, and setting it to
 * null brings the centre click back.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** IPC camera pad: a held sector moves the camera that way, lifting it stops the camera. */
@RunWith(RobolectricTestRunner.class)
public class RoundMenuViewTest {
	private final List<String> calls = new ArrayList<String>();
	private RoundMenuView pad;

	@Before
	public void setUp() {
		pad = new RoundMenuView(RuntimeEnvironment.getApplication());
		// The centre is at (100,100), and the sector points below lie about 80 to 85 px from it in
		// each of the eight directions.
		pad.layout(0, 0, 200, 200);
		pad.setRemoteControllerClickListener(new RoundMenuView.OnRemoteControllerClickListener() {
			public void topClick() { calls.add("top"); }
			public void topleftClick() { calls.add("topleft"); }
			public void toprightClick() { calls.add("topright"); }
			public void bottomClick() { calls.add("bottom"); }
			public void centerOkClick() { calls.add("center"); }
			public void leftClick() { calls.add("left"); }
			public void rightClick() { calls.add("right"); }
			public void lowerleftClick() { calls.add("lowerleft"); }
			public void lowerrightClick() { calls.add("lowerright"); }
			public void resetOnClick() { calls.add("reset"); }
		});
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		pad.dispatchTouchEvent(e);
		e.recycle();
	}

	private void press(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void eachSectorReportsItsDirectionThenResetOnRelease() {
		press(100, 20);   // up
		press(160, 40);   // up and right
		press(180, 100);  // right
		press(160, 160);  // down and right
		press(100, 180);  // down
		press(40, 160);   // down and left
		press(20, 100);   // left
		press(40, 40);    // up and left
		// Each press logs its direction on down and reset on up, in the order of the presses.
		assertEquals("[top, reset, topright, reset, right, reset, lowerright, reset,"
				+ " bottom, reset, lowerleft, reset, left, reset, topleft, reset]", calls.toString());

		calls.clear();
		// A top press that is cancelled, then a press at (199,199), leave only top and reset.
		// (199,199) is about 140 px from the centre, past the 100 px radius, so it reports no
		// direction.
		touch(MotionEvent.ACTION_DOWN, 100, 20);
		touch(MotionEvent.ACTION_CANCEL, 100, 20);
		press(199, 199); // outside the round pad
		assertEquals("[top, reset]", calls.toString());
	}

	@Test
	public void coreTouchGoesToItsListenerInsteadOfTheCentreClick() {
		final List<Integer> coreActions = new ArrayList<Integer>();
		// The touch listener consumes every event it gets; per the comment below, the core radius
		// here is 43 px.
		pad.setCoreMenu(0, 0, 0, 1, 0.43, null, new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				coreActions.add(event.getActionMasked());
				return true;
			}
		});
		// (110,90) is about 14 px from the centre, inside the core, so the listener gets down and
		// up and no pad callback fires.
		press(110, 90);
		assertEquals("[" + MotionEvent.ACTION_DOWN + ", " + MotionEvent.ACTION_UP + "]", coreActions.toString());
		press(100, 30); // a sector just outside the core (radius 43)
		// (100,30) is 70 px from the centre, so it reaches the top sector, not the core.
		assertEquals("[top, reset]", calls.toString());

		calls.clear();
		// With no core listener, a centre press gives centerOkClick only, with no reset on
		// release.
		pad.setCoreMenu(0, 0, 0, 1, 0.43, null, null);
		press(100, 100);
		assertEquals("[center]", calls.toString());
	}
}
