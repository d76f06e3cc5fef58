/*
 * Shows the current call's card (name, icon, elapsed time, transfer rate and a debug statistics
 * line) and keeps it updated. onActivedCallState resets the rate baseline and then, on the UI
 * thread, applies the card info: it chooses which views are visible and whether the rate tracks
 * received or sent bytes. Each timer tick through onTickForCallTimeElapsed rewrites the time and
 * stores it in the static lastCallTime for getVideoCallTime. The tick then recomputes the rate
 * from TrafficStats counters. The fields mFlag, mlastTotalDatafloaw and mDataFloawRx are shared
 * between these paths, and mContext must be an Activity.
 */
package com.valtanor.ui.traffic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.system.ZimeCommonStatistics;

import java.text.DecimalFormat;

public class MDSUiVideoCallCard extends RelativeLayout implements
        MDSVideoCallStatusManager.IMDSVideoCallStatusListener, MDSVideoCallTimer.ITimeTickerListener {

    private static final String TAG = "MDSUiVideoCallCard";

    private Context mContext;   
    private TextView mTextViewName;
    private TextView mTextViewTime;
    private ImageView mImageFlowIcon;
    private TextView mTextViewDataFlow;
    
    private ImageView mImageViewIcon;
    private TextView  mTextViewFlowDebug;

    /**
     * Selects the counter read by getCurrentDataFlow: received bytes when true, sent bytes when
     * false. It is copied from the card info only when that info enables the rate view.
     */
    private boolean mDataFloawRx =true;
    /**
     * Counter value at the previous rate sample.
     */
    private long mlastTotalDatafloaw =0;
    /**
     * False until the first sample after a reset; that sample only records the baseline and
     * reports 0.
     */
    private boolean mFlag =false;
    /**
     * Set when the card shows the end-call status; while it is true, activation leaves the time
     * text unchanged.
     */
    private boolean mIsEndFlag = false;
    /**
     * Static, so it is shared by all cards and outlives any one view; it holds the last ticked
     * elapsed time.
     */
    private static long lastCallTime = 0;
    
    public MDSUiVideoCallCard(Context context) {
        super(context);
        mContext = context;
    }

    public MDSUiVideoCallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates the layout, so the lookups in onFinishInflate find their
        // views when the card is built from XML.
        LayoutInflater.from(context).inflate(R.layout.mds_video_call_card,
                this, true);
        mContext = context;
    }

    public MDSUiVideoCallCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextViewName = (TextView) findViewById(R.id.video_card_name);
        mTextViewTime = (TextView) findViewById(R.id.video_card_time);
        mImageFlowIcon = (ImageView) findViewById(R.id.video_call_flow_icon); 
        mTextViewDataFlow = (TextView) findViewById(R.id.video_card_data_flow); 
        mTextViewFlowDebug = (TextView) findViewById(R.id.video_card_flow); 
        mImageViewIcon = (ImageView) findViewById(R.id.video_card_imageView); 
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtanor.ui.traffic.MDSVideoCallStatusManager.IMDSVideoCallStatusListener
     * #onActivedCallState(com.valtanor.ui.traffic.MDSVideoCallStatus)
     */
    @Override
    public void onActivedCallState(final MDSVideoCallStatus callState) {
    	
    	// These resets run on the calling thread before the UI update is posted, so the next tick
    	// starts a fresh baseline.
    	mFlag = false;
    	mlastTotalDatafloaw = 0;  
    	
    	Log.d(TAG, "e350vibrate onActivedCallState ");
    	
        // The cast throws ClassCastException if the view was created with a context that is not an
        // Activity.
        Activity activity=(Activity)mContext;
        activity.runOnUiThread(new Runnable() {
            public void run() {
            	
                // The null check runs inside the posted task, after the resets above have already
                // happened.
                if(callState == null)
                {
                	log("callstate is null onactive of call card");
                	return;
                }
                MDSVideoCallStatus.MDSVideoCallCardInfo cardinfo = callState.getCallCardInfo();

                if (cardinfo == null) {
                    log("card info is null  in callstate:"
                            + callState.getClass().getName());
                    return;
                } else {
		            Log.d(TAG, "cardinfo.mName = " + cardinfo.mName
						           +" mIconResId=" + cardinfo.mIconResId
						           +" mCallStatus" + cardinfo.mCallStatus);			           	
	                if (cardinfo.mName != null) {
	                    mTextViewName.setText(cardinfo.mName);
	                    mTextViewName.setVisibility(View.VISIBLE);
	                } else
	                    mTextViewName.setVisibility(View.INVISIBLE);
	                
	                if (cardinfo.mIconResId != 0) {
	                	mImageViewIcon.setBackgroundResource(cardinfo.mIconResId);
	                	mImageViewIcon.setVisibility(View.VISIBLE);
	                } else
	                	mImageViewIcon.setVisibility(View.INVISIBLE);
	                
	                // A zero status hides the rate icon. The four outgoing and incoming push/pull
	                // strings hide both the icon and the rate text. Accept and push show a fixed
	                // icon, end call hides the icon and the time, and audio call picks the icon
	                // from mDatafloawRx.
	                if (cardinfo.mCallStatus != 0) {
	                	switch (cardinfo.mCallStatus) {
	                	case R.string.outgoing_videopull:
	                	case R.string.outgoing_videopush:	                		
	                	case R.string.incomming_videopush:
	                	case R.string.incomming_videopull:
	                	{
	                		  Log.d("yutao","waiting state");
	                		  mImageFlowIcon.setVisibility(View.INVISIBLE);
	                		  mTextViewDataFlow.setVisibility(View.INVISIBLE);      
	                	}
	                	break;
	                	
	                	case R.string.video_accept:
	                	{
	                		Log.d("yutao","connecting state");
	                		mImageFlowIcon.setBackgroundResource(R.drawable.video_call_bar_down);
	                		mImageFlowIcon.setVisibility(View.VISIBLE);
                	        mTextViewFlowDebug.setVisibility(View.VISIBLE);
	                		mIsEndFlag = false;
	                	}
	                	break;
	                	
	                	case R.string.video_push:
	                	{
                            Log.d("yutao","connecting state");
                            mImageFlowIcon.setBackgroundResource(R.drawable.video_call_bar_push);
                            mImageFlowIcon.setVisibility(View.VISIBLE);
                            mTextViewFlowDebug.setVisibility(View.VISIBLE);
                            mIsEndFlag = false;
                    	}
                        break;

	                	case R.string.status_end_call_video:
	                	{
                            Log.d("yutao","Disconnect state");
                            mImageFlowIcon.setVisibility(View.INVISIBLE);   
                            mTextViewTime.setVisibility(View.INVISIBLE);                            
                            // This stays true until a later accept, push or audio status clears
                            // it.
                            mIsEndFlag = true;
                    	}
	                	break;
	                	
	                	case R.string.audio_call:
	                	{	                		
	                		if(cardinfo.mDatafloawRx)
	                		{
	                			mImageFlowIcon.setBackgroundResource(R.drawable.video_call_bar_down);
	                		}
	                		else
	                		{
	                			mImageFlowIcon.setBackgroundResource(R.drawable.video_call_bar_push);
	                		}
	                		mImageFlowIcon.setVisibility(View.VISIBLE);
	                		
	                		mIsEndFlag = false;	                		
	                	}
	                	break;
	                	
	                	default:
	                		break;
	                  }
	                }
	                else
	                {
	                	mImageFlowIcon.setVisibility(View.INVISIBLE);
	                }
	              
	                // mCallTime is treated as seconds by formatElapsedTime; for example, 75 gives
	                // 01:15.
	                if (cardinfo.mTime) {
	                    if (!mIsEndFlag) {
	                        mTextViewTime.setText(DateUtils.formatElapsedTime(cardinfo.mCallTime));
	                        mTextViewTime.setTextColor(getResources().getColor(
	                                R.color.video_call_time_color));	                
	                        mTextViewTime.setVisibility(View.VISIBLE);
	                    }
	                } else
	                	mTextViewTime.setVisibility(View.INVISIBLE);	               
	              
	                Log.d("yutao", "--666--mDatafloaw:"+cardinfo.mDatafloaw);
	                // The rate text is only made visible here and is hidden by the waiting states;
	                // a card without mDatafloaw leaves mDataFloawRx unchanged.
	                if (cardinfo.mDatafloaw)
	                {
	                    mTextViewDataFlow.setVisibility(View.VISIBLE);
                        mTextViewDataFlow.setTextColor(getResources().getColor(
                                R.color.video_call_time_color));    
                        mDataFloawRx = cardinfo.mDatafloawRx;
	            
	                }  
	                
            
                }
           }
           
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtanor.ui.traffic.MDSVideoCallStatusManager.IMDSVideoCallStatusListener
     * #onDeactivedCallState(com.valtanor.ui.traffic.MDSVideoCallStatus, boolean)
     */
    @Override
    public void onDeactivedCallState(MDSVideoCallStatus callState,
            boolean hasNextStatus) {
    	mFlag = false;
    }
    
    private void log(String str) {
        Log.d(this.getClass().getName(), "------" + str + "------");
    }

    @Override
    public void onTickForCallTimeElapsed(long timeElapsed) {
        Log.d(TAG, " onTickForCallTimeElapsed:"+timeElapsed);
        // Each tick overwrites the time text without changing its visibility.
        mTextViewTime.setText(DateUtils.formatElapsedTime(timeElapsed));
		lastCallTime = timeElapsed;
        updateDataFlow();
    }

    private void updateDataFlow() {   	
        String temp =  getCurrentDataFlow();
        
        Log.d(TAG, " updateDataFlow"+temp);
        mTextViewDataFlow.setText(temp);
        // The debug line shows ZimeCommonStatistics.sDownlinkStat as it stands at each tick.
        mTextViewFlowDebug.setText(ZimeCommonStatistics.sDownlinkStat);
    }     

    private void initCurrentDataFlow() {
        ApplicationInfo appinfo = null;
        appinfo = mContext.getApplicationInfo();
        mlastTotalDatafloaw =TrafficStats.getUidUdpTxBytes(appinfo.uid);         
    }
    
    private String getCurrentDataFlow() {
        ApplicationInfo appinfo = null;
        long temp = 0;
        String stringdataflow = null;
        appinfo = mContext.getApplicationInfo();  
               
        // The counter is cumulative for this app's uid, so the rate is the difference between two
        // successive samples.
        if (mDataFloawRx)
        {
        	temp =TrafficStats.getUidRxBytes(appinfo.uid);     
        }
        else
        {
        	temp =TrafficStats.getUidTxBytes(appinfo.uid);     
        }           
                
        long datafloawleft = 0;
        // Example: a baseline of 10,000 and a counter now at 12,560 give 2,560 bytes and a new
        // baseline of 12,560; a drop in the counter is reported as 0 rather than a negative
        // number.
        if (mFlag)
        {
        	datafloawleft = temp-mlastTotalDatafloaw;
        	if (datafloawleft<0)
        	{
        		datafloawleft = 0;
        	}
        	mlastTotalDatafloaw =temp;
        	
        	
        }
        else
        {
        	// First sample after a reset: record the baseline and report 0, so bytes counted
        	// before the state change are left out.
        	datafloawleft = 0;
        	mlastTotalDatafloaw =temp;
        	mFlag=true;
        	
        }
        
        // Integer division picks the unit. Under 1024 bytes it prints whole bytes, so 800 gives
        // 800B/S; otherwise 2,560 bytes gives 2.5KB/S, with at most one decimal.
        if (datafloawleft/1024 ==0)
        {
        	stringdataflow = Long.toString(datafloawleft) +"B/S" ;
        	Log.d(TAG, "Datafloawleft == 0,StringDataflow==" + stringdataflow);
        }
        else
        {
        	DecimalFormat df = new DecimalFormat("#.#"); //get one decimal place number
        	
            stringdataflow = df.format((float)datafloawleft/1024.0)+"KB/S" ;
     	    Log.d(TAG, "Datafloawleft != 0,StringDataflow==" + stringdataflow);
        }        
        
        return stringdataflow;
    }
    
    
    /**
     * Returns the last ticked time from any card instance, or 0 if no tick has happened yet in
     * this process.
     */
    public static long getVideoCallTime(){
    	return lastCallTime;
    }

}
