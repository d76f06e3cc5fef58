/*
 * Receives ringing messages and does nothing with them.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

public class MDSEventHandlerCallRinging extends Handler 
{

	public void handleMessage(Message msg) 
	{
	}

}
