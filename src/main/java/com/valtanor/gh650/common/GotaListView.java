/*
 * A ListView that tracks its own current row, highlights it through GotaListViewAdapter, and steps
 * it with the volume keys, wrapping at both ends. The constructors register internal click,
 * long-click and selection listeners. The public listener setters store the caller's listener
 * inside those wrappers, so each event updates mCurrentPos before it is forwarded. A move goes
 * through updatePosition and then setGotaSelection, which scrolls if needed, stores the row in the
 * adapter and invalidates it so getView redraws the highlight, then reports the item to the
 * OnGotaItemSelectedListener. Setting an adapter, or a data change on a GotaListViewAdapter,
 * resets the row to 0.
 */
package com.valtanor.gh650.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valtanor.R;

public class GotaListView extends ListView {
    /**
     * The highlighted row index. It is mirrored in GotaListViewAdapter.mCurrentPos, which decides
     * the background each row gets in getView.
     */
    private int mCurrentPos = 0;
    private OnGotaItemSelectedListener mGotaItemSelectedListener = null;
    private GotaListViewItemLongClickListener mItemLongClickListener = null;
    private GotaListViewItemClickListener mItemClickListener = null;
    private GotaListViewItemSelectedListener mItemSelectedListener = null;

    /**
     * setAdapter attaches this listener to a GotaListViewAdapter, so the adapter's
     * notifyDataSetChanged moves the highlight back to row 0.
     */
    private OnDataSetChangedListener mDatasetChangedListener = new OnDataSetChangedListener() {

        @Override
        public void onDatasetChanged() {
            resetCurrentPosition();
        }
    };

    public GotaListView(Context context) {
        super(context);
        setupListeners();
    }

