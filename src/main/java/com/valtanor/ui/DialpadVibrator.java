/*
 * Plays a short vibration pattern for dial pad feedback, but only when the system haptic feedback
 * setting is on.
 */
package com.valtanor.ui;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

public class DialpadVibrator {

	// vibrate
	private final int DURATION = 10;
	/**
	 * Vibrator pattern in milliseconds: no delay, a 10 ms buzz, a 10 ms pause, then a 10 ms buzz.
	 */
	private final long[] mPattern = {0, DURATION, DURATION, DURATION};
	private boolean mVibrateEnabled = false;
	private Vibrator mVibrator = null;
	private Context mContext = null;
	private final int NO_REPEAT = -1;
	
	public DialpadVibrator(){
		
	}

	public DialpadVibrator( Context context )
	{
		if(context != null){
			mContext = context;
			mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	
	/**
	 * Re-reads the setting on each call, so a change applies to the next press; an instance built
	 * without a context does nothing.
	 */
	public void vibrate(){
		if( mContext != null )
		{	
			// vibrate only when haptic feedback is enabled in the system settings
			mVibrateEnabled = Settings.System.getInt(mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
			if( mVibrator != null && true == mVibrateEnabled )
			{
				//NO-REPEAT
				mVibrator.vibrate(mPattern, -1);
			}
		}
	}
	
	public void cancel(){
		if( mVibrator != null)
		{
			mVibrator.cancel();
		}
	}

}
