/*
 * Lays out a strip of tabs that split the header's width or height evenly and keeps at most one of
 * them marked selected. Tabs come from createViewFrom, either as a built-in vertical
 * icon-and-title layout or as an inflated layout resource, and are appended in order. Taps, D-pad
 * left/right and setSelectIndex all end in callTabSelectionChanged, which stores the index,
 * updates every child's selected flag and notifies the listener. The text color, size, color list
 * and background are read only while a tab is being built, so they must be set before addTabSpec
 * to take effect.
 */
package com.valtanor.gh650.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row or column of selectable tabs built from title and icon resources.
 * */
public class TabHeader extends LinearLayout {
    public static final String TAG = "TabHeader";
    public static final boolean DEBUG = false;

    private Context mContext;

    private int mLayoutRedId = 0;

    private int mWidth = 0;

    private int mHeight = 0;

    /**
     * Shadows LinearLayout's orientation for this class's own layout; any value other than
     * HORIZONTAL is laid out vertically.
     */
    private int orientation = -1;

    /**
     * -1 means no tab is selected, so every child's selected flag is cleared.
     */
    private int mSelectIndex = -1;

    private OnTabSelectListener mListener;
    private int mBackgroundId;

    private int mTextColor = 0;

    private float mTextSize = 0;

    private ColorStateList mColorState = null;

    public interface OnTabSelectListener {
        void onTabSelectCHanged(int preSelect, View v);
    }

    public TabHeader(Context context) {
        this(context, null);
    }

