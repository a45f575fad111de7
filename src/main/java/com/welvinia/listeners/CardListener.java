package com.welvinia.listeners;

import com.welvinia.cards.Card;

/**
 * Single-method callback that receives the Card which was played.
 */
public interface CardListener {
    void onCardPlayed(Card card);
}
