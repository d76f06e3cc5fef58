/*
 * A Fragment that composes and sends messages to one recipient through MDSSystem. The message can
 * be typed text, or a picture, camera photo, file or video chosen in another activity. onCreate
 * reads the recipient from the arguments, and onCreateView builds the editor with an
 * attachment-choice fragment that starts hidden. A chosen attachment goes callStartActivity, then
 * a start method, then startActivityForResult. onActivityResult stores the path and mMessageType
 * and raises mIsOnActivityResult, so the next onResume calls sendMessage, which dispatches on
 * mMessageType and then resets it to text. Between onResume and onPause a broadcast receiver hides
 * or restores the choice fragment as the soft keyboard opens and closes.
 */
package com.valtanor.gh650.sms;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.common.UserInfo;
import com.valtanor.gh650.common.GotaToast;
import com.valtanor.sms.ImageInfo;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.sms.AttachFragment;
import com.valtanor.ui.sms.FragmentChoice;
import com.valtanor.ui.sms.MessageState;

import java.io.File;
import java.util.ArrayList;

import org.valvotor.MessageInfo;
import org.valvotor.valvotorManager;

/**
 * Implements FragmentListener so the choice fragment can report the chosen attachment kind back
 * through callStartActivity.
 */
public class FragmentEdit extends Fragment implements View.OnClickListener,AttachFragment.FragmentListener {

	public static final String TAG = "FragmentEdit";
	public static final boolean DEBUG = true;
	private static final int LAYOUT_EDIT_CONTROL = R.layout.edit_control_gh650;
	public static final String USER_NAME = "user_name";
	public static final String PHONE_NUMBER = "phone_number";
	/**
	 * Value of Message.what that updateFragment handles to switch the recipient, chat type and
	 * contact type.
	 */
	public static final int UPDATE_PHONE_NUMBER = 1;
	private String mUserName = null;
	private String mPhoneNumber;
	private String mChatType = "chat";
	private String mContactName;
	private String mContactType = "1";
	private ActivitySmsBase mActivity;
	private LayoutInflater mInflater;
	private Button mBtSendSms;
	private MDSSystem mSystem;
	private EditText mSmsEditText;
	/**
	 * Set in onActivityResult on RESULT_OK and read in onResume to send automatically. It is
	 * cleared only in updateSendButtonState, which runs again when sendMessage empties the editor.
	 * If sending is not possible at that point, the flag stays true and the next onResume tries
	 * again.
	 */
	private boolean mIsOnActivityResult = false;
	/**
	 * Kind of the pending message as sendMessage reads it: 0 text, 1 picture, 2 audio, 4 file, 5
	 * video. It starts at 0 and is reset to 0 after each dispatch.
	 */
	private int mMessageType;
	private ArrayList<ImageInfo> mPictureResults;
	private boolean mPictureFromCamera;
	private String mVideoPath;
	private String mFilePath;
	private String mImagePath;
	/**
	 * True while the soft keyboard is reported open; toggleContent checks it so the choice
	 * fragment is not shown over the keyboard.
	 */
	private boolean mInputShow = false;
	/**
	 * Returned by getThreadId; this class assigns it nowhere else, so it stays -1.
	 */
	private int id = -1;
	/**
	 * Asks the receiver to show the choice fragment once the keyboard closes; it is cleared after
	 * each close broadcast.
	 */
	private boolean mContentNeedShow = false;
	private PubFunction.ContactType mType = PubFunction.ContactType.PERSONAL;
	
