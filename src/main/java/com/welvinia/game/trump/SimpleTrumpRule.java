package com.welvinia.game.trump;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.game.Player;

public class SimpleTrumpRule extends TrumpRule {

    private boolean isPlainCard(Card card) {
        return !card.equals(Card.QUEEN_CLUBS) && !card.equals(Card.SIX_CLUBS);
    }

    /**
     * Moves one random card from the trick into the player's hand. Queen or six of clubs fires a
     * retrumpness; any other non-trump card finishes the rule.
     */
    @Override
    public void execute(Player player) {
        Card card = getTrick().drawRandom();
        player.addCard(card);
        Deck deck = new Deck();
        deck.add(card);

        // Set before applyRules so that rule listeners see the new state.
        active = !(card.isTrump() && isPlainCard(card));

        applyRules(deck, player);

        if (!isPlainCard(card))
            notifyRetrumpnessListeners();
        else if (active) {
            card.setExtraTrump(true);
            notifyTrumpSuitListeners(card.getSuit());
            notifyFinishListeners();
        }
    }

    @Override
    public String getNameKey() {
        return "trumpness_name_simple";
    }
}
