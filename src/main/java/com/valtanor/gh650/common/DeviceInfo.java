/*
 * Reports the device model and screen traits by matching Build.MODEL prefixes and reading the
 * default display, all through one lazily created instance. The private constructor reads the
 * screen size once, on the first getInstance call, and isTouchDevice uses that stored size.
 * isGH800Device and isE680Device instead query the display metrics fresh on each call.
 * isKeyPressed combines the model checks to decide which key codes count as a handset key press.
 */
package com.valtanor.gh650.common;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.valtanor.ui.MDSApplication;

public class DeviceInfo {
    public static final String TAG = "DeviceInfo";

    /**
     * The holder class below is first initialized on this first access, and the JVM runs that
     * initialization only once, even across threads.
     */
    public static DeviceInfo getInstance() {
        return InnerClass.mDeviceInfo;
    }

    WindowManager mWindowManager;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * MDSApplication.getContext() must already return a usable context when getInstance is first
     * called. The size is read once here and is not refreshed afterwards.
     */
    private DeviceInfo() {
        mWindowManager = (WindowManager) MDSApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        mScreenWidth = outSize.x;
        mScreenHeight = outSize.y;
    }

    /**
     * Returns false for the listed prefixes. For example, a "YL-T3" model with a 240x320 screen is
     * non-touch, while the same model at 480x800 counts as touch.
     */
    public boolean isTouchDevice() {
        String mDeviceName = Build.MODEL;
        Log.d(TAG," this device name is :"+mDeviceName);
        // Models without touch input; YL-T3 only when its screen is small
        if (mDeviceName.startsWith("GH65") || mDeviceName.startsWith("e68") ||mDeviceName.startsWith("Q91") ||
                mDeviceName.startsWith("TruTalk-l910") || (mDeviceName.startsWith("YL-T3") && isLowScreen()))
            return false;
        return true;
    }

    private boolean isLowScreen() {
        // The shorter side is used, so orientation does not matter: 320x480 and 480x320 both give
        // 320, which counts as low.
        return Math.min(mScreenWidth, mScreenHeight) <= 320;
    }
    
    public boolean isGH800Device(){
        WindowManager mWm = (WindowManager) MDSApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Width and height must match exactly, so metrics reported as 800x480 return false.
        if (mDisplayMetrics.widthPixels == 480 && mDisplayMetrics.heightPixels == 800) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the other checks this one is static, so it can be called without getInstance.
     */
    public static boolean isGH650Device(){
        String mDeviceName = Build.MODEL;
        if (mDeviceName.startsWith("GH65") || mDeviceName.startsWith("BNAT63")) {
            return true;
        }
        return false;
    }
    
    public boolean isT3Device(){
        String mDeviceName = Build.MODEL;
        if (mDeviceName.startsWith("YL-T3")) {
            return true;
        }
        return false;
    }
    
    public boolean isGH880Device(){
        String mDeviceName = Build.MODEL;
        if (mDeviceName.startsWith("GH880")) {
            return true;
        }
        return false;
    }
    
    public boolean isE680Device(){
        WindowManager mWm = (WindowManager) MDSApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        String mDeviceName = Build.MODEL;
        // && binds tighter than ||, so the 320x480 size test applies only to "e68" models. "Q91"
        // and "TruTalk-l910" models match at any screen size.
        if (mDisplayMetrics.widthPixels == 320 && mDisplayMetrics.heightPixels == 480 && mDeviceName.startsWith("e68")
                || mDeviceName.startsWith("Q91") || mDeviceName.startsWith("TruTalk-l910")) {
            return true;
        }
        return false;
    }

    /**
     * Distinguish the handset key event
     * 
     */
    public boolean isKeyPressed(int keycode) {
        // ENTER counts on GH650-prefix or E680 devices, and DPAD_CENTER counts only on E680
        // devices. Any other key code returns false.
        switch (keycode) {
        case KeyEvent.KEYCODE_ENTER:
            return isGH650Device() || isE680Device();
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return isE680Device();

        }
        return false;
    }

    public boolean isSelfProject() {
        String mDeviceName = Build.MODEL;
        if (mDeviceName.startsWith("GH65") || mDeviceName.startsWith("e68") || mDeviceName.startsWith("GH800")
                || mDeviceName.startsWith("GH880") || mDeviceName.startsWith("GH700"))
            return true;
        return false;
    }

    /**
     * Holder for the singleton; mDeviceInfo is built when this class is first touched, which
     * happens only through getInstance.
     */
    private static class InnerClass {
        static DeviceInfo mDeviceInfo = new DeviceInfo();
    }

}
