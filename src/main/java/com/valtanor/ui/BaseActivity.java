/*
 * Abstract base for the app's activities that fixes the startup order: onCreate inflates the
 * layout the subclass names, opens the "sp_user" preferences through SharedPreferencesUtil, then
 * calls initView, initData and bindListener in that order. Views therefore exist before data
 * loads, and listeners are attached last. Messages posted to the shared handler go to handlerMsg,
 * which does nothing unless overridden. An options menu is inflated only when the subclass returns
 * a positive menu resource id.
 */
package com.valtanor.ui;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.valtanor.ui.tools.SharedPreferencesUtil;

public abstract class BaseActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * Created during construction with this activity as its callback, so every message posted to
	 * it reaches handleMessage.
	 */
	protected Handler handler = new Handler(this);
	protected SharedPreferencesUtil spUtil;
	protected ProgressDialog progressDialog;

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void bindListener();

	/**
	 * 获取布局文件ID
	 */
	protected abstract int getLayoutId();

	/**
	 * 生成Dialog
	 */
	protected void showMyDialog(int id) {

	}

	protected abstract int getMenuLayoutId();

	/**
	 * 处理Activity需要处理的消息
	 */
	protected void handlerMsg(Message msg) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		handlerMsg(msg);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BaseActivity", this.getClass().getSimpleName());
		setContentView(getLayoutId());
		spUtil = new SharedPreferencesUtil(this, "sp_user");
		initView();
		initData();
		bindListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		if (getMenuLayoutId() > 0) {
			getMenuInflater().inflate(getMenuLayoutId(), menu);
			result = true;
		} else {
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// A fresh configuration is reset to defaults and applied on every call, so values such as
		// the device font scale are replaced by default values in the resources this activity
		// uses.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * @Description: 获取当前栈顶Activity的类名
	 */
	protected String getCurrActivity() {
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Reads only the first running task, so it expects the list to hold at least one entry.
		ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
		return cn.getClassName();
	}

}
