/*
 * Checks the click throttle against the shared clock. A check after a long pause lets the click
 * through. Checks 300 and 800 ms after that click report too soon. A check 2000 ms after it goes
 * through again and starts a new window, so the check right after it is too soon.
 */
package com.valtanor.ui.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The call buttons skip their action while CanClickNext() says the click came too soon. */
@RunWith(RobolectricTestRunner.class)
public class PubFunctionsTest {

    @Test
    public void clickWithinTheWindowOfTheLastOneIsTooSoon() {
        // The 5 s advance puts any earlier click far in the past, so the first check is not held
        // back by it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertFalse("a click after a pause goes through", PubFunctions.CanClickNext());

        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue("a double tap is skipped", PubFunctions.CanClickNext());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertTrue("still within the window of the click that went through", PubFunctions.CanClickNext());

        ShadowSystemClock.advanceBy(Duration.ofMillis(1200));
        assertFalse(PubFunctions.CanClickNext());
        assertTrue(PubFunctions.CanClickNext());
    }
}
