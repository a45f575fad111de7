/*
 * Checks legality of leads and follows, trick winners and match scoring directly on the game
 * model. card() flags every diamond as extra trump, and the follow test shows jacks and queens
 * also count as trumps. Each test calls firstMatch() first, since it gives the game a config,
 * creates the match and sets p1 leading. winner() replays cards into a fresh trick history.
 * score() drives a whole match to a chosen team-one point total before settling it.
 */
package com.welvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.cards.Rank;
import com.welvinia.cards.Suit;
import com.welvinia.config.GameConfig;
import com.welvinia.game.Game;
import com.welvinia.game.Match;
import com.welvinia.game.Player;
import com.welvinia.game.Round;
import com.welvinia.game.TrickHistory;

import org.junit.Test;

/** Trick rules and match scoring on the game model, without Android. */
public class RulesTest {
    private final Game game = new Game();
    private final Player p1 = game.getFirstPlayer(), p2 = game.getSecondPlayer(),
            p3 = game.getThirdPlayer(), p4 = game.getFourthPlayer();

    private Match firstMatch() {
        game.setConfig(new GameConfig());
        Match match = game.createMatch();
        match.resetStrategy();
        match.setLeadPlayer(p1);
        return match;
    }

    private static Card card(Suit suit, Rank rank) {
        Card card = new Card(suit, rank);
        // Diamond is the trump suit for every card built here.
        card.setExtraTrump(suit == Suit.DIAMOND);
        return card;
    }

    private static Card give(Player player, Suit suit, Rank rank) {
        Card card = card(suit, rank);
        player.addCard(card);
        return card;
    }

    @Test
    public void leadMayBeTrumpOnlyWhenTeamFinishedOrNoPlainCard() {
        Round round = firstMatch().getCurrentRound();
        Card trump = give(p2, Suit.DIAMOND, Rank.Ace), plain = give(p2, Suit.HEART, Rank.Nine);
        round.setCurrentPlayer(p2);
        // p2 still holds a plain card, so leading the trump ace is refused; the next check refuses
        // p1's card because p1 is not the current player.
        assertFalse(round.isLegal(trump));
        assertTrue(round.isLegal(plain));
        assertFalse(round.isLegal(give(p1, Suit.HEART, Rank.Ace)));
        // Marking p4 leading lifts the restriction, and so does removing p2's only plain card.
        p4.setLeading(true);
        assertTrue(round.isLegal(trump));
        p4.setLeading(false);
        p2.getHand().remove(plain);
        assertTrue(round.isLegal(trump));
    }

    @Test
    public void followRequiresTrumpOnTrumpLeadAndPlainSuitOnPlainLead() {
        Match match = firstMatch();
        Round round = match.getCurrentRound();
        // The spade jack counts as a trump lead: p2 must play the diamond eight and may play the
        // spade ace only once no trump is left.
        round.playCard(give(p1, Suit.SPADE, Rank.Jack));
        Card trump = give(p2, Suit.DIAMOND, Rank.Eight), plain = give(p2, Suit.SPADE, Rank.Ace);
        assertTrue(round.isLegal(trump));
        assertFalse(round.isLegal(plain));
        p2.getHand().remove(trump);
        assertTrue(round.isLegal(plain));

        Round next = new Round(match, p3);
        next.playCard(give(p3, Suit.HEART, Rank.Nine));
        next.setCurrentPlayer(p4);
        // On a heart nine lead the heart ace follows suit, while the trump queen and the spade ten
        // are refused until no plain heart remains.
        Card heart = give(p4, Suit.HEART, Rank.Ace), queen = give(p4, Suit.HEART, Rank.Queen),
                spade = give(p4, Suit.SPADE, Rank.Ten);
        assertTrue(next.isLegal(heart));
        assertFalse(next.isLegal(queen));
        assertFalse(next.isLegal(spade));
        p4.getHand().remove(heart);
        assertTrue(next.isLegal(queen));
        assertTrue(next.isLegal(spade));
    }

    private static Player winner(Match match, Player[] players, Card... cards) {
        TrickHistory history = new TrickHistory(new Round(match, players[0]));
        for (int i = 0; i < cards.length; i++) {
            // Each card gets its seat as owner before it is added, in the given seat order.
            cards[i].setOwner(players[i]);
            history.addPlayedCard(cards[i], players[i]);
        }
        return history.getWinner();
    }

