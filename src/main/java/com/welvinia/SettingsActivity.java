/*
 * Preference screens grouped under headers, shown multi-pane on extra-large screens. Each fragment
 * loads its XML and passes chosen preferences to bindSummary. bindSummary installs the shared
 * summaryUpdater listener and calls it once with the stored value, so the summary appears
 * immediately. The listener rejects empty multi-select sets and non-numeric or too-small delay
 * values; returning false keeps the old value. Otherwise it writes display text into the summary.
 */
package com.welvinia;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.welvinia.free.R;

import java.util.HashSet;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            if (preference instanceof MultiSelectListPreference)
            {
               // An empty set is rejected, so at least one item stays selected.
               if(((HashSet<String>)value).size() == 0)
                   return false;
            }
            else if (preference instanceof CheckBoxPreference)
                return true;

            // For a multi-select, this is the set's toString: its values in brackets, separated by
            // commas.
            String stringValue = value.toString();

            try{
                if (preference instanceof ListPreference) {
                    // For list preferences, look up the correct display value in
                    // the preference's 'entries' list.
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);

                    // Set the summary to reflect the new value.
                    stringValue = (index >= 0) ? (String) listPreference.getEntries()[index] : null;
                }
                // Minimum delays are 50 for dealing and trumpness dealing, and 200 for movement
                // and clearing the table. For example, "40" for dealing is rejected, and a
                // non-numeric value throws and is rejected in the catch.
                if (preference.getKey().equals(preference.getContext().getResources().getString(R.string.ui_delay_dealing_key)))
                {
                    if(Integer.parseInt((String)value) < 50)
                        return false;
                }
                else if (preference.getKey().equals(preference.getContext().getResources().getString(R.string.ui_delay_trumpness_dealing_key)))
                {
                    if(Integer.parseInt((String)value) < 50)
                        return false;
                }
                else if (preference.getKey().equals(preference.getContext().getResources().getString(R.string.ui_delay_movement_key)))
                {
                    if(Integer.parseInt((String)value) < 200)
                        return false;
                }
                else if (preference.getKey().equals(preference.getContext().getResources().getString(R.string.ui_delay_clear_table_key)))
                {
                    if(Integer.parseInt((String)value) < 200)
                        return false;
                }

                preference.setSummary(stringValue);
                return true;
            }
            catch(NumberFormatException e){
                return false;
            }
        }
    };

    /**
     * Masks the size bits from screenLayout. Only extra-large screens reach the XLARGE constant.
     */
    private static boolean isLargeScreen(Context ctx){
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryUpdater
     */
    private static void bindSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryUpdater);

        // Trigger the listener immediately with the preference's
        // current value.
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        // Compares exact classes, so a subclass of either type falls through to the getString
        // branch.
        if(preference.getClass() == MultiSelectListPreference.class){
            summaryUpdater.onPreferenceChange(preference, defaultSharedPrefs.getStringSet(preference.getKey(), null));
        }
        else if(preference.getClass() == CheckBoxPreference.class){
            // Passing "" for a checkbox makes the listener return true right away, so nothing
            // changes.
            summaryUpdater.onPreferenceChange(preference, "");
        }
        else {
            // A delay key with nothing stored passes "", parseInt throws, and the summary stays as
            // it was.
            summaryUpdater.onPreferenceChange(preference,
                    defaultSharedPrefs.getString(preference.getKey(), ""));
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these four fragment class names may be loaded from headers; any other name is
        // refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsUIResponseTimeFragment.class.getName().equals(fragmentName)
                || SettingsTeamPlayerNamesFragment.class.getName().equals(fragmentName)
                || SettingsSystemOptionsFragment.class.getName().equals(fragmentName);
    }

    @Override
    @TargetApi(11)
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    /**
     * This fragment shows game system options preferences
     */
    @TargetApi(11)
    public static class SettingsSystemOptionsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_screen_system_options);
            bindSummary(findPreference(getResources().getString(R.string.pref_sound_enabled_key)));
        }
    }

    /**
     * This fragment shows UI respose time preferences
     */
    @TargetApi(11)
    public static class SettingsUIResponseTimeFragment extends PreferenceFragment {
            @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_screen_ui_respone_time);
            bindSummary(findPreference(getResources().getString(R.string.ui_delay_dealing_key)));
            bindSummary(findPreference(getResources().getString(R.string.ui_delay_movement_key)));
            bindSummary(findPreference(getResources().getString(R.string.ui_delay_clear_table_key)));
            bindSummary(findPreference(getResources().getString(R.string.ui_delay_trumpness_dealing_key)));
        }
    }

    /**
     * This fragment shows team players names/roles preferences
     */
    @TargetApi(11)
    public static class SettingsTeamPlayerNamesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_screen_team_player_names);
            bindSummary(findPreference(getResources().getString(R.string.team1_key)));
            bindSummary(findPreference(getResources().getString(R.string.team2_key)));
            bindSummary(findPreference(getResources().getString(R.string.preference_player1_type_key)));
            bindSummary(findPreference(getResources().getString(R.string.player1_name_key)));
            bindSummary(findPreference(getResources().getString(R.string.preference_player3_type_key)));
            bindSummary(findPreference(getResources().getString(R.string.player3_name_key)));
            bindSummary(findPreference(getResources().getString(R.string.preference_player2_type_key)));
            bindSummary(findPreference(getResources().getString(R.string.player2_name_key)));
            bindSummary(findPreference(getResources().getString(R.string.player4_name_key)));
            bindSummary(findPreference(getResources().getString(R.string.player4_active_trumpness_list_key)));
        }
    }
}
