/*
 * A bottom popup menu that shows a list of strings in a ListView, placed in a ViewFlipper inside a
 * PopupWindow. The String-array constructor builds the views once through initMenu. showMenu
 * toggles the popup at the bottom of the anchor's window. Picking a row calls ItemClickListener
 * with its index and closes the popup, and MENU or BACK on the list also closes it. setData swaps
 * the strings and the listener, and MenuAdapter reads them whenever the list asks. MenuInfo pairs
 * a title with a MenuCommand.
 */
package com.valtanor.gh650.common;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valtanor.R;
import com.valtanor.ui.MDSApplication;

import java.util.Arrays;
import java.util.List;

public class GotaOptionMenu {

    public interface MenuCommand {
        void execute();
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    private ItemClickListener mListener;
    private Context mContext;
    private List<String> mData;
    private LayoutInflater mInflater;
    private ViewFlipper mViewFlipper;
    private MenuAdapter mAdapter;
    private ListView mListView;
    private PopupWindow mPopupWindow;

    public GotaOptionMenu(Context c, String[] data, ItemClickListener lsn) {
        mContext = c;
        // Arrays.asList returns a fixed-size list backed by the caller's array, so later writes to
        // that array show up in the menu.
        mData = Arrays.asList(data);
        mListener = lsn;

        // The inflater has to be set before initMenu, which inflates the menu layouts with it.
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initMenu();
    }

    public void setData(String[] data, ItemClickListener lsn) {
        mData = Arrays.asList(data);
        mListener = lsn;
        if (mListView != null) {
            // Setting the same adapter again makes the ListView rebuild its rows. MenuAdapter
            // reads mData on every call, so no new adapter is needed.
            mListView.setAdapter(mAdapter);
        }
    }

    public void showMenu(View v) {
        if (mPopupWindow != null) {
            // A second call while the popup is showing closes it instead of showing it again.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                mPopupWindow.getContentView().setEnabled(true);
                // Gravity.BOTTOM with zero offsets places the popup at the bottom of the window
                // that v belongs to.
                mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                mViewFlipper.startFlipping();
            }
        }
    }

    public void menuDismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isMenuShow(){
        return mPopupWindow.isShowing();
    }

    private void initMenu() {
        mViewFlipper = new ViewFlipper(mContext);
        LinearLayout mLinearLayout = (LinearLayout) mInflater.inflate(R.layout.gota_menu, null);

        mViewFlipper.addView(mLinearLayout);

        // The interval is in milliseconds, so 1,000,000 ms is about 16.7 minutes. The flipper
        // holds only one child.
        mViewFlipper.setFlipInterval(1000000);

        mListView = (ListView) mLinearLayout.findViewById(R.id.listView);

        mPopupWindow = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A focusable popup receives key events, which the OnKeyListener below needs in order to
        // see MENU and BACK.
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();

        mAdapter = new MenuAdapter(R.layout.menu_item, R.id.item_text);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundResource(R.drawable.menubg);

        mListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
                // Returning false leaves the key unconsumed, even after the popup has been
                // dismissed.
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (mListener != null) {
                    mListener.onItemClick(pos);
                }
                // The listener runs before the popup is dismissed.
                menuDismiss();
            }
        });
    }

    /**
     * An inner class, so it reads the menu's current mData and mInflater. That is how setData's
     * new list reaches it.
     */
    class MenuAdapter extends BaseAdapter {
        private int mResource;
        private int mFieldId;

        public MenuAdapter(int resource, int textViewResourceId) {
            this.mResource = resource;
            this.mFieldId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            if (convertView == null) {
                // The row is inflated against parent for its layout params but not attached, and
                // recycled rows are reused as they are.
                view = mInflater.inflate(this.mResource, parent, false);
            } else {
                view = convertView;
            }
            TextView text = (TextView) view.findViewById(mFieldId);
            text.setText((CharSequence) getItem(position));

            return view;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public static final class MenuInfo {
        String mTitle;
        MenuCommand mCommand;

        public MenuInfo(String title, MenuCommand cmd) {
            mTitle = title;
            mCommand = cmd;
        }

        public MenuInfo(int titleResId, MenuCommand cmd) {
            // The title string is resolved once here from the application's resources and then
            // stays fixed.
            mTitle = MDSApplication.getInstance().getContext().getResources()
                    .getString(titleResId);
            mCommand = cmd;
        }
    }

    public GotaOptionMenu(Context c, List<MenuInfo> menuInfos) {
    }
}
