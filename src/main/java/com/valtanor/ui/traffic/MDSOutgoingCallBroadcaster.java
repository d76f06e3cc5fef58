/*
 * Trampoline activity that starts an outgoing call from an intent and always finishes in onCreate.
 * A fresh launch checks that GotaCallService is ready and that MDSSystem reports state 101, and it
 * only shows a message if either check fails. Otherwise processIntent reads the call extras and
 * hands them to MDSApplication.startMdsCall.
 */
package com.valtanor.ui.traffic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtanor.R;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;

public class MDSOutgoingCallBroadcaster extends Activity {

    public static final String ACTION_LTE_CALL_PRIVILEGED = "com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED";
    private GotaCallManager gotaCallManager = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A non-null bundle means the activity is being recreated; no call is started then, so one
        // launch intent starts at most one call.
        if (icicle != null) {
            // This activity is being re-initialized after previously
            // being shut down.  We don't need to do anything here,
            // since this call to finish() below will just bring us
            // back to wherever we were before.
            log("this activity is being re-initialized after previously being shut down.");
        } else {
            gotaCallManager = GotaCallManager.getInstance();            
            if (!GotaCallService.isReady()) {
                MDSVideoCallUtils.showMessage(R.string.service_not_start);
            } else {
                // 101: registered with the server
                if (MDSSystem.getInstance().getSystemState() != 101) {
                    MDSVideoCallUtils.showMessage(R.string.server_unregister);
                } else {
                    processIntent(getIntent());
                }
            }
        }

        // Reached on every path, so the activity never stays on screen.
        finish();
    }

    private void log(String msg) {
    }

    private void processIntent(Intent intent) {
        final String action = intent.getAction();

        // Other actions are ignored. Missing extras default to call attribute 0x1 and use type
        // 0x0, while a missing name is passed on as null.
        if (ACTION_LTE_CALL_PRIVILEGED.equals(action)) {
            String number = MDSVideoCallUtils.getNumberFromIntent(intent, this);
            int CallAttr = intent.getIntExtra("lte call attr", 0x1);           
            String name = intent.getStringExtra("lte call name");
            int usetype = intent.getIntExtra("lte use type", 0x0);   	
            
            MDSApplication.getInstance().startMdsCall(number,CallAttr,name, usetype);
        }
    }
}
