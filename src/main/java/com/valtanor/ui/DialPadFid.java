/*
 * A popup view that inflates a layout holding a list and a close button into itself, and passes
 * clicks on the close button to an OnDialpadListener. The list is looked up in the constructor and
 * exposed as a public field for callers to use. The close button's listener is set on each
 * onMeasure.
 */
package com.valtanor.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valtanor.R;

import java.util.ArrayList;

public class DialPadFid extends RelativeLayout implements View.OnClickListener
{
	private static final String TAG = "DialPadFid";

	private OnDialpadListener mOnDialListener;

	public interface OnDialpadListener{
		void onDialFid(View view);
	};

	// the number will be dialed
	private String mCurrentPhoneNumber;

	public String getCurrentInputNumber(){
		return mCurrentPhoneNumber;
	}

	// UI
	private ImageView mClose = null;
	/**
	 * Public so callers can work with the list directly; if the layout has no such id, it is null
	 * and a log line records it.
	 */
	public ListView mListView = null;

	private Context mContext = null;
	private ArrayList<MDSContactInfo> mNumbers = null;

	public DialPadFid(Context context){
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.fragment_contact_dialpad_fid_popwindow,this,true);

        mListView = (ListView) this.findViewById(R.id.fid_list);
        if(mListView==null)
        {
        	Log.d(TAG, "mListView null");
        }
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.d(TAG, "onFinishInflate");
	}

	private void intView(){
		mClose = (ImageView) findViewById(R.id.diapad_fid_close);

		mClose.setOnClickListener(this);
	}
	public void setOnDialListener(OnDialpadListener onDialListener) {
		mOnDialListener = onDialListener;
	}
	/**
	 * The switch handles no ids, so every click is forwarded; set a listener before the close
	 * button can be clicked.
	 */
	@Override
	public void onClick(View arg0)
	{
		int viewId = arg0.getId();
		switch(viewId)
		{
			 default:
		    	 break;
		}

		mOnDialListener.onDialFid(arg0);
	}

	/**
	 * The close button gets its click listener here, so its clicks are handled only after the
	 * first measure pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Log.d(TAG, "onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		intView();
	}

}
