/*
 * Gives the screens in this package a shared custom title bar and a bottom tab strip. onCreate
 * installs the custom title layout, then setupTitleViews caches the title-bar views and
 * initBottomViews builds the bottom tabs, so the title and button setters only take effect once
 * those lookups have run. Subclasses reconfigure the bar through setTitle, appendTitle,
 * setLeftButton and setRightButton, and receive tab taps through onTabSelectChanged, which does
 * nothing here.
 */
package com.valtanor.ui.sms;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtanor.R;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.common.MDSTextView;

import java.util.List;

public class ActivityBase extends Activity implements TabHeader.OnTabSelectListener {
    public static final boolean DEBUG = false;
    private final static String TAG = "[ActivityBase]";

    private MDSTextView mTitleContent = null;
    private Button mLeftButton = null;
    private ImageView mLeftImage = null;
    private Button mRightButton = null;
    private ImageView mRightImage = null;
    private MDSTextView mLeftTextView = null;
    /**
     * Created empty in onCreate before any subclass code runs, so subclasses can use it without a
     * null check; this class never reads it.
     */
    protected SparseBooleanArray mChecked = null;
    private RelativeLayout mActionBar;

    /**
     * These follow the order in which initBottomViews adds the bottom tabs. The AGP tab is added
     * only when the AGP setting is on, so with the setting off there are three tabs: info share,
     * figure pass and contacts.
     */
    public static final int INFO_SHARE = 0;
    public static final int AGP = 1;
    public static final int FIGURE_PASS = 2;
    public static final int CONTACTS = 3;

    private View mAGPTitle;

