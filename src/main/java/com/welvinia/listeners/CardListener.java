package com.welvinia.listeners;

import com.welvinia.cards.Card;

/**
 * Single-method callback that receives the Card which changed.
 */
public interface CardListener {
    void onCardChanged(Card card);
}
