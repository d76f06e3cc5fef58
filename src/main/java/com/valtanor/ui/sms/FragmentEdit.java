/*
 * Builds the compose bar of a chat screen and sends text, pictures, files and videos to a contact,
 * a group or the dispatcher through MDSSystem. initData reads the recipient from the fragment
 * arguments, updateFragment can replace it later, and onCreateView wires the edit box, the send
 * button and an embedded FragmentChoice attachment chooser. Attachments take two steps:
 * callStartActivity launches a picker or camera, onActivityResult records the outcome in
 * mMessageType and sets mIsOnActivityResult, and the next onResume calls sendMessage, which
 * dispatches on mMessageType and then resets it to 0. onResume and onPause pair the input-method
 * receiver registration with the contact status subscription.
 */
package com.valtanor.ui.sms;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.common.UserInfo;
import com.valtanor.sms.ImageInfo;
import com.valtanor.sms.capturevideo.CustomRecordActivity;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.common.MDSToast;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.File;
import java.util.ArrayList;

import org.valvotor.MessageInfo;
import org.valvotor.valvotorManager;

public class FragmentEdit extends Fragment implements View.OnClickListener, AttachFragment.FragmentListener{
	
	private static final int REQUEST_VIDEOTRAFFIC_ACTIVITY_RELEASE = 820;
	private static final int LAYOUT_EDIT_CONTROL = R.layout.edit_control;
	private RelativeLayout mLayoutEdit;
	private EditText mSmsEditText;
	private Button mBtSendSms;
	private ImageButton mIbtShowContent;
	private MDSSystem mSystem;
	/**
	 * mImagePath is set by startCapture and read by sendPictureMessage when the picture came from
	 * the camera; mFilePath and mVideoPath are filled by onActivityResult.
	 */
	private String mUserName = null, mPhoneNumber, mImagePath, mFilePath, mVideoPath, mContactName;
	/**
	 * Either "chat" or "groupchat"; initData and updateFragment set it, and group chat also forces
	 * mContactType to "2".
	 */
	private String mChatType = "chat";
	private String mRecipient;
	FragmentChoice mFragment;
	private ActivitySmsBase mActivity;

	private SharedPreferences mSharedPreferences;
	private ArrayList<ImageInfo> mPictureResults;
	/**
	 * Set by onActivityResult when an attachment is ready, consumed and cleared by onResume after
	 * sendMessage; updateSendButtonState also clears it.
	 */
	private boolean mIsOnActivityResult = false;
	/**
	 * mInputShow tracks whether the soft keyboard is reported open by InputmethodReceive;
	 * toggleContent will not show the chooser over an open keyboard.
	 */
	private boolean mInputShow = false;
	/**
	 * Send-type code read by sendMessage: 0 text, 1 picture, 2 audio, 4 file, 5 video; it returns
	 * to 0 after each successful dispatch.
	 */
	private int mMessageType, id = -1;
	private boolean mPictureFromCamera;
	private InputmethodReceive mReceive;
	private LayoutInflater mInflater;
	private valvotorManager mManager;
	/**
	 * Set when the user asked for the chooser while the keyboard was open, so InputmethodReceive
	 * shows it once the keyboard closes.
	 */
	private boolean   mContentNeedShow = false;
	private String mUID = null;
	private PubFunction.ContactType mType = PubFunction.ContactType.PERSONAL;

	public static final String TAG = "FragmentEdit";
	public static final boolean DEBUG = true;

	public static final String USER_NAME = "user_name";
	public static final String PHONE_NUMBER = "phone_number";
	public static final  int UPDATE_PHONE_NUMBER = 1;
	private ImageButton mImgCameraPull;
	private RelativeLayout mLayoutCameraPull;
	/**
	 * Contact type as a numeric string, parsed with Integer.parseInt when subscribing and sending;
	 * "5" and "20" change which layouts onCreateView shows.
	 */
	private String mContactType = "1";
	
