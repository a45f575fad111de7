package com.welvinia.listeners;

import com.welvinia.game.Player;

/**
 * Receives both sides of a transfer: the giver first, the taker second.
 */
public interface TransferListener {
    void onTransfer(Player giver, Player taker);
}
