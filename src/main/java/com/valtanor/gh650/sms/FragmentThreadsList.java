package com.valtanor.gh650.sms;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.sms.BaseCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.sms.ThreadCache;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.sms.MessageState;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;

import java.util.ArrayList;

/**
 * GH650 conversation list: one row per thread, reloaded when the thread table changes or a text or
 * file arrives. A row opens its conversation; in delete mode rows are checked and the checked
 * threads deleted.
 */
public class FragmentThreadsList extends FragmentBaseList {

    public static final String TAG = "FragmentThreadsList";
    public static final Uri CONTENT_URI_THREADS = Uri.parse("content://zxts.gotasms/thread");

    private ContentObserver mThreadObserver;

    /**
     * Every message reloads the list, whatever its what. The thread observer and both arrival
     * events all post here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startQueryFormData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer runs onChange on mHandler's thread.
        mThreadObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.d(TAG, "threads changed " + uri);
                mHandler.sendEmptyMessage(0);
            }
        };
        // true: changes to URIs below the thread URI count as well.
        mActivity.getContentResolver().registerContentObserver(CONTENT_URI_THREADS, true,
                mThreadObserver);
        MDSVideoCallEventHandler.getInstance().registerTextMessageArrived(mHandler);
        MDSVideoCallEventHandler.getInstance().registerFileMessageArrived(mHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registrations live from onCreate to onDestroy and are undone here in the same pairs.
        mActivity.getContentResolver().unregisterContentObserver(mThreadObserver);
        MDSVideoCallEventHandler.getInstance().unregisterTextMessageArrived(mHandler);
        MDSVideoCallEventHandler.getInstance().unregisterFileMessageArrived(mHandler);
    }

    @Override
    public void startQueryFormData() {
        // A query still pending under this token is cancelled first, so a burst of changes leaves
        // one query running.
        mAsyncQuery.cancelOperation(QUERY_THREAD_TOKEN);
        mAsyncQuery.startQueryThread(QUERY_THREAD_TOKEN);
    }

    @Override
    public void onQueryComplete(int token, Object result) {
        if (token != QUERY_THREAD_TOKEN) {
            return;
        }
        // A null result shows an empty list.
        mDataList = result != null ? (ArrayList<ThreadCache>) result : new ArrayList<BaseCache>();
        Log.d(TAG, "threads: " + mDataList.size());
        mAdapter.notifyDataSetChanged();
        updateListView();
    }

    @Override
    public void updateListView() {
        // Every reload scrolls back to the top.
        mListView.setSelection(0);
    }

    @Override
    protected View getListItemView() {
        mListItem = (ViewGroup) mInflater.inflate(R.layout.threads_list_item_gh650, null, false);
        return mListItem;
    }

    /**
     * Opens the thread's conversation. The chat and people type come from the contact list; a
     * number not in it keeps the type stored with the thread, and the dispatcher is a person.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThreadCache cache = (ThreadCache) mDataList.get(position);
        mAdapter.removeCache(cache.mID);
        String number = cache.mAddress;
        // The dispatcher's number comes from the settings, "000" when none is set. It is trimmed
        // before the comparison.
        String dispatcher = PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getString("key_dispatch_id", "000").trim();
        PubFunction.PeopleType type;
        if (number.equals(dispatcher)) {
            type = PubFunction.PeopleType.PERSONAL;
        } else {
            MDSContactInfo info = mSystem.queryNumberByUID(number);
            // A known contact's type goes through ContactType2UserType and then
            // UserType2PeopleType. An unknown number uses the utype stored with the thread.
            type = info != null
                    ? PubFunction.UserType2PeopleType(PubFunction.ContactType2UserType(info.getType()))
                    : PubFunction.UserType2PeopleType(cache.mUtype);
        }
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        bundle.putString("person", cache.mRecipient);
        bundle.putInt("_id", cache.mID);
        // Only GROUP gets "groupchat"; every other type opens as "chat".
        bundle.putString("chattype", type == PubFunction.PeopleType.GROUP ? "groupchat" : "chat");
        // The ordinal is passed, so reordering PeopleType changes what the receiving state reads.
        bundle.putInt("peopletype", type.ordinal());
        mActivity.changeMessageState(MessageState.StateAction.ACITON_MESSAGES, bundle);
    }

    /**
     * Codes: 1 leaves delete mode, 2 enters it, 3 deletes the checked threads.
     */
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
        default:
            break;
        }
    }

    public void changeNormal() {
        // Leaving delete mode drops every check, so entering it again starts with none.
        mIsAllChecked = false;
        mChecked.clear();
        mIsNormal = true;
        mAdapter.notifyDataSetChanged();
    }

    private void changeDelete() {
        mIsNormal = false;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Every thread checked deletes them all; otherwise only the checked ones go. Delete mode ends
     * either way.
     */
    @Override
    protected void deleteMessage() {
        removeCacheItemDelete();
        // all is true once the checked count reaches the row count.
        boolean all = mChecked.size() >= mDataList.size();
        mSystem.deleteMessage(mChecked, SmsProviderHelp.THREAD_LIST_DELETE_TOKEN, all, 0);
        // changeNormal clears mChecked, so it must come after deleteMessage has read it.
        changeNormal();
        startQueryFormData();
    }

    @Override
    public boolean itemEnabled() {
        // Rows are enabled only outside delete mode.
        return mIsNormal;
    }

    @Override
    public boolean isNormalState() {
        return mIsNormal;
    }
}
