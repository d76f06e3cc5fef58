/*
 * Base fragment that applies GotaViewHelper's typeface to its view once the view is created. Its
 * dispatchKeyEvent is not a Fragment framework method, so keys reach GotaViewHelper only when host
 * code calls it. Subclasses must supply a PTT key action and menu entries, and getOptionMenu
 * returns null unless overridden.
 */
package com.valtanor.gh650.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class GotaFragment extends Fragment {
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean propagate = false;
        ViewGroup rootView = (ViewGroup) getView();
        // Before onCreateView has produced a view, the event is reported as handled without being
        // dispatched.
        if (rootView == null) {
            propagate = true;
        }
        if (!propagate) {
            propagate = GotaViewHelper.getInstance().dispatchKeyEvent(rootView, event);
        }
        return propagate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GotaViewHelper.getInstance().setTypeface(view);
    }

    public abstract void doPttKeyCall();

    public abstract List<GotaOptionMenu.MenuInfo> getMenuInfo();

    public GotaOptionMenu getOptionMenu(){
        return null;
    }
}
