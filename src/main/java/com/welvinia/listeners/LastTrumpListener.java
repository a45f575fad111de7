package com.welvinia.listeners;

import com.welvinia.cards.Deck;
import com.welvinia.game.Player;

/**
 * Receives the Player holding a last trump together with that trump's Deck in one call.
 */
public interface LastTrumpListener {
    void onLastTrump(Player player, Deck trumps);
}
