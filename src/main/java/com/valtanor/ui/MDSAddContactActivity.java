package com.valtanor.ui;

import android.os.Bundle;

import com.valtanor.R;
import com.valtanor.ui.common.MDSActivity;

/**
 * Add-contact screen: hosts MDSContactSearchFragment, which looks a contact up by number or IMSI,
 * stores it and opens its detail screen.
 */
public class MDSAddContactActivity extends MDSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search_contact);
        setTitle(R.string.add_contact);
        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Uses replace, so fragment_place never holds more than this one search fragment.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_place, new MDSContactSearchFragment())
                    .commit();
        }
    }
}
