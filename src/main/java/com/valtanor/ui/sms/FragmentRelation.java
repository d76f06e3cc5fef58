/*
 * Contract for sms fragments to take Message updates and report normal state.
 */
package com.valtanor.ui.sms;

import android.os.Message;

public interface FragmentRelation {
	public void updateFragment(Message message);
	public boolean isNormalState();
}
