package com.welvinia.game.trump.listener;

import com.welvinia.cards.Suit;

/**
 * Receives the suit TrumpRule sends from notifyPlayListeners, including calls made through
 * onSuitPlayed.
 */
public interface CardPlayedListener {
    void onCardPlayed(Suit suit);
}
