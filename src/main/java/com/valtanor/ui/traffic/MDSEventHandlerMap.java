/*
 * Pairs an integer event id with the Handler meant to receive it; both values are set in the
 * constructor and only read after that.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;

public class MDSEventHandlerMap {

	private int mEvent = -1;
	private Handler mHandler = null;

	public MDSEventHandlerMap(int event, Handler handler) {
		mEvent = event;
		mHandler = handler;
	}
	
	public int getEvent() {
		return mEvent;
	}

	public Handler getHandler() {
		return mHandler;
	}		
}
