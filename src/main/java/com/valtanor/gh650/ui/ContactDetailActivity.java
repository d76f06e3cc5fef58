/*
 * Shows the details of one contact passed in the starting intent's extras and offers a menu to
 * pull video, push video or open a chat with it. onCreate copies the extras into fields, and
 * initView fills the views, picks the title and icon by contact type and builds the menu. While
 * the screen is in the foreground, mReflashHandler receives status-change events and redraws the
 * status text, and a contact that is not a favorite is subscribed for status only between onResume
 * and onPause. Video actions go through PushOrPullVideoCall behind the mTrafficShow guard, and
 * chats go through startSendMessage, which for personal contacts runs only after a capability
 * answer reaches mCapacityHandler.
 */
package com.valtanor.gh650.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.contactstatus.MDSSubscribeStatus;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.dataprovider.FavoritePeopleHelper;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.gh650.common.GotaToast;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class ContactDetailActivity extends GotaActivity {
    private String TAG = "ContactDetailActivity";

    public static final Uri QUERY_THREAD_UID = Uri.parse("content://gotasms/query/thread");

    public static final Uri FAVORITE_PERSON = Uri
            .parse("content://com.valtanor.dataprovider.favoritepeopleprovider/all_people");

    /**
     * Contact kind from the "type" extra; it decides the title, icon, menu items, whether the
     * status row shows, and how calls and chats are routed.
     */
    private PubFunction.ContactType mType;

    private ImageView mImgaeView;

    private String mName = null;

    private String mNumber = null;

    private String mShortNumber = null;

    private String mUID = null;

    private String mFid = null;

    private TextView mNameText;

    private TextView mUidText;

    private TextView mFidText;

    private TextView mNumberText;

    private TextView mShortNumberText;

    private View mStatusView = null;

    private View mStatusMerginView = null;

    private TextView mStatusText;

    /**
     * Ordinal of PubFunction.ContactStatus, first taken from the "status" extra and then replaced
     * on each status-change event.
     */
    private int mStatus;

    private GotaOptionMenu mContactDetailMenu = null;

    /**
     * Popup menu labels. Positions are fixed, so 0 is pull video, 1 push video and 2 send message,
     * which is the order mMenuClickListener expects.
     */
    private String[] mMenuData = null;

    private static String FROM_MDSFM = "form_mdsdispatcher_fragment";

    /**
     * Set from the FROM_MDSFM extra and read only when the menu is built for dispatchers.
     */
    private boolean mFrom_mdsfm = false;

    /**
     * Receives the result of the capability request made before sending a message. The 1005
     * timeout message is posted with a 3 second delay when the request starts. Every answer of the
     * request removes it before it is posted here.
     */
    private Handler mCapacityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1005 and 1006 also clear mTrafficShow, while 1013 only shows its message.
            switch (msg.what) {
                // capability request timed out
                case 1005:
                    mTrafficShow = false;

                    MDSVideoCallUtils.showMessage(R.string.no_capability_timeout);
                    break;
                // capability request returned an error
                case 1006:
                    mTrafficShow = false;

                    MDSVideoCallUtils.showMessage(R.string.no_capability_error);
                    break;

                // capability confirmed, start the call
                case 1007: {
                    String calllinkMessageID = (String) msg.obj;
                    int calltype = msg.arg1;
                    Log.d(TAG, "  EVENT_START_CALL calltype:" + calltype);

                    // 103: chat message call type
                    if (103 == calltype) {
                        startSendMessage();
                    }
                }
                    break;
                case 1013:
                    MDSVideoCallUtils.showMessage(R.string.capability_request_failed);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Set before a video call starts so that repeated menu clicks start only one call. It is
     * cleared in onResume, when a dispatcher pull is refused, and when the capability request
     * times out or returns an error.
     */
    private volatile boolean mTrafficShow = false;

    /**
     * Bound to the main looper in onCreate; the pull and push menu items post their work through
     * it.
     */
    private Handler mainHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.contact_detail_gh650);

        // The starting intent must carry an extras bundle, since every field below is read from
        // it. Missing int extras read as 0 and missing strings as null.
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        mName = bundle.getString("name");
        mFid = bundle.getString("fid");
        mNumber = bundle.getString("number");
        mUID = bundle.getString("uid");
        int type = bundle.getInt("type");
        mType = PubFunction.ContactType.fromInt(type);
        Log.d(TAG, " mType =" + mType);
        mStatus = bundle.getInt("status");
        mShortNumber = bundle.getString("shortnumber");
        mFrom_mdsfm = bundle.getBoolean(FROM_MDSFM, false);

        mainHandler = new Handler(ContactDetailActivity.this.getMainLooper());

        initView();

    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
		// Maps the contact type to a people type by ordinal position for the subscription call.
		PubFunction.PeopleType peopletype = PubFunction.PeopleType.fromInt(mType.ordinal());
        // Registering here and unregistering in onPause limits status redraws to the time the
        // activity is in the foreground.
        MDSVideoCallEventHandler.getInstance().registerContactStatusChange(mReflashHandler);
        // Favorites are not subscribed here. onPause repeats the same check before cancelling, so
        // the two calls stay paired as long as the contact's favorite membership does not change
        // in between.
        if (!isFavoritePeople(mUID)) {
			MDSSubscribeStatus.getInstance().addSubscribeContact(mUID, peopletype);
        }
        Log.d(TAG, "registerContactStatusChange");
        // Any return to this screen, for example from a started call, re-enables the video menu
        // actions.
        mTrafficShow = false;
    }

    /**
     * Returns true when the favorites provider holds at least one row whose uid matches the
     * contact. A null cursor counts as not a favorite, and the cursor is closed on both paths.
     */
    private boolean isFavoritePeople(String uid) {

        Cursor mCursor = this.getContentResolver().query(
                FAVORITE_PERSON, new String[] {"_id"},
                "uid = ?", new String[] {mUID}, null);
        boolean ret = false;
        if (mCursor != null && mCursor.getCount() != 0) {
            ret = true;
            mCursor.close();
        } else {
            if (null != mCursor)
                mCursor.close();
        }
        return ret;

    }

    protected void onPause() {
        super.onPause();
        MDSVideoCallEventHandler.getInstance().unregisterContactStatusChange(mReflashHandler);
        if (!isFavoritePeople(mUID)) {
			MDSSubscribeStatus.getInstance().cancelSubscribeContact(mUID);
        } else {
            Log.d(TAG, "is FavoritePeople");
        }
        Log.d(TAG, "unregisterContactStatusChange");
    }

    /**
     * Handles status-change events from MDSVideoCallEventHandler by re-reading the contact's
     * status through ContactHelper, storing its ordinal in mStatus and redrawing the text. The
     * message content itself is not read.
     */
    private Handler mReflashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage ");
            ContactHelper help = new ContactHelper(MDSApplication.getContext());
            mStatus = help.getStatusByUID(mUID).ordinal();
            Log.d(TAG, "handleMessage mUID" + mUID);
            Log.d(TAG, "handleMessage status" + mStatus);

            viewStatus();

        }
    };

    /**
     * Shows the text for mStatus. Each of the five listed statuses has its own string, and any
     * other value leaves the previous text in place.
     */
    private void viewStatus() {

        if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_ONLINE) {
            mStatusText.setText(getResources().getString(R.string.status_on_line));
        } else if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_OFFLINE) {
            mStatusText.setText(R.string.status_off_line);
        } else if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_TRAFFIC) {
            mStatusText.setText(R.string.status_traffic);
        } else if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_TRAFFIC_PTTCALL) {
            mStatusText.setText(R.string.status_traffic_ptt);
        } else if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_PTTCALL) {
            mStatusText.setText(R.string.status_ptt);
        }

    }

    View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Relies on the fields set in onCreate. Any type other than personal, dispatcher or group gets
     * the camera title.
     */
    private void initView() {

        if (mType == PubFunction.ContactType.PERSONAL) {
            this.setTitle(R.string.dms_Contact_detail);
        } else if (mType == PubFunction.ContactType.DISPATCHER) {
            this.setTitle(R.string.dms_contact_dispatcher_person_detail);
        } else if (mType == PubFunction.ContactType.GROUP) {
            this.setTitle(R.string.dms_Group_detail);
        } else {
            this.setTitle(R.string.dms_Camera_detail);
        }
        mImgaeView = (ImageView)findViewById(R.id.detail_type_image);
        mNameText = (TextView)findViewById(R.id.contact_name);
        mUidText = (TextView)findViewById(R.id.UID);
        mFidText = (TextView)findViewById(R.id.fid);
        mNumberText = (TextView)findViewById(R.id.number);
        mStatusText = (TextView)findViewById(R.id.status);
        mStatusView = (View)findViewById(R.id.status_text);
        mStatusMerginView = (View)findViewById(R.id.status_mergin);
        // Only personal and dispatcher contacts show the status row and call viewStatus; for other
        // types mStatusText is never filled here.
        if (mType == PubFunction.ContactType.PERSONAL || mType == PubFunction.ContactType.DISPATCHER) {
            mStatusView.setVisibility(View.VISIBLE);
            mStatusMerginView.setVisibility(View.VISIBLE);
            viewStatus();
        } else {
            mStatusView.setVisibility(View.GONE);
            mStatusMerginView.setVisibility(View.GONE);
        }

        mShortNumberText = (TextView)findViewById(R.id.short_number);
        mNameText.setText(mName);
        mFidText.setText(mFid);
        mUidText.setText(mUID);
        mNumberText.setText(mNumber);
        mShortNumberText.setText(mShortNumber);

        Log.d(TAG, "mType----" + mType);
        switch (mType) {
            case GROUP:
                mImgaeView.setImageResource(R.drawable.contact_group_icon_gh650);
                break;
            case PERSONAL:
                mImgaeView.setImageResource(R.drawable.contact_personal_icon_gh650);
                break;
            case DISPATCHER:
                mImgaeView.setImageResource(R.drawable.dispatch_desk_icon);
                break;
            case CAMERA:
                mImgaeView.setImageResource(R.drawable.contact_camera_icon_gh650);
                break;
            default:
                Log.d(TAG, "type error");
                break;
        }

        // Dispatchers and every other non-camera type get all three items. Cameras get only pull
        // video, so for them only position 0 can be clicked.
        if (mFrom_mdsfm && mType == PubFunction.ContactType.DISPATCHER) {
            mMenuData = new String[] {
                    getResources().getString(R.string.dms_main_button_pull_video),
                    getResources().getString(R.string.dms_main_button_push_video),
                    getResources().getString(R.string.menu_send_message)
            };
        } else if (mType == PubFunction.ContactType.CAMERA) {
            mMenuData = new String[] {
                    getResources().getString(R.string.dms_main_button_pull_video)
            };
        } else {
            mMenuData = new String[] {
                    getResources().getString(R.string.dms_main_button_pull_video),
                    getResources().getString(R.string.dms_main_button_push_video),
                    getResources().getString(R.string.menu_send_message)
            };
        }
        mContactDetailMenu = new GotaOptionMenu(this, mMenuData, mMenuClickListener);
    }

    private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {

        @Override
        public void onItemClick(int id) {
            switch (id) {
                // Pull (call attribute 2) and push (call attribute 1) are posted to the main
                // looper, where mTrafficShow is checked and set in one step. A second click is
                // therefore ignored until the flag is cleared again.
                case 0:
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (!mTrafficShow) {
                                    mTrafficShow = true;
                                    PushOrPullVideoCall(2);
                                }
                            }
                        });
                    }
                    break;
                case 1:
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (!mTrafficShow) {
                                    mTrafficShow = true;
                                    PushOrPullVideoCall(1);
                                }
                            }
                        });
                    }
                    break;
                case 2:
                    // For a chat, the type is converted from contact type to user type to people
                    // type, and only the personal people type needs a capability check first.
                    String UID = mUID;
                    PubFunction.PeopleType peopleType = PubFunction.UserType2PeopleType(PubFunction
                            .ContactType2UserType(mType));
                    Log.d(TAG, "sendMessage uid :" + UID + " type:" + peopleType);

                    if (peopleType == PubFunction.PeopleType.PERSONAL) {
                        // ask for the contact's capability first, with a timeout
                        mCapacityHandler.sendEmptyMessageDelayed(1005,
                                3000L);
                        // The 103 passed here matches the call type that the 1007 branch of
                        // mCapacityHandler checks in arg1 before opening the chat. The 1005
                        // timeout queued just above fires after 3000 ms.
                        MDSVideoCallUtils.requestContactCapabilityWithHttp(UID, "1",
                                mCapacityHandler, 103, null);
                    } else {
                        startSendMessage();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * callattr 2 means pull and 1 means push, as passed from the menu. A dispatcher pull is
     * refused with a message and the guard flag is cleared. Personal contacts call through
     * MDSApplication.startMdsCall. Every other case, such as a group, a camera or a dispatcher
     * push, starts an activity for the LTE_CALL_PRIVILEGED action with an lte:<uid> URI and passes
     * the call attribute, name and user type as extras.
     */
    private void PushOrPullVideoCall(int callattr) {
        int callAttr = callattr;

        if (((PubFunction.ContactType.DISPATCHER) == mType) && (2 == callattr)) {
            MDSVideoCallUtils.showMessage(R.string.not_support_pull_for_dispatcher);

            mTrafficShow = false;
        } else if ((PubFunction.ContactType.PERSONAL) == mType) {
            MDSApplication.getInstance().startMdsCall(mUID, callattr, mName,
                    MDSVideoCallUtils.ContactType2UserType(mType));
        } else {
            Intent intent = new Intent("com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED", Uri
                    .fromParts("lte", mUID, null));

            intent.putExtra("lte call attr", callAttr);

            intent.putExtra("lte call name", mName);

            Log.d(TAG, "PushOrPullVideoCall mType =" + mType);

            intent.putExtra("lte use type", MDSVideoCallUtils.ContactType2UserType(mType));
            startActivity(intent);
        }
    }

    private boolean isCanVideoPull(int type, int callAttr) {
        boolean ret = true;

        if ((type == 2) && (callAttr == 2)) {
            ret = false;
        }

        return ret;
    }

    private void startAddPersonToMain() {
        FavoritePeople newFPInfo = new FavoritePeople();
        newFPInfo.setName(mName);
        newFPInfo.setPhoneNumber(mNumber);
        PubFunction.PeopleType peopleType = PubFunction.PeopleType.fromInt(mType.ordinal());
        newFPInfo.setPeopleType(peopleType);
        newFPInfo.setUID(mUID);

        FavoritePeopleHelper FPHelper = new FavoritePeopleHelper(ContactDetailActivity.this);

        long value = FPHelper.AddOneFavoritePeople(newFPInfo);
        if (value != -1L) {
            String successHint = ContactDetailActivity.this.getString(R.string.add_success);
            GotaToast.make().show(successHint, 0);

            Intent intent = new Intent();
            intent.setClass(ContactDetailActivity.this, GMMDSMainActivity.class);
            startActivity(intent);
        } else {
            String failHint = ContactDetailActivity.this.getString(R.string.add_failed);
            GotaToast.make().show(failHint, 0);
        }
    }

    /**
     * Replaces the system options menu with mContactDetailMenu shown over the main view; returning
     * false keeps the system menu from opening.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (mContactDetailMenu != null) {
            mContactDetailMenu.showMenu(findViewById(R.id.main));
        }

        return false;
    }

    public static final String ACTION_LTE_CALL_PRIVILEGED = "com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED";

    private void sendLateJoinMessage(String uid, int callattr, int userType) {
        Log.d(TAG, "UID=" + uid);
        Log.d(TAG, "callattr=" + callattr);
        Log.d(TAG, "userType=" + userType);
        if (uid != null && !uid.isEmpty()) {
            int callAttr = callattr;

            MDSApplication.getInstance().sendLateJoinMessage(uid, callAttr, mName, userType);
        }
    }

    /**
     * Opens the conversation screen for this contact. For uid "000", the chat goes as a personal
     * chat to the value stored under key_dispatch_id, trimmed and defaulting to "000". For any
     * other uid, the uid itself is used with the type derived from mType. Example: uid "000" with
     * a stored value " 5 " sends number "5" with chattype "chat".
     */
    private void startSendMessage() {
        Intent intent = new Intent();
        String number;
        PubFunction.PeopleType peopleType;

        if (mUID.equals("000")) {
            number = PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext())
                    .getString("key_dispatch_id", "000").trim();
            peopleType = PubFunction.PeopleType.PERSONAL;
        } else {
            number = mUID;
            peopleType = PubFunction.UserType2PeopleType(PubFunction
                    .ContactType2UserType(mType));
        }
        Log.d(TAG, "number is" + number);
        // Only the group people type opens a group chat; any other type opens a one-to-one chat.
        if (PubFunction.PeopleType.GROUP == peopleType) {
            intent.putExtra("chattype", "groupchat");
        } else {
            intent.putExtra("chattype", "chat");
        }
        intent.putExtra("person", mName);
        intent.putExtra("number", number);
        // The people type is sent as its ordinal, so the receiving screen must use the same enum
        // order.
        intent.putExtra("peopletype", peopleType.ordinal());
        intent.setAction("com.ztegota.zxtssms.GH650.conversations");
        startActivity(intent);
    }

}