    @Test
    public void trickGoesToBestLeadSuitCardOrBestTrump() {
        Match match = firstMatch();
        Player[] order = {p1, p2, p3, p4};
        // Traced cases: the heart ace wins an untrumped heart trick, the diamond six trumps it,
        // the club six lead beats both queens and the diamond ace, and the diamond queen beats the
        // diamond ace and ten and the heart jack.
        assertSame(p2, winner(match, order, card(Suit.HEART, Rank.Nine), card(Suit.HEART, Rank.Ace),
                card(Suit.CLUB, Rank.Ace), card(Suit.HEART, Rank.King)));
        assertSame(p3, winner(match, order, card(Suit.HEART, Rank.Nine), card(Suit.HEART, Rank.Ace),
                card(Suit.DIAMOND, Rank.Six), card(Suit.CLUB, Rank.Ace)));
        assertSame(p1, winner(match, order, card(Suit.CLUB, Rank.Six), card(Suit.CLUB, Rank.Queen),
                card(Suit.SPADE, Rank.Queen), card(Suit.DIAMOND, Rank.Ace)));
        assertSame(p4, winner(match, order, card(Suit.DIAMOND, Rank.Ace), card(Suit.HEART, Rank.Jack),
                card(Suit.DIAMOND, Rank.Ten), card(Suit.DIAMOND, Rank.Queen)));
    }

    /** Ends the current match after 8 rounds, team one holding cards worth the given points. */
    private Match score(int teamOnePoints) {
        Match match = game.getCurrentMatch();
        Deck deck = Deck.createFullDeck();
        deck.sortByRank(true);
        deck.setAllOwners(p1);
        int left = teamOnePoints;
        for (int round = 0; round < 8; round++) {
            if (round > 0) match.startNewRound();
            TrickHistory history = match.getCurrentRound().getTrickHistory();
            // Every round's trick starts with a club nine, so all eight rounds have a history;
            // owners on the played cards are then set to p1.
            history.addPlayedCard(card(Suit.CLUB, Rank.Nine), p1);
            history.getCardsPlayed().setAllOwners(p1);
            // Only rounds 0 and 1 take point cards: round 0 gives team one cards until left is
            // used up, skipping any card that would leave exactly 1 point, and round 1 hands every
            // remaining point card to team two.
            for (int i = deck.size() - 1; i >= 0 && round < 2; i--) {
                int points = deck.get(i).getRank().getPoints();
                if (points > 0 && (round == 1 || points <= left && left - points != 1)) {
                    left -= round == 0 ? points : 0;
                    history.addPlayedCard(deck.remove(i), p1);
                }
            }
            // Round 0's trick counts for team one and round 1's for team two; later rounds score
            // nothing.
            if (round < 2) (round == 0 ? game.getTeamOne() : game.getTeamTwo()).addTrickHistory(history);
        }
        assertEquals(teamOnePoints, match.getTeamOnePoints());
        match.onRoundFinished(match.getCurrentRound());
        return match;
    }

    @Test
    public void matchScoresSixFourTwoAndEggsDoubleTheNextMatch() {
        firstMatch();
        // Each row is team-one points, then the expected team-one and team-two scores. A side wins
        // 6 if the loser has 0, 4 if the loser has 30 or fewer and 2 otherwise: 89 leaves team two
        // 31 for 2, while 90 leaves 30 for 4.
        int[][] cases = {{0, 0, 6}, {120, 6, 0}, {30, 0, 4}, {31, 0, 2}, {89, 2, 0}, {90, 4, 0}, {60, 0, 0}, {30, 0, 8}};
        for (int[] c : cases) {
            // Scores reset per case, but the current match carries on from the previous one, which
            // lets the 60-point eggs double the last case from 4 to 8.
            game.resetScores();
            Match match = score(c[0]);
            assertEquals("points " + c[0], c[1], game.getTeamOneScore());
            assertEquals("points " + c[0], c[2], game.getTeamTwoScore());
            assertEquals(c[0] == 60, match.isEggs());
        }
    }
}
