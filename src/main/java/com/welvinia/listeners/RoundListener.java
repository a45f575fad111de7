package com.welvinia.listeners;

import com.welvinia.game.Round;

/**
 * Receives the Round that has finished, passed as its only argument.
 */
public interface RoundListener {
    void onRoundFinished(Round round);
}
