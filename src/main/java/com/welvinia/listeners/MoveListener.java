package com.welvinia.listeners;

import com.welvinia.game.Match;

/**
 * Receives the Match a move belongs to, as its only argument.
 */
public interface MoveListener {
    void onMove(Match match);
}
