/*
 * Schedules XMPP re-registration with a growing delay. Each message registers this handler as the
 * login-state listener and posts registerXMPPagain after i seconds. While not logged in, i then
 * doubles, so successive delays are 3, 6, 12 and 24 seconds; when it would reach 48, it resets to
 * 3. A reported state of 0 also resets the delay to 3.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;

import org.valvotor.ValvotorWrapper;

public class MDSEventHandlerXmppLogin extends Handler implements ValvotorWrapper.OnXmppLoginStateChangeListener {
	private static final String TAG="MDSEventHandlerXmppLogin";
	private int i = 3;
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		ValvotorWrapper.getInstance().setOnXmppLoginStateChangeListener(this);

			Log.d(TAG, "MDSEventHandlerXmppLogin----registerXMPPagain()");
			Log.d(TAG, "i==: " + i);
			new Handler().postDelayed(new Runnable(){
			    public void run() {
			    	GotaCallManager.getInstance().registerXMPPagain();
			    }}, i*1000);
			// Double the retry delay while not logged in, starting over at 3 seconds after 24
			if (!MDSSystem.getInstance().getXmppLoginState()) {
				i*=2;
				if (i>24) {
					i=3;	
				}
			} 
	}
	@Override
	public void onStateChanged(int state) {
		Log.d(TAG, "onStateChanged: " + state);
		if (state == 0) {
			i = 3;
		}
	}
}
