package com.welvinia.listeners;

import com.welvinia.game.Match;

/**
 * Receives the Match that finished, as its only argument.
 */
public interface MatchFinishedListener {
    void onMatchFinished(Match match);
}
