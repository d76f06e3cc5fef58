/*
 * Lists three media folders (images, videos and audio); tapping one opens a file explorer at a
 * folder on external storage. onCreate styles the action bar, builds one SimpleAdapter row per
 * MediaFolder entry and handles the list clicks. GH65X devices skip the action bar styling and get
 * a different row layout, background and explorer action. The class also acts as a media scanner
 * client: startScan connects, onMediaScannerConnected scans mScanPath as mMediaType, and
 * onScanCompleted opens a viewer for the result and then closes the connection.
 */
package com.valtanor.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MDSMediaContentActivity extends Activity implements MediaScannerConnection.MediaScannerConnectionClient{

	private ListView mListView;
	private final int SELECT_IMAGE_FROM_GALLERY_CONSTANT = 0;


	private String mScanPath;
	private MediaScannerConnection mConn;
	public static final String IMAGE_TYPE = "image/jpeg";
	public static final String VIDEO_TYPE = "video/mpeg4";
	public static final String AUDIO_TYPE = "audio/amr";

	public String mMediaType;
	public String[] allFiles;
	private LinearLayout MediaContent;

	/**
	 * Intent action used to launch the file explorer. onCreate switches it to another action on
	 * GH65X devices before the list can be clicked.
	 */
	private String FILE_EXPLORER = "com.valtanor.filemanager.action.FILE_EXPLORER";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState); 

		ActionBar actionBar = getActionBar();

		// The system title view is looked up by its framework id; if a device has no such view,
		// findViewById returns null and the title styling is skipped.
		if (!DeviceInfo.isGH65XDevices()) {
			int titleId = Resources.getSystem().getIdentifier("action_bar_title","id", "android");
			TextView yourTextView = (TextView) findViewById(titleId);
			if (yourTextView != null) {
				yourTextView.setTextColor(getResources().getColor(R.color.app_title_text_color));
				yourTextView.setTextSize(21.33f);
				yourTextView.getPaint().setFakeBoldText(true);
			}

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(R.drawable.icon_folder);//删掉后，顶部栏没有左边的图标
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_titlebar_bg)); 
		}
		actionBar.setTitle(R.string.file_explorer);

		// The content view must be set before the GH65X branch below looks up the mediacontent
		// layout, or that lookup finds nothing.
		setContentView(R.layout.media_folder_list_view);
		if (DeviceInfo.isGH65XDevices()) {
			MediaContent = (LinearLayout) findViewById(R.id.mediacontent);
			MediaContent.setBackgroundResource(R.drawable.bg_list);
			FILE_EXPLORER = "com.valtanor.filemanager.gh650.action.FILE_EXPLORER";
		}

		mListView = (ListView)findViewById(R.id.media_type_list_view);

		// mFolder is built by its field initializer before onCreate runs, so its entries exist
		// here. These lines replace the default English labels with localized strings.
		mFolder[0].mediaType = getString(R.string.type_image);
		mFolder[1].mediaType = getString(R.string.type_video);
		mFolder[2].mediaType = getString(R.string.type_audio);

		// Each row map holds the icon resource id and the label under the two keys that both
		// adapters bind, in the same order, to the icon and text views.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<mFolder.length;i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", mFolder[i].resId);//添加图像资源的ID
			map.put("ItemTitle", mFolder[i].mediaType);
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter;

		if (DeviceInfo.isGH65XDevices()) {
			listItemAdapter = new SimpleAdapter(this,listItem,
					R.layout.media_folder_list_item_650,
					new String[] {"ItemImage","ItemTitle"},
					new int[] {R.id.media_folder_item_icon,R.id.media_folder_item_text}
			);
		} else {
			listItemAdapter = new SimpleAdapter(this,listItem,
					R.layout.media_folder_list_item,
					new String[] {"ItemImage","ItemTitle"},
					new int[] {R.id.media_folder_item_icon,R.id.media_folder_item_text}
			);
		}
		mListView.setAdapter(listItemAdapter);

		if (DeviceInfo.isGH65XDevices()) {
			mListView.setBackgroundColor(0xffffffff);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Positions follow mFolder order: 0 images, 1 videos, 2 audio. Each case sets
				// mMediaType, creates the folder under MDS on external storage with mkdirs if it
				// is missing, and then sends the explorer action with the folder path in the PATH
				// extra and the MIME type as the intent type.
				switch (position) {
				case 0:
					mMediaType = IMAGE_TYPE;
					File imageFolder = new File(Environment.getExternalStorageDirectory().toString()+"/MDS/Image/");
					if(!imageFolder.exists())
						imageFolder.mkdirs();
					Intent imageIntent = new Intent(FILE_EXPLORER);
					imageIntent.putExtra("PATH", imageFolder.getAbsolutePath());
					imageIntent.setType(mMediaType);
					startActivity(imageIntent);
					break;
				case 1:
					mMediaType = VIDEO_TYPE;
					File videoFolder = new File(Environment.getExternalStorageDirectory().toString()+"/MDS/Video/");
					if(!videoFolder.exists())
						videoFolder.mkdirs();
					Intent videoIntent = new Intent(FILE_EXPLORER);
					videoIntent.putExtra("PATH",videoFolder.getAbsolutePath());
					videoIntent.setType(mMediaType);
					startActivity(videoIntent);
					break;
				case 2:
					mMediaType = AUDIO_TYPE;
					File audioFolder = new File(Environment.getExternalStorageDirectory().toString()+"/MDS/Audio/");
					if(!audioFolder.exists())
						audioFolder.mkdirs();
					Intent audioIntent = new Intent(FILE_EXPLORER);
					audioIntent.putExtra("PATH",audioFolder.getAbsolutePath());
					audioIntent.setType(mMediaType);
					startActivity(audioIntent);
					break;
				default:
					break;
				}
			}});
	}


	/**
	 * Disconnects any earlier connection before opening a new one. The scan itself starts in
	 * onMediaScannerConnected, so mScanPath and mMediaType must be set before this is called.
	 */
	private void startScan() {       
		Log.d("Connected","success"+mConn);
		if(mConn != null) {
			mConn.disconnect();
		}
		mConn = new MediaScannerConnection(MDSMediaContentActivity.this, this);
		mConn.connect();
	}

	/**
	 * Runs once connect succeeds. scanFile reports its result through onScanCompleted.
	 */
	public void onMediaScannerConnected() {
		Log.d("onMediaScannerConnected","success"+mConn);
		mConn.scanFile(mScanPath, mMediaType); 
	}

	/**
	 * When the scanner returns a Uri, images open with ACTION_VIEW on that Uri, videos with
	 * ACTION_GET_CONTENT carrying the scanned path, and any other type with a bare ACTION_VIEW.
	 * The finally block disconnects and clears mConn even if startActivity throws.
	 */
	public void onScanCompleted(String path, Uri uri) {

		try {
			Log.d("onScanCompleted",uri+"success"+mConn);
			System.out.println("URI " + uri);
			if (uri != null) {
				Intent intent;
				if(mMediaType == IMAGE_TYPE) {
					intent = new Intent(Intent.ACTION_VIEW);//显示图片intent
					intent.setData(uri);
				}else if(mMediaType == VIDEO_TYPE){
					intent = new Intent(Intent.ACTION_GET_CONTENT);

					intent.putExtra("PATH", mScanPath);
				}else {
					intent = new Intent(Intent.ACTION_VIEW);

				}
				startActivity(intent);
			}
		} finally {
			mConn.disconnect();
			mConn = null;
		}
	}

	/**
	 * Row data for one folder: the icon drawable id and the display label.
	 */
	private class MediaFolder {
		@SuppressWarnings("unused")
		MediaFolder(int id, String type)
		{
			resId = id;mediaType=type;
		}
		int resId;
		String mediaType;
	}

	private MediaFolder[] mFolder = {
			new MediaFolder(R.drawable.folder_picture,"Images"),
			new MediaFolder(R.drawable.folder_video,"Videos"),
			new MediaFolder(R.drawable.folder_audio,"Audios")
	};
}
