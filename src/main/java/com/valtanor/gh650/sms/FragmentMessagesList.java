/*
 * Shows the messages of one conversation, found by phone number and thread id, and switches
 * between a normal view and a delete-selection view. onCreate reads the number, name and id from
 * the fragment arguments, falling back to a thread lookup by number. It then registers a content
 * observer and message-event handlers, and each of them ends in startQueryFormData. That method
 * starts an asynchronous query, and onQueryComplete swaps in the result list and scrolls to its
 * end. Mode changes arrive through updateFragment as codes 1, 2 and 3, and each mode switch
 * rebuilds the option menu.
 */
package com.valtanor.gh650.sms;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSMessgagesStatus;
import com.valtanor.ui.sms.MessageState;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;

import java.util.ArrayList;

public class FragmentMessagesList extends FragmentBaseList implements
        View.OnClickListener {

    /**
     * Sent to mHandler by the content observer; mHandler never reads the code, so any message it
     * gets triggers a requery.
     */
    public final static int UPDATE_MESSAGES = 0;
    public final static String PHONE_NUMBER = "phone_number";
    public final static String CONTACT_NAME = "contact_name";
    private String mPhoneNumber = null;
    private int mPeopleType = -1;
    private String mContactName = null;
    private String mChatType = null;
    /**
     * Observed with descendant notifications on, so a change to any URI below this path also
     * requeries the list.
     */
    public final static Uri CONTENT_URI_MESSAGE = Uri
            .parse("content://zxts.gotasms/sms");

    /**
     * Thread id of the shown conversation, where -1 means no thread is known yet. Being static, it
     * is shared by every instance, and it is reset to -1 in onDestroy and after a whole-thread
     * delete.
     */
    static public int mId = -1;
    private FragmentBottom mFragmentButtom;
    private GotaOptionMenu mMenu = null;
    private String[] mMenuData = null;
    private ContentObserver mSmsObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("FragmentBaseList", "--onCreate--");
        initDataFromIntent();
        initTilteBar();

        // Routing onChange through mHandler runs the requery on that handler's thread instead of
        // the observer's caller.
        mSmsObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChang, Uri uri) {
                Log.d("FragmentBaseList", "message have changed " + uri.toString());
                mHandler.sendEmptyMessage(UPDATE_MESSAGES);
            }
        };
        mActivity.getContentResolver().registerContentObserver(
                CONTENT_URI_MESSAGE, true, mSmsObserver);
        // One handler receives text arrivals, file arrivals and file completions; each only
        // requeries, and all three registrations are undone in onDestroy.
        MDSVideoCallEventHandler.getInstance().registerTextMessageArrived(
                mMsgArrivedHandler);
        MDSVideoCallEventHandler.getInstance().registerFileMessageArrived(
                mMsgArrivedHandler);
        MDSVideoCallEventHandler.getInstance().registerFileMessageCompleted(
                mMsgArrivedHandler);
        initFragmentBottom();

        // In normal mode, menu position 0 is new message and position 1 is delete, matching cases
        // 0 and 1 of the listener without any shift.
        mMenuData = new String[] {
                getActivity().getResources().getString(
                        R.string.new_short_message),
                getActivity().getResources().getString(R.string.delete_message) };
        
        mMenu = new GotaOptionMenu(getActivity(), mMenuData, mMenuClickListener);
    }

    @Override
    public GotaOptionMenu getOptionMenu() {
        return mMenu;
    }

    private Handler mMsgArrivedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("FragmentBaseList", "message arrived");
            startQueryFormData();
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startQueryFormData();
        }
    };

    private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // in delete state the menu has no "new message" entry
            if (!isNormalState()) {
                // Example: in delete mode, tapping the first entry (delete) gives position 0,
                // which becomes case 1; the second entry (delete all) becomes case 2.
                position += 1;
            }

            switch (position) {
            case 0:
                // new msg
                Bundle bundle = new Bundle();
                bundle.putString("chattype", mChatType);
                bundle.putString("number",
                        mPhoneNumber);
                bundle.putInt("peopletype", mPeopleType);
                bundle.putString("person",
                        mContactName);
                mActivity.changeMessageState(
                        MessageState.StateAction.ACTION_NEW_MESSAGE, bundle);
                break;
            case 1:
                // These codes mirror those handled in updateFragment, where 2 switches to delete
                // mode and 3 starts deleting the checked items.
                Message msgs = new Message();
                // delete
                if (mIsNormal) {
                    msgs.what = 2;
                    mActivity.callUpdateServiceFragment(msgs);
                    // change to delete
                } else {
                    // start
                    msgs.what = 3;
                    mActivity.callUpdateServiceFragment(msgs);
                }
                break;
            case 2:
                // delete all
                for (int i = 0; i < mDataList.size(); i++) {
                    // Checks every loaded message by its id, so the delete that follows sees a
                    // full selection and removes the whole thread.
                    mChecked.put(mDataList.get(i).mID, true);
                }

                Message message = new Message();
                message.what = 3;
                mActivity.callUpdateServiceFragment(message);
                break;
            default:
                // do nothing;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The bottom fragment, built in onCreate with this fragment's arguments, is put into the
        // R.id.fragment container each time the view is created.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment, mFragmentButtom).commit();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void updateListView() {
        // Selects the last position; with an empty list the position passed is -1.
        mListView.setSelection(mDataList.size() - 1);
    }

    private void initFragmentBottom() {
        mFragmentButtom = new FragmentBottom();
        mFragmentButtom.setArguments(getArguments());
    }

    private void initTilteBar() {
        // Normal mode titles the screen with the contact name, or with the number when no name is
        // known; delete mode uses the delete title.
        if (mIsNormal) {
            if (null != mContactName) {
                mActivity.setTitle(mContactName);
            } else {
                mActivity.setTitle(mPhoneNumber);
            }

        } else {
            mActivity.setTitle(R.string.delete_message);
        }
    }

    @Override
    protected void deleteMessage() {
        removeCacheItemDelete();

        // When the checked count reaches the loaded count (e.g. 5 checked of 5 loaded), the thread
        // is deleted, the shared id is reset and the activity goes back; otherwise only the
        // checked messages are deleted and the selection is cleared.
        if (mChecked.size() >= mDataList.size()) {
            // delete thread
            mSystem.deleteMessage(mChecked, 9, true, mId);
            mId = -1;
            mDataList.clear();
            mActivity.changeMessageState(
                    MessageState.StateAction.ACTION_BACK, new Bundle());

        } else {
            // delete message
            mSystem.deleteMessage(mChecked, 9, false, mId);
            mChecked.clear();
            startQueryFormData();
        }

        startQueryFormData();
        mAdapter.notifyDataSetChanged();
    }

    private void initDataFromIntent() {
        if (getArguments() != null) {
            mPeopleType = getArguments().getInt("peopletype");
            mPhoneNumber = getArguments().getString("number");
            // The check runs only when arguments exist; with no arguments the number stays null
            // and no exception is thrown.
            if (mPhoneNumber == null) {
                throw new RuntimeException(
                        "at message list we not find phone number");
            }
            mContactName = getArguments().getString("person");
            mId = getArguments().getInt("_id");
            // getInt returns 0 for an absent key, so an id of 0 is treated as unknown and mapped
            // to -1.
            mId = mId == 0 ? -1 : mId;
            mChatType = getArguments().getString("chattype", "chat");
            Log.i("FragmentBaseList", "get mChatType = " + mChatType);
        }

        Log.d("FragmentBaseList", "the phone number" + mPhoneNumber + " contact"
                + mContactName + " ID" + mId);

        // The notification is cancelled using the id as read from the arguments, before the lookup
        // below can fill it in.
        cancelNotify();
        // With no id, the first thread row whose number matches supplies the id from column 0, and
        // its person column fills a missing contact name.
        if (mId == -1) {
            Cursor cursor = mActivity.getContentResolver().query(
                    SmsProviderHelp.CONTENT_URI_THREAD, null,
                    "number = ?",
                    new String[] { mPhoneNumber }, null);

            if (null != cursor && cursor.getCount() != 0) {
                cursor.moveToFirst();
                mId = cursor.getInt(0);
                if (null == mContactName) {
                    mContactName = cursor.getString(cursor
                            .getColumnIndex("person"));
                }
            }
            if (null != cursor) {
                cursor.close();
            }
        }

        Log.d("FragmentBaseList", "the phone number" + mPhoneNumber + " contact"
                + mContactName + " ID" + mId);

    }

    private void cancelNotify() {
        NotificationManager notificationManager = (NotificationManager) mActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Example: thread 5 cancels notification id 115 with the tag "message115".
        int notifyid = mId + 110;
        String tag = "message" + notifyid;
        notificationManager.cancel(tag, notifyid);

    }

    @Override
    protected View getListItemView() {
        mListItem = (ViewGroup) mInflater.inflate(
                R.layout.messages_list_item_gh650, null, false);
        return mListItem;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing marks the chat inactive but still records this number.
        MDSMessgagesStatus.setChatActive(false);
        MDSMessgagesStatus.setChatNumber(mPhoneNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        MDSMessgagesStatus.setChatActive(true);
        MDSMessgagesStatus.setChatNumber(mPhoneNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.getContentResolver().unregisterContentObserver(mSmsObserver);
        MDSVideoCallEventHandler.getInstance().unregisterTextMessageArrived(
                mMsgArrivedHandler);
        MDSVideoCallEventHandler.getInstance().unregisterFileMessageArrived(
                mMsgArrivedHandler);
        MDSVideoCallEventHandler.getInstance().unregisterFileMessageCompleted(
                mMsgArrivedHandler);

        // Marks the thread's messages as read while mId still holds this thread's id; the next
        // line clears it.
        mSystem.resetMessageToRead(mId);

        mId = -1;
        releaseBitmap();
    }
    
    /**
     * Recycles every bitmap not yet recycled in the loaded messages, then drops the list, so
     * mDataList is null afterwards, which updateFragment case 5 checks for.
     */
    private void releaseBitmap() {
        if (null == mDataList) {
            Log.e("FragmentBaseList", "--mDataList is null, return");
            return ;
        }
        
        final int messageCount = mDataList.size();
        MessageCache oMessageCache = null;
        for (int i = 0; i < messageCount; i++) {
            oMessageCache = (MessageCache) mDataList.get(i);
            if (null != oMessageCache) {
                if (null != oMessageCache.mBitmap &&
                    !oMessageCache.mBitmap.isRecycled()) {
                    oMessageCache.mBitmap.recycle();
                    System.gc();
                    Log.d("FragmentBaseList", "--release--bitmap--index:" + i);
                }
            }
        }
        mDataList = null;
    }

    @Override
    public void startQueryFormData() {
        Log.d("FragmentBaseList", "start query from data this id is :" + mId
                + " phoneNumber is:" + mPhoneNumber);
        if (mId == -1) {
            // A missing id is looked up by number on every requery, so a thread that comes to
            // exist later can still be found.
            mId = MDSSystem.getInstance().getThreadIdByNumber(mPhoneNumber);
        }

        if (mId != -1) {
            Log.d("FragmentBaseList", "start query from data this id is :" + mId
                    + " phoneNumber is:" + mPhoneNumber);
            // A pending query with token 101 is cancelled before the new one starts; the result
            // arrives in onQueryComplete.
            mAsyncQuery.cancelOperation(101);
            mAsyncQuery.startQueryMessage(101,
                    mId);
        }
    }

    @Override
    public void updateFragment(Message message) {
        switch (message.what) {
        case 1:
            changeNormal();
            break;
        case 2:
            changeDelete();
            break;
        case 3:
            startDelete();
            break;
        // Code 5 scrolls to the last item, aligned at the top; it does nothing once releaseBitmap
        // has set the list to null.
        case 5:
            if (null != mDataList) {
                mListView.setSelectionFromTop(mDataList.size() - 1, 0);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Leaving delete mode clears all selection state, refreshes the title and adapter, and
     * rebuilds the two-entry normal menu so positions again map straight onto the listener's
     * cases.
     */
    public void changeNormal() {
        mIsAllChecked = false;
        mChecked.clear();
        mIsNormal = true;

        unbindView();

        mMenuData = new String[] {
                getActivity().getResources().getString(R.string.new_short_message),
                getActivity().getResources().getString(R.string.delete_message) };
        
        mMenu = new GotaOptionMenu(getActivity(), mMenuData, mMenuClickListener);
    }

    private void unbindView() {

        initTilteBar();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.titlebar_left_button:
            break;
        default:
            break;
        }
    }

    private void changeDelete() {
        // The keyboard is hidden before the mode change; the menu built below holds delete and
        // delete all, which the listener shifts to cases 1 and 2.
        hideSoftInput();
        mIsNormal = false;
        unbindView();
        
        mMenuData = new String[] {
                getActivity().getResources().getString(R.string.delete_message),
                getActivity().getResources().getString(R.string.mds_delete_all) };
        
        mMenu = new GotaOptionMenu(getActivity(), mMenuData, mMenuClickListener);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token, so nothing happens when no view has focus.
        if (imm.isActive() && null != mActivity.getCurrentFocus()) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Log.d("FragmentBaseList", "ListItem onClicked id = arg2");
        // Each row is a MessageLayout, which carries out its own action when tapped.
        final MessageLayout messageLayout = (MessageLayout) arg1;
        messageLayout.performItemAction();
    }

    @Override
    public boolean itemEnabled() {
        return true;
    }

    @Override
    public boolean isNormalState() {
        return mIsNormal;
    }

    @Override
    public void onQueryComplete(int token, Object result) {
        Log.d("FragmentBaseList", "--result:" + result);
        // The result replaces the whole list, then the adapter is refreshed and the view scrolls
        // to the last item.
        mDataList = (ArrayList<MessageCache>) result;
        Log.d("FragmentBaseList", "--mDataList:" + mDataList.size());
        mAdapter.notifyDataSetChanged();
        updateListView();
    }

    @Override
    public void onClick(int id, Intent intent) {
        super.onClick(id, intent);
        switch (id) {
        case 111:
            intent.getStringExtra("body");
            intent.getIntExtra("type", 0);
            break;
        default:
            break;
        }
    }
}
