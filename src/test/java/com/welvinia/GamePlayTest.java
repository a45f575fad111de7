/*
 * Plays whole matches through MainActivity with the UI's timers driven by idle. arrangeDeal sets a
 * fixed deal with no melds and then swaps chosen pairs of cards. play taps the bottom player's
 * cards and checks that every card reaching the table is legal and new. setBots and nextDraw steer
 * the bot types and the next trump draw. The tests cover trump choice in the first and later
 * matches, each bot kind over a full match, one professor decision, and a save under pause
 * followed by a load into a fresh activity.
 */
package com.welvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.cards.Rank;
import com.welvinia.cards.Suit;
import com.welvinia.free.R;
import com.welvinia.game.Game;
import com.welvinia.game.Match;
import com.welvinia.game.Player;
import com.welvinia.game.Round;
import com.welvinia.game.Trick;
import com.welvinia.game.TrickHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Whole matches through MainActivity: trump selection, the bots, saving and loading. */
public class GamePlayTest extends AppTest {
    /**
     * These are shorthands for the ace of diamonds, the queen of clubs and the six of clubs, the
     * cards the swaps and taps below refer to.
     */
    private static final Card AD = Card.ACE_DIAMONDS, QC = Card.QUEEN_CLUBS, SIX = Card.SIX_CLUBS;

    /** Deals, then gives card (rank r, suit s) to seat (r + s) % 4: no melds, no seat with one trump. */
    private void arrangeDeal(Card... swaps) {
        dealAllButCheck();
        // Within one suit, r from 0 to 7 sends cards to seats 0, 1, 2, 3, 0, 1, 2, 3. So each seat
        // gets two cards of every suit, 8 in all.
        for (int s = 0; s < 4; s++)
            for (int r = 0; r < 8; r++)
                give(new Card(Suit.playableSuits()[s], Rank.values()[r]), game().getPlayers().get((r + s) % 4));
        // Each pair of arguments is swapped between the seats holding them. Both holders are
        // looked up before either give, so the second give returns the card to the first card's
        // original seat. A pair held by one seat leaves the hands unchanged.
        for (int i = 0; i < swaps.length; i += 2) {
            Player a = game().getPlayers().findHolder(swaps[i]), b = game().getPlayers().findHolder(swaps[i + 1]);
            give(swaps[i], b);
            give(swaps[i + 1], a);
        }
        idle(DEAL);
    }

    /** Plays up to the given number of cards, tapping the player's clickable cards; each must be legal. */
    private void play(int cards) {
        // The match is fixed at the start, so the loop ends as soon as that match reaches its
        // final state, even if a new match begins.
        Match match = game().getCurrentMatch();
        Deck seen = new Deck();
        // Each step lasts 50 ms of simulated time, and 3000 steps cap the wait so a stalled game
        // fails on the count check instead of looping forever.
        for (int step = 0; cards > 0 && !match.isFinalState() && step < 3000; step++) {
            Round round = match.getCurrentRound();
            // The legal set is taken for whoever is due to move, bot or player, before anything is
            // tapped, so it reflects the position before the move.
            Deck legal = new Deck();
            for (Card card : round.getCurrentPlayer().getHand())
                if (round.isLegal(card)) legal.add(card);
            Trick trick = round.getTrickHistory().getTrick();
            // The trick's size before the step shows whether a card arrived during it; the new
            // card then sits at index before.
            int before = trick.size();
            View view = clickable(null);
            if (view != null) {
                // The UI may only offer cards that the round accepts as legal.
                assertTrue(legal.contains(view.getTag()));
                view.performClick();
            }
            idle(50);
            if (trick.size() > before) {
                Card card = trick.get(before).getCard();
                // The seen deck catches any card that reaches the table twice within the match.
                assertTrue(card.getSuit() + " " + card.getRank(), legal.contains(card) && !seen.contains(card));
                seen.add(card);
                cards--;
            }
        }
        // A count left above zero means the match ended, or the step cap ran out, before that many
        // cards were played.
        assertEquals(0, cards);
    }

