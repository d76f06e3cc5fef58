package com.valtanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * A dial pad key that reports every change of its pressed state to an OnPressedListener; DialPad
 * enters the digit and starts the tone on press and stops the tone on release.
 */
public class DialpadImageButton extends ImageButton {

    public interface OnPressedListener {
        void onPressed(View view, boolean pressed);
    }

    /**
     * Null until set; until then, changes of state are not reported.
     */
    private OnPressedListener mOnPressedListener;

    public DialpadImageButton(Context context) {
        super(context);
    }

    public DialpadImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialpadImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPressedListener(OnPressedListener onPressedListener) {
        mOnPressedListener = onPressedListener;
    }

    /**
     * Only a change is reported, so each press reaches the listener once and is matched by one
     * release (DialPad counts held keys).
     */
    @Override
    public void setPressed(boolean pressed) {
        // Read before super changes the state. Read afterwards, it would always match and no press
        // would be reported.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        // Repeated calls with an unchanged state reach the listener no more than once, keeping
        // presses and releases paired.
        if (changed && mOnPressedListener != null) {
            mOnPressedListener.onPressed(this, pressed);
        }
    }
}
