/*
 * Shows a two-option pop-up pinned to the bottom of the screen, and subclasses decide what each
 * option does. The constructor stores the two labels and the context, which it casts to Activity.
 * onCreate inflates the layout, fills in the labels, registers the dialog as the click listener
 * for both options and moves the window. A tap on either option runs that option's abstract hook
 * and then cancels the dialog, so each hook runs while the dialog is still showing.
 */
package com.valtanor.ui.sms.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtanor.R;

/*
 * it is a custom pop-up window with two FrameLayout options,
 * subclasses define what clicking each of them does
 */
public abstract class CustomDialog extends Dialog implements View.OnClickListener {

	private final String TAG = "CustomDialog";
	private Activity activity;
	
	private FrameLayout frameLayoutFirst;
	private FrameLayout frameLayoutSecond;
	
	private TextView textViewFirst;
	private TextView textViewSecond;
	
	private String firstStrRes;
	private String secondStrRes;
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The Activity is kept
	 * so setViewLocation can read the screen metrics.
	 */
	public CustomDialog(Context context,  String firstStrRes, String secondStrRes) {
		super(context, R.style.MyDialogTheme);
		activity = (Activity) context;
		this.firstStrRes = firstStrRes;
		this.secondStrRes = secondStrRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        
        frameLayoutFirst = (FrameLayout) findViewById(R.id.fl_first);
        frameLayoutSecond = (FrameLayout) findViewById(R.id.fl_second);
        
        textViewFirst = (TextView) findViewById(R.id.tv_first);
        textViewSecond = (TextView) findViewById(R.id.tv_second);
        
        // The labels can only be set here, after setContentView, because the TextViews do not
        // exist before the layout is inflated.
        textViewFirst.setText(firstStrRes);
        textViewSecond.setText(secondStrRes);
        
        frameLayoutFirst.setOnClickListener(this);
        frameLayoutSecond.setOnClickListener(this);                
        // Window attributes are changed after the content is set, so the layout already sized with
        // WRAP_CONTENT keeps its height and the width is forced to the full parent width.
        setViewLocation();
        setCanceledOnTouchOutside(true);//sets whether this dialog is canceled when touched outside the window's bounds

	}

	/**
	 * 设置对话框显示的位置
	 */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics(); //取得屏幕尺寸
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        //窗口的高度
        int screenHeight = dm.heightPixels;
        
        //获取对话框当前的参数值
        Window mWindow = getWindow(); //得到对话框
        WindowManager.LayoutParams lp = mWindow.getAttributes(); //获得窗口属性

        lp.x = 0;//新位置X坐标
        // Asks for a vertical offset equal to the whole screen height, for example 1920 on a
        // display 1920 pixels tall, so the window sits at the lower edge.
        lp.y = screenHeight;//新位置Y坐标
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; 

        // Applies the changed attributes to this dialog's window.
        onWindowAttributesChanged(lp);
    }

    /*
     * 处理按钮的点击事件
     */
	@Override
	public void onClick(View v) {
		// Dispatch is by view id. Any id other than the two option containers is ignored and
		// leaves the dialog open.
		switch (v.getId()) {
		
		case R.id.fl_first:
			Log.e(TAG, "--you click the first framelayout");
			firstOnClick();
			cancel();//关闭对话框
			break;
		
		case R.id.fl_second:
			Log.e(TAG, "--you click the second framelayout");
			secondOnClick();
			cancel();//关闭对话框
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Both hooks are called on the UI thread from onClick, just before cancel().
	 */
	public abstract void firstOnClick();
	public abstract void secondOnClick();

}
