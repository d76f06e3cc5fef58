/*
 * Shows the bottom bar with a delete button, a new-message button and a delete counter. The mode
 * first comes from the "key_state" argument and later from changeDelete and changeNormal; in
 * delete mode (mIsNormal false) the new-message button is hidden. A delete click reaches the
 * activity through callUpdateServiceFragment, with what 2 in normal mode and 3 in delete mode.
 * updateFragment returns to normal mode on what 1 and shows arg1 as the count on what 4.
 */
package com.valtanor.ui.sms;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valtanor.R;

public class FragmentBottom extends Fragment implements View.OnClickListener {
    
	private ImageButton mIbtNewMsg;
    private ImageButton mIbtDelete;
    private TextView mTvNumber;
    private LayoutInflater mInflater;
    private ActivitySmsBase mActivity;
    /** false 代表 处于多选状态 */
    private boolean mIsNormal = true;
    
    public static final int STATE_NEW_MESSAGE = 1;
    public static final int STATE_NORMAL_DELTE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        mActivity = (ActivitySmsBase) getActivity();
        if (this.getArguments() != null) {
            // With no arguments, mIsNormal stays true. With arguments but no "key_state",
            // Bundle.getBoolean returns false and the bar starts in delete mode.
            mIsNormal = this.getArguments().getBoolean("key_state");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = mInflater.inflate(R.layout.fragment_bottom, container, false);
        mIbtDelete = (ImageButton) root.findViewById(R.id.message_delete_ibt);
        mIbtNewMsg = (ImageButton) root.findViewById(R.id.message_newsms_ibt);
        mTvNumber = (TextView) root.findViewById(R.id.message_delete_number);
        mIbtDelete.setOnClickListener(this);
        mIbtNewMsg.setOnClickListener(this);
        // Applies the current mode once the buttons exist. changeDelete and changeNormal use
        // mIbtNewMsg too, so they need onCreateView to have run first.
        hideViews();
        return root;
    }
    
    private void hideViews() {
        Log.d(FragmentBaseList.TAG, "change delete // mIsNormal:"
                + mIsNormal);
        if (!mIsNormal) {
            mIbtNewMsg.setVisibility(View.GONE);
        } else {
            mIbtNewMsg.setVisibility(View.VISIBLE);
        }
    }
    
    public void setDeleteNumber(int number) {
        // Zero or a negative count clears the label instead of showing "0".
        if (number > 0) {
            mTvNumber.setText(String.valueOf(number));
        } else {
            mTvNumber.setText("");
        }
    }
    
    /*--------------------implements OnClickListener------------------*/
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.message_delete_ibt:
            	Message m = new Message();
               // The code tells the activity which mode the bar was in when delete was pressed: 2
               // for normal, 3 for delete mode.
               if (mIsNormal) {
                        m.what = 2;
                } else {
                    m.what = 3;
                }
               mActivity.callUpdateServiceFragment(m);
                break;
            case R.id.message_newsms_ibt:
                // Passes an empty Bundle as the new-message action's argument.
                mActivity.changeMessageState(MessageState.StateAction.ACTION_NEW_MESSAGE, new Bundle());
                break;
        }
    }
    
    public void updateFragment(Message msg) {
        switch (msg.what) {
            case 1:
                changeNormal();
                break;
            // 更新删除数目
            case 4:
                // arg1 carries the checked-item count built in FragmentBaseList.updateDeleteCount.
                int total_mDelete = msg.arg1;
                setDeleteNumber(total_mDelete);
                break;

            default:
                break;
        }
    }

    /**
     * 改变为deleting模式的底部ui
     */
    void changeDelete() {
        Log.d(FragmentBaseList.TAG, "change delete // mIsNormal:"
                + mIsNormal);
        mIsNormal = false;
        hideViews();
    }
    
    /**
	 * 还原模式底部ui
	 */
    void changeNormal() {
        mIsNormal = true;
        hideViews();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

}
