/*
 * Shows image browsing as a list fragment that can be swapped for a grid fragment. The activity
 * reads the intent action to choose single or multiple selection, then shows the list and hands it
 * a Handler. When that handler gets message code 1, 2 or 3, it builds or reuses one grid fragment,
 * gives it the message's data bundle, sets a folder title and pushes the grid onto the back stack.
 * The back key pops that stack or finishes the activity. Opening the menu shows the grid's own
 * option menu.
 */
package com.valtanor.gh650.sms;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaOptionMenu;

/**
 * Activity manager for show image list and grid.
 *
 * @see FragmentImagesList
 *
 */
public class ActivityImages extends GotaActivity implements View.OnClickListener {

    public static final String ACTION_IMAGE_SINGLE = "action.zxts.GH650.image.single";
    public static final String ACTION_IMAGE_MULTIPLE = "action.zxts.GH650.images.multiple";

    public static final String TAG = "ImagesActivity";
    public static final boolean DEBUG = true;

    private FragmentImagesList mImagesList;
    private FragmentImagesGrid mImagesGrid;
    /**
     * Set by initIntentData before any grid exists, and applied only when the grid is first
     * created, so an existing grid keeps the mode it started with.
     */
    private boolean mIsSingleChoice = true;
    private GotaOptionMenu mMenu = null;

    /**
     * Built on the thread that constructs the activity, so messages are handled there. Codes 1 to
     * 3 do the same work and differ only in the title they set.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //Camera grid fragment
                case 1:
                    // One grid instance is reused across messages. Its arguments are replaced on
                    // every message, and peekData gives null when the message carried no bundle.
                    if (mImagesGrid == null) {
                        mImagesGrid = new FragmentImagesGrid();
                        mImagesGrid.setSingleChoice(mIsSingleChoice);
                        mImagesGrid.setArguments(msg.peekData());
                    } else {
                        mImagesGrid.setArguments(msg.peekData());
                    }
                    ActivityImages.this.setTitle(R.string.images_folder_camera);
                    replaceFragment();
                    break;

                //MDS grid fragment
                case 2:
                    if (mImagesGrid == null) {
                        mImagesGrid = new FragmentImagesGrid();
                        mImagesGrid.setSingleChoice(mIsSingleChoice);
                        mImagesGrid.setArguments(msg.peekData());
                    } else {
                        mImagesGrid.setArguments(msg.peekData());
                    }
                    ActivityImages.this.setTitle(R.string.images_folder_mds);
                    replaceFragment();
                    break;

                //Other image fragment
                case 3:
                    if (mImagesGrid == null) {
                        mImagesGrid = new FragmentImagesGrid();
                        mImagesGrid.setSingleChoice(mIsSingleChoice);
                        mImagesGrid.setArguments(msg.peekData());
                    } else {
                        mImagesGrid.setArguments(msg.peekData());
                    }
                    ActivityImages.this.setTitle(R.string.images_folder_others);
                    replaceFragment();
                    break;

                // Any other code is ignored, so neither the title nor the fragment changes.
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.images_activity);
        // Must run before the list is shown, because the handler reads mIsSingleChoice when it
        // first creates the grid.
        initIntentData();
        mImagesList = new FragmentImagesList();
        mImagesList.setHandler(mHandler);
        getFragmentManager().beginTransaction().replace(R.id.images_fragment, mImagesList).commit();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Until a grid has been created there is no menu to show. Returning false keeps the
        // system's default menu panel from opening.
        mMenu = mImagesGrid != null ? mImagesGrid.getOptionMenu() : null;

        if (mMenu != null && findViewById(R.id.main) != null)
            mMenu.showMenu(findViewById(R.id.main));
        return false;
    }

    /**
     * For example, an ACTION_IMAGE_MULTIPLE intent gives false, and any other or null action gives
     * true. With no intent, the field keeps its default of true.
     */
    private void initIntentData() {
        if (getIntent() != null){
            if (ACTION_IMAGE_MULTIPLE.equals(getIntent().getAction())) {
                mIsSingleChoice = false;
            } else {
                mIsSingleChoice = true;
            }
        }
    }

    protected void replaceFragment() {
        if (mImagesGrid != null){
            // addToBackStack lets the back key return to the list. Each call adds one entry, so
            // showing the grid twice leaves two entries.
            getFragmentManager().beginTransaction().replace(R.id.images_fragment,
                    mImagesGrid).addToBackStack(null).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("dev_user", "on keydown keycode=" + keyCode);
        // Only the key-down event is handled. With one grid entry on the stack, the count is 1, so
        // the grid is popped and the title resets; at count 0 the activity finishes. Returning
        // true keeps the base class from also handling back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
                this.setTitle(R.string.app_name);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
    }

}
