package com.valtanor.ui.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.ui.sms.ImageWithHint;

/**
 * Base activity whose subclasses must call one of the layout-taking onCreate overloads; the plain
 * one throws.
 */
public class MDSActivity extends Activity {
    private TextView mTitleContent = null;
    private ImageWithHint mLeftButton = null;
    private ImageWithHint mMidButton = null;
    private ImageWithHint mRightButton = null;

    /**
     * The custom-title feature must be requested before setContentView and the title layout set
     * after it, or the window rejects the request or shows no bar.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(layoutId);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.zxts_title_bar);
        setupTitleViews();
    }
    
    /**
     * Opens without any title bar; the title views stay null, so the title-button setters and
     * updateMessageNumber do nothing here.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutId, boolean isTitleEmpty) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fails fast so a subclass cannot skip choosing a layout and title style.
        throw new IllegalArgumentException("Child should not invoke this onCreate!!");
    }

    /**
     * Runs after the title layout is installed, since these views exist only in that layout.
     */
    private void setupTitleViews() {
        mTitleContent = (TextView) findViewById(R.id.titlebar_content);
        setTitle(R.string.app_name);
        mLeftButton = (ImageWithHint)findViewById(R.id.titlebar_left_button);
        int color = 6;
        int count = getMessageNoreadNumber();
        mLeftButton.setHintsWithText(color, R.drawable.recording, count);
        mMidButton = (ImageWithHint)findViewById(R.id.titlebar_middle_button);
        mRightButton = (ImageWithHint)findViewById(R.id.titlebar_right_button);
    }
    
    public int getMessageNoreadNumber() {
        // Passing -1 asks the SMS helper for the unread count; the left button shows it as a hint.
        int count = SmsProviderHelp.queryMessagesUnread(-1, getContentResolver());
        return count;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleContent != null) {
            mTitleContent.setText(title);
            // Only this overload also applies the title text color; setTitle(int) leaves the color
            // as it was.
            mTitleContent.setTextColor(getResources().getColor(R.color.app_title_text_color));
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (mTitleContent != null) {
            mTitleContent.setText(getText(titleId));
        }
    }
    
    private void setButtonInfo(Button button, CharSequence text, 
            Drawable bg, View.OnClickListener clickListener,
            View.OnLongClickListener longListener) {
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            if (text != null) {
                button.setText(text);
            }
            if (bg != null) {
                button.setBackgroundDrawable(bg);
            }         
            button.setOnClickListener(clickListener);
            button.setOnLongClickListener(longListener);
        }
    }

    private void setButtonInfo(Button button, int text, int bg,
            View.OnClickListener clickListener,
            View.OnLongClickListener longListener) {
        CharSequence textSq = null;
        Drawable bgDrawable = null;
        if (text != 0) {
            textSq = getText(text);
        }
        if (bg != 0) {
            bgDrawable = getResources().getDrawable(bg);
        }
        setButtonInfo(button, textSq, bgDrawable, clickListener, longListener);
    }
    
    protected void setTitleLeftButton(int text, int bg,
            View.OnClickListener clickListener,
            View.OnLongClickListener longListener) {
        if (mLeftButton != null) {
            setButtonInfo(mLeftButton, text, bg, clickListener, longListener);
        }
    }
    
    /**
     * Used for all three title buttons, since they are ImageWithHint views. The text argument is
     * resolved but not shown, and a bg of 0 clears the image.
     */
    private void setButtonInfo(ImageWithHint leftButton, int text, int bg,
            View.OnClickListener clickListener,
            View.OnLongClickListener longListener) {
        CharSequence textSq = null;
        Drawable bgDrawable = null;
        if (text != 0) {
            textSq = getText(text);
        }
        if (bg != 0) {
            bgDrawable = getResources().getDrawable(bg);
        }
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageDrawable(bgDrawable);
        leftButton.setOnClickListener(clickListener);
        leftButton.setOnLongClickListener(longListener);
        Log.d("missyou", "image view set image drawable");
    }

    protected void setTitleMiddleButton(int text, int bg,
            View.OnClickListener clickListener,
            View.OnLongClickListener longListener) {
        if (mMidButton != null) {
            setButtonInfo(mMidButton, text, bg, clickListener, longListener);
        }
    }

    protected void setTitleRightButton(int text, int bg,
            View.OnClickListener clickListener,
            View.OnLongClickListener longListener) {
        if (mRightButton != null) {
            setButtonInfo(mRightButton, text, bg, clickListener, longListener);
        }
    }
    
    /**
     * Refreshes the unread badge on the left title button; call after messages change.
     */
    protected void updateMessageNumber() {
        int count = getMessageNoreadNumber();
        if (mLeftButton != null) {
            mLeftButton.setValue(count);
        }
    }
    
  /**判断程序是否在前台运行，如果在则返回true，否则返回false*/
    public boolean isAppOnForeground() {
       ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
       String packageName = getPackageName();
       // Looks only at the topmost running task and throws if the list comes back empty.
       ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
       Log.d("MDSActivity", " top name " + topActivity.getPackageName()+"--packageName:"+packageName);
       if (!packageName.equals(topActivity.getPackageName())) {
        return false;
       }else {
        return true;
       }
    }
}
