package com.welvinia.listeners;

/**
 * Single reset callback with no arguments, usable as a lambda.
 */
public interface ResetListener {
    void onReset();
}
