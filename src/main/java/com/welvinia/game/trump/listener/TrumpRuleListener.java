/*
 * Receives the rule that fired, the deck of cards it drew and the player holding them.
 */
package com.welvinia.game.trump.listener;

import com.welvinia.cards.Deck;
import com.welvinia.game.Player;
import com.welvinia.game.trump.TrumpRule;

public interface TrumpRuleListener {
    void onRule(TrumpRule trumpRule, Deck rule, Player player);
}
