/*
 * The trick histories won by one team. It totals their card points for a match and searches the
 * cards played in them.
 */
package com.welvinia.game;

import com.welvinia.cards.Card;
import com.welvinia.cards.Suit;

import java.util.ArrayList;
import java.util.Iterator;

public class TrickHistories extends ArrayList<TrickHistory> {

    /**
     * Sums each history's points for the match; histories from other matches add 0.
     */
    public int pointsFor(Match match) {
        int points = 0;
        Iterator<TrickHistory> it = iterator();
        while (it.hasNext()) {
            points += it.next().pointsFor(match);
        }
        return points;
    }

    public boolean containsCard(Card card) {
        Iterator<TrickHistory> it = iterator();
        while (it.hasNext()) {
            if (it.next().getCardsPlayed().containsCard(card)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any trick's played cards satisfy hasNonUpperOfSuit for the suit.
     */
    public boolean containsSuit(Suit suit) {
        Iterator<TrickHistory> it = iterator();
        while (it.hasNext()) {
            if (it.next().getCardsPlayed().hasNonUpperOfSuit(suit)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSuit(Suit suit) {
        // Applies the same test per trick as containsSuit, using an index loop.
        for (int i = 0; i < size(); i++) {
            if (get(i).getCardsPlayed().hasNonUpperOfSuit(suit)) {
                return true;
            }
        }
        return false;
    }
}
