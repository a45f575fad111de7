package com.welvinia.listeners;

import com.welvinia.game.Player;

/**
 * Receives both sides of a caught queen: the catcher first, the caught second.
 */
public interface QueenCaughtListener {
    void onQueenCaught(Player catcher, Player caught);
}
