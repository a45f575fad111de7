package com.welvinia.listeners;

/**
 * Single game-end callback with no arguments, usable as a lambda.
 */
public interface FinishGameListener {
    void onGameFinished();
}
