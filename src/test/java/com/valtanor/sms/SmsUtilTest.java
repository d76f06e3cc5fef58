/*
 * Checks the three levels of detail in SmsUtil.formatTimeStampString: a time today shows only the
 * clock time, another day this year shows month and day, and another year adds the year. The
 * two-argument form with true adds the time to the date. Each case builds a local 10:15 timestamp
 * with at() and compares the text, so the expected strings hold only under an en-US locale.
 */
package com.valtanor.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.Time;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Message times: less detail the closer they are to now (locale en-US). */
@RunWith(RobolectricTestRunner.class)
public class SmsUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** 10:15 local time on the given day of now's year (month 0-based). */
    private static long at(int year, int month, int day) {
        // Time.set takes second, minute, hour, day, month and year in that order, so (0, 15, 10,
        // …) is 10:15:00 on that day, and toMillis turns it into epoch milliseconds in the default
        // time zone.
        Time t = new Time();
        t.set(0, 15, 10, day, month, year);
        return t.toMillis(false);
    }

    private static Time now() {
        Time now = new Time();
        now.setToNow();
        return now;
    }

    @Test
    public void todayShowsOnlyTheTime() {
        Time n = now();
        String s = SmsUtil.formatTimeStampString(ctx, at(n.year, n.month, n.monthDay));
        // The string is passed as the assertion message, so a failure shows the text that came
        // back; startsWith leaves room for whatever follows the clock time.
        assertTrue(s, s.startsWith("10:15"));
        assertFalse(s, s.contains(String.valueOf(n.year)));
    }

    @Test
    public void otherDayThisYearShowsOnlyTheDate() {
        Time n = now();
        // On January 1st, Jan 1 would be today and would format as a time, so the test moves to
        // Jan 2. For example, now = Jan 1 gives at(year, 0, 2), which should read "Jan 2".
        boolean jan1 = n.month == 0 && n.monthDay == 1;
        String s = SmsUtil.formatTimeStampString(ctx, at(n.year, 0, jan1 ? 2 : 1));
        assertEquals(jan1 ? "Jan 2" : "Jan 1", s);
    }

    @Test
    public void otherYearShowsDateAndYear() {
        // 2001 is before any year the test runs in, so the year part always shows; month 2 is
        // March because months count from 0.
        assertEquals("Mar 7, 2001", SmsUtil.formatTimeStampString(ctx, at(2001, 2, 7)));
    }

    @Test
    public void fullFormatAddsTheTimeToTheDate() {
        String s = SmsUtil.formatTimeStampString(ctx, at(2001, 2, 7), true);
        assertTrue(s, s.startsWith("Mar 7, 2001"));
        assertTrue(s, s.contains("10:15"));
    }
}
