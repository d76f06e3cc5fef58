package com.valtanor.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the app's title bars and name labels, inflated from layouts.
 */
public class MDSTextView extends TextView {

	public MDSTextView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this constructor, so removing it breaks inflating the view from XML.
	 */
	public MDSTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MDSTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
