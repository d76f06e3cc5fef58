package com.valtanor.tools;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Lets a destroyed activity be collected: InputMethodManager keeps the last focused views in
 * fields of its own, which hold on to their activity. Called from onDestroy, this clears those
 * fields where they still point into the given activity.
 */
public class CleanLeakUtils {
	private static final String TAG = "CleanLeakUtils";
	private static final String[] VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

	public static void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		for (String name : VIEW_FIELDS) {
			try {
				// getDeclaredField looks only at InputMethodManager itself. Releases differ in
				// which of these fields exist.
				Field field = InputMethodManager.class.getDeclaredField(name);
				field.setAccessible(true);
				Object value = field.get(imm);
				// Only views of the destroyed activity are cleared; a view of another window stays
				// served.
				if (value instanceof View && ((View) value).getContext() == destContext) {
					field.set(imm, null);
				}
			} catch (NoSuchFieldException e) {
				// this release keeps no such field
			} catch (Throwable t) {
				// Any other failure, such as refused access, is only logged so that the remaining
				// fields are still tried.
				Log.d(TAG, "fixInputMethodManagerLeak " + name + ": " + t);
			}
		}
	}
}
