/*
 * Shows one SMS content fragment at a time, chosen by a small state machine of inner MessageState
 * classes. The intent action picks the first state, and the intent extras are copied into a
 * Bundle. Each state's onCreate builds a new fragment from that Bundle and replaces the content
 * container with it, writing mContentFragment. changeMessageState and the back key ask the current
 * state for its successor, let the old state create the successor's fragment, and only then
 * reassign mCurrentState. The menu, the back key and callUpdateServiceFragment all act on
 * whichever fragment mContentFragment currently holds.
 */
package com.valtanor.gh650.sms;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.ui.sms.MessageState;

public class ActivitySmsBase extends GotaActivity {

    public static final String TAG = "ActivitySmsBase";
    public static final String ACTION_NEW_MESSAGE = "com.ztegota.zxtssms.GH650.new.message";
    public static final String ACTION_CONVERSATIONS_LIST = "com.ztegota.zxtssms.GH650.thread.list";
    public static final String ACTION_CONVERSATIONS = "com.ztegota.zxtssms.GH650.conversations";
    /**
     * These alias the title bar button resource ids.
     */
    public static final int LEFT_BUTTON = R.id.titlebar_left_button;
    public static final int RIGHT_BUTTON = R.id.titlebar_right_button;
    public static final int CHANGE_NORMAL = 1;
    public static final int CHANGE_DELETE = 2;
    public static final int START_DELETE = 3;
    public static final int UPDATE_COUNT = 4;
    public static final int REFRESH_LIST = 5;
    public static final int SEND_MESSAGE = 6;
    public static final String KEY_STATE = "key_state";

