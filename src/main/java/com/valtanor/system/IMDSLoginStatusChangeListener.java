/*
 * Callback interface told of a login state change, old value first.
 */
package com.valtanor.system;

public interface IMDSLoginStatusChangeListener {
	void onLoginStateChange(int oldLoginState, int newLoginState);
}