    public GotaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public GotaListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListeners();
    }

    private void setupListeners() {
        // A cache color hint of 0 turns off the solid-color scrolling cache, so row backgrounds
        // stay visible while the list scrolls.
        setCacheColorHint(0);

        mItemLongClickListener = new GotaListViewItemLongClickListener();
        // The super setters are used because this class overrides them to fill its wrappers.
        // Calling the overrides here would put each wrapper inside itself instead of registering
        // it.
        super.setOnItemLongClickListener(mItemLongClickListener);

        mItemClickListener = new GotaListViewItemClickListener();
        super.setOnItemClickListener(mItemClickListener);

        mItemSelectedListener = new GotaListViewItemSelectedListener();
        super.setOnItemSelectedListener(mItemSelectedListener);

        // No adapter exists yet during construction, so this only zeroes mCurrentPos.
        resetCurrentPosition();
    }

    public void resetCurrentPosition() {
        mCurrentPos = 0;
        ListAdapter adaper = getAdapter();
        if (adaper != null && adaper instanceof GotaListViewAdapter) {
            ((GotaListViewAdapter) getAdapter()).setCurrentPos(0);
        }
    }

    static protected interface OnDataSetChangedListener {
        void onDatasetChanged();
    }

    /**
     * Subclasses build rows in doGetView. getView then gives the current row the selected
     * background and applies the shared typeface to the row.
     */
    static public abstract class GotaListViewAdapter extends BaseAdapter {
        protected int mCurrentPos = 0;
        private OnDataSetChangedListener mDatesetChangedListener = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = doGetView(position, convertView, parent);
            if (v != null) {
                // Other rows get their background cleared because recycled convertViews can still
                // carry the highlight. For example, with mCurrentPos 2 only row 2 gets
                // listbg_selected.
                if (position == mCurrentPos) {
                    v.setBackgroundResource(R.drawable.listbg_selected);
                } else {
                    v.setBackgroundDrawable(null);
                }
                GotaViewHelper.getInstance().setTypeface(v);
            }
            return v;
        }

        public abstract View doGetView(int position, View convertView, ViewGroup parent);

        public void setCurrentPos(int paramPos) {
            // Only 0 or a value below getCount passes. With 5 items, 5 throws and 4 is stored. 0
            // is allowed even when the adapter is empty, so a reset never throws.
            if (paramPos != 0 && paramPos >= this.getCount())
                throw new IllegalArgumentException("param_pos is not in the range of the max child view!");
            mCurrentPos = paramPos;
        }

        public void setDatasetChangedListener(OnDataSetChangedListener listener) {
            mDatesetChangedListener = listener;
        }

        /**
         * The base notification runs first, then the list's listener resets the current row to 0.
         */
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (mDatesetChangedListener != null) {
                mDatesetChangedListener.onDatasetChanged();
            }
        }
    }
    
    public interface OnGotaItemSelectedListener{
        public void onItemSelected(Object itemObj);
    }
    
    private class GotaListViewItemLongClickListener implements AdapterView.OnItemLongClickListener{
        private AdapterView.OnItemLongClickListener mWrapperLongListener = null;

        public void setWrapperListener(AdapterView.OnItemLongClickListener listener){
            mWrapperLongListener = listener;
        }
        
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row becomes current and is reported before the caller's listener runs.
            // The caller's return value is ignored.
            mCurrentPos = position;
            updatePosition();
            if (mWrapperLongListener != null) {
                mWrapperLongListener.onItemLongClick(parent, view, position, id);
            }
            
            return false;//false let click event:onItemClick work
        }
    }
    
    private class GotaListViewItemClickListener implements AdapterView.OnItemClickListener{
        private AdapterView.OnItemClickListener mWrapperListener = null;

        public void setWrapperListener(AdapterView.OnItemClickListener listener){
            mWrapperListener = listener;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // As with long click, the row is highlighted and reported before the caller's listener
            // is called.
            mCurrentPos = position;
            updatePosition();
            if (mWrapperListener != null) {
                mWrapperListener.onItemClick(parent, view, position, id);
            }
        }
    }
    
    private class GotaListViewItemSelectedListener implements AdapterView.OnItemSelectedListener{
        private AdapterView.OnItemSelectedListener mWrapperListener = null;

        public void setWrapperListener(AdapterView.OnItemSelectedListener listener){
            mWrapperListener = listener;
        }
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selection only records the position. It does not redraw the highlight or notify the
            // OnGotaItemSelectedListener.
            mCurrentPos = position;
            if (mWrapperListener != null) {
                mWrapperListener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (mWrapperListener != null) {
                mWrapperListener.onNothingSelected(parent);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDispatched = false;
        // Back returns false without going to ListView, so the list never consumes it and it stays
        // available to the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // back key is not handled by the list
        } else {
            // A negative position is snapped to row 0, and the key that caused it is consumed.
            if (mCurrentPos < 0) {
                mCurrentPos = 0;
                updatePosition();
                isDispatched = true;
            } else {
                // check the mCurrentPos...
                boolean bProtect = false;
                // bProtect is set only when the adapter has items and mCurrentPos falls outside
                // them. For example, with 3 items and position 3 it is true. A null or empty
                // adapter leaves it false.
                if (getAdapter() != null && getAdapter().getCount() > 0) {
                    if (mCurrentPos < 0 || mCurrentPos >= getAdapter().getCount()) {
                        bProtect = true;
                    } else {
                        bProtect = false;
                    }
                }
                // Volume keys move the row only on key-down. Their key-up, and any volume event
                // while bProtect is set, is consumed at the next branch so it never reaches
                // ListView.
                if (!bProtect && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        stepToLower();
                        isDispatched = true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                        stepToUpper();
                        isDispatched = true;
                    }
                } else if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
                    isDispatched = true;
                }

                if (!isDispatched) {
                    // While bProtect is set, every other key is consumed without reaching
                    // ListView.
                    isDispatched = bProtect || super.dispatchKeyEvent(event);
                }
            }
        }

        return isDispatched;
    }

    public void stepToUpper() {
        // Moving up from row 0 wraps to the last row. For example, with 4 items it goes 0, then
        // -1, then 3. With a null or empty adapter it stays at 0.
        --mCurrentPos;
        if (mCurrentPos < 0) {
            mCurrentPos = 0;

            if (getAdapter() != null && getAdapter().getCount() > 0) {
                mCurrentPos = getAdapter().getCount() - 1;
            }
        }

        updatePosition();
    }

    public void stepToLower() {
        mCurrentPos++;
        // Moving down past the last row wraps to 0. For example, with 4 items it goes 3, then 4,
        // then 0. With a null adapter the position simply increments.
        if (getAdapter() != null && mCurrentPos >= getAdapter().getCount()) {
            mCurrentPos = 0;
        }
        updatePosition();
    }

    private void updatePosition() {
        ListAdapter adaper = getAdapter();
        // On a null or empty adapter nothing is redrawn and no listener is called.
        if (adaper != null && adaper.getCount() > 0) {
            setGotaSelection(mCurrentPos);
            notifySelectedListener(this.getItemAtPosition(mCurrentPos));
        }
    }

    public void setGotaSelection(int position) {
        mCurrentPos = position;
        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            // The list scrolls only when the row is at or beyond a visible edge. For example, with
            // rows 0 to 5 visible, row 3 does not scroll but row 5 does.
            if (position >= getLastVisiblePosition() || position <= getFirstVisiblePosition()) {
                this.setSelection(position);
            }
            
            // notifyDataSetInvalidated is used rather than notifyDataSetChanged, so the adapter's
            // dataset listener does not fire and reset the row to 0.
            if (adapter instanceof GotaListViewAdapter) {
                ((GotaListViewAdapter) getAdapter()).setCurrentPos(position);
                ((GotaListViewAdapter) getAdapter()).notifyDataSetInvalidated();
            }
        }
    }
    
    private void notifySelectedListener(Object item){
        if (mGotaItemSelectedListener != null) {
            mGotaItemSelectedListener.onItemSelected(item);
        }
    }
    
    /**
     * If the adapter already has items, the new listener is told the current item right away.
     */
    public void setOnGotaItemSelectedListener(OnGotaItemSelectedListener listener){
        mGotaItemSelectedListener = listener;
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            notifySelectedListener(this.getItemAtPosition(mCurrentPos));
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The wrapper stays registered with ListView. This only changes what it forwards to after
        // updating the row.
        mItemClickListener.setWrapperListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener.setWrapperListener(listener);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener.setWrapperListener(listener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The dataset listener is attached before the reset, so a new adapter always starts at row
        // 0 and later data changes reset it too.
        super.setAdapter(adapter);
        if(adapter != null && adapter instanceof GotaListViewAdapter) {
            GotaListViewAdapter adap = (GotaListViewAdapter) adapter;
            adap.setDatasetChangedListener(mDatasetChangedListener);
        }
        resetCurrentPosition();
    }
}
