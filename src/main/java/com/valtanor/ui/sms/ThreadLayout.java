/*
 * Shows one message thread from a ThreadCache as a list row: the counterpart's name or address,
 * the timestamp, a summary line, and hint and forward icons. bindItemView lets the base layout
 * bind first, then stores the item and fills the views through bindCommonMessage. The views found
 * in onFinishInflate must therefore exist before binding. The summary text depends on the item's
 * type code, and the hint and forward icons depend on whether the delete checkbox is hidden.
 */
package com.valtanor.ui.sms;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.sms.BaseCache;
import com.valtanor.sms.ThreadCache;
import com.valtanor.ui.MDSApplication;

public class ThreadLayout extends BaseLayout {

    public ThreadLayout(Context context) {
        this(context, null);
    }
    public ThreadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ThreadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextView mTvFrom;
    private TextView mTvTime;
    private TextView mTvContent;
    private ImageView mIvHint;
    private ImageView mIvForwad;
    private ThreadCache mThreadItem;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvFrom = (TextView) findViewById(R.id.counterpart);
        mTvTime = (TextView) findViewById(R.id.date);
        mTvContent = (TextView) findViewById(R.id.summary);
        mIvHint = (ImageView) this.findViewById(R.id.hint);
        mIvForwad = (ImageView) findViewById(R.id.forward);
    }

    private void bindCommonMessage() {
        setsnippet();

        mTvTime.setText(mThreadItem.mTimestamp);
        mIvHint.setVisibility(View.GONE);
        // The hint icon shows only for read threads (mRead equal to 1) while the checkbox is
        // hidden. It is set to gone first because rows can be rebound.
        if (checkMessageRead() && mIsHideCheckbox) {
            mIvHint.setVisibility(View.VISIBLE);
        }
        // When the delete checkbox is shown, the forward arrow is hidden.
        if (!mIsHideCheckbox) {
            mIvForwad.setVisibility(View.GONE);
        }
        mIvForwad.setImageResource(R.drawable.dial_arrow_right_normal);

        // Falls back to the address when the recipient is null or only whitespace.
        if (mThreadItem.mRecipient != null && mThreadItem.mRecipient.trim().length() != 0) {
            mTvFrom.setText(mThreadItem.mRecipient);
        } else {
            mTvFrom.setText(mThreadItem.mAddress);
        }
    }

    private void setsnippet() {
        String string = null;

        // Types 0 and 4 show the raw snippet, 1 and 5 append a media label to the snippet, and 6,
        // 7 and 9 show a call label in brackets. Any other type leaves the summary text as it was.
        switch (mThreadItem.mType) {
        case 0:
            string = mThreadItem.mSnippet;
            break;
        case 1:
            string = MDSApplication.getInstance().getResources()
                    .getString(R.string.body_type_picture);
            string = addType(string);
            break;
        case 4:
            string = mThreadItem.mSnippet;
            break;
        case 5:
            string = MDSApplication.getInstance().getResources().getString(R.string.body_type_video);
            string = addType(string);
            break;
        case 6:
            string = MDSApplication.getInstance().getResources()
                    .getString(R.string.body_type_video_call_pull);
            string = addChar(string);
            break;
        case 7:
            string = MDSApplication.getInstance().getResources()
                    .getString(R.string.body_type_video_call_push);
            string = addChar(string);
            break;
        case 9:
            string = MDSApplication.getInstance().getResources()
                    .getString(R.string.body_type_audio_call);
            string = addChar(string);
            break;
        default:
            break;
        }
        if (string != null && null != mTvContent) {
            mTvContent.setText(string);
        }
    }

    /**
     * Puts the snippet first and appends the label directly, with no separator.
     */
    private String addType(String string) {
        StringBuilder sb = new StringBuilder();
        sb.append(mThreadItem.mSnippet).append(string);
        Log.d("addType","--result:"+sb.toString());
        return sb.toString();
    }

    /**
     * Wraps the label in square brackets, so a label X becomes [X].
     */
    private String addChar(String string) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(string).append("]");
        return sb.toString();
    }

    private boolean checkMessageRead() {
        if(mThreadItem != null){
            if (mThreadItem.mRead == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void bindItemView(BaseCache cacheItem, int threadId) {
        super.bindItemView(cacheItem, threadId);
        if (mIsHideCheckbox) {
            mCbDelete.setVisibility(View.GONE);
        }
        // The cast expects the item to be a ThreadCache; a null item leaves the row's views as
        // they were last bound.
        mThreadItem = (ThreadCache) cacheItem;
        if (mThreadItem != null) {
            setLongClickable(false);
            bindCommonMessage();
        }

    }

    /**
     * Only clicks on the delete control toggle the checked state.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.common_delete) {
            updateChecked();
        }
    }

}
