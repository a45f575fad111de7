package com.welvinia.game.trump.listener;

import com.welvinia.cards.Suit;

/**
 * Receives the suit TrumpRule sends from notifyTrumpSuitListeners, including calls made through
 * onSuitPlayed.
 */
public interface TrumpSuitListener {
    void onTrumpSuit(Suit suit);
}
