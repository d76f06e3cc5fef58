/*
 * Shows one video call's card: the peer name, a status text or push/accept flow icon, the elapsed
 * time and a data rate. The status manager calls onActivedCallState with each new state, which
 * fills the views from the state's card info and resets the rate baseline. The call timer then
 * calls onTickForCallTimeElapsed, which rewrites the time and, while the rate view is visible,
 * samples traffic through getCurrentDataFlow. The rate is the difference between the summed
 * counters of two successive samples, so mFlag and mlastTotalDatafloaw carry the previous sample
 * from one tick to the next.
 */
package com.valtanor.gh650.videotraffic;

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
import com.valtanor.common.PubFunction;
import com.valtanor.ui.traffic.MDSVideoCallStatus;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;
import com.valtanor.ui.traffic.MDSVideoCallTimer;

import java.text.DecimalFormat;

public class MDSUiVideoCallCard extends RelativeLayout implements
		MDSVideoCallStatusManager.IMDSVideoCallStatusListener,
		MDSVideoCallTimer.ITimeTickerListener {

	private TextView mTextViewName;
	private TextView mTextViewStatus;
	private TextView mTextViewTime;
	private ImageView mImageFlowIcon;
	private TextView mTextViewDataFlow;
	private ImageView mImageViewIcon;

	/**
	 * Copied from the card info's mDatafloawRx and passed to PubFunction.getDataFlow on every
	 * sample.
	 */
	private boolean mDataFloawRx = true;
	/**
	 * Counter sum from the previous sample; the next rate is measured against it.
	 */
	private long mlastTotalDatafloaw = 0;
	/**
	 * False means the next sample only records a baseline and reports 0; each state change clears
	 * it.
	 */
	private boolean mFlag = false;
	/**
	 * Set by the end status and cleared only by the push or accept status; while it is set, card
	 * info neither rewrites nor shows the time, so a later waiting state keeps the time hidden.
	 */
	private boolean mIsEndFlag = false;

	private Context mContext;

	public MDSUiVideoCallCard(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Only this constructor inflates the card layout, whose child views onFinishInflate then looks
	 * up.
	 */
	public MDSUiVideoCallCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.mds_video_call_card_gh650, this, true);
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
		mTextViewStatus = (TextView) findViewById(R.id.video_card_status);
		mTextViewTime = (TextView) findViewById(R.id.video_card_time);
		mImageFlowIcon = (ImageView) findViewById(R.id.video_call_flow_icon);
		mTextViewDataFlow = (TextView) findViewById(R.id.video_card_data_flow);
		mImageViewIcon = (ImageView) findViewById(R.id.video_card_imageView);
	}

	@Override
	public void onActivedCallState(MDSVideoCallStatus callState) {
		// Restart rate measurement so the first tick in the new state reports 0 instead of traffic
		// counted under the previous state.
		mFlag = false;
		mlastTotalDatafloaw = 0;
		if (callState == null) {
			log("callstate is null onactive of call card");
			return;
		} else {
			MDSVideoCallStatus.MDSVideoCallCardInfo cardinfo = callState.getCallCardInfo();
			if (cardinfo == null) {
				log("card info is null " + " in callstate:"
						+ callState.getClass().getName());
				return;
			} else {
				if (cardinfo.mName != null) {
					mTextViewName.setText(cardinfo.mName);
					mTextViewName.setVisibility(View.VISIBLE);
				} else {
					// 无名字时隐藏此控件
					mTextViewName.setVisibility(View.INVISIBLE);
				}

				if ((cardinfo.mIconResId != 0)) {
					mImageViewIcon.setImageResource(cardinfo.mIconResId);
					mImageViewIcon.setVisibility(View.VISIBLE);

				} else {
					mImageViewIcon.setVisibility(View.INVISIBLE);
				}
				// mCallStatus holds a string resource id that selects the status; 0 hides both the
				// status text and the flow icon, and an id not listed in the switch leaves the
				// views as they were.
				if (cardinfo.mCallStatus != 0) {
					switch (cardinfo.mCallStatus) {
					// All four incoming and outgoing ids share one waiting text with the flow icon
					// hidden.
					case R.string.incomming_videopush:
					case R.string.incomming_videopull:
					case R.string.outgoing_videopull:
					case R.string.outgoing_videopush:
						Log.d("ltorres", "waiting state");
						mTextViewStatus
								.setText(R.string.status_waiting_call_video);
						mTextViewStatus.setVisibility(View.VISIBLE);
						mImageFlowIcon.setVisibility(View.INVISIBLE);

						break;
					case R.string.video_push:
						Log.d("ltorres", "connecting state");
						mImageFlowIcon
								.setBackgroundResource(R.drawable.video_call_bar_push);
						mImageFlowIcon.setVisibility(View.VISIBLE);
						mTextViewStatus.setVisibility(View.GONE);
						mIsEndFlag = false;
						break;
					case R.string.video_accept:
						Log.d("ltorres", "connecting state");
						mImageFlowIcon
								.setBackgroundResource(R.drawable.video_call_bar_down);
						mImageFlowIcon.setVisibility(View.VISIBLE);
						mTextViewStatus.setVisibility(View.GONE);
						mIsEndFlag = false;
						break;
					case R.string.status_end_call_video:
						Log.d("ltorres", "Disconnect state");
						mTextViewStatus
								.setText(R.string.status_disconnect_call_video);
						mTextViewStatus.setVisibility(View.VISIBLE);
						mImageFlowIcon.setVisibility(View.INVISIBLE);
						mTextViewTime.setVisibility(View.INVISIBLE);
						mTextViewDataFlow.setVisibility(View.INVISIBLE);
						mIsEndFlag = true;
						break;

					default:
						break;
					}
				} else {
					mTextViewStatus.setVisibility(View.GONE);
					mImageFlowIcon.setVisibility(View.INVISIBLE);
				}
				// The time text comes from mCallTime formatted by DateUtils, e.g. 75 seconds shows
				// as 01:15.
				if (cardinfo.mTime) {
					if (!mIsEndFlag) {
						mTextViewTime.setText(DateUtils
								.formatElapsedTime(cardinfo.mCallTime));
						mTextViewTime.setVisibility(View.VISIBLE);

					}
				} else {
					mTextViewTime.setVisibility(View.INVISIBLE);
				}
				Log.d("ltorres", "mDatafloaw:" + cardinfo.mDatafloaw);
				if (cardinfo.mDatafloaw) {
					mTextViewDataFlow.setVisibility(View.VISIBLE);
					mDataFloawRx = cardinfo.mDatafloawRx;
				} else {
					mTextViewDataFlow.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onDeactivedCallState(MDSVideoCallStatus callState,
			boolean hasNextStatus) {
		// Clearing mFlag makes the next sample a new baseline.
		mFlag = false;

	}

	private void log(String message) {
		Log.d(getClass().getName(), "------" + message + "------");
	}

	@Override
	public void onTickForCallTimeElapsed(long timeElapsed) {
		Log.d("MDSUiVideoCallCard", " onTickForCallTimeElapsed:" + timeElapsed);
		mTextViewTime.setText(DateUtils.formatElapsedTime(timeElapsed));
		// Rate is sampled only on ticks while its view is visible, so the baseline does not
		// advance in states that hide it.
		if (mTextViewDataFlow.getVisibility() == View.VISIBLE) {
			updateDataFlow();
		}
	}

	private void updateDataFlow() {
		Log.d("MDSUiVideoCallCard", " updateDataFlow");
		mTextViewDataFlow.setText(getCurrentDataFlow());
	}

	private void initCurrentDataFlow() {
		ApplicationInfo appinfo = mContext.getApplicationInfo();
		mlastTotalDatafloaw = TrafficStats.getUidUdpTxBytes(appinfo.uid);
	}

	private String getCurrentDataFlow() {
		String StringDataflow = null;
		long currentDatafloaw = 0;
		long datafloaw = 0;
		// Sums PubFunction.getDataFlow for indexes 2, 1 and 0 into one total.
		for (int i = 2; i >= 0; i--) {
			datafloaw += PubFunction.getDataFlow(mContext, i, mDataFloawRx);
		}
		if (mFlag == false) {
			currentDatafloaw = 0;
			mlastTotalDatafloaw = datafloaw;
			mFlag = true;
		} else {
			// The rate is the growth since the last sample, e.g. a total of 10000 followed by
			// 11536 gives 1536.
			currentDatafloaw = datafloaw - mlastTotalDatafloaw;
			if (currentDatafloaw < 0) {// never report a negative rate
				currentDatafloaw = 0;
			}
			mlastTotalDatafloaw = datafloaw;
		}
		// Below 1024 bytes the integer count is shown, e.g. 500 gives 500B/S; otherwise it is
		// shown in kilobytes with at most one decimal, e.g. 1536 gives 1.5KB/S and 3072 gives
		// 3KB/S.
		if ((currentDatafloaw / 1024) == 0) {
			StringDataflow = Long.toString(currentDatafloaw) + "B/S";
		} else {
			DecimalFormat df = new DecimalFormat("#.#");
			StringDataflow = df.format((float) currentDatafloaw / 1024) + "KB/S";
		}
		return StringDataflow;
	}

}