    private SharedPreferences.Editor setBots(String... kinds) {
        // Only seats 1 to 3 have a type key; seat 4 is the human player.
        int[] keys = {R.string.preference_player1_type_key, R.string.preference_player2_type_key,
                R.string.preference_player3_type_key};
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        for (int i = 0; i < kinds.length; i++) prefs.putString(activity.getString(keys[i]), kinds[i]);
        // The editor is returned uncommitted so callers can chain more puts, and each caller must
        // commit it.
        return prefs;
    }

    /** Leaves only this card in the current match's deck, so trump selection draws it next. */
    private void nextDraw(Card card) {
        Deck deck = game().getCurrentMatch().getDeck();
        // With one card left in the deck, the next draw during trump selection can only be that
        // card.
        deck.clear();
        deck.add(new Card(card.getSuit(), card.getRank()));
    }

    @Test
    public void firstMatchDiamondsThenLaterMatchesDrawTrumpToTheLead() {
        // Seat 1 becomes a teenage_girl bot, and loadPreferences applies that to the current
        // screen.
        setBots("teenage_girl").commit();
        screen().loadPreferences();
        // The three swaps move the ace of diamonds, the six of clubs and the queen of clubs to the
        // seats holding the king of diamonds, the eight of clubs and the ten of clubs.
        arrangeDeal(AD, Deck.DIAMOND_KING, SIX, Deck.CLUB_EIGHT, QC, Deck.CLUB_TEN);
        Match first = game().getCurrentMatch();
        assertEquals(Suit.DIAMOND, first.getTrumpSuit());
        assertSame(game().getFourthPlayer(), first.getLeadPlayer());
        assertEquals(game().getFourthPlayer().getDisplayName(),
                ((TextView) activity.findViewById(R.id.trumpet_player)).getText().toString());

        // The bottom player leads the queen of clubs. Once the caught-queen toast shows, team one
        // has been credited the match's bid of 4.
        assertTrue(tap("Cq"));
        idle(700);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.shoha_caught_queen_toast_message)));
        assertEquals(4, first.getBidValue());
        assertEquals(4, game().getTeamOneScore());
        idle(1500);

        // After the pause the second match has started, and its lead is the first player rather
        // than the bottom seat.
        Match second = game().getCurrentMatch();
        Player lead = game().getFirstPlayer();
        assertSame(lead, second.getLeadPlayer());
        nextDraw(QC);
        // Drawing the queen of clubs puts it first in seat 1's hand and opens the retrumpness
        // dialog.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(QC, stripe(1).getChildAt(0).getTag());
        assertEquals(activity.getString(R.string.retrumpness_dialog_title),
                shadowOf(dialog()).getTitle().toString());

        nextDraw(Deck.HEART_JACK);
        // Accepting the redraw replaces the queen with the jack of hearts, and trump is still not
        // fixed.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(lead.getHand().contains(Deck.HEART_JACK) && !lead.getHand().contains(QC));
        // The nine of spades is drawn without any dialog, and it settles trump as spades, which
        // the finishing toast names.
        nextDraw(Deck.SPADE_NINE);
        idle(1000);
        assertTrue(lead.getHand().contains(Deck.SPADE_NINE));
        assertEquals(Suit.SPADE, second.getTrumpSuit());
        assertEquals(activity.getString(R.string.trumpness_name_simple_finish_message, Suit.SPADE.toString()),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachBotKindPlaysOnlyLegalCardsThroughAMatch() {
        // Each bot kind takes all three bot seats in turn. The first kind reuses the running game
        // through loadPreferences, and each later kind starts a new game.
        for (String kind : new String[]{"little_boy", "teenage_girl", "student", "professor"}) {
            // Shorter movement and clear-table delays keep a full match within play's step cap.
            setBots(kind, kind, kind).putString(activity.getString(R.string.ui_delay_movement_key), "100")
                    .putString(activity.getString(R.string.ui_delay_clear_table_key), "100").commit();
            if (kind.equals("little_boy")) screen().loadPreferences();
            else screen().restartGame();
            arrangeDeal(QC, Deck.CLUB_NINE);
            for (int seat = 0; seat < 3; seat++)
                assertEquals(kind, game().getPlayers().get(seat).getBot().getName());
            // 32 cards are the whole match: eight tricks of four.
            play(32);
        }
    }

    @Test
    public void professorThirdBehindWinningPartnerAddsItsHighestUpperTrumpToATrickOfTen() {
        setBots("professor", "professor", "professor").commit();
        screen().loadPreferences();
        dealAllButCheck();
        // Seat 2 holds Sj and Hq among spades, the bottom player holds H1, and seat 1 plays
        // between them.
        arrange("H6 H8 H9 Cj Sq C8 C9 Ck", "Sj Hq S6 S8 S9 Sk S1 Sa", "Dq Hk Ha Hj C6 C1 Ca Cq",
                "Da Dk D1 D9 D8 D6 Dj H1");
        idle(3000);
        // The player leads H1, and 6000 ms lets the three bots finish the trick. The test then
        // expects seat 2's card in it to be the queen of hearts.
        assertTrue(tap("H1"));
        idle(6000);
        assertEquals(card("Hq"), game().getCurrentMatch().getLastTrickHistory().getCardOf(game().getSecondPlayer()));
    }

    @Test
    public void savedGameInProgressLoadsBackWithHandsTricksLeadAndTrump() throws Exception {
        arrangeDeal(QC, Deck.CLUB_NINE);
        // Six cards are one full trick of four plus two cards of the next, so the saved match has
        // one finished trick and one open trick.
        play(6);
        // The pause starts the save in the background, and waitForWrites joins those threads
        // before a second activity reads the database.
        controller.pause();
        waitForWrites();
        Game saved = game();
        Match before = saved.getCurrentMatch();

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new activity loads the game saved under the same version, so players are compared by
        // seat index rather than by object.
        Game loaded = (Game) field(next.onRetainNonConfigurationInstance(), "game");
        assertEquals(saved.version, loaded.version);
        Match after = loaded.getCurrentMatch();
        assertEquals(before.getTrumpSuit(), after.getTrumpSuit());
        assertEquals(saved.getPlayers().indexOf(before.getLeadPlayer()), loaded.getPlayers().indexOf(after.getLeadPlayer()));
        for (int seat = 0; seat < 4; seat++) {
            Deck hand = saved.getPlayers().get(seat).getHand(), back = loaded.getPlayers().get(seat).getHand();
            // Mutual containsAll plus equal sizes checks that each hand has the same cards.
            assertTrue(hand.containsAll(back) && back.containsAll(hand) && hand.size() == back.size());
        }
        List<TrickHistory> tricks = before.getPreviousTrickHistories(), loadedTricks = after.getPreviousTrickHistories();
        // Appending each current round's history lets one loop compare finished and open tricks
        // alike: 1 finished plus 1 open gives the 2 asserted below.
        tricks.add(before.getCurrentRound().getTrickHistory());
        loadedTricks.add(after.getCurrentRound().getTrickHistory());
        assertEquals(2, loadedTricks.size());
        for (int i = 0; i < tricks.size(); i++) {
            assertEquals(tricks.get(i).getCardsPlayed(), loadedTricks.get(i).getCardsPlayed());
            assertEquals(saved.getPlayers().indexOf(tricks.get(i).getTrick().get(0).getPlayer()),
                    loaded.getPlayers().indexOf(loadedTricks.get(i).getTrick().get(0).getPlayer()));
        }
        assertEquals(saved.getPlayers().indexOf(before.getCurrentRound().getCurrentPlayer()),
                loaded.getPlayers().indexOf(after.getCurrentRound().getCurrentPlayer()));
    }
}
