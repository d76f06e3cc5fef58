package com.valtanor.ui.sms;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.valtanor.R;
import com.valtanor.sms.BaseCache;

/**
 * base UI iterms create Layout
 *
 */
public abstract class BaseLayout extends  RelativeLayout  implements View.OnClickListener  {
	
	public static final int ACTION_OPEN = 1; /** current action show*/
	protected boolean mIsAllChecked  = false;

	protected CheckBox mCbDelete;  /** checked box for select the show iterms */
	
	protected EventAction mAction = null; /** current iterm listner for event*/
	
	/**
	 * Hidden by default. It takes effect only at the next bindItemView.
	 */
	protected boolean mIsHideCheckbox = true;
	
	/**
	 * Position or id passed in from the list, and reported back in every EventAction callback.
	 */
	protected int mId; /** current iterm show for id*/
	
	public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public BaseLayout(Context context) {
		this(context,null);
		
	}
	
	public BaseLayout(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}	
	/**
	 * delete checkbox show or invisible.
	 * @param hide
	 */
	public void setIsHideCheckbox(boolean hide) {
		mIsHideCheckbox = hide;
	}
	
	/**
	 * callback method for Adapter.<br>
	 * after new item ,set the layout from Adpater.
	 * 
	 * @param cacheItem current item
	 * @param id id that is recirve from listview.
	 */
	public void bindItemView(BaseCache cacheItem,int id) {
		
		mId = id;
		mCbDelete.setChecked(false);
		if (mIsHideCheckbox) {
			mCbDelete.setVisibility(GONE);
		} else {
			mCbDelete.setVisibility(VISIBLE);
		}
	}
	/**
	 * set checkbox attr if select all events
	 * @param select the current sate of the item.
	 */
	public void setAllChecked(boolean select){
		// Only stores the flag. It does not change the checkbox itself.
		mIsAllChecked = select;
	} 
	/**
	 * set checkbox listener.
	 * @param action the Listener to deal the event.
	 */
	public void setOnCheckedListener(EventAction action) {
		mAction = action;
	}
	
	public interface EventAction {
		
		/**
		 * the method for the iterm check box update click event.
		 * 
		 * @param id current item id.
		 * @param isChecked current click back checked.
		 */
		void onCheckedUpdate(int id, boolean isChecked);
		
		/**
		 * the method for the click event.
		 * 
		 * @param id current item id.
		 * @param intent the click event will send for start activity intent or null.
		 */
		void onClick(int id, Intent intent);
		
		/**
		 * remove the select cach from listview.because all cache is a unify data.
		 * need clear,but the clear is pass the check events.so need copy deletes selest arrays.
		 * and will remove it.
		 * 
		 * @param id 
		 */
		void removeCache(int id);
		
		/**
		 * the statues is complicate.and need lots code to do change queue logic.
		 * 
		 * <p>
		 * current product have click normal item and the batch delete click item.
		 * the user click a item and all item can batch choice called batch delete,
		 * but if the need send message activity will auto break,and to show click a item to open menu dialog.
		 * 
		 * in the click event need sure the states:<br>
		 *  if item selected,need reget select count and refresh title view. <br>
		 *  if item all selected state,the title view is present normal.<br>
		 *  if item all unselected state,need disiss the batch delete.<br>
		 *  if item any state is no change,only equal count,but to do remove the reselect one.<br>
		 */
		void updateChecked();
		
		void updateListView();
		
		void updateDeleteCount();
	}

	@Override
	protected void onFinishInflate() {
		// onFinishInflate is where the checkbox is looked up, so mCbDelete is null before
		// inflation finishes. Clicks on it go to this view's onClick.
		mCbDelete = (CheckBox) findViewById(R.id.common_delete);
		mCbDelete.setOnClickListener(this);
		super.onFinishInflate();
	}

	/**
	 * must use the method for update checkbox state.
	 */
	public void updateChecked() {
		if (mAction != null) {
			if (mCbDelete.isChecked()) {
				mAction.onCheckedUpdate(mId, true);
			} else {
				mAction.onCheckedUpdate(mId, false);
			}
			mAction.updateChecked();
			mAction.updateDeleteCount();
		}
	}
	/**
	 * set current state of the checkbox.
	 * @param isChecked state of the checkbox.
	 */
	public void setChecked(boolean isChecked) {
		// Sets the checkbox without notifying the listener. Call updateChecked to propagate the
		// change.
		mCbDelete.setChecked(isChecked);
	}
}
