package com.valtanor.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtanor.ui.MDSApplication;

/**
 * Registered in the eChat build for removed packages: when the eChat host app (com.mcptt) is
 * uninstalled, not just replaced by an update, this app closes as it does on the host's exit
 * broadcast.
 */
public class PackageUpdatedReceiver extends BroadcastReceiver {
	private static final String TAG = "PackageUpdatedReceiver";
	private static final String ECHAT_PACKAGE = "com.mcptt";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data URI reads package:<name>, so its scheme-specific part is the bare package name;
		// it is null when the intent has no data.
		String pkg = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
		// An update also sends PACKAGE_REMOVED, with EXTRA_REPLACING true, so only a real
		// uninstall closes the app.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		Log.d(TAG, "onReceive " + intent.getAction() + " package=" + pkg + " replacing=" + replacing);
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
				&& ECHAT_PACKAGE.equals(pkg) && !replacing) {
			MDSApplication.exitApp();
		}
	}
}