    private TabHeader mTabBar;
    protected TabHeader mBottomTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The window feature must be requested before setContentView, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.message_base_activity);
        // The custom title layout is set after the content view, which is when the window has
        // applied the requested feature.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.common_gota_title_bar);

        mChecked = new SparseBooleanArray();
        setupTitleViews();
        initBottomViews();
    }

    private void initBottomViews() {
        // Reusing an existing header and removing its views first means a second call rebuilds the
        // tabs instead of adding duplicates.
        if (mBottomTab == null) {
            mBottomTab = new TabHeader(this);
        }else {
            mBottomTab.removeAllViews();
        }
        mBottomTab.setBackgroundResource(R.drawable.touchbackground);
        mBottomTab.setTextColor(getResources().getColorStateList(R.color.bottom_tab_text));
        mBottomTab.addTabSpec(R.string.info_share, R.drawable.info_share);
        // With the AGP setting on, the tabs are info share, AGP, figure pass and contacts; with it
        // off the AGP tab is skipped.
        if (MDSSettingUtils.getInstance().getAGPSetting())
            mBottomTab.addTabSpec(R.string.agp, R.drawable.menu_agp_selector);
        mBottomTab.addTabSpec(R.string.figure_pass, R.drawable.message_trans);
        mBottomTab.addTabSpec(R.string.contacts, R.drawable.contacts);
        mBottomTab.setOnTabSelectListener(this);
        addBottomTaber(mBottomTab);
    }

    /**
     * Returns false when the current layout has no bottom container; otherwise it empties the
     * container so it holds only the given view.
     */
    protected boolean addBottomTaber(View tabhost) {
        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.message_base_bottom);
        if (actionBar == null) {
            return false;
        } else {
            actionBar.removeAllViews();
            actionBar.addView(tabhost);
            return true;
        }
    }

    /**
     * Both hide and show look up the bottom container in the current layout each time, so they
     * follow whatever layout is set when they are called.
     */
    public void hideBottomBar() {
        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.message_base_bottom);
        actionBar.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.message_base_bottom);
        actionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Configure the titlebar's views and control the visibility of the
     * title.
     */
    private void setupTitleViews() {
        mActionBar = (RelativeLayout) findViewById(R.id.action_bar);
        mTabBar = (TabHeader) findViewById(R.id.tab_bar);
        mTitleContent = ((MDSTextView) findViewById(R.id.titlebar_content));
        mLeftButton = ((Button) findViewById(R.id.titlebar_left_button));
        mRightButton = ((Button) findViewById(R.id.titlebar_right_button));

        mLeftImage = ((ImageView) findViewById(R.id.iv_titlebar_left));
        mRightImage = ((ImageView) findViewById(R.id.iv_titlebar_right));

        mLeftTextView = ((MDSTextView) findViewById(R.id.titlebar_content_left));

        // The contact-type tabs are created once here and start hidden; subclasses reach them
        // through getTabbar to show them.
        mTabBar.addTabSpec(R.string.dms_contact_dispatcher_person, 0, R.drawable.contacts_type_select);
        mTabBar.addTabSpec(R.string.dms_contact_person, 0, R.drawable.contacts_type_select);
        mTabBar.addTabSpec(R.string.dms_contact_group, 0, R.drawable.contacts_type_select);
        // INVISIBLE keeps the tab bar's space in the title layout, whereas GONE would let the
        // neighbouring views move.
        mTabBar.setVisibility(View.INVISIBLE);

        mAGPTitle = findViewById(R.id.agp_title);
        mAGPTitle.setVisibility(View.INVISIBLE);
        
        // Runs after mTitleContent is found, so the default title reaches the custom title view as
        // well as the window.
        setTitle(R.string.app_name);
    }

    /**
     * Both overloads keep the window title and the custom title view in step; the null check
     * covers calls made before setupTitleViews has cached the view.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (mTitleContent != null)
            mTitleContent.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleContent != null)
            mTitleContent.setText(title);
    }

    /**
     * Turns the whole title text yellow, not only the appended part, and setTitle does not reset
     * the colour afterwards.
     */
    public void appendTitle(CharSequence append) {
        if (mTitleContent != null) {
            mTitleContent.setTextColor(getResources().getColor(R.color.yellow));
            mTitleContent.append(append);
        }
    }

    /**
     * Configure at left corner of the titlebar.
     * 
     * @param listener
     *            set the listener,from the activity.
     * @param backId
     *            set the id,which is used to set the BackgroundResource.
     * @param textId
     *            set the id,which is from R.string.
     */

    public void setLeftButton(View.OnClickListener listener, int backId, int textId) {
        // A textId of 0 hides the button with INVISIBLE, so it keeps its space, and never attaches
        // the listener; a non-zero textId shows it with the listener. Either way the left text
        // view is hidden.
        if (mLeftButton != null) {
            if (textId == 0) {
                mLeftButton.setText("");
                mLeftButton.setVisibility(View.INVISIBLE);
                mLeftTextView.setVisibility(View.GONE);
            } else {
                mLeftButton.setText(textId);
                mLeftButton.setVisibility(View.VISIBLE);
                mLeftButton.setOnClickListener(listener);
                mLeftTextView.setVisibility(View.GONE);
            }
            // The image is hidden with GONE when backId is 0; when shown it shares the button's
            // listener, so both call the same handler.
            if (backId != 0) {
                mLeftImage.setBackgroundResource(backId);
                mLeftImage.setVisibility(View.VISIBLE);
                mLeftImage.setOnClickListener(listener);
            } else {
                mLeftImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Configure at left corner of the titlebar.
     * 
     * @param listener
     *            set the listener,from the activity.
     * @param backId
     *            set the id,which is used to set the BackgroundResource.
     * @param left
     *            the text shown at the left of the titlebar.
     */
    public void setLeftButton(View.OnClickListener listener, int backId, String left) {
        // An empty or null string only clears the left text view and leaves the button's
        // visibility as it was. Non-empty text replaces the button with the text view and attaches
        // the listener there.
        if (mLeftButton != null) {
            if (TextUtils.isEmpty(left)) {
                mLeftTextView.setText("");
            } else {
                mLeftButton.setVisibility(View.GONE);
                mLeftTextView.setText(left);
                mLeftTextView.setOnClickListener(listener);
                mLeftTextView.setVisibility(View.VISIBLE);
            }
            if (backId != 0) {
                mLeftImage.setBackgroundResource(backId);
                mLeftImage.setVisibility(View.VISIBLE);
                mLeftImage.setOnClickListener(listener);
            } else {
                mLeftImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Configure at right corner of the titlebar.
     * 
     * @param listener
     *            set the listener,from the activity.
     * @param backId
     *            set the id,which is used to set the BackgroundResource.
     * @param rightId
     *            set the id,which is from R.string.
     */
    public void setRightButton(View.OnClickListener listener, int backId,
            int rightId) {
        // Works like the int overload of setLeftButton for the right-hand button and image; there
        // is no text view on this side.
        if (mRightButton != null) {
            if (rightId == 0) {
                mRightButton.setText("");
                mRightButton.setVisibility(View.INVISIBLE);
            } else {
                mRightButton.setText(rightId);
                mRightButton.setOnClickListener(listener);
                mRightButton.setVisibility(View.VISIBLE);
            }
            if (backId != 0) {
                mRightImage.setBackgroundResource(backId);
                mRightImage.setVisibility(View.VISIBLE);
                mRightImage.setOnClickListener(listener);
            } else {
                mRightImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null listener is ignored, so any listener already set on the left text view stays in
     * place.
     */
    public void setMDSMainUserIMageEvent(View.OnClickListener listener) {
        Log.d("[FragmentThreadsList]", "setMDSMainUserIMageEvent 1");
        if (mLeftTextView != null && listener != null) {
            Log.d("[FragmentThreadsList]", "setMDSMainUserIMageEvent 2");
            mLeftTextView.setOnClickListener(listener);
        }
    }

    /**
     * Passing 0 for every id hides both buttons and the left text view, and also hides both images
     * with GONE.
     */
    public void clearActionBar() {
        this.setTitle("");
        setLeftButton(null, 0, 0);
        setRightButton(null, 0, 0);
    }

    public View getAcitonBar() {
        return mActionBar;
    }

    public TabHeader getTabbar() {
        return mTabBar;
    }
    public View getAGPTitle(){
        return mAGPTitle;
    }

    @Override
    public void onTabSelectChanged(int position, View view) {
    }
    
    /**
     * Asks ActivityManager for the single most recent task and compares the package of its top
     * activity with this app's package. It returns true only when they match.
     */
    public boolean isAppOnForeground() {  
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);  
        String packageName = getPackageName();  
  
        List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);  
        ComponentName cn = appProcesses.get(0).topActivity;
        Log.d("ActivityBase", " top name " + cn.getPackageName()+ "--packageName:" + packageName);
        
        if (packageName.equals(cn.getPackageName())) {  
            return true;  
        }  
        
        return false;  
    } 
}
