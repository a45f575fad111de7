package com.welvinia.listeners;

/**
 * Single next-player callback with no arguments, usable as a lambda.
 */
public interface NextPlayerListener {
    void onNextPlayer();
}
