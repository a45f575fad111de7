package com.welvinia.listeners;

import com.welvinia.game.Round;

/**
 * Receives the Round that is starting, passed as its only argument.
 */
public interface RoundListener {
    void onRoundStart(Round round);
}
