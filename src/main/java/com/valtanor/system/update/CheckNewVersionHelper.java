/*
 * Runs a manual new-version check from a settings screen. checkNewVersion shows a waiting dialog,
 * then either offers the install at once when UpdateManagerApp already has the package, or asks
 * UpdateManagerApp to check and waits up to 5 seconds. The wait ends when the registered broadcast
 * arrives, which cancels the timeout and toasts the result. Otherwise the handler's timeout
 * message fires and toasts that nothing was found. setContext must run first because it builds the
 * dialog, and registerReceiver must follow for the broadcast to be heard.
 */
package com.valtanor.system.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.system.GotaCallManager;
import com.valtanor.ui.MDSSettingPreferenceActivity;

/**
 * 检测新版本的工具类
 */
public class CheckNewVersionHelper {
	private final static String TAG = CheckNewVersionHelper.class.getSimpleName();
	
	/**
	 * volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private static volatile CheckNewVersionHelper instance = null;
	/**
	 * 是否使用新的检测升级的方式
	 */
	public static boolean UPDATE_VERSION_BY_NEWMETHOD = true;
	
	private CheckNewVersionHelper() {}
	
	public static CheckNewVersionHelper getInstance(){
		if(instance == null){
			synchronized (CheckNewVersionHelper.class) {
				if(instance == null){
					instance = new CheckNewVersionHelper();
				}
			}
		}
		return instance;
	}
	
	private Context mContext;
	
	/**
	 * Each call replaces the context and rebuilds the waiting dialog, which the back key cannot
	 * dismiss.
	 */
	public void setContext(Context context){
		mContext = context;
		//init waitint dialog
		mWaitingDialog = new ProgressDialog(mContext);
		mWaitingDialog.setMessage(mContext.getString(R.string.checking_new_version));
		mWaitingDialog.setCancelable(false);
		mWaitingDialog.setIndeterminate(true);

	}
	
	/**
	 * 注册广播接收器，以处理检测新版本后返回的消息
	 */
	public void registerReceiver(){
		if(mContext == null){
			Log.e(TAG, "--registerReceiver context is null ,return");
			return ;
		}
		IntentFilter intentfilter = new IntentFilter("com.ztegota.zxts.action.checknewversion");
		mContext.registerReceiver(updateBroadCast,intentfilter);

	}
	/**
	 * 取消广播接收器
	 */
	public void unregisterReceiver(){
		// Only unregisters when a context was set; it then drops the pending timeout, the context
		// and the dialog.
		if(mContext!=null){
			mContext.unregisterReceiver(updateBroadCast);
			mHandler.removeMessages(0);
			mContext = null;
			mWaitingDialog = null;
		}
	}
	

	private BroadcastReceiver updateBroadCast = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ct, Intent intent)
		{
			//更新
			String action = intent.getAction();
			Log.d(TAG, "--updateBroadCast -- action:"+action);
			if(action.equals("com.ztegota.zxts.action.checknewversion")){
				Log.d(TAG,"--updateBroadCast -- receive ACTION_CHECK_NEW_VERSION");
				//取消超时处理，进度框消失
				mHandler.removeMessages(0);
				// The waiting dialog may already be gone if the timeout fired first.
				if ( mWaitingDialog.isShowing() ){
					mWaitingDialog.cancel();
				}
				//是否是新版本
				String result = intent.getStringExtra("hasNewVersion");
				Log.d(TAG,"--hasNewVersion:"+result);
				// Any value other than "true" is reported as already up to date.
				if (result.equals("true")){
					//带有下载的过程, 先显示一个Toast，提示有新版本，正在下载
					PubFunction.showToast(mContext, R.string.downloading_version);
				}else{
					PubFunction.showToast(mContext, R.string.latest_version);
				}

			}
		}
	};

	/**
	 * 检测新版本时等待超时处理
	 */
	private Handler mHandler  = new Handler(){
		// Handles message 0 posted 5 seconds after checkNewVersion starts a check; updateBroadCast
		// and unregisterReceiver remove it, so it runs only when no result came in time.
		public void handleMessage(Message msg) {
			mWaitingDialog.cancel();
			PubFunction.showToast(mContext, R.string.latest_version_not_found) ;

		}
	};
	


	/**
	 * 显示 “正在检测新版本” 对话框
	 */
	private ProgressDialog mWaitingDialog =null;
	/**
	 * Kept so updateDialog can dismiss an earlier dialog before showing another.
	 */
	private AlertDialog alertDialog = null;
	
	public void checkNewVersion(){
		Log.d(TAG, "--checkNewVersion");
		// Null until setContext has run.
		if ( mWaitingDialog != null ){
			mWaitingDialog.show();
		}

		if(UpdateManagerApp.getInstance().isApkReady()){
			mWaitingDialog.cancel();
			UpdateManagerApp.getInstance().cancelShowUpdateDialog();
			boolean isForce = UpdateManagerApp.getInstance().isForceUpdate();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (sp != null){
				// When preferences are available, the stored "isforce" value, default false,
				// replaces the value from UpdateManagerApp.
				isForce = sp.getBoolean("isforce", false);
			}
			Log.d(TAG, "--checkNewVersion--isForce:"+isForce);
			updateDialog(isForce);
		} else {
			//新版本未准备好，重新检测
			Log.d(TAG, "--checkNewVersion--check again");
			// The result arrives later through updateBroadCast; the delayed message is the
			// fallback if it does not.
			UpdateManagerApp.getInstance().checkNewVersion();
			
			//发送超时消息
			mHandler.sendEmptyMessageDelayed(0, 5000);

		}
	}

	/**
	 * 更新已准备好，弹出dialog，让用户选择是否进行升级
	 * @param isForce
	 */
	public void updateDialog(boolean isForce){
        Log.d(TAG, "--updateDialog--isForce=" + isForce);
        // Keeps at most one update dialog on screen.
        if (alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        // Copied into a final local so the click listeners can read it.
        final boolean bisForce = isForce;
        // Not cancelable by back or an outside touch, so the user must press a button; in forced
        // mode the buttons read update and exit instead of yes and no.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.version_update)
                .setMessage(R.string.isupdate_content)
                .setCancelable(false)
                .setPositiveButton(bisForce ? R.string.update : R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Log.d(TAG, " click update");
                        Log.d(TAG, "--GotaCallManager.getInstance() is:" + GotaCallManager.getInstance());
                        // Logs out of the call service before handing over to the installer.
                        if (GotaCallManager.getInstance() != null) {
                            Log.d(TAG, "--before install we logout");
                            GotaCallManager.getInstance().Logout();
                        }
                        UpdateManagerApp.getInstance().startIntall();
                    }
                }).setNegativeButton(bisForce ? R.string.exit_app : R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Log.d(TAG, "click not update");
                        // Declining a forced update finishes the settings activity and exits the
                        // app; declining an optional one only closes the dialog. The cast needs
                        // mContext to be an MDSSettingPreferenceActivity; any exception is printed
                        // and swallowed.
                        if (bisForce) {
                            try {
                                ((MDSSettingPreferenceActivity) mContext).finish();
                                UpdateManagerApp.getInstance().exitApp();
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }
                    }
                });
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
	}
}
