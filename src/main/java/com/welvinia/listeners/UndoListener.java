package com.welvinia.listeners;

import com.welvinia.game.Match;

/**
 * Receives the Match an undo applies to, as its only argument.
 */
public interface UndoListener {
    void onUndo(Match match);
}
