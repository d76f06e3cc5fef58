/*
 * Lays out a row or column of tabs, each given an equal share of the view's length, with at most
 * one tab marked selected. Callers set it up with setup, set text and background styling, then
 * append tabs with addTabSpec. Each built tab carries a click listener bound to its position.
 * Clicks, setSelectIndex and the left and right d-pad keys all change the selection through
 * callTabSelectionChanged, which records mSelectIndex, updates each child's selected state and
 * tells the listener. onLayout replaces LinearLayout's own placement with an even split of the
 * padded bounds and reapplies the selection on every pass.
 */
package com.valtanor.ui.sms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabHeader extends LinearLayout {
    public static final String TAG = "TabHeader";
    public static final boolean DEBUG = false;
    private Context mContext;
    /**
     * Zero means tabs are built in code from an icon and a title; any other value makes tabs get
     * inflated from this layout.
     */
    private int mLayoutRedId = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Layout axis used by onLayout and createViewFrom: 0 is horizontal and anything else is
     * vertical. Only setup sets it, so a later setOrientation call does not switch the layout
     * path.
     */
    private int orientation = -1;
    /**
     * -1 means no tab is selected; moving right from -1 with the keyboard lands on tab 0.
     */
    private int mSelectIndex = -1;
    private int mTextColor = 0 ;
    private int mTextSizeRes = 0;

    public TabHeader(Context context) {
        this(context, null);
    }

    private OnTabSelectListener mListener;

    private int mBackgroundId;
    
    public TabHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private ColorStateList mColorState = null;

    public TabHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Passes the orientation that LinearLayout has already read from the attributes, so the
        // XML orientation decides horizontal or vertical until setup is called again.
        setup(mLayoutRedId, getOrientation(), 0);
    }

    public void setup(int layountId, int orientation, int backgroundId) {
        this.mLayoutRedId = layountId;
        this.orientation = orientation;
        this.mBackgroundId = backgroundId;
        ViewTreeObserver observer = getViewTreeObserver();
        // Width and height are only known after the first layout pass; the layout methods divide
        // the bounds they are given instead.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mWidth = getWidth();
                mHeight = getHeight();
                Log.d(TAG, "tabHeader width " + mWidth + " mHeight " + mHeight);
            }
        });
        // Horizontal headers fill the parent's width and vertical ones fill its height; these
        // params replace any the view had.
        if (orientation == 0) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }
        setLayoutParams(params);
    }
    
    public void setTabSpecBackground(int resId) {
        mBackgroundId = resId;
        invalidate();
    }
    
    public void addTabSpec(int titleId, int iconId) {
        addView(createViewFrom(titleId, iconId, 0));
    }
    
    public void addTabSpec(int titleResid, int iconResid, int backResid) {
        addView(createViewFrom(titleResid, iconResid, backResid));
    }

    LinearLayout.LayoutParams params;

    /**
     * For an index outside the current children getChildAt returns null, so no tab is marked
     * selected and the listener receives a null view.
     */
    public void setSelectIndex(int index) {
        mSelectIndex = index;
        View view = this.getChildAt(index);
        callTabSelectionChanged(mSelectIndex, view);
        invalidate();
    }
    
    /**
     * Like the other style setters, this only stores the value. Tabs read it when they are
     * created, so it must be set before addTabSpec to take effect.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }
    
    public void setTextSize(int res) {
        mTextSizeRes = res;
        Log.d(TAG, "set Text size " + res);
        invalidate();
    }
    
    public void setTextColor(ColorStateList colorStateList){
        Log.d(TAG, "set text Color ==");
        mColorState = colorStateList;
        invalidate();
    }
    
    private View createViewFrom(int titleId, int iconId, int backResid) {
        ViewGroup tabViewGroup = null;
        if (mLayoutRedId == 0) {
            LinearLayout layout = new LinearLayout(mContext);
            tabViewGroup = layout;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            if (iconId != 0) {
                ImageView image = new ImageView(mContext);
                image.setImageResource(iconId);
                layout.addView(image);
            }
            if (titleId != 0) {
                TextView tv = new TextView(mContext, null, android.R.style.TextAppearance);
                tv.setText(titleId);
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
                if (mTextColor != 0) {
                    Log.d(TAG, "the text is " + getResources().getText(titleId));
                    tv.setTextColor(mTextColor);
                }
                // This is applied after the plain color, so a color state list wins when both are
                // set; it can give the selected tab a different color.
                if (mColorState != null) {
                    Log.d(TAG, "the text is " + mColorState);
                    tv.setTextColor(mColorState);
                }
                if (mTextSizeRes != 0) {
                    // The resource is resolved to pixels and applied as a pixel size.
                    float size = getResources().getDimensionPixelSize(mTextSizeRes);
                    Log.d(TAG, " size " + size);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
                layout.addView(tv);    
            }
            // The index is the child count before this view is added. That is the position the
            // view takes, because addTabSpec appends it right away; for example, the third tab
            // added gets index 2.
            layout.setOnClickListener(new TabChangedListener(getChildCount()));
            if (mBackgroundId != 0) {
                layout.setBackgroundResource(mBackgroundId);
            }
            // A per-tab background overrides the shared one set just above.
            if (backResid != 0) {
                layout.setBackgroundResource(backResid);
            }
            // A width or height of 0 with weight 1 gives each tab an equal share of the header
            // along its axis.
            if (orientation == 0) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, 0, 1f));
            }
        } else {
            // Inflated tabs get none of the icon, title, style, click listener or layout params
            // applied above.
            tabViewGroup = (ViewGroup) inflate(mContext, mLayoutRedId, null);
        }
        return tabViewGroup;
    }
    
    private class TabChangedListener implements OnClickListener{
        private int mTabIndex;
        
        public TabChangedListener(int index){
            mTabIndex = index;
        }
        @Override
        public void onClick(View v) {
            callTabSelectionChanged(mTabIndex,v);
        }
    }
    
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed by the methods below instead of by LinearLayout's own layout, and
        // selected states are reapplied after every pass.
        if (orientation == 0) {
            onLayoutHorizontal(changed, l, t, r, b);
        } else {
            onLayoutVertical(changed, l, t, r, b);
        }
        refreshTabSelectStatus();
    }
    
    /**
     * Sets the index before refreshing, so refreshTabSelectStatus marks the new tab; then it
     * notifies the listener, if one is set.
     */
    public void callTabSelectionChanged(int index, View v) {
        mSelectIndex = index;
        refreshTabSelectStatus();
        if (mListener != null) {
            mListener.onTabSelectChanged(index, v);
        }
    }

    private void refreshTabSelectStatus() {
        for (int i = 0; i < getChildCount(); ++i) {
            if (i == mSelectIndex) {
                // Any child view can be selected, whatever layout it was built from.
                View next = getChildAt(i);
                next.setSelected(true);
            } else {
                getChildAt(i).setSelected(false);
            }
        }
    }
    private void onLayoutVertical(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        // Height minus padding is split evenly. For example, 600 px with no padding and 4 tabs
        // gives 150 px slots at y 0, 150, 300 and 450; any remainder from the division stays
        // empty.
        int yOffset = ((b - t) - topPadding - bottomPadding) / count;
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            child.layout(getPaddingLeft(), i * yOffset + topPadding,
                    getPaddingLeft() + child.getMeasuredWidth() + getPaddingRight(),
                    (i + 1) * yOffset + topPadding);
        }
    }

    private void onLayoutHorizontal(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        int rightPadding = getPaddingRight();
        int leftPadding = getPaddingLeft();
        // For example, a width of 720 with no padding and 3 tabs gives an xOffset of 240, so tab i
        // spans x 240*i to 240*i+240. A width of 100 gives each tab 33 px and leaves 1 px over.
        int xOffset = ((r - l) - rightPadding - leftPadding) / count;
        // Every tab takes the first tab's measured height.
        int childHeight = Math.max(0, getChildAt(0).getMeasuredHeight());
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(i * xOffset + leftPadding, getPaddingTop(), i * xOffset + leftPadding 
                    + xOffset, getPaddingTop() + childHeight);
        }
    }

    public interface OnTabSelectListener {
        void onTabSelectChanged(int i, View view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only d-pad right and left are consumed; all other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                changeSelectIndex(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                changeSelectIndex(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves one tab at a time without wrapping: right stops at the last tab and left stops at tab
     * 0. With no selection, only right has an effect.
     */
    private void changeSelectIndex(boolean add) {
        if (add) {
            if (mSelectIndex < getChildCount() - 1) {
                mSelectIndex++;
                callTabSelectionChanged(mSelectIndex,this.getChildAt(mSelectIndex));
            }
        } else {
            if (mSelectIndex > 0) {
                mSelectIndex--;
                callTabSelectionChanged(mSelectIndex,this.getChildAt(mSelectIndex));
            }
        }
    }
}
