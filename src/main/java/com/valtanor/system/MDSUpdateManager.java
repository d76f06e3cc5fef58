/*
 * Checks for application updates and downloads the update package, passing version events on to
 * the UI. The constructor registers this Handler for four GotaCallManager event codes, and
 * handleMessage forwards every one of them unchanged to the UI handler. Version checks can go
 * through valvotorManager or through an HTTP GET to the logged-in server, whose parsed result is
 * reported back through GotaCallManager. httpRequestVersionFile either starts a new download task
 * or resumes an earlier one, depending on what shared preferences remember about the last
 * download.
 */
package com.valtanor.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.valtanor.common.ApkVersionInfo;
import com.valtanor.common.UserInfo;
import com.valtanor.httpclient.download.DownloadManager;
import com.valtanor.httpclient.download.DownloadTask;
import com.valtanor.httpclient.download.DownloadTaskListener;
import com.valtanor.httpclient.util.Callbacks;
import com.valtanor.httpclient.util.GsonUtils;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.ui.MDSApplication;

import java.io.IOException;

import org.valvotor.valvotorManager;
import org.linphone.LinphoneManager;

public class MDSUpdateManager extends Handler{

    private Context mContext;
    private Handler mUiHandler;
    private String URL_APK_VERSION_CHECK ="/mdcs/fileDownloadController/getApkInfo";
    
    public MDSUpdateManager(Context context,Handler uiHandler) {
        mContext = context;
        mUiHandler = uiHandler;     
        registerVersionRequest();
    }
    
    public void requestVersion() {
        valvotorManager.getInstance().requestVersionNumber();
    }
    
    public void httpRequestVersion(){
    	 UserInfo info = GotaCallManager.getInstance().GetUserInfo();
    	 String ip = info.getIp();
    	 int port = LinphoneManager.getInstance().getHttpPort();
    	 // Needs GetUserInfo to return a user, since its IP is read without a null check.
    	 String url = "http://"+ip+":"+port+URL_APK_VERSION_CHECK;

    	 HttpClientUtil.getInstance().asyncHttpGet(url, null, new Callbacks() {
			
			@Override
			public void onResponse(Object data) {
				String ss = data.toString();
				ApkVersionInfo apkVersionInfo = new ApkVersionInfo();
				// jsonToBean2 yields null on a body that cannot be parsed, and the else branch
				// only logs it.
				apkVersionInfo = GsonUtils.jsonToBean2(ss, ApkVersionInfo.class);
				if( apkVersionInfo != null ){
					ApkUpdateInfo apkUpdateInfo = new ApkUpdateInfo();
					apkUpdateInfo.version = apkVersionInfo.getVersion();
					apkUpdateInfo.url = apkVersionInfo.getUrl();
					Log.d("MDSUpdatemanager","mxx get http apk version= "+apkUpdateInfo.version +" url = "+apkUpdateInfo.url);
					// Only the version and url fields are copied across before the result is
					// handed to GotaCallManager.
					GotaCallManager.getInstance().reportHttpGetVersion(apkUpdateInfo);
				}else{
					Log.d("MDSUpdatemanager","get http apk version and url error");
				}    
			}
			@Override
			public void onFailure(int msg) {
				Log.e("MDSUpdatemanager","httpRequestVersion is failure ~ "+msg);
			}	
			@Override
			public void onError(IOException msg) {
				Log.d("MDSUpdatemanager","httpRequestVersion is error ~ "+msg);
			}
    	 });
    }
    
    public void requestVersionFile() {
        valvotorManager.getInstance().requestVersionFile();
    }
    
    public void httpRequestVersionFile(String url, String version, String filePath, DownloadTaskListener listener){
        
    	Log.d("MDSUpdatemanager","mxx httpRequestVersionFile url ="+url);
    	int port = LinphoneManager.getInstance().getHttpPort();
 	    String APK_FILE_NAME = "GoTaMDS.apk";
	    UserInfo info = GotaCallManager.getInstance().GetUserInfo();
	    String ip = info.getIp();	
	    String loadurl = "http://"+ip+":"+port+url;
	    MDSApplication.getInstance();
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext());
	    String saveversion = sp.getString("key_apk_version","");
	    // This method reads the success flag but never writes it; only key_apk_version is stored
	    // below.
	    boolean isdownSuccess = sp.getBoolean("key_apk_download_sucess", false);
	    DownloadManager downloadManager = MDSApplication.getInstance().getDownloadManager();
	    
	    Log.d("MDSUpdatemanager","mxx httpRequestVersionFile saveversion ="+saveversion+"isdownSuccess= "+isdownSuccess);
	    
	    // A fresh task is created when no version is saved, when the saved version differs, or
	    // when the last download was marked successful. Example: saved "2.0" with requested "2.1"
	    // starts a new task and saves "2.1"; saved "2.1" with requested "2.1" and the flag false
	    // resumes instead.
	    if(TextUtils.isEmpty(saveversion) || !saveversion.equals(version) || isdownSuccess){
	    	DownloadTask task = new DownloadTask.Builder()
			                         .setUrl(loadurl).setFileId(version)
				                     .setFileName(APK_FILE_NAME)
				                     .setSavePath(filePath).build();
	        downloadManager.addDownloadTask(task, listener);
	    	SharedPreferences.Editor editor = sp.edit();
	    	editor.putString("key_apk_version", version);
	    	// commit writes synchronously, so the saved version is on disk before this method
	    	// returns.
	    	editor.commit();
	    	}else{
	    		// Resumes the earlier task by its file id, which is the version, and attaches the
	    		// new listener.
	    		downloadManager.resume(version, listener);
	    	}
    }
    
    public void destroy() {
        unregisterVersionRequest();
    }
    
    public void handleMessage(Message msg) {

        switch (msg.what) {

        default:
            // Every registered code goes to the UI with the same what and obj; there are no
            // special cases.
            sendMsgToUI(msg.what, msg.obj);
            break;
        }

    }

    private void sendMsgToUI(int what, Object value) {
        Message msg = mUiHandler.obtainMessage();
        msg.obj = value;
        msg.what = what;
        mUiHandler.sendMessage(msg);
    }

    private void registerVersionRequest(){
        // The same four codes must be unregistered in unregisterVersionRequest so that destroy
        // fully detaches this Handler.
        GotaCallManager.getInstance().registerGotaCallListener(this,404, null);
        GotaCallManager.getInstance().registerGotaCallListener(this,405, null);
        GotaCallManager.getInstance().registerGotaCallListener(this,406, null);
        GotaCallManager.getInstance().registerGotaCallListener(this,408, null);
    }
    
    private void unregisterVersionRequest(){
        GotaCallManager.getInstance().unregisterGotaCallListener(this, 404);
        GotaCallManager.getInstance().unregisterGotaCallListener(this, 405);
        GotaCallManager.getInstance().unregisterGotaCallListener(this, 406);
        GotaCallManager.getInstance().unregisterGotaCallListener(this, 408);
    }
}
