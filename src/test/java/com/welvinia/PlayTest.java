/*
 * Exercises card play and the four-queens redeal on the game screen, checking views and model
 * together. view() finds the seat-4 card view whose tag equals the card parsed from a code, so a
 * test can click that exact card. The first test plays into a three-card trick and follows it
 * until the table clears and its winner moves next. The second confirms the four-queens dialog and
 * checks that a fresh deal follows.
 */
package com.welvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinia.cards.Card;
import com.welvinia.free.R;
import com.welvinia.game.Player;
import com.welvinia.game.Round;

import org.junit.Test;

public class PlayTest extends AppTest {
    private View view(String code) {
        for (int i = 0; i < stripe(4).getChildCount(); i++)
            if (((Card) stripe(4).getChildAt(i).getTag()).equals(card(code)))
                return stripe(4).getChildAt(i);
        // The code is the failure message, so the test names the card missing from seat 4's strip.
        throw new AssertionError(code);
    }

    @Test
    public void tappedCardIsPlayedAndGreyedCardDoesNothing() {
        dealAllButCheck();
        arrange("Da Dk D1 D9 D8 D6 Dj Hj", "Sj Dq H6 H8 H9 Hk H1 Ha", "C6 Hq Sq S6 S8 S9 Sk S1",
                "Cj Cq Sa C8 C9 Ck C1 Ca");
        // Allows the deal plus three 700 ms turns, so the three seats ahead of seat 4 have played,
        // as the three-card trick checked below shows.
        idle(DEAL + 3 * 700 + 100);
        Round round = game().getCurrentMatch().getCurrentRound();
        assertSame(game().getFourthPlayer(), round.getCurrentPlayer());
        View plain = view("C8");
        // No click listener means C8 is greyed, and clicking it must leave the trick at three
        // cards.
        assertFalse(plain.hasOnClickListeners());
        plain.performClick();
        assertEquals(3, round.getTrickHistory().getTrick().size());
        assertTrue(view("Cq").hasOnClickListeners());

        view("Cj").performClick();
        ImageView table4 = activity.findViewById(R.id.table_player4);
        // Eight dealt cards less the one just played, on screen and in the model.
        assertEquals(7, stripe(4).getChildCount());
        assertEquals(7, game().getFourthPlayer().getHand().size());
        assertNotNull(table4.getDrawable());
        Player winner = round.getTrickHistory().getWinner();
        int[] hands = {R.id.player1_hand, R.id.player2_hand, R.id.player3_hand, R.id.player4_hand};
        // The players list and the hands array share seat order, so the winner's index picks his
        // hand view.
        int seat = game().getPlayers().indexOf(winner);
        assertEquals(View.VISIBLE, activity.findViewById(hands[seat]).getVisibility());

        // After 1500 ms the table image is gone and the trick winner is current in whatever round
        // is current now.
        idle(1500);
        assertNull(table4.getDrawable());
        assertSame(winner, game().getCurrentMatch().getCurrentRound().getCurrentPlayer());
    }

    @Test
    public void fourQueensAfterDealingRedealOnClearedTable() {
        dealAllButCheck();
        arrange("Da Dk D1 D9 D8 D6 Dj Hj", "Dq Hq Sq Cq H6 H8 H9 Hk", "C6 H1 Ha S6 S8 S9 Sk S1",
                "Cj Sj Sa C8 C9 Ck C1 Ca");
        idle(DEAL);
        View text = dialog().findViewById(R.id.retrumpnessDlgDescription);
        // Seat 2 holds Dq Hq Sq Cq, so the dialog must name the second player.
        assertTrue(((TextView) text).getText().toString().contains(game().getSecondPlayer().getDisplayName()));
        press(android.app.AlertDialog.BUTTON_POSITIVE);
        int cards = 0;
        for (int seat = 1; seat <= 4; seat++)
            cards += stripe(seat).getChildCount() + game().getPlayers().get(seat - 1).getHand().size();
        assertEquals(2, cards);
        dealAllButCheck();
        for (int seat = 1; seat <= 4; seat++)
            assertEquals(8, stripe(seat).getChildCount());
    }
}