    public TabHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Layout id 0 selects the built-in tab views; orientation comes from LinearLayout's own
        // value, which the super constructor reads from the XML attributes.
        setup(mLayoutRedId, getOrientation(), 0);
    }

    /**
     * A nonzero layout id makes every later tab an inflated copy of that layout. Each call also
     * registers another one-shot global-layout listener.
     */
    public void setup(int layountId, int orientation, int backgroundId) {
        mLayoutRedId = layountId;
        this.orientation = orientation;
        mBackgroundId = backgroundId;

        ViewTreeObserver observer = this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
            
                // Runs once: the size is captured after the first layout pass; the layout
                // methods divide the current bounds, not that cached size.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mWidth = TabHeader.this.getWidth();
                mHeight = TabHeader.this.getHeight();
            }
        });
    }

    /**
     * Only tabs created after this call use the new background; invalidate does not restyle
     * existing tabs.
     */
    public void setTabSpecBackground(int resId) {
        mBackgroundId = resId;
        invalidate();
    }

    /**
     * Add tab to the tabview
     * 
     * @param titleId
     *            : the tab's name
     * @param iconId
     *            : the tab's icon
     * */
    public void addTabSpec(int titleId, int iconId) {
        addView(createViewFrom(titleId, iconId, 0));
    }
    
    /**
     * backResid, when nonzero, replaces the shared background for this tab only.
     */
    public void addTabSpec(int tiltleResid, int iconResid, int backResid) {
        addView(createViewFrom(tiltleResid, iconResid, backResid));
    }

    /**
     * set tab select status
     * 
     * @param index
     *            : the position which will highlight
     * */
    public void setSelectIndex(int index) {
    
        // An index outside 0..count-1 still becomes the selection, but getChildAt returns null, so
        // the listener receives a null view and no tab is highlighted.
        mSelectIndex = index;
        View view = getChildAt(index);
        callTabSelectionChanged(mSelectIndex, view);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
        invalidate();
    }

    /**
     * Create a view from the parameter
     * 
     * @param titleId
     *            : the tab's name
     * @param iconId
     *            : the tab's icon
     * */
    private View createViewFrom(int titleId, int iconId, int backResid) {
        View views;
        if (mLayoutRedId == 0) {
            LinearLayout itemView = new LinearLayout(mContext);
            views = itemView;
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);

            if (iconId != 0) {
                ImageView image = new ImageView(mContext);
                image.setImageResource(iconId);
                itemView.addView(image);
            }

            if (titleId != 0) {
                TextView tv = new TextView(mContext, null, android.R.style.TextAppearance);
                tv.setText(titleId);
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
                if(mTextColor != 0) {
                	Log.d(TAG, "the text is " + getResources().getText(titleId));
                    tv.setTextColor(mTextColor);
                }
                
                if(mColorState != null) {
                	tv.setTextColor(mColorState);
                }
             
                if(mTextSize != 0) {
                    tv.setTextSize(mTextSize);
                }
                
                itemView.addView(tv);
            }
            // The tab's index is the child count before addView appends it, e.g. the third tab
            // added gets 2; it stays correct only while tabs are appended and never removed or
            // reordered.
            itemView.setOnClickListener(new TabChangedListener(getChildCount()));

            if(mBackgroundId != 0){
                itemView.setBackgroundResource(mBackgroundId);
            }
            
            // Applied after the shared background, so the per-tab one wins.
            if(backResid != 0) {
                itemView.setBackgroundResource(backResid);
            }
            
            // Weight 1 with zero size along the main axis gives each tab an equal share when
            // measured.
            if (orientation == LinearLayout.HORIZONTAL) {
                itemView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            } else {
                itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            }
        } else {
            // With a custom layout the title, icon and background ids are ignored and no click
            // listener is set, so such tabs change selection only through setSelectIndex or D-pad
            // keys. Its root must be a LinearLayout, since it is cast to ViewGroup here and to
            // LinearLayout when selected.
            views = (ViewGroup) inflate(mContext, mLayoutRedId, null);
        }

        return views;
    }

    /**
     * set a listenner
     * 
     * @param listener
     *            : callback
     * */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
    
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    
        // Replaces LinearLayout's own placement entirely, using this class's orientation field.
        if (orientation == LinearLayout.HORIZONTAL) {
            onLayoutHorizontal(changed, l, t, r, b);
        } else {
            onLayoutVertical(changed, l, t, r, b);
        }

        // Reapplied after every layout so newly added tabs pick up the current selection state.
        refreshTabSelectStatus();
    }

    public void callTabSelectionChanged(int index, View v) {
    
        mSelectIndex = index;
        refreshTabSelectStatus();

        if (mListener != null) {
            // The listener's first argument is the newly selected index.
            mListener.onTabSelectCHanged(index, v);
        }
    }

    private void refreshTabSelectStatus() {
    
        for (int i = 0; i < getChildCount(); i++) {
            if (i == mSelectIndex) {
                // Only the selected child is cast to LinearLayout; the loop below merely logs its
                // children's selected flags.
                LinearLayout layout = (LinearLayout)getChildAt(i);
                layout.setSelected(true);
               
                int j = layout.getChildCount();
                for (int k = 0; k < j; k++) {
                    Log.d("missyou", "the children view select" + layout.getChildAt(k).isSelected());
                }

            } else {
                getChildAt(i).setSelected(false);
            }
        }

    }

    private void onLayoutVertical(boolean changed, int l, int t, int r, int b) {
    
        int count = getChildCount();

        if (count == 0) {
            return;
        }

        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int height = (b - t) - topPadding - bottomPadding;

        // Example: bottom minus top of 300 with 10 px padding on each side leaves 280; with 3 tabs
        // each gets 93 px, tab i spanning 10 + 93i to 10 + 93(i+1), and the 1 px remainder stays
        // empty. Each child's width is its measured width plus both side paddings.
        int childHeight = height / count;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), i * childHeight + topPadding, getPaddingLeft()
                            + child.getMeasuredWidth() + getPaddingRight(), (i + 1) * childHeight
                            + topPadding);
        }
    }

    private void onLayoutHorizontal(boolean changed, int l, int t, int r, int b) {
    
        int count = getChildCount();

        if (count == 0) {
            return;
        }

        int right = getPaddingRight();
        int left = getPaddingLeft();
        int width = (r - l) - right - left;

        // Example: 400 px wide with no padding and 3 tabs gives 133 px each at x = 0, 133 and 266,
        // leaving 1 px unused; every tab takes the first tab's measured height.
        int childWidth = width / count;
        int height = Math.max(0, getChildAt(0).getMeasuredHeight());

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            child.layout(i * childWidth + left, getPaddingTop(),
                            i * childWidth + left + childWidth, getPaddingTop() + height);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Left and right are consumed even at the ends of the strip, where the selection cannot
        // move; other keys go to LinearLayout.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                changeSelectIndex(true);
                handled = true;
                return handled;
            } else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                changeSelectIndex(false);
                handled = true;
                return handled;
            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }
    
    /**
     * Moves one step and stops at the ends without wrapping. From -1 (nothing selected), right
     * selects tab 0 and left does nothing; with 3 tabs, right at index 2 stays put.
     */
    private void changeSelectIndex(boolean add) {
        if(add) {
            if(mSelectIndex < (getChildCount() -1)) {
                mSelectIndex ++;
                callTabSelectionChanged(mSelectIndex, getChildAt(mSelectIndex));
            }
        } else {
            if(mSelectIndex > 0) {
                mSelectIndex --;
                callTabSelectionChanged(mSelectIndex, getChildAt(mSelectIndex));
            }
        }
    }

    private class TabChangedListener implements OnClickListener {
        private int mTabIndex;

        public TabChangedListener(int position) {
            mTabIndex = position;
        }

        @Override
        public void onClick(View v) {
        
            callTabSelectionChanged(mTabIndex, v);
        }

    }

    /**
     * Applied after the int color in createViewFrom, so it wins when both are set; it affects only
     * tabs created later and does not invalidate.
     */
    public void setTextColor(ColorStateList colorStateList) {
    
        mColorState = colorStateList;
    }

}
