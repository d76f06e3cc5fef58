/*
 * A dial pad view that inflates its layout into itself and turns presses on twelve key buttons
 * into key events on a digits field, sounding a DTMF tone while any key is held. mKeyCodeMaps
 * links each button id to a KeyEvent code and a tone code. onPressed looks the key up, keyPressed
 * plays the tone and feeds the key to the field, and releasing the last held key stops the tone.
 * Views and listeners are wired from onMeasure, so the field and buttons are usable only after the
 * first measure pass. Text changes refresh mCurrentPhoneNumber, and each click is also passed to
 * the OnDialpadListener.
 */
package com.valtanor.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtanor.R;

import java.util.ArrayList;

public class DialPad extends RelativeLayout implements View.OnClickListener,
		View.OnLongClickListener, View.OnKeyListener, TextWatcher,
		DialpadImageButton.OnPressedListener {
	
	private static final String TAG = "DialPad";
	
	/**
	 * keyPressed stops adding characters once the field reaches this length, but delete still goes
	 * through.
	 */
	public static final int MAX_DIALPAD_PHONENUMBER_CHAR_COUNT = 32;
	
	//Dial tone length; non-positive value indicates unlimited duration.
	private static final int TONE_LENGTH_INFINITE = -1;

	// event interface
	private OnDialpadListener mOnDialListener;

	// the number will be dialed
	private String mCurrentPhoneNumber;

	// number of dialpad keys currently held down
	private int mDialpadPressCount;

	// tone player
	/** Whether to play DTMF tones or not. */
	private boolean mDTMFToneEnabled;
	
	/** The DTMF tone, relative to other sounds in the stream, 0-100. */
	private static final int TONE_RELATIVE_VOLUME = 80;

	/** Generates DTMF tones to provide audible feedback. */
	private ToneGenerator mToneGenerator;
	
	/** Lock to ensure atomic access of the ToneGenerator. */
	private final Object mToneGeneratorLock = new Object();
	
	/**
	 * Set this before any click arrives, because onClick hands every click to this listener.
	 */
	public void setOnDialListener(OnDialpadListener onDialListener) {
		mOnDialListener = onDialListener;
	}
	
	/**
	 * Returns the trimmed field text as of the last afterTextChanged, or null before the first
	 * text change.
	 */
	public String getCurrentInputNumber() {
		return mCurrentPhoneNumber;
	}
	
	// UI
	private Context mContext = null;
	
	private DigitsEditText mDigits = null;
	private ImageView mDelete = null;
	private DialpadVibrator mDialpadVibrator = null;

	private Button mCall = null;
	private Button mMessage = null;
	private Button mVideoPush = null;
	private Button mVideoPull = null;

	/**
	 * Receives every click on the pad's wired views: the call, message, video and close buttons,
	 * the delete image and the digits field.
	 */
	public interface OnDialpadListener {
		void onDial(View view);
	};

	/** The audio stream used for the DTMF tones. */
	private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_DTMF;
	
	/**
	 * When the trimmed field text equals this code, afterTextChanged starts
	 * MDSHideSettingActivity.
	 */
	private static final String HIDE_SETTING_CODE = "20145510##";//隐藏设置的秘密代码
	
	/**
	 * initKeyCode fills this with one entry per key button; both lookups scan it in order and
	 * return the first match.
	 */
	private ArrayList<KeycodeMap> mKeyCodeMaps = new ArrayList<KeycodeMap>();
	
	private ImageView mClose = null;
	
    /**
     * Pairs a key button's view id with the KeyEvent code it types and the ToneGenerator tone it
     * plays.
     */
    private class KeycodeMap {
        public int mResId;
        public int mKeyCode;
        public int mToneCode;
        public KeycodeMap(int resId, int keyCode, int toneCode) {
            mResId = resId;
            mKeyCode = keyCode;
            mToneCode = toneCode;
        }
    }
	/**
	 * Empties the field and nulls the stored number; it uses mDigits, which is found only in
	 * onMeasure, so call it after the first measure pass.
	 */
	public void SetCurrentInputNumber(String strInputNumber)
	{
		mCurrentPhoneNumber = null;
		mDigits.setText("");
	}
	/**
	 * The DTMF_TONE_WHEN_DIALING setting is read only here, defaulting to enabled, so later
	 * changes to it are not seen by this instance. The generator is created at most once under the
	 * lock; if construction throws, it stays null, and playTone and stopTone then log and return.
	 */
	private void initToneGenerator()
	{
		mDTMFToneEnabled = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		// create the local tone generator
		synchronized(mToneGeneratorLock)
		{
			if(mToneGenerator == null)
			{
				try
				{
					mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
				}
				catch(RuntimeException e)
				{
					Log.w(TAG, "Exception caught while creating local tone generator: " + e);
					mToneGenerator = null;
				}
			}
		}
	}
	
	/**
	 * Clearing first means a repeated call does not duplicate entries. The tone numbers follow
	 * ToneGenerator's DTMF constants: 0 to 9 are the digits, 10 is star and 11 is pound.
	 */
	private void initKeyCode()
	{	
		mKeyCodeMaps.clear();
		KeycodeMap codemap = new KeycodeMap(R.id.dialpad_num_one, KeyEvent.KEYCODE_1, 1);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_two, KeyEvent.KEYCODE_2, 2);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_three, KeyEvent.KEYCODE_3, 3);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_four, KeyEvent.KEYCODE_4, 4);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_five, KeyEvent.KEYCODE_5, 5);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_six, KeyEvent.KEYCODE_6, 6);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_seven, KeyEvent.KEYCODE_7, 7);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_eight, KeyEvent.KEYCODE_8, 8);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_nine, KeyEvent.KEYCODE_9, 9);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_zero, KeyEvent.KEYCODE_0, 0);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_pound, KeyEvent.KEYCODE_POUND, 11);
		mKeyCodeMaps.add(codemap);
		codemap = new KeycodeMap(R.id.dialpad_num_star, KeyEvent.KEYCODE_STAR, 10);
		mKeyCodeMaps.add(codemap);
	}
	
	/**
	 * Returns -1 for an id not in the map, such as a non-key view; onPressed then skips the key
	 * handling.
	 */
	private int getKeyCodeValue(int resId)
	{
		for(int i=0; i<mKeyCodeMaps.size(); i++)
		{
			if(resId == mKeyCodeMaps.get(i).mResId)
			{
				return mKeyCodeMaps.get(i).mKeyCode;
			}
		}
		return -1;
	}
	
	/**
	 * Returns -1 for an unmapped code; KEYCODE_DEL is unmapped, so delete acts without a tone.
	 */
	private int getToneValue(int keyCode)
	{		
		for(int i=0; i<mKeyCodeMaps.size(); i++)
		{
			if(keyCode == mKeyCodeMaps.get(i).mKeyCode)
			{
				return mKeyCodeMaps.get(i).mToneCode;
			}
		}
		return -1;	
	}
	
	/**
	 * The key map, tone generator and vibrator are set up once here, while view lookup is left to
	 * onMeasure. The layout is inflated as children of this view.
	 */
	public DialPad(Context context) {
		super(context);
		mContext = context;
		
		//init key code
		initKeyCode();
		
		//init tone generator
		initToneGenerator();

		// vibrate
		mDialpadVibrator = new DialpadVibrator(mContext);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.fragment_contact_dialpad_popwindow, this, true);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.d(TAG, "onFinishInflate");
	}
	
	/**
	 * This runs on every onMeasure, so the lookups and listener registrations are repeated each
	 * layout pass. Listener setters replace the old listener, and InitEditText removes the pad's
	 * TextWatcher before adding it again.
	 */
	private void intView() {
		InitEditText();
		InitNumberkey();
		InitDeleteText();

		mCall = (Button) findViewById(R.id.diapad_voice_call_btn);
		mMessage = (Button) findViewById(R.id.diapad_send_message);
		mVideoPush = (Button) findViewById(R.id.diapad_video_push);
		mVideoPull = (Button) findViewById(R.id.diapad_video_pull);
		mClose = (ImageView) findViewById(R.id.diapad_close);

		mCall.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		mVideoPush.setOnClickListener(this);
		mVideoPull.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}
	
	/**
	 * DialerKeyListener limits key input to dialable characters. The cursor starts hidden; onClick
	 * and onLongClick show it.
	 */
	private void InitEditText() {
		mDigits = (DigitsEditText) findViewById(R.id.diapad_edt);
		mDigits.setKeyListener(DialerKeyListener.getInstance());
		mDigits.setOnClickListener(this);
		mDigits.setOnKeyListener(this);
		mDigits.setOnLongClickListener(this);
		mDigits.removeTextChangedListener(this);
		mDigits.addTextChangedListener(this);
		
		mDigits.setCursorVisible(false);
	}
	
	/**
	 * The delete image may be missing from the layout; in that case no listeners are set.
	 */
	private void InitDeleteText() 
	{
		mDelete = (ImageView) findViewById(R.id.diapd_del_img);
		if (null != mDelete) 
		{
			mDelete.setOnClickListener(this);
			mDelete.setOnLongClickListener(this);
		}
	}
	
	/**
	 * Casts each mapped id to DialpadImageButton, so every key in mKeyCodeMaps must be that type
	 * in the layout.
	 */
	private void InitNumberkey() {
		for(int i=0; i<mKeyCodeMaps.size(); i++)
		{
			DialpadImageButton button = (DialpadImageButton) findViewById(mKeyCodeMaps.get(i).mResId);
			button.setOnPressedListener(this);
		}
	}
	/**
     * Plays the specified tone for durationMs milliseconds.
     *
     * Tones are played only if the "Audible touch tones" user preference is checked,
     * and are NOT played if the device is in silent or vibrate mode.
     *
     * @param tone a tone code from {@link ToneGenerator}
     * @param durationMs tone length.
     */
    private void playTone(int tone, int durationMs) {
        // if local tone playback is disabled, just return.
        if (!mDTMFToneEnabled) {
            return;
        }

        // Also do nothing if the phone is in silent mode.
        AudioManager audioManager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The silent and vibrate ringer modes both mute the tone; the mode is read on each call,
        // so a change applies to the next press.
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
            || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
            	Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }

            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, durationMs);
        }
    }
    
    /**
     * Drives the field as if a hardware key were pressed. For example, with 32 characters in the
     * field, pressing 5 still plays its tone but adds nothing, while KEYCODE_DEL from the delete
     * image still removes a character.
     */
    private void keyPressed(int keyCode) {
        int toneCode = getToneValue(keyCode);
        if(toneCode >= 0)
        {// play corresponding tone
        	// With TONE_LENGTH_INFINITE the tone keeps sounding until stopTone runs on release.
        	playTone(toneCode,TONE_LENGTH_INFINITE);
        }
        if (null != mDialpadVibrator) 
        {
        }
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);  
        if (mDigits.length() < MAX_DIALPAD_PHONENUMBER_CHAR_COUNT || keyCode == KeyEvent.KEYCODE_DEL) {
            mDigits.onKeyDown(keyCode, event);
            mDigits.requestFocus();
        }
        int length = mDigits.length();
        // The cursor is hidden again only when the caret sits at the end with nothing selected; a
        // caret the user placed elsewhere stays visible.
        if (length == mDigits.getSelectionStart() && length == mDigits.getSelectionEnd()) 
        {
        	mDigits.setCursorVisible(false);
        }
    }
    
    /**
     * Does nothing when tones are disabled; in that case playTone never started one.
     */
    private void stopTone() {
        if (mDTMFToneEnabled) {
            synchronized (mToneGeneratorLock) {
                if (mToneGenerator == null) {
                	Log.w(TAG, "stopTone: mToneGenerator == null");
                    return;
                }
                mToneGenerator.stopTone();
            }
        }
    }
    
	/**
	 * Each press adds one to mDialpadPressCount and each release subtracts one, and the tone stops
	 * only when the count reaches zero. With two keys held, releasing one leaves the latest tone
	 * playing. A release with no counted press would make the count negative, so the count is
	 * reset to zero and the tone stopped.
	 */
	@Override
	public void onPressed(View view, boolean pressed) {
		Log.d(TAG, "onPressed(). view: " + view + ", pressed: " + pressed);
		if(true == pressed)
		{
			int keyCode = getKeyCodeValue(view.getId());
			if(keyCode > 0)
			{
				keyPressed(keyCode);
			}
			mDialpadPressCount++;
		}
		else
		{
			// Skips the pressed-state animation so the key redraws in its released look at once.
			view.jumpDrawablesToCurrentState();
			
			mDialpadPressCount--;
            if (mDialpadPressCount < 0) {
                stopTone();
                mDialpadPressCount = 0;
            } else if (mDialpadPressCount == 0) {
                stopTone();
            }
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Rebuilt from the whole field on every change and trimmed of surrounding whitespace.
		mCurrentPhoneNumber = mDigits.getText().toString().trim();
		Log.d(TAG, "mCurrentPhoneNumber="+mCurrentPhoneNumber );

		if (true == isDigitsEmpty()) 
		{
			mDigits.setCursorVisible(false);
		}
		
		if(mCurrentPhoneNumber.equals(HIDE_SETTING_CODE))//隐藏设置输入的秘密代码
		{
			Intent intent = new Intent();
			intent.setClass(mContext, MDSHideSettingActivity.class);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
		// Returning false leaves every key event to the field's own handling.
		return false;
	}

	/**
	 * Long-pressing delete clears the whole field and returns true, which consumes the event so no
	 * click follows. Long-pressing the field shows the cursor but returns false, so the field's
	 * own long-press handling still runs.
	 */
	@Override
	public boolean onLongClick(View arg0) {
		boolean Longclick = false;
		Editable digits = mDigits.getText();
		int viewId = arg0.getId();
		switch (viewId) 
		{
		case R.id.diapd_del_img:
			digits.clear();
			mDelete.setPressed(false);
			Longclick = true;
			break;

		case R.id.diapad_edt:
			mDigits.setCursorVisible(true);
			Longclick = false;
			break;

		default:
			break;
		}
		return Longclick;
	}
	
	private boolean isDigitsEmpty() {
	        return mDigits.length() == 0;
	}

	/**
	 * Delete removes one character through keyPressed, and clicking a non-empty field shows its
	 * cursor. After the switch, each click from any wired view goes on to the listener.
	 */
	@Override
	public void onClick(View arg0) {
		int viewId = arg0.getId();
		switch (viewId) {
		case R.id.diapd_del_img:
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;

		case R.id.diapad_edt:
			if (!isDigitsEmpty()) 
			{
				mDigits.setCursorVisible(true);
			}
			break;

		default:

			break;
		}

		mOnDialListener.onDial(arg0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The children exist once super.onMeasure has run, so intView can look them up here.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		intView();
	}



}
