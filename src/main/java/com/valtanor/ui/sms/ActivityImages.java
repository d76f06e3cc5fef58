/*
 * Hosts an image picker whose selection mode comes from the launching intent's action. onCreate
 * shows FragmentImagesList and hands it mHandler. When a message with what 1, 2 or 3 arrives, a
 * single FragmentImagesGrid is created or updated from the message's data and swapped in with a
 * back-stack entry. The back key pops entries one at a time and finishes the activity once none
 * are left.
 */
package com.valtanor.ui.sms;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.valtanor.R;

public class ActivityImages extends ActivityBase implements View.OnClickListener {

    public static final boolean DEBUG = true;
    public static final String TAG = "ImagesActivity";
    public static final String ACTION_IMAGE_SINGLE = "action.zxts.image.single";
    public static final String ACTION_IMAGE_MULTIPLE = "action.zxts.images.multiple";
    private FragmentImagesList mImagesList;
    private FragmentImagesGrid mImagesGrid;
    /**
     * Single choice is the default; initIntentData switches it off only for the multiple-selection
     * action.
     */
    private boolean mIsSingleChoice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initIntentData();

        // Called after super.onCreate, so this layout replaces the one ActivityBase set as the
        // content view.
        setContentView(R.layout.images_activity);

        mImagesList = new FragmentImagesList();
        // mHandler is a field initializer, so it already exists when onCreate runs and can be
        // passed to the list fragment before the fragment is committed.
        mImagesList.setHandler(mHandler);
        getFragmentManager().beginTransaction()
                .replace(R.id.images_fragment, mImagesList).commit();
    }

    private void initIntentData() {
        if (getIntent() != null) {
            // An intent without an action, or with any action other than the multiple one,
            // means single choice.
            if (ACTION_IMAGE_MULTIPLE.equals(getIntent().getAction())) {
                mIsSingleChoice = false;
            } else {
                mIsSingleChoice = true;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cases 1, 2 and 3 do the same thing. The first message creates the grid with the
            // selection mode and uses the message's bundle as its arguments. Later messages give
            // the existing grid the new bundle through setArguments and changedData.
            switch (msg.what) {
            case 1:
                if (mImagesGrid == null) {
                    mImagesGrid = new FragmentImagesGrid();
                    // The selection mode is fixed when the grid is created, so it reflects
                    // mIsSingleChoice as it was at the first message.
                    mImagesGrid.setSingleChoice(mIsSingleChoice);
                    mImagesGrid.setArguments(msg.peekData());
                } else {
                    mImagesGrid.setArguments(msg.peekData());
                    mImagesGrid.changedData(msg.peekData());
                }
                replaceFragment();
                break;

            case 2:
                if (mImagesGrid == null) {
                    mImagesGrid = new FragmentImagesGrid();
                    mImagesGrid.setSingleChoice(mIsSingleChoice);
                    mImagesGrid.setArguments(msg.peekData());
                } else {
                    mImagesGrid.setArguments(msg.peekData());
                    mImagesGrid.changedData(msg.peekData());
                }
                replaceFragment();
                break;
            case 3:
                if (mImagesGrid == null) {
                    mImagesGrid = new FragmentImagesGrid();
                    mImagesGrid.setSingleChoice(mIsSingleChoice);
                    mImagesGrid.setArguments(msg.peekData());
                } else {
                    mImagesGrid.setArguments(msg.peekData());
                    mImagesGrid.changedData(msg.peekData());
                }
                replaceFragment();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each call pushes another back-stack entry. For example, after two grid messages the back
     * stack holds two entries, and three back presses are needed to finish the activity.
     */
    protected void replaceFragment() {
        if (mImagesGrid != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.images_fragment, mImagesGrid)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        // Only the down event of the back key is consumed here; every other key event goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                finish();
            }
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    @Override
    public void onClick(View v) {

    }

}
