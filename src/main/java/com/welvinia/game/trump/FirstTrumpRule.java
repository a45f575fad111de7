/*
 * Trump rule whose execute does nothing, so it only carries a lead card (the ace of diamonds until
 * setLeadCard replaces it) and the name key trumpness_name_first.
 */
package com.welvinia.game.trump;

import com.welvinia.cards.Card;
import com.welvinia.game.Player;

public class FirstTrumpRule extends TrumpRule {

    private Card leadCard = Card.ACE_DIAMONDS;

    public FirstTrumpRule() {
        // TrumpRule.start sets active back to false, so this true lasts only until start is
        // called.
        this.active = true;
    }

    public void setLeadCard(Card card) {
        this.leadCard = card;
    }

    @Override
    public void execute(Player player) {
    }

    @Override
    public String getNameKey() {
        return "trumpness_name_first";
    }

    public Card getLeadCard() {
        return leadCard;
    }
}
