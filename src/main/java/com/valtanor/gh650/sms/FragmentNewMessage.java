/*
 * Composes a new message. The recipient number and name come from the hosting activity's intent,
 * the chat type from the fragment arguments, and an embedded FragmentEdit is given those same
 * arguments. The recipient reaches FragmentEdit as a message with code 1 carrying the number, chat
 * type and contact type, sent when the view is created and again after a contact is picked. Option
 * menu taps and the normal-state and choice-panel calls are forwarded to FragmentEdit.
 */
package com.valtanor.gh650.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.sms.MessageState;

@SuppressLint("NewApi")
public class FragmentNewMessage extends Fragment implements View.OnClickListener, FragmentRelation {

    private ActivitySmsBase mActivity;
    
    private LayoutInflater mInflater;
    private TextView mEdtRecipient;

    /**
     * Request code used by selectContact and matched in onActivityResult.
     */
    public final static int REQUEST_CONTACT = 7;
    private String mPhoneNumber = null;
    private String mContactName = null;
    /**
     * Starts as "chat" but is overwritten whenever arguments exist, with null if they lack the
     * key.
     */
    private String mChattype = "chat";
    private PubFunction.ContactType mContactType = PubFunction.ContactType.PERSONAL;
    private PubFunction.PeopleType peopleType;

    private FragmentEdit mFragmentEdit = null;
    /**
     * Set false while a picked contact is being applied and true again once it has been applied.
     */
    private boolean mNeedUpdate = true;
    
    private GotaOptionMenu mMenu = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FragmentEdit must exist before initAcitvityByIntent runs, because that method hands the
        // arguments to it.
        mFragmentEdit = new FragmentEdit();

        mInflater = LayoutInflater.from(getActivity());
        mActivity = (ActivitySmsBase) getActivity();

        initAcitvityByIntent();
        initActionBar();
        
        // The listener treats positions 0 to 3 as file, picture, camera and video.
        mMenu = new GotaOptionMenu(getActivity(), getActivity().getResources()
                .getStringArray(R.array.newmessage_menu), mMenuClickListener);
    }
    
    public GotaOptionMenu getOptionMenu() {
        return mMenu;
    }
    
    private void initActionBar() {
        mActivity.setTitle(R.string.compose_msg_title);
    }

    private void initAcitvityByIntent() {

        // Number and name come from the activity's intent, not from the fragment arguments.
        Intent intent = getActivity().getIntent();
        Log.d("yutao", "intent is " + intent);
        if (null != intent) {
            mPhoneNumber = intent.getStringExtra("number");
            mContactName = intent.getStringExtra("person");
        }
        
        Bundle mBundle =getArguments();
        Log.d("bundle","bundle---" + mBundle );
        Log.d("bundle","phonenumber--" + (mBundle != null ? mBundle.getString("number") : null) );
        if (mBundle != null) { 
            mChattype = mBundle.getString("chattype");
            int type=getArguments().getInt("peopletype");
            Log.d("FragmentNewMessage","type is "+ type );
        }
        
        // FragmentEdit gets the same bundle, which is null when this fragment has no arguments.
        mFragmentEdit.setArguments(mBundle);
        Log.d("FragmentNewMessage","intent get mChattype =  " + mChattype);
    }

    private void updateContactEditText() {
        // A null or blank name leaves the recipient field unchanged.
        if ((null != mContactName) && (mContactName.trim().length() != 0)) {
            mEdtRecipient.setText(mContactName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = mInflater.inflate(R.layout.fragment_new_message_gh650, container, false);
        mEdtRecipient = (TextView) root.findViewById(R.id.message_recipient_edt);
        // commit() is asynchronous, so the edit fragment may not yet be attached when
        // updatePhonenumber calls it directly below.
        getFragmentManager().beginTransaction().replace(R.id.fragment_edit, mFragmentEdit).commit();

        updatePhonenumber();
        updateContactEditText();

        return root;
    }

    protected void updatePhonenumber() {
        Message msg = new Message();
        // getData creates an empty bundle on a fresh Message, so the values put here travel with
        // msg.
        Bundle mBundle = msg.getData();
        mBundle.putString(FragmentMessagesList.PHONE_NUMBER, mPhoneNumber);
        mBundle.putString("chattype", mChattype);
        // Code 1 with the contact type in obj and the number and chat type in the bundle is the
        // form FragmentEdit is sent here.
        msg.obj = mContactType;
        msg.what = 1;
        Log.d("FragmentNewMessage", "the number" + mPhoneNumber + " chattype:" + mChattype);
        mFragmentEdit.updateFragment(msg);
    }

    @Override
    public void onClick(View view) {
        int mId = view.getId();
        switch (mId) {
        case R.id.titlebar_left_button:
            mActivity.changeMessageState(MessageState.StateAction.ACTION_BACK, new Bundle());
            break;
        default:
            break;
        }
    }

    /**
     * Opens a contact picker through an implicit intent action; the pick comes back to
     * onActivityResult under REQUEST_CONTACT.
     */
    private void selectContact() {
        Intent intent = new Intent();
        intent.setAction("action.ztegota.person.single");
        startActivityForResult(intent, REQUEST_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful contact pick is handled here, and it returns early; every other result
        // goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CONTACT:
                if (null != data) {
                    mNeedUpdate = false;
                    MDSContactInfo contact = (MDSContactInfo) data.getParcelableExtra("result_person");
                    updateContact(contact);
                }
                return;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateContact(MDSContactInfo thisinfo) {
        Log.d("FragmentEdit", "this info ---------------"+thisinfo);
        if (null != thisinfo) {
            mContactName = thisinfo.getName();
            // The picked contact's UID becomes the recipient number, and the field and
            // FragmentEdit are then refreshed from the new values.
            mPhoneNumber = thisinfo.getUID();
            mContactType =thisinfo.getType();

            Log.d("FragmentEdit", "the phonenumber" + mPhoneNumber + " contactName"+ mContactName +" ..."+mNeedUpdate+"contact type"+mContactType);
            
            updateContactEditText();

            updatePhonenumber();

            mNeedUpdate = true;
        }
    }

    public void updateFragment(Message message) {

    }

    public boolean isNormalState() {
        // With no edit fragment, the state counts as normal.
        return mFragmentEdit != null ? mFragmentEdit.getState() : true ;
    }
    
    public void hideFragmentChoice() {
        if(mFragmentEdit != null) {
            mFragmentEdit.hideFragmentChoice();
        }       
    }
    
    public void showFragmentChoice() {
        if(mFragmentEdit != null) {
            mFragmentEdit.showFragmentChoice();
        }       
    }

    private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            switch (position) {
            case 0: // send file
                if (mFragmentEdit != null) {
                    mFragmentEdit.startFile();
                }
                break;
            case 1: // send picture
                if (mFragmentEdit != null) {
                    mFragmentEdit.startPicture();
                }
                break;
            case 2: // send camera
                // Capture needs a free camera; when it is busy a toast is shown instead, and when
                // the camera is free but there is no edit fragment nothing happens.
                if (mFragmentEdit != null && PubFunction.isCameraCanUse()) {
                    mFragmentEdit.startCapture();
                } else if (!PubFunction.isCameraCanUse()){
                    PubFunction.ToastCameraBusy();
                }
                break;
            case 3: // send video
                if (mFragmentEdit != null && PubFunction.isCameraCanUse()) {
                    mFragmentEdit.startVideoCapture();
                } else if (!PubFunction.isCameraCanUse()) {
                    PubFunction.ToastCameraBusy();
                }
                break;
            default:
                break;
            }
        }
    };
}
