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
        // One legal card is a forced play, so no filtering is done.
        if (cards.size() == 1) {
            return cards;
        }

        // If queenTwo is already in the trick, queenOne is held and the winning card's state is
        // not the partner, the candidates narrow to queenOne.
        if (getTrickHistory().getCardsPlayed().containsCard(Game.queenTwo) && cards.containsCard(Game.queenOne) && getTrickHistory().getWinningCard().getOwner() != player.getPartner()) {
            cards.keepOnlyCard(Game.queenOne);
        } else if (getTrickHistory().getCardsPlayed().containsCard(Game.queenOne) && cards.size() > 1) {
            cards.remove(Game.queenTwo);
        }
        return cards;
    }
}
