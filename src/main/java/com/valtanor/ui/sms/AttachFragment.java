package com.valtanor.ui.sms;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * basic Fragment provide method for send
 * Activity to start new page.
 *
 */
public class AttachFragment extends Fragment { 

    /**
     * Set through setFragmentListener after the fragment is added, so it is null before that.
     */
    protected FragmentListener mFragmentListener;  //listener interface to activity for start activity for result method
	/**
	 * Argument key for the request code. onCreate reads it but does not keep the value.
	 */
	public static final String REQUEST = "request_code";  /** the current fragment for REQUEST code.*/
	public static final int RESULT_OK = 1; /** the current request for result OK.*/
	public static final int RESULT_FAILED = 2; /** the current request for result FAILED.*/
	public static final int RESULT_CANCEL = 3; /** the current request for result CANCEL.*/
	
	public static final int REQUEST_PICTURE = 100;/** the current picture select code.*/
	public static final int REQUEST_PHOTO = 101;/** the current camera select code.*/
	public static final int REQUEST_FILE = 102;/** the current file select code.*/
	public static final int REQUEST_VIDEO = 103;/** the current video select code.*/
	public static final int REQUEST_VIDEO_PUSH = 104;/** the current video push select code.*/
	public static final int REQUEST_VIDEO_PULL = 105;/** the current video pull select code.*/
	public static final int REQUEST_LOCATION = 106;
	public static final int REQUEST_VOICE_CALL = 107;
	
	/**
	 * Save folders given relative to a storage root, with leading and trailing slashes so they can
	 * be joined directly.
	 */
	public static final String RELATIVE_IMAGE_PATH = "/MDS/Image/";/** the default pictured save path.*/
	public static final String RELATIVE_VIDEO_PATH = "/MDS/Video/";/** the default video save path.*/
	public static final String RELATIVE_AUDIO_PATH = "/MDS/Audio/";/** the default voice save path.*/
	
	/**
	 * Implemented by the host activity so that fragments can start activities or child fragments
	 * and get results back through it.
	 */
	public interface FragmentListener {
		/**
		 * listener interface to activity implement.
		 * when the method start activity for result.
		 * implement this to call method start activity for result;
		 * 
		 * @param requestCode requestCode to show execute which for set result.
		 */
		void callStartActivity(int requestCode);

		/**
		 * onFragmentResult method for Fragment.
		 * implement this to call method handle activity result,
		 * but implement will decide the enter code is ok or failed.
		 * 
		 * @param data the implement return the result set,example will return file path,
		 * or video path,or phone number.
		 * @param requestCode the requestCode for the execute.
		 * @param resultState the return execute state.
		 * */
		void onFragmentResult(int requestCode, Intent data, int resultState);
		
		/**
		 * Opens a fragment for a result. The tag identifies it, and requestCode comes back with
		 * the result.
		 */
		void startFragmentForResult(int requestCode, Bundle args, String tag);
	}

	/**
	 * set listener interface.after add the super class call this method to get listener.
	 * 
	 * @param listener listener interface.
	 * */
	public void setFragmentListener(FragmentListener listener) {
		mFragmentListener = listener;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The value read here is discarded, so the request code has no effect at this point.
			bundle.getInt(REQUEST);
		}
	}
}
