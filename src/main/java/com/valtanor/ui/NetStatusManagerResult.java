package com.valtanor.ui;

/**
 * What NetStatusManager.notifyServerAddressChange tells its caller besides accepting the change:
 * whether the link falls back to the default server address.
 */
public class NetStatusManagerResult {
	/**
	 * Stays false unless notifyServerAddressChange was given this object and found a default
	 * address.
	 */
	public boolean useDefaultAddress;
}
