/*
 * Shows the details of one contact, found from the "number" extra of the launching intent, and
 * lets the user ask for that contact's messages to be deleted. onCreate fills the fields from
 * MDSVideoCallUtils.queryNumberByUID and falls back to a dispatcher entry when nothing is found;
 * initView then binds the fields to the layout. Between onResume and onPause the screen subscribes
 * to the contact and registers mReflashHandler, which re-reads the status through ContactHelper
 * and redraws it with viewStatus.
 */
package com.valtanor.ui.sms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class ActivityMessageDetail extends ActivityBase implements
        View.OnClickListener {
    private String mName = null;
    private String mNumber = null;
    private String mLongNumber = null;
    private String mShortNumber = null;
    private String mUID = null;
    private String mFid = null;
    /**
     * Taken from the intent's "fromThread" extra, defaulting to false; together with
     * mDeleteMessage it decides what the back action does.
     */
    private boolean mFromThread = false;
    private boolean mDeleteMessage = false;
    
    private ImageView mImgaeView;
    private TextView mNameText;
    private TextView mUidText;
    private TextView mFidText;
    private TextView mNumberText;
    private TextView mShortNumberText;
    private TextView mClearMessage;
    private TextView mStatusText;
    private Handler mainHandler = null;
    private PubFunction.ContactType mType;
    /**
     * Stored as a ContactStatus ordinal and turned back into the enum with fromInt in viewStatus.
     */
    private int mStatus;
    private TextView mStatusLabel;
    public static final Uri FAVORITE_PERSON = Uri
            .parse("content://com.valtanor.dataprovider.favoritepeopleprovider/all_people");
    private volatile boolean mTrafficShow = false;
    /**
     * Every message is handled the same way regardless of its what value: the status for mUID is
     * reloaded and redrawn.
     */
    private Handler mReflashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("ContactDetailActivity", "handleMessage ");

            ContactHelper help = new ContactHelper(MDSApplication.getContext());

            mStatus = help.getStatusByUID(mUID).ordinal();

            Log.d("ContactDetailActivity", "handleMessage mUID" + mUID);
            Log.d("ContactDetailActivity", "handleMessage status" + mStatus);
            viewStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the title-bar views cached by ActivityBase exist when the
        // back button and title are set.
        initActionBar();
        setContentView(R.layout.activity_message_detail);
        // The launching intent must carry extras with a "number" string, because the bundle is
        // read without a null check.
        Bundle bundle = getIntent().getExtras();
        mNumber = bundle.getString("number");
        mFromThread = bundle.getBoolean("fromThread", false);
        MDSContactInfo info = MDSVideoCallUtils.queryNumberByUID(mNumber);

        log("this number is " + mNumber + " info " + info);
        if (info != null) {
            mUID = info.getUID();
            mFid = info.getFID();
            mType = info.getType();
            mStatus = info.getStatus().ordinal();
            mLongNumber = info.getNumber();
            mShortNumber = info.getShortNumber();
            mName = info.getName();
        } else {
            // If the number is unknown, for example "1001", it becomes both the UID and the short
            // number, the type becomes DISPATCHER and the name comes from a resource. The long
            // number and FID stay null.
            mUID = mNumber;
            mType = PubFunction.ContactType.DISPATCHER;
            mShortNumber = mNumber;
            mName = getResources().getString(R.string.dms_contact_dispatcher);
        }
        mainHandler = new Handler(getMainLooper());
        initView();
    }

    /**
     * The new layout replaces every view, so initView runs again to find and fill them. The
     * subscription and handler registration are repeated, just as in onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_message_detail);
        PubFunction.PeopleType peopletype = PubFunction.PeopleType.fromInt(mType.ordinal());
        MDSSystem.getInstance().addSubscribeContact(mUID, peopletype);
        MDSVideoCallEventHandler.getInstance().registerContactStatusChange(
                mReflashHandler);
        mTrafficShow = false;

        mainHandler = new Handler(getMainLooper());
        initView();
    }

    private void initView() {
        mImgaeView = (ImageView) findViewById(R.id.detail_type_image);
        mNameText = (TextView) findViewById(R.id.contact_name);
        mUidText = (TextView) findViewById(R.id.UID);
        mFidText = (TextView) findViewById(R.id.FID);
        mNumberText = (TextView) findViewById(R.id.number);
        mShortNumberText = (TextView) findViewById(R.id.short_number);
        mStatusText = (TextView) findViewById(R.id.status);
        mStatusLabel = (TextView) findViewById(R.id.status_lable);
        mClearMessage = (TextView) findViewById(R.id.clear_message);
        // When messaging is disabled the clear entry is hidden, but its click listener is still
        // attached.
        if (!MDSApplication.mCanUseMessage) {
            mClearMessage.setVisibility(View.GONE);
        }
        mClearMessage.setOnClickListener(this);
        if (mType != PubFunction.ContactType.PERSONAL) {
        } else if (mType == PubFunction.ContactType.DISPATCHER) {
        }
        mNameText.setText(mName);
        mUidText.setText(mUID);
        mNumberText.setText(mLongNumber);
        mShortNumberText.setText(mShortNumber);
        // The FID view is written only when a FID is known; otherwise it keeps whatever text the
        // layout gives it.
        if (mFid != null) {
            mFidText.setText(mFid);
        }

        // GROUP and DISPATCHER contacts hide both the status label and the status text; PERSONAL
        // and CAMERA keep them visible.
        switch (mType) {
        case GROUP:
            mImgaeView.setImageResource(R.drawable.contact_group_icon);
            mStatusLabel.setVisibility(View.INVISIBLE);
            mStatusText.setVisibility(View.INVISIBLE);
            break;
        case PERSONAL:
            mImgaeView.setImageResource(R.drawable.contact_personal_icon);
            break;
        case DISPATCHER:
            mImgaeView.setImageResource(R.drawable.contact_dispatcher_icon);
            mStatusLabel.setVisibility(View.INVISIBLE);
            mStatusText.setVisibility(View.INVISIBLE);
            break;
        case CAMERA:
            mImgaeView.setImageResource(R.drawable.contact_camera_icon);
            break;
        default:
            break;
        }
        viewStatus();

    }

    private void initActionBar() {
        // This activity is the listener, and onClick handles only the button's id. The title-bar
        // image shares the listener, but its id falls to the default case.
        setLeftButton(this, R.drawable.icon_back, R.string.sms_back);
        setTitle(R.string.message_detail_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The PeopleType is built from the ContactType ordinal, so the two enums must list their
        // values in the same order.
        PubFunction.PeopleType peopletype = PubFunction.PeopleType.fromInt(mType.ordinal());
        MDSSystem.getInstance().addSubscribeContact(mUID, peopletype);
        MDSVideoCallEventHandler.getInstance().registerContactStatusChange(
                mReflashHandler);
        mTrafficShow = false;
    }

    /**
     * A status other than online, offline or traffic leaves the text as it was.
     */
    private void viewStatus() {
        if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_ONLINE) {

            mStatusText.setText(getResources().getString(
                    R.string.status_on_line));

        } else if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_OFFLINE) {
            mStatusText.setText(R.string.status_off_line);

        } else if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_TRAFFIC) {
            mStatusText.setText(R.string.status_traffic);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear_message:
            if (mUID != null) {
                startDeleteMessage();
            }
            break;
        case R.id.titlebar_left_button:
            onBackPressed();
            break;

        default:
            break;
        }

    }

    /**
     * Confirming deletes through deleteMessage; cancelling only closes the dialog.
     */
    private void startDeleteMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sms_delete)
                .setPositiveButton(R.string.sms_confirm,
                        new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                deleteMessage();
                            }
                        })
                .setNegativeButton(R.string.sms_cancel,
                        new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                return;
                            }
                        }).create().show();
    }

    protected void deleteMessage() {
        MDSSystem.getInstance().deleteMessage(mUID);
        mDeleteMessage = true;
    }

    @Override
    public void onBackPressed() {
        // After a delete opened from a thread, the thread-list action is started with the same
        // number and this activity finishes; super.onBackPressed still runs afterwards.
        if (mDeleteMessage && mFromThread) {
            Intent intent = new Intent();
            intent.setAction("com.ztegota.zxtssms.thread.list");
            intent.putExtra("number", mNumber);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    private void log(String msg) {
        Log.d(getClass().getName(), msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the subscription and handler registration made in onResume, so status updates
        // stop while the screen is paused.
        MDSSystem.getInstance().cancelSubscribeContact(mUID);
        MDSVideoCallEventHandler.getInstance().unregisterContactStatusChange(
                mReflashHandler);
    }
}
