/*
 * Hosts the SMS screens in one activity and swaps them through a small state machine. Each inner
 * MessageState decides which state an action leads to. When a state's onCreate runs, it sets
 * mLastFragment and mContentFragment and calls showContentFragment, which hides, removes or
 * replaces fragments in R.id.message_base_content. Incoming intents pick the first state and its
 * arguments, and tab clicks and the Back key drive later transitions through getNextState and
 * onChanged. onResume and onPause attach and detach the activity as the dialog context of the
 * shared UpdateManagerApp, and on one device model onResume also prompts for lock-screen display
 * and battery-optimization settings.
 */
package com.valtanor.ui.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.valtanor.R;
import com.valtanor.common.DeviceInfo;
import com.valtanor.system.update.UpdateManagerApp;
import com.valtanor.ui.MDSCameraContactFragment;
import com.valtanor.ui.MDSContactFragment;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.agp.ui.MDSAGPFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivitySmsBase extends ActivityBase 
	{

	public static final String TAG = "ActivitySmsBase";
	public static final String KEY_STATE = "key_state";
	private static final int REQUEST_IGNORE_BATTERY_OPT_CODE = 10;
	
	/**
	 * Fragment currently shown in R.id.message_base_content; every state's onCreate replaces it
	 * before calling showContentFragment.
	 */
	private Fragment mContentFragment;
	/**
	 * The fragment shown before the last state change, which showContentFragment hides or removes.
	 */
	private Fragment mLastFragment;
	/**
	 * Created once by ThreadsState and reused on every later return to the thread list, so it
	 * keeps the arguments of its first creation.
	 */
	private FragmentThreadsList mFragmentThreadsList = null;
	public static final String ACTION_NEW_MESSAGE = "com.ztegota.zxtssms.new.message";
	public static final String ACTION_CONVERSATIONS = "com.ztegota.zxtssms.conversations";
	public static final String ACTION_CONVERSATIONS_LIST = "com.ztegota.zxtssms.thread.list";
	
	/**
	 * Set until the first intent has built a state, so only the first intent and later intents
	 * carrying a "number" extra rebuild the screen.
	 */
	private boolean firstTime = true;
	private MessageState mCurrentState;
	private UpdateManagerApp mUpdateManagerApp = null;

	/**
	 * Two-slot window of key timestamps in uptime milliseconds: slot 0 holds the previous key
	 * event and slot 1 the latest, compared in onKeyDown.
	 */
	private long[] mHits = new long[2];
	
	/**
	 * Nonzero "newmessage" extra from the last intent; onResume uses it once to jump to tab 0 and
	 * then resets it.
	 */
	private int mNewMessage = 0;

	public static final int LEFT_BUTTON = R.id.titlebar_left_button; 
	public static final int RIGHT_BUTTON = R.id.titlebar_right_button;
	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy; getInstance
	 * returns null outside that span.
	 */
	static Activity instance = null;
	public static final String APP_OPS_SERVICE = "appops";
	
	public static final int CHANGE_NORMAL = 1;
	public static final int CHANGE_DELETE = 2;
	public static final int START_DELETE = 3;
	public static final int UPDATE_COUNT = 4;
	public static final int REFRESH_LIST = 5;
	public static final int SEND_MESSAGE = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before initDataFromIntent so that code reached from the first state's onCreate
		// can already find this activity through getInstance.
		instance = this;
		initDataFromIntent(getIntent());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
 
	/**
	 * Does nothing below Android M. Otherwise, if the package is not exempt from battery
	 * optimization, it shows a dialog whose OK button opens the app details settings page for this
	 * package. It returns true in every case, and onResume ignores the result.
	 */
	private boolean isIgnoringBatteryOptimizations() {
	    boolean isIgnoring = false;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        String packageName = getPackageName();
	        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
	        Log.i("pm123", "isIgnoringBatteryOpt return ret" + isIgnoring);
	  
	        if (!isIgnoring) {
		        Log.i("pm123", "show IgnorBatteryOpt dialog");
	            Dialog dialog = new AlertDialog.Builder(this).setMessage(R.string.ignore_battery_saving_permission).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            }).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	Log.i("pm123", "positive button to set ignore");
	                    Intent intent = new Intent();  
	                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");  
	                    intent.setData(Uri.fromParts("package", ActivitySmsBase.this.getPackageName(), null));  
	                    startActivity(intent);
	                }
	            }).create();
	            dialog.show();//show
		        Log.i("pm123", "show dialog end");
	        }
	    }
	    return true;
	}

	
	@SuppressLint("WrongConstant") 
	private int checkShownOnLockScreenPermission(){
		int mode = 0;
	    if (Build.VERSION.SDK_INT < 19) {
	      return mode;
	    }
	    else{
	    	AppOpsManager aom = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
	 
		    // 获取AppOpsManager的Class对象
		    Class appOpsClass = aom.getClass(); 
		    // 获取checkOpNoThrow所需要的参数类型
		    Class[] cCheckArgs = { int.class, int.class, String.class };
		    // 获取checkOpNoThrow方法
		    Method checkOpNoThrowMethod; 
		    try {
		      checkOpNoThrowMethod = appOpsClass.getDeclaredMethod("checkOpNoThrow", cCheckArgs);
		      String pkg = getApplicationContext().getPackageName();
		      // hidden op code for showing the app on the lock screen
		      final int OP_SHOW_ON_LOCKSCREEN = 74;
		      // getApplicationInfo()即为ContextWrapper的方法
		      int uid = getApplicationInfo().uid;
		      // checkOpNoThrow takes (op, uid, packageName) and returns a boxed int, which is
		      // unboxed into mode.
		      mode = (Integer)checkOpNoThrowMethod.invoke(aom, OP_SHOW_ON_LOCKSCREEN, uid, pkg);

		      Log.i(TAG, "call checkOpNoThrow get " + mode);
		      // Only a mode of 1 shows the dialog; its OK button opens the same app details
		      // settings page as the battery dialog.
		      if(mode == 1){
			      Log.i(TAG, "call setUidMode as mode now 1");
			      
					Dialog dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.display_on_lockscreen_permission)
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
			                Intent intent = new Intent();  
			                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");  
			                intent.setData(Uri.fromParts("package", ActivitySmsBase.this.getPackageName(), null));  
			                startActivity(intent);
						}
					}).create();
				  dialog.show();
			      Log.i(TAG, "call setUidMode mode 0");

		      }
		    } catch (NoSuchMethodException e) { 
		      e.printStackTrace();
		    } catch (IllegalAccessException e) { 
		      e.printStackTrace();
		    } catch (InvocationTargetException e) { 
		      e.printStackTrace();
		    }
	    }
	    return mode;
	}
	
	private void initDataFromIntent(Intent intent) {
		Log.d(TAG,"--initDataFromIntent");
		if (intent != null) {
			String action = intent.getAction();
			Log.d(TAG,"action---" + action);
			Log.d(TAG,"CurrentFocus---" + getWindow().getCurrentFocus());
			// A state is picked only for a non-empty action on the first intent or on an intent
			// that carries "number". An unknown action leaves mCurrentState unchanged.
			if (!TextUtils.isEmpty(action) && (firstTime || intent.getStringExtra("number") != null)) {
				//check action from out of app.
				if (action.equals(ACTION_NEW_MESSAGE)) {
					mCurrentState = new NewMessageState();
				} else if (action.equals(ACTION_CONVERSATIONS)) {
					mCurrentState = new MessagesState();
				} else if (action.equals(ACTION_CONVERSATIONS_LIST)) {
					mCurrentState = new ThreadsState();
				} 
			} 
			// Falls back to the thread list when nothing was picked. For example, a first launch
			// with no action starts in ThreadsState.
			mCurrentState = mCurrentState == null ? new ThreadsState() : mCurrentState;
			
			Bundle args = new Bundle();
			args.putString("number", intent.getStringExtra("number"));
			args.putString("person", intent.getStringExtra("person"));
			Log.d(TAG,"person:"+intent.getStringExtra("person")+"number:"+intent.getStringExtra("number"));
			args.putString("number", intent.getStringExtra("number"));
			args.putString("person", intent.getStringExtra("person"));
			args.putString("chattype", intent.getStringExtra("chattype"));
			args.putString("usertype", intent.getStringExtra("usertype"));
			// Later intents without "number" skip onCreate, so the visible fragment stays as it is
			// while mNewMessage is still updated below.
			if (firstTime || intent.getStringExtra("number") != null) {
			    firstTime = false;
				mCurrentState.onCreate(args);
			}
			
			// Fetched lazily here because onResume and onPause call it unconditionally; they
			// depend on onCreate having reached this line with a non-null intent.
			if(mUpdateManagerApp == null)
				mUpdateManagerApp = UpdateManagerApp.getInstance();			
			
			mNewMessage = intent.getIntExtra("newmessage", 0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Runs before super. Because setIntent is never called, getIntent() keeps returning the
		// launching intent.
		initDataFromIntent(intent);
		super.onNewIntent(intent);
	}


	@Override
	protected void onDestroy() {
		Log.d(TAG,"--ondestory");
		super.onDestroy();
		// The update receiver belongs to the application (MDSApplication registers it), so the
		// screen leaves it registered.
		instance = null;
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "--onresume--needShowUpdateDialog:" + UpdateManagerApp.needShowUpdateDialog);
		super.onResume();
		// Gives the update manager this activity for dialogs; onPause revokes it, so update
		// dialogs appear only while the screen is resumed.
		mUpdateManagerApp.initDiaContextFromBase(ActivitySmsBase.this);
		if (mContentFragment instanceof FragmentThreadsList) {
			Log.d(TAG, "--the fragment is FragmentThreadsList--update ");
			((FragmentThreadsList) mContentFragment).initTitle();
		}
		if (UpdateManagerApp.needShowUpdateDialog) {
			Log.d(TAG, "needShowUpdateDialog");
			// Cleared before showing, so a pending update dialog is shown once, not on every
			// resume.
			UpdateManagerApp.needShowUpdateDialog = false;
			mUpdateManagerApp.showUpdateDialog();
		}
		
		Log.d(TAG, "--mNewMessage " + mNewMessage);

		// Switches to tab 0, which sends ACTION_INFO_SHARE. From an MDS state this returns to
		// ThreadsState; ThreadsState has no transition for it, so changeMessageState only logs an
		// error.
		if( mNewMessage != 0){
			 onTabSelectChanged(0, null);
			 mNewMessage = 0;
		}
		
		Log.i(TAG, "--onResume call checkShownOnLockScreenPermission " + android.os.Build.MODEL);		
        // The lock-screen and battery prompts run only on the device model that DeviceInfo checks,
        // and they run again on every resume while those settings stay off.
        if(DeviceInfo.isNubiaNX612J()){
        	checkShownOnLockScreenPermission();
        	isIgnoringBatteryOptimizations();
        }
	}

	
	/**
	 * Expects a state's onCreate to have set mLastFragment and mContentFragment first. The thread
	 * list is a single reused instance that is shown again if still added, and replaced into the
	 * container otherwise. A message list being left is hidden rather than removed, so it stays in
	 * the manager. Any other previous fragment is removed. All commits allow state loss, so they
	 * can run after onSaveInstanceState.
	 */
	public void showContentFragment() {
		if (mContentFragment instanceof FragmentThreadsList) {
			// mFragmentThreadsList is non-null here because mContentFragment only becomes the
			// thread list after ThreadsState.onCreate creates it.
			if (mFragmentThreadsList.isAdded()) {
				if (mLastFragment != mFragmentThreadsList) {
					getFragmentManager().beginTransaction().remove(mLastFragment).show(mFragmentThreadsList).commitAllowingStateLoss();
				}
			} else {
				getFragmentManager().beginTransaction().replace(R.id.message_base_content, mFragmentThreadsList).commitAllowingStateLoss();
			}
		} else { 
			if (mLastFragment instanceof FragmentMessagesList) {
				getFragmentManager().beginTransaction().hide(mLastFragment).add(R.id.message_base_content, mContentFragment).commitAllowingStateLoss();
			} else if (mLastFragment == null) {
				getFragmentManager().beginTransaction().add(R.id.message_base_content, mContentFragment).commitAllowingStateLoss();
			} else {
				getFragmentManager().beginTransaction().remove(mLastFragment).add(R.id.message_base_content, mContentFragment).commitAllowingStateLoss();
			}
		}
	}
	
	
	public void callUpdateServiceFragment(Message message){
		// Messages are forwarded only when the current fragment implements FragmentRelation;
		// otherwise they are dropped.
		if (mContentFragment instanceof FragmentRelation) {
			((FragmentRelation)mContentFragment).updateFragment(message);
		}
	}
	
	/**
	 * change another state base action changed by state, in the states framework.
	 * 
	 * <p>
	 * in the changeMessageState state will request current state can tansfer to another state
	 * with the action, if the next state is not null, will send onchanged to current state
	 * to notify state next state of changed progress.
	 * 
	 * @param action show the target of state changed.
	 * @param args base parameter for Fragment
	 */
	public void changeMessageState(MessageState.StateAction action, Bundle args) {
	
		// The arguments reach only the next state's onCreate through onChanged. mCurrentState is
		// swapped after the new fragment is shown, and stays unchanged when no transition exists.
		MessageState next = mCurrentState.getNextState(action);
		if (next == null) {
			Log.e(TAG, "the action have not next state please check !!!");
		} else {
			mCurrentState.onChanged(next, args);
			mCurrentState = next;
		}
	}

	public MessageState getCurrentState() {
		return mCurrentState;
	}

	/**
	 * connect messagestate framework. as a current top state, will request next state
	 * when onkeydown action is KEYCODE_BACK, so onKeyDown state to action ACTION_BACK ,
	 * getNextState state to action ACTION_BACK, will get the target state.
	 * 
	 * <p>
	 * state framework will presented R.id.message_base_content with Fragment.
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// this code is fond quit activity or application need press key "Back"
		// twice. so if two "Back" press into 1 second, move the task to back.

		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		// The shift runs before any key or action check, so the window holds the last two events
		// passed here for any key, not only Back.
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// Back first leaves any non-normal mode of a FragmentRelation fragment, such as
				// batch delete, and consumes the key.
				if(mContentFragment instanceof FragmentRelation && !((FragmentRelation) mContentFragment).isNormalState()){
					// Each fragment type leaves its own mode: both lists return to normal, and the
					// new-message screen hides its choice panel.
					if(mContentFragment instanceof FragmentThreadsList){
						((FragmentThreadsList) mContentFragment).changeNormal();
					} else if(mContentFragment instanceof FragmentMessagesList){
						((FragmentMessagesList) mContentFragment).changeNormal();
					} else if(mContentFragment instanceof FragmentNewMessage){
						((FragmentNewMessage) mContentFragment).hideFragmentChoice();
					}

					return true;
				}
				
				
				// ask the current state for the state to go back to
				MessageState next = mCurrentState.getNextState(MessageState.StateAction.ACTION_BACK);
				Log.d(TAG, "back key down :" + next + " current state:" + mCurrentState);
				if (next == null) {
					// No state target exists, for example on the thread list or an MDS screen. The
					// back stack is popped, which removes one of the entries that
					// onTabSelectChanged adds.
					getFragmentManager().popBackStack();
					
					// Example: presses at 5000 ms and 5600 ms differ by 600, which is under 1000,
					// so the task moves back and super.onKeyDown still runs. At 5000 and 6200 the
					// key is reported as not handled.
					if(mHits[mHits.length-1] - mHits[0] < 1000){
						moveTaskToBack(false);
					}else{
						return false;
					}
					
				} else {
					// Same transition as changeMessageState, with an empty Bundle as the new
					// screen's arguments.
					mCurrentState.onChanged(next, new Bundle());
					mCurrentState = next;
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public static Activity getInstance() {
		return instance;
	}

	/**
	 * Thread-list state. Besides the five transitions in the switch, any other action, including
	 * ACTION_BACK and ACTION_INFO_SHARE, yields null.
	 */
	class ThreadsState implements MessageState {

		@Override
		public MessageState getNextState(StateAction action) {
			MessageState state = null;

			switch (action) {
			case ACITON_MESSAGES:
				state = new MessagesState();
				break;
			case ACTION_NEW_MESSAGE:
				state = new NewMessageState();
				break;

			case ACTION_CONTACT:
				state = new MdsContactState();
				break;
			case ACTION_FIGURE_PASS:
				state = new MdsCameraContactState();
				break;
			case ACTION_AGP:
				state = new MdsAGPState();
				break;
			default:
				break;
			}
			return state;
		}

		@Override
		public void onChanged(MessageState newState, Bundle args) {
			if (newState != null) {
				newState.onCreate(args);
			}
		}

		@Override
		public void onCreate(Bundle args) {
			if (mFragmentThreadsList == null) {
				mFragmentThreadsList = new FragmentThreadsList();
				mFragmentThreadsList.setArguments(args);
			}
			// Records the outgoing fragment so showContentFragment can hide or remove it.
			mLastFragment = mContentFragment;
			mContentFragment = mFragmentThreadsList;
			showContentFragment();
		}
	}

	class MessagesState implements MessageState {

		@Override
		public MessageState getNextState(StateAction action) {
			MessageState state = null;

			switch (action) {
			// Back is the only transition out of a conversation, and it returns to the thread
			// list.
			case ACTION_BACK:
				state = new ThreadsState();
				break;
			default:
				break;
			}
			return state;
		}

		@Override
		public void onCreate(Bundle args) {

			mLastFragment = mContentFragment;
			// A new FragmentMessagesList is built on every entry, so each conversation gets fresh
			// arguments, unlike the reused thread list.
			mContentFragment = new FragmentMessagesList();
			mContentFragment.setArguments(args);
			showContentFragment();

		}

		@Override
		public void onChanged(MessageState newState, Bundle args) {
			if (newState != null) {
				newState.onCreate(args);
			}
		}
	}

	class NewMessageState implements MessageState {

		@Override
		public MessageState getNextState(StateAction action) {
			MessageState state = null;

			switch (action) {
			// Back returns to the thread list, and ACTION_NEXT moves on to the conversation
			// screen.
			case ACTION_BACK:
				state = new ThreadsState();
				break;
			case ACTION_NEXT:
				state = new MessagesState();
				break;

			default:
				break;
			}
			return state;
		}

		@Override
		public void onCreate(Bundle args) {
			mLastFragment = mContentFragment;
			mContentFragment = new FragmentNewMessage();
			mContentFragment.setArguments(args);
			showContentFragment();
			
			Log.d(TAG,"this current focus is:" + getWindow().getCurrentFocus());
		}

		@Override
		public void onChanged(MessageState newState, Bundle args) {
			if (newState != null) {
				newState.onCreate(args);
			}
		}
	}
	
	/**
	 * The three MDS states link to one another and return to the thread list through
	 * ACTION_INFO_SHARE. None handles ACTION_BACK, so Back on these screens falls through to the
	 * back-stack and double-press logic.
	 */
	class MdsContactState implements MessageState {

		@Override
		public MessageState getNextState(StateAction action) {
			MessageState state = null;

			switch (action) {
			case ACTION_FIGURE_PASS:
				state = new MdsCameraContactState();
				break;
			case ACTION_AGP:
				state = new MdsAGPState();
				break;
			case ACTION_INFO_SHARE:
				state = new ThreadsState();
				break;

			default:
				break;
			}
			return state;
		}

		@Override
		public void onCreate(Bundle args) {
			mLastFragment = mContentFragment;
			// Each entry builds a new fragment; the same holds for the camera and AGP states
			// below.
			mContentFragment = new MDSContactFragment();
			mContentFragment.setArguments(args);
			showContentFragment();
			
		}

		@Override
		public void onChanged(MessageState newState, Bundle args) {
			if (newState != null) {
				newState.onCreate(args);
			}
		}

	}
	
	class MdsCameraContactState implements MessageState {

		@Override
		public MessageState getNextState(StateAction action) {
			MessageState state = null;

			switch (action) {
			case ACTION_CONTACT:
				state = new MdsContactState();
				break;
			case ACTION_AGP:
				state = new MdsAGPState();
				break;
			case ACTION_INFO_SHARE:
				state = new ThreadsState();
				break;

			default:
				break;
			}
			return state;
		}

		@Override
		public void onCreate(Bundle args) {
			mLastFragment = mContentFragment;
			mContentFragment = new MDSCameraContactFragment();
			mContentFragment.setArguments(args);
			showContentFragment();

		}

		@Override
		public void onChanged(MessageState newState, Bundle args) {
			if (newState != null) {
				newState.onCreate(args);
			}
		}

	}	

	class MdsAGPState implements MessageState {

		@Override
		public MessageState getNextState(StateAction action) {
			MessageState state = null;

			switch (action) {
			case ACTION_CONTACT:
				state = new MdsContactState();
				break;
			case ACTION_INFO_SHARE:
				state = new ThreadsState();
				break;

			case ACTION_FIGURE_PASS:
				state = new MdsCameraContactState();
				break;
				
			default:
				break;
			}
			return state;
		}

		@Override
		public void onCreate(Bundle args) {
			mLastFragment = mContentFragment;
			mContentFragment = new MDSAGPFragment();
			mContentFragment.setArguments(args);
			showContentFragment();

		}

		@Override
		public void onChanged(MessageState newState, Bundle args) {
			if (newState != null) {
				newState.onCreate(args);
			}
		}

	}
	 
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("updatecrash", "ActivitySmsBase onPause call UpdateManagerApp revoke");
		mUpdateManagerApp.revokeDiaContext();
	}

	public void setSelectBottom(int index) {
		mBottomTab.setSelectIndex(index);
	}
	
	@Override
	public void onTabSelectChanged(int index, View view) {
		Log.i(TAG, "onTabSelectChanged " + index);
		// The tab layout depends on the AGP setting. Without it, tabs 0 to 2 map to info share,
		// figure pass and contact. With it, tabs 0 to 3 map to info share, AGP, figure pass and
		// contact. Other indices do nothing.
		if (!MDSSettingUtils.getInstance().getAGPSetting()) {
			switch (index) {
			case 0:
				changeMessageState(MessageState.StateAction.ACTION_INFO_SHARE,
						new Bundle());
				// Commits a transaction with no operations but a back-stack entry; each tab change
				// leaves one entry for onKeyDown's popBackStack to consume.
				getFragmentManager().beginTransaction().addToBackStack(null).commit();
				break;

			case 1:
				changeMessageState(MessageState.StateAction.ACTION_FIGURE_PASS,
						new Bundle());
				getFragmentManager().beginTransaction().addToBackStack(null).commit();
				break;

			case 2:
				changeMessageState(MessageState.StateAction.ACTION_CONTACT, new Bundle());
				getFragmentManager().beginTransaction().addToBackStack(null).commit();
				break;
			default:
				break;
			}
		} else {
			switch (index) {
			case 0:
				changeMessageState(MessageState.StateAction.ACTION_INFO_SHARE,
						new Bundle());
				getFragmentManager().beginTransaction().addToBackStack(null).commit();
				break;

			case 1:
				changeMessageState(MessageState.StateAction.ACTION_AGP, new Bundle());
				getFragmentManager().beginTransaction().addToBackStack(null).commit();
				break;
				
			case 2:
				changeMessageState(MessageState.StateAction.ACTION_FIGURE_PASS,
						new Bundle());
				getFragmentManager().beginTransaction().addToBackStack(null).commit();
				break;
			case 3:
				changeMessageState(MessageState.StateAction.ACTION_CONTACT, new Bundle());
				getFragmentManager().beginTransaction().addToBackStack(null).commit();
				break;
			default:
				break;
			}
		}
	}
}
