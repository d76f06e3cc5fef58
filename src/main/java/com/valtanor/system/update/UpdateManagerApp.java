/*
 * Coordinates installing a downloaded update of the running app. `init` registers a receiver for a
 * download-finished broadcast. A successful download saves the force flag to preferences, then
 * either posts a message that shows the update dialog at once, when this app's activity is on top,
 * or sets `needShowUpdateDialog` for a later `showUpdateDialog`. The handler builds a dialog that
 * only its buttons can close. Confirming verifies the archive's signers against the installed app,
 * logs out and opens the package installer; declining a forced update exits the process.
 * `mMainAct` must be set by `init` before most calls, while the UI may swap or revoke the dialog
 * context at any time.
 */
package com.valtanor.system.update;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.system.GotaCallManager;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class UpdateManagerApp {
	private final static String LOG_TAG = "UpdateManagerApp";
	
	/**
	 * Context used to build the dialog and start the installer; while it is null, dialogs are
	 * deferred and installs are skipped.
	 */
	Context mDiaContext = null;
	/**
	 * Set only by `init`; resources, preferences and the package manager are all reached through
	 * it.
	 */
	Context mMainAct = null;	
	/**
	 * Set when a finished download cannot be shown yet; nothing here clears it, so callers read it
	 * and call `showUpdateDialog` themselves.
	 */
	public static boolean needShowUpdateDialog = false; 
	private static UpdateManagerApp s_Me = null;
	private AlertDialog alertDialog = null;
	/**
	 * Taken from the broadcast's "isforce" extra; it picks the button labels and whether declining
	 * exits, and is reset to false when the archive fails verification.
	 */
	private boolean mIsForce = false;
	private SharedPreferences SP = null;
	/**
	 * Codes carried in the broadcast's "result" extra; `DOWNLOAD_SUCCESS` doubles as the handler's
	 * message code.
	 */
	private static final int STORAGE_SPACE_LIMITED = 1;
	private static final int DOWNLOAD_SUCCESS = 0;
	
	/**
	 * Stores itself in `s_Me`, which is why `getInstance` can ignore the value of its `new`
	 * expression.
	 */
	private UpdateManagerApp() {
		s_Me = this;
	}
	
	/**
	 * detect whether this application's activity is on top of the running task
	 */
	private boolean isAppOnForeground() { 
		// Returns false when `init` has not run yet, since no context is available to query.
		if(mMainAct == null){
			Log.d(LOG_TAG, "--mMainAct is null");
			return false;
		}
	    ActivityManager activityManager = (ActivityManager) mMainAct.getSystemService(Context.ACTIVITY_SERVICE); 
	    
	    String packageName = mMainAct.getPackageName();
	    ComponentName topName=null;
	    // Asking for one task returns only the most recent task, whose top activity is compared by
	    // package with this app.
	    List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
	    if(null != runningTasks && !runningTasks.isEmpty()){
	    	topName = runningTasks.get(0).topActivity;
	    	Log.d(LOG_TAG, " top name " + topName.getPackageName() + "--packageName:" + packageName);
	    }
	    
	    if( (topName !=null) && packageName.equals(topName.getPackageName()) )
	    	return true;
	    
	    return false;
	} 
	
	public static UpdateManagerApp getInstance(){
		if(null == s_Me){
			new UpdateManagerApp();
			Log.d(LOG_TAG,"not created");
		}
		return s_Me;
	}
	
	/**
	 * `mMainAct` is assigned before `setUpgradingFlag` because that method reads preferences
	 * through it; `dispose` later unregisters the receiver with the same context.
	 */
	public void init(Context act){
		Log.d(LOG_TAG, "--init--act:" + act);
		this.mMainAct = act;
		//先清除升级状态标志
		setUpgradingFlag(false);
		
		SP = PreferenceManager.getDefaultSharedPreferences(mMainAct);
		//register broadcast receiver
		IntentFilter intentfilter = new IntentFilter("com.ztegota.zxts.action.downloadfinish");
		mMainAct.registerReceiver(updateBr, intentfilter);
	}
		
	public void initDiaContext(Context context) {
		
		if( null != context ){
			Log.d(LOG_TAG," initDiaContext init" + context.getClass().getName());
		}
		else{
			Log.d(LOG_TAG," initDiaContext init: null");
		}		
		mDiaContext = context;
	}
	
	public void initDiaContextFromBase(Context context) {
		Log.d(LOG_TAG," initDiaContextFromBase ");	
		this.mDiaContext  = context;
	}
	
	public void revokeDiaContext(){
		Log.d(LOG_TAG, " revokeDiaContext called ");
		cancelShowUpdateDialog();
		mDiaContext = null;
	}
	
	public void setUpgradingFlag(boolean isUpgrading){
		// `commit` writes synchronously, so the cleared or set flag is on disk before the call
		// returns.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mMainAct);
		if( null != preference ){
			preference.edit().putBoolean("upgrading", isUpgrading).commit();
		}
	}
	
	private String getApkPath(){
		// Every verification, install and dialog check in this class uses this one fixed file
		// under the external storage root.
		String sdpath = Environment.getExternalStorageDirectory() + "/";
		String apkpath = sdpath + "myMDS/MDS.apk";
		return apkpath;
	}
	
	/**
	 * True only when the file parses as a package archive and its signer set matches the installed
	 * app's; an unreadable or missing file yields null info and false.
	 */
	private boolean isPackageAvailble(String filepath){		
		PackageManager pm = mMainAct.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        if(info != null && hasSameSignatures(pm, info)){
        	return true;
        } else {
        	return false;
        }
	}
	
	private boolean hasSameSignatures(PackageManager pm, PackageInfo archiveInfo){
		try {
			PackageInfo ownInfo = pm.getPackageInfo(mMainAct.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] own = ownInfo.signatures;
			Signature[] archive = archiveInfo.signatures;
			// Missing or empty signer arrays are rejected, so an unsigned archive never counts as
			// a match.
			if(own == null || archive == null || own.length == 0 || archive.length == 0){
				return false;
			}
			// Comparing as sets ignores order and duplicates; for example signers {A, A} on one
			// side and {A} on the other are equal.
			return new HashSet<Signature>(Arrays.asList(own)).equals(new HashSet<Signature>(Arrays.asList(archive)));
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(LOG_TAG, "own package info not found");
			return false;
		}
	}
	
	/**
	 * On failed verification the file is deleted and the force flag cleared; otherwise the
	 * installer opens only if a dialog context exists, and unlike the dialog button no logout
	 * happens first.
	 */
	public void startIntall()
	{
		String apkpath = getApkPath();
		if(!isPackageAvailble(apkpath)){
			Log.d(LOG_TAG,"wsw delete file ");
			File file  = new File(apkpath);
			file.delete();
			Toast.makeText(mMainAct, getString(R.string.package_unavailbale), Toast.LENGTH_SHORT).show();
			mIsForce = false;
		}else {
			Uri uri = Uri.fromFile(new File(apkpath));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			if( null == mDiaContext ){
				Log.d(LOG_TAG,"null == mDiaContext ");
			}else{
				mDiaContext.startActivity(intent);
			}
		}
	}
	
	public void checkNewVersion(){
		Log.d(LOG_TAG, " checkNewVersion");
		GotaCallManager.getInstance().requestCheckNewVersion();
	}
	
	private BroadcastReceiver updateBr = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ct, Intent intent) {
			String action = intent.getAction();
			Log.d(LOG_TAG, " onReceive action = " + action);
			if (action.equals("com.ztegota.zxts.action.downloadfinish")) {
				//判断是否下载成功
				int result = intent.getIntExtra("result", DOWNLOAD_SUCCESS);
				if (result != DOWNLOAD_SUCCESS){
					Log.d(LOG_TAG, "download failed");
					// Only the storage-space code gets a toast; any other nonzero code is just
					// logged.
					if (result == STORAGE_SPACE_LIMITED){
						Toast.makeText(ct, ct.getString(R.string.storage_space_limit), Toast.LENGTH_LONG).show();
					}					
				} else {
					//下载成功
					mIsForce = intent.getBooleanExtra("isforce", false);
					Log.d(LOG_TAG, " mIsForce= " + mIsForce);
					
					// The force flag is persisted so it can still be read after this object's
					// fields are lost.
					if( null != SP ){
						Log.d(LOG_TAG, "--save mIsForce:" + mIsForce + "--to SharedPreferences");
						SharedPreferences.Editor editor = SP.edit();
						editor.putBoolean("isforce", mIsForce);
						editor.commit();
					}
					
					// With the app in the background the dialog is deferred rather than posted.
					if( isAppOnForeground() )
						myHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
					else
						needShowUpdateDialog = true;
				} 					 
			}
		}		
	};
	
	private Handler myHandler = new Handler() {		
		// Any message shows the dialog, since the message code is never checked; nothing is shown
		// when the archive file is absent.
		public void handleMessage(Message msg) {			
			Log.d(LOG_TAG," handleMessage show dialog, alertDialog =" 
				+ String.valueOf(alertDialog) + "--mIsForce:" + mIsForce);
			
			String apkpath = getApkPath();
			File file = new File(apkpath);
			if(!file.exists()){
				Log.d(LOG_TAG, " update file not exist");
				return;
			}
			
			// Dismissing the previous dialog keeps at most one update dialog on screen.
			if ( null != alertDialog ){
				alertDialog.dismiss();
			}
		
			// Without a dialog context the request is remembered instead of dropped.
			if(null == mDiaContext){
				needShowUpdateDialog = true;
				Log.d(LOG_TAG,  " mDiaContext null, set needShowUpdateDialog = true" );
				return;
			}
			else
				Log.d(LOG_TAG,  " mDiaContext:" + mDiaContext.getClass().getName());
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mDiaContext)
				.setTitle(getString(R.string.version_update))
				.setMessage(getString(R.string.update_content))
				.setCancelable(false)
				.setPositiveButton( mIsForce ? 
						getString(R.string.update): 
							getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Log.d(LOG_TAG, " update MDS");
									String apkpath = getApkPath();
									// Verifies the archive again at click time, with the same
									// handling as `startIntall`.
									if(!isPackageAvailble(apkpath)){
										Log.d(LOG_TAG, " delete file ");
										File file  = new File(apkpath);
										file.delete();
										mIsForce = false;
										Toast.makeText(mMainAct, getString(R.string.package_unavailbale), Toast.LENGTH_SHORT).show();
									}else {
										Log.d(LOG_TAG,"--GotaCallManager.getInstance() is:" + GotaCallManager.getInstance());
										// Logs out through the call manager before handing off to
										// the installer.
										if(GotaCallManager.getInstance() != null){
											Log.d(LOG_TAG, "--before install we logout");
											GotaCallManager.getInstance().Logout();
										}
										Uri uri = Uri.fromFile(new File(apkpath));
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(uri, "application/vnd.android.package-archive");
										if( null != mDiaContext ){
											mDiaContext.startActivity(intent);
											Log.d(LOG_TAG, " start installer activity");
										}
									}
								}
							}
				).setNegativeButton(mIsForce	? 								
						getString(R.string.exit_app) : 
							getString(R.string.No), 
						new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Log.d(LOG_TAG, " not update");
									// Declining an optional update only closes the dialog;
									// declining a forced one ends the app.
									if( mIsForce ){		

										exitApp();
										
									}
								}
							}
				);				
				alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
		}
	};	
	
	private String getString(int resId) {	
		return mMainAct.getString(resId);
	}
	
	public void exitApp()
	{
		// Stops the application and cancels both notifications before `System.exit`; if any step
		// throws, the exception is logged and the process keeps running.
		Log.e(LOG_TAG," exit App--system.exit(0)");
		try {
			MDSApplication.getInstance().stopSystem();				
			//cancel active notification
			MDSVideoCallUtils.cancelRegisterNotification();
            MDSVideoCallUtils.cancelNewMessageNotification();
			System.exit(0); // 消灭应用程序
		} catch (Exception e1) {
			Log.e(LOG_TAG, " exit has an Exception");
			e1.printStackTrace();
		}
	}
	
	public void showUpdateDialog(){
		// The handler re-checks the file and the dialog context, so calling this early just defers
		// or does nothing.
		myHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
	}
	/**
	 * Nulling the receiver makes a second call skip unregistering.
	 */
	public void dispose(){
		if ( updateBr != null){
			mMainAct.unregisterReceiver(updateBr);
		}
		updateBr = null;
	}
	
	public void cancelShowUpdateDialog(){
		// Removing pending messages prevents a queued dialog from appearing after the context is
		// revoked.
		myHandler.removeMessages(DOWNLOAD_SUCCESS);
		if ( null != alertDialog){
			alertDialog.dismiss();
		}
		alertDialog = null;
	}
	
	public boolean isForceUpdate(){
		return mIsForce;
	}
	
	/**
	 * Ready means the file exists and its version name differs from the installed one. With no
	 * dialog context, the two initial strings differ, so any existing file counts as ready.
	 */
	public boolean isApkReady(){		
		String apkpath = getApkPath();
		String downloadapkversion = "downloadapkversion";
		String localapkversion = "localapkversion";		
		File file = new File(apkpath);
		if(!file.exists()){
			Log.d(LOG_TAG, "apk not ready");
			return false;
		}		
		if( null != mDiaContext ){
			downloadapkversion = PubFunction.getVersionNameFromApk(mDiaContext, apkpath);
			localapkversion = PubFunction.getVersionString(mDiaContext);
			Log.d(LOG_TAG, "downloadapkversion--" + downloadapkversion + "--localapkversion---" + localapkversion);
		}else{
			Log.d(LOG_TAG, "mDiaContext == null");

		}
		
		// A null version, such as from an archive that cannot be read, or an identical version
		// means there is nothing to install.
		if(downloadapkversion == null || downloadapkversion.equals(localapkversion))
			return false;

		return true;
	}
	
}
