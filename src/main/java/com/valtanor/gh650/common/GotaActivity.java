/*
 * Base activity that builds a window either with a custom title bar or with no title, and applies
 * GotaViewHelper's typeface to the whole decor view. Subclasses must go through one of the two
 * protected onCreate overloads, since the plain one throws. With the title bar, setupTitleViews
 * keeps the title text view and two buttons, which setTitle and the title-button setters then fill
 * in. Every key event is offered to GotaViewHelper before the default Activity dispatch.
 */
package com.valtanor.gh650.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valtanor.R;

/*
 * Activities should extend this GotaActivity.
 */
public abstract class GotaActivity extends Activity {
    private TextView mTitleContent = null;
    private Button mLeftButton = null;
    private Button mRightButton = null;

    /**
     * requestWindowFeature has to come before setContentView, since Android rejects window feature
     * requests once content is set. The title layout is installed before setupTitleViews so that
     * findViewById can find the bar's views.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutResId) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(layoutResId);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.gh_common_gota_title_bar);

        setupTitleViews();
        // The typeface is applied last so it reaches both the content layout and the title bar.
        GotaViewHelper.getInstance().setTypeface(getWindow().getDecorView());
    }
    
    /**
     * Choosing this overload gives a window with no title. The title-bar fields stay null, so
     * setTitle changes only the framework title and the title-button setters do nothing.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutResId,boolean isloaInfo) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        GotaViewHelper.getInstance().setTypeface(getWindow().getDecorView());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs when a subclass calls super.onCreate(Bundle), or when it does not override
        // this method and the framework calls it. Either way the activity fails, so subclasses
        // must start through an overload that takes a layout id.
        throw new IllegalArgumentException("Child should not invoke this onCreate!!");
    }

    protected boolean onPttKey(){
        return false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupTitleViews() {
        mTitleContent = (TextView) findViewById(R.id.titlebar_content);
        // This call goes through the overridden setTitle after mTitleContent is assigned, so the
        // bar shows the app name by default.
        setTitle(R.string.app_name);

        mLeftButton = (Button) findViewById(R.id.titlebar_left_button);
        mRightButton = (Button) findViewById(R.id.titlebar_right_button);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // mTitleContent is null on no-title windows or when the layout lacks the view. In that
        // case only the framework title changes.
        if (null != mTitleContent) {
            mTitleContent.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (null != mTitleContent) {
            mTitleContent.setText(getText(titleId));
        }
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return null;
    }


    /**
     * Each call makes the button visible. A null text or background leaves the current one in
     * place, but both listeners are always replaced, so passing null clears them.
     */
    private void setButtonInfo(Button button, CharSequence txt, Drawable back, OnClickListener l,
            OnLongClickListener ll) {
        if (null != button) {
            button.setVisibility(View.VISIBLE);
            if (null != txt) {
                button.setText(txt);
            }
            if (null != back) {
                button.setBackgroundDrawable(back);
            }
            button.setOnClickListener(l);
            button.setOnLongClickListener(ll);
        }
    }

    private void setButtonInfo(Button button, int textId, int backId, OnClickListener l,
            OnLongClickListener ll) {
        CharSequence txt = null;
        // A resource id of 0 means no new text, so the button keeps its current label.
        if (textId != 0) {
            txt = getText(textId);
        }

        setButtonInfo(button, txt, getDrawableByResId(backId), l, ll);
    }

    private Drawable getDrawableByResId(int resId) {
        Drawable back = null;
        // Returning null for id 0 makes setButtonInfo keep the button's current background.
        if (resId != 0) {
            back = getResources().getDrawable(resId);
        }
        return back;
    }

    protected void setTitleLeftButton(CharSequence text, int backId, OnClickListener l,
            OnLongClickListener ll) {
        if (null != mLeftButton) {
            Drawable back = getDrawableByResId(backId);
            setButtonInfo(mLeftButton, text, back, l, ll);
        }
    }

    protected void setTitleRightButton(CharSequence text, int backId, OnClickListener l,
            OnLongClickListener ll) {
        if (null != mRightButton) {
            Drawable back = getDrawableByResId(backId);
            setButtonInfo(mRightButton, text, back, l, ll);
        }
    }

    protected void setTitleLeftButton(int textId, int backId, OnClickListener l, OnLongClickListener longListener) {
        if (null != mLeftButton) {
            setButtonInfo(mLeftButton, textId, backId, l, longListener);
        }
    }

    protected void setTitleRightButton(int textId, int backId, OnClickListener l, OnLongClickListener longListener) {
        if (null != mRightButton) {
            setButtonInfo(mRightButton, textId, backId, l, longListener);
        }
    }

    /**
     * This needs the custom-title onCreate overload, because mRightButton is used here without a
     * null check. The text turns yellow when enabled and black when disabled.
     */
    protected void setRightButtonEnabled(boolean bValue) {
        if (bValue) {
            mRightButton.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            mRightButton.setTextColor(getResources().getColor(R.color.black));
        }
        mRightButton.setEnabled(bValue);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean propagate = false;
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        // With no decor view, the event is reported as handled and is not dispatched anywhere.
        if (rootView == null) {
            propagate = true;
        }
        if (!propagate) {
            // If GotaViewHelper consumes the event, the default Activity dispatch is skipped.
            propagate = GotaViewHelper.getInstance().dispatchKeyEvent(rootView, event);
        }
        if (!propagate) {
            propagate = super.dispatchKeyEvent(event);
        }
        return propagate;
    }

}
