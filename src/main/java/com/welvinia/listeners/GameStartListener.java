package com.welvinia.listeners;

/**
 * Single game-start callback with no arguments, usable as a lambda.
 */
public interface GameStartListener {
    void onGameStarted();
}
