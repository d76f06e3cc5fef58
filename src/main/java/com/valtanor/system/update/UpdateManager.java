/*
 * Checks an update server for a newer build of the app, downloads the package to external storage
 * and reports the outcome by broadcast. Callers get the Handler from getHandle and send
 * EVENT_POST_VERSIONINFO or EVENT_CHECK_NEW_VERSION, which run one at a time on a dedicated
 * HandlerThread. Both paths query /ota/verCompare and parse a comma-separated reply for status,
 * url and isforce. They then either reuse an already downloaded package whose versionName matches
 * the version in the url, or start a download thread. That thread writes a temporary file, renames
 * it and posts EVENT_DOWNLOAD_FINISH back to the handler, which stores the force flag and
 * broadcasts the result.
 */
package com.valtanor.system.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.valtanor.common.PubFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateManager {
	private static String LOG_TAG = "UpdateManager";
	public final static int EVENT_POST_VERSIONINFO = 1;
	/**
	 * Posted only by the download thread; its msg.obj carries one of the result codes below.
	 */
	private final static int EVENT_DOWNLOAD_FINISH = 2;
	public final static int EVENT_CHECK_NEW_VERSION = 3;
	/**
	 * Result codes sent as the "result" extra: 0 for a finished download, 1 when free space is
	 * smaller than the reported content length.
	 */
	private final static int STORAGE_SPACE_LIMITED = 1;

	private final static int DOWNLOAD_SUCCESS = 0;
	/**
	 * Bound to the looper of the HandlerThread started in the constructor, so every request and
	 * every download result is handled in order on that one thread.
	 */
	private Handler mHandler;

	/**
	 * Assigned by the version check just before downloadApk, because the download thread reads it
	 * when it starts.
	 */
	private String mApkUrl;
	/**
	 * Only the finished package has this name, and the version checks inspect only this file; the
	 * transfer writes to mApkNameTemp first.
	 */
	private String mApkName = "MDS.apk";
	private String mApkNameTemp = "MDS_temp.apk";
	private Context mContext;
	/**
	 * Base of every request URL; setOtaAddrAndPort replaces it when given a valid address and
	 * port.
	 */
	private String mDomain = "http://192.168.15.23:8003";// IP
	private String mOtaIpAddr;
	private String mOtaIpPort;
	private String mSavePath;
	private String mSpecialPath = "myMDS";
	/**
	 * Overwritten only when a reply contains an isforce piece; otherwise it keeps the value from
	 * an earlier reply.
	 */
	private boolean mIsForceUpdate = false;
	/**
	 * Set just before the body is read and cleared when the thread finishes; while it is true, a
	 * new-version check answers without contacting the server.
	 */
	private boolean mIsDownloading = false;

	public UpdateManager(Context context) {
		mContext = context;
		String sdpath = "";
		// Packages are kept under <external storage>/myMDS/.
		sdpath = Environment.getExternalStorageDirectory() + "/";
		this.mSavePath = sdpath + mSpecialPath + "/";
		Log.d(LOG_TAG, "mSavePath = "+mSavePath );
		HandlerThread handlerThread = new HandlerThread("UpdateManager");
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper()) {
			public void handleMessage(Message msg) {
				log("handleMessage msg = " + msgIdtoString(msg.what));

				switch (msg.what) {

				case EVENT_POST_VERSIONINFO: {
					postVersionInfo();
					break;
				}

				case EVENT_CHECK_NEW_VERSION: {
					Intent intent = new Intent(
							"com.ztegota.zxts.action.checknewversion");
					
					Log.d(LOG_TAG, "--EVENT_CHECK_NEW_VERSION --mIsDownloading:"+mIsDownloading);
					// Answering "true" here skips checkNewVersion, which could otherwise call
					// downloadApk again while a transfer is still writing the same files.
					if (mIsDownloading)
					{
						intent.putExtra("hasNewVersion", "true");
					} else {
						// Besides returning a result, checkNewVersion may start a download itself.
						boolean isNew = checkNewVersion();
						if (isNew)
						    intent.putExtra("hasNewVersion", "true");
						else
							intent.putExtra("hasNewVersion", "false");
					}
					mContext.sendBroadcast(intent);
					
					break;
				}

				case EVENT_DOWNLOAD_FINISH: {
					// obtainMessage autoboxed the int code into an Integer, so the cast unboxes
					// it.
					int result = (Integer) msg.obj;
					Log.d(LOG_TAG, "mIsForceUpdate = "+mIsForceUpdate+"--result:"+result);
					Intent intent = new Intent(
							"com.ztegota.zxts.action.downloadfinish");

					intent.putExtra("result", result);
					intent.putExtra("isforce", mIsForceUpdate);

					// The flag is saved only after a successful download, so a storage failure
					// leaves the previously stored "isforce" value in place.
					if (result == DOWNLOAD_SUCCESS) {// download finished then
						                             // save isforce status
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(mContext);
						if (sp != null) {
							SharedPreferences.Editor ed = sp.edit();
							if (ed != null) {
								ed.putBoolean("isforce", mIsForceUpdate);
								ed.commit();
								Log.d(LOG_TAG, "---save to sp--mIsForceUpdate:"+mIsForceUpdate);
							}
						}
					}


					mContext.sendBroadcast(intent);
					Log.d(LOG_TAG, "----send broadcast--downloadfinish");

					break;
				}

				default:
					break;
				}

			}
		};
	}

	private void log(String msg) {
		Log.d(LOG_TAG, msg);
	}
	
	

	/**
	 * Runs on the handler thread and blocks it for the HTTP request; if an update is needed, it
	 * either reports an existing matching package at once or starts a download whose end is
	 * reported through EVENT_DOWNLOAD_FINISH.
	 */
	private void postVersionInfo() {
		log("postVersionInfo begin");

		String brand = "";
		String model = "";
		String app = "MDS";

		// The path segment called brand is the country code of the current locale.
		brand = mContext.getResources().getConfiguration().locale.getCountry();
		model = android.os.Build.MODEL;

		// One model name is sent under a different name, and spaces are stripped, so "A B 1"
		// becomes "AB1".
		if (model.equals("DS-6202HL")) {
			model = "e850";
		}

		model = model.replace(" ", "");
		log("model = " + model);
		String version = PubFunction.getVersionString(mContext);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Falls back to a fixed number when no "key_IMSI" value has been stored.
		String number = sp.getString("key_IMSI", "46001710065");

		String httpuri = mDomain + "/ota/verCompare/" + brand + "/" + model
				+ "/" + version + "/" + number + "?app=" + app;

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(httpuri);
		log("httpuri:" + httpuri);

		boolean needUpdate = false;

		try {
			HttpResponse response = client.execute(get);
			log("response code:" + response.getStatusLine().getStatusCode());


			
			if (response.getStatusLine().getStatusCode() == 200) {
				String reponse = EntityUtils.toString(response.getEntity());
				log("reponse:" + reponse);

				// The reply is not parsed as JSON: each comma-separated piece is matched by
				// substring, and a later matching piece overrides an earlier one. For example, the
				// piece "status":true yields true after the first colon, and "url":"dir/1.2.apk"
				// becomes dir/1.2.apk, because index1+2 skips the colon and the opening quote and
				// the end index stops just after the last "apk".
				String splits[] = reponse.split(",");
				String statusTmp = "";
				String status = "";
				String uriTmp = "";
				String uri = null;

				for (String data : splits) {

					if (data.contains("status")) {
						int index = data.indexOf(":");
						if (index != -1)
							statusTmp = data.substring(index + 1);
						status = statusTmp;
						needUpdate = status.contains("true");
					}

					if (data.contains("url")) {
						int index1 = data.indexOf(":");
						int index2 = data.lastIndexOf("apk");
						if (index1 != -1 && index2 != -1) {
							uriTmp = data.substring(index1 + 2, index2 + 3);
							uri = uriTmp;
						}
					}

					if (data.contains("isforce")) {
						int index1 = data.indexOf(":");
						String isforceTmp = "";
						if (index1 != -1)
							isforceTmp = data.substring(index1 + 1);
						mIsForceUpdate = isforceTmp.contains("true");
						Log.d(LOG_TAG, "mIsForceUpdate = "+mIsForceUpdate);
					}
				}
				String latestVersion = null;

				// From "dir/1.2.apk" this yields "1.2".
				if (uri != null) 
					latestVersion = getVersionFromURI(uri);
				
				String apkPath = mSavePath + mApkName;
				File file = new File(apkPath);
				Log.d(LOG_TAG, "mSavePath = "+mSavePath );
				if (needUpdate) {
					if (file.exists()) {
						boolean deleteFlag = false;
						String packageV = getPackageVersion(apkPath);
						Log.d(LOG_TAG, "localPackVersion = "+packageV);
						Log.d(LOG_TAG, "latestVersion = "+latestVersion);
						// The existing file is deleted and downloaded again only when both
						// versions are known and they differ; if either one is null, the existing
						// file counts as current.
						if ((packageV != null) && (latestVersion != null) && !TextUtils.equals(packageV, latestVersion)) {
							deleteFlag = true;
							Log.d(LOG_TAG, "--deleteOldFile");
							deleteOldFile();
						}

						// Reports success straight away, without storing the force flag the way
						// the handler's success path does.
						if (!deleteFlag) {
							Log.d(LOG_TAG, "--send ACTION_DOWNLOAD_FINISHED");
							Intent intent = new Intent(
									"com.ztegota.zxts.action.downloadfinish");
							intent.putExtra("result", DOWNLOAD_SUCCESS);
							intent.putExtra("isforce", mIsForceUpdate);

							mContext.sendBroadcast(intent);
							return;
						}
					}

					log("versionUri:" + uri);
					mApkUrl = mDomain + "/download/" + uri;
					log("mApkUrl:" + mApkUrl);
					downloadApk();

				} else {
					// When the server reports no update, any previously downloaded package is
					// removed.
					if (file.exists()) {
						
						file.delete();
						
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		log("postVersionInfo end");
	}

	/**
	 * Sends the same request and parsing as postVersionInfo, but returns status as a boolean and
	 * sends no broadcast itself; it returns false on any non-200 reply or exception.
	 */
	private boolean checkNewVersion() {
		log("checkNewVersion begin");

		String brand = "";
		String model = "";
		String app = "MDS";

		brand = mContext.getResources().getConfiguration().locale.getCountry();
		model = android.os.Build.MODEL;

		if (model.equals("DS-6202HL")) {
			model = "e850";
		}

		model = model.replace(" ", "");
		log("model = " + model);
		String version = PubFunction.getVersionString(mContext);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String number = sp.getString("key_IMSI", "46001710065");

		String httpuri = mDomain + "/ota/verCompare/" + brand + "/" + model
				+ "/" + version + "/" + number + "?app=" + app;

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(httpuri);
		log("httpuri:" + httpuri);

		boolean needUpdate = false;

		try {
			HttpResponse response = client.execute(get);
			log("response code:" + response.getStatusLine().getStatusCode());

			if (response.getStatusLine().getStatusCode() == 200) {
				String reponse = EntityUtils.toString(response.getEntity());
				log("reponse:" + reponse);

				String splits[] = reponse.split(",");
				String statusTmp = "";
				String status = "";
				String uriTmp = "";
				String uri = null;

				for (String data : splits) {

					if (data.contains("status")) {
						int index = data.indexOf(":");
						if (index != -1)
							statusTmp = data.substring(index + 1);
						status = statusTmp;
						needUpdate = status.contains("true");
					}

					if (data.contains("url")) {
						int index1 = data.indexOf(":");
						int index2 = data.lastIndexOf("apk");
						if (index1 != -1 && index2 != -1) {
							uriTmp = data.substring(index1 + 2, index2 + 3);
							uri = uriTmp;
						}
					}

					if (data.contains("isforce")) {
						int index1 = data.indexOf(":");
						String isforceTmp = "";
						if (index1 != -1)
							isforceTmp = data.substring(index1 + 1);
						mIsForceUpdate = isforceTmp.contains("true");
						Log.d(LOG_TAG, "mIsForceUpdate = "+mIsForceUpdate);
					}
				}
				
				String apkPath = mSavePath + mApkName;
				File file = new File(apkPath);
				Log.d(LOG_TAG, "mSavePath = "+mSavePath );
				
				String latestVersion = null;
				
				if (uri != null) 
					latestVersion = getVersionFromURI(uri);

				if (needUpdate) {
					if (file.exists()) {
						boolean deleteFlag = false;
						String packageV = getPackageVersion(apkPath);
						Log.d(LOG_TAG, "localPackVersion = "+packageV);
						Log.d(LOG_TAG, "latestVersion = "+latestVersion);
						if ((packageV != null) && (latestVersion != null) && !TextUtils.equals(packageV, latestVersion)) {
							Log.d(LOG_TAG, "--deleteOldFile");
							deleteFlag = true;
							deleteOldFile();
						}

						// A matching package already exists, so nothing is downloaded and true is
						// returned.
						if(deleteFlag == false)
							return needUpdate;
					}

					log("versionUri:" + uri);
					mApkUrl = mDomain + "/download/" + uri;
					log("mApkUrl:" + mApkUrl);
					downloadApk();

				}
				
				// Returns as soon as the download thread has started, without waiting for the
				// transfer to finish.
				return needUpdate;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		log("checkNewVersion end");
		return false;
	}

	private String msgIdtoString(int msg) {
		String str;
		switch (msg) {
		case EVENT_POST_VERSIONINFO:
			str = "EVENT_POST_VERSIONINFO";
			break;

		case EVENT_DOWNLOAD_FINISH:
			str = "EVENT_DOWNLOAD_FINISH";
			break;
		case EVENT_CHECK_NEW_VERSION:
			str = "EVENT_CHECK_NEW_VERSION";
			break;

		default:
			str = "unknown msg";
			break;
		}
		return str;
	}

	/**
	 * Messages sent here are processed one at a time on the update thread.
	 */
	public Handler getHandle() {
		return mHandler;
	}

	private void downloadApk() {
		// The transfer runs on its own thread so the handler thread stays free to process
		// EVENT_DOWNLOAD_FINISH.
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;

			try {
				URL url;

				// If external storage is not mounted, nothing is downloaded and no finish message
				// is posted.
				if (Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					url = new URL(mApkUrl);
					HttpURLConnection conn;
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// getContentLength returns -1 when the server gives no length, so the space
					// check below then passes.
					int length = conn.getContentLength();

					// func check if space is enought
					long size = getAvailableMemorySize();
					Log.d(LOG_TAG, "file length " + length + ",available space "
							+ size);

					// For example, a length of 20,000,000 bytes with 10,000,000 bytes free reports
					// STORAGE_SPACE_LIMITED and returns before any data is read.
					if (length > size) {
						Log.d(LOG_TAG, "memory not enough");
						mHandler.sendMessage(mHandler.obtainMessage(
								EVENT_DOWNLOAD_FINISH,
								STORAGE_SPACE_LIMITED));
						return;
					}

					mIsDownloading = true;
					is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists())
						file.mkdir();
					// An interrupted transfer leaves only the temporary file, so the package name
					// is reached only through the rename after the whole stream has been read.
					File apkFile = new File(mSavePath, mApkNameTemp);
					fos = new FileOutputStream(apkFile);
					int len = 0;
					byte[] buf = new byte[1024];
					while ((len = is.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}

					reNameDownloadFile();// rename the file

					Log.d(LOG_TAG, "--download apk success");
					mIsDownloading = false;
					mHandler.sendMessage(mHandler.obtainMessage(
							EVENT_DOWNLOAD_FINISH,
							DOWNLOAD_SUCCESS));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached after success or after a caught exception, so the flag does not stay set
			// after a failed transfer.
			mIsDownloading = false;
			Log.d(LOG_TAG, "download thread end");
		}
	}

	private long getAvailableMemorySize() {
		File path = Environment.getExternalStorageDirectory(); // get the path
		StatFs stat = new StatFs(path.getPath());

		// Both getters return int, and storing them in long variables makes the product a long;
		// for example, 4096 × 2,500,000 = 10,240,000,000 bytes, which would overflow an int.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		return blockSize * availableBlocks;
	}
	
	/**
	 * Takes the text between the first '/' and the last '.': "apk/2.1.0.apk" gives "2.1.0", and
	 * "a/b/1.0.apk" gives "b/1.0"; without a '/' it returns null.
	 */
	private String getVersionFromURI(String uri) {

		if (uri == null)
			return null;

		String version;
		int index3 = uri.indexOf("/");
		int index4 = uri.lastIndexOf(".");

		if (index3 != -1 && index4 != -1)// make sure index value is valid
			version = uri.substring(index3 + 1, index4);
		else {
			return null;
		}

		return version;
	}
	
	/**
	 * Reads the manifest of an APK file that is not installed; returns null when the file cannot
	 * be parsed, which the callers treat as "keep the existing file".
	 */
	private String getPackageVersion(String path) {
		PackageInfo info = mContext.getPackageManager()
				.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			return info.versionName;
		}
		
		return null;

	}
	
	
	private void deleteOldFile() {
		File file = new File(mSavePath + mApkName);
		file.delete();
	}
	
	private void reNameDownloadFile() {
		File oldfile = new File(mSavePath + mApkNameTemp);
		File newfile = new File(mSavePath + mApkName);
		// On success the temporary name no longer exists and the package now has the name the
		// version checks look for.
		oldfile.renameTo(newfile);
	}

	public void setOtaAddrAndPort(String addr, String port) {
		Log.d(LOG_TAG, "ota addr:" + addr);
		Log.d(LOG_TAG, "ota port:" + port);
		
		// A null address or port leaves mDomain unchanged.
		if(addr == null || port == null)
			return;

		if (isMatchIP(addr) && isPortValid(port)) 
		{
			mOtaIpAddr = addr;
			mOtaIpPort = port;

			mDomain = "http://" + mOtaIpAddr + ":" + mOtaIpPort;
			Log.d(LOG_TAG, "mDomain:" + mDomain);
		} 
		else 
		{
			Log.e(LOG_TAG, "--ip or port is illegal");
		}

	}

	/**
	 * Accepts only dotted IPv4 text without leading zeros: the first octet must be 1 to 255 and
	 * the others 0 to 255, so hostnames and parts like "010" are rejected.
	 */
	private boolean isMatchIP(String str) {
		String regex="^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
			     + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
			     + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
			     + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

		return str.matches(regex);
	}
	
	/**
	 * "65535" passes, while "0", "65536" and non-numeric text such as "abc" (through the caught
	 * exception) return false.
	 */
	private boolean isPortValid(String port) {
		boolean result = false;

		if (port != null && !port.isEmpty()) {
			int portvalue;
			try {
				portvalue = Integer.parseInt(port);
			} catch (NumberFormatException e) {
				return false;
			}
			if (portvalue <= 65535 && portvalue > 0) {
				result = true;
			}
		}
		return result;
	}

}
