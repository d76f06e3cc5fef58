package com.valtanor.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.valtanor.R;

import java.util.Arrays;
import java.util.List;

/**
 * Watermark details screen opened from the settings' "key_watermark_detail" row. It shows
 * MDSSettingPreferenceActivity.WatermarkDetailsFragment, and every change of a detail (text,
 * date, time, week, font colour, font size, user name) rebuilds the watermark filter through
 * MDSSettingUtils.commitFilterDesc(); a change of the name or time position goes to the core
 * through MDSSettingUtils.saveWatermarkNameTimePos().
 */
public class MDSWatermarkPreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.watermark_detail_title);
        // After a configuration change, the fragment manager restores the fragment, so none is
        // added a second time.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MDSSettingPreferenceActivity.WatermarkDetailsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only between resume and pause, so changes made while this screen is hidden do
        // not go through here.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, the reverse of registering after super.onResume.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /** The keys commitFilterDesc reads (not the description key it writes itself). */
    private static final List<String> FILTER_KEYS = Arrays.asList(
            "key_watermark_text", "key_watermark_date", "key_watermark_time", "key_watermark_week",
            "key_set_watermark_fontcolor", "key_set_watermark_fontsize",
            MDSSettingUtils.WATERMARK_USERNAME_KEY);

    /** The position lists of watermark_details_preference (values watermark_name_pos_entryvalue). */
    private static final String NAME_POS_KEY = "key_watermark_name_pos";
    private static final String TIME_POS_KEY = "key_watermark_time_pos";

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key not listed here is ignored, including the description key that commitFilterDesc
        // writes. That write therefore never starts another rebuild.
        if (FILTER_KEYS.contains(key)) {
            MDSSettingUtils.getInstance().commitFilterDesc();
        } else if (NAME_POS_KEY.equals(key) || TIME_POS_KEY.equals(key)) {
            // Both positions go out together, so the one not changed is read back, or its default
            // is used. The stored values are strings; a non-numeric one makes parseInt throw
            // NumberFormatException.
            MDSSettingUtils.getInstance().saveWatermarkNameTimePos(
                    Integer.parseInt(sharedPreferences.getString(NAME_POS_KEY, getString(R.string.default_name_pos))),
                    Integer.parseInt(sharedPreferences.getString(TIME_POS_KEY, getString(R.string.default_time_pos))));
        }
    }
}
