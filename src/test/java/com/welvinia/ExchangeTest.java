/*
 * Tests the trade of a lone trump between partners right after the deal. Each test fixes the hands
 * with the AppTest helpers, then lets the final deal step run. Next it answers the dialog, or lets
 * bots handle the trade, and checks that exactly one pair of cards changed seats.
 * assertNoCardTwice checks that no card was lost or duplicated, and playGoesOn checks that a trick
 * then starts.
 */
package com.welvinia;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.welvinia.cards.Card;
import com.welvinia.game.Player;
import com.welvinia.game.TrickHistory;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class ExchangeTest extends AppTest {
    private Player seat(int seat) {
        return game().getPlayers().get(seat - 1);
    }

    private boolean holds(int seat, String code) {
        return seat(seat).getHand().containsCard(card(code));
    }

    /**
     * Stores the bot type "teenage_girl" for the seat under the key "player<seat>_type". It then
     * cycles the activity through pause and resume before the tests deal.
     */
    private void riskTaking(int seat) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("player" + seat + "_type", "teenage_girl").commit();
        controller.pause().resume();
    }

    /**
     * Every seat must account for 8 cards: those in hand plus one if it has already played to the
     * current trick. For example, a seat that has played holds 7, and 7 + 1 = 8. The string set
     * fails on the first suit and rank seen twice, whether in a hand or on the table.
     */
    private void assertNoCardTwice() {
        Set<String> seen = new HashSet<>();
        TrickHistory trick = game().getCurrentMatch().getCurrentRound().getTrickHistory();
        for (Card card : trick.getCardsPlayed())
            seen.add(card.getSuit() + " " + card.getRank());
        for (Player player : game().getPlayers()) {
            assertEquals(8, player.getHand().size() + (trick.containsPlayer(player) ? 1 : 0));
            for (Card card : player.getHand())
                assertTrue(seen.add(card.getSuit() + " " + card.getRank()));
        }
    }

    /**
     * 800 ms of simulated time must be enough for at least one card to reach the current trick.
     */
    private void playGoesOn() {
        idle(800);
        assertFalse(game().getCurrentMatch().getCurrentRound().getTrickHistory().getTrick().isEmpty());
    }

    /**
     * Seat 2 holds the jack of spades, which the tests treat as its lone trump; the bottom player,
     * seat 4, is its partner.
     */
    private void partnerHoldsLastTrump() {
        riskTaking(2);
        dealAllButCheck();
        arrange("Da Dk D1 D9 D8 D6 Dj Hj", "Sj H6 H8 H9 Hk H1 Ha S6", "C6 Hq Sq S8 S9 Sk S1 Sa",
                "Cj Cq Dq C8 C9 Ck C1 Ca");
        // This step runs the final deal step, which checks the hands and offers the exchange.
        idle(DEAL);
    }

    @Test
    public void takingPartnersLastTrumpSwapsTheChosenCard() {
        partnerHoldsLastTrump();
        // The first positive answer accepts the partner's trump. The tap then picks C8 as the card
        // to give back, and the second positive answer confirms the swap.
        press(BUTTON_POSITIVE);
        assertTrue(tap("C8"));
        press(BUTTON_POSITIVE);
        assertTrue(holds(2, "C8") && holds(4, "Sj"));
        assertFalse(holds(2, "Sj") || holds(4, "C8"));
        assertNoCardTwice();
        playGoesOn();
    }

    @Test
    public void decliningPartnersLastTrumpGoesOnWithPlay() {
        partnerHoldsLastTrump();
        // Declining leaves the jack of spades with seat 2 and goes straight on to play.
        press(BUTTON_NEGATIVE);
        assertTrue(holds(2, "Sj"));
        assertNoCardTwice();
        playGoesOn();
    }

    /**
     * Here the bottom seat holds Cj as its only trump. Accepting sends it to seat 2, and seat 2
     * returns H6 without the player choosing a card.
     */
    @Test
    public void playersOwnLastTrumpGoesToPartnerForHisWeakestCard() {
        dealAllButCheck();
        arrange("Da Dk D1 D9 D8 D6 Dj Hj", "Sj Cq Dq H6 H8 H9 Hk H1", "C6 Hq Sq Ha S6 S8 S9 Sk",
                "Cj C8 C9 Ck C1 Ca S1 Sa");
        idle(DEAL);
        press(BUTTON_POSITIVE);
        assertTrue(holds(2, "Cj") && holds(4, "H6"));
        assertFalse(holds(4, "Cj") || holds(2, "H6"));
        assertNoCardTwice();
        playGoesOn();
    }

    /**
     * With seat 3 set as a bot holding Sj alone, seats 1 and 3 trade Sj for C8 on their own and no
     * dialog reaches the player.
     */
    @Test
    public void botsExchangeLastTrumpByThemselves() {
        riskTaking(3);
        dealAllButCheck();
        arrange("Da Dk D1 D9 D8 C8 C9 Ck", "C6 Hq Sq S8 S9 Sk S1 Sa", "Sj H6 H8 H9 Hk H1 Ha S6",
                "Cj Cq Dq D6 Dj Hj C1 Ca");
        idle(DEAL);
        assertNull(dialog());
        assertTrue(holds(1, "Sj") && holds(3, "C8"));
        assertFalse(holds(3, "Sj") || holds(1, "C8"));
        assertNoCardTwice();
    }
}
