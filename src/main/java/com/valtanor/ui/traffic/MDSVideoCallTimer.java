/*
 * Runs a single process-wide one-second ticker on the main looper that reports elapsed call
 * seconds to one listener. Built on the first getMdsVideoCallTimer call, it starts ticking at
 * once. Each tick reports the duration and schedules the next, so ticking goes on until
 * cancelTimer removes pending ticks. startTimer and resetTimer both go through cancelTimer, which
 * resets the static start values, so the count restarts from zero.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public class MDSVideoCallTimer extends Handler {
    
    private final static int TIME_TICK_EVENT = 0;
    private final static int TIME_TICK_PERIOD = 1000;
    
    private static MDSVideoCallTimer s_Me = null;
    
    /**
     * Wall-clock start in milliseconds, reset on every cancel or start.
     */
    private static long mStartTime = 0;
    
    /**
     * elapsedRealtime base for the duration, so wall-clock changes do not affect it.
     */
    private static long mStartClock = 0;
    
    private ITimeTickerListener mTickerListener = null; 

    public interface ITimeTickerListener{
        void onTickForCallTimeElapsed(long elapsed);
    }
    
    private static final String TAG = "MDSVideoCallTimer";
    
    private MDSVideoCallTimer(Looper looper){
        super(looper);
        mStartTime = System.currentTimeMillis();
        mStartClock = SystemClock.elapsedRealtime();
        Log.d(TAG,"mStartClock 0 = " +mStartClock);
        startTimer();
    }
    
    public static MDSVideoCallTimer getMdsVideoCallTimer(){
        if (s_Me == null) {
        	Log.d(TAG,"new MDSVideoCallTimer ");
            s_Me = new MDSVideoCallTimer(Looper.getMainLooper());
        }
        else {
        	Log.d(TAG,"mStartClock 1 = " +mStartClock);
        }
        return s_Me;
    }
    
    public ITimeTickerListener getTickListener(){
        return mTickerListener;
    }
    
    public void setTickerListener(ITimeTickerListener ttl){
        mTickerListener = ttl;
    }

    /**
     * Whole seconds, truncated: 2500 ms elapsed gives 2.
     */
    public long getCallDuration() {
        long nowClock = SystemClock.elapsedRealtime();
        
        return (nowClock - mStartClock)/1000;
    }
    
    public long getCallStartTime(){
        return mStartTime;
    }
    
    /**
     * Cancelling first keeps at most one tick pending and zeroes the count.
     */
    public void startTimer(){
    	Log.d(TAG,"startTimer");
        cancelTimer();
        tickClock();
    }
    public void resetTimer(){
        Log.d(TAG,"resetTimer");
        mStartClock = SystemClock.elapsedRealtime();
        startTimer();
    }
    
    public void cancelTimer(){
        removeMessages(TIME_TICK_EVENT);
        mStartTime = System.currentTimeMillis();
        mStartClock = SystemClock.elapsedRealtime();
    }
    
    private void tickClock(){
        sendEmptyMessageDelayed(TIME_TICK_EVENT, TIME_TICK_PERIOD);
    }

    /**
     * Ticks keep being scheduled with no listener; only the report is skipped.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TIME_TICK_EVENT){
            if (mTickerListener != null){
                mTickerListener.onTickForCallTimeElapsed(getCallDuration());
            }
            tickClock();
        }
    }
    
    @SuppressWarnings("unused")
    private void log(String msg){
        Log.d(getClass().getName(), msg);
    }
    
}
