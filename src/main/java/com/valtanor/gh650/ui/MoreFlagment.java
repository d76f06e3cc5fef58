/*
 * A fragment that shows a fixed five-row list of launch options for photo capture, video capture,
 * audio recording, a media browser and settings. onCreate reads a record path from a settings
 * content provider, and onCreateView fills the ListView through myAdapter. The click listener
 * sends each position to a start method or an activity launch. The three start methods each build
 * a timestamped file path under external storage, create its directories and start an activity for
 * a result. Row order in ViewHolder.initdata and in the click switch must stay the same, and NUM
 * must match the number of cases.
 */
package com.valtanor.gh650.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaFragment;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.ui.MDSMediaContentActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoreFlagment extends GotaFragment {
    private static final String TAG = "MoreFlagment";
    /**
     * Row count reported by the adapter; only positions 0 to 4 have a case in initdata and in the
     * click listener, so a higher value adds rows with no icon, text or action.
     */
    private static int NUM = 5;

    private View mFragmentView;
    private ListView mListView;
    private Context mContext;
    public static final Uri SETTINGS_URI = Uri.parse("content://com.ztegota.dataprovider.gotasettingsprovider/GotaSettings");
    private Cursor mCursor;
    /**
     * Stays null when the provider query returns null or has no rows.
     */
    private String mPath;

    /**
     * Absolute path of the latest capture target; each start method overwrites it before it
     * launches its intent.
     */
    private String imagePath = null;
    private Uri mUriCapture = null;
    private Uri mUriVideoRecord = null;
    /**
     * Request codes passed to startActivityForResult, one per start method, so a returned result
     * can be matched to its source.
     */
    private final int CAPTURE = 100;
    private final int VIDEO_RECORD = 101;
    private final int AUDIO_RECORD = 102;
    public static final String ACTION_SOUND_RECORD = "com.valtanor.ui.gh650.action.RECORD_SOUND";
    /**
     * Appended directly to the external storage root, so each must start and end with a slash; the
     * file name is concatenated straight after.
     */
    public static final String RELATIVE_IMAGE_PATH = "/MDS/Image/";
    public static final String RELATIVE_VIDEO_PATH = "/MDS/Video/";
    public static final String RELATIVE_AUDIO_PATH = "/MDS/Audio/";

    @Override
    public List<GotaOptionMenu.MenuInfo> getMenuInfo() {
        return null;
    }

    @Override
    public void doPttKeyCall() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is usable here because a fragment is attached to its activity before
        // onCreate runs.
        mContext = MoreFlagment.this.getActivity();
        mCursor = mContext.getContentResolver().query(SETTINGS_URI, new String[] {
                "record_path"
        }, null, null, null);
        // Only the first row is read; the cursor is closed in both branches, including the empty
        // case.
        if (mCursor != null && mCursor.getCount() != 0) {
            mCursor.moveToFirst();
            mPath = mCursor.getString(mCursor
                    .getColumnIndex("record_path"));
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.more_fragment, container, false);
        mListView = (ListView) mFragmentView.findViewById(R.id.lvmore);
        // The adapter builds every row from its position alone, with no backing data.
        mListView.setAdapter(new myAdapter());
        mListView.setDivider(MoreFlagment.this.getResources().getDrawable(R.drawable.bg_line));
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mListView.setOnItemClickListener(mOnItemClickListener);
        mFragmentView.requestFocus();
        return mFragmentView;
    }

    /**
     * Position to action, in the same order as initdata: 0 photo, 1 video, 2 audio, 3 media
     * browser, 4 settings; any other position does nothing.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                        {
                            startCapture();

                        }
                        break;
                        case 1:
                            startVideoRecording();
                            break;
                        case 2:
                            startAudioRecording();
                            break;
                        case 3:
                        {
                            Intent mediaIntent = new Intent(MoreFlagment.this.mContext,
                                    MDSMediaContentActivity.class);
                            startActivity(mediaIntent);
                            break;
                        }
                        case 4:
                        {
                            Intent intent = new Intent(mContext, GHSettingActivity.class);
                            startActivity(intent);
                            break;
                        }
                        default:
                            break;
                    }
        }
    };

    /**
     * Caches the two child views of a row so a recycled view skips findViewById; initdata rebinds
     * them for a given position.
     */
    class ViewHolder {
        ImageView mImageView;
        TextView mTextView;

        /**
         * A position outside 0 to 4 leaves both views as they were.
         */
        public void initdata(int position) {
            switch (position) {
                case 0:
                    mImageView.setBackgroundResource(R.drawable.more_camera);
                    mTextView.setText(R.string.image_capture);
                    break;
                case 1:
                    mImageView.setBackgroundResource(R.drawable.more_dv);
                    mTextView.setText(R.string.video_capture);
                    break;
                case 2:
                    mImageView.setBackgroundResource(R.drawable.more_recording);
                    mTextView.setText(R.string.audio_record);
                    break;
                case 3:
                    mImageView.setBackgroundResource(R.drawable.more_folder_gh650);
                    mTextView.setText(R.string.file_explorer);
                    break;
                case 4:
                    mImageView.setBackgroundResource(R.drawable.more_setting_gh650);
                    mTextView.setText(R.string.dms_setting);
                    break;
            }
        }
    }

    /**
     * getItem returns null and getItemId returns the position, so rows carry no data object.
     */
    private class myAdapter extends BaseAdapter {

        public myAdapter() {
        }

        @Override
        public int getCount() {
            return NUM;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View contentview, ViewGroup arg2) {
            ViewHolder holder = null;
            if (contentview == null) {

                holder = new ViewHolder();
                contentview = LayoutInflater.from(mContext).inflate(R.layout.common_item, null);
                holder.mImageView = (ImageView) contentview.findViewById(R.id.ivcommon);
                holder.mTextView = (TextView) contentview.findViewById(R.id.tvcommon);
                contentview.setTag(holder);
            } else {
                holder = (ViewHolder) contentview.getTag();
            }

            if (holder != null)
                holder.initdata(position);
            return contentview;
        }

    }

    /**
     * The file name is the current time as two-digit year, month, day, underscore, hour, minute
     * and second, plus .jpg, so two captures in the same second get the same path.
     */
    private void startCapture() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        String filename = dateFormat.format(date).toString() + ".jpg";
        String path = Environment.getExternalStorageDirectory().toString()
                + RELATIVE_IMAGE_PATH; 
        imagePath = path + filename;
        Log.d(TAG, imagePath);
        File imageFile = new File(imagePath);
        // Only the parent directories are created; the file itself is left for the receiving
        // activity, which gets its URI in EXTRA_OUTPUT.
        if (!imageFile.exists()) {
            File parent = imageFile.getParentFile(); 
            parent.mkdirs(); 
        }
        mUriCapture = Uri.fromFile(imageFile);
        // Defaults to "1" when unset; a non-numeric stored value makes Integer.valueOf throw
        // below.
        String cameraId = PreferenceManager
                .getDefaultSharedPreferences(MoreFlagment.this.getActivity()).getString(
                        "key_camera", "1");
        Log.d(TAG, "get preferred CameraId =" + cameraId);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriCapture);
        // preference value 1 selects camera 0, anything else camera 1
        int newCameraId = Integer.valueOf(cameraId).intValue() == 1 ? 0 : 1;
        // For example, a stored "1" sends CameraId 0 and a stored "0" sends CameraId 1.
        cameraIntent.putExtra("CameraId", newCameraId);
        cameraIntent.putExtra("android.intent.extra.quickCapture", true);
        Log.d(TAG, "start cameraIntent CameraId =" + newCameraId + " and uri = "
                + mUriCapture.toString());
        // The result comes back to this fragment tagged with CAPTURE.
        startActivityForResult(cameraIntent, CAPTURE);

    }

    /**
     * @Title: startVideoRecording
     * @Description: when button of video record be clicked.
     */
    private void startVideoRecording() {
        // Same naming scheme as startCapture, with .mp4.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        String filename = dateFormat.format(date).toString() + ".mp4";
        String path = Environment.getExternalStorageDirectory().toString()
                + RELATIVE_VIDEO_PATH;
        // mkdir creates only the last directory; the mkdirs call further down creates any missing
        // ancestors.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // path already ends in a slash, so this yields a double slash, which java.io.File
        // collapses when it builds imageFile.
        imagePath = path + "/" + filename;
        Log.d(TAG, imagePath);
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            File parent = imageFile.getParentFile(); 
            parent.mkdirs();
        }
        Uri mUriVideoRecord = Uri.fromFile(imageFile);
        String cameraId = PreferenceManager
                .getDefaultSharedPreferences(MoreFlagment.this.getActivity()).getString(
                        "key_camera", "1");
        Log.d(TAG, "get preferred CameraId =" + cameraId);
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriVideoRecord);
        // Same preference-to-camera mapping as in startCapture.
        int newCameraId = Integer.valueOf(cameraId).intValue() == 1 ? 0 : 1;
        videoIntent.putExtra("CameraId", newCameraId);
        Log.d(TAG, "start videoIntent CameraId =" + newCameraId);
        startActivityForResult(videoIntent, VIDEO_RECORD);
    }

    /**
     * Builds an .amr path and creates its directories, but the launched intent carries only
     * ACTION_SOUND_RECORD with no extras.
     */
    private void startAudioRecording() {

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        String filename = dateFormat.format(date).toString() + ".amr";
       
        String path = Environment.getExternalStorageDirectory().toString()
                + RELATIVE_AUDIO_PATH;
        imagePath = path + filename;
        Log.d(TAG, imagePath);
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            File parent = imageFile.getParentFile(); 
            parent.mkdirs();
        }
        Uri.fromFile(imageFile);
        Intent audioIntent = new Intent(ACTION_SOUND_RECORD);
        startActivityForResult(audioIntent, AUDIO_RECORD);
    }
}
