/*
 * Bottom bar for one conversation, with a new-message button and push and pull call buttons whose
 * target comes from the fragment arguments. onCreate reads name, number, people type and chat
 * type, looks up a missing name by number, and decides whether pull may appear; onCreateView wires
 * all three buttons to onClick and applies that decision. updateFragment takes codes from the
 * activity: what 1 reapplies visibility and what 4 passes arg1 to setDeleteNumber.
 */
package com.valtanor.gh650.sms;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.system.MDSContactManager;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.sms.MessageState;

public class FragmentBottom extends Fragment implements View.OnClickListener {
	private String name, uid;
	private PubFunction.PeopleType peopleType;
	private String chatType;
	private boolean mIsPullEnable = true;
	private Button mIbtPull, mIbtPush;
	private ImageButton mIbtNewMsg;
	private LayoutInflater mInflater;
	private ActivitySmsBase mActivity;

	public static final int STATE_NORMAL_DELTE = 0;
	public static final int STATE_NEW_MESSAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
		mActivity = (ActivitySmsBase) getActivity();
		// Requires arguments; if getArguments returns null this line throws.
		name = getArguments().getString("person");
		uid = getArguments().getString("number");

		// Looks up a name by uid only when none was passed; if the lookup finds no contact, name
		// stays null.
		if ((name == null) && (uid != null)) {
			MDSContactInfo contactInfo = MDSContactManager.getInstance()
					.queryNameByUID(uid);
			if (contactInfo != null) {
				name = contactInfo.getName();
			}
		}

		peopleType = PubFunction.PeopleType.fromInt(getArguments().getInt(
				"peopletype"));
		chatType = getArguments().getString(
				"chattype");

		// Pull is hidden for uid "000", the group type and the dispatcher type; a group chat, for
		// example, shows only push and new message.
		if ("000".equals(uid)
				|| peopleType.ordinal() == PubFunction.PeopleType.GROUP
						.ordinal()) {
			mIsPullEnable = false;
		}

		if (peopleType == PubFunction.PeopleType.DISPATCHER) {
			mIsPullEnable = false;
		}

		Log.d("FragmentBottom", " name " + name + " uid " + uid + "peopletype "
				+ peopleType.ordinal() + " chatType " + chatType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = mInflater
				.inflate(R.layout.fragment_bottom_gh650, container, false);
		mIbtNewMsg = (ImageButton) ret.findViewById(R.id.message_newsms_ibt);
		mIbtPull = (Button)ret.findViewById(R.id.video_pull);
		mIbtPush = (Button)ret.findViewById(R.id.video_push);
		mIbtNewMsg.setOnClickListener(this);
		mIbtPull.setOnClickListener(this);
		mIbtPush.setOnClickListener(this);
		hideViews();
		// Focus starts on the push button.
		mIbtPush.requestFocus();
		return ret;
	}

	private void hideViews() {
		if (!mIsPullEnable ) {
			mIbtPull.setVisibility(View.GONE);
		} else {
			mIbtPull.setVisibility(View.VISIBLE);
		}
	}

	public void setDeleteNumber(int number) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Log.d("FragmentBottom","onClick id"+id);
		switch (id) {
		case R.id.message_newsms_ibt:
			// Forwards this fragment's own arguments, so the new-message state gets the same
			// person and number.
			mActivity.changeMessageState(MessageState.StateAction.ACTION_NEW_MESSAGE,
					getArguments());
			break;
		case R.id.video_push:
			// Push and pull pass the same uid, name and user type, differing in the call method
			// and its integer argument.
			MDSApplication.getInstance().startMdsCall(uid, 1, name,
					PubFunction.PeopleType2UserType(peopleType));
			break;
		case R.id.video_pull:
			MDSApplication.getInstance().sendLateJoinMessage(uid, 2, name,
					PubFunction.PeopleType2UserType(peopleType));
			break;
		default:
			break;
		}
	}

	public void updateFragment(Message msg) {
		switch (msg.what) {
		case 1:
			changeNormal();
			break;
		case 4:
			setDeleteNumber(msg.arg1);
			break;
		default:
			break;
		}
	}

	/**
	 * Both changeNormal and changeDelete only reapply the pull button's visibility.
	 */
	void changeNormal() {
		hideViews();
	}

	void changeDelete() {
		hideViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
