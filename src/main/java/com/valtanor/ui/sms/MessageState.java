package com.valtanor.ui.sms;

import android.os.Bundle;

/**
 * Define the state interface and state changed proccess
 */
public interface MessageState {

	/**
	 * Other state to this state.
	 * 
	 * @param preState
	 *            the state of this state to change.
	 * @param bundle
	 *            store the params of the change.
	 */
	void onChanged(MessageState preState, Bundle bundle);

	/**
	 * Dispatch the operations of the state when it is created.
	 */
	void onCreate(Bundle bundle);

	/**
	 * Get the next state from current state.
	 * 
	 * @param option
	 *            The operation of this state
	 */
	MessageState getNextState(StateAction option);

	/**
	 * Define the operations to the state changed
	 */
	enum StateAction {
		/**
		 * Actions handed to getNextState to choose the state that follows the current one.
		 */
		ACTIOM_MAP_DETAIL,
		ACTION_BACK,
		ACITON_MESSAGES,
		ACTION_NEW_MESSAGE,

		ACTION_NEXT,
		ACTION_CONTACT,

		ACTION_FIGURE_PASS,
		ACTION_INFO_SHARE,
		ACTION_MESSAGE_TRANS, ACTION_AGP
	}

}
