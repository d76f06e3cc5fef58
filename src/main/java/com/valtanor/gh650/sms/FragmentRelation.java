package com.valtanor.gh650.sms;

import android.os.Message;

/**
 * Lets the host activity drive a fragment with Message codes and ask whether it is in a normal
 * state.
 */
interface FragmentRelation {

    /**
     * update fragment, if we need more information we should add it to message.obj
     * */
    public void updateFragment(Message message);

    /**
     * fragment' state is or not normal. like delete is not normal
     * */
    public boolean isNormalState();
}
