/*
 * Handler subclass that adds no behaviour, so any message it receives falls to the base Handler's
 * empty handleMessage and is ignored.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;

public class MDSEventHandlerCoreReady extends Handler {

	public MDSEventHandlerCoreReady() {

	}
}
