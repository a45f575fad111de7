/*
 * Callback that receives a dealt card together with the player it went to.
 */
package com.welvinia.listeners;

import com.welvinia.cards.Card;
import com.welvinia.game.Player;

public interface DealListener {
    void onDeal(Card card, Player player);
}
