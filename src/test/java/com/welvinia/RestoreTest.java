/*
 * Checks that an unfinished game survives activity recreation, a brand-new activity and a
 * corrupted saved record. hands() gathers each seat's unplayed cards from the model and from the
 * card strip, asserts they agree and returns them for comparison across the restart. newActivity()
 * ends the current activity's lifecycle and builds a new one, reassigning controller and activity,
 * which every later helper reads. Tests call waitForWrites() before tearing down, so a restore
 * reads settled data.
 */
package com.welvinia;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.TextView;

import com.welvinia.cards.Card;
import com.welvinia.database.GameDatabaseHelper;
import com.welvinia.free.R;
import com.welvinia.game.Match;
import com.welvinia.ui.GameScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class RestoreTest extends AppTest {
    /** Each seat's unplayed cards as on screen (card tags) and in the model, which must agree. */
    private List<String> hands() {
        List<String> hands = new ArrayList<>();
        for (int seat = 1; seat <= 4; seat++) {
            List<String> model = new ArrayList<>(), shown = new ArrayList<>();
            for (Card card : game().getPlayers().get(seat - 1).getHand())
                if (card.getAssignee() == null) model.add(card.getSuit() + " " + card.getRank());
            for (int i = 0; i < stripe(seat).getChildCount(); i++) {
                Card card = (Card) stripe(seat).getChildAt(i).getTag();
                shown.add(card.getSuit() + " " + card.getRank());
            }
            // Natural string order makes the comparison ignore the order of cards within a seat.
            model.sort(null);
            shown.sort(null);
            assertEquals(model, shown);
            hands.add(model.toString());
        }
        return hands;
    }

    private void newActivity() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void rotationReattachesTheSameGameAndRedrawsTheTable() {
        arrangePlain();
        assertTrue(tap(null));
        idle(100);
        GameScreen screen = screen();
        List<String> hands = hands();
        // recreate() destroys the old instance, so activity must be refreshed before any view
        // lookup.
        activity = controller.recreate().get();
        // The game screen object is reattached, not replaced, and the hands still match.
        assertSame(screen, screen());
        assertEquals(hands, hands());
        assertNotNull(((ImageView) activity.findViewById(R.id.table_player4)).getDrawable());
        idle(6000);
        // Within 6000 ms the trick started by the tap completes with four cards.
        assertEquals(4, game().getCurrentMatch().getLastTrickHistory().getCardsPlayed().size());
        hands();
        assertEquals(7, stripe(4).getChildCount());
    }

    @Test
    public void newActivityRestoresTheUnfinishedGame() {
        arrangePlain();
        assertTrue(tap(null));
        idle(6000);
        // Pending writes must land before the activity is destroyed, or the restore would read
        // older state.
        waitForWrites();
        Match old = game().getCurrentMatch();
        List<String> hands = hands();
        String trick = old.getLastTrickHistory().getCardsPlayed().toString();
        newActivity();
        idle(0);
        Match match = game().getCurrentMatch();
        // A different Match object with equal hands, trick and points shows the state came back
        // through a new model.
        assertNotSame(old, match);
        assertEquals(hands, hands());
        assertEquals(trick, match.getLastTrickHistory().getCardsPlayed().toString());
        assertEquals(old.getTeamOnePoints() + ":" + old.getTeamTwoPoints(),
                match.getTeamOnePoints() + ":" + match.getTeamTwoPoints());
        assertEquals("0:0", ((TextView) activity.findViewById(R.id.score_value)).getText().toString());
        idle(3000);
        assertTrue(tap(null));
        idle(6000);
        // Two tapped cards leave seat 4 with 6 of its 8.
        assertEquals(6, stripe(4).getChildCount());
    }

    @Test
    public void brokenRecordIsFinishedForciblyAndANewGameStarts() {
        arrangePlain();
        waitForWrites();
        // game().version serves as the Games row id queried below.
        long id = game().version;
        controller.pause().stop().destroy();
        // With the activity destroyed, a fresh helper points Alignment row 1 at CardID 999, so the
        // saved game no longer matches its record.
        new GameDatabaseHelper(activity).getWritableDatabase().execSQL("update Alignment set CardID = 999 where _id = 1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitForWrites();
        android.database.Cursor c = new GameDatabaseHelper(activity).getReadableDatabase().rawQuery(
                "select gs.Name from Games g join GameStatus gs on gs._id = g.GameStatusID where g._id = ?",
                new String[]{Long.toString(id)});
        assertTrue(c.moveToFirst());
        // The damaged game is marked finished_forcibly, and a normal deal of eight per seat
        // follows.
        assertEquals("finished_forcibly", c.getString(0));
        dealAllButCheck();
        for (int seat = 1; seat <= 4; seat++)
            assertEquals(8, stripe(seat).getChildCount());
    }
}
