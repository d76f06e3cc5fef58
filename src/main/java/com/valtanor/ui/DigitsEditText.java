package com.valtanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The dial pad's number field: digits come from the on-screen keys, so the field never brings up
 * the soft keyboard and offers no suggestions.
 */
public class DigitsEditText extends EditText {

    public DigitsEditText(Context context) {
        // Delegates so that the one-argument form also turns off suggestions and the soft
        // keyboard.
        this(context, null);
    }

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The flag is added to the input type set by the XML attributes and does not replace it.
        setInputType(getInputType() | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setShowSoftInputOnFocus(false);
    }
}
