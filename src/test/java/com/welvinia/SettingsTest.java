/*
 * Drives the settings screens from the running game, checking that their listeners refuse bad
 * input and that accepted values reach the game. open() starts SettingsActivity from the intent
 * the settings button fires, clicks a header and returns the fragment it shows. Header 0 holds
 * names, player types and trump lists, header 1 the four delays and header 2 sound. enter() mimics
 * a user edit: it asks the change listener first and stores the value only on acceptance. The
 * second test edits while the game activity is stopped, then checks the names, bot, delays, sound
 * and team name after it restarts.
 */
package com.welvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.welvinia.bot.ProfessorBot;
import com.welvinia.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsTest extends AppTest {
    /**
     * The order pairs by index with the tooLow and values arrays below.
     */
    private static final int[] DELAYS = {R.string.ui_delay_dealing_key, R.string.ui_delay_trumpness_dealing_key,
            R.string.ui_delay_movement_key, R.string.ui_delay_clear_table_key};

    @Test
    public void headersOpenTheFragmentsWithSummariesAndBadValuesAreRefused() {
        PreferenceFragment names = open(0);
        assertEquals("Them", pref(names, R.string.team1_key).getSummary());
        assertEquals("North", pref(names, R.string.player2_name_key).getSummary());
        assertEquals("Little boy", pref(names, R.string.preference_player3_type_key).getSummary());
        MultiSelectListPreference trumps = (MultiSelectListPreference) pref(names, R.string.player4_active_trumpness_list_key);
        // An empty trump selection is refused, and the two stored values stay.
        assertFalse(enter(trumps, new HashSet<String>()));
        assertEquals(2, trumps.getValues().size());

        PreferenceFragment delays = open(1);
        // A too-low number and a non-number must both be refused, leaving summary and text as they
        // were; movement accepts 200 further down, so 199 is one under its floor.
        String[] tooLow = {"49", "49", "199", "199"};
        for (int i = 0; i < 4; i++) {
            Preference delay = pref(delays, DELAYS[i]);
            Object old = delay.getSummary();
            assertFalse(enter(delay, tooLow[i]));
            assertFalse(enter(delay, "fast"));
            assertEquals(old, delay.getSummary());
            assertEquals(old, ((EditTextPreference) delay).getText());
        }
        // Dealing keeps its 300 since nothing was accepted.
        assertEquals("300", pref(delays, R.string.ui_delay_dealing_key).getSummary());
        assertTrue(enter(pref(delays, R.string.ui_delay_movement_key), "200"));
        assertEquals("200", pref(delays, R.string.ui_delay_movement_key).getSummary());

        assertTrue(((CheckBoxPreference) pref(open(2), R.string.pref_sound_enabled_key)).isChecked());
    }

    @Test
    public void changedSettingsTakeEffectBackInTheGame() {
        // Stopping first means the later restart and resume must pick up the edited settings.
        controller.pause().stop();
        PreferenceFragment names = open(0);
        enter(pref(names, R.string.player1_name_key), "Ann");
        enter(pref(names, R.string.team1_key), "Reds");
        // The stored list value "professor" appears as the entry "Professor" in the summary.
        enter(pref(names, R.string.preference_player3_type_key), "professor");
        assertEquals("Professor", pref(names, R.string.preference_player3_type_key).getSummary());
        PreferenceFragment delays = open(1);
        String[] values = {"100", "60", "250", "400"};
        for (int i = 0; i < 4; i++)
            assertTrue(enter(pref(delays, DELAYS[i]), values[i]));
        enter(pref(open(2), R.string.pref_sound_enabled_key), false);
        // Collects every media player created from here on; the list tolerates additions while it
        // is being read.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        controller.restart().resume();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tv_player1_name)).getText().toString());
        assertTrue(game().getPlayers().get(2).getBot() instanceof ProfessorBot);
        // With a 100 ms dealing delay, 500 ms more deals 5 cards: counted once at 300 ms and again
        // at 800 ms.
        idle(300);
        int dealt = cardsDealt();
        idle(500);
        assertEquals(dealt + 5, cardsDealt());
        // The other three delays are read by field name from the screen.
        assertEquals(60, field(screen(), "trumpnessDelay"));
        assertEquals(250, field(screen(), "movementDelay"));
        assertEquals(400, field(screen(), "clearTableDelay"));
        waitForWrites();
        for (ShadowMediaPlayer player : players)
            assertEquals(0, player.getSourceResId());
        activity.onShowScoreClicked(null);
        assertEquals("Reds", ((TextView) dialog().findViewById(R.id.team1_name)).getText().toString());
    }

    /** Opens settings from the game and clicks the header at the given position. */
    private PreferenceFragment open(int header) {
        activity.onSettingsClicked(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = settings.getListView();
        // performItemClick needs the header's view, which is taken from the list's adapter.
        list.performItemClick(list.getAdapter().getView(header, null, list), header, header);
        // Runs pending main-looper work so the header's fragment is attached before it is fetched.
        idle(0);
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    private static Preference pref(PreferenceFragment fragment, int key) {
        return fragment.findPreference(fragment.getString(key));
    }

    /** Offers a value as the preference's dialog or click does: stored only if the listener takes it. */
    @SuppressWarnings("unchecked")
    private static boolean enter(Preference preference, Object value) {
        // A refused value returns false with nothing stored, as the framework drops a change its
        // listener rejects.
        if (!preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
            return false;
        if (preference instanceof EditTextPreference)
            ((EditTextPreference) preference).setText((String) value);
        else if (preference instanceof ListPreference)
            ((ListPreference) preference).setValue((String) value);
        else if (preference instanceof CheckBoxPreference)
            ((CheckBoxPreference) preference).setChecked((Boolean) value);
        else
            ((MultiSelectListPreference) preference).setValues((Set<String>) value);
        return true;
    }

    private int cardsDealt() {
        int cards = 0;
        for (int seat = 1; seat <= 4; seat++)
            cards += stripe(seat).getChildCount();
        return cards;
    }
}
