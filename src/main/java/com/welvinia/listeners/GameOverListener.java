package com.welvinia.listeners;

/**
 * Game-over callback with no arguments, usable as a lambda.
 */
public interface GameOverListener {
    void onGameOver();
}
