/*
 * Plays a short dialpad vibration pattern, but only while haptic feedback is on in system
 * settings. Only the Context constructor obtains the Vibrator. After the no-argument constructor,
 * vibrate and cancel do nothing because mContext and mVibrator stay null.
 */
package com.valtanor.gh650.common;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

public class DialpadVibrator {
    private Vibrator mVibrator = null;
    private final int DURATION = 10;
    /**
     * In Vibrator pattern form the entries alternate off and on: wait 0 ms, buzz 10 ms, pause 10
     * ms, buzz 10 ms.
     */
    private final long[] mPattern = new long[] {
            0, DURATION, DURATION, DURATION
    };
    private boolean mVibrateEnabled = false;
    private Context mContext = null;
    /**
     * A repeat index of -1 plays the pattern once.
     */
    private final int NO_REPEAT = -1;

    public DialpadVibrator() {
        // There is no context, then can't get vibrate status from system settings.
        
    }

    public DialpadVibrator(Context context) {
        if (context != null) {
            mContext = context;
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void vibrate() {
        if (mContext != null) {
            // The setting is read again on every call, so toggling it takes effect right away. A
            // missing setting defaults to 0, which means off.
            mVibrateEnabled = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
            if (mVibrator != null && true == mVibrateEnabled) {
                // Vibrate only when haptic feedback is enabled in system settings.
                mVibrator.vibrate(mPattern, NO_REPEAT);
            }
        }
    }

    public void cancel() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }
}
