package com.welvinia.listeners;

import com.welvinia.game.Match;

/**
 * Receives the Match whose bid was just set, as its only argument.
 */
public interface BidListener {
    void onBid(Match match);
}
