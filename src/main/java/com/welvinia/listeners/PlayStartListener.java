package com.welvinia.listeners;

/**
 * Single play-start callback with no arguments, so it can be implemented as a lambda.
 */
public interface PlayStartListener {
    void onPlayStart();
}
