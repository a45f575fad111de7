package com.welvinia.game;

import com.welvinia.listeners.BidListener;

import java.util.ArrayList;

public class PlayerRing extends ArrayList<Match> implements BidListener {
    @Override
    public void onBid(Match player) {
        // Needs at least two entries; when the second-to-last one is special, the moving match's
        // bid doubles.
        if (size() > 1 && get(size() - 2).isSpecial()) {
            player.bidValue *= 2;
        }
    }
}
