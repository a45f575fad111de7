package com.welvinia.game;

import com.welvinia.listeners.BidListener;

import java.util.ArrayList;

public class Matches extends ArrayList<Match> implements BidListener {
    @Override
    public void onBid(Match match) {
        // Needs at least two entries; when the second-to-last one was eggs, this match's bid
        // doubles.
        if (size() > 1 && get(size() - 2).isEggs()) {
            match.bidValue *= 2;
        }
    }
}
