package com.welvinia.listeners;

import com.welvinia.cards.Deck;
import com.welvinia.game.Player;

/**
 * Receives the current Player together with the trick Deck in one call.
 */
public interface TurnListener {
    void onTurn(Player current, Deck trick);
}
