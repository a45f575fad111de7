/*
 * Narrows the legal cards with two club-card rules before a random draw picks the card to play.
 * getCandidates does the narrowing and chooseCard draws from its result; StudentBot builds on
 * getCandidates through super.
 */
package com.welvinia.bot;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.game.Game;
import com.welvinia.game.Player;

public class TeenageGirlBot extends LittleBoyBot {
    public static final String NAME = "teenage_girl";

    public TeenageGirlBot(Game engine, Player player) {
        super(engine, player);
    }

    @Override
    public Card chooseCard() {
        return getCandidates().drawRandom();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isRiskTaking() {
        return true;
    }

    protected Deck getCandidates() {
        Deck cards = getPlayableCards();
        // A single legal card is returned at once, skipping the trick checks.
        if (cards.size() == 1) {
            return cards;
        }

        // If queenOfClubs is already in the trick, sixOfClubs is held and the winning card's owner
        // is not the partner, the candidates narrow to sixOfClubs.
        if (getTrickHistory().getCardsPlayed().containsCard(Game.queenOfClubs) && cards.containsCard(Game.sixOfClubs) && getTrickHistory().getWinningCard().getOwner() != player.getPartner()) {
            cards.keepOnlyCard(Game.sixOfClubs);
        } else if (getTrickHistory().getCardsPlayed().containsCard(Game.sixOfClubs) && cards.size() > 1) {
            cards.remove(Game.queenOfClubs);
        }
        return cards;
    }
}