    /**
     * Assigned in initDataFromIntent and replaced on every successful transition.
     */
    private MessageState mCurrentState;
    private Fragment mContentFragment;
    private GotaOptionMenu mMenu = null;
    /**
     * Built once from the intent and reused for back transitions, so a fragment created by back
     * gets the original extras, not the args given to changeMessageState.
     */
    private Bundle mArgs = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.message_base_activity_gh650);
        initDataFromIntent();
    }

    /**
     * For example, ACTION_CONVERSATIONS gives MessagesState, while ACTION_CONVERSATIONS_LIST, a
     * null action or any other action gives ThreadsState. Missing string extras are stored as null
     * and a missing peopletype as 0.
     */
    private void initDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null){
            String action = intent.getAction();
            if (ACTION_NEW_MESSAGE.equals(action)) {
                mCurrentState = new NewMessageState();
            } else if (ACTION_CONVERSATIONS.equals(action)) {
                mCurrentState = new MessagesState();
            } else {
                mCurrentState = new ThreadsState();
            }
            mArgs = new Bundle();
            Log.d(TAG,"number--"+intent.getStringExtra("number"));
            mArgs.putString("number",intent.getStringExtra("number"));
            mArgs.putString("person",intent.getStringExtra("person"));
            mArgs.putString("chattype", intent.getStringExtra("chattype"));
            mArgs.putInt("peopletype", intent.getIntExtra("peopletype", 0));
            mCurrentState.onCreate(mArgs);
        }
    }

    /**
     * The fragment is replaced without a back stack entry, so navigation back depends on the state
     * machine rather than on the FragmentManager.
     */
    public void showContentFragment(){

        Log.d(TAG,"showContentFragment");
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.message_base_content, mContentFragment)
                .commit();
    }

    /**
     * The message is forwarded only when the current fragment is a FragmentRelation; otherwise it
     * is dropped.
     */
    public void callUpdateServiceFragment(Message msg){
        if (mContentFragment instanceof FragmentRelation){
            ((FragmentRelation)mContentFragment).updateFragment(msg);
        }
    }

    public void changeMessageState(MessageState.StateAction action,Bundle args ){
        Log.d(TAG,"changeMessageState");
        // When the state has no successor for the action, only an error is logged and the current
        // state stays.
        MessageState next = mCurrentState.getNextState(action);
        if (next == null) {
            Log.e(TAG,"the action have not next state please check !!!");
        } else {
            // onChanged runs before the reassignment, so the new fragment is built and shown while
            // mCurrentState still refers to the old state.
            mCurrentState.onChanged(next, args);
            mCurrentState = next;
        }
    }

    public MessageState getCurrentState() {
        return mCurrentState;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first leaves any non-normal mode of the fragment, such as a delete selection,
            // and consumes the key. Only a fragment in its normal state lets back change state or
            // finish.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.d("missyou","----------------------"+((FragmentRelation)mContentFragment).isNormalState());
                if (!((FragmentRelation)mContentFragment).isNormalState()) {
                    if (mContentFragment instanceof FragmentThreadsList) {
                        ((FragmentThreadsList)mContentFragment).changeNormal();
                    } else if (mContentFragment instanceof FragmentMessagesList) {
                        ((FragmentMessagesList)mContentFragment).changeNormal();
                    } else if (mContentFragment instanceof FragmentNewMessage) {
                        ((FragmentNewMessage)mContentFragment).hideFragmentChoice();
                    }
                    return true;
                }
                // For example, from NewMessageState back gives MessagesState, which rebuilds the
                // messages list from mArgs. MessagesState and ThreadsState return null for back,
                // so the activity finishes.
                MessageState next = mCurrentState.getNextState(MessageState.StateAction.ACTION_BACK);
                Log.d(TAG,"back key down :"+next+" current state:"+mCurrentState);
                if (next != null) {
                    mCurrentState.onChanged(next, mArgs);
                    mCurrentState = next;
                    return true;
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both ACTION_BACK and ACTION_NEXT lead to the messages list, and other actions lead nowhere.
     */
    class NewMessageState implements MessageState {
        @Override
        public void onCreate(Bundle args) {
            mContentFragment = new FragmentNewMessage();
            Log.d("FragmentNewMessage","args--"+args);
            Log.d("FragmentNewMessage","args--"+args.getString("number"));
            mContentFragment.setArguments(args);
            showContentFragment();
            Log.d(TAG,"this current focus is:"+getWindow().getCurrentFocus());
        }

        @Override
        public void onChanged(MessageState newState, Bundle args) {
            if (newState != null){
                newState.onCreate(args);
            }
        }

        @Override
        public MessageState getNextState(StateAction action) {
            MessageState state = null;
            switch (action) {
                case ACTION_BACK:
                    state = new MessagesState();
                    break;
                case ACTION_NEXT:
                    state = new MessagesState();
                    break;
                default:
                    break;
            };
            return state;
        }
    }

    /**
     * Only ACTION_NEW_MESSAGE leads on, to a new message screen.
     */
    class MessagesState implements MessageState {

        @Override
        public void onCreate(Bundle args) {
            mContentFragment = new FragmentMessagesList();
            Log.d("MessagesState","args--"+args);
            Log.d("MessagesState","args--"+args.getString("number"));
            mContentFragment.setArguments(args);
            showContentFragment();
        }

        @Override
        public void onChanged(MessageState newState, Bundle args) {
            if (newState !=null){
                newState.onCreate(args);
            }
        }

        @Override
        public MessageState getNextState(StateAction action) {
            MessageState state = null;
            switch (action) {
                case ACTION_NEW_MESSAGE:
                    state = new NewMessageState();
                    break;
                default:
                    break;
            };
            return state;
        }

    }

    /**
     * ACITON_MESSAGES opens the messages list and ACTION_NEW_MESSAGE opens a new message; other
     * actions, back included, give null.
     */
    class ThreadsState implements MessageState {

        @Override
        public void onCreate(Bundle args) {
            mContentFragment = new FragmentThreadsList();
            Log.d("ThreadsState","args--"+args);
            Log.d("ThreadsState","args--"+args.getString("number"));
            mContentFragment.setArguments(args);
            showContentFragment();
        }

        @Override
        public void onChanged(MessageState newState, Bundle args) {
            if (newState !=null){
                newState.onCreate(args);
            }
        }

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
                default:
                    break;
            };
            return state;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (mContentFragment instanceof FragmentNewMessage) {
            mMenu = ((FragmentNewMessage) mContentFragment).getOptionMenu();
        } else if (mContentFragment instanceof FragmentMessagesList) {
             mMenu = ((FragmentMessagesList) mContentFragment).getOptionMenu();
        }

        if (mMenu != null) {
            mMenu.showMenu(findViewById(R.id.main));
        }
        return false;
    }
}
