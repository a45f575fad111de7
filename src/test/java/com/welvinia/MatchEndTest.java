/*
 * Plays a match to its eighth trick, and a game to its last catch, then checks the end dialogs. It
 * also checks what Continue and Yes do next: a new match, or a new game with a fresh score. The
 * database row is checked too. text reads views from whichever dialog is open, so each call must
 * come while the intended dialog is showing.
 */
package com.welvinia;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvinia.database.GameDatabaseHelper;
import com.welvinia.free.R;
import com.welvinia.game.Game;
import com.welvinia.game.Match;

import org.junit.Test;

import java.util.List;

public class MatchEndTest extends AppTest {
    private String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void eighthTrickShowsSummaryAndContinueStartsNextMatch() {
        // Delays of 200 speed the bots up. The activity is paused and resumed before the deal.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ui_delay_movement", "200")
                .putString("ui_delay_clear_table", "200").commit();
        controller.pause().resume();
        dealAllButCheck();
        arrange("Da Dk D1 D9 D8 D6 Dj Hj", "Sj Dq H6 H8 H9 Hk H1 Ha", "Hq Sq S6 S8 S9 Sk S1 Sa",
                "C6 Cq Cj C8 C9 Ck C1 Ca");
        // Up to 1000 steps of 50 ms each, tapping any playable card, run until the first dialog
        // appears, which is the match summary.
        for (int step = 0; step < 1000 && dialog() == null; step++) {
            idle(50);
            tap(null);
        }
        Match first = (Match) ((List<?>) field(game(), "matches")).get(0);
        String title = shadowOf(dialog()).getTitle().toString();
        // An eggs match titles itself "Eggs". Otherwise the title says won or lost for team two
        // and holds the bid value between spaces, so a bid of 4 cannot match inside 14.
        assertTrue(title, first.isEggs() ? title.startsWith("Eggs")
                : title.contains(first.isTeamTwoWinning() ? "won" : "lost") && title.contains(" " + first.getBidValue() + " "));
        // Both teams' points in the summary always total 120.
        assertEquals(120, Integer.parseInt(text(R.id.team1_score)) + Integer.parseInt(text(R.id.team2_score)));
        assertEquals(Integer.toString(first.getTeamTwoPoints()), text(R.id.team2_score));
        press(BUTTON_POSITIVE);
        assertNotSame(first, game().getCurrentMatch());
        // After Continue, the next match has begun, with exactly one card showing in seat 2's
        // stripe.
        assertEquals(1, stripe(2).getChildCount());
    }

    @Test
    public void sixOfClubsCatchingQueenEndsGameAtTwelveAndYesStartsNewGame() {
        dealAllButCheck();
        // The bottom seat holds the six of clubs, and seat 3 holds the queen of clubs.
        arrange("Da Dk D1 D9 D8 D6 Dj Hj", "Sj Dq Hq Sq S9 Sk S1 Sa", "Cq H6 H8 H9 Hk H1 Ha S6",
                "C6 Cj C8 C9 Ck C1 Ca S8");
        idle(DEAL + 3 * 700 + 100);
        // Team two, the player's side, is set to 10 so that this catch ends the game, at twelve as
        // the test name puts it.
        game().getTeamTwo().setScore(10);
        tap("C6");
        idle(1600);
        assertTrue(shadowOf(dialog()).getTitle().toString().contains("won"));
        assertEquals("0", text(R.id.team1_score));
        View top1 = dialog().findViewById(R.id.team1_score_top_card), top2 = dialog().findViewById(R.id.team2_score_top_card);
        // Team one's top-card view is shifted up by its own height through a negative top margin,
        // while team two's view has no shift.
        assertEquals(-top1.getLayoutParams().height, ((LinearLayout.LayoutParams) top1.getLayoutParams()).topMargin);
        assertEquals(0, ((LinearLayout.LayoutParams) top2.getLayoutParams()).topMargin);
        press(BUTTON_POSITIVE);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("You won"));
        Game old = game();
        waitForWrites();
        Cursor row = ((GameDatabaseHelper) field(screen(), "dbHelper")).getReadableDatabase().rawQuery(
                "SELECT s.Name FROM Games g JOIN GameStatus s ON g.GameStatusID = s._id WHERE g._id = ?",
                new String[]{Long.toString(old.version)});
        assertTrue(row.moveToFirst());
        assertEquals("finished_normal", row.getString(0));
        row.close();
        // Yes on the game-over dialog starts a new game: a 0:0 score and a single card across all
        // four stripes.
        press(BUTTON_POSITIVE);
        assertNotSame(old, game());
        assertEquals("0:0", ((TextView) activity.findViewById(R.id.score_value)).getText().toString());
        int cards = 0;
        for (int seat = 1; seat <= 4; seat++)
            cards += stripe(seat).getChildCount();
        assertEquals(1, cards);
        waitForWrites();
        assertFalse(game().isOver());
    }
}