	private InputmethodReceive mReceive;
	FragmentChoice mFragment;
	/* Largest file that may be sent, in bytes */
	public static final long MAX_SIZE = 1024 * 1024 * 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSystem = MDSSystem.getInstance();
		// The cast requires the host activity to be an ActivitySmsBase; any other host throws
		// ClassCastException here.
		mActivity = (ActivitySmsBase) getActivity();
		mInflater = LayoutInflater.from(mActivity);
		mManager = valvotorManager.getInstance();
		initData();
		checkRecipientValid();
		mReceive = new InputmethodReceive();
		mFragment = new FragmentChoice();
		GotaCallManager.getInstance().CheckXMPPLoginState();
		
	}

	private valvotorManager mManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with the inflater from onCreate and no parent, so the layout root gets no
		// parent layout params.
		View root = mInflater.inflate(LAYOUT_EDIT_CONTROL, null);
		mSmsEditText = (EditText) root.findViewById(R.id.message_content_edt);
		mSmsEditText.addTextChangedListener(mTextEditorWatcher);
		mBtSendSms = (Button) root.findViewById(R.id.message_sendbt);
		mBtSendSms.setOnClickListener(this);
		mSmsEditText.clearFocus();
		initContentFragment();
		return root;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so keyboard broadcasts are only handled
		// while the fragment is resumed.
		GotaCallManager.getInstance().CheckXMPPLoginState();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.inputmethod.open");
		filter.addAction("action.inputmethod.close");
		mActivity.registerReceiver(mReceive, filter);
		// Returning from a picker or the camera resumes the fragment, and this sends the
		// attachment with no tap on the send button.
		if(isOnActivityResult()){
			sendMessage();
		}
		mSmsEditText.requestFocus();
	}

	private boolean isOnActivityResult() {
		return mIsOnActivityResult;
	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.unregisterReceiver(mReceive);
	}

	private void initData() {
		Log.d(TAG, "getArguments()----" + getArguments());
		if(getArguments() != null) {
			// Arguments keys are "number", "person", "chattype" and "usertype". A missing bundle
			// leaves the field defaults, with mPhoneNumber null.
			mPhoneNumber = getArguments().getString("number");
		    mContactName = getArguments().getString("person", null);
		    mChatType = getArguments().getString("chattype",mChatType);
		    // The contact type is kept as a string and parsed with Integer.parseInt at send time,
		    // so a non-numeric value throws NumberFormatException then.
		    mContactType = getArguments().getString("usertype",String.valueOf(1));
		    Log.d(TAG, "phone number +"+mPhoneNumber+" mUserName"+mUserName+" chatType"+mChatType);
		}
	}

	private void checkRecipientValid() {
		if(isRecipientInValid()) {
			enable(true);
		} else {
			enable(false);
		}
	}

	private void enable(boolean enable) {
	}

	private void initContentFragment() {
		FragmentManager fragmentManager = mActivity.getFragmentManager();
		fragmentManager.beginTransaction()
		.replace(R.id.fragment_attach, mFragment)
		.commit();
		mFragment.setFragmentListener(this);
		hideFragmentChoice();
	}


	/**
	 * Only the button's focusability changes; clicks still reach onClick, and sendMessage repeats
	 * the login and recipient checks itself.
	 */
	protected void updateSendButtonState() {
		boolean enabled = false;
		if (isPreparedForSending()) {
			enabled = true;
			mIsOnActivityResult = false;
		}
		mBtSendSms.setFocusable(enabled);
	}
	
	private boolean isPreparedForSending() {
		return  MDSSystem.getInstance().getXmppLoginState() && mPhoneNumber  != null && mSmsEditText.getText() != null;
	}

	private boolean isRecipientInValid() {
		// A null number counts as invalid, so sendMessage shows the content error toast instead of
		// sending.
		return (mPhoneNumber != null ? hasInvalidRecipient(mPhoneNumber) : true);
	}
	
    public boolean hasInvalidRecipient(String recipient) {
        {
			// A recipient equal to the stored "key_dispatch_id" preference (default "000") skips
			// the per-number check. Otherwise "123;+45 6" splits into two valid parts and returns
			// false, while "12*3" fails on '*' and returns true.
			if (!recipient.equals(PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString(
					"key_dispatch_id", "000"))) {
				for (String number : recipient.split("[,;]")) {
					if (!isValidAddress(number)) {
						return true;
					}
				}
			}
		}
        return false;
    }
	private boolean isValidAddress(String number) {
		if (hasInvalidCharacter(number)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * A '+' is only accepted at index 0, so "+123" passes but "1+23" is invalid.
	 */
	private boolean hasInvalidCharacter(String number) {
		char[] charNumber = number.toCharArray();
		int count = charNumber.length;
		for (int i = 0; i < count; i++) {
			/* The first character is allowed to be a plus sign. */
			if (i == 0 && charNumber[i] == '+') {
				
				/* do nothing */
			} else if (!isValidCharacter(charNumber[i])) {
				
				return true;
			}
		}
		
		return false;
	}
	

	private boolean isValidCharacter(char charValue) {
		// Accepts ASCII digits, '-', '(', ')', space, '#' and the letters A–Z and a–z; every other
		// character, including any non-ASCII one, makes the number invalid.
		if (((charValue >= 0x30) && (charValue <= 0x39))
				|| (charValue == 0x2D) || (charValue == 0x28)
				|| (charValue == 0x29) || (charValue == 0x20)
				|| (charValue == 0x23) || ((charValue >= 0x41) && (charValue <= 0x5A))
				|| ((charValue >= 0x61) && (charValue <= 0x7A))) {

			return true;
		}
		
		return false;
	}

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mActivity.onUserInteraction();

            updateSendButtonState();
        }

        public void afterTextChanged(Editable s) {
        	/* Limit the text length by the code unit size the text needs */
    		int msgLen = 0;
    		// SmsMessage.calculateLength returns four ints, and index 3 is the encoding code: 1
    		// for 7-bit, 3 for 16-bit. Text that fits 7-bit may hold 1024 chars, and text needing
    		// 16-bit is limited to 512.
    		int msgCount[] = SmsMessage.calculateLength(s.toString(),false);
    		if (msgCount[3] == 1) {
    			msgLen = 1024;
    			// The new LengthFilter only limits later input. Text already in the field, such as
    			// a 600-char paste containing a non-GSM character, is cut by the delete below.
    			mSmsEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(msgLen) });
    		} else if (msgCount[3] == 3) {
    			msgLen = 512;
    			mSmsEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(msgLen) });
    		}
    		
    		if (s.length()> msgLen) {
    			// Deleting from the Editable fires the watcher again, which recomputes the limit
    			// on the shortened text.
    			s.delete(msgLen, s.length());
    			showOvertopLength();
    		}
        }
    };
    
    protected void showOvertopLength() {
		GotaToast.make().show(R.string.sms_over_length, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.message_sendbt:
			sendMessage();
			break;
		default:
			break;
		}
	}
	
	void hideFragmentChoice(){
		if(mFragment != null) {
			// Each show or hide is its own committed transaction, so the change happens
			// asynchronously and isVisible may not reflect it right away.
			getFragmentManager().beginTransaction().hide(mFragment).commit();
		}
	}
	
	void showFragmentChoice(){
		if(mFragment != null) {
			getFragmentManager().beginTransaction()
			.show(mFragment).commit();
		}
	}
	
	private void toggleContent(){
		hideSoftInput();
		if(mFragment.isVisible()) {
			hideFragmentChoice();
			mContentNeedShow = false;
		} else {
			if(!mInputShow){
				showFragmentChoice();
			}
			mContentNeedShow = true;
		}
	}

	private void hideSoftInput() {
		
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		if(imm.isActive()&&mActivity.getCurrentFocus() != null){
		    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void callStartActivity(int result) {
		GotaCallManager.getInstance().registerXMPPagain();
		
		switch (result) {
		case 100: /* picture */
			startPicture();
			break;
		
		case 101: /* camera */
     		// When the camera is in use, a busy toast is shown and no capture activity starts.
     		if (PubFunction.isCameraCanUse()){
		    	startCapture();
		    } else {
		    	PubFunction.ToastCameraBusy();
		    }
			break;
			
		case 102: /* file */
			startFile();
			break;
			
		default:
			break;
		}
	}

	public void startFile() {
		Intent fileIntent = new Intent();
		fileIntent.setAction("com.valtanor.fileexplorer.action.FILE_SINGLE_SEL");
		fileIntent.setType("file/*");
		// Result code 102 makes onActivityResult read the chosen file's path from the returned
		// Uri.
		startActivityForResult(fileIntent, 102);
	}

	public void startCapture() {
		long dateTaken = System.currentTimeMillis();
		String filename = DateFormat.format("yyMMdd_HHmmss", dateTaken).toString() + ".jpg";
		String vPhotoDir = Environment.getExternalStorageDirectory().toString() + "/MDS/Image/";
		// The path is fixed before launching because the camera result carries no data this class
		// reads; sendPictureMessage later sends mImagePath.
		mImagePath = vPhotoDir + filename;

		File vFile = new File(mImagePath);
		// The parent directories are created up front so the capture activity can write to the
		// path.
		if(!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		}
		
		Uri outputFileUri = Uri.fromFile(vFile);
		int cameraId = getCameraID();
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// "output" is the MediaStore extra key telling the camera where to write the photo.
		intent.putExtra("output", outputFileUri);
		intent.putExtra("CameraId", cameraId);
		intent.putExtra("android.intent.extra.quickCapture", true);
		Log.d(TAG, "photo path " + mImagePath);
		startActivityForResult(intent, 101);
	}

	private int getCameraID() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	String cameraId = sp.getString("key_camera", "1");
    	Log.d(TAG, "get preferred CameraId =" + cameraId);
    	
    	String strValue = cameraId;
    	// The preference value "1" maps to camera id 0 and any other number to 1. A non-numeric
    	// value throws NumberFormatException.
    	int ret = Integer.valueOf(strValue);
    	if (ret == 1) {
    		ret = 0;
    	} else {
    		ret = 1;
    	}
    	
    	return ret;
	}
	
	public void startVideoCapture() {
		long dateTaken = System.currentTimeMillis();
		// 1024 * 1024 * 20 = 20,971,520 bytes is passed as the recording size limit; the duration
		// limit is 0.
		long sizeLimit = 1024 * 1024 * 20;
		String filename = DateFormat.format("yyMMdd_HHmmss", dateTaken).toString() + ".mp4";
		String vPhotoDir = Environment.getExternalStorageDirectory().toString() + "/MDS/Video/";
		mVideoPath = vPhotoDir + filename;

		File vFile = new File(mVideoPath);
		if(!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		}
		
		Uri outputFileUri = Uri.fromFile(vFile);
		int cameraId = getCameraID();
		Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
		intent.putExtra("CameraId", cameraId);
		intent.putExtra("android.intent.extra.durationLimit", 0);
		intent.putExtra("android.intent.extra.sizeLimit", sizeLimit);
		intent.putExtra("output", outputFileUri);

		startActivityForResult(intent, 103);
	}

	public void startPicture() {
		Intent imageIntent = new Intent();
		imageIntent.setAction("action.zxts.GH650.image.single");
		// The result extra "images_path" is read as an ArrayList of ImageInfo in onActivityResult.
		startActivityForResult(imageIntent, 100);
	}
	
	private void sendVideoMessage() {
		Log.d(TAG, "sendVideo PATH "+ mVideoPath);
		if (mVideoPath !=null) {
			// Message type 5 marks a video for sendFile.
			mSystem.sendFile(mPhoneNumber, mVideoPath,mUserName,mChatType, 5,Integer.parseInt(mContactType));
		}
	}

	public boolean ismIsOnActivityResult() {
		return mIsOnActivityResult;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(TAG, "--onActivityResult--requestCode:" + requestCode
				+ "--resultCode:" + resultCode + "--Intent:" + data);
		// Any result other than RESULT_OK, including a cancel, leaves the pending state untouched,
		// so onResume sends nothing new.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 100: /* picture */
				// With no returned data, the method returns before the flag is set.
				if (data != null) {
					mPictureResults = (ArrayList<ImageInfo>) data.getSerializableExtra("images_path");
					mMessageType = 1;
					mPictureFromCamera = false;
					mIsOnActivityResult = true;
				} else {
					return;
				}
				break;
			case 101: /* camera */
				// For camera and video the output path was chosen before launch, so only the type
				// and flag are set.
				mMessageType = 1;
				mPictureFromCamera = true;
				mIsOnActivityResult = true;
				break;
			case 102: /* file */
				if( data != null){
				Uri uri = data.getData();
				// Only the Uri path is kept; sendFileMessage opens it as a plain File.
				mFilePath = uri.getPath();
				mMessageType = 4;
				mIsOnActivityResult = true;
				}else{
					return;
				}
				break;
			case 103: /* video */
				mMessageType = 5;
				mIsOnActivityResult = true;
				break;

			default:
				break;
			}
		}
		Log.d(TAG, "onActivityResult" + resultCode+"Re" +requestCode + mIsOnActivityResult );
		
	}
	private void sendMessage() {
		if (mPhoneNumber == null) {
			GotaToast.make().show(R.string.contact_disenabled_null, 0);
		}
		// The XMPP registration is renewed and the thread waits 500 ms before the login state is
		// read, which blocks the calling thread for that time.
		GotaCallManager.getInstance().registerXMPPagain();
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if (!MDSSystem.getInstance().getXmppLoginState()) {
			GotaToast.make().show(R.string.server_unregister, 0);
		} else {
			checkUserName();
			Log.d(TAG, "mPhoneNumber = " + mPhoneNumber);
			if (!isRecipientInValid()) {
				if(DEBUG){
					Log.d(TAG, "start send message at here");
				}
				// Type 2 goes to sendAudioMessage, whose body is empty.
				switch (mMessageType) {
				case 0: /* text */
					sendTextMessage();
					break;
				case 1: /* picture */
					sendPictureMessage();
					break;
				case 2: /* audio */
					sendAudioMessage();
					break;

				case 5: /* video */
					sendVideoMessage();
					break;
				case 4: /* file */
					sendFileMessage();
					break;

				default:
					break;
				}
			    // From the new-message state the view moves to the message list for this
			    // recipient; otherwise the activity gets a Message with what = 0.
			    if(mActivity.getCurrentState() instanceof ActivitySmsBase.NewMessageState){
			    	gotoMessageList();
			    } else {
			    	Message message = new Message();
					message.what = 0;
					mActivity.callUpdateServiceFragment(message);
			    }
				// Clearing the editor fires the text watcher, which calls updateSendButtonState
				// and may reset mIsOnActivityResult.
				mSmsEditText.setText("");
				hideFragmentChoice();
				mMessageType = 0;
			}else{
				if(DEBUG){
					Log.d(TAG, "toast error1");
				}
				showContentError( R.string.toast_content_error);
			}
		}
	}
	
	private void gotoMessageList(){
		hideSoftInput();
		Bundle bundle = new Bundle();
		bundle.putString("number",mPhoneNumber);
		bundle.putString("person", mContactName);
		// This requires arguments to have been set; a null bundle throws NullPointerException
		// here.
		bundle.putInt("peopletype", getArguments().getInt("peopletype", 3));
		bundle.putString("chattype",mChatType);
		mActivity.changeMessageState(MessageState.StateAction.ACTION_NEXT,bundle);
	}

	private void sendAudioMessage() {
		
	}

	private void sendFileMessage() {
		if (mFilePath !=null) {
			File file = new File(mFilePath);
			long fileSize = file.length();
			// A missing file reads as length 0, so it fails the exists test and gets the same "too
			// large" toast as a file over 104,857,600 bytes.
			if(!file.exists()||fileSize>100*1024*1024){
				GotaToast.make().show(R.string.tip_file_too_large, GotaToast.NORMAL);
			}else{
				mSystem.sendFile(mPhoneNumber, mFilePath,mUserName,mChatType, 4,Integer.parseInt(mContactType));
			}
		}
	}


	/**
	 * The sender name is looked up once per fragment: the current user's id is mapped to a contact
	 * name, or "Default" when no contact matches.
	 */
	private void checkUserName() {
		if (mUserName == null) {
			UserInfo uinfo = GotaCallManager.getInstance().GetUserInfo();
			String uid = uinfo.getId();
			MDSContactInfo cinfo = MDSSystem.getInstance().queryNumberByUID(uid);
			if (cinfo == null) {
				mUserName = "Default";
			} else {
				mUserName = cinfo.getName();
			}
		}
	}
	private void sendPictureMessage() {
		checkUserName();
		if (mPictureFromCamera) {
			mSystem.sendFile(mPhoneNumber, mImagePath,mUserName, mChatType,1,Integer.parseInt(mContactType));
		} else {
			// Each picked image is sent as its own type 1 file message, in list order.
			if (mPictureResults.size() > 0) {
				for (int index = 0; index < mPictureResults.size(); index++) {
					ImageInfo imageInfo = mPictureResults.get(index);
					mSystem.sendFile(mPhoneNumber, imageInfo.getPath(), mUserName, mChatType, 1,Integer.parseInt(mContactType));
				}
			}
		}
	}
	
	private void sendTextMessage() {
		Log.d(TAG, "mSmsEditText.getText().toString() = "+ mSmsEditText.getText().toString());
		// Text is trimmed before sending, so whitespace-only input gets the content error toast.
		if (mSmsEditText.getText().toString() != null &&  mSmsEditText.getText().toString().trim().length() != 0) {
			String textMsg = mSmsEditText.getText().toString().trim();
			Log.d(TAG, "send Text Message" + "userName:" + mUserName
					+ " phoneNumber:" +mPhoneNumber+" mChatType:" +mChatType);
			mSystem.sendText(mUserName, mPhoneNumber, mChatType,textMsg, null,Integer.parseInt(mContactType));
		} else {
			if(DEBUG){
				Log.d(TAG, "toast error2");
			}
			showContentError(R.string.toast_content_error);
		}
	}
	
	private void showContentError(int sms) {
		
		GotaToast.make().show(sms, 0);
	}
	@Override
	public void startFragmentForResult(int requestCode, Bundle receiveData,
			String receiverFragment) {
		
	}

	@Override
	public void onFragmentResult(int requestCode, Intent data, int resultCode) {
		
		
	}
	
	public int getThreadId(){
		return id;
	}
	
	public boolean getState(){
		// True when the choice fragment is hidden or was never created.
		return mFragment !=null? mFragment.isHidden() : true;
	}
	
		public void updateFragment(Message message) {
			switch (message.what) {
			case UPDATE_PHONE_NUMBER:
				// message.obj must hold a ContactType and the data bundle the number and
				// "chattype", or the cast or a null field follows.
				mType = (PubFunction.ContactType) message.obj;
				mPhoneNumber = message.getData().getString(PHONE_NUMBER);
				mChatType = message.getData().getString("chattype");
				Log.d(TAG, "mType =  "+mType +" mChatType = " +mChatType);
				break;
			default:
				break;
			}
		}
	
	private class InputmethodReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When the keyboard opens, the activity is told with what = 5 and the choice fragment
			// is hidden. When it closes, the fragment is shown again only if toggleContent asked
			// for it.
			if (intent.getAction().equals("action.inputmethod.open")) {
				Message message = new Message();
				message.what = 5;
				mActivity.callUpdateServiceFragment(message);
				hideFragmentChoice();
				mInputShow = true;
			} else {
				if(mContentNeedShow) {
					showFragmentChoice();
				} else {
					hideFragmentChoice();
				}
				mContentNeedShow = false;
				mInputShow = false;
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(DEBUG){
			Log.d(TAG, "on save instance state");
		}
		saveMessageDraft();
		super.onSaveInstanceState(outState);
	}
	
	public void saveMessageDraft() {
		if (mPhoneNumber != null && mPhoneNumber.trim().length() != 0 &&
				mSmsEditText.getText().toString().trim().length() != 0 && mSmsEditText.getText() == null) { 
		}
	}
	/**
	 * Type codes follow mMessageType. Pictures and files use the same sendFile call, tagged with
	 * FragmentMessagesList.mId as a string, and any other type, video included, is ignored.
	 */
	public void resendMessage(String path,int type){
		switch (type) {
		case 0: /* text */
			MessageInfo info = new MessageInfo(mUserName, mPhoneNumber,
					mChatType, path, null,
					String.valueOf(FragmentMessagesList.mId));
			valvotorManager.getInstance().sendText(info);
			break;
		case 1: /* picture */
			valvotorManager.getInstance().sendFile(mPhoneNumber, path,mUserName, mChatType,
					String.valueOf(FragmentMessagesList.mId));
			break;
		case 4: /* file */
			valvotorManager.getInstance().sendFile(mPhoneNumber, path,mUserName, mChatType,
					String.valueOf(FragmentMessagesList.mId));
			break;
		default:
			break;
		}
	}
	
}