	/**
	 * Receives replies to the capability request made in onClick: 1007 with arg1 103 (the code
	 * passed to requestContactCapabilityWithHttp) goes on to sendMessage, while 1006 and 1013 only
	 * show an error message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1007:
				String contact = (String) msg.obj;
				int calltype = msg.arg1;
				Log.d(TAG, "  EVENT_START_CALL calltype:" + calltype);
				if(103 == calltype){
					FragmentEdit.this.sendMessage();
				}
				
				break;

			case 1006:
				MDSVideoCallUtils.showMessage(R.string.unable_to_get_current_resource_type);
				break;
			case 1013:
				MDSVideoCallUtils.showMessage(R.string.capability_request_failed);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private PubFunction.ContactStatus mStatus;
	/**
	 * Registered in onResume and removed in onPause; on any message it re-reads the status of
	 * mUID, whatever the message content.
	 */
	private Handler mStatusReflashHandler = new Handler(){
		public void handleMessage(Message msg) {
			ContactHelper help = new ContactHelper(MDSApplication.getContext());
			mStatus = help.getStatusByUID(mUID);
			Log.d(TAG,"handleMessage mUID" + mUID);
			Log.d(TAG,"handleMessage status" + mStatus);
		};
	};
	
	/**
	 * Gives the edit box focus after the first layout pass, then removes itself so later layouts
	 * do not steal focus again; the removal method was renamed at API 16, hence the version check.
	 */
	ViewTreeObserver.OnGlobalLayoutListener editTextListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		  @Override
		  public void onGlobalLayout() {
			  Log.d(TAG, "--onGlobalLayout--requestFocus");
			  mSmsEditText.requestFocus();
			  if (Build.VERSION.SDK_INT < 16) {
				  mSmsEditText.getViewTreeObserver().removeGlobalOnLayoutListener(editTextListener);
			  } else {
				  mSmsEditText.getViewTreeObserver().removeOnGlobalLayoutListener(editTextListener);
			  }
		   } 
	};

	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			// Each keystroke counts as user interaction for the activity and re-evaluates whether
			// the send button can take focus.
			mActivity.onUserInteraction();
			updateSendButtonState();
		}
		public void afterTextChanged(Editable s) {
			int length = 0;
			// Index 3 of the SmsMessage result is the encoding unit size: 1 for 7-bit text caps
			// the field at 1024 characters, 3 for 16-bit text caps it at 512.
			int[] params = SmsMessage.calculateLength(s.toString(), false);
			if(params[3]==1){
				mSmsEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1024)});
				length = 1024;
			}else if(params[3]==3){
				mSmsEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(512)});
				length = 512;
			}
			Log.d(TAG, "--afterTextChanged--s.length():"+s.length()+"--length:"+length);
			// Uses >= so reaching the cap exactly also shows the toast; for example 1030 7-bit
			// characters are cut back to 1024, and exactly 1024 deletes nothing but still warns.
			if (s.length() >= length) {
				s.delete(length, s.length());
				showOvertopLength();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSystem = MDSSystem.getInstance();
		mActivity = (ActivitySmsBase) getActivity();
		mInflater = LayoutInflater.from(mActivity);
		mManager = valvotorManager.getInstance();
		// initData must run before checkRecipientValid, since the validity check reads
		// mPhoneNumber and mContactType that initData fills from the arguments.
		initData();
		checkRecipientValid();
		mReceive = new InputmethodReceive();
		mFragment = new FragmentChoice();		
		GotaCallManager.getInstance().CheckXMPPLoginState();
		if(mActivity != null){
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		}else {
			Log.d(TAG, " mActivity == null");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = null;
		root = mInflater.inflate(LAYOUT_EDIT_CONTROL, null);
		mLayoutEdit = (RelativeLayout)root.findViewById(R.id.layout_edit);
		mLayoutCameraPull = (RelativeLayout)root.findViewById(R.id.layout_camera_pull);
		mSmsEditText = (EditText) root.findViewById(R.id.message_content_edt);
		mBtSendSms = (Button) root.findViewById(R.id.message_sendbt);
		mIbtShowContent = (ImageButton) root.findViewById(R.id.ibt_add_content);
		mImgCameraPull = (ImageButton) root.findViewById(R.id.dms_video_camera_pull);
		mBtSendSms.setOnClickListener(this);
		mIbtShowContent.setOnClickListener(this);
		mSmsEditText.setFocusable(true); 
		mSmsEditText.setFocusableInTouchMode(true);
		mSmsEditText.addTextChangedListener(mTextEditorWatcher);
		mSmsEditText.getViewTreeObserver().addOnGlobalLayoutListener(editTextListener);
		mImgCameraPull.setOnClickListener(this);
		// Type "5" swaps the text editor for the camera-pull button, and type "20" hides both,
		// leaving only the chooser area.
		if (String.valueOf(5).equals(mContactType)) {
			mLayoutEdit.setVisibility(View.GONE);
			mLayoutCameraPull.setVisibility(View.VISIBLE);
		}
		if (String.valueOf(20).equals(mContactType)) {
			mLayoutEdit.setVisibility(View.GONE);
			mLayoutCameraPull.setVisibility(View.GONE);
		}
		// The chooser is attached and hidden first; if the message preference is off, the editor
		// is hidden and toggleContent makes the chooser visible instead.
		initContentFragment();
		if(!mSharedPreferences.getBoolean("key_message_preference",false)){
			mLayoutEdit.setVisibility(View.GONE);
			toggleContent();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume---");
		 GotaCallManager.getInstance().CheckXMPPLoginState();
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("action.inputmethod.open");
		 filter.addAction("action.inputmethod.close");
		 mActivity.registerReceiver(mReceive, filter);
		 // Sends any attachment recorded by onActivityResult now that the fragment is back in
		 // front, then clears the flag so the next resume does not send it again.
		 if (isOnActivityResult()) {
				sendMessage();
			mIsOnActivityResult = false;
		 }
		 // if come back,receive contact status change
		Log.d(TAG,"onResume mContactType"+mContactType);
		// Subscribes to presence for this contact under the type derived from mContactType;
		// onPause cancels the same subscription.
		PubFunction.PeopleType peopletype = PubFunction.UserType2PeopleType(Integer.parseInt(mContactType));
		MDSSystem.getInstance().addSubscribeContact(mUID,peopletype);
		MDSVideoCallEventHandler.getInstance().registerContactStatusChange(mStatusReflashHandler);
	}

	private boolean isOnActivityResult(){
		return mIsOnActivityResult;
		
	}
	@Override
	public void onPause() {
		super.onPause();
		mActivity.unregisterReceiver(mReceive);

		// if go out,cancel subscribe
		MDSSystem.getInstance().cancelSubscribeContact(mUID);
		MDSVideoCallEventHandler.getInstance().unregisterContactStatusChange(mStatusReflashHandler);
	}

	/**
	 * Expects a "number" argument, since mPhoneNumber is compared against the dispatch id without
	 * a null check; that number doubles as recipient and UID.
	 */
	private void initData(){
		Log.d(TAG, "initData");
		if (getArguments() != null) {
			mPhoneNumber = getArguments().getString("number");
			mRecipient = mPhoneNumber;
			mUID = mPhoneNumber;
			mContactName = getArguments().getString("person",null);
			mChatType = getArguments().getString("chattype", mChatType);
			mContactType =  getArguments().getString("usertype", String.valueOf(1));
			Log.d(TAG,"mUID = "+ mUID);
			Log.d(TAG,"mContactType = "+ mContactType+"mContactName:"+mContactName);
			if(mChatType.equals("groupchat")){
				mContactType = String.valueOf(2);
			}
			else{
				mContactType =  getArguments().getString("usertype", String.valueOf(1));
			}
		
			// For anyone other than the configured dispatcher, a contact whose stored type is
			// DISPATCHER is given contact type "4", overriding the argument value.
			if(!mPhoneNumber.equals(PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim()))
			{
				MDSContactInfo cinfo = MDSVideoCallUtils.queryNumberByUID(mUID);
				if ((cinfo != null) && (cinfo.getType() == PubFunction.ContactType.DISPATCHER)) {
					mContactType = String.valueOf(4);
					Log.d(TAG,"--mContactType = "+ mContactType);
				}
			}
		}
	}

	private void checkRecipientValid(){
		if (isRecipientInValid()) {
			enable(true);
		}else{
			enable(false);
		}
	}

	private void enable(boolean value) {

	}

	private void initContentFragment() {
		FragmentManager fm = mActivity.getFragmentManager();
		fm.beginTransaction().replace(R.id.fragment_attach, mFragment).commit();
		mFragment.setFragmentListener(this);
		hideFragmentChoice();
	}

	/**
	 * The send button only becomes focusable when logged in and a recipient exists; reaching that
	 * state also clears the pending-result flag.
	 */
	protected void updateSendButtonState() {
		boolean hasRecipient = false;
		if (isPreparedForSending()) {
			hasRecipient = true;
			mIsOnActivityResult = false;
		}
		mBtSendSms.setFocusable(hasRecipient);
	}
	
	private boolean isPreparedForSending () {
		return  MDSSystem.getInstance().getXmppLoginState()
				&& mPhoneNumber != null && mSmsEditText.getText() != null;
	}
	
	/**
	 * A missing number counts as invalid, so sendMessage shows the contact-id error instead of
	 * sending.
	 */
	private boolean isRecipientInValid() {
		return  mPhoneNumber != null ? hasInvalidRecipient(mPhoneNumber) : true;
	}

	/**
	 * The configured dispatch id and contact type "3" bypass the character check; otherwise the
	 * address is split on commas and semicolons and any bad part makes it invalid, e.g. "+1 (555)
	 * 123-4567;abc" passes while "12_34" fails on the underscore.
	 */
	public boolean hasInvalidRecipient(String address) {
		if (address.equals(PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000")) 
			||  String.valueOf(3).equals(mContactType)) {
			return false;
		}else{
			for (String number : address.split("[,;]")) {
				if (!isValidAddress(number)) {
					return true;
				}
			}
			return false;
		}
		
	}

	private boolean isValidAddress(String number) {
		return !hasInvalidCharacter(number) ? true : false;
	}

	private boolean hasInvalidCharacter(String number){
		char[] c = number.toCharArray();
		for(int i = 0; i < c.length; i++){
			// A plus sign is accepted only as the first character of each part, so "+44" passes
			// but "4+4" fails.
			if((i == 0) && (c[i] == '+')){
				continue;
			}
			if(!isValidCharacter(c[i])){
				return true;
			}
		}
		return false;
	}

	private boolean isValidCharacter(char c) {
		return (((c >= '0') && (c <= '9')) || (c == '-') || (c == '(') || (c == ')')
				|| (c == ' ') || (c == '#') || ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')));
	}

	protected void showOvertopLength() {
		Log.d(TAG, "--showOvertopLength");
		Toast toast = Toast.makeText(mActivity,R.string.sms_over_length,Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.message_sendbt:
			Log.d(TAG, " R.id.message_sendbt ");
			// Sends immediately to the dispatcher or with no number; for contact type "1" it first
			// asks for the contact's capability, and mHandler sends once the reply 1007 arrives.
			if(mPhoneNumber == null || mPhoneNumber.equals(PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim())){
				sendMessage();
			}else{
				if (String.valueOf(1).equals(mContactType)) {
					mHandler.sendEmptyMessageDelayed(1005,3000L);
					MDSVideoCallUtils.requestContactCapabilityWithHttp(mPhoneNumber, "1", mHandler, 103, null);
				} else {
					sendMessage();
				}
			}	
			break;
		case R.id.ibt_add_content:
			toggleContent();
			break;
		case R.id.dms_video_camera_pull:
				startVideoPull();
			break;
		default:
			break;
		}
	}
	
	void hideFragmentChoice(){
		if(mFragment != null){
			getFragmentManager().beginTransaction().hide(mFragment).commit();
		}
	}
	
	void showFragmentChoice(){
		if(mFragment != null){
			getFragmentManager().beginTransaction().show(mFragment).commit();
		}
	}
	
	/**
	 * Closes the keyboard first; when opening, the chooser is shown at once only if the keyboard
	 * was already down, otherwise mContentNeedShow defers it to the close broadcast.
	 */
	private void toggleContent() {
		hideSoftInput();
		if (mFragment.isVisible()) {
			hideFragmentChoice();
			mContentNeedShow = false;
		} else {
			if (!mInputShow) {
				showFragmentChoice();
			}
			mContentNeedShow = true;
		}
	}
	
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && mActivity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Request codes 100 to 103 re-register XMPP and start a picker or camera whose result returns
	 * to onActivityResult with the same code; 104 and 105 start a video push or pull directly.
	 */
	public void callStartActivity(int request) {
		Log.d(TAG, "cpu_refine --callStartActivity--request:"+request+"--mContactname:"+mContactName);
		switch (request) {
		// PHOTO
		case 100:
			GotaCallManager.getInstance().registerXMPPagain();
			startPicture();
			break;
			// CAMERA			
		case 101:
			GotaCallManager.getInstance().registerXMPPagain();
				if (PubFunction.isCameraCanUse()) {
					startCapture();
				}else{
					PubFunction.ToastCameraBusy();
				}
			break;
			// FILE			
		case 102:
			GotaCallManager.getInstance().registerXMPPagain();
			startFile();
			break;
			// VIDEO					
		case 103:
			GotaCallManager.getInstance().registerXMPPagain();
				if (PubFunction.isCameraCanUse()) {
					startVideoCapture();
				}else{
					PubFunction.ToastCameraBusy();
				}
			break;
			// PUSH VIDEO
		case 104: {
			// The first matching rule wins: group chat gives 2, the dispatch id gives 3, then
			// contact type "4" or "3", and anything else stays 1.
			int userType = 1;
			if(mChatType != null && "groupchat".equals(mChatType))
			{
				userType = 2;
			}
			else if(mPhoneNumber.equals(PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim()))
			{
				userType = 3;
			}
			else if(String.valueOf(4).equals(mContactType)){
				userType = 4;
			}
			else if(String.valueOf(3).equals(mContactType)){
				userType = 3;
			}
			else if(!String.valueOf(5).equals(mContactType) && String.valueOf(1).equals(mContactType)){
				userType = 1;
			}
			MDSVideoCallUtils.requestVideoPushProcess(mPhoneNumber, 1, mContactName, userType);
			break;
		}
			// PULL VIDEO
		case 105:
				startVideoPull();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Picks the call's last argument in the same order as the push case: 2 for group chat, 3 for
	 * the dispatcher (dialled by the stored dispatch id) or type "3", and 1 for other types except
	 * "5", which places no call.
	 */
	private void startVoiceCall(){
		int calltype = 4;
		if(mChatType != null && "groupchat".equals(mChatType))
		{
			MDSApplication.getInstance().startMdsCall(mPhoneNumber, calltype, mContactName, 2);
		}
		else if(mPhoneNumber.equals(PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim()))
		{
			String disptach = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("key_dispatch_id", "000");
			MDSApplication.getInstance().startMdsCall(disptach, calltype, mContactName, 3);
		}
		else if(String.valueOf(3).equals(mContactType)){
			MDSApplication.getInstance().startMdsCall(mPhoneNumber, calltype, mContactName, 3);
		}
		else if(!String.valueOf(5).equals(mContactType))
		{
			MDSApplication.getInstance().startMdsCall(mPhoneNumber, calltype, mContactName, 1);
		}
	
	}
	
	private void startLocation() {
		Intent it = new Intent();
		startActivityForResult(it,106);
	}

	private void startFile() {
		Intent it = new Intent();
		it.setAction("com.valtanor.ui.fileexplorer.action.FILE_SINGLE_SEL");
		it.setType("file/*"); 
		startActivityForResult(it, 102);
	}
	
	/**
	 * The photo is written to a timestamped file under MDS/Image on external storage; the path is
	 * kept in mImagePath because the camera result itself carries no data for case 101.
	 */
	private void startCapture() {
		long millis =System.currentTimeMillis();
		String picName = DateFormat.format("yyyy-MM-dd.hh.mm.ss", millis).toString() + ".jpg";
		String path = Environment.getExternalStorageDirectory().toString() + "/MDS/Image/";  
		mImagePath = path + picName;
		File vFile = new File(mImagePath);

		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		}

		Uri uriCapture = Uri.fromFile(vFile);
		int id = getCameraID();
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra("CameraId",id);
		it.putExtra(MediaStore.EXTRA_OUTPUT, uriCapture);
		startActivityForResult(it, 101);
	}

	/**
	 * Maps the stored preference to a camera index: "1" (the default) selects 0 and any other
	 * number selects 1.
	 */
	private int getCameraID(){
		int id = 0;
		String cameraId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("key_camera", "1");
		Log.d(TAG, "get preferred CameraId =" + cameraId);
		if(Integer.valueOf(cameraId) == 1){
			id = 0;
		}else{
			id = 1;
		}
		return id;
	}
	
	private void startVideoCapture() {
		Intent it = new Intent(getActivity(), CustomRecordActivity.class);
		startActivityForResult(it, 103);
	}
	
	private void startPicture() {
		Intent it = new Intent();
		it.setAction("action.zxts.images.multiple");
		startActivityForResult(it, 100);
	}
	
	private Boolean isOnLine() {
		return true; 
	}
	
	/**
	 * Shows the offline toast that matches the contact type.
	 */
	private void mCallToast(){
		if(String.valueOf(5).equals(mContactType)){
		   Toast.makeText(MDSApplication.getContext(), MDSApplication.getContext().getText(R.string.acll_error_camera_offline),
				Toast.LENGTH_SHORT).show();
		}else if(String.valueOf(1).equals(mContactType)){
			Toast.makeText(MDSApplication.getContext(),	MDSApplication.getContext().getText(R.string.call_error_user_offline),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same first-match order as the push case, except type "5" maps to 5 and type "3" is tested
	 * before type "4".
	 */
	private void startVideoPull() {
		String contactName = mContactName;
		int contactType;
		if(mChatType != null && "groupchat".equals(mChatType))
		{
			contactType = 2;
		}	
		else if(mPhoneNumber.equals(PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim()))
		{
			contactType = 3;
		}	
		else if(String.valueOf(3).equals(mContactType)){
			contactType = 3;
		}
		else if(String.valueOf(4).equals(mContactType)){
			contactType = 4;
		}
		else if(String.valueOf(5).equals(mContactType))
		{
			contactType = 5;
		}
		else{
			contactType = 1;
		}
		MDSVideoCallUtils.requestVideoPullProcess(mPhoneNumber, 2, contactName, contactType);
	}
	public boolean ismIsOnActivityResult(){
		return mIsOnActivityResult;
	}

	/**
	 * Only RESULT_OK results are acted on; each case records the send type and sets
	 * mIsOnActivityResult, and the actual send waits for onResume.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        if (resultCode == Activity.RESULT_OK) {
        	switch (requestCode) {  
	            case 100:
	            	mPictureResults = (ArrayList<ImageInfo>)data.getSerializableExtra("images_path");
	                mMessageType = 1;
	                mPictureFromCamera = false;
	                mIsOnActivityResult = true;
	                break;  
	            case 101:
	                mMessageType = 1;
	                mPictureFromCamera = true;
	                mIsOnActivityResult = true;
	                break; 
	            case 102:
	            	mFilePath = data.getData().getPath(); 
	    			Log.d(TAG, "file path " + mFilePath);;
	    			File mFile = new File(mFilePath);
	    			try {
	    				long fileS = mFile.getAbsoluteFile().length();
	    				Log.d(TAG, "FILE_SIZE==" + fileS);
	    				// Files over 20 * 1024 * 1024 = 20,971,520 bytes are refused with a toast
	    				// and return before the pending flag is set, so nothing is sent.
	    				if (fileS > (20 * 1024 * 1024)) {
	    					Toast.makeText(getActivity(), R.string.file_size_too_large, Toast.LENGTH_SHORT).show();
	    					return;
	    				}
	    				mMessageType = 4;
	    				mIsOnActivityResult = true;
	    		     } catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    		    break;
	    		case 103:
	    			mVideoPath = data.getStringExtra("videoPath");
	    			mMessageType = 5;
	    			mIsOnActivityResult = true;
	    			break;

	            default:  
	                break;  
	        }
        }
        Log.d(TAG,"on AcitivtyResult" + resultCode+"Re"+requestCode+ mIsOnActivityResult);
            
    } 

	public void onFragmentResult(int request, Intent data, int result) {

	}

	public void startFragmentForResult(int request, Bundle b, String title) {

	}

	public int getThreadId(){
		return id;
	}

	/**
	 * Re-registers XMPP before sending; when logged out it only shows a message and leaves
	 * mMessageType unchanged.
	 */
	private void sendMessage(){
		GotaCallManager.getInstance().registerXMPPagain();
		if (mPhoneNumber == null) {
			MDSToast.make().show(R.string.contact_disenabled_null, Toast.LENGTH_SHORT);
			return;
		}
		// For the dispatcher the recipient becomes the stored dispatch id as saved, without the
		// trim used in the comparison.
		if (mPhoneNumber.equals(PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim())) {
			mRecipient = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("key_dispatch_id", "000");
		}
		if (!MDSSystem.getInstance().getXmppLoginState()){
			MDSVideoCallUtils.showMessage(R.string.server_unregister);
		} else {
			checkUserName();
			if (isRecipientInValid() != true) {
				Log.d(TAG, "start send message at here" + mPhoneNumber + " CONTACT " + mContactName);
				switch (mMessageType) {
				case 0:
					sendTextMessage();
					break;
				case 1:
					sendPictureMessage();
					break;
				case 2:
					sendAudioMessage();
					break;
				case 4:
					sendFileMessage();
					break;
				case 5:
					sendVideoMessage();
					break;
				default:
					break;
				}
				// From the new-message state the screen moves on to that conversation's list;
				// otherwise the activity is told with message 0 to refresh.
				if(mActivity.getCurrentState() instanceof ActivitySmsBase.NewMessageState){
					gotoMessageList();
				}else{
					Message msg = new Message();
					msg.what = 0;
					mActivity.callUpdateServiceFragment(msg);
				}
				// The text box is cleared for every send type, including attachments, and the type
				// resets to text for the next send.
				mSmsEditText.setText("");
				hideFragmentChoice();
				mMessageType = 0;
			} else {
				showContactIdError(R.string.toast_contact_id_error);
			}
		}
	}

	private void gotoMessageList(){
		hideSoftInput();
		Bundle arg = new Bundle();
		arg.putString("number", mPhoneNumber);
		arg.putString("person", mContactName);
		arg.putString("chattype", mChatType);
		mActivity.changeMessageState(MessageState.StateAction.ACTION_NEXT, arg);
	}

	private void sendAudioMessage(){

	}

	private void sendFileMessage(){
		if (mFilePath != null) {
			mSystem.sendFile(mRecipient, mFilePath
					, mUserName, mChatType, 4, Integer.parseInt(mContactType));
		}
	}

	private void sendVideoMessage(){
		Log.d(TAG, "sendVideo PATH " + mVideoPath);
		if (mVideoPath != null) {
			mSystem.sendFile(mRecipient, mVideoPath
					, mUserName, mChatType, 5, Integer.parseInt(mContactType));
		}
	}

	/**
	 * Resolves the sender name once and caches it; if the logged-in user's own UID has no contact
	 * entry, "Default" is used.
	 */
	private void checkUserName(){
		if (mUserName == null) {
			UserInfo uinfo = GotaCallManager.getInstance().GetUserInfo();
			String id = uinfo.getId();
			MDSContactInfo cinfo = MDSSystem.getInstance().queryNumberByUID(id);
			if (cinfo == null) {
				mUserName = "Default";
			} else {
				mUserName = cinfo.getName();
			}
		}
	}

	private void sendPictureMessage(){
		checkUserName();
		// A camera photo sends the single file from startCapture; gallery picks send one sendFile
		// call per selected image.
		if (mPictureFromCamera) {
			mSystem.sendFile(mRecipient, mImagePath
					, mUserName, mChatType, 1, Integer.parseInt(mContactType));
		} else if (mPictureResults.size() > 0) {
			for (int i = 0; i < mPictureResults.size(); i++) {
				ImageInfo image = mPictureResults.get(i);
				mSystem.sendFile(mRecipient, image.getPath()
						, mUserName, mChatType, 1, Integer.parseInt(mContactType));
			}
		}
	}

	/**
	 * Whitespace-only input is trimmed to empty and shows a content error instead of sending.
	 */
	private void sendTextMessage(){
		String text = mSmsEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			Log.d(TAG, "send Text Message userName:" + mUserName
					+ ", phoneNumber:" + mPhoneNumber + ", mChatType:" + mChatType + ", mContactType:" + mContactType);
			mSystem.sendText(mUserName, mRecipient, mChatType, text, null, Integer.parseInt(mContactType));
		} else {
			showContentError(R.string.toast_content_error);
		}
	}

	private void showContentError(int resId) {
		MDSToast.make().show(resId, Toast.LENGTH_SHORT);
	}

	private void showContactIdError(int resId) {
		MDSToast.make().show(resId, Toast.LENGTH_SHORT);
	}

	/**
	 * "action.inputmethod.open" hides the chooser and tells the activity with message 5; any other
	 * registered action, i.e. close, restores the chooser only if the user requested it while
	 * typing.
	 */
	private class InputmethodReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.inputmethod.open")) {
				Message msg = new Message();
				msg.what = 5;
				mActivity.callUpdateServiceFragment(msg);
				hideFragmentChoice();
				mInputShow = true;
			}else{
				if(mContentNeedShow){
					showFragmentChoice();
				}else{
					hideFragmentChoice();
				}
				mContentNeedShow = false;
				mInputShow = false;
			}
		}
	}

	/**
	 * Switches the fragment to another recipient in place; GROUP sets group chat and type "2",
	 * DISPATCHER sets type "3", and other types keep the current mContactType.
	 */
	public void updateFragment(Message msg){
		switch (msg.what) {
		case UPDATE_PHONE_NUMBER:
			mType = (PubFunction.ContactType) msg.obj;
			mRecipient = mPhoneNumber = msg.getData().getString(PHONE_NUMBER);
			mContactName = msg.getData().getString("name");
			if(mType == PubFunction.ContactType.GROUP){
				mChatType = "groupchat";
				mContactType = String.valueOf(2);
			}else{
				mChatType = "chat";
			}
			if(mType == PubFunction.ContactType.DISPATCHER){
				Log.d(TAG, "  updateFragment mContactType 3");
				mContactType = "3";
			}
		default:
			break;
		}
	}

	/**
	 * Reports true when the chooser is hidden or was never created.
	 */
	public boolean getState(){
		return (mFragment != null) ? mFragment.isHidden() : true;
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "on save instance state");
		saveMessageDraft();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns early when the number or the typed text is blank.
	 */
	public void saveMessageDraft(){
		if(mPhoneNumber != null){
			if(mPhoneNumber.trim().length() == 0){
				return;
			}
			if(mSmsEditText.getText().toString().trim().length() == 0){
				return;
			}
			if (mSmsEditText.getText() != null) {
		
			}
		}
	}

	/**
	 * Resends through valvotorManager directly, tagging the message with the current
	 * FragmentMessagesList.mId; types 1 and 4 both resend the body as a file path, and other types
	 * do nothing.
	 */
	public void resendMessage(String body, int type){
		switch (type) {
			case 0:
				valvotorManager.getInstance().sendText(new MessageInfo(mUserName, mPhoneNumber, mChatType, body, null, String.valueOf(FragmentMessagesList.mId)));
				break;
			case 1:
				valvotorManager.getInstance().sendFile(mPhoneNumber, body, mUserName, mChatType, String.valueOf(FragmentMessagesList.mId));
				break;
			case 4:
				valvotorManager.getInstance().sendFile(mPhoneNumber, body, mUserName, mChatType,String.valueOf(FragmentMessagesList.mId));
				break;
			default:
				break;
		}
	}

}
